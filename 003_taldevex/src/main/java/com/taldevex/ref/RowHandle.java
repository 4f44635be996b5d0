/*
 * Represents one table reference during execution. It ties a qualified name and TableDef to a
 * TableAccessor, a current ColumnMap row set, and a cache of ColumnRef objects through which
 * column buffers are read. Cursors open through the accessor with the handle's btree, table id,
 * index and flags, so setAccess or ensureAccess must run first. The row set is built by
 * rebuildRowSet from the cached refs or by buildRowSet from the table's columns, both guarded by
 * the resolved flag.
 */
package com.taldevex.ref;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.DefContextManager;
import com.taldevex.def.IndexDef;
import com.taldevex.def.TableDef;
import com.taldevex.def.TableReference;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.set.CursorControl;
import com.taldevex.set.RowSet;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysColumnDef;
import com.taldevex.syscat.SysTableRef;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableAccessor;

/**
 * Common base class for all row holders.
 */
public class RowHandle implements RowSet, CursorControl {

    private BtreeKey btree = null;
    /**
     * Keys are either ColumnDefs (getOrCreateColumnRef, putColumnRef) or Integers (getColumnRef,
     * putColumnRefAt), so a lookup only finds entries stored with the same key kind.
     */
    private collxnHashtable columnRefs = new collxnHashtable();
    /**
     * Zero means no table id, which both hasTableId and resolveColumn rely on.
     */
    private int tableId = 0;
    private ColumnMap rowSet = null;
    private ColumnMap savedRowSet = null;
    private TableAccessor access = null;
    private TableDef tableDef = null;
    private TableReference qualifiedName = null;
    private boolean sharedAccess = false;
    private IndexDef column = null;
    public boolean forUpdate = false;
    private boolean temporary = false;
    private boolean materialized = false;
    private boolean dirty = false;
    private boolean unique = false;
    private boolean ordered = false;
    /**
     * Both lists start as the shared empty vector, and their setters ignore null, so these fields
     * never become null.
     */
    private collxnVector keyColumns = collxnVector.m_nullVector;
    private collxnVector foreignKeys = collxnVector.m_nullVector;
    private RowHandle parentRef = null;
    private RowHandle childRef = null;
    /**
     * Once buildRowSet sets this flag, both buildRowSet and rebuildRowSet return without touching
     * the row set.
     */
    private boolean resolved = false;
    private boolean accessCreated = false;
    private boolean dropped = false;
    private int refCount = 0;

    public RowHandle(TableDef tableDef) {
        qualifiedName = tableDef.getQualifiedName();
        this.tableDef = tableDef;
    }

    public RowHandle(TableReference qualifiedName) {
        this.qualifiedName = qualifiedName;
    }


    public RowHandle(TableReference qualifiedName, TableDef tableDef) {
        this.qualifiedName = qualifiedName;
        this.tableDef = tableDef;
    }


    public void setBtree(BtreeKey btree) {
        this.btree = btree;
    }


    public void setTableId(int tableId) {
        this.tableId = tableId;
    }


    public boolean isDirty() {

        return dirty;
    }


    public void setDirty(boolean dirty) {

        this.dirty = dirty;
    }


    public boolean isUnique() {

        return unique;
    }


    public void setUnique(boolean unique) {

        this.unique = unique;
    }


    public boolean isOrdered() {

        return ordered;
    }

    public void setOrdered(boolean ordered) {

        this.ordered = ordered;
    }

    public collxnIEnumerator rowIterator() throws dbexcpException {
        return open();
    }

    public boolean hasTableId() {

        return (tableId != 0);
    }

    public boolean isDropped() {

        return dropped;
    }

    public void markDropped() {

        this.dropped = true;
    }

    public collxnIEnumerator open() throws dbexcpException {

        // Passes whatever row set is current, which is null between lock and unlock.
        return access.openCursor(rowSet, tableId, btree, sharedAccess, column, forUpdate, unique, ordered);
    }

    public void setColumn(IndexDef column) {

        this.column = column;
    }

    public void resolveColumn(collxnVector active)
            throws dbexcpException {

        // A null list is an error only when a table id has been set; with id zero there is nothing
        // to resolve.
        if (active == null) {
            if (tableId != 0) {
                Object args[] =
                {
                    "refTable", new Integer(tableId), null
                };
                throw new dbexcpException(35000,
                                          args);
            }

            return; /* - we have no columns to worry about */
        }

        // Takes the first active index whose table kind matches the held column's kind, replacing
        // the column and adopting its root page as the table id. The column must already be set,
        // because it is read on every pass.
        for (int i = 0; i < active.size(); i++) {

            IndexDef ixdef = (IndexDef)active.elementAt(i);
            if (ixdef.getTableKind() == column.getTableKind()) {
                column = ixdef;
                tableId = ixdef.getRootPageId();
                break;
            }
        }
    }

    public void setSharedAccess(boolean enable) {

        sharedAccess = enable;
    }


    public void lock() {

        savedRowSet = rowSet;
        rowSet = null;
    }


    public boolean isTemporary() {

        return temporary;
    }

    public boolean isExternal() {

        return getTableDef().isExternal();
    }

    public boolean isMaterialized() {

        return materialized;
    }


    public void unlock() {

        // Restores only when something was saved, so an unlock without a lock, or a second unlock,
        // leaves the row set unchanged.
        if (savedRowSet != null) {
            rowSet = savedRowSet;
            savedRowSet = null;
        }
    }


    /**
     * Uses identity only: two handles on the same name are unequal even though their hashCode,
     * taken from the qualified name, matches.
     */
    public boolean equals(Object otherHolder) {

        if (this == otherHolder) {
            return true;
        }

        return false;
    }

    public ByteStream findRowBuffer(int ordinal) throws dbexcpException {
        if (rowSet != null) {
            return rowSet.getColumnValue(ordinal);
        } else {
            return ByteStream.nullRange();
        }
    }
    public boolean containsRow(int ordinal) throws dbexcpException {
        if (rowSet != null) {
            return rowSet.hasColumnValue(ordinal);
        } else {
            return false;
        }
    }

    public ByteStream readRowBuffer(int ordinal) throws dbexcpException {
        return rowSet.getColumnBuffer(ordinal);
    }

    public ColumnRef getOrCreateColumnRef(ColumnDef column0) {
        // Returns the cached ref when one exists, so every caller asking for the same ColumnDef
        // shares one ColumnRef bound to this handle.
        ColumnRef cref = (ColumnRef)columnRefs.get(column0);

        if (cref != null) {
            return cref;
        }

        cref = new ColumnRef(column0);
        cref.setTable(this);
        columnRefs.put(column0, cref);
        return cref;
    }

    public void putColumnRef(ColumnDef col, ColumnRef column) {
        columnRefs.put(col, column);
    }

    public ColumnRef getColumnRef(int colKey) {
        return (ColumnRef)columnRefs.get(new Integer(colKey));
    }

    public collxnIEnumerator getColumnRefs() {

        return columnRefs.elements();
    }

    public void putColumnRefAt(int col, ColumnRef column) {
        columnRefs.put(new Integer(col), column);
    }

    /**
     * Returns the position of the identity column of the table, or -1 if it has none.
     */
    public int findIdentityColumnIndex() throws dbexcpException {
        // Returns the position of the first identity column in definition order; any later ones
        // are ignored.
        collxnIEnumerator cols = getTableDef().getColumnVector().elements();

        while (cols.hasMoreElements()) {
            ColumnDef col = (ColumnDef)cols.nextElement();
            if (col.isIdentity()) {
                return col.getPosition();
            }
        }

        return -1;
    }

    public parseToken getOwnerToken() {
        return qualifiedName.getSessionManager();
    }

    public int getOwnerId() {

        return tableDef.getDataPages();
    }

    public int getTypeCode() {

        return tableDef.getIndexPages();
    }

    public int getSchemaId() {

        return tableDef.getCatalogId();
    }

    public ColumnMap getRowSet() {
        return rowSet;
    }

    public parseToken getSchemaToken() {

        return qualifiedName.getSchemaName();
    }

    public TableAccessor getAccess() {

        return access;
    }

    public TableDef getTableDef() {

        return tableDef;
    }

    public parseToken getNameToken() {

        return qualifiedName.getTableRef();
    }

    public TableReference getQualifiedName() {

        return qualifiedName;
    }

    /**
     * Builds a handle named .T plus the number in the current session's schema, so 3 gives table
     * and correlation name .T3. It has an empty access path list and table type 1, and is flagged
     * temporary so validateDefinition skips its checks.
     */
    static public RowHandle createTempTable(int number) {
        parseToken sch = (new parseToken());
        sessionManager.getSessionManager();
        sch.setStringValue(sessionManager.getCurrentSession().getCurrentSchema());
        TableReference qual = new TableReference(sch);

        parseToken tab = (new parseToken(".T" + Integer.toString(number)));
        qual.assignTable(tab);
        qual.setCorrelation(tab);

        TableDef tdef = new TableDef();
        tdef.setQualifiedName(qual);
        tdef.setAccessPaths(new collxnVector());
        tdef.setTableType(1);

        RowHandle handle = new RowHandle(tdef);
        handle.setTemporary(true);
        return handle;
    }

    public int hashCode() {

        return qualifiedName.hashCode();
    }

    public String toString() {

        return qualifiedName.toString();
    }

    public void closeResources() throws dbexcpException {
        if (access != null)
            access.close();

        if (rowSet != null) {
            rowSet.releaseColumns();
        }
    }

    public void setTableDef(TableDef def) {

        this.tableDef = def;
    }


    public void setTemporary(boolean temp) {

        this.temporary = temp;
    }


    public void setMaterialized(boolean on) {

        this.materialized = on;
    }

    public void rebuildRowSet() throws dbexcpException {
        // Replaces the row set with a fresh ColumnMap and clears one slot per cached ref whose id
        // is non-negative. It never sets resolved itself, so it runs again on later calls until
        // buildRowSet has completed.
        if (resolved) {
            return;
        }

        rowSet = new ColumnMap();

        collxnIEnumerator refs = columnRefs.elements();
        while (refs.hasMoreElements()) {
            ColumnRef ref = (ColumnRef)refs.nextElement();
            if (ref.getColumnId() >= 0)
                rowSet.clearColumn(ref.getColumnId());
        }
    }

    /**
     * Links this handle to the accessor before rebuilding the row set, then copies the sorted flag
     * when a definition exists. A null accessor throws NullPointerException at the link call.
     */
    public void setAccess(TableAccessor access) throws dbexcpException {
        this.access = access;
        this.access.setRowHandle(this);

        rebuildRowSet();

        if (tableDef != null) {
            this.access.setSorted(tableDef.isSorted());
        }
    }

    public void ensureAccess() throws dbexcpException {
        // Only this method sets accessCreated, so an accessor installed earlier by setAccess is
        // replaced on the first call here.
        if (!accessCreated) {
            access = new TableAccessor(tableDef.getStorageId());
            access.setRowHandle(this);
            rebuildRowSet();
            access.setSorted(tableDef.isSorted());
            accessCreated = true;
        }
    }


    /**
     * Checks that the table still matches the definition this holder was
     * built from and throws an exception if it does not.
     * @param dogmatic also require the stored key values to match.
     */
    public void validateDefinition(boolean dogmatic) throws dbexcpException {

        if (isTemporary())
            return;

        // owner stays -1 unless the table is found, either by id in the definition context or by
        // schema and table name in the catalog.
        int owner = -1;
        boolean columnOK = false;
        DataValue reference = null;
        SysTableRef table = null;
        String xownerName = qualifiedName.getSchemaName().getStringValue();
        String xtableName = qualifiedName.getTableName().getStringValue();

        /* 1. We first locate this table */
        TableDef def =
            DefContextManager.getCurrent().getById(tableDef.getTableNumber(),
                                                   tableDef.getCatalogId());
        // Found by id: owner is its catalog id, and the index check looks for an access path whose
        // schema id equals the held column's table kind. The sort flag and the reference key also
        // come from this definition, so an accessor must already be assigned.
        if (def != null) {
            owner = def.getCatalogId();

            if (column != null) {
                int tdef = column.getTableKind();
                collxnIEnumerator paths = def.getAccessPaths();
                while (paths.hasMoreElements()) {
                    table =
                        ((IndexDef)paths.nextElement()).getIndexDef();
                    if (table.getSchemaId() == tdef) {
                        columnOK = true;
                        break;
                    }
                }
            }

            getAccess().setSorted(def.isSorted());
            reference = def.getSecondaryKey();
        } else {

            // Catalog fallback: owner is the entry's position, sorting is on when its nullable
            // value equals 1, and the reference is its default value. The held index must exist
            // under that owner with the same schema id.
            SysColumnDef col = PasswordHasher.findTable(xownerName, xtableName);
            if (col != null) {

                owner = col.getPosition();
                getAccess().setSorted(col.isNullable() == 1);
                reference = col.getDefaultValue();
            }

            if (column != null) {

                table = column.getIndexDef();
                SysTableRef tref = PasswordHasher.findIndex(owner, table.getName());

                if (tref != null && tref.getSchemaId() == table.getSchemaId())
                    columnOK = true;
            }
        }

        // Checks run in this order: table not found, owner differing from this handle's catalog
        // id, then held index not matched. Each check throws with the schema and table names, and
        // the last one adds the index name.
        if (owner == -1) {
            Object[] args =
            {
                xownerName, xtableName
            };
            throw new dbexcpException(
                    15009,
                    args);
        }

        if (owner != tableDef.getCatalogId()) {
            Object[] args =
            {
                xownerName, xtableName
            };
            throw new dbexcpException(15097,
                                      args);
        }

        if (column != null && columnOK == false) {
            Object[] args =
            {
                xownerName, xtableName, column.getIndexDef().getName()
            };
            throw new dbexcpException(
                    15010,
                    args);
        }

        // Reaching this point means one lookup succeeded, so reference holds the key it supplied,
        // and it is compared with this definition's secondary key.
        if (dogmatic) {
            if (reference.compareTo(getTableDef().getSecondaryKey()) != 0) {
                Object[] args =
                {
                    xownerName, xtableName
                };
                throw new dbexcpException(
                        15097,
                        args);
            }
        }
    }

    public ColumnMap copyRow()
            throws dbexcpException {

        ColumnMap source = rowSet;
        ColumnMap copy = source.copyRow();
        return copy;
    }

    public void setForeignKeys(collxnVector constraints)
            throws dbexcpException {

        // A null list is ignored. Otherwise the list is stored and buildRowSet runs, which does
        // nothing once the row set is resolved.
        if (constraints == null)
            return;
        foreignKeys = constraints;
        buildRowSet();
    }


    public void setKeyColumns(collxnVector constraints)
            throws dbexcpException {

        if (constraints == null)
            return;
        keyColumns = constraints;
        buildRowSet();
    }


    public collxnVector getForeignKeys() {

        return foreignKeys;
    }

    public collxnVector getKeyColumns() {

        return keyColumns;
    }


    public RowHandle getParentRef() {

        return parentRef;
    }

    public void setParentRef(RowHandle ref) throws dbexcpException {

        // Like the other relation setters, this triggers buildRowSet, so the first such call made
        // while a table definition is present fixes the row set.
        parentRef = ref;
        buildRowSet();
    }


    public RowHandle getChildRef() {

        return childRef;
    }

    public void setChildRef(RowHandle ref) throws dbexcpException {

        childRef = ref;
        buildRowSet();
    }


    public void releaseChildren() {

        // The casts require both linked handles to be TransactionalTableRef. Releasing one closes
        // its work file and makes its next open reload its rows.
        if (parentRef != null)
            ((TransactionalTableRef)parentRef).releaseTransaction();

        if (childRef != null)
            ((TransactionalTableRef)childRef).releaseTransaction();

    }


    public int getRefCount() {

        return refCount;
    }

    public void setRefCount(int ref) {

        refCount = ref;
    }


    /**
     * Keeps any existing row set and adds a cleared slot for each column with a non-negative
     * object id. With no table definition it returns without setting resolved, so a later call can
     * still finish.
     */
    protected void buildRowSet() throws dbexcpException {
        if (resolved) {
            return;
        }

        if (rowSet == null)
            rowSet = new ColumnMap();

        if (getTableDef() == null) {
            return;
        }

        collxnIEnumerator columns = (getTableDef()).getColumns();
        while (columns.hasMoreElements()) {

            ColumnDef col = (ColumnDef)columns.nextElement();
            if (col.getObjectId() >= 0)
                rowSet.clearColumn(col.getObjectId());
        }
        resolved = true;
    }
}
