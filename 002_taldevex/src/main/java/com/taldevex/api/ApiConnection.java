/*
 * Connects a client to a database session and drives that session's transactions: connectDatabase
 * builds the session through CreateDatabaseCommand and ConnectHandshake, and most later calls
 * require it, failing with 2003 once close has cleared it. Local commits and rollbacks, the
 * statement-level autocommit decision and the XA branch lifecycle (start, end, prepare, commit,
 * rollback) run under a per-connection lock, while a static lock serializes connect and close
 * across all connections. XA calls move a branch through XaStateMachine states and attach or
 * detach it on the session. Session-dependent settings fall back to fixed defaults when no session
 * exists.
 */
package com.taldevex.api;

import com.taldevex.backup.backupListener;
import com.taldevex.backup.backupTables;
import com.taldevex.cache.cacheManager;
import com.taldevex.cdbase.CreateDatabaseCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.connect.ConnectHandshake;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dconnect.DisconnectCommand;
import com.taldevex.exclude.excludeList;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.restore.restoreTables;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.CatalogIds;
import com.taldevex.tools.toolsBackupTable;
import com.taldevex.transxn.FlushLog;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.transxn.transxnRollback;
import com.taldevex.transxn.transxnXAManager;
import com.taldevex.transxn.transxnXid;
import com.taldevex.wal.WalManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Hashtable;

import javax.transaction.xa.XAResource;

public class ApiConnection
{
    private Session session;
    /**
     * Per-connection monitor held by transaction, XA, backup and restore operations and by close;
     * getLock exposes it so callers can share it.
     */
    private Object lock = new Object();
    /**
     * Shared by every instance: connectDatabase and close hold it, so only one connect or
     * disconnect runs at a time.
     */
    private static Object classLock = new Object();
    /**
     * Nesting counter changed through adjustDepth; endStatementTxn and rollbackIfAutoCommit only
     * end the transaction at depth 1 or less.
     */
    private int depth;
 	private boolean apiCacheEnabled = true;
    private boolean xaConnection = false;
    private boolean useChecksum = false;
    private boolean useHoldable = false;
    /**
     * debugLog and holdAcrossCommit are read once from database properties by getBooleanProperty,
     * guarded by propsLoaded.
     */
    private boolean debugLog, holdAcrossCommit, propsLoaded = false;
    /**
     * Cached session properties, loaded once by loadStreamProperties under streamPropsLoaded.
     */
    private boolean streamChecksize;
    private boolean streamUseLength;
    private boolean streamPropsLoaded = false;

    public ApiConnection(Hashtable properties) throws dbexcpException
    {
    	new ThreadLocal();
    	// Stores the properties for the current thread; connectDatabase clears them with
    	// removeThLocal when it finishes.
    	dbgaMain.setThLocal(properties);
        // There is no session until connectDatabase succeeds; calls that check the session throw
        // 2003 before that.
        session = null;
        // Statements created later get caching turned off when the apiCache class is excluded.
        apiCacheEnabled = ! excludeList.getExcludeList().isClassExcluded("apiCache");
    }

    public ApiConnection(Session session) throws dbexcpException
	{
		this.session = session;
        apiCacheEnabled = ! excludeList.getExcludeList().isClassExcluded("apiCache");
	}

    public void setAutoCommit(boolean autoCommit) throws dbexcpException
    {
        checkSession();
        session.setAutoCommit(autoCommit);
    }

    public boolean isAutoCommit() throws dbexcpException
    {
        checkSession();
        return session.getAutoCommit();
    }

    public void setReadOnly(boolean readOnly) throws dbexcpException
    {
        checkSession();
        session.setReadOnly(readOnly);
    }

    /**
     * The value is stored as the session's transaction name.
     */
    public void setSessionProperty(String value) throws dbexcpException
	{
		checkSession();
		getSession().setTransactionName(value);
		}
		
    public boolean isReadOnly() throws dbexcpException
    {
        checkSession();
        return session.isReadOnly();
    }

    public void connectDatabase(String dbname, String username, String password, int jdbcMajor, Connection underlyingConn) throws dbexcpException
    {
	    synchronized ( classLock )
	    {
			       
        // A missing user or password falls back to the PBPUBLIC account with the catalog's default
        // password; PUBLIC/PUBLIC, compared case-insensitively, is mapped to PBPUBLIC/PBPUBLIC.
        if(username == null || password == null)
        {
        	username = "PBPUBLIC";
        	password = SystemCatalog.getDefaultPassword("PBPUBLIC");
		}
		else if (username.toUpperCase().equals("PUBLIC") && password.toUpperCase().equals("PUBLIC"))
		{
			username = "PBPUBLIC";
			password = "PBPUBLIC";
		}


        CreateDatabaseCommand cmd = new CreateDatabaseCommand(dbname, username, password, jdbcMajor); 

        cmd.execute();
        
        // The command may replace the credentials, so the handshake uses the values it reports
        // back.
        username = cmd.getUserName();
        password = cmd.getPassword();
        
        // Kept until the session exists, since it can only be added to the session after the
        // handshake.
        dbexcpException warning = cmd.getWarning();

        ConnectHandshake connHandshake = new ConnectHandshake(cmd, username, password);
		// setUseChecksum and setUseHoldable therefore only take effect when called before
		// connectDatabase.
		connHandshake.setUseChecksum(this.useChecksum);
		connHandshake.setUseHoldable(useHoldable);
		// connect to database
        connHandshake.execute();

        // An upgrade runs between the first connect and finish: upgrade, reconnect through the
        // same handshake, then finishUpgrade.
        if (cmd.isUpgradeRequired())
        {
           	cmd.upgrade();

           	connHandshake.reconnect();
			cmd.finishUpgrade();
        }
        connHandshake.finish();

        // get the session from handshake
        session = connHandshake.getSession();
        // Called for their side effect: the first call loads and caches both stream settings for
        // this connection, and the results are discarded.
        getStreamBoolProperty("stream.checksize");
		getStreamBoolProperty("stream.uselength");
		session.setConnection(underlyingConn);
        if(warning != null)
        {
			session.addWarning(warning);
		}
		
		CatalogIds.initialize();
		
		// add a warning if the db is still v1.
   	    if (getCacheManager().getMediaDbVersion() <= 1)
		{
			// A media version of 1 or lower only adds warning 1017; the connection still succeeds.
			dbexcpException e = 
				new dbexcpException(1017);
       		session.addWarning(e);       		
		}

        // A failed size check is downgraded to a session warning instead of failing the connect.
        try
        {
			getCacheManager().checkRestrictedVersionSize();
        }
        catch(dbexcpException dbex)
        {
        	session.addWarning(dbex);
        }
        	       
        // Clears the thread-local properties stored by the Hashtable constructor.
        dbgaMain.removeThLocal();

	    }
       
   }

    public ApiStatement createStatement() throws dbexcpException
    {
        // Unlike prepareStatement, this only checks for a session and does not make it the current
        // one.
        checkSession();
        return new ApiStatement(this, false, apiCacheEnabled);
    }

    public ApiStatement prepareStatement(String serviceName) throws dbexcpException
    {
        ensureSession();
        ApiStatement newStmt = new ApiStatement(this, true, apiCacheEnabled);
        // The service name is executed at once, so a failure surfaces here and no statement is
        // returned.
        newStmt.execute(serviceName);
        return newStmt;
    }

    public void setUseHoldable(boolean value)
    {
        useHoldable = value;
    }

	public void setUseChecksum(boolean useCheckSum)
	{
		this.useChecksum = useCheckSum;
	}

	public void close() throws dbexcpException
    {
        // Takes the connection lock and then the class lock, so it waits behind any connect in
        // progress.
        synchronized(lock)
        {
	    synchronized(classLock)
		{
			    
            ensureSession();
	        // Any attached XA branch is ended with TMFAIL before the local rollback, statements
	        // are force-closed, and only then is the session disconnected and cleared.
	        flushXAState(XAResource.TMFAIL);
            rollback();

            closeStatements(true, null);
            DisconnectCommand disconnectCmd = new DisconnectCommand(session);
            disconnectCmd.execute();
            session = null;
		}
        }
    }

    public void commit() throws dbexcpException
    {
        ensureSession();
        // Local commit is refused with 55000 while the session's transaction is an XA branch.
        if(hasXATransaction() && getSession().getTransaction().getXABase() != null)
        {
            throw new dbexcpException(55000, "statement not allowed in XA session");
        }
        commitTxn(null);
    }

    void endStatementTxn(ApiStatement stmt) throws dbexcpException
    {
        transxnBase currentTransaction = getSession().getTransaction();
        // Nothing to end when no transaction was started.
        if(currentTransaction == null)
        {
            return;
        }
        // Commits only in autocommit mode, outside an attached XA branch, at depth 1 or less, and
        // for a statement with a query command only at depth below 1. E.g. a query statement at
        // depth 1 leaves the transaction open, while the same statement at depth 0, or a non-query
        // at depth 1, commits.
        if(isAutoCommit() &&
           !(hasXATransaction() && currentTransaction.isXA()) &&
           getDepth() <= 1 &&
           ( stmt == null || !stmt.hasQueryCommand() || getDepth() < 1 ))
        {
            commitTxn(stmt);
        }
    }

    void rollbackIfAutoCommit() throws dbexcpException
    {
        // Same conditions as endStatementTxn without the statement check; isXA is reached only
        // when a transaction exists.
        if(isAutoCommit() &&
           !(hasXATransaction() && getSession().getTransaction().isXA()) &&
           getDepth() <= 1)
        {
            rollback();
        }
    }

    public void rollback() throws dbexcpException
    {
        synchronized(lock)
        {
            ensureSession();
            if(hasXATransaction() && getSession().getTransaction().getXABase() != null)
            {
                throw new dbexcpException(55000,  "statement not allowed in XA session");
            }

			// leave forward only mode on the session
			markTxnEnded(false);

            transxnRollback rollbackCommand = new transxnRollback();
            rollbackCommand.execute(null);
        }
    }

    public void setIsolation(int level) throws dbexcpException
    {
        synchronized(lock)
        {
            ensureSession();
            // Committing first means changing isolation ends the open transaction; this throws
            // 55000 if an XA branch is attached.
            commit();
            // The level is stored as passed, without mapIsolationCode.
            session.setAttribute(4, new Integer(level));
        }
    }

    public int getConnectionStatus() throws dbexcpException
    {
        ensureSession();
        // Reports the session's isolation level.
        return(session.getIsolationLevel());
    }

    public SQLWarning getWarnings() throws dbexcpException 
    {
        sessionManager.getSessionManager();
    
        // Reads the session registered as current with sessionManager, which is this connection's
        // session only if ensureSession ran last; with no current session the result is null.
        Session currentSession = sessionManager.getCurrentSession();
        if (currentSession == null)
        {
            return null;
        }
        collxnIEnumerator warningEnumerator = currentSession.getWarnings();

        if (! warningEnumerator.hasMoreElements()) 
        {
            return null;
        } 
        else 
        {
            dbexcpException initialDbException =
                (dbexcpException) warningEnumerator.nextElement();
            SQLWarning firstWarning =
                new SQLWarning(initialDbException.getSQLMessage(),
                               initialDbException.getSQLState(),
                               initialDbException.getErrorCode());
            SQLWarning nextWarning = null;
            while ( warningEnumerator.hasMoreElements() ) 
            {
                dbexcpException dbWarningMsg =
                    (dbexcpException) warningEnumerator.nextElement();
                nextWarning =
                    new SQLWarning(dbWarningMsg.getSQLMessage(), 
                                   dbWarningMsg.getSQLState(),
                                   dbWarningMsg.getErrorCode());
                // setNextWarning appends to the end of the chain, so the warnings keep their
                // session order behind the first.
                firstWarning.setNextWarning(nextWarning);
            }
            return firstWarning;
        }
    }

    public final void clearWarnings() 
   	 {
   	 	// warnings are in session
		 if(getSession() != null)
		 {
        	getSession().clearWarnings();
		 }
    }

    public Session getSession()
    { 
		return session; 
	}

    public void flushLog() throws dbexcpException
    {
        WalManager.getWalManager().flushLog();
    }

     public int mapXaFlag(int flags)
    {
        switch(flags)
        {
        case 1: return 8;
        case 2: return 4;
        case 3: return 1;
        case 4: return 2;
        }
        // Values outside 1 to 4 map to -1.
        return -1;
    }
    
    public int mapIsolationCode(int level)
    {
    	switch (level)
    	{
    		case Connection.TRANSACTION_READ_UNCOMMITTED: return 3;
			case Connection.TRANSACTION_READ_COMMITTED: return 4;
			case Connection.TRANSACTION_REPEATABLE_READ: return 2;
			case Connection.TRANSACTION_SERIALIZABLE: return 1;
			// Any other level, including TRANSACTION_NONE, gets the same code as serializable.
			default: return 1;
    	}
	}
    
    public void onDebugEvent(String eventType, String eventData, int maxLength)
        throws dbexcpException
    {
        // do nothing
    }

	public void setXAConnection()
	{
		// An existing transaction only produces a stack dump; the flag is still set.
		if ( getSession().getTransaction() != null )
		{	
			System.out.println("Current Transaction not null in setXAConnection");
			Thread.dumpStack();
		}
		// checkXAReady rejects every XA call with 2003 until this is set.
		xaConnection = true;
	}

	public boolean isXAConnection()
	{
		return xaConnection;
	}

	public static void setDbProperty(String propertyName, String value) throws dbexcpException 
	{
		SystemCatalog.setDbProperty(propertyName, value);
	}

    public int xaStart(int formatId, byte[] gtrid, byte[] branchQual, int flags) throws dbexcpException
    {
        synchronized(lock)
        {
            ensureSession();
            checkXAReady();
            // A session carries one transaction at a time, so starting, joining or resuming while
            // one is attached fails with 28021.
            if(hasXATransaction())
            {
                throw new dbexcpException(28021);
            }
            transxnXid xid = new transxnXid(formatId, gtrid, branchQual);
            int operation;
            switch(flags)
            {
            case XAResource.TMNOFLAGS:
                // The duplicate check and the creation happen under one hold of the XA manager's
                // monitor, the same monitor findXATransaction takes.
                synchronized(transxnManager.getTxnManager().getXAManager())
                {
                    if(findXATransaction(xid) != null)
                    {
                        throw new dbexcpException(28023);
                    }
                    transxnBase newTransaction = transxnManager.getTxnManager().getXAManager().startXATransaction(xid);
                    // A new branch begins in state 2 and takes its start latch, which xaEnd
                    // releases.
                    newTransaction.getXABase().setXAState(2);
                    newTransaction.getXABase().getStartLatch();
					return newTransaction.getTransactionId();
                }
            case XAResource.TMJOIN:
                operation = 1;
                break;
            case XAResource.TMRESUME:
                operation = 2;
                break;
            default:
                throw new dbexcpException(28020);
            }
            // Join and resume need an existing branch; an unknown xid gives 28019 before the latch
            // is taken.
            transxnBase transaction = getXATransaction(xid);
            transaction.getXABase().getStartLatch();
	
            try
            {
                synchronized(transaction)
                {
                    if(operation == 2)
                    { 
                        // Resume is allowed only for a session that earlier suspended this branch
                        // with TMSUSPEND.
                        if(!transaction.getXABase().isSessionSuspended(getSession()))
                        {
                            throw new dbexcpException(28021);
                        }
                    }
                    // -1 means the operation is not allowed from the branch's current state.
                    int newState = XaStateMachine.nextState(operation, transaction.getXABase().getXAState());
                    if(newState == -1)
                    {
                        throw new dbexcpException(28021);
                    }
                    transxnManager.getTxnManager().getXAManager().attachXATransaction(transaction);
                    transaction.getXABase().setXAState(newState);
                    if(operation == 2)
                    {
                        // Clears the suspension recorded by xaEnd, so a second resume by the same
                        // session fails with 28021.
                        transaction.getXABase().removeSuspendedStateForSession(getSession());
                    }
					return transaction.getTransactionId();
                }
            }
            catch(dbexcpException dbex)
            {
                // the latch is only kept while the transaction stays attached
                transaction.getXABase().releaseStartLatch();
                throw dbex;
            }
		}        
    }

    public void xaEnd(int formatId, byte[] gtrid, byte[] branchQual, int flags) throws dbexcpException
    {
        synchronized(lock)
        {
            ensureSession();
            checkXAReady();
            transxnXid xid = new transxnXid(formatId, gtrid, branchQual);
            // Looked up first, so an unknown xid fails with 28019 before any flag check.
            transxnBase transaction = getXATransaction(xid);
            // A suspended branch is not attached; it can only be ended with TMSUCCESS or TMFAIL,
            // and is resumed first so the end applies to an attached branch.
            if(!hasXATransaction())
            {
                if((flags != XAResource.TMSUCCESS) && (flags != XAResource.TMFAIL))
                {
                    throw new dbexcpException(28021);
                }
                xaStart(formatId, gtrid, branchQual, XAResource.TMRESUME);
            }
            int operation = -1;
            switch(flags)
            {
            case XAResource.TMSUSPEND: operation = 5;
                break;
            case XAResource.TMSUCCESS: operation = 3;
                break;
            case XAResource.TMFAIL: operation = 4;
                break;
            default:
                throw new dbexcpException(28020);
            }
            synchronized(transaction)
            {
                int newState = XaStateMachine.nextState(operation, transaction.getXABase().getXAState());
                if(newState == -1)
                {
                    throw new dbexcpException(28021);
                }
                // The second argument is true for success and fail and false only for suspend.
                transxnManager.getTxnManager().getXAManager().detachXATransaction(transaction, flags != XAResource.TMSUSPEND);
                if(operation == 5)
                {
                    // Records the suspension that a later TMRESUME checks for.
                    transaction.getXABase().addSuspendedStateForSession(getSession());
                }
                transaction.getXABase().setXAState(newState);
                // Releases the latch taken when the branch was started or joined.
                transaction.getXABase().releaseStartLatch();
            }
        }
    }

    public int xaPrepare(int formatId, byte[] gtrid, byte[] branchQual) throws dbexcpException
    {
        synchronized(lock)
        {
            // Returns 0 when the prepare succeeds.
            return(xaTransition(formatId, gtrid, branchQual, 6));
        }
    }

    public void xaCommit(int formatId, byte[] gtrid, byte[] branchQual, boolean onePhase)
        throws dbexcpException
    {
        synchronized(lock)
        {
            // onePhase selects transition 7, otherwise 8 for the second phase.
            xaTransition(formatId, gtrid, branchQual, onePhase ? 7 : 8);
        }
    }

    public void xaRollback(int formatId, byte[] gtrid, byte[] branchQual) throws dbexcpException
    {
        synchronized(lock)
        {
            xaTransition(formatId, gtrid, branchQual, 9);
        }
    }

    public transxnXid[] xaRecover(int flags) throws dbexcpException
    {
        synchronized(lock)
        {
            // Only TMSTARTRSCAN, TMENDRSCAN, both together, or TMNOFLAGS are accepted; anything
            // else gives 28020.
            if((flags != XAResource.TMSTARTRSCAN) && (flags != XAResource.TMENDRSCAN) && (flags != XAResource.TMNOFLAGS) &&
               (flags != (XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN)))
            {
                throw new dbexcpException(28020);
            }
            return transxnManager.getTxnManager().getXAManager().getPreparedTransactions(25, flags);
        }
    }

    public void flushCheckpoint() throws dbexcpException
    {
        synchronized(lock)
        {
            // Ends an attached XA branch as failed; does nothing when none is attached or the
            // transaction is local.
            flushXAState(XAResource.TMFAIL);
        }
    }

    public int backupDatabase(toolsBackupTable table, backupListener listener) throws dbexcpException
    {
        ensureSession();
			int tableCount = -1;
        synchronized(lock)
        {
            // Opens a transaction if none exists and marks the statement start before the backup;
            // a failure rolls back the statement and rethrows, and success goes through the
            // autocommit decision.
            transxnManager.getTxnManager().condStartTransaction();
			transxnManager.getTxnManager().getCurrentTransaction().setStmtBeginLSN();
            try
            {
                backupTables tables = new backupTables(table, listener);
				tableCount = tables.backup();
            }
            catch(dbexcpException dbex)
            {
                RecoveryManager.getRecoveryManager().rollbackStatement();
				throw dbex;
            }
            // With a null statement, commits whenever autocommit is on at depth 1 or less outside
            // an XA branch.
            endStatementTxn(null);
        }
        return(tableCount);
    }
	
    public int restoreDatabase(toolsBackupTable table, backupListener listener) throws dbexcpException
    {
        ensureSession();
			int tableCount = -1;
        synchronized(lock)
        {
            transxnManager.getTxnManager().condStartTransaction();
			transxnManager.getTxnManager().getCurrentTransaction().setStmtBeginLSN();
            try
            {
                restoreTables tables = new restoreTables(table, listener);
                tableCount = tables.restore();
            }
            catch(dbexcpException dbex)
            {
                RecoveryManager.getRecoveryManager().rollbackStatement();
                throw dbex;
            }
            // A count of -1 is treated as failure: the statement is rolled back and, in
            // autocommit, so is the transaction.
            if(tableCount != -1)
            {
                endStatementTxn(null);
            }
            else
            {
                RecoveryManager.getRecoveryManager().rollbackStatement();
                rollbackIfAutoCommit();
            }
        }
        return(tableCount);
    }

    public void closeStatements(boolean force, ApiStatement exceptStatement)
    	throws dbexcpException
    {
        // Requires a live session; removeStatement, by contrast, tolerates a cleared one.
        collxnIEnumerator statementEnumerator = session.getActiveStatements();

        while(statementEnumerator.hasMoreElements())
        {
            ApiStatement stmtToClose = (ApiStatement)statementEnumerator.nextElement();
            // exceptStatement, when given, stays open; a null one excludes nothing.
            if(stmtToClose != null && !stmtToClose.equals(exceptStatement))
            {
                // force closes each statement; otherwise each statement is cancelled or deferred
                // by the statement itself.
                if (force)
                {
                    stmtToClose.close();
                }
                else
                {
                    stmtToClose.cancelOrDefer();
                }
            }
        }
        statementEnumerator.releaseResources();
    }

    public void removeStatement(ApiStatement statement)
    {
        if(session != null)
        {
            // Does nothing after close has cleared the session.
            session.removeStatement(statement);
        }
    }

    public void addStatement(ApiStatement statement)
    {
        session.addStatement(statement);
    }

    public Object getLock()
    {
        return(lock);
    }

    int getDepth()
    {
        return(depth);
    }

    int adjustDepth(int change)
    {
        // Returns the new depth; e.g. depth 1 with change -1 gives 0, after which a query
        // statement can commit in endStatementTxn.
        depth += change;
        return(depth);
    }

    public int getTransactionId() throws SQLException
    {
        transxnBase stmtTxn = getSession().getTransaction();
        // -1 when no transaction is attached.
        return((stmtTxn==null)?-1:(stmtTxn.getTransactionId()));
    }
	
	public void setSchemaName(String name) throws dbexcpException {}

    public void checkpointBuffers()
    {
 		try {
			cacheManager.getCacheManager().writeAllBuffersAndCheckpoint();
		    } catch ( dbexcpException e ) 
		    { 
		        // ignored
		    }
    }

	/**
	 * Without a session returns false; otherwise returns the database-level value cached on the
	 * first call.
	 */
	public boolean isCursorHoldable() throws dbexcpException 
	{
		if (session != null)
		{		
			return (getBooleanProperty("cursor.holdAcrossCommit"));
		}
		else
			return false;
	}

	public int getFetchBlockSize() throws dbexcpException
	{
		if (session != null)
		{		
			// Fetch size comes from session properties on each call, defaulting to 100 without a
			// session.
			return (getIntProperty("fetch.blocksize"));
		}
		else
			return 100; 
	}

	public int getIsolationLevel() throws dbexcpException
	{
		// Without a session the level is the one READ_COMMITTED converts to; otherwise the
		// session's transaction.isolationlevel string is converted.
		if (session != null)		
			return (getIsolationLevelInt(null));
		else
			return (getIsolationLevelInt("TRANSACTION_READ_COMMITTED"));
	}

	public boolean isStreamChecksum() throws dbexcpException
	{
		if (session != null)
		{		
			// Stream settings come from session properties and are cached after the first read;
			// the checksum default is true.
			return (getStreamBoolProperty("stream.checksize"));
		}
		else
		{			
			return (true); 
		}
	}


	public boolean isStreamUseLength() throws dbexcpException
	{
		if (session != null)
		{		
			return (getStreamBoolProperty("stream.uselength"));
		}
		else
		{
			return (false); 
		}
	}
	
	public boolean isDebugLog() throws dbexcpException
	{
		if (session != null)
		{		
			return (getBooleanProperty("debug.log"));
		}
		else
		{
			return (false); 
		}
	}
	
	
	private cacheManager getCacheManager()
	{
		return cacheManager.getCacheManager();
	}
	
	private int getIntProperty(String propertyName)
	{
		return (session.getSessionProps().getIntValue(propertyName));
	}
	

	private int getIsolationLevelInt(String isoString)
	{
		String isoLevelString;
		if (isoString != null)
			isoLevelString = isoString;
		else 
			isoLevelString = session.getSessionProps().getStrValue("transaction.isolationlevel");
			
		return (dbgaMain.convertTransactionIsolationLevelToInt(isoLevelString));
	}

	private boolean getBooleanProperty(String propName)
	{
		// The two values are read together once, so later changes to the database properties are
		// not seen by this connection.
		if (!propsLoaded)
		{
			debugLog = session.getDatabase().getDbProps().getBooleanValue("debug.log");
			holdAcrossCommit = session.getDatabase().getDbProps().getBooleanValue("cursor.holdAcrossCommit");
			propsLoaded = true;
		}
		
		if ("debug.log".equalsIgnoreCase(propName))
		{
			return (debugLog);
		}
		else if ("cursor.holdAcrossCommit".equalsIgnoreCase(propName))
		{
			return (holdAcrossCommit);			
		}
		else 
		{
			// Other names are read from database properties on every call, without caching.
			return (session.getDatabase().getDbProps().getBooleanValue(propName));
		}	
	}

	private boolean getStreamBoolProperty(String propName)
	{
		if (!streamPropsLoaded)
		{
			loadStreamProperties();
		}
		if (propName.equalsIgnoreCase("stream.checksize"))
		{
			return (streamChecksize);			
		}
		else if (propName.equalsIgnoreCase("stream.uselength"))
		{
			return (streamUseLength);			
		}
		else
		{
			// Any other name is read uncached from session properties.
			return (session.getSessionProps().getBooleanValue(propName));
		}	
	}

	private void loadStreamProperties()
	{
		// Checked again here so direct calls also load only once.
		if (!streamPropsLoaded)
		{
			streamChecksize = session.getSessionProps().getBooleanValue("stream.checksize");
			streamUseLength = session.getSessionProps().getBooleanValue("stream.uselength");
			streamPropsLoaded = true;
		}
	}

	
    // Implementation

    private void commitTxn(ApiStatement stmt) throws dbexcpException
    {
        synchronized(lock)
        {
	        // Commits the current transaction, then leaves forward-only mode, which on commit also
	        // evicts idle cached commands.
	        transxnCommit commitCommand = new transxnCommit();

	        commitCommand.execute();
			markTxnEnded(true);
        }
    }

    public void ensureSession() throws dbexcpException
    {
        checkSession();
        // Registering the session as current makes sessionManager.getCurrentSession, read by
        // getWarnings, return it.
        sessionManager.getSessionManager().setCurrentSession(session);
    }

    private void checkSession() throws dbexcpException
    {
        if(session == null)
        {
            // 2003 is thrown when there is no session, before connect or after close.
            throw new dbexcpException(2003);
        }
    }


	private void markTxnEnded(boolean modeFlush) throws dbexcpException
	{
		// Only forward-only sessions change: the flag is cleared and caching is turned back on. On
		// commit, ApiCache evicts idle entries and marks busy ones; a rollback skips eviction.
		if (getSession().getForwardOnly())
		{
			getSession().setForwardOnly(false);
			getSession().setCacheEnabled(true);
			if (modeFlush)
			{
				// flush the cache of all the unused cache entries
				ApiCache.getCurrent().evictEntries(false);
			}
		}
	}

	private void checkXAReady() throws dbexcpException
    {
        if(!isXAConnection())
        {
        	throw new dbexcpException(2003);
        }
    }

    private boolean hasXATransaction()
    {
        // True for any attached transaction, local or XA; callers check isXA or getXABase to tell
        // them apart.
        return(getSession().getTransaction() != null);
    }

    private void checkXAState() throws dbexcpException
    {
        if(isXAConnection() && !hasXATransaction())
        {
            throw new dbexcpException(25025);
        }
    }

    private transxnBase findXATransaction(transxnXid xid) 
    {
        transxnXAManager manager = transxnManager.getTxnManager().getXAManager();
        // Synchronizes on the same XA manager monitor that xaStart holds while creating a branch.
        synchronized(manager)
        {
            return(manager.getTransaction(xid));
        }
    }

    private transxnBase getXATransaction(transxnXid xid) throws dbexcpException
    {	
        transxnBase transaction = findXATransaction(xid);
        if(transaction == null)
		{
	   		throw new dbexcpException(28019);
		}
		return(transaction);
    }

    // transition: 6 = prepare, 7 = one phase commit, 8 = two phase commit, 9 = rollback
    private int xaTransition(int formatId, byte[] gtrid, byte[] branchQual, int transition
                             ) throws dbexcpException
    {	
        int returnCode = -1;
        transxnBase priorSessionTxn = null;
        boolean started = false;
        try
        {
            ensureSession();
            checkXAReady();
            transxnXid xid = new transxnXid(formatId, gtrid, branchQual);
            transxnBase transaction = getXATransaction(xid);
            // The target branch must not be attached to this session (28021); a different
            // transaction already attached is detached for the duration and reattached in finally.
            if(hasXATransaction())
            {
                if(transaction == getSession().getTransaction())
                {
                    throw new dbexcpException(28021);
                }
                priorSessionTxn = getSession().getTransaction();
                transxnManager.getTxnManager().getXAManager().detachXATransaction(priorSessionTxn, false);
            }
            started = true;
            synchronized(transaction)
            {
                // Looked up again under the branch's monitor; if another thread removed or
                // replaced it since the first lookup, 28019 is thrown.
                if(transaction != getXATransaction(xid))
                {
                    throw new dbexcpException(28019);
                }
                int newState = XaStateMachine.nextState(transition, transaction.getXABase().getXAState());
                if(newState == -1)
                {
                    throw new dbexcpException(28021);
                }
                // Attaching makes the branch the session's transaction, so the commit and rollback
                // commands below act on it.
                transxnManager.getTxnManager().getXAManager().attachXATransaction(transaction);
                
                if(transition == 6)
                {
                    // Prepare flushes the log and detaches the branch, returning 0; the other
                    // transitions return -1.
                    new FlushLog().flush();
					transxnManager.getTxnManager().getXAManager().detachXATransaction(transaction, true);
                    returnCode = 0;
                }
                else if(transition == 7)     
                {
                	transxnCommit commit1PC = new transxnCommit();
                	commit1PC.execute(true);
                    returnCode = -1;
                }
                else if(transition == 8)
                {
                	transxnCommit commit2PC = new transxnCommit();
                	commit2PC.execute(false);
                    returnCode = -1;
                }
                else if(transition == 9)     
                {
                	transxnRollback rollback = new transxnRollback();
                	rollback.execute(null);
                    returnCode = -1;
                }
                // The new state is stored only after the action succeeds; a thrown exception
                // leaves the old state.
                transaction.getXABase().setXAState(newState);
            }
        }
        finally
        {
            // Once past the initial checks, clears the session's transaction, even when an exception
            // was thrown, before restoring the prior one.
            if(started)
            {
                getSession().setTransaction((transxnBase) null);
            }
            if(priorSessionTxn != null)
            {
                transxnManager.getTxnManager().getXAManager().attachXATransaction(priorSessionTxn);
            }
        }
        return(returnCode);
    }

    private void flushXAState(int tmFlag) throws dbexcpException
    {
        // Only an attached XA branch is ended; with a local transaction or none, nothing happens.
        if(!hasXATransaction() ||
           !getSession().getTransaction().isXA())
        {
            return;
        }
        transxnXid xid = getSession().getTransaction().getXABase().getXid();
        // Ends the branch by its own xid through xaEnd, so the same state checks and latch release
        // apply.
        xaEnd(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier(), tmFlag);
	}
}
