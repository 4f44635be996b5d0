/*
 * Describes a catalog row keyed on tableId, stored in the catalog that CatalogIds returns for 33,
 * with schemaId held in a 4-byte data page. CatalogRecordBase calls buildKey, serialize,
 * loadFromKey and deserialize to write and restore the row, and toStringList and toText render
 * both values.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Catalog record keyed on the table id.
 */
public class TableCatalogRecord extends CatalogRecordBase {
	private BufferPage buffer;

	// Variables for accessing state information
	int tableId;
	int schemaId;

	//	Column numbers for each column.
	public static final int   COLUMN_COUNT                                   = 1;

	public static final int   FLAG_SECOND                                    = 0x0002;
	public static final int   FLAG_NONE                                      = 0x0000;
	public static final int   FLAG_FIRST                                     = 0x0001;

	/**
	 * selectRows in CatalogRecordBase creates result rows through newInstance, which needs this
	 * constructor.
	 */
	public TableCatalogRecord()
	{
	}

	public TableCatalogRecord(int tableId, int schemaId) {
		this.tableId = tableId;
		this.schemaId = schemaId;
	}

	@Override
	public int getCatalogId() throws dbexcpException  {
		return CatalogIds.getCatalogId(33);
	}

	public final int getTableId() {
		return tableId;
	}

	public final void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public final int getSchemaId() {
		return schemaId;
	}

	public final void setSchemaId(int schemaId) {
		this.schemaId = schemaId;
	}

	@Override
	public final int getColumnCount() {
		return COLUMN_COUNT;
	}

	@Override
	public final BTreeTuple buildKey() throws dbexcpException {
		BTreeTuple key;
		key = new BTreeTuple(COLUMN_COUNT);
		key.addInt(tableId);
		return key;
	}

	@Override
	public final BTreeTuple buildPartialKey(int partialColCount)
		throws dbexcpException {
		// tableId is the sole key column, so every count yields the same one-value tuple, through
		// buildKey when the count is 0 or less.
		if (partialColCount <= 0)
			return buildKey();

		BTreeTuple ret = new BTreeTuple(partialColCount);
		partialColCount--;

		ret.addInt(tableId);
		if (partialColCount == 0)
			return ret;
		return ret;
	}

	@Override
	public final BufferPage serialize() throws dbexcpException {
		BufferPage ret;

		int initSize = 0;
		int readOffset = 0;
		int writeOffset = 0;
		// Four bytes hold the one int, schemaId, which deserialize reads back.
		byte[] dummy = new byte[4];
		ret = new BufferPage(dummy);
		BufferWriter writer = new BufferWriter(ret);

		writer.writeInt(schemaId);

		return ret;
	}

	@Override
	public final void deserialize(BufferPage buffer) throws dbexcpException {
		BufferReader	reader;
		reader = new BufferReader(buffer);
		schemaId = reader.readInt();
	}

	@Override
	public final void loadFromKey(BTreeTuple key) throws dbexcpException {
		// Restores only tableId; schemaId needs a following deserialize of the data page.
		tableId = key.getInt(0);
	}

	public collxnVector toStringList() {
		// Lists the key value first, then the data value.
		collxnVector list = new collxnVector();
		list.addElement(Integer.toString(tableId));
		list.addElement(Integer.toString(schemaId));
		return list;
	}

	public String toText() throws dbexcpException {
		return SystemCatalog.joinValues(toStringList());
	}
}
