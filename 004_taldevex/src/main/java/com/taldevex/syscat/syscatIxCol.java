/*
 * Holds one index column entry, made of a column id, a sort type and a position, and serializes it
 * to and from buffer streams as a variable-length short, one byte, then another variable-length
 * short.
 */
package com.taldevex.syscat;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;

// Allows easy access to indexes stored on the disk or in page cache
public class syscatIxCol
{
	
	// Have getXXX functions
	private short m_ColId;
	private byte m_SortType;
	private short m_Position;
	
	// Constructors
	public syscatIxCol()
	{
	}
	
	public syscatIxCol(short ColId, byte SortType, short Position)
	{
		m_ColId = ColId;
		m_SortType = SortType;
		m_Position = Position;
	}
	
	// Accessor functions
	public short getColId()
	{
		return(m_ColId); }
	public byte getSortType()
	{
		return(m_SortType); }
	public short getPosition()
	{
		return(m_Position); }
	
	/**
	 * Writes in the same order extractIxCol reads. getColStorageSize must report exactly the bytes
	 * written here.
	 */
	public void constructIxCol(bufferOutputStream ix)
	{
		ix.putVariableShort(m_ColId);
		ix.putByte(m_SortType);
		ix.putVariableShort(m_Position);
	}
	
	public void extractIxCol(bufferInputStream ix)
	{
		m_ColId = ix.getVariableShort();
		m_SortType = ix.getByte();
		m_Position = ix.getVariableShort();
	}
	
	/**
	 * Adds the variable-short sizes of ColId and Position to the one byte for the sort type.
	 * syscatIxColList sums these values to size its buffer exactly.
	 */
	public int getColStorageSize()
	{
		int colIdSize;
		colIdSize = bufferRange.sizeofVariableShort(m_ColId);
		
		int sortTypeSize;
		sortTypeSize = 1;
		
		int ixNumSize;
		ixNumSize = bufferRange.sizeofVariableShort(m_Position);
		
		return(colIdSize + sortTypeSize + ixNumSize);
	}
	
}
