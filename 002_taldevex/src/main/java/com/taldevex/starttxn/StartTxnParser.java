package com.taldevex.starttxn;

import com.taldevex.command.CachedCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnInterface;

/**
 * This class is a parser for Start Transaction statements.
 * It parses the statement and sets the transaction clauses into
 * the command.
 */
public class StartTxnParser extends parseDDL
							implements transxnInterface {

	/**
	 * Parses the statement.
	 */
	public void parseCommand() throws dbexcpException {
		// The command is created first so that each clause parsed below can set its value on it
		// directly.
		StartTxnCommand startTxnCmd = new StartTxnCommand();
		setCommand((CachedCommand) startTxnCmd);

		boolean locking = false;    // see if set by the user
		boolean accessMode = false; // see if set by the user
		boolean isolation = false;  // see if set by the user

		// set default access mode.
		sessionManager.getSessionManager();
		// The access type starts from the session default and is replaced only when the statement
		// gives an access clause.
		int sessionDefaultAccess =
			sessionManager.getCurrentSession().getDefaultAccessType();

		startTxnCmd.setAccessType(sessionDefaultAccess);


		// at most one of each.
		while (true) {

			// Each clause is taken at most once; a repeated clause stops the loop, and the
			// statement then fails unless the next token is the terminator.
			if (acceptToken(61) && !locking) {
				locking = true;
				startTxnCmd.setLockMode(parseLockMode());
				continue;
			}

			if (acceptToken(107) && !accessMode) {
				accessMode = true;
				// An access type of 3 implies isolation level 1, unless the statement also sets an
				// isolation level explicitly.
				int userAccessType = parseIsolationClause();

				startTxnCmd.setAccessType(userAccessType);
				// set the matching isolation level unless the user gave one.
				if (userAccessType == 3 && !isolation) {
					startTxnCmd.setIsolationLevel(1);
				}
				continue;
			}

			if (acceptToken(152) && !isolation) {
				isolation = true;
				// An isolation level of 1 implies access type 3, unless the statement also sets an
				// access type explicitly.
				int userIsolationLevel = parseAccessMode();

				startTxnCmd.setIsolationLevel(userIsolationLevel);
				// set the matching access type unless the user gave one.
				if (userIsolationLevel == 1 && !accessMode) {
					startTxnCmd.setAccessType(3);
				}
				continue;
			}

			// Token 505 separates clauses; any other token ends the clause list.
			if (!acceptToken(505)) {
				break;
			}
		}

		if (acceptToken(508)) {
			finishStatement();

			validateTransactionMode(startTxnCmd);

			return;
		}
		// Any token other than the terminator at this point is reported with its position in the
		// statement.
		Object args[] = { new Integer(getTokenPosition()).toString() };
		throw new dbexcpException(10001, args);
	}

	private int parseAccessMode() throws dbexcpException {
		if (acceptToken(135))
			return 1;
		else {
			expectToken(218);
			return 2;
		}
	}

	private int parseLockMode() throws dbexcpException {
		expectToken(178);
		return parseInteger();
	}

	private int parseIsolationClause() throws dbexcpException {
		expectToken(113);

		if (acceptToken(152))
		{
			if (acceptToken(201))
				return 3;

			expectToken(36);
			return 4;
		}
		else if (acceptToken(160))
		{
			expectToken(152);
			return 2;
		}
		else
		{
			expectToken(175);
			return 1;
		}
	}

	/**
	 * A zero isolation level is filled in from the access type; isolation level 2 together with
	 * access type 3 is rejected.
	 */
	public void validateTransactionMode(StartTxnCommand cmd)
		throws dbexcpException {
			if (cmd.getIsolationLevel() == 0)
			{
				//find the default isolation level for the access type
				if (cmd.getAccessType() == 3)
				{
					cmd.setIsolationLevel(1);
				}
				else
				{
					cmd.setIsolationLevel(2);
				}
			}
			else if (cmd.getIsolationLevel() == 2 &&
					cmd.getAccessType() == 3)
			{
				throw new dbexcpException(25021);
			}
	}
}
