/*
 * Maps long keys to objects with open addressing over two parallel arrays: a primary region
 * addressed by the key modulo its size, then a smaller secondary region probed in steps of one
 * from the key modulo its size. Empty slots hold NOT_FOUND in keys and null in values. put goes
 * through insert, which fills the primary slot or the first free secondary slot within the probe
 * limit, and otherwise calls rehash to rebuild into larger arrays and retries. get, remove and
 * containsKey use findSlot, which checks the same positions. The nested enumerator scans the
 * arrays it was given for occupied slots.
 */
package com.taldevex.collxn;

//-----------------------------------------------------------------------------

/**
 * The collxnLongToObjHashtable implements a hash table from long keys to
 * objects.
 *
 * The hashtable uses long as it's hash keys.
 *
 * The table searches using a two tiered approach.  The first table is the
 * "primary" search space and the second is the "secondary".
 */

public class collxnLongToObjHashtable  
{ 

	//-------------------------------------------------------------------------

	public static long NOT_FOUND = Long.MAX_VALUE;
	/**
	 * Caps the secondary probes per lookup or insert; insert also stops at secondarySlots, so with
	 * 3 secondary slots it tries at most 3.
	 */
	private static int maxProbes = 12;

	/**
	 * The primary region fills indices 0 to primarySlots-1 and the secondary region follows it;
	 * rehash replaces both arrays outright.
	 */
	private long[] keys = null;
	private Object[] values = null;

	private int count = 0;

	private int primarySlots = 0;
	/**
	 * Holds the value a slot had before insert overwrote it, so put can return it; put then resets
	 * it to null so this field does not keep the old object.
	 */
	private Object previousValue = null;

	private int secondarySlots = 0;
	/**
	 * Index of the next PRIME_SIZES entry to try when growing; the constructor leaves it one past
	 * the size it picked.
	 */
	private int primeIndex = 0;

	/**
	 * Growth ladder for the primary region; once rehash passes the last entry it grows by a third
	 * instead.
	 */
	private static int[] PRIME_SIZES =
		{ 11, 17, 23, 31, 41, 59, 79, 107, 149, 199, 269, 359, 479, 641, 857, 1151,
			1543, 2063, 2753, 3671, 4903, 6547, 8731, 11657 };
	
	/**
	 * True only while rehash runs, as reported by isRehashing.
	 */
	private boolean rehashing = false;

	//-------------------------------------------------------------------------

	public collxnLongToObjHashtable() {
		// 11 is the first prime in the table, so the default gives 11 primary and 3 secondary
		// slots.
		this( 11 );
	}

	//-------------------------------------------------------------------------

	public collxnLongToObjHashtable( int initialCapacity ) {
		//
		// find a prime number starting at initialCapacity for the first size
		//
		for ( ; primeIndex < PRIME_SIZES.length; primeIndex++ ) {
			// Example: initialCapacity 1001 stops at 1151, leaving primeIndex at 16, so the first
			// growth goes to 1543.
			if ( PRIME_SIZES[ primeIndex ] >= initialCapacity ) {
				primarySlots = PRIME_SIZES[ primeIndex ];
				++primeIndex; // move upward in primes for rehash purposes...
				break;
			}
		}

		//
		// If we did not find a prime number, use the capacity, made odd
		//
		if ( primarySlots == 0 ) {
			// Reached only when initialCapacity exceeds 11657; for example 20000 becomes 20001.
			primarySlots = ( initialCapacity % 2 == 0 ? initialCapacity + 1 : initialCapacity );
		}

		// The secondary region is a fifth of the primary, made odd: 11 gives 2 then 3, and 1151
		// gives 230 then 231, for totals of 14 and 1382 slots.
		secondarySlots = ( primarySlots / 5 );
		if ( secondarySlots % 2 == 0 ) {
			++secondarySlots;
		}

		int total = primarySlots + secondarySlots;

		keys = new long[ total ];
		values = new Object[ total ];

		// Needed because a new long array starts at zero, and a zero would read as a stored key 0
		// instead of the NOT_FOUND marker.
		clear();
	}

	public void clear() {
		for ( int i = 0; i < keys.length; i++ ) {
			keys[ i ] = NOT_FOUND;
			values[ i ] = null;
		}

		count = 0;
	}

	//-------------------------------------------------------------------------
	
	/**
	 * @return The "capacity" of this Map, which refers to the primary slots
	 * (the total capacity is this plus the secondary slots)
	 */
	public int capacity() {
		// Secondary overflow slots are not counted.
		return primarySlots;
	}

	//-------------------------------------------------------------------------

	public collxnIEnumerator elements() {
		// The enumerator takes the arrays in place now; a later rehash installs new arrays, which
		// it does not see.
		return new collxnLongToObjHashtable.collxnHashtableEnumerator( keys, values );
	}

	//-------------------------------------------------------------------------

	public Object get( long key ) {
		int slot = findSlot( key );
		// A missing key and a stored null value both give null.
		return ( slot == -1 ? null : values[ slot ] );
	}

	//-------------------------------------------------------------------------

	public Object put( long key, Object value ) {
		// With rehash allowed, no path in insert returns false, so its result is not checked.
		this.insert( key, value, true );
		Object old = previousValue;
		previousValue = null;
		return old;
	}

	//-------------------------------------------------------------------------

	private boolean insert( long key, Object value, boolean rehashAllowed ) {
		// A key already present is overwritten in the slot it has, in either region.
		int slot = findSlot( key );
		if ( slot == -1 ) {
			for ( ;; ) {
				// Computed again on each pass because rehash changes primarySlots and
				// secondarySlots.
				slot = primaryIndex( key );
				if ( keys[ slot ] == NOT_FOUND ) {
					break;
				}

				// Example with 11 primary and 3 secondary slots: key 23 maps to primary slot 1; if
				// that slot is taken, probing starts at 23 % 3 = 2 and visits indices 13, 11, 12.
				int probeStart = secondaryIndex( key );
				int i;
				for ( i = 0; ( i < maxProbes && i < secondarySlots ); i++ ) {
					if ( keys[ ( probeStart + i ) % secondarySlots + primarySlots ] == NOT_FOUND ) {
						break;
					}
				}

				// The probe loop ended without a free slot only if i reached one of the two
				// limits.
				if ( ( i < maxProbes ) && ( i < secondarySlots ) ) {
					//
					// got a good slot
					//
					slot = ( ( probeStart + i ) % secondarySlots ) + primarySlots;
					break;
				}

				//
				// # of iterations hit collision limit or
				// secondary slots count, rehash needed
				//
				if ( !rehashAllowed ) {
					//
					// don't recurse
					//
					return false;
				}

				// rehash calls insert with rehashAllowed false, so a new table that is still too
				// crowded reports failure instead of growing again inside itself; after rehash
				// returns, this loop retries with the larger arrays.
				rehash();
			}
		}

		// An empty slot holds null, so previousValue is null for a new key and the old value for a
		// replaced one.
		previousValue = values[ slot ];
		if ( previousValue == null ) {
			// count rises only when the slot held null, so overwriting a non-null value leaves it
			// unchanged.
			++count; // new entry...
		}
		keys[ slot ] = key;
		values[ slot ] = value;

		return true;
	}

	//-------------------------------------------------------------------------

	public Object remove( long key ) {
		int slot = findSlot( key );
		if ( slot != -1 ) {
			Object o = values[ slot ];
			// Setting the key back to NOT_FOUND frees the slot for later inserts.
			keys[ slot ] = NOT_FOUND;
			values[ slot ] = null;
			--count;
			return o;
		}

		// An absent key leaves count unchanged.
		return null;
	}

	//-------------------------------------------------------------------------

	public int size() {
		return count;
	}

	//-------------------------------------------------------------------------

	public boolean containsKey( int i ) {
		// The int argument widens to long before the lookup.
		return findSlot( i ) != -1;
	}

	//-------------------------------------------------------------------------
	//
	// Need this for the rehash to work properly
	//
	//-------------------------------------------------------------------------

	long[] getKeys() {
		// rehash reads the keys, values and slot counts of the larger table it built through these
		// package-level getters.
		return keys;
	}

	//-------------------------------------------------------------------------

	public int getNumberOfPrimarySlots() {
		return primarySlots;
	}

	//-------------------------------------------------------------------------

	int getSecondarySlots() {
		return secondarySlots;
	}

	//-------------------------------------------------------------------------

	Object[] getValues() {
		return values;
	}

	//-------------------------------------------------------------------------
	//
	// Private methods
	//
	//-------------------------------------------------------------------------

	private int findSlot( long key ) {
		// The primary slot is checked first; the secondary region is searched only on a mismatch.
		int slot = this.primaryIndex( key );
		if ( this.keys[ slot ] == key ) {
			return slot;
		}

		int total = primarySlots + secondarySlots;
		int probeStart = this.secondaryIndex( key );

		int collisions = 0;
		// Always makes maxProbes probes, wrapping within the secondary region, so with 3 secondary
		// slots each one is checked four times; an empty slot does not end the search, so an entry
		// placed past a slot that remove later emptied is still found.
		for ( int probe = 0; probe < maxProbes; probe++ ) {
			int index = ( probeStart + probe ) % secondarySlots + primarySlots;
			if ( this.keys[ index ] == key ) {
				return index;
			}
		}

		// -1 is the miss signal that get, remove, insert and containsKey test for.
		return -1;
	}

	//-------------------------------------------------------------------------

	private int primaryIndex( long key ) {
		// Math.abs keeps negative keys in range: -23 with 11 slots uses 23 and gives slot 1.
		return (int) ( Math.abs( key ) % primarySlots );
	}

	//-------------------------------------------------------------------------

	private int secondaryIndex( long key ) {
		return (int) ( Math.abs( key ) % secondarySlots );
	}

	//-------------------------------------------------------------------------
	
	/**
	 * Attempt to rehash the contents of this Map into one
	 * of an increased size
	 */
	private void rehash()
	{
		rehashing = true;
		collxnLongToObjHashtable hashtable = null;
		// Growth starts from the current primary size: from 11 with primeIndex 1 the first try is
		// 17, then 23 if an entry cannot be placed; past the last prime, 11657 grows to 15542,
		// which the constructor makes 15543.
		int newSize = primarySlots;
		boolean inserted = false;
		while ( !inserted ) {
			//
			// get next prime size...
			//
			if ( primeIndex >= PRIME_SIZES.length ) {
				//
				// if past the prime table, grow by a third
				//
				newSize += ( newSize / 3 );
			} else
			{
				newSize = PRIME_SIZES[ primeIndex ];
				++primeIndex;
			}

			// Each attempt builds a new table, whose constructor picks its own prime size and
			// secondary region.
			hashtable = new collxnLongToObjHashtable( newSize );
			inserted = true;
			int length = keys.length;

			// Every slot of the old arrays is offered, empty ones included, and a single failed
			// placement abandons this size.
			for ( int i = 0; i < length; i++ )
			{
				// false means the probe limit was hit in the new table, so the outer loop moves on
				// to the next size.
				inserted = hashtable.insert( keys[ i ], values[ i ], false );
				if ( !inserted ) {
					break;
				}
			}
		}

		// Only the arrays and slot counts are taken over; count and primeIndex remain this table's
		// own.
		keys = hashtable.getKeys();
		values = hashtable.getValues();
		primarySlots = hashtable.getNumberOfPrimarySlots();
		secondarySlots = hashtable.getSecondarySlots();
		rehashing = false;
	}
	
	/**
	 * @return True if this Map is in the process of rehashing, false otherwise
	 */
	public boolean isRehashing()
	{
		return this.rehashing;
	}
	
	//-------------------------------------------------------------------------

	class collxnHashtableEnumerator implements collxnIEnumerator  
	{
		/**
		 * Arrays captured when the enumerator is created; it reads them directly.
		 */
		private long[] ks;
		private Object[] ts;
		/**
		 * Next slot to examine; hasMoreElements leaves it on the occupied slot it found.
		 */
		int index;
		/**
		 * Cleared once a scan passes the end, and reported by inUse.
		 */
		boolean active;

		collxnHashtableEnumerator( long[] ks1, Object[] t1 )
		{
			ks = ks1;
			ts = t1;
			index = 0;
			active = true;
		}

		public boolean hasMoreElements() throws com.taldevex.dbexcp.dbexcpException 
		{
			// Skips empty slots, so a following nextElement finds an occupied slot at index
			// without scanning again.
			while ( index < ks.length )
			{
				if ( ks[ index ] != collxnLongToObjHashtable.NOT_FOUND )
				{
					return true;
				}
				index++;
			}
			// Written under the same object lock that the synchronized inUse method takes.
			synchronized ( this )
			{
				this.active = false;
			}
			return false;
		}

		public Object nextElement() throws com.taldevex.dbexcp.dbexcpException 
		{
			while ( index < ks.length )
			{
				if ( ks[ index ] != NOT_FOUND )
				{
					// Returns the value, not the key, and moves past the slot.
					return ts[ index++ ];
				}

				index++;
			}

			// Reached when no occupied slot remains.
			throw new java.util.NoSuchElementException( "collxnHashtableEnumerator" );
		}

		public synchronized boolean inUse()
		{
			return this.active;
		}

		public void releaseResources() throws com.taldevex.dbexcp.dbexcpException 
		{
		}

		/**
		 * Rewinds to the first slot; active keeps the value the last scan left.
		 */
		public void reset()
		{
			index = 0;
		}
	}

	//-------------------------------------------------------------------------

    public static void main( String [] args )
    {
        // Console check that drives collxnIntToObjHashtable, not this class: it prints puts,
        // replacements, gets and negative keys, enumerates and removes entries, then times bulk
        // inserts and repeated puts of one key.
        try {
            System.out.println( "exercise prime generator... " );
            int i = 1;
    
            System.out.println();
    
            collxnIntToObjHashtable table = new collxnIntToObjHashtable( 5 );
    
            table.put( 7121239, new Integer( 2000 ) );
            table.put( 7283212, new Integer( 1440 ) );
            table.put( 2307223, new Integer( 1900 ) );
            table.put( 7289282, new Integer( 270 ) );
            System.out.println( "dump: " + table.toString() );
    
            System.out.println(
                "replacing old value - should be 2000, is: " + table.put( 7121239, new Integer( 2008 ) ) );
            System.out.println(
                "replacing old value - should be 1400, is: " + table.put( 7283212, new Integer( 1445 ) ) );
            System.out.println(
                "replacing old value - should be 1900, is: " + table.put( 2307223, new Integer( 1965 ) ) );

            System.out.println( "should be 1965: " + table.get( 2307223 ) );
            System.out.println( "should be 2008: " + table.get( 7121239 ) );
            System.out.println( "should be 1445: " + table.get( 7283212 ) );
            // 1234 was never put, so this lookup is expected to give null.
            System.out.println( "should be true: " + ( table.get( 1234 ) == null ? "true" : "false" ) );
            System.out.println( "should be false: " + ( table.get( 7121239 ) == null ? "true" : "false" ) );
    
            System.out.println( "testing negative keys... " );
            table.put( -1, new Integer( -1 ) );
            table.put( -100, new Integer( -100 ) );
            table.put( -1000, new Integer( -1000 ) );
            System.out.println( "should be -1: " + table.get( -1 ) );
            System.out.println( "should be -100: " + table.get( -100 ) );
            System.out.println( "should be -1000: " + table.get( -1000 ) );
    
            collxnIntToObjHashtable smallTable = new collxnIntToObjHashtable( 5 );
    
            for ( int k = 0; k <= 13; k++ )
            {
                smallTable.put( k, new Integer( k ) );
            }
    
            System.out.println( "\nelements:" );
            collxnIEnumerator enumerator = smallTable.elements();
            for ( ; enumerator.hasMoreElements(); )
            {
                System.out.println( enumerator.nextElement() );
            }
    
            System.out.println( "\nkeys:" );
            collxnIntToObjHashtableEnum keyEnum = smallTable.keys();
            for ( ; keyEnum.hasMoreElements(); )
            {
                System.out.println( keyEnum.nextElement() );
            }
    
            System.out.println( "removing 3, old value: " + smallTable.remove( 3 ) );
            System.out.println( "removing 6, old value: " + smallTable.remove( 6 ) );
            System.out.println( "removing 9, old value: " + smallTable.remove( 9 ) );
            System.out.println( "removing 12, old value: " + smallTable.remove( 12 ) );
            // 15 was never inserted, so the result is printed next to that class's NOT_FOUND
            // constant for comparison.
            System.out.println(
                "removing 15, old value: " + smallTable.remove( 15 ) + ", should be: " + collxnIntToObjHashtable.NOT_FOUND );
    
            System.out.println( "\nelements (after removing 3,6,9,12,15):" );
            collxnIEnumerator remainingElements = smallTable.elements();
            for ( ; remainingElements.hasMoreElements(); )
            {
                System.out.println( remainingElements.nextElement() );
            }

            System.out.println( "dump table: " + smallTable );

            System.out.println( "test overflow/collision handling..." );
            collxnIntToObjHashtable collisionTable = new collxnIntToObjHashtable( 11 );    
            // Keys 11 through 21 go into a table of capacity 11, and key 0 is added afterwards.
            for ( int k = 0; k < 11; k++ ) {
                collisionTable.put( 11 + k, new Integer( k ) );
            }

            System.out.println( "dump table: " + collisionTable );

            collisionTable.put( 0, new Integer( 42 ) );

            System.out.println( "dump table: " + collisionTable );
            System.out.println( "get on 0: " + collisionTable.get( 0 ) );

            System.out.println( "random inserts..." );
            // Seed 0 gives the same key sequence on every run; the vector keeps each key for the
            // check that follows.
            java.util.Random random = new java.util.Random( 0 );
            java.util.Vector vector = new java.util.Vector();
            long startMillis = System.currentTimeMillis();
            for ( int k = 0; k < 30000; k++ )
            {
                int randomKey = Math.abs( random.nextInt() );
                collisionTable.put( randomKey, new Integer( randomKey ) );
                vector.addElement( new Integer( randomKey ) );
            }
    
            System.out.println(
                "randomly inserted: " + collisionTable.size() + " keys/value pairs" + " in "
                    + ( System.currentTimeMillis() - startMillis ) + "ms" );
            System.out.println( "verifying random keys..." );
    
            java.util.Enumeration enumeration = vector.elements();
            while ( enumeration.hasMoreElements() )
            {
                int expected = ( (Integer) enumeration.nextElement() ).intValue();
    
                // test get
                try {
                    if ( ( (Integer) collisionTable.get( expected ) ).intValue() != expected )
                    {
                        System.out.println( "******** random key access failed: " + expected );
                    }
                } catch ( NullPointerException e )
                {
                    // A null from get reaches the cast and intValue, and the failure is reported
                    // here.
                    System.out.println( "******** random key access failed: " + expected + " null pointer " );
                }
            }
    
            System.out.println( "clearing table..." );    
            long sequentialStart = System.currentTimeMillis();    
            int total = 30000;    
            // 30000 sequential keys are put and read back, and the time for both loops is printed.
            collxnIntToObjHashtable sequentialTable = new collxnIntToObjHashtable( 1001 );    
            for ( int k = 0; k < total; k++ )    
            {    
                sequentialTable.put( k, new Integer( k ) );    
            }    
            for ( int k = 0; k < total; k++ )    
            {    
                if ( ( (Integer) sequentialTable.get( k ) ).intValue() != k )    
                    System.out.println( "failed get i=" + k );
            }
    
            long sequentialEnd = System.currentTimeMillis();
            System.out.println( "sequentially inserted: " + sequentialTable.size() + " keys/value pairs" );
            System.out.println( "Time to put/get " + total + " int's was: " + ( sequentialEnd - sequentialStart ) + " ms" );
    
            System.out.println("now test putting the same key in many times...");
            collxnIntToObjHashtable sameKeyTable = new collxnIntToObjHashtable(1001);
            // Key 42 is put 100 times; the size and enumeration that follow show how many entries
            // result.
            for (int k = 0; k < 100; k++)
            {    
                sameKeyTable.put(42, new Integer(42));    
            }    
            System.out.println("\nelement, count: " + sameKeyTable.size());

            collxnIEnumerator sameKeyElements = sameKeyTable.elements();    
            while (sameKeyElements.hasMoreElements())    
            {    
                System.out.println(sameKeyElements.nextElement());
            }    
        } catch ( com.taldevex.dbexcp.dbexcpException de )
        {
            System.out.println( de );
            de.printStackTrace();
        }

    }
	
}
