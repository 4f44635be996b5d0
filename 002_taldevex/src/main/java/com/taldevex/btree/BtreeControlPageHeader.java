/*
 * Keeps the B-tree control page header fields in memory and moves them to and from a backing
 * buffer through seek: operator 0 reads, 1 writes and 2 resets to defaults. The setters change
 * only the in-memory fields, so seek(1) must run before the buffer reflects them, and seek(0) must
 * run after construction before the getters show stored values. Reading and writing use one fixed
 * order of ints and length-prefixed ranges.
 */
package com.taldevex.btree;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.PageSerializable;
import com.taldevex.cache.FileConstants;
import com.taldevex.dbexcp.dbexcpException;

class BtreeControlPageHeader implements PageSerializable, FileConstants
{
	// Header size in bytes
	private static final int HEADER_SIZE = 20;
	
	// Backing buffer
	private BufferPage buffer;

	// Btree index levels
	private int indexLevel;

	// Total number of btree pages
	private int pages;

	// Number of leaf node pages
	private int leafPages;

	// Head of free page list
	private BufferPage freeListHead;

	// Head of overflow chain
	private BufferPage overflowHead;

	// Version number of this btree
	private int versionNumber;

	/**
	 * Further range heads and a counter, stored after versionNumber in the order seek uses.
	 */
	private BufferPage dataHead;
	private BufferPage leafHead;
	private BufferPage spaceHead;
	private int writeOpCounter;

	/**
	 * Wraps HEADER_SIZE bytes of the array starting at offset; fields keep Java defaults until
	 * seek(0) or clear.
	 */
	public BtreeControlPageHeader(byte[] data, int offset)
		throws dbexcpException
	{
		buffer = new BufferPage(data, offset, HEADER_SIZE);
	}

	public BtreeControlPageHeader(BufferPage buffer)
		throws dbexcpException
	{
		this.buffer = buffer.copy();
	}

	public int getIndexLevel()
	{
		return indexLevel;
	}

	public void setIndexLevel(int value)
	{
		indexLevel = value;
	}

	public int getPages()
	{
		return pages;
	}

	public void setPages(int value)
	{
		pages = value;
	}

	public int getLeafPages()
	{
		return leafPages;
	}

	public void setLeafPages(int value)
	{
		leafPages = value;
	}

	public BufferPage getFreeListHead()
	{
		return freeListHead;
	}
	
	public void setFreeListHead(BufferPage pid)
	{
		freeListHead = pid;
	}

	public BufferPage getOverflowHead()
	{
		return overflowHead;
	}

	public void setOverflowHead(BufferPage pid)
	{
		overflowHead = pid;
	}

	public int getVersionNumber()
	{
		return versionNumber;
	}

	public void setVersionNumber(int value)
	{
		versionNumber = value;
	}

	public BufferPage getDataHead()
	{
		return dataHead;
	}

	public void setDataHead(BufferPage pid)
	{
		dataHead = pid;
	}
	
	public BufferPage getLeafHead()
	{
		return leafHead;
	}
	
	public void setLeafHead(BufferPage pid)
	{
		leafHead = pid;
	}
	
	public BufferPage getSpaceHead()
	{
		return spaceHead;
	}

	public void setSpaceHead(BufferPage pid)
	{
		spaceHead = pid;
	}
	
	public int getWriteOpCounter()
	{
		return writeOpCounter;
	}
	
	public void setWriteOpCounter(int wp)
	{
		writeOpCounter = wp;
	}
	public static int getHeaderSize()
	{
		return HEADER_SIZE;
	}

	/**
	 * Resets all fields to their initial values
	 */
	public void clear() throws dbexcpException
	{
		indexLevel = 0;
		pages = 0;
		leafPages = 0;
		// Range heads are set to BufferPage.nullRange() rather than null, so a following seek(1)
		// has a range to write for each.
		freeListHead = BufferPage.nullRange();
		overflowHead = BufferPage.nullRange();
		versionNumber = 45; // current version
		dataHead = BufferPage.nullRange();
		leafHead = BufferPage.nullRange();
		spaceHead = BufferPage.nullRange();
		writeOpCounter = 0;    
	}

	public String toString()
	{
		// Range heads are not printed.
		String str = "btreeControlPageHdr(";

		str += "indexlevel=" + indexLevel;
		str += ", pages=" + pages;
		str += ", leafPages=" + leafPages;

		str += ", VersionNumber=" + versionNumber;            
		str += ", WriteOpCounter=" + writeOpCounter;              		

		return str + ")";
	}

	/**
	 * @see com.taldevex.buffer.PageSerializable#seek(int)
	 */
	public void seek(int seekOperator) throws dbexcpException
	{
		// Reading and writing must list fields in the same order: three ints, two ranges, an int,
		// three ranges, then an int. Unknown operators are ignored.
		switch (seekOperator)
		{
			case 0 : // read fields from the buffer
				BufferReader reader = new BufferReader(buffer);
				indexLevel = reader.readInt();
				pages = reader.readInt();
				leafPages = reader.readInt();
				freeListHead = reader.readPrefixedRange();
				overflowHead = reader.readPrefixedRange();
				versionNumber = reader.readInt();
				dataHead = reader.readPrefixedRange();
				leafHead = reader.readPrefixedRange();
				spaceHead = reader.readPrefixedRange();
				writeOpCounter = reader.readInt();
				break;

			case 1 : // write fields to the buffer
				BufferWriter writer = new BufferWriter(buffer);
				writer.writeInt(indexLevel);
				writer.writeInt(pages);
				writer.writeInt(leafPages);
				writer.writePrefixedRange(freeListHead);
				writer.writePrefixedRange(overflowHead);
				writer.writeInt(versionNumber);
				writer.writePrefixedRange(dataHead);
				writer.writePrefixedRange(leafHead);
				writer.writePrefixedRange(spaceHead);
				writer.writeInt(writeOpCounter);
				break;

			case 2 : // reset to initial values
				clear();
				break;

			default :
				break;
		}
	}

	/**
	 * Share internal state from passed instance
	 * 
	 * @param rh
	 *                The other instance
	 */
	public void shareBuffer(BtreeControlPageHeader rh)
	{
		// Afterwards both instances read and write the same buffer object. In-memory field values
		// are not transferred, so seek(0) is needed to see the other instance's stored state.
		this.buffer = rh.buffer;
	}
}
