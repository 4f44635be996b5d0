/*
 * Ends a database session: execute first runs recovery through the shared RecoveryManager
 * instance, then has the session manager delete the current session and clears this command's own
 * session reference.
 */
package com.taldevex.dconnect;

import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.SessionProperties;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;

public class DisconnectCommand extends Command {

	private SessionProperties options = new SessionProperties();

	private Session session;

	public DisconnectCommand() {
		// The session is captured when the command is built, not when it runs.
		session = sessionManager.getCurrentSession();
	}

	public DisconnectCommand(Session session) {
		this.session = session;
	}

	public void execute() throws dbexcpException {
		// Recovery runs before the session is deleted.
		RecoveryManager.getInstance().recover();

		// Delete the current session
		getSessionManager().deleteSession();
		session = null;
	}
	 
	public int getCommandId() {
		return 16;
	}

	public Session getSession() {
		return session;
	}

	public void copyOptions(SessionProperties properties) {
		options.setValue(properties.getValue());  
	}

	private sessionManager getSessionManager() {
		return sessionManager.getSessionManager();
	}

}
