package com.taldevex.syscat;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.table.tableAccess;

/**
 * Holds one table's catalog row and drops both the table storage and that row.
 */
public class syscatTablesExtention
{
	syscatTables m_sysTable;

	public syscatTablesExtention(syscatTables sysTable)
	{
		m_sysTable = sysTable;
	}

	//Drop the table.
	public void drop() throws dbexcpException
	{
		//drop the table itself.
		tableAccess table = new tableAccess(m_sysTable.getFirstPage());
		// The storage is dropped first, while the row still gives the first page.
		table.dropTable();

		//finally delete the row for the table.
		m_sysTable.deleteRow(m_sysTable.KEYS);
	}
}
