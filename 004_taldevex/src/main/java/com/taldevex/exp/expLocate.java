package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

/**
 * <BR>
 * The LOCATE expression operator. The LOCATE expression operator returns the
 * position of the string to be located starting from the specified 
 * position.
 * <BR><BR>
 * Types allowed: <BR>
 * String <BR> String <BR> int <BR><BR>
 * @see expLocateFactory
 */
public class expLocate extends expSQLFunction implements expISQLFunction {

	public dtInterface generateResult(collxnVector operandValues) throws dbexcpException {

		dtInterface arg1 = (dtInterface)operandValues.elementAt(0);		
		String substr = arg1.convertToString();
		dtInterface arg2 = (dtInterface)operandValues.elementAt(1);

		String mystr = arg2.convertToString();

		dtNumber param3 = (dtNumber)operandValues.elementAt(2);
		int startpos = param3.intValue();


		// The start position is 1-based while Java indexOf is 0-based. For example,
		// LOCATE('b','abc',1) searches from index 0, finds index 1 and returns 2. If nothing is
		// found the result is 0.
		int locate = mystr.indexOf(substr, startpos - 1);
		if (locate == -1) {
			return new dtNumber(0);
		}
		return new dtNumber(locate + 1);
	}

    public int getFunctionID() {
        return 284;
    }

}
