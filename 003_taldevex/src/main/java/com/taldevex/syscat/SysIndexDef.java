/*
 * Represents one index catalog entry: indexId and name form the B-tree key (toKey, fromKey), and
 * tableId, columnId, ordinal, keyFlags, pageSize, the unique byte and a UTF-8 comment form the
 * value (toBytes, fromBytes). toBytes computes an exact buffer size from a fixed 21-byte part plus
 * the comment's UTF-8 length and its prefix, then writes the fields in the order fromBytes reads
 * them. An object is complete only after both fromKey and fromBytes, as each half carries separate
 * fields. toVector lists the nine fields for describe.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/**
 * SysIndexDef - Index Definition
 */

public class SysIndexDef extends CatalogRecord {

    private ByteStream buffer;
    int indexId;
    String name;
    int tableId;
    int columnId;
    int ordinal;
    int keyFlags;
    int pageSize;
    byte unique;
    String comment;

    static final public int TYPE_CODE = 2;
    static final public int MAX_FIELDS = 9;
    static final public int KIND_ID = 0;
    static final public int KIND_NAME = 1;
    static final public int KIND_TABLE = 2;
    static final public int KIND_COLUMN = 3;
    static final public int KIND_ORDINAL = 4;

    static final public int KIND_KEYFLAGS = 5;

    static final public int KIND_PAGESIZE = 6;
    static final public int KIND_UNIQUE = 7;
    static final public int KIND_COMMENT = 8;

    public SysIndexDef() {
    }

    public SysIndexDef(
            int indexId,
            String name,
            int tableId,
            int columnId,
            int ordinal,
            int keyFlags,
            int pageSize,
            byte unique,
            String comment) {
        this.indexId = indexId;
        this.name = name;
        this.tableId = tableId;
        this.columnId = columnId;
        this.ordinal = ordinal;
        this.keyFlags = keyFlags;
        this.pageSize = pageSize;
        this.unique = unique;
        this.comment = comment;
    }

    /**
     * Delegates to SyscatPageAccess.getHeaderValue with 3 and returns the result.
     */
    public int typeCode() throws dbexcpException {
        return SyscatPageAccess.getHeaderValue(3);
    }

    public final int getIndexId() {
        return indexId;
    }

    public final void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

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

    public final int getKeyFlags() {
        return keyFlags;
    }

    public final void setKeyFlags(int keyFlags) {
        this.keyFlags = keyFlags;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final byte isUnique() {
        return unique;
    }

    public final void setUnique(byte unique) {
        this.unique = unique;
    }

    public final String getComment() {
        return comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final BtreeKey toKey() throws dbexcpException {
        BtreeKey k;

        k = new BtreeKey();

        k.addInt(indexId);
        k.addString(name);

        return k;
    }

    /**
     * With 1 the prefix holds only indexId; 2 or more adds name and equals toKey; 0 or less
     * delegates to toKey.
     */
    public final BtreeKey toKeyPrefix(int nfields) throws dbexcpException {
        BtreeKey k;

        k = new BtreeKey();

        if (nfields <= 0) {
            return toKey();
        }

        --nfields;

        k.addInt(indexId);

        if (nfields == 0) {
            return k;
        }

        k.addString(name);

        if (nfields == 1) {
            return k;
        }

        return k;
    }

    public final ByteStream toBytes() throws dbexcpException {
        int len;
        int comlen = 0;

        // Five 4-byte ints plus the unique byte give 20 + 1 = 21; a comment "pk", for example,
        // adds 2 bytes and the size of a length prefix for 2.
        len = (5 * 4) + (1);

        //set it to null string if it is null
        if (comment == null) {
            // The field itself becomes "", so getComment no longer returns null after
            // serialization.
            comment = "";
        }

        byte[] comstr = null;

        try {
            comstr = comment.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new dbexcpException(75001,
                    new Object[]{"UTF8"});
        }
        // comlen is the UTF-8 byte count, and that same byte array is wrapped for writing below,
        // so counted and written comment lengths match even for multi-byte characters.
        comlen = comstr.length;
        len += comlen + ByteStream.sizeOfLength(comlen);

        byte val[] = new byte[len];
        ByteStream buffer = new ByteStream(val);

        BufferWriter bw = new BufferWriter(buffer);

        bw.writeInt(tableId);
        bw.writeInt(columnId);
        bw.writeInt(ordinal);
        bw.writeInt(keyFlags);

        bw.writeInt(pageSize);

        bw.writeByte(unique);

        //store comment as UTF8 String
        bw.writeSizedBuffer(new ByteStream(comstr));

        return buffer;
    }

    /**
     * Reads in write order; indexId and name are not stored in these bytes and must come from
     * fromKey.
     */
    public final void fromBytes(ByteStream bytes) throws dbexcpException {
        BufferReader br = new BufferReader(bytes);

        tableId = br.readInt();
        columnId = br.readInt();
        ordinal = br.readInt();
        keyFlags = br.readInt();

        pageSize = br.readInt();
        unique = br.readByte();

        comment = br.readSizedBuffer().decodeUtf8();
    }

    public final void fromKey(BtreeKey k) throws dbexcpException {
        indexId = k.getInt(0);
        name = k.getString(1);
    }

    /**
     * Nine strings in field order; unique shows FALSE only for 0.
     */
    public collxnVector toVector() {
        collxnVector v;
        v = new collxnVector();

        v.addElement(Integer.toString(indexId));
        v.addElement(name);
        v.addElement(Integer.toString(tableId));
        v.addElement(Integer.toString(columnId));
        v.addElement(Integer.toString(ordinal));
        v.addElement(Integer.toString(keyFlags));
        v.addElement(Integer.toString(pageSize));
        v.addElement(unique == 0 ? "FALSE" : "TRUE");
        v.addElement(comment);

        return v;
    }

    public String describe() throws dbexcpException {
        return PasswordHasher.format(toVector());
    }
}
