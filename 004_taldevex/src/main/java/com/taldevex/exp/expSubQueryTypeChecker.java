/*
 * Gives a subquery operator the data object of the first select expression in its query block; any
 * other object passed in is ignored without error.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.tcheckChecker;

public class expSubQueryTypeChecker implements tcheckChecker
{
	public expSubQueryTypeChecker()
	{
	}	

	public void typeCheck(Object obj) throws dbexcpException
	{
		if (!(obj instanceof expSubQuery))
			return;
			
		expSubQuery subqueryExpr = (expSubQuery) obj;
		expBase subQueryExpBase = (expBase) subqueryExpr.getQueryBlock().getExpressionAt(0);
		subqueryExpr.setData(subQueryExpBase.getData());		
	}
}
