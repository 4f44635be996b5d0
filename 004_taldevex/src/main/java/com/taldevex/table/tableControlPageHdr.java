package com.taldevex.table;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
* tableControlPageHdr defines the contents of the control
* page header.
*
*/
class tableControlPageHdr implements bufferIStructure, cacheConstants {
 
  /*
  * These fields are stored in the buffer range in this order.
  *
  * m_ExtentPageChain       First extent page in table's extent list.
  * m_LobPageChain          Id of first Lob page in table.
  * m_NumberOfPages         Number of data pages in the chain.
  * m_NumberOfRows          Number of rows in the table.
  * m_UpdateSequenceNumber  Update number.
  *
  */
  private static final int m_sizeofStruct = 20;
  private bufferRange      m_range;               
  private int              m_ExtentPageChain;
  private int              m_LobPageChain;
  private int              m_NumberOfPages;
  private int              m_NumberOfRows;
  private int              m_UpdateSequenceNumber;
 
  /**
  * Construct the record from an existing array of bytes. It presumes
  * the existence of an existing record to retrieve the information from. The
  * owner of this object is responsible to allocate the correct size byte
  * array with an offset.
  */
  public tableControlPageHdr(
    byte[] rangeStorage,
    int offset)
    throws dbexcpException {
    // The range always spans exactly 20 bytes, five 4-byte ints; the caller must supply storage
    // holding that many bytes from offset.
    m_range = new bufferRange(rangeStorage, offset, m_sizeofStruct);
  }

  /**
  * Construct the record from an existing range. It presumes
  * the existence of an existing record to retrieve the information from. The
  * owner of this object is responsible to allocate the correct size byte
  * array with an offset.
  */
  public tableControlPageHdr(
    bufferRange range)
    throws dbexcpException {
    // Duplicates the caller's range and trims the copy to the header size, so the caller's range
    // length is left as it was.
    m_range = range.duplicate();
    m_range.setLength(m_sizeofStruct);
  }

  /**
  * Get the id for the Extent Page chain start.
  */
  public int getExtentPageChain() {
    return m_ExtentPageChain;
  }

  /**
  * Set the id for the Extent Page chain start.
  */
  public void putExtentPageChain(
    int value) {
    m_ExtentPageChain = value;
  }

  /**
  * Get the id for the Lob page chain start.
  */
  public int getLobPageChain() {
    return m_LobPageChain;
  }

  /**
  * Set the id for the Lob page chain start.
  */
  public void putLobPageChain(
    int value) {
    m_LobPageChain = value;
  }

  /**
  * Get the number of data pages in this table.
  */
  public int getNumberOfPages() {
    return m_NumberOfPages;
  }

  /**
  * Set the number of data pages in this table.
  */
  public void putNumberOfPages(
    int value) {
    m_NumberOfPages = value;
  }

  /**
  * Get the number of rows in this table.
  */
  public int getNumberOfRows() {
    return m_NumberOfRows;
  }

  /**
  * Set the number of rows in this table.
  */
  public void putNumberOfRows(
    int value) {
    m_NumberOfRows = value;
  }

  /**
  * Get the update sequence number.
  */
  public int getUpdateSequenceNumber() {
    return m_UpdateSequenceNumber;
  }

  /**
  * Set the update sequence number.
  */
  public void putUpdateSequenceNumber(
    int value) {
    m_UpdateSequenceNumber = value;
  }

  /**
  * Return the size of the header.
  *
  */
  public static int sizeOf() {
    return m_sizeofStruct;
  }

  /**
  * Initialize an instance of tableControlPageHdr.
  */
  public void initialize()
    throws dbexcpException {
    // Setters and initialize only change the Java fields; nothing reaches the page until
    // synchronizeDataBlock(1) writes them.
    m_ExtentPageChain = 0;
    m_LobPageChain = 0;
    // A new table starts with one data page and no rows.
    m_NumberOfPages = 1;
    m_NumberOfRows = 0;
    m_UpdateSequenceNumber = 0;
  }

  /**
  * Return a string representation of this object.
  */
  public String toString() {
    String ret = "tableControlPageHdr(";
    ret = ret + "ExtentPageChain=" + m_ExtentPageChain;
    ret = ret + ", LobPageChain=" + m_LobPageChain;
    ret = ret + ", NumberOfPages=" + m_NumberOfPages;
    ret = ret + ", NumberOfRows=" + m_NumberOfRows;
    ret = ret + ", UpdateSequenceNumber=" + m_UpdateSequenceNumber;
    return (ret + ")");
  }

  /**
  * SynchronizeDataBlock moves data to and from the buffer into the object.
  *
  * @param purpose The value indicates whether to read (0) or write (1) data
  *        from or to a data block, or to initialize (2) the object.
  */
  public void synchronizeDataBlock(int purpose)
    throws dbexcpException {
    // Purpose 0 reads, 1 writes, 2 resets to initial values; any other value does nothing.
    switch (purpose) {
      case 0: {
        bufferInputStream is = new bufferInputStream(m_range);
        // Reads and writes must keep this same field order, or every value after a reordered one
        // lands in the wrong slot.
        m_ExtentPageChain = is.getInt();
        m_LobPageChain = is.getInt();
        m_NumberOfPages = is.getInt();
        m_NumberOfRows = is.getInt();
        m_UpdateSequenceNumber = is.getInt();
        break;
      }

      case 1: {
        // Writes the five ints in the order read by case 0, filling all 20 bytes of the range.
        bufferOutputStream os = new bufferOutputStream(m_range);
        os.putInt(m_ExtentPageChain);
        os.putInt(m_LobPageChain);
        os.putInt(m_NumberOfPages);
        os.putInt(m_NumberOfRows);
        os.putInt(m_UpdateSequenceNumber);
        break;
      }

      case 2: {
        initialize();
        break;
      }
    }
  }
}  // End class tableControlPageHdr
