/*
 * Runs a DROP TRIGGER statement by removing the trigger and what depends on it from the system
 * catalog. The parser fills in the trigger name and drop behavior before execute is called, and
 * execute reads the schema and trigger names back from m_TriggerName. The trigger is looked up by
 * schema id and name, and if it is missing an error is raised before anything is deleted.
 * Otherwise its Triggers row is deleted, followed by its trigger column rows, its trigger/routine
 * dependency rows and its stored body statements, each found by the trigger id.
 */
package com.taldevex.dtrigger;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatSQLStatements;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTriggerColumns;
import com.taldevex.syscat.syscatTriggerRoutineDepend;
import com.taldevex.syscat.syscatTriggers;

/**
 * This class provides support for DROP TRIGGER statement.
 *
 */
public class dtriggerCommand extends commandDDL
{
    /**
     * Holds both the schema name and the trigger name; getSchemaName and getTriggerName read their
     * token strings from it, and setTriggerName replaces it outright.
     */
    private defSchemaObjectName m_TriggerName = new defSchemaObjectName();
    /**
     * Defaults to true and is overwritten by setDropBehavior when the parser reads the statement's
     * drop behavior.
     */
    private boolean             m_DropBehavior = true;

    public dtriggerCommand() throws dbexcpException
    {
    }

    public void execute() throws dbexcpException
    {
        //
        // Get schema id.
        //
        int schemaId = syscatStatic.getSchemaId(getSchemaName());
        // A null result means no trigger of this name exists in the schema.
        syscatTriggers trigger = syscatStatic.getTrigger(schemaId, getTriggerName());
        if (trigger == null)
        {
            // The message arguments are the schema name followed by the trigger name.
            Object[] msgDesc = {getSchemaName(), getTriggerName()};
            throw new dbexcpException(dbexcpException.dbexcpTriggerNotFound, msgDesc);
        }

        // The id is taken before the row is deleted because the three cleanup loops below look up
        // their rows by it.
        int triggerId = trigger.getTriggerId();
        // Remove trigger entry from Triggers System Catalog.
        trigger.deleteRow(5);

        //
        // Remove the corresponding trigger column set.
        //
        collxnIEnumerator rows = syscatStatic.getTriggerColumnsDepend(schemaId, triggerId);
        // For each dependent row, a fresh record is keyed only by that row's trigger schema id and
        // trigger id, and the delete goes through that record rather than through the enumerated
        // row.
        while (rows.hasMoreElements())
        {
            syscatTriggerColumns triggerColumns = new syscatTriggerColumns();
            syscatTriggerColumns columnsDependencies = (syscatTriggerColumns)rows.nextElement();
            triggerColumns.putTriggerSchemaId(columnsDependencies.getTriggerSchemaId());
            triggerColumns.putTriggerId(columnsDependencies.getTriggerId());
            triggerColumns.deleteRow(2);
        }
        
        //
        // Remove the corresponding trigger/routine dependency.
        //
        rows = syscatStatic.getTriggerRoutines(schemaId, triggerId);
        // Uses the same pattern as the column loop: a new record carrying the trigger schema id
        // and trigger id is built from each dependency row and then deleted.
        while (rows.hasMoreElements())
        {
            syscatTriggerRoutineDepend triggerRoutines = new syscatTriggerRoutineDepend();
            syscatTriggerRoutineDepend routineDepend = (syscatTriggerRoutineDepend)rows.nextElement();
            triggerRoutines.putTriggerSchemaId(routineDepend.getTriggerSchemaId());
            triggerRoutines.putTriggerId(routineDepend.getTriggerId());
            triggerRoutines.deleteRow(2);
        }
        
        //
        // Remove the corresponding trigger body statements
        //
        rows = syscatStatic.getTriggerBodyStatements(triggerId);
        // Body statements are looked up by trigger id alone, and each delete is keyed by that id
        // plus the statement type copied from the enumerated row.
        while (rows.hasMoreElements())
        {
            syscatSQLStatements sqlStatements = new syscatSQLStatements();
            sqlStatements.putTrid(triggerId);
            sqlStatements.putStatementType(((syscatSQLStatements)rows.nextElement()).getStatementType());
            sqlStatements.deleteRow(2);
        }
    }
    
    /**
     * Get command identifier.
     */
    public int getCommandId()
    {
        return commandConstants.DTRIGGER;
    }
    
    public boolean getDropBehavior()
    {
        return m_DropBehavior;
    }
    
    public String getTriggerName()
    {
        return m_TriggerName.getObjectName().getStringValue();
    }

    public String getSchemaName()
    {
        return m_TriggerName.getSchemaName().getStringValue();
    }

    public void setDropBehavior(boolean dropBehavior)
    {
        m_DropBehavior = dropBehavior;
    }

    public void setTriggerName(defSchemaObjectName name)
    {
        m_TriggerName = name;
    }
    
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }
}
