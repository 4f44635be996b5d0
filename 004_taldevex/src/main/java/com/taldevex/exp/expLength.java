package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;

/**
 * The LENGTH expression operator. The LENGTH expression operator returns the
 * length of the string in number of characters. 
 * <BR><BR>
 * Types allowed: <BR>
 * String <BR><BR>
 * @see expLengthFactory
 */
public class expLength extends expSQLFunction implements expISQLFunction {

    /**
     * Return the length of the string.
     *
     * @return The length of the string in number of characters.
     */
	public dtInterface generateResult(collxnVector operandValues) throws dbexcpException {

		// The operand may be a LOB or plain data, and the type is tested before it is cast.
		Object operand = operandValues.elementAt(0);

		int argLen = 0;
		if (operand instanceof dtLob){
			dtLob lobData = (dtLob)operand;
			// A NULL operand is made NULL by expSQLFunction before this; a null range here counts 0.
			if (lobData.getLobAccess().getBufferRange().isNull()) {
				return new dtNumber(new Integer(0).toString());
			}
			argLen = lobData.getLobAccess().getLobLength();
		} else {
			dtInterface arg = (dtInterface)operand;
			if (arg.getBufferRange().isNull()) {
				return new dtNumber(new Integer(0).toString());
			}
			// This counts the Java chars of the string form, so a character outside the BMP counts
			// as 2.
			argLen = arg.toString().length();
		}
		return new dtNumber(new Integer(argLen).toString());
	}

    public int getFunctionID() {
        return 281;
    }

}
