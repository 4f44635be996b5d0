/*
 * Checks at compile time that the caller passes the inherited access check and that the catalog
 * authorizes the session's result limit and query timeout, else throws 15088.
 */
package com.taldevex.cuser;

import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.PrivilegeChecker;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;

public
class UserPrivilegeChecker
  extends PrivilegeChecker
{
public
void checkPrivilege(CompileContext comp)
  throws dbexcpException
{
	  // Runs first, so its failure comes before the catalog check.
	  checkAccess();
	 
	 Session session = sessionManager.getCurrentSession();  
	   if(!SystemCatalog.isAuthorized(session.getResultLimit(),session.getQueryTimeout())) {
		  throw new dbexcpException(15088);
	 }
}
// checkPrivilege
	
}
