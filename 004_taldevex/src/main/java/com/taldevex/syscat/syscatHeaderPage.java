/*
 * Keeps an array of 30 ints in a reserved 120-byte area at the start of a data page. Slot 0 is the
 * next object id, and slots 1 to 29 hold the root page ids of system catalog B-trees.
 * synchronizeDataBlock moves the array between memory and the page bytes, or fills it with fresh
 * values. getUsableRange hides the reserved area from other use. Changes go through
 * incrementNextSystemCatalogId or createSystemInternalCatalog, which syscatHeaderPageStatic wraps
 * with page fetch, force-write and release.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeCreate;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

/**
 * Each database file will have a page which stores the root node page id of all the system catalogs
 * and also has the next system catalog id.
 */
public
class syscatHeaderPage extends dpageDataPage
	implements syscatConstants, cacheConstants
{
	// slot 0 holds the next object id, the other slots the root page ids of the system catalog tables.
	private int[] m_syscatTables;
	private bufferRange m_range;

	/**
	 * Thirty ints of 4 bytes each fill exactly these 120 bytes.
	 */
	private final static int syscatpage_block_size = 120; //for metadata of syscatHeaderPage
	
	public syscatHeaderPage(int pageId)
		throws dbexcpException
	{
		super(pageId);
		// super.getUsableRange is called directly because the override below skips the reserved
		// area, and this range must start at the area itself.
		m_range = super.getUsableRange();
		m_range.setLength(syscatpage_block_size);
		m_syscatTables = new int[29+1];
		initialize(getPageId(), getPageId());
	}

	public void synchronizeDataBlock(int block)
		throws dbexcpException
	{
		super.synchronizeDataBlock(block);
		switch(block)
		{
		// Block 0 loads all 30 ints from the reserved bytes and block 1 writes them back, in the
		// same slot order.
		case 0:
			{
				bufferInputStream in = new bufferInputStream(m_range);
				for (int i =0; i <= 29; i++)
				{
					m_syscatTables[i] = in.getInt();
				}
			}
			break;
		case 1:
			{
				bufferOutputStream out = new bufferOutputStream(m_range);
				for (int i =0; i <= 29; i++)
				{
					out.putInt(m_syscatTables[i]);
				}
			}
			break;
		case 2:	// initializes the first object id and creates the btree pages
				// for the system catalog tables
			try{
				// New object ids start here, so the first increment returns 1001.
				m_syscatTables[0] = 1000;
				for(int i=1; i<=29; i++)
				{
					// A failed B-tree creation leaves 0 in the slot.
					// checkAndCreateSpaceRelInternalCatalog treats 0 as "not yet created".
					m_syscatTables[i]= createSystemCatalogBtreePage();
				}
			}
			catch(dbexcpException de)
			{
System.out.println("dbexcpException when force writing System Catalog Header page on creation:" + de);
			}
		}
	}

	public String toString()
	{

		return(
			"\tPage id:"+getPageId()
			+"\n\tnext object id:"+m_syscatTables[0]
			+"\n\tSys_Users page id:"+m_syscatTables[7]
			+"\n\tSys_Schemata page id:"+m_syscatTables[1]
			+"\n\tSys_Tables page id:"+m_syscatTables[2]
			+"\n\tSys_TablePrivileges page id:"+m_syscatTables[8]
			+"\n\tSys_TableStatistics page id:"+m_syscatTables[23]
			+"\n\tSys_Indexes page id:"+m_syscatTables[4]
			+"\n\tSys_IndexStatistics page id:"+m_syscatTables[5]
			+"\n\tSys_IndexKeys page id:"+m_syscatTables[6]
			+"\n\tSys_Columns page id:"+m_syscatTables[3]
			+"\n\tSys_ColumnPrivileges page id:"+m_syscatTables[13]
		);
	}

	public static void main(String[] args) 
	{
		try
		{
			// Page 3 is the same page id that syscatHeaderPageStatic uses for the header page.
			syscatHeaderPage pg = (syscatHeaderPage)cacheManager.getCacheManager().getPage(3,
			new syscatHeaderPageFactory());

			pg.incrementNextSystemCatalogId();
			System.out.println("System Catalog Header page after increment of next id values is: "+pg.toString());
		}
		catch(dbexcpException de)
		{
System.err.println("dbexcpException raised in main of syscatHeaderPage."+"Raised:" + de);
		}
	}

	/**
	 * whichSystemCatalog must be within 0 to 29. Slot 0 returns the next object id rather than a
	 * page id.
	 */
	public int getSystemCatalogInternalPageId(int whichSystemCatalog)
	{
		return(m_syscatTables[whichSystemCatalog]);
	}
	
	synchronized int incrementNextSystemCatalogId()
		throws dbexcpException
	{
		// prepareForModify runs before the counter changes. The method is synchronized, so two
		// increments on the same page object cannot both read the same value.
		prepareForModify();
		m_syscatTables[0]= m_syscatTables[0] +1;
		return(m_syscatTables[0]);
	}
	
	void createSystemInternalCatalog(int syscatId) 
		throws dbexcpException
	{
	    m_syscatTables[syscatId] = createSystemCatalogBtreePage();
	}

	protected bufferRange getUsableRange()
		throws dbexcpException
	{
		bufferRange temp = super.getUsableRange();
		// Users of the page's usable range start right after the 120-byte header.
		temp.seekRelative(syscatpage_block_size);
		return temp;
	}

	private int createSystemCatalogBtreePage() 
		throws dbexcpException
	{
		try
		{
			btreeCreate bTreeCreate = new btreeCreate();
			bTreeCreate.create();
			return(bTreeCreate.getPageId());

		}
		catch(dbexcpException de)
		{
			return(0);
		}
	}
}
