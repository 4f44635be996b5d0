package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.util.utilByteBuffer;

/**
* Database Type to hold binary blob of data and perform operations on it
*
*/
public class dtBinary extends dtBase
{

	/*
	* Stores number of characters consumed in parsing
	*/
	private int m_CharsConsumed = 0;

	/**
	* Constructor
	*/
	public dtBinary()
	{
	}

	/**
	* Constructor
	* @param data byte buffer
	*/
 	public dtBinary(byte[] data) throws dbexcpException
	{
        // A null array yields the shared NULL range, whose length becomes the precision.
        bufferRange br = ((data==null) ? bufferRange.getNullBufferRange() : new bufferRange(data));
        setBufferRange(br);
        setPrecision(br.getLength());
	}

	/**
	* Constructor
	* @param data byte buffer
	* @param length length
	*/
	public dtBinary(byte[] data, int length) throws dbexcpException
	{
		bufferRange br = new bufferRange(data, 0, length);
		setBufferRange(br);
		setPrecision(length);
	}

	/**
	* Get String Representation of a Binary Value
	*
	* @return String that represents Binary
	*/
	public static String convertToString(byte[] data, int off, int len)
	{
		StringBuffer sb = new StringBuffer();

		sb.append('X');
		sb.append('\'');
		int b = 0;
		for (int i = off; i < off + len; i++)
		{
			// need to pad correctly for hex values
			b = (data[i]) & 255; //not sign bit
			// Values below 16 give one hex digit, so a zero is prepended to keep two characters
			// per byte; byte 10 prints as "0a".
			if (b < 16)
			{
				sb.append('0');
			}
			sb.append(Integer.toHexString(b &0xff));
		}
		sb.append('\'');

		return new String(sb.toString());
	}

	/**
	* Get the Base Type for this Database Type
	*/
	public int getBaseType()
	{
		return DT_BASE_BINARY;
	}

	/**
	* access the number of characters consumed in this parse 
	*/
	public int getCharactersConsumedInParse()
	{
		return m_CharsConsumed;
	}

	/**
	* Get Maximum amount of characters necessary to print a String representation of this Database Type
	*
	* @return number of characters necessary to print this Database Type
	*/
	public int getDisplaySize()
	{
		return getPrecision();
	}

	/**
	* get Binary value from character array
	* @param chars character array with binary value
	* @param i offset into character array
	* @return binary Database Type, or null if no binary literal starts at the offset
	*/
	public static dtBinary parseBinary(char[] chars, int i)
		throws dbexcpException
	{
		dtBinary dtBinary = null;

		int charsConsumedInParse = 0;
		/*
		* check for NULL
		*/
		if ((chars.length - i == 4)
			&& (new String(chars, i, 4)).compareTo("NULL") == 0)
		{
			dtBinary = new dtBinary();
			dtBinary.setNull(true);
			charsConsumedInParse = 4;

			dtBinary.m_CharsConsumed = charsConsumedInParse;
			return dtBinary;
		}

		/*
		 * check for X
		 */
		if (!((i + 2 < chars.length)
			&& ((chars[i] == 'X') || (chars[i] == 'x'))
			&& (chars[i + 1] == '\'')))
			return dtBinary;

		//increment counter twice
		i += 2;

		/*
		 * Chars Consumed in Parse, need to start at 3
		 * since accounting for the beginning X' and the ending '
		 */
		charsConsumedInParse = 3;

		/*
		 * Resultant Buffer
		 */
		utilByteBuffer rBuffer = new utilByteBuffer();

		/*
		 * temporary string buffer to hold current int string
		 */
		StringBuffer sb_hex = new StringBuffer();
		int length = chars.length;

		try
		{
			// The loop stops if either of the next two characters is a quote, so an odd digit
			// count leaves i on a digit and the quote check below fails.
			while ((i + 1 < length)
				&& (chars[i] != '\'')
				&& (chars[i + 1] != '\''))
			{
				//append the two hexadecimal characters
				sb_hex.append(chars[i]);
				sb_hex.append(chars[i + 1]);
				rBuffer.append(Integer.parseInt(sb_hex.toString(), 16));

				//clear the temporary hex buffer
				sb_hex.setLength(0);
				//advance past the two hexadecimal characters
				i += 2;
				charsConsumedInParse += 2;
			}
		}
		catch (NumberFormatException e)
		{
			throw new dbexcpException(dbexcpException.dbexcpInvalidBlobFormat,
                                                                                                                 sb_hex.toString());
		}

		/*
		 * the value must be terminated by a quote
		 */
		if ((i >= length) || (chars[i] != '\''))
		{
			// The literal must end with a quote at the current position; running off the array or
			// a stray character is a parse error.
			throw new dbexcpException(dbexcpException.dbexcpInvalidBlobFormat,sb_hex.toString());
		}

		dtBinary = new dtBinary(rBuffer.getBytes());
		dtBinary.setSQLType(sqlDataTypeConstants.SQLBinary);
		dtBinary.m_CharsConsumed = charsConsumedInParse;

		return dtBinary;
	}

	/**
	* Get String Representation of a Binary Value
	*
	* @return String that represents Binary
	*/
	public String toString()
	{
		return convertToString(getBufferRange().getDataBlock(), getBufferRange().getOffset(), getBufferRange().getLength());
	}

}
