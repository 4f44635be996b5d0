package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Catalog record keyed by four ints with a short of flags; the page id of
 * its b-tree is kept in slot 10 of the catalog header.
 */
public class SysIndexKeyRecord extends SyscatRecord {

  public static final int FIELD_COUNT = 5;
  /**
   * The ordinal is part of the four-int key, so the same table, column and index can appear once
   * per ordinal.
   */
  public static final int KEY_COUNT = 4;
  int tableId;
  int columnId;
  int indexId;
  int ordinal;
  short flags;
  private ByteStream buffer;
  public static final int SLOT_ZERO = 0;
  public static final int SLOT_ONE = 1;
  public static final int SLOT_TWO = 2;
  public static final int SLOT_THREE = 3;
  public static final int SLOT_FOUR = 4;

  public SysIndexKeyRecord() {
  }

  public SysIndexKeyRecord(int tableId, int columnId, int indexId, int ordinal, short flags) {
    this.tableId = tableId;
    this.columnId = columnId;
    this.indexId = indexId;
    this.ordinal = ordinal;
    this.flags = flags;
  }

  // Page id kept in catalog header slot 10.
  public int getRootPageId() throws dbexcpException {
    return SyscatPageAccess.getHeaderValue(10);
  }


/////////// accessors and mutators /////////////////////

  public final int getTableId() {
    return tableId;
  }

  public final void setTableId(int param) {
    this.tableId = param;
  }

  public final int getColumnId() {
    return columnId;
  }

  public final void setColumnId(int param) {
    this.columnId = param;
  }

  public final int getIndexId() {
    return indexId;
  }

  public final void setIndexId(int param) {
    this.indexId = param;
  }

  public final int getOrdinal() {
    return ordinal;
  }

  public final void setOrdinal(int param) {
    this.ordinal = param;
  }

  public final short getFlags() {
    return flags;
  }

  public final void setFlags(short param) {
    this.flags = param;
  }

/////////// standard methods /////////////////////

  // Build this BtreeKey to be fetched.
  public final BtreeKey buildKey()
      throws dbexcpException {
    BtreeKey brt = new BtreeKey();
    brt.addInt(tableId);
    brt.addInt(columnId);
    brt.addInt(indexId);
    brt.addInt(ordinal);

    return brt;
  }

  // Build a key holding only the first prefix_length key slots;
  // prefix_length <= 0 gives the full key.
  public final BtreeKey buildKeyPrefix(int prefix_length)
      throws dbexcpException {
    BtreeKey brt = new BtreeKey();
    if (prefix_length <= 0) {
      brt = this.buildKey();
    } else {
      // After the decrement, prefix 1 to 3 gives that many leading slots, and 4 or more gives all
      // four; for example, 2 gives tableId and columnId.
      --prefix_length;
      brt.addInt(tableId);
      if (prefix_length == 0) {
        return brt;
      }
      brt.addInt(columnId);
      if (prefix_length == 1) {
        return brt;
      }
      brt.addInt(indexId);

      if (prefix_length == 2) {
        return brt;
      }
      brt.addInt(ordinal);

      if (prefix_length == 3) {
        return brt;
      }
      return brt;
    }
    return brt;
  }

  // Get the non key slots for this record and return them in a byte stream
  public final ByteStream serialize()
      throws dbexcpException {
    // flags (short)
    int buffer_size = 2;
    byte[] buffer = null;
    ByteStream buffer_stream = null;

    buffer = new byte[buffer_size];
    buffer_stream = new ByteStream(buffer);

    BufferWriter io_buffer = new BufferWriter(buffer_stream);
    io_buffer.writeShort(flags);


    return buffer_stream;
  }

  // populate the non-key slots from the given byte stream.
  public final void deserialize(ByteStream bs)
      throws dbexcpException {
    BufferReader reader = new BufferReader(bs);
    // Reads exactly one short, mirroring serialize.
    this.flags = reader.readShort();
  }

  // load the key slots from the given btree-key.
  public final void loadKey(BtreeKey brt)
      throws dbexcpException {
    this.tableId = brt.getInt(SLOT_ZERO);
    this.columnId = brt.getInt(SLOT_ONE);
    this.indexId = brt.getInt(SLOT_TWO);
    this.ordinal = brt.getInt(SLOT_THREE);
  }

  // Returns the values of all slots, key slots first, in a String
  // collxnVector.
  public collxnVector toFields() {
    // Five entries, the four keys in key order, then flags.
    collxnVector values = new collxnVector();
    values.addElement(Integer.toString(this.tableId));
    values.addElement(Integer.toString(this.columnId));
    values.addElement(Integer.toString(this.indexId));
    values.addElement(Integer.toString(this.ordinal));
    // The flags are shown as a signed decimal, so values with the high bit set print as negative.
    values.addElement(Integer.toString(this.flags));
    return values;
  }

  public String toText()
      throws dbexcpException {
    return PasswordHasher.formatFields(toFields());
  }
}
