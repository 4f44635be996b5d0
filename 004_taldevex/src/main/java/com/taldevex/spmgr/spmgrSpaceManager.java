package com.taldevex.spmgr;

import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * Keeps every page chain, including the free list, as a circular doubly linked list of page ids. A
 * page whose previous and next ids both equal its own id is alone in its chain. Each public method
 * loads the free list header into m_FLHPage, uses it, then releases it and sets the field back to
 * null.
 */
public class spmgrSpaceManager
{
    /**
     * Created lazily by getSpaceManager; the check-then-assign there is synchronized.
     */
    private static spmgrSpaceManager m_spmgr;

    /**
     * Set only for the length of one allocate or free call, and null between calls.
     */
    private spmgrFreeListHeaderPage m_FLHPage;

    private static spmgrFreeListHeaderPageFactory m_FLHPageFactory;

    private static dpageDataPageFactory m_DataPageFactory;

    // a single instance shared by all space managers
    static
    {
        m_FLHPageFactory = new spmgrFreeListHeaderPageFactory();
        m_DataPageFactory = new dpageDataPageFactory();
    }

    private spmgrSpaceManager()
        throws dbexcpException
    {
    }

    // to make sure that there will be no two spmgr objects over the database
    public static synchronized spmgrSpaceManager getSpaceManager()
        throws dbexcpException
    {
        // This method is synchronized, so threads arriving here together share one instance.
        if ( m_spmgr == null )
        {
            m_spmgr = new spmgrSpaceManager();
        }
        return m_spmgr;
    }

    public synchronized dpageDataPage allocatePage( cacheIPageFactory pageFactory )
        throws dbexcpException
    {
        dpageDataPage newPage = null;
        int allocatedPageId;

        // page 2 holds the free list header
        m_FLHPage = (spmgrFreeListHeaderPage)getCacheManager().getPage(
                        2, m_FLHPageFactory );

        // The free list is taken as empty when the header's tail id is not above
        // getDefaultSCBPageId, so pages at or below that id are never recycled.
        if ( isEmptyFreeList() )
            // if there is no free pages, allocate a new page from unallocated space
        {
            // Pages taken from unallocated space are logged against the header page, so the
            // header's next-unallocated counter can be rebuilt.
            allocatedPageId = getNextUnallocatedPageId();

            newPage = (dpageDataPage)getCacheManager().getNewPage(
                        allocatedPageId, pageFactory );

            // write log for newly allocated page id
            ( new spmgrLog() ).writeAllocatedPageIdLog ( m_FLHPage, allocatedPageId );
        }

        else // there is at least one free page in the list, so remove
             // it from the list and recycle it
        {
            // Recycling takes the tail of the circular free list, not the page right after the
            // header.
            allocatedPageId = removeFreeList();

            newPage = (dpageDataPage)getCacheManager().getRecycledPage (
                        allocatedPageId, pageFactory );
        }

        // prepareForModify must run before the allocate log is written and before the links
        // change. The log records the page as it was before the change.
        newPage.prepareForModify();

        // write log for this page and then do modifications
        ( new spmgrLog() ).writePageAllocateLog ( newPage );

        // A fresh or recycled page starts as a one-page chain pointing at itself. Old links left
        // by the free list are overwritten here.
        newPage.modifyPrevNextPageIds (
             allocatedPageId,
             allocatedPageId );

        // Releases the header pinned by getPage and clears the field, so a later call cannot reuse
        // a stale header.
        m_FLHPage.releasePage();
        m_FLHPage = null;

        return newPage;
    }

    /**
     * Picks the free list header from pageId. With checkQuota false, the header comes from the
     * page group of pageId rather than from page 2 of its file.
     */
    public synchronized dpageDataPage allocatePage( cacheIPageFactory pageFactory,
                                                     int pageId, boolean checkQuota )
        throws dbexcpException
    {
        return allocatePageLocal(pageFactory, pageId, checkQuota);
    }

    /**
     * Allocates near hintPage and links the new page directly after it in hintPage's chain.
     */
    public synchronized dpageDataPage allocatePage( dpageDataPage hintPage,
                                                     cacheIPageFactory pageFactory )
        throws dbexcpException
    {
        dpageDataPage newPage = allocatePageLocal(pageFactory, hintPage.getPageId(), true);

        // allocatePageLocal already released and cleared m_FLHPage, so it is loaded again here
        // only to be released below.
        getFLHPageFor(hintPage);

        // When the previous id equals hintPage's own id, hintPage is alone. Its chain is then
        // rebuilt as a two-page ring, which overwrites both of its links.
        if ( hintPage.getPageId() == hintPage.getPreviousPageId() )
        {
            insertAfterHeader ( hintPage, newPage );
        }

        else
        {
            insertAfterPage ( hintPage, newPage);
        }

        m_FLHPage.releasePage();
        m_FLHPage = null;

        return newPage;
    }

    /**
     * Unlinks the page from its current chain and appends it after the free list tail of the file
     * that holds it.
     */
    public synchronized void freePage( dpageDataPage pageToFree )
        throws dbexcpException
    {
        getFLHPageFor(pageToFree);

        removeAt( pageToFree );

        addFreeList(pageToFree);

        // The returned value is discarded. This call has no effect on the free list.
        getCacheManager();

        m_FLHPage.releasePage();
        m_FLHPage = null;
    }

    //
    // freeChain should free all pages sequentially from
    // firstPage to lastPage. The pages must be linked as
    // correctly as the doubly linked list.
    //
    public synchronized void freePageChain( dpageDataPage firstPage,
                                             dpageDataPage lastPage )
        throws dbexcpException
    {
        getFLHPageFor ( firstPage );

        removeAt ( firstPage, lastPage );

        addFreeList( firstPage, lastPage );

        m_FLHPage.releasePage();
        m_FLHPage = null;
    }

    //
    // frees all pages sequentially from the page to its back page.
    //
    public void freePageChain ( dpageDataPage page )
        throws dbexcpException
    {
        // In a circular chain, the previous page of the first page is the last page. Passing both
        // frees the whole ring.
        dpageDataPage backPage = (dpageDataPage)getCacheManager().getPage(
                                                  page.getPreviousPageId(), m_DataPageFactory );

        freePageChain ( page, backPage );

        backPage.releasePage();
    }

    //
    // method to defer freeing of an allocated page.
    // this page will be put into the deferred free page chain
    // maintained in the transaction
    public void deferFreePage( dpageDataPage page )
        throws dbexcpException
    {
        // The old neighbours are captured before removeAt rewrites the links, so the log can
        // record where the page was.
        int nextPageId = page.getNextPageId();
        int backPageId = page.getPreviousPageId();

        // remove the page from its chain
        removeAt( page );

        // link the page to the chain
        transxnBase xn = getTxnManager().getCurrentTransaction();

        // A nonzero defer id means this transaction already has a deferred chain for the page's
        // area. Zero means it has none yet, and this page then starts one.
        if (xn.getDeferPageId ( page.getPageId() ) != 0)
        {
            // 1. Put the free page to one before the defer page
            // 2. Put the defer page after free page

            dpageDataPage deferPage = getdPage ( xn.getDeferPageId ( page.getPageId() ) );

            // The deferred chain is circular, so the defer page's previous page is its tail. The
            // freed page is spliced between that tail and the defer page.
            dpageDataPage deferBackPage = getdPage ( deferPage.getPreviousPageId() );

            deferPage.prepareForModify();
            deferBackPage.prepareForModify();
            page.prepareForModify();

            deferPage.modifyPreviousPageId ( page.getPageId() );
            page.modifyNextPageId ( deferPage.getPageId() );
            deferBackPage.modifyNextPageId ( page.getPageId() );
            page.modifyPreviousPageId ( deferBackPage.getPageId() );

            deferPage.releasePage();
            deferBackPage.releasePage();
        }
        else
        {
            // The page is made self-linked, so it becomes a one-page deferred chain.
            page.prepareForModify();
            page.modifyPrevNextPageIds ( page.getPageId(), page.getPageId() );
            xn.setDeferPageId ( page.getPageId() );
        }

        // write log for this page
        ( new spmgrLog() ).writeDeferFreePageLog ( page, backPageId, nextPageId );
    }

    //
    // method to defer freeing of an allocated page chain
    //
    public void deferFreePageChain ( dpageDataPage freePage )
        throws dbexcpException
    {
        // Read before any relinking, so the log receives the chain's original back page.
        int backPageId = freePage.getPreviousPageId();

        transxnBase xn = getTxnManager().getCurrentTransaction();

        // Unlike deferFreePage, a transaction is started here when none is current.
        if (xn == null)
        {
            xn = getTxnManager().startTransaction();
        }

        if (xn.getDeferPageId ( freePage.getPageId() ) != 0)
        {
            // 1. Put the free page to one before the defer page
            // 2. Put the defer page after free page. This links
            //    the free page chain and defer page chain.

            dpageDataPage deferPage = getdPage ( xn.getDeferPageId (
                                      freePage.getPageId() ) );
            dpageDataPage deferBackPage = getdPage ( deferPage.getPreviousPageId() );
            // backPage is the last page of the freed ring. It is joined to the defer page, which
            // closes the merged ring.
            dpageDataPage backPage = getdPage ( freePage.getPreviousPageId() );

            deferPage.prepareForModify();
            backPage.prepareForModify();
            deferBackPage.prepareForModify();
            freePage.prepareForModify();

            // Result: deferBack -> freePage ... backPage -> deferPage. Two rings become one.
            deferPage.modifyPreviousPageId ( backPage.getPageId() );
            backPage.modifyNextPageId ( deferPage.getPageId() );
            deferBackPage.modifyNextPageId ( freePage.getPageId() );
            freePage.modifyPreviousPageId ( deferBackPage.getPageId() );

            deferPage.releasePage();
            backPage.releasePage();
            deferBackPage.releasePage();
        }
        else
        {
            xn.setDeferPageId ( freePage.getPageId() );
        }

        // write log for this page chain
        ( new spmgrLog() ).writeDeferFreePageChainLog (
            freePage, backPageId );
    }

    //
    // method to remove a page from the extent chain and makes
    // page pointers point to itself
    //
    public void splitPage( dpageDataPage page )
        throws dbexcpException
    {
        // remove the page from its chain
        removeAt ( page );

        page.prepareForModify();

        page.modifyPrevNextPageIds (
             page.getPageId(),
             page.getPageId() );

        return;
    }

    //
    // method to split a linked page chain from the chain where given two
    // page forms one extent chain. The chain must be sequential, and both
    // split pages must be valid and valid chain
    //
    public void splitPageChain( dpageDataPage firstPage, dpageDataPage lastPage )
        throws dbexcpException
    {
        // prevPage and nextPage are fetched before the early return. The finally block always
        // releases them, even when no link changes.
        dpageDataPage prevPage = getdPage ( firstPage.getPreviousPageId() );
        dpageDataPage nextPage = getdPage ( lastPage.getNextPageId() );

        try
        {
            // 1. Case: the back page of 'firstPage' is 'lastPage', so the
            //    chain is already closed. Do not change any pointer
            if ( firstPage.getPreviousPageId() == lastPage.getPageId() )
                return;

            // 2. Case: Both pages are in a chain of any length
            prevPage.prepareForModify();
            // If prevPage and nextPage are the same page, both modify calls reach one page, so it
            // ends up linked to itself.
            nextPage.prepareForModify();

            firstPage.prepareForModify();
            lastPage.prepareForModify();

            // link the surrounding pages together
            prevPage.modifyNextPageId ( nextPage.getPageId() );

            nextPage.modifyPreviousPageId ( prevPage.getPageId() );

            // fix first page and lastPage
            firstPage.modifyPreviousPageId ( lastPage.getPageId() );

            lastPage.modifyNextPageId ( firstPage.getPageId() );
        }

        finally
        {
            prevPage.releasePage();
            nextPage.releasePage();
        }
    }

    //
    // method to insert a page before the page pageBefore into the
    // linked list of pages.
    //
    public void insertPageBefore ( dpageDataPage pageBefore, dpageDataPage newPage )
        throws dbexcpException
    {
        int pageId = pageBefore.getPageId();
        // The new page's next page is pageBefore itself.
        int nextPageId = pageId;
        int backPageId = pageBefore.getPreviousPageId();
        int newPageId = newPage.getPageId();

        dpageDataPage backPage = (dpageDataPage)getCacheManager().getPage(
                                     backPageId, m_DataPageFactory );

        // link the page to the chain
        pageBefore.prepareForModify();
        newPage.prepareForModify();
        // If pageBefore is alone, backPage is pageBefore, and the final link update makes it point
        // at newPage both ways.
        backPage.prepareForModify();

        // new page will point to pageBefore as next page,
        // and pageBefore to the new page as its back page.

        // old back page will point to the new page as its next page.
        newPage.modifyPreviousPageId ( backPageId );
        newPage.modifyNextPageId ( nextPageId );
        pageBefore.modifyPreviousPageId( newPageId );
        backPage.modifyNextPageId ( newPageId );

        backPage.releasePage();

        return;
    }

    //----------------------------------------------------------------
    // INTERNAL METHODS
    //----------------------------------------------------------------

    //
    // method to put page to free list
    //
    private void addFreeList( dpageDataPage freePage )
        throws dbexcpException
    {
        cacheManager cacheMgr = cacheManager.getCacheManager();

        spmgrFreeListHeaderPage headerPage = m_FLHPage;

        // The header's previous id is the tail of the circular free list.
        int tailPageId = headerPage.getPreviousPageId();

        // An empty list makes the header point at itself.
        if ( headerPage.getPageId() == tailPageId )
            // only header page in the list
        {
            insertAfterHeader ( headerPage, freePage );
        }

        else
        {
            //  There is at least one valid page, put it at
            //  the one after the tail page

            dpageDataPage tailPage = (dpageDataPage)cacheMgr.getPage (
                                     tailPageId, m_DataPageFactory );

            insertAfterTail ( headerPage, tailPage, freePage );

            // return the page to the buffer cache.
            tailPage.releasePage();
        }

        return;
    }

    //
    // method to put a chain of free pages to free list
    //
    private void addFreeList( dpageDataPage firstPage, dpageDataPage lastPage )
        throws dbexcpException
    {
        cacheManager cacheMgr = cacheManager.getCacheManager();

        spmgrFreeListHeaderPage headerPage = m_FLHPage;

        int tailPageId = headerPage.getPreviousPageId();

        if ( headerPage.getPageId() == tailPageId )
            // only header page in the list
        {
            // Joins the whole chain between the header and itself. The header's previous becomes
            // lastPage and its next becomes firstPage.
            insertChainAfterHeader ( headerPage, firstPage, lastPage );
        }

        else
        {
            //  There is at least one valid page, put it at
            //  the one after the tail page

            dpageDataPage tailPage = (dpageDataPage)cacheMgr.getPage (
                                     tailPageId, m_DataPageFactory );

            insertChainAfterTail ( headerPage, tailPage, firstPage, lastPage );

            // return the page to the buffer cache.
            tailPage.releasePage();
        }

        return;
    }

    //
    // method to allocate a page like allocatePage, but using the free list
    // header page chosen by pageId
    //
    private dpageDataPage allocatePageLocal( cacheIPageFactory pageFactory,
                                              int pageId,
                                              boolean finishTxn )
        throws dbexcpException
    {
        dpageDataPage newPage = null;
        int allocatedPageId;

        // finishTxn only chooses how the header page id is derived. It does not end any
        // transaction.
        getFLHPageFor( pageId, finishTxn );

        if ( isEmptyFreeList() )
            // if there is no free pages, allocate a new page from unallocated space
        {
            allocatedPageId = getNextUnallocatedPageId();

            newPage = (dpageDataPage)getCacheManager().getNewPage(
                        allocatedPageId, pageFactory );

            // write log for newly allocated page id
            ( new spmgrLog() ).writeAllocatedPageIdLog ( m_FLHPage, allocatedPageId );
        }

        else // there is at least one free page in the list, so remove
             // it from the list and recycle it
        {
            allocatedPageId = removeFreeList();

            newPage = (dpageDataPage)getCacheManager().getRecycledPage (
                        allocatedPageId, pageFactory );
        }

        newPage.prepareForModify();

        // write log for this page and then do modifications
        ( new spmgrLog() ).writePageAllocateLog ( newPage );

        newPage.modifyPrevNextPageIds (
             allocatedPageId,
             allocatedPageId );

        m_FLHPage.releasePage();
        m_FLHPage = null;

        return newPage;
    }

    // method to check whether the free list is empty or not
    // method assumes that m_FLHPage is set with the correct page
    private boolean isEmptyFreeList()
        throws dbexcpException
    {
        // Relies on m_FLHPage having been loaded by the caller beforehand.
        return ( m_FLHPage.getPreviousPageId() <= m_FLHPage.getDefaultSCBPageId() );
    }

    // get the data page with the given page id
    private dpageDataPage getdPage ( int pageId )
        throws dbexcpException
    {
        dpageDataPage page = (dpageDataPage)getCacheManager().getPage(
                                      pageId, m_DataPageFactory );

        return page;
    }

    //
    // This sets the m_FLHPage for the file where the page is located
    //
    private void getFLHPageFor( cacheCorePage page )
        throws dbexcpException
    {
        getFLHPageFor(page.getPageId());
    }

    private void getFLHPageFor( int pageId )
        throws dbexcpException
    {
        // the free list header is page 2 of the file holding pageId
        int pageGroupPageId = fileIdMap.getFileZeroPageZeroId(pageId) + 2;

        m_FLHPage = (spmgrFreeListHeaderPage) getCacheManager()
                                .getPage( pageGroupPageId, m_FLHPageFactory );

        return;
    }

    //
    // This sets the m_FLHPage either for the file of pageId or
    // for the page group of pageId
    //
    private void getFLHPageFor( int pageId, boolean finishTxn )
        throws dbexcpException
    {
        if ( finishTxn )
        {
            getFLHPageFor( pageId );
        }
        else
        {
            m_FLHPage = (spmgrFreeListHeaderPage) getCacheManager()
                                .getPage( fileIdMapManager.getFileIdMapManager()
                                              .constructPSGroupPageIdFor( pageId, 2 ),
                                          m_FLHPageFactory );
        }
    }

    //
    // need to call getFLHPage() to get the free list header page
    //
    private int getNextUnallocatedPageId()
        throws dbexcpException
    {
        // Advances the header's counter and returns the id it hands out.
        return m_FLHPage.incrementNextUnallocatedPageId();
    }

    //
    // add a free page after the header page
    //
    private void insertAfterHeader ( dpageDataPage headerPage,
                                     dpageDataPage freePage )
        throws dbexcpException
    {
        headerPage.prepareForModify();
        freePage.prepareForModify();

        // With only the header present, both of its links point to the single new page, giving a
        // two-page ring.
        headerPage.modifyPrevNextPageIds (
             freePage.getPageId(),
             freePage.getPageId() );

        freePage.modifyPrevNextPageIds (
             headerPage.getPageId(),
             headerPage.getPageId() );
    }

    //
    // add a free page after the given page
    //
    private void insertAfterPage ( dpageDataPage hintPage,
                                    dpageDataPage freePage )
        throws dbexcpException
    {
        dpageDataPage nextPage = (dpageDataPage)getCacheManager().getPage( hintPage.getNextPageId(),
                                                                            m_DataPageFactory );

        hintPage.prepareForModify();;
        freePage.prepareForModify();;
        nextPage.prepareForModify();;

        hintPage.modifyNextPageId ( freePage.getPageId() );

        freePage.modifyPrevNextPageIds(
            hintPage.getPageId(),
            nextPage.getPageId() );

        nextPage.modifyPreviousPageId( freePage.getPageId() );

        nextPage.releasePage();
    }

    //
    // add a free page after the tail page
    //
    private void insertAfterTail( dpageDataPage headerPage,
                                   dpageDataPage tailPage,
                                   dpageDataPage freePage )
        throws dbexcpException
    {
        headerPage.prepareForModify();;
        tailPage.prepareForModify();;
        freePage.prepareForModify();;

        // The appended page becomes the new tail. The header's previous id is updated to it, and
        // its next id stays the first free page.
        headerPage.modifyPreviousPageId ( freePage.getPageId() );

        tailPage.modifyNextPageId ( freePage.getPageId() );;

        freePage.modifyPrevNextPageIds (
            tailPage.getPageId(),
            headerPage.getPageId() );
    }

    //
    // add a free page chain after the header page
    //
    private void insertChainAfterHeader( dpageDataPage headerPage,
                                          dpageDataPage firstPage, dpageDataPage lastPage )
        throws dbexcpException
    {
        headerPage.prepareForModify();;
        firstPage.prepareForModify();
        lastPage.prepareForModify();

        headerPage.modifyPrevNextPageIds(
             lastPage.getPageId(),
             firstPage.getPageId() );

        firstPage.modifyPreviousPageId( headerPage.getPageId() );

        lastPage.modifyNextPageId(  headerPage.getPageId() );
    }

    //
    // add a free chain page after the tail page
    //
    private void insertChainAfterTail ( dpageDataPage headerPage,
                                         dpageDataPage tailPage,
                                         dpageDataPage firstPage,
                                         dpageDataPage lastPage )
        throws dbexcpException
    {
        headerPage.prepareForModify();;
        tailPage.prepareForModify();;
        firstPage.prepareForModify();;
        lastPage.prepareForModify();;

        headerPage.modifyPreviousPageId ( lastPage.getPageId() );

        tailPage.modifyNextPageId ( firstPage.getPageId() );;

        firstPage.modifyPreviousPageId ( tailPage.getPageId() );

        lastPage.modifyNextPageId ( headerPage.getPageId() );
    }

    //
    // Take the page and attach the back page and next page together.
    // This simply removes page from its extent chain.
    //
    private void removeAt ( dpageDataPage page )
        throws dbexcpException
    {
        dpageDataPage backPage;
        dpageDataPage nextPage;

        cacheManager cacheMgr = cacheManager.getCacheManager();

        int backPageId = page.getPreviousPageId();
        int nextPageId = page.getNextPageId();

        // A self-linked page has no neighbours, so no page is fetched.
        if ( backPageId == nextPageId && page.getPageId() == backPageId )
        {
             //
             // page is already alone in its chain
             //
             return;
        }

        backPage = (dpageDataPage)cacheMgr.getPage( backPageId, m_DataPageFactory );

        // single page in the chain?
        if (backPage == page)
        {
            // release back page from buffer manager.
            backPage.releasePage();
            return;
        }

        else
            if (backPageId == nextPageId)
        {
             // case: removing page from two element linked list
            removePage( backPage );
        }

        else
        {
            // remove page from a chain of three or more elements
            nextPage = (dpageDataPage)cacheMgr.getPage( nextPageId, m_DataPageFactory );
            removePage ( backPage, nextPage );
            nextPage.releasePage();
        }

        // in any case, we always release the back page
        backPage.releasePage();
    }

    //
    // Same remove method as removeAt, but removes the pages
    // from firstPage to lastPage from the chain.
    //
    private void removeAt ( dpageDataPage firstPage, dpageDataPage lastPage )
        throws dbexcpException
    {
        dpageDataPage backPage;
        dpageDataPage nextPage;

        cacheManager cacheMgr = cacheManager.getCacheManager();

        int backPageId = firstPage.getPreviousPageId();
        int nextPageId = lastPage.getNextPageId();

        backPage = (dpageDataPage)cacheMgr.getPage( backPageId, m_DataPageFactory );
        nextPage = (dpageDataPage)cacheMgr.getPage( nextPageId, m_DataPageFactory );

        // When the back page is lastPage, the range is already a whole ring and there are no
        // outside neighbours to join.
        if ( backPageId != lastPage.getPageId() )
        {
            // Only one outside page remains, so it is made self-linked.
            if ( backPage == nextPage )
            {
                removePage ( backPage );
            }

            else
            {
                removePage ( backPage, nextPage );
            }
        }

        backPage.releasePage();
        nextPage.releasePage();
    }

    //
    // method to remove the tail page from the free list
    // and return its page id
    //
    private int removeFreeList()
        throws dbexcpException
    {
        cacheManager cacheMgr = cacheManager.getCacheManager();

        spmgrFreeListHeaderPage freeListHeader = m_FLHPage;

        int tailPageID = freeListHeader.getPreviousPageId();

        // The header's next id is the first free page. If it equals the tail, the list has exactly
        // one page.
        int headerPageID = freeListHeader.getNextPageId();

        dpageDataPage tailPage = (dpageDataPage)cacheMgr.getPage(
                                 tailPageID, m_DataPageFactory );

        int tailTailPageID = tailPage.getPreviousPageId();

        if ( headerPageID == tailPage.getPageId() )
        {
             // The free list has only one page, so only the
             // header page remains in the circular list.
            removePage( freeListHeader );
        }

        else
        {
            dpageDataPage tailTailPage = (dpageDataPage)cacheMgr.getPage(
                                          tailTailPageID, m_DataPageFactory );
            // Joins the page before the tail directly to the header, which drops the tail from the
            // ring.
            removePage( tailTailPage, freeListHeader );
            tailTailPage.releasePage();
        }

        // tailPage's own links are left stale here. The caller overwrites them after recycling.
        int tailID = tailPage.getPageId();

        tailPage.releasePage();

        return tailID;
    }

    //
    // Remove a page from one element linked list.
    //
    // Take the single page and make its next page id and back page id
    // point back to itself.
    //
    private void removePage( dpageDataPage page )
        throws dbexcpException
    {

        page.prepareForModify();;

        page.modifyNextPageId( page.getPageId() );
        page.modifyPreviousPageId( page.getPageId() );
    }

    //
    // remove a page from the chain. make chain is valid after removing this page
    //
    private void removePage ( dpageDataPage backExtent, dpageDataPage nextExtent )
        throws dbexcpException
    {
        backExtent.prepareForModify();
        nextExtent.prepareForModify();

        backExtent.modifyNextPageId( nextExtent.getPageId() );
        nextExtent.modifyPreviousPageId( backExtent.getPageId() );
    }

    //----------------------------------------------------------------
    // helper methods
    //----------------------------------------------------------------

    private transxnManager getTxnManager()
    {
        return transxnManager.getTxnManager();
    }

    private cacheManager getCacheManager()
    {
        return cacheManager.getCacheManager();
    }
}
