package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This interface represents the main structure of a sorter.
 */

public interface Sorter {

    /**
     * This method initializes the Sorter with room for capacity elements.
     * @param capacity The capacity value.
     * @param maxRows The maximum number of rows.
     * @throws dbexcpException Sort or IOException occurs.
     */
    void initialize(int capacity, int maxRows) throws dbexcpException;

    /**
     * This method adds a single SORTABLE to the Sorter.
     *
     * @param s The row to add.
     * @throws dbexcpException Sort or IOException occurs.
     */
    public void add(sortISortable s) throws dbexcpException;

    /**
     * This method adds an array of SORTABLE's to the Sorter.
     *
     * @param sa The rows to add.
     * @throws dbexcpException Sort or IOException occurs.
     */
    public void addAll(sortISortable[] sa) throws dbexcpException ;

    /**
     * sort the group of elements
     * @throws dbexcpException Sort or IOException occurs.
     */
    void sort() throws dbexcpException;

    /**
     * Return an enumeration over the sorted elements.
     *
     * @return The enumeration for the sorted data.
     * @throws dbexcpException Sort or IOException occurs.
     */
    collxnIEnumerator getEnumerator() throws dbexcpException;

    /**
     * clean out the elements
     * @throws dbexcpException Sort or IOException occurs.
     */
    void cleanup() throws dbexcpException;
}
