/*
 * Checks the privileges for DROP VIEW. define passes straight to defBase. defineCheckPrivileges
 * lets the statement continue only when the current session user's id is 2 or equals the owner id
 * of the view's schema; otherwise it throws dbexcpAccessRuleViolationSchemaDrop. The command is
 * read from the compile context, so it must be a dviewCommand with its view name already set.
 */
package com.taldevex.dview;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.session.session;
import com.taldevex.syscat.syscatStatic;

/**
 * This class contains the support to define
 * resources for the DROP VIEW statement.
 *
 */
public class dviewDefiner extends defBase
{
    /**
     * Allow the super class to define dependencies and check privileges.
     */
    public void define(compileContext context) throws dbexcpException
    {
        super.define(context);
    }
    
    /**
     * Check access privileges.
     */
    protected void defineCheckPrivileges(compileContext context)
        throws dbexcpException 
    {
        session currentSession = getSessionManager().getCurrentSession();
        String currentDBName = currentSession.getDatabaseName();
        String currentSchemaName = currentSession.getSchemaName();
        String currentUserName = currentSession.getUserName();

        // The user id is resolved from the session's user name and database name.
        int currentUserId = syscatStatic.getUserId(currentUserName, currentDBName);
        dviewCommand command = (dviewCommand)context.getCommand();
        String schemaName = command.getSchemaName().getStringValue();
        String viewName = command.getViewName().getStringValue();

        int schemaId = syscatStatic.getSchemaId(schemaName);
        
        // Ownership is checked at the schema level: any view in a schema the user owns may be
        // dropped.
        int schemaOwnerId = syscatStatic.getSchema(schemaName).getOwnerId();

        if ((currentUserId == 2 || schemaOwnerId == currentUserId))
        {
            return; // command should continue
        }

        // The message carries the upper-cased user name, followed by the schema name and the view
        // name.
        Object[] msgDesc = {currentUserName.toUpperCase(),
                            schemaName,
                            viewName};
        throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolationSchemaDrop, msgDesc);
    }
}
