package com.taldevex.crole;

import com.taldevex.command.PrivilegeCommand;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementPreparer;
import com.taldevex.datatype.BooleanValue;

public class CreateRoleAction extends StatementPreparer {
// constructors

/**
 * Creates an instance.
 */
public CreateRoleAction() {
}

//- Implementation of base class methods 

/**
 * Prepare this command
 *
 * Resolve static names within this role command.
 *
 * @param	theContext		command context
 * @exception	dbexcpException	if an error occurs during the preparation of this action.
 */
public void prepare(ParseContext theContext)
throws dbexcpException {

    // The context must hold a CreateRoleCommand, or the cast fails.
    CreateRoleCommand	theCommand;
    PrivilegeCommand	tablePrivs;

    theCommand = (CreateRoleCommand) theContext.getCommand();

    // resolve grantor

    tablePrivs = new PrivilegeCommand();
    // The grantor is resolved through a PrivilegeCommand. Its grantee id becomes the role id, and
    // the resolved item replaces the parsed grantor.
    tablePrivs.setItem(theCommand.getGrantor());
    tablePrivs.resolveGrantee(new BooleanValue());
    theCommand.setRoleId(tablePrivs.getGranteeId());
    theCommand.setGrantor(tablePrivs.getItem());

	return;
}
}
