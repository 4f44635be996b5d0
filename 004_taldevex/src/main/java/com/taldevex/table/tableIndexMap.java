package com.taldevex.table;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.transxn.transxnBase;

import java.text.Collator;

/**
* tableIndexMap is used to hold all the indexs in a table. The index's can
* based off of fields within the table itself.
*
*/
public class tableIndexMap {
  private collxnHashtable m_IndexHash;    //Hashtable for the index map
  private int m_TableControlPageId;       //Table control page for this relation.

  /**
  * Construct an instance of this object
  */
  public tableIndexMap(int tableControlPageId) {
    m_IndexHash = null;

    m_IndexHash = new collxnHashtable();
    m_TableControlPageId = tableControlPageId;
  }

  //////////////////////////////////
  // Initialization Methods
  //////////////////////////////////

  /**
  * Add the key field to the index map.
  */
  public void addKeyField(
    int indexId,
    int fieldNumber,
    int indexSortType,
    int SQLDataType,
    Collator collator) {
    // Returns null for an index id not added through addIndexFieldMap, which fails on the next
    // line.
    tableIndexFieldMap indexMap = getIndexMap(indexId);
    indexMap.addKeyField(fieldNumber, indexSortType, SQLDataType, collator);
  }

  /**
  * Add the Data field to the index map.
  */
  public void addDataField(
    int indexId,
    int fieldNumber,
    int indexSortType,
    int SQLDataType,
    Collator collator) {
    tableIndexFieldMap indexMap = getIndexMap(indexId);
    indexMap.addDataField(fieldNumber, indexSortType, SQLDataType, collator);
  }

  /**
  * Get the control page for this relation.
  */
  public int getTablePageId() {
    return  (m_TableControlPageId);
  }

  public void addIndexFieldMap(int indexId, defIndex indexDef) throws dbexcpException {
    tableIndexFieldMap indexFieldMap = 
        new tableIndexFieldMap(m_TableControlPageId, indexId, indexDef);
    // Adding the same index id again replaces the earlier field map.
    Integer iIndexId = new Integer(indexId);
    m_IndexHash.put(iIndexId, indexFieldMap);
  }

  //////////////////////////////////
  // Calculation Methods
  //////////////////////////////////

  /**
  * Delete the indicies entries for the row passed.
  */
  void deleteRow(tableRow row)
    throws dbexcpException {
    collxnIEnumerator e = m_IndexHash.elements();
    // Every index of the table is updated, in hashtable order.
    while (e.hasMoreElements()) {
      tableIndexFieldMap indexFieldMap = (tableIndexFieldMap)e.nextElement();
      indexFieldMap.deleteRow(row);
    }
  }

  /**
  * InsertRow all the elements into the index associated
  * with this table.
  */
  void insertRow(tableRow row, transxnBase tableTransaction)
  throws dbexcpException {
    collxnIEnumerator e = m_IndexHash.elements();
    // An error from one index stops the loop; indexes already updated keep their new keys.
    while (e.hasMoreElements()) {
      tableIndexFieldMap indexFieldMap = (tableIndexFieldMap)e.nextElement();
      indexFieldMap.insertRow(row, tableTransaction);      
    }
  }

  //////////////////////////////////
  // Accessor methods
  //////////////////////////////////

  /**
  * Get the index map based on the index id.
  */
  private tableIndexFieldMap getIndexMap(
    int indexId) {

    // Set the key value and look in the hashtable for it.
    tableIndexFieldMap indexFieldMap;

    Integer iIndexId = new Integer(indexId);
    indexFieldMap = (tableIndexFieldMap)m_IndexHash.get(iIndexId);
    return  indexFieldMap;
  }

} // End of class tableIndexMap
