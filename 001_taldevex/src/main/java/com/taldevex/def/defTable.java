package com.taldevex.def;

import com.taldevex.btree.btreeTempBtree;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtNumber;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatViews;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableTempTable;

import java.util.Locale;

/**
 * defTable describes the definition of a table.
 * 
 */
public class defTable {
	// ---------------------------------------------
	// NAME of the TABLE and its schema
	// ---------------------------------------------
    // The schema to which this table belongs to.
	private int schemaId;
	
	// The id of the schema owner
	private int schemaOwnerId;
	
	// Name of the table.
	private defTableName tableName;

	// Id of the table
    private int tableId = -1;

	// ---------------------------------------------
	// COLUMNS of the base TABLE
	// ---------------------------------------------
	// Type of the table
	private int tableType;

	// vector of defColumn
	private collxnVector columnDefVector = collxnVector.m_nullVector;

	// Maximum value of Id assigned to a column in this table, since the
    // columns could be deleted the max could be different
	// from the number of columns.
	private int maxColId = 0;

	// ---------------------------------------------
	// Pseudo COLUMNS of the TABLE
	// ---------------------------------------------
	private collxnVector virtualColumnDefVector = collxnVector.m_nullVector;

	// ---------------------------------------------
	// INDEXES of the base TABLE
	// ---------------------------------------------
	// vector of defIndex
	private collxnVector indexDefVector;

	// ---------------------------------------------
	// CONSTRAINTS on the base TABLE
	// ---------------------------------------------
	private collxnVector constraintDefVector =
		collxnVector.m_nullVector;

	// locale for the table
	private Locale locale;

	// page size of the table in K
	private int tablePageSizeInK;

	private int lobPageSizeInK;

	//  The date and timestamp when this table is created.
	private dtDateTime crtTime;

	//  The date and timestamp when this table is last modified.
	private dtDateTime modTime;

	private int firstPage = 0;
	private int numberOfPages = 1; // min. size is a page in size
	private int numberOfRows = 1;
	private int writeOpCounter = 0;
	private short tableOrgType = 1;
	private defView defView = null;
	private boolean replicationFlag = false;
	private short commitBehavior;

	/**
	 * Constructor
     * 
	 */
	public defTable() {
		tableName = new defTableName();
		tableType = 1;
	}

	public defTable(parseToken t1) {
		tableName = new defTableName(t1);
		tableType = 1;
	}

	public defTable(defTableName tableName, defView defView) {
		this.tableName = tableName;
		this.defView = defView;
		tableType = 8;
	}

	public final defView getDefView() {
		return defView;
	}

	public final void setDefView(defView defView) {
		this.defView = defView;
	}

	/**
	 * Add the column definition to a vector.
     * 
	 * @param cdef defColumn
	 */
	public final void addColumnDefinition(defColumn cdef) {
		// The shared empty vector is a sentinel compared by identity; a private vector replaces it
		// before the first add so the shared one is never written to.
		if (columnDefVector == collxnVector.m_nullVector) {
			columnDefVector = new collxnVector();
		}
		// add the column to the collxnVector
		columnDefVector.addElement(cdef);
		// maximum column id in the table
		if (cdef.getColumnId() > maxColId) {
			maxColId = cdef.getColumnId();
		}
	}

	/**
	 * Add the virtual column definition to a vector.
     * 
	 * @param cdef defColumn
	 */
	public final void addVirtualColumnDefinition(defColumn cdef) {
		// Same sentinel rule as for columns.
		if (virtualColumnDefVector == collxnVector.m_nullVector) {
			virtualColumnDefVector = new collxnVector(2); // two virtual columns
		}
		virtualColumnDefVector.addElement(cdef);
	}

	/**
	 * Add the constraint definition to a vector.
     * 
	 */
	public final void addConstraintDefinition(defConstraint cdef) {
		if (constraintDefVector == collxnVector.m_nullVector) {
			constraintDefVector = new collxnVector();
		}
		// add the constraint to the collxnVector
		constraintDefVector.addElement(cdef);
	}

	/**
	 * Add the table definition to table definition.
     * 
	 */
	public final void addTable(
		defTableName tn,
		int type,
		boolean isAliase) {

		tableName = tn;
		tableType = type;
	} // addTable

	public final void addTableName(defTableName tn) {
		tableName = tn;
	}

	/**
	 * Add the table type to this object
     * 
	 */
	public final void addTableType(int type) {
		tableType = type;
	}

	public final void addTableOrgType(short type) {
		tableOrgType = type;
	}

	public final void setIndexDefVector(collxnVector idxDef) {
		indexDefVector = idxDef;
	}

	/**
	 * Extracts the column definition which is a vector.
     * 
	 * @return result vector of defColumn
	 */
	public final collxnIEnumerator getColDef() {
		if (columnDefVector == collxnVector.m_nullVector) {
			return collxnVector.m_nullEnum;
		}
		return columnDefVector.elements();
	}

	/**
	 * Extracts the virtual column definition which is a vector.
     * 
	 * @return result vector of defColumn
	 */
	public final collxnIEnumerator getVirtualColDef() {
		if (virtualColumnDefVector == collxnVector.m_nullVector) {
			return collxnVector.m_nullEnum;
		}
		return virtualColumnDefVector.elements();
	}

	/**
	 * get the column definition of a column by the column name
     * 
	 * @param columnName java.lang.String
	 * @return result defColumn or null if no match
	 */
	public final defColumn getColDefOf(String columnName)
		throws dbexcpException {

		defColumn coldef = null;

		// for this column name
		for (collxnIEnumerator e = getColDef();
			e.hasMoreElements();
			) {
			coldef = (defColumn) e.nextElement();
			if (columnName.equals(coldef.getColumnName().getColumnName().getStringValue())) {
				// found the column definition that fits the column name defn
				// return coldef
				return coldef;
			}
		}

		// pseudo columns for this column name
		for (collxnIEnumerator e = getVirtualColDef();
			e.hasMoreElements();
			) {
			coldef = (defColumn) e.nextElement();
			if (columnName.equals(coldef.getColumnName().getColumnName().getStringValue())) {
				// found the column definition that fits the column name defn
				// return coldef
				return coldef;
			}
		}
		return null;
	} // getcolDefOf

	/**
	 * get the column definition of a column by the column id
     * 
	 * @param columnId int
	 * @return result defColumn
	 */
	public final defColumn getColDefOf(int columnId)
		throws dbexcpException {

		defColumn coldef = null;

		for (collxnIEnumerator e = getColDef();
			e.hasMoreElements();
			) {
			coldef = (defColumn) e.nextElement();
			if (columnId == coldef.getColumnId()) {
				return coldef;
			}
		}

		// Table >TABLE_NAME< has no column with column ID >COL_ID<
		String msg =
			" No column definition found in table "
				+ tableName.getTableName().getStringValue()
				+ " for the column whose column id = "
				+ columnId;

		dbexcpException dex = new dbexcpException(25033, msg);

		sessionManager.printErrorInfo(msg, dex);

		throw dex;
	}

	/**
	 * Get identity start column and delta from this table.
     * 
	 * @return array with startValue and increment
	 * dtNumber or null if table does not have a identity column
	 */
	public dtNumber[] getIdentityInfo() throws dbexcpException {

		collxnIEnumerator ce = getColDef();
		defColumn col = null;
		while (ce.hasMoreElements()) {
			col = (defColumn) ce.nextElement();
            
			dtNumber startValue = col.getIdentityStart();

			if (startValue != null) {
                // found startValue, thus we have an identity column
                dtNumber delta = col.getIdentityDelta();
                return (new dtNumber[] { startValue, delta });
            }
		}
        
		return null;
	} // getidentityInfo

	// return the collxnVector of column definition
	public final collxnVector getColumnDefVector() {
		return columnDefVector;
	}
	// return maxColId, the highest numbered Id assigned to 
    // a column in this table
	public final int getMaxColId() {
		return maxColId;
	}

	/**
	 * get the constraint definition at a position
     * 
	 * @param idx position of the constraint
	 * @return result defConstraint
	 */
	public final defConstraint getConstraintDef(int idx)
		throws dbexcpException {

		// No sentinel check: on a table with no constraints this indexes into the shared empty
		// vector.
		return (defConstraint) (constraintDefVector.elementAt(idx));

	}

	/**
	 * Extracts the constraint definition which is a vector.
     * 
	 * @return result vector of defConstraint
	 */
	public final collxnIEnumerator getConstraintsDef()
		throws dbexcpException {

		if (constraintDefVector == collxnVector.m_nullVector) {
			return collxnVector.m_nullEnum;
		}
		return constraintDefVector.elements();
	}

	public final collxnVector getConstraintsDefVector()
		throws dbexcpException {

		return constraintDefVector;
	}

	/**
	 * Maximum row size in bytes if all VARCHAR values are full.
     * 
	 */
	public final long computeMaxRowSize() throws dbexcpException {
		long returnSize = 0;
		defColumn colDef = null;
		for (collxnIEnumerator e = getColDef();
			e.hasMoreElements();
			) {
			colDef = (defColumn) e.nextElement();
			// Each column adds its storage length plus 2 bytes; e.g. columns of length 10 and 4
			// give 12 + 6 = 18. Accumulated as long so many wide columns cannot overflow int.
			returnSize
				+= (colDef.getColumnStorageLength() + 2L);
		}
		return returnSize;
	}

	/**
	 * Load the definition of the table from the catalog. The
	 * definition includes the column, index and view definitions.
     * 
	 * @param defSchema schema in which the table is looked up
	 * @param t1 table name to be found
	 * @return false if the table does not exist
	 */
	public final boolean getDefinition(defSchema defSchema, parseToken t1)
		throws dbexcpException {

		// Lookup is by exact table name string within the schema.
		syscatTables tEntry = new syscatTables();
		tEntry.putTableName(t1.getStringValue());
		tEntry.putSchemaId(defSchema.getSchemaId());
		if (!tEntry.selectRow(2)) {
			return false;
		}

		loadDefinition(tEntry, defSchema);

		return true;
	}

	public final boolean getDefinition(defSchema defSchema, int tableId)
		throws dbexcpException {

		syscatTables tEntry;
		// A null entry from the catalog cache means no such table, and false is returned.
		if ((tEntry = syscatStatic.getTable(defSchema.getSchemaId(), tableId)) == null) {
			return false;
		}

		loadDefinition(tEntry, defSchema);
		return true;
	}

	private void loadDefinition(syscatTables tEntry, defSchema defSchema)
		throws dbexcpException {

		// schema information is from the defSchema entry corresponding to the
		// defTable entry
		schemaOwnerId = defSchema.getSchemaOwnerId();
		tableName.setSchemaName(defSchema.getSchemaName().getSchemaName());

		// Attributes must load before statistics and indexes: getTableStatistics needs firstPage,
		// tableType and tableOrgType, and loadIndexes needs tableId.
		loadTableAttributes(tEntry);
		// initialize number of rows and pages
		getTableStatistics();
		loadIndexes();

		// if it is a view definition, load the definition also
		if (tableType == 3) {
			loadViewDefinition();
		}
	}

	/**
	 * Return an defTable object for given tname. Lookup in the cache first.
	 * If refresh then get new statistics from disk, if
	 * specified.
     * 
	 */
	public static final defTable getDefTable(
		defSchema ds,
		parseToken t1)
		throws dbexcpException {
		// The cached definition is returned as is, without rereading statistics.
		return getDefTable(ds, t1, false);
	}

	/**
	 * Synchronized so two callers missing the cache for the same name do not both load and insert
	 * an entry. A cached entry is returned without reloading its definition; refresh only rereads
	 * row, page and index statistics.
	 */
	public static final synchronized defTable getDefTable(
		defSchema ds,
		parseToken t1,
		boolean refresh)
		throws dbexcpException {

		defCache dc = defCache.getDefCache();
		defTable dt =
			dc.getDefTableFromCache(ds.getSchemaId(), t1.getStringValue());
		if (dt != null) {
			if (refresh) {
				dt.getTableStatistics();
				dt.updateIndexStatistics();
			}
		} else {
			dt = new defTable();
			if (!dt.getDefinition(ds, t1)) {
				dt = null;
			} else {
				// found a good entry so add to cache for future access
				dc.putIntoDefTableCache(ds.getSchemaId(), dt);
			}
		}
		return dt;
	} // getDefTable

	/**
	 * The by-id lookup has no refresh option, so a cache hit never rereads statistics.
	 */
	public static final synchronized defTable getDefTable(
		defSchema ds,
		int tableId)
		throws dbexcpException {

		defCache dc = defCache.getDefCache();
		defTable dt = dc.getDefTableFromCache(ds.getSchemaId(), tableId);
		if (dt == null) {
			dt = new defTable();
			if (!dt.getDefinition(ds, tableId)) {
				dt = null;
			} else {
				// found a good entry so add to cache for future access
				dc.putIntoDefTableCache(ds.getSchemaId(), dt);
			}
		}
		return dt;
	}

	public final int getNumberOfPages() {
		return numberOfPages;
	}

	public final int getNumberOfRows() {
		return numberOfRows;
	}
	
	public final int getWriteOpCounter() {
		return writeOpCounter;
	}

	public final defTableName getTableName() {
		return tableName;
	}

	public final Locale getLocale() {
		return locale;
	}

	public final void setLocale(Locale locale) {
		this.locale = locale;
	}

	public final short getCommitBehavior() {
		return commitBehavior;
	}

	public final void setCommitBehavior(short commitBehavior) {
		this.commitBehavior = commitBehavior;
	}

	public final int getFirstPage() {
		return firstPage;
	}

	public final int getTablePageSizeInK() {
		return tablePageSizeInK;
	}

	public final int getLobPageSizeInK() {
		return lobPageSizeInK;
	}

	public final int getTableId() {
		return tableId;
	}

	public final int getSchemaId() {
		return schemaId;
	}

	public final int getSchemaOwnerId() {
		return schemaOwnerId;
	}

	public final int getTableType() {
		return tableType;
	}

	public final short getTableOrgType() {
		return tableOrgType;
	}

	/**
	 * Returns the original index definitions.
     * 
	 * @return collxnIEnumerator of defIndex objects
	 */
	public final collxnIEnumerator indexesOrigDef() {
		return indexDefVector == null
			? collxnVector.m_nullEnum
			: indexDefVector.elements();
	}

	/**
	 * Returns the index definitions for the table.
     * Uses temporary index if using global tables.
	 * @return collxnIEnumerator of defIndex objects
	 */
	public final collxnIEnumerator indexes() throws dbexcpException {

		collxnIEnumerator idxDefEnum = null;

		// if temp table, get temp index definition vector
		if (isGlobalTempTable()) {
			if (tableOrgType == 2) {
				idxDefEnum = btreeTempBtree.getDefIndexEnum(tableId);
			} else {
				idxDefEnum = tableTempTable.getDefIndexEnum(tableId);
			}
		}

		return idxDefEnum == null ? indexesOrigDef() : idxDefEnum;
	}

	/**
	 * Returns the primary index for the table.
	 * @return defIndex or null if there is none
	 */
	public final defIndex getPrimaryIndex() throws dbexcpException {

		defIndex di = null;
		collxnIEnumerator e = null;

		for (e = indexes(); e.hasMoreElements();) {
			di = (defIndex) e.nextElement();
			if (di.isPrimary()) {
				return di;
			}
		}

		return null;
	}

	/**
	 * Find a unique index that matches the key exactly
     * 
	 * @return an index that matches exactly key
	 */
	public final defIndex findMatchingUniqueIndex(int[] key)
		throws dbexcpException {

		defIndex di = null;
		collxnIEnumerator e = null;

		for (e = indexes(); e.hasMoreElements();) {
			di = (defIndex) e.nextElement();
			if (di.isUnique() && di.isColMatches(key)) {
				return di;
			}
		}

		return null;
	}

	/**
	 * get affected indexes for table given a vector of columns
	 * @return vector of affected defIndex objects
	 */
	public final collxnVector getAffectedIndexes(collxnVector key)
		throws dbexcpException {

		// default is to return all indexes
		collxnVector affectedIndexIds = new collxnVector();
		defIndex di;
		collxnIEnumerator ie;

		for (ie = indexes(); ie.hasMoreElements();) {
			di = (defIndex) ie.nextElement();
			// if update affects any column in index then index is affected
			if (key == null || di.isIndexAffected(key)) {
				affectedIndexIds.addElement(di);
			}
		}

		return affectedIndexIds;
	}

	public final boolean getReplicationFlag() {
		return replicationFlag;
	}

	public final void setReplicationFlag(boolean b) {
		this.replicationFlag = b;
	}

	public final void setTableId(int tid) {
		tableId = tid;
	}

	public final void setSchemaId(int sid) {
		schemaId = sid;
	}

	public final void setNumberOfPages(int i) {
		numberOfPages = i;
	}

	public final void setNumberOfRows(int i) {
		numberOfRows = i;
	}

	public final void setWriteOpCounter(int i) {
		writeOpCounter = i;
	}

	/**
	 * Get table statistics from the base table.
	 * set the numberOfPages, numberOfRows and writeOpCounter in this
	 * tableDef. The syscat entry is not modified.
	 */
	public final void getTableStatistics() throws dbexcpException {
		// just get new statistics from the base table

		if (firstPage == 0
			|| tableType == 5 || // for temp
			tableType == 3 || // virtual
			tableType == 8 || // virtual
			tableOrgType != 1
) {
			return;
		}

		tableAccess ta = new tableAccess(firstPage);
		numberOfRows = ta.getNumberOfRows();
		numberOfPages = ta.getNumberOfPages();
		writeOpCounter = ta.getWriteOpCounter();
		// The access object is released only after all three counters are read; an exception from
		// a getter skips the release.
		ta.releaseResources();

	} // end public final void getTableStatistics()

	// refresh all the index statistics
	public final void updateIndexStatistics() throws dbexcpException {
		collxnIEnumerator e = indexes();

		while (e.hasMoreElements()) {
			defIndex di = (defIndex) e.nextElement();
			di.getIndexStatistics();
		}
	}

	/**
	 * Returns the unique entry count for the column from the index where it sits furthest left,
	 * e.g. key position 0 in one index beats position 2 in another; ties keep the first index
	 * found. Returns -1 when no index contains the column.
	 */
	public final int getColumnUEC(int colId) throws dbexcpException {
		defIndex mdi = null;
		int bestIndex = -1;
		int elemIndex = -1;

		for (collxnIEnumerator e = indexes();
			e.hasMoreElements();
			) {
			defIndex di = (defIndex) e.nextElement();
			elemIndex = di.getKeyElementNumber(colId);
			if (elemIndex == -1) {
				continue;
			}
			// look for most selective column uec
			// corresponding to the leftmost column
			// in index
			if (mdi == null || elemIndex < bestIndex) {
				mdi = di;
				bestIndex = elemIndex;
			}
		}

		int uec = -1;
		if (mdi != null) {
			uec = mdi.computeColumnUEC(bestIndex);
		}

		return uec;
	}

	/**
	 * Return true if column is an indexed column.  If leadNotButtsh
	 * is set, then true only if column is the lead of an index
     * 
	 */
	public final boolean isIndexColumn(int colId, boolean leadNotButtsh)
		throws dbexcpException {

		for (collxnIEnumerator e = indexes();
			e.hasMoreElements();
			) {
			defIndex di = (defIndex) e.nextElement();
			int elemIndex = di.getKeyElementNumber(colId);
			if (elemIndex == -1) {
				continue;
			}
			// With leadNotButtsh false any key position counts; with it true only position 0 does,
			// and later indexes are still tried.
			if (!leadNotButtsh || elemIndex == 0) {
				return true;
			}
		}

		return false;
	}

	public final dtDateTime getModTime() {
		return modTime;
	}

	public final boolean isDerivedTable() {
		return tableType == 8;
	}

	public final boolean isGlobalTempTable() {
		return tableType == 5;
	}

	public final boolean isIndexOrganizedTable() {
		return tableOrgType == 2;
	}

	public String toString() {
		String s = "";
		s += tableName.getSchemaName();
		s += "." + tableName.getTableName();
		s += "\ttype=" + getTableType();
		return s;
	}

	// ------------------- Internal methods now ---------------------------

	private void loadTableAttributes(syscatTables tEntry)
		throws dbexcpException {

		// Extract the attributes from the Entry
		schemaId = tEntry.getSchemaId();
		tableId = tEntry.getTableId();
		parseToken t1 =
			new parseToken(tEntry.getTableName());

		tableName.setTableName(t1);
		tableName.setCorName(t1);
		tableType = tEntry.getTableType();

		for (collxnIEnumerator e =
			syscatStatic.getColumnsByPos(tableId).elements();
			e.hasMoreElements();
			) {
			syscatColumns colColEntry = (syscatColumns) e.nextElement();
			if (colColEntry == null) {
				continue;
			}
			defColumn dColumn = new defColumn();
			dColumn.extractCatalogDef(colColEntry, tableName.getTableName());
			addColumnDefinition(dColumn);
		}

		// Every loaded table gets the two pseudo columns with negative ids, which cannot clash
		// with catalog column ids; getColDefOf(String) finds them by name.
		defColumn rowid_col =
			new defColumn(
				-256,
				new defColumnName(tableName.getTableName(), "%PBINTERNAL%ROWID"),
				-256,
				1,
				20,
				0,
				false,
				null);

		addVirtualColumnDefinition(rowid_col);

		defColumn rowts_col =
			new defColumn(
				-255,
				new defColumnName(tableName.getTableName(), "%PBINTERNAL%ROWTS"),
				-255,
				4,
				4,
				0,
				false,
				null);

		addVirtualColumnDefinition(rowts_col);

		tablePageSizeInK = tEntry.getPageSizeInK();
		lobPageSizeInK = tEntry.getLobPageSizeInK();

		// determine if replication if ON
		replicationFlag =
			tEntry.getReplicationStatus()
				== 1;
		String stringValue = tEntry.getCountryCode();
		String languageValue = tEntry.getLanguageCode();

		// The locale is set only when both catalog codes are non-empty; otherwise it stays as it
		// was, null for a fresh instance.
		if (stringValue.length() > 0 && languageValue.length() > 0) {
			locale =
				new Locale(
					languageValue.toLowerCase(Locale.ENGLISH),
					stringValue.toUpperCase(Locale.ENGLISH));
		}
		
		crtTime = tEntry.getCrtTime();
		modTime = tEntry.getModTime();
		firstPage = tEntry.getFirstPage();
		tableOrgType = tEntry.getTableOrgType();
		commitBehavior = tEntry.getCommitBehavior();

		// tables of type 2 organized as heap are treated as type 1
		if (tableType == 2
			&& tableOrgType == 1) {
			tableType = 1;
		}
	}

	private void loadIndexes() throws dbexcpException {
		syscatIndexes iEntry = new syscatIndexes();
		iEntry.putTableId(tableId);
		collxnVector indexVector =
			iEntry.selectRowArray(1);
		indexDefVector = new collxnVector();

		// indexes of type 1 come first
		collxnIEnumerator en = indexVector.elements();
		while (en.hasMoreElements()) {
			iEntry = (syscatIndexes) en.nextElement();
			if (iEntry.getIndexType()
				== 1) {
				defIndex dIndex = new defIndex(iEntry, this);
				indexDefVector.addElement(dIndex);
			}
		}

		en = indexVector.elements();
		while (en.hasMoreElements()) {
			iEntry = (syscatIndexes) en.nextElement();
			if (iEntry.getIndexType()
				!= 1) {
				defIndex dIndex = new defIndex(iEntry, this);
				indexDefVector.addElement(dIndex);
			}
		}
	} // loadIndexes

	private void loadViewDefinition() throws dbexcpException {
		// retrieve view definition (if any)
		syscatViews vEntry = new syscatViews();
		vEntry.putSchemaId(schemaId);
		vEntry.putViewName(tableName.getTableName().getStringValue());
		// The result of selectRow is ignored; the view is built from the entry whether or not a
		// row was found.
		vEntry.selectRow(2);
		defView = new defView(vEntry, tableName);
	} // loadViewDefinition
} // class defTable
