package com.taldevex.buffer;

import com.taldevex.sort.SpillableSortable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * an array of bytes, or a subsequence of an array of bytes.
 *
 */

public class ValueBuffer implements SpillableSortable
{


	/**
	 * Start of this range within bytes; every indexed accessor adds it, so index 0 means
	 * bytes[offset].
	 */
	protected int offset;

	/**
	 * the underlying byte array.
	 */
	protected byte[] bytes;

	/**
	 * length of the bytes.
	 */
	protected int length;


	/**
	 * default factory used by {@link #cloneRange}.
	 */
	private static com.taldevex.buffer.BufferFactory factory;

	/**
	 * collator for character data.
	 * null if none.
	 */
	private java.text.Collator collator = null;

	/**
	 * true if this value is null.
	 */
	private boolean nullFlag = false;

	/**
	 * modify the way comparisons are done.
	 */
	private boolean reversedFlag = false;

	/**
	 * marker flag.
	 */
	private boolean  markedFlag = false;

	/**
	 * results returned when a null value is compared with a non-null one.
	 */
	private static int lessResult = -1;
	/**
	 * These starting values are replaced by the second static initializer below.
	 */
	private static int greaterResult = 1;

	/**
	 * zeroed array for clearing a segment of a byte array.
	 */
	private static byte[] zeroes = new byte[4096];


	/**
	 *  static initializer
	 */
	static {
		int i = 0;
		for (i = 0; i < zeroes.length; i++) {
			zeroes[i] = 0;
		}

		// Default for cloneRange; this factory wraps the same array, so cloneRange shares bytes.
		factory = new DefaultBufferRangeFactory();
	}


	/**
	 * null values order before non-null values.
	 */
	static {
		// Static initializers run in textual order, so these values win. Unreversed, a null
		// operand compares below a non-null one; when either side is reversed, it compares above.
		lessResult = 1;
		greaterResult = -1;
	}


	public ValueBuffer(byte[] bytes, int offset) throws
		com.taldevex.dbexcp.dbexcpException
	{
		this(bytes, offset, bytes.length - offset);
	}

	public ValueBuffer(byte[] bytes) throws
		com.taldevex.dbexcp.dbexcpException
	{
		this(bytes, 0, bytes.length);
	}

	public ValueBuffer(byte[] bytes, int offset, int length) throws
		com.taldevex.dbexcp.dbexcpException
	{
		setBuffer(bytes, offset, length);
	}

	public ValueBuffer(String string) throws
		com.taldevex.dbexcp.dbexcpException
	{
		// A missing UTF8 encoding is reported as dbexcpException 75001 rather than
		// UnsupportedEncodingException.
		byte[] utf8Bytes = null;
		try {
			utf8Bytes = string.getBytes("UTF8");
		} catch (java.io.UnsupportedEncodingException exception) {
			throw new com.taldevex.dbexcp.dbexcpException(
				75001,
				new Object[] { "UTF8" });
		}
		setBuffer(utf8Bytes, 0, utf8Bytes.length);
	}


	/**
	 * create a shallow clone of a {@link ValueBuffer}.
	 * <p>
	 * use {@link #copy copy} for a deep clone.
	 */
	public ValueBuffer(ValueBuffer range) {
		// Shares range.bytes, so writes through either buffer are seen by both. Null, reversed and
		// marked flags and the collator are not copied.
		setBuffer(range.bytes, range.offset, range.length);
	}


	public ValueBuffer() {
		// Empty but non-null range; use nullRange for a null value.
		setBuffer(new byte[0], 0, 0);
	}


	/**
	 * compare with another object.  either both, one, or neither
	 * objects can be null.
	 *
	 * @return   negative, zero or positive
	 */
	public final int compareTo(java.lang.Object o)
	    throws com.taldevex.dbexcp.dbexcpException
	{
		// A non-ValueBuffer argument throws ClassCastException. Two nulls are equal whatever their
		// reversed flags.
		ValueBuffer c = (ValueBuffer)o;

		// handle null structs
		if (nullFlag && c.nullFlag) {
			return 0;
		} else {
			// Reversal applies when either operand is reversed, not only this one.
			if (!reversedFlag && !c.isReversed()) {
				if (nullFlag && !c.nullFlag) {
					return greaterResult;
				} else if (!nullFlag && c.nullFlag) {
					return lessResult;
				}
			} else {
				if (nullFlag && !c.nullFlag) {
					return lessResult;
				}else if (!nullFlag && c.nullFlag) {
					return greaterResult;
				}
			}
		}

		if (collator != null) {

			ValueBuffer first = this;
			ValueBuffer second = c;
			String firstString;
			String secondString;
			boolean swapped;

			// Side effect: the other operand keeps this collator after the call.
			second.setCollator(collator);

			// if either is reversed, then reverse compare
			if (first.isReversed() || second.isReversed()) {
				swapped = true;
			} else {
				swapped = false;
			}

			firstString = null;
			secondString = null;

			// Reversal is done by swapping the operands, so the collator sees second before first.
			if (swapped) {
				firstString = second.decodeUtf8();
				secondString = first.decodeUtf8();
			} else {
				firstString = first.decodeUtf8();
				secondString = second.decodeUtf8();
			}

			// pad the shorter string with spaces so that
			// both strings have the same length.

			int paddingSize = firstString.length() - secondString.length();

			// Trailing spaces make the lengths equal, e.g. "ab" against "abcd" compares "ab  "
			// with "abcd", so trailing blanks are not significant. padRight ignores the sign of
			// paddingSize.
			if (paddingSize < 0) {
				firstString = padRight(firstString, paddingSize);
			} else if (paddingSize > 0) {
				secondString = padRight(secondString, paddingSize);
			}

			return collator.compare(firstString, secondString);
		} else {
			int compare = 0;

			int minlen = Math.min(length, c.length);

			for (int i=0; i<minlen; i++) {
				// Bytes compare unsigned: 0x80 (128) sorts after 0x7f (127), although as a Java
				// byte it is -128. A differing byte decides the result without consulting
				// reversedFlag.
				compare = (short)(bytes[offset + i] & 0xff)
					- c.getUnsignedByte(i);

				if (compare != 0) {
					break;
				}
			}

			// Results are clamped to -1, 0 or 1. Reversal only matters when one range is a prefix
			// of the other: unreversed, the shorter sorts first.
			if (compare > 0) {
				compare = 1;
			} else if (compare < 0) {
				compare = -1;
			} else if (length > c.length) {
				if (!reversedFlag && !c.isReversed()) {
					compare = 1;
				} else {
					compare = -1;
				}
			} else if (length < c.length) {
				if (!reversedFlag && !c.isReversed()) {
					compare = -1;
				} else {
					compare = 1;
				}
			}

			return compare;
		}
	}


	
	public final String decodeUtf8() throws
		com.taldevex.dbexcp.dbexcpException
	{
		try {
			// Decodes the range only, not the whole backing array.
			return new String(this.bytes, this.offset, this.length, "UTF8");
		} catch (java.io.UnsupportedEncodingException exception) {
			throw new com.taldevex.dbexcp.dbexcpException(
				75001,
				new Object[] { "UTF8" });
		}
	}

	public final String toDisplayString() throws
	    com.taldevex.dbexcp.dbexcpException
	{
		// Format is "<length>" followed by the text when every byte is an ASCII letter or digit,
		// otherwise by signed byte values, e.g. {65, -1} gives "<2>[65|-1]". An empty range gives
		// "<0>".
		String result = "<" + length + ">";
		int i = 0;

		for (i = 0; i < length; i++) {
			short c = unsignedValue(bytes[offset + i]);
			if ((48 <= c) && (c <= 57)) {
				// digits
				continue;
			}
			if ((65 <= c) && (c <= 90)) {
				// upper letter
				continue;
			}
			if ((97 <= c) && (c <= 122)) {
				// lower letter
				continue;
			}
			break;
		}

		if (i == length) {
			/* all bytes are ASCII letters or digits */
			result += decodeUtf8();
		} else {
			String delim = "[";
			i = 0;
			while (i < length) {
				result += (delim + bytes[offset + i]);
				/* byte separator */
				delim = "|";
				i++;
			}
			result += "]";
		}
		return result;
	}

	/**
	 * get the current collator. null value implies
	 * strings are compared byte-wise.
	 */
	public java.text.Collator getCollator() {
		return collator;
	}

	/**
	 * set the collator; null compares byte-wise.
	 */
	public void setCollator(java.text.Collator collator) {
		this.collator = collator;
	}


	/**
	 * @return true iff the keys compare equal, false if the comparison fails.
	 */

	public final boolean isEqualTo(ValueBuffer b) {
		// Comparison failures count as unequal. Like compareTo, this may set this buffer's
		// collator on b.
		try {
			return 0 == compareTo(b);
		} catch (com.taldevex.dbexcp.dbexcpException ne) {
			return false;
		}
	}

	 
	public final ValueBuffer cloneRange() throws com.taldevex.dbexcp.dbexcpException
	{
		// Shallow: the copy shares the backing array but takes this buffer's flags and collator.
		return copyWith(factory);
	}


	public final ValueBuffer copyWith(BufferFactory factory) throws com.taldevex.dbexcp.dbexcpException
	{
		// The factory decides the buffer type. Flags and collator are copied afterwards and
		// override whatever the factory set.
		ValueBuffer copy = factory.createBuffer(bytes, offset, length);

		copyStateTo(copy);

		return copy;
	}


	/**
	 * hash value computed as the sum of the bytes.
	 */
	public final int hashCode() {
		// Sums signed bytes, so order is ignored: {1, 2} and {2, 1} hash alike, and 0x80 adds
		// -128. Flags and collator do not affect the result.
		int sum = 0;
		for (int i=0; i<length; i++) {
			sum += bytes[offset+i];
		}
		return sum;
	}

	/**
	 * No bounds check. A negative n moves the start backwards and lengthens the range.
	 */
	public void skip(int n) throws NullPointerException {
		if (n == 0) {
			return;
		}
		length -= n;
		offset += n;
	}




	/**
	 * @return number of bytes in this range
	 */

	public final int getLength () {
		return length;
	}



	/**
	 * set the length of this range.<p>
	 *
	 * care should be really, really taken when you do so.
	 * @param newLength new length for this range
	 */

	public final void setLength(int newLength)
	    throws NullPointerException
	{
		// Not checked against the backing array; later reads past its end throw
		// ArrayIndexOutOfBoundsException.
		this.length = newLength;
	}


	/**
	 * fill this range with a single, repeated value.
	 *
	 * @param b byte to use as a filler
	 */
	public final void fill(byte b)
	    throws NullPointerException
	{
		int i = 0;
		for (i = 0; i < length; i++) {
			setByte(i, b);
		}
	}


	/**
	 * clear buffer to zero
	 */
	public final void clearToZero()
	    throws NullPointerException
	{
		// Copies in chunks of zeroes.length (4096). For example, length 10000 takes two full
		// chunks and a 1808-byte remainder.
		final int numwrite = length / zeroes.length;
		final int rem = length % zeroes.length;
		int i = 0;
		for (i = 0; i < numwrite; i++) {
			System.arraycopy(zeroes, 0,
				bytes, offset + (i * zeroes.length),
				zeroes.length);
		}
		if (rem > 0) {
			System.arraycopy(zeroes, 0,
				bytes, offset + (i * zeroes.length),
				rem);
		}
	}


	/**
	 * clear array to zero
	 */
	public static void clearArray(byte[] array)
	{
		// Clears the whole array, regardless of any range, using the same chunking as clearToZero.
		final int numwrite = array.length / zeroes.length;
		final int rem = array.length % zeroes.length;
		int i = 0;
		for (i = 0; i < numwrite; i++) {
			System.arraycopy(zeroes, 0,
				array, (i * zeroes.length),
				zeroes.length);
		}
		if (rem > 0) {
			System.arraycopy(zeroes, 0,
				array, (i * zeroes.length),
				rem);
		}
	}


	public static byte[] getZeroes() {
		// Returns the shared static array; writing into it would break every later clear.
		return zeroes;
	}



	public final void growStart(int delta)
	{
		// Extends the range toward the start of the array by delta bytes; the end stays where it
		// was.
		length += delta;
		offset -= delta;
	}

	public final void growEnd(int delta)
	{
		length += delta;
	}

	public final ValueBuffer copy() throws com.taldevex.dbexcp.dbexcpException
	{
		// Deep copy: a fresh array of exactly length bytes at offset 0, plus this buffer's flags
		// and collator.
		ValueBuffer deepCopy =  new ValueBuffer(new byte[length]);
		deepCopy.setRange(0, this);

		copyStateTo(deepCopy);

		return deepCopy;
	}

	/**
	 * create a deep copy of this range, resized as indicated by the
	 * adjust parameter.
	 *
	 * @param adjust 0 keeps the length, 1 appends a byte,
	 * 2 drops the last byte.
	 *
	 * <p> Without a collator the copied bytes are inverted.
	 * The copy has the opposite reversed flag.
	 */
	public final ValueBuffer resizedCopy(int adjust) throws com.taldevex.dbexcp.dbexcpException
	{
		// Without a collator, {0x01, 0x7f} with adjust 1 becomes {0xfe, 0x80, 0xff}. With a
		// collator, bytes are copied unchanged and an appended byte stays 0. adjust 2 on an empty
		// range throws NegativeArraySizeException; any other adjust value keeps the length.
		ValueBuffer newRange = null;
		int newLength = length;
		int copyLength = 0;

		if (adjust == 0 || collator != null) {
			newLength = length;
		}
		if (adjust == 1) {
			newLength = length + 1;
		} else if (adjust == 2) {
			newLength = length - 1;
		}

		newRange = new ValueBuffer(new byte[newLength]);

		copyLength = 0;

		while ((copyLength < length) && (copyLength < newLength)) {
			if (collator == null) {
				newRange.setByte(copyLength, (byte)~getByte(copyLength));
			} else {
				newRange.setByte(copyLength, getByte(copyLength));
			}
			copyLength++;
		}

		if (adjust == 1 && collator == null) {
			newRange.setByte(copyLength, (byte)-1);
		}

		copyStateTo(newRange);

		// Must follow copyStateTo, which would otherwise overwrite the flipped flag.
		newRange.setReversed(!isReversed());

		return newRange;
	}


	/**
	 * inquire if this struct is null or not.
	 *
	 * @return true iff this range is null
	 */
	public final boolean isNull() {
		return nullFlag;
	}

	public final void setNull(boolean nullFlag) {
		this.nullFlag = nullFlag;
	}

	public final void setReversed(boolean reversedFlag)
	{
		this.reversedFlag = reversedFlag;
	}

	public final boolean isReversed()
	{
		return reversedFlag;
	}

	public final void setMarked(boolean markedFlag)
	{
		this.markedFlag = markedFlag;
	}

	public final boolean isMarked()
	{
		return this.markedFlag;
	}

	/**
	 * set a single byte at an offset in this range.
	 */

	public final void setByte(int offset, byte value)
	    throws NullPointerException
	{
		// The offset parameter is relative to the range; the field of the same name is added to
		// it.
		this.bytes[this.offset + offset] = value;
	}



	/**
	 *  sets a short value, most significant byte first
	 */

	public final void setShort(int startIndex, short value)
	    throws NullPointerException
	{
		// Big-endian: 0x1234 stores 0x12, then 0x34.
		bytes[this.offset + startIndex + 1] = ((byte)(value >> 0));
		bytes[this.offset + startIndex] = ((byte)(value >> 8));
	}

	/**
	 *  sets an int value, most significant byte first
	 */

	public final void setInt(int startIndex, int value)
	{
		// Big-endian, e.g. 0x01020304 is stored as 01 02 03 04.
		int bIndex = this.offset + startIndex;

		bytes[bIndex + 3] = ((byte)(value >> 0));
		bytes[bIndex + 2] = ((byte)(value >> 8));
		bytes[bIndex + 1] = ((byte)(value >> 16));
		bytes[bIndex + 0] = ((byte)(value >> 24));
	}

	/**
	 *  sets a long value, most significant byte first
	 */

	public final void setLong(int startIndex, long value)
	{
		int bIndex = this.offset + startIndex;

		bytes[bIndex + 7] = ((byte)(value >> 0));
		bytes[bIndex + 6] = ((byte)(value >> 8));
		bytes[bIndex + 5] = ((byte)(value >> 16));
		bytes[bIndex + 4] = ((byte)(value >> 24));
		bytes[bIndex + 3] = ((byte)(value >> 32));
		bytes[bIndex + 2] = ((byte)(value >> 40));
		bytes[bIndex + 1] = ((byte)(value >> 48));
		bytes[bIndex + 0] = ((byte)(value >> 56));
	}

	public final void setDouble(int startIndex, double value)
	{
		// Every NaN is stored as the one canonical NaN pattern, because doubleToLongBits is used.
		setLong(startIndex, java.lang.Double.doubleToLongBits(value));
	}

	public final void setBit(int offset, int bit, boolean bitValue)
	    throws NullPointerException
	{
		// Bit 0 is the least significant. A bit outside 0..7 is silently ignored.
		if ((bit >= 0) && (bit <= 7)) {
			byte result = this.bytes[this.offset + offset];

			if (bitValue) {
				result |= (1L << bit);
			} else {
				result &= (~(1L << bit));
			}

			this.bytes[this.offset + offset] = result;
		}
	}

	public final void setRange(int offset, ValueBuffer src)
	    throws NullPointerException
	{
		// Copies all of src to offset within this range. An overrun raises
		// IndexOutOfBoundsException from arraycopy.
		System.arraycopy(src.bytes, src.offset,
				     this.bytes, this.offset + offset,
						src.length);
	}

	/**
	 * special integer number of bytes to a range, byte
	 * by byte. in a range of 0->127, 1 byte, 128+, 2 bytes.
	 * Throws NullPointerException if range is not set correctly.
	 *
	 * @param startIndex offset in range where to write.
	 *
	 * @param number number to write.
	 */

	public final short writeCompactShort(int startIndex, short number)
		throws NullPointerException
	{
		// Values 0..127 take one byte. Values 128..32767 take two: the high byte with bit 7 set,
		// then the low byte with bit 7 flipped, e.g. 300 (0x012c) becomes 0x81 0xac. A negative
		// number writes one byte, which getCompactShort reads as the start of a two-byte value.
		// Returns the number of bytes written, matching sizeOfLength.
		int pos = 0;

		if (number >= 128) {
			setByte(startIndex, (byte)((number >> 8 ) | (0x80)));
			pos = 1;
			setByte(startIndex + pos, (byte)((number & 0xff) - 128));
			return (short)2;
		} else {
			setByte(startIndex, (byte)(number));
			return (short)1;
		}

	}
	


	public final int writeNested(int startIndex, ValueBuffer bufferRangeToNest)
		throws NullPointerException
	{
		// The header stores length + 1 so that 0 can mean null. Three data bytes write header 4
		// and then the data, returning 4; at 127 bytes the header is 128 and needs two bytes. A
		// null nest writes only the header 0 and returns 1.
		int result = 0;

		if (bufferRangeToNest.nullFlag) {
			result = writeCompactShort(startIndex, (short)0);
		} else {
			short offset = writeCompactShort(startIndex,
							 (short)(bufferRangeToNest.getLength() + 1)
							 );
			setRange(startIndex + offset, bufferRangeToNest);
			result = (offset + bufferRangeToNest.getLength());
		}

		return result;
	}



	/**
	 * read a byte. first byte is at offset 0.
	 * Throws NullPointerException if range is not set correctly.
	 * @param offset is offset in range where to read.
	 * @return read byte
	 */
	public final byte getByte (int offset)
	{
		return bytes[offset + this.offset];
	}

	/**
	 * read an extended byte. first byte is at offset 0.
	 * Throws NullPointerException if range is not set correctly.
	 * @param offset is offset in range where to read.
	 * @return read unsigned byte as an extended byte.
	 */
	public final short getUnsignedByte (int offset)
	{
		return (short)(bytes[offset + this.offset] & 0xff);
	}


	/**
	 * read a short. first most significant byte is at offset 0.
	 * Throws NullPointerException if range is not set correctly.
	 * @param offset is offset in range where to read.
	 * @return number read
	 */

	public final short getShort(int offset)
	{
		// Big-endian; the cast back to short restores the sign.
		int result = 0;

		for (int i = 0; i < 2; i++) {
			result |= (unsignedValue(bytes[this.offset + offset + i]) << (8 * (2 - i - 1)));
		}

		return (short)(result);
	}



	/**
	 * read an integer. first most significant byte is at offset 0.
	 * Throws NullPointerException if range is not set correctly.
	 * @param offset is offset in range where to read.
	 * @return number read
	 */

	public final int getInt(int offset)
	{
		int result = 0;

		for (int i = 0; i < 4; i++) {
			result |= (unsignedValue(bytes[this.offset + offset + i]) << (8 * (4 - i - 1)));
		}

		return result;
	}

	/**
	 * read a long. first most significant byte is at offset 0.
	 * Throws NullPointerException if range is not set correctly.
	 * @param offset is offset in range where to read.
	 * @return number read
	 */

	public final long getLong(int offset)
	{
		long result = 0;

		for (int i = 0; i < 8; i++) {
			// Widening to long before the shift is needed, because an int shift of 32 or more
			// would wrap.
			result |= (((long)unsignedValue(bytes[this.offset + offset + i])) << (8 * (8 - i - 1)));
		}

		return result;
	}

	public final double getDouble(int offset)
	{
		return (Double.longBitsToDouble(getLong(offset)));
	}

	public final boolean getBit(int offset, int bit)
	{
		boolean result = false;

		if ((bit >= 0) && (bit <= 7)) {
			// Bit 0 is the least significant. Out-of-range bit numbers return false.
			long mask = unsignedValue(bytes[this.offset + offset]);

			result = ((mask & (1L << bit)) != 0L);

		}

		return result;
	}


	/**
	 * read a special integer from a bufferRange. Throws
	 * NullPointerException if byteRange is not set correctly.
	 *
	 * @param offset offset in range where to read.
	 *
	 * @return read number
	 */
	public final short getCompactShort (int offset)
	{
		// Inverse of writeCompactShort: a negative first byte marks a two-byte value, e.g. 0x81
		// 0xac reads as 256 + 44 = 300.
		short nextShort = (short)getByte(offset);

		if (nextShort < 0) {
			nextShort = (short)((nextShort & 127) << 8);

			short nextLowerShort = (short)getByte(offset + 1);

			if (nextLowerShort < 0) {
				nextShort |= (nextLowerShort & 127);
			} else {
				nextShort |= (nextLowerShort | 128);
			}
		}

		return nextShort;
	}



	public final ValueBuffer subRange (int offset,
							int length)
	    throws com.taldevex.dbexcp.dbexcpException
	{
		// Shares the array; offset is relative to this range. The new buffer has default flags and
		// no collator.
		return new ValueBuffer(bytes,
						this.offset + offset,
						length);
	}



	public final ValueBuffer getNestedRange(int offsetValue)
	    throws com.taldevex.dbexcp.dbexcpException
	{
		ValueBuffer range = null;
		// Reads the writeNested layout. Header 0 yields a fresh null range; otherwise the data
		// follows the 1- or 2-byte header and is header - 1 bytes long.
		short length = getCompactShort(offsetValue);

		if (length == 0) {
			range = nullRange();
		} else {
			range = subRange(offsetValue + sizeOfLength(length),
					 length - 1);
		}

		return range;
	}

	public final static ValueBuffer nullRange()
	{
		// Empty array with the null flag set; compareTo treats it as null regardless of contents.
		ValueBuffer range = new ValueBuffer();
		range.setNull(true);

		return range;
	}


	/**
	 * get size including length header
	 */
	public final int encodedSize()
	{
		// Matches the size written by writeNested: null takes 1 byte, and 127 data bytes take 2 +
		// 127 = 129.
		int result = 0;

		if (isNull()) {
			result = sizeOfLength(0);
		} else {
			result = (sizeOfLength((short)(length + 1)) + length);
		}

		return result;
	}


	public final byte[] getBytes()
	{
		// Returns the whole backing array, not a copy; pair it with getOffset and getLength.
		return bytes;
	}

	public int getOffset()
	{
		return offset;
	}

	public final void setOffset(int o) {
		this.offset = o;
	}

	public int getRawOffset()
	{
		return offset;
	}

	public static final short unsignedValue(byte b) {
		return (short)(b & 0xff);
	}

	public static final short sizeOfLength(int numberOfBytes)
	{
		// The threshold 128 must stay in step with writeCompactShort and getCompactShort.
		if (numberOfBytes >= 128) {
			return (short)2;
		}
		return (short)1;
	}

	/**
	 * set the byte array for use.
	 *
	 * @param bytes array to initialize with.
	 * @param offset offset into array to start from.
	 * @param length of the segment within the array.
	 */

	public final void setBuffer(
				    byte[] bytes,
				    int offset,
				    int length) throws
		NullPointerException
	{
		// Keeps the array without copying; flags and collator are left untouched.
		this.bytes = bytes;
		this.offset = offset;
		this.length = length;
	}


	/**
	 * use a nested range in an outer range as a new range.
	 * <p>
	 * note that after doing this, the buffer range is ready for
	 * reuse in all respects.
	 *
	 * @param nestingRange range that is nested in.
	 * @param nestingOffset offset that nested range begins at
	 */
	public final void setFromNested(ValueBuffer nestingRange,
					 int nestingOffset)
	    throws com.taldevex.dbexcp.dbexcpException
	{
		// Flags are cleared before reading, so state from the previous use does not survive; the
		// collator is kept.
		reversedFlag = false;
		markedFlag = false;
		nullFlag = false;
		short nestedLength = nestingRange.getCompactShort(nestingOffset);

		if (nestedLength == 0) {
			setNull(true);
			// Only bytes is cleared. offset and length keep their old values, and byte access now
			// throws NullPointerException.
			bytes = null;
		} else {
			setBuffer(nestingRange.bytes,
				nestingRange.offset + nestingOffset
						+ sizeOfLength(nestedLength),
					nestedLength - 1);
		}
	}


	public String toString()
	{
		String result = "len: " + length + " [";

		for (int i=0; i<length; i++) {
			result += bytes[offset+i];
			if (i < length-1) {
				result += ", ";
			}
		}

		result += "] ";

		result += nullFlag;
		result += ", ";
		result += reversedFlag;

		return result;
	}

	/**
	 * benchmark for creating ValueBuffers from strings.
	 */
	public static void runBenchmark(String[] args)
	    throws com.taldevex.dbexcp.dbexcpException
	{
		// keyCount divided by elapsed milliseconds gives keys per millisecond, which equals
		// thousands per second. Under one millisecond, the division throws ArithmeticException.
		long start = java.lang.System.currentTimeMillis();
		final String keyString = "01234567890123456789012345678901234656789012345678901234567890";
		final int keyCount = 10000;

		ValueBuffer[] keys = new ValueBuffer[keyCount];
		int i = 0;

		for (i = 0; i < keyCount; i++) {
			keys[i] = new ValueBuffer(keyString);

		}
		long end = java.lang.System.currentTimeMillis();

		java.lang.System.out.println("" +
			(keyCount / 1000) + "K bufferRanges ("
			+ keys[0].getLength() + " bytes) created in "
			+ (end - start) + " ms, "
			+ (keyCount / (end - start))
			+ "K bufferRanges/second");

		System.out.println(keys[0]);
	}

	/**
	  * Writes this object to a stream
	  */
	public final void writeTo(DataOutputStream out)
		throws IOException
	{
		// Field order must match readFrom. Writes only the bytes of the range.
		out.writeInt(offset);
		out.writeInt(length);
		out.writeBoolean(nullFlag);
		out.writeBoolean(reversedFlag);
		out.writeBoolean(markedFlag);
		out.write(bytes, offset, length);
	}

	/**
	  * Reads an object from a stream
	  */
	public final void readFrom(DataInputStream in)
		throws IOException
	{
		int count = 0;

		// Fields are read in the same order writeTo writes them.
		offset = in.readInt();
		length = in.readInt();
		nullFlag = in.readBoolean();
		reversedFlag = in.readBoolean();
		markedFlag = in.readBoolean();

		byte[] newBytes = new byte[length];
		int remainCount = length;

		while (remainCount > 0) {
			// read may return fewer bytes than asked, so this loops until length bytes arrive; end
			// of stream throws EOFException.
			count = in.read(newBytes, length - remainCount, remainCount);
			if (count < 0) {
				throw new EOFException();
			}
			remainCount -= count;
		}
		bytes = newBytes;
		offset = 0;
	}


	public static String padRight(String value, int paddingSize)
	{
		StringBuffer wbuf = new StringBuffer(value);
		int i;

		// The sign is ignored, so compareTo can pass a negative difference: padRight("ab", -2)
		// gives "ab  ".
		paddingSize = java.lang.Math.abs(paddingSize);

		for (i = 0; i < paddingSize; i++) {
			wbuf.append(' ');
		}

		return wbuf.toString();
	}
	
	private void copyStateTo(ValueBuffer copyTo)
	{
		// Copies the null, reversed and marked flags and the collator, never bytes.
		copyTo.setNull(isNull());
		copyTo.setReversed(isReversed());
		copyTo.setCollator(this.getCollator());
		copyTo.setMarked(this.isMarked());
	}

       /**
	* Copy transient information of current ValueBuffer to other ValueBuffer
	*/  
    public void copyAttributesTo(ValueBuffer copyTo)
    {
        // Unlike copyStateTo, this leaves the null and marked flags alone.
        copyTo.setReversed(isReversed());
        copyTo.setCollator(this.getCollator());
    }
    
}
