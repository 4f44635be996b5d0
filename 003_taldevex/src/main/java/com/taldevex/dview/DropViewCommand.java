/*
 * Drops a view by changing the status of its catalog rows, with a recovery point set at the start
 * of the statement. execute records the statement begin point, then resolves the view by schema
 * and view name (error 15009 when absent), and calls dropViewObjects. Any dbexcpException on that
 * path undoes the statement and is rethrown. dropViewObjects first handles the views that depend
 * on this one, through the static dropReferencingViews. That method builds and executes a nested
 * DropViewCommand for each dependent view, so a chain of views is dropped depth first.
 */
package com.taldevex.dview;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefContextManager;
import com.taldevex.def.TableRefBase;
import com.taldevex.def.TableRefContract;
import com.taldevex.dtable.DropTableCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.CatalogEntry;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysAliasRow;
import com.taldevex.syscat.SysColumnDef;
import com.taldevex.syscat.SysIndexDef;
import com.taldevex.syscat.ViewDependencyRow;

/**
 * This class represents the Drop View command.
 */
public class DropViewCommand extends TransactionalCommand
{
    /**
     * Its correlation name is used as the schema and its table name as the view; setViewRef must
     * set it before execute.
     */
    private TableRefContract viewRef;
    private boolean cascade;

    public DropViewCommand()
    {
        // Defaults to true; ViewParser and dropReferencingViews overwrite it.
        cascade = true;
    }

    public void execute() throws dbexcpException
    {
        //start transactional block
        getRecoveryContext().setStmtBeginLSN();

        try
        {
            String schemaName = viewRef.getCorrelationName().getStringValue();
            String viewName = viewRef.getTableName().getStringValue();
            SysColumnDef viewMeta;

            if ((viewMeta = PasswordHasher.getView(schemaName,
                viewName)) == null)
            {
                Object params[] =
                {
                    schemaName, viewName
                };
                throw new dbexcpException(15009,
                    params);
            }

            dropViewObjects(viewMeta);
        }
        catch (dbexcpException sqlE)
        {
            //exception in transaction ... undo..
            RecoveryManager.getInstance().undoStatement();
            throw sqlE;
        }
    }

    public parseToken getSchemaToken()
    {
        return viewRef.getCorrelationName();
    }

    public parseToken getViewToken()
    {
        return viewRef.getTableName();
    }

    public int getCommandId()
    {
        return 35;
    }

    public void setCascade(boolean cascade)
    {
        this.cascade = cascade;
    }

    public static void dropReferencingViews(
        int schemaId, int tableId,
        int columnId, boolean cascade)
        throws dbexcpException
    {
        // Only the last matched view id is remembered, so repeated rows for one view are skipped
        // only when they come one after another. Example: rows for view 7 on columns 1 and 2 of
        // the target arrive in sequence; the first drops view 7, and the second is skipped because
        // refTid is 7.
        int lastViewId = -1;
        // iterate through the view dependencies and drop all views found
        ViewDependencyRow adjRec = new ViewDependencyRow();
        collxnIEnumerator ena = adjRec.findByStatus(0).elements();
        ViewDependencyRow curRec = null;
        while (ena.hasMoreElements() == true)
        {
            curRec = (ViewDependencyRow) ena.nextElement();
            int refCid = curRec.getViewSchemaId();
            int refTid = curRec.getViewId();
            if (refTid == lastViewId)
            {
                continue;
            }

            if (curRec.getReferencedSchemaId() == schemaId && curRec.getReferencedTableId() == tableId)
            {
                // a column id of -1 matches every column
                if (columnId == -1 ||
                    curRec.getReferencedColumnId() == columnId)
                {
                    lastViewId = refTid;

                    String schema = PasswordHasher.getSchemaName(refCid);
                    String viewName = PasswordHasher.getTableName(refCid, refTid);

                    // Without cascade, the first dependent view found fails with 15070, naming its
                    // schema and view.
                    if (!cascade)
                    {
                        Object params[] =
                        {
                            schema, viewName
                        };
                        throw new dbexcpException(15070,
                            params);
                    }
                    else
                    {
                        // The names come from the dependency row's ids and are wrapped in new
                        // tokens, so the nested command resolves the view by name. The cascade
                        // flag is passed on, which makes the nested execute recurse into its own
                        // dependents.
                        parseToken schemaToken = new parseToken(schema);
                        parseToken viewToken = new parseToken(viewName);
                        TableRefBase viewRef = new TableRefBase(schemaToken);
                        viewRef.setTableName(viewToken);
                        DropViewCommand dvc = new DropViewCommand();
                        dvc.setViewRef(viewRef);
                        dvc.setCascade(cascade);
                        dvc.execute();
                    }
                }
            }
        }
    }

    public void setViewRef(TableRefContract viewRef)
    {
        this.viewRef = viewRef;
    }

    private void dropViewObjects(SysColumnDef viewMeta)
        throws dbexcpException
    {
        // The schema id is read from the view row's getTableId and the view id from getPosition;
        // every later step keys on this pair.
        int schemaId = viewMeta.getTableId();
        int viewId = viewMeta.getPosition();
        int creator = PasswordHasher.getSchema(schemaId).getOwnerId();

        // views referencing this view are dropped first
        dropReferencingViews(schemaId, viewId, -1, cascade);

        // An alias row is filled with scale 2, the schema owner as its length, the name S and the
        // view's ids, and is then given status 5.
        SysAliasRow tblPriv = new SysAliasRow();
        tblPriv.setScale(2);
        tblPriv.setLength(creator);
        tblPriv.setName("S");
        tblPriv.setTableId(schemaId);
        tblPriv.setColumnId(viewId);
        tblPriv.setStatus(5);

        // After the dependent views, DropTableCommand's dependents and references steps run with
        // the same cascade flag; the view row itself changes status only after them.
        DropTableCommand.dropDependents(schemaId, viewId, cascade);

        DropTableCommand.dropReferences(schemaId, viewId, cascade);

        updateViewStatus(viewMeta);
        viewMeta.setStatus(2);

        CatalogEntry cmoMeta = new CatalogEntry();
        cmoMeta.setId(schemaId);
        cmoMeta.setName(viewMeta.getName());
        cmoMeta.setStatus(2);

        // Keyed by this view's schema id and view id, so it targets the dependency rows in which
        // this view is the referencing side.
        ViewDependencyRow adjMeta = new ViewDependencyRow();
        adjMeta.setViewSchemaId(schemaId);
        adjMeta.setViewId(viewId);
        adjMeta.updateStatus(2);

        // Last, the view's entry in the current context manager is removed by its ids.
        DefContextManager.getCurrent().removeById(schemaId, viewId);
    }

    private void updateViewStatus(SysColumnDef viewMeta) throws dbexcpException
    {
        SysIndexDef indexMeta = new SysIndexDef();
        // The index row is keyed by the view's position value.
        indexMeta.setIndexId(viewMeta.getPosition());
        indexMeta.updateStatus(1);
    }

    private sessionManager getSession()
    {
        return sessionManager.getSessionManager();
    }
}
