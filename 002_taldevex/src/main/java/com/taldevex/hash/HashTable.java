package com.taldevex.hash;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.ref.TableRef;
import com.taldevex.ref.ColumnRef;
import com.taldevex.session.sessionManager;

// A hashtable which stores keys of type <Object>.
public class HashTable
{
	// The hash table data
	private HashEntry buckets[];
	// The total number of entries in the hash table
	private int count;
	// The threshold for rehashing (load factor * size of table)
	private int threshold;
	// The resize flag
	private boolean resizing = false;
	// The load factor
	private double loadFactor;
	// Bit mask for performing fast bucket indexing
	private int mask;

	// Constructs a new, empty hashtable with the specified initial capacity 
	// and the specified load factor.
	// pre: capacity is positive. 
	// post: initial_capacity and load factor are set and the initial array
	// of buckets is created.
	public HashTable(int capacity, double loadFactor)
	{
		// The requested capacity is rounded up to a power of two so that masking can replace
		// modulo.
		this.loadFactor = loadFactor;
		int size = tableSizeFor(capacity);
		this.mask = (size - 1);
		this.mask &= 0x7fffffff;
		this.buckets = new HashEntry[size];
		// Example: capacity 100 gives size 128, and a load factor of 0.9 gives a threshold of 115.
		threshold = (int)(size * this.loadFactor);
		return;
	}

	// Constructs a new, empty hashtable with the specified initial capacity. 
	public HashTable(int capacity) 
	{
		this(capacity, /*load factor*/0.9);
	}

	// Returns the number of rows in the hashtable
	public int size() 
	{
		return count;
	}

	// Returns the size of the array of buckets 
	public int capacity() 
	{
		return buckets.length;
	}

	// If the hashtable is being resized.
	public boolean isResizing() 
	{
		return resizing;
	}

	// Gets the mask
	public int getMask()
	{
		return this.mask;
	}

	// Gets the buckets
	public HashEntry[] getBuckets()
	{
		return this.buckets;
	}

	// Tests if the specified key is in this hashtable.
	// post: returns true if the key exists and false otherwise
	public boolean containsKey(Object key)
	{
		int hash = key.hashCode();
		int index = (hash & this.mask);

		// loop through the list to find a match
		HashEntry entry = buckets[index];
		while (entry != null) {
			// The cached hash is compared before equals to skip most mismatches cheaply.
			if (entry.hash == hash && entry.key.equals(key)) {
				return true;
			}
			entry = entry.next;
		}

		return false;
	}

	// Returns an enumeration of the entries in the hashtable. 
	public collxnIEnumerator elements() 
	{
		return (new HashEntryEnumerator(this));
	}

	// Returns an enumeration of the entries in the hashtable which equal
	// a given key.
	public collxnIEnumerator keyEnumerator(Object key) 
			throws dbexcpException
	{
		return (new com.taldevex.hash.HashKeyEnumerator(this, key));
	}

	// Adds the specified key to this hashtable. 
	// post: The key has been added to the hash table and the rowcount
	// is incremented by one.  If the rowcount was already at least as
	// large as the threshold value, the hash table is resized first.
	public void put(Object key) 
	{
		// Check for null key
		if (key == null) {
			// Null keys are rejected because lookups call key.hashCode and equals.
			throw new NullPointerException();
		}

		// Rehash if needed
		if (count >= threshold) {
			// The resize happens before the index is computed, because it changes the mask.
			resize();
		}

		int hash = key.hashCode();
		int index = (hash & this.mask);

		// create new HashEntry with the key and
		// link it to the rest of the list
		HashEntry first = buckets[index];

		// Duplicate keys are allowed; each put prepends a new entry to the bucket list.
		HashEntry entry = new HashEntry();
		entry.hash = hash;
		entry.key = key;
		entry.next = first;

		// assign the newly created entry to the bucket
		buckets[index] = entry;
		count++;
		return;
	}

	// Removes all elements equal to the key. 
	// post: The matching entries are removed from this hash table and
	// the rowcount is decremented by one for each of them.
	public void remove(Object key) 
	{
		// A null key throws NullPointerException here.
		int hash = key.hashCode();
		int index = (hash & this.mask);

		// Initialize
		HashEntry entry = buckets[index];
		HashEntry previous = null;

		while (entry != null) {
			// Every equal entry is removed, not just the first one.
			if (entry.hash == hash && entry.key.equals(key)) {
				// Removal is a special case
				if (previous != null) {
					previous.next = entry.next;
				}
				else {
					buckets[index] = entry.next;
				}
				count--;
			}
			else {
				// previous only advances past entries that are kept, so it always points to the
				// last surviving node.
				previous = entry;
			}

			// advance
			entry = entry.next;
		}

		return;
	}

	// Removes an element from the hashtable, for use by the enumerators
	public void unlink(int index, HashEntry previous, HashEntry next) 
	{
		// A null predecessor means the entry was the bucket head.
		if (previous != null) {
			previous.next = next;
		}
		else {
			buckets[index] = next;
		}

		// The count drops by one per unlink; callers must pass an entry that is really linked.
		this.count--;
	}

	// Clears this hashtable so that it contains no keys.  
	public void clear() 
	{
		// set all of the entries in the array of buckets to null
		for (int index = buckets.length; --index >= 0; ) {
			// The array keeps its current length; only the entries are dropped.
			buckets[index] = null;
		}

		// set the set the number of rows to zero 
		count = 0;

		return;
	}

	// Smallest power of two greater than the given capacity
	public final static int tableSizeFor(int cap) 
	{
		int bits = 0;
		int local_cap = cap; 
		// This counts the bits of cap, so the result is strictly greater than cap. For example,
		// 100 gives 128, 128 gives 256, and 0 or a negative value gives 1.
		while (local_cap > 0) {
			local_cap >>= 1;
			bits++;
		}

		return (1 << bits);
	}

	// Estimate the total size of a vector of tables
	public final static int estimateSize(collxnVector tables) 
			throws dbexcpException
	{
		int total = 0;
		TableRef tref;
		ColumnRef columnRef;
		collxnIEnumerator colEnum;

		for (int i = 0; i < tables.size(); i++) {
			tref = (TableRef)tables.elementAt(i);
			colEnum = tref.getColumnRefs();
			while (colEnum.hasMoreElements()) {
				columnRef = (ColumnRef)colEnum.nextElement();
				// Page size in bytes
				int page_size = 1024 * columnRef.getTable().getTableSpace().getPageSize();
				ColumnDefinition column = columnRef.getColumnDefinition();
				// Columns of type 30 or 40 that fill at least a page
				// are counted as half a page
				int stime = 0;
				// Type codes 30 and 40 are counted at half a page when they fill at least one
				// page; type 1 counts at full storage size and all other types at half.
				if ((column.getType2() == 30  || column.getType2() == 40) && 
						column.getStorageSize() >= (int)page_size) {
					stime = (int)(page_size/2);
				}
				else {
					if (column.getType2() == 1) {
						// Full storage size
						stime = column.getStorageSize();
					}
					else {
						// Half the storage size
						stime = (int)(column.getStorageSize() * .5);
					}
				}
				// 1 byte added for null
				total += (stime + 1);
			}
		}

		return total;
	}

	// Compute the memory requirement of one row in bytes
	public final static int estimateRowSize(int ncolumns, int nkeycols, 
			int keysize)
			throws dbexcpException
	{
		// Estimate the size of the key buffer
		int keySize = 0;

		// Fixed overhead plus a per-column overhead
		keySize = 40 + (12 + (44 * ncolumns));
		// Each cached byte [] key size is composed of the size of the
		// array plus the size of all the key columns
		if (nkeycols > 0) {
			// Example: 2 columns, 1 key column and keysize 8 give 40 + 12 + 88 = 140, then 154,
			// then 162.
			keySize += 12 + (2 * nkeycols);
		}
		keySize += keysize;

		return keySize;
	}

	// Estimate the number of rows
	public final static int estimateRowCount(int rowsize, int percentage) 
			throws dbexcpException
	{
		// Compute the resources
		long memoryBudget = computeMemoryBudget(rowsize, percentage);

		// Compute the number of rows based upon whatever memory is left over
		long maxRows = (long)(memoryBudget / rowsize);

		// This divides a budget that has already had the bucket array cost taken out.
		return (int)maxRows;
	}

	// Compute the memory available to store hash rows
	public final static long computeMemoryBudget(int rowsize, int percentage) 
			throws dbexcpException
	{
		// Check for a/the row size estimate
		if (rowsize <= 0) {
			// rowsize is a divisor below, so zero or a negative value is rejected.
			throw new dbexcpException(25033, 
					"Hash row size estimate never computed");
		}

		// Compute the number of bytes of memory available from the
		// "hash.size" property (in KBytes), divided by the percentage passed in.
		long memoryBudget = 1024 * sessionManager.getCurrentDatabase().getDbProps().getIntValue("hash.size") / percentage;

		// Compute how many rows can fit in that memory
		long maxRows = (long)(memoryBudget / rowsize);

		// The initial capacity of a hashentry array is computed based
		// on the number of rows to be hashed with an average bucket size
		// equaling 1.2 * 1 row/bucket
		int factor = (int)((int)maxRows * 1.2);

		// Compute the max memory made available to store hashrows
		// = the total memory allocated - (# entries in hash array * # bytes/entry)
		memoryBudget -= (tableSizeFor(factor) * 4);

		// The bucket array alone can exceed the budget, so the result is clamped at zero.
		if (memoryBudget < 0)
			memoryBudget = 0;

		return memoryBudget;
	}

	public final static HashTable create(long maxRows, int initialCapacity) 
			throws dbexcpException
	{
		int capacity = initialCapacity;
		// Trim 'capacity' if it is too big
		if (maxRows < initialCapacity) {
			// maxRows is only cast when it is below an int initialCapacity, so the cast cannot
			// overflow.
			capacity = (int)maxRows;
		}
		// The initial capacity of a hashentry array is computed based
		// on the number of rows to be hashed with an average bucket size
		// equaling 1 row/bucket (1.2 = 20%)
		int factor = (int)(capacity * 1.2);

		// Can't allow for too many small hashtables (less than 128)
		if (factor < 128) {
			// With the floor of 128, tableSizeFor makes the smallest table 256 buckets.
			factor = 128;
		}

		return new HashTable(factor);
	}

	// Rehash the table into a table with double the capacity of 
	// this hashtable
	private void resize() 
	{
		// The mask changes before reindexing so entries land in buckets of the new size.
		resizing = true;
		int oldCapacity = buckets.length;
		HashEntry[] oldTable = buckets;

		// Create new table with double the capacity
		int newCapacity = (oldCapacity << 1);
		this.mask = (newCapacity - 1);
		this.mask &= 0x7fffffff;
		buckets = new HashEntry[newCapacity];

		// Recompute the threshold value
		threshold = (int)(newCapacity * loadFactor);

		// Rehash the data into the new table
		for (int i = oldCapacity; i-- > 0; ) {
			// Loop through list
			for (HashEntry entry = oldTable[i]; entry != null;) {
				// Reference the current entry, and advance the old list
				HashEntry currEntry = entry;
				// next is saved before currEntry.next is overwritten by the relink below.
				entry = entry.next;

				// Calculate the hash and index
				int hash = currEntry.hash;
				// The cached hash is reused, so keys are not asked for hashCode again.
				int index = (hash & this.mask);

				// Link in the current entry
				currEntry.next = buckets[index];
				buckets[index] = currEntry;
			}
		}
		resizing = false;
	}

}
