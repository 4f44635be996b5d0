/*
 * Shared base for query nodes. It keeps the ordered expression list plus filter, aggregate, input,
 * output, constraint, sort-key and projection lists. Each list starts as the shared
 * collxnVector.m_nullVector sentinel, and the add methods swap in a private vector on first use,
 * so the sentinel itself is never written to. The child-block and owner accessors return null and
 * attachBlock does nothing, so subclasses supply these.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.ref.ColumnDef;
import com.taldevex.ref.DefinitionRef;

public abstract class QueryNodeBase
	implements ExecContext
{
	private collxnVector expressions = collxnVector.m_nullVector;

	private collxnVector filters = collxnVector.m_nullVector;
	private collxnVector aggregates = collxnVector.m_nullVector;
	private collxnVector outputs = collxnVector.m_nullVector;
	private collxnVector inputs = collxnVector.m_nullVector;
	private collxnVector constraints = collxnVector.m_nullVector;
	private collxnVector sortKeys = collxnVector.m_nullVector;
	private collxnVector projection = collxnVector.m_nullVector;

	/**
	 * A null argument leaves the previous list in place, unlike setVectors.
	 */
	public void setOutputs(collxnVector aggOutputs)
		throws dbexcpException
	{
		if (aggOutputs == null) return;
		outputs = aggOutputs;
	}

	public void setInputs(collxnVector aggInputs)
		throws dbexcpException
	{
		if (aggInputs == null) return;
		inputs = aggInputs;
	}

	public void addFilter(ColumnDef filter)
		throws dbexcpException
	{
		if (filters == collxnVector.m_nullVector)
			filters = new collxnVector();

		filters.addElement(filter);
	}

	/**
	 * On a fresh node the first call replaces the sentinel with a new vector holding one element,
	 * and expressionCount becomes 1.
	 */
	public void addExpression(Expression expr)
	{
		if (expressions == collxnVector.m_nullVector)
			expressions = new collxnVector();

		expressions.addElement(expr);
	}

	/**
	 * Like addExpression, this swaps out the sentinel before the first insert.
	 */
	public void insertExpression(Expression expr, int index)
	{
		if (expressions == collxnVector.m_nullVector)
			expressions = new collxnVector();

		expressions.insertElementAt(expr, index);
	}

	/**
	 * Goes through expressionEnumerator, so a subclass that overrides it, as QueryBlockSet does
	 * for its current query, changes which expressions get reset.
	 */
	public void resetExpressions()
		throws dbexcpException
	{
		collxnIEnumerator enumx = expressionEnumerator();
		while (enumx.hasMoreElements())
		{
			Expression expr = (Expression) enumx.nextElement();
			expr.reset();
		}
	}

	public collxnIEnumerator expressionEnumerator()
	{
		return expressions.elements();
	}
	
	public collxnVector getExpressions()
	{
		return expressions;
	}

	public void addAggregate(DefinitionRef aggregate)
		throws dbexcpException
	{
		if (aggregates == collxnVector.m_nullVector)
			aggregates = new collxnVector();

		aggregates.addElement(aggregate);
	}

	/**
	 * Stores the three lists as given, including null, which replaces the sentinel and makes the
	 * matching getters return null.
	 */
	public void setVectors(collxnVector aggProjection, collxnVector aggSortKeys, collxnVector aggConstraints)
	{
		projection = aggProjection;
		sortKeys = aggSortKeys;
		constraints = aggConstraints;
	}

	public void attachBlock(QueryBlockSet block)
	{
	}

	public collxnVector getConstraints()
	{
		return constraints;
	}

	public collxnVector getSortKeys()
	{
		return sortKeys;
	}

	public collxnVector getProjection()
	{
		return projection;
	}

	/**
	 * Returns null rather than an empty list or enumerator, so callers must check before
	 * iterating.
	 */
	public collxnVector getChildBlocks()
	{
		return null;
	}

	public collxnIEnumerator childEnumerator()
	{
		return null;
	}

	public QueryBlockSet getOwner()
	{
		return null;
	}

	public collxnVector getOutputs()
	{
		return outputs;
	}

	public collxnVector getInputs()
	{
		return inputs;
	}

	public collxnVector getFilters()
	{
		return filters;
	}

	public int expressionCount()
	{
		return expressions.size();
	}

	public Expression getExpression(int index)
	{
		return ((Expression) expressions.elementAt(index));
	}

	public collxnVector getAggregates()
	{
		return aggregates;
	}

	/**
	 * removeExpression and setExpression write straight into the list with no sentinel swap, so
	 * they need an index already filled by addExpression or insertExpression.
	 */
	public void removeExpression(int index)
	{
		expressions.removeElementAt(index);
	}

	public void setExpression(Expression expr, int index)
	{
		expressions.setElementAt(expr, index);
	}
}
