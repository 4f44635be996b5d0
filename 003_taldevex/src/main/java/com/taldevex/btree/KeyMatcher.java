package com.taldevex.btree;

import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.CachePage;
import com.taldevex.cache.Cacheable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.LockManager;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableAccessor;
import com.taldevex.table.TableStorage;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * Access to a B-tree index through its control page and root page.
 */
public class KeyMatcher implements Cacheable {



	/**
	 * Create an index accessor for a map id; the root page id is read
	 * from the control page when first needed.
	 * @param indhndl int
	 */
	public KeyMatcher(int indhndl) {
		mapHndl = indhndl;
		// Zero means unknown: openPage then reads the root page id and minimum key count from the
		// control page on first use.
		RootPage = 0;
	}

	/**
	 * Create an index accessor, given a map id and a root page id for it.
	 * @param indhndl int
	 * @param initColumnCount int
	 * @param initRoot int
	 * @param initMinKeys int, 2 is used if not positive
	 */
	public KeyMatcher(int indhndl, int initColumnCount, int initRoot,
		int initMinKeys) {
		this.mapHndl = indhndl;
		this.RootPage = initRoot;
		// Any non-positive minimum becomes 2, so 0 and -3 both give 2.
		minkeys = initMinKeys;
		if (minkeys <= 0)
			minkeys = 2;
		keyColumnCount = initColumnCount;
	}

	public KeyMatcher(int indhndl, int initColumnCount, int initRoot,
		int initMinKeys, TableAccessor initTD) {
		// initTD must not be null, since its column map is read at once.
		this(indhndl, initColumnCount, initRoot, initMinKeys);
		this.tableDescriptor = initTD;
		tableHandle =
			tableDescriptor.getColumnMap();
	}

	/**
	 * Store an entry through the root page.
	 * @param bv BtreeKey
	 * @exception dbexcpException
	 */
	private void storeEntry(BtreeKey bv, BtreeLogger undo,
		boolean checkLock)
		throws dbexcpException {

		// the lock check stays on only if lock mode 5 does not conflict
		// with the table's lock mode
		if (keyColumnCount > 0 && checkLock) {
			byte tableHandleLockMode;
			// Without a table accessor, the lock mode comes from TableStorage for the current
			// transaction and keyColumnCount.
			if (tableDescriptor == null) {
				tableHandleLockMode =
					TableStorage.getLockMode(
						currentTxn(), keyColumnCount);
			} else {
				tableHandleLockMode = tableDescriptor.getLockMode();
			}
			checkLock = !LockManager.getCurrentLockManager().conflicts(
					(byte) 5, tableHandleLockMode);
		}

		// Every store starts at the root page, which is pinned until the unpin below.
		BtreeSplitPage p = openPage(true);
		try {
			p.setLockRead(LockRead);
			p.setLockWrite(LockWrite);
			p.setUnique(Unique);
			// The third argument is true only for mode 1 or 2.
			p.storeKey(bv, keyColumnCount,
				mode == (1)||
					mode == (2), undo,
				lockMode, minkeys, checkLock);
		} finally {
			p.unpin();
		}
	}

	/**
	 * @param p2 BtreeKey
	 * @exception dbexcpException
	 */
	public void insert(BtreeKey p2)
		throws dbexcpException {
		// Asks for the lock check; storeEntry may still turn it off when modes conflict.
		storeEntry(p2, null, true);
	}

	/**
	 * @param p2 BtreeKey
	 * @exception dbexcpException
	 */
	public void insertLocked(BtreeKey p2, boolean checkLock)
		throws dbexcpException {
		storeEntry(p2, null, checkLock);
	}
	/**
	 * Apply {@link #insert} to every entry that equals the given key.
	 * @param p2 BtreeKey
	 * @exception dbexcpException
	 */
	public void deleteMatching(BtreeKey p2)
		throws dbexcpException {
		BtreeKey p3;
		// The scan starts at p2 and stops at the first key not equal to it, so only the run of
		// equal keys is visited.
		collxnIEnumerator keys = openScan(p2);
		while (keys.hasMoreElements()) {
			p3 = (BtreeKey) keys.nextElement();
			if (!p2.equalsKey(p3)) {
				break;
			}
			insert(p3);
		}
		keys.releaseResources();
	}

	/**
	 * Return an enumeration of the entries in the index. The elements
	 * are <code>BtreeKey</code> objects.
	 * @param p1 BtreeKey
	 * @return BtreeEnumerator
	 * @exception dbexcpException
	 */
	public BtreeEnumerator openScan(BtreeKey p1)
		throws dbexcpException {
		return openScanWith(p1, false, false, false);
	}

	/**
	 * Return an enumeration of the entries in the index starting at the
	 * given key, which may be null. The elements are <code>BtreeKey</code>
	 * objects.
	 * @param p1 BtreeKey
	 * @param ascending boolean
	 * @return BtreeEnumerator
	 * @exception dbexcpException
	 */
	public BtreeEnumerator openScanWith(BtreeKey p1, boolean ascending,
		boolean lockFromFwd, boolean lockFromCur)
		throws dbexcpException {

		// Loads only the root page id and minimum key count; openPage(false) fetches no data page.
		if (RootPage == 0) {
			// load the root page id from the control page
			openPage(false);
		}

		// With a start key, read locking applies the control page's collation to it and write
		// locking applies its flags, before the scan is built.
		if (p1 != null && (LockRead || LockWrite)) {
			BtreePageUpdate p =
				BtreePageFactory.fetchControlPage(
					mapHndl);
			if (LockRead)
				p1.applyCollation(p);
			if (LockWrite)
				p1.applyFlags(p);
			// The control page is unpinned before the enumerator is created.
			p.unpin();
		}

		BtreeEnumerator ret =
			new BtreeEnumerator(
				mapHndl,
				RootPage,
				p1,
				keyColumnCount,
				tableDescriptor,
				this.lockMode,
				ascending,
				lockFromFwd,
				lockFromCur,
				LockRead,
				LockWrite);
		return ret;
	}

	/**
	 * Is a given key in this index?  Look it up.
	 * @param p1 BtreeKey
	 * @return boolean
	 * @exception dbexcpException
	 */
	public boolean containsKey(BtreeKey p1)
		throws dbexcpException {
		boolean found;
		collxnIEnumerator keys = openScan(p1);
		// The scan is positioned at p1, so only the first key returned is compared; the && skips
		// the comparison on an empty scan. p1 must not be null.
		found = (keys.hasMoreElements() && (p1.compareKey(
			(BtreeKey) keys.nextElement(), true) == 0));
		keys.releaseResources();
		return found;
	}
	/**
	 * Retrieve the data of the entry for a given key.
	 * @param p1 BtreeKey
	 * @return ByteStream null if not found
	 * @exception dbexcpException
	 */
	public ByteStream lookupBuffer(BtreeKey p1)
		throws dbexcpException {
		BtreeKey p4 = findEntry(p1);
		if (p4 != null)
			return p4.getData();
		else
			return null;
	}
	/**
	 * Retrieve the first entry found for the given key if it matches it.
	 * @param p1 BtreeKey
	 * @return BtreeKey null if not found
	 * @exception dbexcpException
	 */
	public BtreeKey findEntry(BtreeKey p1)
		throws dbexcpException {
		BtreeKey p3;
		collxnIEnumerator keys =
			openScanWith(p1, false, false, false);
		// The finally releases the scan on every path, including the early null return.
		try {
			if (!keys.hasMoreElements())
				return null;
			p3 = (BtreeKey) keys.nextElement();
			int cmp = p1.compareKey(p3, true);
			// Besides an exact match, a result of -(n + 1) with n the item count of p1 is
			// accepted; with 2 items, -3 counts as found.
			if (cmp == 0 || cmp == -(p1.getItems().size() + 1))
				return p3;
			else
				return null;
		} finally {
			keys.releaseResources();
		}
	}

	/**
	 * Store an entry through the root page within the given transaction.
	 * @param bv BtreeKey
	 * @exception dbexcpException
	 */
	private void storeEntryTxn(BtreeKey bv,
		BtreeLogger undo, transxnBase txt,
		boolean checkLock)
		throws dbexcpException {

		// Same lock-check reduction as in storeEntry.
		if (keyColumnCount > 0 && checkLock) {
			byte tableHandleLockMode;
			if (tableDescriptor == null) {
				tableHandleLockMode =
					TableStorage.getLockMode(
						currentTxn(), keyColumnCount);
			} else {
				tableHandleLockMode = tableDescriptor.getLockMode();
			}
			checkLock = !LockManager.getCurrentLockManager().conflicts(
					(byte) 5, tableHandleLockMode);
		}

		BtreeSplitPage p = openPage(true);
		try {
			p.setLockRead(LockRead);
			p.setLockWrite(LockWrite);
			// Unlike storeEntry, the key also becomes the page's current key and the store runs in
			// the given transaction.
			p.setCurrentKey(bv);
			p.setUnique(Unique);
			p.storeKey(bv, keyColumnCount,
				mode == (1)||
					mode == (2),
				undo, txt, lockMode, minkeys, checkLock);
		} finally {
			// In a finally, so the root page is unpinned even when storeKey throws.
			p.unpin();
		}
	}

	/**
	 * @param bv BtreeKey
	 * @exception dbexcpException
	 */
	public void insertWithHint(BtreeKey bv, BtreeLogger undo)
		throws dbexcpException {
		storeEntryTxn(bv, undo, currentTxn(), true);
	}

	public void insertNew(
		BtreeKey bv)
		throws dbexcpException {
		storeEntryTxn(bv, null, currentTxn(), true);
	}

	public void insertTxnLocked(
		BtreeKey bv,
		boolean checkLock)
		throws dbexcpException {
		storeEntryTxn(bv, null, currentTxn(), checkLock);
	}

	public void insertInTxn(BtreeKey bv,
		transxnBase txn)
		throws dbexcpException {
		storeEntryTxn(bv, null, txn, true);
	}

	/**
	 * Add the entry unless the lookup is requested and finds it already.
	 * @return boolean false if the entry was already there
	 */

	public boolean insertIfAbsent(BtreeKey bv,
		boolean lockTest, boolean checkLock)
		throws dbexcpException {
		// The index is searched only when lockTest is set; otherwise the key is stored and true is
		// returned. The search and the store are separate steps.
		if (lockTest && containsKey(bv))
			return false;
		storeEntryTxn(bv, null, currentTxn(),
			checkLock);
		return true;
	}

	public void setMode(int m) {
		mode = m;
	}

	/**
	 * Set the locking mode used by this index.
	 */
	public void setLockMode(short lockmod) {
		lockMode = lockmod;
	}

	public void setLockRead(boolean lockmod) {
		LockRead = lockmod;
	}
	public void setLockWrite(boolean lockmod) {
		LockWrite = lockmod;
	}

	/**
	 * Text form of the control page and the root page with its keys.
	 *
	 * @return String
	 */
	public String toString() {
		// Any exception is returned as text, so this method does not throw.
		try {
			String sb = "";
			CachePage hb =
				BtreePageFactory.fetchControlPage(
					mapHndl
			);
			sb += hb;
			hb.unpin();

			BtreeSplitPage p = openPage(true);
			sb += p;
			sb += p.keysToString();
			p.unpin();
			return sb;
		} catch (Exception e) {
			return "exception " + e;
		}
	}

	public void insertBoth(
		BtreeKey bv)
		throws dbexcpException {
		// Stores the same key twice, first through storeEntry, then within the current
		// transaction.
		insert(bv);
		insertNew(bv);
	}

	/**
	 * Set the index to be of the "unique" variety or not.
	 *
	 * @param isUnique boolean
	 */
	public void setUnique(boolean isUnique) {
		this.Unique = isUnique;
	}

	/**
	 * @param bv BtreeKey
	 * @exception dbexcpException
	 */
	protected void insertPlain(
		BtreeKey bv,
		boolean lockTest, BtreeLogger undo)
		throws dbexcpException {
		// lockTest is ignored.
		insertWithHint(bv, undo);
	}

	/**
	 * @param bv BtreeKey
	 * @exception dbexcpException
	 */
	protected void insertSafe(
		BtreeKey bv,
		boolean lockTest, BtreeLogger undo)
		throws dbexcpException {
		// lockTest is ignored; the store requests the lock check and passes no transaction.
		storeEntry(bv, undo, true);
	}

	/**
	 * Loads the root page id and minimum key count from the control page
	 * if needed, and returns the root page when asked for it.
	 */
	private BtreeSplitPage openPage(boolean forWriting) throws dbexcpException {
		// Runs while the root id is 0; it also replaces the constructor's minkeys with the control
		// page value, again 2 if not positive.
		if (RootPage == 0){
			BtreePageUpdate mb =
				BtreePageFactory.fetchControlPage(
					this.mapHndl);
			RootPage = mb.getRootPageId();
			minkeys = mb.getNumKeys();
			if (minkeys <= 0)
				minkeys = 2;
			// Only the two values are kept, so the control page is unpinned at once.
			mb.unpin();
		}
		BtreeSplitPage p = null;
		// With forWriting false nothing is fetched and null is returned.
		if (forWriting) {
			p =
				BtreePageFactory.fetchDataPage(
					RootPage);
		}
		return p;
	}

	private transxnBase currentTxn() {
		return
			transxnManager.getTxnManager().getCurrentTransaction();
	}

	////////////////////////////// Private Data fields

	private int RootPage = 0;
	private int mapHndl = 0;
	private int keyColumnCount = 0;
	private ColumnMap tableHandle;
	private TableAccessor tableDescriptor;
	/**
	 * Only 1 and 2 are tested; either sets the third storeKey argument to true.
	 */
	private int mode;
	private short lockMode = 1;
	/**
	 * Kept positive; non-positive input becomes 2.
	 */
	private int minkeys = 2;
	/**
	 * Both on by default, so openScanWith adjusts any start key from the control page.
	 */
	private boolean LockRead = true;
	private boolean LockWrite = true;

	private boolean Unique = false;


}
