package com.taldevex.select;

import com.taldevex.api.apiBindParameter;
import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.cursor.cursorBase;
import com.taldevex.cursor.cursorForwardOnly;
import com.taldevex.cursor.cursorInsensitive;
import com.taldevex.cursor.cursorSensitive;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryTop;

/**
 * selectCommand
 * <p>
 * Executes a SELECT statement and fetches its rows, optionally through a
 * scrollable or updatable cursor.
 */
public class selectCommand extends commandDMLDQL {
    /**
     * Metadata for each select item, in the order added. describe and getDescribeInfoForIndex read
     * from this list.
     */
    protected collxnVector m_SelectItemDescriptor = new collxnVector();

    private collxnIEnumerator queryEnum = null;

    private qexpQueryTop queryTop = null;

    private boolean unisyncSnapshotFlag;

    private boolean unisyncUpdateFlag;

    private int resultSetCount = 1;

    /**
     * Stays null unless setCursorType accepted a type. The methods that cast it without a null
     * check need a cursor to have been set first.
     */
    private Object cursor = null;

    /**
     * 0 means no limit on the rows returned by fetch.
     */
    private int maxRows = 0;

    private int rowsFetched = 0;

    /**
     * Executes the SELECT statement.
     * 
     * @exception dbexcpException
     *                throws if execute fails
     */
    public void execute() throws dbexcpException {
        // Resetting here makes maxRows apply to each execution, not to the life of the command.
        rowsFetched = 0;

        // Tables are locked for a plain read before the row enumeration is opened.
        lockTablesAndCheckConsistency(false);
        queryEnum = queryTop.rows();

        // Prime the enumeration before the first fetch.
        queryEnum.hasMoreElements();
    }

    /**
     * Fetches next set of rows from this object.
     *  
     */
    public collxnIEnumerator fetch(int orientation, int count)
            throws dbexcpException {
        // Only orientations 0 and 1 are accepted, and both step forward one row; count is ignored.
        // Any other value throws 25012 naming it. With maxRows 2, a third call returns null even
        // if rows remain.
        if ((orientation == 0)
                || (orientation == 1)) {
            if ((maxRows == 0) || (rowsFetched < maxRows)) {
                if (queryEnum.hasMoreElements()) {
                    queryEnum.nextElement();
                    rowsFetched++;
                    // The same expression enumeration is returned each time; it reflects the row
                    // just stepped to.
                    return queryTop.expressions();
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        throw new dbexcpException(25012,
                new Object[] { new Integer(orientation).toString() });
    }

    public collxnIEnumerator fetchAbsoluteRow(int row, int orientation)
            throws dbexcpException {
        if (((cursorBase) cursor).fetchAbsoluteRow(row,
                1,
                orientation)) {
            return queryTop.expressions();
        } else {
            return null;
        }
    }

    public collxnIEnumerator fetchRelativeRow(int row, int orientation)
            throws dbexcpException {
        if (cursor != null) {
            if (((cursorBase) cursor).fetchRelativeRow(row,
                    1, orientation)) {
                return queryTop.expressions();
            } else {
                return null;
            }
        } else {
            // Without a cursor, row is passed to fetch as its orientation, so it must be 0 or 1.
            return fetch(row, 1);
        }
    }

    public boolean isAfterLast() {
        return ((cursorBase) cursor).isAfterLast();
    }

    public boolean isBeforeFirst() {
        return ((cursorBase) cursor).isBeforeFirst();
    }

    public boolean isFirst() {
        return ((cursorBase) cursor).isFirst();
    }

    public boolean isLast() {
        return ((cursorBase) cursor).isLast();
    }

    public int getCurrRowNumber() {
        return ((cursorBase) cursor).getCurrRowNumber();
    }

    public int getCursorType() {
        if (cursor != null)
            return ((cursorBase) cursor).getType();
        else
            return 17;
    }

    /**
     * Describes the SELECT statement for a specified sequence number.
     * 
     * @return Enumeration - a collection of metadata associated with this
     *         SELECT statement Throws dbeException if describe fails
     */
    public collxnIEnumerator describe(int sequenceNumber)
            throws dbexcpException {
        // Only the upper bound is checked, and the whole descriptor list is returned, not one
        // item. With 3 items, 4 throws and 3 returns all three.
        if (sequenceNumber > m_SelectItemDescriptor.size()) {
            Object[] args = { new Integer(sequenceNumber).toString() };
            throw new dbexcpException(25012, args);
        } else {
            return m_SelectItemDescriptor.elements();
        }
    }

    /**
     * Describes the SELECT statement for a specified index.
     * 
     * @return apiResultMetaData - metadata associated with this specified index
     *         Throws dbeException if describe fails
     */
    public apiResultMetaData getDescribeInfoForIndex(int index)
            throws dbexcpException {
        return ((apiResultMetaData) m_SelectItemDescriptor.elementAt(index));
    }

    /**
     * @return the ID of this type of command
     */
    public int getCommandId() {
        return 1;
    }

    /**
     * Gets an array of objects that can be passed to the type checker
     * 
     * @return the array of objects that can be passed to the type checker
     */
    public Object[] getTypeCheckArray() {
        // The only element of the array is the query expression tree.
        return (new Object[] { queryTop });
    }

    /**
     * Gets the availability of result set si SELECT.
     */
    public boolean getResultSetExist() throws dbexcpException {
        return true;
    }

    /**
     * Get unisyncSnapShot flag
     * 
     * @return boolean indicating unisyncSnapshotFlag
     */
    public final boolean getUnisyncSnapshotFlag() {
        return unisyncSnapshotFlag;
    }

    /**
     * Get unisyncUpdate flag
     * 
     * @return boolean indicating unisyncUpdateFlag
     */
    public final boolean getUnisyncUpdateFlag() {
        return unisyncUpdateFlag;
    }

    /**
     * Release resources.
     */
    public void releaseResources() throws dbexcpException {
        if (queryEnum != null) {
            queryEnum.releaseResources();
            queryEnum = null;
        }
        // queryTop is released with no null check, so setQueryTop must have been called. queryEnum
        // and cursor are nulled, so a second call skips them.
        queryTop.releaseResources();

        if (cursor != null) {
            ((cursorBase) cursor).releaseResources();
            cursor = null;
        }
    }

    public collxnIEnumerator getQueryEnum() {
        return queryEnum;
    }

    public qexpInterface getQueryExp() {
        return queryTop;
    }

    public void setQueryTop(qexpQueryTop query) {
        queryTop = query;
    }

    public int getResultSetCount() {
        return resultSetCount;
    }

    public void setCursorType(int cursorType) throws dbexcpException {
        // The low four bits choose the cursor class: 1 forward-only, 2 insensitive, 4 sensitive.
        // For forward-only the high four bits must also equal 32. For example, 33 creates one and
        // 17 does not. A rejected or unknown type leaves any earlier cursor in place.
        if ((cursorType & 0x0f) == 1) {
            if ((cursorType & 0xf0) == 32) {
                cursorBase cb = new cursorForwardOnly(this, cursorType);

                // Only keep the cursor if it accepted the requested type
                if (cb.getType() == cursorType)
                    cursor = cb;
            }
        } else if ((cursorType & 0x0f) == 2) {
            cursor = new cursorInsensitive(this, cursorType);
        } else if ((cursorType & 0x0f) == 4) {
            cursor = new cursorSensitive(this, cursorType);
        }

    }

    /**
     * @return Returns the maxRows.
     */
    public int getMaxRows() {
        return maxRows;
    }

    /**
     * @param maxRows
     *            The maxRows to set.
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void setResultSetCount(int newSetCnt) {
        resultSetCount = newSetCnt;
    }

    public void insertRow(apiBindParameter[] outParams)
            throws dbexcpException {
        ((cursorBase) cursor).insertRow(outParams);
    }

    public collxnIEnumerator updateRow(apiBindParameter[] outParams)
            throws dbexcpException {
        ((cursorBase) cursor).updateRow(outParams);
        return queryTop.expressions();
    }

    public void deleteRow() throws dbexcpException {
        ((cursorBase) cursor).deleteRow();
    }

    public boolean rowUpdated() {
        return ((cursorBase) cursor).rowUpdated();
    }

    public boolean rowDeleted() {
        return ((cursorBase) cursor).rowDeleted();
    }

    public collxnIEnumerator refreshRow() throws dbexcpException {
        ((cursorBase) cursor).refreshRow();
        return queryTop.expressions();
    }

    public void setToRow(int row) throws dbexcpException {
        if (cursor != null) {
            ((cursorBase) cursor).setToRow(row);
        }
    }

    public void clearRowCache() {
        if (cursor != null) {
            ((cursorBase) cursor).clearTempTable();
        }
    }

    /**
     * Locks the tables of the query in the current transaction.
     * 
     * @param forUpdate -
     *            whether this select has "for update" clause
     * @exception dbexcpException
     */
    public void lockTablesAndCheckConsistency(boolean forUpdate)
            throws dbexcpException {
        queryTop.lockTables(getCurrentTransaction(), forUpdate, false);
    }

    /**
     * Adds a select item descriptor
     * 
     * @param selectItemDescriptor
     *            the select item descriptor
     */
    void addSelectItemDescriptor(apiResultMetaData selectItemDescriptor) {
        m_SelectItemDescriptor.addElement(selectItemDescriptor);
    }

    /**
     * Gets the list of select item descriptors
     * 
     * @return the list of select item descriptors
     */
    protected collxnVector getSelectItemDescriptor() {
        return m_SelectItemDescriptor;
    }

    /**
     * Sets the unisync snapshot flag
     */
    protected void setUnisyncSnapshotFlag() {
        this.unisyncSnapshotFlag = true;
    }

    /**
     * Sets the unisync update flag
     */
    protected void setUnisyncUpdateFlag() {
        this.unisyncUpdateFlag = true;
    }
}
