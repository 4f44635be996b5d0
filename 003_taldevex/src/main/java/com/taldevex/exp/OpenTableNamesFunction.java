/*
 * Joins the names of the current session's open tables into one comma-separated string, such as
 * "a, b", returned in a new StringDataValue. The arguments are ignored, the result type is 12 and
 * the id is 46.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

public class OpenTableNamesFunction extends Function implements Evaluable {

	public OpenTableNamesFunction() {
		setResult(new StringDataValue());
		setResultType(12);
	}

	public DataValue2 evaluate(collxnVector collxnVector) throws dbexcpException {
		sessionManager manager = getManager();
		collxnIEnumerator enumeration = manager.getCurrentSession().getOpenTables().elements();

		String openTables = new String("");
		while (enumeration.hasMoreElements()) {
			// The separator is added only when a name is already present, so no open tables gives
			// an empty string and a single table gives just its name.
			if (!openTables.equals(""))
				openTables = openTables + ", ";

			openTables = openTables + (String)enumeration.nextElement();
		}

		DataValue2 ret = new StringDataValue(openTables);
		return ret;
	}

	public int getId() {
		return 46;
	}
	
	private sessionManager getManager() {
		return sessionManager.getSessionManager();
	}
}
