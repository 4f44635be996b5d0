package com.taldevex.table;

import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.dt.dtNumber;
import com.taldevex.transxn.transxnBase;

import java.text.Collator;

/**
* tableIndexFieldMap holds the fields of one index of a table. It is used
* to create a btree key record.
*/
class tableIndexFieldMap {

  /**
  * tableIndexField contains basic information about a tableField
  *
  */
  private class tableIndexField {

    private Collator m_Collator  = null;            //Collator for this field
    private int      m_IndexSortType  = 0;          //Ascending or descending index sort type
    private int  m_SQLDataType   = 0;               // The SQL data type.
    private int  m_TableFieldNumber = 0;            //This tableIndexField's field number

    /**
    * Construct an instance of this object.
    */
    public tableIndexField(
      int field,
      int indexSortType,
      int SQLDataType,
      Collator collator) {
      m_Collator = null;
      m_IndexSortType = 0;
      m_SQLDataType = 0;
      m_TableFieldNumber = 0;
      m_TableFieldNumber = field;
      m_IndexSortType = indexSortType;
      m_SQLDataType = SQLDataType;
      m_Collator = collator;
    }

    /**
    * Get The table field number.
    */
    public int getTableFieldNumber() {
      return  m_TableFieldNumber;
    }


    /**
    * Get The index sort type.
    */
    public int getIndexSortType() {
      return  m_IndexSortType;
    }

    /**
    * Get The SQLDataType.
    */
    public int getSQLDataType() {
      return  m_SQLDataType;
    }

    /**
    * Get The Collator.
    */
    public Collator getCollator() {
      return  m_Collator;
    }
  } // End class tableIndexField

  private defIndex m_IndexDef;              //IndexDef for this index field
  private collxnVector m_KeyFieldVector;    //Vector containing all index fields- which the key
  private collxnVector m_DataFieldVector;   //Vector containing all fields of the non-key data in a clustered index
  private int m_ControlPageId;              //Control page id for the table
  private btreeIndex m_BtreeIndex;          //Btree index for this field
  private boolean m_IsSystemTable;


  /**
  * Construct an instance of this object
  */
  public tableIndexFieldMap(
      int controlPageId,
      int indexId,
      defIndex indexDef)
      throws dbexcpException {
    m_IndexDef = null;
    m_KeyFieldVector = null;
    m_DataFieldVector = null;
    m_ControlPageId = 0;
    m_BtreeIndex = null;
    m_IsSystemTable = false;

    m_ControlPageId = controlPageId;

    // Build the Btree index for this entry.
    m_BtreeIndex = new btreeIndex(indexId, controlPageId);

    // Allocate the keyField vector.
    m_KeyFieldVector = new collxnVector();

    // Get the index DEF for this
    m_IndexDef = indexDef;
    // Table type 2 marks a system table
    m_IsSystemTable =
        m_IndexDef.getTableDef().getTableType() == 2;
    
    // Store index type and ascending unique bit for the status block
    m_BtreeIndex.setIndexType(m_IndexDef.getIndexType());
    
    // cache number of primary key cols of this index to facilitate the updation
    // of row pointer of this index
    m_BtreeIndex.setNumPkeyCols(m_IndexDef.getNumPkeyColsInIndexKey());
  }

  /**
  * Add a key field to this index.
  */
  void addKeyField(int fieldNumber, int indexSortType, int SQLDataType, Collator collator) {
    m_KeyFieldVector.addElement(new tableIndexField(fieldNumber, indexSortType, SQLDataType, collator));
  }

  /**
  * Add a data field to this index.
  */
  void addDataField(int fieldNumber, int indexSortType, int SQLDataType, Collator collator) {
    if (m_DataFieldVector ==  null) {
      m_DataFieldVector = new collxnVector();
    }
    m_DataFieldVector.addElement(new tableIndexField(fieldNumber, indexSortType, SQLDataType, collator));
  }

  //////////////////////////////////
  // Calculation Methods
  //////////////////////////////////

  /**
  * Delete the row from the index.
  */
  void deleteRow(tableRow row)
    throws dbexcpException {
    m_BtreeIndex.deleteKey(buildBtreeKey(row, false));
  }

  /**
  * Insert a row into the index.
  */
  void insertRow(tableRow row, transxnBase trans)
  throws dbexcpException {
    try {
      m_BtreeIndex.insertKey(buildBtreeKey(row, true), trans);
    }
    catch (dbexcpException e) {
      // 25222: unique key violation; rethrown with the index and table names
      if (e.getErrorCode() == dbexcpException.dbexcpDERowAlreadyExists) {
        Object exceptionArgs[] = new Object[2];
        exceptionArgs[0] = m_IndexDef.getCatalogDef().getIndexName();
        exceptionArgs[1] = m_IndexDef.getTableDef().getTableName().getTableName().getStringValue();
        throw new dbexcpException(dbexcpException.dbexcpDERowAlreadyExists, exceptionArgs);
      } else {
        throw e;
      }
    }
  }

  //////////////////////////////////
  // Initialization Methods
  //////////////////////////////////

  /**
  * Create a btreeKey from the row.
  */
  private btreeKey buildBtreeKey(tableRow curRow, boolean doingClusteredInsert)
    throws dbexcpException {
    
    // Starts at -1 because it is incremented before use, so the first key field checks element 0.
    int secondaryIndexFldNumber = -1;
    
    // Create a new Btree key object.
    btreeKey btreeKey = new btreeKey();
    tableIndexField indxField;

    bufferRange fieldValue = null;

    // Walk the index fields and build the key.
    collxnIEnumerator e = m_KeyFieldVector.elements();
    while (e.hasMoreElements()) {
    
      indxField = (tableIndexField)e.nextElement();     
      fieldValue = curRow.getFieldValue(indxField.getTableFieldNumber());

			// For system tables, integer, smallint and type 50 key fields are added as native
			// numbers and skip the collator and sort handling.
			if (m_IsSystemTable) {
        secondaryIndexFldNumber++;
        if (m_IndexDef.getSQLDataTypeForElement(secondaryIndexFldNumber) == java.sql.Types.INTEGER) {
          dtNumber num = new dtNumber();
          num.setBufferRange(fieldValue);
          num.setSQLType(java.sql.Types.INTEGER);
          num.setExact(true);
          btreeKey.addIntElement(num.intValue());
          continue;
        } else if (m_IndexDef.getSQLDataTypeForElement(secondaryIndexFldNumber) == java.sql.Types.SMALLINT) {
          dtNumber num = new dtNumber();
          num.setBufferRange(fieldValue);
          num.setSQLType(java.sql.Types.SMALLINT);
          num.setExact(true);
          btreeKey.addShortElement(num.shortValue());
          continue;
        } else if (m_IndexDef.getSQLDataTypeForElement(secondaryIndexFldNumber) == 50) {
          dtNumber num = new dtNumber();
          num.setBufferRange(fieldValue);
          num.setSQLType(50);
          num.setExact(true);
          btreeKey.addLongElement(num.longValue());
          continue;
        }
			}

      // Assign the collator
      localizeBuffer(indxField, fieldValue);

      // Sort type 0 stores the complemented value
      if (indxField.getIndexSortType() == 0){
        fieldValue = fieldValue.makeCopyAndCompliment();
      }
      // Add the buffer to the key.
      btreeKey.addBufferElement(fieldValue);

    }
    // Add the row Pointer, if it's a non-clustered index.
    if (!m_IndexDef.isClustered())
      btreeKey.addBufferElement(curRow.getRowPointer());

    // A clustered index has no row pointer; on insert the non-key fields
    // of the row are stored as the data of the index key.
    if (m_IndexDef.isClustered() && doingClusteredInsert)
    {
      if (m_DataFieldVector != null)
      {
        int dataFieldCount = m_DataFieldVector.size();
        int fieldLength = 0;

        // Sum up the storage needed for all non key fields of this row
        for (int fieldIndex = 0; fieldIndex < dataFieldCount; fieldIndex++)
        {
          // -1 marks a variable-length column, sized as its value plus a length prefix.
          int colLen = m_IndexDef.getNonKeyColLen(fieldIndex);
          if(colLen!=-1)
          {
            fieldLength += colLen;
          }
          else
          {
            bufferRange curField = curRow.getFieldValue(((tableIndexField)m_DataFieldVector.elementAt(fieldIndex)).getTableFieldNumber());
            int fieldValueLength = curField.getLength();
            fieldLength += (fieldValueLength + bufferRange.sizeofVariableShort(fieldValueLength));
          }
        }
        allocateDataBufferAndAddToKey(curRow, btreeKey, dataFieldCount, fieldLength);
      }
      else if (m_IsSystemTable && m_IndexDef.isPrimary())
      {
        int fieldLength = 0;  
        // A zero-length data range, so primary keys of system tables without data fields still
        // carry data.
        byte[] dataField = new byte[ fieldLength ];  // create a empty data range
        btreeKey.addData( new bufferRange(dataField));
      }
    }
    return  btreeKey;
  }


  // allocate the buffer for the non key fields and add it to the btreeKey
  private void allocateDataBufferAndAddToKey(tableRow curRow, btreeKey btreeKey, int dataFieldCount, int fieldLength)
    throws dbexcpException {
    bufferRange nonkeyRange = null;

    // Allocate the storage for the non key data.
    byte[] dataField = new byte[ fieldLength ];

    // Create a bufferRange that points to the storage.
    bufferRange fieldValueRange = new bufferRange( dataField );
    bufferOutputStream logRec = new bufferOutputStream( fieldValueRange );

    // Bytes written here must fit the total computed in buildBtreeKey for the same columns.
    for (int fieldIndex = 0; fieldIndex < dataFieldCount; fieldIndex++)
    {
      // Get the value from the table field.
      int fldNum = ((tableIndexField)m_DataFieldVector.elementAt(fieldIndex)).getTableFieldNumber();
      nonkeyRange = curRow.getFieldValue( fldNum );

      int colLen = m_IndexDef.getNonKeyColLen(fieldIndex);
      
      if(colLen!=-1)
      {
        // Fixed lengths 8, 4 and 2 are written as long, int and short; any other fixed length is
        // copied raw.
        if(colLen==8)
        {
          dtNumber num = new dtNumber();
          num.setBufferRange(nonkeyRange);
          num.setSQLType(50);
          num.setExact(true);
          logRec.putLong(num.longValue());
          continue;
        }
        else if(colLen==4)
        {
          dtNumber num = new dtNumber();
          num.setBufferRange(nonkeyRange);
          num.setSQLType(java.sql.Types.INTEGER);
          num.setExact(true);
          logRec.putInt(num.intValue());
          continue;
        }
        else if(colLen==2)
        {
          dtNumber num = new dtNumber();
          num.setBufferRange(nonkeyRange);
          num.setSQLType(java.sql.Types.SMALLINT);
          num.setExact(true);
          logRec.putShort(num.shortValue());
          continue;
        }
        logRec.putBuffer(nonkeyRange);
      }
      // variable length field of a system table: store it with its plain length
      else if(m_IsSystemTable)
      {
          logRec.putBufferWithLength(nonkeyRange);
      }
      else
      {
        // stored in the btree form, which affects prefix truncation
        logRec.putBtreeBufferWithLength(nonkeyRange);
      }
    }
    btreeKey.addData(fieldValueRange);
  }


  /**
  * Assign the field's collator to character values.
  */
  private void localizeBuffer(tableIndexField indxField, bufferRange fieldValue) {
    switch (indxField.getSQLDataType()) {
      case java.sql.Types.CHAR:
      case java.sql.Types.VARCHAR:
      // Type 40 takes a collator as CHAR and VARCHAR do.
      case 40: {
          fieldValue.setCollator(indxField.getCollator());
          break;
        }
      default: {
          break;
        }
    }
  }

} // End of class tableIndexFieldMap
