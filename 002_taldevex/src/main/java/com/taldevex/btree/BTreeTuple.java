/*
 * Holds one B-tree entry as an ordered list of key buffers, plus a trailing data buffer for leaf
 * entries and a trailing page id for concatenated entries. Entries are built either by the add*Key
 * methods or by load, which splits a PackedTuple by popping the data and then the page id off the
 * end of its values; storeTo writes them back in that layout. compare returns a signed, one-based
 * position of the first differing key and records equality in lastCompareEqual, which matches
 * reads right after. Encoded sizes are cached in cachedSize and storageSize and recomputed after
 * invalidateCache; writeTo and readFrom stream the whole state field by field.
 */
package com.taldevex.btree;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaConstants;
import com.taldevex.hash.JenkinsHash;
import com.taldevex.sort.SortRecord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Locale;

public class BTreeTuple implements dbgaConstants, SortRecord
{
	/**
	 * sizeValid guards cachedSize and storageSizeValid guards storageSize; lastCompareEqual is a
	 * side result of compare that matches reads afterwards.
	 */
	boolean
		sizeValid = false,
		storageSizeValid = false, 
		lastCompareEqual = false;
		
	BufferPage data = null;
	int cachedSize = 0;
	int pageId = 0;
	int storageSize = 0; //see getStorageSize() method.

	collxnVector keyValues = null;

	// set when equal keys carry different page ids
	boolean pageMismatch = false;

	// keys collation information
	Collator collator = null;

	/**
	 * Read once per instance at construction; it selects which decoding branch load takes.
	 */
	boolean newMedia = cacheManager.getCacheManager().isNewMedia();

	public BTreeTuple()
	{
		keyValues = new collxnVector(5);
		data = null;
		pageId = 0;
	}

	//initial for different keys count.
	public BTreeTuple(int MaxKeys)
	{
		keyValues = new collxnVector(MaxKeys);
		data = null;
		pageId = 0;
	}

	/**
	 * Fills the key list from the tuple's values, then detaches data and page id as loadRecords
	 * does.
	 */
	public BTreeTuple(PackedTuple tuple, boolean is_leaf, boolean concatenated)
		throws dbexcpException
	{
		keyValues = new collxnVector(5);

		loadRecords(tuple, is_leaf, concatenated);
	}

	/**
	 * Returns the object to its empty state for reuse; unlike clearKeys it also drops data, page
	 * id, the mismatch flag and the collator.
	 */
	public void reset()
	{
		keyValues.setSize(0);
		data = null;
		pageId = 0;

		sizeValid = false;
		storageSizeValid = false;
		lastCompareEqual = false;
		cachedSize = 0;
		storageSize = 0;
		
		pageMismatch = false;

		//keys collation information
		collator = null;
	}

	// moves the current data back into the key list and clears the cached state before a load.
	private void moveDataToKeys()
	{
		if (data != null)
		{
			// Appending the old data buffer lets the new-media branch of load overwrite it in
			// place as one of the reused key objects.
			keyValues.addElement(data);
		}

		data = null;
		pageId = 0;

		sizeValid = false;
		storageSizeValid = false;
		lastCompareEqual = false;
		cachedSize = 0;
		storageSize = 0;
	}

	/**
	 * Appends every tuple value as a key, then pops from the end. With both flags set the layout
	 * is keys, page id, data: data is popped first and the page id second.
	 */
	private void loadRecords(
		PackedTuple tuple,
		boolean is_leaf,
		boolean concatenated)
		throws dbexcpException
	{
		for(collxnIEnumerator e = tuple.elements();
			e.hasMoreElements();
		)
		{
			BufferPage value = (BufferPage) e.nextElement();
			keyValues.addElement(value);
		}

		if (is_leaf)
		{
			// the last element is data
			data = popLastKey();
		}

		if (concatenated)
		{
			// the last element is page id
			pageId = popLastKey().getInt(0);
		}

	}

	/**
	 * Reloads this object from a packed tuple. The old-media branch rebuilds the key list from
	 * scratch. The new-media branch decodes a slot of variable-length ranges, overwriting existing
	 * BufferPage objects in place and allocating only when the list is too short.
	 */
	public void load(
		PackedTuple tuple,
		boolean is_leaf,
		boolean concatenated)
		throws dbexcpException
	{
		moveDataToKeys();

		if (newMedia == false)
		{
			keyValues.setSize(0);
			loadRecords(tuple, is_leaf, concatenated);
		}
		else
		{
			// grab key count from tuple;
			short keyCount = tuple.getShort(0);

			// grab slot from tuple
			BufferPage slot = tuple.getRange(BufferPage.varLength(keyCount), keyCount);
			
			//initialize the index into slot.
			int offset = 0;
			// offset counts slot bytes consumed, and the loop ends when it reaches keyCount, so
			// keyCount acts here as the slot's byte length. Example: keyCount 10 with ranges
			// encoding to 4 and 6 bytes yields two values, and v_index ends at 2.
			int sizeOfVarRange = 0;
			int v_index = 0;
			for(;
				keyCount > offset;
				v_index ++
			)
			{		
				BufferPage value = null;
			
				// reuse existing key objects where possible
				if ( v_index < keyValues.size())
				{
					value = (BufferPage)keyValues.elementAt(v_index);
				}	
				else
				{
					value = null;
				}
				
				if (value == null)
				{	
					// encodedLength is the range size including its length prefix, the same
					// measure computeSize uses, so offset lands on the next range.
					value = slot.getVarRange(offset);
					sizeOfVarRange = value.encodedLength();
					offset += sizeOfVarRange;
				
					keyValues.addElement(value);
				}
				else
				{
					// Points the existing object at the range at offset instead of allocating a
					// new one.
					value.setFromRange(slot, offset);
					sizeOfVarRange = value.encodedLength();
					offset += sizeOfVarRange;
				}
				
			}

			// Truncates keys left over from a longer earlier load; v_index is the number of ranges
			// decoded.
			keyValues.setSize(v_index);

			if ( is_leaf )
			{
				// the last element is data
				data = popLastKey();
			}
					
			// Same pop order as loadRecords: data first, then page id.
			if ( concatenated)
			{
				// the last element is page id
				pageId = popLastKey().getInt(0);	
			}
		}

	}

	/**
	 * Stores the caller's vector itself, so later changes the caller makes to it show up in this
	 * tuple.
	 */
	public void setKeyValues(collxnVector keys)
	{
		invalidateCache();

		keyValues = keys;
	}

	public collxnVector getKeyValues()
	{
		return keyValues;
	}

	public void addByteKey(byte value) throws dbexcpException
	{
		BufferPage v = new BufferPage(new byte[1]);
		
		v.setByte(0, value);
		addKey(v);
	}

	public void setData(BufferPage d)
	{
		invalidateCache();

		data = d;
	}

	public void addKey(BufferPage value_obj)
	{
		invalidateCache();

		keyValues.addElement(value_obj);
	}

	public void addIntKey(int value) throws dbexcpException
	{
		BufferPage v = new BufferPage(new byte[4]);

		v.setInt(0, value);
		addKey(v);
	}

	public void addLongKey(long value) throws dbexcpException
	{
		BufferPage v = new BufferPage(new byte[8]);

		v.setLong(0, value);
		addKey(v);
	}

	public void addShortKey(short value) throws dbexcpException
	{
		BufferPage v = new BufferPage(new byte[2]);

		v.setShort(0, value);
		addKey(v);
	}

	public void addStringKey(String value) throws dbexcpException
	{
		BufferPage v = new BufferPage(value);
		
		addKey(v);
	}

	/**
	 * Ordering used as a SortRecord; null flags stay in effect during the key comparisons.
	 */
	public int compareTo(Object other_key) throws dbexcpException
	{
		return compare(other_key, false);
	}

	/**
	 * Returns 0 when equal. Otherwise the sign gives the order and the magnitude is one more than
	 * the index of the first differing key. Example: (5,7) against (5,9) differ at index 1, so the
	 * result is -2. An empty tuple sorts above every non-empty one.
	 */
	public int compare(Object other_key, boolean concatenated)
		throws dbexcpException
	{
		BTreeTuple other = (BTreeTuple) other_key;

		lastCompareEqual = false;

		int myCount = getKeyCount();

		int yourCount = other.getKeyCount();

		if ((myCount == 0) && (yourCount == 0))
		{
			lastCompareEqual = true;
			return 0; // both empty
		}

		if (myCount == 0)
		{
			return 1; // other less than (empty is greater than all)
		}

		if (yourCount == 0)
		{
			return -1; // my less than (all but empty)
		}

		int minCount = Math.min(myCount, yourCount);

		int compareResponse = 0;

		for (int i = 0; i < minCount; i++)
		{
			if (!concatenated)
			{
				compareResponse = getKeyAt(i).compareTo(other.getKeyAt(i));
			}
			else
			{
				// compare with null flags temporarily cleared

				BufferPage o1 = getKeyAt(i);

				BufferPage o2 = other.getKeyAt(i);

				// Null flags are cleared so the buffers compare by value, then restored afterwards
				// so the caller's keys keep their null state.
				boolean o1Flagged = o1.isNull();
				boolean o2Flagged = o2.isNull();

				if (o1Flagged)
				{
					o1.setNull(false);
				}

				if (o2Flagged)
				{
					o2.setNull(false);
				}

				compareResponse = o1.compareTo(o2);

				if (o1Flagged)
				{
					o1.setNull(true);
				}

				if (o2Flagged)
				{
					o2.setNull(true);
				}

			}

			if (compareResponse != 0)
			{
				// Example: a first difference at i = 0 where this key is smaller gives -1.
				return compareResponse < 0 ? -(i + 1) : i + 1;
			}
		}


		// A matching shorter tuple sorts first, but lastCompareEqual is still set, so matches
		// counts a prefix as equal. Example: (5) against (5,7) returns -2.
		if (myCount < yourCount)
		{	//this key is a prefix of the other key.
			lastCompareEqual = true;
			return -(myCount + 1);
		}

		else if (myCount > yourCount)
		{
			// The reverse prefix case returns a positive value without setting lastCompareEqual.
			// Example: (5,7) against (5) returns 2.
			return yourCount + 1;
		}

		else
		{
			// myCount == yourCount == minCount	
			if ((pageId != 0) && 
				(other.getPageId() != 0) && 
				((pageId != other.getPageId())))
			{
				// Equal keys with different nonzero page ids set pageMismatch on this object. The
				// result, -minCount, has the same magnitude as a difference at the last key.
				pageMismatch = true;
				return -minCount; // can not determine which key is higher
			}

			lastCompareEqual = true;
			return 0;
		}
	}

	/**
	 * Magnitude only: 0 when equal, otherwise one more than the number of leading equal keys.
	 */
	public int absCompare(BTreeTuple obj2) throws dbexcpException
	{
		return Math.abs(compareTo(obj2));
	}

	public int absCompareFlagged(BTreeTuple obj2, boolean complexFlag)
		throws dbexcpException
	{
		return Math.abs(compare(obj2, complexFlag));
	}

	/**
	 * Removes keys only; data and page id are kept.
	 */
	public void clearKeys()
	{
		invalidateCache();
		keyValues.removeAllElements();
	}

	/**
	 * Checks the first totalKeys - keyCount keys in order and stops at the first one that is not
	 * null, returning false. Returns true when every checked key is null or when none are checked.
	 * Example: 5 keys with keyCount 2 checks indices 0 to 2.
	 */
	public boolean lastKeysFlagged(int keyCount)
	{
		int totalKeys = keyValues.size();
		int comparison_limit = totalKeys - keyCount;
		boolean flagged_result = true;
		for (int i = 0; i < comparison_limit; i++)
		{
			flagged_result = getKeyAt(i).isNull();
			if (!flagged_result)
			{
				//stop when any key is not null.
				break;
			}
		}
		return flagged_result;
	}

	public collxnIEnumerator getKeyElements()
	{
		return keyValues.elements();
	}

	public BufferPage getKeyAt(int idx)
	{	
		return (BufferPage) keyValues.elementAt(idx);
	}
	
	// replaces every key and the data with an independent copy
	public void resolveKeys() throws dbexcpException
	{

		for(int n = 0, totalKeys = getKeyCount(); n < totalKeys; n++ )
		{
			int keyIdx = n;

			keyValues.setElementAt(resolveKey((BufferPage) keyValues.elementAt(keyIdx)),keyIdx );
		}

		if (data != null)
		{
			data = resolveKey(data);
		}
	}
	
	// returns a duplicate of the value
	BufferPage resolveKey( BufferPage value )throws dbexcpException
	{
	
		return value.duplicate();
	}

	public byte getByteKey(int index)
	{
		return getKeyAt(index).getByte(0);
	}
    
	public BufferPage getData()
	{
		return data;
	}

	public int getIntKey(int index)
	{
		return getKeyAt(index).getInt(0);
	}

	public short getShortKey(short index)
	{
		return getKeyAt((int) index).getShort(0);
	}

	public int getPageId()
	{
		return pageId;
	}

	public String getStringKey(int index) throws dbexcpException
	{
		return getKeyAt(index).asString();
	}

	// size of the tuple including its length prefix
	public int getStorageSize()
	{
		if ( !storageSizeValid )
		{
			storageSize = computeSize();
			// Adds the length prefix for the tuple's own encoded size on top of computeSize.
			storageSize += BufferPage.varLength(storageSize);
			storageSizeValid = true;
		}

		return storageSize;
	}

	/**
	 * Compares with null flags ignored and reports whether the keys were equal.
	 */
	public boolean matches(BTreeTuple obj2) throws dbexcpException
	{
		// The returned value is discarded; only the lastCompareEqual side effect is used, so a
		// prefix match also counts.
		compare(obj2, true );
		    
		return lastCompareEqual;
	}

	/**
	 * Writes all keys followed by one trailing value: the page id when it is nonzero, otherwise
	 * data. Only one of the two is stored even when both are set, and load needs the matching flag
	 * to split it off again.
	 */
	public void storeTo(PackedTuple hpbuffer) throws dbexcpException
	{
		// KEYS
		hpbuffer.clear();

		for(
			int i = 0, count = getKeyCount();
			i < count;
			i++
			)
		{
			hpbuffer.addValue((BufferPage) keyValues.elementAt(i));
		}

		//data / pageId 
		if (pageId != 0)
		{
			hpbuffer.addInt(pageId);
		}
		else if (data != null)
		{
			hpbuffer.addValue(data);
		}
	}

	/**
	 * Invalidates only on change, because computeSize counts the page id only when it is nonzero.
	 */
	void setPageId(int page_id)
	{
		if (pageId != page_id)
		{
			invalidateCache();
		}
		
		pageId = page_id;
	}

	boolean isPageMismatch()
	{
		return pageMismatch;
	}

	void clearPageMismatch()
	{
		pageMismatch = false;
	}

	public int getKeyCount()
	{
		return keyValues.size();
	}

	/**
	 * Walks both key lists in step up to the shorter one, calling copyFlagsTo on each of this
	 * tuple's keys with the other tuple's key as the argument.
	 */
	public void copyValuesFrom(BTreeTuple tuple) throws dbexcpException
	{
		collxnIEnumerator values = getKeyElements();
		collxnIEnumerator oldValues = tuple.getKeyElements();

		while ((values.hasMoreElements()) && (oldValues.hasMoreElements()))
		{
			BufferPage value = (BufferPage) values.nextElement();
			BufferPage oldValue = (BufferPage) oldValues.nextElement();

			value.copyFlagsTo(oldValue);
		}
	}

	/**
	 * Write order is the three flags, a presence flag and the data, cachedSize, pageId,
	 * storageSize, the key count, and then for each key a has-collator flag followed by its bytes;
	 * readFrom reads in exactly this order.
	 */
	public void writeTo( DataOutputStream out ) throws IOException
	{
		int i;

		out.writeBoolean( sizeValid );
		out.writeBoolean( storageSizeValid );
		out.writeBoolean( lastCompareEqual );

		// data
		if ( data != null )
		{
			out.writeBoolean( true );
			data.writeTo( out );
		}
		else
		{
			out.writeBoolean( false );
		}

		// cacheSize
		out.writeInt( cachedSize );

		// pageId
		out.writeInt( pageId );

		// storageSize
		out.writeInt( storageSize );

		// num keys
		out.writeInt( keyValues.size() );

		// keys
		for(
			i = 0;
			i < keyValues.size();
			i++ )
		{
			BufferPage bp = (BufferPage) keyValues.elementAt( i );
			out.writeBoolean( bp.getCollator() != null );
			bp.writeTo( out );
		}		
	}	

	public void readFrom( DataInputStream in ) throws IOException
	{
		int i;

		sizeValid = in.readBoolean();
		storageSizeValid = in.readBoolean();
		lastCompareEqual = in.readBoolean();

		// data
		boolean bval = in.readBoolean();
		if ( bval )
		{
			data = new BufferPage();
			data.readFrom( in );
		}
		else
		{
			data = null;
		}

		// cacheSize
		cachedSize = in.readInt();

		// pageId
		pageId = in.readInt();

		// storageSize
		storageSize = in.readInt();

		// keyValues
		int keys = in.readInt();
		// Replaces the key vector rather than refilling the existing one.
		keyValues = new collxnVector( keys );
		for(
			i = 0;
			i < keys;
			i++ )
		{
			BufferPage bp = new BufferPage();
			boolean hasCollator = in.readBoolean();
			// The collator itself is not in the stream. Keys that had one receive this tuple's
			// collator field, so setCollator must run before reading; if the field is null, those
			// keys get none.
			bp.setCollator( (hasCollator ? collator : null) );
			bp.readFrom( in );
			keyValues.addElement( bp );
		}
	}

	/**
	 * An empty key list prints as HIGHESTKEY, matching compare's rule that an empty tuple sorts
	 * above all others.
	 */
	public String toString()
	{
		String str = "";
		
		if (getKeyCount() == 0)
		{
			str += "HIGHESTKEY ";
		}
		else
		{
			for(int i = 0; i < getKeyCount(); i++)
			{
				try
				{
					BufferPage key = (BufferPage) keyValues.elementAt(i);
					
					str += key.describe();
				}
				catch (dbexcpException e)
				{
					e.printStackTrace();
				}
			}
		}
		
				
		if (data != null)
		{
			try
			{
				str += " data=" + data.describe();
			}
			catch (dbexcpException e)
			{
				e.printStackTrace();
			}
		}
		
		if (pageId != 0)
		{
			str += " pageid=" + pageId;
		}

		
		// computeSize fills the size cache as a side effect.
		str += " size=" + computeSize();
		
		return str;
		
	}

	/**
	 * Position 1 returns the last key, position 0 returns the data, and any other value returns
	 * that many trailing keys packed by packLastKeys. Buffers that do not start at offset 0 are
	 * duplicated first.
	 */
	public BufferPage getBoundaryKey(short position) throws dbexcpException
	{
		BufferPage Key = null;
		if(position==1)
		{	
			Key = getKeyAt(getKeyCount()-1);
			if(Key.getOffset()!=0)
				Key = Key.duplicate();
	 	}	 	
	 	else
	 	if(position==0)
	 	{
			Key = getData();
			if(Key.getOffset()!=0)
				Key = Key.duplicate();
			short length = Key.getVarShort(0); // get length
			// When varLength(length) + length - 1 equals the buffer length, the result becomes the
			// range read from offset 0.
			if((BufferPage.varLength(length)+length-1)==Key.getLength())
				Key = Key.getVarRange(0);
		}
	 	else 	
			Key = packLastKeys(position);	
		return Key;
	}	
	/**
	 * Works in two passes. The first sizes a new buffer as the sum, over the last keyCount keys,
	 * of length plus varLength(length + 1). The second writes those keys into it with
	 * writeCompactRange, first to last.
	 */
	public BufferPage packLastKeys(short keyCount) throws dbexcpException
	{  	
		
		int totalKeys = getKeyCount();
		int start_index = totalKeys - keyCount;
		int sizeofVarRange = 0 ;
		int v_index = 0;
		for(int i = start_index, s  = totalKeys; i < s; i ++) //from 1st to last
		{
			BufferPage val = getKeyAt(i);
			sizeofVarRange  += (val.getLength()+ BufferPage.varLength(val.getLength()+1));
		}
		byte[] slot_bytes = new byte[sizeofVarRange];
		BufferPage slot = new BufferPage(slot_bytes);		
		BufferWriter slotIndexer = new BufferWriter(slot);
		for(int i = start_index, s  = totalKeys; i < s; i ++) //from 1st to last
		{	
			BufferPage value = getKeyAt(i);
			slotIndexer.writeCompactRange(value);
		}
		return slot;	
	}	
	/**
	 * Set Collation for this BTree so we compare using the correct collator class
	 */
	public void setCollator(Collator collator)
	{ 
		// Within this class the field is read only by readFrom.
		this.collator = collator;
	}
	
	/**
	 * Set Collation for this BTree so we compare using the correct collator class
	 */
	public final void applyCollation(BtreeKeyInfo keyInfo) throws dbexcpException
	{ 
		int index = 0, keyCount = 0;

		// extract the type and collation for this key
		int[] types = keyInfo.getKeyTypes();
		Locale lcl = keyInfo.getLocale();
		Collator keyCollator = null;
		
		if ( lcl != null )
		{
			// One Collator instance is shared by all matching keys of this tuple.
			keyCollator = Collator.getInstance( lcl );
		}
		
		// only look at keys that have type information
		keyCount = keyValues.size() <= types.length ? keyValues.size() : types.length;
		
 		for(index = 0; index<keyCount; index++)
 		{
 			// Only key types 1, 12 and 40 are changed: they get trailing-blank trimming, plus the
 			// locale's collator when the key info has a locale.
 			switch(types[index])
 			{
 			case 1:
 			case 12:
 			case 40:
 				
 				BufferPage v = (BufferPage) keyValues.elementAt(index);
 				// ignore trailing blanks
 				v.setTrimTrailing(true);
 				
 				if ( keyCollator != null )
 				{
 					v.setCollator(keyCollator);
 				}
	 		    break;
 			}
 		}
		
	}

	/**
	 * Marks the keys whose descending flag is 0 as descending
	 */
	public final void applyDescending(BtreeKeyInfo keyInfo) throws dbexcpException
	{ 
		int index = 0, keyCount = 0;

		// extract the sort direction for this key
		int[] desc = keyInfo.getDescendingFlags();
		
		// only look at keys that have direction information
		keyCount = keyValues.size() <= desc.length ? keyValues.size() : desc.length;
		
 		for(index = 0; index<keyCount; index++)
 		{
 			// Only a flag of 0 acts; other values leave the key unchanged, so this never clears an
 			// earlier setDescending.
 			if ( desc[index] == 0 )
 			{ 				
 				BufferPage v = (BufferPage) keyValues.elementAt(index);
 				v.setDescending( true );
 			}
 		}
	}

	/**
	 * Reads repeated pairs of a flag byte and a compact range from data until none remain,
	 * appending each range to the caller's vector with setFlagI taken from the flag. Returns at
	 * once when data is null; the vector's existing contents are kept.
	 */
	public void decodeData( collxnVector collxn)
	throws dbexcpException
	{
		if( data == null)
		{
			return;
		}
		BufferPage colData = null;
		BufferReader slotIndexer = new BufferReader( data ); 
		while(slotIndexer.remaining()>0)     
		{			
			// Any byte other than 1 reads as false.
			boolean pos = slotIndexer.readByte() == 1;
			colData = slotIndexer.readCompactRange();
			colData.setFlagI(pos);
			collxn.addElement(colData);
		}	
	}
	
	/**
	 * Packs each value as a flag byte (1 when isFlagI) followed by its compact range into one new
	 * buffer, then stores it through setData, which invalidates the size cache.
	 */
	public void encodeData( collxnVector collxn) 
	throws dbexcpException
	{
		BufferPage colData = null;
		byte[] slot_bytes = null;
		int sizeofVarRange  = 0;       
        
		for(int index=0; index<collxn.size(); index++)
		{
			colData = (BufferPage) collxn.elementAt(index);
			// Per value: its length, plus varLength(length + 1) for the range prefix, plus one
			// flag byte. Example: a 3-byte value with a one-byte prefix takes 5 bytes.
			sizeofVarRange +=(colData.getLength() + BufferPage.varLength(colData.getLength()+1));
			sizeofVarRange++; // for our boolean below
		}
		slot_bytes = new byte[sizeofVarRange];
		BufferPage slot = new BufferPage(slot_bytes);		
		BufferWriter slotIndexer = new BufferWriter(slot);
		    	
		for(int index=0; index<collxn.size(); index++)
		{
			colData = (BufferPage) collxn.elementAt(index);
			boolean positionFlag = colData.isFlagI();
			slotIndexer.writeByte(positionFlag==true?(byte)1:(byte)0);
			slotIndexer.writeCompactRange(colData);
		}		
         
		this.setData(slot);
		
	}

	/**
	 * Equal only when compare returns 0, so a prefix match or a page-id mismatch is not equal.
	 */
	public boolean equals(Object identity)
	{ 
		return equalsKey((BTreeTuple) identity );
	}	
	
	public boolean equalsKey(BTreeTuple t)
	{
		int compare = 0;
		try
		{
			// This call can set pageMismatch as a side effect. If it throws, compare keeps its
			// initial 0, which reads as equal.
			compare = compare(t, false );	
		}
		catch (dbexcpException e)
		{
		}
		return compare == 0 ? true : false;
	}
	/**
	 * Chains JenkinsHash over each key's effective bytes, seeding each step with the previous hash
	 * and starting from 0, so key order affects the result; data and page id are not hashed.
	 */
	public int hashCode()
	{
		int hash = 0;
		BufferPage key = null;
		int keyLength = 0;
		for(int i=0; i<keyValues.size(); i++)
		{
			key = (BufferPage) keyValues.elementAt(i);
			try
			{
				keyLength = key.effectiveLength();
			}
			catch(dbexcpException e)
			{
			}	
			// combine the hash of each field
			hash = JenkinsHash.hash(key.getData(), key.getOffset(), keyLength, hash);
		}	
		return hash;
	}
	// removes and returns the last key
	BufferPage popLastKey()
	{
		invalidateCache();		
		
		// Expects at least one key; with an empty list lastIdx is -1.
		int lastIdx = getKeyCount() - 1;

		BufferPage v = (BufferPage) keyValues.elementAt(lastIdx);
	
		keyValues.removeElementAt(lastIdx);
		
		return v;
	}

	/**
	 * Sums each key's encodedLength plus either the page id, counted as varLength(4) + 4, or the
	 * data's encodedLength, mirroring storeTo's single trailing value. It excludes the tuple's own
	 * length prefix, which getStorageSize adds.
	 */
	int computeSize()
	{
		if ( !sizeValid )
		{
			// keys
			int max_i = getKeyCount();			
			
			cachedSize = 0;
			
			for(int i = 0; i < max_i; i++)
			{			
				cachedSize += ((BufferPage) keyValues.elementAt(i)).encodedLength();
			}

			
			// last special value, if exists
			if ( pageId != 0 )
			{
				// page id
				cachedSize += BufferPage.varLength(4)+4;
			}
			else if ( data != null )
			{
				// data
				cachedSize += data.encodedLength();
			}

			sizeValid = true;
		}
		
		return cachedSize;
	}

	/**
	 * Clears both size caches so computeSize and getStorageSize recompute on their next call;
	 * lastCompareEqual is left as it is.
	 */
	final void invalidateCache()
	{
		storageSizeValid = false;
		
		sizeValid = false;
	}


}
