package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

public class SavePointCreator {
    /**
    * Constructor
    *
    */
    public SavePointCreator() throws dbexcpException {
    }

    /**
    * set a save point during the transaction
    *
    * @param pt - token holding the save point name
    */
    public void setSavePoint(parseToken pt) throws dbexcpException {
   	sessionManager.getSessionManager();
	transxnBase transxn = sessionManager.getCurrentSession().getTransaction();
	// Savepoints cannot be set inside a trigger (error 10055).
	if (transxn.isInTriggerContext()) {
	   throw new dbexcpException(10055);
	}
       // The savepoint keeps the transaction's last LSN at this moment, and rollback returns to
       // that point.
       transxn.addSavePointLSN(pt.getStringValue(), transxn.getLastLSN());
    }

}
