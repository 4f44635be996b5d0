/*
 * Holds a SQL decimal as bytes: one header byte packing a sign bit and a biased base-100 exponent,
 * then one byte per pair of decimal digits, with negative values using complemented digit bytes
 * and ending in a terminator byte. setFromString and setFromInt build that encoding in a static
 * scratch buffer while holding a lock on it, then pass the bytes to setValue; parseFrom scans a
 * token from a char array and sends it through setFromString. getSign, getExponent, unpackLong,
 * toPlainText and toScientificString decode the bytes, and toString chooses among them by the
 * numeric type code. Arithmetic turns both operands into BigDecimal when both are exact, or into
 * double otherwise, then parses the result text again, with the result type read from
 * RESULT_TYPE_TABLE.
 */
package com.taldevex.datatype;

import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.util.utilByteBuffer;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * This is the SQL decimal data type implementation.  Values are
 * stored as a header byte holding the sign and the exponent,
 * followed by base 100 digits.
 */
public class SqlDecimal extends DataValue implements sqlDataTypeConstants
{
	/**
	 * Raw length of the first string passed to setFromString, set only while still zero and
	 * measured before trimming; getLength returns it and copyFrom copies it.
	 */
	private int length = 0;
	/**
	 * Static scratch buffer shared by all instances; each encoder clears it and writes into it
	 * inside synchronized (sharedBuffer), so encodings from different threads cannot interleave.
	 */
	private static utilByteBuffer	sharedBuffer = new utilByteBuffer();
	/**
	 * Passed as isRounded by add2, subtract2, multiply2 and divide; being static, it applies to
	 * every instance.
	 */
	private static boolean strictRounding = true;

	// Internal data type definitions
	private final static int BASE = 100;
	/**
	 * Digit bytes run from 1 to 100 (positive: pair+1, negative: 100-pair), so 102 can never be a
	 * digit and marks the end of a negative value's digits.
	 */
	private final static int TERMINATOR = BASE + 2;

	private final static char PLUS_SIGN = '+';
	/**
	 * Subtracted when encoding and added when decoding, so a base-100 exponent of 1 is stored as
	 * 0x41 in the header's low 7 bits; zero gets exponent EXPONENT_BIAS, making that field 0.
	 */
	private final static int EXPONENT_BIAS = -0x40;// note that this is negative

	// Table of static result datatypes for two input types.
	private static int[][] RESULT_TYPE_TABLE = {
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 2, 3, 2, 2, 6, 7, 8, 9},
		{0, 0, 3, 3, 3, 3, 6, 7, 8, 9},
		{0, 0, 2, 3, 9, 9, 6, 7, 8, 9},
		{0, 0, 2, 3, 9, 4, 6, 7, 8, 9},
		{0, 0, 6, 6, 6, 6, 6, 8, 8, 6},
		{0, 0, 7, 7, 7, 7, 8, 7, 8, 7},
		{0, 0, 8, 8, 8, 8, 8, 8, 8, 8},
		{0, 0, 2, 3, 2, 2, 6, 7, 8, 2}
	};

	/**	 * Default constructor.  
	 */	
	public SqlDecimal()
	{
		// Marks a default instance inexact; the (scale, precision) constructor leaves exactness
		// untouched.
		setExact(false);
	}

	/**	 * Constructor.  
	 * @param scale the scale of this data value.
	 * @param precision the precision of this data value
	 */	
	public SqlDecimal(int scale, int precision)
	{
		// No value bytes are stored, so toPlainText and toScientificString return "0" for such an
		// instance.
		setScale(scale);
		setPrecision(precision);
	}

	/**	 * Constructor.  
	 * @param i the int from which to construct the decimal
	 */		
	public SqlDecimal(int i) throws dbexcpException
	{
		// Literal mode, so type code 4, scale 0, precision and exactness are set as well.
		setFromInt(i, true);
	}

	/**	 * Constructor.  
	 * @param s the string from which to construct the decimal
	 */		
	public SqlDecimal(String s) throws dbexcpException
	{
		// Literal mode; failures come out as dbexcpException, 78003 for malformed text and 25203
		// for exponents or integer digit counts out of range.
		setFromString(s, true);
	}

	/**	 * Parses a decimal type from a buffer starting from the 
	 * given offset and returning a new SqlDecimal object if 
	 * successful.  The <code>isFullString</code> argument is used 
	 * to indicate that the full string in the buffer is of a 
	 * decimal type, as may be the case when obtaining input from
	 * a literal.
	 * @param buf the char buffer to fetch characters to parse into
	 * the new SqlDecimal
	 * @param offset the starting offset in <code>buf</code>
	 * @param isFullString the boolean flag indicating whether the
	 * entire string <code>input</code> is of type decimal
	 * @return a new SqlDecimal if parse was successful, else null
	 */
	public static SqlDecimal parseFrom(char[] buf,
		int offset,
		boolean isFullString)
		throws dbexcpException
	{
		SqlDecimal dt = null;			
		StringBuffer temp = new StringBuffer();
		
		// The literal NULL, in any case, is recognised only when exactly four characters remain
		// from offset; it yields a decimal flagged null, not a null reference.
		if (((buf.length) - offset) == 4)
		{
			String t = new String(buf, offset, 4);
			if (t.toUpperCase().compareTo("NULL") == 0)
			{
				dt = new SqlDecimal();
				dt.setNull(true);
				return dt;
			}
		}
		
		// Collection stops at the first char that is not a digit, point or E, except a sign
		// directly after E or e; e.g. "12.5e-3)" collects "12.5e-3".
		if (isNumberStart(buf[offset]))
		{
			temp.append(buf[offset]);
			for (int i = offset + 1; i < buf.length; i++)
			{
				if (isDigit(buf[i]) ||
					isExponentOrPoint(buf[i]) ||
					((i > 0) && ((buf[i - 1] == 'e' || buf[i - 1] == 'E') &&
					 (buf[i] == '-' || buf[i] == '+'))))
					temp.append(buf[i]);
				else
					break;
			}
		}
		try {
			if(temp.length() > 0)
			{
				// A lone sign or point, such as "-", is rejected; the NumberFormatException is
				// swallowed below, so the method returns null.
				if (temp.length() == 1 && isDigit(temp.charAt(0)) == false) {
					throw new NumberFormatException();
				}
				
				// Dont allow if full string not a number
				if (isFullString && temp.length() != buf.length)
					throw new NumberFormatException();
				
				String value = temp.toString();
				// setFromString reports its errors as dbexcpException, not NumberFormatException,
				// so text such as "1e" that passes these checks throws out of this method instead
				// of returning null.
				dt = new SqlDecimal(value);
			}
		}
		catch(NumberFormatException nfe)
		{	
		}
		return dt;
	}
	
	/**	 * Parse a char.  
	 * @param ch the candidate char
	 */		
	public static boolean isDigit(char ch)
	{
		return (ch >= '0' && ch <= '9');
	}

	/**	 * Parse a char.  
	 * @param ch the candidate char
	 */		
	public static boolean isExponentOrPoint(char ch)
	{
		return (!isDigit(ch) && (ch == '.' || ch == 'e' || ch == 'E'));
	}

	/**	 * Parse a char.  
	 * @param ch the candidate char
	 */		
	public static boolean isNumberStart(char ch)
	{
		// E is not accepted as a first char, so "e5" is not taken as a number.
		return (isDigit(ch) || 
		  ch == '.' || 
		  ch == PLUS_SIGN || 
		  ch == '-');
	}
	
	// Sets the value of this decimal to the string 's'
	// Internally represented as a header byte followed by
	// BASE 100 digits.  The header merges the sign bit and the
	// biased exponent; the sign bit is 0 (1) for -ive (+ive) numbers.
	// Negative numbers store complemented digits followed by
	// a terminator.
	public void setFromString(String s, boolean isLiteral) 
		throws dbexcpException
	{
		String ss = s;
		try {
	
			// A null string only sets the null flag; length, type and value bytes stay as they
			// were.
			if (s == null)
			{
				setNull(true);
				return;
			}
			
			// Measured before trim, so surrounding spaces and a sign are counted; only the first
			// call on an instance sets it.
			if ((length == 0))
				length = s.length();
			
			s = s.trim();
			String ct = s.toUpperCase();
			boolean psigned = true;
			
			// Only a leading '-' makes the value negative; the sign char itself is skipped below
			// through csignL.
			if (ct.charAt(0) == '-')
				psigned = false;
			
			int csignL = 0;
			
			if (ct.charAt(0) == '-' || ct.charAt(0) == '+')
				csignL = 1;
			
			int mEPos = ct.indexOf('E');
			int po = 0;
			
			if (mEPos != -1) 
			{
				// This range check is on the decimal exponent; a second check on the base-100
				// exponent follows once the digits are encoded.
				po = parseExponent(ct.substring(mEPos + 1));
				if (po > 125 || po < -130)
					throw new dbexcpException(25203, ss);
				// movePointRight folds mantissa and exponent into plain digits, e.g. "1.5E3"
				// becomes "1500" and "1.5E-2" becomes "0.015", so the remaining steps handle only
				// point notation.
				ct = new BigDecimal(ct.substring(csignL, mEPos)).
				  movePointRight(po).toPlainString();
			}
			else
			{
				ct = ct.substring(csignL);
			}
			
			int lowPtr = 0, hiPtr = ct.length() - 1;
			
			// Leading zeros are skipped, but the loop stops before the last char, so "000" keeps
			// one "0"; for "0.05" it stops at the point with lowPtr 1.
			for (; lowPtr < ct.length() - 1; lowPtr++) {
				if (ct.charAt(lowPtr) != '0')
					break;
			}
			
			// Position in the text before leading zeros are cut; it is shifted by lowPtr further
			// down.
			int ePos = ct.indexOf('.');
			
			if (ePos > 0) 
			{
				// Trailing fraction zeros are dropped when the point is not the first char, e.g.
				// "12.50" becomes "12.5".
				for (; hiPtr > ePos; hiPtr--) {
					if (ct.charAt(hiPtr) != '0')
					break;
				}
			}
			
			ct = ct.substring(lowPtr, hiPtr + 1); 
			if (ct.length() == 0)
				ct = "0";
			
			// Becomes the precision: the digit count, less one below when a point is present.
			int pl = ct.length();
			int scale;
			int type;
			
			// Without a point, plain integers get type 3 above 18 digits, 9 above 9 digits and 4
			// otherwise; exponent input always gets 8.
			if (ePos == -1) 
			{
				ePos = ct.length();
				scale = 0;
				if (mEPos != -1) {
					type = 8;
				} else {
					if (pl > 18) {
						type = 3;
					} else if (pl > 9) {
						type = 9;
					} else {
						type = 4;
					}
				}
			} 
			else 
			{
			
				if (pl > 1)
					pl -= 1;
			
				// Worked example "12.5": lowPtr 0, ePos 2, pl 3, scale 4-2-1 = 1, type 3.
				ePos = ePos - lowPtr;
				scale = (ct.length() - ePos - 1);
				if (mEPos != -1) {
					type = 8;
				} else {
					type = 3;
				}
			}
		
			StringBuffer ctHex = new StringBuffer(ct.length() + 5);
			ctHex.append(ct);
			
			// A fraction with no integer digits, such as ".05" from "0.05", gets "00" in front so
			// one whole pair stands before the point.
			if (ePos == 0) {
				ctHex.insert(0, "00");
				ePos += 2;
			}
			
			// An odd integer part is padded on the left, "123" becoming "0123", so the digits
			// split into pairs aligned on the point.
			if ((ePos & 1) == 1) {
				ctHex.insert(0, '0');
				ePos += 1;
			}
			
			// The tail holds the point plus the fraction digits; an even tail length means an odd
			// fraction count, so a '0' is appended, e.g. "12.5" becomes "12.50".
			if (ePos != ctHex.length()) {
				if (((ctHex.length() - ePos) & 1) == 1) {
					// ignore continue
				} else {
					ctHex.append('0');
				}
			}
			
			// Number of base-100 pairs before the point, which is the exponent until leading zero
			// pairs lower it.
			po = ePos / 2;
			
			// Removes the point char: "12.50" becomes "1250" and "00.05" becomes "0005".
			if (ctHex.length() != ePos) {
				String t = ctHex.toString().substring(ePos+1);
				ctHex.setLength(ePos);
				ctHex.append(t);
			}	
			
			String ctt = ctHex.toString();
			
			// only one thread should use the sharedBuffer at a time
			synchronized (sharedBuffer) 
			{
				// Cleared first; byte 0 then reserves the header slot, filled once the exponent is
				// final.
				sharedBuffer.shrinkBuf(0);
				utilByteBuffer mbuf = sharedBuffer;
				mbuf.append((byte) 0x00);
			
				// Plain zero reaches this point as "00" and is stored as the single digit byte 1
				// with the zero exponent.
				if (ctt.toString().equals("00")) 
				{
					mbuf.append(1);		// BASE equivalent of 0
					po = EXPONENT_BIAS;
				} 
				else 
				{
					for (int i = 0; i < ctt.length() / 2; i++) 
					{
						try {
							String tt = ctt.substring(i * 2, ((i * 2) + 2));
							byte digit = (byte) Integer.parseInt(tt);
							digit = (byte) ByteStream.toUnsigned(digit);
							
							// Leading zero pairs are not stored; each one lowers the exponent
							// instead, so "0005" yields exponent 0 and the single byte 6 for 0.05.
							if (digit == 0 && mbuf.getLength() == 1) {
								po--;
							} else {
								// Pair 12 is stored as byte 13 when positive and as 88 when
								// negative.
								if (!psigned) {
									mbuf.append((byte) (BASE - digit));
								} else {
									mbuf.append((byte) (digit + 1));
								}
							}
						} catch (ArrayIndexOutOfBoundsException e) {
						}
					}
				}
				
				// No digit byte was written because every pair was zero, so the value is stored as
				// zero.
				if (mbuf.getLength() == 1) {
					mbuf.append(1);
					po = EXPONENT_BIAS;
				}
								
				if (po > 63 || po < -65)
					throw new dbexcpException(25203, ss);
				
				// Fills the reserved slot: sign bit 1 for positive, exponent encoded through
				// encodeHeader.
				mbuf.setByte(0, encodeHeader(psigned?1:0, po));
				// When the media version reported by cacheManager exceeds 2, trailing zero pairs
				// (byte 1 positive, 100 negative) are cut, always keeping the first digit; 1500
				// stored as 16, 1 keeps only 16, and the decoders restore the zeros from the
				// exponent.
				if (cacheManager.getCacheManager().getMediaDbVersion() > 2)
				{
					int trailingZeros = 0;
					for (int i = mbuf.getLength() - 1; i > 1; i--)
					{
					 if (psigned == true)
					 {
						if (mbuf.getByte(i) != 1)
							break;
						else
							trailingZeros++;
					 }
					 else
					 {
						if (mbuf.getByte(i) != 100)
							break;
						else
							trailingZeros++;
					 }
					}
					if (trailingZeros > 0)
					{
						mbuf.shrinkBuf(mbuf.getLength() - trailingZeros);
						// For exponent input, precision shrinks by two per dropped pair, so
						// "1.5E3" ends with precision 2.
						if (mEPos != -1)
							pl -= (trailingZeros * 2);
					}
				}
				// Appended after trimming, so the terminator always follows the last kept digit of
				// a negative value.
				if (!psigned) {
					mbuf.append((byte) TERMINATOR);
					markTerminated();
				}
				setValue(new ByteStream(mbuf.getBytes()));
	
				// Only literal mode stores the parsed type, scale, precision and exactness;
				// exponent notation marks the value inexact.
				if (isLiteral)
				{
				setType(type);
				setScale(scale);
				setPrecision(pl);
				setExact((mEPos == -1));
				}
							
				// More than 64 integer digits are rejected; this check runs after the value has
				// been stored.
				if (pl - scale > 64)
					throw new dbexcpException(25203, ss);
			
				// When more than 64 digits are held, truncateTo returns a shortened scientific
				// text and the value is parsed again; the nested call runs while this thread
				// already holds the sharedBuffer lock, which Java monitors allow.
				String rem = truncateTo(64);
				if(rem != null)
					setFromString(rem, isLiteral);
			}
		}
		catch (NumberFormatException e) {
			// Malformed text, including a bad exponent from parseExponent, becomes 78003 with the
			// untrimmed input.
			throw new dbexcpException(78003, ss);
		}
	}

	/**
	 * Builds pairs from the least significant end by % and / BASE, appends the header last, then
	 * reverses; e.g. 1234 collects 35, 13, header 0xC2, reversed to 0xC2, 13, 35.
	 */
	public void setFromInt(int intValue, boolean isLiteral)
	  throws dbexcpException
	{
		synchronized (sharedBuffer) 
		{
			try {
				sharedBuffer.shrinkBuf(0);
				utilByteBuffer mbuf = sharedBuffer;
				int po;
				boolean psigned = true;
				
				// Zero gets the single digit byte 1 and the zero exponent, matching setFromString.
				if (intValue == 0) 
				{
					mbuf.append(1);	
					po = EXPONENT_BIAS;
				} 
				else 
				{
					int adjusted = 0;
					
					po = 0;
					if (intValue < 0) 
					{
						psigned = false;
						// Integer.MIN_VALUE cannot be negated, so it is first raised by one and
						// the lowest stored pair is corrected below.
						if (intValue == Integer.MIN_VALUE)
						{
							adjusted = 1;
							intValue++;
						}
						intValue = -intValue;
					}
	
					int tDouble = intValue;
					
					while (tDouble > 0) {
						try {
							// Counts pairs, giving the base-100 exponent of an integer.
							po++;
							byte digit = (byte) (tDouble % BASE);
							
							if (!psigned) {
								mbuf.append((byte) ((BASE - digit)));
							} else {
								// digits are stored as 1 + value so that no digit byte is 0
								mbuf.append((byte) (1 + digit));
							}
			
							tDouble /= BASE;
						} catch (ArrayIndexOutOfBoundsException e) {
						}
					}
		
					// Before the reverse, index 0 holds the lowest pair; for MIN_VALUE it was
					// stored as 100-47 = 53 and becomes 52, that is pair 48, restoring 2147483648.
					if (adjusted == 0x1) {
						mbuf.setByte(0, mbuf.getByte(0) - 1);
					}		   
				}
	
				mbuf.append(encodeHeader(psigned?1:0, po));
	
				mbuf.reverse();
				
				// Same trailing zero trimming as setFromString; 100, stored as 2, 1, keeps only 2.
				if (cacheManager.getCacheManager().getMediaDbVersion() > 2)
				{
					int trailingZeros = 0;
					for (int i = mbuf.getLength() - 1; i > 1; i--)
					{
					 if (psigned == true)
					 {
						if (mbuf.getByte(i) != 1)
							break;
						else
							trailingZeros++;
					 }
					 else
					 {
						if (mbuf.getByte(i) != 100)
							break;
						else
							trailingZeros++;
					 }
					}
					if (trailingZeros > 0)
					{
						mbuf.shrinkBuf(mbuf.getLength() - trailingZeros);
					}
				}
				
				if (!psigned) 
				{
					mbuf.append((byte) TERMINATOR);
					markTerminated();
				}
	
				setValue(new ByteStream(mbuf.getBytes()));
				if (isLiteral)
				{
				// setting internal type, precision and scale
				setType(4);
				setScale(0);
				// intValue was made non-negative above, so precision counts digits without a sign;
				// for MIN_VALUE it is measured from 2147483647.
				setPrecision(Long.toString(intValue).length());
				setExact(true);
				}
			}
			catch (NumberFormatException e) {
				throw new dbexcpException(78003, Long.toString(intValue));
			}
		}//sync
    }

	public int getDisplaySize() 
	{
		// The local length shadows the field and first holds the type code; codes 2 and 3 add two
		// chars to the precision, 4, 5 and 9 add one, 6 to 8 add seven, others use the precision
		// alone.
		int length = getType();
	
		switch (length)
		{
			case 2:
			case 3:
				length = getPrecision() + 2;
				break;
	
			case 4:
			case 5:
			case 9:
				length = getPrecision() + 1;
				break;
						
			case 6:
			case 7:
			case 8:
				length = getPrecision() + 7;
				break;

			default:
				length = getPrecision();
				break;
		}
		
		return length;
	}

	public long getLong() 
	{
		long value = 0;
		// Codes 4, 5 and 9 are decoded straight from the bytes; other codes go through toString
		// and BigDecimal.longValue, which drops any fraction; empty text gives 0.
		if (getType() == 4 ||
		 getType() == 5 ||
		 getType() == 9)
		{
			value = unpackLong();
		} 
		else 
		{
			String vs = this.toString();
			if (vs.length() != 0)
				value = new BigDecimal(vs).longValue();
		}
		return value;
	}
	
	/**
	 * Accumulates pairs until the terminator or the first fractional pair (exponent below 1), then
	 * multiplies by 100 for each integer pair not stored; 1500 stored as 0xC2, 16 gives 15, then
	 * 1500. Fractions are cut toward zero and the sign is applied last.
	 */
	private long unpackLong() 
	{
		long value = 0;
		
		ByteStream mbs = getValue();
		
		if (mbs == null || isNull()) 
			return value;
	
		byte sign = getSign();
		byte exponent = getExponent();
	
		for (int i = mbs.length() - 1, j = 0, digit; 
		 j < i && mbs.byteAt(j + 1) != TERMINATOR;
		 j++, exponent--) {
	
			if (sign == 0) {
				digit = BASE - (int) mbs.byteAt(j + 1);
			} else {
				// digits are stored as 1 + value
				digit = (int) mbs.byteAt(j + 1) - 1;
			}
	
			if (exponent < 1)
				break;
			
			value = value * BASE + digit;
		}
	
		while (exponent-- >= 1)
			value *= BASE;
	
		if (sign == 0)
			value *= -1;
		
		return value;
	}
	
	public String toScientificString()
	{
		ByteStream mbs = getValue();
		if (mbs == null)
			return "0";
		if (isNull())
			return null;
		int pl = mbs.length();
		byte sign = getSign();
		byte exponent = getExponent();
		// Decimal exponent when the first pair has two digits; a one-digit first pair lowers it by
		// one below.
		int po = exponent * 2 - 1;
		int spad = 0;
		if (po < 0)
			spad = 1;
		int nspad = 0;
		if (sign == 0)
			nspad = 1;
		StringBuffer buf = new StringBuffer((pl - 1) * 2 
		 + 3 + 2 + spad + nspad);
		if (sign == 0)
			buf.append('-');
		int raw = 0;
		int digit = -1;
		for (int i = 1; i < pl; i++) 
		{
			raw = mbs.byteAt(i);
			if (raw == TERMINATOR)
				break;
			if (sign == 0) {
				digit = (byte) (BASE - raw);
			} else {
				// digits are stored as 1 + value
				digit = (byte) (raw - 1);
			}
			// A single zero digit is the stored zero and prints as "0".
			if (digit == 0 && pl == 2) {
				return "0";
			}
			if (digit < 10) 
			{
			 // Later pairs below 10 need their leading '0'; a first pair below 10 has one digit,
			 // so the exponent drops instead.
			 if (i != 1)
			 {
				buf.append('0');
			 }
			 else
			 {
				po--;
			 }
			}
			String ts = Byte.toString((byte) digit);
			// E.g. 0xC1, 13, 51 (12.50) prints "1.2", then "5" with the final '0' dropped, giving
			// "1.25E1"; 0.05 stored as 0xC0, 6 gives "5.0E-2".
			if (i == 1) 
			{
				buf.append(ts.charAt(0));
				buf.append('.');
				if (ts.length() == 2) 
				{
					buf.append(ts.charAt(1));
				} 
				else 
				{
				 // A lone one-digit pair still gets "0" after the point, as in "5.0E-2"; nspad
				 // discounts the terminator of negative values.
				 if(pl - nspad == 2) 
				 {
					buf.append('0');
				 }
				}
			} 
			else 
			{
				buf.append(ts.charAt(0));
				if (ts.length() == 2) 
				{
					// strip trailing zeros
					char tchr = ts.charAt(1);
					// Only the last pair's second digit is dropped, and only when it is '0'.
					if (i != pl - nspad - 1 || tchr !='0')
						buf.append(tchr);
				}
			}
		}
		buf.append('E');
		if (po < 0)
			buf.append('-');
		buf.append(Integer.toString(Math.abs(po)));
	
		return buf.toString();
	}
	
	public String toPlainText() 
	{
		ByteStream mbs = getValue();
		if (mbs == null)
			return "0";
		if (isNull())
			return null;
		int pl = mbs.length();
		byte sign = getSign();
		byte exponent = getExponent();
		// Decimal digits before the point when the first pair has two digits.
		int po = exponent * 2;
		int nspad = 0;
		if (sign == 0)
			nspad = 1;
		int num = 0;
		int addedDot = 0;	// flag to indicate addition of point
		if (po <= 0) 
			num = Math.abs(po) + ((pl - 1) * 2) + 2 + nspad;
		else 
			num = Math.max(po, (pl - 1) * 2) + 1 + nspad;
		
		StringBuffer buf = new StringBuffer(num);
		
		if (sign == 0)
			buf.append('-');
		
		// A non-positive exponent starts the text with "0." plus two zeros per missing pair;
		// 0.0005, stored with exponent -1, gives "0.00" before its digit pair "05".
		if (po <= 0) 
		{
			addedDot = 1;
			buf.append('0');
			buf.append('.');
			for (int i = 0; i < Math.abs(po); i++) 
			{
				buf.append('0');
			}
		}
		
		int raw = 0;
		int digit = -1;
		
		for (int i = 1; i < pl; i++) 
		{
			raw = mbs.byteAt(i);
			if (raw == TERMINATOR)
				break;
			if (sign == 0) 
			{
				digit = (byte) (BASE - raw);
			} 
			else 
			{
			 // digits are stored as 1 + value
				digit = (byte) (raw - 1);
			}
			
			if (digit == 0 && pl == 2)
				return "0";
			if (digit < 10) 
			{
			 // Pairs below 10 get a leading '0' unless this is the first pair of a number with an
			 // integer part; then the pair prints one digit and po drops, e.g. 5 stored as 0xC1, 6
			 // prints "5" with po 1.
			 if(i != 1 || po <= 0)
			 {
				buf.append('0');
			 }
			 else
			 {
				po--;
				if(po == 0)
				{
				 addedDot = 1;
				 buf.append('0');
				 buf.append('.');
				}
			 }
			}
			
			buf.append(Byte.toString((byte) digit));
		}
		// add trailing zeros if the exponent exceeds the digits written
		if (po > 0) 
		{
			// Pads with zeros up to po integer digits, then inserts the point when fraction digits
			// follow; 0xC2, 16 gives "15" padded to "1500", and 12.50 gives "1250" turned into
			// "12.50"; nspad moves positions past the '-'.
			for (int i = po + nspad; i > buf.length();)
				buf.append('0');
			if (po + nspad != buf.length()) 
			{
				addedDot = 1;
				buf.insert(po + nspad, '.');
			}
		}
		
		// Discard a trailing zero once a point was added
		if (addedDot == 1 && buf.charAt(buf.length() - 1) == '0') 
		{
			// Removes one char, so "12.50" becomes "12.5".
			buf.setLength(buf.length() - 1);
		}
	
		return buf.toString();
	}


	public String toString()
	{
		String pattern;
		// Codes 2 and 3 print plain text, 5, 4 and 9 print the unpacked integer cast to short, int
		// or long, and 6 to 8 print scientific notation.
		switch (getType()) {
			case 2:
			case 3:
			{
				return (toPlainText());
			}
			case 5:
			{
				return (Short.toString((short)unpackLong()));
			}
			case 4:
			{
				return (Integer.toString((int)unpackLong()));
			}
			case 9:
			{
				return (Long.toString(unpackLong()));
			}
			case 6:
			case 7:
			case 8:
			{
				return (toScientificString());
			}
			default:
			{
				toPlainText();
				// Other codes return a pattern, not the value: precision minus scale '#' chars,
				// then a point and scale '#' chars, e.g. precision 5, scale 2 gives "###.##".
				StringBuffer sb = new StringBuffer();
				int precision = getPrecision();
				int scale = getScale();
				for (int i = 0; i < (precision - scale); i++)
				{
					sb.append('#');
				}
				if (scale > 0)
				{
					sb.append('.');
					for (int i = 0; i < scale; i++)
					{
						sb.append('#');
					}
				}
				pattern = sb.toString();
				return pattern;
			}	
		}
	}

	
	public void add2(SqlDecimal left, SqlDecimal right)	throws dbexcpException
	{
		addRounded(left, right, strictRounding);
	}
	
	public void addRounded(
		SqlDecimal left,	
		SqlDecimal right,	
		boolean isRounded)	
		throws dbexcpException
	{
		// Indexed by both operand type codes, each of which must lie in 0..9; the result is exact
		// only when both operands are.
		int resultType = RESULT_TYPE_TABLE[left.getType()][right.getType()];
		boolean isExact = (left.isExact() && right.isExact());
	
		if (left.isNull() || right.isNull()) {
			setNull(true);
		} else {
			
			// Exact operands are added as BigDecimal built from their toString text; otherwise
			// doubles are summed and Double.toString is parsed, which may use E notation.
			// isRounded is passed as the literal flag, so when true the parsed type, scale and
			// precision are stored before the type is overwritten below.
			if (isExact) 
			{
				setFromString((new BigDecimal(left.toString()).add(
				  new BigDecimal(right.toString()))).toString(), isRounded);
			} 
			else 
			{
				setFromString(Double.toString(getDoubleFor(left, resultType) 
				  + getDoubleFor(right, resultType)), isRounded);
			}
		}
		// Runs for null results too, so a null result still carries the combined type and
		// exactness.
		setType(resultType);
		setExact(isExact);
	}
	
	public void subtract2(SqlDecimal left, SqlDecimal right) throws dbexcpException
	{
		subtractRounded(left, right, strictRounding);
	}
	
	public void subtractRounded(
		SqlDecimal left,    
		SqlDecimal right,    
		boolean isRounded)    
		throws dbexcpException
	{
		// Same type lookup and exact or double split as addRounded.
		int resultType = RESULT_TYPE_TABLE[left.getType()][right.getType()];
		boolean isExact = (left.isExact() && right.isExact());
	
		if (left.isNull() || right.isNull()) 
		{
			setNull(true);
		}
		else
		{
		 if(isExact) 
		 {
		  setFromString((new BigDecimal(left.toString()).subtract(
		   new BigDecimal(right.toString()))).toString(), isRounded);
		 } 
		 else 
		 {
		  double dv1 = getDoubleFor(left, resultType);
		  double dv2 = getDoubleFor(right, resultType);
		  setFromString(Double.toString(dv1 - dv2), isRounded);
		 }
		}
		setType(resultType);
		setExact(isExact);
	}
	
	public void multiply2(SqlDecimal left, SqlDecimal right) throws dbexcpException
	{
		multiplyRounded(left, right, strictRounding);
	}
	
	public void multiplyRounded(
		SqlDecimal left,    
		SqlDecimal right,    
		boolean isRounded)    
		throws dbexcpException
	{
		// Same type lookup and exact or double split as addRounded.
		int resultType = RESULT_TYPE_TABLE[left.getType()][right.getType()];
		boolean isExact = (left.isExact() && right.isExact());
	
		if (left.isNull() || right.isNull()) 
		{
			setNull(true);
		}
		else
		{
		 if(isExact) 
		 {
		  setFromString((new BigDecimal(left.toString()).multiply(
		   new BigDecimal(right.toString()))).toString(), isRounded);
		 } 
		 else 
		 {
		  setFromString(Double.toString(getDoubleFor(left, resultType) 
		   * getDoubleFor(right, resultType)), isRounded);
		 }
		}
		setType(resultType);
		setExact(isExact);
	}
	
	public void divide(SqlDecimal left, SqlDecimal right)	throws dbexcpException
	{
		divideRounded(left, right, strictRounding);
	}
	
	public void divideRounded(
		SqlDecimal left,    
		SqlDecimal right,    
		boolean isRounded)
		throws dbexcpException
	{
		int resultType = RESULT_TYPE_TABLE[left.getType()][right.getType()];
		boolean isExact = (left.isExact() && right.isExact());
	
		if (left.isNull() || right.isNull()) 
		{
			setNull(true);
		}
		else
		{
		 try {
	
		  if(isExact) 
		  {
		   BigDecimal bd1 = new BigDecimal(left.toString());
		   BigDecimal bd2 = new BigDecimal(right.toString());
		   // A divisor equal to zero by BigDecimal.equals raises 25211; the quotient keeps 64
		   // fraction digits, rounding half down.
		   if (bd2.equals(new BigDecimal(0.0)))
				throw new dbexcpException(25211, "");
				BigDecimal temp 
				  = bd1.divide(bd2, 64, 
				  BigDecimal.ROUND_HALF_DOWN);
				setFromString(temp.toString(), isRounded);
		  } 
		  else 
		  {
		   double dbl1   = getDoubleFor(left, resultType);
		   double dbl2   = getDoubleFor(right, resultType);
		   if (dbl2 == 0.0)
				throw new dbexcpException(25211, "");
		   setFromString(Double.toString(dbl1 / dbl2), isRounded);
		  }
		 } 
		 catch (ArithmeticException e) {
		  // Any ArithmeticException from the division is reported as 25000 with its text.
		  throw new dbexcpException(25000, e.toString());
		 }
		}
		setType(resultType);
		setExact(isExact);
	}

	public void setAbs(SqlDecimal value)	throws dbexcpException
	{	
	  // Negative and null operands go through setNegated, which handles null; a non-negative
	  // operand's value is passed to setValue as it is.
	  if (value.isNull() || value.getSign() == 0) 
	  {
				setNegated(value);
	  }
	  else
	  {
				setValue(value.getValue());
	  }
	}

	public void setNegated(SqlDecimal value)	throws dbexcpException
	{	
		if (value.isNull()) {
			setNull(true);
		} else {
			synchronized (sharedBuffer) {
				sharedBuffer.shrinkBuf(0);
				utilByteBuffer mbuf = sharedBuffer;
				
				byte exponent = value.getExponent();
				byte sign = value.getSign();
				
				ByteStream mbs = value.getValue();
				// Copies only the digit bytes, leaving out header and terminator.
				for (int i = 1; i < mbs.length(); i++) {
					if (mbs.byteAt(i) != TERMINATOR)
						mbuf.append(mbs.byteAt(i));
				}
				
				// Mapping b to 100-(b-1) turns pair+1 into 100-pair and back, so both branches use
				// one formula; 12 stored as 13 becomes 88, and 88 becomes 13. Only a new negative
				// value gets a terminator.
				if (sign == 0) {
					for (int i = 0; i < mbuf.getLength(); i++) {
						mbuf.setByte(i, 
						  (byte) (BASE - (byte) (mbuf.getByte(i) - 1)));
					}
				} 
				else 
				{
					for (int i = 0; i < mbuf.getLength(); i++) {
						mbuf.setByte(i, 
						  (byte) (BASE - (byte) (mbuf.getByte(i) - 1)));
					}
					mbuf.append((byte) TERMINATOR);
					markTerminated();
				}
				
				// Rebuilt with the opposite sign and the same exponent, then placed in front of
				// the digits.
				mbuf.insert(0, encodeHeader(1 - sign, exponent));
				setValue(new ByteStream(mbuf.getBytes()));
			}
		}
	}
	
	public int getLength() 
	{
		return (length);
	}



	public byte toByte()
	{
		String ts = toString();

		if (ts.length() == 0)
			ts = "0";

		// Empty text is read as 0; the int from BigDecimal is narrowed to byte, keeping its low 8
		// bits.
		return ((byte) (new BigDecimal(ts)).intValue());
	}

	public short toShort()	throws dbexcpException
	{
		// The narrowing casts of getLong here and in toInt keep the low bits.
		return ((short) getLong());
	}

	public int toInt()
	{
		return ((int) getLong());
	}

	public long toLong()
	{
		return (getLong());
	}

	public float toFloat()	throws dbexcpException
	{
		Float fptr	  = null;
		try {
			// These conversions parse toString's text, so they follow the format chosen by the
			// type code; text that does not parse raises 78003.
			fptr = Float.valueOf(toString());
		} catch (NumberFormatException e) {
			throw new dbexcpException(78003, toString());
		}
		return (fptr);
	}

	public double toDouble()	throws dbexcpException
	{
		Double dptr	  = null;
		try {
			dptr = Double.valueOf(toString());
		} catch (NumberFormatException e) {
			throw new dbexcpException(78003, toString());
		}
		return (dptr);
	}

	public BigDecimal toBigDecimal()	throws dbexcpException
	{
		try {
			return (new BigDecimal(toString()));
		} catch (NumberFormatException e) {
			throw new dbexcpException(78003, toString());
		}
	}

	public BigInteger toBigInteger()	throws dbexcpException
	{
		BigDecimal bd = null;
		try {
			bd = new BigDecimal(toString());
		} catch (NumberFormatException e) {
			throw new dbexcpException(78003, toString());
		}
		return (bd.toBigInteger());
	}

	public int getCategory()
	{
		return (1);
	}


	/** Copies the value, scale, precision and length of another SqlDecimal.  */
	public void copyFrom(SqlDecimal in) throws dbexcpException
	{
		// Type and exactness are left unchanged.
		setValue(in.getValue());
		setScale(in.getScale());
		setPrecision(in.getPrecision());
		length = in.length;
	}

	public SqlDecimal min(SqlDecimal in) throws dbexcpException
	{
		// On a tie the argument is returned; max below does the same.
		return (compareTo(in) < 0 ? this : in);
	}

	public SqlDecimal max(SqlDecimal in) throws dbexcpException
	{
		return (compareTo(in) > 0 ? this : in);
	}

	// Extracts the exponent value from the header byte
	byte getExponent() 
	{
		byte sign = getSign();
		byte header = getValue().byteAt(0);
		byte bh;
	
		// encodeHeader complemented a negative header's exponent bits, so they are flipped back
		// before the bias is added; header 0x3E gives 0x41, minus 0x40, exponent 1.
		if (sign == 0)
			bh = (byte) (~header & 0x7F);
		else 
			bh = (byte) (header & 0x7F);
	
		return (byte) (bh+EXPONENT_BIAS);
	}

	byte getSign() 
	{
		// Top header bit: 1 for positive or zero, 0 for negative.
		return (byte)(ByteStream.toUnsigned(getValue().byteAt(0))>>7);
	}

	static byte encodeHeader(int psigned, int po) {

		// Positive exponent 1 gives 0x80 | 0x41 = 0xC1; negative exponent 1 gives ~0xC1 = 0x3E,
		// the 0x80 added before complementing clearing the sign bit.
		byte ii = (byte) (psigned << 7);
		byte h;

		if (psigned == 0) {
			h = (byte) (ii | (byte) ~(byte) ((0x80 + po) - EXPONENT_BIAS));
		} else {
			h = (byte) (ii | (po - EXPONENT_BIAS));
		}

		return h;
	}

    public static SqlDecimal addResult(SqlDecimal arg1, SqlDecimal arg2) {
    
      // Scale is the larger operand scale; precision is the larger integer digit count plus that
      // scale plus one, capped at 64; (precision 5, scale 2) and (7, 3) give scale 3, precision 8.
      // The constructor takes scale first.
      int precision2 = Math.max(arg1.getScale(), arg2.getScale());
    
	int precision1 = Math.max(arg1.getPrecision()-arg1.getScale(), arg2.getPrecision()-arg2.getScale()) + precision2 + 1;
    
      precision1 = Math.min(precision1, 64);
    
      SqlDecimal output = new SqlDecimal(precision2, precision1);
      setResultType(output, arg1, arg2);
      return output;
    
    }
    
    public static SqlDecimal sumResult(SqlDecimal arg1, SqlDecimal arg2) {
	return addResult(arg1, arg2);
    }    
    
    public static SqlDecimal multiplyResult(SqlDecimal arg1, SqlDecimal arg2) {
    
       // Scales add and precisions add, each capped at 64; (5, 2) times (7, 3) gives scale 5,
       // precision 12.
       int precision2 = arg1.getScale() + arg2.getScale();
	
      precision2 = Math.min(precision2, 64);
    
      int precision1 = Math.min(arg1.getPrecision() + arg2.getPrecision(), 64);
    
      SqlDecimal output = new SqlDecimal(precision2, precision1);
      setResultType(output, arg1, arg2);
      return output;
    
    }
    
    public static SqlDecimal divideResult(SqlDecimal arg1, SqlDecimal arg2) {
    
      // Always scale 64 and precision 64.
      SqlDecimal output = new SqlDecimal(64, 64);
      setResultType(output, arg1, arg2);
      return output;
    
    }
    
    public static void setResultType(SqlDecimal output, SqlDecimal arg1, SqlDecimal arg2) {
    
      output.setExact((arg1.isExact() && arg2.isExact()));
      output.setType(RESULT_TYPE_TABLE[arg1.getType()][arg2.getType()]);
      return;
    
    }

    public double getDoubleFor(SqlDecimal arg, int resultType) throws dbexcpException    {
      return arg.toDouble();
    }
    
    public Object toJavaObject() throws dbexcpException
    {
	if (isNull()) {
	    return null;
	}
	int myType = super.type; 
        // Codes 2 and 4 give Integer, 3 BigDecimal, 5 Short, 6 to 8 Double and 9 Long; other codes
        // give null.
        switch(myType) {
            case 2:
            case 4:
                return new Integer(toInt());
            case 3:
                BigDecimal bd = toBigDecimal();
                bd.setScale(getScale());
                return bd;
            case 5:
                return new Short(toShort());
            case 6:
            case 7:
            case 8:
                return Double.valueOf(this.toString());
            case 9:
                return new Long(toLong());
        }
        return null;
    }
	
	public String truncateTo(int digits) throws dbexcpException
	{
		StringBuffer sb;
		String retString = null;
		// Each byte after the header counts as two digits, a negative value's terminator included;
		// above digits, the scientific text is cut to sign, leading digit, point and digits-1
		// more, keeping the exponent. Null means nothing was cut.
		if((getValue().length() - 1) * 2 > digits)
		{
			String mm = toScientificString();
			int add = mm.charAt(0) == '-'? 1:0;
			sb = new StringBuffer();
			sb.append(mm.substring(0, (1+add+digits)));
			sb.append(mm.substring(mm.indexOf('E'), mm.length()));
			retString = sb.toString();
			if(retString.length() == mm.length())
				retString = null;
		}
		return retString;
	}
	
	private static int parseExponent(String exponentPart)
	{
	 // A leading '+' is removed before Integer.parseInt; an empty part throws
	 // NumberFormatException, which setFromString reports as 78003.
	 if ((exponentPart != null) &&
	  (exponentPart.length() > 0) &&
	  (exponentPart.charAt(0) == '+'))
	 {
	  return Integer.parseInt(exponentPart.substring(1));
	 }
	 else
	 {
	  return Integer.parseInt(exponentPart);
	 }
	}
}
