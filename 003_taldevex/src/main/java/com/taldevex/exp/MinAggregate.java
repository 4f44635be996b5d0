/*
 * Tracks one held value over rows: onStart, which must run first because minValue starts null,
 * builds it from the operand's type, length and scale; accumulate copies the operand's bytes into
 * it; emitResult returns it.
 */
package com.taldevex.exp;

import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.TypeChecker;

public class MinAggregate  extends AggregateFunction
{
	private ValueSource minValue = null;

	public TypeChecker createState()
	{
		return new ObjectBinderG();
	}

	protected final void accumulate(ValueSource newValue) 
        throws dbexcpException
    {
		// Row 0 always copies; later rows copy only when the held value's compareTo against the
		// operand is negative.
		if( (rowCount == 0) || (minValue.compareTo(getOperand()) < 0) )
  			minValue.setBuffer(getOperand().getValue().getInputStream());
	}

	protected final void onEnd() throws dbexcpException {}

	protected final ValueSource emitResult() 
        throws dbexcpException
    {
		return minValue;
	}

	protected final void onStart() throws dbexcpException
    {
		minValue = ValueBase.createValue(getTypeCode(),
										 getOperand().getLength(),
										 getOperand().getScale());
	}
	
	public int getId() 
	{
		return 117; 
	}
}
