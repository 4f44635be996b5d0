/*
 * Keeps one node of a B-tree index inside a data page and runs key inserts, key deletes, splits
 * and log replay against it. The page's index area is laid out as a header, then an offsets array
 * with one entry per key in key order, then a key area holding the key bytes. Inserts and deletes
 * descend recursively from the root: each level latches the child before releasing the parent, and
 * a btreeException makes the public entry points restart from scratch. A full page is compacted
 * once and then split under the index's tree latch, and the split's highest key is passed back up.
 * Open btreeEnum cursors are registered on the page so they can be shifted after each key insert
 * or delete.
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaIDefaults;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.latch.latch;
import com.taldevex.latch.latchConstants;
import com.taldevex.sprel.sprelManager;
import com.taldevex.syscat.syscatIntSpaceRel;
import com.taldevex.table.tableRowPointer;
import com.taldevex.table.tableStatic;
import com.taldevex.trace.traceOut;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Header, offsets and key area are views over m_IndexArea, so anything written through them lands
 * in that one buffer.
 */
class btreePage extends dpageDataPage implements dbgaIDefaults {
	/**
	 * Slot of the right (next) key in the vector lockNextKey returns; the left key sits in slot 3,
	 * and insert reads both slots with literal indexes.
	 */
	private static final int M_NEXTKEY = 2;
	private static final int M_PREVKEY = 3;
	/**
	 * Whole usable range of the page. A read page takes it from the parent class; a scratch page
	 * from generateDummy gets its own byte array of the same size.
	 */
	private bufferRange m_IndexArea;
	private btreeKeyArea m_KeyArea;
	private btreeOffsets m_Offsets;
	/**
	 * True only for the scratch copy made by generateDummy; insertHere then skips
	 * prepareForModify, because that copy is not a cached page.
	 */
	private boolean m_Dummy;
	/**
	 * Cursors currently positioned on this page, each stored as its own key. Created lazily and
	 * read under the page's monitor by adjustPositions.
	 */
	private Hashtable m_Enumerations;
	private btreeKey m_CurDelKey;
	private btreePage m_ParentPage;
	private int m_TableControlPageId;
	/**
	 * m_MediaTested and m_oldMedia cache the cache manager's media answer for isOldMedia, so it is
	 * asked at most once per page object.
	 */
	private boolean m_MediaTested;
	private boolean m_oldMedia;
	/**
	 * insert holds this in SHARE while it works below this page; verifyTreeModified probes it in
	 * EXCLUSIVE to learn whether any inserter is still inside.
	 */
	private final latch m_SplitLatchObj;
	protected btreePageHdr m_Header;
	/**
	 * m_PageSpliting and m_SplitedNewPageId are set only while pageSplit runs; the new page id
	 * goes back to -1 afterwards.
	 */
	protected boolean m_PageSpliting;
	protected int m_SplitedNewPageId;

	/**
	 * Opens an existing page. Only the header view is built here; the offsets and key area are
	 * built by derivePageInformation, for example on a read synchronize.
	 */
	public btreePage( int pageId )
		throws dbexcpException {
		super( pageId );
		m_IndexArea = null;
		m_KeyArea = null;
		m_Offsets = null;
		m_Dummy = false;
		m_Enumerations = null;
		m_CurDelKey = null;
		m_ParentPage = null;
		m_TableControlPageId = 0;
		m_MediaTested = false;
		m_oldMedia = false;
		m_SplitLatchObj = new latch();
		m_Header = null;
		m_PageSpliting = false;
		m_SplitedNewPageId = -1;
		// m_IndexArea must be set before locateHeader, which slices the header out of it.
		m_IndexArea = super.getUsableRange();
		locateHeader();
	}

	/**
	 * Leaves m_IndexArea and m_Header null; reorganize uses this form and then calls generateDummy
	 * to supply both.
	 */
	public btreePage( int pageId,
					  boolean isNew )
		throws dbexcpException {
		super( pageId, isNew );
		m_IndexArea = null;
		m_KeyArea = null;
		m_Offsets = null;
		m_Dummy = false;
		m_Enumerations = null;
		m_CurDelKey = null;
		m_ParentPage = null;
		m_TableControlPageId = 0;
		m_MediaTested = false;
		m_oldMedia = false;
		m_SplitLatchObj = new latch();
		m_Header = null;
		m_PageSpliting = false;
		m_SplitedNewPageId = -1;
	}

	public synchronized void addEnumeration( btreeEnum enumeration ) {
		if ( m_Enumerations == null ) {
			m_Enumerations = new Hashtable();
		}
		m_Enumerations.put( enumeration, enumeration );
	}

	/**
	 * Retries until no btreeException escapes, with a fresh top action each time, because that
	 * exception only means the tree changed under the descent. Returns true when the page the call
	 * started on was emptied and unlinked.
	 */
	public boolean delete( btreeKey key,
						   int tableControlPageId,
						   boolean unique,
						   btreeLog btreeLog,
						   short multiColumnCount )
		throws dbexcpException {
		while ( true ) {
			try {
				btreeTopAction topAction = new btreeTopAction();
				return delete( key, tableControlPageId, unique, btreeLog,
							   null, multiColumnCount, topAction );
			}
			catch ( btreeException btreeException ) {
			}
		}
	}

	public void dump( String string ) {
		traceOut.printLine( string + " " + this.toString() );
	}

	/**
	 * Builds an empty scratch twin of originalPage in a private buffer. The header must exist
	 * before the flags are copied into it, and it is reset first so that derivePageInformation
	 * sizes the offsets for zero keys.
	 */
	public void generateDummy( btreePage originalPage )
		throws dbexcpException {
		m_IndexArea = new bufferRange( new byte[originalPage.getBufferSize()] );
		locateHeader();
		m_Header.initialize();
		setLeafPageFlag( originalPage.getLeafPageFlag() );
		setRootPageFlag( originalPage.getRootPageFlag() );
		setIncludeDataFlag( originalPage.getIncludeDataFlag() );
		setEndPageFlag( originalPage.getEndPageFlag() );
		setControlPageId( originalPage.getControlPageId() );
		m_Dummy = true;
		derivePageInformation();
		m_KeyArea.initialize();
	}

	public int getBufferSize() {
		return m_IndexArea.getLength();
	}

	public int getChildPageId( int keyPos )
		throws dbexcpException {
		return locateKey( keyPos ).getPageId();
	}

	public bufferRange getData( int keyPos )
		throws dbexcpException {
		return locateKey( keyPos ).getData();
	}

	public boolean getEndPageFlag() {
		return m_Header.getEndPageFlag();
	}

	public int getFreeSpaceAvailable()
		throws dbexcpException {
		return m_KeyArea.getFreeSpaceAvailable();
	}

	public boolean getIncludeDataFlag() {
		return m_Header.getIncludeDataFlag();
	}

	/**
	 * Unlike locateKey, the key is extracted and localized against the index's control page; the
	 * control page is fixed only for that call.
	 */
	public btreeKey getKey( int keyPos )
		throws dbexcpException {
		btreeKey key = locateKey( keyPos );
		key.extractKey();
		btreeControlPage controlPage = btreeStatic.getControlPage( getControlPageId() );
		key.localizeKey( controlPage );
		controlPage.releasePage();
		return key;
	}

	/**
	 * Binary search for the lower bound: the first position whose key is not less than the search
	 * key, or getNumberOfKeys() when every key is smaller, and 0 on an empty page. With keys 10,
	 * 20, 30: searching 20 tests j=1 (equal, so the end becomes 1), then j=0 (greater, so the
	 * start becomes 1), and returns 1. Searching 35 returns 3.
	 */
	public int getKeyPosition( btreeKey key )
		throws dbexcpException {
		int positionIndex = getNumberOfKeys();
		for ( int i = 0; i < positionIndex ; ) {
			int j = ( i + positionIndex ) / 2;
			int keyCompareIndex = key.compareTo( locateKey( j ), isOldMedia() );
			if ( keyCompareIndex <= 0 ) {
				positionIndex = j;
				continue;
			}
			i = j + 1;
		}

		return positionIndex;
	}

	public boolean getLeafPageFlag() {
		return m_Header.getLeafPageFlag();
	}

	public int getNumberOfKeys() {
		return m_Header.getNumberOfKeys();
	}

	public boolean getRootPageFlag() {
		return m_Header.getRootPageFlag();
	}

	public boolean getTreeModFlag() {
		return m_Header.getTreeModFlag();
	}

	public int getControlPageId() {
		return m_Header.getControlPageId();
	}

	/**
	 * Same retry loop as delete, each time with a top action carrying transxnId. A non-null result
	 * is the separator key left over from a split that the levels below could not place.
	 */
	public btreeKey insert( btreeKey key,
							int tableControlPageId,
							boolean unique,
							btreeLog btreeLog,
							transxnBase transxn,
							short columnCount,
							int transxnId )
		throws dbexcpException {
		while ( true ) {
			try {
				btreeTopAction topAction = new btreeTopAction( transxnId );
				key = insert( key, tableControlPageId, unique, btreeLog, null, transxn, columnCount, topAction );
				return key;
			}
			catch ( btreeException btreeException ) {
			}
		}
	}

	public void redoInitialize()
		throws dbexcpException {
		initialize();
	}

	/**
	 * m_Enumerations is created only by addEnumeration, so that must have run first.
	 */
	public synchronized void removeEnumeration( btreeEnum enumeration ) {
		m_Enumerations.remove( enumeration );
	}

	public void setEndPageFlag( boolean isEndFlag ) {
		m_Header.putEndPageFlag( isEndFlag );
	}

	public void setIncludeDataFlag( boolean isIncludeData ) {
		m_Header.putIncludeDataFlag( isIncludeData );
	}

	public void setLeafPageFlag( boolean isLeafFlag ) {
		m_Header.putLeafPageFlag( isLeafFlag );
	}

	public void setRootPageFlag( boolean isRootFlag ) {
		m_Header.putRootPageFlag( isRootFlag );
	}

	public void setTreeModFlag( boolean isTreeModFlag ) {
		m_Header.putTreeModFlag( isTreeModFlag );
	}

	public void setControlPageId( int controlPageId ) {
		m_Header.putControlPageId( controlPageId );
	}

	/**
	 * The parent class syncs its own state first, then this class syncs its header, offsets and
	 * key-area views.
	 */
	public void synchronizeDataBlock( int flushType )
		throws dbexcpException {
		super.synchronizeDataBlock( flushType );
		synchronizeThisDataBlock( flushType );
	}

	/**
	 * Any exception while formatting gives "ERROR", so this can be called on a half-built page.
	 */
	public String toString() {
		try {
			String string = "\nPageId=" + getPageId() + " nxt=" + getNextPageId() + " prv=" + getPreviousPageId() + " #keys=" + getNumberOfKeys() + " Available=" + getFreeSpaceAvailable() + " " + m_Header + " " + m_KeyArea;
			for ( int i = 0; i < getNumberOfKeys() ; i++ ) {
				string = string + "\n    key# " + i + "=" + locateKey( i ) + " offset=" + m_Offsets.getOffset( i ) + " size=" + locateKey( i ).getStorageSize();
			}
			string = string + "\n";
			return string;
		}
		catch ( Exception exception ) {
			return "ERROR";
		}
	}

	/**
	 * Walks the subtree depth first, fixing each child only while it is printed; a leaf
	 * contributes nothing.
	 */
	public String toStringSubTree() {
		try {
			if ( getLeafPageFlag() ) {
				return "";
			}
			String string = "";
			for ( int j = 0; j < getNumberOfKeys() ; j++ ) {
				btreePage btreePage = getChildPage( j );
				string = string + btreePage.toString();
				string = string + btreePage.toStringSubTree();
				btreePage.releasePage();
			}

			return string;
		}
		catch ( Exception exception ) {
			return "exception " + exception;
		}
	}

	public void validateKeySize( btreeKey key )
		throws dbexcpException {
		// A key plus its offset entry must fit in half of the key area, so any split can leave
		// each page with at least one key; otherwise error 10066 is raised.
		if ( key.getStorageSize() + btreeOffsets.sizeOfEntry() > m_KeyArea.getLength() / 2 ) {
			throw new dbexcpException( 10066, new String[] { "", "", "" } );
		}
	}

	/**
	 * Marks this as the end page. On a non-leaf page the last separator is replaced by its
	 * highest-key form so that it covers everything to the right. The key is extracted before
	 * deleteKey frees its slot, and it is reinserted at its sorted position (-1).
	 */
	void convertToEndPage()
		throws dbexcpException {
		prepareForModify();
		setEndPageFlag( true );
		if ( !getLeafPageFlag() ) {
			int lastKeyIndex = getNumberOfKeys() - 1;
			btreeKey key = locateKey( lastKeyIndex );
			key.extractKey();
			deleteKey( lastKeyIndex );
			key.convertToHighestKey();
			try {
				insertHere( key, -1, null, null );
			}
			catch ( btreeException btreeException ) {
				System.out.println( "ConvertToEnd : Should not occur " + btreeException );
			}
		}
	}

	/**
	 * Takes the index's tree latch, the control page's reorg latch in EXCLUSIVE. The sibling ids
	 * were read before this page's latch was dropped; if they changed meanwhile, the latch is
	 * given back and btreeException restarts the operation. While the latch is held the control
	 * page stays fixed.
	 */
	void getTreeLatch( int prevPageId,
					   int nextPageId )
		throws dbexcpException, btreeException {
		cacheCorePage controlPage = btreeStatic.getControlPage( getControlPageId() );
		controlPage.getReorgLatchObj().getLatch( latchConstants.EXCLUSIVE );
		if ( prevPageId != getPreviousPageId() || nextPageId != getNextPageId() ) {
			releaseTreeLatch();
			throw new btreeException();
		}
	}

	void getSplitLatch( byte latchType )
		throws dbexcpException {
		m_SplitLatchObj.getLatch( latchType );
	}

	void releaseSplitLatch()
		throws dbexcpException {

		m_SplitLatchObj.releaseLatch();
	}

	/**
	 * The header views the first btreePageHdr.sizeOf() bytes of a duplicate of the index area, so
	 * header writes go straight into the page buffer.
	 */
	void locateHeader()
		throws dbexcpException {
		bufferRange bufferRange = m_IndexArea.duplicate();
		bufferRange.setLength( btreePageHdr.sizeOf() );
		m_Header = new btreePageHdr( bufferRange );
	}

	/**
	 * When a transaction is given, its recorded flush pages are written out after the latch is
	 * gone.
	 */
	void releaseTreeLatch( transxnBase transaction )
		throws dbexcpException {
		cacheCorePage controlPage = btreeStatic.getControlPage( getControlPageId() );
		controlPage.getReorgLatchObj().releaseLatch();
		// the tree latch kept the control page fixed, so release it twice
		controlPage.releasePage();
		controlPage.releasePage();
		if ( transaction != null ) {
			transxnManager transxnManager = getTxnManager();
			transxnManager.flushPages( transaction );
		}
	}

	void releaseTreeLatch()
		throws dbexcpException {
		releaseTreeLatch( null );
	}

	/**
	 * Blocks until no one holds the tree latch exclusively, by taking SHARE and dropping it at
	 * once; nothing is left held.
	 */
	void getInstantTreeLatch()
		throws dbexcpException {
		cacheCorePage controlPage = btreeStatic.getControlPage( getControlPageId() );
		controlPage.getReorgLatchObj().getLatch( latchConstants.SHARE );
		controlPage.getReorgLatchObj().releaseLatch();
		controlPage.releasePage();
	}

	/**
	 * Non-blocking form of getInstantTreeLatch: false means someone holds the tree latch
	 * exclusively. The control page fix is released on every path.
	 */
	boolean tryGetInstantTreeLatch()
		throws dbexcpException {
		cacheCorePage controlPage = btreeStatic.getControlPage( getControlPageId() );
		boolean gotLatch;
		try {
			if ( controlPage.getReorgLatchObj().tryGetLatch( latchConstants.SHARE ) ) {
				controlPage.getReorgLatchObj().releaseLatch();
				gotLatch = true;
			}
			else {
				gotLatch = false;
			}
		}
		finally {
			controlPage.releasePage();
		}
		return gotLatch;
	}

	/**
	 * True only when no one holds the split latch at that moment, meaning no inserter is working
	 * below this page.
	 */
	boolean tryGetInstantSplitLatch()
		throws dbexcpException {
		if ( m_SplitLatchObj.tryGetLatch( latchConstants.EXCLUSIVE ) ) {
			m_SplitLatchObj.releaseLatch();
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Chooses how many of the lowest keys move to newSecondPage so that the two pages end up with
	 * byte totals as close as possible, counting the new key at its sorted position. Keys are
	 * moved from position 0 again and again, the split is logged, and then the new key is inserted
	 * into whichever side its position fell on. On a root leaf whose key stays on this side, the
	 * key is not inserted here. Returns whether the key went to the new page.
	 */
	protected boolean balancedMove( btreePage newSecondPage,
									btreeKey key,
									transxnBase transaction,
									btreeTopAction topAction )
		throws dbexcpException {
		Vector vector = new Vector();
		int totalBufForExistingKeys = 0;
		for ( int i = 0; i < getNumberOfKeys() ; i++ ) {
			int sizeOfSrcKey = getKeyStorageSize( i );
			totalBufForExistingKeys += sizeOfSrcKey;
			vector.addElement( new Integer( sizeOfSrcKey ) );
		}

		int vkeyPos = getKeyPosition( key );

		int keyBufferSize = key.getStorageSize();
		// The new key's size is put at its sorted slot, so the running totals below treat it like
		// a key already on the page.
		vector.insertElementAt( new Integer( keyBufferSize ), vkeyPos );
		int iSrcTotal = totalBufForExistingKeys + keyBufferSize;
		int iDstTotal = 0;
		int iMinDiff = iSrcTotal;
		boolean keyInNewPage = false;

		int numOfSplitKeys;
		// Each pass moves one more size from the source total to the destination total and stops
		// once the gap grows. Sizes 10,10,10 plus a new 10 in last position give gaps 20, 0, then
		// 20 > 0, so the loop stops at 3.
		for ( numOfSplitKeys = 1; ; numOfSplitKeys++ ) {
			int lastMovedKeySize = ( (Integer) vector.elementAt( numOfSplitKeys - 1 ) ).intValue();
			iSrcTotal -= lastMovedKeySize;
			iDstTotal += lastMovedKeySize;
			// absolute difference between the two pages
			int iDiff = Math.abs( iSrcTotal - iDstTotal );
			if ( iDiff > iMinDiff ) {
				break;
			}
			iMinDiff = iDiff;
		}

		// The pre-decrement backs out the count that overshot (3 becomes 2 in the example). If the
		// new key's slot is among the moved ones, one fewer existing key moves, because the new
		// key is not on the page yet. In the example, position 3 is not below 2, so two existing
		// keys move and the key stays here.
		keyInNewPage = vkeyPos < --numOfSplitKeys;
		if ( keyInNewPage ) {
			--numOfSplitKeys;
		}
		for ( int j = 0; j < numOfSplitKeys ; j++ ) {
			moveKey( 0, newSecondPage );
		}

		topAction.setTopAction();
		btreeLog btreeLog = new btreeLog();
		btreeLog.writePageSplitLog( this, newSecondPage );
		btreeLog btreeLog1 = new btreeLog();
		btreeLog1.writePageSplitNPLog( this, newSecondPage );
		btreePage btreePage = null;
		if ( keyInNewPage ) {
			btreePage = newSecondPage;
		}
		else if ( !getRootPageFlag() || !getLeafPageFlag() ) {
			btreePage = this;
		}
		if ( btreePage != null ) {
			try {
				btreePage.insertHere( key, -1, transaction, topAction );
			}
			catch ( btreeException btreeException ) {
				System.out.println( "BalancedMove: should not occur " + btreeException );
			}
			if ( btreePage.getLeafPageFlag() ) {
				btreeLog prepareInsLog = new btreeLog();
				prepareInsLog.prepareInsLog( key, btreePage );
			}
			else {
				btreeLog writeInsLog = new btreeLog();
				writeInsLog.writeInsLog( key, btreePage );
			}
		}
		return keyInNewPage;
	}

	/**
	 * Allocates the new page through newPage, resets it and copies this page's leaf, include-data,
	 * end and control-page settings; the root flag is not copied.
	 */
	protected btreePage clonePage( btreePage newPage,
								   cacheIPageFactory pageFactory )
		throws dbexcpException {
		newPage = (btreePage) newPage.allocatePage( pageFactory );
		newPage.prepareForModify();
		newPage.initialize();
		newPage.setLeafPageFlag( getLeafPageFlag() );
		newPage.setIncludeDataFlag( getIncludeDataFlag() );
		newPage.setEndPageFlag( getEndPageFlag() );
		newPage.setControlPageId( getControlPageId() );
		return newPage;
	}

	/**
	 * The highest key on this page, carrying this page's id, which is the separator the parent
	 * needs for it.
	 */
	protected btreeKey getPropagatedKey()
		throws dbexcpException {
		btreeKey key = lastKey();
		key.setPageId( getPageId() );
		return key;
	}

	/**
	 * This override returns null; the constructor reads the range with super.getUsableRange()
	 * instead.
	 */
	protected bufferRange getUsableRange() {
		return null;
	}

	/**
	 * prepareForModify must come before any header write. The header is reset before
	 * derivePageInformation runs, so any views built there see zero keys.
	 */
	protected void initialize()
		throws dbexcpException {
		prepareForModify();
		m_Header.initialize();
		derivePageInformation();
		m_KeyArea.initialize();
	}

	/**
	 * Inserts at keyPos, or at the searched position when keyPos is -1. It returns null if the key
	 * fits, after at most one reorganize; otherwise it splits the page and returns the propagated
	 * key. Before a split on a non-root page, this page's latch is dropped and then retaken after
	 * the previous page's, so latches are taken in the order tree latch, previous page, this page.
	 */
	protected btreeKey insertHere( btreeKey key,
								   int keyPos,
								   transxnBase transaction,
								   btreeTopAction topAction )
		throws dbexcpException, btreeException {
		if ( !m_Dummy ) {
			prepareForModify();
		}
		boolean tryReorganize = true;
		boolean pageLatchAcquired = false;
		boolean treeLatchAcquired = false;
		while ( !( optionalInsert( key, keyPos, transaction ) ) ) {
			// first try to make room by compacting the page, then split it
			if ( tryReorganize ) {
				reorganize();
				tryReorganize = false;
				continue;
			}
			btreePage btreePage = null;
			btreePage btreePage1 = null;
			try {
				// The sibling ids are captured before the latch is released, so getTreeLatch can
				// detect a concurrent change to them.
				if ( !getRootPageFlag() ) {
					int prevPageId = getPreviousPageId();
					int nextPageId = getNextPageId();
					releaseLatch();
					if ( getLeafPageFlag() ) {
                        getTreeLatch( prevPageId, nextPageId );
                        treeLatchAcquired = true;
                        // If the path recorded in the top action changed while no latches were
                        // held, the descent is stale and the whole insert restarts.
                        if ( topAction.isPathModified() ) {
                        	throw new btreeException();
                        }
                        // set loggable
                        topAction.setTopAction();
					}
					btreePage1 = (btreePage) getPreviousPage( btreeStatic.m_PageFactory );
					btreePage1.getLatch( latchConstants.EXCLUSIVE );
					getLatch( latchConstants.EXCLUSIVE );
					pageLatchAcquired = true;
				}
				else {
                    // set loggable
                    topAction.setTopAction();
				}
				// On success the tree latch and this page's latch stay held; the root level of
				// insert drops the tree latch when it ends the top action, and the leaf level
				// releases this page's latch itself. The previous page is released in the finally
				// block.
				return pageSplit( key, transaction, topAction );
			}
			catch ( dbexcpException dbexcpException ) {
				if ( pageLatchAcquired ) {
					releaseLatch();
					pageLatchAcquired = false;
				}
				if ( treeLatchAcquired ) {
					releaseTreeLatch();
					treeLatchAcquired = false;
				}
				throw dbexcpException;
			}
			catch ( btreeException btreeException ) {
				if ( pageLatchAcquired ) {
					releaseLatch();
					pageLatchAcquired = false;
				}
				if ( treeLatchAcquired ) {
					releaseTreeLatch();
					treeLatchAcquired = false;
				}
				throw btreeException;
			}
			catch ( Exception exception ) {
				if ( pageLatchAcquired ) {
					releaseLatch();
					pageLatchAcquired = false;
				}
				if ( treeLatchAcquired ) {
					releaseTreeLatch();
					treeLatchAcquired = false;
				}
				// Any other failure is wrapped in a runtime-execution dbexcpException once the
				// latches taken here are released.
				throw new dbexcpException( dbexcpException.dbexcpRuntimeExecution, exception.getMessage() );
			}
			finally {
				if ( btreePage1 != null ) {
					btreePage1.releaseLatchAndPage();
					btreePage1 = null;
				}
				if ( btreePage != null ) {
					btreePage.releaseLatchAndPage();
					btreePage = null;
				}
			}
		}
		return null;
	}

	/**
	 * Expects at least one key; on an empty page the position would be -1.
	 */
	protected btreeKey lastKey()
		throws dbexcpException {
		return locateKey( getNumberOfKeys() - 1 );
	}

	/**
	 * Copies the key to the other page's end and then deletes it here; calling it with position 0
	 * again and again moves keys in ascending order.
	 */
	protected void moveKey( int keyToMovePos,
							btreePage firstPage )
		throws dbexcpException {
		copyKey( keyToMovePos, firstPage );
		deleteKey( keyToMovePos );
	}

	/**
	 * Splits this page into a new page cloned from the previous page. The tree-modified flag is
	 * set on this page, the previous page and the new page, so concurrent descents through them
	 * retry via verifyTreeModified. After balancedMove, the new page's highest key becomes the key
	 * to propagate. The index's control page then counts one more page, and one more leaf page
	 * when the new page is a leaf, and that change is logged.
	 */
	protected btreeKey pageSplit( btreeKey key,
								  transxnBase transaction,
								  btreeTopAction topAction )
		throws dbexcpException {
		m_PageSpliting = true;
		btreePage firstPage = (btreePage) getPreviousPage( btreeStatic.m_PageFactory );
		btreePage secondPage = clonePage( firstPage, btreeStatic.m_PageFactory );
		secondPage.getLatch( latchConstants.EXCLUSIVE );
		setTreeModFlag( true );
		firstPage.setTreeModFlag( true );
		firstPage.releasePage();
		secondPage.setTreeModFlag( true );
		secondPage.setEndPageFlag( false );
		m_SplitedNewPageId = secondPage.getPageId();
		balancedMove( secondPage, key, transaction, topAction );
		btreeKey propagatedKey = secondPage.getPropagatedKey();
		propagatedKey.extractKey();
		// Both halves are recorded for flushing in the transaction, which expects transaction to
		// be non-null on this path.
		transaction.addFlushPage( getPageId() );
		transaction.addFlushPage( secondPage.getPageId() );
		m_PageSpliting = false;
		m_SplitedNewPageId = -1;
		secondPage.releaseLatchAndPage();
		btreeControlPage controlPage_new = btreeStatic.getControlPageForModify( secondPage.getControlPageId() );
		controlPage_new.getLatch( latchConstants.EXCLUSIVE );
		controlPage_new.incUpdPageCount( 1, secondPage.getLeafPageFlag() ? 1 : 0 );
		btreeLog log = new btreeLog();
		log.writeCPLog( controlPage_new, btreeLogConstants.BTREE_PAGECOUNT, 1, secondPage.getLeafPageFlag() ? 1 : 0 );
		controlPage_new.releaseLatchAndPage();
		return propagatedKey;
	}

	/**
	 * Only leaf pages take part. The key is compared with its left neighbour (the key before
	 * insPosition, or the last key of a leaf previous page) and its right neighbour (the key at
	 * insPosition, or the first key of a non-empty leaf next page), and the larger
	 * compareToAndIndex result decides which control-page counter changes by increment. A side
	 * with no neighbour counts as -1, and if both sides are negative 1 is used. For example, left
	 * 3 and right -1 update slot 2; a maximum of 0 updates nothing. When called from delete, the
	 * key has already been removed, so insPosition then points at the key that followed it.
	 */
	private void adjustSF( btreeKey key,
						   int insPosition,
						   int increment )
		throws dbexcpException {

		boolean oldMedia = !getCacheManager().isNewMedia();
		int leftSF = -1;
		int rightSF = -1;
		if ( !getLeafPageFlag() ) {
			return;
		}
		int keyCount = getNumberOfKeys();
		if ( insPosition > 0 && keyCount > 0 ) {
			leftSF = key.compareToAndIndex( getKey( insPosition - 1 ), oldMedia );
		}
		else if ( !getRootPageFlag() ) {
			btreePage previousPage = btreeStatic.getPage( getPreviousPageId() );
			if ( previousPage.getLeafPageFlag() ) {
				leftSF = key.compareToAndIndex( previousPage.getKey( previousPage.getNumberOfKeys() - 1 ), oldMedia );
			}
			previousPage.releasePage();
		}
		if ( insPosition < keyCount ) {
			rightSF = key.compareToAndIndex( getKey( insPosition ), oldMedia );
		}
		else if ( !getEndPageFlag() ) {
			btreePage nextPage = btreeStatic.getPage( getNextPageId() );
			if ( nextPage.getLeafPageFlag() && nextPage.getNumberOfKeys() > 0 ) {
				rightSF = key.compareToAndIndex( nextPage.getKey( 0 ), oldMedia );
			}
			nextPage.releasePage();
		}
		int maxSF = Math.max( leftSF, rightSF );
		if ( maxSF < 0 ) {
			maxSF = 1;
		}

		if ( maxSF > 0 ) {
			btreeControlPage controlPage = btreeStatic.getControlPageForModify( getControlPageId() );
			// change sf index no2
			controlPage.incUpdSF( maxSF - 1, increment );
			btreeLog log = new btreeLog();
			// change sf index no2
			log.writeCPLog( controlPage, btreeLogConstants.BTREE_SF_INC, maxSF - 1, increment );
			controlPage.releasePage();
		}
	}

	/**
	 * Tells every registered cursor that a key was inserted or removed at keyPos, so each keeps
	 * pointing at the same key.
	 */
	private synchronized void adjustPositions( int keyPos,
											   boolean isInsert )
		throws dbexcpException {
		if ( m_Enumerations == null ) {
			return;
		}
		for ( Enumeration enumeration = m_Enumerations.elements(); enumeration.hasMoreElements() ; ) {
			btreeEnum enum1 = (btreeEnum) enumeration.nextElement();
			enum1.adjustPosition( keyPos, isInsert );
		}
	}

	/**
	 * Debug check that acts on only one fixed page id. It checks that the key area length equals
	 * the index area minus the offsets and the header, and that each key's storage is valid; on a
	 * layout mismatch the process exits.
	 */
	private void checkIntegrity()
		throws dbexcpException {
		if ( getPageId() != 22 ) {
			return;
		}
		if ( m_KeyArea.getLength() != m_IndexArea.getLength() - m_Offsets.getLength() - btreePageHdr.sizeOf() ) {
			traceOut.print( true );
			traceOut.printLine( "index area mismatch: " + "index area=" + m_IndexArea.getLength() + " key area=" + m_KeyArea.getLength() + " offsets=" + m_Offsets.getLength() + " header=" + btreePageHdr.sizeOf() );
			( new Exception() ).printStackTrace();
			System.exit( 1 );
		}
		for ( int i = 0; i < getNumberOfKeys() ; i++ ) {
			int j = m_Offsets.getOffset( i );

			m_KeyArea.checkForValidKey( j, locateKey( i ).getStorageSize() );
			btreeKey key = locateKey( i );
		}

	}

	/**
	 * Writes this page's whole index area into sourceBuffer from offset 0; reorganize uses it to
	 * overwrite the real page with the compacted scratch copy.
	 */
	private void copyNewIndexArea( bufferRange sourceBuffer ) {
		sourceBuffer.putBuffer( 0, m_IndexArea );
	}

	private void copyKey( int keyIndex,
						  btreePage firstPage )
		throws dbexcpException {
		try {
			// Keys are copied in order, so each goes last; a search would compare keys read back
			// from a page, which are not marked complimented.
			firstPage.insertHere( locateKey( keyIndex ), firstPage.getNumberOfKeys(), null, null );
		}
		catch ( btreeException btreeException ) {
			System.out.println( "copyKey:should not occur" + btreeException );
		}
	}

	/**
	 * Recursive delete under the same latch coupling as insert. A non-leaf page recurses into the
	 * child at the key's position; if the child reports that it emptied and unlinked itself, this
	 * page is latched again and its separator at that position is deleted. Returns true only when
	 * this page, not being the end page, ends with zero keys and is removed from the chain.
	 */
	private boolean delete( btreeKey key,
							int tableControlPageId,
							boolean isUnique,
							btreeLog btreeLog,
							btreePage currentNode,
							short multiColumnCount,
							btreeTopAction topAction )
		throws dbexcpException, btreeException {
		btreePage firstPage = null;
		btreePage secondPage = null;
		try {
			latchThisAndReleaseParent( currentNode, true );
			int delPosition = getKeyPosition( key );
			if ( !getLeafPageFlag() ) {
				btreePage childPage = getChildPage( delPosition );
				boolean isKeyDeleted = childPage.delete( key, tableControlPageId, isUnique, btreeLog, this, multiColumnCount, topAction );
				childPage.releasePage();
				// At the root, an unused top action is closed here and the tree latch it held is
				// released.
				if ( getRootPageFlag() && !isKeyDeleted && topAction.isTopActionOn() ) {
					topAction.endTopAction();
					releaseTreeLatch();
				}
				if ( !isKeyDeleted ) {
					return false;
				}
				// The child's latchThisAndReleaseParent already released this page's latch, so it
				// must be taken again before the separator is deleted.
				getLatch( latchConstants.EXCLUSIVE );
			}
			prepareForModify();
			if ( getLeafPageFlag() ) {
				// skipNextKey makes lockNextKey lock the key after the one being deleted, not the
				// deleted key itself.
				lockNextKey( tableControlPageId, delPosition, true, multiColumnCount );
			}
			// Deleting the only key of a non-end leaf empties it, so the tree latch and exclusive
			// latches on both siblings are taken first, in the order previous page, this page,
			// next page. When previous and next are the same page, it is latched only once, as
			// firstPage.
			if ( getLeafPageFlag() && getNumberOfKeys() == 1 && !getEndPageFlag() ) {
				int prevPageId = getPreviousPageId();
				int nextPageId = getNextPageId();
				releaseLatch();
				getTreeLatch( prevPageId, nextPageId );
				firstPage = (btreePage) getPreviousPage( btreeStatic.m_PageFactory );
				firstPage.getLatch( latchConstants.EXCLUSIVE );
				getLatch( latchConstants.EXCLUSIVE );
				if ( nextPageId != prevPageId ) {
					secondPage = (btreePage) getNextPage( btreeStatic.m_PageFactory );
					secondPage.getLatch( latchConstants.EXCLUSIVE );
				}
			}
			btreeKey deletedKey = deleteKey( delPosition );
			// The key read back from the page is logged with the complimented marks of the key
			// being deleted, so an undo puts it back where it was.
			for ( int i = 0; i < key.size() ; i++ ) {
				deletedKey.getBufferElement( i ).setComlimented( key.getBufferElement( i ).isComplimented() );
			}
			btreeLog btreeLogDel = new btreeLog();
			btreeLogDel.writeDelLog( deletedKey, this, btreeLog );
			// Runs with -1 after the key is gone, undoing the counter step that was made when the
			// key was inserted.
			adjustSF( key, delPosition, -1 );
			// The emptied page is unlinked under a top action. The control page counts one fewer
			// page, and one fewer leaf page when this is a leaf. The previous page is flagged as
			// tree-modified so readers passing through it retry.
			if ( getNumberOfKeys() == 0 && !getEndPageFlag() ) {
				btreeControlPage controlPage = btreeStatic.getControlPageForModify( getControlPageId() );
				controlPage.getLatch( latchConstants.SHARE );
				controlPage.incUpdPageCount( -1, getLeafPageFlag() ? -1 : 0 );
				btreeLog btreeLogCP = new btreeLog();
				btreeLogCP.writeCPLog( controlPage, btreeLogConstants.BTREE_PAGECOUNT, -1, getLeafPageFlag() ? -1 : 0 );
				controlPage.releaseLatchAndPage();
				topAction.setTopAction();
				if ( !getLeafPageFlag() ) {
					firstPage = (btreePage) getPreviousPage( btreeStatic.m_PageFactory );
					firstPage.getLatch( latchConstants.EXCLUSIVE );
					secondPage = (btreePage) getNextPage( btreeStatic.m_PageFactory );
					secondPage.getLatch( latchConstants.EXCLUSIVE );
				}
				firstPage.prepareForModify();
				firstPage.setTreeModFlag( true );
				// Pages of the internal space-relation index are freed outright; for any other
				// index the page goes through splitPage and is then recorded with the
				// space-relation manager under this page's LSN.
				boolean isSynspace = ( getControlPageId() == ( new syscatIntSpaceRel() ).getInternalPageId() );
				if ( isSynspace ) {
					freePage();
				}
				else {
					splitPage();
				}
				releaseLatch();
				firstPage.releaseLatchAndPage();
				if ( secondPage != null ) {
					secondPage.releaseLatchAndPage();
				}
				if ( !isSynspace ) {
					sprelManager.getSprelManager().addEntry( getLSN().getFileNumber(), getLSN().getBytesOffset(), getPageId(), 0, 5, 0, 0, 0, "", 1 );
				}
				return true;
			}
			if ( topAction.isTopActionOn() ) {
				topAction.endTopAction();
				releaseTreeLatch();
			}
			releaseLatch();
			return false;
		}
		catch ( btreeException e ) {
			// On a btreeException the page fix is released, except on the root, whose fix is left
			// to the caller.
			if ( !getRootPageFlag() ) {
				releasePage();
			}
			throw e;
		}
	}

	/**
	 * The key is read through getKey before its storage is freed. Then its offset entry is
	 * removed, the storage freed, the count lowered and the cursors shifted. Returns the removed
	 * key.
	 */
	private btreeKey deleteKey( int keyToDeletePos )
		throws dbexcpException {
		btreeKey key = getKey( keyToDeletePos );
		short keyOffset = m_Offsets.getOffset( keyToDeletePos );
		m_Offsets.delete( keyToDeletePos );
		m_KeyArea.freeKey( keyOffset );
		m_Header.putNumberOfKeys( (short) ( getNumberOfKeys() - 1 ) );
		adjustPositions( keyToDeletePos, false );
		return key;
	}

	/**
	 * Checks that the key at keyPosition matches keyToVerify. In recovery any non-zero comparison
	 * fails. Otherwise a difference whose magnitude is up to keyToVerify.size() + 1 is accepted;
	 * with a 3-element key, results from -4 to 4 pass.
	 */
	private boolean verifyDeleteKey( int keyPosition,
									 btreeKey keyToVerify,
									 boolean forRecovery )
		throws dbexcpException {
		int keyCount = getNumberOfKeys();
		// keyPosition equal to keyCount fails this test.
		if ( keyCount == 0 || keyCount <= keyPosition ) {
			return false;
		}
		btreeKey key = getKey( keyPosition );
		int diff = keyToVerify.compareTo( key, isOldMedia() );
		if ( diff != 0 && ( forRecovery || !( forRecovery ) && Math.abs( diff ) > keyToVerify.size() + 1 ) ) {
			return false;
		}
		return true;
	}

	/**
	 * Builds only the views that are null: the offsets start right after the header and are sized
	 * by the current key count, and the key area starts after the header and offsets. To rebuild
	 * them, a caller must null them first, as a read synchronize does.
	 */
	private void derivePageInformation()
		throws dbexcpException {
		if ( m_Offsets == null ) {
			m_Offsets = new btreeOffsets( m_IndexArea, btreePageHdr.sizeOf(), getNumberOfKeys() );
		}
		if ( m_KeyArea == null ) {
			m_KeyArea = (btreeKeyArea) m_IndexArea.duplicate( new btreeKeyAreaFactory() );
			m_KeyArea.seekRelative( btreePageHdr.sizeOf() + m_Offsets.getLength() );
		}
	}

	/**
	 * The child is fixed by btreeStatic.getPage; the caller must release it.
	 */
	private btreePage getChildPage( int keyPos )
		throws dbexcpException {
		return btreeStatic.getPage( getChildPageId( keyPos ) );
	}

	private btreeKey insert( btreeKey key,
							 int tableControlPageId,
							 boolean isUnique,
							 btreeLog btreeLog,
							 btreePage currentNode,
							 short multiColumnCount,
							 btreeTopAction topAction )
		throws dbexcpException, btreeException {
		return insert( key, tableControlPageId, isUnique, btreeLog, currentNode, getCurrentTransaction(), multiColumnCount, topAction );
	}

	/**
	 * Records the path, couples latches down from currentNode and holds this page's split latch in
	 * SHARE until the finally block. On a leaf it takes the next-key lock, rejects duplicates for
	 * unique indexes, takes the row lock and inserts. On a non-leaf it recurses and then inserts
	 * any key the child propagates, passing a further split key up. The root level ends the top
	 * action, writes the deferred log and releases the tree latch.
	 */
	private btreeKey insert( btreeKey key,
							 int tableControlPageId,
							 boolean isUnique,
							 btreeLog btreeLog,
							 btreePage currentNode,
							 transxnBase transaction,
							 short multiColumnCount,
							 btreeTopAction topAction )
		throws dbexcpException, btreeException {
		boolean isCommit = false;
		boolean locked = false;
		try {
			// keep track of pages to latch down
			topAction.addToPathArray( currentNode );

			// latch this page and release parent page
			latchThisAndReleaseParent( currentNode, true );

			// shared split latch on this page
			getSplitLatch( latchConstants.SHARE );
			locked = true;

			if ( getLeafPageFlag() ) {
				int position = getKeyPosition( key );
				// get lock on next key
				collxnVector keyLockVector = lockNextKey( tableControlPageId, position, false, multiColumnCount );
				// For unique indexes, the key is compared with its right neighbour (slot 2) and
				// left neighbour (slot 3). It is a duplicate when the magnitude of a comparison
				// equals key.size(), or 0 on include-data pages, unless the key counts as null.
				if ( isUnique ) {
					btreeKey prevKey = (btreeKey) keyLockVector.elementAt( 2 );
					btreeKey currentKey = (btreeKey) keyLockVector.elementAt( 3 );
					int status = key.size();
					if ( getIncludeDataFlag() ) {
						status = 0;
					}
					if ( ( ( prevKey != null ) && ( Math.abs( key.compareTo( prevKey, isOldMedia() ) ) == status ) || ( ( currentKey != null ) && ( Math.abs( key.compareTo( currentKey, isOldMedia() ) ) == status ) ) ) && !( key.isNull( getIncludeDataFlag() ) ) ) {
						releaseLatch();
						String as[] = {
										  "", ""
									  };
						throw new dbexcpException( dbexcpException.dbexcpDERowAlreadyExists, as );
					}
				}
				adjustSF( key, position, 1 );
				// The row-lock key is the last key element when multiColumnCount is 1, the key's
				// data when it is 0, and a generated multi-column key otherwise; lockNextKey
				// builds its lock key the same way.
				if ( getIncludeDataFlag() && tableControlPageId != 0 ) {
					bufferRange lockKey = null;
					if ( multiColumnCount == 1 ) {
						lockKey = key.getBufferElement( key.size() - 1 );
					} else if ( multiColumnCount == 0 ){
						lockKey = key.getData();
					} else {
						lockKey = key.generateMultiColLockKey( multiColumnCount );
					}
					tableStatic.getRowLock( transaction, tableControlPageId, lockKey, (byte)5, true );
				}
				// A null result means the key fit on this page; non-null means the page split and
				// the returned key must go into the parent.
				btreeKey newKey = insertHere( key, position, transaction, topAction );
				if ( newKey == null ) {
					if ( getLeafPageFlag() ) {
						btreeLog writeInsLog = new btreeLog();
						writeInsLog.writeInsLog( key, this, btreeLog, transaction );
					}
					else {
						isCommit = true;
						topAction.endTopAction();
						btreeLog defferedLog = btreeLog.getDeferLog();
						defferedLog.writeDeferLog( btreeLog );
					}
				}
				releaseLatch();
				if ( isCommit ) {
					transxnManager transxnManager = getTxnManager();
					transxnManager.flushPages( transaction );
				}
				if ( keyLockVector != null ) {
					// The next-key lock from lockNextKey is released after the insert is done,
					// using the lock key and hold duration it recorded.
					releaseRowLock( tableControlPageId, keyLockVector );
				}
				return newKey;
			}
			// get child page
			btreePage childPage = getChildPage( getKeyPosition( key ) );
			btreeKey newKey = childPage.insert( key, tableControlPageId, isUnique, btreeLog, this, multiColumnCount, topAction );

			childPage.releasePage();

			if ( newKey != null ) {
				boolean flag2 = false;
				btreeKey splitKey;
				try {
					getLatch( latchConstants.EXCLUSIVE );
					flag2 = true;
					// The propagated key is read back from a page, so it takes the complimented
					// marks of the key being inserted before it is placed.
					for ( int i = 0; i < newKey.size() ; i++ ) {
						newKey.getBufferElement( i ).setComlimented( key.getBufferElement( i ).isComplimented() );
					}
					// insert the key
					splitKey = insertHere( newKey, -1, transaction, topAction );
				}
				finally {
					if ( flag2 ) {
						releaseLatch();
					}
				}
				// Only an insert that fit here is logged; after a split, splitKey carries the next
				// key up to this page's caller.
				if ( splitKey == null ) {
					btreeLog writeInsLog2 = new btreeLog();
					writeInsLog2.writeInsLog( newKey, this, btreeLog );
				}
				newKey = splitKey;
			}
			// Only the root finishes the top action that a split started, so the tree latch is
			// held until the whole path has absorbed the split.
			if ( getRootPageFlag() && topAction.isTopActionOn() ) {
				topAction.endTopAction();
				btreeLog defferedLog2 = btreeLog.getDeferLog();
				defferedLog2.writeDeferLog( btreeLog );
				releaseTreeLatch( transaction );
			}

			return newKey;
		}
		catch ( btreeException | dbexcpException e ) {
			if ( !getRootPageFlag() ) {
				releasePage();
			}
			throw e;
		}
		finally {
			if ( locked ) {
				releaseSplitLatch();
			}
		}
	}

	private btreeKey locateKey( int keyPos )
		throws dbexcpException {
		// The two flags come from the page type: whether this is a leaf of an include-data index,
		// and whether this is a non-leaf page.
		return m_KeyArea.locateKey( m_Offsets.getOffset( keyPos ), getIncludeDataFlag() && getLeafPageFlag(), !getLeafPageFlag() );
	}

	/**
	 * Returns null when there is no table to lock. Otherwise it returns the vector [lock key, hold
	 * duration, right key, left key]. The left key comes from this page or from the last key of a
	 * leaf previous page, and the right key from this page or the first key of the next page. With
	 * no right key, a row pointer of (0,0) is locked instead. Neighbour pages are latched and
	 * fixed only inside this call.
	 */
	private collxnVector lockNextKey( int tableControlPageId,
									  int keyPos,
									  boolean skipNextKey,
									  short multiColumnCount )
		throws dbexcpException, btreeException {
		if ( tableControlPageId == 0 ) {
			return null;
		}
		btreeKey rightKey = null;
		btreeKey leftKey = null;
		int pageInUse = 0;
		int pageLatchRequired = 0;
		boolean newKey = false;
		collxnVector vector = new collxnVector( 2 );
		walLSN pageLSN = null;
		// The key count and the LSN are read now, so a later re-latch can tell whether the page
		// changed while unlatched.
		int keyIndex = getNumberOfKeys();
		pageLSN = getLSN();
		// previous page is set to null
		btreePage previousPage = null;
		// next page is set to null
		btreePage nextPage = null;
		try {

			// verify whether the position is greater than 0
			if ( keyPos > 0 ) {
				// get the left key
				leftKey = getKey( keyPos - 1 );
			} else if ( !getRootPageFlag() ) {
				// NOTE: should be on the same tree, do not need tree latch
				// get previous page
				previousPage = btreeStatic.getPage( getPreviousPageId() );
				// verify whether it is a leaf page
				if ( previousPage.getLeafPageFlag() ) {
					// now get a conditional latch
					if ( !( previousPage.tryGetLatch( latchConstants.SHARE ) ) ) {
						// A conditional latch on the previous page failed. To wait for it, this
						// page's latch is dropped, then the previous page is latched and this page
						// is latched again; a changed LSN means this page changed meanwhile, so
						// btreeException restarts the operation.
						releaseLatch();
						pageLatchRequired = 0;
						// obtain a latch
						previousPage.getLatch( latchConstants.SHARE );
						pageLatchRequired = 1;
						getLatch( latchConstants.EXCLUSIVE );
						pageInUse = 1;
						// verify whether the pageLSN matches with the one we hold.
						if ( pageLSN.compareTo( getLSN() ) != 0 ) {
							releaseLatch();
							pageInUse = 0;
							previousPage.releaseLatchAndPage();
							pageLatchRequired = 0;
							previousPage = null;
							throw new btreeException();
						}
					}
					// The previous page's latch is held from here on, so the finally block must
					// release it.
					pageLatchRequired = 1;
					leftKey = previousPage.getKey( previousPage.getNumberOfKeys() - 1 );
				}
			}
			if ( skipNextKey ) {
				// When deleting, the right neighbour is the key after the one at keyPos.
				keyPos++;
			}
			// verify whether index position is less than number of keys.
			if ( keyPos < keyIndex ) {
				// get the key at current position
				rightKey = getKey( keyPos );
			} else if ( !getEndPageFlag() ) {
				// get next page
				nextPage = btreeStatic.getPage( getNextPageId() );
				// obtain next page latch
				nextPage.getLatch( latchConstants.SHARE );
				// newKey records whether the next page's latch is held, so the finally block knows
				// whether to release it.
				newKey = true;
				// verify whether it is leaf page and has key
				if ( nextPage.getLeafPageFlag() && nextPage.getNumberOfKeys() > 0 ) {
					// grab the first key on the page
					rightKey = nextPage.getKey( 0 );
				}
			}
			// initialize the lock buffer
			bufferRange next = null;
			// verify whether right key is obtained
			if ( rightKey != null ) {
				if ( multiColumnCount == 1 ){
					next = rightKey.getBufferElement( rightKey.size() - 1 );
				} else if ( multiColumnCount == 0 ) {
					next = rightKey.getData();
				} else {
					next = rightKey.generateMultiColLockKey( multiColumnCount );
				}
			} else {
				// right key not found use end of file pointer
				next = new tableRowPointer( 0, 0 ).getBuffer();
			}
			// Stays -1 unless the transaction is serializable.
			int holdDuration = -1;
			// get the current transaction
			transxnBase ctxn = getCurrentTransaction();

			boolean isSerializable = ctxn.isSerializable();
			if ( isSerializable ) {
				holdDuration = getRowLock( tableControlPageId, next, false );
				// When the no-wait attempt returns 5, all page latches are dropped, the lock is
				// requested with waiting, and this page and the next page are latched again. A
				// changed LSN then means the page moved on, and btreeException forces a retry.
				if ( holdDuration == 5 ) {
					if ( previousPage != null ) {
						previousPage.releaseLatchAndPage();
						previousPage = null;
					}
					releaseLatch();
					if ( nextPage != null ) {
						nextPage.releaseLatch();
						newKey = false;
					}
					holdDuration = getRowLock( tableControlPageId, next, true );
					getLatch( latchConstants.EXCLUSIVE );
					if ( pageLSN.compareTo( getLSN() ) != 0 ) {
						releaseLatch();
						pageInUse = 0;
						throw new btreeException();
					}
					if ( nextPage != null ) {
						nextPage.getLatch( latchConstants.EXCLUSIVE );
						newKey = true;
					}
				}
			}

			// add the lock key
			vector.addElement( next );
			// add the lock hold duration
			vector.addElement( new Integer( holdDuration ) );
			// add the right key
			vector.addElement( rightKey );
			// add the left key
			vector.addElement( leftKey );

			return vector;
		} finally {
			if ( nextPage != null ) {
				if ( newKey ) {
					nextPage.releaseLatch();
				}
				nextPage.releasePage();
			}
			if ( previousPage != null ) {
				if ( pageLatchRequired != 0 ){
					previousPage.releaseLatch();
				}

				previousPage.releasePage();
			}
		}
	}

	private int getRowLock( int tableControlPageId,
							bufferRange bufForKey,
							boolean isWait )
		throws dbexcpException {
		// Lock mode 5 is passed without waiting unless isWait is set; the returned hold duration
		// is what releaseRowLock later uses.
		return tableStatic.getRowLock( tableControlPageId, bufForKey, (byte) 5, isWait );
	}

	/**
	 * Reads slots 0 and 1 of the vector lockNextKey built.
	 */
	private void releaseRowLock( int tableControlPageId,
								 collxnVector keyVector ) {
		bufferRange nextBuf = (bufferRange) keyVector.elementAt( 0 );
		Integer lockDuration = (Integer) keyVector.elementAt( 1 );
		tableStatic.releaseRowLock( tableControlPageId, nextBuf, lockDuration );
	}

	private int getKeyStorageSize( int keyPos )
		throws dbexcpException {
		return m_KeyArea.getKeyStorageSize( m_Offsets.getOffset( keyPos ) );
	}

	/**
	 * putKey returns the key's offset in the key area, or a value of 0 or less when there is no
	 * room, in which case the page is left unchanged. The position search runs before the count is
	 * raised, so the new key's own storage is not yet visible to it.
	 */
	boolean optionalInsert( btreeKey key,
							int keyPos,
							transxnBase transaction )
		throws dbexcpException {
		int nextOffset = m_KeyArea.putKey( key );
		if ( nextOffset <= 0 ) {
			return false;
		}
		if ( keyPos < 0 ) {
			keyPos = getKeyPosition( key );
		}
		m_Offsets.insertOffset( keyPos, nextOffset );
		m_Header.putNumberOfKeys( (short) ( getNumberOfKeys() + 1 ) );
		derivePageInformation();
		adjustPositions( keyPos, true );
		return true;
	}

	/**
	 * Replays a key deletion under an exclusive latch. The key at its lower-bound position must
	 * match exactly. On a mismatch during redo, the latch is dropped and the deletion is replayed
	 * through the index from its control page, since the key lives elsewhere; outside redo, a
	 * mismatch only prints a message. A redo writes a delete compensation record chained to
	 * lastLog; otherwise the page LSN is set to lastLog's.
	 */
	void recDeleteKey( btreeKey key,
					   boolean isRedo,
					   btreeLog lastLog )
		throws dbexcpException {
		boolean locked = false;
		try {
			getLatch( latchConstants.EXCLUSIVE );
			locked = true;
			int keyPos = getKeyPosition( key );
			boolean isValidKey = verifyDeleteKey( getKeyPosition( key ), key, true );
			if ( isRedo && !isValidKey ) {
				releaseLatch();
				locked = false;
				btreeIndex btreeIndex = new btreeIndex( getControlPageId() );
				btreeIndex.recDeleteKey( key, isRedo, lastLog );
				return;
			}
			if ( !isRedo && !isValidKey ) {
				System.out.println( "Error in recovery : Expected key " + key + " bug got key " + getKey( keyPos ) + " index first page " + getControlPageId() + " error in page " + getPageId() );
				return;
			}
			prepareForModify();
			btreeKey newKey = deleteKey( getKeyPosition( key ) );
			if ( isRedo ) {
				btreeLog btreeLog = new btreeLog();
				btreeLog.writeDelClrLog( key, this, lastLog );
			}
			else {
				modifyLSN( lastLog.getLSN() );
			}
		}
		finally {
			if ( locked ) {
				releaseLatch();
			}
		}
	}

	/**
	 * With isRedo, the insert is handed entirely to the index from its control page. Otherwise it
	 * is tried here, once more after a reorganize, and on success the page LSN is set to
	 * lastLog's. If it still does not fit, the latch is released and the index places the key.
	 */
	void recInsertKey( btreeKey key,
					   boolean isRedo,
					   btreeLog lastLog )
		throws dbexcpException {
		boolean isLocked = false;
		if ( isRedo ) {
			btreeIndex btreeIndex = new btreeIndex( getControlPageId() );
			btreeIndex.recInsertKey( key, isRedo, lastLog );
			return;
		}
		try {
			getLatch( latchConstants.EXCLUSIVE );
			isLocked = true;
			prepareForModify();
			boolean flag1 = false;
			flag1 = optionalInsert( key, -1, null );

			if ( !flag1 ) {
				reorganize();
				flag1 = optionalInsert( key, -1, null );
			}
			if ( flag1 ) {
				modifyLSN( lastLog.getLSN() );
				return;
			}
			else {
				if ( isLocked ) {
					releaseLatch();
					isLocked = false;
				}
				btreeIndex btreeIndexTable = new btreeIndex( getControlPageId() );
				btreeIndexTable.recInsertKey( key, isRedo, lastLog );
			}
			return;
		}
		finally {
			if ( isLocked ) {
				releaseLatch();
			}
		}
	}

	/**
	 * Each delete shifts the remaining keys left, so removing position 0 originalNumberOfKeys
	 * times drops the first keys. The page fix is released at the end, so callers must not release
	 * it again.
	 */
	void redoOldPageSplit( short redoNumOfKeys,
						   short originalNumberOfKeys,
						   btreeLog lastLog )
		throws dbexcpException {
		prepareForModify();
		// The keys shift left after each delete, so position 0 is deleted each time.
		for ( int i = 0; i < originalNumberOfKeys ; i++ ) {
			deleteKey( 0 );
		}
		modifyLSN( lastLog.getLSN() );
		releasePage();
	}

	/**
	 * Rebuilds the new page of a split from the logged keys, each inserted at its sorted position,
	 * as a non-end page of the given index, and then stamps lastLog's LSN.
	 */
	void redoNewPageSplit( int controlPageId,
						   collxnVector pageDescVector,
						   boolean isLeaf,
						   boolean isIncludeData,
						   boolean isRedo,
						   btreeLog lastLog )
		throws dbexcpException {
		initialize();
		setLeafPageFlag( isLeaf );
		setIncludeDataFlag( isIncludeData );
		setEndPageFlag( false );
		setControlPageId( controlPageId );

		for ( collxnIEnumerator enumeration = pageDescVector.elements(); enumeration.hasMoreElements() ; ) {
			try {
				insertHere( (btreeKey) enumeration.nextElement(), -1, null, null );
			}
			catch ( btreeException btreeException ) {
				System.out.println( "redoNewPageSplit: should not occur " + btreeException );
			}
		}
		modifyLSN( lastLog.getLSN() );
	}

	/**
	 * The key count is read once, because each move lowers it; every key goes back to the given
	 * page in ascending order.
	 */
	private void undoNewPageSplit( int newFirstSibPageId,
								   btreeLog lastLog )
		throws dbexcpException {
		btreePage firstPage = btreeStatic.getPage( newFirstSibPageId );
		int numOfKeys = getNumberOfKeys();
		for ( int i = 0; i < numOfKeys ; i++ ) {
			moveKey( 0, firstPage );
		}
		firstPage.releasePage();
	}

	/**
	 * Compacts the page by copying every key in order into a scratch page of the same size, so
	 * freed space can be reused. synchronizeThisDataBlock is called on the scratch page before its
	 * bytes are copied over this page's index area, and on this page afterwards, so its header,
	 * offsets and key area match the copied bytes.
	 */
	private void reorganize()
		throws dbexcpException {
		btreePage newPage = new btreePage( getPageId(), true );
		newPage.generateDummy( this );
		for ( int i = 0; i < getNumberOfKeys() ; i++ ) {
			copyKey( i, newPage );
		}

		newPage.synchronizeThisDataBlock( 1 );
		newPage.copyNewIndexArea( m_IndexArea );
		synchronizeThisDataBlock( 0 );
	}

	/**
	 * Latch coupling: the child is latched before the parent is released. In conditional mode, a
	 * leaf takes latch type 2 and a non-leaf type 1; otherwise type 1 is always used. If the tree
	 * was modified, verifyTreeModified has already dropped both latches, and btreeException
	 * restarts the descent.
	 */
	protected void latchThisAndReleaseParent( btreePage parentPage,
											 boolean isConditional )
		throws dbexcpException, btreeException {
		byte lat = -1;
		if ( isConditional ) {
			lat = (byte) ( getLeafPageFlag() ? 2 : 1 );
		}
		else {
			lat = 1;
		}
		getLatch( lat );
		if ( verifyTreeModified( parentPage ) ) {
			throw new btreeException();
		}
		if ( parentPage != null ) {
			parentPage.releaseLatch();
		}
	}

	/**
	 * Returns true when the tree-modified flag is set, after dropping this page's and the parent's
	 * latches. If the tree latch is free and no inserter holds the split latch, the flag is
	 * cleared; otherwise it waits for the tree latch holder to finish. Setting parentPage to null
	 * only affects the local copy.
	 */
	private boolean verifyTreeModified( btreePage parentPage )
		throws dbexcpException {
		if ( getTreeModFlag() ) {
			if ( tryGetInstantTreeLatch() ) {
				prepareForModify();
				if ( tryGetInstantSplitLatch() ) {
					setTreeModFlag( false );
				}
				else {
					Thread.yield();
				}
				releaseLatch();
				if ( parentPage != null ) {
					parentPage.releaseLatch();
					parentPage = null;
				}
			}
			else {
				releaseLatch();
				if ( parentPage != null ) {
					parentPage.releaseLatch();
					parentPage = null;
				}
				getInstantTreeLatch();
			}
			return true;
		}
		else {
			return false;
		}
	}

	private transxnBase getCurrentTransaction() {
		return transxnManager.getTxnManager().getCurrentTransaction();
	}

	private cacheManager getCacheManager() {
		return cacheManager.getCacheManager();
	}

	private boolean isOldMedia() {
		if ( !m_MediaTested ) {
			m_oldMedia = !getCacheManager().isNewMedia();
			m_MediaTested = true;
		}
		return m_oldMedia;
	}

	private transxnManager getTxnManager() {
		return transxnManager.getTxnManager();
	}

	/**
	 * The header is always synced. A write puts the offsets back into the buffer; a read drops
	 * both views and rebuilds them from the buffer, because the key count may have changed. Any
	 * other flush type touches only the header.
	 */
	private void synchronizeThisDataBlock( int flushType )
		throws dbexcpException {
		m_Header.synchronizeDataBlock( flushType );
		switch ( flushType ) {
			case cacheConstants.cacheSyncWrite:
				m_Offsets.put();
				return;

			case cacheConstants.cacheSyncRead:
				m_Offsets = null;
				m_KeyArea = null;
				derivePageInformation();
				return;
		}
	}
}
