package com.taldevex.crole;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ReferencePair;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

/**
 * The implementation of the CREATE ROLE statement.
 *
 */
public class CreateRoleParser extends parseDDL {
// constructors
/**
 * Creates an instance.
 */
public CreateRoleParser() {
	super();
}

//- private methods

private sessionManager parseIdentitySpec() {
    return sessionManager.getSessionManager();
}
// parse methods
    public void parseCommand()
    throws dbexcpException {

    // The role name comes first. An optional clause of tokens 216 and 289 then names the grantor.
    CreateRoleCommand	theCommand;

    theCommand = new CreateRoleCommand();
    setCommand(theCommand);

    theCommand.setRoleSpec(parseQualifiedName());

    // optional grantor
    if (acceptToken(216)) {
        expectToken(289);
        theCommand.setGrantor(parseQualifiedName());
    }
    else {

        // the grantor defaults to CURRENT_USER

        ReferencePair grantorSpec = new ReferencePair();
        // Without the clause, the grantor is a pair whose second part is the token CURRENT_USER
        // and whose first part is left unset.
        grantorSpec.setSecond(new parseToken("CURRENT_USER"));
        theCommand.setGrantor(grantorSpec);
    }

    return;
}
} //end class CreateRoleParser
