package com.taldevex.cursor;

import com.taldevex.btree.btreeCreate;
import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expBase;
import com.taldevex.select.selectCommand;
import com.taldevex.table.tableControlPage;
import com.taldevex.table.tableRow;
import com.taldevex.table.tableRowPageGroup;
import com.taldevex.table.tableRowPointer;
import com.taldevex.table.tableStatic;
import com.taldevex.table.tableTempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
  Cursor object for INSENSITIVE scroll cursor.
**/
public class cursorInsensitive extends cursorBase {
  
  /**
    Type of scroll cursor;
  **/
  protected int m_Type;
  
  /**
    Btree index object mapping row numbers to row pointers.
  **/
  protected btreeIndex m_BtreeIndex = null;
  
  /**
    Control page Id of the btree index object.
  **/
  protected int m_BtreeControlPageId = 0;
  
  /**
    Temporary table holding the fetched rows (only created for cursor type 2).
  **/
  protected tableTempTable m_RowTable;
  
  /**
    Select command object.
  **/
  private selectCommand m_Command;
  
  /**
    A reusable table row object.
  **/
  private tableRow m_Row;
  
  /**
    Initialize this object.
  **/
  public cursorInsensitive(selectCommand aCommand, int aType) 
  throws dbexcpException {
    
    m_Command = aCommand;
    m_Type = aType;
    m_RowTable = null;
    
    // Type 1 keeps neither an index nor a temp table, so earlier rows cannot be read again. Type 2
    // keeps both. Other types get only the index.
    if (aType != 1) {
    
      // Create a btree index
      btreeCreate Create = new btreeCreate();
      Create.create();
      m_BtreeControlPageId = Create.getPageId();
      m_BtreeIndex = new btreeIndex(m_BtreeControlPageId);
      
      // Create a temporary table only for cursor type 2
      if (aType == 2)
        m_RowTable = new tableTempTable();
      
    }
    
  }
  
  /**
    Fetch row by absolute position. Preceding rows are fetched as needed for
    a given position.
    @return True if we found a row at the specified position.
  **/
  public boolean fetchAbsoluteRow(int aOption, int aDirection, int aPosition)
  throws dbexcpException {
    
    // *** Check for after last position ***
    if (aPosition == -2147483647) {
      // We must scan all the result to know the total rows
      scanAllRows(aOption);
      // Move after the last row
      if (m_CurrPos <= m_TotalRows) {
        m_CurrPos = m_TotalRows + 1;
      }
      return false;
    }
    
    // *** Check for last position ***
    if (aPosition == Integer.MAX_VALUE) {
      // We must scan all the result to know the total rows
      scanAllRows(aOption);
      // Calculate the last row position
      aPosition = m_TotalRows;
    }
    
    // *** Check for position counted from the end ***
    if (aPosition < 0) {
      // We must scan all the result to know the total rows
      scanAllRows(aOption);
      // Calculate the position from the end
      aPosition += m_TotalRows + 1;
    }
    
    // *** Check for position 0 ***
    if (aPosition <= 0) {
      // This is a valid position
      m_CurrPos = 0;
      return false;
    }
    
    // *** Fetch from the command if needed ***
    if (aPosition > m_TotalRows) {
      
      // All rows were already fetched
      if (m_ScanDone) {
        // This is a valid position
        m_CurrPos = m_TotalRows + 1;
        return false;
      }
      // We need to fetch all rows between total rows and the position
      while (m_TotalRows < aPosition) {
        collxnIEnumerator enumerator = m_Command.fetch(aOption, aDirection);
        // We reach the end of rows
        if (enumerator == null) {
          // Note that the end was reach
          m_ScanDone = true;
          // New position is after the last row
          m_CurrPos = m_TotalRows + 1;
          // The new row position is not available
          return false;
        }
        m_TotalRows ++;
        if (m_RowTable != null)
          addRowToTempTable(enumerator, m_TotalRows);
        m_CurrPos = m_TotalRows;
      }
      return true;
    }
    
    // *** Fetch from temporary table ***
    if (m_RowTable == null)
      return false;
    getRowFromTempTable(aPosition);   
    // New current position is set
    m_CurrPos = aPosition;
    
    return true;
    
  }
  
  /**
    From the current position, fetch the specified row.
    @return True if we found a row at the specified position.
  **/
  public boolean fetchRelativeRow(int aOption, int aDirection, int aPosition)
  throws dbexcpException {
    
    // With the cursor at 3, -3 gives 0 (before first). -5 gives -2, which returns false and leaves
    // the position unchanged.
    int NewPosition = aPosition + m_CurrPos;
    
    // Position has to be valid
    if (NewPosition < 0)
      return false;
    else
      return fetchAbsoluteRow(aOption, aDirection, NewPosition);
    
  }
  
  /**
    Release cursor resources.
  **/
  public void release() 
  throws dbexcpException {
    
    // *** Release btree index object ***
    if (m_BtreeControlPageId != 0) {
      // Zeroing the page id, and nulling the table at line 724, makes a repeated release do
      // nothing.
      new btreeCreate(m_BtreeControlPageId).drop();
      m_BtreeControlPageId = 0;
    }
    
    // *** Release temporary table ***
    if (m_RowTable != null) {
      m_RowTable.dropTable();
      m_RowTable = null;
    }
    
  }
  
  /**
    Add the given row to the temp table.
  **/
  private void addRowToTempTable(collxnIEnumerator aEnumerator, int aRowNumber) 
  throws dbexcpException {
    
    // *** Get a row object if not available ***
    if (m_Row == null)
      m_Row = new tableRow();
    
    // *** Format a row from the enumeration object ***
    int FieldNumber = 1;
    while (aEnumerator.hasMoreElements()) {
      expBase exp = (expBase) aEnumerator.nextElement();
      bufferRange range = exp.getData().getBufferRange();
      m_Row.addField(FieldNumber ++, range);
    }
    
    // *** Get current transaction ***
    transxnBase transaction = transxnManager.getTxnManager().getCurrentTransaction(); 
    
    // *** Insert the row in the temp table ***
    m_RowTable.getTableAccess().insertRow(m_Row, transaction);
    
    // *** Update the index table ***
    addRowToIndexTable(aRowNumber, m_Row.getRowPointer());
    
  }
  
  /**
    Add the row number - row pointer entry to the index table.
  **/
  private void addRowToIndexTable(int aRowNumber, bufferRange aRowPointer) 
  throws dbexcpException {
    
    // The key is the row number followed by the row pointer. Lookups at line 779 supply only the
    // row number.
    btreeKey key = new btreeKey();
    key.addIntElement(aRowNumber);
    key.addData(aRowPointer);
    m_BtreeIndex.insertKey(key);
    
  }
    
  /**
    Get the given row number from the temp table.
  **/
  private boolean getRowFromTempTable(int aRowNumber) 
  throws dbexcpException {
    
    // *** Get the given row pointer ***
    btreeKey key = new btreeKey();
    key.addIntElement(aRowNumber);
    bufferRange range = m_BtreeIndex.getDataByKey(key);
    
    tableRowPointer pointer = new tableRowPointer(range);
    
    int RowNumber = pointer.getRowNumber();
    tableControlPage controlPage = tableStatic.getControlPage(m_RowTable.
                                                           getControlPageId());
    tableRowPageGroup pageGroup = new tableRowPageGroup(controlPage, pointer.getPageId());
    
    // *** Get the row from the temp table ***
    boolean found = pageGroup.getRow(RowNumber, m_Row);
    
    // If the row is not found, false is returned and the query expressions keep their previous
    // values.
    if (found == false)
      return false;
    
    // *** Transfer the disk format to the expression ***
    collxnIEnumerator enumerator = m_Command.getQueryExp().expressions();
    int FieldNumber = 1;
    while (enumerator.hasMoreElements()) {
      expBase exp = (expBase) enumerator.nextElement();
      exp.setBufferRange(m_Row.getFieldValue(FieldNumber ++));
    }
    return true;
    
  }
  
  /**
    From the current position, fetch all the remaining rows from the command.
  **/
  private void scanAllRows(int aOption) 
  throws dbexcpException {
    
    // Done before
    if (m_ScanDone)
      return;
    
    // Fetches with direction 1 until the command returns null, then leaves the cursor after the
    // last row. fetchAbsoluteRow may then reposition it.
    while (true) {
      // A next fetch
      collxnIEnumerator enumerator = m_Command.fetch(aOption, 1);
      if (enumerator != null) {
        m_TotalRows ++;
        if (m_RowTable != null)
          addRowToTempTable(enumerator, m_TotalRows);
      } else
        break;
    }
    m_ScanDone = true;
    m_CurrPos = m_TotalRows + 1;
    
  }
  
}
