package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 * This class represents an in-memory sorter.
 */

public class InMemorySorter implements Sorter {

    /**
     * an items of type collxnVector.
     * It is used by sort related functionality.
     */
    collxnVector items;

    /**
     * a maxSize of type int.
     * It is used by sort related functionality.
     */
    int maxSize;

    /**
     * This method initializes the capacity and the maximum rows.
     * @param capacity The capacity value.
     * @param maxRows The maximum rows.
     * @throws dbexcpException Exception occurs while initializing in
     * memory.
     */
    public void initialize(int capacity, int maxRows)
	throws dbexcpException
    {
	// capacity only sizes the initial vector; maxRows is the hard limit.
	items = new collxnVector(capacity);
	maxSize = maxRows;
    }

    /**
     * This method adds SORTABLE entry.
     * @param s The added sortable.
     * @throws dbexcpException Exception occurs while sort from memory.
     */
    public void add(sortISortable s) throws dbexcpException {

	try {
	    items.addElement(s);

	    // A negative maxSize means no limit. With maxSize 100, the 101st add throws; the row has
	    // already been added by then.
	    if (maxSize > -1 &&
		items.size() > maxSize) {
		throw new dbexcpException(77000);
	    }}
	catch (OutOfMemoryError e) {
	    // Out of memory is reported as the same sort error as going over the row limit.
	    throw new dbexcpException(77000);
	}
    }

    /**
     * This method adds SORTABLE array of elements.
     * @param sa The sortable array.
     * @throws dbexcpException Exception occurs while sort from memory.
     */
    public void addAll(sortISortable[] sa)
	throws dbexcpException {

	// Stops at the first row that goes over the limit; rows added before it stay.
	for(int i = 0; i < sa.length; i++) {
	    add(sa[i]);
	}
    }

    /**
     * This method insertion sorts the items.
     * @throws dbexcpException Exception occurs while sort from memory.
     */
    public void sort() throws dbexcpException {

	try {
	    // An empty list gives end -1, so the loop doesn't run.
	    insertionSort(items, 0, items.size() - 1);
	}
	catch (OutOfMemoryError e) {
	    throw new dbexcpException(77000);
	}
    }

    /**
     * This method enumerates over the elements in the COLLXNVECTOR items.
     * @return The result of enumeration.
     * @throws dbexcpException Exception occurs while sort from memory.
     */
    public collxnIEnumerator getEnumerator()
	throws dbexcpException {

	// Returns the sorted list itself, not a copy.
	return new ResultEnumerator(items);
    }

    /**
     * This method does nothing for our purpose.
     * @throws dbexcpException Exception occurs while sort from memory.
     */
    public void cleanup() throws dbexcpException {

	// Do nothing.
    }

    /**
     * Estimates the cost based on rows and rowsize given.
     * @param rows The estimated rows.
     * @param rowSize The size of a row.
     * @return The cost of sort.
     */
    public static double estimateCost(long rows, int rowSize)
    {
	// Cost grows with the square of the row count. E.g. 1000 rows with a 4096-byte page:
	// 1000*1000/4096, about 244; rowSize is not used.
	int pageSize = sessionManager.getCurrentDatabase().getDbProps().
	    getIntValue("database.pagesize");

	double cost = ((double)rows)*((double)rows) / ((double)pageSize);

	return cost;
    }

    /**
     * Sorts items from start to end.
     * @param items The collxnVector items that needs to be sorted.
     * @param start The start row.
     * @param end The end row.
     * @throws dbexcpException Exception occurs while sort from memory.
     */
    static void insertionSort(collxnVector items, int start,
			     int end) throws dbexcpException {
	try {
	// Stable: equal rows keep their order, because only strictly smaller rows move past earlier
	// ones.
	for (int i = start + 1; i <= end; i++) {

	    sortISortable item = (sortISortable)items.elementAt(i);
	    int j = i;

	    while (j > start) {
		sortISortable prev = (sortISortable)items.elementAt(j - 1);

		// Larger earlier rows shift one place right until the item's slot is found.
		if (compare(item, prev) < 0) {
		    items.setElementAt(prev, j);
		    j--;
		}
		else {
		    break;
		}
	    }
	    // Written only when it moved; the slot at i was already taken by a shifted row.
	    if (j != i) {
		items.setElementAt(item, j);
	    }
	}
	}
	catch (OutOfMemoryError e) {
	    throw new dbexcpException(77000);
	}
    }

    /**
     * Returns less than 0, 0, greater than 0 if first is less than,
     * equal to greater than second.
     * @param a The first argument.
     * @param b The second argument.
     * @return The result.
     */
    static int compare(sortISortable a, sortISortable b)
	throws dbexcpException
    {
	return a.compareTo(b);
    }
}
