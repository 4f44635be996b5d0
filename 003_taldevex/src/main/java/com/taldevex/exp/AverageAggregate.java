/*
 * Builds on the SumAggregate running total: when input ends, onEnd divides that total in place by
 * the row count, for example 10 over 4 rows divided by "4", or marks it null when there were no
 * rows.
 */
package com.taldevex.exp;

import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.TypeChecker;

public class AverageAggregate extends SumAggregate {

	public TypeChecker createState() {
		return new ObjectBinderI();
	}

	protected final void onEnd() 
		throws dbexcpException
	{
		if (rowCount > 0) {
			SqlDecimal rowCountDecimal = new SqlDecimal
												  (Integer.toString(rowCount));
			sum.divideRounded(sum, rowCountDecimal, true);
		}
		else {
			sum.setBufferNull(true);
	
		}
	}

	public int getId() {
		return 14; 
	}
}
