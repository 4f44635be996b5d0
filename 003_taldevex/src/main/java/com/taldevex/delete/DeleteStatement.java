/*
 * Runs a parsed DELETE. execute first refuses read-only transactions and tables that have a log
 * switch, and records the statement's begin LSN. It then prepares and checks the target table, the
 * sort-key tables and the constraint tables, and fires the input triggers. For each row the scope
 * yields, it fires triggers, binds LOB values, fills rowsets, checks constraints and drains the
 * group set. A dbexcpException undoes the statement and is rethrown, and the finally block always
 * releases scans and locks. applyReferentialAction handles a referenced row, and it uses the
 * transaction that execute stored.
 */
package com.taldevex.delete;

import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ConstraintCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.StreamValue;
import com.taldevex.exp.ColumnExpression2;
import com.taldevex.exp.Expression;
import com.taldevex.qexp.QueryNodeBase;
import com.taldevex.qexp.QueryScope;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.ref.ConstraintDef;
import com.taldevex.ref.QueryInputExpr;
import com.taldevex.ref.RowHandle;
import com.taldevex.set.GroupSpec;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableAccessor;
import com.taldevex.transxn.transxnBase;

/**
 * The executable DELETE statement.
 */
public class DeleteStatement extends ConstraintCommand{

    /**
     * Assigned only in execute; applyReferentialAction passes it to triggers and locks, so it
     * needs execute to have run on this object first.
     */
    private transxnBase tR;
    
    /**
     * Execute the delete command.
     *
     * <pre>
     *  Reject read-only transactions and logged tables
     *  Prepare and lock the target table and the tables it references
     *  fire statement-level before triggers
     *  for each row returned by the scope {
     *   fire row-level triggers
     *   apply pending LOB updates and release the row
     *   update the row set
     *   check referential constraints
     *   process the group set
     *   fire remaining row-level triggers
     *  }
     *  fire statement-level after triggers
     *  cleanup
     * </pre>
     */
 
    public void execute() throws dbexcpException {

        TableAccessor tA = getTableSpec();
        collxnIEnumerator iEnum = null;
        collxnIEnumerator sEnum = null;
        collxnIEnumerator cEnum = null;
        QueryScope qN = (QueryScope)getContext();

        // Get the transaction
        tR = getTransaction();
        // These two checks come before the try block, so their errors skip undoStatement and the
        // cleanup in finally.
        if (tR.isReadOnly()) {
            throw new dbexcpException(25417);
        }

        if (tR.getTableLogSwitch(tA.getTableId()) != null) {
            throw new dbexcpException(25418);
        }

        // Get the latest lsn before doing an update
        tR.setStmtBeginLSN();


        try {

            beginStatement(0);
            tA.prepareRows();
            // The target and every sort-key table are checked with the arguments (byte)2 and 3,
            // while constraint tables below use (byte)1 and 1.
            checkRowConstraint(getRowRef(),tA,(byte)2,tR,3);
            qN.applyTransaction(tR,false,false);

            // Check and prepare the tables of the sort keys
            iEnum = qN.getSortKeys().elements();

            while (iEnum.hasMoreElements()) {

                RowHandle lR = (RowHandle)iEnum.nextElement();
                checkRowConstraint(lR,lR.getAccess(),(byte)2,
                                   tR,3);
                lR.getAccess().prepareRows();
            }


            // Check the constraint tables
            iEnum = qN.getConstraints().elements();

            while (iEnum.hasMoreElements()) {
                RowHandle lR = (RowHandle)iEnum.nextElement();
                checkRowConstraint(lR,lR.getAccess(),(byte)1,
                                   tR,1);
            }

            // Input triggers fire once for the statement, and only when the context has inputs.
            collxnIEnumerator bEnum = ((QueryNodeBase)getContext()).getInputs().elements();
            if(bEnum.hasMoreElements()) {
                fireBeforeTriggers(tR,bEnum,null,null);
            }
            // iEnum now holds the row scan, and the finally block releases this enumerator.
            iEnum = qN.open();

            while (iEnum.hasMoreElements()) {

                // The element itself is unused; the current row is reached through tA and
                // getTableRef.
                iEnum.nextElement();
                tA.beginRow();
                // nC starts as the table reference and is replaced by the triggers' result when
                // sort-key triggers exist; later steps cast it to ColumnMap.
                Object nC = getTableRef();
                collxnIEnumerator kEnum = tA.getQueryNode().getSortKeys().elements();
                if (kEnum.hasMoreElements()) {
                    nC = fireAfterTriggers(tR,kEnum,(ColumnMap)nC,null);
                }

                // LOB values are bound to the row reference before the row's locks are released.
                applyPendingUpdates();
                tA.releaseLocks(tR);

                // Update any rowsets
                QueryInputExpr qie = (QueryInputExpr)tA.getQueryNode().getProjection();
                if (qie != null) {
                   qie.fillRowSet((ColumnMap)nC,false);
                }

                collxnVector cD = getConstraints();

                if (!cD.isEmpty()) {

                    collxnIEnumerator rEnum = cD.elements();
                    while (rEnum.hasMoreElements()) {
                        ConstraintDef rC = (ConstraintDef)rEnum.nextElement();

                        // Immediate constraints go to checkSetConstraint and skip the cardinality
                        // check; the others are checked against the current row nC.
                        if (isConstraintImmediate(rC.getDeferredState())) {
                            checkSetConstraint(rC.getDeferredState());
                            continue;
                        }
                        checkCardinality(rC,(ColumnMap)nC);
                    }

                }

                if (getSet() != null) {
                    collxnVector sD = null;
                    // Each pass reopens the set, takes its cache and queues it in sD, then copies
                    // the first queued row into nC and drops it. For example, a first cache of 2
                    // rows leaves sD with 1 row after one copy; the next pass with a null cache
                    // copies that row and leaves 0; the pass after that breaks.
                    while (true) {
                        sEnum = getSet().open();
                        sEnum.releaseResources();
                        collxnVector lV = ((GroupSpec)getSet()).getCache();
                        if ((lV == null) && ((sD == null) || (sD.size() == 0))) {
                            break;
                        }
                        if (sD == null) {
                            sD = lV;
                        }
                        else if (lV!= null) {
                            sD.addElements(lV);
                        }
                        if (sD.size() == 0) {
                            break;
                        }

                        ((ColumnMap)nC).assignFrom((ColumnMap)sD.elementAt(0));
                        sD.removeElementAt(0);
                    }
                }


                // The query node's constraint triggers run after the group set has been processed,
                // then finishRow closes the row.
                collxnIEnumerator tEnum = tA.getQueryNode().getConstraints().elements();
                if (tEnum.hasMoreElements())
                    fireTriggers(tR,tEnum,(ColumnMap)nC,null);
                finishRow();
            }


            collxnIEnumerator oEnum = ((QueryNodeBase)getContext()).getOutputs().elements();
            Object o = null;

            if (oEnum.hasMoreElements()) {
                // Output triggers fire once after all rows, with a null row argument.
                fireTriggers(tR,oEnum,o,null);
            }
        }
        catch (dbexcpException dE) {
            // Only dbexcpException triggers the undo; other exceptions pass through with just the
            // finally cleanup.
            RecoveryManager.getInstance().undoStatement();
            throw dE;
        }
        finally {
            if (cEnum != null) {
                cEnum.releaseResources();
            }

            if (iEnum != null) {
                iEnum.releaseResources();
            }

            if (sEnum != null) {
                sEnum.releaseResources();
            }

            // The statement is ended only when getNestingLevel() is 0, while scans, locks and the
            // scope are released at every level.
            if (getNestingLevel()==0)
                tA.endStatement();
            qN.releaseScans();
            tA.unlockAll();
            qN.finish();
            tA.getQueryNode().getInputs();
        }
    }

    public int getCommandId() {
        return 3;
    }
    
    /** Delete a row referenced in another table
     */
    public void applyReferentialAction(RowHandle rH, int refColumn) throws dbexcpException {

        // refColumn is used as a position in the scope's constraint list.
        ConstraintDef constraintD = (ConstraintDef)((QueryScope)getContext()).getConstraintList().elementAt(refColumn);
        collxnVector sV = constraintD.getCheckList();
        TableAccessor tA = rH.getAccess();
        ColumnMap nC = tA.getNewRow();

        // A target set with no check list is rejected with error 85000, which names the foreign
        // schema and table and then the primary schema and table.
        if ((constraintD.getTargetSet() != null) && (sV==null)) {
            String[] pN = {constraintD.getForeignTable().getSchemaToken().getStringValue(),
                           constraintD.getForeignTable().getNameToken().getStringValue(),
                           constraintD.getPrimaryTable().getSchemaToken().getStringValue(),
                           constraintD.getPrimaryTable().getNameToken().getStringValue()};
            throw new dbexcpException(85000,pN);
        }
        tA.beginRow();
        boolean nL = false;
        boolean sB = false;
        collxnIEnumerator cEnum = rH.getKeyColumns().elements();
        if (cEnum.hasMoreElements()) {
            nC = fireAfterTriggers(tR,cEnum,nC,null);
        }
        // Each check-list expression is evaluated and copied into the new row at its target
        // position. sB records a matching value and nL records a NULL assignment.
        if (sV != null) {
            cEnum = sV.elements();
            while (cEnum.hasMoreElements()) {
                ColumnExpression2 cC = (ColumnExpression2)cEnum.nextElement();
                cC.evaluate();

                nC.setColumnCopy(cC.getTargetSize(),cC.getDataBuffer());

                // Does this attribute update the selected key?
                if ((nC.getColumnValue(cC.getTargetSize())).compareTo(cC.getDataBuffer()) == 0) {
                    sB = true;
                }

				// Remember whether any column is set to NULL
				if (cC.getDataBuffer().isNull()) {
					nL = true;
				}
            }

            // When no value matched, the row is restarted and locked. Unless a NULL was assigned,
            // the target set must yield at least one row, otherwise error 85000 is raised.
            if (!sB) {
 
                tA.beginRow();
                tA.lockFor(tR);

                // Without a NULL value the target set must still yield a row
                if (!nL && constraintD.getTargetSet() != null) {

                    collxnIEnumerator rE = constraintD.getTargetSet().open();
                    if (!rE.hasMoreElements()) {
                        rE.releaseResources();
                        String[] pN = {constraintD.getForeignTable().getSchemaToken().getStringValue(),
                                       constraintD.getForeignTable().getNameToken().getStringValue(),
                                       constraintD.getPrimaryTable().getSchemaToken().getStringValue(),
                                       constraintD.getPrimaryTable().getNameToken().getStringValue()};
                        throw new dbexcpException(85000,pN);
                    }
                    rE.nextElement();
                    rE.releaseResources();
                }

                cEnum = sV.elements();

                // For each target column, the current buffer is saved, a copy of the current value
                // is stored, and then the saved buffer is put back as the value.
                while (cEnum.hasMoreElements()) {

                    ColumnExpression2 cC = (ColumnExpression2)cEnum.nextElement();
                    ByteStream bB = nC.getColumnBuffer(cC.getTargetSize());
                    nC.setColumnCopy(cC.getTargetSize(),nC.getColumnValue(cC.getTargetSize()));
                    nC.setColumnValue(cC.getTargetSize(),bB);
                }
            }
        }
        else {
            // With no check list, the row's locks are released and no column is changed.
            tA.releaseLocks(tR);
        }
        cEnum = rH.getConstraints().elements();
        if (cEnum.hasMoreElements()) {
            fireTriggers(tR,cEnum,nC,null);
        }
    }

    /**
     * Returns a one-element array holding the statement's context.
     */
    public Object [] getArguments() {
        Object [] p = new Object[1];
        p[0] = getContext();
        return p;
    }

    private void applyPendingUpdates() throws dbexcpException {

        collxnIEnumerator pEnum = getContext().expressionEnumerator();

        while(pEnum.hasMoreElements()) {
            Expression pR = (Expression)pEnum.nextElement();
            pR.resolve();
            // Empty values and LOB-null values are skipped. Any other value must be a StreamValue,
            // or the cast throws ClassCastException.
            if ((!pR.getValue().isEmptyValue())&&(!((StreamValue)pR.getValue()).isLobNull())) {
                ((StreamValue)pR.getValue()).getLob().setRowRef(getRowRef());
            }
        }
    }
    

}
