/*
 * Releases a named savepoint on the current session's transaction through destroySavePointsFrom,
 * failing with error 10055 inside a trigger context.
 */
package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

public class SavePointReleaser
{
	public SavePointReleaser() throws dbexcpException
	{
	}

	public void destroySavePoint(parseToken token) throws dbexcpException
	{
		sessionManager sesnMgr = sessionManager.getSessionManager();
		transxnBase trnx = sesnMgr.getCurrentSession().getTransaction();
	
		// savepoints are not allowed inside a trigger
		if (trnx.isInTriggerContext()) {
			throw new dbexcpException(10055);
		}

		// A false return from the transaction is reported as error 25415 carrying the savepoint
		// name.
		if(!trnx.destroySavePointsFrom(token.getStringValue())){
			throw new dbexcpException(25415,token.getStringValue());	
		}
	}
}
