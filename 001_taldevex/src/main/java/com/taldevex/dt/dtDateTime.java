/*
 * Holds an SQL DATE, TIME or TIMESTAMP value as a packed byte buffer inherited from dtBase, with
 * year, month, day, hour, minute, second and nanosecond also cached in int fields. Constructors
 * write the buffer through bufferOutputStream and setBufferRange reads it back into the fields, so
 * both must keep the same field order: year as an int, then five single bytes, then a nanosecond
 * int only when the buffer is longer than 9 bytes. The static parse methods check the start of the
 * literal and hand off to parseDateTimeString, which scans the date and time numbers, checks their
 * ranges and builds the value with its SQL type and precision. getValue turns the cached fields
 * into java.sql objects, while toString and getInputStream re-read the buffer and render text.
 */
package com.taldevex.dt;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class dtDateTime extends dtBase implements dtConstants, dtInterface {
    /**
     * Cached copies of the buffer contents, filled by setBufferRange and toString. The setters
     * below change only these fields, not the buffer, so a later toString overwrites them from the
     * buffer while getValue uses them as they stand.
     */
    private int year, month, day, hour, minute, second, nanoSecond;

    /* When translating from String, it's helpful to know how many characters we consumed */
    private int charactersConsumed = 0;
    /**
     * Padding sources for formatYear and formatNanos; their lengths cap the padding at 4 and 9
     * digits.
     */
    private final static String yearPadding = "0000";
    private final static String nanoPadding = "000000000";

    /**
     * Builds an all-zero value in the short 9-byte layout with no nanosecond int;
     * parseDateTimeString uses it for the NULL literal before flagging it null.
     */
    public dtDateTime() throws dbexcpException {
        super();
        bufferRange br = new bufferRange(new byte[] { (byte) 0, (byte) 0, (byte) 0,
                                                      (byte) 0, (byte) 0, (byte) 0,
                                                      (byte) 0, (byte) 0, (byte) 0 });
        super.setBufferRange(br);
    }

    /**
     * The buffer size follows nanosecond: above zero gives the 13-byte layout with a trailing
     * nanosecond int, while zero or below gives 9 bytes and the nanosecond argument is not stored.
     * Month, day, hour, minute and second are each cast to a single byte.
     */
    public dtDateTime(int year, int month, int day, int hour,
                      int minute, int second, int nanosecond) throws dbexcpException {
        super();

        bufferRange br = null;
        if(nanosecond > 0)
        {
            br = new bufferRange(new byte[] { (byte) 0, (byte) 0, (byte) 0,
                                              (byte) 0, (byte) 0, (byte) 0,
                                              (byte) 0, (byte) 0, (byte) 0,
                                              (byte) 0, (byte) 0, (byte) 0, (byte) 0
            });
        }
        else
        {
            br = new bufferRange(new byte[] { (byte) 0, (byte) 0, (byte) 0,
                                              (byte) 0, (byte) 0, (byte) 0,
                                              (byte) 0, (byte) 0, (byte) 0 });
        }

        // The write order here must match the read order in setBufferRange and toString.
        bufferOutputStream output = new bufferOutputStream(br);
        output.putInt(year);
        output.putByte((byte) month);
        output.putByte((byte) day);
        output.putByte((byte) hour);
        output.putByte((byte) minute);
        output.putByte((byte) second);
        if(nanosecond > 0)
        {
            output.putInt(nanosecond);
        }

        // Calling the overriding setBufferRange, not the super version, also fills the cached
        // fields from the bytes just written.
        setBufferRange(br);
    }

    public dtDateTime(Calendar cal) throws dbexcpException {
        // Calendar months are zero-based, hence the +1. The seventh argument is the millisecond
        // field converted to nanoseconds.
        this(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
             cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
             cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
             cal.get(Calendar.MILLISECOND) * 1000000);
    }

    /** Extracts year, month, day, hour, min, sec and nanos from the buffer
        so we don't have to constantly use the InputStream */
    public void setBufferRange(bufferRange br) throws dbexcpException {
        // A null range, or one whose isNull is true, leaves every cached field at 0.
        super.setBufferRange(br);

        if(br == null)
        {
            year = 0;
            month = 0;
            day = 0;
            hour = 0;
            minute = 0;
            second = 0;
            nanoSecond = 0;
        }
        else if(br.isNull())
        {
            year = 0;
            month = 0;
            day = 0;
            hour = 0;
            minute = 0;
            second = 0;
            nanoSecond = 0;
        }
        else
        {
            bufferInputStream input = new bufferInputStream(br);
            year = input.getInt();
            month = input.getByte();
            day = input.getByte();
            hour = input.getByte();
            minute = input.getByte();
            second = input.getByte();

            // Length picks the layout: 9 bytes carry no nanoseconds, and anything longer is read
            // as the 13-byte form that the constructor writes when nanosecond is above 0.
            if(br.getLength() > 9)
            {
                nanoSecond = input.getInt();
            }
            else
            {
                nanoSecond = 0; // Nano seconds not set.
            }
        }
    }

    public int extractDay() { return day; }
    public int extractHour() { return hour; }
    public int extractMinute() { return minute; }
    public int extractMonth() { return month; }
    public int extractSeconds() { return second; }
    public int extractNanoSeconds() { return nanoSecond; }
    public int extractYear() { return year; }

    public void setYear(int val) { year = val; }
    public void setMonth(int val) { month = val; }
    public void setDay(int val) { day = val; }
    public void setHour(int val) { hour = val; }
    public void setMinute(int val) { minute = val; }
    public void setSecond(int val) { second = val; }
    public void setNanoSecond(int val) { nanoSecond  = val; }

    /** The same base type for all flavors of DateTime */
    public int getBaseType() { return 4; }

    /** Tells how many characters were consumed when this value was parsed */
    public int getCharactersConsumedInParse() { return charactersConsumed; }

    /** The CURRENT_DATE constant. Returns year, month, day */
    public static dtDateTime getCurrentDate() throws dbexcpException {
        // The date comes from the default time zone via Calendar.getInstance; the time fields and
        // nanoseconds are 0, so the 9-byte layout is used.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        dtDateTime datetime = new dtDateTime(year, month, day, 0, 0, 0, 0);
        datetime.setSQLType(Types.DATE);
        datetime.setPrecision(10);
        return datetime;
    }

    /** The CURRENT_TIME constant. Returns hour, minute, second */
    public static dtDateTime getCurrentTime() throws dbexcpException {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // Year, month and day are stored as 0; only the time of day matters, and getValue's TIME
        // branch ignores the date fields.
        dtDateTime datetime = new dtDateTime(0, 0, 0, hour, minute, second, 0);
        datetime.setSQLType(Types.TIME);
        datetime.setPrecision(15);
        return datetime;
    }

    /** The CURRENT_TIMESTAMP constant. Returns year, month, day, hour, minute, second, nanosecond */
    public static dtDateTime getCurrentTimestamp() throws dbexcpException {
        // Zero fraction digits, so the milliseconds are dropped and the 9-byte layout is used.
        return getCurrentTimestamp(0);
    }

    /** The CURRENT_TIMESTAMP(n) constant. Returns year, month, day, hour, minute, second, nanosecond */
    public static dtDateTime getCurrentTimestamp(int nDigits) throws dbexcpException {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // The current milliseconds, as nanoseconds, are cut to nDigits fraction digits. With 0
        // the value gets the 9-byte layout and no fraction.
        int nanos = cal.get(Calendar.MILLISECOND) * 1000000;
        // scale is 10 raised to 9 minus nDigits, or 1 when nDigits is 9 or more. With 123 ms,
        // nanos is 123000000; nDigits 2 gives scale 10000000 and 123000000 / 10000000 * 10000000 =
        // 120000000, keeping two digits; nDigits 0 gives scale 1000000000 and nanos 0.
        int scale = 1;
        for (int i = nDigits; i < 9; i++)
            scale *= 10;
        nanos = nanos / scale * scale;
        dtDateTime datetime = new dtDateTime(year, month, day, hour, minute, second, nanos);
        datetime.setSQLType(Types.TIMESTAMP);
        datetime.setPrecision(26);
        return datetime;
    }

    public int getDisplaySize() {
        // Widest text toString produces for a four-digit year: 10 for yyyy-mm-dd, and 29 for
        // yyyy-mm-dd hh:mm:ss plus a dot and nine fraction digits.
        if (getSQLType() == Types.DATE)
            return 10;
        if (getSQLType() == Types.TIME)
            return 18;
        return 29; // this is the TIMESTAMP length
    }

    /** Parse a string into dtDate */
    public static dtDateTime parseDate(char[] sql, int pos, boolean strict) throws dbexcpException {
        // Returns null when pos is past the end, or when pos is above 0 and the character there is
        // not a quote; at pos 0 the text is read as an unquoted literal.
        dtDateTime result = null;

        char[] text = sql;

        // an empty string is parsed as a single blank
        if((pos == 0) && (text.length == 0))
        {
            // The blank then fails number parsing in parseDateTimeString, so an empty input raises
            // exception 25206 rather than returning null.
            sql = new char[] {' '};
            text = sql;
        }

        // if pos >= the length of the string
        // string can't be parsed
        if(pos >= text.length)
            return result;

        if(text[pos] != '\'' && pos > 0)
            return result;
        // call the String parse method
        result = parseDateTimeString(sql, pos, Types.DATE, strict);

        return result;
    }

    /** Used by parseDate, parseTime and parseTimestamp to build the DateTime object */
    public static dtDateTime parseDateTimeString(char[] sql, int pos, int SQLType, boolean strict) throws dbexcpException {
        // -1 marks a field not yet read. The range checks below reject any field still at -1, so a
        // date needs year, month and day and a time needs hour, minute and second.
        int yr = -1, mo = -1, dy = -1, hr = -1, mi = -1, sec = -1, nanosec = -1;
        // Return number of characters in the parse string
        int iLen = 1;
        int iPos = pos;
        int iSqlSize = sql.length;
        char sqlChar;

        // true when the literal starts at position 0 without a leading quote
        boolean isSingleQuote = false;
        // Digits of the number being read collect here and are parsed when a separator or the end
        // of the text is reached.
        StringBuffer value = new StringBuffer();

        char singleQuoteMark = '\'';
        char minus = '-';
        char blank = ' ';
        char nullSign = ':';
        char leadingSign = '.';

        // set once the seconds are read: the next number is a fraction of a second
        boolean endParsingDate = false;

        // Matches the word NULL in any letter case, but only when exactly four characters remain
        // from pos; the result is a 9-byte value flagged null.
        if ((iSqlSize - iPos == 4) && (new String(sql, iPos, 4)).toUpperCase(Locale.ENGLISH).compareTo("NULL") == 0) {
            // If the users inputs "NuLl", the capital or lower cases don't count
            dtDateTime dateTimeValue = new dtDateTime();
            dateTimeValue.setNull(true);
            return dateTimeValue;
        }
        // At pos 0 no opening quote is expected or skipped; otherwise the character at pos must be
        // a quote. iLen starts at 1: for a quoted literal that counts the opening quote, and for
        // an unquoted one the decrement at the last character cancels it.
        if(iPos == 0)
        {
            isSingleQuote = true;
        }
        else if(sql[iPos++] != singleQuoteMark)
            throw new dbexcpException(25206);

        if(SQLType == Types.DATE || SQLType == Types.TIMESTAMP)
        {
            // Trace for unquoted "2024-03-15" at pos 0: "2024" collects until '-', becomes yr and
            // the '-' is stepped over; "03" becomes mo; at the final '5' the end of the text is
            // reached, so the '5' joins "1" and "15" becomes dy. Each character adds 1 to iLen and
            // the last decrement cancels the starting 1, giving 10. The loop also stops at any
            // character isDTChar rejects.
            while(iPos < iSqlSize && isDTChar(sql[iPos]))
            {
                sqlChar = sql[iPos];
                // A digit that is not the last character of the array is collected; a separator,
                // or the last character, ends the current number.
                if(sqlChar != minus && sqlChar != blank && sqlChar != singleQuoteMark && iPos + 1 != iSqlSize)
                {
                    value.append(sqlChar);
                    iPos++;
                    iLen++;
                    continue;
                }
                if((iPos + 1 == iSqlSize) && isSingleQuote)
                {
                    // without quotes the last character still belongs to the number
                    value.append(sqlChar);
                    iLen--;
                }
                String newValue = value.toString();
                int newNumber;
                try
                {
                    // An empty number, as between two adjacent separators or from a lone blank,
                    // fails parseInt and becomes exception 25206.
                    newNumber = Integer.parseInt(newValue);
                    if(newNumber < 0)
                        throw new dbexcpException(25206);
                }
                catch(NumberFormatException e)
                {
                    throw new dbexcpException(25206);
                }
                value = new StringBuffer();
                // Numbers fill year, month and day in turn; once all three are set, a further
                // number is dropped unless it ends the text, in which case it replaces the day.
                if(yr == -1)
                {
                    yr = newNumber;
                }
                else if(mo == -1)
                {
                    mo = newNumber;
                }
                else if((dy == -1) || (iPos + 1 == iSqlSize))
                {
                    dy = newNumber;
                }
                // A minus moves on to the next number; a blank or a quote ends the loop with iPos
                // still on that character.
                if((sqlChar != blank) && (sqlChar != singleQuoteMark))
                {
                    iPos++;
                    iLen++;
                    continue;
                }
                // a blank or a quote ends the date part
                iLen++;
                break;
            }
            if(yr < 0)
                throw new dbexcpException(25206, "The Year cannot be a negative number");
            if(mo < 1 || mo > 12)
                throw new dbexcpException(25206, "Not that many months in a year");
            if(dy < 1 || dy > 31)
                throw new dbexcpException(25206, "Not that many days in a month");
            // Feb 29 is checked with GregorianCalendar.isLeapYear, so 2024-02-29 passes and
            // 2023-02-29 raises 25206; that method applies the Julian rule to years before the
            // 1582 cutover.
            if(mo == 2)
            {
                if(dy > 29)
                {
                    throw new dbexcpException(25206, "Not that many days in the month");
                }
                else if (dy == 29)
                {
                    GregorianCalendar cal = new GregorianCalendar();
                    if (cal.isLeapYear(yr) == false)
                    {
                        throw new dbexcpException(25206, "Feb 29th is only valid on leap years");
                    }
                }
            }
            else if((mo == 4) || (mo == 6) || (mo == 9) || (mo == 11))
            {
                if(dy > 30)
                {
                    throw new dbexcpException(25206, "Not that many days in the month");
                }
            }
        }
        else
        {
            // A TIME literal has no date part, so year, month and day are stored as 0.
            dy = mo = yr = 0;
        }

        if(SQLType == Types.TIMESTAMP)
        {
            // After the date, exactly one character must be a blank, then further blanks are
            // skipped. A timestamp whose text ends after the date gets midnight: the time fields
            // are preset to 0, the time loop does not run and the range check passes.
            if(iPos < iSqlSize)
            {
                if(sql[iPos++] != ' ')
                    throw new dbexcpException(25206);
                while(iPos < iSqlSize && sql[iPos] == ' ')
                {
                    iPos++;
                }  // trim off any blank spaces
            }
            if(iPos >= iSqlSize)
            {
                nanosec = sec = mi = hr = 0;
            }
        }

        if(SQLType == Types.TIME || SQLType == Types.TIMESTAMP)
        {
            endParsingDate = false;
            // Trace for "10:20:30.5": "10" becomes hr, "20" becomes mi and "30" becomes sec at the
            // '.', which sets endParsingDate; the final "5" is then padded with eight zeros to
            // "500000000", so the fraction .5 becomes 500000000 nanoseconds.
            while(iPos < iSqlSize && isDTChar(sql[iPos]))
            {
                sqlChar = sql[iPos];
                if((sqlChar != nullSign) && (sqlChar != leadingSign) && (sqlChar != singleQuoteMark) && (iPos + 1 != iSqlSize))
                {
                    value.append(sqlChar);
                    iPos++;
                    iLen++;
                    continue;
                }
                if((iPos + 1 == iSqlSize) && isSingleQuote)
                {
                    // without quotes the last character still belongs to the number
                    value.append(sqlChar);
                    iLen--;
                }
                // A '.' is only allowed once hour and minute are read, so "10.5" or a leading '.'
                // raises 25206.
                if(sqlChar == leadingSign && mi < 0) throw new dbexcpException(25206);
                if(endParsingDate)
                {
                    int index = value.length();
                    // More than nine fraction digits cannot fit in nanoseconds and raise 25206.
                    if(index > 9) throw new dbexcpException(25206);
                    String str = "000000000";
                    value.append(str.substring(0, 9 - index));
                    endParsingDate = false;
                }

                String newValue = value.toString();
                int newNumber;
                try
                {
                    newNumber = Integer.parseInt(newValue);
                    if(newNumber < 0) throw new dbexcpException(25206);
                }
                catch(NumberFormatException e)
                {
                    throw new dbexcpException(25206);
                }
                value = new StringBuffer();
                // Numbers fill hour, minute and second in turn; the fraction is kept only for
                // TIMESTAMP, so a TIME literal's fraction is parsed and dropped, and any later
                // numbers are ignored.
                if(hr == -1)
                {
                     hr = newNumber;
                }
                else if(mi == -1)
                {
                    mi = newNumber;
                }
                else if(sec == -1)
                {
                    sec = newNumber;
                    endParsingDate = true;
                }
                else if((nanosec == -1) && (SQLType == Types.TIMESTAMP))
                {
                    nanosec = newNumber;
                }
                // The ':' and '.' separators are stepped over; the closing quote ends the loop
                // with iPos left on it.
                if(sqlChar != singleQuoteMark)
                {
                    iPos++;
                    iLen++;
                    continue;
                }
                // the closing quote ends the time part
                iLen++;
                break;
            }
            if (nanosec == -1)
                nanosec = 0;

            // Seconds up to 61 pass; an hour, minute or second still at -1 fails here.
            if((hr < 0 || hr > 23) || (mi < 0 || mi > 59) || (sec < 0 || sec > 61) || (nanosec < 0 || nanosec > 999999999))
                throw new dbexcpException(25206, "The time specified is out of the valid range");
        }
        else
        {
            mi = hr = sec = nanosec = 0;
        }

        // A nanosec above 0 selects the 13-byte layout, otherwise the 9-byte one.
        dtDateTime returnValue = new dtDateTime(yr, mo, dy, hr, mi, sec, nanosec);
        returnValue.setSQLType(SQLType);
        if (SQLType == Types.TIMESTAMP)
        {
            returnValue.setPrecision(26);
        }
        else if (SQLType == Types.DATE)
        {
            returnValue.setPrecision(10);
        }
        else if (SQLType == Types.TIME)
        {
            returnValue.setPrecision(15);
        }
        // For the quoted literal '2024-03-15', both quotes included, this is 12.
        returnValue.charactersConsumed = iLen;

        if ((strict == true) && (iPos != iSqlSize))
        {
            // If there are additional characters present (ie an invalid string)
            // and the parse is strict, then fail.
            returnValue = null;
        }

        return returnValue;
    }

    /** Parse a string into a time object */
    public static dtDateTime parseTime(char[] sql, int pos, boolean strict) throws dbexcpException {
        // Same entry checks as parseDate, then parses with Types.TIME, which needs hour, minute
        // and second and drops any fraction.
        dtDateTime result = null;
        char[] text = sql;

        if((pos == 0) && (text.length == 0))
        {
            sql = new char[] {' '};
            text = sql;
        }

        if(pos >= text.length)
        {
            return result;
        }

        if(text[pos] != '\'' && pos > 0)
            return result;
        result = parseDateTimeString(sql, pos, Types.TIME, strict);

        return result;
    }

    /** Parse a string into a timestamp object */
    public static dtDateTime parseTimestamp(char[] sql, int pos, boolean strict) throws dbexcpException {
        // Same entry checks as parseDate, then parses with Types.TIMESTAMP; a date alone yields
        // midnight, and a fraction of up to nine digits is kept.
        dtDateTime result = null;
        char[] text = sql;

        if((pos == 0) && (text.length == 0))
        {
            sql = new char[] {' '};
            text = sql;
        }

        if(pos >= text.length)
        {
            return result;
        }

        if(text[pos] != '\'' && pos > 0)
            return result;
        result = parseDateTimeString(sql, pos, Types.TIMESTAMP, strict);

        return result;
    }

    public Object getValue() throws dbexcpException
    {
        // getValue works from the cached fields, not from the buffer.
        if (this.isNull()) 
            return null;

        switch(m_SQLType)
        {
            // These java.sql Date and Timestamp constructors take year minus 1900 and a zero-based
            // month and are read in the default time zone.
            case Types.DATE: return new Date(year-1900, month-1, day);
            // TIME becomes the millisecond instant of that time of day on 1970-01-01, local time.
            case Types.TIME: return new Time(returnMillis(hour, minute, second));
            case Types.TIMESTAMP: return new Timestamp(year-1900, month-1, day, hour, minute, second, nanoSecond);
            default: // Some wrong date here, This should not be reached.
        }
        // Any SQL type other than DATE, TIME or TIMESTAMP yields null.
        return null;
    }

    /** Returns as formatted string: Date = yyyy-mm-dd, Time = hh:mm:ss, Timestamp = yyyy-mm-dd hh:mm:ss.nnnnnnnnn, */
    public String toString() {

        // Save some time if the date is NULL.
        if (isNull()){
            // A null value renders as an empty string, so getInputStream then yields no bytes.
            return "";
        }

        // Re-reads the buffer into the cached fields, so values changed through the setters are
        // replaced by the stored bytes before formatting.
        bufferInputStream stream = new bufferInputStream(this.getBufferRange());
        int size = getBufferRange().getLength();
        int sqlType = this.getSQLType();

        /* We always have year, month, day regardless of the SQLType. */
        year = stream.getInt();
        month = stream.getByte();
        day = stream.getByte();
        hour = stream.getByte();
        minute = stream.getByte();
        second = stream.getByte();

        if(size > 9)
        {
            nanoSecond = stream.getInt();
        }
        else
        {
            nanoSecond = 0;
        }

        // Month, day, hour, minute and second are zero-padded to two digits; the year goes through
        // formatYear.
        if(sqlType == Types.DATE)
            return new String(formatYear()+ "-" +
                              (month < 10 ? "0" + Integer.toString(month) : Integer.toString(month)) + "-" +
                              (day < 10 ? "0" + Integer.toString(day) : Integer.toString(day)));

        if(sqlType == Types.TIME)
            return new String((hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour)) + ":" +
                              (minute < 10 ? "0" + Integer.toString(minute) : Integer.toString(minute)) + ":" +
                              (second < 10 ? "0" + Integer.toString(second) : Integer.toString(second)));

        // Any SQL type other than DATE and TIME is formatted as a timestamp, with the formatNanos
        // fraction after the dot, e.g. 2024-03-15 10:20:30.5.
        return new String(formatYear()+ "-" +
                          (month < 10 ? "0" + Integer.toString(month) : Integer.toString(month)) + "-" +
                          (day < 10 ? "0" + Integer.toString(day) : Integer.toString(day)) + " " +
                          (hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour)) + ":" +
                          (minute < 10 ? "0" + Integer.toString(minute) : Integer.toString(minute)) + ":" +
                          (second < 10 ? "0" + Integer.toString(second) : Integer.toString(second)) + "." +
                          formatNanos());
      }

    public InputStream getInputStream() throws dbexcpException {
        String strValue = toString();
        byte buf[]=null;
        try {
            // The text holds only ASCII digits, separators and blanks, so its UTF-8 bytes match
            // its characters one for one; an unsupported encoding is reported as exception 75001
            // with the charset name.
            buf = strValue.getBytes("UTF8");
        }catch(UnsupportedEncodingException U) {
            throw new dbexcpException(75001,new Object[] {"UTF8"});
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(buf);
        return stream;
    }

    public static boolean isDTChar(char c)
    {
        // Characters that may appear inside a literal; the parse loops stop at the first character
        // outside this set.
        if((c >= '0' && c <= '9') || c == '-' || c == ':' || c == '.' || c == '\'' || c == ' ')
            return true;
        else
            return false;
    }

    /* Milliseconds of the given time of day on 1970-01-01, local time */
    public long returnMillis(int h, int m, int s) {
        // Calendar.getInstance starts from the current instant, so every field down to
        // milliseconds is set explicitly, leaving the result dependent only on h, m, s and the
        // default time zone. In a zone one hour ahead of UTC, 00:00:00 gives -3600000.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 1970);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        cal.set(Calendar.SECOND, s);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    /**
     * Left-pads with zeros to four digits, e.g. year 33 becomes 0033; years of four or more digits
     * are unchanged.
     */
    private String formatYear() {
        StringBuffer buf = new StringBuffer();
        String yearString = String.valueOf(year);
        int strLen = yearString.length();
        if(strLen < 4)
        {
            yearString = yearPadding.substring(0,4-strLen) + yearString;
        }
        return yearString;
    }

    private String formatNanos()
    {
        String digits;
        StringBuffer buf;
        int digitsIn;
        int digitsStart;
        int numDigits;

        // A zero fraction prints as a single 0, so a whole-second timestamp ends in .0.
        if(nanoSecond == 0)
        {
            return "0";
        }

        buf = new StringBuffer();
        digits = String.valueOf(nanoSecond);
        numDigits = digits.length();
        // A value of ten or more digits keeps only its first nine.
        if(numDigits > 9)
        {
            digitsIn = 9;
        }
        else
        {
            digitsIn = numDigits;
        }

        // Add some zeros to start.
        buf.append(nanoPadding.substring(0,9-digitsIn));

        // Strip off trailing zeros.
        digitsStart = digitsIn;
        // Trailing zeros are stripped after padding to nine digits. For example, 1500 has four
        // digits, gets five leading zeros and loses two trailing zeros, giving 0000015, read as
        // .0000015 seconds; 500000000 gives 5.
        while(digits.charAt(digitsStart - 1) == '0')
        {
            digitsStart--;
        }

        // Append the digits up to where the trailing zeros started.
        buf.append(digits.substring(0,digitsStart));

        return buf.toString();
    }
}
