package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;

/**
 * A function that trims a character from the start, the end or both ends
 * of a string.
 * 
 *
 */
public class TrimFunction extends Function implements Evaluable {
	/**
	 * Trims the first character of the first argument from the second
	 * argument; the result is null if either argument is null.
	 *
	 * @param args a <code>Vector</code> of arguments
	 * @return a <code>DataValue</code> result
	 * @exception dbexcpException if an error occurs
	 */
	public DataValue evaluate(collxnVector args) throws dbexcpException {

		DataValue result;
		DataValue lit = (DataValue) args.elementAt(0);
		DataValue val = (DataValue) args.elementAt(1);
		if (lit.isNull() || val.isNull()) {
			result = new StringValue();
			result.setNull(true);
		} else {
			String trimVal = val.getString();
			String literal = lit.getString();
			// An empty trim literal falls back to a space, so charAt(0) below cannot fail.
			if (literal.length() == 0) {
				literal = " ";
			}
			// Only the first character of the literal is used; for "xy" only 'x' is trimmed.
			char ch = literal.charAt(0);
			switch (mode) {
			case 112 : // leading
				trimVal = ltrim(trimVal, ch);
				break;
			case 195 : // trailing
				trimVal = rtrim(trimVal, ch);
				break;
			// Any mode other than the two above trims both ends, including the initial value.
			default :
				trimVal = rtrim(trimVal, ch);
				trimVal = ltrim(trimVal, ch);
			}
			result = new StringValue(trimVal);
		}
		return result;
	}
	/**
	  * Left Trims string.
	  *
	  * @param value a <code>String</code> argument
	  * @param ch the character to remove
	  */
	public String ltrim(String value, char ch) {
		int len = value.length();
		int idx = 0;
		// Stops at the first other character; a string made only of ch yields "".
		while (idx < len && value.charAt(idx) == ch) {
			idx++; // ignore ch
		}
		return value.substring(idx);
	}

	/**
	  * Right Trims string.
	  *
	  * @param value a <code>String</code> argument
	  * @param ch the character to remove
	  */
	public String rtrim(String value, char ch) {
		int len = value.length();
		len--;
		// Walks back from the last index; if every character is ch, len ends at -1 and the result
		// is "".
		while (len >= 0 && value.charAt(len) == ch) {
			len--;
		}
		return value.substring(0, len +1);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Returns the function id used by <code>ExpressionManager</code>.
	 *
	 * @return a function id
	 */
	public int getId() {
		return 198;
	}
	/**
	 * The initial mode matches neither case, so an unset mode trims both ends.
	 */
	private int mode = 21; // handled by the default case: trims both ends
}
