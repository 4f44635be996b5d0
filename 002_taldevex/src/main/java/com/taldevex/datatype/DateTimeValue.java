package com.taldevex.datatype;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.dbexcp.dbexcpException;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Stores a date, time or timestamp as a 9-byte buffer (int year, then one byte each for month,
 * day, hour, minute, second), or 13 bytes when nanos follow as an int.
 */
public class DateTimeValue extends AbstractDataValue
	implements TypeConstants, DataValue
{

	/**
	*  The following variables hold the parts of a date, time or timestamp.
	*  The trailing comments give the number of stored bytes.
	*
	* DATE is YYYY-MM-DD
	* TIME is HH:MM:SS
	* TIMESTAMP is YYYY-MM-DD HH:MM:SS.$$$$$$$$$
	*/

	private int 	year;					// 4
	private int 	month;					// 1
	private int 	day;					// 1
	private int 	hour;					// 1
	private int 	minute;					// 1
	private int 	second;					// 1

	private int nanos;						// 4

	private int parsedLength = 0;			// the number of chars parsed by parseDateTime


	static private final String NINE_ZEROS = "000000000";


	/**
	  This constructor creates a value with all fields set to zero.
	  */
	public DateTimeValue() throws dbexcpException {
		// Just set the year, month, time to zero
		byte b[] = {0,0,0,0,0,0,0,0,0};
		super.setBuffer(new BufferPage(b));
	}

	public DateTimeValue(int yr, int mnth, int dy, int hr, int mn, int sec, int ns) 
		throws dbexcpException
	{
		// the default size of this structure
		byte b[] = null;
		BufferPage b1 = null;
		// Nanos are written only when positive, so zero nanos give the shorter 9-byte layout that
		// setBuffer reads back as nanos 0.
		if (ns > 0) {
			b = new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0} ; // 13 bytes
			b1 = new BufferPage(b);
		}
		else {
			b = new byte[] {0,0,0,0,0,0,0,0,0}; // 9 bytes
			b1 = new BufferPage(b);
		}
		BufferWriter writer = new BufferWriter(b1);
		writer.writeInt(yr);		// 4 bytes
		// Fields are narrowed to one byte; callers must keep them in byte range.
		writer.writeByte((byte) mnth);
		writer.writeByte((byte) dy);
		writer.writeByte((byte) hr);
		writer.writeByte((byte) mn);
		writer.writeByte((byte) sec);		// 9 bytes
		if (ns > 0)
			writer.writeInt(ns);		// 13 bytes
		setBuffer(b1);
	}

	/**
	*  Override the setBuffer
	*/
	public void setBuffer(BufferPage buf) throws dbexcpException 
	{
		super.setBuffer(buf);
		// Both a missing buffer and a null buffer clear every field, so getters read zero for SQL
		// NULL.
		if (buf == null) {
			// This method represents the NULL
			this.nanos = 0;
			this.second = 0;
			this.minute = 0;
			this.hour = 0;
			this.month = 0;
			this.day = 0;
			this.year = 0;
			}
		else if (buf.isNull()) {
			// This method represents the NULL
			this.nanos = 0;
			this.second = 0;
			this.minute = 0;
			this.hour = 0;
			this.month = 0;
			this.day = 0;
			this.year = 0;
			}
		else {
			BufferReader reader = new BufferReader(buf);
			this.year = reader.readInt();
			this.month = reader.readByte();
			this.day = reader.readByte();
			this.hour = reader.readByte();
			this.minute = reader.readByte();
			this.second = reader.readByte();
			// Buffer length decides whether nanos are present, matching the 9 or 13 byte layouts
			// written by the constructor.
			if (buf.getLength() > 9)
				this.nanos = reader.readInt();
			else
				this.nanos = 0;
			}
	}

	public int getDay()  { return this.day; }

	public int getHour()  { return this.hour; }

	public int getMinute()  { return this.minute; }

	public int getMonth()  { return this.month; }

	public int getSecond() { return this.second; }

	public int getNanos() { return this.nanos; }

	public int getYear() { return this.year; }

	public void setYear(int year) { this.year = year; }

	public void setMonth(int month) { this.month = month; }

	public void setDay(int day) { this.day = day; }

	public void setHour(int hour) { this.hour = hour; }

	public void setMinute(int minute) { this.minute = minute; }

	public void setSecond(int second) { this.second = second; }

	public void setNanos(int nanos) { this.nanos = nanos; }

	public int getTypeId() { return 4; }


	/**
	  Return the number of chars in the source text that this represents.
	 */
	public int getParsedLength() {
		return this.parsedLength;
	}

	public static com.taldevex.datatype.DateTimeValue currentDate() throws dbexcpException
	{

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH ) + 1; // returns January as 0
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = 0;
		int minute = 0;
		int second = 0;
		int nanos = 0;
		DateTimeValue d = new DateTimeValue(year, 
				month, day, hour, minute, second, nanos);
		// Stored size is set separately from the 9-byte buffer: 6 for DATE, 7 for TIME, 13 for
		// TIMESTAMP, as parseDateTime does too.
		d.setSqlType(Types.DATE);
		// need to set the stored size
		d.setSize(6);
		return d;
	}

	/**
	  Get the current time
	  */
	public static com.taldevex.datatype.DateTimeValue currentTime()  throws dbexcpException{
		Calendar calendar = Calendar.getInstance();
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int nanos = 0;

		DateTimeValue d = new DateTimeValue(year, 
				month, day, hour, minute, second, nanos);
		d.setSqlType(Types.TIME);
		// need to set the stored size
		d.setSize(7);
		return d;
	}

	/**
	  Get the current date and time.
	  */
	public static com.taldevex.datatype.DateTimeValue currentTimestamp()
		 throws dbexcpException	{
		return currentTimestampAt(0);
	}

	/**
	  Get the current date and time with the given nanoseconds.

	  @param nanos The nanoseconds to store in the timestamp
	  */
	public static com.taldevex.datatype.DateTimeValue currentTimestampAt(int nanos) 
		throws dbexcpException
	{
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH ) + 1; // returns January as 0
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		DateTimeValue d = new DateTimeValue(year, 
				month, day, hour, minute, second, nanos);
		d.setSqlType(Types.TIMESTAMP);
		// need to set the stored size
		d.setSize(13);
		return d;
	}

	/**
	  Get how wide this DataValue becomes when cast to a String.
	  */
	public int getMaxWidth() {
		switch (getSqlType()) {
			case Types.DATE: return 10;
			// Width includes room for a fraction although toString prints only HH:MM:SS.
			case Types.TIME: return 18;
			default: return 29;
		}
	}

	/**
	* Parse a DATE.
	*
	* datetime ::=
	* 'year-month-day'
	*
	* @param currentChars The character data to be parsed
	* @param currentOffset Where to start in that character data
	* @param strict True if the end of the literal must exactly match the
	* end of the character data. Otherwise, leftover characters at the end
	* of the character data are acceptable.
	*/
	public static DateTimeValue parseDate (char [] currentChars,
												int currentOffset,
												boolean strict) 
								throws dbexcpException
	{
		DateTimeValue dtv = null;
		// An empty array at offset 0 becomes a single blank so the index checks below do not fail.
		if ((currentOffset == 0) && (currentChars.length == 0))
			currentChars = new char [] { ' ' };

		if (currentOffset >= currentChars.length)
			return null;
		// Past the start the literal must open with a quote; a value at offset 0 may be unquoted.
		if (currentChars [ currentOffset] != '\'' && currentOffset > 0)
			return null;


		dtv = parseDateTime(currentChars, currentOffset, Types.DATE, strict);
		return dtv;
	}

	/**
	* Parse a DATETIME.  This routine parses the following
	* optional formats:
	*
	* datetime ::=
	* 'year-month-day'
	* 'year-month-day hour:minute:second'
	* 'year-month-day hour:minute:second.n'
	* 'hour:minute:second'
	*
	* @param currentChars The character data to be parsed.
	* @param currentOffset Where to start in that character data.
	* @param tsType Type of time we'll be parsing.
	* @param strict True if the end of the literal must exactly match the
	*		end of the character data. Otherwise, leftover characters at
	*		the end of the character data are acceptable.
	*/
	public static DateTimeValue parseDateTime(char [] currentChars,
												int currentOffset,
												final int tsType,
												boolean strict) 
		throws dbexcpException
	{
		int year, month, day, hour, minute, second, nanos;
		year = month = day = hour = minute = second = nanos = -1;
		// Counts the opening quote up front; an unquoted value later subtracts one for its last
		// character instead.
		int charsParsed = 1;  // init. to 1 to account for the initial quote
		int pos = currentOffset;
		int finalChar = currentChars.length;
		// true when the literal starts at offset 0 without an opening quote
		boolean unquoted = false;

		StringBuffer buffer = new StringBuffer();

		// check to see if its a NULL when a non-quoted char comes in
		final String NULL_VALUE = "NULL";
		int NULL_VALUE_LENGTH = 4;
		// A remaining span of exactly four characters spelling NULL in any case yields a null
		// value instead of a parse.
		if (currentChars.length - pos == NULL_VALUE_LENGTH)
		{
			String NULL_VAL = new String(currentChars 
					, pos, NULL_VALUE_LENGTH);
			NULL_VAL = NULL_VAL.toUpperCase();
			if (NULL_VALUE.compareTo(NULL_VAL) == 0)
			{
				DateTimeValue bdt = new DateTimeValue();
				bdt.setNull(true);
				return bdt;
			}
		}


		if (pos == 0)
			unquoted = true;
		// past the start the literal must begin with a quote
		else if (currentChars [ pos++ ] != '\'')
			throw new dbexcpException(25206);

		if (tsType == Types.DATE || tsType == Types.TIMESTAMP) {
			while (pos < finalChar && isDateChar(currentChars [ pos ])) {
				char ch = currentChars [ pos ];
				// collect the digits up to the next delimiter
				if (ch != '-' && ch != ' ' && ch != '\'' && pos + 1 != finalChar) {
					buffer.append(ch);
					pos++;
					charsParsed++;
					continue;
				}
				// without quotes the last character belongs to the value
				if (pos + 1 == finalChar && unquoted) {
					buffer.append(ch);
					charsParsed--;
				}

				int value;
				try {
					value = Integer.parseInt(buffer.toString());
					if (value < 0)
						throw new dbexcpException(25206);
				}
				catch (NumberFormatException e) {
					throw new dbexcpException(25206);
				}
				buffer = new StringBuffer();

				if (-1 == year) year = value;
				else if (-1 == month) month = value;
				else if (-1 == day || (pos + 1) == finalChar) day = value;

				if (ch != ' ' && ch != '\'') {
					pos++;
					charsParsed++;
					continue;
				}
				if (ch == '\'')
					pos++;
				charsParsed++;
				break;
			}

			if (year < 0)
				throw new dbexcpException(25206, "The Year cannot be a negative number");

			if ((month < 1) || (month > 12))
				throw new dbexcpException(25206, "Not that many months in a year");

			// Only a coarse 1 to 31 check here; February and 30-day months are narrowed below.
			if (day < 1 || day > 31)					
				throw new dbexcpException(25206, "Not that many days in a month");

			if (month == 2)
			{
				if (day > 29)
					throw new dbexcpException(25206, "Not that many days in the month");
				if (day == 29)
				{
					GregorianCalendar cal = new GregorianCalendar();
					if (cal.isLeapYear(year) == false)
						throw new dbexcpException(25206, "Feb 29th is only valid on leap years");
				}
			}
			else if (month == 4 || month == 6 ||
				month == 9 || month == 11) {
				if (day > 30)
					throw new dbexcpException(25206, "Not that many days in the month");
				}
			}
		else { // the date is null for the case with just TIME values
			year = month = day = 0;
			}

		if (tsType == Types.TIMESTAMP) {
			// a space separates the date from the time, extra spaces are skipped
			if (pos < finalChar)
			{
				if (currentChars [pos++] != ' ')
					throw new dbexcpException(25206);
				while (pos < finalChar && currentChars [pos] == ' ') pos++;
			}
			// no time part given
			if (pos >= finalChar) {
				minute = hour = second = nanos = 0;
			}
		}

		if (tsType == Types.TIME || tsType == Types.TIMESTAMP) {

			// set after the seconds are read; the next value is the fraction
			boolean parsingNanos = false;
			while (pos < finalChar && isDateChar(currentChars [ pos ])) {
				char ch = currentChars [ pos ];
				// collect the digits up to the next delimiter
				if (ch != ':' && ch != '.' && ch != '\'' && pos + 1 != finalChar) {
					buffer.append(ch);
					pos++;
					charsParsed++;
					continue;
				}
				// without quotes the last character belongs to the value
				if (pos + 1 == finalChar && unquoted) {
					buffer.append(ch);
					charsParsed--;
				}

				// a fraction is not allowed before the minutes
				if (ch == '.' && minute < 0)
					throw new dbexcpException(25206);

				if (parsingNanos)
				{
					int lengthCurrentValue = buffer.length();
					// More than nine fraction digits cannot fit nanoseconds; fewer are
					// right-padded, e.g. ".5" becomes 500000000.
					if (lengthCurrentValue > 9) 
						throw new dbexcpException(25206);
					// pad the fraction to nanoseconds
					buffer.append(NINE_ZEROS.substring(0, 9-lengthCurrentValue));
					parsingNanos = false;
				}

				int value;
				try {
					value = Integer.parseInt(buffer.toString());
					if (value < 0)
						throw new dbexcpException(25206);
				}
				catch (NumberFormatException e)
				{
					throw new dbexcpException(25206);
				}

				buffer = new StringBuffer();
				// now we have our value, lets see what we should do with it
				if (-1 == hour) hour = value;
				else if (-1 == minute) minute = value;
				else if (-1 == second) {
					second = value;
					parsingNanos = true;
				}
				else if (-1 == nanos && tsType == Types.TIMESTAMP)
					nanos = value;

				if (ch != '\'') {
					pos++;
					charsParsed++;
					continue;
				}
				pos++;
				charsParsed++;
				break;
			}
			if (-1 == nanos)
				nanos = 0;

			// Seconds allow up to 61 for leap seconds.
			if (hour < 0 || hour > 23 || minute < 0 || minute > 59 ||
				second < 0 || second > 61
				|| nanos < 0 || nanos > 999999999 ) {
				throw new dbexcpException(25206, "The time specified is out of the valid range");
			}
		}
		else { // no time at all

			nanos = second = minute = hour = 0;
		}

	
		DateTimeValue dtv = new DateTimeValue(year, month, day, hour, minute,
				second, nanos);
		dtv.setSqlType(tsType);
		if (tsType == Types.TIMESTAMP)
				dtv.setSize(13);
		else if ( tsType == Types.DATE)
				dtv.setSize(6);
		else if (tsType == Types.TIME)
				dtv.setSize(7);

			dtv.parsedLength = charsParsed;
		// In strict mode unconsumed characters make the result null, not an exception; callers
		// turn null into their own error.
		if (strict && (pos != finalChar)) return null;
		else return dtv;
		}

		/**
		  Parse just the time
		  */
		public static DateTimeValue parseTime(char [] currentChars,
		int currentOffset,
		boolean strict)
			throws dbexcpException {
		if ((currentOffset == 0) && (currentChars.length == 0))
			currentChars = new char [] { ' ' };

		if (currentOffset >= currentChars.length)
			return null;
		if (currentChars [ currentOffset] != '\'' && currentOffset > 0)
			return null;

		return parseDateTime(currentChars, currentOffset, Types.TIME, strict);
		}

		/**
		  Parse just the date and time.
		  */
		public static DateTimeValue parseTimestamp(char [] currentChars,
		int currentOffset,
		boolean strict)
			throws dbexcpException	{
		if ((currentOffset == 0) && (currentChars.length == 0))
			currentChars = new char [] { ' ' };

		if (currentOffset >= currentChars.length)
			return null;
		if (currentChars [ currentOffset] != '\'' && currentOffset > 0)
			return null;


		return parseDateTime(currentChars, currentOffset, Types.TIMESTAMP, strict);
		}

		/**
		  Return this as a java.sql.Timestamp or java.sql.Time or java.sql.Date.
		  */
		public Object getValue() throws dbexcpException {
		if (isNull()) {
			return null;
			}
		else {
			switch (super.sqlType) {
				case Types.DATE:
				// Uses the deprecated Date and Timestamp constructors, which take year minus 1900
				// and a zero-based month.
				return new Date(year - 1900, month -1, day);

				case Types.TIMESTAMP:
				return new Timestamp(year - 1900, month - 1, day, hour,
				minute, second, nanos);
				case Types.TIME:
				return new Time(timeToMillis(hour, minute,
						second));
				default:
				return null;
			}
			}
		}

		/**
		  Return the data value as a string.
		  */
		public String toString() {
		if (isNull()) {
			return "";
			}
		else {

			int dataLength = 0;
			BufferReader reader = new BufferReader(getBuffer());
			dataLength = getBuffer().getLength();
			int sqlType = this.getSqlType();

			// Refreshes the fields from the buffer, so setter changes not written back are
			// overwritten here.
			this.year = reader.readInt();
			this.month = reader.readByte();
			this.day = reader.readByte();
			this.hour = reader.readByte();
			this.minute = reader.readByte();
			this.second = reader.readByte();

			if (dataLength > 9) this.nanos = reader.readInt();
			else this.nanos = 0;

			if (sqlType == Types.DATE) {
				return new String (Integer.toString(year) + "-"
						+ ((this.month < 10) ?
						"0" + Integer.toString(this.month)
					 : Integer.toString(this.month))
						+ "-"
						+ ((this.day < 10) ?
						"0" + Integer.toString(this.day)
						: Integer.toString(this.day))
					);
			}
			else if ( sqlType == Types.TIME) {
				// len is computed but not used; TIME prints without a fraction.
				int len =									Integer.toString(nanos).length();
				return new String (
						((this.hour < 10) ?
						"0" + Integer.toString(this.hour) :
						Integer.toString(this.hour))
						+":"
						+
						((this.minute < 10) ?
					 "0" + Integer.toString(this.minute) :
						Integer.toString(this.minute))
						+":"
						+
						((this.second < 10) ?
						"0" + Integer.toString(this.second) :
						Integer.toString(this.second))
						);
			}
			else {
				int len =									Integer.toString(nanos).length();
				return new String(
						Integer.toString(year) + "-"
						+ ((this.month < 10) ?
						"0" + Integer.toString(this.month)
					 : Integer.toString(this.month))
						+ "-"
						+ ((this.day < 10) ?
						"0" + Integer.toString(this.day) 
						: Integer.toString(this.day))
						 + " "
						+ ((this.hour < 10) ?
						"0" + Integer.toString(this.hour) 
					 : Integer.toString(this.hour))
						+":"
						+ ((this.minute < 10) ?
					 "0" + Integer.toString(this.minute) :
						Integer.toString(this.minute))
						+":"
						+ ((this.second < 10) ?
					 "0" + Integer.toString(this.second) :
						Integer.toString(this.second))
						+"." + fractionToString() );
			}
		}
	}


	public static boolean isDateChar(char c) {
		if ((c >= '0' && c <= '9') || c == '-' || c == ':' || c == '.' || c == '\'' || c == ' ')
			return true;
		else
			return false;
	}

	/**
	  Convert time values to a long for java.sql.Time.
	  */
	public long timeToMillis(int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		// Pins the date to 1970-01-01 in the default time zone so only the time of day
		// contributes.
		calendar.set(Calendar.YEAR, 1970);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);

		long l = calendar.getTime().getTime();
		return  l;
	}

	/**
	  Convert fraction values to a String.
	  */
	private String fractionToString() {
		if (nanos != 0) {
			StringBuffer buf = new StringBuffer();
			String fractionVal = String.valueOf(nanos);
			int count = fractionVal.length();
			if (count > 9) count = 9;

			// append 0's to preserve the correct nanosecond value
			buf.append(NINE_ZEROS.substring(0, 9 - fractionVal.length()));
			// trim off any trailing zeros in the fraction
			while (fractionVal.charAt(count - 1) == '0') count--;
			// append the digits
			buf.append(fractionVal.substring(0, count));
			return buf.toString();
			}
		// Zero nanos still print a fraction, giving timestamps like "...:05.0".
		return "0"; 
	}
}
