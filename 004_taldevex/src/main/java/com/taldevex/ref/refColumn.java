/*
 * Forwards buffer-range and index-to-data lookups to the attached table, keyed by the column
 * definition's id, and takes hash code and text from the definition.
 */
package com.taldevex.ref;

import com.taldevex.buffer.bufferRange;
import com.taldevex.def.defColumn;

/**
 * refColumn ties a defColumn to the refTable its values are read through.
 */
 
public class refColumn
{
	private defColumn m_ColumnDef;
	private refTable m_TableRef;
	
	public refColumn(defColumn columnDef)
	{
		m_ColumnDef = columnDef;
	}
	
	/**
	 * m_TableRef is assigned only in setTableRef, so that setter must run before any of these
	 * three lookups.
	 */
	public bufferRange getBufferRange()
	{
		return m_TableRef.getBufferRange(m_ColumnDef.getColumnId());
	}

	public boolean getIndexToDataFlag()
	{
		return m_TableRef.getIndexToDataFlag(m_ColumnDef.getColumnId());
	}

	public bufferRange getUpdateBufferRange()
	{
		return m_TableRef.getUpdateBufferRange(m_ColumnDef.getColumnId());
	}

  	public int getColumnId()
  	{
  		return m_ColumnDef.getColumnId();
  	}
  
  	public defColumn getRefDefColumn()
  	{
  		return m_ColumnDef;
  	}
  
  	public void setTableRef(refTable tableRef)
  	{
  		m_TableRef = tableRef;  
  	}
  
  	public refTable getTableRef()
  	{
  		return m_TableRef;  
  	}
  
  	/**
  	 * Hashes as the definition does; equals is not overridden, so identity still decides equality.
  	 */
  	public int hashCode()
  	{
	  	return m_ColumnDef.hashCode();
  	}
  	
 	public String toString()
 	{
  		return m_ColumnDef.toString();
  	}

}
