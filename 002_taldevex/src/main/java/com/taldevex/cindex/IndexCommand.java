/*
 * Builds an index on a table and records it in the system catalog. The parser fills the fields
 * through the setters and addColumn. execute then validates the request and checks the estimated
 * index record length against the page size. Next it reads every table row into an external sorter
 * and feeds the sorted tuples to a BTreeBuilder, counting distinct key prefixes along the way.
 * Those counts, key types and sort orders are written to the tree's control page before
 * registerIndex writes the catalog rows. When deferred, the catalog checks are skipped and the new
 * tree replaces the root of the existing index with the same name.
 */
package com.taldevex.cindex;

import com.taldevex.backup.backupManager;
import com.taldevex.btree.BTreeBuilder;
import com.taldevex.btree.BTreeControlPage;
import com.taldevex.btree.BTreeOperator;
import com.taldevex.btree.BTreePages;
import com.taldevex.btree.BTreeTuple;
import com.taldevex.btree.TempStorage;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.DefCache;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.TableNameHolder;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.lock.LockKey;
import com.taldevex.lock.LockManager;
import com.taldevex.ref.ColumnBinding;
import com.taldevex.ref.TableRef;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.ExternalSorter;
import com.taldevex.sort.Sorter;
import com.taldevex.syscat.CatalogIds;
import com.taldevex.syscat.KeyEntryList;
import com.taldevex.syscat.SysConstraintRow;
import com.taldevex.syscat.SysIndexRow;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TableRow;

import java.text.Collator;
import java.util.Locale;

public class IndexCommand extends Command {

    private TableNameHolder table;
    private TableRef tableRef;
    private int indexType;
    /**
     * The parser sets 11, which is TYPE_INDEX. execute switches to TYPE_INDEX_SORTED for tables
     * with type code 2, and the mode decides whether each row carries a row key or primary key
     * data.
     */
    private int indexMode;
    /**
     * The parser's user columns come first. execute may append primary key columns after them, and
     * registerIndex relies on that order when it skips the last count entries.
     */
    private collxnVector columns;
    /**
     * A value of 0 means the database.pagesize property is used instead.
     */
    private int pageSizeKb = 0;
    private boolean unique        = false;
    /**
     * Created on first use and then retargeted at each row's new payload array, so a single writer
     * serves the whole build.
     */
    private BufferWriter buffer   = null;
    private boolean deferred      = false;

    public IndexCommand() {
        columns = new collxnVector();
    }

    public final void setIndexType(int indexType) {
        this.indexType = indexType;
    }

    public final void setIndexMode(int indexMode) {
        this.indexMode = indexMode;
    }

    public final void setUnique(boolean unique) {
        this.unique = unique;
    }

    public final void setPageSizeKb(int pageSizeKb) {
        this.pageSizeKb = pageSizeKb;
    }

    /**
     * Makes indexExists and isDuplicateColumns return false. registerIndex then swaps the new tree
     * into the existing catalog row instead of inserting a new one.
     */
    public void markDeferred() {
        deferred = true;
    }

    public void execute() throws dbexcpException {

        IndexDescriptor pk = null;  //pk index descriptor

        int tempValue;
        BufferPage objectName;
        BTreeTuple prevTuple = null;
        StorageInfo storageInfo = null;
        TableRow tableColumn = null;
        collxnIEnumerator tableColumns = null;
        collxnIEnumerator sortedTuples = null;
        BTreeBuilder indexBuilder = null;
        Sorter sorter = null;

        super.execute();

        currentCacheManager().checkRestrictedVersionSize();

        // The latch is held for the whole build. The finally block releases it on every path,
        // including the early warning return.
        backupManager.getBackupManager().getBackupSyncLatch();
        try {
            TableDefinition tableDef = tableRef.getTableDef();

            if (tableDef.getDefType() == 3) {
                throw new dbexcpException(15066);
            }

            if (indexExists()) { // If we already have an index with this name on this table throw an exception
                Object args[] = {tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue(), table.getTableName().getStringValue()};
                throw new dbexcpException(15012, args);
            }

            if (isDuplicateColumns()) { // If an index with this combination of columns already exists, only report a warning
                Object args[] = {tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue(), table.getTableName().getStringValue()};
                dbexcpException e = new dbexcpException(15069, args);

                sessionManager.getSessionManager();
                sessionManager.getCurrentSession().addWarning(e);
                // Returning here still runs the finally block, but it only releases the latch,
                // because no storage, sorter or builder has been opened yet.
                return;
            }

            // Each user column costs its length plus 2 bytes. For example, columns of length 10
            // and 4 give 18.
            long indexRecordLen = 0;
            boolean isNullable = false;  //track if any index column is nullable

            collxnIEnumerator columnEnum = columns.elements();
            for (; columnEnum.hasMoreElements();) {
                SortColumn sortColumn = (SortColumn) columnEnum.nextElement();
                ColumnDefinition cDef = sortColumn.getExpression().getBinding().getColumnDef();
                indexRecordLen = indexRecordLen + cDef.getLength() + 2;

                if (cDef.isNullable())
                    isNullable = true;
            }

            //local vars
            int keyCount = 0;
            int depthNums;

            if (tableDef.getTypeCode() == 2) {

                // Append the key columns of the table to the index columns
                indexMode = IndexConstants.TYPE_INDEX_SORTED;
                pk = tableDef.getPrimaryKey();
                int keyColumnCount = pk.getKeyCount();
                for (int i = 0; i < keyColumnCount; i++) {

                    int tempFKColumnNum = pk.getColumnNumber(i);
                    ColumnDefinition clRow = tableDef.getColumn(tempFKColumnNum);
                    ColumnBinding colBinding = tableRef.bindColumn(clRow);

                    tableRef.getRowSet().includeColumn(tempFKColumnNum);

                    indexRecordLen = indexRecordLen + clRow.getLength() + 2;
                    // Every primary key column adds to the record length. It is appended as an
                    // index key only when the index type is not 2 or some user column is nullable.
                    // keyCount, and so depthNums, counts only the appended columns.
                    if (indexType != 2 || isNullable) {
                        keyCount++;

                        ColumnExpression compareExp = new ColumnExpression(colBinding);
                        SortColumn sortColumn1 = new SortColumn(compareExp);
                        sortColumn1.setSortOrder(pk.getSortOrder(i));
                        columns.addElement(sortColumn1);
                    }
                }
                depthNums = keyCount;
            } else {
                // Other tables index a row reference instead, which gives one depth level and 6
                // extra bytes.
                depthNums = 1;
                indexRecordLen = indexRecordLen + 4 + 2;
            }
            indexRecordLen = indexRecordLen + 4;

            int pageSize = 0;
            if(pageSizeKb > 0){
                pageSize = pageSizeKb*1024;
            } else {
                pageSize = sessionManager.getCurrentDatabase().getDbProps().getIntValue("database.pagesize");
            }
            // The record must fit within the page minus 50 bytes. With a 4096-byte page, a
            // 4100-byte record exceeds 4046 by 54, which becomes the last argument of 10059.
            if (indexRecordLen > pageSize - 50) {
                Object args[] = {tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue(), table.getTableName().getStringValue(), (new Integer(pageSize)).toString(), (new Long(indexRecordLen - (pageSize - 50))).toString()};

                throw new dbexcpException(10059, args);
            } else {

                // A 40-byte record gives 30. The sort size in KB times 1024, divided by this
                // value, is the count passed to the sorter, with a floor of 100. For example,
                // sort.size 64 yields 65536 / 30 = 2184.
                int index_size = (int) Math.ceil((int) indexRecordLen * IndexConstants.FILL_FACTOR);// estimate how many records fit into the sort memory

                int percentageRecordSize = (1024 * sessionManager.getCurrentDatabase().getDbProps().getIntValue("sort.size")) / index_size;// conv to bytes
                if (percentageRecordSize < 100) {
                    percentageRecordSize = 100;
                }

                // Used both to turn null key values into empty non-null ones and as a flag for
                // tuple comparison during the rupture count.
                boolean rightTrim = !currentCacheManager().isNewMedia();

                preparePageSize(pageSizeKb, getTransaction());

                storageInfo = tableRef.getTable();

                if (storageInfo.isTemporary()) {  // the table must be empty and not in use
                    LockManager lockManager = LockManager.getCurrent();
                    // The conversion is taken on a lock key built from the negated schema type, in
                    // mode 6, before the emptiness checks.
                    lockManager.lockConvert(getTransaction(), new LockKey(tableRef.getSchemaType() * -1), (byte) 6, true, false);

                    if (tableDef.getTypeCode() == 2) {
                        // For type-code-2 tables the row count is the last rupture count in the
                        // table's own tree control page, which is latched only while it is read.
                        BTreeControlPage controlPage = BTreePages.getControlPageDirect(storageInfo.getRootPageNumber());
                        controlPage.latch((byte) 1);
                        int[] cPageNos = controlPage.getRuptureCounts();
                        controlPage.unlatch();
                        tempValue = cPageNos[cPageNos.length - 1];
                    } else {
                        tempValue = storageInfo.getRowCount();
                    }

                    // An empty temporary table has its row store cleared. Any rows, or the temp
                    // table being active in a session, raise 25034.
                    if (tempValue == 0) {
                        storageInfo.getRowStore().clear();
                    } else {
                        Object args[] = {tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue()};
                        throw new dbexcpException(25034, args);
                    }

                    if (sessionManager.getSessionManager().isTempTableActive(tableRef.getSchemaType())) {
                        Object args[] = {tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue()};
                        throw new dbexcpException(25034, args);
                    }
                } else {
                    // Ordinary tables get a mode 3 lock under this transaction. The finally block
                    // unlocks and closes the storage on both success and failure.
                    storageInfo.lock((byte) 3, getTransaction());
                }

                // Definition type 5 builds no tree; it only gets a catalog entry with root 0.
                if (tableRef.getTableDef().getDefType() != 5) {
                    // The builder's flag is true exactly when the rows below carry primary key
                    // data rather than a row key.
                    if (indexMode == IndexConstants.TYPE_INDEX_SORTED && indexType == 2 && !isNullable) {
                        indexBuilder = new BTreeBuilder(pageSizeKb, true);
                    } else {
                        indexBuilder = new BTreeBuilder(pageSizeKb, false);
                    }
                    Collator col = null;

                    Locale loc = tableRef.getTableDef().getLocale();
                    if (loc != null) {
                        // Without a table locale the collator stays null, and keys are then
                        // compared without one.
                        col = Collator.getInstance(loc);
                    }

                    //get table
                    BTreeTuple thisTuple;

                    tableColumn = tableRef.getRowSet();

                    if (tableDef.getTypeCode() == 2) {
                        // Tables with type code 2 are read in primary key order through the
                        // primary key's tree.
                        tableRef.setTableId(pk.getPageNumber());
                        tableRef.setKeyColumn(pk);
                        tableRef.setOrdered(true);
                    }
                    tableColumns = tableRef.getRows();

                    sorter = new ExternalSorter(col);
                    // The sorter uses the table collator and the record count estimated above.
                    sorter.initialize(tableRef.getTableNumber(), percentageRecordSize);

                    // For every row of the table
                    while (tableColumns.hasMoreElements()) {
                        tableColumns.nextElement();

                        // create a tuple to hold one row of data for the
                        // base table for the index columns
                        thisTuple = new BTreeTuple();
                        // Iterate through columns
                        collxnIEnumerator indexColumns = columns.elements();
                        // The update clause adds objectName after each body. The key stored is
                        // therefore the buffer as adjusted below, possibly a resized copy.
                        for (; indexColumns.hasMoreElements(); thisTuple.addKey(objectName)) {
                            SortColumn column = (SortColumn) indexColumns.nextElement();

                            ColumnExpression columnExp = column.getExpression();
                            columnExp.getEvaluator().prepare(columnExp);
                            columnExp.evaluate();
                            objectName = columnExp.getResult().getBuffer();

                            // Values of types 1, 12 and 40 are trimmed on the right and given the
                            // table collator, which may be null.
                            switch (columnExp.getDataType()) {
                            case 1:
                            case 12:
                            case 40:
                                objectName.setTrimTrailing(true);
                                objectName.setCollator(col);
                                break;
                            }
                            // A descending key without a collator is replaced by resizeCopy(0);
                            // with a collator the buffer is only marked descending.
                            if (column.getSortOrder() == IndexConstants.ORDER_DESC) {
                                if (objectName.getCollator() == null) {
                                    objectName = objectName.resizeCopy(0);
                                } else {
                                    objectName.setDescending(true);
                                }
                            }
                            // Only when rightTrim holds does a null key become a non-null
                            // zero-length value.
                            if (objectName.isNull() && rightTrim) {
                                objectName.setNull(false);
                                objectName.setLength(0);
                            }
                        }

                        if (indexMode == IndexConstants.TYPE_INDEX_SORTED) {
                            if (indexType == 2 && !isNullable) {
                                // The payload array is sized per primary key value as its length
                                // plus varLength of that length, for the compact writes below.
                                int fkColumnCount = pk.getKeyCount();
                                int totalDataLength = 0;
                                int dataLength;

                                for (int i = 0; i < fkColumnCount; i++) {
                                    BufferPage fkValue = tableColumn.getValueAt(pk.getColumnNumber(i));

                                    dataLength = fkValue.getLength();
                                    totalDataLength += dataLength;
                                    totalDataLength += BufferPage.varLength(dataLength);
                                }
                                byte[] dataToWrite = new byte[totalDataLength];
                                BufferPage writeTo = new BufferPage(dataToWrite);
                                if (buffer == null) {
                                    buffer = new BufferWriter(writeTo);
                                } else
                                    buffer.setTarget(writeTo);

                                for (int i = 0; i < fkColumnCount; i++) {
                                    BufferPage fkValue = tableColumn.getValueAt(pk.getColumnNumber(i));
                                    buffer.writeCompactRange(fkValue);
                                }

                                // set the key columns in the tuple
                                thisTuple.setData(writeTo);
                            }
                        } else {
                            // In unsorted mode the row's key is appended as the last key, so each
                            // tuple ends with a reference back to its row.
                            BufferPage refNumBuffer = tableColumn.getKey();//add reference number value
                            thisTuple.addKey(refNumBuffer);
                        }

                        // Resolve the key fields to offscreen storage
                        thisTuple.resolveKeys();

                        // Place in external sorter
                        sorter.add(thisTuple);

                        thisTuple = null;
                    }

                    // Rupture counts per key column
                    int[] ruptures = new int[columns.size()];

                    // Sort the indexed tuples
                    sorter.sort();

                    // Get the sorted tuple enumerator
                    sortedTuples = sorter.getEnumerator();
                    // The first tuple is specially handled since it
                    // serves as the trigger for any subsequent ruptures

                    prevTuple = null;
                    while (sortedTuples.hasMoreElements()) {

                        thisTuple = (BTreeTuple) sortedTuples.nextElement();

                        if(prevTuple == null){
                            // If this is the first tuple, then add to all rupture list
                            for (int i = 0; i < ruptures.length; i++) {
                                // The first tuple opens a new prefix at every level.
                                ruptures[i] = 1;
                            }
                        } else{
                            // Compare the this tuple with the previous tuple
                            int ruptureLevel = prevTuple.absCompareFlagged(thisTuple,rightTrim);

                            // Duplicate keys are an error for unique index types
                            if(((ruptureLevel > (ruptures.length - keyCount)) || ruptureLevel == 0) && !thisTuple.lastKeysFlagged(depthNums) && (indexType == 2 || indexType == 1))
                                throw new dbexcpException(25229);

                            // Otherwise add to rupture list
                            if (ruptureLevel <= ruptures.length && ruptureLevel != 0) {
                                // A level k, with its sign ignored, adds one to counters k-1
                                // onward. For example, from [1,1], levels 2 then 1 give [1,2] and
                                // then [2,3], while level 0 changes nothing. Before this step,
                                // level 0 or a level past the user columns raises 25229 for types
                                // 1 and 2, unless lastKeysFlagged(depthNums) holds.
                                for (int i = Math.abs(ruptureLevel) - 1; i < ruptures.length; i++) {
                                    ruptures[i]++;
                                }
                            }
                        }
                        // Kept so that the next sorted tuple is compared with its direct
                        // predecessor.
                        prevTuple = thisTuple;
                        // Stick this tuple in the index structure
                        indexBuilder.addTuple(thisTuple);
                    }

                    // Set the ruptures, key types and sort orders in the control page
                    BTreeControlPage controlPage1;

                    controlPage1 = indexBuilder.getControlPage();
                    // All control page writes up to endUpdate fall between beginUpdate and
                    // endUpdate, and correctTree is included.
                    controlPage1.beginUpdate();

                    controlPage1.allocRuptures(ruptures.length);

                    for (int i = 0; i < ruptures.length; i++) {
                        controlPage1.setRupture(ruptures[i], i);
                    }

                    controlPage1.allocKeyTypes(ruptures.length);
                    for (int i = 0; i < ruptures.length; i++) {
                        int keyType = ((SortColumn) columns.elementAt(i)).getExpression().getDataType();
                        // Types 124 are stored as 40, and 121 to 123 as 30.
                        if (keyType == 124) {
                            keyType = 40;
                        } else if (keyType == 121 || keyType == 122 || keyType == 123) {
                            keyType = 30;
                        }
                        controlPage1.setKeyType(keyType, i);
                        // The locale is recorded once any key is of type 40, 1 or 12 and the table
                        // has a locale.
                        if (loc != null){
                            switch(keyType){
                                case 40:
                                case 1:
                                case 12:
                                controlPage1.setLocale(loc);
                            }
                        }
                    }

                    controlPage1.allocSortOrders(ruptures.length);
                    for (int i = 0; i < ruptures.length; i++) {
                        controlPage1.setSortOrder(((SortColumn) columns.elementAt(i)).getSortOrder(), i);
                    }

                    // Call tree correction
                    BTreeOperator treeOper = new BTreeOperator();
                    treeOper.correctTree(controlPage1, ruptures, controlPage1.getKeyTypes(), loc, controlPage1.getSortOrders());
                    controlPage1.endUpdate();
                    sorter.close();
                    // Clearing sorter keeps the finally block from closing it a second time.
                    sorter = null;
                    indexBuilder.finish();

                    // Register the index into DB
                    registerIndex(indexBuilder.getRootId(), keyCount);
                    // Cleared only after registerIndex returns, so a catalog failure still
                    // discards the built tree in the finally block.
                    indexBuilder = null;
                } else {
                    registerIndex(0, keyCount);
                }
                getTransaction().setAlterFlag(true);
            }
        } finally {
            // On success tableColumns and storageInfo are still released here; only sorter and
            // indexBuilder are null by then.
            backupManager.getBackupManager().releaseBackupSyncLatch();
            //To be executed when an exception occurs
            if (tableColumns != null) {
                tableColumns.releaseResources();
            }
            if (storageInfo != null) {
                storageInfo.unlock();
                storageInfo.close();
            }
            if (sortedTuples != null) {
                sortedTuples.releaseResources();
            }
            if (sorter != null) {
                sorter.close();
            }
            if (indexBuilder != null) {
                indexBuilder.discard();
            }
        }
    }

    void addColumn(SortColumn sortColumn) {
        columns.addElement(sortColumn);
    }

    public int getCommandId() {
        return 8;
    }

    public TableNameHolder getTable() {
        return table;
    }

    public void setTable(TableNameHolder table) {
        this.table = table;
    }

    public TableRef getTableRef() {
        return tableRef;
    }

    public void setTableRef(TableRef tableRef) {
        this.tableRef = tableRef;
    }

    /**
     * Looks up a catalog index row by table id and index name through fetch(2).
     */
    private boolean indexExists() throws dbexcpException {
        if (deferred) {
            return false;
        }
        SysIndexRow indexDesc = new SysIndexRow();
        indexDesc.setTableId(SystemCatalog.getIvIdByNames(tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue()));
        indexDesc.setName(table.getTableName().getStringValue());
        if (indexDesc.fetch(2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs before execute appends primary key columns, so the key list holds only the user
     * columns, with positions counting from 0.
     */
    private boolean isDuplicateColumns() throws dbexcpException {
        if (deferred) {
            return false;
        }
        int tableId = SystemCatalog.getIvIdByNames(tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue());
        int userId = SystemCatalog.getUserIdByName(tableRef.getNameToken().getStringValue());

        KeyEntryList xKeyList = new KeyEntryList();
        short keyPos = 0;

        collxnIEnumerator ele = columns.elements();
        for (; ele.hasMoreElements();) {
            SortColumn xcol = (SortColumn) ele.nextElement();
            xKeyList.addEntry((short) xcol.getExpression().getColumnNumber(),
                              (byte) xcol.getSortOrder(), keyPos++);
        }
        String result = findMatchingIndex(userId, tableId, xKeyList, indexType, unique);
        return (result != null);
    }

    /**
     * Scans every index of the table through fetchAll(1) and returns the name of the first one
     * whose key entries equal keyList and whose page slot value is compatible. It returns null
     * when none qualifies.
     */
    public static String findMatchingIndex(int userId, int tableId, KeyEntryList keyList, int targetType, boolean newUnique) throws dbexcpException {

        SysIndexRow indexDesc = new SysIndexRow();
        KeyEntryList keyList2 = new KeyEntryList();
        String fromIndexName = null;

        indexDesc.setTableId(tableId);
        collxnVector indexes = indexDesc.fetchAll(1);

        collxnIEnumerator indexIterator = indexes.elements();

        while (indexIterator.hasMoreElements()) {
            SysIndexRow currentIndex = (SysIndexRow) indexIterator.nextElement();
            // Target type 1 fails with 15015 as soon as any index of the table has page slot 1,
            // even before columns are compared.
            if (targetType == 1 && currentIndex.getPageSlot() == 1)
                throw new dbexcpException(15015);

            // keyList2 is reused, reloaded from each index's payload.
            keyList2.deserialize(currentIndex.getPayload());

            if (keyList2.equalsEntries(keyList)) {
                // When newUnique is set, a match counts only if findEntryByName finds no entry
                // under its name and targetType is at most its page slot. Otherwise targetType
                // must be at least the page slot.
                if(newUnique){
                    if (!indexNameExists(userId, tableId, currentIndex.getName())){
                        if(targetType <= currentIndex.getPageSlot())
                            return (currentIndex.getName());
                    }
                } else{
                    if(targetType >= currentIndex.getPageSlot()){
                        return (currentIndex.getName());
                    }
                }
            }
        }
        return (fromIndexName);
    }

    /**
     * Returns true whenever findEntryByName returns any non-null object.
     */
    private static boolean indexNameExists(int userId, int tableNumber, String indexName) throws dbexcpException {
        Object entries = SystemCatalog.findEntryByName(userId, tableNumber, indexName);
        if (entries == null) {
            return false;
        }
        return true;
    }

    private void registerIndex(int bTreeNumber, int count) throws dbexcpException {
        if (deferred) {
            removeIndex(bTreeNumber);
            return;
        }

        SysIndexRow indexRow = new SysIndexRow();
        KeyEntryList keyList = new KeyEntryList();

        int schemaNumber = SystemCatalog.getIvIdByNames(tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue());

        // Set the index info
        indexRow.setTableId(schemaNumber);
        indexRow.setName(table.getTableName().getStringValue());

        // A fresh id links the index row to its constraint rows.
        int indexNumber = CatalogIds.allocateId();

        indexRow.setIndexNumber(indexNumber);

        // The owner comes from the index name's schema, which the checker fills with the table
        // schema when it is empty.
        indexRow.setOwnerId(SystemCatalog.getUserIdByName(table.getCorrelationName().getStringValue()));

        indexRow.setIndexMode(indexMode);
        indexRow.setRootId(bTreeNumber);
        indexRow.setIndexType(indexType);
        indexRow.setPageSizeKb(pageSizeKb);

        SysConstraintRow constraintRow = new SysConstraintRow();
        constraintRow.setTableId(schemaNumber);
        constraintRow.setIndexNumber(indexNumber);

        // Record the user specified columns, without the appended key columns
        collxnIEnumerator selectColumnEnum = columns.elements();
        short keyNo1;
        byte sortOrder;
        // Appended primary key columns sit at the end and are left out here. For example, 3
        // columns with count 1 give 2 constraint rows, at positions 0 and 1.
        int size = columns.size() - count;

        for (int i = 0; i < size; i++) {
            SortColumn selectColumn = (SortColumn) selectColumnEnum.nextElement();
            keyNo1 = (short) selectColumn.getExpression().getColumnNumber();
            sortOrder = (byte) selectColumn.getSortOrder();
            keyList.addEntry(keyNo1, sortOrder, (short) i);
            constraintRow.setColumnNumber(keyNo1);
            constraintRow.setSortOrder(sortOrder);
            constraintRow.setPosition((short) i);
            // The same constraint row object is reused and inserted once per column, after its
            // column number, order and position are set.
            constraintRow.insert();
        }

        indexRow.setKeys(keyList.serialize());
        indexRow.setCreated(DateTimeValue.currentTimestamp());

        indexRow.insert();

        // Drops any cached definition under this index number so that later lookups read the new
        // catalog row.
        DefCache.getCurrent().remove(SystemCatalog.getUserIdByName(tableRef.getNameToken().getStringValue()), indexRow.getIndexNumber());
    }

    /**
     * Points the existing index row, found by name, at the new tree. It then drops the storage of
     * the root it replaced.
     */
    private void removeIndex(int bTreeNumber) throws dbexcpException {

        SysIndexRow indexRow = new SysIndexRow();
        int tableNumber;

        indexRow.setTableId(SystemCatalog.getIvIdByNames(tableRef.getNameToken().getStringValue(), tableRef.getOwnerToken().getStringValue()));
        indexRow.setName(table.getTableName().getStringValue());
        indexRow.fetch(2);

        // Point the index at the new tree and drop the old one
        tableNumber = indexRow.getRootId();
        indexRow.setRootId(bTreeNumber);
        indexRow.update();

        TempStorage storage = new TempStorage(tableNumber);
        storage.drop();
    }

    private cacheManager currentCacheManager() {
        return cacheManager.getCacheManager();
    }

    private sessionManager currentSessionManager() {
        return sessionManager.getSessionManager();
    }
}
