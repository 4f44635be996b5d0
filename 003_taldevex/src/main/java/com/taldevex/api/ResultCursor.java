/*
 * Holds one row of column values for a SqlStatement and converts them on request into strings,
 * numbers, dates and streams. Each getter checks the position through checkColumn, which also lets
 * the statement reset itself if it was cancelled. It then resolves the value through getHolder,
 * where a bound parameter at the same index takes precedence over the stored row value, and
 * records in lastWasNull whether the result was SQL null, so wasNull describes the most recent
 * getter. The string, date and stream getters close the previously returned stream first.
 * Parameters are allocated once by allocateParams, stored by ordinal through setParameter and
 * released by clearParameters.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StreamValue;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.select.SelectCommand;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * <b>ResultCursor</b> encapsulates all the workings of a cursor,
 * i.e., interface to data.
 */
public class ResultCursor implements dbexcpConstants {

    /**
     * Column values in column order, indexed from zero; the add methods append, and getHolder
     * reads them back as DataValue2.
     */
    private collxnVector values;
    private SqlStatement statement;
    /**
     * Last stream handed out by getStream, kept so the next getter or clearAll can close it.
     */
    private InputStream currentStream = null;
    private boolean lastWasNull;
    /**
     * Set by getByteLength from either the large object size or the UTF-8 byte count.
     */
    private int lastLength = 0;
    private DataValue[] parameters;
    /**
     * True until setParameter stores a value; clearParameters skips its loop while this is still
     * true.
     */
    private boolean isEmptyState = true;

    /**
     * Values start empty, so every getter fails in checkColumn until a value has been appended;
     * the statement supplies cancellation checks and, in getStream, column data types.
     */
    public ResultCursor(SqlStatement statement) throws dbexcpException {
        this.values = new collxnVector();
        this.statement = statement;
    }

    // Clears values and parameters, then drops all values
    public void reset() {
        clearAll();
        // clearAll only nulls the slots and keeps the size, so removing the elements is what makes
        // checkColumn reject every position afterwards.
        this.values.removeAllElements();
    }

    // Cursor functions
    public Date getDateValue(int position, int typeCode) throws dbexcpException {
        // The position is zero-based; typeCode matters only for string values, where 91 parses a
        // date, 92 a time and 93 a timestamp, and any other code raises 25015.
        closeStream();
        lastWasNull = false;
        DataValue2 holder;
        checkColumn(position);

        holder = getHolder(position);

        if (holder == null || (holder != null && holder.isNull())) {
            lastWasNull = true;
            return null;
        }

        try {

            DateTimeValue value = null;
            if (holder instanceof StringDataValue) {
                switch (typeCode) {
                case 91:
                    value = ((StringDataValue)holder).toDate();
                    break;
                case 92:
                    value = ((StringDataValue)holder).toTime();
                    break;
                case 93:
                    value = ((StringDataValue)holder).toTimestamp();
                    break;
                default:
                    throw new dbexcpException(25015);
                }
            } else {
                value = (DateTimeValue)holder;
            }

            Timestamp ts;
            // The stored year is a full year and the month is 1-based, while these constructors
            // take year minus 1900 and a zero-based month, so year 1999 and month 12 become 99 and
            // 11.
            switch (value.getTypeCode()) {
            case 91:
                return new java.sql.Date(value.getYear() - 1900, 
                                           value.getMonth() - 1, 
                                           value.getDay());
            case 92:
                return new Time(value.getHour(), 
                                  value.getMinute(), 
                                  value.getSecond());

            case 93:
                ts = new Timestamp(value.getYear() - 1900, 
                                   value.getMonth() - 1, 
                                   value.getDay(), 
                                   value.getHour(), 
                                   value.getMinute(), 
                                   value.getSecond(), 
                                   ((DateTimeValue)value).getNanos());
                return ts;
            default:
                throw new dbexcpException(25015);
            }
        } catch (ClassCastException cce) {
            throw new dbexcpException(25015);
        }
    }

    public String getString(int position) throws dbexcpException {
        // Returns null for SQL null; values with no direct value, or with type code 30, raise
        // 82002 with the one-based column, so position 0 reports "1", and must be read through
        // getStream.
        closeStream();

        lastWasNull = false;
        checkColumn(position);
        DataValue2 value;

        value = getHolder(position);
        if (value == null || (value != null && value.isNull())) {
            lastWasNull = true;
            return null;
        }

        if (!value.hasValue() || value.getTypeCode() == 30) {
            throw new dbexcpException(82002, 
                                      Integer.toString(position + 1));
        }

        return value.toString();
    }

    /**
     * getInt
     * Returns an integer based on the column position requested
     */
    public int getInt(int position) throws dbexcpException {
        // A null column yields 0, so callers need wasNull to tell it apart; the long is
        // range-checked, so 3000000000 exceeds 2147483647 and raises 25015 instead of wrapping.
        SqlDecimal dec = getNumber(position);

        if (dec != null) {
            long l = dec.toLong();
            if (l > Integer.MAX_VALUE) {
                throw new dbexcpException(25015);
            } else {
                if (l < Integer.MIN_VALUE) {
                    throw new dbexcpException(25015);
                }
                return(int)l;
            }
        } else {
            return 0;
        }
    }

    /**
     * getShort
     * Returns an short integer based on the column position requested
     */
    public short getShort(int position) throws dbexcpException {
        // Same checks as getInt against the short range, so 40000 is above 32767 and raises 25015.
        SqlDecimal dec = getNumber(position);

        if (dec != null) {
            long l = dec.toLong();
            if (l > Short.MAX_VALUE) {
                throw new dbexcpException(25015);
            } else {
                if (l < Short.MIN_VALUE) {
                    throw new dbexcpException(25015);
                }
                return(short)l;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 for SQL null, as do getFloat and getDouble below.
     */
    public long getLong(int position) throws dbexcpException {
        SqlDecimal dec = getNumber(position);

        if (dec != null) {
            return dec.toLong();
        } else {
            return 0;
        }
    }

    public float getFloat(int position) throws dbexcpException {
        SqlDecimal dec = getNumber(position);

        if (dec != null) {
            return dec.toFloat();
        } else {
            return 0;
        }
    }

    public double getDouble(int position) throws dbexcpException {
        SqlDecimal dec = getNumber(position);

        if (dec != null) {
            return dec.toDouble();
        } else {
            return 0;
        }
    }

    public DataValue[] getParameters() {
        return parameters;
    }

    public BigDecimal getBigDecimal(int position, 
                                    int decimal) throws dbexcpException {
        // Unlike the primitive getters, a null column yields null rather than 0.
        SqlDecimal dec = getNumber(position);
        if (dec != null) {
            return dec.toBigDecimal();
        } else {
            return null;
        }
    }

    public boolean wasNull() {
        return lastWasNull;
    }

    public InputStream getUtf8Stream(int position) throws dbexcpException {
        return getStream(position, "UTF8");
    }

    public InputStream getStream(int position, 
                                 String encoding) throws dbexcpException {
        // Direct values are turned into text and re-encoded in the requested encoding; other
        // values use their own input stream, which is reused as is unless the column is of data
        // type 40 in a command with id 1. The returned stream is closed by the next getter, so the
        // caller must finish reading it first.
        InputStream stream = null;
        closeStream();
        lastWasNull = false;
        checkColumn(position);

        DataValue2 value;

        value = getHolder(position);

        if (value == null || (value != null && value.isNull())) {
            lastWasNull = true;
            return null;
        }

        Reader reader = null;

        if (value.hasValue() && value.getTypeCode() != 30) {
            String sVal = value.toString();
            try {
                stream = 
                        new utilInputStreamFromReader(new StringReader(sVal), 
                                                      encoding);
            } catch (UnsupportedEncodingException uee) {
                throw new dbexcpException(75001, 
                                          new Object[] { "UTF8" });
            }

        } else {

            stream = value.getInputStream();
            if (statement.getCommand().getCommandId() == 1) {
                // Character large objects are stored as UTF8
                if (((SelectCommand)statement.getCommand()).getRow(position).getDataType() == 40) {
                    try {
                        stream = 
                                new utilInputStreamFromReader(new InputStreamReader(stream, 
                                                                                      "UTF8"), 
                                                              encoding);
                    } catch (UnsupportedEncodingException uee) {
                        throw new dbexcpException(75001, 
                                                  new Object[] { encoding });
                    }
                }
            }

        }
        currentStream = stream;
        return(stream);
    }

    public int getByteLength(int position) throws dbexcpException {
        // Large object values report their stored size; other values report UTF-8 bytes, so the
        // text "é" counts 2 rather than 1.
        DataValue2 holder;
        checkColumn(position);

        holder = getHolder(position);

        if (holder == null || (holder != null && holder.isNull())) {
            lastWasNull = true;
            return 0;
        }

        if (!holder.hasValue() || holder.getTypeCode() == 30 ||
            holder.getTypeCode() == 40) {
            // Stream values report the length of the underlying large object
            lastLength = ((StreamValue)holder).getLob().getSize();
        } else {
            try {
                lastLength = holder.toString().getBytes("UTF8").length;
            } catch (UnsupportedEncodingException uee) {
                throw new dbexcpException(75001, 
                                          new Object[] { "UTF8" });
            }
        }

        return lastLength;
    }


    /**
     * The enumeration also yields slots that clearAll has set to null.
     */
    public collxnIEnumerator getValueEnumerator() {
        return values.elements();
    }

    // Parameter functions

    public void allocateParams(int len) {
        // Only the first call allocates, so later calls leave the existing array and its length
        // unchanged.
        if (parameters == null) {
            parameters = new DataValue[len];
        }
    }

    public void setParameter(DataValue value) throws dbexcpException {
        // The ordinal is a zero-based index and allocateParams must already have run; an ordinal
        // of 3 with an array of length 3 raises 86014 reporting 4.
        int position;

        position = value.getOrdinal();
        if (position < parameters.length) {
            parameters[position] = value;
            isEmptyState = false;
            return;
        }

        throw new dbexcpException(86014, 
                                  new Object[] { new Integer(position + 1) });
    }

    public void clearParameters() {
        // Each set value is released before its slot is nulled, so a value is released at most
        // once per clear.
        if (isEmptyState) {
            return;
        }

        for (int x = 0; x < parameters.length; x++) {
            if (parameters[x] != null) {
                parameters[x].release();
            }
            parameters[x] = null;
        }
        isEmptyState = true;
    }

    public void clearAll() {
        // A failure to close the stream is swallowed so the values and parameters are still
        // cleared.
        try {
            closeStream();
        } catch (dbexcpException s) {
        }
        ;

        // Sizes are kept, so later getters at these positions find null and report SQL null rather
        // than a column error.
        for (int x = 0; x < values.size(); x++) {
            values.setElementAt(null, x);
        }
        clearParameters();
    }

    /**
     * Reflects the parameter state tracked by setParameter and clearParameters, not the stored row
     * values.
     */
    public boolean isEmptyResult() {
        return isEmptyState;
    }

    void addValue(String s) throws dbexcpException {
        values.addElement(s);
    }

    void addStream(InputStream s) throws dbexcpException {
        values.addElement(s);

    }

    /**
     * Each call appends the next column; SqlStatement fills cursors through this method.
     */
    void addHolder(DataValue2 s) throws dbexcpException {
        values.addElement(s);
    }

    private void closeStream() throws dbexcpException {
        // The field is cleared only after a successful close; an IOException becomes 82001.
        if (currentStream != null) {
            try {
                currentStream.close();
                currentStream = null;
            } catch (IOException io) {
                throw new dbexcpException(82001, io.toString());
            }
        }
    }

    private SqlDecimal getNumber(int position) throws dbexcpException {
        // Type id 1 is already a SqlDecimal and is returned as is; type id 3 booleans become "1"
        // or "0"; everything else goes through getString and is parsed, so the text "42" yields
        // 42, and getString's stream closing and 82002 check apply here too.
        lastWasNull = false;
        checkColumn(position);

        DataValue2 value;

        value = getHolder(position);

        if (value == null || (value != null && value.isNull())) {
            lastWasNull = true;
            return null;
        }

        // change the dataValue2 to a SqlDecimal for BigDecimal return
        if (value.getTypeId() != 1) {
            String v;
            if (value.getTypeId() == 3) {
                boolean truth = ((BooleanValue)value).getBoolean();
                if (truth == true) {
                    v = "1";
                } else {
                    v = "0";
                }
            } else {
                v = getString(position);
            }

            if (v == null) {
                lastWasNull = true;
                return null;
            }

            value = new SqlDecimal(v);
        }

        return(SqlDecimal)value;
    }

    private void checkColumn(int position) throws dbexcpException {
        // Cancellation is checked before the size; an empty row raises 86018, and with 3 values
        // position 3 raises 86015 reporting "4".
        statement.abortIfCancelled();

        int size;
        size = values.size();
        if (size == 0) {
            throw new dbexcpException(86018);
        }

        if ((position + 1) > size) {
            throw new dbexcpException(86015, 
                                      Integer.toString(position + 1));
        }
    }

    /**
     * getHolder
     *
     * @return DataValue2
     */
    private DataValue2 getHolder(int position) throws dbexcpException {
        // Parameters of type 2 and 5 are turned into a StreamValue from their file and length; any
        // other parameter becomes text in a StringDataValue, which getDateValue and getNumber then
        // parse.
        DataValue2 value;

        if (parameters == null || parameters[position] == null) {
            value = (DataValue2)values.elementAt(position);
        } else {

            switch (parameters[position].getType()) {
            case 2:
                InputStreamValue stream = (InputStreamValue)parameters[position];
                value = 
                        new StreamValue(stream.getFile(), stream.getLength());
                break;
            case 5:
                ReaderValue reader = (ReaderValue)parameters[position];
                value = 
                        new StreamValue(reader.getFile(), reader.getLength());
                break;
            default:
                value = 
                        new StringDataValue(parameters[position].getValue().toString());
            }
        }

        return value;
    }

    public int getColumnType(int number) throws dbexcpException {
        // Returns the type id, the value getNumber switches on.
        return getHolder(number).getTypeId();
    }

    public int getColumnFlags(int number) throws dbexcpException {
        // Returns the type code, the value that getDateValue and getString test.
        return getHolder(number).getTypeCode();
    }
}
