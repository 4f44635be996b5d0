package com.taldevex.cursor;

import com.taldevex.api.apiBindParameter;
import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.btree.btreeTempBtree;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expBase;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.jdbc.jdbcPreparedStatement;
import com.taldevex.select.selectCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableRow;
import com.taldevex.table.tableRowPointer;
import com.taldevex.table.tableTempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.update.updateCommand;

/**
 * This class implements a scrollable,insensitive cursor. This simplifies
 * scrolling functionality by creating a buffered version of the result set.
 */

public class cursorInsensitive extends cursorBase {

    // temp table holding the buffered rows
    protected tableTempTable m_RowTable;

    // index from row number to the buffered row pointer
    private btreeIndex index = null;
    private btreeTempBtree tempBtree;

    // Row object
    protected tableRow m_Row;

    // Instance attributes
    private int headerFormat = 1;

    /**
     * -1 means setToRow has not been called.
     */
    private int targetRow = -1;

    public cursorInsensitive(selectCommand command, int type)
                                                    throws dbexcpException {

        m_Command = command;
        m_Type    = type;

        m_RowTable = null;

        // create btree to store key, pointer to row
        tempBtree = new btreeTempBtree();

        index = tempBtree.getBtreeIndex();

        m_RowTable = new tableTempTable(fileIdMapManager.getFileIdMapManager().
                                        getMaxPageSize(), 0);

        // The upper nibble of m_Type holds the concurrency request; 32 (0x20) asks for an
        // updatable result set. The lower nibble is kept either way.
        if ((m_Type & 0xf0) == 32) {
            // check fot an updatable result set
            if (!checkUpdateable()) {

                // reset the concurrency bits
                m_Type = m_Type & 0xf;
                // The result set falls back to read-only (0x10), and the caller gets warning 1025
                // instead of an error.
                m_Type = m_Type | 0x10;

                Object[] exArgs = new Object[1];
                exArgs[0] = "STMT_CONCUR_READ_ONLY";

                // update is not possible with result set (probably needs a table with range index)
                sessionManager.getSessionManager().getCurrentSession().
                    addSQLStatementWarning(new dbexcpException(1025,
                                                                    exArgs));

            }
            else {

                // if the query is updatable then we need to store the
                // row position and the TS
                if (m_IsKeySeq) {
                    // only key is kept for primary index sequential select
                    m_PhysicalRowInfo = new int[1];
                    // Index records here carry pageId, rowNumber and a status int: 12 bytes.
                    headerFormat = 3;
                }
                else {

                    m_PhysicalRowInfo = new int[4];
                    // The four slots are status, physical page id, physical row number and row TS.
                    // With pageId and rowNumber, each index record is 24 bytes.
                    headerFormat = 2;
                }

            }

        } // updatable

    } // constructor

    // fetchAbsoluteRow -- fetch a row at a absolute position
    public boolean fetchAbsoluteRow(int fetchOption, int block_size,
                                    int position)
                                                    throws dbexcpException {


        // -2147483647 is (Integer.MIN_VALUE+1)
        // If the position == Integer.MIN_VALUE+1, then fetch all rows starting from the current position
        // to the end of the cursor.  The cursor should be placed after the last row.
        //

        // position == Integer.MAX_VALUE: fetch the last row
        if (position == Integer.MAX_VALUE) {
            fetchRemainingRows(fetchOption);
            // With an empty result this leaves position 0, so the cursor ends before the first row
            // and the call returns false.
            position = m_TotalRows;
        }

        // be sure the data is filled in
        // until we get to the desired row)
        else if (position == (Integer.MIN_VALUE + 1)) {
            // fetch all of the remaining rows
            fetchRemainingRows(fetchOption);
            // This leaves the cursor after the last row. The call returns false because there is
            // no current row to read.
            if (m_CurrPos <= m_TotalRows) {
                m_CurrPos = m_TotalRows + 1;
            }
            return false;
        }

        // a negative position counts back from the end of the cursor
        else if (position < 0) {
            fetchRemainingRows(fetchOption);
            // Negative positions count from the end. With 10 rows, -1 maps to 10, -3 to 8, and -11
            // to 0, which is before the first row.
            position += m_TotalRows + 1;
        }

        // check if the requested row is behind
        if (position <= 0) {
            // Any position at or before 0 parks the cursor before the first row.
            m_CurrPos = 0;
            return false;
        }

        // check if row is already in the buffer
        if (position <= m_TotalRows) {
            // get values from the current row
            restoreRowValues(position);
            m_CurrPos = position;
        }
        // row not yet reached. go till you reach
        else {

            // check to see if the scan is finished
            if (m_ScanDone) {
                // The requested row lies past the end of an exhausted result, so the cursor goes
                // after the last row.
                m_CurrPos = m_TotalRows + 1;
                return false;
            }

            // if there are rows get next row and set values to buffer
            while (m_TotalRows < position) {

                // move to the next row
                m_QueryExpEnum = (collxnVectorEnum) m_Command.fetch(fetchOption,
                    block_size);

                if (m_QueryExpEnum == null) {
                    // also read all rows
                    m_ScanDone = true;
                    m_CurrPos  = m_TotalRows + 1;
                    return false;
                }
                else {

                    // Rows are numbered from 1 in fetch order, and each is buffered under that
                    // number. Revisits then read the buffer, not the query, which is what keeps
                    // the cursor insensitive.
                    m_TotalRows++;

                    if (m_RowTable != null) {
                        // insert the values that you got into the row set table
                        insertCurrentRow(m_TotalRows);
                    }

                    m_CurrPos = m_TotalRows;

                } // found row

            } // get rows till we reach the desired position

        } // check if target row still beyond the total rows

        return true;
    } // fecthAbsoluteRow()

    // GetRelativeRow -- get a row at a relative position
    public boolean fetchRelativeRow(int fetchOption, int block_size,
                                    int position)
                                                    throws dbexcpException {

        // The offset is taken from the current position. A sum below 0 returns false and leaves
        // the cursor where it was.
        position = position + m_CurrPos;
        if (position < 0) {
            return false;
        }
        return fetchAbsoluteRow(fetchOption, block_size, position);
    } //GetRelativeRow()

    // ReleaseResource --  release the resources
    public void releaseResources() {
        // Fields are nulled, so a second call closes nothing twice.
        if (tempBtree != null) {
            tempBtree.close();
            tempBtree = null;
        }
        if (m_RowTable != null) {
            m_RowTable.close();
            m_RowTable = null;
        }
        super.releaseResources();
    } //ReleaseResources()

    // SetToRow, sets the cursor to current row specified
    public void setToRow(int position) throws dbexcpException {
        // Non-key-sequential cursors load only the row pointer and status here, not the field
        // values.
        m_IgnoreRowPositionChecking = true;

        // only for key sequential, the was the data is already stored so only need to
        // positio the Row and the data will be reset in the resultset
        if(m_IsKeySeq) {
            restoreRowValues(position);
        } else {
            loadRowPointer(position);
        }

        // From here on, updateStatus addresses this row.
        targetRow = position;
    } // setToRow()

    public void clearTempTable() {
        // don't need to do anything.
    } // clearTempTable()

    public void refreshRow() throws dbexcpException {
        // Refreshing is not supported on this cursor type; the call always throws.
        throw new dbexcpException(25019);
    } // refreshRow()

    protected void updateStatus(int newStatus) throws dbexcpException {
        // update the indes entry.
        m_PhysicalRowInfo[0] = newStatus;
        // need to save ts as well id headerFormat==2
        if(headerFormat==2) {
            m_PhysicalRowInfo[3] = m_PhysicalRefTable.getRow().getRowTS();
        }

        // delete key and reinsert with new status
        btreeKey key = new btreeKey(1);
        // After setToRow the status is stored under targetRow rather than the current fetch
        // position.
        key.addIntElement((targetRow == -1 ? m_CurrPos : targetRow));
         bufferRange range =  index.getDataByKey(key);
            bufferOutputStream bos = new bufferOutputStream(range);
            // skip rowid and pageid
        bos.skipInt();
        bos.skipInt();
        //set status
        bos.putInt(m_PhysicalRowInfo[0]);
        if (headerFormat == 2) {
            bos.skipInt();
            bos.skipInt();
            bos.putInt(m_PhysicalRowInfo[3]);
        }
        // The edited record is written back by deleting the key and reinserting it with the
        // changed data.
        index.deleteKey(key, false);
        key.addData(range);
        index.insertKey(key,false);
    } //updateStatus

    // UpdateCurrentRow -- update the current row
    protected void updateCursorRow(jdbcPreparedStatement jps,
                                         apiBindParameter[] paramTable)
                                                    throws dbexcpException {
        // read the current row
        m_RowTable.getTableAccess().
                    getRow(new tableRowPointer(m_Row.getPageId(),
                                               m_Row.getRowNumber()), m_Row);

        // Get the list of assign expressions, this only includes the expression
        // in the prepared statement (at insertion)
        updateCommand cmd = ((updateCommand) jps.getApiStatement().getCommand());
        collxnVector assignList = cmd.getAssignList();

        // update the row, set the set the field values (new values);
        // go to the right position

        int assignIx = 0;
        // paramTable is indexed by select column. Its non-null entries match assignList entries in
        // order, so assignIx advances only on non-null entries.
        for (int i = 0; i < paramTable.length; i++) {

            if (paramTable[i] != null) {

                expAssign exp = (expAssign) assignList.elementAt(assignIx);

                expBase haha = null;

                // get value and set it at the field (indexed by column id)
                bufferRange buffer = exp.getResultBuffer();
                m_Row.setFieldUpdateValue(i, buffer);

                // also store the physical row for updating
                m_PhysicalRow.setFieldValue(exp.getColumnId(), buffer);

                // The select expression is re-evaluated so the result set shows the updated value
                // for column i.
                haha = m_QueryBlock.getExpressionAt(i);

                // re-evaluate the select expression for this column
                haha.evaluate();

                assignIx++;
            } // of not null
        } // of for

        // we need to update the TS in the physical table and it needs to be equal to the ts stored in the cursor. This check of UpdateCmd, 
        // only considered the physical TS and not the TS of this cursor
        // we cannot have a setter method for this because a check of uniqueness needs to be done
        if (!this.m_IsKeySeq) {
            // The physical row's TS is made equal to the one held in the cursor, as the comment
            // above explains.
            m_PhysicalRow.setRowTS(cmd.getRow().getRowTS());
        }

        // set the operation
        m_Row.setRowDelUpdFlag(true);

        // get the current transaction
        transxnBase transxn = transxnManager.getTxnManager().
                                   getCurrentTransaction();

        // now update the row
        m_RowTable.getTableAccess().updateRow(transxn);

        // m_Row is released only after updateRow has written it.
        m_Row.releaseResources();


    } // updateCurrentRow()

    // get the header format
    protected int getHeaderFormat() {
        return headerFormat;
    }

    // set header format
    protected void setHeaderFormat(int format) {
        headerFormat = format;
    }

    // InsertCurrentRow -- insert the current row into the rowset buffer table
    private void insertCurrentRow(int rowNo) throws dbexcpException {
        // Get an initialized row
        if (m_Row == null) {
            m_Row = new tableRow();
        }

        // put all values in the result block into the row
        collxnVectorEnum rowValues;
        bufferRange buffer;

        rowValues = m_QueryExpEnum;

        int fldPos = 0;

        while (rowValues.hasMoreElements()) {
            buffer = ((expBase) rowValues.nextElement()).getData().getBufferRange();
            // Fields are stored from 0 in select-expression order. restoreRowValues reads them
            // back in the same order.
            m_Row.addField(fldPos++, buffer);
        }

        // get the current transaction
        transxnBase transxn = transxnManager.getTxnManager().
                                   getCurrentTransaction();

        // add the row to temp table
        m_RowTable.getTableAccess().insertRow(m_Row, transxn);

        // now create the key0
        // and insert the key
        int recordSize = 8;

        // need to add field for row timestamp also
        if (headerFormat == 2) {
            // 8 + 16 = 24 bytes: status, physical page id, physical row number and TS, 4 bytes
            // each.
            recordSize += 16; // all are ints
        }
        else if (headerFormat == 3) {
            // 8 + 4 = 12 bytes: status only.
            recordSize += 4; // all are ints
        }

        bufferOutputStream bos = new bufferOutputStream(new bufferRange(new byte[
            recordSize]));
        bos.putInt(m_Row.getPageId());
        bos.putInt(m_Row.getRowNumber());

        if (headerFormat >= 2) {
            // initial status of the row
            bos.putInt(0);
            // m_PhysicalRowInfo exists whenever headerFormat is 2 or 3, because the constructor
            // allocates it in both cases.
            m_PhysicalRowInfo[0] = 0;
        }

        if (headerFormat == 2) {
            // Format 2 requires m_PhysicalRow to hold the source row of the current fetch.
            bos.putInt(m_PhysicalRow.getPageId());
            bos.putInt(m_PhysicalRow.getRowNumber());
            // this is the version we know
            bos.putInt(m_PhysicalRow.getRowTS());
            m_PhysicalRowInfo[1] = m_PhysicalRow.getPageId();
            m_PhysicalRowInfo[2] = m_PhysicalRow.getRowNumber();
            m_PhysicalRowInfo[3] = m_PhysicalRow.getRowTS();

        } // is update or non-updatable select

        //insert the key entry into the table
        insertKeyEntry(rowNo, bos.getBufferRange());

    } // insertCurrenRow()

    // InsertKeyEntry -- inserts a key entry into the btree
    private void insertKeyEntry(int key, bufferRange pointer)
                                                    throws dbexcpException {
        // create a key and insert it in btree
        btreeKey keyValue = new btreeKey();
        keyValue.addIntElement(key);
        keyValue.addData(pointer);

        index.insertKey(keyValue,false);

    } // insertKeyEntry()

    // loadRowPointer -- get the position of a particular row from the btree
    private void loadRowPointer(int key) throws dbexcpException {
        btreeKey keyValue = new btreeKey();
        keyValue.addIntElement(key);

        // check for the data against this key
        bufferRange range = index.getDataByKey(keyValue);
        bufferInputStream bis = new bufferInputStream(range);
        if (m_Row == null) {
            m_Row = new tableRow();
        }

        // store the page and rowno values
        m_Row.setPageId(bis.getInt());
        m_Row.setRowNumber(bis.getInt());

        if (headerFormat >= 2) {
            // read status
            m_PhysicalRowInfo[0] = bis.getInt();
        }

        if (headerFormat == 2) {
            // physical page id, row number and TS
            m_PhysicalRowInfo[1] = bis.getInt();
            m_PhysicalRowInfo[2] = bis.getInt();
            m_PhysicalRowInfo[3] = bis.getInt();
        }

    } // loadRowPointer()

    // restoreRowValues -- restore the values of the current row
    private void restoreRowValues(int key) throws dbexcpException {

        // look up the row pointer for the key
        loadRowPointer(key);

        // now read the row. into row
        m_RowTable.getTableAccess().
                    getRow(new tableRowPointer(m_Row.getPageId(), m_Row.getRowNumber()),
                           m_Row);

        // Iterate thru the enumerator, and fills the value until we reach the end cursor
        // get the expressions that are there in the select clause
        m_QueryExpEnum = (collxnVectorEnum) m_Command.getQueryExp().expressions();

        collxnVectorEnum it;
        it = m_QueryExpEnum;

        int fldPos = 0;

        expBase exp = null;
        bufferRange range = null;

        while (it.hasMoreElements()) {

            exp = (expBase) it.nextElement();

            // if the status is delete, then we need to set nulls in all the values
            if (m_PhysicalRowInfo == null ||
                m_PhysicalRowInfo[0] != ROW_DELETED) {

                //get the range
                range = m_Row.getFieldValue(fldPos++);

            }

            //now set range
            exp.setBufferRange(range);

        } // while

    } //restoreRowValues();

    // fetchRemainingRows -- fetch all of the remaining rows
    private void fetchRemainingRows(int fetchOption) throws dbexcpException {
        // Once the scan is exhausted, the cursor position is left unchanged.
        if (m_ScanDone) {
            return;
        }

        // Rows are fetched one at a time, and each is buffered until the query returns null.
        while ((m_QueryExpEnum =
                (collxnVectorEnum) m_Command.fetch(fetchOption,
                1)) != null) {

            m_TotalRows++;

            if (m_RowTable != null) {
                // insert the values that you got into the row set table
                insertCurrentRow(m_TotalRows);
            }

        } // get rows till you reach the desired position

        m_ScanDone = true;
        // The cursor ends after the last row.
        m_CurrPos  = m_TotalRows + 1;
    } // fetchRemainingRows()

} // cursorInsensitive
