package com.taldevex.btree;

import com.taldevex.backup.backupManager;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * A batch loader for adding B-tree entries.
 *
 */

public class BTreeLoader implements dbexcpConstants {

    /**
     * overflow is the loader for the next level up. It is created on the first spill.
     */
    private BTreeLoader overflow = null;
    private int rootPageId;

    private BtreePage firstPage;
    /** current page being modified */
    private BtreePage currentPage = null;
    /** counters for page information */
    private LoadCounters counters = null;

    private BtreeKey pendingKey = null;
    private int slot;
    private int btreeId;

    /** counters shared by all levels of a load */
    class LoadCounters {
        int pageCount;
        int leafPageCount;
        int levelCount;
        int controlPageId;
    }

    public BTreeLoader(int btreeId, boolean unique)
        throws dbexcpException {

        this.btreeId = btreeId;
        counters = new LoadCounters();

        // update control page
        transxnBase txn =
            sessionManager.getCurrentSession().getTransaction();
        txn.setTopAction();
        BtreePageUpdate ctlPage =
            BtreePageFactory.getControlPageTxn(
                btreeId);
        // Every page the loader touches is registered for flushing and backup before it is
        // changed.
        recordPageFlush(ctlPage.getPageId(), ctlPage.getPageClass());
        ctlPage.markDirty();
        ctlPage.initBuffers();
        counters.controlPageId = ctlPage.getPageId();

        // grab the first page
        firstPage =
            BtreePageFactory.getIndexPageTxn(
                btreeId);
        currentPage = firstPage;

        // log the control page
        new BtreeLogger().logControlPage(txn, ctlPage);

        recordPageFlush(firstPage.getPageId(), firstPage.getPageClass());
        currentPage.markDirty();
        currentPage.initializeLeaf();
        ctlPage.setFirstPage(currentPage);
        ctlPage.release();

        currentPage.setUnique(unique);
        currentPage.setRoot(false);
        currentPage.setLeaf(true);
        currentPage.setDeleted(false);
        currentPage.setBtreeId(counters.controlPageId);
        // A new load starts with one page, one leaf and one level.
        counters.pageCount++;
        counters.leafPageCount++;
        counters.levelCount++;
    }

    public BTreeLoader(
        BtreePage root,
        LoadCounters counters,
        int btreeId)
        throws dbexcpException {

        this.counters = counters;
        this.btreeId = btreeId;

        // grab the first page
        firstPage =
            BtreePageFactory.getIndexPageTxn(
                btreeId);
        currentPage = firstPage;

        recordPageFlush(firstPage.getPageId(), firstPage.getPageClass());
        currentPage.markDirty();
        currentPage.initializeLeaf();
        // An upper level starts with the lower level's first page as its left child. It is not a
        // leaf, so leafPageCount stays unchanged.
        currentPage.setLeftChild(root);
        currentPage.setUnique(root.isUnique());
        currentPage.setRoot(false);
        currentPage.setLeaf(false);
        currentPage.setDeleted(false);
        currentPage.setBtreeId(root.getBtreeId());
        counters.pageCount++;
        counters.levelCount++;
    }

    public BTreeLoader(BtreePageUpdate ctlPage) throws dbexcpException {
        // The id is the storage size in units of 1024, for example 4096 bytes gives 4.
        btreeId = ctlPage.getStorageSize().length / 1024;
        counters = new LoadCounters();
        counters.controlPageId = ctlPage.getPageId();
    }

    public void append(BtreeKey key)
        throws dbexcpException {

        // pendingKey is taken only on the first append. spillToOverflow later overwrites its
        // values.
        if (pendingKey == null) {
            pendingKey = key;
            slot = 0;
        }

        // insertKey returns false when the page is full.
        if (currentPage.insertKey(key, slot, null)) {
            slot++;
            return;
        }

        // page is full, so push a key up to the overflow level
        slot = 0;
        // The split key is pushed up before the new page is allocated.
        spillToOverflow();

        // page was full, create a new one
        BtreePage newPage =
            currentPage.allocateNext(
                currentPage,
                BtreePageFactory.indexPageFactory);
        recordPageFlush(newPage.getPageId(), newPage.getPageClass());

        // finish off old page and swap to new
        if (!newPage.insertKey(key, slot, null)) {
            // A key that does not fit into a fresh page cannot be loaded, and error 81000 is
            // raised.
            throw new dbexcpException(81000);
        }
        // firstPage stays held until finish or release, because the upper level links to it.
        if (currentPage != firstPage) {
            currentPage.release();
        }
        currentPage = newPage;
        slot++;
        counters.pageCount++;
        if (currentPage.isLeaf()) {
            counters.leafPageCount++;
        }
    }

    public void finish()
        throws dbexcpException {

        // if overflow exists, then we need to spill pending to the overflow
        if (overflow != null) {
            spillToOverflow();
        }

        // update the last pages linked list and check for end of level
        currentPage.finishLevel();
        // Only the leaf-level loader writes the counters to the control page.
        if (currentPage.isLeaf()) {
            // write the index info to the control page
            BtreePageUpdate ctl =
                BtreePageFactory.fetchControlPage(
                    counters.controlPageId);
            ctl.markDirty();
            ctl.setNumKeys(counters.pageCount);
            ctl.setTotalSize(counters.leafPageCount);
            ctl.setCounter(counters.levelCount);
            ctl.release();
        }
        // check to see if there was an overflow
        if (overflow == null) {
            // no overflow so just finish off and we're done
            currentPage.setRoot(true);
            currentPage.setPageType((byte) 6);
            rootPageId = currentPage.getPageId();
            cacheManager.getCacheManager().forceWrite(currentPage);
            currentPage.release();
            currentPage =
                BtreePageFactory.fetchDataPage(
                    rootPageId);
            firstPage = currentPage;
        } else {
            // overflow exists, so finish off all overflows first
            overflow.finish();
            // The root id comes from the topmost level.
            rootPageId = overflow.getRootPageId();
        }
        currentPage.release();
        // firstPage is released separately only when it differs, so no page is released twice.
        if (currentPage != firstPage) {
            firstPage.release();
        }
        currentPage = firstPage = null;
        transxnManager.getTxnManager().condFlushPages(
            sessionManager.getCurrentSession().getTransaction());
    }

    public void release() throws dbexcpException {
        // After finish() both pages are null, so only the overflow chain is released here.
        if (currentPage != null)
            currentPage.release();
        if ((firstPage != null) && (currentPage != firstPage))
            firstPage.release();
        firstPage = currentPage = null;
        if (overflow != null)
            overflow.release();
    }

    /** fetch the control page of the btree */
    public BtreePageUpdate getRoot() throws dbexcpException {
        return BtreePageFactory.fetchControlPage(
            counters.controlPageId);
    }

    public int getRootPageId() {
        return rootPageId;
    }

    public int getRootId() {
        return counters.controlPageId;
    }

    void linkPage(BtreePage page)
        throws dbexcpException {
        // finish off existing page
        if (currentPage != firstPage) {
            currentPage.release();
        }

        // set this page to the current page
        currentPage = page;
        // The first linked page becomes firstPage when none is held.
        if (firstPage == null) {
            firstPage = page;
        }
        currentPage.setBtreeId(counters.controlPageId);

        // add count of keys and overflow
        counters.pageCount++;
        counters.leafPageCount++;

        // grab the first key on the page
        pendingKey = currentPage.getKey(0);

        // A page without a parent pushes its first key to the upper level and adds a level.
        if (!currentPage.hasParent()) {
            spillToOverflow();
            counters.levelCount++;
        }

        // track the page for flushing and backup
        recordPageFlush(page.getPageId(), page.getPageClass());
    }

    /**
     * spill a key to the overflow creating it if necessary
     */
    private void spillToOverflow()
        throws dbexcpException {

        // pendingKey takes the split key's values, then the split key is appended one level up.
        // The upper loader is created lazily, starting from firstPage.
        BtreeKey oldKey = currentPage.getSplitKey();
        pendingKey.copyValuesFrom(oldKey);
        if (overflow == null) {
            overflow =
                new BTreeLoader(firstPage, counters, btreeId);
        }
        overflow.append(oldKey);
    }

    /**
     * register the page for flushing and with the backup manager
     */
    private void recordPageFlush(int pageId, int pageClass)
        throws dbexcpException {
        // The page is registered both with the transaction for flushing and with the backup
        // manager.
        sessionManager.getCurrentSession().
            getTransaction().addFlushPage(pageId);

        backupManager.
            getBackupManager().
                AddPageIdToRFBackup(pageId, pageClass);
    }
}
