package com.taldevex.dconnect;

import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defUserName;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import java.sql.SQLException;

/**
 * Disconnect command: rolls back the open transaction and then removes the session.
 */
public class dconnectCommand extends commandDDL
{
    private defUserName m_UserName = new defUserName();
    private session     m_Connection;

    /**
    * Constructor
    */
    public dconnectCommand()
    {
        super();
        // The default constructor makes a new session rather than using an existing one.
        m_Connection = new session();
    }

    public dconnectCommand(session connection)
    {
        super();
        m_Connection = connection;
    }

    /**
    * Executes this command.
    */
    public void execute()
        throws dbexcpException
    {
        // The DISCONNECT statement holds no connection of its own: it ends the connection of
        // the current session as Connection.close() does, which runs this command again with
        // that connection's session.
        if (m_Connection.getJDBCConnection() == null)
        {
            try
            {
                getSessionManager().getCurrentSession().getJDBCConnection().close();
            }
            catch (SQLException e)
            {
                throw new dbexcpException(dbexcpException.dbexcpNoConnectionExists);
            }
            m_Connection = null;
            return;
        }

        //------------------------------------------
        // Roll back the current transaction.
        //------------------------------------------
        recoveryManager recMgr = recoveryManager.getRecoveryManager();
        // The rollback must come before deleting the session so the session's work is undone.
        recMgr.rollbackTxn();

        //------------------------------------------
        // Delete the current session.
        //------------------------------------------
        getSessionManager().deleteSession();
        // After execute the command no longer holds a session, so getConnection returns null.
        m_Connection = null;
    }

    /**
    * Get an int command identifier.
    * @return an int command identifier.
    */
    public int getCommandId()
    {
        return commandConstants.DCONNECT;
    }

    /**
    * Get the connection.
    * @return the connection session
    */
    public session getConnection()
    {
        return m_Connection;
    }

    /**
    * Set the user name.
    */
    public void setUserName( defUserName username )
    {
        // Adds the name to the command's own user name object rather than replacing it.
        m_UserName.addUserName(username.getUserName());
    }

    /**
    * Get a reference to the session manager.
    * @return a reference to the session manager.
    */
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }
}
