/*
 * Runs a call to a Java method named by a routine reference. Callers fill the definition through
 * defineMethod or defineMethodOnClass, add argument expressions, and must call setMethodRef before
 * execute. execute splits the routine name into class and method, loads the class from a URL or by
 * name, converts each resolved argument, chooses a method with findMethod and invokes it
 * reflectively. Depending on the routine's source id, the return value becomes this node's value
 * or out parameters are kept as strings for takeOutValues; for specific routines the instance and
 * method are cached in the user session.
 */
package com.taldevex.exp;

import com.taldevex.api.SqlTypeInfo;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnSpec;
import com.taldevex.def.Descriptor;
import com.taldevex.def.ProcedureRef;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.jdbc.jdbcInOutBigDecimalWrapper;
import com.taldevex.jdbc.jdbcInOutBooleanWrapper;
import com.taldevex.jdbc.jdbcInOutByteArrayWrapper;
import com.taldevex.jdbc.jdbcInOutDateWrapper;
import com.taldevex.jdbc.jdbcInOutDoubleWrapper;
import com.taldevex.jdbc.jdbcInOutFloatWrapper;
import com.taldevex.jdbc.jdbcInOutIntWrapper;
import com.taldevex.jdbc.jdbcInOutLongWrapper;
import com.taldevex.jdbc.jdbcInOutShortWrapper;
import com.taldevex.jdbc.jdbcInOutStringWrapper;
import com.taldevex.jdbc.jdbcInOutTimeWrapper;
import com.taldevex.jdbc.jdbcInOutTimestampWrapper;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.RoutineInfo;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.ClauseTracker;
import com.taldevex.tcheck.Deferrable;
import com.taldevex.tcheck.TypeChecker;
import com.taldevex.util.utilFindClass;
import com.taldevex.util.utilNetClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
* Expression that invokes a Java method routine with its arguments.
*/
public class QueryExpression extends AbstractExpression 
											implements Deferrable, ClauseTracker
{
	// Routine definition
	//
	private ProcedureRef definition;

	// Routine reference
	//
	private RoutineInfo methodRef;

	// Arguments list
	//
	private collxnVector
		arguments = new collxnVector();

	/**
	 * Splits a routine's full name into class part and method name: "pkg.Cls::run" gives qName
	 * "pkg.Cls" and methodName "run".
	 */
	private static String
		separator = "::";

	// output parameters
	//
	private String[]
		outValues = null;

	/**
	 * Set by execute when any argument is an out parameter, and cleared by takeOutValues, so a
	 * given set of out values is handed out once.
	 */
	private boolean
		hasOutValues;

	/**
	 * methodRef stays null until setMethodRef; execute dereferences it, so calling execute first
	 * ends in the NullPointerException handler.
	 */
	public QueryExpression() throws dbexcpException
	{
		definition = new ProcedureRef();
		methodRef = null;
	}

	public collxnVector getArguments()
	{
		return arguments;
	}

	public void addArgument(Expression e)
	{
		arguments.addElement(e);
	}

	/**
	 * Only ParameterSlot arguments are updated, each from the ColumnSpec at the same index in
	 * outlist. The spec is marked nullable, its mode becomes the slot's display size, and its
	 * datatype supplies the slot's type info.
	 */
	public void updateOutArguments(collxnVector outlist)
	{
		for(int i = 0; i < arguments.size(); i++)
		{
			Expression e = (Expression)arguments.elementAt(i);
			if (e instanceof ParameterSlot)
			{
				SqlTypeInfo stimD = ((ParameterSlot)e).getState();
				ColumnSpec colSpec = (ColumnSpec)outlist.elementAt(i);
				colSpec.setNullable(true);
				stimD.setDisplaySize(colSpec.getMode());
				stimD.setTypeInfo(
					colSpec.getDatatype().parseIdentityValue(),
					colSpec.getDatatype().parseColumnList(),
					colSpec.getDatatype().parseIdentitySpec());
			}
		}
	}

	public void defineMethod(parseToken schemaTok, 
					 parseToken methodTok,
					 int mode,
					 collxnVector pars)
		throws dbexcpException
	{
		// Records schema, object name, parameter mode and parameter list; defineMethodOnClass
		// below does the same and also stores an alias.
		definition.setSchemaName(schemaTok.getStringValue());
		definition.setObjectName(methodTok.getStringValue());
		definition.setParamMode(mode);
		definition.setParameters(pars);
	}

	public void defineMethodOnClass(parseToken schemaTok, 
					 parseToken methodTok,
					 parseToken aliasTok,
					 int mode,
					 collxnVector pars)
		throws dbexcpException
	{
		definition.setSchemaName(schemaTok.getStringValue());
		definition.setObjectName(methodTok.getStringValue());
		definition.setAlias(aliasTok.getStringValue());
		definition.setParamMode(mode);
		definition.setParameters(pars);
	}

	/**
	 * qName and methodName stay null when a cached MethodHandle is used, and appear in error
	 * arguments as given.
	 */
	public void execute()
						 throws dbexcpException
	{
		String qName = null;
		String methodName = null;

		MethodHandle mh = null;
		try {
			// look up the class
			sessionManager.getSessionManager();
			UserSession session = sessionManager.getCurrentSession();
			// Only specific routines use the session cache, keyed by the routine's catalog id; the
			// handle is stored at the end of a successful call.
			if (methodRef.getRoutine().isSpecific())
				mh = (MethodHandle)session.getUserObject(methodRef.getRoutine().getCatalogId());

			if (mh == null) {
				String fullName = methodRef.getName();
				int sep = fullName.indexOf(separator);
				// A name without the separator cannot be split into class and method, so the call
				// fails with error 15031.
				if (sep < 0) {
					Object args[] = {methodName, separator};
					throw new dbexcpException(15031, args);
				}
				qName = fullName.substring(0, sep); 
				methodName = fullName.substring(sep + separator.length()); 
			}

			// look up the method
			Object[] paramVect = new Object[arguments.size()];
			Class [] paramTypes = new Class[paramVect.length];
			Object returnValue;
			Class aClass = null;
			Method method = null;
			boolean [] isOut = new boolean[paramVect.length];
				
			if (mh == null) {
				// get the URL class loader
				try {
					URL url = new URL(qName);
					String cacheName = url.getProtocol() + "://" + url.getHost() + ":" + (url.getPort() == -1 ? "80" : Integer.toString(url.getPort())); 
					utilNetClassLoader loader = new utilNetClassLoader(cacheName);
					aClass = loader.loadClass(url.getFile().substring(1));
				}
			
				catch (MalformedURLException me)
				{
					// no problem here, the class is loaded via the local classloader below
				}
				catch (ClassNotFoundException ce) {
					Object[] args = {methodName, ce.toString()};
					throw new dbexcpException(15028, args);
				}
			}

			/**
			 * Resolve each argument and convert its value to a Java object,
			 * recording the argument classes used to look up the method.
			 */
			int vIndx = 0;
			collxnIEnumerator ps = arguments.elements();
			// Parameter specs are read in step with the arguments; if there are fewer specs than
			// arguments, the NoSuchElementException is reported as error 15028.
			collxnIEnumerator tds = methodRef.getParamIterator();
			while (ps.hasMoreElements())
			{
				Expression exp = (Expression)ps.nextElement();
				ColumnSpec colSpec = (ColumnSpec)tds.nextElement();

				// resolve the node
				exp.resolve();

				// modes 236 and 235 pass the argument through a wrapper
				isOut[vIndx] = colSpec.getMode() == 236 || colSpec.getMode() == 235;

				Object arg;
				// Get the null argument
				if (exp.getValue().isNull() && colSpec.getMode() != 236)
					arg = null;

				else {

					// update the data
					arg = convertArgument(exp, colSpec.getDatatype().parseIdentityValue(), 
										isOut[vIndx], false /* handle empty strings as nulls */);
					// paramVect keeps this first conversion, which is null for an empty date, time
					// or timestamp. The second conversion below returns an epoch placeholder used
					// only to find a parameter class, and it is never passed to the method.
					paramVect[vIndx] = arg;

					// an empty date still needs a class for the method lookup
					if (arg == null)
						arg = convertArgument(exp, colSpec.getDatatype().parseIdentityValue(), 
										isOut[vIndx], true);
				}

				// A null parameter type acts as a wildcard in findMethod's overload matching.
				if (arg == null) {

					// pass null if the interface specifies an object wrapper.
					paramTypes[vIndx] = null;
				}
				else
					paramTypes[vIndx] = 
						utilFindClass.isPrimitiveWrapper(arg.getClass()) ?
							utilFindClass.getPrimitiveClass(arg.getClass()) : arg.getClass();

				vIndx++;
			}

			// find the method
			Object instance = null;
			method = null;
			if (mh == null) {
				// aClass is still null here when qName was not a URL.
				if (aClass == null)
					aClass = Class.forName(qName);
				method = findMethod(aClass, methodName, paramVect.length, paramTypes);
				// A non-static method needs an instance, built with a constructor whose single
				// parameter has the type of the first interface implemented by the session
				// connection's class. If there is no such constructor, the call fails with error
				// 15029.
				if (!Modifier.isStatic(method.getModifiers()))
				{
					// get the connection instance for building the constructor
					jdbcConnection con = session.getConnection();
					Class [] classFormalConns = new Class[1];
					classFormalConns[0] = con.getClass().getInterfaces()[0];  // first interface
					Object [] actuals = new Object[1];
					actuals[0] = con;

					// get the constructor taking the connection
					Constructor constructor = null;
					try {
						constructor = aClass.getConstructor(classFormalConns);
					} 
					catch (NoSuchMethodException nsme) {
						Object[] args = {qName+"( Connection )"};
						throw new dbexcpException(15029, args); 
					}

					instance = constructor.newInstance(actuals);
				}
			}
			else {
				// A cached handle supplies both the target instance and the method, so class
				// loading and method lookup are skipped.
				instance = mh.target;
				method = mh.method;
			}

			// invoke the method on its instance with its arguments
			returnValue = method.invoke(instance, paramVect);
		
			// Source id 86 wraps the return value as this node's value. Source id 150 instead
			// collects out parameters as strings indexed by parameter position, with non-out
			// positions left null; byte arrays are decoded with the platform's default charset.
			if (methodRef.getRoutine().getSourceId() == 86)
				setValue(wrapResult(returnValue, methodRef.getReturnType()));
			else if (methodRef.getRoutine().getSourceId() == 150) {
				outValues = new String[paramVect.length];
				for(int k = 0; k < paramVect.length; k++) {
					if (isOut[k]) {
						hasOutValues = true;
						
						// convert output values to string representation
						if (paramVect[k] != null) {
							if (paramVect[k] instanceof byte[])
								outValues[k] = new String((byte[])paramVect[k]);
							else
								outValues[k] =  paramVect[k].toString();
						}
						else
							outValues[k] = null;
					}
				}
			}

			// cache the handle to the method
			if (mh == null && methodRef.getRoutine().isSpecific())
				session.setUserObject(methodRef.getRoutine().getCatalogId(), new MethodHandle(instance, method));

		} 
		catch (IllegalAccessException me) {
			Object[] args = {qName+"::"+methodName, me.toString()};
			throw new dbexcpException(15028, args); 
		}
		catch (InstantiationException ie) {
			Object[] args = {qName+"::"+methodName, ie.toString()};
			throw new dbexcpException(15028, args); 
		}
		catch (InvocationTargetException ite) {
			Object[] args = {qName+"::"+methodName, ite.getTargetException().toString()};
			throw new dbexcpException(15030, args); 
		}
		catch (NoSuchMethodException nsme) {
			Object[] args = {qName+"::"+methodName };
			throw new dbexcpException(15029, args); 
		}
		catch (ClassNotFoundException ce) {
			Object[] args = {qName+"::"+methodName, ce.toString()};
			throw new dbexcpException(15028, args);
		}
		catch (NoSuchElementException nsee) {
			Object[] args = {qName+"::"+methodName, nsee.toString()};
			throw new dbexcpException(15028, args);
		}
		catch (NullPointerException npe) {
			// Each failure is mapped to a dbexcpException code: 15028 for loading and general
			// errors, 15029 for a missing method or constructor, and 15030 for an exception thrown
			// by the invoked method itself.
			npe.printStackTrace();
			Object[] args = {qName+"::"+methodName, npe.toString()+"\n"};
			throw new dbexcpException(15028, args);
			
		}
		catch(dbexcpException de)
		{	
			// Rethrown unchanged so that errors raised above, such as 15029 and 15031, are not
			// rewrapped by the generic Exception handler that follows.
			throw de;
		}
		catch (Exception e) {
			e.printStackTrace();
			Object[] args = {qName+"::"+methodName, e.toString()+"\n"};
			throw new dbexcpException(15028, args);
		}
	}

	public int getArgumentType(int index)
	{
		// Descends through first children until it reaches a literal or column expression, whose
		// type is returned; each node in between must be a CompositeExpression.
		Expression argx = (Expression)arguments.elementAt(index);
		while (argx != null && 
				!(argx instanceof LiteralExpression) && 
				!(argx instanceof ColumnExpression)) 
		{
			argx = ((CompositeExpression)argx).childAt(0);
		}
		return ((AbstractExpression)argx).getType();
	}

	/**
	* Returns the argument at the given index.
	*/
	public Expression getArgument(int index)
	{
	 	return (Expression)arguments.elementAt(index);
	}

	public RoutineInfo getMethodRef()
	{
		return methodRef;
	}

	public ProcedureRef getDefinition()
	{
		return definition;
	}

	public TypeChecker createTypeChecker() {
		return new FunctionTypeResolver();
	}

	public collxnIEnumerator enumerateArguments()
	{
		return arguments.elements();
	}

	public String[] takeOutValues()
	{
		// Returns the out values once, then an empty array until the next execute sets out values
		// again.
		if (hasOutValues) {
			hasOutValues = false;
			return outValues;
		}
		else 
			return new String[0];
	}

	public boolean isValid()
	{
	 	return true;
	}

	public void setArgument(int paramNumber, Expression exp)
	{
		arguments.setElementAt(exp, paramNumber);
	}

	public void setMethodRef(Descriptor method)
	{
	    methodRef = new RoutineInfo(method);
	}

    /**
     * Equal schema name, equal object name and pairwise equivalent arguments make the same call.
     * The argument count comes from exp1, and alias and parameter mode are not compared.
     */
    public static final boolean isSameCall(QueryExpression exp1, QueryExpression exp2)
        throws dbexcpException
    {
        boolean result;

        result = false;
        if (!exp1.getDefinition().getSchemaName().equals(exp2.getDefinition().getSchemaName()))
            return result;
        if (!exp1.getDefinition().getObjectName().equals(exp2.getDefinition().getObjectName()))
            return result;
        int args = exp1.getArgumentCount();
        for(int i = 0; i < args; i++)
        {
            Expression left = exp1.getArgument(i);
            Expression right = exp2.getArgument(i);
            if(!CompositeExpression.equivalent(left, right))
                return result;
        }

        result = true;
        return result;
    }

    public int getArgumentCount()
    {
        return arguments.size();
    }

	/**
	 * Tries an exact getMethod match first. Otherwise it gathers the public methods with the same
	 * name and arity: a single candidate is taken whatever its parameter types. With several
	 * candidates, the first one whose non-null argument types all match exactly, with at least one
	 * match, is taken; failing that, the first one with any exact match. Example: argument types
	 * (int, null) against m(int,String) and m(long,String) select m(int,String). If every argument
	 * type is null, no candidate can match, and the original exception is rethrown.
	 */
	Method findMethod(Class aClass, String methodName, int argCount, Class [] argTypes) 
		throws NoSuchMethodException
	{
		Method ret = null;
		try
		{
			ret = aClass.getMethod(methodName, argTypes);
		}
		catch(NoSuchMethodException nsme)
		{
			// adopt OVERLOADING semantics
			Method [] methodList = aClass.getMethods();
			Vector methodMatches = new Vector();
			for(int m = 0; m < methodList.length; m++)
			{
				if (methodList[m].getName().equals(methodName) && methodList[m].getParameterTypes().length == argCount)
					methodMatches.addElement(methodList[m]);
			}
				
			if (methodMatches.size() == 0)
				throw nsme;
			else if (methodMatches.size() == 1)
			{
				nsme = null;
				ret = (Method)methodMatches.elementAt(0);
			}
			else if (methodMatches.size() > 1)
			{
				Method partMatch = null;
				Enumeration mElems = methodMatches.elements();
				while (mElems.hasMoreElements())
				{
					Method aMethod = (Method)mElems.nextElement();
					Class [] aMethodArgTypes = aMethod.getParameterTypes();
					boolean allMatch = true;
					boolean anyMatch = false;
					for(int a = 0; a < argCount; a++)
					{
						if (argTypes[a] == null)
							continue;

						if (aMethodArgTypes[a] != argTypes[a])
							allMatch = false;
						else
							anyMatch = true;
					}
					if (allMatch && anyMatch)
					{
						nsme = null;
						return aMethod;
					}
					// without a method matching all arguments, the first matching one of them is taken
					if (anyMatch && partMatch == null)
						partMatch = aMethod;
				}

				if (partMatch != null)
				{
					nsme = null;
					return partMatch;
				}
				throw nsme;
			}
		}

		return ret;
	}

	private Object convertArgument(Expression exp, int jdbcType, boolean isOut, boolean nullEmptyDates) 
		throws dbexcpException
	{
		// Out parameters get a jdbcInOut wrapper built from the value's string form, which the
		// method can write back into. In parameters become plain Java objects: for example INTEGER
		// "42" becomes Integer 42, which the caller maps to int for lookup.
		if (isOut) {
			switch(jdbcType)
			{
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
				case 40:
					return new jdbcInOutStringWrapper(exp.getValue().toString());

				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					return new jdbcInOutBigDecimalWrapper(exp.getValue().toString());

				case java.sql.Types.INTEGER:
					return new jdbcInOutIntWrapper(exp.getValue().toString());

				case java.sql.Types.SMALLINT:
					return new jdbcInOutShortWrapper(exp.getValue().toString());

				case java.sql.Types.DOUBLE:
				case java.sql.Types.FLOAT:
					return new jdbcInOutDoubleWrapper(exp.getValue().toString());

				case java.sql.Types.REAL:
					return new jdbcInOutFloatWrapper(exp.getValue().toString());

				case 9:
					return new jdbcInOutLongWrapper(exp.getValue().toString());

				case 14:
				case java.sql.Types.BOOLEAN:
					return new jdbcInOutBooleanWrapper(exp.getValue().toString());

				case 30:
				case 121:
					{
						// copy only the used range of the buffer
						ByteStream bs = exp.getValue().getBuffer();
						ByteStream ws = bs.subRange(bs.getOffset(), bs.getLength());
						return new jdbcInOutByteArrayWrapper(ws.getBytes());
					}

				case java.sql.Types.DATE:
					try {
						return new jdbcInOutDateWrapper(new java.sql.Date(toMillis(exp.getValue().toString())));
					}
					catch(Exception e) {
						// Any failure to parse a date, time or timestamp string is reported as
						// error 25015.
						throw new dbexcpException(25015);
					}

				case java.sql.Types.TIME:
					try {
						return new jdbcInOutTimeWrapper(new java.sql.Time(toMillis(exp.getValue().toString())));
					}
					catch(Exception e) {
						throw new dbexcpException(25015);
					}

				case java.sql.Types.TIMESTAMP:
					try {
						return new jdbcInOutTimestampWrapper(new java.sql.Timestamp(toMillis(exp.getValue().toString())));	
					}
					catch(Exception e) {
						throw new dbexcpException(25015);
					}
				default:
					return new jdbcInOutStringWrapper(exp.getValue().toString());

					} 
		}
		else {
			switch(jdbcType)
			{
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
				case 40:
					return exp.getValue().toString();

				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					return new BigDecimal(exp.getValue().toString());

				case java.sql.Types.INTEGER:
					return new Integer(exp.getValue().toString());

				case java.sql.Types.SMALLINT:
					return new Short(exp.getValue().toString());

				case java.sql.Types.DOUBLE:
				case java.sql.Types.FLOAT:
					return new Double(exp.getValue().toString());

				case java.sql.Types.REAL:
					return new Float(exp.getValue().toString());

				case 9:
					return new Long(exp.getValue().toString());

				case 14:
				case java.sql.Types.BOOLEAN:
					return new Boolean(exp.getValue().toString());

				case 30:
				case 121:
					{
						// copy only the used range of the buffer
						ByteStream bs = exp.getValue().getBuffer();
						ByteStream ws = bs.subRange(bs.getOffset(), bs.getLength());
						return ws.getBytes();
					}

				case java.sql.Types.DATE:
					// With nullEmptyDates set, an epoch-zero value is returned just so the caller
					// can take its class; otherwise an empty string gives null.
					if (nullEmptyDates)
						return new java.sql.Date(0);

					try {
						String strDate = exp.getValue().toString();
						if (strDate == null || strDate.equals(""))
							return null;
						else
							return new java.sql.Date(toMillis(strDate));
					}
					catch(Exception e) {
						throw new dbexcpException(25015);
					}

				case java.sql.Types.TIME:
					if (nullEmptyDates)
						return new java.sql.Time(0);

					try {
						String strDate = exp.getValue().toString();
						if (strDate == null || strDate.equals(""))
							return null;
						else
							return new java.sql.Time(toMillis(strDate));
					}
					catch(Exception e) {
						throw new dbexcpException(25015);
					}

				case java.sql.Types.TIMESTAMP:
					if (nullEmptyDates)
						return new java.sql.Timestamp(0);
					try {
						String strDate = exp.getValue().toString();
						if (strDate == null || strDate.equals(""))
							return null;
						else
							return new java.sql.Timestamp(toMillis(strDate));
					}
					catch(Exception e) {
						throw new dbexcpException(25015);
					}

				default:
					// Types without their own case are passed as their string form.
					return exp.getValue().toString();

					}
		}
	}

	/**
	 * Tries, in order, the java.sql.Date form yyyy-[m]m-[d]d, the Time form hh:mm:ss and the
	 * Timestamp form yyyy-mm-dd hh:mm:ss[.f...]. Only the Timestamp parse's exception escapes, so
	 * the caller sees that failure.
	 */
	private long toMillis(String s) throws Exception
	{
		java.util.Date ret = null;
		try {
			ret = java.sql.Date.valueOf(s);
		}
		catch(Exception e2) {
			try {
				ret = Time.valueOf(s);
			}
			catch(Exception e3) {
				try {
					ret = java.sql.Timestamp.valueOf(s);
				}
				catch(Exception e4) {
					throw e4;
				}
			}
		}

		return ret.getTime();
	}

	/**
	 * Chooses the value class from the routine's declared return type: string, boolean, SqlDecimal
	 * for all numeric types, or DateTimeValue for date and time types. Any other type becomes a
	 * string value.
	 */
	private DataValue2 wrapResult(Object value, TypeDescriptor2 type)
		throws dbexcpException
	{
		DataValue2 wrapper = null;
		switch (type.parseIdentityValue())
		{
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
				wrapper = new StringDataValue(value == null ? null : value.toString());
				break;


			case java.sql.Types.BOOLEAN:
				wrapper = new BooleanValue(value == null ? null : value.toString());
				break;
			
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.DOUBLE:
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
			case 9:
				wrapper = new SqlDecimal(value == null ? null : value.toString());
				break;


			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
				// The empty DateTimeValue stays when the value is null or is not one of the three
				// java.sql date and time classes.
				wrapper = new DateTimeValue();
				
				// The deprecated getters give the year minus 1900 and a zero-based month, hence
				// the corrections; a getMonth of 0 becomes month 1.
				if (value instanceof java.sql.Date)
					wrapper = new DateTimeValue(
										(((java.sql.Date)value).getYear() + 1900),
										(((java.sql.Date)value).getMonth() + 1),
										(((java.sql.Date)value).getDate()),
										0,0,0,0);

				else if (value instanceof java.sql.Time)
					wrapper = new DateTimeValue(0,0,0,
										(((java.sql.Time)value).getHours()),
										(((java.sql.Time)value).getMinutes()),
										(((java.sql.Time)value).getSeconds()),
										0);

				else if (value instanceof java.sql.Timestamp)
					wrapper = new DateTimeValue(
										(((java.sql.Timestamp)value).getYear() + 1900),
										(((java.sql.Timestamp)value).getMonth() + 1),
										(((java.sql.Timestamp)value).getDate()),
										(((java.sql.Timestamp)value).getHours()),
										(((java.sql.Timestamp)value).getMinutes()),
										(((java.sql.Timestamp)value).getSeconds()),
										0);
				break;
			default:
				wrapper = new StringDataValue(value == null ? null : value.toString());
				break;
		}

		// A null result carries no type of its own, so the declared type code is set explicitly.
		if (value == null)
			wrapper.setTypeCode(type.parseIdentityValue());

		return wrapper;
	}
}
