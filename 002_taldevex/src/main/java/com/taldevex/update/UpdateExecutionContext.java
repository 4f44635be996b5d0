/*
 * Runs a single-table UPDATE against the storage of its target table. execute() locks the target
 * table, the written tables and the read tables, then fires statement-level before triggers. It
 * then walks the query's row enumerator. For each row it applies the assignments, fires row
 * triggers, handles command and query references, logs the change, fills temp tables and fires
 * after-row triggers. A dbexcpException raised inside its main try rolls the statement back, and
 * its finally block releases enumerators, closes storage and reinitializes the query expression
 * for reuse. cascadeUpdate() copies a reference's parameter values into another table's current
 * row and reads the transaction field that execute() sets.
 */
package com.taldevex.update;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CommandBase;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.datatype.StreamValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.ScaledBinaryCall;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryNodeBase;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.ref.CommandRef;
import com.taldevex.ref.QueryRef;
import com.taldevex.ref.TableRef;
import com.taldevex.ref.TempTableRef;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TableRow;
import com.taldevex.transxn.transxnBase;

/**
 *
 * The <B>UpdateExecutionContext</B> class executes an Update SQL statement.
 *
 */
public class UpdateExecutionContext extends CommandBase {
    /**
     * Transaction Implementation
     */
    transxnBase transaction;

    /**
 * The constructor: create an instance.
 */
    public UpdateExecutionContext() {
        super();
    }

    // --- Implementation of abstract methods from CommmandBase
    /**
     * The executeCommand method performs the execution logic for this
     * Update command.
     */
    public void execute() throws dbexcpException {

        StorageInfo stgt = null;
        collxnIEnumerator iter = null;
        collxnIEnumerator riter = null;

        // The storage is fetched before the try block, so the finally block can flush, close and
        // reset it once the try has been entered.
        stgt = getStorageInfo();

        CompositeExpression qexp = (CompositeExpression)getQueryExpression();

        super.execute();

        // Get transaction for the Executor.
        transaction = getTransaction();

        // Set STMT Rollback marker.
        transaction.setStmtBeginLSN();

        // Anything thrown before this point leaves the method before this
        // try. For those, neither the statement rollback nor the releases in finally run.
        try {
            // The count restarts at zero on each execution, and the finally block reads it to
            // decide whether to flush storage.
            setUpdateCount(0);

            // Refuse a table whose log switch is set in this transaction.
            if(transaction.getTableLogSwitch(stgt.getRootPageNum()) != null)
                throw new dbexcpException(25418);

            // Mark Base Table Modified.
            stgt.markModified();

            // The target table is locked with the values (byte)2 and 4, the same pair used for
            // every other written table below; tables that are only read get (byte)1 and 1.
            lockTable(getTableRef(), stgt,
                                          (byte)2,
                                          transaction,
                                          4);

            // The current row is fetched here and again on every pass of the row loop. Row-level
            // before triggers may replace it.
            TableRow currowval = getCurrentRow();

            qexp.lockRows(transaction, false, false);

            // Lock all referenced tables for updates.
            collxnIEnumerator witer = ((CompositeExpression)getQueryExpression()).getWriteTableRefs().elements();

            // Each table the query writes is locked with the same values as the target, before any
            // row is enumerated.
            while(witer.hasMoreElements()) {
                TableRef intref = (TableRef)witer.nextElement();
                lockTable(intref,
                                                 intref.getTable(),
                                                 (byte)2,
                                                 transaction,
                                                 4);
            }

            // Lock all tables that are only read.
            collxnIEnumerator siter = ((CompositeExpression)getQueryExpression()).getReadTableRefs().elements();

            while(siter.hasMoreElements()) {
                TableRef intref = (TableRef)siter.nextElement();
                lockTable(intref,
                                                 intref.getTable(),
                                                 (byte)1,
                                                 transaction,
                                                 1);
            }

            collxnIEnumerator biter = ((QueryNodeBase)getQueryExpression()).getBeforeTriggers().elements();

            // Statement-level before triggers fire once, before the first row is fetched, so they
            // get a null row and only the assignment list.
            if(biter.hasMoreElements()) {
                fireBefore(
                                               transaction, biter, null, getAssignments());
            }

            // The enumerator is stored in iter so that the finally block can release it; if an
            // exception comes before this line, iter is still null and the release is skipped.
            iter = getQueryExpression().getRowEnumerator();

            while(iter.hasMoreElements()) {
                // The count is reset for each row and only records whether the values were already
                // exchanged for this row. Exchanging twice would swap the values back, so the
                // exchange before after-row triggers is skipped when it is 1.
                int count = 0;
                iter.nextElement();
                // The value returned by nextElement() is discarded; the row is read through
                // getCurrentRow() once the enumerator has advanced.
                currowval = getCurrentRow();

                stgt.checkRowLock((byte)6);
                CommandRef cmdref = null;
                // now, set the column values from source expressions.
                collxnIEnumerator list =
                        getAssignments().elements();

                while(list.hasMoreElements()) {
                    // Each assignment is evaluated, with any subquery source forced first. The
                    // value from getCollator() is then copied into the row column whose position
                    // getPrecision() gives.
                    ScaledBinaryCall bcall = (ScaledBinaryCall)list.nextElement();
                    // Force evaluation of all operands.
                    evaluateSubquery((ColumnExpression)bcall.getSource());

                    bcall.evaluate();

                    currowval.setValueCopy(bcall.getPrecision(),
                                           bcall.getCollator());
                }

                collxnIEnumerator it2 = stgt.getTableDef().createHandle().elements();
                // Row-level before triggers may return a different row, and that returned row is
                // used for every later step of this pass.
                if (it2.hasMoreElements())
                    currowval = fireBeforeRow(transaction, it2, currowval, getAssignments());

                // Handle the command references.
                QueryNodeBase qnode = (QueryNodeBase)getQueryExpression();

                collxnIEnumerator refs = qnode.getBindings().elements();

                // A binding whose key is deferred is queued with defer(), and is not processed
                // now; every other binding is processed immediately.
                while(refs.hasMoreElements()) {
                    cmdref = (CommandRef)refs.nextElement();

                    if (isDeferred(cmdref.getKey())) {
                        defer(cmdref.getKey());
                    } else {
                        processCommandRef(cmdref);
                    }
                }

                refs.releaseResources();

                // The update is logged once per row, after the assignments, before-row triggers
                // and command references have run.
                stgt.logUpdate(transaction);

                // Fill the temp tables with the current row.
                TempTableRef ttbl =
                        (TempTableRef)stgt.getTableDef().getPrimaryTempTable();
                // The row goes into the primary temp table with the flag true and into the
                // secondary one with false, whichever of the two exists.
                if(ttbl != null) {
                    ttbl.fillRowSet(currowval, true);
                }

                ttbl = (TempTableRef)stgt.getTableDef().getSecondaryTempTable();
                if(ttbl != null) {
                    ttbl.fillRowSet(currowval, false);
                }

                // When query refs or a related query exist, the values are exchanged here, and
                // count records that this has been done.
                if(!getQueryRefs().isEmpty() ||
                    getRelatedQuery() != null) {
                    count++;
                    exchangeRowValues(getAssignments().elements(),
                                                                currowval);
                }

                // now update indexes
                collxnVector qps = getQueryRefs();

                // For each query ref, the key columns of its index are compared between original
                // and current values, to skip index work when no key changed.
                if(!qps.isEmpty()) {
                    IndexDescriptor index;
                    QueryRef qnext;
                    collxnIEnumerator e = qps.elements();

                    while(e.hasMoreElements()) {
                        qnext = (QueryRef)e.nextElement();
                        index = qnext.getKeyColumn();

                        int cnt = index.getColumnCount();
                        int columnIndex;

                        BufferPage orig;
                        BufferPage newv;
                        int same = 0;

                        for(int i = 0; i < cnt; i++) {
                            columnIndex = index.getColumnId(i);

                            orig = currowval.getOriginalValue(columnIndex);
                            newv = currowval.getValueAt(columnIndex);

                            // A missing original value counts as unchanged. For a two-column key
                            // where only one column differs, same ends at 1 and the ref is
                            // processed; if neither differs, same reaches 2 and it is skipped.
                            if((orig != null ? orig.compareTo(newv) : 0) == 0) {
                                same++;
                            }
                        }

                        // All key columns match, so this ref needs no index work for this row.
                        if(same == cnt) {
                            // if column was indexed but not changed, ignore
                            continue;
                        }

                        // A deferred key is queued in the same way as the deferred command
                        // bindings above.
                        if (isDeferred(qnext.getKey())) {
                            defer(qnext.getKey());
                        } else {
                            processQueryRef(qnext, currowval);
                        }
                    }
                }

                // release the rows of the related query
                if(getRelatedQuery() != null) {
                    // The related query's rows are released at the end of each row pass, not once
                    // after the loop.
                    getRelatedQuery().getRowEnumerator().releaseResources();
                }

                collxnIEnumerator aiter = stgt.getTableDef().loadIndexes().elements();

                // After-row triggers come from loadIndexes(). The values are exchanged first only
                // if the query-ref step above has not done so for this row.
                if(aiter.hasMoreElements()) {
                    if(count == 0) {
                        exchangeRowValues(getAssignments().elements(),
                                                                    currowval);
                    }

                    fireAfter(
                                                   transaction,
                                                   aiter,
                                                   currowval,
                                                   getAssignments());
                }
                // Each enumerated row adds one to the count, whether or not any index or trigger
                // work ran for it.
                incrementUpdateCount();
            }

            collxnIEnumerator fiter = ((QueryNodeBase)getQueryExpression()).getAfterTriggers().elements();

            // Statement-level after triggers fire once after the last row, again with a null row.
            if(fiter.hasMoreElements()) {
                fireAfter(
                                               transaction, fiter, null, getAssignments());
            }
        } catch(dbexcpException cex) {
            // roll the statement back.
            RecoveryManager.getInstance().
                    rollbackStatement();
            // The statement is rolled back before the same exception is rethrown, so callers still
            // see the original error.
            throw cex;
        } finally {
            // release everything...
            if (iter != null) {
                // The enumerator is nulled after release, so the field is not released twice.
                iter.releaseResources();
                iter = null;
            }

            if (riter != null) {
                riter.releaseResources();
                riter = null;
            }

            // Storage is flushed here only when no row was updated.
            if (getUpdateCount() == 0) {
                // flush storage anyhow.
                stgt.flush();
            }

            // The query expression is released before the storage is closed. It is then
            // reinitialized, and the table definition is reset last.
            qexp.release();
            stgt.close();

            // Reinitialize the query expression here
            // so that it can be later reused.
            qexp.reinitialize();

            stgt.getTableDef().reset();
        }
    }

    /**
     * Works on the current row context of reftab. The upsert argument selects the entry of the
     * query expression's reference list whose parameters supply the assignments.
     */
    public void cascadeUpdate(TableRef reftab,
                                          int upsert)
                              throws dbexcpException {
        QueryRef qnext;
        TableRow tabrow;
        collxnIEnumerator step = null;

        try {
            tabrow = reftab.getTable().getRowContext();

            qnext = (QueryRef)((CompositeExpression)getQueryExpression()).
                        getReferenceList().elementAt(upsert);

            collxnVector lhs = qnext.getParameters();

            // A reference that has a sorter but no parameter list cannot be applied. It raises
            // 85000, naming the secondary and second table refs with their owners.
            if (qnext.getSorter() != null &&
                lhs == null) {
                String[] params = new String[4];
                params[0] = qnext.getSecondaryRef().getNameToken().
                        getStringValue();
                params[1] = qnext.getSecondaryRef().getOwnerToken().
                        getStringValue();
                params[2] = qnext.getTableRef2().getNameToken().
                        getStringValue();
                params[3] = qnext.getTableRef2().getOwnerToken().
                        getStringValue();
                throw new dbexcpException(
                        85000, params);
            }

            // The flag fnull becomes true if any copied value is null; a null value later stops
            // the sorter check.
            boolean fnull = false;
            boolean rown = true;

            if(lhs != null) {
                collxnIEnumerator iter = lhs.elements();

                while(iter.hasMoreElements()) {
                    ScaledBinaryCall wbcall =
                            (ScaledBinaryCall)iter.nextElement();
                    wbcall.evaluate();

                    // A parameter whose evaluated value from getCollator() is null is skipped, so
                    // it is neither copied nor counted as a change.
                    if(wbcall.getCollator() == null) {
                        continue;
                    }

                    // rown stays true only while every row value already equals the value copied in.
                    // Any difference makes the row be logged and exchanged below.
                    if(tabrow.getValueAt(wbcall.getPrecision()).compareTo(wbcall.getCollator()) != 0) {
                        rown = false;
                    }

                    tabrow.setValueCopy(wbcall.getPrecision(),
                                     wbcall.getCollator());

                    if(wbcall.getCollator().isNull()) {
                        fnull = true;
                    }
                }

                // Before-row triggers from getProjectionKeys() may replace tabrow, and the
                // replacement is what gets logged and exchanged.
                iter = reftab.getProjectionKeys().elements();

                if (iter.hasMoreElements()) {
                    tabrow = fireBeforeRow(transaction,
                            iter, tabrow, lhs);
                }

                // Only a row with at least one changed value is lock-checked, logged and
                // exchanged; an unchanged row skips straight to the after triggers.
                if(!rown) {
                    reftab.getTable().checkRowLock((byte)6);

                    reftab.getTable().logUpdate(transaction);

                    exchangeRowValues(lhs.elements(),
                                                                tabrow);

                    // When no copied value is null and a sorter exists, the sorter's enumerator
                    // must yield at least one row, or 85000 is raised with the same four names.
                    // One row is consumed when the check passes.
                    if(!fnull &&
                        qnext.getSorter() != null) {
                        step = (qnext.getSorter()).getRowEnumerator();

                        if (!step.hasMoreElements()) {
                            String[] params = {
                                qnext.getSecondaryRef().getNameToken().
                                getStringValue(),
                                qnext.getSecondaryRef().getOwnerToken().
                                getStringValue(),
                                qnext.getTableRef2().getNameToken().
                                getStringValue(),
                                qnext.getTableRef2().getOwnerToken().
                                getStringValue()
                            };
                            throw new dbexcpException(
                                    85000,
                                    params);
                        }

                        step.nextElement();
                    }
                }

                // After triggers from getSortKeys() fire whenever a parameter list exists, even if
                // the row did not change.
                iter = reftab.getSortKeys().elements();

                if(iter.hasMoreElements()) {
                    fireAfter(
                                                   transaction, iter, tabrow, lhs);
                }
            }

        } finally {
            // The sorter enumerator is released on both normal and exceptional exit, but only if
            // the sorter step was reached.
            if(step != null) {
                step.releaseResources();
                step = null;
            }
        }
    }

    /**
     * Return the CommandID for this command.
     */
    public int getCommandId() {
        return 4;
    }

    /**
     * Method to force evaluation of sub-query expressions.
     */
    private void evaluateSubquery(ColumnExpression col)
                                              throws dbexcpException {
        // Only expression types 30 and 40 are evaluated here. For any other type the method does
        // nothing, and the caller's bcall.evaluate() does the work.
        switch(col.getExpressionType()) {
        case 30:
        case 40:
            // Force evaluation of operand first.
            col.evaluate();

            // Pass the subquery's context to a stream result that is not
            // yet materialized.
            if(!col.getResult().isNullValue() &&
                !((StreamValue)col.getResult()).isMaterialized()) {
                ((StreamValue)col.getResult()).getStream().attach(col.getSubquery().getContext());
            }

            break;

        default:
            // All other legal types who's operands do not return
            // a sub-query.
            break;
        }
    }

    /**
     * Exchanges the original and the current values of the assigned
     * columns of the row.
     */
    private void exchangeRowValues(collxnIEnumerator list, TableRow row)
                                              throws dbexcpException {
        // For each assigned column, the original value is saved first. The current value is then
        // written with setValueCopy(), and the saved original is set back with setValue().
        while(list.hasMoreElements()) {
            ScaledBinaryCall bcall = (ScaledBinaryCall)list.nextElement();
            BufferPage orig = row.getOriginalValue(bcall.getPrecision());
            row.setValueCopy(bcall.getPrecision(),
                             row.getValueAt(bcall.getPrecision()));
            row.setValue(bcall.getPrecision(), orig);
        }
    }
}
