package com.taldevex.exp;

import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.dbexcp.dbexcpException;

public class CountFunction extends BufferedFunction {
	public void markDone() { done = true; }
	protected final void onRecord(DataValue result) {}
	protected final void onEnd() {}
	protected final DataValue getDefaultResult() throws dbexcpException { return new ColumnType(count); }
	protected final void onReset() {}
	public int getFunctionCode() { return 40; }
}
