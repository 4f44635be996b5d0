package com.taldevex.syscat;

import com.taldevex.dbexcp.dbexcpException;

/**
 * A stream over the records of a catalog record table: open it, step through
 * the records with next, delete the current one, close it.
 */
public abstract class CatalogRecord {

    /**
     * Open the record table; fails when the table does not exist.
     */
    public abstract void open() throws dbexcpException;

    /**
     * Step to the next record; false when there is none.
     */
    public abstract boolean next() throws dbexcpException;

    /**
     * Delete the current record, matched on its first numKeys key fields.
     */
    public abstract void delete(int numKeys, boolean log) throws dbexcpException;

    /**
     * Close the record table.
     */
    public abstract void close() throws dbexcpException;
}
