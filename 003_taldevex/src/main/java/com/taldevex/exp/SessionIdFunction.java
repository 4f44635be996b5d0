/*
 * Returns the current session's session id as a new StringDataValue on each evaluation, ignoring
 * the argument vector. The constructor declares result type 12, and getId returns 243.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

public class SessionIdFunction extends Function implements Evaluable {

	public SessionIdFunction() {
		setResult(new StringDataValue());
		setResultType(12);
	}

	public DataValue2 evaluate(collxnVector collxnVector) throws dbexcpException {
		sessionManager manager = getManager();
		String sessionId = manager.getCurrentSession().getSessionId();
		DataValue2 ret = new StringDataValue(sessionId);
		return ret;
	}

	public int getId() {
		return 243;
	}

	private sessionManager getManager() {
		return sessionManager.getSessionManager();
	}
}
