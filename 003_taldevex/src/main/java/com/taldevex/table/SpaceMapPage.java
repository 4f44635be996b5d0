package com.taldevex.table;

import com.taldevex.buffer.BufferEntry;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.StreamOwner;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;

/**
 * Data page whose data stream holds a row directory after the reserved space. It also keeps a slot
 * map where each slot covers 30 consecutive row ids, split into two halves of 15, with a row count
 * for each half.
 */
class SpaceMapPage extends DataPage
                   implements StreamOwner {

    ByteStream backingPage = null;
    RowDirectory rowDirectory = null;
    short[] slotKeys;	// first row id of each slot; the high bit
    		// marks a slot half that ran empty
    byte[] slotCounts;	// upper 4 bits count rows in the first half
    		// of a slot, lower 4 bits rows in the second half
    short maxSlot;	// highest used slot index

    /**
     * Number of entries the slot arrays grow by each time they fill up.
     */
    static int GROW_STEP = 5;

    boolean flagged = false;	// set once all directory entries
    			// have been loaded

    static RowDirectoryFactory rowDirectoryFactory
    		= new RowDirectoryFactory();

    public SpaceMapPage(int pageType) throws dbexcpException {
        super(pageType);
    }

    public String toString() {
        return new StringBuffer()
        	.append("\t\tPageId=")
        	.append(getPageId())
            .append("")
            .append(rowDirectory)
            .append("")
            .toString();
    }


    /**
     * Drops the references to the stream and directory before the base release, so they are not
     * reached through a released page.
     */
    public void release() {
        backingPage = null;
        rowDirectory = null;
        super.release();
    }

    // called by RowDirectory
    void markRowAdded(int sid) {

        // Row ids start at 1; zero and negative ids are never mapped.
        if (sid <= 0)
            return;

        if (slotKeys == null) {
            slotKeys = new short[GROW_STEP];
            slotCounts = new byte[GROW_STEP];
            for (int i = 0; i < GROW_STEP; i++)
                slotKeys[i] = slotCounts[i] = 0;
        }

        // Rounds down to the first id of the 30-wide slot, e.g. sid 47 gives 31 and sid 30 gives
        // 1.
        int mappedKey = ((sid - 1)/30 * 30 + 1);
        int slotLoc = findSlotIndex(mappedKey);
        // A new slot is needed when the search ran past the array or landed on a slot that is used
        // by a different key.
        if (slotLoc == slotKeys.length
            || ((slotKeys[slotLoc] & 0x7FFF) != mappedKey &&
		    slotKeys[slotLoc] != 0)) {
            insertSlot(slotLoc);
        }

        if (slotKeys[slotLoc] == 0)
            slotKeys[slotLoc] = (short)mappedKey; // first entry
        // Offsets 15 to 29 fall in the second half (low nibble); 0 to 14 fall in the first half
        // (high nibble). Each nibble holds at most 15 rows.
        if (sid - mappedKey >= 15)
            slotCounts[slotLoc] += 1; // last row in slot
        else
            slotCounts[slotLoc] += 16; // first row in slot(s)

        // if need to, reset the new flag
        if (slotKeys[slotLoc] < 0
        		&& ((slotCounts[slotLoc] & 0xF) != 0
        			&& (slotCounts[slotLoc] & 0xF) != 0))
        	slotKeys[slotLoc] &= 0x7FFF;

        if (slotLoc > maxSlot)
            maxSlot = (short)slotLoc;
    }

    // called by RowDirectory
    boolean unmarkRow(int rid) {

        if (rid <= 0 || slotKeys == null)
            return false;

        int mappedKey = ((rid - 1)/30 * 30 + 1);
        int slotLoc = findSlotIndex(mappedKey);
        if ((slotKeys[slotLoc] & 0x7FFF) != mappedKey) {
            return false; // not in map!!!
        }
        if (rid - mappedKey >= 15) { // bottom
            if ((slotCounts[slotLoc] & 0xF) == 0)
                return false; // not in map
            slotCounts[slotLoc] -= 1;
            if (slotKeys[slotLoc] > 0
            			&& (slotCounts[slotLoc] & 0xF) == 0)
            	// show empty slot.  Picked up on next scan
            	slotKeys[slotLoc] |= 0x8000;
        } else {
            if (((slotCounts[slotLoc]>>4) & 0xF) == 0)
                return false;
            slotCounts[slotLoc] -= 16;
            if (slotKeys[slotLoc] > 0
            		&& ((slotCounts[slotLoc]>>4) & 0xF) == 0)
            	// show empty slot.  Picked up on next scan
            	slotKeys[slotLoc] |= 0x8000;
        }

        return true;
    }

    /**
     * Clears the empty-half bit on the slot holding sid. Does nothing if that slot is not in the
     * map.
     */
    void resetSlotFlag(int sid) {

        int mappedKey = ((sid - 1)/30 * 30 + 1);
        int slotLoc = findSlotIndex(mappedKey);
        if ((slotKeys[slotLoc] & 0x7FFF) != mappedKey) {
            return; // not in map!!!
        }
        if (slotKeys[slotLoc] > 0)
        	return; // already off
        slotKeys[slotLoc] &= 0x7FFF;
    }

    /**
     * Frees the slot holding sid only when both halves count zero. A slot freed before the end is
     * filled in by compacting the later slots down.
     */
    void removeEmptySlot(int sid) {

        int mappedKey = ((sid - 1)/30 * 30 + 1);
        int slotLoc = findSlotIndex(mappedKey);
        if ((slotKeys[slotLoc] & 0x7FFF) != mappedKey) {
            return; // not in map!!!
        }
        if (slotCounts[slotLoc] != 0)
        	return; // slot not empty
        slotKeys[slotLoc] = 0; // not used any more
        if (slotLoc == maxSlot)
        	maxSlot--;
        else
        	// reuse freed-up entry
        	compactSlots();	
    }

    /**
     * State 1 keeps the loaded index; any other state makes the directory rebuild its index and
     * restart enumeration.
     */
    public void onStateChange(int newState) throws dbexcpException {

        super.onStateChange(newState);
        if (newState != 1)
            // any other state invalidates the loaded directory index
            rowDirectory.rebuildIndex();
    }

    boolean getFlagged() {
    	return flagged;
    }

    void setFlagged(boolean flag) {
    	flagged = flag;
    }


    /**
     * Returns a candidate row id at or after afterSlot. Bit 0x10000 marks that an emptied half was
     * crossed, and 0x20000 marks a slot with both halves empty. Returns -1 when the map is empty
     * or has no candidate.
     */
    int findFreeSlot(int afterSlot) {

		if (slotKeys == null)
			return -1; // no slots created yet

        int mappedKey = ((afterSlot - 1)/30 * 30 + 1);
        int slotLoc = findSlotIndex(mappedKey);
        if (slotLoc == slotKeys.length)
        	return -1;

        boolean tryLower = false;	// to look in previous slot
        if (slotKeys[slotLoc] < 0) {
        	if (slotCounts[slotLoc] == 0)
        		return (afterSlot | 0x20000);	// new slot
        	tryLower = true;
        }
        if ((slotKeys[slotLoc] & 0x7FFF) == mappedKey) {//in a used
        		//   slot with entries in it
        	if (afterSlot - mappedKey < 15) { // top of slot
	           	if (((slotCounts[slotLoc]>>4) & 0xF) > 0)
    	       		return afterSlot;
    	       	// detect change to free slot
    	       	if (tryLower)
    	       		return (afterSlot | 0x10000);
        		// move into bottom of slot
        	    afterSlot = (slotKeys[slotLoc] & 0x7FFF)+15;
        	}
        	// else try bottom of slot from afterslot with key
        	if ((slotCounts[slotLoc] & 0xF) > 0)
        		return afterSlot;
        	// detect change to free slot
        	if (tryLower)
        		return (afterSlot | 0x10000);
        	// Neither half of this slot has rows, so the scan continues from the next slot.
        	slotLoc++; // look in next slot
        }

        // if here, afterSlot was not found as a smaller slot
        //   or a used slot
        for (int i = slotLoc; i <= maxSlot; i++) {
            int key = slotKeys[i] & 0x7FFF;
            if (slotKeys[i] < 0) {
        		if (slotCounts[i] == 0)
        			return (key | 0x20000);	// new slot
            	tryLower = true;
            }
            if (((slotCounts[i]>>4) & 0xF) > 0)
                return key;
        	if (tryLower)
        		return (key | 0x10000); // previous slots were free
            if ((slotCounts[i] & 0xF) > 0)
            	return key + 15;
        	if (tryLower)
        		return (key + 15 | 0x10000);
        }

        return -1;
    }

    /**
     * Derived from the highest slot index, e.g. maxSlot 4 gives 120.
     */
    int getSlotCapacity() {
        return maxSlot * 30;
    }

    void removeRow(ColumnEntry te) throws dbexcpException {
        rowDirectory.addFreeEntry((BufferEntry)te);
    }

    /**
     * Marks the page dirty before the directory changes so the change gets flushed.
     */
    void insertRow(ColumnEntry te) throws dbexcpException {
        markDirty();
        rowDirectory.removeRow(te);
    }

    collxnIEnumerator getRowEnumerator(int mode)
    							throws dbexcpException {
        return rowDirectory.enumerateRows(mode);
    }

    void awaitSpace(int total) throws dbexcpException {
        rowDirectory.ensureSpace(total);
    }

    boolean tryInsertRow(int total, ColumnEntry te) throws dbexcpException {
        return rowDirectory.insertRow(total, te);
    }

    int getFreeMapSize() {
        return rowDirectory.getFreeMapSize();
    }

    int getFreeMapCapacity() {
        return rowDirectory.getFreeMapCapacity();
    }

    int getMapSize() {
        return rowDirectory.getMapSize();
    }

    int getMapCapacity() {
        return rowDirectory.getMapCapacity();
    }

    boolean placeRow(ColumnEntry te) throws dbexcpException {
        return rowDirectory.placeRow(te);
    }

    void clearRows() {
        rowDirectory.reset();
    }

    void clearSlots() {
        slotKeys = null;
        slotCounts = null;
        maxSlot = 0;
        flagged = false;
    }

    // free space left in the row directory of this page
    protected int getFreeSpace() throws dbexcpException {
        return rowDirectory.getFreeSpace();
    }

    // can the given page hold the given row
    // i.e does row fit into page
    protected boolean canFit(int rowSize) throws dbexcpException {
        return rowDirectory.canFit(rowSize);
    }

    public void flush() throws dbexcpException {
        rowDirectory.flush();
    }

    // set up the row directory behind the reserved space
    // of the page's data stream
    protected ByteStream allocate(int reservedSpace)
                                    throws dbexcpException {
        backingPage = super.getDataStream();
        ByteStream paddingStream = backingPage.getPaddingStream();
        paddingStream.setLength(reservedSpace);
        rowDirectory =
        	(RowDirectory)backingPage.createStream(rowDirectoryFactory);
        rowDirectory.setOffset(reservedSpace);
        rowDirectory.setSpaceMapPage(this);

        return paddingStream;
    }

    // find the highest lower bound slot
    private int findSlotIndex(int mappedKey) {
        int idx = -1;
        int lastNewSlot = -1;
        int i;
        for (i = 0; i <= maxSlot; i++) {
            if ((slotKeys[i] & 0x7FFF) == mappedKey) {
                idx = i-1;
                break;
            }
            if ((slotKeys[i] & 0x7FFF) > mappedKey) {
                lastNewSlot = i;
                break;
            }
            if ((slotKeys[i] & 0x7FFF) < mappedKey
            			&& slotKeys[i] != 0)
                idx = i;
        }
        if (idx == -1)
        	idx = 0;
        else
        	idx++;
        return idx;
    }

    private void insertSlot(int idx) {

        // Grows by GROW_STEP once the array is full up to maxSlot, keeping the old entries in
        // order.
        if (idx > slotCounts.length
            || slotCounts.length == maxSlot+1) {
            int oldLength = slotCounts.length;
            short[] oldKeys = slotKeys;
            byte[] oldCounts = slotCounts;
            slotKeys = new short[oldLength+GROW_STEP];
			slotCounts = new byte[oldLength+GROW_STEP];
            for (int i = 0; i < oldLength; i++) {
                slotKeys[i] = oldKeys[i];
                slotCounts[i] = oldCounts[i];
            }
            for (int i = oldLength; i < slotCounts.length; i++)
                slotKeys[i] = slotCounts[i] = 0;
        }
        // Shifts entries up only as far as the first unused slot, so later free slots absorb the
        // shift.
        int lastPresent = maxSlot;
        for (int i = idx; i < maxSlot; i++)
        	if (slotKeys[i] == 0) {
        		lastPresent = i-1;
        		break;
        	}
        for (int i = lastPresent;
        		i >= idx; i--)
            slotKeys[i+1] = slotKeys[i];
        for (int i = lastPresent;
        		i >= idx; i--)
            slotCounts[i+1] = slotCounts[i];
        slotKeys[idx] = 0;	// mark new
        slotCounts[idx] = 0;
        maxSlot += 1;
    }

    /**
     * Moves used slots down into zeroed gaps, keeping their order, and sets maxSlot to the last
     * index that was filled.
     */
    private void compactSlots() {
    	int target = 0, probe = 1;
    	int lastUsed = maxSlot;
    	while (probe <= maxSlot) {
    		while (slotKeys[target] == 0) {
    			if (slotKeys[probe] != 0) {
    				// found one to swap
    				slotKeys[target] = slotKeys[probe];
    				slotCounts[target] = slotCounts[probe];
    				slotKeys[probe] = 0;
    				slotCounts[probe] = 0;
    				lastUsed = target;
    			}
    			probe++;
    		}
    		target++;
    		if (probe <= target)
    			probe = target + 1;
    	}
    	maxSlot = (short)lastUsed;
    }
}
