/*
 * Empties a stored table and its indexes in place. It frees their data page chains and resets
 * their roots, and writes the freed page numbers and serialized control information into one byte
 * record that is logged with the transaction. execute first refuses external, virtual and
 * temporary tables and tables referenced by another table. It then takes the table lock and runs
 * the write helpers in a fixed order, each appending to the same DataOutputStream, so the record's
 * layout follows that order. Afterwards it drops the cached definition, evicts the API cache, logs
 * the operation and forces a checkpoint.
 */
package com.taldevex.truncate;

import com.taldevex.api.ApiCache;
import com.taldevex.btree.BTreeLoader;
import com.taldevex.btree.BTreePageFactory;
import com.taldevex.btree.BTree;
import com.taldevex.btree.BTreePage;
import com.taldevex.btree.BTreePageWriter;
import com.taldevex.buffer.BufferPage;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.CachedPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefCache;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.TableDefinition;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.PageLatch;
import com.taldevex.datatype.ColumnType;
import com.taldevex.ref.TableRef;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.SpaceManager;
import com.taldevex.syscat.IndexEntry;
import com.taldevex.table.TablePageFactory;
import com.taldevex.table.TablePageLoader;
import com.taldevex.table.TableControlPage;
import com.taldevex.table.TableLogger;
import com.taldevex.table.TablePage;
import com.taldevex.table.KeyPage;
import com.taldevex.transxn.transxnBase;

import java.io.IOException;

public class TruncateTableCommand
	extends Command
{

	/**
	 * Set by the parser through setTableRef; it must be set before execute, which dereferences it
	 * at once.
	 */
	private TableRef		tableRef = null;

	public void execute() throws dbexcpException
	{
		TableDefinition tableDef = tableRef.getDefinition();
		// Each of these refusals happens before any lock is taken or any page is touched.
		if (tableDef.isExternal())
		{
			throw new dbexcpException(15304,
				"Temporary Table Constraint");
		}

		if (tableDef.isVirtual())
		{
			throw new dbexcpException(15304,
				"View Constraint");
		}

		if (tableDef.isTemporary())
		{
			throw new dbexcpException(15304,
				"Replication Constraint");
		}

		// Check if data is referenced.
		IndexEntry indexEntry = new IndexEntry();
		indexEntry.start();		
		// Every index entry is scanned. A reference to this table from a different table stops the
		// truncate, while a table that references itself is allowed.
		while (indexEntry.next())
		{
			if (indexEntry.getReferencedTable() == tableDef.getTableNumber())
				if (indexEntry.getReferencingTable() != tableDef.getTableNumber())
				{
					throw new dbexcpException(15304,
						"Referential Constraint");
				}
		}

		// Lock the table.
		tableRef.getLock().acquire(
			(byte)6,  
			sessionManager.getCurrentSession().getTransaction());					

		// Log the released pages to the transaction log.
		java.io.ByteArrayOutputStream bos = 
			new java.io.ByteArrayOutputStream(500);
		// The record is built in memory. Its buffer starts at 500 bytes and grows as the helpers
		// append to it.
		java.io.DataOutputStream dos = 
			new java.io.DataOutputStream(bos);
		
		// This is the same current-session transaction that took the lock; it later receives the
		// top action and the page log.
		transxnBase transxn = 
			sessionManager.getCurrentSession().getTransaction();		

		int tableMode;
		
		// Example: a type code of 2 gives mode 1, which skips the table data, cluster and overflow
		// sections and only resets indexes. Any other code gives mode 0, which writes all
		// sections.
		if (tableDef.getTypeCode() == 2)
			tableMode = 1;
		else
			tableMode = 0;
		// Both are declared outside the try so that the finally block can release whatever was
		// loaded, even after a failure part way through.
		TableControlPage tableCtrlPage = null;
		CachedPage idxCtrlPage = null;		
		try
		{
			// Write out the table.
			dos.writeShort(tableDef.getTypeCode());
			
			// The top action is set before any helper frees pages.
			transxn.setTopAction();

			// The record reads in this order: type code, table data, cluster chain, overflow
			// chain, then the index entries.
			if (tableMode == 0) {
				tableCtrlPage = 
					TablePageLoader.loadControlPage( 
						tableDef.getStorageId());	
					writeTableData(tableDef,tableCtrlPage,dos);
						
				// Write out cluster pages
				writeClusterPages(tableCtrlPage,dos);

				// Write out overflow pages
				writeOverflowPages(tableCtrlPage,dos);
			}
			
			// Write out indexes 	
			idxCtrlPage = writeIndexes(tableDef,dos);
			// Flushing pushes every buffered int into bos before toByteArray copies the bytes.
			dos.flush();

			// The record is attached to the table control page. In mode 1 it is attached instead
			// to the primary index tree from writeIndexes, which is null when no index is primary.
			new TableLogger().logPages(
				transxn, 				
				tableCtrlPage != null ? tableCtrlPage : idxCtrlPage,
				new BufferPage(bos.toByteArray()));
				
			// Remove any entry in cache.
			(DefCache.getCurrent()).remove(
				tableDef.getObjectId(),
				tableDef.getTableNumber());	
			
			// Clear out api cache.							
			(ApiCache.getCurrent()).evictEntries(true);							
												
			// Log the truncate into the transaction log.
			new TableLogger().logOperation(
				(byte) 37, 
				tableRef.getSchemaName().
					getStringValue(),
				tableRef.getTableName().
					getStringValue(),
				tableDef.getTableNumber());
			 			
		}
		catch (IOException e)
		{
			// An IO failure on the in-memory stream is rethrown as a database exception that
			// carries the IO message.
			throw new dbexcpException(25419,e.getMessage());
		}
		finally
		{
			// This releases the control page and the primary tree that writeIndexes kept open;
			// both are released only here.
			if (tableCtrlPage != null)
				tableCtrlPage.release();
			if (idxCtrlPage != null)
				idxCtrlPage.release();		
		}
		(cacheManager.getCacheManager()).
			writeAllBuffersAndCheckpoint();
	}

	public int getCommandId()
	{
		return 42;
	}			  

	public void setTableRef(TableRef tableRefIn)
	{
		tableRef = tableRefIn;
	}

	/**
	 * Frees the table's current and next data pages and allocates a fresh, cleared table page
	 * through the control page. It then appends the control page number, the two freed page
	 * numbers and a length-prefixed block of serialized control info. All three pages are latched
	 * exclusively and released in finally, whether or not the writes succeed.
	 */
	private void writeTableData(
		TableDefinition tableDef, 
		TableControlPage tableCtrl,
		java.io.DataOutputStream dos) 
		throws dbexcpException
	{	
		DataPage curpage = null;
		DataPage nextpage = null;	
		TablePage treeRoot = null;
		try
		{
			// Get current table data page.
			curpage = tableCtrl.getCurrentPage(PageLatch.EXCLUSIVE);
			nextpage = tableCtrl.getNextPage(PageLatch.EXCLUSIVE);
			(SpaceManager.getInstance()).freePages(curpage,nextpage);
			
			// The new page is cleared and released, but its number is not written to the record.
			treeRoot = (TablePage)tableCtrl.allocateTablePage(new TablePageFactory());
			(treeRoot).clearChain();
			
			try
			{
				// Write out root chain.
				dos.writeInt(tableCtrl.getPageNumber());				
				// Write out data page.
				dos.writeInt(curpage.getPageNumber());
				// Write out next page.
				dos.writeInt(nextpage.getPageNumber());
			
				ColumnType[] columnTypes = tableDef.getColumnTypes();
				ColumnType columnTypesRange = new ColumnType();
				
				// When column types exist, the first two entries form the range passed to
				// serialization, so a non-null array needs at least two elements. When there are
				// no column types, null is passed.
				if (columnTypes != null)
				{
					columnTypesRange.setRange(columnTypes[0],columnTypes[1]);
				}
				// Write out the control page information.
				BufferPage bp = tableCtrl.serializeControlInfo(columnTypes == null ? 
					null:columnTypesRange.getRange());
					
				// Write out size.
				dos.writeInt(bp.getLength());
				// Write out buffer.
				dos.write(bp.getBytes());
			}
			catch (IOException e)
			{
				throw new dbexcpException(25419,e.getMessage());
			}
		} finally {
			if (treeRoot != null)
				treeRoot.release();
			if (curpage != null)
				curpage.release();
			if (nextpage != null)
				nextpage.release();
		}
			
	}
	/**
	 * Appends the head of the extent chain; a zero head ends this section after that single int.
	 * Otherwise it appends the chain's current and next page numbers as well. Those pages are
	 * freed only when the current page is not the key page itself.
	 */
	private void writeClusterPages(TableControlPage tableCtrl,
		java.io.DataOutputStream dos)
		throws dbexcpException
	{
		// Write out cluster chain.
		try
		{
			dos.writeInt(tableCtrl.getExtentPageChain()); 	
		}
		catch (IOException e)
		{
			throw new dbexcpException(25419,e.getMessage());
		}
		
		// If cluster chain exists, then write out its pages.
		if (tableCtrl.getExtentPageChain() != 0)
		{
			KeyPage treeRoot = null;
			DataPage curpage = null;
			DataPage nextpage = null;							
			try 
			{
				treeRoot = TablePageLoader.loadKeyPage(
					tableCtrl.getExtentPageChain());
				
				curpage = treeRoot.getCurrentPage(PageLatch.EXCLUSIVE);
				nextpage = treeRoot.getNextPage(PageLatch.EXCLUSIVE);				
				
				// Example: if the current page number equals the root's, nothing is freed, but
				// both numbers are still written.
				if (curpage.getPageNumber() != 
					treeRoot.getPageNumber())
				{
					(SpaceManager.getInstance()).freePages(curpage,nextpage);
				}
				try
				{
					dos.writeInt(curpage.getPageNumber());
					// Write out next page.
					dos.writeInt(nextpage.getPageNumber());
				}
				catch (IOException e)
				{
					throw new dbexcpException(25419,e.getMessage());
				}						
			} 
			finally
			{
				if (treeRoot != null)
					treeRoot.release();
				if (curpage != null)
					curpage.release();
				if (nextpage != null)
					nextpage.release();
			}
		}
	}	
	/**
	 * Works like writeClusterPages but for the LOB chain. Its first page is fetched through the
	 * cache manager rather than the table page loader.
	 */
	private void writeOverflowPages(TableControlPage tableCtrl,
		java.io.DataOutputStream dos) 
		throws dbexcpException
	{
		// Write out overflow chain.
		try
		{
			dos.writeInt(tableCtrl.getLobPageChain()); 	
		}
		catch (IOException e)
		{
			throw new dbexcpException(25419,e.getMessage());
		}

		// If overflow chain exists, then write out its pages.
		if (tableCtrl.getLobPageChain() != 0)
		{ 
			DataPage fchPage = null;
			DataPage curpage = null;
			DataPage nextpage = null;
			
			try 
			{		
				fchPage = (DataPage)cacheManager.getCacheManager().
					getPage(tableCtrl.getLobPageChain(),
						PageLatch.EXCLUSIVE); 
				curpage = fchPage.
					getCurrentPage(PageLatch.EXCLUSIVE);
				nextpage = fchPage.
					getNextPage(PageLatch.EXCLUSIVE);		
				// The same equality test decides the freeing: a chain whose current page is its
				// first page keeps its pages, but both numbers are still written.
				if (curpage.getPageNumber() != 
					fchPage.getPageNumber())
				{
					(SpaceManager.getInstance()).freePages(curpage,nextpage);
				}
				try 
				{		
					// Write out data page.
					dos.writeInt(curpage.getPageNumber());
					// Write out next page.
					dos.writeInt(nextpage.getPageNumber());
				}
				catch (IOException e)
				{
					throw new dbexcpException(25419,e.getMessage());
				}
			} finally {
				if (fchPage != null)
					fchPage.release();
				if (curpage != null)
					curpage.release();
				if (nextpage != null)
					nextpage.release();
			}
		}
	}

	/**
	 * Resets each index of the table. For every descriptor it loads the tree and frees its current
	 * and next pages. It then writes a new empty header page that names the tree's own page as
	 * root and keeps the first-instance flag, and appends the root, the freed pages and the
	 * serialized index info. It returns the primary tree still open, or null if no index is
	 * primary; the caller must release it.
	 */
	private BTree writeIndexes(
		TableDefinition tableDef,
		java.io.DataOutputStream dos)
		throws dbexcpException
	{
		BTree root = null;
		// done becomes true only after every index succeeds. So the outer finally releases the
		// primary tree only on failure, when the caller never receives it.
		boolean done = false;
		try {

		for (collxnIEnumerator en = tableDef.getRowDefs();
			en.hasMoreElements(); ) 
		{
			DataPage curpage = null;				
			DataPage nextpage = null;
			BTree treeRoot = null;
			BTreePage headerPage = null;
			
			try {
				IndexDescriptor desc = 
					(IndexDescriptor)en.nextElement();
				treeRoot = BTreeLoader.loadTree(
					desc.getPageNumber());
					
				// The primary index tree stays open for the caller.
				if (desc.isPrimary())
				{
					root = treeRoot;
				}
				
				// Get index root page.
				curpage = treeRoot.getCurrentPage(PageLatch.EXCLUSIVE);
			
				// The flag is read before the pages are freed, because the new header must carry
				// the same value.
				boolean is_first_inst = 
					((BTreePage)curpage).isFirstInstance();
				
				nextpage = treeRoot.getNextPage(PageLatch.EXCLUSIVE);
				
				(SpaceManager.getInstance()).freePages(curpage,nextpage);
				
				headerPage = 
					(BTreePage)treeRoot.allocateIndexPage(new BTreePageFactory());
					
				// Mark the btree as empty.
				headerPage.markEmpty();
				// Set new root.
				headerPage.setRootPage(
					treeRoot.getPageNumber());
					
				// Set is first instance.
				headerPage.setFirstInstance(is_first_inst);
				// The header is written out before finally releases it.
				new BTreePageWriter().write(headerPage);
				try
				{
					// Write out root chain.
					dos.writeInt(treeRoot.getPageNumber());
					// Write out data page.
					dos.writeInt(curpage.getPageNumber());
					// Write out next page.
					dos.writeInt(nextpage.getPageNumber());
					
					// Same range rule as writeTableData: a non-null types array must have at least
					// two entries.
					ColumnType[] columnTypes = tableDef.getColumnTypes();
					ColumnType columnTypesRange = new ColumnType();

					if (columnTypes != null)
					{
						columnTypesRange.setRange(columnTypes[0],columnTypes[1]);
					}
				
					// Write out the control page information.
					BufferPage bp = treeRoot.serializeIndexInfo(
						columnTypes == null ? null:columnTypesRange.getRange());
					
					// Write out size.
					dos.writeInt(bp.getLength());
					// Write out buffer.
					dos.write(bp.getBytes());						
				}
				catch (IOException e)
				{
					throw new dbexcpException(25419,e.getMessage());
				}					
			} finally {
				// The primary tree is skipped here because execute owns it and releases it.
				if (treeRoot != null && treeRoot != root)
					treeRoot.release();
				if (curpage != null)
					curpage.release();
				if (nextpage != null)
					nextpage.release();
				if (headerPage != null)
					headerPage.release();					
				curpage = null;
				nextpage = null;
				headerPage = null;													
			}
		} // For each index tree.
		done = true;
		} finally {
			if (!done && root != null)
				root.release();
		}
		
		// Returns null when no descriptor is primary.
		return root;
								
	}
	
}
