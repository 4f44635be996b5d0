/*
 * Holds one column's catalog entry split between a B-tree key of tableId and name (toKey, fromKey)
 * and a value of position, precision, type and default values, scale, length, flags, nullability,
 * comment, remarks, sequence number and sort order (toBytes, fromBytes). toBytes sums a fixed
 * 25-byte part and four length-prefixed parts, then writes into an array of exactly that size, so
 * its two passes must agree on fields and order. fromBytes reads the same order back and fills in
 * seqNo and sortOrder with 1 when the bytes stop early. toVector renders the fourteen fields as
 * strings for describe.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

public class SysColumnDef extends CatalogRecord {
    private ByteStream buffer;

    int tableId;
    String name;

    int position;
    int precision;

    DatetimeValue dataType;
    DatetimeValue defaultValue;

    int scale;
    int length;

    int flags;

    byte nullable;

    String comment;
    String remarks;

    short seqNo;
    short sortOrder;

    static final public int TYPE_CODE = 2;
    static final public int MAX_FIELDS = 14;

    static final public int KIND_ID = 0;
    static final public int KIND_NAME = 1;
    static final public int KIND_POSITION = 2;
    static final public int KIND_PRECISION = 3;
    static final public int KIND_TYPE = 4;
    static final public int KIND_DEFAULT = 5;
    static final public int KIND_SCALE = 6;
    static final public int KIND_LENGTH = 7;
    static final public int KIND_FLAGS = 8;
    static final public int KIND_NULLABLE = 9;
    static final public int KIND_COMMENT = 10;
    static final public int KIND_REMARKS = 11;
    static final public int KIND_SEQNO = 12;
    static final public int KIND_SORT = 13;

    public SysColumnDef() {
    }

    public SysColumnDef(int tableId, String name, int position, int precision,
            DatetimeValue dataType, DatetimeValue defaultValue, int scale,
            int length, int flags, byte nullable, String comment,
            String remarks, short seqNo, short sortOrder) {

        this.tableId = tableId;
        this.name = name;

        this.position = position;
        this.precision = precision;

        this.dataType = dataType;
        this.defaultValue = defaultValue;

        this.scale = scale;
        this.length = length;

        this.flags = flags;

        this.nullable = nullable;

        this.comment = comment;
        this.remarks = remarks;

        this.seqNo = seqNo;
        this.sortOrder = sortOrder;
    }

    /**
     * Passes TYPE_CODE (2) to SyscatPageAccess.getHeaderValue and returns its result.
     */
    public int typeCode() throws dbexcpException {
        return SyscatPageAccess.getHeaderValue(TYPE_CODE);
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

    public final void setName(String name) {
        this.name = name;
    }

    public final int getPosition() {
        return position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final int getPrecision() {
        return precision;
    }

    public final void setPrecision(int precision) {
        this.precision = precision;
    }

    public final DatetimeValue getDataType() {
        return dataType;
    }

    public final void setDataType(DatetimeValue dataType) {
        this.dataType = dataType;
    }

    public final DatetimeValue getDefaultValue() {
        return defaultValue;
    }

    public final void setDefaultValue(DatetimeValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final int getScale() {
        return scale;
    }

    public final void setScale(int scale) {
        this.scale = scale;
    }

    public final int getLength() {
        return length;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    public final int getFlags() {
        return flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final byte isNullable() {
        return nullable;
    }

    public final void setNullable(byte nullable) {
        this.nullable = nullable;
    }

    public final String getComment() {
        return comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final String getRemarks() {
        return remarks;
    }

    public final void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public final short getSeqNo() {
        return seqNo;
    }

    public final void setSeqNo(short seqNo) {
        this.seqNo = seqNo;
    }

    public final short getSortOrder() {
        return sortOrder;
    }

    public final void setSortOrder(short sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Key order is tableId then name; fromKey reads them at positions 0 and 1, so both methods
     * must change together.
     */
    public final BtreeKey toKey() throws dbexcpException {
        BtreeKey k;

        k = new BtreeKey();

        k.addInt(tableId);
        k.addString(name);

        return k;
    }

    /**
     * nfields of 1 yields tableId only; 2 or more yields tableId and name, identical to toKey; 0
     * or less returns toKey's full key.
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
        int comlen = 0;
        int remlen = 0;
        int typlen = 0;
        int deflen = 0;

        // Fixed part: five 4-byte ints (position, precision, scale, length, flags), two 2-byte
        // shorts (seqNo, sortOrder) and one nullable byte, so 20 + 4 + 1 = 25 bytes before any
        // variable field.
        len = (5 * 4) + (2 * 2) + (1);

        // dataType and defaultValue must both be non-null, since each is serialized here to size
        // its block and again when it is written.
        deflen = defaultValue.toByteStream().getLength();
        len += deflen + ByteStream.sizeOfLength(deflen);

        typlen = dataType.toByteStream().getLength();
        len += typlen + ByteStream.sizeOfLength(typlen);

        String comstr = null;

        //set it to null string if it is null
        if (comment == null) {
            // Writing "" back into the field means getComment returns "" rather than null once
            // toBytes has run; remarks is treated the same way below.
            comment = "";
        }

        try {
            comstr = new String(comment.getBytes(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new dbexcpException(75001,
                    new Object[]{"UTF8"});
        }
        // The length comes from the same ByteStream(String) construction used when writing, so the
        // counted bytes match what writeSizedBuffer later copies for the comment; remarks follows
        // the same pattern.
        comlen = new ByteStream(comstr).getLength();
        len += comlen + ByteStream.sizeOfLength(comlen);

        String remstr = null;

        //set it to null string if it is null
        if (remarks == null) {
            remarks = "";
        }

        try {
            remstr = new String(remarks.getBytes(), "UTF8");

        } catch (UnsupportedEncodingException e) {
            throw new dbexcpException(75001,
                    new Object[]{"UTF8"});
        }
        remlen = new ByteStream(remstr).getLength();
        len += remlen + ByteStream.sizeOfLength(remlen);

        // Because the array is sized to len exactly, adding or moving a field means changing the
        // sum above, the write sequence below and the read order in fromBytes together.
        byte val[] = new byte[len];
        ByteStream buffer = new ByteStream(val);

        BufferWriter bw = new BufferWriter(buffer);
        // Write order is position, precision, dataType, defaultValue, scale, length, flags,
        // nullable, comment, remarks, seqNo, sortOrder; fromBytes reads an int wherever this uses
        // reserve.
        bw.reserve(position);
        bw.reserve(precision);

        bw.writeSizedBuffer(dataType.toByteStream());
        bw.writeSizedBuffer(defaultValue.toByteStream());
        bw.reserve(scale);
        bw.reserve(length);
        bw.reserve(flags);
        bw.writeByte(nullable);

        //store comment as UTF8 String
        bw.writeSizedBuffer(new ByteStream(comstr));

        //store remarks as UTF8 String
        bw.writeSizedBuffer(new ByteStream(remstr));

        bw.writeShort(seqNo);
        bw.writeShort(sortOrder);

        return buffer;
    }

    /**
     * Restores only the value half; tableId and name must come from fromKey. New DatetimeValue
     * objects are made before loadFromBuffer so ones set earlier through the setters are not
     * overwritten.
     */
    public final void fromBytes(ByteStream bytes) throws dbexcpException {
        BufferReader br = new BufferReader(bytes);

        position = br.readInt();
        precision = br.readInt();

        dataType = new DatetimeValue();
        dataType.loadFromBuffer(br.readSizedBuffer());

        defaultValue = new DatetimeValue();
        defaultValue.loadFromBuffer(br.readSizedBuffer());

        scale = br.readInt();
        length = br.readInt();
        flags = br.readInt();
        nullable = br.readByte();

        comment = br.readSizedBuffer().decodeUtf8();

        remarks = br.readSizedBuffer().decodeUtf8();

        // older records may end before the sequence number and sort order
        if (br.remaining() > 0) {
            seqNo = br.readShort();
        } else {
            seqNo = 1;
        }

        // Checked on its own, so a record that holds seqNo but ends before sortOrder keeps its
        // stored seqNo and gets sortOrder 1.
        if (br.remaining() > 0) {
            sortOrder = br.readShort();
        } else {
            sortOrder = 1;
        }
    }

    public final void fromKey(BtreeKey k) throws dbexcpException {
        tableId = k.getInt(0);
        name = k.getString(1);
    }

    /**
     * Produces fourteen strings in field order, with nullable shown as FALSE for 0 and TRUE for
     * any other byte, such as 1 or -1.
     */
    public collxnVector toVector() {
        collxnVector v;
        v = new collxnVector();

        v.addElement(Integer.toString(tableId));
        v.addElement(name);
        v.addElement(Integer.toString(position));
        v.addElement(Integer.toString(precision));
        v.addElement(dataType.toString());
        v.addElement(defaultValue.toString());
        v.addElement(Integer.toString(scale));
        v.addElement(Integer.toString(length));
        v.addElement(Integer.toString(flags));
        v.addElement(nullable == 0 ? "FALSE" : "TRUE");
        v.addElement(comment);
        v.addElement(remarks);
        v.addElement(Integer.toString(seqNo));
        v.addElement(Integer.toString(sortOrder));

        return v;
    }

    public String describe() throws dbexcpException {
        return PasswordHasher.format(toVector());
    }
}
