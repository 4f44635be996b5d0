/*
 * Writes and replays log records for page-space changes: page allocation, rewriting a page's
 * next/previous pointers, setting the free-list header's unallocated page id, and deferred frees
 * of pages and page chains. Each writer fills a small byte payload through a bufferOutputStream.
 * It then passes the payload to the inherited writeRedoLog, writeUndoLog or writeRedoUndoLog
 * together with a record-type byte. redo() and undo() dispatch on that byte and read the payload
 * back in the same field order. Undo paths that change pages write compensation records: type 9
 * with old and new pointers swapped, or a payload-less type 22 that redo() deliberately skips.
 */
package com.taldevex.spmgr;

import com.taldevex.btree.btreeControlPageFactory;
import com.taldevex.btree.btreePageFactory;
import com.taldevex.btree.btreeRootPageFactory;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheCorePageFactory;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.lob.lobPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableControlPage;
import com.taldevex.table.tableControlPageFactory;
import com.taldevex.table.tableRowExtentPageFactory;
import com.taldevex.table.tableRowHeaderPage;
import com.taldevex.table.tableRowHeaderPageFactory;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLogRecord;

/**
 * Log record of class type 4; every payload layout written by the write methods is read back field
 * for field by the matching redo or undo method.
 */
public class spmgrLog extends walLogRecord {

	public spmgrLog() {
		setClassType((byte) 4);
	}

	/**
	 * Calls this() first so the class type is set before the fields of the given record are copied
	 * in.
	 */
	public spmgrLog(walLogRecord rec) throws dbexcpException {
		this();
		duplicate(rec);
	}

	/**
	 * Nothing is applied when verifyRedo() rejects the record; unknown record types are only
	 * reported on standard output, not raised as errors.
	 */
	public void redo() throws dbexcpException {
		if (!verifyRedo())
			return;
		switch (getRecType()) {
		// Type 22 is the compensation record written by the undo paths with no payload, so there
		// is nothing to reapply.
		case 22:
			break;

		case 12:
			redoPageAllocate();
			break;

		case 9:
			redoModifyPageId();
			break;

		case 23:
			redoSetUnallocatedPageId();
			break;

		default:
			System.out.println("Space log redo: unknown log rec type "
					+ getRecType());
		}
	}

	/**
	 * Unlike redo(), no verification guard is applied here. Type 23 is written redo-only by
	 * writeAllocatedPageIdLog, so it has no undo case and would fall to the message.
	 */
	public void undo() throws dbexcpException {
		switch (getRecType()) {
		case 12:
			undoPageAllocate();
			break;

		case 9:
			undoModifyPageId();
			break;

		case 35:
			undoDataPageFree();
			break;

		case 33:
			undoTableControlPageFree();
			break;

		case 21:
			undoDeferFreePageChain();
			break;

		case 24:
			undoDeferFreePage();
			break;

		default:
			System.out.println("Space log undo: unknown log rec type "
					+ getRecType());
		}
	}

	/**
	 * Payload is a single 4-byte page id, read back by redoSetUnallocatedPageId as the free-list
	 * header's new unallocated page id.
	 */
	public void writeAllocatedPageIdLog(cacheCorePage corePage, int pageId)
			throws dbexcpException {

		setBufferRange(new bufferRange(new byte[4]));
		bufferOutputStream buf = new bufferOutputStream(getBufferRange());
		buf.putInt(pageId);
		writeRedoLog(corePage, (byte) 23);
	}

	/**
	 * Undo-only record of three ints in the order page id, next id, previous id; undoDeferFreePage
	 * reads them in the same order.
	 */
	public void writeToTxnDeferFreePageLog(cacheCorePage corePage,
			int propPageId, int oldNextId, int oldPreviousId)
			throws dbexcpException {

		setBufferRange(new bufferRange(new byte[12]));
		bufferOutputStream buf = new bufferOutputStream(getBufferRange());
		buf.putInt(propPageId);
		buf.putInt(oldNextId);
		buf.putInt(oldPreviousId);
		writeUndoLog(corePage, (byte) 24);
	}

	/**
	 * Undo-only record whose 4-byte payload is the page id that undoDeferFreePageChain splits off
	 * this page again.
	 */
	public void writeToTxnDeferFreePageChainLog(cacheCorePage corePage,
			int catchupPageId) throws dbexcpException {

		setBufferRange(new bufferRange(new byte[4]));
		bufferOutputStream buf = new bufferOutputStream(getBufferRange());
		buf.putInt(catchupPageId);

		writeUndoLog(corePage, (byte) 21);
	}

	/**
	 * No payload is needed because redoPageAllocate rebuilds the page from the record's own page
	 * id and page type alone.
	 */
	public void writePageAllocateLog(cacheCorePage corePage)
			throws dbexcpException {

		setBufferRange(null);
		writeRedoUndoLog(corePage, (byte) 12);
	}

	/**
	 * Closes the caller's top action using this record and type 12 as the page-allocate entry.
	 */
	void endPageAllocateTopAction(transxnBase transxn, cacheCorePage pageAllocPage)
			throws dbexcpException {
		transxn.endTopAction(this, pageAllocPage, (byte) 12,
				null);
	}

	/**
	 * A 9-byte payload of type byte, old id and new id; in the error text a type byte of 1 is
	 * labelled "next" and any other value "prev".
	 */
	public void writeLog(cacheCorePage corePage, byte oldNewPageId,
			int oldPageId, int newPageId) throws dbexcpException {
		
    ///////////////////////////////////////////////////////////////
    //
    // Space allocation/deallocation may not occur outside of a top action.  
    // When modifying page ids, writeLog() must be called while in 
    // a top action.
    //
    ///////////////////////////////////////////////////////////////
    if (currentTransaction().getTopActionLSN() == null) {
      String oldOrNew = ""; 
      if (oldNewPageId == 1) {
        oldOrNew = "next";
        }
      else {
        oldOrNew = "prev";
        }
      String spaceReason =
        " A space log for a " + oldOrNew +
        " page pointer modification was written outside of a top action. " + 
        " This is for the page with page id =  " + corePage.getPageId() +
        ". The old page pointer was " + oldPageId + ", the new page pointer is " + newPageId + ".";
      sessionManager.printErrorInfo(spaceReason,
                                     new dbexcpException(25033, spaceReason));
      }      


		// computePointerLogSize(1) gives 9 bytes, exactly the byte plus two ints that
		// writePointerFields puts.
		setBufferRange(new bufferRange(new byte[computePointerLogSize(1)]));
		writePointerFields(oldNewPageId, oldPageId, newPageId);
		writeRedoUndoLog(corePage, (byte) 9);
		
	}

	/**
	 * Two-pointer variant: two 9-byte triples written back to back into an 18-byte payload.
	 */
	public void writeLog(cacheCorePage corePage, byte oldNextPageId,
			int oldNextPageId_id, int newNextPageId, byte oldPrevPageId,
			int oldPrevPageId_id, int newPrevPageId) throws dbexcpException {
		
    ///////////////////////////////////////////////////////////////
    //
    // Space allocation/deallocation may not occur outside of a top action.  
    // When modifying page ids, writeLog() must be called while in 
    // a top action.
    //
    ///////////////////////////////////////////////////////////////
    if (currentTransaction().getTopActionLSN() == null) {
      String spaceReason =
        " A space log for a prev and next page pointer modification was written outside of a top action. " + 
        " This is for the page with page id =  " + corePage.getPageId() + ". The old prev page pointer was " + oldNextPageId_id + ", the new prev page pointer is " + newNextPageId + "." +
         ". The old next page pointer was " + oldPrevPageId_id + ", the new next page pointer is " + newPrevPageId + ".";

      sessionManager.printErrorInfo(spaceReason,
                                     new dbexcpException(25033, spaceReason));
      }      

		// 18 bytes so the second triple fills the buffer and redo/undo detect it through the
		// remaining count.
		setBufferRange(new bufferRange(new byte[computePointerLogSize(2)]));
		writeDoublePointerFields(oldNextPageId, oldNextPageId_id, newNextPageId,
				oldPrevPageId, oldPrevPageId_id, newPrevPageId);
		writeRedoUndoLog(corePage, (byte) 9);
		
	}

	/**
	 * Writes from the start of the current buffer range and returns the stream so a second triple
	 * can be appended after it.
	 */
	private bufferOutputStream writePointerFields(int typeOfPageId,
			int oldPageId, int newPageId) throws dbexcpException {
		bufferOutputStream buf = new bufferOutputStream(getBufferRange());

		buf.putByte((byte) typeOfPageId);
		buf.putInt(oldPageId);
		buf.putInt(newPageId);

		return buf;
	}

	private void writeDoublePointerFields(byte oldNextPageId,
			int oldNextPageId_id, int newNextPageId, byte oldPrevPageId,
			int oldPrevPageId_id, int newPrevPageId) throws dbexcpException {
		bufferOutputStream buf = writePointerFields(oldNextPageId,
				oldNextPageId_id, newNextPageId);

		buf.putByte(oldPrevPageId);
		buf.putInt(oldPrevPageId_id);
		buf.putInt(newPrevPageId);
	}

	/**
	 * One triple is 1 + 2 * 4 = 9 bytes; a value of 2 doubles that to 18, and any other value
	 * gives 9.
	 */
	private int computePointerLogSize(int sizeOfIt) {
		int size = 1 + 2 * 4;
		if (sizeOfIt == 2)
			size = 2 * size;
		return size;
	}



	/*
	 * Reapplies the logged unallocated page id to the free list header page.
	 */
	private void redoSetUnallocatedPageId() throws dbexcpException {

		bufferInputStream bufPage = new bufferInputStream(getBufferRange());
		spmgrFreeListHeaderPage page = (spmgrFreeListHeaderPage) cacheManager
				.getCacheManager().getPage(getPageId(),
						new spmgrFreeListHeaderPageFactory());

		// The page is prepared for modification before the change and stamped with this record's
		// LSN afterwards.
		page.prepareForModify();

		page.setUnallocatedPageId(bufPage.getInt());
		page.modifyLSN(getLSN());
		page.releasePage();
	}

	//
	// reinitializes a recycled page using the factory for the logged page type
	//
	private void redoPageAllocate() throws dbexcpException {

		// Stays a cacheCorePageFactory if the page type matches no case; the unknown type is only
		// printed.
		cacheIPageFactory factory = new cacheCorePageFactory();
		switch (getPageType()) {
		case 5:
			factory = new btreePageFactory();
			break;

		case 6:
			factory = new btreeRootPageFactory();
			break;

		case 12:
			factory = new btreeControlPageFactory();
			break;

		case 8:
			factory = new tableControlPageFactory();
			break;

		case 11:
			factory = new tableRowExtentPageFactory();
			break;

		case 10:
			factory = new tableRowHeaderPageFactory();
			break;
			
		case 14:
			factory = new lobPageFactory();
			break;

		default:
			System.out.println("redoPageAllocate: unknow page type "
					+ getPageType());
		}

		dpageDataPage dPage = (dpageDataPage) cacheManager.getCacheManager()
				.getRecycledPage(getPageId(), factory);
		dPage.prepareForModify();

		// The type byte comes from the chosen factory, and the page is initialised with its own id
		// passed twice before redoInitialize runs.
		dPage.putType((byte) factory.getPageType());
		dPage.initialize(getPageId(), getPageId());		
		dPage.redoInitialize();
 		dPage.modifyLSN(getLSN());
		dPage.releasePage();
	}

	/*
	 * Reapplies the new page pointer(s) to the data page.
	 */
	private void redoModifyPageId() throws dbexcpException {

		dpageDataPage dPage = (dpageDataPage) cacheManager.getCacheManager()
				.getPage(getPageId(), new dpageDataPageFactory());
		dPage.prepareForModify();

		// Redo needs only the new value, so the old id is skipped.
		bufferInputStream bufPage = new bufferInputStream(getBufferRange());
		// read first pointer info
		byte oldNewPageId = bufPage.getByte();
		bufPage.skipInt();
		int newPageId = bufPage.getInt();

		dpageDataPage.modifyPageId(dPage, oldNewPageId, newPageId);

		// read optional second pointer info
		if (bufPage.getRemaining() > 0) {

			oldNewPageId = bufPage.getByte();
			bufPage.getInt();
			newPageId = bufPage.getInt();

			dpageDataPage.modifyPageId(dPage, oldNewPageId, newPageId);
		}

		dPage.modifyLSN(getLSN());
		dPage.releasePage();
	}

	/*
	 * Restores the old page pointer(s) and writes a compensation record
	 * with old and new values swapped.
	 */
	private void undoModifyPageId() throws dbexcpException {
		// Zero starts mark the second triple as absent; a one-triple record leaves
		// oldPrevPageTypeId at 0, which selects the layout of the compensation record below.
		byte oldNewPageTypeId = 0;
		int oldNewPageId = 0, newNewPageId = 0;

		byte oldPrevPageTypeId = 0;
		int oldPrevPageId = 0, newPrevPageId = 0;

		dpageDataPage dPage = (dpageDataPage) cacheManager.getCacheManager()
				.getPage(getPageId(), new dpageDataPageFactory());
		dPage.prepareForModify();

		bufferInputStream bufPage = new bufferInputStream(getBufferRange());
		// read first pointer info
		oldNewPageTypeId = bufPage.getByte();
		oldNewPageId = bufPage.getInt();
		// Undo writes the logged old id back into the page for this pointer type.
		dpageDataPage.modifyPageId(dPage, oldNewPageTypeId, oldNewPageId);
		newNewPageId = bufPage.getInt();

		// read optional second pointer info
		if (bufPage.getRemaining() > 0) {

			oldPrevPageTypeId = bufPage.getByte();
			oldPrevPageId = bufPage.getInt();

			dpageDataPage.modifyPageId(dPage, oldPrevPageTypeId, oldPrevPageId);
			newPrevPageId = bufPage.getInt();
		}

		// prepare a clr
		spmgrLog clrLog = new spmgrLog();
		// The compensation payload has the same length as the original, so it keeps the same one-
		// or two-triple shape.
		clrLog.setBufferRange(new bufferRange(new byte[getBufferRange()
				.getLength()]));

		// Old and new are swapped so that a redo of this type-9 compensation record reinstates the
		// old pointer. For example, logged type 1, old 40, new 55 becomes type 1, old 55, new 40,
		// and redo then sets the pointer to 40.
		if (oldPrevPageTypeId == 0) {
			clrLog.writePointerFields(oldNewPageTypeId, newNewPageId,
					oldNewPageId);
		} else {
			clrLog.writeDoublePointerFields(oldNewPageTypeId, newNewPageId,
					oldNewPageId, oldPrevPageTypeId, newPrevPageId,
					oldPrevPageId);
		}

		// The compensation record is written against the modified page while it is still held, and
		// the page is released only after that.
		clrLog.writeClrLog(dPage, (byte) 9, this);
		dPage.releasePage();
	} 

	/*
	 * Frees the allocated page; LOB pages are latched exclusively first.
	 */
	private void undoPageAllocate() throws dbexcpException {
		// Tracks whether the latch was taken, so the finally block releases only a latch this
		// method acquired.
		boolean isReleaseLatch = false;
		dpageDataPage dPage = getdPage(getPageId());

		try {			
		if (getPageType() == 14) {
			dPage.getLatch((byte) 2);
			isReleaseLatch = true;
		}

		dPage.freePage();
		} finally {
			if (isReleaseLatch)
				dPage.releaseLatch();
			dPage.releasePage();
		}

		// prepare a clr
		spmgrLog clrLog = new spmgrLog();
		// The type-22 compensation record carries no page and no payload; redo() treats it as a
		// no-op.
		clrLog.writeClrLog(null, (byte) 22, this);
		
	}

	/*
	 * Restores the row header page group if the page's links no longer
	 * match the logged ones.
	 */
	private void undoDeferFreePage() throws dbexcpException {
		int propPageId, propNextId, propPreviousId;

		bufferInputStream bufPage = new bufferInputStream(getBufferRange());
		propPageId = bufPage.getInt();
		propNextId = bufPage.getInt();
		propPreviousId = bufPage.getInt();

		dpageDataPage dPage = getdPage(getPageId());

		// The row header page group is restored only when the page's current previous or next link
		// differs from the logged page id and next id.
		if (dPage.getPreviousPageId() != propPageId
				|| dPage.getNextPageId() != propNextId) {
			((tableRowHeaderPage) dPage).undoFreeRHPGroup(propPageId,
					propNextId, propPreviousId);
		}

		// prepare a clr
		spmgrLog clrLog = new spmgrLog();
		clrLog.writeClrLog(null, (byte) 22, this);
		dPage.releasePage();
	}

	/*
	 * Splits the logged chain off this page again and updates the
	 * transaction's deferred page id.
	 */
	private void undoDeferFreePageChain() throws dbexcpException {

		bufferInputStream bufPage = new bufferInputStream(getBufferRange());
		int catchupPageId = bufPage.getInt();

		dpageDataPage catchupPage = getdPage(getPageId());
		dpageDataPage chainPage = getdPage(catchupPageId);

		// update the transaction's deferred page id
		transxnBase txn = currentTransaction();

		// The transaction's deferred entry is adjusted only when it points at this page. For
		// example, if this is page 30, its entry is 30 and the chain page's next is 30, the entry
		// is removed. If the chain page's next is 70, the deferred id becomes 70 instead.
		if (txn.getDeferPageId(getPageId()) == getPageId()) {
			if (chainPage.getNextPageId() == txn.getDeferPageId(getPageId()))
				txn.removeDeferPageId(getPageId());
			else
				txn.setDeferPageId(chainPage.getNextPageId());
		}

        // The split happens after the transaction entry is updated, because that update reads the
        // chain page's next id first.
        catchupPage.splitPageChain(chainPage);

		// prepare a clr
		spmgrLog clrLog = new spmgrLog();
		clrLog.writeClrLog(null, (byte) 22, this);
		catchupPage.releasePage();
		chainPage.releasePage();		
	}

	/*
	 * Flushes all buffers, then frees the page chain starting at this page
	 * inside a compensating top action.
	 */
	private void undoDataPageFree() throws dbexcpException {
		dpageDataPage dPage = null;

		// All buffers are written and data pages synced before the free starts.
		cacheManager.getCacheManager().writeAllBuffers();
		cacheManager.getCacheManager().syncDataPages();

		// Registering this record as the top action's compensation record lets the finally block
		// close the top action even if freeing the chain throws.
		currentTransaction().setTopActionClr(this);

		dPage = (dpageDataPage) cacheManager.getCacheManager().getPage(
				getPageId(), new dpageDataPageFactory());
			
		try {			
			dPage.getLatch((byte) 2);
			spmgrSpaceManager.getSpaceManager().freePageChain(dPage);
		} finally {
			currentTransaction().endTopAction();
			dPage.releaseLatchAndPage();
		}
		
		// Remove the table from the definition cache.
		defCache.getDefCache().removeFromDefTableCache(getPageId());

	}

	/*
	 * Flushes all buffers, then frees the extent chain, the LOB chain and the
	 * table control page chain inside a compensating top action. Only the
	 * first page freed keeps its latch until the top action ends.
	 */
	private void undoTableControlPageFree() throws dbexcpException {
		dpageDataPage dpage = null;
		dpageDataPage lobPage = null;

		cacheManager.getCacheManager().writeAllBuffers();
		cacheManager.getCacheManager().syncDataPages();

		currentTransaction().setTopActionClr(this);

		try {
			tableControlPage ctrlPage = (tableControlPage) cacheManager
					.getCacheManager().getPage(getPageId(),
							new tableControlPageFactory());

			// The extent chain is freed first, then the LOB chain, then the control page chain
			// itself; a first page id of 0 means that chain is absent.
			int pageId = ctrlPage.getFirstExtendPageId();

			if (pageId != 0) {
				lobPage = (dpageDataPage) cacheManager.getCacheManager()
						.getPage(pageId, new dpageDataPageFactory());
				lobPage.getLatch((byte) 2);

				spmgrSpaceManager.getSpaceManager().freePageChain(lobPage);
			}

			pageId = ctrlPage.getFirstLobPageId();

			if (pageId != 0) {
				dpage = (dpageDataPage) cacheManager.getCacheManager()
						.getPage(pageId, new dpageDataPageFactory());
				// lobPage holds whichever page was latched first; every other page is released
				// right after its chain is freed, and lobPage is released in the finally block.
				if (lobPage == null) {
					lobPage = dpage;
					lobPage.getLatch((byte) 2);
				}
				spmgrSpaceManager.getSpaceManager().freePageChain(dpage);
				if (lobPage != dpage)
				  dpage.releasePage();
			}
			if (lobPage == null) {
				lobPage = ctrlPage;
				lobPage.getLatch((byte) 2);
			}
			spmgrSpaceManager.getSpaceManager().freePageChain(ctrlPage);
			if (lobPage != ctrlPage)
			  ctrlPage.releasePage();
		} finally {
			currentTransaction().endTopAction();
			// lobPage is still null only if fetching the control page failed before any page was
			// latched.
			if (lobPage != null)
				lobPage.releaseLatchAndPage();
		}

		// Remove the table from the definition cache.
		defCache.getDefCache().removeFromDefTableCache(getPageId());
	}

	/**
	 * Current transaction from the transaction manager, used for the top-action checks and for the
	 * deferred-page bookkeeping.
	 */
	private transxnBase currentTransaction() {
		return transxnManager.getTxnManager().getCurrentTransaction();
	}
}
