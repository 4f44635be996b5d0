/*
 * Records a named savepoint by handing the parsed token's name and the current transaction's last
 * log position to that transaction; the request fails with error 10055 inside a trigger context.
 */
package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

public class SavePointCreator
{
	public SavePointCreator() throws dbexcpException
	{
	}

	public void createSavePoint(parseToken token) throws dbexcpException
	{
		sessionManager sesnMgr = sessionManager.getSessionManager();
		transxnBase trnx = sesnMgr.getCurrentSession().getTransaction();
	
		// savepoints are not allowed inside a trigger
		if (trnx.isInTriggerContext()) {
			throw new dbexcpException(10055);
		}

		trnx.addSavePointLSN(token.getStringValue(), trnx.getLastLSN());
	}
}
