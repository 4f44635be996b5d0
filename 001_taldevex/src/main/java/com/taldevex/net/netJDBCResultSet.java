package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.file.fileTempFile;
import com.taldevex.file.fileTempFileInputStream;
import com.taldevex.jdbc.jdbcBlob;
import com.taldevex.jdbc.jdbcClob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * JDBC Network client ResultSet object.
 *
 */

public class netJDBCResultSet extends netJDBCPrimitives implements ResultSet
{

	private String				resourceName	= "com.taldevex.resource.resourceNetJDBCResultSet";

	private DataOutputStream	output			= null;
	private DataInputStream		input			= null;
	private netJDBCResultSetMetaData		metaData		= null;
	private netJDBCConnection	connection		= null;
	private netJDBCStatement	statement		= null;

    // Contains the current row of the cached block.
    // Changes made with an updatable ResultSet will make modifications
    // to this internal row object.   For INSERT, a brand new
    // row is built.
    private Object []			currentRow			= null;
    // Contains the 'original' row (unmodified by update operations).
    private Object []           originalRow         = null;

    // As rows are returned from the server during a block fetch, they are
    // cached within this vector.  The vector is refreshed when the next
    // block is fetched.
	private Vector				rows				= new Vector();

	private boolean				wasNull				= false;
	private boolean				endOfData			= false;
	private int []				columnTypes;

	private boolean				closed				= false;
    //
    // if the fetchBlock method fails with an exception, the exception
    // is stored for throwing when the current block of rows are
    // processed.
    //
    private SQLException        pendingException    = null;
    
	//
	// Set when the resultset is to be released at the next open check.
	//
	private boolean				pendingRelease		= false;

	//
	// first row position of the cached block and index of the current
	// row within that block.
	//
	private int					blockStart			= 0;
	private int					rowIndex			= 0;

	//
	// describes the position of the cursor.  0 means that the
	// cursor is someplace outside the current block of rows
	//
	private int					positionState 		= 0;

	private int					resultSetType;
	private int					concurrency;
	private int					holdability;
	private int					direction;
	private int					fetchDirection;
	private int					fetchSize;

	private int 				maxFieldSize		= 0;

	// Indicates if the connection for this resultset should be kept open
	// after autocommit.
	private boolean				keepConnection		= false;
	
	private int					xaTransactionId		= 0;

	private Vector				pendingUpdates		= new Vector();
	private boolean				insertMode			= false;

	private final int			MAX_POSITION		=  Integer.MAX_VALUE;
	private final int			MIN_POSITION		= -Integer.MAX_VALUE;
	private final int			ONE					= 1;
	private final int			ZERO				= 0;

	public netJDBCResultSet() throws SQLException
	{
	}

	public netJDBCResultSet(netJDBCConnection connection, netJDBCStatement statement, DataOutputStream outgoing, DataInputStream incoming, int resultSetID, boolean fetchInitialBlock, boolean retrieveMetaData) throws SQLException
	{

		// Keep a reference to the data input/output streams.
		closed			= false;
		this.connection	= connection;
		m_SessionIniProps = connection.m_SessionIniProps;
		this.statement	= statement;
		output			= outgoing;
		input			= incoming;
		
	  	setObjectId(resultSetID);
		// Without an initial block nothing is read from the input stream, so these defaults stand
		// in for the server's description. Reading here would consume bytes meant for the next
		// response.
		if (fetchInitialBlock == false)
		{
			resultSetType	= ResultSet.TYPE_FORWARD_ONLY;
			concurrency		= ResultSet.CONCUR_READ_ONLY;
			holdability		= ResultSet.CLOSE_CURSORS_AT_COMMIT;
			fetchDirection	= ResultSet.FETCH_FORWARD;
			fetchSize		= m_fetchBlockSize;
		}
		else
		{

			// Get the description of the result set from the server.
			try
			{
				// These six ints arrive in a fixed order and must be read in exactly this order
				// and count.
				resultSetType	= input.readInt();
				concurrency		= input.readInt();
				holdability		= input.readInt();
				fetchDirection	= input.readInt();
				fetchSize		= input.readInt();

				maxFieldSize	= input.readInt();

			}
			catch (IOException e)
			{
				throw new dbexcpException(25419, e.getMessage()).getSQLException();
			}
		}
		// direction describes the cached block and is refreshed from fetchDirection on every
		// fetch.
		direction 			= fetchDirection;
		
		// The transaction id at creation is compared on every row access. A row cannot be read
		// once the connection's XA transaction has changed.
		xaTransactionId = this.connection.getCurrentXATransactionId();
		
		// Keep track of this object within the connection.
		connection.putRSObject(this);

		if (retrieveMetaData)
		{
			// Fetch primary metaData for this resultset.
			getMetaData();
		}
	}

	public netJDBCResultSet(netJDBCConnection connection, netJDBCStatement statement, DataOutputStream outgoing, DataInputStream incoming, int resultSetID) throws SQLException
	{
		this(connection, statement, outgoing, incoming, resultSetID, true, true);
	}

	public netJDBCResultSet(netJDBCConnection connection, netJDBCStatement statement, DataOutputStream outgoing, DataInputStream incoming, int resultSetID, boolean keepConnection) throws SQLException
	{
		// fetchInitialBlock is the inverse of keepConnection. A kept set skips reading the
		// description and uses the defaults. keepConnection itself is set only after this()
		// returns, so it is still false while the other constructor runs.
		this(connection, statement, outgoing, incoming, resultSetID, (!keepConnection), true);
		this.keepConnection	= keepConnection;
	}


	// =============================================
	// ResultSet specification method implementation
	// =============================================


	// Phase 1.
	//
	// - move to the next cached row, fetching the next block when the cache is exhausted.
	// - return true each time a row has been fetched.
	// - when all rows are exhausted, return false
	public boolean next() throws SQLException
	{
        checkOpen();

	    //
	    // if there are pending updates, discard them
	    //
	    if (insertMode)
	    {
	        clearPendingUpdates();
	        insertMode = false;
	    }

		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
		{
			synchronized (connection.getMonitor())
			{
				checkOpen();

				//
				// check if the rowIndex + 1 is within the current block size
				//
				if (++rowIndex < rows.size())
				{
					setCurrentRow(rowIndex);
					return true;
				}				
				
				// Once the server has signalled end of data, no further fetch is attempted.
				if (endOfData)
				{
					return false;
				}
				
				// A failure stored by the previous block fetch is raised only now, after every row
				// that did arrive has been returned. It is raised once and then cleared.
				if (pendingException != null)
				{
					SQLException	throwIt = pendingException;
					pendingException = null;
					throw throwIt;
				}
				
				// For a forward-only set blockStart is 0 and rowIndex has just run one past the
				// cache, so the position sent is the size of the block just consumed.
				if (fetchBlock(blockStart+rowIndex, (short) 174))
				{
					setCurrentRow(rowIndex);
					return true;
				}					
				else
				{
					return false;
				}
			}
		}
		else
		{
			return relative(1);
		}
	}


	// Phase 1.
	//
	// - close the ResultSet object at the server and then locally.
	public void close() throws SQLException
	{
		if (!closed)
		{
			//
			// cleanup memory associated with this result set.
			//
			discardRows();

			//
			// cleanup server storage associated with this resultset
			//
			closeRemote(false);
			connection.removeRSObject(this);
			if (!keepConnection)
			{
				// Unless this set keeps its connection, closing it also closes the connection's
				// result sets that are not held over commit.
				connection.closeUnheldResultSets();
			}
		}
		// Set even on a repeat call, so close() can be called any number of times.
		closed	= true;
	}


	// Phase 1.
	//
	// - return the flag which is set with each call to getXXX() when the
	// underlying object value is null.
	public boolean wasNull() throws SQLException
	{
	    checkOpen();

		return wasNull;
	}


	// Phase 1.
	//
	// - confirm a valid row.
	//		- check for null and store wasNull appropriately.
	//		- if the object is a String, cast it.
	//		- otherwise, call toString().
	//		- truncate Strings according to the maxFieldSize value.
	public synchronized String getString(int cidx) throws SQLException
	{
		checkColumn(cidx);
		Object			columnValue = null;
		String			result;

		// Three kinds of cached value are handled: null, a String kept as is, or a lengthed stream
		// read fully into memory. Anything else goes through toString().
		wasNull	= (currentRow[cidx-1] == null) ? true : false;
		if (wasNull)
		{
			return null;
		}
		else if (currentRow[cidx-1] instanceof String)
		{
			result	= (String) currentRow[cidx-1];
		}
		else if (currentRow[cidx-1] instanceof netLengthedInputStream)
		{
			//
			// This is a stream and we can't call toString(), we must
			// stream the object, and create a string version.
			//
			byte []	bytes	= getBytes(cidx);
			wasNull			= (bytes == null) ? true : false;

			if (wasNull)
			{
				result	= null;
			}
			else
			{
				try
				{
					// Stream columns are decoded as UTF-8, the same encoding getBytes() uses for
					// non-stream values.
					result	= new String(bytes, "UTF8");
				}
				catch (UnsupportedEncodingException e)
				{
					throw new dbexcpException(75001, new Object [] {"UTF8"}).getSQLException();
				}
			}
		}
		else
		{
			result	= currentRow[cidx-1].toString();
		}

		// With maxFieldSize 5, "abcdefgh" is returned as "abcde". A maxFieldSize of 0 leaves
		// values untouched.
		return (truncateString(result));
	}


	// Phase 1.
	//
	// - confirm a valid row
	// 		- an empty value, a value starting with "0" or "FALSE" returns false.
	//      - NOTE: any other value, including null from getString(), returns true!
	public synchronized boolean getBoolean(int cidx) throws SQLException
	{
	    checkColumn(cidx);

	    //
	    // First check to see if the cached row contains
	    // a value of the request type.  If so, just return it.
	    //
	    if (currentRow[cidx-1] == null)
	    {
	        wasNull = true;
	        return false;
	    }
	    else if (currentRow[cidx-1] instanceof Boolean)
	    {
	        return ((Boolean)currentRow[cidx-1]).booleanValue();
	    }
	    else
	    {
		    String	value	= getString(cidx);

		    if (value != null)
		    {
		    	// Only the leading character is tested, so "0.9" and "007" are false while "-1",
		    	// "no" and "N" are true.
		    	value = value.trim();

				// Support both literals and integer values.
				if (value.equals("") ||
					value.startsWith("0") ||
					value.equalsIgnoreCase("FALSE")
				   )
				{
					return false;
				}
		    }
		    return true;
	    }
	}


	// Phase 1.
	//
	// - confirm a valid row
	//		- if the underlying object is a Byte, cast it and return.
	//		- otherwise, call getInt(), cast the result and return.
	public synchronized byte getByte(int cidx) throws SQLException
	{
	    checkColumn(cidx);

	    //
	    // First check to see if the cached row contains
	    // a value of the request type.  If so, just return it.
	    //
	    if (currentRow[cidx-1] == null)
	    {
	        wasNull = true;
	        return 0;
	    }
	    else if (currentRow[cidx-1] instanceof Byte)
	    {
	        return ((Byte)currentRow[cidx-1]).byteValue();
	    }
	    else
	    {
		    return (byte)getInt(cidx);
	    }
	}


	// Phase 1.
	//
	// - confirm a valid row
	//		- if the underlying object is a Short, cast it and return.
	//		- otherwise, call getBigDecimal(), use the intValue(), range check it and return.
	public synchronized short getShort(int cidx) throws SQLException
	{
	    checkColumn(cidx);

	    //
	    // First check to see if the cached row contains
	    // a value of the request type.  If so, just return it.
	    //
	    if (currentRow[cidx-1] == null)
	    {
	        wasNull = true;
	        return 0;
	    }
	    else if (currentRow[cidx-1] instanceof Short)
	    {
	        return ((Short)currentRow[cidx-1]).shortValue();
	    }
	    else
	    {
		    short 		result;

			try
			{
				// Scale 0 with HALF_UP rounding, so "2.5" reads as 3 and "TRUE" as 1. Values
				// outside -32768..32767, such as 40000, raise 25015.
				BigDecimal	rawValue	= getBigDecimal(cidx, 0);

				if (rawValue == null)
				{
					return 0;
				}

				int			value		= rawValue.intValue();
				if ((value >= Short.MIN_VALUE) && (value <= Short.MAX_VALUE))
				{
					result			= (short) value;
				}
				else
				{
			    	throw new dbexcpException(25015);
				}
			}
			catch (NumberFormatException e)
			{
				throw new dbexcpException(25015).getSQLException();
			}
			catch (dbexcpException e)
			{
				throw e.getSQLException();
			}

			return (result);
	    }
	}


	// Phase 1.
	//
	// - confirm a valid row
	//		- if the underlying object is a Integer, cast it and return.
	//		- otherwise, call getLong(), range check it and return.
	public synchronized int getInt(int cidx) throws SQLException
	{
	    checkColumn(cidx);

	    //
	    // First check to see if the cached row contains
	    // a value of the request type.  If so, just return it.
	    //
	    if (currentRow[cidx-1] == null)
	    {
	        wasNull = true;
	        return 0;
	    }
	    else if (currentRow[cidx-1] instanceof Integer)
	    {
	        return ((Integer)currentRow[cidx-1]).intValue();
	    }
	    else
	    {
		    int result;

			// Non-Integer values go through getLong() and getBigDecimal(cidx, 0), so fractional
			// text is rounded half up as well, and "FALSE" reads as 0.
			long rawValue	= getLong(cidx);
			
			if ((rawValue <= Integer.MAX_VALUE) && (rawValue >= Integer.MIN_VALUE))
			{
				result			= (int) rawValue;
			}
			else
			{
		    	throw new dbexcpException(25015).getSQLException();
			}
			
			return (result);
	    }
	}


	// Phase 1.
	//
	// - confirm a valid row
	//      - if the underlying object is a Long, cast it and return.
	//      - otherwise, call getBigDecimal() and return its longValue().
	public synchronized long getLong(int cidx) throws SQLException
	{
	    checkColumn(cidx);

	    //
	    // First check to see if the cached row contains
	    // a value of the request type.  If so, just return it.
	    //
	    if (currentRow[cidx-1] == null)
	    {
	        wasNull = true;
	        return 0;
	    }
	    else if (currentRow[cidx-1] instanceof Long)
	    {
	        return ((Long)currentRow[cidx-1]).longValue();
	    }
	    else
	    {
			BigDecimal	rawValue	= getBigDecimal(cidx, 0);
			if (rawValue != null)
			{
				return (rawValue.longValue());
			}
			else
			{
				return 0;
			}
	    }
	}


	// Phase 1.
	//
	// - confirm a valid row
	//      - if the underlying object is a Float, cast it and return.
	//      - otherwise, call getString() and cast the result into a float.   
	//
	public synchronized float getFloat(int cidx) throws SQLException
	{
	    checkColumn(cidx);

	    //
	    // First check to see if the cached row contains
	    // a value of the request type.  If so, just return it.
	    //
	    if (currentRow[cidx-1] == null)
	    {
	        wasNull = true;
	        return (float) 0.0;
	    }
	    //
	    // If the underlying value is already a float, then actually cast
	    // it to a float in case of a getFloat() after a getObject()
	    //
	    else if (currentRow[cidx-1] instanceof Float)
	    {
	        return ((Float)currentRow[cidx-1]).floatValue();
	    }
	    else
	    {
			try
			{
				String	value	= getString(cidx);

				if (value != null)
				{
					return (Float.valueOf(value).floatValue());
				}
				else
				{
					return 0;
				}
			}
			catch (NumberFormatException e)
			{
				throw new dbexcpException(25015).getSQLException();
			}
	    }
	}


	// Phase 1.
	//
	// - confirm a valid row
	//      - if the underlying object is a Double, cast it and return.
	//      - otherwise, call getString() and cast the result into a double.   
	//
	public synchronized double getDouble(int cidx) throws SQLException
	{
	    checkColumn(cidx);

	    //
	    // First check to see if the cached row contains
	    // a value of the request type.  If so, just return it.
	    //
	    if (currentRow[cidx-1] == null)
	    {
	        wasNull = true;
	        return 0.0;
	    }
	    //
	    // If the underlying value is already a double, then actually cast
	    // it to a double in case of a getDouble() after a getObject()
	    //
	    else if (currentRow[cidx-1] instanceof Double)
	    {
	        return ((Double)currentRow[cidx-1]).doubleValue();
	    }
	    else
	    {
			try
			{
				String	value	= getString(cidx);

				if (value != null)
				{
					return (Double.valueOf(value).doubleValue());
				}
				else
				{
					return 0;
				}
			}
			catch (NumberFormatException e)
			{
				throw new dbexcpException(25015).getSQLException();
			}
	    }
	}


	// Phase 1.
	public synchronized BigDecimal getBigDecimal(int cidx, int scale) throws SQLException
	{
		checkColumn(cidx);

		try
		{
			String	value	= getString(cidx);

			if (value == null)
			{
				wasNull	= true;
				return null;
			}
			else if (value.equalsIgnoreCase("TRUE"))
			{
				value	= "1";	
			}
			else if (value.equalsIgnoreCase("FALSE"))
			{
				value	= "0";
			}

			// The text has already passed through truncateString(), so a maxFieldSize smaller than
			// the number's length parses a shortened number.
			BigDecimal	result	= new BigDecimal(value.trim());
			// A negative scale, as passed by getBigDecimal(int), keeps the parsed scale. Otherwise
			// "12.345" with scale 2 gives 12.35.
			if (scale >= 0)
			{
				result = result.setScale(scale, BigDecimal.ROUND_HALF_UP);
			}
			return result;
		}
		catch (NumberFormatException e)
		{
			throw new dbexcpException(25015).getSQLException();
		}
	}
	
	

	// Phase 1.
	//
	// - confirm a valid row
	//		- check wasNull for null.
	//		- if the value is a stream, read it into a byte array.
	//		- otherwise call getString() and convert into UTF8 bytes, return.
	public synchronized byte [] getBytes(int cidx) throws SQLException
	{
	    checkColumn(cidx);

		wasNull	= (currentRow[cidx-1] == null) ? true : false;
		if (wasNull)
		{
			return null;
		}

		if (currentRow[cidx-1] instanceof netLengthedInputStream)
		{
			InputStream		stream	= null;
			int				length;
			boolean			isTemp	= false;
	        ByteArrayOutputStream byteOut = null;
			try
			{
				try
				{
					InputStream	source	= ((netLengthedInputStream)currentRow[cidx-1]).getInputStream();
					wasNull		= (source == null) ? true : false;
					if (wasNull)
					{
						return null;
					}
					length	= ((netLengthedInputStream)currentRow[cidx-1]).getLength();

					// Temp-file streams are reopened from the file, so the stream held in the
					// cached row keeps its position and the column can be read again.
					if (source instanceof fileTempFileInputStream)
					{
						isTemp	= true;
						stream	= filePrivilegedAccess.createTempFileInputStream(((fileTempFileInputStream)source).getFile());
					}
					else if (source instanceof ByteArrayInputStream)
					{
		        		// A ByteArrayInputStream source is returned as an empty array without
		        		// being read.
		        		return (new byte[0]);
					}
					else
					{
						stream	= source;
					}
					
					byteOut = new ByteArrayOutputStream();
		        	
		        	byte [] newBytes	= null;
		        	
		        	if (length > 0)
		        	{
		        		newBytes = new byte[length];
		        	}
		        	
		        	int	bytesRead 		= 0;
		        	if (isTemp)
		        	{
		        		// Any source that is neither a temp file nor a byte array is assumed to be
		        		// a netBufferedInputStream. readReset() is used so the cached stream can
		        		// be read again afterwards.
		        		bytesRead 		= ((InputStream)stream).read(newBytes);
		        	}
		        	else
		        	{
		        		bytesRead 		= ((netBufferedInputStream)stream).readReset(newBytes);
		        	}
		        	
		        	byteOut.write(newBytes, 0, bytesRead);
				}
				catch (IOException e)
				{
					throw new dbexcpException(86021, new Object[] {"getBytes()", e.toString()});
				}
			}
			catch (dbexcpException e)
			{
				throw e.getSQLException();
			}
			finally
			{
				try
				{
					// Only the reopened temp-file stream is closed. The other streams belong to
					// the cached row and are closed by discardRows().
					if (stream != null)
					{
						if (stream instanceof fileTempFileInputStream)
						{
							stream.close();
						}
					}
				}
				catch (IOException e)
				{
				}
			}
			// Stream bytes are cut to maxFieldSize bytes. The UTF-8 path below is limited in
			// characters by getString() instead, so the two paths can return different byte counts
			// for the same limit.
			return truncateBytes(byteOut.toByteArray());
		}
		else
		{
			String		value	= getString(cidx);
			if (value == null)
			{
				return null;
			}

			try
			{
				return (value.getBytes("UTF8"));		
			}
			catch (UnsupportedEncodingException e)
			{
				throw new dbexcpException(75001, new Object [] {"UTF8"}).getSQLException();
			}
		}

	}


	// Phase 1.
	//
	// - confirm a valid row
	//		- call parseTemporal() to get a java.sql.Timestamp
	//			- if null is returned, set wasNull appropriately.
	//			- otherwise, create a java.sql.Date from the java.sql.Timestamp and return.
	public synchronized Date getDate(int cidx) throws SQLException
	{
		checkColumn(cidx);

		java.util.Date	value	= parseTemporal(cidx, Types.DATE);
		if (value == null)
		{
			wasNull	= true;
			return null;
		}
		else
		{
			return (new java.sql.Date(value.getTime()));
		}
		
	}


	// Phase 1.
	//
	// - confirm a valid row
	//		- call parseTemporal() to get a java.sql.Timestamp
	// 			- if null is returned, set wasNull and return null.
	//			- otherwise, create a new java.sql.Time from the java.sql.Timestamp and return.
	public synchronized Time getTime(int cidx) throws SQLException
	{
		checkColumn(cidx);

		Calendar		cal			= Calendar.getInstance();

		java.util.Date	value	= parseTemporal(cidx, Types.TIME);
		if (value == null)
		{
			wasNull	= true;
			return null;
		}
		else
		{
			cal.setTime(value);
			value	= cal.getTime();

			return (new java.sql.Time(value.getTime()));
		}
	}


	// Phase 1.
	//
	// - confirm a valid row
	//		- call parseTemporal() to get a java.sql.Timestamp
	// 			- if null is returned, set wasNull and return null.
	//			- otherwise, return the java.sql.Timestamp directly.
	public synchronized Timestamp getTimestamp(int cidx) throws SQLException
	{
		 checkColumn(cidx);

		java.util.Date	value	= parseTemporal(cidx, Types.TIMESTAMP);
		if (value == null)
		{
			wasNull	= true;
			return null;
		}
		else
		{
			// parseTemporal() always builds its result with Timestamp.valueOf, so the cast holds.
			return ((Timestamp)value);
		}
	}


	// Phase 2.
	public synchronized InputStream getAsciiStream(int cidx) throws SQLException
	{
	    return (getStream(cidx));
	}


	// Phase 2.
	public synchronized InputStream getUnicodeStream(int cidx) throws SQLException
	{
		return (getStream(cidx));
	}


	// Phase 2.
	public synchronized InputStream getBinaryStream(int cidx) throws SQLException
	{ 
		return (getStream(cidx));
	}

	
	private InputStream getStream(int cidx) throws SQLException
	{
		checkColumn(cidx);
		
		try
		{
			wasNull	= (currentRow[cidx-1] == null) ? true : false;
			if (wasNull)
			{
				return null;
			}

			if (currentRow[cidx-1] instanceof netLengthedInputStream)
			{
				InputStream		stream	= null;
				stream		= ((netLengthedInputStream)currentRow[cidx-1]).getInputStream();
				int				length	= ((netLengthedInputStream)currentRow[cidx-1]).getLength();

				wasNull		= (stream == null) ? true : false;
				if (wasNull)
				{
					return null;
				}
				else if (stream instanceof fileTempFileInputStream)
				{
					// The caller receives a fresh stream over the temp file, so closing or
					// draining it leaves the cached row intact.
					stream	= filePrivilegedAccess.createTempFileInputStream(((fileTempFileInputStream)stream).getFile());
				}

				return stream;
			}
			else
			{
				// Non-stream values come back as their UTF-8 bytes, so the ASCII, Unicode and
				// binary stream getters all return the same bytes.
				byte [] 		bytes		= getBytes(cidx);
				InputStream		stream		= new ByteArrayInputStream(bytes);

				return stream;
			}
		}
		catch (IOException e)
		{
			throw new dbexcpException(86021, new Object[] {"getStream()", e.toString()}).getSQLException();
		}
	}


	// Phase 2.
	public synchronized String getString(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getString(cidx));
	}


	// Phase 2.
	public synchronized boolean getBoolean(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getBoolean(cidx));
	}


	// Phase 2.
	public synchronized byte getByte(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getByte(cidx));
	}


	// Phase 2.
	public synchronized short getShort(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getShort(cidx));
	}


	// Phase 2.
	public synchronized int getInt(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getInt(cidx));
	}


	// Phase 2.
	public synchronized long getLong(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getLong(cidx));
	}


	// Phase 2.
	public synchronized float getFloat(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getFloat(cidx));
	}


	// Phase 2.
	public synchronized double getDouble(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getDouble(cidx));
	}


	// Phase 2.
	public synchronized BigDecimal getBigDecimal(String colName, int scale) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getBigDecimal(cidx, scale));
	}


	// Phase 2.
	//
	public synchronized byte [] getBytes(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getBytes(cidx));
	}


	// Phase 2.
	public synchronized Date getDate(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
	    return (getDate(cidx));
	}


	// Phase 2.
	public synchronized Time getTime(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
	    return (getTime(cidx));
	}


	// Phase 2.
	public synchronized Timestamp getTimestamp(String colName) throws SQLException
	{
		int cidx = findColumn(colName);
	    return (getTimestamp(cidx));
	}


	// Phase 2.
	public synchronized InputStream getAsciiStream(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
	    return (getAsciiStream(cidx));
	}


	// Phase 2.
	public synchronized InputStream getUnicodeStream(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getUnicodeStream(cidx));
	}


	// Phase 2.
	public synchronized InputStream getBinaryStream(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getBinaryStream(cidx));
	}


	// Phase 1.
	//
	// - call getWarnings() on the parent Statement and return.
	public SQLWarning getWarnings() throws SQLException
	{
		return(statement.getWarnings());
	}


	// Phase 1.
	//
	// - call clearWarnings() on the parent Statement.
	public void clearWarnings() throws SQLException
	{
		statement.clearWarnings();
	}


	// Phase 1.
	//
	// - raise an exception stating the cursor name is unsupported.
	public String getCursorName() throws SQLException
	{
		String [] param = new String[1];
		param[0] = "getCursorName";
		
		throw new dbexcpException(86042, param).getSQLException();
	}


	// Phase 1.
	//
	// - make sure that the resultset is in a good state and then
	// - return the metadata object for this resultset.
	// Get the object id and get a netJDBCResultSetMetaData object
	// and cache it.
	public ResultSetMetaData getMetaData() throws SQLException
	{
	    checkOpen();

		if (metaData == null)
		{
			synchronized (connection.getMonitor())
			{
				sendMethodRequestByID(connection, output, (short) 93, null);
				int			objectID 	= handleJDBCObjectResponse(connection, input);
		
				metaData 												= new netJDBCResultSetMetaData(connection, output, input, objectID);
				// columnTypes is filled only here. readRowValues() and the insert row both depend
				// on it, so metadata must be fetched before any row is read.
				columnTypes 											= new int [metaData.getColumnCount() ];

				for (int i = 0 ; i < metaData.getColumnCount() ; i ++)
				{
					columnTypes[i] = metaData.getColumnType(i+1);
				}
			}
		}
		return (metaData);
	}


	// Phase 1.
	//
	// - verify that there is a valid row,
	// - get the column type and scale.
	// - call getObjectValue to convert the column value and return the object.
	public synchronized Object getObject(int cidx) throws SQLException
	{
	    checkColumn(cidx);

		ResultSetMetaData	metaData	= getMetaData();
		return (getObjectValue(cidx, metaData.getColumnType(cidx), metaData.getScale(cidx)));
	}


	// Phase 2.
	//
	// - call findColumn().
	// - return getObject(<index>)
	public synchronized Object getObject(String colName) throws SQLException
	{
		int cidx	= findColumn(colName);
		return (getObject(cidx));
	}


	// Phase 1.
	//
	// - verify that the object is still good (checkOpen()) and then
	// - for each column, check to see if the column name matched the
	// incoming column name (colname).  Match must be case insensitive.
	// If there is a match, return the column index.
	// - if no match found throw an SQLException.
	public int findColumn(String colName) throws SQLException
	{
	    checkOpen();

		try
		{
			// This uses the cached metaData directly and needs getMetaData() to have run first.
			// With duplicate names, the lowest matching index wins, compared ignoring case.
			for (int i = 1 ; i <= metaData.getColumnCount() ; i++)
			{
			    if (metaData.getColumnName(i).equalsIgnoreCase(colName))
			    {
			    	return i;
				}
			}

			throw new dbexcpException(86015, new Object [] {colName});
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}


	// Phase 3.
	//
	// - Call getBigDecimal(cidx, -1)
	public BigDecimal getBigDecimal(int cidx) throws SQLException
	{
		return (getBigDecimal(cidx, -1));
	}


	// Phase 3.
	public Object getObject(int column, Map map) throws SQLException
	{
		try
		{
			throw new dbexcpException(86010, new Object [] {"2.0"});
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}


	// Phase 3.
	public Array getArray(int i) throws SQLException
	{
		try
		{
			throw new dbexcpException(86010, new Object [] {"2.0"});
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}


	// Phase 3.
	public Blob getBlob(int column) throws SQLException
	{
		// The whole column is read into memory. The Blob is not tied to the server row.
		byte [] 	bytes	= getBytes(column);
		if (bytes == null)
		{
			return null;
		}
		else
		{
			return (new jdbcBlob(bytes));
		}
	}


	// Phase 3.
	public Clob getClob(int column) throws SQLException
	{
		String 	string	= getString(column);
		if (string == null)
		{
			return null;
		}
		else
		{
			return (new jdbcClob(string));
		}
	}


	// Phase 3.
	public Ref getRef(int column) throws SQLException
	{
		try
		{
			throw new dbexcpException(86010, new Object [] {"2.0"});
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}


	// Phase 3.
	//
	// - Verify that there is a valid row.
	// - If cal is null then get a new instance of the default calendar.
	// - set the time on the calendar.
	public Date getDate(int cidx, Calendar cal) throws SQLException
	{
	    checkColumn(cidx);

		java.util.Date value	= parseTemporal(cidx, Types.DATE);

		if (value == null)
		{
			wasNull	= true;
			return null;
		}
		else
		{
			//
			// Create a date in the time zone of the given calendar.
			//
			if (cal == null)
			{
				cal	= Calendar.getInstance();
			}
			else
			{
				// A new Calendar with only the zone taken over is used, so the caller's calendar
				// is never modified.
				cal	= Calendar.getInstance(cal.getTimeZone());
			}
			cal	= copyDateFields(cal, value);
			
			value	= cal.getTime();
			return (new java.sql.Date(value.getTime()));
		}
	}


	// Phase 3.
	//
	// - get the value out of the resultset as a timestamp.
	// - if cal is null then create the default calendar.
	// - if cal not null then take its time zone and get an instance of 
	// that.
	// - copy the timestamp fields into that calendar.
	public Time getTime(int cidx, Calendar cal) throws SQLException
	{
	    checkColumn(cidx);

		java.util.Date value	= parseTemporal(cidx, Types.TIME);

		if (value == null)
		{
			wasNull	= true;
			return null;
		}
		else
		{
			//
			// Create a time in the time zone of the given calendar.
			//
			if (cal == null)
			{
				cal	= Calendar.getInstance();
			}
			else
			{
				cal	= Calendar.getInstance(cal.getTimeZone());
			}
			cal	= copyDateFields(cal, value);
				
			value	= cal.getTime();
			return (new java.sql.Time(value.getTime()));
		}
	}


	// Phase 3.
	public Timestamp getTimestamp(int cidx, Calendar cal) throws SQLException
	{
	    checkColumn(cidx);

		java.util.Date value	= parseTemporal(cidx, Types.TIMESTAMP);

		if (value == null)
		{
			wasNull	= true;
			return null;
		}

		//
		// Create a timestamp in the time zone of the given calendar.
		//
		if (cal == null)
		{
			cal	= Calendar.getInstance();
		}
		else
		{
			cal	= Calendar.getInstance(cal.getTimeZone());
		}
		cal	= copyDateFields(cal, value);
			
		value	= cal.getTime();
		return (new java.sql.Timestamp(value.getTime()));
	}


	/**
	 * The wall-clock fields of the parsed value, read in the default time zone, are copied into
	 * cal's zone. The instant therefore shifts: 10:00 parsed locally becomes 10:00 in cal's zone.
	 */
	private Calendar copyDateFields(Calendar cal, java.util.Date date)
	{
			Timestamp ts = new Timestamp(date.getTime());
			
			cal.set(Calendar.YEAR, ts.getYear() + 1900);
			cal.set(Calendar.MONTH, ts.getMonth());
			cal.set(Calendar.DATE, ts.getDate());
			cal.set(Calendar.HOUR_OF_DAY, ts.getHours());
			cal.set(Calendar.MINUTE, ts.getMinutes());
			cal.set(Calendar.SECOND, ts.getSeconds());
			// Nanoseconds are cut to whole milliseconds, so 123456789 ns becomes 123 ms.
			cal.set(Calendar.MILLISECOND, ts.getNanos() / 1000000);
			
			return cal;
			
	}

	// Phase 3
	//
	// - Verify that there is a valid row.
	// - Get a UTF8 stream from the current column and create a character reader and return.
	public Reader getCharacterStream(int cidx) throws SQLException
	{
		checkColumn(cidx);

		try
		{
			try
			{
				InputStream	utf8Stream	= getStream(cidx);

				if (utf8Stream == null)
				{
					wasNull	= true;
					return null;
				}
				else
				{
					// The bytes are always decoded as UTF-8, matching how applyUpdate stores
					// character streams.
					return(new InputStreamReader(utf8Stream, "UTF8"));
				}
			}
			catch (UnsupportedEncodingException e)
			{
				throw new dbexcpException(75001, new Object [] {"UTF8"});
			}
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
	}


	// Phase 3
	//
	// - Find the column index and call getBigDecimal(cidx).
	public BigDecimal getBigDecimal(String columnName) throws SQLException
	{
		int cidx	= findColumn(columnName);
		return (getBigDecimal(cidx));
	}


	// Phase 3.
	//
	// - Find the column index and call getDate(cidx, cal).
	public Date getDate(String columnName, Calendar calendar) throws SQLException
	{
		int cidx	= findColumn(columnName);
		return (getDate(cidx, calendar));
	}


	// Phase 3.
	//
	// - Find the column index and call getTime(cidx, cal).
	public Time getTime(String columnName, Calendar calendar) throws SQLException
	{
		int cidx	= findColumn(columnName);
		return (getTime(cidx, calendar));
	}


	// Phase 3.
	//
	// - Find the column index and call getTimestamp(cidx, cal).
	public Timestamp getTimestamp(String columnName, Calendar calendar) throws SQLException
	{
		int cidx	= findColumn(columnName);
		return (getTimestamp(cidx, calendar));
	}


	// Phase 3
	//
	// - Find the column index and call getCharacterStream(cidx).
	public Reader getCharacterStream(String columnName) throws SQLException
	{
		int cidx	= findColumn(columnName);
		return (getCharacterStream(cidx));
	}


	// Phase 3
	//
	// - Find the column index and call getObject(cidx, map).
	public Object getObject(String columnName, Map map) throws SQLException
	{
		int cidx	= findColumn(columnName);
		return (getObject(cidx, map));
	}


	// Phase 3
	//
	// - Find the column index and call getArray(cidx).
	public Array getArray(String columnName) throws SQLException
	{
		int cidx	= findColumn(columnName);
		return (getArray(cidx));
	}


	// Phase 3
	//
	// - Find the column index and call getBlob(cidx).
	public Blob getBlob(String columnName) throws SQLException
	{
		int cidx	= findColumn(columnName);
		return (getBlob(cidx));
	}


	// Phase 3
	//
	// - Find the column index and call getClob(cidx).
	public Clob getClob(String columnName) throws SQLException
	{
		int cidx	= findColumn(columnName);
		return (getClob(cidx));
	}


	// Phase 3.
	//
	// - Find the column index and call getRef(cidx).
	public Ref getRef(String columnName) throws SQLException
	{
		int cidx	= findColumn(columnName);
		return (getRef(cidx));
	}


	// Phase 3.
	//
	// - Verify that the result set is scrollable.
	// - Move one row back relative to the current row.
	public boolean previous() throws SQLException
	{
	    checkScrollable();

	    return(relative(-1));
	}


	// Phase 3.
	//
	// - Verify that the result set is scrollable.
	// - If the fetch direction is forward then position in absolute row # 1.
	// - If the fetch direction is reverse then position in row MAX_POSITION.
	public boolean first() throws SQLException
	{
	    checkScrollable();

	    if (fetchDirection == FETCH_REVERSE)
	    {
		    // In reverse fetching the first row is at the far end, reached through MAX_POSITION,
		    // which fetchBlock resolves by asking the server for the row number.
		    return (absolute(MAX_POSITION));
	    }
	    else
	    {
		    return (absolute(ONE));
		}
	}


	// Phase 3.
	//
	// - Verify that the result set is scrollable.
	// - If the fetch direction is forward then position in row MAX_POSITION.
	// - If the fetch direction is reverse then position in absolute row # 1.
	public boolean last() throws SQLException
	{
		checkScrollable();
	
		if (fetchDirection == FETCH_REVERSE)
		{
			return (absolute(ONE));
		}
		else
		{
			return (absolute(MAX_POSITION));
		}
	}


	// Phase 3.
	//
	// - Verify that the result set is scrollable.
	// - Get a synchronized connection and verify that the resultset is
	// opened.
	// - Use the cached block if it contains the row, otherwise fetch a new block.
	public boolean absolute(int row) throws SQLException
	{
	    checkScrollable();

	    //
	    // if there are pending updates, discard them
	    //
	    if (insertMode)
	    {
	        clearPendingUpdates();
	        insertMode = false;
	    }

		synchronized (connection.getMonitor())
		{
		    checkOpen();
    
	    	//
	    	// check to see if the desired row is in our current block
	    	//
	    	int	startPosition;
	    	int	endPosition;

	    	// In reverse fetches the block holds rows in descending order from blockStart. With
	    	// blockStart 50 and 10 cached rows the block covers rows 41..50, and row 45 is
	    	// rowIndex 5.
	    	if (direction == FETCH_REVERSE)
	    	{
	    		startPosition	= blockStart - rows.size() + 1;
	    		endPosition	= blockStart;
	    	}
	    	else
	    	{
				// In forward fetches, blockStart 41 with 10 cached rows covers rows 41..50, and
				// row 45 is rowIndex 4.
				startPosition 	= blockStart;
				endPosition 	= blockStart + rows.size() - 1;
			}
	    
	    	if (row >= startPosition && row <= endPosition)
	    	{
	    		if (direction == FETCH_REVERSE)
	    		{
	    			rowIndex	= blockStart - row;
	    		}
	    		else
	    		{
	    			rowIndex	= row - blockStart;
	    		}
	    		setCurrentRow(rowIndex);
	    		return true;
	    	}
	    	
	    	//
	    	// if we reached the end of block, return pending exception
	    	//
	     	if ((row == blockStart + rows.size()) && (pendingException != null))
	    	{
	    		SQLException	throwIt = pendingException;
	    		pendingException = null;
	    		throw throwIt;
	    	}
	    	
	    	//
			// fetch a new block starting at the requested row.
	    	//
			if (fetchBlock(row, (short) 175))
			{
				setCurrentRow(rowIndex);
		    	return true;
			}
			
			// With no current row, every getter fails in checkRowValid until the cursor lands on a
			// row again.
			currentRow	= null;
			return false;
		}
	}


	// Phase 3.
	//
	// - Verify that the result set is scrollable.
	// - If the cursor is outside the cached block, ask the server for
	// the current row.
	// - If the resultset is fetching in reverse, multiply the relative
	// step by -1.
	// - Position at the requested relative row, never below ZERO.
	public boolean relative(int rows) throws SQLException
	{
	    checkScrollable();

	    //
	    // if there are pending updates, discard them
	    //
	    if (insertMode)
	    {
	        clearPendingUpdates();
	        insertMode = false;
	    }

		int		relativeRow;

		// Outside the cached block the current row number must come from the server, which costs a
		// round trip.
		if (positionState == 0)
		{
			relativeRow	= getRow();
		}
		else if (direction == netJDBCResultSet.FETCH_REVERSE)
		{
			relativeRow	= (blockStart - rowIndex);
		}
		else
		{
			relativeRow	= (blockStart + rowIndex);
		}

		// In reverse fetching a positive step moves toward lower row numbers, so the step is
		// negated before adding.
		if (fetchDirection == FETCH_REVERSE)
		{
			rows	= rows * -1;
		}
		int		desiredRow	= relativeRow + rows;

		// Moving before the first row is clamped to position 0 rather than passing a negative row
		// to absolute().
		if (desiredRow < 0)
		{
			return absolute(0);
		}
		else
		{
			return absolute(desiredRow);
		}
	}


	// Phase 3.
	//
	// - Verify that the result set is scrollable.
	// - If fetching in reverse, position at 0; otherwise position at
	// MIN_POSITION(-2147483647).
	public void afterLast() throws SQLException
	{
	    checkScrollable();
	
		if (fetchDirection == FETCH_REVERSE)
		{
			rowIndex	= 0;
		}
		else
		{
			// rowIndex only carries the target into absolute(), which overwrites it. MIN_POSITION
			// is -2147483647 rather than Integer.MIN_VALUE, so it can be negated without
			// overflowing an int.
			rowIndex	= MIN_POSITION;
		}
		absolute(rowIndex);
	}


	// Phase 3.
	//
	// - Verify that the result set is scrollable.
	// - If fetching in reverse, call absolute at MIN_POSITION(-2147483647),
	// otherwise call it with position 0.
	public void beforeFirst() throws SQLException
	{
	    checkScrollable();
	
		if (fetchDirection == FETCH_REVERSE)
		{
			// Same scratch use of rowIndex as in afterLast(), with the two targets swapped for
			// reverse fetching.
			rowIndex	= MIN_POSITION;
		}
		else
		{
			rowIndex	= 0;
		}
		absolute(rowIndex);
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable
	public void moveToCurrentRow() throws SQLException
	{
	    checkUpdatable();

	    if (insertMode)
	    {
	        clearPendingUpdates();
	        insertMode = false;
	        // Insert mode left rows and rowIndex untouched, so the cursor row can be restored from
	        // the cache.
	        setCurrentRow(rowIndex);
	    }
	}

	
	// Phase 3.
	//
	// - Verify that the result set is updateable.  Insert mode
	// does not move the resultset cursor, it only discards the current
	// row data so that a fresh insert row is built.
	public void moveToInsertRow() throws SQLException
	{
	    checkUpdatable();

	    if (!insertMode)
	    {
	        clearPendingUpdates();
	        insertMode = true;
	        // Dropping the row makes checkColumn build a fresh insert row on the next read.
	        currentRow = null;
	    }
	}


	// Phase 3.
	//
	// - Verify that the result set is scrollable.
	// - If the cursor is outside the cached block, ask the server.
	// - Otherwise the first row is row 1 at index 0 of the block.
	public boolean isFirst() throws SQLException
	{
	    checkScrollable();
	    // Inside the cached block the first row is blockStart 1 at rowIndex 0. This is only
	    // meaningful for scrollable sets, where blockStart holds real row numbers.
	    if (positionState == 0)
		{
			boolean	isFirst	= false;
			synchronized (connection.getMonitor())
			{
			    checkOpen();
				sendMethodRequestByID(connection, output, (short) 94, null);
				isFirst 	= ((Boolean)handlePrimitiveResponse(connection, input)).booleanValue();

			}
			return (isFirst) ? true : false;
		}
		else if (blockStart == ONE && rowIndex == ZERO)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	// Phase 3.
	//
	// - Verify that the result set is scrollable.
	// - If the cursor is outside the cached block, ask the server.
	public boolean isBeforeFirst() throws SQLException
	{
	    checkScrollable();

		if (positionState == 0)
		{
			boolean	isBeforeFirst	= false;
			synchronized (connection.getMonitor())
			{
			    checkOpen();
				sendMethodRequestByID(connection, output, (short) 95, null);
				isBeforeFirst 	= ((Boolean)handlePrimitiveResponse(connection, input)).booleanValue();

			}
			return (isBeforeFirst) ? true : false;
		}
		else
		{
			return false;
		}
	}


	// Phase 3.
	//
	// - Verify that the result set is scrollable.
	// - If the cursor is outside the cached block, ask the server.
	// - If positioned on the last cached row and the server does not report
	// the last row, return whether the server cursor is after the last row.
	public boolean isLast() throws SQLException
	{
		checkScrollable();

		synchronized (connection.getMonitor())
		{
		    checkOpen();

			if (positionState == 0)
			{
				boolean	isLast	= false;
				sendMethodRequestByID(connection,
					output,
					(short) 96,
					null);
		
				isLast = ((Boolean) handlePrimitiveResponse(connection, input)).booleanValue();
				return (isLast) ? true : false;
			}
			else if (positionState == 1)
			{
				// Only the last cached row can be the last row. The server is asked first whether
				// it is last, then whether its cursor is past the end.
				if (rows.size() == rowIndex+1)
				{
					sendMethodRequestByID(connection, output, (short) 96, null);
					boolean currentBlockLast = ((Boolean)handlePrimitiveResponse(connection, input)).booleanValue();
				
					if (!currentBlockLast)
					{
						sendMethodRequestByID(connection, output, (short) 97, null);
						boolean	isAfterLast 	= ((Boolean)handlePrimitiveResponse(connection, input)).booleanValue();
						return isAfterLast;
					}
					return true;
				}
			}
		}
		return false;
	}


	// Phase 3.
	//
	// - Verify that the resultset is scrollable.
	// - If the cursor is outside the cached block, ask the server.
	public boolean isAfterLast() throws SQLException
	{
	    checkScrollable();

		if (positionState == 0)
		{
			boolean	isAfterLast	= false;
			synchronized (connection.getMonitor())
			{
			    checkOpen();
				sendMethodRequestByID(connection, output, (short) 97, null);
				isAfterLast 	= ((Boolean)handlePrimitiveResponse(connection, input)).booleanValue();

			}
			return (isAfterLast) ? true : false;
		}
		else
		{
			return false;
		}
	}


	// Phase 3.
	//
	// - Verify that this resultset is open.
	// - If the cursor is within the cached block, compute the row locally,
	// otherwise ask the server.
	public int getRow() throws SQLException
	{
		checkOpen();

		if (positionState > 0)
		{
			return(blockStart + rowIndex);
		}
		else
		{
			int		row = 0;
			synchronized (connection.getMonitor())
			{
			    checkOpen();

				sendMethodRequestByID(connection, output, (short) 98, null);
				Object		element = handlePrimitiveResponse(connection, input);
				row = ((Integer)element).intValue();
			}
			return (row);
		}
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateString($int, java.lang.String), args[0] = columnIndex, args[1] = column value
	// and then call addPendingUpdate() with the BindEntry.
	public void updateString(int cidx, String x) throws SQLException
	{
		checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= x;
		addPendingUpdate(cidx,
			new BindEntry("updateString( $int, java.lang.String )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateBoolean($int, $boolean), args[0] = columnIndex, args[1] = column value (Boolean)
	// and then call addPendingUpdate() with the BindEntry.
	public void updateBoolean(int cidx, boolean x) throws SQLException
	{
        	checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= new Boolean(x);
		addPendingUpdate(cidx,
			new BindEntry("updateBoolean( $int, $boolean )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateNull($int), args[0] = columnIndex
	// - Insert a null into this column.  wasNull() will return true!
	public void updateNull(int cidx) throws SQLException
	{
        	checkUpdatable();

		Object	args []	= new Object [1];
		args[0]	= new Integer(cidx);
		addPendingUpdate(cidx,
			new BindEntry("updateNull( $int )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateObject( $int, java.lang.Object, int )), args[0] = columnIndex, args[1] = column value . args[2] = scale
	// and then call addPendingUpdate() with the BindEntry.
	public void updateObject(int cidx, Object x, int scale) throws SQLException
	{
        	checkUpdatable();
        	
		Object	args []	= new Object [3];
		args[0]	= new Integer(cidx);
		args[1]	= x;
		args[2]	= new Integer(scale);
		addPendingUpdate(cidx,
			new BindEntry("updateObject( $int, java.lang.Object, $int )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry(updateObject( $int, java.lang.Object )), args[0] = columnIndex
	// and then call addPendingUpdate() with the BindEntry.
	public void updateObject(int cidx, Object x) throws SQLException
	{
        	checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= x;
		addPendingUpdate(cidx,
			new BindEntry("updateObject( $int, java.lang.Object )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateByte($int, $byte), args[0] = columnIndex, args[1] = column value (Byte)
	// and then call addPendingUpdate() with the BindEntry.
	public void updateByte(int cidx, byte x) throws SQLException
	{
        	checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= new Byte(x);
		addPendingUpdate(cidx,
			new BindEntry("updateByte( $int, $byte )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateShort($int, $short), args[0] = columnIndex, args[1] = column value (Short)
	// and then call addPendingUpdate() with the BindEntry.
	public void updateShort(int cidx, short x) throws SQLException
	{
		checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= new Short(x);
		addPendingUpdate(cidx,
			new BindEntry("updateShort( $int, $short )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateInt($int, $int), args[0] = columnIndex, args[1] = column value (Integer)
	// and then call addPendingUpdate() with the BindEntry.
	public void updateInt(int cidx, int x) throws SQLException
	{
		checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= new Integer(x);
		addPendingUpdate(cidx,
			new BindEntry("updateInt( $int, $int )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateLong($int, $long), args[0] = columnIndex, args[1] = column value (Long)
	// and then call addPendingUpdate() with the BindEntry.
	public void updateLong(int cidx, long x) throws SQLException
	{
		checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= new Long(x);
		addPendingUpdate(cidx,
			new BindEntry("updateLong( $int, $long )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateFloat($int, $float), args[0] = columnIndex, args[1] = column value (Float)
	// and then call addPendingUpdate() with the BindEntry.
	public void updateFloat(int cidx, float x) throws SQLException
	{
		checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= new Float(x);
		addPendingUpdate(cidx,
			new BindEntry("updateFloat( $int, $float )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateDouble($int, $double), args[0] = columnIndex, args[1] = column value (Double)
	// and then call addPendingUpdate() with the BindEntry.
	public void updateDouble(int cidx, double x) throws SQLException
	{
		checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= new Double(x);
		addPendingUpdate(cidx,
			new BindEntry("updateDouble( $int, $double )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateBigDecimal($int, java.math.BigDecimal), args[0] = columnIndex, args[1] = column value
	// and then call addPendingUpdate() with the BindEntry.
	public void updateBigDecimal(int cidx, BigDecimal x) throws SQLException
	{
		checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= x;
		addPendingUpdate(cidx,
			new BindEntry("updateBigDecimal( $int, java.math.BigDecimal )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable
	// - Get a BindEntry (updateBytes($int, $byte[]), args[0] = columnIndex, args[1] = column value (byte [])
	// - Call addPendingUpdate() with the BindEntry
	public void updateBytes(int cidx, byte [] x) throws SQLException
	{
        	checkUpdatable();
        	
		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= x;
		addPendingUpdate(cidx,
			new BindEntry("updateBytes( $int, $byte[] )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateDate(int $, java.sql.Date), args[0] = columnIndex, args[1] = column value (java.sql.Date)
	// - Add this Date as a PendingUpdate.
	public void updateDate(int cidx, java.sql.Date x) throws SQLException
	{
		checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= x;
		addPendingUpdate(cidx,
			new BindEntry("updateDate( $int, java.sql.Date )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateTime(int $, java.sql.Time), args[0] = columnIndex, args[1] = column value (java.sql.Time)
	// - Add this Time as a PendingUpdate.
	public void updateTime(int cidx, java.sql.Time x) throws SQLException
	{
		checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= x;
		addPendingUpdate(cidx,
			new BindEntry("updateTime( $int, java.sql.Time )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateTimestamp(int $, java.sql.Timestamp), args[0] = columnIndex, args[1] = column value (java.sql.Timestamp)
	// - Add this BindEntry as a PendingUpdate.
	public void updateTimestamp(int cidx, java.sql.Timestamp x) throws SQLException
	{
		checkUpdatable();

		Object	args []	= new Object [2];
		args[0]	= new Integer(cidx);
		args[1]	= x;
		addPendingUpdate(cidx,
			new BindEntry("updateTimestamp( $int, java.sql.Timestamp )", args));
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateAsciiStream($int, java.io.InputStream, $int), args[0] = columnIndex, args[1] = column value
	// and then call addPendingUpdate() with the BindEntry.
	//
	// length == size of the stream
	public void updateAsciiStream(int cidx, InputStream x, int length) throws SQLException
	{
		checkUpdatable();
		// A null stream is stored as an SQL NULL rather than a stream of the given length.
		if (x == null)
		{
			updateNull(cidx);
		}
		else
		{
			Object	args []	= new Object [3];
			args[0]	= new Integer(cidx);
			args[1]	= new netLengthedInputStream(x, length);
			args[2]	= new Integer(length);
			addPendingUpdate(cidx,
				new BindEntry("updateAsciiStream( $int, java.io.InputStream, $int )", args));
		}
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateCharacterStream($int, Reader, $int), args[0] = columnIndex, args[1] = column value
	// and then call addPendingUpdate() with the BindEntry.
	//
	// length == size of the character stream
	public void updateCharacterStream(int cidx, Reader x, int length) throws SQLException
	{
		checkUpdatable();
		if (x == null)
		{
			updateNull(cidx);
		}
		else
		{
			Object	args []	= new Object [3];
			args[0]	= new Integer(cidx);
			args[1]	= new netLengthedReader(x, length);
			args[2]	= new Integer(length);
			addPendingUpdate(cidx,
				new BindEntry("updateCharacterStream( $int, java.io.Reader, $int )", args));
		}
	}


	// Phase 3.
	//
	// - Verify that the result set is updateable.
	// - Get a BindEntry (updateBinaryStream($int, java.io.InputStream, $int), args[0] = columnIndex, args[1] = column value
	// and then call addPendingUpdate() with the BindEntry.
	//
	// length == size of the stream
	public void updateBinaryStream(int cidx, InputStream x, int length) throws SQLException
	{
		checkUpdatable();
		if (x == null)
		{
			updateNull(cidx);
		}
		else
		{
			Object	args []	= new Object [3];
			args[0]	= new Integer(cidx);
			args[1]	= new netLengthedInputStream(x, length);
			args[2]	= new Integer(length);
			addPendingUpdate(cidx,
				new BindEntry("updateBinaryStream( $int, java.io.InputStream, $int )", args));
		}
	}


	// Phase 3.
	public void updateString(String cidx, String x) throws SQLException
	{
		updateString(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateBoolean(String cidx, boolean x) throws SQLException
	{
		updateBoolean(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateByte(String cidx, byte x) throws SQLException
	{
		updateByte(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateShort(String cidx, short x) throws SQLException
	{
		updateShort(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateInt(String cidx, int x) throws SQLException
	{
		updateInt(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateLong(String cidx, long x) throws SQLException
	{
		updateLong(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateFloat(String cidx, float x) throws SQLException
	{
		updateFloat(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateDouble(String cidx, double x) throws SQLException
	{
		updateDouble(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateBigDecimal(String cidx, BigDecimal x) throws SQLException
	{
		updateBigDecimal(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateBytes(String cidx, byte[] x) throws SQLException
	{
		updateBytes(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateDate(String cidx, Date x) throws SQLException
	{
		updateDate(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateTime(String cidx, Time x) throws SQLException
	{
		updateTime(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateTimestamp(String cidx, Timestamp x) throws SQLException
	{
		updateTimestamp(findColumn(cidx), x);
	}


	// Phase 3.
	public void updateAsciiStream(String cidx, InputStream x, int length) throws SQLException
	{
		updateAsciiStream(findColumn(cidx), x, length);
	}


	// Phase 3.
	public void updateCharacterStream(String cidx, Reader x, int length) throws SQLException
	{
        updateCharacterStream(findColumn(cidx), x, length);
	}


	// Phase 3.
	public void updateBinaryStream(String cidx, InputStream x, int length) throws SQLException
	{
		updateBinaryStream(findColumn(cidx), x, length);
	}


	// Phase 3.
	public void updateNull(String cidx) throws SQLException
	{
		updateNull(findColumn(cidx));
	}


	// Phase 3.
	public void updateObject(String cidx, Object x, int scale) throws SQLException
	{
		updateObject(findColumn(cidx), x, scale);
	}


	// Phase 3.
	public void updateObject(String cidx, Object x) throws SQLException
	{
        updateObject(findColumn(cidx), x);
	}


	// Phase 3.
	//
	// - Verify that the resultset is updateable and not in insert mode.
	// - If there are no pending updates, there is nothing to do.
	// - Position the server on the current row, send the pending updates
	// and update the row.
	//		- on failure, close the result sets if in autocommit mode.
	//		- always clear the pending updates.
	public void updateRow() throws SQLException
	{
		checkUpdatable();

		if (insertMode)
		{
			throw new dbexcpException(25108).getSQLException();
		}

		if (pendingUpdates.size() == 0)
		{
			return;
		}

		synchronized (connection.getMonitor())
		{
			try
			{
				checkOpen();

				//
				// Position on the current row.
				//
				Object[] args = new Object[1];
				// The server cursor may not sit on this row, so it is positioned on blockStart +
				// rowIndex before the updates are sent.
				args[0] = new Integer(blockStart + rowIndex);
				sendMethodRequestByID(connection, output, (short) 99, args);
				handlePrimitiveResponse(connection, input);

				flushPendingUpdates();

				sendMethodRequestByID(connection, output, (short) 100, null);
				handlePrimitiveResponse(connection, input);

				connection.closeUnheldResultSets();
			}
			catch (SQLException e)
			{
				connection.closeAllResultSetsIfAutoCommit();
				throw e;
			}
			finally
			{
				// Pending updates are dropped even if the update failed. originalRow is kept.
				clearPendingUpdates();
			}
		}
	}


	// Phase 3.
	//
	// - Verify that the resultset is updateable and in insert mode.
	// - If the pendingUpdates Vector is zero in size then nothing to do, return.
	// - Synchronize on the connection and
	//		- allocate an insert row at the server.
	//		- send the pending updates.
	//		- insert the row.
	//		- on failure, close the result sets if in autocommit mode.
	//		- always clear the pending updates and the current row.
	public void insertRow() throws SQLException
	{
		checkUpdatable();

		if (!insertMode)
		{
			throw new dbexcpException(25108).getSQLException();
		}

		if (pendingUpdates.size() == 0)
		{
			return;
		}
		
		synchronized (connection.getMonitor())
		{
		    checkOpen();
		    try
		    {
		    
			    //
			    // Allocate the insert row.
			    //
				sendMethodRequestByID(connection, output, (short) 101, null);
				handlePrimitiveResponse(connection, input);
		
				//
				// Set all of the columns.
				//
				flushPendingUpdates();
		
				//
				// Insert this row.
				//
				sendMethodRequestByID(connection, output, (short) 102, null);
				handlePrimitiveResponse(connection, input);

				//			
				// close any unheld resultsets.
				//
				connection.closeUnheldResultSets();
			}
			catch (SQLException e)
			{
				connection.closeAllResultSetsIfAutoCommit();
				throw e;
			}
			finally
			{
		    	clearPendingUpdates();
		    	// Clearing the row makes the next getter in insert mode build a fresh, empty
		    	// insert row.
		    	currentRow = null;
		    }
		}
	}


	// Phase 3.
	//
	// - Verify that the resultset is updateable and not in insert mode.
	// - Position the server on the current row and delete it.
	public void deleteRow() throws SQLException
	{
		checkUpdatable();
	
	    if (insertMode)
	    {
	        throw new dbexcpException(25108).getSQLException();
	    }

		synchronized (connection.getMonitor())
		{
		    try
		    {
		    	checkOpen();

		    	Object[] args = new Object[1];
			    args[0] = new Integer(blockStart + rowIndex);
				// The position request is written without flushing so both requests go out
				// together. Their two responses are then read in the same order.
				sendMethodRequestByIDNoFlush(connection, output, (short) 99, args);
				sendMethodRequestByID(connection, output, (short) 103, null);

				handlePrimitiveResponse(connection, input);
				handlePrimitiveResponse(connection, input);

				//
				// close any unheld resultsets.
				//	
				connection.closeUnheldResultSets();
		
				// Clear the values of the deleted row.
                //
    			for (int i = 0 ; i < currentRow.length ; i++)
    			{
    				// currentRow is the same array held in the cached block, so the deleted row
    				// reads as all nulls until the block is refetched.
    				currentRow[i] = null;
    			}
			}
			catch (SQLException e)
			{
				connection.closeAllResultSetsIfAutoCommit();
				throw e;
			}
			finally
			{
		    	clearPendingUpdates();
			}
		}
	}


	// Phase 3.
	//
	// - Verify that the resultset is updateable and not in insert mode.
	// - Restore the original row values and discard the pending updates.
	public void cancelRowUpdates() throws SQLException
	{
		checkUpdatable();

	    if (insertMode)
	    {
	        throw new dbexcpException(25108).getSQLException();
	    }

	    // Return the current row to original values
	    // The pendingUpdates is non-zero in size if the current row is dirty.
	    //
		if (pendingUpdates.size() > 0)
		{
			// Only a row with queued updates has a valid backup, so the values are restored only
			// in that case.
			for (int i = 0 ; i < currentRow.length ; i ++)
			{
				currentRow[i] = originalRow[i];
			}
		}
	    clearPendingUpdates();
	}


	// Phase 3.
	//
	// - Verify that this resultset is open, of type TYPE_SCROLL_SENSITIVE
	// and not in insert mode.
	// - Position the server on the current row, refresh it and
	// re-read the column values into the cached block.
	public void refreshRow() throws SQLException
	{
		checkOpen();

		if (resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE)
		{
			throw new dbexcpException(25019).getSQLException();
		}
	    if (insertMode)
	    {
	        throw new dbexcpException(25108).getSQLException();
	    }
	    
		synchronized (connection.getMonitor())
		{
		    checkOpen();
    
			//
			// Position on the current row.
			//
			Object[] args = new Object[1];
			args[0] = new Integer(blockStart + rowIndex);
			sendMethodRequestByID(connection, output, (short) 99, args);
			handlePrimitiveResponse(connection, input);
			
			//
			// Refresh this row from the server.
			//
			sendMethodRequestByID(connection, output, (short) 171, null);
			// Both the position and the deleted flag must be read off the stream, even though only
			// the column values that follow are kept.
			int 		realPosition =  ((Integer)handlePrimitiveResponse(connection, input)).intValue();
			boolean		wasDeleted = ((Boolean)handlePrimitiveResponse(connection, input)).booleanValue();
		
			// The column values follow in the same response, hence no per-column requests.
			Object [] values = readRowValues(true);
			rows.setElementAt(values, (int)rowIndex);
		    setCurrentRow(rowIndex);
		}
	}


	// Phase 3.
	//
	// - Verify that this resultset is open
	// - Position the server on the current row and ask whether it was updated.
	// - The response will be a boolean.
	public boolean rowUpdated() throws SQLException
	{
		checkOpen();

		boolean		updated	= false;
		synchronized (connection.getMonitor())
		{
		    checkOpen();
			//
			// Position at the current row.
			//
		    Object[] args = new Object[1];
		    args[0] = new Integer(blockStart + rowIndex);
			// Two requests are sent together. The first response only confirms the positioning.
			sendMethodRequestByIDNoFlush(connection, output, (short) 99, args);
			sendMethodRequestByID(connection, output, (short) 172, null);
			handlePrimitiveResponse(connection, input);
			updated =	((Boolean)handlePrimitiveResponse(connection, input)).booleanValue();
		}
		return (updated);
	}


	// Phase 3.
	//
	// - Always return false
	public boolean rowInserted() throws SQLException
	{
		// No internals exist within the resultset that will tell use whether or not
		// an insert has taken place.
		//
		return false;
	}	

	// Phase 3.
	//
	// - Verify that this resultset is not closed
	// - Position the server on the current row and ask whether it was deleted.
	// - The response will be a boolean.
	public boolean rowDeleted() throws SQLException
	{
		checkOpen();

		boolean		deleted	= false;
		synchronized (connection.getMonitor())
		{
		    checkOpen();

	    	Object[] args = new Object[1];
	    	args[0] = new Integer(blockStart + rowIndex);

			sendMethodRequestByID(connection, output, (short) 99, args);
		    handlePrimitiveResponse(connection, input);

			sendMethodRequestByID(connection, output, (short) 173, null);
			deleted	= ((Boolean)handlePrimitiveResponse(connection, input)).booleanValue();
		}
		return (deleted);
	}


	// Phase 3.
	public int getType() throws SQLException
	{
		checkOpen();

		return (resultSetType);
	}
	
	
	// Phase 3.
	public int getConcurrency() throws SQLException
	{
		checkOpen();

		return (concurrency);
	}


	// Phase 3.
	public Statement getStatement() throws SQLException
	{
		checkOpen();

		return (statement);
	}


	// Phase 3.
	public int getFetchDirection() throws SQLException
	{
		checkOpen();

		 int direction;
		 synchronized (connection.getMonitor())
		 {
		 	checkOpen();

		 	// The direction is always taken from the server, not from fetchDirection.
		 	sendMethodRequest(connection,
				output,
				"getFetchDirection()",
				null);
			direction	= ((Integer)handlePrimitiveResponse(connection, input)).intValue();
		 }
		 return direction;
	}


		
	// Phase 3.
	//
	// Validate the direction (FETCH_REVERSE requires a scrollable resultset),
	// send it to the server and store it.
	public void setFetchDirection(int direction) throws SQLException
	{
		switch (direction)
		{
			case FETCH_FORWARD:
			{
				checkOpen();

				// These provisional values are overwritten by the requested direction once the
				// server accepts it. A failed server call leaves the provisional value in place.
				this.fetchDirection = 1;
				break;
			}
			case FETCH_REVERSE:
			{
				checkScrollable();

				this.fetchDirection = 2;
				break;
			}
			case FETCH_UNKNOWN:
			{
				checkOpen();

				this.fetchDirection = 4;
				break;
			}
			default:
			{
				throw new dbexcpException(25218).getSQLException();
			}
		}
		
		synchronized (connection.getMonitor())
		{
			checkOpen();

			Serializable[] args = new Serializable[1];
			args[0] = new Integer(direction);
			sendMethodRequest(connection,
				output,
				"setFetchDirection( $int )", 
				args);
			handlePrimitiveResponse(connection, input);
		}
		
		this.fetchDirection = direction;
	}


	// Phase 3.
	public int getFetchSize() throws SQLException
	{
		checkOpen();

		return fetchSize;
	}
	
			
	// Phase 3.
	public void setFetchSize(int rows) throws SQLException
	{
		checkOpen();

		// Negative sizes are rejected before any request is sent.
		if (rows < 0)
		{
			throw new dbexcpException(86031, new Object [] {new Integer(rows)}).getSQLException();
		}
		
		synchronized (connection.getMonitor())
		{
			checkOpen();

			Serializable[] args = new Serializable[1];
			args[0] = new Integer(rows);
			sendMethodRequest(connection,
				output,
				"setFetchSize( $int )", 
				args);
			handlePrimitiveResponse(connection, input);
		}
		
		// A size of 0 is passed to the server, but locally it means the connection's default block
		// size.
		if (rows > 0)
		{
			fetchSize = rows;
		}
		else
		{
			fetchSize = m_fetchBlockSize;
		}
	}

	
	public URL getURL(int columnIndex) throws SQLException
	{
		unsupported("getURL");
		return (null);
	}
			

	public URL getURL(String columnName) throws SQLException
	{
		unsupported("getURL");
		return (null);
	}

	
	public void updateRef(int columnIndex, Ref ref) throws SQLException
	{
		unsupported("updateRef");
	}
		
	public void updateRef(String columnName, Ref ref) throws SQLException
	{
		unsupported("updateRef");
	}
	
	public void updateBlob(int columnIndex, Blob blob) throws SQLException
	{
		unsupported("updateBlob");
	}
		
	public void updateBlob(String columnName, Blob blob) throws SQLException
	{
		unsupported("updateBlob");
	}
	
	public void updateClob(int columnIndex, Clob clob) throws SQLException
	{
		unsupported("updateClob");
	}
		
	public void updateClob(String columnName, Clob clob) throws SQLException
	{
		unsupported("updateClob");
	}

	public void updateArray(int columnIndex, Array array) throws SQLException
	{
		unsupported("updateArray");
	}
		
	public void updateArray(String columnName, Array array) throws SQLException
	{
		unsupported("updateArray");
	}

    private void unsupported(String function) throws SQLException
    {
        try
        {
            throw new dbexcpException(86009, "p_Function");
        }
        catch (dbexcpException e)
        {
            throw e.getSQLException();
        }
    }

	// ================
	// Internal methods
	// ================

	//
	// If the resultset is not currently associated with an XA transaction,
	// then we need to mark this resultset for pending release.  
	//
	void markPendingRelease()
	{
		// A set tied to an XA transaction is never marked, so it stays open across the release.
		if (xaTransactionId != 0)
		{
			return;
		}

		pendingRelease = true;
	}


	boolean isHoldable()
	{
	    return (holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT);
	}
	
	
	void checkOpen() throws SQLException
	{
		// A set marked for release is closed lazily here, on first use, without a server call.
		// Every public entry point therefore sees a released set as closed.
		releasePending(); 

		if ( closed )
		{
			throw new dbexcpException(86018).getSQLException();
		}
	}
	
	
	protected final netJDBCConnection	getNetJDBCConnection()
	{
		return connection;
	}
	
	protected final DataOutputStream	getDataOutputStream()
	{
		return output;
	}

	protected final DataInputStream		getDataInputStream()
	{
		return input;
	}

	protected void	finalize() throws Throwable
	{
		if (!connection.isClosed())
		{
			if (!closed)
			{
				//
				// cleanup memory associated with this result set.
				//
				discardRows();

				//
				// cleanup server storage associated with this resultset
				//
				synchronized (connection.getMonitor())
				{
					// Rechecked under the monitor, since the connection may close between the
					// first check and acquiring the lock.
					if (!connection.isClosed())
					{
						if (!closed)
						{
							sendMethodRequestByID(connection, output, (short) 176, null);
							handlePrimitiveResponse(connection, input);
						}
					}
				}

			}
			closed	= true;
		}
	}

	// ================
	// Private methods
	// ================

	private Object getObjectValue(int columnIndex, int type, int scale) throws SQLException
	{
		checkColumn(columnIndex);


		//
		wasNull = false;
		// Cleared here because the typed getters below may set it, and each branch decides null
		// from it.
		switch (type)
		{
			case Types.BIT:
			case Types.BOOLEAN:
			{
				boolean 	value = getBoolean(columnIndex);
				return (wasNull) ? null : new Boolean(value);
			}

			case Types.TINYINT:
			case Types.INTEGER:
			// All three small integer types come back as Integer, never as Byte or Short.
			case Types.SMALLINT:
			{
				int 	value = getInt(columnIndex);
				return (wasNull) ? null : new Integer(value);
			}

			case Types.BIGINT:
			{
				long 	value = getLong(columnIndex);
				return (wasNull) ? null : new Long(value);
			}

			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			{
				return getBytes(columnIndex);
			}

			case Types.LONGVARCHAR:
			{
				Clob	clob	= getClob(columnIndex);
				if (wasNull)
				{
					return null;
				}
				// A LONGVARCHAR value is returned as a String, not as a Clob.
				return clob.getSubString(1L, (int) clob.length());
			}

			case Types.CHAR:
			case Types.VARCHAR:
			{
				return getString(columnIndex);
			}

			case Types.NUMERIC:
			case Types.DECIMAL:
			{
				BigDecimal	result	= getBigDecimal(columnIndex, scale);
				return (result);
			}

			// FLOAT columns are returned as Double, parsed from the text form.
			case Types.FLOAT:
			{
				String	value	= getString(columnIndex);
				return (wasNull) ? null : new Double(value);
			}

			case Types.REAL:
			{
				float	value = getFloat(columnIndex);
				return (wasNull) ? null : new Float(value);
			}

			case Types.DOUBLE:
			{
				double	value  = getDouble(columnIndex);
				return (wasNull) ? null : new Double(value);
			}

			case Types.DATE:
			{
				java.sql.Date value = getDate(columnIndex);
				return value;
			}

			case Types.TIME:
			{
				java.sql.Time value = getTime(columnIndex);
				return value;
			}

			case Types.TIMESTAMP:
			{
				java.sql.Timestamp value = getTimestamp(columnIndex);
				return value;
			}

			//
			// Deserialize the object; fall back to a Blob when the
			// bytes are not a valid object stream.
			//
			case Types.OTHER:
			case Types.BLOB:
			{
				byte [] 				value	= getBytes(columnIndex);
				Object					obj = null;
				if (wasNull)
				{
					return null;
				}
				try
				{
					ByteArrayInputStream	in	= new ByteArrayInputStream(value);
					// Bytes that deserialize are returned as that object. Anything that fails to
					// deserialize, for any reason, comes back as a jdbcBlob of the raw bytes.
					obj	= (new ObjectInputStream(in)).readObject();
				}
				catch (Exception e)
				{
					obj	= new jdbcBlob(value);
				}

				return (obj);

			}

			case Types.CLOB:
			{
				return getClob(columnIndex);
			}


		}

		// Types not listed, such as ARRAY, give null without setting wasNull.
		return null;
	}

	
	
	
	// skipNetCall: the column values follow in the response already, so
	// no request is sent for them.
	Object[] readRowValues(boolean skipNetCall) throws SQLException
	{
		// Values are read column by column in index order, matching how the server writes them.
		// When skipNetCall is true nothing is requested and the values are assumed to be already
		// in the response.
		int				cidx 		= 0;

		//
		// Get all column values.
		//
		Object	[]	values	= new Object[metaData.getColumnCount()];
		for (int i = 0 ; i < values.length ; i++)
		{
			cidx	= i + 1;
			Object	[]	args	= new Object [1];
			args[0]	= new Integer(cidx);
			switch (columnTypes[i])
			{
				case Types.TINYINT:
				case Types.INTEGER:
				case Types.SMALLINT:
				{
					synchronized (connection.getMonitor())
					{
						if (!skipNetCall)
						{
							sendMethodRequestByID(connection, output, (short) 169, args);
						}
						values[i]	= handlePrimitiveResponse(connection, input);
					}

					break;
				}

				case Types.BIGINT:						
				{
					synchronized (connection.getMonitor())
					{
						if (!skipNetCall)
						{
							sendMethodRequestByID(connection, output, (short) 170, args);
						}
						values[i]	= handlePrimitiveResponse(connection, input);
					}

					break;
				}

				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				case Types.BINARY:
				case Types.LONGVARCHAR:
				case Types.BLOB:
				case Types.CLOB:
				{
					// Stream-type columns never send a request, even when skipNetCall is false.
					// Their value must already be waiting in the response.
					values[i]	= (netLengthedInputStream)handlePrimitiveResponse(connection, input);

					break;
				}

				default:
				{
					synchronized (connection.getMonitor())
					{
						if (!skipNetCall)
						{
							sendMethodRequestByID(connection, output, (short) 168, args);
						}
						values[i]	= handlePrimitiveResponse(connection, input);
					}

					break;
				}
			}
		}

		return (values);
	}



	//
	// - Parse the column value as a timestamp.  Character columns are
	// parsed as the requested sqlType.
	//
	private java.util.Date parseTemporal(int cidx, int sqlType) throws SQLException
	{
		try
		{
			String	value	= getString(cidx);

			if (value == null)
			{
				return null;
			}
			else
			{
				StringBuffer	sb			= new StringBuffer("");
				int				paramType 	= getMetaData().getColumnType(cidx);

				// overwrite it with the forced value, if it's a character type.
				//
				if ((paramType == Types.CHAR) || (paramType == Types.VARCHAR))
				{
					paramType = sqlType;
				}

				// Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss[.f...]". A date gets midnight
				// appended and a time gets the fixed day prefixed, so all three types parse the
				// same way.
				if (paramType == Types.DATE)
				{
					sb.append(value.trim());
					sb.append(" 00:00:00");
				}
				else if (paramType == Types.TIME)
				{
					sb.append("1970-01-01 ");
					sb.append(value.trim());
				}
				else if (paramType == Types.TIMESTAMP)
				{
					sb.append(value.trim());
				}
				else
				{
					throw new dbexcpException(25015);
				}

				value = sb.toString();
				// Malformed text makes valueOf throw IllegalArgumentException, which the catch
				// below reports as 86016. The result is always a Timestamp, which getTimestamp()
				// relies on when it casts.
				return (Timestamp.valueOf(value));
			}
		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}
		catch (Exception e)
		{
			throw new dbexcpException(86016, new Object [] {e.toString()}).getSQLException();
		}
	}


	/**
	 * Replaces the cached block with rows fetched from the server starting at startPosition. It
	 * returns false and leaves no cursor position (blockStart and rowIndex -1, positionState 0)
	 * when nothing came back. A failure after at least one row was read does not throw here; it is
	 * kept in pendingException and raised once the cursor moves past the rows that did arrive.
	 */
	private boolean fetchBlock(int startPosition, short methodID) throws SQLException
	{
		int         fetchCount   = 0;
		pendingException = null;

		try
		{
			Object[]	args	= new Object[1];
			args[0]		= new Integer(startPosition);
	
			sendMethodRequestByID(connection, output, methodID, args);
			// The request is sent before the old block is discarded. Discarding closes every
			// stream held by cached rows, so any stream handed out from the previous block is
			// unusable from here on.
			discardRows();

			// The cached block's layout follows the fetch direction in force at fetch time. A
			// later setFetchDirection changes how blocks are read only after the next fetch.
			direction			= fetchDirection;
	
			Object 		element 	= handlePrimitiveResponse(connection, input);
			int		blockFetchSize 	= ((Integer)element).intValue();

         	//
         	// blockFetchSize is the number of rows that the server
         	// is prepared to return.
         	//
         	super.setBlobBufferSize(blockFetchSize);

			for (fetchCount = 0 ; fetchCount < blockFetchSize ; fetchCount++)
			{
				element	= handlePrimitiveResponse(connection, input);
				if (!(((Boolean)element).booleanValue()))
				{
					endOfData = true;
					// The end-of-data flag is counted as well, so fetchCount is one more than the
					// rows added when the server runs out. The blockStart arithmetic below relies
					// on that count.
					fetchCount++;
					break;
				}
		
				Object[] values	= readRowValues(true);
				rows.addElement(values);
			}
	    }
	    catch (SQLException e)
	    {
	    	// Rows read before the failure stay cached and usable. If none were read, the error is
	    	// thrown right away below.
	    	pendingException = e;
	    }
	    
		if (rows.size() == 0)
		{
		    if (pendingException != null)
		    {
		    	//
				// If we had a problem and nothing came back... throw
				//
		    	SQLException	throwIt = pendingException;
		    	pendingException = null;
		    	throw throwIt;
		    }
		    
		    //
		    // No rows were returned.
		    //
			blockStart			= -1;
			rowIndex			= -1;
			positionState	= 0;
			
			return false;
		}

		//
		// If the absolute position is not negative, then we set the blockStart to
		// this position.
		//
		// For negative positions and MAX_POSITION we ask the server for the row.
		//
		if ((startPosition < 0) || (startPosition == MAX_POSITION))
		{
			if (direction == FETCH_REVERSE)
			{
				// positionState must be 0 before getRow(), otherwise getRow() would answer from
				// the stale blockStart and rowIndex instead of asking the server.
				positionState = 0;
				blockStart 		= getRow() + fetchCount - 1;
			}
			else
			{
				positionState = 0;
				// Positions past either end are resolved by the server's current row. For example,
				// a forward fetch of 10 rows where the server reports row 100 gives blockStart =
				// 100 - 10 + 1 = 91.
				blockStart		= getRow() - fetchCount + 1;
			}
        }
		else
        {
			blockStart = startPosition;
		}

		rowIndex			= 0;
		positionState	= 1;

		// Forward only result sets keep the block start at zero.
		//
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
		{
		    // A forward-only set keeps blockStart at 0, so blockStart + rowIndex there is an index
		    // into the block, not a row number. next() depends on this when it asks for the next
		    // block.
		    blockStart = 0; 	
		} 		
		
		return true;
	}
	

    private void setCurrentRow(int rowIndex) throws SQLException
    {
    	// An empty cache leaves no current row instead of failing on elementAt().
    	if (rows.size() == 0)
    	{
    		currentRow	= null;
    	}
    	else
    	{
	    	currentRow	= (Object [])rows.elementAt(rowIndex);
	    }
    }
    
    private void discardRows() throws SQLException
    {
    	try
   		{
   			for (int i = 0 ; i < rows.size() ; i++)
   			{
	   			// currentRow doubles as the loop variable and is left null afterwards, so no row
	   			// is current after a discard.
	   			currentRow = (Object [])rows.elementAt(i);
	            for (int j = 0 ; j < currentRow.length ; j++)
				{
	                if (currentRow[j] instanceof netLengthedInputStream)
	                {
	                	((netLengthedInputStream)currentRow[j]).close();
	                }
				}
			}
			rows.removeAllElements();
   			

   			//
   			// reset the blob buffer
   			//
		    super.resetBlobBufferSize();
		    currentRow	= null;
	   	}
   		catch (IOException e)
		{
			throw new dbexcpException(86021, new Object [] {"getStream()", e.toString()}).getSQLException();
		}

    }
    
	private String	truncateString(String value)
	{
		// Limit it to the maximum field size.
		//
		if (maxFieldSize != 0)
		{
			if (value.length() > maxFieldSize)
			{
				value = new String(value.substring(0, maxFieldSize));
			}
		}

		return (value);
	}
	
	private byte [] truncateBytes(byte[] value)
	{
		// Limit it to the maximum field size.
		//
		if (maxFieldSize != 0)
		{
			// Worked example: with maxFieldSize 4, bytes {1,2,3,4,5} become {1,2,3,4}.
			if (value.length > maxFieldSize)
			{
				byte []	tempValue	= new byte[maxFieldSize];

				System.arraycopy(value, 0, tempValue, 0, maxFieldSize);
				value = tempValue;
			}
		}
		return (value);
	}	
	
	
			
	//=========================
	// INSERT/UPDATE handling
	//=========================
	private void clearPendingUpdates()
	{
	    if (pendingUpdates != null)
	    {
	        pendingUpdates.removeAllElements();
	    }
	}
	private void flushPendingUpdates() throws SQLException
	{
	    try
	    {
			int				requestCount	= 0;
	
			BindEntry		entry;
			
			//
			// Flush all pending updates to the server and confirm completion.
			//
			synchronized (connection.getMonitor())
			{
				for (Enumeration updates = pendingUpdates.elements(); updates.hasMoreElements() ; )
				{
					entry = (BindEntry)updates.nextElement();
		
					Object[] args = entry.getArgs();	
					// All updates are written without flushing and sent together. One response per
					// request is read afterwards, in the same order.
					sendMethodRequestNoFlush(connection,
						output,
						entry.getMethod(),
						args);
		
					requestCount++;
	
					if (args.length > 1)
					{
						// The spooled copies are closed once written, since nothing reads them
						// after the send.
						if (args[1] instanceof netLengthedInputStream)
						{
							((netLengthedInputStream)args[1]).close();
						}
						else if (args[1] instanceof netLengthedReader)
						{
							((netLengthedReader)args[1]).close();
						}
					}
				}
				// Pending updates are cleared before the responses are read, so an error response
				// still leaves the queue empty.
				flushOutput(output);
				clearPendingUpdates();
				
				for (int r = 0 ; r < requestCount ; r++)
				{
					handlePrimitiveResponse(connection, input);
				}
			} // sync (connection.getMonitor())
	    }
	    catch (IOException e)
	    {
			// An I/O error leaves the stream out of step with the server, so the whole connection
			// is closed.
			connection.close();
			throw new dbexcpException(2006, "flushBindVariables(...) : " + e.toString()).getSQLException();
	    }
		
		
	}
	private void addPendingUpdate(int cidx, BindEntry updateEntry) throws SQLException
	{
		// add this UPDATE / SET to the list of pending updates.
		pendingUpdates.addElement(updateEntry);

		// The first update to a row backs it up into originalRow for cancelRowUpdates(). Every
		// update is also applied to currentRow so getters see it before updateRow(). In insert
		// mode with no row built yet the update is only queued, and checkColumn replays it later.
		if (!insertMode && currentRow != null)
		{
			//
			// see if we need to make a backup of the current row
			//
			if (originalRow == null)
			{
		        originalRow = new Object [currentRow.length];
			}

		    // The backup is taken only on the first queued update, so it holds the row as it was
		    // before any change.
		    if (pendingUpdates.size() == 1)
		    {
		        for (int i = 0 ; i < currentRow.length ; i ++)
		        {
		            originalRow[i] = currentRow[i];
		        }
		    }
		    applyUpdate(cidx, updateEntry);
		}
		else if (insertMode && currentRow != null)
		{
		    // 
		    // apply the value to the insert row
		    //
		    applyUpdate(cidx, updateEntry);
		}
	}

	private void applyUpdate(int cidx, BindEntry updateEntry) throws SQLException
	{
	    //
	    // Store the update in the current row.  Streams are copied to
	    // a temporary file so that they can be read again.
	    //
	    try
	    {
			Object[]	args = updateEntry.getArgs();
    
				// A single argument is the column index alone, which is an updateNull entry.
				if (args.length == 1)
				{
					currentRow[cidx-1] = null;
				}
				else if (args[1] instanceof netLengthedReader)
				{
					// A character stream can be read only once, so it is spooled to a temp file.
					// Both the queued bind entry and the cached row then read from that copy.
					File 		tmpEncode 		= fileTempFile.constructTempFile("net", null);
					FileOutputStream 		encodeOut 		= fileTempFile.createFileOutputStream(tmpEncode);
	
					netLengthedReader reader	= ((netLengthedReader)args[1]); 
	                int				  length	= ((Integer)args[2]).intValue();
	
	                int				  chunkSize = 4096;
	                
	                char []			  chars		= new char[chunkSize];
					byte [] 		  bytes 	= null;
					
					int				  charCount = 0;
					int				  byteCount	= 0;
					
					while (length > 0)
					{
						charCount = reader.read(chars, 0, chunkSize);
						if (charCount == -1)
							break;
						
						length 		-= charCount;
						// Each chunk is encoded as UTF-8, so byteCount can exceed the character
						// length. For example, 2 characters "aé" become 3 bytes. The cached row
						// uses the byte count while the bind entry keeps the character count.
						bytes 		= new String(chars, 0, charCount).getBytes("UTF8");
						
						encodeOut.write(bytes, 0, bytes.length);
						byteCount	+= bytes.length;
					}
	
					encodeOut.close();
				    
				    fileTempFile			tmpEncode2	= filePrivilegedAccess.createTempFile(tmpEncode, "rw");
	    		    args[1]	= new netLengthedReader(new InputStreamReader(filePrivilegedAccess.createTempFileInputStream(tmpEncode2), "UTF8"), ((Integer)args[2]).intValue());
	    		    // The bind entry's stream is replaced so flushPendingUpdates() sends the
	    		    // spooled copy, not the caller's consumed reader.
	    		    currentRow[cidx-1] = new netLengthedInputStream(filePrivilegedAccess.createTempFileInputStream(tmpEncode2), byteCount);
	    		    
				}
				else if (args[1] instanceof netLengthedInputStream)
				{
					File 		tmpEncode 		= fileTempFile.constructTempFile("net", null);
					FileOutputStream 		encodeOut 		= fileTempFile.createFileOutputStream(tmpEncode);
	
					netLengthedInputStream stream	= ((netLengthedInputStream)args[1]); 
					int		length	= ((Integer)args[2]).intValue();
	
			        byte [] 		  bytes		= new byte[4096];
					int 			  count		= 0;
					
					while (length > 0)
					{
						count 		= stream.read(bytes, 0, 4096);
						if (count == -1)
						{
							break;
						}
						length 		-= count;
						
						encodeOut.write(bytes, 0, count);
					}
					encodeOut.close();
				    
				    fileTempFile			tmpEncode2	= filePrivilegedAccess.createTempFile(tmpEncode, "rw");
	    		    // Binary streams are copied the same way. Both copies use the caller's
	    		    // declared length even if the stream ended sooner.
	    		    args[1]	= new netLengthedInputStream(filePrivilegedAccess.createTempFileInputStream(tmpEncode2), ((Integer)args[2]).intValue());
	    		    currentRow[cidx-1] = new netLengthedInputStream(filePrivilegedAccess.createTempFileInputStream(tmpEncode2), ((Integer)args[2]).intValue());
	    		    
				}
				else
				{
					currentRow[cidx-1] = args[1];
				}
			}
			catch (IOException e)
			{
				throw new dbexcpException(86021, new Object [] {"addBind()", e.toString()}).getSQLException();
			}
			catch (dbexcpException e)
			{
				throw e.getSQLException();
			}	    
	}


	private void closeRemote(boolean releaseConnectionLock) throws SQLException
	{
		if (connection.isClosed() || closed)
		{
			return;
		}
		
		synchronized (connection.getMonitor())
		{
			// Checked again under the monitor because another thread may have closed the set or
			// the connection while this one waited.
			if (connection.isClosed() || closed)
			{
				return;
			}
			sendMethodRequestByID(connection, output, (short) 177, null);
			handlePrimitiveResponse(connection, input);
			
			if (metaData != null)
			{
				metaData.release();
				metaData = null;
			}
			
			closed = true;
		}
	}
	
	private void releasePending() throws SQLException
	{
		 if (pendingRelease)
		 {
			 // Rows are discarded only if the set was not already closed. The statement reference
			 // is dropped either way.
			 if (!closed)
			 {
				 //
				 // cleanup memory associated with this result set.
				 //
				 discardRows();
			 }
			
			 //
			 // clear the statement reference so it doesn't keep it around
			 //
			 statement	= null;
		
			 closed	= true;
			 pendingRelease	= false;
		 }
	}

	// Confirm that there is a current row (or insert mode) and that the
	// XA transaction has not changed.
	private void checkRowValid() throws SQLException
	{
		checkOpen();

		// Insert mode needs no cached row because checkColumn builds one. Outside insert mode a
		// null row means the cursor is before the first row, after the last, or past an empty
		// fetch.
		if (((currentRow == null) && !insertMode)|| (connection.getCurrentXATransactionId() != xaTransactionId))
		{
			throw new dbexcpException(86028).getSQLException();
		}
	}
	
	// Confirm that the specified column is valid by checking if the cursor is placed on a valid row.
	// Clear the wasNull() flag and then verify that the specified column index is valid for the number
	// of columns in the current row.
	//
	private void checkColumn(int cidx) throws SQLException
	{
	    checkOpen();
	    checkRowValid();

	    // Every getter clears wasNull here before reading, so a value that skips the null checks
	    // still reports not-null.
	    wasNull = false;
	    try
	    {
	    	if (insertMode)
	    	{
	    	    if (currentRow == null)
	    	    {
			        // Initialize a new insert row and apply the
			        // pending updates to it.
			        //
	    	        currentRow = new Object [columnTypes.length];
	
	    	        for (int i = 0 ; i < pendingUpdates.size() ; i++)
	    	        {
	    	            BindEntry	bindEntry = (BindEntry)pendingUpdates.elementAt(i);
	                	applyUpdate(((Integer)(bindEntry.getArgs()[0])).intValue(), bindEntry);
	    	        }
	    	    }
	    	}
	    	else if (cidx <= 0 || cidx > currentRow.length)
		    {
		        throw new dbexcpException(86015, Integer.toString(cidx));
		    }
		}
	    catch (dbexcpException e)
	    {
	        throw e.getSQLException();
	    }
	}

	private void checkUpdatable() throws SQLException
	{
	    checkOpen();

	    // Updates are only allowed on an updatable resultset.
	    //
		if (concurrency != ResultSet.CONCUR_UPDATABLE)
		{
			throw new dbexcpException(25019).getSQLException();
		}
	}

	private void checkScrollable() throws SQLException
	{
	    checkOpen();
	    
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
		{
			throw new dbexcpException(25019).getSQLException();
		}
	}

}
