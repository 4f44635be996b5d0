package com.taldevex.datatype;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StringValue extends AbstractDataValue
{
	/**
	*  This constructor serves as a constructor to represent the
	*  SQL NULL.
	*/

	public StringValue()
	{
	}

	public StringValue(String s) throws dbexcpException
	{
		if ( s == null )
			setNull(true);
		else
			setString(s);
	}

	public void setString(String s)
	{

		try {
			// The byte buffer holds UTF-8, but the size is the char count, so a non-ASCII string
			// stores more bytes than its size, e.g. "é" is 2 bytes with size 1.
			setBuffer(new BufferPage(s.getBytes("UTF8"), 0));
			setSize(s.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public boolean assign(StringValue sv) throws dbexcpException
	{
		// Need to find the difference in size of what we're assigning
		// vs. what we're assigning to.
		int newSize = sv.getSize();
		// Compares against the current text length, not the stored size, so a value never assigned
		// yet (null buffer text) counts through toString().
		int sizeDifference = newSize - toString().length();

		/* Since we are forcing the StringSize to be the size of the string
		* assigned to it, lets set that here before we modify it.
		*/
		setSize(newSize);
		// Only sqlType 1 pads the shorter current text up to the new size; other types keep their
		// text and just take the new size.
		if (sv.getSqlType() == 1 && sizeDifference > 0) {
			String padding =
				BufferPage.padString(getBuffer().getString(), sizeDifference);

			// Replacing the buffer may reset the null flag, so it is saved and restored around
			// setBuffer.
			boolean nullFlag = isNull();
			BufferPage buf1 = new BufferPage(padding);
			setBuffer(buf1);
			setNull(nullFlag);
			}
		else if (sizeDifference < 0) { // Truncate the String if necessary
				StringBuffer buf =
					new StringBuffer(getBuffer().getString());
				int maxLength = getSize();
                int bufLength = buf.length();
                int blanks = 0;
                // Only trailing blanks may be dropped; e.g. "ab  " into size 2 trims two blanks,
                // while "abc" into size 2 fails.
                while (bufLength > maxLength &&
						buf.charAt(bufLength - 1) == ' ') {
					bufLength--;
					blanks++;
				}
				// Non-blank characters would be lost past the size, so the assignment is refused
				// and the caller gets false.
				if (bufLength > maxLength)
					return false;
				if (blanks > 0)
					getBuffer().setLength(getBuffer().getLength() - blanks);
			}
		return true;
	}

	public int getTypeId()  { return 2; }


	/**
	  *	Get how wide this DataValue becomes when cast to a String.
	  */

	public int getMaxWidth() { 
		return getSize();
	}

	/**
	 * Get string in UTF8 format.
	 * Returns a stream that will deliver the UTF-8 encoding
	 * of the string representation of this value.
	 */
	public InputStream toUtf8Stream()
		throws dbexcpException
	{
		// Re-encodes the stored bytes through a Reader, so the stream delivers characters decoded
		// as UTF-8 and encoded again.
		try {
			Reader reader = new InputStreamReader(
				super.getInputStream(), "UTF8");
			InputStream istream = new utilInputStreamFromReader(
				reader, "UTF8");
			return istream;
			}
		catch (IOException e) {
			return null;
		}
	}

	/**
	  Compares the buffers of the two values.
	*/
	public final int compareTo(Object other) throws dbexcpException {
		// Byte-wise buffer compare; other must be a DataValue or a ClassCastException follows.
		return getBuffer().compareTo(((DataValue)other).getBuffer());
	}


	/**
	*  This method allows a String to be converted to a timestamp
	*/
	public DateTimeValue toTimestamp() throws dbexcpException {
		// Leading and trailing blanks are trimmed before a strict parse, so any other leftover
		// text makes the parse fail.
		String value = (getBuffer().getString().trim());
		char [] parseVal = value.toCharArray();
		DateTimeValue val = null;
		val = DateTimeValue.parseTimestamp(parseVal, 0, true);
		if (val == null)
			throw new dbexcpException(25206, "Invalid timestamp");
		return val;
	}

	/**
	*  This method allows a String to convert to a Time
	*/
	public DateTimeValue toTime() throws dbexcpException {
		String value = (getBuffer().getString().trim());
		char [] parseVal = (value).toCharArray();
		DateTimeValue val = null;
		val = DateTimeValue.parseTime(parseVal, 0, true);
		if (val == null)
			throw new dbexcpException(25206, "Invalid time");
		return val;
	}

	/**
	*  This method allows a String to convert to a Date
	*/
	public DateTimeValue toDate() throws dbexcpException {
		String value = (getBuffer().getString().trim());
		char [] parseVal = (value).toCharArray();
		DateTimeValue val = null;
		val = DateTimeValue.parseDate(parseVal, 0, true);
		if (val == null)
			throw new dbexcpException(25206, "Invalid date: extra characters past end-of-date");
		return val;
	}

	/**
	  Return the string itself for printing.
	  */
	public String toString() {
		// Returns null, not an empty string, when the buffer cannot be read.
		String value = null;
		try {
			value = getBuffer().getString();
		} catch (dbexcpException e) {
			e.printStackTrace();
		}
		return value;
	}
}
