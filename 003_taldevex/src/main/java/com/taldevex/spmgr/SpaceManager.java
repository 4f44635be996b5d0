package com.taldevex.spmgr;

import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.DataPageFactory;
import com.taldevex.file.FileIdMap;
import com.taldevex.file.PageIdUtil;
import com.taldevex.session.sessionManager;
import com.taldevex.table.RowPage;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

//-----------------------------------------------------------------------
//	
//	SpaceManager.java - Class managing the pages of the database. This
//						class is responsible for allocating and freeing
//						pages and managing the chaining of those pages.

public class SpaceManager
{

//-----------------------------------------------------------------------
//	Data members
//

private SpaceAllocPage allocPage;
/**
 * Shared factories are stateless, so one instance serves every call.
 */
private static SpacePageFactory spacePageFactory = new SpacePageFactory();
private static DataPageFactory dataPageFactory = new DataPageFactory();
    
//-----------------------------------------------------------------------
//	Returns the space manager of the current database
//

public static SpaceManager getCurrent() throws dbexcpException
{
	// Each database owns one space manager; this resolves it through the session's current
	// database.
	return sessionManager.getCurrentDatabase().getSpaceManager();
}  

//-----------------------------------------------------------------------
//	Allocate a new page without adding it to a page chain
//

public synchronized DataPage fetchPage( cacheIPageFactory pageFactory,
										int fetchId, boolean atomic )
    throws dbexcpException
{ 
	// The fetch id only selects which space page to allocate from; the returned page gets a fresh
	// id.
	int physicalPageId = fetchId;	
	return allocateNewPage( pageFactory, physicalPageId, atomic );
} 

//-----------------------------------------------------------------------
// Allocate a new data page and link it next to curr on its page chain
//

public synchronized DataPage allocateAfter( DataPage curr, cacheIPageFactory factory )
	throws dbexcpException
{
	// The new page comes from the space page of curr's segment and is pinned on return.
	DataPage newPage = allocateNewPage( factory, curr.getPageId(), true ) ;
	// Chain edits below must be one top action so undo treats the splice as a unit; an enclosing
	// top action is reused.
	transxnBase txn = getCurrentTransaction2();
	boolean endTopAction = false;

	// Begin top action if necessary
	if( txn.getTopActionLSN() == null )
	{
		endTopAction = true;
		txn.setTopAction();
	}

	// A page whose next link is itself is alone, so the pair must form a two-page ring instead of
	// an insertion.
	if( curr.getPageId() == curr.getNextPageId() ) 		
		spliceBefore( curr, newPage ); // curr is alone on its chain
	else
		spliceAfter( curr, newPage );

	// End top action as necessary
	if( endTopAction )
		txn.endTopAction();

	return newPage;
}

//-----------------------------------------------------------------------
//	Free a page: unlink it from its chain and add it to the free chain
//	of its space page
//

public synchronized void freePage( DataPage page ) throws dbexcpException
{
	boolean endTopAction = false ;

	// Sets allocPage, which removeFromHeader needs and which is unpinned and cleared at the end.
	loadSpaceFor( page );	//just to make sure (we load the correct space page)	
	transxnBase txn = getCurrentTransaction2();
										
	if( txn.getTopActionLSN() == null )
	{
		endTopAction = true;
		txn.setTopAction();
	}
	
	// The page must leave its old chain before joining the free chain, or it would sit on both.
	unlinkFromChain( page ) ;
	removeFromHeader( page );

	// End top action as necessary
	if( endTopAction )
		txn.endTopAction() ;
		
	//we are done with the space page
	allocPage.unpin() ;
	// Cleared so a stale space page is never used by a later call without being loaded again.
	allocPage = null ;
}

//-----------------------------------------------------------------------
//	Cut the pages from page2 to page out of their chain and add them to
//	the free chain of the space page
//

public synchronized void unlinkPage( DataPage page, DataPage page2 )
	throws dbexcpException
{
	// Loads the space page of the first page's segment; the whole range goes to that page's free
	// chain.
	loadSpaceFor( page );

	transxnBase txn	= getCurrentTransaction2();
	boolean endTopAction = false;
	if( txn.getTopActionLSN() == null )	
	{
		endTopAction = true;
		txn.setTopAction();
	}

	// Cuts the range out of its chain first; relinkPages then splices the same range into the free
	// chain.
	unlinkBoth( page, page2 );

	//now link them into the free chain
	relinkPages( page, page2 );

	// End top action as necessary
	if( endTopAction )
		txn.endTopAction();
		
	// Every path that loads allocPage unpins it once and clears it, keeping pins balanced.
	allocPage.unpin();
	allocPage = null;
}

//-----------------------------------------------------------------------
// Unlink the page together with its next page
//

public void detachPage( DataPage page ) throws dbexcpException
{
	cacheManager mgr = getCacheManager();
	// The next page is pinned here and released after unlinkPage, which does not unpin its
	// arguments.
	DataPage page2 = (DataPage)mgr.getPage(page.getNextPageId(), dataPageFactory);

	unlinkPage( page2, page );
	page2.unpin();
}

//-----------------------------------------------------------------------
//	Log the links of the row page, isolate it and splice it between
//	prevId and nextId, then retire it
//

public void moveRows( RowPage srcRowPage, int prevId, int nextId, int curPos )
	throws dbexcpException
{
	// The old links are read before freeOwnPage overwrites them so the undo record holds the
	// original neighbors.
	int curPrevId = srcRowPage.getPrevPageId();
	int curNextId = srcRowPage.getNextPageId();
	// Logged before any change, so undoing the move can restore the old links and position.
	SpaceLogRecord logger = new SpaceLogRecord();

	// Log the current links of the page
	logger.logPageUpdate( srcRowPage, curNextId, curPrevId, curPos );

	transxnBase txn	= getCurrentTransaction2();
	boolean endTopAction = false;
	if( txn.getTopActionLSN() == null )	
	{
		endTopAction = true;
		txn.setTopAction();
	}
	
	// Leaves the page linked to itself so it can be spliced afresh.
	freeOwnPage( srcRowPage );

	// Splice the page between prevId and nextId
	if( prevId != 0 )
	{
		// A prevId of 0 means no target position; the page is then only isolated and retired.
		DataPage firstPage = getPageById( prevId );
		DataPage secondPage = getPageById( nextId );

		firstPage.markDirty() ;
		secondPage.markDirty() ;
		// linkPages makes firstPage and secondPage adjacent first; the source page is then put
		// between them.
		linkPages( firstPage, secondPage );	// First link the pages
		srcRowPage.setLinks( nextId, prevId ); // Then relink the source page

		// Closes the ring prevId -> page -> nextId on both sides.
		firstPage.setNextPageId(srcRowPage.getPageId());	// Reestablish page chain
		secondPage.setPrevPageId(srcRowPage.getPageId());
    	
    	firstPage.unpin() ;
    	secondPage.unpin() ;
	}

    if( endTopAction )
    	txn.endTopAction();
    	
	// Runs after the top action has ended; retirePage opens its own when needed.
	retirePage( srcRowPage );
}

//-----------------------------------------------------------------------
//	Retire the page. The first retired page of a transaction is recorded
//	as its deferred page; later ones are spliced into the chain of the
//	deferred page. The link is logged for undo.
//

public void retirePage( DataPage page ) throws dbexcpException
{
	SpaceLogRecord logAction = new SpaceLogRecord();
	// Read before any relinking; it is the value logged for undo at the end.
	int nextPageId = page.getNextPageId(); // Get the next page id	
	transxnBase txn = getCurrentTransaction2();
	// A 0 means this transaction has no deferred page yet, so this page becomes it.
	int deferPageId = txn.getDeferPageId( page.getPageId() );

	if( deferPageId != 0 )  // Break chain - and splice before or after
	{
		boolean endTopAction	= false;

		DataPage deferredPage 	= getPageById( deferPageId );	// Get deferred page		
		DataPage deferredNextPage = getPageById( deferredPage.getNextPageId() );	// Get its next page
		// The old next page of the retired page is relinked directly after the deferred page.
		DataPage prevPage 		= getPageById( nextPageId );	

		deferredPage.markDirty();
		prevPage.markDirty();
		deferredNextPage.markDirty();
		page.markDirty();
		
		if( txn.getTopActionLSN() == null )	
		{
			endTopAction = true;
			txn.setTopAction();
		}
		
		// deferred -> prevPage and page -> deferredNext, so the retired page's ring is merged into
		// the deferred page's ring.
		deferredPage.setNextPageId( prevPage.getPageId() );
		prevPage.setPrevPageId( deferredPage.getPageId() );
		deferredNextPage.setPrevPageId( page.getPageId() );
		page.setNextPageId( deferredNextPage.getPageId() );

		if( endTopAction ) 
			txn.endTopAction();

        // The retired page itself is not unpinned here; it belongs to the caller.
        deferredPage.unpin();
        prevPage.unpin();
        deferredNextPage.unpin(); 
	}
	else
		txn.setDeferPageId( page.getPageId() );	

	// Finally log the operation

	logAction.logPageLink( page, nextPageId );
}

//-----------------------------------------------------------------------
//	Take the page out of its chain and link it to itself
//
 
public void freeOwnPage( DataPage page ) throws dbexcpException
{
	boolean endTopAction = false;
	transxnBase txn = getCurrentTransaction2();

	if( txn.getTopActionLSN() == null) 
	{
		endTopAction = true;
		txn.setTopAction();
	}

	//	Remove (isolate) this page from the chain
	unlinkFromChain( page );

	// Just link this page with itself, so that a replacement page
	// can be linked to it
	
	page.markDirty();
	// A self-linked page counts as alone on its chain for unlinkFromChain and allocateAfter.
	page.setLinks( page.getPageId() /*next link*/, page.getPageId() /*prev link*/ );

	if( endTopAction )
		txn.endTopAction();
}

//-----------------------------------------------------------------------
//	Links p1 to p2; the old next page of p1 and the old previous page
//	of p2 become neighbors
//

public void linkPages( DataPage p1, DataPage p2 )
	throws dbexcpException
{
	// Both neighbors are pinned before the early return so the finally block can always unpin
	// them.
	DataPage link1 = getPageById( p1.getNextPageId() );
	DataPage link2 = getPageById( p2.getPrevPageId() );
	
	try
	{
		// Do not relink pages if they are already linked
		if( p1.getNextPageId() == p2.getPageId())
			return;

		link1.markDirty();
		link2.markDirty();

		p1.markDirty();
		p2.markDirty();

		transxnBase txn = getCurrentTransaction2();
		boolean	endTopAction = false;
		if( txn.getTopActionLSN() == null )	// Begin top action if necessary
		{
			endTopAction = true;
			txn.setTopAction();
		}

		// The old neighbors of p1 and p2 close the gap left behind before p1 and p2 are joined.
		link1.setPrevPageId( link2.getPageId() );
		link2.setNextPageId( link1.getPageId() );

		p1.setNextPageId( p2.getPageId() );
		p2.setPrevPageId( p1.getPageId() );

		if( endTopAction )
			txn.endTopAction();
    }
    finally
    {
		link1.unpin();
		link2.unpin();
	}
}

//-----------------------------------------------------------------------
// Insert newPage between oldPage and the next page of oldPage
//

public void replacePage( DataPage oldPage, DataPage newPage )
	throws dbexcpException
{
	int oldId = oldPage.getPageId();
	int newId = newPage.getPageId();
	int nextPageId = oldPage.getNextPageId();

	cacheManager mgr = getCacheManager();
	// The next page is pinned here and unpinned at the end; oldPage and newPage stay pinned by the
	// caller.
	DataPage nextPage = (DataPage)mgr.getPage(nextPageId, dataPageFactory);

	oldPage.markDirty();
	newPage.markDirty();
	nextPage.markDirty();
	transxnBase txn = getCurrentTransaction2();
	boolean endTopAction = false;

	// begin top action if necessary
	if( txn.getTopActionLSN() == null ) 
	{
		endTopAction = true;
		txn.setTopAction();	
	}

	// Result: oldPage -> newPage -> nextPage, with prev links matching.
	newPage.setNextPageId( nextPageId );
	newPage.setPrevPageId( oldId );
	oldPage.setNextPageId( newId );
	nextPage.setPrevPageId( newId );

	// End top action as necessary
	if( endTopAction )
		txn.endTopAction();

	nextPage.unpin();
}

//-----------------------------------------------------------------------
// Calculate the allocated size in bytes from the page count of the
// space page
//

public long getSpaceSizeBytes( int pageSize )
	throws dbexcpException
{
	// Reads the count from space page 2 of the file mapped for this page size.
	int spcPageId = FileIdMap.getCurrent().toPageId( pageSize, 2 );
	cacheManager nextMgr = getCacheManager();
	SpaceAllocPage allocPage = (SpaceAllocPage)nextMgr.getPage( spcPageId, spacePageFactory );

	try
	{
		int numPages = allocPage.getPageCount();
		// The size argument is in kilobytes: 4 and 100 pages give 4 * 1024 * 100 = 409600 bytes.
		int pageSizeK = pageSize * 1024;	
		// The product is computed in long, so very large counts do not overflow.
		return (long)numPages * pageSizeK;
	}
	finally
	{
		allocPage.unpin();
	}
}

//-----------------------------------------------------------------------
// Link two pages to each other as a chain of two pages
//

private void spliceBefore( DataPage first, DataPage second )
	throws dbexcpException
{
	first.markDirty();
	second.markDirty();
	// Each page points to the other both ways, making a ring of two.
	first.setLinks( second.getPageId(), second.getPageId() );
	second.setLinks( first.getPageId(), first.getPageId() );
}

//-----------------------------------------------------------------------
// Add the page to the free chain of the current space page
//

private void removeFromHeader( DataPage first )
	throws dbexcpException
{
	cacheManager mgr = getCacheManager();
	SpaceAllocPage spacePage = this.allocPage;
	int nextPageId = spacePage.getNextPageId();

	// A self-linked space page has an empty free chain, so it and the page form a new two-page
	// ring.
	if( spacePage.getPageId() == nextPageId ) 
		spliceBefore( spacePage, first );
	else
	{
		DataPage nextPage = (DataPage)mgr.getPage( nextPageId, dataPageFactory );
		// The freed page goes right after the space page, at the head of the free chain.
		insertBetween( spacePage, nextPage, first );
		nextPage.unpin();
	}
}
	
//-----------------------------------------------------------------------
// Insert newPage between curPage and the previous page of curPage
//

private void spliceAfter( DataPage curPage, DataPage newPage )
	throws dbexcpException
{
	cacheManager mgr = getCacheManager();
	int id = curPage.getPrevPageId();
	// The page before curPage ends up before newPage, so newPage goes in front of curPage.
	DataPage preventPage = (DataPage)mgr.getPage( id, dataPageFactory );
  
	curPage.markDirty();
	newPage.markDirty();
	preventPage.markDirty();
	  
    curPage.setPrevPageId(newPage.getPageId()) ;
    // Links are set as (next, prev), the same order in every setLinks call here.
    newPage.setLinks(curPage.getPageId(), preventPage.getPageId());
    preventPage.setNextPageId(newPage.getPageId()) ;

    preventPage.unpin();
}

//-----------------------------------------------------------------------
//	Insert newPage between spcPage and oldPage
//

private void insertBetween( DataPage spcPage, DataPage oldPage, DataPage newPage )
	throws dbexcpException
{
	spcPage.markDirty();
	oldPage.markDirty();
	newPage.markDirty();
  
    spcPage.setNextPageId(newPage.getPageId()) ;
    oldPage.setPrevPageId(newPage.getPageId()) ;

    newPage.setLinks(oldPage.getPageId(), spcPage.getPageId());
}

//-----------------------------------------------------------------------
//	Link curPage with nextPage as its next page and prevPage as its
//	previous page
//

private void removeBetween( DataPage curPage, DataPage prevPage, DataPage nextPage )
	throws dbexcpException
{
	curPage.markDirty();
	prevPage.markDirty();
	nextPage.markDirty();

	// curPage goes between prevPage and nextPage; callers pass the free range's ends as those two.
	curPage.setLinks(nextPage.getPageId(), prevPage.getPageId());
    prevPage.setNextPageId(curPage.getPageId());
    nextPage.setPrevPageId(curPage.getPageId());
}

//-----------------------------------------------------------------------
//	Link page1 <-> page4 and page3 <-> page2 in one top action
//

public void swapPageLinks( DataPage page1, DataPage page2, DataPage page3, DataPage page4 )
    throws dbexcpException
{
	page1.markDirty();
	page2.markDirty();
	page3.markDirty();
	page4.markDirty();

	transxnBase txn = getCurrentTransaction2();
	boolean endTopAction = false;

	if( txn.getTopActionLSN() == null )
	{
		endTopAction = true;
		txn.setTopAction();
	}

	// With page1/page2 as space page and its old next, page3..page4 is spliced in right after the
	// space page.
	page1.setNextPageId( page4.getPageId() );
	page2.setPrevPageId( page3.getPageId() );
	page3.setNextPageId( page2.getPageId() );
	page4.setPrevPageId( page1.getPageId() );

	if( endTopAction )
		txn.endTopAction();		
}

//-----------------------------------------------------------------------
//	Isolate the page given and rebuild the link that holds the page
//

private void unlinkFromChain( DataPage page ) throws dbexcpException
{
	cacheManager mgr = getCacheManager();
	int nPage, pPage;

	// The local names are swapped: pPage holds the next id and nPage the previous id.
	pPage 	= page.getNextPageId();
	nPage 	= page.getPrevPageId();

	// A self-linked page has no neighbors to relink.
	if(( pPage == nPage ) && ( page.getPageId() == pPage ))
        return; // page is alone on its chain

	// Links of 0 on both sides mean the page was never put on a chain.
	if (( pPage == 0 ) && ( nPage == 0 ))
		return ;	// Page not on any chain

	DataPage p1, p2 ;

	p1 = (DataPage)mgr.getPage( pPage, dataPageFactory );
	// A next link that leads back to the page itself needs no relinking.
	if( p1 != page )
	{
		// One neighbor on both sides means a ring of two; the neighbor is left alone and linked to
		// itself.
		if( pPage == nPage )
			dropPage( p1 );
		else 
		{
			p2 = (DataPage)mgr.getPage( nPage, dataPageFactory );
			relinkNeighbors( p1, p2 ); // Remove page from chain
			p2.unpin() ;
		}
	}
		
	p1.unpin() ;
}

//-----------------------------------------------------------------------
// Cut the pages from secondPage to firstPage out of their chain by
// linking the next page of firstPage with the previous page of secondPage
//

private void unlinkBoth( DataPage firstPage, DataPage secondPage )
	throws dbexcpException
{
	cacheManager mgr = getCacheManager();
	int firstId 	= firstPage.getNextPageId();
	int secondId 	= secondPage.getPrevPageId();
	
	DataPage front = (DataPage)mgr.getPage( firstId, dataPageFactory );
	DataPage rear = (DataPage)mgr.getPage( secondId, dataPageFactory );

   	// If firstPage already links to secondPage there is no gap to close.
   	if (firstId != secondPage.getPageId()) 
   	{
        // One page on both sides of the range is left alone, so it becomes self-linked.
        if( front == rear )
            dropPage(front) ; // drop the page from the chain
        else
            relinkNeighbors(front, rear) ;  // make front <-> rear links
    }
    
    front.unpin() ;
    rear.unpin() ;
}

//-----------------------------------------------------------------------
//	Take a page from the free chain of the space page; returns 0 if
//	there is none
//

private int popFreePage() throws dbexcpException
{
	cacheManager mgr = getCacheManager();
	// The space page's prev link is the tail of its free chain, and that tail page is taken.
	int startId = allocPage.getNextPageId();
	int prevId = allocPage.getPrevPageId();
	DataPage page = (DataPage)mgr.getPage( prevId, dataPageFactory );

	// Only a page carrying flag 2 counts as free; otherwise 0 tells the caller to use unallocated
	// space.
	if( !page.hasFlag( (byte) 2 ))
	{
		page.unpin();	// Unpin
		return 0;	// Could not find a free page
	}

	page.clearFlag();
	int nextId = page.getPrevPageId();

	// When the tail is also the head, taking it empties the chain and the space page links to
	// itself.
	if( prevId == startId )
		dropPage( allocPage );
	else 
	{
        DataPage p1 = (DataPage)mgr.getPage(nextId, dataPageFactory);
        // The space page's new tail is the page that came before the taken page.
        relinkNeighbors(allocPage, p1);
        p1.unpin() ;
	}
	
	int freedPageId = page.getPageId();
	page.unpin();

	return freedPageId;
}

//-----------------------------------------------------------------------
//	Link the page to itself on both sides
//

private void dropPage( DataPage page ) throws dbexcpException
{
	page.markDirty();
	page.setPrevPageId( page.getPageId() );
	page.setNextPageId( page.getPageId() );
}

//-----------------------------------------------------------------------
//	Relink the pages such that first.prevPage = second and
//	second.nextPage = first
//

private void relinkNeighbors( DataPage first, DataPage second )
	throws dbexcpException
{
	first.markDirty();
	second.markDirty();
	first.setPrevPageId( second.getPageId() );
	second.setNextPageId( first.getPageId() );
}

//-----------------------------------------------------------------------
//	Link the pages from rearPage to firstPage into the free chain of
//	the current space page
//

private void relinkPages( DataPage firstPage, DataPage rearPage )
	throws dbexcpException
{
    cacheManager mgr = getCacheManager();
    SpaceAllocPage spacePage = this.allocPage;
    int nextPageId = spacePage.getNextPageId();

    if( spacePage.getPageId() == nextPageId )
		removeBetween( spacePage, firstPage, rearPage );
	else 
	{
		DataPage nextPage = (DataPage)mgr.getPage( nextPageId, dataPageFactory );
		swapPageLinks( spacePage, nextPage, firstPage, rearPage );
		nextPage.unpin();
	}
}

//-----------------------------------------------------------------------
// Allocate a page from the free chain or the unallocated pages. The
// startPageId selects the space page. Note: this function pins the
// newly allocated page.
//

private DataPage allocateNewPage( cacheIPageFactory pageFactory, int startPageId,
								  boolean atomicOps ) throws dbexcpException
{
	DataPage page = null;
	int pageId = 0;
	boolean endTopAction = false;
	transxnBase txn = null;

	// Sets allocPage; it must be unpinned and cleared before this method returns.
	loadSpace( startPageId, atomicOps );

	boolean tryRetry = false;
	int countLen = 0;
	
	// First pass tries unallocated space or the free chain; the second pass forces unallocated
	// space after the free chain gave 0.
	while( countLen++ < 2 )	// Actually try twice...
	{
		if( tryRetry || hasFreeSpace() )
		{
			// Take the next unallocated page
			pageId = allocNextPageId();
			cacheManager mgr = getCacheManager();
			// A fresh page from unallocated space; its new next-unallocated id is logged redo
			// only.
			page = (DataPage)mgr.getNewPage( pageId, pageFactory );
			// Log the new next unallocated page id
			SpaceLogRecord logger = new SpaceLogRecord();
			logger.logPageFree( allocPage, pageId );
			break;
		}
		
		// Recycling from the free chain changes several links and so runs in a top action closed
		// by the allocation record.
		txn = getCurrentTransaction2();
		endTopAction = true;
		txn.setTopAction();

		if(( pageId = popFreePage()) != 0 )
		{
			cacheManager mgr = getCacheManager();
			page = (DataPage)mgr.getRecycledPage( pageId, pageFactory );
			break;
		}

        tryRetry = true;
	}

	// Throws a NullPointerException if neither pass found a page.
	page.markDirty(); //make sure it's ok to update new page

	if( endTopAction ) 
	{
		SpaceLogRecord logger = new SpaceLogRecord();
		logger.endPageTopAction( txn, page );	
	} 
	else 
	{
		// Log the page allocation
		SpaceLogRecord logger = new SpaceLogRecord();
		logger.logPageRecycle( page );
	}

	// Reset prev and next links
	page.initLinks( pageId, pageId );	

	// Must release the associated space page - need to always unpin
	allocPage.unpin();
	allocPage = null ;
	
    return page;
}

//-----------------------------------------------------------------------
//	Return true if the next page is to be taken from the unallocated
//	pages rather than from the free chain
//

private boolean hasFreeSpace() throws dbexcpException
{
	boolean freeSpaceFlag = false;
	
	// True while the next unallocated id has not passed this space page's page number.
	if (allocPage.getNextPageId() <= allocPage.getPageNumber())
		freeSpaceFlag = true ;

	return freeSpaceFlag ;
}

//-----------------------------------------------------------------------
//	Get a page by id from the cache manager
//

private DataPage getPageById( int pageId ) throws dbexcpException
{
	return (DataPage)getCacheManager().getPage( pageId, dataPageFactory );
}

//-----------------------------------------------------------------------
//	Load the space page that is associated with the given page
//

private void loadSpaceFor( CachePage page ) throws dbexcpException
{
	int pageId = page.getPageId();
	loadSpacePage( pageId ) ;
}

//-----------------------------------------------------------------------
//	Load the space page to manage this io page
//

private void loadSpacePage( int pageId ) throws dbexcpException
{
	// Each segment's space page is the third page of the segment, at offset 2 from its base.
	int spcPageId = PageIdUtil.getSegmentBase( pageId ) + 2;
	cacheManager nextMgr = getCacheManager();
	allocPage = (SpaceAllocPage)nextMgr.getPage( spcPageId, spacePageFactory );
}

//-----------------------------------------------------------------------
//	Load the space page to manage unallocated pages
//

private void loadSpace( int firstPageId, boolean atomicOps )
	throws dbexcpException
{
	if( atomicOps )
		loadSpacePage( firstPageId );
	else 
	{
		// Non-atomic allocation locates the space page through the file id map instead of the
		// segment base.
		int spcPageId = FileIdMap.getCurrent().toPageId( firstPageId, 2 );
		cacheManager nextMgr = getCacheManager();
		allocPage = (SpaceAllocPage)nextMgr.getPage( spcPageId, spacePageFactory );
	}
}

//-----------------------------------------------------------------------
//	Routines that forward to the appropriate manager
//

private int allocNextPageId() throws dbexcpException
{
	return allocPage.allocNextPageId();
}

private transxnManager getTxnManager()
{
	return transxnManager.getTxnManager();
}

private cacheManager getCacheManager()
{
	return cacheManager.getCacheManager();
}
  
private transxnBase getCurrentTransaction2()
{
  return getTxnManager().getCurrentTransaction() ;
}


}
