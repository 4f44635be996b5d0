package com.taldevex.commit;

import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnCommit;

/**
 * The COMMIT command class. Simply commits the current transaction.
 * 
 */ 
public class CommitCommand extends Command
{
    /** 
     * Executes the command.
     */ 
    public void execute() throws dbexcpException {
    	// The return value is unused; the current session is read statically.
    	sessionManager.getSessionManager();
		Session currentSession = sessionManager.getCurrentSession();

    	// Throw exception if session is of type XA session.
    	if(currentSession.getTransaction().getXABase() != null) {
			// Refused before any commit work starts, so an XA transaction is left untouched.
			throw new dbexcpException(55000, "statement not allowed in XA session");
		}

        transxnCommit transxncommit = new transxnCommit() ;
        transxncommit.execute() ;
        // Runs only after the commit succeeded; an exception from execute() skips it.
        currentSession.restoreState();
    }

    /**
     * Returns the unique identifier for a COMMIT command.
     * @return 9
     *
     * @see com.taldevex.command.Command
     */
    public int getCommandId() {
        return 9;
    }
}
