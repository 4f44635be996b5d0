package com.taldevex.table;

import com.taldevex.buffer.BufferPage;
import com.taldevex.cache.FileConstants;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.LockKey;
import com.taldevex.lock.LockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * A page table base class.
 */
public class PageTable implements FileConstants
{

    /**
     * Page collection.
     */
    private PageList pages = new PageList();

    /**
     * Root page for this storage.
     */
    private int rootPage = 0;

    /**
     * Current action state.
     */
    private boolean actionStarted = false;

    /**
     * Current page id.
     */
    private int currentPageId = 0;

    /**
     * Locked state.
     */
    private boolean locked = false;

    /**
     * Passed to page allocation. When set, insert and update write no log records, while delete
     * still logs its row-count delta.
     */
    private boolean readOnly = false;

    private TableInfo tableInfo = null;

    /**
     * Construct a page table storage.
     *
     * @param rootPage the page id of root for this table.
     * @param table the owning table.
     */
    public PageTable(int rootPage, TableInfo table)
    {
        this.rootPage = rootPage;
        this.tableInfo = table;
    }

    /**
     * Construct a page table storage.
     *
     * @param rootPage the page id of root for this table.
     */
    public PageTable(int rootPage)
    {
        this(rootPage, null);
    }

    /**
     * Empties the slot list so the next getHeaderPage loads the header from the new root. Pages
     * held in the list are not unlocked, unpinned or released here.
     */
    public void reset(int rootPage)
    {
        this.rootPage = rootPage;
        pages.setSize(0);
        actionStarted = false;
        locked = false;
        readOnly = false;
    }

    public TableInfo getTable()
    {
        return tableInfo;
    }

    /**
     * Return true if locked.
     *
     * @return true if locked
     */
    public final boolean isLocked()
    {
        return locked;
    }

    /**
     * Set the locked state.
     *
     * @param locked the locked state.
     */
    public final void setLocked (boolean locked)
    {
        this.locked = locked;
    }

    public final void setReadOnly (boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public String toString()
    {
        String ret = ""; //$NON-NLS-1$

        try
        {
            for (collxnIEnumerator e = pages.elements(); e.hasMoreElements();)
            {
                IndexEntryPage page = (IndexEntryPage)e.nextElement();

                ret += page.toString();
            }
        }
        catch (dbexcpException e)
        {
            // A page that fails to print ends the loop, and the exception text is appended in its
            // place.
            ret += e;
        }

        return ret;
    }

    /**
     * Add a page to the table.
     *
     * @param slot the slot for the page in the table.
     * @param page the page to add.
     */
    void addPage (int slot, IndexEntryPage page) throws dbexcpException
    {
        // Put the page into the list.
        pages.setPage(slot, page);

        // Tags the page with the header page's owner and its slot index.
        page.setOwner (getOwnerId(), slot);
    }

    /**
     * Delete the row and remove its columns from the pages.
     *
     * @param row the row to delete.
     *
     * @return the more-rows state of the header page.
     */
    boolean deleteRow(TableRow row) throws dbexcpException
    {
        boolean moreRows = false;

        int slot = 0;

        try
        {
            transxnBase trans = currentTransaction();

            TableLogRecord log = new TableLogRecord(row, this);

            // First clear the column bindings.

            for (collxnIEnumerator binds = row.columnEnumerator();
                binds.hasMoreElements();)
            {
                ColumnBinding c = (ColumnBinding)binds.nextElement();

                if (c == null)
                {
                    continue;
                }

                // Bound values are cleared before the stored columns are read back into fresh
                // bindings below.
                c.clear();
            }

            int r = row.getId();

            HeapPage header = getHeaderPage();

            // The header is locked before its slot table is read and stays locked until the
            // finally block.
            lockPage(0, (byte) 2);

            // We need to update the reclaim information for each column.

            int bindCount = getSlotLimit(r);
            // getPageSlots rebuilds missing entries first, so every entry read below comes from a
            // complete slot table.
            int[] parts = getPageSlots(r);

            // -1 forces a page load on the first live entry.
            currentPageId = -1;

            IndexEntryPage page = null;

            // Scanning starts at index 1, skips deleted entries and stops once as many live
            // entries as the header's column count have been handled.
            for (slot = 1; slot < parts.length; ++slot)
            {
                // Do not care about deleted entries.

                if (RowPageDirectory.isDeletedEntry (parts[slot]))
                {
                    continue;
                }

                // The high half of an entry is used as the page slot, and the low half is handed
                // to readColumn. Entries on the same slot as the previous one reuse the loaded
                // page.
                if (currentPageId != RowPageDirectory.getEntryHighHalf(parts, slot))
                {
                    currentPageId = RowPageDirectory.getEntryHighHalf(parts, slot);
                    page = getPage(currentPageId, false);
                }
                // Slot 0 is the header, which is already locked above.
                if (currentPageId > 0)
                {
                   lockPage(currentPageId, (byte) 2);
                }
                ColumnBinding col = new ColumnBinding ();

                col.setSlotIndex (slot);

                col.setRowId (r);

                // Read the column value.

                page.readColumn (col, RowPageDirectory.getEntryLowHalf(parts, slot));

                // The value is logged before removeColumn, so the record holds what is being
                // removed.
                log.addRow(currentPageId, col);

                // Release.

                page.removeColumn (col, parts);

                if (--bindCount <= 0)
                {
                    break;
                }
            }

            // The remove record is written only after every column has been taken off its page.
            log.setStorageId(getStorage().getObjectId());
            if(!readOnly)
            {
              log.logRemove(true, trans);
            }

            // Reclaim the space.

            HeapPage reclaim = getHeaderPage();

            moreRows = reclaim.hasMoreRows();

            // The storage action is begun once per call and closed by endAction in finally, even
            // if the counter update fails.
            beginTxnAction((byte) 2);
            getStorage().adjustRowCount(-1);
            getStorage().syncCounters();
            TableLogRecord r0Log = new TableLogRecord();
            // This row-count delta of -1 is logged even when readOnly is set.
            r0Log.logRowDelta(getStorage(),
                (byte) 1, -1/*row delta*/, trans);
    }
    finally
    {
       // Runs on every exit: the action closes and all page locks, the header's included, are
       // released. Pins remain until unpinAll or release.
       endAction();

       unlockPages(true);
    }
    return moreRows;
  }

    /**
     * Return a row iterator.
     *
     * @return the row iterator.
     */
    collxnIEnumerator iterateRows(TableRow row) throws dbexcpException
    {
        return new RowIterator(this, row);
    }

    /**
     * Return the storage associated with this table.
     *
     * @return the storage.
     */
    StorageInfo getStorage() throws dbexcpException
    {
      return tableInfo.getStorage();
    }

    /**
     * Return the owning table id.
     *
     * @return the owning table id.
     */
    int getTableId() throws dbexcpException
    {
      return tableInfo.getTableId();
    }

    /**
     * Return the number of rows in the table.
     *
     * @return the number of rows.
     */
    int getRowCount() throws dbexcpException
    {
        HeapPage header = getHeaderPage();

        return header.getNextPageId();
    }

    /**
     * Resolve the physical page for the Page.
     *
     * @param pageId the virtual page.
     *
     * @return the physical page id.
     */
    int resolvePage(int pageId) throws dbexcpException
    {
        IndexEntryPage page = getHeaderPage();

        // Page ids are translated only when the header is remapped; otherwise the id is returned
        // as the physical id.
        if (page.isRemapped())
        {
            return page.mapPageId(pageId);
        }
        else
        {
            return pageId;
        }
    }

    /**
     * Set the number of total pages in subsequent page runs.
     *
     * @param total the total pages.
     */
    void setPageCount(int total) throws dbexcpException
    {
        HeapPage reclaim = getHeaderPage();

        reclaim.setPageCount(total);
    }

    /**
     * Set the page growth limits.
     *
     * @param limit the limits.
     */
    void setPageLimit(int limit) throws dbexcpException
    {
        HeapPage reclaim = getHeaderPage();

        reclaim.setPageLimit(limit);
    }

    /**
     * Return the free page list.
     *
     * @return the free page pointer.
     */
    int getFreePages() throws dbexcpException
    {
        HeapPage reclaim = getHeaderPage();

        return reclaim.getFreePages();
    }

    /**
     * Get the root key page.
     *
     * @return the root page.
     */
    public int getRootPage() throws dbexcpException
    {
        return rootPage;
    }

    public int getRoot()
    {
        return rootPage;
    }

    /**
     * Fills the bound columns of row from storage. Returns false, leaving row untouched, when the
     * header has no entry for rowId or its status is 0; otherwise returns true. Page locks taken
     * here are released before returning.
     */
    public boolean loadRow(int rowId, TableRow row) throws dbexcpException
    {
        try
        {
            HeapPage header = getHeaderPage();

            lockPage(0, (byte) 1);

            // Get the row status.

            RowEntry rowEntry = header.getRowEntry(rowId);

            if (rowEntry == null)
            {
                return false;
            }

            // Check for a valid row.

            if (rowEntry.getStatus() == 0)
            {
                return false;
            }

            row.setRowId(rowId);

            row.setRootPage (getRootPage());

            row.setVersion (rowEntry.getVersion());

            // Get the slot information for this row.

            int[] parts = readSlots(rowId);

            // Fill the rows with their values.

            for (collxnIEnumerator binds = row.columnEnumerator();
                binds.hasMoreElements();)
            {
                ColumnBinding col = (ColumnBinding)binds.nextElement();

                if (col == null)
                {
                    continue;
                }

                int slot = -1;

                // A slot index past the end of the table, or an entry of -1, means the column
                // position is not recorded.
                if ((col.getSlotIndex() < parts.length) &&
                    ((slot = parts[col.getSlotIndex()]) != -1))
                {
                    // Slot is valid, so just load the row.

                    IndexEntryPage keyPage =
                        getPage (RowPageDirectory.getEntryHighHalf(parts, col.getSlotIndex()), false);

                    lockPage (RowPageDirectory.getEntryHighHalf(parts, col.getSlotIndex()), (byte) 1);

                    // Read in the column value.

                    keyPage.readColumn (col, RowPageDirectory.getEntryLowHalf(parts, col.getSlotIndex()));
                }
                else
                {
                    // The slot is not recorded: null the column when the
                    // slots are complete, else search the pages for it.
                    boolean search = true;

                    // With a complete slot table an unrecorded column has no stored value, so it
                    // reads as null without visiting other pages.
                    if (RowPageDirectory.isSlotComplete (parts))
                    {
                        search = false;

                        // Null the column.

                        col.setValue (BufferPage.nullRange());
                        col.setRowId (rowId);
                    }

                    // Pages are searched from slot 0. Reaching a slot with no page (getPage with
                    // false returns null instead of allocating) leaves the column null.
                    for(int slotid = 0; search; ++slotid)
                    {
                        IndexEntryPage keyPage = getPage(slotid, false);

                        if (keyPage == null)
                        {
                            col.setValue(BufferPage.nullRange());
                            col.setRowId(rowId);
                            break;
                        }

                        lockPage (slotid, (byte) 1);

                        if (keyPage.findColumn (rowId, col))
                        {
                            search = false;
                        }

                        // Check to see if we need to refresh the slots.

                        if (keyPage.getPageHeader().isSlotsChanged())
                        {
                            // Refresh the slots.

                            parts = readSlots (rowId);

                            // The refreshed slot table serves the remaining columns. Clearing the
                            // flag keeps the same change from causing another re-read.
                            keyPage.getPageHeader().setSlotsChanged(false);
                        }
                    }
                }
            }
        }
        finally
        {
            unlockPages(true);
        }

        return true;
    }

    /**
     * Insert a row.
     *
     * @param row the row to insert.
     *
     * @return true if page was not full.
     */
    boolean insertRowChecked(TableRow row, boolean bPreAlloc) throws dbexcpException
    {
        try
        {
            // Returns false without inserting when the header has no room, after adding a new
            // page; all pages are then unlocked and unpinned. Returns true once every non-skipped
            // column is placed and the row is registered.
            transxnBase trans = currentTransaction();

            boolean bIntentionalLockCompatible = false;
            // The row lock below is taken only when conflicts returns false for the table's lock
            // mode.
            bIntentionalLockCompatible = LockManager.getCurrent().conflicts((byte) 6, tableInfo.getLockMode());
            HeapPage header = getHeaderPage();
            // The row fits when bindToPage succeeds and either the header has no used pages or it
            // has room for the row plus table.pageReserve percent of the page size. With a
            // 4096-byte page and a reserve of 10, 4096 * 10 / 100 = 409 bytes are kept beyond the
            // row size; integer division drops the fraction.
            lockPage (0, (byte) 2);

            // Bind the row to the header page. If there is no room
            // for it, a new page has to be allocated.

            if (row.bindToPage(header) == true &&
                (header.getUsedPageCount() == 0 ||
                    header.hasSpace(row.getRowSize() +
                    header.getPageSize() * sessionManager.getCurrentDatabase().getDbProps().getIntValue("table.pageReserve") / 100)))
            {
                if(!bIntentionalLockCompatible)
                {
                  RowPointer ptr = new RowPointer(getRoot(), row.getId());
                  LockKey key = new LockKey(getStorage().getObjectId(),
                                 ptr);
                  // The key combines the storage object id with the root page and row id, and the
                  // lock belongs to the current transaction.
                  LockManager.getCurrent().lock(trans, key, (byte) 6, true, false);
                }
            }
            else
            {
                // bPreAlloc is passed inverted.
                getStorage().addNewPage(header, !bPreAlloc);

               // Unlock all pages.

                unlockAll();

               // Return the flag.

               return false;
            }

            // log stays null when readOnly, and every later use is guarded the same way.
            TableLogRecord log = null;
            if(!readOnly)
            {
              log = new TableLogRecord(row, this);
            }

            for (collxnIEnumerator binds = row.columnEnumerator();
                binds.hasMoreElements(); )
           {
                ColumnBinding col = (ColumnBinding)binds.nextElement();

                if (col == null)
                {
                    continue;
                }

                if(col.isSkipped() == true)
                {
                    continue;
                }

                // Starting from slot 0, find the page
                // for this column.

                int firstPage = findSlotFor(col);

                if (log != null)
                {
                  log.addRow(firstPage, col);
                 }
            }

            // The action covers only the header and counter updates; columns are placed before it
            // starts.
            beginTxnAction((byte) 2);

            // The row is registered in the header only after all its columns have found a page.
            header.registerRow(row.getId());

            getStorage().adjustRowCount(1);
            getStorage().syncCounters();

            // Add log entry.

            if(!readOnly)
            {
              log.setStorageId(getStorage().getObjectId());
              log.undoAllRows(true, trans);

              TableLogRecord r0Log = new TableLogRecord();
              r0Log.logRowDelta(getStorage(),
                  (byte) 1, 1/*row delta*/, trans);
            }
        }
        finally
        {
            // End the action and release the page locks.

            endAction();

            unlockPages(true);
        }

        return true;
    }

    /**
     * Return the slot count.
     *
     * @return the slot count.
     */
    int getSlotCount() throws dbexcpException
    {
        HeapPage reclaim = getHeaderPage();

        return reclaim.getSlotCount();
    }

    /**
     * Return the number of used pages.
     *
     * @return the number of used pages.
     */
    int getUsedPages() throws dbexcpException
    {
        HeapPage reclaim = getHeaderPage();

        return reclaim.getUsedPageCount();
    }

    /**
     * Find a page with the required space.
     * @return the first page with space.
     *
     */
    int findPageWithSpace(ColumnBinding column, int startPageId, StorageInfo storage) throws dbexcpException
    {
        // Returns the slot index, not the page id, of the first page from startPageId that accepts
        // the column. Pages are allocated as needed, so the loop ends only when insertColumn
        // succeeds. Every visited page stays locked, and a null storage allocates from this
        // table's own.
        boolean found = false;

        for (int slotid = startPageId; !found; ++slotid)
        {
            /*
            * Currently creation of page is forced if not available.
            */
            IndexEntryPage page = getOrAllocatePage(slotid, true, storage);

            lockPage (slotid, (byte) 2);

            if(page.insertColumn (column))
            {
                found = true;
                startPageId = slotid;
            }
        }
        return startPageId;
    }

    /**
     * Are there are any rows in the table?
     *
     * @return true if the table is empty.
     */
    boolean isEmpty() throws dbexcpException
    {
        HeapPage reclaim = getHeaderPage();

        return reclaim.getUsedPageCount() == 0;
    }


    /**
     * Release all of the current binding pages.
     */
    void release() throws dbexcpException
    {
        // End the action state.

        endAction();

        // Release and remove all of the pages.

        pages.clearAll();
    }

    /**
     * Replaces the columns of row that carry a new value. Old values are removed from their pages,
     * then new values are placed from slot 0 onward and the header entry gets the next version. If
     * any column moved, the columns without a new value are looked up again. No storage action is
     * begun here.
     */
    void updateRows(TableRow row) throws dbexcpException
    {
        // Update an existing row in the table.

        try
        {
            transxnBase trans = currentTransaction();

            // When the table is locked and not readOnly, the row's stored columns are logged
            // first, and reindexPage also locks the header. Otherwise the header is locked
            // directly.
            if(isLocked() && !readOnly)
            {
                // Log the current columns of the row.
                TableLogRecord log = new TableLogRecord(row, this);
                reindexPage (row.getId(), log);
                log.writeLog(trans);
            }
            else
            {
                // Make sure page 0 is locked.

                HeapPage table = getHeaderPage();
                lockPage(0, (byte) 2);
            }

            // Get the slot information for this row.

            int[] parts = readSlots (row.getId());

           // Remove the old value of each updated column.
           int colsProcessedTotal = 0;
           TableLogRecord log = new TableLogRecord(row, this);
           for (collxnIEnumerator cols = row.columnEnumerator();
                cols.hasMoreElements();)
           {
                ColumnBinding col =
                    (ColumnBinding)cols.nextElement();

                if (col == null)
                {
                    continue;
                }

                if (col.getNewValue() == null)
                {
                    continue;
                }

               if(col.isSkipped() == true)
               {
                  continue;
               }
               IndexEntryPage page = col.getPage();

               // currentPageId tracks the slot of the page that holds the old value.
               if (currentPageId != page.getSlot())
               {
                  currentPageId = page.getSlot();
               }

                log.addRow(currentPageId, col);

               lockPage (currentPageId, (byte) 2);

                // Remove the old column value.

                page.removeColumn (col, parts);

                // Counts down once per removed column, so after this loop it equals minus the
                // number removed.
                colsProcessedTotal--;

                col.clear();
            }
           // The remove record is written only if at least one column was removed.
           if(colsProcessedTotal < 0)
           {
              if(!readOnly)
              {
                 log.setStorageId(getStorage().getObjectId());
                 log.logRemove(false, trans);
               }
            }

            int removedTotal = colsProcessedTotal;

            TableLogRecord log_new = new TableLogRecord(row, this);

            boolean moved = false;

            for (collxnIEnumerator cols = row.columnEnumerator();
                cols.hasMoreElements();)
            {
                ColumnBinding col =
                    (ColumnBinding)cols.nextElement();

                if (col == null)
                {
                    continue;
                }

                if (col.getNewValue() == null)
                {
                    continue;
                }

                // Make the new value current and keep the old one.

                BufferPage dummy = null;
                // Skipped columns still get the value swap but are not placed on a page.
                dummy = col.getValue();
                col.setValue(col.getNewValue());
                col.setOldValue(dummy);

               if (col.isSkipped() == true)
               {
                 continue;
               }

                int assignedSlot = findSlotFor(col);

                // After this loop the total is placed minus removed. For 3 removed and 2 placed:
                // -3 + 2 = -1.
                colsProcessedTotal += 1;

                log_new.addRow(assignedSlot, col);

                // isMoved is reset here so the flag does not carry into a later update.
                if(col.isMoved() == true)
                {
                  moved = true;
                  col.setMoved(false);
                }
            }

            // removedTotal equals colsProcessedTotal only when nothing was placed. The insert
            // record is therefore written whenever at least one column was placed; for 3 removed
            // and 3 placed the totals are -3 and 0.
            if (!readOnly && removedTotal != colsProcessedTotal)
            {
                log_new.setStorageId(getStorage().getObjectId());
                log_new.undoAllRows(false, trans);
            }

           int nLength = 0;
           RowEntry info = getHeaderPage().getRowEntry(row.getId());
           // The version advances by one per update. An entry at version 4 gives 5 for the row,
           // the header entry and the slot-change record.
           nLength = info.getVersion() + 1;
           row.setVersion (nLength);

           // The count passed here is the net total, not the number placed.
           updatePageRange(row.getId(), colsProcessedTotal, nLength);

            if(!readOnly)
            {
              log_new.logSlotChange(colsProcessedTotal/*number of columns done*/,
                  nLength, trans);
            }

            // Place the columns without a new value once columns have moved.

            if (moved == true)
            {
                for (collxnIEnumerator cols =
                    row.columnEnumerator();
                    cols.hasMoreElements();)
                {
                    ColumnBinding col =
                        (ColumnBinding)cols.nextElement();

                    if (col == null)
                    {
                        continue;
                    }

                    if (col.getNewValue() != null)
                    {
                        continue;
                    }

                    // Runs only when a placed column reported a move. placeRow searches pages from
                    // slot 0 for each column that kept its value.
                    placeRow(row.getId(), col);
                }
           }
        }
        finally
        {
           unlockPages(true);
       }
    }

    /**
     * Update the row entry in the header page.
     *
     * @param rowId the row.
     * @param colsProcessedTotal the number of columns placed.
     * @param nLength the new row version.
     */
    void updatePageRange(int rowId, int colsProcessedTotal,
                                int nLength) throws dbexcpException
    {
        HeapPage table = getHeaderPage();

        lockPage(0, (byte) 2);

        table.updateRow(rowId, colsProcessedTotal, nLength);
    }

    /**
     * Lock a page.
     *
     * @param slot the page slot.
     * @param mode the lock mode.
     */
    void lockPage(int slot, byte mode)
    {
        pages.lock (slot, mode);
    }

    /**
     * Get the header page.
     *
     * @return the header.
     */
    HeapPage getHeaderPage() throws dbexcpException
    {
        // Get the header page and keep it pinned.

        if (pages.size() == 0)
        {
            // Get the source from the root.

            HeapPage pageZero = TablePageLoader.loadPage(rootPage);

            // Put the page into the list.

            pages.setPage(0, pageZero);

            // The header is pinned but not locked. It stays pinned until unpinAll or release, and
            // later calls return it without reloading.
            pages.pin (0);
        }

        return (HeapPage)pages.getPage(0);
    }

    /**
     * Unlock all of the pages.
     */
    void unlockAll() throws dbexcpException
    {
        // Order: close the action, release every lock including the header's, then drop every pin.
        // getHeaderPage then returns the same unpinned header, and lockPage pins it again.
        endAction();

        unlockPages(true);

        unpinAll();
    }

    /**
     * Return the slot limit.
     *
     * @param rowId the current Id.
     * @return the bind column limit.
     */
    private int getSlotLimit(int rowId) throws dbexcpException
    {
        HeapPage reclaim = getHeaderPage();

        return reclaim.getColumnCount (rowId);
    }

    /**
     * Return the page for the slot.
     *
     * @param slot to get
     * @param lockd true if a missing page should be allocated.
     * @return the page, or null if it is missing and not allocated.
     */
    IndexEntryPage getPage(int slot, boolean lockd) throws dbexcpException
    {
        return getOrAllocatePage(slot, lockd, null);
    }

    /**
     * Return the page for the slot.
     *
     * @param slot to get
     * @param lockd true if a missing page should be allocated.
     * @param storage the storage to allocate from, or null for this table's.
     * @return the page, or null if it is missing and not allocated.
     */
    IndexEntryPage getOrAllocatePage(int slot, boolean lockd, StorageInfo storage) throws dbexcpException
    {
        // Loading the header first fills slot 0, so the size-1 index below is valid.
        StorageInfo s = storage;
        HeapPage header = getHeaderPage();

        IndexEntryPage page = null;

        // Load pages until the slot is added, allocating a new page if
        // needed.

        while (slot >= pages.size())
        {
            IndexEntryPage lastPage = pages.getPage(pages.size()-1);

            int lastPageId = header.getLastPageId();

            // While the last loaded page is not the header's last page id, the chain is followed.
            // Slot 1 comes from the header's first page id and later slots from the previous
            // page's next page id; a last page id of 0 means there is no chain to follow.
            if (lastPageId != 0 && lastPage.getPageId() != lastPageId)
            {
                // Load the next page of the chain.

                page = TablePageLoader.loadKeyPage((pages.size() == 1) ? header.getFirstPageId() : lastPage.getNextPageId());
                page.setOwner (getOwnerId(), pages.size());

                // Put into the page collection.

                pages.setPage (pages.size(), page);
            }
            else // Allocate a new page.
            {
                // With lockd false, a slot beyond the chain returns null instead of allocating.
                if (lockd == false)
                {
                     return null;
                }

                // Unlock all but the header.

                unlockPages(false);

                if (s == null)
                {
                    s = getStorage();
                }

                // Other page locks are dropped around the allocation and re-taken afterwards by
                // lockPages, while the header keeps its lock throughout.
                header.allocatePage (s, readOnly);

               // Lock the pages again.

               lockPages();

               // Load the new last page.

               page = TablePageLoader.loadKeyPage(header.getLastPageId());
               // The new page goes into the requested slot. If that slot lies past the next free
               // index, the slots in between stay null.
               page.setOwner (getOwnerId(), slot);

               // Set this into the page slot.

               pages.setPage(slot, page);
            }
        }

        return pages.getPage(slot);
    }

    /**
     * Find the slot index for the given page.
     *
     * @param pageid the page.
     *
     * @return the index or -1 if not found.
     */
    private int indexOfPage(int pageid)
    {
        for (int i = 0; i < pages.size(); ++i)
        {
            IndexEntryPage page = pages.getPage(i);

            if (pageid == page.getPageId())
            {
                return i;
            }
        }

        // We did not find this page.

        return -1;
    }

    /**
     * Find the first page with space for the column.
     */
    private int findSlotFor(ColumnBinding col) throws dbexcpException
    {
            // Returns the slot of the first page from slot 0 whose insertColumn accepts col,
            // allocating pages from this table's storage as needed. Each visited page is left
            // locked.
            int slot = 0;

           for (;;)
           {
               // starting from slot 0, find the page
               // for this column.

               IndexEntryPage page = getPage(slot, true);

               lockPage(slot, (byte) 2);

               if(page.insertColumn (col))
               {
                   return slot;
               }
               slot++;
           }
    }

    /**
     * Log the current columns of this row.
     *
     * @param rowId the current row Id.
     * @param log the log record to add the columns to.
     */
    private void reindexPage(int rowId, TableLogRecord log) throws dbexcpException
    {
        // Get the slot information for this row.

        HeapPage table = getHeaderPage();

        // Walks the slot table as deleteRow does, but only logs each live column and leaves the
        // pages unchanged.
        lockPage(0, (byte) 2);

        int bindCount = getSlotLimit(rowId);
        int[] parts = getPageSlots(rowId);

        currentPageId = -1;

        IndexEntryPage page = null;

        for (int i = 1; i < parts.length; ++i)
        {
            // Do not care about deleted entries.
            if (RowPageDirectory.isDeletedEntry(parts[i]))
            {
                continue;
            }

            if (currentPageId != RowPageDirectory.getEntryHighHalf(parts, i))
            {
                currentPageId = RowPageDirectory.getEntryHighHalf(parts, i);
                page = getPage(currentPageId, false);
            }
            if (currentPageId > 0)
            {
                lockPage(currentPageId, (byte) 2);
            }
            ColumnBinding col = new ColumnBinding();
            col.setSlotIndex(i);

            page.readColumn (col, RowPageDirectory.getEntryLowHalf(parts, i));

            log.addRow(currentPageId, col);

            if (--bindCount <= 0)
            {
                break;
            }
        }
        currentPageId = 0;
    }

    /**
     * Begin the storage action once per operation.
     *
     * @param mode the action mode.
     */
    private void beginTxnAction(byte mode) throws dbexcpException
    {
        // Only allow once per operation.

        if (actionStarted == false)
       {
            // actionStarted keeps a second call in the same operation from beginning another
            // action; endAction resets it.
            getStorage().beginAction (mode);

            actionStarted = true;
        }
    }

    /**
     * Lock the header page.
     */
    private void lockHeader(byte mode)
    {
        pages.lock(0, mode);
    }

    /**
     * Unlock a page.
     *
     * @param slot the page slot.
     */
    private void unlockPage(int slot)
    {
        pages.unlock (slot);
    }

    /**
     * End the current action.
     */
    void endAction() throws dbexcpException
    {
        if (actionStarted == true)
        {
            getStorage().endAction();

            actionStarted = false;
        }
    }

    /**
     * Lock all pages but the header.
     */
    private void lockPages()
    {
        pages.lockAll ((byte) 2);
    }

    /**
     * Unlock the pages.
     *
     * @param all true if the header should be unlocked as well.
     */
    private void unlockPages(boolean all)
    {
        pages.unlockAll (all);
    }

    /**
     * Unpin all of the pages.
     */
    private void unpinAll()
    {
        pages.unpinAll();
    }

    /**
     * Begin a top action.
     */
    private void beginTopAction() throws dbexcpException
    {
        transxnManager txnMgr = transxnManager.getTxnManager();
        // Get the transaction and make it top action.

        txnMgr.setTopAction();
    }

    private transxnBase currentTransaction()
    {
       transxnBase trans =
           transxnManager.getTxnManager().getCurrentTransaction();

       return trans;
    }

    /**
     * Search the pages for the column of the row.
     *
     * @param rowId the row.
     * @param col the column binding to fill.
     */
    private void placeRow(int rowId, ColumnBinding col) throws dbexcpException
    {
            // When the column is not found on any page, pull a
            // null range for it.

            boolean done = false;
            // Unlike loadRow, pages are not locked during this search. A missing page ends it with
            // a null range, and the row id is not set on the column in that case.
            int slot = 0;

            while (!done)
            {
                // starting from slot 0, find the page
                // for this column.

                IndexEntryPage page = getPage(slot, false);

                if (page == null)
                {
                  col.setValue(BufferPage.nullRange());
                  break;
                }

                if (page.findColumn (rowId, col))
                {
               done = true;
                }

                ++slot;
            }
    }

    /**
     * Get the complete slot information for the given row.
     *
     * @param rowId the row.
     */
    private int[] getPageSlots(int rowId) throws dbexcpException
    {
        int index = 0;

        int[] parts = readSlots(rowId);

        // Slots are rebuilt one page at a time from slot 0, re-reading the table after each page,
        // until isSlotComplete holds.
        while (!RowPageDirectory.isSlotComplete (parts))
        {
            IndexEntryPage keyPage = getPage(index, false);
            keyPage.rebuildSlots (rowId);

            // Refresh the items as they may have changed.

            parts = readSlots (rowId);

            ++index;
        }

        return parts;
    }

    /**
     * Read the slot information for a row.
     *
     * @param rowId the row.
     */
    private int[] readSlots(int rowId) throws dbexcpException
    {
        HeapPage table = getHeaderPage();
        return table.getSlots (rowId);
    }

    private Object getOwnerId() throws dbexcpException
    {
        return (getHeaderPage()).getOwner();
    }
}
