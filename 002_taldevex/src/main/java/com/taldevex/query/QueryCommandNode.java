package com.taldevex.query;

import com.taldevex.bexp.BooleanExpr;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Operand;
import com.taldevex.ref.TableRef;

/**
 * A filter command with a kind, an argument list, an optional table reference and a list of rows.
 * Every operand added must be a BooleanExpr.
 */
public class QueryCommandNode extends FilterExpr
{
	// The kind of command.
	private int									kind		= 0;
	private boolean									flagged		= false;

	// Rows added through addRow.
	private collxnVector							rows		= null;

	/**
	 * May be null, set through the constructor or setArgs.
	 */
	private collxnVector							args		= null;
	private TableRef							tableRef	= null;
	private collxnVector							extras		= null;

	private boolean									expanded	= false;

	/**
	 * Constructs a command node with a particular table reference
	 * and argument list.
	 *
	 * @param kind The kind of command to create.
	 * @param args The arguments to the command.
	 * @param ref The table reference.
	 */
	public QueryCommandNode( int kind, collxnVector args, TableRef ref )
	{
		this.kind	= kind;
		this.args	= args;
		tableRef	= ref;
	}

	/**
	 * Returns the argument list, if any.
	 *
	 * @return The argument list expressions for the command.
	 */
	public collxnVector getArgList()
	{
		return args;
	}

	/**
	 * Returns an enumerator over the argument list.
	 *
	 * @return An enumerator over arguments
	 */
	public collxnIEnumerator argEnumerator()
	{
		// Throws NullPointerException while no argument list is set.
		return args.elements();
	}

	/**
	 * Returns a table reference, if any.
	 *
	 * @return The table reference of the command.
	 */
	public TableRef getTableRef()
	{
		return tableRef;
	}

	/**
	 * Returns the extras.
	 *
	 * @return The extras collxn set is returned.
	 **/
	public collxnVector getExtras()
	{
		return extras;
	}

	/**
	 * Returns the kind of command represented by the node.
	 *
	 * @return An integer indicating the kind of command.
	 **/
	public int getKind()
	{
		return kind;
	}

	/**
	 * Returns the rows.
	 *
	 * @return Returns the rows.
	 **/
	public collxnVector getRows()
	{
		return rows;
	}

	/**
	 * Returns an enumerator over the rows
	 *
	 * @return An enumerator over rows
	 **/
	public collxnIEnumerator rowEnumerator()
	{
		// rows stays null until the first addRow, so this throws before then.
		return rows.elements();
	}

	/**
	 * Returns the expanded flag.
	 *
	 * @return Returns the expanded.
	 **/
	public boolean isExpanded()
	{
		return expanded;
	}

	/**
	 * Appends the specified column expression as a row.
	 *
	 * @param col The column expression to add
	 */
	public void addRow( ColumnExpression col )
	{
		// Created on first use, so getRows returns null until a row is added.
		if ( rows == null )
			rows = new collxnVector();
		rows.addElement( col );
	}

	/**
	 * Sets the argument list.
	 *
	 * @param args The argument list.
	 */
	public void setArgs( collxnVector args )
	{
		this.args = args;
	}

	/**
	 * Sets the table reference.
	 *
	 * @param ref The table reference for the command.
	 */
	public void setTableRef( TableRef ref )
	{
		tableRef = ref;
	}

	/**
	 * Sets the extras.
	 *
	 * @param extras The extras collxn set to set.
	 **/
	public void setExtras( collxnVector extras )
	{
		this.extras = extras;
	}

	/**
	 * Sets the kind of command being represented.
	 *
	 * @param kind The kind of command represented.
	 **/
	public void setKind(int kind)
	{
		this.kind = kind;
	}

	/**
	 * Adds the operand as a boolean expression.
	 *
	 * @param operand The operand, which must be a boolean expression.
	 */
        public void addOperand( Operand operand ) throws dbexcpException
	{
		// The cast throws ClassCastException for any operand that is not a BooleanExpr.
		addPredicate( (BooleanExpr) operand );
	}

	/**
	 * Appends a boolean expression operand.
	 *
	 * @param operand The boolean expression to add.
	 */
	public void appendOperand( BooleanExpr operand ) throws dbexcpException
	{
		// Goes through addOperand, so both paths reach addPredicate.
		addOperand( operand );
	}

	/**
	 * Returns the flagged.
	 *
	 * @return Returns the value of flagged.
	 **/
	public boolean isFlagged()
	{
		return flagged;
	}

	/**
	 * Sets the flagged.
	 *
	 * @param flagged The flagged to set.
	 **/
	public void setFlagged( boolean flagged )
	{
		this.flagged = flagged;
	}

	/**
	 * Sets the expanded.
	 *
	 * @param expanded The expanded to set.
	 **/
	public void setExpanded( boolean expanded )
	{
		this.expanded = expanded;
	}

}
