package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * ResultSetMetaData of the network client: each call is forwarded to the
 * server's metadata object, addressed by the object id the server returned,
 * over the connection's streams. The column count is fetched once.
 */
public class netJDBCResultSetMetaData extends netJDBCPrimitives
                        implements ResultSetMetaData
{
    private DataOutputStream outStream;
    private DataInputStream inStream;
    private netJDBCConnection connection;

    private int columnCount = -1;

    public netJDBCResultSetMetaData(netJDBCConnection connection,
                                    DataOutputStream outStream, DataInputStream inStream, int id)
        throws SQLException
    {
        this.connection = connection;
        this.outStream = outStream;
        this.inStream = inStream;
        setObjectId(id);
        setSessionProps(((netJDBCPrimitives) connection).sessionProps);
    }

    /**
     * Drops the streams, when the result set that owns this metadata closes;
     * later calls fail as on a closed result set.
     */
    public void release()
    {
        outStream = null;
        inStream = null;
    }

    public int getColumnCount() throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            if (columnCount == -1)
            {
                sendMethodRequestByID(connection, outStream, (short) 104, null);
                columnCount = ((Integer) handlePrimitiveResponse(inStream)).intValue();
            }
            return columnCount;
        }
    }

    public boolean isAutoIncrement(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 105, args);
            return ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
        }
    }

    public boolean isCaseSensitive(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequest(connection, outStream, "isCaseSensitive( $int )", args);
            return ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
        }
    }

    public boolean isSearchable(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequest(connection, outStream, "isSearchable( $int )", args);
            return ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
        }
    }

    public boolean isCurrency(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequest(connection, outStream, "isCurrency( $int )", args);
            return ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
        }
    }

    public int isNullable(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 106, args);
            return ((Integer) handlePrimitiveResponse(inStream)).intValue();
        }
    }

    public boolean isSigned(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 107, args);
            return ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
        }
    }

    public int getColumnDisplaySize(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 108, args);
            return ((Integer) handlePrimitiveResponse(inStream)).intValue();
        }
    }

    public String getColumnLabel(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 180, args);
            return (String) handlePrimitiveResponse(inStream);
        }
    }

    public String getColumnName(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 109, args);
            return (String) handlePrimitiveResponse(inStream);
        }
    }

    public String getSchemaName(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 110, args);
            return (String) handlePrimitiveResponse(inStream);
        }
    }

    public int getPrecision(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 111, args);
            return ((Integer) handlePrimitiveResponse(inStream)).intValue();
        }
    }

    public int getScale(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 112, args);
            return ((Integer) handlePrimitiveResponse(inStream)).intValue();
        }
    }

    public String getTableName(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 113, args);
            return (String) handlePrimitiveResponse(inStream);
        }
    }

    public String getCatalogName(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 114, args);
            return (String) handlePrimitiveResponse(inStream);
        }
    }

    public int getColumnType(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 179, args);
            return ((Integer) handlePrimitiveResponse(inStream)).intValue();
        }
    }

    public String getColumnTypeName(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 115, args);
            return (String) handlePrimitiveResponse(inStream);
        }
    }

    public boolean isReadOnly(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequest(connection, outStream, "isReadOnly( $int )", args);
            return ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
        }
    }

    public boolean isWritable(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequest(connection, outStream, "isWritable( $int )", args);
            return ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
        }
    }

    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequest(connection, outStream, "isDefinitelyWritable( $int )", args);
            return ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
        }
    }

    public String getColumnClassName(int column) throws SQLException
    {
        checkOpen();
        synchronized (connection.getMonitor())
        {
            Serializable[] args = { new Integer(column) };
            sendMethodRequestByID(connection, outStream, (short) 181, args);
            return (String) handlePrimitiveResponse(inStream);
        }
    }

    public Object unwrap(Class iface) throws SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "unwrap(Class)").getSQLException();
    }

    public boolean isWrapperFor(Class iface) throws SQLException
    {
        return false;
    }

    void checkOpen() throws SQLException
    {
        if (outStream == null)
            throw new dbexcpException(dbexcpException.dbexcpInvalidRsState).getSQLException();
        connection.checkNotClosed();
    }
}
