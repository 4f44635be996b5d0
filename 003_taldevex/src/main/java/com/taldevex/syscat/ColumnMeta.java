/*
 * Holds a catalog record made only of three integers, ownerId, refId and seq, all kept in the
 * B-tree key. toKey and readKey move them into and out of the key by position, serialize yields a
 * zero-length body and readFrom reads nothing, so the key alone rebuilds the record. toFieldList
 * shows the three values as decimal strings for RecordFormatter.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Key-only catalog record for column metadata.
 */

public class ColumnMeta extends CatalogRecord {

    /* package */ int ownerId;
    /* package */ int refId;
    /* package */ int seq;

    /**
     * Equals KEY_FIELD_COUNT because every field is a key field.
     */
    public final static int FIELD_COUNT = 3;

    public final static int KEY_FIELD_COUNT = 3;

    public final static int OWNER_ID_INDEX = 0;

    public final static int REF_ID_INDEX = 1;

    public final static int SEQ_INDEX = 2;

    public ColumnMeta() { }

    public ColumnMeta(int ownerId,
                      int refId,
                      int seq) {

        this.ownerId = ownerId;
        this.refId = refId;
        this.seq = seq;

    }


    // -- Methods declared in CatalogRecord

    public int getTypeId() throws dbexcpException {
        // Looks up header value 18 through SyscatPageAccess rather than returning a constant, so
        // it can throw dbexcpException.
        return SyscatPageAccess.getHeaderValue(18);
    }

    // -- Getters and Setters
    public final int getOwnerId() {
        return ownerId;
    }

    public final void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public final int getRefId() {
        return refId;
    }

    public final void setRefId(int refId) {
        this.refId = refId;
    }

    public final int getSeq() {
        return seq;
    }

    public final void setSeq(int seq) {
        this.seq = seq;
    }

    // -- Data access methods


    public final BtreeKey toKey() throws dbexcpException {
        BtreeKey key = new BtreeKey();

        key.addInt(ownerId);
        key.addInt(refId);
        key.addInt(seq);

        return key;
    }


    /**
     * Returns the first field_count key parts in order ownerId, refId, seq: 1 gives ownerId only,
     * 2 adds refId, and zero, negative values or 3 and above give all three.
     */
    public final BtreeKey toKeyPrefix(int field_count) throws dbexcpException {
        BtreeKey key = new BtreeKey();

        if (field_count <= 0) {
            return toKey();
        }

        int current_field_count = field_count - 1;

        // ownerId, refId, seq
        key.addInt(ownerId);
        if (current_field_count == 0) {
            return key;
        }

        key.addInt(refId);
        if (current_field_count == 1) {
            return key;
        }

        key.addInt(seq);
        if (current_field_count == 2) {
            return key;
        }

        return key;
    }

    public final ByteStream serialize() throws dbexcpException {

        // A zero body size makes an empty byte array, so the stored body for this record carries
        // no data.
        int body_size = 0;

        byte[] buffer = new byte[body_size];
        ByteStream out_buffer = new ByteStream(buffer);

        // The record has no body; all fields are in the key.
        BufferWriter writer = new BufferWriter(out_buffer);

        return out_buffer;
    }

    public final void readFrom(ByteStream buffer) throws dbexcpException {

        // The reader is created but nothing is read, so any buffer content, empty or not, is
        // ignored.
        BufferReader reader = new BufferReader(buffer);
        // The record has no body fields
    }


    /**
     * Positions 0, 1 and 2 match the order in which toKey adds ownerId, refId and seq.
     */
    public final void readKey(BtreeKey key) throws dbexcpException {
        ownerId = key.getInt(OWNER_ID_INDEX);
        refId = key.getInt(REF_ID_INDEX);
        seq = key.getInt(SEQ_INDEX);
    }

    public collxnVector toFieldList() {
        collxnVector vec_item = new collxnVector();

        vec_item.addElement(Integer.toString(ownerId));
        vec_item.addElement(Integer.toString(refId));
        vec_item.addElement(Integer.toString(seq));

        return vec_item;
    }

    public String toDisplayString() throws dbexcpException {
        return RecordFormatter.format(toFieldList());
    }

    // -- Private fields
    private ByteStream buffer;


}
