/*
 * Turns table rows into b-tree keys for one index and inserts them. The constructor and rebind
 * build the BTree from an IndexDescriptor and set its flags. addField and addExtraField then
 * record, in order, the columns that form the key and the optional data part. insertIntoTree and
 * insertEntry both go through buildKey, which fills one reused BTreeTuple from the row. For data
 * indexes it calls writeKeyBuffer, which packs the extra columns into a byte array sized by a
 * first length pass. The keyBuffer, valueReader and keyWriter fields are shared by every call, so
 * each build overwrites the previous key.
 */
package com.taldevex.table;

import com.taldevex.btree.BTree;
import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.datatype.ColumnType;
import com.taldevex.transxn.transxnBase;

import java.text.Collator;

/* builds the keys of one index from table rows and hands them to
 * the b-tree.
 */

public class IndexBuilder
{
	// list of columns involved in the keys for this index

    private collxnVector fields = null;

	// the b tree handle

    private BTree tree = null;

	/**
	 * Table id from the constructor, replaced by rebind.
	 */
	private int id;

	// a list of columns to be placed into an index entry

    private collxnVector extraFields = null;

	// the index definition

    private IndexDescriptor definition = null;

	// numeric key columns are stored in their binary form

    private boolean isSpecialType = false;

	// key buffer reused for every key passed to the b-tree

    private BTreeTuple keyBuffer = null;

    /**
     * Created on the first raw numeric read and reused afterwards; each use points it at the
     * current value with setBuffer and sets its type before reading.
     */
    private ColumnType valueReader = null;

    /**
     * Created on the first writeKeyBuffer call; later calls retarget it to that call's new byte
     * array.
     */
    private BufferWriter keyWriter = null;

	public IndexBuilder(int tabId, IndexDescriptor descr, StorageInfo si)
        throws dbexcpException
	{
        fields = new collxnVector();

        id = tabId;

		definition = descr;

        tree = new BTree(descr.getPageNumber(), tabId,
                         descr.getRowCount(), descr.getDepth(),
                         si);

        // Table type 2 makes buildKey add type codes 4, 5 and 9 as binary int, short and long
        // keys. It also changes how variable-length data columns are sized and written.
        isSpecialType = definition.getOwner().getTableType() ==
            2;

        tree.setNullsAllowed(definition.isDataIndex());

        tree.setScanMode(definition.getMode());

        tree.setUnique(definition.hasNonKeyColumns());

        tree.setScanMode(definition.getTotalColumnCount());

		// Logging and locking are only ever switched off here; when the descriptor has such a
		// column, the BTree keeps the setting it was built with.
		if (definition.hasLocaleColumn() == false) {

            tree.setLogging(false);

        }

        if (definition.hasAscendingColumn() == false) {

			tree.setLocking(false);

        }

        // Trees built while storage is recovering are set read-only.
        tree.setReadOnly(si.isRecovering());
    }

	/* adds a key column to the index.
     */

    public void addField(int tableId, int tableCol, int keyCol, Collator coll)
    {
        // The first argument becomes the column id used to read the row, the second the position
        // (0 triggers resizing or descending handling in buildKey) and the third the type code;
        // buildKey uses fields in the order they are added.
        fields.addElement(new FieldSpec(tableId, tableCol, keyCol, coll));
    }

    public void addExtraField(int tabId, int tabcol,
                              int typeCode, Collator coll)
    {
        // The list is created lazily; while it is null, buildKey gives a primary data index an
        // empty data part instead of calling writeKeyBuffer. Entries are paired with
        // definition.getKeyType(i) by index, so they must be added in the descriptor's data column
        // order.
        if (extraFields == null) {

            extraFields = new collxnVector();

        }

        extraFields.addElement(new FieldSpec(tabId, tabcol, typeCode, coll));
    }

    void insertIntoTree(TableRow row, boolean nullRow) throws dbexcpException
    {
        // Builds the key without forcing a data part (datarow false) and passes nullRow both to
        // buildKey and to the tree insert.
        tree.insert(buildKey(row, false, nullRow), true, nullRow);
    }

    void insertEntry(TableRow row, transxnBase ti)
        throws dbexcpException
    {
        try {

            // Builds the key with its data part and inserts it under the caller's transaction.
            BTreeTuple newEntry = buildKey(row, true, false);

            tree.insert(newEntry, ti);

        } catch (dbexcpException excp) {

            // Error 25222 is rethrown with the index name and table name as arguments, 10066 below
            // with schema, table and index names; any other error passes through unchanged.
            if (excp.getErrorCode() == 25222) {

                Object[]args = {definition.getIndexInfo().getIndexName(),
                    definition.getOwner().getQualifiedName().getTableName().getStringValue()};

                throw new dbexcpException(25222, args);

            } else if (excp.getErrorCode() == 10066) {

                Object[]args =
                {   definition.getOwner().getQualifiedName().getSchemaName().
                    getStringValue(),
                    definition.getOwner().getQualifiedName().getTableName().getStringValue(),
                    definition.getIndexInfo().getIndexName() };

                throw new dbexcpException(10066, args);

            } else {

                throw excp;

            }
        }
    }

	/* changes the id of the index. the new index must belong to the
     * same table as the original one.
	 */

    void rebind(int tableId, IndexDescriptor index, StorageInfo storage)
        throws dbexcpException
	{
		// compare the table number

        if (index.getTableId() != definition.getTableId()) {

            // The arguments name the map and give the current and the requested table ids.
            Object[] args = {
                "tableIndexFieldMap", new Integer(definition.getTableId()),
                new Integer(index.getTableId())
            };

            throw new dbexcpException(35000, args);

        }

        // The steps below mirror the constructor; isSpecialType is not recomputed, so it keeps the
        // value derived from the first descriptor.
        id = tableId;

		definition = index;

        tree = new BTree(index.getPageNumber(), tableId,
                         index.getRowCount(), index.getDepth(),
                         storage);

        tree.setNullsAllowed(definition.isDataIndex());

        tree.setScanMode(definition.getMode());

        tree.setUnique(definition.hasNonKeyColumns());

        tree.setScanMode(definition.getTotalColumnCount());

		if (definition.hasLocaleColumn() == false) {

            tree.setLogging(false);

        }

        if (definition.hasAscendingColumn() == false) {

			tree.setLocking(false);

        }

        tree.setReadOnly(storage.isRecovering());
    }

    int getTableNumber()
	{
        // Returns the descriptor's page number.
        return (definition.getPageNumber());
    }

	/* builds and returns the key of a row.
     */

	private BTreeTuple buildKey(TableRow row, boolean datarow,
        boolean nullRow) throws dbexcpException
    {
        int ctmodulus = -1;

        BufferPage keyValue = null;

        BufferPage srcTuple = null;

        // Allocated once with room for fields.size() columns and reset on later calls, so the
        // returned tuple is the same object every time.
        if (keyBuffer == null) {

			//  number of columns

            keyBuffer = new BTreeTuple(fields.size());

        } else {

            keyBuffer.reset();

        }

        FieldSpec iff;

        collxnIEnumerator ii = fields.elements();

        while (ii.hasMoreElements()) {

            iff = (FieldSpec)ii.nextElement();

            keyValue = row.getValueAt(iff.getColumnId());

            // When building for a null row, a value with an offset is replaced in the row by its
            // duplicate, and that duplicate is used for the key.
            if (nullRow && keyValue.hasOffset()) {

                keyValue = keyValue.duplicate();

                row.setValueAt(iff.getColumnId(), keyValue);

            }

            // For type-2 tables, type codes 4, 5 and 9 are read raw and added as int, short and
            // long keys; the continue skips the collator, resize and addKey steps below. Other
            // codes fall through.
            if (isSpecialType) {

                ctmodulus++;

                if (iff.getTypeCode() == 4) {

                    if (valueReader == null) {

                        valueReader = new ColumnType();

                    }

                    valueReader.setBuffer(keyValue);

                    valueReader.setType(4);

                    valueReader.setRaw(true);

                    int intval = valueReader.intValue();

                    keyBuffer.addIntKey(intval);

                    continue;

                } else if (iff.getTypeCode() == 5) {

                    if (valueReader == null) {

                        valueReader = new ColumnType();

                    }

                    valueReader.setBuffer(keyValue);

                    valueReader.setType(5);

                    valueReader.setRaw(true);

                    short shortval = valueReader.shortValue();

                    keyBuffer.addShortKey(shortval);

                    continue;

                } else if (iff.getTypeCode() == 9) {

                    if (valueReader == null) {

                        valueReader = new ColumnType();

                    }

                    valueReader.setBuffer(keyValue);

                    valueReader.setType(9);

                    valueReader.setRaw(true);

                    long longval = valueReader.longValue();

                    keyBuffer.addLongKey(longval);

                    continue;

                }
            }

            setFieldValue(iff, keyValue);

            // A position 0 field without a collator is replaced by resizeCopy(1) when the page
            // size is 43 and the type code is 12, otherwise by resizeCopy(0); with a collator, a
            // duplicate marked descending is used instead.
            if (iff.getPosition() == 0) {

                if (keyValue.getCollator() == null) {

                    if (definition.getPageSize() == 43 &&
                        iff.getTypeCode() == 12)
                    {
                        keyValue = keyValue.resizeCopy(1);

                    } else {

                        keyValue = keyValue.resizeCopy(0);

                    }

                } else {

                    keyValue = keyValue.duplicate();

                    keyValue.setDescending(true);

                }
            }

            keyBuffer.addKey(keyValue);
        }

        // Indexes that are not data indexes carry the row key as their last key column and never
        // get a data part.
        boolean validIndex = definition.isDataIndex();

        if (validIndex == false) {

            keyBuffer.addKey(row.getKey());

        }

        // Mode 2 with no non-key columns makes the data part get built even when datarow is false,
        // as in insertIntoTree.
        boolean autoRow = definition.getMode() == 2 &&
			definition.hasNonKeyColumns() == false;

        if (validIndex == true && (datarow || autoRow)) {

            if (extraFields != null) {

                int tsxSlot = 0;

                int reclen = 0;

                int cnt = extraFields.size();

                BufferPage nextvalue = null;

                // calculate the length of the data part; -1 marks a
                // variable length column

                for (int i = 0; i < cnt; i++) {

                    int hint = definition.getKeyType(i);

                    // Fixed widths are added directly. A variable column adds its length plus the
                    // size of its length prefix, computed from the length on type-2 tables and
                    // from length + 1 otherwise. Example on another table type: widths 4 and 8
                    // plus a 10-byte variable column give 12 + 10 + varLength(11).
                    if (hint != -1) {

                        reclen += hint;

                    } else {

                        nextvalue = row.getValueAt(((FieldSpec)extraFields.
                                                    elementAt(i)).getColumnId());

                        int fieldValLen = nextvalue.getLength();

                        int lengthSlop = 0;

                        if (isSpecialType) {

                            lengthSlop = BufferPage.varLength(fieldValLen);

                        } else {

                            lengthSlop = BufferPage.varLength(fieldValLen + 1);

                        }

                        reclen += fieldValLen + lengthSlop;

                    }
                }

                // reclen matches the writes in writeKeyBuffer, which walks the same columns in the
                // same order.
                writeKeyBuffer(row, cnt, reclen);

            } else if (definition.isPrimary()) {

                // A primary data index without extra fields gets an empty data part.
                byte[] tmpData = new byte[0];

                BufferPage tmpKey = new BufferPage(tmpData);

                keyBuffer.setData(tmpKey);

            }
        }

        return keyBuffer;
    }

    private void writeKeyBuffer(TableRow row, int cnt, int reclen)
        throws dbexcpException
    {
        int ctmodulus;

        int i;

        BufferPage nextvalue;

        int hint;

        nextvalue = null;

        ctmodulus = 0;

        // A new array is made per call, so each key gets its own data array, unlike the reused
        // keyBuffer.
        byte[] tmpData = new byte[reclen];

        BufferPage tmpKey = new BufferPage(tmpData);

        if (keyWriter == null) {

            keyWriter = new BufferWriter(tmpKey);

        } else {

            keyWriter.setBuffer(tmpKey);

        }

        for (i = 0; i < cnt;
             i++) {

            nextvalue = row.getValueAt(((FieldSpec)extraFields.
                                        elementAt(i)).getColumnId());

            hint = definition.getKeyType(i);

            // Fixed widths 8, 4 and 2 are read raw as long, int and short (type codes 9, 4, 5) and
            // written in binary; any other fixed width is copied with writeRange. Variable columns
            // use a prefixed range on type-2 tables and a compact range otherwise, matching the
            // length pass in buildKey.
            if (hint != -1) {

                if (hint == 8) {

                    if (valueReader == null) {

                        valueReader = new ColumnType();

                    }

                    valueReader.setBuffer(nextvalue);

                    valueReader.setType(9);

                    valueReader.setRaw(true);

                    long longval = valueReader.longValue();

                    keyWriter.writeLong(longval);

                } else if (hint == 4) {

                    if (valueReader == null) {

                        valueReader = new ColumnType();

                    }

                    valueReader.setBuffer(nextvalue);

                    valueReader.setType(4);

                    valueReader.setRaw(true);

                    int intval = valueReader.intValue();

                    keyWriter.writeInt(intval);

                } else if (hint == 2) {

                    if (valueReader == null) {

                        valueReader = new ColumnType();

                    }

                    valueReader.setBuffer(nextvalue);

                    valueReader.setType(5);

                    valueReader.setRaw(true);

                    short shortval = valueReader.shortValue();

                    keyWriter.writeShort(shortval);

                } else {

                    keyWriter.writeRange(nextvalue);

                }

            } else {

                if (isSpecialType) {

                    keyWriter.writePrefixedRange(nextvalue);

                } else {

                    keyWriter.writeCompactRange(nextvalue);

                }
            }
        }

        keyBuffer.setData(tmpKey);
    }

    private void setFieldValue(FieldSpec field, BufferPage data)
    {
        // Only type codes 1, 12 and 40 are changed, by turning on trailing trimming and attaching
        // the field's collator; other codes leave the data as it is.
        switch (field.getTypeCode()) {
        case 1: // fall through
        case 12:
        case 40:
            data.setTrimTrailing(true);
            data.setCollator(field.getCollator());
            break;
        }
    }

    /**
     * Holds one column's settings as given by addField or addExtraField; the fields are set once
     * in the constructor and only read afterwards.
     */
    private class FieldSpec
    {
        int columnId;
        int position;
        int typeCode;
        Collator collator;

        FieldSpec(int id, int pos, int type, Collator coll)
        {
            columnId = id;
            position = pos;
            typeCode = type;
            collator = coll;
        }

        public int getColumnId() { return columnId; }
        public int getPosition() { return position; }
        public int getTypeCode() { return typeCode; }
        public Collator getCollator() { return collator; }
    }
}
