/*
 * Represents one row of a catalog linking a trigger to a routine, and the whole row is a
 * four-integer B-tree key with no data payload. constructKey and extractKeyFlds convert the fields
 * to and from a btreeKey in the order given by the *_POS indexes. constructData yields an empty
 * buffer and extractDataFromBuffer reads nothing. genValueVector turns the four values into
 * decimal strings that genCSVString hands to syscatStatic.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class syscatTriggerRoutineDepend extends syscatCatalog
{
	
	// catalog constants
	public final int KEYS = 4;
	/**
	 * FIELDS equals KEYS because all four fields are key fields, so the stored data part is empty.
	 */
	public final int FIELDS = 4;

	// primary key definition
	public final int triggerSchemaId_POS = 0; // integer 
	/**
	 * Each index must match the order in which constructKey adds that element, since
	 * extractKeyFlds reads back by these positions.
	 */
	public final int triggerId_POS = 1; // integer 
	public final int routineSchemaId_POS = 2; // integer 
	public final int routineId_POS = 3; // integer 
	

	// data members
	// primary flds
	int m_triggerSchemaId;
	int m_triggerId;
	int m_routineSchemaId;
	int m_routineId;
	
	private bufferRange m_range;

	/**
	 * Sets all four key fields; the no-argument constructor leaves them at 0 until put methods or
	 * extractKeyFlds fill them.
	 */
	public syscatTriggerRoutineDepend(int triggerSchemaId, 
								int triggerId, 
								int routineSchemaId, 
								int routineId)
	{
		m_triggerSchemaId = triggerSchemaId;
		m_triggerId = triggerId;
		m_routineSchemaId = routineSchemaId;
		m_routineId = routineId;
	}
	
	public syscatTriggerRoutineDepend()
	{		
	}
	
	/**
	 * Looks up the page id registered under 21 with syscatHeaderPageStatic, a number different
	 * from the other catalog classes shown here.
	 */
	public int getInternalPageId() throws dbexcpException
	{
		return syscatHeaderPageStatic.
			getSystemCatalogInternalPageId(21);
	}
	
	public final int getTriggerSchemaId()
	{
		return m_triggerSchemaId;
	}
	
	public final void putTriggerSchemaId(int triggerSchemaId)
	{
		m_triggerSchemaId = triggerSchemaId;
	}
	public final int getTriggerId()
	{
		return m_triggerId;
	}
	
	public final void putTriggerId(int triggerId)
	{
		m_triggerId = triggerId;
	}
	public final int getRoutineSchemaId()
	{
		return m_routineSchemaId;
	}
	
	public final void putRoutineSchemaId(int routineSchemaId)
	{
		m_routineSchemaId = routineSchemaId;
	}
	public final int getRoutineId()
	{
		return m_routineId;
	}
	
	public final void putRoutineId(int routineId)
	{
		m_routineId = routineId;
	}

	/**
	 * Key order is triggerSchemaId, triggerId, routineSchemaId, routineId.
	 */
	public final btreeKey constructKey() throws dbexcpException {
		btreeKey key = new btreeKey();
		key.addIntElement(m_triggerSchemaId);
		key.addIntElement(m_triggerId);
		key.addIntElement(m_routineSchemaId);
		key.addIntElement(m_routineId);
		return key;
	}
	
	/**
	 * Returns a key holding the first numberOfFlds fields; zero or negative yields the full key,
	 * and values above 4 also give all four elements.
	 */
	public final btreeKey constructKey(int numberOfFlds) throws dbexcpException
	{
		btreeKey key = new btreeKey();
		
		if (numberOfFlds <= 0)
			return constructKey();
		
		// The decremented counter is the index of the last field kept, e.g. numberOfFlds 3 becomes
		// 2 and the key stops after routineSchemaId.
		numberOfFlds--;
		key.addIntElement(m_triggerSchemaId);
		if (numberOfFlds == 0)
			return key;
		key.addIntElement(m_triggerId);
		if (numberOfFlds == 1)
			return key;
		key.addIntElement(m_routineSchemaId);
		if (numberOfFlds == 2)
			return key;
		key.addIntElement(m_routineId);
		if (numberOfFlds == 3)
			return key;
		return key;
		
	}
	
	/**
	 * No non-key fields exist, so the length remains 0 and an empty buffer is returned without
	 * writing.
	 */
	public final bufferRange constructData() throws dbexcpException
	{
	
	// construct the dynamic length
		int retLen = 0;
		int tmpLen = 0;

		// include length in which the varsize
		// field length is written
		retLen += 0;


		// total length
		byte buf[] = new byte[retLen];
		bufferRange range = new bufferRange(buf);
		bufferOutputStream out = new bufferOutputStream(range);

		return range;
	}
	
	/**
	 * Nothing is stored in the data part, so the stream is opened but not read.
	 */
	public final void extractDataFromBuffer(bufferRange range) throws dbexcpException
	{
		bufferInputStream in = new bufferInputStream(range);

	}
	
	/**
	 * Reads positions 0 to 3, so it needs a full key as built by constructKey().
	 */
	public final void extractKeyFlds(btreeKey key) throws dbexcpException {
	
		m_triggerSchemaId = key.getIntElement(triggerSchemaId_POS);
		m_triggerId = key.getIntElement(triggerId_POS);
		m_routineSchemaId = key.getIntElement(routineSchemaId_POS);
		m_routineId = key.getIntElement(routineId_POS);
	}
	 
	/**
	 * Emits the four values as decimal strings in key order for genCSVString.
	 */
	public collxnVector genValueVector() 
	{
		collxnVector v = new collxnVector();
		v.addElement(Integer.toString(m_triggerSchemaId));
		v.addElement(Integer.toString(m_triggerId));
		v.addElement(Integer.toString(m_routineSchemaId));
		v.addElement(Integer.toString(m_routineId));

		return v;
	}
	
	public String genCSVString() throws dbexcpException
	{
		return syscatStatic.genCSVString(genValueVector());	
	}
}
