/*
 * Runs a DROP VIEW statement. Execute records the statement's begin LSN, finds the view's Tables
 * row and hands it to updtSysCatalogs. That method first deals with dependent views, then removes
 * the owner's table privileges, the column rows, the Tables row, the Views row and the View_Tables
 * rows, and finally drops the cached definition. Any dbexcpException rolls the statement back and
 * is rethrown. The static dropDependentViews runs a new dviewCommand, checked through
 * dviewDefiner, for each view built on a given table or column, so drops cascade recursively
 * through chains of views.
 */
package com.taldevex.dview;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defISchemaObjectName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.parse.parseToken;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatViewTables;
import com.taldevex.syscat.syscatViews;

/**
 * This class supports the implementation of the DROP VIEW statement.
 */
public class dviewCommand extends commandDDL
{
    /**
     * Set by the parser through setViewName and read by execute and the getters; it must be set
     * before execute runs.
     */
    private defISchemaObjectName    m_ViewName;
    private boolean                 m_DropBehavior;

    public dviewCommand()
    {
        // False means restrict: a dependent view makes dropDependentViews throw instead of
        // dropping it.
        m_DropBehavior = false;
    }

    public void execute() throws dbexcpException
    {
        // The begin LSN is set before the try block so that rollbackStmt in the catch has a
        // starting point for undoing this statement.
        getCurrentTransaction().setStmtBeginLSN();

        try
        {
            String schemaName = m_ViewName.getSchemaName().getStringValue();
            String viewName = m_ViewName.getObjectName().getStringValue();
    
            syscatTables  catTables;
            // A name with no Tables row raises dbexcpTableNotFound, which the catch below turns
            // into a rollback and rethrow.
            if ((catTables = syscatStatic.getTable(schemaName, viewName)) == null)
            {
                Object[] msgDesc = {schemaName, viewName};
                throw new dbexcpException(dbexcpException.dbexcpTableNotFound, msgDesc);
            }
    
            // Update SysCat.
            updtSysCatalogs(catTables);
        }
        catch(dbexcpException e)
        {
            // Undoes whatever catalog changes this statement made, including changes from nested
            // dependent-view drops, and then rethrows the original exception.
            recoveryManager.getRecoveryManager().rollbackStmt();
            throw e;
        }
    }

    public parseToken getSchemaName()
    {
        return m_ViewName.getSchemaName();
    }

    public parseToken getViewName()
    {
        return m_ViewName.getObjectName();
    }

    /**
     * Get command identifier.
     */
    public int getCommandId()
    {
        return commandConstants.DVIEW;
    }

    public void setDropBehavior(boolean dropBehavior)
    {
        m_DropBehavior = dropBehavior;
    }
    
    /**
     * Finds and drop dependent views.
     * @param sch a SchemaId of the parent table 
     * @param tab a parent table Id.
     * @param col a parent table column Id.
     * @param bh  a drop behavior parameter.
     */
    public static void dropDependentViews(int sch, int tab, int col, boolean bh)
                                throws dbexcpException
    {
        // Tracks only the last view dropped, so repeated rows for the same view cause a single
        // drop only when they come one after another in the row set.
        int lastViewId = -1;
        syscatViewTables  sVTT = new syscatViewTables();
        // Reads every View_Tables row into a vector; the loop then walks that vector while the
        // nested drops change the catalog.
        collxnVector      vect = sVTT.selectRowArray(0);
        collxnIEnumerator rows = vect.elements();
        
        while (rows.hasMoreElements())
        {   
            syscatViewTables syscatRow = ((syscatViewTables)rows.nextElement());
            
            int viewSchId = syscatRow.getViewSchemaId();
            int viewId = syscatRow.getViewId();
            // Avoid duplication of dropping views in this cycle.
            if (viewId != lastViewId &&
                syscatRow.getTableSchemaId() == sch && 
                syscatRow.getTableId() == tab && 
                (col == -1 || syscatRow.getTableColumnId() == col))
            {
                // This row matched the parent table's schema id and table id, and its column id
                // matched col; a col of -1 matches any column, which is how a whole view drop
                // finds every view built on it.
                lastViewId = viewId;
                String viewSchemaName = syscatStatic.getSchemaName(viewSchId);
                String viewName = syscatStatic.getTableName(viewSchId, viewId);
                // With bh false, the first matching view stops the process with
                // dbexcpDependentViewExists.
                if (!bh)
                {
                    Object[] msgDesc = {viewSchemaName, viewName};
                    throw new dbexcpException(dbexcpException.dbexcpDependentViewExists,
                        msgDesc);
                }
                
                parseToken viewSchemaToken = new parseToken(viewSchemaName),
                           viewNameToken = new parseToken(viewName);
                defSchemaObjectName dependentViewName = new defSchemaObjectName(viewSchemaToken);
                dependentViewName.setObjectName(viewNameToken);
                dviewCommand dvCommand = new dviewCommand();
                dvCommand.setViewName(dependentViewName);
                dvCommand.setDropBehavior(bh);
                // The context carries only the new command; the define call runs dviewDefiner's
                // privilege check before the nested execute.
                compileContext cntx = new compileContext("");
                cntx.setCommand(dvCommand);
                new dviewDefiner().define(cntx);
                // The nested execute calls dropDependentViews for this view in turn, so views
                // built on views are dropped depth first.
                dvCommand.execute();
            }
        }
    }

    public void setViewName(defISchemaObjectName viewName)
    {
        m_ViewName = viewName;
    }

    /**
     * Update SysCat with DROP VIEW statement.
     */
    private void updtSysCatalogs(syscatTables catTables)
        throws dbexcpException
    {
        // Gather ids.
        int schemaId = catTables.getSchemaId();
        int tableId = catTables.getTableId();
        // The owner id is the key of the privilege rows granted when the view was created.
        int ownerId = syscatStatic.getSchema(schemaId).getOwnerId();
    
        // Check for existence of dependent views
        dropDependentViews(schemaId, tableId, -1, m_DropBehavior);
    
        // Remove select (and, on an updateable view, insert, update and
        // delete) table privileges from the owner.
        syscatTablePrivileges tabPrivs = new syscatTablePrivileges();
        tabPrivs.putGrantorId(2);
        tabPrivs.putGranteeId(ownerId);
        tabPrivs.putPrivilegeType("S");
        tabPrivs.putSchemaId(schemaId);
        tabPrivs.putTableId(tableId);
        // The select privilege row is deleted without a prior check.
        tabPrivs.deleteRow(5);
        // The loop sets the type to "I", "U" and "D" for i = 0, 1 and 2, and each row is deleted
        // only when selectRow finds it, since a view need not have these privileges.
        for (int i = 0; i < 3; i++)
        {
            tabPrivs.putPrivilegeType("IUD".substring(i, i + 1));
            if (tabPrivs.selectRow(5))
                tabPrivs.deleteRow(5);
        }
    
        // Drop columns.
        dropColumns(catTables);
    
        // Drop table row.
        catTables.deleteRow(2);
    
        // Drop the row from Views SysCat.
        syscatViews views = new syscatViews();
        // The Views row is keyed by schema id and view name, not by table id.
        views.putSchemaId(schemaId);
        views.putViewName(catTables.getTableName());
        views.deleteRow(2);
    
        // Drop rows from View_Tables SysCatalog.
        syscatViewTables viewTables = new syscatViewTables();
        // Every View_Tables row listing this view as the dependent is removed, keyed by its schema
        // id and view id.
        viewTables.putViewSchemaId(schemaId);
        viewTables.putViewId(tableId);
        viewTables.deleteSuperRows(2);
    
        // Invalidate cache
        defCache.removeFromDefTableCache(schemaId, tableId);
    }

    /**
     * Drop rows from Columns System Table.
     */
    private void dropColumns(syscatTables catTables)
        throws dbexcpException 
    {
        // Search all columns from Columns SysCat with 
        // column.Table_id == tableId
        syscatColumns syscatcol = new syscatColumns();
        // Column rows are matched on table id alone.
        syscatcol.putTableId(catTables.getTableId());
        syscatcol.deleteSuperRows(1);
    }
    
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }
}
