/*
 * A plan node that does no work: it costs zero, yields no rows and has no following step. The root
 * PlanNode constructor puts one in its steps list as a placeholder, so that its child nodes have
 * something to branch from.
 */
package com.taldevex.optmzr;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.set.RowSet;

public class EmptyPlanNode extends BasePlanNode {
	//	***********************************************************************	//
	//	zeroCost
	//	***********************************************************************	//
	public double zeroCost() throws dbexcpException {
		// A constant zero, so this node adds nothing to any cost total.
		return 0;
	}
	//	***********************************************************************	//
	//	getResult
	//	***********************************************************************	//
	public RowSet getResult() {
		// Callers get null here, not an empty RowSet.
		return null;
	}
	//	***********************************************************************	//
	//	protected
	//	***********************************************************************	//

	//	***********************************************************************	//
	//	getNextStep
	//	***********************************************************************	//
	protected PlanStep getNextStep() {
		// Null means no step follows this node.
		return null;
	}
}
