/*
 * Stores one catalog record in two halves: name and kind form the B-tree key built by toKey and
 * read back by fromKey, while keyCount, the valueType bytes and three UTF-8 strings form the value
 * built by toBytes and read back by fromBytes. An object is complete only after both fromKey and
 * fromBytes, since neither half carries the other's fields. toBytes first sums the exact size,
 * then writes into an array of that size, so both passes must cover the same fields in the same
 * order. toVector turns the seven fields into strings for describe.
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

/**
 * System Catalog Definition Record.
 */

public class DatabaseDefinition extends CatalogRecord {

    private ByteStream buffer;
    String name;
    int kind;
    int keyCount;
    DatetimeValue valueType;
    String minValue;
    String maxValue;
    String comment;
    static final public int TYPE_CODE = 2;
    static final public int MAX_FIELDS = 7;
    static final public int KIND_ID = 0;
    static final public int KIND_NAME = 1;
    static final public int KIND_COUNT = 2;
    static final public int KIND_VALUE = 3;
    static final public int KIND_MIN = 4;
    static final public int KIND_MAX = 5;
    static final public int KIND_COMMENT = 6;

    /**
     * Leaves all fields at their defaults; valueType must be set before toBytes or toVector, which
     * call methods on it directly.
     */
    public DatabaseDefinition() {
    }

    public DatabaseDefinition(String name, int kind, int keyCount,
            DatetimeValue valueType, String minValue,
            String maxValue, String comment) {

        this.name = name;
        this.kind = kind;
        this.keyCount = keyCount;
        this.valueType = valueType;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.comment = comment;
    }

    public int typeCode() throws dbexcpException {
        return SyscatPageAccess.getHeaderValue(1);
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getKind() {
        return kind;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final int getKeyCount() {
        return keyCount;
    }

    public final void setKeyCount(int keyCount) {
        this.keyCount = keyCount;
    }

    public final DatetimeValue getValueType() {
        return valueType;
    }

    public final void setValueType(DatetimeValue valueType) {
        this.valueType = valueType;
    }

    public final String getMinValue() {
        return minValue;
    }

    public final void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public final String getMaxValue() {
        return maxValue;
    }

    public final void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public final String getComment() {
        return comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Key order is name then kind, and fromKey reads them back at positions 0 and 1 in that order.
     */
    public final BtreeKey toKey() throws dbexcpException {
        BtreeKey k;

        k = new BtreeKey();

        k.addString(name);
        k.addInt(kind);

        return k;
    }

    /**
     * nfields of 1 gives name only, 2 or more gives name and kind (the same as toKey), and 0 or
     * less falls back to toKey's full key.
     */
    public final BtreeKey toKeyPrefix(int nfields) throws dbexcpException {
        BtreeKey k;

        k = new BtreeKey();

        if (nfields <= 0) {
            return toKey();
        }

        // After the decrement, 0 means the caller asked for exactly one field and 1 means exactly
        // two.
        --nfields;

        k.addString(name);

        if (nfields == 0) {
            return k;
        }

        k.addInt(kind);

        if (nfields == 1) {
            return k;
        }

        return k;
    }

    public final ByteStream toBytes() throws dbexcpException {
        int len;
        int minlen = 0;
        int typlen = 0;
        int maxlen = 0;
        int comlen = 0;

        // The four bytes are the fixed slot for keyCount, which fromBytes reads back with readInt;
        // each of the other four fields adds its byte length plus the size of its length prefix
        // from ByteStream.sizeOfLength.
        len = (4);

        typlen = valueType.toByteStream().getLength();
        len += typlen + ByteStream.sizeOfLength(typlen);

        String minstr = null;

        //set it to null string if it is null
        if (minValue == null) {
            // The empty string is written back into the field, so after toBytes getMinValue
            // returns "" instead of null and toVector lists "" too; maxValue and comment are
            // handled the same way.
            minValue = "";
        }

        try {
            // minlen counts UTF-8 bytes, not characters: "é" is one character but two bytes, so it
            // adds 2 plus its prefix size to len.
            minstr = new String(minValue.getBytes("UTF8"), "UTF8");
            minlen = minstr.getBytes("UTF8").length;
        } catch (UnsupportedEncodingException e) {
            // A missing UTF8 charset becomes dbexcpException 75001 with the charset name as its
            // argument; maxValue and comment use the same mapping.
            throw new dbexcpException(75001,
                    new Object[]{"UTF8"});
        }
        len += minlen + ByteStream.sizeOfLength(minlen);

        String maxstr = null;

        //set it to null string if it is null
        if (maxValue == null) {
            maxValue = "";
        }

        try {
            maxstr = new String(maxValue.getBytes("UTF8"), "UTF8");
            maxlen = maxstr.getBytes("UTF8").length;
        } catch (UnsupportedEncodingException e) {
            throw new dbexcpException(75001,
                    new Object[]{"UTF8"});
        }
        len += maxlen + ByteStream.sizeOfLength(maxlen);

        String comstr = null;

        //set it to null string if it is null
        if (comment == null) {
            comment = "";
        }

        try {
            comstr = new String(comment.getBytes("UTF8"), "UTF8");
            comlen = comstr.getBytes("UTF8").length;
        } catch (UnsupportedEncodingException e) {
            throw new dbexcpException(75001,
                    new Object[]{"UTF8"});
        }
        len += comlen + ByteStream.sizeOfLength(comlen);

        // The array is exactly len bytes, so the writes below must follow the order the sizes were
        // summed in: keyCount, valueType, minValue, maxValue, comment.
        byte val[] = new byte[len];
        ByteStream buffer = new ByteStream(val);

        BufferWriter bw = new BufferWriter(buffer);

        bw.reserve(keyCount);
        bw.writeSizedBuffer(valueType.toByteStream());
        bw.writeSizedBuffer(new ByteStream(minstr));
        bw.writeSizedBuffer(new ByteStream(maxstr));
        bw.writeSizedBuffer(new ByteStream(comstr));

        return buffer;
    }

    /**
     * Reads the value fields in the order toBytes writes them; name and kind are not in these
     * bytes. A new DatetimeValue is created before loadFromBuffer, so an object passed earlier to
     * setValueType is not overwritten.
     */
    public final void fromBytes(ByteStream bytes) throws dbexcpException {
        BufferReader br = new BufferReader(bytes);

        keyCount = br.readInt();
        valueType = new DatetimeValue();
        valueType.loadFromBuffer(br.readSizedBuffer());

        minValue = br.readSizedBuffer().decodeUtf8();

        maxValue = br.readSizedBuffer().decodeUtf8();

        comment = br.readSizedBuffer().decodeUtf8();

    }

    public final void fromKey(BtreeKey k) throws dbexcpException {
        name = k.getString(0);
        kind = k.getInt(1);
    }

    /**
     * Returns seven strings in field declaration order, with kind and keyCount as decimal text.
     */
    public collxnVector toVector() {
        collxnVector v;
        v = new collxnVector();

        v.addElement(name);
        v.addElement(Integer.toString(kind));
        v.addElement(Integer.toString(keyCount));
        v.addElement(valueType.toString());
        v.addElement(minValue);
        v.addElement(maxValue);
        v.addElement(comment);

        return v;
    }

    public String describe() throws dbexcpException {
        return PasswordHasher.format(toVector());
    }
}
