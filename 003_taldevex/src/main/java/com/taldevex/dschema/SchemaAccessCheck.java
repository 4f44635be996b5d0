/*
 * Preparer for the drop-schema command. After binding, it refuses the command with error 15050
 * unless the current user may drop the named schema.
 */
package com.taldevex.dschema;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementPreparer;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;

/**
 * Checks that the current user may drop the named schema.
 */
public class SchemaAccessCheck extends StatementPreparer 
{
    public void prepare(ParseContext pc) throws dbexcpException 
    
    { 
        super.prepare(pc);
    }
    
    /**
     * Throws 15050 when the current user may not drop the schema.
     */
    protected void postBind(ParseContext pc) throws dbexcpException 
    {
        DropSchemaCommand command = (DropSchemaCommand) pc.getCommand();
        currentSessionManager();
        // The user id comes from the session's getMaxRows and the database id from getFetchSize.
        UserSession ses  = sessionManager.getCurrentSession();
        int userId       = ses.getMaxRows();
        int dbId         = ses.getFetchSize();
        String schemaName = command.getSchemaName();
        String pass = "";

        String userName = "";

        // Two reserved names are refused for every user id except 2. Any schema, reserved or not,
        // also needs DBA privilege or schema privilege in dbId.
        if ((schemaName.equals("PBPUBLIC") && userId != 2) || 
                 (schemaName.equals("POINTBASE") && userId != 2) || 
                 (!PasswordHasher.hasDbaPrivilege(userId, dbId) &&
                 !PasswordHasher.hasSchemaPrivilege(
                 schemaName, userId, dbId, false)))
        {
            userName = ses.getUserName();

            // The message arguments are user name, schema name and an empty string.
            Object[] messageArgs = { userName, schemaName, pass };

            throw new dbexcpException(
                15050,
               messageArgs);
        }
    }
}
