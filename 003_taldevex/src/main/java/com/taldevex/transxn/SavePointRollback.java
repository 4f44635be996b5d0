/*
 * Rolls the current session's transaction back to the savepoint named by the token, throwing 10055
 * inside a trigger context and 25415, with the name, when destroySavePointsFrom returns false.
 */
package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

public class SavePointRollback {

	public SavePointRollback () throws dbexcpException {
	}

	public void rollbackToSavePoint (parseToken pt) throws dbexcpException {

		sessionManager.getSessionManager();

		transxnBase transxn = sessionManager.getCurrentSession ().getTransaction ();

		if (transxn.isInTriggerContext ()) {
			throw new dbexcpException (10055);
		}

		if (!transxn.destroySavePointsFrom (pt.getStringValue ())) {
			throw new dbexcpException (25415, pt.getStringValue ());
		}
		return;
	}
}
