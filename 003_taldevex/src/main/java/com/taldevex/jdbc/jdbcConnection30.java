package com.taldevex.jdbc;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.transxn.transxnXaResource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

/**
 * Connection that adds JDBC 3.0 savepoints by sending SAVEPOINT, RELEASE SAVEPOINT and ROLLBACK TO
 * SAVEPOINT statements through a fresh Statement each time.
 */
public class jdbcConnection30 extends jdbcConnection implements Connection, jdbcInfoConnection,transxnXaResource
{


	// Starting savepoint id.  When savepoints are explicitly set, each 
	// successive savepoint has the id of the last plus one.
	private int nextSavepointId = 14579;

    

    public
    jdbcConnection30(String url, String user, String password,Driver driver)
    throws SQLException
    {
    	super(url, user, password, driver);
    }
    

	public
	jdbcConnection30(String url, String user, String password,Driver driver, collxnIntToObjHashtable connectionSettings)
	    throws SQLException
	{
		super(url,user,password,driver,connectionSettings);
	}

    // --------------------- JDBC 3.0 interfaces ---------------------------

	
	 public synchronized
	 Savepoint
	 setSavepoint()
	 throws SQLException
	 {
	 	// Get non-named savepoint id
	 	int id = nextSavepointId;
	 	// Ids only ever grow on this connection, so an unnamed savepoint never reuses an earlier
	 	// id within the same connection's lifetime.
	 	nextSavepointId++;
	 		 	
	 	// Set the savepoint
	 	String cmd = "savepoint " + Integer.toString(id);
	 	// The statement runs before the savepoint object exists, so if it throws no Savepoint is
	 	// returned and the id is simply skipped.
	 	executeCommand(cmd);
	 	
	 	// Create and return the savepoint object
	 	jdbcSavepoint    sp;
	 	// The savepoint records the current transaction id so later use can be checked against the
	 	// transaction it belongs to.
	 	sp = new jdbcSavepoint(id, this.getCurrentTransactionId());
	 	return sp;
	 }

	 public
	 Savepoint
	 setSavepoint(String name)
	 throws SQLException
	 {
	 	// Set the savepoint
	 	String cmd = "savepoint " + quoteIdentifier(name);
	 	// The name is quoted, so it keeps its case and may hold any characters; a null name
	 	// becomes the identifier "null".
	 	executeCommand(cmd);
	 	
	 	// Create and return the savepoint object
	 	return new jdbcSavepoint(name,this.getCurrentTransactionId());
	 }



     public
     void releaseSavepoint(Savepoint sp)
     throws SQLException
     {
 		// Throw exception of savepoint is no longer valid
 		String name = getSavepointName(sp);
     	
     	// Release the savepoint
 		// Validation in getSavepointName comes first, so a stale or foreign savepoint throws
 		// before any SQL is sent; only after the release succeeds is the object invalidated.
 		executeCommand("release savepoint "+name);
 		((jdbcSavepoint)sp).invalidate();
     }
    
     
     public
     void rollback(Savepoint sp)
     throws SQLException
     {
 		// Throw exception of savepoint is no longer valid
 		String name = getSavepointName(sp);
     	
     	// Rollback to the savepoint
 		// As with release, the savepoint object is invalidated after the rollback, so it cannot be
 		// used a second time.
 		executeCommand("rollback to savepoint "+name);
 		((jdbcSavepoint)sp).invalidate();
     }

    
    
    
	// Retrieves the savepoint name/id of the specified savepoint.  If the
	// savepoint was not named, its id is returned instead.
	private String getSavepointName(Savepoint sp)
		throws SQLException
	{
		// This returns savepoint name or savepoint id
		String name = null;

 		// Throw exception of savepoint is no longer valid
 		
 		((jdbcSavepoint)sp).validate(this.getCurrentTransactionId());
 		
		// Determine savepoint name
		try
		{		
			// A named savepoint is sent as a quoted identifier; an unnamed one is sent as its bare
			// numeric id, for example 14579.
			name = quoteIdentifier(sp.getSavepointName());
		}
		catch (SQLException e)
		{
			// unnamed savepoints throw here; use the id instead
			name = Integer.toString(sp.getSavepointId());
		}
		
		return name;
	}

	// Returns the given name as a delimited SQL identifier
	public static String quoteIdentifier(String name)
	{
		// String.valueOf turns a null name into "null" rather than throwing.
		String s = String.valueOf(name);
		StringBuffer buf = new StringBuffer(s.length() + 2);
		buf.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Embedded double quotes are doubled, so a"b becomes "a""b".
			if (c == '"')
				buf.append('"');
			buf.append(c);
		}
		buf.append('"');
		return buf.toString();
	}
    
        
	// Executes the given SQL command on a new statement
	private void executeCommand(String m)
	throws SQLException
	{
		Statement s = this.createStatement();
		s.execute(m);
		// The statement is not closed if execute throws.
		s.close();
	}
    
}
