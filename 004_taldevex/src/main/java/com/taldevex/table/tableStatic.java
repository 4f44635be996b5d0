package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheStatic;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lob.lobPage;
import com.taldevex.lob.lobPageFactory;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

//
//
// tableStatic - static methods in the kernel representing internal calls into
// the database
//
//
public class tableStatic implements cacheConstants {

  //
  // static members
  //
  public static tableControlPageFactory m_TableControlPageFactory
	= new tableControlPageFactory();
  /**
   * The shared factories are handed to cacheStatic.getPage so that each call builds the page type
   * it expects.
   */
  public static tableRowHeaderPageFactory m_TableRowHeaderPageFactory
	= new tableRowHeaderPageFactory();
  public static tableRowExtentPageFactory m_TableRowExtentPageFactory  =
		 new tableRowExtentPageFactory();
  public static lobPageFactory m_LobPageFactory = new lobPageFactory();
  /**
   * Maximum field size cached per page size. Every access synchronizes on this table.
   */
  private static collxnHashtable m_MaxFieldSizeTable = new collxnHashtable();

  //
  // public methods
  //

  /**
   * Acquire a row lock for the caller
   *
   * @param int the pageid of the page (use lobnumber if lob column)
   * @param bufferRange the slotnumbers the table page.
   * @param byte the lock mode
   * @param boolean is the request nowait, a check that is made before the lock
   * request is made.
   * @exception dbexcpException for error conditions.
   */
  public static int getRowLock(int pageid, bufferRange slot, byte mode,
		 boolean nowait) throws dbexcpException {
	return getRowLock(getCurrentTransaction(),
					  pageid,slot,mode,nowait);

  }

  /**
   * Acquire a row lock for the given transaction.
   *
   * @param the transaction needing the lock.
   * @param int the pageid of the page (use lobnumber if lob column)
   * @param bufferRange the slotnumbers the table page.
   * @param byte the lock mode
   * @param boolean is the request nowait, a check that is made before the lock
   * request is made.
   * @exception dbexcpException for error conditions.
   */
  public static int getRowLock(
    transxnBase txn,
    int pageid,
	bufferRange bbufslot,
	byte mode,
	boolean nowait ) 	
  throws dbexcpException {
		
	// 4 is returned when no lock is taken
	if(txn==null)
	{
		return 4;
	}

	// Dirty-read transactions never take row locks and get the same result as having no
	// transaction.
	if (txn.isDirtyRead()) {
      return 4;
    } else {
    	return getLockManager().getRowLock(txn,
            			             new lockKey(pageid,bbufslot),
        		                   mode,nowait);
    } 		 
  }

  //
  // findfieldsizetofitpage
  //
  // for fixed size keys this method will find out the maximum field size
  // that will fit onto a page given the page size passed in.
  //
  public static int findFieldSizeToFitPage(int bpgs)
	  throws dbexcpException {
		
	// A cached value of 0 means not calculated yet, so a page size whose calculation yields 0 is
	// recalculated on every call. The lookup and the put are locked separately, so two threads may
	// both calculate, and the later put replaces the earlier.
	int fieldsize = getFieldSizeToFitPage(bpgs);
	if(fieldsize==0)
	{
		//
		// we have not calculated it yet so do it.
		//
      tableAccess tabacc = new tableAccess();

	  //
      // first time, calculate field size to fit page
      //
	  fieldsize = tabacc.getFieldSizeToFitPage(bpgs);

	  //
	  // put it away for future use.
	  //
	  putFieldSizeToFitPage(bpgs,fieldsize);
	}

	return fieldsize;
  }

  static int promoteRowLock(int pageid, tableRowPointer ptr, boolean nowait )
    throws dbexcpException {

	// The lock key is built from the page id and the pointer's buffer, the same key the
	// pointer-based releaseRowLock methods use.
	return getLockManager().promoteRowLock(getCurrentTransaction(),
										   new lockKey(pageid,ptr.getBuffer()),
										  (byte)5,
										  nowait );
  }

  //
  // release a lock associated with the row at the given slot.
  //
  public static void releaseRowLock(int pageid, bufferRange slot,int lockduration)
	{
		getLockManager().releaseRowLock(getCurrentTransaction(),
										new lockKey(pageid,slot),
										lockduration);
	}

  //
  // this method should release a single row lock under all conditions.
  //
  static void releaseRowLock(int pageid, tableRowPointer ptr, int lockduration) {
	// With no current transaction, nothing is released.
	transxnBase current = getCurrentTransaction();
	if(current!=null)
		getLockManager().releaseRowLock(current,
										new lockKey(pageid,ptr.getBuffer()),
										lockduration);
  }

  //
  // this method should release a single row lock under all conditions.
  //
  static void releaseRowLock(int pageid, tableRowPointer ptr)
  {
      getLockManager().releaseLock(getCurrentTransaction(), new lockKey(pageid,ptr.getBuffer()));
  }

  //
  // acquire a table lock for the current transaction; the row pointer
  // is not used.
  //
  public static int getTableLock(
	int pageid,
    tableRowPointer ptr,
	byte mode,
	boolean nowait )
  throws dbexcpException {
	// A table lock key has a null slot. releaseTableLock builds the same key from a page id.
	return getLockManager().getTableLock(getCurrentTransaction(),
						                 new lockKey(pageid,null),
						                 mode,
						                 nowait);
  }

  //
  // acquire a table lock for the given transaction; the row pointer
  // is not used.
  //
  public static int getTableLock(
    int pageid, tableRowPointer ptr,
	byte mode,
	boolean nowait,
    transxnBase txn)
  throws dbexcpException {
		
	return getLockManager().getTableLock(txn,
						                 new lockKey(pageid,null),						   
						                 mode,
						                 nowait);
  }

  //
  // release the lock associated with the entire table.
  //
  static void releaseTableLock(int pageid, int lockmode) {
	transxnBase trans = getCurrentTransaction();
    if (trans != null)
      getLockManager().releaseTableLock(trans,
                                        new lockKey(pageid,null),
                                        lockmode);
	}

  static tableRowExtentPage getRowExtentPage(int pageid)
	throws dbexcpException {
	return (tableRowExtentPage) cacheStatic.getPage(
	  pageid,m_TableRowExtentPageFactory);
  }

  //
  // returns the control page at pageid
  //
  public static tableControlPage getControlPage(int pageid)
	throws dbexcpException {
	return (tableControlPage)cacheStatic.getPage(
	  pageid,m_TableControlPageFactory);
  }

  //
  // get rowheaderpage
  //
  public static tableRowHeaderPage getRowHeaderPage(int pageid)
	throws dbexcpException {

	return (tableRowHeaderPage) cacheStatic.getPage(
	  pageid,m_TableRowHeaderPageFactory
	);
  }

  //
  // getlobpage
  //
  static lobPage getLobPage(int pageid) throws dbexcpException {

	return (lobPage) cacheStatic.getPage(pageid,m_LobPageFactory);
  }

  //
  // private methods
  //

  //
  // getfieldsizetofit
  //
  // helper method returning the cached maximum field size for the given
  // page size, or 0 if it has not been calculated yet.
  //
  private static int getFieldSizeToFitPage(int bpgs) {
		
	synchronized(m_MaxFieldSizeTable)
	{
		Integer pagsize = new Integer(bpgs);
		Integer fldsize = (Integer)m_MaxFieldSizeTable.get(pagsize);
		return (fldsize!=null)?fldsize.intValue():0;
	}
  }

  //
  // putfieldsizetofitpage
  //
  // helper method for caching the max field sizes.
  //
  private static void putFieldSizeToFitPage(int bpgs,int fldsiz) {
		
	synchronized(m_MaxFieldSizeTable)		
	{
		Integer pagsize = new Integer(bpgs);
		Integer fldsize = new Integer(fldsiz);
		m_MaxFieldSizeTable.put(pagsize,fldsize);
	}
  }
		
  //
  // getlockmanager
  //
  private static lockManager getLockManager() {
	return lockManager.getLockManager();
  }

  //
  // get the currently running transaction
  //
  private static transxnBase getCurrentTransaction() {
	return transxnManager.getTxnManager()
	  .getCurrentTransaction();
  }
}
