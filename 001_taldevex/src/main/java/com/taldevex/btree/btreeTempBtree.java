package com.taldevex.btree;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ctable.ctableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.dt.dtNumber;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.ref.refTable;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTempTables;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableITempTable;
import com.taldevex.table.tableTempTable;
import com.taldevex.transxn.transxnBase;

import java.util.Locale;

/**
 * Holds metadata for one temp btree.
 *
 * This class is used to support temporary tables. Temp tables are local
 * to a session.
 */

public class btreeTempBtree implements tableITempTable {

	/**
	 * The table access object of the temp table, if any.
	 */
	private tableAccess tableAccess = null;

	/**
	 * Control page id of the btree; -1 once the btree is dropped.
	 */
	private int controlPageId = -1;
	private boolean closed = false;
	private int txnId = 0;
	private btreeIndex btreeIndex;

	/**
	 * Page size used for temp btrees on read-only media: -1 when not used,
	 * 0 until a new page size has been created.
	 */
	private static int s_pageSizeOverride = -1;

	/**
	 * This flag requests log suppression for the temp btree.
	 */
	private boolean logOff = true;
	private collxnVector indexes;
	private collxnVector defIndexes;

	static {
		// Runs once per class load. On read-only media every temp btree then uses one shared page
		// size, created the first time one is needed.
		if (cacheManager.getCacheManager().isReadOnlyMedia() == true) {
			s_pageSizeOverride = 0;
		}
	}



	/**
		Creates a temp btree without a table.
	*/
	public btreeTempBtree() throws dbexcpException {
		// Defaults: one key column, page size 0 and a primary btree.
		createBtree(1, 0, true);	
	}
	
	/**
		Creates a temp btree without a table.
	*/
	public btreeTempBtree(int keyColumnCount, int indexPageSize, boolean isPrimary)
		throws dbexcpException {
		createBtree(keyColumnCount, indexPageSize, isPrimary);	
	}
	
	public btreeTempBtree(int keyColumnCount, int indexPageSize, boolean isPrimary,
		tableAccess tableAccess) throws dbexcpException {
		this.tableAccess = tableAccess;
		createBtree(keyColumnCount, indexPageSize, isPrimary); 
	}

	/**
		creates the btree.
	*/
	public void createBtree(int keyColumnCount, int indexPageSize, boolean isPrimary)
		throws dbexcpException{


		// The override is -1 when not in use. At 0 a page size is created once and stored, and
		// every later createBtree reuses it.
		if (s_pageSizeOverride >= 0) {
			if (s_pageSizeOverride == 0) {
				s_pageSizeOverride = tableTempTable.createNewPageSize();
			}
			indexPageSize = s_pageSizeOverride;
		}

		btreeCreate tempBtree = new btreeCreate(isPrimary);


		session currentSession = sessionManager.getSessionManager().getCurrentSession();
		transxnBase currTxn = currentSession.getCurrentTransaction();

		
		// Paired with endTopAction() in the finally block, so the top action ends even if create
		// fails.
		currTxn.setTopAction();

		try {

            // logging is suppressed for a commit behavior below 2
            logOff = getCommitBehavior() < 2;


			tempBtree.create(keyColumnCount, indexPageSize);

			controlPageId = tempBtree.getPageId();
			txnId = currTxn.getTransactionId();
			if (tableAccess != null) {
				// set the key column types from the primary index
				setControlPageTypes(tableAccess.getRefTable().getTableDef().getPrimaryIndex());
				tableAccess.setControlPageId(controlPageId);
				tableAccess.setTempTable(this);

                // global temp tables are not locked here
				if (!tableAccess.isGlobalTempTable()) {
					// A global temp table takes no table lock here. lockTable() can still take one
					// later.
					tableAccess.getTableLock((byte) 6, currTxn);
				}
				tableAccess.setLogOff(logOff);
			}

            // register this temp table with the session
            currentSession = sessionManager.getSessionManager().getCurrentSession();
			currentSession.addTempTable(this);
            String errorMessage;

            if (cacheManager.getCacheManager().isReadOnlyMedia() == false) {
                // The catalog name is "BTREE" plus the control page id. dropAllBtrees() picks
                // entries out by that prefix.
                syscatTempTables tmpTt = new syscatTempTables("BTREE" + Integer.toString(controlPageId), controlPageId);
                if (tmpTt.insertRow(false) == false) {
                    // This error could be thrown if two temp tables are created with the same control page id
                    errorMessage = " Error in create temporary btree. Attempting to create  a btree with control page id "
                        + controlPageId + " that already exists.";
                  
                    // insertRow() returning false means the name is already in the catalog. That
                    // fails the create with error 25033.
                    dbexcpException dbex = new dbexcpException(
                        25033,
                        " Two temporary indexes attempted to use the same control page");
                          
                    sessionManager.getSessionManager().printErrorInfo(errorMessage, dbex);
                    throw dbex;
                }
            }
            
		} finally {
			currTxn.endTopAction();
		}

		// Reached only if the top action block did not throw, so a failed create leaves btreeIndex
		// null.
		this.btreeIndex = new btreeIndex(this.controlPageId);
		btreeIndex.setLogOff(logOff);
		
	}

	/**
	return the control page id
	*/
	public int getControlPageId() {
		return controlPageId;
	}

	/**
	drops the temp btree and marks it dropped.
	*/
	public void dropTable(transxnBase currTxn) throws dbexcpException {

		// Dropping again is a no-op once controlPageId is -1.
		if (controlPageId == -1) {
			return;
		}

		
		btreeCreate tempBtree = new btreeCreate(controlPageId);
		cacheCorePage p = null;

		currTxn.setTopAction();
		try {

            if (cacheManager.getCacheManager().isReadOnlyMedia() == false) {
                String tableName = "BTREE" + Integer.toString(controlPageId);
                syscatTempTables tmpTt = new syscatTempTables(tableName, 0);
                // The catalog row is removed before the pages are dropped. On read-only media no
                // row was written, so none is deleted.
                tmpTt.deleteRow(false);
            }

			// latch the control page of this index
			p = btreeStatic.getControlPage(controlPageId);
			// The control page stays latched during dropInstant(). It is released only after the
			// top action ends.
			p.getLatch((byte) 2);

			tempBtree.dropInstant();

		} finally {
			currTxn.endTopAction();
			if (p != null) {
				p.releaseLatchAndPage();
			}
		}
		// Reached only when the drop did not throw, so a failed drop can be retried.
		controlPageId = -1;
	}

	/**
		Drops all temp btrees listed in the catalog.
	*/
	public static void dropAllBtrees() throws dbexcpException {

		syscatTempTables st = null;
		collxnIEnumerator tempNamesEnum = syscatStatic.getTempTables();
		while (tempNamesEnum.hasMoreElements()) {
			st = (syscatTempTables) tempNamesEnum.nextElement();
			// only drop the entries for temp btrees
			if (st.getTableName().startsWith("BTREE")) {
				// The catalog row is deleted before the btree is dropped. With recovery.skip set,
				// any exception from the drop is ignored and the loop goes on.
				st.deleteRow(false);
				// with recovery.skip set, failures to drop are ignored
				if (sessionManager.getCurrentDatabase().getDbProps().getBooleanValue("recovery.skip") == true) {
					try {
						btreeCreate btree = new btreeCreate(st.getControlPageId());
						btree.drop();
					} catch (Exception e) {}
				} else {
					btreeCreate btree = new btreeCreate(st.getControlPageId());
					btree.drop();
				}
			}
		}
	}

    /**
     * Closes this temp table, freeing its metatdata.
     * This method is idempotent.
     */
    public void close() {
		// A second call returns at once.
		if (closed) {
			return;
		}
		closed = true;
		
		// Close aux temp indexes
		if (indexes != null) {
			// Aux index btrees are closed before this table's lock and resources are released.
			for (int i = 0; i < indexes.size(); i++) {
				btreeTempBtree btreeTempTable = (btreeTempBtree) indexes.elementAt(i);
				btreeTempTable.close();
			}
		}
		
		// release the table lock and resources of the table access
		if (tableAccess != null) {
			tableAccess.releaseTableLock();
			// Errors while releasing resources are ignored so the session still gets told about
			// the close.
			try {
				tableAccess.releaseResources();
			} catch (dbexcpException e) {
				//ignore
			}
		}
		
		// this may get called when session is closed.
		session currentSession = sessionManager.getSessionManager().getCurrentSession();
		// The current session can be null while sessions close. Then only the local cleanup runs.
		if (currentSession != null) {
			currentSession.closeTempTable(this, logOff);
		}
	}

    /**
	 * Gets the table lock on this table.
	 */
	public boolean lockTable(transxnBase txn, byte lockMode) throws dbexcpException {
		// Without table access there is nothing to lock, and the call reports success.
		if (tableAccess != null) {
			return tableAccess.getTableLock(lockMode, txn);
		}
		return true;
	}

    /** 
     * This method returns the transaction ID of the transaction
     * that created this temp table.
     */
	public int getTxnId() {
		return txnId;
	}

	public int getTableType() {
		return 2;
	}

	public int getTableId() {
		if (tableAccess != null) {
			return tableAccess.getRefTable().getTableId();
		}
		// -1 when the btree has no table access.
		return -1;
	}

	/**
		Sets the type of a key column in the control page.
	*/
	public void setType(int type, int columnIndex) throws dbexcpException {
		btreeControlPage cp = btreeStatic.getControlPage(controlPageId);
		cp.prepareForModify();
		cp.setType(type, columnIndex);
		cp.releasePage();
	}

	public void setLocale(java.util.Locale locale) throws dbexcpException {
		btreeControlPage cp = btreeStatic.getControlPage(controlPageId);
		cp.prepareForModify();
		cp.setLocale(locale);
		cp.releasePage();
	}



	public btreeIndex getBtreeIndex() {
		return btreeIndex;
	}

	public boolean getLogOff() {
		return logOff;
	}

	/**
	 * Call only after createBtree() has set btreeIndex.
	 */
	public void setLogOff(boolean logOff) {
		this.logOff = logOff;
		btreeIndex.setLogOff(logOff);
	}

	public void setControlPageTypes(defIndex index) throws dbexcpException {
		for (int i = 0; i < index.getNumberOfKeyColumns(); i++) {
			setType(index.getSQLDataTypeForElement(i), i);
		}
		setLocale(index.getLocale());
	}
	
	public int getCommitBehavior() {
		// 0 when there is no table access, which keeps logging off (see createBtree).
		return tableAccess == null ? 0 : (int)tableAccess.getRefTable().getTableDef().getCommitBehavior();
	}

    public boolean isGlobalTempTable() {
        return (tableAccess == null ? false : tableAccess.isGlobalTempTable());
    }
    
	public boolean isClosed() {
		return closed;
	}
	
	/**
		Checks whether the tree has been dropped.
	*/
	public boolean isDropped() {
		if (controlPageId == -1) { 
			return true;
		}
		return false;
	}
	/**
	 * Returns null when the current session holds no temp table with this id.
	 */
	public static btreeTempBtree getTempTableInstance(int tableId) {
		session currentSession = sessionManager.getSessionManager().getCurrentSession();
		btreeTempBtree tempBtree = (btreeTempBtree) currentSession.getTempTable(tableId);
		return tempBtree;
	}
	
	/**
	 * Each session gets at most one btree per global temp table. It is created on first use and
	 * reused after that.
	 */
	public static void instantiateGlobalTempTable(tableAccess tableAccess) throws dbexcpException {
		int tableId = tableAccess.getRefTable().getTableId();
		btreeTempBtree tempBtree = btreeTempBtree.getTempTableInstance(tableId);
		if (tempBtree == null) {
			defIndex primaryIndex = tableAccess.getRefTable().getTableDef().getPrimaryIndex();
			tempBtree = new btreeTempBtree(primaryIndex.getNumberOfKeyColumns(), 
				primaryIndex.getIndexPageSize(), true, tableAccess);
			tempBtree.setAutoincrementColumn();
			tempBtree.buildIndexes();
		} else {
			tableAccess.setTempTable(tempBtree);
			tableAccess.setControlPageId(tempBtree.getControlPageId());
			tableAccess.setLogOff(tempBtree.getLogOff());
		}
	}
	
	/**
		Returns the index definitions of the temp table of the session, if any.
	*/
	public static collxnIEnumerator getDefIndexEnum(int btreeIndexId) 
		throws dbexcpException {
		// null when the session has no such temp table or no index definitions for it.
		collxnIEnumerator defIndexEnum = null;
		btreeTempBtree tempBtree =btreeTempBtree.getTempTableInstance(btreeIndexId);
			
		if (tempBtree != null && tempBtree.defIndexes != null) {
			defIndexEnum = tempBtree.defIndexes.elements();
		}
		return defIndexEnum;
	}
	
	public collxnVector getIndexVector() throws dbexcpException {
		return indexes;
	}
	
	public collxnVector getDefIndexVector() throws dbexcpException {
		return defIndexes;
	}
	
	public void setDefIndexVector(collxnVector defIndexes) throws dbexcpException {
		this.defIndexes = defIndexes;
	}

    /**
	 * Get a page size 1 greater than the maximum page size,
	 * add this new page size to the catalog and return it
	 */
	public static int createNewPageSize() throws dbexcpException {
		// Example: if the largest page size in use is 16, 17 is registered and returned.
		int pageSize = fileIdMapManager.getFileIdMapManager().getMaxPageSize() + 1;
		// register the new page size
		fileIdMapManager.getFileIdMapManager().addPageSizeToCatalog(pageSize, false);
		return pageSize;
	}

	public void setAutoincrementColumn() throws dbexcpException {
		refTable refTable = tableAccess.getRefTable();
		collxnVector colVec = refTable.getTableDef().getColumnDefVector();
		for (int i = 0; i < colVec.size(); i++) {
			defColumn colDef = (defColumn) colVec.elementAt(i);
			// Only the first identity column is set up. When it has no start value, both start and
			// delta are passed as null.
			if (colDef.isIdentity()) {
				dtNumber identityDelta = null;
				dtNumber startValue = colDef.getIdentityStart();
				if (startValue != null) {
					identityDelta = colDef.getIdentityDelta();
				} 
				ctableCommand cmd = new ctableCommand();
				cmd.setIdentityStartValue(startValue);	
				cmd.setIdentityDeltaValue(identityDelta);	
				cmd.initializeIdentity(controlPageId, refTable);	
				break;
			}
		}
	}

	/**
	 * Precondition: tableAccess is set. Existing vectors are emptied and reused, so calling this
	 * again does not stack entries.
	 */
	private void buildIndexes() throws dbexcpException {
		if (indexes != null) {
			indexes.removeAllElements();
			defIndexes.removeAllElements();
		} else {
			indexes = new collxnVector();
			defIndexes = new collxnVector();
		}
		defTable defTable = tableAccess.getRefTable().getTableDef();
		collxnIEnumerator indexDefEnum = defTable.indexesOrigDef();
		while (indexDefEnum.hasMoreElements()) {
			defIndex auxIndex = (defIndex)indexDefEnum.nextElement();
			syscatIndexes indexRow = auxIndex.getCatalogDef();
			// look up the catalog row of the index
			syscatIndexes iRow = new syscatIndexes();
			iRow.putTableId(defTable.getTableId());
			iRow.putIndexName(indexRow.getIndexName());
			iRow.selectRow(2);
			// The primary index maps to this btree's own control page. It gets a definition but no
			// separate btree.
			if (auxIndex.isPrimary()) {
				defIndex primaryIndex = 
					new defIndex(iRow,defTable, getControlPageId());
				defIndexes.addElement(primaryIndex); 
				continue;
			}
			// create a temp btree for this index
			btreeTempBtree indexTempTable = new btreeTempBtree(auxIndex.getNumberOfKeyColumns(),
				auxIndex.getIndexPageSize(), false);
			// Aux index btrees follow this table's log setting, not their own default.
			indexTempTable.setLogOff(logOff);
			indexTempTable.setControlPageTypes(auxIndex);
			indexes.addElement(indexTempTable); 
			
			defIndex defIndex = 
				new defIndex(iRow,defTable, indexTempTable.getControlPageId());
			defIndexes.addElement(defIndex); 
		}
	}


    
}
