/*
 * Implements the JDBC CallableStatement contract on top of jdbcPreparedStatement for
 * stored-procedure calls. When the session's current command has id 6, each execute variant runs
 * in three steps: clearBindings puts default values on markers whose argument kind is 236, the
 * superclass executes the call, and checkAvailable fetches the procedure's output values into a
 * result set kept in resultset. Index-based OUT getters turn the caller's marker index into an
 * argument position with runExecute, look up any registration that registerOutParameter stored in
 * outParameters under that position, and read that column of the stored result set, converting
 * through the registered type when one exists. Every accessor or setter taking a parameter name,
 * the URL methods, getArray, getRef and the type-name form of registerOutParameter raise driver
 * errors instead, and any OUT registration blocks executeBatch.
 */
package com.taldevex.jdbc;

import com.taldevex.api.ResultSetBuffer;
import com.taldevex.call.CallCommand;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.CallArgument;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Whenever the session command id is 6, session.getCommand() is cast to CallCommand. runExecute
 * checks the id before it casts, and clearBindings and checkAvailable are called only after the
 * execute methods have checked it.
 */
public class jdbcCallableStatement extends jdbcPreparedStatement
			implements CallableStatement
{
	
	/**
	 * Holds the output values of the last call executed under command id 6. Each such execute
	 * replaces it, and wasNull and the index-based getters read from it, so those getters only
	 * have data after such an execute.
	 */
	private ResultSet resultset;
	/**
	 * Set to true by either index-based registerOutParameter and read by executeBatch.
	 */
	private boolean hasOutParameters;
	/**
	 * Keys are Integer argument positions returned by runExecute, not the caller's marker indexes.
	 * Values are RegisterOutParameter entries whose getType and getScale drive conversion in the
	 * getters.
	 */
	private collxnHashtable outParameters;
	private static final int PARAM_IN  = 0;
	private static final int PARAM_OUT = 1;
	private static final int PARAM_INOUT = 2;

	
	public jdbcCallableStatement(jdbcConnection jdbcconnection, int i, String s)
		throws SQLException
	{
		super(jdbcconnection, i, s);
		resultset = null;
		hasOutParameters = false;
		outParameters = null;
		outParameters = new collxnHashtable(10);
	}

	/**
	 * The extra ints j and k here, and l in the next constructor, go straight to the matching
	 * superclass constructor. This class does nothing else with them.
	 */
	public jdbcCallableStatement(jdbcConnection jdbcconnection, int i, String s, int j, int k)
		throws SQLException
	{
		super(jdbcconnection, i, s, j, k);
		resultset = null;
		hasOutParameters = false;
		outParameters = null;
		outParameters = new collxnHashtable(10);
	}

	public jdbcCallableStatement(jdbcConnection jdbcconnection, int i, String s, int j, int k, int l)
		throws SQLException
	{
		super(jdbcconnection, i, s, j, k, l);
		resultset = null;
		hasOutParameters = false;
		outParameters = null;
		outParameters = new collxnHashtable(10);
	}
	
	public ResultSet executeQuery()
		throws SQLException
	{
		// For any other command id, OUT handling is skipped entirely: no defaults are bound and
		// resultset keeps whatever the last call left.
		if(session.getCommand().getCommandId() != 6)
			return super.executeQuery();
		// Order matters. Defaults are bound before the superclass executes, so those markers carry
		// values, and outputs are fetched only after execution returns. If the superclass throws,
		// checkAvailable is not reached and resultset is not replaced.
		clearBindings();
		String as[] = null;
		ResultSet resultset1 = super.executeQuery();
		checkAvailable();
		return resultset1;
	}

	
	public int executeUpdate()
		throws SQLException
	{
		// Follows the same sequence as executeQuery but returns the superclass update count.
		if(session.getCommand().getCommandId() != 6)
			return super.executeUpdate();
		clearBindings();
		String as[] = null;
		int i = super.executeUpdate();
		checkAvailable();
		return i;
	}

	
	public boolean execute()
		throws SQLException
	{
		// Follows the same sequence as executeQuery but returns the superclass flag.
		if(session.getCommand().getCommandId() != 6)
			return super.execute();
		clearBindings();
		String as[] = null;
		boolean flag = super.execute();
		checkAvailable();
		return flag;
	}

	
	// Binds a default value to every OUT parameter marker before the call is executed
	private void clearBindings()
		throws SQLException
	{
		try
		{
			// i is the 1-based marker index. It advances on every parameter argument, whether or
			// not that argument gets a default, so it stays aligned with the positions that
			// setObject and setNull expect.
			int i = 0;
			collxnIEnumerator collxnienumerator = ((CallCommand)session.getCommand()).getProcedure().getParameterList().getArguments().elements();
			while(collxnienumerator.hasMoreElements()) 
			{
				CallArgument argument = (CallArgument)collxnienumerator.nextElement();
				if(argument.isParameter())
					i++;
				// Only arguments that are both parameters and of kind 236 receive a value; other
				// markers keep what the caller bound. Example: arguments (literal, marker, marker
				// of kind 236 with type id 4) move i through 0, 1 and 2, so setObject(2, Integer
				// 0) runs.
				if(argument.getKind() == 236 && argument.isParameter())
					switch(argument.getDataType().getTypeId())
					{
					// Type ids 2 and 3 share a BigDecimal zero, and ids 6 and 8 share a Double
					// zero.
					case 2:
					case 3:
						setObject(i, new BigDecimal(0.0D));
						break;

					case 4:
						setObject(i, new Integer(0));
						break;

					case 5:
						setObject(i, new Short((short)0));
						break;

					case 6:
					case 8:
						setObject(i, new Double(0.0D));
						break;

					case 7:
						setObject(i, new Float(0.0F));
						break;

					case 9:
						setObject(i, new Long(0L));
						break;

					// The date, time and timestamp cases bind the current clock value and pass 91,
					// 92 and 93 as the target SQL type. These are the java.sql.Types values for
					// DATE, TIME and TIMESTAMP.
					case 91:
						setObject(i, new Date(System.currentTimeMillis()), 91);
						break;

					case 92:
						setObject(i, new Time(System.currentTimeMillis()), 92);
						break;

					case 93:
						setObject(i, new Timestamp(System.currentTimeMillis()), 93);
						break;

					default:
						// Any other type id binds SQL NULL, using the SQL type that
						// jdbcDatabaseMetaData.getSQLType gives for that id.
						setNull(i, jdbcDatabaseMetaData.getSQLType(argument.getDataType().getTypeId()));
						break;
					}
			}
		}
		catch(dbexcpException dbexcpexception)
		{
			// Driver errors from the argument walk or from a bind leave as SQLException through
			// getSQLException, the same conversion used throughout the class.
			throw dbexcpexception.getSQLException();
		}
	}

	

	
	// Fetches the OUT parameter values of the executed call into a result set
	private void checkAvailable()
		throws SQLException
	{
		try
		{
			CallCommand callcommand = (CallCommand)session.getCommand();
			// The procedure's output names are passed to fetchOutputBuffer to choose what the
			// buffer holds. Getters later read that buffer by argument position.
			String as[] = callcommand.getProcedure().getOutputNames();
			ResultSetBuffer resultsetbuffer = session.fetchOutputBuffer(as);
			// Replaces any earlier result, so getters after a new execute see only the latest
			// call's outputs.
			resultset = new jdbcResultSet(resultsetbuffer, this);
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public int[] executeBatch()
		throws BatchUpdateException
	{
		// Any earlier index-based OUT registration makes the batch fail before anything runs, with
		// an empty update-count array.
		if(hasOutParameters)
			throw new BatchUpdateException("OUT/INOUT Parameters are not allowed for executeBatch()", new int[0]);
		else
			return super.executeBatch();
	}

	
	public void registerOutParameter(int i, int j)
		throws SQLException
	{
		// runExecute rejects an out-of-range index or a marker that is not an output parameter, so
		// nothing is stored on error. The stored key is the argument position, not the caller's
		// index.
		i = runExecute(i);
		outParameters.put(new Integer(i), new RegisterOutParameter(i, j));
		hasOutParameters = true;
	}

	
	public void registerOutParameter(int i, int j, int k)
		throws SQLException
	{
		// Works like the two-argument form but also passes k to RegisterOutParameter.
		i = runExecute(i);
		outParameters.put(new Integer(i), new RegisterOutParameter(i, j, k));
		hasOutParameters = true;
	}

	
	public boolean wasNull()
		throws SQLException
	{
		// Delegates to the stored result set, so it reports on the last value read through it by
		// any getter here.
		return resultset.wasNull();
	}

	
	public String getString(int i)
		throws SQLException
	{
		String s = null;
		// After mapping, i is an argument position and is used directly as the column index into
		// the output result set.
		i = runExecute(i);
		// With a registration, conversion goes through jdbcResultSet.getObject with the registered
		// type and scale, and the cast needs that call to return a String. Without one, the plain
		// result-set accessor is used.
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
			s = (String)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
		else
			s = resultset.getString(i);
		return s;
	}

	
	public boolean getBoolean(int i)
		throws SQLException
	{
		i = runExecute(i);
		boolean flag = false;
		Boolean boolean1 = null;
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
		{
			// A null object from the registered path gives false.
			Boolean boolean2 = (Boolean)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
			if(boolean2 == null)
				flag = false;
			else
				flag = boolean2.booleanValue();
		}
		else
		{
			flag = resultset.getBoolean(i);
		}
		return flag;
	}

	
	public byte getByte(int i)
		throws SQLException
	{
		i = runExecute(i);
		// getByte never consults registrations and always reads the column with getByte.
		byte byte0 = resultset.getByte(i);
		return byte0;
	}

	
	public short getShort(int i)
		throws SQLException
	{
		i = runExecute(i);
		short word0 = 0;
		Integer integer = null;
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
		{
			// The registered path expects an Integer and narrows it with shortValue, so
			// out-of-range values wrap: 70000 becomes 4464 (70000 - 65536). A null object gives 0.
			Integer integer1 = (Integer)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
			if(integer1 == null)
				word0 = 0;
			else
				word0 = integer1.shortValue();
		}
		else
		{
			word0 = resultset.getShort(i);
		}
		return word0;
	}

	
	public int getInt(int i)
		throws SQLException
	{
		i = runExecute(i);
		int j = 0;
		Integer integer = null;
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
		{
			// A null object gives 0. Any registered type whose getObject result is not an Integer
			// fails the cast.
			Integer integer1 = (Integer)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
			if(integer1 == null)
				j = 0;
			else
				j = integer1.intValue();
		}
		else
		{
			j = resultset.getInt(i);
		}
		return j;
	}

	
	public long getLong(int i)
		throws SQLException
	{
		i = runExecute(i);
		long l = 0L;
		Long long1 = null;
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
		{
			// The registered path expects a Long, and a null object gives 0.
			Long long2 = (Long)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
			if(long2 == null)
				l = 0L;
			else
				l = long2.longValue();
		}
		else
		{
			l = resultset.getLong(i);
		}
		return l;
	}

	
	public float getFloat(int i)
		throws SQLException
	{
		i = runExecute(i);
		float f = 0.0F;
		Float float1 = null;
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
		{
			// The registered path expects a Float, and a null object gives 0.0.
			Float float2 = (Float)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
			if(float2 == null)
				f = 0.0F;
			else
				f = float2.floatValue();
		}
		else
		{
			f = resultset.getFloat(i);
		}
		return f;
	}

	
	public double getDouble(int i)
		throws SQLException
	{
		i = runExecute(i);
		double d = 0.0D;
		Double double1 = null;
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
		{
			// The registered path expects a Double, and a null object gives 0.0.
			Double double2 = (Double)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
			if(double2 == null)
				d = 0.0D;
			else
				d = double2.doubleValue();
		}
		else
		{
			d = resultset.getDouble(i);
		}
		return d;
	}

	
	public BigDecimal getBigDecimal(int i, int j)
		throws SQLException
	{
		i = runExecute(i);
		BigDecimal bigdecimal = null;
		// With a registration, the scale argument j is ignored and the registered type and scale
		// decide the conversion. j only reaches getBigDecimal(i, j) when nothing is registered for
		// the position.
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
			bigdecimal = (BigDecimal)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
		else
			bigdecimal = resultset.getBigDecimal(i, j);
		return bigdecimal;
	}

	
	public byte[] getBytes(int i)
		throws SQLException
	{
		i = runExecute(i);
		byte abyte0[] = null;
		// Same lookup pattern; the registered path must yield a byte array.
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
			abyte0 = (byte[])((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
		else
			abyte0 = resultset.getBytes(i);
		return abyte0;
	}

	
	public Date getDate(int i)
		throws SQLException
	{
		i = runExecute(i);
		Date date = null;
		// The registered path must yield a java.sql.Date; otherwise getDate on the result set is
		// used.
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
			date = (Date)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
		else
			date = resultset.getDate(i);
		return date;
	}

	
	public Time getTime(int i)
		throws SQLException
	{
		i = runExecute(i);
		Time time = null;
		// The registered path must yield a java.sql.Time.
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
			time = (Time)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
		else
			time = resultset.getTime(i);
		return time;
	}

	
	public Timestamp getTimestamp(int i)
		throws SQLException
	{
		i = runExecute(i);
		Timestamp timestamp = null;
		// The registered path must yield a Timestamp.
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
			timestamp = (Timestamp)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
		else
			timestamp = resultset.getTimestamp(i);
		return timestamp;
	}

	
	public Object getObject(int i)
		throws SQLException
	{
		i = runExecute(i);
		Object obj = null;
		// No cast is needed here, so any object from the registered conversion is returned as is.
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
			obj = ((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
		else
			obj = resultset.getObject(i);
		return obj;
	}

	
	public void registerOutParameter(int i, int j, String s)
		throws SQLException
	{
		try
		{
			// If checkAvailable0 throws a dbexcpException, that is what gets converted. Otherwise
			// error 86010 with argument "2.0" is always raised.
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"2.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}
	

	
	public Array getArray(int i)
		throws SQLException
	{
		
		try
		{
			// Index-based getArray is rejected the same way as the type-name registration, with
			// 86010 and "2.0".
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"2.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
		
	}

	
	public Blob getBlob(int i)
		throws SQLException
	{
		
		// getBlob skips the registration lookup and reads the column at the mapped position
		// directly.
		i = runExecute(i);
		return resultset.getBlob(i);
		
	}

	
	public Clob getClob(int i)
		throws SQLException
	{
		
		// getClob, like getBlob, reads the column at the mapped position without consulting
		// registrations.
		i = runExecute(i);
		return resultset.getClob(i);
		
	}

	
	public Ref getRef(int i)
		throws SQLException
	{
		
		try
		{
			// getRef is rejected with 86010 and "2.0".
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"2.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
		
	}

	
	public BigDecimal getBigDecimal(int i)
		throws SQLException
	{
		i = runExecute(i);
		BigDecimal bigdecimal = null;
		// Like the two-argument form, but the fallback uses the result set's own scale handling.
		RegisterOutParameter registeroutparameter = toInternalType(i);
		if(registeroutparameter != null)
			bigdecimal = (BigDecimal)((jdbcResultSet)resultset).getObject(i, registeroutparameter.getType(), registeroutparameter.getScale());
		else
			bigdecimal = resultset.getBigDecimal(i);
		return bigdecimal;
	}

	
	public Date getDate(int i, Calendar calendar)
		throws SQLException
	{
		// The Calendar forms bypass registrations and pass the calendar to the result set at the
		// mapped position.
		i = runExecute(i);
		return resultset.getDate(i, calendar);
	}

	
	public Time getTime(int i, Calendar calendar)
		throws SQLException
	{
		i = runExecute(i);
		return resultset.getTime(i, calendar);
	}

	
	public Timestamp getTimestamp(int i, Calendar calendar)
		throws SQLException
	{
		i = runExecute(i);
		return resultset.getTimestamp(i, calendar);
	}

	
	public Object getObject(int i, Map map)
		throws SQLException
	{
		// The type map goes to the result set unchanged, and any registration for the position is
		// not consulted.
		i = runExecute(i);
		return resultset.getObject(i, map);
	}

	
	public Array getArray(String s)
		throws SQLException
	{
		try
		{
			// Lookup by parameter name is not supported. After checkAvailable0, each name-based
			// getter raises 86009 with a method description as its argument.
			checkAvailable0();
			throw new dbexcpException(86009, "getArray(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public boolean getBoolean(String s)
		throws SQLException
	{
		try
		{
			// Same pattern as the other name-based getters: checkAvailable0, then 86009.
			checkAvailable0();
			throw new dbexcpException(86009, "getBoolean(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public byte getByte(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getByte(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public byte[] getBytes(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getBytes(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Blob getBlob(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getBlob(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public BigDecimal getBigDecimal(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getBigDecimal(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Clob getClob(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getClob(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Date getDate(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getDate(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Date getDate(String s, Calendar calendar)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getDate(String, Calender)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Object getObject(String s)
		throws SQLException
	{
		try
		{
			// getObject by name is rejected like the other name-based getters.
			checkAvailable0();
			throw new dbexcpException(86009, "getObject(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public double getDouble(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getDouble(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public float getFloat(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getFloat(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public int getInt(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getInt(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Object getObject(String s, Map map)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getObject(String, Map)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public long getLong(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getLong(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Ref getRef(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getRef(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Time getTime(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getTime(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public short getShort(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getShort(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public String getString(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getString(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Time getTime(String s, Calendar calendar)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getTime(String, Calender)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Timestamp getTimestamp(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getTimeStamp(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public Timestamp getTimestamp(String s, Calendar calendar)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getTimeStamp(String, Calender)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	// jdbc 3.0 methods not supported
	
	public URL getURL(int i)
		throws SQLException
	{
		// Even the index-based URL getter is rejected, with 86009 rather than 86010.
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getURL(int)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public URL getURL(String s)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "getURL(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void registerOutParameter(String s, int i)
		throws SQLException
	{
		try
		{
			// Registration by name raises 86010 with "3.0", while registration by index and type
			// name raises it with "2.0".
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void registerOutParameter(String s, int i, int j)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void registerOutParameter(String s, int i, String s1)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setAsciiStream(String s, InputStream inputstream, int i)
		throws SQLException
	{
		try
		{
			// Name-based setters split between two errors. setAsciiStream, setBigDecimal,
			// setBinaryStream, setCharacterStream, setDate, setInt and setLong raise 86010 with
			// "3.0"; the rest raise 86009 with a method description.
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setBigDecimal(String s, BigDecimal bigdecimal)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setBinaryStream(String s, InputStream inputstream, int i)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setBoolean(String s, boolean flag)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			// setBoolean by name raises 86009 rather than 86010.
			throw new dbexcpException(86009, "setBoolean(String, boolean)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setByte(String s, byte byte0)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setByte(String, byte)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setBytes(String s, byte abyte0[])
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setBytes(String, byte[])");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setCharacterStream(String s, Reader reader, int i)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setDate(String s, Date date)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setDate(String s, Date date, Calendar calendar)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setDouble(String s, double d)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setDouble(String, double)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setFloat(String s, float f)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setFloat(String, float)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setInt(String s, int i)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			// setInt by name belongs to the group that raises 86010 with "3.0".
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setLong(String s, long l)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86010, new Object[] {
				"3.0"
			});
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setObject(String s, Object obj)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setObject(String, Object)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setObject(String s, Object obj, int i)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setNull(String, Object, int)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setObject(String s, Object obj, int i, int j)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setNull(String, Object, int, int)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setNull(String s, int i)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			// setNull by name raises 86009 in both forms.
			throw new dbexcpException(86009, "setNull(String, int)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setNull(String s, int i, String s1)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setNull(String, int, String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setString(String s, String s1)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setString(String)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setShort(String s, short word0)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setShort(String, short)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setTime(String s, Time time)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setTIme(String,Time)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setTime(String s, Time time, Calendar calendar)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setTIme(String,Time,Calendar)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setTimestamp(String s, Timestamp timestamp)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setTIme(String,TImestamp)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setTimestamp(String s, Timestamp timestamp, Calendar calendar)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setTIme(String,TImestamp, Calendar)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setURL(int i, URL url)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			// setURL is rejected for both index and name, with 86009.
			throw new dbexcpException(86009, "setURL(int, URL)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

	
	public void setURL(String s, URL url)
		throws SQLException
	{
		try
		{
			checkAvailable0();
			throw new dbexcpException(86009, "setURL(String, URL)");
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
	}

 	
	public void close()
		throws SQLException
	{
		// Parameters are cleared while the statement is still open, before the superclass releases
		// it.
		clearParameters();
		super.close();
	}

	/**
	 * Removes JDBC escape braces by turning each brace into a space and trimming the ends.
	 * Example: "{call p(?)}" becomes " call p(?) " and then "call p(?)". Spaces inside the text
	 * are kept, and braces inside quoted literals are replaced too.
	 */
	public static String parse(String s)
	{
		char c = '{';
		char c1 = '}';
		char c2 = ' ';
		s = s.replace(c, c2);
		s = s.replace(c1, c2);
		s = s.trim();
		return s;
	}
	
	// Maps a 1-based parameter marker index to the 1-based position in the call's argument list
	private int runExecute(int i)
		throws SQLException
	{
		// j is the working value, and i keeps the caller's original index for the error message
		// raised at the end.
		int j = i;
		try
		{
			checkAvailable0();
			// Error 15112 is raised when the current command does not have id 6, so no OUT mapping
			// happens for other commands.
			if(session.getCommand().getCommandId() != 6)
				throw new dbexcpException(15112);
		}
		catch(dbexcpException dbexcpexception)
		{
			throw dbexcpexception.getSQLException();
		}
		collxnVector collxnvector = ((CallCommand)session.getCommand()).getProcedure().getParameterList().getArguments().asVector();
		int k = 0;
		try
		{			
			checkAvailable0();
			// The bound is the total argument count, literals included, not just the number of
			// markers; zero and negative indexes are rejected with 15113.
			if(j <= 0 || j > collxnvector.size())
				throw new dbexcpException(15113, new Object[] {
					new Integer(j)
				});
		}
		catch(dbexcpException dbexcpexception1)
		{
			throw dbexcpexception1.getSQLException();
		}
		int l = 0;
		// Counts markers until the j-th is found. Example: arguments (literal, marker, marker)
		// with j = 2 have l reach 1 at k = 1 and 2 at k = 2, so the loop breaks with k = 2.
		for(k = 0; k < collxnvector.size(); k++)
		{
			if(((CallArgument)collxnvector.elementAt(k)).isParameter())
				l++;
			if(l == j)
				break;
		}

		// Turns the 0-based loop position into a 1-based argument position; in the example, 2
		// becomes 3.
		j = k + 1;
		try
		{
			// The mapped position must be an output parameter of the procedure. Otherwise error
			// 15060 reports the caller's original index, not the position.
			if(!((CallCommand)session.getCommand()).getProcedure().getParameterList().isOutputParameter(j))
				throw new dbexcpException(15060, new Object[] {
					new Integer(i)
				});
		}
		catch(dbexcpException dbexcpexception2)
		{
			throw dbexcpexception2.getSQLException();
		}
		return j;
	}

	/**
	 * Returns null when nothing was registered for the argument position, which sends getters to
	 * the plain result-set accessors.
	 */
	private RegisterOutParameter toInternalType(int i)
	{
		Object obj = null;
		try
		{
			// Any exception from the lookup is swallowed and yields null, so a failed lookup
			// behaves like a missing registration.
			obj = (RegisterOutParameter)outParameters.get(new Integer(i));
		}
		catch(Exception exception) { }
		return ((RegisterOutParameter) (obj));
	}
}
