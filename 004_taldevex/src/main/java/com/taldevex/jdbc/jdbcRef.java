package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.sql.Ref;
import java.sql.SQLException;
import java.util.Map;

/**
 * PointBase implementation of the JDBC <code>Ref</code> interface.
 * None of its operations are supported.
 */

public class jdbcRef implements Ref
{
	/**
	 * The default constructor
	 * @throws SQLException if a database error occurs
	 */
	public jdbcRef() throws SQLException	
	{
	}
	
	/**
	 * Not supported; always reports the feature as unavailable.
	 * @throws SQLException always
	 */
	public String getBaseTypeName() throws SQLException	
	{
		try
		{
		    // The exception is created and thrown only to be caught at once, so the message for
		    // code 86010 is turned into an SQLException.
		    throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		}
		catch (dbexcpException e)  {
			throw e.getSQLException();
		}
	}
	
	/**
	 * Not supported; reports the function as unsupported.
	 * @param map a <code>java.util.Map</code> object that contains the mapping of SQL type names to 
	 * classes in the Java programming language
	 * @return <code>null</code>
	 * @throws SQLException if the function is unsupported
	 */
	public Object getObject(Map map) throws SQLException	
	{
		// Reached only if functionUnsupported returns without throwing; the caller then gets null.
		jdbcDatabaseMetaData.functionUnsupported("getObject");
		return null;
	}
	
	/**
	 * Not supported; reports the function as unsupported.
	 * @return <code>null</code>
	 * @throws SQLException if the function is unsupported
	 */
	public Object getObject() throws SQLException	
	{
		jdbcDatabaseMetaData.functionUnsupported("getObject");
		return null;
	}
	
	/**
	 * Not supported; reports the function as unsupported.
	 * @param object the value that would be set
	 * @throws SQLException if the function is unsupported
	 */
	public void setObject(Object object) throws SQLException	
	{
		// No value is stored, whether or not functionUnsupported throws.
		jdbcDatabaseMetaData.functionUnsupported("setObject");
	}
}
