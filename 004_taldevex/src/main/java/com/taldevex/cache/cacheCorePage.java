package com.taldevex.cache;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnDoubleLinkNode;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.latch.latch;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

/**
 * An in-memory page with a fixed-size byte block, a header at offset 0, a reference count, a
 * latch, and LSN fields used by WAL and recovery.
 */
public class cacheCorePage extends collxnDoubleLinkNode
{
	public int 			m_pageSize;
	protected int 			    m_refCount;
	protected cacheIPageFactory		m_factory;
	protected cacheCorePageHeader	m_header;
	protected final latch 		m_latchObj                = new latch();
	protected final latch		m_reorgLatchObj			  = new latch();
	//
	// contains the datablock
	//
	protected byte[]			m_datablock;

	//
	// Set if the page is pending a write.
	//
	protected boolean           m_bPendingWrite  = false;

	
	//
	// Set when the page is modified. Reset when the page is synced to disk.
	//
	private boolean             m_DirtyFlag   = false;


	/**
	* Builds a page sized according to the page size id encoded in pageId.
	*/
	public
	cacheCorePage(int pageId, boolean byteInK)
		throws dbexcpException
	{
		// Sizes the block only. The header page id remains 0 until the other constructor sets it.
		construct(getPageSizeInK(pageId));
	}

	/**
	* cacheCorePage constructor.
	*/
	public
	cacheCorePage(int pageId)
		throws dbexcpException
	{
		this(pageId, true);
		m_header.putPageId(pageId);
	}

	/**
	* get the default shared critical bitmap page
	* associated with the datafile owning the pageId.
	*/
	public final int
	getDefaultSCBPageId()
	{

		return new fileIdMap(getPageId()).constructPSGroupPageIdFor(3);
	}

	/**
	* prepareForModify
	*/
	public
	void
	prepareForModify()
		throws dbexcpException
	{

		getCacheManager().prepareForModify(this);
	}

	/**
	* get the database file id.
	*/
	public int
	getFileId()
	{
		return new fileIdMap(getPageId()).getFileId();
	}

	/**
	* get page level latch within cache.
	* @param mode {
	*			latch.LATCH_TYPE_EXCLUSIVE,
	*			latch.LATCH_TYPE_SHARED
	*		     }
	*/
	public void
	getLatch(byte mode)
	{
		getLatchObj().getLatch(mode);
	}

	/**
	* set the type
	*/
	public void
	putType(byte type)
	{

		m_header.putType(type);
	}


	/*
	 * set the pageId
	 */
	void
	putPageId(int pageId)
	{
		m_header.putPageId(pageId);
	}

	/**
	* tryGetLatch
	* @param mode {
	*			latch.LATCH_TYPE_EXCLUSIVE,
	*			latch.LATCH_TYPE_SHARED
	*		     }
	*/
	public boolean
	tryGetLatch(byte mode)
	{
		return(getLatchObj().tryGetLatch(mode));
	}

	/**
	* releaseLatch
	*/
	public void
	releaseLatch()
	{

		getLatchObj().releaseLatch();
	}

	/**
	* releaseLatchAndPage
	*/
	public void
	releaseLatchAndPage()
		throws dbexcpException
	{
		releaseLatch();
		releasePage();
	}

	/**
	* releasePage
	*/
	public void
	releasePage()
		throws dbexcpException
	{
		getCacheManager().releasePage(this);
	}

	/**
	* Get bytes associated with this page.
	*/
	public final byte[]
	getBytes()
	{

		return(m_datablock);
	}


	/**
	* synchronizeDataBlock
	* @param mode	{
	*					cacheConstants.cacheSyncRead,
	*					cacheConstants.cacheSyncWrite,
	*				    cacheConstants.cacheSyncNew
	*				}
	*/
	public void
	synchronizeDataBlock(int mode)
		throws dbexcpException
	{
	    m_header.synchronizeDataBlock(mode);
	}

	/**
	* getDirtyFlag
	*/
	public boolean
	getDirtyFlag()
	{
		return(m_DirtyFlag);
	}

	/**
	* setDirtyFlag
	*/
	public void
	setDirtyFlag(boolean dirty)
	{
		m_DirtyFlag = dirty;
	}

	/**
	* getPageSize
	*/
	public int getPageSize()
	{
		return m_pageSize;
	}

	/**
	* get Header data members.
	*/
	public final int
	getPageId()
	{
		return m_header.getPageId();
	}

	/**
	* getTxnId
	*/
	public final int
	getTxnId()
	{
		return(m_header.getTxnId());
	}


	/**
	* putTxnId
	*/
	public void
	putTxnId(int txnId)
	{
		m_header.putTxnId(txnId);
	}

	/**
	* Return the cacheCorePage type
	*/
	public int
	getPageType()
	{
		return (m_factory == null ?
			0 : m_factory.getPageType());
	}

	/**
	* Return the internally set page type
	*/
	public int
	getInternalPageType()
	{
		return m_header.getType();
	}

	/*
	 * getPageFactory
	 */
	public cacheIPageFactory
	getPageFactory()
	{
		return m_factory;
	}


	/*
	 * setPageFactory
	 */
	public void
	setPageFactory(cacheIPageFactory factory)
	{
		m_factory = factory;
		m_header.setFactory(factory);
	}

	/**
	* getVersion
	*/
	public byte
	getVersion()
	{
		return (m_header.getVersion());
	}

	///////////////////////////////////////////////////////////////////
	// public methods needed by the wal and recovery subsystems.
	///////////////////////////////////////////////////////////////////

	/**
	* sets this core pages lsn file number
	*/
	public void
	putLsnFileNumber(int number)
	{
		m_header.putLsnFileNumber(number);
	}

	/**
	* get the lsn file number of this core page.
	*/
	public int
	getLsnFileNumber()
	{
		return(m_header.getLsnFileNumber());
	}

	/**
	* set the lsn offset
	*/
	public void
	putLsnOffset(int offset)
	{
		m_header.putLsnOffset(offset);
	}

	/**
	* get the lsn offset 
	*/
	public int
	getLsnOffset()
	{
		return(m_header.getLsnOffset());
	}

	/**
	* getLSN
	*/
	public walLSN
	getLSN()
	{
		return new walLSN(
				m_header.getLsnFileNumber(),
				m_header.getLsnOffset());
	}

	/**
	* modifyLSN
	*/
	public void
	modifyLSN(walLSN lsn)
	{
		// Only moves the LSN forward. An older or equal LSN leaves the header unchanged.
		if(lsn.compareTo(new walLSN(getLsnFileNumber(), getLsnOffset())) > 0)
		{
			putLsnFileNumber(lsn.getFileNumber());
			putLsnOffset(lsn.getBytesOffset());
		}
	}

	/**
	* getLatchObj
	*/
	public final latch
	getLatchObj()
	{

		return(m_latchObj);
	}

	/**
	* getReorgLatchObj
	*/
	public latch
	getReorgLatchObj()
	{
		return m_reorgLatchObj;
	}

	/**
	* incRefCount
	*/
	void
	incRefCount()
		throws dbexcpException
	{
		m_refCount++;
		checkRefCountIntegrity();
	}

	/**
	* decRefCount
	*/
	void
	decRefCount()
		throws dbexcpException
	{
		m_refCount--;
		checkRefCountIntegrity();
	}

	/**
	* getRefCount
	*/
	public int
	getRefCount()
	{
		return m_refCount;
	}

	/**
	* flushable
	*/
	public boolean
	flushable()
	{
		// Only pages that are unreferenced and cleared by the WAL manager may be flushed.
		return m_refCount == 0 && walManager.getWalManager().pageFlushable(this);
	}

	/**
	* flushableNew
	*/
	public boolean
	flushableNew()
	{
		// Ignores the reference count, unlike flushable().
		return walManager.getWalManager().pageFlushable(this);
	}

	/**
	* To string 
	*/
	public String
	toString()
	{
		StringBuffer str = new StringBuffer();
		str.append("PageId: ");
		str.append(String.valueOf(getPageId()));
		str.append(", size: ");
		str.append(String.valueOf(m_pageSize));
		str.append(", refcount: ");
		str.append(String.valueOf(m_refCount));
		return str.toString();
	}

	///////////////////////////////////////////////////////////////////
	// protected methods
	///////////////////////////////////////////////////////////////////

	/**
	* Integrity check on the class data members.
	*/
	public void
	checkRefCountIntegrity()
		throws dbexcpException
	{
		if(m_refCount < 0)
		{
			// A negative count means releases outnumber acquires. The count has already been
			// decremented when this throws.
			throw new dbexcpException(dbexcpException.dbexcpCacheErrRefCountBelowZero);
		}
	}

	/**
	* get bufferRange usable data block.
	*/
	protected bufferRange
	getUsableRange()
    	throws dbexcpException
	{
		bufferRange range = new bufferRange(m_datablock);
		// Skips the 18-byte header, so page data begins at byte 18.
		range.seekRelative(cacheCorePageHeader.sizeOf());
		return range;
	}

	/*
	* redoInitialize
	*/
	public void
	redoInitialize()
		throws dbexcpException
	{
	}


	///////////////////////////////////////////////////////////////////
	// private methods
	///////////////////////////////////////////////////////////////////

	/*
	 * construct class members
	 */
	private void
	construct(int pagesizeInK)
		throws dbexcpException
	{
		m_refCount = 0;
		if(pagesizeInK == 0)
		{
			// Size id 0 means the cache manager's default page size is used. Otherwise, for
			// example, 4K gives 4096 bytes.
			m_pageSize = getCacheManager().getDefaultPageSize();
		}
		else
		{
			m_pageSize = 1024 * pagesizeInK;
		}
		m_datablock = new byte[m_pageSize];
		m_header = new cacheCorePageHeader(m_datablock, 0);
		m_header.putPageId(0);
		m_header.putTxnId(0);
		// New pages start with version 1, page id 0 and txn id 0. Until synchronizeDataBlock runs,
		// these values exist only in the header fields.
		m_header.putVersion((byte) 1);
	}


	/**
	* get page size in K
	*/
	private int
	getPageSizeInK(int pageId)
	{
		return fileIdMapManager.getFileIdMapManager().getPageSizeInK(new fileIdMap(pageId).getPageSizeId());
	}

	/**
	* get cacheManager
	*/
	private cacheManager
	getCacheManager()
	{
		return(cacheManager.getCacheManager());
	}

}
