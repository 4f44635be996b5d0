/*
 * Keeps one database's page sizes, in K, in a 16-slot array indexed by page size id. It mirrors
 * them as syscatPageSizeMap catalog rows, each of which also holds the highest relative file id
 * used for that size. Page ids are built through fileIdMap, which places the page size id above 7
 * bits of relative file id, and those above 20 bits of page number. New sizes take the first zero
 * slot, and initialize refills the array from the catalog, which getPageSizeInK also triggers
 * during recovery. The instance for the current database is reached through getFileIdMapManager.
 */
package com.taldevex.file;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatPageSizeMap;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.transxn.transxnBase;
import com.taldevex.util.utilUpgrade;

public class fileIdMapManager
{
  /**
   * The number of slots in pageSizesInK; it is also reported in the error raised when every slot
   * is taken.
   */
  private static int MAX_PAGE_SIZE_COUNT = 16;
  /**
   * While this is true, getPageSizeInK reloads the catalog when asked for an unset slot.
   */
  public boolean m_RecoveryInProgress = false;
  /**
   * A zero entry marks a free slot; slot 0 holds the default page size.
   */
  private int [] pageSizesInK = null;
  private int maxPageSizeInK;
  /**
   * When sizes are added or read from the catalog, maxPageSizeInK only rises to sizes at or below
   * this limit; addDefaultPageSize sets it without checking the limit.
   */
  private final int maxPageSizeLimitK = 32;

  public fileIdMapManager()
  {
    initPageSizes();
  }

  public static fileIdMapManager getFileIdMapManager()
  {
    database db = sessionManager.getCurrentDatabase();
    return db.getFileIdMapManager();
  }

  /**
   * Sets slot 0 with no catalog write. addDefaultPageSizeToCatalog persists it afterwards, and
   * writes 0 as the size if it is called first.
   */
  public final void 
  addDefaultPageSize(int pageSize)
  {
    pageSizesInK[0] = pageSize;
    maxPageSizeInK = pageSize;
  }

  public final synchronized 
  void addDefaultPageSizeToCatalog() throws dbexcpException
  {
    insertPageSizeRow( 0, pageSizesInK[0], 0 );
  }

  public void
  addPageSizeToCatalog(int pageSize) throws dbexcpException
  {
    addPageSizeToCatalog(pageSize, true);
  }

  /**
   * A size of 0, or one already present, is ignored. Otherwise the first zero slot is used; for
   * example, with slots 0 and 1 filled, a new 16K size lands in slot 2. When all 16 slots are
   * filled, error 10029 is thrown with the size and the limit. The catalog row is written before
   * the slot is set, so a failed insert leaves the array unchanged.
   */
  public final synchronized void 
  addPageSizeToCatalog(int pageSize,
                       boolean addToCatalog) throws dbexcpException
  {
    if( pageSize == 0 )
    {
      return;
    }

    // make sure the page size is not supported already.
    int index = -1;
    index = findPageSizeIndex(pageSize);
    if( index >= 0 )
    {
      return;
    }

    // search for the first available index
    if( index != 0 )
    {
      index = findFreePageSizeIndex();
    }

    if( index < 0 )
    {
      String args[] = new String[2];
      args[0] = Integer.toString(pageSize);
      args[1] = Integer.toString(MAX_PAGE_SIZE_COUNT);
      throw new dbexcpException(10029, args);
    }

    if( addToCatalog )
    {
      // add the new page size and its file limit as a row of the catalog
      insertPageSizeRow( index, pageSize, 0 );
    }

    pageSizesInK[index] = pageSize;
    if( pageSize > maxPageSizeInK && pageSize <= maxPageSizeLimitK )
    {
      maxPageSizeInK = pageSize;
    }
  }

  public int 
  constructPSGroupPageIdFor(int pageSize, int pageId)
  {
    // The page size must already be registered. The result is page pageId of relative file 0 for
    // that size; for example, page size id 1 and page 5 give (128 << 20) + 5 = 134217733.
    int pageSizeId = findPageSizeIndex( pageSize );
    fileIdMap fid = new fileIdMap(pageSizeId, 0);
    return fid.constructPSGroupPageIdFor(pageId);
  }

  public final int 
  getPageSizeInK(int pageSizeIndex)
  {
    // If reloading the catalog fails, the exception is printed and 0 is returned in place of a
    // size.
    try
    {
      // during recovery an unknown page size is reloaded from the catalog
      if( m_RecoveryInProgress )
      {
        if( pageSizesInK[pageSizeIndex] == 0 )
        {
          initialize();
        }
      }
    }
    catch(dbexcpException e)
    {
      System.out.println(
      " Exception during recovery " + e);
      return 0;
    }
    return pageSizesInK[pageSizeIndex];
  }

  public final void 
  setPageSizeInK(int pageSizeIndex, int pageSize)
  {
    pageSizesInK[pageSizeIndex] = pageSize;
  }

  public final int
  getMaxPageSize()
  {
    return maxPageSizeInK;
  }

  public final boolean
  getRecovery()
  {
    return m_RecoveryInProgress;
  }

  public final void
  setRecovery(boolean recoveryState)
  {
    m_RecoveryInProgress = recoveryState;
  }

  //
// READS CATALOG FROM DISK
  //
  // this method initializes the file id map manager by reading
  // the data from syscatPageSizeMap
  public synchronized void initialize() throws dbexcpException
  {
    // Writes each row's size into its slot. Slots with no row keep their current values, and the
    // maximum can only rise here.
    syscatPageSizeMap sysTable = new syscatPageSizeMap();
    collxnVector vec = sysTable.selectRowArray(0);

    collxnIEnumerator enum1 = vec.elements();

    while(enum1.hasMoreElements())
    {
      syscatPageSizeMap row = (syscatPageSizeMap)enum1.nextElement();
      int pageSize = row.getPageSize();
      int pageSizeId = row.getPageSizeId();
      pageSizesInK[pageSizeId] = pageSize;
      if( pageSize > maxPageSizeInK && pageSize <= maxPageSizeLimitK )
      {
        maxPageSizeInK = pageSize;
      }
    }
  }
  
  /**
   * Yields one fileIdMap per file. At recovery these cover relative file ids 0 through each row's
   * max file id; otherwise only file 0 of each page size. For example, a row with max file id 2
   * gives three maps at recovery and one otherwise.
   */
  public collxnIEnumerator getAllFileIdMapsEnum(boolean atRecovery)
  throws dbexcpException
  {
    collxnVector vector = new collxnVector();
    // read the page size entries and their maximum file ordinal
    syscatPageSizeMap sysTable = new syscatPageSizeMap();
    collxnVector vec = sysTable.selectRowArray(0);
	collxnIEnumerator enum1 = vec.elements();

    while(enum1.hasMoreElements())
    {
      syscatPageSizeMap row = (syscatPageSizeMap)enum1.nextElement();
      int pageSizeId = row.getPageSizeId();
      int maxFileCount = 0;
      if( atRecovery )
      {
        maxFileCount = row.getMaxFileId();
      }
      for(int fileOrdinal = 0; fileOrdinal<=maxFileCount; fileOrdinal++)
      {
        vector.addElement(new fileIdMap(pageSizeId, fileOrdinal));
      }
    }

    return vector.elements();
  }

  /**
   * Adds max file id + 1 for each catalog row; for example, rows with max file ids 0 and 2 give 4
   * files.
   */
  public int getNumberOfDatabaseFiles() throws dbexcpException
  {
    int totalFileCount = 0;
    syscatPageSizeMap sysTable = new syscatPageSizeMap();
    collxnVector vec = sysTable.selectRowArray(0);
    collxnIEnumerator enum1 = vec.elements();

    while(enum1.hasMoreElements())
    {
      syscatPageSizeMap row = (syscatPageSizeMap)enum1.nextElement();
          int maxFileCount = row.getMaxFileId();
          for(int fileOrdinal = 0; fileOrdinal<=maxFileCount; fileOrdinal++)
          {
            ++totalFileCount;
          }
    }

    return totalFileCount;
  }

  /**
   * Inserts the MAXFILEID column definition for table id 26 between the upgrader's start and end
   * calls.
   */
  public void upgradeTo4_1( String dbName ) throws dbexcpException
  {
    utilUpgrade upgrader = new utilUpgrade( dbName );
    upgrader.start();
    syscatColumns sysTable = new syscatColumns();
    sysTable.putTableId(26);
    sysTable.putColumnName("MAXFILEID");
    sysTable.putColumnId(2);
    sysTable.putPosition(2);
    sysTable.putColumnType(4);
    sysTable.putColumnLength(10);
    sysTable.putColumnScale(0);
    syscatStatic.putNullByteInSysCol(sysTable, true);
    sysTable.putDefValue("0");
    sysTable.insertRow();
    upgrader.end();
  }

  //
// PRIVATE SECTION
  //
// Given page size try to locate if we have the page size mapped to a non-zero
  // value.
  //
  private synchronized int 
  findPageSizeIndex(int pageSize)
  {
    // Size 0 maps to slot 0 rather than to the first free slot, which also holds 0.
    if( pageSize == 0 )
      return 0;

    for(int i = 0; i<MAX_PAGE_SIZE_COUNT; i++)
    {
      if( pageSizesInK[i] == pageSize )
      {
        return i;
      }
    }
    return -1;
  }

  private synchronized int 
  findFreePageSizeIndex()
  {
    // index 0 is always default page size 
    for(int i = 0;i<MAX_PAGE_SIZE_COUNT;i++)
    {
      if( pageSizesInK[i] == 0 )
      {
        return i;
      }
    }
    return -1;
  }

  // inserts the page size row as a top action of the current transaction.
  private synchronized void
  insertPageSizeRow(int pageSizeId, int pageSizeInK,
                    int maxfileId)throws dbexcpException
  {
    syscatPageSizeMap sysTable = new syscatPageSizeMap();
    sysTable.putPageSizeId(pageSizeId);
    sysTable.putPageSize(pageSizeInK);
    sysTable.putMaxFileId(maxfileId);
    // The insert is bracketed by setTopAction and endTopAction on the current session's
    // transaction; updatePageSizeRow has no such bracketing.
    transxnBase txn = sessionManager.getSessionManager().getCurrentSession(
    ).getCurrentTransaction();
    txn.setTopAction();
    sysTable.insertRow();
    txn.endTopAction();
  }

  private synchronized void
  updatePageSizeRow(int pageSizeId, int pageSizeInK,
                    int maxfileId)throws dbexcpException
  {
    syscatPageSizeMap sysTable = new syscatPageSizeMap();
    sysTable.putPageSizeId(pageSizeId);
    sysTable.putPageSize(pageSizeInK);
    sysTable.putMaxFileId(maxfileId);
    sysTable.updateRow();
  }

  // add a new file to the page size group of the given file; return the
  // first page id of the new file.
  public final synchronized int 
  addNewFileToPageSize(int rootFileId) throws dbexcpException
  {
    // fileIdMap shifts rootFileId right 20 bits, so the value is read as a page id. Its relative
    // file id plus one is written to the catalog as the new maximum, and page 0 of that new file
    // is returned. For example, page id 134217728 (page size id 1, file 0) yields file id 129 and
    // returns 129 << 20 = 135266304.
    fileIdMap fileId = new fileIdMap(rootFileId);
    int psIndex = fileId.getPageSizeId();
    int pageSize = getPageSizeInK(psIndex);
    int newFileId = fileId.getRelativeFileId();
    ++newFileId;

    updatePageSizeRow(psIndex, pageSize, newFileId);
    fileIdMap NewFileIdMap = new fileIdMap(psIndex, newFileId);
    return NewFileIdMap.constructPSGroupPageIdFor(0);
  }

  private void initPageSizes()
  {
    // Every slot starts at 0, meaning free.
    pageSizesInK = new int[MAX_PAGE_SIZE_COUNT];
    for(int i = 0; i<MAX_PAGE_SIZE_COUNT; i++)
    {
      pageSizesInK[i] = 0;
    } // for
}
}
