package com.taldevex.syscat;

import com.taldevex.btree.btreeCreate;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Adds the drop operation for the index described by one syscatIndexes row.
 */
public
class syscatIndexesExtention
{
	// Member Variables
	// ----------------
	syscatIndexes m_sysIx;
	// Constructor
	// -----------
	public syscatIndexesExtention(syscatIndexes sysIx)
	{
		m_sysIx = sysIx;
	}
	// Methods
	// -------
	public void drop() throws dbexcpException
	{
		// Drop the index btree.
		new btreeCreate(m_sysIx.getFirstPage()).drop();
		// Delete the index's row from the catalog.
		m_sysIx.deleteRow(m_sysIx.KEYS);
	}
}
