/*
 * Implements a RowSet that stores connection settings, a command string and bind parameters, then
 * runs the command and loads the results into the inherited in-memory result set. The setter
 * methods wrap each value in a jdbcBindParameter at a zero-based position and add it to the shared
 * paramSet. addBatch closes off a row of parameters. execute opens a connection through
 * DriverManager unless one was supplied, prepares the command, binds each stored row in order,
 * runs the query and passes every result to populate. populateParams fills paramSet from another
 * ResultSet instead of from the setters.
 */
package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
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
import java.util.Map;
import java.util.Vector;

import javax.sql.RowSet;
import javax.sql.RowSetListener;
import javax.sql.RowSetMetaData;

public class jdbcRowSet extends jdbcTmpResultSet implements RowSet, Serializable
{
	/**
	 * Starts with no rows from the superclass and the defaults from resetState.
	 */
	public jdbcRowSet() throws SQLException
	{
		resetState();
	}

	/**
	 * Hands the row vector and metadata to the superclass first, then applies the same defaults as
	 * the no-argument constructor.
	 */
	public jdbcRowSet(Vector tsl,ResultSetMetaData rsmd) throws SQLException
	{
		super(tsl,rsmd);
		resetState();
	}
	
	public String getUrl() throws SQLException
	{
		return url;
	}

	public void setUrl(String url) throws SQLException
	{
		this.url = url;
	}
	
	public String getDataSourceName()
	{
		return dataSourceName;
	}
	
	public void setDataSourceName(String name) throws SQLException
	{
		dataSourceName = name;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public void setUsername(String username) throws SQLException
	{
		this.username = username;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public void setPassword(String password) throws SQLException
	{
		this.password = password;
	}
	
	public int getTransactionIsolation()
	{
		return transactionIsolation;
	}
	
	public void setTransactionIsolation(int isolation) throws SQLException
	{
		transactionIsolation = isolation;
	}
	
	public Map getTypeMap() throws SQLException
	{
		//Feature not impelemented
		String funcName[] = { "getTypeMap" };
		dbexcpException e = new dbexcpException(
			86042, funcName);
		throw e.getSQLException();
	}
	
	public void setTypeMap(Map map) throws SQLException
	{
		// The map is stored before the exception is thrown, so a later getTypeMap call still
		// throws no matter what was passed here.
		typeMap = map;
		//Feature not impelemented
		String funcName[] = { "setTypeMap" };
		dbexcpException e = new dbexcpException(
			86042, funcName);
		throw e.getSQLException();
	}
	
	public String getCommand()
	{
		return command;
	}

	public void setCommand(String cmd) throws SQLException
	{
		command = cmd;
	}
	
	public boolean isReadOnly()
	{
		return readOnly;
	}
	
	public void setReadOnly(boolean flag) throws SQLException
	{
		readOnly = flag;
	}
	
	public int getMaxFieldSize() throws SQLException
	{
		return maxFieldSize;
	}

	public void setMaxFieldSize(int max) throws SQLException
	{
		maxFieldSize = max;
	}
	
	public boolean getEscapeProcessing() throws SQLException
	{
		return escapeProcessing;
	}

	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		escapeProcessing = enable;
	}
	
	public int getQueryTimeout() throws SQLException
	{
		return queryTimeout;
	}
	
	public void setQueryTimeout(int timeout) throws SQLException
	{
		// Only zero is accepted; any other value throws a plain SQLException and leaves
		// queryTimeout unchanged.
		if ( timeout != 0 )
			throw new SQLException();
		queryTimeout = timeout;
	}
	
	public void setType(int type) throws SQLException
	{
		//Feature not implemented
		String funcName[] = { "setType" };
		dbexcpException e = new dbexcpException(
			86042, funcName);
		throw e.getSQLException();
	}
	
	public void setConcurrency(int concurrency) throws SQLException
	{
		//Feature not implemented
		String funcName[] = { "setConcurrency" };
		dbexcpException e = new dbexcpException(
			86042, funcName);
		throw e.getSQLException();
	}
	
	/**
	 * JDBC indexes are one-based while positions here are zero-based: setNull(1, Types.INTEGER)
	 * stores position 0. Any exception from building or adding the parameter is replaced by a code
	 * 86043 SQLException, as in every setter below, so the original cause is not kept.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(sqlType);
			// NULL is stored as a null value with the requested SQL type.
			param.setData((Object) null);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setNull" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	/**
	 * typeName is not recorded, so this behaves exactly like the two-argument setNull.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(sqlType);
			param.setData((Object) null);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setNull" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	/**
	 * The value is stored as the text "true" or "false" under Types.BOOLEAN rather than as a
	 * Boolean object.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.BOOLEAN);
			param.setData(new Boolean(x).toString());
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setBoolean" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	/**
	 * The byte is widened to int before conversion, so (byte)-1 is stored as the string "-1".
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		try{		
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(30);
			param.setData((new Integer(x)).toString());
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setByte" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
		  	throw dbe.getSQLException();
		}
	}
	
	public void setShort(int paramterIndex, short x) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(paramterIndex - 1);
			param.setDataType(Types.SMALLINT);
			param.setData((new Integer(x)).toString());
			paramSet.addParam(param, paramterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setShort" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	public void setInt(int parameterIndex, int x) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.INTEGER);
			param.setData(Integer.toString(x));
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setInt" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		 }
	}
	
	public void setLong(int parameterIndex, long x) throws SQLException
	{
		try{			
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(9);
			param.setData(Long.toString(x));
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setNull" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	/**
	 * The float is widened to double before conversion, so 0.1f is stored as "0.10000000149011612"
	 * and not as "0.1".
	 */
	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.FLOAT);
			param.setData(Double.toString(x));
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setFloat" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.DOUBLE);
			param.setData(Double.toString(x));
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setDouble" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		 }
	}
	
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.DECIMAL);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setBigDecimal" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	public void setString(int parameterIndex, String x) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.VARCHAR);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setString" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		 }
	}

	public void setBytes(int parameterIndex, byte x[]) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(30);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setBytes[]" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}

	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.DATE);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setDate" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.TIME);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setTime" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.TIMESTAMP);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setTimestamp" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	/**
	 * The length argument is not recorded, so execute binds this stream with setObject and not as
	 * a sized stream.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(40);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setAsciiStream" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(30);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setBinaryStream" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	/**
	 * The position, type 40, the reader and the length are recorded here.
	 */
	public void setCharacterStream(int parameterIndex,Reader reader,int length) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(40);
			param.setData((Object) reader);
			param.setLength(length);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setCharacterStream" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	/**
	 * For stream cases scale is passed on as the stream length. Conversions from text parse
	 * x.toString(), so a malformed value throws an unchecked exception that this method does not
	 * wrap, while the two- and three-argument overloads wrap it as code 86043.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType,int scale) throws SQLException
	{
		if ( x == null ){
			setNull(parameterIndex,targetSqlType);
			return;
		}
		switch (targetSqlType )
		 {
			// 2004 is Types.BLOB, so BLOB values share the binary handling below.
			case Types.LONGVARBINARY : case Types.VARBINARY : case Types.BINARY : case 2004 :
			  if ( x instanceof Blob )
				setBlob(parameterIndex,(Blob)x);
				else if ( x instanceof InputStream )
				setBinaryStream(parameterIndex,(InputStream)x,scale);
				else if ( x instanceof byte[] )
				setBytes(parameterIndex,(byte[])x);
				else
				setString(parameterIndex,x.toString());
				break;
			// 2005 is Types.CLOB. A byte array here is decoded with the platform default charset
			// before it is bound as a string.
			case Types.LONGVARCHAR : case 2005 :
			  if ( x instanceof Clob )
				setClob(parameterIndex,(Clob)x);
				else if ( x instanceof Reader )
				setCharacterStream(parameterIndex,(Reader)x,scale);
				else if ( x instanceof byte[] )
				setString(parameterIndex,new String((byte [])x));
				else
				setString(parameterIndex,x.toString());
				break;			
			case Types.CHAR : case Types.VARCHAR :		
			  setString(parameterIndex,x.toString());
			  break;						
			case Types.BIT :			  
			  // Boolean.valueOf accepts "true" in any letter case and turns every other text into
			  // false, so "yes" is bound as false.
			  setBoolean(parameterIndex,Boolean.valueOf(x.toString()).booleanValue());
			  break;
			case Types.TINYINT :			  
			  // The value must fit a byte: Integer 42 gives "42", but 300 makes Byte.parseByte
			  // throw NumberFormatException.
			  setByte(parameterIndex,Byte.parseByte(x.toString()));
			  break;
			case Types.SMALLINT  :			  
			  setShort(parameterIndex,Short.parseShort(x.toString()));
			  break;
			case Types.INTEGER :  
			  setInt(parameterIndex,Integer.valueOf(x.toString()).intValue());
			  break;
			case Types.BIGINT  :
			  setLong(parameterIndex,Long.valueOf(x.toString()).longValue());
			  break;
			case Types.FLOAT   :
			  setFloat(parameterIndex,Float.valueOf(x.toString()).floatValue());			  
			  break;			
			case Types.DOUBLE  :
			  setDouble(parameterIndex,Double.valueOf(x.toString()).doubleValue());			  
			  break;			
			case Types.DECIMAL : case Types.NUMERIC :
			  setBigDecimal(parameterIndex,(new BigDecimal(x.toString())));
			  break;
			case Types.DATE    :
			  // Date.valueOf needs text such as "2000-01-31"; the Date object's own toString
			  // already gives that form.
			  setDate(parameterIndex,Date.valueOf(x.toString()));
			  break;
			case Types.TIME    :
			  setTime(parameterIndex,Time.valueOf(x.toString()));
			  break;
			case Types.TIMESTAMP :
			// Timestamp.valueOf needs text such as "2000-01-31 12:00:00" with an optional
			// fraction.
			setTimestamp(parameterIndex,Timestamp.valueOf(x.toString()));
			  break;

			// The object is stored as it is, without conversion, under data type 19.
			case Types.OTHER :			  
			  jdbcBindParameter prm = new jdbcBindParameter();
			  prm.setPosition(parameterIndex - 1);
			  prm.setDataType(19);
			  prm.setData(x);
			  paramSet.addParam(prm, parameterIndex - 1);
			  break;
			// Any type not listed above, Types.BOOLEAN included, is bound as NULL of that type and
			// x is dropped.
			default :
			  setNull(parameterIndex,targetSqlType);
			  break;
 		}
	}
	
	public void setObject(int parameterIndex, Object x, int targetSqlType ) throws SQLException
	{
		try{
			// -1 is passed as the scale, so a stream reaching the four-argument method is recorded
			// with length -1.
			setObject(parameterIndex, x, targetSqlType, -1);
		}catch (Exception e){
			String funcName[] = { "setObject" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	/**
	 * Maps the Java class of x to a java.sql.Types code: 93 TIMESTAMP, 92 TIME, 91 DATE, 4
	 * INTEGER, 6 FLOAT, 8 DOUBLE, 12 VARCHAR, 3 DECIMAL. Any other class, such as Long 7, falls to
	 * VARCHAR and is bound as "7". A null x also falls to VARCHAR and then becomes setNull(index,
	 * Types.VARCHAR).
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		try{
			if ( x instanceof Timestamp )
			 setObject(parameterIndex,x,93);
			else if ( x instanceof Time )
			 setObject(parameterIndex,x,92);
			else if ( x instanceof Date )
			 setObject(parameterIndex,x,91);
			else if ( x instanceof Integer )
			 setObject(parameterIndex,x,4);
			else if ( x instanceof Float )
			 setObject(parameterIndex,x,6);
			else if ( x instanceof Double)
			 setObject(parameterIndex,x,8);
			else if ( x instanceof String)
			 setObject(parameterIndex,x,12);
			else if ( x instanceof BigDecimal)
			 setObject(parameterIndex,x,3);			
			else
			 setObject(parameterIndex,x,12);
		}catch (Exception e){
			String funcName[] = { "setObject" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	public void setRef(int index, Ref ref) throws SQLException
	{
		String funcName[] = { "setRef" };
		dbexcpException e = new dbexcpException(
			86042, funcName);
		throw e.getSQLException();
	}
	
	/**
	 * A non-null Blob is read through its binary stream, with its length narrowed to int.
	 */
	public void setBlob(int index, Blob blob) throws SQLException
	{
		if ( blob == null )
			setNull(index,Types.BLOB);
		else
			setBinaryStream(index, blob.getBinaryStream(), (int) blob.length());
	}
	
	/**
	 * A non-null Clob goes through setCharacterStream, so its length is kept and execute binds it
	 * as a sized character stream.
	 */
	public void setClob(int index, Clob clob) throws SQLException
	{
		if ( clob == null )
			setNull(index,Types.CLOB);
		else
			setCharacterStream(index, clob.getCharacterStream(), (int) clob.length());
	}
	
	public void setArray(int index, Array array) throws SQLException
	{
		String funcName[] = { "setArray" };
		dbexcpException e = new dbexcpException(
			86042, funcName);
		throw e.getSQLException();
	}
	
	/**
	 * The calendar is ignored; this stores the same parameter as setDate(int, Date).
	 */
	public void setDate(int parameterIndex,Date x,Calendar cal) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.DATE);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setDate" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	/**
	 * The calendar is ignored, as in the other Calendar overloads.
	 */
	public void setTime(int parameterIndex, Time x,Calendar calendar) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.TIME);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setNull" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	public void setTimestamp(int parameterIndex, Timestamp x,Calendar cal) throws SQLException
	{
		try{
			jdbcBindParameter param = new jdbcBindParameter();
			param.setPosition(parameterIndex - 1);
			param.setDataType(Types.TIMESTAMP);
			param.setData(x);
			paramSet.addParam(param, parameterIndex - 1);
		}catch (Exception e){
			String funcName[] = { "setTimestamp" };
			dbexcpException dbe = new dbexcpException(
				86043, funcName);
			throw dbe.getSQLException();
		}
	}
	
	/**
	 * All stored parameter rows are dropped by swapping in a fresh jdbcParamSet; a dbexcpException
	 * from its constructor is rethrown as its SQLException.
	 */
	public void clearParameters() throws SQLException
	{
		try {
			paramSet = null;
			paramSet = new jdbcParamSet();;
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}catch (SQLException sqle) {
			throw sqle;
		}
	}
	
	/**
	 * Runs one query for each stored parameter row, or a single query when there are none, and
	 * passes each ResultSet to populate.
	 */
	public void execute() throws SQLException
	{
		// A connection given through execute(Connection) or executeBatch is reused. Otherwise one
		// is opened from url, username and password and set up with readOnly and
		// transactionIsolation.
		if (connection == null){
			try{
				// Loading the driver class lets it register with DriverManager. If the class is
				// missing, the error is only printed and getConnection still runs.
				Class.forName("com.taldevex.jdbc.jdbcDriver");
			}catch(ClassNotFoundException e){
				System.out.println("Driver: com.taldevex.jdbc.jdbcDriver not found.");
				System.out.println(e);
			}
			connection = DriverManager.getConnection(url,username,password);
			connection.setReadOnly(readOnly);
			connection.setTransactionIsolation(transactionIsolation);
		}
		PreparedStatement stmt = null;
		
		// With escape processing on, the command is rewritten by jdbcParser before it is prepared.
		// resetState leaves this off for new instances.
		if ( escapeProcessing == true ){
			String cmd = jdbcParser.parseEscapeSyntax(command);
			stmt = connection.prepareStatement(cmd);
		}else
			 stmt =  connection.prepareStatement(command);
		ResultSet resultSet = null;
		jdbcBindParameter bp = null;
		Vector paraMeters = null;
		Enumeration paraV = paramSet.getParamSet().elements();
		int param=0;
		if ( paraV.hasMoreElements() ){
			int params = 0;
			// Each element is one row of parameters. Binding restarts at index 1 for every row,
			// and the same statement is reused across rows.
			while ( paraV.hasMoreElements() ){ // every parameter set (Vector) of the paramSet
				paraMeters = (Vector)paraV.nextElement();
				Enumeration pr =paraMeters.elements();
				param = 1;
				while (pr.hasMoreElements()){ // each parameter
					bp = (jdbcBindParameter)pr.nextElement();
					// Reader data comes from setCharacterStream or setClob and needs its stored
					// length. Every other value, streams from setBinaryStream included, is bound
					// with setObject.
					if (bp.getData() instanceof Reader)
						stmt.setCharacterStream(param++,(Reader)bp.getData(),bp.getLength());
					else
						stmt.setObject(param++,bp.getData());
				}
				// populate runs once per row, so with several rows each result set is loaded in
				// turn.
				resultSet = stmt.executeQuery();
				if ( resultSet != null)
					populate(resultSet);
			}
		}
		else{
			resultSet = stmt.executeQuery();
			if ( resultSet != null)
				populate(resultSet);
		}
		// The statement is closed here, but the connection stays open in the connection field for
		// later calls.
		stmt.close();
	}

	/**
	 * Only one listener is kept; adding another replaces it.
	 */
	public void addRowSetListener(RowSetListener listener)
	{
		rowSetListener = listener;
	}

	/**
	 * The argument is not compared, so any call clears the single stored listener.
	 */
	public void removeRowSetListener(RowSetListener listener)
	{
		rowSetListener = null;
	}
		
	/**
	 * Delegates to paramSet.addParamRow and turns a dbexcpException into its SQLException.
	 */
	public void addBatch() throws SQLException
	{
		try{
			paramSet.addParamRow();
		}catch(dbexcpException e){
			throw e.getSQLException();
		}
	}
	
	/**
	 * addBatch runs first, then the given connection replaces any stored one, so execute does not
	 * open its own.
	 */
	public void executeBatch(Connection con) throws SQLException
	{
		addBatch();
		connection = con;
		execute();
	}

	/**
	 * The given connection overwrites the field, so it is also used by later execute() calls until
	 * it is replaced.
	 */
	public void execute(Connection con) throws SQLException
	{
		connection = con;
		execute();
	}
	
	public Connection getConnection() throws SQLException
	{
		return connection;
	}
	
	/**
	 * Returns this row set itself, not a separate copy of its rows.
	 */
	public ResultSet getOriginal() throws SQLException
	{
		return this;
	}
	
	/**
	 * Calls addBatch before reading, so each call changes paramSet. The array size is
	 * getParamCount times the metadata column count, and values are copied row by row: two rows of
	 * three columns fill slots 0-2, then 3-5.
	 */
	public Object[] getParams() throws SQLException
	{
		addBatch();
		Object[] params = new  Object[paramSet.getParamCount()*paramSet.getMetaData().getColumnCount()];
		Enumeration enum1, enum2;
		enum1 = paramSet.getParamSet().elements(); // object is Vector of jdbcBindParameters		
		int ctr=0;
		while ( enum1.hasMoreElements() ){ // row
			enum2 = ((Vector)enum1.nextElement()).elements();
			while (enum2.hasMoreElements()){ // each parameter
				params[ctr] = ((jdbcBindParameter)enum2.nextElement()).getData();
				ctr++;
			}			
		}
		return params;
	}

	public ResultSetMetaData getParamSetMetaData() throws SQLException
	{
		return paramSet.getMetaData();
	}

	public void setMetaData(RowSetMetaData md) throws SQLException
	{
		paramSet.setMetaData(md);
	}
	
	/**
	 * Replaces any stored parameters with rows copied from resultSet, each column kept as a bind
	 * parameter with the column's SQL type.
	 */
	public void populateParams(ResultSet resultSet) throws SQLException
	{
		paramSet = null;
		try{
			paramSet = new jdbcParamSet();
			jdbcTmpResultSetMetaData meta = null;			
			
			// The metadata is wrapped in jdbcTmpResultSetMetaData and stored, so
			// getParamSetMetaData describes the copied columns.
			meta = new jdbcTmpResultSetMetaData(resultSet.getMetaData());
			paramSet.setMetaData(meta);
			int columnCount = resultSet.getMetaData().getColumnCount();
			int ctr = 0;
			while ( resultSet.next() ){
				// At most getMaxRows rows are copied: with a limit of 2 and 5 rows, the third
				// next() reads a row and the loop stops. A limit of 0 copies nothing.
				if ( ctr < getMaxRows() ){
					for (int column=1; column <= columnCount; column++){
						jdbcBindParameter bp = new jdbcBindParameter();
						bp.setPosition(column - 1);
						bp.setDataType(resultSet.getMetaData().getColumnType(column));
						bp.setData(resultSet.getObject(column));
						paramSet.addParam(bp, column - 1);
					}
					// Each copied row is closed off with addBatch, so execute later runs the
					// command once for it.
					addBatch();
					ctr++;
				}
				else
					break;
			}
		}catch(dbexcpException e){
			throw e.getSQLException();
		}
	}

	public boolean first() throws SQLException
	{
		// Delegates to the superclass rewind, so its result is whatever rewind returns.
		return super.rewind();
	}
	
	public Object getPrivateData()
	{
		return privateData;
	}
	
	public void setPrivateData(Object obj)
	{
		privateData = obj;
	}
	
	/**
	 * Sets the defaults shared by both constructors. Because it runs after the field initializers,
	 * escapeProcessing starts as false even though its declaration says true.
	 */
	private void resetState() throws SQLException
	{
		try{
			paramSet = new jdbcParamSet();
			dataSourceName = null;
			url = null;
			username = null;
			password = null;
			transactionIsolation = 0 ;
			typeMap = null;
			command = null;
			// maxFieldSize defaults to 10000. It is only stored and returned here, and is not
			// applied to the statement in execute.
			maxFieldSize = 10000;
			escapeProcessing = false;
			queryTimeout = 0;
			readOnly = false;
			connection = null;
		}catch(dbexcpException e){
			throw e.getSQLException();
		}
	}

	/**
	 * Holds the rows of bind parameters built by the setters or by populateParams and read by
	 * execute and getParams. clearParameters and populateParams replace it with a new instance.
	 */
	private jdbcParamSet paramSet = null;
	private String dataSourceName;
	private String url;
	private String username;
	private String password;
	private int transactionIsolation;
	private Map typeMap;
	private String command;
	private int maxFieldSize;
	private boolean escapeProcessing = true;
	private int queryTimeout;
	private boolean readOnly;
	/**
	 * Being transient, the connection is not serialized; after deserialization it is null, and
	 * execute opens a new one from url, username and password.
	 */
	private transient Connection connection;
	private RowSetListener rowSetListener;
	private Object privateData;
	static private final long serialVersionUID = 42L;
}
