package com.taldevex.dpage;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.SpaceLogRecord;
import com.taldevex.spmgr.SpaceManager;

/**
*	A page that keeps references to the previous and next pages.
*
*/
public class DataPage extends CachePage
{
	/**
	 * These are page ids, stored as the first 8 bytes of the page: previous first, then next.
	 */
	private int previousPage;
	private int nextPage;

	private ByteStream pageData;
	/**
	 * This covers the page after the 8 link bytes. resetSpare clears this area and leaves the
	 * links alone.
	 */
	private ByteStream spareBuffer = null;
	// previous and next page ids
	private static final int headerLength = 8;

	/**
	 * The reader is reused across reads and re-pointed at pageData each time, instead of being
	 * rebuilt.
	 */
	private BufferReader pageReader;  // cached reader
	private BufferWriter pageWriter;

	/**
   	 * Create a new <code>DataPage</code> instance.
	 * @param pageId is the partial page id,
	 * @param createMode set to true if new page is created.
	*/
	public DataPage(int pageId, boolean createMode)
		throws dbexcpException
	{
		super(pageId, createMode);
		initBuffers();
	}

	/** Create a new <code>DataPage</code> instance.
	 * @param pageId is the partial page Id
	 */
	public DataPage(int pageId)
		throws dbexcpException
	{
		super(pageId);
		initBuffers();
	}

	/**
	 * Get the next page in the sequence.
	 * @return DataPage for the next page in the sequence
	 */
	public DataPage getNextPage() throws dbexcpException
	{
		// The lookup uses this page's own factory, so the page it returns is made by the same
		// factory type.
		return fetchPage(getPageFactory());
	}

	public DataPage fetchPage(cacheIPageFactory fact)
		throws dbexcpException
	{
		return pageManager().allocateAfter(this, fact);
	}

	public void resetSpare()
	{
		spareBuffer.clearToZero();
	}

	public void logInsert() throws dbexcpException
	{
		SpaceManager mgr = pageManager();
		mgr.freePage(this);
	}

	public void logUpdate() throws dbexcpException
	{
		pageManager().retirePage(this);
	}

	public void logDelete() throws dbexcpException
	{
		pageManager().freeOwnPage(this);
	}

	public void linkAfter(DataPage other) throws dbexcpException
	{
		SpaceManager mgr = pageManager();

		mgr.linkPages(this, other);
	}

	public void logRemove() throws dbexcpException
	{
		pageManager().detachPage(this);
	}

	public void linkBefore(DataPage other) throws dbexcpException
	{
		SpaceManager mgr = pageManager();

		mgr.unlinkPage(this, other);
	}

	public void unlink(DataPage other) throws dbexcpException
	{
		pageManager().replacePage(other, this);
	}

	public DataPage fetchNext(cacheIPageFactory fact)
		throws dbexcpException
	{
		cacheManager mgr = cacheManager.getCacheManager();
		// The stored id is used as it is. A page whose next is itself, as a fresh PageZero is,
		// returns itself.
		return (DataPage) mgr.getPage(getNext(), fact);
	}

	public int getNext()
	{
		return nextPage;
	}

	public DataPage fetchPrevious(cacheIPageFactory fact)
		throws dbexcpException
	{
		cacheManager mgr = cacheManager.getCacheManager();
		return (DataPage) mgr.getPage(getPrevious(), fact);
	}

	public int getPrevious()
	{
		return previousPage;
	}

	public void setLinks(int previous, int next)
	{
		this.previousPage = previous;
		this.nextPage = next;
	}

	public void allocate(int next)
	{
		this.nextPage = next;
	}

	public void lookupFileId(int next)
		throws dbexcpException
	{
		// prepareModify runs before the field changes. The old value is kept so the log record
		// carries both the old and the new value.
		prepareModify();
		int oldValue = nextPage;
		allocate(next);

		// Tag 1 marks a next-page change, matching the tag that applyUpdate replays.
		new SpaceLogRecord().logByteUpdate(this, (byte) 1, oldValue, next);
	}

	public void setPrevious(int previous)
	{
		previousPage = previous;
	}

	public void updatePrevious(int previous)
		throws dbexcpException
	{
		prepareModify();
		int oldValue = previousPage;
		setPrevious(previous);

		// Tag 2 marks a previous-page change, matching applyUpdate.
		new SpaceLogRecord().logByteUpdate(this, (byte) 2, oldValue, previous);
	}

	public void updateLinks(int previous, int next)
		throws dbexcpException
	{
		prepareModify();
		int oldPrevious = previousPage;
		int oldNext = nextPage;

		setPrevious(previous);
		allocate(next);

		// Both links go into one record: tag 2 for previous, tag 1 for next.
		new SpaceLogRecord().logTwoByteUpdate(this, (byte) 2,
												oldPrevious, previous,
												(byte) 1,
												oldNext, next);
	}

	/**
	 * Static method use to get the correct DataPage
	 * based on partial id.
	 **/
	public static DataPage fetch(int partialId)
		throws dbexcpException
	{
		cacheManager cache = cacheManager.getCacheManager();
		return (DataPage) cache.getPage(partialId, new LinkedPageFactory());
	}

	/**
	 * Apply a logged link change: tag 1 sets the next page,
	 * tag 2 sets the previous page.
	 */
	public static void applyUpdate(DataPage linkedPage,
								   byte tag, int newValue)
		throws dbexcpException
	{
		// prepareModify runs even for an unknown tag. Such a tag changes nothing.
		linkedPage.prepareModify();

		switch (tag)
		{
			case 1:
				linkedPage.allocate(newValue);
				break;
			case 2:
				linkedPage.setPrevious(newValue);
				break;
		}
	}

    public String toString()
    {
        StringBuffer aBuffer = new StringBuffer();
        aBuffer.append("\tpage id:");
        aBuffer.append(getPageId());
        aBuffer.append("\tnext:");
        aBuffer.append(nextPage);
        aBuffer.append("\tprevious:");
        aBuffer.append(previousPage);
        String s = aBuffer.toString();
        return s;
    }

	/**
	* Serialize the links: 0 reads, 1 writes, 2 clears.
	*/
	public void serialize(int operation)
		throws dbexcpException
	{
		// The base class serializes its part first, then the links are handled.
		super.serialize(operation);
		BufferReader bufReader = null;
		BufferWriter bufWriter = null;
		switch (operation)
		{
			case 0:
				if (pageReader == null)
				{
					pageReader = new BufferReader(pageData);
				}
				else
				{
					pageReader.setBuffer(pageData);
				}
				bufReader = pageReader;
				break;
			case 1:
				bufWriter = new BufferWriter(pageData);
				if (bufWriter == null)
				{
					bufWriter = new BufferWriter(pageData);
				}
				else
				{
					bufWriter.setBuffer(pageData);
				}
				break;
			default:
				break;
		}

		// Operation 2 clears only the area after the link header. previousPage and nextPage keep
		// their values.
		switch (operation)
		{
			case 0:
				previousPage = bufReader.readInt();
				nextPage = bufReader.readInt();
				break;
			case 1:
				bufWriter.reserve(previousPage);
				bufWriter.reserve(nextPage);
				break;
			case 2:
				resetSpare();
				break;
		}
	}

	/**
	* Copy the page data following the link header
	* into the same position of the target array.
	*/
	public void attach(byte[] target)
	{
		// This is the absolute position just past the links. For example, raw offset 16 plus 8
		// copies from byte 24 to the end. target must be at least as long as getData().
		int offset = (pageData.getRawOffset() + headerLength);
		System.arraycopy(getData(), offset, target, offset,
			getData().length - offset);
	}

	/**
	* Create a buffer positioned after the link header.
	*/
	protected ByteStream toBuffer()
		throws dbexcpException
	{
		// Each subclass skips its own header on top of this, so callers start after every header.
		ByteStream buf = super.toBuffer();
		buf.skip(headerLength);
		return buf;
	}

	/**
	* Create the <code>pageData</code> and <code>spareBuffer</code> buffers.
	*/
	private void initBuffers()
		throws dbexcpException
	{
		// This calls super.toBuffer, not toBuffer. It runs during construction, before subclass
		// fields such as PageZero's header exist, and it must start at the link header.
		pageData = super.toBuffer();
		pageData.setLength(headerLength);
		spareBuffer = super.toBuffer();
		spareBuffer.skip(headerLength);
	}

	private SpaceManager pageManager()
		throws dbexcpException
	{
		return SpaceManager.getCurrent();
	}
}
