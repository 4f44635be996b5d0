/*
 * Describes a catalog row keyed on indexId alone, stored in the catalog that CatalogIds returns
 * for 26, with tableId and extraId carried in an 8-byte data page. CatalogRecordBase uses these
 * overrides to build the one-column key and to write and read the data page, and toStringList and
 * toText render all three values.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class SchemaCatalogRecord extends CatalogRecordBase
{
	private BufferPage page;

	// Variables for accessing state information
	int indexId;
	int tableId;
	int extraId;


	public static final int TYPE_ONE                                    = 0x0001;
	public static final int TYPE_THREE                                  = 0x0003;
	public static final int TYPE_ZERO                                   = 0x0000;
	public static final int KIND_ONE                                    = 0x0001;
	public static final int KIND_TWO                                    = 0x0002;


	/**
	 * selectRows in CatalogRecordBase creates result rows through newInstance, which needs this
	 * constructor.
	 */
	public SchemaCatalogRecord()
	{
	}

	public SchemaCatalogRecord(int indexId, int tableId, int extraId) {
		this.indexId = indexId;
		this.tableId = tableId;
		this.extraId = extraId;
	}

	@Override
	public int getCatalogId() throws dbexcpException  {
		return CatalogIds.getCatalogId(26);
	}

	public final int getIndexId() {
		return indexId;
	}

	public final void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public final int getTableId() {
		return tableId;
	}

	public final void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public final int getExtraId() {
		return extraId;
	}

	public final void setExtraId(int extraId) {
		this.extraId = extraId;
	}

	@Override
	public final int getColumnCount() {
		return 1;
	}

	@Override
	public final BTreeTuple buildKey() throws dbexcpException {
		BTreeTuple key;
		key = new BTreeTuple(1);
		key.addInt(indexId);
		return key;
	}

	@Override
	public final BTreeTuple buildPartialKey(int partialColCount) throws dbexcpException {
		// Any positive count still yields only the indexId column, since it is the sole key
		// column; a count of 0 or less gets the same tuple through buildKey.
		if (partialColCount <= 0)
			return buildKey();

		BTreeTuple ret = new BTreeTuple(partialColCount);
		partialColCount--;

		ret.addInt(indexId);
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
		// Two ints at four bytes each, tableId first and then extraId, in the order deserialize
		// reads them.
		byte[] dummy = new byte[8];
		ret = new BufferPage(dummy);
		BufferWriter writer = new BufferWriter(ret);

		writer.writeInt(tableId);
		writer.writeInt(extraId);

		return ret;
	}

	@Override
	public final void deserialize(BufferPage page) throws dbexcpException {
		BufferReader	reader;
		reader = new BufferReader(page);
		// A 4-byte page yields tableId and then, with nothing remaining, extraId 0; an 8-byte page
		// fills both.
		tableId = reader.readInt();
		// older records may not carry the second value
		if(reader.remaining() > 0)
			extraId = reader.readInt();
		else
			extraId = 0;
	}

	@Override
	public final void loadFromKey(BTreeTuple key) throws dbexcpException {
			// Only indexId is in the key; tableId and extraId come from deserialize.
			indexId = key.getInt(0);
	}

	public collxnVector toStringList() {
		collxnVector list = new collxnVector();
		// Lists the key column first, then the two data values.
		list.addElement(Integer.toString(indexId));
		list.addElement(Integer.toString(tableId));
		list.addElement(Integer.toString(extraId));
		return list;
	}

	public String toText() throws dbexcpException {
		return SystemCatalog.joinValues(toStringList());
	}
}
