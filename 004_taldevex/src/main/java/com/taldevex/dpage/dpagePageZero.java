package com.taldevex.dpage;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**   
 * Page zero of the database; its header holds:
 * 1) db version
 * 2) file page size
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
