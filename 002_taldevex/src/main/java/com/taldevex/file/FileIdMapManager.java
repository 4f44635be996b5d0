/*
 * Maps small slot numbers to file ids through a table of 16 ints, where 0 marks a free slot and
 * slot 0 also holds the highest id given to setHighestId. registerFileId reuses a slot that
 * already holds the id or claims the first free one, and can first write the slot and id as a
 * SchemaCatalogRecord inside a top action of the current session's transaction. While recovering,
 * lookups that hit an empty slot reload the whole table from those catalog rows. Page numbers are
 * built through PageId, which places the slot above the page bits, and allocateNextId records the
 * next page index for a slot.
 */
package com.taldevex.file;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnDescriptor;
import com.taldevex.syscat.SchemaCatalogRecord;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.transxn.transxnBase;
import com.taldevex.util.utilUpgrade;

/** Keep track of all of the fileIds associated with this engine.
 */
public class FileIdMapManager
{
  ////////////////////////////////////////////////////////////{
  //
  // CONSTANT
  //
  ////////////////////////////////////////////////////////////{
  private static int maxFileIds = 16;
  /**
   * Public and also settable through setRecovering; when true, getFileIdSlot and allocateNextId
   * fill an empty slot from the catalog before reading it.
   */
  public boolean recovering = false;

  ////////////////////////////////////////////////////////////{
  //
  // STATE
  //
  ////////////////////////////////////////////////////////////{
  private int[]         fileIdTable = null;
  private int           highestId;
  /**
   * Ids above this bound are still stored in the table but never raise highestId.
   */
  private final int     maxFileIdLimit = 32;

  ////////////////////////////////////////////////////////////{
  //
  // PUBLIC BEHAVIOR
  //
  ////////////////////////////////////////////////////////////{

  public FileIdMapManager()
  {
    initTable();
  }

  public static FileIdMapManager getCurrent()
  {
    return sessionManager.getCurrentDatabase().getFileIdMapManager();
  }

  public final void setHighestId( int highestId )
  {
    // Slot 0 gets the value too, so releaseMaxId later persists this highest id as the slot-0
    // catalog entry.
    fileIdTable[ 0 ] = highestId;
    this.highestId = highestId;
  }

  public final synchronized void releaseMaxId() throws dbexcpException
  {
    persistEntry( 0, fileIdTable[ 0 ], 0 );
  }

  public void releaseFileId( int fileId ) throws dbexcpException
  {
    // Runs through registerFileId with persisting on: an id already in the table is left as is,
    // and a new one takes a free slot and is written to the catalog.
    registerFileId( fileId, true );
  }

  // Get a file id assignment. See if it is already in the table. If not, add it.
  public final synchronized void registerFileId( int fileId, boolean persistIt )
    throws dbexcpException
  {
    int             toProduce = -1;

    // Id 0 is never stored, since 0 is the free-slot marker.
    if ( fileId == 0 ) return;

    toProduce = findSlot( fileId );
    if ( toProduce >= 0 ) return;
    // Reached only when findSlot missed, so the id goes into the first free slot.
    if ( toProduce != 0) toProduce = findFreeSlot();
    
    // All 16 slots are taken; error 10029 carries the id and the table size.
    if ( toProduce < 0 )
		{
				String[] msp = new String[2]; 
				msp[0] = Integer.toString(fileId);
				msp[1] = Integer.toString(maxFileIds);

      throw new dbexcpException(10029, msp);
			}

    // The catalog row is written before the slot is filled, so an insert that throws leaves the
    // table unchanged.
    if ( persistIt ) persistEntry( toProduce, fileId, 0 );

    fileIdTable[ toProduce ] = fileId;
    if ( (fileId > highestId) && (fileId <= maxFileIdLimit) )
    {
      highestId = fileId;
    }
  }

  // Build a page number from the slot of the given fileId and the given page number.
  public int toPageId( int fileId, int pageNumber )
  {
    // Example: slot 2 and page 10 give PageId(2,0), packed as 256; shifting it left 20 gives
    // 268435456, and adding 10 gives 268435466, so the slot lands at bit 27.
    int    fileIndex = findSlot( fileId );

    return new PageId( fileIndex, 0 ).toPageNumber( pageNumber );
  }

  // Get the fileId assignment
  public final int getFileIdSlot( int slotId )
  {
    try
    {
      // Reloads only during recovery and only for an empty slot; a catalog failure is printed and
      // reported as file id 0.
      if ( recovering )
      {
        if( fileIdTable[ slotId ] == 0 )
				{
	 					loadFileIds();
				}
      }
    }
    catch ( dbexcpException e )
    {
      System.out.println( " Exception during recovery " + e );
      return 0;
    }

    return fileIdTable[slotId];
  }

  public final int getHighestId() {  return highestId; }

  public final boolean isRecovering() {  return recovering; }

  public final void setRecovering( boolean recovering ) {  this.recovering = recovering; }

  public synchronized void loadFileIds() throws dbexcpException
  {
    // Each row's index id is used as the slot and its table id as the file id, overwriting
    // whatever that slot held.
    collxnIEnumerator selected = new SchemaCatalogRecord().selectRows( 0 ).elements();

    while ( selected.hasMoreElements() )
    {
      SchemaCatalogRecord obj = (SchemaCatalogRecord) ( selected.nextElement() );
      int                 fileId = obj.getTableId();

      // get the dbn file id
      fileIdTable[obj.getIndexId()] = fileId;
      if((fileId > highestId) && (fileId <= maxFileIdLimit))
	{
	  highestId = fileId;
	}
    }
  }

  // List a PageId for every page index recorded for every file.
  public collxnIEnumerator listFileIds() throws dbexcpException
  {
    collxnVector              result = new collxnVector();
    SchemaCatalogRecord obj = new SchemaCatalogRecord();
    collxnIEnumerator              selected = obj.selectRows(0).elements();

    while ( selected.hasMoreElements() )
    {
      obj = (SchemaCatalogRecord) selected.nextElement();

      int fileNumber = obj.getIndexId();
      int biggestPageIndex = obj.getExtraId();

      // One PageId is made per page index from 0 up to and including the row's extra id, so an
      // extra id of 2 gives three entries.
      for( int pageIndex = 0; pageIndex <= biggestPageIndex; pageIndex++ )
			{
					result.addElement( new PageId( fileNumber, pageIndex ) );
			}
    }

    return result.elements();
  }

  /** Adds the MAXFILEID column (default value "0") to the internal catalog table
   * inside an upgrade transaction.
   */
  public void createMaxFileIdTable(String sysTableId) throws dbexcpException
  {

    // start the internal transaction
   	utilUpgrade til = new utilUpgrade(sysTableId);
		
		// The column definition must run between start and end of the upgrade transaction.
		til.start();

      ColumnDescriptor         sysCo;

			sysCo = new ColumnDescriptor();
			sysCo.setTableId(26);
			sysCo.setColumnName("MAXFILEID");
			sysCo.setDataType(2);
			sysCo.setColumnNumber(2);
			sysCo.setLength(4);
			sysCo.setPrecision(10);
			sysCo.setScale(0);

			SystemCatalog.addColumn(sysCo, true);
			// The default is set after addColumn and before insert, so only the inserted
			// descriptor row carries it.
			sysCo.setDefaultValue("0");
			sysCo.insert();
   	
		// end the internal transaction
    
		til.end();
	

  }
 
  ////////////////////////////////////////////////////////////{
  //
  // MINIONS
  //
  ////////////////////////////////////////////////////////////{

  private synchronized int findSlot( int fileId )
  {
    // Id 0 is answered as slot 0 without scanning.
    if ( fileId == 0 ) { return 0; }
    else
    {
      for ( int i = 0; i < maxFileIds; i++ )
      {
        if ( fileIdTable[i] == fileId ) return i;
      }

      return -1;
    }
  }

  private synchronized int findFreeSlot()
  {
    for ( int i = 0; i < maxFileIds; i++ )
    {
      if ( fileIdTable[i] == 0 )  return i;
    }

    return -1;
  }

  private synchronized void persistEntry( int tid, int fileId, int allocated )
    throws dbexcpException
  {
    SchemaCatalogRecord      obj = new SchemaCatalogRecord();
		
    obj.setIndexId( tid );
    obj.setTableId( fileId );
    obj.setExtraId( allocated );

    // start internal transaction
		
    transxnBase transaction =
		(sessionManager.getSessionManager()).getCurrentSession().getTransaction();

			// The insert runs between setTopAction and endTopAction on the session's transaction.
			transaction.setTopAction();

			obj.insert();

			// end the internal transaction
			transaction.endTopAction();
    
 	}

  private synchronized void deleteEntry( int tid, int fileId, int allocated )
    throws dbexcpException
	{
    SchemaCatalogRecord obj = new SchemaCatalogRecord();

    obj.setIndexId( tid );
    obj.setTableId( fileId );
    obj.setExtraId( allocated );

    // Rewrites the catalog row for the slot through updateRecord, with the new page index as its
    // extra id.
    obj.updateRecord();
	}

  // Record the next page index for the file of the given page and return its page number.
  public final synchronized int allocateNextId( int currentMaxPageId )
    throws dbexcpException
  {
    // Example: currentMaxPageId 407896064 is 389 << 20; the constructor shifts it down to 389,
    // giving file number 3 (389 >> 7) and page index 5 (389 & 0x7F). Index 6 is recorded, and
    // PageId(3,6) packs to 390, returned as 390 << 20 = 408944640.
    PageId pageId = new PageId( currentMaxPageId );
    int fileNumber = pageId.getFileNumber();
    if ( recovering && fileIdTable[ fileNumber ] == 0 ) loadFileIds();
    int fileId = fileIdTable[ fileNumber ];
    int pageIndex = pageId.getPageIndex() + 1;

    deleteEntry( fileNumber, fileId, pageIndex );

		return new PageId( fileNumber, pageIndex ).toPageNumber( 0 );
		
  }

  private void initTable()
  {
    fileIdTable = new int[maxFileIds];
    for ( int i = 0; i < (maxFileIds); i++ ) fileIdTable[i] = 0;
  }

}
