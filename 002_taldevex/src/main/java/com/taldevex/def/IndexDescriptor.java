/*
 * Describes one index of a table. It deserializes the catalog entry's payload into the list of key
 * columns and derives a column type for each position. load then reads depth, row count, leaf
 * pages, sort factors and page size from the B-tree header page. Kind checks read catalog fields
 * as codes: record count 12 marks a data index, and page slot 1 primary, 2 unique and 4 secondary.
 * For a data index that is secondary or holds nullable key columns, positions past its own key
 * continue into the owner table's primary index, so several lookups recurse into that descriptor.
 */
package com.taldevex.def;

import com.taldevex.btree.Btree;
import com.taldevex.btree.BtreeFactory;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.IndexCatalogEntry;
import com.taldevex.syscat.KeyEntry;
import com.taldevex.syscat.KeyEntryList;

import java.text.Collator;
import java.util.Locale;

public class IndexDescriptor {

    private IndexCatalogEntry indexInfo; // entry in index system table
    private KeyEntryList owner; // stores column ids of the index
    private int pageNumber = 0; // header page number of the index
    /**
     * Set only by load from the B-tree header; like leafPageCount it stays 0 for an index without
     * a header page.
     */
    private int rowCount = 0;
    private int depth = 0;
    private int leafPageCount = 0;
    /**
     * One type per key column plus any extra columns taken from the primary index, with codes 121
     * to 124 folded as in ColumnDefinition.
     */
    private int[] columnTypes = null;
    /**
     * Replaced as a whole in load inside a synchronized block and read through the synchronized
     * getSortFactor.
     */
    private int[] sortFactors = null;
    private Locale locale = null;
    private TableDefinition ownerTable;
    /**
     * Allocated only when the owner table's definition type is 2; otherwise getKeyType returns -1.
     */
    private short[] keyTypes = null;
    private short[] storedColumnTypes = null;
    /**
     * Counts the entries used in storedColumnTypes and keyTypes; it is reset to 0 when nullable
     * key columns are found, which makes both getters report -1.
     */
    private int storedColumnCount = 0;
    private int pageSize;
    private boolean hasNonKeyColumns = false; // set when a non-primary index contains a nullable column
    private boolean hasLocaleColumn = false;

    public IndexDescriptor(IndexCatalogEntry indexInfo, TableDefinition table)
            throws dbexcpException {
        this(indexInfo, table, indexInfo.getPageNo());
    }

    public IndexDescriptor(IndexCatalogEntry indexInfo, TableDefinition table, int pageNumber)
            throws dbexcpException {
        this.indexInfo = indexInfo;
        ownerTable = table;
        this.pageNumber = pageNumber;

        owner = new KeyEntryList();
        owner.deserialize(indexInfo.getPayload());

        // Stored-column analysis is skipped for secondary indexes and for primary indexes that are
        // not data indexes. A non-primary data index needs the table's primary index descriptor to
        // exist already, because it is asked about its columns here.
        if (!isSecondaryIndex() && (!isPrimary() || isDataIndex())) {
            boolean identifyKeyTypes = ownerTable.getDefType() == 2;
            IndexDescriptor primary = ownerTable.getPrimaryIndex();
            collxnVector columns = ownerTable.getColumnVector();
            int numberOfTableColumns = columns.size();
            storedColumnTypes = new short[numberOfTableColumns];
            if (identifyKeyTypes) {
                keyTypes = new short[numberOfTableColumns];
            }
            // Walks the table's columns in table order, so stored column types are packed in that
            // order rather than by key position.
            for (int i = 0; i < numberOfTableColumns; i++) {
                ColumnDefinition column = (ColumnDefinition) columns.elementAt(i);
                int cno = column.getOrdinal();
                if (!isPrimary() && containsColumn(cno) && column.isNullable()) {
                    hasNonKeyColumns = true;
                }
                if (isDataIndex() && ( // primary index stores all columns that are not in primary key
                (isPrimary() && !containsColumn(cno)) || // secondary index stores all columns that are in primary key
                        (!isPrimary() && primary.containsColumn(cno)))) {
                    storedColumnTypes[storedColumnCount] = (short) column.getType();
                    // Only four type codes get a key type; e.g. a column of type 5 records 2, and
                    // any other type records -1.
                    if (identifyKeyTypes) {
                        // key type code for the column's data type
                        if (column.getType() == 4)
                            keyTypes[storedColumnCount] = 4;
                        else if (column.getType() == 5)
                            keyTypes[storedColumnCount] = 2;
                        else if (column.getType() == 9)
                            keyTypes[storedColumnCount] = 8;
                        else if (column.getType() == 16)
                            keyTypes[storedColumnCount] = 1;
                        else
                            keyTypes[storedColumnCount] = -1;
                    }
                    storedColumnCount++;
                }
            }
            if (hasNonKeyColumns) // in this case, no columns are stored redundantly
                storedColumnCount = 0;
        }

        collxnVector key = owner.getEntries();
        // getExtraColumnCount depends on hasNonKeyColumns, so this sizing must follow the loop
        // above. E.g. a secondary data index with 2 key entries over a one-column primary gets 3
        // slots, the third copied from the primary's column type 0.
        columnTypes = new int[key.size() + getExtraColumnCount()];
        Locale globalLocale = ownerTable.getLocale();
        for (int i = 0; i < columnTypes.length; i++) {
            int type3;

            if (i < key.size()) { // key columns
                KeyEntry entry = (KeyEntry) key.elementAt(i);
                // Each key entry's index is a column id resolved through the owner table.
                ColumnDefinition column = ownerTable.findColumnById((int) entry.getIndex());
                type3 = column.getType();
            } else { // redundant columns
                type3 = ownerTable.getPrimaryIndex().getColumnType(i - key.size());
            }

            if (type3 == 124) {
                type3 = 40;
            } else if (type3 == 121 || type3 == 122 || type3 == 123) {
                type3 = 30;
            }

            columnTypes[i] = type3;
            // Any key or extra column of type 1, 12 or 40, the codes ColumnDefinition keeps as
            // strings, gives the index the table's locale; otherwise locale stays null and
            // getCollator returns null.
            if (type3 == 1 || type3 == 12 || type3 == 40) {
                hasLocaleColumn = true;
                locale = globalLocale;
            }
        }

        // The header is read last, after all key metadata is ready.
        load();
    }

    public final IndexCatalogEntry getIndexInfo() {
        return indexInfo;
    }

    // Returns owner table
    public final TableDefinition getOwner() {
        return ownerTable;
    }

    // Sets owner table
    public final void setOwner(TableDefinition owner) {
        ownerTable = owner;
    }

    // Returns column id for the column at the specified position. If the
    // position is greater than the last index column, then it refers to
    // redundant columns.
    public final int getColumnId(int position) throws dbexcpException {
        // Positions at or past the key entries map into the primary index with the key count
        // subtracted; e.g. with 3 key entries, position 4 returns the primary's column id at 1.
        // Indexes without extra columns return -1 there.
        if (position >= owner.getEntryCount()) {
            if (!isDataIndex() || (!isSecondaryIndex() && !hasNonKeyColumns())) {
                return -1;
            }
            return ownerTable.getPrimaryIndex().getColumnId(position - owner.getEntryCount());
        }
        return owner.getEntry(position).getIndex();
    }

    // Returns the position at which the column is involved in the index.
    public final int findColumnPosition(int cno) throws dbexcpException {
        // Searches this index's own key first, then the primary index, shifting a found position
        // by this key's entry count; e.g. 2 key entries and primary position 0 give 2.
        for (int i = 0; i < owner.getEntryCount(); i++)
            if (owner.getEntry(i).getIndex() == cno)
                return i;
        if (!isDataIndex() || (!isSecondaryIndex() && !hasNonKeyColumns())) {
            return -1;
        } else {
            int result = ownerTable.getPrimaryIndex().findColumnPosition(cno);
            if (result != -1) {
                result += owner.getEntryCount();
            }
            return result;
        }
    }

    // Returns global column id at the specified index column for a primary index
    public final int getUserColumnId(int position) throws dbexcpException {
        // Only a data index that is not secondary and has no nullable key columns answers; all
        // others return -1.
        if (!isDataIndex() || isSecondaryIndex() || hasNonKeyColumns()) {
            return -1;
        }
        if (isPrimary()) {
            collxnVector columns = ownerTable.getColumnVector();
            int columnCount = columns.size();
            int idx = 0;
            // For a primary index the counter rises at each column outside the key, in table
            // order; e.g. with A in the key and B, C outside, position 1 yields B's ordinal.
            for (int i = 0; i < columnCount; i++) {
                int cno = ((ColumnDefinition) columns.elementAt(i)).getOrdinal();
                if (!containsColumn(cno)) {
                    idx++;
                }
                if (idx == position) {
                    return cno;
                }
            }
            return -1;
        } else {
            // For a non-primary index the position is passed to the primary index unchanged.
            return ownerTable.getPrimaryIndex().getColumnId(position);
        }
    }

    // Returns position of the table column in the primary index columns
    public final int getUserColumnPosition(int cno) throws dbexcpException {
        if (!isDataIndex() || isSecondaryIndex() || hasNonKeyColumns()) {
            return -1;
        }
        if (isPrimary()) {
            collxnVector columns = ownerTable.getColumnVector();
            int columnCount = columns.size();
            int idx = 0;
            // Counts from 0 over the columns outside the primary key, in table order; with A in
            // the key and B, C outside, C gives 1 and A gives -1.
            for (int i = 0; i < columnCount; i++) {
                int global = ((ColumnDefinition) columns.elementAt(i)).getOrdinal();
                if (!containsColumn(global)) {
                    if (global == cno)
                        return idx;
                    else
                        idx++;
                }
            }
            return -1;
        } else {
            // Other indexes report the column's position within the primary index.
            return ownerTable.getPrimaryIndex().findColumnPosition(cno);
        }
    }

    public final int getRowCountOrMode() {
        return indexInfo.getRecordCount();
    }

    public final int getKindCode() {
        return indexInfo.getPageSlot();
    }

    public final boolean isDataIndex() {
        return indexInfo.getRecordCount() == 12;
    }

    public final boolean isTempTable() {
        return ownerTable.getDefType() == 5;
    }

    public final boolean isPrimary() {
        return indexInfo.getPageSlot() == 1;
    }

    public final boolean isUniqueOrPrimary() {
        return indexInfo.getPageSlot() == 2 || isPrimary();
    }

    public final boolean hasNonKeyColumns() {
        return hasNonKeyColumns;
    }

    public final boolean isSecondaryIndex() {
        return indexInfo.getPageSlot() == 4;
    }

    public final int getSortOrder(int position) throws dbexcpException {
        if (position >= owner.getEntryCount()) {
            if (!isDataIndex() || (!isSecondaryIndex() && !hasNonKeyColumns())) {
                return -1;
            }
            return ownerTable.getPrimaryIndex().getSortOrder(position - owner.getEntryCount());
        }
        // The entry's flags hold the sort order; isAscendingColumn treats 0 as ascending.
        return owner.getEntry(position).getFlags();
    }

    public final boolean isAscendingColumn(int position) throws dbexcpException {
        return getSortOrder(position) == 0;
    }

    public final boolean hasAscendingColumn() throws dbexcpException {
        // Runs up to getColumnCount, so extra columns from the primary index are included.
        for (int i = 0; i < getColumnCount(); i++) {
            if (isAscendingColumn(i))
                return true;
        }
        return false;
    }

    // Returns tree depth
    public final int getDepth() {
        return depth;
    }

    // Returns total column count including redundant columns in a primary index
    public final int getColumnCount() throws dbexcpException {
        if (isDataIndex() && (isSecondaryIndex() || hasNonKeyColumns())) {
            // Recurses into the primary index, so the count includes every column that the
            // primary's own getColumnCount reports.
            return owner.getEntryCount() + ownerTable.getPrimaryIndex().getColumnCount();
        }
        return owner.getEntryCount();
    }

    public final int getStoredColumnCount() {
        return storedColumnCount;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final short getExtraColumnCount() throws dbexcpException {
        // Only non-primary data indexes that are secondary or hold nullable key columns borrow the
        // primary index's full column count; every other case adds nothing.
        if (isDataIndex()) {
            if (isPrimary()) {
                return 0;
            } else if (isSecondaryIndex() || hasNonKeyColumns()) {
                return (short) ownerTable.getPrimaryIndex().getColumnCount();
            } else {
                return 0;
            }
        }
        return 0;
    }

    public final short getTotalColumnCount() throws dbexcpException {
        // A primary data index reports its own entry count, a borrowing data index the primary's
        // column count, any other data index 0, and a non-data index 1.
        if (isDataIndex()) {
            if (isPrimary()) {
                return (short) owner.getEntryCount();
            } else if (isSecondaryIndex() || hasNonKeyColumns()) {
                return (short) ownerTable.getPrimaryIndex().getColumnCount();
            } else {
                return 0;
            }
        }
        return 1;
    }

    public final int getKeyType(int position) {
        // Returns -1 when key types were never allocated or the stored columns were discarded;
        // otherwise position is used directly as an array index.
        if (keyTypes == null || storedColumnCount == 0) {
            return -1;
        }
        return keyTypes[position];
    }

    public final int getLeafPageCount() {
        return leafPageCount;
    }

    public final int getTableId() {
        return indexInfo.getSchemaId();
    }

    public final int getPageNumber() {
        return pageNumber;
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final boolean hasLocaleColumn() {
        return hasLocaleColumn;
    }

    public final Locale getLocale() {
        return locale;
    }

    public final Collator getCollator() {
        Collator result = null;
        // Creates a new Collator on each call; the result is null when no string-typed column set
        // the locale.
        if (locale != null) {
            result = Collator.getInstance(locale);
        }
        return result;
    }

    public final boolean matchesColumnIds(int cnos[]) throws dbexcpException {
        // Only this index's own key entries are compared, in order, so a list of a different
        // length never matches even if extra columns would fit.
        if (cnos.length != owner.getEntryCount()) {
            return false;
        }
        for (int i = 0; i < owner.getEntryCount(); i++) {
            if (cnos[i] != getColumnId(i)) {
                return false;
            }
        }
        return true;
    }

    // Returns true if the index has any of the specified columns
    public final boolean containsAnyColumn(collxnVector columns) throws dbexcpException {
        // A primary data index answers true at once, even for an empty list.
        if (isDataIndex() && isPrimary()) {
            return true;
        }
        boolean match = false;
        collxnIEnumerator enm = columns.elements();
        while (!match && enm.hasMoreElements()) {
            // The vector must hold Integer column ids; the loop stops at the first match.
            int cno = ((Integer) enm.nextElement()).intValue();
            match = containsColumn(cno);
            // Primary data indexes have already returned, so this fallback applies only to unique
            // data indexes without nullable key columns.
            if (!match && isDataIndex() && isUniqueOrPrimary() && !hasNonKeyColumns()) {
                IndexDescriptor primary = ownerTable.getPrimaryIndex();
                match = primary.containsColumn(cno);
            }
        }
        return match;
    }

    public final boolean containsColumn(int columnId) throws dbexcpException {
        // Positions below the entry count make getColumnId return the key entry's own id, so this
        // loop never recurses.
        for (int i = 0; i < owner.getEntryCount(); i++) {
            if (columnId == getColumnId(i)) {
                return true;
            }
        }
        // Then defers to the primary index for indexes that carry its columns as extras.
        if (isDataIndex() && (isSecondaryIndex() || hasNonKeyColumns())) {
            IndexDescriptor primary = ownerTable.getPrimaryIndex();
            return primary.containsColumn(columnId);
        }
        return false;
    }

    // This method is used to determine if a particular column in a table
    // should be updated or not when an index is used. We first check if
    // it is contained within the given index's set of columns and then
    // check if it is contained in the table's primary index (if this
    // is applicable).
    public final boolean isColumnIndexed(int columnId) throws dbexcpException {
        // Same rules as containsAnyColumn for a single column: a primary data index covers every
        // column, and a unique data index without nullable key columns also covers the primary
        // key.
        if (isDataIndex() && isPrimary()) {
            return true;
        } else if (containsColumn(columnId)) {
            return true;
        } else if (isDataIndex() && isUniqueOrPrimary() && !hasNonKeyColumns()) {
            IndexDescriptor primary = ownerTable.getPrimaryIndex();
            return primary.containsColumn(columnId);
        } else
            return false;
    }

    public String toString() {
        // Any exception from the lookups turns the whole text into ERROR.
        try {
            String ret = "Index Name: " + indexInfo.getName() + " Depth: " + depth + " # leaf pages: " + leafPageCount
                    + " Locale: " + locale + " Columns follow... \n";
            for (int i = 0; i < owner.getEntryCount(); i++) {
                ret += " ColID: " + getColumnId(i) + " SF: " + getSortFactor(i);
            }
            ret += "\n";

            for (int i = 0; i < owner.getEntryCount(); i++) {
                ret += " ColID: " + getColumnId(i) + " Datatype: " + getColumnType(i);
            }
            ret += "\n";
            return ret;
        } catch (Exception e) {
            return "ERROR";
        }
    }

    // this one loads the header page of the B-tree and saves the contents
    public void load() throws dbexcpException {
        // Page number 0 means there is no header page yet, so defaults are used and no B-tree is
        // opened.
        if (pageNumber == 0) {
            initDefaults(); // use default values
            return;
        }

        Btree btree = BtreeFactory.open(pageNumber);
        // The tree stays locked while the header values are read, then is released at the end,
        // even if a read throws.
        btree.lock((byte) 1);
        try {
            depth = btree.getDepth();
            rowCount = btree.getRowCount();
            leafPageCount = btree.getLeafPageCount();
            // The array is swapped under this object's lock, so the synchronized getSortFactor
            // sees either the old or the new array.
            synchronized (this) {
                sortFactors = btree.getSortFactors();
            }
            pageSize = btree.getPageSize();
            // For a primary data index with one sort factor per key entry, the last factor becomes
            // the table's page count; e.g. with 2 key entries it is sortFactors[1]. The data page
            // size and free space count also go to the owner table.
            if (isDataIndex() && isPrimary() && sortFactors.length == owner.getEntryCount()) {
                ownerTable.setPageSize(btree.getDataPageSize());
                ownerTable.setPageCount(sortFactors[owner.getEntryCount() - 1]);
                ownerTable.setFreeSpaceCount(btree.getFreeSpaceCount());
            }
        } finally {
            btree.release();
        }
    }

    public final void initDefaults() throws dbexcpException {
        if (sortFactors == null) {
            // Allocated zero-filled, one slot per key and extra column, only when load has not
            // supplied factors; existing factors are kept.
            sortFactors = new int[owner.getEntryCount() + getExtraColumnCount()];
        }
        depth = 1;
        // Fixed values for an index without a header page; rowCount and leafPageCount remain 0.
        pageSize = 45;
    }

    public final KeyEntryList getColumnSet() {
        return owner;
    }

    public final int getIndexType() {
        return indexInfo.getNextPage();
    }

    public final boolean isSameIndex(IndexDescriptor index) {
        // Indexes are compared by header page number only, so two unloaded indexes with page
        // number 0 count as the same.
        return index.getPageNumber() == getPageNumber();
    }

    public final void setPageNumber(int pn) {
        pageNumber = pn;
    }

    public final int getStoredColumnType(int i) throws dbexcpException {
        // Returns -1 when stored columns were never computed or were discarded because of nullable
        // key columns.
        if (storedColumnCount != 0) {
            return storedColumnTypes[i];
        }
        return -1;
    }

    /**
     * Returns the data type of the i-th column, starting from 0. Positions past the index columns
     * return the stored column types.
     **/
    public final int getColumnType(int i) throws dbexcpException {
        // Positions past columnTypes fall through to storedColumnTypes, offset by its length; e.g.
        // with 3 column types and stored columns present, i = 4 reads stored type 1.
        int maxCol = columnTypes.length;
        if (i < maxCol && i >= 0) {
            return columnTypes[i];
        } else if (storedColumnCount != 0) {
            return storedColumnTypes[i - maxCol];
        } else {
            return -1;
        }
    }

    public final synchronized int getSortFactor(int i) {
        return sortFactors[i];
    }

    public final int getSortGrowth(int i) {
        // Ratio of a sort factor to the one before it, rounded up; e.g. factors 10 and 25 give
        // ceil(2.5) = 3 at i = 1. Position 0 returns its own factor.
        int current = getSortFactor(i);
        if (i == 0) {
            return current;
        }
        int parent = getSortFactor(i - 1);
        // A zero parent factor returns 0 instead of dividing by zero; initDefaults leaves all
        // factors at 0.
        if (parent == 0) {
            return 0;
        }
        return (int) Math.ceil((double) (current) / parent);
    }
}
