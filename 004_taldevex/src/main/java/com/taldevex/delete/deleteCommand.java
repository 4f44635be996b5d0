package com.taldevex.delete;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDML;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtLob;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expInterface;
import com.taldevex.qexp.qexpBase;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.ref.refReferentialAction;
import com.taldevex.ref.refTable;
import com.taldevex.ri.riConstants;
import com.taldevex.set.setIndexScan;
import com.taldevex.set.setInterface;
import com.taldevex.set.setJoin;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableField;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;

/**
 *
 *  The DeleteCommand class implements the DELETE Dml command. It either
 *  deletes all rows from the base table or deletes qualified rows
 *
 */

public class deleteCommand extends commandDML {
    /**
     * Assigned at the start of every execute(); executeRI reads it for updateRow, so it only holds
     * the transaction once execute() has set it.
     */
    private transxnBase m_Txn;

    /** Deleted rows whose children the plan does not reach, each as {action to run, copy}. */
    private collxnVector m_Cascaded = new collxnVector();

	/**
	* Execute the DELETE command
	*/
    public void execute() throws dbexcpException {

        tableAccess   table   = getTableAccess();
        collxnIEnumerator xent = null;
        collxnIEnumerator yent = null;
        collxnIEnumerator zent = null;
        qexpQueryBlock    qexpBlock = (qexpQueryBlock) getQueryExp();

        m_Txn = getCurrentTransaction();

        // These two checks sit outside the try, so failing them neither rolls back the statement
        // nor runs the finally releases.
        if (m_Txn.isReadOnly())
            throw new dbexcpException(dbexcpException.dbexcpStmtNotAllowed);

        // A DELETE is refused when the transaction has a log switch recorded for the target
        // table's page id.
        if (m_Txn.getTableLogSwitch(table.getPageId()) != null)
            throw new dbexcpException(dbexcpException.dbexcpDataLogOff);

        // Set before any change so that rollbackStmt in the catch has this statement's starting
        // point.
        m_Txn.setStmtBeginLSN();

        try {

            // Reset so the zero-rows test in the finally reflects only this execution.
            setRowsAffected(0);
            table.prepareForDelete();

            lockAndCheckTableExistence(getTable(), table,
                      (byte) 2, m_Txn, commandConstants.DELETE);

            qexpBlock.lockTablesInQueryBlock(qexpBlock, false, m_Txn);

            // put x lock on every ri update table
            // Check if every ri update table should exist
            //
            xent = ((qexpQueryBlock) getQueryExp()).getRIUpdateTables().
                                                                   elements();
            // Rows in each RI update table may be changed by referential actions, so each is
            // locked like the target and prepared for delete.
            while(xent.hasMoreElements()){
                refTable ref = (refTable) xent.nextElement();
                lockAndCheckTableExistence(ref, ref.getTableAccess(),
                                    (byte) 2, m_Txn, commandConstants.DELETE);
                ref.getTableAccess().prepareForDelete();
            }

            // put s lock on every ri verify table
            // Check if every ri verify table should exist
            //
            xent = ((qexpQueryBlock) getQueryExp()).getRIVerifyTables().
                                                                   elements();
            // Verify tables are only read, so they are locked for SELECT and not prepared for
            // delete.
            while(xent.hasMoreElements()){
                refTable ref = (refTable) xent.nextElement();
                lockAndCheckTableExistence(ref, ref.getTableAccess(), (byte) 1,
                                       m_Txn, commandConstants.SELECT);
            }

            //
            // iterator over the select set, delete the row and
            // evaluate the qualifying rows and delete them
            //
            for (xent = getQueryExp().rows(); xent.hasMoreElements();){
                // The returned element is discarded; the current row is read through getRow() once
                // the enumerator has advanced.
                xent.nextElement();

                //
                // The X_TABLE lock promotion is done here
                //
                table.promoteRowLock();
                // Before triggers may replace this row, and the replacement is what the after-row
                // triggers receive.
                tableRow tRow = getRow();

                collxnIEnumerator ent = ((qexpBase)getQueryExp()).getBTriggerConstraints().elements();

                if(ent.hasMoreElements())
                    tRow = processBeforeTriggers(ent, tRow);

                // Runs before deleteRow, while the current row's lob columns can still be
                // evaluated.
                deleteLobs();

                table.deleteRow();
                // Checks run after the row is deleted. VERIFYNOTEXISTS fails if any matching row
                // remains; VERIFYEXISTS fails if none is found.
                collxnVector RISet = getRIVerifySet() ;
                if( !RISet.isEmpty()) {
                    for(collxnIEnumerator vent = RISet.elements() ; vent.hasMoreElements() ;) {
                        refReferentialAction action = (refReferentialAction) vent.nextElement(); 

                        setInterface verifySet = action.getVerifySet();
                        // The check is skipped when any source operand of the join's index scan is
                        // null.
                        if(!((setIndexScan)((setJoin)verifySet).getJoinSet()).isAnyNullSourceOperand()) {
                            zent = verifySet.rows();
                            if (((action.getAction() == riConstants.RI_VERIFYNOTEXISTS)
                                        && zent.hasMoreElements())
                                    || ((action.getAction() == riConstants.RI_VERIFYEXISTS)
                                        && !zent.hasMoreElements())) {

                                // Released and nulled before throwing so the finally block does
                                // not release this enumerator a second time.
                                zent.releaseResources();
                                zent = null;

                                // Order is child schema, child table, parent schema, parent table.
                                String parms[] = new String[4];

                                parms[0] = action.getChildRefTable().getSchemaName().
                                     getStringValue();
                                parms[1] = action.getChildRefTable().getTableName().
                                     getStringValue();
                                parms[2] = action.getParentRefTable().getSchemaName().
                                     getStringValue();
                                parms[3] = action.getParentRefTable().getTableName().
                                     getStringValue();

                                throw new dbexcpException(
                                    dbexcpException.dbexcpRefIntegrityViolation,
                                    parms);
                            }

                            // Nulled for the same reason: the finally releases zent only when it
                            // is non-null.
                            zent.releaseResources();
                            zent = null;

                        }
                    }
                }

                if (getRISet() != null) {
                    // The actions run again for each row kept by executeRI, its values put in
                    // the row their set reads; this table's row gets its own values back after.
                    tableRow own = copyRow(getRow(), new tableRow());
                    m_Cascaded.removeAllElements();
                    setInterface riSet = getRISet();
                    for (int i = 0; i <= m_Cascaded.size(); i++) {
                        if (i > 0) {
                            Object[] kept = (Object[]) m_Cascaded.elementAt(i - 1);
                            refReferentialAction next = (refReferentialAction) kept[0];
                            copyRow((tableRow) kept[1], next.getParentRefTable().getRow());
                            riSet = next.getCascadeSet();
                        }
                        zent = riSet.rows();

                        while (zent.hasMoreElements()) {
                            // Iterating the set drives the referential actions.
                            zent.nextElement();
                        }

                        zent.releaseResources();
                        zent = null;
                    }
                    copyRow(own, getRow());
                }

                ent = ((qexpBase)getQueryExp()).getARowTriggerConstraints().elements();

                if(ent.hasMoreElements())
                    processAfterRowTriggers(ent, tRow);

                // Counted only after the checks, referential actions and after-row triggers for
                // this row have all succeeded.
                incrementRowsAffected();
            }

            // After-table triggers fire once per statement, even when no row was deleted; there is
            // no single row, so null is passed.
            collxnIEnumerator ent = ((qexpBase)getQueryExp()).getATableTriggerConstraints().elements();
            Object tRow = null;

            if(ent.hasMoreElements())
                processAfterTableTriggers(ent, tRow);
        }
        catch(Throwable e) {

            // Any failure rolls back the statement; one that is not a dbexcpException is raised
            // as one.
            recoveryManager r = recoveryManager.getRecoveryManager();

            r.rollbackStmt();

            if (e instanceof dbexcpException)
                throw (dbexcpException) e;
            throw new dbexcpException(dbexcpException.dbexcpRuntimeExecution, e.toString());
        }
        finally {

            if(xent != null)
               xent.releaseResources();

            if(yent != null)
               yent.releaseResources();

            if(zent != null)
               zent.releaseResources();

            // Under a serializable transaction the locks are kept here rather than released.
            if(!m_Txn.isSerializable()) {
                // The table lock is dropped only when nothing was deleted; a table with deleted
                // rows keeps it.
                if(getRowsAffected() == 0)
                    table.releaseTableLock();

                //
                // All locks acquired during this operation should be released. 
                //
                qexpBlock.releaseLocksInQueryBlock(qexpBlock);
            }

            // Runs on success and failure alike, after any rollback in the catch.
            table.releaseResources();
            qexpBlock.releaseTablesInQueryBlock(qexpBlock);
        }
    }

    /**
     * Retrieve the command implementation id
     * @return int
     *     The id representing this command implementation
     */
    public int getCommandId() {
        return  (commandConstants.DELETE);
    }

    /**
     * Execute the particular table delete as part of the
     * referential constraint checking for the base table
     * @param RITable     the referential table
     * @param index       the index of the referential action
     */
    public void executeRI(refTable RITable, int index) throws dbexcpException {
       tableAccess   table = RITable.getTableAccess();

       // index selects the action from the query block's referential integrity vector.
       refReferentialAction riAction = (refReferentialAction)
           ((qexpQueryBlock) getQueryExp()).getRefIntegrityVec().elementAt(index);

       // An action without a cascade where is a rule below a cascade: its row still references a
       // row the cascade deleted or changed.
       if (riAction.getCascadeWhere() == null)
           throw new dbexcpException(dbexcpException.dbexcpRefIntegrityViolation, new String[] {
               RITable.getSchemaName().getStringValue(), RITable.getTableName().getStringValue(),
               riAction.getParentRefTable().getSchemaName().getStringValue(),
               riAction.getParentRefTable().getTableName().getStringValue()});

       // Promoted before the referencing row is read and then deleted or updated.
       table.promoteRowLock();

       tableRow row = RITable.getTableAccess().getRow();

       // With an assign list the referencing row is updated; with none it is deleted in the else
       // branch.
       collxnVector assigns = riAction.getAssigns();
       int hasNullValue = 0;
       int hasModifiedValue = 0;

       if(assigns != null) {
           collxnIEnumerator ent = assigns.elements();

           while (ent.hasMoreElements()) {
               expAssign assign = (expAssign) ent.nextElement();
               assign.evaluate();
               row.setFieldUpdateValue(assign.getColumnId(),
                                               assign.getResultBuffer());
               // hasModifiedValue becomes 1 as soon as one assigned value differs from the stored
               // value; only then is the row written, but it is verified either way.
               if( row.getFieldValue(assign.getColumnId()).compareTo(
                                       assign.getResultBuffer()) != 0)
                   hasModifiedValue = 1;

               // Any null result skips the parent verification below.
               if(assign.getResultBuffer().isNull()) {
                   hasNullValue = 1;
               }
           }

           if(hasModifiedValue == 1) {
               RITable.getTableAccess().promoteRowLock(); 
               RITable.getTableAccess().updateRow(m_Txn);
           }

           //
           // Verify ri
           //
           if(hasNullValue == 0 && riAction.getVerifySet() != null) {
               collxnIEnumerator zent = riAction.getVerifySet().rows();

               // At least one parent row must match; otherwise error 85000 is raised with the
               // same parameter order as in execute().
               if (zent.hasMoreElements()) {
                   zent.nextElement();  // execution
                   zent.releaseResources();
               }
               else {
                   zent.releaseResources();

                   String parms[] = new String[4];

                   parms[0] = riAction.getChildRefTable().getSchemaName().
                           getStringValue();
                   parms[1] = riAction.getChildRefTable().getTableName().
                           getStringValue();
                   parms[2] = riAction.getParentRefTable().getSchemaName().
                           getStringValue();
                   parms[3] = riAction.getParentRefTable().getTableName().
                           getStringValue();

                   throw new dbexcpException(
                       dbexcpException.dbexcpRefIntegrityViolation, parms);
               }
           }

           if(hasModifiedValue == 1) {
               // The update leaves the field holding the new value, which the parent check above
               // reads; swapping the two buffers per column then gives the field back the old value
               // and the update buffer the new. Example: stored 5, assigned 7 gives field 5 and
               // update value 7.
               ent = assigns.elements();
               while (ent.hasMoreElements()) {
                   expAssign assign = (expAssign) ent.nextElement();

                   bufferRange intermediateBuf =
                       row.getFieldUpdateValue(assign.getColumnId());
                   row.setFieldUpdateValue(assign.getColumnId(),
                        row.getFieldValue(assign.getColumnId()));
                   row.setFieldValue(assign.getColumnId(), intermediateBuf);
               }
           }
       }
       else {
           // The actions on this table's children read one reference of it; a row deleted through
           // another is kept with the first of them for execute() to run.
           collxnVector actions = ((qexpQueryBlock) getQueryExp()).getRefIntegrityVec();
           for (int i = 0; i < actions.size(); i++) {
               refReferentialAction next = (refReferentialAction) actions.elementAt(i);
               if (next.getCascadeSet() != null && next.getParentRefTable().getTableDef().getTableId()
                                                   == RITable.getTableDef().getTableId()) {
                   if (next.getParentRefTable() != RITable)
                       m_Cascaded.addElement(new Object[] {next, copyRow(row, new tableRow())});
                   break;
               }
           }
           table.deleteRow();
       }
    }

    /**
     * Return the type check array.
     *
     * @return Object[]
     *     The type check array
     */
    public Object[] getTypeCheckArray() {
        Object[] typeCheckArray = new Object[1];
        typeCheckArray[0] = getQueryExp();
        return typeCheckArray;
    }

    // Puts copies of the values of one row's fields in another and returns that one.
    private static tableRow copyRow(tableRow from, tableRow to) throws dbexcpException {
        for (collxnIEnumerator e = from.elements(); e.hasMoreElements();) {
            tableField field = (tableField) e.nextElement();
            to.addField(field.getColumnNumber(),
                        field.getValue() == null ? null : field.getValue().makeCopy());
        }
        return to;
    }

    // Evaluates each lob column expression of the current row and deletes
    // the lob data that is stored outside the row's page.
    private void deleteLobs() throws dbexcpException {
        // The cast below assumes every expression yields a dtLob; deleteDefiner.defineAllColumns
        // adds expressions only for column types 30 and 40.
        collxnIEnumerator allExpressions = getQueryExp().expressions();
        while (allExpressions.hasMoreElements()) {
            expInterface exp = (expInterface) allExpressions.nextElement();
            exp.evaluate();
            // Null lobs, and lobs whose data fits in the page, need no separate delete.
            if (!(exp.getData().isNull()) && (((dtLob) exp.getData()).isDataFitInPage() == false))
                ((dtLob) exp.getData()).getLobAccess().deleteLob(getTable());
        }
    }
}
