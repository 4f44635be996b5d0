package com.taldevex.btree;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaIDefaults;

/**
 * Slot offset array of a btree page, held as a vector of short offsets
 * read from and written back to the page buffer.
 */
class btreeOffsets 
		extends collxnVector 		
		implements dbgaIDefaults {
	
	bufferRange m_OffsetBuffer = null;
	int m_StartOffset;
	
	/**
	 * Reads num short offsets starting at byte off of br; changes stay in the vector until put
	 * writes them back.
	 */
	public btreeOffsets(bufferRange br, int off, int num) throws dbexcpException {
		int offset;
		m_OffsetBuffer = br;
		m_StartOffset = off;
		bufferInputStream bis = new bufferInputStream(m_OffsetBuffer);
		bis.skipBytes(m_StartOffset);
		
		for( int i=0;i< num;i++) {
			offset = bis.getShort();
			this.addElement(new Integer(offset));
		}
	}

		
	/**
	* Delete the slot pos.
	*
	*/
	void delete(int pos) {
		// A position past the end removes the last entry instead of failing.
		this.removeElementAt(adjustPosition(pos));
	}
		
	/**
	* Inserts an offset at the given index.
	*
	* @param index - position to insert at
	* @param offset - offset value to insert
	* @return - void
	*/

	public void insertOffset(int index, int offset) {
		insertElementAt(new Integer(offset), index);
	}

	/**
	 * Returns the full length in bytes of the offset array
	 */
	public int getLength() {
		return size() * sizeOfEntry();
	}
	
	/**
	 * Returns offset in bytes at given index
	 * @param index int index
	 */
	public short getOffset(int index) {
		// Positions past the end return the last offset; on an empty vector this fails because the
		// position becomes -1.
		return ((Integer)elementAt(adjustPosition(index))).shortValue();
	}
	
	/** Put in buffer */
	public void put() throws dbexcpException {
		// Writes every entry as a short from the start offset, so the buffer must have room for
		// getLength bytes there.
		bufferOutputStream bos = new bufferOutputStream(m_OffsetBuffer);
		bos.skipBytes(m_StartOffset);
				
		for(int i = 0;i < size();i++) {
			bos.putShort(getOffset(i));
		}
	}


	/**
	 * return the size of the entry in this offset
	 * 
	 * @return int size of a short
	 */
	public static int sizeOfEntry() {
		return 2;
	}	
	
	// Clamps the position to the last entry.
	int adjustPosition(int pos) {
		// Positions at or beyond the size become size()-1; negative positions are passed through
		// unchanged.
		return pos >= size() ? size() - 1 : pos;
	}	
		
}
