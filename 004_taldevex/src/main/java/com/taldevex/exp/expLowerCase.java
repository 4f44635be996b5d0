package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;

/**
 * The LOWERCASE expression operator. The LOWERCASE expression operator 
 * converts all characters of the expression to their corresponding 
 * lower case values.
 * <BR><BR>
 * Types allowed: <BR>
 * String <BR><BR>
 * @see expLowerCaseFactory
 */
public class expLowerCase extends expSQLFunction implements expISQLFunction {
 
	public dtInterface generateResult(collxnVector operandValues) throws dbexcpException {

		dtInterface expOp = (dtInterface)operandValues.elementAt(0);

		// A null string stays null, so no NPE is thrown by toLowerCase.
		String expData = expOp.convertToString();
   		// The conversion uses the default locale of the JVM.
   		return new dtString((expData == null ? null : expData.toLowerCase()));
	}

    public int getFunctionID() {
        return parseConstants.PARSE_TYPE_LOWER;
    }

}
