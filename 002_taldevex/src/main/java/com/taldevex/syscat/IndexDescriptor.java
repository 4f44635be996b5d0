package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DateTimeValue;

/*
 *   IndexDescriptor - Catalog index
 */
public class IndexDescriptor extends CatalogRecordBase {

    private BufferPage			buffer;

	// descriptor fields

	int							objectId;
	String						name;
	int							schemaId;
	int							tableId;
	int							pageNo;
	int							pageSlot;
	int							recordCount;
	int							nextPage;
	BufferPage					payload;
	DateTimeValue				dataType;

	/**
	 * Of ten fields, only objectId and name form the key.
	 */
	public static final int		KEY_FIELD_COUNT               = 2;
	public static final int		FIELD_COUNT                   = 10;

	public static final int		COL_OBJECT_ID                 = 0;
	public static final int		COL_NAME                      = 1;
	public static final int		COL_SCHEMA_ID                 = 2;
	public static final int		COL_TABLE_ID                  = 3;
	public static final int		COL_PAGE_NO                   = 4;
	public static final int		COL_PAGE_SLOT                 = 5;
	public static final int		COL_RECORD_COUNT              = 6;
	public static final int		COL_NEXT_PAGE                 = 7;
	public static final int		COL_PAYLOAD                   = 8;
	public static final int		COL_DATA_TYPE                 = 9;

	// constructors

	public IndexDescriptor() {
	}

	public IndexDescriptor(
		int objectId, String name, int schemaId, int tableId,
		int pageNo, int pageSlot, int recordCount, int nextPage, BufferPage payload,
		DateTimeValue dataType
	) {
		this.objectId = objectId;
		this.name = name;
		this.schemaId = schemaId;
		this.tableId = tableId;
		this.pageNo = pageNo;
		this.pageSlot = pageSlot;
		this.recordCount = recordCount;
		this.nextPage = nextPage;
		this.payload = payload;
		this.dataType = dataType;

	}

	/*
	 *   mapping to catalog table id
	 */

	public int getCatalogId() throws dbexcpException {
		// This argument selects the index catalog's id.
		return CatalogIds.getId(4);
	}

	/*
	 * getters and setters
	 */
	
	public final int getObjectId() {
	    return objectId;
	}
	
	public final void setObjectId(int objectId) {
	    this.objectId = objectId;
	}
	
	public final String getName() {
	    return name;
	}
	
	public final void setName(String name) {
	    this.name = name;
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
	
	public final int getPageNo() {
	    return pageNo;
	}
	
	public final void setPageNo(int pageNo) {
	    this.pageNo = pageNo;
	}
	
	public final int getPageSlot() {
	    return pageSlot;
	}
	
	public final void setPageSlot(int pageSlot) {
	    this.pageSlot = pageSlot;
	}
	
	public final int getRecordCount() {
	    return recordCount;
	}
	
	public final void setRecordCount(int recordCount) {
	    this.recordCount = recordCount;
	}
	
	public final int getNextPage() {
	    return nextPage;
	}
	
	public final void setNextPage(int nextPage) {
	    this.nextPage = nextPage;
	}
	
	public final BufferPage getPayload() {
	    return payload;
	}
	
	public final void setPayload(BufferPage payload) {
	    this.payload = payload;
	}
	
	public final DateTimeValue getDataType() {
	    return dataType;
	}
	
	public final void setDataType(DateTimeValue dataType) {
	    this.dataType = dataType;
	}

    // CatalogRecordBase method implementations

    /*
     * Returns the number of fields (columns) in the key for the record.
     */

	public final int getColumnCount() {
	    return KEY_FIELD_COUNT;
	}

    /*
     *   Returns a key tuple for the record, which will be compared
     *   with the key tuples from other records of the same type.
     */
	
	public final BTreeTuple buildKey() throws dbexcpException {

		// objectId is the leading key column, then name. loadFromKey relies on these positions.
		BTreeTuple fullTuple = new BTreeTuple(getColumnCount());

		fullTuple.appendInt(objectId);
		fullTuple.appendString(name);

		return fullTuple;
	}

    /*
     *   Returns a key tuple with specified (< total) columns for the record,
     *   used for comparing a descriptor with an existing key value.
     */

	public final BTreeTuple buildPartialKey(int testColumnCount)
	    throws dbexcpException {

		// A count of zero or less returns the full key.
		if (testColumnCount <= 0)
			return buildKey();

		BTreeTuple partialTuple = new BTreeTuple(testColumnCount);

		// A count of 1 gives objectId only; 2 or more gives objectId and name.
		int testIndex = testColumnCount - 1;

		partialTuple.appendInt(objectId);
		if (testIndex == 0)
			return partialTuple;

		partialTuple.appendString(name);
		if (testIndex == 1)
			return partialTuple;

		return partialTuple;
	}

    /*
     *   Returns the buffer serialization of the details portion of the record.
     *   decomposes the details associated with the record into
     *   a buffer instance.
     */

	public final BufferPage serialize() throws dbexcpException {

		// 24 bytes are six ints: schemaId, tableId, pageNo, pageSlot, recordCount, nextPage.
		int serialSize = 24;	// fixed-length fields

		int length, padding;

		// payload
		length = payload.getLength();
		// payload is stored as a length-prefixed buffer; its size adds length +
		// packedSize(length).
		padding = BufferPage.packedSize(length);
		serialSize += length + padding;

		// dataType
		length = dataType.getBuffer().getLength();
		padding = BufferPage.packedSize(length);
		serialSize += length + padding;

		// The exact size computed above; adding a write means adding its size too.
		byte [] blockBuffer = new byte[serialSize];
		BufferPage page = new BufferPage(blockBuffer);
		BufferWriter writer = new BufferWriter(page);

		// The layout order is six ints, then payload, then dataType. deserialize follows it
		// exactly.
		writer.writeInt(schemaId);
		writer.writeInt(tableId);
		writer.writeInt(pageNo);
		writer.writeInt(pageSlot);
		writer.writeInt(recordCount);
		writer.writeInt(nextPage);

		writer.writeBuffer(payload);
		writer.writeBuffer(dataType.getBuffer());

		return page;
	}

    /*
     *   Recomposes the details portion of the record.
     *   fills this descriptor with the data held by the buffer instance.
     */

	public final void deserialize(BufferPage page) throws dbexcpException {

		BufferReader reader = new BufferReader(page);

		schemaId = reader.readInt();
		tableId = reader.readInt();
		pageNo = reader.readInt();
		pageSlot = reader.readInt();
		recordCount = reader.readInt();
		nextPage = reader.readInt();

		// payload takes the buffer read from the page; there is no separate decoding step.
		payload = reader.readBuffer();

		// A new DateTimeValue receives the trailing buffer.
		dataType = new DateTimeValue();
		dataType.setBuffer(reader.readBuffer());

	}

	/*
	 *   extracts the query column values from a key tuple.
	 */
	
	public final void loadFromKey(BTreeTuple keyTuple) throws dbexcpException {

		objectId = keyTuple.getInt(COL_OBJECT_ID);
		name = keyTuple.getString(COL_NAME);
		
	}

    /*
     *   Returns the field values as a list of strings.
     */

	public collxnVector toStringList() {

		collxnVector namedValues = new collxnVector();

		namedValues.addElement(Integer.toString(objectId));
		namedValues.addElement(name);
		namedValues.addElement(Integer.toString(schemaId));
		namedValues.addElement(Integer.toString(tableId));
		namedValues.addElement(Integer.toString(pageNo));
		namedValues.addElement(Integer.toString(pageSlot));

		namedValues.addElement(Integer.toString(recordCount));
		namedValues.addElement(Integer.toString(nextPage));
		// payload is shown through its own toString, which may not read as text.
		namedValues.addElement(payload.toString());
		namedValues.addElement(dataType.toString());

		return namedValues;
	}

    /*
     *   Returns the field values as a single string.
     */

	public String toText() throws dbexcpException {

		collxnVector namedValues = toStringList();
		String recordString = SystemCatalog.joinValues(namedValues);

		return recordString;
	}
}
