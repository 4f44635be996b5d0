package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/**
  * An entry for the System Catalog table for constraints.
  */

public class SysConstraintEntry extends CatalogRecordBase {

    /**
     * This field is unused; serialize builds a local page.
     */
    private BufferPage buffer;

    /**
      * The id of an owner.
      */
    int ownerId;

    /**
      * The id of a reference table or column.
      */
    int refId;

    /**
      * The kind of constraint.
      */
    int kind;

    /**
      * The name of a table constraint.
      */
    String name;

    /**
      * The detail of a table constraint.
      */
    String detail;


    // Catalog record contants

    public static final int KEY_COUNT = 2;

    /**
     * The 5 fields are 2 key fields, ownerId and refId, plus kind, name and detail in the payload.
     */
    public static final int FIELD_COUNT = 5;

    // Key indexes

    public static final int OWNER_ID_INDEX = 0;

    /**
     * Only the owner and reference ids form the key, so two constraints with the same pair share a
     * key.
     */
    public static final int REF_ID_INDEX = 1;


    // Field indexes

    public static final int KIND_INDEX = 2;

    public static final int NAME_INDEX = 3;

    public static final int DETAIL_INDEX = 4;


    /**
      * Default constructor
      */
    public SysConstraintEntry() {}

    /**
      * Constructor
      */
    public SysConstraintEntry(
	int pOwnerId,
	int pRefId,
	int pKind,
	String pName,
	String pDetail
    ) {
	// Arguments are stored as given; a null name or detail becomes "" only when serialize runs.
	ownerId = pOwnerId;
	refId = pRefId;
	kind = pKind;
	name = pName;
	detail = pDetail;
    }

    /**
      * Gets integer ID that corresponds to this catalog.
      */
    public int getCatalogId() throws dbexcpException {
	// The argument is passed to CatalogIds.getId unchanged to get this catalog's id.
	return CatalogIds.getId(25);
    }

    // OwnerId property

    /**
      * Get the value of OwnerId
      * @return Value of OwnerId
      */
    public final int getOwnerId() {
	return ownerId;
    }

    /**
      * Set the value of OwnerId
      * @param v  Value to assign to OwnerId
      */
    public final void setOwnerId(int v) {
	this.ownerId = v;
    }

    // RefId property

    /**
      * Get the value of RefId
      * @return Value of RefId
      */
    public final int getRefId() {
	return refId;
    }

    /**
      * Set the value of RefId
      * @param v  Value to assign to RefId
      */
    public final void setRefId(int v) {
	this.refId = v;
    }

    // Kind property

    /**
      * Get the value of Kind
      * @return Value of Kind
      */
    public final int getKind() {
	return kind;
    }

    /**
      * Set the value of Kind
      * @param v  Value to assign to Kind
      */
    public final void setKind(int v) {
	this.kind = v;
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

    // Detail property

    /**
      * Get the value of Detail
      * @return Value of Detail
      */
    public final String getDetail() {
	return detail;
    }

    /**
      * Set the value of Detail
      * @param v  Value to assign to Detail
      */
    public final void setDetail(String v) {
	this.detail = v;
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
	// The owner comes first, so a one-field partial key matches every constraint of that owner.
	key.putInt(ownerId);
	key.putInt(refId);

	return key;
    }

    /**
      * Build partial key
      */
    public final BTreeTuple buildPartialKey(int nFields)
	throws dbexcpException {
	// A zero or negative count gives the full two-field key.
	if (nFields <= 0) {
	    return buildKey();
	}

	BTreeTuple key = new BTreeTuple(nFields);
	int currentField = 0;
	int remainingFields = nFields;

	// currentField is always 0, so the cases fall through from ownerId.
	switch (currentField) {
	case OWNER_ID_INDEX:
	    key.putInt (ownerId);
	    if (--remainingFields == 0) 
		return key;

	case REF_ID_INDEX:
	    key.putInt (refId);
	    // A count above 2 leaves the extra tuple slots unfilled.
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
	// The name and detail are measured in UTF-8 bytes plus the size of their length prefixes.
	int nameLength = 0;
	int nameLenLength = 0;
	int detailLength = 0;
	int detailLenLength = 0;

	// Serialized length for long, int, short, byte
	int prepend = 4;

	// Catch a special case
	if (name == null) name = "";

	// Get buffer space needed to write name
	try {
	    nameLength = name.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	nameLenLength = BufferPage.lengthPrefixSize (nameLength);
	attLength += (nameLength + nameLenLength);
	// Catch a special case
	if (detail == null) detail = "";

	// Get buffer space needed to write detail
	try {
	    detailLength = detail.getBytes("UTF8").length;
	} catch (UnsupportedEncodingException e) {
	    throw new dbexcpException(75001, new Object[]{"UTF8"});
	}
	detailLenLength = BufferPage.lengthPrefixSize (detailLength);
	attLength += (detailLength + detailLenLength);

	// Create a fixed size buffer page
	byte buffer[] = new byte[prepend + attLength];
	// The array is sized exactly to 4 plus the name and detail with their prefixes.
	BufferPage outputPage = new BufferPage(buffer);

	// Use the BufferWriter to write to the buffer
	BufferWriter writer = new BufferWriter(outputPage);

	// Write out all attributes to the buffer
	writer.writeInt(kind);
	writer.writeBuffer(new BufferPage(name));
	writer.writeBuffer(new BufferPage(detail));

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
	kind = in.readInt();
	// A stored "" reads back as "", so a null from before is not restored.
	name = in.readBuffer().readString();
	detail = in.readBuffer().readString();
    }

    /**
      * LoadFromKey
      */
    public final void loadFromKey (BTreeTuple key)
					throws dbexcpException {
	// The key fields come only from the key; the payload does not hold them.
	ownerId = key.getInt(OWNER_ID_INDEX);
	refId = key.getInt(REF_ID_INDEX);
    }


    /**
      Converts the properties into a collxnVector of strings.
     */
    public collxnVector toVector() {

	collxnVector v = new collxnVector();

	v.addElement(Integer.toString(ownerId));
	v.addElement(Integer.toString(refId));
	v.addElement(Integer.toString(kind));
	v.addElement(name);
	v.addElement(detail);

	return v;
    }

    /**
      Converts the entry to a human readable string.
     */
    public String toDisplayString() throws dbexcpException {

	return SystemCatalog.joinValues(toVector());
    }
}
