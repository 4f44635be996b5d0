/*
 * Commits the current session's transaction through transxnCommit, then calls restoreState on the
 * session. A session whose transaction has an XA base is refused with error 55000 before anything
 * is committed.
 */
package com.taldevex.commit;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnCommit;

public class CommitCommand extends TransactionalCommand
{


	public CommitCommand()
	{
	}


	public int getCommandId()
	{
		return 9;
	}


	public void execute()
		throws dbexcpException
	{
		UserSession session = sessionManager.getSessionManager().getCurrentSession();
		if( session.getTransaction().getXABase() != null )
		{
			throw new dbexcpException( 55000, "statement not allowed in XA session" );
		}
		
		new transxnCommit().execute();

		session.restoreState();
	}
}
