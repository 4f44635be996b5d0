package com.taldevex.setassign;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expColumn;
import com.taldevex.qexp.qexpValues;
import com.taldevex.table.tableRow;

//
// Assignment command: evaluates assigned values and sets them into table row columns.
public class setassignCommand extends commandInsertUpdate
{
    
    public setassignCommand() throws dbexcpException
    {
    }
    
    // execute command.
    public void execute() throws dbexcpException
    {
    }

    // per-row processing.
    // row is the target table row.
    // mode selects whether the current value and the update value,
    // only the update value, or nothing is set in the row.
    public void execute(tableRow row, int mode) throws dbexcpException
    {
        // lock the tables referenced in subqueries
        ((qexpValues)getValues()).lockTablesInSubqueries(
            getCurrentTransaction());

        // set updated columns into the tuple.
        collxnIEnumerator columns = getAssignList().elements();
        while (columns.hasMoreElements())
        {
            expAssign assign = (expAssign)columns.nextElement();
            assign.evaluate();
            // Each row gets its own copy of the result buffer, so the value held for this
            // assignment does not share storage with the buffer that the next evaluation
            // overwrites.
            assign.setBufferRange(assign.getResultBuffer().makeCopy());
            switch (mode) 
            {
            // Mode 2 writes the new value into both the current row copy and the pending update,
            // so later reads of this row see the assigned value.
            case 2:
                // set value into current row copy
                row.setFieldValue(
                    assign.getColumnId(), 
                    assign.getResultBuffer());

                // set value for possible subsequent update
                row.setFieldUpdateValue(
                    assign.getColumnId(), assign.getResultBuffer());
                break;
            // Mode 4 records only the pending update value and leaves the current row copy
            // unchanged.
            case 4:
                row.setFieldUpdateValue(
                    assign.getColumnId(), 
                    assign.getResultBuffer());
                break;
                
            default:
                // nothing is set for other modes
                break;
            }
        }
    }

    public int getCommandId()
    {
        return 27;
    }

    public void releaseResources() throws dbexcpException
    {
    }

   /*
    * Set the Defer Errors flag on the columns that were assigned values in the case of 
    * a before-trigger stmt.  This allowes check constraints to be deferred.
    * @param table's column list
    */
    public void setDeferErrors(collxnVector columns) throws dbexcpException
    {
        collxnIEnumerator assignCols = 
            getAssignList().elements();
        collxnIEnumerator allCols = null;

        expAssign assignCol = null;
        expColumn expCol = null;
        int colid = 0;

        // With an empty assignment list no column is flagged.
        while (assignCols.hasMoreElements())
        {
            assignCol = (expAssign)assignCols.nextElement();
            colid = assignCol.getColumnId();
            allCols = columns.elements();
            // The table column list is scanned again for every assignment, so the cost is
            // assignments times columns; a column id that matches several entries flags all of
            // them.
            while (allCols.hasMoreElements())
            {
                expCol = (expColumn)allCols.nextElement();
                if (colid == expCol.getColumnId())
                    expCol.setBeforeTrigTargetFlag(true);
            }
        }
    }

}
