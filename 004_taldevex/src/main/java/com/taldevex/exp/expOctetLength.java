package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;

/**
 * The OCTETLENGTH expression operator. It  returns the length of the string in
 * number of bytes.
 * <BR><BR>
 * Types allowed: <BR>
 * String <BR><BR>
 * @see expOctetLengthFactory
 */
public class expOctetLength extends expSQLFunction implements expISQLFunction {

    /**
     * Return the length of the string in number of bytes.
     *
     * @return The length of the string in number of bytes.
     */
	public dtInterface generateResult(collxnVector operandValues) throws dbexcpException {

		Object operand = operandValues.elementAt(0);
		int retVal = 0;		
		if (operand instanceof dtLob){
			dtLob lobData = (dtLob)operand;
			// A null LOB yields SQL NULL here, while LENGTH returns 0 for the same case.
			if (lobData.getLobAccess().getBufferRange().isNull()) {
				dtBase retData =  new dtNumber();
				retData.setNullBufferRange();
				return retData;
			}
			retVal = lobData.getLobAccess().getLobLength();
		}else{
			// Any non-LOB operand must be a dtString, or the cast throws. Its length is the count
			// of the UTF-8 bytes the value is stored as.
			dtString arg = (dtString)operand;
			retVal = arg.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
		}

		return new dtNumber(new Integer(retVal).toString());
	}

    public int getFunctionID() {
        return parseConstants.PARSE_TYPE_OCTETLENGTH;
    }

}
