package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.check.checkCheck;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaIDefaults;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.lob.lobPage;
import com.taldevex.lob.lobPageFactory;
import com.taldevex.spmgr.spmgrStatic;
import com.taldevex.latch.latchConstants;

/**
 * This is a control page for a table. It holds various information wrt
 * a table such as page number and number of rows, update sequence number, etc.
 * <p>
 *
 */
public class tableControlPage extends dpageDataPage
	implements dbgaIDefaults, tableLogConstants
{
	/**
	 * Table management header
	 */
	private tableControlPageHdr m_Header = null;

	/**
	 * Row header page factory
	 */
	private static tableRowHeaderPageFactory m_TableRowHeaderPageFactory =
		new tableRowHeaderPageFactory();
	/**
	 * Row extent page factory
	 */
	private static tableRowExtentPageFactory m_TableRowExtentPageFactory =
		new tableRowExtentPageFactory();

	/**
	 * Lob page factory.
	 */
	private static lobPageFactory m_LobPageFactory = new lobPageFactory();

	/**
	 * Constructs an empty tableCotnrolPage of a fixed size page.
	 *
	 * @param pageId page id.
	 * @throws dbexcpException
	 */
	public tableControlPage(int pageId)
		throws dbexcpException
	{
		// The header occupies the start of the base usable range. The overridden getUsableRange
		// skips past it.
		super(pageId);

		// get up to where the data should start
		bufferRange usableRange = super.getUsableRange();

		// create table control page header
		m_Header = new tableControlPageHdr(usableRange);
	}

	/**
	 * Gets the first extent page id.
	 *
	 * @return int
	 */
	public int getFirstExtendPageId()
	{
		return m_Header.getExtentPageChain();
	}

	/**
	 * Gets the id of the first lob page.
	 *
	 * @return int
	 */
	public int getFirstLobPageId()
	{
		return m_Header.getLobPageChain();
	}

	/**
	 * Reinitializes the table control page header.
	 *
	 * @throws dbexcpException
	 */
	public void redoInitialize()
		throws dbexcpException
	{
		// prepare for modify.
		prepareForModify();

		// reinit table control page header
		m_Header.initialize();
	}

	/**
	 * Synchronize page data.
	 *
	 * @throws dbexcpException
	 */
	public void synchronizeDataBlock(int numberPages)
		throws dbexcpException
	{
		super.synchronizeDataBlock(numberPages);

		m_Header.synchronizeDataBlock(numberPages);
	}

	/**
	 * Stringizes 'this' tableControlPage into a string.
	 *
	 * @return String stringized tableControlPage.
	 */
	public String toString()
	{
		return "\n\tTABLE CONTROL PAGE: PageId=" + getPageId() + "\n\t\t" + 
			m_Header;    
	}

	/**
	 * Adds a new page to the page chain
	 */
	void addNewPage()
		throws dbexcpException
	{
		// Loops until the last row page latch is taken without waiting. On a miss, the finally
		// block drops every latch and page before retrying.
		while (true)
		{
			tableRowHeaderPage lastPage = null;
			boolean lastPageLatched= false;
			boolean controlLatched= false;
			
			try
			{
				// need to protect the control page.
				getLatch(latchConstants.EXCLUSIVE);
				controlLatched = true;

				// get last page basically
				lastPage = (tableRowHeaderPage) 
				getPreviousPage(m_TableRowHeaderPageFactory);

				// tryGetLatch is used so the thread never blocks on a row page while holding the
				// control page latch.
				lastPageLatched = lastPage.tryGetLatch(latchConstants.EXCLUSIVE);
				if (lastPageLatched == false)
				{
					// release the latch of the control page and try again
					continue;
				}
				
				// allocate a new page.
				tableRowHeaderPage newPage = (tableRowHeaderPage) 
				lastPage.allocatePage(m_TableRowHeaderPageFactory);

				// initialize header
				newPage.initialize();
				
				// release page
				newPage.releasePage();

				// adjust number of pages on control page.
				adjustNumberOfPages(1);

				//add log entry.
				tableLog log = new tableLog();
				// Logs the +1 page count change after the header is updated.
				log.writeCPLog(this, TABLE_PAGE_COUNT, 1);
				return;
			}
			finally
			{
				if (lastPageLatched) 
				{
					lastPage.releaseLatch();
				}
				if (lastPage != null)
				{
					lastPage.releasePage();
				}
				if (controlLatched)
				{
					releaseLatch();
				}
			}
		}
	}

	/**
	 * Adjust number of pages. Must call within undo protection block.
	 *
	 * @param n number of pages.
	 * @throws dbexcpException
	 */
	void adjustNumberOfPages(int n)
		throws dbexcpException
	{
		//prepare for modify.
		prepareForModify();

		// n may be negative to lower the count.
		m_Header.putNumberOfPages(m_Header.getNumberOfPages() + n);
	}

	/**
	 * adjust number of rows. Must call within undo protection block.
	 *
	 * @param n number of rows.
	 * @throws dbexcpException
	 */
	void adjustNumberOfRows(int n)
		throws dbexcpException
	{
		//prepare for modify.
		prepareForModify();

		m_Header.putNumberOfRows(m_Header.getNumberOfRows() + n);
	}

	/**
	 * Allocates an extent page from this control page synchronized.
	 *
	 * @return tableRowExtenPage
	 * @throws dbexcpException
	 */
	synchronized tableRowExtentPage allocateExtentPage()
		throws dbexcpException
	{
		tableRowExtentPage lastExtentPage = null;
		tableRowExtentPage exPage = null;
		boolean controlLatched = false;
		
		try
		{
			//Fetch extent page.
			int extentPageId = m_Header.getExtentPageChain();

			// A chain id of 0 means no extent page exists. The first one is allocated near this
			// page and becomes the chain head.
			if (extentPageId == 0)
			{
				getLatch(latchConstants.EXCLUSIVE);
				controlLatched = true;

				// have extent pages been allocated? No, better do so now.
				exPage = (tableRowExtentPage)
				spmgrStatic.allocatePage(m_TableRowExtentPageFactory, getPageId(), 
				true);

				// now set pageId.
				prepareForModify();

				//set extent page chain id.
				m_Header.putExtentPageChain(exPage.getPageId());

				// now add log entry.
				tableLog log = new tableLog();
				log.writeCPLog(this, TABLE_EXT_CHAIN, exPage.getPageId());

				// The new page is returned still held, and the caller releases it.
				return exPage;
			}
			// get last page?
			lastExtentPage = 
				tableStatic.getRowExtentPage(extentPageId);
			lastExtentPage.getLatch(latchConstants.EXCLUSIVE);
			// The chain is circular, so the head's previous page is the tail. If that is the head
			// itself, it is the only page and allocation uses it.
			if (lastExtentPage.getPreviousPageId() != extentPageId) 
			{
				exPage = (tableRowExtentPage) lastExtentPage.
				getPreviousPage(m_TableRowExtentPageFactory);
				exPage.getLatch(latchConstants.EXCLUSIVE);
			}
			else
			{
				exPage = lastExtentPage;
			}
			return (tableRowExtentPage) exPage.allocatePage();
		}
		finally
		{
			if (controlLatched)
			{
				releaseLatch();
			}
			else if (lastExtentPage != null)
			{
				lastExtentPage.releaseLatchAndPage();
				// The tail is released separately only when it differs from the head.
				if( exPage!=lastExtentPage )
					exPage.releaseLatchAndPage();
			}
		}
	}

	/**
	 * Free all extent pages. This should only be called from a top action.
	 *
	 * @throws dbexcpException
	 */
	void freeExtentPageChain()
		throws dbexcpException
	{
		int extentPageId = m_Header.getExtentPageChain();

		if (extentPageId == 0)
		{
			// nothing to do.
			return;
		}

		tableRowExtentPage exPage = tableStatic.getRowExtentPage(extentPageId);

		// deffers deallocation of extent page chain
		exPage.deferFreePageChain();

		// finally release page.
		exPage.releasePage();
	}

	/**
	 * Allocate a lob page fro the lob page chain. Control Page latch and
	 * return the lob page.
	 *
	 * @return         lobPage.
	 */
	public synchronized lobPage allocateLobPage()
		throws dbexcpException
	{
		lobPage lobPage = null;
		lobPage lastLobPage = null;
		boolean controlLatched = false;
		
		try
		{
			int lobPageId = m_Header.getLobPageChain();
			// A chain id of 0 means no lob page exists. The control page is latched while the
			// first one is created and logged, then the tail lookup below runs on it.
			if (lobPageId == 0)
			{
				getLatch(latchConstants.EXCLUSIVE);
				controlLatched = true;

				// have lob pages been allocated? No, better do so now.
				cacheCorePage newPage = (lobPage)
				spmgrStatic.allocatePage(m_LobPageFactory, 0, false);

				// now set lobPageId.
				prepareForModify();

				//set lob page chain id.
				m_Header.putLobPageChain(newPage.getPageId());

				// now add log entry.
				tableLog log = new tableLog();
				log.writeCPLog(this, TABLE_LOB_CHAIN, newPage.getPageId());
				lobPageId = newPage.getPageId();
				newPage.releasePage();
			}
			// get last page?
			lastLobPage = tableStatic.getLobPage(lobPageId);

			// This will get the last lob in path... 
			lastLobPage.getLatch(latchConstants.EXCLUSIVE);
			// Lets make sure that the pages is the last page
			for(;;)
			{
				// After latching the supposed tail, the head's previous id is checked again. If
				// another allocation appended a page in between, the stale tail is dropped and the
				// loop retries.
				if (lastLobPage.getPreviousPageId() != lobPageId ) 
				{
					lobPage = (lobPage) lastLobPage.getPreviousPage(m_LobPageFactory);
					lobPage.getLatch(latchConstants.EXCLUSIVE);
					// Make sure that the page we think is the last lob is indeed the 
					// last page..
					if (lobPage.getPageId() == lastLobPage.getPreviousPageId())
					{
						break;
					}

					// This page is not the last page any more. 
					// Release and try again.
					lobPage.releaseLatchAndPage();
					lobPage  = null;
				}
				else
				{
					lobPage = lastLobPage;
					break;
				}
			}
			// Allocate a page
			return (lobPage) lobPage.allocatePage();
		}
		finally
		{
			if (controlLatched)
			{
				releaseLatch();
			}
			if (lastLobPage != null)
			{
				lastLobPage.releaseLatchAndPage();
			}
			// Released separately only when the tail is not the head itself.
			if ((lastLobPage != lobPage) && (lobPage != null))
			{
				lobPage.releaseLatchAndPage();
			}		
		}
	}

	/**
	 * Allocate the first lob page from the lob page chain.
	 *
	 * @param nearPageId page id where page is to be allocated.
	 */
	public void allocateFirstLobPage(int nearPageId)
		throws dbexcpException
	{
		// No control page latch is taken here, unlike allocateLobPage. The chain head is set
		// directly.
		lobPage lobPage = (lobPage) 
		spmgrStatic.allocatePage(m_LobPageFactory, nearPageId, false);

		// now set lobPageId.
		prepareForModify();

		//set lob page chain id.
		m_Header.putLobPageChain(lobPage.getPageId());

		// now add log entry.
		tableLog log = new tableLog();
		log.writeCPLog(this, TABLE_LOB_CHAIN, lobPage.getPageId());
		
		lobPage.releasePage();
	}

	/**
	 * Free all lob pages.
	 */
	void freeLobPageChain()
		throws dbexcpException
	{
		int lobPageId = m_Header.getLobPageChain();

		if (lobPageId == 0)
		{
			// nothing to do.
			return;
		}

		lobPage aLobPage = tableStatic.getLobPage(lobPageId);

		// deffers deallocation of lob page chain
		aLobPage.deferFreePageChain();

		// release page.
		aLobPage.releasePage();
	}

	/**
	 * Gets the first page id.
	 *
	 * @return int - page id.
	 */
	int getFirstPageId()
	{
		// The row page chain hangs off this page: its next page is the first row page, and its
		// previous page is the last.
		return getNextPageId();
	}

	/**
	 * Gets last page id.
	 *
	 * @return int- page id.
	 */
	int getLastPageId()
	{
		return getPreviousPageId();
	}

	/**
	 * Gets the number of row pages wrt this table.
	 *
	 * @return int - number of pages wrt this table.
	 */
	public int getNumberOfPages()
	{
		return m_Header.getNumberOfPages();
	}

	/**
	 * Gets the number of rows in this table
	 *
	 * @return int number of rows in this table
	 */
	public int getNumberOfRows()
	{
		return m_Header.getNumberOfRows();
	}

	/**
	 * Gets update sequence number on the control page.
	 *
	 * @return int
	 */
	int getUpdateSequenceNumber()
	{
		return m_Header.getUpdateSequenceNumber();
	}

	/**
	 * put Extent Page Chain id.
	 *
	 * @param pageId Id of the new extent page.
	 */
	void putExtentPageChain(int pageId)
	{
		m_Header.putExtentPageChain(pageId);
	}

	/**
	 * Put lob page chain id.
	 *
	 * @param pageId lob page id.
	 */
	void putLobPageChain(int pageId)
	{
		m_Header.putLobPageChain(pageId);
	}

	/**
	 * Initializes a table control page and adds the first row header page.
	 */
	void initialize()
		throws dbexcpException
	{
		// prepare for modify.
		prepareForModify();

		// init management
		m_Header.initialize();

		// add first row header page.
		tableRowHeaderPage rowPage = (tableRowHeaderPage)
		allocatePage(m_TableRowHeaderPageFactory);

		// initialize page
		rowPage.initialize();

		// finally release page.
		rowPage.releasePage();
	}

	// PROTECTED METHODS

	/**
	 * Gets the usable range of the page past the table control page header.
	 *
	 * @return bufferRange 
	 * @throws dbexcpException
	 */
	protected bufferRange getUsableRange()
		throws dbexcpException
	{
		// Everything past the header is handed out, so page data never overlaps the header.
		checkCheck.check();

		// get where usable data starts
		bufferRange usableRange = super.getUsableRange();

		// get range of free space
		usableRange.seekRelative(tableControlPageHdr.sizeOf());

		return usableRange;
	}

	/**
	 * Gets the cache manager.
	 */
	private cacheManager getCacheManager()
	{
		return cacheManager.getCacheManager();
	}
}
