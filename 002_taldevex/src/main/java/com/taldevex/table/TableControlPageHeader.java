/*
 * Keeps the table control page header fields in plain fields and moves them to and from a
 * BufferPage only through sync. Op 0 reads five ints and then the extent and lob maps in a fixed
 * order, op 1 writes them in the same order, and op 2 resets them. The setters never touch the
 * buffer, so a change reaches it only on the next sync(1), and a sync(0) in between discards it.
 */
package com.taldevex.table;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.PageSerializable;
import com.taldevex.cache.FileConstants;
import com.taldevex.dbexcp.dbexcpException;

class TableControlPageHeader implements PageSerializable, FileConstants {

	/**
	 * Equals the five 4-byte ints that sync handles first; TableControlPage.getDataBuffer skips
	 * this many bytes.
	 */
	private static final int headerSize = 20;

	private BufferPage buffer;

	private int extentPageChain;

	private int lobPageChain;

	private int numberOfPages;
	private int numberOfRows;
	private int writeOpCounter;
	
	private BufferPage extentMap;
	private BufferPage lobMap;

	public TableControlPageHeader(byte[] data, int offset)
		throws dbexcpException {
		buffer = new BufferPage(data, offset, headerSize);
	}

	public TableControlPageHeader(BufferPage buffer)
		throws dbexcpException {
		// Keeps buffer.copy() rather than the caller's buffer object.
		this.buffer = buffer.copy();
	}

	public int getExtentPageChain() {
		return extentPageChain;
	}

	public void setExtentPageChain(int val) {
		extentPageChain = val;
	}

	public int getLobPageChain() {
		return lobPageChain;
	}

	public void setLobPageChain(int val) {
		lobPageChain = val;
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(int val) {
		numberOfPages = val;
	}

	public int getNumberOfRows() {
		return numberOfRows;
	}

	public void setNumberOfRows(int val) {
		numberOfRows = val;
	}

	public int getWriteOpCounter() {
		return writeOpCounter;
	}

	public void setWriteOpCounter(int val) {
		writeOpCounter = val;
	}

	public BufferPage getExtentMap() {
		return extentMap;
	}

	public void setExtentMap(BufferPage rmap) {
		extentMap = rmap;
	}

	public BufferPage getLobMap() {
		return lobMap;
	}

	public void setLobMap(BufferPage rmap) {
		lobMap = rmap;
	}


	public static int getHeaderSize() {
		return headerSize;
	}

	public void reset() throws dbexcpException {
		extentPageChain = 0;
		lobPageChain = 0;
		// A reset table counts one page, its first data page, and starts both maps empty rather
		// than null.
		numberOfPages = 1;
		numberOfRows = 0;
		writeOpCounter = 0;
		extentMap = BufferPage.empty();
		lobMap = BufferPage.empty();
	}

	public String toString() {
		String s = "tableControlPageHdr(";
		s = s + "ExtentPageChain=" + extentPageChain;
		s = s + ", LobPageChain=" + lobPageChain;
		s = s + ", NumberOfPages=" + numberOfPages;
		s = s + ", NumberOfRows=" + numberOfRows;
		s = s + ", WriteOpCounter=" + writeOpCounter;
		s = s + ")";
		return s;
	}

	// 0 reads the header from the buffer, 1 writes it, 2 resets it
	public void sync(int op) throws dbexcpException {
		// Any op other than 0, 1 or 2 is ignored.
		switch (op) {
			case 0 :
				BufferReader in = new BufferReader(buffer);
				extentPageChain = in.readInt();
				lobPageChain = in.readInt();
				numberOfPages = in.readInt();
				numberOfRows = in.readInt();
				writeOpCounter = in.readInt();
				extentMap = in.readBuffer();
				lobMap = in.readBuffer();
				break;
			case 1 :
				BufferWriter out = new BufferWriter(buffer);
				out.writeInt(extentPageChain);
				out.writeInt(lobPageChain);
				out.writeInt(numberOfPages);
				out.writeInt(numberOfRows);
				out.writeInt(writeOpCounter);
				out.writeBuffer(extentMap);
				out.writeBuffer(lobMap);
				break;
			case 2 :
				reset();
				break;
			default:
				;
		}
	}
	public void copyFrom(TableControlPageHeader copy) {
		// Shares the other header's buffer object; the cached fields keep their values until
		// sync(0).
		buffer = copy.buffer;
	}
}
