package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defRoutineSignature;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.jdbc.jdbcInOutBigDecimalWrapper;
import com.taldevex.jdbc.jdbcInOutBooleanWrapper;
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
import com.taldevex.ref.refRoutine;
import com.taldevex.returnf.returnfCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckContainerCollection;
import com.taldevex.tcheck.tcheckElement;
import com.taldevex.util.utilFindClass;
import com.taldevex.util.utilNetClassLoader;
import com.taldevex.util.utilSQL;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import static com.taldevex.parse.parseConstants.PARSE_TYPE_FUNCTION;
import static com.taldevex.parse.parseConstants.PARSE_TYPE_INOUT;
import static com.taldevex.parse.parseConstants.PARSE_TYPE_OUT;
import static com.taldevex.parse.parseConstants.PARSE_TYPE_PROCEDURE;
import static com.taldevex.parse.parseConstants.PARSE_TYPE_SQL;
import static com.taldevex.sql.sqlDataTypeConstants.*;

/**
 * expRoutine represents the standard (e.g. sin()) and user-defined 
 * (e.g. f1a(), f3b()) routine expressions.
 *
 */
public class expRoutine extends expBase implements tcheckElement, tcheckContainerCollection {
    
    
    /**
     * Filled from the parser by one of the addRoutine overloads; the built-in constructor starts
     * it empty.
     */
    private defRoutineSignature m_RoutineSignature;
    /**
     * Null until setRefRoutine is called; evaluateExpression and the type checker both read the
     * routine through it.
     */
    private refRoutine m_Routine;	// f(x): pointer to defRoutine struct
    private collxnVector m_Operands = new collxnVector();	// collection of expression arguments
    /**
     * Separates the class name from the method name in an external name, as in "pkg.Cls::f".
     */
    private static String m_strDelim = "::";
    /**
     * One slot per operand, written when a Java procedure or an SQL body finishes; IN slots stay
     * null.
     */
    private String[] m_outArgs = null;
    /**
     * True only once a call has produced an OUT or INOUT value; getProcedureOutParams clears it
     * again.
     */
    private boolean m_rowReturned;

    
    /** 
     * Constructs expRoutine object for standard (i.e. built-in) routines.
     */
    public expRoutine() throws dbexcpException {
        // The routine stays null here, so a built-in routine cannot be evaluated or type checked
        // until setRefRoutine supplies one.
        m_RoutineSignature = new defRoutineSignature();
        m_Routine = null;
    }	// constructor()

    /**
     * Get function's operands
     *
     * @return collxnVector -- vector of operands
     */
    public collxnVector getOperands() {
        return m_Operands;
    }
    /** 
    * Add an Operand to the function call - an function can have N operands, e.g. sin(x) = one operand (x), cos(x,y) = two operands (x,y)
    *
    * @param ei expression object that will serve as an operand
    * @see #getNumberOfOperands() for functionality regarding operand processing
    */
    public void addOperand(expInterface ei) {
        m_Operands.addElement(ei);
    }	// addOperand


    /** 
    * Set the function signature (routine signature) for a standard routine
    *
    * @param ptSchema -- Schema parseToken corresponding to the schema name (if explicit, else null)
    * @param ptRoutine -- Routine parseToken corresponding to the routine name
    * @param nType -- Type of routine (e.g. routine, procedure)
    * @param vParameter_List -- Vector of parameters from the routine signature
    */
    public void addRoutine(parseToken ptSchema, parseToken ptRoutine, int nType, collxnVector vParameter_List) throws dbexcpException {
        m_RoutineSignature.setRoutineSchemaName(ptSchema == null ? null : ptSchema.getStringValue());
        m_RoutineSignature.setRoutineName(ptRoutine.getStringValue());
        m_RoutineSignature.setRoutineType(nType);
        m_RoutineSignature.setParameterList(vParameter_List);
    }	// addRoutine

    
    /** 
    * Set the function signature (routine signature) for a user-defined routine or procedure
    *
    * @param ptSchema -- Schema parseToken corresponding to the schema name (if explicit, else null)
    * @param ptRoutine -- Routine parseToken corresponding to the routine name
    * @param ptSpecificRoutine -- Routine specific name parseToken corresponding to the routine name
    * @param nType -- Type of routine (e.g. routine, procedure)
    * @param vParameter_List -- Vector of parameters from the routine signature
    */
    public void addRoutine(parseToken ptSchema, parseToken ptRoutine, parseToken ptSpecificRoutine, 
                            int nType, collxnVector vParameter_List) throws dbexcpException {
    
        m_RoutineSignature.setRoutineSchemaName(ptSchema == null ? null : ptSchema.getStringValue());
        m_RoutineSignature.setRoutineName(ptRoutine.getStringValue());
        m_RoutineSignature.setRoutineSpecifcName(ptSpecificRoutine.getStringValue());
        m_RoutineSignature.setRoutineType(nType);
        m_RoutineSignature.setParameterList(vParameter_List);
    }	// addRoutine
    
    /**
     * Evaluate the function’s expression
     * <br>evaluate can modify the data contents (via setData()) of the expression object
     *
     * @exception dbexcpException -- thrown when something goes wrong during expression evaluation
     */
    public void evaluateExpression() throws dbexcpException {
        String className = null;
        String methodName = null;        
        // an SQL routine runs the statements of its body, kept in place of the external name
        if (m_Routine.getRoutine().getLanguage() == PARSE_TYPE_SQL) {
            evaluateSQLBody(m_Routine.getExternalName());
            return;
        }
        try {
            String externalName = m_Routine.getExternalName();
            // The first "::" splits the name, so "pkg.Cls::f" gives class "pkg.Cls" and method
            // "f".
            int nDelim_index = externalName.indexOf(m_strDelim);	// className::methodName
	    if (nDelim_index >= 0) {
        			
	    	// split into class name and method name
                className = externalName.substring(0, nDelim_index);
                methodName = externalName.substring(nDelim_index + m_strDelim.length()); // letter directly after ::
	    		
                // These arrays run in step with the operands, one slot for each argument.
                final int operands_vec_size = m_Operands.size();
		Object [] aoParams = new Object [operands_vec_size];
                Class [] class_params = new Class [operands_vec_size];
                Class class_user = null;
                boolean [] m_outParam = new boolean[operands_vec_size];

                // try to see if it's a network class
                try
                {
                    // check to see if it is a valid URL
                    URL url = new URL(className);
                    
                    // get the class hub that we want to query			
                    String strProtocol = url.getProtocol();
                    String strHost = url.getHost();
                    String strPort = ((url.getPort() == -1) ? "80" : Integer.toString(url.getPort()));
                                    
                    // load the dynamic class off the network
                    class_user = (new utilNetClassLoader(strProtocol + "://" + strHost + ":" + strPort)).
                                 loadClass(url.getFile().substring(1));
                    
                } catch (MalformedURLException e1) {
                } catch (ClassNotFoundException e2) {
	            // A class name that is a URL but does not load is reported at once under the
	            // method's name. A name that is not a URL falls through and is loaded by
	            // Class.forName below.
	            Object[] aoParam = new Object[2];
                    aoParam[0] = methodName;
                    aoParam[1] = e2.toString();
                    throw new dbexcpException(dbexcpException.dbexcpRoutineRuntimeException, aoParam);
                }
      			      		          
                int nIdx = 0;
		collxnIEnumerator enumOper = m_Operands.elements();
		collxnIEnumerator enumParams = m_Routine.getParameterList();
		// Operands and declared parameters are read in step, so there must be at least as many
		// parameters as operands; a shorter list ends in NoSuchElementException, reported as a
		// runtime error.
		for(int i = 0; i < operands_vec_size; i++) {		
                    expInterface ei = (expInterface)enumOper.nextElement();
                    defParameter param = (defParameter)enumParams.nextElement();

	            // Each argument is evaluated before its value is converted, so the conversion
	            // reads current data.
	            ei.evaluate();

                    // OUT and INOUT arguments go in as in-out wrappers the method can write into,
                    // and their values are read back from aoParams after the call.
                    if ((param.getParameterMode() == PARSE_TYPE_OUT)
                                                    ||
                        (param.getParameterMode() == PARSE_TYPE_INOUT))
                    {
                        m_outParam[i] = true;
                    } else 
                    {
                        m_outParam[i] = false;
                    }
                    
                    Object oData = null;
                    int sqlType;
                    
                    // functions and procedures use the declared parameter type
                    sqlType = param.getParameterDataType().getType();
                    
                    // convert sql parameter to java equivalent
                    oData = sqlToJavaConverter(ei, sqlType, m_outParam[i]);
                    
                    aoParams[i] = oData;
                                      
                    // a NULL argument leaves its class open, to be found by the method's name
                    class_params[i] = (oData == null ? null : utilFindClass.isPrimitiveWrapper(oData.getClass())
                                        ?  
                                        utilFindClass.getPrimitiveClass(oData.getClass())
                                        :
                                        oData.getClass());
                                        
		}

		// lookup session's connection
		jdbcConnection jConnection = sessionManager.getSessionManager().getCurrentSession().getJDBCConnection();
		Object oConnection = null;
		// The optional constructor is looked up by the first interface of the connection's class,
		// so a user class declares it with that interface and not with the concrete type.
		Class [] interfaces = {jConnection.getClass().getInterfaces()[0]};
		Object [] args = {(Object)jConnection};		
		// check to see if class has our special ctor
                if (class_user == null) class_user = Class.forName(className);
                Constructor cons = null;
                
		try {
		    cons = class_user.getConstructor(interfaces);
		} catch (NoSuchMethodException e) {				
		    // do nothing - sending jdbcConnection object to stored procedure is optional
		}
		// With no such constructor the target stays null, and Method.invoke accepts a null target
		// only for a static method.
		if (cons != null) oConnection = cons.newInstance(args);
		Method meth_user = findMethod(class_user, methodName, operands_vec_size, class_params);
        		
                // An exception thrown inside the user method arrives as InvocationTargetException
                // and is reported with its cause's text.
                Object oResult = meth_user.invoke(oConnection, aoParams);			
                Object oValue  = null;
	        
                // A function's result is converted to its declared return type; a procedure's only
                // results are its out-parameters.
                if (m_Routine.getRoutine().getRoutineType() == PARSE_TYPE_FUNCTION) // function
                    setData(javaToSqlConverter(oResult, m_Routine.getReturnDataType()));
                else if (m_Routine.getRoutine().getRoutineType() == PARSE_TYPE_PROCEDURE) // procedure
                {
                    // save the methods out-params into a methods array
                    m_outArgs = new String[aoParams.length];					
                    // Slots of IN parameters stay null, so positions still match the argument
                    // list.
                    for (int i = 0; i < aoParams.length; i++)
                    {
                        if (m_outParam[i])
                        {
                            // Set only when at least one OUT or INOUT parameter exists.
                            m_rowReturned = true;
                            
                            oValue = aoParams[i];
                            if (oValue != null)
                            {
                                // OUT binary parameters were passed as byte arrays, so the value
                                // read back is a byte array and is turned into text with the
                                // platform's default charset.
                                if (oValue instanceof byte[]) {
                                    m_outArgs[i] = new String((byte[]) oValue);
                                } else
                                    m_outArgs[i] = oValue.toString();
                                
                            } else
                                m_outArgs[i] = null;
                            
                            oValue = null;
                        }
                    }
                }
            }
            else
            {
                // An external name without "::" cannot name a method and is refused with the
                // expected delimiter in the message.
                Object[] aoParams = new Object[2];                
                aoParams[0] = methodName;
                aoParams[1] = m_strDelim;
                throw new dbexcpException(dbexcpException.dbexcpRoutineNameError, aoParams);
	    }
                        			
	} catch (IllegalAccessException ex1) {
            Object[] aoParams = new Object[2];
            aoParams[0] = className + "::" + methodName;
            aoParams[1] = ex1.toString();
            throw new dbexcpException(dbexcpException.dbexcpRoutineRuntimeException, aoParams);
	} catch (InstantiationException ex2) {
            Object[] aoParams = new Object[2];
            aoParams[0] = className + "::" + methodName;
            aoParams[1] = ex2.toString();
            throw new dbexcpException(dbexcpException.dbexcpRoutineRuntimeException, aoParams);
	} catch (InvocationTargetException ex3) {
            Object[] aoParams = new Object[2];
            aoParams[0] = className + "::" + methodName;	
	    aoParams[1] = ex3.getTargetException().toString();
	    throw new dbexcpException(dbexcpException.dbexcpRoutineThrewException, aoParams);
        } catch (NoSuchMethodException ex4) {                    
            Object[] aoParams = new Object[2];
            aoParams[0] = className + "::" + methodName;
            aoParams[1] = ex4.toString();
            throw new dbexcpException(dbexcpException.dbexcpRoutineMethodNotFound, aoParams);			
	} catch (ClassNotFoundException ex5) {
	    Object[] aoParams = new Object[2];
            aoParams[0] = className + "::" + methodName;		
            aoParams[1] = ex5.toString();
            throw new dbexcpException(dbexcpException.dbexcpRoutineRuntimeException, aoParams);
	} catch (NoSuchElementException ex6) {
	    Object[] aoParams = new Object[2];
            aoParams[0] = className + "::" + methodName;		
            aoParams[1] = ex6.toString();
            throw new dbexcpException(dbexcpException.dbexcpRoutineRuntimeException, aoParams);
	} catch (dbexcpException ex0) {
	    // the engine's own error, as an argument's refusal, keeps its code
	    throw ex0;
	} catch (NullPointerException ex7) {
                ex7.printStackTrace();
	    Object[] aoParams = new Object[2];
            aoParams[0] = className + "::" + methodName;		
            aoParams[1] = ex7.toString() + "\n";
            throw new dbexcpException(dbexcpException.dbexcpRoutineRuntimeException, aoParams);
        } catch (Exception ex8) {
                ex8.printStackTrace();
	    Object[] aoParams = new Object[2];
            aoParams[0] = className + "::" + methodName;		
            aoParams[1] = ex8.toString() + "\n";
            throw new dbexcpException(dbexcpException.dbexcpRoutineRuntimeException, aoParams);
	}
    }	// evaluateExpression()


    /**
     * Runs the statements of an SQL routine's body in order, each parameter name bound as a marker
     * to the value of its argument. A function's result is the value of its RETURN statement.
     */
    private void evaluateSQLBody(String body) throws dbexcpException {
        // Both tables are keyed by the upper-cased parameter name, so parameter names in the body
        // match regardless of case.
        Hashtable values = new Hashtable();
        Hashtable types = new Hashtable();
        collxnIEnumerator enumOper = m_Operands.elements();
        collxnIEnumerator enumParams = m_Routine.getParameterList();
        // Each operand is paired with the declared parameter at the same position.
        while (enumOper.hasMoreElements()) {
            expInterface ei = (expInterface)enumOper.nextElement();
            defParameter param = (defParameter)enumParams.nextElement();
            ei.evaluate();
            values.put(param.getParameterName().getStringValue().toUpperCase(), ei.getData());
            // the marker of a parameter is cast to its declared type
            defDataType t = param.getParameterDataType();
            types.put(param.getParameterName().getStringValue().toUpperCase(),
                utilSQL.castMarker(t.getType(), t.getLength(), t.getScale()));
        }
        // split the body into its statements and put a marker in place of each parameter name,
        // leaving quoted text as it is; the markers are bound to the values as a prepared statement's
        StringBuffer stmt = new StringBuffer();
        Vector binds = new Vector();
        // Toggled on every single quote, so a doubled quote inside a string literal toggles twice
        // and leaves the text quoted.
        boolean quoted = false;
        // The upper-cased name of the parameter the current SET assigns, or null when no SET is
        // pending.
        String target = null;
        // Statements run only when a ';' outside quotes ends them; text after the last ';' is
        // never compiled.
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            // A word is recognised only outside quotes and not right after a '.', so the part
            // after the dot in a qualified name like T.X is never taken for a parameter.
            if (!quoted && (Character.isLetter(c) || c == '_') && (i == 0 || body.charAt(i - 1) != '.')) {
                int j = i;
                while (j < body.length() && (Character.isLetterOrDigit(body.charAt(j)) || body.charAt(j) == '_'))
                    j++;
                String word = body.substring(i, j);
                // SET of a parameter runs as a RETURN of its value, which the parameter then
                // takes for the statements after it
                if (word.equalsIgnoreCase("SET") && stmt.toString().trim().length() == 0) {
                    // For "SET x = x + 1;" the target becomes "X" and the statement continues as
                    // "RETURN x + 1". That RETURN gives the parameter its new value.
                    int equals = body.indexOf('=', j), end = body.indexOf(';', j);
                    // a SET without its '=' gives the syntax error it gives as a statement of its own
                    if (equals < 0 || equals > end)
                        new compileMain(body.substring(i, end)).compile();
                    // The loop's increment resumes scanning just after the '='.
                    i = equals;
                    target = body.substring(j, i).trim().toUpperCase();
                    stmt.append("RETURN");
                    continue;
                }
                // A word that is not a parameter is copied as it is. A parameter becomes its cast
                // marker, and its value is queued so binds follow the order of the markers.
                dtInterface v = (dtInterface)values.get(word.toUpperCase());
                stmt.append(v == null ? word : types.get(word.toUpperCase()));
                if (v != null)
                    binds.addElement(v);
                // The loop's increment lands on the first character after the word.
                i = j - 1;
                continue;
            }
            if (c == '\'')
                quoted = !quoted;
            // A ';' inside quotes is text, not the end of a statement.
            if (c != ';' || quoted) {
                stmt.append(c);
                continue;
            }
            // Binds were collected in the order their markers appear, which is the order compile
            // expects them.
            commandInterface cmd = new compileMain(stmt.toString()).compile(binds);
            // The buffer and the binds are reset before execution, so the next statement starts
            // empty even though binds is reused below.
            stmt.setLength(0);
            binds.removeAllElements();
            cmd.execute();
            // Only a SET leaves a target, and the statement it compiled is the RETURN built above,
            // so the cast to returnfCommand holds.
            if (target != null) {
                // the parameter keeps the value as the statements after it read it: cast to its declared type
                binds.addElement(((returnfCommand)cmd).getExpression().getData());
                cmd = new compileMain("RETURN " + types.get(target)).compile(binds);
                binds.removeAllElements();
                cmd.execute();
                // Later statements bind the new value, because they look the parameter up in
                // values.
                values.put(target, ((returnfCommand)cmd).getExpression().getData());
                target = null;
                continue;
            }
            // The first RETURN ends the body; statements after it do not run, and a function gets
            // no out-parameters.
            if (cmd instanceof returnfCommand) {
                dtInterface r = ((returnfCommand)cmd).getExpression().getData();
                // The result travels as text or null and is parsed again according to the declared
                // return type.
                setData(javaToSqlConverter(r.isNull() ? null : r.convertToString(), m_Routine.getReturnDataType()));
                return;
            }
        }
        // the OUT and INOUT parameters' values go to the caller as a Java procedure's do
        m_outArgs = new String[m_Operands.size()];
        // The parameter list is enumerated again from the start, to pair each slot with its
        // parameter.
        enumParams = m_Routine.getParameterList();
        for (int i = 0; i < m_outArgs.length; i++) {
            defParameter param = (defParameter)enumParams.nextElement();
            if (param.getParameterMode() == PARSE_TYPE_OUT || param.getParameterMode() == PARSE_TYPE_INOUT) {
                m_rowReturned = true;
                dtInterface v = (dtInterface)values.get(param.getParameterName().getStringValue().toUpperCase());
                // An OUT parameter the body never sets keeps the value its argument had when the
                // body started.
                m_outArgs[i] = v.isNull() ? null : v.convertToString();
            }
        }
    }

    /**
     * For MetaData only - get the data type of the ith operand.
     *
     * @return int -- the operand's data type
     *
     * @see com.taldevex.def.defDataType#getType()
     */
    public int getOperandType(int i) {        
        // Used for metadata before evaluation, so the type comes from the expression tree and not
        // from evaluated data.
        expInterface ei = (expInterface)m_Operands.elementAt(i);
                
      	// Descends through operator chains by their first operand until it reaches a literal, a
      	// column or another non-operator.
      	while((((ei instanceof expLiteral) == false) & (ei instanceof expColumn == false)) && ei != null && ei instanceof expOperator)
            ei = ((expOperator)ei).getOperand(0);
                                                
        return ((expBase)ei).getDataType();
     }   // getOperandType()
    
    /**
     * Get i-th operand.
     *
     * @return expInterface -- expression that corresponds to the i-th operand
     *
     */
    public expInterface getOperand(int i) {
        return((expInterface)m_Operands.elementAt(i));
     }   // getOperand()
    
    
    /**
     * Get function's reference routine.     
     *
     * @return refRoutine -- routine referenced by expression
     */
    public refRoutine getRefRoutine() {
        return m_Routine;
    }   // getRefRoutine()
    

    /**
     * Get function's routine signature
     *
     * @return defRoutineSignature -- signature of expression
     */
    public defRoutineSignature getSignature() {
        return m_RoutineSignature;
    }   // getSignature()
    

    /**
     * For type checking only - get checker object.
     *
     * @return tcheckChecker -- checker object
     */
    public tcheckChecker getTypeChecker() {
        return new expRoutineTypeChecker();
    }   // getTypeChecker()
    
    
    /**
     * For type checking only - get type checkable elements (i.e. functions's input operands).
     *
     * @return collxnIEnumerator -- enumeration of operands
     */
    public collxnIEnumerator getTypeCheckElements() {
        return m_Operands.elements();
    }   // getTypeChecketElements()
    
    
    /**
     * Process output parameters from a stored procedure
     *
     * @return String[] -- out parameter values of the last call, or an empty array
     */
    public String[] getProcedureOutParams() {
        // The values can be read once per call; a second read returns an empty array until the
        // routine runs again.
        if (m_rowReturned) {            
            m_rowReturned = false;
            return m_outArgs;                
        } else
            return new String [0];
        
    }
    /**
     * All routines are treated as constants for now.
     *
     * @return boolean -- expression is constant
     */
    public boolean isConstant() {
        return true;
    }   // isConstant()
    
    
    /**
     * Set the i-th expression object on the function call
     *
     * @param i the index of the operand to be replaced
     * @param ei expression object
     */
    public void replaceOperand(int i, expInterface ei) {
        m_Operands.setElementAt(ei, i);
    }   // replaceOperand()

    
    /** 
    * Set the referenced routine of the function
    *
    * @param routine object
    */
    public void setRefRoutine(defRoutine routine) {
        // Each call wraps the routine in a new refRoutine, replacing any earlier one.
        m_Routine = new refRoutine(routine);
    }// setRefRoutine()
    
    
    ////////////////////////////////
    // static compare of two expressions -
    // used for common expression elimination
    ////////////////////////////////

    public static final boolean compareRoutines(expRoutine rout1, expRoutine rout2) throws dbexcpException 
    {				
	// Schema names match when both are null or both are equal strings.
	if (rout1.getSignature().getRoutineSchemaName() == null ? rout2.getSignature().getRoutineSchemaName() != null : !rout1.getSignature().getRoutineSchemaName().equals(rout2.getSignature().getRoutineSchemaName())) 
            return false;
	// Only the routine name is compared; the specific name plays no part here.
	if (!rout1.getSignature().getRoutineName().equals(rout2.getSignature().getRoutineName())) 
            return false;

	// Equal counts are checked first, so the pairwise loop never reads past either operand list.
	int n_operands = rout1.getNumberOfOperands();
	if (n_operands != rout2.getNumberOfOperands())
            return false;
        for (int i = 0; i < n_operands; i++) 
        {
            if (!expOperator.compareExpressions(rout1.getOperand(i), rout2.getOperand(i)))
                return false;
        }

	// they are the same
	return true;
    }   // compareRoutines()
            
    public int getNumberOfOperands() {
        return m_Operands.size();
    }   // getNumberOfOperands()
    
    
    /**
     * An exact match on the argument classes wins. Otherwise the public methods with the same name
     * and arity are tried.
     */
    Method findMethod(Class cl, String methodName, int n_operands, Class[] class_args) throws NoSuchMethodException {
        try
        {
            return cl.getMethod(methodName, class_args);
        } catch (NoSuchMethodException nsm) {
            Method [] methods = cl.getMethods();
            Vector methods_real = new Vector(); // i.e. methods that actually have the same method name
            for (int i = 0; i < methods.length; i++)
            {
                if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == n_operands)                    
                    methods_real.addElement(methods[i]);
            }
            // With no candidate the original exception from the exact lookup is rethrown.
            if (methods_real.size() == 0)
                throw nsm;
            else if (methods_real.size() == 1)
                return (Method)methods_real.elementAt(0);
            else if (methods_real.size() > 1)
            {
                Method method_part = null; // the first matching some argument's class, taken when none matches all
                Enumeration en = methods_real.elements();
                while (en.hasMoreElements())
                {
                    Method method_tmp = (Method)en.nextElement();
                    Class [] class_args_tmp = method_tmp.getParameterTypes();
                    // all means every known argument class equals the parameter type exactly; some
                    // means at least one does. NULL arguments count for neither.
                    boolean all = true, some = false;
                    for (int j = 0; j < n_operands; j++)
                        if (class_args[j] != null)
                        {                            
                            if (class_args_tmp[j] == class_args[j])
                                some = true;
                            else
                                all = false;
                        }
                    // When every argument is NULL, some stays false. With several candidates no
                    // method is then chosen and the lookup fails.
                    if (all && some)
                        return method_tmp;
                    // Candidates come in the order of getMethods, which Java does not fix, so the
                    // partial match taken can vary between runs.
                    if (some && method_part == null)
                        method_part = method_tmp;
                }
                if (method_part != null)
                    return method_part;
            }
            
            throw nsm;            
        }
    }
    
    private Object sqlToJavaConverter(expInterface ei, int sqlType, boolean outParam) throws dbexcpException {
        
        // OUT and INOUT values go in wrappers built from the argument's text, whatever its SQL
        // type. Binary values go in as the bytes of that text.
        if (outParam)
        {
            switch (sqlType) {
		case SQLBigInt:
                    return (new jdbcInOutLongWrapper(ei.getData().toString()));
		case SQLDecimal:
                case SQLNumeric:					
                    return (new jdbcInOutBigDecimalWrapper(ei.getData().toString()));
                case SQLReal:
                    return (new jdbcInOutFloatWrapper(ei.getData().toString()));
		case SQLDoublePrecision:
                case SQLFloat:
                    return (new jdbcInOutDoubleWrapper(ei.getData().toString()));
                case SQLInteger:
                    return (new jdbcInOutIntWrapper(ei.getData().toString()));
		case SQLCharacter:
		case SQLClob:
                case SQLVarChar:
                    return (new jdbcInOutStringWrapper(ei.getData().toString()));
                case SQLSmallInt:
                    return (new jdbcInOutShortWrapper(ei.getData().toString()));				
                case SQLBit:
                case SQLBoolean:
			return (new jdbcInOutBooleanWrapper(ei.getData().toString()));				
		case SQLBlob:
		case SQLBinary:
                    return (ei.getData().toString().getBytes());
		case SQLDate:
                    try
                    {
                        // an OUT parameter's empty value gives the wrapper a date to set
                        return (new jdbcInOutDateWrapper(ei.getData().isNull() ? 0 : getTimeInMillis(ei.getData().toString())));
                    }
                    catch (Exception e)
                    {
                        throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);
                    }
                case SQLTime :
                    try
                    {
                        return (new jdbcInOutTimeWrapper(ei.getData().isNull() ? 0 : getTimeInMillis(ei.getData().toString())));
                    }
                    catch (Exception e)
                    {
                        throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);
                    }
		case SQLTimestamp:	
                    try
                    {
                        return (new jdbcInOutTimestampWrapper(ei.getData().isNull() ? 0 : getTimeInMillis(ei.getData().toString())));
                    }
                    catch (Exception e)
                    {
                        throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);
                    }

                default:
                    return (new jdbcInOutStringWrapper(ei.getData().toString()));                    
		}                               
        }
        else if (ei.getData().isNull()) // a NULL argument arrives as null
            return null;
        else try
        {
            // an integer parameter takes a value with a fraction as an assignment does, cut to
            // its whole part; a value beyond its range is refused, as an assignment refuses it
            switch (sqlType) {
            case SQLBigInt:
                    // "12.9" becomes 12. A whole part beyond the long range makes longValueExact
                    // throw, and the catch below reports it as a numeric range error.
                    return (Long)((Object)(new Long(new BigDecimal(ei.getData().toString()).toBigInteger().longValueExact())));
            case SQLDecimal:
                case SQLNumeric:
                    return (new BigDecimal(ei.getData().toString()));
                case SQLReal:
                    return (Float)((Object)(new Float(ei.getData().toString())));
            case SQLDoublePrecision:
                case SQLFloat:
                    return (Double)((Object)(new Double(ei.getData().toString())));
                case SQLInteger:
                    // For example, "3000000000" exceeds the int range and is refused.
                    return (Integer)((Object)(new Integer(new BigDecimal(ei.getData().toString()).toBigInteger().intValueExact())));
            case SQLCharacter:
            case SQLClob:
                case SQLVarChar:
                    return ei.getData().toString();
                case SQLSmallInt:
                    // For example, "40000" exceeds the short range and is refused.
                    return (Short)((Object)(new Short(new BigDecimal(ei.getData().toString()).toBigInteger().shortValueExact())));
                case SQLBit:
                case SQLBoolean:
                    // Boolean's string constructor gives true only for "true", ignoring case; any
                    // other text gives false.
                    return (Boolean)((Object)(new Boolean(ei.getData().toString())));
                case SQLBlob:
                case SQLBinary:
                    bufferRange brDatum = ei.getData().getBufferRange();
                    // Passes only the bytes of the datum's range, not the whole underlying buffer.
                    return (brDatum.getBuffer(brDatum.getOffset(), brDatum.getLength()).getDataBlock());
                case SQLDate:
                    try
                    {
                        return new Date(getTimeInMillis(ei.getData().toString()));
                    }
                    catch (Exception e)
                    {
                        throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);
                    }
                case SQLTime:
                    try
                    {
                        return new Time(getTimeInMillis(ei.getData().toString()));
                    }
                    catch (Exception e)
                    {
                        throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);
                    }
                case SQLTimestamp:
                    try
                    {
                        return new Timestamp(getTimeInMillis(ei.getData().toString()));
                    }
                    catch (Exception e)
                    {
                        throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);
                    }
                default:
                    return (ei.getData().toString());
                }
        }
        catch (ArithmeticException e)
        {
            // Raised only by the exact integer narrowing above, with the offending value in the
            // message.
            throw new dbexcpException(dbexcpException.dbexcpDENumericValueRange, ei.getData().toString());
        }
    }
    
    /**
     * Accepts the JDBC escape forms in turn: date "yyyy-mm-dd", time "hh:mm:ss", then timestamp
     * "yyyy-mm-dd hh:mm:ss[.f]". Each is read in the JVM's default time zone.
     */
    private long getTimeInMillis(String s) throws Exception
    {
        java.util.Date dt = null;
        try
        {
            dt = Date.valueOf(s);
        } catch (Exception e1)
        {
            try
            {
                dt = Time.valueOf(s);
            } catch(Exception e2) 
            {
                try
                {
                    dt = Timestamp.valueOf(s);
                }
                catch (Exception e3)
                {
                    // Only the timestamp failure escapes; callers turn it into an invalid
                    // conversion error.
                    throw e3;
            }
        }
    }

        return dt.getTime();
    }
    
    private dtInterface javaToSqlConverter(Object javaResult, defDataType sqlType) throws dbexcpException {
            		
        dtBase return_type = null;				
				
        // The declared return type decides the conversion, not the Java class of the result.
        switch (sqlType.getType()) {
            case SQLCharacter:
            case SQLVarChar:
                return_type = new dtString((javaResult == null ? null : javaResult.toString()));
                break;
            case SQLNumeric:
            case SQLDecimal :
            case SQLInteger :
            case SQLSmallInt :
            case SQLFloat :
            case SQLReal :
            case SQLDoublePrecision :
            case SQLBigInt :
                // Any result whose toString gives a number fits here, so a method may return
                // Integer, BigDecimal or a String of digits.
                return_type = new dtNumber((javaResult == null ? null : javaResult.toString()));
                if (javaResult == null) // a NULL keeps the declared type, as an ORDER BY reads the sorted values through it
                    return_type.setSQLType(sqlType.getType());
                break;
            case SQLBoolean:
                return_type = new dtBoolean((javaResult == null ? null : javaResult.toString()));
                break;
            case SQLDate:
	    case SQLTime:
	    case SQLTimestamp:
                return_type = new dtDateTime();
                if (javaResult == null)
                    return_type.setNull(true);
                else if (javaResult instanceof String) // an SQL routine's result
                    return_type = dtDateTime.parseDateTimeString(((String)javaResult).toCharArray(), 0, sqlType.getType());
                else if (javaResult instanceof Date)
                {
                    // Date counts years from 1900 and months from 0, hence the +1900 and +1; the
                    // time fields are zero.
                    return_type = new dtDateTime(
                            ((Date)javaResult).getYear() + 1900, 
                            ((Date)javaResult).getMonth() + 1, 
                            ((Date)javaResult).getDate(),
                                     0,
                                     0,
                                     0, 0);
                } else if (javaResult instanceof Time)
                {
                    // A Time result has no date part, so year, month and day are zero.
                    return_type = new dtDateTime(
                                     0,
                                     0,
                                     0, 
                            ((Time)javaResult).getHours(),
                            ((Time)javaResult).getMinutes(),
                            ((Time)javaResult).getSeconds(), 0);
                }  else if (javaResult instanceof Timestamp)
                {
                    return_type = new dtDateTime(
                            ((Timestamp)javaResult).getYear() + 1900, 
                            ((Timestamp)javaResult).getMonth() + 1, 
                            ((Timestamp)javaResult).getDate(),
                            ((Timestamp)javaResult).getHours(),
                            ((Timestamp)javaResult).getMinutes(),
                            ((Timestamp)javaResult).getSeconds(), 0);
                    }
                    // Runs for every date and time case, including NULL and parsed text, so the
                    // value carries the declared type.
                    return_type.setSQLType(sqlType.getType());
                    break;
            default:
                // A byte array becomes a LOB whose precision is its length in bytes; any other
                // result is kept as text.
                if (javaResult instanceof byte[])
                {
                    return_type = new dtLob();
                    return_type.setBufferRange(new bufferRange((byte[]) javaResult));
                    return_type.setPrecision(((byte[]) javaResult).length);
                    return_type.setSQLType(sqlType.getType());
                }
                else
                    return_type = new dtString((javaResult == null ? null : javaResult.toString()));
                break;
        }

        return return_type;        
    }
    
}	// expRoutine
