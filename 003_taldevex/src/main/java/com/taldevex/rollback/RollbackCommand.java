/*
 * Rolls back the current session's transaction. A connection with an XA base is rejected with an
 * error. The definition context is cleared first when the transaction's alter flag is set, and the
 * session's transaction is reset afterwards.
 */
package com.taldevex.rollback;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefContextManager;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnRollback;

public class RollbackCommand extends TransactionalCommand {
	private parseToken token = null;

	public void execute() throws dbexcpException {
		if (sessionManager.getSessionManager().getCurrentSession().getConnection().getXABase() != null) {
			throw new dbexcpException(55000, "statement not allowed in XA session");
		}
		if (getTransaction().getAlterFlag()) {
			DefContextManager.getCurrent().clear();
		}
		// The token stays null unless the parser set one, and it is passed through unchanged.
		new transxnRollback().execute(this.token);

		sessionManager.getSessionManager().getCurrentSession().resetTransaction();
	}
	/**
	 * Gets the token property (token) value.
	 */
	public parseToken getToken() {
		return this.token;
	}
	/**
	 * Sets the token property (token) value.
	 */
	public void setToken(parseToken token) {
		this.token = token;
	}

	public int getCommandId() {
		return 40;
	}

}
