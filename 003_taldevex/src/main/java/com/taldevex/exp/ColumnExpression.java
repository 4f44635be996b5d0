package com.taldevex.exp;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.QualifiedName;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.ColumnReference;
import com.taldevex.ref.RowHandle;
import com.taldevex.tcheck.TypeCheckable;
import com.taldevex.tcheck.TypeChecker;

/**
 * ColumnExpression reads a column's value through its column reference.
 */
public class ColumnExpression extends AbstractExpression
implements TypeCheckable
{
	/**
	 * create an expression of the specified qualified name
	 */
	public ColumnExpression(QualifiedName qname)
	{	qualifiedName = qname;	}

	public ColumnExpression()
	{
	}

	/**
	 * create a new expression representing the specified column
	 */
	public ColumnExpression(ColumnReference colRef)
	{
		columnRef = colRef;
		qualifiedName = colRef.getColumnDef().getQualifiedName();
	}

	/**
	 * return a copy of this expression sharing its column reference
	 * and name; flag5 is not copied.
	 */
	public ColumnExpression copy()
	{
		// The copy shares the column reference and name, and keeps flag5 at false.
		ColumnExpression copy = new ColumnExpression(qualifiedName);

		copy.columnRef = columnRef;
		copy.flag1 = flag1;
		copy.flag2 = flag2;
		copy.flag3 = flag3;
		copy.flag4 = flag4;

		return copy;
	}


	protected QualifiedName qualifiedName = null;

	protected ColumnReference columnRef = null;

	/**
	 * whether the column is read from the undo data instead of the
	 * current data.
	 */
	private boolean flag1 = false;

	/**
	 * whether open() keeps the present value
	 */
	private boolean flag2 = false;

	private boolean flag3 = false;

	/**
	 * reported by isValid()
	 */
	private boolean flag4 = false;

	private boolean flag5 = false;

	/**
	 * @return true if the undo version of the row is read
	 */
	public boolean readsUndoRow()
	{
		return flag1;
	}

	public void setReadsUndoRow(boolean flag)
	{
		flag1 = flag;
	}

	/**
	 * @return true if open() leaves the value unchanged
	 */
	public boolean isValueFixed()
	{
		return flag2;
	}

	public void setValueFixed(boolean lf)
	{
		flag2 = lf;
	}

	public boolean getFlag3()
	{
		return flag3;
	}

	public void setFlag3(boolean recursive_lock_allowed)
	{
		flag3 = recursive_lock_allowed;
	}

	public boolean isComplete()
	{
		return flag4;
	}

	public void setComplete(boolean fixed)
	{
		flag4 = fixed;
	}

	public boolean getFlag5()
	{
		return flag5;
	}

	public void setFlag5(boolean flag)
	{
		flag5 = flag;
	}

	/**
	 * compares owners of the column references when both sides have
	 * one, otherwise only the names.
	 */
	public boolean equals(Object o)
	{
		// A non-ColumnExpression argument throws ClassCastException instead of returning false.
		ColumnExpression other = (ColumnExpression) o;
		boolean unresolved = columnRef == null || columnRef.getOwner() == null;
		boolean otherUnresolved = other.getColumnRef() == null || other.getColumnRef().getOwner() == null;

		if (unresolved && otherUnresolved)
		{
			return getName().equals(other.getName());
		}
		if (!unresolved && !otherUnresolved)
		{
			// Columns from different owners are unequal even with the same name; a mixed
			// resolved/unresolved pair compares names only.
			return columnRef.getOwner().equals(other.getColumnRef().getOwner()) && getName().equals(other.getName());
		}
		return getName().equals(other.getName());
	}

	/**
	 * extract the expression value from the current row or undo row.
	 */
	public void open() throws dbexcpException
	{
		//use preexisting data
		if (isValueFixed()==true)	return;
		//extract column value from row
		ByteStream val =(readsUndoRow() ? columnRef.getUndoData() : columnRef.getCurrentData());
		if (val != null)
		{
			setValueNull(val.isNull());
		}
		else
		{
			if (readsUndoRow()) { val = columnRef.getCurrentData();	}
			setValueNull(!columnRef.hasData());
		}

		//possibly null
		loadValue(val);
	}

	/**
	 * return the length attribute of the column
	 */
	public int getLength()
	{	return columnRef.getColumnDef().getLength();	}

	/**
	 * the name token of the qualified name
	 */
	public parseToken getName()
	{	  return qualifiedName.getName();	}

	/**
	 * return the qualified name this expression represents
	 */
	public QualifiedName getQualifiedName()
	{	return qualifiedName;	}

	/**
	 * return the type of the column
	 */
	public int getColumnType()
	{	return columnRef.getColumnDef().getType();	}

	/**
	 *
	 */
	public ColumnReference getColumnRef()
	{	return columnRef;	}

	/**
	 * position of the column
	 */
	public int getPosition()
	{	return columnRef.getColumnDef().getPosition();	}

	public int getPrecision()
	{	return  columnRef.getColumnDef().getPrecision();	}

	public int getScale()
	{	return columnRef.getColumnDef().getScale();	}

	/**
	 * the qualifier token of the qualified name
	 */
	public parseToken getQualifier()
	{	return qualifiedName.getQualifier();	}

	public TypeChecker getTypeChecker()
	{	return new ColumnTypeChecker();	}

	/**
	 *
	 */
	public int hashCode()
	{	return this.getName().hashCode();	}

	public boolean isValid()
	{
		return isComplete()==true;
	}

	/**
	 * determine if the specified expression uses the same column
	 * reference as the receiver.
	 */
	public boolean sameColumn(ColumnExpression exp)
	{
		// Needs the same reference object; a null argument reference throws.
		return (columnRef == exp.getColumnRef()) && (columnRef.getOwner()== exp.getColumnRef().getOwner());
	}

	/**
	 * take the column reference for the column from the specified row
	 */
	public void resolve(ColumnDef column, RowHandle context)
	{
		columnRef = context.getColumnReference(column);
	}

	/**
	 */
	public String toString()
	{
		return qualifiedName.toString();
	}
}
