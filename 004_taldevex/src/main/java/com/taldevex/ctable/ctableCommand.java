/*
 * Runs a create-table command by writing the new table's system catalog rows in a fixed order.
 * execute first builds the table row (creating table storage and a catalog id outside the boot
 * pass), then validates and inserts the column rows, then creates one btree root page and index
 * rows per index constraint, and finally records each constraint and its columns. The definition
 * in m_NewTable is shared across these steps: schema id, table id, locale and column ids are set
 * on it by earlier steps and read by later ones. Later steps look up the table, its columns and
 * its indexes through syscatStatic, so they depend on the rows inserted before them.
 */
package com.taldevex.ctable;

import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreeCreate;
import com.taldevex.btree.btreeLog;
import com.taldevex.btree.btreeStatic;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.defCheckConstraint;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defConstraintTypes;
import com.taldevex.def.defForeignKeyConstraint;
import com.taldevex.def.defPrimaryKeyConstraint;
import com.taldevex.def.defTable;
import com.taldevex.def.defUniqueConstraint;
import com.taldevex.dt.dtDateTime;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.parse.parseToken;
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
import com.taldevex.table.tableStatic;
import com.taldevex.transxn.transxnBase;

import java.text.Collator;
import java.util.Locale;

/**
 * Holds the parsed table definition and the page-size and locale options that the execute steps
 * read.
 */
public class ctableCommand extends commandDDL
{

   /**
    * Set by the caller before execute; prepareTableEntry and addTblColumnsEntries write schema id,
    * table id, locale and column ids back into it.
    */
   private defTable m_NewTable;
   /**
    * Last limit computed by checkColLength, kept only so the column-too-long error can report it.
    */
   private int m_fieldSizeToFitPage = 0;
   /**
    * Passed to table creation and the length check, and stored in the table's catalog row by
    * putPageSizeInK.
    */
   private int m_TablePageSize = 0;
   private int m_LobPageSize = 0;
   /**
    * Defaulted from the properties in the constructor and uppercased by the setters; when null,
    * prepareTableEntry uses the schema's code instead.
    */
   private String m_LanguageCode;
   private String m_CountryCode;
   /**
    * Set by populatesyscatColumn when a type 30 or 40 column is longer than the page limit;
    * addTblColumnsEntries then registers an extra page size.
    */
   private boolean m_AnyBigLobCol=false;

   /**
    * Starts from the configured locale; setLanguageCode and setCountryCode may replace these
    * values before execute.
    */
   public ctableCommand() 
   {
        m_LanguageCode  = dbgaProperties.getPropertiesLocaleLanguage();
        m_CountryCode   = dbgaProperties.getPropertiesLocaleCountry();
   }

	/**
	 * Order matters: the table row must exist before columns are looked up, column ids must exist
	 * before index rows are built, and index rows must exist before foreign keys search for them.
	 */
	public void execute() throws dbexcpException 
	{
	    super.execute();
	    cacheManager.getCacheManager().checkRestrictedVersionSize();

        syscatTables gotTables = null;
        try
        {
            gotTables = prepareTableEntry();
            addTblColumnsEntries(gotTables);
            // Index rows are only attempted when the table has at least one constraint;
            // insSysIndexes also skips constraints that are not index constraints.
            if(m_NewTable.getConstraintsDef().hasMoreElements())
                insSysIndexes(m_NewTable, gotTables);    
            addSysConstraints(m_NewTable);
        }
        finally
        {
           // Runs whether the steps finish or throw, so the transaction is marked as altered in
           // both cases.
           getCurrentTransaction().setAlterFlag(true);
        }
	}

	public int getCommandId() 
	{
		return commandConstants.CTABLE;
	}


	/**
	 * @return Returns the m_NewTable.
	 */
	public defTable getNewTable() 
	{
		return m_NewTable;
	}
	/**
	 * @param table The m_NewTable to set.
	 */
	public void setNewTable(defTable table) 
	{
		m_NewTable = table;
	}
	/**
	 * @param lobpagesize The m_LobPageSize to set.
	 */
	public final void setLobPageSize(int lobpagesize) 
	{
		m_LobPageSize = lobpagesize;
	}
	/**
	 * @param m_CCode The m_CountryCode to set.
	 */
	public final void setCountryCode(String m_CCode) 
	{
		// Stored uppercase; a null argument throws NullPointerException here rather than falling
		// back to the schema's code.
		m_CountryCode = m_CCode.toUpperCase();
	}
	/**
	 * @param m_LCode The m_LanguageCode to set.
	 */
	public final void setLanguageCode(String m_LCode) 
	{
		// Stored uppercase, e.g. "en" becomes "EN"; prepareTableEntry lowercases it again when it
		// builds a Locale.
		m_LanguageCode = m_LCode.toUpperCase();
	}
	/**
	 * @param m_TbleSize The m_TablePageSize to set.
	 */
	public final void setTablePageSize(int m_TbleSize) 
	{
		m_TablePageSize = m_TbleSize;
	}
    

   /**
    *   Method 'addSysConstraints'
    *
    *   @param deftab 
    *   @throws dbexcpException 
    */
   protected void addSysConstraints(defTable deftab) 
   throws dbexcpException 
   {
        // Dispatches each constraint to its catalog writer; unique and primary keys share one
        // path, and unknown types are ignored without error.
        collxnIEnumerator consenum = deftab.getConstraintsDef();
        while (consenum.hasMoreElements()) 
        {
            defConstraint defcon = (defConstraint)consenum.nextElement();
            switch (defcon.getConstraintType()) 
            {
                case defConstraintTypes.DEF_UNIQUE_CONSTRAINT:
                case defConstraintTypes.DEF_PRIMARY_KEY_CONSTRAINT:
                    addSysKeyConstraint(deftab, defcon);
                    break;

                case defConstraintTypes.DEF_FOREIGN_KEY_CONSTRAINT:
                    addSysForeignKeyConstraint(deftab,
                        (defForeignKeyConstraint)defcon);
                    break;

                case defConstraintTypes.DEF_CHECK_CONSTRAINT:
                    addSysCheckConstraint(deftab, (defCheckConstraint)defcon);
                break;

                default:
                    break;
            }
        }
   }

   
   /**
    *   Method 'insSysIndexes'
    *
    *   @param tblDef 
    *   @param sCT 
    *   @throws dbexcpException 
    */
   protected void insSysIndexes(defTable tblDef, syscatTables sCT) 
   throws dbexcpException 
   { 
        // One catalog object is reused for every index row: the table id is set once, and every
        // other field is overwritten before each insertRow.
        syscatIndexes sCI = new syscatIndexes();
        int indexId = 0;

        int tblId = sCT.getTableId();
        // Org type 2 means the table itself is a btree; see the branch below.
        int tableFlag = sCT.getTableOrgType();
        sCI.putTableId(tblId);

        collxnIEnumerator constraints = tblDef.getConstraintsDef();

        while (constraints.hasMoreElements()) 
        {
            defConstraint constraint = (defConstraint)constraints.nextElement();

            if (constraint.isIndexConstraint()) 
            {
                btreeControlPage rootPage;

                boolean wasinitialized = false;
                String indexName = constraint.getConstraintName().
                getStringValue();

                String schemaName = tblDef.getTableName().getSchemaName().
                getStringValue();

                // The index takes the constraint's name, and the schema id is resolved from the
                // table's schema name.
                sCI.putIndexName(indexName);

                int schemaId = syscatStatic.getSchemaId(schemaName);
                sCI.putIndexSchemaId(schemaId);
                sCI.putIndexPageSize(constraint.getIndexPageSize());

                int scolcount = constraint.getNumberOfConstraintColumns();
                int tcolcount = 0;

                // primary key of a table organised as a btree uses the table's own root page
                if(tableFlag == 2 && 
                (constraint.getConstraintType() == defConstraintTypes.DEF_PRIMARY_KEY_CONSTRAINT))
                {
                    // The primary key reuses the table id and the table's existing root page, so
                    // no new catalog id or btree is created.
                    indexId = tblId;
                    wasinitialized = true;
                    sCI.putIndexOrgType(12);
                    // The root page is fetched for modification and gets scolcount key columns,
                    // each with SF value 0; the type count equals the key column count.
                    rootPage = btreeStatic.getControlPageForModify(sCT.
                    getFirstPage());
                    rootPage.setSFColCount(scolcount);
                    for (int i = 0; i < scolcount; i++) 
                    {
                        rootPage.setSF(0, i);
                    }
                    tcolcount = scolcount;
                    rootPage.setTypeColCount(tcolcount);
                }
                else
                {
                    // Every other index gets a new catalog id, has its page size registered, and
                    // gets a fresh btree root page sized for its key columns.
                    indexId = syscatHeaderPageStatic.incrementNextSystemCatalogId();
                    sCI.putIndexOrgType(11);
                    fileIdMapManager.getFileIdMapManager().
                    addPageSizeToCatalog(constraint.getIndexPageSize());
                    btreeCreate rootPageCreator = new btreeCreate(false);
                    rootPageCreator.create(scolcount,
                    constraint.getIndexPageSize());
                    rootPage = rootPageCreator.getControlPage();
                    rootPage.prepareForModify();                  
                }

                sCI.putIndexId(indexId);
                constraint.setIndexId(indexId);

                // Reset so the type slots filled below start at position 0, whichever branch ran.
                tcolcount = 0; 


                // The locale is set only when prepareTableEntry built one, which happens only when
                // both command codes were non-null.
                java.util.Locale localeObj = tblDef.getLocale();
                if(localeObj != null)
                {
                    Collator.getInstance(localeObj);
                    rootPage.setLocale(localeObj);
                }

                parseToken colName = null;
                collxnIEnumerator indexcolumns = constraint.
                                                 getConstraintColumnList().
                                                 elements();
                // Column types are written in constraint-column order; e.g. key (b, a) puts b's
                // type in slot 0 and a's in slot 1.
                while (indexcolumns.hasMoreElements()) 
                {
                    colName = ((defColumnName)indexcolumns.nextElement()).
                              getColumnName();                    
                    defColumn columnDef = tblDef.getColDefOf(colName.
                                          getStringValue());
                    rootPage.setType(columnDef.getColumnType(), tcolcount++);
                }                 
                    // Writes the root page's SF list, type list and locale (possibly null) to the
                    // redo log so its setup can be replayed.
                    btreeLog writeInRedo = new btreeLog();

                        writeInRedo.writeCPRedoLog(rootPage,
                        rootPage.getSFList(), rootPage.getTypeList(), localeObj);
                

                
                sCI.putFirstPage(rootPage.getPageId());
                // Only the table's existing root page, fetched in the btree-table branch, is
                // released here.
                if(wasinitialized)
                    rootPage.releasePage(); 
                
                // Index type 1 marks a primary key, 2 a unique key and 4 anything else;
                // getExistingIndexId searches for type 4 when resolving a foreign key.
                if (constraint instanceof defPrimaryKeyConstraint) 
                {
                    sCI.putIndexType(1); 
                }
                else if (constraint instanceof defUniqueConstraint) 
                {
                    sCI.putIndexType(2); 
                }
                else 
                    sCI.putIndexType(4); 
                
                // One key row is written per column, each with sort direction 1 and a position
                // counted from 0.
                syscatIndexKeys sIK = new syscatIndexKeys();
                sIK.putTableId(tblId);
                sIK.putIndexId(indexId);

                collxnIEnumerator icolumns = 
                constraint.getConstraintColumnNames();
                // The column list is serialized into the index row; getExistingIndexId later
                // rebuilds the same id/direction/position shape to find a matching index.
                syscatIxColList ixColList = new syscatIxColList();
                short ipos = 0;
                while (icolumns.hasMoreElements()) 
                {
                    String icolName = (String)icolumns.nextElement();
                    defColumn columnDef = tblDef.getColDefOf(icolName);
                    // Column ids come from addTblColumnsEntries, so this must run after it; a name
                    // missing from the table definition throws NullPointerException here.
                    short id = (short)columnDef.getColumnId();
                    ixColList.addIxCol(id,(byte)1,ipos);
                    sIK.putColumnId(id);
                    sIK.putSortDirection((byte)1);
                    sIK.putPosition(ipos++);
                    sIK.insertRow();
                }
                sCI.putColListBuf(ixColList.constructBuf());
                dtDateTime lCrDate = dtDateTime.getCurrentTimestamp();
                sCI.putCrtTime(lCrDate);
                sCI.insertRow();
            }
        }
  } 
    
   /**
    *   Method 'populatesyscatColumn'
    *
    *   @param tabname 
    *   @param tabId 
    *   @param columnDef 
    *   @param colcount 
    *   @return syscatColumns
    *   @throws dbexcpException 
    */
   protected syscatColumns populatesyscatColumn(final String tabname, 
   int tabId, defColumn columnDef, int colcount) 
   throws dbexcpException 
   {
      // Builds a column row without inserting it; addTblColumnsEntries inserts it after the table
      // row.
      syscatColumns sC = new syscatColumns();

      sC.putTableId(tabId);

      sC.putColumnName(
      columnDef.getColumnName().getColumnName().getStringValue());

      sC.putColumnId(colcount);

      sC.putPosition(columnDef.getColumnPosition());

      // Null type is 1 for nullable and 0 for not nullable.
      if (columnDef.isColumnNullable()) 
      {
         sC.putNullType((byte)1);
      }
      else 
      {
         sC.putNullType((byte)0);
      }

      sC.putColumnLength(columnDef.getColumnLength());
      sC.putColumnScale(columnDef.getColumnScale());
      sC.putColumnType(columnDef.getColumnType());

      // A column with no default is stored with a single-space default value.
      if (columnDef.getColumnDefault() == null) 
      {
         sC.putDefValue(" ");
      }
      else 
      {
         sC.putDefValue(columnDef.getColumnDefault().getStringValue());
      }

      // Only types 12, 1, 30 and 40 are checked; every other type passes whatever its length.
      boolean rStat = checkColLength(columnDef.getColumnType(), 
                                     columnDef.getColumnLength());

      // A type 30 or 40 column over the limit only sets m_AnyBigLobCol; a type 12 or 1 column over
      // the limit aborts the command.
      if(rStat == false)
      {
         // oversized lob columns are allowed, other columns are rejected
         if(columnDef.getColumnType() == 30 || 
         columnDef.getColumnType() == 40)
         {
            m_AnyBigLobCol = true;
         }
         else
         {  
            // The reported limit is the value checkColLength just stored; e.g. with a limit L, a
            // length of L passes and L + 1 fails.
            Object[] args={this.getTblSchemaName(),tabname,sC.
            getColumnName(),new Integer(m_fieldSizeToFitPage) };
            throw new dbexcpException(dbexcpException.dbexcpColumnTooLong,
            args); 
         }
      }

      return sC;
   }

   /**
    *   Method 'prepareTableEntry'
    *
    *   @return syscatTables
    *   @throws dbexcpException 
    */
   protected syscatTables prepareTableEntry() 
   throws dbexcpException 
   {
      // Builds the table's catalog row but does not insert it; addTblColumnsEntries inserts it.
      syscatTables sT; 
      String tabname;
      int tblId,schemaId;
      int firstPage=0;
      dtDateTime lCrDate = null;

        // The schema is the explicit one in the table name or else the session's current schema;
        // its id is saved into m_NewTable.
        String sName = this.getTblSchemaName(); 
        syscatSchemata sSC = syscatStatic.getSchema(sName); 
        schemaId = sSC.getSchemaId();
        m_NewTable.setSchemaId(schemaId);

        tabname = m_NewTable.getTableName().getTableName().getStringValue();
    
      // The duplicate-name check runs only when the boot pass is 0.
      if (dbgaMain.getBootPass()==0 && 
      syscatStatic.getTable(sName,tabname)!=null) 
      {
         Object[] args = {sName, tabname};
         throw new dbexcpException (dbexcpException.dbexcpTableExists,
         args);
      }

      sT = new syscatTables();
      sT.putSchemaId(schemaId);
      sT.putTableName(tabname);

      // Outside the boot pass, a table of type 3 gets no storage and keeps first page 0; any other
      // type registers both page sizes and creates storage whose first page is recorded.
      if (dbgaMain.getBootPass()==0) 
      {
         int tblType = m_NewTable.getTableType();

         if (tblType != 3) 
         {
            tableAccess tAcObj = new tableAccess();
            transxnBase ts = getCurrentTransaction();
            addPageSizeToCatalog(m_TablePageSize,ts);           
            addPageSizeToCatalog(m_LobPageSize,ts);
            firstPage = tAcObj.createTable(ts,m_TablePageSize,m_LobPageSize);        
         }         
         // The table id comes from the same catalog counter used for index and constraint ids.
         tblId = syscatHeaderPageStatic.incrementNextSystemCatalogId();
         sT.putTableType(tblType);
         sT.putTableOrgType(m_NewTable.getTableOrgType());
      }
      else 
      {
         // In the boot pass the table is a system table: its id is looked up by name, its first
         // page comes from the header page, and its type and org type are both 2.
         tblId = syscatStatic.getSystemTableId(tabname);
         firstPage = 
         syscatHeaderPageStatic.getSystemCatalogInternalPageId(tblId);
        sT.putTableType(2);
        sT.putTableOrgType((short)2);
      }

      m_NewTable.setTableId(tblId);
      sT.putPageSizeInK(m_TablePageSize);
      sT.putLobPageSizeInK(m_LobPageSize);
      sT.putTableId(tblId);
      sT.putFirstPage(firstPage);

      // Creation and modification times start out equal.
      lCrDate = dtDateTime.getCurrentTimestamp();
      sT.putCrtTime(lCrDate);
      sT.putModTime(lCrDate);
      
        // Each code falls back to the schema's code on its own, so the catalog row may mix a
        // command code with a schema code.
        String cntCode = null;
        if(m_CountryCode == null)
            cntCode = sSC.getCountryCode();
        else
            cntCode = m_CountryCode;
       
       String langCode = null;
        if(m_LanguageCode == null)
            langCode = sSC.getLanguageCode();
        else
            langCode = m_LanguageCode;

        sT.putCountryCode(cntCode);
        sT.putLanguageCode(langCode);

        // A Locale is built only from the command's codes, never from the schema fallback; e.g.
        // "EN" and "US" give language "en" and country "US".
        if(m_CountryCode != null && m_LanguageCode != null)
        m_NewTable.setLocale(new java.util.Locale(m_LanguageCode.toLowerCase(),
        m_CountryCode.toUpperCase()));

      return sT;
   }

   /**
    *   Method 'addTblColumnsEntries'
    *
    *   @param gotTables 
    *   @throws dbexcpException 
    */
   protected void addTblColumnsEntries(syscatTables gotTables) 
   throws dbexcpException 
   {
      // All column rows are built and length-checked before anything is inserted, so a too-long
      // column throws before the table row is written.
      String columnName;
      defColumn lCol;
      int colcount = 0;
      syscatColumns sCC;
      collxnVector sysColumns = new collxnVector();

      String tabname = gotTables.getTableName();
      int tabId = gotTables.getTableId();

      collxnIEnumerator elements = m_NewTable.getColDef();

      while (elements.hasMoreElements()) 
      {
         lCol = (defColumn)elements.nextElement();

         // Ids run 0, 1, 2, ... in definition order; index and constraint rows depend on these
         // ids.
         lCol.setColumnId(colcount);

         sysColumns.addElement(populatesyscatColumn(tabname, tabId, lCol,
         colcount));
         colcount = colcount + 1;
      }

      // The table row goes in before the column rows, which may be removed again if a column
      // insert fails.
      gotTables.insertRow();

      collxnIEnumerator sysColElements = sysColumns.elements();
      while (sysColElements.hasMoreElements()) 
      {
         sCC = (syscatColumns)sysColElements.nextElement();
         // A refused insert is reported as a duplicate column name, after the rows already written
         // for this table are removed through deleteSuperRows and deleteRow.
         if (!sCC.insertRow()) 
         {
            sCC.deleteSuperRows(1);
            gotTables.deleteRow(2);

            columnName = sCC.getColumnName();
            Object[] args = { this.getTblSchemaName(), tabname, columnName };
            throw new dbexcpException(
            dbexcpException.dbexcpDuplicateColumn, 
            args);
         }
      }

       // One oversized lob column is enough to register page size 1, except for type 3 tables,
       // which have no storage.
       if((m_AnyBigLobCol)&&(m_NewTable.getTableType() != 3))
                addPageSizeToCatalog(1,getCurrentTransaction());

      elements.releaseResources();

      sysColElements.releaseResources();
   }


    /**
     *   Method 'addSysCheckConstraint'
     *   @param table 
     *   @param checkDef 
     *   @throws dbexcpException 
     */
    private void addSysCheckConstraint(defTable table, 
    defCheckConstraint checkDef) 
    throws dbexcpException 
    {
        // Writes a "C" table constraint row, a row holding the check text, and one row per
        // referenced column; the id lookups need the table row inserted earlier.
        String schemaName = table.getTableName().getSchemaName().
                            getStringValue();

        String tableName = table.getTableName().getTableName().
                           getStringValue();

        int tableConstraintId = addSysTableConstraint(table, 
                                                      checkDef, 
                                                      "C");

        syscatCheckConstraints sysCheck = new syscatCheckConstraints(
                            syscatStatic.getSchemaId(schemaName),
                            syscatStatic.getTableId(schemaName, tableName),
                            tableConstraintId,
                            checkDef.getCheckText());

        sysCheck.insertRow();

        // add the syscat key constraint column entries        
        addSysKeyConstraintColumns(syscatStatic.getSchemaId(schemaName),
                            syscatStatic.getTableId(schemaName, tableName),
                            tableConstraintId,
                            checkDef.getConstraintColumnList().elements());
    }    
    
    


    /**
     *   Method 'addSysForeignKeyConstraint'
     *
     *   @param table 
     *   @param fkDef 
     */
    private void addSysForeignKeyConstraint(defTable table, 
    defForeignKeyConstraint fkDef) 
    throws dbexcpException 
    {
        String schemaName = table.getTableName().getSchemaName().
                            getStringValue();

        String tableName = table.getTableName().getTableName().
                           getStringValue();

        String constraintName = fkDef.getConstraintName().getStringValue();
        refTable referencedTable = fkDef.getReferencedTable();

        String refSchemaName = referencedTable.getSchemaName().
                               getStringValue();

        String refTableName = referencedTable.getTableName().
                              getStringValue();

        // The referenced side uses the index id already on the referenced index definition.
        int refIndexId = fkDef.getReferencedIndex().getIndexId();

        int tableConstraintId = addSysTableConstraint(table, 
                                                      fkDef, 
                                                      "F");

        // The foreign key's own index is found by matching its column list against this table's
        // type 4 index rows, so insSysIndexes must have run first; match type is stored as 1 or 0.
        syscatReferentialConstraints refCons = 
                                    new syscatReferentialConstraints(
                            syscatStatic.getSchemaId(schemaName),
                            syscatStatic.getTableId(schemaName, tableName),
                            tableConstraintId,
                            getExistingIndexId(schemaName, 
                                               tableName,
                                               fkDef.
                                               getConstraintColumnList(),
                                               4),
                            syscatStatic.getSchemaId(refSchemaName),
                            syscatStatic.getTableId(refSchemaName, 
                                                    refTableName),
                            refIndexId,
                            (short)fkDef.getReferencedColumnListSize(),
                            fkDef.getMatchType() ? (byte)1 : (byte)0,
                            fkDef.getUpdateRule(),
                            fkDef.getDeleteRule());

        refCons.insertRow();

        // add the syscat key constraint column entries        
        addSysKeyConstraintColumns(syscatStatic.getSchemaId(schemaName),
                            syscatStatic.getTableId(schemaName, tableName),
                            tableConstraintId,
                            fkDef.getConstraintColumnList().elements());
    }


    /**
     *   Method 'addSysKeyConstraint'
     *
     *   @param table 
     *   @param keyDef 
     */
    private void addSysKeyConstraint(defTable table, 
    defConstraint keyDef) 
    throws dbexcpException 
    {
        // The returned constraint id links the column rows below to the table constraint row.
        int tableConstraintId;

        // A primary key is recorded as 'P'; any other type reaching here is recorded as 'U'.
        if(keyDef.getConstraintType() == defConstraintTypes.DEF_PRIMARY_KEY_CONSTRAINT)            
            tableConstraintId = addSysTableConstraint(table, keyDef, 
                                "P");
        else
            tableConstraintId = addSysTableConstraint(table, keyDef, 
                                "U");

        String schemaName = table.getTableName().getSchemaName().
                            getStringValue();

        String tableName = table.getTableName().getTableName().
                           getStringValue();

        // add the syscat key constraint column entries        
        addSysKeyConstraintColumns(syscatStatic.getSchemaId(schemaName),
                            syscatStatic.getTableId(schemaName, tableName),
                            tableConstraintId,
                            keyDef.getConstraintColumnList().elements());
    }
    
    
    /**
     *   Method 'addSysKeyConstraintColumns'
     *
     *   @param schemaId
     *   @param tabId
     *   @param constId 
     *   @param consColList
     */
    private void addSysKeyConstraintColumns(int schemaId, int tabId, int constId, 
    collxnIEnumerator consColList) 
    throws dbexcpException 
    {    
        
        // For each column in the list, writes a row with the column id and position read back from
        // the catalog, so the column rows must already be inserted.
        syscatKeyConstraintColumns keyColumn = null;
        
        while(consColList.hasMoreElements())
        {   
            String colName = ( (defColumnName)consColList.nextElement() )
                             .getColumnName().getStringValue();
                             
            syscatColumns sysColsObj = syscatStatic.getColumn(tabId, colName);
            int colId = sysColsObj.getColumnId();           
            
            keyColumn = new syscatKeyConstraintColumns(schemaId, tabId, 
                                constId, colId, (short)sysColsObj.getPosition());
            keyColumn.insertRow();
        }
    }

    /**
     *   Method 'addSysTableConstraint'
     *   @param table 
     *   @param keyDef 
     *   @param constraintType
     *   @return int
     */
    private int addSysTableConstraint( defTable table, 
    defConstraint keyDef, String constraintType) 
    throws dbexcpException 
    {          
        // Allocates a new catalog id for the constraint and returns it for callers to link their
        // detail rows; both deferral flags are stored as 1 or 0.
        String schemaName = table.getTableName().getSchemaName().
                            getStringValue();

        String tableName = table.getTableName().getTableName().
                           getStringValue();

        String constraintName = keyDef.getConstraintName().
                                getStringValue();

        byte deferrable, deferrability;
        short colCount;                

        int constraintId = syscatHeaderPageStatic.incrementNextSystemCatalogId();
        int schemaId = syscatStatic.getSchemaId(schemaName);
        int tableId = syscatStatic.getTableId(schemaName, tableName);

        deferrable = keyDef.getDeferrable() ? (byte)1 : (byte)0;
        deferrability = keyDef.getDeferrableCheckTime() ? (byte)1 : (byte)0;
        // The column count is the size of the constraint's column list.
        colCount = (short) keyDef.getConstraintColumnList().size();

        dtDateTime lCrDate = new dtDateTime();
        lCrDate = dtDateTime.getCurrentTimestamp();

        syscatTableConstraints tblConstraints = new 
                            syscatTableConstraints(schemaId, 
                                                   tableId,  
                                                   constraintName,
                                                   constraintId, 
                                                   constraintType, 
                                                   deferrable, 
                                                   deferrability, 
                                                   colCount, 
                                                   lCrDate);

        tblConstraints.insertRow();
        return constraintId;
    }
    
    private int getExistingIndexId(String schemaName, String tableName, 
    String columnName) 
    throws dbexcpException    
    {
        int tableId = syscatStatic.getTableId(schemaName, tableName);
        syscatIndexes indexObj = syscatStatic.getIndex(tableId, columnName);
        return indexObj.getIndexId();
    }


    /**
     * Returns the id of the first index row on the table whose serialized column list equals the
     * given columns (direction 1, positions from 0) and whose type equals indexType; returns 1
     * when none matches.
     */
    private int getExistingIndexId(String schemaName, String tableName, 
    collxnVector columns, int indexType) 
    throws dbexcpException    
    {
        syscatIndexes indexes = new syscatIndexes();
        syscatIxColList ixCol1 = new syscatIxColList();
        syscatIxColList ixCol2 = new syscatIxColList();

        int tblId = syscatStatic.getTableId(schemaName, tableName);
        short ipos = 0;

        
        collxnIEnumerator enumColumns = columns.elements();
        
        while (enumColumns.hasMoreElements()) 
        {
            parseToken colName = ((defColumnName)enumColumns.nextElement()).
                                 getColumnName();

            syscatColumns sysCol = syscatStatic.getColumn(tblId, 
                                                          colName.
                                                          getStringValue());

            // Built the same way insSysIndexes builds its list, so an index only matches with the
            // same columns in the same order; e.g. (b, a) does not match an index on (a, b).
            ixCol1.addIxCol((short)sysCol.getColumnId(), (byte)1, ipos);

            ipos++;
        }

        indexes.putTableId(tblId);
        // The table id set on the search object selects the table's index rows; each one is
        // decoded into ixCol2 and compared in turn.
        collxnIEnumerator eindexdef = 
                          indexes.selectRowArray(1).elements();

        while (eindexdef.hasMoreElements()) 
        {
            indexes = (syscatIndexes)eindexdef.nextElement();
            ixCol2.extractData(indexes.getColListBuf());
            
            if (ixCol2.equals(ixCol1) && 
            indexes.getIndexType() == indexType) 
            {
                return indexes.getIndexId();
            }            
        }

        return 1;
    }


   /**
    *   Method 'getTblSchemaName'
    *
    *   @return String
    */
    private String getTblSchemaName() 
    throws dbexcpException 
    {
        // Uses the schema named in the table name when present, otherwise the current session's
        // schema.
        String schemaName;
        parseToken schemaTk = m_NewTable.getTableName().getSchemaName();
        
        if (schemaTk == null) 
            schemaName = (getSessionManager().getCurrentSession()).
                          getSchemaName();
        else                 
            schemaName = schemaTk.getStringValue();
        
        return schemaName;
    }


    
    /**
     * Returns false only when a checked type's length exceeds the field size that fits one table
     * page; as a side effect it stores that size in m_fieldSizeToFitPage.
     */
    private boolean checkColLength(int colType, int colLen)
    throws dbexcpException
    {
     if( colType == 12 || colType == 1 ||
            colType == 30 || colType == 40)
      {
         final int maxRowSize = tableStatic.findFieldSizeToFitPage(
                m_TablePageSize);
         m_fieldSizeToFitPage= maxRowSize;

         // The comparison is strict, so a length equal to the limit is accepted.
         if(colLen > maxRowSize)
         {
            return false;
         }
      }
    return true;
    }


   /**
    * Method 'getSessionManager'
    *
    * @return sessionManager
    */
   private sessionManager getSessionManager() 
   {
      return sessionManager.getSessionManager();
   }

}
