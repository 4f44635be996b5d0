package com.taldevex.table;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaIDefaults;

/**
 * Contains information needed to identify a row.
 *
 */

public class tableRowPointer implements dbgaIDefaults {

  /**
   * Row pointer as a buffer.
   */
  private bufferRange m_Buffer = null;

  /**
   * Page id of header page.
   */
  private int m_PageId = 0;

  /**
   * Row number.
   */
  private int m_RowNumber = 0;

  /**
   * Initializing constructor.
   * @param pageId The page number associated with this row
   * @param rowNumber The row number associated with this row
   * @exception dbexcpException Database exception
   */
  public tableRowPointer(int pageId, int rowNumber) throws dbexcpException {
    m_PageId = pageId;
    m_RowNumber = rowNumber;

    // Layout: a 4-byte page id at offset 0, then the row number as a variable-length short at
    // offset 4. The row number is cast to short, so values outside the short range are truncated.
    m_Buffer = new bufferRange(new byte[getStorageSize()]);
    m_Buffer.putInt(0, m_PageId);
    m_Buffer.putVariableShort(4, (short) m_RowNumber);
  }

  /**
   * Initializing constructor.
   * @param buffer The buffer containing the data for a single row
   * @exception dbexcpException Database exception
   */
  public tableRowPointer(bufferRange buffer) throws dbexcpException {
    bufferInputStream rowStream = new bufferInputStream(buffer);

    // The fields are read in the order the other constructor writes them. The given buffer is kept
    // as this pointer's buffer.
    m_PageId = rowStream.getInt();
    m_RowNumber = rowStream.getVariableShort();

    m_Buffer = buffer;
  }

  /**
   * Returns true if pageid and rownumber of the current object is same as the pageid and rownumber
   * of the param object.
   */
  public boolean equals(tableRowPointer obj) {
    return (m_PageId == obj.getPageId()) && (m_RowNumber == obj.getRowNumber());
  }

  /**
   * Return buffer containing row pointer.
   */
  public final bufferRange getBuffer() {
    return m_Buffer;
  }

  /**
   * Return page associated with this row pointer.
   */
  public final int getPageId() {
    return m_PageId;
  }

  /**
   * Return row number associated with this row pointer.
   */

  public final int getRowNumber() {
    return m_RowNumber;
  }

  /**
   * Returns the amount of buffer space required to store the row pointer.
   */
  final int getStorageSize() {
    // The size varies with the row number, because the short is stored in variable length after
    // the fixed 4-byte page id.
    return 4 + bufferRange.sizeofVariableShort(getRowNumber());
  }

}
