/*
 * Drops an index by resolving the schema and table names from the parsed index name, finding the
 * table, then finding the index under that table's id. If either is missing, it throws a not-found
 * error that carries the names looked up. Otherwise it deletes the index's extension and key
 * catalog rows, evicts the table's cached definition, and marks the current transaction as
 * altered. setIndexName must run before execute, since execute reads the name without a null
 * check.
 */
package com.taldevex.dindex;

import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defIndexName;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatIndexKeys;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIndexesExtention;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;

/**
 * DROP INDEX command.
 */
public class dindexCommand extends commandDDL
{

  /**
       * drop the named index
       * @exception dbexcpException
       */
  public void execute()
    throws dbexcpException
  {
    String schName = m_IndexName.getSchemaName().getStringValue();
    String tabName = m_IndexName.getObjectName().getStringValue();

    syscatTables tb = syscatStatic.getTable(schName, tabName);
    if (tb == null) {
      Object[] params = {
        schName, tabName
      };
      throw new dbexcpException(dbexcpException.dbexcpTableNotFound, params);
    }

    String idxName = m_IndexName.getIndexName().getStringValue();
    // The index is looked up by table id, so an index of the same name on a different table is not
    // matched.
    syscatIndexes idx = syscatStatic.getIndex(tb.getTableId(), idxName);
    if (idx == null) {
      Object[] params = {
        schName, tabName, idxName
      };
      throw new dbexcpException(dbexcpException.dbexcpIndexNotFound, params);
    }
    
    // If a catalog update throws here, the alter flag below is never set.
    updtSysCatalogs(idx);

    // as CREATE INDEX does, so that a rollback drops the cached definitions that lack the index
    getCurrentTransaction().setAlterFlag(true);
  }

  public defIndexName getIndexName()
  {
    return m_IndexName;
  }

  void setIndexName(defIndexName indexName)
  {
    m_IndexName = indexName;
  }

  /********** PRIVATE ************/
  private sessionManager getSessionManager()
  {
    return sessionManager.getSessionManager();
  }

  /**
       * remove the index from the system catalogs
       * @exception dbexcpException
       */
  private void updtSysCatalogs(syscatIndexes idx)
    throws dbexcpException
  {
    // clean syscatindexesextension rows
    syscatIndexesExtention extn = new syscatIndexesExtention(idx);
    extn.drop();
    // clean syscatindexkeys rows
    syscatIndexKeys idxkeys = new syscatIndexKeys();
    // The table id and index id together pick which key rows are deleted.
    idxkeys.putTableId(idx.getTableId());
    idxkeys.putIndexId(idx.getIndexId());
    idxkeys.deleteSuperRows(2);

    // delete cache DDL info
    defCache.removeFromDefTableCache(idx.getIndexSchemaId(), idx.getTableId());
  }

  /********** PRIVATE ************/
  private defIndexName m_IndexName;


  public int getCommandId()
  {
    return commandConstants.DINDEX;
  }

}
