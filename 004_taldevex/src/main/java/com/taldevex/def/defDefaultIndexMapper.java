package com.taldevex.def;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.refTable;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableIndexMap;
import com.taldevex.table.tableRow;

/**
 * buildIndexMaps stores the context and then calls buildCommandIndexMaps, which does nothing here.
 * Subclasses override that method and use addToIndexMap for each index.
 */
public class defDefaultIndexMapper implements defIIndexMapper {

  private compileContext m_CompileContext;
  
  public defDefaultIndexMapper() {
  }

  public void buildIndexMaps(compileContext compileContext) throws dbexcpException {
    // Must be stored first, because getCommand reads it. Calling getCommand before buildIndexMaps
    // throws NullPointerException.
    m_CompileContext = compileContext;
    buildCommandIndexMaps();
  }

  /**
   * Add the given index definition to the table object identified by the 
   * reference table.
   * @param refTable refTable
   * @param indexDef defIndex
   * @throws dbexcpException
   */
  protected void addToIndexMap(refTable refTable, defIndex indexDef)
      throws dbexcpException {
    // Now lets set up index information
    tableAccess tabAcc = refTable.getTableAccess();         
    tableIndexMap tableIndexMap = tabAcc.getIndexMap();
    tableRow tabRow = refTable.getRow();
    // Created once per table access, keyed by its page id. Every later index on the same table is
    // added to this shared map.
    if (tableIndexMap == null) {
      tableIndexMap = new tableIndexMap(tabAcc.getPageId());
      tabAcc.setIndexMap(tableIndexMap);
    }
    // --------------------------------------------------------------------
    // Iterate over the columns of the index and put them in the index map
    // --------------------------------------------------------------------
    int numberOfKeyFields = indexDef.getNumberOfKeyColumns();
    int indexFileId = indexDef.getPageId();
    // register this index fileid
    tableIndexMap.addIndexFieldMap(indexFileId, indexDef);
    for (int i = 0; i < numberOfKeyFields; i++) {
      int columnId = indexDef.getKeyColumnId(i);
      // Each key column is also added to the row, so its value is present when the index key is
      // built.
      tableIndexMap.addKeyField(indexFileId, columnId,
                                indexDef.getSortType(i),
                                indexDef.getSQLDataTypeForElement(i),
                                indexDef.getCollator());
      // Add this field to the row.
      tabRow.addField(columnId);
    }
    // --------------------------------------------------------------------
    // For clustered unique indexes build data maps
    // --------------------------------------------------------------------
    if (indexDef.isClustered() && indexDef.isNonUnique() == false) {
      // For unique indexes, build map to copy/restore
      // non-key columns
      if (indexDef.isPrimary()) {
        // build data map, taking care of columns in index keys
        collxnVector columns = indexDef.getTableDef().getColumnDefVector();
        // A clustered unique primary index stores every non-key column as a data field, so the
        // whole row can be restored from the index alone.
        int nColumns = columns.size();
        for (int i = 0; i < nColumns; i++) {
          defColumn col = (defColumn) columns.elementAt(i);
          int columnId = col.getColumnId();
          int datatype = col.getColumnType();
          // Key columns are skipped because the key already holds them.
          if (indexDef.isIndexKeyColumn(columnId) == false) {
            tableIndexMap.addDataField(indexFileId, columnId,
                                       1,
                                       datatype, indexDef.getCollator());
          }
        }
      } else {
        // Clustered and Unique and Secondary, so copy
        // primary index keys as data.
        defIndex primDef = indexDef.getTableDef().getPrimaryIndex();
        // A clustered unique secondary index stores the primary key columns as data. The table
        // must have a primary index; otherwise primDef is null and this throws. This line reuses
        // numberOfKeyFields for the primary key count.
        numberOfKeyFields = primDef.getNumberOfKeyColumns();
        for (int i = 0; i < numberOfKeyFields; i++) {
          int columnId = primDef.getKeyColumnId(i);
          int datatype = primDef.getSQLDataTypeForElement(i);
          //The data construction for the primary index will use the collator
          //from the Secondary Index in order to process it.
          tableIndexMap.addDataField(indexFileId, columnId,
                                     1,
                                     datatype, indexDef.getCollator());
        }
      }
    }
  }

  /**
   * This should be overridden by subclasses that need to do dedicated
   * command based index maps.
   * @throws dbexcpException
   */
  protected void buildCommandIndexMaps() throws dbexcpException {
    
  }

  /**
   * Get the command attached to the current compile context
   * @return commandInterface
   */
  protected commandInterface getCommand() {
    return m_CompileContext.getCommand();
  }

}
