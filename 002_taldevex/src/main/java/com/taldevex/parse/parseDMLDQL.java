/*
 * Declares an empty abstract parser layer that adds nothing to QueryParserBase.
 */
package com.taldevex.parse;

import com.taldevex.qexp.QueryParserBase;

public abstract class parseDMLDQL extends QueryParserBase
{
}
