/*
 * Holds a row address as a page id and a slot, and mirrors both into a BufferPage. The page id is
 * stored as an int at offset 0 and the slot as a short at offset 4. The setters keep the fields
 * and the buffer in step, and the buffer constructor rebuilds a pointer from such a buffer.
 */
package com.taldevex.table;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.Describable;

/**
 * Stores the information needed to get a handle to a row.
 *
 */
public class RowPointer implements Describable {
	private BufferPage buffer = null;
	private int pageId = 0;
	private int slot = 0;

	/**
	 * Leaves the buffer null and both fields 0; setBuffer supplies a buffer afterwards.
	 */
	public RowPointer() throws dbexcpException {
	}

	public RowPointer(int pageId, int slot) throws dbexcpException {
		this.pageId = pageId;
		this.slot = slot;
		buffer = new BufferPage(new byte[getSize()]);
		buffer.putInt(0, this.pageId);
		buffer.putShort(4, (short) this.slot);
	}

	public RowPointer(BufferPage buffer) throws dbexcpException {
		this.pageId = buffer.getInt(0);
		this.slot = buffer.getShort(4);
		this.buffer = buffer;
	}

	/**
	 * Compares only the page id and slot, not the buffers, so two pointers built separately for
	 * the same row match.
	 */
	public boolean sameAs(RowPointer other) {
		return (this.pageId == other.getPageId()
			&& this.slot == other.getSlot());
	}

	public final BufferPage getBuffer() {
		return buffer;
	}
	public final int getPageId() {
		return pageId;
	}
	public final int getSlot() {
		return slot;
	}
	public final int getSize() {
		return (4 + BufferPage.sizeOf((short) getSlot()));
	}
	public final int getFlagsSize() {
		return 5;
	}
	public final int getPrefixSize() {
		return 6;
	}
	public void setPageId(int pageId) {
		this.pageId = pageId;
		buffer.putInt(0, this.pageId);
	}
	public void setSlot(int slot) {
		this.slot = slot;
		buffer.putShort(4, (short) this.slot);
	}
	public void setBuffer(BufferPage buffer) {
		this.buffer = buffer;
	}

}
