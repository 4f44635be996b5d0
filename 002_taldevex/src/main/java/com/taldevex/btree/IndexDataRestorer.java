/*
 * Restores a btree index from a backup stream. readPageCount allocates a new control page and
 * copies the stream's first page into it. It then reads each later page into one scratch page and
 * copies it into a freshly allocated btree page placed after the previous one, handing each page
 * to a BTreeBuilder. The end-of-file marker page stops the loop. restorePages then unlocks the old
 * tree, repoints the catalog entries at the new control page and evicts the cached definition.
 */
package com.taldevex.btree;

import com.taldevex.backup.BackupHeader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefCache;
import com.taldevex.dpage.DataPage;
import com.taldevex.file.PageId;
import com.taldevex.restore.RestoreTask;
import com.taldevex.restore.restoreTables;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.SpaceManager;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.IndexEntry;
import com.taldevex.syscat.SystemCatalog;

import java.io.IOException;
import java.io.InputStream;

/******************************************************
 *     IndexDataRestorer
 *		- restore pages
 *******************************************************
 */
public class IndexDataRestorer extends RestoreTask {
	/*****************************************************
	 * IndexDataRestorer Constructor
	 *****************************************************
	 */
	public IndexDataRestorer(BackupHeader backupHeader, String schema, String table, InputStream input, restoreTables foundTables) {
		super(backupHeader, schema, table, input, foundTables);
	}


	/*****************************************************
	 * readPageCount - Read the btree pages of the table
	 * from the stream and rebuild the btree; returns
	 * the id of the control page.
	 *****************************************************
	 */
	protected int readPageCount() throws dbexcpException {
		int pageSize = super.getPageSize();
		SpaceManager sm = sessionManager.getCurrentDatabase().getSpaceManager();
		// The control page is allocated with the page size recorded in the backup header.
		BTreeControlPage control = (BTreeControlPage)sm.getPage(BackupHeader.btreeNodeCodec, pageSize, false);
		// scratch page that each page of the stream is read into
		DataPage page = new DataPage(control.getPageId(), true);
		BTreeBuilder builder = new BTreeBuilder(control);
		try
		{
			readPage(page.getBuffer());
			copyPageState(page, control);
			DataPage prev = control;
			while(true)
			{
				readPage(page.getBuffer());
				page.setLevel(0);

				// The end marker's page id equals its own packed file number, which ends the loop
				// before any page is allocated for it.
				if (page.getPageId() == PageId.packFileNumber(page.getPageId()))
					break;

				// Each page is allocated relative to the previous one, starting from the control
				// page.
				BTreePage cur = (BTreePage)sm.getPage(prev, BackupHeader.btreeKeyCodec);
				copyPageState(page, cur);
				builder.setCurrentPage(cur);
				prev = cur;
			}
			builder.finish();
			return control.getPageId();
		}
		catch (IOException ioe)
		{
			String[] margs = {"Error reading btree pages for table " + super.getTableName() + " with IOException: " + ioe.getMessage()};
			dbexcpException dbexcp = new dbexcpException (75000, margs);
			throw dbexcp;
		}
		finally
		{
			// The control page and builder are released even on failure; after a successful finish
			// the builder's release has no pages left to free.
			control.release();
			builder.release();
		}
	}

	protected void restorePages(int startPageId)
		throws dbexcpException {
		IndexColumnDescriptor descriptor = SystemCatalog.findIndexColumnByName(super.getTableFlags(), super.getTableName());
		// Commit unlocks the old tree's control page, found through the index's current ordinal,
		// before the catalog is repointed.
		TempStorage temp = new TempStorage(descriptor.getOrdinal());
		temp.commit();

		// update the syscat entries to point at this page
		descriptor.setOrdinal(startPageId);
		descriptor.save();

		IndexEntry parent = SystemCatalog.findPrimaryKeyEntry(descriptor.getSchemaId());
		parent.setPageNo(startPageId);
		parent.save();

		// need to remove the cached entries
		DefCache def = DefCache.getCurrent();
		// The cached definition is removed so the next lookup reads the updated catalog entries.
		def.remove(descriptor.getObjectId(), descriptor.getSchemaId());
	}
}
