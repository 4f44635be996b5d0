package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * A Blob whose whole value is held in memory, as read from a result set.
 * Positions are 1-based as in java.sql.Blob; the methods that write to the
 * value throw, as jdbcClob's do.
 */
public class jdbcBlob implements Blob, Serializable
{
    private byte[] m_Data;

    public jdbcBlob( byte[] data )
    {
        m_Data = data == null ? new byte[0] : data;
    }

    public long length() throws SQLException
    {
        return m_Data.length;
    }

    public byte[] getBytes( long pos, int length ) throws SQLException
    {
        checkRange( pos, length, "getBytes(...)" );
        byte[] part = new byte[length];
        System.arraycopy( m_Data, (int)pos - 1, part, 0, length );
        return part;
    }

    public InputStream getBinaryStream() throws SQLException
    {
        return new ByteArrayInputStream( m_Data );
    }

    public InputStream getBinaryStream( long pos, long length ) throws SQLException
    {
        checkRange( pos, length, "getBinaryStream(...)" );
        return new ByteArrayInputStream( m_Data, (int)pos - 1, (int)length );
    }

    /**
     * Returns the 1-based position of pattern at or after start, or -1.
     */
    public long position( byte[] pattern, long start ) throws SQLException
    {
        if ( pattern == null || start <= 0 )
            throw new dbexcpException( dbexcpException.dbexcpInvalidParameter,
                new Object[] { "position", "position(...)", "jdbcBlob",
                               pattern == null ? "null" : Long.toString(start) } ).getSQLException();
        for ( int i = (int)start - 1; i + pattern.length <= m_Data.length; i++ )
        {
            int j = 0;
            while ( j < pattern.length && m_Data[i + j] == pattern[j] )
                j++;
            if ( j == pattern.length )
                return i + 1;
        }
        return -1;
    }

    public long position( Blob pattern, long start ) throws SQLException
    {
        if ( pattern == null )
            throw new dbexcpException( dbexcpException.dbexcpInvalidParameter,
                new Object[] { "Blob pattern", "position(...)", "jdbcBlob", "null" } ).getSQLException();
        return position( pattern.getBytes( 1, (int)pattern.length() ), start );
    }

    public int setBytes( long pos, byte[] bytes ) throws SQLException
    {
        throw new dbexcpException( dbexcpException.dbexcpJDBCAPINotSupported, new Object [] { "3.0" } ).getSQLException();
    }

    public int setBytes( long pos, byte[] bytes, int offset, int len ) throws SQLException
    {
        throw new dbexcpException( dbexcpException.dbexcpJDBCAPINotSupported, new Object [] { "3.0" } ).getSQLException();
    }

    public OutputStream setBinaryStream( long pos ) throws SQLException
    {
        throw new dbexcpException( dbexcpException.dbexcpJDBCAPINotSupported, new Object [] { "3.0" } ).getSQLException();
    }

    public void truncate( long len ) throws SQLException
    {
        throw new dbexcpException( dbexcpException.dbexcpJDBCAPINotSupported, new Object [] { "3.0" } ).getSQLException();
    }

    public void free() throws SQLException
    {
        m_Data = new byte[0];
    }

    private void checkRange( long pos, long length, String method ) throws SQLException
    {
        if ( pos <= 0 || length < 0 || pos - 1 + length > m_Data.length )
            throw new dbexcpException( dbexcpException.dbexcpClobLengthTooLarge, new Object[] { method } ).getSQLException();
    }
}
