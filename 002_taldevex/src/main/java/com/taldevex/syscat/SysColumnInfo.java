package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
  * An entry for the System Catalog table for column information.
  */

public class SysColumnInfo extends CatalogRecordBase {

    /**
     * This field is unused; serialize makes a new page.
     */
    private BufferPage buffer;

    /**
      * The ownerId of a table or index.
      */
    int ownerId;

    /**
      * The ordinal of a table or index.
      */
    int ordinal;

    /**
      * The label of a table or index.
      */
    String label;

    /**
      * The size of a table or index.
      */
    int size;

    /**
      * The scale of a table or index.
      */
    int scale;

    /**
      * The flag of a table or index.
      */
    byte flag;


    // Catalog record contants

    /**
      * The number of keys.
      */
    public static final int FIELD_COUNT = 5;

    /**
      * The number of fields.
      */
    public static final int EXTENDED_FIELD_COUNT = 6;


    // Key indexes

    /**
      * The ownerId indexes.
      */
    public static final int OWNER_ID_INDEX = 0;

    /**
      * The ordinal indexes.
      */
    public static final int ORDINAL_INDEX = 1;

    /**
      * The label index.
      */
    public static final int LABEL_INDEX = 2;

    /**
      * The size index.
      */
    public static final int SIZE_INDEX = 3;

    /**
      * The scale index.
      */
    public static final int SCALE_INDEX = 4;


    // Field indexes

    /**
      * The flag index.
      */
    public static final int FLAG_INDEX = 5;

    /**
      * Default constructor
      */
    public SysColumnInfo() {}

    /**
      * Constructor
      */
    public SysColumnInfo(
	int pOwnerId,
	int pOrdinal,
	String pLabel,
	int pSize,
	int pScale,
	byte pFlag
    ) {
	// Arguments are stored as given, with no null check on label.
	ownerId = pOwnerId;
	ordinal = pOrdinal;
	label = pLabel;
	size = pSize;
	scale = pScale;
	flag = pFlag;
    }

    /**
      * Get integer ID that corresponds to this catalog.
      */
    public int getCatalogId() throws dbexcpException {
	// The argument is passed to CatalogIds.getId unchanged to get this catalog's id.
	return CatalogIds.getId(8);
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

    // Label property

    /**
      * Get the value of Label
      * @return Value of Label
      */
    public final String getLabel() {
	return label;
    }

    /**
      * Set the value of Label
      * @param v  Value to assign to Label
      */
    public final void setLabel(String v) {
	this.label = v;
    }

    // Size property

    /**
      * Get the value of Size
      * @return Value of Size
      */
    public final int getSize() {
	return size;
    }

    /**
      * Set the value of Size
      * @param v  Value to assign to Size
      */
    public final void setSize(int v) {
	this.size = v;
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

    // Flag property

    /**
      * Get the value of Flag
      * @return Value of Flag
      */
    public final byte getFlag() {
	return flag;
    }

    /**
      * Set the value of Flag
      * @param v  Value to assign to Flag
      */
    public final void setFlag(byte v) {
	this.flag = v;
    }


    /**
      * Get number of keys
      */
    public final int getColumnCount() {
	// This returns FIELD_COUNT, which here is the number of key fields.
	return FIELD_COUNT;
    }

    /**
      * BuildKey
      */
    public final BTreeTuple buildKey() throws dbexcpException {

	// Label, size and scale are part of the key, so changing any of them changes the entry's place
	// in the B-tree.
	BTreeTuple key = new BTreeTuple(FIELD_COUNT);
	key.putInt(ownerId);
	key.putInt(ordinal);
	key.putString(label);
	key.putInt(size);
	key.putInt(scale);

	return key;
    }

    /**
      * Build partial key
      */
    public final BTreeTuple buildPartialKey(int nFields)
	throws dbexcpException {
	// A zero or negative count gives the full five-field key.
	if (nFields <= 0) {
	    return buildKey();
	}

	BTreeTuple key = new BTreeTuple(nFields);
	int currentField = 0;
	int remainingFields = nFields;

	// currentField is always 0, so the cases fall through in key order until nFields values are
	// put.
	switch (currentField) {
	case OWNER_ID_INDEX:
	    key.putInt (ownerId);
	    // There is no break on purpose; for example, nFields=3 puts ownerId, ordinal and label.
	    if (--remainingFields == 0) 
		return key;

	case ORDINAL_INDEX:
	    key.putInt (ordinal);
	    if (--remainingFields == 0) 
		return key;

	case LABEL_INDEX:
	    key.putString (label);
	    if (--remainingFields == 0) 
		return key;

	case SIZE_INDEX:
	    key.putInt (size);
	    if (--remainingFields == 0) 
		return key;

	case SCALE_INDEX:
	    key.putInt (scale);
	    // A count above 5 leaves the extra tuple slots unfilled.
	    if (--remainingFields == 0) 
		return key;
	}

	return key;
    }

    /**
      * Serialize
      */
    public final BufferPage serialize() throws dbexcpException {

	// Create a buffer page
	byte buffer[] = new byte[1];
	// One byte is enough, because the flag is the only value not held in the key.
	BufferPage outputPage = new BufferPage(buffer);

	// Use the BufferWriter to write to the buffer
	BufferWriter writer = new BufferWriter(outputPage);

	// Store the flag
	writer.writeByte(flag);

	return outputPage;
    }

    /**
      * DeSerialize
      */
    public final void deserialize (BufferPage pageData)
	throws dbexcpException {

	// Create a reader
	BufferReader in = new BufferReader(pageData);

	// Extract the attributes
	flag = in.readByte();
    }

    /**
      * LoadFromKey
      */
    public final void loadFromKey(BTreeTuple key)
	throws dbexcpException {

	// Every field but the flag comes from the key; deserialize fills only the flag.
	ownerId =  key.getInt(OWNER_ID_INDEX);
	ordinal =  key.getInt(ORDINAL_INDEX);
	label =  key.getString(LABEL_INDEX);
	size =  key.getInt(SIZE_INDEX);
	scale =  key.getInt(SCALE_INDEX);
    }

    /**
      * Converts the properties into a collxnVector of strings.
      */
    public collxnVector toVector() {

	collxnVector v = new collxnVector();

	v.addElement(Integer.toString(ownerId));
	v.addElement(Integer.toString(ordinal));
	v.addElement(label);
	v.addElement(Integer.toString(size));
	v.addElement(Integer.toString(scale));
	// Any flag that is not 0 is shown as TRUE.
	v.addElement((flag == 0) ? "FALSE" : "TRUE");

	return v;
    }

    /**
      * Converts the entry to a human readable string.
      */
    public String toDisplayString() throws dbexcpException {

	return SystemCatalog.joinValues(toVector());
    }
}
