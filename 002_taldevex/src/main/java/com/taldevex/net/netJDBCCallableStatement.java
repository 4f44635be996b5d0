package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * CallableStatement of the network client: a prepared statement whose out
 * parameters are registered and read on the server's callable statement,
 * addressed by its object id, one request per call.
 */
public class netJDBCCallableStatement extends netJDBCPreparedStatement
            implements CallableStatement
{
    public netJDBCCallableStatement(netJDBCConnection connection, DataOutputStream outputStream,
         DataInputStream inputStream, int id, String statementText)
        throws SQLException
    {
        super(connection, outputStream, inputStream, id, statementText);
    }

    /**
     * Sends one request for the server method with the given id and returns its reply.
     */
    private Object callByID(short methodId, Serializable[] args) throws SQLException
    {
        synchronized (connection.getMonitor())
        {
            ensureOpen();
            sendMethodRequestByID(connection, outputStream, methodId, args);
            return handlePrimitiveResponse(inputStream);
        }
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
    {
        callByID((short) 141, new Serializable[] { new Integer(parameterIndex), new Integer(sqlType) });
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
    {
        callByID((short) 142, new Serializable[] { new Integer(parameterIndex), new Integer(sqlType), new Integer(scale) });
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        callByID((short) 159, new Serializable[] { new Integer(parameterIndex), new Integer(sqlType), typeName });
    }

    public boolean wasNull() throws SQLException
    {
        Object value = callByID((short) 143, null);
        return value == null ? false : ((Boolean) value).booleanValue();
    }

    public String getString(int parameterIndex) throws SQLException
    {
        return (String) callByID((short) 144, new Serializable[] { new Integer(parameterIndex) });
    }

    public boolean getBoolean(int parameterIndex) throws SQLException
    {
        Object value = callByID((short) 145, new Serializable[] { new Integer(parameterIndex) });
        return value == null ? false : ((Boolean) value).booleanValue();
    }

    public byte getByte(int parameterIndex) throws SQLException
    {
        Object value = callByID((short) 146, new Serializable[] { new Integer(parameterIndex) });
        return value == null ? 0 : ((Byte) value).byteValue();
    }

    public short getShort(int parameterIndex) throws SQLException
    {
        Object value = callByID((short) 147, new Serializable[] { new Integer(parameterIndex) });
        return value == null ? 0 : ((Short) value).shortValue();
    }

    public int getInt(int parameterIndex) throws SQLException
    {
        Object value = callByID((short) 148, new Serializable[] { new Integer(parameterIndex) });
        return value == null ? 0 : ((Integer) value).intValue();
    }

    public long getLong(int parameterIndex) throws SQLException
    {
        Object value = callByID((short) 149, new Serializable[] { new Integer(parameterIndex) });
        return value == null ? 0 : ((Long) value).longValue();
    }

    public float getFloat(int parameterIndex) throws SQLException
    {
        Object value = callByID((short) 150, new Serializable[] { new Integer(parameterIndex) });
        return value == null ? 0 : ((Float) value).floatValue();
    }

    public double getDouble(int parameterIndex) throws SQLException
    {
        Object value = callByID((short) 151, new Serializable[] { new Integer(parameterIndex) });
        return value == null ? 0 : ((Double) value).doubleValue();
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
    {
        return (BigDecimal) callByID((short) 152, new Serializable[] { new Integer(parameterIndex), new Integer(scale) });
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
    {
        return (BigDecimal) callByID((short) 153, new Serializable[] { new Integer(parameterIndex) });
    }

    public byte[] getBytes(int parameterIndex) throws SQLException
    {
        return (byte[]) callByID((short) 154, new Serializable[] { new Integer(parameterIndex) });
    }

    public Date getDate(int parameterIndex) throws SQLException
    {
        return (Date) callByID((short) 155, new Serializable[] { new Integer(parameterIndex) });
    }

    public Time getTime(int parameterIndex) throws SQLException
    {
        return (Time) callByID((short) 156, new Serializable[] { new Integer(parameterIndex) });
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException
    {
        return (Timestamp) callByID((short) 157, new Serializable[] { new Integer(parameterIndex) });
    }

    public Object getObject(int parameterIndex) throws SQLException
    {
        return callByID((short) 158, new Serializable[] { new Integer(parameterIndex) });
    }

    public Array getArray(int parameterIndex) throws SQLException
    {
        return (Array) callByID((short) 161, new Serializable[] { new Integer(parameterIndex) });
    }

    public Blob getBlob(int parameterIndex) throws SQLException
    {
        return (Blob) callByID((short) 162, new Serializable[] { new Integer(parameterIndex) });
    }

    public Clob getClob(int parameterIndex) throws SQLException
    {
        return (Clob) callByID((short) 163, new Serializable[] { new Integer(parameterIndex) });
    }

    public Ref getRef(int parameterIndex) throws SQLException
    {
        return (Ref) callByID((short) 164, new Serializable[] { new Integer(parameterIndex) });
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException
    {
        return (Date) callByID((short) 165, new Serializable[] { new Integer(parameterIndex), cal });
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException
    {
        return (Time) callByID((short) 166, new Serializable[] { new Integer(parameterIndex), cal });
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
    {
        return (Timestamp) callByID((short) 167, new Serializable[] { new Integer(parameterIndex), cal });
    }

    // Calls the server's callable statement does not take (by parameter name, and those of
    // later JDBC versions): not supported.

    public boolean getBoolean(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getBoolean(String)").getSQLException();
    }

    public byte getByte(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getByte(String)").getSQLException();
    }

    public short getShort(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getShort(String)").getSQLException();
    }

    public int getInt(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getInt(String)").getSQLException();
    }

    public long getLong(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getLong(String)").getSQLException();
    }

    public float getFloat(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getFloat(String)").getSQLException();
    }

    public double getDouble(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getDouble(String)").getSQLException();
    }

    public byte[] getBytes(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getBytes(String)").getSQLException();
    }

    public void setBoolean(String p0, boolean p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBoolean(String, boolean)").getSQLException();
    }

    public void setByte(String p0, byte p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setByte(String, byte)").getSQLException();
    }

    public void setShort(String p0, short p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setShort(String, short)").getSQLException();
    }

    public void setInt(String p0, int p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setInt(String, int)").getSQLException();
    }

    public void setLong(String p0, long p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setLong(String, long)").getSQLException();
    }

    public void setFloat(String p0, float p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setFloat(String, float)").getSQLException();
    }

    public void setDouble(String p0, double p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setDouble(String, double)").getSQLException();
    }

    public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getObject(int, Map)").getSQLException();
    }

    public <T> T getObject(int p0, Class<T> p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getObject(int, Class)").getSQLException();
    }

    public <T> T getObject(String p0, Class<T> p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getObject(String, Class)").getSQLException();
    }

    public Object getObject(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getObject(String)").getSQLException();
    }

    public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getObject(String, Map)").getSQLException();
    }

    public java.sql.Ref getRef(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getRef(String)").getSQLException();
    }

    public java.sql.Array getArray(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getArray(String)").getSQLException();
    }

    public void setURL(String p0, java.net.URL p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setURL(String, URL)").getSQLException();
    }

    public java.sql.Timestamp getTimestamp(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getTimestamp(String)").getSQLException();
    }

    public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getTimestamp(String, Calendar)").getSQLException();
    }

    public String getString(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getString(String)").getSQLException();
    }

    public java.math.BigDecimal getBigDecimal(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getBigDecimal(String)").getSQLException();
    }

    public java.sql.Time getTime(String p0, java.util.Calendar p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getTime(String, Calendar)").getSQLException();
    }

    public java.sql.Time getTime(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getTime(String)").getSQLException();
    }

    public void setTime(String p0, java.sql.Time p1, java.util.Calendar p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setTime(String, Time, Calendar)").getSQLException();
    }

    public void setTime(String p0, java.sql.Time p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setTime(String, Time)").getSQLException();
    }

    public void setDate(String p0, java.sql.Date p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setDate(String, Date)").getSQLException();
    }

    public void setDate(String p0, java.sql.Date p1, java.util.Calendar p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setDate(String, Date, Calendar)").getSQLException();
    }

    public java.sql.Date getDate(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getDate(String)").getSQLException();
    }

    public java.sql.Date getDate(String p0, java.util.Calendar p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getDate(String, Calendar)").getSQLException();
    }

    public java.net.URL getURL(int p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getURL(int)").getSQLException();
    }

    public java.net.URL getURL(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getURL(String)").getSQLException();
    }

    public void registerOutParameter(String p0, int p1, String p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "registerOutParameter(String, int, String)").getSQLException();
    }

    public void registerOutParameter(String p0, int p1, int p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "registerOutParameter(String, int, int)").getSQLException();
    }

    public void registerOutParameter(String p0, int p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "registerOutParameter(String, int)").getSQLException();
    }

    public java.sql.Blob getBlob(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getBlob(String)").getSQLException();
    }

    public java.sql.Clob getClob(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getClob(String)").getSQLException();
    }

    public void setNull(String p0, int p1, String p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNull(String, int, String)").getSQLException();
    }

    public void setNull(String p0, int p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNull(String, int)").getSQLException();
    }

    public void setBigDecimal(String p0, java.math.BigDecimal p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBigDecimal(String, BigDecimal)").getSQLException();
    }

    public void setString(String p0, String p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setString(String, String)").getSQLException();
    }

    public void setBytes(String p0, byte[] p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBytes(String, byte[])").getSQLException();
    }

    public void setTimestamp(String p0, java.sql.Timestamp p1, java.util.Calendar p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setTimestamp(String, Timestamp, Calendar)").getSQLException();
    }

    public void setTimestamp(String p0, java.sql.Timestamp p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setTimestamp(String, Timestamp)").getSQLException();
    }

    public void setAsciiStream(String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setAsciiStream(String, InputStream, long)").getSQLException();
    }

    public void setAsciiStream(String p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setAsciiStream(String, InputStream)").getSQLException();
    }

    public void setAsciiStream(String p0, java.io.InputStream p1, int p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setAsciiStream(String, InputStream, int)").getSQLException();
    }

    public void setBinaryStream(String p0, java.io.InputStream p1, int p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBinaryStream(String, InputStream, int)").getSQLException();
    }

    public void setBinaryStream(String p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBinaryStream(String, InputStream)").getSQLException();
    }

    public void setBinaryStream(String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBinaryStream(String, InputStream, long)").getSQLException();
    }

    public void setObject(String p0, Object p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setObject(String, Object)").getSQLException();
    }

    public void setObject(String p0, Object p1, int p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setObject(String, Object, int)").getSQLException();
    }

    public void setObject(String p0, Object p1, int p2, int p3) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setObject(String, Object, int, int)").getSQLException();
    }

    public void setCharacterStream(String p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setCharacterStream(String, Reader)").getSQLException();
    }

    public void setCharacterStream(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setCharacterStream(String, Reader, long)").getSQLException();
    }

    public void setCharacterStream(String p0, java.io.Reader p1, int p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setCharacterStream(String, Reader, int)").getSQLException();
    }

    public java.sql.RowId getRowId(int p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getRowId(int)").getSQLException();
    }

    public java.sql.RowId getRowId(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getRowId(String)").getSQLException();
    }

    public void setRowId(String p0, java.sql.RowId p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setRowId(String, RowId)").getSQLException();
    }

    public void setNString(String p0, String p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNString(String, String)").getSQLException();
    }

    public void setNCharacterStream(String p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNCharacterStream(String, Reader)").getSQLException();
    }

    public void setNCharacterStream(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNCharacterStream(String, Reader, long)").getSQLException();
    }

    public void setNClob(String p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNClob(String, Reader)").getSQLException();
    }

    public void setNClob(String p0, java.sql.NClob p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNClob(String, NClob)").getSQLException();
    }

    public void setNClob(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNClob(String, Reader, long)").getSQLException();
    }

    public void setClob(String p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setClob(String, Reader)").getSQLException();
    }

    public void setClob(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setClob(String, Reader, long)").getSQLException();
    }

    public void setClob(String p0, java.sql.Clob p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setClob(String, Clob)").getSQLException();
    }

    public void setBlob(String p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBlob(String, InputStream)").getSQLException();
    }

    public void setBlob(String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBlob(String, InputStream, long)").getSQLException();
    }

    public void setBlob(String p0, java.sql.Blob p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setBlob(String, Blob)").getSQLException();
    }

    public java.sql.NClob getNClob(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getNClob(String)").getSQLException();
    }

    public java.sql.NClob getNClob(int p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getNClob(int)").getSQLException();
    }

    public void setSQLXML(String p0, java.sql.SQLXML p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setSQLXML(String, SQLXML)").getSQLException();
    }

    public java.sql.SQLXML getSQLXML(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getSQLXML(String)").getSQLException();
    }

    public java.sql.SQLXML getSQLXML(int p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getSQLXML(int)").getSQLException();
    }

    public String getNString(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getNString(String)").getSQLException();
    }

    public String getNString(int p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getNString(int)").getSQLException();
    }

    public java.io.Reader getNCharacterStream(int p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getNCharacterStream(int)").getSQLException();
    }

    public java.io.Reader getNCharacterStream(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getNCharacterStream(String)").getSQLException();
    }

    public java.io.Reader getCharacterStream(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getCharacterStream(String)").getSQLException();
    }

    public java.io.Reader getCharacterStream(int p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getCharacterStream(int)").getSQLException();
    }
}
