package com.taldevex.query;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.RowDescriptor;
import com.taldevex.tcheck.ArgsProvider;
import com.taldevex.transxn.transxnBase;

/**
 * A node holding groups and child query expressions. Locking and reset go through the children,
 * and openEnumerator hands out the groups themselves.
 */
public class QueryGroup extends QueryNodeBase implements ArgsProvider
{

	private collxnVector	groups	= new collxnVector();
	/**
	 * Filled only by onChildAdded.
	 */
	private collxnVector   blocks = new collxnVector();	// Child query expressions

	/**
	 * Adds a group.
	 *
	 * @param group The component group to add.
	 */
	public void addGroup( collxnVector group ) throws dbexcpException
	{
		groups.addElement( group );
	}

	/**
	 * Returns the number of groups.
	 *
	 * @return Returns the number of the groups in the node.
	 */
	public int groupCount() throws dbexcpException
	{
		return groups.size();
	}

	/**
	 * Returns the vector of groups.
	 *
	 * @return Returns the groups.
	 */
	public collxnVector getGroups() throws dbexcpException
	{
		return groups;
	}

	/**
	 * Returns the arguments for checking.
	 *
	 * @return The object array with all the relevant fields
	 */
	public Object[] getArgs()
	{
		Object[] args = new Object[3];
		args[0] = getExpressions();
		args[1] = getThirdResources();
		args[2] = getBindings();
		return args;
	}

	/**
	 * Follows the order of CompositeExpression.reset. Each child's descriptor and its column 0 are
	 * locked before the child resets, so each child needs a non-null descriptor with a column 0.
	 * This node's resources are flushed last.
	 */
	public void reset() throws dbexcpException
	{
		collxnIEnumerator en = blocks.elements();
		while (en.hasMoreElements())
		{
			QueryExpression2 expr = (QueryExpression2) en.nextElement();

			// Lock the descriptor and its first column before resetting.
			RowDescriptor layout = expr.getDescriptor();
			layout.setLocked(true);
			layout.getColumn(0).setLocked(true);
			expr.reset();
		}
		releaseResources();
	}

	public collxnIEnumerator openEnumerator() throws dbexcpException
	{
		// Enumerates the group vectors in addGroup order, not rows.
		return groups.elements();
	}

	public void onCompile(CompileState state) { }

	/**
	 * Notify this object that a child has been added.
	 */
        @Override
        public void onChildAdded( QueryExpression2 root )
	{
		blocks.addElement( root );
	}

	/**
	 * Returns a collxn set of the subexpression roots under
	 * this query expression.
	 *
	 * @return Returns a vector set of query roots.
	 */
        @Override
        public collxnVector getChildren() { return blocks; }

	/**
	 * Returns an enumerator for the set of query child nodes.
	 *
	 * @return Returns an enumerator over the query roots under this expression.
	 */
        @Override
        public collxnIEnumerator childEnumerator() { return blocks.elements(); }


	/**
	 * Returns the query expression owner; a group has none.
	 *
	 * @return Always null.
	 */
        @Override
        public QueryExpression2 getOwner() { return null; }
	/**
	 * Requests locks through every child expression.
	 *
	 * @param txnBase  The transaction to use for locking.
	 * @param top Passed on to each child.
	 * @param cookie Passed on to each child.
	 */
        public void lockRows(transxnBase txnBase, boolean top, boolean cookie) throws dbexcpException
	{
		// No table is locked at this level. Each child passes the call on to its blocks.
		collxnIEnumerator en = blocks.elements();
		while (en.hasMoreElements())
		{
			QueryExpression2 expr = (QueryExpression2)  en.nextElement();
			expr.propagateLocks(txnBase, top, cookie);
		}
	}

	/**
	 * Releases the locks of every child expression.
	 */
        public void releaseLocks() throws dbexcpException
	{
		collxnIEnumerator en = blocks.elements();
		while (en.hasMoreElements())
		{
			QueryExpression2 expr = (QueryExpression2) (en.nextElement());
			expr.releaseLocks();
		}
	}
}
