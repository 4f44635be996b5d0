package com.taldevex.drole;

import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementCompiler;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;

/**
 * This class defines the analyzer used to analyze a
 * <code>drop role</code> statement.
 *
 */
public class DropRoleDefinition extends StatementCompiler {

    /**
     * Resolves the id of the role to be dropped and, unless the current
     * user is privileged, checks the user's privilege on that role.
     *
     * @param state The drop role compile state.
     *
     * @exception dbexcpException is thrown if the role cannot be resolved or the check fails.
     */
    public void compile(CompileState state) throws dbexcpException {

        prepareCompile();
        final Session session = sessionManager.getCurrentSession();
        final int currUser = session.getUserId();
        final int currRole = session.getCurrentRoleId();

        DropRoleCommand command = (DropRoleCommand) state.getCommand();

        // The name is resolved to an id at compile time, so execute works only with the stored id.
        int roleId = SystemCatalog.getOwIdByName(command.getRoleName());

        command.setRoleId(roleId);

        // Privileged users skip the per-role check. Everyone else must pass it for the resolved
        // role id before the command runs.
        if (!SystemCatalog.isPrivilegedFor(currUser, currRole))
            //check that the user has administer privilege
            SystemCatalog.checkRolePrivilege(currUser, currRole, roleId, true, true);
    }
}
