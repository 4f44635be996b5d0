package com.taldevex.btree;

import com.taldevex.backup.backupManager;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * Builds a btree bottom-up, one builder per level. nextBuilder is the level above; it is created
 * on the first split of this level.
 */
public
class BTreeBuilder
		implements	dbexcpConstants {

	private BTreePage	firstPage;		// first page in this level
	private BTreeBuilder	nextBuilder = null;	// next higher level
	private BTreePage	currentPage = null;	// new level page
	private int			resultPageId;
	private BuildState	stats = null;
	private BTreeTuple lastSeparator = null;

	private int entryCount;
	private int indexId;

	/**
	 * Begins a top action. The control page and first node page are registered for flushing and
	 * backup. Counts start at one level, one leaf and one row.
	 */
	public BTreeBuilder(int indexId, boolean isUnique)
		throws	dbexcpException {

		// create and initialize the builder page
		this.indexId = indexId;

		stats = new BuildState();
		transxnBase txn = sessionManager.getCurrentSession().getTransaction();
		txn.setTopAction();
		BTreeControlPage control = BTreePages.getControlPageTxn(indexId);
		registerPage(control.getPageId(), control.getFlags());
		control.init();
		control.initBuffers();
		stats.rootPageId = control.getPageId();
		firstPage = currentPage = BTreePages.getNodePage(indexId);
		new BTreeOperator().initialize(txn, control);
		registerPage(firstPage.getPageId(), firstPage.getFlags());
		currentPage.init();
		currentPage.initBuffers();

		// link the root to the internal leaf node
		control.linkPage(currentPage);
		control.release();

		// initialize the internal node
		currentPage.setUniqueFlag(isUnique);
		currentPage.setDeleteFlag(false);
		currentPage.setDuplicateFlag( true);
		currentPage.setLeafFlag( false);
		currentPage.setIndexId( stats.rootPageId);
		stats.levelCount += 1;
		stats.leafCount += 1;
		stats.rowCount += 1;
	}

	/**
	 * The new page takes the keys of the lower level's first page and points at that page's first
	 * page id. It adds a level and a row but no leaf.
	 */
	public BTreeBuilder(BTreePage page, BuildState stats, int indexId) // constructor for raising a level
		throws	dbexcpException {

		// create and initialize the builder page
		this.stats = stats;
		this.indexId = indexId;
		firstPage = currentPage = BTreePages.getNodePage(indexId);
		registerPage(firstPage.getPageId(), firstPage.getFlags());
		currentPage.init();
		currentPage.initBuffers();

		currentPage.copyKeysFrom(page);

		currentPage.setUniqueFlag(page.isUnique());
		currentPage.setDeleteFlag(false);
		currentPage.setDuplicateFlag(false);
		currentPage.setLeafFlag(false);
		currentPage.setIndexId(page.getFirstPageId());
		stats.levelCount += 1;
		stats.rowCount += 1;
	}

	/**
	 * Only the root id is set. There is no current page until setCurrentPage is called. indexId is
	 * the buffer length in kilobytes, for example 4 for a 4096-byte buffer.
	 */
	public BTreeBuilder(BTreeControlPage control)
		throws	dbexcpException {

		this.indexId = control.getBuffer().length / 1024;
		stats = new BuildState();
		stats.rootPageId = control.getPageId();
	}

	public void addEntry(BTreeTuple tuple)
		throws	dbexcpException {

		// The first tuple becomes the separator, and the entry count restarts.
		if (lastSeparator == null) {
			lastSeparator = tuple;
			entryCount = 0;
		}

		if (currentPage.insertEntry(tuple, entryCount, null)) {
			entryCount++;
			return;
		}
		// The page is full. Its last key goes to the level above before a new page takes the
		// tuple. A tuple that does not fit even an empty page raises 81000.
		entryCount = 0;

		splitPage();

		// initialize the page and copy the tuple over
		BTreePage page = currentPage.copyPage(currentPage, BTreePages.nodePageFactory);
		registerPage(page.getPageId(), page.getFlags());
		if (page.insertEntry(tuple, entryCount, null) == false)
			throw new dbexcpException(81000);

		// firstPage stays held because the level above is built from it. It is released by finish
		// or release.
		if (currentPage != firstPage)
			currentPage.release();
		currentPage = page;
		entryCount++;
		// record the stats for a new tuple
		stats.levelCount += 1;
		if (currentPage.isLeaf()) {
			stats.leafCount += 1;
		}
	}

	public void	finish()
		throws	dbexcpException {
		// check for split on the top level
		if (nextBuilder != null) {
			splitPage();
		}

		// set the number of rows on the page
		currentPage.incrementRowCount();
		// now flush the stats back into the control page when done
		if (currentPage.isLeaf()) {
			BTreeControlPage control = BTreePages.getControlPageDirect(stats.rootPageId);
			control.init();
			control.setLevelCount(stats.levelCount);
			control.setLeafCount(stats.leafCount);
			control.setRowCount(stats.rowCount);
			control.release();
		}

		// the page of the top level becomes the result
		if (nextBuilder == null) {
			// Only the topmost builder reaches this branch, so its page becomes the result. Lower
			// levels take the result id from the level above.
			currentPage.setDeleteFlag(true);
			currentPage.setLockState((byte)6);
			resultPageId = currentPage.getPageId();
			currentPage.release();
			cacheManager.getCacheManager().forceWrite(currentPage);
			// The page is fetched again so the releases below act on a held page.
			currentPage = BTreePages.getDataPage(resultPageId);
			firstPage = currentPage;
		} else {
			nextBuilder.finish();
			resultPageId = nextBuilder.getResultPageId();
		}

		// release the pages held by the builder
		currentPage.release();
		if (currentPage != firstPage) {
			firstPage.release();
		}
		firstPage = null;
		currentPage = null;

		// flush all of the dirty pages created by the build on finish
		transxnBase txn = sessionManager.getCurrentSession().getTransaction();
		// Runs after all levels have finished, so every registered page is covered.
		transxnManager.getTxnManager().condFlushPages(txn);
	}

	public void	release()
		throws	dbexcpException {

		if (currentPage != null) {
			currentPage.release();
		}
		if (firstPage != null && currentPage != firstPage) {
			firstPage.release();
		}
		firstPage = null;
		currentPage = null;
		if (nextBuilder != null) {
			nextBuilder.release();
		}
	}

	public BTreeControlPage getCurrentPage()
		throws	dbexcpException {
		return BTreePages.getControlPageDirect(stats.rootPageId);
	}

	public int getResultPageId()
		{ return resultPageId; }

	public int getRootId()
		{ return stats.rootPageId; }

	void	setCurrentPage(BTreePage page)
		throws	dbexcpException {
		// The previous page is released unless it is the first page, which is kept for finish and
		// release.
		if (currentPage != firstPage) {
			currentPage.release();
		}
		currentPage = page;
		// if this is the first page, save it for later finish/release
		if (firstPage == null) {
			firstPage = page;
		}
		currentPage.setIndexId(stats.rootPageId);
		stats.levelCount++;
		stats.leafCount++;
		lastSeparator = currentPage.getKeyLogged(0);
		// A page that is not minimally filled pushes its last key to the level above.
		if (!currentPage.isMinimalFill()) {
			splitPage();
			stats.rowCount++;
		}
		stats.levelCount++;
		registerPage(page.getPageId(), page.getFlags());
	}

	private void	splitPage()
		throws	dbexcpException {
		// copy the last key to the separator, and insert into parent
		BTreeTuple sep = currentPage.getLastKeyCopy();
		lastSeparator.copyValuesFrom(sep);

		if (nextBuilder == null)
			nextBuilder = new BTreeBuilder(firstPage, stats, indexId);
		nextBuilder.addEntry(sep);
	}

	/**
	 * Every page the builder creates is added to the transaction's flush list and to the backup
	 * page list.
	 */
	private void registerPage(int pageId, int flags) throws dbexcpException {
		sessionManager.getCurrentSession().getTransaction().addFlushPage(pageId);
		backupManager.getBackupManager().AddPageIdToRFBackup(pageId, flags);
	}

	private class BuildState
	{
		BuildState() { }

		int	levelCount = 0;
		int	leafCount = 0;
		int rowCount = 0;
		int rootPageId = 0;
	}
}
