/*
 * Returns DateTimeValue.currentDate() on each evaluation and ignores its arguments; the
 * constructor declares a DateTimeValue result of type code 91, and getId returns 45.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.dbexcp.dbexcpException;

public class CurrentDateFunction extends Function implements Evaluable {

	public CurrentDateFunction() throws dbexcpException {
		setResult(new DateTimeValue());
		setResultType(91);
	}

	public DataValue2 evaluate(collxnVector collxnVector) throws dbexcpException {

		DataValue2 ret = DateTimeValue.currentDate();
		return ret;
	}

	public int getId() {
		return 45;
	}
}
