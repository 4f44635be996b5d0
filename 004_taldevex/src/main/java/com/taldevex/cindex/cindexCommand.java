package com.taldevex.cindex;

import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreeKey;
import com.taldevex.btree.btreeLog;
import com.taldevex.btree.btreeSortedCreate;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.defCache;
import com.taldevex.def.defISchemaObjectName;
import com.taldevex.dt.dtDateTime;
import com.taldevex.exp.expColumn;
import com.taldevex.lock.lockConstants;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.sortISpecification;
import com.taldevex.sort.sortQuickExternal;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatIndexKeys;
import com.taldevex.syscat.syscatIndexes;
import com.taldevex.syscat.syscatIxColList;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;

import java.text.Collator;
import java.util.Locale;

/**
 *
 * CINDEXCOMMAND
 * This class represents the create index statement.
 * For the index creates on a populated table this
 * class builds the all the requiered data layout and 
 * commits them to the disk.
 * This class also implments the 'ALLOW DUPLICATE' feature.
 */

public class cindexCommand extends commandDDL {

	private defISchemaObjectName	m_IndexName;
	private refTable		m_Table;
	private collxnVector		m_ColumnVector;
	private int			m_IndexType;
	private int			m_IndexOrgType;
	/* index page size in Kb */
	private int			m_IndexPageSize = 0;

	// Constructor : Setup the Data Members.

	public cindexCommand() {

		m_ColumnVector = new collxnVector();	
	}

	/* Set Index Type */
	public final void setIndexType(int val) {

		m_IndexType = val;
	}

	/* Set Index Organization Type */
	public final void setIndexOrgType(int val) {

		m_IndexOrgType = val;
	}

	public final void setIndexPageSize(int pagesize) {

		m_IndexPageSize = pagesize;
	}

	// Method To Execute.

	public void execute() throws dbexcpException {

		// Define the Objects.

		collxnIEnumerator	colEnums	= null;
		tableRow			row;
		btreeSortedCreate	bCreate;  	
		tableAccess			tAccess		= null;
		collxnIEnumerator 	iEnum		= null;		
		btreeKey			entry, lastEntry;
		sortISpecification	sort		= null;
		entry						= null;
		lastEntry					= null;
		boolean ascOnTable;

		// Execute the Super Class First.

		super.execute();

		// Get the Memory Manager and Make Sure It Permits a Create Index.

		getCacheManager().checkRestrictedVersionSize();

		try {
			// Check for system table
			if (m_Table.getTableDef().getTableType() == 3)
			{
				throw new dbexcpException(dbexcpException.dbexcpViewNotAllowed);
			}

			tAccess = m_Table.getTableAccess();
			tAccess.getTableLock(lockConstants.LOCK_SHARE,
									   getCurrentTransaction());

			// Assign the Primary Table Row From the Reference.

			row = m_Table.getRow();
			colEnums = m_Table.elements();
			
			// Check To See If the Index Already Exists	
			if (indexExists())
			{
				Object[] dta = {
		 			m_Table.getSchemaName().getStringValue(),
		 			m_Table.getTableName().getStringValue(),
					m_IndexName.getObjectName().getStringValue(),
				};
				throw new dbexcpException
					(dbexcpException.dbexcpIndexExists,dta);
			}

			// Check For Duplicate Feature Nec
			if (dbgaProperties.getPropertyIndexAvoidDuplicate() && 
					isDuplicate()) {
				Object[] dta = {
		 			m_Table.getSchemaName().getStringValue(),
		 			m_Table.getTableName().getStringValue(),
					m_IndexName.getObjectName().getStringValue(),
				};
				dbexcpException dbex = new dbexcpException
							(dbexcpException.dbexcpSimilarIndexExists,dta);
				sessionManager.getSessionManager().getCurrentSession().
					addSQLStatementWarning(dbex);
				return;
			}

			// Start at one byte so the divisor used for the batch size below is never zero, even
			// with no index columns.
			int		RowWidthInBytes = 1;// 1 byte of overhead

			// Add up the length of the index columns
			collxnIEnumerator widthEnums = m_Table.elements();

			// Only possible if the table has a row to evaluate against
			if (widthEnums.hasMoreElements()) {
				widthEnums.nextElement();

				collxnIEnumerator ixEnum = m_ColumnVector.elements();

				while (ixEnum.hasMoreElements()) {
					cindexColumn ixCol = (cindexColumn)ixEnum.nextElement();
					expColumn col = ixCol.getIndexColExp();
					col.getTypeChecker().typeCheck(col);
					col.evaluate();
	
					// calculate the length of this field and add to total
					RowWidthInBytes = RowWidthInBytes + 
						(int)((double)col.getColumnRef().getRefDefColumn().
						getColumnLength() * cindexConstants.CINDEX_COLUMN_SIZE_FACTOR);
					
				}
			}
			widthEnums.releaseResources();

			// Determine the number of rows we will be able to put in
			// memory at one time
			int		nRowsPerSortBatch = 1024 *
				dbgaProperties.getPropertiesSortSize()/RowWidthInBytes;
			
			// Read has Header flag
			boolean	hasBufferHeader = !getCacheManager().isNewMedia();

			// use an external quick sort
			sort = new sortQuickExternal();
			// open it
			sort.sortOpen(m_Table.getNumberOfRows(), nRowsPerSortBatch);

			// add requested page size to the catalog
			addPageSizeToCatalog(m_IndexPageSize, getCurrentTransaction());

			// create a sorted key BTREE index
			bCreate = new btreeSortedCreate(m_IndexPageSize);

			// Iterate through the table adding keys to the sort.
			Collator	collator = null;

			// find the language
			Locale	lang = m_Table.getTableDef().getLocale();

			// create collator if we have a language
			if(lang != null) {
				collator = Collator.getInstance(lang);
			}

			while (colEnums.hasMoreElements()) {
				colEnums.nextElement();

				// Iterate through each column in the index and construct
				// and # index key.
				collxnIEnumerator keyColEnums = m_ColumnVector.elements();

				// Construct Key
				entry = new btreeKey();

				while(keyColEnums.hasMoreElements()) {
					cindexColumn tcol = 
						(cindexColumn)keyColEnums.nextElement();

					expColumn col = tcol.getIndexColExp();

					col.getTypeChecker().typeCheck(col);
					col.evaluate();

					bufferRange	brange =
						col.getData().getBufferRange();

					// Set collators
					switch (col.getSQLDataType()) {
						case 1 :	// CHAR
						case 12 :	// VARCHAR
							brange.setCollator(collator);
					}

					// See if we need to complement the value if it is
					// a descending sort
					if (tcol.getSortType() == cindexConstants.CINDEX_DESCENDING) {

						// make copy of the column before modifying
						brange = brange.makeCopyAndCompliment();
					}

					// if value is null, make it a zero-length string
					if (brange.isNull() && hasBufferHeader) {
						brange.setNull(false);
						brange.setLength(0);
					}

					// put the value in the key
					entry.addBufferElement(brange);
				}

				// put row address in the entry
				entry.addBufferElement(row.getRowPointer());

				// construct & setup the entry
				entry.extractKey();

				// add the key to the sort
				sort.sortAddKey(entry);

				entry = null;
			}

			int	numberOfIndexColumns = m_ColumnVector.size();

			// One selectivity counter per index column, filled while walking the sorted keys.
			int[]	sf = new int[numberOfIndexColumns];

			// sort the keys
			sort.sortGo();
			
			// get a key enumerator in ascending order of sort
			
			if(m_IndexOrgType == cindexConstants.CINDEX_CLUSTERED_BTREE) {
				ascOnTable = true;
			}
			else {
				ascOnTable = false;
			}
			
			iEnum = sort.sortKeysAscending();

			// put them into the btree
			
			// compare each of the keys to determine if they are
			// unique and also calc the sf
			while(iEnum.hasMoreElements()) {
				btreeKey key = (btreeKey)iEnum.nextElement();

				if(null == lastEntry) {
					// only the first time
					for (int i = 0; i < numberOfIndexColumns; i++) {
						sf[i] = 1;
					}

				} else {
                    // compare keys based upon the length of the table
					// index
					int nPosCompare =
						lastEntry.compareToAndIndex(key,hasBufferHeader);

					// Keys equal in every index column are rejected only for primary or unique
					// indexes, and only when the key is not null, so several null keys are
					// allowed.
					if (nPosCompare > numberOfIndexColumns && !key.isNull(ascOnTable)) {
						if ((m_IndexType == cindexConstants.CINDEX_PRIMARY) ||
							(m_IndexType == cindexConstants.CINDEX_UNIQUE)) {

							throw new dbexcpException(dbexcpException.dbexcpDuplicateRow);
						}
					} else {

						int nCompare =
							Math.abs(nPosCompare)-1;

						// increment sf for each compared column
						for (int i = nCompare; i < numberOfIndexColumns; i++) {
							sf[i]++;
						}
					}
				}

				// remember the key for the next comparison
				lastEntry = key;
				
				// put key in the btree
				bCreate.addKey(key);
			}

			// get the control page
			btreeControlPage controlPage = bCreate.getControlPage();

			// fill it with sf values
			controlPage.prepareForModify();
			// The control page keeps counters and SQL types per column, in index column order.
			controlPage.setSFColCount(numberOfIndexColumns);
			for (int i = 0; i < numberOfIndexColumns; i++) {
				controlPage.setSF(sf[i], i);
			}

			// set locale if we have one
			if(lang != null) {
				controlPage.setLocale(lang);
			}

			controlPage.setTypeColCount(m_ColumnVector.size());

			for (int i = 0; i < m_ColumnVector.size(); i++) {
				cindexColumn tcol = (cindexColumn)m_ColumnVector.elementAt(i);

				expColumn col = tcol.getIndexColExp();

				int type = 
					col.getSQLDataType();

				controlPage.setType(type, i);

			}

			btreeLog indexLog = new btreeLog();

			// The redo log records the same counters, types and locale written to the control
			// page.
			indexLog.writeCPRedoLog(controlPage, sf, 
				controlPage.getTypeList(), lang);

			controlPage.releasePage();

			// close the sort
			sort.sortClose(); 
			sort = null;

			// register the index with the table
			bCreate.endSortedKeyCreate();		

			// update2disk the system catalogs
			updtSysCatalogs(bCreate.getControlPageId());

			// put the alter flag is true 
			// so that we can update the search info
			// in the cache with the new index info if 
			// rollback occurs.
			getCurrentTransaction().setAlterFlag(true);

		}	// try
		finally {
			if(colEnums != null)
				colEnums.releaseResources();
			if(tAccess != null)
				tAccess.releaseResources();
				
			// The lock taken after tAccess was set is released even if creation failed.
			if (null != tAccess)
			{
				tAccess.releaseTableLock();
			}	
			if(iEnum != null)
				iEnum.releaseResources();
			// a failed build still deletes the sort's temporary files
			if(sort != null)
				sort.sortClose();
		}
	}	// execute()

	// Add Column.

	void addColumn(cindexColumn col) {

		m_ColumnVector.addElement(col);
	}

	// Method To Get Command Id.

	public int getCommandId() {

		return commandConstants.CINDEX;
	}

	// Method To Get the Index Name.

	public defISchemaObjectName getIndexName() {

		return m_IndexName;
	}

	// Method To Set the Index Name.

	public void setIndexName(defISchemaObjectName name) {

		m_IndexName = name;
	}

	// Method To Set the Table.

	public void setTable(refTable table) {

		m_Table = table;
	}

	private boolean indexExists() throws dbexcpException {
	
		syscatIndexes indxs = new syscatIndexes();
		indxs.putTableId(syscatStatic.getTableId(m_Table.getSchemaName().
			getStringValue(),m_Table.getTableName().getStringValue()));
		indxs.putIndexName(m_IndexName.getObjectName().getStringValue());

		// Looks up an existing index of this name on the same table.
		if (indxs.selectRow(2)) {
			return true;
		} else
			return false;
	}	

	/**
	 * True when the table already has an index on the same columns, directions and positions whose
	 * type value is no greater than this one (1 primary, 2 unique, 4 duplicates allowed).
	 */
	private boolean isDuplicate() throws dbexcpException {

		syscatIndexes	table_indx;
		collxnIEnumerator		enum_ctrs;
		cindexColumn	indx_col;
		short			column_position;

		syscatIndexes table_indxslist = new syscatIndexes();
		syscatIxColList table_indxcols = new syscatIxColList();
		table_indxslist.putTableId(syscatStatic.getTableId(m_Table.getSchemaName().
												getStringValue(),m_Table.getTableName().getStringValue()));

		syscatIxColList indxcols = new syscatIxColList();
		column_position = 0;

		for(enum_ctrs = m_ColumnVector.elements(); 
			enum_ctrs.hasMoreElements(); column_position++) {

			indx_col = (cindexColumn)enum_ctrs.nextElement();

			indxcols.addIxCol((short)indx_col.getIndexColExp().getColumnId(),
						      (byte)indx_col.getSortType(),
				  	          column_position);

		}

		collxnIEnumerator tableIndxes = table_indxslist.selectRowArray(1).elements();

		while(tableIndxes.hasMoreElements()) {
			table_indx = (syscatIndexes)tableIndxes.nextElement();

			table_indxcols.extractData(table_indx.getColListBuf());

			if(table_indxcols.equals(indxcols)) {
				if(m_IndexType >= table_indx.getIndexType()) {
					return true;
				}
			}
		}

		return false;

	}

	private void updtSysCatalogs(int indx_cp_id ) 
		throws dbexcpException {

		int			indexId;
		short			column_position;
		short			colId;
		byte			sfIsAsc;
		cindexColumn	tcol;
		collxnIEnumerator		EnumColumn;

		// -----
		// database wrapper objects to sys catalogs
		syscatIndexes syscatIndxs = new syscatIndexes();
		syscatIxColList	columnslist = new syscatIxColList();
		// ----

		int key = syscatStatic.getTableId(
						m_Table.getSchemaName().getStringValue(),
						m_Table.getTableName().getStringValue());

		// update the catalog table
		syscatIndxs.putTableId(key);
		syscatIndxs.putIndexName(m_IndexName.
						getObjectName().getStringValue());

		// get a sys catalog id to be attached to the index as id
		indexId = syscatHeaderPageStatic.incrementNextSystemCatalogId();

		syscatIndxs.putIndexId(indexId);
		syscatIndxs.putIndexSchemaId(
				syscatStatic.getSchemaId(m_IndexName.getSchemaName().
										 getStringValue()));
		syscatIndxs.putIndexOrgType(m_IndexOrgType);
		syscatIndxs.putFirstPage(indx_cp_id);
		syscatIndxs.putIndexType(m_IndexType);
		syscatIndxs.putIndexPageSize(m_IndexPageSize);

		syscatIndexKeys ixkColMgr = new syscatIndexKeys();

		ixkColMgr.putTableId(key);
		ixkColMgr.putIndexId(indexId);

		// get index columns
		EnumColumn = m_ColumnVector.elements();

		// iterate through and write to catalogs
		column_position = 0;
		for(; EnumColumn.hasMoreElements(); column_position++ ) {
			tcol = (cindexColumn)EnumColumn.nextElement();

			colId = (short)tcol.getIndexColExp().getColumnId();

			sfIsAsc = (byte)tcol.getSortType();

			columnslist.addIxCol(colId, sfIsAsc, column_position);

			ixkColMgr.putColumnId(colId);
			ixkColMgr.putSortDirection(sfIsAsc);
			ixkColMgr.putPosition(column_position);
			ixkColMgr.insertRow();
		}

		// write data to the disk
		syscatIndxs.putColListBuf(columnslist.constructBuf());
		syscatIndxs.putCrtTime(dtDateTime.getCurrentTimestamp());
		syscatIndxs.insertRow();

		// The cached table definition is dropped so later statements see the new index.
		defCache.removeFromDefTableCache(
			syscatStatic.getSchemaId(
				m_Table.getSchemaName().getStringValue()),
			syscatIndxs.getTableId());

	}

	// Method To Get Cache Manager.	

	private cacheManager getCacheManager() {

		return cacheManager.getCacheManager();
	}

	// Method To Get Session Manager.	

	private sessionManager getSessionManager() { 

		return sessionManager.getSessionManager();
	}
}
