/*
 * Holds one column row of the system catalog and converts it between Java fields and stored form.
 * The row is split in two: objectId and name form the B-tree key built by buildKey and restored by
 * loadFromKey, while the other ten fields are packed by serialize into a details buffer that
 * deserialize reads back in the same order. A full reload therefore needs both loadFromKey and
 * deserialize. toStringList and toText render all twelve values in COL_ index order for display.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/*
 *   ColumnDescriptor - Catalog column
 */
public class ColumnDescriptor extends CatalogRecordBase {

    private BufferPage			buffer;

	// descriptor fields

	int							objectId;
	String						name;
	int							schemaId;
	int							tableId;
	int							pageNo;
	int							pageSlot;
	int							recordCount;
	/**
	 * Stored as a single byte; toStringList prints FALSE for zero and TRUE for any other value.
	 */
	byte						enabled;
	String						defaultText;
	int							ordinal;
	String						comment;
	String						checkText;

	/**
	 * The key holds objectId then name; FIELD_COUNT is the twelve values toStringList emits.
	 */
	public static final int		KEY_FIELD_COUNT           = 2;
	public static final int		FIELD_COUNT               = 12;

	/**
	 * Positions in toStringList output; loadFromKey also reads key tuple slots 0 and 1 through
	 * COL_OBJECT_ID and COL_NAME, so those two must match the append order in buildKey.
	 */
	public static final int		COL_OBJECT_ID             = 0;
	public static final int		COL_NAME                  = 1;
	public static final int		COL_SCHEMA_ID             = 2;
	public static final int		COL_TABLE_ID              = 3;
	public static final int		COL_PAGE_NO               = 4;
	public static final int		COL_PAGE_SLOT             = 5;
	public static final int		COL_RECORD_COUNT          = 6;
	public static final int		COL_ENABLED               = 7;
	public static final int		COL_DEFAULT_TEXT          = 8;
	public static final int		COL_ORDINAL               = 9;
	public static final int		COL_COMMENT               = 10;
	public static final int		COL_CHECK_TEXT            = 11;

	// constructors

	public ColumnDescriptor() {
	}

	public ColumnDescriptor(
		int objectId, String name, int schemaId, int tableId,
		int pageNo, int pageSlot, int recordCount, byte enabled,
		String defaultText, int ordinal, String comment, String checkText
	) {
		this.objectId = objectId;
		this.name = name;
		this.schemaId = schemaId;
		this.tableId = tableId;
		this.pageNo = pageNo;
		this.pageSlot = pageSlot;
		this.recordCount = recordCount;
		this.enabled = enabled;
		this.defaultText = defaultText;
		this.ordinal = ordinal;
		this.comment = comment;
		this.checkText = checkText;
	}

	/*
	 *   mapping to catalog table id
	 */

	public int getCatalogId() throws dbexcpException {
		return CatalogIds.getId(3);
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
	
	public final byte getEnabled() {
	    return enabled;
	}
	
	public final void setEnabled(byte enabled) {
	    this.enabled = enabled;
	}
	
	public final String getDefaultText() {
	    return defaultText;
	}
	
	public final void setDefaultText(String defaultText) {
	    this.defaultText = defaultText;
	}
	
	public final int getOrdinal() {
	    return ordinal;
	}
	
	public final void setOrdinal(int ordinal) {
	    this.ordinal = ordinal;
	}
	
	public final String getComment() {
	    return comment;
	}
	
	public final void setComment(String comment) {
	    this.comment = comment;
	}
	
	public final String getCheckText() {
	    return checkText;
	}
	
	public final void setCheckText(String checkText) {
	    this.checkText = checkText;
	}

    /*
     *  CatalogRecordBase method implementations
     */

	/*
     * Returns the number of fields (columns) in the key for the record.
     */

	public final int getColumnCount() {
	    return KEY_FIELD_COUNT;
	}

    /*
     *  Returns a key tuple for the record, which will be compared
     *  with the key tuples from other records of the same type.
     */

	public final BTreeTuple buildKey() throws dbexcpException {

		// Sized from getColumnCount, so the tuple holds exactly the two appended key values.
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

		// Zero or a negative count falls back to the full key. A count of 1 returns a tuple with
		// objectId only; any count of 2 or more returns objectId and name, with the tuple sized to
		// the requested count.
		if (testColumnCount <= 0)
			return buildKey();

		// testIndex is the zero-based position of the last wanted column; for a count of 1 it is 0
		// and the method stops after objectId.
		BTreeTuple partialTuple = new BTreeTuple(testColumnCount);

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

		// Fixed part: five ints before enabled (20 bytes), the enabled byte (1) and ordinal (4),
		// giving 25.
		int serialSize = 25;	// fixed-length fields

		int length, padding;

		// Null text is replaced in the field itself, so after serialize the getter returns an
		// empty string rather than null.
		if (defaultText == null) {
			defaultText = "";
		}

		try {
			// The size uses the UTF-8 byte count, not the character count: a default of "é" counts
			// 2 bytes. Each variable field adds that count plus BufferPage.packedSize of it; the
			// buffer is allocated once with the summed total, so these sums must cover every write
			// below.
			length = defaultText.getBytes("UTF8").length;
		}
		catch (UnsupportedEncodingException ex) {
			throw new dbexcpException(75001,
				new Object[] {"UTF8"});
		}
		padding = BufferPage.packedSize(length);
		serialSize += length + padding;

		if (comment == null) {
			comment = "";
		}

		try {
			length = comment.getBytes("UTF8").length;
		}
		catch (UnsupportedEncodingException ex) {
			throw new dbexcpException(75001,
				new Object[] {"UTF8"});
		}
		padding = BufferPage.packedSize(length);
		serialSize += length + padding;

		if (checkText == null) {
			checkText = "";
		}

		try {
			length = checkText.getBytes("UTF8").length;
		}
		catch (UnsupportedEncodingException ex) {
			throw new dbexcpException(75001,
				new Object[] {"UTF8"});
		}
		padding = BufferPage.packedSize(length);
		serialSize += length + padding;

		byte [] blockBuffer = new byte[serialSize];
		BufferPage page = new BufferPage(blockBuffer);
		BufferWriter writer = new BufferWriter(page);

		// Write order defines the stored layout and must mirror deserialize: five ints, the
		// enabled byte, defaultText, ordinal, comment, checkText.
		writer.writeInt(schemaId);
		writer.writeInt(tableId);
		writer.writeInt(pageNo);
		writer.writeInt(pageSlot);
		writer.writeInt(recordCount);
		writer.writeByte(enabled);
		writer.writeBuffer(new BufferPage(defaultText));

		writer.writeInt(ordinal);
		writer.writeBuffer(new BufferPage(comment));
		writer.writeBuffer(new BufferPage(checkText));

		return page;
	}

    /*
     *   Recomposes the details portion of the record.
	 *   fills this descriptor with the data held by the buffer instance.
     */

	public final void deserialize(BufferPage page) throws dbexcpException {

		// Fills only the details fields; objectId and name are not in this buffer and are set by
		// loadFromKey.
		BufferReader reader = new BufferReader(page);

		schemaId = reader.readInt();
		tableId = reader.readInt();
		pageNo = reader.readInt();
		pageSlot = reader.readInt();
		recordCount = reader.readInt();
		enabled = reader.readByte();
		defaultText = reader.readBuffer().asString();

		// trailing values are read only when present in the buffer
		if (reader.remaining() > 0)
			ordinal = reader.readInt();
		else
			ordinal = 0;
		// Each trailing check is separate, so a buffer ending right after ordinal still loads,
		// with comment and checkText set to empty strings.
		if (reader.remaining() > 0)
			comment = reader.readBuffer().asString();
		else
			comment = "";
		if (reader.remaining() > 0)
			checkText = reader.readBuffer().asString();
		else
			checkText = "";

	}

    /*
     *   extracts the query column values from a key tuple.
     */

	public final void loadFromKey(BTreeTuple keyTuple) throws dbexcpException {

		// Reads key tuple positions 0 and 1, matching the order buildKey appends; other fields are
		// left untouched.
		objectId = keyTuple.getInt(COL_OBJECT_ID);
		name = keyTuple.getString(COL_NAME);

	}

    /*
     *   Returns the field values as a list of strings.
     */

	public collxnVector toStringList() {

		collxnVector namedValues = new collxnVector();

		// Twelve entries in COL_ index order; the string fields are added as held, so they may be
		// null unless serialize has already replaced nulls with empty strings.
		namedValues.addElement(Integer.toString(objectId));
		namedValues.addElement(name);
		namedValues.addElement(Integer.toString(schemaId));
		namedValues.addElement(Integer.toString(tableId));
		namedValues.addElement(Integer.toString(pageNo));
		namedValues.addElement(Integer.toString(pageSlot));

		namedValues.addElement(Integer.toString(recordCount));
		namedValues.addElement(enabled == 0 ? "FALSE" : "TRUE");
		namedValues.addElement(defaultText);

		namedValues.addElement(Integer.toString(ordinal));
		namedValues.addElement(comment);
		namedValues.addElement(checkText);

		return namedValues;
	}

    /*
     *   Returns the field values as a single string.
     */

	public String toText() throws dbexcpException {

		collxnVector namedValues = toStringList();
		// Delegates the joining format to SystemCatalog.joinValues.
		String recordString = SystemCatalog.joinValues(namedValues);

		return recordString;
	}
}
