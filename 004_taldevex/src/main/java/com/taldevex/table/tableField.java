package com.taldevex.table;

import com.taldevex.buffer.bufferField;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
* The class tableField contains an instance of a field in a table.
* Fields are the data that make up a row in a table.
* Each field has a prefix area, that contains various
* information about the row this field is associated with.
*
*/
public class tableField extends bufferField
  implements tableConstants, cacheConstants {

  private int m_FieldNumber;        //the field number
  private int m_RowNumber;          //the row number this field is associated with.
  private tableRowPage m_RowPage;   //the rowpage that the field exists in.
  private int m_StorageSize;        //the size of this field.
  private bufferRange m_UpdateValue; // storage for an update value.
  private bufferRange m_Value;       //tableField's are accesed through this range.

  //////////////////////////////////
  // Initialization Methods
  //////////////////////////////////

  /**
  * Construct an instance of the object tableField.
  */
  public tableField(int fieldNumber) {
    // Field number is reset and then set again below, so the argument is what ends up stored.
    m_FieldNumber = 0;
    m_RowNumber = 0;
    m_RowPage = null;
    m_StorageSize = 0;
    m_Value = null;
    m_UpdateValue = null;
    m_FieldNumber = fieldNumber;
  }

  /**
  * Construct an instance of the object tableField using the
  * base constructor
  */
  public tableField(
    byte[] storage, int offset, int length)
    throws dbexcpException {
    super(storage, offset, length);
    m_RowPage = null;
    m_UpdateValue= null;
  }

  /**
  * Called with the page field that holds this field's bytes on its row page; nothing reads it
  * back, so it is not kept.
  */
  public void setPageField(tablePageField pageField) {
  }

  /**
  * Construct an instance of the object tableField.
  */
  public tableField() {
    m_FieldNumber = 0;
    m_RowNumber = 0;
    m_RowPage = null;
    m_StorageSize = 0;
    m_UpdateValue = null;
    m_Value = null;
  }

  /**
  * Return a String representation of the object.
  */
  public String toString() {
    try {
      // Called for its side effect of filling m_StorageSize before it is printed below.
      getStorageSize();
      if (isFree())
        return "Free(" + getLength() + ")";
      else {
        String ret = "Field: row#=" + m_RowNumber + " #=" + m_FieldNumber + " storesize=" + m_StorageSize;
        // Field 1 holds the row header, so it is decoded rather than printed as raw bytes.
        if (m_FieldNumber == TABLE_ROW_HEADER_FIELD_NUMBER) { // Row Header
          tableRowHeader rh = null;
          rh = new tableRowHeader(m_Value);
          rh.synchronizeDataBlock(0);
          return ret + " " + rh.toString();
        } else {
          return ret + " " + m_Value.convertToString();
        }
      }
    } catch (dbexcpException e) {
      e.printStackTrace();
    }
    // Reached only when decoding threw; the stack trace was printed and null is returned.
    return null;
  }

  /**
  * Do what is needed to release other objects or classes from the
  * tableField class.
  */
  public void releaseResources() {
    m_RowPage = null;
    m_UpdateValue = null;
    m_Value = null;
  }

  //////////////////////////////////
  // Calculation Methods
  //////////////////////////////////

  /**
  * Mark field as deleted.
  */
  void deleteField() {
    free();
  }

  /**
  * Setup the fields class variables from the bufferRange
  * of the field.
  */
  void getFieldInformationFromBuffer()
    throws dbexcpException {

    // Stored layout: total length, row number, an optional zero marker for index entries, field
    // number, then the value bytes.
    boolean indexToDataFlag = false;
    int curOffset = 0;
    int len = 0;

    // The leading length is read only to skip past it; the value length comes from getLength
    // instead.
    len = getVariableShort(curOffset);
    curOffset += bufferRange.sizeofVariableShort(len);

    // Get the row number.
    m_RowNumber = getVariableShort(curOffset);
    curOffset += bufferRange.sizeofVariableShort(m_RowNumber);

    // Get the field number or the index marker
    int fNumber = (int)getVariableShort(curOffset);
    curOffset += bufferRange.sizeofVariableShort(fNumber);

    // If fNumber is zero, that indicates that this is an index, and
    // that the next field is the field number
    if (fNumber == 0) {
      indexToDataFlag = true;
      fNumber = (int)getVariableShort(curOffset);
      curOffset += bufferRange.sizeofVariableShort(fNumber);
    }
    m_FieldNumber = fNumber;
    // Everything after the prefix is the value, for example length 12 with a 4-byte prefix gives
    // an 8-byte value.
    int valueLen = getLength() - curOffset;
    bufferRange range = getBuffer(curOffset, valueLen);
    curOffset += valueLen;

    range.setIndirect(indexToDataFlag);
    setValue(range, indexToDataFlag);
  }

  /**
  * Get the row number associated with this field.
  */
  int getRowNumber() {
    return  m_RowNumber;
  }

  /**
  * Get the column number associated with this field.
  * The first two field numbers do not belong to columns.
  */
  public int getColumnNumber() {
    // Field numbers 1 and 2 are not columns, so field 3 is column 1.
    return  m_FieldNumber - 2;
  }

  public int getFieldNumber() {
    return  m_FieldNumber;
  }

  /**
  * Find out about the index bit.
  */
  boolean getIndexToDataFlag() {
    return (getValue() == null ? false : getValue().isIndirect());
  }

  /**
  * Return The prefix size.
  */
  int getPrefixSize() {
    // The extra byte counted for an indirect value is the zero marker written before the field
    // number.
    int size = bufferRange.sizeofVariableShort((short)m_RowNumber) +
      bufferRange.sizeofVariableShort((short)m_FieldNumber);
    if (getValue() == null ? false : getValue().isIndirect()) {
      size++;
    }
    return  size;
  }

  /**
  * Return the rowPage associated with this field.
  */
  tableRowPage getRowPage() {
    return  m_RowPage;
  }

  /**
  * Return the storage size of this field.
  */
  int getStorageSize() {
    // Zero means not yet computed; setRowNumber and setValue reset it so it is worked out again.
    if (m_StorageSize == 0) {
      m_StorageSize = getPrefixSize() + m_Value.getLength();
      // The length prefix is added last because its own size depends on the total it encodes.
      m_StorageSize = m_StorageSize + bufferRange.sizeofVariableShort(
        m_StorageSize);
    }
    return  m_StorageSize;
  }

  /**
  * Return the Log prefixsize
  */
  int getLogPrefixSize(boolean storeData) {
    int size = bufferRange.sizeofVariableShort((short)m_FieldNumber);
    // Without stored data only the field number is logged, with no marker or value.
    if (storeData) {
      if (getValue() == null ? false : getValue().isIndirect()) {
        size++;
      }
    }
    return  size;
  }

  /**
  * Return the Log storage size.
  */
  int getLogStorageSize(boolean storeData) {
    int size = getLogPrefixSize(storeData);
    // The value is logged after a length prefix sized by the value's own length.
    if (storeData) {
      size += m_Value.getLength() + bufferRange.sizeofVariableShort(m_Value.getLength());
    }
    return  size;
  }

  /**
  * Return the Update Value
  */
  public bufferRange getUpdateValue() {
    return  m_UpdateValue;
  }

  /**
  * Return the value of the field.
  */
  public bufferRange getValue() {
    return  m_Value;
  }

  /**
  * Return true if the value of the field is null.
  */
  public boolean fieldIsNull() {
    return m_Value.isNull();
  }

  ///////////////////////////////////
  // Field Storage Methods
  ///////////////////////////////////

  /**
  * Create a copy of the field's value.
  */
  public void makeValueCopy() throws dbexcpException {
    m_Value = m_Value.makeCopy();
  }

  void putField(tableField field)
    throws dbexcpException {

    // Store all the field info in the range
    m_RowNumber = field.getRowNumber();
    m_FieldNumber = field.getFieldNumber();

    // Writes into this field's own range in the layout read by getFieldInformationFromBuffer.
    bufferOutputStream bo = new bufferOutputStream(this);

    // Add the size.
    bo.putVariableShort(getFieldLength());

    // Set the row Number.
    bo.putVariableShort((short)m_RowNumber);

    // Set the flag indicating it's an index entry
    if (field.getValue().isIndirect()) {
      // Set the field number zero.
      bo.putVariableShort((short)0);
    }

    // Set the field number
    bo.putVariableShort((short)m_FieldNumber);

    // Set the raw data for the field.
    bo.putBuffer(field.getValue());

    // Must mark the row page as modified when a field is updated.
    m_RowPage.prepareForModify();

  }

  void putLogField(bufferOutputStream logOs, boolean restoreData)
    throws dbexcpException {

    // Set the flag indicating it's an index entry
    if (restoreData) {
      // The zero marker is written only along with the data, matching getLogPrefixSize.
      if (getValue().isIndirect()) {
        // Set the field number zero.
        logOs.putVariableShort((short)0);
      }
    }

    // Set the field number
    logOs.putVariableShort((short)getFieldNumber());

    // Set the raw data for the field.
    if (restoreData) {
      logOs.putBufferWithLength(getValue());
    }
  }

  /**
  * Set the field number.
  */
  void setFieldNumber(int fieldNumber) {
    m_FieldNumber = fieldNumber;
  }

  //////////////////////////////////////////
  // Accessor methods
  //////////////////////////////////////////

  /**
  * Set the row number associated with this field.
  */
  void setRowNumber(int rowNumber) {
    // The row number changes the prefix size, so the cached storage size is dropped.
    m_StorageSize = 0;
    m_RowNumber = rowNumber;
  }

  /**
  * Set the rowPage associated with this field.
  */
  void setRowPage(tableRowPage rowPage) {
    m_RowPage = rowPage;
  }

  /**
  * Set the index to data flag.
  */
  void setIndexToDataFlag(boolean indexToData) {
    getValue().setIndirect(indexToData);
  }

  /**
  * Set the update value.
  */
  public void setUpdateValue(bufferRange updateValue) {
    m_UpdateValue = updateValue;
  }

  /**
  * Set the value for the field.
  */
  void setValue(bufferRange bufferRange) {
    m_StorageSize = 0;

    // Set the value.
    m_Value = bufferRange;
  }

  /**
  * Set the value for the field.
  */
  void setValue(
      bufferRange bufferRange,
      boolean indexToData) {

    m_StorageSize = 0;

    // Set the value.
    bufferRange.setIndirect(indexToData);
    m_Value = bufferRange;
  }

}  // End class tableField
