/*
 * Holds an SQL DATE, TIME or TIMESTAMP value whose canonical form is a packed byte buffer: a
 * 4-byte year, one byte each for month, day, hour, minute and second, and a 4-byte nanosecond
 * count added only when it is positive. The constructor writes that buffer and setBufferRange
 * decodes it into the int fields, which the extract methods and getValue read, while toString
 * decodes the buffer again. The static parse methods scan a character array from an optional
 * opening quote, check each field's range and build the object through the same constructor,
 * recording how many characters were used. The SQL type set after construction decides which
 * fields getValue, toString and getDisplaySize use.
 */
package com.taldevex.dt;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * dtDateTime : Values are "YYYY-MM-DD HH:MM:SS.FFFFFFFFF"
 */
public class dtDateTime extends dtBase implements dtConstants, dtInterface
{
    /*
    * Components of the stored date/time value
    */
    private int m_Year;
    /**
     * Month through second are each written into a single byte of the buffer by a byte cast, while
     * the year takes four bytes.
     */
    private int m_Month;
    private int m_Day;
    private int m_Hour;
    private int m_Minute;
    private int m_Second;
    /**
     * Only stored in the buffer when positive, so a zero value produces a 9-byte buffer and is
     * read back as 0.
     */
    private int m_NanoSecond;
    /**
     * Written only by parseDateTimeString on the object it creates; any other instance reports 0.
     */
    private int m_CharsConsumed = 0;
    /**
     * Nine zeros, used to right-pad a parsed fraction to nanoseconds and to left-pad the fraction
     * printed by getNanoSecString.
     */
    private static final String NANOSEC_PAD_STR = "000000000";

    /**
     *  Constructor
     */
    public dtDateTime() throws dbexcpException
    {
        // All components are zero, so this takes the 9-byte branch and every field decodes to 0.
        this(0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Constructor
     * @param year Int to hold the year
     * @param month Int to hold the month
     * @param day Int to hold the day
     * @param hour Int to hold the hour
     * @param minute Int to hold the minute
     */
	public dtDateTime(int year, int month, int day, int hour,
        int minute, int second, int nanosec) throws dbexcpException
    {
        // Buffer Range to hold all the timestamp values
        bufferRange buffRange;

        // If nanoseconds exist in the timestamp then create a range with 4
        // extra bytes to hold these values
        if (nanosec > 0)
        {
            // 13 bytes = 4 for the year + 5 single-byte fields + 4 for the nanoseconds.
            byte[] thirteenZeros = {0,0,0,0,0,0,0,0,0,0,0,0,0};
            buffRange = new bufferRange(thirteenZeros);
        }
        else
        {
            // 9 bytes = 4 for the year + 5 single-byte fields; with no nanosecond bytes, a length
            // of 9 is what tells setBufferRange to read nanoseconds as 0.
            byte[] nineZeros = {0,0,0,0,0,0,0,0,0};
            buffRange = new bufferRange(nineZeros);
        }

        // Create an output stream to put all the year, month, day, hour,
        // min and sec values
        bufferOutputStream osTime = new bufferOutputStream(buffRange);
        // The write order here must match the read order in setBufferRange and toString: year,
        // month, day, hour, minute, second, then nanoseconds.
        osTime.putInt(year);
        osTime.putByte((byte)month);
        osTime.putByte((byte)day);
        osTime.putByte((byte)hour);
        osTime.putByte((byte)minute);
        osTime.putByte((byte)second);
        if (nanosec > 0)
        {
            osTime.putInt(nanosec);
        }

        // Decodes the freshly written buffer, so the fields always match what was packed.
        setBufferRange(buffRange);
    }

    /**
     *  Sets the buffer range object to this variable
     */
    public void setBufferRange(bufferRange buffRange) throws dbexcpException
    {
        // The superclass gets the range first, and the decode below reads it back through
        // getBufferRange().
        super.setBufferRange(buffRange);
        // set the members with the values of the timestamp
        if (buffRange == null)
        {
            // A missing range leaves every component at 0 instead of throwing.
            m_Year = 0;
            m_Month = 0;
            m_Day = 0;
            m_Hour = 0;
            m_Minute = 0;
            m_Second = 0;
            m_NanoSecond = 0;
        }
        else if (buffRange.isNull())
        {
            m_Year = 0;
            m_Month = 0;
            m_Day = 0;
            m_Hour = 0;
            m_Minute = 0;
            m_Second = 0;
            m_NanoSecond = 0;
        }
        else
        {
            // The read order is year, month, day, hour, minute, second, then nanoseconds, matching
            // what the constructor writes.
            bufferInputStream is = new bufferInputStream(getBufferRange());
            int length = getBufferRange().getLength();

            m_Year = is.getInt();
            m_Month = is.getByte();
            m_Day = is.getByte();
            m_Hour = is.getByte();
            m_Minute = is.getByte();
            m_Second = is.getByte();

            // A range longer than 9 bytes is taken to carry the 4-byte nanosecond count written by
            // the constructor.
            if (length > 9)
            {
                m_NanoSecond = is.getInt();
            }
            else
            {
                m_NanoSecond = 0;
            }
        }
    }

    /**
     *  Returns the day part of the timestamp
     */
    public int extractDay()
    {
        return m_Day;
    }

    /**
     *  Returns the hour part of the timestamp
     */
    public int extractHour()
    {
        return m_Hour;
    }

    /**
     *  Returns the minute part of the timestamp
     */
    public int extractMinute()
    {
        return m_Minute;
    }

    /**
     *  Returns the month part of the timestamp
     */
    public int extractMonth()
    {
        return m_Month;
    }

    /**
     *  Returns the second part of the timestamp
     */
    public int extractSeconds()
    {
        return m_Second;
    }

    /**
     *  Returns the NANOSECONDS part of the timestamp
     */
    public int extractNanoSeconds()
    {
        return m_NanoSecond;
    }

    /**
     *  Returns the Year part of the timestamp
     */
    public int extractYear()
    {
        return m_Year;
    }

    /**
     * Set the year
     */
    public void setYear(int year)
    {
        // The setters change only the fields, not the buffer; setBufferRange or toString will
        // replace them with the decoded buffer values.
        m_Year = year;
    }

    /**
     * Set the month
     */
    public void setMonth(int month)
    {
        m_Month = month;
    }

    /**
     * Set the day
     */
    public void setDay(int day)
    {
        m_Day = day;
    }

    /**
     * Set the hour
     */
    public void setHour(int hour)
    {
        m_Hour = hour;
    }

    /**
     * Set the minute
     */
    public void setMinute(int minute)
    {
        m_Minute = minute;
    }

    /**
     * Set the second
     */
    public void setSecond(int second)
    {
        m_Second = second;
    }

    /**
     * Set the nanosecond
     */
    public void setNanoSecond(int nanosecond)
    {
        m_NanoSecond = nanosecond;
    }

    /**
     * Returns the base type of the data type
     */
    public int getBaseType()
    {
        return DT_BASE_DATETIME;
    }

    /**
     * Get characters consumed when parsing
     */
    public int getCharactersConsumedInParse()
    {
        return m_CharsConsumed;
    }

    /**
     * get current date
     */
    public static dtDateTime getCurrentDate() throws dbexcpException
    {
        // Calendar.getInstance uses the default time zone and locale, so the date is local.
        Calendar currentTime = Calendar.getInstance();

        int year = currentTime.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January = 0), hence the +1 to store months 1–12.
        int month = currentTime.get(Calendar.MONTH) + 1;
        int day = currentTime.get(Calendar.DATE);

        dtDateTime dt = new dtDateTime(year, month, day, 0, 0, 0, 0);
        dt.setSQLType(Types.DATE);
        dt.setPrecision(DT_DATE_LENGTH);

        return dt;
    }

    /**
     * get current time
     */
    public static dtDateTime getCurrentTime() throws dbexcpException
    {
        Calendar currentTime = Calendar.getInstance();

        // use local time for current time
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);
        int second = currentTime.get(Calendar.SECOND);

        // Year, month and day are left at 0, so the buffer carries only the clock fields.
        dtDateTime dt = new dtDateTime(0, 0, 0, hour, minute, second, 0);
        dt.setSQLType(Types.TIME);
        dt.setPrecision(DT_TIME_LENGTH);

        return dt;
    }

    /**
     * get current timestamp
     */
    public static dtDateTime getCurrentTimestamp() throws dbexcpException
    {
        // Passes a nanosecond count of 0, which produces a 9-byte buffer.
        return getCurrentTimestamp(0);
    }

    public static dtDateTime getCurrentTimestamp(int nanoSeconds)
        throws dbexcpException
    {
        // The sub-second part comes only from the nanoSeconds argument; the calendar's
        // milliseconds are not read.
        Calendar currentTime = Calendar.getInstance();

        int year = currentTime.get(Calendar.YEAR);
        int month = currentTime.get(Calendar.MONTH) + 1;
        int day = currentTime.get(Calendar.DATE);
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);
        int second = currentTime.get(Calendar.SECOND);
        dtDateTime dt = new dtDateTime(year, month, day, hour, minute, second,
                                       nanoSeconds);

        dt.setSQLType(Types.TIMESTAMP);
        dt.setPrecision(DT_TIMESTAMP_LENGTH);

        return dt;
    }

    /**
     * returns display size
     */
    public int getDisplaySize()
    {
        if (getSQLType() == Types.DATE)
        {
            return DT_DATE_DISPLAY_LENGTH;
        }
        else if (getSQLType() == Types.TIME)
        {
            return DT_TIME_DISPLAY_LENGTH;
        }
        else
        {
            // Any SQL type other than DATE or TIME, including one never set, is sized as a
            // timestamp.
            return DT_TIMESTAMP_DISPLAY_LENGTH;
        }
    }

    public static dtDateTime parseDate(char[] value, int pos) throws dbexcpException
    {
        dtDateTime dtObj = null;
        // An empty array at position 0 is replaced by a single space; parseDateTimeString then
        // fails to parse " " as a number and throws an invalid-format error.
        if (pos == 0 && value.length == 0)
        {
            value = new char[1];
            value[0] = ' ';
        }

        // A start position at or past the end returns null rather than throwing.
        if (pos >= value.length)
        {
            return dtObj;
        }

        // After position 0 the value must open with a quote; otherwise null is returned so the
        // caller can treat the text as something other than a date literal.
        if (value[pos] != '\'' && pos > 0)
        {
            return dtObj;
        }

        dtObj = parseDateTimeString(value, pos, Types.DATE);

        return dtObj;
    }

    /**
     * Reads year-month-day and/or hour:minute:second.fraction, depending on querySQLType, from
     * value starting at pos. At pos 0 the text is read unquoted and ends at the array's end; at a
     * later pos value[pos] must be a quote and the literal ends at the closing quote. Parsing
     * stops at the first character rejected by isDTChar. Each field is built up in tempbuffer and
     * assigned in order when a separator is met. Out-of-range fields throw dbexcpException, and
     * the result records charsConsumed.
     */
    public static dtDateTime parseDateTimeString(char[] value, int pos,
        int querySQLType) throws dbexcpException
    {
        /*
        * for holding the date time values
        */
        int day = -1;
        int month = -1;
        int year = -1;
        int hour = -1;
        int min = -1;
        int sec = -1;
        int nanoSec = -1;
        // Starts at 1 so the opening quote, or the last character in the unquoted case, is counted
        // without a separate increment.
        int charsConsumed = 1;
        int valueLength = value.length;
        int holder = -1;
        boolean leadingQuoteSkipped = false;
        final char QUOTE = '\'';
        StringBuffer tempbuffer;
        dtDateTime dtObj;

        tempbuffer = new StringBuffer();

        // Exactly four remaining characters spelling NULL in any case give a null-valued object
        // instead of a date.
        if ((value.length - pos) == 4 &&
            (new String(value, pos, 4)).toUpperCase().compareTo("NULL") == 0)
        {
            dtObj = new dtDateTime();
            dtObj.setNull(true);
            return dtObj;
        }

        // At position 0 no quote is expected; the flag lets the loops treat the array's last
        // character as both a digit and the end of the field.
        if (pos == 0)
        {
            leadingQuoteSkipped = true;
        }
        else if (value[pos++] != QUOTE)
        {
            throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat);
        }

        // for dates
        if (querySQLType == Types.DATE || querySQLType == Types.TIMESTAMP)
        {
            // Trace for unquoted "1986-05-20": "1986" is assigned to year at the first '-', "05"
            // to month at the second, then at the final '0' the digit is appended to give "20" for
            // day and pos runs past the end, with charsConsumed ending at 10.
            for (;;)
            {
                if (pos >= valueLength || !isDTChar(value[pos]))
                {
                    break;
                }
                // A field ends at '-', a space, a quote, or the array's last character.
                if ((value[pos] == '-') || (value[pos] == ' ') ||
                    (value[pos] == QUOTE) || (pos + 1 == valueLength))
                {
                    // for the edge condition where the userData is '1986-05'
                    if ((pos + 1 == valueLength) &&
                        (leadingQuoteSkipped == true))
                    {
                        // The last character is a digit of the field in the unquoted case;
                        // charsConsumed is lowered here because it is raised again below, so the
                        // character is counted only once.
                        tempbuffer.append(value[pos]);
                        --charsConsumed;
                    }
                    String tempstring = tempbuffer.toString();

                    // -1 indicates that the value has not yet been inited
                    // will only throw a number format exception if numeric isn't correct
                    // or the value had a negative sign
                    try
                    {
                        // An empty field, such as two separators in a row, makes parseInt throw
                        // NumberFormatException, which is reported as an invalid format.
                        holder = Integer.parseInt(tempstring);

                        // no negative numbers allowed in datetime values
                        if (holder < 0)
                        {
                            throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat);
                        }
                    }
                    // a malformed number is reported as a parse error
                    catch (NumberFormatException e)
                    {
                        throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat);
                    }

                    /*
                    * order of dislpay is year, month, day, hour, min, sec, nanosec
                    */
                    tempbuffer = new StringBuffer();
                    if (year == -1)
                    {
                        year = holder;
                    }
                    else if (month == -1)
                    {
                        month = holder;
                    }
                    else if ((day == -1) || ((pos + 1 == valueLength)))
                    {
                        day = holder;
                    }
                    // A space or quote ends the date part; pos is left pointing at it so the
                    // timestamp step below can check the space.
                    if ((value[pos] != ' ') && (value[pos] != QUOTE))
                    {
                        pos++;
                        charsConsumed++;
                    }
                    else
                    {
                        charsConsumed++;
                        break;
                    }
                    continue;
                }

                tempbuffer.append(value[pos]);
                pos++;
                charsConsumed++;
            } // END : for(;;)


            // Day, month and year start at -1, so a field never assigned fails one of these
            // checks.
            if (year < 0)
            {
                throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat,
                                          "The Year cannot be a negative number");
            }

            if (month < 1 || month > 12)
            {
                throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat,
                                          "Not that many months in a year");
            }

            if (day < 1 || day > 31)
            {
                throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat,
                                          "Not that many days in a month");
            }
            else if (month == 2)
            {
                if (day > 29)
                {
                    throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat,
                                              "Not that many days in the month");
                }

                // Feb 29 is checked with GregorianCalendar.isLeapYear, so 2000-02-29 passes and
                // 1900-02-29 is rejected.
                if (day == 29)
                {
                    GregorianCalendar gcal = new GregorianCalendar();
                    if (!gcal.isLeapYear(year))
                    {
                        throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat,
                                                  "Feb 29th is only valid on leap years");
                    }
                }
            }
            else if ((month == 4 || month == 6 || month == 9 || month == 11) &&
                     day > 30)
            {
                throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat,
                                          "Not that many days in the month");
            }
        }
        else
        {
            // A TIME value carries zeros for the date components.
            year = month = day = 0;
        }

        // used to set the min valus for time objects
        if (querySQLType == Types.TIMESTAMP)
        {
            // A timestamp needs a space between date and time; extra spaces after it are skipped.
            if (pos < valueLength)
            {
                if ((value[pos++] != ' '))
                {
                    throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat);
                }

                while (pos < valueLength && value[pos] == ' ')
                {
                    pos++;
                }
            }
            // A timestamp with only a date sets the time to midnight; the time loop below then
            // exits at once and these zeros pass the range check.
            if (pos >= valueLength)
            {
                hour = min = sec = nanoSec = 0;
            }
        }

        // for times
        if (querySQLType == Types.TIME || querySQLType == Types.TIMESTAMP)
        {
            // Set after seconds are read, so the next field is treated as a fraction of a second.
            boolean seenPeriod = false;

            for (;;)
            {
                if (pos >= valueLength || !isDTChar(value[pos]))
                {
                    break;
                }

                // A field ends at ':', '.', a quote, or the array's last character.
                if ((value[pos] == ':') || (value[pos] == '.') ||
                    (value[pos] == QUOTE) || (pos + 1 == valueLength))
                {
                    // for the edge condition where the userData is '12:06'
                    if ((pos + 1 == valueLength) &&
                        (leadingQuoteSkipped == true))
                    {
                        tempbuffer.append(value[pos]);
                        --charsConsumed;
                    }

                    // a period is only allowed once the minutes have been read
                    if (value[pos] == '.' && min < 0)
                    {
                        throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat);
                    }

                    // Right-pads the fraction to nine digits so it counts nanoseconds: ".5"
                    // becomes "500000000" (500,000,000 ns) and ".000123" becomes "000123000"
                    // (123,000 ns); more than nine digits throws.
                    if (seenPeriod)
                    {
                        // check for character count
                        int charCount = tempbuffer.length();
                        if (charCount > 9)
                        {
                            throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat);
                        }
                        // now pad
                        tempbuffer.append(NANOSEC_PAD_STR.substring(0,
                            9 - charCount));
                        seenPeriod = false;
                    }

                    String tempstring = tempbuffer.toString();

                    // sec OR NANOSsec will initially contain, -1
                    try
                    {
                        holder = Integer.parseInt(tempstring);

                        // no negative numbers allowed in datetime values
                        if (holder < 0)
                        {
                            throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat);
                        }
                    }
                    // a malformed number is reported as a parse error
                    catch (NumberFormatException e)
                    {
                        throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat);
                    }
                    tempbuffer = new StringBuffer();

                    if (hour == -1)
                    {
                        hour = holder;
                    }
                    else if (min == -1)
                    {
                        min = holder;
                    }
                    else if (sec == -1)
                    {
                        sec = holder;
                        seenPeriod = true;
                    }
                    else if ((nanoSec == -1) && (querySQLType ==
                        Types.TIMESTAMP))
                    {
                        nanoSec = holder;
                    }
                    // A closing quote ends the literal and is counted in charsConsumed; pos stays
                    // on it.
                    if (value[pos] != QUOTE)
                    {
                        pos++;
                        charsConsumed++;
                    }
                    else
                    {
                        charsConsumed++;
                        break;
                    }

                    continue;
                }
                tempbuffer.append(value[pos]);
                pos++;
                charsConsumed++;
            } // END : For Loop

            // A time without a fractional part has nanoseconds 0.
            if (nanoSec == -1)
            {
                nanoSec = 0;
            }

            // Seconds up to 61 are accepted; a time with fewer than three fields leaves a
            // component at -1 and fails here.
            if ((hour < 0 || hour > 23) || (min < 0 || min > 59) ||
                (sec < 0 || sec > 61) ||
                (nanoSec < 0 || nanoSec > 999999999))

            {
                throw new dbexcpException(dbexcpException.dbexcpDEInvalidDatetimeFormat,
                                          "The time specified is out of the valid range");
            }
        }
        else
        {
            // A DATE value carries a midnight time.
            hour = min = sec = nanoSec = 0;
        }

        /*
        * once the values are found create an object of the dtDateTime class
        * with these values
        */
        dtObj = new dtDateTime(year, month, day, hour, min, sec, nanoSec);

        // set the SQLType of object
        dtObj.setSQLType(querySQLType);

        // Precision follows the requested SQL type; any other type leaves the precision unchanged.
        if (querySQLType == Types.TIMESTAMP)
        {
            dtObj.setPrecision(DT_TIMESTAMP_LENGTH);
        }
        else if (querySQLType == Types.DATE)
        {
            dtObj.setPrecision(DT_DATE_LENGTH);
        }
        else if (querySQLType == Types.TIME)
        {
            dtObj.setPrecision(DT_TIME_LENGTH);
        }
        // Code to set the consumed chars

        dtObj.m_CharsConsumed = charsConsumed;
        return dtObj;
    }

    /**
     * Same guards as parseDate, but reads only the clock part; date fields become 0.
     */
    public static dtDateTime parseTime(char[] value, int pos) throws dbexcpException
    {
        dtDateTime dtObj = null;
        if (pos == 0 && value.length == 0)
        {
            value = new char[1];
            value[0] = ' ';
        }

        if (pos >= value.length)
        {
            return dtObj;
        }

        if (value[pos] != '\'' && pos > 0)
        {
            return dtObj;
        }

        dtObj = parseDateTimeString(value, pos, Types.TIME);

        return dtObj;
    }

    /**
     * Same guards as parseDate, but reads a date followed by an optional time; a date alone gives
     * midnight.
     */
    public static dtDateTime parseTimestamp(char[] value, int pos) throws dbexcpException
    {
        dtDateTime dtObj = null;
        if (pos == 0 && value.length == 0)
        {
            value = new char[1];
            value[0] = ' ';
        }

        if (pos >= value.length)
        {
            return dtObj;
        }

        if (value[pos] != '\'' && pos > 0)
        {
            return dtObj;
        }

        dtObj = parseDateTimeString(value, pos, Types.TIMESTAMP);

        return dtObj;
    }

    /**
     * Get the value of the buffer range
     * @return Date, Time or Timestamp depending on the SQL type
     */
    public Object getValue() throws dbexcpException
    {
        if (isNull())
        {
            return null;
        }
        Object retValue = null;

        // Any SQL type other than DATE, TIME or TIMESTAMP returns null.
        switch (m_SQLType)
        {
            case Types.DATE:
                // java.sql.Date and Timestamp take years counted from 1900 and zero-based months,
                // so 1986-05-20 becomes (86, 4, 20).
                retValue =  new Date(m_Year - 1900, m_Month - 1, m_Day);
                break;
            case Types.TIME:
                // A TIME is built from the milliseconds of that clock time on 1 January 1970 in
                // the default time zone.
                long ts = returnMillis(m_Hour, m_Minute, m_Second);
                retValue =  new Time(ts);
                break;
            case Types.TIMESTAMP:
                retValue =  new Timestamp(m_Year - 1900, m_Month - 1, m_Day, m_Hour, m_Minute, m_Second, m_NanoSecond);
                break;
        }
        return retValue;
    }

    /**
     * Method to return string representation of a variable
     */
    public String toString()
    {
        int nanoSecLength = 0;
        bufferInputStream is = new bufferInputStream(getBufferRange());
        int length = getBufferRange().getLength();
        int sqlType = getSQLType();
        // The fields are decoded again from the buffer, so values given through the setters since
        // the last setBufferRange are replaced here.
        m_Year = is.getInt();
        m_Month = is.getByte();
        m_Day = is.getByte();
        m_Hour = is.getByte();
        m_Minute = is.getByte();
        m_Second = is.getByte();

        if (length > 9)
        {
            m_NanoSecond = is.getInt();
        }
        else
        {
            m_NanoSecond = 0;
        }

        if (sqlType == Types.DATE)
        {
            // Month and day are zero-padded to two digits; the year is printed as is, so year 5
            // prints as "5".
            return new String(Integer.toString(m_Year) + "-" +
                              ((m_Month < 10) ? ("0" + Integer.toString(m_Month)) : Integer.toString(m_Month)) +
                              "-" +
                              ((m_Day < 10) ? ("0" + Integer.toString(m_Day)) : Integer.toString(m_Day)));
        }
        else if (sqlType == Types.TIME)
        {
            nanoSecLength = Integer.toString(m_NanoSecond).length();
            // TIME is printed as HH:MM:SS, with no fractional part.
            return new String(((m_Hour < 10) ? ("0" + Integer.toString(m_Hour)) : Integer.toString(m_Hour))
                              + ":" +
                              ((m_Minute < 10) ?
                               ("0" + Integer.toString(m_Minute)) :
                               Integer.toString(m_Minute))
                              + ":" +
                              ((m_Second < 10) ?
                               ("0" + Integer.toString(m_Second)) :
                               Integer.toString(m_Second)));
        }
        else
        {
            nanoSecLength = Integer.toString(m_NanoSecond).length();
            // A timestamp ends with "." and getNanoSecString, so 500,000,000 ns prints as ".5" and
            // zero nanoseconds as ".0".
            return new String(Integer.toString(m_Year) + "-" +
                              ((m_Month < 10) ?
                               ("0" + Integer.toString(m_Month)) :
                               Integer.toString(m_Month)) + "-" +
                              ((m_Day < 10) ?
                               ("0" + Integer.toString(m_Day)) :
                               Integer.toString(m_Day)) + " " +
                              ((m_Hour < 10) ?
                               ("0" + Integer.toString(m_Hour)) :
                               Integer.toString(m_Hour))
                              + ":" +
                              ((m_Minute < 10) ?
                               ("0" + Integer.toString(m_Minute)) :
                               Integer.toString(m_Minute))
                              + ":" +
                              ((m_Second < 10) ?
                               ("0" + Integer.toString(m_Second)) :
                               Integer.toString(m_Second))
                              + "." +
                              getNanoSecString());
        }
    }
    /**
     * Returns whether the character may appear in a date/time literal
     */
    public static boolean  isDTChar(char c)
    {
        // These are the only characters the parse loops accept; any other character ends the scan
        // of the literal.
        if (((c >= '0') && (c <= '9')) || (c == '-') || (c == ':') ||
            (c == '.') || (c == '\'') || (c == ' '))
        {
            return true;
        }
        return false;
    }

    public long returnMillis(int hour, int minute, int second)
    {
        // Uses the default time zone, so the same clock time gives different millisecond values in
        // different zones; 00:00:00 in UTC gives 0.
        Calendar gc = Calendar.getInstance();
        gc.set(Calendar.YEAR, 1970);
        gc.set(Calendar.MONTH, 0);
        gc.set(Calendar.DATE, 1);
        gc.set(Calendar.HOUR_OF_DAY, hour);
        gc.set(Calendar.MINUTE, minute);
        gc.set(Calendar.SECOND, second);
        gc.set(Calendar.MILLISECOND, 0);
        return gc.getTime().getTime();
    }
    /**
     * Formats the nanoseconds as the digits after the decimal point: left-pad to nine digits, then
     * drop trailing zeros. For 1500 ns, "1500" gets five leading zeros and loses its two trailing
     * zeros, giving "0000015".
     */
    private String getNanoSecString()
    {
        // Zero is handled here because the trailing-zero loop below would otherwise strip every
        // digit.
        if (m_NanoSecond == 0)
        {
            return "0";
        }
        StringBuffer buff = new StringBuffer();
        String nanoStr = String.valueOf(m_NanoSecond);
        int nanoStrLen = nanoStr.length();
        if (nanoStrLen > 9)
        {
            nanoStrLen = 9;
        }
        // now pad
        buff.append(NANOSEC_PAD_STR.substring(0, 9 - nanoStr.length()));
        // now find out the trailing zero
        int seenTrailingZero = nanoStrLen;
        char lastChar;
        do
        {
            lastChar = nanoStr.charAt(seenTrailingZero - 1);
            if (lastChar != '0')
            {
                break;
            }
            seenTrailingZero--;
        }
        while (true);
        buff.append(nanoStr.substring(0, seenTrailingZero));
        return buff.toString();
    }
}
