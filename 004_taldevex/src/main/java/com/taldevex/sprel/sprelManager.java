package com.taldevex.sprel;

import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.latch.latchConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatIntSpaceRel;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.table.tableControlPage;
import com.taldevex.table.tableRowHeaderPage;
import com.taldevex.table.tableStatic;
import com.taldevex.wal.walLSN;

/**
 *
 * sprelManager - Delayed space reclamation manager
 *
 */
public class sprelManager {

    // Whether a page has been checked for deletion.
    public static final int CHECKED_NO = 0;
    public static final int CHECKED_YES = 1;

    // Whether a page has been deleted from a page chain.
    public static final int NOT_DELETED_FROM_PAGE_CHAIN = 0;
    public static final int DELETED_FROM_PAGE_CHAIN = 1;

    // Used when there is no end page.
    public static final int NOPAGE = 0;

    // Set to true when the space release manager is running.
    private boolean m_ReleasingSpace = false;

    // If this is false then releaseSpace() is ignored and addEntry() frees
    // the pages right away.
    //
    private boolean m_SpaceRelInternalCatalogExists = false;

    // Keep track of the locks that have been requested so they will only
    // be done once per release pass.
    private sprelTableLocks m_TableLocks = new sprelTableLocks();

    private static sprelManager m_sprelManager = null;

    /**
     *
     * sprelManager - Delayed space release manager instantiator
     *
     */
    private sprelManager() throws dbexcpException {
	// Initialize whether the internal catalog exists.
	m_SpaceRelInternalCatalogExists =
	    new syscatIntSpaceRel().getInternalPageId() != 0;
    }

    /**
     *
     * getSprelManager - get the delayed space release manager
     *
     */
    static public sprelManager getSprelManager() throws dbexcpException {
	// Lazy creation under the class lock; the catalog existence flag is read only when the
	// instance is first built.
	synchronized (sprelManager.class) {
	    if (m_sprelManager == null)
		m_sprelManager = new sprelManager();

	    return m_sprelManager;
	}
    }

    /**
     *
     * setSpaceRelInternalCatalogExists - set whether the delayed space release
     * internal catalog exists.  No delayed space releases can be stored
     * while the internal catalog does not exist.
     *
     */
    public void setSpaceRelInternalCatalogExists(boolean
	spaceRelCatalogExists) {
	m_SpaceRelInternalCatalogExists = spaceRelCatalogExists;
    }

    /**
     *
     * addEntry - add an entry to the space release manager.
     *
     * Arguments:
     *	parentId	  - The id of the user's system table.
     *	pageType          - The space release's page type.
     *	startPage         - Starting page (first page in chain if multiple pg).
     *	endPage           - Ending page (last page in a multiple page chain).
     *                      Set to sprelManager.NOPAGE if there is no endPage.
     *	controlPageId	  - The control page ID of the table that
     *                      contains the row with the data being released.
     *			    Necessary for locking the table (in releaseSpace()).
     *	lsnFileNum        - The LSN file number of the space
     *                      release's transaction.
     *	lsnBytesOffset    - The LSN bytes offset of the space
     *                      release's transaction.
     *  objectId	  - The id of the object (the table's id).
     *	objectName	  - The name of the object, used to check whether
     *                      the table still exists.
     *	isDeleted	  - The value stored in the entry's IsDeleted column.
     *
     */
    public void addEntry(int lsnFileNum,
			 int lsnBytesOffset,
			 int startPage,
			 int endPage,
			 int pageType,
			 int controlPageId,
			 int parentId,
			 int objectId,
			 String objectName,
			 int isDeleted) throws dbexcpException {

	// If the internal catalog has not been built yet, then free the
	// page.
	//
	if (!m_SpaceRelInternalCatalogExists) {
	    // Without the catalog there is nowhere to store a delayed release, so the pages are freed
	    // at once and nothing is logged for later.
	    justFree(startPage, endPage);
	    return;
	}

	sprelTopAction topAction = new sprelTopAction();

	int checkedStatus = CHECKED_NO;

	// Insert a row for the space release (page chain).
	//
	syscatIntSpaceRel intSpaceRelEntry =
	    new syscatIntSpaceRel(lsnFileNum,
				  lsnBytesOffset,
				  startPage,
				  endPage,
				  pageType,
				  controlPageId,
				  parentId,
 				  objectId,
 				  objectName,
 				  isDeleted,
				  checkedStatus);	// is checked?

	// The catalog insert is wrapped in a top action of its own, except for a LOB chain: a
	// rollback gives the row its LOB back, so that entry is undone with the change.
	boolean ownTopAction = (intSpaceRelEntry.getPageType() != cachePageTypes.cachePageTypeLob);
	if (ownTopAction)
	    topAction.setTopAction();

	intSpaceRelEntry.insertRow();

	if (ownTopAction)
	    topAction.endTopAction();

	topAction.releaseResources();
    }

    /**
     *
     * releaseSpace - release all space in the manager that can now be
     * reclaimed.  Table locks are acquired once per pass and held until
     * the pass ends.
     *
     */
    public void releaseSpace() throws dbexcpException {
	// If the internal catalog has not been built yet, then ignore 
	// this call.
	//
	if (m_ReleasingSpace || !m_SpaceRelInternalCatalogExists)
	    return;

	// Serialize the release passes.
	//
	synchronized (this) {

	    syscatIntSpaceRel intSpaceRelEntry = new syscatIntSpaceRel();

	    sprelTopAction topAction = null;

	    try {
		m_ReleasingSpace = true;

		intSpaceRelEntry.start();

		// Walk the entries whose LSN precedes every active transaction.
		while (intSpaceRelEntry.next() &&
		       checkLSN(new walLSN(intSpaceRelEntry.getLsnFileNum(),
					   intSpaceRelEntry.getLsnBytesOffset()))) {

		    // The internal transaction is created lazily, so a pass that finds no eligible entry
		    // never starts or commits one.
		    if (topAction == null)
			topAction = new sprelTopAction();

		    switch(intSpaceRelEntry.getPageType()) {

			// B-tree pages.
		    case cachePageTypes.cachePageTypeBtree:
			releaseBtreeSpace(intSpaceRelEntry, topAction);
			break;

			// Table data pages.
		    case cachePageTypes.cachePageTypeTableRowHeader:
			releaseTableSpace(intSpaceRelEntry, topAction);
			break;

			// BLOB data pages.
		    case cachePageTypes.cachePageTypeLob:
			releaseBlobSpace(intSpaceRelEntry, topAction);
			break;

		    // Entries of any other page type are dropped from the catalog without freeing any
		    // page.
		    default:
			deleteCurrentCatalogEntry(intSpaceRelEntry, topAction);
			break;
		    }
		}
	    } finally {
		// Cleanup runs even when a release step throws: the table lock records are cleared, any
		// transaction started here is committed, and the flag is reset so later passes can run.
		m_TableLocks.releaseResources();
		if (topAction != null)
		    topAction.releaseResources();
		intSpaceRelEntry.releaseResources();
		m_ReleasingSpace = false;
	    }
	}
    }

    /**
     *
     * checkLSN - check whether the entry can be freed based on the LSN.
     *
     */
    private boolean checkLSN(walLSN CurrentLSN) throws dbexcpException {

	walLSN earliestLSN =
	    sessionManager.getSessionManager().getEarliestLSN();

	// If there are no transactions active, then it doesn't matter.
	if (earliestLSN == null)
	    return true;

	// The entry's LSN must be strictly earlier than the earliest LSN of any active transaction; an
	// equal LSN is not yet reclaimable.
	return CurrentLSN.compareTo(earliestLSN) < 0 ? true : false;
    }

    /**
     *
     * releaseTableSpace - Release the table data page if the log and
     *   user's system table say it can be freed.
     *
     */
    private void releaseTableSpace(syscatIntSpaceRel intSpaceRelEntry,
				   sprelTopAction topAction)
	throws dbexcpException {

	tableControlPage  controlPage      = null;
	tableRowHeaderPage rowHeaderPage    = null;
	tableRowHeaderPage previousPage     = null;
	tableRowHeaderPage nextPage         = null;
	boolean   controlPageLatched = false;
	boolean   latchesAcquired    = false;

	try {
	    controlPage =
		tableStatic.getControlPage(intSpaceRelEntry.getControlPageId());

	    // Only the lock outcome is recorded per pass; a table whose lock was refused leaves its
	    // entries in the catalog for a later pass.
	    if (!m_TableLocks.getLock(intSpaceRelEntry.getControlPageId()))
		return;
	    
	    rowHeaderPage =
		tableStatic.getRowHeaderPage(intSpaceRelEntry.getStartPage());

	    // A try-latch rather than a blocking latch, so a busy control page makes this entry wait
	    // for a later pass instead of stalling the pass.
	    controlPageLatched =
		controlPage.tryGetLatch(latchConstants.EXCLUSIVE);

	    if (!controlPageLatched)
		return;

	    // If the table no longer exists, just drop the catalog entry.
	    if (syscatStatic.getTable(intSpaceRelEntry.getParentId(),
				      intSpaceRelEntry.getObjectName())==null) {
		deleteCurrentCatalogEntry(intSpaceRelEntry, topAction);

		return;
	    }

	    // The table control page latch is held while this page's latches
	    // are being set.

	    previousPage =
		tableStatic.getRowHeaderPage(rowHeaderPage.getPreviousPageId());
	    nextPage =
		tableStatic.getRowHeaderPage(rowHeaderPage.getNextPageId());

	    latchesAcquired =
		tryGetTablePageLatches(rowHeaderPage,
				       previousPage,
				       nextPage);

	    if (!latchesAcquired)
		return;

	    if (tablePageDeletedByLSN(intSpaceRelEntry, rowHeaderPage)) {
		syscatIntSpaceRel previousEntry =
		    getTablePageCatalogEntry(previousPage);
		syscatIntSpaceRel nextEntry     =
		    getTablePageCatalogEntry(nextPage);

		// A neighbour that is also waiting for release but is still too new to reclaim blocks this
		// deletion as well, leaving all three for a later pass.
		if (previousEntry != null) {
		    if (!checkLSN(new walLSN(previousEntry.getLsnFileNum(),
					     previousEntry.getLsnBytesOffset())))
			return;

		    // A neighbour whose own entry does not qualify is left alone and its entry is not
		    // updated.
		    if (!tablePageDeletedByLSN(previousEntry, previousPage))
			previousEntry = null;
		}

		if (nextEntry != null) {
		    if (!checkLSN(new walLSN(nextEntry.getLsnFileNum(),
					     nextEntry.getLsnBytesOffset())))
			return;

		    if (!tablePageDeletedByLSN(nextEntry, nextPage))
			nextEntry = null;
		}

		topAction.setTopAction();

		// Once this page is unlinked, qualifying neighbours are marked DELETED_FROM_PAGE_CHAIN so
		// their own entries pass tablePageDeletedByLSN later even if their row count or LSN has
		// changed.
		if (rowHeaderPage.deletePage(controlPage)) {

		    if (previousEntry != null)
			setPageCanBeFreed(previousEntry);
		    if (nextEntry != null)
			setPageCanBeFreed(nextEntry);

 		    // The row delete and the neighbour updates share one top action with the page
 		    // deletion.
 		    intSpaceRelEntry.deleteRow(0);
		    topAction.endTopAction();

		} else {

		    // If this page doesn't qualify for "real" deletion, then
		    // get out of here because it can be handled when the other
		    // rows in the page are checked.

		    topAction.endTopAction();
		    return;
		}
	    } else {
		deleteCurrentCatalogEntry(intSpaceRelEntry, topAction);
	    }
	} finally {
	    // Page latches are released before the control page latch, the reverse of the order they
	    // were taken.
	    if (latchesAcquired)
		releaseTablePageLatches(rowHeaderPage,
					previousPage,
					nextPage);

	    if (controlPageLatched)
		controlPage.releaseLatch();

	    if (controlPage != null)
		controlPage.releasePage();
	    if (rowHeaderPage != null)
		rowHeaderPage.releasePage();
	    if (previousPage != null)
		previousPage.releasePage();
	    if (nextPage != null)
		nextPage.releasePage();
	}
    }

    /**
     *
     * releaseBtreeSpace - release the B-tree data page if the log says it can
     *   be freed.
     *
     */
    private void releaseBtreeSpace(syscatIntSpaceRel intSpaceRelEntry,
				   sprelTopAction topAction)
	throws dbexcpException {
	dpageDataPage btreePage = dpageDataPage.getdPage(
                                  intSpaceRelEntry.getStartPage());

	// A page whose LSN differs from the entry's was changed after the release was logged, so only
	// the catalog entry is removed.
	if (btreePageDeletedByLSN(intSpaceRelEntry, btreePage)) {

	    topAction.setTopAction();

	    btreePage.freePage();

	    intSpaceRelEntry.deleteRow(0);

	    topAction.endTopAction();

	} else {
	    deleteCurrentCatalogEntry(intSpaceRelEntry, topAction);
	}
	btreePage.releasePage();
    }

    /**
     *
     * releaseBlobSpace - release the BLOB page chain if the log says it can
     *   be freed.
     *
     */
    private void releaseBlobSpace(syscatIntSpaceRel intSpaceRelEntry,
				  sprelTopAction topAction)
	throws dbexcpException {

	// First check whether we even have access to the table.

	if (!m_TableLocks.getLock(intSpaceRelEntry.getControlPageId()))
	    return;
	
	dpageDataPage startPage =
	    dpageDataPage.getdPage(intSpaceRelEntry.getStartPage());
	// NOPAGE means a single page; otherwise the whole chain from start to end page is freed.
	dpageDataPage endPage   =
	    (intSpaceRelEntry.getEndPage() != NOPAGE) ?
	    dpageDataPage.getdPage(intSpaceRelEntry.getEndPage()) :
	    null;

	if (blobPageDeletedByLSN(intSpaceRelEntry, startPage)) {

	    topAction.setTopAction();

	    if (endPage == null)
		startPage.freePage();
	    else
		startPage.freePageChain(endPage);

	    intSpaceRelEntry.deleteRow(0);

	    topAction.endTopAction();

	} else {
	    deleteCurrentCatalogEntry(intSpaceRelEntry, topAction);
	}
	startPage.releasePage();
	if (endPage != null)
	    endPage.releasePage();
    }

    /**
     *
     * setPageCanBeFreed - mark the catalog entry as deleted from the page
     * chain so that its page can be freed.
     *
     */
    private void setPageCanBeFreed(syscatIntSpaceRel intSpaceRelEntry)
	throws dbexcpException {

	intSpaceRelEntry.putPageCanBeFreed(DELETED_FROM_PAGE_CHAIN);

	intSpaceRelEntry.updateRow();
    }

    /**
     *
     * private latch methods for table pages.  Either all three latches are
     * acquired, or none is held on return.
     *
     */
    private boolean tryGetTablePageLatches(tableRowHeaderPage rowHeaderPage,
					   tableRowHeaderPage previousPage,
					   tableRowHeaderPage nextPage) {

	boolean rowHeaderPageLatched = false;
	boolean previousPageLatched = false;
	boolean nextPageLatched = false;
	boolean success             = true;

	try {
	    // Latches are taken in chain order: previous, this, next. On any failure the finally block
	    // drops those already held, so none is held when false is returned.
	    previousPageLatched =
		previousPage.tryGetLatch(latchConstants.EXCLUSIVE);
	    if (!previousPageLatched)
		return (success = false);

	    rowHeaderPageLatched =
		rowHeaderPage.tryGetLatch(latchConstants.EXCLUSIVE);
	    if (!rowHeaderPageLatched)
		return (success = false);

	    nextPageLatched =
		nextPage.tryGetLatch(latchConstants.EXCLUSIVE);
	    if (!nextPageLatched)
		return (success = false);

	    return (success = true);
	} finally {
	    if (!success) {
		if (previousPageLatched)
		    previousPage.releaseLatch();
		if (rowHeaderPageLatched)
		    rowHeaderPage.releaseLatch();
		if (nextPageLatched)
		    nextPage.releaseLatch();
	    }
	}
    }

    private void releaseTablePageLatches(tableRowHeaderPage rowHeaderPage,
					 tableRowHeaderPage previousPage,
					 tableRowHeaderPage nextPage) {

	previousPage.releaseLatch();
	rowHeaderPage.releaseLatch();
	nextPage.releaseLatch();
    }

    /**
     *
     * tablePageDeletedByLSN - the table page can be re-used if its entry is
     * marked DELETED_FROM_PAGE_CHAIN, or if the page is empty and its LSN
     * matches the entry's LSN.
     *
     */
    private boolean tablePageDeletedByLSN(syscatIntSpaceRel intSpaceRelEntry,
					  tableRowHeaderPage rowHeaderPage) {

	// A page already unlinked by a neighbour's release qualifies regardless of its row count or
	// LSN.
	return (intSpaceRelEntry.getPageCanBeFreed() == DELETED_FROM_PAGE_CHAIN)
	    || isTablePageEmpty(rowHeaderPage,
				new walLSN(intSpaceRelEntry.getLsnFileNum(),
					   intSpaceRelEntry.getLsnBytesOffset()));
    }

    /**
     *
     * btreePageDeletedByLSN and blobPageDeletedByLSN - if the page LSN
     * matches the entry's LSN, the page can be re-used.
     *
     */
    private boolean btreePageDeletedByLSN(syscatIntSpaceRel intSpaceRelEntry,
					  dpageDataPage btreePage) {
	return (btreePage.getLSN().equals(
	    new walLSN(intSpaceRelEntry.getLsnFileNum(),
		       intSpaceRelEntry.getLsnBytesOffset())));
    }

    private boolean blobPageDeletedByLSN(syscatIntSpaceRel intSpaceRelEntry,
					 dpageDataPage startBlobPage) {
	return (startBlobPage.getLSN().equals(
	    new walLSN(intSpaceRelEntry.getLsnFileNum(),
		       intSpaceRelEntry.getLsnBytesOffset())));
    }

    /**
     *
     * getTablePageCatalogEntry - get a catalog entry for the table page
     * passed in, based on its LSN and page id.  This is used to get the
     * previous or next table page's catalog entries.  Returns null if no
     * entry is found.
     *
     */
    private syscatIntSpaceRel getTablePageCatalogEntry(
	tableRowHeaderPage rowHeaderPage) throws dbexcpException {

	syscatIntSpaceRel catalogEntry = new syscatIntSpaceRel();

	walLSN rowHeaderPageLSN = rowHeaderPage.getLSN();

	// The lookup key is the page's current LSN and page id, so a page changed since its release
	// was logged finds no entry.
	catalogEntry.putLsnFileNum(rowHeaderPageLSN.getFileNumber());
	catalogEntry.putLsnBytesOffset(rowHeaderPageLSN.getBytesOffset());
	catalogEntry.putStartPage(rowHeaderPage.getPageId());

	// Callers must check the return value since the entry may be null.
	if (catalogEntry.selectRow(0))
	    return catalogEntry;

	return null;
    }

    /**
     *
     * isTablePageEmpty - determine if the table page is now empty.
     *
     */
    private boolean isTablePageEmpty(tableRowHeaderPage rowHeaderPage,
				     walLSN catalogEntryLSN) {

	// Both conditions are needed: an empty page whose LSN moved on was touched after the release
	// was logged.
	return ((rowHeaderPage.getNumberOfRows() == 0) &&
		(rowHeaderPage.getLSN().equals(catalogEntryLSN)));
    }

    /**
     *
     * deleteCurrentCatalogEntry - delete the current entry without releasing
     * the space.
     *
     */
    private void deleteCurrentCatalogEntry(syscatIntSpaceRel intSpaceRelEntry,
					   sprelTopAction topAction)
	throws dbexcpException {
	topAction.setTopAction();

	intSpaceRelEntry.deleteRow(0);

	topAction.endTopAction();
    }

    /**
     *
     * justFree - just free the page without marking it for later deletion.  
     * Used while the catalog does not exist yet.
     *
     */
    private void justFree(int startPage, int endPage)
	throws dbexcpException {
	dpageDataPage dPage = dpageDataPage.getdPage(startPage);
	if (endPage == NOPAGE)
	    dPage.freePage();
	else {
	    dpageDataPage endPage2 = dpageDataPage.getdPage(endPage);
	    dPage.freePageChain(endPage2);
	    endPage2.releasePage();
	}
	dPage.releasePage();
    }
}
