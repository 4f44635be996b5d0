package com.taldevex.cache;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Header fields are cached in members. The byte block changes only on
 * synchronizeDataBlock(cacheSyncWrite), and members change only on cacheSyncRead. The layout is
 * pageId, txnId, lsnFileNumber, lsnOffset, version, type.
 */
class
cacheCorePageHeader
	implements bufferIStructure, cacheConstants
{
	// four ints and two bytes
	private static final int  m_sizeofStruct = 18;

	private bufferRange 	m_range;

	private int         	m_pageId 				= 0;
	private int			   	m_txnId        			= 0;
	private int				m_lsnFileNumber  		= 0;
	private int				m_lsnOffset				= 0;
	private byte			m_version				= 0;
	private byte			m_type 					= 0;

	private cacheIPageFactory   m_factory 			= null;


	/**
	* cacheCorePageHeader(byte[], int)
	*/
	public
	cacheCorePageHeader (byte[] datablock, int position)
		throws dbexcpException
	{
		m_range = new bufferRange(datablock, position, m_sizeofStruct);
	}

	/**
	* cacheCorePageHeader(bufferRange)
	*/
	public
	cacheCorePageHeader (bufferRange range)
		throws dbexcpException
	{
		m_range = range.duplicate();
		m_range.setLength(m_sizeofStruct);
	}

	/**
	 * get the pageId
	 */
	public final int
	getPageId()
	{
		return m_pageId;
	}

	/**
	 * set the pageId
	 */
	public final void
	putPageId(int pageId)
	{
		m_pageId = pageId;
	}

	/**
	 * get the txnId
	 */
	public final int
	getTxnId()
	{
		return m_txnId;
	}

	/**
	 * set the txnId
	 */
	public final void
	putTxnId(int txnId)
	{
		m_txnId = txnId;
	}

	/**
	 * getVersion
	 */
	public final byte
	getVersion()
	{
		return m_version;
	}

	/**
	 * set Version
	 */
	public final void
	putVersion(byte version)
	{
		m_version = version;
	}

	/**
	 * get the type
	 */
	public final byte
	getType()
	{
		return m_type;
	}

	/*
	 * set the type
	 */
	public void
	putType(byte type)
	{
		m_type = type;
	}

	/**
	* sets this core pages lsn file number
	*/
	public void
	putLsnFileNumber(int number)
	{
		m_lsnFileNumber = number;
	}

	/**
	* get the lsn file number of this core page.
	*/
	public int
	getLsnFileNumber()
	{
		return(m_lsnFileNumber);
	}

	/**
	* set the lsn offset
	*/
	public void
	putLsnOffset(int offset)
	{
		m_lsnOffset = offset;
	}

	/**
	* get the lsn offset
	*/
	public int
	getLsnOffset()
	{
		return(m_lsnOffset);
	}

	//
	//	Public methods required by this interface.
	//

	/**
	* sizeOf
	*/
	public static final int
	sizeOf()
	{
		return m_sizeofStruct;
	}


	/**
	* bufferIStructure.initialize. Sets the type from the page factory.
	*/
	public void
	initialize()
	{
		// The factory must be set first, or this throws a NullPointerException.
		m_type = (byte) m_factory.getPageType();
	}

	/*
	 * To string
	 */
	public String
	toString()
	{
		String s = "cacheCorePageHeader(";
		s += "pageId=" + m_pageId;
		s += ", txnId=" + m_txnId;
		s += ", version=" + m_version;
		s += ", type=" + m_type;
		s += ")";
		return s;
	}

	/**
	 * setFactory
	 */
	public void
	setFactory(cacheIPageFactory factory)
	{
		m_factory = factory;
	}


	/**
	* synchronizeDataBlock
	* @param mode {
	*					cacheConstants.cacheSyncRead,
	*					cacheConstants.cacheSyncWrite,
	*				    cacheConstants.cacheSyncNew
	*				}
	*/
	public void
	synchronizeDataBlock(int mode)
		throws dbexcpException
	{

			switch(mode)
			{
				case cacheConstants.cacheSyncRead:
					// The read order must match the write order below byte for byte.
					bufferInputStream di = new bufferInputStream(m_range);
					m_pageId = di.getInt();
					m_txnId = di.getInt();
					m_lsnFileNumber = di.getInt();
					m_lsnOffset = di.getInt();
					m_version = di.getByte();
					m_type = di.getByte();
					break;

				case cacheConstants.cacheSyncWrite:
					bufferOutputStream os = new bufferOutputStream(m_range);
					os.putInt(m_pageId);
					os.putInt(m_txnId);
					os.putInt(m_lsnFileNumber);
					os.putInt(m_lsnOffset);
					os.putByte(m_version);
					os.putByte(m_type);
					break;

				case cacheConstants.cacheSyncNew:
					// Changes only the in-memory type. A later cacheSyncWrite is needed to store
					// it in the block.
					initialize();
					break;
			}
	}
}
