package com.taldevex.command;

import com.taldevex.api.ApiConnection;
import com.taldevex.api.SqlStatement;
import com.taldevex.api.StringValue;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;

public class SqlBatchExecutor {

    /**
     * The auto commit mode saved by beginSession and restored by bulkInsert; it is shared by all
     * calls on one instance.
     */
    boolean savedFlag = false;

    // Prepares the statement, binds each string of the enumeration to the
    // next parameter and executes it once, with triggers disabled meanwhile.
    public void bulkInsert(UserSession session, 
                           String sql, 
                           collxnIEnumerator objects) 
        throws dbexcpException {
    
        ApiConnection cnt = beginSession(session);
        SqlStatement stmt = null;

        int count = 0;
        boolean trgflag = false;
        transxnBase transxn = (session != null ? session
            : SqlBatchExecutor.getManager().getCurrentSession()).getTransaction();
        try {
            // Triggers are re-enabled in the finally block only when this call disabled them, so
            // an outer disable remains in force.
            if (!transxn.isTriggerDisabled()) {
                transxn.disableTrigger();
                trgflag = true;
            }

            stmt = cnt.prepareStatement(sql);
            count = 0;
            while (objects.hasMoreElements()) {
                // Each string is bound as type 12 at the next position, starting at 0, and the
                // statement executes once after all of them are bound.
                stmt.setParameter(new StringValue(
                    count, 12, (String)objects.nextElement()));                
                ++count;
            }
    
            stmt.execute();

            // Batch is done!
            objects.releaseResources();

        } finally {
            if (stmt != null)
                stmt.close();
            if (trgflag)
                transxn.enableTrigger();

            // The saved mode is restored on the connection, but the connection itself is never
            // closed here.
            cnt.setAutoCommit(savedFlag);
        }

    }
    
    // Executes each statement on a new connection of the session, with auto
    // commit off
    public static void executeStatements(final String[] statements, 
            final UserSession session) throws dbexcpException {

        /* create a new connection from session */
        final ApiConnection cnt = new ApiConnection(session);
        /* save the auto commit mode */
        final boolean saved = cnt.isAutoCommit();
        String stmtsql;
        SqlStatement stmt = null;
        // Auto commit is off for the whole list, so the statements share one transaction until the
        // mode is restored in the finally block.
        try {
            /* disable auto commit */
            cnt.setAutoCommit(false);
            
            /* create statement object */
            stmt = cnt.createStatement();

            /* set SQL statement and execute */
            for (int i = 0; i < statements.length; i++) {
                stmtsql = statements[i];
                stmt.setSql(stmtsql);
                stmt.execute();
            }
        } finally {
            /* close the statement */
            if (stmt != null)
                stmt.close();

            /* Restore the auto commit mode */
            cnt.setAutoCommit(saved);
        }
    }
    
    /* Runs the statements on the current session */
    public static void executeOnCurrentSession(final String[] statements)
        throws dbexcpException {
        final sessionManager transxnManager        
            = SqlBatchExecutor.getManager();
        executeStatements(statements, 
            transxnManager.getCurrentSession());
    }

    // Opens an API connection on the session, or on the current one, with
    // auto commit off
    private ApiConnection beginSession(UserSession session)
        throws dbexcpException {

        UserSession mySession;
        // A null session means the current session of the session manager.
        if (session == null) {
            sessionManager sessionManager2 =
                SqlBatchExecutor.getManager();
            mySession = sessionManager2.getCurrentSession();                
        } else
            mySession = session;
        ApiConnection cnt = new ApiConnection(mySession);
    
        // Save the flag to reset
        savedFlag = cnt.isAutoCommit();
        cnt.setAutoCommit(false);
    
        return cnt;
    }

    private static sessionManager getManager() {
        return sessionManager.getSessionManager();
    }
};
