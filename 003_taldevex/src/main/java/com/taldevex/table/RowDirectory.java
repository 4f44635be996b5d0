/*
 * Keeps an in-memory index of the row entries stored in one page's directory buffer, loading
 * entries lazily from the buffer's enumerator and recording each entry's offset plus per-row
 * counters in a single int-to-int table. Lookups such as insertRow, ensureSpace and findFreeRow
 * call loadNextRow until the wanted key appears or nothing is left to load, at which point the
 * owning SpaceMapPage is flagged. Indexing and removing primary entries keeps the page's slot map
 * in step through markRowAdded and unmarkRow. placeRow allocates space for a new entry and, if
 * that fails, compacts the page once with reorganize under the page latch. setSpaceMapPage must be
 * called before reset or rebuildIndex, which recreate the index and restart loading.
 */
package com.taldevex.table;

import com.taldevex.buffer.BufferEntry;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.EntryBuffer;
import com.taldevex.buffer.StreamFactory;
import com.taldevex.cache.Cacheable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.dbexcp.dbexcpException;

class RowDirectory extends EntryBuffer
    implements RowDirectoryConstants,
               Cacheable {
    /**
     * Shared by every directory; reorganize uses it to create the merged free entry as a
     * ColumnEntry.
     */
    private static StreamFactory rowFactory = new RowFactory();
    /**
     * Cursor over the buffer's entries for lazy loading; rebuildIndex replaces it, so loading
     * starts again from the first entry.
     */
    private collxnIEnumerator rowEnumerator = null;
    /**
     * Holds two kinds of keys: slot keys from makeKey map a row id and position to an entry
     * offset, and count keys from makeCountKey hold per-row counters. It stays null until
     * rebuildIndex runs.
     */
    private collxnIntToIntHashtable rowIndex = null;
    /**
     * Owning page, set by SpaceMapPage.allocate; it receives slot-map updates and the flag that
     * marks loading as finished.
     */
    private SpaceMapPage spaceMapPage = null;
    /**
     * A row id is shifted left 10 bits, so each row id owns a block of 1024 keys: slot keys sit at
     * the block start plus pos, and count keys at the block start plus 1024 minus pos. For
     * example, with rid 3 the slot key for pos 1 is 3073, the primary count key is 4095 and the
     * secondary count key is 4094.
     */
    private static final int KEY_SHIFT = 10;
    private static final int KEY_RANGE = 1024;

    public RowDirectory(byte[] header, int padding, int pageSize) throws dbexcpException {
        super(header, padding, pageSize);
    }

    public void reset() {
        // Clears the buffer, discards the index and restarts the enumerator, then empties the
        // page's slot map, so that both are rebuilt on the next load.
        super.reset();
        rebuildIndex();

        if (spaceMapPage != null)
            spaceMapPage.clearSlots();
    }

    public String toString() {
        try {
            String s = "\n\t\tFIELDS:";

            // Used entries are marked loaded before printing so that their data is shown; any
            // exception turns the whole result into ERROR.
            collxnIEnumerator fields = allEntries();
            while (fields.hasMoreElements()) {
                ColumnEntry te = (ColumnEntry)fields.nextElement();
                if(!te.isFree()) {
                    te.setLoaded(true);
                }
                s += "\n\t\t" + te;
            }
            return s;
        } catch (Exception e) {
            return "ERROR";
        }
    }

    private final boolean isNotFound(int value) {
        return value == collxnIntToIntHashtable.NOT_FOUND;
    }

    /**
     * True when nothing is left to load (the page is then flagged), or when the secondary count of
     * row id total is nonzero and no larger than its primary count. For example, secondary 2 with
     * primary 3 gives true, and a missing secondary count (0) gives false. ensureSpace and
     * insertRow use this as their stop test.
     */
    synchronized boolean hasRoomFor(int total) throws dbexcpException {


        if (!rowEnumerator.hasMoreElements()) {
            spaceMapPage.setFlagged(true);
            return true; // end of the road
        }

        // the free key must be set and must not exceed the entry count
        int possibleId = findFreeKey(total);
        return (possibleId != 0 && possibleId <= getPrimaryKey(total));
    }

    // remove a row entry from this directory and free its space
    void removeRow(ColumnEntry te) throws dbexcpException {
        int rid = te.getRowId();
        // Only primary entries are entered in the slot map, so only they are unmarked there.
        if (te.getPosition() == KIND_PRIMARY) {
            spaceMapPage.unmarkRow(rid);
        }
        rowIndex.remove(makeKey(te.getRowId(), te.getPosition()));
        // Removing the primary entry also drops the secondary count that addToPage read from it.
        if (te.getPosition() == KIND_PRIMARY) {
            removeCount(rid, KIND_SECONDARY);
        }

        // The primary counter counts every indexed entry of the row at any position, so it drops
        // by one on each removal.
        addToCount(rid, KIND_PRIMARY, -1);
        te.markFree();
        addFreeEntry((BufferEntry)te);
    }

    /**
     * findRowSlot loads entries until hasRoomFor holds and returns the row's primary count, or -1,
     * which purges nothing. Positions 0, 1, 2 and so on are then probed, and each indexed entry is
     * removed until that many are gone; for example, a count of 2 with entries at positions 1 and
     * 3 probes positions 0 through 3.
     */
    int purgeRows(int requiredRows) throws dbexcpException {
        int rows = findRowSlot(requiredRows);
        int pos = 0;
        int rowsPurged = 0;

        while (rowsPurged < rows) {
            ColumnEntry te = loadRow(requiredRows, pos);
            if (te != null) {
                removeRow(te);
                rowsPurged++;
            }
            pos++;
        }

        return rowsPurged;
    }

    collxnIEnumerator enumerateRows(int requiredRows) throws dbexcpException {
        return new RowEnumerator(this, requiredRows);
    }

    /**
     * Each pass tries to load the indexed entry at te's position into te. If it is not indexed and
     * hasRoomFor holds, the method gives up; otherwise it loads one more entry and retries. It
     * returns true only when te was filled from an existing entry.
     */
    synchronized boolean insertRow(int requiredRows, ColumnEntry te) throws dbexcpException {
        while (true) {
            if (tryPlaceRow(requiredRows, te)) {
                return true;
            }

            if (hasRoomFor(requiredRows)) {
                return false;
            }

            // if there are no more rows then report I've run out of room for insertion.
            if (!loadNextRow()) {
                return false;
            }
        }
    }

    /**
     * Loads entries until the primary entry of row requiredSpace is indexed or none remain, then
     * returns that row's secondary count, or 0 when none is recorded.
     */
    int findFreeRow(int requiredSpace) throws dbexcpException {
        loadUntilFound(requiredSpace);
        return findFreeKey(requiredSpace);
    }

    synchronized int findRowSlot(int requiredSpace) throws dbexcpException {
        ensureSpace(requiredSpace);

        int key = getPrimaryKey(requiredSpace);
        return
            isNotFound(key) ? -1 : key;
    }

    // copy the given row into a newly allocated entry of this page,
    // reorganizing the page once if it does not fit at first
    boolean placeRow(ColumnEntry te) throws dbexcpException {
        // rid here holds the entry's required size, not a row id.
        int rid = te.getRequiredSize();
        boolean forced = false;

        while (true) {
            ColumnEntry teMod = (ColumnEntry)allocateEntry(rid);
            // The new entry is bound to the page, filled from te and indexed at its own offset.
            if (teMod != null) {
                teMod.setOwner(spaceMapPage);
                teMod.copyFrom(te);
                addToPage(teMod, teMod.getOffset());
                return true;
            }

            resetAllocation();

            // if the new row won't fit on the page even after
            // reorganization then give up.
            if (forced)
                return false;

            if (!canFit(rid))
                return false;

            reorganize();
            forced = true;
            // The source row is flagged relocated once the page has been reorganized for it.
            te.setRelocated(true);
        }
    }

    // move rows to the beginning of the page and merge the free space
    void reorganize() throws dbexcpException {
        int offset = 0;

        getSize();

        // If the latch is not acquired, the method returns with the page unchanged; release is
        // reached only after a successful acquire, because the try block starts later.
        if (!spaceMapPage.getLatch().acquire())
        	return;

        try {
            // reset discards the index and the page's slot map, and each used entry is re-added
            // below at its new offset.
            reset();
            boolean allFree = false;
            BufferWriter bw = new BufferWriter(this);
            collxnIEnumerator rows = allEntries();
            while (rows.hasMoreElements()) {
                ColumnEntry te = (ColumnEntry)rows.nextElement();

                // Used entries before the first free one are already in place and are only
                // skipped, while each later used entry is written down into the gap. offset tracks
                // where the next used entry starts; for example, lengths 40 and 24 give offsets 0
                // and 40.
                if (te.isFree()) {
                    allFree = true;
                } else {
                    if (allFree)
                        bw.write(te);
                    else
                        bw.skip(te.getSize());
                    addToPage(te, offset);
                    offset += te.getLength();
                }
            }
            int length = bw.getLength();

            // The merged free entry gets an offset of getSize() minus the writer's length and that
            // same length; it is listed only when the length is at least 2, and otherwise
            // dropFreeSpace is called.
            ColumnEntry mergedFree = (ColumnEntry)createStream(getRowFactory());
            mergedFree.setOffset(getSize() - length);
            mergedFree.setLength(length);
            if (length >= 2) {
                mergedFree.reset();
                addFreeEntry((BufferEntry)mergedFree);
            }
            else {
                dropFreeSpace();
            }
        } finally {
            // The latch is released even if writing an entry throws.
            spaceMapPage.getLatch().release();
        }
    }

    /**
     * The loop ends because hasRoomFor returns true once the enumerator is exhausted.
     */
    synchronized void ensureSpace(int rows) throws dbexcpException {
        while (! hasRoomFor(rows)) {
            loadNextRow();
        }
    }

    void setSpaceMapPage(SpaceMapPage spaceMapPage) {
        this.spaceMapPage = spaceMapPage;
    }

    void adjustCount(int rid, int delta) {
        // KIND_SECONDARY_ALIAS equals KIND_SECONDARY, so this shifts the same counter that
        // findFreeKey and hasRoomFor read.
        addToCount(rid, KIND_SECONDARY_ALIAS, delta);
    }

    /**
     * Returns the first secondary count found for row ids 0 through maxKey (the stored value, not
     * the row id), or NO_VALUE when none is recorded.
     */
    int findUnusedKey(int maxKey) {
        for (int i = 0; i <= maxKey; i++) {
            int key = getCount(i, KIND_SECONDARY);
            if (! isNotFound(key)) {
                return key;
            }
        }

        return NO_VALUE;
    }

    public int getFreeMapSize() {
        return super.getFreeMapSize();
    }

    public int getFreeMapCapacity() {
        return super.getFreeMapCapacity();
    }

    int getMapSize() {
        // Counts every key in the index, slot keys and count keys alike.
        return rowIndex.size();
    }

    int getMapCapacity() {
        return rowIndex.capacity();
    }

    protected StreamFactory getRowFactory() {
        return rowFactory;
    }

    private int findFreeKey(int maxKey) {
        // A missing counter is reported as 0, which hasRoomFor treats as no room.
        int key = getCount(maxKey, KIND_SECONDARY);
        return isNotFound(key) ? 0 : key;
    }

    private final int makeKey(int rid, int pos) {
            return (rid << KEY_SHIFT) + pos;
    }

    private int getPrimaryKey(int rid) {
        return getCount(rid, KIND_PRIMARY);
    }

    private int getSlot(int rid, int pos) {
        return rowIndex.get(makeKey(rid, pos));
    }

    /**
     * attachRow always returns true, so this is true exactly when an entry is indexed at te's
     * position; it never loads further entries.
     */
    private boolean tryPlaceRow(int rid, ColumnEntry te) throws dbexcpException {
        int pageKey = getSlot(rid, te.getPosition());
        if (isNotFound(pageKey)) {
            return false;
        } else {
            return attachRow(rid, te, pageKey);
        }
    }

    /**
     * Returns a fresh ColumnEntry filled from the indexed entry, or null when that row id and
     * position are not indexed yet.
     */
    private ColumnEntry loadRow(int rid, int pos) throws dbexcpException {

        int pageKey = getSlot(rid, pos);

        if (isNotFound(pageKey)) {
            return null;
        } else {
            ColumnEntry te = new ColumnEntry();
            te.setPosition(pos);
            attachRow(rid, te, pageKey);
            return te;
        }
    }

    /**
     * Reads the entry at pageKey into te, binds it to the page and marks it loaded; the result is
     * always true.
     */
    private boolean attachRow(int rid, ColumnEntry te, int pageKey) throws dbexcpException {
        loadEntry((BufferEntry)te, pageKey);
        te.setOwner(spaceMapPage);
        te.setLoaded(true);
        return true;
    }

    /**
     * Returns null when insertRow finds no indexed entry for row i; otherwise returns a cursor at
     * the start of the loaded data.
     */
    EntryCursor createCursor(int i) throws dbexcpException {
        ColumnEntry te = new ColumnEntry(1);

        if (! insertRow(i, te)) {
            return null;
        }

        EntryCursor tc = new EntryCursor(te.getData());
        tc.setPosition(0);

        return tc;
    }

    EntryCursor createCursorFor(ColumnEntry te)
        	throws dbexcpException {

        // Entries indexed by loadNextRow are marked not loaded; addToPage relies on this branch to
        // read their first int.
        if (te.getData() == null) {
        	te.setLoaded(true);
        }
        EntryCursor tc = new EntryCursor(te.getData());
        tc.setPosition(0);
        return tc;
    }

    private int getCount(int rid, int pos) {
        int countKey = makeCountKey(rid, pos);
        return rowIndex.get(countKey);
    }

    private final int makeCountKey(int rid, int pos) {
        return (rid << KEY_SHIFT) + KEY_RANGE - pos;
    }

    void rebuildIndex() {

        // Index capacity follows the stored row count for type 10 pages, with 359 as the floor: 20
        // rows give 359, and 100 rows give 1000. The threshold of 36 keeps rows*10 at 360 or more
        // whenever it is used.
        if (spaceMapPage.getStoredPageType() == 10) {
            TableRowPage trp = (TableRowPage)spaceMapPage;
            int rows = trp.getTotalRows();
            if (rows < 36) {
                rowIndex = new collxnIntToIntHashtable(359);
            } else {
                rowIndex = new collxnIntToIntHashtable(rows*10);
            }
        }
        else
            rowIndex = new collxnIntToIntHashtable(359);

        // A new enumerator makes lazy loading start again from the first entry.
        rowEnumerator = entryEnumerator();
    }

    /**
     * Handles one entry per call: free entries go only to the free list, and used entries are
     * marked not loaded and indexed at their offset. It returns false, and flags the page, only
     * when no entry is left.
     */
    private synchronized boolean loadNextRow() throws dbexcpException {
        if (!rowEnumerator.hasMoreElements()) {
            spaceMapPage.setFlagged(true);
            return false;
        } else {
            ColumnEntry te = (ColumnEntry)rowEnumerator.nextElement();
            if (te.isFree()) {
                addFreeEntry((BufferEntry)te); // save free space entries
                return true;
            }

            te.setLoaded(false);

            // not a free space entry
            addToPage(te, te.getOffset());
        }

        return true;
    }

    private void addToPage(ColumnEntry te, int pageKey) throws dbexcpException {
        int rid = te.getRowId();
        int pos = te.getPosition();

        // if this page already knows about this row, then return
        if (! isNotFound(getSlot(rid, pos))) {
            return;
        }

        setSlot(rid, pos, pageKey);
        addToCount(rid, KIND_PRIMARY, 1);

        if (pos == KIND_PRIMARY) {
            // The primary entry's first int is stored as the row's secondary count, which
            // hasRoomFor and findFreeKey read.
            setCount(rid, KIND_SECONDARY, createCursorFor(te).readInt());
        }
    }

    private void setSlot(int rid, int pos, int value) {
        rowIndex.put(makeKey(rid, pos), value);
        // Only primary positions are reported to the page's slot map.
        if (pos == KIND_PRIMARY) // top of slot?
            spaceMapPage.markRowAdded(rid);
    }

    private void removeCount(int rid, int pos) {
        rowIndex.remove(makeCountKey(rid, pos));
    }

    private void setCount(int rid, int pos, int value) {
        rowIndex.put(makeCountKey(rid, pos), value);
    }

    private void loadUntilFound(int requiredSpace) throws dbexcpException {
        // The loop body is empty because the condition does the work: it stops as soon as the
        // primary entry is indexed or loadNextRow reports that nothing is left.
        while (loadRow(requiredSpace, KIND_PRIMARY) == null && loadNextRow()) {
        }
    }

    private void addToCount(int rid, int pos, int value) {
        int key = makeCountKey(rid, pos);

        int oldValue = rowIndex.get(key);

        // A missing counter counts as 0. For example, the first addToPage for a row stores 1, and
        // a later removeRow brings it back to 0 rather than removing the key.
        if (isNotFound(oldValue)) {
            oldValue = 0;
        }

        rowIndex.put(key, oldValue + value);
    }
}
