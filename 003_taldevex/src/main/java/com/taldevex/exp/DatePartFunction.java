/*
 * Extracts one date or time field from a datetime value as a number, with the field chosen by a
 * numeric code in the first argument.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;

public class DatePartFunction extends Function 
    implements parseConstants, Evaluable 
{
	public ValueSource evaluate(collxnVector parms) 
		throws dbexcpException
	{
		ValueSource   resultValue = null;
		ValueSource   datePart    = (ValueSource) parms.elementAt(0);
		ValueSource   datetime    = (ValueSource) parms.elementAt(1);

		// Both argument types are checked before nulls are checked, so a wrong-typed argument
		// raises 78006 even when it is null; the parameter names which argument failed.
		if (!(datetime instanceof DatetimeValue)) 
        {
            Object[] oParms = {"second"};
			throw new dbexcpException(78006, 
										 oParms);
        }
			
		if (!(datePart instanceof SqlDecimal)) 
        {
            Object[] oParms = {"first"};
			throw new dbexcpException(78006, 
										 oParms);
        }

		// to return null if specified argument of function is empty
		if ( datePart.isNull()  || datetime.isNull()     )  {
			resultValue = new SqlDecimal();
			resultValue.setBufferNull(true);
			return resultValue;
		}

		int intDatePart = ((SqlDecimal) datePart).toInt();
		DatetimeValue dtValue = (DatetimeValue)datetime;
		int intDateTimeFieldValue = 0;

		// the date part is given as a parser token id
		switch (intDatePart) {
 			// A code that matches no case leaves the field at 0, so the result is 0 rather than an
 			// error.
 			case 52:
				intDateTimeFieldValue = dtValue.getYear();
				break;
			case 94:
				intDateTimeFieldValue = dtValue.getMonth();
				break;
			case 119:
				intDateTimeFieldValue = dtValue.getDay();
				break;
			case 121:
				intDateTimeFieldValue = dtValue.getHour();
				break;
			case 172:
				intDateTimeFieldValue = dtValue.getMinute();
				break;
			case 219:
				intDateTimeFieldValue = dtValue.getSecond();
				break;
		}	//switch
		// The field value becomes a decimal through its string form, for example month 7 becomes
		// SqlDecimal "7", and is then given type code 4.
		resultValue = new SqlDecimal(String.valueOf
										(intDateTimeFieldValue));
		resultValue.setTypeCode(4);

		return resultValue;
	}

	public int getId() { return 76; }

}	//DatePartFunction
