package com.taldevex.table;

/**
 * Holds the following items:
 *   m_TableControlPageId : Contains the table control page id for a table.
 *   m_FirstInsert : Indicates whether the row insert is the first row insert
 *                   in the transaction.
 *
 */

public class tableLogSwitch
{
	private int m_TableControlPageId;
	private boolean m_FirstInsert = true;

	public tableLogSwitch(int tableControlPageId)
	{
		m_TableControlPageId = tableControlPageId;
	}

	public int getTableControlPageId()
	{
		return m_TableControlPageId;
	}

	public boolean getFirstInsert()
	{
		return m_FirstInsert;
	}

	public void setFirstInsert(boolean value)
	{
		m_FirstInsert = value;
	}
}
