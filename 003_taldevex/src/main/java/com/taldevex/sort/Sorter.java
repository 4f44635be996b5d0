/*
 * The contract shared by the in-memory and external sorters: open with an initial capacity and a
 * limit, add rows, sort, read them through getResults, then cleanup.
 */
package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public interface Sorter {
    /**
     * Matches the 100-row threshold that the sorters write as a literal when choosing insertion
     * sort.
     */
    public static final int SMALL_SIZE = 100;

    public void open(int capacity, int limit) throws dbexcpException;

    public void add(sortISortable sortable) throws dbexcpException;

    public void addAll(sortISortable[] sortables) throws dbexcpException;

    public void sort() throws dbexcpException;

    public collxnIEnumerator getResults() throws dbexcpException;

    public void cleanup() throws dbexcpException;
}
