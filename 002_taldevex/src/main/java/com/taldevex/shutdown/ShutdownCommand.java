package com.taldevex.shutdown;

import com.taldevex.cache.cacheManager;
import com.taldevex.command.Command;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 * This class represents a shutdown command.
 */

public class ShutdownCommand extends Command {

    /**
     * A shutdownMode of type int.
     * It is used to represent the command.
     */
    private int shutdownMode;

    public void execute() throws dbexcpException {

	// The execution mode is set from the shutdown mode before any branch, including the early
	// return for -1002.
	setExecutionMode(shutdownMode);

	//Only the connection pool is closed in this mode
	if (shutdownMode == -1002) {
	    // Mode -1002 closes only the connection pool and skips the session and database handling
	    // below.
	    closeConnectionPool();
	    return;
	}

	// Sessions are ended only in embedded, non-server mode; otherwise modes -1000 and -1001 return
	// with no effect.
	if (sessionManager.getSessionManager().getNewEmbeddedFlag() == true &&
	    sessionManager.getSessionManager().getServerFlag() == false) {

	    database currentDatabase =
		sessionManager.getCurrentDatabase();

	    //We need a lock on the database object so that only one
	    //session can call shutdown and others wait.
	    synchronized (currentDatabase) {

		// The check and the mark happen under one lock, so only the first caller goes on; later
		// callers return without error.
		if (currentDatabase.isShutdownCalled()) {

		    //Shutdown has already been called. Just exit.
		    return;
		}

		// Mode -1000 cannot go on while other sessions are open; the database stays unmarked.
		if (shutdownMode == -1000 && currentDatabase.getSessionCount() != 1) {
		    Object args[] = new Object[] {
			Integer.toString(currentDatabase.getSessionCount()) };
		    throw new dbexcpException(90005, args);
		}

		//Shutdown for the first time is called on this database
		currentDatabase.shutdownCalled();
	    }

	    //Lock the session list while the sessions are terminated.
	    synchronized (sessionManager.getSessionManager().getSessions()) {

		// The count is checked before the database is marked shut down, and checked again here.
		if (shutdownMode == -1000) {

		    // Mode -1000 succeeds only when the caller's own session is the only one open.
		    if (currentDatabase.getSessionCount() != 1) {

			//Other connections to the database and so cannot
			//shutdown.
			Object args[] = new Object[1];
			// The count is read again through sessionManager rather than currentDatabase and
			// formatted as a string for the message.
			args[0] =
			    new Integer(sessionManager.
					getCurrentDatabase().
					getSessionCount()).toString();

			throw new dbexcpException(90005,
						  args);
		    }

		    //We can terminate all sessions of the database now
		    terminateSessions(currentDatabase);

		}

		else if (shutdownMode == -1001) {

		    //All sessions are terminated, whatever their number.
		    terminateSessions(currentDatabase);

		}
	    }
	}
    }

    private void closeConnectionPool() throws dbexcpException {

	//Close connection pool
	cacheManager.getCacheManager().closeConPool();

    }

    /**
     * Ends every session of the given database, the caller's own included.
     */
    private void terminateSessions(database db) throws dbexcpException {

	sessionManager.getSessionManager().terminateAllCurrentDBSessions(db);

    }

    public int getShutdownMode()
    {
	return shutdownMode;
    }

    public void setShutdownMode(int shutdownMode)
    {
	this.shutdownMode = shutdownMode;
    }

    public int getCommandId() {

	// Fixed identifier for the shutdown command.
	return 33;
    }
}
