package com.taldevex.cuser;

import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.crypto.cryptoMD5;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.defDatabaseName;
import com.taldevex.def.defUser;
import com.taldevex.def.defUserName;
import com.taldevex.dt.dtDateTime;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatUsers;

/**
 * Object that maintains information about a CREATE USER command.
 */
public class cuserCommand extends commandDDL
{  
    //=========================================================================
    // Member Variables of this class
    //=========================================================================
    
	/**
	 * The user to be created.
	 */
	private defUser m_User;
    
    /**
     * Boolean to indicate whether password is encrypted or not.
     */
    private boolean m_IsPasswordEncrypted;

	//=========================================================================
    // Public Methods of this class
	//=========================================================================
    
    /**
     * Default constructor.
     */
    public cuserCommand()
	{
        // Created here so the setters can fill in the user's parts as the parser reaches each
        // clause.
        m_User = new defUser();
	}

	/**
     * Execute the CREATE USER compiled command.
	 *
     * Create a row in the SYSUSERS table - encoded passwords
     *
	 */
    public void execute()
        throws dbexcpException
	{
        // The digest is computed even when the password arrives already encoded; only the
        // plain-password branch below uses it.
        cryptoMD5 md = new cryptoMD5();
        // Fold the password as the connect folds it (connection.convertUserInfoToUppercase).
        String password = getPassword();
        // Only a property value equal to Boolean.TRUE folds the password; a String "true" or a
        // missing property leaves its case unchanged.
        if (Boolean.TRUE.equals(dbgaProperties.getProperty("connection.convertUserInfoToUppercase")))
            password = password.toUpperCase();
        md.update(password.getBytes(), 0, password.getBytes().length);
        // The digest bytes become a String through the platform default charset and are then
        // uppercased, so a password check must derive its value the same way to match.
        String passwd = new String(md.digest()).toUpperCase();
        
        // add the catalog entry
        syscatUsers users = new syscatUsers();
        users.putDatabaseId(syscatStatic.getDatabaseId(getDatabaseName()));
        users.putUserName(getUserName());
		// A fresh id is taken from the catalog header counter before the insert is attempted.
		users.putUserId(syscatHeaderPageStatic.incrementNextSystemCatalogId());

        // An already-encoded password is stored exactly as given: it is neither folded to
        // uppercase nor hashed again.
        if (!m_IsPasswordEncrypted) //store the encoded password
            users.putPassword(passwd);
        else //its already encoded
            users.putPassword(getPassword());
		
        dtDateTime creation = new dtDateTime();
        users.putCreation(creation.getCurrentTimestamp());
        users.putDefaultPath("PUBLIC, POINTBASE");  // default path

        // Any false result from the insert is reported as a duplicate user name.
        if (users.insertRow() == false)
        {
            Object[] params = { getUserName() };
            throw new dbexcpException(dbexcpException.dbexcpUserAlreadyExists,params);
        }
	}

	/**
     * Return the command id constant for this command.
	 * 
     * @return int command constant for this command.
	 *
	 */
	public int getCommandId()
	{
        return ( commandConstants.CUSER );
	}

	/**
     * Gets the database name for the database that this user is 
     * being created.
	 *
     * @return the name of the database that this user is created.
	 */
	public String getDatabaseName()
	{
		return ( m_User.getUserName().getDatabaseName().
             getStringValue() );
	}

	/**
     * Gets the password for the user to be created.
	 *
	 * @return the user's password.
	 */
	public String getPassword()
	{
		return ( m_User.getPassword().getStringValue() );
	}

	/**
     * Gets the name of the user to be created.
	 *
	 * @return the user's name.
	 */
	public String getUserName()
	{
		return ( m_User.getUserName().getUserName().getStringValue() );
	}

    /**
     * Sets the database name for the database that this user is 
     * being created.
     * 
     * @param databaseName the name of the database that this user is created.
     */
    public void setDatabaseName(defDatabaseName databaseName)
    {
        m_User.setDatabaseName(databaseName);
    }

    /**
     * Sets the password for the user to be created.
     * 
     * @param password the password.
     */
    public void setPassword(parseToken password)
    {
        m_User.setPassword(password);
    }

    /**
     * Sets the name of the user to be created.
     * 
     * @param userName the user's name.
     */
    public void setUserName(defUserName userName)
    {
        m_User.setUserName(userName);
    }

    /**
     * Sets whether the given password is already encoded,
     * in which case it is stored without encoding it again.
     */
    public void setIsPasswordEncrypted(boolean isPasswordEncrypted)
    {
        m_IsPasswordEncrypted = isPasswordEncrypted;
    }
}
