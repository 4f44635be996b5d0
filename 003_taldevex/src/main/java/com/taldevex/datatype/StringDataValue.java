package com.taldevex.datatype;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Character data value, stored as UTF-8 bytes.
 */
public class StringDataValue extends DataValue
{
    public StringDataValue()
    {
    }

    /**
     * A null string gives an SQL null rather than an empty value.
     */
    public StringDataValue(String str) throws dbexcpException
    {
		if (str == null)
            setBufferNull(true);
        else
            setString(str);
    }

    public void setString(String str)
    {
	    try 
	    {
		    // Length counts chars while the buffer holds UTF-8 bytes, e.g. "é" has length 1 in 2
		    // bytes. Errors, including a null argument, are printed and leave the value unchanged.
		    setBuffer(new ByteStream(str.getBytes("UTF8"), 0));
		    setLength(str.length());
	    } 
	    catch (Exception e)
	    {
            e.printStackTrace();
	    }
    }

    // Takes over the length of ddf: pads a CHAR value with blanks, or
    // strips trailing blanks that exceed the length. Returns false if
    // the value is still too long.
    public boolean adjustLength(StringDataValue ddf)
        throws dbexcpException
    {
        // diff is the target length minus the current char count, e.g. target 5 for "ab" gives 3.
        int diff = ddf.getLength() - toString().length();
        // The length is taken over before any check, so it stays changed even when false is
        // returned.
        setLength(ddf.getLength());

		// Only type code 1 is padded; other types just take the new length.
		if (ddf.getTypeCode() == 1 && diff > 0)
		{
			String str = ByteStream.padRight(
				getBuffer().decodeUtf8(), diff);

            boolean nulll = isNull();
			setBuffer(new ByteStream(str));

            // preserve null flag
			setBufferNull(nulll);
		}
		else if (diff < 0)
		{
			// length may be adjusted, if the additional characters
			// are padding characters

			// maxlen holds the maximum length allowed.
			// newlen holds the length adjusted by the whitespace stripping
			// oldlen holds the original string length
			//
			int maxlen = getLength();
			int newlen = maxlen;
			int oldlen;
			int i;
			StringBuffer str = new StringBuffer(getBuffer().decodeUtf8());
			oldlen = str.length();
		
			// compute new string length
			i = oldlen;
			newlen = oldlen;
			// Strips trailing blanks only while the value is still over the limit. E.g. with limit
			// 3, "abc  " becomes "abc", but "abcd " returns false.
			while (newlen > maxlen && str.charAt(i-1) == ' ')
			{
				i--;
				newlen--;
			}

			if (newlen > maxlen)
			{
                return false; // string exceeds maximum allowed length
			}
			else
			{
				// was trailing whitespace truncated?
				if (i < oldlen)
				{
                    // A blank is one UTF-8 byte, so the byte length drops by the number of chars
                    // stripped.
                    getBuffer().setLength(getBuffer().getLength() - (oldlen - i));
				}
			}		
        } 
        return true;
	}

    public int getTypeId()
    {
        return 2;
    }

    public int getPrecision()
    {
        return getLength();
    }


    /**
     * convert the byte stream into a utf8 inputstream.
     */
    public InputStream getUtf8Stream() throws dbexcpException
    {
        // "UTF8" is a charset every Java platform supports, so the catch is not expected to run.
        try
        {
            return new utilInputStreamFromReader(
                new InputStreamReader(super.getInputStream(), "UTF8"),"UTF8");
        }
        catch (IOException ioe)
        {
            // This Will never be thrown
            return null;
        }
    }

    /*
     * Without a collator, compares the strings after padding the
     * shorter one; otherwise compares the buffers.
     */
    public final int compareTo(Object dv)
            throws dbexcpException
    {
		if (getBuffer().getCollator() == null)
        {
            String lstr, rstr;

            lstr = toString();
            rstr = ((DataValue) dv).toString();

            int diff = lstr.length() - rstr.length();

            if (diff < 0)
                lstr = ByteStream.padRight(lstr, diff);
            else
            if (diff > 0)
                rstr = ByteStream.padRight(rstr, diff);
			return lstr.compareTo(rstr);
		}
        else
        {
            DataValue2 right = (DataValue2) dv;
            ByteStream rb = right.getBuffer();
            ByteStream lb = getBuffer();
            return lb.compareTo(rb);
        }
    }

    /** toTimestamp
     * convert the trimmed string to a timestamp.
     */
    public DateTimeValue toTimestamp() throws dbexcpException
    {
        // The text is trimmed before parsing, and a null result becomes error 25206.
        DateTimeValue dtv = DateTimeValue.parseTimestamp(
            getBuffer().decodeUtf8().trim().toCharArray(), 0, true);
		if (dtv == null)
			throw new dbexcpException(
				25206,
                "Invalid timestamp");

        return dtv;
    }

    /** toTime
     * convert the trimmed string to a time.
     */
    public DateTimeValue toTime() throws dbexcpException
    {
        DateTimeValue dtv = DateTimeValue.parseTime(getBuffer().decodeUtf8().
            trim().toCharArray(), 0, true);

		if (dtv == null)
			throw new dbexcpException(
				25206,
                "Invalid time");

        return dtv;
    }

    /** toDate
     * convert the trimmed string to a date.
     */
    public DateTimeValue toDate() throws dbexcpException
	{
        DateTimeValue dtv = DateTimeValue.parseDate(getBuffer().decodeUtf8().trim().
            toCharArray(), 0, true);
		if (dtv == null)
			throw new dbexcpException(
				25206,
				"Invalid date: extra characters past end-of-date");

        return dtv;
    }

    public String toString()
    {
        String cv = null;
        try {
            // Returns null if decoding fails; the error is only printed.
            cv = getBuffer().decodeUtf8();
        } catch (dbexcpException dbe) {
            dbe.printStackTrace();
        }
        return cv;
	}
}
