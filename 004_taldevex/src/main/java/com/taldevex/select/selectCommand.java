package com.taldevex.select;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.cursor.cursorBase;
import com.taldevex.cursor.cursorInsensitive;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;

/**
 * SELECT command: holds the query tree, the per-column metadata and an optional scrollable cursor,
 * and serves rows forward or by position.
 */
public class selectCommand extends commandDMLDQL {
    // Interface to traverse query tree.
    private collxnIEnumerator m_QueryEnum = null;
    // Top of query tree.
    private qexpQueryTop m_QueryTop = null;
    // Record List specific information.
    private collxnVector m_SelectItemDescriptor = new collxnVector();
    // Unisync snapshot lock flag.
    private boolean m_UnisyncSnapshotFlag;
    // Unisync update lock flag.
    private boolean m_UnisyncUpdateFlag;
    // Number of result sets.
    private int m_ResultSetCount = 1;
    // Cursor object pointer.
    private Object m_Cursor = null;
    // Cursor Type.
    private int m_CursorType;
    // Maximum number of rows that can be retrived in a resultSet.
    private int m_MaxRows = 0;
    /**
     * Rows handed out by fetch(); compared against m_MaxRows, where 0 means no limit. It is reset
     * by execute(), so the limit applies to each result set.
     */
    private int m_RowsFetched = 0;

    // *************************************************************************
    // Public Methods.
    // *************************************************************************

    /**
     * execute() locks the tables of the query and opens the row interface.
     */
    @Override
   public void execute() throws dbexcpException { // public-frma;
        // Lock all tables in the query.
        m_QueryTop.lockTables(getCurrentTransaction(),
            getUnisyncSnapshotFlag());

        // Get row interface from query pointer.
        m_QueryEnum = m_QueryTop.rows();
        m_RowsFetched = 0;
    }

    /**
     * fetch() fetches the next evaluated row from the result set.
     *
     * @param direction - fetch direction, 0 or 1.
     * @param source - fetch source of the row set data.
     *
     * @return collxnIEnumerator - Collection of expressions associated with the
     * selection criteria.
     *
     * @throws dbexcpException Error fetching rows.
     */
    @Override
   public collxnIEnumerator fetch(int direction, // public-frma;
            int source) // unused-arg;
            throws dbexcpException { // thrown-arg;
        // Stays null when no row is returned, either because the query is exhausted or because the
        // max-rows limit is reached.
        collxnIEnumerator returnValue = null;

        // Check for valid row direction.
        if ((direction != 0) &&
             (direction != 1)) {
            // The bad direction goes into the message arguments as a string.
            Object[] args = {new Integer(direction).toString()};

            throw new dbexcpException(dbexcpException.dbexcpInvalidResultSet,
                args);
        }

        // Fetch the row from interface.
        if ((m_MaxRows == 0) || (m_RowsFetched < m_MaxRows)) {
            // fetch() requires execute() to have run first; otherwise m_QueryEnum is null.
            if (m_QueryEnum.hasMoreElements()) {
                // Advancing the enumerator positions the query top on the next row; expressions()
                // then yields that row's column values.
                m_QueryEnum.nextElement();

                // Example: with m_MaxRows = 3, the fourth call returns null even if more rows
                // exist.
                m_RowsFetched = m_RowsFetched + 1;
                returnValue = m_QueryTop.expressions();
            }
        }

        return returnValue;
    }

    /**
     * fetchAbsoluteRow() - fetch given absolute row of the result set.
     *
     * @param rowPosition Absolute position of the row to be fetched.
     * @param fetchCount no. of rows to be fetched
     *
     * @return collxnIEnumerator where enumerator point to the column values.
     *
     * @throws dbexcpException Error fetching rows.
     */
   public collxnIEnumerator fetchAbsoluteRow(int rowPosition, // public;
            int fetchCount) throws dbexcpException { // thrown-arg;
        // m_Cursor is only created by setCursorType for insensitive, non-forward types; for other
        // types it is null and this cast call fails.
        if (((cursorBase)m_Cursor).
            fetchAbsoluteRow(rowPosition, 1,
            fetchCount)) {
            return (m_QueryTop.expressions());
        } else {
            return (null);
        }
    }

    /**
     * fetchRelativeRow() - fetch row(s) relative to current row.
     *
     * @param offset - Relative offset of row to be fetched.
     * @param fetchCount - Number of rows to be fetched.
     *
     * @return collxnIEnumerator where enumerator point to the column value.
     *
     * @throws dbexcpException Error fetching rows.
     */
   public collxnIEnumerator fetchRelativeRow(int offset, // public-frma;
            int fetchCount) // public-frma;
            throws dbexcpException { // thrown-arg;
        // Forward-only cursors can only fetch the next single row.
        if ((m_CursorType == 0) ||
             ((m_CursorType & 0xF) == 1)) {
            // A forward-only cursor serves only a single-row step, and the offset is reused as the
            // fetch direction, so it must be 0 or 1.
            if (fetchCount == 1) {
                return (fetch(offset, 1));
            } else {
                return null;
            }
        } else {
            if (((cursorBase)m_Cursor).
                fetchRelativeRow(offset, 1,
                fetchCount)) {
                return (m_QueryTop.expressions());
            } else {
                return (null);
            }
        }
    }

    /**
     * isAfterLast() - Check to see if the cursor is after the last row.
     *
     * @return boolean - True is current position is after the last row.
     */
   public boolean isAfterLast() { // public;
        // The position checks below all need the cursor built by setCursorType.
        return (((cursorBase)m_Cursor).isAfterLast());
    }

    /**
     * isBeforeFirst() - Check to see if the cursor is before the first row.
     *
     * @return boolean - True if the current position is before the first row.
     */
   public boolean isBeforeFirst() { // public;
        return (((cursorBase)m_Cursor).isBeforeFirst());
    }

    /**
     * isFirst() - Check to see if the cursor is on the first row.
     *
     * @return boolean - True if the current position is on the first row.
     */
   public boolean isFirst() { // public;
        return (((cursorBase)m_Cursor).isFirst());
    }

    /**
     * isLast() - Check to see if the cursor is on the last row.
     *
     * @return boolean - True if the curent position is on the last row.
     */
   public boolean isLast() { // public;
        return (((cursorBase)m_Cursor).isLast());
    }

    /**
     *  getCurrRowNumber() - return the current row number.
     *
     * @return int - current row number.
     */
   public int getCurrRowNumber() { // public;
        return (((cursorBase)m_Cursor).getCurrRowNumber());
    }

    /**
     * describe() allows describing of a select object from the command.
     *
     * @return collxnIEnumerator - Describe information for the record list.
     *
     * @throws dbexcpException unable to describe select list.
     */
    public collxnIEnumerator describe(int columnIndex) // public-frma;
            throws dbexcpException { // thrown-arg;
        // Only values above the list size are rejected; any accepted index returns the whole
        // descriptor list, not one entry.
        if (columnIndex > m_SelectItemDescriptor.size()) {
            Object[] args = {new Integer(columnIndex).toString()};

            // Uses the same error code as an invalid fetch direction.
            throw new dbexcpException(dbexcpException.dbexcpInvalidResultSet, args);
        }

        return m_SelectItemDescriptor.elements();
    }

    /**
     * getDescribeInfoForIndex() return the describe information of the select
     * item for the specified index.
     *
     * @param columnIndex offset for the select item.
     *
     * @return apiResultMetaData return the describe information of the current
     * select item.
     *
     * @exception dbexcpException unable to describe select list.
     */
    public apiResultMetaData // public-frma;
        getDescribeInfoForIndex(int columnIndex) // public-frma;
        throws dbexcpException { // thrown-arg;
        // No range check is done here; the index is zero-based, matching the positions assigned
        // when the descriptors are built.
        return (apiResultMetaData)m_SelectItemDescriptor.
            elementAt(columnIndex);
    }

    /**
     * getCommandId() returns the command id of this command.
     *
     * @return commandId Id of the command.
     */
    @Override
   public int getCommandId() { // public-frma;
        return commandConstants.SELECT;
    }

    /**
     * getTypeCheckArray() get array of parameters that can be type checked. For
     * the select command this is the query top block.
     *
     * @return Object[] an array of objects that need to be type checked.
     */
    @Override
   public Object[] // public-frma;
        getTypeCheckArray() { // public-frma;
        // Create the new array.
        Object[] typeArray = new Object[1];

        // Load the query pointer.
        typeArray[0] = m_QueryTop;

        // The single element is the query top block, which type checks the whole query tree.
        return typeArray;
    }

    /**
     * getResultSetExist() returns true for select statements.
     *
     * @return true means result set will be returned for rows of the given
     *         command.
     */
    @Override
   public boolean getResultSetExist() throws dbexcpException { // public;frma
        return (true);
    }

    /**
     * getUnisyncSnapshotFlag()
     *
     * @return m_UnisyncSnapshotFlag.
     */
    public final boolean getUnisyncSnapshotFlag() {
        return (m_UnisyncSnapshotFlag);
    }

    /**
     * getUnisyncUpdateFlag()
     *
     * @return m_UnisyncUpdateFlag.
     */
    public final boolean getUnisyncUpdateFlag() {
        return (m_UnisyncUpdateFlag);
    }

    /**
     * releaseResources() will release all query resources.
     *
     * @throws dbexcpException Error releasing resources.
     */
    @Override
   public void releaseResources() throws dbexcpException { // public-frma;
        // The enumerator is nulled after release so a repeated call skips it; the query top is
        // released on every call.
        if (m_QueryEnum != null) {
            m_QueryEnum.releaseResources();
            m_QueryEnum = null;
        }

        m_QueryTop.releaseResources();
        if (m_Cursor != null) {
            ((cursorBase)m_Cursor).release();
        }
    }

    /**
     * getQueryEnum()
     *
     * @return m_QueryEnum.
     */
    public collxnIEnumerator getQueryEnum() {
        return (m_QueryEnum);
    }

    /**
     * getQueryExp()
     *
     * @return m_QueryTop.
     */
    public qexpInterface getQueryExp() {
        return (m_QueryTop);
    }

    /**
     * setQueryTop() Save the top query block.
     *
     * @param qpt Query Top Block.
     */
    public void setQueryTop(qexpQueryTop qpt) {
        m_QueryTop = qpt;
    }

    /**
     * getResultSetCount()
     *
     * @return m_ResultSetCount.
     */
    public int getResultSetCount() {
        return (m_ResultSetCount);
    }

    /**
     * addQueryBlock() - Add query block to query top block.
     *
     * @param qp Query block to add.
     */
    public void addQueryBlock(qexpInterface qp) {
        // The cast requires qp to be a qexpQueryBlock.
        m_QueryTop.addQueryBlock((qexpQueryBlock)qp);
    }

    /**
     * setCursorType sets the cursor type and creates an insensitive cursor
     * when one is requested.
     */
    public void setCursorType(int ct) throws dbexcpException {
        // The low nibble selects the cursor kind and the high nibble the sensitivity. Example:
        // 0x12 builds an insensitive cursor of kind 2, while 0x11 is forward-only and builds none.
        m_CursorType = ct;
        if (((m_CursorType & 0xF0) == 0x10) &&
             ((m_CursorType & 0xF) != 0x01)) {
            m_Cursor = new cursorInsensitive(this,
                    (m_CursorType & 0xF));
        }
    }

    /**
     * setMaxRows sets Maximum number of rows that can be retrived in a
     * resultSet.
     *
     * @param maxRows maximum number of rows.
     */
    public void setMaxRows(int maxRows) {
        // 0 means unlimited, as checked in fetch().
        m_MaxRows = maxRows;
    }

    /**
     * setResultSetCount() Save the number of cursors in this select command.
     *
     * @param resultSetCount Cursor count.
     */
    public void setResultSetCount(int resultSetCount) {
        m_ResultSetCount = resultSetCount;
    }

    // setSelectItemDescriptor() - Set describe information for the select list.
    //
    // returns: void
    void setSelectItemDescriptor(apiResultMetaData describeSelectList) {
        // Appends, so calls must follow column order; buildSelectItemDescriptor adds them in
        // select-list order.
        m_SelectItemDescriptor.addElement(describeSelectList);
    }

    /**
     * getSelectItemDescriptor() - Get describe information for the select list.
     *
     * @return collxnVector Vector containing the Select Item Descriptor objects.
     */
    protected collxnVector getSelectItemDescriptor() {
        return m_SelectItemDescriptor;
    }

    /**
     * setUnisyncSnapshotFlag()
     */
    protected void setUnisyncSnapshotFlag() {
        m_UnisyncSnapshotFlag = true;
    }

    /**
     * setUnisyncUpdateFlag()
     */
    protected void setUnisyncUpdateFlag() {
        m_UnisyncUpdateFlag = true;
    }
}
