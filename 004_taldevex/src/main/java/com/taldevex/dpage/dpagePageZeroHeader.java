package com.taldevex.dpage;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Page zero header: db version and file page size.
 */
class dpagePageZeroHeader
  implements bufferIStructure, cacheConstants
{
  /**
   * Two 4 byte ints: the db version, then the file page size.
   */
  private static final int m_sizeofStruct = 8;

  /**
       * create dpagePageZeroHeader using a buffer byte array and an offset index
       * @param buf byte[]
       * @param offset int
       * @exception dbexcpException
       */
  public dpagePageZeroHeader(byte[] buf, int offset)
    throws dbexcpException
  {
    // The range is fixed at 8 bytes from offset, so buf needs at least offset plus 8 bytes.
    m_range = new bufferRange(buf, offset, m_sizeofStruct);
  }

  /**
       *
       * @param range bufferRange
       * @exception dbexcpException
       */
  public dpagePageZeroHeader(bufferRange range)
    throws dbexcpException
  {
    // A duplicate is used so setting the length does not change the caller's range.
    m_range = range.duplicate();
    m_range.setLength(m_sizeofStruct);
  }


   /**
       * get db version
       * @return int
       */
  public int getDbVersion()
  {
    return m_dbVersion;
  }

  /********** PUBLIC ************/
  /**
       * set db version
       * @param dbVersion int
       */
  public void putDbVersion(int dbVersion)
  {
    m_dbVersion = dbVersion;
  }

   /**
       * get file page size
       * @return int
       */
  public int getFilePageSize()
  {
    return m_filePageSize;
  }

  /**
       * set file page size
       * @param filePageSize
       */
  public void putFilePageSize(int filePageSize)
  {
    m_filePageSize = filePageSize;
  }

   /**
       * size of structure
       * @return int
       */
  public static int sizeOf()
  {
    return m_sizeofStruct;
  }

  /**
       * zero out structure
       * @exception dbexcpException
       */
  public void initialize()
    throws dbexcpException
  {
    // db version
    m_dbVersion = 0;// integer, serialized
    // file page size
    m_filePageSize = 0;// integer, serialized
  }

  /**
       * used for debugging and analysis
       * @return String
       */
  public String toString()
  {
    StringBuffer bufferString = new StringBuffer("dpagePageZeroHeader(");
    // db version
    bufferString = bufferString.append("dbVersion=");
    bufferString = bufferString.append(m_dbVersion);
    // file page size
    bufferString = bufferString.append(", filePageSize=");
    bufferString = bufferString.append(m_filePageSize);

    bufferString = bufferString.append(")");
    return bufferString.toString();
  }


  public void synchronizeDataBlock(int action)
    throws dbexcpException
  {
    bufferInputStream ois;
    bufferOutputStream oos;
    switch (action) {
    // Action 0 reads the version then the page size; action 1 writes them in the same order.
    case 0:
      ois = new bufferInputStream(m_range);
      // read stream in from disk
      // db version
      m_dbVersion = ois.getInt();
      // file page size
      m_filePageSize = ois.getInt();
      break;
    case 1:
      oos = new bufferOutputStream(m_range);
      // serialize stream out to disk
      // db version
      oos.putInt(m_dbVersion);
      // file page size
      oos.putInt(m_filePageSize);
      break;
    // Action 2 clears the fields without touching the buffer.
    case 2:
      initialize();
      break;
    }
  }
        
  /********** PRIVATE ************/
  // range over buffer
  private bufferRange m_range;

    // db version
  private int m_dbVersion;

  // file page size
  private int m_filePageSize;

}
