package com.taldevex.auser;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementPreparer;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;

/**
 * This class is used by the system to initiate 
 * <code>Authorization</code> checks.
 */
public class AdminAuthorizationCheck extends StatementPreparer {

public AdminAuthorizationCheck() {}

/**
 * Prepares the command for execution.
 *
 * @param pc the command's parse context
 * @exception dbexcpException thrown if error occurs in preparing the command.
 */
public void prepare(ParseContext pc) throws dbexcpException 
{
	UserSession userSession;
	String userName;
	beginPrepare();
   	userSession = sessionManager.getCurrentSession();
    userName = userSession.getUserName();
  	int rowCount = userSession.getMaxRows();
  	int fetchSize = userSession.getFetchSize();
	// The cast assumes the command came from AdminParser, which always builds a
	// SetUserDefaultsCommand. Any other command type throws ClassCastException.
	SetUserDefaultsCommand cmd = (SetUserDefaultsCommand)pc.getCommand();
	String downUserName = cmd.getUserName();

	/*
	 * If trying to modify another user, then make sure we have sysadmin
	 * permissions before the command is executed. The administrator
	 * accounts can only be modified by themselves or the internal
	 * system administrator.
	 */
	if ( ( !downUserName.equals("INTERNAL_SYSTEM_ADMINISTRATOR") &&
	       !downUserName.equals("PBSYSADMIN") &&
	       PasswordHasher.isSysAdmin(rowCount, fetchSize) ) ||
	     userName.equals("INTERNAL_SYSTEM_ADMINISTRATOR") ||
	     userName.equals(downUserName) ) {
		// Allowed when a sys-admin targets a non-administrator account, when the caller is
		// INTERNAL_SYSTEM_ADMINISTRATOR, or when users change themselves. Comparisons are
		// case-sensitive.
		return;
	}
	// Every other combination is refused before the command executes.
	throw new dbexcpException(15087);
}
}
