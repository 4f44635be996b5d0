package com.taldevex.syscat;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Stand-in for the roll-forward record table (int key, int value records that
 * describe a roll-forward backup). That table is not part of the program's
 * catalog: no syscatHeaderPage slot holds it and creating a database makes none.
 * Every access to the table therefore fails with the code's own "not supported"
 * error (25006); RFLogHeader reads a failing open as "table does not exist", so
 * roll-forward backup stays inactive. Key and value are only held here.
 */
public class LogRecordStream extends CatalogRecord {

    /** key of the current record */
    private int key;

    /** value of the current record */
    private int value;

    public void setKey(int key) {
        this.key = key;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    public void open() throws dbexcpException {
        throw notSupported();
    }

    public boolean next() throws dbexcpException {
        throw notSupported();
    }

    public void delete(int numKeys, boolean log) throws dbexcpException {
        throw notSupported();
    }

    public void close() throws dbexcpException {
        throw notSupported();
    }

    /**
     * Insert the record made of the current key and value.
     */
    public void insert(boolean unique, boolean log) throws dbexcpException {
        throw notSupported();
    }

    /**
     * Find the record whose first numKeys key fields match the current key.
     */
    public boolean find(int numKeys) throws dbexcpException {
        throw notSupported();
    }

    private static dbexcpException notSupported() {
        return new dbexcpException(25006, "roll-forward record table");
    }
}
