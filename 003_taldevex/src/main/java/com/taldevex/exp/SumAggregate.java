/*
 * Sums decimal rows into one SqlDecimal: onStart, which must run before accumulate, creates it
 * from the operand's type, length and scale and sets it to 0.0; accumulate adds each row in place
 * with rounding; emitResult returns it.
 */
package com.taldevex.exp;

import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.TypeChecker;

public class SumAggregate extends AggregateFunction {
	protected SqlDecimal sum = null;

	public TypeChecker createState() {
		return new ObjectBinderH();
	}

	protected final void accumulate(ValueSource newValue) 
		throws dbexcpException
	{
		sum.addRounded(sum, (SqlDecimal)newValue, true);
								
	}

	protected final ValueSource emitResult() 
		throws dbexcpException
	{
		// With no rows the total is marked null instead of reporting 0.
		if (rowCount == 0) sum.setBufferNull(true);
		return sum;
	}

	protected final void onStart() 
		throws dbexcpException
	{
		sum = (SqlDecimal) ValueBase.createValue(getTypeCode(),
										 getOperand().getLength(),
										 getOperand().getScale());
		sum.setFromString("0.0", false);
		sum.setBufferNull(false);
	}

	public int getId() {
		return 186;
	}
}
