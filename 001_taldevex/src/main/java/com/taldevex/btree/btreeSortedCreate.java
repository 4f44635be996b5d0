package com.taldevex.btree;

import com.taldevex.backup.backupManager;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;

/**
 * Builds a btree from the bottom up out of keys given in sorted order. Each instance fills one
 * level, and the next level up is a parentBuilder made on demand.
 */
public class btreeSortedCreate implements dbexcpConstants {
    // first and current pages
    private btreePage firstPage;
	/**
	 * Created on the first propagateKey(). When it stays null, this level's last page becomes the
	 * root.
	 */
	private btreeSortedCreate parentBuilder = null;
    private btreePage currentPage = null;
    // root page id
    private int rootPageId;
    // the current set of counters for this builder
    private PageCounters counters = null;
    // the first key to insert - we will need it to propagate
    private btreeKey firstKey = null;
    // position of the next key in the current page
    private int keyIndex;
    // page size
    private int pageSize;

	/**
	 * The leaf-level builder. It opens a top action, allocates the control page and the first leaf
	 * page, and registers both for flush and backup.
	 */
	public btreeSortedCreate(int pPageSize, boolean isOnLeafLevel)
		throws dbexcpException {

		// save the page size
		pageSize = pPageSize;

        // create the counts
        counters = new PageCounters();

		// get the current transaction
		transxnBase currTxn = sessionManager.getCurrentSession().getCurrentTransaction();

		// set the top action here
		currTxn.setTopAction();

		// create the control page
		btreeControlPage cp = btreeStatic.allocateControlPage(pPageSize);

		// add this entry to the page vector in case we need to recover
		registerPage(cp.getPageId(), cp.getInternalPageType());

		// before initializing the page
		cp.prepareForModify();

        // initialize the control page now
		cp.initialize();
		counters.controlPageId = cp.getPageId();

		// Next, allocate another page and set it to be on the leaf level
		currentPage = btreeStatic.allocatePage(pageSize);
		// firstPage stays held for the whole build. addKey() never releases it, and
		// endSortedKeyCreate() or releaseResources() let it go.
		firstPage = currentPage;

        // log the initialization of the control page
		(new btreeLog()).logControlPageInit(currTxn, cp);

		// add this entry to the page vector in case we need to recover
		registerPage(firstPage.getPageId(), firstPage.getInternalPageType());

		// before initializing the page
		currentPage.prepareForModify();

		// initialize the leaf page now
		currentPage.initialize();
		// Links the first leaf into the control page's chain. finishPageChain() follows next page
		// ids until it comes back to the control page.
		cp.insertPageBefore(currentPage);
		cp.releasePage();

		currentPage.setIncludeDataFlag(isOnLeafLevel);
		currentPage.setRootPageFlag(false);
		currentPage.setLeafPageFlag(true);
		currentPage.setEndPageFlag(false);
		currentPage.setControlPageId(counters.controlPageId);

        // increment the sizes
        counters.keyCount++;
        counters.leafPageCount++;
        counters.pageCount++;
	}

	// builder for the next level up
	public btreeSortedCreate(btreePage firstPage, PageCounters pCounters, int pPageSize)
		throws dbexcpException {

        // Simply save the counts
        this.counters = pCounters;
		this.pageSize = pPageSize;

		// allocate the first page now
		currentPage = btreeStatic.allocatePage(pageSize);
		this.firstPage = currentPage;

		// add this entry to the page vector in case we need to recover
		registerPage(this.firstPage.getPageId(), this.firstPage.getInternalPageType());

		// before initializing the page
		currentPage.prepareForModify();

		// initialize the page now
		currentPage.initialize();
		currentPage.insertPageBefore(firstPage);

		// Every level takes the include-data flag of the level below it and is never a leaf.
		currentPage.setIncludeDataFlag(firstPage.getIncludeDataFlag());
		currentPage.setRootPageFlag(false);
		currentPage.setLeafPageFlag(false);
		currentPage.setEndPageFlag(false);
		currentPage.setControlPageId(firstPage.getControlPageId());

        // increment the counts
        counters.keyCount++;
        counters.pageCount++;
	}

    // constructor for an existing control page
    public btreeSortedCreate(btreeControlPage pControlPage) throws dbexcpException {
        // Page size is derived from the page bytes. A 4096-byte control page gives 4.
        pageSize = pControlPage.getBytes().length / 1024;
        counters = new PageCounters();
        counters.controlPageId = pControlPage.getPageId();
        // The control page itself is counted. No current or first page is set; setCurrentPage()
        // supplies them.
        counters.pageCount = 1;
    }

	// this method is used to add new keys to the create -- these keys must be in
	// sorted order.
	public void addKey(btreeKey theKey) throws dbexcpException {

        // keep track of the first key we add since we will need this for later
        if (firstKey == null) {
            // keyIndex is reset only for the first key. Later resets happen only when a page
            // fills.
            firstKey = theKey;
            keyIndex = 0;
        }

		// if adding this key to the current page fails, allocate a new page here
		if (currentPage.insertKeyAt(theKey, keyIndex, null, true) == false) {
            // keyIndex must be zero here
            keyIndex = 0;
            // propagate the key of the full page to the parent level
            propagateKey();
			// allocate a page
			btreePage newPageChain = currentPage.clonePage(currentPage, btreeStatic.m_PageFactory);

			// add this entry to the page vector in case we need to recover
			registerPage(newPageChain.getPageId(), newPageChain.getInternalPageType());

			// try adding now
			if (newPageChain.insertKeyAt(theKey, keyIndex, null, true) == false) {
                // The key does not fit even in a fresh empty page.
                throw new dbexcpException(81000);
            }

            // release the old page ( only if not the first page )
            if (currentPage != firstPage)
                currentPage.releasePage();

			// set this as the new page
			currentPage = newPageChain;

            // increment number of keys and pages
            keyIndex++;
            // The key went into slot 0 of the new page, so the next key goes to slot 1.
            counters.keyCount++;
            counters.pageCount++;
            // Only leaf-level builders add to the leaf page count. Parent levels share the same
            // counters.
            if (currentPage.getLeafPageFlag()) {
                counters.leafPageCount++;
            }
        } else {
            // increment the index of the key in the page
            keyIndex++;
        }
	}

	// this method will be called to mark the end of the current set of keys
	public void endSortedKeyCreate() throws dbexcpException {

        // propagate the key of the last page if there is a parent level
        if (parentBuilder != null) {
            // The last page's key is passed up only when a parent exists. A single-page level has
            // nothing to separate.
            propagateKey();
        }

		currentPage.peekNextPageId();

		// if this is the leaf level save the counters in the control page
		if (currentPage.getLeafPageFlag()) {
			// Only the leaf-level builder writes the totals to the control page. It does so before
			// the parent levels finish.
			btreeControlPage cp = btreeStatic.getControlPage(counters.controlPageId);
			cp.prepareForModify();
			// set the number of keys
			cp.setKeyCount(counters.keyCount);
            // set the number of leaf pages
			cp.setLeafPageCount(counters.leafPageCount);
            // set the total number of pages
            cp.setPageCount(counters.pageCount);
			cp.releasePage();
		}

		// the current page is the root if there is no parent level, else
		// the root comes from the parent level
        if (parentBuilder == null) {
            currentPage.setRootPageFlag(true);
            // The top page is stamped as the root and forced to disk. It is then reopened through
            // getRootPage() as a root page object.
            currentPage.putType((byte) 6);
            rootPageId = currentPage.getPageId();
            // force the write of the root page
            cacheManager.getCacheManager().forceWrite(currentPage);
            // always release the root page here
            currentPage.releasePage();
            // now get the page again as a root page
            currentPage = btreeStatic.getRootPage(rootPageId);
            // firstPage is set equal to currentPage so the one release below covers both.
            firstPage = currentPage;
        } else {
            // finish the parent level
            parentBuilder.endSortedKeyCreate();
            // copy the id of the root page id
            rootPageId = parentBuilder.getRootPageId();
        }

        currentPage.releasePage();
        // if the first page was a different page to this page, release it also
        if (currentPage != firstPage) {
            firstPage.releasePage();
        }

        // Cleared so a later releaseResources() call releases nothing twice.
        firstPage = null;
        currentPage = null;
        // Only do post sorted build work on the very first build call!
        if (parentBuilder == null) {
            // Runs only in the builder with no parent level, so once per build, while lower levels
            // are still unwinding. It also runs only on a primary database or once HA backup has
            // started.
            if (sessionManager.getCurrentDatabase().isPrimary() ||
                 sessionManager.getCurrentDatabase().getHABackupStarted()) {
                finishPageChain(counters.controlPageId, rootPageId);
            }
        }
	}

    // method to release resources allocated ( if failure occurs and resources should not be locked )
	public void releaseResources() throws dbexcpException {
        // Releases this level's pages, never the same page twice, then the parent levels.
        if (currentPage != null)
            currentPage.releasePage();

        if (firstPage != null) {
            if (currentPage != firstPage) {
                firstPage.releasePage();
            }
        }

        firstPage = null;
        currentPage = null;

        if (parentBuilder != null)
            parentBuilder.releaseResources();
    }

	// method to get the control page object associated with this build
	public btreeControlPage getControlPage() throws dbexcpException {
		btreeControlPage cp = btreeStatic.getControlPage(counters.controlPageId);
		// return the controlpage
		return cp;
	}

	// method to return the root page id
	public int getRootPageId() {
		return rootPageId;
	}

	// method to get the control page id
	public int getControlPageId() {
		return counters.controlPageId;
	}

    // method to set the current page. The counters are updated and the
    // first key on this page is propagated unless it is the root page.
    void setCurrentPage(btreePage thePage) throws dbexcpException {
        // When both fields are null, as after the existing-control-page constructor, the two are
        // equal and nothing is released.
        if (currentPage != firstPage) {
            currentPage.releasePage();
        }
        // set the page
        currentPage = thePage;
        // make sure the first page is correct
        if (firstPage == null)
            firstPage = thePage;
        // set the control page id
        currentPage.setControlPageId(counters.controlPageId);
        // increase key count
        counters.keyCount++;
        // Every page given here counts as a leaf page.
        counters.leafPageCount++;

        // set the first key
        if (currentPage.getNumberOfKeys() > 0)
            firstKey = currentPage.getKey(0);

        // propagate the key unless this is the root page
        if (currentPage.getRootPageFlag() == false) {
            // A root page has no parent level, so its key is not passed up.
            propagateKey();
        }

        counters.pageCount++;

        // register the page in the backup area
        registerPage(thePage.getPageId(), thePage.getInternalPageType());
    }

	private void propagateKey() throws dbexcpException {
		// Precondition: firstKey is set. Its complimented flags are carried onto the propagated
		// key.
		btreeKey key = currentPage.getPropagatedKey();

        // carry over the complimented flags of the first key
        firstKey.copyComplimentedFlags(key);

        // create the parent level builder if it does not exist yet
        if (parentBuilder == null) {
            // The parent starts a new level above this level's first page and shares the same
            // counters.
            parentBuilder = new btreeSortedCreate(firstPage, counters, pageSize);
        }

        // call add key in the parent btree build instance
        parentBuilder.addKey(key);
	}

	// method to register the page in the backup and recovery area buckets
	private void registerPage(int pageId, int iType) throws dbexcpException {

		// add this new page to the list of flush pages
		sessionManager.getCurrentSession().getCurrentTransaction().addFlushPage(pageId);

		// add this entry to the page vector in case we need to recover
		backupManager.getBackupManager().AddPageIdToRFBackup(pageId, iType);
	}

	// logs the root page, the counters of the control page and every page
	// of the chain up to the control page
	private void finishPageChain(int controlPageId, int controlPageRootPageId) throws dbexcpException {

		// get the root page
		btreeRootPage rp = btreeStatic.getRootPage(controlPageRootPageId);

		// log the full root page
		btreeLog tmpLog = new btreeLog();
		// Logs the full root first, then the control page counters, then every page reached from
		// the root by next page ids.
		tmpLog.logFullPage(rp);

		btreePage mp = rp;

        // get the control page
		btreeControlPage cp = btreeStatic.getControlPage(controlPageId);

        // log the counters of the control page
        tmpLog = new btreeLog();
        tmpLog.logControlPageChange(cp, (byte) 10, counters.keyCount, counters.leafPageCount);
        tmpLog = new btreeLog();
        tmpLog.logControlPageChange(cp, (byte) 9, counters.pageCount, 0);
		int nextPageId = mp.getNextPageId();
        int numThatAccess = 0;
        int rightPageCount = 0;
		// until we get back to the control page keep looping and log the pages
		while (nextPageId != controlPageId) {
			rightPageCount++;

			// Each page is released before the next is fetched, so one chain page is held at a
			// time. The loop ends only if the chain leads back to the control page.
			mp.releasePage();
			// fetch the next page
           	mp = btreeStatic.getPage(nextPageId);

			// log the full page
			tmpLog = new btreeLog();
			tmpLog.logFullPage(mp);

			// get the next page id
			nextPageId = mp.getNextPageId();
		}
		rightPageCount++;

        // release and unfix the last page
        mp.releasePage();

        // release the control page also
		cp.releasePage();
    }

	// class to represent the page counters
	private class PageCounters {
		/**
		 * One instance is shared by all levels of a build.
		 */
		int keyCount;
		int leafPageCount;
        int pageCount;
		int controlPageId;

		// constructor
		private PageCounters() {
			keyCount = 0;
			leafPageCount = 0;
            pageCount = 0;
			controlPageId = 0;
		}

	}
}
