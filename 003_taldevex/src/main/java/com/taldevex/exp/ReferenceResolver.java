/*
 * Gives a subquery expression the value of the first child of its query; any argument that is not
 * a SubqueryExpression is left untouched.
 */
package com.taldevex.exp;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.TypeChecker;

public class ReferenceResolver implements TypeChecker {

	public void a(Object arg) throws dbexcpException {

		if ( !( arg instanceof SubqueryExpression ) ) {
			return;
		}

		SubqueryExpression node = (SubqueryExpression)arg;
		QueryExpr query = node.getQuery();
		AbstractExpression resultNode = (AbstractExpression)query.getChild(0);

		node.setValue(resultNode.getValue());

		if ( resultNode instanceof LiteralExpression ) {
			ByteStream buffer = resultNode.getValue().getBuffer();
			// A literal result also hands the subquery the result of copy() on the literal's
			// buffer.
			node.setBuffer(buffer.copy());
		}

	}
}
