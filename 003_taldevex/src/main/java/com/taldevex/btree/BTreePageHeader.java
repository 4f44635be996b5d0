package com.taldevex.btree;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.Persistable;
import com.taldevex.cache.Cacheable;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Header of an index page: control page id, page flags and the
 * number of keys.
 */
class BTreePageHeader implements Persistable, Cacheable {

	/**
	 * Map the header onto a part of the given page bytes.
	 *
	 * @param indexPage byte[] backing store from index page
	 * @param base int Offset to the backing store
	 * @exception dbexcpException
	 */
	public BTreePageHeader(byte[] indexPage, int base)
		throws dbexcpException {
		headerBuffer = new ByteStream(indexPage, base, headerSize);
	}

	/**
	 * Map the header onto the start of the given buffer.
	 *
	 * @param indexPage ByteStream backing store from index page
	 * @exception dbexcpException
	 */
	public BTreePageHeader(ByteStream indexPage)
		throws dbexcpException {

		// The clone is cut to headerSize bytes. Fields keep Java defaults until ensureCapacity(0)
		// reads them.
		headerBuffer = indexPage.cloneRange();
		headerBuffer.setLength(headerSize);
	}

	//////////////////////////////  public methods

	public int getControlPageId() {
		return controlPageId;
	}

	public void setControlPageId(int v) {
		controlPageId = v;
	}

	public boolean getEndPageFlag() {
		return endPageFlag;
	}
	public void setEndPageFlag(boolean v) {
		endPageFlag = v;
	}

	public boolean getIncludeDataFlag() {
		return includeDataFlag;
	}
	public void setIncludeDataFlag(boolean v) {
		includeDataFlag = v;
	}

	public boolean getLeafPageFlag() {
		return leafPageFlag;
	}
	public void setLeafPageFlag(boolean v) {
		leafPageFlag = v;
	}

	public boolean getRootPageFlag() {
		return rootPageFlag;
	}
	public void setRootPageFlag(boolean v) {
		rootPageFlag = v;
	}

	public boolean getTreeModFlag() {
		return treeModFlag;
	}
	public void setTreeModFlag(boolean v) {
		treeModFlag = v;
	}

	/**
	 * Stored as a short, so the count ranges up to 32767.
	 */
	public short getNumberOfKeys() {
		return numberOfKeys;
	}
	public void setNumberOfKeys(short v) {
		numberOfKeys = v;
	}

	public static int getHeaderSize() {
		return headerSize;
	}


	/**
	 * includeDataFlag is the only field that resets to true; the buffer itself is not written.
	 */
	public void resetHeader() throws dbexcpException {
		controlPageId = 0;
		endPageFlag = false;
		includeDataFlag = true;
		leafPageFlag = false;
		rootPageFlag = false;
		treeModFlag = false;
		numberOfKeys = 0;
	}

	public String toString() {
		String sb = "btreePageHdr(";

		sb += "controlPageId=" + controlPageId;
		sb += ", EndPageFlag=" + endPageFlag;
		sb += ", IncludeDataFlag=" + includeDataFlag;
		sb += ", LeafPageFlag=" + leafPageFlag;
		sb += ", RootPageFlag=" + rootPageFlag;
		sb += ", TreeModFlag=" + treeModFlag;
		sb += ", NumberOfKeys=" + numberOfKeys;

		sb += ")";

		return sb;
	}

	// Persistable Methods

	/**
	 * Read the header from the buffer (0), write it to the buffer (1)
	 * or reset it to its defaults (2).
	 *
	 * @param desiredCapacity int
	 * @exception dbexcpException
	 */
	public void ensureCapacity(int desiredCapacity)
		throws dbexcpException {
		// Any other value leaves both fields and buffer unchanged.
		switch (desiredCapacity) {
			case 0 : {
				// read the header from the buffer
				BufferReader bufReader = new BufferReader(headerBuffer);

				// Reads in write order: int id, the flag byte, then the short count. A change to
				// one case needs the same change in the other.
				controlPageId = bufReader.readInt();

				// The five flags use slots 0 to 4 of one byte.
				endPageFlag = bufReader.readFlag(slotEndPage);
				includeDataFlag   = bufReader.readFlag(slotIncludeData);
				leafPageFlag  = bufReader.readFlag(slotLeafPage);
				rootPageFlag  = bufReader.readFlag(slotRootPage);
				treeModFlag = bufReader.readFlag(slotTreeMod);
				// Closes the flag byte so the short is read after it.
				bufReader.finishFlags();

				numberOfKeys = bufReader.readShort();
				break;
			}
			case 1 : {
				// write the header to the buffer
				BufferWriter bufWriter = new BufferWriter(headerBuffer);

				bufWriter.writeInt(controlPageId);
				bufWriter.writeBoolean(
					slotEndPage, endPageFlag);
					bufWriter.writeBoolean(
					slotIncludeData, includeDataFlag);
					bufWriter.writeBoolean(
					slotLeafPage, leafPageFlag);
					bufWriter.writeBoolean(
					slotRootPage, rootPageFlag);
					bufWriter.writeBoolean(
					slotTreeMod, treeModFlag);

				// Closes the flag byte before the count is written, matching the read side.
				bufWriter.finishFlags();

				bufWriter.writeShort(numberOfKeys);
				break;
			}
			// Only the fields are reset; call with 1 afterwards to store them.
			case 2 : {
				// reset to defaults
				resetHeader();
				break;
			}
		}
	}

	// flag bit positions
	private final int slotEndPage       = 0;
	private final int slotIncludeData   = 1;
	private final int slotLeafPage      = 2;
	private final int slotRootPage      = 3;
	private final int slotTreeMod       = 4;
	// header size in bytes
	private static final int headerSize =
		4 + (10 / 8) + 2;

	/**
	 * Header is 7 bytes: 4 for the id, 10 / 8 = 1 byte of flags by integer division, 2 for the key
	 * count.
	 */
	private ByteStream headerBuffer;
	private int controlPageId;
	private boolean endPageFlag;
	private boolean includeDataFlag;
	private boolean leafPageFlag;
	private boolean rootPageFlag;
	private boolean treeModFlag;
	private short numberOfKeys;
}
