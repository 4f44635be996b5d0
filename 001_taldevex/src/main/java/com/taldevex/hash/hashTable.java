package com.taldevex.hash;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;

/**
 * A simple hashtable class. Key values are not stored in the hash table;
 * only the objects themselves are stored. The stored objects must have
 * a valid hashCode and equals method.
 * <p>
 * 
 * 
 */

public class hashTable 
{
	/**
	 * Length is always a power of two so that hash & mask selects a bucket.
	 */
	private HashEntry[] table;
    private int mask;
	private int count;
	private int threshold;
	// Indicates that the hashTable is currently in rehash operation
	private boolean rehashing = false; 
	private double loadFactor;

	public hashTable(int initialCapacity, double loadFactor) 
	{
		this.loadFactor = loadFactor;
		initialCapacity = getPowerOfTwoSize(initialCapacity);
		mask = initialCapacity - 1;
		// Clears the sign bit so a negative hashCode still gives a non-negative index.
		mask &= 0x7fffffff; // Make sure it has initial zero bit.
	    table = new HashEntry[initialCapacity];
	    // Example: capacity 128 with load factor 0.9 gives a threshold of 115 entries before
	    // doubling.
	    threshold = (int)((double)initialCapacity * this.loadFactor);
	}

	public hashTable(int initialCapacity) 
	{
		this(initialCapacity, 0.90);
	}

	public int size() 
	{
		return count;
	}

	public int capacity() 
	{
		return table.length;
	}

	// Returns whether or not the table is currently being rehashed
	public boolean isRehashing() 
	{
		return rehashing;
	}

    public int getPowerOfTwoMask() {
        return mask;
    }

	public HashEntry[] getEntryTable() {
		return table;
	}

	public boolean contains(Object value) 
	{
		int hash = value.hashCode();
		int index = hash & mask;

    	for (HashEntry e = table[index]; e != null; e = e.next) 
		{
    		if ((e.hash == hash) && e.value.equals(value)) 
    		        return true;
	    }
    	return false;
	}

    public collxnIEnumerator elements()
    {
        return new hashTableEnum(this);
    }

    // Gets an enumerator that only returns values for the key object.
    public collxnIEnumerator get(Object key) throws dbexcpException
	{
		return new hashTableLookupEnum(this, key);
	}

	/**
	 * Duplicates are not checked; equal values are chained side by side and get returns each of
	 * them.
	 */
	public void put(Object value) 
	{
		if (value == null)
		        throw new NullPointerException();

   		// The growth check runs before the new index is computed, so the index uses the new mask.
   		if (count >= threshold) rehash();

		int hash = value.hashCode();
		int index = hash & mask;
    	HashEntry prev = table[index];

        HashEntry current = new HashEntry();
		current.hash = hash;
		current.value = value;
        current.next = prev;
		table[index] = current;
		count++;
	}

	/**
	 * Removes every entry equal to key, not just the first; a null key throws.
	 */
	public void remove(Object key) 
	{
		int hash = key.hashCode();
		int index = hash & mask;
		HashEntry nextEntry = table[index];
		HashEntry previousEntry = null;
     	while (nextEntry != null) 
		{
			if ((nextEntry.hash == hash) && nextEntry.value.equals(key)) 
    		{
				if (previousEntry != null)
					previousEntry.next = nextEntry.next;
				else
					table[index] = nextEntry.next;
				count--;
 			}
    		else
				previousEntry = nextEntry;

    		nextEntry = nextEntry.next;
     	}
	}

    // called by hash enum
    public void remove(int index, HashEntry prev, HashEntry nextEntry)
    {
        if (prev != null)
            prev.next = nextEntry;
        else
            table[index] = nextEntry;
        count--;
    }

	public void clear() 
	{
    	for (int index = table.length; --index >= 0; )
    		table[index] = null;
		count = 0;
	}

	// Returns the next power of 2 size greater than 'size'...
	public static final int getPowerOfTwoSize(int size)
	{
		int numShifts = 0;
		int origSize = size;
		while (size > 0)
		{
			size = size >> 1;
			numShifts++;
		}
		origSize = 1 << numShifts;

		return origSize;
	}

    /* Gets the size needed to store the row contained in 
     *  the given elements in this hashtable.
     */
    public static final int computeHashRowSize(collxnVector fields) throws 
                                               dbexcpException
    {
        // This returns the estimated size of the row in bytes.
        int size = 0;
        int plus = 0;

        for (int i = 0; i < fields.size(); i++) {
            refTable tbl = (refTable) fields.elementAt(i);

            collxnIEnumerator cols = tbl.getColumns();
            while (cols.hasMoreElements()) {
                int colSize = 0;
                refColumn amuCol = (refColumn) cols.nextElement();
                int pageSizeInK = 
                    amuCol.getTableRef().getTableDef().getTablePageSizeInK() *
                    1024;
                defColumn col = amuCol.getRefDefColumn();
 
                // For column types 30 and 40 that are at least a page long, half a page is
                // counted. Type 1 counts its full storage length; all other types count half. The
                // extra plus adds one byte per column.
                if (((col.getColumnType() == 30) || 
                    (col.getColumnType() == 40))&&
                    (col.getColumnStorageLength() >= pageSizeInK)) {

                     colSize = (pageSizeInK / 2);
                }
                else if (col.getColumnType() == 1)
                    colSize = col.getColumnStorageLength();
                else
                    colSize = 
                    (int) (col.getColumnStorageLength() * 0.5);
 
                size += colSize;
                plus += 1;
            }
        }

        return size + plus; 
    }

    public static final int computeHashKeySize(int numNonKeys,
                                               int totalNonKeyStringLen,                                               
                                               int totalNonKeySize) throws 
                                               dbexcpException
    {
        // Fixed overhead estimate: 40 for the entry, 12 for the key, and 44 for each non-key
        // bufferRange. String lengths are doubled for two-byte chars.
        int estimatedKeySize = 
        (40 +             // Overhead for hashEntry
        (12 +             // overhead for hashKey
        44 * numNonKeys + // overhead for bufferRange
        totalNonKeySize));



        if (totalNonKeyStringLen > 0)
        {
            estimatedKeySize += 12 + (totalNonKeyStringLen * 2); // For string copies.
        }


        return estimatedKeySize;

    }

    // Compute the maximum number of rows that can reside in 
	// memory given the current result-set structure.
    public static final int computeMaxInMemoryRows(int resultRowSize,
        int percentInMemory) throws dbexcpException
    {
        // Throws if resultRowSize is 0 or negative rather than dividing by zero.
        return (int) (computeMaxInMemoryBytes(resultRowSize, percentInMemory) / resultRowSize);
    }

    // Compute the maximum number of bytes available for in-memory rows.
    public static final long computeMaxInMemoryBytes(int resultRowSize,
        int percentInMemory) throws dbexcpException
    {
        if (resultRowSize <= 0) 

            throw new dbexcpException( 25033, 
				"Hash row size estimate never computed");



        // The hash.size property is in K. Example: 1000 at 50 percent gives 1024000 * 1000 / 50
        // bytes... computed in int before widening to long.
        long maxHashSize = 1024 * sessionManager.getCurrentDatabase().getDbProps().getIntValue("hash.size") / 
			percentInMemory;

       	int memAvailForEntries = (int) (maxHashSize / resultRowSize);

       	// Allow 20% extra room in the table capacity.
       	int estCapacity = getPowerOfTwoSize((int)((double)memAvailForEntries*1.2) );

        // Subtracts one 4-byte slot per bucket of the estimated table; the result is clamped at 0.
        long availableBytes = maxHashSize - (estCapacity * 4); // 4 bytes per entry pointer
        if (availableBytes < 0L)
            availableBytes = 0L;
        return availableBytes;

    }

    // Sets up the hash table.  If the estimated number of rows is less than
	// the maximum allowed in memory rows, then the max in-memory rows value is
	// set to the estimated number of rows.
    public static final hashTable setupHashTable(long estimatedNumRows,
                                                       int maxRows) throws 
	                                               dbexcpException
    {
		int estimatedTotalRows = maxRows;
		if (estimatedNumRows < maxRows) estimatedTotalRows = (int)estimatedNumRows; 
		
        // Determine appropriate capacity given the number of rows.
		int estCapacity = (int) ((double)estimatedTotalRows * 1.2); // a fudge factor of .2 
		// Floor of 128 keeps small estimates from producing tiny tables; 1.2x leaves room under
		// the 0.9 load factor.
		if (estCapacity < 128) estCapacity = 128;
        return new hashTable(estCapacity);
    }

	private void rehash()
	{
		rehashing = true;
		int oldCapacity = table.length;
    	HashEntry oldTable[] = table;

		// Doubling keeps a power of two. The stored hashes are reused, so hashCode is not called
		// again.
		int newCapacity = oldCapacity << 1;
        mask = newCapacity - 1;
        mask &= 0x7fffffff;

		table = new HashEntry[newCapacity];
		// Example: doubling from 256 to 512 with load factor 0.9 raises the threshold from 230 to
		// 460.
		threshold = (int)((double)newCapacity * loadFactor);

		HashEntry old;
		HashEntry e;
		int index;

    	for (int i = oldCapacity ; i-- > 0 ;) 
		{
    		for (old = oldTable[i] ; old != null ; ) 
			{
    			e = old;
    			old = old.next;

				index = e.hash & mask;
				e.next = table[index];
				table[index] = e;
    		}
    	}
		rehashing = false;
	}

}
