package com.taldevex.ctrigger;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.def.defTrigger;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.syscat.syscatStatic;

/**
 * This class is used during the define phase of compilation on
 * create trigger statements.
 */
public class ctriggerDefiner extends defBase {
    private compileContext m_CompileContext;
    
    /**
     * Starts the define process for the create trigger statement.
     * @param p_CompileContext the <code>compileContext<code>.
     * @exception dbexcpException if an error occurs during define.
     */
    public void define(compileContext p_CompileContext) throws dbexcpException {

		// Set the compile context to finish executing the define process for
		// this statement.
        m_CompileContext = p_CompileContext;
        // The context is stored before the base define runs because defineTables, which takes no
        // argument, reads the command from it.
        super.define(m_CompileContext);
    }

    /**
     * Creates a <code>defColumn</code> for each <code>expColumn</code> 
     * defined in an implicit column list create trigger statement.
     * @param p_CompileContext the <code>compileContext</code>.
     * @exception dbexcpException if an error occurs during define.
     */
    protected void defineAllColumns(compileContext p_CompileContext) throws dbexcpException {
        ctriggerCommand createTriggerCmd = (ctriggerCommand) p_CompileContext.getCommand();
        defTrigger define = createTriggerCmd.getDefinition();
        // With an implicit column list every column of the target table is taken, so the trigger
        // covers all columns.
        if (define.isColumnListImplicit() == true) {
            define.setColumnList(
                syscatStatic.getColumns(
                    syscatStatic.getTableId(
                        define.getTableSchemaName().getStringValue(),
                        define.getTableName().getStringValue())));
        }
		
		// Now check to make sure the transition variables are valid transition variables
		checkTransitionVariables(p_CompileContext);
		
    }

    /**
     * Checks the privilege of the user for a <code>CREATE TRIGGER</code> statement.
     * @param p_CompileContext the <code>compileContext</code>.
     * @exception dbexcpException if the user does not have the appropriate privilege.
     */
    protected void defineCheckPrivileges(compileContext p_CompileContext) throws dbexcpException {
        String databaseName = getSessionManager().getCurrentSession().getDatabaseName();
        String userName = getSessionManager().getCurrentSession().getUserName();
        int userId = syscatStatic.getUserId(userName, databaseName);
        ctriggerCommand ctrigger = (ctriggerCommand) p_CompileContext.getCommand();
        // The owner is the owner of the schema of the trigger's table.
        String tableSchemaName = ctrigger.getDefinition().getTableSchemaName().getStringValue();
        int ownerId = syscatStatic.getSchema(tableSchemaName).getOwnerId();

        // User id 2 and the schema owner skip the table and column privilege checks; everyone else
        // needs the "T" privilege.
        if ((userId != 2) && (userId != ownerId)) {
            // Check trigger privilege on table.
            String tableName = ctrigger.getDefinition().getTableName().getStringValue();
            if (syscatStatic.checkTablePrivileges(ownerId, userId, "T", tableSchemaName, tableName) == false) {
                Object args[] = {userName.toUpperCase(), "TRIGGER", tableName};
                throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolation, args);
            }
            // Check trigger privilege on the columns an UPDATE OF list names.
            collxnIEnumerator columns = ctrigger.getDefinition().getColumnList();
            while (!ctrigger.getDefinition().isColumnListImplicit() && columns.hasMoreElements()) {
                String columnName = ((expColumn) columns.nextElement()).getColumnName().getStringValue();
                if (syscatStatic.checkColumnPrivileges(ownerId, userId, "T", 
                         tableSchemaName, tableName, columnName) == false) {
                    Object args[] = {userName.toUpperCase(), "TRIGGERS",
                         tableName + "." + columnName};
                    throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolation, args);
                }
            }
        }

    	// Make sure we have execute privileges on all routines referenced.
		// Execute privilege on every routine called in the body is checked in the routine's own
		// schema.
		collxnIEnumerator stmts = ctrigger.getDefinition().getTriggerBody().elements();
		while (stmts.hasMoreElements()) {
			defSQLBodyStatement stmt = (defSQLBodyStatement) stmts.nextElement();
			collxnIEnumerator expressions = stmt.getRoutines().elements();
			while (expressions.hasMoreElements()) {
				expRoutine routine = (expRoutine) expressions.nextElement();
				String routineName = routine.getRefRoutine().getRoutine().getRoutineName().getStringValue();
				String schemaName = routine.getRefRoutine().getRoutine().getRoutineSchemaName().getStringValue();
				if (userId != 2 && userId != ownerId) {
					if (syscatStatic.checkRoutinePrivileges(ownerId, userId, "E", schemaName, routineName) == false) {
						Object args[] = { userName.toUpperCase(), "EXECUTE",
							schemaName + "." + routineName };
						throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolation, args);
					}
				}
			}			
		}
		
		// Now check to make sure that we have execute priv on any functions used in the search condition.
		collxnIEnumerator expressions = ctrigger.getDefinition().getSearchCondition().elements();
		while (expressions.hasMoreElements()) {
			expInterface expression = (expInterface) expressions.nextElement();
			
			// If routine make sure we have execute priv on it.
			if (expression instanceof expRoutine) {
				String routineName = ((expRoutine) expression).getRefRoutine().getRoutine().getRoutineName().getStringValue();
				String schemaName = ((expRoutine) expression).getRefRoutine().getRoutine().getRoutineSchemaName().getStringValue();
				if (userId != 2 && userId != ownerId) {
					if (syscatStatic.checkRoutinePrivileges(ownerId, userId, "E", schemaName, routineName) == false) {
						Object args[] = { userName.toUpperCase(), "EXECUTE",
							schemaName + "." + routineName };
						throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolation, args);
					}
				}				
			}
		}
    }

    /**
     * Creates a <code>defColumn</code> for each <code>expColumn</code> 
     * reference in the <code>CREATE TRIGGER</code> statement.
     * @param p_CompileContext the <code>compileContext</code>.
     * @exception dbexcpException if an error occurs during define.
     */
    protected void defineColumns(compileContext p_CompileContext) throws dbexcpException {
    	
    }

    /**
     * Builds the <code>defRoutine2Routine</code>, <code>defTable2Routine</code>,
     * and <code>defType2Routine</code> define objects for all SQL routines
     * referenced in the <code>CREATE TRIGGER</code> statement.
     * @param p_CompileContext the <code>compileContext</code>.
     * @exception dbexcpException if an error occurs during define.
     */    
	protected void defineSQLRoutines(compileContext p_CompileContext) throws dbexcpException {
		ctriggerCommand ctrigger = (ctriggerCommand) p_CompileContext.getCommand();
		collxnIEnumerator stmts = ctrigger.getDefinition().getTriggerBody().elements();
		
		// Start with the search condition of the trigger.
		defineSQLRoutinesForExpressions(ctrigger.getDefinition().getSearchCondition().elements());
		
		// Now go through each sql statement in the trigger and get all of the routine references.
		while (stmts.hasMoreElements()) {
			defSQLBodyStatement stmt = (defSQLBodyStatement) stmts.nextElement();
			collxnIEnumerator expressions = stmt.getRoutines().elements();
			defineSQLRoutinesForExpressions(stmt.getRoutines().elements());			
		}		
	}

    /**
     * Creates a <code>defRefTable</code> and a <code>defTable</code> for the 
     * <code>syscatTables</code> referenced in the <code>CREATE TRIGGER</code> statement.
     * @exception dbexcpException if an error occurs during define.
     */    
    protected void defineTables() throws dbexcpException {
        // The base tables are defined first; afterwards the target table must exist and the
        // trigger name must be unused in the trigger schema.
        super.defineTables();

        ctriggerCommand ctrigger = (ctriggerCommand) m_CompileContext.getCommand();
        defTrigger define = ctrigger.getDefinition();

        String tableSchemaName = define.getTableSchemaName().getStringValue();
        String tableName = define.getTableName().getStringValue();
        String triggerSchemaName = define.getTriggerSchemaName().getStringValue();
        String triggerName = define.getTriggerName().getStringValue();

        // Check table exists.
        if (syscatStatic.getTable(tableSchemaName, tableName) == null) {
            Object args[] = {triggerName, tableSchemaName, tableName};
            throw new dbexcpException(dbexcpException.dbexcpTableNotFoundForTrigger, args);
        }

        // Check trigger does not exist.
        if (syscatStatic.getTrigger(
            syscatStatic.getSchemaId(triggerSchemaName), triggerName) != null) {
            Object args[] = {triggerSchemaName + "." + triggerName,
                tableSchemaName + "." + tableName};
            throw new dbexcpException(dbexcpException.dbexcpTriggerAlreadyExists, args);
        }
    }    
    
    /**
     * Gets the path for this statement.
     * @return the path of this statement.
     */
    protected String getPath() throws dbexcpException {
        collxnIEnumerator e = getSessionManager().getCurrentSession().getCurrentPath().elements();
        String returnPath = new String();
        while (e.hasMoreElements()) {
            String p = (String)e.nextElement();
            // Each path entry is followed by "; ", so entries "A" and "B" give "A; B; " with a
            // trailing separator.
            returnPath += p + "; ";
        }
        return returnPath;
    }  
	
	/**
	 * Checks the transition variables to make sure they are correct.
	 * @param p_CompileContext the compiler context.
	 * @exception dbexcpException if an error occurs.
	 */
	private void checkTransitionVariables(compileContext p_CompileContext) throws dbexcpException {
		
		// Get the trigger object and get all of the sql statements.
    	ctriggerCommand command = (ctriggerCommand) p_CompileContext.getCommand();
		collxnIEnumerator stmts = command.getDefinition().getTriggerBody().elements();
		
		// Grab the alias for transition variables from the trigger definition.
		String oldRow = command.getDefinition().getOldRowValue();
		String newRow = command.getDefinition().getNewRowValue();
		String oldTable = command.getDefinition().getOldTableValue();
		String newTable = command.getDefinition().getNewTableValue();
		
		// Make sure that all of the transition variables are valid in the body of the trigger.
		while (stmts.hasMoreElements()) {
			defSQLBodyStatement stmt = (defSQLBodyStatement) stmts.nextElement();
			
			collxnIEnumerator transitionVars = stmt.getTransitionVariables().elements();
			while (transitionVars.hasMoreElements()) {
				expColumn var = (expColumn) transitionVars.nextElement();
				String varColumnName = var.getColumnName().getStringValue();
				// Names are compared without case, and an alias that was not declared is null,
				// which never matches.
				if (!varColumnName.equalsIgnoreCase(oldRow) && !varColumnName.equalsIgnoreCase(newRow) &&
					!varColumnName.equalsIgnoreCase(oldTable) && !varColumnName.equalsIgnoreCase(newTable)) {
						
					Object args[] = {varColumnName};
					throw new dbexcpException(dbexcpException.dbexcpInvalidTriggerAliasNameUsed, args);								
				}
			}			
		}
		
		// Now make sure that any column references in the search condition are valid.
		collxnIEnumerator expressions = command.getDefinition().getSearchCondition().elements();
		while (expressions.hasMoreElements()) {
			expInterface expression = (expInterface) expressions.nextElement();
			
			// If column make sure it is a transition variable.
			if (expression instanceof expColumn) {
				String columnName = ((expColumn) expression).getColumnName().getStringValue();
				if (!columnName.equalsIgnoreCase(oldRow) && !columnName.equalsIgnoreCase(newRow) &&
					!columnName.equalsIgnoreCase(oldTable) && !columnName.equalsIgnoreCase(newTable)) {
					
					// This is a column reference, throw exception.
					Object args[] = {columnName};
					throw new dbexcpException(dbexcpException.dbexcpInvalidTriggerAliasNameUsed, args);							
				}
			}			
		}
	}
	
}
