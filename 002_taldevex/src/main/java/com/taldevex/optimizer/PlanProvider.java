/*
 * Supplies a query expression as the plan on request.
 */
package com.taldevex.optimizer;

import com.taldevex.query.QueryExpression;

public interface PlanProvider
{
	public QueryExpression getPlan();
}
