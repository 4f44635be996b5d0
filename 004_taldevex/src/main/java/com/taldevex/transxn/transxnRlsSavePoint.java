package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

/**
 * This will release a save point, and all the other save points
 * created after this point within this transaction.
 *
 */

public class transxnRlsSavePoint
{
  public transxnRlsSavePoint() throws dbexcpException
  {
  }

  public void execute(parseToken savePointName) throws dbexcpException
  {
    // destroys all save points from and including the savePointeName
    boolean res = 
      sessionManager.getSessionManager().getCurrentSession().getCurrentTransaction().
        destroySavePointsFrom(savePointName.getStringValue());
        
    if (!res)
    {
      throw new dbexcpException(dbexcpException.dbexcpSavepointSpecificationExcept, 
        savePointName.getStringValue());
    }
  }
}
