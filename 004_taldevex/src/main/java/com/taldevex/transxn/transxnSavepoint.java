package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

/**
 * Can be used to mark a particular save point, within a transaction.
 * multiple save points can be created within a transaction. rollback can
 * then be done to a save point, aborting all statments executed after that
 * point within the transaction. savePoints are implicitly destroyed when
 * a transaction is committed or aborted. savePts can be explicitly destroyed
 * using transxnRlsSavePt statement. If two save pts are created with the 
 * same name, the latest one is used for rollback. However, releasing the 
 * name will release both the save pts. Releasing a save pt automatically releases
 * all the other save pts created after this save pt.
 *
 */

public class transxnSavepoint
{
  public transxnSavepoint() throws dbexcpException
  {
  }

  public void execute(parseToken transxnName) throws dbexcpException
  {
    transxnBase transxn = 
      sessionManager.getSessionManager().getCurrentSession().getCurrentTransaction();
    // The save point is the transaction's last LSN now; a repeated name gets the newer LSN used
    // for rollback.
    transxn.addSavePointLSN(transxnName.getStringValue(), transxn.getLastLSN());
  }
}
