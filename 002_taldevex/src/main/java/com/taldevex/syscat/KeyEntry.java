/*
 * Stores a three-value entry (index, flags, offset) and moves it to and from a buffer: index and
 * offset as packed shorts, flags as one byte.
 */
package com.taldevex.syscat;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;

/*
 *   KeyEntry
 *
 *   Member of a KeyEntryList
 */

public class KeyEntry {

	private short	index;
	private byte	flags;
	private short	offset;

	public KeyEntry() {
	}

	public KeyEntry(short index, byte flags, short offset) {
		this.index = index;
		this.flags = flags;
		this.offset = offset;
	}

	public short getIndex() { return index; }
	public byte getFlags() { return flags; }
	public short getOffset() { return offset; }

	public void writeTo(BufferWriter writer) {
		writer.writePackedShort(index);
		writer.writeByte(flags);
		writer.writePackedShort(offset);
	}

	public void readFrom(BufferReader reader) {
		index = reader.readPackedShort();
		flags = reader.readByte();
		offset = reader.readPackedShort();
	}

	/**
	 * Must equal what writeTo emits, since KeyEntryList allocates its buffer from this sum: packed
	 * index, 1 flags byte, packed offset.
	 */
	public int serializedSize() {
		int serialSize = 0;
		serialSize += BufferPage.packedSize(index);
		serialSize += 1;
		serialSize += BufferPage.packedSize(offset);
		return serialSize;
	}
}
