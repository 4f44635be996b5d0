package com.taldevex.starttxn;

import com.taldevex.command.ExecutableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnManager;

/**
 * This Command object represents a Start Transaction command.
 * It starts a transaction with its access type, isolation level
 * and lock mode.
 */
public class StartTxnCommand extends ExecutableCommand {
	/**
	 * The values stay as raw codes and are passed to the transaction manager unchanged.
	 */
	private int		accessType;
	private int		isolationLevel;
	private int		lockMode;

	/**
	 * Default constructor that uses the current session accessType as the
	 * default accessType for the transaction.
	 */
	public StartTxnCommand() {
		// Reads the current session's default access type when the command is built, not when it
		// runs.
		this(sessionManager.getSessionManager().getCurrentSession().getDefaultAccessType());

		return;
	}

	/**
	 * Constructor that accepts the access type as a parameter.
	 */
	public StartTxnCommand(int aType) {
		accessType = aType;

		// isolation level 1 for access type 3, else 2.
		if (accessType == 3)
            isolationLevel = 1;
		else
			isolationLevel = 2;

		// default lock mode.
		lockMode = 1;

		return;
	}

	public void execute() throws dbexcpException {
		
		sessionManager.getSessionManager();
		
		// A session holds only one transaction at a time, so starting a second one while one is
		// open fails.
		if(sessionManager.getCurrentSession().getTransaction() != null){
			String[] params = {" "};
			throw new dbexcpException(25402, params);			
		}
		
		transxnManager.getTxnManager().startTransaction(
			accessType, isolationLevel, lockMode);

		return;
	}

	/**
	 * Gets the value of the isolationLevel property.
	 */
	public int getIsolationLevel() { return isolationLevel; }

	/**
	 * Gets the value of the lockMode property.
	 */
	public int getLockMode() { return lockMode; }

	/**
	 * Gets the value of the accessType property.
	 */
	public int getAccessType() { return accessType; }

	/**
	 * Sets the value of the isolationLevel property.
	 */
	public void setIsolationLevel(int value) { isolationLevel = value; }

	/**
	 * Sets the value of the lockMode property.
	 */
	public void setLockMode(int value) { lockMode = value; }

	/**
	 * Sets the value of the accessType property.
	 */
	public void setAccessType(int value) { accessType = value; }

}
