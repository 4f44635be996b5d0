package com.taldevex.rollback;

import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnRollback;

/**
 * Executes ROLLBACK [WORK] [TO SAVEPOINT name]; a null rollback point means the whole current
 * transaction is rolled back.
 */
public class rollbackCommand extends commandDDL {
    // Transaction.
    private parseToken m_RollbackPoint = null;

    // *************************************************************************
    // Public Methods.
    // *************************************************************************

    /**
     * Execute() rolls back the current transaction, optionally to the named
     * savepoint.
     */
    @Override
   public void execute() throws dbexcpException {
        // Check to see if the transaction is not in an XA session.
        if (sessionManager.getSessionManager().getCurrentSession().
            getCurrentTransaction().getXABase() != null) {
            // This check comes before any cache or transaction change, so a refused rollback
            // leaves the definition cache and path untouched.
            throw new dbexcpException(dbexcpException.dbexcpTransactionMgrError, "statement not allowed in XA session");
        }

        // Check if current transaction contains DDL.
        if (getCurrentTransaction().getAlterFlag() == true) {
            // Dump the def cache.
            defCache.removeAllCache();
        }

        // The definition cache is dropped before the rollback, because cached definitions may
        // reflect DDL that the rollback undoes.
        new transxnRollback().execute(m_RollbackPoint);

        // Restore the current path.
        sessionManager.getSessionManager().getCurrentSession().
            restoreCurrentPath();
    }

    /**
     * getRollbackPoint() - Get the named rollback point.
     *
     * @return parseToken - Return the parse token containting the
     *                      savepoint name.
     */
    public parseToken getRollbackPoint() {
        return m_RollbackPoint;
    }

    /**
     * setRollbackPoint() - Set the named rollback point.
     *
     * @param rollbackPoint - The parse token to save.
     */
    public void setRollbackPoint(parseToken rollbackPoint) {
        m_RollbackPoint = rollbackPoint;
    }
}
