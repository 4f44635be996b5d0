package com.taldevex.exp;

import com.taldevex.api.ColumnTypeInfo;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.SubqueryReference;
import com.taldevex.def.TypeInfo;
import com.taldevex.def.RoutineParameterDefs;
import com.taldevex.def.RoutineParameter;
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
import com.taldevex.ref.RoutineSignature;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.EnumerableSource;
import com.taldevex.tcheck.VisitorProvider;
import com.taldevex.tcheck.Visitor;
import com.taldevex.util.utilFindClass;
import com.taldevex.util.utilNetClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class FunctionNode extends Expression implements VisitorProvider, EnumerableSource {
  private RoutineParameterDefs paramDefs ;
  private RoutineSignature funcRef ;
  private collxnVector args = new collxnVector() ;

  // specify the separator that separates the name of the class 
  //  from the name of the method in a fully qualified method
  private static String separator = "::" ;

  // for procedure calls with OUT or IN/OUT parameters,
  // outParams is a reference to an array that contains the results.
  // It will be set in invoke()
  private String[] outParams = null ;
  private boolean hasOutParams = false;

  public FunctionNode() throws dbexcpException {
    paramDefs = new RoutineParameterDefs() ;
    funcRef = null ;
  }

  public collxnVector getArgs() { return args ; }
  public void addArg(Operand arg) { args.addElement(arg) ; }
  public void copyOutParams(collxnVector paramDefinitions) {
    for (int i = 0; i < args.size(); i++) {
      Operand arg = (Operand) args.elementAt(i);
      if (arg instanceof TypedOperand) {
        ColumnTypeInfo params = ((TypedOperand) arg).getSettings();
        RoutineParameter nmv = (RoutineParameter) paramDefinitions.elementAt(i);
        nmv.setOutput(true);
        params.setDisplaySize(nmv.getMode());
        params.setTypeInfo(nmv.getType().getSqlType(), nmv.getType().getSize(), nmv.getType().getPrecision());
      }
    }
  }

  /**
   * Set up the routine parameter definitions from the given parse tokens.
   */
  public void setTarget(parseToken schema, parseToken className,
                        int methodType, collxnVector paramDefs)
    throws dbexcpException {
    this.paramDefs.setSchemaName(schema.getStringValue());
    this.paramDefs.setRoutineName(className.getStringValue());
    this.paramDefs.setRoutineType(methodType);
    this.paramDefs.setParameters(paramDefs);
  }

  public void setTargetWithSchema(parseToken catalog, parseToken schema,
                                  parseToken className, int methodType,
                                  collxnVector paramDefs) throws dbexcpException {
    this.paramDefs.setSchemaName(catalog.getStringValue());
    this.paramDefs.setRoutineName(schema.getStringValue());
    this.paramDefs.setMethodName(className.getStringValue());
    this.paramDefs.setRoutineType(methodType);
    this.paramDefs.setParameters(paramDefs);
  }


  public void invoke() throws dbexcpException {
    String  name = null ;
    String  method = null ;
    MethodHolder holder = null;

    try {
      Session session = sessionManager.getSessionManager().getCurrentSession();

      //Check if Method is cached          
      if (funcRef.getRoutine().isCacheable()) {
        holder = (MethodHolder)session.getUserData(
                     funcRef.getRoutine().getCacheKey());
      }
      if (holder == null) {
        String  fullName = funcRef.getName();
        int separatorIndex = fullName.indexOf(separator);
        if (separatorIndex < 0) {
          Object[] errArgs = new Object[] { method, separator};
          throw new dbexcpException(15031,
                                    errArgs);
        }
        name = fullName.substring(0, separatorIndex);
        method = fullName.substring(separatorIndex + separator.length());
      }

      Class   clazz;
      // Get the class and all the public methods that have the right name
      // AND the right number of parameters,
      // then we'll try to find the one that matches the types of the arguments

      int argCount = args.size();
      Object []  arglist = new Object[argCount];
      Class  []  types = new Class[argCount];

      clazz = null;
      boolean[] outs = new boolean[argCount];

      if (holder == null) {
        // a class name given as a URL is loaded from that host
        try {
          URL url = new URL(name);
          String protocol = url.getProtocol();
          String host = url.getHost();
          String port = url.getPort() == -1 ? "80" : Integer.toString(url.getPort());
          clazz = new utilNetClassLoader(protocol + "://" + host + ":" + port).loadClass(url.getFile().substring(1));
        } catch (MalformedURLException ignore) {
        } catch (ClassNotFoundException cnfe) {
          Object[] errArgs = new Object[] { method, cnfe.toString() };
          throw new dbexcpException(15028,
                                    errArgs);
        }
       
      } 

      int argNo = 0;
      collxnIEnumerator argsEnum = args.elements();
      collxnIEnumerator inputEnum = funcRef.getParameterList();
      for (int index = 0; index < argCount; index++) {
        Operand arg = (Operand) argsEnum.nextElement();
        RoutineParameter IN = (RoutineParameter) inputEnum.nextElement();
        arg.compute();
        // parameter modes 236 and 235 return values to the caller
        outs[index] = IN.getMode() == 236 ||
                      IN.getMode() == 235;
        Object argument;
        // a NULL argument stays null unless the parameter has mode 236
        if ((!arg.getValue().isNull()) ||
            IN.getMode() == 236) {
          argument = toJavaArg(arg, IN.getType().getSqlType(), outs[index], 
                               false);
          arglist[index] = argument;
          if (argument == null)  {
            argument = toJavaArg(arg, IN.getType().getSqlType(), outs[index], true);
          }
        } else {
          argument = null;
        }
        if (argument == null)
          types[index] = null;
        else
          types[index] = (utilFindClass.isPrimitiveWrapper(argument.getClass()) ?
                          utilFindClass.getPrimitiveClass(argument.getClass()) :
                          argument.getClass());
      }

      // the following code finds the method even if the argument
      // list is a set of nulls, because findMethod looks at the
      // signatures too, using types[]
      Object ctorObject = null;
      Method methodObject = null;
      if (holder == null) {
        if (clazz == null) clazz = Class.forName(name) ;
        Method p = findMethod(clazz, method, argCount, types);
        methodObject = p;

        if (!Modifier.isStatic(p.getModifiers()) ) {
          // Non static function must have a ctor that takes a JDBC Connection
          jdbcConnection conn = session.getConnection();
          Class intf = conn.getClass().getInterfaces()[0];
          Class[] ctor = { intf };
          Object[] ctorArgs = { conn };
          Constructor cp = null;
          try {
            cp = clazz.getConstructor(ctor) ;
          } catch (NoSuchMethodException ex) {
            Object[] errArgs = new Object[] { name + "( Connection )" };
            throw new dbexcpException(15029,
                                      errArgs);
          }
          ctorObject = cp.newInstance(ctorArgs);
        }
      } else {
        ctorObject = holder.target;
        methodObject = holder.method;
      }

      Object result = methodObject.invoke(ctorObject, arglist) ;

      if (funcRef.getRoutine().getRoutineKind() == 86) {
         // this is a function call.  get the result and add it to
         // the list of args
         addArg(toResult(result, funcRef.getReturnValue())) ;
      } else if (funcRef.getRoutine().getRoutineKind() == 150) {
        // procedure call: keep the values of the OUT arguments
        this.outParams = new String[arglist.length];
        for (int index = 0; index < arglist.length; index++) {
          if (outs[index]) {
            hasOutParams = true;
            if (arglist[index] != null) {
              if  (arglist[index] instanceof byte[]){
                this.outParams[index] = new String((byte[])arglist[index]);
              } else {
                this.outParams[index] = arglist[index].toString();
              }
            } else {
                this.outParams[index] = null;   
            }
          }
        }
      }
      //if caching is supported and Method is not cached
      if (holder == null && funcRef.getRoutine().isCacheable()) {
        session.setUserData(funcRef.getRoutine().getCacheKey(), new MethodHolder((Object)ctorObject, (Method)methodObject));
      }
      } catch (IllegalAccessException ex) {
        Object[] errArgs = new Object[] { name + separator + method,
                                          ex.toString() };
        throw new dbexcpException(15028,
                                  errArgs);
      } catch (InstantiationException ex) {
        Object[] errArgs = new Object[] { name + separator + method,
                                          ex.toString() };
        throw new dbexcpException(15028,
                                  errArgs);
      } catch (InvocationTargetException ex) {
        Object[] errArgs = new Object[] { name + separator + method,
                                          ex.getTargetException().toString() };
        throw new
            dbexcpException(15030,
                            errArgs);
      } catch (NoSuchMethodException ex) {
        Object[] errArgs = new Object[] { name + separator + method };
        throw new dbexcpException(15029,
                                  errArgs);
      } catch (ClassNotFoundException ex) {
        Object[] errArgs = new Object[] { name + separator + method,
                                          ex.toString() };
        throw new dbexcpException(15028,
                                  errArgs);

      } catch (NoSuchElementException ex) {
		Object[] errArgs = new Object[] { name + separator + method,
                                          ex.toString() };
                throw new dbexcpException(15028,
                                          errArgs);
      } catch (NullPointerException ex) {
        ex.printStackTrace();
        Object[] errArgs = new Object[] { name + separator + method,
                                          ex.toString() + "\n" };
        throw new dbexcpException(15028,
                                  errArgs);
      } catch(dbexcpException ex) {
	  	  throw ex;
	  }catch (Exception ex) {
        ex.printStackTrace();
        Object[] errArgs = new Object[] { name + separator + method,
                                          ex.toString() + "\n" };
        throw new dbexcpException(15028,
                                  errArgs);
      }
  }

  public int getNodeTypeAt(int index) {
    Operand result = (Operand) args.elementAt(index);
    while ((result != null) && 
			!(result instanceof ColumnNode) && 
	    	!(result instanceof ColumnExpression))
	      result = ((FunctionCall) result).getOperand(0);
    return ((Expression) result).getNodeType();
  }
  public Operand getArg(int index) { return (Operand) args.elementAt(index); }

  public RoutineSignature getRef() { return funcRef; }
  public RoutineParameterDefs getDefs() { return paramDefs; }
  public Visitor createChecker() { return new CollationFunction(); }
  public collxnIEnumerator elements() { return args.elements(); }
  public String[] takeOutValues() {
    if (hasOutParams) {
      hasOutParams = false;
      return outParams;
    } else
      return new String[0];
  }
  public boolean isDeterministic() {
    return true;
  }

  public void setArg(int i,Operand arg) { args.setElementAt(arg,i); }
  public void setRef(SubqueryReference ref){ this.funcRef = new RoutineSignature(ref); }

  public static final boolean sameCall(FunctionNode x, FunctionNode y) throws dbexcpException {
    if (!x.getDefs().getSchemaName().equals(y.getDefs().getSchemaName())) return false;
    else if (!x.getDefs().getRoutineName().equals(y.getDefs().getRoutineName())) return false;
    else {
      int xcnt = x.argCount();
      for (int i = 0; i < xcnt; i++)
        if (!FunctionCall.sameOperand(x.getArg(i), y.getArg(i))) return false;         
    }
    return true;
  }

  public int argCount() { return args.size(); }

  //----------------------------------------------------------
  //
  // utility code for method invocation, argument conversion, and
  // handling of fully-qualified names
  //
  //----------------------------------------------------------

  Method findMethod(Class clazz, String methodName, int nargs, Class[] types)
    throws NoSuchMethodException {
    // try simple case first
    // this will only work if the argument list is not made up
    // of NULL constants
    try {
      return clazz.getMethod(methodName, types) ;
    } catch (NoSuchMethodException nsme) {
      // now we try the harder case

      Method[] methods = clazz.getMethods() ;

      // search for the methodName this time,
      // and for the right number of parameters, although we don't
      // check the types yet
      Vector possibles = new Vector() ;
      Class [] paramClasses;

      for (int i = 0; i  < methods.length; i++) {
        if (methods[i].getName().equals(methodName) &&
            (methods[i].getParameterTypes().length == nargs)) {
          possibles.addElement(methods[i]) ;
        }
      }

      if (possibles.size() == 0) {
        throw nsme ;  // we're not going to have any better luck
      } else if (possibles.size() == 1) {
        return (Method) possibles.elementAt(0) ;
      } else if (possibles.size() > 1) {
        Method part = null ;  // first matching some argument's class, taken when none matches all
        for (Enumeration e = possibles.elements() ; e.hasMoreElements() ;) {
          Method meth = (Method) e.nextElement();
          paramClasses = meth.getParameterTypes();
          Class p = null ;
          boolean all = true, some = false ;
          for (int j = 0; j < nargs; j++) {
            p= paramClasses[j] ;
            if (types[j] != null) {
              if (p == types[j]) some = true ; else all = false ;
            }
          }
          if (all && some) return meth;
          if (some && part == null) part = meth;
        }
        if (part != null) return part;
      }

      // we couldn't find anything that looks like it might work
      throw nsme ;
    }
  }

  private Object toJavaArg(Operand op, int q, boolean isOut, boolean forTypes)
    throws dbexcpException {
    if (isOut) {
      switch (q) {
        case 14:
        case 16:
          return new jdbcInOutBooleanWrapper(op.getValue().toString());
        case 1:
        case 12:
        case 40:
          return new jdbcInOutStringWrapper(op.getValue().toString());
        case 91:
            try{
                long ll = parseDateMillis(op.getValue().toString());
                return new jdbcInOutDateWrapper(new Date(ll));
            }catch(Exception e){
                throw new dbexcpException(25015);
            }
        case 92:
            try{
                long ll = parseDateMillis(op.getValue().toString());
                return new jdbcInOutTimeWrapper(new Time(ll));
            }catch(Exception e){
                throw new dbexcpException(25015);
    	}
        case 93:
            try{
                long ll = parseDateMillis(op.getValue().toString());
                return new jdbcInOutTimestampWrapper(new Timestamp(ll));
            }catch(Exception e){
                throw new dbexcpException(25015);
            }
        case 2:
        case 3:
          return new jdbcInOutBigDecimalWrapper(op.getValue().toString());
        case 4:
          return new jdbcInOutIntWrapper(op.getValue().toString());
        case 5:
          return new jdbcInOutShortWrapper(op.getValue().toString());
        case 6:
        case 8:
          return new jdbcInOutDoubleWrapper(op.getValue().toString());
        case 7:
          return new jdbcInOutFloatWrapper(op.getValue().toString());
        case 9:
          return new jdbcInOutLongWrapper(op.getValue().toString());
        case 30:
        case 121:
          BufferPage buff = op.getValue().getBuffer().getTrimmed();
          return new jdbcInOutByteArrayWrapper(buff.getData());
        default:
          return new jdbcInOutStringWrapper(op.getValue().toString()) ;
      }
    } else {
      switch (q) {
          case 14:
          case 16:
            return new Boolean(op.getValue().toString());
          case 1:
          case 12:
          case 40:
            return op.getValue().toString();
          case 91:
            if(forTypes) {
               // placeholder value: only its class is used to look up the method
               return new java.sql.Date(0);
            }
            try{
                String str = op.getValue().toString();
                if (str == null || str.equals("")) return null;
                long ll = parseDateMillis(str);
                return new java.sql.Date(ll);
            }catch(Exception e){
                throw new dbexcpException(25015);
            }
          case 92:
            if(forTypes) {
                return new java.sql.Time(0);
            }
            try{
                String str = op.getValue().toString();
                if (str == null || str.equals("")) return null;
                long ll = parseDateMillis(str);
                return new java.sql.Time(ll);
            }catch(Exception e){
                throw new dbexcpException(25015);
            }
          case 93:
            if(forTypes) {
                return new java.sql.Timestamp(0);
            }
            try{
                String str = op.getValue().toString();
                if (str == null || str.equals("")) return null;
                long ll = parseDateMillis(str);
                return new java.sql.Timestamp(ll);
            }catch(Exception e){
                throw new dbexcpException(25015);
            }
          case 2:
          case 3:
            return new java.math.BigDecimal(op.getValue().toString());
          case 4:
            return new java.lang.Integer(op.getValue().toString());
          case 5:
            return new java.lang.Short(op.getValue().toString());
          case 6:
          case 8:
            return new java.lang.Double(op.getValue().toString());
          case 7:
            return new java.lang.Float(op.getValue().toString());
          case 9:
            return new java.lang.Long(op.getValue().toString());
          case 30:
          case 121:
                  return op.getValue().getBuffer().getTrimmed().getData() ;
          default:
            return op.getValue().toString();
          }
        }
  }
  private long parseDateMillis(String source) throws Exception {
	      java.util.Date date = null;
          try {
            // try a java.sql.Date first
            date = java.sql.Date.valueOf(source);
          } catch (Exception dateEx) {
            try {
              // try a java.sql.Time then
              date = java.sql.Time.valueOf(source);
            } catch (Exception timeEx) {
              try {
                // try a java.sql.Timestamp if we must
                date = java.sql.Timestamp.valueOf(source);
              } catch (Exception timestampEx) {
                // none of this worked, so pass on the exception
                // thrown by Timestamp.valueOf()
                throw timestampEx;
              }
            }
          }
          return date.getTime();
  }

  private DataValue toResult(Object value, TypeInfo typeInfo)
    throws dbexcpException {
    DataValue result = null;
    switch (typeInfo.getSqlType()) {
      case 91:
      case 92:
      case 93:
           result = new DateTimeValue();
           if (value instanceof java.sql.Date) {
              result = new DateTimeValue(1900+((java.sql.Date) value).getYear(),
                   1+((java.sql.Date) value).getMonth(), ((java.sql.Date) value).getDate(),
                   0, 0, 0, 0);
    } else if (value instanceof java.sql.Time) {
                result = new DateTimeValue(0, 0, 0,
                        ((java.sql.Time) value).getHours(),
                   ((java.sql.Time) value).getMinutes(),
                   ((java.sql.Time) value).getSeconds(), 0);
         } else if (value instanceof java.sql.Timestamp) {
              result 
                    = new DateTimeValue(1900+((java.sql.Timestamp) value).getYear(),
                                        1+ ((java.sql.Timestamp) value).getMonth(),
                                        ((java.sql.Timestamp) value).getDate(),
                                        ((java.sql.Timestamp) value).getHours(),
                                        ((java.sql.Timestamp) value).getMinutes(),
                                        ((java.sql.Timestamp) value).getSeconds(),
             							0);
         }
            break;
    case 1:
    case 12:
      result = new StringValue(value == null ? null : value.toString());
      break;
    case 16:
      result = new BooleanValue(value == null ? null : value.toString());
      break;
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
      result = new ColumnType(value == null ? null : value.toString());
      break;
    default:
      result = new StringValue(value == null ? null : value.toString());
      break;
    }
    if (value == null) {
      result.setSqlType(typeInfo.getSqlType());
    }
    return result;
  }
}
