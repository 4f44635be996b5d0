package com.taldevex.def;

import com.taldevex.btree.BtreePageFactory;
import com.taldevex.btree.BtreePageUpdate;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.ColumnKeyList;
import com.taldevex.syscat.ColumnRef;
import com.taldevex.syscat.SysTableRef;

import java.text.Collator;
import java.util.Locale;

/**
 * Definition of one index path built from its SysTableRef: the column list, one data type per
 * column, the key layout and the statistics read from the root control page.
 */
public class IndexDef {

    private SysTableRef indexDef;
    private ColumnKeyList columns;
    private int rootPageId = 0;
    private int nodeCount = 0;
    private int depth = 0;
    private int leafPages = 0;
    private int[] selectivities = null;
    private int[] columnTypes = null;
    private Locale locale = null;
    private TableDef table;
    private short[] keyBytes = null;
    private short[] keyTypes = null;
    private int keyCount = 0;
    private int indexState;
    private boolean hasSpecialColumn = false;

    public IndexDef (SysTableRef indexDef, TableDef table)
        throws dbexcpException {
        // The root page id is taken from the ref's flags.
        this(indexDef, table, indexDef.getFlags());
    }

    public IndexDef (SysTableRef indexDef, TableDef table, int rootPageId)
        throws dbexcpException {
        this.indexDef = indexDef;
        this.table = table;
        this.rootPageId = rootPageId;
        this.columns = new ColumnKeyList();
        // The column list must be decoded before the loop below, because containsColumn reads it.
        this.columns.fromBytes(indexDef.getDefaultBytes());
        // Key layout for non-functional btrees: a unique index keys on the table columns it does
        // not contain, and a non-unique index keys on the primary path's columns.
        if (isBtree() && !isFunctional()) {
            boolean isSeedTable
                    = (table.getTableType() == 2);
            IndexDef primaryIndex = table.findPrimaryPath();
            collxnVector allColumns = table.getColumnVector();
            int cnt = allColumns.size();
            keyTypes = new short[cnt];
            // Byte widths are recorded only for table type 2; otherwise keyBytes stays null and
            // getKeyBytes returns -1.
            if (isSeedTable) {
                keyBytes = new short[cnt];
            }
            for (int i = 0; i < cnt; i++) {
                ColumnDef col
                        = (ColumnDef) allColumns.elementAt(i);
                int columnId = col.getObjectId();
                // A non-unique index over a nullable column becomes partial (see isPartial).
                if (!isUniqueIndex() && containsColumn(columnId)
                        && col.isNullable()) {
                    hasSpecialColumn = true;
                }
                if (isUniqueIndex() && !containsColumn(columnId)
                    || !isUniqueIndex() && primaryIndex.containsColumn(columnId)) {
                    keyTypes[keyCount] = (short) col.getType2();
                    if (isSeedTable) {
                        // Fixed widths in bytes for four type codes; any other type gets -1.
                        if (col.getType2() == 4) {
                            keyBytes[keyCount] = 4;
                        } else if (col.getType2()
                                   == 5) {
                            keyBytes[keyCount] = 2;
                        } else if (col.getType2()
                                   == 9) {
                            keyBytes[keyCount] = 8;
                        } else if (col.getType2()
                                   == 16) {
                            keyBytes[keyCount] = 1;
                        } else {
                            keyBytes[keyCount] = -1;
                        }
                    }
                    keyCount++;
                }
            }
            // A partial index drops its key layout. With keyCount 0, getKeyType, getKeyBytes and
            // the key part of getDataType all return -1.
            if (hasSpecialColumn) {
                keyCount = 0;
            }
        }
        collxnVector colVec = columns.getEntries();
        // hasSpecialColumn must already be set here, since getExtraColumnCount depends on
        // isPartial. The array holds one type per index column plus one per appended primary path
        // column.
        columnTypes = new int[colVec.size() + getExtraColumnCount()];
        Locale l = table.getLocale();
        int datatype = -1;
        for (int i = 0; i < columnTypes.length; i++) {
            if (i < colVec.size()) {
                ColumnRef ref = (ColumnRef) colVec.elementAt(i);
                // The ref's getTableId value is used as the column id.
                datatype = table.findColumnById((int) ref.getTableId()).
                           getType2();
            } else {
                // Extra positions take the primary path's types, e.g. with 2 index columns
                // position 3 reads primary path position 1.
                datatype = table.findPrimaryPath().getDataType(i - colVec.size()
                    );
            }
            // Type codes 121 to 124 are folded into 40 and 30 before they are stored and before
            // the locale check.
            if (datatype == 124) {
                datatype = 40;
            } else if (datatype == 121
                       || datatype == 122 ||
                       datatype == 123) {
                datatype = 30;
            }
            columnTypes[i] = datatype;
            // The table locale is kept only if some column has type 1, 12 or 40. Otherwise
            // getLocale and getCollator return null.
            if (l != null
                && (datatype == 1
                    || datatype == 12
                    || datatype == 40)) {
                locale = l;
            }
        }
        // Statistics are loaded last, because initEmptyStatistics sizes selectivities from the
        // columns and getExtraColumnCount.
        loadStatistics();
    }

    /**
     * Returns the SysTableRef we're shadowing
     */
    public final SysTableRef getIndexDef() {
        return indexDef;
    }

    /**
     * Returns the TableDef of this index
     */
    public final TableDef getTable() {
        return table;
    }

    /**
     * Sets the TableDef of this index
     */
    public final void setTable(TableDef t) {
        table = t;
    }

    /**
     * Return the column id for the given zero based position within the collection of columns
     * for this path
     */
    public final int getColumnId(int pos) throws dbexcpException {
        // For functional or partial btrees, positions past the index's own columns continue into
        // the primary path, e.g. with 2 columns pos 3 gives primary path pos 1. Other indexes
        // return -1.
        if (pos >= columns.size()) {
            if (isBtree() && (isFunctional() || isPartial())) {
                return table.findPrimaryPath().getColumnId
                       (pos - columns.size());
            }
            return -1;
        } else {
            return columns.getEntry(pos).getColumnId();
        }
    }

    /**
     * Given a column id, get it's relative position within the column collection
     * for this path. Return -1 if this path does not contain the requested column id.
     *
     * @param columnId - The column id request
     */
    public final int getColumnPosition(int columnId) throws dbexcpException {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.getEntry(i).getColumnId() == columnId) {
                return i;
            }
        }
        // This mirrors getColumnId: a primary path position is shifted by the index's own column
        // count.
        if (isBtree() && (isFunctional() || isPartial())) {
            int pos = table.findPrimaryPath().getColumnPosition(columnId);
            if (pos != -1) {
                return pos + columns.size();
            }
        }
        return -1;
    }

    /**
     * Return indextype
     */
    public final int getStorageType() {
        return indexDef.getRowCount();
    }

    /**
     * Given a position within the key column collection, get the column id.
     * Return -1 if there is no such key column.
     *
     * @param pos - The key position of interest
     */
    public final int getKeyColumnId(int pos) throws dbexcpException {
        // For a unique index, positions count from 0 over the non-indexed columns, as in
        // getKeyPosition. Example: columns A, B, C with only A indexed, pos 0 gives B and pos 1
        // gives C.
        if (!isBtree() || isFunctional() || isPartial()) {
            return -1;
        }
        if (isUniqueIndex()) {
            collxnVector vector = table.getColumnVector();
            int cnt = vector.size();
            int keyPos = 0;
            for (int i = 0; i < cnt; i++) {
                ColumnDef column
                        = (ColumnDef) vector.elementAt(i);
                int columnId = column.getObjectId();
                if (!containsColumn(columnId)) {
                    if (keyPos == pos) {
                        return columnId;
                    }
                    keyPos++;
                }
            }
            return -1;
        }
        return table.findPrimaryPath().getColumnId(pos);
    }

    /**
     * Return the type of index
     */
    public final int getIndexKind() {
        return indexDef.getPageCount();
    }

    /**
     * Given a column id, get the relative position within the key column collection.
     * Return -1 if this path does not contain this column id.
     *
     * @param columnId - The column id of interest
     */
    public final int getKeyPosition(int columnId) throws dbexcpException {
        if (!isBtree() || isFunctional() || isPartial()) {
            return -1;
        }
        if (isUniqueIndex()) {
            collxnVector vector = table.getColumnVector();
            int cnt = vector.size();
            int keyPos = 0;
            // Positions count from 0 over the non-indexed columns. With the same A, B, C example,
            // B gives 0 and C gives 1.
            for (int i = 0; i < cnt; i++) {
                ColumnDef column
                        = (ColumnDef) vector.elementAt(i);
                int id = column.getObjectId();
                if (!containsColumn(id)) {
                    if (id == columnId) {
                        return keyPos;
                    }
                    keyPos++;
                }
            }
            return -1;
        }
        return table.findPrimaryPath().getColumnPosition(columnId);
    }

    /**
     * Is this path a btree?
     */
    public boolean isBtree() {
        // The ref's row count holds the storage type (see getStorageType), and the page count
        // holds the index kind.
        return indexDef.getRowCount() == 12;
    }

    /**
     * Is the table of this path of the special table type?
     */
    public boolean isSpecialTable() {
        return table.getTableType() == 5;
    }

    /**
     * Does this path imply unique/primary key?
     */
    public boolean isUniqueIndex() {
        return indexDef.getPageCount() == 1;
    }

    /**
     * Is this table keyed? (Unique or clustered)
     */
    public boolean isKeyed() {
        return indexDef.getPageCount() == 2
               || isUniqueIndex();
    }

    /**
     * Does this non-unique path contain a nullable column?
     */
    public boolean isPartial() {
        return hasSpecialColumn;
    }

    /**
     * Is this path a functional index?
     */
    public boolean isFunctional() {
        return indexDef.getPageCount()
               == 4;
    }

    /**
     * Return the nullability of the indicated column
     *
     * @param pos - the relative position of the column within the index's defined columns
     * @exception dbexcpException
     */
    public int getColumnNullability(int pos) throws dbexcpException {
        // Past the end, a non-functional, non-partial index returns -1, which isColumnNotNull
        // treats as not non-null.
        if (pos >= columns.size()) {
            if (isBtree() && (isFunctional() || isPartial())) {
                return table.findPrimaryPath().getColumnNullability
                       (pos - columns.size());
            }
            return -1;
        } else {
            return columns.getEntry(pos).getNullability();
        }
    }

    /**
     * Is the indicated column non-nullable?
     *
     * @param pos - the relative position of the column within the index's defined columns
     * @exception dbexcpException
     */
    public final boolean isColumnNotNull(int pos) throws dbexcpException {
        return getColumnNullability(pos)
               == 0;
    }

    /**
     * Does this index reference any non-nullable columns?
     *
     * @exception dbexcpException
     */
    public final boolean hasNotNullColumn() throws dbexcpException {
        for (int i = 0; i < getColumnCount(); i++) {
            if (isColumnNotNull(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the depth of the tree
     */
    public final int getDepth() {
        return depth;
    }

    /**
     * Return the index column count
     */
    public final int getColumnCount() throws dbexcpException {
        // For functional and partial indexes, returns the sum of index column count and
        // primary path column count if such exists
        if (isBtree() && (isFunctional() || isPartial())) {
            return columns.size()
                    + table.findPrimaryPath().getColumnCount();
        }
        return columns.size();
    }

    /**
     * Return the key column count
     */
    public final int getKeyCount() {
        return keyCount;
    }

    public final int getIndexState() {
        return indexState;
    }

    /**
     * Return the number of primary path columns added to the index columns
     */
    public final short getExtraColumnCount() throws dbexcpException {
        // Only non-unique functional or partial btrees append primary path columns.
        if (!isBtree()) {
            return 0;
        } else if (isUniqueIndex()) {
            return 0;
        } else if (isFunctional() || isPartial()) {
            return (short) table.findPrimaryPath().getColumnCount();
        } else {
            return 0;
        }
    }

    /**
     * The width is 1 for a non-btree, the column count for a unique btree, the primary path width
     * for a functional or partial btree, and 0 otherwise.
     */
    public final short getCompositeWidth() throws dbexcpException {
        if (!isBtree()) {
            return 1;
        } else if (isUniqueIndex()) {
            return (short) columns.size();
        } else if (isFunctional() || isPartial()) {
            return (short) table.findPrimaryPath().getColumnCount();
        } else {
            return 0;
        }
    }

    /**
     * Return the number of leaf pages
     */
    public final int getLeafPages() {
        return leafPages;
    }

    /**
     * Return the table kind
     */
    public final int getTableKind() {
        return indexDef.getSchemaId();
    }

    public int getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(int pageNo) {
        this.rootPageId = pageNo;
    }

    public int getNodeCount() {
        return nodeCount;
    }

    public Locale getLocale() {
        return locale;
    }

    public Collator getCollator() {
        Collator coll = null;
        if (this.locale != null) {
            coll = Collator.getInstance(this.locale);
        }
        return coll;
    }

    /**
     * Reload the statistics from the root page of this index from the btree
     */
    public void loadStatistics() throws dbexcpException {
        // Root page 0 means no tree has been built yet.
        if (rootPageId == 0) {
            // Simply do initialization with empty statistics
            initEmptyStatistics();
            return;
        }
        BtreePageUpdate control = BtreePageFactory.
                                  fetchControlPage(rootPageId);
        // The control page stays latched for the reads below and is unlatched at the end.
        control.latch((byte) 1);
        depth = control.getNumKeys();
        nodeCount = control.getNodeCount();
        leafPages = control.getTotalSize();
        // This assignment is synchronized to pair with the synchronized getSelectivity.
        synchronized (this) {
            selectivities = control.getFlags();
        }
        indexState = control.getRootPage();
        // The table's page counts are updated only when there is one selectivity per column. The
        // last selectivity becomes the index page count.
        if (isBtree() && isUniqueIndex()
                && selectivities.length == columns.size()) {
            table.setDataPages(control.getNumEntries());
            table.setIndexPages(selectivities[columns.size() - 1]);
        }
        control.unlatch();
    }

    public void initEmptyStatistics() throws dbexcpException {
        // Existing selectivities are kept; an array is allocated only when none exists.
        if (selectivities == null) {
            selectivities = new int[columns.size()
                                    + getExtraColumnCount()];
        }
        indexState = 45;
    }

    public ColumnKeyList getColumns() {
        return columns;
    }

    public int getPageSize() {
        return indexDef.getOwnerId();
    }

    public int getKeyBytes(int i) {
        // Returns -1 when no widths were recorded or the index is partial.
        return keyBytes == null || keyCount == 0 ? -1 : keyBytes[i];
    }

    /**
     * Read the selectivity of the column at a specific position in this index
     */
    public synchronized int getSelectivity(int pos) {
        return selectivities[pos];
    }

    /**
     * Read the ratio of the selectivity at a specific position to the one before it
     */
    public int getSelectivityRatio(int pos) {
        // The ratio is rounded up, e.g. 10 then 25 gives ceil(2.5) = 3. Pos 0 returns its own
        // selectivity, and a previous value of 0 yields 0 instead of a division.
        int current = getSelectivity(pos);
        if (pos == 0) {
            return current;
        } else {
            int previous = getSelectivity(pos - 1);
            if (previous == 0) {
                return 0;
            }
            return (int)
                Math.ceil
                ((double) current / previous);
        }
    }

    /**
     * Read the datatype of the indicated indexed column in this path
     */
    public int getDataType(int pos) throws dbexcpException {
        // Positions from getColumnCount on index into keyTypes, e.g. with a count of 3, pos 4
        // reads keyTypes[1].
        int cols = getColumnCount();
        if (pos < cols) {
            return columnTypes[pos];
        }
        return (this.keyCount == 0) ? -1 : keyTypes[pos - cols];
    }

    /**
     * Read the datatype of the indicated key column in this path
     */
    public int getKeyType(int pos) throws dbexcpException {
        return (this.keyCount == 0) ? -1 : keyTypes[pos];
    }

    public boolean matchesColumns(int[] cols) throws dbexcpException {
        // Order matters: the same ids in a different order do not match.
        if (cols.length != columns.size()) {
            return false;
        }
        for (int i = 0; i < columns.size(); i++) {
            if (cols[i] != getColumnId(i)) {
                return false;
            }
        }
        return true;
    }

    public boolean containsAnyColumn(collxnVector columnIds)
        throws dbexcpException {
        //A unique index may contain the column
        if (isBtree() && isUniqueIndex()) {
            return true;
        }

        boolean contains = false;
        collxnIEnumerator e
                = columnIds.elements();
        while (!contains && e.hasMoreElements()) {
            int id = ( (Integer) e.nextElement()).intValue();
            contains = containsColumn(id);
            // A keyed, non-partial btree also counts the primary path's columns.
            if (!contains && isBtree() && isKeyed() && !isPartial()) {
                contains = table.findPrimaryPath().containsColumn(id);
            }
        }

        return contains;
    }

    public boolean containsColumn(int columnId) throws dbexcpException {
        for (int i = 0; i < columns.size(); i++) {
            if (columnId == getColumnId(i)) {
                return true;
            }
        }
        if (isBtree() && (isFunctional() || isPartial())) {
            return table.findPrimaryPath().containsColumn(columnId);
        }
        return false;
    }

    public boolean coversColumn(int columnId) throws dbexcpException {
        //A unique index may contain the column
        if (isBtree() && isUniqueIndex()) {
            return true;
        }

        //An index might contain the column
        if (containsColumn(columnId)) {
            return true;
        }

        //A keyed btree index covers the columns of the primary path
        if (isBtree() && isKeyed() && !isPartial()
                && table.findPrimaryPath().containsColumn(columnId)) {
            return true;
        }

        return false;
    }

    /*
     * Return true if this path has the same root page as the one passed in,
     * else return false.
     *
     * @param path - The path for which a match is desired.
     */
    public boolean hasSameRootPage(IndexDef path) {
        // Only root page ids are compared, so two paths that both have root 0 match.
        return path.getRootPageId() == this.getRootPageId();
    }

    public String toString()
     {
        try {
            String dbug = "Index Name: " + indexDef.getName()
                          + " Depth: " + depth
                          + " # leaf pages: " + leafPages
                          + " Locale: " + locale + " Columns follow... \n";
            for (int i = 0; i < columns.size(); i++) {
                dbug = dbug + " ColID: " + getColumnId(i)
                        + " SF: " + getSelectivity(i);
            }
            dbug = dbug + "\n";
            for (int i = 0; i < columns.size(); i++) {
                dbug = dbug + " ColID: " + getColumnId(i)
                        + " Datatype: " + getDataType(i);
            }
            dbug = dbug + "\n";
            return dbug;
        } catch (Exception oe) {
            return "ERROR";
        }
    }
}
