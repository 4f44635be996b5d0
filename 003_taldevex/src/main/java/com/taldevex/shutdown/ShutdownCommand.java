/*
 * Runs a shutdown statement in one of three modes: -1002 closes the connection pool, while -1000
 * and -1001 end every session and tell the current database it is shutting down. The parser sets
 * the mode, and execute passes it to setOption first. Outside the pool case, nothing happens
 * unless the database is embedded and not running as a server.
 */
package com.taldevex.shutdown;

import com.taldevex.cache.cacheManager;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

public class ShutdownCommand
extends TransactionalCommand {
    private int mode;

    public void execute() throws dbexcpException {
        this.setOption(this.mode);
        // -1002 only closes the connection pool
        if (this.mode == -1002) {
            this.closeConnectionPool();
            return;
        }
        // Only an embedded database that is not running as a server is shut down
        if (!sessionManager.getSessionManager().getNewEmbeddedFlag()) return;
        if (sessionManager.getSessionManager().getServerFlag()) return;
        if (this.mode == -1000) {
            // Mode -1000 needs exactly one open session; with 3 sessions it throws 90005 carrying
            // the text "3".
            if (sessionManager.getSessionManager().getSessionsCount() != 1) {
                Object[] args = new Object[]{new Integer(sessionManager.getSessionManager().getSessionsCount()).toString()};
                throw new dbexcpException(90005, args);
            }
            this.shutdownDatabase();
        }
        // Mode -1001 shuts down whatever the session count, and any other mode stops here.
        if (this.mode != -1001) return;
        this.shutdownDatabase();
    }

    private void closeConnectionPool() throws dbexcpException {
        cacheManager.getCacheManager().closeConPool();
    }

    private void shutdownDatabase() throws dbexcpException {
        // Sessions are terminated before the database is told of the shutdown.
        sessionManager.getSessionManager().terminateAllSessions();
        sessionManager.getCurrentDatabase().shutdownCalled();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCommandId() {
        return 33;
    }
}
