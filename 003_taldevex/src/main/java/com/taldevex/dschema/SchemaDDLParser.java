package com.taldevex.dschema;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

public class SchemaDDLParser extends parseDDL
{
    public void parseCommand() throws dbexcpException
    {
        DropSchemaCommand command = new DropSchemaCommand();
        buildCreateRequest(command);

        // Tokens are consumed in statement order: the schema name here and the drop behavior last.
        // The database name step in between reads no token.
        command.copyNameFrom(parseSchemaName());

        // the first name part is the current session's database name
        parseToken keyId = new parseToken();
        sessionManager sm = parseIdentitySpec();
        keyId.setStringValue(sm.getCurrentSession().getDatabaseName());
        command.setName(keyId);

        command.setRestrict(parseDropBehavior());
    }

    /**
     * Consumes no input; it only fetches the session manager.
     */
    private sessionManager parseIdentitySpec()
    {
        // Get user session manager
        sessionManager sm = sessionManager.getSessionManager();
        return sm;

    } // end parseIdentitySpec

} // end of SchemaDDLParser
