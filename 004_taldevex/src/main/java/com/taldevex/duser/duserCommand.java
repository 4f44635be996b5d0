/*
 * Runs a DROP USER statement. The parser sets the user name, database name and drop behavior
 * before execute is called. Execute first rejects a request to drop the session's own user,
 * comparing names case-insensitively. It then fetches the user's catalog row, deals with every
 * schema the user owns through dropSchemasDependencies, and deletes the user row last. Owned
 * schemas are either dropped through dschemaCommand or, when drop behavior is false, cause the
 * statement to fail.
 */
package com.taldevex.duser;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDatabaseName;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defUser;
import com.taldevex.def.defUserName;
import com.taldevex.dschema.dschemaCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatCatalog;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;

/**
 * This class provides support for DROP USER statement.
 *
 */
public class duserCommand extends commandDDL
{
    /**
     * Holds the target user name together with its database name; both setters write into it, and
     * the private getters read from it.
     */
    private defUser   m_User;
    private boolean   m_DropBehavior;

    public duserCommand()
    {
        // The drop behavior starts as true and is replaced by setDropBehavior from the parsed
        // statement.
        m_User = new defUser();
        m_DropBehavior = true;
    }

    public void execute() throws dbexcpException
    {
        // Names are upper-cased on both sides, so dropping "bob" while logged in as "BOB" is
        // refused.
        String currentUser = getSessionManager().getCurrentSession().getUserName();
        // A user cannot drop himself
        if (getUserName().toUpperCase().equals(currentUser.toUpperCase()))
        {
            Object[] msgDesc = {getUserName(), "DROP", getUserName()};
            throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolation, msgDesc);
        }

        // The user row is fetched before the schemas are handled, but it is deleted only
        // afterwards, so a failure while dropping schemas leaves the user in place.
        syscatCatalog user = syscatStatic.getUser(getDatabaseName(), getUserName());
        dropSchemasDependencies(syscatStatic.getUserId(getUserName(), getDatabaseName()));

        // SystemCatalog - drop the user.
        user.deleteRow(2);
    }

    public int getCommandId()
    {
        return commandConstants.DUSER;
    }

    public void setDatabaseName(defDatabaseName databaseName)
    {
        m_User.setDatabaseName(databaseName);
    }

    public void setDropBehavior(boolean dropBehavior)
    {
        m_DropBehavior = dropBehavior;
    }

    public void setUserName(defUserName userName)
    {
        m_User.setUserName(userName);
    }

    private String getDatabaseName()
    {
        return m_User.getUserName().getDatabaseName().getStringValue();
    }

    private String getUserName()
    {
        return m_User.getUserName().getUserName().getStringValue();
    }

    /**
     * Drop schemas that user owns.
     *
     * @param   userId id of the user to be checked.
     */
    private void dropSchemasDependencies(int userId) throws dbexcpException
    {
        // Enumerates the ids of the schemas owned by the user; if there are none, nothing is
        // dropped here and execute goes on to delete the user.
        collxnIEnumerator schemaIds = syscatStatic.getSchemaIds(userId);
        if (schemaIds.hasMoreElements())
        {
            // There is schema, which depends on the user.
            if (!m_DropBehavior)
            {
                // With drop behavior false, any single owned schema aborts the statement before
                // any schema or user row is removed.
                Object[] msgDesc = {getUserName()};
                throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists, msgDesc);
            }
            else
            {
                // Drop all schemas which depends on that user.
                dschemaCommand dsch = new dschemaCommand();
                while (schemaIds.hasMoreElements())
                {
                    Integer schemaId = (Integer)schemaIds.nextElement();
                    syscatSchemata schema = syscatStatic.getSchema(schemaId.intValue());
                    parseToken schemaToken = new parseToken();
                    schemaToken.setStringValue(schema.getSchemaName());
                    defSchemaName schemaName = new defSchemaName();
                    schemaName.setSchemaName(schemaToken);
                    dsch.setSchemaName(schemaName);
                    dsch.setDatabaseName(m_User.getUserName().getDatabaseName());
                    // Passes the schema's catalog row, its id and the name of the current session
                    // user to dschemaCommand.drop.
                    dsch.drop(schema, schemaId.intValue(), getSessionManager().getCurrentSession().getUserName());
                }
            }
        }
    }
    
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }
}
