package com.taldevex.table;

import com.taldevex.backup.backupTablesHeader;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defColumn;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.file.fileIdMap;
import com.taldevex.lob.lobAccess;
import com.taldevex.lob.lobPage;
import com.taldevex.restore.restoreTablePages;
import com.taldevex.restore.restoreTables;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;
import com.taldevex.transxn.transxnManager;

import java.io.IOException;
import java.io.InputStream;

public class tableRestoreTablePages extends restoreTablePages
{
	/**
	* Object that contains space manager specifics.
	*/
	private spmgrSpaceManager	spaceManager;
	private tableRow			row;
	private tableAccess			access;
	private dpageDataPage		readBuffer;

	private int		pageCounter;

	public tableRestoreTablePages(backupTablesHeader Header,
								   String schemaName,
								   String tableName,
								   InputStream is,
								   restoreTables existingSchema)
	{	
		super(Header, schemaName, tableName, is, existingSchema);
	}


	/**
	 * Rebuilds the table from the backup stream and returns the id of the new control page. The
	 * stream is read in this order: the control page, then the LOB control page and its LOB pages
	 * when the control page names one, then each row header page followed by its extent pages. A
	 * page whose id equals its own page zero id ends the table.
	 */
	protected int buildTablePages() throws dbexcpException
	{
		int tablePageSize = super.getTablePageSizeInK();
		spaceManager = sessionManager.getCurrentDatabase().getSpaceManager();
		tableRowExtentPage	extPage = null;
		lobPage				myLob = null;
		tableRowHeaderPage	thisPage = null;
		dpageDataPage		lastPage = null;

		tableControlPage		defaultCtl = (tableControlPage)spaceManager.allocatePage(
			backupTablesHeader.m_TCPFactory, tablePageSize, false);
		readBuffer = new dpageDataPage(defaultCtl.getPageId(),true);

		try
		{
			readPage(readBuffer.getBytes());
			copyPage(readBuffer, defaultCtl);

			collxnIntToIntHashtable pageMap = null;
			if (defaultCtl.getFirstLobPageId() != 0)
			{
				myLob = (lobPage)spaceManager.allocatePage(
					backupTablesHeader.m_LOBPFactory, super.getLobPageSizeInK(), false);

				pageMap = buildLobPageMap(defaultCtl.getFirstLobPageId(), myLob);
			}
			// The LOB chain is 0 when the backup has no LOB control page.
			defaultCtl.putLobPageChain(myLob == null ? 0 : myLob.getPageId());
			lastPage = defaultCtl;


			while(true)
			{
				readPage(readBuffer.getBytes());
				readBuffer.synchronizeDataBlock(0);
				int currentReadPage = readBuffer.getPageId();

				// A page whose id is its own page zero id is not a row header page; it marks the
				// end of the table.
				if (currentReadPage == fileIdMap.getPageZeroId(
										  readBuffer.getPageId()) )
				{
					break;
				}

				// Each header page is allocated after the previous one, so the new pages keep the
				// backed-up order.
				thisPage = (tableRowHeaderPage)spaceManager.allocatePage(lastPage,
				    											  backupTablesHeader.m_TRHPFactory);
				copyPage(readBuffer, thisPage);

				tableRowHeaderPage headerPage = (tableRowHeaderPage)thisPage;
				if (headerPage.getFirstExtentPageId() != 0)
				{
					// One extent page, allocated on first need, anchors every extent chain and
					// becomes the head of the control page's extent chain.
					if (extPage == null)
					{
						extPage = (tableRowExtentPage)spaceManager.allocatePage(
							backupTablesHeader.m_TREPFactory, tablePageSize, false);
					}
					linkExtentPages(headerPage, extPage);
				}

				if (defaultCtl.getFirstLobPageId() != 0)
				{
					updateLobColumns(headerPage, defaultCtl.getPageId(), pageMap);
				}

				// The control page stays pinned until the finally block. Each other header page is
				// released only after the next one has been allocated after it.
				if (lastPage != defaultCtl)
				{
					lastPage.releasePage();
				}
				lastPage = thisPage;
			}

			defaultCtl.putExtentPageChain(extPage == null ? 0 : extPage.getPageId());

			return defaultCtl.getPageId();
		}
		catch(IOException ioe)
		{
			String[] params =
			{
				"Error reading row header pages for table " +
				super.getTableName() + " with IOException: " + ioe.getMessage()
			};
			throw new dbexcpException(75000, params);
		}
		finally
		{
			defaultCtl.releasePage();
			if (thisPage != null)
			{
				thisPage.releasePage();
			}
			// Skips pages released above, so no page is released twice.
			if (lastPage != null && lastPage != thisPage && lastPage != defaultCtl)
			{
				lastPage.releasePage();
			}
			if (myLob != null)
			{
				myLob.releasePage();
			}
			if (extPage != null)
			{
				extPage.releasePage();
			}
		}

	}


	/**
	 * Drops the pages the table had before the restore and points its
	 * system catalog entry at the restored first page.
	 *
	 * @param newFirstPage - id of the restored control page
	 * @exception dbexcpException
	 */
	protected void updateSysTable(int newFirstPage) throws dbexcpException
	{
		syscatTables tables = syscatStatic.getTable(super.getSchemaId(), super.getTableName());
		tableAccess tableAcc = new tableAccess(tables.getFirstPage());
		// The old pages are found through the first page the catalog still records, so this must
		// run before putFirstPage replaces it.
		tableAcc.dropTable();
		tables.putFirstPage(newFirstPage);
		tables.updateRow();
		// The cached definition is evicted so later lookups read the updated catalog row.
		defCache.getDefCache().removeFromDefTableCache(tables.getSchemaId(), tables.getTableId());
	}

	/**
	 * Copies the extent pages that follow a header page in the stream into a new chain, then
	 * writes the new first and last ids into the header page. At least one page is always read,
	 * and reading stops at the page whose backed-up id equals the header's last extent page id.
	 */
	private void linkExtentPages(tableRowHeaderPage trowPage, tableRowExtentPage trpPage) throws dbexcpException
	{
		int startPage = -1;
		int lastExtentLink = trowPage.getLastExtentPageId();
		int endPage;

		tableRowExtentPage trpPage2 = trpPage;
		tableRowExtentPage trpPage3 = null;
		spaceManager = sessionManager.getCurrentDatabase().getSpaceManager();

		try
		{
			while (true)
			{
				readPage(readBuffer.getBytes());
				trpPage3 = (tableRowExtentPage)spaceManager.allocatePage(trpPage2,
					    							backupTablesHeader.m_TREPFactory);
				copyPage(readBuffer, trpPage3);
				readBuffer.synchronizeDataBlock(0);
				if (startPage == -1)
				{
					startPage = trpPage3.getPageId();
				}

				int currentPage = readBuffer.getPageId();
				if (currentPage == lastExtentLink)
				{
					break;
				}
				// trpPage belongs to the caller and is never released here.
				if (trpPage2 != trpPage)
				{
					trpPage2.releasePage();
				}
				trpPage2 = trpPage3;
			}

			endPage = trpPage3.getPageId();

			trowPage.pageHeader.putFirstExtentPageId(startPage);
			trowPage.pageHeader.putLastExtentPageId(endPage);
		}
		catch(IOException ioe)
		{
			String[] params =
			{
				"Error reading extent pages for table " + super.getTableName() +
				" with IOException: " + ioe.getMessage()
			};
			throw new dbexcpException(75000, params);
		}
		finally
		{
			if (trpPage3 != null)
			{
				trpPage3.releasePage();
			}
			if (trpPage2 != null && trpPage2 != trpPage3 && trpPage2 != trpPage)
			{
				trpPage2.releasePage();
			}
		}

	}

	/**
	* Method will buil and return a hash table that will contain each
	* backuped page id mapping to new pged ids. The hash table will
	* be used by another method to assist with updating each LOB
	* field to point t the newly allocated LOB page
	*
	* @param controlLobPageId - id of the backed up LOB control page
	* @param controlLob - newly allocated LOB control page
	* @return collxnIntToIntHashtable, or null if there is only the control page
	* @exception dbexcpException
	*/
	private collxnIntToIntHashtable buildLobPageMap(int controlLobPageId,
													lobPage controlLob) throws dbexcpException
	{
		int		lobCnt = -1;
		lobPage firstLobPage = null, curLobPage = null;
		collxnIntToIntHashtable	hash;

		hash = new collxnIntToIntHashtable(100);
		spaceManager = sessionManager.getCurrentDatabase().getSpaceManager();

		dpageDataPage	lobPage = new dpageDataPage(controlLob.getPageId());

		try
		{
			readPage(lobPage.getBytes());
			lobPage.synchronizeDataBlock(0);
			copyPage(lobPage, controlLob);

			// The control page is mapped as well, so a field that points at it is also remapped.
			hash.put(lobPage.getPageId(), controlLob.getPageId());

			/* If its is a control page only, no LOB field */
			if (lobPage.getNextPageId() == controlLobPageId)
					return null;
			curLobPage = controlLob;
			int lastLobCnt = 0;

			// The backed-up LOB chain is circular. Reading stops once a page's next id points back
			// to the backed-up control page.
			while (lobPage.getNextPageId() != controlLobPageId)
			{
				lastLobCnt++;
				firstLobPage = (lobPage)spaceManager.allocatePage(curLobPage,
					      		  							backupTablesHeader.m_LOBPFactory);
				readPage(lobPage.getBytes());
				lobPage.synchronizeDataBlock(0);
				copyPage(lobPage, firstLobPage);

				int lobPageId = lobPage.getPageId();

				// A negative backed-up id aborts the restore with error 25033 after the error is
				// logged.
				if (lobPageId < 0)
				{
					String errString = "Negative page id " + lobPageId + " occured when restoring Lob Page number " + lastLobCnt;
					dbexcpException exception = new dbexcpException(25033, errString);
					sessionManager.printErrorInfo(errString, exception);
					throw exception;
				}

				hash.put(lobPageId, firstLobPage.getPageId());

				if (curLobPage != controlLob)
				{
					curLobPage.releasePage();
				}
				curLobPage = firstLobPage;
			}
			return hash;
		}
		catch(IOException ioe)
		{
			String[] params =
			{
				"Error reading lob pages for table: " + super.getTableName() +
				" with IOException: " + ioe.getMessage()
			};
			throw new dbexcpException(75000, params);
		}
		finally
		{
			if (firstLobPage != null)
			{
				firstLobPage.releasePage();
			}
			if (curLobPage != null && curLobPage != firstLobPage && curLobPage != controlLob)
			{
				curLobPage.releasePage();
			}
		}
	}

	/**
	 * Walks the rows of the given row header page and points every
	 * indirect (LOB) field at the newly allocated LOB pages, using the
	 * page map built from the backup.
	 *
	 * @param thisPage - reference to table row header page
	 * @param pageZero - control page id of the restored table
	 * @param pageMap - LOB page map
	 * @throws dbexcpException
	 */
	public void updateLobColumns(tableRowHeaderPage thisPage,
								 int pageZero,
								 collxnIntToIntHashtable pageMap) throws dbexcpException
	{
		thisPage.getFirstExtentPageId();
		thisPage.getLastExtentPageId();

		cacheManager.getCacheManager();

		tableRowPageGroup pageGroup = null;
		collxnIEnumerator trowsEnum = null;

		// The row template and table access are built on the first call only and reused for every
		// later header page, so the table lock is taken once.
		if (row == null)
		{
			row = new tableRow();
			//
			// Set the row to have all the fields of the table.
			trowsEnum = super.getDefTable().getColDef();
			while(trowsEnum.hasMoreElements())
			{
				defColumn col = (defColumn)trowsEnum.nextElement();
				row.addField(col.getColumnId());
			}
			access = new tableAccess(pageZero);

			access.getTableLock((byte) 6, transxnManager.getTxnManager().getCurrentTransaction());
		}

		try
		{
			//
			// Group the rows stored on this row header page.
			//
			pageGroup = new tableRowPageGroup(thisPage.getPageId(),
															 access);

			//
			// Each step loads the next row of the group into row.
			//
		 	trowsEnum = pageGroup.getRowEnumerator(row);
			while(trowsEnum.hasMoreElements())
			{
				trowsEnum.nextElement();

				collxnIEnumerator fieldEnum = row.elements();

				while(fieldEnum.hasMoreElements())
				{
					tableField curField = (tableField)fieldEnum.nextElement();

					if (curField != null)
					{
					    bufferRange bufRange = curField.getValue();
					    // Only indirect values refer to LOB pages. Their first and last page ids
					    // are both replaced by the ids of the restored pages.
					    if (bufRange.isIndirect())
					    {
							lobAccess laccess = new lobAccess(bufRange, false);
							laccess.putFirstPageId(pageMap.get(laccess.getFirstPageId()));
							laccess.putLastPageId(pageMap.get(laccess.getLastPageId()));
							laccess.synchronizeDataBlock(1);
					   	}
				    }
			    }
			}
		}
		finally
		{
			if (trowsEnum != null)
			{
				trowsEnum.releaseResources();
			}
			if (pageGroup != null)
			{
				pageGroup.releasePages();
			}
		}
	}
}
