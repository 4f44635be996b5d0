package com.taldevex.btree;

import com.taldevex.buffer.bufferConstants;
import com.taldevex.buffer.bufferFieldArea;
import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.trace.traceOut;

/**
* @see bufferConstants
*/
class btreeKeyArea extends bufferFieldArea implements bufferConstants
	{
	private static bufferIRangeFactory m_Factory = new btreeKeyFieldFactory();

	public btreeKeyArea(byte[] buf, int absOffset, int length) throws dbexcpException
		{
		super(buf,absOffset,length);
		}

	void checkForValidKey(int offset, int length) throws dbexcpException
		{
		// Offsets in the area are stored relative to the end of the area.
		int relOffset = getLength() - offset;
		collxnIEnumerator eNum = elements();
		while (eNum.hasMoreElements())
			{
			btreeKeyField field = (btreeKeyField) eNum.nextElement();
			int fOffset = field.getOffset();
			int fLength = field.getLength();
			if (fOffset == relOffset && fLength == (length))
				return;
			}

		// no matching key found
		traceOut.printLine("btreeKeyArea.checkForValidKey: invalid key");
		Exception e = new Exception();
		e.printStackTrace();
		// An invalid key is reported by throwing an exception.
		throw new dbexcpException(dbexcpException.dbexcpRuntimeExecution, "btreeKeyArea.checkForValidKey: invalid key");
		}

	public void dump(String where)
		{
		traceOut.printLine(where + " " +  this);
		}

	/**
	* Return the ramSize of the specified key
	*/
	public int getKeyStorageSize(int index) throws dbexcpException
		{
		btreeKeyField field = getKey(index);
		return field.getLength();
		}

	/* Get a new btree key using the primary key values and pointer */
	btreeKey locateKey(int index, boolean flag, boolean hasPageid) throws dbexcpException
		{
		btreeKeyField field = getKey(index);
		return new btreeKey(field,flag,hasPageid);
		}

	// insert this btree key into this area	
	public int putKey(btreeKey key) throws dbexcpException
		{
		// The offset slot is reserved first; if the key then does not fit, it is given back so the
		// page is unchanged.
		if (!makeRoomForOffset())	// check for room for offset
			return -1;
			// since this is an insert we must first get room to insert a new offset for this key

		int spaceNeeded = key.getStorageSize();
		btreeKeyField field =
			(btreeKeyField)allocateSpaceBtree(spaceNeeded,1);
		if (field == null)
			{
			freeOffset();		// get the offset back, no room for this key
			return -1;
			}
		key.putKey(field);
		// The returned offset is measured from the end of the area; -1 means no room.
		return (getLength() - field.getOffset());
		}

	// free an element	
	public int freeKey(int index) throws dbexcpException
		{
		btreeKeyField field = getKey(index);
		field.free();
		addFieldToFreeMapBtree(field.getAbsOffset(), field.getLength());
		freeOffset();
		// The returned count is the bytes freed: the key plus one offset entry.
		return (field.getLength() + btreeOffsets.sizeOfEntry());	
		}

	// this is done for the case when we have insufficient space for the key
	void freeOffset() throws dbexcpException
		{
		// The current position is moved back by one offset entry and that entry is released to the
		// free map.
		seekRelative((-btreeOffsets.sizeOfEntry()));
		btreeKeyField field = (btreeKeyField)duplicate(getFieldFactory());
		field.setLength(btreeOffsets.sizeOfEntry());
		field.free();
		addFieldToFreeMapBtree(field.getAbsOffset(), field.getLength());
		}

	protected bufferIRangeFactory getFieldFactory()
		{
		return m_Factory;
		}

	// Get the physical nth key within the btreePage	
	private btreeKeyField getKey(int index) throws dbexcpException
		{
		// Keys are numbered back from the end of the area.
		return	(btreeKeyField) (getField((getLength()) - index));
		}

	/**
	* Make room for an extra offset at the end of the specified btree page, this method allocates one
	* offset entry, which should be released if there is still insufficient space for the insert
	*/
	boolean makeRoomForOffset() throws dbexcpException
		{
		int spaceNeeded = btreeOffsets.sizeOfEntry();

		// get last offset which would be page.getLength()
		int prevLastKeyIndex = getLength();

		btreeKeyField field = getKey(prevLastKeyIndex);
		if (!field.hasRoomFor(spaceNeeded))
			return false;

		// remove the field from the freemap
		int absOffset = field.getAbsOffset();
		int length = field.getLength();
		removeFieldFromFreeMapBtree(absOffset, length);

		// return the remainder of the field beyond the first two bytes to the freemap
		if (length > 2)
			addFieldToFreeMapBtree((absOffset + 2), (length -2));	
			
		// allocate space for the offset
		field.allocateSpace(spaceNeeded,2);

		// inc the current offset to align to beginning of keys
		seekRelative(spaceNeeded);

		return true;
		}
	}
