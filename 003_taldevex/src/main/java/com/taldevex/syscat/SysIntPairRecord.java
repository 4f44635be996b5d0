package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Catalog record keyed by two ints with no non-key slots; the page id of
 * its b-tree is kept in slot 21 of the catalog header.
 */
public class SysIntPairRecord extends SyscatRecord {

  public static final int FIELD_COUNT = 2;
  public static final int KEY_COUNT = 2;
  int leftId;
  int rightId;
  private ByteStream buffer;
  public static final int LEFT_SLOT = 0;
  public static final int RIGHT_SLOT = 1;

  public SysIntPairRecord() {
  }

  public SysIntPairRecord(int lid, int rid) {
    this.leftId = lid;
    this.rightId = rid;
  }

  // Page id kept in catalog header slot 21.
  public int getRootPageId() throws dbexcpException {
    return SyscatPageAccess.getHeaderValue(21);
  }

/////////// accessors and mutators /////////////////////

  public final int getLeftId() {
    return leftId;
  }

  public final void setLeftId(int param) {
    this.leftId = param;
  }

  public final int getRightId() {
    return rightId;
  }

  public final void setRightId(int param) {
    this.rightId = param;
  }


/////////// standard methods /////////////////////

  // Build this BtreeKey to be fetched.
  public final BtreeKey buildKey()
      throws dbexcpException {
    BtreeKey brt = new BtreeKey();
    brt.addInt(leftId);
    brt.addInt(rightId);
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
      // After the decrement, prefix 1 gives leftId only and 2 or more gives both; for example, 3
      // gives the full key.
      --prefix_length;
      brt.addInt(leftId);

      if (prefix_length == 0) {
        return brt;
      }
      brt.addInt(rightId);

      if (prefix_length == 1) {
        return brt;
      }
      return brt;
    }
    return brt;
  }

  // Get the non key slots for this record and return them in a byte stream
  public final ByteStream serialize()
      throws dbexcpException {
    // There are no non-key slots, so the value part is an empty zero-length stream.
    int buffer_size = 0;
    byte[] buffer = null;
    ByteStream buffer_stream = null;

    buffer = new byte[buffer_size];
    buffer_stream = new ByteStream(buffer);

    BufferWriter io_buffer = new BufferWriter(buffer_stream);

    return buffer_stream;
  }

  // populate the non-key slots from the given byte stream.
  public final void deserialize(ByteStream bs)
      throws dbexcpException {
    // Nothing is read, since all data lives in the key.
    BufferReader reader = new BufferReader(bs);
  }

  // load the key slots from the given btree-key.
  public final void loadKey(BtreeKey brt)
      throws dbexcpException {
    this.leftId = brt.getInt(LEFT_SLOT);
    this.rightId = brt.getInt(RIGHT_SLOT);
  }

  // Returns the values of all slots, key slots first, in a String
  // collxnVector.
  public collxnVector toFields() {
    // Two entries, leftId then rightId, matching FIELD_COUNT.
    collxnVector values = new collxnVector();
    values.addElement(Integer.toString(this.leftId));
    values.addElement(Integer.toString(this.rightId));
    return values;
  }

  public String toText()
      throws dbexcpException {
    return PasswordHasher.formatFields(toFields());
  }
}
