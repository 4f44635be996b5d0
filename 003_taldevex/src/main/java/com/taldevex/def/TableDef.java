/*
 * Holds a table's definition in memory: qualified name, type, user and internal columns,
 * constraint attributes, access paths (indexes) and storage statistics. A definition is filled
 * from the system catalog by loadFromToken or loadById, which both run initialize. initialize
 * reads the catalog record, then storage counts, then index rows, and for type 3 also builds a
 * catalog entry. openByName and openById cache definitions per type id in DefContextManager. The
 * column, internal column and attribute lists share the collxnVector null sentinel until their
 * first add, and their getters turn it into the null enumerator.
 */
package com.taldevex.def;

import com.taldevex.btree.BTreeIndex;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.CatalogEntry;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysColumnDef;
import com.taldevex.syscat.SysIndexDef;
import com.taldevex.syscat.SysTableRef;
import com.taldevex.table.TableAccessor;
import com.taldevex.table.TableFile;

import java.util.Locale;

public class TableDef  {

    /**
     * Taken from the catalog record's table id. It is also the id used to look up the catalog
     * entry for type 3 tables.
     */
    private int          tableNumber;
    /**
     * Copied from ctx.getMaxLength() during initialize.
     */
    private int          sessionNumber;
    private TableReference qualifiedName;
    /**
     * Taken from the catalog record's position field. It is the key for reading column records and
     * index rows, and for fetching external iterators.
     */
    private int          catalogId;
    /**
     * Defaults to 1, or to 8 in the catalog-entry constructor. isTemporary tests for 8 and
     * isExternal for 5. loadStorageInfo skips 3, 5 and 8, and initialize builds a catalog entry
     * only for 3.
     */
    private int          tableType;
    private ColumnDescriptor catalogEntry;
    private Locale       locale;
    private boolean      sorted;

    /**
     * Starts as the shared sentinel, and addColumn replaces it with a real vector before the first
     * element goes in.
     */
    private collxnVector columns     = collxnVector.m_nullVector;
    private collxnVector internalColumns = collxnVector.m_nullVector;
    /**
     * Null until buildAccessPaths or setAccessPaths assigns it. getAccessPathEnumerator handles
     * the null case.
     */
    private collxnVector accessPaths;
    /**
     * Holds ConstraintSpec entries, allocated lazily the same way as the column list.
     */
    private collxnVector attributes  = collxnVector.m_nullVector;
	//ConstraintSpec's

    private DateTimeValue primaryKey;
    /**
     * Taken from the catalog record's default value.
     */
    private DateTimeValue secondaryKey;

    /**
     * Defaults to 1. Storage counts load only for 1, and for external tables 2 selects BTreeIndex
     * iterators.
     */
    private short        accessMethod;

    /**
     * Zero means there is no storage to count, so loadStorageInfo returns early.
     */
    private int          storageId;
    private int          pageSize;		
    private int          extentSize; 		
    /**
     * Stays at 1 until loadStorageInfo reads the real count from a TableAccessor.
     */
    private int          dataPages;		//# data page
    private int          indexPages;		//# index page 
    /**
     * Taken from the catalog record's sort order.
     */
    private short        flags;

    /**
     * ctor
     */
    public TableDef() {
        // The name starts empty and the type is 1. Catalog fields stay unset until a load call
        // runs initialize.
        this.qualifiedName = new TableReference();
        this.tableType     = 1;
        storageId          = 0;
        dataPages	   = 1;
        indexPages         = 1;
        accessMethod       = 1;
        catalogEntry 	   = null;
        sorted = false;
    }

    /**
     * ctor 
     */
    public TableDef(parseToken id) {
        this.qualifiedName = new TableReference(id);
        this.tableType     = 1;

        storageId          = 0;
        dataPages 	   = 1;
        indexPages         = 1;
        accessMethod       = 1;
        catalogEntry       = null;
        sorted = false;
    }

    /**
     * ctor
     */
    public TableDef(TableReference tableRef, ColumnDescriptor catEnt) {
        // The type is set to 8, so isTemporary is true, and loadStorageInfo skips storage counts
        // for this definition.
        storageId          = 0;
        dataPages          = 1;
        indexPages         = 1;
        accessMethod       = 1;
        this.qualifiedName = tableRef;
        this.catalogEntry  = catEnt;
        this.tableType     = 8;
    }


    /**
     * Get CatalogEntry.
     */
    public final ColumnDescriptor getCatalogEntry() {
        return catalogEntry;
    }

    /**
     * Set CatalogEntry.
     */
    public void setCatalogEntry(ColumnDescriptor catEnt) {
        catalogEntry = catEnt;
    }

    /**
     * Add col to definition.
     */
    public final void addColumn( ColumnDef col) {
	// Identity check against the sentinel, so the vector is allocated only for the first column.
	if( columns == collxnVector.m_nullVector )
	    columns = new collxnVector();
	columns.addElement( col);
    }
	
    /**
     * Add internal columns (like ROWID) to definition.
     */
    public final void addInternalColumn( ColumnDef col) {
	// Initial capacity 2 fits the two internal columns that readCatalogRecord adds.
	if (internalColumns == collxnVector.m_nullVector )
	    internalColumns = new collxnVector(2);
	internalColumns.addElement( col);
    }

    /*
     * Add attribute "att" to the list of attributes
     */
    public final void addAttribute (ConstraintSpec att) {
	if (attributes == collxnVector.m_nullVector )
	    attributes = new collxnVector();
	attributes.addElement(att);
    }
    

    /**
     * Set table id and type.
     */
    public final void setNameAndType( TableReference name, int type, boolean byToken) {

        this.qualifiedName = name;
        this.tableType = type;

    }

    public final void setQualifiedName(TableReference name) {
    	this.qualifiedName = name;
    }

    /**
     * Set table type.
     */
    public final void setTableType(int type) {
        this.tableType = type;
    }

    /**
     * Set access method.
     */
    public final void setAccessMethod(short accessMethod) {

        this.accessMethod = accessMethod;

    }

    /**
     * Set access paths.
     */
    public void setAccessPaths( collxnVector v) {
        // Stores the given vector itself, so later changes to it show up in
        // getAccessPathEnumerator.
        accessPaths = v;
    }

    /**
     * Get column list.
     */
    public final collxnIEnumerator getColumns() {
	// Never returns null. A table with no user columns yields the shared null enumerator.
	if (columns==collxnVector.m_nullVector)
	    return collxnVector.m_nullEnum;
	else
	    return columns.elements();
    }

    /**
     * Get internal columns like ROWID, iterator
     */
    public final collxnIEnumerator getInternalColumns() {
	if (internalColumns==collxnVector.m_nullVector)
	    return collxnVector.m_nullEnum;
	else
	    return internalColumns.elements();
    }

    /** 
     * Find Column
     */
    public ColumnDef findColumn (String colName) throws dbexcpException {
        // User columns are searched before internal ones, and matching uses exact, case-sensitive
        // String.equals. A user column with an internal column's name is therefore found first.
        ColumnDef tableCol = null;
        for( collxnIEnumerator iter = getColumns(); iter.hasMoreElements(); ) {
            tableCol = (ColumnDef)iter.nextElement();
            if( colName.equals(tableCol.getName().getName().getStringValue()) ) {
		return tableCol;
            }
        }
	for( collxnIEnumerator iter = getInternalColumns(); iter.hasMoreElements(); ) {
            tableCol = (ColumnDef)iter.nextElement();
            if( colName.equals(tableCol.getName().getName().getStringValue()) ) {
		return tableCol;
            }
        }
        return null;
    }
    
    /**
     * Locate a column by id.
     */
    public ColumnDef findColumnById( int colid) throws dbexcpException {
        // Only user columns are searched. Internal columns cannot be found by id here.
        ColumnDef column = null;
        for( collxnIEnumerator iter = getColumns(); iter.hasMoreElements(); ) {
            column = (ColumnDef)iter.nextElement();
            if( colid == column.getObjectId() ) {
                return column;
            }
        }
        return null;
    }

    /**
     * Get ColumnVector.
     */
    public final collxnVector getColumnVector() { 
        // Returns the live vector, which is the shared sentinel before any addColumn.
        return columns; 
    }

    /**
     * Get a specific attribute.
     */
    public ConstraintSpec getAttribute(int index) throws dbexcpException {
        // Reads from whatever vector attributes holds, including the sentinel before any
        // addAttribute.
        return (ConstraintSpec)attributes.elementAt(index);
    }

    /**
     * Get iterator for attributes.
     */
    public collxnIEnumerator getAttributes() throws dbexcpException {
	if (attributes==collxnVector.m_nullVector)
            return collxnVector.m_nullEnum;
	else
	    return attributes.elements();
    }


    /**
     * Get attributes vector.
     */
    public collxnVector getAttributeVector () throws dbexcpException {
	return attributes;
    }


    /**
     * Compute the row length.
     */
    public long computeRowLength() throws dbexcpException {
        // Each user column adds its storage size plus 2, and internal columns are left out. For
        // example, columns of sizes 4 and 20 give 6 + 22 = 28. A long accumulator is used for the
        // sum.
        long acc=0;
        for( collxnIEnumerator iter = getColumns(); iter.hasMoreElements(); ) {
            ColumnDef col = (ColumnDef)iter.nextElement();
            acc += col.getStorageSize() + 2L;
        }
        return acc;
    }
    
    
    /**
     * Load a def from a token.
     */
    public boolean loadFromToken( TypeDescriptor ctx, parseToken i) throws dbexcpException {
        // Looks up the catalog row by name and type id. If the fetch fails, false is returned and
        // this definition stays unpopulated.
        SysColumnDef userTab = new SysColumnDef();
        userTab.setName( i.getStringValue());
        userTab.setTableId( ctx.getTypeId());
        if( !userTab.fetch( 2) )
            return false;
        initialize( userTab, ctx);
        return true;
    }

    /**
     * Load the def from an integer table id.
     */
    public boolean loadById( TypeDescriptor ctx, int tabId) throws dbexcpException {
        SysColumnDef userTab = null;
        // findTable returns null when no row matches, and this method then reports false.
        if( (userTab=PasswordHasher.findTable(ctx.getTypeId(), tabId)) == null )
            return false;
        initialize( userTab, ctx);
        return true;
    }
    
    
    /**
     * initialize.
     */
    private void initialize( SysColumnDef tabDesc, TypeDescriptor ctx) throws dbexcpException {
        // The order matters: readCatalogRecord sets the storage id, type, access method and
        // catalog id that loadStorageInfo and buildAccessPaths read. createCatalogEntry needs the
        // table number and name set by that same step.
        sessionNumber = ctx.getMaxLength();
        qualifiedName.setCorrelationName( ctx.getIdent().getName());

        // Read record defaults.
        readCatalogRecord(tabDesc);
        loadStorageInfo();
        buildAccessPaths();

        if( tableType == 3 )
            createCatalogEntry();
    }

    /**
     * Open a table definition by name.
     */
    public static synchronized TableDef openByName( TypeDescriptor ctx, parseToken tabId) throws dbexcpException {
        // Synchronized on the class, so concurrent opens do not build two definitions for one
        // table. On a cache hit, storage counts and index statistics are refreshed on every open.
        TableDef tabDef = DefContextManager.getCurrent().getByName( ctx.getTypeId(), tabId.getStringValue());
        if( tabDef != null ) {
            tabDef.loadStorageInfo();         // Load storage info
            tabDef.refreshAccessPaths();      // Updates statistics for the index
        }
        else {
            // A failed load returns null and caches nothing, so a later open tries the catalog
            // again.
            tabDef = new TableDef();
            if( !tabDef.loadFromToken( ctx, tabId))
                tabDef = null;
            else
                DefContextManager.getCurrent().put( ctx.getTypeId(), tabDef);
        }
        return tabDef;
    }

    /**
     * Open a table definition by id.
     */
    public static synchronized TableDef openById( TypeDescriptor ctx, int tabId) throws dbexcpException {
        // Unlike openByName, a cache hit here is returned as is, without refreshing storage or
        // statistics.
        TableDef tabDef = DefContextManager.getCurrent().getById( ctx.getTypeId(), tabId);
        if( tabDef == null ) {
            tabDef = new TableDef();
            if( !tabDef.loadById( ctx, tabId))
                tabDef = null;
            else
                DefContextManager.getCurrent().put( ctx.getTypeId(), tabDef);
        }
        return tabDef;
    }

    /**
     * Get # data pages.
     */
    public final int getDataPages() {
	return dataPages;
    }
    
    /**
     * Get # index pages.
     */
    public final int getIndexPages() {
	return indexPages;
    }

    /**
     * Get name.
     */
    public final TableReference getQualifiedName() {
        return qualifiedName; 
    } 
    
    /**
     * Get Locale.
     */
    public Locale getLocale() {
	return locale;
    }

    /**
     * Set Locale.
     */
    public void setLocale(Locale locale) {
	this.locale = locale;
    }

    /**
     * Get flags
     */
    public short getFlags(){
	return flags;
    }
   
    /**
     * Set flags
     */
    public void setFlags(short flags){
            	this.flags =flags;
    }


    /**
     * Get storage id.
     */
    public final int getStorageId() { 
        return storageId; 
    } 

    /**
     * Get page size.
     */
    public int getPageSize() {
	return pageSize;
    }

    /**
     * Get extent size.
     */
    public int getExtentSize() {
	return extentSize;
    }

    /**
     * Get catalog id.
     */
    public final int getCatalogId() { 
        return catalogId; 
    } 

    /**
     * Get table number.
     */
    public final int getTableNumber() { 
        return tableNumber; 
    } 

    /**
     * Get session number.
     */
    public final int getSessionNumber() { 
        return sessionNumber; 
    } 

    /**
     * Get the table type.
     */
    public final int getTableType() { 
        return tableType; 
    } 

    /**
     * Get the access method.
     */
    public final short getAccessMethod() { 
        return accessMethod; 
    } 

    /**
     * Get the indexes for this tabledef.
     */
    public collxnIEnumerator getAccessPathEnumerator() {
	return accessPaths==null ? collxnVector.m_nullEnum : accessPaths.elements();
    }

    /**
     * Get the enumerator of paths.
     */
    public collxnIEnumerator getAccessPaths() throws dbexcpException {
	// For external tables (type 5), access method 2 asks BTreeIndex and any other method asks
	// TableFile for iterators keyed by catalogId. A null from either, or any non-external table,
	// falls back to the catalog-built list.
	collxnIEnumerator iter=null;
	if (isExternal()) {
	    if(getAccessMethod()==2)
		iter=BTreeIndex.getIterators(getCatalogId());
	    else
		iter=TableFile.getIterators(getCatalogId());
	}
	if (iter==null) 
	    return getAccessPathEnumerator();
	return iter;
    }
    
    /**
     * Find the primary access path.
     */
    public IndexDef findPrimaryPath() throws dbexcpException {
        // Returns the first unique index in enumeration order, or null if there is none.
        // buildAccessPaths places entries with page count 1 first, so those are checked first.
        for( collxnIEnumerator iter = getAccessPaths(); iter.hasMoreElements(); ) {
            IndexDef iDef = (IndexDef)iter.nextElement();
            if( iDef.isUniqueIndex() )
                return iDef;
        }
        return null;
    }

    /**
     * Find an access path.
     */
    public IndexDef findAccessPath(int colIdArr[]) throws dbexcpException {
        // The first keyed index whose columns match the array wins, and null is returned when none
        // matches.
        IndexDef iDef = null;
        for( collxnIEnumerator iter = getAccessPaths(); iter.hasMoreElements(); ) {
            iDef = (IndexDef)iter.nextElement();
            if( iDef.isKeyed() && iDef.matchesColumns(colIdArr) )
                return iDef;
        }
        return null;
    }

    /**
     * Filter the access paths for a table, consider only indexes 
     * containing one of the indicated columns. null acts as a wildcard
     * and all indexes are returned.
     */
    public collxnVector filterAccessPaths(collxnVector colIdArr) throws dbexcpException {
        // A new vector is built on each call and keeps the enumeration order. A null argument
        // keeps every path, and an empty result is an empty vector, not null.
        collxnVector result = new collxnVector();
        IndexDef    iDef    = null;
        for( collxnIEnumerator iter = getAccessPaths(); iter.hasMoreElements(); ) {
            iDef = (IndexDef)iter.nextElement();
            if( colIdArr == null || iDef.containsAnyColumn(colIdArr) )
                result.addElement( iDef);
        }
        return result;
    }

    /**
     * Is sorted.
     */
    public final boolean isSorted() {
        return sorted;
    }

    /**
     * Set sorted.
     */
    public void setSorted(boolean value) {
	sorted = value;
    }

    /**
     * Set catalog id. 
     */
    public void setCatalogId(int tid) {
	catalogId = tid;
    } 

    /**
     * Set table number.
     */
    public void setTableNumber(int tid) {
	tableNumber = tid;
    }

    public void setDataPages(int dp) {
	dataPages=dp;
    }

    public void setIndexPages(int ip) {
	indexPages=ip;
    }
    /**
     * Load data/index stats for the indicated table
     */
    public void loadStorageInfo () throws dbexcpException {
	// Returns without work when there is no storage id, the type is 3, 5 or 8, or the access
	// method is not 1. Otherwise both page counts come from the storage file.
	if (storageId==0 || tableType==3 || tableType==5 || tableType==8 || accessMethod!=1)
	    return;
	TableAccessor tAccessor = new TableAccessor (this.getStorageId());

	indexPages = tAccessor.getIndexPageCount();
	dataPages = tAccessor.getDataPageCount();

	tAccessor.close();
    }

    /**
     * Refresh all access paths for the table.
     */
    public void refreshAccessPaths() throws dbexcpException {
        // Reloads statistics on every path that getAccessPaths yields, including external
        // iterators when they apply.
        for( collxnIEnumerator iter = getAccessPaths(); iter.hasMoreElements(); )
            ( (IndexDef)iter.nextElement()).loadStatistics();
    }

    /**
     * Try to find a column location within an index.
     */
    public int locateRow(int colId) throws dbexcpException {
        // Locate the column def.
        IndexDef iDef = null;
        // Picks the index where the column sits at the smallest position. The strict comparison
        // keeps the earlier index on ties. For example, if index A has the column at 2 and index B
        // at 0, B wins and B.getKeyPosition(0) is returned. Without a match the result is -1.
        int      pos  = -1;
        for( collxnIEnumerator iter = getAccessPaths(); iter.hasMoreElements(); ) {
            IndexDef tmp = (IndexDef)iter.nextElement();
            int tmpOfs = tmp.getColumnPosition( colId);
            if( tmpOfs != -1 && (iDef == null || tmpOfs < pos)) {
                pos = tmpOfs; iDef = tmp;
            }
        }
        return iDef == null ? -1 : iDef.getKeyPosition(pos);
    }

    /**
     * Get the secondary key.
     */
    public DateTimeValue getSecondaryKey() {
        return secondaryKey;
    }

    /**
     * Temporary table.
     */
    public boolean isTemporary() {
        return tableType == 8;
    }

    /**
     * External table.
     */
    public boolean isExternal() {
        return tableType == 5;
    }

    /**
     *
     * @return java.lang.String
     */
    public String toString() {
        // Correlation name, then table name, then type code.
        return qualifiedName.getCorrelationName() + "." +
              qualifiedName.getTableRef() + "\ttype=" + getTableType();
    }

    ///////////////////////////////////////////////////////////////////////////
    //                    INTERNAL UTILITIES                                 //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Read catalog record.
     */
    private void readCatalogRecord(SysColumnDef columnDef) throws dbexcpException { 

        // Maps catalog getters onto table fields under other names: position becomes catalogId and
        // precision becomes tableType, and further down length becomes pageSize, flags becomes
        // extentSize, scale becomes storageId and seqNo becomes accessMethod.
        tableNumber = columnDef.getTableId();
        catalogId = columnDef.getPosition();
        parseToken nameToken = new parseToken( columnDef.getName());
        qualifiedName.assignTable(nameToken);
	qualifiedName.setCorrelation(nameToken);

        tableType = columnDef.getPrecision();

        // Column records are read by catalogId. Null entries are skipped, and each remaining
        // record becomes a user column in catalog order.
        collxnVector v = PasswordHasher.getColumnRecords( catalogId);
        for( collxnIEnumerator iter = v.elements(); iter.hasMoreElements(); ) {
	    SysIndexDef sysIndex = (SysIndexDef)iter.nextElement();
	    if( sysIndex == null ) 
	    	continue;
            ColumnDef col = new ColumnDef();
            col.loadFromCatalog( sysIndex, qualifiedName.getTableRef());
            addColumn( col);
        }
	
	// The two internal columns are appended after the user columns on every load. findColumn
	// reaches them by name.
	addInternalColumn(new ColumnDef(-256, new QualifiedName(qualifiedName.getTableRef(), "%PBINTERNAL%ROWID"), -256, 1, 20, 0, false, null));
	addInternalColumn(new ColumnDef(-255, new QualifiedName(qualifiedName.getTableRef(), "%PBINTERNAL%ROWTS"), -255, 4, 4, 0, false, null));
	
        //  Read default characteristics.
        pageSize   = columnDef.getLength();
        extentSize = columnDef.getFlags();
	// Sorted is true only when the isNullable field equals 1.
	sorted     = columnDef.isNullable()==1;
	
	String countryStr = columnDef.getComment();
	String countryVar = columnDef.getRemarks();
	
	// A locale is set only when both strings are non-empty. Remarks become the lower-cased
	// language and the comment becomes the upper-cased country, for example remarks "EN" and
	// comment "us" give language "en" and country "US".
	if (countryStr.length()>0 && countryVar.length()>0)
	    locale = new Locale(countryVar.toLowerCase(), countryStr.toUpperCase());
        primaryKey   = columnDef.getDataType();
        secondaryKey = columnDef.getDefaultValue();
        storageId    = columnDef.getScale();
        accessMethod = columnDef.getSeqNo();
	flags        = columnDef.getSortOrder();
	// This must run after both tableType and accessMethod are read. A type 2 table with access
	// method 1 is treated as type 1.
	if (tableType==2 && accessMethod==1)
	    tableType = 1;
    }
    
    /**
     * Build access paths from the catalog.
     */
    private void buildAccessPaths() throws dbexcpException {
        // Fetches all index rows for catalogId, then fills the list in two passes: first the rows
        // with page count 1, then all others, each keeping its fetch order. For example, page
        // counts 3, 1, 5 come out as 1, 3, 5.
        SysTableRef tabRef = new SysTableRef();
        tabRef.setTableId(catalogId);
        collxnVector acc = tabRef.fetchAll(1);

        accessPaths = new collxnVector();
	
        IndexDef idx;
       // first add entries with a page count of 1
        for (collxnIEnumerator iter=acc.elements(); iter.hasMoreElements(); ) {
            SysTableRef indexTble = (SysTableRef)iter.nextElement();
            if(indexTble.getPageCount()==1) {
                idx = new IndexDef(indexTble, this);
                accessPaths.addElement(idx);
            }
        }

        // next add the remaining entries
        for (collxnIEnumerator iter=acc.elements(); iter.hasMoreElements(); ) {
            SysTableRef indexTble = (SysTableRef)iter.nextElement();
            if(indexTble.getPageCount() !=1) {
                idx = new IndexDef(indexTble, this);
                accessPaths.addElement(idx);
            }
        }
    }
    
    /**
     * Create the column descriptor.
     */
    private void createCatalogEntry() throws dbexcpException {
        // Looks the entry up by table number and table name, then wraps it together with the
        // qualified name as this table's column descriptor.
        CatalogEntry catEnt = new CatalogEntry();
        catEnt.setId(tableNumber);
        catEnt.setName(qualifiedName.getTableRef().getStringValue());
        catEnt.fetch(2);
        catalogEntry = new ColumnDescriptor( catEnt, qualifiedName);
    }


}
