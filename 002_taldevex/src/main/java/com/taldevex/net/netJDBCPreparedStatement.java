package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.jdbc.jdbcClob;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * PreparedStatement.
 */
public class netJDBCPreparedStatement extends netJDBCStatement
            implements PreparedStatement  
{  
    //---- Constants
    private static final int MAX_INLINE_STRING_LENGTH = 20000;              

    //--- Message file name.
    private String resourceName = "com.taldevex.resource.resourceNetJDBCPreparedStatement";

    /**
     * Keeps track of number of bindings sent.
     */
    private int bindCount = 0;

    /**
     * State flags of this statement, taken from the superclass.
     */
    private int stateFlags = super.statementFlags;               

    /**
     * Used to keep track of whether we are in bulk mode.
     */
    private boolean bulkMode = false;  

    private int rowLimit = -1;

    private boolean bulkExecuted;

    /**
     * The set methods only queue bindings here. They reach the server when the statement is
     * executed or added to a batch. Entries keep call order, so setting one index twice queues and
     * sends both.
     */
    protected Vector bindEntries = new Vector(); 

    //---- Cached
    private netJDBCResultSetMetaData cachedMetaData;

    //---- Constructors
    /**
     * Creates a prepared statement on the given connection and streams.
     */ 	
    public netJDBCPreparedStatement(netJDBCConnection connection, DataOutputStream outputStream, 
	 DataInputStream inputStream,  int id)
	throws SQLException {

	super(connection, outputStream, inputStream, id);
    }

    public netJDBCPreparedStatement(netJDBCConnection connection, DataOutputStream outputStream, 
	 DataInputStream inputStream,  int id, String statementText)
	throws SQLException {

	super(connection, outputStream, inputStream, id);
	// The statement text is stored in the superclass field sql. The other constructor leaves that
	// field as the superclass set it.
	super.sql = statementText;
    }

    //---- Override Statement
    /**
     * Runs the query against the database.
     *
     * @return a new <CODE>netJDBCResultSet</CODE> object, or null if no result set was returned.
     * @exception SQLException if a database error occurs.
     */

    public ResultSet executeQuery() throws SQLException {
	synchronized ( connection.getMonitor() )
	{
	    ensureOpen();

	    try {
                // The bindings reach the server before the request that uses them.
                sendBindings();
                sendMethodRequestByID(connection, outputStream, (short) 64,null);

                int rsetID = handleJDBCObjectResponse(inputStream);

                // -10 is the reply meaning that no result set object was created.
                if(rsetID != -10) {
			if (isNewRowSetQuery()) {
				resultSet = new netJDBCNewRowSet(connection, this, outputStream, inputStream,
											    rsetID);
			} 
			else {				
	                resultSet = new netJDBCResultSet(connection, this, outputStream, inputStream,
					     rsetID);
			}
			return resultSet;
		}
	
		else {
		    // No result set was returned.
		    if (!handleCommitOrRollback())
		    {
		        connection.closeResultSetsAfterCommit();
		    }
		    return null;
		}
	    }
	    catch (SQLException sqle) {
		// On any failure, open result sets are closed as after a rollback, and then the exception
		// is passed on.
		connection.closeResultSetsAfterRollback();
		throw sqle;
	    }
	}
    }

    /**
     * Executes a DML or DDL statement.
     * @see PreparedStatement
     * @return true if executed statement is a query, else false.
     * @throw SQLException if a database access error occurs
     */
    public boolean execute() throws SQLException
    {
	// Cleared before execution, so a result set from an earlier call is not reported for this one.
	resultSet = null;
	synchronized ( connection.getMonitor() )
	{
	    boolean isQuery = false;
	    ensureOpen();

	    try {
                Object retobj;

                sendBindings();
                sendMethodRequestByID(connection, outputStream, 
                            (short) 182,null);

		retobj = handlePrimitiveResponse(inputStream);

                // Only a Boolean reply sets isQuery. Any other reply leaves it false and skips the
                // commit handling.
                if(retobj instanceof Boolean)
		{
		    isQuery = ((Boolean)retobj).booleanValue();
		    if (isQuery == false ) 
		    {	
		        if (!handleCommitOrRollback())
			{
			    connection.closeResultSetsAfterCommit();
			}
		    }
		}
		return(isQuery);
	    }
	    catch ( SQLException sqle)
	    {
		connection.closeResultSetsAfterRollback();
		throw sqle;
	    }
	}

    }
			
    /**
     * Runs an update against the database.
     *
     * @exception SQLException if a database error occurs.
     */
    public int executeUpdate() throws SQLException {
        synchronized ( connection.getMonitor() )
	{
	    int numRows = 0;

	    try {
                // ensureOpen sits inside the try here, so a closed statement also runs
                // closeResultSetsAfterRollback before the exception propagates.
                ensureOpen();
                sendBindings();
                sendMethodRequestByID(connection, outputStream, (short) 65,null);

                numRows = ((Integer)handlePrimitiveResponse(inputStream)).intValue();

		if (!handleCommitOrRollback())
		{
		    connection.closeResultSetsAfterCommit();                    
	        }
		return(numRows);
	    }
	    catch(SQLException sqle)
	    {
		connection.closeResultSetsAfterRollback();
		throw sqle;
	    }
	}
    }

    //---- Override Statement
    /**
     * Executes the current batch on the server.
     *
     * @return an int array of return codes, where each element corresponds to
     *         each statement.
     * @exception SQLException if a database error occurs.
     */
    public int[] executeBatch() throws SQLException, java.sql.BatchUpdateException {
        synchronized ( connection.getMonitor() )
	{
	    ensureOpen();
	    int[] array = null;

	    try {

		// No bindings are sent with this request. Each parameter set reaches the server earlier,
		// through addBatch.
		sendMethodRequestByID(connection, outputStream, (short) 63,null);
		array = (int[])handlePrimitiveResponse(inputStream);
	    }
	    catch(SQLException sqle)
	    {
		connection.closeResultSetsAfterRollback();
		throw sqle;		
	    }

	    return array;
        }
    }

    //---- PreparedStatement Methods
    /** 
     * Store a null value at a specified index.
     * @param parameterIndex starts at 1
     * @param type of the NULL value if it is not obvious (for example: longvarchar, date, etc.)
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException{
	ensureOpen();   	
    	Object[] args = {new Integer(parameterIndex), new Integer(sqlType)};
	bindEntries.addElement(new BindEntry( (short) 67,args));
    }

    /** 
     * Store a boolean value at a specified index.
     * @param parameterIndex starts at 1
     * @param x Java boolean value to store.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), new Boolean(x)};
	bindEntries.addElement(new BindEntry( (short) 68,args));
    }

    /** 
     * Store a Java byte value at a specified index.
     * @param parameterIndex starts at 1
     */
    public void setByte(int parameterIndex, byte x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), new Byte(x)};
	bindEntries.addElement(new BindEntry( (short) 69,args));
    }

    /** 
     * Store a Java short value at a specified index.
     * @param parameterIndex starts at 1
     */
    public void setShort(int parameterIndex, short x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), new Short(x)};
	bindEntries.addElement(new BindEntry( (short) 70,args));
    }

    /** 
     * Store a Java int value at a specified index.
     * @param parameterIndex starts at 1
     */
    public void setInt(int parameterIndex, int x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), new Integer(x)};
	bindEntries.addElement(new BindEntry( (short) 71,args));
    }

    /** 
     * Store a Java long value at a specified index.
     * @param parameterIndex starts at 1
     */
    public void setLong(int parameterIndex, long x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), new Long(x)};
	bindEntries.addElement(new BindEntry( (short) 72,args));
    }

    /** 
     * Store a Java float value at a specified index.
     * @param parameterIndex starts at 1
     */
    public void setFloat(int parameterIndex, float x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), new Float(x)};
	bindEntries.addElement(new BindEntry( (short) 73,args));
    }

    /** 
     * Store a Java double value at a specified index.
     *
     * @param parameterIndex starts at 1
     */
    public void setDouble(int parameterIndex, double x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), new Double(x)};
	bindEntries.addElement(new BindEntry( (short) 74,args));
    }

    /** 
     * Store a Java big decimal value at a specified index.
     * @param parameterIndex starts at 1
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), x};
	bindEntries.addElement(new BindEntry( (short) 75,args));                
    }

    /** 
     * Store a Java String value at a specified index.
     * Strings longer than MAX_INLINE_STRING_LENGTH are sent as a character
     * stream instead of an inline parameter.
     * @param parameterIndex starts at 1
     */
    public void setString(int parameterIndex, String x) throws SQLException{
	ensureOpen();
        // Only non-null strings over 20000 characters switch to a stream. For example, 20001
        // characters go as a reader of length 20001, exactly 20000 stay inline, and null is queued
        // inline.
        if ((x!=null) && (x.length()>MAX_INLINE_STRING_LENGTH)) {
    	    setCharacterStream(parameterIndex, new StringReader(x), x.length());       
		}
		else {
    		Object[] args = {new Integer(parameterIndex), x};
			bindEntries.addElement(new BindEntry( (short) 76,args));                
		}
    }

    /** 
     * Store a Java byte array value at a specified index.
     * @param parameterIndex starts at 1
     */
    public void setBytes(int parameterIndex, byte[] x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), x};
	bindEntries.addElement(new BindEntry( (short) 77,args));     
    }

    /** 
     * Store a extended JDBC Date value at a specified index.
     * @param parameterIndex starts at 1
     */
    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), x};
	bindEntries.addElement(new BindEntry( (short) 78,args));                
    }

    /** 
     * Store a extended JDBC Time value at a specified index.
     * @param parameterIndex starts at 1
     */
    public void setTime(int parameterIndex, java.sql.Time x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), x};
	bindEntries.addElement(new BindEntry( (short) 79,args));                
    }

    /** 
     * Store a extended JDBC Timestamp value at a specified index.
     * @param parameterIndex starts at 1
     * @param x JDBC Timestamp value to be stored.
     */
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), x};
	bindEntries.addElement(new BindEntry( (short) 80,args));                
    }

    /** 
     * Store an Java ascii stream value at a specified index.
     *
     * @param parameterIndex starts at 1
     * @param x input stream with ascii characters ready for the taking.
     * @param length length of the stream.
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException{
	ensureOpen();   		
        // A null stream becomes an SQL NULL of type VARCHAR. Otherwise the stream is wrapped
        // together with its declared length.
        if (x==null) {
            setNull(parameterIndex, java.sql.Types.VARCHAR);
        }
        else {         
        	Object[] args = {new Integer(parameterIndex), new netLengthedInputStream(x, length), new Integer(length)};
			bindEntries.addElement(new BindEntry( (short) 81,args));                
        }
    }

    /** 
     * Store an Java unicode stream value at a specified index.
     *
     * @param parameterIndex starts at 1
     * @param x input stream with unicode characters ready for the taking.
     * @param length length of the stream.
     */
    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException{
	ensureOpen();   		
        if (x==null) {
            setNull(parameterIndex, java.sql.Types.VARCHAR);
        }
        else {
		    Object[] args = {new Integer(parameterIndex), new netLengthedInputStream(x, length), new Integer(length)};
			bindEntries.addElement(new BindEntry( (short) 82,args));                
        }
    }

    /** 
     * Store an Java binary stream value at a specified index.
     *
     * @param parameterIndex starts at 1
     * @param x input stream with binary data.
     * @param length number of bytes in the stream
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException{
	ensureOpen();   		
		// A null stream becomes an SQL NULL of type VARBINARY.
		if (x==null) {
		    setNull(parameterIndex, java.sql.Types.VARBINARY);
		}
		else {
			Object[] args = {new Integer(parameterIndex), new netLengthedInputStream(x, length), new Integer(length)};
			bindEntries.addElement(new BindEntry( (short) 83,args));                
		}        
    }

    /**
     * Clears the current binding list.
     */
    public void clearParameters() throws SQLException
    {
		// A closed statement returns here without contacting the server.
		if(closed)
			return;
        synchronized ( connection.getMonitor() )
		{
			// The server's bindings are cleared first and then the local queue, so values set
			// before this call are kept on neither side.
			sendMethodRequestByID(connection, outputStream, (short) 62, null);
			handlePrimitiveResponse(inputStream);
			bindEntries.removeAllElements();
	    }
    }

  
    /**
     * Set the value of a parameter using an object; use the
     * java.lang equivalent objects for built-in types.
     * <p>The given java object will be converted to the targetSqlType
     * before being sent to the database.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType,
                          int scaleOrLength) throws SQLException {
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), x, new Integer(targetSqlType), new Integer(scaleOrLength)};
	bindEntries.addElement(new BindEntry( (short) 84,args));                
    }

    /**
     * @see #setObject(int parameterIndex, Object x, int targetSqlType,int scaleOrLength)
     */ 
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), x, new Integer(targetSqlType)};
	bindEntries.addElement(new BindEntry( (short) 85,args));                
    }

    /**
     * Set the value of a parameter using an object; use the
     * passed in Java Object for the data type.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException{
	ensureOpen();   		
    	Object[] args = {new Integer(parameterIndex), x};
	bindEntries.addElement(new BindEntry( (short) 86,args));
    }

    /**
     * Close the prepared statement, leaving bulk mode if it is on.
     * @exception SQLException if a database access error occurs
     */
    public void close() throws SQLException 
    {
	// Leaving bulk mode runs executeQuery, so it has to happen while the statement is still open.
	if ( this.getBulk() ) { this.setBulk(false); }

	// clearParameters returns at once when closed is true, so it is called before super.close.
	clearParameters();
	super.close();
    }

    /**
     * Calling this method turns on or off bulk loading mode for a PreparedStatement.
     * 
     * NOTE:  calling setBulk(false) causes an execution.
     * @param bulkMode true == start batching, false == stop batching.
     */
    public synchronized void setBulk(boolean bulkMode) throws SQLException
    { 
	// When bulk mode is turned off, bulkExecuted is set before executeQuery runs. If executeQuery
	// throws, bulkMode stays true.
	if(bulkMode) {
            bulkExecuted = false;
	    this.bulkMode = true;
	}
	else {
            bulkExecuted = true;
	    executeQuery();
	    this.bulkMode = false;
	}
    }  

    /**
     * Return bulkMode.
     */
    public boolean getBulk() {
	return bulkMode;
    }

    /**
     * If in bulk mode, then returns a 1.  @see Statement.
     */
    public synchronized int getUpdateCount() throws SQLException {
	// In bulk mode a fixed count of 1 is reported instead of the superclass value.
	if(!this.bulkMode) {
            return super.getUpdateCount();
        }

        return 1;
    }

    /**
     * Sets an array of values setting the elements starting at elementNumber.
     * Arrays are not supported.
     */
    public void setArray(int elementNumber, Array values)
    throws SQLException {
      throw (new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported,
			      new Object[] {"2.0"})).getSQLException();
    }

    public void setBlob(int parameterOrdinal, Blob blob) throws SQLException {
		if (blob==null) {
			setNull(parameterOrdinal, java.sql.Types.BLOB);
        }
		else {
			Object[] args = {new Integer(parameterOrdinal), blob};
			bindEntries.addElement(new BindEntry( (short) 87,args));     
        }  
   }

    public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
		ensureOpen();
		if (reader!=null) {
			Object[] args = {new Integer(parameterIndex), new netLengthedReader(reader, length), new Integer(length)};
			bindEntries.addElement(new BindEntry( (short) 88,args));     
		}
	    else {
            setNull(parameterIndex, java.sql.Types.VARCHAR);
        }
    }
        
    public void setClob(int parameterIndex, Clob x) throws SQLException {
		if (x!=null) {
    		Object obj=null;
    		// A Clob of another class is wrapped in jdbcClob, so the queued value is always a
    		// jdbcClob.
    		if ((x!=null) && (x instanceof jdbcClob)) {
				obj = (jdbcClob)x;
    		}
    		else {
    			obj = new jdbcClob(x);
    		}

			Object[] args = {new Integer(parameterIndex), obj};
			bindEntries.addElement(new BindEntry( (short) 89,args));        
    	}     
		else {
            setNull(parameterIndex, java.sql.Types.CLOB);
		}
    }

    public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws SQLException {
		Object[] args = {new Integer(parameterIndex), x, cal};
		bindEntries.addElement(new BindEntry( (short) 90,args));        
    }

    /**
     * Sets a ref value to a given ordinal position.
     * Refs are not supported.
     */
    public void setRef(int parameterIndex, Ref x)
    throws SQLException 
    {
      throw (new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported,
			      new Object[] {"2.0"})).getSQLException();
    }

    public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws SQLException {
		Object[] args = {new Integer(parameterIndex), x, cal};
		bindEntries.addElement(new BindEntry( (short) 91,args));        
    }

    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
		Object[] args = {new Integer(parameterIndex), x, cal};
		bindEntries.addElement(new BindEntry( (short) 92,args));        
    }

    /**
     * Add a set of parameters to the Batch.
     */
    public void addBatch() throws SQLException {
	synchronized ( connection.getMonitor() )
	{
	    // This queues the current bindings as one batch row. sendBindings empties the local queue,
	    // so parameters must be set again for the next row.
            sendBindings();
	    sendMethodRequestByID(connection, outputStream, (short) 60,null);

	    handlePrimitiveResponse(inputStream);
	}
    }

    /**
     * Make the set of commands in the current batch empty.
     */
    public void clearBatch() throws SQLException {
	synchronized ( connection.getMonitor() )
	{
	    sendMethodRequestByID(connection, outputStream, (short) 61,null);
	    handlePrimitiveResponse(inputStream);
	}
    }

 
    /**
     * Gets the result set metadata for this statement.
     */
    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        ensureOpen();
        synchronized ( connection.getMonitor() )
        {
	    // Checked again after the monitor is acquired, since the statement may have been closed
	    // while this thread waited.
	    ensureOpen();
	    sendMethodRequestByID(connection, outputStream, (short) 66, null);
	    int rsmdID = handleJDBCObjectResponse(inputStream);     
            // On -10 the previous cachedMetaData is returned unchanged, which is null if none was
            // ever fetched.
            if(rsmdID != -10) {
		cachedMetaData = new netJDBCResultSetMetaData(connection, outputStream, inputStream,
											    rsmdID);
    	    }
	    return cachedMetaData;
        }
    }

    /***************************************************************************
     *  PRIVATE
     **************************************************************************/
    private void sendBindings() throws SQLException {
		try {
			// Each binding is a request of its own, answered before the next one. Entries are
			// sent in the order they were set, each taken off the queue before it is sent.
			while(!bindEntries.isEmpty()) {
				sendBindEntry((BindEntry)bindEntries.remove(0));
			}
		}
		catch(IOException ioe) {
		}
	}

	private void sendBindEntry(BindEntry bindEntry) throws IOException, SQLException {
        // Callers already hold this monitor. Java monitors are reentrant, so taking it again here
        // does not block.
        synchronized ( connection.getMonitor() )
        {
			bindEntry.getMethod();        

			sendMethodRequestByID(connection, outputStream,
							bindEntry.getMethodId(),
							bindEntry.getArgs() );
			handlePrimitiveResponse(inputStream);
			// bindCount adds up the entries sent across all executions and is not reset here.
			bindCount++;
        }
	}

    //---- UNSUPPORTED PARTS OF THE SPEC

    public void setNull(int i, int type, String typename)
    throws SQLException
    {
        throw (new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported,
                                   new Object[] {"2.0"})).getSQLException();
    }

    public Object[] copyContents (Vector v)
    {	
	Object[] copy = new Object[v.size()];	
	// copyInto fills the array in the vector's order. The array is sized to v.size(), so every
	// element fits.
	v.copyInto(copy);
	return (copy);
    }
    public void setURL(int parameterIndex, java.net.URL x) throws SQLException{
        throwUnsupported("setURL");
    }

 public ParameterMetaData getParameterMetaData() throws SQLException
 {
	throw (new dbexcpException(dbexcpException.dbexcpMethodNotSupported, 
			      "getParameterMetaData()")).getSQLException(); 
 }

 protected void finalize() throws Throwable {
	super.finalize();
 }

 

    // JDBC methods of later versions than this driver implements: not supported.

    public void setAsciiStream(int p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setAsciiStream(int, InputStream)").getSQLException();
    }

    public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setAsciiStream(int, InputStream, long)").getSQLException();
    }

    public void setBinaryStream(int p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBinaryStream(int, InputStream)").getSQLException();
    }

    public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBinaryStream(int, InputStream, long)").getSQLException();
    }

    public void setCharacterStream(int p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setCharacterStream(int, Reader)").getSQLException();
    }

    public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setCharacterStream(int, Reader, long)").getSQLException();
    }

    public void setBlob(int p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBlob(int, InputStream)").getSQLException();
    }

    public void setBlob(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBlob(int, InputStream, long)").getSQLException();
    }

    public void setClob(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setClob(int, Reader, long)").getSQLException();
    }

    public void setClob(int p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setClob(int, Reader)").getSQLException();
    }

    public void setRowId(int p0, java.sql.RowId p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setRowId(int, RowId)").getSQLException();
    }

    public void setNString(int p0, String p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNString(int, String)").getSQLException();
    }

    public void setNCharacterStream(int p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNCharacterStream(int, Reader)").getSQLException();
    }

    public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNCharacterStream(int, Reader, long)").getSQLException();
    }

    public void setNClob(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNClob(int, Reader, long)").getSQLException();
    }

    public void setNClob(int p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNClob(int, Reader)").getSQLException();
    }

    public void setNClob(int p0, java.sql.NClob p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNClob(int, NClob)").getSQLException();
    }

    public void setSQLXML(int p0, java.sql.SQLXML p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setSQLXML(int, SQLXML)").getSQLException();
    }

}
