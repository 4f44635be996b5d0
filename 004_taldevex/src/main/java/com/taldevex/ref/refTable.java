/*
 * Binds a table name and definition used in a query to a live scan. refTable keeps a cache of
 * refColumn objects, a tableRow whose fields the scan fills, and a tableAccess that produces the
 * row enumeration. Callers first obtain column references, then call setUpTableAccess, which
 * builds the row with one field per cached entry. rows() and elements() then pass the current row,
 * index page, B-tree key and index flags to tableAccess.elements. For outer joins, setNullRow and
 * unsetNullRow swap the row out so getBufferRange reports null for every column.
 */
package com.taldevex.ref;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.def.defTableName;
import com.taldevex.parse.parseToken;
import com.taldevex.set.setInterface;
import com.taldevex.set.setOuterJoinInterface;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;

public class refTable implements setInterface, setOuterJoinInterface {

    /**
     * Key handed to tableAccess.elements for index scans; it stays null until setBtreeKey is
     * called.
     */
    private btreeKey m_BtreeKey = null;
    /**
     * Holds entries under two kinds of key: defColumn (getColumnRef, putColumnRef) and Integer
     * column id (getColRefById, putColRefById). Because both share one table, getColumns and
     * setupRow see entries of both kinds.
     */
    private collxnHashtable m_ColRefHash = new collxnHashtable();
    /**
     * Zero means a plain table scan; isIndexScan and checkTableExistence both test against 0.
     */
    private int m_IndexPageId = 0;
    private tableRow m_Row = null;
    /**
     * Holds the real row while setNullRow is in effect and is null otherwise.
     */
    private tableRow m_SavedRow = null;
    private tableAccess m_TableAccess = null;
    private defTable m_TableDef = null;
    private defTableName m_TableName = null;
    private boolean m_IndexOnly = false;
    private defIndex m_IndexDef = null;
    /**
     * Public and passed unchanged to tableAccess.elements on every rows() call.
     */
    public boolean m_equalFlag = false;
    private boolean m_TempTableFlag = false;
    private boolean m_NullInstantiatedFlag = false;
    private boolean m_CascadedCheckOption = false;

    public refTable(defTableName tableName) {
        m_TableName = tableName;
    }

    public refTable(defTable tableDef) {
        m_TableName = tableDef.getTableName();
        m_TableDef = tableDef;
    }

    public refTable(defTableName tableName, defTable tableDef) {

        m_TableName = tableName;
        m_TableDef = tableDef;
    }

    public void setBtreeKey(btreeKey key) {
        m_BtreeKey = key;
    }

    public void setIndexPageId(int pageId) {
        m_IndexPageId = pageId;
    }

    public boolean getCascadedCheckOption() {
        return m_CascadedCheckOption;
    }

    public void setCascadedCheckOption(boolean flag) {
        m_CascadedCheckOption = flag;
    }

    /**
     * Delegates to rows(), so a subclass that overrides rows changes both entry points.
     */
    public collxnIEnumerator elements()
        throws dbexcpException {

        return rows();
    }

    public boolean isIndexScan() {
        return m_IndexPageId != 0;
    }

    public collxnIEnumerator rows()
        throws dbexcpException {
        // m_TableAccess is only set by setUpTableAccess, so that must run before any scan.
        return m_TableAccess.elements(m_Row, m_IndexPageId,
                                      m_BtreeKey, m_IndexOnly, m_IndexDef,
                                      m_equalFlag);
    }

    public void setIndexDef(defIndex indexDef) {
        m_IndexDef = indexDef;
    }

    public void setIndexOnly(boolean indexOnly) {
        m_IndexOnly = indexOnly;
    }

    /**
     * Each call should be paired with unsetNullRow. A second call before unsetting stores the
     * already-null row as the saved one.
     */
    public void setNullRow() {
        m_SavedRow = m_Row;
        m_Row = null;
    }

    public boolean isTempTable() {
        return m_TempTableFlag;
    }

    public boolean isNullInstantiatedTable() {
        return m_NullInstantiatedFlag;
    }

    /**
     * Does nothing when no row was saved, so calling it without a prior setNullRow leaves m_Row as
     * it is.
     */
    public void unsetNullRow() {
        if (m_SavedRow != null) {
            m_Row = m_SavedRow;
            m_SavedRow = null;
        }
    }

    /**
     * Equality is by identity only, while hashCode uses the table name. Two references to the same
     * table therefore hash alike but never compare equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return false;
    }

    public bufferRange getBufferRange(int columnId) {
        if (m_Row != null) {
            return m_Row.getFieldValue(columnId);
        }
// we come here when processing an outerjoin, it is possible
// for m_Row to be null as a result, we need to set the null
// buffer range and return it from here, as this is a static it
// should be OK
        else {
            return bufferRange.getNullBufferRange();
        }
    }

    public boolean getIndexToDataFlag(int columnId) {
        // Reports false for every column while the row is nulled for an outer join.
        return m_Row == null ? false : m_Row.getIndexToDataFlag(
                columnId);
    }

    public bufferRange getUpdateBufferRange(int columnId) {
        // Unlike getBufferRange this has no null-row fallback, so it must not be called while
        // setNullRow is in effect. A column given no new value keeps its current one.
        bufferRange range = m_Row.getFieldUpdateValue(columnId);
        return (range == null) ? m_Row.getFieldValue(columnId) : range;
    }

    /**
     * Returns the cached reference for a column definition, creating it and linking it to this
     * table on first use. Repeated calls give back the same object.
     */
    public refColumn getColumnRef(defColumn columnDef) {
        refColumn colRef = (refColumn) m_ColRefHash.get(columnDef);
        if (colRef != null) {
            return colRef;
        }
        colRef = new refColumn(columnDef);
        colRef.setTableRef(this);
        m_ColRefHash.put(columnDef, colRef);
        return colRef;
    }

// this method is used to replace column ref with another

    public void putColumnRef(defColumn columnDef, refColumn colRef) {
        m_ColRefHash.put(columnDef, colRef);
    }

    public refColumn getColRefById(int columnId) {
        // The lookup uses an Integer key, so it only finds entries stored by putColRefById, not
        // those created by getColumnRef.
        return (refColumn) m_ColRefHash.get(new Integer(columnId));
    }

    public collxnIEnumerator getColumns() {
        return m_ColRefHash.elements();
    }

    public void putColRefById(int columnId, refColumn colRef) {
        m_ColRefHash.put(new Integer(columnId), colRef);
    }

    public parseToken getCorName() {
        return m_TableName.getCorName();
    }

    public int getNumberOfPages() {
        return m_TableDef.getNumberOfPages();
    }

    public int getNumberOfRows() {
        return m_TableDef.getNumberOfRows();
    }

    public int getTableId() {
        return m_TableDef.getTableId();
    }

    public tableRow getRow() {
        return m_Row;
    }

    public parseToken getSchemaName() {
        return m_TableName.getSchemaName();
    }

    public tableAccess getTableAccess() {
        return m_TableAccess;
    }

    public defTable getTableDef() {
        return m_TableDef;
    }

    public parseToken getTableName() {
        return m_TableName.getTableName();
    }

    public defTableName getDefTableName() {
        return m_TableName;
    }

    /**
     * Builds an unnamed work table. For example, number 3 yields the name ".T3", which is used as
     * both table and correlation name. It has an empty index list, and the temp flag makes
     * checkTableExistence skip the catalog checks.
     */
    public static refTable defineTempTable(int number) {
        defTableName tableName = new defTableName();
        parseToken tabName = new parseToken(".T" + Integer.toString(number));
        tableName.setTableName(tabName);
        tableName.setCorName(tabName);
        defTable tableDef = new defTable();
        tableDef.addTableName(tableName);
        tableDef.setIndexDefVector(new collxnVector());
        refTable tableRef = new refTable(tableDef);
        tableRef.setTempTableFlag(true);
        return tableRef;
    }

    public int hashCode() {
        return m_TableName.hashCode();
    }

    public String toString() {
        return m_TableName.toString();
    }

    /**
     * Either part may be absent; each is released only when it has been set up.
     */
    public void releaseResources()
        throws dbexcpException {
// unpin all pages in access
        if (m_TableAccess != null) {
            m_TableAccess.releaseResources();
        }
        if (m_Row != null) {
            m_Row.releaseResources();
        }
    }

    public void setTableDef(defTable tableDef) {
        m_TableDef = tableDef;
    }

    public void setTempTableFlag(boolean flag) {
        m_TempTableFlag = flag;
    }

    public void setNullInstantiatedFlag(boolean flag) {
        m_NullInstantiatedFlag = flag;
    }

    /**
     * Replaces any previous row with a new one holding one field per cached column entry. Column
     * references added after this call get no field.
     */
    public void setupRow()
        throws dbexcpException {

        m_Row = new tableRow();
        collxnIEnumerator e = m_ColRefHash.elements();
        while (e.hasMoreElements()) {
            refColumn colRef = (refColumn) e.nextElement();
            int columnId = colRef.getColumnId();
            m_Row.addField(columnId);
        }
    }

    /**
     * Takes an externally created access, builds the row before linking the access back to this
     * table.
     */
    public void setUpTableAccess(tableAccess tableAccess)
        throws dbexcpException {

        m_TableAccess = tableAccess;
        setupRow();
        m_TableAccess.setRefTable(this);
    }

    /**
     * Opens an access on the definition's first page, so m_TableDef must be set.
     */
    public void setUpTableAccess()
        throws dbexcpException {

        m_TableAccess = new tableAccess(m_TableDef.getFirstPage());
        m_TableAccess.setRefTable(this);
        setupRow();
    }

    /**
     * Temp tables have no catalog entry and are skipped. For others the access must already be set
     * up, because its page id is compared below.
     */
    public void checkTableExistence()
        throws dbexcpException {

        if (isTempTable()) {
            return;
        }

        String schemaName = m_TableName.getSchemaName().getStringValue();
        String tableName = m_TableName.getObjectName().getStringValue();

        // The table must still exist in the catalog and start at the page this access was opened
        // on; otherwise dbexcpTableNotFound is thrown with schema and table name.
        syscatTables tableDef = syscatStatic.getTable(schemaName, tableName);

        // Check if table exist
        // Check if table's first page's pointer is the same as the one
        // we used
        if (tableDef == null || tableDef.getFirstPage() != getTableAccess().getPageId()) {
            // Table does not exists
            Object[] params = {schemaName, tableName};
            throw new dbexcpException(dbexcpException.dbexcpTableNotFound, params);
        }

        // A replication status of 1 turns the access's replication flag on, and any other value
        // turns it off.
        boolean replicationFlag = (tableDef.getReplicationStatus() == 1);
        getTableAccess().setReplicationFlag(replicationFlag);

        // The index is verified only when this reference scans through one.
        if (m_IndexPageId != 0) {
            checkIndexExistence(schemaName, tableName, tableDef.getTableId(),
                                m_IndexPageId);
        }

    }

    /**
     * Walks the table's indexes to find the one whose first page equals indexPageId, then reloads
     * it from the catalog by name. It throws dbexcpIndexNotFound if that entry is gone or its id
     * or first page differs. It stops at the first match, and returns silently when no index
     * matches.
     */
    public void checkIndexExistence(String schemaName,
                                     String tableName,
                                     int tableId,
                                     int indexPageId)
        throws dbexcpException {

        collxnIEnumerator e = getTableDef().indexes();
        while (e.hasMoreElements()) {
            defIndex indexDef = (defIndex) e.nextElement();
            syscatIndexes indexDefTemp = indexDef.getCatalogDef();
            if (indexDefTemp.getFirstPage() != indexPageId) {
                // not the one we are looking for
                continue;
            }
            syscatIndexes index = syscatStatic.getIndex(tableId,
                    indexDefTemp.getIndexName());
            if (index == null ||
                index.getIndexId() != indexDefTemp.getIndexId() ||
                index.getFirstPage() != indexDefTemp.getFirstPage()) {
                Object[] params = {schemaName, tableName,
                    indexDefTemp.getIndexName()};
                throw new dbexcpException(dbexcpException.dbexcpIndexNotFound,
                                          params);
            }
            break;
        }
    }
}
