/*
 * Represents a cached page in a doubly linked chain of pages. Its previous and next page ids are
 * kept in an 8-byte header at the start of its content. seek moves those ids between the fields
 * and the header buffer, so a changed field reaches the page bytes only after seek(1). Link
 * changes go through SpaceManager or through the Logged setters; those setters mark the page dirty
 * and log the old and new values, and applyUpdate replays such a record using the same op codes.
 * Neighbour pages are fetched by id through the cache manager.
 */
package com.taldevex.dpage;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.SpaceLogRecord;
import com.taldevex.spmgr.SpaceManager;

public class DataPage extends CachedPage {

	// page links
	private int prevPageId;
	/**
	 * Both ids live in these fields and reach the header only through seek, where prevPageId
	 * always comes before nextPageId.
	 */
	private int nextPageId;
	
	// header buffer
	private BufferPage buffer;

	// buffer past the header, cleared by release()
	private BufferPage zeroBuffer = null;

	// header size
	private static final int HEADER_SIZE = 8;
	
	// Buffer wrappers used in seek().
	private BufferReader reader;
	private BufferWriter writer;

	public DataPage(int pageId, boolean old) throws dbexcpException {
		super(pageId, old);
		// Runs after the base constructor, so the header window and the content window are both
		// taken from the base content buffer.
		initBuffers();
	}

	public DataPage(int pageId) throws dbexcpException {
		super(pageId);
		initBuffers();
	}

	/**
	 * Fetches this page again through SpaceManager with the factory that made it, and returns
	 * whatever page SpaceManager hands back.
	 */
	public DataPage reloadSelf() throws dbexcpException {
		return fetch(getPageFactory());
	}

	public DataPage fetch(cacheIPageFactory pageFactory) throws dbexcpException {
		SpaceManager mpageManager = getPageManager();
		DataPage returnPage = mpageManager.getPage(this, pageFactory);
		return returnPage;
	}

	public void release() {
		zeroBuffer.clear();
	}

	public void lockPage() throws dbexcpException {
		getPageManager().lockPage(this);
	}

	public void unlockPage() throws dbexcpException {
		getPageManager().unlockPage(this);
	}

	public void freePage() throws dbexcpException {
		getPageManager().freePage(this);
	}
	
	public void linkAfter(DataPage newPage) throws dbexcpException {
		getPageManager().linkAfter(this, newPage);
	}

	public void insertPage() throws dbexcpException {
		getPageManager().insertPage(this);
	}

	public void linkBefore(DataPage newPage) throws dbexcpException {
		getPageManager().linkBefore(this, newPage);
	}

	// Access methods

	public void linkAsPrevious(DataPage newPage) throws dbexcpException {
		// Passes newPage first and this page second, which is the reverse of the argument order
		// used by linkAfter and linkBefore.
		getPageManager().linkAsPrevious(newPage, this);
	}

	public DataPage getNextPage(cacheIPageFactory pageFactory) throws dbexcpException {
		// Resolves the next id through the cache with the given factory; the cast throws
		// ClassCastException if the returned page is not a DataPage.
		return (DataPage) (cacheManager.getCacheManager().getPage(getNextId(), pageFactory));
	}

	public int getNextId() {
		return nextPageId;
	}

	public DataPage getPrevPage(cacheIPageFactory pageFactory) throws dbexcpException {
		return (DataPage) (cacheManager.getCacheManager().getPage(getPrevId(), pageFactory));
	}
	
	public int getPrevId() {
		return prevPageId;
	}

	/**
	 * Sets both ids without marking the page dirty and without logging, unlike setLinksLogged.
	 */
	public void setLinks(int newPrevPage, int newNextPage) {
		this.prevPageId = newPrevPage;
		this.nextPageId = newNextPage;
	}

	public void setNextId(int nextPageId) {
		this.nextPageId = nextPageId;
	}

	public void setNextIdLogged(int i) throws dbexcpException {
		// Marks the page dirty and captures the old id before the change, so the log record
		// carries both the before and after values; op 1 matches the next-id case in applyUpdate.
		markDirty();
		int oldNextPageId = this.nextPageId;
		setNextId(i);
		SpaceLogRecord spaceLogRecord = new SpaceLogRecord();
		spaceLogRecord.logRecordUpdate(this, (byte) 1, oldNextPageId, i);
	}

	public void setPrevId(int prevPageId) {
		this.prevPageId = prevPageId;
	}
	
	public void setPrevIdLogged(int i) throws dbexcpException {
		markDirty();
		int oldPrevPageId = this.prevPageId;
		setPrevId(i);
		SpaceLogRecord spaceLogRecord = new SpaceLogRecord();
		spaceLogRecord.logRecordUpdate(this, (byte) 2, oldPrevPageId, i);
	}

	public void setLinksLogged(int prevId, int nextId) throws dbexcpException {
		markDirty();
		int oldPrevPageId = this.prevPageId;
		int oldNextPageId = this.nextPageId;
		setPrevId(prevId);
		setNextId(nextId);
		SpaceLogRecord spaceLogRecord = new SpaceLogRecord();
		// Logs both changes in one record, the previous id as op 2 first and then the next id as
		// op 1; for example, changing links 3/7 to 4/9 records 3 to 4 and 7 to 9.
		spaceLogRecord.logTwoRecordUpdate(this, (byte) 2, oldPrevPageId, prevId, (byte) 1, oldNextPageId, nextId);
	}

	public static DataPage fetchById(int pageId) throws dbexcpException {
		cacheManager manager = cacheManager.getCacheManager();
		DataPage dataPage = (DataPage) (manager.getPage(pageId, new DataPageFactory()));
		return dataPage;
	}

	/**
	* Applies a logged link change: op 1 sets the next id, op 2 the previous id.
	**/
	public static void applyUpdate(DataPage dataPage, byte op, int afterValue) throws dbexcpException {
		// An op other than 1 or 2 only marks the page dirty and changes no link.
		dataPage.markDirty();
		switch (op) {
			case 1 :
				dataPage.setNextId(afterValue);
				break;
			case 2 :
				dataPage.setPrevId(afterValue);
				break;
		}
	}
	
	public String toString() {
		return new StringBuffer().append("\tpage id:").append(getPageId()).append("\tnext:").append(nextPageId).append("\tprevious:").append(prevPageId).toString();
	}

	/////////////////////////////////////////////////////////////////
	// Seek methods to set up serialization in/out of own buffer.
	/////////////////////////////////////////////////////////////////

	// 0 reads the links from the buffer, 1 writes them, 2 clears the content
	public void seek(int whichOp) throws dbexcpException {
		
		// The base page handles its own part first. Then op 0 reads prev and then next from the
		// header, and op 1 writes them in that same order, so reads and writes stay aligned.
		super.seek(whichOp);
		switch (whichOp) {
			case 0 :
				if (reader == null) {
					reader = new BufferReader(buffer);
				} else {
					reader.setBuffer(buffer);
				}
				prevPageId = reader.readInt();
				nextPageId = reader.readInt();
				break;
			case 1 :

				BufferWriter writer = new BufferWriter(buffer);

				if (writer == null) {
					writer = new BufferWriter(buffer);
				} else {
					writer.setBuffer(buffer);
				}
				writer.writeInt(prevPageId);
				writer.writeInt(nextPageId);
				break;
			case 2 :
				// Op 2 leaves the link fields and the header untouched and clears only the bytes
				// past the header.
				release();
				break;
		}

	}

	public void copyContent(byte[] bpage_buffer) {

		// Copies from just past the link header to the end of the page data, into the same offset
		// of the target, so the target's header bytes are left intact; with base offset 0 and 4096
		// bytes of data, bytes 8 to 4095 (4088 bytes) are copied.
		int offset = buffer.getBaseOffset() + HEADER_SIZE;

		System.arraycopy(getData(), offset, bpage_buffer, offset, getData().length - offset);

	}

	// reserve the header in the content buffer
	protected BufferPage getContentBuffer() throws dbexcpException {

		BufferPage pgBuffer = super.getContentBuffer();
		// Every caller of the content buffer, subclasses included, starts past the 8 link bytes
		// and so cannot overwrite the links.
		pgBuffer.advance(HEADER_SIZE);

		return pgBuffer;
	}


	protected void copyFrom(DataPage other) {

		super.copyPageFrom(other);
		// Takes over the other page's header window and content window in place of the ones built
		// by this page's constructor.
		buffer = other.buffer;
		zeroBuffer = other.zeroBuffer;

	}

	private void initBuffers() throws dbexcpException {

		// Uses the base content buffer rather than the override, so the header window covers the
		// first 8 content bytes and zeroBuffer starts right after them.
		buffer = super.getContentBuffer();
		buffer.setLength(HEADER_SIZE);

		zeroBuffer = super.getContentBuffer();
		zeroBuffer.advance(HEADER_SIZE);
	}

	private SpaceManager getPageManager() throws dbexcpException {
		return SpaceManager.getSpaceManager();
	}
}
