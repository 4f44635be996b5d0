package com.taldevex.cache;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnDoubleLinkNode;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileIdMap;
import com.taldevex.latch.latch;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

/**
 * Cached page holding its data bytes, header view, latches and pin count; it is also a list node
 * so the cache can link it.
 */
public class cacheCorePage extends collxnDoubleLinkNode
{
	//database Id
	public int m_Dbid = -1;

	/**
	 * The size of the buffer allocated to hold the data for this page
	 */
	public int m_pageSize;

	protected int m_refCount;

	protected cacheIPageFactory m_factory;

	protected cacheCorePageHeader m_header;

	protected latch m_latchObj = new latch();

	protected latch m_reorgLatchObj = new latch();

	protected byte[] m_datablock; //The actual page data

	protected boolean m_bPendingWrite = false; //write scheduled

	private boolean pendingIO = false; //write scheduled

	private boolean marked = false;

	private boolean tagged = false;

	/**
	 * Construct a cacheCorePage object
	 */
	public cacheCorePage(int pageId, boolean pageIdWritten)
		throws dbexcpException
	{
		// The page id is only used for the size here; the header page id stays 0.
		initializeNewBuffer(getPageSizeInKFor(pageId));

		// set database id
		m_Dbid = sessionManager.getCurrentDatabase().getDbid();
	}

	/**
	 * Constructor, initializes the buffer as a new buffer.
	 */
	public cacheCorePage(int pageId) throws dbexcpException
	{
		initializeNewBuffer(getPageSizeInKFor(pageId));

		// set database id
		m_Dbid = sessionManager.getCurrentDatabase().getDbid();

		// set page id
		m_header.putPageId(pageId);
	}

	/**
	 * Constructor, initializes the buffer as an old buffer.
	 */
	public cacheCorePage(byte[] bytes) throws dbexcpException
	{
		// Wraps an existing buffer without copying and reads the header fields from it.
		initializeFromBuffer(bytes);

		// set database id
		m_Dbid = sessionManager.getCurrentDatabase().getDbid();
	}

	/**
	 * Initialization.
	 */
	void initialize() throws dbexcpException
	{
		m_header.initialize();
	}

	public final int getDefaultSCBPageId()
	{
		return new fileIdMap(getPageId()).
			constructPSGroupPageIdFor(3);
	}

	/**
	 * Prepares this page for modification
	 */
	public void prepareForModify() throws dbexcpException
	{
		databaseManager.getDatabaseManager().getDatabase(getDbid()).
			prepareForModify(this);
	}

	/**
	 * Gets a fileId for given page.
	 */
	public int getFileId()
	{
		return new fileIdMap(getPageId()).getFileId();
	}

	/**
	 * gets database id
	 */
	public int getDbid()
	{
		return m_Dbid;
	}

	/**
	 * Get page in the desired mode
	 * @param int mode
	 */
	public void getLatch(byte mode)
	{
		getLatchObj().getLatch(mode);
	}

	/**
	 * Put the page type
	 * @param type
	 */
	public void putType(byte type)
	{
		m_header.putType(type);
	}

	void setPageId(int pageId)
	{
		m_header.putPageId(pageId);
	}

	/**
	 * Get page in the desired mode
	 * @param desired mode
	 */
	public boolean tryGetLatch(byte desired)
	{
		return getLatchObj().tryGetLatch(desired);
	}

	/**
	 * Release the page latch
	 **/
	public void releaseLatch()
	{
		getLatchObj().releaseLatch();
	}

	/**
	 * Release the page latch and the page
	 **/
	public void releaseLatchAndPage() throws dbexcpException
	{
		releaseLatch();
		releasePage();
	}

	/**
	 * Release the page by decrementing its reference count.
	*/
	public void releasePage() throws dbexcpException
	{
		unpin();
	}

	public final byte[] getBytes()
	{
		return m_datablock;
	}

	/**
	 * Synchronizes the header fields with the data block.
	 */
	public void synchronizeDataBlock(int offset) throws dbexcpException
	{
		m_header.synchronizeDataBlock(offset);
	}

	/**
	 * Returns the flag indicating whether there is a write pending
	 * on this page or not.
	 */
	synchronized boolean isPendingIO()
	{
		return pendingIO;
	}

	/**
	 * Sets the flag indicating whether there is a write pending
	 * on this page or not.
	 */
	synchronized void setPendingIO(boolean pendingIO)
	{
		this.pendingIO = pendingIO;
	}

	/**
	 * The size of the Buffer, which is the size of the page
	 */
	public int getPageSize()
	{
		return m_pageSize;
	}

	/**
	 * The size of the Buffer, which is the size of the page
	 */
	public void setPageSize(int size)
	{
		m_pageSize = size;
	}

	/**
	 * Return the page id
	 * @return page id
	 */
	public final int getPageId()
	{
		return m_header.getPageId();
	}

	/**
	 * @return txn id
	 */
	public final int getTxnId()
	{
		return m_header.getTxnId();
	}

	/**
	 * Set txn id for this page
	 * @param txid
	 */
	public void putTxnId(int txid)
	{
		m_header.putTxnId(txid);
	}

	/**
	 * Return the page type
	 * @return page type
	 */
	public int getPageType()
	{
		// return zero if there is no page factory
		if (m_factory == null)
			return 0;

		return m_factory.getPageType();
	}

	/**
	 * Return the page type
	 * @return page type
	 */
	public int getInternalPageType()
	{
		return m_header.getType();
	}

	/**
	 * Get the page factory object which created this page
	 * @return page factory
	 */
	public cacheIPageFactory getPageFactory()
	{
		return m_factory;
	}

	/**
	 * Set the page factory object which created this page
	 * @param factory
	 */
	public void setPageFactory(cacheIPageFactory factory)
	{
		m_factory = factory;
		m_header.setFactory(factory);
	}

	/**
	 * Get the page version number
	 * @return page version
	 */
	public byte getVersion()
	{
		return m_header.getVersion();
	}

	/**
	 * Set the fileNumber of the last log record for this page.
	 * @param int fileNumber
	 */
	public void putLsnFileNumber(int fileNumber)
	{
		m_header.putLsnFileNumber(fileNumber);
	}

	/**
	 * Get the fileNumber of the last log record for this page.
	 */
	public int getLsnFileNumber()
	{
		return m_header.getLsnFileNumber();
	}

	/**
	 * Set the file offset of the last log record for this page.
	 * @param int offset
	 */
	public void putLsnOffset(int offset)
	{
		m_header.putLsnOffset(offset);
	}

	/**
	 * Get the file offset of the last log record for this page.
	 */
	public int getLsnOffset()
	{
		return m_header.getLsnOffset();
	}

	/**
	 * Get LSN of the last log record
	 */
	public walLSN getLSN()
	{
		return new walLSN(
			m_header.getLsnFileNumber(),
			m_header.getLsnOffset());
	}

	/**
	 * Modify LSN of the last log record if provided LSN is greater
	 */
	public void modifyLSN(walLSN lsn)
	{
		// The LSN only moves forward; an equal or older LSN is ignored.
		if(lsn.compareTo(new walLSN(getLsnFileNumber(), getLsnOffset())) > 0)
		{
			putLsnFileNumber(lsn.getFileNumber());
			putLsnOffset(lsn.getBytesOffset());
		}
	}

	/**
	 * The latch object.
	 */
	public final latch getLatchObj()
	{
		return m_latchObj;
	}

	/**
	 * Get page in the desired mode
	 * @param desired mode
	 */
	public void getReorgLatch(byte desired)
	{
		m_reorgLatchObj.getLatch(desired);
	}

	/**
	 * Get page in the desired mode
	 * @param desired mode
	 */
	public boolean tryGetReorgLatch(byte desired)
	{
		return m_reorgLatchObj.tryGetLatch(desired);
	}

	/**
	 * Try to upgrade the reorg latch.
	 */
	public boolean tryUpgradeReorgLatch() throws dbexcpException
	{
		return m_reorgLatchObj.tryUpgradeLatch();
	}

	/**
	 * Release the reorg latch
	 **/
	public void releaseReorgLatch()
	{
		m_reorgLatchObj.releaseLatch();
	}

	/**
	 * Downgrade the reorg latch.
	 */
	public void downgradeReorgLatch()
	{
		m_reorgLatchObj.downgradeLatch();
	}

	/**
	 * Increment the reference count. Indicates this page has been fixed one
	 * more time.
	 */
	synchronized void pin() throws dbexcpException
	{
		m_refCount++;
		// Pins and unpins share the page lock; a count below zero throws error 25033 after the
		// change has been applied.
		checkRefCountIntegrity();
	}

	/**
	 * Decrement the reference count.
	 */
	synchronized void unpin() throws dbexcpException
	{
		m_refCount--;
		checkRefCountIntegrity();
	}

	/**
	 * Obtain the current reference count. A non-zero reference count indicates
	 * that the page is in use.
	 */
	public synchronized int getRefCount()
	{
		return m_refCount;
	}

	/**
	 * Set the current reference count. A non-zero reference count indicates
	 * that the page is in use.
	 */
	public synchronized void setRefCount(int refCount)
	{
		m_refCount = refCount;
	}

	/**
	 * Used to mark pages
	 */
	void setMarked(boolean b)
	{
		this.marked = b;
	}

	boolean isMarked()
	{
		return marked;
	}

	/**
	 * Can it be flushed?
	 */
	public boolean flushable()
	{
		walManager walManager = databaseManager
			.getDatabaseManager().getDatabase(getDbid()).getWalManager();

		// A pinned page is never flushable; flushableNew skips the pin check and asks only the
		// write-ahead log manager.
		return (m_refCount == 0) && walManager.pageFlushable(this);
	}

	/**
	 * Can it be flushed?
	 */
	public boolean flushableNew()
	{
		walManager walManager = databaseManager
			.getDatabaseManager().getDatabase(getDbid()).getWalManager();

		return walManager.pageFlushable(this);
	}

	/**
	 * Print
	 */
	public String toString()
	{
		return m_header + "PageId: " +
			String.valueOf(getPageId()) + ", " +
			"size: " + String.valueOf(m_pageSize) + ", " +
			"refcount: " + String.valueOf(m_refCount);
	}

	/**
	 * Throws an error if the reference count is negative.
	 */
	public void checkRefCountIntegrity() throws dbexcpException
	{
		if (m_refCount < 0)
		{
			String temp = "Cache manager page has a negative ref count: " +
				m_refCount;

			dbexcpException e = new dbexcpException(
				25033,
				temp);

			sessionManager.getSessionManager();

			sessionManager.printErrorInfo(temp, e);

			throw e;
		}
	}

	/**
	 * Clears the header and latch references of this page.
	 */
	public void resetAllAreas()
	{
		// After this the latch and header accessors fail, so it must be called only once the page
		// is no longer used.
		m_header = null;
		m_latchObj = null;
		m_reorgLatchObj = null;
	}

	/**
	 * Used to mark pages
	 */
	boolean isTagged()
	{
		return tagged;
	}

	/**
	 * Used to mark pages
	 */
	void setTagged(boolean b)
	{
		this.tagged = b;
	}

	/**
	 * Get a buffer range that refers to the physical record area of the page. By
	 * physical we mean the usable area of the page after the page header.
	 */
	protected bufferRange getUsableRange() throws dbexcpException
	{
		bufferRange buffer = new bufferRange(m_datablock);

		buffer.seekRelative(cacheCorePageHeader.sizeOf());

		return buffer;
	}

	/**
	 * If we run into a situation during redo that requires re-initializing the page, this method
	 * will be overriden in the subclass to do the re-initialization.
	 */
	public void redoInitialize() throws dbexcpException
	{
	}

	/**
	 * Release the underlying buffer back to the pool. Buffers of 32K
	 * are not pooled.
	 */

	public void releaseBuffer()
	{
		// Nulling the array after return keeps a second call from pooling the same buffer twice.
		if (m_datablock == null)
			return;

		cacheBufPoolMgr.returnBuffer(m_datablock);

		m_datablock = null;
	}

	/**
	 * Replace the underlying buffer range with the buffer range of another page.
	 */

	protected void replaceBufferRange(cacheCorePage src)
	{
		m_header.replaceBufferRange(src.m_header);
		// Both pages then share one data array; only one of them may release it to the pool.
		m_datablock = src.m_datablock;
	}

	// initalize the core page buffer as a new buffer.

	private void initializeNewBuffer(int pageSizeInK) throws dbexcpException
	{
		m_refCount = 0;

		// A page size id mapping to 0K falls back to the database's default page size in bytes.
		if (pageSizeInK == 0)
			m_pageSize = sessionManager.getCurrentDatabase().getDefaultPageSize();
		else
			m_pageSize = pageSizeInK * 1024;

		m_datablock = cacheBufPoolMgr.getBuffer(m_pageSize);

		// Pooled buffers keep old contents, so the array is cleared before the header is written.
		bufferRange.cleanBuffer(m_datablock);

		m_header = new cacheCorePageHeader(m_datablock, 0);

		m_header.putPageId(0);
		m_header.putTxnId(0);
		m_header.putVersion((byte) 1);
	}

	// initialize the core page buffer as an old buffer.

	private void initializeFromBuffer(byte[] buffer) throws dbexcpException
	{
		m_refCount = 0;
		m_pageSize = buffer.length;
		m_datablock = buffer;
		m_header = new cacheCorePageHeader(m_datablock, 0);
		synchronizeDataBlock(0);
	}

	// get page size for given page id.

	private int getPageSizeInKFor(int pageId)
	{
		// construct file id map object
		fileIdMap fileIdMap = new fileIdMap(pageId);

		return sessionManager.getCurrentDatabase().
			getFileIdMapManager().
			getPageSizeInK(fileIdMap.getPageSizeId());
	}

}
