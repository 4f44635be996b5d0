package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An instance of this class is a disconnected JavaBeans-compatible 
 * <i>RowSet</i> object. 
 */
public class jdbcRowSet extends jdbcTmpResultSet
       implements jdbc20IRowSet, Serializable {

  /** keep track of parameterized values */
  private jdbcParamSet m_ParamSet = null;

  /** the logical data source name for this rowset */
  private String m_DataSourceName;

  /** the url for this rowset */
  private String m_URL;

  /** the username for this rowset */
  private String m_UserName;

  /** the password for this rowset */
  private String m_Password;

  /** the transaction isolation level */
  private int m_TransactionIsolation;

  /** the mapping of SQL User-Defined Types */
  private Object m_TypeMap;

  /** the sql statment to be used for this rowset */
  private String m_Command;

  /** the maximum size of a given field */
  private int m_MaxFieldSize;

  /** indicate if driver should process escape syntax */
  private boolean m_EscapeProcessing = true;

  /** the number of seconds a query should wait before timeing out */
  private int m_QueryTimeout;

  /** flag to indicate if this rowset is read-only or not */
  private boolean m_IsReadOnly;

  transient Connection m_Connection;

  /**
   * Instantiates a new <code>jdbcRowSet</code> object with null values.
   * @exception SQLException if this vector is not a set of rows
   */
  public jdbcRowSet() throws SQLException {
    super();
    this.initialize();
  } 

  /**
   * Instantiates a new <code>jdbcRowSet</code> with the given 
   * vector and metadata.
   * @param v vector on rows
   * @param md result set metadata
   * @exception SQLException if the vector is not a set of rows
   */
  public jdbcRowSet(Vector v, ResultSetMetaData md) throws SQLException {
    super(v,md);
    this.initialize();
  } 

  /**
   * Retrieves the URL that identifies the data source to be used 
   * for making a connection. 
   * @return the URL of the connection.
   * @exception SQLException if an error shoudl occur
   */
  public String getURL() throws SQLException {
    return m_URL;
  }

  /**
   * Sets the URL that identifies the data source to be used 
   * for making a connection. 
   *
   * @param url the <code>String</code> object containing the URL to use
   * @throws SQLException if an error should occur
   */
  public void setURL(String url) throws SQLException {
    m_URL = url;
  }

  /**
   * Retrieves the logical name that identifies the data source to be used 
   * for making a connection.
   * @return the data source name
   * @exception SQLException if an error shoudl occur
   */
  public String getDataSourceName() throws SQLException {
    return this.m_DataSourceName;
  }

  /**
   * Sets the logical name that identifies the data source to be used 
   * for making a connection. 
   *
   * @param dsName the <code>String</code> object containing the 
   * data source name
   * @throws SQLException if an error should occur
   */
  public void setDataSourceName(String dsName) throws SQLException {
    m_DataSourceName = dsName;
  }

  /**
   * Retrieves the user name supplied to the data source for a connection.
   * @return the username
   * @exception SQLException if an error shoudl occur
   */
  public String getUsername() throws SQLException {
    return m_UserName;
  }

  /**
   * Sets the user name supplied to the data source for a connection. 
   * @param userName the <code>String</code> object containing
   * the username
   * @throws SQLException if an error should occur
   */
  public void setUsername(String userName) throws SQLException {
    m_UserName = userName;
  }

  /**
   * Retrieves the password supplied to the data source for making a 
   * connection.
   * @return the password
   * @exception SQLException if an error shoudl occur
   */
  public String getPassword() throws SQLException {
    return m_Password;
  }

  /**
   * Sets the password supplied to the data source for making 
   * a connection. 
   *
   * @param password the <code>String</code> object containing the password
   * @throws SQLException if an error should occur
   */
  public void setPassword(String password) throws SQLException {
    m_Password = password;
  }

  /**
   * Retrieves the transaction isolation level for thie 
   * <code>RowSet</code> object for making a connection.
   * @return the transaction isolation level
   */
  public int getTransactionIsolation() {
    return m_TransactionIsolation;
  }

  /**
   * Sets the transaction isolation level for making this rowset's connection.
   *
   * @param transactionIsolation an <code>int</code> object representing
   * the transaction isolation level
   * @throws SQLException if an error should occur
   */
  public void setTransactionIsolation(int transactionIsolation)
    throws SQLException {

    m_TransactionIsolation = transactionIsolation;
  }

  /**
   * Retrieves the type map associated with this <code>RowSet</code> object.
   * @return the type map associated with this rowset
   * @exception SQLException always
   */
  public Object getTypeMap() throws SQLException {
    String s[] = { "getTypeMap" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  /**
   * Installs the given java.util.Map object as the default type map for 
   * this <code>RowSet</code> object. This type map will be used unless
   * another is explicitly supplied.
   *
   * @param map the <code>java.util.Map</code> object to use as the default
   * type map
   * @exception SQLException always
   */
  public void setTypeMap(Object map) throws SQLException {
    
    // The map is stored before the exception is thrown, so the field changes even though the call
    // fails.
    m_TypeMap = map;
    String s[] = { "setTypeMap" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  /**
   * Retrieves this <code>RowSet</code> object's command property. The command
   * property contains a command string, which must be an SQL query, that can 
   * be executed to fill the rowset with data. The command property
   * may also have placholder parameters indicated by '?'.
   * @return a <code>String</code> object that is the command used to 
   * create this <code>RowSet</code> object or null if the command is null
   * @throws SQLException if an error should occur
   */
  public String getCommand() throws SQLException {
    return this.m_Command;
  }

  /**
   * Sets this <code>RowSet</code> object's command property to the given
   * SQL query. This property may contain placeholder parameters indicated
   * by '?'.
   *
   * @param cmd the <code>String</code> object containing the command 
   * @throws SQLException if an error should occur
   */
  public void setCommand(String cmd) throws SQLException {
    m_Command = cmd;
  }

  /**
   * Retrieves whether this <code>RowSet</code> object is read-only.
   * @return <code>true</code> if this <code>RowSet</code> object is 
   * read-only;
   * <code>false</code> otherwise
   * @throws SQLException always
   */
  public boolean isReadOnly() throws SQLException {
    String s[] = { "isReadOnly" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  /**
   * Sets whether this <code>RowSet</code> object is read-only.
   * @param value  <code>true</code> to set this <code>RowSet</code> object 
   * as  read-only;
   * <code>false</code> otherwise
   * @exception SQLException always
   */
  public void setReadOnly(boolean value) throws SQLException {
    // The flag is stored before the exception, and execute later passes it to a connection it
    // opens itself.
    m_IsReadOnly = value;
    String s[] = { "setReadOnly" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  /**
   * Retrieves the maximum number of bytes that can be used for a column 
   * value in a rowset.
   *
   * @return the max field size in bytes for column values in this 
   * <code>RowSet</code> object
   */
  public int getMaxFieldSize() throws SQLException {
    return this.m_MaxFieldSize;
  }

  /**
   * Sets the maximum number of bytes that can be used for a column value in 
   * a rowset
   *
   * @param max an <code>int</code> containing the max field size in bytes
   * @throws SQLException if an error should occur
   */
  public void setMaxFieldSize(int max) throws SQLException {
    m_MaxFieldSize = max;
  }

  /**
   * Retrieves whether escape processing is on or off.
   * @return returns <code>true</code> if processing is on;
   * <code>false</code> otherwise
   * @throws SQLException if an error should occur
   */
  public boolean getEscapeProcessing() throws SQLException {
    return this.m_EscapeProcessing;
  }

  /**
   * Sets whether escape processing is on or off.
   *
   * @param value <code>true</code> for turn escape processing on;
   * <code>false</code> otherwise
   * @throws SQLException  if an error should occur
   */
  public void setEscapeProcessing(boolean value) throws SQLException {
    this.m_EscapeProcessing = value;
  }

  /**
   * Retrieves the maximum number of seconds the driver will wait for a 
   * statement to execute.
   * @return the current query timeout limit in seconds;
   * 0 = unlimited
   * @throws SQLException if an error should occur
   */
  public int getQueryTimeout() throws SQLException {
    return m_QueryTimeout;
  }

  /**
   * Sets the maximum number of seconds the driver will wait for a statement 
   * to execute.
   *
   * @param seconds the query timeout limit in seconds; 0 = unlimited
   * @throws SQLException if a non-zero timeout has already been set
   */
  public void setQueryTimeout(int seconds) throws SQLException {
    // A setting is accepted only while the timeout is still 0; once a non-zero value is stored,
    // every later call, including one setting 0, throws.
    SQLException ex = new SQLException();
    if (m_QueryTimeout != 0) {
      throw ex;
    }
    m_QueryTimeout = seconds;
  }

  /**
   * Not supported.
   * @param value an <code>int</code>
   * @exception SQLException always
   */
  public void setType(int value) throws SQLException {
    String s[] = { "setType" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  /**
   * Not supported.
   *
   * @param value an <code>int</code>
   *
   * @throws SQLException always
   */
  public void setConcurrency(int value) throws SQLException {
    String s[] = { "setConcurrency" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }


  /**
   * Sets the designated parameter to SQL NULL.  This version of
   * the method <code>setNull</code> should
   * be used for user-defined types and REF type parameters.  Examples
   * of user-defined types include: STRUCT, DISTINCT, JAVA_OBJECT, and 
   * named array types.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param sqlType a value from {@link java.sql.Types}
   * @param typeName the fully-qualified name of an SQL user-defined type;
   * ignored
   */
  public void setNull(int parameterIndex, int sqlType, String typeName)
  throws SQLException {

    // Parameter indexes are 1-based for callers and stored 0-based; an index of 0 or less becomes
    // a negative position that is handed to addParam as it is.
    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(sqlType);
      // SQL NULL is stored as a null, which execute binds through setObject as an SQL NULL.
      bindParameter.setData(null);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setNull" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to SQL NULL.
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param sqlType a value from <code>java.sql.Types</code>
   * @throws SQLException if an error occurs
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(sqlType);
      bindParameter.setData(null);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setNull" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given Java 
   * <code>boolean</code> value.
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x parameter value
   * @throws SQLException if an error should occur
   */
  public void setBoolean(int parameterIndex, boolean x)
  throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.BOOLEAN);
      // Stored as the text "true" or "false", not as a Boolean object.
      bindParameter.setData((new Boolean(x)).toString());
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setBoolean" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given Java <code>byte</code> value.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setByte(int parameterIndex, byte x) throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(30);
      // Widened to int before being turned into text, so a byte of -5 is stored as "-5".
      bindParameter.setData(Integer.toString((int)x));
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setByte" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given Java <code>short</code> value.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setShort(int parameterIndex, short x) throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.SMALLINT);
      bindParameter.setData(Integer.toString((int)x));
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setShort" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given Java <code>int</code> value.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setInt(int parameterIndex, int x) throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.INTEGER);
      bindParameter.setData(Integer.toString(x));
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setInt" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given Java <code>long</code> value.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setLong(int parameterIndex, long x) throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(50);
      bindParameter.setData(Long.toString(x));
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      // This reports "setNull" as the failing method, not "setLong".
      String s[] = { "setNull" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given Java <code>float</code> value.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setFloat(int parameterIndex, float x) throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.FLOAT);
      // The float is widened to double before formatting, so the stored text can show extra
      // digits; 0.1f becomes "0.10000000149011612".
      bindParameter.setData(Double.toString(x));
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setFloat" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given Java <code>double</code> value.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setDouble(int parameterIndex, double x) throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.DOUBLE);
      bindParameter.setData(Double.toString(x));
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setDouble" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given 
   * <code>java.math.BigDecimal</code> value, bound as an
   * SQL <code>DECIMAL</code> value.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setBigDecimal(int parameterIndex, BigDecimal x) 
    throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.DECIMAL);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setBigDecimal" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given Java <code>String</code> value,
   * bound as an SQL <code>VARCHAR</code> value.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setString(int parameterIndex, String x) throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.VARCHAR);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setString" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given Java array of bytes.
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setBytes(int parameterIndex, byte x[]) throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(30);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setBytes[]" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given <code>java.sql.Date</code> value.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setDate(int parameterIndex, java.sql.Date x) 
    throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.DATE);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setDate" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given 
   * <code>java.sql.Time value</code>.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setTime(int parameterIndex, java.sql.Time x)
    throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.TIME);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setTime" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given 
   * <code>java.sql.Timestamp value</code>.
   *
   * @param parameterIndex  the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @throws SQLException if an error should occur
   */
  public void setTimestamp(int parameterIndex, java.sql.Timestamp x) 
    throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.TIMESTAMP);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setTimestamp" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given input stream holding
   * ASCII data. The length is ignored.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param x the Java input stream that contains the ASCII parameter value
   * @param length the number of bytes in the stream
   * @throws SQLException if an error should occur
   */
  public void setAsciiStream(int parameterIndex, java.io.InputStream x,
                             int length)
    throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      // The stream object itself is stored, and the length is not checked against the stream's
      // contents.
      bindParameter.setDataType(40);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setAsciiStream" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given binary input stream.
   * The length is ignored.
   */
  public void setBinaryStream(int parameterIndex, java.io.InputStream x,
                              int length)
    throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(30);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setBinaryStream" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Registers a character stream parameter; execute binds the reader's
   * data.
   */
  public void setCharacterStream(int parameterIndex,
                                 java.io.Reader reader,
                                 int length)
    throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      // The reader and its length are stored; execute binds them with setCharacterStream.
      bindParameter.setDataType(40);
      bindParameter.setData(reader);
      bindParameter.setLength(length);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setCharacterStream" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter by converting the object's string form
   * to the given target SQL type. A null object or an unknown type binds
   * SQL NULL. The scale is ignored.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType,
                        int scale)
    throws SQLException {

    try {
      // A null value binds SQL NULL under the requested type before any conversion, so null never
      // reaches the toString calls below.
      if (x == null) {
        setNull(parameterIndex, targetSqlType);
      } else {
        switch (targetSqlType) {
          // Each branch goes through the object's string form, so the text must parse as the
          // target type; "12.5" for INTEGER throws NumberFormatException, which is reported as
          // error 2012.
          case java.sql.Types.TINYINT :
            {
              setByte(parameterIndex, Byte.parseByte(x.toString()));
              break;
            }
          case java.sql.Types.SMALLINT :
            {
              setShort(parameterIndex, Short.parseShort(x.toString()));
              break;
            }
          case java.sql.Types.INTEGER :
            {
              setInt(parameterIndex, Integer.valueOf(x.toString()).intValue());
              break;
            }
          case java.sql.Types.BIGINT :
            {
              setLong(parameterIndex, Long.valueOf(x.toString()).longValue());
              break;
            }
          case java.sql.Types.FLOAT :
            {
              setFloat(parameterIndex, Float.valueOf(x.toString()).floatValue());
              break;
            }
          case java.sql.Types.DOUBLE :
            {
              setDouble(parameterIndex, Double.valueOf(x.toString()).doubleValue());
              break;
            }
          case java.sql.Types.DECIMAL :
          case java.sql.Types.NUMERIC :
            {
              setBigDecimal(parameterIndex, new BigDecimal(x.toString()));
              break;
            }
          case java.sql.Types.CHAR :
          case java.sql.Types.VARCHAR :
            {
              setString(parameterIndex, x.toString());
              break;
            }
          case java.sql.Types.DATE :
            {
              // Date.valueOf needs yyyy-mm-dd text, and Time and Timestamp need their own JDBC
              // escape formats; a Date object passed in meets this because its toString gives that
              // form.
              setDate(parameterIndex, Date.valueOf(x.toString()));
              break;
            }
          case java.sql.Types.TIME :
            {
              setTime(parameterIndex, Time.valueOf(x.toString()));
              break;
            }
          case java.sql.Types.TIMESTAMP :
            {
              setTimestamp(parameterIndex, Timestamp.valueOf(x.toString()));
              break;
            }
          case java.sql.Types.VARBINARY :
          case java.sql.Types.BINARY :
            {
              // Binary and LONGVARCHAR targets go to setBlob and setClob, which always throw, so
              // these types always fail, and the failure is reported as error 2012.
              setBlob(parameterIndex, x);
              break;
            }
          case java.sql.Types.LONGVARCHAR :
            {
              setClob(parameterIndex, x);
              break;
            }
          case java.sql.Types.OTHER :
            {
              jdbcBindParameter bindParameter = new jdbcBindParameter();
              bindParameter.setPosition((parameterIndex-1));
              // OTHER stores the object unchanged, with no string conversion.
              bindParameter.setDataType(19);
              bindParameter.setData(x);
              this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
              break;
            }
          default :
            {
              // Any type not listed binds SQL NULL and the value is discarded, with no error.
              setNull(parameterIndex, targetSqlType);
            }
        }
      }
    } catch (Exception e) {
      String s[] = { "setObject" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the value of a parameter using an object, converted to the
   * given target SQL type with a scale of 0.
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param targetSqlType A value from java.sql.Types
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType)
    throws SQLException {

    try {
      this.setObject(parameterIndex, x, targetSqlType, 0);
    } catch (Exception e) {
      String s[] = { "setObject" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the value of a parameter using an object; the SQL type is
   * chosen from the object's class, and any other class is bound
   * as <code>VARCHAR</code>.
   */
  public void setObject(int parameterIndex, Object x)
    throws SQLException {
    try {
      // Timestamp is tested before Date because it extends java.util.Date, not java.sql.Date, and
      // Time and Timestamp must not fall through to the catch-all branch.
      if (x instanceof java.sql.Timestamp) {
        this.setObject(parameterIndex, x, Types.TIMESTAMP);
      } else if (x instanceof java.sql.Time) {
        this.setObject(parameterIndex, x, Types.TIME);
      } else if (x instanceof java.sql.Date) {
        this.setObject(parameterIndex, x, Types.DATE);
      } else if (x instanceof java.lang.Integer) {
        this.setObject(parameterIndex, x, Types.INTEGER);
      } else if (x instanceof java.lang.Float) {
        this.setObject(parameterIndex, x, Types.FLOAT);
      } else if (x instanceof java.lang.Double) {
        this.setObject(parameterIndex, x, Types.DOUBLE);
      } else if (x instanceof java.lang.String) {
        this.setObject(parameterIndex, x, Types.VARCHAR);
      } else if (x instanceof java.math.BigDecimal) {
        this.setObject(parameterIndex, x, Types.DECIMAL);
      } else {
        this.setObject(parameterIndex, x, Types.VARCHAR);
      }
    } catch (Exception e) {
      String s[] = { "setObject" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  public void setRef(int parameterIndex , Object x) throws SQLException {
    String s[] = { "setRef" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  public void setBlob(int parameterIndex , Object x) throws SQLException {
    String s[] = { "setBlob" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  public void setClob(int parameterIndex , Object x) throws SQLException {
    String s[] = { "setClob" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  public void setArray(int parameterIndex , Object x) throws SQLException {
    String s[] = { "setArray" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  /**
   * Sets the designated parameter to the given <code>java.sql.Date</code> value.
   * The <code>Calendar</code> object is ignored.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @param cal ignored
   */
  public void setDate(int parameterIndex, java.sql.Date x,
                      Calendar cal)
    throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.DATE);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setDate" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given <code>java.sql.Time</code> value.
   * The <code>Calendar</code> object is ignored.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @param cal ignored
   */
  public void setTime(int parameterIndex, java.sql.Time x,
                      Calendar cal)
    throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.TIME);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      // This reports "setNull" as the failing method, not "setTime".
      String s[] = { "setNull" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Sets the designated parameter to the given <code>java.sql.Timestamp</code> value.
   * The <code>Calendar</code> object is ignored.
   *
   * @param parameterIndex the first parameter is 1, the second is 2, ...
   * @param x the parameter value
   * @param cal ignored
   */
  public void setTimestamp(int parameterIndex,java.sql.Timestamp x,
                           Calendar cal)
    throws SQLException {

    try {
      jdbcBindParameter bindParameter = new jdbcBindParameter();
      bindParameter.setPosition((parameterIndex-1));
      bindParameter.setDataType(Types.TIMESTAMP);
      bindParameter.setData(x);
      this.m_ParamSet.addParam(bindParameter, (parameterIndex-1));
    } catch (Exception e) {
      String s[] = { "setTimestamp" };
      throw (new dbexcpException(dbexcpException.dbexcpJDBCOperationError,s)).getSQLException();
    }
  }

  /**
   * Discards all parameter values set so far.
   */
  public void clearParameters() throws SQLException {
    try {
      // Replacing the set also drops every batched row and any parameter metadata set through
      // setMetaData.
      this.m_ParamSet = null;
      this.m_ParamSet = new jdbcParamSet();
    } catch (dbexcpException e) {
      throw e.getSQLException();
    } catch (SQLException s) {
      throw s;
    }

  }

  /**
   * Once this <code>RowSet</code> object's properties have beem set, this method
   * is to populate this <code>RowSet</code> with rows of data.  If no
   * connection is set, one is made using this <code>RowSet</code> 
   * object's <code>url</code>, <code>username</code>, and 
   * <code>password</code> properties.  In order to get data from  ResultSet
   * object, this <code>RowSet</code> will need to have its command property 
   * set. When this method is called, it will precompile the statement by 
   * the command property, set any paramters set, and finally execute 
   * the statment, with the ResultSet being held in memory.
   */
  public void execute()
         throws SQLException {

    // A connection is opened only when none is held; one passed to execute(Connection) or
    // executeBatch is reused, and the URL, user and password properties are then not consulted.
    if (m_Connection == null) {
      try {
        // Loading the driver class registers it with DriverManager; a missing class is only
        // printed, so the failure shows up as an SQLException from getConnection below.
        Class.forName("com.taldevex.jdbc.jdbcDriver");
      } catch (ClassNotFoundException cne) {
        System.out.println("Driver: com.taldevex.jdbc.jdbcDriver not found.");
        System.out.println(cne);
      }
      this.m_Connection = DriverManager.getConnection(m_URL, m_UserName,
                                                      m_Password);
      // Read-only and isolation settings are applied only to a connection opened here, never to
      // one supplied by the caller.
      m_Connection.setReadOnly(m_IsReadOnly);
      m_Connection.setTransactionIsolation(m_TransactionIsolation);
    }

    ResultSet   rs    = null;
    PreparedStatement ps = null;
    if (m_EscapeProcessing) {
      String parsed = jdbcParser.parseEscapeSyntax(m_Command);
      ps = this.m_Connection.prepareStatement(parsed);
    } else {
      ps = this.m_Connection.prepareStatement(m_Command);
    }

    // Each element of the parameter set is one batched row, a Vector of bind parameters in
    // position order; rows exist only after addBatch or populateParams has been called.
    Enumeration e = this.m_ParamSet.getParamSet().elements();
    // With no batched rows the command runs once without binding anything, so parameters set but
    // never added with addBatch are not used here.
    if (e.hasMoreElements()) {
      int ii = 0;
      // run the query once per batched parameter row
      while (e.hasMoreElements()) {
        Enumeration e1 = ((Vector)e.nextElement()).elements();
        int jj = 1;
        while (e1.hasMoreElements()) {
          // Parameters are bound by their order in the row, starting at 1, not by their stored
          // position, and through setObject on the prepared statement (a reader through
          // setCharacterStream), so the stored data type codes play no part here.
          jdbcBindParameter bp = (jdbcBindParameter)e1.nextElement();
          if (bp.getData() instanceof java.io.Reader)
            ps.setCharacterStream(jj, (java.io.Reader)bp.getData(), bp.getLength());
          else
            ps.setObject(jj, bp.getData());
          jj++;
        }
        // Every batched row runs the query again and populate is called with each result, so one
        // rowset can collect the results of several executions.
        rs = ps.executeQuery();
        if (rs != null) {
          this.populate(rs);
        }
      }
    } else {
      rs = ps.executeQuery();
      if (rs != null) {
        this.populate(rs);
      }
    }
    // The statement is closed only on the success path; an exception from prepare, bind or execute
    // leaves it open.
    ps.close();

  }


  /**
   * Not supported.
   *
   * @param listener an object that has implemented the 
   * <code>RowSetListener</code> interface
   * @throws SQLException always
   */
  public void addRowSetListener(Object listener) throws SQLException {
    String s[] = { "addRowSetListener" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  /**
   * Not supported.
   *
   * @param listener a listener that had previously been
   * added  to this <code> RowSet</code> object's list of listeners.
   * @throws SQLException always
   */
  public void removeRowSetListener(Object listener) throws SQLException {
    String s[] = { "removeRowSetListener" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  public void addBatch() throws SQLException {
    try {
      this.m_ParamSet.addParamRow();
    } catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }

  /**
   * The current parameters are added as a batch row before running, so a call made right after the
   * last addBatch runs that row twice unless the set was changed in between.
   */
  public void executeBatch(Connection conn) throws SQLException {
    this.addBatch();
    this.m_Connection = conn;
    this.execute();
  }

  public void execute(Connection conn) throws SQLException {
    this.m_Connection = conn;
    this.execute();
  }

  public Connection getConnection() throws SQLException {
    return this.m_Connection;
  }

  public jdbc20IResultSet getOriginal() throws SQLException {
    return this;
  }

  public jdbc20IResultSet getOriginalRow() throws SQLException {
    String s[] = { "getOriginalRow" };
    throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
  }

  public Object[] getParams() throws SQLException {

    // Calling this adds the current parameters as another batch row, so every call grows the set
    // it reports.
    this.addBatch();
    // The array size is rows times the metadata column count; with 3 rows of 2 columns it holds 6
    // values. If metadata was never set, or a row has more values than the column count, this
    // fails.
    Object objs[] = new Object[this.m_ParamSet.getParamCount() *
                                this.m_ParamSet.getMetaData().getColumnCount()];
    Enumeration e = m_ParamSet.getParamSet().elements();
    int ii = 0;
    while (e.hasMoreElements()) {
      Enumeration e1 = ((Vector)e.nextElement()).elements();
      while (e1.hasMoreElements()) {
        objs[ii++] = ((jdbcBindParameter)e1.nextElement()).getData();
      }
    }

    return objs;
  }

  public ResultSetMetaData getParamSetMetaData() throws SQLException {
    return this.m_ParamSet.getMetaData();
  }

  public void setMetaData(jdbc20IRowSetMetaData srmd) throws SQLException {
    m_ParamSet.setMetaData(srmd);
  }

  public void populateParams(ResultSet rs) throws SQLException {

    // Any existing parameters and batched rows are discarded before the result set is read.
    this.m_ParamSet = null;
    try {
      this.m_ParamSet = new jdbcParamSet();
      jdbcTmpResultSetMetaData tmpmd =
        new jdbcTmpResultSetMetaData(rs.getMetaData());
      this.m_ParamSet.setMetaData(tmpmd);
      int columnCount = rs.getMetaData().getColumnCount();
      int rowCount = 0;
      // each row of the result set becomes one batched parameter row, up to the max rows (0 sets
      // no limit)
      while (rs.next() && (getMaxRows() == 0 || rowCount < getMaxRows())) {
        for (int ii = 1; ii <= columnCount; ii++) {
          jdbcBindParameter bindParameter = new jdbcBindParameter();
          bindParameter.setPosition((ii-1));
          // The column type comes from the source metadata, so the bind types follow the result
          // set and not any metadata set earlier.
          bindParameter.setDataType(rs.getMetaData().getColumnType(ii));
          bindParameter.setData(rs.getObject(ii));
          this.m_ParamSet.addParam(bindParameter, (ii-1));
        }
        // Each result row is closed off as its own batch row right after its columns are added.
        addBatch();
        rowCount++;
      }
    } catch (dbexcpException ex) {
      throw ex.getSQLException();
    }

  }

  public boolean first () throws SQLException
  { 
   // Moving to the first row means rewinding the in-memory rows; the result of rewind is returned
   // as it is.
   return (super.rewind());
  }

  /**
   * sets up the privately used instance varaibles.
   */
  private void initialize() throws SQLException {
    try {
      // The parameter set exists from construction on, so the setters can add to it without a null
      // check.
      this.m_ParamSet = new jdbcParamSet();
      this.m_DataSourceName = null;
      this.m_URL = null;
      this.m_UserName = null;
      this.m_Password = null;
      this.m_TransactionIsolation = 0;
      this.m_TypeMap = null;
      this.m_Command = null;
      // The default limit is 10000, and only the getter and setter in this class use it.
      this.m_MaxFieldSize = 10000;
      // Overrides the field initializer of true, so a new rowset does not translate escape syntax
      // in its command until setEscapeProcessing(true) is called.
      this.m_EscapeProcessing = false;
      this.m_QueryTimeout = 0;
      this.m_IsReadOnly = false;
      this.m_Connection = null;
    } catch (dbexcpException ex) {
      throw ex.getSQLException();
    }
  }
}
