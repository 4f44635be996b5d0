/*
 * Describes a catalog row of five ints (objectId, schemaId, tableId, indexId and colId), all of
 * which form the B-tree key in the catalog that CatalogIds returns for 28. Because every value
 * lives in the key, serialize produces a zero-length data page and deserialize reads nothing, so
 * loadFromKey alone restores the row. CatalogRecordBase drives storage and lookup through these
 * overrides, and toStringList and toText render the values in key order.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Catalog record keyed on all five of its columns.
 */
public class ColumnCatalogRecord extends CatalogRecordBase {
	private BufferPage page;

	// Variables for accessing state information
	int objectId;
	int schemaId;
	int tableId;
	int indexId;
	int colId;

	//	Column numbers for each column.
	public static final int   COLUMN_COUNT                                   = 5;
	public static final int   MAX_COLUMNS                                    = 5;

	/**
	 * Positions of each value in the key tuple, matching the order in which buildKey adds them and
	 * loadFromKey reads them.
	 */
	public static final int   IDX_OBJECT_ID                                  = 0;
	public static final int   IDX_SCHEMA_ID                                  = 1;
	public static final int   IDX_TABLE_ID                                   = 2;
	public static final int   IDX_INDEX_ID                                   = 3;
	public static final int   IDX_COL_ID                                     = 4;

	/**
	 * selectRows in CatalogRecordBase creates result rows through newInstance, which needs this
	 * constructor.
	 */
	public ColumnCatalogRecord()
	{
	}

	public ColumnCatalogRecord(int objectId, int schemaId, int tableId, int indexId,
		int colId) {
		this.objectId = objectId;
		this.schemaId = schemaId;
		this.tableId = tableId;
		this.indexId = indexId;
		this.colId = colId;
	}

	@Override
	public int getCatalogId() throws dbexcpException  {
		return CatalogIds.getCatalogId(28);
	}

	public final int getObjectId() {
		return objectId;
	}

	public final void setObjectId(int objectId) {
		this.objectId = objectId;
	}

	public final int getSchemaId() {
		return schemaId;
	}

	public final void setSchemaId(int schemaId) {
		this.schemaId = schemaId;
	}

	public final int getTableId() {
		return tableId;
	}

	public final void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public final int getIndexId() {
		return indexId;
	}

	public final void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public final int getColId() {
		return colId;
	}

	public final void setColId(int colId) {
		this.colId = colId;
	}

	@Override
	public final int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public final BTreeTuple buildKey() throws dbexcpException {
		BTreeTuple key;
		key = new BTreeTuple(COLUMN_COUNT);
		key.addInt(objectId);
		key.addInt(schemaId);
		key.addInt(tableId);
		key.addInt(indexId);
		key.addInt(colId);
		return key;
	}

	@Override
	public final BTreeTuple buildPartialKey(int partialColCount)
		throws dbexcpException {
		// A count of 0 or less gives the full five-column key, which is how fetchMatching(0)
		// selects on all columns.
		if (partialColCount <= 0)
			return buildKey();

		BTreeTuple ret = new BTreeTuple(partialColCount);
		// After the decrement, each test compares against the number of values already added minus
		// one. For 2, objectId and schemaId are added, and the check after schemaId returns; any
		// count of 5 or more adds all five.
		partialColCount--;

		ret.addInt(objectId);
		if (partialColCount == 0)
			return ret;
		ret.addInt(schemaId);
		if (partialColCount == 1)
			return ret;
		ret.addInt(tableId);
		if (partialColCount == 2)
			return ret;
		ret.addInt(indexId);
		if (partialColCount == 3)
			return ret;
		ret.addInt(colId);
		if (partialColCount == 4)
			return ret;
		return ret;
	}

	@Override
	public final BufferPage serialize() throws dbexcpException {
		BufferPage ret;

		int initSize = 0;
		int readOffset = 0;
		int writeOffset = 0;
		byte[] dummy = new byte[0];
		// A zero-length page, since every value already travels in the key.
		ret = new BufferPage(dummy);
		BufferWriter writer = new BufferWriter(ret);

		return ret;
	}

	@Override
	public final void deserialize(BufferPage page) throws dbexcpException {
		BufferReader	reader;
		reader = new BufferReader(page);
	}

	@Override
	public final void loadFromKey(BTreeTuple key) throws dbexcpException {
		// Reads positions 0 to 4, the same order buildKey writes.
		objectId = key.getInt(0);
		schemaId = key.getInt(1);
		tableId = key.getInt(2);
		indexId = key.getInt(3);
		colId = key.getInt(4);
	}

	public collxnVector toStringList() {
		// The values become decimal strings in key order, which toText joins through
		// SystemCatalog.joinValues.
		collxnVector list = new collxnVector();
		list.addElement(Integer.toString(objectId));
		list.addElement(Integer.toString(schemaId));
		list.addElement(Integer.toString(tableId));
		list.addElement(Integer.toString(indexId));
		list.addElement(Integer.toString(colId));
		return list;
	}

	public String toText() throws dbexcpException {
		return SystemCatalog.joinValues(toStringList());
	}
}
