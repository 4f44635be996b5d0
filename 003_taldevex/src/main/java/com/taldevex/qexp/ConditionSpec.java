/*
 * Holds one condition block of a where clause: a kind code, a negation flag, an item list, the row
 * handle the items apply to, optional order keys with a descending flag, and a list of column
 * conditions built on demand. Predicates and match items go to the inherited WhereClause through
 * bindExpression and addMatchCondition. The getters return the stored lists themselves.
 */
package com.taldevex.qexp;

import com.taldevex.bexp.ConditionNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.ref.RowHandle;

public class ConditionSpec extends WhereClause
{
	private int kind = 0;
	private boolean negated = false;
	/**
	 * Stays null until the first addCondition, so getConditions returns null and
	 * conditionEnumerator cannot be used before then.
	 */
	private collxnVector conditions = null;
	private collxnVector items2 = null;
	private RowHandle reference = null;
	private collxnVector orderKeys = null;
	private boolean descending = false;

	public ConditionSpec(int kind, collxnVector items2,
		RowHandle reference)
	{
		this.kind = kind;
		this.items2 = items2;
		this.reference = reference;
	}

	public collxnVector itemVector()
	{
		return items2;
	}

	public collxnIEnumerator itemEnumerator()
	{
		// Needs items2 to be non-null, but the constructor and setItems both accept null.
		return items2.elements();
	}

	public RowHandle getReference()
	{
		return reference;
	}

	public collxnVector getOrderKeys()
	{
		return orderKeys;
	}

	public int getKind()
	{
		return kind;
	}

	public collxnVector getConditions()
	{
		return conditions;
	}

	public collxnIEnumerator conditionEnumerator()
	{
		return conditions.elements();
	}

	public boolean isDescending()
	{
		return descending;
	}

	public void addCondition(ColumnExpression condition)
	{
		if (conditions == null)
			conditions = new collxnVector();

		conditions.addElement(condition);
	}

	public void setItems(collxnVector items2)
	{
		this.items2 = items2;
	}

	public void setReference(RowHandle reference)
	{
		this.reference = reference;
	}

	public void setOrderKeys(collxnVector orderKeys)
	{
		this.orderKeys = orderKeys;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public void bindExpression(Expression condition)
		throws dbexcpException
	{
		// The cast accepts only ConditionNode instances; any other Expression raises
		// ClassCastException before addPredicate runs.
		addPredicate((ConditionNode) condition);
	}

	public void addMatchCondition(ConditionNode section)
	{
		addItem(section);
	}

	public boolean isNegated()
	{
		return negated;
	}

	public void setNegated(boolean negated)
	{
		this.negated = negated;
	}

	public void setDescending(boolean descending)
	{
		this.descending = descending;
	}
}
