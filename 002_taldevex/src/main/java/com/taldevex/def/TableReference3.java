/*
 * Holds one constraint node (node kind 3) that pairs a referenced table with a vector of items, an
 * enabled flag, a default index descriptor, and width and scale values. The one-argument
 * constructor gives a ready-to-use instance. The no-argument constructor leaves every field at its
 * Java default, so callers must fill it through the setters.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ref.TableRef;

public class TableReference3 extends ConstraintDefinition
{
	/**
	 * Stays null after the no-argument constructor until setItems is called; getItemCount treats
	 * null as zero items.
	 */
	private collxnVector items;
	private boolean enabled;
	private TableRef tableRef;
	private IndexDescriptor defaultValue;
	private short width;
	private short scale;

    public final int getNodeKind()
    {
        return 3;
    }

    public TableReference3()
    {
    }
	/**
	 * Wraps the given reference in a new TableRef, starts with an empty item vector, and sets
	 * enabled to true with width and scale 0.
	 */
	public TableReference3(TableReference tableref)
	{
		tableRef = new TableRef(tableref);
		items = new collxnVector();
		enabled = true;
		width = 0;
		scale = 0;
	}

	public short getWidth()
	{
		return width;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public collxnIEnumerator enumerateItems()
	{
		return items.elements();
	}

	/**
	 * Returns 0 rather than failing when no item vector has been set.
	 */
	public int getItemCount()
	{
		if(items == null)
			return 0;
		else
			return items.size();
	}
	
	public final IndexDescriptor getDefaultValue()
	{
		return defaultValue;
	}

	public TableRef getTableRef()
	{
		return tableRef;
	}

	public short getScale()
	{
		return scale;
	}

	public void setWidth(short s)
	{
		width = s;
	}

	public void setEnabled(boolean flag)
	{
		enabled = flag;
	}

	public void setItems(collxnVector itemvec)
	{
		items = itemvec;
	}

	public final void setDefaultValue(IndexDescriptor value)
	{
		defaultValue = value;
	}

	public void setTableRef(TableRef ref)
	{
		tableRef = ref;
	}

	public void setScale(short s)
	{
		scale = s;
	}

}
