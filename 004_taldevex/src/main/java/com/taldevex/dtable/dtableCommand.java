/*
 * Carries out a DROP TABLE statement against the system catalogs. execute resolves the table by
 * schema and name, takes a lock with mode 5 on it, rereads its metadata, drops dependent triggers,
 * and refuses to go on if other tables' referential constraints point at it unless the
 * drop-behavior flag is set. It then locks each referencing table and calls updtSysCatalogs, which
 * removes dependent views, constraints, indexes, columns and the table row, then evicts the cached
 * definition. setTableName must be called before execute or the name getters, since m_TableName is
 * dereferenced without a null check. Any dbexcpException raised in execute rolls back the current
 * statement through the recovery manager before being rethrown.
 */
package com.taldevex.dtable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defISchemaObjectName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.dtrigger.dtriggerCommand;
import com.taldevex.dview.dviewCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatCheckConstraints;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIndexesExtention;
import com.taldevex.syscat.syscatKeyConstraintColumns;
import com.taldevex.syscat.syscatReferentialConstraints;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatTablesExtention;
import com.taldevex.syscat.syscatTriggers;
import com.taldevex.table.tableAccess;
import com.taldevex.transxn.transxnBase;

public class dtableCommand extends commandDDL 
{
    /**
     * When false, execute and dropRefConstraints throw dbexcpDependentPrivilegeExists if a
     * referential constraint on another table refers to this one; the flag is also handed to
     * dviewCommand.dropDependentViews.
     */
    private boolean m_DropBehavior = false;
    private defISchemaObjectName m_TableName;
    /**
     * Only triggers are dropped here; the ids are passed straight to dropTriggerDependencies.
     */
    public void dropRoutinesAndTriggers(int schemaid, 
                                        int tableid) 
                                        throws dbexcpException 
    {
        dropTriggerDependencies(schemaid, 
                                tableid);
    }
    /**
     * Deletes the syscatColumns row matching the table id and the column name in coldef; the
     * private overload taking only a table removes the table's column rows through
     * deleteSuperRows(1) instead.
     */
    public void dropColumns(   syscatTables table, 
                            String coldef) 
                            throws dbexcpException 
    {
        syscatColumns col = new syscatColumns();
        col.putTableId(table.getTableId());
        col.putColumnName(coldef);
        col.deleteRow(2);
    }
    /**
     * Removes one constraint of the table and its catalog rows, with the type code choosing extra
     * work: P and U first handle foreign keys on other tables that refer to them, F removes its
     * referential row and possibly its index, C removes its check row. The type tests ignore case,
     * and drop decides whether referring constraints make this fail.
     */
    public void dropConstraints( syscatTables table, 
                                 String name, 
                                 int id, 
                                 String type, 
                                 boolean drop) 
                                 throws dbexcpException 
    {
        // Referring foreign keys are cleared before the key's index is dropped further down;
        // dropRefConstraints throws here if any exist and drop is false.
        if(type.equalsIgnoreCase("P") || 
                  type.equalsIgnoreCase("U")
          )
        {
          dropRefConstraints(table, 
                             name, 
                             drop);
        }
        collxnVector log = new collxnVector();
        log.addElement(new Integer(table.getSchemaId()).toString());
        log.addElement(new Integer(table.getTableId()).toString());
        log.addElement(new Integer(id).toString());
        if(type.equalsIgnoreCase("F"))
        {
            // The referential row names the index the foreign key uses on its own table; that
            // index is dropped only when isIndexReferred finds no other reason to keep it.
            syscatReferentialConstraints r = syscatStatic.getReferentialConstraint(table.getSchemaId(), table.getTableId(), id);
            if(r != null)
            {
                if(isIndexReferred(r.getConstraintSchemaId(), r.getConstraintTableId(), r.getConstraintIndexId(), r.getConstraintId()) == false)
                {
                    dropIndex(r.getConstraintTableId(), r.getConstraintIndexId());
                }
                r.deleteRow(3);
            }
        }
        // The table constraint row is matched on schema id, table id, name and id, while the key
        // column rows are matched on schema, table and constraint id only.
        syscatTableConstraints tc = new syscatTableConstraints();
        tc.putSchemaId(table.getSchemaId());
        tc.putTableId(table.getTableId());
        tc.putConstraintName(name);
        tc.putConstraintId(id);
        tc.deleteSuperRows(4);
        syscatKeyConstraintColumns kc = new syscatKeyConstraintColumns();
        kc.putSchemaId(table.getSchemaId());
        kc.putTableId(table.getTableId());
        kc.putConstraintId(id);
        kc.deleteSuperRows(3);
        if(type.equalsIgnoreCase("C"))
        {
            syscatCheckConstraints ckc = new syscatCheckConstraints();
            ckc.putSchemaId(table.getSchemaId());
            ckc.putTableId(table.getTableId());
            ckc.putConstraintId(id);
            ckc.deleteRow(3);
        }
        // The backing index is found by the constraint name on this table. For a table of type 2 a
        // primary key's index only has its catalog row deleted; in every other case dropIndex
        // removes it through syscatIndexesExtention.
        if( (type.equalsIgnoreCase("P")) || 
            (type.equalsIgnoreCase("U")))
        {
              syscatIndexes index = syscatStatic.getIndex(table.getTableId(), name);
              if(index != null)
              {
                if((table.getTableType() == 2) &&
                   (type.equalsIgnoreCase("P"))
                  )
                {
                  index.deleteRow(2);
                }
                else
                  dropIndex(table.getTableId(), index.getIndexId());
              }
        }
    }
    /**
     * Drops the index with id index on the table whose id is owner, and returns without doing
     * anything if the catalog has no such index.
     */
    public void dropIndex(int owner, int index) throws dbexcpException 
    {
        syscatIndexes idx = syscatStatic.getIndex(owner, index);
        if (idx == null) 
        {
            return;
        }
        syscatIndexesExtention iext = new syscatIndexesExtention(idx);
        iext.drop();
    }
    public void execute()throws dbexcpException 
    {
        transxnBase tx;
        tableAccess rf;
        syscatTables table = null;
        syscatTables fresh_table = null;

        tx = getCurrentTransaction();
        // Records where this statement starts so that rollbackStmt in the catch block can undo the
        // statement's work on failure.
        tx.setStmtBeginLSN();
        try {
            String schemaName = this.m_TableName.getSchemaName().getStringValue();        
            String tableName  = this.m_TableName.getObjectName().getStringValue();
        
            if ((table = syscatStatic.getTable(schemaName, tableName)) == null) 
            {
                Object arg[] = {schemaName, tableName};
                throw new dbexcpException(dbexcpException.dbexcpTableNotFound, arg);
            }
    
            // This first lookup only supplies the first page to lock; the metadata is read again
            // after the lock is held, in case it changed while waiting.
            rf =  
                new tableAccess(table.getFirstPage());
            
            //Get the Exclusive lock on the table.
            rf.getTableLock((byte) 5,
                            tx);

            //Refresh the table metadata first.
            if ((fresh_table = syscatStatic.getTable(schemaName, tableName)) == null) 
            {
                Object arg[] = {schemaName, tableName};
                throw new dbexcpException(dbexcpException.dbexcpTableNotFound, arg);
            }
    
            //Disallow system catalogs to be dropped
            if (fresh_table.getTableType() == 3) 
            {
                throw new dbexcpException(dbexcpException.dbexcpViewNotAllowed);
            }
            int schemaId = syscatStatic.getSchemaId(schemaName);
            
            int tableId = syscatStatic.getTableId(schemaName, tableName);

            dropRoutinesAndTriggers(schemaId, tableId);
    
            // Drop constraints that reference me
            collxnVector constraints = findConstraintsReferenced(fresh_table);
            
            // Referencing constraints are checked before any catalog row is deleted, so without
            // the drop-behavior flag the statement fails after only the triggers were dropped, and
            // the catch block rolls that back.
            if (!constraints.isEmpty() && !m_DropBehavior) 
            {
                Object arg[] = {tableName};
                throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists,
                                          arg);
            }
            //Get table wise lock on the referencing tables
            collxnIEnumerator enumCollData = constraints.elements();
            // Each table whose foreign key refers to this one is locked the same way before
            // catalogs change, since dropRefConstraints later deletes rows that belong to those
            // tables.
            while (enumCollData.hasMoreElements()) 
            {
              syscatReferentialConstraints r = 
              (syscatReferentialConstraints)enumCollData.nextElement();
              rf = new tableAccess(
                     getTable(r.getConstraintSchemaId(), r.getConstraintTableId()).
                     getFirstPage());
    
              rf.getTableLock((byte) 5,
                              tx);
              //Refresh the table metadata 
              getTable(r.getConstraintSchemaId(), r.getConstraintTableId());
            }
    
            // All catalog deletions happen here, after every lock above is held.
            updtSysCatalogs(fresh_table);
    
        } 
        catch (dbexcpException ex) 
        {
            // Only dbexcpException is caught; the statement is rolled back and the same exception
            // is rethrown to the caller.
            recoveryManager rm = recoveryManager.getRecoveryManager();
            rm.rollbackStmt();
            throw ex;
        }
    }
    /**
     * Both name getters read m_TableName, so setTableName must have run; dtableDefiner uses them
     * for its privilege check.
     */
    public parseToken getSchemaName() 
    {
        return this.m_TableName.getSchemaName();
    }
    public parseToken getTableName() 
    {
        return this.m_TableName.getObjectName();
    }
    /**
     * Identifies this command to the framework by the DTABLE constant.
     */
    public int getCommandId() 
    {
        return commandConstants.DTABLE;
    }
    public void setDropBehavior(boolean nDrop) 
    {
        m_DropBehavior = nDrop;
    }
    public void setTableName(defISchemaObjectName name) 
    {
        m_TableName = name;
    }
    /**
     * Loads every syscatReferentialConstraints row with selectRowArray(0) and keeps those whose
     * referenced table id equals this table's id; only the table id is compared, not the schema
     * id.
     */
    private collxnVector 
    findConstraintsReferenced(syscatTables table) throws dbexcpException 
    {
        syscatReferentialConstraints refconstraint;
        refconstraint = new syscatReferentialConstraints();
        collxnVector c = refconstraint.selectRowArray(0);
        return findConstraintsReferenced(table, c);
    }
    private collxnVector 
    findConstraintsReferenced(syscatTables table, collxnVector r) throws dbexcpException 
    {
        collxnIEnumerator enum1 = r.elements();
        collxnVector v = new collxnVector();
        while (enum1.hasMoreElements()) 
        {
            syscatReferentialConstraints con = (syscatReferentialConstraints)enum1.nextElement();
            if (con.getReferenceTableId() == table.getTableId()) 
            {
                v.addElement(con);
            }
        }
        return v;
    }
    /**
     * Drops each trigger returned by getTableTriggerDepends by filling the single dtriggerCommand
     * with the trigger's schema name and trigger name and executing it once per trigger.
     */
    private void 
    dropTriggerDependencies(int schema, int table) throws dbexcpException 
    {
       collxnIEnumerator enumTriggers =
            syscatStatic.getTableTriggerDepends(schema, table);
        
       dtriggerCommand leftOver =
           new dtriggerCommand();
       while (enumTriggers.hasMoreElements())
       {
           syscatTriggers trigger =
             (syscatTriggers) enumTriggers.nextElement();
           defSchemaObjectName name =
            new defSchemaObjectName();
           parseToken stringValue =
               new parseToken();
           stringValue.setStringValue(syscatStatic.getSchemaName(trigger.getTriggerSchemaId()));
           name.setSchemaName(stringValue);
           // A fresh token is needed because the previous one was already handed to setSchemaName
           // and reusing it would overwrite the schema name.
           stringValue = new parseToken();
           stringValue.setStringValue(trigger.getTriggerName());
           name.setObjectName(stringValue);
           leftOver.setTriggerName(name);
           leftOver.execute();
      }
    }
    /**
     * Looks a table up by ids and throws dbexcpTableNotFound with both ids as text when it is
     * missing, so callers never receive null.
     */
    private syscatTables getTable(int schemaId, int tableId) throws dbexcpException 
    {
        syscatTables requestedObj =
            new syscatTables();
        requestedObj.putSchemaId(schemaId);
        requestedObj.putTableId(tableId);
        syscatTables tableSelect = syscatStatic.getTable(schemaId, tableId);
        if (tableSelect == null)
        {
            String args[] = {
                                String.valueOf(schemaId), 
                                String.valueOf(tableId)
                            };
            throw new dbexcpException(
                                      dbexcpException.dbexcpTableNotFound, 
                                      args);
        } 
        else
        {
            return tableSelect;
        }
    }
    /**
     * Removes the table's catalog entries in order: dependent views, each table constraint through
     * dropConstraints, the indexes still listed for the table id, the column rows, the table row,
     * and the cached definition. Constraints go first so their key indexes and referring foreign
     * keys are handled with their own rules; the index loop then drops whatever indexes remain.
     */
    private void 
    updtSysCatalogs(syscatTables table) throws dbexcpException 
    {
        int tableId;
        int schemaId;
        schemaId = table.getSchemaId();
        tableId = table.getTableId();
        dviewCommand.dropDependentViews(schemaId, 
                                        tableId, 
                                        -1, 
                                        m_DropBehavior);
        collxnVector x = syscatStatic.getTableConstraints(schemaId, tableId);
        collxnIEnumerator i1 = x.elements();
        while (i1.hasMoreElements()) 
        {
            syscatTableConstraints t1 = (syscatTableConstraints)i1.nextElement();
            dropConstraints(table, 
                            t1.getConstraintName(), 
                            t1.getConstraintId(), 
                            t1.getType(), 
                            m_DropBehavior);
        }
        syscatIndexes index = new syscatIndexes();
        index.putTableId(tableId);
        collxnVector i = index.selectRowArray(1);
        collxnIEnumerator iEnum = i.elements();
        syscatIndexesExtention e;
        while (iEnum.hasMoreElements()) 
        {
            syscatIndexes x1 = (syscatIndexes)iEnum.nextElement();
            e = new syscatIndexesExtention(x1);
            e.drop();
        }
        iEnum.releaseResources();
        dropColumns(table);
        // Tables whose org type is 2 only have their catalog row deleted; others are dropped
        // through syscatTablesExtention.
        if(table.getTableOrgType() == 2)
          table.deleteRow(2);
        else
        {
          syscatTablesExtention tableExtn = 
              new syscatTablesExtention(table);
          tableExtn.drop();
        }
        // The cache entry goes last so later lookups cannot pick up the definition of the dropped
        // table.
        defCache.removeFromDefTableCache(schemaId, tableId);
    }
    private void 
    dropColumns(syscatTables table) throws dbexcpException 
    {
        syscatColumns col = new syscatColumns();
        col.putTableId(table.getTableId());
        col.deleteSuperRows(1);
    }
    private sessionManager 
    getSessionManager() {
        return sessionManager.getSessionManager();
    }
    /**
     * Returns true when the index on tblId must be kept: its index type is 1 or 2, or a foreign
     * key of the table other than the one with id coll uses the same index id. For example, if
     * foreign keys 4 and 7 both use index 9 and coll is 4, constraint 7 makes this return true;
     * skipping coll keeps the constraint being dropped from counting as a user.
     */
    private boolean 
    isIndexReferred(int ts, int tblId, int indexId, int coll) throws dbexcpException 
    {
        syscatIndexes index = syscatStatic.getIndex(tblId, indexId);
        if (index != null) 
        {
            int k = index.getIndexType();
            if ((k == 1) || 
                (k == 2)) 
            {
                return true;
            }
        }
        collxnIEnumerator enum1 = syscatStatic.getTableFKeysConstraints(ts, tblId);
        while (enum1.hasMoreElements()) 
        {
            syscatTableConstraints c = (syscatTableConstraints)enum1.nextElement();
            if (c.getConstraintId() == coll) 
            {
                continue;
            }
            syscatReferentialConstraints rt = syscatStatic.getReferentialConstraint(ts, tblId, c.getConstraintId());
            if (rt == null) 
            {
                continue;
            }
            if (rt.getConstraintIndexId() == indexId) 
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles foreign keys on other tables that refer to the key named name on tab. With none it
     * returns at once; with some and drop false it throws before changing anything; otherwise each
     * one has its index dropped if unused, its referential row deleted, and its table constraint
     * row and key column rows removed from the referencing table.
     */
    private void 
    dropRefConstraints( syscatTables tab, 
                        String name, 
                        boolean drop) 
                        throws dbexcpException 
    {
        collxnVector c = findConstraintsReferenced(tab, name);
        if(c.isEmpty() == false)
        {
            if(drop == false)
            {
                Object arg[] = {tab.getTableName()};
                throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists, arg);
            }
        }
        else
            return ;
        collxnIEnumerator enumTC  = c.elements();
        while(enumTC.hasMoreElements())
        {
            syscatReferentialConstraints rc =
              (syscatReferentialConstraints)enumTC.nextElement();
            if(isIndexReferred( rc.getConstraintSchemaId(),
                                rc.getConstraintTableId(), 
                                rc.getConstraintIndexId(),
                                rc.getConstraintId()) == false)
            {
                dropIndex(rc.getConstraintTableId(), 
                          rc.getConstraintIndexId());
            }
            rc.deleteRow(3);
            collxnIEnumerator enumTc  = syscatStatic.getTableConstraints(rc.getConstraintSchemaId(), 
                                                                   rc.getConstraintTableId()).elements();
            while(enumTc.hasMoreElements())
            {
              syscatTableConstraints tc = (syscatTableConstraints)enumTc.nextElement();
              if(tc.getConstraintId() ==  rc.getConstraintId())
              {
                tc.deleteSuperRows(4);
                syscatKeyConstraintColumns kc = 
                new syscatKeyConstraintColumns();
                kc.putSchemaId(tc.getSchemaId());
                kc.putTableId(tc.getTableId());
                kc.putConstraintId(tc.getConstraintId());
                kc.deleteSuperRows(3);
                // Constraint ids are matched within one table, so the search stops at the first
                // match.
                break;
              }
            }
        }
    }
    /**
     * Keeps only the constraints referring to table whose referenced index is named nm, the same
     * name dropConstraints used to find the key's index; a null nm matches nothing and yields an
     * empty vector.
     */
    private collxnVector 
    findConstraintsReferenced( syscatTables table, 
                               String nm) 
                               throws dbexcpException 
    {
        collxnVector r = new collxnVector();
        collxnVector v = findConstraintsReferenced(table);
        collxnIEnumerator enum1 = v.elements();
        while (enum1.hasMoreElements()) 
        {
            syscatReferentialConstraints c = (syscatReferentialConstraints)enum1.nextElement();
            syscatIndexes index = syscatStatic.getIndex(c.getReferenceTableId(), c.getReferenceIndexId());
            if( (nm != null) && (nm.equals(index.getIndexName())) )
            {
                r.addElement(c);
            }
        }
        return r;
    }
}
