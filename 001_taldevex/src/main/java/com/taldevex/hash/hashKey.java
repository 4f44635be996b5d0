package com.taldevex.hash;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class defines a generic hash key. Used by hash operators.
 * <P>
 * 
 */


// The key consists of an array of bufferRanges, indexed by key number.
public class hashKey 
{
	/**
	 * One range per key column, indexed by key number; the array length fixes how many keys equals
	 * and hashCode compare.
	 */
	bufferRange ranges[] = null; 

	// this is a byte array to contain non-keys; each value is stored as
	// an indirect flag byte followed by the value with its length
	byte nonKeyBytes[] = null;

	/**
	 * Slots start null and must be filled with addBufferElement before equals, hashCode,
	 * writeSortable or getStorageSize, which dereference every slot.
	 */
	public hashKey(int numKeys) 
	{
		ranges = new bufferRange[numKeys];
        nonKeyBytes = null;
	}

    /**
     * Drops only the non-key bytes; the key ranges stay as they are until overwritten.
     */
    public void reinitialize()
    {
		nonKeyBytes = null;
    }

    // initialize or simply set pointer in this array to the row
    // value contained in the buffer
    public void addBufferElement(bufferRange buf, int index)
    {

        ranges[index] = buf;
    }

    public bufferRange getBufferElement(int index)
    {
        return ranges[index];
    }

	public int size() 
	{
		return ranges.length; 
	}

	// Write the keys used for comparison to the given stream.
    public void writeSortable(DataOutputStream stream) throws IOException
	{
		// Write the nonKeyBytes buffer
		if (nonKeyBytes != null) {
			// Layout is presence flag, then length and bytes, then range count and per-range data;
			// readSortable must read in exactly this order.
			stream.writeBoolean(true); // has a non-key bytes buffer

			stream.writeInt(nonKeyBytes.length);
			stream.write(nonKeyBytes);
		}
		else {
			stream.writeBoolean(false); // has no non-key bytes buffer
		}
    	stream.writeInt(ranges.length);
    	for (int i=0;i<ranges.length;i++)
		{
			bufferRange element = ranges[i];

			// Flag whether the element has a collator
    		stream.writeBoolean(element.getCollator() != null);
			element.writeSortable(stream);
		}
	}

	// Read the keys written by writeSortable from the given stream.
    public void readSortable(DataInputStream stream) throws IOException
	{
		boolean haveNonKeyBytes = stream.readBoolean();
		if (haveNonKeyBytes) {
			nonKeyBytes = new byte[stream.readInt()];
			// Fill the whole array; a single read call may return fewer bytes than asked.
			stream.readFully(nonKeyBytes);
		}
		else {
			nonKeyBytes = null;
		}

    	int numElements = stream.readInt();
		ranges = new bufferRange[numElements];
		for (int i = 0; i < numElements; i++)
		{
			bufferRange element = new bufferRange();
			// Skip the collator flag written by writeSortable
			stream.readBoolean();
			element.readSortable(stream);
			ranges[i] = element;
		}
	}

    // Retrieve the objects stored in the key buffer and place them into
    // the vector passed.
    public void getNonKeyColumns(collxnVector elements) throws dbexcpException
	{
		if (nonKeyBytes == null)
			return;

		byte bytes[] = null;
		bufferRange bufferRng = new bufferRange(nonKeyBytes);

		// setup to read bytes out of buffer range
		bufferInputStream inputStream = 
			new bufferInputStream(bufferRng);
		// Each record is one indirect flag byte (1 means indirect) followed by a length-prefixed
		// value, matching what putNonKeyColumns writes.
		while ( inputStream.getRemaining() > 0 ) {
			boolean isIndirect = inputStream.getByte() == 1;
			bufferRange btreeBufferRng = 
				inputStream.getBtreeBufferWithLength();
			btreeBufferRng.setIndirect(isIndirect);
			elements.addElement(btreeBufferRng);
		}
	}

    // store the non key columns in the vector in a contiguous
    // buffer as for a disk row
    public void putNonKeyColumns(collxnVector nonKeyColumns) throws
		dbexcpException
	{
		bufferRange buf = null;
		// Get an estimate of the amount of room we need.
		int estSize = 0;
		int numNonKeys = 0;
		for (int i=0;i<nonKeyColumns.size();i++) {
			buf = (bufferRange) nonKeyColumns.elementAt(i);
			// Per column: data length, plus one flag byte, plus the width of the variable length
			// prefix. For a 10 byte value that is 10 + 1 + sizeofVariableShort(11).
			int varLen = buf.getLength() + 1 + //add one for isIndirect
				                               bufferRange.sizeofVariableShort(
				                                               buf.getLength() + 1);

			estSize += varLen;
		}

		// Allocate space
		nonKeyBytes = new byte[estSize];
		bufferRange bufferRng = 
			new bufferRange(nonKeyBytes);
		bufferOutputStream outputStream =
			new bufferOutputStream(bufferRng);

		// Now write the stuff
		for (int i=0;i<nonKeyColumns.size();i++) {

			buf = (bufferRange) nonKeyColumns.elementAt(i);

			// the extra byte marks whether the value
			// is indirect or not
			outputStream.putByte (buf.isIndirect() ? (byte)1 : (byte)0);
			outputStream.putBtreeBufferWithLength(buf);
		}
    }

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		else if (obj instanceof hashKey)
			return equals( (hashKey)obj );
		else
			return false;
	}

	/**
	 * Keys with different range counts are never equal; otherwise every range must compare as 0 in
	 * order.
	 */
	public boolean equals(hashKey compareTo) {

		if (this == compareTo)
			return true;

    	try {
			int endPos = 0;
    		int endValue = ranges.length;

    		// Compare each key value. Return false on the first mismatch.
    		if (endValue != compareTo.size()) 
    			return false;
 
    		for (int i=0; i < endValue; i++) { 
    			if (this.ranges[i].compareTo
    				(compareTo.getBufferElement(i)) != 0)
    				return false;
    		}
    	}
    	catch(dbexcpException error) {
			// For this method - only need true or false.
    		return false;
    	}
 
    	return true;
	}

	public int hashCode() {

    	int length = 0;
		int lastHashValue = 0;

		// Chains each range's hash into the next, so range order matters. Trailing spaces are
		// ignored to keep the hash in line with compareTo, which treats trailing blanks as
		// insignificant.
		for (int i = 0; i < ranges.length; i++) {
			bufferRange element = ranges[i];

			try {
				length = element.getLengthIgnoreTrailingSpaces();
			}
			catch(dbexcpException err) {}

			lastHashValue = hashFunc.hash(element.getDataBlock(),
										  element.getOffset(),
										  length,
										  lastHashValue);
		}
		return lastHashValue;
	}

	/* 
	 * Returns the sum of the range lengths plus the length of the
	 * non-key bytes.
	 */
	public int getStorageSize()
	{
		int totalSize = 0;
		int numRanges = ranges.length;
		for (int i = 0; i < numRanges; i++)
		{
			totalSize += ranges[i].getLength();
		}
		if (nonKeyBytes != null)
			totalSize += nonKeyBytes.length;
		return totalSize;
	}

}
