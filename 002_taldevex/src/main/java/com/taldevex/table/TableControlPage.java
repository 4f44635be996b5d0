/*
 * Manages the page that heads one table's page chain. A TableControlPageHeader, read from the
 * start of this page's data buffer, records the extent (key page) chain head, the lob page chain
 * head, page and row counters, a write counter and two maps. Each header change calls markDirty
 * first, and structural changes are logged through ControlPageLog with a small code. Chain heads
 * are created under the header monitor inside a transaction top action, while addNewPage latches
 * this page before appending a data page after the current last page. syncPage with cursor 0
 * reloads the header and rebuilds rangeIndex, which splitRangeAt relies on.
 */
package com.taldevex.table;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.cache.cacheManager;
import com.taldevex.check.Verifier;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.Describable;
import com.taldevex.dpage.DataPage;
import com.taldevex.datatype.ColumnType;
import com.taldevex.lob.LobPage;
import com.taldevex.lob.LobPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.SpaceManager;
import com.taldevex.transxn.transxnManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Control page that heads the page chain of a single table.
 */
public class TableControlPage
	extends DataPage
	implements Describable, TableControl {

	private TableControlPageHeader header = null;
	/**
	 * Parsed form of the header's extent map. It is built by initRangeIndex from syncPage or
	 * setExtentMap and used by splitRangeAt, so it stays null until one of those runs with a map.
	 */
	private ColumnType rangeIndex = null;

	private static TableDataPageFactory pageFactory =
		new TableDataPageFactory();
	private static KeyPageFactory keyPageFactory =
		new KeyPageFactory();
	private static LobPageFactory lobPageFactory =
		new LobPageFactory();

	public TableControlPage(int pageId) throws dbexcpException {
		super(pageId);
		// Calls the parent's getDataBuffer directly because this class's override advances past
		// the header, and the header must be read from the start of the data.
		BufferPage b = super.getDataBuffer();
		header = new TableControlPageHeader(b);
	}

	public int getExtentPageChain() {
		return header.getExtentPageChain();
	}

	public int getLobPageChain() {
		return header.getLobPageChain();
	}

	public void resetHeader() throws dbexcpException {
		markDirty();
		header.reset();
	}

	public void syncPage(int cursor) throws dbexcpException {
		super.syncPage(cursor);
		header.sync(cursor);
		// The range index is rebuilt only on a read (cursor 0), and only when the extent map is
		// present with nonzero length; otherwise the previous rangeIndex is kept.
		if (cursor == 0
			&& !header.getExtentMap().isEmpty()
			&& header.getExtentMap().length() != 0)
			initRangeIndex(header.getExtentMap());
	}

	public void releaseExtents() throws dbexcpException {
		// A chain head of 0 means no extent page exists, so there is nothing to release.
		if (getExtentPageChain() == 0)
			return;

		KeyPage keyPage =
			TablePageLoader.loadKeyPage(getExtentPageChain());
		// The page that fetchCurrent returns from this handle becomes the new chain head. The head
		// page is released first, so only the clone and the fetched page remain to release at the
		// end.
		KeyPage clone = (KeyPage) keyPage.loadPrevPage(
				new KeyPageFactory());
		keyPage.release();
		KeyPage lkey = (KeyPage) clone.fetchCurrent();
		markDirty();
		int pageId = lkey.getPageId();
		header.setExtentPageChain(pageId);
		// Log code 3 is the same one used when getOrCreateExtentPage sets a new extent chain head.
		new ControlPageLog().write(
				this,
				(byte) 3,
				pageId);
		clone.release();
		lkey.release();
	}

	public String toString() {
		return new StringBuffer()
			.append("\n\t")
			.append("TABLE CONTROL PAGE")
			.append(": ")
			.append("PageId=").append(getPageId())
			.append("\n\t\t")
			.append(header)
			.toString();
	}

	public void dispose() {
		header = null;
		super.dispose();
	}

	public BufferPage serializeHeader(BufferPage lobMap)
		throws dbexcpException {
		// Writes the header fields into the header buffer before the counters are captured. It
		// then writes the counters and, when lobMap is given, the header's current lob map as a
		// length followed by its bytes; loadHeader reads this same layout back. With no lobMap the
		// result is 8 bytes, and loadHeader then finds nothing remaining and keeps the lob map.
		header.sync(1);
		ByteArrayOutputStream out = new ByteArrayOutputStream(200);
		DataOutputStream dout = new DataOutputStream(out);
		try {
			dout.writeInt(header.getNumberOfPages());
			dout.writeInt(header.getNumberOfRows());
			if (lobMap != null) {
				dout.writeInt(header.getLobMap().length());
				dout.write(header.getLobMap().getBytes());
			}
			dout.flush();
		}
		catch (IOException e) {
			throw new dbexcpException(
				25419,
				e.getMessage());
		}
		BufferPage result = new BufferPage(out.toByteArray());
		// The returned buffer holds the values from before this reset, which sets pages to 1 and
		// rows to 0 and installs lobMap; both buffers go into one log record with code 8.
		initHeader(lobMap);
		new ControlPageLog().writeBuffers(
			this,
			(byte) 8,
			result,
			lobMap);
		return result;
	}

	void initHeader(BufferPage lobMap) {
		header.setNumberOfPages(1); // number of pages
		header.setNumberOfRows(0); // number of rows
		if (lobMap != null)
			header.setLobMap(lobMap);
	}

	void loadHeader(BufferPage buffer) throws dbexcpException {
		// Expects the layout from serializeHeader: two ints, then an optional length-prefixed lob
		// map when any bytes are left.
		BufferReader in = new BufferReader(buffer);
		header.setNumberOfPages(in.readInt());
		header.setNumberOfRows(in.readInt());
		int len = in.remaining();
		if (len > 0) {
			int len2 = in.readInt();
			header.setLobMap(in.readBytes(len2));
		}
	}

	void addNewPage(TableDataPage p, boolean newTrx)
		throws dbexcpException {
		// Loops only to retry when the current last page could not be latched; every other path
		// returns after one pass. The finally block drops that pass's latches and page before the
		// retry.
		boolean topAction = false;
		while (true) {
			TableDataPage last = null;
			boolean locked = false;
			boolean latched = false;

			try {
				latch((byte) 2);
				latched = true;

				// When the caller passed the page it saw as last, the control page's prev link
				// must still name it; otherwise another caller already appended and there is
				// nothing to do.
				if (p != null && getPrevLink() != p.getPageId())
					return; // some one else did it

				last = p;
				if (last == null) {
					// The control page's prev link names the last data page, so loadPrevPage
					// fetches the tail; tryLatch avoids blocking while this page is latched.
					last = (TableDataPage) loadPrevPage(pageFactory);
					locked = last.tryLatch((byte) 2);
					if (!locked)
						continue; // retry with the current last page
				}

				// The last page should link forward to this control page; when it does not, the
				// chain is checked one step further instead of appending.
				if (last.getNextLink() != getPageId()) {
					// don't use clone - clone link is not reliable
					DataPage chk = last.loadNextPage(new TableDataPageFactory());
					try {
						// Only one shape is repaired: the page after last links back to last and
						// on to this control page. That page is then the true tail, so the prev
						// link is moved to it in its own top action and written out at once; any
						// other shape raises 25033.
						if (chk.getNextLink() != getPageId()
							|| chk.getPrevLink() != last.getPageId()) {
							throw new dbexcpException(
								25033,
								"tableControlPage.addNewPage: last page exception");
						}
						String str =
							"Warning: fix tableControlPage.addNewPage error - last page exception."
								+ " cp: "
								+ getPageId()
								+ " prev: "
								+ getPrevLink()
								+ " last: "
								+ last.getNextLink();
						transxnManager.getTxnManager().setTopAction();
						setPrevLink(chk.getPageId());
						transxnManager.getTxnManager().endTopAction();
						cacheManager.getCacheManager().forceWrite(this);
						sessionManager.printErrorInfo(str);
					}
					finally {
						chk.release();
					}
					return;
				}

				// newTrx wraps the append and the counter change in a top action, which the
				// finally block ends.
				if (newTrx) {
					transxnManager.getTxnManager().setTopAction();
					topAction = true;
				}

				TableDataPage page = (TableDataPage) last.appendPage(pageFactory);
				page.format();
				page.release();
				// Counts the appended page in numberOfPages and logs code 2 with the increment 1.
				growExtentChain(1);
				new ControlPageLog().write(
					this,
					(byte) 2,
					1);
			}
			finally {
				// Release order: end the top action, drop the latch on last, release last only if
				// this method loaded it, then unlatch the control page.
				if (topAction)
					transxnManager.getTxnManager().endTopAction();
				if (locked)
					last.unlatch();
				if (last != null && last != p)
					last.release();
				if (latched)
					unlatch();
			}
			return;
		}
	}
	void growExtentChain(int inc) throws dbexcpException {
		// Increments numberOfPages; growLobChain below increments numberOfRows in the same way.
		markDirty();
		header.setNumberOfPages(header.getNumberOfPages() + inc);
	}

	void growLobChain(int inc) throws dbexcpException {
		markDirty();
		header.setNumberOfRows(header.getNumberOfRows() + inc);
	}


	KeyPage getOrCreateExtentPage() throws dbexcpException {
		// Synchronizing on the header keeps two callers from both seeing a 0 chain and allocating
		// two head pages.
		synchronized (header) {
			KeyPage koentry = null;
			try {
				int epno = header.getExtentPageChain();
				if (epno == 0) {
					transxnManager.getTxnManager().setTopAction();
					// The new extent page is allocated with this control page's id, and the header
					// change is logged with code 3 inside the same top action.
					KeyPage newPage = (KeyPage) SpaceManager.allocatePage(keyPageFactory, getPageId(), true);
					markDirty();
					header.setExtentPageChain(newPage.getPageId());
					new ControlPageLog().write(
							this, (byte) 3,
							newPage.getPageId());
					transxnManager.getTxnManager().endTopAction();
					epno = newPage.getPageId();
					newPage.release();
				}


				// The loaded head page is latched and asked for its current page, then unlatched
				// and released in finally; callers receive only the result of fetchCurrent.
				koentry = TablePageLoader.loadKeyPage(epno);

				koentry.latch((byte) 2);
				return (KeyPage) koentry.fetchCurrent();
			}

			finally {
				if (koentry != null)
					koentry.unlatchAndRelease();
			}
		}
	}


	void setExtentLocked(boolean cond) throws dbexcpException {
		int epno = header.getExtentPageChain();
		// Without an extent chain there is no page to lock or unlock.
		if (epno == 0)
			return;
		KeyPage epage = TablePageLoader.loadKeyPage(epno);
		if (cond)
			epage.lock();
		else
			epage.unlock();
		epage.release();
	}


	public LobPage getOrCreateLobPage() throws dbexcpException {
		synchronized (header) {
			int rno = header.getLobPageChain();
			boolean hdrlatched = false;
			LobPage lpage = null;
			try {
				if (rno == 0) {
					// Unlike getOrCreateExtentPage, creating the lob head also latches this
					// control page (mode 2) until the finally block.
					latch((byte) 2);
					hdrlatched = true;
					// new lob page
					transxnManager.getTxnManager().setTopAction();
					LobPage newPage = (LobPage) SpaceManager.allocatePage(
							lobPageFactory, 0, false);
					markDirty();
					header.setLobPageChain(newPage.getPageId());
					new ControlPageLog().write(
							this,
							(byte) 4,
							newPage.getPageId());
					transxnManager.getTxnManager().endTopAction();
					rno = newPage.getPageId();
					newPage.release();
				}
				lpage = TablePageLoader.loadLobPage(rno);
				lpage.latch((byte) 2);
				return (LobPage) lpage.fetchCurrent();
			}

			finally {
				if (hdrlatched)
					unlatch();
				if (lpage != null)
					lpage.unlatchAndRelease();
			}
		}
	}

	/**
	 * Allocates a new lob page, passing rno to the space manager, and stores the new page's id,
	 * not rno, as the lob chain head; no top action is opened here.
	 */
	public void setLobPageChain(int rno) throws dbexcpException {
		LobPage lpage = (LobPage) SpaceManager.allocatePage(
				lobPageFactory, rno, false);
		markDirty();
		header.setLobPageChain(lpage.getPageId());
		new ControlPageLog().write(
				this,
				(byte) 4,
				lpage.getPageId());
		lpage.release();
	}


	void setLobLocked(boolean cond) throws dbexcpException {
		int rno = header.getLobPageChain();
		if (rno == 0)
			return;

		LobPage lpage = TablePageLoader.loadLobPage(rno);
		if (cond)
			lpage.lock();
		else
			lpage.unlock();
		lpage.release();
	}

	int getLinkNext() {
		return getNextLink();
	}

	int getLinkPrev() {
		return getPrevLink();
	}

	public int getNumberOfPages() {
		return header.getNumberOfPages();
	}

	public int getNumberOfRows() {
		return header.getNumberOfRows();
	}

	int getWriteOpCounter() {
		return header.getWriteOpCounter();
	}

	void incrementWriteOpCounter() throws dbexcpException {
		markDirty();
		header.setWriteOpCounter(header.getWriteOpCounter() + 1);
	}

	public void resetWriteOpCounter() throws dbexcpException {
		markDirty();
		header.setWriteOpCounter(0);
	}

	public void setExtentPageChain(int val) throws dbexcpException {
		markDirty();
		header.setExtentPageChain(val);
	}

	/**
	 * Writes count into the lob page chain field, the same field that setLobPageChain and
	 * getOrCreateLobPage set.
	 */
	public void setLobPageCount(int count) throws dbexcpException {
		markDirty();
		header.setLobPageChain(count);
	}

	void setLobMap(BufferPage rmap) throws dbexcpException {
		markDirty();
		header.setLobMap(rmap);
	}

	void setExtentMap(BufferPage map) throws dbexcpException {
		markDirty();
		header.setExtentMap(map);
		// Rebuilding rangeIndex here keeps it in step with the new extent map.
		initRangeIndex(map);
	}

	void resetTableControlPage() throws dbexcpException {
		markDirty();
		header.reset();
		// The header reset sets numberOfPages to 1, matching the single data page appended and
		// formatted here.
		TableDataPage p = (TableDataPage) appendPage(pageFactory);
		p.format();
		p.release();
	}

	// split with the help of rangeIndex
	ColumnType splitRangeAt(int position) throws dbexcpException {
		// Needs rangeIndex from syncPage or setExtentMap. Moves the shared rangeIndex to position
		// and merges a fresh copy of the current lob map with it into a new fixed map at the same
		// position. The result is stored as the lob map.
		rangeIndex.setPosition(position);
		ColumnType oldmap = newRangeFromHeader();
		oldmap.setPosition(position);

		ColumnType firstmap = new ColumnType();
		firstmap.setFixed(true);
		firstmap.setPosition(position);

		firstmap.merge(oldmap, rangeIndex);
		setLobMap(firstmap.toBuffer());
		return firstmap;
	}

	boolean tryInsertRange(ColumnType newmap, boolean split) throws dbexcpException {
		// With split set, the current lob map must not compare greater than newmap, or nothing is
		// stored and false is returned; without split the map is always replaced.
		if (split) {
			ColumnType oldmap = newRangeFromHeader();
			if (oldmap.compareTo(newmap) > 0)
				return false;
		}

		setLobMap(newmap.toBuffer());
		return true;
	}
	
	protected BufferPage getDataBuffer() throws dbexcpException {
		// Callers of this override get the buffer advanced by the 20-byte header size, so the
		// header area is not part of their data.
		Verifier.verify();
		BufferPage b = super.getDataBuffer();
		b.advance(TableControlPageHeader.getHeaderSize());
		return b;
	}
	
	private cacheManager getCache() {
		return cacheManager.getCacheManager();
	}

	private void initRangeIndex(BufferPage extentMap) throws dbexcpException {
		// Each call builds a new ColumnType from the map and marks it fixed.
		rangeIndex = new ColumnType();
		rangeIndex.load(extentMap);
		rangeIndex.setFixed(true);
	}

	private ColumnType newRangeFromHeader() throws dbexcpException {
		// Returns a new fixed ColumnType loaded from the current lob map on each call, so
		// repositioning it leaves rangeIndex alone.
		ColumnType newmap = new ColumnType();
		newmap.load(header.getLobMap());
		newmap.setFixed(true);
		return newmap;
	}

}
