/*
 * Stores a signed decimal number as a byte page: a header byte holding the sign and a base-100
 * exponent, one byte per pair of decimal digits, and a closing END_MARKER for negatives.
 * setFromString and setFromLong are the encoders; parse, the value constructors and the add,
 * subtract, multiply and divide methods store their results through them. The toString family and
 * decodeLong read the page back to text or a long. Arithmetic picks a long, BigDecimal or double
 * path from the exactness, scale, length and sql type involved, while sum, product and quotient
 * only build result templates. setFromString and setComplement share one static scratch buffer and
 * build under its lock.
 */
package com.taldevex.datatype;

import com.taldevex.buffer.BufferPage;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.util.utilByteBuffer;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Numeric value kept in a base-100 encoded buffer.
 */
public class ColumnType extends AbstractDataValue implements sqlDataTypeConstants {
	/**
	 * Precision taken from the length of the first string this value was set from.
	 */
	private int precision2 = 0;



	/**
	 * Shared by every instance; setFromString and setComplement empty it and build the new page
	 * inside a synchronized block on it, so any other user must take the same lock.
	 */
	private static utilByteBuffer scratchBuffer = new utilByteBuffer();
	/**
	 * Passed as setTycodeScaleLength by add3, subtract3, multiply3 and the two-argument divide, so
	 * those results also take scale, length and exact flag from the encoder.
	 */
	private static boolean autoScale = true;

	private final static int BASE = 100;
	/**
	 * Byte 102 lies above every digit byte, which is 1 to 100 for either sign, so readers can stop
	 * on it.
	 */
	private final static int END_MARKER = BASE + 2;
	private final static char PLUS_SIGN = '+';
	/**
	 * Gives header low bits of zero, since encodeHeader adds 64; zero is written with this
	 * exponent and one digit byte of 1.
	 */
	private final static int ZERO_EXPONENT = -64;

	public ColumnType(int val) throws dbexcpException {
		setFromInt(val, true);
	}
	public ColumnType(long val) throws dbexcpException {
		setFromLong(val, true);
	}
	public ColumnType(String val) throws dbexcpException {
		setFromString(val, true);
	}

	/**
	 * Starts with sql type 4 and the exact flag set, with no value encoded yet.
	 */
	public ColumnType() {
		super.sqlType = 4;
		setExactFlag(true);
	}

	/**
	 * Template holding only scale and length; sum, product and quotient use it to describe a
	 * result before any value is stored.
	 */
	public ColumnType(int scale, int length) {
      setScale(scale);
      setLength(length);
	}

	/**
	 * Returns the number starting at loc, a NULL-flagged value when the remaining text is exactly
	 * the four letters NULL in any case, or null when nothing usable is found. Scanning keeps
	 * digits, '.', 'e', 'E' and a sign right after an e, stopping at the first other character. A
	 * lone non-digit such as "-" is rejected, and with strict set the collected text must be as
	 * long as the whole array.
	 */
	public static ColumnType parse(char[] arr, int loc, boolean strict) throws dbexcpException {
		ColumnType returnValue = null;
		StringBuffer sb = new StringBuffer();
		if ((arr.length-loc == 4) && (new String(arr,loc,4).toUpperCase().compareTo("NULL") == 0)) {
			returnValue = new ColumnType();
			returnValue.setNull(true);
			return returnValue;
		}
		char c = arr[loc];
		if (isNumberStart(c)) {
			sb.append(c);
			for (int i = loc+1; i < arr.length; ++i) {
				char ch = arr[i];
				// A '+' or '-' is only taken straight after an e or E, so "1e-3" is read whole
				// while "1-3" stops at "1".
				if (isDigit(ch) || isExponentOrPoint(ch) ||
				    ((i > 0) && ((arr[i-1] == 'e') || (arr[i-1] == 'E')) && ((ch == '-') || (ch == '+')))){
					sb.append(ch);
				} else {
					break;
				}
			}
		}
		try {
			if (sb.length() > 0) {
				if ((sb.length() != 1) || isDigit(sb.charAt(0))) {
			  		if (!strict || (sb.length() == arr.length)) {
						String num = sb.toString();
				  		returnValue = new ColumnType(num);
					}
			  	}
			}
		} catch (NumberFormatException nfe1) {
   		}
		return returnValue;
	}

	public static boolean isDigit(char a) {
		return ((a>='0') && (a<='9'));
	}

	public static boolean isExponentOrPoint(char a) {
		return (!((a>='0') && (a<='9')) && ((a=='.') || (a=='e') || (a=='E')));
	}

	/**
	 * A number may open with a digit, a point or a sign; an exponent letter is only accepted later
	 * in the scan.
	 */
	public static boolean isNumberStart(char a) {
		return (isDigit(a) || (a=='.') || (a=='+') || (a=='-'));
	}

	// Format of the number in the data area:
	// byte 0     sign (high bit, 1 = positive) and exponent
	// byte 1..n  base-100 digits, stored as digit+1 if positive or BASE-digit if negative
	// last byte  END_MARKER for negative values
	public void setFromString(String strVal_, boolean setTycodeScaleLength) throws dbexcpException {
		try {
			String strVal = strVal_;
			int exponent = 0;
			int startPos = 0; int endPos = 0;
			int typecode = 3;
			boolean sign = true;

			if (strVal == null) {
				setNull(true);
				return;
			}
			// Only the first string stored sets precision2, measured before trimming, so later
			// values and the recursive truncation call keep it.
			if (precision2==0)
				precision2 = strVal.length();

			strVal = strVal.trim().toUpperCase();	// ensure uppercase
			// Only a leading '-' makes the value negative; lowBound skips one sign character of
			// either kind.
			if (strVal.charAt(0) == '-') {
				sign = false;
			}
			int lowBound = 0;
			if ((strVal.charAt(0) == '-') || strVal.charAt(0) == '+')
				lowBound = 1;

			// The text was uppercased, so only 'E' is searched; with an exponent the mantissa is
			// rewritten in plain form, e.g. "1.5E2" becomes "150".
			int position = strVal.indexOf('E');
			String number = null;
			if (position != -1) {
				exponent = parseExponent(strVal.substring(position+1));
				// Decimal exponents outside -130..125 are refused before shifting, which bounds
				// the plain string built next.
				if ((exponent > 125) || (exponent < -130)) {
					throw new dbexcpException(25203, strVal_);
				}
				number = shiftDecimalPoint(strVal.substring(lowBound, position), exponent);
			} else {
				number = strVal.substring(lowBound);
			}
			endPos = number.length() - 1;
			// Leading zeros are stripped but one character is always left; trailing zeros go only
			// when a point follows position 0, so integers keep them and "0.50" becomes ".5" with
			// decpoint still measured on the unstripped text.
			for (startPos=0; (startPos < number.length() - 1) && (number.charAt(startPos) == '0'); startPos++)
				;
			int decpoint = number.indexOf('.');
			if (decpoint > 0) {
				for (endPos=number.length() - 1; (endPos > decpoint) && (number.charAt(endPos) == '0'); endPos--)
					;
			}
			number = number.substring(startPos, endPos+1);
			if (number.length() == 0) {
				number = "0";
			}
			// Precision counts the significant characters, minus the point unless it is the only
			// one left.
			int precision = number.length();
			int scale = 0;
			// Integers without an exponent take type 4 up to 9 digits, 9 up to 18 and 3 beyond;
			// any exponent form gives 8, and other decimals give 3.
			if (decpoint == -1) {
				exponent = number.length();
				if (position != -1) {
					typecode = 8;
				} else if (precision > 18) {
					typecode = 3;
				} else if (precision > 9) {
					typecode = 9;
				} else {
					typecode = 4;
				}
			} else {
				if (precision > 1)
					precision--;
				// exponent becomes the count of integer digits and scale the count after the
				// point; for ".5" they are 0 and 1.
				exponent = decpoint - startPos;
				scale = number.length() - exponent - 1;
				if (position != -1) {
					typecode = 8;
				} else {
					typecode = 3;
				}
			}
			StringBuffer sb = new StringBuffer(number.length() + 5);
			sb.append(number);
			// Pad on the left so integer digits fill whole pairs: no integer digits becomes one
			// zero pair "00", and an odd count gets a leading zero, so "123.45" becomes "0123.45"
			// with exponent 4.
			if (exponent == 0) {
				sb.insert(0, "00");
				exponent = 2;
			}
			if ((exponent & 1) == 1) {
				sb.insert(0, '0');
				exponent++;
			}
			// The difference counts the point too, so an even difference means an odd number of
			// fraction digits, which gets a trailing zero: ".5", padded to "00.5", becomes
			// "00.50".
			if ((exponent != sb.length()) && (((sb.length() - exponent) & 1) != 1)) {
				sb.append('0');
			}
			// From here exponent counts digit pairs before the point.
			exponent /= 2;

			String pureNumber = null;
			// Splice the fraction digits after the integer pairs to drop the point: "0123.45"
			// becomes "012345".
			if (sb.length() != 2 * exponent) {
				String rightDigits = (sb.toString()).substring(2 * exponent + 1);
				sb.setLength( 2 * exponent);
				sb.append(rightDigits);
			}
			pureNumber = sb.toString();

 		        synchronized(scratchBuffer) {
         			scratchBuffer.shrinkBuf(0);
				int encExp = exponent;

				utilByteBuffer temp = scratchBuffer;
				// The header depends on how many leading zero pairs are dropped, so it is set
				// after the loop.
				temp.append((byte) 0x00);		// value sign (+=1,-=0) and exponent

				if (pureNumber.toString().equals("00")) {
					temp.append(1);
					encExp = ZERO_EXPONENT;
				} else {
					for (int i = 0; i < (pureNumber.length() / 2); i++) {
						try {
							// A pair holding a non-digit throws NumberFormatException, reported
							// below as error 78003.
							byte b = (byte) BufferPage.unsigned((byte)(Integer.parseInt(pureNumber.substring(i * 2, i * 2 + 2))));
							if (b == 0 && temp.getLength() == 1) {
								// Loose leading zeroes and update the exponent.
								encExp--;
							} else if (!sign) {
								// Negatives store BASE minus the digit, so 45 becomes 55;
								// positives store digit plus one, so 45 becomes 46.
								temp.append((byte)(BASE - b));
							} else {
								temp.append((byte)(1 + b));
							}
						} catch (ArrayIndexOutOfBoundsException aioobe1) {}
					}
				}

				// A value made only of zero groups is stored as zero.
				if (temp.getLength() == 1) {
					temp.append(1);
					encExp = ZERO_EXPONENT;
				}

				// The base-100 exponent must lie in -65..63; ".5" ends with encExp 0 after its
				// leading zero pair is dropped.
				if ((encExp > 63) || (encExp < -65)) {
					throw new dbexcpException(25203, strVal_);
				}

				temp.setByte(0, encodeHeader(sign?1:0, encExp));

				// Trimming runs only when the cache manager reports a media db version above 2,
				// and the loop stops at index 2, so the first digit byte is kept. For "1000" the
				// bytes 11, 1 shrink to 11, still read as 10 times 100 through exponent 2.
				if (cacheManager.getCacheManager().getMediaDbVersion() > 2) {
					// Drop trailing zero digits.
					int count = 0;
					for( int i = temp.getLength() - 1; i > 1; i-- ) {
						if( sign ) {
							if( temp.getByte( i ) != 1 ) break;
							count ++;
						} else {
							if( temp.getByte( i ) != BASE ) break;
							count ++;
						}
					}
					if( count > 0 ) {
						temp.shrinkBuf( temp.getLength() - count );
						// dropped zeroes no longer count toward the precision of an exponent-form value
						if( position != -1 ) {
							precision -= count * 2;
						}
					}
				}


				// The marker is appended after trimming, so it never counts as a zero digit.
				if (!sign) {
					temp.append((byte)END_MARKER);	// negative value end marker
					markModified();
				}
				setBuffer(new BufferPage(temp.getBytes()));

				// The exact flag is cleared for exponent-form input.
				if (setTycodeScaleLength) {
					setSqlType(typecode);
					setScale(scale);
					setLength(precision);
					setExactFlag(position == -1);
				}
				// More than 64 digits before the point raises error 25203.
				if (precision - scale > 64) {
					throw new dbexcpException(25203, strVal_);
				}
				// If more than 64 digits are stored, re-encode from scientific text cut to 64
				// digits; passing false keeps the type, scale and length just set.
				strVal = toTruncatedString(64);
				if (strVal != null) {
					setFromString(strVal, false);
				}
			}
		} catch (NumberFormatException nfe) {
			throw new dbexcpException(78003, strVal_);
		}
	}

	public void setFromInt(int val, boolean setTycodeScaleLength) throws dbexcpException {
		// Encodes through setFromLong, then replaces the type 9 set there with 4.
		setFromLong((int)val, setTycodeScaleLength);
		if (setTycodeScaleLength){
			setSqlType(4);
		}
	}

	/**
	 * Writes base-100 digits from the lowest pair upward, filling the array from its end, so the
	 * exponent equals the number of pairs. For 12345 the estimate gives 3 pairs, the bytes become
	 * 2, 24, 46 with exponent 3, and precision is 6 minus 1 because the top pair 1 has one digit.
	 */
	public void setFromLong(long val_, boolean setTycodeScaleLength) throws dbexcpException {

	
	try {
	long val = val_;
             int precision = 0;
	int exponent = 0;
	int iLength = 0;
	byte[] temp = null;
	boolean sign = true;

	// Special case, value is zero
	if (val == 0) {
		precision = 1;
		iLength = 2;
		temp = new byte[iLength];
		temp[1] = 1;				// zero value
		exponent = ZERO_EXPONENT;
	} else {
		int midPos = 0;
		boolean round = false;

		if (val < 0) {
			sign = false;
			// midPos reserves one trailing byte for the negative end marker.
			midPos = 1;
			if (val == Long.MIN_VALUE) {
				// Shift MIN_VALUE to avoid overflow inside of later MOD operation.
				round = true;
				val++;
			}
			val = -val;
		}
		// number of base-100 digits; 4.605170185988092 is log(100)
		int digits =
		    (int) (Math.log(val) / 4.605170185988092 + 1.0000000001);

		// Layout: header at 0, digit bytes at 1..digits, then the marker slot for negatives.
		iLength = digits + 1 + midPos;
		temp = new byte[iLength];
		int lastPos = digits;
		int pos = lastPos;

		long tempval = val;

		while (val > 0) {
			try {
				exponent++;
				int x = (int) ((long) (val % (long) 100));

				if (!sign) {
					temp[pos--] = (byte) (100 - x);
				} else {
					temp[pos--] = (byte) (1 + x);
				}
				tempval = val;
				val = val / 100;
			} catch (ArrayIndexOutOfBoundsException a1e) {
			}
		}
		// The MIN_VALUE shift lowered the last digit by one; a negative digit is stored as 100
		// minus it, so decrementing the byte restores it: 807 ends in 7, stored 93, which becomes
		// 92 and reads as 8.
		if (round) {
			temp[lastPos]--;
		}
		// The log estimate can be off by one: pos -1 means an extra pair landed at index 0, so
		// digits grows and copying starts there; other non-zero pos means fewer pairs, so copying
		// starts at index 2 and the unused slot is dropped.
		if (pos != 0) {
			int from;

			if (pos == -1) {
				digits++;
				from = 0;
			} else {
				digits--;
				from = 2;
			}
			iLength = digits + 1 + midPos;
			byte[] shifted = new byte[iLength];
			System.arraycopy(temp, from, shifted, 1,
					 digits);
			temp = shifted;
		}
		// Two digits per pair, minus one when the top pair, the last val before it reached zero,
		// is below 10.
		precision = digits * 2;
		if (tempval < 10) {
			precision--;
		}
	}

	// Zero carries ZERO_EXPONENT, so its header is 0x80.
	temp[0] = encodeHeader(sign?1:0, exponent);

	// Only iLength shrinks; it becomes the page length below, so trimmed bytes stay in the array
	// but fall outside the value.
	if (cacheManager.getCacheManager().getMediaDbVersion() > 2) {
		// Drop trailing zero digits.
		for( int i = temp.length - 1; i > 1; i-- ) {
			if( sign ) {
				if( temp[ i ] != 1 ) break;
				iLength --;
			} else {
				if( temp[ i ] != BASE ) break;
				iLength --;
			}
		}
	}

	if (!sign) {
		// iLength counts the marker slot, so the marker lands in the last byte kept.
		temp[iLength - 1] = (byte)END_MARKER;
		markModified();
	}
	BufferPage bpage = new BufferPage(temp);
	bpage.setLength( iLength);
	setBuffer( bpage);

        // Longs get sql type 9, scale 0 and the exact flag.
        if (setTycodeScaleLength) {
		setSqlType(9);
		setScale(0);
		setLength(precision);
		setExactFlag(true);
	}
	} catch (NumberFormatException nfe) {
	throw new dbexcpException(78003, Long.toString(val_));}
	}

	/**
	 * Types 2 and 3 take length plus 2, types 4, 5 and 9 length plus 1, types 6 to 8 length plus
	 * 7, others length alone; length 10 with type 3 gives 12.
	 */
	public int getStorageLength() {
		int typecode = getSqlType();
		int len = 0;
		switch(typecode) {
		case 2:
		case 3:
			len = getLength() + 2;
			break;
		case 4:
		case 5:
		case 9:
			len = getLength();
			len++;
			break;

		case 6:
		case 7:
		case 8:
			len = getLength() + 7;
			break;
		default:
			len = getLength();
			break;
		}
    		return len;
	}

	/**
	 * Integer types decode the page directly; others go through text and BigDecimal.longValue,
	 * which drops the fraction, so 12.9 gives 12.
	 */
	public long toLong() {
		long val = 0;
		if ((getSqlType() == 4) ||
		    (getSqlType() == 5) ||
		    (getSqlType() == 9)) {
			val = decodeLong();
		} else {
			String temp = toString();
			if (temp.length() != 0) {
				BigDecimal lBigDecimal = new BigDecimal(temp);
				val = (long)lBigDecimal.longValue();
			}
		}
		return val;
	}

	/**
	 * Adds up only as many pairs as the exponent counts, ignoring fraction pairs, then multiplies
	 * by 100 for each pair trimmed as trailing zero. Bytes 11 with exponent 2 give 10, then 1000.
	 * Exponent 0 or below, a missing page or a null value give 0.
	 */
	private long decodeLong() {
		long val = 0, result = 0;
		BufferPage bpage = getBuffer();
		if ((bpage == null) || isNull()) {
			return 0;
		} else {
			byte sign = getSign();
			byte exponent = getExponent();
			int i = 0;

			int bufferLen = bpage.getLength();

			for (i = 1; i <= bufferLen - 1; i++) {
				if (bpage.getByte(i) == 102) {
					break;
				}
				if (sign == 0) {
					val = 100 - bpage.getByte(i);
				} else {
					val = bpage.getByte(i) - 1;
				}
				if (exponent-- >= 1) {
					result = result * 100 + val;
				} else {
					break;
				}
			}
			while (exponent-- >= 1) {
				result = result * 100;
			}
			if (sign == 0) {
				result = result * -1;
			}
		}
		return result;
	}

	/**
	 * Writes one digit, a point, the remaining digits, then E and an exponent starting at twice
	 * the base-100 exponent minus one, lowered again when the first pair has one digit. Bytes 2,
	 * 24, 46 with exponent 2 give "1.2345E2". A missing page gives "0", a null value null.
	 */
	public String toScientificString() {
		BufferPage bpage = getBuffer();
		if (bpage == null) {
			return "0";
		} else if (isNull()) {
			return null;
		}
		int i = 0;
		int bufferLen = bpage.getLength();
		byte sign = getSign();
		int exponent = 2 * getExponent() - 1;
		byte b = 0;
		StringBuffer sb =
		    new StringBuffer((bufferLen - 1) * 2 + 5 +
				     (exponent < 0
				      ? 1 : 0) + (sign ==
						  0 ? 1 :
						  0));

		if (sign == 0) {
			sb.append('-');
		}
		for (i = 1; i < bufferLen; i++) {
			b = bpage.getByte(i);
			if (b == END_MARKER) {
				break;
			}
			if (sign == 0) {
				b = (byte) (BASE - b);
			} else {
				b = (byte) (b - 1);
			}
			// A page of header plus one zero digit prints as "0".
			if(b==0 && bufferLen == 2)
				return "0";
			// Later pairs below 10 need a leading zero; a first pair below 10 has only one digit,
			// so the exponent drops instead.
			if (b < 10) {
				if (i != 1) {
					sb.append('0');
				} else {
					exponent--;
				}
			}
			String s = Byte.toString(b);

			if (i == 1) {
				sb.append(s.charAt(0));
				sb.append('.');
				if (s.length() == 2) {
					sb.append(s.charAt(1));
				} else if (bufferLen - ((sign == 0) ? 1 : 0) == 2) {
					sb.append('0');
				}
			} else {
				sb.append(s.charAt(0));
				if (s.length() == 2) {
					char zbuf = s.charAt(1);
					// A trailing 0 of the mantissa in the last pair is left out, so 120 prints as
					// "1.2E2".
					if (i != bufferLen - ((sign == 0) ? 1 : 0) - 1 || zbuf != '0')
						sb.append(zbuf);
				}
			}
		}
		sb.append('E');
		if (exponent < 0) {
			sb.append('-');
		}
		sb.append(Integer.toString(Math.abs(exponent)));
		return sb.toString();
	}

	/**
	 * Writes each pair as two digits and puts the point after twice the exponent digits, padding
	 * zeros for trimmed pairs. For bytes 2, 24, 46 with exponent 2 the position 4 drops to 3 for
	 * the one-digit first pair, so "12345" becomes "123.45"; byte 11 with exponent 2 pads to
	 * "1000".
	 */
	public String toPlainString() {
		BufferPage bpage = getBuffer();
		if (bpage == null) {
			return "0";
		} else if (isNull()) {
			return null;
		}

		int i = 0;
		byte b = 0;
		int bufferLen = bpage.getLength();
		byte sign = getSign();
		int exponent = 2 * getExponent();
		boolean explicitdot = false;
		int adj = (sign == 0) ? 1 : 0;
		int bufLength = (exponent <= 0)
		    ? Math.abs(exponent) + (bufferLen -
					    1) * 2 + 2 +
		    adj : Math.max(exponent, (bufferLen -
					   1) * 2) + 1 + adj;
		StringBuffer sb = new StringBuffer(bufLength);

		if (sign == 0) {
			sb.append('-');
		}
		// No integer pairs: print "0." and two zeros for each leading zero pair.
		if (exponent <= 0) {
			explicitdot = true;
			sb.append('0');
			sb.append('.');
			for (i = 0; i < Math.abs(exponent); i++) {
				sb.append('0');
			}
		}
		for (i = 1; i < bufferLen; i++) {
			b = bpage.getByte(i);
			if (b == END_MARKER) {
				break;
			}
			if (sign == 0) {
				b = (byte) (BASE - b);
			} else {
				b = (byte) (b - 1);
			}
			if (b == 0 && bufferLen == 2)
				return "0";

			if (b < 10) {
				if (i == 1 && exponent > 0) {
					if (--exponent == 0) {
						explicitdot = true;
						sb.append('0');
						sb.append('.');
					}
				} else {
					sb.append('0');
				}
			}
			sb.append(Byte.toString(b));
		}
		if (exponent > 0) {
			// The minus sign takes one character, moving the point position by one.
			exponent += adj;
			while (exponent > sb.length()) {
				sb.append('0');
			}
			if (exponent != sb.length()) {
				explicitdot = true;
				sb.insert(exponent, '.');
			}
		}
		// Once a point is written, one trailing 0 left by the last pair is cut, so "0.50" becomes
		// "0.5".
		if (explicitdot) {
			if (sb.charAt(sb.length() - 1) == '0') {
				sb.setLength(sb.length() - 1);
			}
		}
		return sb.toString();
	}

	public String toString() {
		// Types 2 and 3 print plain decimals, 4 and 5 narrowed integers, 6 to 8 scientific text, 9
		// a long.
		int sqltype = getSqlType();
		switch( sqltype ) {
		case 2:
		case 3:
			return toPlainString();
		case 4:
			return Integer.toString((int) decodeLong());
		case 5:
			return Short.toString((short) ((int) decodeLong()));
		case 6:
		case 7:
		case 8:
			return toScientificString();
		case 9:
			return Long.toString(decodeLong());
		default:
			{
				// Other types yield a '#' mask shaped by length and scale: length 5 and scale 2
				// give "###.##".
				toPlainString();
				StringBuffer lStringBuffer = new StringBuffer();
				int sl = getLength();
				int dl = getScale();
				for( int i=0; i<sl-dl; i++ ) lStringBuffer.append('#');
				if( dl>0 ) {
					lStringBuffer.append('.');
					for( int i=0; i<dl; i++ ) lStringBuffer.append('#');
				}
				return lStringBuffer.toString();
			}
		}
	}

	public void add3(ColumnType colVal1, ColumnType colVal2) throws dbexcpException {
		add2(colVal1, colVal2, autoScale);
	}

	/**
	 * The target's own exact flag picks the path. Exact targets add longs when both scales are 0
	 * and either the saved type is 9, 4 or 5 or the wider operand has at most 17 digits; otherwise
	 * BigDecimals from the text forms. Inexact targets add doubles. A null operand makes the
	 * result null.
	 */
	public void add2(ColumnType colVal1, ColumnType colVal2, boolean setTycodeScaleLength) throws dbexcpException {
		String answer;

		if (colVal1.isNull() || colVal2.isNull() ) {
			setNull( true );
		} else {
			int savedSQLType = sqlType;

			if( this.isExact() ) 	{
				long leftValue = 0, rightValue = 0, answerValue = 0;
				int precsion = 18;
				if (!(((colVal1.getScale() == 0) && (colVal2.getScale() == 0)) && ((savedSQLType == 9) || (savedSQLType == 4) || (savedSQLType == 5) || ((Math.max(colVal1.getLength(), colVal2.getLength()) + 1) <= precsion)))) {
					BigDecimal lBigDecimalLeftOp = new BigDecimal((colVal1.toString()));
					BigDecimal lBigDecimalRightOp = new BigDecimal((colVal2.toString()));
					BigDecimal lBigDecimalAnswer = lBigDecimalLeftOp.add(lBigDecimalRightOp);
					setFromString( lBigDecimalAnswer.toString(), setTycodeScaleLength );
				} else {
					leftValue = colVal1.longValue2();
					rightValue = colVal2.longValue2();
					answerValue = leftValue + rightValue;
					setFromLong(answerValue, setTycodeScaleLength);
				}
			} else {
				answer = Double.toString(toDouble( colVal1, sqlType ) + toDouble( colVal2, sqlType ));
				setFromString( answer, setTycodeScaleLength );
				setExactFlag(false);
			}
			// The type set by the encoder is undone, so the target keeps its type while scale,
			// length and exact flag may change.
			sqlType = savedSQLType;
		}
	}

	public void subtract3(ColumnType colVal1, ColumnType colVal2) throws dbexcpException {
		subtract2(colVal1, colVal2, autoScale);
	}

	/**
	 * Same path choice as add2; lengths 10 and 12 at scale 0 take the long path, since 13 is at
	 * most 18.
	 */
	public void subtract2(ColumnType colVal1, ColumnType colVal2, boolean setTycodeScaleLength) throws dbexcpException {
		String answer;

		if (colVal1.isNull() || colVal2.isNull()) {
			setNull(true);
		} else {
			int savedSQLType = sqlType;
			if( this.isExact() ) {
				long leftValue = 0, rightValue = 0, answerValue = 0;
				int precsion = 18;

				if (!(((colVal1.getScale() == 0) && (colVal2.getScale() == 0)) && ((savedSQLType == 9) || (savedSQLType == 4) || (savedSQLType == 5) || ((Math.max(colVal1.getLength(), colVal2.getLength()) + 1) <= precsion)))) {
					BigDecimal lBigDecimalLeftOp = new BigDecimal((colVal1.toString()));
					BigDecimal lBigDecimalRightOp = new BigDecimal((colVal2.toString()));
					BigDecimal lBigDecimalAnswer = lBigDecimalLeftOp.subtract(lBigDecimalRightOp);
					setFromString( lBigDecimalAnswer.toString(), setTycodeScaleLength );
				} else {
					leftValue = colVal1.longValue2();
					rightValue = colVal2.longValue2();
					answerValue = leftValue - rightValue;
					setFromLong(answerValue, setTycodeScaleLength);
				}
			} else {
				answer = Double.toString(toDouble( colVal1, sqlType ) - toDouble( colVal2, sqlType ));
				setFromString( answer, setTycodeScaleLength );
				setExactFlag(false);
			}
			sqlType = savedSQLType;
		}
	}

	public void multiply3(ColumnType colVal1, ColumnType colVal2) throws dbexcpException {
		multiply2(colVal1, colVal2, autoScale);
	}

	/**
	 * Longs are used only with both scales 0 and either an integer saved type or digit counts
	 * adding to at most 18, e.g. 9 and 9; larger products use BigDecimal.
	 */
	public void multiply2(ColumnType colVal1, ColumnType colVal2, boolean setTycodeScaleLength) throws dbexcpException {
		String answer;

		if (colVal1.isNull() || colVal2.isNull()) {
			setNull(true);
		} else {
			int savedSQLType = sqlType;

			if( this.isExact() ) {
				long leftValue = 0, rightValue = 0, answerValue = 0;
				int precsion = 9;

				if (!(((colVal1.getScale() == 0) && (colVal2.getScale() == 0)) && ((savedSQLType == 9) || (savedSQLType == 4) || (savedSQLType == 5) || ((colVal1.getLength() + colVal2.getLength()) <= (precsion * 2))))) {
					BigDecimal lBigDecimalLeftOp = new BigDecimal((colVal1.toString()));
					BigDecimal lBigDecimalRightOp = new BigDecimal((colVal2.toString()));
					BigDecimal lBigDecimalAnswer = lBigDecimalLeftOp.multiply(lBigDecimalRightOp);
					setFromString( lBigDecimalAnswer.toString(), setTycodeScaleLength );
				} else {
					leftValue = colVal1.longValue2();
					rightValue = colVal2.longValue2();
					answerValue = leftValue * rightValue;
					setFromLong(answerValue, setTycodeScaleLength);
				}
			} else {
				answer = Double.toString(toDouble( colVal1, sqlType ) * toDouble( colVal2, sqlType ));
				setFromString( answer, setTycodeScaleLength );
				setExactFlag(false);
			}
			sqlType = savedSQLType;
		}
	}

	public void divide(ColumnType colVal1, ColumnType colVal2) throws dbexcpException {
		divide(colVal1, colVal2, autoScale);
	}

	/**
	 * Scale-0 operands with target scale 0 and either an integer type or a dividend of at most 18
	 * digits use long division, truncating toward zero, so 7 / 2 gives 3. Other exact cases divide
	 * BigDecimals to 64 fraction digits with ROUND_HALF_DOWN. A zero divisor is reported as 25211
	 * and an ArithmeticException as 25000.
	 */
	public void divide(ColumnType colVal1, ColumnType colVal2, boolean setTycodeScaleLength) throws dbexcpException {
		String answer;

		if (colVal1.isNull() || colVal2.isNull()) {
			setNull(true);
		} else {
		        try {
				int savedSQLType = sqlType;

				if( this.isExact() ) {
					long leftValue = 0, rightValue = 0, answerValue = 0;
					int precsion = 18;

					if (!((this.getNumericScale() == 0) && (colVal1.getScale() == 0) && (colVal2.getScale() == 0) && ((savedSQLType == 4) || (savedSQLType == 9) || (savedSQLType == 5) || (colVal1.getLength() <= precsion)))) {
						BigDecimal lBigDecimalLeftOp = new BigDecimal((colVal1.toString()));
						BigDecimal lBigDecimalRightOp = new BigDecimal((colVal2.toString()));
						BigDecimal lBigDecimalZero = new BigDecimal((new Double(0)).doubleValue());

						if( lBigDecimalRightOp.equals(lBigDecimalZero)) {
						  throw new dbexcpException(25211, "");
						} else {
						  BigDecimal lBigDecimalAnswer = lBigDecimalLeftOp.divide(lBigDecimalRightOp, 64, BigDecimal.ROUND_HALF_DOWN);
						  setFromString( lBigDecimalAnswer.toString(), setTycodeScaleLength );
						}
					} else {
						leftValue = colVal1.longValue2();
						rightValue = colVal2.longValue2();
						if(rightValue != 0.0) {
							answerValue = leftValue / rightValue;
							setFromLong(answerValue, setTycodeScaleLength); 
						} else {
							throw new dbexcpException(25211, "");
						}
					}
				} else {
					double dividend = toDouble( colVal1, sqlType );
					double divider;
					divider = toDouble( colVal2, sqlType );
					if(divider != 0.0) {
						answer = Double.toString(dividend / divider);
						setFromString( answer, setTycodeScaleLength );
						setExactFlag(false);
					} else {
					 	 throw new dbexcpException(25211, "");
					}
  				}
				sqlType = savedSQLType;
			} catch (ArithmeticException ae) { throw new dbexcpException(25000, ae.toString()); }
		}

	}

	/**
	 * Replaces this value with the negation of p, only when this value is currently negative.
	 */
	public void complementIfNegative(ColumnType p) throws dbexcpException {
		if (getSign() == 0) {
			setComplement(p);
		}
	}

	/**
	 * Each digit byte b becomes BASE minus (b - 1), turning d+1 into BASE - d and back, so digits
	 * keep their value while the sign encoding flips; the header takes the opposite sign and same
	 * exponent. For p = 5, byte 6 with exponent 1, the result is byte 95 plus the marker, i.e. -5.
	 */
	public void setComplement(ColumnType p) throws dbexcpException {
		if (p.isNull()) {
			setNull(true);
		} else {
			synchronized( scratchBuffer ) {
			scratchBuffer.shrinkBuf(0);
			byte exp = p.getExponent();
			byte sign = p.getSign();
			BufferPage b = p.getBuffer();

			utilByteBuffer temp = scratchBuffer;
			for (int i = 1; i < b.getLength(); i++) {
				if (b.getByte(i) != END_MARKER) {
					temp.append(b.getByte(i));
				}
			}

			if (sign == 0) {
				for (int i = 0; i < temp.getLength(); i++) {
					temp.setByte(i, (byte) (BASE - ((byte) (temp.getByte(i) - (byte)1))));				}
			} else {
				for (int i = 0; i < temp.getLength(); i++) {
					temp.setByte(i, (byte) (BASE - ((byte) (temp.getByte(i) - (byte)1))));
				}
				temp.append((byte) END_MARKER);
				markModified();
			}
			temp.insert(0, encodeHeader(1 - sign, exp));
			setBuffer(new BufferPage(temp.getBytes()));
			}
		}
	}

	/**
	 * Length of the first string stored; values set only through setFromLong or setFromInt leave
	 * it 0.
	 */
	public int getPrecision() {
		return precision2;
	}

	/**
	 * BigDecimal.intValue then a byte cast keeps the low bits, so 300 gives 44; empty text counts
	 * as 0.
	 */
	public byte byteValue() {
		byte tb = 0;

		String temp = toString();
		if (temp.length() == 0) {
			temp = "0";
		}

		BigDecimal lBigDecimal = new BigDecimal(temp);
		tb = (byte)lBigDecimal.intValue();
		return tb;
	}

	public short shortValue() throws dbexcpException {
		// The cast keeps only the low 16 bits, so 70000 gives 4464.
		return (short) toLong();
	}

	public int intValue2() {
		return (int) toLong();
	}

	public long longValue2() {
		return toLong();
	}

	/**
	 * Parsed from toString, so a '#' mask from another sql type fails with 78003.
	 */
	public float floatValue() throws dbexcpException {
		Float tf = null;
		try {
			tf = new Float(toString());
		} catch (NumberFormatException nfe) {
			throw new dbexcpException(78003, toString());
		}
		return tf.floatValue();
	}

	public double doubleValue() throws dbexcpException {
		Double td = null;
		try {
			td = new Double(toString());
		} catch (NumberFormatException nfe) {
			throw new dbexcpException(78003, toString());
		}
		return td.doubleValue();
	}

	public BigDecimal toBigDecimal() throws dbexcpException
	{
		try {
			BigDecimal lBigDecimal = new BigDecimal(this.toString());
			return lBigDecimal;
		} catch ( NumberFormatException nfe ) {
			throw new dbexcpException( 78003, this.toString() );
		}
	}

	public BigInteger toBigInteger() throws dbexcpException
	{
		BigDecimal lBigDecimal = null;
		try {
			lBigDecimal = new BigDecimal(this.toString());
		} catch ( NumberFormatException nfe ) {
			throw new dbexcpException( 78003, this.toString() );
		}
		// BigDecimal.toBigInteger drops any fraction.
		return lBigDecimal.toBigInteger();
	}

	public int getKind() {
		return 1;
	}

	/**
	 * Takes p's page, scale, length and precision2; no sql type is copied.
	 */
	public void assign(ColumnType p) throws dbexcpException {
		setBuffer(p.getBuffer());
		setScale(p.getScale());
		setLength(p.getLength());
		precision2 = p.precision2;
	}

	public ColumnType min(ColumnType p) throws dbexcpException {
		// When compareTo reports equality, p is returned; max does the same.
		return compareTo(p) < 0 ? this : p;
	}

	public ColumnType max(ColumnType p) throws dbexcpException {
		return compareTo(p) > 0 ? this : p;
	}

	/**
	 * Negative headers hold inverted bits, flipped back before removing the bias of 64; header 62
	 * decodes to sign 0 and exponent 1.
	 */
	byte getExponent() {
		byte a = 0;
		byte sign = getSign();
		byte value = getBuffer().getByte(0);

		if (sign == 0) {
			a = (byte) (((byte) ~value) & 0x7f);	// inverted
		} else {
			a = (byte) (((byte) value) & 0x7f);
		}
		a = (byte) (a - 64);
		return a;
	}

	byte getSign() {
		return (byte) (BufferPage.unsigned(getBuffer().getByte(0)) >> 7);
	}

	/**
	 * Positives store exponent plus 64 under the sign bit, so encodeHeader(1, 2) gives 0xC2;
	 * negatives store the inverted bits, so encodeHeader(0, 1) gives 62.
	 */
	static byte encodeHeader(int sign, int exponent) {
		byte a = (byte) (((byte) sign) << 7);

		if (sign == 0) {
			a |= (byte) ((byte) ~((byte) (128 + exponent + 64)));
		} else {
			a |= (byte) ((byte) (exponent + 64));
		}
		return a;
	}

	/**
	 * Scale is the larger scale, length the larger integer digit count plus scale plus one carry
	 * digit, capped at 64; (5, 2) and (7, 0) give scale 2 and length 10.
	 */
	public static ColumnType sum(ColumnType src1, ColumnType src2) {
		int scale = Math.max(src1.getScale(), src2.getScale());
		int length =
		    Math.max(src1.getLength() - src1.getScale(),
			     src2.getLength() - src2.getScale());

		length = Math.min(length + scale + 1, 64);
		ColumnType target = new ColumnType(scale, length);

		target.setNumericScale(scale);
		setResultType(target, src1, src2);
		return target;
	}

	public static ColumnType plus(ColumnType src1, ColumnType src2) {
		return sum(src1, src2);
	}

	/**
	 * Scales add; two type-4 operands get length 19, other operands add their lengths, both capped
	 * at 64.
	 */
	public static ColumnType product(ColumnType src1, ColumnType src2) {
		int scale = Math.min(src1.getScale() + src2.getScale(), 64);
		int length = 0;

		if ((src1.getSqlType() == 4) &&
		    (src2.getSqlType() == 4)) {
			length = 19;
		} else {
			length = src1.getLength() + src2.getLength();
		}
		length = Math.min(length, 64);
		ColumnType target = new ColumnType(scale, length);

		target.setNumericScale(scale);
		setResultType(target, src1, src2);
		return target;
	}

	/**
	 * By default scale equals length, the sum of both lengths capped at 64; exact scale-0 operands
	 * instead give scale 0 with the dividend's length and sql type.
	 */
	public static ColumnType quotient(ColumnType src1, ColumnType src2) {
		int length = Math.min(src1.getLength() + src2.getLength(), 64);
		int scale = length;

		if (src1.isExact() && src2.isExact() &&
		    (src1.getScale() == 0) && (src2.getScale() == 0)) {
			scale = 0;
			length = src1.getLength();
		}
		ColumnType target = new ColumnType(scale, length);

		target.setNumericScale(scale);
		if (scale == 0) {
			target.setExactFlag(true);
			target.setSqlType(src1.getSqlType());
		} else {
			setResultType(target, src1, src2);
		}
		return target;
	}

	// Result sql type indexed by the sql types of both operands.
	private static int[][] RESULT_TYPES = {
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 2, 3, 2, 2, 6, 7, 8, 2},
		{0, 0, 3, 3, 3, 3, 6, 7, 8, 2},
		{0, 0, 2, 3, 9, 9, 6, 7, 8, 2},
		{0, 0, 2, 3, 9, 4, 6, 7, 8, 2},
		{0, 0, 6, 6, 6, 6, 6, 8, 8, 6},
		{0, 0, 7, 7, 7, 7, 8, 7, 8, 7},
		{0, 0, 8, 8, 8, 8, 8, 8, 8, 8},
		{0, 0, 2, 3, 2, 2, 6, 7, 8, 2}
	};

	/**
	 * Sql types index RESULT_TYPES directly and must be 0..9; types 4 and 9 give 2, types 4 and 4
	 * give 9.
	 */
	public static void setResultType(ColumnType result, ColumnType src1,
					 ColumnType src2) {
		result.setExactFlag(src1.isExact() && src2.isExact());
		result.setSqlType( RESULT_TYPES [src1.getSqlType()][src2.getSqlType()]);
	}

	public final double toDouble(ColumnType c, int t) throws dbexcpException {
		return c.doubleValue();
	}

	
	/**
	 * Types 2 and 3 become BigDecimal rescaled to the stored scale with ROUND_HALF_DOWN; types
	 * outside 2..9 give null.
	 */
	public Object toJavaObject() throws dbexcpException {
		if(isNull()) {
			return null;
		} else {
			Object f = null;
			switch(sqlType) {
				case 2:
				case 3:
					f = toBigDecimal();
					f = ((BigDecimal)f).setScale(getScale(), BigDecimal.ROUND_HALF_DOWN);
					break;
				case 4:
					f = new Integer(intValue2());
					break;
				case 5:
					f = new Short(shortValue());
					break;
				case 6: 
				case 7:
				case 8:
					f = Double.valueOf(toString());
					break;
				case 9:
					f = new Long(longValue2());
					break;
			}
			return f;
		}
	}

	/**
	 * Returns null unless the page holds more than maxLength digits, two per byte. Otherwise keeps
	 * sign, first digit, point and maxLength - 1 more digits, then the exponent part; maxLength 64
	 * keeps 64 digits. Null also when nothing was cut.
	 */
	public String toTruncatedString(int maxLength) throws dbexcpException {
		String rStr = null;

		if( (getBuffer().getLength()-1)*2 > maxLength ) {
			String lStr = this.toScientificString();
			int pLen = (lStr.charAt(0)=='-') ? 1 : 0;
			rStr = lStr.substring(0,maxLength+1+pLen)+lStr.substring(lStr.indexOf('E'),lStr.length());
			if( rStr.length() == lStr.length() ) rStr = null;
		}
		return rStr;
	}

	/**
	 * Strips one leading '+' before parsing; an empty or non-numeric exponent throws
	 * NumberFormatException, which setFromString reports as 78003.
	 */
	private static int parseExponent(String exponentValue) {
		if (exponentValue != null && exponentValue.length() > 0 && exponentValue.charAt(0) == PLUS_SIGN) {
			return Integer.parseInt(exponentValue.substring(1));
		} else {
			return Integer.parseInt(exponentValue);
		}
	}

	/**
	 * Moves the point by exponent places, adding zeros as needed: "123" with 2 gives "12300", with
	 * -1 "12.3", and "12" with -4 "0.0012". With a point, pos is the exponent minus the fraction
	 * digit count: "1.5" with 2 gives pos 1 and "150", with -2 pos -3 and "0.015".
	 */
	private String shiftDecimalPoint(String number, int exponent) {
		StringBuffer buffer = new StringBuffer();
		int index = number.indexOf('.');
		if (index == -1) {
			if (exponent >= 0) {
				buffer.append(number);
				for (int i = 0; i < exponent; ++i) {
					buffer.append("0");
				}
			} else {
				int lastHalf = (-1) * exponent;
				if (number.length() > lastHalf) {
					buffer.append(number);
					buffer.insert(number.length() - lastHalf, ".");
				} else {
					buffer.append("0.");
					int dif = lastHalf - number.length();
					for (int i = 0; i < dif; ++i) {
						buffer.append("0");
					}
					buffer.append(number);
				}
			}
		} else {
			if (exponent == 0) return number;
			int pos = (index - number.length() + 1) + exponent;
			if (pos < 0) {
				int lastHalf = pos * (-1);
				// The point still falls inside the digits: "12.5" with -1 gives pos -2 and "1.25".
				if (lastHalf < number.length() - 1) {
					buffer.append(number.substring(0, index));
					buffer.append(number.substring(index + 1, number.length()));
					buffer.insert(buffer.length() - lastHalf, ".");
				} else {
					buffer.append("0.");
					int zeros = lastHalf - (number.length() - 1);
					for (int i = 0; i < zeros; ++i) {
						buffer.append("0");
					}
					buffer.append(number.substring(0, index));
					buffer.append(number.substring(index + 1, number.length()));
				}
			} else {
				buffer.append(number.substring(0, index));
				buffer.append(number.substring(index + 1, number.length()));
				for (int i = 0; i < pos; ++i) {
					buffer.append("0");
				}
			}
		}
		return buffer.toString();
	}

	

}
