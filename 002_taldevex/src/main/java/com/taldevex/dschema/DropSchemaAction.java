/*
 * Compile-time privilege check for DROP SCHEMA. It reads two ids and the user name from the
 * current session and the target name from the DropSchemaCommand, then throws error 15050 when the
 * drop is not allowed.
 */
package com.taldevex.dschema;

import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.CommandDefinitionBase;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;

/**
 * This class provides privilege checking verification
 * for schema objects.
 *
 *
 */
public class DropSchemaAction extends CommandDefinitionBase {

	public DropSchemaAction() {
	}

	public void process(CompileContext context)
		throws dbexcpException {
		super.process(context);
	}

	protected void checkPrivileges(CompileContext context)
		throws dbexcpException {
		DropSchemaCommand command = (DropSchemaCommand) context.getCommand();
		getManager();
		Session currentSession = sessionManager.getCurrentSession();
		int aid = currentSession.getResultLimit();
		int oid = currentSession.getQueryTimeout();
		String sn = command.getSchemaName();
		String cn = "";
		// Verify implicit PBPUBLIC drop
		if (((sn.equals("PBPUBLIC")) && (aid != 2))
			|| (((sn.equals("POINTBASE")) && (aid != 2))
				|| (!(SystemCatalog.isPrivilegedFor(aid, oid)
					|| (SystemCatalog.hasPrivilegeByName(sn, aid, oid, false)))))) {
			String ocn = currentSession.getUserName();

			Object argv [] = new Object[3];
			argv[0] = ocn;
			argv[1] = sn;
			argv[2] = cn;

			throw new dbexcpException(15050, argv);
		}
	}
}
