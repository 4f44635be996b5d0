package com.taldevex.table;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.check.checkCheck;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaConfigConstants;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dt.dtNumber;
import com.taldevex.lob.lobPage;
import com.taldevex.lob.lobPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrStatic;
import com.taldevex.transxn.transxnManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A control page is the first page of a table. Its header holds the number
 * of pages and rows, the first pages of the extent page chain and the lob
 * page chain, a write operation counter and the auto increment state.
 *
 * @see tableControlPageHdr
 */
public class tableControlPage extends dpageDataPage 
		 implements dbgaConfigConstants,tableLogConstants {

	private tableControlPageHdr header = null;
	private dtNumber autoIncrementDelta = null;

	/** Used for row header pages */
	private static tableRowHeaderPageFactory rowHeaderPageFactory =
		new tableRowHeaderPageFactory();

	/** Used for row extents */
	private static tableRowExtentPageFactory rowExtentPageFactory =
		new tableRowExtentPageFactory();

	private static lobPageFactory lobPageFactory = 
		new lobPageFactory();

	/**
	 * Constructs an empty ControlPage
	 */
	public tableControlPage(int pageId) throws dbexcpException {
		super(pageId);

		bufferRange range = super.getUsableRange();
		header = new tableControlPageHdr(range);
	}

	public int getFirstExtendPageId()
	{
		return(header.getExtentPageChain());
	}

	public int getFirstLobPageId() { 
		return(header.getLobPageChain()); 
	}

	/**
	* Initializes the header again during redo.<p>
	*
	* @exception dbexcpException error initializing the header
	*/
	public void redoInitialize() throws dbexcpException {
		prepareForModify();
		header.initialize();
	}

	/**
	* Synchronizes the contents of a data block.<p>
	*
	* @exception dbexcpException error synchronizing the data block
	*/
	public void synchronizeDataBlock (int mode) throws dbexcpException {
		super.synchronizeDataBlock(mode);
		header.synchronizeDataBlock (mode);

		// The cached delta is rebuilt only in mode 0 and only when the stored delta is non-null
		// and non-empty. Until then autoIncrementDelta stays null, and addAutoIncrementDelta would
		// throw a NullPointerException.
		if ((mode == 0) && (!(header.getAutoIncrementDelta().
					isNull())) &&
			(header.getAutoIncrementDelta().getLength() != 0)) {
			initAutoIncrementDelta(header.getAutoIncrementDelta());
		}
	}

	/**
	 * This is called when upgrading from 4.3 to 4.4
	 */
	public void upgradeFrom43To44() throws dbexcpException { 
		// A zero extent chain means the table has no extent pages, so there is nothing to upgrade.
		if (getFirstExtendPageId() == 0) {
			return;
		}

		//position the last extent page and keep a reference 
		//to extent page previous in chain
		tableRowExtentPage rowExtent = 
			tableStatic.getRowExtentPage(getFirstExtendPageId());
		tableRowExtentPage prevRowExtentPage = (tableRowExtentPage) 
			rowExtent.getPreviousPage(new tableRowExtentPageFactory());
		rowExtent.releasePage();

		//now allocate a new extent page
		tableRowExtentPage newRowExtentPage = (tableRowExtentPage) 
			prevRowExtentPage.allocatePage();

		// The page is prepared for modification before the header changes. The new chain head is
		// then logged as type 3, the same as when peekNextPageId creates the first extent page.
		prepareForModify();

		int pageId = newRowExtentPage.getPageId();

		//set controlpage extentpagechain to new row extent page
		header.putExtentPageChain(pageId);
		new tableLog().logValue(this,(byte) 3,pageId);

		prevRowExtentPage.releasePage();
		newRowExtentPage.releasePage();
	}

	/**
	* Converts itself to string.
	*
	* @return String the string representation
	*/	
	public String toString() {
		return new StringBuffer().append("\n\tTABLE CONTROL PAGE: PageId=").
			append(getPageId()).append("\n\t\t").
			append(header).toString();
	}

	public void resetAllAreas() {
		header = null;
		super.resetAllAreas();
	}

	public bufferRange truncate(bufferRange ai_delta) throws dbexcpException {
		// The header is synchronized before its counts are read into the undo image.
		header.synchronizeDataBlock (1);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(200);
		DataOutputStream dos = new DataOutputStream(baos);

		try { 
			// Undo layout is int pages, int rows, then the auto increment value's int length and
			// bytes only when ai_delta is given. Without it the image is 8 bytes; with a 5-byte
			// value it is 8+4+5=17.
			dos.writeInt(header.getNumberOfPages());
			dos.writeInt(header.getNumberOfRows());

			if (ai_delta!=null) {
				dos.writeInt(header.getAutoIncrementValue().getLength());
				dos.write(header.getAutoIncrementValue().getDataBlock());
			}

			dos.flush();
		}
		catch (IOException ex) { 
			throw new dbexcpException(25419,
			ex.getMessage());
		}

		// The undo image is taken before resetHeader so it holds the old counts, and it is logged
		// together with the new auto increment value as type 8.
		bufferRange undo = new bufferRange(baos.toByteArray());
		resetHeader(ai_delta);
		new tableLog().logRanges(this,(byte) 8,undo,ai_delta);

		return(undo);
	}

	void resetHeader(bufferRange ai_value) { 
		header.putNumberOfPages(1); // only initial header page in new table.
		header.putNumberOfRows(0);
		// With a null value the stored auto increment value is left unchanged.
		if (ai_value!=null)
			header.putAutoIncrementValue(ai_value);
	}

	void restoreState(bufferRange undo) throws dbexcpException { 
		bufferInputStream buffer = new bufferInputStream(undo);
		header.putNumberOfPages(buffer.getInt());
		header.putNumberOfRows(buffer.getInt());
 
		// Trailing bytes exist only when truncate was given an auto increment delta. A bare 8-byte
		// image restores just the two counts.
		if (buffer.getRemaining()>0)
			header.putAutoIncrementValue( buffer.getBuffer(buffer.getInt()) );
	}

	void addNewPage(tableRowHeaderPage hintPage, boolean startTopAction)
		throws dbexcpException {

		// Retried until the previous page can be latched.
		for (;;) {
			boolean gotLatch = false;
			boolean didNestedTopAction = false;
			boolean gotHintPageLatch = false;

			tableRowHeaderPage prevRowPage = null;
 
			try { 

				// Latch mode 2 is the exclusive mode, as used on the extent and lob pages. The
				// finally block releases this page's latch on every exit, including return and
				// continue.
				getLatch((byte) 2);
				gotLatch = true;

				// Check that the hint page still points to the correct 
				// control page.  If not, someone else ended up getting here
				// so no need for us to go on...
				if ((hintPage != null) &&
					(getPreviousPageId() != hintPage.getPageId())) {
					// Another thread already extended the table past the hint page, so nothing is
					// added.
					return;
				}

				if (hintPage == null) {
					// Take the last row page (the previous page of this
					// control page). If its latch cannot be obtained,
					// release the latch on this page and start over.
					prevRowPage =
						(tableRowHeaderPage) getPreviousPage(
							rowHeaderPageFactory);
					// The latch is only tried, so this page's latch is never held during a
					// blocking wait. On failure, continue runs the finally block, which drops both
					// the latch and the page reference before retrying.
					gotHintPageLatch = prevRowPage.tryGetLatch((byte) 2);
					if (!gotHintPageLatch)
						continue;
				}
				else {
					// The hint page's latch and reference stay with the caller. gotHintPageLatch
					// stays false, and the finally block skips releasing it.
					prevRowPage = hintPage;
				}


				// Avoid proceeding if the previous page no longer
				// points to this page.  Unlikely, but need to be complete.
				if (prevRowPage.getNextPageId() == getPageId()) {
				}
				else {
					dpageDataPage tempPage =
								prevRowPage.getNextPage(new 
								tableRowHeaderPageFactory());

					try {
						// If the page after prevRowPage links back to it and forward to this page,
						// the chain is consistent apart from this page's previous pointer. That
						// pointer is repaired in a top action and written out at once. Otherwise
						// error 25033 is thrown. In both cases no page is added.
						if ((tempPage.getNextPageId() == getPageId()) &&
								(tempPage.getPreviousPageId() ==
										prevRowPage.getPageId())) {
							String s = new StringBuffer("Warning: fix "
								+	"tableControlPage.addNewPage error ").
								append("- last page exception").
								append(" cp: ").
								append(getPageId()).
								append(" prev: ").
								append(getPreviousPageId()).
								append(" last: ").
								append(prevRowPage.getNextPageId()).toString();

							sessionManager.printErrorInfo(s, new dbexcpException(
										25033,s));

							transxnManager.getTxnManager().setTopAction();

							modifyPreviousPageId(tempPage.getPageId());

							transxnManager.getTxnManager().endTopAction();

							cacheManager.getCacheManager().forceWrite(this);
						}
						else {

							String s = new StringBuffer("tableControlPage.").
								append("addNewPage: last page exception").
								append(" cp: ").
								append(getPageId()).
								append(" prev: ").
								append(getPreviousPageId()).
								append(" last: ").
								append(prevRowPage.getNextPageId()).toString();
							sessionManager.printErrorInfo(s, 
								new dbexcpException(
								25033,s));

							throw new dbexcpException(
									25033,s);
						}
					} 
					finally {
						tempPage.releasePage();
					}
                    
					return;
				}

				// Optionally run the allocation as a nested top action
				if (startTopAction) { 
					transxnManager.getTxnManager().setTopAction();
					didNestedTopAction = true;
				}

				// The new row header page is initialized and released at once. Only this control
				// page's page count is updated afterwards.
				tableRowHeaderPage newPreviousPage = (tableRowHeaderPage)prevRowPage.
					allocatePage(rowHeaderPageFactory);				
				newPreviousPage.initialize();
				newPreviousPage.releasePage();

				// The page count grows by 1 and is logged as type 2 with value 1.
				initializeNewBuffer(1);
				new tableLog().
					logValue(this, (byte) 2, 1);

				// Exit the infinite loop successfully
				break;
			}
			finally {
				// Close sub transaction after everything is
				// correctly logged and we release latches
				if (didNestedTopAction) { 
					transxnManager.getTxnManager().endTopAction();
				}

				if (gotHintPageLatch) {
					prevRowPage.releaseLatch();
				}

				// Only a page fetched here is released; the caller's hint page is not.
				if ((prevRowPage != null) && (prevRowPage != hintPage)) 
					prevRowPage.releasePage();
				if (gotLatch) {
					releaseLatch();
				}
			}
		}
	}

	void initializeNewBuffer(int numberNewPages) throws dbexcpException {
		prepareForModify();
		header.putNumberOfPages
			(header.getNumberOfPages()+numberNewPages);
	}

	/**
	* Adds to the number of rows of the table.<p>
	* 
	* @param  byBufSize 			the number of rows to add
	* @exception dbexcpException error modifying the page
	*/
	void getPageSizeInKFor(int byBufSize) throws dbexcpException {
		//the size can be -ve also in deletion of rows
		prepareForModify();
		header.putNumberOfRows(header.getNumberOfRows()+byBufSize);
	}

	/**
	 * Allocates a new row extent from the extent page chain, creating the
	 * first extent page if the chain is empty.
	 */
	tableRowExtentPage peekNextPageId() throws dbexcpException {
		tableRowExtentPage nextPage = null;
		tableRowExtentPage nextExtRow = null;
		// Locking on header serializes callers on this object, so only one of them can create the
		// first extent page.
		synchronized(header) {
			try {
				int nextPageId = header.getExtentPageChain();
	
				if(nextPageId == 0) {
					// No extent page yet: allocate one and link it to
					// this control page.
					transxnManager.getTxnManager().setTopAction();
					tableRowExtentPage newRP = (tableRowExtentPage)
						spmgrStatic.allocatePage(rowExtentPageFactory,
											getPageId(), true);
	
					prepareForModify();
					header.putExtentPageChain(newRP.getPageId());
	
					// Log associated with topaction
					new tableLog().logValue(this,(byte) 3,
														newRP.getPageId());

					transxnManager.getTxnManager().endTopAction();
					nextPageId = newRP.getPageId();
					newRP.releasePage();
				}
	
				// Latch the first extent page exclusively and allocate
				// a new row extent from it.
				nextPage = tableStatic.getRowExtentPage(nextPageId);
				nextPage.getLatch((byte) 2);
				nextExtRow = (tableRowExtentPage) nextPage.allocatePage();
			}
			finally {
				// Release the reference count. Also release the lock.
				if(nextPage!=null)
					nextPage.releaseLatchAndPage();
			}
		}
	
		// The first extent page is released in the finally block, but the returned page is not;
		// the caller holds it.
		return(nextExtRow);
	}

	/**
	 * Deal with freeing all of the extent pages. We could be in various
	 * transactions...
	 * @param immediateFree <b>true</b> signifies that we are sure 
	 * there is no way our action can be undone and it is OK to free these 
	 * pages immediately. <b>false</b> signifies that we will have to free 
	 * these pages at a later point in the transaction.
	 */
	void freeExtentPages(boolean immediateFree) throws dbexcpException {
		tableRowExtentPage firstPage = null;

		int eChain = header.getExtentPageChain();
		// A zero chain means no extent pages were ever allocated.
		if(eChain != 0) {
			firstPage = tableStatic.getRowExtentPage(eChain);
			if(immediateFree) {
				firstPage.freePageChain();
			}
			else {
				// We will make sure to free the extent pages later
				firstPage.deferToTxnFreePageChain();
			}
			firstPage.releasePage();
		}

	}

	public lobPage allocateLobPage() throws dbexcpException 
    {
		lobPage rPage=null;
		lobPage newRP=null;
		boolean locked = false;
		synchronized(header) {
            try {
    			int nextPageId = header.getLobPageChain();
    	
    			// Unlike peekNextPageId, this latches the control page itself before creating the
    			// lob chain. locked records this so the finally block releases it only when taken.
    			if(nextPageId==0) {
    				// No lob page yet: allocate one and link it to
    				// this control page.
    
    				getLatch((byte) 2);
    				locked=true;
    
    				transxnManager.getTxnManager().setTopAction();
    				newRP = (lobPage)spmgrStatic.allocatePage(lobPageFactory,0,false);
    		
    				prepareForModify();
    
    				header.putLobPageChain(newRP.getPageId());
    	
    				// Log associated with topaction
    				new tableLog().logValue(this,(byte) 4,newRP.getPageId());
    				transxnManager.getTxnManager().endTopAction();
    
    				nextPageId = newRP.getPageId();		
    				newRP.releasePage();
    			}
    
    			// Latch the first lob page exclusively and allocate
    			// a new lob page from it.
    			rPage = tableStatic.getLobPage(nextPageId);
    			rPage.getLatch((byte) 2);
    			newRP = (lobPage)rPage.allocatePage();

            } finally {
    			// Release the reference count. Also release the lock.
    			if (locked) {
    				releaseLatch();
    			}
    			if(rPage!=null)
    				rPage.releaseLatchAndPage();
            }

		}
		return(newRP);
	}

	/**
	 * Allocates the first lob page and links it to this control page.
	 */
	public void allocateFirstLobPage(int hintPageId) throws dbexcpException {

		lobPage newRP = (lobPage)spmgrStatic.allocatePage(lobPageFactory,hintPageId,false);
		prepareForModify();

		//set controlpage lobpagechain to the new lob page
		header.putLobPageChain(newRP.getPageId());
		new tableLog().logValue(this,(byte) 4,newRP.getPageId());
		newRP.releasePage();

	}

	/**
	 * Deal with freeing all of the lob pages. We could be in various
	 * transactions...
	 * @param immediateFree <b>true</b> signifies that we are sure 
	 * there is no way our action can be undone and it is OK to free these 
	 * pages immediately. <b>false</b> signifies that we will have to free 
	 * these pages at a later point in the transaction.
	 */
	void freeLobPages(boolean immediateFree) throws dbexcpException {
		lobPage firstPage = null;
		int eChain = header.getLobPageChain();
		if(eChain!=0) {
			firstPage = tableStatic.getLobPage(eChain);
			if(immediateFree) {
				firstPage.freePageChain();
			}
			else {
				// We will make sure to free the lob pages later
				firstPage.deferToTxnFreePageChain();
			}
			firstPage.releasePage();
		}

	}

	int peekPreviousPageId() {
		// Returns the next page id.
		return(getNextPageId());
	}

	int initRanges() {
		// Returns the previous page id.
		return(getPreviousPageId());
	}

	/**
	 * Gets the number of pages
	 * @return int number of pages
	 */
	public int getNumberOfPages() {
		return(header.getNumberOfPages());
	}

	/**
	 * Gets the number of rows
	 * @return int number of rows
	 */
	public int getNumberOfRows() {
		return(header.getNumberOfRows());
	}

	/**
	 * Gets the write operation counter
	 **/
	int getSpaceManager() {
		// Returns the write operation counter.
		return(header.getWriteOpCounter());
	}

	void repairPreviousPageId() throws dbexcpException {
		// Increments the write operation counter by one.
		prepareForModify();
		header.putWriteOpCounter
			(header.getWriteOpCounter()+1);
	}

	public void clearWriteOpCounter() throws dbexcpException {
		prepareForModify();
		header.putWriteOpCounter(0);
	}

	public void putExtentPageChain(int pid) throws dbexcpException {
		prepareForModify();
		header.putExtentPageChain(pid);
	}

	public void putLobPageChain(int pid) throws dbexcpException {
		prepareForModify();
		header.putLobPageChain(pid);
	}

	/**
	* setAutoIncrementValue
	*/
	void setAutoIncrementValue(bufferRange value) throws dbexcpException {
		prepareForModify();
		header.putAutoIncrementValue(value);
	}


	//****************************
	// Auto Increment 
	//****************************
  
	void setAutoIncrementDelta(bufferRange delta) throws dbexcpException {
		prepareForModify();
		header.putAutoIncrementDelta(delta);
		initAutoIncrementDelta(delta);
	}

	/**
	 * A new table starts with its header reset and one initialized row header page.
	 */
	void initialize() throws dbexcpException {
		prepareForModify();
		header.initialize();
		tableRowHeaderPage rhp =(tableRowHeaderPage) allocatePage(rowHeaderPageFactory);
		rhp.initialize();
		rhp.releasePage();
	}

	

	/**
	 * The new value is the current value plus the cached delta. For example, 10 plus 5 stores and
	 * returns 15. The delta must have been set by setAutoIncrementDelta or a mode-0 synchronize.
	 */
	dtNumber addAutoIncrementDelta(int sql_type) throws dbexcpException {
		autoIncrementDelta.setSQLType(sql_type);
		dtNumber temp = getAutoIncrementNumber();
		temp.setSQLType(sql_type);
		dtNumber ai_value = new dtNumber();
		ai_value.setExact(true);
		ai_value.setSQLType(sql_type);

		ai_value.add(temp,autoIncrementDelta);
		header.putAutoIncrementValue(ai_value.getBufferRange());
		return(ai_value);
	}

	/**
	 * Set the auto increment field to value. When recoveryAllowed is set,
	 * this only happens if the current value is not greater than value.
	 */
	boolean updateAutoIncrementValue(dtNumber temp,boolean recoveryAllowed) 
		throws dbexcpException {
		// With recoveryAllowed, the value never moves backwards. If the current value is 20 and
		// temp is 15, nothing changes and false is returned; if the current value is 10, it
		// becomes 15.
		if ( (recoveryAllowed) && (getAutoIncrementNumber().compareTo(temp) > 0) ) {
			return(false);
		}
		else {
			setAutoIncrementValue(temp.getBufferRange());
			return(true);
		}
	}

	/**
	 * Returns a range adjusted to the beginning of the control page section.
	 * @exception dbexcpException thrown when there is a problem getting the range
	 */
	protected bufferRange getUsableRange() throws dbexcpException {
		checkCheck.check();

		// The range is moved past the header so data written through it cannot overlap the header.
		// The constructor calls super.getUsableRange so the header itself is built over the
		// unshifted start.
		bufferRange range = super.getUsableRange();
		range.seekRelative(tableControlPageHdr.sizeOf());
		return(range);
	}

	private cacheManager repairNextPageId() {
		return(cacheManager.getCacheManager());
	}

	//****************************
	// Private 
	//****************************
  
	private void initAutoIncrementDelta(bufferRange auto_delta) throws dbexcpException {
		autoIncrementDelta = new dtNumber();
		autoIncrementDelta.setBufferRange(auto_delta);
		autoIncrementDelta.setExact(true); 
	}

	/**
	 * A new dtNumber is built on each call over the header's stored auto increment bytes.
	 */
	private dtNumber getAutoIncrementNumber() throws dbexcpException {
		dtNumber ai_value = new dtNumber();
		ai_value.setBufferRange(header.getAutoIncrementValue());
		ai_value.setExact(true);
		return(ai_value);
	}

}
