package com.taldevex.table;

import com.taldevex.btree.btreeKey;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.lob.lobPage;
import com.taldevex.ref.refTable;
import com.taldevex.spmgr.spmgrStatic;
import com.taldevex.sprel.sprelManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;
import com.taldevex.latch.latchConstants;

/**
 * This is a facade that manages the table row pages on behalf
 * of the caller including calls to its own tableIndexMap object
 * and auxiliary objects.
 * <p>
 * A drop table deletes the entire table including its table
 * control page.
 * <p>
 *
 */
public class tableAccess implements cacheConstants
{
	// field size table
	private static collxnHashtable m_MaxFieldSizeTable = new collxnHashtable();

	/**
	 * The table access relies on a separate tableControlPage to get a
	 * handle on the table row pages. The link to the tableControlPage
	 * is stored in the m_ControlPage field. Note that a release control 
	 * and page must be issued by the client for the tableControlPage 
	 * to be subsequently invalidated.
	 */
	private tableControlPage m_ControlPage = null;
	
	/**
	 * Control page id
	 */
	private int m_ControlPageId = 0;
	
	/**
	 * Handle to this tableAccess' enumerator, if any.
	 */
	private tableIScanEnum m_Enumerator = null;

	/**
	 * Handle to this tableAccess' index map, if any.
	 */
	private tableIndexMap m_IndexMap = null;

	/**
	 * Insert group.
	 */
	private tableRowPageGroup m_InsertGroup = null;

	/**
	 * Not thread-safe.
	 */
	private tableRow m_Row = null;
	
	/**
	 * Row Del Update flag.
	 */
	private boolean m_RowDelUpd = false;

	/**
	 * Row group of the row last read by getRow(tableRowPointer, tableRow); kept until the next
	 * such read or releaseResources, since the row's fields refer to its pages.
	 */
	private tableRowPageGroup m_DirectRowGroup = null;

	/**
	 * Current lock grant status of the table access
	 */
	private int m_LockGrantStatus;

	/**
	 *Replication flag for the row pages
	 */
	private boolean m_ReplicationFlag = false;
	
	/**
	 * Logging need by the TableAccess.
	 */
	private boolean m_LogOff = false;

	/**
	 * The refTable referred internally during query compile.
	 * Not thread-safe.
	 */
	private refTable m_RefTable = null;
	
	/**
	 * Constructor.
	 */
	public tableAccess()
	{
	}

	/**
	 * Constructor.
	 */
	public tableAccess(int controlPageId)
	{
		m_ControlPageId = controlPageId;
	}

	/**
	 * Creates a row table and the associated pages using the same
	 * spanning space. The cursor to this tablePage is closed after 
	 * the call.
	 *
	 * @param base transaction base.
	 * @param nearPageId near page id.
	 * @param lobNearPageId near lob page id.
	 *
	 * @return page id of the control page mapped to the row table.
	 */
	public int createTable(transxnBase base, int nearPageId, int lobNearPageId)
		throws dbexcpException
	{
		// The control page is allocated near nearPageId. Its id must be stored before the lock
		// call below, because table locks are keyed by m_ControlPageId.
		tableControlPage controlPage = (tableControlPage)
			spmgrStatic.allocatePage(tableStatic.m_TableControlPageFactory, nearPageId, 
			false);

		m_ControlPageId = controlPage.getPageId();

		// lock table
		getTableLock((byte) 5, base);

		// initialize table control page etc.
		controlPage.initialize();

		// allocate lob id if requested
		if (lobNearPageId > 0)
		{
			// Only a positive lobNearPageId creates the lob chain now. Otherwise the chain id
			// stays 0, and allocateLobPage creates the first lob page on demand.
			controlPage.allocateFirstLobPage(lobNearPageId);
		}

		// This reference is never kept in m_ControlPage, so later calls fetch the control page
		// again by m_ControlPageId.
		controlPage.releasePage();

		return m_ControlPageId;
	}
	
	/**
	 * Creates a row table and the associated pages using the same
	 * spanning space. The cursor to this tablePage is closed after 
	 * the call.
	 *
	 * @param base transaction base.
	 * @param nearPageId near page id.
	 * @param lobNearPageId near lob page id.
	 * @param logOff is logging off?
	 *
	 * @return page id of the control page.
	 */
	public int createTable(transxnBase base, int nearPageId, int lobNearPageId, 
		boolean logOff)
		throws dbexcpException
	{
		// The flag stays on this object and turns logging off for every later insertRow, not only
		// during creation.
		m_LogOff = logOff;
		return createTable(base, nearPageId, lobNearPageId);
	}

	/**
	 * Deletes either the current row of the table being enumerated 
	 * by this page or the row of the associated enumerator.
	 *
	 * @throws dbexcpException
	 */
	public void deleteRow()
		throws dbexcpException
	{
		// delete row from the index map
		if (m_IndexMap != null)
		{
			// Acts on m_Row as set by elements or insertRow. The page-chain branch below also
			// needs m_Enumerator from a prior elements call.
			m_IndexMap.deleteRow(m_Row);
		}
		
		// if we are anything but global temporary table, delete from page chain
		if (m_RefTable == null || 
			m_RefTable.getTableDef().getTableOrgType() != 2)
		{
			// delete row from the page chain
			walLSN lsn = m_Enumerator.getRowPageGroup().deleteRow(m_Row);

			// if page was deleted, add CP entry
			if (lsn != null)
			{
				// A non-null LSN means the row page itself was released. Entries for the first and
				// last row page are dropped in addSpaceReleaseEntry.
				addSpaceReleaseEntry(m_Enumerator.getRowPageGroup().getPageId(),
					0, 10, lsn);
			}
		}
	}
	
	/**
	 * Adds an space release entry to the space manager.
	 *
	 * @throws dbexcpException
	 */
	private void addSpaceReleaseEntry(int pageId, int relatedPageId, int type, 
		walLSN lsn)
		throws dbexcpException
	{
		// defer delete for all but empty pages
		int deferFlag = 1; 

		// Type 10 is the only type queued without deferral. Lob chain entries (type 14) keep
		// deferFlag 1.
		if (type == 10)
		{
			// don't add header or tail page entries
			if (pageId == getControlPage().getFirstPageId() ||
				pageId == getControlPage().getLastPageId())
			{
				// The first and last row pages are never handed back, so the chain keeps both
				// ends.
				return;
			}

			deferFlag = 0;
		}
		
		// Needs m_RefTable to be set, since the schema id, table id and name all come from it.
		sprelManager.getSprelManager().addEntry(lsn.getFileNumber(), 
		lsn.getBytesOffset(), pageId, relatedPageId, type, m_ControlPageId, 
		syscatStatic.getSchemaId(getRefTable().getSchemaName().getStringValue()),
		getRefTable().getTableDef().getTableId(), 
		getRefTable().getTableName().getStringValue(), deferFlag);
	}

	/**
	 * Drops the table.
	 *
	 * @throws dbexcpException
	 */
	public void dropTable()
		throws dbexcpException
	{
		//get control page.
		getControlPage();

		// free all extent chain pages
		m_ControlPage.freeExtentPageChain();

		// free all lob pages, if any
		m_ControlPage.freeLobPageChain();

		// free all row pages
		m_ControlPage.deferFreePageChain();

		// release control page
		releaseControlPage();
	}

	/**
	 * Gets an enumerator for the table. A scan type of zero enumerates
	 * the table pages directly; any other scan type enumerates via an index.
	 *
	 * @param row row object where enumerated rows are stored.
	 * @param scanType scan type.
	 * @param initialKey initial key for index scan.
	 * @param initialKeyInclusive initial key inclusive for ind. scan.
	 * @param currentIndex used when enumerating w/ index.
	 * @param ignoreDeleted scan ignores rows marked as delete.
	 *
	 * @return pointer to an enumeration of the table.
	 */
	public collxnIEnumerator elements(tableRow row, int scanType, 
		btreeKey initialKey, boolean initialKeyInclusive, defIndex currentIndex,
		boolean ignoreDeleted)
		throws dbexcpException
	{
		// m_Row is shared with deleteRow, updateRow and promoteRowLock, which act on whichever row
		// this enumerator last filled.
		m_Row = row;

		if (m_Row != null)
		{
			// Carries the prepareForDelete/prepareForUpdate request into the row, so those must be
			// called before elements.
			m_Row.setRowDelUpdFlag(m_RowDelUpd);
		}

		// Create scan page enumeration?
		m_Enumerator = scanType == 0 ? 
			(tableIScanEnum)new tableScanPagesEnum(row, getControlPage()) :
			(tableIScanEnum)new tableScanIndexEnum(row, 
			(m_RefTable.getTableDef().getTableOrgType() == 2 ? 
			null: getControlPage()), scanType, initialKey, 
			initialKeyInclusive, currentIndex, ignoreDeleted);

		// A non-zero scan type needs m_RefTable set. For org type 2 the index enumerator gets no
		// control page, because those rows never enter the page chain.
		return m_Enumerator;
	}

	/**
	 * Retrieves table's index map, if any.
	 *
	 * @return tableIndexMap
	 */
	public tableIndexMap getIndexMap()
	{
		return m_IndexMap;
	}
	
	/**
	 * Retrieves the maximum size of a field wrt a given page size.
	 */
	public int getFieldSizeToFitPage(int pageSize)
		throws dbexcpException
	{
		// The row page below is a scratch page, allocated, measured, freed and forced to disk
		// within one top action. Example: free space 4000 and prefix 4 give maxField 3994 and a
		// result of 3984.
		tableField field = new tableField(32767);
		
		field.setRowNumber(32767);
		
		// set top action
		setTopAction();
		
		// allocate page from spmgr
		tableRowExtentPage rowPage = (tableRowExtentPage)
			spmgrStatic.allocatePage(new tableRowExtentPageFactory(), pageSize, 
			false);

		// init header
		rowPage.initialize();

		// get page free space
		int maxField = rowPage.getFreeSpaceAvailable() - field.getPrefixSize() - 2;

		// deallocate page
		rowPage.freePage();
		
		// end top action
		transxnManager.getTxnManager().endTopAction();

		// release page
		rowPage.releasePage();
		
		// force to disk
		getCacheManager().forceWrite(rowPage);

		// release control page
		releaseControlPage();

		// return field size: free space - field header and prefix - row header prefix and header
		return maxField - 2 - 8;
	}

	/**
	 * Gets number of pages wrt this table access.
	 *
	 * @return number of pages.
	 * @throws dbexcpException
	 */
	public int getNumberOfPages()
		throws dbexcpException
	{
		// Fetches the control page and keeps it in m_ControlPage until releaseResources releases
		// it.
		return getControlPage().getNumberOfPages();
	}

	/**
	 * Gets number of rows wrt this table access.
	 *
	 * @return number of rows.
	 * @throws dbexcpException
	 */
	public int getNumberOfRows()
		throws dbexcpException
	{
		return getControlPage().getNumberOfRows();
	}

	/**
	 * Gets the table access's control	page id. Note that this 
	 * method is not thread-safe.
	 *
	 * @return int pageId of the table control page.
	 */
	public int getPageId()
	{
		return m_ControlPageId;
	}

	/**
	 * Gets the current replication flag for row pages.
	 *
	 * @return replication flag.
	 */
	final public boolean getReplicationFlag()
	{
		return m_ReplicationFlag;
	}

	/**
	 * Gets current row to be deleted, updated.
	 *
	 * @return row associated with current enumeration.
	 */
	public tableRow getRow()
	{
		return m_Row;
	}

	/**
	 * Reads the row that pointer addresses into row.
	 *
	 * @return false when no row is stored there.
	 */
	public boolean getRow(tableRowPointer pointer, tableRow row)
		throws dbexcpException
	{
		if (m_DirectRowGroup != null)
		{
			m_DirectRowGroup.releaseResources();
		}
		m_DirectRowGroup = new tableRowPageGroup(pointer.getPageId());
		return m_DirectRowGroup.getRow(pointer.getRowNumber(), row);
	}

	/**
	 * True once prepareForDelete or prepareForUpdate has been called.
	 */
	public boolean getRowDelUpdFlag()
	{
		return m_RowDelUpd;
	}

	/**
	 * Gets a lock on the table represented by the table access being used.
	 *
	 * @param lockMode lock mode.
	 * @param base transaction base object that is locking the table.
	 *
	 * @return true, if lock was granted; false, otherwise.
	 */
	public boolean getTableLock(byte lockMode, transxnBase base)
		throws dbexcpException
	{
		return getTableLock(lockMode, base, true);
	}

	/**
	 * Gets a lock on the table represented by the table access being used.
	 *
	 * @param lockMode lock mode.
	 * @param base transaction base object that is locking the table.
     * @param wait whether to wait if lock is not immediately grantable.
	 *
	 * @return true, if lock was granted; false, otherwise.
	 */
	public boolean getTableLock(byte lockMode, transxnBase base, boolean wait)
		throws dbexcpException
	{
		// The grant status is kept so releaseTableLock can hand it back. Each call overwrites it.
		m_LockGrantStatus = tableStatic.getTableLock(m_ControlPageId, null, 
			lockMode, wait, base);
		
		// Only status 1 counts as granted.
		return m_LockGrantStatus == 1;
	}

	/**
	 * Releases the lock on the table represented by the table access being used.
	 */
	public void releaseTableLock()
	{
		tableStatic.releaseTableLock(m_ControlPageId, m_LockGrantStatus);
	}

	/**
	 * Promotes row lock.
	 *
	 * @return lock grant status.
	 * @throws dbexcpException
	 */
	public int promoteRowLock()
		throws dbexcpException
	{
		// Locks the row held in m_Row, so a row must have been enumerated or inserted first. The
		// promotion waits for other transactions' locks on the row.
		return  tableStatic.promoteRowLock(m_ControlPageId, 
			new tableRowPointer(m_Row.getPageId(), m_Row.getRowNumber()), 
			true);
	}

	/**
	 * Inserts a row into the table.
	 *
	 * @param row pointer to the row being inserted.
	 * @param base wal manager used for adding log entries.
	 */
	public void insertRow(tableRow row, transxnBase base)
		throws dbexcpException
	{
		// Org type 2 rows skip the page chain and go only to the index map.
		if (m_RefTable == null || 
				m_RefTable.getTableDef().getTableOrgType() != 2)
		{
			tableLogSwitch tls = base.getTableLogSwitch(m_ControlPageId);
			// On the first insert under a table log switch, the current insert group is dropped
			// and a fresh page is added. The log-off record and flush request are written once,
			// then the switch is cleared.
			if (tls != null && tls.getFirstInsert())
			{
				// Release the previous insert group and add a new page
				// for this table only.
				releaseInsertGroup();
				addNewPage();
				tls.setFirstInsert(false);
				base.setFlushPages(true);
				tableLog tblLog =  new tableLog();
				tblLog.setControlPageId(m_ControlPageId);
				tblLog.writeDataLogOffLog(base);
			}
			// A true flag turns logging off in the insert group. That happens when m_LogOff is set
			// or a log switch exists for this table.
			boolean logFlag = m_LogOff || ((tls == null) ? false : true);

			// add pages until the row fits
			while (!getInsertGroup(logFlag).insertRow(row))
			{
				releaseInsertGroup();
				if (tls == null)
				{
					// Without a log switch, the page addition runs as its own top action.
					setTopAction();
					addNewPage();
					transxnManager.getTxnManager().endTopAction();
				}
				else
				{
					addNewPage();
				}
			}
		}

		// insert row in the index map.
		if (m_IndexMap != null)
		{
			m_IndexMap.insertRow(row, base);
		}
		// The inserted row becomes the current row for later updateRow or promoteRowLock calls.
		m_Row = row;
	}

	/**
	 * Prepares table for delete. Client must call this before 
	 * any delete to table. 
	 *
	 * @throws dbexcpException
	 */
	public void prepareForDelete()
		throws dbexcpException
	{
		// Only sets the flag. It reaches the row at the next elements call.
		m_RowDelUpd = true;
	}

	/**
	 * Prepares table for update. Client must call this before any update
	 * to table.
	 *
	 * @throws dbexcpException
	 */
	public void prepareForUpdate()
		throws dbexcpException
	{
		prepareForDelete();
	}

	/**
	 * Releases all all associated table resources.
	 */
	public void releaseResources()
		throws dbexcpException
	{
		// Each release nulls its field, so calling this again does no further work.
		releaseInsertGroup();

		if (m_Enumerator != null)
		{
			m_Enumerator.releaseResources();
			m_Enumerator = null;
		}

		if (m_DirectRowGroup != null)
		{
			m_DirectRowGroup.releaseResources();
			m_DirectRowGroup = null;
		}

		// release current page
		releaseControlPage();
	}

	/**
	 * Sets index map for this table access.
	 *
	 * @param indexMap
	 */
	public void setIndexMap(tableIndexMap indexMap)
	{
		m_IndexMap = indexMap;
	}

	/**
	 * Sets the replication flag for row pages.
	 */
	public final void setReplicationFlag(boolean flag)
	{
		m_ReplicationFlag = flag;
	}

	/**
	 * Allocate a lob page fro the lob page chain. The control page is
	 * released after the call.
	 *
	 * @return lob page.
	 */
	public lobPage allocateLobPage()
		throws dbexcpException
	{
		//get control page.
		getControlPage();

		try
		{
			// The finally block releases the control page even when allocation throws.
			return m_ControlPage.allocateLobPage();
		}
		finally
		{
			// release control page.
			releaseControlPage();
		}
	}

	/**
	 * Deallocate a lob page chain from a lob page to the last lob page chain
	 * end. This method is used after all lobs are deleted.
	 *
	 * @param fromPageId first lob page id.
	 * @param toPageId page id of last lob page (turn page into lob page tail)
	 * @throws dbexcpException
	 */
	public void freeLobPageChain(int fromPageId, int toPageId)
		throws dbexcpException
	{
		lobPage fromPage = null;
		lobPage toPage = null;

		// Both pages are released in finally, even if the split or the space entry fails.
		try
		{
			// get from page and last page
			fromPage = tableStatic.getLobPage(fromPageId);
			// toPage may be null; the related page id is then recorded as 0.
			toPage = tableStatic.getLobPage(toPageId);
			
			// split lob page chain
			fromPage.splitPageChain(toPage);

			// add space release entries
			addSpaceReleaseEntry(fromPage.getPageId(), 
			toPage == null ? 0 : toPage.getPageId(), 14, 
			fromPage.getLSN());

		}
		finally
		{
			// release pages
			if (fromPage != null)
			{
				fromPage.releasePage();
			}
			if (toPage != null)
			{
				toPage.releasePage();
			}
		}
	}

	/**
	 * Stringizes the table.
	 */
	public String toString()
	{
		String s = "";
		s += "\nTABLE ROWS:";

		try
		{
			tableControlPage tcp = getControlPage();

			s += tcp;

			int nextPageId = tcp.getNextPageId();

			// The row page chain is circular through the control page, so the walk ends when the
			// next id returns to m_ControlPageId.
			while (nextPageId != m_ControlPageId)
			{
				// construct a page group and stringize
				tableRowPageGroup rpg = new tableRowPageGroup(tcp, nextPageId);

				s += rpg;

				nextPageId = rpg.getNextPageId();

				// Each group is released before moving on, so only one row page is held at a time.
				rpg.releaseResources();
			}
		}
		catch (dbexcpException e)
		{
			// Errors are appended to the text rather than thrown.
			s += e;
		}

		return s;
	}

	/**
	 * Updates the row after a change has been made to a field in the row.
	 * It updates table and index map.
	 *
	 * @param base transaction base used for the index map.
	 */
	public void updateRow(transxnBase base)
		throws dbexcpException
	{
		// Index entries are removed before the page update and re-added after it. The page-chain
		// branch needs m_Enumerator from elements.
		if (m_IndexMap != null)
		{
			// delete row from index map.
			m_IndexMap.deleteRow(m_Row);
		}
		
		// if we are anything but global temporary table, update page chain
		if (m_RefTable == null || 
			m_RefTable.getTableDef().getTableOrgType() != 2)
		{
			// The replication flag is copied onto the group before every update.
			tableRowPageGroup group = m_Enumerator.getRowPageGroup();

			// set replication flag
			group.setReplicationFlag(getReplicationFlag());

			group.updateRow(m_Row);
		}

		if (m_IndexMap != null)
		{
			// insert the row into the index map.
			m_IndexMap.insertRow(m_Row, base);
		}
	}

	/**
	 * @return refTable.
	 */
	public refTable getRefTable()
	{
		return m_RefTable;
	}

	/**
	 * @param refTable sets the reference table on the tableAccess
	 * It is used during query compile to allow table name resolution
	 * for various types of tables.
	 */
	public void setRefTable(refTable refTable)
	{
		m_RefTable = refTable;
	}
	
	/**
	 * Adds a new page to the page chain
	 */
	private void addNewPage()
		throws dbexcpException
	{
		// get control page.
		getControlPage();

		m_ControlPage.addNewPage();
	}   

	/**
	 * Gets the control page. If the control page has not been obtained,
	 * that is done in the process. The page number field must be already set.
	 *
	 * @return tableControlPage.
	 * @throws dbexcpException
	 */
	private tableControlPage getControlPage()
		throws dbexcpException
	{
		if ( m_ControlPage == null)
		{
			// Fetched once and cached until releaseControlPage. m_ControlPageId must already be
			// set by a constructor or createTable.
			m_ControlPage = tableStatic.getControlPage(m_ControlPageId);
		}

		return m_ControlPage;
	}

	/**
	 * Gets the insert row page group, creating it on the last page while
	 * the control page is latched.
	 *
	 * @param logOff flag for logging in insert group.
	 *
	 * @return tableRowPageGroup.
	 * @throws dbexcpException
	 */
	private tableRowPageGroup getInsertGroup(boolean logOff)
		throws dbexcpException
	{
		tableRowPageGroup rpg = null;
		tableControlPage tcp = null;
		boolean locked = false;
		
		try
		{   
			// The group is created once, on whatever page is last at that moment, with the control
			// page latched only while it is built. Later calls reuse it and ignore logOff.
			if (m_InsertGroup == null)
			{
				tcp = getControlPage();

				tcp.getLatch(latchConstants.SHARE);
				
				locked = true;

				// get last page basically
				m_InsertGroup = new tableRowPageGroup(tcp, tcp.getLastPageId());
				
				// set log off flag.
				m_InsertGroup.setLogOffFlag(logOff);
			}

			// assign
			rpg = m_InsertGroup;
		}
		finally
		{
			// Releases the latch only if it was taken, including on failure.
			if (locked) 
			{
				tcp.releaseLatch();
			}
		}

		return rpg;
	}

	/**
	 * Release control page.
	 *
	 * @throws dbexcpException
	 */
	private void releaseControlPage()
		throws dbexcpException
	{
		if (m_ControlPage != null)
		{
			m_ControlPage.releasePage();
			// Nulled so getControlPage fetches the page again and a repeated release does nothing.
			m_ControlPage = null;
		}
	}

	/** 
	 * Release the insert group page.
	 */
	private void releaseInsertGroup()
		throws dbexcpException
	{
		if (m_InsertGroup != null)
		{
			m_InsertGroup.releaseResources();
			m_InsertGroup = null;
		}
	}

	/**
	 * Sets the transaction as top action.
	 */
	private void setTopAction()	
	{
		//set top action.
		transxnManager.getTxnManager().setTopAction();
	}

	/**
	 * Gets the cache manager.
	 */
	private cacheManager getCacheManager()
	{
		return cacheManager.getCacheManager();
	}
}
