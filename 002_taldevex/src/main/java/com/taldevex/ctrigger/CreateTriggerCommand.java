/*
 * Writes a parsed trigger definition into the system catalog when it runs. The parser fills the
 * TableReference2 returned by getTriggerDef, and the checker resolves its columns and compiles its
 * code buffers. execute then inserts one trigger row, one row per listed column, one row per code
 * buffer and one dependency row per called function, all tied together by a single new catalog id.
 */
package com.taldevex.ctrigger;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableReference2;
import com.taldevex.def.CodeBuffer;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.exp.FunctionNode;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.CatalogIds;
import com.taldevex.syscat.ColumnDescriptor;
import com.taldevex.syscat.SysTableEntry;
import com.taldevex.syscat.SysIndexColumn;
import com.taldevex.syscat.SysConstraintEntry;
import com.taldevex.syscat.SysDependencyRow;

public class CreateTriggerCommand extends Command
{
	// Trigger definition
	private TableReference2 triggerDef = new TableReference2();

	public CreateTriggerCommand()
		throws dbexcpException
	{
	}

	public void execute()
		throws dbexcpException
	{
		String oldName = "";
		String newName = "";
		
		if(this.triggerDef.getGranularity().equalsIgnoreCase("R"))
		{
			triggerDef.getOldRowName();
			triggerDef.getNewRowName();
		}
		else{
			triggerDef.getOldTableName();
			triggerDef.getNewTableName();

			}
		// schemaId belongs to the trigger's schema and schemaId2 to the table's schema; both are
		// stored in the trigger row.
		int schemaId = SystemCatalog.getSchemaId(triggerDef.getTriggerSchema().getStringValue());
		// This id is drawn once and reused as the trigger id in every row written below, which
		// links those rows to each other.
		int identityNumber = CatalogIds.nextId();
		int tableId = SystemCatalog.getTableId(triggerDef.getTableSchema().getStringValue(), triggerDef.getTableName().getStringValue());
		int schemaId2 = SystemCatalog.getSchemaId(triggerDef.getTableSchema().getStringValue());
		String triggerName = triggerDef.getTriggerName().getStringValue();
		String eventType = triggerDef.getEvent();
		String ti = triggerDef.getTiming();
		String granularity = triggerDef.getGranularity();
		// The boolean flags are stored as single bytes: 1 for true and 0 for false.
		byte allColumns = triggerDef.isAllColumns() ? (byte)1:(byte)0;
		byte referencing = triggerDef.isReferencing() ? (byte)1:(byte)0;
		String oldRowName = triggerDef.getOldRowName();
		String newRowName = triggerDef.getNewRowName();
		String oldTableName = triggerDef.getOldTableName();
		String newTableName = triggerDef.getNewTableName();
		
		new DateTimeValue();
		SysTableEntry st = new SysTableEntry
			(tableId, identityNumber,identityNumber, schemaId2, schemaId, 
			triggerName, eventType, ti, granularity, allColumns, 
			referencing,oldRowName, newRowName, oldTableName, 
			newTableName, DateTimeValue.currentTimestamp(),triggerDef.getCondition());
		// When the insert reports failure, error 15027 is raised with the trigger name and the
		// qualified table name. The checker raises the same code for a trigger that already
		// exists.
		if(!st.insert())
		{
				Object [] errorArgs = new Object[] {triggerDef.getTriggerName().getStringValue(),
					triggerDef.getTableSchema().getStringValue()+"."+triggerDef.getTableName().getStringValue()};
				throw new dbexcpException(15027, errorArgs);
		}

		// Write the columns of the trigger
		collxnIEnumerator i  = triggerDef.getColumns().elements();
		while(i.hasMoreElements())
		{
			// The table id is used as the first key, so each row pairs the table, the trigger id
			// and the column number looked up by name.
			int indexId = st.getTableId();
			ColumnDescriptor cDesc = (ColumnDescriptor)i.nextElement();
			int indexColNum = SystemCatalog.getColumnNumber(st.getTableId(),cDesc.getName());
			new SysIndexColumn(indexId, identityNumber, indexColNum).insert();
		}
		//write a row (Id , stmt) to the trigger def table
		i  = triggerDef.getCodeBuffers().elements();
		// xtId numbers the buffers in body order starting at 0; for example, three statements get
		// 0, 1 and 2.
		int xtId = 0;
		while(i.hasMoreElements())
		{
			CodeBuffer cb = (CodeBuffer) i.nextElement();
			new SysConstraintEntry(identityNumber, xtId++, cb.getCode(), "T", cb.getText()).insert();
		}// end while
		
		// Write a dependency for every function the trigger body calls
		i  = triggerDef.getCodeBuffers().elements();
		while(i.hasMoreElements())
		{
			CodeBuffer cb = (CodeBuffer) i.nextElement();
			collxnIEnumerator fs = cb.getFunctions().elements();
			while(fs.hasMoreElements())
			{
				FunctionNode callFun = (FunctionNode) fs.nextElement();
				// One row is written per call, so a function that is called twice gets two
				// dependency rows.
				new SysDependencyRow(callFun.getTarget().getReference().getObjectId(), identityNumber).insert();
			}//end while
		
		}//end while
	
	}
	
	public int getCommandId()
	{
		return 14;
	}

	public TableReference2 getTriggerDef()
	{
		return triggerDef;
	}

	private String joinColumnNames(collxnVector allCols)
			throws dbexcpException
	{
			String colNameResults = new String();
			collxnIEnumerator i = allCols.elements();
			for (; i.hasMoreElements();)
			{
				CodeBuffer cb = (CodeBuffer) i.nextElement();
				colNameResults = colNameResults + " " + cb.getText();
			}

			return colNameResults;
	}

	private sessionManager lookupSessionManager()
	{
		return sessionManager.getSessionManager();
	}


}
