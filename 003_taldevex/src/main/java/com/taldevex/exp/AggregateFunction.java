package com.taldevex.exp;

import com.taldevex.btree.IndexKey;
import com.taldevex.buffer.DataBuffer;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DataValueFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.Sorter;

import java.text.Collator;

/**
 * This an abstract base class for groupable aggregate functions used in 
 * SQL expressions.
 *
 */
public abstract class AggregateFunction extends Function {

	/**
	 * Returns the first argument when this aggregate is grouped and that
	 * argument is a SelectExpression; otherwise returns null.
	 */

	public final SelectExpression getSourceRow() {
		if (!grouping) {
			return null;
		}
		Expression child = childAt(0);
		if (child instanceof SelectExpression) {
			return (SelectExpression) child;
		}
		return null;
	}
	/**
	 * Compares the grouping and sorting flags with another aggregate.
	 *
	 * @return true if both flags match those of the given aggregate
	 */

	public final boolean acceptsChild(Expression child) {
		// The child must be an AggregateFunction, or the cast throws.
		return grouping == ((AggregateFunction) child).grouping
			   && sorted == ((AggregateFunction) child).sorted;
	}

	/**
	 * Disables sorting for this expression.
	 */

	public final void disableSort() {
		sortDisabled = true;
	}

	/**
	 * Finish the accumulation of the aggregate.
	 */

	public final void finish() throws dbexcpException {
		if (grouping) {
			if (!sortDisabled
				&& !sortDone) {
				// Nothing was ever evaluated if not initialized, so there is no sorter to drain.
				if (initialized) {
					sorter.sort();
					// The child is disabled so the replay below does not recompute it; sortDone
					// makes evaluate accumulate instead of sorting again.
					childAt(0).setEnabled(false);
					sortDone = true;
					// Counts gathered while feeding the sorter are cleared before the sorted
					// values are replayed.
					resetState();
					// feed the sorted values through evaluate
					DataValue firstval = DataValueFactory.createValue(getValue().getType(), getValue().getSize(), getValue().getScale());
					collxnVector args = new collxnVector();
					args.addElement(firstval);
					collxnIEnumerator results = sorter.getResults();
					while (results.hasMoreElements()) {
						IndexKey key = (IndexKey) results.nextElement();
						// Sorted keys reach evaluate in order, so the grouped duplicate check only
						// has to compare with the previous value.
						firstval.setData((DataBuffer) key.getValues().nextElement());
						evaluate(args);
					}
					sorter.cleanup();
					sorter = null;
				}
			}
		}
		// Set before onEnd, so later evaluate calls return emitResult directly.
		finished = true;
		onEnd();
	}

	/**
	 * Consume and accumulate a series of values in order to calculate the
	 * aggregate.
	 *
	 * @param arguments
	 * @exception dbexcpException if an error occurs
	 */
	public final DataValue evaluate(collxnVector arguments) throws dbexcpException {

		DataValue val = (DataValue) arguments.elementAt(0);
		Expression arg = childAt(0);
		// First-call setup builds the sorter while grouped so incoming values can be buffered.
		if (!initialized && !finished) {
			collator = val.getCollator();
			if (collator != null) {
				val.getData().setCollator(collator);
			}
			if (grouping && !sortDisabled) {
				collxnVector vals = new collxnVector();
				vals.addElement(arg);
				sorter = CompositeExpression.createSorter(vals, 1000L);
			}
			resetState();
			initialized = true;
		}
		if (finished) {
			return emitResult();
		}
		boolean nullCheck = val.isNull();
		DataValue result = getValue();
		// The null warning is added to the session only once per aggregation run.
		if (nullCheck && !warned) {
			dbexcpException excp = new dbexcpException(1008);
			sessionManager.getSessionManager().getCurrentSession().addWarning(excp);
			warned = true;
		}
		// while grouped and not yet sorted, values only go to the sorter
		if (grouping && ! sortDisabled && ! sortDone) {
			if (! nullCheck) { // grab the value
				arg.compute();
				IndexKey key = new IndexKey();
				key.addValue(arg.getValue().getData());
				key.complete();
				sorter.add(key);
			}
			return result;
		}
		// while grouped, nulls and repeated values are skipped
		if (grouping && (nullCheck || (result.getData() != null && result.getData().compareTo(val.getData()) == 0))) {
			return result;
		}
		if (!nullCheck) { 
			// With sorting disabled the data is copied, since the stored value is kept to compare
			// against the next one.
			if (sortDisabled) {
				result.setData(val.getData().copy()); 
			} else {
				result.setData(val.getData());
			}
		}
		// Nulls are counted only when sorted is set.
		if (sorted || (! nullCheck)) {
			accumulate(val);
			rowCount++;
		}
		return result;
	}

	/**
	 * Returns a flag which is set to true if the aggregate is grouped.
	 *
	 * @return true if this aggregate is grouped; otherwise, return false
	 */

	public final boolean isGrouping() {
		return grouping;
	}

	/**
	 * Returns a flag which is set to true if sorting is enabled.
	 *
	 * @return true if sorting is enabled; otherwise, return false
	 */

	public final boolean isSorted() {
		return sorted;
	}

	/**
	  * Sets the internal row count value. The use of this method is very
	  * dangerous as it can corrupt internal state of subclasses of this
	  * class. 
	  * 
	  * Use with caution.
	  * 
	  */

	public final void setRowCount(int rows) {
		rowCount = rows;
	}

	/**
	 * Reset this expression by resetting the aggregate's initialized state.
	 *
	 */
	public final void reopen() throws dbexcpException {
		// Clearing sortDone and the stored value lets the next evaluate rebuild the sorter and
		// start a new group.
		initialized = false;
		sortDone = false;
		getValue().setData((DataBuffer)null);
		resetState();
	}

	/**
		 * Enables expression grouping.
		 */

	public final void enableGrouping() {
		grouping = true;
	}

	public final Collator getCollator() {
		return collator;
	}

	/**
	 * Accepts and processes the next value of the aggregate function.
	 *
	 * @param val the next value
	 * @exception dbexcpException if an error occurs
	 */

	protected void accumulate(DataValue val) throws dbexcpException {
	}

	/**
	 * Finishes the accumulation of the aggregate.
	 *
	 * @exception dbexcpException if an error occurs
	 */

	protected void onEnd() throws dbexcpException {
	}

	/** 
	  * Returns the aggregate value of the function.
	  *
	  * @exception dbexcpException if an error occurs
	  */

	protected DataValue emitResult() throws dbexcpException {
		return null;
	}
	/**
	 * Initializes the aggregate function.
	 *
	 */

	protected void onStart() throws dbexcpException {
	}

	/**
	 * Clears the count and the flags, then lets the subclass initialize.
	 */
	private final void resetState() throws dbexcpException {
		rowCount = 0;
		finished = false;
		warned = false;
		onStart();
	}

	private boolean grouping = false; // assume no grouping
	/** when set, null values are accumulated and counted as well */
	protected boolean sorted = false;
	/** counts accumulated values. */
	protected int rowCount = 0;
	protected boolean finished = false;
	protected boolean initialized = false;
	private boolean warned = false;
	private boolean sortDisabled = false;
	private boolean sortDone = false;
	private Sorter sorter = null;
	protected Collator collator = null;

	private sessionManager getSession() {
		return sessionManager.getSessionManager();
	}

}
