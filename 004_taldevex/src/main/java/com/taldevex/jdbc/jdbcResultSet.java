package com.taldevex.jdbc;

import com.taldevex.api.apiResultHeader;
import com.taldevex.api.apiResultSet;
import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
JDBC class which implements a forward-only ResultSet.<br> 
*/
public class jdbcResultSet implements java.sql.ResultSet {

	/** the current row */
	private apiResultSet m_result;
				
	/** the statement we are associated with */
	private jdbcStatement m_stmt;
				
	/** an implementation of the metaData object */
  private jdbcResultSetMetaData m_rsmd; 
    	
    /** whether the last column read was SQL NULL */
  private boolean m_wasNull;
	/**
	 * Set by close(), including when next() runs past the last row. Once true, next() throws
	 * dbexcpInvalidatedResultSet and a further close() returns at once.
	 */
	private boolean m_isClosed = false;
	
    /**
	access a column by name in this case it is needed for the metaData
	@param name	the column name to access
	@return		the column number of the requested col
	@exception SQLException		if the name is not found
	*/
	public int findColumn( String name) throws SQLException {
		// The header numbers columns from 0 and JDBC numbers them from 1, so the result is shifted
		// by one. A name at header position 0 gives column 1. The getters subtract the one again.
		try {
			return m_rsmd.columnNumber(name) + 1;
		}	catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}
	/**
	Returns the column value as an object of the column's JDBC type.
	@param i	the column index
	@return the converted object
	@exception SQLException if the data can't be read
	*/
	public Object getObject(int i) throws SQLException {
		// The JDBC type comes from the column's meta data. Scale -1 keeps a DECIMAL or NUMERIC
		// value exactly as stored, instead of rounding it the way getObject(i, type) does with
		// scale 0.
		return getObject(i, this.getMetaData().getColumnType(i), -1);
	}
	/**
	Returns a "double" field.
	@param 	index	the column index
	@return the double in column "index"
	@exception SQLException if the format was unusable
	*/
	public double getDouble(int index) throws SQLException {
		try {
			String value;
			// The row data is addressed from 0, hence index-1. This throws dbexcpInvalidRsState
			// when there is no current row.
			value = currentRow().getResultSetRowDataString(index-1);
			m_wasNull = (value == null);
			if (value == null)
				return 0;
			// Double parsing ignores leading and trailing whitespace. Any other text, such as an
			// empty string, ends in error 25015.
			return new Double(value).doubleValue();
		}
		catch (dbexcpException e){
			throw e.getSQLException();
		}
		catch ( java.lang.NumberFormatException wNFE ) {
			throw new dbexcpException( 25015 /*Wrong format*/ ).getSQLException();
		}
	}
	/**
	@param 	name	the name of the field the value is needed for
	@return the double in column "name"
	@exception SQLException if the name is not found, or the format was unusable
	*/
	public double getDouble(java.lang.String name) throws SQLException {
		return getDouble(findColumn(name));
	}
	/**
	Convert column value into an object of the requested JDBC Type, with scale 0.
	@param i	the column index.
	@param type	JDBC Type
	@return the converted object.
	@exception SQLException if can't get data
	*/
	public Object getObject(int i, int type) throws SQLException {
		// Scale 0 rounds a DECIMAL or NUMERIC column to a whole number, half up: "2.5" gives 3 and
		// "-2.5" gives -3.
		return getObject(i,type, 0);
	}

	/**
	Convert column value into an object of the requested JDBC Type
	@param i	the column index .
	@param type	JDBC Type
	@param scale	BigDecimal scale
	@return the converted object, or null for an unsupported type or a NULL column.
	@exception SQLException if can't get data
	*/
	public Object getObject(int i, int type, int scale) throws SQLException {
		// The type getters set m_wasNull as a side effect, so it must be read after the conversion
		// and not before.
		Object o = getObjectOfType(i, type, scale);
		// the getters give 0 or false for NULL; wasNull tells it apart
		return m_wasNull ? null : o;
	}

	/**
	 * Maps a JDBC type code to a getter. The getter fixes the Java class: TINYINT and SMALLINT
	 * come back as Integer, REAL as Float, and FLOAT and DOUBLE both as Double.
	 */
	private Object getObjectOfType(int i, int type, int scale) throws SQLException {

			switch (type) {
					case Types.BIGINT:
						// The value goes through getBigDecimal, so a fraction is cut off: "12.9"
						// gives 12.
						return new Long(getLong(i));
					case Types.BIT:
						return new Boolean(getBoolean(i));
					case Types.CHAR:
						return getString(i);
					case Types.DATE:
						return this.getDate(i);
					case Types.DECIMAL:
						return this.getBigDecimal(i,scale);
					case Types.DOUBLE:
						return new Double(this.getDouble(i));
					case Types.FLOAT:
						return new Double(this.getDouble(i));
					case Types.INTEGER:
						// getInt throws dbexcpInvalidConversion when the value is outside the int
						// range.
						return new Integer(this.getInt(i));
					case Types.LONGVARBINARY:
					case Types.OTHER:	{
							 //read the bytes and try to deserialize them,
							 //if that fails the raw bytes are returned.
							 Object o = this.getBytes(i);
							 // If the bytes form a Java serialized object, that object is
							 // returned. Otherwise the raw byte array is returned. A NULL column
							 // gives null, because the failure on the null array is swallowed as
							 // well.
							 try {
								ByteArrayInputStream bais = new ByteArrayInputStream((byte[])o);								
								ObjectInputStream ois = new ObjectInputStream(bais);
								o = ois.readObject();
							 } catch (Exception e) {}
					 		return o;
					}
					case Types.NUMERIC:
					    return this.getBigDecimal(i,scale);
					case Types.REAL:
						return new Float(this.getFloat(i));
					case Types.SMALLINT:
						// getShort checks the short range, and the result is then widened to
						// Integer.
						return new Integer(this.getShort(i));
					case Types.TIME:
						return this.getTime(i);
					case Types.TIMESTAMP:
						return this.getTimestamp(i);
					case Types.TINYINT:
						// TINYINT is only checked against the int range here, not the byte range.
						return new Integer(this.getInt(i));
					case Types.VARBINARY:
					case Types.BINARY:
						return this.getBytes(i);
					case Types.VARCHAR:
					case Types.LONGVARCHAR:
						return this.getString(i);

					// For an unknown type code the getter returns null and m_wasNull is not
					// touched by this call.
					default: return null; 
			}
	}

	/**
		Returns the column value as an object of the column's JDBC type.
		@param name	the name of the column
		@return   the converted object.
		@exception SQLException     if the name is not found or the data can't be read
	*/
	public Object getObject(java.lang.String name) throws SQLException {
		return this.getObject(findColumn(name));
	}

	public Object getObject(java.lang.String name, int type, int scale) throws SQLException {
		return this.getObject(findColumn(name), type, scale);
	}

	public Object getObject(java.lang.String name, int type) throws SQLException {
		return this.getObject(findColumn(name), type, 0);
	}

	/*
	* internal common date getter, parses the field according to its column's JDBC type, or a
	* character column's according to the given JDBC type, the getter's
	*/
	private java.util.Date getInternalDate( int index, int type) throws SQLException {
		// For a non-character column, its own type decides the format, whatever the getter asked
		// for. For example, getTime on a DATE column parses "yyyy-MM-dd". For CHAR and VARCHAR the
		// getter's type is used.
		String value;
		SimpleDateFormat sdf = null;
		java.util.Date d = null;
		try {
			value = currentRow().getResultSetRowDataString(index - 1);
			m_wasNull = (value == null);
			if (value == null)
				return null;
			// This runs only after the NULL check, so a NULL column returns null without looking
			// up its type.
			int colType = this.getMetaData().getColumnType(index);
			if ( colType != Types.CHAR && colType != Types.VARCHAR )
				type = colType;

			// Any type other than DATE, TIME or TIMESTAMP, such as INTEGER, ends in
			// dbexcpInvalidConversion.
			if ( type == Types.DATE )
				sdf = new SimpleDateFormat("yyyy-MM-dd");
			else if ( type == Types.TIME )
				sdf = new SimpleDateFormat("HH:mm:ss");
			else if ( type == Types.TIMESTAMP )
				return Timestamp.valueOf( value.trim() );
			else
				throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);

			// Parsing from a ParsePosition returns null instead of throwing on a mismatch. Text
			// left over after the pattern is ignored, so a date-and-time string still parses as a
			// DATE.
			d = sdf.parse( value , new ParsePosition(0) );
			if ( d == null )
				throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);
			return d;
		} catch ( Exception e) {
			// Driver errors keep their own code, and everything else becomes a plain SQLException
			// with the message "Date format error".
			if ( e instanceof dbexcpException )
				throw ((dbexcpException)e).getSQLException();
			throw new SQLException("Date format error: " + e.getMessage());
		}
	}

	/**
	Returns an InputStream field.
	@param 	index	the column index.
	@return the InputStream in column "index".
	@exception SQLException if the data can't be read.
	*/
	private InputStream getInputStream( int index) throws SQLException {
		InputStream stream;
		try {
			// The stream comes straight from the row data and is not copied. A NULL column gives
			// null, and wasNull() reports it.
			stream = currentRow().getResultSetRowDataInputStream(index - 1);
			m_wasNull = (stream == null);
			return stream;
		}
		catch (dbexcpException e){
			throw e.getSQLException();
		}
	}

	/**
	getString() takes index parameter 1<=index<=n.
	@param 	index	the index in this row for the requested field.
	@return string	the field contents.
	@exception SQLException if the data can't be read.
	*/
	public java.lang.String getString(int index) throws SQLException	{
		String value;
		try {
			// A NULL column gives null, not an empty string, and sets wasNull.
			value = currentRow().getResultSetRowDataString(index - 1);
			m_wasNull = (value == null);
			return value;
		}
		catch (dbexcpException e){
			throw e.getSQLException();
		}
	}
	/**
	@param 	name	the name of the field the value is needed for
	@return string	the field contents
	@exception SQLException if the name is not found
	*/
	public java.lang.String getString(java.lang.String name) throws SQLException	{
		return getString(findColumn(name));
	}
	/**
	Returns a "Time" field.
	@param 	index	the column index
	@return the Time in column "index"
	@exception SQLException if the format was unusable
	*/
	public java.sql.Time getTime(int index) throws SQLException	{
		java.util.Date d = getInternalDate( index, Types.TIME );
		// The parsed value is wrapped in java.sql.Time and keeps the whole millisecond value,
		// including any date part parsed from a DATE or TIMESTAMP column.
		return (d == null) ? null : new Time(d.getTime());
	}

	public java.sql.Time getTime(java.lang.String name) throws SQLException {
		return this.getTime(findColumn(name));
	}
 
	/**
	Cursor names are not supported.
	@return an empty string
	*/
	public java.lang.String getCursorName() throws SQLException	{
		return "";
	}	
	/**
		Returns a "float" field.
		@param 	index	the column index.
		@return the float in column "index".
		@exception SQLException if the format was unusable.
	*/
  public float getFloat(int index)	throws SQLException	{
		String value;
		try {		
			value = currentRow().getResultSetRowDataString(index - 1);
			m_wasNull = (value == null);
			if (value == null)
				return 0;		
			// The same parsing rules as getDouble apply. A value beyond the float range becomes
			// infinity instead of an error.
			return new Float(value).floatValue();
		}
		catch (dbexcpException e){
			throw e.getSQLException();
		}
		catch ( java.lang.NumberFormatException wNFE ) {
			throw new dbexcpException( 25015 /*Wrong format*/ ).getSQLException();
		}
	}
	/***
	@param 	name	the name of the field the value is needed for
	@return float 	the field contents
	@exception SQLException if the name is not found, or the format was unusable
	*/
  public float getFloat(java.lang.String name) throws SQLException	{
		 return getFloat(findColumn(name));
	}
	/**
	@param 	index	The column's integer position
	@return the column data as a stream
	@exception SQLException if the data can't be read
	*/
  public java.io.InputStream getAsciiStream(int index) throws SQLException {
		return getInputStream(index);
	}
	/*
	*
	* getLong takes  parameter 1<=i<=n ;
	* @param 	index	the index in this row for the requested field.
	* @return long	the field contents
	* @exception SQLException if the format was unusable
	*/
  public long getLong(int index) throws SQLException		{
		// Scale -1 leaves the value unrounded, and longValue() then drops the fraction toward
		// zero: "-7.8" gives -7. SQL NULL gives 0, with wasNull set.
		BigDecimal bd = this.getBigDecimal(index, -1);
		return (bd == null) ? 0 : bd.longValue();
	}
	/**
	@param 	index	The column's integer position
	@return inputstream The inputstream to be read, same as getAsciiStream()
	@exception SQLException if the data can't be read
	*/
  public java.io.InputStream getUnicodeStream(int index) throws SQLException {
		// The bytes are not re-encoded, so this is the same stream that getAsciiStream returns.
		return getAsciiStream(index);
	}
	/**
	@param 	name	the name of the field the value is needed for
	@return long 	the field contents
	@exception SQLException if the name is not found, or the format was unusable
	*/
  public long getLong(java.lang.String name) throws SQLException		{
		return getLong(findColumn(name));
	}
	/**
	@param 	name	the name of the column
	@return inputstream The inputstream to be read
	@exception SQLException if the name is not found
	*/
  public java.io.InputStream getAsciiStream(java.lang.String name) throws SQLException {
		return getAsciiStream(findColumn(name));
	}
	/**
	@param 	name	the name of the column
	@return inputstream The inputstream to be read
	@exception SQLException if the name is not found
	*/
  public java.io.InputStream getUnicodeStream(java.lang.String name) throws SQLException {
		return getUnicodeStream(findColumn(name));
	}
	/**
	@param 	index	The column's integer position
	@return byte[] The array of bytes read from the server
	@exception SQLException if the data can't be read
	*/
  public byte[] getBytes(int index) throws SQLException {
		try {
			// An empty stream gives a zero-length array, while SQL NULL gives null.
			InputStream is = currentRow().getResultSetRowDataInputStream(index-1);
			m_wasNull = (is == null);
			if ( is == null )
				return null;
			int readLen;
			byte[] readBytes = new byte[1024];
			byte[] ret = new byte[ 0 ];

			// The loop reads in 1024-byte pieces and stops on end of stream (-1) or on a read of
			// 0. Each piece grows the result by copying, so 2500 bytes are built as 1024, then
			// 2048, then 2500.
			while ( 0 < ( readLen = is.read(readBytes) ) ) {
				byte[] readSoFar = ret;
				ret = new byte[readSoFar.length + readLen];
				System.arraycopy( readSoFar, 0, ret, 0, readSoFar.length );
				System.arraycopy( readBytes, 0, ret , readSoFar.length, readLen );
			}
			return ret;				
		}
		catch ( IOException e) {
			// Read failures are turned into a plain SQLException that carries the IOException
			// text.
			throw new SQLException(e.toString());
		}
		catch (dbexcpException e){
			throw e.getSQLException();
		}
	}
	/**
	@param 	name	the name of the column
	@return byte[] The array of bytes read from the server
	@exception SQLException if the name is not found or the data can't be read
	*/
  public byte[]  getBytes(java.lang.String name) throws SQLException {
		return getBytes(findColumn(name));
	}
	/**
	getBinaryStream takes parameter index and returns the field as an inputStream.
	@param 	index	the index in this row for the requested field.
	@return inputStream The inputStream to be read
	@exception SQLException if the data can't be read
	*/
  public java.io.InputStream getBinaryStream(int index) throws SQLException {
		return getInputStream(index);
	}

	public java.io.InputStream getBinaryStream(java.lang.String name) throws SQLException {
		return getBinaryStream(findColumn(name));
	}


	/**
	@return true or false depending on whether it has been closed or not.
	*/
	public boolean isClosed() {
		return m_isClosed;
	}
	/**
	Returns the BigDecimal number of this field.
	@param 	index the index of the field to be checked.
	@param 	scale the number of digits behind the dot, or -1 for the value as it is.
	@return BigDecimal the number, or null for SQL NULL.
	@exception SQLException if the format was unusable
	*/
  public java.math.BigDecimal getBigDecimal(int index, int scale ) throws SQLException	{
		String value = null;
		try {
			value = currentRow().getResultSetRowDataString(index - 1);
			m_wasNull = (value == null);
			if (value == null)
				return null;
		    // BigDecimal rejects surrounding whitespace, so the text is trimmed first. Exponent
		    // forms such as "1E3" are accepted.
		    BigDecimal number = new BigDecimal(value.trim());
		    // A scale of 0 or more rounds half up: "2.345" at scale 2 gives 2.35, and "2.344"
		    // gives 2.34. At a larger scale the value is padded: "2" at scale 2 gives 2.00.
		    if ( scale >= 0 ) {
				number = number.setScale(scale, BigDecimal.ROUND_HALF_UP);
		    }
			return number;
		}
		catch (dbexcpException e){
			throw e.getSQLException();
		}
		catch ( NumberFormatException wNFE ) {
			// 25015 is the driver's wrong-format code. getDouble and getFloat use the same code.
			throw new dbexcpException( 25015 /*Wrong format*/ ).getSQLException();
		}
	}

	/**
	Returns the BigDecimal number of this field.
	@param 	name	the name of the column
	@return BigDecimal the number.
	@exception SQLException if the name is not found, or the format was unusable
	*/
  public java.math.BigDecimal getBigDecimal(java.lang.String name, int scale ) throws SQLException	{
		return getBigDecimal(findColumn(name),scale);
	}

    /**
	Returns a "Short" field.
	@param 	index the index of the field
	@return the short in column "index"
	@exception SQLException if the format was unusable or the value does not fit in a short
	*/
	public short getShort(int index) throws SQLException {
		try {
			BigDecimal bd = getBigDecimal(index, -1);
			// The range is checked after longValue(), so the fraction is already gone: "32767.9"
			// passes as 32767, while "32768" throws dbexcpInvalidConversion.
			double d = (bd == null) ? 0 : bd.longValue();
			if ( d < Short.MIN_VALUE || d > Short.MAX_VALUE )
				throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);
			return (short)d;
		} catch ( NumberFormatException wNFE ) {
			throw new dbexcpException( 25015 /*Wrong format*/ ).getSQLException();
		} catch (dbexcpException e){
			throw e.getSQLException();
		}
	}

	public short getShort(java.lang.String name) throws SQLException {
		return getShort(findColumn(name));
	}

    /**
	Returns a "Timestamp" field.
	@param 	index	the column index.
	@return the Timestamp in column "index".
	@exception SQLException if the format was unusable or field could not be acessed.
	*/
	public Timestamp getTimestamp(int index) throws SQLException {
		java.util.Date d = getInternalDate( index, Types.TIMESTAMP );
		// A TIMESTAMP column already yields a Timestamp with its nanoseconds, so it is returned as
		// it is. A DATE or TIME column is wrapped from its milliseconds.
		return (d == null || d instanceof Timestamp) ? (Timestamp) d : new Timestamp(d.getTime());
	}

	public Timestamp getTimestamp(java.lang.String name) throws SQLException {
		return this.getTimestamp(findColumn(name));
	}

	/**
	Closes the result set and releases the statement's resources.
	@exception SQLException if the resources can't be released
	*/
  public void close() throws SQLException			{
		try  {
			// Closing twice does nothing, and no commit or release happens the second time.
			if (m_isClosed)
				return;
			// a statement's result sets share its resources: they go with the last of them
			java.sql.ResultSet[] sets = m_stmt.m_ResultSets;
			// This is true only when this set is in the statement's list but is not its last
			// entry. Such a set is just marked closed, and the commit and release are left to the
			// last set. When the list is null, or this set is the last one, the method goes on to
			// release.
			m_isClosed = sets != null && sets[sets.length - 1] != this && java.util.Arrays.asList(sets).contains(this);
			if (m_isClosed)
				return;
			// commit pending work of the statement, if any
			if(m_stmt != null && m_stmt.getApiStatement() != null) 
				m_stmt.getApiStatement().condCommit(m_stmt.getApiStatement());

			// m_isClosed is set only after the release succeeds, so a close that threw can be
			// called again.
			m_stmt.getApiStatement().releaseResources();
			m_isClosed = true;
		}
		catch (dbexcpException e){
			throw e.getSQLException();
		}
	}
	/*
	* @param 	index	the index in this row for the requested field.
	* @return int the field's contents
	* @exception SQLException if the format was unusable
	*/
  public int getInt(int index) throws SQLException		{
		long l = getLong(index);
		// Narrowed from getLong, so the fraction is already dropped. A value outside the int range
		// throws dbexcpInvalidConversion instead of wrapping.
		if ( l < Integer.MIN_VALUE || l > Integer.MAX_VALUE )
			throw new dbexcpException(dbexcpException.dbexcpInvalidConversion).getSQLException();
		return (int) l;
	}
	/**
	Returns a "java.sql.Date" field.
	@param 	index	the column index.
	@return 	Date in column "index".
	@exception SQLException if the format was unusable or the field could not be accessed.
	*/
	public java.sql.Date getDate(int index) throws SQLException	{
		java.util.Date d = getInternalDate( index, Types.DATE );
		// The parsed value is wrapped in java.sql.Date, keeping its milliseconds, including any
		// time part parsed from a TIMESTAMP column.
		return (d == null) ? null : new java.sql.Date (d.getTime());
	}
	/**
	@param 	name	the name of the field the value is needed for
	@return int 	the field contents
	@exception SQLException if the name is not found, or the format was unusable
	*/
	public int getInt(java.lang.String name) throws SQLException		{
		return getInt(findColumn(name));
    }
	/**
	* java.sql.Date
	* @param name	the name of the field the value is needed for
	* @return Date in column "name"
	* @exception SQLException if the name is not found, or the format was unusable
	*/
	public java.sql.Date getDate(java.lang.String name) throws SQLException	{
		return getDate(findColumn(name));
	}
	public jdbcResultSet(apiResultHeader header, jdbcStatement stmt)  {
		// No row is current until the first next(), so any getter called before it throws
		// dbexcpInvalidRsState.
		m_result = null;
		m_stmt = stmt;
		m_wasNull = false;
		m_rsmd = new jdbcResultSetMetaData(header);
		m_isClosed = false;
	}
	/**
	returns meta data.
	*/
	public ResultSetMetaData getMetaData() throws SQLException {
		return m_rsmd;
	}
	/**
	getBoolean() takes  parameter index.
	@param 	index	the index in this row for the requested field.
	@return boolean	the field contents
	@exception SQLException if the data can't be read
	*/
	public boolean getBoolean(int index)	throws SQLException {
		/*
		* NULL, "", "0" and "FALSE" are false, everything else is true
		*/
		String value;
		try {
		  value = currentRow().getResultSetRowDataString(index - 1);
			m_wasNull = (value == null);
			// NULL, the empty string, "0" and "false" in any case give false, and anything else
			// gives true. The text is not trimmed, so " 0" and "2" both give true.
			return ((m_wasNull||value.equals("")||value.equals("0")||value.equalsIgnoreCase("FALSE")) ? false : true);
		}
		catch (dbexcpException e){
			throw e.getSQLException();
		}
	}

	/**
	getByte() access by index.
	@param 	index	the index in this row for the requested field.
	@return the number in the field as a byte, 0 if NULL
	@exception SQLException if the data can't be read or is out of range
	*/
	public byte getByte(int index) throws SQLException {
		int i = getInt(index);
		// The value is first checked against the int range by getInt, then against the byte range
		// here. For example, 128 throws dbexcpInvalidConversion.
		if ( i < Byte.MIN_VALUE || i > Byte.MAX_VALUE )
			throw new dbexcpException(dbexcpException.dbexcpInvalidConversion).getSQLException();
		return (byte) i;
	}
	/**
	access by field name in this case we check for the field.
	@param 	name	the name of the field the value is needed for
	@return boolean	the field contents
	@exception SQLException if the name is not found
	*/
	public boolean getBoolean(java.lang.String name) throws SQLException { 
		return getBoolean(findColumn(name));
	}
	/**
	@param 	name	the name of the field the value is needed for
	@return 		the first character of the field as a byte
	@exception SQLException 	if the name is not found
	*/
	public byte getByte(java.lang.String name) throws SQLException { 
		return getByte(findColumn(name));
	}
	/**
	Warnings are not kept, does nothing.
	@exception SQLException	  never
	*/	
	public void clearWarnings () throws SQLException {	}
	/**
	Warnings are not kept.
	@return always null
	*/
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}
	/**
	Moves the cursor to the next row, closes the result set when there are no more rows.
	@return boolean to say if cursor hits one more row or not.
	@exception SQLException if invalidated result set has been accessed 
	*/
	public synchronized boolean next() throws SQLException {
		try {
			// A statement that has been closed is recognised by a null m_stmt.
			if ( m_stmt == null)
				throw new dbexcpException( dbexcpException.dbexcpRuntimeExecution ,
					"This result set has been invalidated, the statement to which it is tied is now closed");		
			if (m_isClosed)
				throw new dbexcpException(dbexcpException.dbexcpInvalidatedResultSet);
			// When rows run out, the result set closes itself. A later next() then throws instead
			// of returning false again, and the getters throw dbexcpInvalidRsState.
			m_result = m_stmt.getApiStatement().fetchRelativeRow(1, 1);
			if (m_result == null) {
				this.close();
			}
      return (m_result==null) ? false : true;     
    }
		catch (dbexcpException e) {
			throw e.getSQLException();
		}
  }
	/**
	@return the current row
	@exception dbexcpException if there is none (before the first row or after the last row)
	*/
	private apiResultSet currentRow() throws dbexcpException {
		// m_result is null before the first next() and after the last row.
		if (m_result == null)
			throw new dbexcpException(dbexcpException.dbexcpInvalidRsState);
		return m_result;
	}
	/**
	must be called after every get in order to see if an SQL NULL(which is returned as null) was read.
	@return boolean	to tell if the field was set to NULL.  
	*/
	public boolean wasNull() throws SQLException {
		return m_wasNull;
	}
	public void finalize() {
		try {
			// Close errors are swallowed here, because there is no caller to report them to.
			this.close();
		} catch (SQLException e) {
		}
	}

	/**
	@return the statement that produced this result set
	*/
	public java.sql.Statement getStatement() throws SQLException {
		return m_stmt;
	}
	/**
	The result set is always forward-only.
	*/
	public int getType() throws SQLException {
		return java.sql.ResultSet.TYPE_FORWARD_ONLY;
	}
	/**
	The result set is always read-only.
	*/
	public int getConcurrency() throws SQLException {
		return java.sql.ResultSet.CONCUR_READ_ONLY;
	}

	/**
	 * Only forward movement through next() is supported. Each positioning and row-state method
	 * throws dbexcpJDBCFeatureNotSupported, naming itself.
	 */
	public boolean absolute(int p1) throws SQLException
	{
		String s[] = { "absolute" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void afterLast() throws SQLException
	{
		String s[] = { "afterLast" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void beforeFirst() throws SQLException
	{
		String s[] = { "beforeFirst" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void cancelRowUpdates() throws SQLException
	{
		String s[] = { "cancelRowUpdates" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void deleteRow() throws SQLException
	{
		String s[] = { "deleteRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean first() throws SQLException
	{
		String s[] = { "first" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Array getArray(String p1) throws SQLException
	{
		String s[] = { "getArray" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Array getArray(int p1) throws SQLException
	{
		String s[] = { "getArray" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * With no scale given, the value is returned exactly as stored, with no rounding.
	 */
	public java.math.BigDecimal getBigDecimal(String p1) throws SQLException
	{
		return getBigDecimal(findColumn(p1), -1);
	}

	public java.math.BigDecimal getBigDecimal(int p1) throws SQLException
	{
		return getBigDecimal(p1, -1);
	}

	public java.sql.Blob getBlob(String p1) throws SQLException
	{
		String s[] = { "getBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Blob getBlob(int p1) throws SQLException
	{
		String s[] = { "getBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.io.Reader getCharacterStream(String p1) throws SQLException
	{
		String s[] = { "getCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.io.Reader getCharacterStream(int p1) throws SQLException
	{
		String s[] = { "getCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Clob getClob(String p1) throws SQLException
	{
		String s[] = { "getClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Clob getClob(int p1) throws SQLException
	{
		String s[] = { "getClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * The Calendar variants are not supported, so times are parsed only in the default time zone
	 * by the getters above.
	 */
	public java.sql.Date getDate(String p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Date getDate(int p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * Fetch size and direction cannot be read or set on this result set.
	 */
	public int getFetchDirection() throws SQLException
	{
		String s[] = { "getFetchDirection" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public int getFetchSize() throws SQLException
	{
		String s[] = { "getFetchSize" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public int getHoldability() throws SQLException
	{
		String s[] = { "getHoldability" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.io.Reader getNCharacterStream(String p1) throws SQLException
	{
		String s[] = { "getNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.io.Reader getNCharacterStream(int p1) throws SQLException
	{
		String s[] = { "getNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.NClob getNClob(String p1) throws SQLException
	{
		String s[] = { "getNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.NClob getNClob(int p1) throws SQLException
	{
		String s[] = { "getNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public String getNString(String p1) throws SQLException
	{
		String s[] = { "getNString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public String getNString(int p1) throws SQLException
	{
		String s[] = { "getNString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public <T> T getObject(String p1, Class<T> p2) throws SQLException
	{
		String s[] = { "getObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public Object getObject(String p1, java.util.Map<String, Class<?>> p2) throws SQLException
	{
		String s[] = { "getObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public <T> T getObject(int p1, Class<T> p2) throws SQLException
	{
		String s[] = { "getObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public Object getObject(int p1, java.util.Map<String, Class<?>> p2) throws SQLException
	{
		String s[] = { "getObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Ref getRef(String p1) throws SQLException
	{
		String s[] = { "getRef" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Ref getRef(int p1) throws SQLException
	{
		String s[] = { "getRef" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public int getRow() throws SQLException
	{
		String s[] = { "getRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.RowId getRowId(String p1) throws SQLException
	{
		String s[] = { "getRowId" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.RowId getRowId(int p1) throws SQLException
	{
		String s[] = { "getRowId" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.SQLXML getSQLXML(String p1) throws SQLException
	{
		String s[] = { "getSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.SQLXML getSQLXML(int p1) throws SQLException
	{
		String s[] = { "getSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Time getTime(String p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Time getTime(int p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Timestamp getTimestamp(String p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Timestamp getTimestamp(int p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.net.URL getURL(String p1) throws SQLException
	{
		String s[] = { "getURL" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.net.URL getURL(int p1) throws SQLException
	{
		String s[] = { "getURL" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void insertRow() throws SQLException
	{
		String s[] = { "insertRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean isAfterLast() throws SQLException
	{
		String s[] = { "isAfterLast" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean isBeforeFirst() throws SQLException
	{
		String s[] = { "isBeforeFirst" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean isFirst() throws SQLException
	{
		String s[] = { "isFirst" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean isLast() throws SQLException
	{
		String s[] = { "isLast" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean isWrapperFor(Class<?> p1) throws SQLException
	{
		String s[] = { "isWrapperFor" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean last() throws SQLException
	{
		String s[] = { "last" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void moveToCurrentRow() throws SQLException
	{
		String s[] = { "moveToCurrentRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void moveToInsertRow() throws SQLException
	{
		String s[] = { "moveToInsertRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean previous() throws SQLException
	{
		String s[] = { "previous" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void refreshRow() throws SQLException
	{
		String s[] = { "refreshRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean relative(int p1) throws SQLException
	{
		String s[] = { "relative" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean rowDeleted() throws SQLException
	{
		String s[] = { "rowDeleted" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean rowInserted() throws SQLException
	{
		String s[] = { "rowInserted" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean rowUpdated() throws SQLException
	{
		String s[] = { "rowUpdated" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setFetchDirection(int p1) throws SQLException
	{
		String s[] = { "setFetchDirection" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setFetchSize(int p1) throws SQLException
	{
		String s[] = { "setFetchSize" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public <T> T unwrap(Class<T> p1) throws SQLException
	{
		String s[] = { "unwrap" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * The result set is read-only, matching CONCUR_READ_ONLY. Every update method throws
	 * dbexcpJDBCFeatureNotSupported, naming itself.
	 */
	public void updateArray(String p1, java.sql.Array p2) throws SQLException
	{
		String s[] = { "updateArray" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateArray(int p1, java.sql.Array p2) throws SQLException
	{
		String s[] = { "updateArray" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(String p1, java.io.InputStream p2, int p3) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(String p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(String p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(int p1, java.io.InputStream p2, int p3) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(int p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(int p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBigDecimal(String p1, java.math.BigDecimal p2) throws SQLException
	{
		String s[] = { "updateBigDecimal" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBigDecimal(int p1, java.math.BigDecimal p2) throws SQLException
	{
		String s[] = { "updateBigDecimal" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(String p1, java.io.InputStream p2, int p3) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(String p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(String p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(int p1, java.io.InputStream p2, int p3) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(int p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(int p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(String p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(String p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(String p1, java.sql.Blob p2) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(int p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(int p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(int p1, java.sql.Blob p2) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBoolean(String p1, boolean p2) throws SQLException
	{
		String s[] = { "updateBoolean" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBoolean(int p1, boolean p2) throws SQLException
	{
		String s[] = { "updateBoolean" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateByte(String p1, byte p2) throws SQLException
	{
		String s[] = { "updateByte" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateByte(int p1, byte p2) throws SQLException
	{
		String s[] = { "updateByte" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBytes(String p1, byte[] p2) throws SQLException
	{
		String s[] = { "updateBytes" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBytes(int p1, byte[] p2) throws SQLException
	{
		String s[] = { "updateBytes" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(String p1, java.io.Reader p2, int p3) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(int p1, java.io.Reader p2, int p3) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(String p1, java.sql.Clob p2) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(int p1, java.sql.Clob p2) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateDate(String p1, java.sql.Date p2) throws SQLException
	{
		String s[] = { "updateDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateDate(int p1, java.sql.Date p2) throws SQLException
	{
		String s[] = { "updateDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateDouble(String p1, double p2) throws SQLException
	{
		String s[] = { "updateDouble" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateDouble(int p1, double p2) throws SQLException
	{
		String s[] = { "updateDouble" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateFloat(String p1, float p2) throws SQLException
	{
		String s[] = { "updateFloat" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateFloat(int p1, float p2) throws SQLException
	{
		String s[] = { "updateFloat" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateInt(String p1, int p2) throws SQLException
	{
		String s[] = { "updateInt" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateInt(int p1, int p2) throws SQLException
	{
		String s[] = { "updateInt" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateLong(String p1, long p2) throws SQLException
	{
		String s[] = { "updateLong" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateLong(int p1, long p2) throws SQLException
	{
		String s[] = { "updateLong" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNCharacterStream(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNCharacterStream(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNCharacterStream(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNCharacterStream(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(String p1, java.sql.NClob p2) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(int p1, java.sql.NClob p2) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNString(String p1, String p2) throws SQLException
	{
		String s[] = { "updateNString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNString(int p1, String p2) throws SQLException
	{
		String s[] = { "updateNString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNull(String p1) throws SQLException
	{
		String s[] = { "updateNull" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNull(int p1) throws SQLException
	{
		String s[] = { "updateNull" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateObject(String p1, Object p2, int p3) throws SQLException
	{
		String s[] = { "updateObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateObject(String p1, Object p2) throws SQLException
	{
		String s[] = { "updateObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateObject(int p1, Object p2, int p3) throws SQLException
	{
		String s[] = { "updateObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateObject(int p1, Object p2) throws SQLException
	{
		String s[] = { "updateObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateRef(String p1, java.sql.Ref p2) throws SQLException
	{
		String s[] = { "updateRef" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateRef(int p1, java.sql.Ref p2) throws SQLException
	{
		String s[] = { "updateRef" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateRow() throws SQLException
	{
		String s[] = { "updateRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateRowId(String p1, java.sql.RowId p2) throws SQLException
	{
		String s[] = { "updateRowId" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateRowId(int p1, java.sql.RowId p2) throws SQLException
	{
		String s[] = { "updateRowId" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateSQLXML(String p1, java.sql.SQLXML p2) throws SQLException
	{
		String s[] = { "updateSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateSQLXML(int p1, java.sql.SQLXML p2) throws SQLException
	{
		String s[] = { "updateSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateShort(String p1, short p2) throws SQLException
	{
		String s[] = { "updateShort" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateShort(int p1, short p2) throws SQLException
	{
		String s[] = { "updateShort" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateString(String p1, String p2) throws SQLException
	{
		String s[] = { "updateString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateString(int p1, String p2) throws SQLException
	{
		String s[] = { "updateString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateTime(String p1, java.sql.Time p2) throws SQLException
	{
		String s[] = { "updateTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateTime(int p1, java.sql.Time p2) throws SQLException
	{
		String s[] = { "updateTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateTimestamp(String p1, java.sql.Timestamp p2) throws SQLException
	{
		String s[] = { "updateTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateTimestamp(int p1, java.sql.Timestamp p2) throws SQLException
	{
		String s[] = { "updateTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
// end of jdbcResultSet
