package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.tcheck.Visitor;

/**
* Aggregate function that keeps one value of a result set, replacing it
* whenever it compares greater than the current row's value.
*
*/
public class MaxAggregate extends BufferedFunction {

	private DataValue current = null;

	public MaxAggregate() {
	}

	/** 
	* Attach the Visitor that checks an aggregate expression.
	* @return the Visitor that verifies the types in the aggregate
	*/
	public Visitor getVisitor() {
		return new ScalarTypeFunction();
	}

	/**
	 * The row value is read from getValue(), not from the record parameter.
	 */
	protected final void onRecord(DataValue record) throws dbexcpException {
		// A null current always takes the row's value. A duplicate of the row's buffer is kept,
		// not the buffer itself.
		if (current.isNull() || (current.compareTo(getValue()) > 0))
			current.setBuffer(getValue().getBuffer().duplicate());
	}

	protected final void onEnd() throws dbexcpException {
	}

	protected final DataValue getDefaultResult() throws dbexcpException {
		// Returns the same object that onReset() replaces.
		return current;
	}

	protected final void onReset() throws dbexcpException {
		// Must run before onRecord(); otherwise current is still null and onRecord throws
		// NullPointerException.
		current = AbstractDataValue.createValue(getTypeCode(),
				getValue().getSize(),
				getValue().getPrecision(),
				getValue().getScale());
	}

	public int getFunctionCode() {
		return 118;
	}
}
