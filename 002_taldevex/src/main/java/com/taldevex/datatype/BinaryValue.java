package com.taldevex.datatype;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.util.utilByteBuffer;

/**
 * A representaion of binary types.  This is used to represent binary types in the system.
 *
 *
 */
public class BinaryValue extends AbstractDataValue {
	private int length = 0;

	public BinaryValue() {
	}

	//*****Constructors

	public BinaryValue(byte[] original) throws dbexcpException {
		BufferPage b = (original == null ? BufferPage.createNull() : new BufferPage(original));

		setBuffer(b);
		setSize(b.getLength());

	}

	public BinaryValue(byte[] original, int size) throws dbexcpException {
		this.setBuffer(new BufferPage(original, 0, size));
		setSize(size);
	}

	/**
	 * @param byte[]
	 * @return String
	 */
	public static String toHexLiteral(byte value[], int start, int stop) {
		StringBuffer buffer = new StringBuffer();
		buffer.append('X');
		buffer.append('\'');
		int temp;
		int mask = 0xFF;
		for (int i = start; i < start + stop; i++) {
			temp = (int) value[i] & mask; //zero extend out out the ms bits of the byte
			if (temp < 16) {
				buffer.append('0'); //pad with a zero if the value is a single hex digit
			}
			buffer.append(Integer.toHexString(temp));
		}
		buffer.append('\'');
		return new String(buffer.toString());
	}

	/**
	 * @return int
	 */

	public int getTypeId() {
		return 5;
	}

	/**
	 * @return int
	 */

	public int getLength() {
		return length;
	}

	/**
	 * @return int
	 */
	public int getMaxWidth() {
		return getSize();
	}

	/**
	 * @param char[]
	 * @param int
	 * @param boolean
	 * @return BinaryValue
	 */

	public static BinaryValue parseBinary(final char data[], int offset, boolean flag)
		throws dbexcpException {

		int len;
		int cp = offset;

		BinaryValue bString = null;
		int hexTokenKindLength = 0;

		// check for x'...
		if (cp + 2 >= data.length || ((data[cp] != 'X' && data[cp] != 'x') || data[cp + 1] != '\'')) {
			return bString;
		} else {
			cp += 2;
			hexTokenKindLength = 3;
		}

		//Accumulate the hex digits into an ByteBuffer
		utilByteBuffer hexLit = new utilByteBuffer();
		StringBuffer sb = new StringBuffer();
		int bs;
		try {
			len = data.length;
			// Digits are read in pairs, so an odd count or non-hex digit raises 10014.
			while (cp + 1 < len && (data[cp] != '\'') && data[cp + 1] != '\'') {
				sb.append(data[cp]);
				sb.append(data[cp + 1]);
				bs = Integer.parseInt(sb.toString(), 16);
				hexLit.append(bs);
				sb.setLength(0);
				cp += 2;
				hexTokenKindLength += 2;
			}
		} catch (NumberFormatException ne) {
			throw new dbexcpException(10014, sb.toString());
		}

		if (cp < data.length && data[cp] == '\'') {
			bString = new BinaryValue(hexLit.getBytes());
			bString.setSqlType(121);
			bString.length = hexTokenKindLength;
			// With flag set the literal must end exactly at the array's end, else the result is
			// null.
			if (flag && (cp + 1) != data.length) {
				bString = null;
			}
		} else {
			throw new dbexcpException(10014, sb.toString());
		}
		return bString;
	}

	/**
	 * @return String
	 */

	public String toString() {
		return toHexLiteral(this.getBuffer().getBytes(), getBuffer().getOffset(), getBuffer().getLength());
	}
}
