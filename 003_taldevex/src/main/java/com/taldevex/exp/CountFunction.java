package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.NumericValue;

/**
 * A stand in class for SQL COUNT expressions.
 *
 */
public class CountFunction extends AggregateFunction {

	/**
	 * Sets the sorted flag, so that null values are counted as well.
	 */
	public void markSorted() {
		// With sorted set, AggregateFunction counts null values too, so the count includes nulls.
		sorted = true;
	}

	/**
	 * Initializes the ingredients needed to calculate the count.
	 */
	protected final void onStart() {
	}

	/** 
	  * Accepts and processes the next value of the aggregate function.
	  *
	  * @param val the next value
	  */
	protected final void accumulate(DataValue val) {
		//
		// The rowCount in the parent class, AggregateFunction, is incremented
		// for every value accumulated.
		//
	}

	/**
	 * Finishes the accumulation; nothing is left to do for a count.
	 *
	 */
	protected final void onEnd() {
	}

	/**
	 * Returns the count as the aggregate value of the function.
	 *
	 */
	protected final DataValue emitResult() throws dbexcpException {
		// The count is just the rowCount kept by AggregateFunction, so accumulate needs no work
		// here.
		DataValue result = new NumericValue(Integer.toString(rowCount));
		return result;
	}

	/**
	 * Get the function id for this expression.
	 *
	 */
	public int getId() {
		return 40;
	}
}
