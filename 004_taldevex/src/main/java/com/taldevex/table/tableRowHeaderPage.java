package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaIDefaults;
import com.taldevex.transxn.transxnManager;
import com.taldevex.latch.latchConstants;

/*
 * It represents Row Header Page.
 *
 * Accesses & modifies tableRowHeaderPage data structure.
 */
public class tableRowHeaderPage extends tableRowPage implements dbgaIDefaults, cacheConstants
{
    // Variables

	// header of the row header page
    tableRowHeaderPageHdr       m_Header = null;
	
	/*
	 * Constructor for tableRowHeaderPage
	 */	
	public tableRowHeaderPage(int pageId) throws dbexcpException 
	{
		super(pageId);
	
		// Reserves the first tableRowHeaderPageHdr.sizeOf() bytes handed out by locateAreas for
		// this page's header.
		m_Header = new tableRowHeaderPageHdr(locateAreas(tableRowHeaderPageHdr.sizeOf()));
	}

	/*
	 * Free page together with its chain of extent pages
	 */
	public void freePage() throws dbexcpException
	{
		tableRowExtentPage firstExtentPage;
		tableRowExtentPage lastExtentPage;
		
		// An id of 0 means no extent pages; otherwise the whole chain from the first to the last
		// extent page is freed before this page itself.
		int firstExtentPageId = m_Header.getFirstExtentPageId();
		if (firstExtentPageId != 0)
		{
			firstExtentPage = tableStatic.getRowExtentPage(firstExtentPageId);
		 	lastExtentPage = tableStatic.getRowExtentPage(getLastExtentPageId());
			firstExtentPage.freePageChain(lastExtentPage);
			firstExtentPage.releasePage();
			lastExtentPage.releasePage();
		}

		super.freePage();
	}

	/*
	 * Delete page
	 */
	 public boolean deletePage(tableControlPage controlpg) throws dbexcpException
	 {
		boolean result = false;
		boolean prevPageLatched = false;
		boolean nextPageLatched = false;
		
		tableRowExtentPage firstExtentPage = null;
		tableRowExtentPage lastExtentPage = null;
		cacheCorePage prevPage = null;
		cacheCorePage nextPage = null;

		try
		{
			// no extent pages, nothing to patch
			int firstExtentPageId = getFirstExtentPageId();
			if (firstExtentPageId != 0)
			{
				int lastExtentPageId = getLastExtentPageId();
			
				// load the first and last extent pages
				firstExtentPage = tableStatic.getRowExtentPage(firstExtentPageId);
				lastExtentPage = tableStatic.getRowExtentPage(lastExtentPageId);

				// load the patch pages, do not get latches yet
				int prevPageId = firstExtentPage.getPreviousPageId(); 
				// prevPage is the page before the first extent page and nextPage the page after the last;
				// both are latched before anything is freed.
				prevPage = tableStatic.getRowExtentPage(prevPageId);
			
				int nextPageId = lastExtentPage.getNextPageId(); 
				nextPage = tableStatic.getRowExtentPage(nextPageId);

				// get latches for the patch pages
				prevPageLatched = prevPage.tryGetLatch(latchConstants.EXCLUSIVE);
				// tryGetLatch does not wait, so a busy neighbour makes this return false with
				// nothing freed and the page count unchanged.
				if (prevPageLatched == false)
					return false;					//they are busy
			
				nextPageLatched = nextPage.tryGetLatch(latchConstants.EXCLUSIVE);
				if (nextPageLatched == false)
					return false;					//they are busy
			}
		
			// free extent pages and this page
			freePage();
				
			// one page fewer in the table
			controlpg.adjustNumberOfPages(-1);
			result = true;
		}
		finally
		{
			// release the latches obtained
			if (prevPageLatched)
				prevPage.releaseLatchAndPage();
			else if (prevPage != null)
				prevPage.releasePage();
			if (nextPageLatched)
				nextPage.releaseLatchAndPage();
			else if (nextPage != null)
				nextPage.releasePage();

			// release the pages obtained
			if (firstExtentPage != null)
				firstExtentPage.releasePage();
			if (lastExtentPage != null)
				lastExtentPage.releasePage();
		}

		return result;
	}

	/*
	 * initialize page
	 */
	public void initialize() throws dbexcpException 
	{
		// The page is marked for modification before the header and the base page are reset.
		prepareForModify();
		
		m_Header.initialize();
		super.initialize();
	}
	
	/**
	 * Redo initialize page.
	 */
	 public void redoInitialize() throws dbexcpException
	 {
		 initialize();
	 }

	/*
	 * Read/Write data from the buffer to the fields of the page
	 */
	public void synchronizeDataBlock(int how) throws dbexcpException
	{
		super.synchronizeDataBlock(how);

		m_Header.synchronizeDataBlock(how);
	}

    /*
     * Return page as a string
     */
    public String toString() 
    {
        String str;

        str  = "\tTABLE ROW HEADER PAGE:\n";
        str += "\t\t" + m_Header + "\n";
        str += super.toString();

        return str;
    }

	/**
	 * Get usable range; this page has none
	 */
	protected bufferRange getUsableRange()
	{
		return null;
	}

	/*
	 * Add an extent page and initialize
	 */
	void addExtentPage(tableControlPage controlpg, boolean top) throws dbexcpException
	{
		tableRowExtentPage lastExtentPage = null;
		cacheCorePage nextPage = null;
		
		try
		{
			int lastExtentPageId = m_Header.getLastExtentPageId();

			// Starts a top action only when the caller has not, so that the allocation and the
			// header change form one unit; it is ended only by the check at the end of the try
			// block.
			if (top == false)
				setTopAction();
			
			tableRowExtentPage newpg;
			if (lastExtentPageId == 0)						// no extent pages yet
			{
				//
				// first extent page, first and last point to it
				//
				newpg = controlpg.allocateExtentPage();
	  			prepareForModify();
	  			
				int newPageId = newpg.getPageId();
				m_Header.putFirstExtentPageId(newPageId);
				m_Header.putLastExtentPageId(newPageId);
			 	// The first and last ids are both logged as the new page id.
			 	new tableLog().writeHdrPageLog(this, (byte) 1, newPageId, newPageId);
			}
			else
			{
				//
				// add to the end of the list
				//
				lastExtentPage = tableStatic.getRowExtentPage(lastExtentPageId);
				lastExtentPage.getLatch(latchConstants.EXCLUSIVE);

				// A last page whose next id is its own id has no successor, so only one page is
				// latched.
				if (lastExtentPage.getNextPageId() != lastExtentPageId) 
				{
					nextPage = tableStatic.getRowExtentPage(lastExtentPage.getNextPageId());
					nextPage.getLatch(latchConstants.EXCLUSIVE);
				}
			
				newpg = (tableRowExtentPage) lastExtentPage.allocatePage();

				prepareForModify();
				int newPageId = newpg.getPageId();	
				m_Header.putLastExtentPageId(newPageId);
				// Passes -1 for the first id, which this branch leaves as it was.
				new tableLog().writeHdrPageLog(this, (byte) 1, -1, newPageId);
			}

			newpg.prepareForModify();
	        newpg.initialize();
			
			newpg.releasePage();
			if (top == false)
				transxnManager.getTxnManager().endTopAction();
		}
		finally
		{
			if (lastExtentPage != null)
				lastExtentPage.releaseLatchAndPage();
			if (nextPage != null)
				nextPage.releaseLatchAndPage();
		}
	}
	
	/**
	 * Add a row.
	 */
	void addRow(int newRowNumber) throws dbexcpException
	{
		prepareForModify();

		// The last row number only grows; adding a row with a lower number leaves it unchanged.
		m_Header.putNumberOfRows((short)(m_Header.getNumberOfRows() + 1));
		if (newRowNumber > m_Header.getLastRowNumber())
		{
			m_Header.putLastRowNumber((short)newRowNumber);
		}
	}

	/**
	 * Delete a row.
	 */
	boolean deleteRow() throws dbexcpException
	{
		m_Header.putNumberOfRows((short)(m_Header.getNumberOfRows() - 1));
		return m_Header.getNumberOfRows() == 0;		// true if last row
	}

	/*
	 * Set last row number on page
	 */
	void putLastRowNumber(int rownum) 
	{
		m_Header.putLastRowNumber((short)rownum);
	}
	
	/*
	 * Return estimate of fields per row
	 */
	int getEstimateOfFieldsPerRow()
	{
		return m_FieldArea.getEsitmateOfFieldsPerRow(getLastRowNumber());
	}

	/**
	 * Get first extent page id
	 */
	int getFirstExtentPageId()
	{
		return m_Header.getFirstExtentPageId();
	}
	
	/**
	 * Get last extent page id
	 */
	int getLastExtentPageId()
	{
		return m_Header.getLastExtentPageId();
	}
	
	/**
	 * Get last row number on page
	 */
	int getLastRowNumber()
	{
		return m_Header.getLastRowNumber();
	}

	/*
	 * Get next row number for page; stays at the maximum once reached.
	 */
	short getNextRowNumber()
	{
		short rownum = m_Header.getLastRowNumber();

		// 32767 is Short.MAX_VALUE; one more would wrap to a negative short, so once it is reached
		// the same number is returned on every call.
		if (rownum == 32767)
		{
			return rownum;
		}
		
		rownum++;
		// Stores the advanced number in the header fields, so the next call returns the one after
		// it; for example 5 becomes 6.
		m_Header.putLastRowNumber(rownum);
		return rownum;
	}

	/**
	 * Get number of fields stored in a particular row. 
	 */
	int getNumberOfFieldsStoredInRow(int rownum) throws dbexcpException
	{
		return m_FieldArea.getNumberOfFieldsStoredInRow(rownum);
	}

	/**
	 * Get number of rows defined on page. 
	 */
	public int getNumberOfRows()
	{
		return m_Header.getNumberOfRows();
	}

	/**
	 * Returns the row header of a row. 
	 */
	tableRowHeader getRowHeader(int rownum)	throws dbexcpException
	{
		return m_FieldArea.getRowHeader(rownum);
	}

	/**
	 * Update number of fields stored in a particular row. 
	 */
	void updateNumberOfFieldsStoredInRow(int rownum, int numfields) throws dbexcpException
	{
		tableRowHeader rowHeader;
		
		prepareForModify();
		
		rowHeader = getRowHeader(rownum);
		// numfields is a delta added to the stored count, for example 3 + 2 = 5; a negative value
		// lowers it. The change is written to the page bytes right away.
		rowHeader.putNumberOfFields( (short) (rowHeader.getNumberOfFields() + numfields) );
		rowHeader.synchronizeDataBlock(1);
		
		// The field area gets the same delta, keeping both counts in step.
		m_FieldArea.updateNumberOfFieldsStoredInRow(rownum, numfields);
	}

	/*
	 * private
	 */
	private void setTopAction()
	{
		transxnManager.getTxnManager().setTopAction();
	}
}
