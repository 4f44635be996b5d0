/*
 * Stores one catalog entry keyed by a name string, with a table id, schema name, a DateTimeValue,
 * remarks and four int flags as the non-key body. buildKey and loadKey move the name into and out
 * of a BtreeKey, while serialize and deserialize write and read the other eight fields in one
 * fixed order that both sides must share. getRootPageId reads header slot 24 through
 * SyscatPageAccess, and toFields and toText render the fields as strings with the name first.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DateTimeValue;

import java.io.UnsupportedEncodingException;

/**
 * Catalog record keyed by name; the page id of its b-tree is kept in
 * slot 24 of the catalog header.
 */
public class SysTableRecord extends SyscatRecord {

  /**
   * KEY_COUNT counts the name alone; FIELD_COUNT matches the nine values toFields emits, in the
   * same order.
   */
  public static final int KEY_COUNT = 1;
  public static final int FIELD_COUNT = 9;
  String name;
  int tableId;
  String schemaName;
  DateTimeValue dataType;
  String remarks;
  int flagA;
  int flagB;
  int flagC;
  int flagD;
  private ByteStream buffer;
  public static final int SLOT_ZERO = 0;
  public static final int SLOT_ONE = 1;
  public static final int SLOT_TWO = 2;
  public static final int SLOT_THREE = 3;
  public static final int SLOT_FOUR = 4;
  public static final int SLOT_FIVE = 5;
  public static final int SLOT_SIX = 6;
  public static final int SLOT_SEVEN = 7;
  public static final int SLOT_EIGHT = 8;

  public SysTableRecord() {
  }

  /**
   * Values are stored as given; a null schemaName or remarks stays null until serialize replaces
   * it with "".
   */
  public SysTableRecord(String name, int tableId, String schemaName, DateTimeValue dataType, String remarks, int flagA, int flagB, int flagC, int flagD) {
    this.name = name;
    this.tableId = tableId;
    this.schemaName = schemaName;
    this.dataType = dataType;
    this.remarks = remarks;
    this.flagA = flagA;
    this.flagB = flagB;
    this.flagC = flagC;
    this.flagD = flagD;
  }

  // Page id kept in catalog header slot 24.
  public int getRootPageId() throws dbexcpException {
    return SyscatPageAccess.getHeaderValue(24);
  }


/////////// accessors and mutators /////////////////////

  public final String getName() {
    return this.name;
  }

  public final void setName(String param) {
    this.name = param;
  }

  public final int getTableId() {
    return tableId;
  }

  public final void setTableId(int param) {
    this.tableId = param;
  }

  public final String getSchemaName() {
    return this.schemaName;
  }

  public final void setSchemaName(String param) {
    this.schemaName = param;
  }

  public final DateTimeValue getDataType() {
    return dataType;
  }

  public final void setDataType(DateTimeValue param) {
    this.dataType = param;
  }

  public final String getRemarks() {
    return this.remarks;
  }

  public final void setRemarks(String param) {
    this.remarks = param;
  }

  public final int getFlagA() {
    return flagA;
  }

  public final void setFlagA(int param) {
    this.flagA = param;
  }

  public final int getFlagB() {
    return flagB;
  }

  public final void setFlagB(int param) {
    this.flagB = param;
  }

  public final int getFlagC() {
    return flagC;
  }

  public final void setFlagC(int param) {
    this.flagC = param;
  }

  public final int getFlagD() {
    return flagD;
  }

  public final void setFlagD(int param) {
    this.flagD = param;
  }

/////////// standard methods /////////////////////

  // Build this BtreeKey to be fetched.
  public final BtreeKey buildKey()
      throws dbexcpException {
    BtreeKey brt = new BtreeKey();
    // The key holds only the name string, so a lookup by key finds the record by name alone and
    // tableId plays no part in it.
    brt.addString(name);
    return brt;
  }

  // Build a key holding only the first prefix_length key slots;
  // prefix_length <= 0 gives the full key.
  public final BtreeKey buildKeyPrefix(int prefix_length)
      throws dbexcpException {
    BtreeKey brt = new BtreeKey();
    // With a single key slot, both branches end with a key holding just the name, whatever
    // prefix_length is passed.
    if (prefix_length <= 0) {
      brt = this.buildKey();
    } else {
      --prefix_length;
      brt.addString(name);
      if (prefix_length == 0) {
        return brt;
      }
      return brt;
    }
    return brt;
  }

  // Get the non key slots for this record and return them in a byte stream
  public final ByteStream serialize()
      throws dbexcpException {
    int reqlen = 0;
    // tableId and the four flag ints
    int buffer_size = 20;
    byte[] buffer = null;
    ByteStream buffer_stream = null;

    // The empty string is stored back into the field, so after serialize the record itself has a
    // non-null schemaName.
    if (this.schemaName == null) {
      this.schemaName = "";
    }
    String schemaName_parsed_string = null;
    try {
      schemaName_parsed_string = new String(this.schemaName.getBytes(), "UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new dbexcpException(75001, new Object[] {
          "UTF8"
      });
    }
    reqlen = schemaName_parsed_string.length();
    buffer_size += (reqlen + ByteStream.prefixLength(reqlen));

    // dataType must be non-null here; its toBytes length plus ByteStream.prefixLength of that
    // length is added, and toBytes is called again at the write below.
    reqlen = this.dataType.toBytes().getLength();
    buffer_size += (reqlen + ByteStream.prefixLength(reqlen));

    // As with schemaName, a null remarks is replaced in the field itself, not only in the bytes
    // written.
    if (this.remarks == null) {
      this.remarks = "";
    }
    String remarks_parsed_string = null;
    try {
      remarks_parsed_string = new String(this.remarks.getBytes(), "UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new dbexcpException(75001, new Object[] {
          "UTF8"
      });
    }
    reqlen = remarks_parsed_string.length();
    buffer_size += (reqlen + ByteStream.prefixLength(reqlen));

    // The array is allocated at the summed size before any write; the write order that follows
    // (tableId, schemaName, dataType, remarks, then flagA to flagD) is exactly the order
    // deserialize reads, so changing one side means changing the other.
    buffer = new byte[buffer_size];
    buffer_stream = new ByteStream(buffer);

    BufferWriter io_buffer = new BufferWriter(buffer_stream);
    io_buffer.writeInt(tableId);
    io_buffer.writeBytes(new ByteStream(schemaName_parsed_string));
    io_buffer.writeBytes(this.dataType.toBytes());
    io_buffer.writeBytes(new ByteStream(remarks_parsed_string));
    io_buffer.writeInt(this.flagA);
    io_buffer.writeInt(this.flagB);
    io_buffer.writeInt(this.flagC);
    io_buffer.writeInt(this.flagD);


    return buffer_stream;
  }

  // populate the non-key slots from the given byte stream.
  public final void deserialize(ByteStream bs)
      throws dbexcpException {
    // The name is not in this stream; it comes from the key through loadKey, so both calls are
    // needed to fill the whole record.
    BufferReader reader = new BufferReader(bs);
    this.tableId = reader.readInt();
    this.schemaName = reader.readBytes().asString();
    this.dataType = new DateTimeValue();
    this.dataType.fromBytes(reader.readBytes());
    this.remarks = reader.readBytes().asString();
    // Each flag is read only while bytes remain, so a stream that ends after remarks, or after
    // some of the flags, leaves the missing flags at 0; the four checks must keep the flagA to
    // flagD order of serialize.
    if (reader.remaining() > 0) {
      this.flagA = reader.readInt();
    } else {
      this.flagA = 0;
    }

    if (reader.remaining() > 0) {
      this.flagB = reader.readInt();
    } else {
      this.flagB = 0;
    }

    if (reader.remaining() > 0) {
      this.flagC = reader.readInt();
    } else {
      this.flagC = 0;
    }

    if (reader.remaining() > 0) {
      this.flagD = reader.readInt();
    } else {
      this.flagD = 0;
    }
  }

  // load the key slots from the given btree-key.
  public final void loadKey(BtreeKey brt)
      throws dbexcpException {
    // Only the name lives in the key; the other fields keep whatever values they had until
    // deserialize runs.
    name = brt.getString(SLOT_ZERO);
  }

  // Returns the values of all slots, key slots first, in a String
  // collxnVector.
  public collxnVector toFields() {
    collxnVector values = new collxnVector();
    values.addElement(this.name);
    values.addElement(Integer.toString(this.tableId));
    values.addElement(this.schemaName);
    // dataType must be set before this is called, since toString is invoked on it directly.
    values.addElement(this.dataType.toString());
    values.addElement(this.remarks);
    values.addElement(Integer.toString(this.flagA));
    values.addElement(Integer.toString(this.flagB));
    values.addElement(Integer.toString(this.flagC));
    values.addElement(Integer.toString(this.flagD));
    return values;
  }

  public String toText()
      throws dbexcpException {
    return PasswordHasher.formatFields(toFields());
  }
}
