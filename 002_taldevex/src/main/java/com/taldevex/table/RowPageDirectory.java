package com.taldevex.table;

import com.taldevex.buffer.BufferFactory;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ItemPage;
import com.taldevex.buffer.PageItem;
import com.taldevex.cache.FileConstants;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This is the class which manages the collxnIntToObjHashtable which holds
 * the row id's stored on each data page.
 */

class RowPageDirectory extends ItemPage implements TableConstants, FileConstants
{
    private static BufferFactory rowFactory = new ExtPageLoader();

    /**
     * One page scan is shared by every lookup, and the methods that advance it are synchronized on
     * this directory.
     */
    private collxnIEnumerator rowEnumerator = null;

    /**
     * Maps a slot id to an int array. Element 0 holds two 16-bit counts: the high half is the row
     * count announced by the slot's first row, and the low half is how many cells are filled.
     * Elements 1 and up hold entries, or -1 when empty.
     */
    private collxnIntToObjHashtable entries = null;

    private IndexEntryPage owner = null;

    /**
     * LOW_HALF is also the row index of a slot's first row, whose cursor supplies the slot's row
     * count.
     */
    private static final int LOW_HALF = 1;
    private static final int HIGH_HALF = 2;

    private boolean resized = false;

    public RowPageDirectory(byte[] data, int off, int rowCount)
        throws dbexcpException
    {
        super(data, off, rowCount);
    }

    public String toString()
    {
        try {
            String hdr = "\n\t\tFIELDS:";

            collxnIEnumerator rowEnum = items();

            while (rowEnum.hasMoreElements()) {

                ColumnBinding row = (ColumnBinding)rowEnum.nextElement();

                // Free items are listed without being read, and any exception yields ERROR.
                if (row.isFree() == false) {
                    row.read(true);
                }

                hdr += "\n\t\t" + row;
            }

            return hdr;

        } catch (Exception exc) {

            return "ERROR";

        }
    }

    /* returns true when the scan of the page is finished or the
     * slot is complete.
     */

    synchronized boolean checkSlotComplete(int slotId) throws dbexcpException
    {
        // An exhausted scan counts as complete, since no further rows can arrive.
        if (rowEnumerator.hasMoreElements() == false) {

            owner.setScanComplete(true);

            return true;

        } else {

            int[] rowIds = (int[])getSlot(slotId, false);

            if (rowIds != null) {

                return isSlotComplete(rowIds);

            }
        }

        return false;
    }

    /**
     * Example: element 0 = 0x00030003 means 3 rows announced and 3 placed, so the slot is
     * complete. 0x00030002 is not complete, and 0 never is.
     */
    static final boolean isSlotComplete(int[] rowIds)
    {
        // non zero high half, equal to low half

        if (getHighHalf(rowIds) == 0 ||
                getHighHalf(rowIds) != getLowHalf(rowIds))
        {
            return false;
        } else {
            return true;
        }
    }

    /* gets the high 16 bits of the first element of a slot array
     */

    static final int getHighHalf(int[] rowIds)
    {
        // The shift is signed, so a first element of -1 gives -1 rather than 0xffff.
        return rowIds[0] >> 16;
    }

    /* gets the low 16 bits of the first element of a slot array
     */

    static final int getLowHalf(int[] rowIds)
    {
        return rowIds[0] & 0xffff;
    }

    static final int getEntryHighHalf(int[] rowIds, int idx)
    {
        return rowIds[idx] >> 16;
    }

    /* returns the low half of an entry, or -1 if the index is out of
     * range or the entry is marked as deleted.
     */

    static final int getEntryLowHalf(int[] rowIds, int idx)
    {
        if (idx >= rowIds.length) {

            return -1;

        } else {

            return isDeletedEntry(rowIds[idx]) ? -1 : rowIds[idx] & 0xffff;

        }
    }

    void removeRow(ColumnBinding row) throws dbexcpException
    {
        int slotId = row.getSlotId();

        // get the slot container from the array

        removeRowFromSlots(row, getSlot(slotId, false));
    }

    void removeRowFromSlots(ColumnBinding row, int[] rowIds) throws dbexcpException
    {
        int slotId = row.getSlotId();

        // clear the high half if this was the first row of the slot

        if (row.getRowIndex() == LOW_HALF) {

            // Clearing the high half makes the slot report incomplete again. Once both halves are
            // 0 the slot is dropped from the table.
            setHalf(slotId, rowIds, HIGH_HALF, 0);

            owner.slotRemoved(slotId);

        }

        // decrement the low half

        adjustHalf(slotId, rowIds, LOW_HALF, -1);

        // The item goes to the free list and its cell back to the -1 marker, so placeInSlot can
        // fill the cell again.
        row.markDeleted();

        addFreeItem((PageItem)row);

        // set the cell value to the marker value

        rowIds[row.getRowIndex()] = -1;
    }

    /* places a row. returns false when the page is scanned to its end
     * without finding the row.
     */

    synchronized boolean placeRowOnPage(int slotId, ColumnBinding row) throws dbexcpException
    {
        // Each round binds the row, stops, or scans forward to it, so the loop ends by the time
        // the page scan is exhausted.
        while(true) {
            if (tryPlaceRow(slotId, row)) {
                return true;
            } else if (checkSlotComplete(slotId)) {
                return false;
            } else if (seekRow(slotId, row.getRowIndex()) == false) {
                return false;
            }
        }
    }

    /* returns the high half of a slot, loading the slot if needed.
     */

    int getLowHalfOfPage(int slotId) throws dbexcpException
    {
        // getSlot with loading enabled may advance the page scan.
        return getHighHalf(getSlot(slotId, true));
    }

    /* inserts a row into a free item of the page. the page is compacted
     * once if no free item is big enough; returns false if the row
     * still does not fit.
     */

    boolean insertRow(ColumnBinding row) throws dbexcpException
    {
        // The value passed to findFreeItem is the row's required length, not a slot id.
        int slotId = row.getRequiredLength();

        // Compaction is tried at most once per call.
        boolean isRetry = false;

        while(true) {

            ColumnBinding keyRowPageRow = (ColumnBinding)findFreeItem(slotId);

            if (keyRowPageRow == null) {

                finishSearch();

                if (isRetry) {

                    // compaction was already tried

                    return false;

                } else if (canReclaim(slotId) == false) {

                    return false;

                } else {

                    compactPage();

                    isRetry = true;

                    row.setRelocated(true);
                }
            } else {

                keyRowPageRow.setPage(owner);

                keyRowPageRow.copyFrom(row);

                // The row is registered under the offset of the free item it took over.
                placeInSlot(keyRowPageRow, keyRowPageRow.getOffset());

                return true;
            }
        }
    }

    /* moves all used items together, updates their entries and turns
     * the remaining space into one free item.
     */

    void compactPage() throws dbexcpException
    {
        getLength();

        // When beginCompaction refuses, the page is left as it is and endCompaction is not called.
        if (owner.beginCompaction() == false) {
            return;
        }

        boolean wasOK = true;

        try {
            boolean didMicros = false;

            // read the whole page into the directory

            seekRow(0, 0);

            // The free list is rebuilt from scratch, and the tail left after compaction becomes
            // its only item.
            clearFreeItems();

            int newPageRows = 0;

            BufferWriter writer = new BufferWriter(this);

            int newPageOff = 0;

            collxnIEnumerator rowEnum = items();

            while (rowEnum.hasMoreElements()) {

                ColumnBinding row = (ColumnBinding)rowEnum.nextElement();

                if (row.isFree()) {
                    // every following item has to be moved

                    didMicros = true;

                    continue;
                }

                row.read(false);

                // Used items before the first free one stay where they are, and every later one is
                // copied down to the writer position. Example: used 10, free 6, used 8 bytes. The
                // first stays at 0, the second moves from 16 to 10, and newPageOff ends at 18.
                if (didMicros == false) {

                    // the item is already in place

                    writer.skip(row.getLength());

                } else {

                    writer.writeRange(row);

                }

                // Each slot cell is rewritten with the item's new offset, so lookups stay valid
                // after the move.
                writeEntry(getSlot(row.getSlotId(), false), row.getSlotId(), row.getRowIndex(), newPageOff);

                newPageOff += row.getLength();
            }

            // These are the bytes the writer did not reach. Example: length 4096 with 100
            // remaining puts the free item at offset 3996.
            newPageRows = writer.remaining();

            // the remaining space becomes a free item

            ColumnBinding freeRow = (ColumnBinding)newItem(getRowFactory());

            freeRow.setOffset(getLength() - newPageRows);

            freeRow.setLength(newPageRows);

            // A tail of fewer than 2 bytes is not tracked as a free item.
            if (newPageRows >= 2) {

                freeRow.markFree();

                addFreeItem((PageItem)freeRow);

            } else {

                clearFreeSpace();

            }

        } finally {

            // This runs in finally, so compaction ends even when a step throws.
            if (wasOK) {
                owner.endCompaction();
            }
        }
    }

    /* scans the page until the slot is complete or the scan ends.
     */

    synchronized void ensureSlotAvailable(int slotId) throws dbexcpException
    {
        // The loop terminates because checkSlotComplete returns true once the scan is exhausted.
        while (checkSlotComplete(slotId) == false) {

            advanceToNextRow();

        }
    }

    void setOwner(IndexEntryPage page)
    {
        owner = page;
    }

    /**
     * Adds an offset to the high half of a slot.
     */

    void setSlotHighHalf(int slotId, int[] rowIds, int offset)
            throws dbexcpException
    {
        // With null, the slot is looked up without loading it.
        if (rowIds == null) {
            rowIds = (int[])getSlot(slotId, false);
        }

        adjustHalf(slotId, rowIds, HIGH_HALF, offset);
    }

    /* returns the high half of the first slot up to slotId that
     * is not marked as deleted, or -1.
     */

    int findFreeIndex(int slotId) throws dbexcpException
    {
        // Covers slots 0 through slotId inclusive. A missing slot gives -1 and is skipped. A slot
        // whose first element is -1 gives 0, which is returned.
        for (int i = 0; i <= slotId; i++) {
            int nextHighHalf = getSlotHalf(i, HIGH_HALF);

            if (isDeletedEntry(nextHighHalf) == false) {

                return nextHighHalf;

            }
        }
        return -1;
    }

    public int getRowCount()
    {
        return super.getRowCount();
    }

    public int getRowCapacity()
    {
        return super.getRowCapacity();
    }

    int getEntryCount()
    {
        return entries.size();
    }

    int getEntryCapacity()
    {
        return entries.capacity();
    }

    /* get a slot array. when loadMissingSlot is set, a missing slot or
     * one without a first entry is loaded from the page.
     */

    final int[] getSlot(int slotId, boolean loadMissingSlot) throws dbexcpException
    {
        Object rowIds = entries.get(slotId);

        // Element 1 is the first row's cell. A -1 there means the slot exists but its first row is
        // not placed yet.
        if (loadMissingSlot && (rowIds == null || isDeletedEntry(((int[])rowIds)[1]))) {

            rowIds = loadSlot(slotId);

        }

        return rowIds == null ? null : (int[])rowIds;
    }

    final boolean isResized()
    {
        return resized;
    }

    final void setResized(boolean tf)
    {
        resized = tf;
    }

    protected BufferFactory getRowFactory()
    {
        return rowFactory;
    }

    private int getPageHighHalf(int slotId) throws dbexcpException
    {
        return getSlotHalf(slotId, HIGH_HALF);
    }

    /* returns a particular entry in a slot, or -1.
     */

    int getSlotEntry(int slotId, int rowIdx) throws dbexcpException
    {
        int[] rowIds = getSlot(slotId, false);

        return rowIds == null ? -1 : getEntryLowHalf(rowIds, rowIdx);
    }


    private boolean tryPlaceRow(int slotId, ColumnBinding row) throws dbexcpException
    {
        // -1 comes back both for a missing slot and for an empty cell, and either way the caller
        // goes on scanning.
        int rowId = getSlotEntry(slotId, row.getRowIndex());

        if (isDeletedEntry(rowId)) {

            return false;

        }

        return attachRow(row, rowId);
    }

    private ColumnBinding createRowAt(int slotId, int rowIdx) throws dbexcpException
    {
        int rowId = getSlotEntry(slotId, rowIdx);

        if (isDeletedEntry(rowId)) {

            return null;

        }

        ColumnBinding row = new ColumnBinding();

        row.setRowIndex(rowIdx);

        attachRow(row, rowId);

        return row;
    }

    boolean attachRow(ColumnBinding row, int rowId) throws dbexcpException
    {
        bindItem((PageItem)row, rowId);

        row.setPage(owner);

        row.read(true);

        // Always true; failures surface as exceptions.
        return true;
    }


    RowDataReader openRowCursor(int slotId) throws dbexcpException
    {
        // Binds the slot's first row and positions a reader at the start of its content. Returns
        // null when the page scan ends first.
        ColumnBinding midRow = new ColumnBinding(LOW_HALF);

        if (placeRowOnPage(slotId, midRow) == false) {
            return null;
        }

        RowDataReader dataCursor = new RowDataReader(midRow.getContent());

        dataCursor.seek(0);

        return dataCursor;
    }

    RowDataReader createRowCursor(ColumnBinding row) throws dbexcpException
    {
        // Content is read only when it is not already loaded.
        if (row.getContent() == null) {

            row.read(true);

        }

        RowDataReader dataCursor = new RowDataReader(row.getContent());

        dataCursor.seek(0);

        return dataCursor;
    }


    /* returns one half of the first element of a slot, 0 if that
     * element is marked as deleted, or -1 if there is no slot.
     */

    private int getSlotHalf(int slotId, int whichHalf) throws dbexcpException
    {
        int[] rowIds = getSlot(slotId, false);

        if (rowIds != null) {

            int[] rowArray = (int[])rowIds;

            // A first element of -1 gives 0 for either half. Any other whichHalf falls through to
            // -1.
            switch (whichHalf) {
            case LOW_HALF:
                return isDeletedEntry(rowArray[0]) ? 0 : getLowHalf(rowArray);
            case HIGH_HALF:
                return isDeletedEntry(rowArray[0]) ?  0 : getHighHalf(rowArray);
            }
        }
        return -1;
    }

    void initialize()
    {
        // Only page type 10 sizes the table here: twice the page's maximum rows, or 53 buckets
        // below 36 rows. Example: 100 rows gives 200. Other types keep the current table.
        if (owner.getPageType() == 10) {

            int rowCapacity = ((HeapPage)owner).getMaxRows();

            if (rowCapacity < 36) {

                entries = new collxnIntToObjHashtable(53);

            } else {

                entries = new collxnIntToObjHashtable(rowCapacity * 2);

            }
        }

        rowEnumerator = newScan();
    }

    /* replaces the slot table; a different table restarts the scan.
     */

    synchronized void setSlotTable(Object tab)
    {
        // A first assignment, with no table yet, keeps the running scan.
        if (entries != null && entries != tab) {

            rowEnumerator = newScan();
        }

        entries = (collxnIntToObjHashtable)tab;
    }

    Object getSlotTable()
    {
        return entries;
    }

    /* returns whether the entry is flagged as a deleted row.
     */

    static final boolean isDeletedEntry(int rowId)
    {
        // -1 is the only empty marker, and new and grown slot arrays are filled with it from index
        // 1.
        return (rowId == -1);
    }

    /* places the next row of the page scan into its slot. returns
     * false when the scan is finished.
     */

    private synchronized boolean advanceToNextRow() throws dbexcpException
    {
        if (rowEnumerator.hasMoreElements() == false) {

            owner.setScanComplete(true);

            return false;

        } else {

            ColumnBinding row = (ColumnBinding)rowEnumerator.nextElement();

            // Free items met by the scan go to the free list, while used ones are read and placed.
            if (row.isFree()) {

                addFreeItem((PageItem)row);

            } else {

                row.read(false);

                placeInSlot(row, row.getOffset());
            }
        }
        return true;
    }

    /* scans the page, placing rows into their slots, until the row
     * with the given slot and index is found. returns false when the
     * scan is finished.
     */

    private synchronized boolean seekRow(int slotId, int rowIdx) throws dbexcpException
    {
        while(true) {

            if (rowEnumerator.hasMoreElements() == false) {

                owner.setScanComplete(true);

                return false;

            } else {

                ColumnBinding pageRow = (ColumnBinding)rowEnumerator.nextElement();

                if (pageRow.isFree()) {

                    addFreeItem((PageItem)pageRow);

                } else {

                    pageRow.read(false);

                    placeInSlot(pageRow, pageRow.getOffset());

                    // Returns only on an exact slot and row index match. Other rows met on the way
                    // are still placed.
                    if (pageRow.getSlotId() == slotId) {

                        if (pageRow.getRowIndex() == rowIdx) {

                            return true;

                        }
                    }
                }
            }
        }
    }

    /* places a row's offset into its slot array, creating or growing
     * the array when needed.
     */

    private void placeInSlot(ColumnBinding row, int rowId) throws dbexcpException
    {
        int slotId = row.getSlotId();

        int rowIdx = row.getRowIndex();

        RowDataReader dataCursor = null;

        // get the slot container from the slot array

        int[] rowIds = (int[])getSlot(slotId, false);

        if (rowIds == null) {

            if (rowIdx == LOW_HALF) {

                dataCursor = createRowCursor(row);

                // One cell per announced row plus element 0. Example: 3 rows gives length 4.
                rowIds = new int[dataCursor.getRowCount() + 1];

            } else {

                // Without the announced count, room is made for this index plus 5 spare cells.
                rowIds = new int[rowIdx + 5];
            }

            entries.put(slotId, rowIds);

            // Element 0 stays 0; only the cells are marked empty.
            for (int i = 1; i < rowIds.length; i++) {
                rowIds[i] = -1;
            }

        } else if (rowIdx >= rowIds.length) {

            // resize for enough space, plus 5 more for margin

            int[] rowArray = new int[rowIdx + 5];

            // fill the array with empty element markers

            for (int i = rowIds.length; i < rowArray.length; i++) {
                rowArray[i] = -1;
            }

            // copy the old row ids

            System.arraycopy(rowIds, 0, rowArray, 0, rowIds.length);

            // The grown array replaces the old one in the table, so an array obtained earlier no
            // longer sees updates.
            entries.put(slotId, rowArray);

            rowIds = rowArray;

            resized = true;
        }

        // if the entry is already set, return silently

        if (isDeletedEntry(rowIds[rowIdx]) == false) {
            // A cell filled before is kept and not counted again, so the low half stays the number
            // of distinct placed rows.
            return;
        }

        writeEntry(rowIds, slotId, rowIdx, rowId);

        // up the low half

        adjustHalf(slotId, rowIds, LOW_HALF, 1);

        if (rowIdx == LOW_HALF) {

            if (dataCursor == null) {

                dataCursor = createRowCursor(row);

            }

            // The first row sets the announced count. Example: a count of 3 after 3 placements
            // leaves element 0 at 0x00030003.
            setHalf(slotId, rowIds, HIGH_HALF, dataCursor.getRowCount());

            owner.slotAdded(slotId);

        }
    }

    /* the format of this entry is 16 bits of page id plus
     * a 16 bit offset.
     */

    private final void writeEntry(int[] container, int slotId, int which, int pos)
    {
        // << binds tighter than |. pos must be below 0x10000 or it runs into the page id bits.
        // Example: page 2, offset 0x40 gives 0x00020040.
        container[which] = owner.getPageId() << 16 | pos;
    }

    /* sets one half of the first element of a slot array; the slot is
     * removed when that element becomes 0.
     */

    private void setHalf(int slotId, int[] rowIds, int whichHalf, int value)
	{
        switch(whichHalf) {
        case LOW_HALF:
            // value must fit in 16 bits, and the other half is kept.
            rowIds[0] = rowIds[0] & ~0xffff | value;
            break;
        case HIGH_HALF:
            rowIds[0] = rowIds[0] & 0xffff | value << 16;
            break;
        }

		if (rowIds[0] == 0) {

			removeSlot(slotId);

		}
    }

    /**
     * Scans the page until the first row of a slot is found.
     */

    private int[] loadSlot(int slotId) throws dbexcpException
    {
        ColumnBinding row = null;

        while(true) {

            // Returns null once the scan ends without placing the first row.
            if ((row = createRowAt(slotId, LOW_HALF)) == null) {
                if (seekRow(slotId, LOW_HALF) == false) {
                    break;
                }
            } else {
                return getSlot(slotId, false);
            }
        }

        return null;
    }

	/* adds an offset to one half of the first element of a slot array;
	 * the slot is removed when that element becomes 0.
	 */

    private void adjustHalf(int slotId, int[] rowIds, int whichHalf, int offset)
	{
        switch(whichHalf) {
        case LOW_HALF:
            rowIds[0] += offset;
            break;
        case HIGH_HALF:
            rowIds[0] += (offset << 16);
            break;
        }

		if (rowIds[0] == 0) {

			removeSlot(slotId);

		}
    }

    private final void removeSlot(int slotId)
		{
        entries.remove(slotId);
    }

}
