/*
 * Holds the state of one database session: user identity, current schema and SQL path, session
 * attributes keyed by small integers, warnings, open statements, the active transaction and
 * temporary tables. While no transaction is attached, isolation level, read-only mode and
 * constraint modes live in the attributes and local fields. Once setTransaction attaches one,
 * isReadOnly, getIsolationLevel and setConstraintMode defer to it, and setIsolationLevel and
 * setReadOnly refuse to change anything. Temporary tables removed during a transaction are queued
 * and later dropped by resolveTempTables, which opens and commits its own transaction when none is
 * active. The current statement and its start time drive the cancellation and timeout checks.
 */
package com.taldevex.session;

import com.taldevex.api.ApiStatement;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaSessionIniProps;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.table.TempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;

import java.sql.Connection;
import java.text.Collator;
import java.util.Locale;

public class Session
{
	private Collator	collator = null; 
	private Locale		locale = null;
	private String userName, password, schema;
	private transxnBase transaction;
	/**
	 * sqlPath is the ordered list of owner names, and prependSqlPath puts a new name at index 0.
	 * setSqlPath replaces the vector object itself, so another session handed the same vector sees
	 * later changes to it.
	 */
	private collxnVector sqlPath, activeStatements, warnings;
	private boolean autoCommit;
	private jdbcConnection connection;
	private collxnIntToObjHashtable attributes;
	private int sessionId;
	private database database;
	private String clientHost = "";
	private int batchSize = 0;
	/**
	 * savedSqlPath, savedSchema and hasSavedState form one snapshot slot. saveState fills it, and
	 * restoreState or clearSavedState empties it.
	 */
	private collxnVector savedSqlPath = new collxnVector();
	private String	savedSchema = null;
	private boolean hasSavedState = false;

	private boolean cacheEnabled = true; 
	private boolean forwardOnly = false; 

	//for temp table support
	private collxnVector tempTables;
	private collxnVector pendingTempTableDrops; //temp tables to drop at commit


	private collxnIntToObjHashtable userData;
	/**
	 * -1 marks that no session-wide default was set with constraint id 0. setTransaction(null)
	 * puts it back to -1.
	 */
	private int defaultConstraintMode = -1;
	private collxnIntToIntHashtable constraintModes;

	private String clientInfo = "";
	
	//result limit
	private int resultLimit = -1;

	//query timeout
	private int queryTimeout = -1;

	//current statement running
	private ApiStatement currentStatement;
	/**
	 * Milliseconds from System.currentTimeMillis. setCurrentStatement sets it only for statements
	 * whose getMaxRows is non-zero, so an untimed statement leaves the previous value in place.
	 */
	private long statementStartTime;

	//is session used to run internal services?
	private boolean internal = false;

	//System Properties for the Session
	private dbgaSessionIniProps sessionProps;



    /**
     * Derives its properties from the database defaults through dbgaMain. sessionProps and
     * database are both assigned before initialize is called, because initialize reads the
     * configured isolation level from the properties and the read-only media flag from the
     * database.
     */
    public Session(database db, String sUserName, String sPassword, String sDBURL)
    {

        sessionProps = dbgaMain.setSessionProps(db.getDefDbSessProps());
		this.database = db;
        this.sessionId = sessionManager.getNextSessionId();
        userName = sUserName;
        password = sPassword;
        schema = "POINTBASE";
        sqlPath = new collxnVector();
        sqlPath.addElement("POINTBASE");
        warnings = new collxnVector();
        activeStatements = new collxnVector();
        autoCommit = true;
        attributes = new collxnIntToObjHashtable();
        initialize();
    }

     /**
      * Takes a ready properties object instead of deriving one. addInternalSession passes the
      * parent session's object, so both sessions read the same properties.
      */
     public Session(database db, String sUserName, String sPassword, String sDBURL, dbgaSessionIniProps sessionIniProps)
     {
	this.sessionProps = sessionIniProps;
        this.database = db;
        this.sessionId = sessionManager.getNextSessionId();
        userName = sUserName;
        password = sPassword;
        schema = "POINTBASE";
        sqlPath = new collxnVector();
        sqlPath.addElement("POINTBASE");
        warnings = new collxnVector();
        activeStatements = new collxnVector();
        autoCommit = true;
        attributes = new collxnIntToObjHashtable();
        initialize();
     }

	public void prependSqlPath(String ownerId)
	{
		sqlPath.insertElementAt(ownerId,0);
	}

    public void setAttribute(int attribId, Object attribValue)
    {
        attributes.put(attribId, attribValue);
    }

    public void addStatement(ApiStatement stmt)
    {
        if(stmt != null)
            activeStatements.addElement(stmt);
    }

    /**
     * Duplicates are judged by equal getSQLMessage text, not by identity. A warning whose message
     * matches one already held is dropped, so a message appears at most once in getWarnings.
     */
    public void addWarning(dbexcpException w)
        throws dbexcpException
    {
		//dont add duplicate warning
		collxnIEnumerator en = warnings.elements();
		while(en.hasMoreElements())
		{
			dbexcpException tmpW = (dbexcpException)en.nextElement();
			if(tmpW.getSQLMessage().equals(w.getSQLMessage()))
			{
				return;
			}
		}
        warnings.addElement(w);
    }

    public boolean getAutoCommit()
    {
        return autoCommit;
    }
	
	public boolean getInternal()
	{
		return internal;
	}

	public void setInternal(boolean flag)
	{
		internal = flag;
	}

	public void setSessionProps(dbgaSessionIniProps sessionProps)
	{
		this.sessionProps = sessionProps;
	}

    /**
     * Without a transaction the answer comes from attribute 3, where setReadOnly and initialize
     * store 1 for read-only and 2 otherwise. With a transaction attached, the transaction's own
     * mode is returned.
     */
    public boolean isReadOnly()
    {
        if(transaction == null)
            return ((Integer)(getAttribute(3))).intValue() == 1;
        else
            return transaction.isReadOnly();
    }

	public boolean getCacheEnabled()
	{
		return cacheEnabled ; 
	}

	public boolean getForwardOnly()
	{
		return forwardOnly ; 
	}

    public collxnVector getSqlPath()
    {
        return sqlPath;
    }

    public transxnBase getTransaction()
    {
        return transaction;
    }

    public int getIsolationLevel()
    {
		//If there is no active transaction, use the session 
		//attributes.
	    if (transaction == null) {
        	    return ((Integer)getAttribute(4)).intValue();
	    } else {
        	    return transaction.getIsolationLevel(); 
	    }
    }

    public jdbcConnection getConnection()
    {
        return connection;
    }
    
    public String getDatabaseName()
    {
        return database.getDatabaseName();
    }
    
	public String getClientHost()
	{
		return clientHost;
	}

	public int getBatchSize()
	{
		return batchSize;
	}

    public String getPassword()
    {
        return password;
    }

    public Object getAttribute(int attribId)
    {
        return attributes.get(attribId);
    }

    public String getSchema()
    {
        return schema;
    }

    public int getSessionId()
    {
        return sessionId;
    }

    public collxnIEnumerator getActiveStatements()
        throws dbexcpException
    {
        return activeStatements.elements();
    }

    public collxnIEnumerator getWarnings()
    {
        return warnings.elements();
    }

    public final void clearWarnings()
    {
        warnings.removeAllElements();
    }

    public String getUserName()
    {
        return userName;
    }

	public int getResultLimit()
	{
		return resultLimit;
	}

	public String getClientInfo()
	{
		return clientInfo;
	}

	public int getQueryTimeout()
	{
		return queryTimeout;
	}

    public void removeAttribute(int i)
    {
        attributes.remove(i);
    }

    public void removeStatement(ApiStatement stmt)
    {
        activeStatements.removeElement(stmt);
    }

    public void setAutoCommit(boolean flag)
    {
        autoCommit = flag;
    }


    /**
     * Refused while a transaction is attached, so the level can only change between transactions.
     * In-range values go to attribute 4, which getIsolationLevel reads when no transaction exists.
     */
    public void setIsolationLevel(int level)
        throws dbexcpException
    {
        if (transaction != null)
        {
            String oSqlArgs[] = new String[]{"Cannot set Transaction Isolation"};
            throw new dbexcpException(25402, oSqlArgs);
        }
        else
        {
            //levels outside 0..4 are ignored
            if(   (level >= 0)  &&
                  (level <= 4) )
            {
                setAttribute(4,new Integer(level));
            }
        }
    }

    public void setReadOnly(boolean flag)
        throws dbexcpException
    {
        if (transaction != null)
        {
            String oSqlArgs[] = new String[]{"Cannot set Transaction Mode"};
            throw new dbexcpException(25402, oSqlArgs);
        } 
        if ( (flag == false) && (((Integer)getAttribute(4)).intValue() == 3))
	{
		//read only mode cannot be turned off while the
		//isolation level is 3.
		throw new dbexcpException(25021);
	}
        // Stores 1 for read-only and 2 for writable, the same two values that isReadOnly and
        // initialize use.
        setAttribute(3,new Integer(flag? 1:2));
    }

    public void setSqlPath(collxnVector v)
    {
        sqlPath = v;
    }

    /**
     * Clearing the transaction also drops the session-level constraint modes, so the next
     * transaction's modes start from no default (-1) and an empty map. A non-null transaction is
     * told which session owns it.
     */
    public void setTransaction(transxnBase t)
    {
        if(t == null)
        {
            defaultConstraintMode = -1;
            constraintModes = null;
        }
        transaction = t;
        if (t != null)
            t.setSession(this);
    }

    public int getDefaultConstraintMode()
    {
        return defaultConstraintMode;
    }

    public collxnIntToIntHashtable getConstraintModes()
    {
        return constraintModes;
    }

    public void setConnection(Connection c)
    {
        connection = (jdbcConnection)c;
    }

    public void setClientHost(String host)
    {
        clientHost = host;
    }

    public void setBatchSize(int size)
    {
        batchSize = size;
    }

   public void setPassword(String password)
   {
      this.password = password;
   }

   public void setSchema(String schema)
   {
       this.schema = schema;
   }

	public void setCacheEnabled(boolean flag) 
	{
		this.cacheEnabled = flag;
	}

	public void setForwardOnly(boolean flag)
	{
		this.forwardOnly = flag;
	}

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

	public void setResultLimit(int l)
	{
		this.resultLimit = l;
	}

	public void setClientInfo(String info)
	{
		this.clientInfo = info;
	}

	public void setQueryTimeout(int t)
	{
		this.queryTimeout = t;
	}

    public Collator getCollator() 
    {
        return collator;
    }

	/**
	 * Copies the elements of sqlPath into savedSqlPath rather than keeping a reference. Only the
	 * first call takes effect until restoreState or clearSavedState resets hasSavedState, so
	 * nested saves keep the outermost snapshot.
	 */
	public synchronized void saveState()
	{
		if (!hasSavedState)
		{
        		savedSqlPath.addElements(sqlPath.elements());
        		savedSchema = schema;
			hasSavedState = true;
		}
	}

	/**
	 * Refills the existing sqlPath vector in place instead of swapping in the saved one, so any
	 * other holder of the same vector object also sees the restored path. The snapshot is then
	 * cleared, so a second restore does nothing.
	 */
	public synchronized void restoreState()
	{
		if (hasSavedState)
		{
			sqlPath.removeAllElements();
			sqlPath.addElements(savedSqlPath.elements());
			schema = savedSchema;
			clearSavedState();
		}
	}

	public synchronized void clearSavedState()
	{
		savedSqlPath.removeAllElements();
		savedSchema = null;
		hasSavedState = false;
	}

	/**
	 * The list is created on the first add. Until then every lookup method treats the session as
	 * having no temporary tables.
	 */
	public void addTempTable(TempTable tempTable)
	{
		if (tempTables == null)
			tempTables = new collxnVector();

		tempTables.addElement(tempTable);
	}

	/**
	 * Linear scan by table id under the list's monitor, the same lock that dropTempTable and
	 * resolveTempTables hold while changing or walking the list.
	 */
	public boolean hasTempTable(int tableId)
	{
		if (tempTables == null) {
			return false;
		}

		synchronized(tempTables)
		{
			for (int i = 0; i < tempTables.size(); i++)
			{
				TempTable tempTable = ((TempTable)tempTables.elementAt(i));
				if (tempTable.getTableId() == tableId)
					return true;
			}

			return false;
		}
	}


	/**
	 * Does nothing if the table is not in the session list; otherwise removes it. It drops the
	 * table at once only when deleteSession is true and an active transaction reports state 0, and
	 * a failed drop is logged rather than thrown. Any table still not dropped afterwards, whether
	 * skipped or failed, is queued in pendingTempTableDrops for resolveTempTables(false) to drop
	 * later.
	 */
	public void dropTempTable(TempTable tempTable, boolean deleteSession)
	{
		if (tempTables == null)
			return;

		synchronized(tempTables)
		{
			if (tempTables.removeElement(tempTable))
			{
				//find out if a txn is active
				transxnBase txn = getTransaction();

                                if (txn != null &&
					(deleteSession) && 
                                    (txn.getTRNState() == 0)) 
                                {
                                    try
                                    {
                                        tempTable.drop(txn);
                                    }
                                    catch(dbexcpException e) 
                                    {
                                        sessionManager.getSessionManager();
                                        sessionManager.printErrorInfo("Dropping temporary table with err : ", e); 
                                    }
                                } 

				if (tempTable.isDropped() == false) {
					if (pendingTempTableDrops == null)
						pendingTempTableDrops = new collxnVector();

					pendingTempTableDrops.addElement(tempTable);
				}
			}
		}
	}

	/**
	 * deleteSession calls this with true before removing the session. Both branches first clear
	 * the active transaction's deferred constraints.
	 */
	public void resolveTempTables(boolean deleteSession) throws dbexcpException
	{
        transxnBase txn = getTransaction();
        if(txn != null)
        {
           //clear the deferred constraints of the active transaction
           txn.clearDeferredConstraint(); 
        }
		if (deleteSession)
		{
			if (tempTables != null)
			{
                // Closing the tables runs inside a transaction. startTransactionIfNone opens one
                // only when none is attached and reports whether it did, so the commit below ends
                // only a transaction this method opened and leaves a caller's transaction running.
                boolean pushed = startTransactionIfNone();
				synchronized(tempTables)
				{
					// Walks from the end so the indices still to visit stay valid if close takes
					// the table out of the list.
					for (int i = tempTables.size() - 1; i >= 0; i--)
					{
						TempTable tempTable = (TempTable)tempTables.elementAt(i);
						tempTable.close();
					}
				}

                if(pushed)
                    (new transxnCommit()).execute();
			}
		}
		else
		{
			if (tempTables != null)
			{
				synchronized(tempTables)
				{
					for (int i = 0; i < tempTables.size(); i++)
					{
						TempTable tempTable = (TempTable)tempTables.elementAt(i);

						/*
						 * tempTable.getTempOption() == 1 (on commit preserve)
						 */
						if (tempTable.getTempOption() == 1)
						{
							tempTable.close();
							// Stepping i back makes the next pass examine slot i again. If close
							// takes the table out of the list, the table that slides into slot i
							// is still checked.
							i--;
						}
					}
				}
			}
			if( pendingTempTableDrops == null)
				return;

			collxnIEnumerator e = pendingTempTableDrops.elements();
			if (e.hasMoreElements())
			{
               // Same pattern as above: a transaction is opened only if none exists and committed
               // only if it was opened here. The queue is emptied after every pending table has
               // been dropped.
               boolean pushed = startTransactionIfNone();

				while (e.hasMoreElements())
				{
					TempTable tempTable = (TempTable)e.nextElement();
					tempTable.drop(getTransaction());
				}

				pendingTempTableDrops.removeAllElements();

                if(pushed)
                    (new transxnCommit()).execute();
			}
		}
	}



	public dbgaSessionIniProps getSessionProps()
	{
		return sessionProps;
	}

	public collxnIEnumerator getTempTables()
	{
		if (tempTables == null)
			return collxnVector.m_nullEnum;

		return tempTables.elements();
	}

	public TempTable findTempTable(int tableId)
	{
		if (tempTables != null) {
			for (int i = 0; i < tempTables.size(); i++)
			{
				TempTable tempTable = ((TempTable)tempTables.elementAt(i));
				if (tempTable.getTableId() == tableId)
					return tempTable;
			}
		}

		return null;
	}

    /**
     * Returns null both when the key was never set and when no user data exists yet. The map is
     * created by the first setUserData.
     */
    public Object getUserData(int key)
    {
        Object data = null;
        if(userData != null)
            data = userData.get(key);
        return data;
    }

    public void setUserData(int key,Object data)
    {
        if(userData == null)
            userData = new collxnIntToObjHashtable();
        userData.put(key,data);
    }

    public void setTransactionName(String transName)
        throws dbexcpException
    {
       //if transName is null, use the null value.
       BufferPage bpID = transName==null ? BufferPage.nullValue() :
                                           new BufferPage(transName);
       // Stored in attribute 8 on the session and also handed to the active transaction, if there
       // is one, so the current transaction is named immediately.
       setAttribute(8,bpID);
       transxnBase txn = getTransaction();
       if(txn != null)
           txn.setTransactionName(bpID);
    }

    /**
     * With a transaction attached, the mode goes straight to it. Otherwise constraint id 0 sets
     * the session default and discards all per-constraint entries, while any other id records or
     * overwrites its own entry. Example: setting id 0 after ids 5 and 7 leaves only the default.
     */
    public void setConstraintMode(int constrId,int mode)
    {
        if(transaction != null)
            transaction.setConstraintMode(constrId,mode);
        else if(constrId == 0)
        {
            defaultConstraintMode = mode;
            constraintModes = null;
        }
        else
        {
            if(constraintModes == null)
                constraintModes = new collxnIntToIntHashtable();
            constraintModes.put(constrId,mode);
        }
    }
	public database getDatabase()
	{
		return database;
	}

	//--set the current runnning statement on this session
	//--if the current statement is null, timeout is not enforced
	public void setCurrentStatement(ApiStatement stmt)
	{
		currentStatement = stmt;

		if (currentStatement == null)
			return;

		//--only reset the start time if this is an timed statement
		if (currentStatement.getMaxRows() != 0)
			statementStartTime = System.currentTimeMillis();
	}

	//--check whether the current running statement has timed out
	public void checkStatementTimeout() throws dbexcpException
	{
		// Cancellation is checked before the timeout, so a cancelled statement reports
		// cancellation even when its time has also run out.
		if (currentStatement == null)
			return;

		if (currentStatement.isCancelled() == true)
				throw new dbexcpException(25039);  //statement_cancelled

		//--max rows in an Statement instance is the timeout value in secs
		int timeoutValue = currentStatement.getMaxRows();
		if (timeoutValue > 0)
		{
			// Elapsed time is truncated to whole seconds. With getMaxRows 30, 29999 ms elapsed
			// gives 29 and passes, while 30000 ms gives 30 and throws.
			long timeSinceStart = (System.currentTimeMillis() - statementStartTime) / 1000;
			if (timeSinceStart >= timeoutValue)
				throw new dbexcpException(25038); //statement_timeout
		}
	}

	//returns the current application context name
	public String getApplicationContext()
	{
		return getSessionProps().getStrValue("application.context");
	}

	//returns the current running statement timeout value
	public int getStatementTimeout()
	{
		// 0 is also returned when no statement is running, the same value setCurrentStatement
		// treats as untimed.
		if (currentStatement != null)
			return currentStatement.getMaxRows();
		else
			return 0;
	}

	//returns the text of the current statement
	public String getStatementText()
	{
		// The statement's cache key serves as its text. An empty string means no statement is set.
		if (currentStatement != null)
		return currentStatement.getCacheKey();
		else
		return "";
	}

	//returns the start time of the current statement
	public long getStatementStartTime()
	{
		return statementStartTime;
	}

	//return the cancellation status of the statement
	public boolean isCancelled()
	{
		if (currentStatement != null)
			return currentStatement.isCancelled();
		else
			return false;
	}


// ***************************************************************************
//
// Private
//
// ***************************************************************************
    private void initialize()
    {
        // Attribute 6 starts as true. Attribute 4 receives the configured isolation level through
        // mapIsolationLevel, forced to 3 on read-only media, and attribute 3 is tied to it: level
        // 3 starts read-only (1), any other level writable (2). Example: a configured value
        // mapping to 3 yields attribute 4 = 3 and attribute 3 = 1, after which setReadOnly(false)
        // is refused.
        setAttribute(6,new Boolean(true));
        int isolationLevel = mapIsolationLevel(getConfiguredIsolationLevel());

        if (database.isReadOnlyMedia())
            isolationLevel = 3;
        setAttribute(4,new Integer(isolationLevel));
        // readonly is by default false unless the isolation level is 3
        if (isolationLevel == 3)
            setAttribute(3,new Integer(1));
        else
            setAttribute(3,new Integer(2));
    }
    
    /**
     * Translates the value from convertTransactionIsolationLevelToInt into the session's own
     * numbering: 1 becomes 3, 2 becomes 4, 4 becomes 2 and 8 becomes 1. Any other value falls back
     * to 1.
     */
    private int mapIsolationLevel(int newIsoLevel)
    {
        int isolationLevel = 1;
        switch (newIsoLevel)
        {
            case 1:
                isolationLevel = 3;
                break;
            case 2:
                isolationLevel = 4;
                break;
            case 4:
                isolationLevel = 2;
                break;
            case 8:
                isolationLevel = 1;
                break;
        }
        return isolationLevel;
    }

    /**
     * Reads transaction.isolationlevel from sessionProps, so sessionProps must be set before
     * initialize runs.
     */
    private int getConfiguredIsolationLevel()
    {
        String isolationLevelString = sessionProps.getStrValue("transaction.isolationlevel");
	return dbgaMain.convertTransactionIsolationLevelToInt(isolationLevelString);
    }
    //return true if started a transaction for me.
    private boolean startTransactionIfNone()
    {
        if(getTransaction() != null)
            return false;
        else
        {
            getDatabase().getTxnManager().startTransaction();
            return true;
        }
    }

}
