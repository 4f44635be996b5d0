package com.taldevex.wal;

/**
 * Records are held in a 1024-slot ring, walManager.entries. Valid records run from head up to
 * tail; head equal to tail means the ring is empty.
 */
class WalRecordRing {

    private int head;
    private int tail;
    private int pendingCount = 0;
    private int highWater;
    private int flushThreshold;

    private boolean pending = false;

    private boolean reachedMark = false;

    private WalManager walManager;

    WalRecordRing(WalManager manager, int wmstart, int wmhigh) {
        walManager = manager;

        flushThreshold = 614;

        reset(wmstart, wmhigh);
    }

    /**
     * initialize this ring
     */
    void reset(int wmstart, int wmhigh) {
        head = tail = wmstart;
        highWater = wmhigh;

        walManager.entryCount = 0;

        walManager.firstIndex = 0;
    }

    /**
     * clearPending
     */
    void clearPending() {
        pending = false;
    }

    /**
     * setPending
     */
    void setPending(boolean p_pending) {
        // Once set, the flag stays true until clearPending, whatever value is passed later.
        pending |= p_pending;
    }

    /**
     * isPending
     *
     * @returns true if there are any records pending for this ring
     */
    boolean isPending() {
        return pending;
    }

    /**
     * isEmpty
     *
     * @returns true if this ring holds no records
     */
    boolean isEmpty() {
        return (head == tail);
    }

    /**
     * store the record at the tail and advance the tail
     */
    void append(WalLogRecord record) {
        boolean isWrapAround = false;

        // Locks the shared entries array, because other rings index the same array.
        synchronized(walManager.entries) {
            walManager.entries[tail] = record;
            if (tail == walManager.entryCount)
                isWrapAround = true;

            // track the highest index used in the ring
            if (tail > walManager.firstIndex)
                walManager.firstIndex = tail;

            // Storing at the high-water slot blocks further appends until resetTail or transferTo
            // clears the mark.
            if (highWater == tail) {
                reachedMark = true; // highwater reached
            }

            if (++tail >= 1024) {
                tail = 0;
            }

            if (isWrapAround == true) { // wrapped around, adjust brk point

                /** don't know whether next entry is valid or stale */

                if (walManager.entries[tail] == null) {
                    walManager.firstLsn = record.getLsn(); // firstLsn is inclusive (oldest)
                } else {
                    walManager.firstLsn = ((WalLogRecord)
                                           walManager.entries[tail]).getLsn();

                    walManager.entryCount = (tail);
                }
            }

        }

    }

    /**
     * reset the tail pointer to the head marker
     */
    void resetTail() {
        tail = head;
        reachedMark = false;
    }

    /**
     * size
     *
     * @return the number of records in this ring
     */
    final int size() {
        // Counts across the wrap. With head 1000 and tail 10, the size is 24 + 10 = 34.
        return (tail >= head) ? (tail - head) :
            (1024 - head) + tail;
    }

    /**
     * savePendingCount
     */
    void savePendingCount() {
        pendingCount = size();
    }

    /**
     * hasPending
     *
     * @return boolean
     */
    boolean hasPending() {
        return (pendingCount > 0);
    }

    /**
     * pop
     *
     * @return the record at the head
     */
    Object pop() {
        // Does not check for an empty ring; callers must check size or pending count first.
        Object retobj = walManager.entries[head++];

        /** wrap around if at end of the ring */
        if (head == 1024) {
            head = 0;
        }

        --pendingCount;

        return retobj;
    }

    /**
     * transferTo
     *
     * @param dest WalRecordRing
     */
    void transferTo(WalRecordRing dest) {
        /**
         * Snip off the entries from 'head' to 'tail' from the source, and
         * move these to the destination ring by setting its pointers.
         */

        /** save the old highwater mark if it needs to be restored */
        int hw = dest.highWater;

        // The destination takes head to tail, and its high-water mark becomes the last occupied
        // slot.
        dest.head = head;
        if (tail == head) {
            /** nothing to transfer */
            dest.tail = dest.highWater = head;

        } else if (tail == 0) {
            /** tail wrapped to the start, set highWater to the last slot */
            dest.highWater = 1023;
            dest.tail = 0;
        } else {
            dest.highWater = tail - 1;
            dest.tail = tail;
        }
        /** dispose of "transferred" entries lest they be reinjected */
        head = tail;

        // The source takes the destination's previous high-water mark unless that was -1.
        if (hw != -1)
            /** restore the high-water mark we started with (if appropriate) */
            highWater = hw;

        /** pending list has been transferred */
        reachedMark = false;
    }

    /**
     * canAppend
     *
     * @return boolean
     */
    final boolean canAppend() {
        return (!reachedMark);
    }

    /**
     * needsFlush
     *
     * @return boolean
     */
    final boolean needsFlush() {
        /** flush threshold reached, or the high-water mark has been hit */
        return ((size() >= flushThreshold) || (reachedMark));
    }

} // WalRecordRing
