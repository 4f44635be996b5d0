package com.taldevex.dpage;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrLog;
import com.taldevex.spmgr.spmgrSpaceManager;

/**
 * Base class for data pages that are linked by previous and next page pointers.
 */
public class dpageDataPage extends cacheCorePage
{

    /** The previous page id. */
    private int previousPageId;

    /** The next page id. */
    private int nextPageId;

    /** The header byte range. */
    private bufferRange headerRange;

    /** The body byte range. */
    private bufferRange dataRange = null;

    /** Size of the header in bytes. */
    private static final int HEADER_SIZE = 8;

    /** The buffer input stream. */
    private bufferInputStream inputStream;

    /** The output stream. */
    private bufferOutputStream outputStream;

    /**
     * dpageDataPage constructor.
     *
     * @param pageId The page id.
     * @param isNew True if the page is new.
     * @exception dbexcpException
     */
    public dpageDataPage(int pageId, boolean isNew)
        throws dbexcpException
    {
        super(pageId, isNew);
        // Splits the usable range into the header and data ranges; every page type built on this
        // class depends on that layout.
        initRanges();
    }

    /**
     * dpageDataPage constructor.
     *
     * @param pageId The page id.
     * @exception dbexcpException
     */
    public dpageDataPage(int pageId)
        throws dbexcpException
    {
        super(pageId);
        initRanges();
    }

    /**
     * Allocates a new page with this page as the owner.
     *
     * @exception dbexcpException
     */
    public dpageDataPage allocatePage()
        throws dbexcpException
    {
        return allocatePage(getPageFactory());

    } //allocatePage

    /**
     * Allocates a new page with this page as the owner.
     *
     * @param pageFactory The page factory.
     * @exception dbexcpException
     */
    public dpageDataPage allocatePage(cacheIPageFactory pageFactory)
        throws dbexcpException
    {
        return getSpaceManager().allocatePage(this, pageFactory);
    }
        //allocatePage

    /**
     * cleanPage
     *
     * Zeroes the data range so that a newly allocated page is
     * not filled with garbage within the modifiable range.
     *
     */

    public void cleanPage()
    {
        dataRange.zeroRange();
    }

    /**
     * Frees this page and its resources.
     *
     * @exception dbexcpException
     */
    public void freePage()
        throws dbexcpException
    {
        getSpaceManager().freePage(this);
    }

    /**
     * deferToTxnFreePageChain
     *
     * @return void
     * @exception dbexcpException
     */
    public void deferToTxnFreePageChain()
        throws dbexcpException
    {
        getSpaceManager().deferToTxnFreePageChain(this);
    }

    /**
     * Split this page and logically create the subsequent page.
     *
     * @exception dbexcpException
     */
    public void splitPage()
        throws dbexcpException
    {
        getSpaceManager().splitPage(this);
    }

    /**
     * Split the page chain at this page.
     * A new owner is created for the page chain beginning with this page.
     *
     * @param destOwner The destination owner.
     * @exception dbexcpException
     */
    public void splitPageChain(dpageDataPage destOwner)
        throws dbexcpException
    {
        getSpaceManager().splitPageChain(this, destOwner);
    }

    /**
     * Remove this page from the ownership of its parent.
     *
     * @exception dbexcpException
     */
    public void freePageChain()
        throws dbexcpException
    {
        getSpaceManager().freePageChain(this);
    }

    /**
     * Move this page chain ownership to a new parent page.
     *
     * @param pageNewParent The new destination parent.
     * @exception dbexcpException
     */
    public void freePageChain(dpageDataPage pageNewParent)
        throws dbexcpException
    {
        getSpaceManager().freePageChain(this, pageNewParent);
    }

    /**
     * insertPageBefore
     *
     * Insert this page in the chain of pages in the owner page before destOwnerChainPage.
     * This page changes owners.
     *
     * @param destOwnerChainPage
     */

    public void insertPageBefore(dpageDataPage destOwnerChainPage)
        throws dbexcpException
    {
        getSpaceManager().insertPageBefore(destOwnerChainPage, this);
    }

    /**
     * Return the next page in the current owners chain.
     *
     * @return The next page in the current owners chain.
     * @param pageFactory The factory for instantiating the page.
     * @exception dbexcpException
     */

    public dpageDataPage getNextPage(cacheIPageFactory pageFactory)
        throws dbexcpException
    {

        return (dpageDataPage)cacheManager.getCacheManager().getPage((getNextPageId()), pageFactory);

    } //getNextPage

    /**
     * getNextPageId
     *
     * @return int nextPageId
     */
    public int getNextPageId()
    {
        // If the nextPageId is zero then try to repair it
        // and set the nextPageId appropriately.
        repairNextPageId();

        // getNextPageId may rewrite nextPageId as a repair side effect; peekNextPageId reads the
        // field without it.
        return nextPageId;
    }

    /**
     * peekNextPageId
     *
     * @return int nextPageId
     */
    private int peekNextPageId()
    {
        return nextPageId;
    }

    /**
     * Return the previous page in the current owners chain.
     *
     * @return The previous page in the current owners chain.
     * @param pageFactory The factory for instantiating this page.
     * @exception dbexcpException
     */
    public dpageDataPage getPreviousPage(cacheIPageFactory pageFactory)
        throws dbexcpException
    {
        return (dpageDataPage)cacheManager.getCacheManager().getPage((getPreviousPageId()), pageFactory);

    } //getPreviousPage

    /**
     * getPreviousPageId
     *
     * @return int previousPageId
     */
    public int getPreviousPageId()
    {
        // If the previousPageId is zero then try to repair it
        // and set the previousPageId appropriately.
        repairPreviousPageId();

        return previousPageId;
    }

    /**
     * peekPreviousPageId
     *
     * @return int previousPageId
     */
    private int peekPreviousPageId()
    {
        return previousPageId;
    }

    /**
     * Initialize the previous and next pointers for this page.
     *
     * @param previousPage
     * @param nextPage
     * @exception dbexcpException
     */
    public void initialize(int previousPage, int nextPage)
        throws dbexcpException
    {
        // Rejects a zero pointer on any page but page zero before any field is changed, so a
        // failed check leaves the page as it was.
        initializeNewBuffer(previousPage);
        getPageSizeInKFor(nextPage);

        previousPageId = previousPage;
        nextPageId     = nextPage;

    } //initialize

    /**
     * Set the next page chain pointer.
     *
     * @param nextPage
     * @exception dbexcpException
     */
    public void setNextPageId(int nextPage)
        throws dbexcpException
    {
        //check for nextPage=0 for chain page
        getPageSizeInKFor(nextPage);

        nextPageId = nextPage;
    }

    /**
     * modifyNextPageId  The next page is considered to be in the same owner page chain
     * as the one being modified.
     *
     * @param newNextPageId
     */
    public void modifyNextPageId(int newNextPageId)
        throws dbexcpException
    {
        getPageSizeInKFor(newNextPageId);

        // prepareForModify runs before the change, and the log record holds both the old and the
        // new id (flag 1 = next) so the change can be undone or redone.
        prepareForModify();

        int oldNextPage = nextPageId;

        setNextPageId(newNextPageId);

        spmgrLog lp = new spmgrLog();

        lp.writeLog(this,
                    (byte) 1,
                    oldNextPage,
                    newNextPageId);

    }

    /**
     * setPreviousPageId
     *
     * set the previous page id
     *
     * @param previousPage int.
     */
    public void setPreviousPageId(int previousPage)
        throws dbexcpException
    {
        initializeNewBuffer(previousPage);

        previousPageId = previousPage;
    }

    /**
     * modifyPreviousPageId
     *
     * modify previous page id
     *
     * The previous page is considered to be in the same owner page chain
     * as the one being modified.
     *
     * @param newPreviousPageId int
     */
    public void modifyPreviousPageId(int newPreviousPageId)
        throws dbexcpException
    {
        initializeNewBuffer(newPreviousPageId);

        prepareForModify();

        int oldPreviousPage = previousPageId;

        setPreviousPageId(newPreviousPageId);

        spmgrLog lp = new spmgrLog();

        // Flag 2 marks the previous pointer, matching modifyPageId.
        lp.writeLog(this,
                    (byte) 2,
                    oldPreviousPage,
                    newPreviousPageId);

    }

	/**
	 * Changes both pointers under one log record, with flags 2 and 1 in the same order as the
	 * arguments.
	 */
	public void modifyPrevNextPageIds(int newPreviousPageId, int newNextPageId)
		throws dbexcpException
	{
        // Both checks run before prepareForModify, so an invalid id throws before the page is
        // marked modified.
        initializeNewBuffer(newPreviousPageId);
        getPageSizeInKFor(newNextPageId);

        prepareForModify();

	    int oldPreviousPage = previousPageId;
	    int oldNextPage = nextPageId;

	    setPreviousPageId(newPreviousPageId);
		setNextPageId(newNextPageId);

        spmgrLog lp = new spmgrLog();

        lp.writeLog(this,
                    (byte) 2,
                    oldPreviousPage,
                    newPreviousPageId,
                    (byte) 1,
                    oldNextPage,
                    newNextPageId);

	}




    /**
     * getPage
     *
     */
    public static dpageDataPage getdPage( int pageId)
    	throws dbexcpException
    {

		return (dpageDataPage)cacheManager.getCacheManager().getPage(pageId,
					new dpageDataPageFactory() );

    }

    /**
     * modifyPageId
     *
     * modify page id
     *
     * @param  page
     * @param  ptrFlags
     * @param  pageId int
     */
    public static void modifyPageId(dpageDataPage page,
    								byte ptrFlags,
    								int  pageId)
        throws dbexcpException
    {
        page.prepareForModify();

        switch (ptrFlags)
        {
        case 1: // next page pointer
            // setNextPageId still applies the zero-pointer check, so replaying a zero next id on a
            // nonzero page can throw unless the checks are switched off.
            page.setNextPageId(pageId);
            break;

        case 2: // previous page pointer
            page.setPreviousPageId(pageId);
            break;

        }
    }

	public String toString()
	{
		return "\tpage id:" + getPageId()
			+ "\tnext:" + nextPageId
			+ "\tprevious:" + previousPageId;
	}

	/**
	 * Synchronizes header with range.
	 *
	 * @param operation Int representing the operation.
	 * @exception dbexcpException
	 */
	public void synchronizeDataBlock( int operation )
		throws dbexcpException
	{
		super.synchronizeDataBlock(operation);

		switch ( operation )
		{
			case 0: // read

				// Header layout: previous page id, then next page id, as two ints. Read and write
				// must keep this order.
				if (inputStream == null)
				    inputStream = new bufferInputStream(headerRange);
				else
				    inputStream.init(headerRange);

				previousPageId = inputStream.getInt();
				nextPageId = inputStream.getInt();
				break;

			case 1: // write

                // This local shadows the field, so the null test below is always false and the
                // field is never used.
                bufferOutputStream outputStream = new bufferOutputStream(headerRange);

				if (outputStream == null)
					outputStream = new bufferOutputStream(headerRange);
                else
				    outputStream.init(headerRange);

				outputStream.putInt(previousPageId);
				outputStream.putInt(nextPageId);
				break;

			case 2: // clean
				cleanPage();
				break;
		}
	}

	/**
	 * duplicateUsableRange.
	 *
	 * Copies the page to the buffer.
	 *
	 * @param buffer The destination buffer.
	 */
	public void duplicateUsableRange(byte[] buffer)
	{
		// Copies everything after the 8-byte header to the same offset in buffer; buffer must be
		// at least as long as the page.
		int offset = headerRange.getAbsOffset() + HEADER_SIZE;

   		System.arraycopy(getBytes(), offset, buffer, offset, getBytes().length - offset);
	}

	/**
	 * Returns the byte range for this page.
	 *
	 * @return bufferRange The page range.
	 * @exception dbexcpException
	 */
	protected bufferRange getUsableRange()
		throws dbexcpException
	{
		bufferRange range = super.getUsableRange();

		// Skips the 8-byte header so subclasses place their data after the chain pointers.
		range.seekRelative(HEADER_SIZE);

		return range;
	}

	/**
	 * Copies the page from the parent.
	 *
	 * @param parentPage The parent page.
	 */
	protected void replaceBufferRange(dpageDataPage parentPage)
	{
		super.replaceBufferRange(parentPage);

   		// Shares the parent's ranges rather than copying them, so writes through either page touch
   		// the same bytes.
   		headerRange = ((dpageDataPage)parentPage).headerRange;
	   	dataRange = ((dpageDataPage)parentPage).dataRange;
	}

	/**
	 * Initialize the range for this page.
	 *
	 * @exception dbexcpException
	 */
	private void initRanges() throws dbexcpException
	{
		headerRange = super.getUsableRange();
		headerRange.setLength(HEADER_SIZE);

		dataRange = super.getUsableRange();
		dataRange.seekRelative(HEADER_SIZE);
	}

	/**
	 * Get the space manager.
	 *
	 * @return spmgrSpaceManager The space manager.
	 * @exception dbexcpException
	 */
	private spmgrSpaceManager getSpaceManager() throws dbexcpException
	{
		return spmgrSpaceManager.getSpaceManager();
	}    //getSpaceManager

	/**
		Checks that the previous page pointer is not set to zero.

		@exception dbexcpException PreviousPageId is zero, while this page's page id is not zero
	*/

	private void initializeNewBuffer(int previousPage)
		throws dbexcpException
	{

		// Only page zero may point to page zero. The check is skipped when no database is current,
		// or when recovery.skip or database.suppressPageZeroChecks is set.
		if (previousPage == 0 && getPageId() != 0)
		{
			database db = sessionManager.getCurrentDatabase();
			if (db != null &&
				!db.getDbProps().getBooleanValue("recovery.skip") &&
				!db.getDbProps().getBooleanValue("database.suppressPageZeroChecks"))
			{
				String typeDesc = "Attempting to set a previous page pointer to zero.";
				dbexcpException	e = new dbexcpException(25033, typeDesc);
				// print only if we throw an exception
				sessionManager.printErrorInfo(typeDesc + " Page id: " +
					getPageId() + ". Page internal type: " + getInternalPageType(), e);
				throw(e);
			}
		}
	}
	/**
		Checks that the next page pointer is not set to zero.

		@exception dbexcpException NextPageId is zero, while this page's page id is not zero
	*/

	private void getPageSizeInKFor(int nextPage)
		throws dbexcpException
	{

		// Despite its name, this only checks that a next pointer of zero is used only by page
		// zero, with the same skip conditions as the previous-pointer check.
		if (nextPage == 0 && getPageId() != 0)
		{

			database db = sessionManager.getCurrentDatabase();

			if (db != null &&
				!db.getDbProps().getBooleanValue("recovery.skip") &&
				!db.getDbProps().getBooleanValue("database.suppressPageZeroChecks"))
			{
				String typeDesc = "Attempting to set a next page pointer to zero.";
				dbexcpException	e = new dbexcpException(25033, typeDesc);
				// print only if we throw an exception
				sessionManager.printErrorInfo(typeDesc + " Page id: " +
					getPageId() + ". Page internal type: " + getInternalPageType(), e);
				throw(e);
			}
		}
	}

	/**
		Repairs a previous page id that is zero.  If page zero has
		a previous page pointer, that page becomes the previous page
		of this page and page zero's pointer is cleared.  Otherwise
		the next page chain is followed from this page to find the
		page that leads back to this page.

		This method is called when getPreviousPageId() is called.
		The outcome is printed as a dbexcpException.
	*/

	private void repairPreviousPageId()
	{
		//
		// If the previous page id is 0 AND this page id is not 0
		// THEN we have a possible problem with the previous page chain.
		//
		if( previousPageId == 0 && getPageId() != 0  )
		{
			//Do not try to repair for a recovery database.
			//Or if the database option recovery.skip is true.

			database db = sessionManager.getCurrentDatabase();

			//If the recovery flag is set in the fileIdManager then we should not
			//try to repair anything.
			if (db == null ||
				db.getFileIdMapManager().getRecovery() ||
				db.getDbProps().getBooleanValue("recovery.skip")||
				db.getDbProps().getBooleanValue("database.suppressPageZeroChecks"))
			{
				return;
			}

			// All failures during repair are swallowed; the outcome is only printed, and the
			// caller gets whatever pointer value results.
			boolean fixedIt = false;

			try
			{
				cacheManager cm = cacheManager.getCacheManager();


				final dpageDataPage pageZero = (dpageDataPage)cm.getPageZero(0,
																 new dpagePageZeroFactory(),
																 false);

				// A nonzero previous pointer on page zero is taken to mean page zero was wrongly
				// linked into this chain: this page takes its predecessor and page zero's pointer
				// is cleared in memory only, with no log record.
				if (pageZero.peekPreviousPageId() != 0)
				{
					//if pageZero is on the previous chain then
					//take its previous page as the previous page
					//of this page.
					setPreviousPageId( pageZero.peekPreviousPageId() );

					//now set page zeros previous page space pointer to zero
					pageZero.setPreviousPageId(0);

					//release page zero
					pageZero.releasePage();

					fixedIt = true;
				}
				else
				{
					pageZero.releasePage();

					//Search the next page chain of pages till the page pointed
					//to is equal to this page.

					final int maxCount = 1000000; //maximum loop count as protection
					int pageCount = 0;

					final dpageDataPageFactory tempFactory = new dpageDataPageFactory();
					dpageDataPage localPage = null;
					dpageDataPage destination = this;
					int destinationId = destination.getPageId();
					int sourceId = this.peekNextPageId();
					int previousId = 0;

					// Walks forward from this page along next pointers. The last page before
					// returning to this page is its predecessor; reaching id 0 or the limit means
					// the search failed.
					while (sourceId != destinationId && sourceId != 0 && pageCount < maxCount)
					{
						localPage = (dpageDataPage)cm.getPage( sourceId, tempFactory );

						previousId = localPage.getPageId();
						sourceId = (localPage).peekNextPageId();

						localPage.releasePage();

						pageCount++;
					}

					//found it.
					//all we have to do is fix this pages previous space pointer
					if (sourceId == destinationId)
					{
						setPreviousPageId( previousId );
						fixedIt = true;
					}
				}
			}
			catch (dbexcpException e)
			{
			}

			if (fixedIt)
			{
				// The previous page pointer was repaired.
				String msg = "Previous page pointer of this page was zero."
					+ " Page zero was successfully removed from the previous page chain";
				dbexcpException	e = new dbexcpException(25033, msg);
				sessionManager.printErrorInfo(msg + " Page id: " +
						getPageId() + ". Page internal type: " + getInternalPageType(), e);
			}
			else
			{
				// Can't fix it.
				String msg = "Previous page pointer of this page was zero";
				dbexcpException	e = new dbexcpException(25033, msg);
				sessionManager.printErrorInfo(msg + " Page id: " +
						getPageId() + ". Page internal type: " + getInternalPageType(), e);
			}
		}
	}

	/**
		Repairs a next page id that is zero.  If page zero has
		a next page pointer, that page becomes the next page
		of this page and page zero's pointer is cleared.  Otherwise
		the previous page chain is followed from this page to find the
		page that leads back to this page.

		This method is called when getNextPageId() is called.
		The outcome is printed as a dbexcpException.
	*/

	private void repairNextPageId()
	{
		//
		// If the next page id is 0 AND this page id is not 0
		// THEN we have a possible problem with the nextpagechain.
		//

		if( nextPageId == 0 && getPageId() != 0  )
		{
			//Do not try to repair for a recovery database.
			//Or if the database option recovery.skip is true.

			database db = sessionManager.getCurrentDatabase();

			//If the recovery flag is set in the fileIdManager then we should not
			//try to repair anything.
			if (db == null ||
				db.getFileIdMapManager().getRecovery() ||
				db.getDbProps().getBooleanValue("recovery.skip") ||
				db.getDbProps().getBooleanValue("database.suppressPageZeroChecks"))
			{
				return;
			}

			boolean fixedIt = false;

			try
			{
				cacheManager cm = cacheManager.getCacheManager();

				final dpageDataPage pageZero = (dpageDataPage)cm.getPageZero(0,
																 new dpagePageZeroFactory(),
																 false);

				// Mirror of the previous-pointer repair: a nonzero next pointer on page zero is
				// moved to this page and page zero's pointer is cleared, without logging.
				if (pageZero.peekNextPageId() != 0)
				{
					//if pageZero is on the next chain then
					//take its next page as the next page
					//of this page.
					setNextPageId(pageZero.peekNextPageId());

					//now set page zeros next page space pointer to zero
					pageZero.setNextPageId(0);

					//release page zero
					pageZero.releasePage();

					fixedIt = true;
				}
				else
				{
					pageZero.releasePage();

					//Search the previous page chain of pages till the page pointed
					//to is equal to this page.

					final int maxCount = 1000000; //maximum loop count as protection
					int pageCount = 0;

					final dpageDataPageFactory tempFactory = new dpageDataPageFactory();
					dpageDataPage localPage = null;
					dpageDataPage destination = this;
					int destinationId = destination.getPageId();
					int previousId = 0;
					int sourceId = this.peekPreviousPageId();

					// Walks backward along previous pointers; the page reached just before
					// returning here is this page's successor. previousId holds that successor
					// despite its name.
					while (sourceId != destinationId && sourceId != 0 && pageCount < maxCount)
					{
						localPage = (dpageDataPage)cm.getPage(sourceId, tempFactory);

						previousId = localPage.getPageId();
						sourceId = (localPage).peekPreviousPageId();
						localPage.releasePage();

						pageCount++;
					}

					//found it.
					//all we have to do is fix this pages next space pointer
					if (sourceId == destinationId)
					{
						setNextPageId(previousId);
						fixedIt = true;
					}
				}
			}
			catch (dbexcpException e)
			{
			}

			if (fixedIt)
			{
				// The next page pointer was repaired.
				String msg = "Next page pointer of this page was zero."
					+ " Page zero was successfully removed from the next page chain";

				dbexcpException	e = new dbexcpException(25033, msg);
				sessionManager.printErrorInfo(msg + " Page id: " +
						getPageId() + ". Page internal type: " + getInternalPageType(), e);
			}
			else
			{
				// Can't fix it.
				String msg = "Next page pointer of this page was zero";

				dbexcpException	e = new dbexcpException(25033, msg);
				sessionManager.printErrorInfo(msg + " Page id: " +
						getPageId() + ". Page internal type: " + getInternalPageType(), e);
			}
		}
	}
}
