package com.taldevex.savept;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.transxn.SavePointCreator;

public class SavepointCommand extends TransactionalCommand {
	private parseToken token = null;

	/**
	 * Constructor
	 */
	public SavepointCommand() {
		super();
	}

	/**
	 * Hands the parsed name to SavePointCreator; the token is null if setToken was never called.
	 */
	public void execute() throws dbexcpException {
		new SavePointCreator().setSavePoint(this.token);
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
