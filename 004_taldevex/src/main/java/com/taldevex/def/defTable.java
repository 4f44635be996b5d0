/*
 * Holds the in-memory definition of one table or view, built from the system catalog and kept in a
 * per-schema cache. getDefTable is the entry point. On a cache miss it creates an empty instance,
 * getDefinition finds the catalog row by name or by id, and processDefinition fills in names,
 * columns, locale and storage data, then row and page counts, then index definitions, then the
 * view definition for type 3. On a cache hit only the row, page and index statistics are
 * refreshed. Column, constraint and index definitions live in vectors that callers read through
 * enumerators and lookup methods.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatViews;
import com.taldevex.table.tableAccess;

import java.util.Locale;

/**
 * This class provides the Table definition.
 */

public class defTable {

    // Schema Id of the Table Name
    private int             m_SchemaId;

    // Table Name
    private defTableName    m_TableName;

    // Table Id
    private int             m_TableId;

    // Table Type
    private int             m_TableType;

    // Column Def Vector
    private collxnVector    m_ColumnDefVector = collxnVector.m_nullVector;

    // Index Definition Vector
    private collxnVector    m_IndexDefVector;


    // Constraint Def Vector
    private collxnVector    m_ConstrDefVector = collxnVector.m_nullVector;

    // Locale of this table
    private Locale          m_Locale;

    // Page Size of this table in k
    private int             m_TablePageSizeInK;

    // When this table was created
    private dtDateTime      m_CrtTime;

    // When this table was last modified
    private dtDateTime      m_ModTime;

    // What is the first page of this table
    private int             m_FirstPage;

    // Number of Pages this table uses. By default initialize
    // to one Page.
    private int             m_NumberOfPages = 1;

    // Number of Rows this table uses
    private int             m_NumberOfRows = 1;

    // Table Organization Type
    private short           m_TableOrgType = 1;

    /**
     * Filled only by getViewDefinition, which runs only for type 3 tables; it stays null for every
     * other type.
     */
    private defView         m_DefView = null;

    /**
     * Starts with an empty name that extractFromCatalog fills later, and with table type 1.
     */
    public defTable() {
        m_TableName = new defTableName();

        // By default this table is an user table
        m_TableType = 1;
    }

    public defTable(parseToken tableName) {
        m_TableName = new defTableName(tableName);

        // By default this table is an user table
        m_TableType = 1;
    }

    public final defView getDefView() {
        return m_DefView;
    }

    /**
     * The shared empty vector is a marker compared by identity. It is swapped for a private vector
     * on the first add, so the shared instance is never modified.
     */
    public final void addColumnDefinition(defColumn columnDef) {
        if (m_ColumnDefVector == collxnVector.m_nullVector)
            m_ColumnDefVector = new collxnVector();
        m_ColumnDefVector.addElement(columnDef);
    }

    public final void addConstraintDefinition(defConstraint zConstraintDef){

        // Uses the same lazy allocation as addColumnDefinition, so the shared empty vector is
        // never modified.
        if (m_ConstrDefVector == collxnVector.m_nullVector)
            m_ConstrDefVector = new collxnVector();
        m_ConstrDefVector.addElement(zConstraintDef);
    }

    public final void addTable(defTableName pTableName, int nTableType, boolean bOrganization  ) {
        m_TableName = pTableName;
        m_TableType = nTableType;
    }

    public final void addTableName(defTableName pTableName) {
        m_TableName = pTableName;
    }

    public final void addTableType(int nTableType){
        m_TableType = nTableType;
    }

    public final void addTableOrgType(short nTableOrgType){
        m_TableOrgType = nTableOrgType;
    }

    public void setIndexDefVector(collxnVector indexDefVector) {
        m_IndexDefVector = indexDefVector;
    }

    /**
     * Returns the shared empty enumerator while no column has been added, so callers can loop
     * without a null check.
     */
    public final collxnIEnumerator getColDef() {
        if (m_ColumnDefVector == collxnVector.m_nullVector)
            return collxnVector.m_nullEnum;

        return m_ColumnDefVector.elements();
    }

    /**
     * Scans the columns in the order they were added and compares the names with case-sensitive
     * String.equals. It returns the first match, or null when no column has that name.
     */
    public defColumn getColDefOf(String pColumnName) throws dbexcpException {
        collxnIEnumerator zCollTbl;
        defColumn zColDef;
        zCollTbl = getColDef();
        while( zCollTbl.hasMoreElements() ){
            zColDef = (defColumn)zCollTbl.nextElement();

            if( pColumnName.equals(
                    zColDef.getColumnName().getColumnName().getStringValue()))
                return zColDef;
        }
        return null;
    }

    /**
     * Matches on the column id stored in each definition, not on the column's index in the vector.
     * Returns null when no column has that id.
     */
    public defColumn getColDefOf(int nColNum) throws dbexcpException {

        collxnIEnumerator   zCollTbl;
        defColumn           zColDef;

        zCollTbl = this.getColDef();
        while( zCollTbl.hasMoreElements() ){
            zColDef = (defColumn)zCollTbl.nextElement();
            if( nColNum == zColDef.getColumnId() )
                return zColDef;
        }
        return null;
    }

    public final collxnVector getColumnDefVector() {
        return m_ColumnDefVector;
    }

    /**
     * The argument is used as a position in the constraint vector, counted in the order the
     * constraints were added.
     */
    public defConstraint getConstraintDef(int nConstId) throws dbexcpException {

        return (defConstraint)m_ConstrDefVector.elementAt(nConstId);

    }

    public collxnIEnumerator getConstraintsDef() throws dbexcpException {

        if ( m_ConstrDefVector == collxnVector.m_nullVector)
            return collxnVector.m_nullEnum;

        return m_ConstrDefVector.elements();

    }

    /**
     * Looks up the catalog row by table name within the schema. When no row is found it returns
     * false and leaves this object unfilled, and getDefTable then discards it.
     */
    public boolean getDefinition(defSchema pSchema, parseToken pTableName)
    throws dbexcpException {

        syscatTables    zTable = new syscatTables();

        zTable.putTableName(pTableName.getStringValue());
        zTable.putSchemaId(pSchema.getSchemaId());

        if( !zTable.selectRow(2) )
            return false;

        processDefinition(zTable);
        return true;
    }


    /**
     * Gets the catalog row by schema id and table id through syscatStatic; a null result means no
     * such table.
     */
    public boolean getDefinition(defSchema pSchema, int nTableId)
                              throws dbexcpException {

        syscatTables zTable;

        if ((zTable = syscatStatic.getTable(pSchema.getSchemaId(), nTableId)) == null){
            return false;
        }

        processDefinition(zTable);
        return true;
    }

    /**
     * The order is required. extractFromCatalog sets the first page, organization type, table type
     * and table id that the statistics, index and view steps all read.
     */
    private void processDefinition(syscatTables pTable)
    throws dbexcpException {

        extractFromCatalog(pTable);
        // Get the number of pages and the number of rows
        getTableStatistics();

        getIndexDefinition();

        // Get the view definition
        if( m_TableType == 3)
            getViewDefinition();
    }

    /**
     * On a cache hit the column and index definitions are reused as they are, and only the
     * volatile counts are reloaded. On a miss the table is cached only if the catalog lookup
     * succeeds; otherwise null is returned.
     */
    public static defTable getDefTable(defSchema pSchema, parseToken pTable)
                                       throws dbexcpException {

        defTable    zTable = null;

        if( (zTable=defCache.getDefTableFromCache(pSchema.getSchemaId(),
                                                 pTable.getStringValue()))!= null){

            // In this case we only have to update the Number of Rows and
            // Number of Pages

            zTable.getTableStatistics();
            zTable.updateIndexStatistics();
        }
        else {
            zTable = new defTable();
            if(zTable.getDefinition(pSchema, pTable)== false)
                zTable = null;
            else
                defCache.putIntoDefTableCache(pSchema.getSchemaId(), zTable);
        }
        return zTable;
    }

    /**
     * Same cache-first flow as the name-based overload, keyed by table id instead of name.
     */
    public static defTable getDefTable(defSchema pSchema, int nTableId)
                                       throws dbexcpException {

        defTable zTable = null;

        if( (zTable=defCache.getDefTableFromCache(pSchema.getSchemaId(),
                                                  nTableId))!= null){

            // In this case we only have to update the Number of Rows and
            // Number of Pages

            zTable.getTableStatistics();
            zTable.updateIndexStatistics();
        }
        else {
            zTable = new defTable();
            if( zTable.getDefinition(pSchema, nTableId)== false)
                zTable = null;
            else
                defCache.putIntoDefTableCache(pSchema.getSchemaId(), zTable);
        }
        return zTable;
    }

    public final int getNumberOfPages(){
        return m_NumberOfPages;
    }

    public final int getNumberOfRows(){
        return m_NumberOfRows;
    }

    public final int getNumberOfConstraints(){
        return m_ConstrDefVector.size();
    }

    public final defTableName getTableName(){
        return m_TableName;
    }

    public Locale getLocale(){
        return m_Locale;
    }

    public void setLocale(Locale pLocale){
        m_Locale = pLocale;
    }

    public final int getFirstPage(){
        return m_FirstPage;
    }

    public int getTablePageSizeInK(){
        return m_TablePageSizeInK;
    }

    public final int getTableId() {
        return m_TableId;
    }

    public final int getSchemaId(){
        return m_SchemaId;
    }

    public final int getTableType(){
        return m_TableType;
    }

    public final short getTableOrgType(){
        return m_TableOrgType;
    }

    /**
     * Enumerates the vector set by getIndexDefinition or setIndexDefVector.
     */
    public collxnIEnumerator indexes(){
        return m_IndexDefVector.elements();
    }

    /**
     * Returns the first index flagged primary in catalog order, or null when none is.
     */
    public defIndex getPrimaryIndex() throws dbexcpException{

        defIndex        zIndexDef;
        collxnIEnumerator       zCollTbl;

        zCollTbl = indexes();
        while(zCollTbl.hasMoreElements()){
            zIndexDef = (defIndex)zCollTbl.nextElement();
            if( zIndexDef.isPrimary() )
                return zIndexDef;
        }
        return null;
    }

    /**
     * Returns the first unique index whose columns satisfy isColMatches for the given column
     * numbers, or null.
     */
    public defIndex findMatchingUniqueIndex(int[] pColNum) throws dbexcpException{

        defIndex              zIdxDef;
        collxnIEnumerator     zCollTbl;

        zCollTbl = indexes();
        while(zCollTbl.hasMoreElements()){
            zIdxDef = (defIndex)zCollTbl.nextElement();
            if( (zIdxDef.isUnique()) && zIdxDef.isColMatches(pColNum) ) {
                return zIdxDef;
            }
        }
        return null;
    }

    public collxnVector getAffectedIndexes(collxnVector pAffectedColumns)
                                        throws dbexcpException {

        // Indexes touched by the given columns; all indexes when no
        // columns are given.

        collxnVector    zAffectedIndexList;
        collxnIEnumerator   zCollTbl;
        defIndex zIndexDef;

        // A new vector is built on every call, in index order, so callers may change it freely.
        zAffectedIndexList = new collxnVector();
        zCollTbl = indexes();
        while(zCollTbl.hasMoreElements()){
            zIndexDef = (defIndex)zCollTbl.nextElement();
            if ((pAffectedColumns == null) ||
                (zIndexDef.isIndexAffected(pAffectedColumns)) ){
                zAffectedIndexList.addElement(zIndexDef);
            }
        }
        return zAffectedIndexList;
    }

    public void setTableId(int pTableId) {
        m_TableId = pTableId;
    }

    public void setSchemaId(int pSchemaId) {
        m_SchemaId = pSchemaId;
    }

    public void setNumberOfPages(int pNumOfPages) {
        m_NumberOfPages=pNumOfPages;
    }

    public void setNumberOfRows(int pNumOfRows) {
        m_NumberOfRows=pNumOfRows;
    }

    /**
     * Only organization type 1 tables are measured, by opening a tableAccess on the first page.
     * For other types the counts keep their previous values, which start at one row and one page.
     */
    public void getTableStatistics() throws dbexcpException {

        // Views have no storage of their own
        if(m_TableType == 3)
            return;

        if( m_TableOrgType == 1){

            tableAccess zTableAccess;
            zTableAccess = new tableAccess(m_FirstPage);
            m_NumberOfRows = zTableAccess.getNumberOfRows();
            m_NumberOfPages = zTableAccess.getNumberOfPages();
            // Releases the page access as soon as both counts have been read.
            zTableAccess.releaseResources();
        }
        return;
    }

    /**
     * Each index reloads its own statistics; this relies on the index vector having been built
     * first.
     */
    public void updateIndexStatistics() throws dbexcpException{

        defIndex        zIndexDef;
        collxnIEnumerator       zCollTbl;

        zCollTbl = indexes();
        while(zCollTbl.hasMoreElements()){
            zIndexDef = (defIndex)zCollTbl.nextElement();
            zIndexDef.getIndexStatistics();
        }
        return;
    }

    /**
    * Convert model information to a string and return it.
    */
    public String toString(){

        // Produces text such as the schema name, a dot, the table name, a tab and then "type=1".
        StringBuffer zTableInfo = new StringBuffer();

        zTableInfo.append(m_TableName.getSchemaName());
        zTableInfo.append(".");
        zTableInfo.append(m_TableName.getTableName());
        zTableInfo.append("\t");
        zTableInfo.append("type=");
        zTableInfo.append(this.getTableType());

        return zTableInfo.toString();
    }

    /**
     * Copies catalog values into this definition and builds one column definition per catalog
     * column.
     */
    private void extractFromCatalog(syscatTables pTable)
                                 throws dbexcpException{
        m_SchemaId  = pTable.getSchemaId();
        m_TableId   = pTable.getTableId();

        // put Table and Correlation name
        parseToken zToken = new parseToken(pTable.getTableName());
        // The correlation name is set to the same token as the table name, so a table with no
        // alias is referred to by its own name.
        m_TableName.setTableName(zToken);
        m_TableName.setCorName(zToken);

        // Get the Schema and put it back at the Def Table
        syscatSchemata zSchema = syscatStatic.getSchema(m_SchemaId);
        m_TableName.setSchemaName(new parseToken(zSchema.getSchemaName() ));

        // Type is logical table or view
        m_TableType = pTable.getTableType();

        // Column Definition related in here
        // Scanning the sorted vector based on position
        collxnIEnumerator   zColumnsEnum;
        // Columns arrive sorted by position, so the column vector keeps the table's column order.
        zColumnsEnum = syscatStatic.getColumnsByPos(m_TableId).elements();
        while (zColumnsEnum.hasMoreElements()) {
            syscatColumns zColumns = (syscatColumns)zColumnsEnum.nextElement();
            // Protect against objects now being deleted
            if( zColumns == null )
                continue;

            defColumn zCol = new defColumn();
            zCol.extractCatalogDef(zColumns, m_TableName.getTableName());
            this.addColumnDefinition(zCol);
        }

        m_TablePageSizeInK = pTable.getPageSizeInK();

        // Build the table locale from its language and country codes
        String  zCountryCode = pTable.getCountryCode();
        String  zLanguageCode= pTable.getLanguageCode();
        // A locale is built only when both codes are non-empty; otherwise m_Locale keeps its
        // value, which is null for a fresh definition. For example, language "EN" and country "us"
        // give the locale en_US.
        if(zCountryCode.length() > 0 && zLanguageCode.length()>0 )
            m_Locale = new Locale(zLanguageCode.toLowerCase(),
                                  zCountryCode.toUpperCase());

        m_CrtTime = pTable.getCrtTime();

        m_ModTime = pTable.getModTime();

        m_FirstPage = pTable.getFirstPage();

        // The organization type must be read before the remapping below, because that check uses
        // it. For example, type 2 with organization 1 becomes type 1.
        m_TableOrgType = pTable.getTableOrgType();

        // A type 2 table with regular organization is treated as a
        // regular user table
        if( m_TableType == 2 &&
                m_TableOrgType == 1 )
            m_TableType = 1;

        return;
    }

    /**
     * Builds a new index vector from the catalog rows for this table id. Each defIndex is given
     * this table, so it must run after extractFromCatalog has set m_TableId.
     */
    private void getIndexDefinition() throws dbexcpException {

        // Index definitions hold references to this table definition

        syscatIndexes  zIndex = new syscatIndexes();
        zIndex.putTableId(m_TableId);
        collxnVector        zIndexEnum;
        zIndexEnum = zIndex.selectRowArray(1);

        // Replaces any earlier vector, so repeated loads do not stack duplicate indexes.
        m_IndexDefVector = new collxnVector();

        collxnIEnumerator zCollTbl;
        zCollTbl = zIndexEnum.elements();
        while(zCollTbl.hasMoreElements()){
            zIndex = (syscatIndexes)zCollTbl.nextElement();
            m_IndexDefVector.addElement(new defIndex(zIndex, this));
        }
    }

    /**
     * Uses the schema id and table name set by extractFromCatalog as the lookup key.
     */
    private void getViewDefinition() throws dbexcpException {

        // Look up the view by schema and name
        syscatViews  zView = new syscatViews();

        zView.putSchemaId(m_SchemaId);
        zView.putViewName(m_TableName.getTableName().getStringValue());

        zView.selectRow(2);

        // Store extracted information
        m_DefView = new defView(zView, m_TableName);

    }

}
