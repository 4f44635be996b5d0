/*
 * Holds a parsed query block set and runs it: execute applies the transaction and opens a result
 * enumerator, and each fetch call advances it and returns the query's expression enumerator for
 * the current row. Once setResultSetType installs a cursor, positioning, parameter and row-update
 * calls go to that cursor. The package's metadata builder adds column metadata entries through
 * addRow, and finish releases the enumerator, the query and the cursor.
 */
package com.taldevex.select;

import com.taldevex.api.ColumnMetadata;
import com.taldevex.api.DataValue;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ParameterizedQuery;
import com.taldevex.cursor.PreloadCursor;
import com.taldevex.cursor.ResultCursor;
import com.taldevex.cursor.ScrollCursor;
import com.taldevex.cursor.UpdatableCursor;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.ExecContext;
import com.taldevex.qexp.QueryBlockSet;

/**
 * SelectCommand executes a SELECT and gives access to the rows of its result.
 * <P>
 * It provides the operations used for result sets: execute, fetching rows, finish,
 * fetch direction and, when a cursor is set, scrolling and row updates.
 */
public class SelectCommand extends ParameterizedQuery {
	/**
	 * Set by execute and cleared by finish; fetchRange needs execute to have run first.
	 */
	private collxnIEnumerator resultEnumerator = null;
	private QueryBlockSet queryExpression = null;
	private collxnVector rows = new collxnVector();
	private boolean eofReached;
	private boolean bofReached;
	private int fetchDirection = 1;
	/**
	 * Held as Object and cast to ResultCursor wherever it is used; most cursor methods cast it
	 * directly, so they need setResultSetType to have installed a cursor.
	 */
	private Object cursor = null;
	/**
	 * Zero means no limit; rowCount counts the rows fetched since the last execute and is compared
	 * against this limit in fetchRange.
	 */
	private int maxRows = 0;
	private int rowCount = 0;

	public void execute() throws dbexcpException {
		this.rowCount = 0;
		this.executeWithScroll(false);
		this.resultEnumerator = queryExpression.open();
	}

	/**
	 * Only offsets 0 and 1 are accepted. Example: with maxRows 3, once three rows have been
	 * fetched, the fourth call returns null without advancing the enumerator.
	 */
	public collxnIEnumerator fetchRange(int offset, int rowCount) throws dbexcpException {
		if (offset != 0 && offset != 1) {
			Object[] args = { (new Integer(offset)).toString()};
			throw new dbexcpException(25012, args);
		}

		if ((this.maxRows != 0) && (this.rowCount >= this.maxRows)) {
			return null;
		}

		if (this.resultEnumerator.hasMoreElements()) {
			this.resultEnumerator.nextElement();
			this.rowCount++;
		} else {
			return null;
		}

		return this.queryExpression.expressionEnumerator();
	}

	/**
	 * Asks the cursor to position itself by mode and rowCount. Returns null when it cannot,
	 * otherwise the enumerator over the current row's expressions.
	 */
	public collxnIEnumerator checkRowCount(int mode, int rowCount) throws dbexcpException {
		if (((ResultCursor) this.cursor).absolute(mode, 1, rowCount)) {
			return this.queryExpression.expressionEnumerator();
		}
		return null;
	}

	/**
	 * With a cursor installed, this moves relative to the current row; without one it falls back
	 * to a forward fetch, which accepts only offsets 0 and 1.
	 */
	public collxnIEnumerator fetchRelative(int offset, int rowCount) throws dbexcpException {
		if (this.cursor != null) {
			if (((ResultCursor) this.cursor).relative(offset, 1, rowCount)) {
				return this.queryExpression.expressionEnumerator();
			}
			return null;
		}
		return this.fetchRange(offset, 1);
	}

	public boolean isBeforeFirst() {
		return ((ResultCursor) this.cursor).isBeforeFirst();
	}

	public boolean isAfterLast() {
		return ((ResultCursor) this.cursor).isAfterLast();
	}

	public boolean isFirst() {
		return ((ResultCursor) this.cursor).isFirst();
	}

	public boolean isLast() {
		return ((ResultCursor) this.cursor).isLast();
	}

	public int getRowNumber() {
		return ((ResultCursor) this.cursor).getRow();
	}

	public int getResultSetType() {
		if (this.cursor != null) {
			return ((ResultCursor) this.cursor).getType();
		}
		return 17;
	}

	/**
	 * Throws when more rows are requested than there are metadata entries; otherwise it returns an
	 * enumerator over all of them.
	 */
	public collxnIEnumerator fetchRows(int maxRows) throws dbexcpException {
		if (maxRows > rows.size()) {
			Object[] args = { (new Integer(maxRows)).toString()};
			throw new dbexcpException(25012, args);
		}
		return rows.elements();
	}

	public ColumnMetadata getRow(int index) throws dbexcpException {
		return (ColumnMetadata) rows.elementAt(index);
	}

	public int getCommandId() {
		return 1;
	}

	/**
	 * @return java.lang.Object[]
	 */
	public Object[] getQueryArgs() {
		Object oa[] = new Object[1];
		oa[0] = queryExpression;
		return oa;
	}

	public boolean canExecuteInline() throws dbexcpException {
		return true;
	}

	public final boolean isEofReached() {
		return this.eofReached;
	}

	public final boolean isBofReached() {
		return this.bofReached;
	}

	/**
	 * Releases the enumerator, then the query block set, then the cursor. The enumerator and
	 * cursor are nulled, so a repeated call skips them, but the query is finished each time.
	 */
	public void finish() throws dbexcpException {
		if (this.resultEnumerator != null) {
			this.resultEnumerator.releaseResources();
			this.resultEnumerator = null;
		}
		this.queryExpression.finish();
		if (this.cursor != null) {
			((ResultCursor) this.cursor).close();
			this.cursor = null;
		}
	}

	public collxnIEnumerator getEnumerator() {
		return this.resultEnumerator;
	}

	public ExecContext getContext() {
		return this.queryExpression;
	}

	public void setQueryExpression(QueryBlockSet exp) {
		queryExpression = exp;
	}

	public int getUpdateCount() {
		return this.fetchDirection;
	}

	/**
	 * Example: low nibble 2 always installs a ScrollCursor. Low nibble 1 with concurrency bits 32
	 * keeps an UpdatableCursor only if it reports the same type. Any other value leaves the cursor
	 * unchanged.
	 */
	public void setResultSetType(int resultSetType) throws dbexcpException {
		// low nibble selects the cursor type, the next one the concurrency
		if ((resultSetType & 0xF) == 1) {
			if ((resultSetType & 0xF0) == 32) {
				ResultCursor rsu = new UpdatableCursor(this, resultSetType);
				// the cursor is only kept if it can serve the requested type
				if (rsu.getType() == resultSetType) {
					this.cursor = rsu;
				}
			}
		} else if ((resultSetType & 0xF) == 2) {
			this.cursor = new ScrollCursor(this, resultSetType);
		} else if ((resultSetType & 0xF) == 4) {
			this.cursor = new PreloadCursor(this, resultSetType);
		}
	}

	public int getMaxRows() {
		return this.maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public void setFetchDirection(int d) {
		this.fetchDirection = d;
	}

	public void setParameters(DataValue[] values) throws dbexcpException {
		((ResultCursor) cursor).setParameters(values);
	}

	public collxnIEnumerator fetchWithParameters(DataValue[] values) throws dbexcpException {
		((ResultCursor) cursor).applyParameters(values);
		return queryExpression.expressionEnumerator();
	}

	public void refreshRow() throws dbexcpException {
		((ResultCursor) this.cursor).refreshRow();
	}

	public boolean rowDeleted() {
		return ((ResultCursor) this.cursor).rowDeleted();
	}

	public boolean rowInserted() {
		return ((ResultCursor) this.cursor).rowInserted();
	}

	public collxnIEnumerator moveToInsertRow() throws dbexcpException {
		((ResultCursor) this.cursor).moveToInsertRow();
		return queryExpression.expressionEnumerator();
	}

	public void setFetchSize(int rows) throws dbexcpException {
		if (this.cursor != null) {
			((ResultCursor) this.cursor).setFetchSize(rows);
		}
	}

	public void cancelRowUpdates() {
		if (this.cursor != null) {
			((ResultCursor) this.cursor).cancelRowUpdates();
		}
	}

	/**
	 * Passes the current eofReached flag along with the scroll flag; execute always passes false.
	 */
	public void executeWithScroll(boolean scroll) throws dbexcpException {
		this.queryExpression.applyTransaction(getTransaction(), isEofReached(), scroll);
	}

	void addRow(ColumnMetadata row) {
		this.rows.addElement(row);
	}

	protected collxnVector getRowList() {
		return this.rows;
	}

	protected void markEof() {
		this.eofReached = true;
	}

	protected void markBof() {
		this.bofReached = true;
	}
}
