/*
 * Walks the keys of a B-tree index one leaf slot at a time, for use as an enumerator: seekStart
 * descends from the root page to the leaf that holds the start key, and fetchNextKey/findNextKey
 * then step through slots and next-page links. hasMoreElements advances to the next key and
 * nextElement returns it, so callers alternate the two. When the transaction and table call for
 * it, each key value is locked through LockManager while the page is latched. If a wait for a lock
 * lets the page log positions change, the step is repeated or the descent restarts.
 * releaseResources must be called to drop the page, latches and the index-wide lock taken by
 * acquireRangeLock.
 */
package com.taldevex.btree;

import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.CachePage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.LockManager;
import com.taldevex.lock.LockId;
import com.taldevex.session.sessionManager;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.RowKey;
import com.taldevex.table.TableAccessor;
import com.taldevex.table.TableStorage;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.LogPosition;

/**
 * An iterator for a Btree.
 */
public class BtreeEnumerator implements collxnIEnumerator
{
	private boolean       finished         = false;
	private BtreePage     currentPage      = null;
	/**
	 * Index into currentPage of the next key to read; fetchNextKey increments it after each read,
	 * and findNextKey resets it to 0 on each new page.
	 */
	private int           slot             = -1;
	private int           lockScope        = 0;
	private int           indexId          = 0;
	private int           rootId           = 0;
	private boolean       elementReturned  = false;
	private boolean       pagesHeld        = false;
	/**
	 * 4 when the table locks leaf keys, otherwise 3; the same mode is used to acquire, downgrade
	 * and release key locks.
	 */
	private byte          lockMode;
	/**
	 * -1 means no key lock is held; otherwise the id of the transaction that acquired it.
	 */
	private int           lockTxn          = -1;
	/**
	 * Column value of the key last locked; a key with a matching value is not locked again.
	 */
	private ByteStream    lastKeyRead;
	/**
	 * Set by releaseLocks to the value it just unlocked; adjustPosition compares inserted keys
	 * against it to decide whether the slot must move.
	 */
	private ByteStream    lastKeyLocked    = null;
	private LockId        lockRequest      = null;
	private boolean       lockLeaf         = false;
	private boolean       keepLocks        = true;
	private ColumnMap     tableHandle      = null;
	private boolean       serializable     = false;
	private boolean       dirtyRead        = false;  
	BtreeKey				currentKey;
	short					keyColumn        = 1;
	boolean					stopAfterFirst   = false;
	BtreeKey				previousKey;
	private boolean			inclusive        = false;
	private boolean			fromEnd          = false;
	private boolean			forward          = true;
	private boolean			holdLocks        = true;
	private transxnBase		transaction      = null;
	private TableAccessor   tableDef         = null;
	private byte            cachedIsolation; 
	/**
	 * When true, per-key locking is skipped entirely (acquireKeyLock returns 4 at once).
	 */
	private boolean         lockAcquired     = false;
	/**
	 * Mode of the index-wide lock taken by acquireRangeLock, or -1 when none is held.
	 */
	private byte            lockToRelease    = -1;




	/**
	 * Constructor for BtreeEnumerator with a starting key
	 */
	public BtreeEnumerator(int           indexId,
						   int           rootId,
						   BtreeKey      startKey,
						   int           lockScope,
						   TableAccessor def,
						   short         keyColumn,
						   boolean       stopAfterFirst,
						   boolean       inclusive,
						   boolean       fromEnd,
						   boolean       forward,
						   boolean       holdLocks)
		throws dbexcpException
	{
		transaction = currentTransaction();
        	this.lockScope = lockScope;
		tableDef     = def;
        
		if (tableDef != null)
		{
			tableHandle = tableDef.getColumnMap();
			lockLeaf = tableHandle.isLockLeaf();
			keepLocks = tableHandle.isKeepLocks();
		}

		// With no table definition lockLeaf stays false, so the mode is 3.
		lockMode = (lockLeaf ? (byte) 4 : (byte) 3);      
		serializable = false;
		if (transaction != null)
		{
			serializable = transaction.isSerializable();
			dirtyRead = transaction.isDirtyRead();
			if ((tableDef != null) && (this.lockScope > 0) && !dirtyRead)
			{
				cachedIsolation = tableDef.getIsolation();
				lockAcquired = LockManager.getInstance().needsLock(lockMode, cachedIsolation); 
			}
		}
		else
			dirtyRead   = true;
	  		// These assignments run in every case; only the dirtyRead line above belongs to the
	  		// else.
	  		this.keyColumn   = keyColumn;
			this.stopAfterFirst = stopAfterFirst;
			this.inclusive   = inclusive;
			this.fromEnd     = fromEnd;
			this.forward     = forward;
			this.holdLocks   = holdLocks;
			this.rootId      = rootId;
			this.indexId     = indexId;

		// Taken before positioning; if seekStart throws, releaseResources drops this lock together
		// with the page.
		acquireRangeLock();
		// position on the start key
		try
		{
			seekStart(startKey);
		}
		catch (dbexcpException ex)
		{
			releaseResources();
			throw ex;
		}
	}

		/**
		 * Repeats the constructor's setup against the current transaction, after first freeing the
		 * old page and locks, so one enumerator can be reused for a new start key.
		 */
		public void reset(BtreeKey startKey) throws dbexcpException
		{
				releaseResources();
				transaction = currentTransaction();
			    if (tableDef != null)
			    {
						lockLeaf = tableHandle.isLockLeaf();
						keepLocks = tableHandle.isKeepLocks();
				}
				
				lockMode = (lockLeaf ? (byte) 4 : (byte) 3);      
				lockAcquired = false;
				serializable = false;
				if (transaction != null)
				{
					serializable = transaction.isSerializable();
					dirtyRead = transaction.isDirtyRead();
					if ((tableDef != null) && (lockScope > 0) && !dirtyRead)
					{
						cachedIsolation = tableDef.getIsolation();
						lockAcquired = LockManager.getInstance().needsLock(lockMode, cachedIsolation); 
					}
				}
				else
					dirtyRead   = true;
				finished        = false;
				elementReturned = false;
				pagesHeld       = false;
			    previousKey = null;
				lockTxn = -1;
				lockRequest = null;
				currentPage = null;
				
				acquireRangeLock();

				// position on the start key
				try
				{
						seekStart(startKey);
				}
				catch(dbexcpException ex)
				{
						releaseResources();
						throw ex;
				}
		}


	public boolean hasMoreElements()
		throws dbexcpException
	{
		transaction = currentTransaction();

		// Make sure the cached isolation level is correct
		if (tableDef != null && lockScope > 0 && !dirtyRead)
		{
			byte isolation = tableDef.getIsolation();
			if (isolation != cachedIsolation)
			{
				cachedIsolation = isolation;
				lockAcquired = LockManager.getInstance().needsLock(lockMode, cachedIsolation); 
			}
		}
			
		// With stopAfterFirst, the scan ends as soon as one element has been handed out.
		if (elementReturned && stopAfterFirst)
		{
			finished = true;
			releaseResources();
			return false;
		}

		elementReturned = false;
		// On the first call currentKey was already fetched by seekStart, so it is offered without
		// advancing.
		if (previousKey == null)
		{
			previousKey = currentKey;
		}
		else
		{
			// currentPage can be replaced while this thread waits for the latch (adjustPosition
			// does so), so latch, and retry until the latched page is still the current one.
			if (!pagesHeld)
			{
				CachePage current = currentPage;
				for( ; ; )
				{
					currentPage.latch((byte) 1);
					if (currentPage == current)
						break;
					current.unlatch();
					current = currentPage;
				}
				pagesHeld = true;
			}
			// Drops or downgrades the previous key's lock before moving on.
			releaseLocks();
			try
			{
				currentKey = fetchNextKey();
			}
			catch (BtreeRetryException ex)
			{
				//
				// The page latches were released before the retry was
				// signalled; the current key is kept.
				//
			}
		}
		// Once the end is reached everything is released here, so callers need not call
		// releaseResources after a false result.
		if (finished)
		{
			releaseResources();
		}
		return !finished;
	}



	/**
	 * Does not advance; the move to the next key happens in the following hasMoreElements call.
	 */
	public Object nextElement()
		throws dbexcpException
	{
		elementReturned = true;
		return currentKey;
	}



	/**
	 * Can be called repeatedly: each step is skipped once its resource is already gone.
	 */
	public void releaseResources()
		throws dbexcpException
	{
		lastKeyLocked = null;
		releaseLocks();
		if (currentPage != null)
			{
			currentPage.removeCursor(this);
			if (pagesHeld)
			{
				pagesHeld = false;
				currentPage.unlatch();
			}
			currentPage.release();
			currentPage = null;
			}
		if (lockToRelease != -1)
		{
			LockManager.getInstance().releaseLock(transaction,
												  new LockId(indexId * -1),
												  lockToRelease);
			lockToRelease = -1;
		}
	}
	
	public boolean isForward()
	{
		return forward;
	}
	
	public boolean isHoldingLocks()
	{
		return holdLocks;
	}

	transxnBase getTransaction()
		throws dbexcpException
	{
		return transaction;
	}

	/**
	 * Keeps slot pointing at the same next key when another entry is inserted (key non-null) or
	 * removed (key null) at position on the current page. Example: slot 3 and an insert at
	 * position 1 give slot 4; slot 5 and a removal at 2 give slot 4.
	 */
	void adjustPosition(int         position,
						BtreeKey    key,
						boolean     inserted)
	   throws dbexcpException
	{
		if (currentPage == null)
			return;

		boolean reSeek = false;
		boolean atEnd  = false;

		if (key != null)
		{
			// While the page is mid-split only an insert at slot 0 of a key other than the one
			// just unlocked forces a re-seek.
			if ( currentPage.splitState != -1 )
			{
				if( slot == 0 && position == 0 && inserted &&
					(lastKeyLocked == null || !(lastKeyLocked.matches(key.getColumnValue(keyColumn)))))
					reSeek = true ;
			}
			else
			{
				if (position < slot)
					slot++;
				else
				if( position == slot )
				{
					// An insert at exactly the slot moves past it only if it is the value this
					// scan just unlocked or it is not an insert.
					if( !inserted ||
						(lastKeyLocked != null &&
						 lastKeyLocked.matches(key.getColumnValue(keyColumn))))
						slot++;
				}
			}
		}
		else
		{
			if (slot > position)
			{
				slot--;
				if (currentPage.splitState != -1 &&
					currentPage.splitState == currentPage.getKeyCount() &&
					slot == currentPage.getKeyCount())
				{
					atEnd  = true;
					reSeek = true;
				}
			}
			else
			if (currentPage.splitState != -1 &&
				slot == currentPage.splitState)
			{
				reSeek = true;
			}
			// An emptied page that is not splitting is left for the next page at once.
			if( currentPage.getKeyCount() == 0 &&
				currentPage.splitState == -1 )
			{ // move to next page
				try
				{
					findNextKey();
				}
				catch (BtreeRetryException ex)
				{
					//
					// The page latches were released before the retry was
					// signalled.
					//
				}
			}
		}

		// Reloads the page by number and places slot on its last key, or just past the end when
		// the removed key was the last one.
		if (reSeek)
		{
			currentPage.removeCursor(this);
			currentPage.release();
			currentPage = (BtreePage)cacheManager.getCacheManager().getPage(currentPage.pageNumber,
																BtreePageFactory.DEFAULT_TYPE);
			currentPage.setForward(forward);
			currentPage.setHoldLocks(holdLocks);

	   		if (atEnd)
			{
				slot = currentPage.getKeyCount();
			}
			else
			{
				slot = currentPage.getKeyCount() - 1;
			}
			currentPage.addCursor(this);
		}
	}

	/**
	 * While slot lies past the last key, moves to the next page using latch coupling when pages
	 * are held. It returns the first key of the next page only when it had to lock that key,
	 * otherwise null, and then the caller reads currentPage.getKey(slot). At the last page it sets
	 * finished (if latched) and returns null.
	 */
	private BtreeKey findNextKey()
		throws dbexcpException, BtreeRetryException
	{
		BtreeKey key;
		BtreePage nextPage;

		key = null;
		
		while (slot >= currentPage.getKeyCount())
		{
			if (currentPage.isLastPage())
			{
				if (!lockAcquired && lockScope > 0 && !dirtyRead)
				{
					if (pagesHeld)
					{
						// At the end of the index the bytes of RowKey(0,0) are locked in place of
						// a key, as for an empty next page.
						ByteStream columnValue = (new RowKey(0, 0)).getBytes();
						if (lockTxn == -1 || !columnValue.matches(lastKeyRead))
						{
							if (lockTxn != -1)
								releaseKeyLock();
							
							lastKeyRead = columnValue;
							LogPosition origCurrentLogPos = currentPage.getLogPosition();
							// A true result means latches were dropped to wait; if the page
							// changed meanwhile, the loop re-checks, or during the first
							// positioning (previousKey null) the whole descent restarts through
							// BtreeRetryException.
							if (handleLockConflict(null))
							{
								// Check if pages changed
								if (origCurrentLogPos.compareTo(currentPage.getLogPosition()) != 0)
								{
									if (previousKey == null)
									{
										currentPage.removeCursor(this);
										pagesHeld = false;
										currentPage.unlatch();
										throw new BtreeRetryException();
									}
		
									continue;
								}
							}
						}
						else if (!serializable)
							releaseKeyLock();
					}
				}
				
				if (pagesHeld)
					finished = true;
				return null;
			}
			nextPage = (BtreePage)currentPage.getNextPage(BtreePageFactory.DEFAULT_TYPE);
			nextPage.setForward(forward);
			nextPage.setHoldLocks(holdLocks);

			if( pagesHeld )
			{
				// The next page is latched before the current one is let go, so the chain is never
				// left unlatched between them.
				nextPage.latch((byte) 1);

				if (!lockAcquired && lockScope > 0 && !dirtyRead)
				{
					ByteStream columnValue;
					
					if (nextPage.getKeyCount() > 0)
					{
						key = nextPage.getKey(0);
						columnValue = key.getColumnValue(keyColumn);
					}
					else
					{
						columnValue = (new RowKey(0, 0)).getBytes();
					}
		
					if (lockTxn == -1 || !columnValue.matches(lastKeyRead))
					{	
						if (lockTxn != -1)
							releaseKeyLock();
							
						lastKeyRead = columnValue;
						LogPosition origCurrentLogPos = currentPage.getLogPosition();
						LogPosition origNextLogPos = nextPage.getLogPosition();
						if (handleLockConflict(nextPage))
						{
							nextPage.latch((byte) 1);
							// Check if pages changed
							if ((origCurrentLogPos.compareTo(currentPage.getLogPosition()) != 0) ||
								(origNextLogPos.compareTo(nextPage.getLogPosition()) != 0))
							{
								key = null;
								nextPage.unlatchForUpdate();
								if (previousKey == null)
								{
									currentPage.removeCursor(this);
									pagesHeld = false;
									currentPage.unlatch();
									throw new BtreeRetryException();
								}
								continue;
							}
						}
					}
				}
				
				currentPage.removeCursor(this);
				currentPage.unlatchForUpdate();
			}
			else
			{
				currentPage.removeCursor(this);
				currentPage.release();
			}
			currentPage = nextPage;
			currentPage.addCursor(this);
			//
			// reset slot to the first position on the next page
			//
			slot = 0;
		}
		return key;
	}

	/**
	 * Latches the current page, finds the next key, locks its column value unless locking is
	 * skipped, and repeats if waiting for the lock changed the page. It then advances slot and
	 * unlatches; the finally block unlatches on any exception.
	 */
	private BtreeKey fetchNextKey()
		throws dbexcpException, BtreeRetryException
	{
		BtreeKey currentKey = null;

		if (!pagesHeld)
		{
			currentPage.latch((byte) 1);
			pagesHeld = true;
		}
		
		try
		{
			for( ; ; )
			{
				currentKey = findNextKey();
				// finished, or findNextKey already returned a key locked on a new page.
				if (finished || currentKey != null)
					break;
				
				if (!currentPage.isLeaf())
				{
					String msg;
					if (currentPage.isRoot())
						msg = "BtreeEnum: Attempted to get the next key from the root page";
					else
						msg = "BtreeEnum: Attempted to get the next key from a non-leaf page";
					System.out.println(msg);
					sessionManager.getSessionManager();
					sessionManager.printErrorInfo(msg);
					throw new dbexcpException(25033,msg);
				}
				
				currentKey = currentPage.getKey(slot);
				if (lockAcquired || lockScope <= 0 || dirtyRead)
					break;
				
				ByteStream columnValue = currentKey.getColumnValue(keyColumn);
				if (lockTxn != -1)
				{
					// The same value is still locked from the previous key, so no new lock is
					// needed.
					if (columnValue.matches(lastKeyRead))
						break;
					releaseKeyLock();
				}
				
				lastKeyRead = columnValue;
				LogPosition origCurrentLogPos = currentPage.getLogPosition();
				if (handleLockConflict(null))
				{ 
					// Check if pages changed
					if (origCurrentLogPos.compareTo(currentPage.getLogPosition()) != 0)
					{
						if (previousKey == null)
						{
							currentPage.removeCursor(this);
							pagesHeld = false;
							currentPage.unlatch();
							throw new BtreeRetryException();
						}
						continue;
					}
				}
				break;
			}
			slot++;
			lastKeyLocked = null;
			pagesHeld = false;
			currentPage.unlatch();
			return currentKey;
		}
		finally
		{
			if (pagesHeld)
			{
				pagesHeld = false;
				currentPage.unlatch();
			}
		}
	}

	/**
	 * First tries the key lock without waiting; result 5 means it would have to wait. With
	 * keepLocks it drops both latches, waits for the lock, and re-latches only the current page,
	 * so the caller must re-latch nextPage and compare log positions. Returns true only when it
	 * waited.
	 */
	private boolean handleLockConflict(BtreePage nextPage) throws dbexcpException
	{
		boolean retVal = false;
		if (acquireKeyLock(false) == 5)
		{
			if (!keepLocks)
			{
				if( nextPage != null )
					nextPage.unlatchForUpdate();
				throw new dbexcpException(84000);
			}
			if (nextPage != null)
				nextPage.unlatch();
			pagesHeld = false;
			currentPage.unlatch();
			acquireKeyLock(true);
			CachePage current = currentPage;
			for( ; ; )
			{
				currentPage.latch((byte) 1);
				if (currentPage == current)
					break;
				current.unlatch();
				current = currentPage;
			}
			pagesHeld = true;
			retVal = true;       
		}
		return retVal;
	}

	/**
	 * Descends from the root: at each level it picks a slot with findSlot (or the first/last key
	 * when startKey is null) and loads the child at that slot, until a leaf is reached. Example:
	 * fromEnd with no start key on a leaf of 4 keys gives slot 3. A retry releases the pages and
	 * restarts from the root.
	 */
	private void seekStart(BtreeKey     startKey)
		throws dbexcpException
	{
		BtreePage loadingPage = null;
		

		for (;;)
		{
			loadingPage = BtreePageFactory.createPage(rootId);
			try
			{
				for( ; ; )
				{
					loadingPage.linkTo(currentPage, false);
					if (currentPage != null)
						currentPage.release();
					currentPage = loadingPage;
					loadingPage = null;
					currentPage.setForward(forward);
					currentPage.setHoldLocks(holdLocks);
					pagesHeld = true;
					if (startKey == null)
					{
						if (!fromEnd)
							slot = 0;
						else
						{
							// An empty last page steps back to the previous page so the scan
							// starts on its last key.
							if (currentPage.getKeyCount() == 0)
							{
								BtreePage prevPage = currentPage.getPrevPage();
								if (prevPage != null)
								{
									loadingPage = prevPage;
									currentPage.unlatch();
									currentPage.release();
									currentPage = loadingPage;
									loadingPage = null;
									slot = prevPage.getKeyCount() - 1;
								}
								else
									slot = 0;
							}
							else
								slot = currentPage.getKeyCount() - 1;
						}
					}
					else
						slot = currentPage.findSlot( startKey, inclusive, fromEnd );

					if (currentPage.isLeaf())
					{
						currentPage.addCursor(this);
						currentKey = fetchNextKey();
						return;
					}

					loadingPage = (BtreePage)BtreePageFactory.loadPage(currentPage.getChildId(slot));
				}
			}
			catch (BtreeRetryException ex)
			{
				if (loadingPage != null)
					loadingPage.release();
				if (currentPage != null)
				{
					currentPage.release();
					currentPage = null;
				}
				//
				// restart traversal from the root
				//
			}
		}
	}

	/**
	 * Returns 4 without locking when locking is skipped. The value goes into the lock id as a
	 * table RowKey unless the primary index type is 2, in which case it is a row; result 1 records
	 * the owning transaction.
	 */
	private int acquireKeyLock(boolean wait) throws dbexcpException
	{
		transaction = currentTransaction();
		if (lockAcquired
		    || transaction == null
		    || transaction.isDirtyRead())
			return 4;

		lockRequest = null;
		lockRequest = new LockId(lockScope);
		if (tableDef != null && tableDef.getTableDefinition().getPrimaryIndex().getIndexType() != 2)
			lockRequest.setTable(new RowKey(lastKeyRead));
		else
			lockRequest.setRow(lastKeyRead);

		int result = LockManager.getInstance().acquireLockOpt(transaction, lockRequest, lockMode, wait, false);
			
		if (result == 1)
			lockTxn = transaction.getTransactionId();
		if (tableHandle != null)
			tableHandle.addLock(lockRequest);
		return result;
	}

	private void releaseLocks()
	{
		try
		{
			if (lockTxn == -1)
				return;

			if (tableHandle != null &&
				tableHandle.isLockHeld() &&
				tableHandle.isLockLeaf() &&
				!lockAcquired)
			{
				// Serializable, or repeatable read with range locks, keeps the lock but downgrades
				// it to mode 3; other cases release it and remember the value in lastKeyLocked.
				if (transaction.isSerializable() ||
					(transaction.isRepeatableReadOrHigher() &&
					 !transaction.isSerializable()          &&
					 tableHandle.isRangeLock()))
				{
					TableStorage.updateLockMode(transaction,
												lockRequest,
												lockMode,
												(byte) 3);
				}
				else
				{
					lastKeyLocked = lastKeyRead;
					TableStorage.releaseLock(transaction, lockRequest, lockMode);
				}
			}
			else if (!lockAcquired &&
					 transaction != null &&
					 transaction.getTransactionId() == lockTxn &&
					 tableHandle != null &&
					 (!transaction.isSerializable() || tableHandle.isLockLeaf()) &&
					 (!transaction.isRepeatableReadOrHigher() ||
					  transaction.isSerializable()            ||
					  !tableHandle.isRangeLock()) &&
					 (!tableHandle.isRangeLock() ||
					  !tableHandle.isLockLeaf()))
			{
				lastKeyLocked = lastKeyRead;
				TableStorage.releaseLock(transaction, lockRequest, lockMode);
			}
		}
		finally
		{
			// The lock state is cleared whatever path was taken, including an exception.
			lockRequest = null;
			lockTxn = -1;
			lastKeyRead = null;
			if (tableHandle != null)
				tableHandle.setLockHeld(false);         
		}
	}
	
	/**
	 * Unconditional release, used when the scan moves to a different value while latched.
	 */
	private void releaseKeyLock()
	{
		TableStorage.releaseLock(transaction, lockRequest, lockMode);
		lockRequest = null;
		lockTxn = -1;
	}


	private transxnBase currentTransaction()
	{
		return transxnManager.getTxnManager().getCurrentTransaction();
	}

	/**
	 * Takes a mode 3 lock on id -indexId, the same id releaseResources later releases; result 6
	 * records mode 5 to release, any other result mode 3.
	 */
	private void acquireRangeLock()
		throws dbexcpException
	{
		if (transaction != null && !transaction.isDirtyRead() && tableHandle != null)
		{
			if (LockManager.getInstance().tryLockOpt(transaction,
										 new LockId(indexId * -1),
										 (byte) 3,
										 true,
										 true) == 6)
				lockToRelease = 5;
			else
				lockToRelease = 3;
		}
	}
}
