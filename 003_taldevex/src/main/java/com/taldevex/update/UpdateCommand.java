/*
 * Runs an update statement and, through updateRow, the row changes that referential constraints
 * apply to related tables. execute opens the target table and the query's write and read tables.
 * Then, for each row the query yields, it evaluates the assignments into the shared row buffer,
 * runs before actions and column constraints, writes the row, verifies the parent, child and
 * unique checks, drains any dependent query and runs after actions. A dbexcpException undoes the
 * statement and is rethrown, and the finally block releases scans and ends the update on every
 * path. Only execute sets the transaction field, so updateRow relies on execute having run first.
 */
package com.taldevex.update;

import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WriteCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDef;
import com.taldevex.datatype.StreamValue;
import com.taldevex.exp.ColumnAssignment;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.qexp.QueryNodeBase;
import com.taldevex.qexp.QueryScope;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.ref.ColumnDef;
import com.taldevex.ref.ConstraintDef;
import com.taldevex.ref.RowHandle;
import com.taldevex.ref.TransactionalTableRef;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableAccessor;
import com.taldevex.transxn.transxnBase;

public class UpdateCommand
    extends WriteCommand {

    /*
     * Transaction
     */
    transxnBase transaction;

    /**
     * execute
     *
     * Applies the assignments to every row returned by the query and
     * runs the constraint checks and dependent actions for each row.
     * On error the statement is undone.
     *
     * @exception dbexcpException
     */
    public void execute()
        throws dbexcpException {

        final TableAccessor tableDef = getTable();
        collxnIEnumerator indices = null;
        collxnIEnumerator fallback = null;
        final QueryScope qe = (QueryScope)getQuery();

        super.execute();

        // get transaction object
        transaction = getTransaction();

        // An update is refused when the transaction reports a log switch for this table; this
        // check and its throw come before the statement begin point is set and before the try, so
        // neither the undo nor the cleanup below runs for it.
        if (transaction.getTableLogSwitch(
            tableDef.getTableId()) != null) {
            throw new dbexcpException(25418);
        }

        // for transaction, sets the statement begin LSN
        transaction.setStmtBeginLSN();

        try {
            // The count starts at zero so the finally block can tell whether any row was updated.
            setUpdateCount(0);

            // beginUpdate is paired with the endUpdate in the finally block, which runs even if a
            // later step throws.
            tableDef.beginUpdate();

            // open the updated table
            openTable(getTableRef(), tableDef, (byte)2, transaction, 4);

            // row buffer that gets modified for every updated row
            ColumnMap row = getRow();

            qe.open(transaction, false, false);

            // Every table the query writes is opened with the same arguments as the target, and
            // every table it only reads is opened with separate read arguments; all opens happen
            // before the first row is fetched.
            collxnIEnumerator hm = ((QueryScope)getQuery()).getWriteRefs().
                elements();
            while (hm.hasMoreElements()) {
                RowHandle key = (RowHandle)hm.nextElement();
                openTable(key, key.getTable(),
                    (byte)2, transaction, 4);
            }

            hm = ((QueryScope)getQuery()).getReadRefs().elements();
            while (hm.hasMoreElements()) {
                RowHandle reference = (RowHandle)hm.nextElement();
                openTable(reference, reference.getTable(),
                    (byte)1, transaction, 1);
            }

            // statement level inputs
            //
            collxnIEnumerator inputs = ((QueryNodeBase)getQuery()).
                getInputs().elements();

            // Statement-level inputs run once, before any row, and only when the query has some;
            // they receive no row.
            if (inputs.hasMoreElements()) {
                processInputs(transaction, inputs, null, getAssignments());
            }

            // indices is declared outside the try so the finally block can release it even when
            // the loop throws.
            indices = getQuery().getRows();

            while (indices.hasMoreElements()) {
                // rowBefore records whether copyRowValues already ran for this row, so it runs at
                // most once even when both the unique/dependent-query branch and the after-action
                // branch need it.
                boolean rowBefore = false;

                // The returned element is discarded; the row values are read and written through
                // row and tableDef.
                indices.nextElement();

                tableDef.prepareRow();

                // evaluate the assignments into the row buffer
                //
                collxnIEnumerator assignments =
                    getAssignments().elements();
                while (assignments.hasMoreElements()) {
                    ColumnAssignment assignment =
                        (ColumnAssignment)assignments.nextElement();

                    // Stream-typed columns are prepared before the assignment is evaluated; other
                    // types pass through prepareStreamValue unchanged.
                    prepareStreamValue((ColumnExpression)assignment.getColumn());
                    assignment.evaluate();

                    // Only assigned columns are overwritten; the other columns keep the values
                    // already in the row buffer.
                    row.setValue(assignment.getColumnIndex(),
                        assignment.getValue());
                }

                collxnIEnumerator cnstrnts = tableDef.getDependents().getBeforeActions().elements();
                if (cnstrnts.hasMoreElements()) {
                    // processBeforeImage may return a different map, and every later step for this
                    // row, including the write checks and copyRowValues, uses the returned one.
                    row = processBeforeImage(transaction, cnstrnts, row, getAssignments());
                }

                collxnIEnumerator filters =
                    ((QueryNodeBase)getQuery()).getFilters().
                    elements();
                ColumnDef cdv;

                while (filters.hasMoreElements()) {
                    cdv = (ColumnDef)filters.nextElement();

                    // A deferred constraint is only recorded here, not checked; a non-deferred one
                    // is checked now and may throw, which sends control to the catch and undoes
                    // the statement.
                    if (isDeferred(cdv.getConstraintId())) {
                        deferConstraint(cdv.getConstraintId());
                    } else {
                        checkConstraint(cdv);
                    }
                }

                filters.releaseResources();

                // The row is written before the parent, child and unique checks run, so a failure
                // in any of those throws after the write and relies on the undoStatement in the
                // catch.
                tableDef.writeRow(transaction);

                // verify the parent constraints
                if (((TransactionalTableRef)tableDef.getDependents().getParentCheck()) !=
                    null) {
                    TransactionalTableRef table2 = (TransactionalTableRef)
                        tableDef.getDependents().getParentCheck();
                    table2.verify(row, true);
                }

                // verify the child constraints
                //
                if (((TransactionalTableRef)tableDef.getDependents().getChildCheck()) !=
                    null) {
                    TransactionalTableRef table1 = (TransactionalTableRef)
                        tableDef.getDependents().getChildCheck();
                    table1.verify(row, false);
                }

                // The before-value copy is made here when unique constraints or a dependent query
                // exist, and it is flagged so the after-action branch does not repeat it.
                if (!getUniqueConstraints().isEmpty() || getDependentQuery() != null) {
                    rowBefore = true;
                    copyRowValues(getAssignments().elements(), row);
                }

                collxnVector cv = getUniqueConstraints();
                if (cv.isEmpty() == false) {
                    collxnIEnumerator ces = cv.elements();
                    while (ces.hasMoreElements()) {
                        ConstraintDef cdef = (ConstraintDef)ces.
                            nextElement();
                        IndexDef idef = cdef.getIndex();

                        int cols = idef.getColumnCount();
                        int ccount = 0;
                        ByteStream b1, b2;

                        // Counts key columns whose before value is null or compares equal to the
                        // new value. Example: a two-column key with before values 5 and 7 and new
                        // values 5 and 8 gives ccount 1, which differs from cols 2, so the
                        // constraint is checked; new values 5 and 7 give ccount 2, and the
                        // constraint is skipped.
                        for (int i = 0; i < cols; i++) {
                            int col = idef.getColumnAt(i);
                            b1 = row.getBeforeValue(col);
                            b2 = row.getValue(col);
                            // A missing before value counts as unchanged.
                            if ((b1 == null ? 0 : b1.compareTo(b2)) == 0) {
                                ccount++;
                            }
                        }

                        // if all key columns compare equal, we should not do anything
                        //
                        if (ccount == cols) {
                            continue;
                        }

                        // Same deferral rule as the column constraints; checkUniqueConstraint
                        // receives the row buffer that holds the new values.
                        if (isDeferred(cdef.getConstraintId())) {
                            deferConstraint(cdef.getConstraintId());
                        } else {
                            checkUniqueConstraint(cdef, row);
                        }


                    } // while
                } // if

                // Every row of the dependent query is fetched and discarded; only the iteration
                // matters here, and its resources are released afterwards.
                if (getDependentQuery() != null) {
                    // run the query through all of its rows
                    collxnIEnumerator nil = getDependentQuery()
                        .getRows();
                    while (nil.hasMoreElements()) {
                        nil.nextElement();
                    }

                    nil.releaseResources();
                }


                // dependent actions after the row has been written
                //
                collxnIEnumerator subs =
                    tableDef.getDependents().getAfterActions().elements();
                if (subs.hasMoreElements()) {
                    // Skipped when the copy already ran for this row.
                    if (rowBefore == false) {
                        copyRowValues(getAssignments().elements(), row);
                    }

                    processOutputs(transaction, subs, row, getAssignments());
                }

                // The count rises only after all checks and actions for the row succeed, so a row
                // that throws is not counted.
                incrementUpdateCount();
            }

            // statement level outputs
            //
            collxnIEnumerator outputs = ((QueryNodeBase)getQuery()).getOutputs().
                elements();
            ColumnMap noRow = null;
            // Statement-level outputs run once, after the last row, and receive no row, unlike the
            // per-row after actions.
            if (outputs.hasMoreElements()) {
                processOutputs(transaction, outputs, noRow,
                    getAssignments());
            }
        } catch (final dbexcpException e) {
            // Any dbexcpException raised inside the try undoes the statement and is then rethrown
            // unchanged.
            RecoveryManager.getInstance().undoStatement();

            throw e;
        } finally {
            if (indices != null) {
                indices.releaseResources();
                indices = null;
            }
            if (fallback != null) {
                fallback.releaseResources();
                fallback = null;
            }

            // Locks are released here only when no row was updated; otherwise this block leaves
            // them in place.
            if (getUpdateCount() == 0) {
                tableDef.releaseLocks();
            }

            // Cleanup order: scans are released, the update is ended, the query is finished, and
            // the dependents are reset last.
            qe.releaseScans();

            tableDef.endUpdate();

            qe.finish();

            tableDef.getDependents().reset();

        }
    } // execute

    /**
     *
     * Updates the columns of a row for a referential constraint.
     * Only the columns assigned by the constraint are
     * updated. The rest remain the same.
     *
     * @param handle the table whose current row is updated
     * @param index index of the constraint whose assignments are applied
     * @exception dbexcpException
     *
     */
    public void updateRow(RowHandle handle, int index)
        throws dbexcpException {

        collxnIEnumerator matches = null;
        collxnVector assignments;

        try {
            // get the column map of the row
            ColumnMap row =
                handle.getTable().getRow();

            // index selects a constraint from the query's list of referential constraints.
            ConstraintDef cdef =
                (ConstraintDef)((QueryScope)getQuery()).
                getReferentialConstraints().elementAt(index);

            assignments = cdef.getAssignments();
            // A constraint that has a check query but no assignments is rejected at once, with the
            // child and parent schema and table names as message arguments.
            if (cdef.getCheckQuery() != null &&
                assignments == null) {
                String[] o = {
                    cdef.getChildRef().getSchemaName().getStringValue(),
                    cdef.getChildRef().getTableName().getStringValue(),
                    cdef.getParentRef().getSchemaName().getStringValue(),
                    cdef.getParentRef().getTableName().getStringValue()};
                throw new dbexcpException(85000, o);
            }

            boolean effected = false;
            boolean containNull = false;
            ColumnAssignment assignment;

            // With no assignments and no check query, the method does nothing.
            if (assignments != null) {
                // assign the values for the columns of the constraint
                //
                collxnIEnumerator nxt = assignments.elements();
                while (nxt.hasMoreElements()) {
                    assignment = (ColumnAssignment)nxt.nextElement();

                    assignment.evaluate();

                    // An assignment with no value object is skipped; a value that is present but
                    // null is still written and sets containNull.
                    if (assignment.getValue() == null) {
                        continue;
                    }

                    row.setValue(assignment.getColumnIndex(),
                        assignment.getValue());

                    if (
                        row.getValue(assignment.getColumnIndex()).
                        compareTo(assignment.getValue()) !=
                        0) {
                        effected = true;
                    }

                    if (assignment.getValue().isNull()) {
                        containNull = true;
                    }
                }

                collxnIEnumerator itr = handle.getBeforeActions().elements();
                if (itr.hasMoreElements()) {
                    // As in execute, the map returned by processBeforeImage replaces row for the
                    // rest of the method.
                    row = processBeforeImage(transaction, itr, row, assignments);
                }

                // The row is written and the key checked only when effected was set; the after
                // actions below run either way.
                if (effected) {
                    handle.getTable().prepareRow();

                    handle.getTable().writeRow(transaction);

                    copyRowValues(assignments.elements(), row);

                    // without null values the new key must find a matching row
                    if (!containNull && cdef.getCheckQuery() != null) {
                        // A key with any null value is not looked up; otherwise the check query
                        // must yield at least one row, or the constraint error is raised with the
                        // same four names. Only the first row is fetched.
                        matches = cdef.getCheckQuery().getRows();

                        if (!matches.hasMoreElements()) {
                            String[] o = {
                                cdef.getChildRef().getSchemaName().getStringValue(),
                                cdef.getChildRef().getTableName().getStringValue(),
                                cdef.getParentRef().getSchemaName().getStringValue(),
                                cdef.getParentRef().getTableName().getStringValue()};
                            throw new dbexcpException(85000, o);
                        }
                        matches.nextElement();
                    }

                }

                // apply any dependent actions
                //
                collxnIEnumerator subs = handle.getAfterActions().elements();
                if (subs.hasMoreElements()) {
                    processOutputs(transaction, subs, row, assignments);
                }
            }
        } finally {
            // matches is released on every exit path, including the error thrown when no row is
            // found.
            if (matches != null) {
                matches.releaseResources();
                matches = null;
            }
        }
    }

    /**
     * Command id of the update command
     *
     * @return int
     */
    public int getCommandId() {
        return 4;
    }

    /**
     * For the two stream column types 30 and 40, the expression is evaluated here, and a non-null
     * value that is not yet stored has its stream bound to the id of the expression's source; all
     * other types are left alone.
     */
    private void prepareStreamValue(ColumnExpression expression)
        throws dbexcpException {

        switch (expression.getTypeId()) {
            // stream valued column types
            case 30:
            case 40:
                expression.evaluate();

                if (expression.getValue().isNull() == false &&
                    ((StreamValue)expression.getValue()).isStored() == false) {
                    ((StreamValue)expression.
                        getValue()).getStream().bind(expression.
                        getSource().getId());
                }
                break;
            default:
                break;
        }
        return;
    }


    /**
     * Copies the row values for the before image
     *
     * @param cols all the assignment elements
     * @param Row the current row values
     * @exception dbexcpException
     *
     */
    private void copyRowValues(collxnIEnumerator cols, ColumnMap Row)
        throws dbexcpException {

        // For each assigned column, the before value is saved, the current value is set again
        // through setValue, and the saved before value is put back, so the before value is
        // unchanged by the call whatever setValue does to it; an empty enumerator changes nothing.
        while (cols.hasMoreElements()) {
            ColumnAssignment assignment =
                (ColumnAssignment)cols.nextElement();

            ByteStream val = Row.getBeforeValue(assignment.getColumnIndex());
            Row.setValue(assignment.getColumnIndex(),
                Row.getValue(assignment.getColumnIndex()));
            Row.setBeforeValue(assignment.getColumnIndex(), val);
        }
    }
} // UpdateCommand
