/*
 * Holds a catalog record naming a schema object and converts it between fields, a two-part B-tree
 * key and a byte body. schemaId and objectId form the key, handled by toKey, toKeyPrefix and
 * readKey. objectType, objectName and qualifier form the body, which serialize sizes from UTF-8
 * byte counts and writes, and readFrom reads back in the same order. toFieldList lists all five
 * fields as strings for RecordFormatter.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Catalog record holding the type, name and qualifier of a schema object.
 */

public class ObjectName extends CatalogRecord {

    /* package */ int schemaId;
    /* package */ int objectId;
    /* package */ int objectType;
    /* package */ String objectName;
    /* package */ String qualifier;

    /**
     * Parts in the key: schemaId, then objectId.
     */
    public final static int KEY_FIELD_COUNT = 2;

    /**
     * Count of strings that toFieldList returns.
     */
    public final static int FIELD_COUNT = 5;

    public final static int SCHEMA_ID_INDEX = 0;

    public final static int OBJECT_ID_INDEX = 1;

    public final static int OBJECT_TYPE_INDEX = 2;

    public final static int OBJECT_NAME_INDEX = 3;

    public final static int QUALIFIER_INDEX = 4;

    public ObjectName() { }

    public ObjectName(
        int schemaId,
        int objectId,
        int   objectType,
        String objectName,
        String qualifier) {

        this.schemaId = schemaId;
        this.objectId       = objectId       ;
        this.objectType     = objectType     ;
        this.objectName     = objectName     ;
        this.qualifier      = qualifier      ;

    }


    // -- Methods declared in CatalogRecord

    public int getTypeId() throws dbexcpException {
        // Fetches header value 25 from SyscatPageAccess instead of returning a constant.
        return SyscatPageAccess.getHeaderValue(25);
    }



    // -- Getters and Setters

    public final int getSchemaId() {
        return schemaId;
    }

    public final void setSchemaId(int schemaId) {
        this.schemaId = schemaId;
    }

    public final int getObjectId() {
        return objectId;
    }

    public final void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public final int getObjectType() {
        return objectType;
    }

    public final void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public final String getObjectName() {
        return objectName;
    }

    public final void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public final String getQualifier() {
        return qualifier;
    }

    public final void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    // -- Data access methods


    public final BtreeKey toKey() throws dbexcpException {
        BtreeKey key = new BtreeKey();

        key.addInt(schemaId);
        key.addInt(objectId);

        return key;
    }

    /**
     * field_count 1 gives schemaId alone; 2 or more, or zero and below, give both parts, so the
     * final return covers every field_count above 2.
     */
    public final BtreeKey toKeyPrefix(int field_count) throws dbexcpException {
        BtreeKey key = new BtreeKey();

        if (field_count <= 0) {
            return toKey();
        }

        int current_field_count = field_count - 1;

        // schemaId, objectId
        key.addInt(schemaId);
        if (current_field_count == 0) {
            return key;
        }

        key.addInt(objectId);
        if (current_field_count == 1) {
            return key;
        }

        return key;
    }

    public final ByteStream serialize() throws dbexcpException {

        int body_size = 0,
                    tempSize = 0,
		    		index = 0;

        // objectType is the only fixed-width field, at four bytes.
        body_size = 4; // objectType

        String objectNameText, qualifierText;

        // objectName
        if (objectName == null)
            objectName = "";

        // objectName has just been replaced by "" if it was null, so the field keeps an empty
        // string after serialize; here it is encoded as UTF-8 and decoded back.
        try{
        	objectNameText = new String(objectName.getBytes("UTF8"), "UTF8");
        }catch(UnsupportedEncodingException uee){
            throw new dbexcpException(75001,
            							new Object[] {"UTF8"});
        }
        // Size is measured in UTF-8 bytes: "café" is 4 characters but 5 bytes, so 5 plus the
        // prefix size from sizeOfLength is added.
        tempSize = objectNameText.getBytes(Charset.forName("UTF8")).length;
        
        body_size += tempSize + ByteStream.sizeOfLength(tempSize);

        // qualifier
        if (qualifier == null)
            qualifier = "";

        try{
        	qualifierText = new String(qualifier.getBytes("UTF8"), "UTF8");
        }catch(UnsupportedEncodingException uee){
            throw new dbexcpException(75001, 
            							new Object[] {"UTF8"});
        }
        tempSize = qualifierText.getBytes(Charset.forName("UTF8")).length;
        
        body_size += tempSize + ByteStream.sizeOfLength(tempSize); 

        // The array is allocated at the measured size, so the writes below must produce exactly
        // objectType and two sized strings.
        byte[] buffer = new byte[body_size];
        ByteStream out_buffer = new ByteStream(buffer);

        BufferWriter writer = new BufferWriter(out_buffer);

        // Body order is objectType, objectName, qualifier; readFrom reads them in the same order.
        writer.writeInt(objectType);

        writer.writeSizedBuffer(new ByteStream(objectNameText));
        writer.writeSizedBuffer(new ByteStream(qualifierText));

        return out_buffer;
    }

    /**
     * Leaves schemaId and objectId unchanged; readKey supplies them.
     */
    public final void readFrom(ByteStream buffer) throws dbexcpException {

        BufferReader reader = new BufferReader(buffer);

        objectType = reader.readInt();
        objectName = reader.readSizedBuffer().decodeUtf8();
        qualifier = reader.readSizedBuffer().decodeUtf8();
    }



    /**
     * Positions 0 and 1 match the order in which toKey adds the parts.
     */
    public final void readKey(BtreeKey key) throws dbexcpException {
            schemaId = key.getInt(SCHEMA_ID_INDEX);
            objectId = key.getInt(OBJECT_ID_INDEX);
    }


    /**
     * Order follows the index constants 0 to 4; name and qualifier appear as stored and are null
     * if never set.
     */
    public collxnVector toFieldList() {
        collxnVector vec_item = new collxnVector();

        vec_item.addElement(Integer.toString(schemaId));
        vec_item.addElement(Integer.toString(objectId));
        vec_item.addElement(Integer.toString(objectType));
        vec_item.addElement(objectName);
        vec_item.addElement(qualifier);

        return vec_item;
    }

    public String toDisplayString() throws dbexcpException {
        return RecordFormatter.format(toFieldList());
    }


    private ByteStream buffer;



}
