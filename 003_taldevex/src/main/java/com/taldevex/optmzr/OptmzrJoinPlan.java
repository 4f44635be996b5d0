/*
 * Plan step that scans the owner level's row handle, filtered by the collected where items and
 * conditions. Its cost is fixed at 1.
 */
package com.taldevex.optmzr;

import com.taldevex.bexp.ConditionNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.set.RowSet;
import com.taldevex.set.ScanSource;

public class OptmzrJoinPlan extends BasePlanNode
{
	private collxnVector	whereItems = new collxnVector(1);
	private collxnVector	conditions = new collxnVector(1);

	void addWhereItem(Expression expression)
	{
		whereItems.addElement(expression);
	}

	void addCondition( Expression expression)
	{
		conditions.addElement(expression);
	}

	protected double computeCost() throws dbexcpException
	{
		// The constant cost makes every join step compare equal in compareTo.
		return 1;
	}

	public RowSet createRowSet() throws dbexcpException
	{
		WhereClause whereClause = new WhereClause();
		collxnIEnumerator whereEnum = whereItems.elements();
		while (whereEnum.hasMoreElements())
		{
			// Each where item is cast to ConditionNode, so addWhereItem must only receive
			// expressions of that type, or this loop throws ClassCastException.
			whereClause.addItem((ConditionNode)whereEnum.nextElement());
		}
		
		getOwner().getRowHandle().markDropped();
		return (new ScanSource(getOwner().getRowHandle(),
					whereClause, conditions));
	}

}
