/*
 * A RowHandle whose rows live in a per-transaction work file. On the first open or fillRowSet,
 * initWork takes the current transaction, creates a TableFile, installs an accessor on its storage
 * and prepares a work row set. open then loads the file from an attached query, evaluating the
 * query's expressions once per source row. fillRowSet instead inserts a single row copied from a
 * given ColumnMap. releaseTransaction closes the file so the next use starts over.
 */
package com.taldevex.ref;

import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.TableDef;
import com.taldevex.def.TableReference;
import com.taldevex.exp.Expression;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableAccessor;
import com.taldevex.table.TableFile;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class TransactionalTableRef
        extends RowHandle {

    private QueryBlockSet
            query = null;
    private TableFile session = null;

    private int sessionId = 0;
    private TableAccessor sessionAccess = null;
    private TableAccessor workAccess = null;
    private ColumnMap workRowSet = null;
    private transxnBase transaction;
    private boolean rowsLoaded = false;
    /**
     * Only the worktable constructor sets this; when true, closeResources leaves the work file for
     * releaseTransaction to close.
     */
    private boolean keepOpen = false;
    /**
     * Also set only for worktables; it makes initWork build the base row set from the table's
     * columns.
     */
    private boolean buildOnOpen = false;

    /**
     * worktable.
     */
    public TransactionalTableRef(TableReference name, RowHandle ref) {

        super(name, ref.getTableDef());
        super.setTemporary(true);
        keepOpen = true;
        buildOnOpen = true;
    }


    /**
     * fulltable.
     */
    public TransactionalTableRef(RowHandle ref, TableDef table) {

        super(ref.getQualifiedName(), table);
    }


    public collxnIEnumerator rowIterator() throws dbexcpException {
        return open();
    }


    public collxnIEnumerator open()
            throws dbexcpException {

        // With no query, rowsLoaded stays false, so each open creates a new work file until
        // fillRowSet sets the flag.
        if (rowsLoaded == false) {
            initWork();
            if (query != null) {
                loadFromQuery();
            }
        }

        return super.open();
    }


    public QueryBlockSet getQuery() {

        return query;
    }

    public void setQuery(QueryBlockSet query) {

        this.query = query;
    }


    public void closeResources() throws dbexcpException {

        // Base resources are closed only if initWork has run, and nulling workRowSet stops a
        // second call from releasing them again.
        if (keepOpen == false)
            releaseTransaction();
        if (workRowSet != null) {
            workRowSet.releaseColumns();
            super.closeResources();
            workRowSet = null;
        }
    }


    public void fillRowSet(ColumnMap rowSet, boolean reuse)
            throws dbexcpException {

        if (rowsLoaded == false)
            initWork();
        rowsLoaded = true;

        TableDef tdef = getTableDef();
        ByteStream value = null;

        collxnIEnumerator columns = tdef.getColumns();
        while (columns.hasMoreElements()) {

            int ordinal = ((ColumnDef)columns.nextElement()).getObjectId();
            // With reuse, the column buffer is tried first and the column value only when there is
            // no buffer. A column with neither gets a null-flagged ByteStream, so every table
            // column is written.
            if (reuse) {
                value = rowSet.getColumnBuffer(ordinal);
                if (value == null)
                    value = rowSet.getColumnValue(ordinal);
            } else {
                value = rowSet.getColumnValue(ordinal);
            }

            if (value == null) {
                value = new ByteStream();
                value.setNull(true);
            }

            workRowSet.setColumnData(ordinal, value);
        }

        sessionAccess.insertRow(workRowSet, transaction);
    }


    public void resetHook() throws dbexcpException {

        return;
    }


    public void releaseTransaction() {

        // Clearing the flag makes the next open or fillRowSet call initWork again.
        rowsLoaded = false;
        if (session != null) {
            session.close();
            session = null;
        }
    }

    private void initWork() throws dbexcpException {

        transaction = transxnManager.getTxnManager().getCurrentTransaction();
        session = new TableFile();
        sessionAccess = session.getAccessor();
        sessionId = session.getFileId();

        workAccess = new TableAccessor(sessionAccess.getStorageId());
        // Access type 5 is set before setAccess links the accessor to this handle and rebuilds the
        // base row set, unless that row set is already resolved.
        workAccess.setAccessType((byte) 5);
        setAccess(workAccess);

        if (buildOnOpen) {
            buildRowSet();
        }

        initRowSet();
    }


    private void initRowSet() {

        workRowSet = new ColumnMap();
    }


    private void updateRows(collxnVector expressions)
            throws dbexcpException {

        for (int i = 0; i < expressions.size(); i++) {
            Expression exp = (Expression)expressions.elementAt(i);
            exp.evaluate();
            // The value is copied and stored back as the expression's result, and slot i takes
            // expression i, so the third expression fills slot 2.
            ByteStream value = exp.getResult().getValue().copy();
            exp.getResult().setValue(value);
            workRowSet.setColumnData(i, value);
        }

        sessionAccess.insertRow(workRowSet, transaction);
    }


    private void loadFromQuery() throws dbexcpException {

        collxnIEnumerator rows = query.sourceEnumerator();

        while (rows.hasMoreElements()) {
            rows.nextElement();
            updateRows(query.getExpressions());
        }

        rows.releaseResources();
        rowsLoaded = true;
    }
}
