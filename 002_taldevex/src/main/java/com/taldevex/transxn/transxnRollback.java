/*
 * Carries out a ROLLBACK on the session's current transaction, either back to a named savepoint or
 * in full. A named rollback has RecoveryManager undo from the transaction's last LSN down to the
 * savepoint's WAL position, and the transaction stays open. A full rollback undoes everything,
 * then passes the transaction to transxnManager.endRollback, which logs, flushes and releases it.
 */
package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.WalPosition;

public class transxnRollback
{
    public transxnRollback() throws dbexcpException
    {

    }

    public void execute(parseToken stringConstNode) throws dbexcpException
    {
        transxnBase txnBase = null;

        // With no transaction there is nothing to undo, so the statement does nothing and reports
        // no error.
        if ( (txnBase = getCurrentTransaction()) == null)
        {
            return;
        }
        if (txnBase.isInTriggerContext())
        {
            // rollback within trigger context not allowed
            throw new dbexcpException(10055);
        }
        // without a savepoint name the whole transaction is rolled back
        if (stringConstNode != null)
        {
            WalPosition savePoint = getCurrentTransaction().findSavePointByName(stringConstNode.
                getStringValue());
            if (savePoint != null)
            {
                getRecoveryManager().rollbackTo(getCurrentTransaction().getLastLSN(), savePoint);
                getCurrentTransaction().destroySavePointsFrom(stringConstNode.getStringValue());
            }
            else
            {
                // An unknown savepoint name raises 25415 with that name, and nothing is undone.
                throw new dbexcpException(25415,
                                          stringConstNode.getStringValue());
            }
        }
        else
        {
            getRecoveryManager().rollback(txnBase);
            getTxnManager().endRollback(txnBase);
            sessionManager.getSessionManager();
            // startTransaction copies the page table held in attribute 2 into each new
            // transaction, so removing it here stops later transactions from inheriting it.
            sessionManager.getCurrentSession().removeAttribute(2);

        }
    }

    private transxnBase getCurrentTransaction()
    {
        return getTxnManager().getCurrentTransaction();
    }

    private RecoveryManager getRecoveryManager()
    {
        return RecoveryManager.getInstance();
    }

    private transxnManager getTxnManager()
    {
        return transxnManager.getTxnManager();
    }

}
