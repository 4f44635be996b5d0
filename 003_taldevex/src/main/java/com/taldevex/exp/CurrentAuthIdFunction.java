/*
 * Returns the current session's auth id as a new StringDataValue on each evaluation, ignoring the
 * argument vector; the result type is declared as 12 and the function id is 244.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

public class CurrentAuthIdFunction extends Function implements Evaluable {

	public CurrentAuthIdFunction() {
		setResult(new StringDataValue());
		setResultType(12);
	}

	public DataValue2 evaluate(collxnVector collxnVector) throws dbexcpException {
		// The manager returned here is not used, because the session is read through a static call
		// on the class.
		getManager();
		String authId = sessionManager.getCurrentSession().getAuthId();
		DataValue2 ret = new StringDataValue(authId);
		return ret;
	}

	public int getId() {
		return 244;
	}
	
	private sessionManager getManager() {
		return sessionManager.getSessionManager();
	}
}
