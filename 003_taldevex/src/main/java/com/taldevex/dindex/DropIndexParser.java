/*
 * Parses DROP INDEX by creating a DropIndexCommand, registering it, then storing the parsed owned
 * name as its index spec.
 */
package com.taldevex.dindex;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class DropIndexParser extends parseDDL{

    public void parseCommand() throws dbexcpException{
        DropIndexCommand dI = new DropIndexCommand();
        buildCreateRequest(dI);
        dI.setIndexSpec(parseOwnedName());
    }

}
