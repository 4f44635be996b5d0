package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.tcheck.Visitor;

/**
* Implements the AVG() aggregate function, which returns average
* of a result set of numeric values.
*
*/
public class AverageAggregate extends SumAggregate {

	/** 
	* Attach the visitor that checks the type of the AVG() expression.
	* @return the Visitor that checks types in the average expression
	*/
	public Visitor getVisitor() {
		return new AverageAggregateCheck();
	}

	protected final void onEnd() throws dbexcpException {
		if (count > 0) {
			// The running total is divided in place by the row count. With no rows, AVG is null.
			ColumnType divisor = new ColumnType(count);
			total.divide2(total, divisor, true);
		} else {
			total.setNull(true);
		}
	}

	public int getFunctionCode() {
		return 14;
	}
}
