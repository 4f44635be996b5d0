/*
 * Names a lock by table id and row pointer, where a null row pointer stands for the whole table.
 * lockManager uses it as the key of its lock map and of each transaction's lock table.
 */
package com.taldevex.lock;

import com.taldevex.buffer.bufferRange;

public class lockKey
{
  private int m_TableId;
  private bufferRange m_RowPointer;

  public lockKey()
  {
  }

  public lockKey(int tableId, bufferRange rowPointer)
  {
    m_TableId = tableId;
    m_RowPointer = rowPointer;
  }

  public int getTableId()
  {
    return m_TableId;
  }

  public bufferRange getRowPointer()
  {
    return m_RowPointer;
  }

  /**
   * Key of the table lock a transaction must hold before it locks any row of this table.
   */
  public lockKey getTableKey()
  {
    return new lockKey(getTableId(), null);
  }

  public boolean isTableKey()
  {
    return m_RowPointer == null;
  }

  /**
   * Equal when the table ids match and either both are table keys or both row pointers are present
   * and equal.
   */
  public boolean equals(Object other)
  {
    return (m_TableId == ((lockKey)other).m_TableId &&
              (isTableKey() && ((lockKey)other).isTableKey() || 
	         ((m_RowPointer != null) && 
		    (((lockKey)other).m_RowPointer != null)) &&
		   m_RowPointer.equals(((lockKey)other).m_RowPointer)));
  }
  
  public int hashCode()
  {
    return m_TableId << 23 + (m_RowPointer == null ? 0 : m_RowPointer.hashCode()); 
  }

  public String toString()
  {
    StringBuffer s = new StringBuffer();
    if (m_RowPointer == null)
      s.append("Table");
    else 
      s.append("Row");
    s.append(" Lock, table id=");
    s.append(m_TableId);
    if (m_RowPointer != null)
      s.append(m_RowPointer);
    return s.toString();
  }
}
