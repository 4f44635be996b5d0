/*
 * Implements JDBC CallableStatement on top of jdbcPreparedStatement for stored-routine calls. When
 * the statement's command has id 6 it is handled as a callCommand: each execute variant first
 * binds placeholder values to the routine's output markers, then runs the parent's execution, then
 * loads the output parameters into a jdbcResultSet kept in the resultSet field, which the
 * index-based getters read. registerOutParameter stores a type and scale per routine position in
 * outParameters, and the getters convert with them when present. toOutParamIndex turns the
 * application's marker index into that routine position and rejects parameters the routine does
 * not report as outputs. Name-based getters and setters, and several index-based ones, end in an
 * exception.
 */
package com.taldevex.jdbc;

import com.taldevex.api.apiResultSet;
import com.taldevex.call.callCommand;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

public class jdbcCallableStatement extends jdbcPreparedStatement
	implements CallableStatement {

	/**
	 * Output-parameter row built by loadOutputParamResultSet after a call executes. It stays null
	 * until then, and wasNull and every working index-based getter dereference it directly, so
	 * getters must follow an execute of a call. Each later call execution replaces it.
	 */
	private ResultSet resultSet = null;
	/**
	 * Set by the two index-based registerOutParameter overloads and read only by executeBatch. No
	 * code in this class clears it, so one registration blocks batching for the rest of the
	 * statement's life.
	 */
	private boolean hasOutParameters = false;
	/**
	 * Maps an Integer routine position to the RegisterOutParameter that fixes the type and scale
	 * the getters convert with. The key is the position returned by toOutParamIndex, not the
	 * application's marker index. Registering the same position again replaces the entry.
	 */
	private collxnHashtable outParameters = null;
	/**
	 * Built on the first getParameterMetaData call and returned unchanged afterwards.
	 */
	private jdbcParameterMetaData parameterMetaData;

	public jdbcCallableStatement(jdbcConnection jConn, String procCall)
		throws SQLException {

		// Every constructor creates the registration table after the parent is built;
		// registerOutParameter and findOutParameter assume it is non-null.
		super(jConn, procCall);
		outParameters = new collxnHashtable(10);
	}
	
	public jdbcCallableStatement(
		jdbcConnection jConn, 
		String sql, 
		int resultSetType, 
		int resultSetConcurrency) 
		throws SQLException {
		
		super(jConn, sql, resultSetType, resultSetConcurrency);
		outParameters = new collxnHashtable(10);
	}

	public jdbcCallableStatement(
		jdbcConnection jConn, 
		String sql, 
		int resultSetType, 
		int resultSetConcurrency,
		int resultSetHoldability) 
		throws SQLException {
		
		super(jConn, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
		outParameters = new collxnHashtable(10);
	}

	/**
	 * For a command whose id is 6 (the id toOutParamIndex also requires before treating the
	 * command as a callCommand), defaults are bound, the parent runs the query, and the output row
	 * is loaded. Any other command goes straight to the parent. executeUpdate and execute follow
	 * the same three steps.
	 */
	public ResultSet executeQuery()
		throws SQLException {

		//if not CALL, call super
		if (m_ApiStatement.getCommand().getCommandId() != 6) {
			return super.executeQuery();
		}

		//got a call resultset
		//bind the out parameters
		bindDefaultOutValues();

		// The order matters: defaults must be bound before the parent executes, and outputs can
		// only be read after it returns. If the parent throws, loadOutputParamResultSet is skipped
		// and resultSet keeps the previous execution's row.
		ResultSet localResultSet = null;

		//execute
		localResultSet = super.executeQuery();

		//get out parameters to jdbcresultset
		loadOutputParamResultSet();

		return localResultSet;
	}

	/**
	 * Same bind, execute and load sequence as executeQuery, returning the parent's update count.
	 */
	public int executeUpdate()
		throws SQLException {

		//if not CALL, call super
		if (m_ApiStatement.getCommand().getCommandId() != 6) {
			return super.executeUpdate();
		}

		//got a call resultset
		//bind the out parameters
		bindDefaultOutValues();

		int returnValue = 0;

		//execute
		returnValue = super.executeUpdate();

		//get out parameters to jdbcresultset
		loadOutputParamResultSet();

		return returnValue;
	}

	/**
	 * Same sequence again, returning the parent's boolean unchanged.
	 */
	public boolean execute()
		throws SQLException {

		//if not CALL, call super
		if (m_ApiStatement.getCommand().getCommandId() != 6) {
			return super.execute();
		}

		//got a call resultset
		//bind the out parameters
		bindDefaultOutValues();

		boolean result = false;

		//execute
		result = super.execute();

		//get out parameters to jdbcresultset
		loadOutputParamResultSet();

		return result;
	}

	/**
	 * Walks the routine's declared parameters in order and gives each marker with parameter mode
	 * 236 a placeholder value, so the parent can execute with every such marker bound. Because
	 * this runs inside execute, any value the application set earlier for one of those markers is
	 * replaced.
	 */
	private void bindDefaultOutValues()
	throws SQLException {
		
		try {
			validate();

			//set default values for the output parameter markers
			//in the routine's signature
			int paramid = 0;

			// The cast to callCommand relies on the callers reaching here only when the command id
			// is 6. The enumeration covers every declared parameter, markers and non-markers
			// alike.
			collxnIEnumerator routineParameters =
				((callCommand) m_ApiStatement.getCommand())
					.getExpRoutine()
					.getRefRoutine()
					.getDefRoutine().getParameterListEnum();

			// paramid counts markers only, so it is the 1-based marker index that setObject and
			// setNull expect; non-marker arguments consume no index. For a list (literal, ?, ?)
			// the two markers get indexes 1 and 2.
			while (routineParameters.hasMoreElements()) {
				defParameter p = (defParameter) routineParameters.nextElement();

				// The count is taken before the mode test, so input markers still advance the
				// index and later output markers land on the right slot.
				if (p.isMarker()) {
					//this is for binding default out parameter values
					paramid++;
				}

				if ((p.getParameterMode() == 236)
					&& (p.isMarker())) {
					
					//bind the correct default value for a output parameter
					switch (p.getParameterDataType().getType()) {
						case 2:
						case 3:
							setObject(paramid, new java.math.BigDecimal(0.0));
							break;
						case 4:
							setObject(paramid, new Integer(0));
							break;
						case 7:
							setObject(paramid, new Float(0));
							break;
						case 5:
							setObject(paramid, new Short((short)0));
							break;
						case 9:
							setObject(paramid, new Long(0));
							break;
						case 6: //fall through
						case 8:
							setObject(paramid, new Double(0));
							break;
						// The codes 91, 92 and 93 take the current clock time, bound with the
						// matching java.sql.Types constant rather than leaving the type to be
						// inferred from the object.
						case 91:
							setObject(paramid, new java.sql.Date(System.currentTimeMillis()), Types.DATE);
							break;
						case 92:
							setObject(paramid, new java.sql.Time(System.currentTimeMillis()), Types.TIME);
							break;
						case 93:
							setObject(paramid, new java.sql.Timestamp(System.currentTimeMillis()), Types.TIMESTAMP);
							break;
						// Any other code gets a typed SQL NULL; the routine's type code is first
						// passed through jdbcDatabaseMetaData.normalizeSqlType before setNull sees
						// it.
						default:

							// other types have no default value, bind null
							setNull(
								paramid,
								jdbcDatabaseMetaData.normalizeSqlType(
									p
										.getParameterDataType()
										.getType()));
							break;
					}
				}
			}
		}
		catch (dbexcpException dbexcp) {
			throw dbexcp.getSQLException();
		}
	}

	/**
	 * Asks the routine expression for its output parameter columns, has the API statement build a
	 * result set of just those, and wraps it in a jdbcResultSet owned by this statement. The local
	 * apiResultSet shadows the field, which is why the assignment goes through this.resultSet.
	 * Since the field is set to a jdbcResultSet here, the getters can cast it to reach the typed
	 * getObject.
	 */
	private void loadOutputParamResultSet() throws SQLException {

		try {
			validate();

			//parse command to get which parameters are OUT
			String[] outParamColumns =
				((callCommand) m_ApiStatement.getCommand())
					.getExpRoutine()
					.getProcedureOutParams();

			//get the resultset
			apiResultSet resultSet =
				m_ApiStatement.getOutputParamResultSet(outParamColumns);

				//create a jdbcResultSet obj
				this.resultSet = new jdbcResultSet(resultSet, this);
		}
		catch (dbexcpException dbexcp) {
			// Engine failures surface as the SQLException the dbexcpException builds, the same
			// conversion used throughout the class.
			throw dbexcp.getSQLException();
		}
	}

	public  int[] executeBatch() throws BatchUpdateException {
	
		// Any earlier index-based registration makes batching fail with an empty update-count
		// array, before the parent runs anything.
		if(hasOutParameters)
			throw new BatchUpdateException(
				"OUT/INOUT Parameters are not allowed for executeBatch()",new int[0]);
		
		return super.executeBatch();
	}

	public void registerOutParameter(int paramIndex, int sqlType)
		throws SQLException {

		// The index is mapped and checked first, so a non-call command, an out-of-range index or a
		// parameter the routine does not report as an output throws and nothing is stored.
		int actualIndex = toOutParamIndex(paramIndex);
		outParameters.put(
			new Integer(actualIndex),
			new RegisterOutParameter(actualIndex, sqlType));
		hasOutParameters = true;
	}

	public void registerOutParameter(int paramIndex, int sqlType, int scale)
		throws SQLException {

		// Same as the two-argument form but keeps the scale, which the typed getters pass on to
		// jdbcResultSet.getObject.
		int actualIndex = toOutParamIndex(paramIndex);
		outParameters.put(
			new Integer(actualIndex),
			new RegisterOutParameter(actualIndex, sqlType, scale));
		hasOutParameters = true;
	}

	public boolean wasNull() throws SQLException {

		// Reads the output result set's null flag; the field is null before any call has executed.
		return resultSet.wasNull();
	}

	public String getString(int paramIndex) throws SQLException {

		// The application index becomes the routine position, which is also the column index in
		// the output result set: application index 2 over (literal, ?, ?) reads column 3.
		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		String value = null;
		
		// A registered position is read through jdbcResultSet.getObject with the registered type
		// and scale, and the result is cast to String, so the registered type must yield a String.
		// An unregistered position falls back to the plain ResultSet getter at the same column.
		// Most index-based getters below follow this pattern.
		if ((outParam = findOutParameter(actualIndex)) != null) {

			value = (String)((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
		} 
		else {
			
			value = resultSet.getString(actualIndex);		
		}
		
		return value;
	}

	public boolean getBoolean(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		boolean value = false;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			Boolean boolVal =
				(Boolean) ((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
			// A null object from the registered path leaves the result false, matching what
			// ResultSet.getBoolean returns for SQL NULL.
			if (boolVal != null)
				value = boolVal.booleanValue();
		} 
		else {
			
			value = resultSet.getBoolean(actualIndex);		
		}
		
		return value;
	}

	public byte getByte(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		// Unlike most getters, this one never consults the registration table and always uses the
		// plain getByte at the mapped column.
		return resultSet.getByte(actualIndex);
	}

	public short getShort(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		short value = 0;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			// The registered path expects an Integer and narrows it with shortValue, so values
			// outside the short range wrap: 70000 becomes 4464 (70000 minus 65536). A null object
			// leaves 0.
			Integer intVal =
				(Integer) ((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
			if (intVal != null)
				value = intVal.shortValue();
		} 
		else {
			
			value = resultSet.getShort(actualIndex);		
		}
		
		return value;
	}

	public int getInt(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		int value = 0;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			// The registered path expects an Integer; a null object leaves 0.
			Integer intVal =
				(Integer) ((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
			if (intVal != null)
				value = intVal.intValue();
		} 
		else {
			
			value = resultSet.getInt(actualIndex);		
		}
		
		return value;
	}

	public long getLong(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		long value = 0;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			// The registered path expects a Long; a null object leaves 0.
			Long longVal =
				(Long) ((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
			if (longVal != null)
				value = longVal.longValue();
		} 
		else {
			
			value = resultSet.getLong(actualIndex);		
		}
		
		return value;
	}

	public float getFloat(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		float value = 0;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			// The registered path expects a Float; a null object leaves 0.0.
			Float floatVal =
				(Float) ((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
			if (floatVal != null)
				value = floatVal.floatValue();
		} 
		else {
			
			value = resultSet.getFloat(actualIndex);		
		}
		
		return value;
	}

	public double getDouble(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		double value = 0;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			Double doubleVal =
				(Double) ((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
			if (doubleVal != null)
				value = doubleVal.doubleValue();
		} 
		else {
			
			value = resultSet.getDouble(actualIndex);		
		}
		
		return value;
	}

    public BigDecimal getBigDecimal(int paramIndex, int scale) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
        RegisterOutParameter outParam = null;
        BigDecimal value = null;
		
        // When the position is registered, the caller's scale argument is ignored and the
        // registered scale is used instead; only the unregistered path passes the argument on.
        if ((outParam = findOutParameter(actualIndex)) != null) {
        
            value = (BigDecimal)((jdbcResultSet)resultSet).getObject(
                        actualIndex,
						outParam.getType(),
						outParam.getScale());
        } 
        else {
        	
            value = resultSet.getBigDecimal(actualIndex,scale);      
        }
        
        return value;
    }

	public byte[] getBytes(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		byte[] value = null;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			value = (byte[])((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
		} 
		else {
			
			value = resultSet.getBytes(actualIndex);		
		}
		
		return value;
	}

	public java.sql.Date getDate(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		java.sql.Date value = null;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			value = (java.sql.Date)((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
		} 
		else {
			
			value = resultSet.getDate(actualIndex);		
		}
		
		return value;
	}

	public java.sql.Time getTime(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		Time value = null;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			value = (Time)((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
		} 
		else {
			
			value = resultSet.getTime(actualIndex);		
		}
		
		return value;
	}

	public java.sql.Timestamp getTimestamp(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		Timestamp value = null;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			value = (Timestamp)((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
		} 
		else {
			
			value = resultSet.getTimestamp(actualIndex);		
		}
		
		return value;
	}

	public Object getObject(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		Object value = null;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			// The registered path returns whatever type jdbcResultSet.getObject produces for the
			// registered type, with no cast.
			value = ((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
		} 
		else {
			
			value = resultSet.getObject(actualIndex);		
		}
		
		return value;
	}

	public void registerOutParameter(
		int paramIndex,
		int sqlType,
		String typeName)
		throws SQLException {
		
		try {
			validate();
			// validate() runs first, so any error it raises takes precedence; otherwise this
			// overload fails with code 86010 carrying "2.0". getArray and getRef by index have the
			// same shape.
			throw new dbexcpException(86010, new Object[]{"2.0"});
		}
		catch (dbexcpException dbexcp) {
			throw dbexcp.getSQLException();
		}
	}

	public Array getArray(int paramIndex) throws SQLException {

		try{
			validate();
			throw new dbexcpException(86010, new Object[]{"2.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public Blob getBlob(int paramIndex) throws SQLException {

		// Blob and Clob reads skip the registration table and use the plain getter at the mapped
		// column.
		int actualIndex = toOutParamIndex(paramIndex);
		return resultSet.getBlob(actualIndex);
	}

	public Clob getClob(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		return resultSet.getClob(actualIndex);
	}

	public Ref getRef(int paramIndex) throws SQLException {

		try{
			validate();
			throw new dbexcpException(86010, new Object[]{"2.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public BigDecimal getBigDecimal(int paramIndex) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		RegisterOutParameter outParam = null;
		BigDecimal value = null;
		
		if ((outParam = findOutParameter(actualIndex)) != null) {

			value = (BigDecimal)((jdbcResultSet)resultSet).getObject(
						actualIndex,
						outParam.getType(),
						outParam.getScale());
		} 
		else {
			
			value = resultSet.getBigDecimal(actualIndex);		
		}
		
		return value;
	}

	public Date getDate(int paramIndex, Calendar cal) throws SQLException {

		// The Calendar variants also bypass any registered type; the Calendar is passed straight
		// to the output result set.
		int actualIndex = toOutParamIndex(paramIndex);
		return resultSet.getDate(actualIndex, cal);
	}

	public Time getTime(int paramIndex, Calendar cal) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		return resultSet.getTime(actualIndex, cal);
	}

	public Timestamp getTimestamp(int paramIndex, Calendar cal)
		throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		return resultSet.getTimestamp(actualIndex, cal);
	}

	public Object getObject(int paramIndex, Map map) throws SQLException {

		int actualIndex = toOutParamIndex(paramIndex);
		// The type map goes to the output result set unchanged, and registration is not consulted.
		return resultSet.getObject(actualIndex, map);
	}

	public java.sql.Array getArray(String parameterName)
	throws SQLException {

		try{
			validate();
			// Every name-based getter fails the same way: after validate(), a dbexcpException
			// 86009 carrying the method's signature text, converted to SQLException. Output values
			// can only be read by index.
			throw new dbexcpException(86009, "getArray(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public boolean getBoolean(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getBoolean(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public byte getByte(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getByte(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public byte[] getBytes(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getBytes(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public Blob getBlob(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getBlob(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public BigDecimal getBigDecimal(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getBigDecimal(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public Clob getClob(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getClob(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public java.sql.Date getDate(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getDate(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public java.sql.Date getDate(String parameterName, Calendar cal)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getDate(String, Calender)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public Object getObject(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getObject(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public double getDouble(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getDouble(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public float getFloat(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getFloat(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public int getInt(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getInt(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public Object getObject(String parameterName, Map map)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getObject(String, Map)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public long getLong(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getLong(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public Ref getRef(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getRef(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public java.sql.Time getTime(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getTime(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public short getShort(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getShort(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public String getString(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getString(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public java.sql.Time getTime(String parameterName, Calendar cal)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getTime(String, Calender)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public java.sql.Timestamp getTimestamp(String parameterName)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getTimeStamp(String)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public java.sql.Timestamp getTimestamp(
		String parameterName,
		Calendar cal)
	throws SQLException {

		try{
			validate();
			throw new dbexcpException(86009, "getTimeStamp(String, Calender)");	
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}         
	}

	public URL getURL(int parameterIndex) throws SQLException {

		try{
			validate();
			// Index-based URL reads fail like the name-based getters, with code 86009.
			throw new dbexcpException(86009, "getURL(int)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		} 
	}

	public URL getURL(String parameterName) throws SQLException {

		try{ 
			validate();
			throw new dbexcpException(86009, "getURL(String)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void registerOutParameter(String parameterName, int sqlType)
	throws SQLException 
	{
		try{    
			validate();
			// Name-based registration fails with 86010 carrying "3.0"; the two index-based
			// overloads are the ones that store anything.
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void registerOutParameter(
		String parameterName,
		int sqlType,
		int scale)
		throws SQLException {
		
		try{    
			validate();
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void registerOutParameter(
		String parameterName,
		int sqlType,
		String typeName)
		throws SQLException {
		
		try{    
			validate();
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setAsciiStream(
		String parameterName,
		java.io.InputStream x,
		int length)
		throws SQLException {

		try{
			validate();
			// Each name-based setter fails after validate(), either with 86010 carrying "3.0" or
			// with 86009 carrying a signature text, so no parameter can be bound by name.
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setBigDecimal(String parameterName, BigDecimal x)
	throws SQLException {      
		
		try{    
			validate();
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}    
	}

	public void setBinaryStream(
		String parameterName,
		java.io.InputStream x,
		int length)
		throws SQLException {
		
		try{    
			validate();
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setBoolean(String parameterName, boolean x)
	throws SQLException {
		
		try{    
			validate();
			throw new dbexcpException(86009, "setBoolean(String, boolean)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setByte(String parameterName, byte x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setByte(String, byte)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setBytes(String parameterName, byte[] x)
	throws SQLException {
		
		try{    
			validate();
			throw new dbexcpException(86009, "setBytes(String, byte[])");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setCharacterStream(
		String parameterName,
		java.io.Reader reader,
		int length)
		throws SQLException {
		
		try{    
			validate();
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setDate(String parameterName, java.sql.Date x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setDate(String parameterName, java.sql.Date x, Calendar cal)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setDouble(String parameterName, double x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setDouble(String, double)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setFloat(String parameterName, float x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setFloat(String, float)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setInt(String parameterName, int x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setLong(String parameterName, long x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86010, new Object[]{"3.0"});
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setObject(String parameterName, Object x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setObject(String, Object)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setObject(String parameterName, Object x, int targetSqlType)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setNull(String, Object, int)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setObject(String parameterName, Object x, int targetSqlType, int scale)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setNull(String, Object, int, int)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setNull(String parameterName, int parameterType)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setNull(String, int)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setNull(String parameterName, int parameterType, String type)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setNull(String, int, String)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setString(String parameterName, String x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setString(String)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setShort(String parameterName, short x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setShort(String, short)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setTime(String parameterName, java.sql.Time x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setTIme(String,Time)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setTime(String parameterName, java.sql.Time x, Calendar cal)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setTIme(String,Time,Calendar)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setTimestamp(String parameterName, java.sql.Timestamp x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setTIme(String,TImestamp)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setTimestamp(
		String parameterName,
		java.sql.Timestamp x,
		Calendar cal)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setTIme(String,TImestamp, Calendar)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
	
		try{    
			validate();
			// Binding a URL by index fails with 86009 as well.
			throw new dbexcpException(86009, "setURL(int, URL)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public void setURL(String parameterName, URL x)
	throws SQLException {
	
		try{    
			validate();
			throw new dbexcpException(86009, "setURL(String, URL)");
		}
		catch(dbexcpException dbexcp){
			throw dbexcp.getSQLException();
		}
	}

	public ParameterMetaData getParameterMetaData()
	throws SQLException {
		
        try{
            validate();

            // The metadata object is built once from the API statement's parameter markers and
            // cached; later calls return it without re-reading the markers, though validate()
            // still runs each time.
            if (parameterMetaData != null)
                return parameterMetaData;

			collxnVector markers = m_ApiStatement.getParameterMarkers();

			//create meta data object.
			parameterMetaData = new jdbcParameterMetaData(markers);
            return parameterMetaData;            
        }
        catch(dbexcpException dbexcp){
                 throw dbexcp.getSQLException();
        }
	
	}

    public void close() throws SQLException {
    	
        // Parameter values are cleared first, then the parent closes; outParameters,
        // hasOutParameters and resultSet are left as they are.
        clearParameters();
        super.close();
    }

	public static String parse(String sqlString) {

		// Each brace becomes a space and the ends are trimmed: "{call p(?)}" becomes " call p(?) "
		// and then "call p(?)". Braces inside the text also turn into spaces, and a null argument
		// throws NullPointerException.
		return sqlString.replace('{', ' ').replace('}', ' ').trim();
	}

	//method to map the ith parameter passed from javaapp. to proc call
	//to the jth out parameter of the proc. Each parameter can be a
	//in,out, inout param
	private int toOutParamIndex(int applicationIndex)
		throws SQLException {

		// Maps the application's 1-based marker index to the 1-based position of that marker in
		// the routine's full parameter list, which is also the output-result-set column and the
		// outParameters key. The command must have id 6, or exception 15112 is raised.
		try {
			validate();
			if (m_ApiStatement.getCommand().getCommandId()
				!= 6) {
	
				throw new dbexcpException(15112);
			}
		}
		catch (dbexcpException dbexcp) {
			throw dbexcp.getSQLException();
		}
	
		collxnVector routineParameterList =
			((callCommand) m_ApiStatement.getCommand())
				.getExpRoutine()
				.getRefRoutine()
				.getDefRoutine().getParameters();
	
		//check for the param index
		try {
			// The bound is the routine's total parameter count, markers and non-markers alike, not
			// the number of markers.
			if ((applicationIndex <= 0)
				|| (applicationIndex > routineParameterList.size()))
				throw new dbexcpException(
					15113,
					new Object[] { new Integer(applicationIndex) });
		}
		catch (dbexcpException dbexcp) {
			throw dbexcp.getSQLException();
		}
	
		//get the absParameters and find the ith actual parameter in
		// this vector of parameters
		int jdbcIndex = 0;
		int paramAtIndex = 0, paramid = 0;
		defParameter param = null;
		
		// Scans positions in order, counting markers, and stops at the marker whose count equals
		// the application index. For (literal, ?, ?) and index 2: position 0 leaves the count at
		// 0, position 1 makes it 1, position 2 makes it 2 and breaks.
		for (paramAtIndex = 0;
			 paramAtIndex < routineParameterList.size();
			 paramAtIndex++) {
		
			param = (defParameter) routineParameterList.elementAt(paramAtIndex);
			
			if (param.isMarker())
				paramid++;
		
			if (paramid == applicationIndex)
				break;
		}
		
		//check for OUT/INOUT parameter
		try {
			// The 0-based position becomes 1-based, so the trace above returns 3.
			jdbcIndex = paramAtIndex = paramAtIndex + 1;
			
			// The routine must report that position as an output parameter; otherwise exception
			// 15060 with the application index is raised, so registration and the getters reject
			// input-only parameters.
			if (!((callCommand) m_ApiStatement.getCommand())
								.getExpRoutine()
								.getRefRoutine()
								.isOutParameter(paramAtIndex))
				
				throw new dbexcpException(
							15060,
							new Object[] { new Integer(applicationIndex)});
		}
		catch (dbexcpException dbexcp) {
			throw dbexcp.getSQLException();
		}
		
		return jdbcIndex;
	}

	private RegisterOutParameter findOutParameter(int paramIndex) {
		
		RegisterOutParameter temp = null;
		try {
			// An unregistered position yields null, and any exception from the lookup is swallowed
			// and treated the same way, which sends the caller to the plain ResultSet getter.
			temp = (RegisterOutParameter) outParameters.get(new Integer(paramIndex));
		}
		catch (Exception ce) {
			
		}
		return temp;
	}
}
