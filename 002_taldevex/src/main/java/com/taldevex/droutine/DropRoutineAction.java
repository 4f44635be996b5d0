/*
 * Compile-time step for DROP routine. It keeps the inherited process and overrides two hooks, both
 * reading the DropRoutineCommand held in the CompileContext. One hook checks the current user's
 * access to the routine's schema and name. The other lists the objects to drop.
 */
package com.taldevex.droutine;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.CommandDefinitionBase;
import com.taldevex.def.SubqueryReference;
import com.taldevex.syscat.SystemCatalog;

/**
 * This class provides privilege checking verification
 * for procedure/function objects.
 *
 *
 */
public class DropRoutineAction extends CommandDefinitionBase {

	public DropRoutineAction() {
	}

	public void process(CompileContext context)
		throws dbexcpException {
		super.process(context);
	}

	protected void checkPrivileges(CompileContext context)
		throws dbexcpException {
		DropRoutineCommand command = (DropRoutineCommand) context.getCommand();
		SubqueryReference tref = command.getRoutineDefinition().getTarget().getReference();
		// Verify drop procedure privilege
		SystemCatalog.checkCurrentUserAccess(tref.getSchemaToken().getStringValue(), tref.getNameToken().getStringValue(), false);
	}

	protected void buildDropList(CompileContext context)
		throws dbexcpException {
		DropRoutineCommand command = (DropRoutineCommand) context.getCommand();
		collxnVector list = new collxnVector();
		list.addElement(command.getRoutineDefinition());
		// The drop list always holds exactly one entry, the routine's FunctionNode, and is handed
		// on as an enumeration.
		setDropObjects(list.elements());
	}
}
