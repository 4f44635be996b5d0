package com.taldevex.hash;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

// An enumeration to enumerate hashtable elements
public class HashEntryEnumerator implements collxnIEnumerator {
    // The table being enumerated thru
    private HashTable table;

    // The array of buckets in the hashtable
    private HashEntry buckets[];

    // The index of the next bucket to check
    private int index;

    // The current entry to return
    private HashEntry current;
    
    // The previous HashEntry in the list that is
    // being enumerated, only valid when current is non-null
    private HashEntry currentPrev;

    // The next entry to return
    private HashEntry nextEntry;

    // The last entry that was returned
    private HashEntry lastReturned;

    // Create an enumeration of entries in the specified table
    HashEntryEnumerator(HashTable table) {
        // All cursors start empty; the first hasMoreElements begins the bucket scan.
        this.current = null;
        this.currentPrev = null;
        this.nextEntry = null;
        this.lastReturned = null;

        this.table = table;
        this.buckets = this.table.getBuckets();
        // Buckets are scanned from the highest index down, so index starts one past the end.
        this.index = this.buckets.length;
    }

    // Repositions this enumerator at the start so that it
    // can be reused.
    public void reset() throws dbexcpException {
        this.index = this.buckets.length;

        this.current = null;
        this.currentPrev = null;
        this.nextEntry = null;
        this.lastReturned = null;
    }

    // Must be called before each nextElement.
    public boolean hasMoreElements() throws dbexcpException {
        // Check for existing current HashEntry
        if (this.current != null) {
            return true;
        }
        // Check for next entry
        if (this.nextEntry != null) {
            // Set the current and nextEntry
            this.currentPrev = this.lastReturned;
            // Chained entries in the same bucket are returned before the scan moves on. The last
            // returned entry becomes the predecessor for a later removeLast.
            this.current = this.nextEntry;
            this.nextEntry = this.current.getNext();
            return true;
        }
        // Search for the next entry
        while (this.index-- > 0) {
            if (this.buckets[this.index] != null) {
                // The first entry of a bucket has no predecessor, so unlink will reset the bucket
                // head.
                this.currentPrev = null;
                this.current = this.buckets[this.index];
                this.nextEntry = this.current.getNext();
                return true;
            }
        }

        // No more elements left
        return false;
    }

    // Returns the current entry's key. Must call hasMoreElements
    // before this function.
    public Object nextElement() throws dbexcpException {
        // Reset the ivars, but save refs to HashEntries
        this.lastReturned = this.current;

        // If the user forgot to call hasMoreElements, this will be null
        this.current = null;

        // Return key from last returned entry
        return this.lastReturned.getKey();
    }

    // Remove last returned element
    public void removeLast() {
        // Removes the entry last returned, using its bucket index, its predecessor and its
        // successor.
        this.table.unlink(this.index, this.currentPrev, this.nextEntry);
        // The removed entry is no longer in the chain, so its predecessor precedes the next entry.
        this.lastReturned = this.currentPrev;
    }

    // Release resources
    public void releaseResources() throws dbexcpException {
        return;
    }
}
