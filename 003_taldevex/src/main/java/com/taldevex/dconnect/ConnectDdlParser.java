/*
 * Turns a parsed command into a CloseSessionCommand. It registers the command through
 * buildCreateRequest, then reads a reference pair and hands it to the command as options.
 */
package com.taldevex.dconnect;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ReferencePair;
import com.taldevex.parse.parseDDL;

public class ConnectDdlParser extends parseDDL {

    public ConnectDdlParser() {
    }

    public void parseCommand() throws dbexcpException {

        // The no-argument constructor binds the command to the session that is current at parse
        // time.
        CloseSessionCommand subCommand = new CloseSessionCommand();
        buildCreateRequest(subCommand);
        ReferencePair refPair = parseReferencePair();
        subCommand.setOptions(refPair);
    }

}
