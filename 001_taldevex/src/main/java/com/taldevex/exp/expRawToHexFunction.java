/*
 * SQL function that turns a BLOB operand into an uppercase hexadecimal string, two characters per
 * byte, high nibble first. A null operand yields a null result, and any non-BLOB operand raises an
 * invalid operand type error. setPrecisionAndScale sizes the result the same way, doubling the
 * operand precision.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.sql.sqlDataTypeConstants;

public class expRawToHexFunction 
	extends expSQLFunction
	implements expISQLFunction {

	public dtInterface generateResult(collxnVector operandValues) 
		throws dbexcpException {

		dtString rtn;
		dtInterface result;
		dtInterface operand = getOperand(0).getData();
	
	    if (operand.isNull()) {            
           result = new dtNumber();                                     
           result.setNull(true);        
        }         
		else {
			// check the data type of the operand.
			   
			if ( !(operand instanceof dtLob)) {
				throw new dbexcpException(dbexcpException.dbexcpInvalidOperandType); 
			}

			// Being a dtLob is not enough; its SQL type must also be SQLBlob.
			if ( !(operand.getSQLType() == sqlDataTypeConstants.SQLBlob)) {
				throw new dbexcpException(dbexcpException.dbexcpInvalidOperandType); 
			}


			dtLob dtLob = (dtLob)operand;                          
			byte[] array = dtLob.getBytes();

			// Capacity is exactly two characters per byte; for example bytes 0x1F and 0xA0 give
			// "1FA0".
			StringBuffer strBuf = new StringBuffer(array.length * 2);
			for(int i = 0; i < array.length; i++) {
				// Masking with 0xf0 before shifting drops the sign bits of a negative byte; 0xA0
				// gives index 10, 'A', so indexes stay within 0 to 15.
				strBuf.append(hexDigits[(array[i] & 0xf0) >>> 4]);
				strBuf.append(hexDigits[array[i] & 0x0f]);
			}
			rtn = new dtString(strBuf.toString());
			result = rtn;
		}

		return result;       
	}

	static char[] hexDigits =
		{
  			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		};
	
	public int getFunctionID() {
		return 332;
	}



	/**
	 * Sets the precision and scale.
	 */
	public void setPrecisionAndScale(collxnVector arrayOfExp, dtInterface data) {                                       
		// Null operand data gives precision 0. Otherwise precision doubles and is capped at
		// Short.MAX_VALUE, so 20000 becomes 40000 and then 32767.
		int precision;

		// the operand's data may be null
		expInterface expression = (expInterface)arrayOfExp.elementAt(0);
		dtInterface d = expression.getData();
		if (d == null) {
			precision = 0;
		}
		else {
			int precFromData = 0;
			precFromData = expression.getData().getPrecision();
			
			// two hex characters per byte
			precision = precFromData * 2 ;
		}

		if (precision > Short.MAX_VALUE) {
			precision = Short.MAX_VALUE;
		}
		data.setPrecision(precision);
		// the scale is always zero
		data.setScale(0);
	}	
}
