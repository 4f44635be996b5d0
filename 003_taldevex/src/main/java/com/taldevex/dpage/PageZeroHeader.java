package com.taldevex.dpage;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.Persistable;
import com.taldevex.cache.Cacheable;
import com.taldevex.dbexcp.dbexcpException;

/**
* The page zero is used to store page
* related information.
*
*/
class PageZeroHeader implements Persistable, Cacheable
{
	private int dbVersion;
	private int filePageSize;

	private int dbCreateInProgress;

	private ByteStream buffer;

	// three int values
	private static final int headerSize = 12;

	/**
	* Create a <code>PageZeroHeader</code>
	*/
	public PageZeroHeader(byte[] buf, int offset)
		throws dbexcpException
	{
		// The view covers exactly headerSize bytes from offset: three 4-byte ints, so 12 bytes.
		buffer = new ByteStream(buf, offset, headerSize);
	}

	/**
	* Create a <code>PageZeroHeader</code>
	*/
	public PageZeroHeader(ByteStream buf)
		throws dbexcpException
	{
		// The range taken from buf is limited to the 12 header bytes, so reads and writes stay
		// inside the header.
		this.buffer = buf.cloneRange();
		buffer.setLength(headerSize);
	}

	/**
	* Get the value of the version information
	* @return dbVersion contains the version
	*/
	public int getDbVersion()
	{
		return dbVersion;
	}

	/**
	* Set the value of the version information
	* @param dbVersion contains the version
	*/
	public void setDbVersion(int dbVersion)
	{
		this.dbVersion = dbVersion;
	}

	/**
	* Get the value of the file page size
	* @return filePageSize contains the file page size
	*/
	public int getFilePageSize()
	{
		return filePageSize;
	}

	/**
	* Set the value of the file page size
	* @param filePageSize is the file page size
	*/
	public void setFilePageSize(int filePageSize)
	{
		this.filePageSize = filePageSize;
	}

	/**
	* Get the value of the flag indicating that
	* we are in the middle of creating a database.
	*/
	public int getDbCreateInProgress()
	{
		return dbCreateInProgress;
	}

	/**
	* Set the value of the flag indicating that
	* we are in the middle of creating a database.
	*/
	public void setDbCreateInProgress(int dbCreateInProgressIn)
	{
		dbCreateInProgress = dbCreateInProgressIn;
	}

	/**
	* Get the header size
	* @return headerSize
	*/
	public static int getHeaderSize()
	{
		return headerSize;
	}

	/** Clear the contents
	*/
	public void clear() throws dbexcpException
	{
		// This resets only the fields. The buffer bytes keep their old values until the next write
		// (operation 1).
		dbVersion = 0;
		filePageSize = 0;
		dbCreateInProgress = 0;
	}

    /**
    * Retrive string representing this
    * object.
    */
    public String toString()
	{
        String str = "dpagePageZeroHeader(";
        str += "dbVersion=" + dbVersion;
        str += ", filePageSize=" + filePageSize;
        str += ", DbCreateInProgress=" + dbCreateInProgress;
        str += ")";
        return str;
    }

	/** Serialize the object: 0 reads, 1 writes, 2 clears.
	*/
	public void ensureCapacity(int operation)
		throws dbexcpException
	{
		BufferReader bufReader = null;
		BufferWriter bufWriter = null;

		// Case 0 must read in the same order case 1 writes: version, page size, then the create
		// flag. Any other operation value does nothing.
		switch (operation)
		{
			case 0:
				bufReader = new BufferReader(buffer);
				dbVersion = bufReader.readInt();
				filePageSize = bufReader.readInt();
				dbCreateInProgress = bufReader.readInt();
				break;

			case 1:
				bufWriter = new BufferWriter(buffer);
				// The write order must match the read order in case 0. Reordering either one
				// misreads headers that are already stored.
				bufWriter.reserve(dbVersion);
				bufWriter.reserve(filePageSize);
				bufWriter.reserve(dbCreateInProgress);
				break;

			case 2:
				clear();
				break;
		}
	}
}
