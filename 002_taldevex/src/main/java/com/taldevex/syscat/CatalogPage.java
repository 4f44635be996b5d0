package com.taldevex.syscat;

import com.taldevex.btree.TempStorage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.FileConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;

/**
 * A CatalogPage is a system catalog header data file page.
 *
 */
public class CatalogPage extends DataPage implements CatalogAccessor, FileConstants
{
	private BufferPage headerBuffer;
	private int[] pageIds;
	/**
	 * The header area is 136 bytes, which holds 34 slots at four bytes per int. The value serves
	 * as the header buffer length and as the offset that later buffers skip.
	 */
	private static final int HEADER_PAGE_TYPE = 136;
	
	/**
	 * Catalog page constructor.
	 */
	public CatalogPage(int cacheId) throws dbexcpException
	{
		super(cacheId);
		// super.createBuffer is called directly so that this buffer starts at the top of the page.
		// The overriding createBuffer would skip past the header.
		headerBuffer = super.createBuffer();
		headerBuffer.setLength(HEADER_PAGE_TYPE);
		// The slots run from 0 to 33. Slot 0 is the next object id, and slots 1 to 33 are indexed
		// by the KIND_ constants.
		pageIds = new int[KIND_RESERVED_34];
		setLinks(getId(), getId());
	}
	
	/**
	 * Reads (0), writes (1) or initialises on creation (2) the id slots.
	 */
	public void handleAction(int action) throws dbexcpException
	{
		super.handleAction(action);
		switch(action)
		{
			case 0:
				BufferReader reader = new BufferReader(headerBuffer);
				for (int i=0;i<pageIds.length; i++)
					pageIds[i] = reader.readInt();
				break;
			case 1:
				BufferWriter writer = new BufferWriter(headerBuffer);
				for (int i=0;i<pageIds.length; i++)
					writer.writeInt(pageIds[i]);
				break;
			case 2:
				try {
					// On creation, slot 0 starts at FIRST_USER_ID and every other slot gets a new
					// root page. A slot whose lookup fails holds 0, and the catch lets creation go
					// on.
					pageIds[0] = FIRST_USER_ID;
					for (int i=1; i<pageIds.length; i++)
						pageIds[i] = lookupPageId(i);
				} catch (dbexcpException e) {
					System.out.println("dbexcpException when force writing System Catalog Header page on creation:"+e);
				}
				break;
		}
	}
	
	/**
	 * Returns the next object id.
	 */
	public int initBuffers()
	{
		return pageIds[0];
	}
	
	/**
	 * Catalog page setNextObjectId method
	 */
	public void setNextObjectId(int id) throws dbexcpException
	{
		lockPage();
		pageIds[0] = id;
	}
	
	/**
	 * Catalog page toString method
	 */
	public String toString()
	{
		return 	"\tPage id:"+getId()+
				"\n\tnext object id:"+pageIds[0]+
				"\n\tSys_Users page id:"+pageIds[7]+
				"\n\tSys_Schemata page id:"+pageIds[1]+
				"\n\tSys_Tables page id:"+pageIds[2]+
				"\n\tSys_TablePrivileges page id:"+pageIds[8]+
				"\n\tSys_TableStatistics page id:"+pageIds[23]+
				"\n\tSys_Indexes page id:"+pageIds[4]+
				"\n\tSys_IndexStatistics page id:"+pageIds[5]+
				"\n\tSys_IndexKeys page id:"+ pageIds[6]+
				"\n\tSys_Columns page id:"+pageIds[3]+
				"\n\tSys_ColumnPrivileges page id:"+pageIds[13];
	}
	
	/**
	 * Catalog page showHeaderPage method
	 */
	public static void showHeaderPage(String[] args)
	{
		try {
			CatalogPage headerPage = (CatalogPage)cacheManager.getCacheManager().getPage(3, new CatalogPageFactory());
			// Each call to this method uses up one object id.
			headerPage.getPageManager(); // increments the next object id
			System.out.println("System Catalog Header page after increment of next id values is: "+headerPage.toString());
		} catch (dbexcpException e) {
			System.err.println("dbexcpException raised in main of syscatHeaderPage.Raised:"+e);
		}
	}
	
	/**
	 * Returns the id stored in the given slot; a slot holding zero is an error.
	 */
	public int getPageId(int which_id) throws dbexcpException
	{
		// Zero means the slot was never filled or its lookup failed. Error 40001 carries the slot
		// index as text.
		if (pageIds[which_id] == 0)
		{
			String[] args = new String[1];
			args[0] = (new Integer(which_id)).toString();
			throw new dbexcpException(40001, args);
		}
		return pageIds[which_id];
	}
	
	/**
	 * Returns the id stored in the given slot, zero included.
	 */
	int getPageIdAt(int which_id)
	{
		return pageIds[which_id];
	}
	
	/**
	 * Increments and returns the next object id.
	 */
	synchronized int getPageManager() throws dbexcpException
	{
		// The page is locked before slot 0 changes.
		lockPage();
		pageIds[0]++;
		return pageIds[0];
	}
	
	void loadPageId(int which_id) throws dbexcpException
	{
		pageIds[which_id] = lookupPageId(which_id);
	}
	
	protected BufferPage createBuffer() throws dbexcpException
	{
		BufferPage buffer = super.createBuffer();
		// Buffers created after the header start 136 bytes in, so they do not overlap the id
		// slots.
		buffer.advance(HEADER_PAGE_TYPE);
		return buffer;
	}
	
	// Returns 0 when the lookup fails.
	private int lookupPageId(int which_id)
				throws dbexcpException
	{
		try {
			TempStorage b = new TempStorage();
			// The root is sized from the column count of the system table for this slot. A failure
			// returns 0 instead of throwing, and getPageId later rejects that 0.
			int columnCount = SystemCatalog.getSystemTableColumnCount(which_id);
			b.createRoot(columnCount, 0);
			return b.getRootPageId();
		} catch (dbexcpException e) {
			return 0;
		}
	}
}
