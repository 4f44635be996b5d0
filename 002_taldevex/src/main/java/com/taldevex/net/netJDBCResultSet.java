package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;
import com.taldevex.file.ManagedFileInputStream;
import com.taldevex.file.TempFileUtil;
import com.taldevex.jdbc.jdbcBlob;
import com.taldevex.jdbc.jdbcClob;
import com.taldevex.jdbc.jdbcUniversalDriver;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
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
*
* Implementation of the jdbc ResultSet for a network client.
*
*/
public class netJDBCResultSet extends netJDBCPrimitives implements ResultSet {
       
    private String resourceName =
    "com.taldevex.resource.resourceNetJDBCResultSet";

    //stream for communication
    private DataOutputStream	outStream=null;
    private DataInputStream	inStream=null;

    //the wrapped java.sql.ResultSetMetaData object
    private netJDBCResultSetMetaData	metaData	= null;
    private netJDBCConnection		connection	= null;
    private netJDBCStatement		statement	= null;

    /**
     * The buffered row under the cursor, the insert row in insert mode, or null when the cursor is
     * on no row.
     */
    private Object []			currentRow	= null;
    /**
     * Snapshot of currentRow at the first pending update, restored by cancelRowUpdates.
     */
    private Object []			originalRow	= null;
    /**
     * Each element is an Object[] in column order; rows.elementAt(offset) is the current row.
     */
    private Vector			rows		=
	new Vector(); // Vector of current rows

    private boolean nullValue = false;  // Last returned value was null?
    private boolean endOfData = false;  // true: server returned less rows than
				        // expected
    private int[] columnTypes;          // Columns types of result set Row

    // false = open
    private boolean	closed		= true;
    // SQLException pending to pass to user
    private SQLException	pendingException= null;

    // a close() was scheduled and is done on the next access
    private boolean	closeScheduled	= false;

    // absolute position in result set
    private int basePosition = 0;
    // offset of current row in local buffer
    private int offset = 0;
    // describes the position offset: 0=position is only known by the server
    // 1=absolute
    private int positionMode = 0;

    // result set type
    private int resultType;
    // result set concurrency
    private int concurrency;
    /**
     * Only 1 makes isUpdatable true.
     */
    private int updatableFlag;
    // fetch direction used by request to server
    private int direction;

    private int fetchDirection;
    private int fetchSize;
    /**
     * 0 means values are not truncated.
     */
    private int maxLength = 0;
    private boolean keepConnection = false;
    /**
     * XA transaction id at creation; 0 means none.
     */
    private int transactionId = 0;

    //for insertRow, updateRow
    //contains BindEntry's
    private Vector bindEntries = new Vector();
    private boolean insertMode = false;

    private final int MAX_ROW_POSITION = Integer.MAX_VALUE;
    /**
     * Used as a negative target, which fetchRows does not treat as an absolute row.
     */
    private final int MIN_ROW_POSITION = 0 - Integer.MAX_VALUE;
    /**
     * Also serves as the plain number 1 in position arithmetic.
     */
    private final int DIRECTION_FORWARD = 1;
    private final int ZERO_VALUE = 0;

    //methods---------------------------------------------------------------------------------------
    public netJDBCResultSet() throws SQLException {
    }

    public netJDBCResultSet(
	netJDBCConnection	connection,
	netJDBCStatement	statement,
	DataOutputStream	outStream,
	DataInputStream		inStream,
	int			objectId)
	throws SQLException {

	// closed must be false before getMetaData, which rejects a closed set.
	closed = false;
	this.connection	= connection;
	// Shares the connection's session properties.
	super.sessionProps = ((netJDBCPrimitives)connection).sessionProps;
	
	this.statement	= statement;
	this.outStream	= outStream;
	this.inStream	= inStream;
	setObjectId(objectId);


	// The server sends no result set attributes: its result sets are all
	// forward only and read only.
	    resultType		= ResultSet.TYPE_FORWARD_ONLY;
            concurrency		= ResultSet.CONCUR_READ_ONLY;
	    // With read-only concurrency, every update method that calls checkUpdatable fails.
	    // updatableFlag 2 makes isUpdatable false.
	    updatableFlag 	= 2;
	    fetchDirection	= ResultSet.FETCH_FORWARD;
	    // Same value that setFetchSize(0) restores.
	    fetchSize 		= super.defaultBufferMultiplier;


        direction = fetchDirection;

	// Captured once. checkOpen rejects access after the connection's transaction id changes, and
	// scheduleClose is ignored while it is non-zero.
	transactionId = this.connection.getCurrentXATransactionId();

        //save the current object
        connection.putRSObject(this);

	//get meta data info
	getMetaData();
    }


    public netJDBCResultSet(
        netJDBCConnection	connection,
        netJDBCStatement	statement,
        DataOutputStream	outStream,
        DataInputStream		inStream,
        int			objectId,
	boolean keepConnection)
        throws SQLException {

	this(connection, statement, outStream, inStream, objectId);
	// When true, close() skips closeResultSetsAfterCommit.
	this.keepConnection = keepConnection;

    }

////ResultSet interface-------------------------------------------------------------------------------------
    public boolean
    next() throws SQLException{

	// Moving the cursor abandons the insert row and its pending values.
	if (insertMode){
	    clearBindEntries();
	    insertMode = false;
	}
	// Forward-only sets walk the local buffer; all other types go through relative(1).
	if (resultType == ResultSet.TYPE_FORWARD_ONLY){
	    synchronized(this.connection.getMonitor()){
		// A close scheduled by the connection takes effect here, before the closed check.
		closeIfScheduled();

		try{
		    if(closed){
			throw new dbexcpException(dbexcpException.dbexcpInvalidatedResultSet);
		    }
		}catch(dbexcpException ex){
		    throw ex.getSQLException();
		}

		// Normal call
		// Is there a row in the usercache
		if (++offset < rows.size()){
		    loadRow(offset);
		    return true;
		}
		//is there more rows on the server
		if (endOfData){
		    return false;
		}
		// User cache is empty, so pending Exceptions from Server
		// has to be freed now.
		if (pendingException != null){

		    // A failure held back by fetchRows surfaces only after every row read before it has
		    // been returned, and it is raised only once.
		    SQLException tempEx	= pendingException;
		    pendingException	= null;
		    throw tempEx;
		}
		// Refill user cache
		// rows was empty, so get a new packet
		if (fetchRows( basePosition + offset, (short) 174)){
		    loadRow(offset);
		    return true;
    
		}
		else{
		    return false;
		}
	    }
	}

	return relative(DIRECTION_FORWARD);
    }

    public void
    close() throws SQLException{

	//no synchronized needed because releaseResources(boolean) synchronizes on the connection monitor

	if (!closed) {
	    // Streams of buffered rows are closed before the server is asked to release the set.
	    clearRows();
	    releaseResources(false);
	    connection.removeRSObject(this);
	    if(!keepConnection)	connection.closeResultSetsAfterCommit();
	}
	// closed is set even when releaseResources returned early because the connection was already
	// closed.
	closed = true;
    }

    public boolean
    wasNull() throws SQLException{
        return nullValue;
    }

    public synchronized String
    getString(int columnIndex) throws SQLException{

	prepareColumn(columnIndex);

	//get the column data
	Object data = null;

	nullValue = currentRow[columnIndex-1]==null;

	if (nullValue){
	    return null;
	}

	String stringValue=null;

	if(currentRow[columnIndex-1] instanceof java.lang.String){
	    // value is already held as a string
	    stringValue=(String)currentRow[columnIndex - 1];

	}else if(currentRow[columnIndex-1] instanceof netLengthedInputStream){
	    //return as byte array
	    byte [] bytes = getBytes(columnIndex);
	    if (nullValue = bytes == null){
		return null;
	    }
	    // Stream values are decoded with the platform default charset, unlike getClob and
	    // getCharacterStream, which use UTF-8.
	    stringValue=new String(bytes);

	}else{
	    // data of other types is converted to String
	    stringValue=currentRow[columnIndex-1].toString();

	}
	// Every path ends in truncateString, so maxLength also caps the text that the numeric and date
	// getters parse.
	return truncateString(stringValue);
    }


    public synchronized boolean
    getBoolean(int columnIndex) throws SQLException{

	prepareColumn(columnIndex);

	if(currentRow[columnIndex-1]==null){
	    nullValue=true;
	    return false;
	}

	// otherwise retrieve the boolean directly
	if (currentRow[columnIndex - 1] instanceof Boolean) {
	    return ((Boolean)currentRow[columnIndex-1]).booleanValue();
	}

	// convert string value
	// return false if the value is empty, starts with 0 or is FALSE
	String str = getString(columnIndex);
	// Example: "0.5" and " false " give false, while "-1", "no" and "1" give true.
	if(str!=null) {
		str = str.trim();
		if (str.equals("") ||
			str.startsWith("0") ||
			str.equalsIgnoreCase("FALSE")) {
			return false;
	        }
	}

	return true;
    }

    public synchronized byte
    getByte(int columnIndex) throws SQLException{

	prepareColumn(columnIndex);

	if(currentRow[columnIndex-1] == null){
	    nullValue=true;
	    return ZERO_VALUE;
	}

	// otherwise retrieve the byte directly
	if (currentRow[columnIndex - 1] instanceof java.lang.Byte) {
	    return ((Byte)currentRow[columnIndex-1]).byteValue();
	}

	// convert to byte value, range checked as getShort and getInt are
	int val = getInt(columnIndex);
	// getInt has already range-checked against int, so only the byte range remains: 200 is
	// rejected, -128 accepted.
	if (val < Byte.MIN_VALUE || val > Byte.MAX_VALUE){
	    throw (new dbexcpException(dbexcpException.dbexcpInvalidConversion)).getSQLException();
	}
	return ((byte)val);

    }

    public synchronized short
    getShort(int columnIndex) throws SQLException{
	prepareColumn(columnIndex);
	if(currentRow[columnIndex-1]==null){
	    nullValue=true;
	    return ZERO_VALUE;
	}

	// otherwise retrieve the short directly
	if (currentRow[columnIndex - 1] instanceof java.lang.Short) {
	    return ((Short)currentRow[columnIndex-1]).shortValue();
	}

	try {
		BigDecimal bigDecimal = getBigDecimal(columnIndex, -1);
		if(bigDecimal==null){
		    return ZERO_VALUE;
		}

		// longValue drops the fraction, so "12.9" gives 12 before the range check.
		long val = bigDecimal.longValue();
		if (val < Short.MIN_VALUE || val > Short.MAX_VALUE){
		    throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);
		}
		return ((short)val);
		
	} catch (NumberFormatException ex){
		throw (new dbexcpException(dbexcpException.dbexcpInvalidConversion)).getSQLException();
	} catch (dbexcpException ex){
		throw ex.getSQLException();
	}
    }


    public synchronized int
    getInt(int columnIndex) throws SQLException{
	prepareColumn(columnIndex);

	if(currentRow[columnIndex-1]==null){
	    nullValue=true;
	    return ZERO_VALUE;
	}
	// otherwise retrieve the int directly
	if (currentRow[columnIndex - 1] instanceof java.lang.Integer) {
	    return ((Integer)currentRow[columnIndex-1]).intValue();
	}

	// convert to int value
	long val = getLong(columnIndex);
	if (val > Integer.MAX_VALUE || val < Integer.MIN_VALUE){
	    throw (new dbexcpException(dbexcpException.dbexcpInvalidConversion)).getSQLException();
	}
	return ((int)val);
    }


    public synchronized long
    getLong(int columnIndex) throws SQLException{
	prepareColumn(columnIndex);

	if(currentRow[columnIndex-1]==null){
	    nullValue=true;
	    return (long)ZERO_VALUE;
	}
	// otherwise retrieve the long directly
	if (currentRow[columnIndex - 1] instanceof java.lang.Long) {
	    return ((Long)currentRow[columnIndex-1]).longValue();
	}


	// convert string to long value
	BigDecimal bigDecimal = getBigDecimal(columnIndex, -1);
	if(bigDecimal!=null){
	    return bigDecimal.longValue();
	}

	return (long)ZERO_VALUE;
    }

    public synchronized float
    getFloat(int columnIndex) throws SQLException{

	prepareColumn(columnIndex);

	if(currentRow[columnIndex-1] == null){
	    nullValue=true;
	    return (float)ZERO_VALUE;
	}
	// otherwise retrieve the float directly
	if (currentRow[columnIndex - 1] instanceof java.lang.Float) {
	    return ((Float)currentRow[columnIndex-1]).floatValue();
	}


	// convert string to float value

	String s;
	try{
	    s = getString(columnIndex);
	    if(s==null){
		return (float)ZERO_VALUE;
	    }
	    // Parsed from the possibly truncated text; unparsable text is reported as an invalid
	    // conversion.
	    Float f = new Float(s);
	    return f.floatValue();
	}catch(NumberFormatException ex){
	    throw (new dbexcpException(dbexcpException.dbexcpInvalidConversion)).getSQLException();
	}
    }


    public synchronized double
    getDouble(int columnIndex) throws SQLException{

	prepareColumn(columnIndex);

	if(currentRow[columnIndex-1] == null){
	    nullValue=true;
	    return (double)ZERO_VALUE;
	}
	// otherwise retrieve the double directly
	if (currentRow[columnIndex - 1] instanceof java.lang.Double) {
	    return ((Double)currentRow[columnIndex-1]).doubleValue();
	}

	// convert string to double value

	String s;
	try{
	    s = getString(columnIndex);
	    if(s==null){
		return (double)ZERO_VALUE;
	    }
	    Double d = new Double(s);
	    return d.doubleValue();
	}catch(NumberFormatException ex){
	    throw (new dbexcpException(dbexcpException.dbexcpInvalidConversion)).getSQLException();
	}

    }

    public synchronized BigDecimal
    getBigDecimal(int columnIndex, int scale)throws SQLException{
	prepareColumn(columnIndex);

	String s;
	try{
	    s = getString(columnIndex);

	    if(s == null){
		nullValue = true;
		return null;
	    }

	    // Boolean text maps to 1 and 0 so boolean columns read as numbers.
	    if (s.equalsIgnoreCase("TRUE")) s = "1";
	    else if (s.equalsIgnoreCase("FALSE")) s = "0";

	    BigDecimal bigD = new BigDecimal(s.trim());

	    // A negative scale keeps the parsed scale. Otherwise the value is rounded half up: "2.345"
	    // with scale 2 gives 2.35.
	    if(scale>=0){
		bigD = bigD.setScale(scale, BigDecimal.ROUND_HALF_UP);
	    }
	    return bigD;

	}catch(NumberFormatException ex){
	    throw (new dbexcpException(dbexcpException.dbexcpInvalidConversion)).getSQLException();
	}

    }


    public synchronized byte[]
    getBytes(int columnIndex) throws SQLException{

	prepareColumn(columnIndex);

	nullValue = currentRow[columnIndex-1] == null;
	if(nullValue){
	    return null;
	}

	Object data;
	if (currentRow[columnIndex-1] instanceof netLengthedInputStream){
	    InputStream	in 			= null;
	    boolean	managedStream 		= false;

	    ByteArrayOutputStream byteOut	= null;

	    try{
		InputStream source = ((netLengthedInputStream)currentRow[columnIndex-1]).getInputStream();
		if (nullValue = source == null){
		    return null;
		}

		int inLength = ((netLengthedInputStream)currentRow[columnIndex-1]).getLength();

		// data stored in a managed file is read through a newly opened stream
		if (source instanceof ManagedFileInputStream){
		    managedStream = true;
		    in = FileUtils.openRecordReader(((ManagedFileInputStream)source).getManagedFile());
		}else if (source instanceof ByteArrayInputStream){
		    // readRow leaves only zero-length values as a bare ByteArrayInputStream.
		    return new byte[0];
		    
		}else{
		    in = source;
		}

		// buffer the data in memory for conversion
		byteOut = new ByteArrayOutputStream();

		byte[] buffer = null;
		// The buffer is sized from the length recorded with the value.
		if (inLength > 0){
		    buffer = new byte[inLength];
		}

		for(int read=0; ;){

		    if (managedStream){
			read = in.read(buffer);
		    } else {
			read = ((netBufferedInputStream)in).readReset(buffer);
		    }

		    byteOut.write(buffer, 0, read);
		    break;
		}
	    }catch(IOException ex){
		throw (new dbexcpException(dbexcpException.dbexcpResultSetIOException, new Object[]{"getBytes()", ex.toString()})).getSQLException();

	    }finally{
		// Close any ManagedFile input stream that was opened.
		try { if (in != null && in instanceof ManagedFileInputStream){ in.close();} } catch (IOException ignore){}
	    }
	    // maxLength truncation applies to stream values here. Other values are converted from
	    // getString, which truncates there.
	    return truncateBytes(byteOut.toByteArray());
	}else{
	    //return as byte array
	    String s = getString(columnIndex);
	    if (s == null) {
		return null;
	    }else{
		// String values become bytes in the platform default charset.
		return s.getBytes();
	    }
	}
    }


    public synchronized Date
    getDate(int columnIndex) throws SQLException{
	prepareColumn(columnIndex);

	//get the column data as a Date
	java.util.Date utilDate = getDateValue(columnIndex,Types.DATE);
	if (utilDate==null){
	    nullValue=true;
	    return null;
	}
	return new Date(utilDate.getTime());
    }

    public synchronized Time
    getTime(int columnIndex) throws SQLException{
	prepareColumn(columnIndex);

	Calendar calendar = Calendar.getInstance();

	//get the column data as a Date
	java.util.Date utilDate = getDateValue(columnIndex,Types.TIME);

	if (utilDate==null){
	    nullValue=true;
	    return null;
	}

	calendar.setTime(utilDate);
	utilDate = calendar.getTime();

	return new java.sql.Time(utilDate.getTime());
    }

    /**
      *Get a TimeStamp column as a java.sql.Timestamp object.
      *
      *<P>The driver attempts to convert this timestamp column into a java.sql.Timestamp object.
      *
      *@param columnIndex The column index.
      *
      *@return A java.sql.Timestamp object containing the value of the column.
      */
    public synchronized Timestamp
    getTimestamp(int columnIndex) throws SQLException{
	prepareColumn(columnIndex);

	//get the column data as a Date
	java.util.Date utilDate = getDateValue(columnIndex,Types.TIMESTAMP);

	if (utilDate==null){
	    nullValue=true;
	    return null;
	}

	// getDateValue returns what Timestamp.valueOf built, so the cast holds.
	return (java.sql.Timestamp) utilDate;

    }


    public synchronized java.io.InputStream 
    getAsciiStream(int columnIndex) throws SQLException{
	return getColumnStream(columnIndex,null);
    }


    public synchronized java.io.InputStream 
    getUnicodeStream(int columnIndex) throws SQLException{
	return getColumnStream(columnIndex,"UTF8");
    }

    public synchronized java.io.InputStream 
    getBinaryStream(int columnIndex) throws SQLException{
	return getColumnStream(columnIndex,"UTF8");
    }


    private java.io.InputStream
    getColumnStream(int index, String encoding) throws SQLException{
	// Non-stream values are cast to String. Managed files get a freshly opened stream per call;
	// other streams are returned as they are, shared with the row.
	prepareColumn(index);

	InputStream ret;

	try{
	    nullValue = currentRow[index - 1] == null;

	    if (nullValue){
		return null;
	    }
	    if (currentRow[index-1] instanceof netLengthedInputStream){

		InputStream in		= ((netLengthedInputStream)currentRow[index-1]).getInputStream();
		int	    length	= ((netLengthedInputStream)currentRow[index-1]).getLength();

		if (nullValue = in == null){
		    return null;
		}else {
		    if (in instanceof ManagedFileInputStream){
			ret = FileUtils.openRecordReader(((ManagedFileInputStream)in).getManagedFile());
			
		    } else {
			ret = in;
		    }
		}
	    }else {
		// A null encoding (getAsciiStream) streams the string's characters directly. Otherwise the
		// text is encoded as UTF-8 and decoded with the platform default before being streamed.
		if (encoding == null){
		    ret = new utilInputStreamFromReader(new StringReader((String)(currentRow[index-1])));
		}else {
		    try {
			ret = new utilInputStreamFromReader(new StringReader(new String(((String)(currentRow[index-1])).getBytes("UTF8"))));
		    } catch (UnsupportedEncodingException uee){
			throw (new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"})).getSQLException();
		    }
		}
	    }
	    
	    return ret;
	    
	} catch (IOException ex) {
            throw (new dbexcpException(dbexcpException.dbexcpResultSetIOException, new Object[]{"getStream()", ex.toString()})).getSQLException();
	}
    }

    /**
      *Get a column by name as a string.
      *
      *@see getString(int index)
      */
    public synchronized String
    getString(String columnName) throws SQLException{

	return getString(findColumn(columnName));
    }

    public synchronized boolean
    getBoolean(String columnName) throws SQLException{

	return getBoolean(findColumn(columnName));
    }

    public synchronized byte
    getByte(String columnName) throws SQLException{

	return getByte(findColumn(columnName));
    }

    public synchronized short
    getShort(String columnName) throws SQLException{

	return getShort(findColumn(columnName));
    }

    public synchronized int
    getInt(String columnName) throws SQLException{

	return getInt(findColumn(columnName));
    }

    public synchronized long
    getLong(String columnName) throws SQLException{

	return getLong(findColumn(columnName));
    }

    public synchronized float
    getFloat(String columnName) throws SQLException{

	return getFloat(findColumn(columnName));
    }

    public synchronized double
    getDouble(String columnName) throws SQLException{

	return getDouble(findColumn(columnName));
    }

    public synchronized BigDecimal
    getBigDecimal(String columnName, int scale) throws SQLException{

	return getBigDecimal(findColumn(columnName), scale);
    }
    public synchronized byte[]
    getBytes(String columnName) throws SQLException{

	return getBytes(findColumn(columnName));
    }

    public synchronized Date
    getDate(String columnName) throws SQLException{

	return getDate(findColumn(columnName));
    }

    public synchronized Time
    getTime(String columnName) throws SQLException{

	return getTime(findColumn(columnName));
    }

    public synchronized Timestamp
    getTimestamp(String columnName) throws SQLException{

	return getTimestamp(findColumn(columnName));
    }

    public synchronized java.io.InputStream 
    getAsciiStream(String columnName) throws SQLException{
	return getAsciiStream(findColumn(columnName));
    }

    public synchronized java.io.InputStream 
    getUnicodeStream(String columnName) throws SQLException{
	return getUnicodeStream(findColumn(columnName));
    }

    public synchronized java.io.InputStream 
    getBinaryStream(String columnName) throws SQLException{
	return getBinaryStream(findColumn(columnName));
    }


    public SQLWarning
    getWarnings() throws SQLException{
	// Warnings belong to the statement; this set keeps none of its own.
	return statement.getWarnings();
    }

    public void
    clearWarnings() throws SQLException{
	statement.clearWarnings();
    }

    /** Not supported */
    public String
    getCursorName() throws SQLException{
	return null;
    }


    public ResultSetMetaData
    getMetaData() throws SQLException {

	closeIfScheduled();
	try{
	    if(closed){
		throw new dbexcpException(dbexcpException.dbexcpInvalidatedResultSet);
	    }
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}

	// The metadata object is requested once and cached. columnTypes is filled from it here, and
	// readRow needs it, which is why the constructor calls this.
	if (metaData == null){
	    synchronized(this.connection.getMonitor()){
		Object [] args = null;

		sendMethodRequestByID(
		    this.connection,
		    this.outStream,
		    (short) 93,
		    args);

		int objectId = handleJDBCObjectResponse(inStream);

		metaData = new netJDBCResultSetMetaData(
		    this.connection, this.outStream, this.inStream, objectId);

		columnTypes = new int[metaData.getColumnCount()];
		for(int i = 0; i < metaData.getColumnCount(); i++){
		    columnTypes[i] = metaData.getColumnType(i+1);
		}

	    }
	}
	return metaData;
    }


    /** Returns the rows value of the specified column*/
    public synchronized Object
    getObject(int columnIndex) throws SQLException{

	prepareColumn(columnIndex);
        ResultSetMetaData rsMetaData = getMetaData();

	// Always passes scale -1, so DECIMAL and NUMERIC keep the scale of the text.
	return getValueByType(
	                columnIndex,
	                rsMetaData.getColumnType(columnIndex),
	                -1);
    }


    /** Returns the rows value of the specified column*/
    public synchronized Object
    getObject(String columnName) throws SQLException{

        return getObject(findColumn(columnName));
    }


    public int
    findColumn(String columnName) throws SQLException{
	// checkOpen requires a current row or insert mode, so lookups by name fail before the first
	// move. Matching ignores case, the first match wins, and columns are 1-based.
	checkOpen();

	try{
	    for (int col = 1; col <= metaData.getColumnCount(); col++){
		if (metaData.getColumnName(col).equalsIgnoreCase(columnName)){
		    return col;
		}
	    }
	    throw new dbexcpException(dbexcpException.dbexcpColumnNotExists, new Object[]{columnName});

	}catch(dbexcpException abe){
	    throw abe.getSQLException();
	}
    }


    public BigDecimal
    getBigDecimal(
	int columnIndex
    )
    throws SQLException{

	return getBigDecimal(columnIndex, -1);
    }

    public Object
    getObject(
	int index,
	Map map)throws SQLException{
	try{
	    throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[]{"2.0"});
	}catch(dbexcpException abe){
	    throw abe.getSQLException();
	}
    }

    public Array
    getArray(
	int index
    )
    throws SQLException{

	try{
	    throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[]{"2.0"});
	}catch(dbexcpException abe){
	    throw abe.getSQLException();
	}
    }

    public Blob
    getBlob(
	int index
    )
    throws SQLException{

	Blob blob = null;
	byte [] blobData = getBytes(index);
	if (blobData == null){
	    nullValue = true;
	    return null;
	}

	return new jdbcBlob(blobData);
    }

    public Clob
    getClob(
	int index
    )
    throws SQLException{
	
	prepareColumn(index);

	try{
	    Clob clob = null;
	    byte [] clobData = getBytes(index);

	    if (clobData == null){
		nullValue = true;
		return null;
	    }

	    // Bytes are decoded as UTF-8 here, whereas getString uses the platform default.
	    return new jdbcClob(new String(clobData, "UTF8"));
	
	} catch (UnsupportedEncodingException uee){
	    throw (new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"})).getSQLException();
	}
    }

    public Ref
    getRef(
	int index
    )
    throws SQLException{
	try{
	    throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[]{"2.0"});
	}catch(dbexcpException abe){
	    throw abe.getSQLException();
	}
    }

    public Date
    getDate(
	int columnIndex,
	Calendar cal)throws SQLException{

	prepareColumn(columnIndex);
	//get the column data as a Date
	java.util.Date utilDate = getDateValue(columnIndex,Types.DATE);

	if (utilDate==null){
	    nullValue=true;
	    return null;
	}

	Calendar calendar;

	// A fresh instance in cal's zone is used, so the caller's calendar is left unchanged. Without
	// a calendar the default zone applies.
	if(cal==null){
	    calendar = Calendar.getInstance();
	}else{
	    calendar = Calendar.getInstance(
			    cal.getTimeZone());
	}


	utilDate = applyCalendar(calendar, utilDate).getTime();

	return new java.sql.Date(utilDate.getTime());

    }

    public Time
    getTime(
	int columnIndex,
	Calendar cal)throws SQLException{
	prepareColumn(columnIndex);

	//get the column data as a Date
	java.util.Date utilDate = getDateValue(columnIndex,Types.TIME);

	if (utilDate==null){
	    nullValue=true;
	    return null;
	}

	Calendar calendar;

	//use of the calendar object changes the time zone
	if(cal==null){
	    calendar = Calendar.getInstance();
	}else{
	    calendar = Calendar.getInstance(
				cal.getTimeZone());
	}

	utilDate = applyCalendar(calendar, utilDate).getTime();

	return new java.sql.Time(utilDate.getTime());
    }

    public Timestamp
    getTimestamp(
	int columnIndex,
	Calendar cal)throws SQLException{

	prepareColumn(columnIndex);

	//get the column data as a Date
	java.util.Date utilDate = getDateValue(columnIndex,Types.TIMESTAMP);

	if (utilDate==null){
	    nullValue=true;
	    return null;
	}

	Calendar calendar;

	//use of the calendar object changes the time zone
	if(cal==null){
	    calendar = Calendar.getInstance();
	}else{
	    calendar = Calendar.getInstance(
			    cal.getTimeZone());
	}
	utilDate = applyCalendar(calendar, utilDate).getTime();
	    
	return new java.sql.Timestamp(utilDate.getTime());
    }

    private Calendar applyCalendar(Calendar calendar, java.util.Date d){
	// Copies the wall-clock fields, as read in the default time zone, into calendar. The same
	// clock time is then taken in calendar's zone, so the instant shifts by the zone difference.
	// Timestamp months are 0-based like Calendar's; years count from 1900. Nanos become
	// milliseconds: 123456789 gives 123.
	Timestamp time = new Timestamp(d.getTime());

	//move calendar to timezone
	calendar.set(Calendar.YEAR, time.getYear()+1900);
	calendar.set(Calendar.MONTH, time.getMonth());
	calendar.set(Calendar.DATE, time.getDate());
	calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
	calendar.set(Calendar.MINUTE, time.getMinutes());
	calendar.set(Calendar.SECOND, time.getSeconds());
	calendar.set(Calendar.MILLISECOND, time.getNanos()/1000000);

	return calendar;
    }

    public Reader
    getCharacterStream(
	int columnIndex
    )
    throws SQLException{

	prepareColumn(columnIndex);
	try{
	    InputStream in = getColumnStream(columnIndex,"UTF8");
	    if (in == null){
		nullValue = true;
		return null;
	    }else{
		// Decoded as UTF-8, matching the temp files bindValue writes for reader updates.
		return new InputStreamReader(in,"UTF8");
	    }
	} catch (UnsupportedEncodingException uee){
	    throw (new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"})).getSQLException();
	}
    }


    public BigDecimal
    getBigDecimal(
	String columnName
    )
    throws SQLException{
	return getBigDecimal(findColumn(columnName));
    }


    public Date
    getDate(
	String columnName,
	Calendar cal
    )
    throws SQLException{

	return getDate(findColumn(columnName), cal);
    }

    public Time
    getTime(
	String columnName,
	Calendar cal
    )
    throws SQLException{

	return getTime(findColumn(columnName), cal);
    }

    public Timestamp
    getTimestamp(
	String columnName,
	Calendar cal
    )
    throws SQLException{

	return getTimestamp(findColumn(columnName), cal);
    }

    public Reader
    getCharacterStream(
	String columnName
    )
    throws SQLException{

	return getCharacterStream(findColumn(columnName));
    }

    public Object
    getObject(
	String columnName,
	Map map
    )
    throws SQLException{

	return getObject(findColumn(columnName), map);
    }

    public Array
    getArray(
	String columnName
    )
    throws SQLException{

	return getArray(findColumn(columnName));
    }

    public Blob
    getBlob(
	String columnName
    )
    throws SQLException{

	return getBlob(findColumn(columnName));
    }

    public Clob
    getClob(
	String columnName
    )
    throws SQLException{

	return getClob(findColumn(columnName));
    }

    public Ref
    getRef(
	String columnName
    )
    throws SQLException{

	return getRef(findColumn(columnName));
    }

    /**
      *Move the cursor to the previous row.
      */
    public boolean
    previous() throws SQLException{

	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    return relative(-1);
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }

    /**
      *Move the cursor to the first row in the result set.
      *
      *@return "true" if the cursor was successfully moved; "false" if there are no rows in the result set.
      *
      *@see absolute
      */
    public boolean
    first() throws SQLException{
	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    // In reverse order the first row is requested as MAX_ROW_POSITION. fetchRows does not
	    // treat that as an absolute row, so it asks the server for the position.
	    if(fetchDirection == ResultSet.FETCH_REVERSE){
		return absolute(MAX_ROW_POSITION);
	    }
	    return absolute(1);
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }
    /**
      *Move the cursor to the last row in the result set.
      *
      *@return "true" if the cursor was successfully moved, or "false" of there are no rows in the result set.
      *
      *@see absolute
      */
    public boolean
    last() throws SQLException{
	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    // Mirror of first(): in reverse order the last row is row 1.
	    if(fetchDirection == ResultSet.FETCH_REVERSE){
		return absolute(1);
	    }
	    return absolute(MAX_ROW_POSITION);
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }

    /**
      *Move the position of the cursor to an absolute position.
      *
      *<P>Rows held in the local buffer are used directly; otherwise
      * a new packet of rows is fetched from the server.
      *
      *@param position The new position.
      *@return "true" if the cursor is on a row; otherwise "false".
      */

    public boolean
    absolute(int position) throws SQLException{
	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    if (insertMode){
		clearBindEntries();
		insertMode = false;
	    }
	    synchronized(this.connection.getMonitor()){
		closeIfScheduled();

		try{
		    if(closed){
			throw new dbexcpException(dbexcpException.dbexcpInvalidRsState);
		    }
		}catch(dbexcpException ex){
		    throw ex.getSQLException();
		}

		// determines the range of positions which is represented by
		// 'rows' to allow a fast move inside the local buffer.
		int firstRow;
		int lastRow;
		// Forward buffers hold ascending rows starting at basePosition. Reverse buffers hold
		// descending rows ending at basePosition. Example with 10 rows: forward base 11 covers
		// 11..20 and row 15 is offset 4; reverse base 20 covers 11..20 and row 15 is offset 5.
		if (direction == ResultSet.FETCH_REVERSE){
		    firstRow = (basePosition - rows.size()) + DIRECTION_FORWARD;
		    lastRow = basePosition;
		}else{
		    firstRow = basePosition;
		    lastRow = basePosition + rows.size() - DIRECTION_FORWARD;
		}
		if (position >= firstRow && position <= lastRow)
		{
		    if (direction == ResultSet.FETCH_REVERSE){
			offset = basePosition - position;
		    }else{
			offset = position - basePosition;
		    }
		    loadRow(offset);
		    return true;
		}

		// The row just past the buffer is where a failure held back by the last fetch belongs, so
		// that failure is thrown instead of fetching again.
		if(position==basePosition+rows.size()){

		    if(pendingException!=null){

			SQLException ex=pendingException;
			pendingException=null;
			throw ex;
		    }
		}
		// get a new packet
		if (fetchRows( position, (short) 175)){
		    loadRow(offset);
		    return true;
    
		}
		else{
		    // With no current row, checkOpen rejects every getter until the cursor moves onto a
		    // row.
		    currentRow = null;
		    return false;
		}
	    }
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }

    /**
      *Move the position of the cursor to a position relative to the
      * current position. For example, use a parameter of 1 to move
      *forward one row. A parameter of -1 moves back one row, and a
      *parameter of 0 re-positions the cursor on the current row.
      *The offset can be positive or negative.
      *
      *@param offset The new position.
      *@return "true"if the cursor is on a row; otherwise, "false" if the cursor moved before the first row or moved after the last row.
      *
      *@see absolute
      */
    public boolean
    relative(int offset) throws SQLException{

	if (insertMode){
	    clearBindEntries();
	    insertMode = false;
	}
	// The parameter offset shadows the field; this.offset is the index into the buffer.
	int position;
	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    // When positionMode is 0 only the server knows the position, which costs a round trip.
	    if(positionMode==ZERO_VALUE){

		//server has the current row
		position = getRow();
	    }else{
		if (direction == ResultSet.FETCH_REVERSE){
		    position = basePosition - this.offset;
		}else{
		    position = basePosition + this.offset;
		}
	    }
	    // In reverse fetch order a positive step moves to lower row numbers.
	    if(fetchDirection == ResultSet.FETCH_REVERSE){
		offset = offset * -1;
	    }

	    position = position + offset;
	    // Steps before the start clamp to position 0.
	    if(position<0){
		return absolute(ZERO_VALUE);
	    }
	    return absolute(position);
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }
	/**
	  *Position the cursor after the last row.
	  */
    public void
    afterLast() throws SQLException{
	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    // Targets are swapped in reverse order, as in first and last. The value is stored in the
	    // offset field before absolute runs, which overwrites it on success.
	    if(fetchDirection == ResultSet.FETCH_REVERSE){
		offset = ZERO_VALUE;
	    }else{
		offset = MIN_ROW_POSITION;
	    }
	    absolute(offset);
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }
	/**
	  *Position the cursor before the first row.
	  */

    public void
    beforeFirst() throws SQLException{
	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    // Mirror of afterLast.
	    if(fetchDirection == ResultSet.FETCH_REVERSE){
		offset = MIN_ROW_POSITION;
	    }else{
		offset = ZERO_VALUE;
	    }
	    absolute(offset);
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }

    /**
      *Move to the current row when in insert mode.
      */
    public void
    moveToCurrentRow() throws SQLException{
	checkUpdatable();

	if(insertMode){
	    clearBindEntries();
	    insertMode = false;

	    //get the current data
	    loadRow(offset);
	}
    }

    /**
      *Move to insert row to insert data into the result
      * set and database.
      */
    public void
    moveToInsertRow() throws SQLException{

	checkUpdatable();

	if(!insertMode){
	    clearBindEntries();
	    insertMode = true;
	    currentRow = null;
	}
    }
    /**
      *Return "true" if the cursor is on the first row.
      *
      *@return "true"if the cursor is on the first row.
      */
    public boolean
    isFirst() throws SQLException{
	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    //if the current position is only known by the server, ask the server
	    //otherwise check the local position.
	    if(positionMode==ZERO_VALUE){
		boolean retval;
		synchronized(this.connection.getMonitor()){

		    sendMethodRequestByID(
			this.connection,
			this.outStream,
			(short) 94,
			null);

		    retval = ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
		}
		return retval;
	    }else{

		// Locally, the first row is element 0 of a buffer whose base is row 1.
		if (basePosition==DIRECTION_FORWARD
			&& offset==ZERO_VALUE){
		    return true;
		}
		return false;
	    }
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }
    /**
      *Return "true" if the cursor is before the first row.
      *
      *@return "true" If the cursor is before the first row.
      *
      *@see absolute
      *@see relative
      */
    public boolean
    isBeforeFirst() throws SQLException{
	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    if(this.positionMode==ZERO_VALUE){
		boolean retval;
		synchronized(this.connection.getMonitor()){

		    sendMethodRequestByID(
			this.connection,
			this.outStream,
			(short) 95,
			null);

		    retval = ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
		}
		return retval;
	    }
	    // A locally known position is always on a row, so it is never before the first.
	    return false;
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }

    /** Returns true if current position is the last row
      * @throws SQLException
      * @return true if the current positon of cursor is the last row
      */
    public boolean
    isLast() throws SQLException{
	// Asks the server only when the position is unknown locally or the current row is the last one
	// buffered; any other buffered row gives false.
	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }

	    synchronized(this.connection.getMonitor()){

		if(positionMode==ZERO_VALUE){

		    sendMethodRequestByID(
			this.connection,
			this.outStream,
			(short) 96,
			null);

		    return ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();

		}else if(positionMode==DIRECTION_FORWARD &&
			(rows.size()==this.offset+DIRECTION_FORWARD)){
		    // The current row is the last row in the local buffer:
		    // if the server cursor is not on the last row, the
		    // result depends on whether it is after the last row.

		    sendMethodRequestByID(
			this.connection,
			this.outStream,
			(short) 96,
			null);

		    // If the server cursor is not on the last row, the answer is whether the server cursor
		    // has already moved after it.
		    if(!(Boolean) handlePrimitiveResponse(inStream)){

			sendMethodRequestByID(
			    this.connection,
			    this.outStream,
			    (short) 97,
			    null);

			return ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
		    }

		}
	    }
	    return false;
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }

    /**
      *Return "true" if the cursor is after the last row.
      *
      *@return "true" If the cursor is after the last row.
      *
      *@see absolute
      *@see relative
      */
    public boolean
    isAfterLast() throws SQLException{
	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    if(positionMode!=ZERO_VALUE){
		return false;
	    }else{
		boolean retval;
		synchronized(this.connection.getMonitor()){
		    sendMethodRequestByID(
			this.connection,
			this.outStream,
			(short) 97,
			null);

		    retval = ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
		}
		return retval;
	    }
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}

    }
    /**
      *Return the number of the current record.
      *
      *@return The row number starting at 1.
      */
    public int
    getRow() throws SQLException{

	try{
	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    // A local position is basePosition + offset; otherwise one server round trip.
	    if (this.positionMode>ZERO_VALUE){
		return basePosition+offset;
	    }else{

		int retval;
		synchronized(this.connection.getMonitor()){

		    sendMethodRequestByID(
			this.connection,
			this.outStream,
			(short) 98,
			null);

		    retval = ((Integer) handlePrimitiveResponse(inStream)).intValue();
		}
		return retval;
	    }
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }

    /** Update column by String indicated by columnIndex */
    public void updateString(
        int columnIndex,
        String x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), x };
	addBindEntry(columnIndex,
            new BindEntry("updateString( $int, java.lang.String )", args));
    }

    /** Update column by Boolean indicated by columnIndex */
    public void updateBoolean(
        int columnIndex,
        boolean x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), new Boolean(x) };
	addBindEntry(columnIndex,
            new BindEntry("updateBoolean( $int, $boolean )", args));
    }

	/** Update a column to SQL NULL */
    public void updateNull(
        int columnIndex) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex) };
	addBindEntry(columnIndex, new BindEntry("updateNull( $int )", args));
    }

    /** Update a column from a java.lang.Object value using the size */
    public void updateObject(
        int columnIndex,
        Object x,
        int scale) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), x, new Integer(scale) };
	addBindEntry(columnIndex,
            new BindEntry("updateObject( $int, java.lang.Object, $int )", args));
    }

    /** Update a column from a java.lang.Object value */
    public void updateObject(
        int columnIndex,
        Object x) throws SQLException{

	Object [] args = new Object[]{ new Integer(columnIndex), x };
	addBindEntry(columnIndex,
            new BindEntry("updateObject( $int, java.lang.Object )", args));
    }

    /** Update column by Byte indicated by columnIndex */
    public void updateByte(
        int columnIndex,
        byte x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), new Byte(x) };
	addBindEntry(columnIndex,
            new BindEntry("updateByte( $int, $byte )", args));
    }

    /** Update column by Short indicated by columnIndex */
    public void updateShort(
        int columnIndex,
        short x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), new Short(x) };
	addBindEntry(columnIndex,
            new BindEntry("updateShort( $int, $short )", args));
    }

    /** Update column by int indicated by columnIndex */
    public void updateInt(
        int columnIndex,
        int x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), new Integer(x) };
	addBindEntry(columnIndex,
            new BindEntry("updateInt( $int, $int )", args));
    }

    /** Update column by long indicated by columnIndex */
    public void updateLong(
        int columnIndex,
        long x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), new Long(x) };
	addBindEntry(columnIndex,
            new BindEntry("updateLong( $int, $long )", args));
    }

    /** Update column by float indicated by columnIndex */
    public void updateFloat(
        int columnIndex,
        float x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), new Float(x) };
	addBindEntry(columnIndex,
            new BindEntry("updateFloat( $int, $float )", args));
    }

    /** Update column by double indicated by columnIndex */
    public void updateDouble(
        int columnIndex,
        double x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), new Double(x) };
	addBindEntry(columnIndex,
            new BindEntry("updateDouble( $int, $double )", args));
    }

    /** Update column by BigDecimal indicated by columnIndex */
    public void updateBigDecimal(
        int columnIndex,
        BigDecimal x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), x };
	addBindEntry(columnIndex,
            new BindEntry("updateBigDecimal( $int, java.math.BigDecimal )", args));
    }

    /** Update column by byte[] indicated by columnIndex */
    public void updateBytes(
        int columnIndex,
        byte[] x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), x };
	addBindEntry(columnIndex,
            new BindEntry("updateBytes( $int, $byte[] )", args));
    }

    /** Update column by Date indicated by columnIndex */
    public void updateDate(
        int columnIndex,
        Date x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), x };
	addBindEntry(columnIndex,
            new BindEntry("updateDate( $int, java.sql.Date )", args));
    }

    /** Update column by Time indicated by columnIndex */
    public void updateTime(
        int columnIndex,
        Time x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), x };
	addBindEntry(columnIndex,
            new BindEntry("updateTime( $int, java.sql.Time )", args));
    }

    /** Update column by TimeStamp indicated by columnIndex */
    public void updateTimestamp(
        int columnIndex,
        Timestamp x) throws SQLException{

	checkUpdatable();
	Object [] args = new Object[]{ new Integer(columnIndex), x };
	addBindEntry(columnIndex,
            new BindEntry("updateTimestamp( $int, java.sql.Timestamp )", args));
    }

    /** Update column by InputStream indicated by columnIndex */
    public void updateAsciiStream(
            int columnIndex, 
            InputStream x, 
            int length) throws SQLException
    {
	checkUpdatable();
	if (x == null) {
	    updateNull(columnIndex);
	}else {
	    Object [] args = new Object[]{ new Integer(columnIndex), new netLengthedInputStream(x, length),
		      new Integer(length)};
	    addBindEntry(columnIndex,
		new BindEntry("updateAsciiStream( $int, java.io.InputStream, $int )", args));
	}
    }

    /** Update column by character stream indicated by columnIndex */
    public void updateCharacterStream(
        int columnIndex,
	Reader x, 
        int length) throws SQLException
    {

	checkUpdatable();
	if (x == null) {
	    updateNull(columnIndex);
	}else {
	    Object [] args = new Object[]{ new Integer(columnIndex), new netLengthedReader(x,length),
		      new Integer(length)};
	    addBindEntry(columnIndex,
		new BindEntry("updateCharacterStream( $int, java.io.Reader, $int )", args));
        }
    }
    /** Update column by BinaryStream indicated by columnIndex */
    public void updateBinaryStream(
        int columnIndex,
        InputStream x,
        int length) throws SQLException
    {

	checkUpdatable();
	if (x == null) {
	    updateNull(columnIndex);
	}else {
	    Object [] args = new Object[]{ new Integer(columnIndex), new netLengthedInputStream(x, length),
		      new Integer(length)};
	    addBindEntry(columnIndex,
		new BindEntry("updateBinaryStream( $int, java.io.InputStream, $int )", args));
	}
    }

    /** Update column by String indicated by columnName */
    public void updateString(
        String columnName,
        String x) throws SQLException{

        updateString(findColumn(columnName), x);
    }

    /** Update column by Boolean indicated by columnName */
    public void updateBoolean(
        String columnName,
        boolean x) throws SQLException{

        updateBoolean(findColumn(columnName), x);
    }

    /** Update column by Byte indicated by columnName */
    public void updateByte(
        String columnName,
        byte x) throws SQLException{

        updateByte(findColumn(columnName), x);
    }

    /** Update column by Short indicated by columnName */
    public void updateShort(
        String columnName,
        short x) throws SQLException{

        updateShort(findColumn(columnName), x);
    }

    /** Update column by int indicated by columnName */
    public void updateInt(
        String columnName,
        int x) throws SQLException{

        updateInt(findColumn(columnName), x);
    }

    /** Update column by long indicated by columnName */
    public void updateLong(
        String columnName,
        long x) throws SQLException{

        updateLong(findColumn(columnName), x);
    }

    /** Update column by float indicated by columnName */
    public void updateFloat(
        String columnName,
        float x) throws SQLException{

        updateFloat(findColumn(columnName), x);
    }

    /** Update column by double indicated by columnName */
    public void updateDouble(
        String columnName,
        double x) throws SQLException{

        updateDouble(findColumn(columnName), x);
    }

    /** Update column by BigDecimal indicated by columnName */
    public void updateBigDecimal(
        String columnName,
        BigDecimal x) throws SQLException{

        updateBigDecimal(findColumn(columnName), x);
    }

    /** Update column by byte[] indicated by columnName */
    public void updateBytes(
        String columnName,
        byte[] x) throws SQLException{

        updateBytes(findColumn(columnName), x);
    }

    /** Update column by Date indicated by columnName */
    public void updateDate(
        String columnName,
        Date x) throws SQLException{

        updateDate(findColumn(columnName), x);
    }

    /** Update column by Time indicated by columnName */
    public void updateTime(
        String columnName,
        Time x) throws SQLException{

        updateTime(findColumn(columnName), x);
    }

    /** Update column by Timestamp indicated by columnName */
    public void updateTimestamp(
        String columnName,
        Timestamp x) throws SQLException{

        updateTimestamp(findColumn(columnName), x);
    }

    /** Update column by InputStream indicated by columnName */
    public void updateAsciiStream(
            String columnName, 
            InputStream x, 
            int length) throws SQLException
    {
        updateAsciiStream(findColumn(columnName), x, length);
    }

    /** Update column by character stream indicated by columnName */
    public void updateCharacterStream(
            String columnName,
	        Reader x, 
            int length) throws SQLException
    {
        updateCharacterStream(findColumn(columnName), x, length);
    }

    /** Update column by BinaryStream indicated by columnName */
    public void updateBinaryStream(
            String columnName,
            InputStream x, 
            int length) throws SQLException
    {
        updateBinaryStream(findColumn(columnName), x, length);
    }

    /** Update column by NULL indicated by columnName */
    public void updateNull(
        String columnName) throws SQLException{

        updateNull(findColumn(columnName));
    }

    /** Update column by Object indicated by columnName */
    public void updateObject(
      String columnName,
      Object x,
      int scale) throws SQLException{

        updateObject(findColumn(columnName), x, scale);
    }

    /** Update column by Object indicated by columnName */
    public void updateObject(
      String columnName,
      Object x) throws SQLException{

        updateObject(findColumn(columnName), x);
    }

    /**
      *Update the current row in the result set and the database.
      */
    public void
    updateRow() throws SQLException{

	checkOpen();
	checkUpdatable();
	if (insertMode){
	    throw (new dbexcpException(25108)).getSQLException();
	}
	// With nothing pending, no request is sent.
	if(bindEntries.size()==0){
	    return;
	}
	synchronized(connection.getMonitor()){
	    try{
		// checkOpen runs again once the monitor is held, since a close can be scheduled between
		// the two checks.
		checkOpen();
		// The server cursor is moved to the current row first. Each response is read before the
		// next request is written: position, bind values, then the update itself.
		Object [] args = new Object[]{new Integer(basePosition + offset)};
		// position the server on the current row
		sendMethodRequestByID(connection,
				      outStream,
				      (short) 99,
				      args);
		// check for exceptions
		handlePrimitiveResponse(inStream);
                // send bind values
                sendBindValues();
                // send update row request
		sendMethodRequestByID(connection,
				      outStream,
				      (short) 100,
				      null);
		// check for exceptions
		handlePrimitiveResponse(inStream);
                // Success and failure close result sets by different connection rules; the finally
                // block clears the bind entries either way.
                connection.closeResultSetsAfterCommit();
	    } catch (SQLException ex) {
	      connection.closeResultSetsAfterRollback();
	      throw ex;
	    } finally {
		clearBindEntries();
	    }
	}
    }

     /**
       *Insert the contents of the insert row into the result set and database.Must be on the insert row when this method is called.
       */
    public void
    insertRow() throws SQLException{

	checkUpdatable();
	// The insert row must be entered with moveToInsertRow first. An empty insert row sends
	// nothing.
	if (!insertMode){
	    throw (new dbexcpException(25108)).getSQLException();
	}
	if(bindEntries.size()==0){
	    return;
	}
	synchronized(connection.getMonitor()){
	    try {
		sendMethodRequestByID(connection,
				      outStream,
				      (short) 101,
				      null);
		// check for exceptions
		handlePrimitiveResponse(inStream);
                // send bind values
                sendBindValues();
                // send insert row request
                sendMethodRequestByID(connection,
				      outStream,
				      (short) 102,
				      null);
		// check for exceptions
		handlePrimitiveResponse(inStream);
	        connection.closeResultSetsAfterCommit();
	    } catch (SQLException ex) {
	        connection.closeResultSetsAfterRollback();
		throw ex;
	    } finally {
		clearBindEntries();
		// currentRow is dropped so the next getter rebuilds the insert row from the bind entries,
		// which are now empty.
		currentRow = null;
	    }
	}
    }

    public void deleteRow() throws SQLException{

	checkOpen();
	checkUpdatable();
	if (insertMode){
	    throw (new dbexcpException(25108)).getSQLException();
	}

	synchronized(connection.getMonitor()){
	    try{
		checkOpen();
		// The positioning request is written without a flush and goes out with the delete request.
		// Two responses are then read, one for each.
		Object [] args = new Object[]{new Integer(basePosition + offset)};
		// position the server on the current row
		sendMethodRequestByIDNoFlush(connection,
				      outStream,
				      (short) 99,
				      args);
		// delete row
		sendMethodRequestByID(connection,
				      outStream,
				      (short) 103,
				      null);
		// check for exceptions
		handlePrimitiveResponse(inStream);
		handlePrimitiveResponse(inStream);
	        connection.closeResultSetsAfterCommit();

		// null out the row values for local reporting
		for (int i = 0; i < currentRow.length; i++){
		     // The buffered row stays in rows with all its values null.
		     currentRow[i] = null;
		}
	    } catch (SQLException ex) {
		connection.closeResultSetsAfterRollback();
		throw ex;
	    } finally {
		clearBindEntries();
	    }
	}
    }

    /**
      *Undo any updates made to the current row of a result
      * set.
      */
    public void
    cancelRowUpdates() throws SQLException{

	checkUpdatable();
	if (insertMode){
	    throw (new dbexcpException(25108)).getSQLException();
	}

	// originalRow was filled when the first entry was added, so it holds the values from before
	// any pending update.
	if(bindEntries.size() > ZERO_VALUE){
	    for (int i = ZERO_VALUE; i < currentRow.length; i++){
		currentRow[i] = originalRow[i];
	    }
	}
	clearBindEntries();
    }

    public void refreshRow() throws SQLException{
	if (this.resultType != ResultSet.TYPE_SCROLL_SENSITIVE ) {
	    throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod).getSQLException();
	}

	checkOpen();

	if (insertMode) {
	    throw (new dbexcpException(25108)).getSQLException();
	}
	
	synchronized(connection.getMonitor()){
	    // Refresh current row
	    
	    checkOpen();
	    Object [] args = new Object[]{new Integer(basePosition + this.offset)};
	    sendMethodRequestByID(
		    connection,
		    outStream,
		    (short) 99,
		    args);

	    // throws exceptions on error
            handlePrimitiveResponse( inStream );
            
        // send refresh row request
	    sendMethodRequestByID(
		connection,
		outStream,
		(short) 171,
		null);

	    // the two values sent before the row are not used
	    ((Integer) handlePrimitiveResponse(inStream)).intValue();
	    ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
	    // The values follow the two responses directly, hence readRow(true). The fresh row
	    // replaces the buffered one at the current offset.
	    Object[] row = readRow(true);

	    this.rows.setElementAt(row,this.offset);
	    this.loadRow(this.offset);
	}
    }

    public boolean rowUpdated() throws SQLException
    {
	boolean isUpdated = false;
	synchronized(connection.getMonitor()){
	    checkOpen();

	    // move to current row
	    Object [] args = new Object[]{new Integer(basePosition + this.offset)};
	    // Both requests are flushed together, then two responses are read in request order.
	    sendMethodRequestByIDNoFlush(
		    connection,
		    outStream,
		    (short) 99,
		    args);

	    // send rowUpdated request
	    sendMethodRequestByID(
		connection,
		outStream,
		(short) 172,
		null);

	    // check for error
	    handlePrimitiveResponse(inStream);

	    // read result
	    isUpdated = ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
	}
	return isUpdated;
    }

    public boolean rowInserted() throws SQLException{
	return false;
    }

    public boolean rowDeleted() throws SQLException
    {
	boolean isDeleted = false;
	synchronized(connection.getMonitor()){
	    checkOpen();

	    // move to current row
	    Object [] args = new Object[]{new Integer(basePosition + this.offset)};
            sendMethodRequestByID(
                connection,
                outStream,
                (short) 99,
                args);

            // check for errors
            handlePrimitiveResponse(inStream);

	    // send rowDeleted request
	    sendMethodRequestByID(
		connection,
		outStream,
		(short) 173,
		null);

	    // read result
	    isDeleted = ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
	}
	return isDeleted;
    }

////end ResultSet interface---------------------------------------------------------------------------

    public int getType() throws SQLException{
	return resultType;
    }
    public int getConcurrency() throws SQLException{
	return concurrency;
    }
    public Statement getStatement() throws SQLException{
	return statement;
    }
    public int getFetchDirection() throws SQLException{
	int retval;
	synchronized(connection.getMonitor()){
	    // Returns the server's value, not fetchDirection.
	    sendMethodRequest(connection ,
		outStream , "getFetchDirection()", null);
	    retval = ((Integer) handlePrimitiveResponse(inStream)).intValue();
	}
	return retval;
	

    }
    public void setFetchDirection(int direction) throws SQLException{
	try{

	    if (resultType == ResultSet.TYPE_FORWARD_ONLY){
		throw new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod);
	    }
	    synchronized(connection.getMonitor()){
		Serializable [] args = new Serializable[]{new Integer(direction)};
		sendMethodRequest(connection,
			outStream,
			"setFetchDirection( $int )",
			args);
		handlePrimitiveResponse(inStream);
	    }
	    // The local value changes only after the server has accepted it. It applies to offsets
	    // from the next fetch, which copies it into direction.
	    fetchDirection = direction;
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
    }
    public int getFetchSize() throws SQLException{
	return fetchSize;
    }
    public void setFetchSize(int newSize) throws SQLException{
	try{
	    // Negative sizes fail before any request. A size of 0 is sent to the server and locally
	    // restores the default multiplier.
	    if (newSize < 0 ) {
		throw new dbexcpException(dbexcpException.dbexcpInvalidFetchSize, new Object[]{new Integer(newSize)});
	    }
	}catch(dbexcpException ex){
	    throw ex.getSQLException();
	}
	synchronized(connection.getMonitor()){

	    Serializable [] args = new Serializable[]{new Integer(newSize)};
	    sendMethodRequest(connection,
		    outStream,
		    "setFetchSize( $int )",
		    args);
	    handlePrimitiveResponse(inStream);

	}
	if(newSize>0){
	    fetchSize = newSize;
	}else{
	    fetchSize=super.defaultBufferMultiplier;
	}
    }




    /** Jdbc 3.0 methods------------------------------------------ */

    /**
      * Not supported.
      * @param columnIndex the first column is 1, the second is 2
      * @return always null
      * @throws SQLException always
      */
    public URL getURL(int columnIndex) throws SQLException {
	unsupported("getURL");
	return null;
    }

    /**
      * Not supported.
      * @param columnName the SQL name of the column
      * @return always null
      * @throws SQLException always
      */
    public URL getURL(String columnName) throws SQLException {
	unsupported("getURL");
	return null;
    }

    /**
      * Not supported.
      * @throws SQLException always
      */
    public void updateRef(int columnIndex,
                          Ref x) throws java.sql.SQLException {
	unsupported("updateRef");
    }

    /**
      * Not supported.
      * @throws SQLException always
      */
    public void updateRef(String columnName,
                          Ref x) throws java.sql.SQLException {
	unsupported("updateRef");
    }


    /**
      * Not supported.
      * @throws SQLException always
      */
    public void updateBlob(int columnIndex,
                           Blob x) throws java.sql.SQLException {
	unsupported("updateBlob");
    }

    /**
      * Not supported.
      * @throws SQLException always
      */
    public void updateBlob(String columnName,
                           Blob x) throws java.sql.SQLException {
	unsupported("updateBlob");
    }


    /**
      * Not supported.
      * @throws SQLException always
      */
    public void updateClob(int columnIndex,
                           Clob x) throws java.sql.SQLException {
	unsupported("updateClob");
    }


    /**
      * Not supported.
      * @throws SQLException always
      */
    public void updateClob(String columnName,
                           Clob x) throws java.sql.SQLException {
	unsupported("updateClob");
    }


    /**
      * Not supported.
      * @throws SQLException always
      */
    public void updateArray(int columnIndex,
                            Array x) throws java.sql.SQLException {
	unsupported("updateArray");
    }


    /**
      * Not supported.
      * @throws SQLException always
      */
    public void updateArray(String columnName,
                            Array x) throws java.sql.SQLException {
	unsupported("updateArray");
    }


    // Other methods---------------------------------------------------------------------------------
    private void unsupported(String func) throws SQLException {
	try {
	    throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "p_Function");
	} catch(dbexcpException abe){
	    throw abe.getSQLException();
	}
    }

    // schedules a close for the next access unless an XA transaction is in progress
    void scheduleClose(){
	if(transactionId!=0){
	    return;
	}
	closeScheduled=true;
    }

    boolean isUpdatable(){
	return updatableFlag == 1;
    }

/**
* This routine returns the JDBC exceptable value
* based on the sql type of a column
*/
    private Object getValueByType(int colIdx, int type, int scale) throws SQLException {

	prepareColumn(colIdx);
	// Primitive getters return 0 or false on SQL NULL, so nullValue decides between a boxed value
	// and null.
	nullValue = false;
	switch(type){

	    case Types.DATE :
		    return  getDate(colIdx);

	    case Types.BIT :
		    boolean mybool = getBoolean(colIdx);
		    return nullValue ? null : (new Boolean(mybool));

	    case Types.INTEGER :
	    case Types.SMALLINT :
	    case Types.TINYINT :
		    int myint = getInt(colIdx);
		    return nullValue ? null : (new Integer(myint));

	    case Types.BIGINT :
		    long mylong = getLong(colIdx);
		    return nullValue ? null : (new Long(mylong));

	    case Types.BINARY:
	    case Types.VARBINARY:
	    case Types.LONGVARBINARY:
		    return getBytes(colIdx);

	    case Types.CHAR :
	    case Types.VARCHAR :
		    return getString(colIdx);

	    case Types.DECIMAL :
	    case Types.NUMERIC :
		    return getBigDecimal(colIdx, scale);

	    case Types.REAL:
		    float myreal = getFloat(colIdx);
		    return nullValue ? null : (new Float(myreal));

	    case Types.FLOAT:
		    String floatText = getString(colIdx);
		    // FLOAT is parsed from its text into a Double, while REAL goes through getFloat into a
		    // Float.
		    return nullValue ? null : (new Double(floatText));

	    case Types.DOUBLE:
		    double mydbl = getDouble(colIdx);
		    return nullValue ? null : (new Double(mydbl));

	    case Types.TIME :
		    return  getTime(colIdx);

	    case Types.TIMESTAMP :
		    return  getTimestamp(colIdx);

	    case Types.LONGVARCHAR:
		    Clob clob = getClob(colIdx);
		    if(nullValue){ return null; }
		    // LONGVARCHAR is returned as a String; CLOB is returned as a Clob.
		    return clob.length() == 0 ? "" : clob.getSubString(1, (int)clob.length());

	    case Types.CLOB:
		    return getClob(colIdx);

	    case Types.BLOB:
	    case Types.OTHER:
		{
		    byte [] barray = getBytes(colIdx);
		    Object o = null;
		    if (nullValue){
			return null;
		    }
		    try {
			// Values that deserialize as Java objects are returned as those objects. Any failure
			// falls back to a jdbcBlob of the raw bytes.
			ByteArrayInputStream bais = new ByteArrayInputStream(barray);
			ObjectInputStream ois = new ObjectInputStream(bais);
			o = ois.readObject();
		    } catch (Exception ex) {
			//may not be a Java Object, return
			o = new jdbcBlob(barray);
		    }
		    return o;
		}
	    default:
		// BOOLEAN is mapped only when the driver runs as JDBC 3.0. Types not mapped here give
		// null.
		if (jdbcUniversalDriver.m_isJDBC30){
		    if (type == Types.BOOLEAN){
			boolean b = getBoolean(colIdx);
			return nullValue ? null : (new Boolean(b));
		    }
		}
		break;
	}
	return null;
    }

    // reads the column values of a row from the server
   Object[] readRow(boolean nextRow) throws SQLException{
	// nextRow true means the values already follow in the stream, so no per-column request is
	// sent. With false, each non-binary column is requested by its own ID before its value is
	// read. Relies on columnTypes, which getMetaData fills.
	int numberColumn = metaData.getColumnCount();
	Object [] row = new Object[numberColumn];

	for(int col=0;col < numberColumn;col++){

	    Serializable [] args = new Serializable[]{ new Integer(col+DIRECTION_FORWARD) };

	    switch(columnTypes[col]){

		// for non blob objects allow the multiplexed connection
		// to receive one request at a time.
		case Types.INTEGER :
		case Types.SMALLINT :
		case Types.TINYINT :
			synchronized(connection.getMonitor()){
                            if (! nextRow) {
				sendMethodRequestByID(
					connection,
					outStream,
					(short) 169,
					args);
			    }
			    row[col] = handlePrimitiveResponse(inStream);
			}
			break;
		case Types.BIGINT :
			synchronized(connection.getMonitor()){
                            if (! nextRow) {
				sendMethodRequestByID(
					connection,
					outStream,
					(short) 170,
					args);
			    }
			    row[col] = handlePrimitiveResponse(inStream);
			}
			break;
		// Binary and large character columns send no request in either mode, and they are read
		// here without taking the monitor.
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case Types.CLOB:
		case Types.LONGVARCHAR:
		case Types.BLOB:
			// The server sends a byte array (or a string); bytes are held as the stream
			// readObject makes of them.
			Object value = handlePrimitiveResponse(inStream);
			// Zero-length values stay a bare ByteArrayInputStream, which getBytes returns as an
			// empty array. Longer ones are wrapped in netBufferedInputStream, which getBytes reads
			// with readReset.
			if (value instanceof byte[]) {
			    byte[] bytes = (byte[]) value;
			    InputStream in = new ByteArrayInputStream(bytes);
			    value = new netLengthedInputStream(bytes.length == 0 ? in : new netBufferedInputStream(in, bytes.length), bytes.length);
			}
			row[col] = value;
			break;
		default:
			synchronized(connection.getMonitor()){
                            if (! nextRow) {
				sendMethodRequestByID(
					connection,
					outStream,
					(short) 168,
					args);
			    }
			    row[col] = handlePrimitiveResponse(inStream);
			}
			break;
	    }
	}
	return row;
    }

    /**
    * This routine returns a java.util.Date (a Timestamp) using either
    * time or date typed information coming from the server
    * We assume all date/timestamps will be parsable via the
    * java Timestamp class
    */
    private java.util.Date getDateValue(int columnIndex, int useDataType) throws SQLException
    {
	int type;
	try{
	    // Builds text for Timestamp.valueOf from the column's string form. CHAR and VARCHAR are
	    // read as the requested type. A DATE gets a midnight time appended, and a TIME is placed
	    // on the epoch day. Any other type is an invalid conversion.
	    String datetime = this.getString(columnIndex);
	    if (datetime == null) {
		return null;
	    }
	    StringBuffer timestamp = new StringBuffer("");

	    type = getMetaData().getColumnType(columnIndex);
	    // character columns are read as the requested type
	    if ((type == Types.CHAR)      ||
		(type == Types.VARCHAR))
	    {
	        type = useDataType;
	    }

	    if (type == Types.DATE) {
		timestamp.append(datetime.trim());
		timestamp.append(" 0:0:0");
	    }
	    else if (type == Types.TIME) {
		timestamp.append("1970-1-1 "); // Jan 1, 1970
		timestamp.append(datetime.trim());
	    }
	    else if (type == Types.TIMESTAMP)
	    {
		timestamp.append(datetime.trim());
	    }
	    else {
		throw new dbexcpException(dbexcpException.dbexcpInvalidConversion);
	    }

	    return (java.util.Date) Timestamp.valueOf(timestamp.toString());
	}catch(dbexcpException abe){
	    throw abe.getSQLException();
	}catch(Exception ex){
	    throw (new dbexcpException(dbexcpException.dbexcpDateFormatError, new Object[]{ex.toString()})).getSQLException();
	}
    }


    private void releaseResources(boolean onlyStatement) throws SQLException{

	synchronized(connection.getMonitor()){
	    // With the connection closed nothing is sent, and setting closed is left to the caller.
	    if(connection.isClosed()){
	    return;
	    }

	    if (!closed){
		sendMethodRequestByID(
		    connection,
		    outStream,
		    (short) 177,
		    null);

		handlePrimitiveResponse(inStream);

	    }
	    if (!onlyStatement && statement != null)
	    {
	    }
	    if (metaData != null){
		metaData.release();
	    }
	    metaData = null;
	    closed = true;
	}
    }

    private void closeIfScheduled() throws SQLException{

	// A scheduled close drops the local rows and the statement reference without any server
	// request.
	if(closeScheduled){
	    if(!closed){
		clearRows();
	    }
	    statement=null;
	    closed = true;
	    closeScheduled=false;
	}
    }

    private void prepareColumn(int colIdx) throws SQLException {

	//make sure its ok to return this data

	nullValue = false;
	checkOpen();

	{

	    // In insert mode the row is rebuilt from the pending bind entries the first time it is
	    // read after being cleared.
	    if(insertMode){
                if(currentRow==null){
		    // the insert row is built from the pending bind entries
		    currentRow = new Object[columnTypes.length];

		    for (int i=0; i < bindEntries.size(); i++){
		        BindEntry entry = (BindEntry) bindEntries.elementAt(i);
		        bindValue(
			    ((Integer)entry.getArgs()[0]).intValue(), entry);
		    }
		}

	    }else if (colIdx == ZERO_VALUE || colIdx > currentRow.length){
		// Indexes are 1-based: 0 and values past the row width are rejected.
		throw (new dbexcpException(dbexcpException.dbexcpColumnNotExists, Integer.toString(colIdx))).getSQLException();
	    }
	    
	}
    }

    // checks that the result set is open, positioned on a row (or in
    // insert mode) and still in the same XA transaction
    private void checkOpen() throws SQLException{
	closeIfScheduled();
	if (((currentRow == null) && !insertMode) || closed ||
	connection.getCurrentXATransactionId() !=transactionId) {
	    throw (new dbexcpException(dbexcpException.dbexcpInvalidRsState)).getSQLException();
	}
    }


    /** fetch a packet of rows from the server, which have rowIndex
	in the set
	*/
    private boolean fetchRows(int rowIndex, short fetchType) throws SQLException{

	// Reads one packet into rows and sets basePosition, offset and positionMode for it. A failure
	// while reading is kept in pendingException so the rows already read are handed out first. It
	// is thrown here only when the packet came back empty.
	int rowsRead=0;
	pendingException=null;

	try{
	    synchronized(connection.getMonitor()){

		Serializable [] args = new Serializable[]{new Integer(rowIndex)};

		sendMethodRequestByID(
		    connection,
		    outStream,
		    fetchType,
		    args);

		// The old buffer is dropped only after the request has been written, and its row streams
		// are closed. direction is copied here so this buffer's offsets keep the order it was
		// fetched in, even if setFetchDirection runs later.
		clearRows();
		direction=fetchDirection;

		int rowsToFetch = ((Integer) handlePrimitiveResponse(inStream)).intValue();

		setBlobBufferSize(rowsToFetch);

		for(rowsRead=0; rowsRead < rowsToFetch; rowsRead++){

		    boolean rowAvailable = ((Boolean) handlePrimitiveResponse(inStream)).booleanValue();
		    if(rowAvailable){
			Object[] row = readRow(true);
			rows.addElement(row);
		    }else{
			// no more rows from server
			// - so the next request doesn't need to be sent
			endOfData = true;
			// A break skips the loop increment, so rowsRead is raised by hand. It then counts the
			// rows read plus the end marker, and the position arithmetic below uses that count.
			rowsRead++;
			break;
		    }
		}
	    }
	}catch(SQLException ex){
	    pendingException=ex;
	}

	// An empty packet rethrows a held failure. Otherwise the position becomes unknown locally
	// (positionMode 0, basePosition and offset -1), so getRow and relative ask the server.
	if( rows.size() == 0){
	    if(pendingException!=null){
		SQLException ex=pendingException;
		pendingException=null;
		throw ex;
	    }
	    // no rows on server anymore
	    basePosition = -1;
	    offset = -1;
	    positionMode=0;
	    return false;
	}

	// Determine basePosition
	if(rowIndex >= 0 && rowIndex != MAX_ROW_POSITION){
	    // position is absolute
	    basePosition = rowIndex;
	}else if(direction == ResultSet.FETCH_REVERSE){
	    //ask server for the current position

	    positionMode=0;
	    // A non-negative rowIndex other than MAX_ROW_POSITION is taken as the row of element 0.
	    // For the other cases, positionMode is set to 0 first so getRow asks the server instead of
	    // returning a local value. In reverse order element 0 is the highest row: server on row 11
	    // after 10 rows gives 11 + 10 - 1 = 20.
	    basePosition = (getRow() + rowsRead) - DIRECTION_FORWARD;

	}else{

	    //ask server for the current position
	    positionMode=0;
	    // Forward order: server on row 20 after reading 10 rows gives 20 - 10 + 1 = 11, the row
	    // held in element 0.
	    basePosition = getRow() - rowsRead + DIRECTION_FORWARD;
	}

	// by default return first row after fetch
	offset=0;
	// Every successful fetch leaves the cursor on element 0 with a locally known position.
	positionMode = DIRECTION_FORWARD;

	// Forward-only sets use rows as a plain queue, so next() indexes it by offset alone.
	if(resultType == ResultSet.TYPE_FORWARD_ONLY){
	    // forward only result sets always use 0 as base position
	    basePosition = 0;
	}

	// all done
	return true;
    }

    private void loadRow(int offset) throws SQLException {
	// An empty buffer leaves no current row, which makes checkOpen fail.
	if (rows.size() == 0) {
	    currentRow = null;
	} else {
	    currentRow = (Object [])(rows.elementAt(offset));
	}
    }


    private void clearRows() throws SQLException{

	try{
	    for (int i=0; i < rows.size(); i++){
		// currentRow doubles as the loop variable and is null once the buffer is cleared.
		currentRow = (Object [])(rows.elementAt(i));
		for (int j=0; j < currentRow.length; j++){
		    if (currentRow[j] instanceof netLengthedInputStream){
			((netLengthedInputStream)(currentRow[j])).close();
		    }
		}
	    }
	    rows.removeAllElements();
	    super.resetBlobBufferSize();
	    currentRow = null;
	}catch(IOException ex){
	    throw (new dbexcpException(dbexcpException.dbexcpResultSetIOException, new Object[]{"getStream()", ex.toString()})).getSQLException();

	}
    }

    private String truncateString(String value){

	// maxLength 0 means no limit. With 5, "abcdefg" becomes "abcde".
	if (maxLength != 0 && value.length() > maxLength) {
	    value = new String(value.substring(0, maxLength));
	}

	return value;
    }

    private byte[] truncateBytes(byte[] value){

	// Same rule as truncateString, counted in bytes.
	if (maxLength != 0 && value.length > maxLength) {
	    byte[] newValue = new byte[maxLength];
	    System.arraycopy(value, 0, newValue, 0, maxLength);
	    value = newValue;
	}

	return value;
    }

    protected void finalize() throws Throwable {

	// A set still open is released with the server when garbage collected.
	if (! closed ){
	    clearRows();
            synchronized(connection.getMonitor()){

		sendMethodRequestByID(
		    connection,
		    outStream,
		    (short) 176,
		    null);

		handlePrimitiveResponse(inStream);
	    }
	}
	closed = true;
    }

    // remove all pending bind variables
    private void clearBindEntries(){
	if (bindEntries != null)
	    bindEntries.removeAllElements();
    }

    // flush out all pending bind variables
    private void sendBindValues() throws SQLException{

	try {
	    // All entries are written without flushing, then flushed once. Afterwards exactly one
	    // response per entry is read, in the same order, so flushCount must count every request
	    // written.
	    int flushCount = 0;
	    synchronized(connection.getMonitor()){
		for(Enumeration e = bindEntries.elements(); e.hasMoreElements();){
		    BindEntry entry = (BindEntry) e.nextElement();
		    Object[] args = entry.getArgs();
                    sendMethodRequestNoFlush(
			connection,
			outStream,
			entry.getMethod(),
			args);
		    flushCount++;
                    // A stream argument is closed once its request has been written.
                    if (args.length > 1) {
		        if (args[1] instanceof netLengthedInputStream){
		            ((netLengthedInputStream)args[1]).close();
		        } else if (args[1] instanceof netLengthedReader){
		            ((netLengthedReader)args[1]).close();
		        }
                    }
		}
		//here we flush the output
		flushOutput(outStream);

		// clear out the entries
		clearBindEntries();
		
		// receive responses from sending the update;
		// handle formal responses
		for (int i=0; i < flushCount; i++){
		    handlePrimitiveResponse(inStream);
		}
	    }
	} catch (IOException ex){
	    throw (new dbexcpException(dbexcpException.dbexcpConnectionTransactionFailure, new Object[] {"flushBindVariables(...)", ex.toString()})).getSQLException();
	}
    }

    private void checkUpdatable() throws SQLException {
	if (concurrency != CONCUR_UPDATABLE){
	    throw (new dbexcpException(dbexcpException.dbexcpInvalidResultSetMethod)).getSQLException();
	}
    }

    private void addBindEntry(int columnIndex, BindEntry entry) throws SQLException{
	// Entries are queued in call order, so a column updated twice is sent twice, with the last
	// value last.
	bindEntries.addElement(entry);
	if (!insertMode && currentRow != null) {
	    if(originalRow == null){
		originalRow = new Object[currentRow.length];
	    }
            if (bindEntries.size() == DIRECTION_FORWARD) {   // first update preserve original values
		for (int i=0; i < currentRow.length; i++){
		    originalRow[i] = currentRow[i];
		}
	    }
	    // The pending value is mirrored into currentRow so getters show it before updateRow.
	    bindValue(columnIndex, entry);

	}else if(insertMode && currentRow!=null){
	    // In insert mode with no row yet, the entry is only queued; prepareColumn replays it
	    // later.
	    bindValue(columnIndex, entry);
	}
    }

    private void bindValue(int columnIndex, BindEntry entry ) throws SQLException{
	try{
	    Object [] args = entry.getArgs();
	    if (args.length == 1){ // updateNull
		currentRow[columnIndex -1] = null;

	    }else {
	
		if (args[1] instanceof netLengthedReader) {

		    // Reader data is copied to a temp file as UTF-8 so the value can be both sent and read
		    // back. The length limit counts characters while bytesWritenToFile counts UTF-8 bytes:
		    // "aé€" is 3 characters but 6 bytes.
		    File file = TempFileUtil.createTempFile("net",null);
		    FileOutputStream fileOut = TempFileUtil.openOutputStream(file);
		    FilterReader in = ((netLengthedReader)args[1]);
		    int inLength = ((Integer)args[2]).intValue();
		    char[] buffer = new char[4096];
		    int bytesToRead=inLength;
		    int bytesWritenToFile=0;

		    while(bytesToRead > 0){
			int read = in.read(buffer,0,4096);
			if(read == -1){
			    break;
			}
			bytesToRead -= read;

			byte[] utf8Buffer = new String(buffer,0,read).getBytes("UTF8");
			fileOut.write(utf8Buffer, 0, utf8Buffer.length);
			bytesWritenToFile+=utf8Buffer.length;
		    }
		    fileOut.close();

		    TempFileUtil mngFile = FileUtils.openDataFile(file, "rw");
		    // Two streams are opened on the file: one replaces the argument to be sent, the other
		    // backs the row value that getters read.
		    args[1] = new netLengthedReader(new InputStreamReader(FileUtils.openRecordReader(mngFile)),inLength);
		    currentRow[columnIndex -1] = new netLengthedInputStream(FileUtils.openRecordReader(mngFile), bytesWritenToFile);

		}else if (args[1] instanceof netLengthedInputStream) {

		    // Binary streams are copied the same way, byte for byte, until the declared length is
		    // reached or the input ends.
		    File file = TempFileUtil.createTempFile("net",null);
		    FileOutputStream fileOut = TempFileUtil.openOutputStream(file);
		    FilterInputStream in = ((netLengthedInputStream)args[1]);
		    int inLength = ((Integer)args[2]).intValue();
		    byte[] buffer = new byte[4096];
		    int bytesToRead=inLength;
		    
		    while(bytesToRead > 0){
			int read = in.read(buffer,0,4096);
			if(read == -1){
			    break;
			}
			bytesToRead -= read;
			fileOut.write(buffer, 0, read);
		    }
		    fileOut.close();
		    TempFileUtil mngFile = FileUtils.openDataFile(file, "rw");
		    args[1] = new netLengthedInputStream(FileUtils.openRecordReader(mngFile), inLength);
		    currentRow[columnIndex -1] = new netLengthedInputStream(FileUtils.openRecordReader(mngFile), inLength);

		}else {
		    // Any other value is shown to getters exactly as passed.
		    currentRow[columnIndex -1] = args[1];
		}
	
	    }
	}catch(IOException ex){
	    throw (new dbexcpException(dbexcpException.dbexcpResultSetIOException, new Object[]{"addBind()", ex.toString()})).getSQLException();
	}
    }

    // JDBC methods of later versions than this driver implements: not supported.

    public <T> T getObject(String p0, Class<T> p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getObject(String, Class)").getSQLException();
    }

    public <T> T getObject(int p0, Class<T> p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getObject(int, Class)").getSQLException();
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateAsciiStream(String, InputStream, long)").getSQLException();
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateAsciiStream(int, InputStream, long)").getSQLException();
    }

    public void updateAsciiStream(int p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateAsciiStream(int, InputStream)").getSQLException();
    }

    public void updateAsciiStream(String p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateAsciiStream(String, InputStream)").getSQLException();
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateBinaryStream(int, InputStream, long)").getSQLException();
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateBinaryStream(String, InputStream)").getSQLException();
    }

    public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateBinaryStream(String, InputStream, long)").getSQLException();
    }

    public void updateBinaryStream(int p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateBinaryStream(int, InputStream)").getSQLException();
    }

    public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateCharacterStream(int, Reader, long)").getSQLException();
    }

    public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateCharacterStream(String, Reader, long)").getSQLException();
    }

    public void updateCharacterStream(String p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateCharacterStream(String, Reader)").getSQLException();
    }

    public void updateCharacterStream(int p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateCharacterStream(int, Reader)").getSQLException();
    }

    public void updateBlob(String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateBlob(String, InputStream, long)").getSQLException();
    }

    public void updateBlob(String p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateBlob(String, InputStream)").getSQLException();
    }

    public void updateBlob(int p0, java.io.InputStream p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateBlob(int, InputStream)").getSQLException();
    }

    public void updateBlob(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateBlob(int, InputStream, long)").getSQLException();
    }

    public void updateClob(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateClob(int, Reader, long)").getSQLException();
    }

    public void updateClob(int p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateClob(int, Reader)").getSQLException();
    }

    public void updateClob(String p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateClob(String, Reader)").getSQLException();
    }

    public void updateClob(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateClob(String, Reader, long)").getSQLException();
    }

    public java.sql.RowId getRowId(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getRowId(String)").getSQLException();
    }

    public java.sql.RowId getRowId(int p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getRowId(int)").getSQLException();
    }

    public void updateRowId(int p0, java.sql.RowId p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateRowId(int, RowId)").getSQLException();
    }

    public void updateRowId(String p0, java.sql.RowId p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateRowId(String, RowId)").getSQLException();
    }

    public int getHoldability() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getHoldability()").getSQLException();
    }

    public boolean isClosed() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "isClosed()").getSQLException();
    }

    public void updateNString(String p0, String p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNString(String, String)").getSQLException();
    }

    public void updateNString(int p0, String p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNString(int, String)").getSQLException();
    }

    public void updateNClob(String p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNClob(String, Reader)").getSQLException();
    }

    public void updateNClob(int p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNClob(int, Reader)").getSQLException();
    }

    public void updateNClob(int p0, java.sql.NClob p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNClob(int, NClob)").getSQLException();
    }

    public void updateNClob(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNClob(String, Reader, long)").getSQLException();
    }

    public void updateNClob(String p0, java.sql.NClob p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNClob(String, NClob)").getSQLException();
    }

    public void updateNClob(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNClob(int, Reader, long)").getSQLException();
    }

    public java.sql.NClob getNClob(int p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getNClob(int)").getSQLException();
    }

    public java.sql.NClob getNClob(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getNClob(String)").getSQLException();
    }

    public java.sql.SQLXML getSQLXML(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getSQLXML(String)").getSQLException();
    }

    public java.sql.SQLXML getSQLXML(int p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getSQLXML(int)").getSQLException();
    }

    public void updateSQLXML(String p0, java.sql.SQLXML p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateSQLXML(String, SQLXML)").getSQLException();
    }

    public void updateSQLXML(int p0, java.sql.SQLXML p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateSQLXML(int, SQLXML)").getSQLException();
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

    public void updateNCharacterStream(int p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNCharacterStream(int, Reader)").getSQLException();
    }

    public void updateNCharacterStream(String p0, java.io.Reader p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNCharacterStream(String, Reader)").getSQLException();
    }

    public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNCharacterStream(String, Reader, long)").getSQLException();
    }

    public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "updateNCharacterStream(int, Reader, long)").getSQLException();
    }

    public <T> T unwrap(Class<T> p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "unwrap(Class)").getSQLException();
    }

    public boolean isWrapperFor(Class<?> p0) throws java.sql.SQLException
    {
        return false;
    }
}
