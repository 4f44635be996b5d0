package com.taldevex.connect;

import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.defDatabaseName;
import com.taldevex.def.defUser;
import com.taldevex.def.defUserName;
import com.taldevex.parse.parseToken;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;

/**
 * {@code connectCommand} is the command used to execute a connect
 * statement.
 * 
 * @see com.taldevex.command.commandDDL
 * 
 */
public class connectCommand extends commandDDL
{
	private defDatabaseName m_DatabaseName;
	private defUser m_User;
	private session m_Session;
	private boolean m_Startup;

	/**
	 * Default constructor.
	 */
	public connectCommand()
	{
		m_DatabaseName = new defDatabaseName();
		m_User = new defUser();
		m_Session = null;
		m_Startup = false;
	}
  /**
	 * Constructor
	 */
	public connectCommand(String databaseName, String userName,
			String password, boolean startup) throws dbexcpException
	{
		// Create Tokens
		parseToken databaseToken = new parseToken();
		parseToken userToken = new parseToken();
		parseToken passwordToken = new parseToken();

		// Preset

		databaseToken.setStringValue(databaseName);
		userToken.setStringValue(userName);
		passwordToken.setStringValue(password);

		// Create name
		m_DatabaseName = new defDatabaseName(databaseToken);
		// The user name is built from both the database and user tokens, which ties the user to
		// that database.
		m_User = new defUser(new defUserName(databaseToken, userToken),
				passwordToken);
		m_Session = null;
		m_Startup = startup;
	}

	/**
	 * Return password
	 */
	public parseToken getPassword()
	{
		return (m_User.getPassword());
	}

	/**
	 * Set the password
	 */
	public void setPassword(parseToken password)
	{
		m_User.setPassword(password);
	}

	/**
	 * Get Database Name
	 * 
	 * 
	 */
	public parseToken getDatabaseName()
	{
		return (m_DatabaseName.getDatabaseName());
	}

	/**
	 * Get the session.
	 * 
	 * 
	 */
	public session getSession()
	{
		return (m_Session);
	}

	/**
	 * Set database name
	 */
	public void setDatabaseName(defDatabaseName databaseName)
	{
		m_DatabaseName = databaseName;
	}

	/**
	 * Get User Name
	 * 
	 * 
	 */
	public defUserName getUserName()
	{
		return (m_User.getUserName());
	}

	/**
	 * Set User name
	 */
	public void setUserName(defUserName userName)
	{
		// Rebinds the user to the current database name, so set the database name before the user
		// name.
		m_User.setUserName(userName);
		m_User.setDatabaseName(m_DatabaseName);
	}

	/**
	 * Connects based on user name and password. Unless starting up, the user
	 * name and password are validated; then a session is created and its
	 * cache context, schema and path are initialized.
	 * 
	 * @return Nothing.
	 * @exception dbexcpException
	 */
	public void execute() throws dbexcpException
	{
		// Get username and password
		String userName = m_User.getUserName().getUserName().getStringValue()
				.toUpperCase();
		String userPassword = m_User.getPassword().getStringValue();
		if (Boolean.TRUE.equals(dbgaProperties.getProperty("connection.convertUserInfoToUppercase")))
			userPassword = userPassword.toUpperCase();
		String databaseName = m_DatabaseName.getDatabaseName()
				.getStringValue().toUpperCase();

		// At startup the password check is skipped and a session is created without validation.
		if (m_Startup == false)
			syscatStatic.validateUserPassword(databaseName, userName,
					userPassword);
		// Create session
		m_Session = sessionManager.getSessionManager().addSession(userName,
				userPassword, databaseName);
		// Initialize connect
		m_Session
				.setCacheContext(cacheManager.getCacheManager().getCacheContext());
		// Set schema name: the public schema that startupMain.addStdPbpublicSchema files
		m_Session.setSchemaName("PBPUBLIC");
		// path:
		collxnVector path = new collxnVector();
		path.addElement("PBPUBLIC");
		path.addElement("POINTBASE");
		m_Session.setCurrentPath(path);
	}
}
