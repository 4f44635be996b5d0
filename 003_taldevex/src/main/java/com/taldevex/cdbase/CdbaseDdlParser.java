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
        cdbaseCommand c = new cdbaseCommand();

        setCommand(c);

        c.setDatabaseName(parseDatabaseName());

        // Both branches set the location of the database.
        if (parseOptionalTerm(PARSE_TYPE_AT))
        {
            //
            // The optional clause supplies the value explicitly.
            //

            c.setLocation(parseLocationPath());
        }
        else
        {
            //
            // Otherwise use the database home from the global properties.
            //

            parseToken t = new parseToken();

            // Only the string value of the token is set; its other fields keep their defaults.
            t.setStringValue(
                dbgaProperties.
                    getPropertiesDatabaseHome());

            c.setLocation(t);
        }
    }
}
