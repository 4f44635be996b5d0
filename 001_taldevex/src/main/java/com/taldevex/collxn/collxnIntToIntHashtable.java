package com.taldevex.collxn;

// collxnIntToIntHashtable is a hashing data structure that associates ints
// with ints.  It stores ints instead of objects in order to consume less space.

public class collxnIntToIntHashtable {
    // NOT_FOUND is returned where there is no value associated with the
    // specified key. Since we can't return null (that's 
    // reserved for pointers!), we arbitrarily return an integer that is
    // the maximum integer value.
    public static int NOT_FOUND = Integer.MAX_VALUE;

    /**
     * Probe limit for the secondary area. A key must sit within maxProbes slots of its secondary
     * hash, or findIndex will not reach it.
     */
    private static int maxProbes = 12;
    private int[] table = null;
    private int count = 0;
    private int primarySlots = 0;
    private int secondarySlots = 0;
    private int oldValue = 0;
    /**
     * Index of the next unused prime in PRIMES. Both the constructor and rehash() advance it.
     */
    private int primeIndex = 0;
    private int valueOffset = 0;
    
    // Prime numbers used for hash table capacity.
    private static int[] PRIMES = new int[]{
	11, 23, 59, 149, 359, 857, 1543, 2753, 3671, 4903, 6547, 8731, 11657};

    public collxnIntToIntHashtable() {
        this(11);
    }

    // Description:
    // This is the constructor for this hashtable. It picks the smallest
    // prime that is at least the starting capacity as the number of
    // primary slots.
    public collxnIntToIntHashtable(int arg_startingCapacity) {
        // Takes the first prime at least as large as the requested capacity, e.g. 100 gives 149.
        // Past the last prime, an even request is made odd instead, e.g. 20000 gives 20001.
        while (true) {
            if (primeIndex >= PRIMES.length) {
                primarySlots = (arg_startingCapacity % 2 == 0 ? 
                        arg_startingCapacity + 1 : arg_startingCapacity);
                break;
            }
            if (PRIMES[primeIndex] >= arg_startingCapacity) {
                primarySlots = PRIMES[primeIndex];
                primeIndex++;
                break;
            }
            primeIndex++;
        }
        // The secondary area is about a fifth of the primary area and is always odd, e.g. 149
        // primary slots give 29 secondary slots.
        secondarySlots = primarySlots / 5;
        if (secondarySlots % 2 == 0) {
            secondarySlots++;
        }
        // Keys take indexes 0 .. valueOffset-1. The value for the key at index i is at i +
        // valueOffset.
        valueOffset = primarySlots + secondarySlots;
        
        // We double the size of the table in order to capture the values too.
        // The primarySlots + secondarySlots are for the keys, and the extra
        // elements are for the values.
        table = new int[valueOffset * 2];
        
        // We need to initialize all of the slots to NOT_FOUND so that
        // we know that those slots are not occupied.
        for (int i = 0; i < table.length; i++) {
            // NOT_FOUND marks a free key slot and an absent value, so NOT_FOUND itself cannot be
            // stored as a key or a value.
            table[i] = NOT_FOUND;
        }
    }

    public int capacity() {
        return primarySlots;
    }

    // Description:
    // get() returns the value associated with the specified key.
    // Parameters:
    // arg_key is the key of the value to obtain.
    public int get(int arg_key) {
        // If there is no value associated with the key, then the array
        // slot is marked with an int value = NOT_FOUND.
        int location = findIndex(arg_key);
        // For a missing key, -1 is mapped to NOT_FOUND before the array is indexed.
        return location == -1 ? NOT_FOUND : table[location + valueOffset];
    }

    // Description:
    // put() associates the specified value with the specified key.
    // Parameters:
    // arg_key is the key of the value to place in the associative table.
    // arg_value is the value that is associated with the specified
    // arg_key.  The arg_key is used to look up the arg_value.
    // Returns:
    // old value if the arg_value was already in the table.
    public int put(int arg_key, int arg_value) {
        // put() returns the oldValue that insert() left in the field. That is NOT_FOUND when the
        // key is new.
        insert(arg_key, arg_value, true);  // Includes rehash allowed.
        return oldValue;
    }

    // insert() is used by rehash() and put() to insert key into the hashtable. 
    private boolean insert(int arg_key, int arg_value, boolean arg_allowRehash) {
        int location = findIndex(arg_key);  // Find existing location of the key.

        // If int location is -1, then the key was not already in the table.
        // otherwise, it has a valid slot already.
        if (location == -1) {
        LOOP:
            while (true) {
                // See if we can place the value in the primary location.
                // If not, find an open place in the secondary table.
                location = primaryIndex(arg_key);
                // An occupied primary slot is not rechecked for the same key here, because
                // findIndex already returned -1 for it.
                if (table[location] == NOT_FOUND)
                    break LOOP;
                int startingSecondary = secondaryHash(arg_key);
                int i = 0;
                // The probe is bounded by maxProbes and by secondarySlots, so it neither wraps
                // past the start nor goes beyond the slots findIndex searches.
                while (i < maxProbes && i < secondarySlots && 
                       table[primarySlots +
                       ((startingSecondary + i) % secondarySlots)] != NOT_FOUND) {
                    ++i;
                }
                // A full probe run forces a rehash, and the loop then retries placement in the
                // enlarged table. Inserts done during a rehash return false instead, so the caller
                // can try again with a bigger size.
                if (i >= maxProbes || i >= secondarySlots) {
                    if (arg_allowRehash == false)
                        return false;
                    else
                        rehash();
                } else {
                    location = (startingSecondary + i) % secondarySlots +
                        primarySlots;
                    break LOOP;
                }
            }
        }
        // At this point, we know for sure where we are going to
        // insert the key and value.
        oldValue = table[location + valueOffset];
        // count only grows when the slot had no value, so overwriting an existing key leaves the
        // size unchanged.
        if (oldValue == NOT_FOUND)
            count++;
        table[location] = arg_key;
        table[location + valueOffset] = arg_value;
        return true;
    }

    // Description:
    // remove() deletes the specified value from the table.
    // Parameters:
    // arg_key is the key that is associated with a value to remove.
    // If arg_key is not found, then there is no effect.
    // Returns:
    // value associated with specified key, else NOT_FOUND.
    public int remove(int arg_key) {
        // The slot is marked as being valueless.
        // The table[location] will contain NOT_FOUND.
        int location = findIndex(arg_key);
        if (location != -1) {
            int value = table[location + valueOffset];
            // The freed slot becomes NOT_FOUND with no tombstone. Lookups still work because
            // findIndex probes a fixed run of slots and does not stop at empty ones.
            table[location] = NOT_FOUND;
            table[location + valueOffset] = NOT_FOUND;
            count--;
            return value;
        }
        return NOT_FOUND;
    }

    public int size() {
        return count;
    }

    // Description:
    // Package access to the backing array.
    int[] getTable() {
        return table;
    }

    public int getNumberOfPrimarySlots() {
        return primarySlots;
    }

    int getSecondarySlots() {
        return secondarySlots;
    }

    // Description:
    // Find the table[] array slot that contains the arg_key.
    private int findIndex(int arg_key) {
        int primary = primaryIndex(arg_key);
        // A free slot holds NOT_FOUND, so a lookup for that key value can match an empty slot.
        if (table[primary] == arg_key)
            return primary;
        int startingSecondary = secondaryHash(arg_key);
        int i = 0;
        // Always checks exactly maxProbes secondary slots, wrapping modulo secondarySlots. The
        // same slot can be checked more than once when secondarySlots is below maxProbes.
        while (i < maxProbes) {
            int candidate = primarySlots + (startingSecondary + i) % 
                secondarySlots;
            if (table[candidate] == arg_key)
                return candidate;
            ++i;
        }
        // The key is in neither the primary nor the probed secondary slots.
        return -1;
    }

    // primaryIndex() finds the location in the table given by the key
    private int primaryIndex(int arg_key) {
        int result = 0;
        // Negative keys are shifted by one before Math.abs so that Integer.MIN_VALUE becomes
        // MAX_VALUE and not a negative number. For example, -1 maps to slot 0.
        if ((arg_key & 0x80000000) != 0) {
            // Because it is negative, increment by 1 and then negate it.
            // '% primarySlots' == integer % with prim[0 .. primarySlots-1]
            result = ((Math.abs(arg_key + 1)) % primarySlots);
        } else {
            result = (arg_key % primarySlots);
        }
        return result;
    }

    // secondaryHash() is used to select a secondary location in the table.
    private int secondaryHash(int arg_key) {
        // Math.abs(Integer.MIN_VALUE) is negative, so that key would give a negative remainder
        // here.
        return (Math.abs(arg_key) % secondarySlots);
    }

    public collxnIntToIntHashtableEnum keys() {
        // The enumeration covers only the key area of the backing array.
        return new collxnIntToIntHashtableEnum(table, primarySlots+secondarySlots);
    }

    // Description:
    // rehash() adjusts the table size and redoes the hash placements.
    // This is done because the hashtable gets too full.
    private void rehash() {
        collxnIntToIntHashtable newHashtable = null;
        int newCapacity = primarySlots;
        boolean success = false;
        
        // There are a fixed number of primes that the capacity can equal.
        // Index into the PRIMES array and use the next one up as the new
        // size.  If we use up our primes, extend capacity by a third.
        while (!success) {
            // Each failed attempt moves to the next prime. Once the primes run out, the capacity
            // grows by a third, e.g. 11657 to 15542.
            if (primeIndex < PRIMES.length) {
                newCapacity = PRIMES[primeIndex];
                primeIndex++;
            } else {
                newCapacity += newCapacity / 3;
            }
            newHashtable = new collxnIntToIntHashtable(newCapacity);
            
            // For each of the keys in our hashtable, insert() them into
            // the new hashtable.
            success = true; // Assume we will be successful.
            for (collxnIntToIntHashtableEnum e = this.keys();
                    success && e.hasMoreElements(); ) {
                int nextKey = e.nextElement();
                int value = get(nextKey);
                // Rehash is not allowed inside the new table. On a false result the outer loop
                // builds a larger table and copies every key again.
                success = newHashtable.insert(nextKey, value, false);
            }
        } // Lots of cell moving happened. Have to make sure it all worked.

        // Switch the table arrays of this hashtable with the new table.
        table = newHashtable.getTable();
        primarySlots = newHashtable.getNumberOfPrimarySlots();
        secondarySlots = newHashtable.getSecondarySlots();
        valueOffset = primarySlots + secondarySlots;
    }
}
