/*
 * Runs SQL text through an apiConnection with auto-commit off, and puts the connection's earlier
 * auto-commit setting back in a finally block. runDynamicSQL prepares one statement and binds each
 * enumerated String to a marker before a single execute. The static runSQL compiles and executes
 * an array of statements in turn on one statement object, using the current session when none is
 * given. m_SaveAutoCommitFlag carries the saved setting from getConnectionWithAutoOff to
 * runDynamicSQL's restore, so that helper must run first.
 */
package com.taldevex.command;

import com.taldevex.api.apiBindParameterString;
import com.taldevex.api.apiConnection;
import com.taldevex.api.apiStatement;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;

public class commandDDLJDBC
{
    // This class runs DDL and DCL against variable list of JDBC String possibly
    // with a parameterized binding.

    public void runDynamicSQL(session sessionObj, String sSQL, collxnIEnumerator colEnum)
        throws dbexcpException
    {
        apiConnection myConn;
        apiStatement stmt = null;
        // Runs before the try, so the finally block only restores a flag that this helper has
        // already saved.
        myConn = getConnectionWithAutoOff( sessionObj );
        try
        {
            stmt = myConn.prepareStatement(sSQL);
            // Bind all incoming values as VARCHAR.
            int markerNo = 0;
            // Markers are bound in enumeration order from index 0, and every element must be a
            // String. Each is bound as SQLVarChar.
            while (colEnum.hasMoreElements())
            {
                String value = (String)colEnum.nextElement();
                apiBindParameterString bindData =
                    new apiBindParameterString(markerNo, sqlDataTypeConstants.SQLVarChar, value);
                stmt.bind(bindData);
                markerNo++;
            }
            stmt.execute();
            colEnum.releaseResources();
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            myConn.setAutoCommit(m_SaveAutoCommitFlag);
        }
    }
    public static void runSQL(String sStatements[], session sessionObj)
        throws dbexcpException
    {
        apiConnection myConn;
        apiStatement stmt = null;
        myConn = new apiConnection(sessionObj);
        // Saved before auto-commit is switched off, so the finally block can put back the caller's
        // setting even when a statement fails.
        boolean bSaveAutoCommitFlag = myConn.getAutoCommit();
        try
        {
            myConn.setAutoCommit(false);
            stmt = myConn.createStatement();
            // Statements run in array order, and the first exception stops the loop; an empty
            // array executes nothing.
            for (int statementNo=0; statementNo < sStatements.length;  statementNo++)
            {
                stmt.compile(sStatements[statementNo]);
                stmt.execute();
            }
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
            myConn.setAutoCommit(bSaveAutoCommitFlag);
        }
    }
    public static void runSQL(String sStatements[])
        throws dbexcpException
    {
        runSQL( sStatements, getSessionManager().getCurrentSession() );
    }

    private apiConnection getConnectionWithAutoOff( session sessionObj )
        throws dbexcpException
    {
        // A null session falls back to the session manager's current session.
        apiConnection myConn = new apiConnection((sessionObj == null)?
            getSessionManager().getCurrentSession(): sessionObj);
        m_SaveAutoCommitFlag = myConn.getAutoCommit();
        myConn.setAutoCommit(false);
        return myConn;
    }
    private static sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }                    

    /**
     * Written by getConnectionWithAutoOff and read back in runDynamicSQL's finally block.
     */
    boolean m_SaveAutoCommitFlag = false;
}
