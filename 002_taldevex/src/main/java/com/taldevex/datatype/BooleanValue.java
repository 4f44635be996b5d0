package com.taldevex.datatype;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;

/**
 * An object which represents the boolean type.  This has the
 * standard defined values of true, false and NULL.
 *
 */
public class BooleanValue
	extends AbstractDataValue
	implements parseConstants, TypeConstants {

	private int precisionLength = 0;
	/**
	 * Label text is not used by the methods shown.
	 */
	private static String TRUE_LABEL = "UNKNOWN";

	public BooleanValue() throws dbexcpException {

		// One byte holds the value: 1 true, 2 false, so a fresh zero byte is neither.
		this.setBuffer(new BufferPage(new byte[1]));

	}

	/**
	 * Accepts TRUE, FALSE or NULL in any case; other text raises 25005.
	 */
	public BooleanValue(String original) throws dbexcpException {
		boolean value;

		// a missing or NULL literal gives a null value
		if (original == null || original.toUpperCase().compareTo("NULL") == 0) {
			this.setNull(true);
			return;
		}

		if (original.toUpperCase().compareTo(TRUE_TEXT) == 0) {
			value = true;
		} else if (original.toUpperCase().compareTo(FALSE_TEXT) == 0) {
			value = false;
		} else {
			throw new dbexcpException(25005, original);
		}
		
		this.setBuffer(new BufferPage(new byte[1]));
		this.setValue(value);

	}
	
	public BooleanValue(int truthValue) throws dbexcpException {
		
		// 3 gives null and 1 gives true; any other number leaves the zero byte, which booleanValue
		// reads as false.
		if (truthValue == 3) {
			this.setBuffer(BufferPage.createNull());
		} else {
			this.setBuffer(new BufferPage(new byte[1]));
			if (truthValue == 1) {
				this.setValue(true);
			}
		}
	}

	/**
	 * @return int
	 */

	public int getTypeId() {
		return 3;
	}

	/**
	 * @return boolean
	 */
	public boolean booleanValue() {

		return getBuffer().getByte(0) == 1;
	}

	/**
	 * @return int
	 */

	public int getLength() {
		return precisionLength;
	}

	/**
	 * @return int
	 */
	public int getMaxWidth() {
		return 7; //max length
	}

	/**
	 * @param char[]
	 * @param int
	 * @return boolean
	 */

	public static BooleanValue parseBoolean(char tkn[], int s, boolean flg)
		throws dbexcpException {
			
		char c;
		StringBuffer sb = new StringBuffer();
		int ptr = s;
		int len = 0;
		
		BooleanValue returnValue = null;
		// Only an exact four-character NULL tail matches; "NULLX" falls through to the letter
		// scan.
		if ((tkn.length-s == 4) && (new String(tkn, s, 4).toUpperCase().compareTo("NULL") == 0)) {
			returnValue = new BooleanValue();
			returnValue.setNull(true);
			returnValue.precisionLength = 4;
			return returnValue;
		}
			

		//get the alpha token and check if in TRUE or FALSE format
		while (ptr < tkn.length) {
			c = tkn[ptr];
			if (!isLetter(c)) {
				break;
			} else {
				sb.append(c);
			}
			ptr++;
			len++;
		}

		if (sb.length() > 0) {
			//take the upper case of the false or true
			String original = sb.toString().toUpperCase();

			if (original.compareTo(TRUE_TEXT) == 0 || original.compareTo(FALSE_TEXT) == 0) {
				if (!flg || original.length() == tkn.length - s) {
					returnValue = new BooleanValue(original);
					returnValue.setSqlType(16);
					returnValue.setSize(1);
					returnValue.precisionLength = len;
				}
			} else {
				returnValue = null;
			}
		}

		return returnValue;
	}

	/**
	 * @param boolean
	 */

	public void setValue(boolean value) {
		getBuffer().setByte(0, (byte)(value ? 1 : 2));
		getBuffer().setNull(false);
	}

	/**
	 * @return String:  the textual equivalent
	 * NULL, TRUE or FALSE
	 */
	public String toString() {
		String bs = null;
		if (isNull()) {
			bs = "NULL";
		} else if (this.booleanValue()) {
			bs = TRUE_TEXT;
		} else {
			bs = FALSE_TEXT;
		}
		return bs;
	}

	public Object toObject() throws dbexcpException {
		if (this.isNull())
			return null;
		else
			return new Boolean(this.booleanValue());
	}

	/**
	 * @param char
	 * @return boolean
	 */

	private static boolean isLetter(char ch) {
		return (('a' <= ch && ch <= 'z') || ('A' <= ch && ch <= 'Z'));
	}
}
