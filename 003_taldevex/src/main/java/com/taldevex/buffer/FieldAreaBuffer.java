/*
 * Manages the slots of a field area and keeps a table of its free slots, keyed by raw offset in
 * the backing array with the slot length as value, plus a running total of free bytes. The table
 * is built lazily in one of two ways: fillFreeMap scans slots with a resumable cursor and can stop
 * once enough bytes are known, while ensureFreeMapBuilt scans the whole area at once. Allocation
 * merges adjacent free slots found through the table, carves the requested length off one of them
 * and puts any remainder back. Merges push the tracking enumerator past absorbed slots so a caller
 * walking the area can keep going.
 */
package com.taldevex.buffer;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnIntToIntHashtableEnum;

/**
 * buffer subclass for containing fields, keeping a map of free
 * ranges (offset to length).
 */

public class FieldAreaBuffer
	extends ValueBuffer
	implements BufferConstants
{

	/**
	 * Raw array offset of each known free slot mapped to its length; null until first needed, and
	 * reset drops it so the next query rescans.
	 */
	private collxnIntToIntHashtable freeMap = null;
	/**
	 * Sum of the lengths in freeMap; each put and remove adjusts it by the difference, so
	 * re-adding a known slot does not count it twice.
	 */
	private int freeBytes = 0;
	/**
	 * Resumable scan position for fillFreeMap; it keeps its place between calls so a later scan
	 * continues where the last one stopped.
	 */
	private FieldAreaEnumerator freeCursor = null;
	/**
	 * Set once freeCursor has reached the end of the area, after which hasFreeBytesAtLeast stops
	 * scanning and trusts freeBytes.
	 */
	private boolean mapComplete = false;
	/**
	 * Enumerator last handed out by newTrackingEnumerator; merges push it past absorbed slots, and
	 * fillFreeMap never scans behind its position.
	 */
	private FieldAreaEnumerator trackingEnumerator = null;


	/**
	 * initialize the field area.
	 * @param bytes bytes to use
	 * @param offset offset in array
	 * @param length length of range
	 */

	public FieldAreaBuffer (byte[] bytes,
							  int offset,
							  int length)
	    throws com.taldevex.dbexcp.dbexcpException
	{
		super (bytes, offset, length);
	}


	/**
	 * allocate a free range big enough to hold length parameter.
	 *
	 * @param length of the slot to allocate.
	 */

	public FieldSlot findFreeRange(int length)
	    throws com.taldevex.dbexcp.dbexcpException
	{
		FieldSlot finished = null;
		FieldSlot free = null;
		int freeOffset = 0;
		int freeLength = 0;
		FieldSlot allocation = null;
		int k = 0;

		// On first use the map is filled only until it lists at least length free bytes, not
		// necessarily by scanning the whole area.
		if (freeMap == null) {
			ensureMapLoaded();
			fillFreeMap(length);
		}

		// Two passes: the first searches what has been scanned so far; if nothing fits, the rest
		// of the area is scanned and the search repeats once.
		for (k = 0; k < 2; k++) {
			collxnIntToIntHashtableEnum freeEnum = freeMap.keys();

			// find the first block with enough space in the free table
			while (freeEnum.hasMoreElements() && (allocation == null)) {
				freeOffset = freeEnum.nextElement();
				freeLength = freeMap.get(freeOffset);
				// Map keys are raw array offsets while slots are loaded by position within the
				// area, so the area's raw offset is subtracted.
				free = newEntryAt(freeOffset - getRawOffset());

				// try to merge blocks around this entry
				// to form one with adequate length
				while (true) {
					if (free.isValidFor(length)) {
						allocation = newEntryAt(free.getOffset());
						break;
					}
				    // A free entry keyed at this block's end is adjacent; for example a block at
				    // raw 100 with length 10 looks up key 110.
				    int postPointer = freeOffset + freeLength;
				    int post = freeMap.get(postPointer);
					if (isNotFound(post)) {
					    // no more free segments
						break;
					} else {
					    // merge with next entry
						freeOffset = postPointer;
						freeLength = post;
						FieldSlot postBuffer = newEntryAt(freeOffset - getRawOffset());
						// relocate folds the current block into the following slot and updates the
						// map and both enumerators, so the fit test repeats on the merged slot.
						relocate(free, postBuffer);
						free = postBuffer;
						freeOffset = free.getRawOffset();
						freeLength = free.getLength();
					}
				}
			}
			if (allocation != null) {
				break;
			}
			// Reached only when a pass found no fit: the first failure scans the remaining slots,
			// the second returns null.
			if (k != 0) {
				return null;
			} else {
				fillFreeMap(-1);
			}
		}

        // The allocated slot is detached at the requested length with the second mark before the
        // free slot at the same start is shrunk by its resulting length.
        allocation.detach(length, SECOND_MARK);

		// self removal
		removeFreeAt(free.getRawOffset());
		// The map entry was removed before shortening because it is keyed by the old start; any
		// leftover bytes are re-entered under the new start.
		free.skip(allocation.getLength());
		if (free.getLength() > 0) {
		    addFreeRange(free);
		}

		finished = allocation;

		return finished;
	}
   
 
    /**
     * Chooses the fitting block with the highest raw offset, merging adjacent free slots on the
     * way. mergedSize holds that offset, with -1 meaning none. freeMap must already exist; this
     * method does not create it.
     */
    protected FieldSlot allocateFromFreeMap(int length,int markerPosition)
        throws com.taldevex.dbexcp.dbexcpException
    {
        int freeOffset = 0;
        int freeLength = 0;
        int mergedSize = -1;

	    FieldSlot free = null;
	
	    if (markerPosition == FieldAreaBuffer.SECOND_MARK)
	    { 
	        System.out.println(" ERROR BUFFER FIRST");
	    }
	
        // Merging works as in findFreeRange but through moveEntry, which leaves the enumerators
        // untouched.
        collxnIntToIntHashtableEnum freeEnum = freeMap.keys();

		// find the block with enough space and the highest offset
		while (freeEnum.hasMoreElements())
		{
			freeOffset = freeEnum.nextElement();
			freeLength = freeMap.get(freeOffset);
            free = newEntryAt(freeOffset-getRawOffset());

			// try to merge blocks around this entry
			// to form one with adequate length
			while (true)
			{
			    int postPointer = freeOffset + freeLength;
			    int post = freeMap.get(postPointer);
				if (isNotFound(post)){
				    // no more free segments
					break;
				}
				else
				{
				    // merge with next entry
					freeOffset = postPointer;
					freeLength = post;
                    FieldSlot postBuffer = newEntryAt(freeOffset - getRawOffset());
					moveEntry(free, postBuffer);  
					free = postBuffer;
					freeOffset = free.getRawOffset();
					freeLength = free.getLength();
					if (mergedSize == postPointer)  // the recorded block was merged away
                        mergedSize = -1;
				}
			}

			// Only the merged block's final raw offset is compared, so with fitting blocks ending
			// up at 300 and 120 the one at 300 is chosen.
			if (free.isValidFor(length))
			{
				if (mergedSize < freeOffset)
				{					
					mergedSize = freeOffset;
				}
			}
		}
		if (mergedSize == -1) {
			return (null);
		} 
        // The chosen slot is reloaded, because free refers to the last block examined rather than
        // the chosen one.
        free = newEntryAt(mergedSize - getRawOffset());

        // Its entry is removed before detaching; the leftover range detach returns, if any,
        // becomes a new free entry.
        removeFreeEntry(free.getRawOffset(), free.getLength());
        ValueBuffer freeData = free.detach(length, markerPosition);

        if (freeData != null) {
			// update the new free entry in the freemap
			recordFreeEntry(freeData.getOffset(), freeData.getLength());
        }

		return (free);
	}
	


    public collxnIEnumerator newEnumerator()
    {
        return new FieldAreaEnumerator(this);
    }

    /**
     * Only the latest tracking enumerator is kept; an earlier one is no longer advanced by merges.
     */
    public collxnIEnumerator newTrackingEnumerator()
    {
        trackingEnumerator = new FieldAreaEnumerator(this);
        return trackingEnumerator;
    }

    /**
     * The first call scans the whole area; once the map exists the running total is returned as
     * is, even if it came from a partial scan by findFreeRange.
     */
    public int getFreeBytes()
        throws com.taldevex.dbexcp.dbexcpException
    {
        if (freeMap == null) {
            ensureMapLoaded();
            fillFreeMap(-1);
        }
        return freeBytes;
    }

	/**
	 * Builds the map with one full scan on first use instead of the resumable cursor.
	 */
	public int getFreeBytesTracked()
	    throws com.taldevex.dbexcp.dbexcpException
	{
		ensureFreeMapBuilt();
		return freeBytes;
	}


    /**
     * Requires the map to exist; adjacent free slots not yet merged count as separate entries.
     */
    public int getFreeRangeCount()
    {
        return freeMap.size();
    }

    /**
     * Scans only until n free bytes are known or the area ends.
     */
    public boolean hasFreeBytesAtLeast(int n)
        throws com.taldevex.dbexcp.dbexcpException
    {
        if (!mapComplete) {
            fillFreeMap(n);
        }
        return freeBytes >= n;
    }

    public void clearFirstFree()
        throws com.taldevex.dbexcp.dbexcpException
    {
        ((FieldSlot)copyWith(entryFactory())).format();
    }

    /**
     * Forgets all free-space state, so the next query or allocation rescans the area from its
     * start.
     */
    public void reset()
    {
        freeMap = null;
        freeBytes = 0;
        freeCursor = null;
        mapComplete = false;
        trackingEnumerator = null;
    }


	public String toString()
	{
		String s = "field area: len=" + getLength();
		s += " " + newEnumerator().toString();
	return s;
	}


    public void addFreeRange(FieldSlot freeRange)
        throws com.taldevex.dbexcp.dbexcpException
    {
        if (freeMap == null) {
            ensureMapLoaded();
        }
        // put returns the previous length or NOT_FOUND; for example replacing length 10 with 30
        // adds 20 to freeBytes.
        int old = freeMap.put(freeRange.getRawOffset(), freeRange.getLength());
        if (isNotFound(old)) {
            freeBytes += freeRange.getLength();
        } else if (old != freeRange.getLength()) {
            freeBytes += freeRange.getLength() - old;
        }
    }


    /**
     * Same accounting as addFreeRange, but a missing map is first built by a full scan.
     */
    protected void recordFreeEntry(int offset, int length)
        throws com.taldevex.dbexcp.dbexcpException
    {
        ensureFreeMapBuilt();

        int old = freeMap.put(offset, length);
        if (isNotFound(old)) {
            freeBytes += length;
        } else if (old != length) {
            freeBytes += length - old;
        }
    }


    protected void ensureMapLoaded()
        throws com.taldevex.dbexcp.dbexcpException
    {
        ensureFreeMap();
    }

    /**
     * Repoints an existing slot at this area and reloads it at pos, letting the enumerator reuse
     * one object.
     */
    protected void attachTo(FieldSlot entry, int pos)
        throws com.taldevex.dbexcp.dbexcpException
    {
        entry.setBuffer(bytes, offset, length);
        entry.loadField(pos);
    }

    /**
     * pos is relative to the area start; the slot is made by copyWith over this area's whole
     * range, then loaded at pos.
     */
    protected FieldSlot newEntryAt(int pos)
        throws com.taldevex.dbexcp.dbexcpException
    {
        FieldSlot copy = (FieldSlot)copyWith(entryFactory());
        copy.loadField(pos);
        return copy;
    }

    /**
     * newEntryAt and clearFirstFree create their slots through the factory returned here.
     */
    protected BufferFactory entryFactory()
    {
        return null;
    }

    /**
     * -1 means the map has not been created yet.
     */
    protected int freeMapSize()
    {
        return freeMap == null ? -1 : freeMap.size();
    }

    protected int freeMapCapacity()
    {
        return freeMap == null ? -1 : freeMap.capacity();
    }

    /**
     * freeBytes drops by the length stored in the map, not by the length passed in; the passed
     * length is only compared with it.
     */
    protected void removeFreeEntry(int offset, int length)
        throws com.taldevex.dbexcp.dbexcpException
    {
        ensureFreeMapBuilt();

        int old = freeMap.remove(offset);
        if (!isNotFound(old)) {
            freeBytes -= old;
            if (old != length) {
                System.out.println("removeFieldFromFreeMapBtree ; ERROR : oldLength " + old + " New " + length);
            }
        }
    }

    /**
     * Like removeFreeEntry, but a missing map is created empty rather than built by a full scan.
     */
    private void removeFreeAt(int offset)
        throws com.taldevex.dbexcp.dbexcpException
    {
        if (freeMap == null) {
            ensureMapLoaded();
        }

        int old = freeMap.remove(offset);
        if (!isNotFound(old)) {
            freeBytes -= old;
        }

    }



     /**
      * current's start and length are read before mergeFree changes them; enumerators standing at
      * that start skip it, then its old map entry is replaced by the merged slot.
      */
     private void relocate(FieldSlot receiver, FieldSlot current)
        throws com.taldevex.dbexcp.dbexcpException
    {
        int offset = current.getOffset();
        int length = current.getLength();

        if (trackingEnumerator != null) {
            trackingEnumerator.advanceIfAt(offset, length);
        }
        if (freeCursor != null) {
            freeCursor.advanceIfAt(offset, length);
        }

        current.mergeFree(receiver);
        removeFreeAt(offset + getRawOffset());
        addFreeRange(current);
    }
	/**
	 * Same merge as relocate but keyed by raw offsets, and no enumerator is moved.
	 */
	private void moveEntry(FieldSlot receiver, FieldSlot current)
        throws com.taldevex.dbexcp.dbexcpException
    {
        int offset = current.getRawOffset();
        int length = current.getLength();

        current.mergeFree(receiver);
        removeFreeEntry(offset, length);
        recordFreeEntry(current.getRawOffset(), current.getLength());

    }

    /**
     * Creates an empty map with initial capacity 59 and a cursor at position 0; nothing is scanned
     * here.
     */
    private collxnIntToIntHashtable ensureFreeMap()
        throws com.taldevex.dbexcp.dbexcpException
    {
        if (freeMap == null) {
            freeMap = new collxnIntToIntHashtable(59);
            freeBytes = 0;
            freeCursor = new FieldAreaEnumerator(this);
        }
        return freeMap;
    }

      /**
       * neededFreeBytes of zero or less scans to the end; a positive value stops as soon as
       * freeBytes reaches it.
       */
      private void fillFreeMap(int neededFreeBytes)
        throws com.taldevex.dbexcp.dbexcpException
    {
        if (freeMap == null) {
            ensureMapLoaded();
        }
        if (freeCursor == null) {
            freeCursor = new FieldAreaEnumerator(this);
        }
        freeCursor.syncPosition(trackingEnumerator);

        for (;;) {
            if (freeCursor.hasMoreElements() == false) {
                break;
            }

            FieldSlot current =  (FieldSlot)freeCursor.nextElement();
            if (current.isFree()) {
                addFreeRange(current);
            }

            if (neededFreeBytes > 0 && freeBytes >= neededFreeBytes) {
                break;
            }
        }

        // Only a scan that reached the end marks the map complete; an early stop leaves the rest
        // for a later call.
        if (!freeCursor.hasMoreElements()) {
            mapComplete = true;
        }
    }


	/**
	 * A fresh enumerator visits every slot; freeCursor and mapComplete are left as they are.
	 */
	private collxnIntToIntHashtable ensureFreeMapBuilt()
		throws com.taldevex.dbexcp.dbexcpException
	{
		if (freeMap == null) {
			freeMap = new collxnIntToIntHashtable(59);
			freeBytes = 0;
			buildFreeMap();
		}
		return freeMap;
	}

	 private void buildFreeMap()
        throws com.taldevex.dbexcp.dbexcpException
    {
        FieldSlot tmp = null;
        for (collxnIEnumerator cursor = newEnumerator();
             cursor.hasMoreElements(); ) {
            tmp = (FieldSlot)cursor.nextElement();
            if (tmp.isFree()) {
                recordFreeEntry(tmp.getRawOffset(), tmp.getLength());
            }
        }
    }



	/**
	 * get, put and remove on the map report a missing key with NOT_FOUND.
	 */
	private boolean isNotFound(int n)
	{
		return n == collxnIntToIntHashtable.NOT_FOUND;
	}

}
