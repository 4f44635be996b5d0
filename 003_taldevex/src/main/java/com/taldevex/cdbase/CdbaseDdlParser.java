package com.taldevex.cdbase;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

/**
 * CdbaseDdlParser is used to parse the
 * create database statement and builds the parse tree.
 *
 */

public class CdbaseDdlParser
    extends parseDDL
{
    /**
     * Parses the command and prepares the create database command.
     * @exception dbexcpException If a syntax error occurs.
     */
    public void parseCommand()
        throws dbexcpException
    {
        CreateDatabaseCommand c = new CreateDatabaseCommand();

        buildCreateRequest(c);

        c.setNameToken(parseName());

        // Both branches call setNameToken again, replacing the name parsed just above.
        if (acceptToken(11))
        {
            //
            // The optional clause supplies the value explicitly.
            //

            c.setNameToken(parseStringLiteral());
        }
        else
        {
            //
            // Otherwise use the database home from the global properties.
            //

            parseToken t = new parseToken();

            // Only the string value of the token is set; its other fields keep their defaults.
            t.setStringValue(
                dbgaProperties.getGlobaldbgaProperties().
                    getPropertiesDatabaseHome());

            c.setNameToken(t);
        }
    }
}
