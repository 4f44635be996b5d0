package com.taldevex.def;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;

/**
	<h3>defArea</h3>
	<P>
	The defArea class stores information describing a given
	query block's referencing environment.
	The object is also referenced by the queryBlock object.
	<P>
	@see	defBase
*/
public class defArea
{
	/**
	 * Column expressions of the block, in select order; expandAsterisks inserts into and removes
	 * from this list by index.
	 */
	private collxnVector m_ColExpVector;
	private collxnVector m_TableRefVector;
	/**
	 * Maps a correlation name token to its refTable; used both to reject duplicate correlation
	 * names and to resolve qualified columns.
	 */
	private collxnHashtable m_TabCorToTabRef;
	/**
	 * Null for an outermost block; column lookups walk this chain outward to find correlated
	 * references.
	 */
	private defArea m_ParentDefArea = null;

	/**
		defArea constructor. defArea contains all the information
		for a parity query block.
	*/
	public defArea()
	{
		m_ColExpVector = new collxnVector();
		m_TableRefVector = new collxnVector();
		m_TabCorToTabRef = new collxnHashtable();
	}

	/**
		Adds the column expression to m_ColExpVector.
		@param columnExpression The column expression to be added
	*/
	public void addColumnExpression(expInterface columnExpression)
	{
		m_ColExpVector.addElement(columnExpression);
	}

	/**
		Inserts the column expression at the specified index while
		retaining other expressions.
		@param columnExpression The column expression to be inserted
		@param at The index at which the expression is added
	*/
	public void addColumnExpression(expInterface columnExpression, int at)
	{
		// Other elements shift right, so callers inserting several columns must advance the index
		// after each one.
		m_ColExpVector.insertElementAt(columnExpression, at);
	}

	/**
		Adds the table reference to m_TableRefVector.
		@param tableRef The table reference to be added.
	*/
	public void addTableReference(refTable tableRef)
	{
		m_TableRefVector.addElement(tableRef);
	}

	/**
		Returns the column expression vector.
		@return The column expression vector
	*/
	public collxnVector getColExpVector()
	{
		return m_ColExpVector;
	}

	/**
		Returns the table references for this query block.
		@return The table reference vector.
	*/
	public collxnVector getTableRefVector()
	{
		return m_TableRefVector;
	}

	/**
		Returns the container query block's defArea of this
		subquery.
		@return The parent defArea for this area; ie, the ones
		associated with the surrounding query blocks, if any.
	*/
	public defArea getParentDefArea()
	{
		return m_ParentDefArea;
	}

	/**
		Sets the parent defArea to access container
		query block's defArea, for subqueries.
		@param parentDef The parent defArea.
	*/
	public void setParentDefArea(defArea parentDef)
	{
		m_ParentDefArea = parentDef;
	}

	/**
		Looks up the table reference of the given table correlation from
		m_TabCorToTabRef hashtable.
		@param tabCorName The tableCorName to look for
		@return The corresponding table reference(refTable)
	*/
	public refTable getTabRef(parseToken tabCorName)
	{
		return (refTable)m_TabCorToTabRef.get(tabCorName);
	}

	/**
		Adds the table correlated name ,table reference pair to m_TabCorToTabRef
		table.
		@param corName The table correlated name, obtained by parsing
		@param tableRef The table reference whose correlated name is specified

	*/
	public void addTabCorToTabRef(parseToken corName, refTable tableRef)
	{
		// Replaces any earlier entry for the same name; defineTables checks for an existing entry
		// first to report duplicates.
		m_TabCorToTabRef.put(corName, tableRef);
	}

	/**
		Removes the table correlated name from m_TabCorToTabRef hashtable.
		@param corName The table correlated name to be removed
	*/
	public void removeTabCorToTabRef(parseToken corName)
	{
		m_TabCorToTabRef.remove(corName);
	}

}
