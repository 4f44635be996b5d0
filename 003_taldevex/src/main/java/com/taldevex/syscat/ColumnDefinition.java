/*
 * Holds one column's catalog entry and converts it between object fields, a B-tree key and a byte
 * body. The key carries tableId, columnId and ordinal in that order. serialize writes the other
 * fourteen fields into a buffer sized in advance, and readFrom reads them back in the same order,
 * so a full record is rebuilt by calling readKey with the stored key and readFrom with the stored
 * body. toFieldList renders all seventeen fields as strings in the order of the index constants,
 * and toDisplayString passes that list to RecordFormatter.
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
 * Catalog record describing a table column.
 */

public class ColumnDefinition extends CatalogRecord {

    /* package */ int tableId;
    /* package */ int columnId;
    /* package */ int ordinal;
    /* package */ int typeCode;
    /* package */ int precision;
    /* package */ String columnName;
    /* package */ String remarks;
    /* package */ String collation;
	/* package */ String charset;
    /* package */ byte nullable;
    /* package */ byte identity;
    /* package */ String defaultExpr;
    /* package */ String checkExpr;
    /* package */ String comment;
	/* package */ String origin;
	/* package */ DateTimeValue dataType;
	/* package */ String sourceInfo;

    /**
     * Number of parts toKey puts into the key; toKeyPrefix never adds more than this many either.
     */
    public final static int KEY_FIELD_COUNT = 3;

    /**
     * Same number that getTypeId passes to SyscatPageAccess.getHeaderValue; getTypeId uses the
     * literal rather than this constant, so the two must be changed together.
     */
    public final static int TYPE_ID = 17;

    /**
     * Positions of the fields in the list built by toFieldList, running 0 to 16; the first three
     * are also the key part positions read by readKey, matching the order in which toKey adds
     * them.
     */
    public final static int TABLE_ID_INDEX = 0;
    public final static int COLUMN_ID_INDEX = 1;
    public final static int ORDINAL_INDEX = 2;
    public final static int TYPE_CODE_INDEX = 3;
    public final static int PRECISION_INDEX = 4;
    public final static int COLUMN_NAME_INDEX = 5;
    public final static int REMARKS_INDEX = 6;
    public final static int COLLATION_INDEX = 7;
    public final static int CHARSET_INDEX = 8;
    public final static int NULLABLE_INDEX = 9;
    public final static int IDENTITY_INDEX = 10;
    public final static int DEFAULT_EXPR_INDEX = 11;
    public final static int CHECK_EXPR_INDEX = 12;
    public final static int COMMENT_INDEX = 13;
    public final static int ORIGIN_INDEX = 14;
    public final static int DATA_TYPE_INDEX = 15;
    public final static int SOURCE_INFO_INDEX = 16;

    /**
     * Builds an empty record, with ints at zero and references null, to be filled by readKey and
     * readFrom or by the setters.
     */
    public ColumnDefinition() { }

    /**
     * Stores each argument as given, with no checks; null strings are replaced by empty strings
     * only when serialize runs, and dataType must be non-null before serialize or toFieldList is
     * called.
     */
    public ColumnDefinition(
                            int tableId,
                            int columnId,
                            int ordinal,
                            int typeCode,
                            int precision,
                            String columnName,
                            String remarks,
                            String collation,
                            String charset,
                            byte nullable,
                            byte identity,
                            String defaultExpr,
                            String checkExpr,
                            String comment,
                            String origin,
                            DateTimeValue dataType,
                            String sourceInfo) {

        this.tableId = tableId;
        this.columnId = columnId;
        this.ordinal = ordinal;
        this.typeCode = typeCode;
        this.precision = precision;
        this.columnName = columnName;
        this.remarks = remarks;
        this.collation = collation;
        this.charset = charset;
        this.nullable = nullable;
        this.identity = identity;
        this.defaultExpr = defaultExpr;
        this.checkExpr = checkExpr;
        this.comment = comment;
        this.origin = origin;
        this.dataType = dataType;
        this.sourceInfo = sourceInfo;

    }


    // -- Methods declared in CatalogRecord

    public int getTypeId() throws dbexcpException {
        // Asks the page header for the value stored under 17 instead of returning the constant, so
        // the result depends on SyscatPageAccess and may throw dbexcpException.
        return SyscatPageAccess.getHeaderValue(17);
    }



    // -- Getters and Setters

    public final int getTableId() {
        return tableId;
    }

    public final void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public final int getColumnId() {
        return columnId;
    }

    public final void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public final int getOrdinal() {
        return ordinal;
    }

    public final void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public final int getTypeCode() {
        return typeCode;
    }

    public final void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public final int getPrecision() {
        return precision;
    }

    public final void setPrecision(int precision) {
        this.precision = precision;
    }

    public final String getColumnName() {
        return columnName;
    }

    public final void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public final String getRemarks() {
        return remarks;
    }

    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public final String getCollation() {
        return collation;
    }

    public final void setCollation(String collation) {
        this.collation = collation;
    }

    public final String getCharset() {
        return charset;
    }

    public final void setCharset(String charset) {
        this.charset = charset;
    }

    public final byte getNullable() {
        return nullable;
    }

    public final void setNullable(byte nullable) {
        this.nullable = nullable;
    }

    public final byte getIdentity() {
        return identity;
    }

    public final void setIdentity(byte identity) {
        this.identity = identity;
    }

    public final String getDefaultExpr() {
        return defaultExpr;
    }

    public final void setDefaultExpr(String defaultExpr) {
        this.defaultExpr = defaultExpr;
    }

    public final String getCheckExpr() {
        return checkExpr;
    }

    public final void setCheckExpr(String checkExpr) {
        this.checkExpr = checkExpr;
    }

    public final String getComment() {
        return comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final String getOrigin() {
        return origin;
    }

    public final void setOrigin(String origin) {
        this.origin = origin;
    }

    public final DateTimeValue getDataType() {
        return dataType;
    }

    public final void setDataType(DateTimeValue dataType) {
        this.dataType = dataType;
    }

    public final String getSourceInfo() {
        return sourceInfo;
    }

    public final void setSourceInfo(String sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    // -- Data access methods


    public final BtreeKey toKey() throws dbexcpException {
        // Builds the full three-part key in sort order tableId, columnId, ordinal; readKey reads
        // the parts back by the same positions.
        BtreeKey key = new BtreeKey();

        key.addInt(tableId);
        key.addInt(columnId);
        key.addInt(ordinal);

        return key;
    }


    /**
     * Builds a key holding only the leading fields, for prefix lookups; a field_count of zero or
     * less gives the full key.
     */
    public final BtreeKey toKeyPrefix(int field_count) throws dbexcpException {
        BtreeKey key = new BtreeKey();

        if (field_count <= 0) {
            return toKey();
        }

        // current_field_count is the zero-based position of the last part wanted: field_count 2
        // gives 1, so tableId and columnId are added and the method returns before ordinal; any
        // field_count of 3 or more ends with all three parts.
        int current_field_count = field_count - 1;

        // tableId, columnId, ordinal
        key.addInt(tableId);
        if (current_field_count == 0) {
            return key;
        }

        key.addInt(columnId);
        if (current_field_count == 1) {
            return key;
        }

        key.addInt(ordinal);
        if (current_field_count == 2) {
            return key;
        }

        return key;
    }

    public final ByteStream serialize() throws dbexcpException {

        int body_size = 0,
                    tempSize = 0,
		            index = 0;
        
        // Fixed-width part of the body: typeCode and precision at four bytes each plus the
        // nullable and identity bytes, 4 + 4 + 1 + 1 = 10.
        body_size = 10; // typeCode, precision, nullable, identity


        String columnNameText, remarksText, collationText, charsetText,
               defaultExprText, checkExprText, commentText, originText, sourceInfoText;

        {
            // A null field is replaced in place by "", so it is written as an empty sized buffer
            // and reads back as "" rather than null; the field keeps the empty string after
            // serialize returns, and every string block below does the same.
            if (columnName == null)
                columnName = "";

            try{
            	// Encodes with the platform default charset and decodes those bytes as UTF-8; if
            	// UTF8 were unavailable, error 75001 is raised with the charset name.
            	columnNameText = new String(columnName.getBytes(), "UTF8");
            }catch(UnsupportedEncodingException uee){
                throw new dbexcpException(75001,
                					new Object[] {"UTF8"});
            }
            tempSize = columnNameText.length();

            // Each string costs its length plus the bytes ByteStream.sizeOfLength needs for its
            // length prefix; the same sum is repeated for every string below, so the final array
            // matches what writeSizedBuffer emits.
            body_size += tempSize + ByteStream.sizeOfLength(tempSize);
        }
        
        {
            if (remarks == null)
                remarks = "";

            try{
            	remarksText = new String(remarks.getBytes(), "UTF8");
            }catch(UnsupportedEncodingException uee){
                throw new dbexcpException(75001,
                					new Object[] {"UTF8"});
                	}
            tempSize = remarksText.length();

            body_size += tempSize + ByteStream.sizeOfLength(tempSize);
        }
        
        {
            if (collation == null)
                collation = "";

            try{
            	collationText = new String(collation.getBytes(), "UTF8");
            }catch(UnsupportedEncodingException uee){
                throw new dbexcpException(75001,
                								new Object[] {"UTF8"});
            }
            tempSize = collationText.length();

            body_size += tempSize + ByteStream.sizeOfLength(tempSize);
        }

        {
            if (charset == null)
                charset = "";

            try{
            	charsetText = new String(charset.getBytes(), "UTF8");
            }catch(UnsupportedEncodingException uee){
                throw new dbexcpException(75001,
                								new Object[] {"UTF8"});
            }
            tempSize = charsetText.length();

            body_size += tempSize + ByteStream.sizeOfLength(tempSize);
        }
        
        {
            if (defaultExpr == null)
                defaultExpr = "";

            try{
            	defaultExprText = new String(defaultExpr.getBytes(), "UTF8");
            }catch(UnsupportedEncodingException uee){
                throw new dbexcpException(75001,
                								new Object[] {"UTF8"});
            }
            tempSize = defaultExprText.length();

            body_size += tempSize + ByteStream.sizeOfLength(tempSize);

        }
        
        {
            if (checkExpr == null)
                checkExpr = "";

            try{
            	checkExprText = new String(checkExpr.getBytes(), "UTF8");
            }catch(UnsupportedEncodingException uee){
                throw new dbexcpException(75001,
                								new Object[] {"UTF8"});
            }
            tempSize = checkExprText.length();

            body_size += tempSize + ByteStream.sizeOfLength(tempSize);
        }
        
        {
            if (comment == null)
                comment = "";

            try{
            	commentText = new String(comment.getBytes(), "UTF8");
            }catch(UnsupportedEncodingException uee){
                throw new dbexcpException(75001,
                								new Object[] {"UTF8"});
            }
            tempSize = commentText.length();

            body_size += tempSize + ByteStream.sizeOfLength(tempSize);

		}

        {
			if (origin == null)
				origin = "";

            try{
				originText = new String(origin.getBytes(), "UTF8");
            }catch(UnsupportedEncodingException uee){
                throw new dbexcpException(75001,
                									new Object[] {"UTF8"});
            }
            tempSize = originText.length();

            body_size += tempSize + ByteStream.sizeOfLength(tempSize);
		}


		{
            // dataType has no empty substitute, so it must be non-null here; toBuffer is called
            // again when writing, and that second buffer must have the length measured now because
            // the array is allocated only once.
            tempSize = dataType.toBuffer().getLength();

            body_size = body_size + tempSize + ByteStream.sizeOfLength(tempSize);
        }
        

		{
			if (sourceInfo == null)
				sourceInfo = "";

            try{
				sourceInfoText = new String(sourceInfo.getBytes(), "UTF8");
            }catch(UnsupportedEncodingException uee){
                throw new dbexcpException(75001,
                											new Object[] {"UTF8"});
            }
            tempSize = sourceInfoText.length();

            body_size = body_size + tempSize + ByteStream.sizeOfLength(tempSize);

		}

        // The array is exactly body_size long, so every size added above must equal what the
        // matching write below produces.
        byte[] buffer = new byte[body_size];
        ByteStream out_buffer = new ByteStream(buffer);
        
		
        BufferWriter writer = new BufferWriter(out_buffer);

        // Body order is fixed: typeCode, precision, four strings, nullable, identity, four
        // strings, dataType, sourceInfo. readFrom reads in exactly this order, so any change here
        // needs the same change there. The key fields are not written because they travel in the
        // key.
        writer.writeInt(typeCode);
        writer.writeInt(precision);

        writer.writeSizedBuffer(new ByteStream(columnNameText));
        writer.writeSizedBuffer(new ByteStream(remarksText));
        writer.writeSizedBuffer(new ByteStream(collationText));
        writer.writeSizedBuffer(new ByteStream(charsetText));
        writer.writeByte(nullable);
        writer.writeByte(identity);
        writer.writeSizedBuffer(new ByteStream(defaultExprText));
        writer.writeSizedBuffer(new ByteStream(checkExprText));
        writer.writeSizedBuffer(new ByteStream(commentText));
        writer.writeSizedBuffer(new ByteStream(originText));
		writer.writeSizedBuffer(dataType.toBuffer());
        writer.writeSizedBuffer(new ByteStream(sourceInfoText));

		

        return out_buffer;
    }

    /**
     * Decodes a body written by serialize, field by field in write order; tableId, columnId and
     * ordinal are left untouched and come from readKey.
     */
    public final void readFrom(ByteStream buffer) throws dbexcpException {

        BufferReader reader = new BufferReader(buffer);

        typeCode        = reader.readInt();
        precision       = reader.readInt();
        columnName      = reader.readSizedBuffer().decodeUtf8();
        remarks         = reader.readSizedBuffer().decodeUtf8();
        collation       = reader.readSizedBuffer().decodeUtf8();
        charset			= reader.readSizedBuffer().decodeUtf8();
        nullable        = reader.readByte();
        identity        = reader.readByte();
        defaultExpr     = reader.readSizedBuffer().decodeUtf8();
        checkExpr       = reader.readSizedBuffer().decodeUtf8();
        comment         = reader.readSizedBuffer().decodeUtf8();
		origin	= reader.readSizedBuffer().decodeUtf8();
		// A fresh DateTimeValue is created on each read, so a dataType object held from before is
		// not modified.
		dataType = new DateTimeValue();
		dataType.loadFromBuffer(reader.readSizedBuffer());
		sourceInfo	= reader.readSizedBuffer().decodeUtf8();

    }


    /**
     * Restores the three key fields from the positions toKey used: 0 tableId, 1 columnId, 2
     * ordinal.
     */
    public final void readKey(BtreeKey key) throws dbexcpException {
        tableId = key.getInt(TABLE_ID_INDEX);
        columnId = key.getInt(COLUMN_ID_INDEX);
        ordinal = key.getInt(ORDINAL_INDEX);
    }

    /**
     * Returns seventeen strings in index-constant order; ints are rendered in decimal and string
     * fields are added as stored, so they are null if neither serialize, readFrom nor a setter has
     * filled them.
     */
    public collxnVector toFieldList() {
        collxnVector vec_item = new collxnVector();

        vec_item.addElement(Integer.toString(tableId));
        vec_item.addElement(Integer.toString(columnId));
        vec_item.addElement(Integer.toString(ordinal));
        vec_item.addElement(Integer.toString(typeCode));
        vec_item.addElement(Integer.toString(precision));
        vec_item.addElement(columnName);
        vec_item.addElement(remarks);
        vec_item.addElement(collation);
		vec_item.addElement(charset);
		// Only 0 shows as FALSE; any other byte, for example 2, shows as TRUE, and the same holds
		// for identity below.
		vec_item.addElement((nullable == 0 ? "FALSE" : "TRUE"));
        vec_item.addElement((identity == 0 ? "FALSE" : "TRUE"));
        vec_item.addElement(defaultExpr);
        vec_item.addElement(checkExpr);
        vec_item.addElement(comment);
        vec_item.addElement(origin);
        // Needs a non-null dataType, unlike the string fields, which are added even when null.
        vec_item.addElement(dataType.toString());
        vec_item.addElement(sourceInfo);

        return vec_item;
    }

    /**
     * The declared dbexcpException can only come from RecordFormatter.format, since toFieldList
     * declares none.
     */
    public String toDisplayString() throws dbexcpException {
        return RecordFormatter.format(toFieldList());
    }

    private ByteStream buffer;



}
