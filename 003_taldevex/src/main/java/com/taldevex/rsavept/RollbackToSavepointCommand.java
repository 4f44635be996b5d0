package com.taldevex.rsavept;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.transxn.SavePointRollback;

public class RollbackToSavepointCommand extends TransactionalCommand {
	private parseToken token = null;

	/**
	 * There is no XA check and no transaction reset here, unlike RollbackCommand; the token is
	 * passed on as parsed.
	 */
	public void execute() throws dbexcpException {
		new SavePointRollback().rollbackToSavePoint(this.token);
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
}
