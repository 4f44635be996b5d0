/*
 * Returns DateTimeValue.currentTimestamp() on each evaluation and ignores its arguments; the
 * constructor declares a DateTimeValue result of type code 93, and getId returns 48.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.dbexcp.dbexcpException;

public class CurrentTimestampFunction extends Function implements Evaluable {

	public CurrentTimestampFunction() throws dbexcpException {
		setResult(new DateTimeValue());
		setResultType(93);
	}

	public DataValue2 evaluate(collxnVector collxnVector) throws dbexcpException {
		DataValue2 ret = DateTimeValue.currentTimestamp();
		return ret;
	}

	public int getId() {
		return 48;
	}
}
