package com.taldevex.btree;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.Persistable;
import com.taldevex.cache.Cacheable;
import com.taldevex.dbexcp.dbexcpException;

class BtreeControlPage implements Persistable, Cacheable
{
	
	private final static int			HEADER_SIZE = 16;

	private ByteStream										page;
	private int																indexLevel;
	private int																pages;
	private int																leafPages;
	private ByteStream										rootKey;
	private ByteStream										lastKey;
	private int																versionNumber;
	private ByteStream										minKey;
	private ByteStream										maxKey;
	private ByteStream										freeSpace;




	public BtreeControlPage( byte[] buffer, int startingIndex )
		throws dbexcpException
	{
		// This view covers the caller's buffer from startingIndex to its end.
		page = new ByteStream(buffer, startingIndex, buffer.length - startingIndex);
	}



	public BtreeControlPage( ByteStream stream )
		throws dbexcpException
	{
		// Page transfers work on a range that shares the caller's bytes, so mode 1 writes reach the page.
		page = stream.cloneRange();
	}



	public int getIndexLevel( )
	{
		return indexLevel;
	}



	public void setIndexLevel( int n )
	{
		indexLevel = n;
	}



	public int getPages( )
	{
		return pages;
	}



	public void setPages( int n )
	{
		pages = n;
	}



	public int getLeafPages( )
	{
		return leafPages;
	}



	public void setLeafPages( int n )
	{
		leafPages = n;
	}



	public ByteStream getRootKey( )
	{
		return rootKey;
	}



	public void setRootKey( ByteStream stream )
	{
		rootKey = stream;
	}



	public ByteStream getLastKey( )
	{
		return lastKey;
	}



	public void setLastKey( ByteStream stream )
	{
		lastKey = stream;
	}



	public int getVersionNumber( )
	{
		return versionNumber;
	}



	public void setVersionNumber( int n )
	{
		versionNumber = n;
	}



	public ByteStream getMinKey( )
	{
		return minKey;
	}



	public void setMinKey( ByteStream stream )
	{
		minKey = stream;
	}



	public ByteStream getMaxKey( )
	{
		return maxKey;
	}



	public void setMaxKey( ByteStream stream )
	{
		maxKey = stream;
	}



	public ByteStream getFreeSpace( )
	{
		return freeSpace;
	}



	public void setFreeSpace( ByteStream stream )
	{
		freeSpace = stream;
	}



	public static int getHeaderSize( )
	{
		return HEADER_SIZE;
	}



	/**
	 * Reset the header fields to their initial values.
	 */
	public void initialize() throws dbexcpException
	{
		// The base fields are reset here; a subclass that fills the key fields beforehand has them
		// cleared by this method.
		indexLevel    = 0;
		pages         = 0;
		leafPages     = 0;
		rootKey       = ByteStream.empty();
		lastKey       = ByteStream.empty();
		versionNumber = 45; 
 		minKey        = ByteStream.empty();
	    maxKey        = ByteStream.empty();
    	freeSpace     = ByteStream.empty();
	}



	/**
	 * Prints the header's info.
	 *
	 * @return The string representation of the header.
	 */
	public String toString()
	{
		String s = "btreeControlPageHdr(";

		s += "indexlevel="     + indexLevel;
		s += ", pages="        + pages;
		s += ", leafPages="    + leafPages;
		s += ", VersionNumber=" + versionNumber;
		s += ")";

		return s;
	}



	/**
	 * Transfer the header's data between in-memory fields and the stream
	 * depending on the operation. This follows the standard Btree
	 * page transfer modes.
	 *
	 * @param mode The transfer mode. This determines the transfer direction.
	 * @exception dbexcpException is thrown if an error occurs.
	 */
	public void transferPage(int mode) throws dbexcpException
	{
		BufferReader    reader;
		BufferWriter    writer;

		switch (mode)
		{
		// Mode 0 reads the header into the fields; the field order must stay the same as the write
		// order in mode 1.
		case 0 :
			reader = new BufferReader(page);

			indexLevel    = reader.readInt();
			pages         = reader.readInt();
			leafPages     = reader.readInt();
			// The key fields are length-prefixed streams, so the header size depends on their
			// contents.
			rootKey       = reader.readStream();
			lastKey       = reader.readStream();
			versionNumber = reader.readInt();
			minKey        = reader.readStream();
			maxKey        = reader.readStream();
			freeSpace     = reader.readStream();
			break;

		// Mode 1 writes the fields back in exactly the order mode 0 reads them.
		case 1 :
			writer = new BufferWriter(page);

			writer.write(indexLevel);
			writer.write(pages);
			writer.write(leafPages);
			writer.writeStream(rootKey);
			writer.writeStream(lastKey);
			writer.write(versionNumber);
			writer.writeStream(minKey);
			writer.writeStream(maxKey);
			writer.writeStream(freeSpace);
			break;

		case 2 :
			initialize();
			break;
		}
	}

}
