package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The collxnHashtable class is an optimized version of java.util.Hashtable.
 */
public class collxnHashtable implements Serializable, collxnICollection
{
    /**
     * Buckets are singly linked chains; an entry lives in bucket (hash & 0x7FFFFFFF) %
     * table.length, so every lookup must use the same formula.
     */
    private transient collxnHashEntry table[];
    /**
     * Number of entries across all chains; put, remove and removeAtCurrentPosition keep it in step
     * with the links.
     */
    private transient int count;
    /**
     * Once count reaches this value the next insert of a new key grows the table first. Example:
     * 101 buckets at 0.75 gives 75.
     */
    private int threshold;
    private boolean rehashing = false;
    private float loadFactor;

    private static final long serialVersionUID = 1421746759512286392L;

    /**
     * Position of the entry last found by get, kept so removeAtCurrentPosition can unlink it
     * without searching again.
     */
    private int lastIndex;
    /**
     * Entry before the last one found, or null when it headed its bucket.
     */
    private collxnHashEntry lastPrevious = null;
    private collxnHashEntry lastNext = null;

    /**
     * Constructs a new, empty hashtable with the specified initial 
     * capacity and the specified load factor.
     *
     * @param      initialCapacity   the initial capacity of the hashtable.
     * @param      loadFactor        a number between 0.0 and 1.0.
     * @exception  IllegalArgumentException  if the initial capacity is less
     *               than or equal to zero, or if the load factor is less than
     *               or equal to zero.
     */
    public collxnHashtable(int initialCapacity, float loadFactor)
    {
        // Rejecting zero capacity keeps the modulo in every lookup from dividing by zero.
        if (initialCapacity <= 0 || loadFactor <= 0.0){
	    throw new IllegalArgumentException();
	}else{
	    this.loadFactor = loadFactor;
		table = new collxnHashEntry[initialCapacity];
	    // Example: capacity 10 and load factor 0.75 give threshold 7 after truncation.
	    threshold = (int)(initialCapacity * loadFactor);
        }
    }

    /**
     * Constructs a new, empty hashtable with the specified initial 
     * capacity and default load factor.
     *
     * @param   initialCapacity   the initial capacity of the hashtable.
     */
    public collxnHashtable(int initialCapacity)
    {
        this(initialCapacity, 0.75f);
    }

    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor.
     */
    public collxnHashtable()
    {
        this(101, 0.75f);
    }

    /**
     * Returns the number of keys in this hashtable.
     *
     * @return  the number of keys in this hashtable.
     */
    public int size()
    {
        return count;
    }

    /**
     * Returns capacity of this hashtable.
     *
     * @return  the number of buckets in this hashtable.
     */
    public int capacity()
    {
        return table.length;
    }

    /**
     * Tests if this hashtable maps no keys to values.
     *
     * @return  <code>true</code> if this hashtable maps no keys to values;
     *          <code>false</code> otherwise.
     */
    public boolean isEmpty()
    {
        return count == 0;
    }

    /**
     * Returns an enumeration of the keys in this hashtable.
     *
     * @return  an enumeration of the keys in this hashtable.
     * @see     collxnHashtableEnumerator
     * @see     collxnHashtable#elements()
     */
    public collxnIEnumerator keys()
    {
        return new collxnHashtableEnumerator(table, true);
    }

    /**
     * Returns an enumeration of the values in this hashtable.
     * Use the Enumeration methods on the returned object to fetch the elements
     * sequentially.
     *
     * @return  an enumeration of the values in this hashtable.
     * @see     collxnHashtableEnumerator
     * @see     collxnHashtable#keys()
     */
    public collxnIEnumerator elements()
    {
        return new collxnHashtableEnumerator(table, false);
    }

    /**
     * Tests if some key maps into the specified value in this hashtable.
     * This operation is more expensive than the <code>containsKey</code>
     * method.
     *
     * @param      value   a value to search for.
     * @return     <code>true</code> if some key maps to the 
     *                  <code>value</code> argument in this hashtable; 
     *                  <code>false</code> otherwise.
     * @exception  NullPointerException  if the value is <code>null</code>.
     * @see        collxnHashtable#containsKey(Object)
     */
    public boolean contains(Object value)
    {
        if (value == null){
	    throw new NullPointerException();
	}

        // Full scan of every bucket, so the cost grows with capacity as well as with count.
        for (int i = table.length ; i-- > 0 ;)
        {
	    for (collxnHashEntry e = table[i] ; e != null ; e = e.next)
            {
	        if (e.value.equals(value))
                    return true;
            }
        }
        return false;
    }

    /**
     * Tests if the specified object is a key in this hashtable.
     *
     * @param   key   possible key.
     * @return  <code>true</code> if the specified object is a key in this 
     *                 hashtable; <code>false</code> otherwise.
     * @see     collxnHashtable#contains(Object)
     */
    public boolean containsKey(Object key)
    {
        // A null key throws NullPointerException here, before any bucket is touched.
        int hash = key.hashCode();
        // Masking the sign bit keeps the index non-negative even for a negative hash code.
        int index = (hash & 0x7FFFFFFF) % table.length;
		for (collxnHashEntry e = table[index] ; e != null ; e = e.next)
        {
            // The stored hash is compared first, which skips most equals calls on entries that
            // only share a bucket.
            if (e.hash == hash && e.key.equals(key))
	        return true;
        }
        return false;
    }

    /**
     * Returns the value to which the key is mapped in this hashtable.
     *
     * @param   key   a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable; 
     *          <code>null</code> if the key is not mapped to any value in 
     *          this hashtable.
     * @see     collxnHashtable#put(Object, Object)
     */
    public Object get(Object key)
    {
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % table.length;
	    collxnHashEntry e;
	    collxnHashEntry p = null;

        // p trails e by one entry so the predecessor is known when a match is found.
        for (e = table[index] ; e != null ; e = e.next)
        {
            if (e.hash == hash && e.key.equals(key))
            {
                //
                // save last information into class fields so another method can use this
                // information to remove current entry
                //
                lastIndex = index;
                // These fields stay valid only until the table is changed again; a later put,
                // remove or rehash can leave them pointing at stale links.
                lastPrevious = p;
                lastNext = e.next;
                return e.value;
            }
            p = e;
        }
        return null;
    }

    /**
     *     Given a collxnHashEntry to find, tries to find a collxnHashEntry
     *     with the same Key (.key compared using equals) and if so 
     *     returns it, else returns null.
     *
     *     @param     he Probe entry with the .key of the entry to be 
     *            searched for.
     *     @return    found collxnHashEntry, else null.
     */

    protected collxnHashEntry findEntry (collxnHashEntry he)
    {
        // Only the probe's key is used; its hash and next fields are ignored.
        Object key = he.key;
        collxnHashEntry tab[] = table;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % tab.length;

        for (collxnHashEntry e = tab[index] ; e != null ; e = e.next)
        {
            if (e.hash == hash && e.key.equals(key))
                return e;
        }
        return null;
    }


    /**
     * Rehashes the contents of the hashtable into a hashtable with a 
     * larger capacity. This method is called automatically when the 
     * number of keys in the hashtable exceeds this hashtable's capacity 
     * and load factor. 
     *
     */
    protected void rehash()
    {
        // The flag is set for the whole move so isRehashing reports true while entries are between
        // tables.
        rehashing = true;

        int oldCapacity = table.length;
        collxnHashEntry oldTable[] = table;

        // Example: 101 buckets grow to 203, keeping the size odd.
        int newCapacity = oldCapacity * 2 + 1;
        collxnHashEntry newTable[] = new collxnHashEntry[newCapacity];

        threshold = (int)(newCapacity * loadFactor);
        // The new array is installed before entries move, so the loop below must index with
        // newCapacity, not the old length.
        table = newTable;

        for (int i = oldCapacity ; i-- > 0 ;)
        {
            for (collxnHashEntry old = oldTable[i] ; old != null ; )
            {
                collxnHashEntry e = old;
                old = old.next;

                // The hash saved in each entry is reused, so keys are not rehashed during the
                // move.
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                // Entries are pushed onto the head of their new chain, which can reverse their
                // relative order.
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
        rehashing = false;
    }


    /**
     *     Returns true if rehashing.
     */
    public boolean isRehashing()
    {
        return rehashing;
    }

    /**
     * Maps the specified <code>key</code> to the specified 
     *     <code>value</code> in this hashtable. Neither the key nor the 
     * value can be <code>null</code>. <p>
     *
     * If the <code>key</code> is already present in this 
     * hashtable, then this method replace the old value with a new value.
     *
     * @param      key     the hashtable key.
     * @param      value   the value.
     * @return     the previous value, or <code>null</code> if there was none.
     */
    public Object put(Object key, Object value)
    {
        // Make sure the value is not null
        if (value == null) {
    	    throw new NullPointerException();
	}

        // Makes sure the key is not already in the hashtable.
	int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % table.length;

	for (collxnHashEntry e = table[index] ; e != null ; e = e.next) {

	    // An existing key keeps its entry and count; only the value changes.
	    if (e.hash == hash && e.key.equals(key))
        {
                Object old = e.value;
                e.value = value;
                return old;
	    }
	}
	// Growth is checked only when the key is new. After rehash the call repeats so the index is
	// computed against the new length.
	if (count >= threshold)
        {
	    rehash();
	    return put(key, value);
	}

	// Creates the new entry.
        collxnHashEntry e = new collxnHashEntry();

        e.hash = hash;
        e.key = key;
        e.value = value;
        // New entries go at the head of the chain.
        e.next = table[index];
        table[index] = e;
	++count;
        return null;
    }

    /**
     * Maps the specified <code>key</code> to the specified
     *     <code>value</code> in this hashtable iff the given <code>key</code>
         * does not exist in the hashtable. When an old value exists, it is 
         * returned. <p>
     *
     * Neither the 
     * key nor the value can be <code>null</code>. The value can be retrieved by 
     * calling the <code>get</code> method with a key that is equal to 
         * the original key.
     *
         * @param      key     the hashtable key
         * @param      value   the value
     * @exception  NullPointerException  if the key or value is 
     *               <code>null</code>.
     * @see     collxnHashtable#get(Object)
     */
    public Object putDupsNotReplaced(Object key, Object value)
    {
        // Make sure the value is not null
    	if (value == null) {
		throw new NullPointerException();
	}
        // Makes sure the key is not already in the hashtable.
	int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % table.length;

	for (collxnHashEntry e = table[index] ; e != null ; e = e.next) {

	    if (e.hash == hash && e.key.equals(key))
            {
		// The stored value is kept and returned; the new value is discarded.
		return e.value;
	    }
	}
	if (count >= threshold) {
	    // Rehash the table if the threshold is exceeded
	    rehash();
	    // After growth this reruns through put, which replaces the value if the key is already
	    // present.
	    return put(key, value);
	}

	// Creates the new entry.
        collxnHashEntry e = new collxnHashEntry();
        e.hash = hash;
        e.key = key;
        e.value = value;
        e.next = table[index];
        table[index] = e;
	++count;
        return null;
    }

    /**
     * Maps the specified <code>key</code> to the specified
     *     <code>value</code> in this hashtable.
     *     This method assumes the key does not exist in the hashtable.
     *     It is up to the caller to verify.
     *
     * Neither the
     * key nor the value can be <code>null</code>. The value can be retrieved by
     * calling the <code>get</code> method with a key that is equal to
     * the original key.
     *
     * @param      key     the hashtable key
     * @param      value   the value
     * @exception  NullPointerException  if the key or value is
     *               <code>null</code>.
     * @see     collxnHashtable#get(Object)
     */
    public Object putNoDupCheck (Object key, Object value)
    {
        // Make sure the value is not null
	if (value == null) {
	    throw new NullPointerException();
	}

        // The table grows before the index is computed, so the index always matches the current
        // length.
        if (count >= threshold) {
	    // Rehash the table if the threshold is exceeded
	    rehash();
	}

	// No search is made; a key already present gets a second entry in the same chain and count
	// counts both.
	int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % table.length;

	// Creates the new entry.
        collxnHashEntry e = new collxnHashEntry();
        e.hash = hash;
        e.key = key;
        e.value = value;
        e.next = table[index];
        table[index] = e;
	++count;
        return null;
    }

    /**
     *      Put entry already created.
     *
     *       Nonduplicate put which also allows the 
     *       a hashtable entry to be passed in.  
     *      If an old entry matching the one passed in exists, it is
     *      replaced by the given entry and the old entry is returned.
     *
     *      @param he a collxnHashEntry with .key Key and .value value.
     *      @exception NullPointerException if he is null
     */

    protected collxnHashEntry putEntry (collxnHashEntry he)
    {

        if (he == null) {
            throw new NullPointerException();
        }

        //
        // Look for an existing entry with the same key.
        //

     collxnHashEntry old;
     Object key = he.key;
     // tab keeps a local copy of the array; on growth the method recurses so it picks up the new
     // table.
     collxnHashEntry tab[] = table;
     int hash = key.hashCode();
     int index = (hash & 0x7FFFFFFF) % tab.length;

        for (collxnHashEntry e = tab[index], p = null; 
            e != null ; p=e, e = e.next)
        {
            if (e.hash == hash && e.key.equals(key))
            {
                // The old entry is unlinked from the chain and replaced in place, so count does
                // not change.
                old = e; // return the current value

                // The caller's entry gets the key's hash so later lookups match on it.
                he.hash = hash;
                he.next = e.next;

                if(null != p)
                  p.next = he;
                else
                  tab [index] = he;

                return old;
            }
        }
        // Growth happens only for a new key, and only before linking, so the entry never lands in
        // an outdated array.
        if (count >= threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();
            return putEntry (he); //recurse
        }

        //
        // Creates the new entry.
        //

        he.hash = hash;
        he.next = tab[index];
        tab[index] = he;

        ++count;
        return null;
    }


    /**
     * Removes the key (and its corresponding value) from this hashtable.
     * This method does nothing if the key is not in the hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable;
     *          or <code>null</code> if the key did not have a mapping.
     */
    public Object remove(Object key)
    {
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % table.length;
	collxnHashEntry e;
	collxnHashEntry p = null;

        for (e = table[index] ; e != null ; e = e.next)
        {
            if (e.hash == hash && e.key.equals(key))
            {
                // A match at the bucket head has no predecessor, so the bucket slot itself is
                // moved to the next entry.
                if (p != null){
		            p.next = e.next;
        	    }else{
		            table[index] = e.next;
	            }
		--count;
                return e.value;
            }
            p = e;
        }
        return null;
    }


    //
    //  Remove current position
    //

    public void removeAtCurrentPosition()
    {
        // Uses what the last successful get recorded; calling this without such a get, or after
        // the table changed, unlinks whatever those fields point to and still lowers count.
        if (lastPrevious != null)
        {
            lastPrevious.next = lastNext;
        } else {
            table[lastIndex] = lastNext;
        }
        --count;
    }

    /**
     * Removes by the key of he and returns the stored entry, which may be a different object from
     * he; returns null if the key is absent.
     */
    public collxnHashEntry removeEntry (collxnHashEntry he)
    {
        Object key = he.key;
        int hash = key.hashCode();
        int index = (hash & 0x7FFFFFFF) % table.length;
	collxnHashEntry e;
	collxnHashEntry p = null;

        for (e = table[index] ; e != null ; e = e.next)
        {
            if (e.hash == hash && e.key.equals(key))
            {
                if (p != null)
                    p.next = e.next;
                else
                    table[index] = e.next;

                --count;
                return e;
            }
            p = e;
        }
        return null;
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public void clear()
    {
        // Capacity is kept; only the chains are dropped.
        for (int index = table.length; -- index >= 0; )
	    table[index] = null;
	count = 0;
    }

    /**
     * Returns a string representation of this <code>collxnHashtable</code> object
     * in the form of a set of entries, enclosed in braces and separated
     * by the ASCII characters "<code>, </code>" (comma and space). Each
     * entry is rendered as the key, an equals sign <code>=</code>, and the
     * associated element, where the <code>toString</code> method is used
     * to convert the key and element to strings.
     *
     * @return  a string representation of this collxnHashtable.
     */
    public String toString()
    {
	// max is -1 for an empty table, so the loop is skipped and "{}" is written.
	int max = size() - 1;
	StringBuffer buf = new StringBuffer();

	try
	{
	    // Both enumerators walk the same array in the same order, so the i-th key lines up with
	    // the i-th value.
	    collxnIEnumerator k = keys();
	    collxnIEnumerator e = elements();
	    buf.append("{");

	    for (int i = 0; i <= max; i++)
	    {
	        String s1 = k.nextElement().toString();
	        String s2 = e.nextElement().toString();
	        buf.append(s1 + "=" + s2);
	        if (i < max)
	            buf.append(", ");
	    }
	    buf.append("}");
	}catch (dbexcpException d){
	    buf.append(" **** ");
	    buf.append(d.toString());
	}
        return buf.toString();
    }

    /**
     * Entries are written as key/value pairs because table and count are transient and are not
     * written by defaultWriteObject.
     */
    private void writeObject(ObjectOutputStream s)
         throws IOException
    {
         // Write out element count, and any hidden stuff
         s.defaultWriteObject();

         // Write out size (number of Mappings)
         s.writeInt(table.length);

         // Write out count (number of elements)
         s.writeInt(count);

         // Write out keys and values (alternating)
         for (int index = table.length-1; index >= 0; index--)
         {
             collxnHashEntry entry = table[index];

             while (entry != null)
             {
                 s.writeObject(entry.key);
                 s.writeObject(entry.value);
                 entry = entry.next;
             }
         }
    }

    private void readObject(ObjectInputStream s)
         throws IOException, ClassNotFoundException
    {
         // Read in element count, and any hidden stuff
         s.defaultReadObject();

         // Read in size (number of Mappings)
         int origlength = s.readInt();

         // Read the original count of elements
         int elements  = s.readInt();

         // Compute new size with a bit of room 5% to grow but
         // no larger than the original size.  Make the length
         // odd if it's large enough, this helps distribute the entries.
         // Guard against the length ending up zero, that's not valid.
         int length = (int)(elements * loadFactor) + (elements / 20) + 3;
         // Only lengths larger than the element count are made odd.
         if (length > elements && (length & 1) == 0)
             length--;
         // The rebuilt table is never larger than the one written out.
         if (origlength > 0 && length > origlength)
             length = origlength;

         table = new collxnHashEntry[length];
         count = 0;

         // Read the 'count' key/value mappings.
         for (; elements > 0; elements--)
         {
             Object key = s.readObject();
             Object value = s.readObject();
             // Entries are added with put, so the threshold rules apply and the table may grow
             // while reading.
             put(key, value);
         }
     }

}
