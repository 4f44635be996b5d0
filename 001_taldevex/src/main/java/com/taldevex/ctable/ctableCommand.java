package com.taldevex.ctable;

import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreeCreate;
import com.taldevex.btree.btreeLog;
import com.taldevex.btree.btreeStatic;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCheckConstraint;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defForeignKeyConstraint;
import com.taldevex.def.defPrimaryKeyConstraint;
import com.taldevex.def.defTable;
import com.taldevex.def.defUniqueConstraint;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtNumber;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.grant.grantCommand;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatCheckConstraints;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatIndexKeys;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxColList;
import com.taldevex.syscat.syscatKeyConstraintColumns;
import com.taldevex.syscat.syscatReferentialConstraints;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;
import com.taldevex.syscat.syscatTables;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableLog;
import com.taldevex.table.tableStatic;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.walLSN;

import java.util.Locale;

/**
 * <p/>
 * The <code>ctableCommand</code> is the command class that creates a table.
 * <p/>
 * The command execution steps are:
 * <ol>
 * <li>Prepare the table entry
 * <li>Add the column definitions
 * <li>Add the index definitions
 * <li>Add the constraint definitions
 * </ol>
 */

public class ctableCommand extends commandDDL {

  private defTable newTable; // new table info
  private int maxFieldSize = 0; // maximum field size allowed
  private int tablePageSize = 0; // table page size
  private int lobPageSize = 0; // lob page size
  /**
   * The defaults come from the database properties and are not upper-cased. A null value here
   * makes prepareTableEntry fall back to the schema's codes.
   */
  private String languageCode = sessionManager.getCurrentDatabase().getDbProps().getStrValue("locale.language");
  private String countryCode = sessionManager.getCurrentDatabase().getDbProps().getStrValue("locale.country");
  private boolean hasLobColumn = false;

  protected dtNumber m_IdentityStartValue;
  protected dtNumber m_IdentityDeltaValue;
  private boolean identityDeferred = false;
  int firstPageId = 0;

 /**
  * Creates a table.
  */

  public void execute() throws dbexcpException {
    syscatTables t;
    // The statement's starting log position is saved before any catalog change, so that a failure
    // in any step rolls back everything this command wrote.
    walLSN commandStartWAL = getCurrentTransaction().setStmtBeginLSN();
    super.execute();

    cacheManager.getCacheManager().checkRestrictedVersionSize();
    try {

      // The order matters. Columns need the table id, indexes need column ids and the first page,
      // and constraints look up index ids that insSysIndexes has already stored. Grants come last
      // because they need the schema and table ids.
      t = prepareTableEntry();
      addTblColumnsEntries(t);
      insSysIndexes(newTable, t);
      addSysConstraints(newTable);
      grantTableAccess();
    } catch (dbexcpException e) {
      recoveryManager.getRecoveryManager().rollback(commandStartWAL);
      throw e;
    }
    finally {

      // The transaction is flagged as altered even when the command fails and is rolled back.
      getCurrentTransaction().setAlterFlag(true);
    }
  }


  /**
   * Gets the unique id of this command.
   *
   * @return command id for create table
   */

  public int getCommandId() {
    return 13;
  }

  // --------------------------- ACCESSORS/MUTATORS ---------------------------

   /**
    * Gets the new table to be created.
    *
    * @return new table
    */

   public defTable getNewTable() {
     return newTable;
   }

   /**
    * Sets the new table to be created.
    *
    * @param newtab - new table to be created
    */

   public void setNewTable(defTable newtab) {
     newTable = newtab;
   }

   /**
    * Sets the lob page size to be used in the new
    * table to be create.
    *
    * @param lobPageSize - LOB page size
    */

  public final void setLobPageSize(int lobPageSize) {
    this.lobPageSize = lobPageSize;
  }

  /**
    * Sets the country code to be used in the new
    * table to be created.
    *
    * @param countryCode - country code for the table.
    */

  public final void setCountryCode(String countryCode) {
    // The code is stored in upper case using English rules, so the result does not depend on the
    // default locale. A null argument throws.
    this.countryCode = countryCode.toUpperCase(Locale.ENGLISH);
  }

  /**
   * Sets the language code  to be used in the new
   * table to be create.
   *
   * @param languageCode - language code for the table.
   */

  public final void setLanguageCode(String languageCode) {
    this.languageCode = languageCode.toUpperCase(Locale.ENGLISH);
  }

  /**
   * Sets the table page size to be used in the new
   * table to be create.
   *
   * @param tablepgsize - table page size
   */

  public final void setTablePageSize(int tablepgsize) {
    tablePageSize = tablepgsize;
  }


  /**
   * Sets the start value for an identity column.
   *
   * @param startValue - starting value
   */

  public void setIdentityStartValue(dtNumber startValue) {
    m_IdentityStartValue = startValue;
  }

  /**
   * Sets the incremental delta value for an identity column.
   *
   * @param incrValue - incremental value
   */

  public void setIdentityDeltaValue(dtNumber incrValue) {
    m_IdentityDeltaValue = incrValue;
  }

  /**
   * Gets the country code associated with the table
   * to be created.
   *
   * @return table country code
   */

  public String getCountryCode() {
    return countryCode;
  }

  /**
   * Gets the language code associated with the table
   * to be created.
   *
   * @return table language code
   */

  public String getLanguageCode() {
    return languageCode;
  }

  /**
   * Initializes the identity value for the table being
   * created.
   *
   * @param pageId - page id of the first page of the table
   * @param refTab - user table to be created
   * @throws dbexcpException - an instance of dbexcpException is thrown
   * if the identity values cannot be set up
   */

  public void initializeIdentity(int pageId, refTable refTab)
  throws dbexcpException {
    tableAccess taAccess = refTab.getTableAccess();
    tableAccess pleAccess = new tableAccess(pageId);
    pleAccess.setRefTable(refTab);
    // The new access object takes the logging setting of the referenced table's access object,
    // when one exists.
    if (taAccess != null)
      pleAccess.setLogOff(taAccess.getLogOff());

    // Get the start&delta from create table
    m_IdentityStartValue = m_IdentityStartValue != null ?
                           m_IdentityStartValue : new dtNumber(1);
    m_IdentityDeltaValue = m_IdentityDeltaValue != null ?
                           m_IdentityDeltaValue : new dtNumber(1);

    // calculate next value for identity
    dtNumber valuei = new dtNumber();
    // The stored auto-increment value is the value before the first one, start minus delta. With
    // the defaults (1 and 1) it is 0, so the first generated value is 1. A start of 100 with a
    // delta of 5 stores 95.
    valuei.subtract(m_IdentityStartValue, m_IdentityDeltaValue);

    // set start and incremental values
    pleAccess.setAutoIncrementValue(valuei, false);
    pleAccess.setAutoIncrementDelta(m_IdentityDeltaValue);

    pleAccess.releaseResources();
  }

  /**
   * Stores the constraints definition to the schema catalog.
   *
   * @param newTable - user table being created
   * @throws dbexcpException - an instance of dbexcpException is thrown
   * if the constraints cannot be stored
   */

  protected void addSysConstraints(defTable newTable) throws dbexcpException {
    defConstraint c;
    collxnIEnumerator e = newTable.getConstraintsDef();
    while (e.hasMoreElements()) {
      c = (defConstraint) e.nextElement();
      // Index rows are written first by insSysIndexes. Constraint types outside 1, 2, 3 and 5 are
      // skipped here.
      switch (c.getConstraintType()) {

        case 2: // primary key
        case 1: // unique key
          addKeyConstraint(newTable, c);
          break;

        case 3: // foreign key
          addForeignKeyConstraint(newTable, (defForeignKeyConstraint)c);
          break;

        case 5: // check
          addCheckConstraint(newTable, (defCheckConstraint)c);
          break;
      }
    }
  }

   /**
    * Stores the index definition to the schema catalog.
    *
    * @param newTable - user table being created
    * @param t - system table instance for table entry
    * @throws dbexcpException - an instance of dbexcpException is thrown
    * if user table does not have primary constraint defined but table
    * type is indexed organized
    */

  protected void insSysIndexes(defTable newTable, syscatTables t)
      throws dbexcpException {
    int indexId;
    defConstraint c, pkConst = null;
    collxnVector v;
    collxnIEnumerator e;
    String idxSchemaName, idxName;
    boolean isIndexOrgTable = (t.getTableOrgType() == 2); // indexed organized table
    syscatIndexes newIdx = new syscatIndexes();
    int tableId = t.getTableId();
    newIdx.putTableId(tableId);
    int pageSize = 0;
    v = newTable.getConstraintsDefVector();

    int i, stmpi;

    // Records the original number of constraints. Appended copies are placed at positions stmpi
    // and beyond, and the vector is cut back to this size after the loop.
    stmpi = v.size();

    for (i = 0; i < v.size(); i++) {
      c = (defConstraint)v.elementAt(i);
      if (!c.isIndexConstraint())
        continue;

      // A second primary key is rejected whether or not the table is indexed organized.
      if (c.getConstraintType() == 2) { // primary key
        if (pkConst != null)
          throw new dbexcpException(15104);
        else
          pkConst = c;
      }
      else {
        // In an indexed organized table, a non-primary index constraint met before the primary key
        // is appended to the end of the vector and skipped for now, because its record size and
        // column list depend on the primary key columns. The loop bound reads v.size() on each
        // pass, so the appended copies are visited later.
        if (isIndexOrgTable && (pkConst == null)) {
          // In an indexed organized table the primary key index is created
          // first; index constraints met before it are moved to the end of
          // the constraints vector.
          if (i >= stmpi)
            throw new dbexcpException(15103);
          v.addElement(c);
          continue;
        }
      }

      idxName = c.getConstraintName().getStringValue();
      idxSchemaName = newTable.getTableName().getSchemaName().getStringValue();

      newIdx.putIndexName(idxName);
      newIdx.putIndexSchemaId(syscatStatic.getSchemaId(idxSchemaName));
      pageSize = c.getIndexPageSize();
      if (isIndexOrgTable && (c.getConstraintType() == 2))
        pageSize = tablePageSize;
      // The page size is kept in kilobytes, and 0 means the database default, which is already in
      // bytes. For example, 4 gives 4096 bytes; with 0 the "database.pagesize" property is used.
      // The catalog stores the size in kilobytes, and only the byte value is used in the size
      // check.
      int actualpageSize = pageSize > 0 ? pageSize * 1024 :
          sessionManager.getCurrentDatabase().getDbProps().getIntValue("database.pagesize");
      newIdx.putIndexPageSize(pageSize);
      boolean hasNullableColumn = false;

      // Check that an index record fits into an index page; 50 bytes of
      // each page are not available for records.
      if (t.getTableType() != 2) {
        // Worked estimate: two non-IOT key columns of 10 and 20 bytes give (10+2)+(20+2)+6+4 = 44
        // bytes. This must not exceed actualpageSize - 50, which is 4046 for a 4096-byte page.
        long maxRSize = 0L;
        e = c.getConstraintColumnNames();
        while (e.hasMoreElements()) {
          defColumn col = newTable.getColDefOf((String)e.nextElement());
          // 2 for storing the col len.
          maxRSize += col.getColumnStorageLength() + 2L;

          // check for nullable columns.
          if (col.isColumnNullable())
            hasNullableColumn = true;
        }
        if (isIndexOrgTable) {
          // In an IOT the primary key index holds whole rows, so the maximum row size replaces the
          // per-column sum.
          if (c.getConstraintType() == 2)
            maxRSize = newTable.computeMaxRowSize();
          else {
            // Other index constraints in an IOT include the PK columns too.
            collxnIEnumerator colIxNames = pkConst.getConstraintColumnNames();
            while (colIxNames.hasMoreElements()) {
              String _colName = (String)colIxNames.nextElement();
              defColumn defCol = newTable.getColDefOf(_colName);
              maxRSize += defCol.getColumnStorageLength() + 2L; // 2 for storing the col len.
            }
          }
        }
        else
          maxRSize += 6L;
        maxRSize += 4L;
        if (maxRSize > (actualpageSize - 50)) {
          // Constraint has exceeded
          Object[] params = {idxSchemaName, this.newTable.getTableName().getTableName()
                             .getStringValue(), idxName, new Integer(actualpageSize).toString(),
                             new Long(maxRSize - (actualpageSize - 50)).toString()};
          throw new dbexcpException(10059, params);
        }
      }

      // columns considered for creating the index
      int nCols = c.getNumberOfConstraintColumns();
      btreeControlPage bCP = null;
      boolean isIndexPageIdAttributed = false;
      // The primary key of a system catalog table uses the table's first page
      if ((t.getTableType() == 2) && (c.getConstraintType() == 2)) {

        // Marks that this control page was fetched here rather than created, so it is released
        // after logging.
        isIndexPageIdAttributed = true;
        indexId = tableId;
        newIdx.putIndexOrgType(12);
        bCP = btreeStatic.getControlPageForModify(t.getFirstPage());
        bCP.setSFColCount(nCols);
        bCP.setTypeColCount(nCols);
        bCP.setSortTypeColCount(nCols);
      }
      else {
        boolean isTtable = false;

        fileIdMapManager.getFileIdMapManager().addPageSizeToCatalog(pageSize);
        if (isIndexOrgTable) {
          newIdx.putIndexOrgType(12);
          // Primary keys, and unique keys with no nullable columns, are built with isTtable set to
          // true. Foreign keys, and unique keys with a nullable column, also store the primary key
          // columns, so the column count grows by the primary key's column count.
          if ((c.getConstraintType() != 3) &&
              ((c.getConstraintType() != 1) || !hasNullableColumn)) {
            isTtable = true;
          }
          else {
            nCols += pkConst.getNumberOfConstraintColumns();
            isTtable = false;
          }
        } else
          newIdx.putIndexOrgType(11);

        // Tables of type 5 get no btree, so bCP stays null. Neither the control page columns nor
        // the redo log are written, and the index row is stored without a first page.
        if (newTable.getTableType() != 5) {
          btreeCreate bCreate = new btreeCreate(isTtable);
          bCreate.create(nCols, pageSize);
          bCP = bCreate.getControlPage();
          bCP.prepareForModify();
          // For an IOT the primary key btree is the table's storage. Its page becomes the table's
          // first page, takes a table lock, and is written back to the table entry.
          if (isIndexOrgTable && (c.getConstraintType() == 2)) {
            firstPageId = bCP.getPageId();
            transxnBase transxnObj = getCurrentTransaction();
            lockKey _lockObj = new lockKey(firstPageId);
            lockManager.getLockManager().getTableLock(transxnObj, _lockObj,
                                                      (byte)6,
                                                      true, false);
            t.putFirstPage(firstPageId);
            t.updateRow();
            // Identity setup for an IOT is postponed in addTblColumnsEntries until this first page
            // exists.
            if (identityDeferred) {
              refTable refTab = new refTable(newTable);
              initializeIdentity(firstPageId, refTab);
            }
          }

        }

        // The primary key of an indexed organized table shares the table id.
        if (isIndexOrgTable && (c.getConstraintType() == 2)) {
          // The IOT primary key shares the table id. Every other index gets a new catalog id.
          indexId = tableId; // carries tableID
        }
        else {
          indexId = syscatHeaderPageStatic.incrementNextSystemCatalogId();
        }
      }

      newIdx.putIndexId(indexId);
      c.setIndexId(indexId);

      if (bCP != null) {
        // Add the columns to the control page record,
        //loop through the index columnnames.
        int count = 0;
        collxnIEnumerator e1 = c.getConstraintColumnList().elements();
        while (e1.hasMoreElements()) {
           defColumnName cName = (defColumnName)e1.nextElement();
           setColumnPageType(newTable, cName, count, bCP);
           count++;
        }

        /*
         * If table is IOT and if index is a foreign key or a unique key with
         * nullable columns then it contains the columns of PK too. In these
         * cases add type of columns of PK column to control page.
         */
        if (isIndexOrgTable &&
            ((c.getConstraintType() == 3) ||
             ((c.getConstraintType() == 1) && hasNullableColumn))) {
          e1 = pkConst.getConstraintColumnList().elements();
          while (e1.hasMoreElements()) {
            defColumnName cName = (defColumnName)e1.nextElement();
            setColumnPageType(newTable, cName, count, bCP);
            count++;
          }

        }

        // now log it
        btreeLog btreeLog = new btreeLog();
        btreeLog.writeCPRedoLog(bCP, bCP.getSFList(), bCP.getTypeList(),
                                newTable.getLocale(), bCP.getSortTypeList());
        newIdx.putFirstPage(bCP.getPageId());
        // Only the page fetched from the catalog's first page is released here. A page from
        // btreeCreate is not released in this method.
        if (isIndexPageIdAttributed)
          bCP.releasePage();
      }

      // set the index type
      if (c instanceof defPrimaryKeyConstraint)
        newIdx.putIndexType(1);
      else if ((c instanceof defUniqueConstraint))
        newIdx.putIndexType(2);
      else
        newIdx.putIndexType(4);

      syscatIndexKeys newSisk = new syscatIndexKeys();
      newSisk.putTableId(tableId);
      newSisk.putIndexId(indexId);
      // loop through the index columnnames.
      e = c.getConstraintColumnNames();
      syscatIxColList stmpi1 = new syscatIxColList();
      short position = 0;
      while (e.hasMoreElements()) {
        String cname = (String)e.nextElement();
        defColumn dc = newTable.getColDefOf(cname);
        short s = (short)dc.getColumnId();

        // Each column is stored as ascending (1), both in the packed column list and in a separate
        // index key row, and positions start at 0.
        stmpi1.addIxCol(s, (byte)1, position);

        newSisk.putColumnId(s);
        newSisk.putSortDirection((byte)1);
        newSisk.putPosition(position);
        newSisk.insertRow();
        ++position;
      }


      newIdx.putColListBuf(stmpi1.constructBuf());

      newIdx.putCrtTime(dtDateTime.getCurrentTimestamp());
      newIdx.insertRow();
    }


    // Cuts off the appended copies so that addSysConstraints, which runs after this method, writes
    // each constraint to the catalog only once.
    if (v.size() > stmpi) {
    /*
     * Remove the constraints that were moved to the end of the vector
     * so that they are not seen twice.
     */
      v.setSize(stmpi);
    }

    // Covers an indexed organized table that has no index constraints at all: the loop never
    // throws, so the missing primary key is reported here.
    if (isIndexOrgTable && (pkConst == null))
      throw new dbexcpException(15103);

  }

 /**
    * Populate an instance of the system column entry.
    *
    * @param tbName - table name
    * @param tbId - table id
    * @param newColumn - column definition
    * @param cId - column id
    * @return an instance of the system column entry
    * @throws dbexcpException - an instance of dbexcpException is thrown
    * if encountered issues in manipulating the object instances
    */

   protected syscatColumns populatesyscatColumn(String tbName,
      int tbId, defColumn newColumn, int cId) throws dbexcpException {

    syscatColumns pleSC = new syscatColumns();

    pleSC.putTableId(tbId);
    pleSC.putColumnName(newColumn.getColumnName().getColumnName().getStringValue());
    pleSC.putColumnId(cId);
    pleSC.putPosition(newColumn.getColumnPosition());
    syscatStatic.putNullByteInSysCol(pleSC, newColumn.isColumnNullable());
    pleSC.putColumnLength(newColumn.getColumnLength());
    pleSC.putColumnScale(newColumn.getColumnScale());
    pleSC.putColumnType(newColumn.getColumnType());

    if (newColumn.getColumnDefault() == null)
      pleSC.putDefValue("NULL");
    else
      pleSC.putDefValue(newColumn.getColumnDefault().getStringValue());
    pleSC.putUEC(0);
    pleSC.putLowValue("");
    pleSC.putHighValue("");

    return pleSC;
   }

 /**
   * Prepares the system table entry for the new table.
   *
   * @return a syscatTables instance of for the created
   * user table
   * @throws dbexcpException an instance of dbexcpException is thrown
   * if a table with the same name already exists in the schema
   */

  protected syscatTables prepareTableEntry() throws dbexcpException
  {
    int tableId;
    firstPageId = 0;
    String schName = getSchemaName2();
    String tbName;

    syscatSchemata sInfo = syscatStatic.getSchema(schName);
    int schId = sInfo.getSchemaId();

    newTable.setSchemaId(schId);
    tbName = newTable.getTableName().getTableName().getStringValue();

    // Duplicate names are checked only in normal operation. During boot pass 1 the catalog tables
    // are created under fixed names and ids.
    if ((sessionManager.getCurrentDatabase().getBootPass() == 0) &&
        (syscatStatic.getTable(schName, tbName) != null)) {
      Object[] params = {schName, tbName};
      throw new dbexcpException(15011, params);
    }

    syscatTables newST = new syscatTables();
    newST.putSchemaId(schId);
    newST.putTableName(tbName);

    if (sessionManager.getCurrentDatabase().getBootPass() == 0) {
      int type = newTable.getTableType();
      // Storage is allocated here only for tables that are neither type 3 nor indexed organized.
      // An IOT gets its first page from the primary key btree in insSysIndexes. Type 5 tables only
      // record their page sizes.
      if ((type != 3) &&
            (newTable.getTableOrgType() != 2)) {
        // create tableAccess
        transxnBase tr = getCurrentTransaction();
        addPageSizeToCatalog(tablePageSize, tr);
        addPageSizeToCatalog(lobPageSize, tr);

          if (type != 5) {
            tableAccess ta = new tableAccess();
            firstPageId = ta.createTable(tr, tablePageSize, lobPageSize);
          }

      }
      tableId = syscatHeaderPageStatic.incrementNextSystemCatalogId();

      newST.putTableType(type);
      newST.putTableOrgType(newTable.getTableOrgType());



      if(type != 5){
          // Log the table creation for UniSync.
          tableLog tempTableLog = new tableLog();
          tempTableLog.writeTableLogForUnisync((byte)33, schName, tbName, tableId);
      }
    }
    else {
      // boot pass 1: system catalog table
      tableId = syscatStatic.getSystemTableId(tbName);  // tbl name is itself.
      firstPageId = syscatHeaderPageStatic.getSystemCatalogInternalPageId(tableId);
      newST.putTableType(2);
      newST.putTableOrgType((short)2);
    }

    newTable.setTableId(tableId);

    newST.putPageSizeInK(tablePageSize);
    newST.putLobPageSizeInK(lobPageSize);
    newST.putTableId(tableId);
    newST.putFirstPage(firstPageId);
    newST.putCommitBehavior(newTable.getCommitBehavior());
    dtDateTime tstamp = dtDateTime.getCurrentTimestamp();
    newST.putCrtTime(tstamp);
    newST.putModTime(tstamp);

    // A missing table locale falls back to the schema's locale. A Locale object is set only when
    // both codes were given for the table or come from the database properties.
    newST.putCountryCode(countryCode == null ? sInfo.getCountryCode() : countryCode);
    newST.putLanguageCode(languageCode == null ? sInfo.getLanguageCode() :
                          languageCode);
    if (countryCode != null && languageCode != null)
      newTable.setLocale(new Locale(languageCode.toLowerCase(Locale.ENGLISH),
                                    countryCode.toUpperCase(Locale.ENGLISH)));
    return newST;
  }

  /**
    * Add the new columns definitions in the created user table.
    *
    * @param newST - syscatTables instance for the created user table
    * @throws dbexcpException - an instance of dbexcpException is thrown
    * if encountered issues in manipulating the object instances
    */

  protected void addTblColumnsEntries(syscatTables newST)
  throws dbexcpException {
    int j = 0, cId, tableId;
    String tbName;
    collxnVector columnsEntries = new collxnVector();

    defColumn newColumn;

    tbName = newST.getTableName();
    tableId = newST.getTableId();

    collxnIEnumerator ce = newTable.getColDef();
    syscatColumns pleCol = null;

    while (ce.hasMoreElements()) {
      // column definition
      newColumn = (defColumn)ce.nextElement();

      // check for the size of each column in the Data page size
      // and for the IOT
      if (newST.getTableOrgType() != 2) {
        if (!fitsInPage(newColumn.getColumnType(),
                        newColumn.getColumnLength())) {
          // A LOB-type column longer than the field limit is accepted and only sets hasLobColumn.
          // Any other column type over the limit fails, with maxFieldSize as set by fitsInPage.
          if ((newColumn.getColumnType() == 30) ||
              (newColumn.getColumnType() == 40) ||
              (newColumn.getColumnType() == 124) ||
              (newColumn.getColumnType() == 121) ||
              (newColumn.getColumnType() == 122) ||
              (newColumn.getColumnType() == 123)) {

            //Support for LOB datatype
            hasLobColumn = true;
          }
          else {
            Object[] params = {getSchemaName2(), tbName,
                newColumn.getColumnName().getColumnName().getStringValue(),
                new Integer(maxFieldSize)};
            // column {2} exceeds the maximum size : {3} for table {0}.{1}
            throw new dbexcpException(15014, params);
          }

        }
      }

      // Column ids follow definition order, starting at 0.
      cId = j++;
      newColumn.setColumnId(cId);
      pleCol = populatesyscatColumn(tbName, tableId, newColumn, cId);
      columnsEntries.addElement(pleCol);

      // set up the identity column
      if (newColumn.isIdentity() &&
          (newST.getTableType() != 5)) {
        //If table is Indexed Organized then defer identity until its
        //first page is created in insSysIndexes.
        if (newST.getTableOrgType() == 2) {
          identityDeferred = true;
        }
        else {
          //update the table access
          refTable refTab = new refTable(newTable);
          initializeIdentity(firstPageId, refTab);
        }
      }
    }

    //column values into the schemameta tables
    boolean inserted = newST.insertRow();
    if (!inserted) {
      Object[] params = {getSchemaName2(), tbName};
      // table {0}.{1} already exists
      throw new dbexcpException(15011, params);
    }

    collxnIEnumerator cen = columnsEntries.elements();
    while (cen.hasMoreElements()) {
      pleCol = (syscatColumns)cen.nextElement();
      boolean isInserted = pleCol.insertRow();
      if (!isInserted) {
        // When a column row is rejected as a duplicate, the column rows already written and the
        // table row are deleted before the error is raised.
        pleCol.deleteSuperRows(1);
        newST.deleteRow();
        Object[] params = {getSchemaName2(), tbName, pleCol.getColumnName()};
        // column {2} already exists in table {0}.{1}
        throw new dbexcpException(15019, params);
      }
    }
    ce.releaseResources();
    cen.releaseResources();
  }

  /**
   * Stores the check constraint definition to the schema catalog.
   *
   * @param table - user table being created
   * @param checkCons - the column constraint definition for the table
   * @throws dbexcpException - an instance of dbexcpException is thrown
   * if problems are encountered in advancing the enumerator
   */

  private void addCheckConstraint(defTable table, defCheckConstraint checkCons)
  throws dbexcpException {
    syscatCheckConstraints syscatCheckConstraintsEntry = null;
    String tbSchemaName = table.getTableName().getSchemaName().getStringValue();
    String tbName = table.getTableName().getTableName().getStringValue();

    int constraintId = insertTableConstraint(table, checkCons, "C");

    syscatCheckConstraintsEntry = new syscatCheckConstraints(syscatStatic.
        getSchemaId(tbSchemaName), syscatStatic.getTableId(tbSchemaName, tbName),
        constraintId, checkCons.getCheckText());
    syscatCheckConstraintsEntry.insertRow();
    addKeyConstraintColumns(syscatStatic.getSchemaId(tbSchemaName),
                            syscatStatic.getTableId(tbSchemaName, tbName),
                            constraintId, checkCons.getConstraintColumnList());

  }

  /**
   * Stores the foreign key constraint definition to the schema catalog.
   *
   * @param table - user table being created
   * @param fk - the foreign key constraint column definition
   * @throws dbexcpException - an instance of dbexcpException is thrown
   * if problems are encountered in advancing the enumerator
   */

  private void addForeignKeyConstraint(defTable table, defForeignKeyConstraint fk)
  throws dbexcpException {
    syscatReferentialConstraints syscatFKEntry = null;
    String tbSchemaName = table.getTableName().getSchemaName().getStringValue();
    String tbName = table.getTableName().getTableName().getStringValue();
    String coName = fk.getConstraintName().getStringValue();

    refTable refTab = fk.getReferencedTable();
    String refTbSchemaName = refTab.getSchemaName().getStringValue();
    String refTbName = refTab.getTableName().getStringValue();
    // The referenced index must already carry its id. The local index is found by matching columns
    // with index type 4.
    int refIndexId = fk.getReferencedIndex().getIndexId();

    int constraintId = insertTableConstraint(table, fk, "F");

    syscatFKEntry = new syscatReferentialConstraints(syscatStatic.getSchemaId(
        tbSchemaName), syscatStatic.getTableId(tbSchemaName, tbName),
        constraintId,
        getIndexIdByName(tbSchemaName, tbName, fk.getConstraintColumnList(), 4),
        syscatStatic.getSchemaId(refTbSchemaName),
        syscatStatic.getTableId(refTbSchemaName, refTbName),
        refIndexId, (short)fk.getReferencedColumnListSize(),
        fk.getMatchType() ? (byte)1 : (byte)0,
        fk.getUpdateRule(),
        fk.getDeleteRule());
    syscatFKEntry.insertRow();
    addKeyConstraintColumns(syscatStatic.getSchemaId(tbSchemaName),
                            syscatStatic.getTableId(tbSchemaName, tbName),
                            constraintId, fk.getConstraintColumnList());

  }

  /**
   * Stores the unique/primary key constraint definition to the schema catalog.
   *
   * @param table - user table being created
   * @param pkus - the unique/primary key constraint column definition
   * @throws dbexcpException - an instance of dbexcpException is thrown
   * if problems are encountered in advancing the enumerator
   */

  private void addKeyConstraint(defTable table, defConstraint pkus) throws
      dbexcpException {

    String tbSchemaName, tbName;
    int constraintId;
    if (pkus.getConstraintType() == 2) { // primary key
      constraintId = insertTableConstraint(table, pkus, "P");
    }
    else {
      constraintId = insertTableConstraint(table, pkus, "U");
    }

    tbSchemaName = table.getTableName().getSchemaName().getStringValue();
    tbName = table.getTableName().getTableName().getStringValue();

    addKeyConstraintColumns(syscatStatic.getSchemaId(tbSchemaName),
                            syscatStatic.getTableId(tbSchemaName, tbName),
                            constraintId, pkus.getConstraintColumnList());
  }

  /**
   * Adds the key constraint column details to the system table.
   *
   * @param tbSchemaId - user table schema id
   * @param tbId = user table id
   * @param constraintId - user constraint id
   * @param clist - primary/foreign key constraint column details
   * @throws dbexcpException - an instance of dbexcpException is thrown
   * if problems are encountered in advancing the enumerator
   */

  private void addKeyConstraintColumns(int tbSchemaId,
                                       int tbId,
                                       int constraintId,
                                       collxnVector clist) throws
      dbexcpException {
    short position = 0;
    syscatKeyConstraintColumns syscatKeyConstraintColumnsEntry = null;
    syscatColumns syscatColumnsEntry = null;
    String colName = null;

    for (int i = 0; i < clist.size(); i++) {
      colName = ((defColumnName)clist.elementAt(i)).
          getColumnName().getStringValue();
      syscatColumnsEntry = syscatStatic.getColumn(tbId, colName);
      syscatKeyConstraintColumnsEntry = new syscatKeyConstraintColumns(
          tbSchemaId, tbId, constraintId, syscatColumnsEntry.getColumnId(),
          position);
      syscatKeyConstraintColumnsEntry.insertRow();
      ++position;
    }

  }

  /**
   * Adds the table constraint definition to the system table.
   *
   * @param table - user table
   * @param tConst - user table constraint information
   * @param type = user constraint type
   * @return the id of the new constraint
   * @throws dbexcpException - an instance of dbexcpException is thrown
   * if problems are encountered in parsing the table constraints
   */

  private int insertTableConstraint(defTable table,
                                    defConstraint tConst,
                                    String type) throws dbexcpException {

    boolean isDeferrable = false;
    boolean isDeferrableCheckTime = false;
    short cCount = 0;
    int synPageId = 0;
    String tbSchemaName, tbName, coName;
    syscatTableConstraints syscatTableConstraintsEntry = null;

    tbSchemaName = table.getTableName().getSchemaName().getStringValue();
    tbName = table.getTableName().getTableName().getStringValue();
    coName = tConst.getConstraintName().getStringValue();

    // The constraint id is taken from the shared catalog id counter, the same one that supplies
    // table and index ids.
    synPageId = syscatHeaderPageStatic.incrementNextSystemCatalogId();

    int schId = syscatStatic.getSchemaId(tbSchemaName);
    int tbId = syscatStatic.getTableId(tbSchemaName, tbName);
    isDeferrable = tConst.getDeferrable();
    isDeferrableCheckTime = tConst.getDeferrableCheckTime();
    // The column count is cast to short. A constraint is assumed to have fewer than 32768 columns.
    cCount = (short)tConst.getConstraintColumnList().size();

    new dtDateTime();
    syscatTableConstraintsEntry = new syscatTableConstraints(schId, tbId,
        coName, synPageId, type, isDeferrable ? (byte)1 : (byte)0,
        isDeferrableCheckTime ? (byte)1 : (byte)0, cCount,
        dtDateTime.getCurrentTimestamp());
    syscatTableConstraintsEntry.insertRow();
    return synPageId;
  }

  /**
    * Gets the index id from the index name.
    *
    * @param idxSchemaName - schema name of the index
    * @param idxTableName = associated table name of the index
    * @param indexName - index name
    * @return the index id corresponding to the index
    * @throws dbexcpException - an instance of dbexcpException is thrown
    * if problems are encountered in parsing the table constraints
    */

  private int getIndexIdByName(String idxSchemaName, String idxTableName,
                               String indexName) throws dbexcpException {

    int tableId = syscatStatic.getTableId(idxSchemaName, idxTableName);
    syscatIndexes index = syscatStatic.getIndex(tableId, indexName);
    return index.getIndexId();
  }

 /**
   * Gets the index id from an array of index columns.
   *
   * @param idxSchemaName - schema name of the index
   * @param idxTableName = associated table name of the index
   * @param clist - column list used in the index
   * @param idxType - index type (primary/unique/non unique key)
   * @return the index id corresponding to the index, or 1 if none matches
   * @throws dbexcpException - an instance of dbexcpException is thrown
   * if problems are encountered in performing operations over an object
   * array.
   */

  private int getIndexIdByName(String idxSchemaName, String idxTableName,
                               collxnVector clist, int idxType) throws
      dbexcpException {

    String colName;
    int tableId;
    syscatIndexes index;
    syscatIxColList ixCol;
    syscatIxColList tmpIxcol;
    collxnVector indexes;

    defColumnName cName;
    syscatColumns sysCol;
    short position = 0;
    int idxId = 1;

    index = new syscatIndexes();
    ixCol = new syscatIxColList();
    tmpIxcol = new syscatIxColList();

    tableId = syscatStatic.getTableId(idxSchemaName, idxTableName);
    collxnIEnumerator e1 = clist.elements();
    while (e1.hasMoreElements()) {
      cName = (defColumnName)e1.nextElement();
      colName = cName.getColumnName().getStringValue();
      sysCol = syscatStatic.getColumn(tableId, colName);
      // 'ASC' implicitly is this
      ixCol.addIxCol((short)sysCol.getColumnId(), (byte)1, position);
      ++position;
    }
    index.putTableId(tableId);
    indexes = index.selectRowArray(1);

    collxnIEnumerator e2 = indexes.elements();
    syscatIndexes indexInfo = null;
    while (e2.hasMoreElements()) {
      indexInfo = (syscatIndexes)e2.nextElement();
      tmpIxcol.extractData(indexInfo.getColListBuf());
      if (tmpIxcol.equals(ixCol) && (indexInfo.getIndexType() == idxType)) {
        return indexInfo.getIndexId();
      }
    }

    // When no index of the requested type has exactly these columns, 1 is returned instead of an
    // error.
    return idxId;
  }

  // --------------------------- INTERNALS ----------------------------------

  private String getSchemaName2() throws dbexcpException {
    String schName = newTable.getTableName().getSchemaName().getStringValue();
    return schName;
  }

  /**
    * Gets the table column to find whether if fits the
    * current page size.
    *
    * @param colType - column type
    * @param colLen - column length
    * @return <code>true</code> if table column fits the
    * current page size for the table. Otherwise <code>false</code>.
    * @throws dbexcpException - an instance of dbexcpException is thrown
    * if problems are encountered in manipulating the file database properties
    */

  private boolean fitsInPage(int colType, int colLen)
      throws dbexcpException {
    if (colType == 12 || colType == 1 || colType == 40 ||
        colType == 124 || colType == 30 || colType == 121 ||
        colType == 122 || colType == 123) {
      // maxFieldSize is recomputed on each call and read by the error message in
      // addTblColumnsEntries. Only the listed variable-length and LOB types are limited. All other
      // types always fit.
      maxFieldSize = tableStatic.findFieldSizeToFitPage(tablePageSize);
      return (colLen > maxFieldSize) ? false : true;
    }

    return true;
  }

  private sessionManager getSession() {
    return sessionManager.getSessionManager();
  }

  /*
   * Grants insert, update, delete and select access on tables of type 5.
   */
  private void grantTableAccess() throws dbexcpException {
    // Only tables of type 5 get these grants. Every other type returns without granting.
    if (newTable.getTableType() != 5) {
      return;
    }

    grantCommand grantCmd = new grantCommand();
    grantCmd.grantTable(newTable.getSchemaId(), newTable.getTableId(), "I",
                        7, 4);
    grantCmd.grantTable(newTable.getSchemaId(), newTable.getTableId(), "U",
                        7, 4);
    grantCmd.grantTable(newTable.getSchemaId(), newTable.getTableId(), "D",
                        7, 4);
    grantCmd.grantTable(newTable.getSchemaId(), newTable.getTableId(), "S",
                        7, 4);
  }

 /**
   * Sets up column types in the appropriate control page for the
   * given column position.
   *
   * @param newTable - user table
   * @param cName - table column name
   * @param count -  column counter
   * @param bCP - control page
   * @throws dbexcpException - an instance of dbexcpException is thrown
   * if problems are encountered in type conversion for the table column
   */
  private void setColumnPageType(defTable newTable, defColumnName cName,
                                 int count, btreeControlPage bCP) throws
      dbexcpException {
    Locale localeVal = newTable.getLocale();
    defColumn dc = newTable.getColDefOf(cName.getColumnName().getStringValue());
    int type = dc.getColumnType();

    // Map the column type onto the type stored in the control page
    if (type == 124)
      type = 40;
    else if ((type == 121) || (type == 122) || (type == 123))
      type = 30;

    bCP.setType(type, count);
    bCP.setSortType(1, count); // ascending
    // A locale is set only for types 1, 12 and 40, and only when the table has a locale.
    if (localeVal != null && (type == 1 ||
                              type == 12 ||
                              type == 40)) {
      bCP.setLocale(localeVal);
    }
  }

} // ctableCommand class
