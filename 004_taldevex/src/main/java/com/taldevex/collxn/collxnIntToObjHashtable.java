package com.taldevex.collxn;

/**
 * A hash table from int keys to objects, not synchronized. Like collxnLongToObjHashtable it
 * searches a primary area first and then a small secondary area; a key slot holding NOT_FOUND
 * is free, so NOT_FOUND cannot be stored as a key.
 */
public class collxnIntToObjHashtable {

	public static int NOT_FOUND = Integer.MAX_VALUE;
	/** Insert and lookup give up after this many secondary probes. */
	private static int maxProbes = 12;

	private int[] keys = null;
	private Object[] values = null;

	private int count = 0;

	private int primarySlots = 0;
	private int secondarySlots = 0;
	private int primeIndex = 0;

	private static int[] PRIME_SIZES =
		{ 11, 17, 23, 31, 41, 59, 79, 107, 149, 199, 269, 359, 479, 641, 857, 1151,
			1543, 2063, 2753, 3671, 4903, 6547, 8731, 11657 };

	public collxnIntToObjHashtable() {
		this( 11 );
	}

	public collxnIntToObjHashtable( int initialCapacity ) {
		for ( ; primeIndex < PRIME_SIZES.length; primeIndex++ ) {
			if ( PRIME_SIZES[ primeIndex ] >= initialCapacity ) {
				primarySlots = PRIME_SIZES[ primeIndex ];
				++primeIndex; // next larger prime for the first rehash
				break;
			}
		}
		if ( primarySlots == 0 ) {
			primarySlots = ( initialCapacity % 2 == 0 ? initialCapacity + 1 : initialCapacity );
		}
		secondarySlots = ( primarySlots / 5 );
		if ( secondarySlots % 2 == 0 ) {
			++secondarySlots;
		}
		keys = new int[ primarySlots + secondarySlots ];
		values = new Object[ primarySlots + secondarySlots ];
		clear();
	}

	public void clear() {
		for ( int i = 0; i < keys.length; i++ ) {
			keys[ i ] = NOT_FOUND;
			values[ i ] = null;
		}
		count = 0;
	}

	/** Enumerates the values. */
	public collxnIEnumerator elements() {
		return new collxnIntToObjHashtable.collxnHashtableEnumerator( keys );
	}

	/** Enumerates the keys. */
	public collxnIntToObjHashtableEnum keys() {
		return new collxnIntToObjHashtableEnum( keys, NOT_FOUND );
	}

	public Object get( int key ) {
		int slot = findSlot( key );
		return ( slot == -1 ? null : values[ slot ] );
	}

	/** Returns the value the key had before, or null. */
	public Object put( int key, Object value ) {
		int slot = findSlot( key );
		Object old = null;
		if ( slot == -1 ) {
			slot = freeSlot( key );
			while ( slot == -1 ) {
				rehash();
				slot = freeSlot( key );
			}
			++count;
		} else {
			old = values[ slot ];
		}
		keys[ slot ] = key;
		values[ slot ] = value;
		return old;
	}

	public Object remove( int key ) {
		int slot = findSlot( key );
		if ( slot == -1 ) {
			return null;
		}
		Object o = values[ slot ];
		keys[ slot ] = NOT_FOUND;
		values[ slot ] = null;
		--count;
		return o;
	}

	public int size() {
		return count;
	}

	public boolean containsKey( int key ) {
		return findSlot( key ) != -1;
	}

	private int findSlot( int key ) {
		int slot = primaryIndex( key );
		if ( keys[ slot ] == key ) {
			return slot;
		}
		int probeStart = secondaryIndex( key );
		for ( int probe = 0; probe < maxProbes && probe < secondarySlots; probe++ ) {
			int index = ( probeStart + probe ) % secondarySlots + primarySlots;
			if ( keys[ index ] == key ) {
				return index;
			}
		}
		return -1;
	}

	/** A free slot on the key's probe path, or -1 when the table must grow. */
	private int freeSlot( int key ) {
		int slot = primaryIndex( key );
		if ( keys[ slot ] == NOT_FOUND ) {
			return slot;
		}
		int probeStart = secondaryIndex( key );
		for ( int probe = 0; probe < maxProbes && probe < secondarySlots; probe++ ) {
			int index = ( probeStart + probe ) % secondarySlots + primarySlots;
			if ( keys[ index ] == NOT_FOUND ) {
				return index;
			}
		}
		return -1;
	}

	private int primaryIndex( int key ) {
		return (int) ( Math.abs( (long) key ) % primarySlots );
	}

	private int secondaryIndex( int key ) {
		return (int) ( Math.abs( (long) key ) % secondarySlots );
	}

	/** Moves the contents into larger arrays until every entry finds a slot. */
	private void rehash() {
		int[] oldKeys = keys;
		Object[] oldValues = values;
		int newSize = primarySlots;
		boolean inserted = false;
		while ( !inserted ) {
			if ( primeIndex >= PRIME_SIZES.length ) {
				newSize += ( newSize / 3 );
			} else {
				newSize = PRIME_SIZES[ primeIndex ];
				++primeIndex;
			}
			primarySlots = ( newSize % 2 == 0 ? newSize + 1 : newSize );
			secondarySlots = ( primarySlots / 5 );
			if ( secondarySlots % 2 == 0 ) {
				++secondarySlots;
			}
			keys = new int[ primarySlots + secondarySlots ];
			values = new Object[ primarySlots + secondarySlots ];
			java.util.Arrays.fill( keys, NOT_FOUND );
			inserted = true;
			for ( int i = 0; i < oldKeys.length && inserted; i++ ) {
				if ( oldKeys[ i ] == NOT_FOUND ) {
					continue;
				}
				int slot = freeSlot( oldKeys[ i ] );
				if ( slot == -1 ) {
					inserted = false;
				} else {
					keys[ slot ] = oldKeys[ i ];
					values[ slot ] = oldValues[ i ];
				}
			}
		}
	}

	/** Enumerates the values of the slots in use, in slot order. */
	class collxnHashtableEnumerator implements collxnIEnumerator
	{
		private int[] ks;
		private Object[] ts;
		private int index = 0;

		collxnHashtableEnumerator( int[] ks1 )
		{
			ks = ks1;
			ts = values;
		}

		public boolean hasMoreElements()
		{
			while ( index < ks.length && ks[ index ] == NOT_FOUND ) {
				index++;
			}
			return index < ks.length;
		}

		public Object nextElement()
		{
			if ( !hasMoreElements() ) {
				throw new java.util.NoSuchElementException( "collxnHashtableEnumerator" );
			}
			return ts[ index++ ];
		}

		public void releaseResources()
		{
		}
	}
}
