package com.taldevex.setassign;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WriteCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.TargetColumnExpression;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.table.ColumnMap;

/**
 * The SET assignment command.
 */

public class SetAssignCommand extends WriteCommand {

    public SetAssignCommand() throws dbexcpException {
    }

    public void execute() throws dbexcpException {
    }

    public int getCommandId() {
        // Command id 27 identifies this command type.
        return 27;
    }

    public void applyToTable(ColumnMap tableColumnMap, int opcode) throws dbexcpException {

		// bind all the select expressions
		QueryExpression queryExpr = (QueryExpression)getQueryExpression();
		// Select expressions are bound before the column types are read below.
		queryExpr.bind(getBindContext(), false, false);

		// Iterate through the column expressions and apply
		// assignments according to the opcode.  	
		collxnIEnumerator enumer = getColumns().elements();
		while (enumer.hasMoreElements()) {
			TargetColumnExpression ce = 
				(TargetColumnExpression)enumer.nextElement();
	
			// The length and storage type are computed for each target before the column map is
			// changed.
			ce.computeLength();

			ce.setStorageType(ce.getDataType().getStorageType());

    		switch (opcode) {
    			// Opcode 2 clears the column and then sets it again with the new type.
    			case 2: 
					tableColumnMap.clearColumn(
						ce.getColumnIndex(), 
						ce.getDataType());
					break;

				// Opcode 4 only sets the column.
				case 4:
					break;

	    		default:
    		 	// Any other opcode leaves the column map unchanged for this target.
    		 	continue;	
    		}
			tableColumnMap.setColumn(
				ce.getColumnIndex(), 
				ce.getDataType());
		}
   }

   public void finish() throws dbexcpException {	
	}

   /**
    * Marks as assigned each reference whose table column index equals the column index of some
    * target. A reference can be marked once for each matching target.
    */
   public void markAssigned(collxnVector targets) throws dbexcpException {
   		// Create an enumerator for the column list.
		collxnIEnumerator targetEnum = getColumns().elements();
		collxnIEnumerator refEnum = null;

		int columnIndex = 0;
		ColumnExpression refExpr = null;
					
		// Traverse the column expression list.	
		while (targetEnum.hasMoreElements()) {
			// Get the next expression
			columnIndex = 
				((TargetColumnExpression)targetEnum.nextElement()).getColumnIndex();
			refEnum = targets.elements();
			// Traverse the target list.
			while (refEnum.hasMoreElements()) {
				refExpr = (ColumnExpression)refEnum.nextElement();
				if (columnIndex == refExpr.getTableColumnIndex()) {
					// mark the reference as assigned
					refExpr.setAssigned(true);
				}
			}
		}
   }
}
