/*
 * Checks access, then runs a privilege check only for the modes that terminate every session
 * (-1001) or close just the connection pool (-1002); mode -1000 passes without it.
 */
package com.taldevex.shutdown;

import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefaultAuthorizer;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;

/**
 * This class provides the shutdown authorizer.
 */

public class ShutdownAuthorizer extends DefaultAuthorizer {

    public void authorize(CompileContext ccxt) throws dbexcpException {

	checkAccess();

	Session session = sessionManager.getCurrentSession();
	// These two session values are what isPrivilegedFor judges; they are read even when the mode
	// needs no check.
	int priv1 = session.getResultLimit();
	int priv2 = session.getQueryTimeout();

	//Only the modes -1001 and -1002 need privileges

	int shutdownMode =
	    ((ShutdownCommand)ccxt.getCommand()).getShutdownMode();

	if ((shutdownMode == -1001) ||
	    (shutdownMode == -1002)) {

	    if(!SystemCatalog.isPrivilegedFor(priv1, priv2)) {

		throw new dbexcpException(15087);
	    }
	}
    }
}
