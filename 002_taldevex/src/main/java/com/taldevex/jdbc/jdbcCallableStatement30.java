package com.taldevex.jdbc;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.sql.SQLException;

/**
 * Adds getParameterMetaData to jdbcCallableStatement; every constructor passes its arguments
 * straight to the matching superclass constructor.
 */
public class jdbcCallableStatement30 extends jdbcCallableStatement
{											
    public jdbcCallableStatement30(jdbcConnection db, int conncount, String sql) throws SQLException					
    {																						
        super( db, conncount, sql );																
    }																						

	/*
	 ******************************************************************************
	 * jdbcCallableStatement class ctors ...
	 ******************************************************************************
	 */

   /**
    * Constructs a new jdbcCallableStatement30 instance. This class is
    * used to prepare callable SQL statements.
    *
    * @param	db the connection to use.
    * @param	conncount an integer representation of this flavor of ctor
    * @param	sql sql code used to create this callable statement
    */
    public jdbcCallableStatement30( jdbcConnection db, int conncount,
									String sql, int resultSetType,
								    int resultSetConcurrency )
								
	throws SQLException					
    {																						
        super( db, conncount, sql, resultSetType, resultSetConcurrency );						
    }																						
																							
	/**
	 * Constructs a new jdbcCallableStatement30 instance. This class is
	 * used to prepare callable SQL statements.
	 *
	 * @param	db the connection to use.
	 * @param	conncount an integer representation of this flavor of ctor
	 * @param	sql sql code used to create this callable statement
	 */
    public jdbcCallableStatement30( jdbcConnection db,
									int conncount, String sql,
								    int resultSetType,
								    int resultSetConcurrency,
									int resultSetHoldability )
	throws SQLException														
	{																		
		super( db, conncount, sql, resultSetType, resultSetConcurrency,
			   resultSetHoldability );											
	}
	
	/**
	 * Retrieves the number, types and properties of this jdbcPreparedStatement
	 * objects parameters.
	 *
	 * @return a jdbcParameterMetaData object that contains information about
     *		   the number, types and properties of this jdbcPreparedStatement
     *		   objects parameters.
     * @throws SQLException if the jdbc implementation receives
 	 *			internal errors (bad internal state) or runtime errors
 	 *			(bad data at runtime) while executing the statement.
	 */
    public java.sql.ParameterMetaData getParameterMetaData()
		throws SQLException
	{
		dbexcpException serverExcp;

		try
		{
			// The open check runs before the cache lookup, so a closed statement throws even when
			// metadata was already built.
			checkOpen( );

			// Metadata is built once per statement from apiStatement.getParameterInfo() and
			// cached; later calls return the same object.
			if(parameterMetaData!=null)
			{
				return parameterMetaData;
			}
		
			// from the prepared statement classes...
			collxnVector info = apiStatement.getParameterInfo();

			parameterMetaData = new jdbcParameterMetaData( info );

			return parameterMetaData;
		}
		catch(dbexcpException e)
		{
			serverExcp = e;
			// Callers only ever see the SQLException form of a dbexcpException.
			throw serverExcp.getSQLException();
		}
	}

	/**
	 * Null until the first getParameterMetaData call.
	 */
	private jdbcParameterMetaData parameterMetaData;
}


/* end of file */
