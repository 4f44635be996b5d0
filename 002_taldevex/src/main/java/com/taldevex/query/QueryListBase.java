package com.taldevex.query;

import com.taldevex.collxn.collxnVector;

/**
 * Class definition for a list of query elements.
 */

public class QueryListBase extends collxnVector implements QueryList
{

}
