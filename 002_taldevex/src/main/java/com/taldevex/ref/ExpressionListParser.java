package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QualifiedName;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.parse.parsePrimitives;

/**
 * Parses a parenthesized list of column names into column expressions.
 *
 */
public abstract class ExpressionListParser extends parsePrimitives {
	/**
	 * Returns the parsed column expressions, or null if no list starts here.
	 */
	protected collxnVector parseExpressionList() throws dbexcpException {
		collxnVector expressionList = null;
		// Returns null unless token 514 matches, which callers can tell apart from a parsed list.
		if (matchToken(514)) {
			expressionList = new collxnVector();
			while (true) {
				QualifiedName qualifiedName = new QualifiedName();
				// An identifier is required at once, so a list always holds at least one column.
				qualifiedName.setName(parseIdentifier());
				ColumnExpression columExp = new ColumnExpression(qualifiedName);
				bindColumn(columExp);
				expressionList.addElement(columExp);

				// Token 526 ends the list; otherwise token 505 must follow before the next name.
				if (matchToken(526)) {
					break;
				}

				expectToken(505);
			}
		}

		return expressionList;
	}
}
