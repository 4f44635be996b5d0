/*
 * Sorts rows wholly in memory with insertion sort and hands them back through an
 * InsertionSortEnumerator. Its static insertionSort and compare are also used by ExternalSorter
 * and QuickSorter for small ranges and for pivot samples.
 */
package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

public class InsertionSorter implements Sorter {
    collxnVector items;
    int limit;

    public void open(int capacity, int limit) throws dbexcpException {
        this.items = new collxnVector(capacity);
        this.limit = limit;
    }

    /**
     * Going over a non-negative limit is an error (77000) rather than a spill, and the row has
     * already been appended when it is thrown.
     */
    public void add(sortISortable sortable) throws dbexcpException {
        try {
            this.items.addElement(sortable);
            if (this.limit > -1 && this.items.size() > this.limit) {
                throw new dbexcpException(77000);
            }
            return;
        } catch (OutOfMemoryError outOfMemoryError) {
            throw new dbexcpException(77000);
        }
    }

    public void addAll(sortISortable[] sortables) throws dbexcpException {
        for (int i = 0; i < sortables.length; ++i) {
            this.add(sortables[i]);
        }
    }

    public void sort() throws dbexcpException {
        try {
            InsertionSorter.insertionSort(this.items, 0, this.items.size() - 1);
            return;
        } catch (OutOfMemoryError outOfMemoryError) {
            throw new dbexcpException(77000);
        }
    }

    public collxnIEnumerator getResults() throws dbexcpException {
        return new InsertionSortEnumerator(this.items);
    }

    public void cleanup() throws dbexcpException {
    }

    /**
     * A quadratic estimate of rowCount squared over the page size, so 1000 rows with a 4096-byte
     * page cost about 244.1.
     */
    public static double estimateCost(long rowCount, int rowLength) {
        return (double)rowCount * (double)rowCount / (double)sessionManager.getCurrentDatabase().getDatabaseIniParams().getDatabasePageSize();
    }

    /**
     * Sorts vector[low..high] inclusive, in place. When high is not above low, for example an
     * empty vector with high -1, the loop never runs.
     */
    static void insertionSort(collxnVector vector, int low, int high) throws dbexcpException {
        try {
            for (int i = low + 1; i <= high; ++i) {
                int position = i;
                sortISortable current = (sortISortable)vector.elementAt(position);
                while (position > low) {
                    sortISortable previous = (sortISortable)vector.elementAt(position - 1);
                    // Shifting stops at an equal element, so equal rows keep their input order.
                    // For example, [3,1,2] becomes [1,3,2] and then [1,2,3].
                    if (InsertionSorter.compare(current, previous) >= 0) break;
                    vector.setElementAt(previous, position--);
                }
                // An element that needed no shifting is not rewritten.
                if (position == i) continue;
                vector.setElementAt(current, position);
            }
            return;
        } catch (OutOfMemoryError outOfMemoryError) {
            throw new dbexcpException(77000);
        }
    }

    static int compare(sortISortable first, sortISortable second) throws dbexcpException {
        return first.compareTo(second);
    }
}
