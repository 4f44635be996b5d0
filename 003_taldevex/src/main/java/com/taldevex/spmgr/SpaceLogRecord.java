package com.taldevex.spmgr;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.btree.BtreeExtPageFactory;
import com.taldevex.btree.BtreePageFactory;
import com.taldevex.btree.BtreeRootPageFactory;
import com.taldevex.cache.CachePage;
import com.taldevex.cache.DefaultPageFactory;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefContextManager;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.DataPageFactory;
import com.taldevex.lob.LobPageFactory;
import com.taldevex.table.ExtPageFactory;
import com.taldevex.table.RowPage;
import com.taldevex.table.RowPageFactory;
import com.taldevex.table.SpaceMapPage;
import com.taldevex.table.SpaceMapPageFactory;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.LogRecord;

//-----------------------------------------------------------------------
//	
//	SpaceLogRecord.java - Class responsbile for logging all space related
//	updates. This includes updates to pages and pages table
//

public class SpaceLogRecord extends LogRecord
{
//-----------------------------------------------------------------------
//	Data members
//

private int recordPageId;
/**
 * These fields are never read here; log data is held by the LogRecord base class.
 */
private int recordSlot;
private int	recordType;
private ByteStream recordBuffer;

//-----------------------------------------------------------------------
//	Constructor
//

public SpaceLogRecord()
{
}

//-----------------------------------------------------------------------
//	Constructor
//

public SpaceLogRecord( LogRecord logRec ) throws dbexcpException
{
	this();
	copyFrom( logRec );
}

//-----------------------------------------------------------------------
//	Redo op
//

public void redo() throws dbexcpException 
{
	// Redo is skipped when the base class finds it is not needed.
	if( isRedoNeeded() == false )
		return ;

	switch( getLogType() )
	{		
		case 9	:	// byte update
			redoPageUpdate();
			break;

		// Redo only; it restores a space page's next unallocated id.
		case 23 :	// next unallocated page id
			redoSetNextPage();
			break;

		case 12 :	// page allocation
			redoPageAllocate();
			break;

		// Redo and undo of a top-action record both run the same free or unlink work and write a
		// new compensation record.
		case 36 :
			applyTopActionClr();
			break;

		// Compensation records of type 22 mark undo already done and change nothing when replayed.
		case 22 :
			// no action required on redo
			break;

		default :
			System.out.println( "Space log redo: unknown log rec type " + getLogType());
	}
}

//-----------------------------------------------------------------------
//	Undo op
//

public void undo() throws dbexcpException
{
	switch( getLogType())
	{	
		case 9	:	// byte update
			undoPageUpdate();
			break;

		case 21 :	// page link
			undoPageLink();
			break;

		case 36 :
			applyTopActionClr();
			break;

		case 24 :	// page move
			undoRecordMove();
			break;

		case 12 :	// page allocation
			undoPageAllocate();
			break;

        case 35 :
			undoPageFree();
            break;

        case 33 :
        	undoSpaceFree();
        	break;
		
		default :
			System.out.println( "Space log undo: unknown log rec type " + getLogType());
	}
}

//-----------------------------------------------------------------------
//	Return the class of the object
//

public byte getClassType()
{
	// Class code that ties stored records back to this record class.
	return 4;
}

//-----------------------------------------------------------------------
//	Log the new next unallocated page id of a space page (redo only)
//

public void logPageFree( CachePage page, int pageId ) throws dbexcpException 
{
	// Four bytes: exactly the one int written below.
	setData( new ByteStream( new byte[4] )); // Space for pageId
    BufferWriter writer = new BufferWriter( getData());
    
    writer.writeInt( pageId ); // store page id
    logRedo( page, (byte) 23 );
}

//-----------------------------------------------------------------------
//	Log the next and previous page ids of a page and a position
//	(undo only)
//

public void logPageUpdate( CachePage page, int srcNextId, int srcPrevId, int curPos )
	throws dbexcpException
{
    // Three ints of four bytes each give twelve bytes.
    setData( new ByteStream( new byte[12] ));
    BufferWriter writer = new BufferWriter( getData()) ;
    
    writer.writeInt( srcNextId 	); // store next page id
    writer.writeInt( srcPrevId	); // store prev page id
    writer.writeInt( curPos		); // store current pos
	logUndo( page, (byte) 24 );
}

//-----------------------------------------------------------------------
//	Log the next page id of a retired page (undo only)
// 

public void logPageLink( CachePage page, int srcNextId ) throws dbexcpException 
{
    setData( new ByteStream( new byte[4] ));
    BufferWriter writer = new BufferWriter( getData());
    
    writer.writeInt( srcNextId ); // Store next page id
    logUndo( page, (byte) 21 );
}

//-----------------------------------------------------------------------
//	Log the allocation of a page
//

public void logPageRecycle( CachePage page ) throws dbexcpException
{
    // An allocation record carries no data; the page id and type on the record are enough.
    setData(( ByteStream ) null );
    logRedoUndo( page, (byte) 12 );
}

//-----------------------------------------------------------------------
//	End the top action of a page allocation, logging it with this record
//

void endPageTopAction( transxnBase txn, CachePage page ) 
	throws dbexcpException
{
	// Writes this record as the one that closes the top action, so the allocation and its chain
	// changes undo together.
	txn.endTopAction( this, page, (byte) 12 );
}

//-----------------------------------------------------------------------
//	Logs that a byte has been updated within a page
//

public void logByteUpdate( CachePage page, byte oldByte, int offset, int newByte )
	throws dbexcpException
{
	// One update needs 1 byte + 2 ints = 9 bytes, two updates need 18.
	setData(  new ByteStream( new byte[getRecordSize(1)]));

	createRecordWriter( oldByte, offset, newByte );
	logRedoUndo( page, (byte) 9 );
}

//-----------------------------------------------------------------------
//	Logs that two bytes have been updated within a page
//

public void logTwoByteUpdate( CachePage page, byte oldByte, int offset, int newByte,
                              byte oldByte2, int offset2, int newByte2 )
	throws dbexcpException 
{
	setData(  new ByteStream( new byte[getRecordSize(2)]));

	writeRecordBody( oldByte, offset, newByte, oldByte2, offset2, newByte2 );
	logRedoUndo( page, (byte) 9 );
}

//-----------------------------------------------------------------------
//	Log that a page is to be freed (pageId 0) or unlinked together with
//	the page pageId (undo only)
//

public void logTopAction( CachePage page, int pageId ) throws dbexcpException
{
	setData( new ByteStream( new byte[4] ));
	BufferWriter buffer = new BufferWriter( getData()); 
	buffer.writeInt( pageId );

	logUndo( page, (byte) 36 );
}

//-----------------------------------------------------------------------
//	Write a byte and two ints into the record data
//

private BufferWriter createRecordWriter( int byte1, int offset, int byte2 )
	throws dbexcpException
{
	BufferWriter writer = new BufferWriter( getData()); 
	// Byte, first int, second int: every reader of these records assumes this order.
	writer.writeByte(( byte )byte1 ); // store the byte
	writer.writeInt( offset ); // store first offset
	writer.writeInt( byte2 ); // store second offset
	return writer;
}

//-----------------------------------------------------------------------
//	Write two byte updates into the record data
//

private void writeRecordBody( byte oldByte, int offset, int newByte, byte oldByte2,
                       		  int offset2, int newByte2 )
    throws dbexcpException
{
    BufferWriter writer = createRecordWriter( oldByte, offset, newByte );
    writer.writeByte( oldByte2 ); // store 2nd byte
    writer.writeInt( offset2 ); // store first offset
    writer.writeInt( newByte2 ); // store second offset
}

//-----------------------------------------------------------------------
//	Return the data size of a one or two byte update record
//

private int getRecordSize( int recType )
{
	// 1 + 4 + 4 = 9 bytes per byte update.
	int size = 9;
	
	if( recType == 2 )
		size = 2 * size;

	return size;
}

//-----------------------------------------------------------------------
//	Redo the setting of the next unallocated page id of a space page
//
private void redoSetNextPage() throws dbexcpException
{	
	BufferReader reader = new BufferReader( getData());

	cacheManager mgr = cacheManager.getCacheManager();
	int pageId = getPageId();
	SpacePageFactory factory = new SpacePageFactory();
    SpaceAllocPage page = (SpaceAllocPage)mgr.getPage( pageId, factory );
    page.markDirty();
    // Redo sets the value directly from the record and stamps the page with the record's LSN.
    page.setNextUnallocated( reader.readInt() );
    page.setPageLsn( getLsn());
    page.unpin();
}

//-----------------------------------------------------------------------
//	Redo the allocation of the specified page
//

private void redoPageAllocate() throws dbexcpException
{
	cacheIPageFactory factory = new DefaultPageFactory(); // default factory

	// The page type picks the factory; unknown types keep the default factory after a message.
	switch( getPageType()) 
    {
   		case 5 :
    		factory = new BtreeExtPageFactory();
    		break;

    	case 6 :
    		factory = new BtreePageFactory();
    		break;

    	case 8 :
    		factory = new SpaceMapPageFactory();
    		break;

    	case 10 :
    		factory = new RowPageFactory();
    		break;

    	case 11 :
    		factory = new ExtPageFactory();
    		break;

    	case 12 :
    		factory = new BtreeRootPageFactory();
    		break;
    		
        case 14 :
    	    factory = new LobPageFactory();
    	    break;
    	   
      default :
		System.out.println( "redoPageAllocate: unknow page type " + getPageType());
    }

	cacheManager mgr = cacheManager.getCacheManager();
	int pageId = getPageId();
	DataPage page = (DataPage)mgr.getRecycledPage( pageId, factory );

	// Redo rebuilds the page empty and self-linked, as it was just after allocation.
	page.reset();
	page.markDirty();
	page.initLinks( pageId, pageId );
	page.setPageLsn( getLsn());
	page.unpin();
}

//-----------------------------------------------------------------------
//	Redo data page updates whether that update happens to be a one
//	or two byte update
//

private void redoPageUpdate() throws dbexcpException
{  
	cacheManager mgr = cacheManager.getCacheManager();
	int pageId = getPageId();
	DataPageFactory factory = new DataPageFactory();
    DataPage page = (DataPage)mgr.getPage( pageId, factory );
    page.markDirty();

    BufferReader reader = new BufferReader( getData());
    byte oldByte1 = reader.readByte(); 			 // 1st byte value
    // Redo writes the stored byte at the second int of each group, not the first.
    reader.skipInt(); 							 // skip the first offset
    DataPage.setByteAt( page, oldByte1, reader.readInt()); // set at the second offset

    // Data left after the first group means the record holds two updates.
    if( reader.remaining() > 0 ) 
	{
		byte oldByte2 = reader.readByte(); // 2nd byte value
		reader.readInt(); 							 // skip the first offset
		DataPage.setByteAt( page, oldByte2, reader.readInt()); // set at the second offset
    }

    page.setPageLsn( getLsn());
    page.unpin();
}

//-----------------------------------------------------------------------
//	UNDO data page updates whether that update happens to be a one
//	or two byte update
//

private void undoPageUpdate() throws dbexcpException 
{  
    byte oldByte2 = 0;
    int offset2 = 0;
    int newByte2 = 0;

	cacheManager mgr = cacheManager.getCacheManager();
	int pageId = getPageId();
	DataPageFactory factory = new DataPageFactory();
    DataPage page = (DataPage)mgr.getPage( pageId, factory );
    page.markDirty();

    BufferReader reader = new BufferReader( getData());
    byte oldByte1 = reader.readByte(); 			 // 1st byte value
    int offset = reader.readInt(); 				 // first offset
    // Undo writes the stored byte at the first int of each group.
    DataPage.setByteAt( page, oldByte1, offset );	 // set at the first offset
    int newByte1 = reader.readInt(); 			 // second offset

    if( reader.remaining() > 0 ) 
	{
	    oldByte2 = reader.readByte();  	// 2nd byte value
		offset2 = reader.readInt(); 		// first offset
		DataPage.setByteAt( page, oldByte2, offset2 ); // set at the first offset
        newByte2 = reader.readInt();   	// second offset
    }

	SpaceLogRecord undoAction = new SpaceLogRecord(); // Generate undo log rec
	undoAction.setData( new ByteStream( new byte[getData().getLength()]));

	// A record holding only one update gets a one-update compensation record.
	if( getData().getLength() <= getRecordSize(1) ) 
	{
		// The two ints are swapped in the compensation record, so its redo writes at the offset
		// used here.
		undoAction.createRecordWriter( oldByte1, newByte1, offset );
    }
	else
    	undoAction.writeRecordBody( oldByte1, newByte1, offset, oldByte2, newByte2, offset2 );

	undoAction.logCompensation( page, (byte) 9, this );
    page.unpin();
}

//-----------------------------------------------------------------------
//	UNDO the page allocation
//

private void undoPageAllocate() throws dbexcpException 
{  
	DataPage page = getDataPage( getPageId());
	boolean flagSet = false;
	
    try {
		// Page type 14 gets flag 2 for the duration of deallocate; the finally block always clears
		// it and unpins.
		if( getPageType() == 14 )
		{
			page.setFlag( (byte) 2 );
			flagSet = true;
		}

		page.deallocate();
	}
	finally
	{
		if( flagSet )
			page.clearFlag();
		page.unpin();
	}
	SpaceLogRecord undoAction = new SpaceLogRecord();
	// Type 22 compensation needs no page; it only marks this record as undone.
	undoAction.logCompensation( null, (byte) 22, this );
}

//-----------------------------------------------------------------------
//	UNDO move pages
//

private void undoRecordMove() throws dbexcpException
{
	BufferReader reader = new BufferReader( getData());
	int nextId = reader.readInt();
	int prevId = reader.readInt();
	int curPos = reader.readInt();

	DataPage page = getDataPage( getPageId());

   	// Nothing is moved back when the page already has its logged links.
   	if( page.getNextPageId() != nextId || page.getPrevPageId() != prevId )
	{
		RowPage oldPage = (RowPage)page;
		oldPage.undoMove( nextId, prevId, curPos );
	}
	
	// Now need to log the undo action
	SpaceLogRecord undoAction = new SpaceLogRecord();
	undoAction.logCompensation( null, (byte) 22, this );
	page.unpin();
}

//-----------------------------------------------------------------------
//	Apply the top action CLR during redo or undo
//

private void applyTopActionClr() throws dbexcpException
{
	BufferReader reader = new BufferReader( getData() );
	int secondId = reader.readInt();
	DataPage spcPage = getDataPage( getPageId() );
  
	// A second id of 0 frees the single page; otherwise the range from that page is unlinked.
	if( secondId == 0 ) 
		SpaceManager.getCurrent().freePage( spcPage );
	else 
	{
		DataPage sndPage = getDataPage( secondId ); // retrieve second page
		SpaceManager.getCurrent().unlinkPage( spcPage, sndPage );
		sndPage.unpin();
	}

	// generate a clr record and log

	LogRecord action = new SpaceLogRecord();
    // The compensation record reuses this record's data so applying it again does the same work.
    action.setData( getData());
    action.logCompensation( spcPage, (byte) 36, this );
    spcPage.unpin();
}

//-----------------------------------------------------------------------
//	Undo the page link operation
//

private void undoPageLink() throws dbexcpException
{
	BufferReader reader = new BufferReader( getData());
	DataPage page = getDataPage( getPageId());
	int srcId = reader.readInt();
	DataPage sndPage = getDataPage( srcId );
	transxnBase txn = currentTransaction();

	// Only when the logged page is the transaction's deferred page does the deferred id move or
	// get removed.
	if( txn.getDeferPageId( getPageId()) ==  getPageId()) 
	{
		if( sndPage.getPrevPageId() == txn.getDeferPageId( getPageId()))
			txn.removeDeferPageId( getPageId());
		else
			txn.setDeferPageId( sndPage.getPrevPageId());
	}

	// Undo restores the link to the page that was next when the page was retired.
	page.relinkWith( sndPage );

	// Log the undo record
	LogRecord clr = new SpaceLogRecord();
	clr.logCompensation( null, (byte) 22, this );
	page.unpin();
	sndPage.unpin();
}

//-----------------------------------------------------------------------
//	Undo the free of a page by detaching it again in a top action
//

private void undoPageFree() throws dbexcpException
{
	// Flush all pages before undoing the free
    cacheManager mgr = cacheManager.getCacheManager();
    // All buffers are written and data pages synced before the undo changes any chains.
    mgr.writeAllBuffers();
    mgr.syncDataPages();

	transxnBase	txn = currentTransaction();
    // The detach below runs as one top action closed by this record.
    txn.setTopActionClr( this );	// Finish the undo as an top action
	int pageId = getPageId();
	DataPageFactory factory = new DataPageFactory();
	DataPage spacePage = (DataPage)mgr.getPage( pageId, factory );
    SpaceManager.getCurrent().detachPage( spacePage );
    spacePage.unpin();	// unpin page for the page cache
    txn.endTopAction();
    // Cached definitions for the page are invalidated after it changes chains.
    DefContextManager.getInstance().invalidatePage( getPageId());
}

//-----------------------------------------------------------------------
//	Undo the free of a page and its two linked pages by detaching them
//	again in a top action
//

private void undoSpaceFree() throws dbexcpException
{
	cacheManager mgr = cacheManager.getCacheManager();
	mgr.writeAllBuffers();
	mgr.syncDataPages();

	transxnBase txn = currentTransaction();
	txn.setTopActionClr( this ); //finish the undo as an top action

	SpaceMapPageFactory factory = new SpaceMapPageFactory();
	int pageId = getPageId();
	SpaceMapPage spaceMapPage = (SpaceMapPage)mgr.getPage( pageId, factory );

	DataPageFactory extPageFactory = new DataPageFactory();
	
	// A linked page id of 0 means that link is absent and is skipped.
	pageId = spaceMapPage.getFirstLinkedPageId();
	if( pageId != 0 ) 
	{
        DataPage extPage = (DataPage)mgr.getPage( pageId, extPageFactory );
		SpaceManager.getCurrent().detachPage( extPage );
		extPage.unpin();
	}

	pageId = spaceMapPage.getSecondLinkedPageId();
	if( pageId != 0 ) 
	{
		DataPage extPage = (DataPage)mgr.getPage( pageId, extPageFactory );
		SpaceManager.getCurrent().detachPage( extPage );
		extPage.unpin();
	}

	SpaceManager.getCurrent().detachPage( spaceMapPage );
	spaceMapPage.unpin();	// unpin page for cache
	txn.endTopAction();
	DefContextManager.getInstance().invalidatePage( getPageId());
}

//-----------------------------------------------------------------------
//	Return the current transaction
//

private transxnBase currentTransaction()
{
	transxnBase base = transxnManager.getTxnManager().getCurrentTransaction();
	return base;
}

}
