package com.taldevex.hash;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

// An enumeration to enumerate elements of the hashtable 
// with a specified key.
public class HashKeyEnumerator implements collxnIEnumerator {
    // The table being enumerated thru
    private HashTable table;

    // The array of buckets in the hashtable
    private HashEntry buckets[];

    // The next match which needs to be checked
    private HashEntry match;
    
    // The entry preceding match in its bucket's list
    private HashEntry matchPrev;

    // The next entry to compare against
    private HashEntry matchNext;

    // The last entry that was returned, or its predecessor once it was removed
    private HashEntry lastReturned;

    // The bucket containing match
    private int bucket;

    // The key being compared against
    private Object key;

    // The hash of key
    private int hash;

    // Create an enumeration of the entries which have the 
    // specified key in the specified hashtable
    HashKeyEnumerator(HashTable table, Object key) throws dbexcpException {
        // Lookup state is cleared first so a key with no match leaves match null, and
        // hasMoreElements then returns false because matchNext is also null.
        this.match = null;
        this.matchPrev = null;
        this.matchNext = null;
        this.lastReturned = null;

        this.table = table;
        // The bucket array is taken once here; this enumerator keeps walking this array even if
        // the table later resizes.
        this.buckets = this.table.getBuckets();
        this.key = key;
        this.hash = this.key.hashCode();
        // The mask is a power of two minus one with the sign bit cleared, so a negative hashCode
        // still gives an index inside the array.
        this.bucket = this.hash & this.table.getMask();

        // Find the first entry which has a matching key and hash
        HashEntry curr = this.buckets[this.bucket];

        // Note: previous set to null because this is 
        // the first entry in list
        HashEntry prev = null;
        while (curr != null) {
            // The cheap int hash test runs first so equals is only called on likely matches.
            if (curr.getHash() == this.hash && 
                                curr.getKey().equals(this.key)) {
                // This is a match, the loop ends
                this.match = curr;
                // matchPrev and matchNext are kept so removeMatch can unlink the entry without
                // walking the bucket again.
                this.matchPrev = prev;
                this.matchNext = curr.getNext();
                break;
            }

            // Move to the next entry, previous is now curr
            prev = curr;
            curr = curr.getNext();
        }

        return;
    }

    // Resets the enumerator using another key
    public void seekKey(Object key) throws dbexcpException {
        // Reuses the same bucket array; only the key, hash and bucket change.
        this.key = key;
        this.hash = this.key.hashCode();
        this.bucket = this.hash & this.table.getMask();

        // Old match state must be cleared before the search, or a key with no match would still
        // report the previous key's entry.
        this.match = null;
        this.matchPrev = null;
        this.matchNext = null;
        this.lastReturned = null;

        // Find the first entry which has a matching key and hash
        HashEntry curr = this.buckets[this.bucket];

        // Note: previous set to null because this is 
        // the first entry in list
        HashEntry prev = null;
        while (curr != null) {
            if (curr.getHash() == this.hash && 
                                curr.getKey().equals(this.key)) {
                // This is a match, the loop ends
                this.match = curr;
                this.matchPrev = prev;
                this.matchNext = curr.getNext();
                break;
            }

            // Move to the next entry, previous is now curr
            prev = curr;
            curr = curr.getNext();
        }

        return;
    }

    // Must be called before each nextElement.
    public boolean hasMoreElements() throws dbexcpException {
        // Check for existing match
        if (this.match != null) {
            // hasMoreElements can be called repeatedly; a pending match is not consumed until
            // nextElement.
            return true;
        }

        // Borrow references from ivars
        HashEntry curr = this.matchNext;

        // Note: previous set to lastReturned because that is the last
        //       entry in list that was examined
        HashEntry prev = this.lastReturned;

        // Find the first entry which has a matching key and hash
        while (curr != null) {
            // The search resumes after the last returned entry, and lastReturned is used as the
            // predecessor so a later unlink relinks the correct node.
            if (curr.getHash() == this.hash && 
                        curr.getKey().equals(this.key)) {
                // Set ivars on a match
                this.match = curr;
                this.matchPrev = prev;
                this.matchNext = curr.getNext();
                return true;
            }

            // Move to the next entry, previous is now curr
            prev = curr;
            curr = curr.getNext();
        }

        // No more elements left
        return false;
    }

    // Returns the current match. Must call hasMoreElements
    // before this function.
    public Object nextElement() throws dbexcpException {
        // Reset the ivars, but save refs to HashEntries
        this.lastReturned = this.match;
        // Clearing match makes the next hasMoreElements advance past this entry. If
        // hasMoreElements was not called first, lastReturned becomes null and getKey throws.
        this.match = null;

        // Return matched key, already verified
        return this.lastReturned.getKey();
    }

    // Remove match
    public void removeMatch() {
        // Unlinks the last matched entry using the neighbours recorded when it was found. It
        // relies on matchPrev and matchNext still being current.
        this.table.unlink(this.bucket, this.matchPrev, this.matchNext);
        this.lastReturned = this.matchPrev;
        return;
    }

    // Release resources
    public void releaseResources() throws dbexcpException {
        return;
    }
}
