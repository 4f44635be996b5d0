package com.taldevex.exp;

import com.taldevex.def.QualifiedName;
import com.taldevex.ref.ColumnReference;

/**
 * a column expression rebuilt from the qualifier, name and column
 * definition of another column expression; opening it does nothing.
 */
public class DerivedRelationContext extends ColumnExpression
{
	/**
	 * The new column reference wraps only the source's column definition; no row data or flags
	 * come with it.
	 */
	public DerivedRelationContext(ColumnExpression col_exp)
	{
		qualifiedName = new QualifiedName(col_exp.getQualifier(), col_exp.getName());

		columnRef = new ColumnReference(col_exp.getColumnRef().getColumnDef());
	}

	/**
	 * The value is never loaded from a row, so whatever value was set earlier stays.
	 */
	public void open()
	{
		return;
	}

}
