/*
 * Returns the current session's user name as a new StringDataValue on each evaluation, without
 * reading the argument vector; the result type is 12 and the function id is 49.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

public class CurrentUserFunction extends Function implements Evaluable {

	public CurrentUserFunction() {
		setResult(new StringDataValue());
		setResultType(12);
	}

	public DataValue2 evaluate(collxnVector collxnVector) throws dbexcpException {
		// The manager returned here is discarded, and the session is read through a static call.
		sessionManager.getSessionManager();
		String user = sessionManager.getCurrentSession().getUserName();
		DataValue2 ret = new StringDataValue(user);
		return ret;
	}

	public int getId() {
		return 49;
	}
}
