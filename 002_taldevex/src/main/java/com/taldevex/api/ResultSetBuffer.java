/*
 * Buffers the current row's values for a statement and converts them on request to Java strings,
 * numbers, dates and input streams. Values come from the values vector, filled by addValue in
 * position order. Once allocateColumns has run, they come instead from the columns array, whose
 * entries fetchValue wraps as StreamValue or StringValue. Most getters check cancellation and the
 * index, fetch the value, set wasNull on SQL null, and then convert. One stream handed out by
 * getEncodedStream is tracked; getDate, getString, getEncodedStream, clear and reset close it
 * before doing their own work.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.StreamValue;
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
import java.sql.Types;
import java.util.Date;

public class ResultSetBuffer implements dbexcpConstants {

	/**
	 * Row values by zero-based position; fetchValue reads each entry as a DataValue.
	 */
	private collxnVector values;
	private ApiStatement context;
	private InputStream currentStream = null;
	private boolean wasNullFlag;
	private int lastLength = 0;
	/**
	 * When non-null, takes precedence over values: checkRowIndex skips its size checks and
	 * fetchValue reads from this array.
	 */
	private ColumnValue[] columns;
	/**
	 * With rowMode on and no column set at an index, fetchValue yields null instead of reading
	 * values, so the getters report SQL null.
	 */
	private boolean rowMode = false;

	public ResultSetBuffer(ApiStatement context)
		throws dbexcpException {

		values = new collxnVector();

		this.context = context;
	}

	/**
	 * Empties the vector, whereas reset keeps its size with null entries. Both drop the columns
	 * and ignore stream close errors.
	 */
	public void clear() {

		try {
			closeStream();
		} catch (dbexcpException ex) {
			// Tried, not much else to do.
		}

		clearColumns();

		values.removeAllElements();
	}

	public void reset() {

		try {
			closeStream();
		} catch (dbexcpException ex) {
			// Tried, not much else to do.
		}

		// Keeps the vector's size, so checkRowIndex still accepts the same indices while
		// fetchValue returns null and getters report SQL null.
		for (int i = 0; i < values.size(); i++) {

			values.setElementAt(null, i);
		}

		clearColumns();
	}

	/**
	 * sqlType only chooses how a StringValue is parsed. A DateTimeValue's own SQL type decides
	 * which java.sql class is returned, and any other value class fails the cast and is reported
	 * as 25015.
	 */
	public Date getDate(int index, int sqlType)
		throws dbexcpException {

		DataValue value = null;

		closeStream();

		wasNullFlag = false;

		checkRowIndex(index);

		value = fetchValue(index);

		// A missing entry and an SQL null both return null with wasNull set.
		if (value == null || (value != null && value.isNull())) {

			wasNullFlag = true;

			return null;
		}

		try {
			DateTimeValue dtValue = null;

			if (value instanceof StringValue) {

				switch (sqlType) {

					case Types.TIMESTAMP :

						dtValue = ((StringValue) value).toTimestamp();

						break;

					case Types.TIME :

						dtValue = ((StringValue) value).toTime();

						break;

					case Types.DATE :

						dtValue = ((StringValue) value).toDate();

						break;

					default :
						throw new dbexcpException(25015);
				}

			} else {

				dtValue = (DateTimeValue) value;
			}

			switch (dtValue.getSqlType()) {

				case Types.TIMESTAMP :

					// These constructors take year minus 1900 and a zero-based month, so year Y
					// and month M become Y-1900 and M-1.
					Timestamp ts =
						new Timestamp(
							dtValue.getYear() - 1900,
							dtValue.getMonth() - 1,
							dtValue.getDay(),
							dtValue.getHour(),
							dtValue.getMinute(),
							dtValue.getSecond(),
							dtValue.getNanos());

					return ts;

				case Types.TIME :

					Time t =
						new Time(dtValue.getHour(), dtValue.getMinute(), dtValue.getSecond());

					return t;

				case Types.DATE :

					java.sql.Date d =
						new java.sql.Date(
							dtValue.getYear() - 1900,
							dtValue.getMonth() - 1,
							dtValue.getDay());

					return d;

				default :

					throw new dbexcpException(25015);
			}

		} catch (ClassCastException ex) {
			throw new dbexcpException(25015);
		}
	}

	public String getString(int index)
		throws dbexcpException {

		DataValue value = null;

		closeStream();

		wasNullFlag = false;

		checkRowIndex(index);

		value = fetchValue(index);

		if (value == null || (value != null && value.isNull())) {

			wasNullFlag = true;

			return null;
		}

		// Values that are not nullable or have SQL type 30 raise 82002 with the one-based column
		// number; getEncodedStream reads such values through their input stream.
		if (!value.isNullable() || (value.getSqlType() == 30)) {

			throw new dbexcpException(82002,
				Integer.toString(index + 1));
		}

		return value.toString();
	}

	public int getInt(int index)
		throws dbexcpException {

		ColumnType value = getNumber(index);

		if (value != null) {

			long lval = value.longValue();

			// Range-checked before narrowing so that out-of-range values raise 25015 instead of
			// wrapping; for example, 3000000000 exceeds Integer.MAX_VALUE.
			if (lval > Integer.MAX_VALUE) {

				throw new dbexcpException(25015);

			} else if (lval < Integer.MIN_VALUE) {

				throw new dbexcpException(25015);
			}

			int ret = (int) lval;

			return ret;
		}

		// SQL null yields 0, so callers must use wasNull to tell the two apart.
		return 0;
	}

	public short getShort(int index)
		throws dbexcpException {

		ColumnType value = getNumber(index);

		if (value != null) {

			long lval = value.longValue();

			// Same check against short bounds; for example, 40000 raises 25015.
			if (lval > Short.MAX_VALUE) {

				throw new dbexcpException(25015);

			} else if (lval < Short.MIN_VALUE) {

				throw new dbexcpException(25015);
			}

			short ret = (short) lval;

			return ret;
		}

		return 0;
	}

	public long getLong(int index)
		throws dbexcpException {

		ColumnType value = getNumber(index);

		if (value != null) {

			return value.longValue();
		}

		return 0;
	}

	public float getFloat(int index)
		throws dbexcpException {

		ColumnType value = getNumber(index);

		if (value != null) {

			return value.floatValue();
		}

		return 0;
	}

	public double getDouble(int index)
		throws dbexcpException {

		ColumnType value = getNumber(index);

		if (value != null) {

			return value.doubleValue();
		}

		return 0;
	}

	public ColumnValue[] getColumns() {

		return columns;
	}

	public BigDecimal getBigDecimal(int index, int scale)
		throws dbexcpException {

		ColumnType value = getNumber(index);

		if (value != null) {

			return value.bigDecimalValue();
		}

		return null;
	}

	public boolean wasNull() {

		return wasNullFlag;
	}

	public InputStream getStream(int index)
		throws dbexcpException {

		// Uses UTF8 as the output encoding.
		return getEncodedStream(index, "UTF8");
	}

	public InputStream getEncodedStream(int index, String encoding)
		throws dbexcpException {

		DataValue value = null;

		closeStream();

		wasNullFlag = false;

		checkRowIndex(index);

		value = fetchValue(index);

		if (value == null || (value != null && value.isNull())) {

			wasNullFlag = true;

			return null;
		}

		InputStream is = null;

		Reader reader = null;
		// values without a string form are read from their raw input stream
		if (!value.isNullable() || (value.getSqlType() == 30)) {

			is = value.getInputStream();
			// re-encode UTF8 data of selected columns of type 40
			if ((context.getCommand().getCommandId() == 1)
				&& ((SelectCommand) context.getCommand()).getColumn(index).getSqlType()
					== 40) {

				// Applies only when the command id is 1, which is what makes the cast to
				// SelectCommand valid. Otherwise the raw bytes pass through unchanged.
				try {

					reader = new InputStreamReader(is, "UTF8");

					is = new utilInputStreamFromReader(reader, encoding);

				} catch (UnsupportedEncodingException ex) {
					throw new dbexcpException(
						75001,
						new Object[] { encoding });
				}

			}

		} else {

			// Text-capable values are converted with toString and encoded in the requested
			// encoding.
			try {

				String str = value.toString();

				reader = new StringReader(str);

				is = new utilInputStreamFromReader(reader, encoding);

			} catch (UnsupportedEncodingException ex) {

				throw new dbexcpException(
					75001,
					new Object[] { "UTF8" });
			}
		}

		// Tracked so that the next closing getter, clear or reset closes it; a caller still
		// reading it loses the stream at that point.
		currentStream = is;

		return is;
	}

	/**
	 * Does not close the open stream and does not clear wasNull first, so this method only ever
	 * sets the flag. Values that are not nullable or have type 30 or 40 report the LOB's max
	 * width. All others report the UTF8 byte length of their text; for example, "é" counts as 2.
	 */
	public int getLength(int index)
		throws dbexcpException {

		DataValue value = null;

		checkRowIndex(index);

		value = fetchValue(index);

		if (value == null || (value != null && value.isNull())) {

			wasNullFlag = true;

			return 0;
		}

		if (!value.isNullable()
			|| (value.getSqlType() == 30)
			|| (value.getSqlType() == 40)) {

			StreamValue sv = (StreamValue)value;

			lastLength = sv.toLob().getMaxWidth();
		} else {

			try {

				lastLength = value.toString().getBytes(
					"UTF8").length;

			} catch (UnsupportedEncodingException ex) {

				throw new dbexcpException(
					75001,
					new Object[] { "UTF8" });
			}
		}

		return lastLength;
	}

	public collxnIEnumerator elements() {

		return values.elements();
	}

	public void allocateColumns(int count) {

		// Allocates only when no array exists, so a later call with another count keeps the first
		// size until clearColumns runs.
		if (this.columns == null) {
			this.columns = new ColumnValue[count];
		}
	}

	public void setColumn(ColumnValue value)
		throws dbexcpException {

		int index = value.getIndex();

		// Slots go by the value's zero-based index, and allocateColumns must have run first. An
		// index at or past the array length raises 86014 with the one-based number.
		if (index < this.columns.length) {

			this.columns[index] = value;

		} else {

			throw new dbexcpException(
				86014,
				new Object[] { new Integer(index+1) });
		}
	}

	public void clearColumns() {

		this.columns = null;
	}

	public boolean hasNoColumns() {

		return this.columns == null;
	}

	public void setRowMode(boolean mode) {

		rowMode = mode;
	}

	void addValue(String value)
		throws dbexcpException {

		// Appends at the next position, so values must be added in column order for indices to
		// match.
		values.addElement(value);
	}

	void addValue(InputStream value)
		throws dbexcpException {

		values.addElement(value);
	}

	void addValue(DataValue value)
		throws dbexcpException {

		values.addElement(value);
	}

	private void closeStream()
		throws dbexcpException {

		if (currentStream != null) {

			try {

				currentStream.close();

				// Cleared only after a successful close; if close fails, currentStream stays set
				// and the next call tries again.
				currentStream = null;

			} catch (IOException ex) {

				throw new dbexcpException(82001, ex.toString());
			}
		}
	}

	private ColumnType getNumber(int index)
		throws dbexcpException {

		DataValue value;

		wasNullFlag = false;

		checkRowIndex(index);

		value = fetchValue(index);

		if (value == null || (value != null && value.isNull())) {

			wasNullFlag = true;

			return null;
		}

		// Type id 1 is used as a ColumnType directly, and type id 3 maps true to "1" and false to
		// "0". Any other type is parsed from its getString text, which closes the open stream and
		// may raise 82002.
		if (value.getTypeId() != 1) {

			String str = null;

			if (value.getTypeId() == 3) {

				if (((BooleanValue) value).booleanValue()) {

					str = "1";
				}
				else {

					str = "0";
				}
			}
			else  {

				str = getString(index);
			}

			if (str == null) {

				wasNullFlag = true;

				return null;
			}

			value = new ColumnType(str);
		}

		return (ColumnType) value;
	}

	private void checkRowIndex(int index)
		throws dbexcpException {

		// Cancellation is checked first, so a cancelled statement fails even when the index is
		// valid.
		context.checkCancelled();

		// With columns set, bounds are left to the array access in fetchValue.
		if (columns != null) {

			return;
		}

		int size = values.size();

		if (size == 0) {

			// No current row

			throw new dbexcpException(86018);
		}
		else if (index + 1 > size) {

			// Index is past the last value

			throw new dbexcpException(86015, Integer.toString(index + 1));
		}
	}

	private DataValue fetchValue(int index)
		throws dbexcpException {

		// && binds tighter than ||, so this branch runs when the column slot is set or when
		// rowMode is on.
		if (columns != null && columns[index] != null ||
			rowMode) {

			if (columns != null && columns[index] != null) {

				// KIND_STREAM entries must be BinaryColumnValue and KIND_OBJECT entries
				// CharStreamBind; both become StreamValue over their stream and length. Every
				// other kind is wrapped as text.
				switch (columns[index].getTypeCode()) {

					case ColumnTypes.KIND_STREAM :

						BinaryColumnValue bv =
							(BinaryColumnValue) columns[index];

						return new StreamValue(
							bv.getStream(),
							bv.getLength());

					case ColumnTypes.KIND_OBJECT :

						CharStreamBind cv =
							(CharStreamBind) columns[index];

						return new StreamValue(
							cv.getCharStream(),
							cv.getLength());

					default :

						return new StringValue(columns[index].getValue().toString());
				}
			}

			return null;
		}

		return (DataValue) values.elementAt(index);
	}

	public int getValueType(int index)
		throws dbexcpException {

		// Skips checkRowIndex, so the caller must ensure the index is valid and the value is
		// present.
		return fetchValue(index).getTypeId();
	}

	public int getSqlType(int index)
		throws dbexcpException {

		return fetchValue(index).getSqlType();
	}
}
