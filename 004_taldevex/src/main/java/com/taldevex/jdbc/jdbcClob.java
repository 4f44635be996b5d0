/*
 * Holds character large-object data fully in memory as a char array plus its length, filled once
 * by one of three constructors: from a char array, another Clob or a String. The read methods
 * build strings or streams over the first m_Length characters. Both position searches pull the
 * whole content through getSubString and search it with String.indexOf, using 1-based positions.
 * Every write method, truncate, free and the ranged getCharacterStream throw an SQLException
 * instead. Errors are raised as dbexcpException and turned into SQLException through
 * getSQLException before they leave a method.
 */
package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class jdbcClob implements Clob, Serializable
{
    private char[] m_Data;
    /**
     * Set once by a constructor to the character count, and each constructor keeps it equal to
     * m_Data.length; the readers use it rather than the array length.
     */
    private long m_Length;
    
    public jdbcClob( char[] data ) throws SQLException
    {
		try {
			if ( data == null )
				throw new dbexcpException( dbexcpException.dbexcpInvalidParameter,
					new Object[] { "char[] data", "jdbcClob(...)", 
								   "jdbcClob", "null" } );

			// An empty array is rejected here, though the String constructor accepts an empty
			// string.
			if ( data.length <= 0 )
				throw new dbexcpException( 
				    dbexcpException.dbexcpInvalidArrayParameter, 
					new Object[]{ "char[] data", "jdbcClob(...)", 
								  "jdbcClob" } );
			
			m_Length = data.length;
			m_Data = new char[new Long( m_Length ).intValue()];
			// The caller's array is kept, not copied, so this Clob shares its storage with the
			// caller.
			m_Data = data;		
		}
		catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}
    }

    public jdbcClob( Clob data ) throws SQLException
    {
		try {
			try {
				if ( data == null )
					throw new dbexcpException( dbexcpException.dbexcpInvalidParameter,
						new Object[] { "Clob data", "jdbcClob(...)", 
									   "jdbcClob", "null" } );
			
				m_Length = data.length();
				// The whole content is held in one array, so the source length must fit an int.
				m_Data = new char[(int) m_Length];
				Reader reader = data.getCharacterStream();
				
				// Reads until every character has arrived. A reader that ends before m_Length
				// characters is reported as error 25201.
				int total = 0;
				while ( total < m_Length )
				{
					// Asks only for the characters still missing, since a single read may return
					// fewer than requested.
					int n = reader.read(m_Data, total, (int)m_Length - total);
					if ( n < 0 )
						break;
					total += n;
				}
				if ( total != m_Length ) 
				{
					throw new dbexcpException( dbexcpException.dbexcpDEStringRightTruncation,
						" != " + m_Length );
				}
			
				reader.close();
				
			} catch ( IOException ioex ) {
				
				// An I/O failure while reading or closing the source stream is reported as a Clob
				// I/O error that carries the exception's text.
				throw new dbexcpException( dbexcpException.dbexcpClobIOError, 
										   new Object[] { ioex.toString() } );
										  
			}
		} catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}
    }

    public jdbcClob( String data ) throws SQLException
    {
		try {
			if ( data == null )
				throw new dbexcpException( dbexcpException.dbexcpInvalidParameter,
					new Object[] { "String data", "jdbcClob(...)", 
								   "jdbcClob", "null" } );
								   
			// An empty string gives m_Length 0, and the stream getters then yield empty streams.
			m_Length = data.length();
			m_Data = new char[(int)m_Length];
			data.getChars(0, (int)m_Length, m_Data, 0);		
		}
		catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}
    }
    
    public long length() throws SQLException
    {
        return m_Length;
    }
    
    public InputStream getAsciiStream() throws SQLException
    {
        // Encodes with the platform's default charset, so a non-ASCII character may give several
        // bytes or a replacement byte rather than one.
        return (InputStream)new ByteArrayInputStream(
				String.valueOf(m_Data, 0, (int)m_Length).getBytes());
    }
    
    public InputStream getUnicodeStream() throws SQLException
    {
		try {
			try {
				// Each call encodes the content again and returns a new stream starting at the
				// first byte.
				return (InputStream)new ByteArrayInputStream(
					String.valueOf(m_Data, 0, (int)m_Length).getBytes("UTF8"));
				
			} catch ( UnsupportedEncodingException unsuppencexception ) {
				throw new dbexcpException( 
					dbexcpException.dbexcpUnsupportedEncodingException,
					new Object[]{"UTF8"} );
			}
		} catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}
    }
    
    public Reader getCharacterStream() throws SQLException
    {
        // Each call gives a new reader positioned at the first character, so callers can read the
        // content more than once.
        return (Reader)new StringReader(String.valueOf(m_Data, 0, (int)m_Length));
    }
    
    public String getSubString( long pos, int length ) throws SQLException
    {
		try {
			if ( pos <= 0 )
				throw new dbexcpException( 
					dbexcpException.dbexcpInvalidParameter,
					new Object[] {"long position","getSubString(...)",
								  "jdbcClob", Long.toString(pos) } );
			
			if ( length <= 0 )	
				throw new dbexcpException( 
					dbexcpException.dbexcpInvalidParameter,
					new Object[] {"int length","getSubString(...)",
								  "jdbcClob", Integer.toString(length) } );
	
			StringBuffer buf = new StringBuffer();
			
			// positions are 1-based
			int start = (int)pos;
			
			// Checks that the last requested position stays within the content. For example, with
			// m_Length 10, pos 8 and length 3, the last position is 8+3-1=10, which is allowed,
			// and characters 8 to 10 are returned. With pos 9 and the same length, the last
			// position is 11, which is rejected.
			if ( pos + length - 1 > m_Length )
				throw new dbexcpException( dbexcpException.dbexcpClobLengthTooLarge,
					new Object[] { "getSubString( long p_pos, int p_length )" } );
	
			for ( int i = 0; i < length; i++ )
			{
				// Converts the 1-based position to an array index; the bound check above keeps
				// start-1 below m_Length.
				buf.append( m_Data[start-1] );
				start++;
			}
			
			return new String(buf);
			
		} catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}
    }
    
    public long position(String searchstr, long start) throws SQLException
    {
		try {
	        if(searchstr==null)
	        	throw new dbexcpException(
					dbexcpException.dbexcpInvalidParameter,
					new Object[] { "String searchstr", "position(...)", 
								   "jdbcClob", "null" } );
								   
			if ( searchstr.length() <= 0 )
	            throw new dbexcpException(
	            	dbexcpException.dbexcpInvalidParameter,
	                new Object[] { "String searchstr", 
	                			   "position(...)", "jdbcClob", searchstr } );
							

			if ( start <= 0 )
	            throw new dbexcpException(
	            	dbexcpException.dbexcpInvalidParameter,
	                new Object[] { "long start", "position(...)", 
	                			   "jdbcClob", Long.toString(start) } );
	                			  

			if ( start > m_Length )
	            throw new dbexcpException(
	            	dbexcpException.dbexcpInvalidParameter,
	                new Object[] { "long start", "position(...)", 
	                			   "jdbcClob", Long.toString(start) } );
			
	        // Because start is at least 1 and at most m_Length, the content is non-empty here, so
	        // this full-length getSubString call passes its own checks.
	        String  clob= getSubString(1, (int)m_Length);
			// Shifts start to a 0-based index and shifts the match back to 1-based. For example,
			// with content "abcabc", pattern "c" and start 4, the search begins at index 3, finds
			// index 5 and returns 6.
			int pos = clob.indexOf( searchstr, (int)start-1 );
			
			if ( pos >= 0 )
	            return  pos + 1;

	        return -1;
			
		} catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}
    }
    
    public long position( Clob searchstr, long start) throws SQLException
    {
		try {
	        if(searchstr==null)
	        	throw new dbexcpException(
					dbexcpException.dbexcpInvalidParameter,
					new Object[] { "Clob searchstr", "position(...)", 
								   "jdbcClob", "null" } );
								   
			if ( start <= 0 )
	            throw new dbexcpException(
	            	dbexcpException.dbexcpInvalidParameter,
	                new Object[] { "long start", "position(...)", 
	                			   "jdbcClob", Long.toString(start) } );
	                			  

			if ( start > m_Length )
	            throw new dbexcpException(
	            	dbexcpException.dbexcpInvalidParameter,
	                new Object[] { "long start", "position(...)", 
	                			   "jdbcClob", Long.toString(start) } );
	                			   
	        String clob = getSubString(1, (int)m_Length);
			// Reads the whole pattern Clob through its own getSubString from position 1, then
			// searches as the String overload does.
			int pos = clob.indexOf( searchstr.getSubString(1, 
					(int)searchstr.length()), (int)start-1 );
			
			if ( pos >= 0 )
	            return pos + 1;

	        return -1;
			
		} catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}
    }
    public OutputStream setAsciiStream(long pos) throws SQLException
    {
		// Version 3.0 feature
		try {
			// Always throws; the catch only converts the dbexcpException into the SQLException the
			// Clob interface declares.
			throw new dbexcpException( dbexcpException.dbexcpJDBCAPINotSupported, 
									  new Object [] { "3.0" });
			
		} catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}
    }
    
    public Writer setCharacterStream(long pos) throws SQLException
    {
		// Version 3.0 feature
		try {
			throw new dbexcpException( dbexcpException.dbexcpJDBCAPINotSupported,
									  new Object [] { "3.0" });
									  
		} catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}									  
    }
    
    public int setString(long pos, String str) throws SQLException
    {
		// Version 3.0 feature
    	try {
			throw new dbexcpException( dbexcpException.dbexcpJDBCAPINotSupported,
									  new Object [] { "3.0" });
									  
		} catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}	
    }
    
    public int setString(long pos, String str, int offset, int len) 
    		throws SQLException
    {
		// Version 3.0 feature
		try {
			throw new dbexcpException( dbexcpException.dbexcpJDBCAPINotSupported,
									  new Object [] { "3.0" });
									  
		} catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}	
    }
    
    public void truncate(long len) throws SQLException
    {
		// Version 3.0 feature
		try {
			throw new dbexcpException( dbexcpException.dbexcpJDBCAPINotSupported,
									  new Object [] { "3.0" });
									  
		} catch ( dbexcpException dbexception ) {
			throw dbexception.getSQLException();
		}	
    }

	/**
	 * Reports free as unsupported rather than releasing anything; the array stays in memory until
	 * the object is no longer referenced.
	 */
	public void free() throws SQLException
	{
		String s[] = { "free" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * The ranged reader is also reported as unsupported; getCharacterStream() without arguments
	 * reads the whole content.
	 */
	public java.io.Reader getCharacterStream(long p1, long p2) throws SQLException
	{
		String s[] = { "getCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
