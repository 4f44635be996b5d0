package com.taldevex.query;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.exp.RowDescriptor;
import com.taldevex.set.RowSource;
import com.taldevex.tcheck.ArgsProvider;
import com.taldevex.tcheck.VisitorProvider;
import com.taldevex.tcheck.Visitor;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * A query expression made of CompositeExpression blocks. Expression accessors read the block at
 * the active index, openEnumerator without a row set reads block 0, and locking and reset go
 * through every block.
 */
public class QueryExpression2 extends QueryNodeBase implements ArgsProvider, VisitorProvider
{
	public Visitor getVisitor()
	{
		return new QueryExpressionVisitor();
	}

	// The blocks of this expression; the one at the active index is used
	// for the expression accessors.
	private collxnVector			blocks		= new collxnVector();

	/**
	 * Must name an existing block before any expression accessor runs. The default of zero needs
	 * at least one block added.
	 */
	private int					activeIndex	= 0;

	private RowSource				rowSet		= null;

	private QueryBlock				source		= null;

	// Flag indicating whether a query expression has been resolved.
	private boolean					resolved	= false;

	private QueryNodeBase			frame		= null;

	// The output descriptor for this expression.
	private RowDescriptor	descriptor	= null;

	private boolean					enabled		= true;
	/**
	 * setOrdered and isOrdered use the field nullable, the grouped accessors use ordered, and the
	 * locked accessors use grouped. The field locked changes only through markLocked and
	 * setLockMode.
	 */
	private boolean					nullable	= false;
	private boolean					ordered		= false;
	private boolean					grouped		= false;
	private boolean					locked		= false;
	/**
	 * Non-null exactly when the last setLockMode call passed true. markLocked never creates or
	 * drops it.
	 */
	private collxnVector			deferred	= null;
	private boolean					visible		= true;
	private boolean					hidden		= false;

	/**
	 * Requests locks through every block of this expression.
	 *
	 * @param txnBase The transaction to use for locking; nothing is done if null.
	 * @param top Passed on to each block.
	 * @param cookie Passed on to each block.
	 */
	public void propagateLocks( transxnBase txnBase, boolean top, boolean cookie ) throws dbexcpException
	{
		// A null transaction skips every block, and with them all nested locking.
		if ( txnBase != null )
		{
			collxnIEnumerator en = blocks.elements();
			while ( en.hasMoreElements() )
			{
				CompositeExpression block = (CompositeExpression) en.nextElement();
				block.lockRows( txnBase, top, cookie );
			}
		}
	}

	/**
	 * Releases the locks of every block, only when the current transaction
	 * runs at repeatable read or higher.
	 */
	public void releaseLocks() throws dbexcpException
	{
		// Uses the manager's current transaction, not a parameter. With no transaction, or below
		// repeatable read, no locks are released at any depth.
		transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
		if ( txn != null && txn.isRepeatableReadOrHigher() )
		{
			for ( int ii = 0; ii < blocks.size(); ii++ )
			{
				CompositeExpression block = (CompositeExpression) blocks.elementAt( ii );
				block.releaseLocks();
			}
		}
	}

	/**
	 * Returns the arguments for checking.
	 *
	 * @return The object array with all the relevant fields
	 */
	public Object[] getArgs()
	{
		// The slot order is fixed: blocks, ordinal 3 resources, bindings.
		Object[] args = new Object[3];
		args[0] = blocks;
		args[1] = getThirdResources();
		args[2] = getBindings();
		return args;
	}

	/**
	 * Gets an enumerator over the rows of this expression: from the row
	 * set if one is set, else from the first block.
	 *
	 * @return Enumerator on the rows present in the stream.
	 */
	public collxnIEnumerator openEnumerator() throws dbexcpException
	{
		// Block 0 supplies the rows here, not the active block, and at least one block must exist.
		if ( rowSet == null )
		{
			CompositeExpression block = (CompositeExpression) blocks.elementAt( 0 );
			return block.openEnumerator();
		}
		return rowSet.openEnumerator();
	}

	/**
	 * Returns true if the query expression is resolved.
	 *
	 * @return True if the expression has been resolved.
	 */
	public boolean isResolved()
	{
		return resolved;
	}

	/**
	 * Returns the source for a query expression.
	 *
	 * @return Returns the query block which this expression
	 *    was derived from.
	 */
	public QueryBlock getSource()
	{
		return source;
	}

	/**
	 * Gets the frame for a query expression.
	 *
	 * @return The frame for association.
	 */
	public QueryNodeBase getFrame()
	{
		return frame;
	}

	/**
	 * Returns the descriptor for this query expression.
	 *
	 * @return Returns the layout descriptor.
	 */
	public RowDescriptor getDescriptor()
	{
		return descriptor;
	}

	/**
	 * Returns the enabled flag.
	 *
	 * @return Returns the enabled flag for the expression.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Returns the ordered flag.
	 *
	 * @return Returns true if the node is ordered.
	 */
	public boolean isOrdered()
	{
		return nullable;
	}

	/**
	 * Returns the grouped flag.
	 *
	 * @return Returns true if the node is grouped.
	 */
	public boolean isGrouped()
	{
		return ordered;
	}

	/**
	 * Returns the locked flag.
	 *
	 * @return Returns true if the node is locked.
	 */
	public boolean isLocked()
	{
		return grouped;
	}

	/**
	 * Returns the rowSet.
	 *
	 * @return Returns the rowSet.
	 */
	public RowSource getRowSet()
	{
		return rowSet;
	}

	/**
	 * Number of blocks of this expression.
	 *
	 * @return The number of blocks.
	 */
	public int blockCount()
	{
		return blocks.size();
	}

	/**
	 * Returns the number of expressions in the active block.
	 *
	 * @return Returns the number of expressions used by this node.
	 */
	public int expressionCount()
	{
		// Counts only the active block's expressions.
		CompositeExpression head = (CompositeExpression) blocks.elementAt( activeIndex );
		return head.expressionCount();
	}

	/**
	 * Returns a block of this query expression.
	 *
	 * @param pos The position of the block to return.
	 */
	public CompositeExpression getBlock( int pos ) throws dbexcpException
	{
		return (CompositeExpression) blocks.elementAt( pos );
	}

	/**
	 * Returns the index of the active block.
	 *
	 * @return Returns the active index, initialized to zero.
	 */
	public int getActiveIndex()
	{
		return activeIndex;
	}

	/**
	 * Returns an enumerator over the blocks used by this query expression.
	 *
	 * @return An enumerator over query blocks.
	 */
	public collxnIEnumerator blockEnumerator()
	{
		return blocks.elements();
	}

	/**
	 * Returns the visible flag for this expression.
	 *
	 * @return The visible flag.
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Returns the hidden flag for this expression.
	 *
	 * @return The hidden flag.
	 */
	public boolean isHidden()
	{
		return hidden;
	}

	/**
	 * Sets the index of the active block.
	 *
	 * @param index The position of the block to be basis for rows.
	 */
	public void setActiveIndex( int index )
	{
		activeIndex = index;
	}

	/**
	 * Mark that the expression has been resolved.
	 */
	public void markResolved() { resolved = true; }

	/**
	 * Define the query block source.
	 *
	 * @param source The block to be used as the source for the expression.
	 */
	public void setSource(QueryBlock source)
	{
		this.source = source;
	}

	/**
	 * Sets the frame of the expression.
	 *
	 * @param frame The node to set as the frame.
	 */
    public void setFrame(QueryNodeBase frame)
	{
		this.frame = frame;
	}

	/**
	 * Sets the layout descriptor.
	 *
	 * @param map The layout descriptor to apply.
	 */
    public void setDescriptor(RowDescriptor map)
	{
		descriptor = map;
	}

	/**
	 * Sets the enabled flag for the expression.
	 *
	 * @param enabled The enabled flag.
	 */
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	/**
	 * Sets the ordered flag for the expression.
	 *
	 * @param ordered The ordered flag.
	 */
	public void setOrdered( boolean ordered )
	{
		this.nullable = ordered;
	}

	/**
	 * Sets the grouped flag for the expression.
	 *
	 * @param grouped The grouped flag.
	 */
	public void setGrouped( boolean grouped )
	{
		this.ordered = grouped;
	}

	/**
	 * Sets the locked flag for the expression.
	 *
	 * @param locked The locked flag.
	 */
	public void setLocked( boolean locked )
	{
		this.grouped = locked;
	}

	/**
	 * Sets the visible flag for the expression.
	 *
	 * @param visible The visible flag.
	 */
	public void setVisible( boolean visible )
	{
		this.visible = visible;
	}

	/**
	 * Sets the hidden flag for the expression.
	 *
	 * @param hidden The hidden flag.
	 */
	public void setHidden( boolean hidden )
	{
		this.hidden = hidden;
	}

	/**
	 * Sets the row source of the expression.
	 *
	 * @param rowSet The row source for the form.
	 */
	public void setRowSet(RowSource rowSet)
	{
		this.rowSet = rowSet;
	}

	/**
	 * Returns an enumerator for the active block's expressions.
	 */
	public collxnIEnumerator expressionEnumerator()
	{
		CompositeExpression head = (CompositeExpression) blocks.elementAt( activeIndex );
		return head.expressionEnumerator();
	}

	/**
	 * Returns the active set of value expressions used by this
	 * query expression.
	 *
	 * @return A collxn set of Operand objects.
	 */
	public collxnVector getExpressions()
	{
		CompositeExpression head = (CompositeExpression) blocks.elementAt( activeIndex );
		return head.getExpressions();
	}

	/**
	 * Returns the specified value expression in the block at the active
	 * index.
	 *
	 * @param idx The index of the expression to return.
	 *
	 * @return The value expression in the active block at the specified position.
	 */
    public Operand getExpression( int idx )
	{
		collxnVector head = getExpressions();
        return (Operand) head.elementAt( idx );
	}

	/**
	 * Returns a collxn enumerator over the tokens of the first block.
	 *
	 * @return An enumerator over the tokens of the first block.
	 */
	public collxnIEnumerator firstBlockEnumerator()
	{
		// Always reads the first block's tokens, whatever the active index.
		CompositeExpression head = (CompositeExpression) blocks.elementAt( 0 );
		return head.tokenEnumerator();
	}

	/**
	 * Returns a collxn enumerator for the names of the items in the active block.
	 *
	 * @return A collxn enumerator over the names for the active block.
	 */
	public collxnIEnumerator activeBlockEnumerator()
	{
		CompositeExpression head = (CompositeExpression) blocks.elementAt( activeIndex );
		return head.nameEnumerator();
	}

	/**
	 * Adds a deferred expression. The deferred list exists only in lock mode.
	 *
	 * @param expr The expression to add.
	 */
    public void addDeferred( Operand expr )
	{
		// Throws NullPointerException unless setLockMode(true) has created the list.
		deferred.addElement( expr );
	}

	/**
	 * Get an enumerator over the current deferred expressions.
	 *
	 * @return An enumerator over the deferred expressions, empty if there are none.
	 */
	public collxnIEnumerator deferredEnumerator()
	{
		// The shared empty enumerator stands in when there is no list.
		return	(deferred == null) ? collxnVector.m_nullEnum
					: deferred.elements();
	}

	/**
	 * Sets the lock mode flag, only while there is no deferred list.
	 */
	public void markLocked( boolean flag )
	{
		// While a deferred list exists, markLocked changes nothing, so only setLockMode can clear
		// the flag.
		if ( deferred == null )
		{
			if (flag )
				locked = true;
			else
				locked = false;
		}
	}

	/**
	 * Sets the lock mode flag and creates or drops the deferred list.
	 *
	 * @param flag True to enter lock mode.
	 */
	public void setLockMode( boolean flag )
	{
		// Every call with true replaces the list, dropping earlier deferred expressions.
		locked = flag;
		if ( locked )
			deferred = new collxnVector();
		else
			deferred = null;
	}

	/**
	 * Returns the lock mode flag.
	 */
	public boolean isLockMode() { return locked; }

	/**
	 * Tests whether this expression has a deferred list.
	 *
	 * @return True if the deferred list exists.
	 */
	public boolean hasDeferred()
	{
		return deferred != null;
	}

	/**
	 * Reset the state of the query expression and its blocks.
	 *
	 * @exception dbexcpException When there is an error resetting.
	 */
	public void reset() throws dbexcpException
	{
		// Only the blocks are reset. This node's own resources are not flushed here.
		resetBlocks();
	}

	/**
	 * Resets every block.
	 */
	private void resetBlocks() throws dbexcpException
	{
		for ( int ii = 0; ii < blocks.size(); ii++ )
		{
			CompositeExpression block = (CompositeExpression) blocks.elementAt( ii );
			block.reset();
		}
	}

	/**
	 * Adds a block and makes this expression its parent.
	 *
	 * @param block A query block.
	 */
	public void addBlock( CompositeExpression block )
	{
		// The parent is set on each block, so lockRows in that block reads this expression's lock
		// mode.
		blocks.addElement( block );
		block.setParent( this );
	}

}
