package com.taldevex.jdbc;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
* The jdbcLogResultSet class is a forward-only result set over the
* row blocks of a jdbcINewRowSet.  Each row carries its operation type,
* transaction id and table index besides the column values.
*/

public class jdbcLogResultSet
	extends jdbcTmpResultSet
	implements jdbcILogResultSet
{

    // rows.
    private jdbcINewRowSet rowSet;

    // Decoded auxiliary information for the current row
    private collxnVector rows;
    /**
     * updatedRows runs parallel to rows, and the same rowIndex selects a row from both.
     */
    private collxnVector updatedRows;
    private collxnVector currentRow;
    private collxnVector currentUpdatedRow;

    // Metadata information.
    private ResultSetMetaData metaDataArray[];
    
    /**
     * There is one flag per column, starting at index 0. 'Y' marks a column that the update
     * changed.
     */
    private char updatedFlags[];

    private int operationType;
    private int fixedColumnLength;
    private int columnCount;

    private int rowIndex;
    private int rowCount;

    private boolean lastWasNull;

    // used by trigger, to get before values.
    private boolean getBeforeValues = false;

    /**
     * Standard ResultSet constructor.
     */
    public jdbcLogResultSet(ResultSet rs)
	    throws SQLException
    {
	this.rowSet = (jdbcINewRowSet)rs;

	this.metaDataArray = rowSet.getMetaDataArray();
    }

    /**
     * A new block is fetched on the first call or when the current block is used up. The index is
     * reset and both vectors are replaced together.
     */
    public boolean next()
	    throws SQLException
    {
	// Get the next block.
	if ((rows == null && updatedRows == null) || rowIndex >= rowCount)
	{
	    if (!rowSet.nextBlock())
		return false;

	    rowIndex = 0;
	    rows = rowSet.getRows();
	    rowCount = rows.size();
	    updatedRows = rowSet.getUpdatedRows();
	}

	// Get the row, unpack auxiliary information.
	currentRow = (collxnVector)rows.elementAt(rowIndex);
	currentUpdatedRow = (collxnVector)updatedRows.elementAt(rowIndex);

	// Row layout: element 0 is the length of the fixed prefix, 1 is the transaction id, 2 is the
	// operation letter and 3 is the table index. Column values follow the prefix. For example, a
	// prefix of 4 and a size of 7 give 3 columns, and column 1 is element 4.
	fixedColumnLength = ((Integer)currentRow.elementAt(0)).intValue();
	columnCount = currentRow.size() - fixedColumnLength;

	operationType = getOperationType();
	rowIndex++;

	// update: the flags after the values mark the changed columns
	if (operationType == 1)
	    updatedFlags = ((String)currentUpdatedRow.elementAt(columnCount)).
		toCharArray();

	return true;
    }
    
    public int getFixedColumnLength()
    {
	return fixedColumnLength;
    }
    
    public int getColumnCount()
    {
	return columnCount;
    }

    //**
    // Use to set a boolean flag that will instruct jdbcLogResultSet
    // to return before values for updates.
    //**
    public void setGetBeforeValues(boolean getBeforeValues)
    {
	this.getBeforeValues = getBeforeValues;
    }
        
    /**
     * The letters map as I=0, U=1, D=2 and B=4. Any other letter gives 3.
     */
    public int getOperationType()
    {
	String s = (String)currentRow.elementAt(2);

	if (s.equals("I"))
	{
	    return 0;
	}
	else if (s.equals("U"))
	{
	    return 1;
	}
	else if (s.equals("D"))
	{
	    return 2;
	}
	// triggers
	else if (s.equals("B"))
	{
	    return 4;
	}
	else 
	    return 3;
    }

    /**
     * This returns the operation letter widened to an int, not the 0 to 4 code.
     */
    public int getOperationTypeChar()
    {
        return ((String) currentRow.elementAt(2)).charAt(0);
    }

    public java.sql.ResultSetMetaData getMetaData()
	    throws SQLException
    {
	// Each row picks its metadata through its own table index, so the result can change from row
	// to row.
	return metaDataArray[getTableIndex()];
    }

    public boolean isObjectUpdated(int colIndex)
    {
	// Column indexes start at 1. The flags are read only for updates, so they are never looked at
	// for other operations.
	return(operationType == 1 && 
	       updatedFlags[colIndex - 1] == 'Y');
    }

    public int getTableIndex()
    {
	return ((Integer) currentRow.elementAt(3)).intValue();
    }

    public int getTransactionID()
    {
	return ((Integer) currentRow.elementAt(1)).intValue();
    }
    
    public String getSchemaName()
	    throws SQLException
    {
	return metaDataArray[getTableIndex()].getSchemaName(1);
    }

    public String getTableName()
	    throws SQLException
    {
	return metaDataArray[getTableIndex()].getTableName(1);
    }

    public boolean wasNull()
	    throws SQLException
    {
	return lastWasNull;
    }

    // Get data methods
    public boolean getBoolean(int columnIndex)
	    throws SQLException
    {
	// On SQL NULL this returns false. The stored object must already be a Boolean, because no
	// conversion is made.
	Boolean b = (Boolean)getObject(columnIndex);

	if (lastWasNull)
	    return false;

	return b.booleanValue();
    }

    public BigDecimal getBigDecimal(int columnIndex)
	    throws SQLException
    {
	return (BigDecimal)getObject(columnIndex);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale)
	    throws SQLException
    {
	// The scale argument is ignored, and the value is returned with its stored scale.
	BigDecimal b = (BigDecimal)getObject(columnIndex);

	// This operation doesn't actually change the scale
	// The application is redundantly requesting the scale it
	// expects the result to have.

	return b;
    }

    public byte getByte(int columnIndex)
	    throws SQLException
    {
	// Should check for truncation
	return (byte) getInt(columnIndex);
    }

    public byte[] getBytes(int columnIndex)
	    throws SQLException
    {
	return (byte[])getObject(columnIndex);
    }

    public Date getDate(int columnIndex)
	    throws SQLException
    {
	return (Date)getObject(columnIndex);
    }

    public double getDouble(int columnIndex)
	    throws SQLException
    {
	Double d = (Double)getObject(columnIndex);

	if (lastWasNull)
	    return 0.0;

	return d.doubleValue();
    }

    public float getFloat(int columnIndex)
	    throws SQLException
    {
	Float f = (Float)getObject(columnIndex);

	if (lastWasNull)
	    return 0.0f;

	return f.floatValue();
    }

    public int getInt(int columnIndex)
	    throws SQLException
    {
	Integer i = (Integer)getObject(columnIndex);

	if (lastWasNull)
	    return 0;

	return i.intValue();
    }

    public long getLong(int columnIndex)
	    throws SQLException
    {
	Long l = (Long)getObject(columnIndex);

	if (lastWasNull)
	    return 0;

	return l.longValue();
    }

    public Object getObject(int columnIndex)
	    throws SQLException
    {
	Object object = null;

	// For a changed column the new value is returned, unless before-values were requested; then
	// the logged original is returned.
	if (operationType == 1 &&
	    updatedFlags[columnIndex - 1] == 'Y' &&
	    !getBeforeValues)
	    object = currentUpdatedRow.elementAt(columnIndex - 1);
	else
	    object = currentRow.elementAt(fixedColumnLength + columnIndex - 1);

	if (object == null)
	    lastWasNull = true;
	else
	    lastWasNull = false;

    	return object;
    }

    public short getShort(int columnIndex)
	    throws SQLException
    {
	Short s = (Short)getObject(columnIndex);

	if (lastWasNull)
	    return 0;

	return s.shortValue();
    }

    public String getString(int columnIndex)
	    throws SQLException
    {
	Object object = getObject(columnIndex);

	if (object == null)
	    return null;

	return object.toString();
    }

    public java.sql.Time getTime(int columnIndex)
	    throws SQLException
    {
	return (Time)getObject(columnIndex);
    }

    public java.sql.Timestamp getTimestamp(int columnIndex)
	    throws SQLException
    {
	return (Timestamp)getObject(columnIndex);
    }

    public InputStream getAsciiStream(int columnIndex)
	    throws SQLException
    {
	InputStream is = null;
	try
	{
	    InputStream inputStream = getBinaryStream(columnIndex);

	    if (inputStream != null)
	    {
		// The stored bytes are decoded as UTF-8 and then encoded again as ASCII.
		Reader r = new InputStreamReader(inputStream, "UTF8");

		is = new utilInputStreamFromReader(r, "ASCII");
	    }
	}
	catch (java.io.UnsupportedEncodingException e)
	{
	    throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
			     new Object[] {"ASCII"}).getSQLException();
	}
	return is;
    }

    public InputStream getUnicodeStream(int columnIndex)
	    throws SQLException
    {
	// The raw stored bytes are returned without any conversion.
	return getBinaryStream(columnIndex);
    }

    public java.io.InputStream getBinaryStream(int columnIndex)
	    throws SQLException
    {
	byte[] bytes = getBytes(columnIndex);

	if (bytes == null)
	    return null;

	return new ByteArrayInputStream(bytes);
    }

    public Reader getCharacterStream(int columnIndex)
	    throws SQLException
    {
	Reader r = null;
	try
	{
	    InputStream inputStream = getBinaryStream(columnIndex);

	    if (inputStream != null)
	        r = new InputStreamReader(inputStream, "UTF8");
	}
	catch (java.io.UnsupportedEncodingException e)
	{
	    throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
			     new Object[] {"UTF8"}).getSQLException();
	}
	return r;
    }

    public Blob getBlob(int columnIndex)
	    throws SQLException
    {
	Blob blob = null;
	byte[] bytes = getBytes(columnIndex);

	if (bytes == null)
	    return null;

	return new jdbcBlob(bytes);
    }

    public Clob getClob(int columnIndex)
	    throws SQLException
    {
	Clob clob = null;
	try
	{
	    byte[] bytes = getBytes(columnIndex);

	    if (bytes == null)
		return null;

	    clob = new jdbcClob(new String(bytes, "UTF8"));
	}
	catch (java.io.UnsupportedEncodingException e)
	{
	    throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
			     new Object[] {"UTF8"}).getSQLException();
	}
	return clob;
    }

    //*************************************************************
    // 	JDBC 2.0 API methods
    //*************************************************************

   //**
    // Retrieves the java.sql.Date value of the designated column in the 
    // current row of the ResultSet using the specified Calendar object
    // to generate the Date object.
    // @param the first column is 1, the second is 2, ...
    // @param Calendar an instance of Calendar class
    //**
    
    public Date getDate(int columnIndex, Calendar cal) throws SQLException
    {
	java.util.Date dt = null;
	Calendar cl = null;
	Date rsDate = getDate(columnIndex);

	if( rsDate == null )
	    return rsDate;
	   
	// Only the time zone of the given calendar is used. The millisecond instant is not changed,
	// and a new Date is returned.
	if( cal == null )
	    cl = Calendar.getInstance();
	else
	    cl = Calendar.getInstance(cal.getTimeZone());
	cl.setTime(rsDate);
	dt = cl.getTime();
	rsDate = new Date(dt.getTime());
	
	return rsDate;
    }

    //**
    // Retrieves the java.sql.Time value of the designated column in the 
    // current row of the ResultSet using the specified Calendar object
    // to generate the Time object.
    // @param the first column is 1, the second is 2, ...
    // @param Calendar an instance of Calendar class
    //**    
    
    public Time getTime(int columnIndex, Calendar cal) throws SQLException
    {
	java.util.Date dt = null;
	Calendar cl = null;
	Time rsTime = getTime(columnIndex);

	if( rsTime == null )
	    return rsTime;
	   
	if( cal == null )
	    cl = Calendar.getInstance();
	else
	    cl = Calendar.getInstance(cal.getTimeZone());
	cl.setTime(rsTime);
	dt = cl.getTime();
	rsTime = new Time(dt.getTime());

	return rsTime;
    }
    
    //**
    // Retrieves the java.sql.Timestamp value of the designated column in the 
    // current row of the ResultSet using the specified Calendar object
    // to generate the Timestamp object.
    // @param the first column is 1, the second is 2, ...
    // @param Calendar an instance of Calendar class
    //**    
    
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
    {
	java.util.Date dt = null;
	Calendar cl = null;
	Timestamp rsTimestamp = getTimestamp(columnIndex);

	if( rsTimestamp == null )
	    return rsTimestamp;
	   
	if( cal == null )
	    cl = Calendar.getInstance();
	else
	    cl = Calendar.getInstance(cal.getTimeZone());
	cl.setTime(rsTimestamp);
	dt = cl.getTime();
	rsTimestamp = new Timestamp(dt.getTime());

	return rsTimestamp;
    }

    /**
     * Close the ResultSet.  Releases the row set and the metadata
     * before closing the underlying result set.
     */
    public void close()
	    throws SQLException
    {
	// The references are cleared before super.close, so they are dropped even if super.close
	// throws.
	this.rowSet = null;
	this.metaDataArray = null;

	super.close();
    }

    // Scrolling backwards or to an absolute position is not supported.

    public boolean previous() throws SQLException
    {
	// This result set reads blocks forward only, so every positioning method other than next
	// throws.
	throw new SQLException("JDBC 2.0 Core API Method not supported.");
    }

    public boolean first() throws SQLException
    {
	throw new SQLException("JDBC 2.0 Core API Method not supported.");
    }
    
    public boolean last() throws SQLException
    {
	throw new SQLException("JDBC 2.0 Core API Method not supported.");
    }

}
