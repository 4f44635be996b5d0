package com.taldevex.dpage;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**   
 * Page zero of the database; its header holds:
 * 1) db version
 * 2) file page size
 * 3) the database-creation-in-progress flag
 * 4) the expiration date
 * 5) the number of the last log file written before an upgrade to 5.1
 */   
public class dpagePageZero extends dpageDataPage
{
  /**
   * Page zero links to itself, with previous and next both set to its own id.
   */
  public dpagePageZero(int pageid)
    throws dbexcpException
  {
    // call parent constructor
    super(pageid);
    // initialize page zero header
    super.initialize(getPageId(), getPageId());
  }


   /**
       * get file page size
       * @return int
       */
  public int getFilePageSize()
  {
    return m_PageZeroHeader.getFilePageSize();
  }

   /**
       * get db version
       * @return int
       */
  public int getDbVersion()
  {
    return m_PageZeroHeader.getDbVersion();
  }

   /**
       * set db version
       * @param dbVersion int
       */
  public void putDbVersion(int dbVersion)
  {
    m_PageZeroHeader.putDbVersion(dbVersion);
  }

  /**
       * set file page size
       * @param filePageSize
       */
  public void putFilePageSize(int filePageSize)
  {
    m_PageZeroHeader.putFilePageSize(filePageSize);
  }
    
  /**
       * get the database-creation-in-progress flag (1 while the database is being created)
       * @return int
       */
  public int getDbCreateInProgress()
  {
    return m_PageZeroHeader.getDbCreateInProgress();
  }

  /**
       * set the database-creation-in-progress flag
       * @param dbCreateInProgress int
       */
  public void putDbCreateInProgress(int dbCreateInProgress)
  {
    m_PageZeroHeader.putDbCreateInProgress(dbCreateInProgress);
  }

  /**
       * get the expiration date stored in the database
       * @return long
       */
  public long getExpirationDate()
  {
    return m_PageZeroHeader.getExpirationDate();
  }

  /**
       * set the expiration date stored in the database
       * @param expirationDate long
       */
  public void putExpirationDate(long expirationDate)
  {
    m_PageZeroHeader.putExpirationDate(expirationDate);
  }

  /**
       * get the number of the last log file written before 5.1
       * @return int
       */
  public int getLastPre51LogFileNum()
  {
    return m_PageZeroHeader.getLastPre51LogFileNum();
  }

  /**
       * set the number of the last log file written before 5.1
       * @param logFileNum int
       */
  public void setLastPre51LogFileNum(int logFileNum)
  {
    m_PageZeroHeader.putLastPre51LogFileNum(logFileNum);
  }

  public void synchronizeDataBlock(int action)
    throws dbexcpException
  {
    super.synchronizeDataBlock(action);
    // The link header is handled first, then the version and page size fields.
    m_PageZeroHeader.synchronizeDataBlock(action);
  }
    
  /**
   * page zero usable range starts after the
   * page zero header structure.
   *
       * @return bufferRange
       * @exception dbexcpException
       */
  protected bufferRange getUsableRange()
    throws dbexcpException
  {
		// get base class structure size
		bufferRange usableRange = super.getUsableRange();
		// seek past pagezero header
		usableRange.seekRelative(dpagePageZeroHeader.sizeOf());
		// return object
		return usableRange;
  }

  /********** PRIVATE ************/
  protected dpagePageZeroHeader m_PageZeroHeader = null;

  { // initialize object
    // construct page zero header
    m_PageZeroHeader = new dpagePageZeroHeader(super.getUsableRange());
  }
}
