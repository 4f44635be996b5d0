package com.taldevex.exp;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.query.QueryCostPlan;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.ExternalSorter;
import com.taldevex.sort.Sorter;

import java.text.Collator;

/**
* This is the base class for bufferable functions implementations.
* All bufferable functions are derived from this base class
*/
public abstract class BufferedFunction extends FunctionBase {
	private boolean bufferEnabled = false;
	protected boolean done = false;
	protected long count = 0;
	protected boolean finished = false;
	protected boolean initialized = false;

	private boolean errorRaised = false;
	private boolean autoCommit = false;

	private boolean skipSort = false;
	private boolean sorted = false;
	private Sorter sorter = null;
	private QueryCostPlan outputFilter = null;
	protected Collator collator = null;

	public final ColumnExpression getCursorNode() {
		if (bufferEnabled) {
			Operand opd = getOperand(0);
			if (opd instanceof ColumnExpression)
				return (ColumnExpression) opd;
		}
		return null;
	}
	public final boolean sameFlags(Operand other) {
		return bufferEnabled == ((BufferedFunction) other).bufferEnabled && done == ((BufferedFunction) other).done;
	}
	public final void disableSort() { skipSort = true; }
	public final void finish() throws dbexcpException {
		if (bufferEnabled && !skipSort && !sorted && initialized) {
			sorter.sort();
			getOperand(0).setActive(false);
			sorted = true;
			DataValue result = AbstractDataValue.createValue(
				getValue().getSqlType(),
				getValue().getSize(),
				getValue().getPrecision(),
				getValue().getScale());
			// feed the sorted values through evaluate()
			collxnIEnumerator tuples = sorter.getEnumerator();
			while (tuples.hasMoreElements()) {
				result.setBuffer((BufferPage) ((BTreeTuple) tuples.nextElement()).getKeyElements().nextElement());
				evaluate(result);
			}
			sorter.cleanup();
			sorter = null;
		}
		finished = true;
		onEnd();
	}
	public final DataValue getOutput() throws dbexcpException { return evaluate((DataValue) null); }
	// evaluate always starts from the first operand
	public final DataValue evaluate(DataValue opd) throws dbexcpException {
		Operand operand = getOperand(0);
		DataValue arg = null;
		if (opd == null)
			arg = operand.getValue();
		else
			arg = opd;
		if (!initialized && !finished) {
			autoCommit = getSession().getCurrentSession().getInternal();
			arg.getBuffer().extendEnd(arg.getCapacity());
			collator = arg.getCollator();
			if (collator != null)
				arg.getBuffer().setCollator(collator);
			if (bufferEnabled && !skipSort) {
				collxnVector descOpd = new collxnVector(1);
				descOpd.addElement(operand);
				sorter = ExternalSorter.createSorter(
					descOpd,
					ExternalSorter.estimateTotalSize(descOpd, 1),
					outputFilter.getBaseCount());
			}
			initialized = true;
		}
		if (finished)
			return getDefaultResult();
        boolean argNull = arg.isNull();
        DataValue value = getValue();
        // NULL values cause warnings
        if (argNull && !errorRaised && !autoCommit) {
            dbexcpException warning =
                new dbexcpException(1008);
			getSession().getCurrentSession().addWarning(warning);
            errorRaised = true;
        }
		// until sorted, values are only collected in the sorter
		if (bufferEnabled && !skipSort && !sorted) {
			if (!argNull || autoCommit) {
				operand.compute();
				BTreeTuple node = new BTreeTuple(1);
				node.addKey(operand.getValue().getBuffer());
				node.resolveKeys();
				sorter.add(node);
			}
			return value;
		}
		if (bufferEnabled && (
					(argNull && !autoCommit) || 
					(
                     value.getBuffer() != null && 
		             (value.getBuffer().compareTo(arg.getBuffer()) == 0))))
			return value;
		if (!argNull || autoCommit) {
            if (skipSort)
                value.setBuffer(arg.getBuffer().copy());
			else
                value.setBuffer(arg.getBuffer());
		}
		if (done || !argNull)
			onRecord(arg);
		if (done || !argNull || autoCommit)
			count++;
		return value;
	}
	public final boolean isBuffered() { return bufferEnabled; }
	public final boolean isFlagged() { return done; }
	public final void setCount(long cnt) { count = cnt; }
	public final void reset() throws dbexcpException {
		initialized = false;
		sorted = false;
        getValue().setBuffer((BufferPage) null);
		resetState();
	}
	public final void enableBuffer() { bufferEnabled = true; }
	public final Collator getCollator() { return collator; }
	public final QueryCostPlan getFilter() { return outputFilter; }
	public final void setFilter(QueryCostPlan filter) { outputFilter = filter; }
	// overrides
	protected void onRecord(DataValue result) throws dbexcpException {}
	protected void onEnd() throws dbexcpException {}
	protected DataValue getDefaultResult() throws dbexcpException { return null; }
	protected void onReset() throws dbexcpException {}

	// clears the running count and state
	private final void resetState() throws dbexcpException {
		count = 0;
		finished = false;
		errorRaised = false;
		onReset();
	}

	private sessionManager getSession() { return sessionManager.getSessionManager(); }
}
