package com.taldevex.dpage;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;

/**
* The page zero is used to store page
* related information.
*/
public class PageZero extends DataPage
{
	/**
	 * This runs after DataPage's constructor. It uses DataPage.toBuffer, so the header starts
	 * right after the 8 link bytes.
	 */
	protected PageZeroHeader header = new PageZeroHeader(super.toBuffer());

	/**
	* Create a <code>PageZero</code>
	*/
	public PageZero(int id)
		throws dbexcpException
	{
		super(id);
		// A new page zero links to itself both ways, forming a one-page chain.
		setLinks(getPageId(), getPageId());
	}

	/**
	* Get the value of the version information
	* @return dbVersion contains the version
	*/
	public int getDbVersion()
	{
		return header.getDbVersion();
	}

	/**
	* Set the value of the version information
	* @param dbVersion contains the version
	*/
	public void setDbVersion(int dbVersion)
	{
		header.setDbVersion(dbVersion);
	}

	/**
	* Get the value of the file page size
	* @return filePageSize contains the file page size
	*/
	public int getFilePageSize()
	{
		return header.getFilePageSize();
	}

	/**
	* Set the value of the file page size
	* @param filePageSize is the file page size
	*/
	public void setFilePageSize(int filePageSize)
	{
		header.setFilePageSize(filePageSize);
	}

	/**
	* Get the value of the flag indicating that
	* we are in the middle of creating a database.
	*/
	public int getDbCreateInProgress()
	{
		return header.getDbCreateInProgress();
	}

	/**
	* Set the value of the flag indicating that
	* we are in the middle of creating a database.
	*/
	public void setDbCreateInProgress(int dbCreateInProgressIn)
	{
		header.setDbCreateInProgress(dbCreateInProgressIn);
	}

	/**
	* Serialize the object
	*/
	public void serialize(int operation)
		throws dbexcpException
	{
		super.serialize(operation);
		// The links are handled before the header, matching the byte order: 8 link bytes, then 12
		// header bytes.
		header.ensureCapacity(operation);
	}

    /**
    * Override toString method to print our header.
    */
	public String toString()
	{
        // Only the header fields are shown, not the links.
        return header.toString();
    }

	/**
	* Create a buffer positioned after the header.
	*/
	protected ByteStream toBuffer()
		throws dbexcpException
	{
		ByteStream buf = super.toBuffer();
		// The result starts 20 bytes past the base start: 8 link bytes plus 12 header bytes.
		buf.skip(header.getHeaderSize());
		return buf;
	}
}
