/*
 * Runs the semantic checks for a trigger definition by overriding steps of BaseSemanticChecker.
 * check keeps the compile context so that validate, which takes no argument, can reach the
 * command. resolveColumns swaps the parsed column expressions for catalog columns, and
 * checkPrivileges checks the trigger name and locks the table and the called functions.
 * compileStatements compiles each body buffer, and validate rejects a missing table or a trigger
 * that already exists.
 */
package com.taldevex.ctrigger;

import com.taldevex.call.CallCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.compile.CompileContext;
import com.taldevex.compile.StatementExecutor;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.BaseSemanticChecker;
import com.taldevex.def.TableReference2;
import com.taldevex.def.SubqueryReference;
import com.taldevex.def.CodeBuffer;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Operand;
import com.taldevex.exp.FunctionNode;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;

public class TriggerDefinitionChecker extends BaseSemanticChecker
{
	// Saved compileContext
	private CompileContext compileContext ;

	public void check(CompileContext compileContext)
		throws dbexcpException
	{
		// validate reads this field instead of taking a parameter, so the field is set before the
		// base check runs.
		this.compileContext = compileContext;

		super.check(compileContext);
	}

	/**
	 * Replaces the names of an UPDATE OF column list by the catalog columns
	 */
	protected void resolveColumns(CompileContext compileContext)
		throws dbexcpException
	{
		CreateTriggerCommand ctCmd = (CreateTriggerCommand) compileContext.getCommand();
		TableReference2 tableRef = ctCmd.getTriggerDef();

		int tableId = SystemCatalog.getTableId(
			tableRef.getTableSchema().getStringValue(),
			tableRef.getTableName().getStringValue());
		
		// The vector is replaced in place with catalog columns looked up by name in the trigger
		// table; CreateTriggerCommand.execute later casts these elements to ColumnDescriptor.
		if (!tableRef.isAllColumns())
		{
			collxnVector col = new collxnVector();
			collxnIEnumerator ec = tableRef.getColumns().elements();
			while(ec.hasMoreElements())
			{
				ColumnExpression colExp = (ColumnExpression) ec.nextElement();
				String colName = colExp.getName().getStringValue();

				col.addElement(SystemCatalog.getColumn(tableId,colName));
			}
			
			tableRef.setColumns(col);
		}
	}

	/**
	 * Checks the access to the trigger table and locks the table and the
	 * objects called by the trigger
	 */
	protected void checkPrivileges(CompileContext compileContext)
		throws dbexcpException
	{
		prepare() ;

		Session session = sessionManager.getCurrentSession();
		
		int isolationLevel = session.getIsolationLevel();
		int userTxnIsolationMode = session.getTransactionMode();
		String curUser = session.getUserName();

		CreateTriggerCommand tCmd = (CreateTriggerCommand) compileContext.getCommand();
		TableReference2 tableRef = tCmd.getTriggerDef();
		
		String triggerSchema = tableRef.getTriggerSchema().getStringValue();
		String triggerName = tableRef.getTriggerName().getStringValue();

		String tableSchema = tableRef.getTableSchema().getStringValue();
		int tableSchemaId = SystemCatalog.getSchemaId(tableSchema);
		String tableName = tableRef.getTableName().getStringValue();
		int tableId = SystemCatalog.getTableId(tableSchema,tableName);
		
		SystemCatalog.checkObjectName(triggerSchema,triggerName,true);
		
		// A table in this one fixed schema is refused with error 15001 unless the isolation level
		// is 2.
		if(tableSchema.equals("POINTBASE") && isolationLevel != 2)
		{
			Object[] excpArgs =
			{
					curUser,
					"TRIGGER", tableSchema+"."+tableName
			};
			throw new dbexcpException(15001,excpArgs);
		}
		

		// Lock the objects
		
		if(SystemCatalog.isLockingSkipped(isolationLevel,userTxnIsolationMode))
			return;
			
		boolean p =SystemCatalog.isLocked(tableSchema, isolationLevel, userTxnIsolationMode, false);
		if(!p)
		{
				SystemCatalog.lockObject(tableSchemaId,tableId, "T", isolationLevel, userTxnIsolationMode, false,true);
		}
		
		// Each called function's target object is locked with kind "E" unless its schema is
		// already locked; operands that are not function nodes are ignored.
		collxnIEnumerator indices =  tableRef.getFunctions().elements();
		 while (indices.hasMoreElements())
		 {
			 Operand funcNode = (Operand) indices.nextElement();
			 if(funcNode instanceof FunctionNode)
			 {
					SubqueryReference tRef = ((FunctionNode)funcNode).getTarget().getReference();

					String schema = tRef.getSchemaName().getStringValue();
					 
					int schemaId = tRef.getSchemaId();
					int objectId = tRef.getObjectId();
					 
					p = SystemCatalog.isLocked(schema, isolationLevel, userTxnIsolationMode, false);
					if(!p)
					{
						SystemCatalog.lockReferencedObject(schemaId,objectId, "E", isolationLevel, userTxnIsolationMode, false,true);
					}
					
			 }
		}
	}
	
	/**
	 * Compiles the statements of the trigger body
	 */
	protected void compileStatements(CompileContext compileContext)
		throws dbexcpException
	{
		CreateTriggerCommand ctCmd = (CreateTriggerCommand) compileContext.getCommand();

		// Compile all code buffers
		// Check that everything was compiled correctly.			
		collxnIEnumerator ec1 = ctCmd.getTriggerDef().getCodeBuffers().elements();
		// The called functions are resolved once, before any buffer is compiled.
		resolveFunctions(ctCmd.getTriggerDef().getFunctions().elements());

		while(ec1.hasMoreElements())
		{
			CodeBuffer cb = (CodeBuffer)ec1.nextElement();
			StatementExecutor stmtExec = new StatementExecutor(cb.getText());
			CachedCommand cmd = null ;
			
			try
			{
				// A compile error is rethrown as error 10056, carrying the statement text and the
				// original message.
				cmd = stmtExec.compile(getContext().getScope(),false);
			}
			catch (dbexcpException e)
			{
				Object [] errorArgs = 
				new Object[] {cb.getText(),e.getSQLMessage()};						

				throw new dbexcpException(10056,errorArgs);				
			}

			// For call statements, the compiled call code replaces the buffer's code, and execute
			// later writes that code to the catalog.
			if(cmd instanceof CallCommand)
			{
				// replace the code.
				cb.setCode(((CallCommand) cmd).getCode());
			}
		}
	}

	/**
	 * Checks that the table exists and that the trigger does not exist yet
	 */
	protected void validate()
		throws dbexcpException
	{
		// The base checks run first. A missing table raises 10037, and a trigger of the same name
		// already in the trigger's schema raises 15027.
		super.validate();

		CreateTriggerCommand cmd = (CreateTriggerCommand) compileContext.getCommand();
		TableReference2 tableRef = cmd.getTriggerDef();

		String tableSchema = tableRef.getTableSchema().getStringValue();
		String tableName = tableRef.getTableName().getStringValue();
		String triggerSchema = tableRef.getTriggerSchema().getStringValue();
		String triggerName = tableRef.getTriggerName().getStringValue();

		//check if it is an existing table
		if (SystemCatalog.findTable(tableSchema, tableName) == null)
		{
			Object [] errorArgs = new Object[] {triggerName, 
				tableSchema, tableName};
			throw new dbexcpException(10037, errorArgs);
		}

		// see if the trigger already exists in this schema
		
		int schemaId = SystemCatalog.getSchemaId(triggerSchema);
			
		if (SystemCatalog.findTrigger(schemaId, triggerName) != null)
		{
			Object[] errorArgs =
				new Object[] {triggerSchema+"."+triggerName,
							  tableSchema+"."+tableName};
			throw new dbexcpException(15027,errorArgs);
		}
	}

}
