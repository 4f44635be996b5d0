/*
 * Holds the column values of one fetched row for a statement and converts them on request to Java
 * dates, strings, numbers, byte streams and byte lengths. The statement appends values through the
 * package-private setters and clears the row before each fetch. Every getter first calls validate,
 * which lets a pending cancel act on the statement and rejects an empty row or a column index past
 * the end. The numeric getters share getNumber, which turns booleans and strings into dtNumber.
 * Getters record SQL NULL in m_wasNull, and a stream handed out for a stored value is closed by
 * the next date, string or stream getter, or by clear.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.select.selectCommand;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Types;

public class apiResultSet
       implements dbexcpConstants {

    /**
     * Owning statement: validate calls its processCancel, and the stream getter asks its select
     * command for column describe info.
     */
    private apiStatement m_stmt;

    /**
     * Current row in column order, zero-based; each getter casts the element at idx to
     * dtInterface.
     */
    private collxnVector m_RowData;

    /**
     * Set only by the most recent getter that met SQL NULL, and reset by most getters at their
     * start.
     */
    private boolean      m_wasNull;

    /**
     * The value stream last handed out by getResultSetRowDataInputStream; the next getter or
     * row closes it and resets it to null.
     */
    private InputStream     m_LastReturnedInputStream = null;

    /**
     * Byte length last computed by getLobDataLength; it is only written and returned there.
     */
    private int m_DataLength = 0;

    /**
     * The row starts empty, so validate rejects every read until the statement has appended
     * values.
     */
    public apiResultSet(apiStatement stmt) throws dbexcpException {
        m_RowData = new collxnVector();
        m_stmt    = stmt;
    }

    // non-specification methods.
    public void close() { clear(); }

    /**
     * dataType only chooses how a string value is parsed; a date-time value is used as it is. The
     * class returned follows the SQL type of the converted value, not dataType.
     */
    public java.util.Date getResultSetRowDataDate(int idx,int dataType)
                                                throws dbexcpException {

        closeLastReturnedInputStream();
        m_wasNull = false;
        validate(idx);

        dtInterface dt = (dtInterface) m_RowData.elementAt (idx);

        // An absent element and a value flagged as SQL NULL are treated alike.
        if (dt == null || (dt != null && dt.isNull() == true)) {
            m_wasNull = true;
            return null;
        }

        // A value that is neither dtString nor dtDateTime fails the cast in the else branch and
        // falls through to the conversion error below.
        try {
            dtDateTime dtdt   = null;

            if (dt instanceof dtString) {
                switch (dataType) {
                    case Types.DATE:
                        dtdt = ((dtString) dt).toDate();
                        break;
                    case Types.TIME:
                        dtdt = ((dtString) dt).toTime();
                        break;
                    case Types.TIMESTAMP:
                        dtdt = ((dtString) dt).toTimestamp();
                        break;
                    default:
                        throw new dbexcpException (dbexcpException.dbexcpInvalidConversion);
                }
            } else {
                dtdt = (dtDateTime) dt;
            }

            switch (dtdt.getSQLType()) {
                case Types.DATE:
                    // The java.sql.Date constructor takes the year minus 1900 and a zero-based
                    // month, so year 2024 becomes 124 and month 1 becomes 0.
                    return ((java.util.Date) new java.sql.Date (dtdt.extractYear()-1900,
                                                        dtdt.extractMonth()-1 ,
                                                        dtdt.extractDay ()));

                case Types.TIME:
                    return ((java.util.Date) new java.sql.Time (dtdt.extractHour()   ,
                                                        dtdt.extractMinute() ,
                                                        dtdt.extractSeconds()));

                case Types.TIMESTAMP:
                    // Same year and month offsets as the DATE case, with nanoseconds as the last
                    // argument.
                    return ((java.util.Date) new java.sql.Timestamp(dtdt.extractYear       () - 1900,
                                                            dtdt.extractMonth      () - 1,
                                                            dtdt.extractDay        (),
                                                            dtdt.extractHour       (),
                                                            dtdt.extractMinute     (),
                                                            dtdt.extractSeconds    (),
                                                            dtdt.extractNanoSeconds()));
                default:
                    throw new dbexcpException (dbexcpException.dbexcpInvalidConversion);
            } // end of switch
        } catch (ClassCastException e) {
            // reported as a bad data type below.
        }

        // Reached only after a ClassCastException, since every switch branch returns or throws.
        throw new dbexcpException (dbexcpException.dbexcpInvalidConversion);
    }

    /**
     * Returns toString() of an in-page, non-blob value; stored data must be read with
     * getResultSetRowDataInputStream instead.
     */
    public String getResultSetRowDataString(int idx) throws dbexcpException {

        closeLastReturnedInputStream();
        m_wasNull = false;
        validate(idx);

        dtInterface dt = (dtInterface) m_RowData.elementAt (idx);

        if (dt == null  || (dt != null && dt.isNull() == true)) {
            m_wasNull = true;
            return null;
        }

        // Values stored outside the page, and SQLBlob values, must be read as a stream; error 82002
        // reports the column as a one-based number.
        if (dt.isDataFitInPage() == false || dt.getSQLType() == sqlDataTypeConstants.SQLBlob) {
            // Data not held in the page cannot be read as a string.
            throw new dbexcpException(dbexcpException.dbexcpDataIsStream,
                                                Integer.toString(idx+1));
        }

        return (dt.toString());
    }

    /**
     * SQL NULL gives 0, and wasNull() tells it apart from a real zero. A value outside the int
     * range gives error 25015.
     */
    public int getInt(int idx) throws dbexcpException {
        dtNumber dtNum = getNumber(idx);
        if (dtNum != null) {
            // Read as long first so the range check can see values an int cannot hold, e.g.
            // 3000000000 is above 2147483647 and fails.
            long longValue = dtNum.longValue();
            if (longValue > Integer.MAX_VALUE || longValue < Integer.MIN_VALUE)
                throw new dbexcpException (dbexcpException.dbexcpInvalidConversion);
            return ((int) longValue);
        }
        else {
            return 0;
        }
    }

    /**
     * As with getInt, a value outside the short range, such as 40000 or -40000, gives error
     * 25015.
     */
    public short getShort(int idx) throws dbexcpException {
        dtNumber dtNum = getNumber(idx);
        if (dtNum != null) {
            long longValue = dtNum.longValue();
            if (longValue > Short.MAX_VALUE || longValue < Short.MIN_VALUE)
                throw new dbexcpException (dbexcpException.dbexcpInvalidConversion);
            return ((short) longValue);
        }
        else {
            return 0;
        }
    }

    /**
     * No range check: the result is whatever dtNumber.longValue gives. NULL gives 0, as in the
     * float and double getters.
     */
    public long getLong(int idx) throws dbexcpException {
        dtNumber dtNum = getNumber(idx);
        if (dtNum != null) {
            return dtNum.longValue();
        }
        else {
            return 0;
        }
    }

    public float getFloat(int idx) throws dbexcpException {
        dtNumber dtNum = getNumber(idx);
        if (dtNum != null) {
            return dtNum.floatValue();
        }
        else {
            return 0.0f;
        }
    }

    public double getDouble(int idx) throws dbexcpException {
        dtNumber dtNum = getNumber(idx);
        if (dtNum != null) {
            return dtNum.doubleValue();
        }
        else {
            return 0.0;
        }
    }

    /**
     * The scale argument is ignored.
     */
    public BigDecimal getBigDecimal(int idx,int scale) throws dbexcpException {
        // Unlike the primitive getters, NULL gives null here rather than zero.
        dtNumber dtNum = getNumber(idx);
        if (dtNum != null) {
            return dtNum.bigDecimalValue();
        }
        else {
            return null;
        }
    }

    /**
     * Reflects only the last getter called, so call it straight after the getter it concerns.
     */
    public boolean wasNull() {
        return m_wasNull;
    }

    public InputStream getResultSetRowDataInputStream(int idx)
                        throws dbexcpException {
        // UTF8 is the default encoding.
        return (getResultSetRowDataInputStream(idx, "UTF8"));
    }

    /**
     * Returns the raw stored stream for data outside the page or SQLBlob. Anything else is
     * converted to a string and encoded with the given encoding, and an unknown encoding name
     * gives error 75001.
     */
    public InputStream getResultSetRowDataInputStream(int idx, String encoding)
                        throws dbexcpException {

        closeLastReturnedInputStream();
        m_wasNull = false;
        validate(idx);

        dtInterface dt = (dtInterface) m_RowData.elementAt (idx);
        if (dt == null  || (dt != null && dt.isNull() == true)) {
            m_wasNull = true;
            return null;
        }

        InputStream inputStream  = null;

        // This stream comes straight from the value and is kept in m_LastReturnedInputStream, so
        // the next getter or row closes it and gives back the page it holds.
        if (dt.isDataFitInPage() == false || dt.getSQLType() == sqlDataTypeConstants.SQLBlob) {

            inputStream = dt.getInputStream();
            // Column type SQLClob is stored as UTF8 and re-encoded to the requested encoding.
            if (m_stmt.getCommandType().getCommandId() == commandConstants.SELECT &&
                ((selectCommand)m_stmt.getCommandType()).getDescribeInfoForIndex(idx).getColumnType() == sqlDataTypeConstants.SQLClob) {
                try {
                    inputStream = new utilInputStreamFromReader(new InputStreamReader(inputStream, "UTF8"),
                                                                encoding);
                }
                catch (UnsupportedEncodingException ex) {
                    throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
                                                new Object[] {encoding});
                }
            }
            // Kept so closeLastReturnedInputStream can close it before the next read or on clear.
            m_LastReturnedInputStream = inputStream;
            return inputStream;
        }

        // In-page values become a fresh stream over their string form; it is not tracked, so later
        // getters do not close it.
        String data = dt.toString();

        try {
            return (new utilInputStreamFromReader(new StringReader(data), encoding));
        } catch (UnsupportedEncodingException ex) {
            throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
                                                new Object[] {encoding});
        }
    }

    /**
     * Returns the length in bytes. Lob-backed values (outside the page, SQLBlob or SQLClob) ask
     * the lob for its length; others count the UTF8 bytes of their string form. NULL gives 0 and
     * sets wasNull. Unlike the other getters, this one does not reset m_wasNull first.
     */
    public int getLobDataLength(int idx) throws dbexcpException {

        validate(idx);

        dtInterface dt = (dtInterface) m_RowData.elementAt (idx);

        if (dt == null  || (dt != null && dt.isNull() == true)) {
            m_wasNull = true;
            return 0;
        }

        // These values are read as dtLob and their length comes from the lob access without
        // reading the data.
        if (dt.isDataFitInPage() == false || dt.getSQLType() == sqlDataTypeConstants.SQLBlob
                        || dt.getSQLType() == sqlDataTypeConstants.SQLClob) {
            m_DataLength = ((dtLob)dt).getLobAccess().getLobLength();
            return m_DataLength;
        }

        try {
            String data = dt.toString();
            // Counts UTF8 bytes, not characters: "abc" gives 3, and a character needing two UTF8
            // bytes counts 2.
            m_DataLength = data.getBytes("UTF8").length;
        } catch (UnsupportedEncodingException ex) {
            throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
                                                new Object[] {"UTF8"});
        }
            return m_DataLength;

    }

    /**
     * Enumerates the current row's values in column order.
     */
    public collxnIEnumerator getResultSetRowData() {
        return m_RowData.elements();
    }

    /**
     * Each setter appends, so the order of calls fixes the column index of each value.
     */
    void setResultSetRowData(String str) throws dbexcpException {
        m_RowData.addElement(str);
    }

    void setResultSetRowData(InputStream inputStream) throws dbexcpException {
        m_RowData.addElement(inputStream);
    }

    void setResultSetRowData(dtInterface dt) throws dbexcpException {
        m_RowData.addElement(dt);
    }

    /**
     * Errors while closing the stream are swallowed so the row is always emptied; validate then
     * rejects reads until new values arrive.
     */
    void clear() {

        try
        {
            closeLastReturnedInputStream();
        }
        catch(dbexcpException e)
        { /* exception ignored */}

        m_RowData.removeAllElements();
    }

    /**
     * If close throws, the field keeps the stream, so the next call tries to close it again.
     */
    private void closeLastReturnedInputStream () throws dbexcpException {
        if (m_LastReturnedInputStream != null) {
            try {
               m_LastReturnedInputStream.close();
               m_LastReturnedInputStream = null;
            } catch (IOException ex) {
                throw new dbexcpException(dbexcpException.dbexcpLobReadFailure, ex.toString());
            }
        }
    }

    /**
     * Numeric values are returned as they are; a boolean becomes 1 or 0; anything else is read
     * with getResultSetRowDataString, which closes the last stream and throws for stored data, and
     * is parsed by the dtNumber constructor.
     */
    private dtNumber getNumber(int idx) throws dbexcpException {
       m_wasNull = false;
       validate(idx);

       String dataString = null;
       dtInterface dt = (dtInterface) m_RowData.elementAt(idx);

       if (dt == null  || (dt != null && dt.isNull() == true)) {
           m_wasNull = true;
           return null;
       }

        if (dt.getBaseType() != dtConstants.DT_BASE_NUMERIC) {
            if (dt.getBaseType() == dtConstants.DT_BASE_BOOLEAN) {
                dtBoolean b;
                b = (dtBoolean) dt;

                if (b.getBooleanValue() == true)
                    dataString = "1";
                else
                    dataString = "0";
            } else {
                dataString = getResultSetRowDataString(idx);
            }

            if (dataString == null) {
                m_wasNull = true;
                return null;
            }
            dt = new dtNumber(dataString);
        }

        return (dtNumber) dt;
    }

    /**
     * Rejects reads on an empty row and an index past the last column.
     */
    private void validate(int idx) throws dbexcpException {

        // When a cancel is pending and the statement holds a command, this releases its resources
        // and closes this result set, so the size check below then reports an invalidated result
        // set.
        m_stmt.processCancel();

	    int size = m_RowData.size();

        if (size == 0) {
            throw new dbexcpException (dbexcpException.dbexcpInvalidatedResultSet);
        }

        // With 3 columns, idx 3 gives 4 > 3 and the error names column 4.
        if ((idx+1) > size) {
            throw new dbexcpException (dbexcpException.dbexcpColumnNotExists,
                                                Integer.toString(idx + 1));
        }
    }
}
