/*
 * Represents one row of the trigger catalog: a five-element B-tree key plus twelve data fields
 * serialized into a length-prefixed buffer. constructData first totals the size of every data
 * field, then allocates a buffer of exactly that size and writes the fields in a fixed order.
 * extractDataFromBuffer reads them back in that same order, so the two methods must change
 * together. Key fields travel separately through constructKey and extractKeyFlds. genValueVector
 * lists all seventeen values in position order for genCSVString.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

import java.io.UnsupportedEncodingException;

public class syscatTriggers extends syscatCatalog
{
	
	// catalog constants
	public final int KEYS = 5;
	/**
	 * FIELDS counts the five key fields plus the twelve data fields; positions 5 to 16 follow the
	 * order used by the constructor and genValueVector.
	 */
	public final int FIELDS = 17;

	// field positions; the first KEYS positions form the key
	public final int triggerSchemaId_POS = 0; // integer 
	/**
	 * The key mixes types: position 2 is the string triggerName and the rest are integers, so the
	 * key is read with getStringElement there and getIntElement elsewhere.
	 */
	public final int tableId_POS = 1; // integer 
	public final int triggerName_POS = 2;
	public final int triggerId_POS = 3; // integer 
	public final int tableSchemaId_POS = 4; // integer 
	public final int event_POS = 5;
	public final int time_POS = 6;
	public final int granularity_POS = 7;
	public final int isColumnListImplicit_POS = 8; // boolean 
	public final int isAtomic_POS = 9; // boolean 
	public final int oldRowValue_POS = 10;
	public final int newRowValue_POS = 11;
	public final int oldTableValue_POS = 12;
	public final int newTableValue_POS = 13;
	public final int creation_POS = 14;
	public final int searchCondition_POS = 15;
	public final int triggerBody_POS = 16;
	

	// data members
	// primary flds
	int m_triggerSchemaId;
	int m_tableId;
	String m_triggerName;
	int m_triggerId;
	int m_tableSchemaId;
	
	// non primary key flds
	String m_event;
	/**
	 * Each of these strings and m_creation must be non-null before constructData runs, because
	 * getBytes or getBufferRange is called on them while sizing the buffer.
	 */
	String m_time;
	String m_granularity;
	/**
	 * Stored and written as a single raw byte; genValueVector prints 0 as FALSE and any other
	 * value as TRUE.
	 */
	byte m_isColumnListImplicit;
	byte m_isAtomic;
	String m_oldRowValue;
	String m_newRowValue;
	String m_oldTableValue;
	String m_newTableValue;
	/**
	 * Serialized through its own buffer range rather than as text, and rebuilt with setBufferRange
	 * on read.
	 */
	dtDateTime m_creation;
	String m_searchCondition;
	String m_triggerBody;
	
	private bufferRange m_range;

	public syscatTriggers(int triggerSchemaId, 
								int tableId, 
								String triggerName, 
								int triggerId, 
								int tableSchemaId, 
								String event, 
								String time, 
								String granularity, 
								byte isColumnListImplicit, 
								byte isAtomic, 
								String oldRowValue, 
								String newRowValue, 
								String oldTableValue, 
								String newTableValue, 
								dtDateTime creation, 
								String searchCondition, 
								String triggerBody)
	{
		m_triggerSchemaId = triggerSchemaId;
		m_tableId = tableId;
		m_triggerName = triggerName;
		m_triggerId = triggerId;
		m_tableSchemaId = tableSchemaId;
		m_event = event;
		m_time = time;
		m_granularity = granularity;
		m_isColumnListImplicit = isColumnListImplicit;
		m_isAtomic = isAtomic;
		m_oldRowValue = oldRowValue;
		m_newRowValue = newRowValue;
		m_oldTableValue = oldTableValue;
		m_newTableValue = newTableValue;
		m_creation = creation;
		m_searchCondition = searchCondition;
		m_triggerBody = triggerBody;
	}
	
	public syscatTriggers()
	{		
	}
	
	/**
	 * Fetches the page id that syscatHeaderPageStatic keeps under 17, the number this catalog uses
	 * to find its B-tree.
	 */
	public int getInternalPageId() throws dbexcpException
	{
		return syscatHeaderPageStatic.
			getSystemCatalogInternalPageId(17);
	}
	
	public final int getTriggerSchemaId()
	{
		return m_triggerSchemaId;
	}
	
	public final void putTriggerSchemaId(int triggerSchemaId)
	{
		m_triggerSchemaId = triggerSchemaId;
	}
	public final int getTableId()
	{
		return m_tableId;
	}
	
	public final void putTableId(int tableId)
	{
		m_tableId = tableId;
	}
	public final String getTriggerName()
	{
		return m_triggerName;
	}
	
	public final void putTriggerName(String triggerName)
	{
		m_triggerName = triggerName;
	}
	public final int getTriggerId()
	{
		return m_triggerId;
	}
	
	public final void putTriggerId(int triggerId)
	{
		m_triggerId = triggerId;
	}
	public final int getTableSchemaId()
	{
		return m_tableSchemaId;
	}
	
	public final void putTableSchemaId(int tableSchemaId)
	{
		m_tableSchemaId = tableSchemaId;
	}
	public final String getEvent()
	{
		return m_event;
	}
	
	public final void putEvent(String event)
	{
		m_event = event;
	}
	public final String getTime()
	{
		return m_time;
	}
	
	public final void putTime(String time)
	{
		m_time = time;
	}
	public final String getGranularity()
	{
		return m_granularity;
	}
	
	public final void putGranularity(String granularity)
	{
		m_granularity = granularity;
	}
	public final byte getIsColumnListImplicit()
	{
		return m_isColumnListImplicit;
	}
	
	public final void putIsColumnListImplicit(byte isColumnListImplicit)
	{
		m_isColumnListImplicit = isColumnListImplicit;
	}
	public final byte getIsAtomic()
	{
		return m_isAtomic;
	}
	
	public final void putIsAtomic(byte isAtomic)
	{
		m_isAtomic = isAtomic;
	}
	public final String getOldRowValue()
	{
		return m_oldRowValue;
	}
	
	public final void putOldRowValue(String oldRowValue)
	{
		m_oldRowValue = oldRowValue;
	}
	public final String getNewRowValue()
	{
		return m_newRowValue;
	}
	
	public final void putNewRowValue(String newRowValue)
	{
		m_newRowValue = newRowValue;
	}
	public final String getOldTableValue()
	{
		return m_oldTableValue;
	}
	
	public final void putOldTableValue(String oldTableValue)
	{
		m_oldTableValue = oldTableValue;
	}
	public final String getNewTableValue()
	{
		return m_newTableValue;
	}
	
	public final void putNewTableValue(String newTableValue)
	{
		m_newTableValue = newTableValue;
	}
	public final dtDateTime getCreation()
	{
		return m_creation;
	}
	
	public final void putCreation(dtDateTime creation)
	{
		m_creation = creation;
	}
	public final String getSearchCondition()
	{
		return m_searchCondition;
	}
	
	public final void putSearchCondition(String searchCondition)
	{
		m_searchCondition = searchCondition;
	}
	public final String getTriggerBody()
	{
		return m_triggerBody;
	}
	
	public final void putTriggerBody(String triggerBody)
	{
		m_triggerBody = triggerBody;
	}

	/**
	 * Key order is triggerSchemaId, tableId, triggerName, triggerId, tableSchemaId, which differs
	 * from the order the getters suggest; extractKeyFlds and the *_POS indexes depend on this
	 * order.
	 */
	public final btreeKey constructKey() throws dbexcpException {
		btreeKey key = new btreeKey();
		key.addIntElement(m_triggerSchemaId);
		key.addIntElement(m_tableId);
		key.addStringElement(m_triggerName);
		key.addIntElement(m_triggerId);
		key.addIntElement(m_tableSchemaId);
		return key;
	}
	
	/**
	 * Builds a prefix key of the first numberOfFlds fields, e.g. 3 gives triggerSchemaId, tableId
	 * and triggerName; zero or negative yields the full key, as do values above 5.
	 */
	public final btreeKey constructKey(int numberOfFlds) throws dbexcpException
	{
		btreeKey key = new btreeKey();
		
		if (numberOfFlds <= 0)
			return constructKey();
		
		// After the decrement the counter equals the index of the last field included, so each
		// check returns once that field has been added.
		numberOfFlds--;
		key.addIntElement(m_triggerSchemaId);
		if (numberOfFlds == 0)
			return key;
		key.addIntElement(m_tableId);
		if (numberOfFlds == 1)
			return key;
		key.addStringElement(m_triggerName);
		if (numberOfFlds == 2)
			return key;
		key.addIntElement(m_triggerId);
		if (numberOfFlds == 3)
			return key;
		key.addIntElement(m_tableSchemaId);
		if (numberOfFlds == 4)
			return key;
		return key;
		
	}
	
	/**
	 * Two passes over the data fields: the first sums each field's length plus its length prefix,
	 * the second writes into a buffer of exactly that total, so every field sized here must also
	 * be written below in the same sequence.
	 */
	public final bufferRange constructData() throws dbexcpException
	{
	
	// construct the dynamic length
		int retLen = 0;
		int tmpLen = 0;

		// include length in which the varsize
		// field length is written
		retLen += 0;
		
		// Each string is round-tripped through UTF8 bytes; if the encoding is unavailable the
		// exception becomes a dbexcpException carrying the encoding name.
		String strFldm_event;
		try
		{
		 strFldm_event = new String(m_event.getBytes("UTF8"), "UTF8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		 throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
		// For event, time and granularity the size uses the string's char count, while the later
		// strings use the length of a bufferRange built from the string.
		tmpLen = strFldm_event.length();
		// Each variable field costs its content length plus bufferRange.sizeofVariableShort of
		// that length for the prefix that putBufferWithLength writes.
		retLen += tmpLen + bufferRange.sizeofVariableShort(tmpLen);
		
		String strFldm_time;
		try
		{
		 strFldm_time = new String(m_time.getBytes("UTF8"), "UTF8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		 throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
		tmpLen = strFldm_time.length();
		retLen += tmpLen + bufferRange.sizeofVariableShort(tmpLen);
		
		String strFldm_granularity;
		try
		{
		 strFldm_granularity = new String(m_granularity.getBytes("UTF8"), "UTF8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		 throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
		tmpLen = strFldm_granularity.length();
		retLen += tmpLen + bufferRange.sizeofVariableShort(tmpLen);
		
		// One byte each for the two flags, which are written without a length prefix.
		retLen += 1;
		
		retLen += 1;
		
		String strFldm_oldRowValue;
		try
		{
		 strFldm_oldRowValue = new String(m_oldRowValue.getBytes("UTF8"), "UTF8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		 throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
		// The length is taken from a bufferRange built from the string, the same form later passed
		// to putBufferWithLength.
		tmpLen = new bufferRange(strFldm_oldRowValue).getLength();
		retLen += tmpLen + bufferRange.sizeofVariableShort(tmpLen);
		
		String strFldm_newRowValue;
		try
		{
		 strFldm_newRowValue = new String(m_newRowValue.getBytes("UTF8"), "UTF8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		 throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
		tmpLen = new bufferRange(strFldm_newRowValue).getLength();
		retLen += tmpLen + bufferRange.sizeofVariableShort(tmpLen);
		
		String strFldm_oldTableValue;
		try
		{
		 strFldm_oldTableValue = new String(m_oldTableValue.getBytes("UTF8"), "UTF8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		 throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
		tmpLen = new bufferRange(strFldm_oldTableValue).getLength();
		retLen += tmpLen + bufferRange.sizeofVariableShort(tmpLen);
		
		String strFldm_newTableValue;
		try
		{
		 strFldm_newTableValue = new String(m_newTableValue.getBytes("UTF8"), "UTF8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		 throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
		tmpLen = new bufferRange(strFldm_newTableValue).getLength();
		retLen += tmpLen + bufferRange.sizeofVariableShort(tmpLen);

		// The creation timestamp is sized as its buffer range plus a length prefix, the same way
		// it is written below.
		tmpLen = m_creation.getBufferRange().getLength();
		retLen += tmpLen + bufferRange.sizeofVariableShort(tmpLen);
		
		String strFldm_searchCondition;
		try
		{
		 strFldm_searchCondition = new String(m_searchCondition.getBytes("UTF8"), "UTF8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		 throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
		tmpLen = new bufferRange(strFldm_searchCondition).getLength();
		retLen += tmpLen + bufferRange.sizeofVariableShort(tmpLen);
		
		String strFldm_triggerBody;
		try
		{
		 strFldm_triggerBody = new String(m_triggerBody.getBytes("UTF8"), "UTF8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
		 throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
		tmpLen = new bufferRange(strFldm_triggerBody).getLength();
		retLen += tmpLen + bufferRange.sizeofVariableShort(tmpLen);

		// total length
		byte buf[] = new byte[retLen];
		// The stream writes into this exactly sized range, which is returned unchanged once every
		// field has been appended.
		bufferRange range = new bufferRange(buf);
		bufferOutputStream out = new bufferOutputStream(range);

		// Write order here (event, time, granularity, the two flag bytes, four row/table values,
		// creation, searchCondition, triggerBody) is the order extractDataFromBuffer reads.
		if (strFldm_event == null)
			strFldm_event = "";
		out.putBufferWithLength(new bufferRange(strFldm_event));
		if (strFldm_time == null)
			strFldm_time = "";
		out.putBufferWithLength(new bufferRange(strFldm_time));
		if (strFldm_granularity == null)
			strFldm_granularity = "";
		out.putBufferWithLength(new bufferRange(strFldm_granularity));
		
		// The flags sit between granularity and oldRowValue as bare bytes, matching the two
		// getByte calls on read.
		out.putByte(m_isColumnListImplicit);
		out.putByte(m_isAtomic);
		if (strFldm_oldRowValue == null)
			strFldm_oldRowValue = "";
		out.putBufferWithLength(new bufferRange(strFldm_oldRowValue));
		if (strFldm_newRowValue == null)
			strFldm_newRowValue = "";
		out.putBufferWithLength(new bufferRange(strFldm_newRowValue));
		if (strFldm_oldTableValue == null)
			strFldm_oldTableValue = "";
		out.putBufferWithLength(new bufferRange(strFldm_oldTableValue));
		if (strFldm_newTableValue == null)
			strFldm_newTableValue = "";
		out.putBufferWithLength(new bufferRange(strFldm_newTableValue));

		// add the dateTime field to the output stream
		out.putBufferWithLength(m_creation.getBufferRange());

		// The last two strings follow the timestamp, closing the buffer with triggerBody.
		if (strFldm_searchCondition == null)
			strFldm_searchCondition = "";
		out.putBufferWithLength(new bufferRange(strFldm_searchCondition));
		if (strFldm_triggerBody == null)
			strFldm_triggerBody = "";
		out.putBufferWithLength(new bufferRange(strFldm_triggerBody));

		return range;
	}
	
	/**
	 * Reads the data fields sequentially in the order constructData wrote them; the key fields are
	 * not in this buffer and must come from extractKeyFlds.
	 */
	public final void extractDataFromBuffer(bufferRange range) throws dbexcpException
	{
		bufferInputStream in = new bufferInputStream(range);

		// Each getBufferWithLength consumes one length prefix and its content, so skipping or
		// reordering a read shifts every later field.
		m_event = in.getBufferWithLength().convertToString();	
		m_time = in.getBufferWithLength().convertToString();	
		m_granularity = in.getBufferWithLength().convertToString();	
		// The two flags are single bytes with no length prefix, read between granularity and
		// oldRowValue.
		m_isColumnListImplicit = in.getByte();
		m_isAtomic = in.getByte();
		m_oldRowValue = in.getBufferWithLength().convertToString();	
		m_newRowValue = in.getBufferWithLength().convertToString();	
		m_oldTableValue = in.getBufferWithLength().convertToString();	
		m_newTableValue = in.getBufferWithLength().convertToString();	

		// A fresh dtDateTime is filled from the length-prefixed bytes written from m_creation's
		// buffer range.
		m_creation = new dtDateTime();
		m_creation.setBufferRange(in.getBufferWithLength());	
		m_searchCondition = in.getBufferWithLength().convertToString();	
		m_triggerBody = in.getBufferWithLength().convertToString();	

	}
	
	/**
	 * Inverse of constructKey(); it reads all five positions, so it expects a full key rather than
	 * a shorter prefix key.
	 */
	public final void extractKeyFlds(btreeKey key) throws dbexcpException {
	
		m_triggerSchemaId = key.getIntElement(triggerSchemaId_POS);
		m_tableId = key.getIntElement(tableId_POS);
		// Position 2 holds the name as a string element, unlike the integer positions around it.
		m_triggerName = key.getStringElement(triggerName_POS);
		m_triggerId = key.getIntElement(triggerId_POS);
		m_tableSchemaId = key.getIntElement(tableSchemaId_POS);
	}
	 
	/**
	 * Builds one string per field in position order 0 to 16: integers as decimal text, strings as
	 * stored.
	 */
	public collxnVector genValueVector() 
	{
		collxnVector v = new collxnVector();
		v.addElement(Integer.toString(m_triggerSchemaId));
		v.addElement(Integer.toString(m_tableId));
		v.addElement(m_triggerName);
		v.addElement(Integer.toString(m_triggerId));
		v.addElement(Integer.toString(m_tableSchemaId));
		v.addElement(m_event);
		v.addElement(m_time);
		v.addElement(m_granularity);
		// The flag bytes become FALSE for 0 and TRUE for any other value.
		v.addElement((m_isColumnListImplicit == 0 ? "FALSE" : "TRUE"));
		v.addElement((m_isAtomic == 0 ? "FALSE" : "TRUE"));
		v.addElement(m_oldRowValue);
		v.addElement(m_newRowValue);
		v.addElement(m_oldTableValue);
		v.addElement(m_newTableValue);
		// The timestamp is rendered through dtDateTime.toString, so m_creation must be set before
		// this is called.
		v.addElement(m_creation.toString());
		v.addElement(m_searchCondition);
		v.addElement(m_triggerBody);

		return v;
	}
	
	public String genCSVString() throws dbexcpException
	{
		return syscatStatic.genCSVString(genValueVector());	
	}
}
