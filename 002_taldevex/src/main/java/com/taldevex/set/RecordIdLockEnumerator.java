/*
 * Returns at most the single row named by a page:slot record identifier taken from the plan's
 * first key expression. The first hasMoreElements parses the identifier, takes a row lock in the
 * current transaction, fetches the row into the table's row set and checks both filters.
 * nextElement marks the row consumed, and the next hasMoreElements releases the lock when allowed
 * and reports no more rows. lockMode and txnId record a granted lock so that it is released only
 * by the transaction that took it.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Operand;
import com.taldevex.lock.LockManager;
import com.taldevex.lock.LockKey;
import com.taldevex.ref.TableRef;
import com.taldevex.table.RowPointer;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

//
// A scan of a table where genuine record identifiers are available.
//

public class RecordIdLockEnumerator implements collxnIEnumerator
{
    // These don't have to change.
    private  KeyListScanPlan parent;
    private  TableRef table;
    private  collxnVector keyExprs;
    private  FilterExpr lower;
    private  FilterExpr upper;
    private  boolean ordered;

    private boolean started = false;
    private boolean  hasCurrent = false;
    private RowPointer  recordId ;
    /**
     * -1 means this enumerator has no lock recorded.
     */
    private byte  lockMode = -1;
    private int txnId;


    public RecordIdLockEnumerator(KeyListScanPlan parent)
            throws dbexcpException
    {
        this.parent = parent;
         table = this.parent.getTable();
         keyExprs = this.parent.getKeys();
         lower = this.parent.getLower();
         upper = this.parent.getUpper();
         ordered = this.parent.isOrdered();
    }


    public boolean hasMoreElements()
            throws dbexcpException
    {
        if (hasCurrent)
        {
            return true;
        }
        else if (!started) // Open the table the first time through.
        {
            recordId = parseRecordId(); // picks first value only.
            transxnBase txn = currentTransaction();

            // The lock mode depends on whether the table uses update locks; the mode and owner are
            // recorded only when the lock call returns 1.
            if (LockManager.getCurrent().lock(txn, new LockKey(table.getTable().getTableId(), recordId),
                    (table.getTable().usesUpdateLocks() ? (byte)4
                    : (byte)3), true, true) == 1)
            {
                lockMode = (table.getTable().usesUpdateLocks() ? (byte)4
                    : (byte)3);

                        txnId = currentTransaction().getTransactionId();
            }
                    // Try to position on the record.
            if (!table.getTable().fetchRow(recordId,
            table.getRowSet()))
            {
                // Record is not available, release lock.
                if (lockMode != -1)
                {
                            LockManager.getCurrent().release(txn, new LockKey(table.getTable().getTableId(), recordId),
                    		    lockMode);
                            lockMode = -1;
                            txnId = 0;
                }

                // started stays false here, so a later call repeats the parse, lock and fetch.
                return false;
            }

            hasCurrent = ((lower == null) || lower.evaluate())
                         && ((upper == null) || upper.evaluate());

            return hasCurrent;
        }

        // Reached only after nextElement has set started, so each enumerator yields one row at
        // most.
        releaseLock();

        return false;
    }


    // Prepare next row for application.
    public Object nextElement()
            throws dbexcpException
    {
        started = true;
        hasCurrent = false;
        return null;
    }


    public void releaseResources()
            throws dbexcpException
    {
        if (table != null)
        {
            table.flushTable();
        }
    }


    public TableRef getTable()
    {
        return table ;
    }


    // Parses a record identifier of the form page:slot.
    private RowPointer parseRecordId()
           throws dbexcpException
    {
            Operand keyExpr = (Operand)keyExprs.elementAt(0);
            keyExpr.compute();
            String strRecID = keyExpr.getValue().toString();

            try
            {

            	int colon = strRecID.indexOf(":");
            	// Example: "12:3" gives colon 2, page 12 and slot 3; a missing colon or a
            	// non-numeric part throws and is caught below.
            	int pageno = new Integer(strRecID.substring(0,colon));
            	int slotno = new Integer(strRecID.substring(colon+1, strRecID.length()));

                return new RowPointer(pageno,slotno);
            }

            catch (Exception e)
            {

               // Any parse failure falls back to a fixed pointer instead of raising an error.
               return new RowPointer(0,0);
            }

    }


    // Unlock current row unless the lock must be kept.
    private void releaseLock()
        throws dbexcpException
    {
        transxnBase txn = currentTransaction();

                // The lock is released only if one was recorded, the same transaction is still
                // current, the row set holds no locks and the isolation is below repeatable read;
                // otherwise it is kept.
                if (lockMode != -1
                && (txnId == currentTransaction().getTransactionId())
                && !table.getRowSet().holdsLocks()
                && !currentTransaction().isRepeatableReadOrHigher())
        {

                                LockManager.getCurrent().release(txn, new LockKey(table.getTable().getTableId(), recordId),
                    		lockMode);
        }

        // The record is cleared in every case, so this enumerator never releases the same lock
        // twice.
        lockMode = -1;
        txnId = 0;
    }


    private transxnBase currentTransaction()
        {
            return transxnManager.getTxnManager().getCurrentTransaction();
        }


}
