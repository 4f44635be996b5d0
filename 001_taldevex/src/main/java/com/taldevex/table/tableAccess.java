package com.taldevex.table;

import com.taldevex.btree.btreeControlPage;
import com.taldevex.btree.btreeKey;
import com.taldevex.btree.btreeLog;
import com.taldevex.btree.btreeStatic;
import com.taldevex.btree.btreeTempBtree;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dt.dtNumber;
import com.taldevex.lob.lobPage;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrStatic;
import com.taldevex.sprel.sprelManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class tableAccess implements cacheConstants
{

    public tableAccess()
    {
    }

    
    public tableAccess(int iPageId)
    {
        m_iControlPageId = iPageId;
    }
    
    public int createTable(transxnBase txn, int iPageSize, 
        int iEstimatedLobPageSize) throws dbexcpException
    {
        
        // Begin top action.
        txn.setTopAction();

        // Allocate a new control page.
        tableControlPage ctlPage = (tableControlPage) spmgrStatic.allocatePage(
            tableStatic.m_TableControlPageFactory, iPageSize, false);

        // The page id must be set before the lock, because the table lock key is built from
        // m_iControlPageId.
        m_iControlPageId = ctlPage.getPageId();

        // Exclusive table lock.
        getTableLock((byte) 6, txn);
        // Initialize the control page
        ctlPage.initialize();

        // Lazy allocation - if this parameter is 0
        if (iEstimatedLobPageSize > 0)
        {
            ctlPage.allocateFirstLobPage(iEstimatedLobPageSize);
        }

        // Log the table create
        new tableLog().logCreateTable(txn, ctlPage);

        ctlPage.releasePage();

        return(m_iControlPageId);
    }

    public void deleteRow(transxnBase txn) throws dbexcpException
    {
		
        boolean bReplicateTable = false;

        if (m_tableRef != null)
		{
            // Org type 2 is a btree organized table.
            if(m_tableRef.getTableDef().getTableOrgType() == 2)
		    {
                bReplicateTable = true;
		    }
        }

        if (m_indexMap != null)
        {
            // For replicated btree tables log the row to the transaction
            // log; maintain the index first.
            if ((m_replicationFlag) && (bReplicateTable) && (!m_bLogOff))
            {
                final tableLog log = new tableLog();

                log.setControlPageId(m_iControlPageId);

                // get the write op counter and increment it.
                int opCounter = txn.getAndIncWriteOpNum();
                
                // log the row delete
                log.logDeleteRow(m_row.getFieldCollxnVector(), txn, opCounter);
            }
            m_indexMap.deleteIndexEntries(m_row);
        }
        else if (m_bWrtOldTrigOnTab)
        {
            m_row.copyColValuesThatRefPage(false);
        }
        // For org type 2 tables the row lives only in the index structures, so the row-page delete
        // is skipped and only index entries are removed.
        if(!bReplicateTable) //Ignore the table.delete operation when btrees are created on the table
        {
	        // Either a cached insert group (left by getRow or insertRow) or an open scan enum
	        // positioned on the row is required here; with neither, m_scanEnum is null.
	        tableRowPageGroup insertGroup = null;
			if (m_insertGroup != null)
	        	insertGroup = m_insertGroup;
	        else
	            // Retrieve the page group that corresponds to the row.
	            insertGroup = m_scanEnum.getRowPageGroup();
            
            insertGroup.setLogOffFlag(m_bLogOff);
            // Delete the row from the page group.
            // deleteRow returns true if page was delinked from page chain.
            if (insertGroup.deleteRow(m_row))
            {
                // A page delinked from the chain under an exclusive (mode 6) table lock also gets
                // a page lock, keyed by the control page id and this row page.
                if (txn.getGrantedTableLockMode(m_iControlPageId) == 6)
                {
                    // The table is locked exclusively: acquire an exclusive page lock.
                    lockManager.getLockManager().putPageLock(
                        new lockKey(m_iControlPageId), insertGroup.getPageId(), null);
                }
            }
        }
        if (m_replicationFlag)
        {
            // indicate that a replicated table has been modified
            txn.setTxnModifiedReplicatedTables(true);
        }
    }

    public void dropTable() throws dbexcpException
    {

        // Pick up the control page.
        getControlPage();

        // Free the extent pages.
        m_controlPage.freeExtentPages(false);

        // Delete sprel entry.
        sprelManager.getSprelManager().deleteEntry(m_iControlPageId); 

        // Free the Lob pages.
        m_controlPage.freeLobPages(false);

        // Free the header pages and finally, free the control page.
        m_controlPage.deferToTxnFreePageChain(); // deferred action

        // Release the control page.
        releaseControlPage();
    }

    public dpageDataPage dropTableInstant() throws dbexcpException
    {
        // Pick up the control page.
        getControlPage();


        dpageDataPage latchPage = null;

        // Find the first extent chain page or lob chain page of the table
        int iExtentPageId = m_controlPage.getFirstExtendPageId();
        int iLobPageId = m_controlPage.getFirstLobPageId();
        // Preference order is the first extent page, then the first LOB page, then the control
        // page itself when the table has neither.
        if (iExtentPageId != 0)
        {
            // Pick up the extent chain page.
            latchPage = tableStatic.getRowExtentPage(iExtentPageId);
        }
        else if (iLobPageId != 0)
        {
            // Pick up the blob chain page.
            latchPage = tableStatic.getLobPage(iLobPageId);
        }
        else
        {
            latchPage = m_controlPage;
        }

        // Latch that page before the chains are freed.
        latchPage.getLatch((byte) 2); 


        // Free the extent pages.
        m_controlPage.freeExtentPages(true);

        // Delete sprel entry.
        sprelManager.getSprelManager().deleteEntry(m_iControlPageId); 

        // Free the Lob pages.
        m_controlPage.freeLobPages(true);

        // Free the header pages.
        m_controlPage.freePageChain(); // free page chain before freeing the control page

        // The control page is kept when it is the latched page returned to the caller.
        if (latchPage != m_controlPage)
        {
            // Release the control page.
            releaseControlPage();
        }
        return(latchPage);
    }


    public collxnIEnumerator elements(tableRow tableRow, int iScanType, 
        btreeKey btreeLowerKey, boolean bInclLowKey, defIndex indexDef, 
        boolean bOnlyIndexIrregulars, boolean bReverseScan, 
        boolean bAcquireRowLocks, boolean bCloseAfterFirstFetchOnEnum)
        throws dbexcpException
    {

        m_row = tableRow;
        
        if (m_row != null)
        {
            m_row.setRowDelUpdFlag(m_rowDelUpdFlag);
            m_row.setWaitFlag(m_bWaitFlag);
        }

        // Check if scan enum exists Pages or index.
        if ((m_scanEnum != null) && (!isGlobalTempTable()))
        {
            // A global temp table always gets a new enum below.
            // Reset the scan enum; scan type 0 is a page scan.
            if (iScanType == 0)
            {
                // Reset pages scan enumerator.
                ((tableScanPagesEnum) m_scanEnum).reset();
            }
            else
            {
                // Reset index scan enumerator.
                ((tableScanIndexEnum) m_scanEnum).reset(btreeLowerKey);
            }
        }
        else
        {
            // Create a new enumerator
            m_scanEnum = 
                (iScanType == 0) ?
                    (new tableScanPagesEnum(this)) :
                    (new tableScanIndexEnum(this, m_iControlPageId, iScanType,
                     btreeLowerKey, bInclLowKey, indexDef, 
                     bOnlyIndexIrregulars, bReverseScan, bAcquireRowLocks,
                     bCloseAfterFirstFetchOnEnum,
                     true));
        }

        return(m_scanEnum);
    }

    public tableIndexMap getIndexMap()
    {
        return(m_indexMap);
    }


    public boolean getOldTrigOnTab()
    {
        return(m_bWrtOldTrigOnTab);
    }

    // Compute the length of a variable length field that can
    // fill up an empty row extent page.

    public int getFieldSizeToFitPage(int iPageSize) throws dbexcpException
    {
        tableField fld = new tableField(0x7FFF);

        fld.setRowNumber(0x7fff);

        // Begin top action.
        beginTopAction();

        tableRowExtentPage rowPage = (tableRowExtentPage) spmgrStatic.allocatePage(
                                         new tableRowExtentPageFactory(), iPageSize, false); 
        // Initialize the row extent page
        rowPage.initialize();

        // The result is derived from a scratch page's free space minus the field header and fixed
        // overheads. For example, free space 4000 and header 10 give 4000 - 10 - 2 = 3988, then
        // 3988 - 2 - 8 = 3978.
        int iHalfPageSize = rowPage.getFreeSpaceAvailable() 
                            - fld.getHeaderSize() 
                            - 2;


        // The scratch page is freed inside the top action, the action is ended, and only then is
        // the page released.
        rowPage.freePage();


        transxnManager.getTxnManager().endTopAction();

        rowPage.releasePage();

        return(iHalfPageSize 
               - 2
               - 8);
    }

    public int getNumberOfPages() throws dbexcpException
    {
        int iSize = 0;
        tableControlPage ctlPage = loadControlPage();
        // The uncached control page is latched in mode 1 only for the read and released with its
        // latch before returning.
        ctlPage.getLatch((byte) 1);
        iSize =  ctlPage.getNumberOfPages();
        ctlPage.releaseLatchAndPage();
        return(iSize);
    }

    public int getNumberOfRows() throws dbexcpException
    {
        int iCount = 0;
        tableControlPage ctlPage = loadControlPage();
        ctlPage.getLatch((byte) 1);

        iCount = ctlPage.getNumberOfRows();
        ctlPage.releaseLatchAndPage();
        return(iCount);
    }

    public int getWriteOpCounter() throws dbexcpException
    {
        int iCtr = 0;
        tableControlPage ctlPage = loadControlPage();
        ctlPage.getLatch((byte) 1);
        // The write op counter is the value returned by getSpaceManager on the control page.
        iCtr =  ctlPage.getSpaceManager();
        ctlPage.releaseLatchAndPage();
        return(iCtr);
    }

    public int getPageId()
    {
        return(m_iControlPageId);
    }

    public final boolean getReplicationFlag()
    {
        return(m_replicationFlag);
    }

    public tableRow getRow()
    {
        return(m_row);
    }

    public boolean getRow(tableRowPointer indexKeyRowPointer, 
        tableRow indexKeyRow) throws dbexcpException
    {

        m_row = indexKeyRow;

        if (m_row != null)
        {
            m_row.setRowDelUpdFlag(m_rowDelUpdFlag);
            m_row.setWaitFlag(m_bWaitFlag);
        }

        // Locate page group.
        getInsertGroupForPage(indexKeyRowPointer.getPageId());

        // Get row based on row number
        return(m_insertGroup.getRow(indexKeyRowPointer.getRowNumber(), m_row));
    }

    public final boolean getTableLock(byte bLockMode, transxnBase txn)
        throws dbexcpException
    {
        return(getTableLock(bLockMode, txn, true));
    }
    
    public boolean getTableLock(byte bLockMode, transxnBase txn, boolean bWait)
        throws dbexcpException
    {
        
        // If global Temp Table, then switch the Temp table based on the 
        // transaction.
        if((m_tmpTab != null) && (isGlobalTempTable()))
        {
            bLockMode = 6; // Temp Table is always exclusive. 
            // A global temp table first takes lock mode 1 on a key made from the negated table id,
            // then always takes its control-page lock in mode 6, whatever mode the caller asked
            // for.
            lockManager.getLockManager().getTableLock(txn,
                new lockKey(getRefTable().getTableId() * (-1)),
                (byte) 1, bWait, false);

            if(m_tmpTab.isClosed())
            { 
                m_tmpTab = null;
                // The control page id is cleared before re-instantiation. m_tmpTab is dereferenced
                // below, so the instantiate call must leave m_tmpTab set to the new temp table.
                m_iControlPageId = 0;

                if(m_tableRef.getTableDef().getTableOrgType() == 2)
                {
                    //Re create the GlobalTmp Btree if table Org is Btree
                    btreeTempBtree.instantiateGlobalTempTable(this);
                }
                else
                {
                    //Re create the GlobalTmp table if table Org is Heap
                    tableTempTable.instantiateGlobalTempTable(this);
                }
                
                if(m_indexMap != null)
                {
                    m_indexMap.refreshTempIndexMap(m_iControlPageId, 
                        m_tmpTab.getDefIndexVector(), this );
                }
                
                if(m_tableRef.isIndexScan())
                {
                    m_tableRef.resetIndexDef(m_tmpTab.getDefIndexVector());
                }
            }
        }


        int grantStatus = lockManager.getLockManager().getTableLock(txn, 
            new lockKey(m_iControlPageId), bLockMode, bWait, false);

        // This access is registered with the transaction before the grant status is examined, so
        // it is recorded even when status 5 raises 84006.
        txn.addLockedTabAccess(this);

        if((m_indexMap != null) && (m_tmpTab == null))
        {
            // The index root page ids are refreshed only for non-temp tables. Temp tables refresh
            // their index map when they are re-instantiated above.
            m_indexMap.setIndexRootPageId();
        }

        if (grantStatus == 1)
        {
            m_tableLockMode = bLockMode;
            m_lockTxnId = txn.getTransactionId();
            return(true);
        }
        else if(grantStatus == 5)
        {
            throw new dbexcpException(84006);
        }
        else
        {
            // When the lock was not granted as requested, the mode the transaction actually holds
            // is recorded instead, and false is returned.
            m_tableLockMode = lockManager.getLockManager().getTableLockMode(txn, m_iControlPageId);
            m_lockTxnId = txn.getTransactionId();
            return(false);
        }
    }

    public byte getTableLockMode()
    {
        return(m_tableLockMode);
    }

    public void setTableLockMode(byte bLockMode)
    {
        m_tableLockMode = bLockMode;
    }
    
    public void releaseTableLock()
    {
        transxnBase currTxn = sessionManager.getCurrentSession().getCurrentTransaction();
        // The lock is released only by the transaction that took it, and only if no other access
        // object of that transaction still locks this control page. The recorded mode and
        // transaction id are reset either way.
        if(currTxn != null && currTxn.getTransactionId() == m_lockTxnId)
        {
            currTxn.removeLockedTabAccess(this);
            if (!currTxn.isTableLockedByThisTxn(m_iControlPageId))
            {
                lockManager.getLockManager().releaseLock(currTxn, new lockKey(m_iControlPageId), 
                m_tableLockMode);
            }
        }
        m_tableLockMode = -1;
        m_lockTxnId = -1;
    }
    
    /* Promotes the lock on the current row. Returns 4 without locking
    when there is no current row or the table is locked exclusively.
    */  
    public int promoteRowLock(byte intentMode) throws dbexcpException
    {
        // Returns 4 without locking when the table reference has no current row. The lock key
        // itself is built from m_row.
        if (m_tableRef.getRow() == null)
        {
            return 4;
        }            
        // If the table is locked in X
        // we can assume all its rows are locked in X
        if (m_tableLockMode == 6)
        {
            return 4;
        }
        
        lockKey rowKey = m_row.getLockKey();            
        if (rowKey == null)
        {
            // Rows without a stored lock key get one built from the control page id and the row's
            // page and row number.
            rowKey = new lockKey(m_iControlPageId, new tableRowPointer(m_row.getPageId(), m_row.getRowNumber()));    
        }
        // Intent mode 5 makes this an index lock key; getIndexId gives 0 when no index map is set.
        if (intentMode == 5)
        {
            // For index lock key we need index Id 
            rowKey.setIndexId(getIndexId());
        }
        return (lockManager.getLockManager().promoteRowLock(
            sessionManager.getCurrentSession().getCurrentTransaction(), 
            rowKey, intentMode, true));      
    }
    
    int getIndexId()
    {
        if (m_indexMap == null)
        {
            return 0;
        }
        return m_indexMap.getIndexId();
    }
    
    public void insertRow(tableRow tableRow, transxnBase txn) throws dbexcpException
    {

        boolean bReplicateTable = false;

        if (m_tableRef != null)
		{
            // Org type 2 is a btree organized table.
            if(m_tableRef.getTableDef().getTableOrgType() == 2)
		    {
                bReplicateTable = true;
		    }
        }
		
        if (!(bReplicateTable))
        {
            // If the table has a log switch and this is the first insert,
            // start on a new header page and log its addition.
            tableLogSwitch tabLogSwitch = txn.getTableLogSwitch(m_iControlPageId);
            boolean bTableLogging = (tabLogSwitch != null);
            if ((tabLogSwitch != null) && (tabLogSwitch.getFirstInsert()))
            {
                // On the first insert under a log switch, the cached group is dropped and a fresh
                // header page is added, so logged rows start on a new page.
                // txn.setFlushPages(true) is set with it.
                releaseInsertGroup();
    
                this.addHeaderPage(null, false);	 
                tabLogSwitch.setFirstInsert(false);
                txn.setFlushPages(true);

                // Log the complete addition of a row header page
                final tableLog log = new tableLog();

                log.setControlPageId(m_iControlPageId);
                
                // Log the addition of the new empty tuple page.
                log.logAddHeaderPage(txn);
            }

            // Retrieve the last header page.
            while (!getInsertGroup(m_bLogOff, bTableLogging).insertRow(tableRow))
            {
                releaseInsertGroup(); // the row did not fit; try again
            }
        }

        if (m_indexMap != null)
        {
            // For replicated btree tables log the row to the transaction
            // log; maintain the index first.
            if ((m_replicationFlag) && (bReplicateTable) && (!m_bLogOff))
            {
    
                final tableLog log = new tableLog();

                log.setControlPageId(m_iControlPageId);

                // get the write op counter and increment it.
                int opCounter = txn.getAndIncWriteOpNum();
                
                // insert the record ( table Insert)
                log.logInsertRow(tableRow.getFieldCollxnVector(), txn, opCounter);
            }
            // Index entries are added only after the row is in its page, or after it is logged for
            // org type 2 tables.
            m_indexMap.insertIndexEntries(tableRow, txn);
        }

        m_row = tableRow;
        if (m_replicationFlag)
        {
            // indicate that a replicated table has been modified
            txn.setTxnModifiedReplicatedTables(true);
        }
    }

    public void prepareForDelete() throws dbexcpException
    {
        // Enter del or upd delete mode.
        m_rowDelUpdFlag = true;
    }

    public void prepareForUpdate() throws dbexcpException
    {
        // Update uses the same del/upd mode as delete.
        prepareForDelete();
    }

    public void setWaitFlag(boolean bWaitForLockReq)
    {
        this.m_bWaitFlag = bWaitForLockReq;
    }

    public boolean getRowDelUpdFlag()
    {
        return(m_rowDelUpdFlag);
    }


    public void releaseResources() throws dbexcpException
    {
        // Release header page.
        releaseInsertGroup();

        // Release scan enum.
        if(m_scanEnum != null)
        {
            m_scanEnum.releaseResources();
        }

        // Release control page.
        releaseControlPage();
        
        // Local temp tables are closed with this access and the control page id reset to 0. Global
        // temp tables survive and are re-instantiated by getTableLock once closed.
        if((m_tmpTab != null) && (!isGlobalTempTable()))
        {
            // For local temp table we close the temp table when the table Access 
            // is closed.
            m_tmpTab.close();
            m_tmpTab = null;
            m_iControlPageId = 0;
        }
    }

    public void setIndexMap(tableIndexMap indexMap)
    {
        m_indexMap = indexMap;
    }

    public void setOldTrigOnTab(boolean b)
    {
        m_bWrtOldTrigOnTab = b;
    }

    public final void setReplicationFlag(boolean b)
    {
        m_replicationFlag = b;
    }
	
    public lobPage allocateLobPage() throws dbexcpException
    {
        // Pick up the control page.
        tableControlPage ctlPage = loadControlPage();
        try
        {
            return(ctlPage.allocateLobPage());
        }
        finally
        {
            ctlPage.releasePage();
        }
    }


    public String toString()
    {
        String iPg = "\nTABLE ROWS:";
        try
        {
            // Print the control page.
            dpageDataPage pg = getControlPage();

            iPg += pg;

            // Visit all the row pages.
            tableRowPageGroup group = null;
            int iNextPageId = pg.getNextPageId();
            // The row page chain is circular: the walk ends when it comes back to the control
            // page. The control page stays cached after this.
            while (iNextPageId != m_iControlPageId)
            {
                // Retrieve the row page.
                group = new tableRowPageGroup(iNextPageId, this);

                // Print the page group.
                iPg += group;

                // Get next page id.
                iNextPageId = group.getNextPageId();

                // Release page group.
                group.releasePageGroup();
            }
        }
        catch (dbexcpException db)
        {
            // Errors are appended to the text rather than thrown, so toString never propagates
            // dbexcpException.
            iPg += db;
        }
        return(iPg);
    }

    public void updateRow(transxnBase txn) throws dbexcpException
    {

        boolean bReplicateTable = false;

        if (m_tableRef != null)
		{
            // Org type 2 is a btree organized table.
            if(m_tableRef.getTableDef().getTableOrgType() == 2)
		    {
                bReplicateTable = true;
		    }
        }
		

        int opCounter = 0;

        if (m_indexMap != null)
        {
            // For replicated btree tables log the row to the transaction
            // log; maintain the index first.
            if ((m_replicationFlag) && (bReplicateTable) && (!m_bLogOff))
            {
                final tableLog log = new tableLog();

                log.setControlPageId(m_iControlPageId);

                // get the write op counter and increment it.
                opCounter = txn.getAndIncWriteOpNum();
                
                // log the update log record
                log.logUpdateRow(m_row.getFieldCollxnVector(), txn, opCounter);

                // log the delete of the updated columns
                final tableLog log1 = new tableLog();
                log1.setControlPageId(m_iControlPageId);
                // The update, delete and insert records all carry the same opCounter, so they form
                // one logical operation in the log. The delete and insert cover only the updated
                // columns.
                collxnVector vector = m_row.getFieldCollxnVectorCopyOfUpdatedCols();
                log1.logDeleteRow(vector, txn, opCounter);

                // log the insert log now that we have swapped all the field values
                final tableLog log2 = new tableLog();
                log2.setControlPageId(m_iControlPageId);

                // The swap pair must stay balanced: values are swapped only so the insert record
                // can be written, then swapped back so m_row again holds the state that
                // updateIndexEntries below expects.
                m_row.swapUpdateValue();

                log2.logInsertRow(vector, txn, opCounter);

                m_row.swapUpdateValue();
            }
            m_indexMap.updateIndexEntries(m_row, txn);
        }
        else if (m_bWrtOldTrigOnTab)
        {
            m_row.copyColValuesThatRefPage(true);
        }
       if(!bReplicateTable) //Ignore the table.Update operation when btrees are created on the table
        { 		
	        tableRowPageGroup insertGroup = null;
			if (m_insertGroup != null)
				insertGroup = m_insertGroup;
	        else
	            // Retrieve the page group that corresponds to the row.
	            insertGroup = m_scanEnum.getRowPageGroup();
	        
            // Update the row in the page group.
            insertGroup.setReplicationFlag(m_replicationFlag);
            insertGroup.setLogOffFlag(m_bLogOff);
            insertGroup.updateRow(m_row);
        }
        if (m_replicationFlag)
        {
            // indicate that a replicated table has been modified
            txn.setTxnModifiedReplicatedTables(true);
        }		
    }

    public refTable getRefTable()
    {
        return (m_tableRef);
    }

    public void setRefTable(refTable tableRef) throws dbexcpException
    {
        m_tableRef = tableRef;

        m_row = m_tableRef.getRow();

        if(isGlobalTempTable())
        {
            // Start Transaction.
            transxnManager mgr = transxnManager.getTxnManager();
            // A transaction is started only if none is active, then the per-session temp table is
            // built by org type.
            mgr.condStartTransaction();

            // Create Temp Table if table Org = Btree
            if(m_tableRef.getTableDef().getTableOrgType() == 2)
            {
                // Create Temp Btree
                btreeTempBtree.instantiateGlobalTempTable(this);
            }
            else
            {
                // Create Temp heap table
                tableTempTable.instantiateGlobalTempTable(this);
            }
        }
    }
	
    /*
    * Get the next auto increment value.
    * @exception dbexcpException Thrown by getting the control page or actual value.
    */
    public dtNumber getNextAutoIncrementValue(int delta) throws dbexcpException
    {
        // Org type 2 is a btree organized table.
        boolean bReplicateTable = (m_tableRef.getTableDef().getTableOrgType() == 2);

        // Table Org = Heap
        if(!bReplicateTable)
        {
            // Pick up the control page.
            tableControlPage ctlPage = loadControlPage();
            try
            {
                // Compute the next auto increment value and log it.
                ctlPage.getLatch((byte) 2);
                dtNumber lv = ctlPage.addAutoIncrementDelta(delta);
                if (!m_bLogOff)
                {
                    // The new value is logged only when table logging is on; with m_bLogOff set
                    // the change is not in the log.
                    new tableLog().logAutoIncrement(ctlPage, (byte) 1, (byte) 7, lv.getBufferRange());
                }
                return(lv);
            }
            finally
            {
                // The latch is released before the uncached control page, and both are released
                // even when the increment or logging throws.
                ctlPage.releaseLatch();           
                ctlPage.releasePage();
            }
        }

        // Table Org = Btree
        btreeControlPage btrCtlPg = loadBtreeControlPage();
        try
        {
            // Latch the control page. We will log an operation on it now.
            btrCtlPg.getLatch((byte) 2);
            dtNumber nextValue = btrCtlPg.getNextAutoIncrementValue(delta);
            if (!m_bLogOff)
            {
                // Log the operation
                (new btreeLog()).writeAutoIncrementLog(btrCtlPg, (byte) 1, 
                    (byte) 7, nextValue.getBufferRange());
            }
            return (nextValue);
        }
        finally
        {
            btrCtlPg.releaseLatch();
            // Releasing also clears the cached btree control page, so the next call reloads it.
            releaseBtreeControlPage();
        }
    }

    /**
     * Sets the autoIncrement value for values > the current value.
     * @exception dbexcpException Thrown by getting the control page or actual value
     */
    public boolean setAutoIncrementValue(dtNumber nv, boolean bLogRollBack) throws dbexcpException
    {
        // Org type 2 is a btree organized table.
        boolean bReplicateTable = (m_tableRef.getTableDef().getTableOrgType() == 2);

        // Table Org = Heap
        if(!bReplicateTable)
        {
            // Pick up the control page.
            tableControlPage ctlPage = loadControlPage();
            try
            {
                // Try to set the auto increment value.
                ctlPage.getLatch((byte) 2);
                // The change is logged only when the control page reports an update. Record kind 1
                // is used when bLogRollBack is set, else 3.
                boolean bResult = ctlPage.updateAutoIncrementValue(nv, bLogRollBack);
                // Only log if there is a change in the value.
                if (bResult && (!m_bLogOff))
                {
                    new tableLog().logAutoIncrement(ctlPage, 
                                     (bLogRollBack ? (byte) 1 : (byte) 3), 
                                     (byte) 7, nv.getBufferRange());
                }
                return(bResult);
            }
            finally
            {
                ctlPage.releaseLatch();
                ctlPage.releasePage();

            }
        }

        // Table Org = Btree
        btreeControlPage btrCtlPg = loadBtreeControlPage();
        try
        {
            // Latch the control page. We will log an operation on it now.
            btrCtlPg.getLatch((byte) 2);
            boolean bResult = btrCtlPg.setAutoIncrementValue(nv, bLogRollBack);
            if (bResult && !m_bLogOff)
            {
                // Log the operation
                (new btreeLog()).writeAutoIncrementLog(btrCtlPg,
                                                       (bLogRollBack ? (byte) 1 : (byte) 3), 
                                                       (byte) 7, nv.getBufferRange());
            }
            return (bResult);
        }
        finally
        {
            btrCtlPg.releaseLatch();
            releaseBtreeControlPage();
        }
    }
    /**
     * Sets the auto increment delta only.
     */
    public void setAutoIncrementDelta(dtNumber nv) throws dbexcpException
    {
        // Org type 2 is a btree organized table.
        boolean bReplicateTable = (m_tableRef.getTableDef().getTableOrgType() == 2);

        // Table Org = Heap
        if(!bReplicateTable)
        {
            // Pick up the control page.
            tableControlPage ctlPage = loadControlPage();
            try
            {
                ctlPage.getLatch((byte) 2);

                ctlPage.setAutoIncrementDelta(nv.getBufferRange());
                if (!m_bLogOff)
                {
                    // Log only the delta operation.
                    new tableLog().logAutoIncrement(ctlPage, 
                                     (byte) 3, 
                                     (byte) 6, 
                                     nv.getBufferRange());
                }
            }
            finally
            {
                ctlPage.releaseLatch();

                ctlPage.releasePage();
            }
            return;
        }

        // Table Org = Btree
        btreeControlPage btrCtlPg = loadBtreeControlPage();
        try
        {
            // Latch the control page. We will log an operation on it now.
            btrCtlPg.getLatch((byte) 2);
            btrCtlPg.putAutoIncrementDelta(nv.getBufferRange());
            if (!m_bLogOff)
            {
                // Log the operation
                (new btreeLog()).writeAutoIncrementLog(btrCtlPg,
                                                       (byte) 3, 
                                                       (byte) 6, nv.getBufferRange());
            }
        }
        finally
        {
            btrCtlPg.releaseLatch();
            releaseBtreeControlPage();
        }
    }

    /*
     * Setter method for m_tmpTab
     */
    public void setTempTable(tableITempTable tab)
    {
        m_tmpTab = tab;
    }
    
    /*
     * getter method for m_tmpTab
     */
    public tableITempTable getTempTable()
    {
        return(m_tmpTab);
    } 
    
    /*
     * Method used as a helper to return true if this is a global temp table
     */
    public boolean isGlobalTempTable()
    {
        return(m_tableRef == null ? 
            false : m_tableRef.isGlobalTempTable());
    }
    
    /*
     * Releases the cached row page group.
     */
    public void releaseInsertGroup() throws dbexcpException
    {
        if (m_insertGroup != null)
        {
            m_insertGroup.releasePageGroup();
            m_insertGroup = null;
        }
    }

    /*
     * Sets the id of the control page used by this table access.
     */
    public void setControlPageId(int cntlPageId)
    {
        m_iControlPageId = cntlPageId;
    }
    
    /**
     * Returns the logging policy for the tuples added to this table.
     *
     */
    public boolean getLogOff()
    {
        return(m_bLogOff);
    }

    /**
     * Sets log policy for this table.
     *
     */
    public void setLogOff(boolean b)
    {
        m_bLogOff = b;
    }
    
    /* Methods needed by accessors
    */
    
    tableControlPage getControlPage()  throws dbexcpException
    {
        // Get cached control page.
        if (m_controlPage == null)
        {

            // This page is cached until releaseControlPage; loadControlPage below returns an
            // uncached page that the caller must release.
            m_controlPage = tableStatic.getControlPage(m_iControlPageId);
        }

        return(m_controlPage);
    }


    void releaseControlPage()  throws dbexcpException
    {
        // Release current control page.
        if (m_controlPage != null)
        {
            // Release page.
            m_controlPage.releasePage();

            m_controlPage = null;
        }
    }
	
    /**
     * Wrapper routine that adds a header page to the control page.
     *
     */
    void addHeaderPage(tableRowHeaderPage rowPage, boolean bPageChainLatched)  
        throws dbexcpException
    {
        // Insert new row header page.
        getControlPage().addNewPage(rowPage, bPageChainLatched);
    }

    /**
     * Loads a control page without caching it.
     */
    private tableControlPage loadControlPage() throws dbexcpException
    {
        // Load control page only.
        return(tableStatic.getControlPage(m_iControlPageId));
    }

    private btreeControlPage loadBtreeControlPage() throws dbexcpException
    {
        // Load the cached page or create a new one
        // if none there.
        if (m_bTableControlPage == null)
        {
            m_bTableControlPage = btreeStatic.getControlPage(m_iControlPageId);
        }
        return(m_bTableControlPage);
    }

    private tableRowPageGroup getInsertGroup(boolean logOff, boolean bTabLogOff) throws dbexcpException
    {
        boolean bLocked = false;
        try 
        {
            // Locate page.
            if (m_insertGroup == null)
            {
                getControlPage();

                // The control page latch is held only while the group is built from the control
                // page ranges and positioned on the last page.
                m_controlPage.getLatch((byte) 1);
                bLocked = true;
                // create a page group from the control page 
                m_insertGroup = 
                    new tableRowPageGroup(m_controlPage.initRanges(), this);
                // Move to the last row page.
                m_insertGroup.moveToLastPage();
            }

            // The log flags are reapplied on every call, because the group may be cached from an
            // earlier call with other settings.
            m_insertGroup.setLogOffFlag(logOff);
            m_insertGroup.setTableLogOffFlag(bTabLogOff);
            return(m_insertGroup);
        }
        finally
        {
            if (bLocked)
            {
                m_controlPage.releaseLatch();
            }
        }
    }

    private tableRowPageGroup getInsertGroupForPage(int indexKeyRowPageId)
        throws dbexcpException
    {
        boolean bLocked = false;
        cacheCorePage ctlPage = null;
        try
        {
            // Locate page.
            if ((m_insertGroup == null) ||
                ((m_insertGroup != null) && 
                 (m_insertGroup.getPageId() != indexKeyRowPageId)))
            {
                if (m_insertGroup != null)
                {
                    releaseInsertGroup();
                }    
                ctlPage = getControlPage();
                // The control page is latched only while a new group is built, and the finally
                // block releases it only if it was taken here.
                ctlPage.getLatch((byte) 1);
                bLocked = true;

                // create a page group for the row page
                m_insertGroup = 
                    new tableRowPageGroup(indexKeyRowPageId, this);
            }
            
            return(m_insertGroup);
        }
        finally
        {
            if (bLocked)
            {
                ctlPage.releaseLatch();
            }
        }
    }

    private void releaseBtreeControlPage() throws dbexcpException
    {
        if (m_bTableControlPage != null)
        {
            m_bTableControlPage.releasePage();
            m_bTableControlPage = null;
        }
    }

    private void beginTopAction() throws dbexcpException
    {
        // Begin top action.
        transxnManager.getTxnManager().setTopAction();
    }

    private tableControlPage m_controlPage = null;
    private btreeControlPage m_bTableControlPage = null;
    /**
     * 0 means no control page, as after a temp table is closed.
     */
    private int m_iControlPageId =0;
    private tableIScanEnum m_scanEnum = null;
    private tableIndexMap m_indexMap = null; // Indexes defined on this table.
    private boolean m_bWrtOldTrigOnTab = false;
    // Cached row page group used for inserts and row lookups
    private tableRowPageGroup m_insertGroup = null;

    // current row
    private tableRow m_row = null;
    // true if set up for delete or update mode
    private boolean m_rowDelUpdFlag = false; 
    // wait for locks (true) default behavior
    private boolean m_bWaitFlag = true; 

    /**
     * -1 means no table lock is recorded for this access; m_lockTxnId uses -1 the same way.
     */
    private byte m_tableLockMode = -1;
    // Transaction that holds the table lock
    private int m_lockTxnId = -1; 

    private boolean m_replicationFlag = false;
    // True if the tuples of this table are not logged.
    private boolean m_bLogOff = false;
    
    //Used to retrieve information about the tab and cols
    private refTable m_tableRef = null;
	
    // Used to keep track of Temp Tables
    private tableITempTable m_tmpTab = null;

  
}
