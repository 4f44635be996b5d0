package com.taldevex.connect;

import com.taldevex.cdbase.cdbaseCommand;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDatabaseName;
import com.taldevex.def.defUser;
import com.taldevex.def.defUserName;
import com.taldevex.parse.parseToken;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatDatabases;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatUsers;

import java.util.StringTokenizer;

/**
 * This class implements context properties that must exist prior to the
 * execution of most commands. Many of the fields that exists as context
 * properties are set into the session object.
 *
 */
public class connectCommand extends commandDDL
{

    // defDatabaseName definition. This can have the DatabaseName field set.	
    private defDatabaseName databaseName;

    // defUser definition. This can have the UserName and Password fields set.
    private defUser user;

    // The session this connection sets its schema, path, user and role into.
    private session session;

    // Boolean to check a new database was created this connection. 
    private boolean newDbCreated;

    // Last command to execute requires DBA privileges. 
    private boolean isDba = false;

    /**
     * Default constructor for connectCommand.
     *
     */
    public connectCommand()
    {
        // The session stays null here, and execute and initSession both call into it without a
        // check.
        this.databaseName = new defDatabaseName();
        this.user = new defUser();
        this.session = null;
        this.newDbCreated = false;
    }

    /**
     * Constructor for connectCommand built from a cdbase command.
     *
     * @param args              cdbase command.
     * @param openUserName      open user name
     * @param openUserPassword  open user password
     * @param session           session instance.
     * @exception com.taldevex.dbexcp.dbexcpException
     *
     */
    public connectCommand(cdbaseCommand args, String openUserName, String openUserPassword, session session) throws dbexcpException
    {
        parseToken dbNameToken = new parseToken();
        parseToken userToken = new parseToken();
        parseToken userPasswordToken = new parseToken();

        // The database name is uppercased once, and the same token also becomes the database part
        // of the user name below.
        dbNameToken.setStringValue(args.getDatabaseName().toUpperCase());
        userToken.setStringValue(openUserName);
        userPasswordToken.setStringValue(openUserPassword);

        this.databaseName = new defDatabaseName(dbNameToken);
        this.user = new defUser(new defUserName(dbNameToken, userToken), userPasswordToken);
        this.session = session;
        this.newDbCreated = args.isNewDBCreated();
    }

    /**
     * Validates the user's password (unless the database was just created)
     * and sets the default schema and path into the session.
     *
     * @exception com.taldevex.dbexcp.dbexcpException
     *
     */
    public void execute() throws dbexcpException
    {

        // A database created by this same request has no stored password to check yet, so
        // validation runs only for an existing database.
        if (!newDbCreated)
        {
            syscatStatic.validateUserPassword(user.getUserName().getUserName().getStringValue(), user.getPassword().getStringValue());
        }

        // Create a default schemaName called PBPUBLIC.
        // Simply set schemaName and Path, then when an object
        // name is supplied that is not fully qualified the default
        // schemaName and path is searched.
        session.setSchemaName("PBPUBLIC");
        // This fixed path searches PBPUBLIC before POINTBASE. setSchemaNameAndPath later replaces
        // it with a path built from the user's catalog entry.
        collxnVector path = new collxnVector();
        path.addElement("PBPUBLIC");
        path.addElement("POINTBASE");
        session.setCurrentPath(path);
    }

    /**
     * Set the boolean if the current command executed is a DBA command.
     *
     */
    public void setIsDBA(boolean isDBA)
    {
        // This must be set before setSchemaNameAndPath, because the DBA check runs at the end of
        // initSession.
        this.isDba = isDBA;
    }

    /**
     * getCommandId(): gets id for the command.
     *
     * @return command id
     */
    public int getCommandId()
    {
        return 10;
    }

    public parseToken getDatabaseName()
    {
        return this.databaseName.getDatabaseName();
    }

    public parseToken getPassword()
    {
        return this.user.getPassword();
    }

    public session getSession()
    {
        return this.session;
    }

    public defUserName getUserName()
    {
        return this.user.getUserName();
    }

    public void setDatabaseName(defDatabaseName name)
    {
        this.databaseName = name;
    }

    public void setPassword(parseToken password)
    {
        this.user.setPassword(password);
    }

    /**
	* setUserName: sets the user name on the user object and gives it the current database name.
	*/
    public void setUserName(defUserName name)
    {
        this.user.setUserName(name);
        // This copies whatever database name is held now, so setDatabaseName must come first or
        // the user keeps the old name.
        this.user.setDatabaseName(this.databaseName);
    }

    /**
     * Set the schemaName and path to the session.
     *
     * @exception com.taldevex.dbexcp.dbexcpException
     *
     */
    public void setSchemaNameAndPath() throws dbexcpException
    {
        // Call initialize schemaName and path.
        String userName = this.user.getUserName().getUserName().getStringValue();
        // This is uppercased to match the form used by the cdbase constructor.
        String dbName = this.databaseName.getDatabaseName().getStringValue().toUpperCase();
        initSession(dbName, userName);
    }

    /**
     * Initialize the session properties.
     *
     * @param dbName    database name
     * @param userName  user name
     * @exception com.taldevex.dbexcp.dbexcpException
     *
     */
    private void initSession(String dbName, String userName) throws dbexcpException
    {

        // Get the users entry from syscat, and get the default path
        syscatUsers userRow = syscatStatic.getUser(userName);
        String defaultPath = userRow.getDefaultPath();
        String currentSchemaName = null;

        // Evaluate the path.
        boolean foundSchema;

        // Get the schema from the default path for the name.
        // If found and user set in syscatUsers = to schemaName.
        // set the current schemaName.
        syscatSchemata schemaRow = null;
        collxnVector path = new collxnVector();
        // With no stored default path, the session gets an empty path and falls back to PBPUBLIC
        // as its schema.
        if (defaultPath != null)
        {
            StringTokenizer schemaNames = new StringTokenizer(defaultPath, ",");

            while (schemaNames.hasMoreTokens())
            {
                // Paths are written as "NAME, rest", so trimming removes the space after each
                // comma.
                String schemaName = schemaNames.nextToken().trim();
                // This is reset for each entry, so one missing schema does not hide the ones after
                // it.
                foundSchema = true;
                try
                {
                    schemaRow = syscatStatic.getSchema(schemaName);
                }
                catch (dbexcpException dbexcpException)
                {
                    // A schema in the path that no longer exists is skipped.
                    if (dbexcpException.getErrorCode() == 15013)
                    {
                        foundSchema = false;
                    }
                    else
                    {
                        // Only error 15013 marks a schema as skippable; any other failure aborts
                        // the whole session setup.
                        throw dbexcpException;
                    }
                }
                if (foundSchema)
                {
                    // The name comes from the catalog row rather than the path text, so the
                    // session sees the stored spelling.
                    String schema = schemaRow.getSchemaName();

                    // if the schemaName is user name then choose
                    // it for the default schemaName.
                    if (currentSchemaName == null)
                    {
                        // Only the first schema whose name matches the user, ignoring case,
                        // becomes the current schema; later matches are only added to the path.
                        if (schema.equalsIgnoreCase(userName))
                            currentSchemaName = schema;
                    }

                    // add the schemaName to the path.
                    path.addElement(schema);
                }
            }
        }

        // Fall back to the default schema.
        if (currentSchemaName == null)
            currentSchemaName = "PBPUBLIC";

        // Set the currentSchemaName and path in the session object.
        session.setSchemaName(currentSchemaName);
        session.setCurrentPath(path);

        // Set Userid into the session.
        session.setUserId(userRow.getUserId());

        // Get the database owner name and - set it in the session.
        syscatDatabases db = syscatStatic.getDatabase(dbName);
        // An empty owner name means no owner is recorded, and the session's owner fields are left
        // untouched.
        String dbOwnerName = db.getOwnerName();

        // If no database owner is set.
        // don't set any database related info.
        // else set database owner information.
        if (!dbOwnerName.equals(""))
        {
            // Check to verify that this owner is still associated with a user.
            syscatUsers dbUserRow = new syscatUsers();
            dbUserRow.putUserName(dbOwnerName);
            // This looks up a user row by the name put above and reports whether one exists.
            boolean found = dbUserRow.selectRow(2);
            if (!found)
            {
                // The owner is not a valid user; use the system user PBSYSADMIN instead.
                sessionManager.printErrorInfo("INTERNAL ERROR: Database owner " + dbOwnerName + " does not exist as a user in database " + db.getDatabaseName() + ". Temporarily setting system user PBSYSADMIN as database owner. Database should be unloaded and recreated using intended database owner.");
                // The substitute is logged and used only for this session; the stored owner name
                // is not changed.
                dbOwnerName = "PBSYSADMIN";
            }

            // Now we can safely finish setting dbowner information.
            session.setDBOwnerName(dbOwnerName);
            // The id is read after any substitution, so name and id always describe the same user.
            session.setDBOwnerId(syscatStatic.getUserId(dbOwnerName));
        }

        // set the current role (if set in user entry) in the session object
        String roleName = userRow.getDefaultRoleName();
        if (!roleName.equals(""))
        {
            // A stored default role is applied only if the user is a DBA or still holds that role.
            int roleId = syscatStatic.getRoleId(roleName);

            // check that this user still has the role that remains in the defaultRoleName field
            if (syscatStatic.isAuthIdDBA(userRow.getUserId()) || syscatStatic.checkForRolePriv(userRow.getUserId(), -1, roleId, false, false))
            {
                // set the role only if the user is a DBA or still holds the role
                session.setCurrentRoleName(roleName);
                session.setCurrentRoleId(roleId);
            }
            else
            {
                // generate a warning: role  is no longer valid for user
                Object[] msgArgs = { userName, roleName };
                // A stale role is reported as a statement warning, not an error, and the
                // connection goes on without a current role.
                session.addSQLStatementWarning(new dbexcpException(1024, msgArgs));
            }
        }

        // Check boolean set to see if user will need DBA privilege for last command.
        if (isDba && !syscatStatic.checkForDBA(session.getUserId(), session.getCurrentRoleId()))
        {
            // This runs last because checkForDBA uses the current role id, which may have just
            // been set above.
            throw new dbexcpException(15088);
        }
    }
}
