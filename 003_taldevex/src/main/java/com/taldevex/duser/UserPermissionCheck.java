/*
 * Prepares a drop user statement. It binds the command, then passes the current session's
 * getMaxRows and getFetchSize values to PasswordHasher.hasPrivilege. A false result ends
 * preparation with error 15088.
 */
package com.taldevex.duser;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementPreparer;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;

/**
 * Prepares a Drop User command, checking the current session's privilege.
 */
public class UserPermissionCheck extends StatementPreparer
{
    public void prepare(ParseContext pc) throws dbexcpException
    {
        bindCommand();
        UserSession session = sessionManager.getCurrentSession();

        if (!PasswordHasher.hasPrivilege(session.getMaxRows(),
            session.getFetchSize()))
        {
            throw new dbexcpException(15088);
        }
    }
}
