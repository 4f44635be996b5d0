package com.taldevex.command;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.buffer.bufferRange;
import com.taldevex.call.callCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defTrigger;
import com.taldevex.delete.deleteCommand;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expCorrelation;
import com.taldevex.exp.expIOperator;
import com.taldevex.exp.expInterface;
import com.taldevex.insert.insertCommand;
import com.taldevex.ref.refReferentialAction;
import com.taldevex.ref.refTable;
import com.taldevex.ref.refTrigger;
import com.taldevex.set.setInterface;
import com.taldevex.setassign.setassignCommand;
import com.taldevex.signal.signalCommand;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableField;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.update.updateCommand;
import com.taldevex.util.utilSQL;
import com.taldevex.values.valuesCommand;
import com.taldevex.wal.walLSN;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class commandDML extends commandDMLDQL
{

    // Default Constructor
    public commandDML()
    {
        // Always non-null, unlike the marker list in commandBase.
        m_RIVerifySet = new collxnVector();
    }

    /**
    * Add Verify RI to the RI Set
    *
    */
    public void addVerifyRISet(refReferentialAction referentialAction)
    {
        m_RIVerifySet.addElement(referentialAction);
    }

    /**
    * Public get to the RISet
    *
    * @return setInterface object
    */
    public setInterface getRISet()
    {
        return m_RISet;
    }

    /**
    * Public get to the RI Verify Set
    *
    * @return collxnVector class
    */
    public collxnVector getRIVerifySet()
    {
        return m_RIVerifySet;
    }

    /**
    * Public get to the Row
    *
    * @return tableRow object
    */
    public tableRow getRow()
    {
        // Needs setTable to have been called first, otherwise a NullPointerException follows.
        return m_Table.getRow();
    }

    /**
    * Public get to the Table
    *
    * @return refTable object
    */
    public refTable getTable()
    {
        return m_Table;
    }

    /**
    * Public get to the TableAccess
    *
    * @return tableAccess object
    */
    public tableAccess getTableAccess()
    {
        return m_Table.getTableAccess();
    }

    /**
    * Releases the resources held by the table.
    */
    public void releaseResources()
        throws dbexcpException
    {
        // Overrides the query-expression release in commandDMLDQL, so the query expression is not
        // released here.
        m_Table.releaseResources();
    }

    /**
    * Public set for the RI Set object
    *
    */
    public void setRISet(setInterface risetObj)
    {
        m_RISet = risetObj;
    }

    /**
    * Public set for the table object.
    *
    */
    public void setTable(refTable table)
    {
        m_Table = table;
    }

    /**
     * The existence check runs only when the lock call returns true. When the transaction holds a
     * log switch for the table, any command other than INSERT fails with 25417, and an INSERT
     * takes an additional lock of mode 5.
     */
    public void lockAndCheckTableExistence(refTable refTableObj, tableAccess tableAccessObj, byte lock, transxnBase txn, int commandId)
        throws dbexcpException
    {
        if(tableAccessObj.getTableLock(lock, txn))
        {
			// If the transaction has a log switch for this table, only an
			// INSERT may go on, after taking a further table lock.
			if(txn.getTableLogSwitch(tableAccessObj.getPageId()) != null)
			{
				if(commandId!=commandConstants.INSERT)
					throw new dbexcpException(dbexcpException.dbexcpStmtNotAllowed);
			else    		
				tableAccessObj.getTableLock((byte) 5, txn);
			}
            refTableObj.checkTableExistence();
        }
    }

    /**
     * Row-level after triggers get their CALL arguments from the row with the flag false, unlike
     * the before triggers. A body kept as text is compiled with the row's old and new values.
     * CALL, SIGNAL, VALUES, DELETE, INSERT, SELECT and UPDATE may appear in the body.
     */
    protected void processAfterRowTriggers(collxnIEnumerator triggerListEnum, tableRow rowObj)
        throws dbexcpException
    {
        while(triggerListEnum.hasMoreElements())
        {
            refTrigger refTriggerObj = (refTrigger)triggerListEnum.nextElement();
            if(processSearchCondition(refTriggerObj, rowObj,false))
            {
                collxnIEnumerator bodyListEnum = refTriggerObj.getTriggerBody().elements();
                while (bodyListEnum.hasMoreElements())
                {
                    // Get the command from the trigger body
                    Object bodyObj = bodyListEnum.nextElement();
                    commandInterface commandObj = (bodyObj instanceof String) ?
                        compileRowStatement(refTriggerObj.getTrigger(), (String)bodyObj, rowObj, false) : (commandInterface)bodyObj;
                    // Any other command id, including 0 from the base class, aborts the whole
                    // statement with 25000.
                    if(commandObj.getCommandId() == commandConstants.CALL)
                    {
						((callCommand)commandObj).setArgumentValues(rowObj, false);
                        ((callCommand)commandObj).execute();
                    }
                    else if(commandObj.getCommandId() == commandConstants.SIGNAL)
                        ((signalCommand)commandObj).execute();
                    else if(commandObj.getCommandId() == commandConstants.VALUES)
                        ((valuesCommand)commandObj).execute();
                    else if((commandObj.getCommandId() == commandConstants.DELETE) ||
                            (commandObj.getCommandId() == commandConstants.INSERT) ||
                            (commandObj.getCommandId() == commandConstants.SELECT) ||
                            (commandObj.getCommandId() == commandConstants.UPDATE))
                    {
                        executeBodyStatement(commandObj);
                        commandObj.releaseResources();
                    }
                    else
                    {
                        Object[] args = { new String("Attempted to execute an illegal statement within a SQL Trigger")};
                        throw new dbexcpException(dbexcpException.dbexcpRuntimeExecution, args);
                    }
                }
            }
        }
    }

    /**
     * Statement-level after triggers: the condition is tested without a row, and the body may also
     * run DML, whose resources are released right after each execution.
     */
    protected void processAfterTableTriggers(collxnIEnumerator triggerListEnum, Object param)
        throws dbexcpException
    {
        while(triggerListEnum.hasMoreElements())
        {
            refTrigger refTriggerObj = (refTrigger)triggerListEnum.nextElement();
            if(processSearchCondition(refTriggerObj, null, false))
            {
                collxnIEnumerator bodyListEnum = refTriggerObj.getTriggerBody().elements();
                while (bodyListEnum.hasMoreElements())
                {
                    // Get the command from the trigger body
                    // And apply the rules for this command
                    commandInterface commandObj = (commandInterface)bodyListEnum.nextElement();
                    if(commandObj.getCommandId() == commandConstants.CALL)
                    {
                        ((callCommand)commandObj).execute();
                    }
                    else if(commandObj.getCommandId() == commandConstants.SIGNAL)
                    {
                        ((signalCommand)commandObj).execute();
                    }
                    else if(commandObj.getCommandId() == commandConstants.VALUES)
                    {
                        ((valuesCommand)commandObj).execute();
                    }
                    else if(commandObj.getCommandId() == commandConstants.SETASSIGN)
                    {
                        ((setassignCommand)commandObj).execute();
                        ((setassignCommand)commandObj).getArgumentValues();
                    }
                    else if (commandObj.getCommandId() == commandConstants.DELETE)
                    {
                        executeBodyStatement(commandObj);
                        ((deleteCommand)commandObj).releaseResources();
                    }
                    else if (commandObj.getCommandId() == commandConstants.INSERT)
                    {
                        executeBodyStatement(commandObj);
                        ((insertCommand)commandObj).releaseResources();
                    }
                    else if (commandObj.getCommandId() == commandConstants.UPDATE)
                    {
                        executeBodyStatement(commandObj);
                        ((updateCommand)commandObj).releaseResources();
                    }
                    else if (commandObj.getCommandId() == commandConstants.SELECT)
                    {
                        commandObj.execute();
                        commandObj.releaseResources();
                    }
                    else
                    {
                        Object[] args = { new String("Attempted to execute an illegal statement within a SQL Trigger")};
                        throw new dbexcpException(dbexcpException.dbexcpRuntimeExecution, args);
                    }
                }
            }
        }
    }

    /**
     * Before triggers may rewrite the row through SET assignments. outRow is the same object as
     * row, so the changes are made in place.
     */
    protected tableRow processBeforeTriggers(collxnIEnumerator triggerListEnum, tableRow row)
        throws dbexcpException
    {
        tableRow outRow = row;

        // A column the UPDATE does not assign still holds the previous row's old value as its
        // update value, from that row's write; each row's new values start from its own.
        collxnIEnumerator fields = (getCommandId() == commandConstants.UPDATE) ?
            row.elements() : collxnVector.m_nullEnum;
        while (fields.hasMoreElements())
        {
            tableField field = (tableField)fields.nextElement();
            if (!assigns(row.convtFieldNumToColId(field.getFieldNumber())))
                field.setUpdateValue(null);
        }

        int colPosition = 0;
        while(triggerListEnum.hasMoreElements())
        {
            refTrigger refTriggerObj = (refTrigger)triggerListEnum.nextElement();
            if(processSearchCondition(refTriggerObj, row, true))
            {
                collxnIEnumerator bodyListEnum = refTriggerObj.getTriggerBody().elements();
                while (bodyListEnum.hasMoreElements())
                {
                    // Get the command from the trigger body
                    Object bodyObj = bodyListEnum.nextElement();
                    commandInterface commandObj = (bodyObj instanceof String) ?
                        compileRowStatement(refTriggerObj.getTrigger(), (String)bodyObj, row, true) : (commandInterface)bodyObj;
                    if(commandObj.getCommandId() == commandConstants.CALL)
                    {
                        ((callCommand)commandObj).setArgumentValues(row, true);
                        ((callCommand)commandObj).execute();
                    }
                    else if(commandObj.getCommandId() == commandConstants.SIGNAL)
                        ((signalCommand)commandObj).execute();
                    else if(commandObj.getCommandId() == commandConstants.VALUES)
                        ((valuesCommand)commandObj).execute();
                    else if(commandObj.getCommandId() == commandConstants.SETASSIGN)
                    {
                        // Set argument values from the row, then run the assignment
                        ((setassignCommand)commandObj).setArgumentValues(row, true);
                        ((setassignCommand)commandObj).execute();
                        // Each assignment result is copied into the row after the SET executes, so
                        // later body statements and conditions see the new values.
                        collxnIEnumerator assignListEnum= ((setassignCommand)commandObj).getAssignList().elements();
                        while(assignListEnum.hasMoreElements())
                        {
                            expAssign assignExpObj = (expAssign)assignListEnum.nextElement();

                            // Read the expression assign and set the row if target is a column
                            if(assignExpObj.getTargetOperand() instanceof expColumn)
                            {
                                expColumn columnExpObj = (expColumn)assignExpObj.getTargetOperand();
                                colPosition = columnExpObj.getColumnId();
                                // INSERT writes the plain field value. Other commands write the
                                // update value, which keeps the original value available.
                                if(getCommandId() == commandConstants.INSERT) {
                                    outRow.setFieldValue(colPosition, assignExpObj.getResultBuffer());
                                } else {
                                    outRow.setFieldUpdateValue(colPosition,assignExpObj.getResultBuffer());
                                }
                            }
                        }
                    }
                    else
                    {
                        Object[] args = { new String("Attempted to execute an illegal statement within a SQL Trigger")};
                        throw new dbexcpException(dbexcpException.dbexcpRuntimeExecution, args);
                    }
                }
            }
        }
        return outRow;
    }

    /**
     * Runs before fetching, so every column targeted by a trigger SET is present in the row, and
     * only for INSERT and UPDATE. Search conditions are not evaluated here.
     */
    protected void processBeforeFetch(collxnIEnumerator triggerListEnum, tableRow row)
        throws dbexcpException
    {
        // Add each column assigned by a trigger SET statement to the row.
        expInterface expObj = null;
        int colPosition = 0;
        while (triggerListEnum.hasMoreElements() == true)
        {
            refTrigger refTriggerObj = (refTrigger)triggerListEnum.nextElement();
            collxnIEnumerator bodyListEnum = refTriggerObj.getTriggerBody().elements();
            while (bodyListEnum.hasMoreElements() == true)
            {
                // Get the command from the trigger body; a body kept as text is no SET
                Object bodyObj = bodyListEnum.nextElement();
                if((bodyObj instanceof commandInterface) &&
                   (((commandInterface)bodyObj).getCommandId() == commandConstants.SETASSIGN))
                {
                    collxnIEnumerator assignListEnum= ((setassignCommand)bodyObj).getAssignList().elements();
                    while(assignListEnum.hasMoreElements())
                    {
                        expAssign assignExpObj = (expAssign)assignListEnum.nextElement();
                        // Read the expression assign and read the target operand
                        expObj = assignExpObj.getTargetOperand();
                        // if it's a column, add it to the row
                        if(expObj instanceof expColumn)
                        {
                            expColumn columnExpObj = (expColumn)expObj;
                            colPosition = columnExpObj.getColumnId();
                            // Only do this if we are in an insert or update
                            if((getCommandId() == commandConstants.INSERT) ||
                               (getCommandId() == commandConstants.UPDATE))
                            {
                               row.addField(colPosition);
                            }
                        }
                    }
                }
            }
        }
    }

    // Private methods

    /**
     * Runs a trigger body's statement. A DML statement marks its own beginning; the firing
     * statement's is put back, so that undoing the firing statement undoes its triggers' work too.
     */
    private void executeBodyStatement(commandInterface commandObj)
        throws dbexcpException
    {
        walLSN stmtBegin = getCurrentTransaction().getStmtBeginLSN();
        try
        {
            commandObj.execute();
        }
        finally
        {
            getCurrentTransaction().setStmtBeginLSN(stmtBegin);
        }
    }

    /**
     * Compiles a row trigger's statement with each column of the trigger's old or new row replaced
     * by a marker cast to the column's type, bound to its value in the row. Quoted text is left as
     * it is.
     */
    private commandInterface compileRowStatement(defTrigger trigger, String text, tableRow row, boolean before)
        throws dbexcpException
    {
        StringBuffer sql = new StringBuffer();
        Vector values = new Vector();
        String[] parts = text.split("'", -1);
        for (int k = 0; k < parts.length; k++)
        {
            if (k % 2 == 1)
            {
                sql.append('\'').append(parts[k]).append('\'');
                continue;
            }
            Matcher m = Pattern.compile("(\\w+)\\.(\\w+)", Pattern.UNICODE_CHARACTER_CLASS).matcher(parts[k]);
            int last = 0;
            while (m.find())
            {
                boolean isOld = m.group(1).equalsIgnoreCase(trigger.getOldRowValue());
                if (!isOld && !m.group(1).equalsIgnoreCase(trigger.getNewRowValue()))
                    continue;
                defColumn column = getTable().getTableDef().getColDefOf(m.group(2).toUpperCase());
                if (column == null)
                {
                    Object[] args = {m.group(0), new Integer(1)};
                    throw new dbexcpException(dbexcpException.dbexcpColumnNotFoundInTable, args);
                }
                bufferRange value = getRowValue(row, column.getColumnId(), isOld, before);
                dtInterface data;
                switch (column.getColumnType())
                {
                    case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 50:
                        data = new dtNumber();
                        break;
                    case 91: case 92: case 93:
                        data = new dtDateTime();
                        break;
                    default:
                        data = new dtString();
                }
                sql.append(parts[k].substring(last, m.start()));
                sql.append(utilSQL.castMarker(column.getColumnType(), column.getColumnLength(), column.getColumnScale()));
                data.setSQLType(column.getColumnType());
                data.setScale(column.getColumnScale());
                data.setBufferRange(value);
                values.addElement(data);
                last = m.end();
            }
            sql.append(parts[k].substring(last));
        }
        return new compileMain(sql.toString()).compile(values);
    }

    /**
     * A column's old or new value in a trigger's row. Before an UPDATE writes the row, a changed
     * column holds its old value as the value and the new one as the update value; after the
     * write, an assigned column still does, while a column only a BEFORE trigger set holds them
     * the other way. INSERT and DELETE rows hold the one value.
     */
    private bufferRange getRowValue(tableRow row, int columnId, boolean isOld, boolean before)
        throws dbexcpException
    {
        if ((isOld != (before || assigns(columnId))) && (row.getFieldUpdateValue(columnId) != null))
            return row.getFieldUpdateValue(columnId);
        return row.getFieldValue(columnId);
    }

    /** Whether the statement is an UPDATE that assigns the column. */
    private boolean assigns(int columnId)
        throws dbexcpException
    {
        collxnIEnumerator assignEnum = (getCommandId() == commandConstants.UPDATE) ?
            ((commandInsertUpdate)this).getAssignList().elements() : collxnVector.m_nullEnum;
        while (assignEnum.hasMoreElements())
            if (((expAssign)assignEnum.nextElement()).getColumnId() == columnId)
                return true;
        return false;
    }

    private boolean processSearchCondition(refTrigger refTriggerObj, tableRow row, boolean before)
        throws dbexcpException
    {
        dtBoolean dtBooleanObj = null;
        bexpInterface bexpObj;
        collxnIEnumerator searchListEnum = refTriggerObj.getSearchCondition().elements();
        // Stays true while no operand has been taken from the row
        boolean processFlag = true;
        // There is a condition , so iterate through it.
        while(searchListEnum.hasMoreElements())
        {
            bexpObj = (bexpInterface)searchListEnum.nextElement();
            // Each operand of the expression and of the operators under it (OR, NOT, arithmetic)
            collxnVector operators = new collxnVector();
            operators.addElement(bexpObj);
            for(int k=0; k<operators.size(); k++)
            for(int ktr=0; ktr<((expIOperator)operators.elementAt(k)).getNumberOfOperands(); ktr++)
            {
                expIOperator operator = (expIOperator)operators.elementAt(k);
                // If the operand is a column , then get the value from the inserted row
                expInterface expObj = operator.getOperand(ktr);
                if(expObj instanceof expIOperator)
                    operators.addElement(expObj);
                // If its a column, get the value from the inserted row and
                // set the operand.
                if((expObj instanceof expColumn) && (row != null))
                {
                    expColumn expColObj = (expColumn)expObj;
                    // Swapping the operand in place means the trigger's condition tree keeps the
                    // correlation on later calls, and the instanceof check then no longer matches
                    // it.
                    expCorrelation expCorrObj = new expCorrelation((expColumn)expObj);
                    expCorrObj.setDefAndTabRef(
                    ((expColumn)expObj).getColumnRef().getRefDefColumn(),
                    ((expColumn)expObj).getColumnRef().getTableRef());
                    // Set the flag to false.
                    processFlag = false;
                    dtInterface dtObj = null;
                    // The data holder is chosen by the SQL type code; unknown codes fall back to a
                    // string.
                    switch(expCorrObj.getSQLDataType())
                    {
                        case 1 :
                        case 12 :
                        {
                            dtObj = new dtString();
                            break;
                        }
                        case 2 :
                        case 3 :
                        case 4 :
                        case 5 :
                        case 6 :
                        case 7 :
                        case 8 :
                        case 50 :
                        {
                            dtObj = new dtNumber();
                            break;
                        }
                        case 16 :
                        {
                            dtObj = new dtBoolean();
                            break;
                        }
                        case 30 :
                        case 40 :
                        {
                            dtObj = new dtLob();
                            break;
                        }
                        case 91 :
                        case 92 :
                        case 93 :
                        {
                            dtObj = new dtDateTime();
                            break;
                        }
                        default:
                        {
                            dtObj = new dtString();
                            break;
                        }
                    }
                    // Set the value from the inserted row
                    int columnId = expCorrObj.getColumnId();
                    // A column of the trigger's old row reads its old value, any other its new one.
                    dtObj.setBufferRange(getRowValue(row, columnId,
                        expColObj.getTableName().getStringValue().equalsIgnoreCase(refTriggerObj.getTrigger().getOldRowValue()), before));
                    dtObj.setSQLType(expCorrObj.getSQLDataType());
                    expCorrObj.setData(dtObj);
                    operator.setOperand(ktr, expCorrObj);
                }
            }
            // Now evaluate the expression.
            bexpObj.evaluate();
            // Get the dt.
            dtBooleanObj = (dtBoolean)bexpObj.getData();
            if((dtBooleanObj.isNull()) || (dtBooleanObj.getBooleanValue() == false))
            {
                return false;
            }
        }
        // Without row values, use the search condition's own result
        if(processFlag)
        {
            return refTriggerObj.getSearchCondition().isTrue();
        }
        return true;
    }

    // Member Variables
    private refTable m_Table;
    // The search set for foreign keys
    private setInterface m_RISet;
    // The verify RI referential actions
    private collxnVector m_RIVerifySet;
}
