/*
 * Holds one index's catalog entry and converts it between object fields, a B-tree key and a byte
 * body. The key is indexId, indexName and schemaId, with the name stored as a string part. The
 * remaining twelve fields form the body, which serialize sizes and writes and readFrom reads back
 * in the same order. A trailing clustered byte is optional on read, so a body that ends before it
 * still loads. toFieldList gives all fifteen fields as strings in index-constant order for
 * RecordFormatter.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DateTimeValue;

import java.io.UnsupportedEncodingException;

/**
 * Catalog record describing an index.
 */

public class IndexDefinition extends CatalogRecord {

    /* package */ int indexId;
    /* package */ String indexName;
    /* package */ int schemaId;
    /* package */ int tableId;
    /* package */ int fillFactor;
    /* package */ int rootPage;
    /* package */ String condition;
    /* package */ byte unique; //: FALSE (0); TRUE(1)
    /* package */ int keyCount;
    /* package */ int keyOrdinal;
    /* package */ String method;
    /* package */ int sortOrder;
    /* package */ int flags;
    /* package */ DateTimeValue keyColumns;
    /* package */ byte clustered; //: FALSE (0); TRUE(1)

    /**
     * Number of parts toKey produces: indexId, indexName and schemaId.
     */
    public final static int KEY_FIELD_COUNT = 3;

    /**
     * Matches the fifteen strings that toFieldList returns.
     */
    public final static int FIELD_COUNT = 15;

    /**
     * The first three positions index key parts for readKey; the rest are positions in the
     * toFieldList output only.
     */
    public final static int INDEX_ID_INDEX = 0;

    public final static int INDEX_NAME_INDEX = 1;

    public final static int SCHEMA_ID_INDEX = 2;

    public final static int TABLE_ID_INDEX = 3;

    public final static int FILL_FACTOR_INDEX = 4;

    public final static int ROOT_PAGE_INDEX = 5;

    public final static int CONDITION_INDEX = 6;

    public final static int UNIQUE_INDEX = 7;

    public final static int KEY_COUNT_INDEX = 8;

    public final static int KEY_ORDINAL_INDEX = 9;

    public final static int METHOD_INDEX = 10;

    public final static int SORT_ORDER_INDEX = 11;

    public final static int FLAGS_INDEX = 12;

    public final static int KEY_COLUMNS_INDEX = 13;

    public final static int CLUSTERED_INDEX = 14;

    public IndexDefinition() { }

    public IndexDefinition(int indexId,
                           String indexName,
                           int schemaId,
                           int tableId,
                           int fillFactor,
                           int rootPage,
                           String condition,
                           byte unique,
                           int keyCount,
                           int keyOrdinal,
                           String method,
                           int sortOrder,
                           int flags,
                           DateTimeValue keyColumns,
                           byte clustered) {



        this.indexId = indexId;
        this.indexName = indexName;
        this.schemaId = schemaId;
        this.tableId = tableId;
        this.fillFactor = fillFactor;
        this.rootPage = rootPage;
        this.condition = condition;
        this.unique = unique;
        this.keyCount = keyCount;
        this.keyOrdinal = keyOrdinal;
        this.method = method;
        this.sortOrder = sortOrder;
        this.flags = flags;
        this.keyColumns = keyColumns;
        this.clustered = clustered;

    }


    // -- Methods declared in CatalogRecord

    public int getTypeId() throws dbexcpException {
        // Reads header value 14 via SyscatPageAccess, so the result comes from the page header,
        // not from a constant in this class.
        return SyscatPageAccess.getHeaderValue(14);
    }



    // -- Getters and Setters

    public final int getIndexId() {
        return indexId;
    }

    public final void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public final String getIndexName() {
        return indexName;
    }

    public final void setIndexName(String indexName) {
        this.indexName = indexName;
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

    public final int getFillFactor() {
        return fillFactor;
    }

    public final void setFillFactor(int fillFactor) {
        this.fillFactor = fillFactor;
    }

    public final int getRootPage() {
        return rootPage;
    }

    public final void setRootPage(int rootPage) {
        this.rootPage = rootPage;
    }

    public final String getCondition() {
        return condition;
    }

    public final void setCondition(String condition) {
        this.condition = condition;
    }

    public final byte getUnique() {
        return unique;
    }

    public final void setUnique(byte unique) {
        this.unique = unique;
    }

    public final int getKeyCount() {
        return keyCount;
    }

    public final void setKeyCount(int keyCount) {
        this.keyCount = keyCount;
    }

    public final int getKeyOrdinal() {
        return keyOrdinal;
    }

    public final void setKeyOrdinal(int keyOrdinal) {
        this.keyOrdinal = keyOrdinal;
    }

    public final String getMethod() {
        return method;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final DateTimeValue getKeyColumns() {
        return keyColumns;
    }

    public final void setKeyColumns(DateTimeValue keyColumns) {
        this.keyColumns = keyColumns;
    }

    public final byte getClustered() {
        return clustered;
    }

    public final void setClustered(byte clustered) {
        this.clustered = clustered;
    }

    // -- Data access methods


    public final BtreeKey toKey() throws dbexcpException {
        // Parts sort by indexId first; indexName is a string part, so readKey must read position 1
        // with getString.
        BtreeKey key = new BtreeKey();

        // indexId, indexName, schemaId
        key.addInt(indexId);
        key.addString(indexName);
        key.addInt(schemaId);

        return key;
    }


    /**
     * field_count 1 yields indexId alone, 2 adds indexName, and 3 or more, or zero and below,
     * yield the full key.
     */
    public final BtreeKey toKeyPrefix(int field_count) throws dbexcpException {
        BtreeKey key = new BtreeKey();

        if (field_count <= 0) {
            return toKey();
        }

        int current_field_count = field_count - 1;

        // indexId
        key.addInt(indexId);
        if (current_field_count == 0) {
            return key;
        }

        // indexName
        key.addString(indexName);
        if (current_field_count == 1) {
            return key;
        }

        // schemaId
        key.addInt(schemaId);
        if (current_field_count == 2) {
            return key;
        }

        return key;
    }

    public final ByteStream serialize() throws dbexcpException {

        int body_size = 0,tempSize = 0,
							index = 0;
        // Seven ints (tableId, fillFactor, rootPage, keyCount, keyOrdinal, sortOrder, flags) at
        // four bytes each make 28, and the two flag bytes bring the fixed part to 30.
        body_size = 30; /* seven ints plus the unique and clustered bytes */

        byte[] conditionBytes, methodBytes;

        // A null condition is replaced by "" in the field itself, so it reads back as an empty
        // string; method gets the same treatment below.
        if (condition == null)
			condition = "";

        try{
        	// The size is taken from these UTF-8 bytes, the same array that is later written, so
        	// the measured and written lengths agree for any characters.
        	conditionBytes = condition.getBytes("UTF8");
        }catch(UnsupportedEncodingException uee){
            throw new dbexcpException(75001, 
            							new Object[] {"UTF8"});
        }
        tempSize = conditionBytes.length;


        body_size += tempSize + ByteStream.sizeOfLength(tempSize); // condition

        if (method == null)
            method = "";

        try{
        	methodBytes = method.getBytes("UTF8");
        }catch(UnsupportedEncodingException uee){
           throw new dbexcpException(75001, 
           							new Object[] {"UTF8"});
        }
        tempSize = methodBytes.length;


        body_size += tempSize + ByteStream.sizeOfLength(tempSize); //Method


		// keyColumns must be non-null; toBuffer is called again at write time and must return the
		// same length, since the array is allocated only once.
		tempSize = keyColumns.toBuffer().getLength();

        body_size = body_size + tempSize + ByteStream.sizeOfLength(tempSize);

        byte[] buffer = new byte[body_size];
        ByteStream out_buffer = new ByteStream(buffer);

        BufferWriter writer = new BufferWriter(out_buffer);

        // Int fields are emitted through reserve and read back by readFrom with readInt in the
        // same sequence, starting with tableId, fillFactor and rootPage; the body layout is this
        // order of writes, so readFrom must follow it.
        writer.reserve(tableId);
        writer.reserve(fillFactor);
        writer.reserve(rootPage);

        writer.writeSizedBuffer(new ByteStream(conditionBytes));

        writer.writeByte(unique);

        writer.reserve(keyCount);
        writer.reserve(keyOrdinal);
        writer.writeSizedBuffer(new ByteStream(methodBytes));
        writer.reserve(sortOrder);
        writer.reserve(flags);

        writer.writeSizedBuffer(keyColumns.toBuffer());

		// Written last, so readFrom can treat it as optional and default it to 0 when no bytes
		// remain.
		writer.writeByte(clustered);

        return out_buffer;
    }

    /**
     * Reads the fields in serialize's order; the key fields are left for readKey.
     */
    public final void readFrom(ByteStream buffer) throws dbexcpException {

        BufferReader reader = new BufferReader(buffer);

        tableId = reader.readInt();
        fillFactor = reader.readInt();
        rootPage = reader.readInt();
        condition = reader.readSizedBuffer().decodeUtf8();
        unique = reader.readByte();
        keyCount = reader.readInt();
        keyOrdinal = reader.readInt();
        method = reader.readSizedBuffer().decodeUtf8();
        sortOrder = reader.readInt();
        flags = reader.readInt();
		// A new DateTimeValue replaces any previous keyColumns object rather than refilling it.
		keyColumns = new DateTimeValue();
		keyColumns.loadFromBuffer(reader.readSizedBuffer());
		// records without the trailing byte read as not clustered
		if(reader.remaining()>0)
			clustered = reader.readByte();
		else
			clustered = 0;
    }



    /**
     * Positions 0 to 2 follow toKey's order; position 1 holds a string part and is read with
     * getString.
     */
    public final void readKey(BtreeKey key) throws dbexcpException {

        indexId = key.getInt(INDEX_ID_INDEX);
        indexName = key.getString(INDEX_NAME_INDEX);
        schemaId = key.getInt(SCHEMA_ID_INDEX);

    }


    public collxnVector toFieldList() {
        collxnVector vec_item = new collxnVector();

        vec_item.addElement(Integer.toString(indexId));
        vec_item.addElement(indexName);
        vec_item.addElement(Integer.toString(schemaId));
        vec_item.addElement(Integer.toString(tableId));
        vec_item.addElement(Integer.toString(fillFactor));
        vec_item.addElement(Integer.toString(rootPage));
        vec_item.addElement(condition); //It is already a String
        // Only 0 shows as FALSE; any other byte, not just 1, shows as TRUE, and clustered is
        // rendered the same way.
        vec_item.addElement((unique == 0 ? "FALSE" : "TRUE"));
        vec_item.addElement(Integer.toString(keyCount));
        vec_item.addElement(Integer.toString(keyOrdinal));
        vec_item.addElement(method);//It is already a String
        vec_item.addElement(Integer.toString(sortOrder));
        vec_item.addElement(Integer.toString(flags));
		// keyColumns must be non-null here, unlike condition and method, which are added even when
		// null.
		vec_item.addElement(keyColumns.toString());
        vec_item.addElement((clustered == 0 ? "FALSE" : "TRUE"));

        return vec_item;
    }

    public String toDisplayString() throws dbexcpException {
        return RecordFormatter.format(toFieldList());
    }

    private ByteStream buffer;

}
