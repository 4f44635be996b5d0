/*
 * Per-table access object that holds the root control page number, the current row context, a
 * scanner, a row-page lock and table-lock state. It routes reads, inserts, updates and root-entry
 * edits either to heap row pages or, when the table definition's storage type is 2, to a B-tree.
 * Callers set the table reference and optional index listener, then open a scan or look up a row,
 * which installs the row context that saveContext, logUpdate and flushChanges use. Cached root and
 * B-tree pages must be released through releaseRootPage, releaseBtree or close.
 */
package com.taldevex.table;

import com.taldevex.btree.BTreeControlPage;
import com.taldevex.btree.BTreeOperator;
import com.taldevex.btree.BTreeEnumerator;
import com.taldevex.btree.BTreePages;
import com.taldevex.btree.BTreeTuple;
import com.taldevex.cache.FileConstants;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.dpage.DataPage;
import com.taldevex.datatype.ColumnType;
import com.taldevex.lob.LobPage;
import com.taldevex.lock.LockKey;
import com.taldevex.lock.LockManager;
import com.taldevex.ref.TableRef;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.PageFetcher;
import com.taldevex.sprel.SpRelManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class StorageInfo implements FileConstants
{
    /**
     * Control page loaded lazily by getRootPage and cleared by releaseRootPage; openRootPage and
     * appendPage use their own page and leave this field alone.
     */
    private TableControlPage page = null;
    /**
     * B-tree control page filled by getBtree and released at the end of each B-tree read, write or
     * delete.
     */
    private BTreeControlPage btree = null;
    /**
     * Page number of the table's control page, also used as the table lock key; reset to 0 when a
     * pending index is consumed or discarded.
     */
    private int rootPageNum = 0;
    /**
     * Reused by openScan unless the table is locking, and supplies the current PageTable when no
     * row lock is held.
     */
    private TableScanner scanner = null;
    private IndexSet listener = null;       // index wrapper used as callback
    private PageTable rowLock = null;       // class with current page context
    private TableRow rowContext = null;     // current row context object
    private boolean dirty = false;          // have we seen a new update?
    private boolean trackUpdates = true;    // are we seeing updates?
    /**
     * Stays -1 until acquireLock records a mode; releaseLock resets it only when an owning
     * transaction was recorded.
     */
    private byte lockMode = -1;             // mode lock was acquired with
    private int lockTransactionId = -1;     // id of the transaction holding the lock
    private boolean logging = false;        // are we logging this access ?
    private boolean recovering = false;     // are we recovering ?
    private TableRef tableDef = null;           // got a reference to my tabledef
    private Index pendingState = null;      // Index state used during creation to locking
    /**
     * Leaves rootPageNum at 0 until setRootPageNum or appendPage sets it.
     */
    public StorageInfo() {

    }
    public StorageInfo(int rootPageNum) {
        this.rootPageNum = rootPageNum;
    }
    /**
     * Fetches the control page at the given page number within a top
     * action, makes it the root page of this table, locks the table
     * and resets the page.
     * @return the root page number
     */
    public int appendPage(transxnBase xact, int pageNum, int lobSize) throws dbexcpException
    {
        TableControlPage page;
        
        // Opens a top action on the given transaction; it is closed by endTopActionWithPage below,
        // after the page has been reset.
        xact.setTopAction();
        
        page =((TableControlPage) PageFetcher.getPage(TablePageLoader.controlPageFactory, pageNum, false));
        // The root page number is taken from the loaded page rather than copied from pageNum.
        rootPageNum = page.getPageNumber();
        
        // Waits for mode 6 on the new root; acquireLock adds only modes other than 6 to the
        // transaction's locked-table list, so this lock is not listed there.
        requestLock((byte) 6, xact);
        
        // Reset the page to its initial state.
        page.resetTableControlPage();
    
        // A LOB page chain is set up only for a positive size; zero or a negative size leaves
        // none.
        if (lobSize > 0) {
            page.setLobPageChain(lobSize);
        }
        new TableLogRecord().endTopActionWithPage(xact, page);
        // Releases the local page, which shadows the page field, so the cached root page of
        // getRootPage is unaffected.
        page.release();
        return rootPageNum;
    }
    /**
    * Force a flush of changes to indexes and to table
    */
    public void flushChanges(transxnBase transxn)
    throws dbexcpException
    {
        PageTable rowListener;
        // Storage type 2 selects B-tree storage; without a table reference the heap path is taken.
        boolean btreeStorage = false;
        if (tableDef != null) {
           if (tableDef.getTableDef().getStorageType() == 2) {
                btreeStorage = true;
           }
        }        
        if (listener != null) {
            
            // The row log record is written only when logging is on, storage is B-tree and no
            // recovery is running; keys are written either way while a listener exists.
            if (logging && btreeStorage && !recovering) {
              TableLogRecord record = new TableLogRecord();
              record.setPageNumber2(rootPageNum);
              // for forward and backward pages log rows
              int writeOpNum = transxn.getAndIncWriteOpNum();
              // Reads columns from rowContext, so a scan, lookup or saveContext must have
              // installed a non-null row first.
              record.logPageRows(rowContext.getColumns(), transxn, writeOpNum);
            }  
            listener.writeKeysNoBase(rowContext);
        }
        if (btreeStorage == false) {
          // Prefers the held row lock's page and falls back to the scanner's current page, so one
          // of them must exist on the heap path.
          rowListener = rowLock == null ? scanner.getCurrentPageTable() : rowLock;
          rowListener.setReadOnly(recovering);
          // When insertRows reports true and the transaction holds mode 6 on this table, the row
          // page's root is registered as a chain head under the table's lock key.
          if (rowListener.insertRows(rowContext) == true) {
              if (transxn.getGrantedTableLockMode(rootPageNum) == 6)
                 LockManager.getCurrent().
                   addChainHead(new LockKey(rootPageNum),rowListener.getRootPage(), null);
          }
        }      
    }

    public void drop() throws dbexcpException
    {
        // Clears the extent and LOB lock flags before dropping storage on the cached root page,
        // then releases that page.
        TableControlPage page = getRootPage();
        page.setExtentLocked(false);
        page.setLobLocked(false);
        page.dropStorage();
        releaseRootPage();
        // Runs after the root page is released, keyed by rootPageNum, which is still set.
        SpRelManager.getInstance().discardRecords(rootPageNum);
    }
    public void reinstate() throws dbexcpException
    {
        // Sets both lock flags back and restores storage; the SpRelManager records discarded by
        // drop are not brought back here.
        TableControlPage page = getRootPage();
        page.setExtentLocked(true);
        page.setLobLocked(true);
        page.restoreStorage();
        releaseRootPage();
    }
    /**
     * Scanner used when reading rows.
     * Scan type 0 reads all rows with a RowScanner, any other scan type
     * uses a TableCursor. An existing scanner is reused unless the
     * table is locking.
     */
    public collxnIEnumerator openScan(TableRow row,
                                    int scanType,
                                    BTreeTuple key,
                                    boolean ascending,
                                    IndexDescriptor descriptor,
                                    boolean countOnly,
                                    boolean countPages,
                                    boolean primeLock,
                                    boolean waitForLockGranted) throws dbexcpException
    {
        rowContext = row;
        if (rowContext != null) {
           // Copies this access's dirty and update-tracking flags into the row as its new and
           // persistent flags.
           rowContext.setNew(dirty);
           rowContext.setPersistent(trackUpdates);
        }
        // A locking table always gets a freshly built scanner, whatever scanner was cached.
        if (scanner == null || isLocking()) {
            scanner = scanType == 0 ? // get a forward scanner of all rows
                new RowScanner(this) :
                new TableCursor(this, rootPageNum,
                                         scanType, key,
                                         ascending,
                                         descriptor,
                                         countOnly, countPages,
                                         primeLock, waitForLockGranted,
                                         true);
        } else {
            // Reuse relies on the cached scanner having been built for the same kind of scan as
            // this call: RowScanner for 0, TableCursor otherwise.
            if (scanType == 0) {
                ((RowScanner)scanner).reset();
            } else {
                ((TableCursor)scanner).positionAt(key);
            }
        }
        return scanner;
    }    
    public IndexSet getListener() {
        return listener;
    }
    /**
     * gets the amount of free space remaining in the given page.
     * @return int size of the free space remaining.
     */
    public int getFreeSpaceForPage(int p_page_num) throws dbexcpException
    {
        // Scratch entry with length 0x7FFF; its length is what gets subtracted from the page's
        // free space below.
        ColumnBinding page = new ColumnBinding(0x7FFF);
        int size;

        page.setLength(0x7fff);

        // The temporary slot add and remove run inside a top action that is ended through the
        // transaction manager before the page is released.
        beginTopAction();

        TableFileRoot new_segment = (TableFileRoot)
            PageFetcher.getPage(new ExtPageFactory(), p_page_num, false);

        // The slot is added so the reported free space already accounts for one more slot entry,
        // then removed again.
        new_segment.addSlot();

        // free space - space we would occupy - 2 bytes
        size = new_segment.getFreeSpace() - page.getLength() - 2;

        // remove the slot we added.
        new_segment.removeSlot();

        transxnManager.getTxnManager().endTopAction();

        new_segment.release();

        getCacheManager().forceWrite(new_segment);

        // Subtracts a further 10 bytes; if getLength returns the 0x7FFF set above, a page with
        // 40000 bytes free after addSlot gives 40000 - 32767 - 2 - 10 = 7221.
        return size - 2 - 8;
    }
    public int getRowCount() throws dbexcpException
    {
        int result = 0;
        // Loads a fresh, uncached control page and reports its number of pages, holding a mode 1
        // latch only while reading.
        TableControlPage root = openRootPage();
        root.latch((byte) 1);
        result = root.getNumberOfPages();
        root.unlatchAndRelease();
        return result;
    }
    public int getFreeSpace() throws dbexcpException
    {
        int result = 0;
        // Same latch-read-release pattern, returning the root's row count.
        TableControlPage root = openRootPage();
        root.latch((byte) 1);
        result = root.getNumberOfRows();
        root.unlatchAndRelease();
        return result;
    }
    public int getSlotCount() throws dbexcpException
    {
        int result = 0;
        // Same latch-read-release pattern, returning the root's write-operation counter.
        TableControlPage root = openRootPage();
        root.latch((byte) 1);
        result = root.getWriteOpCounter();
        root.unlatchAndRelease();
        return result;
    }
     /**
     * @return The rootPageNum.
     */
    public int getRootPageNum() {
        return rootPageNum;
    }
    public final boolean isLogging()
    {
        return logging;
    }
    
    public TableRow getRowContext() {
        return rowContext;
    }
    public boolean lookup(RowPointer key, TableRow scanFor)throws dbexcpException
    {
        // Installs scanFor as the row context with the same flags as openScan, then moves the row
        // lock to the key's page if needed and loads the key's slot into that row.
        rowContext = scanFor;
        if (rowContext != null) {
           rowContext.setNew(dirty);
           rowContext.setPersistent(trackUpdates);
        }
        PageTable rows = ensureRowLockFor(key.getPageId());
        return rows.loadRow(key.getSlot(), rowContext);
    }
    public final boolean requestLock(byte modeWanted,
                                   transxnBase txnBase
                                ) throws dbexcpException
    {
        // Waiting form of acquireLock.
        return acquireLock(modeWanted,txnBase, true);
    }
    public boolean acquireLock(byte modeWanted,
                               transxnBase txnBase,
                               boolean waitForGrant)
      throws dbexcpException
    {
        // While an index is pending on a locking table, the requested mode becomes 6 and a mode 1
        // lock is converted on a key of the negated schema type, so schema type 3 locks key -3.
        if( pendingState != null && isLocking())
         {
            modeWanted = 6;
            LockManager
              .getCurrent()
              .lockConvert(txnBase
                          ,new LockKey((getTableDef().getSchemaType()*-1))
                          ,(byte) 1
                          ,waitForGrant
                          ,false);
            // A ready pending index is consumed: rootPageNum becomes 0, the enumerator for the
            // storage kind is attached, the listener is rebound to the new definition and a
            // reference table is matched to its key column.
            if (pendingState.isReady()) {
                Index readyState = pendingState;
                pendingState = null;
                rootPageNum = 0;
                if (tableDef.getTableDef().getStorageType() == 2)
                  BTreeEnumerator.attachToTable(this);
                else TableEnumerator.attachToTable(this);
                if (listener != null)
                    listener.rebind(rootPageNum,
                                    readyState.getDefinition(),
                                    this);
                if (tableDef.hasRefTable()) {
                    tableDef.matchKeyColumn(readyState.getDefinition());
                }

            }
        }
        // lock this for real
        int ret = LockManager
                    .getCurrent()
                    .lockConvert(txnBase
                            ,new LockKey(rootPageNum)
                            ,modeWanted
                            ,waitForGrant
                            ,false);
        // Every mode other than 6 is added to the transaction's locked-table list, whatever the
        // outcome, which is why releaseLock and close remove this object from it.
        if (!(modeWanted == 6)) {
            txnBase.getTabsLockedCollxn().addElement(this);
        }

        // Result 1 records the mode and owning transaction; 5 raises error 84006; any other result
        // stores the mode the manager reports as granted and clears the owner, so releaseLock then
        // releases nothing.
        switch (ret) {
            case 1:
                lockMode = modeWanted;
                lockTransactionId = txnBase.getTransactionId();
                return true;
            case 5:
                throw new dbexcpException(84006);
            default:
                lockMode = LockManager.getCurrent().getGrantedMode(txnBase, rootPageNum);
                lockTransactionId = -1;
                return false;
        }
    }
    public byte getLockMode()
    {
        return lockMode;
    }
    public void setLockMode(byte newMode)
    {
        lockMode = newMode;
    }
    /**
     * Removes this from the current transaction's locked-table list, then returns early with
     * lockMode untouched when no owner was recorded; otherwise it releases the lock only if the
     * owner is the current transaction and clears mode and owner in either case.
     */
    public void releaseLock()
    {
        // get transxn base
        sessionManager.getSessionManager();
        transxnBase txnX = sessionManager.getCurrentSession().getTransaction();
        if (txnX != null) {
           txnX.getTabsLockedCollxn().removeElement(this);
        }
        if (lockTransactionId == -1) {
            return;
        }
        if (txnX != null
            && txnX.getTransactionId() == lockTransactionId) {
           // only release if the lock belongs to this transaction
           LockManager.getCurrent().
                       release(txnX,
                               new LockKey(rootPageNum),
                               lockMode);
        }
        lockMode = -1;
        lockTransactionId = -1;
    }
    /**
     * Tries to get the row lock for the current row context
     * in the given mode.
     */
    public int checkRowLock(byte rowLockMode) throws dbexcpException
    {
        // row locks are not turned on
        if (tableDef.getRowSet() == null)
            return 4;
        // if table is locked then don't bother with locking
        byte tlockMode = lockMode;
        if (tlockMode == 6)
            return 4;
        // Uses the row's own lock key when it has one, otherwise builds one from the root page and
        // the row's page id and slot id.
        LockKey key = rowContext.getLock();
        if (key == null) {
            key = new LockKey(rootPageNum,
                             new RowPointer(
                                rowContext.getPageId(),
                                rowContext.getId()));
        }
        // For mode 5 the key slot is replaced by the listener's first field id, or 0 without a
        // listener.
        if (rowLockMode == 5) {
            key.setSlot(this.getListenerState());
        }
        LockManager mgr = LockManager.getCurrent();
        sessionManager.getSessionManager();
        // Non-blocking try for the current session's transaction; its result code is returned
        // unchanged.
        return mgr.
                tryLock(sessionManager
                        .getCurrentSession()
                        .getTransaction()
                        , key
                        , rowLockMode
                        , true);
    }
    /**
     * Stores a row: on heap storage it first handles a valid log switch, then tries the row page
     * until it accepts the row; with a listener, B-tree rows may be undo-logged and keys are
     * applied. The saved row becomes the row context.
     */
    public void saveContext(TableRow context, transxnBase txnInfo) throws dbexcpException
    {
        PageTable rowListener;
        boolean btreeStorage = false;
        if (tableDef != null) {
           if (tableDef.getTableDef().getStorageType() == 2) {
                btreeStorage = true;
           }
        }        

        if (btreeStorage == false) {
          // A valid log-switch reference for this root triggers a one-time step: the row lock is
          // dropped, insertIntoPage(null, false) runs on the root, the reference is invalidated,
          // page flushing is requested and an undo record for pending rows is written.
          PageRef ref = txnInfo.getTableLogSwitch(rootPageNum);
          if (ref != null && ref.isValid() == true) {
              releaseRowLock();
              // insert at end of the root
              insertIntoPage(null, false);
              ref.setValid(false);
              txnInfo.setFlushPages(true);
              TableLogRecord record = new TableLogRecord();
              record.setPageNumber2(rootPageNum);
              record.undoPendingRows(txnInfo);
          }
          // The row page is made read-only when recovering or when any log-switch reference
          // exists, including one just invalidated above.
          boolean onFirstFree = recovering || ref != null;
          // Each refusal releases the row lock so the next ensureRowLock builds a fresh PageTable
          // from the root's current previous link.
          while (((rowListener =
                   ensureRowLock(onFirstFree))
              .insertRowChecked(context,ref != null)) == false) {
              releaseRowLock();
          }
        }
        if (listener != null) {
            if (logging && btreeStorage && !recovering) {
              TableLogRecord record = new TableLogRecord();
              record.setPageNumber2(rootPageNum);
              // for forward and backward pages log rows
              int writeOpNum = txnInfo.getAndIncWriteOpNum();
              record.undoPageRows(context.getColumns(), txnInfo, writeOpNum);
              
            }  
            listener.applyKeys(context, txnInfo);
        }
        rowContext = context;
    }
    /**
     * Once set, dirty is copied into each later row context by openScan and lookup; nothing in
     * this class clears it.
     */
    public void markDirty() throws dbexcpException
    {
        // mark that we have seen the first change made to this accessmethod
        dirty = true;
    }
    public void markModified() throws dbexcpException {
        markDirty();

    }
    /**
     * Copied into later row contexts as their persistent flag.
     */
    public void setTrackUpdates(boolean track)
    {
        trackUpdates = track;
    }
    public boolean isDirty()
    {
        return dirty;
    }
    /**
     * Closes this access: removes it from the current transaction's
     * locked tables, releases the row lock, the scanner resources
     * and the root page, and discards a pending index state if the
     * table is not locking.
     */
    public void close() throws  dbexcpException
    {
        sessionManager.getSessionManager();
        transxnBase txnInfo = sessionManager.getCurrentSession().getTransaction();
        if (txnInfo != null) {
           txnInfo.getTabsLockedCollxn().removeElement(this);
        }
        releaseRowLock();
        if (scanner != null) {
            scanner.releaseResources();
        }
        releaseRootPage();
        // A pending index survives close only while the table is locking; otherwise it is
        // discarded and rootPageNum reset to 0, as in acquireLock.
        if (pendingState!= null && isLocking() == false) {
            pendingState.discard();
            pendingState = null;
            rootPageNum = 0;
        }
    }
    public void setListener(IndexSet listener) {
        this.listener = listener;
    }
    /**
     * Enable or disable logging.
     */
    public final void setLogging(boolean freeze)
    {
        logging = freeze;
    }
    /**
    * Returns the LOB page of this table's control page.
    */
    public LobPage getPageSnapshot() throws dbexcpException
    {
        LobPage lobPage;
        // Uses an uncached control page, released in finally even if getOrCreateLobPage throws;
        // the LOB page is returned after that release.
        TableControlPage page = openRootPage();
        try {
          lobPage = page.getOrCreateLobPage();
        } finally {
          page.release();
        }
        return lobPage;
    }
    public String toString()
    {
        // Starts from the cached root page, which stays cached afterwards, and appends an
        // exception's text instead of throwing it.
        String result="\nTABLE ROWS:";
        try {
            
            DataPage current;
            PageTable next;
            current = getRootPage();
            
            result+=current;
            // A root whose next id equals rootPageNum prints only the root.
            int nextpage = current.getNextId();
            
            // walk all the rowpages in the chain
            while (nextpage != rootPageNum) {
                next = new PageTable(nextpage,this);
                result+=next;
                // The PageTable's row count is used as the next page number, so the walk ends only
                // when that value equals rootPageNum.
                nextpage = next.getRowCount();
                next.release();
            }
        } catch (dbexcpException cbe) {
            result+=cbe;
        }
        return result;
    }
    /**
     * Writes an updated row: with a listener on logged B-tree storage outside recovery it logs the
     * full row without undo, then redo and undo records of the non-null columns, then writes keys;
     * on heap storage the current row page updates the row with the logging and recovery flags
     * applied.
     */
    public void logUpdate(transxnBase transxn) throws dbexcpException
    {
        PageTable rowListener;
        boolean btreeStorage = false;
        if (tableDef != null) {
           if (tableDef.getTableDef().getStorageType() == 2) {
                btreeStorage = true;
           }
        }        
        int writeOpNum=0;
        if (listener != null) {
            
            if (logging && btreeStorage && !recovering) {
              TableLogRecord record = new TableLogRecord();
              record.setPageNumber2(rootPageNum);
              // for forward and backward pages log rows
              writeOpNum = transxn.getAndIncWriteOpNum();
              record.logPageRowsNoUndo(rowContext.getColumns(), transxn, writeOpNum);
            
              record = new TableLogRecord();
              record.setPageNumber2(rootPageNum);
              // The non-null columns are taken once, before either compaction, and both the redo
              // and undo records use them with the same writeOpNum.
              collxnVector redoColumns= rowContext.getNonNullColumns();
              record.logPageRows(redoColumns, transxn, writeOpNum);
              rowContext.compactColumns(false);              
              record = new TableLogRecord();
              record.setPageNumber2(rootPageNum);
              record.undoPageRows(redoColumns, transxn, writeOpNum);
              rowContext.compactColumns(false);                            
            }  
            listener.writeKeys(rowContext, transxn);
        }
        if (btreeStorage == false) {
          rowListener = rowLock == null ? scanner.getCurrentPageTable() : rowLock;
          rowListener.setLocked(this.logging);
          rowListener.setReadOnly(recovering);
          rowListener.updateRows(rowContext);
        }
    }
    public TableRef getTableDef()
    {
        return tableDef;
    }
    public void setTableDef(TableRef ref) throws dbexcpException {
        // Also takes the table's row set as the row context; for a locking table it conditionally
        // starts a transaction and attaches the enumerator for the storage kind.
        tableDef = ref;
        rowContext = tableDef.getRowSet();
        if (isLocking()) {
            transxnManager.getTxnManager().condStartTransaction();
            if (tableDef.getTableDef().getStorageType() == 2)
              BTreeEnumerator.attachToTable(this);
            else TableEnumerator.attachToTable(this);
        }
    }
    /**
     * Reads the entry at the given slot from the root page or B-tree,
     * logging the change unless recovering.
     */
    public ColumnType readRow(int slot) throws dbexcpException
    {
        ColumnType column;
        TableControlPage root;
        BTreeControlPage tree;
        
        // Both branches latch in mode 2, take the entry at slot, log it with codes 1 and 7 unless
        // recovering, and unlatch and release in finally even when logging throws.
        if (tableDef.getTableDef().getStorageType() == 2) {
            tree = getBtree();
            try {
                tree.latch((byte) 2);
                column = tree.createSplitKey(slot);
                if (!recovering) {
                    new BTreeOperator().logDataChange(tree, (byte) 1, (byte) 7, column.getValue());
                }
                return column;
            } finally {
                tree.unlatch();
                releaseBtree();
            }
        } else {
            root = openRootPage();
            try {
                root.latch((byte) 2);
                column = root.splitRangeAt(slot);
                if (!recovering) {
                    new TableLogRecord().
                        logDataChange(root,
                                      (byte) 1, 
                                      (byte) 7,
                                      column.getValue());
                }
                return column;
            } finally {
                root.unlatch();
                root.release();
            }
        }
    }
    /**
     * Puts an entry back into the root page or B-tree.
     */
    public boolean writeRow(ColumnType column, boolean atStart) throws dbexcpException
    {
        TableControlPage root;
        BTreeControlPage tree;
        boolean result;
        // Logs only when the insert succeeded and no recovery runs; the first log code is 1 when
        // atStart is true and 3 otherwise, and a false result is returned with no log record.
        if (tableDef.getTableDef().getStorageType() == 2) {
            tree = getBtree();
            try {
                tree.latch((byte) 2);
                result =  tree.moveToKey(column, atStart);
                if (result && !recovering) {
                    new BTreeOperator().logDataChange(tree, atStart ? (byte) 1 : (byte) 3, (byte) 7, column.getValue());
                }
                return result;
            } finally {
                tree.unlatch();
                releaseBtree();
            }
        } else {
            root = openRootPage();
            try {
                root.latch((byte) 2);
                result = root.tryInsertRange(column, atStart);
                if (result && !recovering) {
                    new TableLogRecord().
                    logDataChange(root,
                                  (atStart ? (byte) 1 : (byte) 3), 
                                  (byte) 7,
                                  column.getValue());
                }
                return result;
            } finally {
                root.unlatch();
                root.release();
            }
        }
    }
    public void deleteRow(ColumnType column) throws dbexcpException
    {
        TableControlPage root;
        BTreeControlPage tree;
        // Removes the entry by its value and logs codes 3 and 6 unless recovering; unlike readRow
        // and writeRow it reports no outcome.
        if (tableDef.getTableDef().getStorageType() == 2) {
            tree = getBtree();
            try {
                tree.latch((byte) 2);
                tree.loadState(column.getValue());
                if (!recovering) {
                    new BTreeOperator().logDataChange(tree, (byte) 3, (byte) 6, column.getValue());
                }
            } finally {
                tree.unlatch();
                releaseBtree();
            }
        } else {
            root = openRootPage();
            try {
                root.latch((byte) 2);
                root.setExtentMap(column.getValue());
                
                if (!recovering) {
                    new TableLogRecord().
                        logDataChange(root,
                                      (byte) 3, 
                                      (byte) 6,
                                      column.getValue());
                }
            } finally {
                root.unlatch();
                root.release();
            }
        }
    }
    public void setPendingState(Index pendingState) {
        this.pendingState = pendingState;
    }
    public Index getPendingState()
    {
        return pendingState;
    }
    public boolean isLocking()
    {
        // True only when a table reference exists and reports an empty table; this drives scanner
        // rebuilding, pending-index handling and enumerator attachment.
        return tableDef == null ? false
         : tableDef.isEmptyTable();
    }
    public void releaseRowLock() throws dbexcpException
    {
        // Does nothing when no row lock is held, so it can be called repeatedly.
        if (rowLock != null) {
            rowLock.release();
            rowLock = null;
        }
    }
    public void setRootPageNum(int pageNum) {
        rootPageNum = pageNum;
    }
    public boolean isRecovering() {
        return recovering;
    }
    public void setRecovering(boolean recovering) {
        this.recovering = recovering;
    }

    int getListenerState()
    {
        // checkRowLock puts this value into the key slot for mode 5 requests.
        if (listener == null) {
            return 0;
        } else
            return listener.getFirstFieldId();
    }
    TableControlPage getRootPage() throws dbexcpException
    {
        // Loads the control page once and caches it; callers pair it with releaseRootPage, as
        // drop, reinstate and close do.
        if (page == null) {
            page = TablePageLoader.loadControlPage(rootPageNum);
        }
        return page;
    }
    void releaseRootPage() throws dbexcpException
    {
        if (page != null) {
            page.release();
            page = null;
        }
    }
    // Adds a page to list of page in the root page.
    void insertIntoPage(HeapPage page, boolean lockingForUpdate) throws dbexcpException {
        getRootPage().addNewPage(page, lockingForUpdate);
    }
    private TableControlPage openRootPage() throws dbexcpException
    {
        // Uncached load; every caller releases the page itself.
        return TablePageLoader.loadControlPage(rootPageNum);
    }
    private BTreeControlPage getBtree() throws dbexcpException
    {
        // Cached until releaseBtree, which each B-tree branch calls in finally.
        if (btree == null) {
            btree = BTreePages.getControlPageDirect(rootPageNum);
        }
        return btree;
    }
    private PageTable ensureRowLock(boolean forNoneLockingForUpdate) throws dbexcpException
    {
        // Set once the root is latched, so finally unlatches only a page that was latched.
        boolean released = false;
        try {
          if (rowLock == null) {
              getRootPage();
              page.latch((byte) 1);
              released = true;
              // The new row page starts at the root's previous link, built and header-loaded while
              // the root holds a mode 1 latch.
              rowLock = new PageTable(page.getLinkPrev(),this);
              rowLock.setReadOnly(forNoneLockingForUpdate);
              rowLock.getHeaderPage();
          }
        } finally {
          if (released) page.unlatch();
        }
        return rowLock;
    }
    // switches the row lock to the given page if it is on another page
    private PageTable ensureRowLockFor(int pageNum)
        throws dbexcpException
    {
        boolean released = false;
        TableControlPage rootPage = null;
        try {
            // A held row lock is kept only when its root page equals pageNum; otherwise it is
            // released and a new PageTable is built for pageNum under a mode 1 root latch.
            if (rowLock == null || 
              (rowLock != null && rowLock.getRootPage() != pageNum )) {
              if (rowLock != null) releaseRowLock();
              rootPage = getRootPage();
              rootPage.latch((byte) 1);
              released = true;
              rowLock = new PageTable(pageNum,this);
            }
        } finally {
          if (released) rootPage.unlatch();
        }
        return rowLock;
    }
    private void releaseBtree() throws dbexcpException
    {
        if (btree != null) {
            btree.release();
            btree = null; // mark closed
        }
    }
    private void beginTopAction() throws dbexcpException
    {
        // Starts the top action through the global transaction manager; getFreeSpaceForPage ends
        // it through the same manager.
        transxnManager.getTxnManager().setTopAction();
    }
    private cacheManager getCacheManager()
    {
        // get a cache mgr
        return cacheManager.getCacheManager();
    }
}
