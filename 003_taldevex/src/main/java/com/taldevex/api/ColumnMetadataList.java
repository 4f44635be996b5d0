package com.taldevex.api;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * ColumnMetadataList holds the ColumnMetadata of each column
 * of a result.
 * @see ColumnMetadata
 */
public class ColumnMetadataList {

    /*
     * Cursor used for scrolling through the Vector
     */
    private int cursor = 0;

    /*
     * Indicates whether the column list is complete.
     */
    private boolean complete = false;

    /*
     * The Vector of ColumnMetadata
     */
    private collxnVector columns;

    public ColumnMetadataList() throws dbexcpException {
        columns = new collxnVector();
    }

    /**
     * Uses the given vector directly, so later changes to it through either reference are shared.
     */
    public ColumnMetadataList(collxnVector columns) throws dbexcpException {
        this.columns = columns;
    }

    /**
     * <p>Returns the Column set's Cursor Position
     *
     * @return Integer value specifying the Column set's Cursor Position.
     * @throws dbexcpException error
     */
    public int getCursor() throws dbexcpException {
        return cursor;
    }

    /**
     * <p>Returns the Column Metadata specified by a DB Column's ordinal
     * value.
     *
     * @param ordinal ordinal value specifying which Column metadata to return.
     * @return The reference to the Column Metadata specified by a Column's
     * ordinal value.
     * @throws dbexcpException error
     */
    public ColumnMetadata getColumnAt(int ordinal) throws dbexcpException {

        if ((ordinal + 1) > columns.size()) {
            throw new dbexcpException(
                86015,
                Integer.toString((ordinal + 1)));
        }

        return ((ColumnMetadata) (columns.elementAt(ordinal)));
    }

    /**
     * <p>Returns an Integer value specifying an  ordinal value for a Column
     *
     * @param columnID String  value specifying the Column ID for a Column
     * @return An Integer value specifying an ordinal value for a Column
     */
    public int indexOfColumn(String columnID) throws dbexcpException {

        ColumnMetadata currColumn = null;

        for (int i = 0; i < columns.size(); i++) {

            currColumn = (ColumnMetadata) columns.elementAt(i);

            if (currColumn.getColumnName().equalsIgnoreCase(columnID)) {
                return i;
            }
        }

        // No match reports the searched name with the same code as an out-of-range position.
        throw new dbexcpException(
            86015,
            columnID);
    }

    /**
     * <p>Returns the Column count for this Column set.
     *
     * @return Integer value specifying the Column count for this Column set.
     * @throws dbexcpException error
     */
    public int getColumnCount() throws dbexcpException {
        return columns.size();
    }

    /**
     * <p>Returns the Column setting.
     *
     * @return Boolean value specifying whether or not the column meta data
     * collection is complete.
     * @throws dbexcpException error
     */
    public boolean getComplete() throws dbexcpException {
        return complete;
    }

    /**
     * <p>Sets the Column set's Cursor Position.
     *
     * @param cursor Integer value specifying the Column set's Cursor 
     * Position.
     * @throws dbexcpException error
     */
    void setCursor(int cursor) throws dbexcpException {

        this.cursor = cursor;
    }


    /**
     * Duplicates are allowed; indexOfColumn returns only the first.
     */
    void addColumn(ColumnMetadata column) throws dbexcpException {
        columns.addElement(column);
    }

    void setComplete(boolean complete) throws dbexcpException {
        this.complete = complete;
    }
}
