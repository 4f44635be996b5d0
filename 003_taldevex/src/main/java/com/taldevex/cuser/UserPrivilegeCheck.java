/*
 * Runs before CREATE USER is compiled: after beforePrepare, it passes the current session's
 * max-rows and fetch-size values to PasswordHasher.isAuthorized and throws error 15088 when that
 * returns false.
 */
package com.taldevex.cuser;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementPreparer;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;

public class UserPrivilegeCheck extends StatementPreparer {
	/**
	 * Prepares the compilation of the CREATE USER statement.
	 * @param context the compiler context.
	 */
	public void prepare(ParseContext context) throws dbexcpException {
		beforePrepare();
		UserSession session = sessionManager.getCurrentSession();
		if (!PasswordHasher.isAuthorized(session.getMaxRows(),
								session.getFetchSize()))
                {
			throw new dbexcpException(15088);
		}
	}
}
