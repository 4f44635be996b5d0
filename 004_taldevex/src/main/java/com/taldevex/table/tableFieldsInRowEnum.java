package com.taldevex.table;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
* tableFieldsInRowEnum is used to access all the fields in a row. The table
* can contain data, schema, catalog rows.
*
*/
public class tableFieldsInRowEnum implements collxnIEnumerator {

  // The number of fields still available in this enumeration.
  private int m_AvailableFields;

  // The current field in the enumeration.
  private tableField m_Field;

  // Flag to test for edge conditions of finding fields.
  private boolean m_FieldFound;

  // The current field number in the enumeration.
  private int m_FieldNumber;

  // The page where this row starts.
  private tablePageFieldArea m_PageFieldArea;

  // The row number whose fields are enumerated.
  private int m_RowNumber;

  //////////////////////////////////
  // Initialization Methods
  //////////////////////////////////

  /**
  * Construct an instance of the object tableFieldsInRowEnum.
  *
  */
  public tableFieldsInRowEnum(
      tablePageFieldArea pageFieldArea,
      int rowNumber)
    throws dbexcpException {

     m_AvailableFields = 0;
     m_Field = null;
     m_FieldFound = false;
     m_FieldNumber = 0;
     m_PageFieldArea = null;
     m_RowNumber = 0;

    // Assign the page field area.
    m_PageFieldArea = pageFieldArea;

    m_RowNumber = rowNumber;
    // Get the number of fields available in this page.
    m_AvailableFields = m_PageFieldArea.getNumberOfFieldsStoredInPage(m_RowNumber);

    // Prime the pump to get the first field in the page.
    getNextField();
  }

  /**
  * Returns the next Object in the enumeration or throws an exception.
  *
  * @return the next field in the enumeration
  */
  public Object nextElement()
    throws dbexcpException {
    tableField field;
    field = m_Field;
    // Reads ahead one field, so the returned field stays valid while the enumerator moves on.
    getNextField();
    return field;
  }

  /**
  * Returns true if and only if there are more elements in the enumeration
  * else false.
  */
  public boolean hasMoreElements() {
    return m_FieldFound;
  }

  /**
  * Do what is needed to release other objects or classes from the
  * tableField class.
  */
  public void releaseResources() {
    m_Field = null;
    m_PageFieldArea = null;
  }

  //////////////////////////////////
  // Calculation Methods
  //////////////////////////////////

  /**
  * Return the next field in the page.
  */
  private void getNextField()
    throws dbexcpException {
    // A fresh field object each time, so fields already returned are not overwritten.
    m_Field = new tableField();
    m_FieldFound = false;

    // Field numbers may have gaps; numbers are tried one by one until the count of stored fields
    // is reached.
    while (m_AvailableFields > 0) {
      m_Field.setFieldNumber(++m_FieldNumber);
      m_FieldFound = m_PageFieldArea.getField(m_RowNumber, m_Field);
      if (m_FieldFound) {
        m_AvailableFields--;
        return;
      }
    }
  }
}  // End class tableFieldsInRowEnum
