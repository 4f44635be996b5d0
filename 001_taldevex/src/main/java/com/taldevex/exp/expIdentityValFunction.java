/*
 * SQL function returning the last identity value recorded on the current session's API connection,
 * read on each evaluation.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.session.sessionManager;

public class expIdentityValFunction 
	extends expSQLFunction
	implements expISQLFunction {

	/**
	 * Returns the last identity value of the current connection, or a null number.
	 */ 
	public dtInterface generateResult(collxnVector operandValues) 
	    throws dbexcpException {

		dtBase result = sessionManager.getSessionManager().getCurrentSession().getJDBCConnection()
			.getApiConnection().getLastIdentityVal();
		// A missing value becomes a dtNumber marked null, so the caller always receives a data
		// object.
		if (result == null) {
			result = new dtNumber();
			result.setNull(true);
		}
		return result;
	}	
	
	public int getFunctionID() {

        return 331;
	}



}
