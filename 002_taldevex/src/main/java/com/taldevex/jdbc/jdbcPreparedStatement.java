package com.taldevex.jdbc;

import com.taldevex.api.BinaryBind;
import com.taldevex.api.BinaryColumnValue;
import com.taldevex.api.CharStreamBind;
import com.taldevex.api.ColumnValue;
import com.taldevex.api.IntValue;
import com.taldevex.api.LongValue;
import com.taldevex.api.RowSet;
import com.taldevex.api.StringValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 JDBC API - PreparedStatement implementation.

@see          com.taldevex.jdbc.jdbcConnection
@see          com.taldevex.jdbc.jdbcStatement
@see          com.taldevex.jdbc.jdbcResultSet
 */
public class jdbcPreparedStatement extends jdbcStatement implements PreparedStatement{

	// Handles the parameter bindings; preparing and
	// executing is done through the statement object
	// of the base class.

    protected ColumnValue[] bindings;                // Column Values to bind to parameters
    protected Vector batches;
    private jdbcResultSetMetaData metaData;

	// execution modes
	private static final int MODE_EXECUTE = 0;		// executeSelect and DML statement
	private static final int MODE_QUERY = 1;		// executeQuery only
	private static final int MODE_UPDATE = 2;	    // executeUpdate only

    private static Hashtable sqlTypeMap = new Hashtable();

	// maps java.sql.Types to the internal Column Type
    static
    {
	    // TINYINT and SMALLINT share internal type 5, and BINARY, VARBINARY, LONGVARBINARY and
	    // BLOB all share type 30, which setStreamBind tests for.
	    sqlTypeMap.put(new Integer(Types.TINYINT),   new Integer(5));
	    sqlTypeMap.put(new Integer(Types.SMALLINT),   new Integer(5));
	    sqlTypeMap.put(new Integer(Types.INTEGER),  new Integer(4));
	    sqlTypeMap.put(new Integer(Types.BIGINT),  new Integer(9));
	    sqlTypeMap.put(new Integer(Types.FLOAT),   new Integer(6));
	    sqlTypeMap.put(new Integer(Types.REAL),  new Integer(7));
	    sqlTypeMap.put(new Integer(Types.DOUBLE),  new Integer(8));
	    sqlTypeMap.put(new Integer(Types.NUMERIC),  new Integer(2));
	    sqlTypeMap.put(new Integer(Types.DECIMAL), new Integer(3));
	    sqlTypeMap.put(new Integer(Types.CHAR),   new Integer(1));
	    sqlTypeMap.put(new Integer(Types.VARCHAR),   new Integer(12));
	    sqlTypeMap.put(new Integer(Types.LONGVARCHAR),   new Integer(40));
	    sqlTypeMap.put(new Integer(Types.DATE),   new Integer(91));
	    sqlTypeMap.put(new Integer(Types.TIME),   new Integer(92));
	    sqlTypeMap.put(new Integer(Types.TIMESTAMP),   new Integer(93));
	    sqlTypeMap.put(new Integer(Types.BIT),   new Integer(16));
	    // The BOOLEAN entry exists only under JDBC 3.0, so mapping BOOLEAN otherwise fails in
	    // mapSqlType.
	    if (jdbcUniversalDriver.m_isJDBC30)
	        sqlTypeMap.put(new Integer(Types.BOOLEAN),   new Integer(16));

        sqlTypeMap.put(new Integer(Types.BINARY),   new Integer(30));
        sqlTypeMap.put(new Integer(Types.VARBINARY),   new Integer(30));
        sqlTypeMap.put(new Integer(Types.LONGVARBINARY),   new Integer(30));
        sqlTypeMap.put(new Integer(Types.OTHER),   new Integer(121));
        sqlTypeMap.put(new Integer(Types.BLOB),   new Integer(30));
        sqlTypeMap.put(new Integer(Types.CLOB),   new Integer(40));
    }

    //------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------

    /**
     * Construct a prepared statement for a single query
     * @param con Database Connection
     * @param sql SQL Statement
     * @exception java.sql.SQLException
     */
    public jdbcPreparedStatement(jdbcConnection con, int type, String sql)
	    throws SQLException
    {
	    super(con,type);
	    prepare(sql);
    }

    /**
     * Construct a prepared statement for a single query
     * @param con Database Connection
     * @param sql SQL Statement
     * @exception java.sql.SQLException
     */
    public jdbcPreparedStatement(jdbcConnection con, int type, String sql, int generatedKeyFlag)
	    throws SQLException
    {
	    this(con, type, sql);
        // Runs after prepare, because apiStatement is created there.
        apiStatement.setAutoGeneratedKeys(generatedKeyFlag);
    }

    public jdbcPreparedStatement(jdbcConnection con, int type,
                                   String sql, int readOnly,
                                   int holdability)
                    throws SQLException
    {
        super(con, type, readOnly, holdability);
        prepare(sql);
    }

    public jdbcPreparedStatement(jdbcConnection con, int type,
                                   String sql, int readOnly,
                                   int holdability, int resultSetOption)
                    throws SQLException
    {
        super(con, type, readOnly, holdability, resultSetOption);
        prepare(sql);
    }

    private void prepare(String sql)
            throws SQLException
    {
        sqlText = sql;
        try
        {
            if(isTraceEnabled())
            {
                trace(" Prepare \" " + sql + " \" ");
            }
            apiConnection.checkConnection();
            
            // Escape syntax is rewritten before prepare, while sqlText keeps the caller's original
            // text.
            if (escapeProcessing) {
                sql = jdbcParser.parseEscapeSyntax(sql);
                apiStatement = apiConnection.prepareStatement(sql);
            } else {
                apiStatement = apiConnection.prepareStatement(sql);
            }
            // One slot per parameter marker. A null slot means the parameter is unset, and it is
            // skipped at bind time.
            bindings = new ColumnValue[apiStatement.getParameterCount()];
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }

        batches = new Vector();
    }

    //------------------------------------------------------------------------
    // Methods
    //------------------------------------------------------------------------

    /**
     * Execute a SQL select statement.
     * Causes an SQLException if SQL statement not a select.
     * @return a ResultSet or null.
     */
    public ResultSet executeQuery()
		throws SQLException
    {
        runExecute(MODE_QUERY);

		return getResultSet();
    }

    /**
     * Execute a DML or select statement.
     * @return nothing
     */
    private void runExecute(int type)
		throws SQLException
    {
        try
        {
        	checkAvailable();

            apiConnection.checkConnection();

            // Bindings are placed on the statement and then cleared by bindParameters, so each
            // execution needs the parameters set again.
            clearResults();
            // the bindings must be passed before the statement is executed
        	bindParameters();

            if (isTraceEnabled())
            {
                trace(" execute ");
            }

			// execute the sql
			boolean returnstatus = apiStatement.hasResultSet();

			// switch on the mode.
			switch (type) {
				case MODE_QUERY: 
                    // check if the query returned a result set
                    // called by the user executing executeQuery()
        		    if (returnstatus != true)
		    		{
        	    		throw new dbexcpException(86034);
					}
					break;
				case MODE_UPDATE:
                    // check if the query returned a result set
                    // called by the user executing executeUpdate()
        		    if (returnstatus != false)
		    		{
        	    		throw new dbexcpException(86006);
					}
					break;
				default:
                    // no result set check
					break;
			}

			apiStatement.execute(resultSetType, concurrencyMode == 2, holdability);

            // Results are not processed once the database has begun shutting down.
            if( !sessionManager.getCurrentDatabase().isShutdownCalled() )
                super.processResults();

            // closed or reset server connection check,
            // skipped in new embedded mode without a server
            if (!sessionManager.getSessionManager().getNewEmbeddedFlag()
                    || sessionManager.getSessionManager().getServerFlag())
            {
                // An update count of -1000 or -1001 signals a closed or reset server connection
                // and is turned into error 90000 or 90001.
                if (updateCount == -1000)
                    throw new dbexcpException(90000);
                if  (updateCount == -1001)
                    throw new dbexcpException(90001);
            }
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    /**
     * Not supported on a prepared statement.
     * @exception java.sql.SQLException always
     */
    public ResultSet executeQuery(String sql)
		throws SQLException
    {
        try
        {
            checkAvailable();
    		throw new dbexcpException(86029, "executeQuery");
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    /**
     * executes a List of batched statements
     * if any errors occur throw BatchUpdateExcepition.
     */
    public int[] executeBatch()
		throws BatchUpdateException
    {
        int updates[] = null;
        int count = 0;
        try
        {
            try
            {
                checkAvailable();
                // Only text that starts with SELECT, after trimming and ignoring case, is
                // rejected; a query that starts another way is not caught here.
                if (sqlText.toUpperCase().trim().startsWith("SELECT"))
                {
                    throw new dbexcpException(86006);
                }
                // Sized to the number of queued parameter sets, with one update count per set.
                updates = new int[batches.size()];
				Enumeration e = batches.elements();
                // loop through the bindings placed in the batch
                // and bind each set before the update, so that
                // an update count is returned for every set
				while (e.hasMoreElements())
                {
					ColumnValue[] values = (ColumnValue[])e.nextElement();
					for(int i = 0; i < values.length; i++)
                    {
						// Null slots are skipped by bindParameter, so a parameter left unset in a
						// batch entry is not bound for that row.
						bindParameter(values[i]);
					}
					if (isTraceEnabled())
                        {
                            trace(" execute ");
                        }
					// executeUpdate calls bindParameters again, but the live bindings were cleared
					// by addBatch, so only the values bound just above apply.
					updates[count++] = executeUpdate();
				}
            }
            catch (dbexcpException e)
            {
                throw e.getSQLException();
            }
        }
		catch (SQLException e)
		{
			// Only the counts of sets that finished before the failure are reported. For example,
			// if the third of five sets fails, the array holds two counts.
			int[] temp = new int[count];
			for(int i = 0; i < temp.length; i++)
            {
				temp[i] = updates[i];
			}
			throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), temp);
		}
		finally
		{
            // The batch is emptied whether it succeeds or fails.
            batches.removeAllElements();
		}
        return updates;
    }

        /**
         * Execute a SQL DML statement.
         * Causes an SQLException if SQL statement not a DML.
         * @return the update count.
         */
        public int executeUpdate()
    		throws SQLException
        {
            runExecute(MODE_UPDATE);
	    	return updateCount;
        }

        /**
         * Not supported on a prepared statement.
         * @exception java.sql.SQLException always
         */
        public int executeUpdate(java.lang.String sql)
    		throws SQLException
        {
            try
            {
                checkAvailable();
                throw new dbexcpException(86029, "executeUpdate");
            }
            catch (dbexcpException e)
            {
                throw e.getSQLException();
            }
        }

        /**
         * Set a parameter to SQL NULL
         * Note: you must specify the columns SQL type (from java.sql.Types)
         * @param pos   parameter index (first = 1)
         * @param sqlType  SQL type (as defined in java.sql.Types)
         * @return no return value
         */
        public void setNull(int pos, int sqlType)
                throws SQLException
        {
            int columnType = toInternalType(sqlType);
            // The value is null, and the column type comes from sqlType, so the statement receives
            // a typed NULL.
            setBind(new StringValue(pos-1, columnType, null));
        }

        /**
         * Set a parameter to Boolean value
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         */
        public void setBoolean(int pos, boolean x)
                throws SQLException
        {
            int columnType = 0;
            if (jdbcUniversalDriver.m_isJDBC30)
                columnType = toInternalType(Types.BOOLEAN);
            else
                columnType = toInternalType(Types.BIT);
            // The value is bound as the text "true" or "false", under the BOOLEAN or BIT mapping
            // depending on the JDBC 3.0 flag. Both map to internal type 16.
            setBind(new StringValue(pos-1, columnType, new Boolean(x).toString()));
        }

        /**
         * Set a parameter to Byte value
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         */
        public void setByte(int pos, byte x)
                throws SQLException
        {
            int columnType = toInternalType(Types.TINYINT);
            setBind(new IntValue(pos-1, columnType, new Integer(x)));
        }

        /**
         * Set a parameter to Short value
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         */
        public void setShort(int pos, short x)
                throws SQLException
        {
            int columnType = toInternalType(Types.SMALLINT);
            setBind(new IntValue(pos-1, columnType, new Integer(x)));
        }

        /**
         * Set a parameter to Integer value
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         */
        public void setInt(int pos, int x)
                throws SQLException
        {
            int columnType = toInternalType(Types.INTEGER);
            setBind(new IntValue(pos-1, columnType, new Integer(x)));
        }

        /**
         * Set a parameter to Long value
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         */
        public void setLong(int pos, long x)
                throws SQLException
        {
            int columnType = toInternalType(Types.BIGINT);
            setBind(new LongValue(pos-1, columnType, new Long(x)));
        }

        /**
         * Set a parameter to Float value
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         */
        public void setFloat(int pos, float x)
                throws SQLException
        {
            int columnType = toInternalType(Types.FLOAT);
            setBind(new StringValue(pos-1, columnType, Float.toString(x)));
        }

        /**
         * Set a parameter to Double value
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         */
        public void setDouble(int pos, double x)
                throws SQLException
        {
            int columnType = toInternalType(Types.DOUBLE);
            setBind(new StringValue(pos-1, columnType, Double.toString(x)));
        }

        /**
         * Set a parameter to BigDecimal value
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         */
        public void setBigDecimal(int pos, BigDecimal x)
                throws SQLException
        {
            if (x == null)
            {
                setNull(pos, Types.NUMERIC);
            }
            else
            {
                int columnType = toInternalType(Types.NUMERIC);
                setBind(new StringValue(pos-1, columnType, x.toString()));
            }
        }

        /**
         * Set a parameter to a Java String value
         * You do not need to
         * worry about pre-processing the string to
         * get a valid SQL literal.
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         */
        public void setString(int pos, String x)
                throws SQLException
        {
            if (x == null)
                setNull(pos, java.sql.Types.VARCHAR);
            else
            {
                int columnType = toInternalType(Types.VARCHAR);
                setBind(new StringValue(pos-1, columnType, x));
            }
        }

        /**
         * Set a parameter to a Java byte[] value
         * Arrays of 4096 bytes or more are bound as a stream.
         * @param pos   parameter index (first = 1)
         * @param x the object to be set
         * @return no return value
         */
        public void setBytes(int pos, byte[] x)
                throws SQLException
        {
            // A null array binds NULL. Arrays under
            // 4096 bytes are bound inline as type 121; larger ones go through setStreamBind as a
            // length-limited stream.
            if (x == null)
            {
                setNull(pos, Types.LONGVARBINARY);
            }
            else if (x.length < 4096)
            {
                setBind(new BinaryBind(pos-1, 121, x));
            }
            else
            {
                setStreamBind(pos, toInternalType(Types.LONGVARBINARY),
                           (InputStream)new ByteArrayInputStream(x), x.length, null);
            }
        }

        /**
         * Set a parameter to a Date value
         * The value is bound in its string form.
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         * @see java.sql.Date
         */
        public void setDate(int pos, java.sql.Date x)
                throws SQLException
        {
            if (x == null)
            {
                setNull(pos, Types.DATE);
            }
            else
            {
                int columnType = toInternalType(Types.DATE);
                setBind(new StringValue(pos-1, columnType, x.toString()));
            }

        }

        /**
         * Set a parameter to a Time value
         * The value is bound in its string form.
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         * @see java.sql.Time
         */
        public void setTime(int pos, java.sql.Time x)
        throws SQLException
        {
            if (x == null)
            {
                setNull(pos, Types.TIME);
            }
            else
            {
                int columnType = toInternalType(Types.TIME);
                setBind(new StringValue(pos-1, columnType, x.toString()));
            }
        }

        /**
         * Set a parameter to a Timestamp value
         * The value is bound in its string form.
         * @param pos   parameter index (first = 1)
         * @param x   new value
         * @return no return value
         * @see java.sql.Timestamp
         */
        public void setTimestamp(int pos, java.sql.Timestamp x)
        throws SQLException
        {
            if (x == null)
            {
                setNull(pos, Types.TIMESTAMP);
            }
            else
            {
                int columnType = toInternalType(Types.TIMESTAMP);
                setBind(new StringValue(pos-1, columnType, x.toString()));
            }
        }

        /**
         * Set a parameter to a InputStream value
         * Note: must pass in the length of the InputStream
         * @param pos   parameter index (first = 1)
         * @param x the object to be set
         * @param len length of the InputStream
         * @return no return value
         */
        public void setAsciiStream(int pos, InputStream x, int len)
                throws SQLException
        {
            if (x == null)
                setNull(pos, Types.LONGVARCHAR);
            else
                setStreamBind(pos, toInternalType(Types.LONGVARCHAR),
                              x, len, null);
        }

        /**
         * Set a parameter to a InputStream value
         * Note: must pass in the length of the InputStream
         * @param pos   parameter index (first = 1)
         * @param x the object to be set
         * @param len length of the InputStream
         * @return no return value
         */
        public void setUnicodeStream(int pos, InputStream x, int len)
                throws SQLException
        {
            if (x == null)
                setNull(pos, Types.LONGVARCHAR);
            else
                setStreamBind(pos, toInternalType(Types.LONGVARCHAR),
                              x, len, "UTF8");
        }

        /**
         * Set a parameter to a InputStream value
         * Note: must pass in the length of the InputStream
         * @param pos   parameter index (first = 1)
         * @param x the object to be set
         * @param len length of the InputStream
         * @return no return value
         */
        public void setBinaryStream(int pos, InputStream x, int len)
                throws SQLException
        {
            if (x == null)
                setNull(pos, Types.LONGVARBINARY);
            else
                setStreamBind(pos, toInternalType(Types.LONGVARBINARY),
                              x, len, null);
        }

        /**
         * reset all of the bindings
         */
        public void clearParameters()
                throws SQLException
        {
            clearBindings();
            try
            {
                if (apiStatement != null)
                    apiStatement.clearParameters();
            }
            catch (dbexcpException e)
            {
                throw e.getSQLException();
            }
        }

        /**
         * Set a parameter to an object of a given SQL type
         * @param pos   parameter index (first = 1)
         * @param x   object of given type
         * @param type  SQL type (as defined in java.sql.Types)
         * @return no return value
         */
        public void setObject(int pos, Object x, int type)
                throws SQLException
        {
            setObject(pos, x, type, 0);
        }

        /**
         * Set a parameter to an object of a given SQL type
         * @param pos   parameter index (first = 1)
         * @param x   object of given type
         * @param type  SQL type (as defined in java.sql.Types)
         * @param scale  stream length for stream values
         * @return no return value
         */
        public void setObject(int pos, Object x, int type, int scale)
                throws SQLException
        {
            try
            {
            	checkAvailable();

        		int columnType = toInternalType(type);

    	        // toInternalType has already run, so an unmapped SQL type is rejected even when x
    	        // is null.
    	        if (x == null)
                {
                    setNull(pos, type);
                }
                else
                {
                    switch(type)
                    {

                        case Types.BIT:
                        case Types.BOOLEAN:
                            setBind(new StringValue(pos - 1, columnType, x.toString()));
                            break;

                        case Types.LONGVARCHAR:
                        case Types.CLOB:
                            if (x instanceof Clob)
                                setClob(pos, (Clob) x);
                            else if (x instanceof InputStream)
                                setStreamBind(pos, columnType, (InputStream) x,
                                            scale, null);
                            else if (x instanceof byte[])
                                setBytes(pos, (byte[]) x);
                            else
                                setString(pos, x.toString());
                            break;

                        case Types.NUMERIC:
                            // A Boolean becomes "1" or "0"; anything else must parse as a
                            // BigDecimal, or NumberFormatException escapes unwrapped.
                            String bdString = x.toString();
                            if(x instanceof java.lang.Boolean)
                                bdString = (((java.lang.Boolean)x).booleanValue())?"1":"0";
                            else
                                bdString = new BigDecimal(bdString).toString();
                            setBind(new StringValue(pos - 1, columnType, bdString));
                            break;

                        case Types.DECIMAL:
                            String bdString1 = x.toString();
                            if(x instanceof java.lang.Boolean)
                                bdString1 = (((java.lang.Boolean)x).booleanValue())?"1":"0";
                            else
                                bdString1 = new BigDecimal(bdString1).toString();
                            setBind(new StringValue(pos - 1, columnType, bdString1));
                            break;

                        case Types.REAL:
                            // Types not listed here, such as String, keep their toString form
                            // unchanged.
                            String fString = x.toString();
                            if(x instanceof java.lang.Boolean)
                                fString = (((java.lang.Boolean)x).booleanValue())?"1":"0";
                            else if(x instanceof java.math.BigDecimal)
                                fString = Float.toString(((java.math.BigDecimal)x).floatValue());
                            else if(x instanceof java.lang.Double)
                                fString = Float.toString(((java.lang.Double)x).floatValue());
                            else if(x instanceof java.lang.Integer)
                                fString = Float.toString(((java.lang.Integer)x).floatValue());
                            else if(x instanceof java.lang.Long)
                                fString = Float.toString(((java.lang.Long)x).floatValue());

                            setBind(new StringValue(pos - 1, columnType, fString));
                            break;

                        case Types.FLOAT:
                        case Types.DOUBLE:
                            // Types not listed here keep their toString form, so a String is
                            // passed through unparsed.
                            String dString = x.toString();
                            if(x instanceof java.lang.Boolean)
                                dString = (((java.lang.Boolean)x).booleanValue())?"1":"0";
                            else if(x instanceof java.math.BigDecimal)
                                dString = Double.toString(((java.math.BigDecimal)x).doubleValue());
                            else if(x instanceof java.lang.Float)
                                dString = Double.toString(((java.lang.Float)x).doubleValue());
                            else if(x instanceof java.lang.Integer)
                                dString = Double.toString(((java.lang.Integer)x).doubleValue());
                            else if(x instanceof java.lang.Long)
                                dString = Double.toString(((java.lang.Long)x).doubleValue());
                            setBind(new StringValue(pos - 1, columnType, dString));
                            break;

                        case Types.INTEGER:
                        case Types.TINYINT:
                        case Types.SMALLINT:
                            Integer i = null;
                            // Wider numbers are narrowed with Java's primitive conversions, so a
                            // Long or BigInteger above Integer.MAX_VALUE wraps and a Double loses
                            // its fraction, with 3.9 becoming 3. Strings must parse as an int or
                            // NumberFormatException escapes.
                            if(x instanceof java.lang.Integer)
                                i = (java.lang.Integer)x;
                            else if(x instanceof java.lang.Short)
                                i = new java.lang.Integer(((java.lang.Short)x).intValue());
                            else if(x instanceof java.lang.Long)
                                i = new java.lang.Integer(((java.lang.Long)x).intValue());
                            else if(x instanceof java.lang.Float)
                                i = new java.lang.Integer(((java.lang.Float)x).intValue());
                            else if(x instanceof java.lang.Double)
                                i = new java.lang.Integer(((java.lang.Double)x).intValue());
                            else if(x instanceof java.math.BigInteger)
                                i = new java.lang.Integer(((java.math.BigInteger)x).intValue());
                            else if(x instanceof java.math.BigDecimal)
                                i = new java.lang.Integer(((java.math.BigDecimal)x).intValue());
                            else if(x instanceof java.lang.Boolean)
                                i = new Integer(
                                        (((java.lang.Boolean)x).
                                        booleanValue())?"1":"0");
                            else
                                i = new java.lang.Integer(x.toString());
                            setBind(new IntValue(pos-1, columnType, i));
                            break;

                        case Types.BIGINT:
                            Long l = null;
                            // Float, Double and BigDecimal values lose their fraction, and a
                            // BigInteger beyond 64 bits keeps only its low-order bits.
                            if(x instanceof java.lang.Long)
                                l = (java.lang.Long)x;
                            else if(x instanceof java.lang.Integer)
                                l = new java.lang.Long(
                                        ((java.lang.Integer)x).longValue());
                            else if(x instanceof java.lang.Short)
                                l = new java.lang.Long(
                                        ((java.lang.Short)x).longValue());
                            else if(x instanceof java.lang.Float)
                                l = new java.lang.Long(
                                        ((java.lang.Float)x).longValue());
                            else if(x instanceof java.lang.Double)
                                l = new java.lang.Long(
                                        ((java.lang.Double)x).longValue());
                            else if(x instanceof java.math.BigInteger)
                                l = new java.lang.Long(
                                        ((java.math.BigInteger)x).longValue());
                            else if(x instanceof java.math.BigDecimal)
                                l = new java.lang.Long(
                                        ((java.math.BigDecimal)x).longValue());
                            else if(x instanceof java.lang.Boolean)
                                l = new Long(
                                        (((java.lang.Boolean)x).
                                        booleanValue())?"1":"0");
                            else
                                l = new java.lang.Long(x.toString());
                            setBind(new LongValue(pos-1, columnType, l));
                            break;

                        case Types.DATE:
                            String dateString = x.toString();
                            if (x instanceof java.sql.Timestamp)
                            {
                                // The first 10 characters of a Timestamp string, for example
                                // "2001-02-03" from "2001-02-03 04:05:06.0", are bound as
                                // the date. A shorter string throws
                                // StringIndexOutOfBoundsException.
                                dateString = x.toString().substring(0, 10);
                            }
                            setBind(new StringValue(pos - 1, columnType, dateString));
                            break;

                        case Types.TIMESTAMP:
                            String timestampString = x.toString();
                            setBind(new StringValue(pos - 1, columnType, timestampString));
                            break;

                        case Types.TIME:
                            String timeString = x.toString();
                            if (x instanceof java.sql.Timestamp)
                            {
                                timeString = x.toString();
                                // Everything after the first space of the Timestamp string is
                                // kept, for example "04:05:06.0" from "2001-02-03 04:05:06.0".
                                timeString =
                                    timeString.substring(timeString.indexOf(' ') + 1, timeString.length());
                            }
                            setBind(new StringValue(pos - 1, columnType, timeString));
                            break;

                        case Types.BINARY:
                        case Types.VARBINARY:
                        case Types.LONGVARBINARY:
                        case Types.BLOB:
                            if (x instanceof Blob)
                                setBlob(pos, (Blob) x);
                            else if (x instanceof InputStream)
                                setStreamBind(pos, columnType, (InputStream) x,
                                                scale, null);
                            else if (x instanceof byte[])
                                setBytes(pos, (byte[]) x);
                            else
                                setString(pos, x.toString());
                            break;

                        case Types.OTHER:
                    	    // byte[] is checked before Serializable because arrays are
                    	    // Serializable too; this keeps raw bytes from being wrapped in Java
                    	    // serialization.
                    	    if (x instanceof byte[])
                    		    setBytes(pos, (byte[]) x);
                    	    else if (x instanceof Serializable)
                    	    {
                        	    try
                        	    {
                                    // Any other Serializable value is written with Java object
                                    // serialization and the resulting bytes are bound under
                                    // internal type 121, the same type as the OTHER mapping.
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    ObjectOutputStream os = new ObjectOutputStream(bos);
                                    os.writeObject(x);
                                    os.flush();
                                    os.close();
                                    byte bytes[] = bos.toByteArray();
                                    setBind(new BinaryBind(pos - 1, 121, bytes));
                        	    }
                        	    catch (IOException e)
                        	    {
                                    throw new dbexcpException(86013, new Object[]{"setObject(...)", e.toString()});
                        	    }
                    	    }
                    	    else
                    	    	throw new dbexcpException(86012, new Object[]{x.getClass().getName()});
                    	    break;

                        default:
                            setBind(new StringValue(pos-1, columnType, x.toString()));
                            break;
                    }
                }
            }
            catch (dbexcpException e)
            {
                throw e.getSQLException();
            }
        }

        /**
         * Set a parameter to an Object type
         * @param pos   parameter index (first = 1)
         * @param x   object of base type
         * @return no return value
         */
        public void  setObject(int pos, Object x)
                throws SQLException
        {
            // The order of these checks matters. Timestamp is tested before Date because it
            // subclasses java.util.Date, and Serializable near the end would otherwise capture
            // most of these types.
            if (x instanceof java.sql.Timestamp)
            {
                setObject(pos, x, Types.TIMESTAMP);
            }
            else if (x instanceof java.sql.Time)
            {
                setObject(pos, x, Types.TIME);
            }
            else if (x instanceof java.sql.Date)
            {
                setObject(pos, x, Types.DATE);
            }
            else if (x instanceof java.lang.Integer)
            {
                setObject(pos, x, Types.INTEGER);
            }
            else if (x instanceof java.lang.Short)
            {
                setObject(pos, x, Types.SMALLINT);
            }
            else if (x instanceof java.lang.Float)
            {
                setObject(pos, x, Types.FLOAT);
            }
            else if (x instanceof java.lang.Double)
            {
                setObject(pos, x, Types.DOUBLE);
            }
            else if (x instanceof java.lang.String)
            {
                setObject(pos, x, Types.VARCHAR);
            }
            else if (x instanceof java.lang.Long)
            {
                setObject(pos, x, Types.BIGINT);
            }
            else if (x instanceof java.lang.Boolean)
            {
                if (jdbcUniversalDriver.m_isJDBC30)
                    setObject(pos, x, Types.BOOLEAN);
                else
                    setObject(pos, x, Types.BIT);
            }
            else if (x instanceof java.lang.Byte)
            {
                setObject(pos, x, Types.TINYINT);
            }
            else if (x instanceof java.math.BigDecimal)
            {
                setObject(pos, x, Types.DECIMAL);
            }
            else if (x instanceof java.sql.Blob)
            {
                setObject(pos, x, Types.BLOB);
            }
            else if (x instanceof java.sql.Clob)
            {
                setObject(pos, x, Types.CLOB);
            }
            else if (x instanceof byte[])
            {
                setObject(pos, x, Types.LONGVARBINARY);
            }
            else if (x instanceof java.io.Serializable)
            	setObject(pos, x, Types.OTHER);
            else
            {
                // anything else is bound as a String
                setObject(pos, x, Types.VARCHAR);
            }
        }

        /**
         * Execute a SQL statement.
         * Use this for any SQL statement
         * @return true if the first item is a ResultSet, false otherwise.
         */
        public boolean execute()
                throws SQLException
        {
        	runExecute(MODE_EXECUTE);
			return (getResultSet() != null);
        }

	    /**
	    * Not supported on a prepared statement.
	    * @exception java.sql.SQLException always
	    */
        public boolean execute(String sql)
                throws SQLException
        {
            try
            {
                checkAvailable();
                throw new dbexcpException(86029, "execute");
            }
            catch (dbexcpException e)
            {
                throw e.getSQLException();
            }
        }

    public ParameterMetaData getParameterMetaData()
	    throws SQLException
    {
        try
        {
            checkAvailable();
    		throw new dbexcpException(86009, "getParameterMetaData()");
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public void setArray(int i, Array x)
	    throws SQLException
    {
        try
        {
            checkAvailable();
        	throw new dbexcpException(86010, new Object[]{"2.0"});
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }


    public void setBlob(int i, Blob x)
	    throws SQLException
    {
        if (x == null)
        {
        	setNull(i, java.sql.Types.BLOB);
        }
        else {
        	// The Blob length is cast to int, so lengths above Integer.MAX_VALUE wrap.
        	setBinaryStream(i, x.getBinaryStream(), (int)x.length());
        }
    }


    public void setCharacterStream(int i, Reader x, int length)
	    throws SQLException
    {
        if (x == null)
        {
        	setNull(i, java.sql.Types.LONGVARCHAR);
        }
        else {
			setReaderBind(i, toInternalType(Types.LONGVARCHAR), x, length);
		}
    }

    public void setClob(int i, Clob x)
	    throws SQLException
    {
        if (x == null)
        {
        	setNull(i, java.sql.Types.CLOB);
        }
        else {
       	    jdbcClob myClob = null;
		    // A jdbcClob is used as it is; other Clob implementations are wrapped.
		    if (x instanceof jdbcClob)
		        myClob = (jdbcClob) x;
		    else
		        myClob = new jdbcClob(x);

            try
            {
                try
                {
                    // the characters are sent as a UTF8 byte stream
                    setUnicodeStream(i, (InputStream) new utilInputStreamFromReader(myClob.getCharacterStream(), "UTF8"), (int) myClob.getBytesLength());
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new dbexcpException(75001, new Object[]{"UTF8"});
                }
            }
            catch (dbexcpException e)
            {
                throw e.getSQLException();
            }
        }
    }



    public void setDate(int i, Date x, Calendar cal)
	    throws SQLException
    {
        if (x == null)
        {
	        setNull(i, java.sql.Types.DATE);
        }
        else {
        	// A missing Calendar falls back to the default-zone instance. The value is rebuilt
        	// from its fields in the Calendar's zone, then bound in its string form.
        	if (cal == null)
        		cal = Calendar.getInstance();
	        setDate(i, new Date(toCalendarZone(x, cal)));
        }
    }


    public void setRef(int i, Ref x)
	    throws SQLException
    {
        try
        {
            checkAvailable();
        	throw new dbexcpException(86010, new Object[]{"2.0"});
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

    public void setTime(int i, Time x, Calendar cal)
	    throws SQLException
    {
        if (x == null)
        {
	        setNull(i, java.sql.Types.TIME);
        }
        else {
        	if (cal == null)
        		cal = Calendar.getInstance();
	        setTime(i, new Time(toCalendarZone(x, cal)));
        }
    }

    public void setTimestamp(int i, Timestamp x, Calendar cal)
	    throws SQLException
    {
        if (x == null)
        {
	        setNull(i, java.sql.Types.TIMESTAMP);
        }
        else {
        	if (cal == null)
        		cal = Calendar.getInstance();
	        Timestamp localStamp = new Timestamp(toCalendarZone(x, cal));
	        localStamp.setNanos(x.getNanos());
	        setTimestamp(i, localStamp);
        }
    }

    	/*** BATCHING ****/

    	public void addBatch()
    		throws SQLException
    	{
            try
            {
                checkAvailable();
                // A shallow copy is queued and the live array is then cleared, so later setXxx
                // calls do not change earlier batch entries. The ColumnValue objects themselves
                // are shared.
                ColumnValue bindEntries[] = copyContents(bindings);
                batches.addElement(bindEntries);
                clearBindings();
            }
            catch (dbexcpException e)
            {
                throw e.getSQLException();
            }
    	}

    	public void clearBatch()
    		throws SQLException
    	{   
            batches.removeAllElements();
    	}


    public ResultSetMetaData getMetaData()
        throws SQLException
    {
    	try
        {
            checkAvailable();
            if (metaData == null)
                metaData = loadMetaData();

            return metaData;
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

	    public void setNull (int i, int sqlType, String sqlName)
		    throws SQLException
    	{
            try
            {
            	checkAvailable();
        	    throw new dbexcpException(86010, new Object[]{"2.0"});
            }
            catch (dbexcpException e)
            {
                throw e.getSQLException();
            }
    	}
        public void close()
        throws SQLException
        {
        	// Parameters are cleared and the cached metadata is released before the base statement
        	// closes, while apiStatement still exists.
        	clearParameters();
        	if (metaData != null)
 				metaData.release();
            super.close();
        }

    //------------------------------------------------------------------------
    // Protected methods
    //------------------------------------------------------------------------

    /**
     * place the binds on the statement
     */
    protected void bindParameters()
        throws dbexcpException
    {
        // bindings is null only if prepare failed before allocating it.
        if (bindings == null)
        	return;
        for (int i = 0; i < bindings.length; i++)
        {
	    	ColumnValue curValue = bindings[i];
			if (sessionManager.isDebugLogOn(3))
		        trace(" bind " + curValue);
            // Unset parameters are not sent to the statement.
            if (curValue != null)
				apiStatement.bind(curValue);
        }

        // so we don't place the bindings for the next set
        clearBindings();
    }

    /**
     * place a bind on the statement
     */
    protected void bindParameter(ColumnValue bindEntry)
        throws dbexcpException
    {
    	if (bindEntry != null)
    	{
    		if (sessionManager.isDebugLogOn(3))
    			trace(" bind " + bindEntry);
    		apiStatement.bind(bindEntry);
    	}
    }


    /**
     * Get Column Metadata for the Prepared Statement
     */
    protected jdbcResultSetMetaData loadMetaData()
        throws dbexcpException
    {
        // The statement's result columns are read once and cached. A statement without result
        // columns leaves metaData null, and getColumnInfo then throws NullPointerException.
        if (metaData == null && apiStatement.getResultColumns(0) != null)
        {
            metaData = new jdbcResultSetMetaData(apiStatement.getResultColumns(0));
        }
        return metaData;
    }

    /**
     * Get Column info used for the Result Set
     * @return RowSet - result set column information
     * @exception dbexcpException - Only for an Error case
     */
    protected RowSet getColumnInfo()
    throws dbexcpException
    {
        loadMetaData();
        return metaData.getRowSet();
    }


    /**
     * resets all of the bindings
     */
    private void clearBindings()
    {
        if (bindings == null)
        	return;
        int sz = bindings.length;
        for (int i = 0; i < sz; i++)
        	bindings[i] = null;
    }


    /**
     * Map a java.sql.Types type to the database column type
     * @param sqlType java.sql.Types data type
     * @return int - column datatype constant
     */
    protected static int mapSqlType(int sqlType)
	    throws SQLException
    {
    	// Types without an entry, such as ARRAY or REF, are rejected with error 25006.
    	Integer colType = (Integer)sqlTypeMap.get(new Integer(sqlType));
    	if (colType == null) {
    		throw new dbexcpException(25006, "Cannot Bind a Java SQL Type that is not a SQL standard type: " + sqlType).getSQLException();
    	}
        return colType.intValue();
    }



	/**
	 * stores a value bind at its parameter index
	 * @param x the bind value
	 */
	public void setBind(ColumnValue x)
		throws SQLException
	{
        try
        {
            int index = x.getIndex();
            // Only the upper bound is checked. A pos of 0 or less gives a negative index, and the
            // array store then throws ArrayIndexOutOfBoundsException instead of this error.
            if (index >= bindings.length)
            {
            	// Reported with index + 1 so the message uses the caller's 1-based parameter
            	// number.
            	throw new dbexcpException(86014, new Object[]{new Integer(index + 1)});
            }
            bindings[index] = x;
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
	}


    /**
     * Not supported.
     *
     * @param parameterName the parameter index (first = 1)
     * @param x the new value
     * @see java.sql.PreparedStatement#setURL
     */
    public void setURL(int parameterName, URL x) throws SQLException
	{
		jdbcDatabaseMetaData.notSupported("setURL");
	}

	// binds a stream; short streams are bound inline
	private void setStreamBind(int parameterIndex,
							   int columnType,
							   InputStream streamedBind,
							   int length,
                               String convertType)
		throws SQLException
	{
		// A null stream becomes SQL NULL. Callers pass an internal column type here, which setNull
		// then looks up again as a java.sql.Types code.
		if (streamedBind == null)
		{
			setNull(parameterIndex, columnType);
			return;
		}

        try
        {
        	checkAvailable();
            apiConnection.prepareStreamBind();
            // Streams under 4096 bytes on an embedded or local connection are bound inline as a
            // single value; longer ones, or any on a remote connection, go through a streamed
            // column value. A length of exactly 4096 takes the streamed path.
            if ((length < 4096) &&
                (isEmbeddedConnection() || isLocalConnection()))
		    {
    			// Internal type 30 is what the binary SQL types map to, so binary streams become a
    			// BinaryBind and every other type is bound inline as VARCHAR text, converted with
    			// convertType when one is given.
    			if (columnType == 30) {
					setBind(new BinaryBind(parameterIndex - 1, 121,
								streamedBind, length));
    			} else {
    				setBind(new StringValue(parameterIndex - 1, Types.VARCHAR,
    							streamedBind, length, convertType));
    			}
		    }
		    else
		    {
                // The caller's column type is kept here, unlike the inline branch, which rebinds
                // character data as VARCHAR.
                setBind(new BinaryColumnValue(parameterIndex - 1,
                                        columnType,
                                        streamedBind,
                                        length,
                                        isServerFileAllowed()));
		    }
        }
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}

	// binds a Reader; short readers are bound inline
	private void setReaderBind(int parameterIndex,
							   int columnType,
							   Reader streamedBind,
							   int length)
		throws SQLException
	{
		if (streamedBind == null)
		{
			setNull(parameterIndex, columnType);
			return;
		}

        try
        {
        	checkAvailable();
            apiConnection.prepareStreamBind();
            // Same 4096-character limit and connection test as setStreamBind; short readers are
            // bound inline as VARCHAR text.
            if ((length < 4096) &&
                (isEmbeddedConnection() || isLocalConnection()))
		    {
    			setBind(new StringValue(parameterIndex - 1, Types.VARCHAR,
    							streamedBind, length));
		    }
		    else
		    {
                setBind(new CharStreamBind(parameterIndex - 1,
                                        columnType,
                                        streamedBind,
                                        length,
                                        isServerFileAllowed()));
		    }
        }
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}

	/**
	 * Copy all the contents of an array
	 * to a new array
	 *
	 */
	public ColumnValue[] copyContents(ColumnValue list[])
	{
		ColumnValue[] newColumnValues = new ColumnValue[list.length];
		System.arraycopy(list,0,newColumnValues,0,list.length);
		return newColumnValues;
	}
	
    // rebuilds the value's fields as seen in the Calendar's zone in the default zone
    private static long toCalendarZone(java.util.Date x, Calendar cal)
    {
        Calendar src = (Calendar) cal.clone();
        src.setTime(x);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(src.get(Calendar.YEAR), src.get(Calendar.MONTH), src.get(Calendar.DATE),
                  src.get(Calendar.HOUR_OF_DAY), src.get(Calendar.MINUTE), src.get(Calendar.SECOND));
        local.set(Calendar.MILLISECOND, src.get(Calendar.MILLISECOND));
        return local.getTime().getTime();
    }

    private void ensureAvailable()
        throws SQLException
    {
        try
        {
            checkAvailable();
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }

    }
	private int toInternalType(int type)
    	throws SQLException
    {
	    try
	    {
    		checkAvailable();
            return mapSqlType(type);
	    }
	    catch (dbexcpException e)
	    {
		    throw e.getSQLException();
	    }

    }
}
