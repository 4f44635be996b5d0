package com.taldevex.ref;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.TableReference;
import com.taldevex.exp.Operand;
import com.taldevex.query.QueryExpression2;
import com.taldevex.session.sessionManager;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TableEnumerator;
import com.taldevex.table.TableRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * A table reference backed by a temporary table.  The temp table is filled
 * from a query plan, or reused from the current session when it was
 * created for the same source command.
 *
 */
public class TempTableRef extends TableRef {
	// query whose rows fill the temp table
	private QueryExpression2 queryPlan = null;
	// temp table currently associated with this ref.
	private TableEnumerator tempTable = null;
	// id of the temp table
	private int tempTableId = 0;
	// storage used for writing rows into the temp table.
	private StorageInfo currentTable = null;
	// storage attached for reading the temp table.
	private StorageInfo tempTableRef = null;
	// row written into the temp table.
	private TableRow rowCache = null;
	// transaction used when writing rows.
	private transxnBase transaction;
	// true once the temp table has been opened.
	private boolean initialized = false;
	// when false, flushTable releases the temp table.
	private boolean ownedLocal = false;
	// when true, the row set is populated from the table definition on open.
	private boolean inheritsKeys = false;

	// command the temp table was created for; a cached temp table is only
	// reused for the same command.
	private CachedCommand sourceCommand = null;

	/**
	 * Creates a temp ref with the given identifier and the base reference's definition.
	 *
	 */
	public TempTableRef(TableReference identifier, TableRef baseDef) {
		super(identifier, baseDef.getTableDef());
		// Deleting is set so that validateReference skips temp refs.
		super.setDeleting(true);
		// Only this constructor sets these flags. Refs from the other one release their table on
		// flushTable and do not populate from the definition on open.
		ownedLocal = true;
		inheritsKeys = true;
	}

	/**
	 * Creates a temp ref with the base reference's identifier and the given definition.
	 *
	 */
	public TempTableRef(TableRef baseDef, TableDefinition tableDef) {
		super(baseDef.getIdentifier(), tableDef);
		super.setDeleting(true);
	}

	/**
	 * Get the rows associated with this scan.
	 *
	 */
	public collxnIEnumerator getRows() throws dbexcpException {
		return openRows();
	}

	/**
	 * Opens the temp table on first use, reusing one cached in the session
	 * for the same source command, and otherwise filling it from the query plan.
	 *
	 */
	public collxnIEnumerator openRows() throws dbexcpException {
		if (!initialized) {
			// The schema type is the session key for a cached temp table; -1 skips the lookup.
			int tableType = getSchemaType();
			if (tableType != -1) {
				TableEnumerator tmpTable = (TableEnumerator)sessionManager.
					getSessionManager().getCurrentSession().getTempTable(tableType);
				if (tmpTable != null) {
					TempTableRef tmpRef;
					tmpRef = (TempTableRef)tmpTable.getStorageInfo().getTableRef();
					// The source command is compared by identity, so two null commands also match.
					// A reused table is only attached for reading and is not filled. tempTable
					// stays null, so releaseTable does not release the cached table.
					if (sourceCommand == tmpRef.getSourceCommand()) {
						tempTableId = tmpTable.getTableId();
						tempTableRef = new StorageInfo(tempTableId);
						tempTableRef.setLockMode((byte) 6);
						attachTable(tempTableRef);
						initialized = true;
						return super.openRows();
					}
				}
			}
			// In this path, initialized is set only by fillFromQuery, so without a query plan the
			// next call opens a new temp table.
			openTempTable();
			if (queryPlan != null) {
				fillFromQuery();
			}
		}

		return super.openRows();
	}

	/**
	 * Returns the query plan that fills the temp table.
	 */
	public QueryExpression2 getQueryPlan() {
		return queryPlan;
	}

	/**
	 * Sets the query plan that fills the temp table.
	 */
	public void setQueryPlan(QueryExpression2 queryPlan) {
		this.queryPlan = queryPlan;
	}

	/**
	 * Return the source command.
	 */
	public CachedCommand getSourceCommand() {
		return sourceCommand;
	}

	/**
	 * Set the source command.
	 */
	public void setSourceCommand(CachedCommand sourceCommand) {
		this.sourceCommand = sourceCommand;
	}

	/**
	 * Releases the temp table unless owned locally, and resets the row cache.
	 *
	 */
	public void flushTable() throws dbexcpException {
		if (!ownedLocal) {
			releaseTable();
		}
		// The base flush runs only when a row cache exists.
		if (rowCache != null) {
			rowCache.resetColumns();
			super.flushTable();
			rowCache = null;
		}
	}

	/**
	 * Copies a row into the temp table, using the original values when
	 * asked to and null for missing values.
	 *
	 */
	public void fillRowSet(TableRow backRow, boolean fillOriginal) throws dbexcpException {
		// Each call writes exactly one row, opening the temp table first if needed.
		if (!initialized || tempTable == null) {
			openTempTable();
		} else if (rowCache == null) {
			createRowSet();
		}

		initialized = true;

		BufferPage valBuffer = null;
		int ordinal;
		collxnIEnumerator allCols = getTableDef().getColumns();
		ColumnDefinition colDef;
		while (allCols.hasMoreElements()) {
			colDef = (ColumnDefinition)allCols.nextElement();

			ordinal = colDef.getOrdinal();
			// Original values are preferred when asked for, falling back to current ones. A value
			// still missing is stored as a null buffer.
			if (fillOriginal) {
				valBuffer = backRow.getOriginalValue(ordinal);
				if (valBuffer == null) {
					valBuffer = backRow.getValueAt(ordinal);
				}
			} else {
				valBuffer = backRow.getValueAt(ordinal);
			}
			if (valBuffer == null) {
				valBuffer = new BufferPage();
				valBuffer.setNull(true);
			}
			// The same row cache is reused for every row written.
			rowCache.setColumn(ordinal, valBuffer);
		}
		currentTable.saveContext(rowCache, transaction);
	}

	/**
	 * Does nothing.
	 *
	 */
	public void prepareCommit() throws dbexcpException {
	}

	/**
	 * Releases the temp table and marks this ref as not initialized.
	 *
	 */
	public void releaseTable() {
		// Only a table created by openTempTable is released here.
		initialized = false;
		if (tempTable != null) {
			tempTable.release();
			tempTable = null;
		}
	}

	/**
	 * Creates the temp table and attaches it to this reference.
	 *
	 */
	private void openTempTable() throws dbexcpException {
		// The transaction is captured at open, and all later writes use it.
		transaction = transxnManager.getTxnManager().getCurrentTransaction();
		currentTable = new StorageInfo();
		currentTable.setTableDef(this);
		// The enumerator over the writing storage supplies the id. A separate storage on that id,
		// with lock mode 6, is then attached for reading.
		tempTable = new TableEnumerator(currentTable);
		tempTableId = tempTable.getTableId();
		tempTableRef = new StorageInfo(tempTableId);
		tempTableRef.setLockMode((byte) 6);
		attachTable(tempTableRef);
		// Populating after attachTable marks the row built, so later buildRowSet calls keep it.
		if (inheritsKeys) {
			populateRowSet();
		}
		createRowSet();
	}

	/**
	 * Creates the row written into the temp table.
	 *
	 */
	private void createRowSet() {
		rowCache = new TableRow();
	}

	/**
	 * Evaluates the expressions and writes their values as one row.
	 *
	 */
	private void storeRows(collxnVector expressions) throws dbexcpException {
		Operand nextExp;
		BufferPage valBuffer = null;
		for (int i = 0; i < expressions.size(); i++) {
			nextExp = (Operand)expressions.elementAt(i);
			nextExp.evaluate();
			valBuffer = nextExp.getResult().getBuffer();
			// The stored value and the expression's result now share the copy, not the original
			// buffer.
			valBuffer = valBuffer.duplicate();
			nextExp.getResult().setBuffer(valBuffer);
			// Columns follow expression order: the third expression goes to column 2.
			rowCache.setColumn(i, valBuffer);
		}
		currentTable.saveContext(rowCache, transaction);
	}

	/**
	 * Writes every row of the query plan into the temp table.
	 *
	 */
	private void fillFromQuery() throws dbexcpException {
		// Each step positions the plan on its next row; the values come from its expressions.
		collxnIEnumerator queryResults = queryPlan.openEnumerator();
		while (queryResults.hasMoreElements()) {
			queryResults.nextElement();

			storeRows(queryPlan.getExpressions());
		}
		queryResults.releaseResources();
		initialized = true;
	}
}
