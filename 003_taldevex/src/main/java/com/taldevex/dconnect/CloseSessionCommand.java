/*
 * Ends a user session as a transactional command. It undoes the recovery manager's current work,
 * removes the session from the session manager and drops its own reference. The parser builds it
 * and passes it options.
 */
package com.taldevex.dconnect;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ReferencePair;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;

public class CloseSessionCommand extends TransactionalCommand {

    private ReferencePair sessionState = new ReferencePair();
    private UserSession session;

    public CloseSessionCommand() {
        // Captures whichever session is current when the command is built, not when it runs.
        session = sessionManager.getCurrentSession();
    }

    public CloseSessionCommand(UserSession session) {
        this.session = session;
    }

    public void execute() throws dbexcpException {
        // Undo runs first, while the session is still registered, and the session is deleted only
        // after that.
        RecoveryManager.getInstance().undoCurrent();
        getSessionManager().deleteSession();
        session = null;
    }

    public int getCommandId() {
        return 16;
    }

    public UserSession getSession() {
        return session;
    }

    public void setOptions(ReferencePair refPair) {
        // Only the second element of the given pair is copied into this command's own pair.
        this.sessionState.setSecond(refPair.getSecond());
    }

    private sessionManager getSessionManager() {
        return sessionManager.getSessionManager();
    }

}
