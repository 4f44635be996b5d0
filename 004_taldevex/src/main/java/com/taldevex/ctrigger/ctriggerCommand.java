package com.taldevex.ctrigger;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.def.defTrigger;
import com.taldevex.dt.dtDateTime;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expRoutine;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatSQLStatements;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTriggerColumns;
import com.taldevex.syscat.syscatTriggerRoutineDepend;
import com.taldevex.syscat.syscatTriggers;

/**
 * This class represents the CREATE TRIGGER statement.
 */
public class ctriggerCommand extends commandDDL {

    /**
     * The <code>defTrigger</code> represents the definition
     * of the CREATE TRIGGER statement.
     */
    private defTrigger m_Trigger = new defTrigger();

    /**
     * Constructs a CREATE TRIGGER statement.
     * @exception dbexcpException if an error occurs.
     */
    public ctriggerCommand()
        throws dbexcpException {
    }

    /**
     * Executes this CREATE TRIGGER statement.
     * @exception dbexcpException if an error occurs.
     */    
    public void execute() throws dbexcpException {
	
		String beforeTriggerType = "";
		String afterTriggerType = "";
	
		if(m_Trigger.getGranularity().equalsIgnoreCase("R")) {
			beforeTriggerType = m_Trigger.getOldRowValue();
			afterTriggerType = m_Trigger.getNewRowValue();			
		} else {
			beforeTriggerType = m_Trigger.getOldTableValue();
			afterTriggerType = m_Trigger.getNewTableValue();
		}
		
        // Insert a row into the system catalog.
        int tableSchemaId = syscatStatic.getSchemaId(m_Trigger.getTableSchemaName().getStringValue());
        int tableId = syscatStatic.getTableId(m_Trigger.getTableSchemaName().getStringValue(), m_Trigger.getTableName().getStringValue());
        String triggerName = m_Trigger.getTriggerName().getStringValue();
        // Each call consumes a new catalog id from the header page, so a failed insert below still
        // uses up this id.
        int triggerId = syscatHeaderPageStatic.incrementNextSystemCatalogId();
        int triggerSchemaId = syscatStatic.getSchemaId(m_Trigger.getTriggerSchemaName().getStringValue());
        String event = m_Trigger.getEvent();
        String time = m_Trigger.getTime();
        String granularity = m_Trigger.getGranularity();
        byte implicitColumns;
        // The catalog stores these flags as bytes, 1 for true and 0 for false.
        if (m_Trigger.isColumnListImplicit() == true) {
            implicitColumns = 1;
        }
        else {
            implicitColumns = 0;
        }
        byte atomic;
        if (m_Trigger.isAtomic() == true) {
            atomic = 1;
        }
        else {
            atomic = 0;
        }
        String oldRowValue = m_Trigger.getOldRowValue();
        String newRowValue = m_Trigger.getNewRowValue();
        String oldTableValue = m_Trigger.getOldTableValue();
        String newTableValue = m_Trigger.getNewTableValue();
        dtDateTime dt = new dtDateTime();
        syscatTriggers triggers = new syscatTriggers(triggerSchemaId, tableId, triggerName,
            triggerId, tableSchemaId, event, time, granularity, implicitColumns, atomic,
            oldRowValue, newRowValue, oldTableValue, newTableValue, dt.getCurrentTimestamp(), m_Trigger.getSearchText(), getTriggerBodyText(m_Trigger.getTriggerBody()));

        // A false result from insertRow is reported as a duplicate trigger, error 15027, with the
        // trigger name and the qualified table name.
        if (triggers.insertRow() == false) {
            Object args[] = {m_Trigger.getTriggerName().getStringValue(),
                m_Trigger.getTriggerSchemaName().getStringValue() + "." + m_Trigger.getTableName().getStringValue()};
            throw new dbexcpException(dbexcpException.dbexcpTriggerAlreadyExists, args);
        }

        // Now insert rows into the triggercolumns catalog.
        tableSchemaId = triggers.getTriggerSchemaId();
        tableId = triggers.getTriggerId();
        collxnIEnumerator e = m_Trigger.getColumnList();
        while (e.hasMoreElements()) {
            // An UPDATE OF list holds the parsed columns; an implicit list holds the catalog's.
            Object column = e.nextElement();
            String columnName = column instanceof expColumn ? ((expColumn) column).getColumnName().getStringValue() : ((syscatColumns) column).getColumnName();
            tableSchemaId = triggers.getTriggerSchemaId();
            tableId = triggers.getTriggerId();
            // Each trigger column row pairs the trigger's ids with the owning table's ids and the
            // column's own id within that table.
            int columnSchemaId = triggers.getTableSchemaId();
            int columnId = triggers.getTableId();
            int columnColumnId = syscatStatic.getColumnId(triggers.getTableId(), columnName);
            syscatTriggerColumns triggerColumn = new syscatTriggerColumns(tableSchemaId, tableId, columnSchemaId, columnId, columnColumnId);
            triggerColumn.insertRow();
        }

        // Now add in the SQL statements into the syscatSQLStatements table.
        collxnIEnumerator sqlStmts = m_Trigger.getTriggerBody().elements();
        // Body statements are stored under the trigger id with owner kind "T", one row per
        // statement, in body order.
        while (sqlStmts.hasMoreElements()) {
        	defSQLBodyStatement stmt = (defSQLBodyStatement) sqlStmts.nextElement();
        	syscatSQLStatements sqlStatement = new syscatSQLStatements(tableId, stmt.getStatementType(), "T", stmt.getStatementText());
        	sqlStatement.insertRow();	
        }
		
    	// Now add in the routine dependencies into the system catalogs.
    	// First get all of the routines used in this trigger.
		collxnIEnumerator stmts = m_Trigger.getTriggerBody().elements();
		// The body is walked a second time so that routine dependencies are recorded only after
		// the trigger and its statements are in the catalog.
		while (stmts.hasMoreElements()) {
			defSQLBodyStatement stmt = (defSQLBodyStatement) stmts.nextElement();
			collxnIEnumerator expressions = stmt.getRoutines().elements();
			while (expressions.hasMoreElements()) {
				expRoutine routine = (expRoutine) expressions.nextElement();
								
				// Insert the dependent routine into the trigger routine dependency catalog.
				String schemaName = routine.getRefRoutine().getRoutine().getRoutineSchemaName().getStringValue();
				String routineName = routine.getRefRoutine().getRoutine().getRoutineName().getStringValue();
				int routineSchemaId = syscatStatic.getSchemaId(schemaName);
				int routineId = syscatStatic.getRoutineId(schemaName, routineName);
			
				// Insert catalog row.
				syscatTriggerRoutineDepend triggerRoutineDepend = new syscatTriggerRoutineDepend(tableSchemaId, tableId,
					routineSchemaId, routineId);
				triggerRoutineDepend.insertRow();
			}
		}
    }    
    
    /**
     * Each statement implements this method and returns an integer to 
     * indicate to the compiler what kind of statement this is.
     * @return int the id of this statement.
     */
    public int getCommandId() {
        return commandConstants.CTRIGGER;
    }

    /**
     * Retrieve the definition for the <code>CREATE TRIGGER</code> statement.
     */
    public defTrigger getDefinition() {
        return m_Trigger;
    }

    /**
     * Retrieve the body of the trigger.
     * @param v contains the list of SQLStatements which are part of the trigger body.
     */
    private String getTriggerBodyText(collxnVector v) throws dbexcpException {
    	// Each statement is prefixed by a single space, so two statements "A" and "B" give " A B";
    	// an empty body gives an empty string.
    	String triggerBody = new String();
    	collxnIEnumerator sqlStmts = v.elements();
    	while (sqlStmts.hasMoreElements()) {
    		defSQLBodyStatement statement = (defSQLBodyStatement) sqlStmts.nextElement();
    		triggerBody += " " + statement.getStatementText();
    	}
    	return triggerBody;
    }    
}
