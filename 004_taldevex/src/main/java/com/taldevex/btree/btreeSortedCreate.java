package com.taldevex.btree;

import com.taldevex.cache.cacheManager;
import com.taldevex.cache.cachePageTypes;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
* This class is used to create Indexes Structured as btree
* during create index.
*
*
* Limitations:
*    a key longer than validateKeySize allows is refused, as on insert.
*    */

public class btreeSortedCreate implements dbexcpConstants
{
    // currently working page
    private btreePage       m_Page;        // current page working

    // first page of this level
    private btreePage       m_FirstPage;

    // Next level modifier class
    private btreeSortedCreate m_NextLevel = null;

    // save ControlPage
    private btreeControlPage m_ControlPage;

    // save statistics
    private stat m_Stat = null;
    private int m_RootPageId;

    /**
     * A single instance is shared by every level, so the counts are totals for the whole tree.
     */
    private class stat
    {
	int im_PageCount = 0;
	int im_LeafPageCount = 0;
	int im_Level = 0;
	int im_ControlPageId = 0;
    }

    /**
    * constructors stating creation of new BTree.
    */
    public btreeSortedCreate(int spaceid) throws dbexcpException
    {
	m_Stat = new stat();
        m_ControlPage = btreeStatic.allocateControlPage(spaceid);
        m_ControlPage.prepareForModify();
	m_ControlPage.initialize();
	m_Stat.im_ControlPageId = m_ControlPage.getPageId();
	m_ControlPage.releasePage();

	// allocate an leaf page.
	m_Page = btreeStatic.allocatePage(spaceid);
	m_FirstPage = m_Page;
	m_Page.prepareForModify();
        m_Page.initialize();
        m_Page.setIncludeDataFlag(false);
        m_Page.setRootPageFlag(false);
        m_Page.setLeafPageFlag(true);
        m_Page.setEndPageFlag(false);
	m_Page.setControlPageId(m_Stat.im_ControlPageId);

	m_Stat.im_PageCount++;
	m_Stat.im_LeafPageCount++;
	m_Stat.im_Level++;
    }

    /**
    * Constructor for the next upper level, started from the
    * first page of the level below.
    */
    public btreeSortedCreate(btreePage page, stat leaf)
		throws dbexcpException
    {
	btreePage	prevPage =
		 (btreePage) page.getPreviousPage(btreeStatic.m_PageFactory);
	if ( m_Page == null)
	{
		m_Page = page;
		m_Stat = leaf;
	}

	// allocate a page
	m_Page = page.clonePage(m_Page, btreeStatic.m_PageFactory);

	m_FirstPage = m_Page;

	prevPage.releasePage();

	m_Page.setLeafPageFlag(false);

	// increment number of pages and level
	m_Stat.im_PageCount++;
	m_Stat.im_Level++;

    }

    /**
    * adds a key to this level; when the page is full a new page
    * of the same type is started and the propagated key goes to
    * the next level.
    * @param key reference to btreeKey
    */
    public void addKey(btreeKey key)  throws dbexcpException
    {
	if (m_Page.getLeafPageFlag())
		m_Page.validateKeySize(key);
	// Keys come sorted, so each goes last; a search would compare propagated keys, which are
	// read back from a page and not marked complimented.
	if (m_Page.optionalInsert(key, m_Page.getNumberOfKeys(),  null))
		return;

	// the page is full, create a new page of same type
	// and add the propagate key to NextLevel
	addPropagatedKey();

	btreePage npage = m_Page.clonePage(m_Page,
		btreeStatic.m_PageFactory);

	if ( npage.optionalInsert(key, -1, null) == false)
	{
		throw new dbexcpException(dbexcpException.dbexcpInsertFailure);
	}

	// The first page is kept latched because the next level is built from it; it is released in
	// endSortedKeyCreate.
	if (m_Page != m_FirstPage)
		m_Page.releasePage();
	m_Page = npage;

	m_Stat.im_PageCount++;
	if (m_Page.getLeafPageFlag())
		m_Stat.im_LeafPageCount++;
    }

    /**
    * finishes up the creation. Create parent level pages first.
    */
    public void endSortedKeyCreate() throws dbexcpException
    {
	// finish next level
	if (m_NextLevel != null)
		addPropagatedKey();

	m_Page.convertToEndPage();
	if (m_Page.getLeafPageFlag())
	{
		m_ControlPage =
			btreeStatic.getControlPage(m_Stat.im_ControlPageId);

		m_ControlPage.prepareForModify();
		m_ControlPage.setPage(m_Stat.im_PageCount);
		m_ControlPage.setLeafPage(m_Stat.im_LeafPageCount);
		m_ControlPage.setIndexlevel(m_Stat.im_Level);
		m_ControlPage.releasePage();
	}

	if (m_NextLevel == null)
	{
		// top level has only one page;
		// convert this to root page.
		m_Page.setRootPageFlag(true);
		// Type 6 is the value that btreeRootPageFactory reports.
		m_Page.putType((byte) cachePageTypes.cachePageTypeBtreeRoot);
		m_RootPageId = m_Page.getPageId();

		m_ControlPage = btreeStatic.getControlPage(
				m_Stat.im_ControlPageId);
		m_ControlPage.prepareForModify();
		m_ControlPage.insertPageBefore(m_Page);
		m_ControlPage.releasePage();
	}
	else
	{
		m_NextLevel.endSortedKeyCreate();
		m_RootPageId = m_NextLevel.getRootPageId();
	}

	m_Page.releasePage();

	if (m_Page != m_FirstPage)
		m_FirstPage.releasePage();

	// The whole build is written out and checkpointed once the root exists.
	cacheManager.getCacheManager().writeAllBuffersAndCheckpoint();

    }

    public btreeControlPage getControlPage()
		throws dbexcpException
    {
	return btreeStatic.getControlPage(m_Stat.im_ControlPageId);
    }

    public int getRootPageId()
    {
	return m_RootPageId;
    }

    public int getControlPageId()
    {
	return  m_Stat.im_ControlPageId;
    }

    private void addPropagatedKey() throws dbexcpException
    {
	btreeKey key = m_Page.getPropagatedKey();
	// The next level is created lazily, on the first page overflow. An index that fits in one leaf
	// page has only one level, and that page becomes the root.
	if (m_NextLevel == null)
		m_NextLevel = new btreeSortedCreate(m_FirstPage, m_Stat);

	m_NextLevel.addKey(key);
    }
}
