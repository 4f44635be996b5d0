package com.taldevex.cuser;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDatabaseName;
import com.taldevex.def.defUserName;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

/**
 * Object that parses a CREATE USER command.
 */
public class cuserParser extends parseDDL
{

	//=========================================================================
    // Public Methods of this class
	//=========================================================================

	/**
     * Parse the CREATE USER command source; 
     * see cuserCommand.
     */
	public void parseCommand()
    throws dbexcpException
	{
		// The command is registered first and then filled in clause by clause, so the clauses must
		// come in this order: user, password, database.
		cuserCommand command = new cuserCommand();
		setCommand(command);

        // create user <user>
        defUserName userName = parseUserName();
        command.setUserName(userName);

        // create user <user> identified by <password> [encrypted]
        if (parseOptionalTerm(PARSE_TYPE_PASSWORD) == true)
		{
			parseToken password = parseUserPassword();

            //Ordinary password will be set as incomming to DBServer
			command.setPassword(password);
            // Reset to false so a plain IDENTIFIED BY password is hashed at execute time; only the
            // trailing optional term switches it to true.
            command.setIsPasswordEncrypted(false);
            
            // create user <user> identified by <password> encrypted
			if (parseOptionalTerm(280) == true)
			{
                //Indicate the password has been encrypted by Client
                command.setIsPasswordEncrypted(true);
			}
        }
        else //no password specified
        {
            //Set up an empty password
            parseToken password = new parseToken();
            // With no password clause an empty string is stored, so execute always has a password
            // token to read and hash.
            password.setStringValue(""); 
			command.setPassword(password);
        }        

		// create user <user> identified by <password> on <database>

        if (parseOptionalTerm(PARSE_TYPE_IN) == true)
			command.setDatabaseName(parseDatabaseName());
		else
		{
            //Set up current database session name
            parseToken databaseToken = new parseToken();
            
            // Without an explicit database term, the user is created in the database of the
            // current session.
            String currentDatabase = 
                getSessionManager().getCurrentSession().getDatabaseName();
            
            databaseToken.setStringValue(currentDatabase);

            //default is to use the current databasename
			command.setDatabaseName( new defDatabaseName(databaseToken) );
		}

	}

    /**
     * The Session Manager
     *
     * @return sessionManager
     */
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }

}
