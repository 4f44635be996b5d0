package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * ParameterMetaData implementation.
 */
public class netJDBCParameterMetaData extends netJDBCPrimitives
                        implements ParameterMetaData  
{		

    //--- Data Members
    /**
     * Socket output stream
     */
    private DataOutputStream outStream = null;  

    /**
     * Socket input Stream
     */
    private DataInputStream inStream = null; 

    /*
     * Connection Information
     */
    private netJDBCConnection connection = null;	

    /**
     * Information caching.	 
     */
    private int paramCount = -1;

    /**
     * Each cache array is allocated lazily with paramCount slots, one per 1-based parameter. Every
     * slot starts at a marker meaning not yet fetched.
     */
    private int[] paramTypes = null;

    private String[] paramTypeNames = null;

    private String[] paramClassNames = null;

    private int[] precisions = null;

    private int[] scales = null;

    private int[] nullableFlags = null;

    private int[] signedFlags = null;

    private int[] paramModes = null;

    //--- Constructors
    /**	 
     * 
     * @param connection the connection creating the parameter metadata
     */
    public netJDBCParameterMetaData(netJDBCConnection connection,
	                               DataOutputStream outStream, DataInputStream inStream, int id) 
	 throws SQLException	
    {
	// connection must be set before getParameterCount below, because checkOpen and the monitor are
	// both reached through it.
	this.connection = connection; 
	this.outStream = outStream;
	this.inStream = inStream;
	// The id and session properties are set before the first request, since sendMethodRequestByID
	// addresses this object by its id.
	setObjectId(id);
	setSessionProps(((netJDBCPrimitives) this.connection).sessionProps);
	// Fetching the count here fixes paramCount before any cache array is sized from it. While
	// paramCount is still -1, new int[paramCount] would throw NegativeArraySizeException.
	getParameterCount();       
    }

    //---- OVERRIDE 
    /**
     * Retrieves the number of parameters in the <code>PreparedStatement</code>
     * object for which this <code>ParameterMetaData</code> object contains
     * information.
     * 
     * @return the number of parameters
     * @exception SQLException if a database access error occurs
     */
    public int getParameterCount() throws SQLException
    {	
        checkOpen();
	// A request and its reply share the connection's streams, so both happen under the connection
	// monitor and traffic from other threads cannot interleave.
	synchronized ( connection.getMonitor() )
	{
	    // -1 means the count has not been fetched yet. After the first reply the count is served
	    // from the field without a round trip.
	    if ( paramCount == -1 ) {		
		sendMethodRequestByID(connection,outStream, (short) 184, null);
		paramCount = ((Integer) handlePrimitiveResponse(inStream)).intValue(); 
	    }
	    return paramCount; 
	}
    }

    /**
     * Retrieves the designated parameter's SQL type.
     * 
     * @param param the first parameter is 1, the second is 2, ...
     * 
     * @return SQL type from java.sql.Types
     * @exception SQLException if a database access error occurs
     */
    public int getParameterType(int param) throws SQLException
    {
	int iType = 0;

        checkOpen();

        synchronized ( connection.getMonitor() )
	{
	    // Allocated once under the monitor, with every slot set to 1111, the marker for a type not
	    // yet fetched.
	    if ( paramTypes == null ) 
	    {
		paramTypes = new int[paramCount];	
		for (int i = 0; i < paramCount ; i++ )
		{		    
		    paramTypes[i] = 1111;
		}
	    }
	    // param is 1-based and must lie between 1 and paramCount. A type the server reports as
	    // 1111 looks the same as the marker, so it is fetched again on every call.
	    if ( paramTypes[param - 1 ] == 1111 ) 
	    {
		Serializable[] iArgs = new Serializable[1];

		iArgs[0] = new Integer(param);
		sendMethodRequestByID(connection,outStream, (short) 185, iArgs);
		iType = ((Integer) handlePrimitiveResponse(inStream)).intValue(); 	
		paramTypes[param - 1 ] = iType; 
	    }
	    else 
	    {
		iType = paramTypes[param - 1];
	    }

	    return iType;
	}
    }

    /**
     * Retrieves the designated parameter's database-specific type name.
     * 
     * @param param the first parameter is 1, the second is 2, ...
     * 
     * @return the type name used by this database. If the parameter type is a
     *         user-defined type, then a fully-qualified type name is returned
     *         
     * @exception SQLException if a database access error occurs
     */
    public String getParameterTypeName(int param) throws SQLException
    {
        String typeName;

	checkOpen();

	synchronized ( connection.getMonitor() )
	{
	    // A null slot means not fetched. A null name from the server leaves the slot null, so it
	    // is requested again next time.
	    if ( paramTypeNames == null ) 
	    {
		paramTypeNames = new String[paramCount];
		for (int i = 0; i < paramCount ; i++)
		{
		    paramTypeNames[i] = null;
		}
	    }
	    if ( paramTypeNames [ param - 1 ] == (String) null ) 
	    {
		Serializable[] iArgs = new Serializable[1];

		iArgs[0] = new Integer(param);	 
		sendMethodRequestByID(connection, outStream, (short) 186, iArgs);
		paramTypeNames[param - 1] = (String) handlePrimitiveResponse(inStream);
	    }
		
	    typeName = paramTypeNames[param - 1];
	}
	return typeName;
    }

    /**
     * Retrieves the fully-qualified name of the Java class whose instances 
     * should be passed to the method <code>PreparedStatement.setObject</code>. 
     * 
     * @param param the first parameter is 1, the second is 2, ...
     * 
     * @return the fully-qualified name of the class in the Java programming 
     *         language that would be used by the method 
     *         <code>PreparedStatement.setObject</code> to set the value 
     *         in the specified parameter. This is the class name used 
     *         for custom mapping.
     * @exception SQLException if a database access error occurs
     */
    public String getParameterClassName(int param) throws SQLException
    {
        String className;

	checkOpen();

	synchronized ( connection.getMonitor() )
	{
	    // As with type names, a null slot means not fetched, and a null reply is asked for again
	    // on the next call.
	    if ( paramClassNames == null ) 
	    {
		paramClassNames = new String[paramCount];
		for (int i = 0; i < paramCount ; i++)
		{
		    paramClassNames[i] = null;
		}
	    }
	    if ( paramClassNames [ param - 1 ] == (String) null ) 
	    {
		Serializable[] iArgs = new Serializable[1];

		iArgs[0] = new Integer(param);	 
		sendMethodRequestByID(connection, outStream, (short) 187, iArgs);
		paramClassNames[param - 1] = (String) handlePrimitiveResponse(inStream);
	    }
		
	    className = paramClassNames[param - 1];
	}
	return className;
    }

    /**
     * Retrieves the designated parameter's precision.
     * For numeric types, this is the maximum precision.
     * For character types, this is the length in characters.
     * 
     * @param param the first parameter is 1, the second is 2, ...
     * 
     * @return precision
     * @exception SQLException if a database access error occurs
     */
    public int getPrecision(int param) throws SQLException
    {
	int precision;

	checkOpen();

	synchronized ( connection.getMonitor() )
	{
	    // Slots start at -1, meaning not fetched. A precision the server reports as -1 is never
	    // kept and is fetched again each call.
	    if ( precisions == null ) 
	    {
		precisions = new int[paramCount];
		for ( int i = 0; i < paramCount; i++)
		    precisions[i] = -1;
	    }
	    if ( precisions[param - 1 ] == -1 )
	    {
		Serializable[] iArgs = new Serializable[1];

		iArgs[0] = new Integer(param);	 
		sendMethodRequestByID(connection, outStream, (short) 188, iArgs);
		precision = ((Integer)handlePrimitiveResponse(inStream)).intValue(); 
		precisions[param - 1 ] = precision;
	    }
	    else 
	    {
		precision = precisions[param - 1 ];
	    }

	    return precision;
	}
    }

    /**
     * Retrieves the designated parameter's number of digits to right of the 
     * decimal point.
     * 
     * @param param the first parameter is 1, the second is 2, ...
     * 
     * @return scale
     * @exception SQLException if a database access error occurs
     */
    public int getScale(int param) throws SQLException
    {
	int scale;

	checkOpen();

	synchronized ( connection.getMonitor() )
	{
	    // -1 marks a scale not yet fetched. A reported scale of -1 is requested again on every
	    // call.
	    if ( scales == null ) 
	    {
		scales = new int[paramCount];	
		for ( int i = 0; i < paramCount; i++)
		    scales[i] = -1;
	    }
	    if ( scales[param - 1 ] == -1 ) 
	    {
		Serializable[] iArgs = new Serializable[1];

		iArgs[0] = new Integer(param);	 
		sendMethodRequestByID(connection, outStream, (short) 189, iArgs);
		scale = ((Integer)handlePrimitiveResponse(inStream)).intValue(); 
		scales[param -1 ] = scale;
	    }
	    else 
	    {
		scale = scales[param - 1 ];
	    }

	    return scale;
	}
    }

    /**
     * Retrieves whether null values are allowed in the designated parameter.
     * 
     * @param param the first parameter is 1, the second is 2, ...
     * 
     * @return the nullability status of the given parameter; one of the 
     *         following constants:
     *         
     * 
     * <OL>
     * <UL>
     * parameterNoNulls - does not allow NULL values
     * </UL>
     * <UL>
     * parameterNullable - allows NULL values
     * </UL>
     * <UL>
     * parameterNullableUnknown - nullability unknown
     * </UL>
     * </OL>
     * 
     * 
     * @exception SQLException if a database access error occurs
     */
    public int isNullable(int param) throws SQLException
    {
        int isNullable;

	checkOpen();
    

	synchronized ( connection.getMonitor() )
	{
	    // -1 marks nullability not yet fetched. A reply of -1 is not kept and is requested again
	    // on every call.
	    if ( nullableFlags == null ) 
	    {
		nullableFlags = new int[paramCount];
		for ( int i = 0; i < paramCount; i++)
		    nullableFlags[i] = -1;
	    }
	    if ( nullableFlags[param - 1 ] == -1 ) 
	    {
		Serializable[] iArgs = new Serializable[1];

		iArgs[0] = new Integer(param);	 
		sendMethodRequestByID(connection, outStream, (short) 190, iArgs);
		isNullable = ((Integer)handlePrimitiveResponse(inStream)).intValue(); 
		nullableFlags[param - 1] = isNullable;
	    }
	    else 
	    {
		isNullable = nullableFlags[param -1 ];
	    }

	    return (isNullable );
	}
    }

    /**
     * Retrieves whether values for the designated parameter can be signed numbers.
     * 
     * @param param the first parameter is 1, the second is 2, ...
     * 
     * @return 
     * 
     * true if so;false otherwise
     * @exception SQLException if a database access error occurs
     */
    public boolean isSigned(int param) throws SQLException
    {			
	checkOpen();

	synchronized ( connection.getMonitor() )
	{
	    // The Boolean reply is kept as an int with three states: -1 not fetched, 1 signed, 0 not
	    // signed.
	    if ( signedFlags == null ) 
	    {
		signedFlags = new int[paramCount];
		for ( int i = 0; i < paramCount; i++)
		    signedFlags[i] = -1;
	    }
	    if ( signedFlags[param - 1 ] == -1 )
	    {
		Serializable[] iArgs = new Serializable[1];

		iArgs[0] = new Integer(param);	 
		sendMethodRequestByID(connection, outStream, (short) 191, iArgs);
		if(((Boolean)handlePrimitiveResponse(inStream)).booleanValue()) {
		    signedFlags[param - 1] = 1;
		}
		else {
		    signedFlags[param - 1] = 0;
		}
	    }

	    if ( signedFlags[param - 1 ] == 1 )
		return true;
	    else 
		return false;
	}
    }

    /**
     * Retrieves the designated parameter's mode.
     * @param param The first parameter is 1, the second is 2,...
     * @return the parameter's mode
     * @exception SQLException if a database access error occurs
     */
    public int getParameterMode(int param) throws SQLException
    {
	int mode;

	checkOpen();

	synchronized ( connection.getMonitor() )
	{
	    // -1 marks a mode not yet fetched. A reported mode of -1 is asked for again on every call.
	    if ( paramModes == null ) 
	    {
		paramModes = new int[paramCount];
		for ( int i = 0; i < paramCount; i++) 
		    paramModes[i] = -1;
	    }
	    if ( paramModes[param - 1 ] == -1 ) 
	    {
		Serializable[] iArgs = new Serializable[1];

		iArgs[0] = new Integer(param);	 
		sendMethodRequestByID(connection, outStream, (short) 192,
			   iArgs );
		mode = ((Integer)handlePrimitiveResponse(inStream)).intValue(); 
		paramModes[param - 1] = mode;
	    }
	    else 
	    {
		mode = paramModes[param - 1];
	    }

	    return mode;
	}
    }

    //---- Helper methods
    /**
     * Ensures that the current connection is open.
     * @exception SQLException when an operation occurs with a closed connection.
     */
    void checkOpen() throws SQLException {	
	// Every getter calls this before taking the monitor, so a closed connection fails before any
	// request is sent.
	this.connection.checkNotClosed();
    }	

    // JDBC methods of later versions than this driver implements: not supported.

    public <T> T unwrap(Class<T> p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "unwrap(Class)").getSQLException();
    }

    public boolean isWrapperFor(Class<?> p0) throws java.sql.SQLException
    {
        return false;
    }
}
