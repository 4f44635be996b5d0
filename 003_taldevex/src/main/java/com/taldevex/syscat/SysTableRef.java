/*
 * Describes one table in the catalog: tableId and name make the B-tree key (toKey, fromKey) and
 * the other eight fields make the value (toBytes, fromBytes). The value starts with six 4-byte
 * ints, schemaId through ownerId, followed by the raw defaultBytes and the serialized type, each
 * with a length prefix. toBytes sizes the array exactly before writing, so its sum, its write
 * order and the read order in fromBytes must match. toVector lists the ten fields as text for
 * describe.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.dbexcp.dbexcpException;

public class SysTableRef extends CatalogRecord {

    private ByteStream buffer;

    int tableId;
    String name;
    int schemaId;
    int columnCount;
    int flags;
    int pageCount;
    int rowCount;
    int ownerId;
    ByteStream defaultBytes;
    DatetimeValue type;

    static final public int TYPE_CODE = 2;
    static final public int MAX_FIELDS = 10;
    static final public int KIND_ID = 0;
    static final public int KIND_NAME = 1;
    static final public int KIND_SCHEMA = 2;
    static final public int KIND_COLUMNS = 3;
    static final public int KIND_FLAGS = 4;
    static final public int KIND_PAGES = 5;
    static final public int KIND_ROWS = 6;
    static final public int KIND_OWNER = 7;
    static final public int KIND_DEFAULT = 8;
    static final public int KIND_TYPE = 9;

    public SysTableRef() {
    }

    /**
     * Keeps the given defaultBytes and type references; both must be non-null before toBytes or
     * toVector, which call methods on them.
     */
    public SysTableRef(int tableId, String name, int schemaId,
            int columnCount, int flags, int pageCount,
            int rowCount, int ownerId, ByteStream defaultBytes,
            DatetimeValue type) {

        this.tableId = tableId;
        this.name = name;
        this.schemaId = schemaId;
        this.columnCount = columnCount;
        this.flags = flags;
        this.pageCount = pageCount;
        this.rowCount = rowCount;
        this.ownerId = ownerId;
        this.defaultBytes = defaultBytes;
        this.type = type;
    }

    /**
     * Delegates to SyscatPageAccess.getHeaderValue with 4.
     */
    public int typeCode() throws dbexcpException {
        return SyscatPageAccess.getHeaderValue(4);
    }

    public final int getTableId() {
        return tableId;
    }

    public final void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final int getSchemaId() {
        return schemaId;
    }

    public final void setSchemaId(int schemaId) {
        this.schemaId = schemaId;
    }

    public final int getColumnCount() {
        return columnCount;
    }

    public final void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final int getPageCount() {
        return pageCount;
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public final int getOwnerId() {
        return ownerId;
    }

    public final void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public final ByteStream getDefaultBytes() {
        return defaultBytes;
    }

    public final void setDefaultBytes(ByteStream defaultBytes) {
        this.defaultBytes = defaultBytes;
    }

    public final DatetimeValue getType() {
        return type;
    }

    public final void setType(DatetimeValue type) {
        this.type = type;
    }

    public final BtreeKey toKey() throws dbexcpException {
        BtreeKey k;

        k = new BtreeKey();

        k.addInt(tableId);
        k.addString(name);

        return k;
    }

    /**
     * 1 gives tableId only; 2 or more gives tableId and name, the same as toKey; 0 or less returns
     * toKey.
     */
    public final BtreeKey toKeyPrefix(int nfields) throws dbexcpException {
        BtreeKey k;

        k = new BtreeKey();

        if (nfields <= 0) {
            return toKey();
        }

        --nfields;

        k.addInt(tableId);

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

        // Six ints at 4 bytes each give 24 fixed bytes; 10 default bytes and a 6-byte type would
        // add 16 more plus the two length-prefix sizes from ByteStream.sizeOfLength.
        len = (6 * 4);

        int deflen = defaultBytes.getLength();
        len += deflen + ByteStream.sizeOfLength(deflen);

        int typlen = type.toByteStream().getLength();
        len += typlen + ByteStream.sizeOfLength(typlen);


        byte val[] = new byte[len];
        ByteStream buffer = new ByteStream(val);

        BufferWriter bw = new BufferWriter(buffer);

        // Write order is schemaId, columnCount, flags, pageCount, rowCount, ownerId, defaultBytes,
        // type, and fromBytes reads in the same order.
        bw.writeInt(schemaId);
        bw.writeInt(columnCount);
        bw.writeInt(flags);
        bw.writeInt(pageCount);
        bw.writeInt(rowCount);
        bw.writeInt(ownerId);
        bw.writeSizedBuffer(defaultBytes);
        bw.writeSizedBuffer(type.toByteStream());
        return buffer;
    }

    /**
     * Fills only the value half; tableId and name need fromKey. defaultBytes takes the ByteStream
     * from readSizedBuffer as it is, while type is rebuilt into a new DatetimeValue.
     */
    public final void fromBytes(ByteStream bytes) throws dbexcpException {
        BufferReader br = new BufferReader(bytes);

        schemaId = br.readInt();
        columnCount = br.readInt();
        flags = br.readInt();
        pageCount = br.readInt();
        rowCount = br.readInt();
        ownerId = br.readInt();
        defaultBytes = br.readSizedBuffer();
        type = new DatetimeValue();
        type.loadFromBuffer(br.readSizedBuffer());
    }

    public final void fromKey(BtreeKey k) throws dbexcpException {
        tableId = k.getInt(0);
        name = k.getString(1);
    }

    /**
     * Ten strings in field order; defaultBytes and type appear through their own toString.
     */
    public collxnVector toVector() {
        collxnVector v;
        v = new collxnVector();

        v.addElement(Integer.toString(tableId));
        v.addElement(name);
        v.addElement(Integer.toString(schemaId));
        v.addElement(Integer.toString(columnCount));
        v.addElement(Integer.toString(flags));
        v.addElement(Integer.toString(pageCount));
        v.addElement(Integer.toString(rowCount));
        v.addElement(Integer.toString(ownerId));
        v.addElement(defaultBytes.toString());
        v.addElement(type.toString());

        return v;
    }

    public String describe() throws dbexcpException {
        return PasswordHasher.format(toVector());
    }
}
