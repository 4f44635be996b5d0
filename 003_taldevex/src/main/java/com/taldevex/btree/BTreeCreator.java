package com.taldevex.btree;

import com.taldevex.cache.Cacheable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;

/**
 * This class does the work of creating a B+ tree.
 */

public class BTreeCreator implements Cacheable {

    int     btreeId = 0;
    boolean unique  = true;
    BtreePageUpdate page = null;

    private static DataPageFactory pageType;

    static {
        // One page factory is shared by all creators to allocate root pages.
        pageType = new DataPageFactory();
    }

    public BTreeCreator() {
        btreeId = 0;
    }

    /** create a creator for a new btree */
    public BTreeCreator(boolean unique) {
        this.unique = unique;
        btreeId = 0;
    }

    /** access an existing btree */
    public BTreeCreator(int btreeId) {
        // The unique flag keeps its default of true in this constructor.
        this.btreeId = btreeId;
    }

    /** get the id for a btree */
    public int getId() {
        return btreeId;
    }

    /** set unique flag */
    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /** creat an empty btree */
    public void createEmpty() throws dbexcpException {
        // An empty tree has one column and space id 0.
        build(1, 0);
    }

    /** build an empty btree */
    public void build(int ncol, int spaceId)
        throws dbexcpException {

        sessionManager.getSessionManager();
        transxnBase transaction =
            sessionManager.getCurrentSession().getTransaction();
        transaction.setTopAction();
        page =
            BtreePageFactory.getControlPageTxn(
                spaceId);
        BtreeSplitPage root =
            (BtreeSplitPage) page.allocatePage(pageType);
        // write a log record with the info
        BtreeLogger logger = new BtreeLogger();
        logger.logControlPage(transaction, page);
        // The btree id is the page id of the control page.
        btreeId = page.getPageId();
        page.markDirty();
        page.initBuffers();
        page.setLevel(ncol );
        for (int i = 0; i < ncol; i++)
            page.setKeyInfo(0, i);
        page.addToTotals(1, 1);
        page.incrementLevel();
        page.setFreeSpace(ncol);
        // Per-column slots 0 to ncol-1 are set, so ncol 3 sets slots 0, 1 and 2.
        for (int i = 0; i < ncol; i++)
            page.setLinks2(0, i);
        page.setRootPage(ncol);
        // initialize the counts
        for (int i = 0; i < ncol; i++)
            page.setKeyCounts(1, (int) i);
        // The control page is released before the root leaf is set up and logged.
        page.release();
        root.markDirty();
        root.initializeLeaf();
        root.setBtreeId(btreeId);
        root.setUnique(unique);
        logger=new BtreeLogger();
        logger.logRootPage(root);
        root.release();
    }

    /** truncate the given btree */
    public void truncate() throws dbexcpException {
        BtreePageUpdate ctl =
            BtreePageFactory.fetchControlPage(btreeId);
        ctl.truncateTree();
        ctl.release();
    }

    /** drop the given btree */
    public void drop() throws dbexcpException {
        BtreePageUpdate ctl =
            BtreePageFactory.fetchControlPage(btreeId);
        ctl.dropTree();
        ctl.release();
    }

    public BtreePageUpdate getPage() {
        return page;
    }
}
