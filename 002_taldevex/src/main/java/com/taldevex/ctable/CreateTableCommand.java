/*
 * Runs a create-table statement against the system catalog and page storage. execute first records
 * a statement-begin log position. It then builds the table descriptor (createCatalogEntry), checks
 * and inserts it with its column rows (validateColumns), and builds index pages and index rows for
 * constraints that have an index (createStorage). After that it writes constraint rows
 * (createDatabaseObjects) and, for definition type 5, grants four privileges. The steps share
 * fields: fSchema must be set before execute, the page values temp and temp0, rootPageId, and
 * bDefferedTable, which validateColumns sets and createStorage reads. Because of this the order of
 * calls in execute matters.
 */
package com.taldevex.ctable;

import com.taldevex.btree.BTreePages;
import com.taldevex.btree.BTreeControlPage;
import com.taldevex.btree.BTreeOperator;
import com.taldevex.btree.TempStorage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ExprKindOne;
import com.taldevex.def.ExprKindTwo;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.ConstraintDefinition;
import com.taldevex.def.CheckConstraintDefinition;
import com.taldevex.def.TableReference3;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.file.FileIdMapManager;
import com.taldevex.grant.GrantCommand;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.ref.TableRef;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.CatalogIds;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.ConstraintDescriptor;
import com.taldevex.syscat.KeyEntryList;
import com.taldevex.syscat.IndexDescriptor;
import com.taldevex.syscat.ColumnDescriptor;
import com.taldevex.syscat.ConstraintDescriptor2;
import com.taldevex.syscat.IndexEntry;
import com.taldevex.syscat.ConstraintEntry;
import com.taldevex.syscat.SysConstraintRow;
import com.taldevex.syscat.SysIndexColumnRow;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TablePageLoader;
import com.taldevex.table.TableLogRecord;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.WalPosition;

import java.util.Locale;

/**
 * Create table command.
 */
public class CreateTableCommand extends Command
{

    // fields
    private TableDefinition fSchema;
    /**
     * Holds the column length limit that isAllowedColumn computed last, from temp; validateColumns
     * reports it in error 15014.
     */
    private int mask;
    /**
     * Minimum page value from setMinPage. It is passed to checkPageSize and appendPage, stored as
     * the descriptor position, mapped to a column length limit in isAllowedColumn, and used as the
     * primary key page value when the descriptor precision is 2.
     */
    private int temp;
    /**
     * Maximum page value from setMaxPage; checked with checkPageSize, passed to appendPage and
     * stored as the descriptor width.
     */
    private int temp0;
    /**
     * Language, read from the current database's "locale.language" property when the command is
     * constructed. setLanguage replaces it with an uppercased value. It is stored as the
     * descriptor comment and, together with temp2, builds the table locale.
     */
    private String temp1 = sessionManager.getCurrentDatabase()
        .getDbProps()
        .getStrValue("locale.language");
    /**
     * Country, read from "locale.country" at construction. setCountry replaces it with an
     * uppercased value. It is stored as the descriptor default value.
     */
    private String temp2 = sessionManager.getCurrentDatabase()
        .getDbProps()
        .getStrValue("locale.country");
    /**
     * Set by validateColumns instead of throwing when a column of one of six listed type codes is
     * longer than the limit.
     */
    private boolean bDatatypeError = false;
    /**
     * Bounds used by createTable to build and delete its row; createTable replaces a null bound
     * with new ColumnType(1).
     */
    protected ColumnType lowerBound;
    protected ColumnType upperBound;
    /**
     * Set by validateColumns when an identity column belongs to a table whose descriptor precision
     * is 2. createStorage then calls createTable once the primary key page exists, because no root
     * page is allocated before that point in this case.
     */
    private boolean bDefferedTable = false;
    /**
     * createCatalogEntry resets this to 0, then sets it from appendPage or from CatalogIds.
     * validateColumns reads it for createTable. createStorage overwrites it with the primary key
     * page when the precision is 2.
     */
    int rootPageId;

    /**
     * Execute this command.  Create table and column descriptors inside
     * of the system catalog.
     *
     * @exception  throws DBException if exception occurs
     */
    public void execute()
        throws dbexcpException
    {
        // The position is captured before any catalog or page change, so the rollback in the catch
        // block undoes every write made by the steps below.
        WalPosition logLSN = null;
        logLSN = getTransaction().setStmtBeginLSN();

        super.execute();
        // Runs the cache manager's restricted version size check before anything is written.
        cacheManager.getCacheManager().checkRestrictedVersionSize();
        
        try
        {
            // The returned descriptor is not yet in the catalog; validateColumns inserts it.
            // createStorage needs its schema id (the table number) and ordinal (the root page).
            // createDatabaseObjects runs after createStorage so the constraints already carry the
            // index ids from setIndexId and the table can be found by name.
            IndexColumnDescriptor tableDesc = createCatalogEntry();
            validateColumns(tableDesc);

            createStorage(fSchema, tableDesc);
            createDatabaseObjects(fSchema);

            grantSystemPrivileges();
        } catch (dbexcpException dm)
        {
            // Only dbexcpException triggers the rollback; any other exception type propagates
            // without it.
            RecoveryManager.getRecoveryManager().rollbackTo(logLSN);
            throw dm;
        }
        finally
        {
            // Runs after success and after failure alike, so the transaction is marked as altered
            // in both cases.
            getTransaction().setAlterFlag(true);
        }
    }

    /**
     * Returns the command id for this command.
     *
     * @return int - command id
     */
    public int getCommandId()
    {
        // Fixed id returned for every instance.
        return 13;
    }

    /**
     * Gets the table schema.
     *
     * @return TableDefinition
     */
    public TableDefinition getSchema()
    {
        return fSchema;
    }

    /**
     * Set the table schema for this command.
     *
     * @param schema table schema
     */
    public void setSchema(TableDefinition schema)
    {
        fSchema = schema;
    }

    /**
     * Sets the maximum page for this table.
     * @param nMaxPage - the max page
     */
    public final void setMaxPage(int nMaxPage)
    {
        temp0 = nMaxPage;
    }

    /**
     * Sets the country for this table.
     * @param country - String representing the country.
     */
    public final void setCountry(String country)
    {
        // The value is stored uppercased; a null argument raises NullPointerException from
        // toUpperCase.
        this.temp2 = country.toUpperCase();
    }

    /**
     * Sets the languge for this table
     * @param language - String representing the language.
     */
    public final void setLanguage(String language)
    {
        // Stored uppercased, like setCountry; a null argument raises NullPointerException.
        temp1 = language.toUpperCase();
    }

    /**
     * Sets the minimum page for this table.
     * @param nMinPage
     */
    public final void setMinPage(int nMinPage)
    {
        temp = nMinPage;
    }

    /**
     * Sets the lower bound for this table.
     * @param lowerBound
     */
    public void setLowerBound(ColumnType lowerBound)
    {
        this.lowerBound = lowerBound;
    }

    /**
     * Sets the upper bound for this table.
     * @param upperBound
     */
    public void setUpperBound(ColumnType upperBound)
    {
        this.upperBound = upperBound;
    }

    /**
     * Gets the country of the table.
     * @return String
     */
    public String getCountry()
    {
        return temp2;
    }

    /**
     * Gets the language of the table.
     * @return String
     */
    public String getLanguage()
    {
        return temp1;
    }

    /**
     * Initializes the table storage at the given page by writing a row
     * built from the lower and upper bounds and deleting it again.
     * @param nTableNo - the table number or page number
     * @param tableDef - associated table definiton for the table.
     * @exception dbexcpException
     */
    public void createTable(int nTableNo, TableRef tableDef)
        throws dbexcpException
    {
        // write a row built from the bounds
        StorageInfo oldInfo = tableDef.getTable();
        // A fresh StorageInfo is opened on the given page number, which is the table root page
        // passed by validateColumns or createStorage.
        StorageInfo newInfo = new StorageInfo(nTableNo);

        newInfo.setTableDef(tableDef);

        if (oldInfo != null)
        {
            // Keeps the recovering state of any StorageInfo the reference already had, so the new
            // handle behaves the same way during recovery.
            newInfo.setRecovering(oldInfo.isRecovering());
        }

        // Both bounds are defaulted here and written back to the fields, so a later call reuses
        // the defaulted values.
        lowerBound = lowerBound == null ? new ColumnType(1) : lowerBound;
        this.upperBound =
            this.upperBound == null ? new ColumnType(1) : this.upperBound;
        ColumnType maxColType = new ColumnType();
        // subtract3 combines the two bounds into maxColType, which becomes the content of the row
        // written next.
        maxColType.subtract3(lowerBound, this.upperBound);

        // The row is written and then deleted through upperBound. The page is left initialized
        // without a remaining row, and close ends use of the handle.
        newInfo.writeRow(maxColType, false);

        // now delete that row
        newInfo.deleteRow(this.upperBound);
        newInfo.close();
    }

    /**
     * Create database objects associated with this table schema. All
     * constraints that exist inside of the schema are created.
     *
     * @param tableDef table definition
     *
     * @exception  dbexcpException
     *
     */
    protected void createDatabaseObjects(TableDefinition tableDef)
        throws dbexcpException
    {
        collxnIEnumerator elm = tableDef.getConstraints();
        ConstraintDefinition constDef;

        while (elm.hasMoreElements())
        {
            constDef = (ConstraintDefinition)elm.nextElement();

            // Dispatches on constraint type: 3 goes to createForeignKey, 5 goes to
            // createIndexEntry as a "C" entry, 1 and 2 go to createConstraint, and any other type
            // is skipped without a catalog row.
            switch (constDef.getConstraintType())
            {
            case 3:
                createForeignKey(tableDef, (TableReference3)constDef);
                break;

            case 5:
                createIndexEntry(tableDef, (CheckConstraintDefinition)constDef);
                break;

            case 2 :
            case 1 :
                createConstraint(tableDef, constDef);
                break;

            default :
                break;
            }
        }
    }

    /**
     * Creates the index pages and index catalog entries for the
     * constraints of the table that need an index.
     *
     * @param tableDef table definition
     * @param tableDesc table descriptor
     *
     * @exception  dbexcpException
     */
    protected void createStorage(
        TableDefinition tableDef,
        IndexColumnDescriptor tableDesc)
        throws dbexcpException
    {
        ConstraintDefinition primaryDef = null;
        // Precision is 2 either when the schema type code is 2 or when createCatalogEntry ran in a
        // boot pass. In that case the table root page comes from the primary key index, so the
        // primary key has to be handled before the other keys.
        boolean bIsDeferredTbl = tableDesc.getPrecision() == 2;
        boolean bForPrimaryKey;
        // One descriptor object is reused for every constraint; each iteration overwrites its
        // fields and inserts it as a new row.
        IndexDescriptor tableIndexDesc = new IndexDescriptor();
        // The schema id of the table descriptor is the table number assigned in
        // createCatalogEntry. It becomes the object id of every index row and the id of the
        // primary key.
        int nConstIndexId = tableDesc.getSchemaId();

        tableIndexDesc.setObjectId(nConstIndexId);

        collxnVector vConstraints = tableDef.getConstraintVector();
        int origSize;

        // constraints of a deferred table met before its primary key are
        // appended to the list and removed again at the end
        origSize = vConstraints.size();

        // The size is read again on every pass because the loop body can append to the vector.
        for (int j=0; j<vConstraints.size(); j++)
        {
            ConstraintDefinition constDef;

            constDef = (ConstraintDefinition)vConstraints.elementAt(j);

            // Constraints without an index get no page and no index row here.
            if (!constDef.hasIndex())
            {
                continue;
            }

            bForPrimaryKey = constDef.getConstraintType() == 2;

            if (bForPrimaryKey)
            {
                if (primaryDef != null)
                {
                    // A second primary key constraint with an index ends the statement with error
                    // 15104.
                    throw new dbexcpException(15104);
                }

                primaryDef = constDef;
            }
            else if (bIsDeferredTbl && primaryDef == null)
            {
                // A constraint met at or after origSize has already been appended once. If the
                // primary key still hasn't appeared, none exists, so error 15103 follows. For
                // example, [U1] becomes [U1, U1] and fails at j=1.
                if (j < origSize)
                {
                    // handle it again after the primary key
                    vConstraints.addElement(constDef);
                }
                else
                {
                    throw new dbexcpException(15103);
                }
                continue;

            }

            String strTableName = constDef.getConstraintName().getStringValue();
            String strObjSchemaName = tableDef.getName().getSchemaName().getStringValue();

            tableIndexDesc.setName(strTableName);
            tableIndexDesc.setTableId(SystemCatalog.getUserIdByName(strObjSchemaName));

            // The constraint's own page value is used, except for a primary key at precision 2,
            // which takes temp. A positive value is in kilobytes, so 4 gives 4096 bytes. Zero or
            // less falls back to the "database.pagesize" property, and that raw value still goes
            // to setNextPage and createRoot.
            int nMaxPage = constDef.getPageSize();

            if (bIsDeferredTbl && constDef.getConstraintType() == 2)
            {
                nMaxPage = this.temp;
            }

            int nPageSize =
                (nMaxPage > 0)
                    ? nMaxPage * 1024
                    : sessionManager.getCurrentDatabase().getDbProps().getIntValue(
                    "database.pagesize");

            tableIndexDesc.setNextPage(nMaxPage);

            // compute the minimum entry size for this constraint
            long minEntrySize = 0;
            boolean hasNullableColumn = false;

            // The entry size check is skipped when the descriptor table id, the definition type,
            // is 2.
            if (tableDesc.getTableId() != 2)
            {
                ColumnDefinition colDef;
                collxnIEnumerator elcol = constDef.getKeyColumnNames();

                while (elcol.hasMoreElements())
                {
                    colDef = tableDef.findColumn((String)elcol.nextElement());
                    // Each key column counts its storage size plus 2. For example, columns of 4
                    // and 10 bytes give 6 + 12 = 18. Outside precision 2, adding 6 gives 24, and
                    // the final 4 gives 28.
                    minEntrySize += (colDef.getStorageSize() + 2L);

                    if (colDef.isNullable())
                    {
                        hasNullableColumn = true;
                    }
                }

                if (bIsDeferredTbl)
                {
                    if (bForPrimaryKey)
                    {
                        // At precision 2 the primary key entry is sized as the whole row length,
                        // replacing the per-column sum before 4 is added.
                        minEntrySize = tableDef.getRowLength();
                    }
                    else
                    {
                        // the key also holds the primary key columns
                        elcol = primaryDef.getKeyColumnNames();

                        while (elcol.hasMoreElements())
                        {
                            colDef = tableDef.findColumn((String)elcol.nextElement());
                            minEntrySize += (colDef.getStorageSize() + 2L);
                        }
                    }
                }
                else
                {
                    minEntrySize += 6;
                }

                minEntrySize += 4;

                // An entry must fit in the page size minus 50. With a page of 4096 the limit is
                // 4046, so an entry of 4100 fails and the error reports 54 as the excess.
                if (minEntrySize > (nPageSize - 50))
                {
                    Object errorParms[] =
                        {
                        strObjSchemaName,
                        fSchema.getName().getTableName().getStringValue(),
                        strTableName,
                        (new Integer(nPageSize)).toString(),
                        (new Long(
                        minEntrySize
                            - (nPageSize - 50)))
                            .toString()};
                    throw new dbexcpException(10059, errorParms);
                }
            } // if

            int nNumValues = constDef.getColumnCount();

            int nConstId;
            BTreeControlPage idxIndexRoot = null;

            // Only a primary key of a table whose definition type is 2 takes this path. It formats
            // the existing control page at the table descriptor's ordinal instead of creating a
            // new root.
            boolean bIsSystemIndex =
                tableDesc.getTableId() == 2
                    && constDef.getConstraintType() == 2;

            if (bIsSystemIndex)
            {
                // the primary key uses the table's existing index page
                nConstId = nConstIndexId;

                // The same record count, 12, is used for precision 2 tables further down.
                tableIndexDesc.setRecordCount(12);

                idxIndexRoot =
                    BTreePages.getControlPageForWrite(tableDesc.getOrdinal());

                // Key, type and order counts are all set to the constraint column count before
                // setColumnAttributes fills positions 0 to count-1.
                idxIndexRoot.setKeyCount(nNumValues);
                idxIndexRoot.setColumnTypeCount(nNumValues);
                idxIndexRoot.setColumnOrderCount(nNumValues);

            }
            else // normal table
            {
                boolean bIsIndex = false;
                int nColNum = nNumValues;

                // The page value is handed to releaseFileId before the root for this index is
                // created.
                FileIdMapManager.getCurrent().releaseFileId(nMaxPage);

                if (bIsDeferredTbl)
                {
                    tableIndexDesc.setRecordCount(12);

                    // Keys other than foreign keys (type 3), and type 1 keys without a nullable
                    // column, form an index of their own columns. In every other case the primary
                    // key columns are appended. For example, a 1-column foreign key with a
                    // 2-column primary key gives nColNum 3.
                    if (constDef.getConstraintType() != 3
                        && (constDef.getConstraintType() != 1 ||
                            !hasNullableColumn))
                    {
                        bIsIndex = true;
                    }
                    else
                    {
                        // the key also holds the primary key columns
                        nColNum = nNumValues + primaryDef.getColumnCount();
                        bIsIndex = false;
                    }
                }
                else
                {
                    tableIndexDesc.setRecordCount(11);
                }

                // Definition type 5 creates no index page, so idxIndexRoot stays null and the
                // column format and page number steps below are skipped.
                if (tableDef.getDefType() != 5)
                {
                    TempStorage tempStor = new TempStorage(bIsIndex);

                    tempStor.createRoot(
                        nColNum, nMaxPage);
                    idxIndexRoot = tempStor.getPage();

                    idxIndexRoot.initialize();

                    if (bIsDeferredTbl && constDef.getConstraintType() == 2)
                    {
                        // The new primary key root becomes the table's root page. The descriptor,
                        // already inserted by validateColumns, is rewritten through update.
                        rootPageId = idxIndexRoot.getPageNumber();

                        // the primary key page becomes the table's root page
                        tableDesc.setOrdinal(rootPageId);
                        tableDesc.update();

                        // createTable is called only here when validateColumns postponed it for an
                        // identity column, because only now does a root page exist.
                        if (bDefferedTable)
                        {
                            TableRef table = new TableRef(tableDef);

                            createTable(rootPageId, table);
                        }
                    }
                }

                // The primary key shares the table number as its id; every other index gets a
                // newly allocated catalog id.
                if (bIsDeferredTbl && constDef.getConstraintType() == 2)
                {
                    // get object id for primary key
                    nConstId = nConstIndexId;
                }
                else
                {
                    nConstId = CatalogIds.allocateId();
                }
            }

            tableIndexDesc.setSchemaId(nConstId);
            // The id is stored on the definition so later catalog steps can refer to the index.
            constDef.setIndexId(nConstId);

            // only when an index page exists
            if (idxIndexRoot != null)
            {
                int nTemp;
                QualifiedName idVal;
                // Key columns take positions 0 onward in key order. For type 3 and nullable type 1
                // keys at precision 2, the primary key columns continue from the next position,
                // matching the nColNum computed for the page.
                collxnIEnumerator enm = constDef.getKeyColumns().elements();

                nTemp = 0;

                while (enm.hasMoreElements())
                {
                    idVal = (QualifiedName)enm.nextElement();

                    setColumnAttributes(
                        tableDef,
                        idVal,
                        nTemp,
                        idxIndexRoot);
                    nTemp++;
                }

                // set column type and order for the primary key columns as well
                if (bIsDeferredTbl
                    && (constDef.getConstraintType() == 3
                        || (constDef.getConstraintType() == 1 && hasNullableColumn)))
                {
                    enm = primaryDef.getKeyColumns().elements();

                    while (enm.hasMoreElements())
                    {
                        idVal = (QualifiedName)enm.nextElement();
                        setColumnAttributes(tableDef, idVal, nTemp, idxIndexRoot);
                        nTemp++;
                    }
                }

                // The key format is built from the types, orders and column count just set,
                // together with the table locale.
                new BTreeOperator().initKeyFormat(
                    idxIndexRoot,
                    idxIndexRoot.getColumnTypes(),
                    idxIndexRoot.getColumnOrders(),
                    tableDef.getLocale(), idxIndexRoot.getColumnCount());
                tableIndexDesc.setPageNo(idxIndexRoot.getPageNumber());

                if (bIsSystemIndex)
                {
                    // The control page was obtained for write from BTreePages and is released once
                    // formatted; TempStorage pages aren't released here.
                    idxIndexRoot.release();
                }
            } // finish index file

            // The slot value is 1 for ExprKindTwo, 2 for ExprKindOne, and 4 otherwise. findIndexId
            // matches on this slot, and createForeignKey asks for 4, so a foreign key only matches
            // indexes built from neither of the two kinds.
            if (constDef instanceof ExprKindTwo)
            {
                tableIndexDesc.setPageSlot(1);
            }
            else if (constDef instanceof ExprKindOne)
            {
                tableIndexDesc.setPageSlot(2);
            }
            else
            {
                tableIndexDesc.setPageSlot(4);
            }

            // add catalog entries for this index
            SysConstraintRow aRow = new SysConstraintRow();

            // table id
            aRow.setObjectId(nConstIndexId);

            // index id
            aRow.setOwnerId(nConstId);

            // One SysConstraintRow object is reused and inserted once per key column, each time
            // with that column's ordinal and position.
            collxnIEnumerator enm = constDef.getKeyColumnNames();

            short pos;
            KeyEntryList keys = new KeyEntryList();

            ColumnDefinition colDef;

            for (pos = 0; enm.hasMoreElements(); pos++)
            {
                // get the column id for this column from the definition
                colDef = tableDef.findColumn((String)enm.nextElement());
                // The ordinal is the 0-based position assigned by validateColumns.
                short sColId = (short)colDef.getOrdinal();

                // Each entry holds the column ordinal, a fixed 1 and the key position. findIndexId
                // builds the same format to compare against the serialized payload.
                keys.addEntry(sColId, (byte)1, pos);

                aRow.setPosition(sColId);

                aRow.setUnique((byte)1);

                aRow.setOrdinal(pos);
                aRow.insert();
            }

            tableIndexDesc.setPayload(keys.serialize());

            // The creation timestamp is stored in the descriptor's data type field.
            tableIndexDesc.setDataType(DateTimeValue.currentTimestamp());

            tableIndexDesc.insert();
        } // for

        // restore the origin vConstraints
        if (vConstraints.size() > origSize)
        {
            // The list is cut back to origSize, which drops the duplicates appended by the
            // reordering, so later reads of the constraint vector see each constraint once.
            vConstraints.setSize(origSize);
        }
        
        if (bIsDeferredTbl && primaryDef == null)
        {
            // At precision 2 a primary key with an index is required. Without one, including when
            // no constraint has an index at all, the statement fails with 15103.
            throw new dbexcpException(15103);
        }
    }

    /**
     * Builds the column descriptor for a column of this table.
     * @param tableName - String representing the name of the table
     * @param tableId - int representing the table id 
     * @param colDef - ColumnDefinition for this table.
     * @param nPos - the position of the column
     */
    protected ColumnDescriptor createColumnDescriptor(
        String tableName,
        int tableId,
        ColumnDefinition colDef,
        int nPos)
        throws dbexcpException
    {
        // Descriptor fields map as follows: object id is the table number, schema id is the
        // 0-based column position, table id is the definition position, page slot is the length,
        // record count is the scale, and page no is the type code. createConstraintColumns and
        // findIndexId later read the schema id as the column id.
        ColumnDescriptor desc = new ColumnDescriptor();

        // table id
        desc.setObjectId(tableId);

        // column name
        desc.setName(colDef.getColumnName().getName().getStringValue());

        // column id
        desc.setSchemaId(nPos);

        desc.setTableId(colDef.getPosition());

        // The nullable state is recorded through setEntryFlag.
        SystemCatalog.setEntryFlag(desc, colDef.isNullable());

        // column length
        desc.setPageSlot(colDef.getLength());

        desc.setRecordCount(colDef.getScale());
        desc.setPageNo(colDef.getType2());

        // default value
        if (colDef.getDefault() == null)
            desc.setDefaultText("NULL");
        else
            desc.setDefaultText(colDef.getDefault().getStringValue());

        // Ordinal, comment and check text always start as 0 and empty strings for a new column.
        desc.setOrdinal(0);
        desc.setComment("");
        desc.setCheckText("");

        return desc;
    }

    /**
     * Creates the table descriptor for this command's schema.
     *
     * @exception  dbexcpException throws exception
     */
    protected IndexColumnDescriptor createCatalogEntry()
        throws dbexcpException
    {
        int tableNumber;
        rootPageId  = 0;
        // getTableName returns the schema part of the qualified name, so strTableName holds the
        // schema, and strTabSchemaName below holds the table part.
        String strTableName = getTableName();

        // The user entry for that schema supplies the owner id, stored as the table's object id.
        // Its comment and check text are fallbacks for country and language.
        ConstraintDescriptor tableEntry =
            SystemCatalog.getUserByName(strTableName);

        int tableId = tableEntry.getTableId();

        fSchema.setObjectId(tableId);

        String strTabSchemaName = fSchema.getName().getTableName().getStringValue();

        // Outside a boot pass, an existing table with the same schema and table name fails with
        // 15011 before anything is allocated.
        if (sessionManager.getCurrentDatabase().getBootPass() == 0)
        {
            if (SystemCatalog.findIvByNames(strTableName, strTabSchemaName)
                != null)
            {
                Object errorParms[] = { strTableName, strTabSchemaName};
                throw new dbexcpException(15011, errorParms);
            }
        }

        // construct the table descriptor
        IndexColumnDescriptor newIndex = new IndexColumnDescriptor();

        newIndex.setObjectId(tableId);
        newIndex.setName(strTabSchemaName);

        if (sessionManager.getCurrentDatabase().getBootPass() == 0)
        {           
        	int nTableType = fSchema.getDefType();

            // Pages are allocated only when the definition type isn't 3 and the type code isn't 2.
            // Both page values are checked first, and type 5 skips the root page. In the skipped
            // cases rootPageId stays 0.
            if (nTableType != 3
                && fSchema.getTypeCode() != 2)
            {
                transxnBase tx = getTransaction();

                checkPageSize(temp, tx);
                checkPageSize(temp0, tx);

                if (nTableType != 5)
                {
                    // allocate the root page for this table
                    StorageInfo
                        initInfo = new StorageInfo();
                    rootPageId =
                        initInfo.appendPage(tx, temp, temp0);
                }
            }

            // assign table id number
            tableNumber = CatalogIds.allocateId();

            // The definition type and type code are stored in the table id and precision fields.
            // Later methods read them back as getTableId() == 2 or 5 and getPrecision() == 2.
            newIndex.setTableId(nTableType); // define type
            newIndex.setPrecision(fSchema.getTypeCode()); // TableDefinition type code

            // log table information
            if (nTableType != 5)
            {
                // Definition type 5 writes no table log record.
                TableLogRecord logRec = new TableLogRecord();

                logRec.writeTableInfo(
                    (byte)33,
                    strTableName,
                    strTabSchemaName,
                    tableNumber);
            }
        }
        else
        {
            // In a boot pass the table number comes from the system table id for this name and the
            // root page from CatalogIds. Table id and precision are fixed at 2, so createStorage
            // takes its system index and precision 2 paths.
            tableNumber = SystemCatalog.getSystemTableId(strTabSchemaName);

            rootPageId = CatalogIds.getIdValue(tableNumber);

            newIndex.setTableId(2);
            newIndex.setPrecision((short)2);
        }

        // grantSystemPrivileges later reads the table number from the schema.
        fSchema.setTableNumber(tableNumber);

        newIndex.setPosition(temp);
        newIndex.setWidth(temp0);
        newIndex.setSchemaId(tableNumber);
        newIndex.setOrdinal(rootPageId);
        newIndex.setScale(fSchema.getKeyType());

        DateTimeValue dtv = DateTimeValue.currentTimestamp();

        newIndex.setKeyType(dtv);
        newIndex.setValueType(dtv);

        // Country is stored as the default value and language as the comment; either falls back to
        // the schema user's entry when null.
        newIndex.setDefaultValue(temp2 == null
            ? tableEntry.getComment() : temp2);

        newIndex.setComment(temp1 == null
            ? tableEntry.getCheckText() : temp1);

        // A locale is set only when both values exist, for example "EN" and "us" giving new
        // Locale("en", "US").
        if (temp2 != null && temp1 != null)
        {
            this.fSchema.setLocale(new Locale(temp1.toLowerCase(), temp2.toUpperCase()));
        }

        return newIndex;
    }

    /**
     * Validate that the column list is valid for the table & user.
     *
     * @param tbleDesc the table descriptor
     *
     * @exception  dbexcpException throws exception
     */
    protected void validateColumns(IndexColumnDescriptor tbleDesc)
        throws dbexcpException
    {
        ColumnDefinition colDef;
        ColumnDescriptor colDescExt;
        int pos = 0;
        collxnVector vColEntry = new collxnVector();

        // create the column entries
        String strTableName = tbleDesc.getName();
        // The schema id is the table number from createCatalogEntry, used as each column's object
        // id.
        int nTableId = tbleDesc.getSchemaId();

        collxnIEnumerator enm = fSchema.getColumns();

        while (enm.hasMoreElements())
        {
            colDef = (ColumnDefinition)enm.nextElement();

            // At precision 2 the length check is skipped. Otherwise a failing column of the six
            // listed types only sets bDatatypeError, while any other failing type ends with 15014.
            if (tbleDesc.getPrecision() != 2
                && !isAllowedColumn(colDef.getType2(), colDef.getLength()))
            {
                // unsupported but valid datatype
                if (colDef.getType2() == 30
                    || colDef.getType2() == 40
                    || colDef.getType2() == 124
                    || colDef.getType2() == 121
                    || colDef.getType2() == 122
                    || colDef.getType2() == 123)
                {
                    bDatatypeError = true;
                }
                else
                {
                    Object errorParms[] =
                        {
                        getTableName(),
                        strTableName,
                        colDef.getColumnName().getName().getStringValue(),
                        new Integer(mask)};
                    throw new dbexcpException(15014, errorParms);
                }
            }

            // Ordinals are assigned 0, 1, 2 in definition order; createStorage reads them as key
            // column ids.
            colDef.setOrdinal(pos);
            colDescExt =
                createColumnDescriptor(strTableName, nTableId, colDef, pos++);
            vColEntry.addElement(colDescExt);
            
            // deal with the identity
            if (colDef.isIdentity()
                && tbleDesc.getTableId() != 5)
            {
                if (tbleDesc.getPrecision() == 2)
                {
                    // create the table once its primary key page exists
                    bDefferedTable = true;
                }
                else
                {
                    TableRef ref = new TableRef(fSchema);

                    createTable(rootPageId, ref);
                }
            }

        }

        // The table row is inserted only after every column has passed the checks; a false result
        // is reported as 15011.
        if (!tbleDesc.insert())
        {
            Object errorParms[] = { getTableName(), strTableName};
            throw new dbexcpException(15011, errorParms);
        }

        collxnIEnumerator enmEntries = vColEntry.elements();

        while (enmEntries.hasMoreElements())
        {
            ColumnDescriptor desc = (ColumnDescriptor)enmEntries.nextElement();

            // If a column row can't be inserted, the descriptor is marked with state 1, the table
            // row is deleted and 15019 is thrown; execute then rolls back to the statement start.
            if (!desc.insert())
            {
                desc.setState(1);
                tbleDesc.delete();

                Object errParms[] =
                    {
                    getTableName(),
                    strTableName,
                    desc.getName()};
                throw new dbexcpException(15019,
                                                       errParms);
            }
        }

        // Both enumerators are released after all rows are inserted.
        enm.releaseResources();
        enmEntries.releaseResources();
    
    }

    /**
     * Creates the catalog entries for a constraint of type "C".
     *
     * @param tableDef the table definition
     * @param idxDef the constraint definition
     *
     * @exception  dbexcpException
     */
    private void createIndexEntry(
        TableDefinition tableDef,
        CheckConstraintDefinition idxDef)
        throws dbexcpException
    {
        // The check constraint gets a "C" constraint row, a ConstraintEntry holding its text under
        // the same link id, and one column link row per key column.
        String strSchemaName = tableDef.getName().getSchemaName().getStringValue();
        String strTableName = tableDef.getName().getTableName().getStringValue();

        // create constraint and column-constraint link
        int lnkid =
            createConstraintEntry(tableDef, idxDef, "C");

        ConstraintEntry constraint =
            new ConstraintEntry(
                SystemCatalog.getUserIdByName(strSchemaName),
                SystemCatalog.getIvIdByNames(strSchemaName, strTableName),
                lnkid,
                idxDef.getConstraintText());

        constraint.insert();

        createConstraintColumns(
            SystemCatalog.getUserIdByName(strSchemaName),
            SystemCatalog.getIvIdByNames(strSchemaName, strTableName), lnkid, idxDef.getKeyColumns());
    }

    /**
     * Creates the catalog entries for a foreign key constraint.
     *
     * @param tableDef the table definition
     * @param foreignKey the foreign key definition
     *
     * @exception  dbexcpException
     */
    private void createForeignKey(
        TableDefinition tableDef,
        TableReference3 foreignKey)
        throws dbexcpException
    {
        // The foreign key row links owner and table ids, the new constraint id and an index id
        // from findIndexId. It also holds the referenced table's owner and id, the action code,
        // item count, enforced flag as 0 or 1, reference rule and constraint text.
        String strSchemaName = tableDef.getName().getSchemaName().getStringValue();
        String strTableName = tableDef.getName().getTableName().getStringValue();
        String strObjName = foreignKey.getConstraintName().getStringValue();

        TableRef tabRef = foreignKey.getReferencedTable();

        String strRefSchemaName = tabRef.getSchemaName().getStringValue();

        String strRefTableName = tabRef.getTableName().getStringValue();

        int nAction = foreignKey.getDefaultValue().getActionCode();

        // create constraint and column-constraint link
        int nConstId =
            createConstraintEntry(
                tableDef,
                foreignKey,
                "F");

        IndexEntry foreignKeyId =
            new IndexEntry(
                SystemCatalog.getUserIdByName(strSchemaName),
                SystemCatalog.getIvIdByNames(strSchemaName, strTableName),
                nConstId,
                findIndexId(
                    strSchemaName,
                    strTableName,
                    foreignKey.getKeyColumns(),
                    4),
                SystemCatalog.getUserIdByName(strRefSchemaName),
                SystemCatalog.getIvIdByNames(strRefSchemaName, strRefTableName),
                nAction,
                (short)foreignKey.getItemCount(),
                foreignKey.isEnforced()
                    ? (byte)1
                    : (byte)0,
                foreignKey.getReferenceRule(),
                foreignKey.getConstraintText());

        foreignKeyId.insert();

        createConstraintColumns(
            SystemCatalog.getUserIdByName(strSchemaName),
            SystemCatalog.getIvIdByNames(strSchemaName, strTableName),
            nConstId,
            foreignKey.getKeyColumns());
    }

    /**
     * Create a PK/UK constraint from the columns inside of the primary key.
     *
     * @exception  dbexcpException
     */
    private void createConstraint(
        TableDefinition tableDef,
        ConstraintDefinition constDef)
        throws dbexcpException
    {
        // Type 2 is written as "P"; every other type reaching here, which createDatabaseObjects
        // limits to 1, is written as "U".
        int nLinkId=0;

        // Create a constraint for this primary|unique key
        if (constDef.getConstraintType() == 2)
        {
            nLinkId =
                createConstraintEntry(tableDef, constDef, "P");
        }
        else
        {
            nLinkId =
                createConstraintEntry(tableDef, constDef, "U");
        }

        String strSchemaName = tableDef.getName().getSchemaName().getStringValue();
        String strTableName = tableDef.getName().getTableName().getStringValue();

        createConstraintColumns(
            SystemCatalog.getUserIdByName(strSchemaName),
            SystemCatalog.getIvIdByNames(strSchemaName, strTableName),
            nLinkId,
            constDef.getKeyColumns());
    }

    /**
     * Writes one row per key column linking the constraint to the column. Each column is resolved
     * by name within the table and stored with its catalog id and its 0-based position in the
     * list.
     */
    private void createConstraintColumns(
        int nKeyId,
        int nIvId,
        int constraintId,
        collxnVector vidList)
        throws dbexcpException
    {
        QualifiedName idVal;
        ColumnDescriptor colDesc;

        // create references between the constraint and its columns
        for (int i=0; i<vidList.size(); i++)
        {
            idVal = (QualifiedName)vidList.elementAt(i);
            colDesc =
                SystemCatalog.getEntryOrThrow(nIvId, idVal.getName().getStringValue());

            SysIndexColumnRow aRow =
                new SysIndexColumnRow(
                    nKeyId,
                    nIvId,
                    constraintId,
                    colDesc.getSchemaId(),
                    (short)i);
            aRow.insert();
        }
    }

    /**
     * Create a basic constraint entry in the system catalog.
     *
     * @param tableDef the table definition
     * @param constDef the constraint definition
     * @param strType constraint type (P/U/F/C)
     *
     * @exception  dbexcpException throws exception
     */
    private int createConstraintEntry(
        TableDefinition tableDef,
        ConstraintDefinition constDef,
        String strType)
        throws dbexcpException
    {
        String strSchemaName = tableDef.getName().getSchemaName().getStringValue();
        String strTableName = tableDef.getName().getTableName().getStringValue();

        String strConstName = constDef.getConstraintName().getStringValue();

        // Each constraint gets a newly allocated catalog id. The callers use the returned id as
        // the link id for their detail and column rows.
        int nLinkId = CatalogIds.allocateId();

        int nKeyId = SystemCatalog.getUserIdByName(strSchemaName);
        int nIvId =
            SystemCatalog.getIvIdByNames(strSchemaName, strTableName);

        // Enabled and validated states are stored as bytes 1 or 0.
        byte bEnabled =
            constDef.isEnabled()
                ? (byte)1
                : (byte)0;

        byte bValidate =
            constDef.isValidated()
                ? (byte)1
                : (byte)0;

        // The key column count is narrowed to short for the descriptor.
        short sColumnCount = (short)constDef.getKeyColumns().size();

        DateTimeValue dtv1 = new DateTimeValue();

        ConstraintDescriptor2 contDesc =
            new ConstraintDescriptor2(
                nKeyId,
                nIvId,
                strConstName,
                nLinkId,
                strType,
                bEnabled,
                bValidate,
                sColumnCount,
                DateTimeValue.currentTimestamp());

        contDesc.insert();

        return nLinkId;
    }

    /* Find a column id in the system catalog
    */
    private int findColumnId(
        String strSchemaName,
        String strTableName,
        String strColumnName)
        throws dbexcpException
    {
        // Looks up the table by schema and name, then the named entry within it, and returns that
        // entry's schema id.
        return SystemCatalog.findKeyEntryByName(
                SystemCatalog.getIvIdByNames(strSchemaName, strTableName),
                strColumnName).getSchemaId();
    }

    /**
     * Builds a key list from the named columns in the same format createStorage writes. It then
     * scans the table's indexes from getIndexes(1) and returns the schema id of the first whose
     * payload has equal entries and whose page slot equals the given value. If none match, it
     * returns 1.
     */
    private int findIndexId(
        String strSchemaName,
        String strTableName,
        collxnVector vidList,
        int pageSize)
        throws dbexcpException
    {
        IndexDescriptor idxDesc = new IndexDescriptor();

        KeyEntryList keys = new KeyEntryList();
        KeyEntryList ysKeys = new KeyEntryList();

        ColumnDescriptor colDesc;

        int nIvId = SystemCatalog.getIvIdByNames(strSchemaName, strTableName);

        collxnIEnumerator enm = vidList.elements();

        QualifiedName idVal;

        for (short pos = 0; enm.hasMoreElements(); pos++)
        {
            idVal = (QualifiedName)enm.nextElement();
            colDesc =
                SystemCatalog.getEntryOrThrow(
                    nIvId, idVal.getName().getStringValue());
            keys.addEntry(
                (short)colDesc.getSchemaId(), (byte)1, pos);
        }

        idxDesc.setObjectId(nIvId);

        collxnIEnumerator en = idxDesc.getIndexes(1).elements();

        while (en.hasMoreElements())
        {
            idxDesc = (IndexDescriptor)en.nextElement();

            // ysKeys is reused and refilled from each index's payload before the comparison.
            ysKeys.deserialize(idxDesc.getPayload());

            // Compare the entires in this index
            if (ysKeys.equalsEntries(keys) && idxDesc.getPageSlot() == pageSize)
                return idxDesc.getSchemaId();
        }

        return 1;
    }

    private String getTableName()
        throws dbexcpException
    {
        // Returns the schema part of the qualified name, not the table part.
        return fSchema.getName().getSchemaName().getStringValue();
    }

    /**
     * Only the eight listed type codes are limited; every other type passes. The limit is
     * mapPage(temp), kept in mask. For example, with a limit of 4000, a length of 4001 fails and
     * 4000 passes.
     */
    private boolean isAllowedColumn(int nType, int valPerRow)
        throws dbexcpException
    {
        // check for maximum column length
        if (nType == 12
            || nType == 1
            || nType == 40
            || nType == 124
            || nType == 30
            || nType == 121
            || nType == 122
            || nType == 123)
        {
            mask = TablePageLoader.mapPage(temp);

            if (valPerRow > mask)
            { // column length bigger than max allowed
                return false;
            }
        }

        return true;
    }

    // get local session manger
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }

    private void grantSystemPrivileges()
        throws dbexcpException
    {
        // Privileges are granted only for definition type 5.
        if (fSchema.getDefType() != 5)
            return;

        GrantCommand gCmd = new GrantCommand();
        int nTableId = fSchema.getObjectId();

        int nTableNo = fSchema.getTableNumber();

        // Four grants, "I", "U", "D" and "S", go on the owner id and table number, each with the
        // same trailing arguments 7 and 4.
        gCmd.grant(
            nTableId,
            nTableNo,
            "I",
            7,
            4);
        gCmd.grant(
            nTableId,
            nTableNo,
            "U",
            7,
            4);
        gCmd.grant(
            nTableId,
            nTableNo,
            "D",
            7,
            4);
        gCmd.grant(
            nTableId,
            nTableNo,
            "S",
            7,
            4);
    }

    /**
     * Fills one position of the control page from the named column. Type 124 is stored as 40 and
     * 121 to 123 as 30. Every position gets order value 1. The table locale is set when present
     * and the stored type is 1, 12 or 40, so a type 124 column also gets the locale after mapping.
     */
    private void setColumnAttributes(
        TableDefinition tableDef,
        QualifiedName idVal,
        int colOrdinal,
        BTreeControlPage idxIndexRoot)
        throws dbexcpException
    {
        Locale loc = tableDef.getLocale();

        ColumnDefinition colDef =
            tableDef.findColumn(idVal.getName().getStringValue());

        int colType = colDef.getType2();

        if (colType == 124)
        {
            colType = 40;
        }
        else if (colType == 121
                 || colType == 122
                 || colType == 123)
        {
            colType = 30;
        }

        idxIndexRoot.setColumnType(colType, colOrdinal);
        idxIndexRoot.setColumnOrder(
            1, colOrdinal);

        if (loc != null && (colType == 1
                            || colType == 12
                            || colType == 40))
        {
            idxIndexRoot.setLocale(loc);
        }
    }
}
