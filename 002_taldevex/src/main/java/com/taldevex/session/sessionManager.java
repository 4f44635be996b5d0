/*
 * Tracks every open session of the process in one id-keyed table and binds a session to each
 * calling thread through a ThreadLocal, which getCurrentSession and the static logging helpers
 * read. addSession and addInternalSession each create a session, register and count it, and make
 * it the thread's current session; deleteSession reverses this for the thread's current session.
 * Internal sessions are counted separately, so the connections limit from the process properties
 * applies only to user sessions. The transaction and temporary-table queries filter sessions by
 * the database id of the current session. The table's own monitor guards registration, removal and
 * the transaction scans.
 */
package com.taldevex.session;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.database.databaseTraceLog;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.WalPosition;

import java.sql.SQLException;

public class sessionManager
{

// ***************************************************************************
//
// Public
//
// ***************************************************************************

    public static sessionManager getSessionManager()
    {
		// Created on the first call and returned by every later one. The constructor is private,
		// so this is the only way to obtain the manager.
		if (m == null)
			m = new sessionManager();
        return m;
    }


    public Session addSession(String databaseURL)
        throws dbexcpException
    {
	// Opens a session under a fixed public user name and password.
	return  addSession("PBPUBLIC", "PBPUBLIC", databaseURL);
    } //addSession(databaseURL)

    public void verifyMultipleDatabases (String databaseURL)
        throws dbexcpException
    {
	// Runs only when at least one user session exists, and compares the requested name, ignoring
	// case, against just the first session the enumeration yields. If that session is internal, no
	// error is raised.
	if ((sessionCount - internalSessionCount) > 0) {
		collxnIEnumerator e = sessions.elements();
		if (e.hasMoreElements()) {
			Session s = ((Session) e.nextElement());
			String oldURL = s.getDatabaseName();
			if(s.getInternal() == false && !oldURL.equalsIgnoreCase (databaseURL)) {
				throw new dbexcpException (2006, "Unable to open two databases " + oldURL + " and "
				 + databaseURL + " at the same time on server option");
			}
		}
	}

    }


    public Session addSession(String sUserName, String sPassword, String sDBURL)
        throws dbexcpException
    {
        Session session = null;
        synchronized(sessions)
        {
            // The database is looked up before the limit check, while the lock is held.
            database db = databaseManager.getDatabaseManager().getDatabase(sDBURL);

            int maxSessions = dbgaMain.getProcessIniProps().getIntValue("connections");
            // A connections value of 0 means no limit, and internal sessions are subtracted before
            // comparing. Example: with connections 5 and 7 sessions of which 2 are internal, 5 >=
            // 5, so the call fails with 83003 and nothing is registered.
            if (maxSessions != 0 && (sessionCount - internalSessionCount) >= maxSessions)
            {
                Object oSqlArgs[] = new Object[] { new Integer(maxSessions) };
                throw new dbexcpException(83003, oSqlArgs);
            }
				
            // After registration the calling thread's current session becomes the new one and the
            // database's session count is raised, both still under the lock.
            session = new Session(db, sUserName, sPassword, sDBURL);
            sessions.put(session.getSessionId(), session);
            sessionCount ++;

	    	/* setting session object of current thread to new session object for API calls */ 		
	    	setCurrentSession(session);

			//--increment connection count for this database
			session.getDatabase().incSessionCount();
        }

        return session;
    } // addSession(sUserName, sPassword, sDBURL)


    //Used for internal queries.
    public Session addInternalSession(Session session) throws dbexcpException
    {
	// The new session shares the user session's database, properties object and the very same
	// sqlPath vector. It copies schema, client host and batch size, and runs with result limit 2,
	// autocommit off and the internal flag set. It is counted in both sessionCount and
	// internalSessionCount and replaces the caller's session as the thread's current session.
	Session rc = null;
        synchronized(sessions)
        {
	    //internal sessions are not counted against the max connections,
	    //so max connections are not checked here.

		rc = new Session(session.getDatabase(),
				"INTERNAL_SYSTEM_ADMINISTRATOR","INTERNAL_PASSWORD_PLACEHOLDER",session.getDatabaseName(),
				session.getSessionProps());

		rc.setSchema(session.getSchema()); //--set the schema same as user session
		rc.setSqlPath(session.getSqlPath()); //--set sql path same as user session
		rc.setClientHost(session.getClientHost());
		rc.setBatchSize(session.getBatchSize());
		rc.setResultLimit(2);
		rc.setAutoCommit(false);
		rc.setInternal(true);
		
        sessions.put(rc.getSessionId(), rc);
        sessionCount++;
        internalSessionCount++;

	    	/* setting session object of current thread to new session object for API calls */ 		
	    	setCurrentSession(rc);

			//--increment connection count for this database
			rc.getDatabase().incSessionCount();
        }

        return rc;
    } 

    public void setCurrentSession(Session session)
    {
    	// Affects only the calling thread; other threads keep their own binding.
    	currentSession.set(session);
    }


    public void terminateAllSessions()
        throws dbexcpException
    {
        synchronized(sessions)
        {
            // Each session's connection is closed in turn. An SQLException is logged and the loop
            // moves on to the next session.
            for(collxnIEnumerator e = sessions.elements(); e.hasMoreElements();)
            {
                Session session = (Session)e.nextElement();

                try
                {
                    //close the connection and the underlying session information with it
		    session.getConnection().close();
                }
                catch(SQLException sqe)
                {
				getTraceLog2().printErrorInfo(sqe.toString());
                }
            }

            sessions.clear();
        }
    }

	/**
	 * Collects the matching sessions while holding the sessions lock, then closes them from that
	 * copy, so closeInternal may remove entries without disturbing the enumeration.
	 */
	public void terminateAllCurrentDBSessions(database thisDB)
		throws dbexcpException
	{
		// Sessions are matched by database id rather than by database object.
		int targetDBId = thisDB.getDbid();

		collxnVector targets = new collxnVector();
		synchronized(sessions)
		{
			for(collxnIEnumerator se = sessions.elements(); se.hasMoreElements();)
			{
				Session s = (Session)se.nextElement();
				if (s.getDatabase().getDbid() == targetDBId)
					targets.addElement(s);
			}
		}

		collxnIEnumerator e = targets.elements();
		while(e.hasMoreElements())
		{
			Session session = (Session)e.nextElement();

			try
			{
				session.getConnection().closeInternal(); 
			}
			catch(SQLException sqe)
			{
				getTraceLog2().printErrorInfo(sqe.toString());
			}
		}
	}

    public void deleteSession()
        throws dbexcpException
    {
        deleteSession(true);
    }

    /**
	*	Resolves the temp tables of the current session before
	*	taking the lock on the sessions table, then removes the session.
	*
	**/
    public void deleteSession(boolean commit)
        throws dbexcpException
    {
	 	getCurrentSession().resolveTempTables(true);
       	 	synchronized(sessions)
        	{
			// The current session is read again under the lock. The commit flag and the
			// manager-wide ignoreXA flag are passed on to the database, and internalSessionCount
			// drops only for sessions flagged internal.
			Session session = getCurrentSession();
           		sessions.remove(session.getSessionId());
           		sessionCount--;
						if(session.getInternal() == true) internalSessionCount--;

			//--decrement connection count for this database
			session.getDatabase().decSessionCount(commit, ignoreXA);
        	}

    }

    /**
     * Returns null on a thread that never set a session, since the ThreadLocal has no initial
     * value.
     */
    public static Session getCurrentSession(){
    	return (Session)currentSession.get(); 
    }

	//helper for logging
    public static database getCurrentDatabase()
    {
	// Null when the thread has no current session, so logging callers can run before any session
	// exists.
	database tmp = null;
    	if(((Session)currentSession.get()) != null )
    	    tmp = ((Session)currentSession.get()).getDatabase();
	
	return tmp; 

    }


    public void setIgnoreXA()
    {
        // Once set, it stays true for the manager's lifetime; no method here resets it.
        ignoreXA = true;
    }

    public collxnIntToObjHashtable getSessions()
    {
        return sessions;
    }

    public boolean getNewEmbeddedFlag()
    {
        return newEmbeddedFlag;
    }

    public void setNewEmbeddedFlag(boolean newEmbeddedFlag)
    {
	// The flag is static, so the change is seen process-wide.
	sessionManager.newEmbeddedFlag = newEmbeddedFlag;
    }


    public boolean getServerFlag()
    {
        return serverFlag;
    }


    public void setServerFlag()
    {
	serverFlag = true;
    }

    /**
      * Return the list of all the txn on the given database, It returns 
      * only local txn and ignore XA txn
      */
    public collxnVector getTxnList() throws dbexcpException
    {
        collxnVector v = new collxnVector();
        transxnBase t = null;
	// Only sessions on the current session's database are scanned, and transactions that have an
	// XA base are skipped. The result is a new vector built for this call.
	int reqDB = sessionManager.getCurrentDatabase().getDbid(); 

		synchronized(sessions)
        {
            for(collxnIEnumerator e = sessions.elements(); e.hasMoreElements();)
            {
                Session session = (Session)e.nextElement();

		if (session.getDatabase().getDbid() != reqDB)
			continue; 

                t = session.getTransaction();
                if(t != null && t.getXABase() == null)
                {
                    v.addElement(t);
                }
            }
        }
        return v;
    }

    /**
     * Returns the lsn of the earliest txn
     */
    public WalPosition getEarliestLSN() throws dbexcpException
    {
	// minLSN starts null and each active transaction's getMinimumLSN receives the running value.
	// The result is therefore null when no session on this database has a transaction.
	int reqDB = getCurrentSession().getDatabase().getDbid(); 
        WalPosition minLSN = null;
        transxnBase t = null;

		synchronized(sessions)
        {
            for(collxnIEnumerator e = sessions.elements(); e.hasMoreElements();)
            {
                Session session = (Session)e.nextElement();

		if (session.getDatabase().getDbid() != reqDB)
			continue; 

                t = session.getTransaction();
                if(t != null)
                    minLSN = t.getMinimumLSN(minLSN);
            }
        }
        return minLSN;
    }
    // need to check for multiple sessions with the same temp table name
    public boolean isTempTableActive(int tableId) throws dbexcpException
    {
        // Scans sessions on the current session's database, skipping the current session itself,
        // and answers true as soon as one holds a temp table with this id. With no user sessions
        // it returns false at once.
        if ((sessionCount - internalSessionCount) > 0)
        {
            int reqDB = getCurrentSession().getDatabase().getDbid();
		    for(collxnIEnumerator e = sessions.elements(); e.hasMoreElements();)
		    {
		        Session session = (Session)e.nextElement();

		        if (session.getDatabase().getDbid() != reqDB)
	                    continue;

			if (session != getCurrentSession()) {
            			if(session.hasTempTable(tableId) == true) {
                			return true;
            			}
			}
            }
        }

        return false;
    }

    public static synchronized int getNextSessionId()
    {
        // Pre-increment from 0, so the first id handed out is 1. Because the method is static
        // synchronized, concurrent constructors get distinct ids.
        return ++sessionIdCounter;
    }

    public String toString()
    {
        StringBuffer sb;
        sb = new StringBuffer();

        synchronized(sessions)
        {
            // A dbexcpException from any session stops the listing, and the text built up to that
            // point is still returned.
            try {
                for (collxnIEnumerator sEnum = sessions.elements(); sEnum.hasMoreElements();)
                {
                    Session session = (Session)sEnum.nextElement();

                    sb.append("User: " + session.getUserName() + "\r\n");
                    sb.append("  Current Schema: " + session.getSchema() + "\r\n");
                    sb.append("  Database: " + session.getDatabaseName() + "\r\n");
                    sb.append("  Isolation Level: " + session.getIsolationLevel() + "\r\n");
                    sb.append("  SQL Path: ");

                    collxnVector sqlPath = session.getSqlPath();

                    for (collxnIEnumerator e = sqlPath.elements(); e.hasMoreElements();)
                    {
                        String str = (String)e.nextElement();

                        sb.append(str + ";");
                    }

                    sb.append("\r\n");
                    sb.append("  Is Read Only: " + session.isReadOnly() + "\r\n");
                    sb.append("  Is Auto Commit: " + session.getAutoCommit() + "\r\n");
                    sb.append("\r\n");
                }
            } catch (dbexcpException e) {
				e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public int getSessionCount()
    {
		return sessionCount;
    }

    public static boolean isDebugLogOn(int level)
    {
		// Without a trace log, meaning no current session and no single-database mode, debug
		// logging counts as off.
		if (getTraceLog2() != null)
			return getTraceLog2().isDebugLogOn(level);

		return false;
	}
 
    public static void printDebugInfo(int level, String msg)
    {
		databaseTraceLog traceLog = getTraceLog2();

		if (traceLog != null)
			traceLog.printDebugInfo(level, msg);	
    }

    public static void printDebugInfo(String msg)
    {
		databaseTraceLog traceLog = getTraceLog2();

		if (traceLog != null)
			traceLog.printDebugInfo(msg);	
    }


    public static void printErrorInfo(String msg)
    {
		databaseTraceLog traceLog = getTraceLog2();

		if (traceLog != null)
			traceLog.printErrorInfo(msg);	
    }

    public static void printErrorInfo(String msg, Exception exp)
    {
		databaseTraceLog traceLog = getTraceLog2();

		if (traceLog != null)
			traceLog.printErrorInfo(msg, exp);	
    }

    /**
     * Prefers the current session's database log. With no current session it falls back to
     * database 0 only in single-database mode and otherwise returns null, which every print helper
     * checks.
     */
    private static databaseTraceLog getTraceLog2()
    {
	if (getCurrentSession() == null) {
        if (databaseManager.isSingleDb()) {
            //tracelog for logging
            return databaseManager.getDatabaseManager().getDatabase(0).getTraceLog(); 
        } else {
            return null; 
        }
    } else {
		return getCurrentSession().getDatabase().getTraceLog();
	}
    }

    private sessionManager()
    {
        sessions = new collxnIntToObjHashtable(23);
    }

// ***************************************************************************
//
// Private
//
// ***************************************************************************

    private static sessionManager m = null;
    /**
     * Process-wide flags, static even though their getters and setters are instance methods.
     */
    private static boolean newEmbeddedFlag = false;	
    private static boolean serverFlag = false;
    private collxnIntToObjHashtable sessions;
    /**
     * sessionCount includes internal sessions. internalSessionCount lets the limit check and the
     * user-session checks subtract them.
     */
    private int sessionCount = 0;
	private boolean ignoreXA = false;

	// internal session counter, so that we do not include internal
	// session as part of max connections check. 
	private int internalSessionCount = 0;

    /**
     * Only getNextSessionId reads or changes this, under the class lock.
     */
    private static int sessionIdCounter = 0;

    //the current session for a given thread
    private static ThreadLocal currentSession = new ThreadLocal();

}
