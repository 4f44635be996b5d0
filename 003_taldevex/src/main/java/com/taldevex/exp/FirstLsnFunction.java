/*
 * Returns, as text in a new StringDataValue, the first log position known to the current session's
 * log manager. The arguments are ignored, the result type is 12 and the id is 264.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.LogPosition;

public class FirstLsnFunction extends Function implements Evaluable {

	public FirstLsnFunction() {
		setResult(new StringDataValue());
		setResultType(12);
	}

	public DataValue2 evaluate(collxnVector collxnVector) throws dbexcpException {
		sessionManager manager = sessionManager.getSessionManager();
		
		LogPosition lsnRef = manager.getCurrentSession().getLogManager().getFirstLSN();
		
		// When there is no first position, the text of LogPosition(0,0) is returned, so the result
		// is never built from a null position.
		if ( lsnRef == null ) {
			lsnRef = new LogPosition(0,0);
			DataValue2 ret = new StringDataValue(lsnRef.toString());
			return ret;
		}
		DataValue2 ret = new StringDataValue(lsnRef.toString());
		return ret;
	}

	public int getId() {
		return 264;
	}
}
