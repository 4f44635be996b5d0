/*
 * Keeps KeyEntry objects in insertion order and packs them back-to-back into one exactly sized
 * buffer, computed by summing each entry's serializedSize. No count is stored, so deserialize
 * reads entries until the buffer runs out.
 */
package com.taldevex.syscat;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/*
 *   KeyEntryList
 *
 *   A list of key entries, serialized as one buffer.
 */

public class KeyEntryList {

    private collxnVector	entries;

	public KeyEntryList() {
		entries = new collxnVector();
	}

	/**
	 * The third argument becomes the entry's offset.
	 */
	public void addEntry(short index, byte flags, short length) {
		entries.addElement(new KeyEntry(index, flags, length));
	}

	public BufferPage serialize() throws dbexcpException {

		int serialSize = computeSize();

		byte [] blockBuffer = new byte[serialSize];
		BufferPage page = new BufferPage(blockBuffer);
		BufferWriter writer = new BufferWriter(page);

		for (int i = 0; i < entries.size(); i++) {
			KeyEntry entry = (KeyEntry)entries.elementAt(i);
			entry.writeTo(writer);
		}
		return page;
	}

	/**
	 * Compares count, then index and flags position by position; offsets are not compared, so
	 * lists differing only in offsets are equal.
	 */
	public boolean equalsEntries(KeyEntryList entryList) {

		if (entries.size() != entryList.getEntryCount())
			return false;

		for (short i = 0; i < entries.size(); i++) {

			KeyEntry entry1 = (KeyEntry)entries.elementAt(i);
			KeyEntry entry2 = entryList.getEntry(i);

			if ((entry1.getIndex() != entry2.getIndex()) ||
			    (entry1.getFlags() != entry2.getFlags()))
				return false;
		}

		return true;
	}

	public void deserialize(BufferPage page) throws dbexcpException {

		BufferReader reader = new BufferReader(page);

		// Clears existing entries first, so the list reflects only the buffer; an empty buffer
		// yields an empty list.
		entries.removeAllElements();
		while (reader.remaining() > 0) {
			KeyEntry entry = new KeyEntry();
			entry.readFrom(reader);
			entries.addElement(entry);
		}
	}

	/*
	 *   accessors
	 */

	public collxnIEnumerator enumerateEntries() {
		return entries.elements();
	}

	/**
	 * Returns the live vector, so changes through it alter this list.
	 */
	public collxnVector getEntries() {
		return entries;
	}

	public KeyEntry getEntry(int index) {
		return (KeyEntry)entries.elementAt(index);
	}

	public int getEntryCount() {
		return entries.size();
	}

	private int computeSize() {

		int serialSize = 0;
		for (int i = 0; i < entries.size(); i++) {
			KeyEntry entry = (KeyEntry)entries.elementAt(i);
			serialSize += entry.serializedSize();
		}
		return serialSize;
	}
}
