/*
 * Returns the current session's connection id, turned into decimal text, as a new StringDataValue
 * on every evaluate call, without reading the argument vector. The result type is declared as 12
 * and getId reports 245.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
*
* The identity of a connection
*
*/
public class ConnectionIdFunction extends Function implements Evaluable {

	public ConnectionIdFunction() {
		setResult(new StringDataValue());
		setResultType(12);
	}

	public DataValue2 evaluate(collxnVector collxnVector) throws dbexcpException {
		sessionManager manager = sessionManager.getSessionManager();
		String connIdStr = (new Integer(manager.getCurrentSession().getConnectionId())).toString();
		DataValue2 ret = new StringDataValue(connIdStr);
		return ret;
	}

	public int getId() {
		return 245;
	}
}
