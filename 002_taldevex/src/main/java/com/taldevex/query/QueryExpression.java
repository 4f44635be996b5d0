/*
 * Extends a row source with an ordered list of value expressions that callers can enumerate,
 * count, fetch by position, close together, and reset.
 */
package com.taldevex.query;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.set.RowSource;

public interface QueryExpression extends RowSource
{
	public void		closeExpressions() throws dbexcpException;

	public collxnIEnumerator	expressionEnumerator();

	public collxnVector		getExpressions();

	public int		expressionCount();

	/**
	 * QueryNodeBase reads its own list at pos, while QueryExpression2 reads the list of its active
	 * block.
	 */
	public Operand	getExpression( int pos );

	public void		reset() throws dbexcpException;
}
