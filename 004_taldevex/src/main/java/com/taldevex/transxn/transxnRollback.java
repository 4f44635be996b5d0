/*
 * Carries out a ROLLBACK statement, either to a named save point or for the whole current
 * transaction, and does nothing when there is no current transaction. Rolling back to a save point
 * undoes the log from the transaction's last LSN back to the save point's LSN and keeps the
 * transaction open; a full rollback undoes everything and ends the transaction.
 */
package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.walLSN;

/**
 * Once Rollback is started, there is no going back. :).
 *
 */

public class transxnRollback
{
  public transxnRollback() throws dbexcpException
  {
  }

  public void execute(parseToken savePointName) throws dbexcpException
  {
    transxnBase currentTxn;
    if ((currentTxn = getCurrentTransaction()) == null)
    {
      return;
    }

    if (savePointName != null)
    { // roll back to a save point.
      walLSN savePointLSN = getCurrentTransaction().
        findSavePointByName(savePointName.getStringValue());

      // An unknown save point name fails with a save point specification error before anything is
      // undone.
      if (savePointLSN == null)
      {
        throw new dbexcpException(dbexcpException.dbexcpSavepointSpecificationExcept, 
          savePointName.getStringValue());
      }

      getRecoveryManager().rollback(
        getCurrentTransaction().getLastLSN(), savePointLSN);
      // The named save point and all later ones are dropped after the undo, so the same name
      // cannot be rolled back to again.
      getCurrentTransaction().destroySavePointsFrom(savePointName.getStringValue());
    }
    else
    {
      getRecoveryManager().rollbackTxn(currentTxn);
      // endRollback logs the rollback, flushes if needed, releases locks and detaches the
      // transaction from the session.
      getTxnManager().endRollback(currentTxn);

      // clear the session's log-off tables
      sessionManager.getSessionManager().getCurrentSession().removeProperty(2);
    }
  }


  //internal

  private transxnBase getCurrentTransaction()
  {
    return transxnManager.getTxnManager().getCurrentTransaction();
  }

  private recoveryManager getRecoveryManager()
  {
    return recoveryManager.getRecoveryManager();
  }

  private transxnManager getTxnManager()
  {
    return transxnManager.getTxnManager();
  }
}
