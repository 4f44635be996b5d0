/*
 * Holds one index column row of the system catalog and converts it between fields and stored form.
 * objectId and name make up the B-tree key, written by buildKey and read back by loadFromKey; the
 * other twelve fields go into a details buffer produced by serialize and read by deserialize in
 * the same order. keyType and valueType are DateTimeValue objects stored as their raw buffers.
 * toStringList and toText give all fourteen values in COL_ index order.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DateTimeValue;

import java.io.UnsupportedEncodingException;

/*
 *   IndexColumnDescriptor - Catalog index column
 */
public class IndexColumnDescriptor extends CatalogRecordBase {

    private BufferPage			buffer;

	// descriptor fields

	int							objectId;
	String						name;
	int							schemaId;
	int							tableId;
	/**
	 * Persisted by its buffer alone: serialize writes getBuffer() and deserialize builds a fresh
	 * DateTimeValue and hands it the read buffer.
	 */
	DateTimeValue				keyType;
	DateTimeValue				valueType;
	int							ordinal;
	int							position;
	int							width;
	/**
	 * One byte; toStringList shows FALSE for zero and TRUE otherwise.
	 */
	byte						nullable;
	String						defaultValue;
	String						comment;
	/**
	 * precision and scale are the last two values stored; when a buffer ends before them,
	 * deserialize sets each to 1.
	 */
	short						precision;
	short						scale;

	/**
	 * The key is objectId then name; FIELD_COUNT matches the fourteen entries of toStringList.
	 */
	public static final int		KEY_FIELD_COUNT       = 2;
	public static final int		FIELD_COUNT           = 14;

	/**
	 * Positions in toStringList output; COL_OBJECT_ID and COL_NAME are also the key tuple slots
	 * that loadFromKey reads.
	 */
	public static final int		COL_OBJECT_ID         = 0;
	public static final int		COL_NAME              = 1;
	public static final int		COL_SCHEMA_ID         = 2;
	public static final int		COL_TABLE_ID          = 3;
	public static final int		COL_KEY_TYPE          = 4;
	public static final int		COL_VALUE_TYPE        = 5;
	public static final int		COL_ORDINAL           = 6;
	public static final int		COL_POSITION          = 7;
	public static final int		COL_WIDTH             = 8;
	public static final int		COL_NULLABLE          = 9;
	public static final int		COL_DEFAULT_VALUE     = 10;
	public static final int		COL_COMMENT           = 11;
	public static final int		COL_PRECISION         = 12;
	public static final int		COL_SCALE             = 13;

	// constructors

	public IndexColumnDescriptor() {
	}

	public IndexColumnDescriptor(
		int objectId, String name, int schemaId, int tableId,
		DateTimeValue keyType, DateTimeValue valueType, int ordinal, int position,
		int width, byte nullable, String defaultValue, String comment,
		short precision, short scale
	) {
		this.objectId = objectId;
		this.name = name;
		this.schemaId = schemaId;
		this.tableId = tableId;
		this.keyType = keyType;
		this.valueType = valueType;
		this.ordinal = ordinal;
		this.position = position;
		this.width = width;
		this.nullable = nullable;
		this.defaultValue = defaultValue;
		this.comment = comment;
		this.precision = precision;
		this.scale = scale;
	}

	/*
	 *   mapping to catalog table id
	 */

	public int getCatalogId() throws dbexcpException {
		return CatalogIds.getId(2);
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
	
	public final DateTimeValue getKeyType() {
	    return keyType;
	}
	
	public final void setKeyType(DateTimeValue keyType) {
	    this.keyType = keyType;
	}
	
	public final DateTimeValue getValueType() {
	    return valueType;
	}
	
	public final void setValueType(DateTimeValue valueType) {
	    this.valueType = valueType;
	}
	
	public final int getOrdinal() {
	    return ordinal;
	}
	
	public final void setOrdinal(int ordinal) {
	    this.ordinal = ordinal;
	}
	
	public final int getPosition() {
	    return position;
	}
	
	public final void setPosition(int position) {
	    this.position = position;
	}
	
	public final int getWidth() {
	    return width;
	}
	
	public final void setWidth(int width) {
	    this.width = width;
	}
	
	public final byte getNullable() {
	    return nullable;
	}
	
	public final void setNullable(byte nullable) {
	    this.nullable = nullable;
	}
	
	public final String getDefaultValue() {
	    return defaultValue;
	}
	
	public final void setDefaultValue(String defaultValue) {
	    this.defaultValue = defaultValue;
	}
	
	public final String getComment() {
	    return comment;
	}
	
	public final void setComment(String comment) {
	    this.comment = comment;
	}
	
	public final short getPrecision() {
	    return precision;
	}
	
	public final void setPrecision(short precision) {
	    this.precision = precision;
	}
	
	public final short getScale() {
	    return scale;
	}
	
	public final void setScale(short scale) {
	    this.scale = scale;
	}
	
    // CatalogRecordBase method implementations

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

		// The tuple is sized to the two key values appended below.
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

		// Counts of zero or less return the full key; 1 yields objectId alone and 2 or more yields
		// objectId and name, the tuple sized to the count.
		if (testColumnCount <= 0)
			return buildKey();

		BTreeTuple partialTuple = new BTreeTuple(testColumnCount);

		// Zero-based index of the last column wanted; reaching it ends the method early.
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

		// Fixed part: schemaId and tableId (8 bytes), ordinal, position and width (12), the
		// nullable byte (1), and the precision and scale shorts (4), 25 in all.
		int serialSize = 25;	// fixed-length fields

		int length, padding;

		// Each variable field adds its byte length plus BufferPage.packedSize of that length; the
		// page is allocated once from the sum, so every writeBuffer below needs its share counted
		// here.
		length = keyType.getBuffer().getLength();
		padding = BufferPage.packedSize(length);
		serialSize += length + padding;

		length = valueType.getBuffer().getLength();
		padding = BufferPage.packedSize(length);
		serialSize += length + padding;

		// Null defaultValue and comment are replaced with empty strings in the fields themselves,
		// a change visible through the getters afterwards.
		if (defaultValue == null) {
			defaultValue = "";
		}

		try {
			// UTF-8 byte length, not character count, is what gets written: a value of "ü" is one
			// character but 2 bytes.
			length = defaultValue.getBytes("UTF8").length;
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

		// The array is exactly the computed size, so the fixed count and every packed size above
		// must match what the writer emits or the writes would run past its end.
		byte [] blockBuffer = new byte[serialSize];
		BufferPage page = new BufferPage(blockBuffer);
		BufferWriter writer = new BufferWriter(page);

		// Write order is the stored layout and must stay in step with deserialize: two ints, two
		// type buffers, three ints, a byte, two text buffers, then two shorts.
		writer.writeInt(schemaId);
		writer.writeInt(tableId);
		writer.writeBuffer(keyType.getBuffer());
		writer.writeBuffer(valueType.getBuffer());
		writer.writeInt(ordinal);
		writer.writeInt(position);
		writer.writeInt(width);
		writer.writeByte(nullable);
		writer.writeBuffer(new BufferPage(defaultValue));
		writer.writeBuffer(new BufferPage(comment));
		writer.writeShort(precision);
		writer.writeShort(scale);

		return page;
	}

    /*
     *   Recomposes the details portion of the record.
     *   fills this descriptor with the data held by the buffer instance.
     */

	public final void deserialize(BufferPage page) throws dbexcpException {

		BufferReader reader = new BufferReader(page);

		// objectId and name are not part of this buffer; they arrive separately through
		// loadFromKey.
		schemaId = reader.readInt();
		tableId = reader.readInt();
		keyType = new DateTimeValue();
		keyType.setBuffer(reader.readBuffer());
		valueType = new DateTimeValue();
		valueType.setBuffer(reader.readBuffer());
		ordinal = reader.readInt();
		position = reader.readInt();
		width = reader.readInt();
		nullable = reader.readByte();
		defaultValue = reader.readBuffer().asString();
		comment = reader.readBuffer().asString();
		// precision and scale are only read when bytes remain, so a buffer ending after comment
		// still loads; each missing value becomes 1, which is also what appears in toStringList.
		if (reader.remaining() > 0)
			precision = reader.readShort();
		else
			precision = 1;
		if (reader.remaining() > 0)
			scale = reader.readShort();
		else
			scale = 1;

	}

    /*
     *   extracts the query column values from a key tuple.
     */

	public final void loadFromKey(BTreeTuple keyTuple) throws dbexcpException {

		// Key slots 0 and 1 in buildKey's append order; the detail fields keep whatever they held.
		objectId = keyTuple.getInt(COL_OBJECT_ID);
		name = keyTuple.getString(COL_NAME);

	}

    /*
     *   Returns the field values as a list of strings.
     */

	public collxnVector toStringList() {

		collxnVector namedValues = new collxnVector();

		// Fourteen values in COL_ order; type fields use DateTimeValue.toString, and precision and
		// scale are widened to int for Integer.toString.
		namedValues.addElement(Integer.toString(objectId));
		namedValues.addElement(name);
		namedValues.addElement(Integer.toString(schemaId));
		namedValues.addElement(Integer.toString(tableId));
		namedValues.addElement(keyType.toString());
		namedValues.addElement(valueType.toString());
		namedValues.addElement(Integer.toString(ordinal));
		namedValues.addElement(Integer.toString(position));
		namedValues.addElement(Integer.toString(width));
		namedValues.addElement(nullable == 0 ? "FALSE" : "TRUE");
		namedValues.addElement(defaultValue);
		namedValues.addElement(comment);
		namedValues.addElement(Integer.toString(precision));
		namedValues.addElement(Integer.toString(scale));

		return namedValues;
	}

    /*
     *   Returns the field values as a single string.
     */

	public String toText() throws dbexcpException {

		collxnVector namedValues = toStringList();
		// Joining format is left to SystemCatalog.joinValues.
		String recordString = SystemCatalog.joinValues(namedValues);

		return recordString;
	}
}
