package com.taldevex.dpage;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Page zero header: db version, file page size, the database-creation-in-progress flag, the
 * expiration date and the number of the last log file written before an upgrade to 5.1.
 */
class dpagePageZeroHeader
  implements bufferIStructure, cacheConstants
{
  /**
   * The db version, the file page size and the creation flag (4 byte ints), the expiration date
   * (8 byte long), then the last pre-5.1 log file number (4 byte int).
   */
  private static final int m_sizeofStruct = 24;

  /**
       * create dpagePageZeroHeader using a buffer byte array and an offset index
       * @param buf byte[]
       * @param offset int
       * @exception dbexcpException
       */
  public dpagePageZeroHeader(byte[] buf, int offset)
    throws dbexcpException
  {
    // The range is fixed at 24 bytes from offset, so buf needs at least offset plus 24 bytes.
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
       * get the database-creation-in-progress flag (1 while the database is being created)
       * @return int
       */
  public int getDbCreateInProgress()
  {
    return m_dbCreateInProgress;
  }

  /**
       * set the database-creation-in-progress flag
       * @param dbCreateInProgress int
       */
  public void putDbCreateInProgress(int dbCreateInProgress)
  {
    m_dbCreateInProgress = dbCreateInProgress;
  }

  /**
       * get the expiration date stored in the database
       * @return long
       */
  public long getExpirationDate()
  {
    return m_expirationDate;
  }

  /**
       * set the expiration date stored in the database
       * @param expirationDate long
       */
  public void putExpirationDate(long expirationDate)
  {
    m_expirationDate = expirationDate;
  }

  /**
       * get the number of the last log file written before 5.1
       * @return int
       */
  public int getLastPre51LogFileNum()
  {
    return m_lastPre51LogFileNum;
  }

  /**
       * set the number of the last log file written before 5.1
       * @param lastPre51LogFileNum int
       */
  public void putLastPre51LogFileNum(int lastPre51LogFileNum)
  {
    m_lastPre51LogFileNum = lastPre51LogFileNum;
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
    // creation in progress flag
    m_dbCreateInProgress = 0;// integer, serialized
    // expiration date
    m_expirationDate = 0;// long, serialized
    // last pre-5.1 log file number
    m_lastPre51LogFileNum = 0;// integer, serialized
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
    // creation in progress flag
    bufferString = bufferString.append(", dbCreateInProgress=");
    bufferString = bufferString.append(m_dbCreateInProgress);
    // expiration date
    bufferString = bufferString.append(", expirationDate=");
    bufferString = bufferString.append(m_expirationDate);
    // last pre-5.1 log file number
    bufferString = bufferString.append(", lastPre51LogFileNum=");
    bufferString = bufferString.append(m_lastPre51LogFileNum);

    bufferString = bufferString.append(")");
    return bufferString.toString();
  }


  public void synchronizeDataBlock(int action)
    throws dbexcpException
  {
    bufferInputStream ois;
    bufferOutputStream oos;
    switch (action) {
    // Action 0 reads the fields in their order; action 1 writes them in the same order.
    case 0:
      ois = new bufferInputStream(m_range);
      // read stream in from disk
      // db version
      m_dbVersion = ois.getInt();
      // file page size
      m_filePageSize = ois.getInt();
      // creation in progress flag
      m_dbCreateInProgress = ois.getInt();
      // expiration date
      m_expirationDate = ois.getLong();
      // last pre-5.1 log file number
      m_lastPre51LogFileNum = ois.getInt();
      break;
    case 1:
      oos = new bufferOutputStream(m_range);
      // serialize stream out to disk
      // db version
      oos.putInt(m_dbVersion);
      // file page size
      oos.putInt(m_filePageSize);
      // creation in progress flag
      oos.putInt(m_dbCreateInProgress);
      // expiration date
      oos.putLong(m_expirationDate);
      // last pre-5.1 log file number
      oos.putInt(m_lastPre51LogFileNum);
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

  // creation in progress flag
  private int m_dbCreateInProgress;

  // expiration date
  private long m_expirationDate;

  // last pre-5.1 log file number
  private int m_lastPre51LogFileNum;

}
