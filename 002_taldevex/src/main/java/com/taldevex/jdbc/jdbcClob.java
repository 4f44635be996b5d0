package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * In-memory, read-only Clob. The whole value is held in chars, and every setter and truncate
 * throws. Positions are 1-based, as in JDBC.
 */
public class jdbcClob implements java.sql.Clob, java.io.Serializable
{

	/**
	 * A null array is rejected. chars ends up referring to the caller's array, not a copy, so
	 * later changes the caller makes to it show through this Clob.
	 */
	public jdbcClob( char[] data )
		throws SQLException
	{
		dbexcpException serverExcp;

		try
		{
			if( data == null )
			{
				throw new dbexcpException( 86040,
										   new Object[]
										   {
											   "char[] data",
											   "jdbcClob(...)",
											   "jdbcClob",
											   "null"
										   });
			}
			// obtain the length
			charCount = data.length;
			
			// allocate internal space to hold the char array
			chars = new char[(new Long( charCount )).intValue()];

			// copy values to class
			chars = data;
		}
		catch( dbexcpException e )
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}
    }

    /**
     * Reads the entire source Clob at construction. The source length is cast to int for the
     * buffer, so it must fit in an int.
     */
    public jdbcClob( Clob data )
		throws SQLException
	{
		java.io.Reader in;
		BufferedReader reader = null;
		dbexcpException serverExcp;

		try
		{
			if( data == null )
			{
				throw new dbexcpException( 86040,
										   new Object[]
										   {
											   "Clob data",
											   "jdbcClob(...)",
											   "jdbcClob",
											   "null"
										   });
			}
			// obtain the length
			charCount = data.length();
			
			// allocate internal space to hold the char array
			chars = new char[ (int)charCount ];
			
			// copy data from the clob to internal structure
			try
			{
				// obtain an input stream
				in = data.getCharacterStream( );

				reader = new BufferedReader( in );

				int read = 0;
				int total = 0;

				// A read may return fewer chars than asked, so each call fills from offset total.
				// Example: with charCount 10, a first read of 6 makes the next call ask for 4 at
				// offset 6. Once total reaches charCount the requested length is 0, read returns
				// 0, and the loop ends. A -1 at end of stream also ends it.
				while( (read = reader.read(chars, total, (int)(charCount-total) )) > 0 )
				{
					total += read;
				}

				// A stream shorter than length() is an error. Data beyond length() is never read,
				// so a longer stream goes unnoticed.
				if( total != charCount )
				{
					throw new dbexcpException
						( 25201,
						  (" != " + charCount));
				}
			}
			catch(IOException e )
			{
				// IOExceptions surface as dbexcpException and then as SQLException in the outer
				// catch.
				throw new dbexcpException
					(86002,
					 new Object[]{e.toString()});
			}
			finally
			{
				// clean up
				if( reader != null )
				{
					// A failure while closing is ignored so it cannot replace the result or the
					// exception already under way.
					try
					{
						reader.close();
					}
					catch( Exception pass )
					{
					}
				}
			}
		}
		catch( dbexcpException e)
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}
	}
	
    /**
     * Copies the String's chars into a new array sized to its length.
     */
    public jdbcClob( String data )
		throws SQLException
	{
		dbexcpException serverExcp;

		try
		{
			if( data == null )
			{
				throw new dbexcpException( 86040,
										   new Object[]
										   {
											   "String data",
											   "jdbcClob(...)",
											   "jdbcClob",
											   "null"
										   });
			}

			// obtain the length
			charCount = data.length();
			
			// allocate internal space to hold the char array
			chars = new char[ (int)charCount ];
			
			// copy data from the String to internal structure
			data.getChars( 0, (int)charCount,chars, 0 );
		}
		catch( dbexcpException e)
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}
	}

	private char[] chars;			// holds the clob data
	/**
	 * Equal to chars.length after every constructor. No method changes it, because the data is
	 * never modified.
	 */
	private long charCount;			// number of chars currently held

	/*
	 * BEGIN: java.sql.clob implementation methods.
 	 */

	/**
	 * Returns the number of characters in the CLOB value designated by
	 * this jdbcClob object.
	 *
	 * @throws SQLException if there is an error accessing the length
	 *							of the CLOB.
	 */
	public long length()
		throws SQLException
	{
		return charCount;
	}


	/**
	 * Returns the CLOB value designated by this jdbcClob ojbect as a stream
	 * of ASCII bytes.
	 *
	 * @return A Java input stream that contains the ASCII data.
	 *
	 * @throws SQLException if there is an error accessing the data.
	 */
	public java.io.InputStream getAsciiStream()
		throws SQLException
	{
	    // String.getBytes() uses the platform default charset, so non-ASCII characters are encoded
	    // by that charset. An empty Clob gives an empty stream, because getSubString(1, 0) returns
	    // "".
	    return new java.io.ByteArrayInputStream( getSubString( 1, (int)charCount).getBytes( ) );
	}
	
	/**
	 * Returns the CLOB value designated by this jdbcClob ojbect as a stream
	 * of Unicode bytes.
	 *
	 * @return A Java input stream that contains the Unicode data.
	 *
	 * @throws SQLException if there is an error accessing the data.
	 */
	public java.io.InputStream getUnicodeStream()
		throws SQLException
	{
		// the characters are encoded as UTF8
	    dbexcpException serverExcp;

		try{
			try{
				// Bytes are UTF-8. A missing UTF8 charset surfaces as error 75001.
				return new java.io.ByteArrayInputStream( getSubString( 1,
																	   (int)charCount).getBytes( "UTF8" ) );
			}
			catch(java.io.UnsupportedEncodingException e )
			{
				throw new dbexcpException(75001,
										  new Object[]
										  {
								 			  "UTF8"
										  });
			}
		}
		catch(dbexcpException se)
		{
			serverExcp = se;
			throw serverExcp.getSQLException();
		}
	}

	/**
	 * Returns the CLOB value designated by this jdbcClob object as a stream
	 * of characters.
	 *
	 * @return A Java stream that contains the characters of the CLOB value
	 *            designated by this jdbcClob object.
	 *
	 * @throws SQLException if there was an error accessing the data.
	 */
	public java.io.Reader getCharacterStream()
		throws SQLException
	{
		return new java.io.StringReader( getSubString( 1, (int)charCount));
	}
	
	/**
	 * Returns a copy of the specified substring in the CLOB value
	 * designated by this jdbcClob object.
	 * The substring begins at position pos and has length consecutive
	 * characters.
	 *
	 * @param pos - the first character of the substring to be extracted.
	 *				  The first character is at position 1.
	 *
	 * @param length - the number of consecutive characters to be
	 *				   copied
	 *
	 * @return a String that is the specified substring in the CLOB
	 *           designated by this Clob object
	 *
	 * @throws SQLException if there is an error accessing the data, or
	 *           if the requested range extends past the end of the CLOB
	 */
	public java.lang.String getSubString( long pos, int length)
		throws SQLException
	{
		dbexcpException serverExcp;

		try
		{
			// Positions start at 1, so 0 and negatives are rejected.
			if( pos <= 0 )
			{
				throw new dbexcpException( 86040,
											   new Object[]
											   {
												   "long position",
												   "getSubString(...)",
												   "jdbcClob",
												   Long.toString( pos )
											   });
			}

			if( length < 0 )
			{
				throw new dbexcpException( 86040,
											   new Object[]
											   {
												   "int length",
												   "getSubString(...)",
												   "jdbcClob",
												   Integer.toString( length )
											   });
			}

			// Returns before the range check, so a zero length succeeds even past the end.
			// Example: charCount 5, getSubString(9, 0) gives "".
			if( length == 0 )
			{
				return "";
			}

			// start at the correct location
			StringBuffer b = new StringBuffer();

			// specify where to start...
			int limit = (int)pos;

			// take size into tow
			if( (pos + length - 1) > charCount)
			{
				// request past our size!
				throw new dbexcpException( 86004,
										   new Object[]
										   {
											   "getSubString( long p_pos, int p_length )"
										   });
			}
			
			// append proper number of chars to the Stringbuffer
			for( int i = 0; i < length; i++ )
			{
				// Reads zero-based indexes pos-1 through pos+length-2. Example: with charCount 5,
				// pos 2 and length 4 read chars[1..4]. Pos 3 and length 4 was already rejected,
				// since 3+4-1 = 6 > 5.
				b.append( chars[limit-1] );
				limit++;
			}

			return new String( b );

		}
		catch( dbexcpException e )
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}
	}
	
	/**
	 * Determines the character position at which the specified substring
	 * searchstr appears in the CLOB object.  The search begins at position
	 * start.
	 *
	 * @param searchstr - the substring for which to search
	 * @param start - the position at which to begin searching; the first
	 *					position is 1
	 *
	 * @return the position at which the substring appears, else -1.
	 *			The position value is the position of the first character
	 *			in the first instance of the substring.  If substring is
	 *			not part of the CLOB object, then -1 will be returned.
	 *			This implies that once you determine the offset of a substring
	 *			it is necessary to use a proposed offset that is at least
	 *			one higher than the determined offset of a substring.
	 *
	 * @throws SQLException if there is an error accessing the data
	 */
	 public long position(java.lang.String searchstr, long start)
		throws SQLException
	{
		dbexcpException serverExcp;
		long returnVal = 0;


		try
		{
			// get the bogus values out of the way...
			if( searchstr == null )
			{
				// skip out with an error
				throw new dbexcpException( 86040,
										   new Object[]
										   {
											   "String searchstr",
											   "position(...)",
											   "jdbcClob",
											   "null"
										   });
			}
			// An empty search string is rejected rather than matched at start.
			if( (searchstr.length() <= 0) )
			{

				// skip out with an error
				throw new dbexcpException( 86040,
										   new Object[]
										   {
											   "String searchstr",
											   "position(...)",
											   "jdbcClob",
											   searchstr
										   });

			}

			if( start <= 0 )
			{
				// skip out with an error
				throw new dbexcpException( 86040,
										   new Object[]
										   {
											   "long start",
											   "position(...)",
											   "jdbcClob",
											   Long.toString(start)
										   });
			}

			// A start past the end is rejected. For an empty Clob this means every start fails,
			// because charCount is 0.
			if( start > charCount )
			{
				// skip out with an error
				throw new dbexcpException( 86040,
										   new Object[]
										   {
											   "long start",
											   "position(...)",
											   "jdbcClob",
											   Long.toString(start)
										   });
			}

			// get a hold on the corresponding string
			String tempString = new String(getSubString( 1,	(int)charCount ));

   			// required offset for indexOf ... yuck
			int offs = (int)start -1;
			
			// indexOf works 0-based, so the result is shifted back to 1-based. Example: in
			// "abcabc", searching "c" from start 4 gives offs 3 and indexOf 5, so 6 is returned.
			returnVal = (long)tempString.indexOf( searchstr, offs );

			// A miss is returned as -1 unchanged and is not shifted.
			if( returnVal < 0 )
			{
				return -1;
			}
			
			// account for jdbc code offsets
			returnVal += 1;
			
		}
		catch( dbexcpException e )
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}
		
		return returnVal;
	}
	
	/**
	 * Determines the character position at which the specified substring
	 * searchstr appears in the CLOB object.  The search begins at position
	 * start.
	 *
	 * @param searchstr - the substring for which to search
	 * @param start - the position at which to begin searching; the first
	 *					position is 1
	 *
	 * @return the position at which the substring appears, else -1.
	 *			The position value is the position of the first character
	 *			in the first instance of the substring. If substring is
	 *			not part of the CLOB object, then -1 will be returned.
	 *			This implies that once you determine the offset of a substring
	 *			it is necessary to use a proposed offset that is at least
	 *			one higher than the determined offset of a substring.
	 *
     * @throws SQLException if there is an error accessing the data
	 */
	public long position(java.sql.Clob searchstr, long start)
		throws SQLException
	{
		dbexcpException serverExcp;
		long returnVal = 0;

		try
		{
			// get the bogus values out of the way...
			if( searchstr == null )
			{
				// skip out with an error
				throw new dbexcpException( 86040,
										   new Object[]
										   {
											   "Clob searchstr",
											   "position(...)",
											   "jdbcClob",
											   "null"
										   });
			}
			
			if( start <= 0 )
			{
				// skip out with an error
				throw new dbexcpException( 86040,
										   new Object[]
										   {
											   "long start",
											   "position(...)",
											   "jdbcClob",
											   Long.toString(start)
										   });
			}

			if( start > charCount )
			{
				// skip out with an error
				throw new dbexcpException( 86040,
										   new Object[]
										   {
											   "long start",
											   "position(...)",
											   "jdbcClob",
											   Long.toString(start)
										   });
			}
			
			// get a hold on the corresponding string
			String tempString = new String(getSubString( 1, (int)charCount ));
			
   			// required offset for indexOf ... yuck
			int offs = (int)start -1;

			// obtain substring from Clob argument
			String searchstrnew = searchstr.getSubString(1,(int)searchstr.length());
				
			// An empty search Clob is not rejected here. indexOf of "" returns offs, so such a
			// call returns start. The whole pattern is read into memory, and its length must fit
			// in an int.
			returnVal = (long)tempString.indexOf( searchstrnew, offs);

			if( returnVal < 0 )
			{
				return -1;
			}
			
			// account for jdbc code offsets
			returnVal += 1;
			
		}
		catch( dbexcpException e )
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}

		return returnVal;
	}

	/**
	 * Writing a stream of ASCII bytes to this CLOB is not supported.
	 *
     * @throws SQLException always
	 */
	public java.io.OutputStream setAsciiStream(long pos)
		throws SQLException
	{
		dbexcpException serverExcp;

		try
		{
			// Always throws; this Clob cannot be written.
			throw new dbexcpException( 86010,
									   new Object[]{"3.0"});
		}
		catch( dbexcpException e )
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}
	}

	/**
	 * Writing a stream of characters to this CLOB is not supported.
	 *
	 * @throws SQLException always
	 */
	public java.io.Writer setCharacterStream(long pos)
		throws SQLException
	{
		dbexcpException serverExcp;

		try
		{
			// Always throws; this Clob cannot be written.
			throw new dbexcpException( 86010,
									   new Object[]{"3.0"});
		}
		catch( dbexcpException e )
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}
	    
	}

	/**
	 * Writing a String to this CLOB is not supported.
	 *
	 * @param pos - the position at which to start writing to the CLOB value
	 *				  that this Clob object represents
	 * @param str - the string to be written to the Clob object
	 *
	 * @throws SQLException always
	 */
	public int setString(long pos, java.lang.String str)
		throws SQLException
	{
		dbexcpException serverExcp;

		try
		{
			// Always throws; this Clob cannot be written.
			throw new dbexcpException( 86010,
									   new Object[]{"3.0"});
		}
		catch( dbexcpException e )
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}
	}


	/**
	 * Writing part of a String to this CLOB is not supported.
	 *
	 * @param pos - the position at which to start writing to the Clob obect
	 * @param str - the string to be written to the Clob object
	 * @param offset - the offset into str to start reading the characters
	 *					 to be written
	 * @param len - the number of characters to be written
	 *
	 * @throws SQLException always
	 */
	public int setString(long pos, java.lang.String str, int offset, int len)
		throws SQLException
	{
		dbexcpException serverExcp;

		try
		{
			// Always throws; this Clob cannot be written.
			throw new dbexcpException( 86010,
									   new Object[]{"3.0"});
		}
		catch( dbexcpException e )
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}
	}

	/**
	 * Truncating this CLOB is not supported.
	 *
	 * @param len - the length to which to truncate the CLOB value
	 *
	 * @throws SQLException always
	 * 
	 */
	public void truncate( long len )
		throws SQLException
	{
		dbexcpException serverExcp;

		try
		{
			// Always throws; this Clob cannot be truncated.
			throw new dbexcpException( 86010,
									   new Object[]{"3.0"});
		}
		catch( dbexcpException e )
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}
	}
		
	/*
	 * BEGIN: local methods
	 */


	/**
	 * Retrieves the number of bytes of the CLOB value represented by this
	 * jdbcClob object when encoded as UTF8.
	 *
	 * @return long value containing the number of bytes in the UTF8 encoded
	 *			Clob data. In the worse case, this will be 3 *
	 *			clob.length(). At best it will be 1 * clob.length().
     *
     * @throws SQLException if there is an error accessing the data
	 */
	
	public long getBytesLength( )
		throws SQLException
	{
	    dbexcpException serverExcp;
		long bytes_length = 0;
		
		// create a string
		String temp = new String( chars );

		// use the string to calculate the utf8 length
		try
		{
			try
			{
				// Counts by encoding the whole value, which costs a temporary byte array of that
				// size. Example: "aé" takes 3 bytes (1 + 2).
				bytes_length = temp.getBytes( "UTF8" ).length;
			}
			catch( java.io.UnsupportedEncodingException err )
			{
				throw new dbexcpException( 75001,
										   new Object[]{"UTF8"});
			}
		}
		catch( dbexcpException e )
		{
			serverExcp = e;
			throw serverExcp.getSQLException();
		}

		return bytes_length;
		
	}

}

/* end of file */
