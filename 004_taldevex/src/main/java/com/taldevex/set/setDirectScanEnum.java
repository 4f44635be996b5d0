package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableRowPointer;
import com.taldevex.table.tableStatic;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * The setDirectScanEnum class enumerates the rows through a Table Access.
 *
 */
public class setDirectScanEnum
        implements collxnIEnumerator {
    private commandWhere m_StartingWhere;
    private refTable m_Table;
    private boolean m_EndFound = false;
    private boolean m_HaveRow = false;
    private collxnVector m_KeyValues;
    private tableRowPointer m_RowPointer;
    /**
     * -1 means no row lock is held; any other value is the mode the lock was granted with, and
     * m_LockTxnId is the transaction that took it.
     */
    private byte m_LockMode = -1;
    private int m_LockTxnId;

    /**
     * Constructor for DirectScanEnum.
     */
    public setDirectScanEnum(refTable a_Table,
            commandWhere a_StartingWhere,
            collxnVector a_KeyValues) throws dbexcpException {
        m_StartingWhere = a_StartingWhere;
        m_Table = a_Table;
        m_KeyValues = a_KeyValues;
    }

    /**
     * Returns True if there are more rows.
     * The row addressed by the row id literal is fetched once; any
     * later call releases the row lock and returns false.
     *
     * Also handles row level locking, if needed.
     *
     * @return the boolean
     */
    public boolean hasMoreElements()
            throws dbexcpException {

        // The single row has already been delivered or the end was reached
        if (m_EndFound || m_HaveRow)
        {
            // Any call after the one that fetched the row lands here, so the lock is given up once
            // the caller moves past the single row.
            releaseLock();
            return false;
        }

        m_RowPointer = generateRP();
        // Request a row lock; when getRowLock returns 1 remember the lock
        // mode and the owning transaction.
        if (tableStatic.getRowLock(m_Table.getTableAccess().getPageId(),
                m_RowPointer.getBuffer(),
                (m_Table.getTableAccess().getRowDelUpdFlag() ?
                       (byte) 4 : (byte) 3),
                true) == 1) 
        {
            // The same mode that was requested is stored, because both release calls pass this
            // stored mode back.
            m_LockMode = (m_Table.getTableAccess().getRowDelUpdFlag() ?
                (byte) 4 : (byte) 3);
            m_LockTxnId = getCurrentTransaction().getTransactionId();
        }

        if (!m_Table.getTableAccess().getRow(m_RowPointer, m_Table.getRow()))
        {
            // If the row could not be fetched we are done.
            tableStatic.releaseRowLock(m_Table.getTableAccess().getPageId(), 
                    m_RowPointer.getBuffer(), m_LockMode);
            m_LockMode = -1;
            m_LockTxnId = 0;

            return false;
        }

        // Marks the row as delivered so the next call releases the lock and ends the scan.
        m_HaveRow = true;
        return true;
    }

    public Object nextElement() throws dbexcpException {
        // When hasMoreElements already fetched the row, this call takes its release path. Null is
        // returned; the fetched values are in m_Table.getRow().
        hasMoreElements();
        // Only one row is ever returned: mark that we're done and toss
        // the current row
        m_EndFound = true;
        m_HaveRow = false;
        return null;
    }

    /**
     * Releases resources
     */
    public void releaseResources() throws dbexcpException {
        if (m_Table != null) {
            m_Table.releaseResources();
        }
    }

    /**
     * This method returns the child table associated
     * with this DirectScan
     * @return The refTable of the child
     */
    public refTable getTable() {
        return m_Table;
    }

    // Parses the row id literal "pageId:rowId" into a row pointer;
    // a malformed literal yields the row pointer 0:0.
    private tableRowPointer generateRP() throws dbexcpException {
        // Only the first key value is used. It must evaluate to a literal such as "12:5", which
        // gives page 12 and row 5. A literal with no colon or a non-numeric part throws inside the
        // try and falls back to 0:0.
        expInterface rowIdLiteralExpr = (expInterface)m_KeyValues.elementAt(0);
        rowIdLiteralExpr.evaluate();
        String rowIdLiteral = rowIdLiteralExpr.getData().toString();
        try {
            int colonPosition = rowIdLiteral.indexOf(":");
            int pageId = (new Integer(rowIdLiteral.substring(0, colonPosition))).intValue();
            int rowId = (new Integer(rowIdLiteral.substring((colonPosition + 1), rowIdLiteral.length()))).intValue();
            return new tableRowPointer(pageId, rowId);
        } catch (Exception e) {
            return new tableRowPointer(0, 0);        	
        }
    }

    /**
     * Release the row lock
     */
    private void releaseLock() throws dbexcpException {
        // Release the lock when 
        // 1. The lock was set up before in tableStatic.
        //     e.g. LockMode != -1
        // 2. This row lock was set up by this transaction
        //     e.g. otherwise do nothing
        // 3. The row is not marked as delete/update
        //     e.g. otherwise let the commit or rollback release the locks
        // 4. the transaction is not repeatable read or higher
        if (m_LockMode != -1 && 
            m_LockTxnId == getCurrentTransaction().getTransactionId() && 
            !m_Table.getRow().getRowDelUpdFlag() &&
            !getCurrentTransaction().isRepeatableReadOrHigher())
        {
            tableStatic.releaseRowLock(m_Table.getTableAccess().getPageId(), 
                    m_RowPointer.getBuffer(), m_LockMode);
        }
        // Both fields are reset even when the lock is left for commit or rollback, so a later call
        // never releases it a second time.
        m_LockMode = -1;
        m_LockTxnId = 0;
        return;
    }

    private transxnBase getCurrentTransaction() {
        return (transxnManager.getTxnManager().getCurrentTransaction());
    }

}
