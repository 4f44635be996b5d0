package com.taldevex.query;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.ref.CommandRef;
import com.taldevex.ref.RecordDefinitionRef;
import com.taldevex.ref.TableRef;

/**
 * Base class which implements the QueryExpression interface.
 */

public abstract class QueryNodeBase implements QueryExpression
{

	/**
	 * Every list starts as the shared m_nullVector. The add methods swap in a private vector on
	 * first use, detected by identity. The set methods replace the field outright.
	 */
	private collxnVector	expressions	= collxnVector.m_nullVector;
	private collxnVector	bindings	= collxnVector.m_nullVector;
	private collxnVector	checks		= collxnVector.m_nullVector;
	private collxnVector	leftKeys	= collxnVector.m_nullVector;
	private collxnVector	rightKeys	= collxnVector.m_nullVector;

	// Resource ordinal 1.
	private collxnVector	firstResources	= collxnVector.m_nullVector;

	// Resource ordinal 2.
	private collxnVector	secondResources	= collxnVector.m_nullVector;

	// Resource ordinal 3.
	private collxnVector	thirdResources	= collxnVector.m_nullVector;

	/**
	 * Sets the left keys. A null set is ignored.
	 *
	 * @param set The set of left keys.
	 */
	public void setLeftKeys( collxnVector set ) throws dbexcpException
	{
		if (set == null)
			return;

		// Stored by reference, so later changes the caller makes to the set show through
		// getLeftKeys.
		leftKeys = set;
	}

	/**
	 * Sets the right keys. A null set is ignored.
	 *
	 * @param set The set of right keys.
	 */
	public void setRightKeys( collxnVector set ) throws dbexcpException
	{
		if (set == null)
			return;

		// Stored by reference, as with setLeftKeys.
		rightKeys = set;
	}

	/**
	 * Adds a binding.
	 *
	 * @param binding The binding to add.
	 */
	public void addBinding( CommandRef binding ) throws dbexcpException
	{
		// Identity test against the shared empty vector. Adding to that vector directly would
		// change every node still holding it.
		if (bindings == collxnVector.m_nullVector)
            bindings = new collxnVector();
		bindings.addElement( binding );
	}

	/**
	 * Adds an expression to the current query operator. This is always
	 * done by appending to the end of the expression list.
	 */
    public void addExpression( Operand expr )
	{
		if (expressions == collxnVector.m_nullVector)
			expressions = new collxnVector();
		expressions.addElement( expr );
	}

	/**
	 * Inserts an expression into the expression list.
	 *
	 * @param expr The expression to add.
	 * @param loc The position which the expression should assume.
	 */
    public void insertExpression( Operand expr, int loc )
	{
		if (expressions == collxnVector.m_nullVector)
			expressions = new collxnVector();
		expressions.insertElementAt( expr, loc );
	}

	/**
	 * Closes every expression of this node.
	 */
	public void closeExpressions() throws dbexcpException
	{
		collxnIEnumerator en			= expressionEnumerator();
		while ( en.hasMoreElements() )
		{
            Operand expr = (Operand)en.nextElement();
			// Expressions close in list order. An exception from one leaves the later ones open.
			expr.close();
		}
	}

	/**
	 * Gets a collxn enumerator over the expressions used by the query
	 * expression.
	 *
	 * @return Enumeration over all of the expressions.
	 */
	public collxnIEnumerator expressionEnumerator()
	{
		return expressions.elements();
	}

	/**
	 * Returns the set of value expressions used by this
	 * query expression.
	 *
	 * @return A collxn set of Operand objects.
	 */
	public collxnVector getExpressions()
	{
		return expressions;
	}

	/**
	 * Adds a check to the set of all checks.
	 *
	 * @param rec The record definition to check against.
	 */
	public void addCheck( RecordDefinitionRef rec ) throws dbexcpException
	{
		if (checks == collxnVector.m_nullVector)
			checks = new collxnVector();
		checks.addElement( rec );
	}

	/**
	 * Sets the resource vectors of ordinals 3, 2 and 1.
	 */
    public void setResources( collxnVector big, collxnVector double_, collxnVector single )
	{
		// Arguments come in ordinal order 3, 2, 1: big goes to ordinal 3 and single to ordinal 1.
		// Null arguments are stored as given.
		thirdResources	= big;
		secondResources	= double_;
		firstResources	= single;
	}

	/**
	 * Returns the ordinal 1 resources.
	 *
	 * @return Returns the ordinal 1 resource vector.
	 **/
	public collxnVector getFirstResources()
	{
		return firstResources;
	}

	/**
	 * Returns the ordinal 2 resources.
	 *
	 * @return Returns the ordinal 2 resource vector.
	 **/
	public collxnVector getSecondResources()
	{
		return secondResources;
	}

	/**
	 * Returns the ordinal 3 resources.
	 *
	 * @return Returns the ordinal 3 resource vector.
	 **/
	public collxnVector getThirdResources()
	{
		return thirdResources;
	}

	/**
	 * Returns the left keys.
	 *
	 * @return Returns the leftKeys.
	 **/
	public collxnVector getLeftKeys()
	{
		return leftKeys;
	}

	/**
	 * Returns the right keys.
	 *
	 * @return Returns the rightKeys.
	 **/
	public collxnVector getRightKeys()
	{
		return rightKeys;
	}

	/**
	 * Returns the bindings.
	 *
	 * @return Returns the bindings.
	 **/
	public collxnVector getBindings()
	{
		return bindings;
	}

	/**
	 * Returns the number of expressions in this query operator.
	 *
	 * @return Returns the number of expressions used by this node.
	 **/
	public int expressionCount()
	{
		return expressions.size();
	}

	/**
	 * Returns the expression at a particular position
	 *
	 * @param pos The position for an item.
	 *
	 * @return Returns the expression stored at the position.
	 **/
	public Operand getExpression( int pos )
	{
		return (Operand) expressions.elementAt( pos );
	}

	/**
	 * Returns the list of checks.
	 *
	 * @return Returns the checks of this node.
	 **/
	public collxnVector getChecks()
	{
		return checks;
	}

	/**
	 * Removes an expression at a specific position.
	 *
	 * @param pos The position to remove.
	 **/
	public void removeExpression( int pos )
	{
		expressions.removeElementAt( pos );
	}

	/**
	 * Sets the value of the specified expression
	 *
	 * @param pos The position to set.
	 * @param expr The expression to place at the position.
	 **/
    public void setExpression( Operand expr, int pos )
	{
		expressions.setElementAt( expr, pos );
	}

	/**
	 * Notify this object that a child has been added.
	 */
	public void onChildAdded( QueryExpression2 root ) { }

	/**
	 * Returns a collxn set of the subexpression roots under
	 * this query expression.
	 *
	 * @return Returns a vector set of query roots.
	 */
	public collxnVector getChildren() { return null; }

	/**
	 * Returns an enumerator for the set of query child nodes.
	 *
	 * @return Returns an enumerator over the query roots under this expression.
	 */
	public collxnIEnumerator childEnumerator() { return null; }


	/**
	 * Returns the query expression which owns this node.
	 *
	 * @return Returns the query expression owner.
	 */
	public QueryExpression2 getOwner() { return null; }

	/**
	 * Flushes the table references in the ordinal 2 and then the
	 * ordinal 1 resources.
	 */
	public void releaseResources() throws dbexcpException
	{
		// Only ordinals 2 and 1 are flushed, in that order. Ordinal 3 is left alone and is
		// reported through getThirdResources.
		collxnIEnumerator en	= secondResources.elements();
		while ( en.hasMoreElements() )
		{
			TableRef block = (TableRef) en.nextElement();
			block.flushTable();
		}

		en = firstResources.elements();
		while ( en.hasMoreElements() )
		{
			TableRef block = (TableRef) en.nextElement();
			block.flushTable();
		}
	}

}
