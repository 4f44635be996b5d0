package com.taldevex.ref;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.DefCache;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.TableReference;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TableRow;

/**
 * A reference to a table used by a statement.
 * It holds the table's identity and definition, the column bindings,
 * the current row and the storage used to scan the table.
 *
 */
public class TableRef {
	// an index to use when opening the row enumerator.
	private BTreeTuple index = null;
	// bindings from columns to this reference.
	private collxnHashtable bindings = new collxnHashtable();
	// id of the table to scan; 0 when none is set.
	private int tableId = 0;
	// current row of this reference.
	private TableRow rowSet = null;
	// row saved by saveRowSet
	private TableRow savedRowSet = null;
	// storage used for scanning this table.
	private StorageInfo table = null;
	// table definition of this reference.
	private TableDefinition tableDef = null;
	// identity of this table
	private TableReference identifier = null;
	// whether rows are to be read in order
	private boolean ordered = false;
	// key column used when opening the scan.
	private IndexDescriptor keyColumn = null;
	// whether nulls are skipped when scanning
	private boolean skipNulls = false;
	// whether rows are read with locking
	private boolean locked = false;
	// deleting flag; also skips validation of this reference
	private boolean deleting = false;
	// pending flag
	private boolean pending = false;
	// frozen flag
	private boolean frozen = false;
	// flag indicating a for update clause
	private boolean forUpdate = false;
	// flag indicating a scrollable cursor
	private boolean scrollable = false;

	// projection keys of this reference.
	private collxnVector projectionKeys = collxnVector.m_nullVector;

	// sort keys of this reference.
	private collxnVector sortKeys = collxnVector.m_nullVector;

	// left and right input references.
	private TableRef leftRef;
	private TableRef rightRef;

	// true once the row set has been populated from the table definition.
	private boolean built = false;
	// true once ensureTable has attached the storage.
	private boolean ready = false;
	// set by markExhausted
	private boolean exhausted = false;

	// current position in a scrollable cursor.
	private int position = 0;
	// number of rows fetched from this table.
	private int fetchCount = 0;

	/**
	 * Construct a table reference for a name.
	 *
	 */
	public TableRef(TableReference identifier) {
		// Built this way the reference has no definition until setTableDef is called.
		this.identifier = identifier;
	}

	/**
	 * Construct a table reference from a table definition instance.
	 *
	 */
	public TableRef(TableDefinition tableDef) {
		this.identifier = tableDef.getName();
		this.tableDef = tableDef;
	}

	/**
	 * Construct a table reference from a name and definition instance.
	 *
	 */
	public TableRef(TableReference identifier, TableDefinition tabdef) {
		this.identifier = identifier;
		this.tableDef = tabdef;
	}

	/**
	 * Set the index to be used when opening this reference's rows
	 *
	 */
	public void setIndex(BTreeTuple index) {
		this.index = index;
	}

	/**
	 * Set the table id to scan.
	 *
	 */
	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	/**
	 * Returns the frozen flag
	 */
	public boolean isFrozen() {
		return frozen;
	}

	/**
	 * Set the frozen flag
	 */
	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	/**
	 * Returns the forUpdate flag
	 */
	public boolean isForUpdate() {
		return forUpdate;
	}

	/**
	 * Set the forUpdate flag
	 */
	public void setForUpdate(boolean forUpdate) {
		this.forUpdate = forUpdate;
	}

	/**
	 * Returns the scrollable flag
	 */
	public boolean isScrollable() {
		return scrollable;
	}

	/**
	 * Set the scrollable flag
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * Get the rows associated with this scan.
	 *
	 */
	public collxnIEnumerator getRows() throws dbexcpException {
		// Goes through openRows so that a subclass override of openRows also applies here.
		return openRows();
	}

	/**
	 * Tells whether a table id has been set for this reference.
	 *
	 */
	public boolean hasRefTable() {
		// A table id of 0 means none has been set.
		return tableId != 0;
	}

	/**
	 * Returns the exhausted flag.
	 *
	 */
	public boolean isExhausted() {
		return exhausted;
	}

	/**
	 * Sets the exhausted flag.
	 *
	 */
	public void markExhausted() {
		exhausted = true;
	}

	/**
	 * Opens a scan on the attached table.
	 *
	 */
	public collxnIEnumerator openRows() throws dbexcpException {
		// A storage must have been attached by attachTable or ensureTable first, since table
		// starts out null.
		return table.openScan(rowSet, tableId, index, ordered, keyColumn, skipNulls, locked, forUpdate, scrollable);
	}

	/**
	 * Sets the key column used when opening the scan.
	 *
	 */
	public void setKeyColumn(IndexDescriptor keyColumn) {
		this.keyColumn = keyColumn;
	}

	/**
	 * Returns the key column.
	 *
	 */
	public IndexDescriptor getKeyColumn() {
		return keyColumn;
	}

	/**
	 * Replaces the key column with the entry of the given list that
	 * belongs to the same table, and takes its table id.
	 *
	 */
	public void matchKeyColumn(collxnVector keyColumns) throws dbexcpException {
		// A null list is an error (35000) only when a table id was already set; otherwise nothing
		// changes.
		if (keyColumns == null) {
			if (tableId != 0) {
				Object[] fault = { "refTable", new Integer(tableId), null };
				throw new dbexcpException(35000, fault);
			} else {
				return;
			}
		}
		IndexDescriptor keyScan;
		for (int i = 0; i < keyColumns.size(); i++) {
			keyScan = (IndexDescriptor) keyColumns.elementAt(i);
			// Matches on the current key column's table id, so a key column must be set whenever a
			// list is given. The first match wins; if none matches, key column and table id stay
			// as they were.
			if (keyScan.getTableId() == keyColumn.getTableId()) {
				keyColumn = keyScan;
				// The table id taken over is the entry's page number.
				tableId = keyScan.getPageNumber();
				break;
			}
		}
	}

	/**
	 * Sets a flag to get the rows in order.
	 *
	 */
	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}

	/**
	 * Tells whether or not the rows are ordered.
	 *
	 */
	public boolean isOrdered() {
		return ordered;
	}

	/**
	 * Saves off the rowSet data, so it can be reset.
	 *
	 */
	public void saveRowSet() {
		// Until restoreRowSet, getRowBuffer returns an empty range and hasRow returns false. A
		// second call before restoring overwrites the saved row with null.
		savedRowSet = rowSet;
		rowSet = null;
	}

	/**
	 * Returns the deleting flag.
	 */
	public boolean isDeleting() {
		return deleting;
	}

	/**
	 * Tells whether the table definition is external.
	 */
	public boolean isEmptyTable() {
		return tableDef.isExternal();
	}

	/**
	 * Returns the pending flag.
	 */
	public boolean isPending() {
		return pending;
	}

	/**
	 * Restores the saved rowSet link.
	 *
	 */
	public void restoreRowSet() {
		// With nothing saved, the current row is left as it is.
		if (savedRowSet != null) {
			rowSet = savedRowSet;
			savedRowSet = null;
		}
	}

	/**
	 * Two table references are only equal if they're the same reference.
	 *
	 */
	public boolean equals(Object obj) {
		// Identity only; hashCode uses the identifier, which stays consistent because equal refs
		// are the same object.
		if (this == obj) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the current row's buffer for a column.
	 *
	 */
	public BufferPage getRowBuffer(int columnId) throws dbexcpException {
		BufferPage rowBuffer;
		if (rowSet != null) {
			rowBuffer = rowSet.getValueAt(columnId);
		} else {
			// With no current row, an empty range is returned instead of null.
			rowBuffer = BufferPage.nullRange();
		}

		return rowBuffer;
	}

	/**
	 * Tells whether the current row has a value for a column.
	 *
	 */
	public boolean hasRow(int colIndex) throws dbexcpException {
		if (rowSet == null) {
			return false;
		}

		return rowSet.hasValueAt(colIndex);
	}

	/**
	 * Supplies the original value buffer of a column of the current row.
	 *
	 */
	public BufferPage fetchRow(int colIndex) throws dbexcpException {
		// Unlike getRowBuffer, this does not check for a current row, so one must exist.
		return rowSet.getOriginalValue(colIndex);
	}

	/**
	 * Returns the binding for a column, creating it if needed.
	 *
	 */
	public ColumnBinding bindingFor(ColumnDefinition colKey) {
		// Keeps one binding per column definition; a new binding is tied to this reference before
		// it is stored.
		ColumnBinding bind = (ColumnBinding) bindings.get(colKey);
		if (bind != null) {
			return bind;
		}

		bind = new ColumnBinding(colKey);
		bind.setTableRef(this);
		bindings.put(colKey, bind);
		return bind;
	}

	/**
	 * Stores a binding for a column.
	 *
	 */
	public void putBinding(ColumnDefinition colKey, ColumnBinding binding) {
		// Unlike bindingFor, this does not set the binding's table reference.
		bindings.put(colKey, binding);
	}

	/**
	 * returns the binding for a given column index.
	 *
	 */
	public ColumnBinding getBindingById(int columnKey) {
		// Integer keys share the binding table with ColumnDefinition keys, so this finds only
		// bindings stored by putBindingById. getBindingCount and getBindings include both kinds.
		ColumnBinding bind = (ColumnBinding) bindings.get(new Integer(columnKey));
		return bind;
	}

	/**
	 * Retrieves an enumerator indicating all bindings for this table.
	 *
	 */
	public collxnIEnumerator getBindings() {
		return bindings.elements();
	}

	/**
	 * Stores a binding under a column index.
	 *
	 */
	public void putBindingById(int columnKey, ColumnBinding binding) {
		bindings.put(new Integer(columnKey), binding);
	}

	/**
	 * Returns the position of the identity column of the
	 * table definition, or -1 if there is none.
	 *
	 */
	public int findPrimaryKeyIndex() throws dbexcpException {
		// Returns the first identity column found; a table definition is required.
		collxnIEnumerator columns = getTableDef().getColumnVector().elements();
		while (columns.hasMoreElements()) {
			ColumnDefinition column = (ColumnDefinition) columns.nextElement();
			if (column.isIdentity()) {
				return column.getPosition();
			}
		}
		return -1;
	}

	public parseToken getTableToken() {
		return identifier.getTableToken();
	}

	public int getSchemaNumber() {
		return tableDef.getPageSize();
	}

	public int getTableNumber() {
		return tableDef.getRowsPerPage();
	}

	/**
	 * Return the number of bindings.
	 */
	public int getBindingCount() {
		return bindings.size();
	}

	public int getSchemaType() {
		// TempTableRef uses this value to look up a session temp table, with -1 meaning no lookup.
		return tableDef.getTableNumber();
	}

	/**
	 * Returns the current row.
	 */
	public TableRow getRowSet() {
		return rowSet;
	}

	public parseToken getNameToken() {
		return identifier.getNameToken();
	}

	/**
	 * Retrieve the storage associated with this reference.
	 */
	public StorageInfo getTable() {
		return table;
	}

	/**
	 * Retrieve the tableDef instance associated with this reference.
	 */
	public TableDefinition getTableDef() {
		return tableDef;
	}

	public parseToken getOwnerToken() {
		return identifier.getOwnerToken();
	}

	/**
	 * Closes the table and resets the current row.
	 */
	public void flushTable() throws dbexcpException {
		// The storage is closed but stays attached, and the row keeps its columns, now reset.
		if (table != null) {
			table.close();
		}
		if (rowSet != null) {
			rowSet.resetColumns();
		}
	}

	/**
	 * Obtains the tableRef identifier.
	 */
	public TableReference getIdentifier() {
		return identifier;
	}

	/**
	 * Set the table definition associated with this reference.
	 */
	public void setTableDef(TableDefinition td) {
		tableDef = td;
	}

	/**
	 * Sets the deleting flag.
	 */
	public void setDeleting(boolean deleting) {
		this.deleting = deleting;
	}

	/**
	 * Sets the pending flag.
	 */
	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * Creates a new row with a column for each bound column.
	 * Does nothing once the row set has been populated.
	 */
	public void buildRowSet() throws dbexcpException {
		// Only populateRowSet sets built, so until it runs, each call replaces the current row
		// with a new one.
		if (built) {
			return;
		}

		rowSet = new TableRow();
		collxnIEnumerator bindingList = bindings.elements();
		while (bindingList.hasMoreElements()) {
			ColumnBinding nextBind = (ColumnBinding) bindingList.nextElement();
			// Bindings with a negative column id get no column.
			if (nextBind.getColumnId() >= 0) {
				rowSet.clearColumn(nextBind.getColumnId());
			}
		}
	}

	/**
	 * Attaches a storage to this reference.
	 */
	public void attachTable(StorageInfo table) throws dbexcpException {
		this.table = table;
		// The storage is given this reference before the row is built; logging follows isTemporary
		// only when a definition is present.
		this.table.setTableDef(this);
		buildRowSet();
		if (tableDef != null) {
			this.table.setLogging(tableDef.isTemporary());
		}
	}

	/**
	 * Creates the storage for the table definition, once.
	 */
	public void ensureTable() throws dbexcpException {
		// Runs once per reference and requires a table definition. attachTable does not set ready,
		// so a later ensureTable replaces an attached storage.
		if (!ready) {
			table = new StorageInfo(tableDef.getStorageId());
			table.setTableDef(this);
			buildRowSet();
			table.setLogging(tableDef.isTemporary());
			ready = true;
		}
	}

	/**
	 * Checks that the referenced table and key column still exist
	 * and match the table definition.
	 */
	public void validateReference(boolean compareOwner) throws dbexcpException {
		int tableId = -1;
		boolean indexFound = false;
		com.taldevex.syscat.IndexDescriptor indexDef = null;
		AbstractDataValue tableOwnerId = null;

		// References marked deleting, such as temp refs, are never validated.
		if (isDeleting()) {
			return;
		}

		// The owner name here comes from the owner token; it feeds the catalog lookup and the error
		// arguments.
		parseToken ownerToken = identifier.getOwnerToken();
		String ownerName = ownerToken.getStringValue();
		parseToken tableToken = identifier.getTableNameToken();
		String tableName = tableToken.getStringValue();
		DefCache cache = DefCache.getCurrent();
		// first check the cached definitions, then the system catalog.
		TableDefinition refDef = cache.getById(tableDef.getObjectId(),
			tableDef.getTableNumber());
		// On a cache hit, the key column counts as found when an index of the cached definition
		// has a schema id equal to the key column's table id. Storage must be attached, because
		// logging is reset on it.
		if (refDef != null) {
			tableId = refDef.getTableNumber();
			if (keyColumn != null) {
				int keyColumnId = keyColumn.getTableId();
				collxnIEnumerator idxScan = refDef.getRowDefs();
				IndexDescriptor nextScan;
				while (idxScan.hasMoreElements()) {
					nextScan = (IndexDescriptor) idxScan.nextElement();
					indexDef = nextScan.getIndexInfo();
					if (indexDef.getSchemaId() == keyColumnId) {
						indexFound = true;
						break;
					}
				}
			}
			getTable().setLogging(refDef.isTemporary());
			tableOwnerId = refDef.getOwnerSchema();
		} else {
			IndexColumnDescriptor ivEntry = SystemCatalog.findTableByNames(ownerName,
				tableName);
			// If the catalog has no such table, tableId stays -1 and error 15009 follows.
			if (ivEntry != null) {
				tableId = ivEntry.getSchemaId();
				getTable().setLogging(ivEntry.getNullable() == 1);
				tableOwnerId = ivEntry.getValueType();
			}
			if (keyColumn != null) {
				indexDef = keyColumn.getIndexInfo();
				com.taldevex.syscat.IndexDescriptor keyEntry =
					SystemCatalog.findKeyEntryByName(tableId, indexDef.getName());
				if (keyEntry != null) {
					if (keyEntry.getSchemaId() == indexDef.getSchemaId()) {
						indexFound = true;
					}
				}
			}
		}

		// Checks run in a fixed order: missing table (15009), then table number mismatch (15097),
		// then missing key (15010), then owner.
		if (tableId == -1) {
			Object[] fault = { ownerName, tableName };
			throw new dbexcpException(15009, fault);
		}

		if (tableId != tableDef.getTableNumber()) {
			Object[] fault = { ownerName, tableName };
			throw new dbexcpException(15097, fault);
		}

		if (keyColumn != null) {
			if (!indexFound) {
				Object[] fault = { ownerName, tableName, indexDef.getName() };
				throw new dbexcpException(15010, fault);
			}
		}

		// This point is reached only after a table was found, and both lookup paths set
		// tableOwnerId together with tableId. An owner mismatch reuses error 15097.
		if (compareOwner) {
			if (tableOwnerId.compareTo(getTableDef().
				getOwnerSchema()) != 0) {
				Object[] fault = { ownerName, tableName };
				throw new dbexcpException(15097, fault);
			}
		}
	}

	/**
	 * Return a copy of the current row.
	 */
	public TableRow snapshotRowSet() throws dbexcpException {
		// A current row is required.
		return rowSet.copyRow();
	}

	/**
	 * Sets the sort keys; null is ignored.
	 */
	public void setSortKeys(collxnVector keys) throws dbexcpException {
		// A null argument keeps the previous keys and does not populate the row.
		if (keys == null) {
			return;
		}
		sortKeys = keys;
		populateRowSet();
	}

	/**
	 * Sets the projection keys; null is ignored.
	 */
	public void setProjectionKeys(collxnVector keys) throws dbexcpException {
		if (keys == null) {
			return;
		}
		projectionKeys = keys;
		populateRowSet();
	}

	public collxnVector getSortKeys() {
		return sortKeys;
	}

	public collxnVector getProjectionKeys() {
		return projectionKeys;
	}

	public TableRef getLeftRef() {
		return leftRef;
	}

	public void setLeftRef(TableRef ref) throws dbexcpException {
		leftRef = ref;
		populateRowSet();
	}

	public TableRef getRightRef() {
		return rightRef;
	}

	public void setRightRef(TableRef ref) throws dbexcpException {
		rightRef = ref;
		populateRowSet();
	}

	/**
	 * Releases the tables of the left and right temp table refs.
	 */
	public void resetChildren() {
		// Both children must be TempTableRef instances, because of the cast.
		if (leftRef != null) {
			((TempTableRef) leftRef).releaseTable();
		}
		if (rightRef != null) {
			((TempTableRef) rightRef).releaseTable();
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}


	public int getFetchCount() {
		return fetchCount;
	}

	public void setFetchCount(int fetchCount) {
		this.fetchCount = fetchCount;
	}

	/**
	 * Sets whether nulls are skipped when scanning.
	 */
	public void setSkipNulls(boolean skipNulls) {
		this.skipNulls = skipNulls;
	}

	/**
	 * Sets whether rows are read with locking.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Creates the row if needed and adds a column for each column
	 * of the table definition.  Only done once.
	 */
	protected void populateRowSet() throws dbexcpException {
		if (built) {
			return;
		}

		// The row is created even without a definition. built stays false in that case, so a later
		// call can add the columns once a definition is set.
		if (rowSet == null) {
			rowSet = new TableRow();
		}

		if (getTableDef() == null) {
			return;
		}

		collxnIEnumerator colDefs = getTableDef().getColumns();
		while (colDefs.hasMoreElements()) {
			ColumnDefinition nextCol = (ColumnDefinition) colDefs.nextElement();
			if (nextCol.getOrdinal() >= 0) {
				rowSet.clearColumn(nextCol.getOrdinal());
			}
		}

		// From here on, buildRowSet and populateRowSet keep the existing row.
		built = true;
	}

	/**
	 * Creates a reference to a temporary table named ".T" followed by the id,
	 * in the current session's schema.
	 */
	public static TableRef createTempRef(int tempId) {
		parseToken ownerToken = new parseToken();
		ownerToken.setStringValue(
			sessionManager.getSessionManager().
			getCurrentSession().getCurrentSchema());
		TableReference identifier = new TableReference(ownerToken);
		// For example, id 3 gives the name ".T3", used as both table name and alias.
		parseToken nameToken = new parseToken(".T" +
			Integer.toString(tempId));
		identifier.setTable(nameToken);
		identifier.setAlias(nameToken);
		TableDefinition tmpDef = new TableDefinition();
		tmpDef.setName(identifier);
		tmpDef.setChildDefs(new collxnVector());
		tmpDef.setDefType(1);
		TableRef tmpRef = new TableRef(tmpDef);
		// Marked deleting so that validateReference skips it.
		tmpRef.setDeleting(true);

		return tmpRef;
	}

	/**
	 * Return the hash code for this table reference.
	 */
	public int hashCode() {
		return identifier.hashCode();
	}

	/**
	 * Returns the identifier's text.
	 */
	public String toString() {
		return identifier.toString();
	}
}
