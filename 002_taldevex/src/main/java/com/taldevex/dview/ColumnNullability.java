package com.taldevex.dview;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefCache;
import com.taldevex.def.TableReferenceBase;
import com.taldevex.def.TableNameHolder;
import com.taldevex.dtable.DropTableCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnCatalogRecord;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.ColumnDescriptor;
import com.taldevex.syscat.ColumnLinkEntry;
import com.taldevex.syscat.SysColumnInfo;

/**
 * The drop view command built by DropViewParser. It removes a view, the views built on it, and the
 * view's catalog rows.
 */
public class ColumnNullability extends Command {
    private TableNameHolder viewSpec;
    /**
     * Stays true unless the parsed drop behavior turns it off.
     */
    private boolean cascade = true;
    public void execute() throws dbexcpException {
        //mark the begin LSN for the statement
        getSession().setStmtBeginLSN();

        // The begin LSN is marked before any catalog change, so a failure anywhere below can roll
        // back to it.
        try {
            String schemaName =
                    getSchemaToken().getStringValue();

            String viewName =
                    getViewToken().getStringValue();

            // Get the handle to the view
            IndexColumnDescriptor columnDefinitionRow;

            if ((columnDefinitionRow =
                    SystemCatalog.getView(schemaName,
                            viewName)) == null) {
                Object[] lArguments =
                        {schemaName, viewName};
                throw new dbexcpException(15009,
                        lArguments);
            }

            dropView(columnDefinitionRow);
        } catch (dbexcpException e) {
            // execution of command failed, so perform rollback to statement
            // begin LSN for the command
            RecoveryManager.getInstance().rollbackStatement();
            // Rethrown after the rollback so the caller still gets the original error.
            throw e;
        }
    }

    public parseToken getSchemaToken() {
        return viewSpec.getCorrelationName();
    }

    public parseToken getViewToken() {
        return viewSpec.getTableName();
    }

    public int getCommandId() {
        return 35;
    }

    public void setCascade(boolean aCascade) {
        cascade = aCascade;
    }

    /**
     * A column id of -1 matches every column of the base object. lViewOrdinal remembers only the
     * last view handled, so repeated rows of one view are skipped only when they arrive together.
     */
    public static void dropDependentViews(int aObjectId,
                                          int aOrdinal,
                                          int aColumnId,
                                          boolean aCascade)
            throws dbexcpException {
        // Ordinal of the last view dropped
        int lViewOrdinal = -1;

        // Get all view columns and their sources
	collxnVector viewColDesc =  new ColumnCatalogRecord().fetchAll(0);

        collxnIEnumerator iterator = viewColDesc.elements();
        while (iterator.hasMoreElements()) {
            ColumnCatalogRecord lViewCol;

            lViewCol = (ColumnCatalogRecord) iterator.nextElement();

            int lBaseId = lViewCol.getSchemaId();        // Schema id of the dependent view
            int lChildOrdinal = lViewCol.getOrdinal();   // Ordinal of the dependent view

            // Check whether we need to drop view
            if (lChildOrdinal !=
                    lViewOrdinal &&             // Not already processed
                    lViewCol.getBaseSchemaId() == aObjectId &&
                    lViewCol.getBaseOrdinal() == aOrdinal &&
                    (aColumnId == -1 ||
                            lViewCol.getBaseColumnId() == aColumnId)) {
                lViewOrdinal = lChildOrdinal;

                // Get SchemaName and ViewName
                String lSchema = SystemCatalog.getSchemaName(lBaseId);
                String lViewName = SystemCatalog.getObjectName(lBaseId,
                        lViewOrdinal);

                // See if the cascade option is specified
                if (!aCascade) {
                    // Drop restricted
                    Object[] lArguments =
                            {lSchema, lViewName};
                    throw new dbexcpException(15070,
                            lArguments);
                }

                // Construct and execute drop view command
                parseToken lSchemaToken = new parseToken(lSchema);
                parseToken lViewToken = new parseToken(lViewName);

                // Initialize and set the view spec
                TableReferenceBase lViewSpec =
                        new TableReferenceBase(lSchemaToken); // Passed the SchemaToken
                lViewSpec.setTableName(lViewToken); // Passed the ViewToken

                // Set the view spec, cascade, and execute
                ColumnNullability lDropViewCommand =
                        new ColumnNullability();

                lDropViewCommand.setViewSpec(lViewSpec);
                lDropViewCommand.setCascade(aCascade);
                // Each nested drop removes the views built on this one first, using the same
                // cascade.
                lDropViewCommand.execute();
            }
        }
    }

    public void setViewSpec(TableNameHolder aViewSpec) {
        viewSpec = aViewSpec;
    }

    private void dropView(IndexColumnDescriptor aView)
            throws dbexcpException {
        // Get schema id and ordinal for aView
        int lViewId = aView.getSchemaId();
        // Dependent views are dropped before any of this view's own rows are touched.
        int lViewOrdinal = aView.getOrdinal();

        // Get user id for the view creator
        int lViewCreatorId = SystemCatalog.getSchemaEntry(lViewId).getOwnerId();

        // Drop the views that depend on this view
        dropDependentViews(lViewId,
                lViewOrdinal,
                -1,
                cascade);

        SysColumnInfo lTablePrivileged=new SysColumnInfo();
        // Keys the creator's privilege row: the creator id goes in size, and the view's schema id
        // and ordinal name the object.
        lTablePrivileged.setScale(2);
        lTablePrivileged.setSize(lViewCreatorId);
        lTablePrivileged.setLabel("S");
        lTablePrivileged.setOwnerId(lViewId);
        lTablePrivileged.setOrdinal(lViewOrdinal);
        lTablePrivileged.delete();

        // Check for non-dependent views and procedure
        // dependents of this view if dropping dependent on this
        // view is possible
        DropTableCommand.checkNoViewDependents(lViewId, lViewOrdinal,
                cascade);

        // Check for non-dependent procedure dependents of this view
        // if dropping dependent on this view is possible
        DropTableCommand.checkNoProcedureDependents(lViewId, lViewOrdinal,
                cascade);

        // Descriptors are removed before the view row itself.
        recordViewDrop(aView);

        // Delete the view
        aView.delete();

        // Delete the link
        ColumnLinkEntry lViewLink = new ColumnLinkEntry();
        lViewLink.setObjectId(lViewId);
        lViewLink.setViewName(aView.getViewName());
        lViewLink.delete();

        // Delete all column definitions of the view
        ColumnCatalogRecord lViewColumns = new ColumnCatalogRecord();
        lViewColumns.setSchemaId(lViewId);
        // Only schema id and ordinal are set, so every column row of this view matches.
        lViewColumns.setOrdinal(lViewOrdinal);
        lViewColumns.deleteByKeys(2);

        // Remove the cached definition of the view
        DefCache.getCurrent().remove(lViewId, lViewOrdinal);
    }

    private void recordViewDrop(IndexColumnDescriptor aView)
            throws dbexcpException {
        // Delete the descriptors keyed by the view ordinal
        ColumnDescriptor lDep = new ColumnDescriptor();
        lDep.setObjectOrdinal(aView.getOrdinal());
        lDep.deleteByKeys(1);
    }

    /**
     * Returns the session manager.
     *
     * @return the session manager
     */
    private sessionManager currentSessionManager() {
        return sessionManager.getSessionManager();
    }
}
