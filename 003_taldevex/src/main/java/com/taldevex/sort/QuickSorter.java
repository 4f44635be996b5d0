/*
 * Sorts rows in memory with a recursive quicksort that takes a median-of-samples pivot and hands
 * small or deeply nested ranges to insertion sort. Results come back through a
 * QuickSortEnumerator. The static quickSort is also used by ExternalSorter for buffers over 100
 * rows.
 */
package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

import java.util.Random;

public class QuickSorter implements Sorter {
    collxnVector items;
    int limit;

    public void open(int capacity, int limit) throws dbexcpException {
        this.items = new collxnVector(capacity);
        this.limit = limit;
    }

    /**
     * A row past a non-negative limit raises 77000 after it has been appended, while a negative
     * limit means no cap.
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
            QuickSorter.quickSort(this.items, 0, this.items.size() - 1, 0);
            return;
        } catch (OutOfMemoryError outOfMemoryError) {
            throw new dbexcpException(77000);
        }
    }

    public collxnIEnumerator getResults() throws dbexcpException {
        return new QuickSortEnumerator(this.items);
    }

    public void cleanup() throws dbexcpException {
    }

    /**
     * The product rowCount times log(rowCount) is cast to int before dividing by the page size, so
     * the division is integer. 1000 rows (about 6907) with a 4096-byte page give 1, and 0 or 1
     * rows give 0.
     */
    public static int estimateCost(long rowCount, int rowLength) {
        return (int)((double)rowCount * Math.log(rowCount)) / sessionManager.getCurrentDatabase().getDatabaseIniParams().getDatabasePageSize();
    }

    /**
     * Sorts vector[low..high] inclusive, in place, where depth counts recursion levels and stops
     * further recursion at 1000.
     */
    static void quickSort(collxnVector vector, int low, int high, int depth) throws dbexcpException {
        try {
            int left = low;
            int right = high;
            int leftCompare = 0;
            int rightCompare = 0;
            // Stays 1 only if no scan advances and no swap happens, which needs every element met
            // to compare equal to the pivot, so the range needs no further work.
            int inOrder = 1;
            if (high <= low) {
                return;
            }
            sortISortable pivot = QuickSorter.choosePivot(vector, low, high);
            while (left <= right) {
                // The left scan stops at the first element not below the pivot and the right scan
                // at the first not above it, with high and low keeping both inside the range.
                while (left < high) {
                    leftCompare = QuickSorter.compare((sortISortable)vector.elementAt(left), pivot);
                    if (leftCompare >= 0) break;
                    ++left;
                    inOrder = 0;
                }
                while (right > low) {
                    rightCompare = QuickSorter.compare((sortISortable)vector.elementAt(right), pivot);
                    if (rightCompare <= 0) break;
                    --right;
                    inOrder = 0;
                }
                if (left <= right) {
                    // Two elements that both equal the pivot are not swapped, but the indices
                    // still move past them.
                    if (leftCompare != 0 || rightCompare != 0) {
                        QuickSorter.swap(vector, left, right);
                        inOrder = 0;
                    }
                    ++left;
                    --right;
                }
            }
            if (inOrder != 0) return;
            // Small or deeply nested partitions fall back to insertion sort
            if (low < right) {
                // A side recurses only when it has at least 102 elements and depth is under 1000.
                // For example, low 0 and right 80 go to insertion sort.
                if (right - low > 100 && depth < 1000) {
                    QuickSorter.quickSort(vector, low, right, depth + 1);
                } else {
                    InsertionSorter.insertionSort(vector, low, right);
                }
            }
            // Nothing remains on the right when left has reached high.
            if (left >= high) return;
            if (high - left > 100 && depth < 1000) {
                QuickSorter.quickSort(vector, left, high, depth + 1);
                return;
            }
            InsertionSorter.insertionSort(vector, left, high);
            return;
        } catch (OutOfMemoryError outOfMemoryError) {
            throw new dbexcpException(77000);
        }
    }

    static void swap(collxnVector vector, int first, int second) {
        Object object = vector.elementAt(first);
        vector.setElementAt(vector.elementAt(second), first);
        vector.setElementAt(object, second);
    }

    static int compare(sortISortable first, sortISortable second) throws dbexcpException {
        return first.compareTo(second);
    }

    /**
     * Returns the median element itself, not its index. For low 0 and high 199, quarter is 50, so
     * the samples are taken at 0, 50, 100, 150 and 199 and the third one after sorting is
     * returned.
     */
    static sortISortable choosePivot(collxnVector vector, int low, int high) throws dbexcpException {
        collxnVector samples;
        int quarter = high - low + 1 >> 2;
        int firstQuarter = low + quarter;
        int middle = firstQuarter + quarter;
        int thirdQuarter = middle + quarter;
        int medianIndex = 4;
        // Median of five fixed samples, or of nine partly random samples for large ranges
        if (high - low < 1000) {
            samples = new collxnVector(5);
            samples.addElement(vector.elementAt(low));
            samples.addElement(vector.elementAt(firstQuarter));
            samples.addElement(vector.elementAt(middle));
            samples.addElement(vector.elementAt(thirdQuarter));
            samples.addElement(vector.elementAt(high));
            // Sorting the five samples puts their median at index 2; the nine-sample branch uses
            // index 4.
            InsertionSorter.insertionSort(samples, 0, 4);
            medianIndex = 2;
        } else {
            samples = new collxnVector(9);
            Random random = new Random();
            samples.addElement(vector.elementAt(low));
            samples.addElement(vector.elementAt(low + random.nextInt(quarter)));
            samples.addElement(vector.elementAt(firstQuarter));
            samples.addElement(vector.elementAt(firstQuarter + random.nextInt(quarter)));
            samples.addElement(vector.elementAt(middle));
            samples.addElement(vector.elementAt(middle + random.nextInt(quarter)));
            samples.addElement(vector.elementAt(thirdQuarter));
            samples.addElement(vector.elementAt(thirdQuarter + random.nextInt(quarter)));
            samples.addElement(vector.elementAt(high));
            medianIndex = 4;
            InsertionSorter.insertionSort(samples, 0, 8);
        }
        return (sortISortable)samples.elementAt(medianIndex);
    }
}
