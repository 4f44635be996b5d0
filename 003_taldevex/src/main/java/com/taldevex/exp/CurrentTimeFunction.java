/*
 * Returns DateTimeValue.currentTime() on each evaluation and ignores its arguments; the
 * constructor declares a DateTimeValue result of type code 92, and getId returns 47.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.dbexcp.dbexcpException;

public class CurrentTimeFunction extends Function implements Evaluable {

	public CurrentTimeFunction() throws dbexcpException {
		setResult(new DateTimeValue());
		setResultType(92);
	}

	public DataValue2 evaluate(collxnVector collxnVector) throws dbexcpException {

		DataValue2 ret = DateTimeValue.currentTime();
		return ret;
	}

	public int getId() {
		return 47;
	}
}
