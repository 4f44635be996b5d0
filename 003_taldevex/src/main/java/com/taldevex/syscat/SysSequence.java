/*
 * Keeps one named sequence as a catalog record whose B-tree key is the name alone and whose value
 * is a single 4-byte int. toBytes writes that int into a 4-byte array and fromBytes reads it back,
 * while fromKey restores the name from key position 0. toVector gives the name and value as text
 * for describe.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * SysSequence - System Sequence Table.
 */

public class SysSequence extends CatalogRecord {

    private ByteStream buffer;
    String name;
    int value;

    // Definitions
    static final public int KIND_ID = 1;
    static final public int KIND_NAME = 2;

    public static final int MIN_VALUE = 0;
    public static final int INCREMENT = 1;

    public SysSequence() {
    }

    public SysSequence(String name, int value) {

        this.name = name;
        this.value = value;
    }

    public int typeCode() throws dbexcpException {
        return SyscatPageAccess.getHeaderValue(32);
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final BtreeKey toKey() throws dbexcpException {
        BtreeKey k;

        k = new BtreeKey();

        k.addString(name);

        return k;
    }

    /**
     * The key has one field, so any nfields of 1 or more gives the same key as toKey, and 0 or
     * less calls toKey directly.
     */
    public final BtreeKey toKeyPrefix(int nfields) throws dbexcpException {
        BtreeKey k;

        k = new BtreeKey();

        if (nfields <= 0) {
            return toKey();
        }

        --nfields;

        k.addString(name);

        if (nfields == 0) {
            return k;
        }

        return k;
    }

    /**
     * The buffer is exactly one int wide; storing another field would need this length and
     * fromBytes changed together.
     */
    public final ByteStream toBytes() throws dbexcpException {
        int len;

        len = 4;

        byte val[] = new byte[len];
        ByteStream buffer = new ByteStream(val);

        BufferWriter bw = new BufferWriter(buffer);

        bw.writeInt(value);

        return buffer;
    }

    public final void fromBytes(ByteStream bytes) throws dbexcpException {
        BufferReader br = new BufferReader(bytes);

        value = br.readInt();
    }

    public final void fromKey(BtreeKey k) throws dbexcpException {
        name = k.getString(0);
    }

    public collxnVector toVector() {

        collxnVector v = new collxnVector();

        v.addElement(name);
        v.addElement(Integer.toString(value));

        return v;
    }

    public String describe() throws dbexcpException {
        return PasswordHasher.format(toVector());
    }
}
