package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
  * An entry in the System Catalog table for index columns.
  */

public class SysIndexColumn extends CatalogRecordBase {

    /**
     * This field is unused; serialize returns a new page each time.
     */
    private BufferPage buffer;

    /**
      * The id of an index.
      */
    int indexId;

    /**
      * The id of a column.
      */
    int columnId;

    /**
      * The position of a column in an index.
      */
    int position;


    // Catalog record contants

    /**
      * The number of fields.
      */
    public static final int FIELD_COUNT = 3;

    /**
      * The number of keys.
      */
    public static final int KEY_COUNT = 3;


    // Key indexes

    /**
      * The index id indexes.
      */
    public static final int INDEX_ID_INDEX = 0;

    /**
      * The column id indexes.
      */
    public static final int COLUMN_ID_INDEX = 1;

    /**
      * The position index.
      */
    public static final int POSITION_INDEX = 2;


    /**
      * Default constructor
      */
    public SysIndexColumn() {}

    /**
      * Constructor
      */
    public SysIndexColumn(
	int pIndexId,
	int pColumnId,
	int pPosition
    ) {
	// All three values are key fields; this record has no payload.
	indexId = pIndexId;
	columnId = pColumnId;
	position = pPosition;
    }

    /**
      * Gets integer ID that corresponds to this catalog.
      */
    public int getCatalogId() throws dbexcpException {
	// The argument is passed to CatalogIds.getId unchanged to get this catalog's id.
	return CatalogIds.getId(18);
    }

    // IndexId property

    /**
      * Get the value of IndexId
      * @return Value of IndexId
      */
    public final int getIndexId() {
	return indexId;
    }

    /**
      * Set the value of IndexId
      * @param v  Value to assign to IndexId
      */
    public final void setIndexId(int v) {
	this.indexId = v;
    }

    // ColumnId property

    /**
      * Get the value of ColumnId
      * @return Value of ColumnId
      */
    public final int getColumnId() {
	return columnId;
    }

    /**
      * Set the value of ColumnId
      * @param v  Value to assign to ColumnId
      */
    public final void setColumnId(int v) {
	this.columnId = v;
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

	// The key order is indexId, columnId, position, so a one-field partial key finds all columns
	// of one index.
	BTreeTuple key = new BTreeTuple(KEY_COUNT);
	key.putInt(indexId);
	key.putInt(columnId);
	key.putInt(position);

	return key;
    }

    /**
      * Build partial key
      */
    public final BTreeTuple buildPartialKey(int nFields)
	throws dbexcpException {

	// A zero or negative count gives the full key.
	if (nFields <= 0) {
	    return buildKey();
	}

	BTreeTuple key = new BTreeTuple(nFields);
	int currentField = 0;
	int remainingFields = nFields;

	// currentField is always 0, so the cases fall through from indexId and stop after nFields
	// values.
	switch (currentField) {
	case INDEX_ID_INDEX:
	    key.putInt (indexId);
	    // There is no break on purpose; for example, nFields=2 puts indexId and columnId.
	    if (--remainingFields == 0) 
		return key;

	case COLUMN_ID_INDEX:
	    key.putInt (columnId);
	    if (--remainingFields == 0) 
		return key;

	case POSITION_INDEX:
	    key.putInt (position);
	    // A count above 3 leaves the extra slots of the tuple unfilled.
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

	// Serialized length for long, int, short, byte
	int prepend = 0;

	// Create a fixed size buffer page
	byte buffer[] = new byte[prepend + attLength];
	// The page is zero length, because every attribute is stored in the key.
	BufferPage outputPage = new BufferPage(buffer);

	// All attributes are stored in the key, so nothing is written
	BufferWriter writer = new BufferWriter(outputPage);

	// The writer is created but never used, so the page stays empty.
	return outputPage;
    }

    /**
      * DeSerialize
      */
    public final void deserialize(BufferPage pageData)
					throws dbexcpException {

	// All attributes are stored in the key, so nothing is read
	BufferReader in = new BufferReader(pageData);
    }

    /**
      * LoadFromKey
      */
    public final void loadFromKey (BTreeTuple key)
					throws dbexcpException {
	// This is the only way the fields get filled, since deserialize reads nothing.
	indexId = key.getInt(INDEX_ID_INDEX);
	columnId = key.getInt(COLUMN_ID_INDEX);
	position = key.getInt(POSITION_INDEX);
    }

    /**
      * Converts the properties into a collxnVector of strings.
      */
    public collxnVector toVector() {

	collxnVector v = new collxnVector();

	// Values come out in key index order.
	v.addElement (Integer.toString(indexId));
	v.addElement (Integer.toString(columnId));
	v.addElement (Integer.toString(position));

	return v;
    }

    /**
      * Converts the entry to a human readable string.
      */
    public String toDisplayString() throws dbexcpException {

	return SystemCatalog.joinValues(toVector());
    }
}
