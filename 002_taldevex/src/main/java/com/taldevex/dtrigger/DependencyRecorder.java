package com.taldevex.dtrigger;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableReferenceBase;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.SysTableEntry;
import com.taldevex.syscat.SysIndexColumn;
import com.taldevex.syscat.SysConstraintEntry;
import com.taldevex.syscat.SysDependencyRow;

/**
 * The executable for the drop trigger command.
 */
public class DependencyRecorder extends Command {

    /**
    * initializing trigger spec reference base
    */
    private TableReferenceBase triggerSpec = new TableReferenceBase();
    /**
     * Stays true unless the parser sets the drop behavior; only isCascade reads it here.
     */
    private boolean cascade = true;

    public DependencyRecorder() throws dbexcpException {
    }

    /** Drops the named trigger */
    public void execute() throws dbexcpException {
        SysTableEntry table;

        // Get the trigger
        table = SystemCatalog.getTrigger(SystemCatalog.normalizeName(getSchemaName()),
                getObjectName());

        // See if we have it
        if (table == null) {
            // Trigger must exist
            Object[] lArguments = {getSchemaName(), getObjectName()};
            // The message carries the schema and trigger name as given, not the normalized schema
            // used for the lookup.
            throw new dbexcpException(15024, lArguments);
        }

        dropTrigger(table);
    }

    /**
     * DropTrigger by Table Id, Ordinal Id
     */
    public void dropTriggerById(int objectId, int ordinal) throws dbexcpException {
        // The ids must name an existing trigger, because dropTrigger uses the returned entry
        // directly.
        dropTrigger(SystemCatalog.getTriggerById(objectId, ordinal));
    }

    /**
     * DropTrigger
     */
    public void dropTrigger(SysTableEntry table) throws dbexcpException {
        collxnIEnumerator iterator;

        // Fetch first so the ordinal and object id come from the stored row. Both are kept in
        // locals because the lookups below still need them after the trigger row is deleted.
        table.fetch();

        int lOrdinal = table.getOrdinal();
        int lObjectId = table.getObjectId();

        // Delete the trigger entry
        table.delete();

        // Drop all depending index
        iterator = SystemCatalog.getIndexes(lObjectId, lOrdinal).elements();
        while (iterator.hasMoreElements()) {
            SysIndexColumn lIndex;

            // Get the index
            lIndex = (SysIndexColumn) iterator.nextElement();

            lIndex.delete();
        }

        // Drop all dependency rows
        iterator = SystemCatalog.getDependencyRows(lOrdinal);
        while (iterator.hasMoreElements()) {
            SysDependencyRow lReferences;

            lReferences = (SysDependencyRow) iterator.nextElement();

            lReferences.delete();
        }

        // Drop all constraints
        iterator = SystemCatalog.getConstraints(lOrdinal);
        while (iterator.hasMoreElements()) {
            SysConstraintEntry lConstraint;

            // Get the Constraint
            lConstraint = (SysConstraintEntry) iterator.nextElement();

            lConstraint.delete();
        }


    }

    /**
     * @see Command#getCommandId().
     */
    public int getCommandId() {
        return 22;
    }

    public boolean isCascade() {
        return cascade;
    }

    public String getObjectName() {
        // The table-name part of the parsed spec holds the trigger name.
        return triggerSpec.getTableName().getStringValue();
    }


    public String getSchemaName() {
        // The correlation-name part of the parsed spec holds the schema.
        return triggerSpec.getCorrelationName().getStringValue();
    }

    public void setCascade(boolean aCascade) {
        cascade = aCascade;
    }

    /**
     * Set the target trigger name
     *
     * @param aTriggerSpec is the target trigger name
     */
    public void setTriggerSpec(TableReferenceBase aTriggerSpec) {
        this.triggerSpec = aTriggerSpec;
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
