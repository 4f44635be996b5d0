package com.taldevex.collxn;

/**
 This class is a Hashtable of Integers for performance, not sync'ed
 */
public class collxnIntToIntHashtable {

    /**
     * Integer.MAX_VALUE marks an empty slot, so it cannot be stored as a key or value; get and put
     * also return it to mean absent.
     */
    public static int NOT_FOUND = Integer.MAX_VALUE;
    private int[] m_HashArray = null;
    private int m_NumberOfElements = 0;
    private int m_NumberOfPrimarySlots = 0;
    private int m_OldValue = 0;
    private int m_OverflowSize = 0;
    private int m_PrimeIndex = 0;
    private int m_ValueStart = 0;

    /**
     * The capacities grow by roughly a third at each step; rehash walks this table by
     * m_PrimeIndex.
     */
    private static int[] m_PrimeTable =
        {
        11,
        17,
        23,
        31,
        41,
        59,
        79,
        107,
        149,
        199,
        269,
        359,
        479,
        641,
        857,
        1151,
        1543,
        2063,
        2753,
        3671,
        4903,
        6547,
        8731,
        11657
    };

    int getOverflowSize() {

        return m_OverflowSize;
    }

    /**
     capacity returns the number of primary slots in the hashtable.
     @return int, number of primary slots in the hashtable.
     */
    public int capacity() {
        return m_NumberOfPrimarySlots;
    }

    /**
     get returns the value associated with the key.
     If the key is not found then it returns NOT_FOUND.

     @param key agument that indicates the key
     @return int, the value associated with the key or NOT_FOUND
     */
    public int get(int key) {
        int keyindex = -1;
        keyindex = findKeyIndex(key);
        if (keyindex == -1) {
            return NOT_FOUND;
        } else {
            // Values sit m_ValueStart positions after their keys in the same array.
            return m_HashArray[keyindex + m_ValueStart];
        }
    }

    /**
     put returns the previous value associated with the key, otherwise returns NOT_FOUND
     If the value is not found, it returns NOT_FOUND.

     @param key argument used to identify the key for the value
     @param value argument used to store the value for specified key
     @return int, the previous value associated with the key or NOT_FOUND
     */
    public int put(int key, int value) {
        put(key, value, true);
        return m_OldValue;
    }

    private boolean put(int key, int value, boolean flgInPut) {
        int KeyIndex = -1;
        //find the key in the hashtable
        KeyIndex = findKeyIndex(key);
        if (KeyIndex == -1) {
            while (true) { //get the hash key value in the array relative to the offset
                // A key lives either in its home slot or anywhere in the shared overflow area;
                // there is no probing between primary slots.
                KeyIndex = getHashKey(key);
                if (m_HashArray[KeyIndex] == NOT_FOUND) {
                    break;
                }
                //check all overflow slots
                int endoffset = m_NumberOfPrimarySlots + m_OverflowSize;
                for (KeyIndex = m_NumberOfPrimarySlots; KeyIndex <
                     endoffset; KeyIndex++) {
                    if (m_HashArray[KeyIndex] == NOT_FOUND) {
                        break;
                    }
                } //end for

                if (KeyIndex < endoffset) {
                    break;
                }
                //overflow full
                if (flgInPut == false) { //recursive rehash called
                    return false;
                }
                //rehash the table and try again
                rehash();
            } //end while
        } //end if
        //put index value into KeyIndex variable
        m_OldValue = m_HashArray[KeyIndex + m_ValueStart];
        // Overwriting an existing key does not change the element count.
        if (m_OldValue == NOT_FOUND) { //then key has not been entered before
            ++m_NumberOfElements;
        }

        m_HashArray[KeyIndex] = key;
        m_HashArray[KeyIndex + m_ValueStart] = value;

        return true;
    }

    /**
     This constructor creates an int,int Hashtable with size 11
     */
    public collxnIntToIntHashtable() {
        this(11);
    }

    /**
     This constructor create Int,Int Hashtable with size initialSize
     @param initialSize seed argument used to initialize the size of the hashtable
     */
    public collxnIntToIntHashtable(int initialSize) {
        //first loop through the PrimeTable and find the starting primer number
        int primeloop = 0;
        // The size is rounded up to the next listed prime; for example, 100 becomes 107.
        for (; primeloop < m_PrimeTable.length; primeloop++) {
            if (m_PrimeTable[primeloop] >= initialSize) {
                m_NumberOfPrimarySlots = m_PrimeTable[primeloop];
                break;
            }
        }
        m_PrimeIndex = primeloop + 1;
        if (primeloop >= m_PrimeTable.length) {
            // Sizes above 11657 are used exactly as given.
            m_NumberOfPrimarySlots = initialSize;

        }

        //number of overflow slots is 20% of the number of primary slots
        m_OverflowSize = (m_NumberOfPrimarySlots / 5);
        //value start index is determined by size of primary slots plus
        //overflow slots
        m_ValueStart = m_NumberOfPrimarySlots + m_OverflowSize;
        //instantiate the array out to twice the number of elements
        //to accomodate the keys and value pairs
        m_HashArray = new int[(m_ValueStart) * 2];
        //sets the initial value of all the room in the array to NOT_FOUND
        for (int loop = 0; loop < m_HashArray.length; ++loop) {
            m_HashArray[loop] = NOT_FOUND;
        }

    } //end collxnIntToIntHashtable constructor

    /**
     size of the elements in Int,int Hashtable
     @return number of elements stored in the hashtable
     */
    public int size() {
        return m_NumberOfElements;
    }

    int[] getHashArray() {
        return m_HashArray;
    }

    /**
     returns an enumerator over the keys
     @return a collxnIntToIntHashtableEnum object
     */
    public collxnIntToIntHashtableEnum keys() {
        return new collxnIntToIntHashtableEnum(m_HashArray,
                                               m_NumberOfPrimarySlots +
                                               m_OverflowSize);
    }

    //returns the hashkey used as the pointer to the value
    private int getHashKey(int key) {
        // abs is taken after the modulus, so negative keys still map to a slot in range.
        return Math.abs(key % m_NumberOfPrimarySlots);
    }

    public int getNumberOfPrimarySlots() {
        return m_NumberOfPrimarySlots;
    }

    private void rehash() {
        /**
         When it comes time to rehash the table there is a dilemma, we have to
         do things recursively in order to check, but we don't want the ouside world
         to know about this. Making the put() method private (we've done this) can
         help us out in this area.
         */
        collxnIntToIntHashtable tempTable = null;
        boolean allInserted = false;
        int newcapacity = m_NumberOfPrimarySlots;
        // If any key fails to fit, the whole copy is retried at the next larger capacity.
        do {
            //determine the new capacity of the hashtable
            //Look at the PrimeTable and adjust capacity accordingly
            if (m_PrimeIndex >= m_PrimeTable.length) { //rare
                //  \_if it does then multiply primary slots by 4/3
                newcapacity += newcapacity / 3;
            } else {
                newcapacity = m_PrimeTable[m_PrimeIndex];
                ++m_PrimeIndex; //increment prime index
            }
            //instantiate a temporary table to store all the existing
            //data from the old hashtable
            tempTable = new collxnIntToIntHashtable(newcapacity);
            //set the flag to true to start the process
            allInserted = true;

            int key;
            //get enumerator of all the keys which is an array call create the
            //a new hashtable of the new capacity setup previously
            collxnIntToIntHashtableEnum keyEnum = this.keys();

            //next lets copy all the items from the source hashtable to the temporary one
            while (allInserted && keyEnum.hasMoreElements()) {
                key = keyEnum.nextElement();
                allInserted = tempTable.put(key, this.get(key), false);
            }
        } while (allInserted == false);
        //finally make this hashtable's array be the one that was just instantiated
        m_HashArray = tempTable.getHashArray();
        m_NumberOfPrimarySlots = tempTable.getNumberOfPrimarySlots();
        m_OverflowSize = tempTable.getOverflowSize();
        // The element count is not reset, because the same keys have been moved.
        m_ValueStart = m_NumberOfPrimarySlots + m_OverflowSize;

    } //end rehash()

    private int findKeyIndex(int key) {
        int primaryslot = getHashKey(key);
        // Removal leaves its slot at NOT_FOUND, so a key can sit in overflow while its home slot
        // is free; lookup therefore always scans overflow.
        if (m_HashArray[primaryslot] == key) {
            return primaryslot;
        } else { //look in the overflow slots for the key
            int endoffset = m_NumberOfPrimarySlots + m_OverflowSize;
            for (int offsetloop = m_NumberOfPrimarySlots;
                 offsetloop < endoffset; ++offsetloop) {
                if (m_HashArray[offsetloop] == key) {
                    return offsetloop;
                }
            } //end of for loop
            return -1;
        }
    }

    /**
     remove allows removal of a element from the Hash Table
     @param key the key which specifies the value to be removed
     @return int, the value that was removed from the Hash Table
     */
    public int remove(int key) {
        int keyindex = findKeyIndex(key);
        if (keyindex != -1) {
            int value = m_HashArray[keyindex + m_ValueStart];
            m_HashArray[keyindex] = NOT_FOUND;
            m_HashArray[keyindex + m_ValueStart] = NOT_FOUND;
            --m_NumberOfElements;
            return value;
        } else {
            return NOT_FOUND;
        }
    }

}//end of class collxnIntToIntHashtable
