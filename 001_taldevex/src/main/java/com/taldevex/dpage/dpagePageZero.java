package com.taldevex.dpage;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**
 * dpagePageZero
 */
public class  dpagePageZero extends dpageDataPage
{

	/**
	 * dpagePageZero constructor
	 *
	 * @param  pageId int
	 * @exception  dbexcpException
	 */
	public dpagePageZero( int pageId )
		throws dbexcpException
	{
    	super( pageId );

		//set the page to be own owner
        //set the next pointer and previous pointer to the
        //page itself.
		initialize( getPageId(), getPageId() );

    }

	/**
	 * getFilePageSize
	 *
	 * @return int
	 */
	public int getFilePageSize()
	{
		return m_PageZeroHeader.getFilePageSize();
	}

	/**
	 * getDbVersion
	 *
	 * @return int
	 */
	public int getDbVersion()
	{
		return m_PageZeroHeader.getDbVersion();
	}

    /**
     * putDbVersion
     *
     * @param dbVersion int
     */
    public void putDbVersion(int dbVersion)
    {
    	m_PageZeroHeader.putDbVersion(dbVersion);
    }

	/**
	 * putFilePageSize
	 *
	 * @param filePageSize int
	 */
	public void putFilePageSize(int filePageSize)
    {
    	m_PageZeroHeader.putFilePageSize(filePageSize);
    }

    /**
     * putExpirationDate
     *
     * @param date long
     */
    public void putExpirationDate(long date)
    {
    	m_PageZeroHeader.putExpirationDate(date);
    }

	/**
	 * getExpirationDate
	 *
	 * @return long
	 *
	 */
	public long getExpirationDate()
    {
    	return m_PageZeroHeader.getExpirationDate();
    }

	/**
	 * getDbCreateInProgress
	 *
	 * @return int
	 */
	public int getDbCreateInProgress()
	{
		return m_PageZeroHeader.getDbCreateInProgress();
	}

    /**
     * putDbCreateInProgress
     *
     * @param createProgressMode int
     */
    public void putDbCreateInProgress(int createProgressMode)
    {
    	m_PageZeroHeader.putDbCreateInProgress(createProgressMode);
    }

	/**
	 * getLastPre51LogFileNum
	 *
	 * @return int
	 */
	public int getLastPre51LogFileNum()
	{
		return m_PageZeroHeader.getLastPre51LogFileNum();
	}

	/**
	 * setLastPre51LogFileNum
	 *
	 * @param logFileNum int
	 */
	public void setLastPre51LogFileNum(int logFileNum)
	{
    	m_PageZeroHeader.putLastPre51LogFileNum(logFileNum);
    }

	/**
	 * synchronizeDataBlock
	 *
	 * Synchronizes pageZeroHeader with range.
	 *
	 * @param operation int
	 * @exception dbexcpException
	 */
	public void synchronizeDataBlock( int operation )
		throws dbexcpException
	{
		super.synchronizeDataBlock(operation);

		// The chain header is synchronized first, then the page zero header stored after it.
		m_PageZeroHeader.synchronizeDataBlock(operation);
	}

	protected bufferRange getUsableRange()
		throws dbexcpException
	{
		bufferRange range = super.getUsableRange();

		// The usable range starts after both the chain header and the page zero header.
		range.seekRelative( m_PageZeroHeader.sizeOf() );

		return range;
	}

	/**
	 * toString
	 *
	 * @return  java.lang.String
	 */
	public java.lang.String toString()
    {
    	return m_PageZeroHeader.toString();
    }

	/**
	 * Page zero header
	 */
	protected dpagePageZeroHeader m_PageZeroHeader = new dpagePageZeroHeader(super.getUsableRange());

}
