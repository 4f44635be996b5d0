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
  * An entry in SysTable.
  */

public class SysTableEntry extends CatalogRecordBase {

    /**
     * This field is never used by the methods below; serialize() builds a new local page on each
     * call.
     */
    private BufferPage buffer;

    /**
      * The id of an object.
      */
    int objectId;

    /**
      * The id of a parent.
      */
    int parentId;

    /**
      * The ordinal of an entry.
      */
    int ordinal;

    /**
      * The root page of this table or index.
      */
    int rootPage;

    /**
      * The number of keys for an index.
      */
    int keyCount;

    /**
      * The name of the database object.
      */
    String name;

    /**
      * The schema name.
      */
    String schemaName;

    /**
      * The qualifier of a view.
      */
    String qualifier;

    /**
      * The alias of a database object.
      */
    String alias;

    /**
      * For table columns, specifies whether the column is nullable.
      */
    byte nullable;

    /**
      * For indexes, specifies whether the index is a primary key.
      * For index columns, specifies whether the column is unique.
      */
    byte unique;

    /**
      * The type of this object as a String.
      */
    String typeName;

    /**
      * The description of this description object.
      */
    String description;

    /**
      * The user who owns this object.
      */
    String ownerName;

    /**
      * The user/programmer notes this object.
      */
    String remarks;

    /**
      * The data type of this object.
      */
    DateTimeValue dataType;

    /**
      * The source code for a view trigger.
      */
    String sourceText;


    // Catalog record contants

    public static final int KEY_FIELD_COUNT = 3;

    /**
     * The 17 fields are the 3 key fields plus 14 payload fields; the indexes 0 to 16 follow the
     * toVector order.
     */
    public static final int FIELD_COUNT = 17;

    // Key field indexes

    public static final int OBJECT_ID_INDEX = 0;

    /**
     * Key fields are ordered objectId, parentId, ordinal, and partial keys are prefixes of that
     * order.
     */
    public static final int PARENT_ID_INDEX = 1;

    public static final int ORDINAL_INDEX = 2;

    // Field indexes

    public static final int ROOT_PAGE_INDEX = 3;

    /**
     * Payload indexes start at 3, right after the key fields, and these positions must match
     * toVector.
     */
    public static final int KEY_COUNT_INDEX = 4;

    public static final int NAME_INDEX = 5;

    public static final int SCHEMA_NAME_INDEX = 6;

    public static final int QUALIFIER_INDEX = 7;

    public static final int ALIAS_INDEX = 8;

    /**
     * nullable and unique are stored as one byte each and shown as FALSE only when 0.
     */
    public static final int NULLABLE_INDEX = 9;

    public static final int UNIQUE_INDEX = 10;

    public static final int TYPE_NAME_INDEX = 11;

    public static final int DESCRIPTION_INDEX = 12;

    public static final int OWNER_NAME_INDEX = 13;

    /**
      * The REMARKS index.
      */
    public static final int REMARKS_INDEX = 14;

    /**
     * The data type is stored as a raw buffer, not as a UTF-8 string.
     */
    public static final int DATA_TYPE_INDEX = 15;

    /**
     * The source text is the last field, and the last thing written and read.
     */
    public static final int SOURCE_TEXT_INDEX = 16;


    /**
      * Default constructor.
      */
    public SysTableEntry() {}

    /**
     * Constructor
     */
    public SysTableEntry(
	int pObjectId,
	int pParentId,
	int pOrdinal,
	int pRootPage,
	int pKeyCount,
	String pName,
	String pSchemaName,
	String pQualifier,
	String pAlias,
	byte pNullable,
	byte pUnique,
	String pTypeName,
	String pDescription,
	String pOwnerName,
	String pRemarks,
	DateTimeValue pDataType,
	String pSourceText
    ) {
	// Every argument is stored as given, with no checks; null strings are turned into "" only when
	// serialize runs.
	this.objectId = pObjectId;
	this.parentId = pParentId;
	this.ordinal = pOrdinal;
	this.rootPage = pRootPage;
	this.keyCount = pKeyCount;
	this.name = pName;
	this.schemaName = pSchemaName;
	this.qualifier = pQualifier;
	this.alias = pAlias;
	this.nullable = pNullable;
	this.unique = pUnique;
	this.typeName = pTypeName;
	this.description = pDescription;
	this.ownerName = pOwnerName;
	this.remarks = pRemarks;
	this.dataType = pDataType;
	this.sourceText = pSourceText;
    }

    /**
      * Gets integer ID that corresponds to this catalog.
      */
    public int getCatalogId() throws dbexcpException {
	// The argument is passed to CatalogIds.getId unchanged to get this catalog's id.
	return CatalogIds.getId(17);
    }

    // ObjectId property

    /**
      * Get the value of ObjectId
      * @return Value of ObjectId
      */
    public final int getObjectId() {
	return objectId;
    }

    /**
      * Set the value of ObjectId
      * @param v  Value to assign to ObjectId
      */
    public final void setObjectId(int v) {
	this.objectId = v;
    }

    // ParentId property

    /**
      * Get the value of ParentId
      * @return Value of ParentId
      */
    public final int getParentId() {
	return parentId;
    }

    /**
      * Set the value of ParentId
      * @param v  Value to assign to ParentId
      */
    public final void setParentId(int v) {
	this.parentId = v;
    }

    // Ordinal property

    /**
      * Get the value of Ordinal
      * @return Value of Ordinal
      */
    public final int getOrdinal() {
	return ordinal;
    }

    /**
      * Set the value of Ordinal
      * @param v  Value to assign to Ordinal
      */
    public final void setOrdinal(int v) {
	this.ordinal = v;
    }

    // RootPage property

    /**
      * Get the value of RootPage
      * @return Value of RootPage
      */
    public final int getRootPage() {
	return this.rootPage;
    }

    /**
      * Set the value of RootPage
      * @param v  Value to assign to RootPage
      */
    public final void setRootPage(int v) {
	this.rootPage = v;
    }

    // KeyCount property

    /**
      * Get the value of KeyCount
      * @return Value of KeyCount
      */
    public final int getKeyCount() {
	return keyCount;
    }

    /**
      * Set the value of KeyCount
      * @param v  Value to assign to KeyCount
      */
    public final void setKeyCount(int v) {
	this.keyCount = v;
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

    // SchemaName property

    /**
      * Get the value of SchemaName
      * @return Value of SchemaName
      */
    public final String getSchemaName() {
	return schemaName;
    }

    /**
      * Set the value of SchemaName
      * @param v  Value to assign to SchemaName
      */
    public final void setSchemaName(String v) {
	this.schemaName = v;
    }

    // Qualifier property

    /**
      * Get the value of Qualifier
      * @return Value of Qualifier
      */
    public final String getQualifier() {
	return qualifier;
    }

    /**
      * Set the value of Qualifier
      * @param v  Value to assign to Qualifier
      */
    public final void setQualifier(String v) {
	this.qualifier = v;
    }

    // Alias property

    /**
      * Get the value of Alias
      * @return Value of Alias
      */
    public final String getAlias() {
	return alias;
    }

    /**
      * Set the value of Alias
      * @param v  Value to assign to Alias
      */
    public final void setAlias(String v) {
	this.alias = v;
    }

    // Nullable property

    /**
      * Get the value of Nullable
      * @return Value of Nullable
      */
    public final byte getNullable() {
	return nullable;
    }

    /**
      * Set the value of Nullable
      * @param v  Value to assign to Nullable
      */
    public final void setNullable(byte v) {
	this.nullable = v;
    }

    // Unique property

    /**
      * Get the value of Unique
      * @return Value of Unique
      */
    public final byte getUnique() {
	return unique;
    }

    /**
      * Set the value of Unique
      * @param v  Value to assign to Unique
      */
    public final void setUnique(byte v) {
	this.unique = v;
    }

    // TypeName property

    /**
      * Get the value of TypeName
      * @return Value of TypeName
      */
    public final String getTypeName() {
	return typeName;
    }

    /**
      * Set the value of TypeName
      * @param v  Value to assign to TypeName
      */
    public final void setTypeName(String v) {
	this.typeName = v;
    }

    // Description property

    /**
      * Get the value of Description
      * @return Value of Description
      */
    public final String getDescription() {
	return description;
    }

    /**
      * Set the value of Description
      * @param v  Value to assign to Description
      */
    public final void setDescription(String v) {
	this.description = v;
    }

    // OwnerName property

    /**
      * Get the value of OwnerName
      * @return Value of OwnerName
      */
    public final String getOwnerName() {
	return ownerName;
    }

    /**
      * Set the value of OwnerName
      * @param v  Value to assign to OwnerName
      */
    public final void setOwnerName(String v) {
	this.ownerName = v;
    }

    // Remarks property

    /**
      * Get the value of Remarks
      * @return Value of Remarks
      */
    public final String getRemarks() {
	return remarks;
    }

    /**
      * Set the value of Remarks
      * @param v  Value to assign to Remarks
      */
    public final void setRemarks(String v) {
	this.remarks = v;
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

    // SourceText property

    /**
      * Get the value of SourceText
      * @return Value of SourceText
      */
    public final String getSourceText() {
	return sourceText;
    }

    /**
      * Set the value of SourceText
      * @param v  Value to assign to SourceText
      */
    public final void setSourceText(String v) {
	this.sourceText = v;
    }

    /** Get number of keys */
    public final int getColumnCount() {
	// This returns the number of key fields, 3, not FIELD_COUNT.
	return KEY_FIELD_COUNT;
    }

    /**
      * Build the key for this type of catalog record.
      */
    public final BTreeTuple buildKey() throws dbexcpException {

	// The key order is objectId, parentId, ordinal, and it decides the sort order of the B-tree.
	BTreeTuple key = new BTreeTuple(KEY_FIELD_COUNT);

	key.putInt(objectId);
	key.putInt(parentId);
	key.putInt(ordinal);

	return key;
    }

    /**
      * Build partial key
      */
    public final BTreeTuple buildPartialKey(int nFields)
	throws dbexcpException {

	// A zero or negative count gives the full three-field key.
	if (nFields <= 0) {
	    return buildKey();
	}

	BTreeTuple key = new BTreeTuple(nFields);
	int currentField = 0;
	int remainingFields = nFields;

	// currentField is always 0, so the cases run in turn from objectId and stop once nFields
	// values are put.
	switch (currentField) {
	case OBJECT_ID_INDEX:
	    key.putInt (objectId);
	    // There is no break; each case falls through to the next until the count runs out. For
	    // example, nFields=2 puts objectId and parentId.
	    if (--remainingFields == 0) 
		return key;

	case PARENT_ID_INDEX:
	    key.putInt (parentId);
	    if (--remainingFields == 0) 
		return key;

	case ORDINAL_INDEX:
	    key.putInt (ordinal);
	    // A count above 3 falls out of the switch with only three values in a tuple sized to
	    // nFields.
	    if (--remainingFields == 0) 
		return key;
	}

	return key;
    }

    /**
      * Serialize the catalog record.
      */
    public final BufferPage serialize() throws dbexcpException {

	// Serialize length
	int attLength = 0;
	// The key fields are not in the payload; only rootPage and keyCount come before the strings.
	int nameLength = 0;
	int nameLenLength = 0;
	int schemaNameLength = 0;
	int schemaNameLenLength = 0;
	int qualifierLength = 0;
	int qualifierLenLength = 0;
	int aliasLength = 0;
	int aliasLenLength = 0;
	int typeNameLength = 0;
	int typeNameLenLength = 0;
	int descriptionLength = 0;
	int descriptionLenLength = 0;
	int ownerNameLength = 0;
	int ownerNameLenLength = 0;
	int remarksLength = 0;
	int remarksLenLength = 0;
	int dataTypeLength = 0;
	int dataTypeLenLength = 0;
	int sourceTextLength = 0;
	int sourceTextLenLength = 0;

	// Serialized length for long, int, short, byte
	int prepend = 10;

	// Catch a special case
	if (name == null) name = "";

	// Get buffer space needed to write name
	try {
	    // Lengths are in UTF-8 bytes. For example, "AB" costs 2 bytes plus the size of its length
	    // prefix.
	    nameLength = name.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    // Any failure to encode is reported as catalog error 75001.
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	nameLenLength = BufferPage.lengthPrefixSize (nameLength);
	attLength += (nameLength + nameLenLength);

	// Catch a special case
	if (schemaName == null) schemaName = "";

	// Get buffer space needed to write schema name
	try {
	    schemaNameLength = schemaName.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	schemaNameLenLength = BufferPage.lengthPrefixSize (schemaNameLength);
	attLength += (schemaNameLength + schemaNameLenLength);

	// Catch a special case
	if (qualifier == null) qualifier = "";

	// Get buffer space needed to write qualifier
	try {
	    qualifierLength = qualifier.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	qualifierLenLength = BufferPage.lengthPrefixSize (qualifierLength);
	attLength += (qualifierLength + qualifierLenLength);
	// Catch a special case
	if (alias == null) alias = "";

	// Get buffer space needed to write alias
	try {
	    aliasLength = alias.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	aliasLenLength = BufferPage.lengthPrefixSize (aliasLength);
	attLength += (aliasLength + aliasLenLength);
	// Catch a special case
	if (typeName == null) typeName = "";

	// Get buffer space needed to write type name
	try {
	    typeNameLength = typeName.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	typeNameLenLength = BufferPage.lengthPrefixSize (typeNameLength);
	attLength += (typeNameLength + typeNameLenLength);
	// Catch a special case
	if (description == null) description = "";

	// Get buffer space needed to write description
	try {
	    descriptionLength = description.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	descriptionLenLength = BufferPage.lengthPrefixSize (descriptionLength);
	attLength += (descriptionLength + descriptionLenLength);

	// Catch a special case
	if (ownerName == null) ownerName = "";

	// Get buffer space needed to write owner name
	try {
	    ownerNameLength = ownerName.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	ownerNameLenLength = BufferPage.lengthPrefixSize (ownerNameLength);
	attLength += (ownerNameLength + ownerNameLenLength);

	// Catch a special case
	if (remarks == null) remarks = "";

	// Get buffer space needed to write the remarks
	try {
	    remarksLength = remarks.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	remarksLenLength = BufferPage.lengthPrefixSize (remarksLength);
	attLength += (remarksLength + remarksLenLength);

	// Get buffer space needed to write data type
	dataTypeLength = dataType.getBuffer().getLength();
	dataTypeLenLength = BufferPage.lengthPrefixSize (dataTypeLength);
	attLength += (dataTypeLength + dataTypeLenLength);
	// Catch a special case
	if (sourceText == null) sourceText = "";

	// Get buffer space needed to write source text
	try {
	    sourceTextLength = sourceText.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	sourceTextLenLength = BufferPage.lengthPrefixSize (sourceTextLength);
	attLength += (sourceTextLength + sourceTextLenLength);

	// Create a fixed size buffer page
	byte buffer[] = new byte[prepend + attLength];
	// The array is sized exactly to prepend plus each variable field and its prefix, so an extra
	// write would overrun it.
	BufferPage outputPage = new BufferPage(buffer);

	// Use the BufferWriter to write to the buffer
	BufferWriter writer = new BufferWriter(outputPage);

	// Write out all attributes to the buffer
	writer.writeInt(rootPage);
	writer.writeInt(keyCount);
	writer.writeBuffer(new BufferPage(name));

	writer.writeBuffer(new BufferPage(schemaName));

	writer.writeBuffer(new BufferPage(qualifier));
	writer.writeBuffer(new BufferPage(alias));
	// The two flag bytes sit between alias and typeName, and moving them breaks reading of older
	// records.
	writer.writeByte(nullable);
	writer.writeByte(unique);
	writer.writeBuffer(new BufferPage(typeName));
	writer.writeBuffer(new BufferPage(description));
	writer.writeBuffer(new BufferPage(ownerName));

	writer.writeBuffer(new BufferPage(remarks));

	writer.writeBuffer(dataType.getBuffer());
	writer.writeBuffer(new BufferPage(sourceText));

	return outputPage;
    }

    /**
      * Deserialize the catalog record.
      */
    public final void deserialize(BufferPage pageData)
					throws dbexcpException {

	// Create a reader
	BufferReader in = new BufferReader(pageData);

	// Extract the attributes
	rootPage = in.readInt();
	// Unlike SysColumnEntry, no field here is optional; a short record fails to read instead of
	// defaulting to 0.
	keyCount = in.readInt();
	name = in.readBuffer().readString();

	schemaName = in.readBuffer().readString();

	qualifier = in.readBuffer().readString();
	alias = in.readBuffer().readString();
	nullable = in.readByte();
	unique = in.readByte();
	typeName = in.readBuffer().readString();
	description = in.readBuffer().readString();
	ownerName = in.readBuffer().readString();

	remarks = in.readBuffer().readString();

	// A new DateTimeValue is created on every read.
	dataType = new DateTimeValue();
	dataType.setBuffer (in.readBuffer());
	sourceText = in.readBuffer().readString();
    }

    /**
      * Load the key fields from a key.
      */
    public final void loadFromKey(BTreeTuple key)
					throws dbexcpException {
	// The key fields are restored only from the key; the payload does not carry them.
	objectId = key.getInt(OBJECT_ID_INDEX);
	parentId = key.getInt(PARENT_ID_INDEX);
	ordinal = key.getInt(ORDINAL_INDEX);
    }

    /*
      Converts the properties into a collxnVector of strings.
     */
    public collxnVector toVector() {
	collxnVector v = new collxnVector();

	v.addElement(Integer.toString(objectId));
	v.addElement(Integer.toString(parentId));
	v.addElement(Integer.toString(ordinal));
	v.addElement(Integer.toString(rootPage));
	v.addElement(Integer.toString(keyCount));
	v.addElement(name);

	v.addElement(schemaName);

	v.addElement(qualifier);
	v.addElement(alias);
	// A byte counts as true whenever it is not 0.
	v.addElement((nullable == 0) ? "FALSE" : "TRUE");
	v.addElement((unique == 0) ? "FALSE" : "TRUE");
	v.addElement(typeName);
	v.addElement(description);
	v.addElement(ownerName);

	v.addElement(remarks);

	// This throws if dataType is null.
	v.addElement(dataType.toString());
	v.addElement(sourceText);

	return v;
    }

    /**
      * Convert the entry to a human readable string.
      */
    public String toDisplayString() throws dbexcpException {
	return SystemCatalog.joinValues(toVector());
    }
}
