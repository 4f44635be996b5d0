/*
 * Checks at compile time that the current session's user and role may drop users, and rejects the
 * statement otherwise.
 */
package com.taldevex.duser;

import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementCompiler;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;

public class DropUserPrivilegeCheck extends StatementCompiler {
    public DropUserPrivilegeCheck() {
    }

    public void compile(CompileState compileState) throws dbexcpException {
        getSessionManager();
        // Get current session
        Session currentSession =
                com.taldevex.session.sessionManager.getCurrentSession();

        // The current user must be allowed to drop users
        if (!SystemCatalog.canDropUser(currentSession.getUserId(),
                currentSession.getRoleId())) {
            // Thrown before the command executes, so a refused statement changes no catalog rows.
            throw new dbexcpException(15088);
        }
    }
}
