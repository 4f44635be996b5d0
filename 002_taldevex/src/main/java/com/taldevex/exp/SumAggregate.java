package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.tcheck.Visitor;

/**
* Implements the SUM() aggregate function, which returns the sum 
* of a result set of numeric values.
*
*/
public class SumAggregate extends BufferedFunction {

	/**
	* Running total of the aggregate.
	*/
	protected ColumnType total = null;

	/** 
	* Attach the Visitor that checks an aggregate expression.
	* @return the Visitor that verifies the types in the aggregate
	*/
	public Visitor getVisitor() {
		return new SumAggregateCheck();
	}

	protected final void onRecord(DataValue record) throws dbexcpException {
		// record must be a ColumnType. The sum is accumulated into total in place.
		total.add2(total, (ColumnType)record, true);
	}

	protected final DataValue getDefaultResult() throws dbexcpException {
		// With no rows, SUM yields null rather than 0.
		if (count == 0)
			total.setNull(true);
		return total;
	}

	protected final void onReset() throws dbexcpException {
		total = (ColumnType)AbstractDataValue.createValue(getTypeCode(),
				getValue().getSize(),
				getValue().getPrecision(),
				getValue().getScale());	
		// Starts at 0 with the null flag cleared, so the first add works on a real number. total
		// is null until this runs.
		total.setFromInt(0, false);
		total.setNull(false);
	}	

	public int getFunctionCode() {
		return 186;
	}
}
