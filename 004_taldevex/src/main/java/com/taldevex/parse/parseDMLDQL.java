package com.taldevex.parse;

import com.taldevex.qexp.qexpParser;

/** This class specifically processes DML/DQL statements
*/
public abstract class parseDMLDQL extends qexpParser{
}
