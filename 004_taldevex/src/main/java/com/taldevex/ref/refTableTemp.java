/*
 * Materializes a query's result into a fresh temporary table and then scans it like a base table.
 * Each rows() or elements() call creates a new table in the current transaction and registers it
 * there as temporary. It then evaluates every query block of the attached qexpQueryTop, inserting
 * one row per result row from the select list, before returning super.rows() over the filled
 * table. setQueryTop must be called before the first scan.
 */
package com.taldevex.ref;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTable;
import com.taldevex.exp.expInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class refTableTemp extends refTable {

    private qexpQueryTop m_QueryTop = null;
    private int m_ControlPageId = 0;
    private tableAccess m_InsertTableAccess = null;
    private tableRow m_InsertRow = null;
    private transxnBase m_Txn;

    /**
     * Keeps the name of the given reference but uses repTableDef as the definition.
     */
    public refTableTemp(refTable tableRef, defTable repTableDef) {

        super(tableRef.getDefTableName(),
              repTableDef);
        setUpInsert();

    }

    public collxnIEnumerator elements()
        throws dbexcpException {

        return rows();
    }

    public collxnIEnumerator rows()
        throws dbexcpException {
        // The order matters: createTable sets up both the insert access that evalQuery writes
        // through and the read access that super.rows scans.
        createTable();
        evalQuery();
        return super.rows();
    }

    public qexpQueryTop getQueryTop() {
        return m_QueryTop;
    }

    public void setQueryTop(qexpQueryTop queryTop) {
        m_QueryTop = queryTop;
    }

    private void createTable()
        throws dbexcpException {
        m_InsertTableAccess = new tableAccess();
        m_Txn = transxnManager.getTxnManager().getCurrentTransaction();

        int pageSize = cacheManager.getCacheManager().
                       getDefaultPageSizeInK();

        // The default page size is passed for both size arguments, and the returned control page
        // identifies the new table.
        m_ControlPageId = m_InsertTableAccess.createTable(m_Txn,
                pageSize,
                pageSize);

        // Registering the control page with the transaction ties the table to the transaction.
        m_Txn.addTempTable(m_ControlPageId);

        setUpTableAccess(m_InsertTableAccess);
    }

    private void setUpInsert() {

        // One row object is reused for every insert; its fields are refilled by select-list
        // position each time.
        m_InsertRow = new tableRow();
    }

    private void evalSelectListAndInsert(collxnVector selectList)
        throws dbexcpException {

        // Expression i of the select list fills field i. For example, the third expression lands
        // in field 2.
        for (int index = 0; index < selectList.size(); index++) {
            expInterface selectColumn = (expInterface) selectList.elementAt(
                    index);
            selectColumn.evaluate();
            // keep a private copy so later evaluations do not overwrite the row data
            bufferRange buffRange = selectColumn.getData().getBufferRange().
                                    makeCopy();
            selectColumn.getData().setBufferRange(buffRange);
            m_InsertRow.addField(index, buffRange);
        }
        m_InsertTableAccess.insertRow(m_InsertRow, m_Txn);
    }

    private void evalQuery()
        throws dbexcpException {

        collxnIEnumerator queryBlockEnum = m_QueryTop.getQueryBlockEnum();
        while (queryBlockEnum.hasMoreElements()) {

            qexpQueryBlock queryBlock = (qexpQueryBlock) queryBlockEnum.
                                        nextElement();

            collxnVector selectList = queryBlock.getExpressionVector();
            collxnIEnumerator setEnum = queryBlock.getSetEnum();

            while(setEnum.hasMoreElements()) {
                // The returned element is ignored. The select list is evaluated after each
                // advance, once per result row.
                setEnum.nextElement();
                evalSelectListAndInsert(selectList);
            }
            // Each block's enumerator is released before the next block is evaluated.
            setEnum.releaseResources();
        }
    }
}
