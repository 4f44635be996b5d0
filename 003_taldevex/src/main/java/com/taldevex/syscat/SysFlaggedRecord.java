package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Catalog record keyed by three ints with a flag and an ordinal; the page
 * id of its b-tree is kept in slot 6 of the catalog header.
 */
public class SysFlaggedRecord extends SyscatRecord {

  public static final int KEY_COUNT = 3;
  public static final int FIELD_COUNT = 5;
  int tableId;
  int columnId;
  int indexId;
  byte flag;
  int ordinal;
  private ByteStream buffer;
  public static final int SLOT_ZERO = 0;
  public static final int SLOT_ONE = 1;
  public static final int SLOT_TWO = 2;
  public static final int SLOT_THREE = 3;
  public static final int SLOT_FOUR = 4;

  public SysFlaggedRecord() {
  }

  public SysFlaggedRecord(int tableId, int columnId, int indexId, byte flag, int ordinal) {
    this.tableId = tableId;
    this.columnId = columnId;
    this.indexId = indexId;
    this.flag = flag;
    this.ordinal = ordinal;
  }

  // Page id kept in catalog header slot 6.
  public int getRootPageId() throws dbexcpException {
    return SyscatPageAccess.getHeaderValue(6);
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

  public final byte getFlag() {
    return flag;
  }

  public final void setFlag(byte param) {
    this.flag = param;
  }

  public final int getOrdinal() {
    return ordinal;
  }

  public final void setOrdinal(int param) {
    this.ordinal = param;
  }

/////////// standard methods /////////////////////

  // Build this BtreeKey to be fetched.
  public final BtreeKey buildKey()
      throws dbexcpException {
    BtreeKey brt = new BtreeKey();
    brt.addInt(tableId);
    brt.addInt(columnId);
    brt.addInt(indexId);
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
      // After the decrement, prefix 1 gives tableId, 2 gives tableId and columnId, and 3 or more
      // gives all three.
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
      return brt;
    }
    return brt;
  }

  // Get the non key slots for this record and return them in a byte stream
  public final ByteStream serialize()
      throws dbexcpException {
    // flag (byte) and ordinal (int)
    int buffer_size = 5;
    byte[] buffer = null;
    ByteStream buffer_stream = null;

    buffer = new byte[buffer_size];
    buffer_stream = new ByteStream(buffer);

    BufferWriter io_buffer = new BufferWriter(buffer_stream);
    io_buffer.writeByte(flag);
    io_buffer.writeInt(ordinal);


    return buffer_stream;
  }

  // populate the non-key slots from the given byte stream.
  public final void deserialize(ByteStream bs)
      throws dbexcpException {
    // Reads flag then ordinal, mirroring serialize; a stream shorter than five bytes cannot be
    // read.
    BufferReader reader = new BufferReader(bs);
    this.flag = reader.readByte();
    this.ordinal = reader.readInt();
  }

  // load the key slots from the given btree-key.
  public final void loadKey(BtreeKey brt)
      throws dbexcpException {
    this.tableId = brt.getInt(SLOT_ZERO);
    this.columnId = brt.getInt(SLOT_ONE);
    this.indexId = brt.getInt(SLOT_TWO);
  }

  // Returns the values of all slots, key slots first, in a String
  // collxnVector.
  public collxnVector toFields() {
    // Five entries, the three keys first, then flag and ordinal.
    collxnVector values = new collxnVector();
    values.addElement(Integer.toString(this.tableId));
    values.addElement(Integer.toString(this.columnId));
    values.addElement(Integer.toString(this.indexId));
    // Any nonzero flag is shown as TRUE, only 0 as FALSE.
    values.addElement((this.flag == (byte) 0) ? "FALSE" : "TRUE");
    values.addElement(Integer.toString(this.ordinal));
    return values;
  }

  public String toText()
      throws dbexcpException {
    return PasswordHasher.formatFields(toFields());
  }
}
