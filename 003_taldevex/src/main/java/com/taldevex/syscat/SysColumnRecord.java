package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DateTimeValue;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Catalog record keyed by table id and column id; the page id of its
 * b-tree is kept in slot 19 of the catalog header.
 */
public class SysColumnRecord extends SyscatRecord {

  public static final int KEY_COUNT = 2;
  public static final int FIELD_COUNT = 6;
  int tableId;
  int columnId;
  String name;
  int length;
  short precision;
  DateTimeValue dataType;
  private ByteStream buffer;
  public static final int SLOT_ZERO = 0;
  public static final int SLOT_ONE = 1;
  public static final int SLOT_TWO = 2;
  public static final int SLOT_THREE = 3;
  public static final int SLOT_FOUR = 4;
  public static final int SLOT_FIVE = 5;

  public SysColumnRecord() {
  }

  public SysColumnRecord(int tid, int cid, String name, int length,
                         short precision, DateTimeValue dtv) {
    this.tableId = tid;
    this.columnId = cid;
    this.name = name;
    this.length = length;
    this.precision = precision;
    this.dataType = dtv;
  }

  // Page id kept in catalog header slot 19.
  public int getRootPageId() throws dbexcpException {
    return SyscatPageAccess.getHeaderValue(19);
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

  public final String getName() {
    return this.name;
  }

  public final void setName(String param) {
    this.name = param;
  }

  public final int getLength() {
    return length;
  }

  public final void setLength(int param) {
    this.length = param;
  }

  public final short getPrecision() {
    return precision;
  }

  public final void setPrecision(short param) {
    this.precision = param;
  }

  public final DateTimeValue getDataType() {
    return dataType;
  }

  public final void setDataType(DateTimeValue param) {
    this.dataType = param;
  }

/////////// standard methods /////////////////////

  // Build this BtreeKey to be fetched.
  public final BtreeKey buildKey()
      throws dbexcpException {
    BtreeKey brt = new BtreeKey();
    brt.addInt(tableId);
    brt.addInt(columnId);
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
      // After the decrement, prefix_length 1 yields tableId only and 2 or more yields both key
      // ints; for example, 5 still gives the full two-slot key.
      --prefix_length;
      brt.addInt(tableId);

      if (prefix_length == 0) {
        return brt;
      }
      brt.addInt(columnId);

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
    int reqlen = 0;
    // length (int) and precision (short)
    int buffer_size = 6;
    byte[] buffer = null;
    ByteStream buffer_stream = null;

    // A null name is replaced in the field itself, so serializing changes the record and later
    // reads see "" instead of null.
    if (this.name == null) {
      this.name = "";
    }
    String name_parsed_string = null;
    try {
      // The name goes to bytes and back as UTF8, and the buffer is sized from the resulting
      // UTF8 byte count, plus the length prefix ByteStream adds for that count.
      name_parsed_string = new String(this.name.getBytes("UTF8"), "UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new dbexcpException(75001, new Object[] {
          "UTF8"
      });
    }
    reqlen = name_parsed_string.getBytes(StandardCharsets.UTF_8).length;
    buffer_size += (reqlen + ByteStream.prefixLength(reqlen));

    // The data type is serialized twice, once here for sizing and again when written, so its byte
    // length must not change between the two calls.
    reqlen = dataType.toBytes().getLength();
    buffer_size += (reqlen + ByteStream.prefixLength(reqlen));

    buffer = new byte[buffer_size];
    buffer_stream = new ByteStream(buffer);

    // Write order is name, length, precision, data type; deserialize reads in this same order, so
    // the two must change together.
    BufferWriter io_buffer = new BufferWriter(buffer_stream);
    io_buffer.writeBytes(new ByteStream(name_parsed_string));
    io_buffer.writeInt(this.length);
    io_buffer.writeShort(this.precision);
    io_buffer.writeBytes(dataType.toBytes());

    return buffer_stream;
  }

  // populate the non-key slots from the given byte stream.
  public final void deserialize(ByteStream bs)
      throws dbexcpException {
    BufferReader reader = new BufferReader(bs);

    this.name = reader.readBytes().asString();
    this.length = reader.readInt();
    this.precision = reader.readShort();
    // A fresh DateTimeValue is made on every read, so an instance shared with an earlier caller is
    // not overwritten.
    this.dataType = new DateTimeValue();
    this.dataType.fromBytes(reader.readBytes());
  }

  // load the key slots from the given btree-key.
  public final void loadKey(BtreeKey brt)
      throws dbexcpException {
    this.tableId = brt.getInt(SLOT_ZERO);
    this.columnId = brt.getInt(SLOT_ONE);
  }


  // Returns the values of all slots, key slots first, in a String
  // collxnVector.
  public collxnVector toFields() {
    collxnVector values = new collxnVector();
    values.addElement(Integer.toString(this.tableId));
    values.addElement(Integer.toString(this.columnId));
    values.addElement(this.name);
    values.addElement(Integer.toString(this.length));
    values.addElement(Integer.toString(this.precision));
    values.addElement(this.dataType.toString());
    return values;
  }

  public String toText()
      throws dbexcpException {
    return PasswordHasher.formatFields(toFields());
  }
}
