package com.taldevex.dpage;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.spmgrLog;
import com.taldevex.spmgr.spmgrSpaceManager;

/**
 * This represents a page on disk that contains the 8 byte header for a doubly-linked list of pages 
 * headers are modified during alloc and dealloc and list reordering operations {split, etc}
 */
public class dpageDataPage extends cacheCorePage
{
  /**
   * Page ids of the neighbours in the doubly linked list; these two ints are the 8 byte header,
   * previous first.
   */
  public int m_Previous;
  public int m_Next;

  public dpageDataPage(int pageid, boolean locked)
    throws dbexcpException
  {
    super(pageid, locked);
    // Ranges are built only after the base page exists, since they are taken from its usable
    // range.
    construct();
  }
       
  public dpageDataPage(int pageid)
    throws dbexcpException
  {
    super(pageid);
    construct();
  }

  // method used by external to allocate page using the
  // default page factory
  public dpageDataPage allocatePage()
    throws dbexcpException
  {
    return allocatePage(getPageFactory());
  }

  // method used to allocate page
  public dpageDataPage allocatePage(cacheIPageFactory pagefactory)
    throws dbexcpException
  {
    return getSpaceManager().allocatePage(this, pagefactory);
  }

  /**
       * clean this page
       */
  public void cleanPage()
  {
    // Zeroes only the area after the 8 byte header, so the list links survive.
    m_UsableRange.zeroRange();
  }

  // method used by external to free page
  public void freePage()
    throws dbexcpException
  {
    getSpaceManager().freePage(this);
  }

  // method used by external to defer free page
  public void deferFreePage()
    throws dbexcpException
  {
    getSpaceManager().deferFreePage(this);
  }

  /**
       * this will call spmgrSpaceManager
       */
  public void deferFreePageChain()
    throws dbexcpException
  {
    // call space manager
    getSpaceManager().deferFreePageChain(this);
  }

  // method used by external to split page
  public void splitPage()
    throws dbexcpException
  {
    getSpaceManager().splitPage(this);
  }

  // method used by external to split a chain of pages after a specific page
  public void splitPageChain(dpageDataPage page)
    throws dbexcpException
  {
    getSpaceManager().splitPageChain(this, page);
  }
        
  /**
       * this will call spmgrSpaceManager
       */
  public void freePageChain()
    throws dbexcpException
  {
    // call space manager
    getSpaceManager().freePageChain(this);
  }
        
  // method used by external to free a chain of pages after a specific page
  public void freePageChain(dpageDataPage page)
    throws dbexcpException
  {
    getSpaceManager().freePageChain(this, page);
  }
        
  // insert this page before the one passed in
  public void insertPageBefore(dpageDataPage page)
    throws dbexcpException
  {
    // Argument order is swapped here: the space manager receives the target page first and this
    // page second.
    getSpaceManager().insertPageBefore(page, this);
  }
        
  // get a page based on the page factory of the specific page type
  public dpageDataPage getNextPage(cacheIPageFactory pagefactory)
    throws dbexcpException
  {
    return (dpageDataPage) cacheManager.getCacheManager().getPage(getNextPageId(), pagefactory);
  }
        
  // get the next page pointer
  public int getNextPageId()
  {
    return m_Next;
  }
        
  // get a page based on the page factory of the specific page type
  public dpageDataPage getPreviousPage(cacheIPageFactory pagefactory)
    throws dbexcpException
  {
    return (dpageDataPage) cacheManager.getCacheManager().getPage(getPreviousPageId(), pagefactory);
  }
        
  // get the previous page pointer
  public int getPreviousPageId()
  {
    return m_Previous;
  }

  /**
       * set previous and next page id's. used by spmgrSpaceManager
       * @param previousId int
       * @param nextId int
       */
  public void initialize(int previousId, int nextId)
  {
    m_Previous = previousId;
    m_Next = nextId;
  }

  /**
       * modify next page id and log the change
       * @param nextId int
       * @exception dbexcpException
       */
  public void modifyNextPageId(int nextId)
    throws dbexcpException
  {
    // get log manager
    spmgrLog log = new spmgrLog();
    // The old and new values are logged before the field changes; code 1 marks the next pointer.
    log.writeLog(this, (byte) 1, m_Next, nextId);
    m_Next = nextId;
  }

  /**
       * modify previous page id and log the change
       * @param previousId int
       * @exception dbexcpException
       */
  public void modifyPreviousPageId(int previousId)
    throws dbexcpException
  {
    // get log manager
    spmgrLog log = new spmgrLog();
    // Code 2 marks the previous pointer, matching modifyPageId.
    log.writeLog(this, (byte) 2, m_Previous, previousId);
    m_Previous = previousId;
  }

  /**
       * modify previous and next page id information and log the change
       * @param previousId int
       * @param nextId int
       */
  public void modifyPrevNextPageIds(int previousId, int nextId)
    throws dbexcpException
  {
    // get both previous/next id's
    int oldPrevid = m_Previous;
    int oldNextid = m_Next;
    // modify prev/next page id info
    m_Previous = previousId;
    m_Next = nextId;
    // write data out to log
    spmgrLog log = new spmgrLog();
    // Fields are updated first here, so the old values are saved above before logging both changes
    // in one record.
    log.writeLog(this, (byte) 2,
      oldPrevid, previousId, (byte) 1,
      oldNextid, nextId);
  }
           
/**
     *
     * @param pageId int
     * @return dpageDataPage
     * @exception dbexcpException
     */
  public static dpageDataPage getdPage(int pageId)
    throws dbexcpException
  {
    dpageDataPage retval;
    cacheIPageFactory factory = new dpageDataPageFactory();
    // get page from cache
    retval = (dpageDataPage) cacheManager.getCacheManager().getPage(pageId, factory);
    return retval;
  }

  // modify next, previous page id (1 = next, 2 = previous)
  public static void modifyPageId(dpageDataPage page, byte indicator, int pageId)
  {
    // Next Page Id
    if (indicator == 1) {
      // Sets the field without logging, unlike the modify methods.
      page.m_Next = pageId;
    } else if (indicator == 2) {
      page.m_Previous = pageId;
    }
  }
          
  /**
       * string form of dpageDataPage
       */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("\tpage id:");
    sb.append(getPageId());
    sb.append("\tnext:");
    sb.append(m_Next);
    sb.append("\tprevious:");
    sb.append(m_Previous);
    return sb.toString();
  }
  
  public void synchronizeDataBlock(int action)
    throws dbexcpException
  {
    // The base page is synchronized before the header fields.
    super.synchronizeDataBlock(action);
    switch (action) {
    // Action 0 reads the header from the buffer: previous, then next, 4 bytes each.
    case 0:
      if(bis==null){
          bis = new bufferInputStream(m_range);
      }else{
          // The input stream is reused across reads and rebound to the header range.
          bis.init(m_range);
      }
      m_Previous = bis.getInt();
      m_Next     = bis.getInt();
      break;
      
    // Action 1 writes previous then next, the same order as the read, into the 8 byte header.
    case 1:
      bufferOutputStream bos = new bufferOutputStream(m_range);
      if(bos==null){
          bos = new bufferOutputStream(m_range);
      }else{
          bos.init(m_range);
      }
      bos.putInt(m_Previous);
      bos.putInt(m_Next);
      break;
      
    // Action 2 clears the body and leaves the link fields as they are.
    case 2:
      cleanPage();
      break;
      
    }
  }

  protected bufferRange getUsableRange()
	throws dbexcpException	{
    bufferRange usableRange = super.getUsableRange();
    // Subclasses see space starting 8 bytes in, past the link header.
    usableRange.seekRelative(datapage_header_block_size);
    return usableRange;
  }

  private spmgrSpaceManager getSpaceManager()
    throws dbexcpException
  {
    return spmgrSpaceManager.getSpaceManager();
  }
  
  private void construct()
    throws dbexcpException{
      // m_range covers only the first 8 bytes; m_UsableRange starts just after them.
      m_range              = super.getUsableRange();
      m_range.setLength(datapage_header_block_size);
      m_UsableRange        = super.getUsableRange();
      m_UsableRange.seekRelative(datapage_header_block_size); 
  }
  
  private bufferRange m_range;
  private bufferRange m_UsableRange = null;
  private static final int datapage_header_block_size = 8;
  private bufferInputStream bis;
  private bufferOutputStream bos;
}
