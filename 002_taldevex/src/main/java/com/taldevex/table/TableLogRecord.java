/*
 * Logs table row and page changes to the write-ahead log, and applies those records again during
 * recovery or reverses them on rollback. redo() calls each apply method with a null wal, which
 * replays the change and stamps the page LSN. undo() passes a fresh record, which reverses the
 * change and writes a compensating record. Row columns are staged per slot in rowsByIndex by
 * addRow, then serialized by writeRows and emitted as one record per non-empty slot. The fields
 * pageNumber2, rowLocation and slotIndex form the buffer header: readPageState and readInto read
 * them back in the same order that newWriter writes them (page number, prefixed row pointer, short
 * slot), so both sides must keep that layout.
 */
package com.taldevex.table;

import com.taldevex.btree.BTreeControlPage;
import com.taldevex.btree.BTreePage;
import com.taldevex.btree.BTreePages;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.CachedPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.DataPageFactory;
import com.taldevex.lob.LobPage;
import com.taldevex.lock.LockKey;
import com.taldevex.lock.LockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.SpaceManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.WalConstants;
import com.taldevex.wal.WalLogRecord;
import com.taldevex.wal.WalManager;

public class TableLogRecord extends WalLogRecord
	implements TableLogOps, WalConstants
{
	/**
	 * Row whose page id and id seed rowLocation in resetPageRef; it stays null for records made by
	 * the other constructors, so the row-logging methods need the first constructor.
	 */
	TableRow			tableSpec;			
	/**
	 * Page table used to reach slot pages; readPageState replaces it whenever the logged row
	 * pointer has a non-zero page id.
	 */
	PageTable			indexCache;			

	/**
	 * Page number held as the first int of the buffer; zero means it has not been read or set yet.
	 */
	int					pageNumber2;		
	/**
	 * Indexed by slot; each element is either null or a collxnVector of ColumnBinding values
	 * staged for that slot.
	 */
	collxnVector	rowsByIndex	= new collxnVector();

	/**
	 * Control page latched by openDataPage and released by closeDataPage; non-null only inside
	 * applyPageChange.
	 */
	TableControlPage	rowPage;			
	/**
	 * Slot written as a short right after rowLocation in every header built by newWriter.
	 */
	int					slotIndex;			
	RowPointer			rowLocation;		
	/**
	 * Taken once at construction; readInto uses it to flush the log before reading.
	 */
	WalManager			walLog = WalManager.currentWalManager();

	public TableLogRecord( TableRow tabrow, PageTable cache )
	{
		// Every constructor marks the record with class type 2.
		setClassType( (byte) 2 );

		tableSpec  = tabrow;
		indexCache = cache;
	}

	public TableLogRecord()
	{
		setClassType( (byte) 2 );

		tableSpec  = null;
		indexCache = null;
	}

	/**
	 * Runs this() first so the class type and null fields are set before the generic record's
	 * contents are copied in.
	 */
	public TableLogRecord( WalLogRecord logRec ) throws dbexcpException
	{
		this();
		copyFrom( logRec );
	}

	/**
	 * Wraps an already built buffer; the logging helpers use this to emit the buffer as a separate
	 * record.
	 */
	public TableLogRecord( BufferPage buffer )
	{
		this();
		setBuffer( buffer );
	}

	/**
	 * Reads the leading int of the buffer only while the field is zero, so a stored page number of
	 * zero is read again on each call.
	 */
	public int initCipher() throws dbexcpException
	{
		if( pageNumber2 == 0 )
			pageNumber2 = new BufferReader( getBuffer() ).readInt();
		return pageNumber2;
	}

	/**
	 * Returns the row pointer last set by readInto, readPageState, resetPageRef or a logging
	 * helper, not a transaction object.
	 */
	public RowPointer currentTransaction()
	{
		return rowLocation;
	}

	public void redo() throws dbexcpException
	{
		// A record tied to a positive page number is skipped when that page no longer needs redo.
		if ( getPageNumber() > 0 && !isRedoNeeded() )
			return;

		switch( getSubType() )
		{
			// Subtype 1 replays by inserting the logged columns (undoRecords) and subtype 2 by
			// removing them (redoRecords); undo() swaps the two.
			case 1:
				undoRecords( null );
				break;

			case 2:
				redoRecords( null );
				break;

			case 12:
				loadRecycledPage( null );
				break;

			case 13:
				applyTableChange( null );
				break;

			case 14:
				applyJwChange( null );
				break;

			case 20:
				applyPageChange( null );
				break;

			// These subtypes change nothing on redo; 37 is handled only by undo().
			case 33:
			case 34:
			case 37:
				break;

			default:
				return;
		}
	}

	public void undo() throws dbexcpException
	{
		// A non-null wal sends each apply method down its reversing path, which also logs a
		// compensating record.
		TableLogRecord wal = new TableLogRecord();

		switch( getSubType() )
		{
			case 1:
				redoRecords( wal );
				break;

			case 2:
				undoRecords( wal );
				break;

			case 13:
				applyTableChange( wal );
				break;

			case 14:
				applyJwChange( wal );
				break;

			case 20:
				applyPageChange( wal );
				break;

			case 37:
				redoBtreeChanges( wal );
				break;

			default:
				// Unknown subtypes, including 12, are reported on standard output and otherwise
				// ignored.
				System.out.println( "table undo: unrecognized type"+ getSubType() );
				return;
		}
	}

	/**
	 * Decodes a row record into spec and returns false for subtypes other than 1, 2 and 3, or when
	 * the record belongs to another row. Each value entry is an index read with readLength, then a
	 * prefixed value. A zero index flags the value as null and is followed by the real index, so
	 * the bytes 0, 5, value give column 5 flagged null.
	 */
	public boolean readInto( TableRow spec, boolean metaInfo ) throws dbexcpException
	{
		boolean optDataCopy =false;

		switch( getSubType() )
		{
			case 1:
			case 3:
				break;

			case 2:
				optDataCopy = true;
				break;

			default:
				return false;
		}

		BufferReader inBuf = new BufferReader( getBuffer() );

		pageNumber2  = inBuf.readInt();
		rowLocation = new RowPointer( inBuf.readPrefixedRange() );

		// The log is flushed up to this record's LSN before the rest of the buffer is read.
		walLog.flush( getLsn().getValue() );
		slotIndex = inBuf.readShort();

		// An empty spec adopts this record's page id and slot, so the first record read into it
		// always matches.
		if ( spec.getColumnCount() == 0 )
		{
			spec.setPageId( rowLocation.getPageId() );
			spec.setId( rowLocation.getSlot() );
		}
		if ( rowLocation.getPageId() != spec.getPageId() ||
			 rowLocation.getSlot() != spec.getId() )
			return false;

		short index;

		while ( inBuf.remaining() > 0 )
		{
			index = inBuf.readLength();
			boolean nullValue = false;

			// a zero index flags the value and is followed by the real index
			if ( index == 0 )
			{
				index = inBuf.readLength();
				nullValue = true;
			}
			BufferPage val  = inBuf.readPrefixedRange();

			val.setFlagI( nullValue );

			// For subtype 2 with metaInfo, only an empty range is stored, which keeps the column
			// position but not the logged bytes.
			if ( metaInfo && getSubType() != 3 )
				spec.setValueCopy( spec.toColumnIndex( index ),
					optDataCopy ? BufferPage.nullRange() : val );
			else
			{
				ColumnBinding colFix = new ColumnBinding();
				colFix.setColumnId( index );

				// Column number 1 is accepted only while the spec is still empty; otherwise the
				// record is rejected.
				if ( colFix.getColumnNumber() == 1 && spec.getColumnCount() != 0 )
					return false;
				colFix.setValue( val );
				colFix.setSlot( rowLocation.getSlot() );

				spec.placeColumn( colFix.getColumnNumber(), colFix );
			}
		}

		return true;
	}

	/**
	 * Returns null instead of a partial row when readInto rejects the record.
	 */
	public TableRow read( boolean metaInfo ) throws dbexcpException
	{
		TableRow entry = new TableRow();

		if( !readInto( entry, metaInfo ) )
			entry = null;
		return entry;
	}

	/**
	 * Compares the leading page numbers of both buffers, reading each lazily through initCipher.
	 */
	public boolean samePage( TableLogRecord otherRec ) throws dbexcpException
	{
		return otherRec.initCipher() == initCipher();
	}

	/**
	 * True for exactly the subtypes that readInto accepts.
	 */
	public boolean getTxnManager()
	{
		return getSubType() == 1 ||
			   getSubType() == 2 ||
			   getSubType() == 3;
	}

	/**
	 * Buffer layout is a short name length, the name, a short schema length, the schema and then
	 * oldPageNumber; appendLog(1, type) emits it.
	 */
	public void writeTableInfo( byte type, String name, String schema,
								int oldPageNumber )
		throws dbexcpException
	{
		logNamedRecord( name, schema, oldPageNumber );
		appendLog( (byte) 1, type );
	}

	/**
	 * Closes the top action with subtype 37, which undo() routes to redoBtreeChanges.
	 */
	public void endRowUndo( transxnBase xaction, CachedPage page, BufferPage buffer )
		throws dbexcpException
	{
		xaction.endTopAction( this, page, (byte) 37, buffer );
	}

	/**
	 * Grows the vector so that index is valid, then creates the slot's list on first use.
	 * Duplicates are appended. For example, with size 2 and index 4, setSize(5) leaves slots 2 and
	 * 3 null.
	 */
	void addRow( int index, ColumnBinding data )
	{
		if( rowsByIndex.size() <= index ) 	
			rowsByIndex.setSize( index +1 );
		collxnVector array = (collxnVector) rowsByIndex.elementAt( index );

		if ( array == null )
		{
			array = new collxnVector();
			rowsByIndex.setElementAt( array, index );
		}
		array.addElement( data );
	}

	void setPageNumber2( int pageNo )
	{
		pageNumber2 = pageNo;
	}

	/**
	 * Emits one subtype 2 record for each non-null slot through logInsert. slotIndex is set first
	 * because newWriter copies it into the record header.
	 */
	void logAllRows( boolean allRows, transxnBase xaction)
		throws dbexcpException
	{
		resetPageRef();

		for(int i=0; i < rowsByIndex.size(); i++ )
		{
			if (rowsByIndex.elementAt( i ) != null )
			{
				slotIndex = i;
				dispatchLogIn( i, (byte) 3, (byte) 2, true, xaction);
			}
		}
	}

	/**
	 * A row pointer with page id 0 makes readPageState skip page loading when this record is read
	 * back. The built buffer is then logged as a separate subtype 2 record.
	 */
	void logPageRows( collxnVector rowInfo, transxnBase xaction, int pageNo ) throws dbexcpException
	{
		rowLocation = new RowPointer( 0, pageNo );
		writeRows( rowInfo, true );
		TableLogRecord payload = new TableLogRecord( getBuffer() );
		payload.logDelete( null, (byte) 2, xaction );
	}

	/**
	 * Same as logAllRows but tags each record with subtype 1, the subtype that redo replays as an
	 * insert.
	 */
	void undoAllRows( boolean allRows, transxnBase xaction )
		throws dbexcpException
	{
		resetPageRef();

		for(int i=0; i < rowsByIndex.size(); i++)
		{
			if (rowsByIndex.elementAt( i ) != null )
			{
				slotIndex = i;
				dispatchLogIn( i, (byte) 3, (byte) 1, true, xaction);
			}
		}
	}

	void undoPageRows( collxnVector rowInfo, transxnBase xaction, int pageNo ) throws dbexcpException
	{
		rowLocation = new RowPointer( 0, pageNo );
		writeRows( rowInfo, true );
		TableLogRecord payload = new TableLogRecord( getBuffer() );
		payload.logDelete( null, (byte) 1, xaction );
	}

	/**
	 * Flattens every staged slot into one record anchored on page 0 of indexCache.
	 */
	void logPendingRows( transxnBase xaction ) throws dbexcpException
	{
		resetPageRef();
		writeRows( collectRows(), true );
		IndexEntryPage anchor = indexCache.getPage( 0 , false );
		logRecordOnPage( (byte) 7, (byte) 3, anchor, xaction );
	}

	void logPageRowsNoUndo( collxnVector rowInfo, transxnBase xaction, int i ) throws dbexcpException
	{
		rowLocation = new RowPointer( 0, i );
		writeRows( rowInfo, true );
		logRecordOnPage( (byte) 7, (byte) 3, null, xaction );
	}

	/**
	 * The buffer holds only the 4-byte page number, with no row pointer or slot.
	 */
	void undoPendingRows( transxnBase xaction ) throws dbexcpException
	{
		newWriterWithSize( fixedHeaderSize() );
		logRecordOnPage( (byte) 7, (byte) 26, null, xaction );
	}

	/**
	 * Subtype 33 is a no-op for redo().
	 */
	void endTopActionWithPage( transxnBase xaction, CachedPage page )
		throws dbexcpException
	{
		xaction.endTopAction( this, page, (byte) 33, null );
	}

	/**
	 * Buffer is one byte, then metaData and an optional oldValue, each with a 2-byte length
	 * prefix. For example, 10 and 6 bytes give 1 + 2 + 10 + 2 + 6 = 21. Subtype 20 is applied by
	 * applyPageChange.
	 */
	void logRowChange( TableControlPage tableDat, byte additional,
					   BufferPage metaData, BufferPage oldValue )
			throws dbexcpException
	{
		int newLen = 1 + 2 + metaData.getLength();

		if ( oldValue != null )
			newLen += 2 + oldValue.getLength();
		setBuffer( new BufferPage( new byte[ newLen ] ) );

		BufferWriter appendEx = new BufferWriter( getBuffer() );
		appendEx.writeByte( additional );
		appendEx.writePrefixedRange( metaData );

		if ( oldValue != null )
			appendEx.writePrefixedRange( oldValue );
		logInsertSimple( tableDat, (byte) 20 );
	}

	void logIndexChange( TableControlPage page, byte extra, int value )
		throws dbexcpException
	{
		transxnBase xaction = currentTransaction3();
		logIndexChangeIn( page, extra, value, xaction );
	}

	void logIndexChangeIn( TableControlPage page, byte extra, int value,
						   transxnBase xaction ) throws dbexcpException
	{
		logByteInt( extra, value );
		logInsert( page, (byte) 20, xaction );
	}

	/**
	 * Only extra values 1 and 3 log the built buffer; any other value leaves it built but
	 * unlogged.
	 */
	void logDataChange( TableControlPage page, byte extra, byte op,
						BufferPage data )
		throws dbexcpException
	{
		logPayload( op, data );

		if ( extra == 1 )
		{
			transxnBase xaction = currentTransaction3();
			logUpdateWithBase( page, (byte) 20, xaction );
		}
		else if ( extra == 3 )
		{
			transxnBase xaction = currentTransaction3();
			logInsert( page, (byte) 20, xaction );
		}
	}

	/**
	 * The parameter shadows the field. The header is written with slot 0, and the parameter goes
	 * after the op short, where applyTableChange reads its optional trailing int.
	 */
	void logSlotChange( int op, int slotIndex, transxnBase xaction ) throws dbexcpException
	{
		resetPageRef();
		this.slotIndex = 0;

		BufferWriter payload = newWriter( headerSize() );
		payload.writeShort( (short) op );
		payload.setLimit( slotIndex );

		TableLogRecord rec = new TableLogRecord( getBuffer() );
		IndexEntryPage anchor = indexCache.getPage( 0 , false );
		rec.logInsertSimple( anchor, (byte) 13 ); 
	}

	/**
	 * Writes action, hint and oldPageNumber in the order applyJwChange reads them back: action,
	 * then the first and last indexes.
	 */
	void logIndexEntry( HeapPage ctl, byte action, int hint, int oldPageNumber )
		throws dbexcpException
	{
		logTwoInts( action, hint, oldPageNumber );
		logInsertSimple( ctl, (byte) 14 );
	}

	/**
	 * Must count the same bindings that writeRows writes (non-null and not skipped), or the
	 * fixed-size buffer will not match its contents.
	 */
	private int sizeOfRows( collxnVector rowInfo, boolean allRows )
			throws dbexcpException
	{
		int rowSize = dataSize();
		collxnIEnumerator rowHelper = rowInfo.elements();

		while ( rowHelper.hasMoreElements() )
		{
			ColumnBinding dataFix = (ColumnBinding) rowHelper.nextElement();

			if ( dataFix != null && !dataFix.isSkipped() )
				rowSize += dataFix.getLogSize( allRows );
		}
		return rowSize;
	}

	/**
	 * Removes the logged columns from the row's slot page. With a wal and log type 8, it only
	 * rebuilds the bindings from the buffer and logs them through redoRecord, touching no page.
	 * Otherwise it checks that pageNumber2 is a type 8 page and locks the slot in mode 2. It then
	 * fetches each column's current value before deleting it, so a reversal can log what was
	 * actually on the page.
	 */
	void redoRecords( TableLogRecord wal ) throws dbexcpException
	{
		short indexColumn;
		CachedPage			kPage;
		HeapPage			p;
		IndexEntryPage	keyPage	= null;

		try
		{
			BufferReader metaData = openLogReader();

			if ( wal != null )
			{
				copyStateTo( wal );

				if ( getLogType() == 8 )
				{
					while( metaData.remaining() > 0 )
					{
						indexColumn = metaData.readLength();
						boolean nullValue = (indexColumn == 0);

						if ( nullValue )
							indexColumn = metaData.readLength();

						ColumnBinding colFix = new ColumnBinding( indexColumn );
						BufferPage val = metaData.readPrefixedRange();

						val.setFlagI( nullValue );
						colFix.setValue( val );
						colFix.setSlot( rowLocation.getSlot() );
						addRow( slotIndex, colFix );
					}
					redoRecord();
					return;
				}
			}

			kPage = fetchPage( pageNumber2 );

			// Any other page type aborts with error 65001 after the pin is released.
			if ( kPage.getPageType() != 8 )
			{
				kPage.unpin();
				throw new dbexcpException( 65001 );
			}
			kPage.unpin();
			keyPage = indexCache.getPage( slotIndex, false );

			p = (HeapPage) indexCache.getPage( 0, false );

			indexCache.lockPage( slotIndex, (byte) 2 );

			int logSlot = rowLocation.getSlot();

			while( metaData.remaining() > 0 )
			{
				indexColumn = metaData.readLength();

				if ( indexColumn == 0 )
					indexColumn = metaData.readLength();
				ColumnBinding keyData = new ColumnBinding( indexColumn );
				keyPage.fetchColumn( logSlot, keyData );

				if ( wal != null )
					addRow( slotIndex, keyData );
				metaData.readPrefixedRange();
				keyPage.removeColumn( keyData );

				// Removing column 1 also removes the row from the heap page at position 0.
				if ( keyData.getColumnNumber() == 1 )
					p.removeRow();
			}

			// Reversal stages and logs the removed values; replay only stamps the slot page with
			// this record's LSN.
			if ( wal != null )
				logAllRowsRedo();
			else
				releasePage( slotIndex );

			database cipherSpec = sessionManager.getCurrentDatabase();

			// Once a reversal empties the heap page, it is registered as free. In recovery mode
			// this goes through the recovery manager; otherwise it happens only while the current
			// transaction holds lock mode 6 on the table.
			if ( wal != null )
				if ( p.getRowCount() == 0 )
				{
					if ( cipherSpec.getFileIdMapManager().isRecoveryMode() )
					{
						cipherSpec.getRecoveryManager().registerFreePage(
							p.getPageNumber(), pageNumber2 );
					}
					else
					{
						if ( transxnManager.getTxnManager().getCurrentTransaction().getGrantedTableLockMode
							( pageNumber2 ) == 6 )
						{
							LockManager.getCurrent().registerFreePage(
								new LockKey( pageNumber2 ), p.getPageNumber(), null );
						}
					}
				}
		}
		finally
		{
			if ( indexCache != null )
				indexCache.release();
		}
	}

	/**
	 * Gives the compensating record the same page number and row pointer, so its headers name the
	 * same row.
	 */
	private void copyStateTo( TableLogRecord wal )
	{
		wal.pageNumber2  = pageNumber2;
		wal.rowLocation = rowLocation;
	}

	/**
	 * Reinserts the logged columns into the row. findPageWithSpace returns the slot actually used,
	 * which can differ from the logged slotIndex, so staging and LSN stamping follow that slot.
	 * Reinserting column 1 also adds the row back to the heap page.
	 */
	void undoRecords( TableLogRecord wal ) throws dbexcpException
	{
		TableControlPage p = null;	
		try
		{
			BufferReader metaData = openLogReader();

			if ( wal != null )
			{
				copyStateTo( wal );

				if ( getLogType() == 8 )
				{
					while( metaData.remaining() > 0 )
					{
						short indexColumn = metaData.readLength();
						boolean nullValue = (indexColumn == 0);

						if ( nullValue )
							indexColumn = metaData.readLength();

						ColumnBinding colFix = new ColumnBinding( indexColumn );
						BufferPage val = metaData.readPrefixedRange();

						val.setFlagI( nullValue );
						colFix.setValue( val );
						colFix.setSlot( rowLocation.getSlot() );
						addRow( slotIndex, colFix );
					}
					undoRecord();
					return;
				}
			}

			CachedPage kPage = fetchPage( pageNumber2 );

			if ( kPage.getPageType() != 8 )
			{
				kPage.unpin();
				throw new dbexcpException( 65001 );
			}
			// The control page stays pinned until the finally block, which is why the type check
			// unpins only on failure.
			p = (TableControlPage) kPage;

			while ( metaData.remaining() > 0 )
			{
				ColumnBinding keyData = new ColumnBinding();
				short indexColumn = metaData.readLength();
				boolean nullValue = (indexColumn == 0);

				if ( nullValue )
					indexColumn = metaData.readLength();

				keyData.setColumnId( indexColumn );
				BufferPage val = metaData.readPrefixedRange();
				keyData.setValue( val );
				keyData.getValue().setFlagI( nullValue );
				keyData.setSlot( rowLocation.getSlot() );

				int actualSlot = indexCache.findPageWithSpace
					( keyData, slotIndex, p );

				if ( keyData.getColumnNumber() == 1 )
				{
					HeapPage dataPage = (HeapPage)
								indexCache.getPage( 0, false );
					dataPage.addRow( rowLocation.getSlot() );
				}

				if ( wal != null )
					addRow( actualSlot, keyData );
				else
					releasePage( actualSlot );
			}

			if ( wal != null )
				logAllRowsUndo();
		}
		finally
		{
			if ( indexCache != null )
				indexCache.release();

			if ( p != null )
				p.unpin();
		}
	}

	/**
	 * Stamps the page at that position with this record's LSN when indexCache holds it.
	 */
	private void releasePage( int position ) throws dbexcpException
	{
		CachedPage dpage = indexCache.getPage( position, false );

		if( dpage != null )
			dpage.setLsn( getLsn() );
	}

	/**
	 * When the record's own page differs from the row page and is a type 11 page, that key page is
	 * registered in indexCache under slotIndex before any column is applied.
	 */
	private BufferReader openLogReader() throws dbexcpException
	{
		BufferReader metaData = readPageState();

		if( getPageNumber() != rowLocation.getPageId() &&
			getPageType() == 11 )
		{
			indexCache.addPage( slotIndex, TablePageLoader.loadKeyPage( getPageNumber() ) );
		}
		return metaData;
	}

	/**
	 * The header comes from newWriter, then each counted binding writes itself.
	 */
	private void writeRows( collxnVector rowInfo, boolean allRows ) throws dbexcpException
	{
		BufferWriter buffer =  newWriter (  sizeOfRows( rowInfo, allRows ) );

		collxnIEnumerator rowHelper = rowInfo.elements();

		while ( rowHelper.hasMoreElements() )
		{
			ColumnBinding dataFix = (ColumnBinding) rowHelper.nextElement();

			if ( dataFix != null && !dataFix.isSkipped() )
				dataFix.writeTo( buffer, allRows );
		}
	}

	/**
	 * Five bytes: the byte, then the value passed to setLimit.
	 */
	private void logByteInt( byte extra, int oldPageId ) throws dbexcpException
	{
		setBuffer( new BufferPage( new byte[1+4] ) );
		BufferWriter temp = new BufferWriter( getBuffer() );
		temp.writeByte( extra );
		temp.setLimit( oldPageId );
	}

	private void logNamedRecord( String name, String schema, int oldPageNumber ) throws dbexcpException
	{
		int buffer_size = 2 + name.length() + 2 + schema.length() + 4;
		setBuffer( new BufferPage( new byte[ buffer_size ] ) );
		BufferWriter temp = new BufferWriter( getBuffer() );
		temp.writeShort( (short) name.length() );
		temp.writeRange( new BufferPage( name ) );
		temp.writeShort( (short) schema.length() );
		temp.writeRange( new BufferPage( schema ) );
		temp.setLimit( oldPageNumber );
	}

	/**
	 * One op byte plus the row with a 2-byte length prefix.
	 */
	private void logPayload( byte op, BufferPage packedRow ) throws dbexcpException
	{
		int newLen = 1 + 2 + packedRow.getLength();
		setBuffer( new BufferPage( new byte[newLen] ) );
		BufferWriter appendEx = new BufferWriter( getBuffer() );
		appendEx.writeByte( op );
		appendEx.writePrefixedRange( packedRow );
	}

	/**
	 * Loads and latches only once; closeDataPage clears the field so the next call loads the page
	 * again.
	 */
	private void openDataPage() throws dbexcpException
	{
		if ( rowPage == null )
		{
			rowPage = TablePageLoader.loadControlPage( pageNumber2 );
			rowPage.setLatchMode( (byte) 2 );
		}
	}

	private void closeDataPage() throws dbexcpException
	{
		if ( rowPage != null )
		{
			rowPage.unlatch();
			rowPage = null;
		}
	}

	/**
	 * Requires tableSpec, which only the first constructor sets.
	 */
	private void resetPageRef() throws dbexcpException
	{
		rowLocation = new RowPointer( tableSpec.getPageId(), tableSpec.getId() );
	}

	private void setRowLocation( BufferPage indexRef ) throws dbexcpException
	{
		rowLocation = new RowPointer( indexRef );
	}

	/**
	 * Chooses a page factory by page type 8, 10 or 11, then resets the recycled page, stamps it
	 * with this LSN and unpins it.
	 */
	private void loadRecycledPage( TableLogRecord wal )  throws dbexcpException
	{
		cacheIPageFactory pf = null;

		switch( getPageType() )
		{
			case 8:
				pf = new RowPageFactory();
				break;

			case 10:
				pf = new ExtPageFactory();
				break;

			case 11:
				pf = new HeaderPageFactory();
				break;
		}
		CachedPage spage = cacheManager.getCacheManager().
			getRecycledPage( getPageNumber(), pf );
		spage.resetPage();
		spage.setLsn( getLsn() );
		spage.unpin();
	}

	/**
	 * The first byte selects the field. For 6 and 7, replay reads the new value, while reversal
	 * stores an empty range. For 8, replay uses the first range and reversal the second (old) one,
	 * matching logRowChange's layout. For other selectors, an int delta is negated on reversal:
	 * selector 1 with 5 adds 5 on replay, and adds -5 and logs (1, -5) on reversal.
	 */
	private void applyPageChange( TableLogRecord wal ) throws dbexcpException
	{
		try
		{
			// openDataPage loads the page named by pageNumber2, so it must point at this record's
			// page first.
			pageNumber2	= getPageNumber();
			openDataPage();

			BufferReader metaData = new BufferReader( getBuffer() );
			byte idx  = metaData.readByte();

			BufferPage newV = null;
			int		  oldV = 0;

			if ( idx != 7 && idx != 6 )
			{
				if ( idx == 8 )
				{
					newV = metaData.readPrefixedRange();

					if ( wal != null )
						newV = metaData.readPrefixedRange();
				}
				else
				{
					oldV = metaData.readInt();

					if ( wal != null )
						oldV *= -1;
				}
			}
			else if ( wal == null )
				newV = metaData.readPrefixedRange();
			else
				newV = BufferPage.nullRange();

			switch( idx )
			{
				case 1:
					rowPage.addRowCount( oldV );
					break;

				case 2:
					rowPage.addPageCount( oldV );
					break;

				case 3:
					// Reversing a hint clears it to 0 instead of restoring an earlier value.
					if ( wal != null )
						oldV = 0;
					rowPage.setRowCountHint( oldV );
					break;

				case 4:
					if ( wal != null )
						oldV = 0;
					rowPage.setPageCountHint( oldV );
					break;

				case 6:
					rowPage.setExtraData( newV );
					break;

				case 7:
					rowPage.setDefinitionData( newV );
					break;

				case 8:
					if ( wal == null )
					{
						// Skips the second range; a third range, when present, replaces the first
						// before initHeader.
						metaData.readPrefixedRange();

						if ( metaData.remaining() > 0 )
							newV = metaData.readPrefixedRange();
						rowPage.initHeader( newV );
						break;
					}
					rowPage.loadHeader( newV );
					break;
			}

			// Reversal logs the applied value as a subtype 20 compensation record; replay only
			// stamps the page LSN.
			if ( wal != null)
			{
				if ( idx != 7 && idx != 6 )
					logDataPair( idx, oldV );
				else
					logPayloadRedo( idx, newV );
			}
			else
				rowPage.setLsn( getLsn() );
		}
		finally
		{
			closeDataPage();
		}
	}

	/**
	 * Rebuilds page chains from a subtype 37 record. After a byte and a short format, any format
	 * other than 2 first carries a control page section, then key and lob sections. Each of these
	 * starts with an int where zero means absent, and no relinking happens when its second int
	 * equals the first. Every section and btree entry holds three page numbers plus an int-length
	 * state. iter and iter2 hold the first and last page of the chain being assembled: each new
	 * segment is chained after iter2, and iter2 moves to the segment's last page.
	 */
	private void redoBtreeChanges( TableLogRecord wal ) throws dbexcpException
	{
		TableControlPage hdr = null;
		DataPage	oldUserData = null;
		DataPage	oldExtData = null;
		TableFileRoot keyEdge = null;
		TableFileRoot	oldKeyData = null;
		TableFileRoot keyData	= null;
		LobPage lobEdge = null;
		LobPage	spare	= null;
		LobPage	spare2  = null;

		DataPage	iter	= null;
		DataPage	iter2  = null;
		BTreeControlPage hdr2 = null;

		BTreePage	seg	= null;
		BTreePage	nSeg  = null;

		SpaceManager segOp = SpaceManager.getSpaceManager();
		boolean oldVersion = true;
		BufferReader payload = new BufferReader( getBuffer() );
		payload.readByte();

		// format 2 records carry no table, key or lob section
		if( payload.readShort() == 2 )
			oldVersion = false;
		transxnManager.getTxnManager().getCurrentTransaction();

		if( oldVersion )
		{
			try
			{
				int oldHeader = payload.readInt();
				int doublyLinked = payload.readInt();
				int dbl2 = payload.readInt();

				BufferPage state = payload.readRange( payload.readInt() );

				hdr    = TablePageLoader.loadControlPage( oldHeader );
				oldUserData = TablePageLoader.loadPage( doublyLinked );
				oldExtData = TablePageLoader.loadPage( dbl2 );

				segOp.lockPair( oldUserData, oldExtData );

				{
					iter  = TablePageLoader.loadPage( hdr.getNextId() );
					iter2  = TablePageLoader.loadPage( hdr.getPrevId() );
					segOp.lockPair( iter, iter2 );
				}

				segOp.chainPairs( hdr, hdr, oldUserData, oldExtData );
				hdr.loadHeader( state );
			}
			finally
			{
				if ( hdr != null )
					hdr.unpin();

				if ( oldUserData != null )
					oldUserData.unpin();

				if ( oldExtData != null )
					oldExtData.unpin();
			}

			try
			{
				int keyLen = payload.readInt();
				if( keyLen != 0 )
				{
					int oldKey = payload.readInt();

					if( oldKey != keyLen )
					{
						int oldKey2 = payload.readInt();
						keyEdge = TablePageLoader.loadKeyPage( keyLen );
						oldKeyData = TablePageLoader.loadKeyPage( oldKey );
						keyData = TablePageLoader.loadKeyPage( oldKey2 );
						segOp.lockPair( oldKeyData, keyData );

						if ( keyEdge.getNextId() != keyEdge.getPageNumber() )
						{
							TableFileRoot nextRoot = TablePageLoader.loadKeyPage( keyEdge.getNextId() );
							TableFileRoot prevRoot = TablePageLoader.loadKeyPage( keyEdge.getPrevId() );
							segOp.lockPair( nextRoot, prevRoot );

							segOp.chainPairs( iter, iter2, nextRoot, prevRoot );
							iter2.unpin();
							iter2 = prevRoot;
							nextRoot.unpin();
						}
						segOp.chainPairs( keyEdge, keyEdge, oldKeyData, keyData );
					}
				}
			}
			finally
			{
				if ( keyEdge != null )
					keyEdge.unpin();

				if ( oldKeyData != null )
					oldKeyData.unpin();

				if ( keyData != null )
					keyData.unpin();
			}

			try
			{
				int oldLen = payload.readInt();

				if( oldLen != 0 )
				{
					int oldl1 = payload.readInt();

					if( oldl1 != oldLen )
					{
						int oldl2 = payload.readInt();
						lobEdge = TablePageLoader.loadLobPage( oldLen );
						spare = TablePageLoader.loadLobPage( oldl1 );
						spare2 = TablePageLoader.loadLobPage( oldl2 );
						segOp.lockPair( spare, spare2 );

						if ( lobEdge.getNextId() != lobEdge.getPageNumber() )
						{
							HeapPage pnullMap = TablePageLoader.loadPage( lobEdge.getNextId() );
							HeapPage pnullMap2 = TablePageLoader.loadPage( lobEdge.getPrevId() );
							segOp.lockPair( pnullMap, pnullMap2 );

							segOp.chainPairs( iter, iter2, pnullMap, pnullMap2 );
							iter2.unpin();
							iter2 = pnullMap2;
							pnullMap.unpin();
						}
						segOp.chainPairs( lobEdge, lobEdge, spare, spare2 );
					}
				}
			}
			finally
			{
				if ( lobEdge != null )
					lobEdge.unpin();

				if ( spare != null )
					spare.unpin();

				if ( spare2 != null )
					spare2.unpin();
			}
		}

		while( payload.remaining() > 0 )
		{
			try
			{
				BufferPage state;
				int oldHeader = payload.readInt();
				int doublyLinked = payload.readInt();
				int dbl2 = payload.readInt();
				state = payload.readRange( payload.readInt() );

				hdr2 = BTreePages.getControlPageDirect( oldHeader );
				seg = BTreePages.getNodePageDirect( doublyLinked );

				nSeg = BTreePages.getNodePageDirect( dbl2 );

				segOp.lockPair( seg, nSeg );

				BTreePage first = BTreePages.getNodePageDirect(
					hdr2.getNextId() );
				BTreePage last = BTreePages.getNodePageDirect(
					hdr2.getPrevId() );
				segOp.lockPair( first, last );

				// The first btree entry starts the chain when no earlier section has set it.
				if ( iter != null )
				{
					segOp.chainPairs( iter, iter2, first, last );
					iter2.unpin();
					iter2 = last;
					first.unpin();
				}
				else
				{
					iter = first;
					iter2 = last;
				}

				segOp.chainPairs( hdr2, hdr2, seg, nSeg );
				hdr2.restoreState( state );
			}
			finally
			{
				if ( hdr2 != null )
					hdr2.unpin();

				if ( seg != null )
					seg.unpin();

				if ( nSeg != null )
					nSeg.unpin();
			}
			hdr2 = null;
			seg = null;
			nSeg = null;
		}

		// The assembled chain is closed before both ends are unpinned, and an empty subtype 37
		// record is appended.
		segOp.finishChain( iter );
		iter.unpin();

		iter2.unpin();

		setBuffer( (BufferPage) null );
		appendLog( (byte) 4, (byte) 37 );
	}

	/**
	 * Reads a short delta and an optional trailing int, then applies them to the row's page range.
	 * A missing int leaves 0, because the read's exception is swallowed.
	 */
	private void applyTableChange( TableLogRecord wal ) throws dbexcpException
	{
		try
		{
			BufferReader metaData = readPageState();
			int delta = metaData.readShort();
			int oldPageNumber = 0; 
			// the trailing value may be absent
			try
			{
				oldPageNumber = metaData.readInt();
			}
			catch( Exception e )
			{}

			// For example, delta 3 and value 10 become -3 and 9 on reversal.
			if ( wal != null )
			{
				delta *= -1;
				oldPageNumber--;	
			}
			indexCache.updatePageRange( rowLocation.getSlot(), delta,
										oldPageNumber );

			if ( wal != null )
				logSlotRecord( delta );
			else
				releasePage( 0 );
		}
		finally
		{
			indexCache.release();
		}
	}

	/**
	 * Sets the first and last pointers of the page, where -1 means leave unchanged. grabbed is set
	 * once the page is latched, so endUpdate runs before the unpin.
	 */
	private void applyJwChange( TableLogRecord wal ) throws dbexcpException
	{
		HeapPage ctl = null;
		boolean grabbed = false;

		try
		{
			BufferReader metaData = new BufferReader( getBuffer() );
			byte action = metaData.readByte();
			int index1 = metaData.readInt();
			int index2 = metaData.readInt();

			ctl = TablePageLoader.loadPage( getPageNumber() );
			ctl.setLatchMode( (byte) 2 );

			grabbed = true;
			ctl.beginUpdate();

			if ( index1 != -1 )
				ctl.pointers.setFirst( index1 );

			if ( index2 != -1 )
				ctl.pointers.setLast( index2 );

			// The compensation record carries the same action and indexes that were just applied.
			if ( wal != null )
				logJwEntry( ctl, action, index1, index2 );
			else
				ctl.setLsn( getLsn() );
		}
		finally
		{
			if ( ctl != null )
			{
				if ( grabbed )
					ctl.endUpdate();
				ctl.unpin();
			}
		}
	}

	private void logJwEntry( HeapPage ctl, byte act, int oldI1, int oldI2 )
		throws dbexcpException
	{
		logTwoInts( act, oldI1, oldI2 );
		logInsertSimple( ctl, (byte) 14 );
	}

	/**
	 * One subtype 2 record per staged slot; slotIndex is set first because newWriter writes it
	 * into each header.
	 */
	private void logAllRowsRedo() throws dbexcpException
	{
		for( int i = 0; i < rowsByIndex.size(); i++ )
		{
			if( rowsByIndex.elementAt( i ) != null )
			{
				slotIndex = i;
				dispatchLog( i, (byte) 4, (byte) 2, true );
			}
		}
	}

	/**
	 * Writes only the bindings staged at position 0 of rowsByIndex.
	 */
	void redoRecord( ) throws dbexcpException
	{
		collxnVector rowInfo = (collxnVector) rowsByIndex.elementAt( 0 );
		writeRows( rowInfo, true  );
		TableLogRecord payload = new TableLogRecord( getBuffer() );
		payload.logPageRedoOnly( null, (byte) 2, this );
	}

	private void logAllRowsUndo() throws dbexcpException
	{
		for( int i = 0; i < rowsByIndex.size(); i++ )
		{
			if( rowsByIndex.elementAt( i ) != null )
			{
				slotIndex = i;
				dispatchLog( i, (byte) 4, (byte) 1, true );
			}
		}
	}

	void undoRecord( ) throws dbexcpException
	{
		collxnVector rowInfo = (collxnVector) rowsByIndex.elementAt( 0 );
		writeRows( rowInfo, true  );
		TableLogRecord payload = new TableLogRecord( getBuffer() );
		payload.logPageRedoOnly( null, (byte) 1, this );
	}

	private void logDataPair( byte subType, int val ) throws dbexcpException
	{
		logByteInt( subType, val );
		TableLogRecord payload = new TableLogRecord( getBuffer() );
		payload.logPageAction( rowPage, (byte) 20, this );
	}

	private void logPayloadRedo( byte ptype, BufferPage val ) throws dbexcpException
	{
		logPayload( ptype, val );
		TableLogRecord payload = new TableLogRecord( getBuffer() );
		payload.logPageAction( rowPage, (byte) 20, this );
	}

	/**
	 * Writes the delta and then 0 as the trailing int, anchored on page 0 with subtype 13.
	 */
	private void logSlotRecord( int hdrID ) throws dbexcpException
	{
		BufferWriter buffer = newWriter( headerSize() );

		buffer.writeShort( (short) hdrID );
		buffer.setLimit( 0 );
		TableLogRecord rec = new TableLogRecord( getBuffer() );
		IndexEntryPage anchor = indexCache.getPage( 0 , false );
		rec.logPageAction( anchor, (byte) 13, this );
	}

	/**
	 * Room for a trailing short and int after the row header.
	 */
	private int headerSize()
	{
		return ( dataSize() + 2 + 4 );
	}

	/**
	 * Four bytes of page number, the row pointer, its length prefix and the 2-byte slot; if
	 * varLength gives 1 for a pointer of 8 bytes, the total is 4 + 8 + 1 + 2 = 15.
	 */
	private int dataSize()
	{
		return ( fixedHeaderSize() + rowLocation.getSize() +
			 BufferPage.varLength( rowLocation.getSize() + 1 ) + 2 );
	}

	private int fixedHeaderSize()
	{
		return 4;
	}

	/**
	 * A non-zero row page id must name a type 10 page (error 65001 otherwise), and it replaces
	 * indexCache with a fresh PageTable whose page 0 is loaded.
	 */
	private BufferReader readPageState() throws dbexcpException
	{
		BufferReader buffer = new BufferReader( getBuffer() );

		pageNumber2  = buffer.readInt();
		rowLocation = new RowPointer( buffer.readPrefixedRange() );
		slotIndex   = buffer.readShort();

		int recordPageId = rowLocation.getPageId();

		if( recordPageId != 0 )
		{
			DataPage page = (DataPage) cacheManager.getCacheManager().
				getPage( recordPageId, new DataPageFactory() );

			try
			{
				if( page.getPageType() != 10 )
					throw new dbexcpException( 65001 );
			}
			finally
			{
				page.unpin();
			}
			indexCache = new PageTable( rowLocation.getPageId() );
			indexCache.getPage( 0, false );
		}
		return buffer;
	}

	private BufferWriter newWriter( int size ) throws dbexcpException
	{
		BufferWriter buffer = newWriterWithSize( size );
		buffer.writePrefixedRange ( rowLocation.getBuffer() );
		buffer.writeShort( (short) slotIndex );
		return buffer;
	}

	/**
	 * The leading value is pageNumber2, or the page number of indexCache's storage when
	 * pageNumber2 is still zero.
	 */
	private BufferWriter newWriterWithSize( int size )
								throws dbexcpException
	{
		setBuffer( new BufferPage( new byte[size] ) );
		BufferWriter buffer = new BufferWriter( getBuffer() );
		buffer.setLimit( ( pageNumber2 == 0 ) ?
						 indexCache.getStorage().getPageNumber() : pageNumber2 );
		return buffer;
	}

	private void logTwoInts( byte code, int oldPageNo1,
							 int oldPageNo2 ) throws dbexcpException
	{
		setBuffer( new BufferPage( new byte[1 + 4 + 4] ) );
		BufferWriter buffer = new BufferWriter( getBuffer() );
		buffer.writeByte( code );
		buffer.setLimit( oldPageNo1 );
		buffer.setLimit( oldPageNo2 );
	}

	/**
	 * Keeps slot order, then insertion order within each slot.
	 */
	private collxnVector collectRows() throws dbexcpException
	{
		collxnVector newAll = new collxnVector();

		for( int i = 0; i < rowsByIndex.size(); i++ )
		{
			collxnVector v = (collxnVector) rowsByIndex.elementAt( i );

			if( v != null )
			{
				collxnIEnumerator e = v.elements();

				while( e.hasMoreElements() )
				{
					Object o = e.nextElement();
					newAll.addElement( o );
				}
			}
		}
		return newAll;
	}

	/**
	 * pt 3 logs through logInsertSimple and pt 4 through logPageAction; any other value writes the
	 * buffer without logging it.
	 */
	private void dispatchLog( int index, byte pt, byte type, boolean undoInfo ) throws dbexcpException
	{
		writeRows( (collxnVector) rowsByIndex.elementAt( index ), undoInfo );
		TableLogRecord logRec;
		logRec = new TableLogRecord( getBuffer() );
		switch( pt )
		{
		case 3:
			logRec.logInsertSimple( indexCache.getPage( index , false ), type );
			break;
		case 4:
			logRec.logPageAction( indexCache.getPage( index , false ), type, this );
			break;
		}
	}

	/**
	 * Same dispatch as dispatchLog, but passing an explicit transaction to the logging calls.
	 */
	private void dispatchLogIn( int index, byte pt, byte type,
					boolean undoInfo, transxnBase xaction) throws dbexcpException
	{
		writeRows( (collxnVector) rowsByIndex.elementAt( index ), undoInfo );
		TableLogRecord logRec;
		logRec = new TableLogRecord( getBuffer() );
		switch( pt )
		{
		case 3:
			logRec.logInsert( indexCache.getPage( index , false ), type, xaction );
			break;
		case 4:
			logRec.logPageActionWithBase( indexCache.getPage( index , false ),
				type, this, xaction);
			break;
		}
	}

	private transxnBase currentTransaction3( )
	{
		transxnManager transxnMgr = transxnManager.getTxnManager();
		return transxnMgr.getCurrentTransaction();
	}
}
