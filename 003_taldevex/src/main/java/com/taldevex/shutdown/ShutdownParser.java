/*
 * Builds a ShutdownCommand and chooses its mode from optional tokens: -1000 by default, -1001
 * after token 283 and -1002 after token 161.
 */
package com.taldevex.shutdown;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class ShutdownParser
extends parseDDL {
    public void parseCommand() throws dbexcpException {
        ShutdownCommand shutdownCommand = new ShutdownCommand();
        this.setCommand(shutdownCommand);
        shutdownCommand.setMode(-1000);
        if (this.acceptToken(283)) {
            shutdownCommand.setMode(-1001);
        }
        // Token 161 is checked last, so it overrides a mode already set from token 283.
        if (this.acceptToken(161)) {
            shutdownCommand.setMode(-1002);
        }
    }
}
