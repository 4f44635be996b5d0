/*
 * Shared date/time-to-string cast: the source's text form is cut to the target length when longer.
 * A right-truncation warning is then added to the current session instead of failing the
 * statement.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtString;
import com.taldevex.session.sessionManager;

/**
 * This class represents a CAST operator.
 */
public abstract class castDateTimeToString extends castBase {

   public void evaluateOperator() throws dbexcpException {
        String strval = getSourceExpression().getData().toString();
        int len = getTargetLength();
        // A 19-character value cast to length 10 keeps its first 10 characters and still returns a
        // result.
        if(len < strval.length()) {
            strval = strval.substring(0,len);
            sessionManager.getSessionManager().getCurrentSession().addSQLStatementWarning(
            		new dbexcpException(dbexcpException.dbexcpWStringRightTruncation));
        }
        dtBase outd = new dtString(strval);
        outd.setSQLType(getResultDataType());
        setData(outd);
   }

	public int getDisplaySize() {
		return ((dtDateTime)getSourceExpression().getData()).getDisplaySize();
	}
}
