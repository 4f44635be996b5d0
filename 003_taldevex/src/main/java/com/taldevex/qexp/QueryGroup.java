/*
 * Top-level node that holds a list of row-set vectors and a list of child QueryBlockSet nodes.
 * Transaction locking, scan release and finish are passed to each child block in insertion order.
 * open returns a TupleCursor over the group. The group has no owner, so getOwner returns null.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.SubqueryExpression;
import com.taldevex.tcheck.TypeChecked;
import com.taldevex.transxn.transxnBase;

public class QueryGroup extends QueryNodeBase
	implements TypeChecked
{
	/**
	 * Each element is itself a vector added through addRowSet.
	 */
	private collxnVector rowSets = new collxnVector();
	private collxnVector blocks = new collxnVector();

	public void addRowSet(collxnVector rowSet)
		throws dbexcpException
	{
		rowSets.addElement(rowSet);
	}

	public int rowSetCount()
		throws dbexcpException
	{
		return rowSets.size();
	}

	public collxnVector getRowSets()
		throws dbexcpException
	{
		return rowSets;
	}

	public collxnIEnumerator rowSetEnumerator()
		throws dbexcpException
	{
		return rowSets.elements();
	}

	public Object[] getState()
	{
		Object[] result = new Object[3];

		result[0] = getExpressions();
		result[1] = getProjection();
		result[2] = getFilters();

		return result;
	}

	public void finish()
		throws dbexcpException
	{
		// Every block must have a plan set. The plan's subquery and its first operand are marked
		// released before the block finishes its own queries.
		collxnIEnumerator blockEnum = blocks.elements();
		while (blockEnum.hasMoreElements())
		{
			QueryBlockSet block = (QueryBlockSet) blockEnum.nextElement();
			SubqueryExpression subquery = block.getPlan();
			subquery.setReleased(true);
			subquery.getOperand(0).setReleased(true);
			block.finish();
		}
	}

	public collxnIEnumerator open()
		throws dbexcpException
	{
		return new TupleCursor(this);
	}

	/**
	 * Takes no action; the context is ignored.
	 */
	public void attachCompileContext(ParseContext context)
	{
	}

	/**
	 * Overrides the no-op in QueryNodeBase so that blocks are kept for the fan-out methods.
	 */
	public void attachBlock(QueryBlockSet block)
	{
		blocks.addElement(block);
	}

	public collxnVector getChildBlocks()
	{
		return blocks;
	}

	public collxnIEnumerator childEnumerator()
	{
		return blocks.elements();
	}

	public QueryBlockSet getOwner()
	{
		return null;
	}

	public void applyTransaction(transxnBase transxn, boolean release, boolean onePass)
		throws dbexcpException
	{
		collxnIEnumerator blockEnum = blocks.elements();
		while (blockEnum.hasMoreElements())
		{
			QueryBlockSet block = (QueryBlockSet) blockEnum.nextElement();
			block.applyTransaction(transxn, release, onePass);
		}
	}

	public void releaseScans()
		throws dbexcpException
	{
		collxnIEnumerator blockEnum = blocks.elements();
		while (blockEnum.hasMoreElements())
		{
			QueryBlockSet block = (QueryBlockSet) blockEnum.nextElement();
			block.releaseScans();
		}
	}
}
