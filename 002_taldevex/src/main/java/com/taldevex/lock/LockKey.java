package com.taldevex.lock;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.table.RowPointer;

/**
* This class is used for managing lock keys used to insert
* into and retrieve from a lock map
*
*/

public class LockKey
{

	private int tableId; //Id of table of object being locked
	private int slot; //Slot of object relative to page
	private BufferPage page;
	private RowPointer table;

	//table-level key
	public LockKey(int tableId){
		this.tableId = tableId;
	}

	//constructor takes in
	//tableId = id of table of object being locked
	//slot = slot on page containing object to be locked
	//page = page containing the object
	public LockKey(int tableId, int slot, BufferPage page){
		this.tableId = tableId;
		this.slot = slot;
		this.page = page;
	}

	public LockKey(int tableId, RowPointer table){
		this.tableId = tableId;
		this.table = table;
		this.page = table.getBuffer();
	}

	public int getTableId(){
		return tableId;
	}

	public int getSlot(){
		return slot;
	}

	public void setTableId(int tableId){
		this.tableId = tableId;
	}

	public BufferPage getPage(){
		return page;
	}

	public void setPage(BufferPage page){
		this.page = page;
	}

	public void setTable(RowPointer table){
		this.table = table;
		this.page = table.getBuffer();
	}

	public LockKey copyKey(){
		//copy keeps the table id only
		LockKey tableKey = new LockKey(getTableId());
		return tableKey;
	}

	public boolean isTableLock (){
		return page == null;
	}

	public RowPointer getTable(){
		return table;
	}

	public void setSlot(int slot)
	{
		this.slot = slot;
	}

	/**
	 * Row keys compare by row pointer if both have one, else by page; the slot is not compared.
	 */
	public boolean equals(Object key)
	{
		LockKey keyToCheck = (LockKey)key;
		if (tableId != keyToCheck.tableId)
			return false;
		else if (isTableLock() && keyToCheck.isTableLock()) // equal if both are table locks
			return true;
		else if (table != null && keyToCheck.table != null)	// compare row pointers
			return table.sameAs(keyToCheck.table);
		else if (page != null && keyToCheck.page != null)
			return page.sameAs(keyToCheck.page);
		return false;
	}

	public int hashCode()
	{
		// Shift binds looser than +, so tableId is shifted by 23 plus the page hash.
		return tableId << 23 + (page == null? 0 : page.hashCode());
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if (page == null)
			sb.append("Table");
		else
			sb.append("Row");
		sb.append(" Lock, table ");
		sb.append(tableName());
		sb.append(" (");
		sb.append(tableId);
		sb.append(") ");
		if (page != null)
		{
			sb.append(page);
		}
		return sb.toString();
	}
	private String tableName()
	{
		IndexColumnDescriptor icd = new IndexColumnDescriptor();
		String tableName;
		try
		{
			icd.openScan();
			// Negative table ids are matched by their absolute value.
			int absTableId = Math.abs(tableId);
			while (icd.nextRow())
			{
				if (icd.getOrdinal() == absTableId)
				{
					tableName = icd.getName();
					return tableName;
				}
			}
		} catch (dbexcpException e) {
		} finally {
			try { icd.closeScan(); } catch (dbexcpException d) { }
		}
		// Returned when no row matches or the scan fails.
		return "unknown";
	}
}
