package com.taldevex.btree;

import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.check.checkCheck;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaIDefaults;
import com.taldevex.sort.sortIExternalSortable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Locale;

/**
* @see dbgaIDefaults
*/
public class btreeKey implements dbgaIDefaults,sortIExternalSortable
	{


	// keyStorageSize has been compute
	boolean m_KeyStorageSizeComputed = false;
	
	// storage size has been computed
	boolean m_StorageSizeComputed = false;

	// keys subkey indicator
	boolean m_Subkey = false;
	
	// ptr to data range of this key
	bufferRange m_Data = null;
	// storage size of key elements
	int m_KeyStorageSize = 0;

	// key child page indicator
	// if 0 then not a nonleaf key
	// > 0 nonleaf page with this childpageid
	int m_PageId = 0;

	// storage size of key elements
	int m_StorageSize = 0;

	// vector of index key memebers
	collxnVector m_Vector = null;

	public btreeKey()
		{
		m_Vector = new collxnVector();
		m_Data = null;
		m_PageId = 0;
		}

	// construct a btreeKey using a btreeKeyField and data if it exists
	// Do not extract buffers to keep key within its bufferRange
	public btreeKey(btreeKeyField key,boolean hasData, boolean hasPageid) throws dbexcpException
		{
		m_Vector = new collxnVector();
		collxnIEnumerator eNum = key.elements();
		while (eNum.hasMoreElements())
			m_Vector.addElement(eNum.nextElement());
		if (hasData)
			m_Data = getAndRemoveLastElement();
		if (hasPageid)
			{
			// The page id is stored after the data, so it is removed first when both are present;
			// here data is removed first, which assumes only one of them is present.
			m_PageId = getAndRemoveLastElement().getInt(0);
			}
		}

	public void addByteElement(byte b) throws dbexcpException
		{
		byte[] bt = new byte[1];
		bufferRange element = new bufferRange(bt);
		element.putByte(0,b);
		addBufferElement(element);
		}

	public void addData(bufferRange buf)
		{
		storageSizeChange();
		m_Data = buf;
		}

	public void addBufferElement(bufferRange buf)
		{
		storageSizeChange();
		m_Vector.addElement(buf);
		}

	public void addIntElement(int i) throws dbexcpException
		{
		byte[] bi = new byte[4];
		bufferRange element = new bufferRange(bi);
		element.putInt(0,i);
		addBufferElement(element);
		}

	public void addLongElement(long l) throws dbexcpException
		{
		byte[] bl = new byte[8];
		bufferRange element = new bufferRange(bl);
		element.putLong(0,l);
		addBufferElement(element);
		}

	public void addShortElement(short s) throws dbexcpException
		{
		byte[] bs = new byte[2];
		bufferRange element = new bufferRange(bs);
		element.putShort(0,s);
		addBufferElement(element);
		}

	public void addStringElement(String s) throws dbexcpException
		{
		addBufferElement(new bufferRange(s));
		}

	public int compareTo(Object key) throws dbexcpException
		{
		return compareTo(key, false);	
		}
	
	
	/* 
	** Returns the absolute value of compareTo, i.e. the 1-based
	** position at which the keys differ, or 0 if they are equal.
	*/
	public int compareToAndIndex(btreeKey key) throws dbexcpException
		{
		return Math.abs(compareTo(key));
		}
		
		
	/* 
	** Returns the absolute value of compareTo(key, flag), i.e. the 1-based
	** position at which the keys differ, or 0 if they are equal.
	*/
	public int compareToAndIndex(btreeKey key, boolean flag) throws dbexcpException
		{	
		return Math.abs(compareTo(key, flag));
		}
	
		
	/*
	**  If flag is true then compares any nulls in this btreekey to any nulls in the btreekey
	**  passed in as a key, otherwise nulls are ignored.
	*/
	public int compareTo(Object key, boolean flag) throws dbexcpException
		{
		btreeKey key2 = (btreeKey)key;

		// m_Subkey is left as a side effect of this call and is read by isSubkey.
		m_Subkey = false;
			
		int size1 = size();
		int size2 = key2.size();	
		if (size1 == 0 && size2 == 0)
			{
			m_Subkey =  true;
			return 0;
			}
		else if (size1 == 0)
			return 1;	// high key check
		else if (size2 == 0)
			return -1;	// high key check
		
		int size = Math.min(size1,size2);

		for (int i=0;i<size;i++)
			{
			bufferRange bval1 = getBufferElement(i);	
			bufferRange bval2 = key2.getBufferElement(i);	
			int result = 0;
			if (!flag)
				{
				result = bval1.compareTo(bval2);
				}
			else	// flag
				{
				boolean bval1Null = bval1.isNull();
				boolean bval2Null = bval2.isNull();
				// Null flags are cleared for the comparison and then restored, so both keys are
				// left as they were.
				if (bval1Null)	bval1.setNull(false);
				if (bval2Null)	bval2.setNull(false);
				result = bval1.compareTo(bval2);	
				if (bval1Null) bval1.setNull(true);
				if (bval2Null) bval2.setNull(true);
				}

			if (result != 0)
				{	
				// The result's sign gives the order and its size gives the 1-based position of the
				// first difference, e.g. a difference at element 2 returns -3 or 3.
				if (result < 0)
					return -(i + 1);
				else
					return i +1;
				}
			}
		if (size1 < size2)
			{
			// this key subset of key, return the length of this key if this is a subset
			m_Subkey = true;
			// A shorter key that matches all of its elements sorts first and is a subkey, e.g. 2
			// elements against 3 returns -3.
			return -(size1 + 1);
			}
		else if (size1 > size2)
			{
			return size2 + 1;
			}
		else
			{
			// keys are the same check if pageid needs to be compared
			if (m_PageId != 0)
				{
				int pageid = key2.getPageId();
				if (pageid!=0)
					{
					if (m_PageId != pageid)
						{
						checkCheck.check();
						// the two actual keys match, now lets compare the pageids

						if (pageid < m_PageId)
							return -(size1 + 1);
						else
						 	return size1 + 1;
						}
					}
					
				}
				
			// KeySubSet has been satisfied so this is a subKey or whole key
			m_Subkey = true;
			return 0;
			}
			
		}	

	public void convertToHighestKey()
		{
		storageSizeChange();
		// remove this key's definition by just removing all elements
		m_Vector.removeAllElements();
		}

	public boolean isNull(boolean includePkey)
		{
		boolean isNull = true;
		// When includePkey is false the last element is skipped; a key with no elements is null.
		int endIndex = (includePkey)? m_Vector.size() : m_Vector.size() -1;
		for (int i = 0; i < endIndex; i++)
			{
			isNull = getBufferElement(i).isNull();
			if (!isNull) break;
			}

		return isNull;
		}
	
	/*
	** Obtain an enum just on the btreeKey columns, there is a seperate method 
	** to get pointer data
	*/
	public collxnIEnumerator elements()
		{
		return (m_Vector.elements());
		}

	public bufferRange getBufferElement(int index)
		{
		return ((bufferRange)m_Vector.elementAt(index));
		}

	public void extractKey() throws dbexcpException
		{
		int size = size();
		for (int i=0; i < size; i++)
			{
			// Each element is replaced by its own copy, so the key no longer points into the page
			// buffer.
			bufferRange b = (bufferRange) m_Vector.elementAt(i);b = extractBuffer(b);m_Vector.setElementAt(b,i);
			}
		if (m_Data != null)
			m_Data = extractBuffer(m_Data);		
			
		}

	public byte getByteElement(int index)
		{
		bufferRange buffer = getBufferElement(index);
		return buffer.getByte(0);
		}

	public bufferRange getData()
		{ 
		return m_Data;
		}
		
	public int getIntElement(int index)
		{
		bufferRange buffer = getBufferElement(index);
		return buffer.getInt(0);
		}

	public short getShortElement(short index)
		{
		bufferRange buffer = getBufferElement(index);
		return buffer.getShort(0);
		}

	public int getPageId()
		{
		return m_PageId;
		}


	public String getStringElement(int index) throws dbexcpException
		{
		bufferRange buffer = getBufferElement(index);
		return buffer.convertToString();
		}

	public int getStorageSize()
		{
		if (!m_StorageSizeComputed)
			{
			m_StorageSize = getKeyStorageSize();
			// The total adds the variable-short length prefix needed for the key storage size
			// itself.
			m_StorageSize += bufferRange.sizeofVariableShort(m_StorageSize);
			m_StorageSizeComputed = true;
			}

		return m_StorageSize;
		}

	/** 
	* Check if this key is a subkey of key argument
	*/
	public boolean isSubkey(btreeKey key) throws dbexcpException
		{
		compareTo(key,true);
		return m_Subkey;
		}

	// write the elements of this key, followed by its pageid or data, into the field
	public void putKey(btreeKeyField key) throws dbexcpException
		{
		key.prepareForOutput();

		int size = size();	
		for (int i=0;i<size; i++)
			{
			key.putElementBuffer((bufferRange)m_Vector.elementAt(i));
			}
		// The page id takes precedence; data is written only for a key with page id 0.
		if (m_PageId != 0)
			{
			key.putElementInt(m_PageId);	
			}
		else if (m_Data != null)
			{
			key.putElementBuffer(m_Data);
			}
		}

	void setPageId(int id)
		{
		// triger a storage size change only when modifying an already exisitng pageid
		if (m_PageId != 0)
			storageSizeChange();

		m_PageId = id;
		}	

	public int size()
		{
		return m_Vector.size();
		}
		
	// method inherited from sortIExternaSortable interface
	public void writeSortable(DataOutputStream out) throws IOException
		{
		// readSortable must read fields in exactly this order.
		out.writeBoolean(m_KeyStorageSizeComputed);
		out.writeBoolean(m_StorageSizeComputed);
		out.writeBoolean(m_Subkey);
		out.writeBoolean(m_KeyStorageSizeComputed);
		if (m_Data != null)
			{
			out.writeBoolean(true);
			m_Data.writeSortable(out);
			}
		else
			{
			out.writeBoolean(false);
			}
		out.writeInt(m_KeyStorageSize);
		out.writeInt(m_PageId);
		out.writeInt(m_StorageSize);
		out.writeInt(m_Vector.size());
		for (int i = 0; i < m_Vector.size(); i++)
			{
			((bufferRange) m_Vector.elementAt(i)).writeSortable(out);
			}
		}
		
	// method inherited from sortIExternaSortable interface
	public void readSortable(DataInputStream in) throws IOException
		{
		m_KeyStorageSizeComputed = in.readBoolean();
		m_StorageSizeComputed = in.readBoolean();
		m_Subkey = in.readBoolean();
		m_KeyStorageSizeComputed = in.readBoolean();
		boolean hasData = in.readBoolean();
		if (hasData)
			{
			m_Data = new bufferRange();
			m_Data.readSortable(in);
			}
		else
			m_Data = null;
		m_KeyStorageSize = in.readInt();
		m_PageId = in.readInt();
		m_StorageSize = in.readInt();
		int size = in.readInt();
		m_Vector = new collxnVector(size);
		for (int i = 0; i < size; i++)
			{
			bufferRange element = new bufferRange();
			element.readSortable(in);
			m_Vector.addElement(element);
			}
		}
		
	// for debugging 
	public String toString()
		{
		String toReturn = "";

		if (size() != 0)
			{
			for (int i=0; i < size(); i++)
				{
				try 
					{
					bufferRange buf = (bufferRange)m_Vector.elementAt(i);
					toReturn += buf.convertToStringWithLength();
					}
				catch(dbexcpException e)
					{
					e.printStackTrace();
					}
				}
			}
		else
			{
			toReturn = "HIGHESTKEY ";	  
			}

		if (m_Data != null)
			{
			try
				{
				toReturn += " data=" + m_Data.convertToStringWithLength() ;
				}
			catch(dbexcpException e)
				{
				e.printStackTrace();
				}
			}

		if (m_PageId != 0)
			toReturn += " pageid=" + m_PageId;

		toReturn += " size=" + getKeyStorageSize();				
			
		return toReturn;
		}
		
	public bufferRange generateMultiColLockKey(short numPkeyCols) throws dbexcpException
		{
		// build a lock key from the last numPkeyCols elements of this key,
		// each written with a variable length prefix

		int numKeyColInRow = size();
		// The primary key columns are the last numPkeyCols elements; numPkeyCols above size()
		// gives a negative start index.
		int startPkeyColPos = numKeyColInRow - numPkeyCols;
		
		int numKeyBuffers = 0, numBytesForKeyBuffers = 0;
		for (int i = startPkeyColPos; i < numKeyColInRow; i++)
			{
			int len = getBufferElement(i).getLength();
			// Each column takes its length plus its variable-short length prefix, so the buffer is
			// filled exactly.
			numBytesForKeyBuffers += len + bufferRange.sizeofVariableShort(len);
			}
		byte[] buf = new byte[numBytesForKeyBuffers];
		bufferRange keyBuffer = new bufferRange(buf);
		bufferOutputStream bos = new bufferOutputStream(keyBuffer);

		for (int i = startPkeyColPos; i < numKeyColInRow; i++)
			{
			// get the buffer and puts it with a var len short
			bos.putBufferWithLength(getBufferElement(i));
			}
		return keyBuffer;		
		}

	// copies the buffer into memory separate from the original bufferRange
	bufferRange extractBuffer(bufferRange range) throws dbexcpException
		{
		return range.makeCopy();
		}

	bufferRange getAndRemoveLastElement()
		{
		storageSizeChange();
		int lastIndex = size() -1;
		bufferRange lastElement = (bufferRange)m_Vector.elementAt(lastIndex);
		m_Vector.removeElement(lastElement);
		return lastElement;
		}

	// compute the numer of bytes required to store all of the elements plus the
	// pageid or data
	int getKeyStorageSize()
		{
		if (!m_KeyStorageSizeComputed)
			{
			int size = size();
			m_KeyStorageSize = 0;
			for (int i=0; i < size; i++)
				{
				bufferRange element = (bufferRange)m_Vector.elementAt(i);
				m_KeyStorageSize += element.getVarLenStorageSize();
				}
			if (m_PageId != 0)
				{
				// A page id is stored as a 4-byte int plus its length prefix.
				int len = 4;
				m_KeyStorageSize += len + bufferRange.sizeofVariableShort(len);
				}
			else if (m_Data != null)
				{
				m_KeyStorageSize += m_Data.getVarLenStorageSize();
				}
			m_KeyStorageSizeComputed = true;
			}

		return m_KeyStorageSize;
		}

	final void storageSizeChange()
		{
		m_StorageSizeComputed = false;
		m_KeyStorageSizeComputed = false;
		}
		
	final void localizeKey(btreeControlPage cPage) throws dbexcpException
		{
		int[] typeList = cPage.getTypeList(); 
		Locale locale = cPage.getLocale();
		Collator col = null;
		
		if (locale != null)
			{
			col =  Collator.getInstance(locale);
			}
			
		if (col != null)
			{
			// The last element is skipped; only character columns get the locale collator, and
			// nothing changes when the control page has no locale.
			for (int i = 0; i < m_Vector.size() - 1; i++)
				{
				// character column types
				switch(typeList[i])
					{
					case 1:
					case 12:
					case 40:	
						bufferRange key1 = (bufferRange) m_Vector.elementAt(i);
						key1.setCollator(col);
						break;
					default:
						;
					}
				}
			}				
		}
	}
