/*
 * Returns the sorted rows of ExternalSorter by merging its run files. Each file is opened as a
 * data stream and one element is read ahead from it into a head slot. Every call returns the
 * smallest head and refills that slot from the same file. With no run files, it returns the
 * in-memory buffer in order instead. Elements are rebuilt by reflection from the stored class
 * name, with the sorter's collator set before each read.
 */
package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileDeleter;
import com.taldevex.session.sessionManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Collator;

class MergeEnumerator implements collxnIEnumerator {
    collxnVector inMemory;
    /**
     * The current unreturned element of each run, null once that run is exhausted; indexes match
     * runFiles and streams.
     */
    SpillableSortable[] heads = null;
    DataInputStream[] streams = null;
    /**
     * Rows returned so far, compared against total or against the buffer size.
     */
    long consumed;
    /**
     * Row count from the sorter. After sort, when runs exist, every row is on disk, so it equals
     * the rows in all runs.
     */
    long total;
    String className;
    Collator collator;

    MergeEnumerator(collxnVector runFiles, collxnVector inMemory, long total, String className, Collator collator) throws dbexcpException {
        this.inMemory = inMemory;
        this.consumed = 0L;
        this.total = total;
        this.className = className;
        this.collator = collator;
        try {
            this.streams = new DataInputStream[runFiles.size()];
            for (int i = 0; i < runFiles.size(); ++i) {
                File file = (File)runFiles.elementAt(i);
                FileInputStream fileInputStream = FileDeleter.openInputStream(file);
                DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(fileInputStream));
                this.streams[i] = dataInputStream;
            }
            // Read the first element of every run
            this.heads = new SpillableSortable[this.streams.length];
            for (int i = 0; i < this.streams.length; ++i) {
                // Needs an accessible no-argument constructor in the stored class. With zero runs
                // this loop never runs, so a null className is never used.
                this.heads[i] = (SpillableSortable)Class.forName(this.className).newInstance();
                this.heads[i].setCollator(this.collator);
                this.heads[i].readFrom(this.streams[i]);
            }
            return;
        } catch (Exception exception) {
            sessionManager.getSessionManager();
            sessionManager.printDebugInfo(new StringBuffer().append("   IOEXCEPTION: ").append(exception.getMessage()).toString());
            throw new dbexcpException(77003, exception.toString());
        }
    }

    public boolean hasMoreElements() throws dbexcpException {
        boolean hasMore = false;
        // Without runs, the bound is the buffer size. With runs it is total, because the heads
        // alone do not show how many rows remain.
        if (this.streams.length == 0) {
            hasMore = this.consumed < (long)this.inMemory.size();
            return hasMore;
        }
        hasMore = this.consumed < this.total;
        return hasMore;
    }

    public Object nextElement() throws dbexcpException {
        if (this.streams.length == 0) {
            if (this.consumed < (long)this.inMemory.size()) {
                long position = this.consumed;
                this.consumed = position + 1L;
                return this.inMemory.elementAt((int)position);
            }
        } else if (this.consumed < this.total) {
            try {
                // With runs [1,4] and [2,3], heads 1 and 2 return 1 and read 4, then heads 4 and 2
                // return 2 and read 3. Next 3 is returned, the second run's read fails and its
                // slot becomes null, and finally 4 is returned.
                int index = MergeEnumerator.indexOfMinimum(this.heads);
                SpillableSortable smallest = this.heads[index];
                // The slot is cleared on a failed read, so it holds null and indexOfMinimum skips
                // that exhausted run from then on.
                this.heads[index] = null;
                try {
                    this.heads[index] = (SpillableSortable)Class.forName(this.className).newInstance();
                    this.heads[index].setCollator(this.collator);
                    this.heads[index].readFrom(this.streams[index]);
                }
                catch (Exception exception) {
                    // The run has no more elements
                    this.heads[index] = null;
                    // Closing can throw IOException, which the outer handler turns into 77003.
                    this.streams[index].close();
                }
                ++this.consumed;
                return smallest;
            }
            catch (IOException iOException) {
                sessionManager.getSessionManager();
                sessionManager.printDebugInfo(new StringBuffer().append("   IOEXCEPTION: ").append(iOException.getMessage()).toString());
                throw new dbexcpException(77003, iOException.toString());
            }
        }
        // Reached once every row has been returned, in either mode.
        throw new dbexcpException(77001);
    }

    /**
     * Drops this enumerator's reference to the buffer and closes each open stream, setting it to
     * null so a second call skips it.
     */
    public void releaseResources() throws dbexcpException {
        try {
            if (this.inMemory != null) {
                this.inMemory = null;
            }
            for (int i = 0; i < this.streams.length; ++i) {
                if (this.streams[i] == null) continue;
                this.streams[i].close();
                this.streams[i] = null;
            }
            return;
        } catch (IOException iOException) {
            sessionManager.getSessionManager();
            sessionManager.printDebugInfo(new StringBuffer().append("   IOEXCEPTION: ").append(iOException.getMessage()).toString());
            throw new dbexcpException(77003, iOException.toString());
        }
    }

    /**
     * Starts at the first non-null slot and scans the rest. The strict less-than keeps the earlier
     * index on ties, so equal rows come from the lower-numbered run first. Returns -1 when every
     * slot is null.
     */
    static int indexOfMinimum(sortISortable[] sortables) throws dbexcpException {
        int index = -1;
        int start = 0;
        while (start < sortables.length) {
            sortISortable smallest = sortables[start];
            if (smallest == null) {
                ++start;
                continue;
            }
            index = start;
            for (int i = start + 1; i < sortables.length; ++i) {
                if (sortables[i] != null && sortables[i].compareTo(smallest) < 0) {
                    index = i;
                    smallest = sortables[i];
                }
            }
            break;
        }
        return index;
    }
}
