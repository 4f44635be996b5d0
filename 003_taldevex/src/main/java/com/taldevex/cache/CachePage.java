package com.taldevex.cache;

import com.taldevex.buffer.ValueBuffer;
import com.taldevex.collxn.collxnDoubleLinkNode;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.PageAddress;
import com.taldevex.latch.Latch;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.LogPosition;
import com.taldevex.wal.WalManager;

/**
 * This class is for use by cacheManager to provide page 
 * handling. 
 */
public class CachePage extends collxnDoubleLinkNode 
{
        /**
         * These header fields reach data only when serialize(MODE_WRITE) runs. attach fills them
         * from data through serialize(MODE_READ).
         */
        protected PageHeader header;

	// used to tag a cached page to a particular database
	// in a multi-database environment
	public int dbid = -1;
        
	/**
	 * The size in bytes.
	 */
	public int size;

	/**
	 * A reference count tracks the number of objects passing around the page.
	 */
	protected int refCount;
	/**
	 * data comes from BufferPool and goes back to it through releaseData.
	 */
	protected byte[] data;

	/**
	 * A Latch synchronizes access to page objects.
	 */
	protected Latch readLatch = new Latch();
	protected Latch writeLatch = new Latch();

	protected boolean modified = false;
	private boolean   written = false;

	/**
	 * The factory that produces pages of this type.
	 */
	protected cacheIPageFactory pageFactory;
	// Flag to indicate the page has already been scheduled to flush
	private boolean   pendingWrite = false;

	/**
	 * Create an instance sized by the file that the page id maps to.
	 */
	public CachePage(int dbHandle, boolean flag) throws dbexcpException 
        {
		// Unlike CachePage(int), this constructor leaves the header page id at the 0 set by
		// allocate.
		allocate(lookupFileId(dbHandle));
                dbid = sessionManager.getCurrentDatabase().getDbid();
	}


	/**
	 * Create an instance by allocating the size specified by the 
	 * fileId number (which specifies the block size), and set the page id.
	 */
	public CachePage(int dbHandle) throws dbexcpException 
        {
		// dbHandle serves as the page id. Its file id selects the block size, and the header takes
		// it as the page id.
		allocate(lookupFileId(dbHandle));
                dbid = sessionManager.getCurrentDatabase().getDbid();
                header.setPageId(dbHandle);
	}

	/**
	 * Create an instance using the byte[], instead of allocating the data.
	 */
	public CachePage(byte[] bytes) throws dbexcpException 
        {
		// bytes must already begin with a serialized header, because attach reads the header from
		// them.
		attach(bytes);
                dbid = sessionManager.getCurrentDatabase().getDbid();
	}

	/**
	 * return the fileid from the pageID. Used to access the file for
	 * a page.
	 */
	public final int getFileNumber() 
        {
		return new PageAddress(getPageId()).getPart(3);
	}

	public void prepareModify() throws dbexcpException 
        {

		// prepare cache for this page handled here
		databaseManager.getDatabaseManager().getDatabase(getDbid2()).prepareForModify(this);
	}

	public int getPageNumber() 
        {
		return new PageAddress(getPageId()).getNumber();
	}

	public int getDbid2() 
        {
                return dbid;
	}

	public void setVersion(byte wid) 
        {
		// Acquires the read latch for wid. The header's version byte is not changed.
		getReadLatch().acquire(wid);
	}

	public void setType(byte t) 
        {
		header.setType(t);
	}

	void setPageId(int pageID) 
        {
		header.setPageId(pageID);
	}

	public boolean tryLatch(byte wid) 
        {
		return getReadLatch().tryAcquire(wid);
	}

	/**
	 * Release the latch, first writing the page if a write is pending.
	 */
	public void releaseLatch() 
        {
                // A pending write is forced while the latch is still held, and the page is then
                // prepared for modification again. The flag is cleared only on success, so a
                // failed write is attempted again at the next release. The latch is released in
                // either case.
                if (pendingWrite == true) 
                {
                        try 
                        {
                                cacheManager cml;
                                cml = sessionManager.getCurrentDatabase();
                                cml.forceWrite(this);
                                cml.prepareForModify(this);
	
                                pendingWrite = false;
                        } 
                        catch (dbexcpException e) 
                        {
                                sessionManager.getSessionManager().printDebugInfo(
                                        "cacheCorePage: releaseLatch   DBEXCEPTION: " + e.getMessage());
                        }
                }
		getReadLatch().release();
	}

	/**
	 * Release the latch and decrement the reference count;  
	 */
	public void release() throws dbexcpException 
        {
		// The latch is released before unpinning, so any pending write runs while refCount still
		// keeps the page from being evictable.
		releaseLatch();
		unpin();
	}

	/**
	 * Unpin the object. This will decrement the refcount.
	 */
	public void unpin() throws dbexcpException 
        {
		decRef();
	}


	/**
	 * Return the <code>byte[]</code> internal to this page.
	 */
	public final byte[] getData() 
        {
		return data;
	}
        
	/**
	 * Serialize this object's header, based on the passed in request_code.
	 */
	public void serialize(int request_code) throws dbexcpException 
        {
		// request_code is a Cacheable mode. MODE_WRITE copies the header fields into data;
		// MODE_READ copies them the other way.
		header.ensureCapacity(request_code);
	}

	/**
	 * Test to indicate if this page has been written out.
	 */
	public boolean isWritten() 
        {
		return written;
	}

	/**
	 * Set the Written status to indicate this object has been persisted.
	 */
	public void setWritten(boolean write) 
        {
		written = write;
	}


	/**
	 * Return the byte size of the page.
	 */
	public int getSize() 
        {
		return size;
	}

	/**
	 * Set the size of the page in bytes.
	 */
	public void setSize(int s) 
        {
		size = s;
	}

	/**
	 * Returns the identifier of the page from its header.
	 */
	public final int getPageId() 
        {
		return header.getPageId();
	}
	public final int getTxnId() 
        {
            return header.getTxnId();
	}
	public void setTxnId(int txnId) 
        {
            header.setTxnId(txnId);
	}

	public int getPageType() 
        {
		// Returns 0 while no factory has been set.
		return pageFactory == null ? 0 : pageFactory.getPageType();
	}


	/**
	 * Return the page type.
	 */
	public int getType() 
        {
		return header.getType();
	}

	public cacheIPageFactory getPageFactory() 
        {
		return pageFactory;
	}

	public void setPageFactory(cacheIPageFactory f) 
        {
		pageFactory = f;
		header.setPageFactory(pageFactory);
	}

	/**
	 * Returns the version of the page.
	 */
	public byte getVersion() 
        {
		return header.getVersion();
	}

	public void setLsnFile(int fileNum) 
        {
		header.setLsnFile(fileNum);
	}

	public int getLsnFile() 
        {
		return header.getLsnFile();
	}

	public void setLsnOffset(int offset) 
        {
		header.setLsnOffset(offset);
	}

	public int getLsnOffset() 
        {
		return header.getLsnOffset();
	}

	public LogPosition getLsn() 
        {
		return new LogPosition(header.getLsnFile(), header.getLsnOffset());
	}

	// only update the lsn if it is greater than the header value
	public void updateLsn(LogPosition lsn) 
        {
		LogPosition headerLSN = new LogPosition(getLsnFile(), getLsnOffset());
	
		// The stored LSN only moves forward. Equal or older positions are ignored.
		if (lsn.compareTo(headerLSN) > 0) 
                {
			setLsnFile(lsn.getFileNo());
			setLsnOffset(lsn.getOffset());
		}
	}

	/**
	 * Returns the latch that gates access to this page.
	 */
	public final Latch getReadLatch() 
        {
		return readLatch;
	}

        public Latch getWriteLatch()
        {
                return writeLatch;
        }

	/**
	 * Increment the reference count.
	 */
	synchronized void incRef() throws dbexcpException 
        {
		++refCount;
		checkRefCount();
	}


	/**
	 * Decrement the reference count. 
	 */
	synchronized void decRef() throws dbexcpException 
        {
		// Going below zero throws 50009, but the count has already been decremented and stays
		// negative.
		--refCount;
		checkRefCount();
	}

	/**
	 * Returns the reference count. If the count is zero then 
	 * the page can be released...
	 */
	public synchronized int getRefCount() 
        {
		return refCount;
	}

	/**
	 * Sets the reference count.
	 */
	public synchronized void setRefCount(int n) 
        {
		refCount = n;
	}

	/**
	 * Returns <code>true</code> if the refCount == 0 and the WAL manager
	 * reports this page as flushed, so it can be evicted from cache.
	 */
	public boolean isEvictable() 
        {
		WalManager wm = databaseManager.getDatabaseManager().getDatabase(getDbid2()).
                        getWalManager();
                
                // A page is evictable only when nothing references it and the WAL manager reports
                // it flushed.
                return refCount == 0 && wm.isPageFlushed(this);
	}

	/**
	 * Returns <code>true</code> if this page has been flushed to WAL
	 */
	public boolean isFlushable() 
        {
                WalManager wm = databaseManager.getDatabaseManager().getDatabase(getDbid2()).
                        getWalManager();
                return wm.isPageFlushed(this);
	}

	/**
	 * This page is already marked to be written later
	 */ 
	public void markPendingWrite() 
        {
		// The write is carried out by the next releaseLatch call.
		pendingWrite = true;
	}

	public String toString() 
	{
	
		String result = header
                        + "PageId: " + String.valueOf(getPageId())
                        + ", size: " + String.valueOf(size)
                        + ", refcount: " + String.valueOf(refCount);
		
                return result;
		
	}

	/**
	 * This will ensure the reference count on the object does not fall
	 * below zero. If the refCount does fall below zero this method
	 * will throw an exception.
	 */
	public void checkRefCount() throws dbexcpException 
        {
		if (refCount < 0) 
                {
			throw new dbexcpException(50009);
		}
	}

  	public void clearLatches() 
        {
		// After this call, header accessors throw NullPointerException and the latch getters
		// return null.
		header = null;
		readLatch = null;
		writeLatch = null;
	}

	/**
	 * Wraps the internal byte[] in a new buffer positioned past the header.
	 */
	protected ValueBuffer toBuffer() throws dbexcpException 
        {
		// The returned buffer starts past the 18-byte header, so callers see only the payload.
		ValueBuffer result = new ValueBuffer(data);
		result.skip(PageHeader.getHeaderSize());
                return result;
	}

	public void afterLoad() throws dbexcpException 
        {

	}


	public void releaseData() 
        {
		// The array goes back to the pool and may be handed out again, so data must not be used
		// after this call.
		BufferPool.release(data);
		data = null;
	}

	/**
	 * Allocate a block of memory based on the size in K passed in.
	 */
	private void allocate(int s) throws dbexcpException 
        {
		refCount = 0;

		// s is in K, so 4 gives 4096 bytes. 0 means the database's default page size, which is
		// already in bytes.
		if (s == 0) 
                {
			size = sessionManager.getCurrentDatabase().getDefaultPageSize();
		} 
                else 
                {
			size = s * 1024;
		}
	
		data = BufferPool.allocate(size);
		// The array is cleared because a pooled array may still hold an earlier page's bytes.
		ValueBuffer.clearArray(data);

		// These values exist only in the header object. The bytes in data stay zero until
		// serialize(MODE_WRITE).
		header = new PageHeader(data, 0);
		header.setPageId(0);
		header.setTxnId(0);
		header.setVersion((byte) 1);
	}

	/**
	 * Attach the passed <code>byte[]</code> to this page as the page data.
	 * This arrangement permits any <code>byte[]</code> to be accessed by
	 * buffer classes. Be careful using this method as no integrity checks 
	 * are made.
	 */
	private void attach(byte temp[]) throws dbexcpException 
        {
		refCount = 0;
		// size follows the array length, not a configured page size.
		size = temp.length;
		data = temp;
		header = new PageHeader(data, 0);
                
		serialize(Cacheable.MODE_READ);
	}
      
        /**
        * Look up the file id of the file that holds the given page.
        */
        private int lookupFileId( int pageId ) 
        {
                return sessionManager.getCurrentDatabase().getFileIdMapManager().getFileId(new PageAddress(pageId).getFileKey());
        }
}
