/*
 * Parses a connect statement into a new ConnectCommand, which is registered through setCommand
 * before any tokens are read: a password string, then token 208, then a qualified user name.
 */
package com.taldevex.connect;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class ConnectParser extends parseDDL {
// constructors
/**
 * Creates an instance.
 */
public ConnectParser() {
    super();
}

// parse methods
    public void parseCommand()
    throws dbexcpException {

	ConnectCommand	theCommand;

	theCommand = new ConnectCommand();
    setCommand(theCommand);

	theCommand.setPassword(parseStringToken());
	expectToken(208);

	theCommand.setUserInfo(parseQualifiedName());
    // Without 227 the command keeps the catalog holder its constructor made.
    if (acceptToken(227)) {
        // optional catalog name
        theCommand.setCatalogName(parseCatalogName());
    }
}
} //end class  ConnectParser
