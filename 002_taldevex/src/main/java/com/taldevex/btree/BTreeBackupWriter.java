package com.taldevex.btree;

import com.taldevex.backup.BackupHeader;
import com.taldevex.backup.TableBackupWriter;
import com.taldevex.backup.backupTables;
import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDefinition;
import com.taldevex.file.PageId;
import com.taldevex.session.sessionManager;

import java.io.IOException;
import java.io.OutputStream;

/******************************************************
 *     BTreeBackupWriter
 *		- Specialization of table backup for btree
 *******************************************************
 */
public class BTreeBackupWriter extends TableBackupWriter {
	/*****************************************************
	 * BTreeBackupWriter Constructor
	 *****************************************************
	 */
	public BTreeBackupWriter(BackupHeader backupHeader, TableDefinition tableDef, OutputStream output, backupTables fileTable) {
		super(backupHeader, tableDef, output, fileTable);
	}
	/*****************************************************
	 * backupRecords - write the control page and all leaf
	 * pages of the btree to the output stream, followed
	 * by an end-of-file marker page.
	 *****************************************************
	 */
	public void backupRecords() throws dbexcpException {
		// Stream layout: backup headers, the control page, the leaf pages from left to right, then
		// one end marker page. IndexDataRestorer reads it back in this order.
		cacheManager cm = sessionManager.getCurrentDatabase();

		BTreeControlPage controlPage = null;
		BTreePage page = null;
		BTreePage nextPage = null;

		try
		{
			// write the backup headers
			backupHeader.writeHeaders(output);

			//
			//  writeout the control page
			//
			int rootId = tableDef.getStorageId();
			controlPage = (BTreeControlPage)cm.getPage(rootId, BackupHeader.btreeNodeCodec);
			// Every written page carries level 1. The restorer resets it to 0 after reading.
			controlPage.setLevel(1);
			writeBytes(controlPage.getBuffer());

			//
			// traverse down the tree to a leaf node
			//
			int current = controlPage.getNextId();
			page = (BTreePage)cm.getPage(current, BackupHeader.btreeKeyCodec);
			while(!page.isLeaf())
			{
				BTreePage parent = page;
				// Descends through entry 0 of each inner page to the leftmost leaf. The parent is
				// released only after the child is fetched.
				current = parent.keySize(0);
				page = (BTreePage)cm.getPage(current, BackupHeader.btreeKeyCodec);
				parent.release();
			}
			//
			// traverse across the leaf pages
			//
			page.getPageId();
			while(true)
			{
				page.setLevel(1);
				writeBytes(page.getBuffer());
				// nextPage keeps the previous leaf until the next one is fetched, so the finally
				// block can release it if getPage throws.
				nextPage = page;
				// The leaf chain links back to the control page id, which ends the walk.
				if (nextPage.getNextId() == rootId)
				{
					// write an end-of-file marker page
					CachedPage cp = new CachedPage(PageId.packFileNumber(controlPage.getPageId()), true);
					writeBytes(cp.getBuffer());
					break;
				}

				current = nextPage.getNextId();
				page = (BTreePage)cm.getPage(current, BackupHeader.btreeKeyCodec);
				nextPage.release();
				nextPage = null;
			}
			output.flush();
		}
		catch (IOException ioe)
		{
			String merr = "Error writting table " + tableDef.getName().getValue().getStringValue();
			merr += " with IOException: " + ioe.getMessage();
			// Only IOException is wrapped here; dbexcpException from the cache passes through
			// unchanged.
			throw new dbexcpException  (75000, new String[] {merr});
		}
		finally
		{
			if (controlPage != null) controlPage.release();
			if (page != null) page.release();
			if (nextPage != null && nextPage != page) nextPage.release(); // in case we get cache exception in last page
		}
	}
}
