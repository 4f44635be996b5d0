package com.taldevex.cursor;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Position rules: 0 is before the first row, 1 to m_TotalRows are rows, and m_TotalRows + 1 is
 * after the last. Until m_ScanDone, m_TotalRows counts only the rows fetched so far.
 */
public abstract class cursorBase {
  
  /**
    Current row offset in the cursor.
  **/
  protected int m_CurrPos = 0;
  
  /**
    Total number of rows in the cursor.
  **/
  protected int m_TotalRows = 0;
  
  /**
    True once all the rows of the cursor have been fetched.
  **/
  protected boolean m_ScanDone = false;
  
  /**
    Release cursor resources.
    @throws dbexcpException if a problem occurs.
  **/
  public abstract void release() throws dbexcpException;
  
  /**
    To fetch rows from the command
  **/
  public abstract boolean fetchAbsoluteRow(int aOption, int aDirection, 
                                           int aPosition)
  throws dbexcpException;

  /**
    Determines if the cursor position is after the last row.
    Returns FALSE while not all rows have been fetched.
  **/
  public boolean isAfterLast() {
    // Before the scan completes the row total is not final, so after-last cannot be decided and
    // false is returned.
    if (m_ScanDone == false)
      return false;
    return (m_CurrPos == m_TotalRows + 1);
  }
  
  /**
    Determines if the cursor position is before the first row.
  **/
  public boolean isBeforeFirst() {
    return (m_CurrPos == 0);
  }
  
  /**
    Determines if the cursor position is on the first row.
  **/
  public boolean isFirst() {
    return (m_CurrPos == 1);
  }
  
  /**
    Determines if the cursor position is on the last row.
    Returns FALSE while not all rows have been fetched.
  **/
  public boolean isLast() {
    // For the same reason, no row counts as last until the scan completes.
    if (m_ScanDone == false)
      return false;
    else
      return (m_CurrPos == m_TotalRows);
  }
  
  /**
    Gets the current number of the current row. The first row in the result
    table is number 1, the second number 2, and so on. The number 0 is
    returned if the cursor is before the first row, and the number one plus
    the total number of rows in the result table is returned if the cursor is
    after the last row.
  **/
  public int getCurrRowNumber() {
    return m_CurrPos;
  }
  
  /**
    To fetch rows from the command
  **/
  public abstract boolean fetchRelativeRow(int aOption, int aDirection, 
                                           int aPosition)
  throws dbexcpException;

}
