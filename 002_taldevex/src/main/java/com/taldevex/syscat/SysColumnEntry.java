package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/**
  * An entry in the System Catalog table for table columns.
  */

public class SysColumnEntry extends CatalogRecordBase {

    /**
     * This field is never read or written by the methods below; serialize() builds a fresh local
     * page on every call.
     */
    private BufferPage buffer;

    /**
      * The name of a column.
      */
    String name;

    /**
      * The position of a table column.
      */
    int position;

    /**
      * The default value for a table column.
      */
    String defaultValue;

    /**
      * The data type of a table column.
      */
    DateTimeValue dataType;

    /**
      * The check-constraint expression of a table column.
      */
    String checkExpr;

    /**
      * The total precision (for numbers) of a column.
      */
    int precision;

    /**
      * The scale (for numbers) of a column.
      */
    int scale;

    /**
      * The max length of a column.
      */
    int maxLength;

    /**
      * The flags for a table column.
      */
    int flags;


    // Catalog record contants

    /**
      * The number of keys.
      */
    public static final int KEY_COUNT = 1;

    /**
      * The number of fields.
      */
    public static final int FIELD_COUNT = 9;


    // Key indexes

    /**
      * The name index.
      */
    public static final int NAME_INDEX = 0;


    // Field indexes

    /**
      * The position index.
      */
    public static final int POSITION_INDEX = 1;

    /**
      * The data type index.
      */
    public static final int DATATYPE_INDEX = 2;

    /**
      * The default value index.
      */
    public static final int DEFAULT_INDEX = 3;

    /**
      * The check-constraint expression index.
      */
    public static final int CHECK_INDEX = 4;

    /**
      * The precision index.
      */
    public static final int PRECISION_INDEX = 5;

    /**
      * The scale index.
      */
    public static final int SCALE_INDEX = 6;

    /**
      * The max length index.
      */
    public static final int LENGTH_INDEX = 7;

    /**
      * The flags index.
      */
    public static final int FLAGS_INDEX = 8;

    /**
      * Default constructor
      */
    public SysColumnEntry() {}

    /**
      * Constructor
      */
    public SysColumnEntry(
	String pName,
	int pPosition,
	String pDefaultValue,
	DateTimeValue pDataType,
	String pCheckExpr,
	int pPrecision,
	int pScale,
	int pMaxLength,
	int pFlags
    ) {
	// Every argument is stored as given, with no check for null, range or sign.
	name = pName;
	position = pPosition;
	defaultValue = pDefaultValue;
	dataType = pDataType;
	checkExpr = pCheckExpr;
	precision = pPrecision;
	scale = pScale;
	maxLength = pMaxLength;
	flags = pFlags;
    }

    /**
      * Gets integer ID that corresponds to this catalog.
      */
    public int getCatalogId() throws dbexcpException {
	// The argument is passed to CatalogIds.getId unchanged, and the result is the catalog id for
	// this record type.
	return CatalogIds.getId(24);
    }

    // Name property

    /**
      * Get the value of Name
      * @return Value of Name
      */
    public final String getName() {
	return name;
    }

    /**
      * Set the value of Name
      * @param v  Value to assign to Name
      */
    public final void setName(String v) {
	this.name = v;
    }

    // Position property

    /**
      * Get the value of Position
      * @return Value of Position
      */
    public final int getPosition() {
	return position;
    }

    /**
      * Set the value of Position
      * @param v  Value to assign to Position
      */
    public final void setPosition(int v) {
	this.position = v;
    }

    // DefaultValue property

    /**
      * Get the value of DefaultValue
      * @return Value of DefaultValue
      */
    public final String getDefaultValue() {
	return defaultValue;
    }

    /**
      * Set the value of DefaultValue
      * @param v  Value to assign to DefaultValue
      */
    public final void setDefaultValue(String v) {
	this.defaultValue = v;
    }

    // DataType property

    /**
      * Get the value of DataType
      * @return Value of DataType
      */
    public final DateTimeValue getDataType() {
	return dataType;
    }

    /**
      * Set the value of DataType
      * @param v  Value to assign to DataType
      */
    public final void setDataType(DateTimeValue v) {
	this.dataType = v;
    }

    // CheckExpr property

    /**
      * Get the value of CheckExpr
      * @return Value of CheckExpr
      */
    public final String getCheckExpr() {
	return checkExpr;
    }

    /**
      * Set the value of CheckExpr
      * @param v  Value to assign to CheckExpr
      */
    public final void setCheckExpr(String v) {
	this.checkExpr = v;
    }

    // Precision property

    /**
      * Get the value of Precision
      * @return Value of Precision
      */
    public final int getPrecision() {
	return precision;
    }

    /**
      * Set the value of Precision
      * @param v  Value to assign to Precision
      */
    public final void setPrecision(int v) {
	this.precision = v;
    }

    // Scale property

    /**
      * Get the value of Scale
      * @return Value of Scale
      */
    public final int getScale() {
	return scale;
    }

    /**
      * Set the value of Scale
      * @param v  Value to assign to Scale
      */
    public final void setScale(int v) {
	this.scale = v;
    }

    // MaxLength property

    /**
      * Get the value of MaxLength
      * @return Value of MaxLength
      */
    public final int getMaxLength() {
	return maxLength;
    }

    /**
      * Set the value of MaxLength
      * @param v  Value to assign to MaxLength
      */
    public final void setMaxLength(int v) {
	this.maxLength = v;
    }

    // Flags property

    /**
      * Get the value of Flags
      * @return Value of Flags
      */
    public final int getFlags() {
	return flags;
    }

    /**
      * Set the value of Flags
      * @param v  Value to assign to Flags
      */
    public final void setFlags(int v) {
	this.flags = v;
    }

    /**
      * Get number of keys
      */
    public final int getColumnCount() {
	return KEY_COUNT;
    }

    /**
      * BuildKey
      */
    public final BTreeTuple buildKey() throws dbexcpException {

	BTreeTuple key = new BTreeTuple(KEY_COUNT);
	// The key holds only the name, so two entries with the same name get the same key.
	key.putString(name);

	return key;
    }

    /**
      * Build partial key
      */
    public final BTreeTuple buildPartialKey(int nFields)
	throws dbexcpException {

	// A zero or negative count falls back to the full one-field key.
	if (nFields <= 0) {
	    return buildKey();
	}

	// The tuple is sized to nFields, but only the name is ever put into it, so a count above 1
	// leaves the other slots unfilled.
	BTreeTuple key = new BTreeTuple(nFields);
	int currentField = 0;
	int remainingFields = nFields;

	// currentField is always 0, so the switch always enters at the name case.
	switch (currentField) {
	case NAME_INDEX:
	    key.putString (name);
	    if (--remainingFields == 0)
		return key;
	}

	return key;
    }

    /**
      * Serialize
      */
    public final BufferPage serialize() throws dbexcpException {

	// Serialize length
	int attLength = 0;
	// The name is not part of this payload; it lives only in the key and comes back through
	// loadFromKey.
	int defaultValueLength = 0;
	int defaultValueLenLength = 0;
	int dataTypeLength = 0;
	int dataTypeLenLength = 0;
	int checkExprLength = 0;
	int checkExprLenLength = 0;

	// Serialized length for long, int, short, byte
	int prepend = 20;

	// Catch a special case
	if (defaultValue == null) defaultValue = "";

	// Get buffer space needed to write default value
	try {
	    // The size is measured in UTF-8 bytes, not chars. For example, a five-char default with
	    // one two-byte char takes 6 bytes.
	    defaultValueLength = defaultValue.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    // Any failure to encode is reported as the catalog error 75001 with the charset name.
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	// Each variable-length field is stored behind a length prefix whose size depends on its
	// length, so the prefix bytes count toward the total.
	defaultValueLenLength = BufferPage.lengthPrefixSize (defaultValueLength);
	attLength += (defaultValueLength + defaultValueLenLength);
	// Get buffer space needed to write data type
	dataTypeLength = dataType.getBuffer().getLength();
	dataTypeLenLength = BufferPage.lengthPrefixSize (dataTypeLength);
	attLength += (dataTypeLength + dataTypeLenLength);
	// Catch a special case
	if (checkExpr == null) checkExpr = "";

	// Get buffer space needed to write check expression
	try {
	    checkExprLength = checkExpr.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	checkExprLenLength = BufferPage.lengthPrefixSize (checkExprLength);
	attLength += (checkExprLength + checkExprLenLength);

	// Create a fixed size buffer page
	byte buffer[] = new byte[prepend + attLength];
	// The array is sized exactly. prepend is 20 bytes for five 4-byte ints, so the total is 20
	// plus each field's bytes and prefix.
	BufferPage outputPage = new BufferPage(buffer);

	// Use the BufferWriter to write to the buffer
	BufferWriter writer = new BufferWriter(outputPage);

	// Write out all attributes to the buffer
	writer.writeInt(position);
	// The write order is the on-disk layout, and deserialize must read the fields back in the same
	// order.
	writer.writeBuffer (new BufferPage(defaultValue));
	writer.writeBuffer (dataType.getBuffer());
	// A null defaultValue or checkExpr was replaced with "" above, so it reads back as "" and
	// never as null.
	writer.writeBuffer (new BufferPage(checkExpr));
	writer.writeInt(precision);
	writer.writeInt(scale);
	writer.writeInt(maxLength);
	writer.writeInt(flags);

	return outputPage;
    }

    /**
      * DeSerialize
      */
    public final void deserialize(BufferPage pageData)
				throws dbexcpException {

	// Create a reader
	BufferReader in = new BufferReader(pageData);

	// Extract the attributes
	position = in.readInt();
	// The read order mirrors serialize exactly; a change to either method must be made in both.
	defaultValue = in.readBuffer().readString();
	// A fresh DateTimeValue is built on each read, so the object held before is not reused.
	dataType = new DateTimeValue();
	dataType.setBuffer (in.readBuffer());
	checkExpr = in.readBuffer().readString();
	// Records that end before the trailing ints are still accepted; each missing int defaults to
	// 0.
	if (in.remaining() > 0)
	    precision = in.readInt();
	else
	    precision = 0;
	if (in.remaining() > 0)
	    scale = in.readInt();
	else
	    scale = 0;
	if (in.remaining() > 0)
	    maxLength = in.readInt();
	else
	    maxLength = 0;
	if (in.remaining() > 0)
	    flags = in.readInt();
	else
	    flags = 0;
    }

    /**
      * LoadFromKey
      */
    public final void loadFromKey(BTreeTuple key)
					throws dbexcpException {
	// Only the name is restored from the key, and it must be loaded separately from deserialize.
	name = key.getString(NAME_INDEX);
    }

    /**
      * Converts the properties into a collxnVector of strings.
      */
    public collxnVector toVector() {

	collxnVector v = new collxnVector();

	// Entries follow the field index order from NAME_INDEX to FLAGS_INDEX; strings may be null if
	// serialize never ran.
	v.addElement(name);
	v.addElement(Integer.toString(position));
	v.addElement(defaultValue);
	// This throws if dataType is null.
	v.addElement(dataType.toString());
	v.addElement(checkExpr);
	v.addElement(Integer.toString(precision));
	v.addElement(Integer.toString(scale));
	v.addElement(Integer.toString(maxLength));
	v.addElement(Integer.toString(flags));

	return v;
    }

    /**
      * Converts the entry to a human readable string.
      */
    public String toDisplayString() throws dbexcpException {

	// The output is the toVector values joined by SystemCatalog.joinValues, so its column order is
	// the same.
	return SystemCatalog.joinValues(toVector());
    }

}
