package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parsePrimitives;

public abstract class refParser extends parsePrimitives
{

	
	// Parses "(col, col, ...)"; returns null when no opening parenthesis follows.
	protected collxnVector parseColumnList()
		throws dbexcpException
	{
		// Returns null when term PARSE_TYPE_LEFTPAREN is absent, letting callers treat the list as optional.
		if (!parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
			return null;

		collxnVector columns = new collxnVector();
		defColumnName columnName;
		expColumn column;
	
		while (true)
		{
			columnName = new defColumnName();
			// An identifier is read before any closing term is checked, so an empty list fails.
			columnName.addColumnName(parseIdentifier());
			column = new expColumn(columnName);
			
			addColumnExpression(column);
			columns.addElement(column);
			
			// Term PARSE_TYPE_RIGHTPAREN ends the list, otherwise term PARSE_TYPE_COMMA must come before the next name.
			if (parseOptionalTerm(PARSE_TYPE_RIGHTPAREN))
				break;
				
			parseMandatoryTerm(PARSE_TYPE_COMMA);
		}
		
		return columns;
	}
}
