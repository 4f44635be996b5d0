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
 *   ConstraintDescriptor - Catalog constraint
 */

public class ConstraintDescriptor extends CatalogRecordBase {

    private BufferPage			buffer;

	// descriptor fields

	String						name;
	int							schemaId;
	int							tableId;
	DateTimeValue				dataType;
	String						defaultText;
	String						comment;
	String						checkText;

	/**
	 * The key has two columns, name then schemaId; the remaining five fields are in the details
	 * buffer.
	 */
	public static final int		KEY_FIELD_COUNT               = 2;
	public static final int		FIELD_COUNT                   = 7;

	public static final int		COL_NAME                      = 0;
	public static final int		COL_SCHEMA_ID                 = 1;
	public static final int		COL_TABLE_ID                  = 2;
	public static final int		COL_DATA_TYPE                 = 3;
	public static final int		COL_DEFAULT_TEXT              = 4;
	public static final int		COL_COMMENT                   = 5;
	public static final int		COL_CHECK_TEXT                = 6;

	// constructors

	public ConstraintDescriptor() {
	}

	public ConstraintDescriptor(
		String name, int schemaId, int tableId,
		DateTimeValue dataType, String defaultText, String comment, String checkText
	) {
		this.name = name;
		this.schemaId = schemaId;
		this.tableId = tableId;
		this.dataType = dataType;
		this.defaultText = defaultText;
		this.comment = comment;
		this.checkText = checkText;
	}

	/*
	 *   mapping to catalog table id
	 */

	public int getCatalogId() throws dbexcpException {
		// This argument selects the constraint catalog's id, distinct from the other descriptor
		// classes.
		return CatalogIds.getId(1);
	}

	/*
	 * getters and setters
	 */
	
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
	
	public final DateTimeValue getDataType() {
	    return dataType;
	}
	
	public final void setDataType(DateTimeValue dataType) {
	    this.dataType = dataType;
	}
	
	public final String getDefaultText() {
	    return defaultText;
	}
	
	public final void setDefaultText(String defaultText) {
	    this.defaultText = defaultText;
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

		BTreeTuple fullTuple = new BTreeTuple(getColumnCount());

		// Here name comes before schemaId, the reverse of the objectId-first keys in the other
		// descriptors. loadFromKey reads the same positions.
		fullTuple.appendString(name);
		fullTuple.appendInt(schemaId);

		return fullTuple;
	}

    /*
     *   Returns a key tuple with specified (< total) columns for the record,
     *   used for comparing a descriptor with an existing key value.
     */

	public final BTreeTuple buildPartialKey(int testColumnCount)
	    throws dbexcpException {

		// A count of zero or less returns the full two-column key.
		if (testColumnCount <= 0)
			return buildKey();

		BTreeTuple partialTuple = new BTreeTuple(testColumnCount);

		// A count of 1 gives name only; 2 or more gives name and schemaId.
		int testIndex = testColumnCount - 1;

		partialTuple.appendString(name);
		if (testIndex == 0)
			return partialTuple;

		partialTuple.appendInt(schemaId);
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

		// The only fixed-length field is tableId (4 bytes). schemaId is not in the body because it
		// is carried in the key.
		int serialSize = 4;	// fixed-length fields

		int length, padding;
		// Each variable field adds its byte length plus BufferPage.packedSize(length) to the
		// buffer size.
		length = dataType.getBuffer().getLength();
		padding = BufferPage.packedSize(length);
		serialSize += length + padding;

		// Null text fields are replaced on the descriptor with "". After serialize, their getters
		// return "" instead of null.
		if (defaultText == null) {
			defaultText = "";
		}

		try {
			// Lengths are UTF-8 byte counts, so the buffer size matches the encoded text.
			length = defaultText.getBytes("UTF8").length;
		} catch (UnsupportedEncodingException ex) {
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
		} catch (UnsupportedEncodingException ex) {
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
		} catch (UnsupportedEncodingException ex) {
			throw new dbexcpException(75001,
				new Object[] {"UTF8"});
		}
		padding = BufferPage.packedSize(length);
		serialSize += length + padding;

		// The buffer is sized exactly. Writing a field not counted above would overrun it.
		byte [] blockBuffer = new byte[serialSize];
		BufferPage page = new BufferPage(blockBuffer);
		BufferWriter writer = new BufferWriter(page);

		// The write order must match deserialize: tableId, dataType, defaultText, comment,
		// checkText.
		writer.writeInt(tableId);
		writer.writeBuffer(dataType.getBuffer());
		writer.writeBuffer(new BufferPage(defaultText));
		writer.writeBuffer(new BufferPage(comment));
		writer.writeBuffer(new BufferPage(checkText));

		return page;
	}

    /*
     *   Recomposes the details portion of the record.
     *   fills this descriptor with the data held by the buffer instance.
     */

	public final void deserialize(BufferPage page) throws dbexcpException {

		BufferReader reader = new BufferReader(page);

		// name and schemaId are not in this buffer; loadFromKey fills them.
		tableId = reader.readInt();
		dataType = new DateTimeValue();
		dataType.setBuffer(reader.readBuffer());
		// No trailing field here is optional. A buffer shorter than the layout is not handled like
		// in the column descriptors.
		defaultText = reader.readBuffer().asString();
		comment = reader.readBuffer().asString();
		checkText = reader.readBuffer().asString();

	}

    /*
     *   extracts the query column values from a key tuple.
     */

	public final void loadFromKey(BTreeTuple keyTuple) throws dbexcpException {

		name = keyTuple.getString(COL_NAME);
		schemaId = keyTuple.getInt(COL_SCHEMA_ID);
	}

    /*
     *   Returns the field values as a list of strings.
     */

	public collxnVector toStringList() {

		collxnVector namedValues = new collxnVector();

		namedValues.addElement(name);
		namedValues.addElement(Integer.toString(schemaId));
		namedValues.addElement(Integer.toString(tableId));
		namedValues.addElement(dataType.toString());
		namedValues.addElement(defaultText);
		namedValues.addElement(comment);
		namedValues.addElement(checkText);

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
