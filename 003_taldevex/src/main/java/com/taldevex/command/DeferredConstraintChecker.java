package com.taldevex.command;

import com.taldevex.btree.BTreeIndex;
import com.taldevex.btree.BtreeEnumerator;
import com.taldevex.btree.BtreeKey;
import com.taldevex.btree.KeyMatcher;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ConstraintSpec;
import com.taldevex.def.IndexDef;
import com.taldevex.def.StatementPreparer;
import com.taldevex.parse.parseSQLRunStmts;
import com.taldevex.ref.RowHandle;
import com.taldevex.syscat.ColumnRef;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysIndexEntry;
import com.taldevex.syscat.SysTableRef;
import com.taldevex.table.ColumnEntry;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.RowKey;
import com.taldevex.table.TableAccessor;
import com.taldevex.table.TableFile;
import com.taldevex.transxn.transxnBase;

/**
 * Contains the deferred entry checkings.
 */
class DeferredConstraintChecker {

    /**
     * Selects which error code is raised when a deferred check fails.
     */
    boolean strict;

    /**
     * The actual index used for DC checking.
     */
    BTreeIndex dcIndex;

    /**
     * The table that contains the DC index
     */
    TableFile dcTable;

    // DC Entry attributes

    /**
     * The table id
     */
    int tableId;
    /**
     * The index id
     */
    int indexId;
    /**
     * The table number
     */
    int tableNumber;
    /**
     * The dc entry stored data record
     */
    ByteStream dataRecord;
    /**
     * The special actions, used for optimization and optimal checking
     */
    int actionFlags;
    /**
     * The entry type, that reflect the constraint type
     */
    int entryType;
    /**
     * The dc entry stored payload record
     */
    ByteStream payload;

    /**
     * The current table used in comparison, it is either primaryRef or
     * secondaryRef.  This is used in finding uniqueness exceptions.
     */
    RowHandle currentTable;
    /**
     * The where clause, used for subquery
     */
    WhereClause whereClause;
    /**
     * The system table information for the dc entry
     */
    SysIndexEntry tableInfo;
    /**
     * The system table info for the primary table
     */
    SysTableRef primarySysTable;
    /**
     * The system table info for the secondary table
     */
    SysTableRef secondarySysTable;
    /**
     * A key matcher for the primary table
     */
    KeyMatcher primaryMatcher;
    /**
     * A key matcher for the secondary table
     */
    KeyMatcher secondaryMatcher;
    /**
     * The table reference for the primary
     */
    RowHandle primaryRef;
    /**
     * The table reference for the secondary
     */
    RowHandle secondaryRef;
    /**
     * The primary columns to be used in the matchers
     */
    int[] primaryColumns;
    /**
     * The secondary columns to be used in the matchers
     */
    int[] secondaryColumns;

    // Constants

    /**
     * Special action for checking the primary side
     */
    static final int ACTION_PRIMARY = 1;

    /**
     * Special action for checking the secondary side
     */
    static final int ACTION_SECONDARY = 2;

    /**
     * Flag indicating a pending insert
     */
    static final byte FLAG_PENDING_INSERT = 1;
    /**
     * Flag indicating a pending update
     */
    static final byte FLAG_PENDING_UPDATE = 2;
    /**
     * Flag indicating a pending delete
     */
    static final byte FLAG_PENDING_DELETE = 4;

    public DeferredConstraintChecker() {
    }

    // Saves the references to the DC table and, if present, the DC index.
    public DeferredConstraintChecker(transxnBase transxn,
                                     boolean flag)
        throws dbexcpException {

        // The DC index is fetched only when the transaction has a DC table; processDcEntries
        // returns early when the table is absent, so the index stays unused then.
        dcTable = transxn.getDCTable();
        if (dcTable != null)
            dcIndex = transxn.getDCIndex();
        // The flag picks error 25412 when set and 26803 when clear for every failed deferred
        // check.
        strict = flag;
    }

    /**
     * Update or Drop an entry to the DC.
     *
     * @param transxn the current transaction
     * @param entry the index to the DC, which contains the deferred rule.
     * @param cmd the constraint command path
     */
    public void updateDcEntry(transxnBase transxn,
                              ConstraintSpec entry,
                              ConstraintCommand cmd)
        throws dbexcpException {

        BtreeKey key = new BtreeKey();
        ByteStream b1;

        // Keys are sorted by tableId, indexId, tableNumber, dataRecord
        key.addInt(entry.getTableId());
        key.addInt(entry.getIndexId());
        key.addInt(cmd.getTableRef().getTableNumber());

        // Keep the source tablemap for comparisons.
        ColumnMap map = cmd.getTableRef().getColumnMap();
        // Add the data record of the map to the key.
        key.addBytes(map.getRecord());

        BTreeIndex workingIndex = transxn.getDCIndex();
        TableFile table = transxn.getDCTable();

        // Retrieve the information for this index from the dc tree index file
        ByteStream b3 = workingIndex.getBtree().find(key);

        // A missing key creates a new entry whose data is a flag byte, the entry type as an int,
        // then the merged row bytes; 9 bytes is reserved for the byte and int plus the block
        // overhead of the bytes written.
        if (b3 == null) {
            // Not found thus add it.
            ByteStream b4 = mergeDcRows(transxn, table, map, null,
                entry.getEntryType(), cmd);
            int size = 9;
            if (b4 != null)
                size += b4.length();
            else
                b4 = new ByteStream();
            byte[] ba = new byte[size];
            b1 = new ByteStream(ba);
            BufferWriter writer = new BufferWriter(b1);

            // Command 2 records a pending insert, 3 a pending delete and 4 a pending update; other
            // commands write no flag byte.
            switch (cmd.getCommandId()) {
            case 2:
                writer.writeByte((byte)FLAG_PENDING_INSERT);
                break;
            case 3:
                writer.writeByte((byte)FLAG_PENDING_DELETE);
                break;
            case 4:
                writer.writeByte((byte)FLAG_PENDING_UPDATE);
                break;
            default:
                break;
            }

            writer.writeInt(entry.getEntryType());
            writer.writeBytes(b4);

            // Update the index
            key.setData(b1);
            workingIndex.getBtree().insert(key);
        } else {
            // An update of a row that already has an entry leaves that entry as it is.
            if (cmd.getCommandId() == 4) {
                return;
            }
            if (cmd.getCommandId() == 3) {
                BufferReader reader = new BufferReader(b3);
                byte flag = reader.readByte();
                reader.skipInt(); // the entry type
                ByteStream b5 = reader.readBytes();

                // Insert then delete within the same deferral cancels out, so the entry is removed
                // and nothing is checked later.
                if ((flag & FLAG_PENDING_INSERT)
                    == FLAG_PENDING_INSERT) {

                    // A pending insert followed by a delete, just remove the entry.
                    workingIndex.getBtree().delete(key);
                } else if ((flag & FLAG_PENDING_UPDATE)
                    == FLAG_PENDING_UPDATE) {

                    // A pending update followed by a delete, merge the rows
                    workingIndex.getBtree().delete(key);
                    ByteStream b6 = mergeDcRows(transxn, table, map, b5, entry.getEntryType(), cmd);
                    if (b6 == null)
                        b6 = b5;

                    /* Mark the entry as a pending delete */
                    b1 = new ByteStream(new byte[9 + b6.length()]);
                    BufferWriter writer = new BufferWriter(b1);
                    writer.writeByte((byte)FLAG_PENDING_DELETE);
                    writer.writeInt(entry.getEntryType());
                    writer.writeBytes(b6);

                    /* Add the index again with new flags */
                    key.setData(b1);
                    workingIndex.getBtree().insert(key);
                }
            }
        }
    }

    /**
     * Checks the deferred constraints.
     *
     * @exception dbexcpException
     */
    public void processDcEntries()
        throws dbexcpException {

        // If the table is null then exit now...
        if (dcTable == null)
            return;

        BtreeKey key;
        boolean newTable;

        // Enumeration runs in key order, which groups entries of the same index so the state built
        // for one entry can be reused by the next.
        BtreeEnumerator enumerator = dcIndex.getBtree().enumerate(null);

        try {
            // Enumerate the entries sorted by tableId, indexId, tableNumber,
            // dataRecord
            while (enumerator.hasMoreElements()) {

                newTable = false;
                key = (BtreeKey)enumerator.nextElement();

                // Get the system identifiers
                int tid = key.getInt(0);
                int iid = key.getInt(1);
                int tnm = key.getInt(2);
                dataRecord = key.getBytes(3);

                // State is kept while the index id repeats; a change of index drops it so the next
                // entry reloads table info or reparses its condition.
                if (iid != indexId) {
                    // A different index: drop the state built for the
                    // previous one.
                    resetState();
                } else {
                    newTable = true; // same index as the previous entry
                }
                // Save off the info and remember it for next loop as well.
                tableId = tid;
                indexId = iid;
                tableNumber = tnm;

                // Extract the payload
                BufferReader reader = new BufferReader(key.getData());

                actionFlags = reader.readByte();
                entryType = reader.readInt();
                // The payload block follows the flag byte and the entry type, matching the layout
                // written in updateDcEntry.
                payload = reader.readBlock();

                // Dispatch processing to perform.
                switch (entryType) {

                // Type 3 entries are key relationships checked by lookup; when the table info
                // cannot be loaded the entry is skipped.
                case 3 :
                    try {
                        if (!newTable) {
                            if (!loadTableInfo())
                                break;
                        } else if (tableInfo == null)
                            break;
                        applyActionFlags();
                    } finally {
                        // References are released after every entry, even on failure, while the
                        // loaded table info and columns stay for the next entry of the same index.
                        releaseRefs();
                    }
                    break;

                // Type 5 entries hold a search condition that is reparsed only on the first entry
                // of an index.
                case 5 :
                    try {
                        if (!newTable)
                            parseTableDefinition();
                        checkRowsUnchanged();
                    } finally {
                        releaseRefs();
                    }
                    break;

                default : // other entry types are ignored
                    break;
                }
            }
        } finally {
            // The enumerator's resources are released however the loop ends, including when a
            // check throws.
            enumerator.releaseResources();
        }
    }

    // Loads the row of the entry and checks that every condition holds
    private void checkRowsUnchanged()
        throws dbexcpException {

        // The fetch loads the stored row into the current table's columns; its result is not
        // checked before the condition is evaluated.
        existsInPrimary();

        // A condition that is false or unknown fails the check and reports the table name.
        if (whereClause.allValid() == false) {
            String tn = PasswordHasher.lookupTable(tableId, tableNumber, indexId).getName();
            String[] params = new String[]{tn};
            if (strict)
                throw new dbexcpException(25412, params);
            else
                throw new dbexcpException(26803, params);
        }
    }

    private void applyActionFlags()
        throws dbexcpException {

        // Action 1 checks the primary side; action 2 checks both sides of a self-referencing
        // relationship, otherwise the side the entry's table number belongs to; the pending delete
        // flag checks the secondary side.
        switch (actionFlags) {
        case ACTION_PRIMARY :
            checkUniqueness(ACTION_PRIMARY); // Lookup into the secondary index.
            break;
        case ACTION_SECONDARY :

            if (tableInfo.getPrimaryTableNumber() == tableInfo.getSecondaryTableNumber()) {
                checkUniqueness(ACTION_PRIMARY); // Lookup into the secondary index.
                checkUniqueness(ACTION_SECONDARY); // Lookup into the primary index.
            } else if (tableNumber == tableInfo.getPrimaryTableNumber()) { // Primary
                checkUniqueness(ACTION_PRIMARY); // Lookup into the secondary index.
            } else {
                checkUniqueness(ACTION_SECONDARY); // Lookup into the primary index.
            }
            break;
        case FLAG_PENDING_DELETE :
            checkUniqueness(ACTION_SECONDARY); // Lookup into the primary index.
            break;
        default:
            break;
        }
    }

    private void parseTableDefinition()
        throws dbexcpException {

        // Get the reference to the table...
        currentTable = StatementPreparer.findReference(tableId, tableNumber);
        // Get the condition text
        String joinStmts = PasswordHasher.lookupCondition(tableId, tableNumber, indexId).getSearchCondition();

        // Do for subquery checking
        whereClause = new WhereClause();
        ParseContext context = new ParseContext(joinStmts);
        parseSQLRunStmts parser = new parseSQLRunStmts(context, whereClause);
        context.setTable(currentTable);

        StatementPreparer preparer = new StatementPreparer();
        preparer.setTables(context.getTables());
        preparer.prepare(context);

        // Clean up
        currentTable.clearColumns();
        // The column mappings of the reference are cleared before the parser runs over the
        // condition.
        parser.run((String)null);
    }

    private boolean loadTableInfo()
        throws dbexcpException {

        tableInfo = PasswordHasher.lookupIndexEntry(tableId, tableNumber,
            indexId);

        // When the direct lookup finds nothing, every index entry of the table is scanned for the
        // index id; with no match the entry is skipped.
        if (tableInfo == null) {
            boolean found = false;
            tableInfo = new SysIndexEntry();
            int i;
            tableInfo.setTableId(tableId);
            collxnVector indices = tableInfo.selectAll(1);
            for (i = 0; i < indices.size(); i++) {
                tableInfo = (SysIndexEntry)indices.elementAt(i);
                if (tableInfo.getIndexId() == indexId) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                tableInfo = null;
                return false;
            }
        }

        boolean reflexive = false;
        if (tableInfo.getPrimaryTableNumber() == tableInfo.getSecondaryTableNumber()) {
            // A self-referencing relationship uses one table for both sides, so the key columns
            // are read only once.
            reflexive = true; // Self referencing
        }

        primarySysTable =
            PasswordHasher.lookupIndex(tableInfo.getPrimaryTableNumber(), tableInfo.getPrimaryIndexId());
        secondarySysTable =
            PasswordHasher.lookupIndex(tableInfo.getSecondaryTableNumber(), tableInfo.getSecondaryIndexId());
        primaryMatcher = new KeyMatcher(primarySysTable.getKeyInfo());
        secondaryMatcher = new KeyMatcher(secondarySysTable.getKeyInfo());

        primaryRef = StatementPreparer.findReference(
            tableInfo.getPrimaryTableId(), tableInfo.getPrimaryTableNumber());
        secondaryRef = StatementPreparer.findReference(
            tableInfo.getSecondaryTableId(), tableInfo.getSecondaryTableNumber());

        IndexDef index = null;
        primaryColumns = new int[tableInfo.getKeyCount()];
        secondaryColumns = new int[tableInfo.getKeyCount()];

        int targetIndexId = tableInfo.getPrimaryIndexId();
        RowHandle currentTableRef = primaryRef; // Primary table ref
        int[] targetColumns = primaryColumns;
        collxnIEnumerator enumeration;
        ColumnRef col;
        int k;
        boolean match;

        // The first pass fills the primary columns from the primary index, the second the
        // secondary columns from the secondary index.
        for (int j = 0; j < 2; j++) {
            match = false;

            enumeration = currentTableRef.getTableDef().indexes();
            while (enumeration.hasMoreElements()) {
                index = (IndexDef)enumeration.nextElement();
                if (index.getIndexId() == targetIndexId) {
                    match = true;
                    break;
                }
            }

            // A relationship whose index is no longer defined on the table is skipped instead of
            // raising an error.
            if (!match) {
                // Index not found: ignore the entry.
                tableInfo = null;
                return false;
            }

            collxnIEnumerator iternumber = index.getKeyColumns().iterate();
            k = 0;
            while (iternumber.hasMoreElements()) {
                col = (ColumnRef)iternumber.nextElement();
                targetColumns[k] = col.getColumnNumber();
                k++;
                // At most the key count of columns are taken, even when the index has more key
                // columns.
                if (k >= tableInfo.getKeyCount())
                    break;
            }

            if (reflexive) {
                // Both sides share one array, so a change to one is seen through the other.
                secondaryColumns = primaryColumns; // Copy the reference
                break;
            }

            // Set up for secondary
            targetIndexId = tableInfo.getSecondaryIndexId();
            currentTableRef = secondaryRef;
            targetColumns = secondaryColumns;
        }

        ColumnMap map;

        // Now create the maps...
        primaryRef.clearColumns();
        map = primaryRef.getColumnMap();
        for (int x = 0; x < primaryColumns.length; x++) {
            map.mapColumn(primaryColumns[x]);
        }
        secondaryRef.clearColumns();
        map = secondaryRef.getColumnMap();
        for (int x = 0; x < secondaryColumns.length; x++) {
            map.mapColumn(secondaryColumns[x]);
        }

        return true;
    }

    private boolean existsInPrimary()
        throws dbexcpException {

        return currentTable.getAccessor().fetch(new RowKey(dataRecord),
            currentTable.getColumnMap());
    }

    private boolean existsInSecondary()
        throws dbexcpException {

        // Bring up the table
        TableAccessor td = dcTable.getAccessor();
        ColumnMap map = td.getColumnMap();
        int[] cols = null;

        // Pick the key columns of the side the entry belongs to
        if (tableNumber == tableInfo.getPrimaryTableNumber()) {
            cols = primaryColumns;
        } else {
            cols = secondaryColumns;
        }

        for (int i = 0; i < cols.length; i++) {
            map.mapColumn(cols[i]);
        }

        // The row is looked up by the payload stored in the entry, not by the data record of the
        // key.
        return td.fetch(new RowKey(payload),
            td.getColumnMap());
    }

    private void checkUniqueness(int actionFlags)
        throws dbexcpException {

        // A relationship with no table info is skipped without error.
        if (tableInfo == null) {
            return; // Skip, the relationship is not available
        }

        // Set the table correctly..
        currentTable = 
            (tableNumber == tableInfo.getPrimaryTableNumber()) ? primaryRef : secondaryRef;

        switch (actionFlags) {
        case ACTION_PRIMARY :
            // When the row is gone there is nothing left to check.
            if (!existsInPrimary()) {
                return;
            }
            break;
        case ACTION_SECONDARY :
            if (!existsInSecondary()) {
                return;
            }
        }

        KeyMatcher matcher = null;
        int[] targets = null;
        ColumnMap targetMap = null;

        switch (actionFlags) {
        case ACTION_PRIMARY :
            // Leverage secondary index lookup
            targets = primaryColumns;
            matcher = secondaryMatcher;
            targetMap = currentTable.getColumnMap();
            break;
        case ACTION_SECONDARY :
            // Leverage primary index lookup
            targets = secondaryColumns;
            matcher = primaryMatcher;
            targetMap = dcTable.getAccessor().getColumnMap();
            break;
        }

        // Check for uniqueness
        BtreeKey keytarget = new BtreeKey();
        int je = 0;
        ByteStream bs;
        // The key is built from the target columns in index order; every null column is counted.
        for (int i = 0; i < targets.length; i++) {
            bs = targetMap.getColumn(targets[i]);
            if (bs.isNull()) {
                je += 1;
            }
            keytarget.addBytes(bs);
        }

        // Ignoring if all are nulls, similar to unique constraint null
        // behavior.
        if ((je == targets.length) &&
            (actionFlags == ACTION_PRIMARY)) {
            return;
        }

        boolean exists = false;
        if (matcher.find(keytarget) != null) {
            exists = true;
            // On the secondary side a match that the secondary matcher also finds is accepted and
            // ends the check.
            if ((actionFlags == ACTION_SECONDARY) &&
                (secondaryMatcher.find(keytarget) != null)) {
                return;
            }
        }
        // The check fails when the primary side finds no match or the secondary side finds one it
        // should not.
        if (((exists) && (actionFlags == ACTION_SECONDARY)) || 
                ((!exists) && (actionFlags == ACTION_PRIMARY))) { 
            String tn =
                PasswordHasher.lookupTable(tableId,
                    tableInfo.getPrimaryTableNumber(), indexId).getName();
            String[] params = new String[]{tn};
            if (strict)
                throw new dbexcpException(25412, params);
            else
                throw new dbexcpException(26803, params);
        }
    }

    // Merge the existing DC row map with the new row map.  When a stored
    // record is given, its row is read and the new columns that it lacks are
    // added; otherwise a new row is built from the new map and inserted.
    private ByteStream mergeDcRows(transxnBase transxn,
                                   TableFile table,
                                   ColumnMap objRow,
                                   ByteStream dataRecord2,
                                   int entryType,
                                   ConstraintCommand stmt)
        throws dbexcpException {

        // Command 2 stores no row in the entry, so the entry is written with an empty row.
        if (stmt.getCommandId() == 2)
            return null;

        if (entryType == 3) {
            // Initialization
            boolean foundRow = false;
            ColumnMap targetRow = null;

            // With a stored record, the stored row is read into the command's row map and then
            // updated in place.
            if (dataRecord2 != null) {
                // Merge the row maps 
                foundRow = true;
                targetRow = stmt.getRowMap();

                // Read the stored row.
                table.getAccessor().fetch(new RowKey(dataRecord2),
                    targetRow);
                table.getAccessor().prepareUpdate();
            } else {
                targetRow = new ColumnMap();
            }

            int columnNumber;
            ColumnEntry object;

            collxnIEnumerator enumeration = objRow.entries();
            while (enumeration.hasMoreElements()) {
                 object = (ColumnEntry)enumeration.nextElement();
                 if (object != null) {
                     if (foundRow) {
                         // Columns already present in the stored row are kept
                         if (targetRow.getColumn(object.getColumnId()) != null)
                             continue;
                         columnNumber = object.getColumnId();
                         // Merge the source entry into the target map
                         targetRow.setColumn(columnNumber,
                             object.getValue());
                     } else {
                         // A new row is keyed by column index, while a merge uses column id.
                         columnNumber = object.getColumnIndex();
                         targetRow.addColumn(columnNumber,
                             object.getValue());
                     }
                 }
            }

            if (foundRow) {
                // Write the merged row
                table.getAccessor().update(transxn);
            } else
                table.getAccessor().insert(targetRow, transxn);

            // The returned record is what updateDcEntry writes into the entry data.
            return targetRow.getRecord();
        } else
            return null;
    }

    private void releaseRefs()
        throws dbexcpException {

        if (primaryRef != null)
            primaryRef.release();
        if (secondaryRef != null)
            secondaryRef.release();
        // The current table is released only when it is not one of the two references already
        // released above, so none is released twice.
        if ((currentTable != null) && 
                (currentTable != secondaryRef) && 
                (currentTable != primaryRef))
            currentTable.release();
    }

    private void resetState() {
        currentTable = null;
        whereClause = null;
        tableInfo = null;
        primarySysTable = null;
        secondarySysTable = null;
        primaryMatcher = null;
        secondaryMatcher = null;
        primaryColumns = null;
        secondaryColumns = null;
        primaryRef = null;
        secondaryRef = null;
    }

}
