/*
 * Tracks one held value over rows: onStart, which must run first because maxValue starts null,
 * builds it from the operand's type, length and scale; accumulate copies the operand's bytes into
 * it; emitResult returns it.
 */
package com.taldevex.exp;

import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.TypeChecker;

public class MaxAggregate extends AggregateFunction
{
	private ValueSource maxValue = null;

	public TypeChecker createState()
	{
		return new ObjectBinderF();
	}

	protected final void accumulate(ValueSource newValue) 
        throws dbexcpException
    {
		// Row 0 always copies; later rows copy only when the held value's compareTo against the
		// operand is positive.
		if((rowCount == 0) || (maxValue.compareTo(getOperand()) > 0))
        {
  			maxValue.setBuffer(getOperand().getValue().getInputStream());
        }
	}

	protected final void onEnd() throws dbexcpException{}

	protected final ValueSource emitResult() 
        throws dbexcpException
    {
		return maxValue;
	}

	protected final void onStart() 
        throws dbexcpException
    {
		maxValue = ValueBase.createValue(getTypeCode(),
										 getOperand().getLength(),
										 getOperand().getScale());
	}

	public int getId() 
	{ 
		return 118; 
	}
}
