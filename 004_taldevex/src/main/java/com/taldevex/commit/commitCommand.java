/*
 * Runs a COMMIT: it refuses when the current transaction has an XA base, otherwise it commits
 * through transxnCommit and then restores the session's current path.
 */
package com.taldevex.commit;

import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnCommit;

/**
 * COMMIT
 */
public class commitCommand extends commandDDL {

	public void execute() throws dbexcpException {
	
		//Xa-related transaction cannot support COMMIT
		if (sessionManager.getSessionManager().getCurrentSession()
				.getCurrentTransaction().getXABase() != null) {
			// The check runs before transxnCommit, so an XA-bound transaction is not committed by
			// this statement.
			throw new dbexcpException(dbexcpException.dbexcpTransactionMgrError,
				"statement not allowed in XA session");
		}
		
		(new transxnCommit()).execute();

		// If the SCHEMA PATH was set, restore
		sessionManager.getSessionManager().getCurrentSession().restoreCurrentPath();
	}

	public int getCommandId() {
		return commandConstants.COMMIT;
	}
}
