package com.taldevex.btree;

import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This class creates and drops a btree index.
 */
public class btreeCreate implements cacheConstants {
    boolean m_IncludeData;
    int m_PageId;
    btreeControlPage m_ControlPage;

    //btree root page factory
    private static btreeRootPageFactory m_BtreeRootPageFactory = new btreeRootPageFactory();

    /**
     * Construtor
     */
    public btreeCreate() {
        m_IncludeData = true;
        m_PageId = 0;
        m_ControlPage = null;
    }

    /**
     * Construtor
     *
     * @param includeData The flag if index include data
     */
    public btreeCreate(boolean includeData) {
        m_IncludeData = includeData;
        m_PageId = 0;
        m_ControlPage = null;
    }

    /**
     * Construtor
     *
     * @param pageId The pageId of the control page.
     */
    public btreeCreate(int pageId) {
        // Used to drop an existing index. m_ControlPage stays unset until create runs.
        m_IncludeData = true;
        m_PageId = pageId;
    }

    /**
     * @return btree control page id.
     */
    public int getPageId() {
        return m_PageId;
    }

    /**
     * Set include data flag
     *
     * @param data True if the index includes data.
     */
    public void includeData(boolean data) {
        m_IncludeData = data;
    }

    /**
     * This is the external interface to create a btree.
     *
     * @exception dbexcpException System errors.
     */
    public void create()
        throws dbexcpException {
        // Defaults to one key column and a selectivity factor of 0.
        create(1, 0);
    }

    /**
     * This is the external interface to create a btree.
     *
     * @param keycount The number of key for this btree index
     * @param selectivityFactor Passed on when allocating the control page
     * @exception dbexcpException System errors.
     */
    public void create(int keycount, int selectivityFactor)
        throws dbexcpException {
        //1st) Allocate a control page
        m_ControlPage = btreeStatic.allocateControlPage(selectivityFactor);

        //2nd) Allocate one root page

        btreeRootPage root = (btreeRootPage) m_ControlPage.allocatePage(m_BtreeRootPageFactory);

        // The control page id identifies the index and is stored in the root page.
        m_PageId = m_ControlPage.getPageId();

        //3rd) Initialize the control page
        m_ControlPage.prepareForModify();
        // initialize resets the control page to one column. The resize to keycount must follow it.
        m_ControlPage.initialize();
        m_ControlPage.setSFColCount(keycount);

        for (int i = 0; i < keycount; i++) {
            m_ControlPage.setSF(0, i);
        }

        // Counters start at 0 after initialize. The single root is both the only page and the only
        // leaf, giving pages=1, leafPages=1, level=1.
        m_ControlPage.incUpdPageCount(1, 1);
        m_ControlPage.incIndexLevel();

        m_ControlPage.setTypeColCount(keycount);

        for (int i = 0; i < keycount; i++) {
            m_ControlPage.setType(0, 0);
        }

        // The control page is released before the root is set up and logged.
        m_ControlPage.releasePage();
        //4th) Initialize a btree root, then log it
        root.prepareForModify();
        root.initialize();
        root.setControlPageId(m_PageId);
        root.setIncludeDataFlag(m_IncludeData);

        // The root header is logged only after all of its fields are set.
        new btreeLog().writeBtreeHdrLog(root);

        root.releasePage();
    }

    /**
     * This method drops a btree.
     *
     * @exception dbexcpException System errors.
     */
    public void drop()
        throws dbexcpException {
        //deallocate all pages in the index

        btreeControlPage control = btreeStatic.getControlPage(m_PageId);
        // m_PageId must come from create or the int constructor, since the control page is looked
        // up by it.
        control.deferFreePageChain();
        control.releasePage();

    }

    /**
     * This method returns the control page.
     *
     * @return Control page.
     */
    public btreeControlPage getControlPage() {
        return m_ControlPage;
    }
}
