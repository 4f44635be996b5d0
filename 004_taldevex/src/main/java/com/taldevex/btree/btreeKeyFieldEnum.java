/*
 * Walks the elements stored in a btreeKeyField. The constructor reads the leading variable-short
 * length and narrows m_range to that many bytes. nextElement then steps m_position past each
 * length-prefixed element until the range is used up.
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

class btreeKeyFieldEnum implements collxnIEnumerator
	{
	private bufferRange m_range;
	private int m_position = 0;

	public btreeKeyFieldEnum(btreeKeyField field) throws dbexcpException
		{
		short len = field.getVariableShort(m_position);
		m_position += bufferRange.sizeofVariableShort(len);

		m_range = field.getBuffer(m_position,len);
		// Positions inside m_range are relative to its own start, so the cursor restarts at zero
		// after the prefix is skipped.
		m_position = 0;
		}

	public boolean hasMoreElements()
		{			
		return ((m_range.getLength() - m_position) > 0);
		}
	
	public Object nextElement() throws dbexcpException
		{
		bufferRange element = null;
		// The cache manager's media mode chooses how an element's length prefix is decoded; either
		// branch moves m_position past the element it returns.
		if (!cacheManager.getCacheManager().isNewMedia())
			{
			short len = m_range.getVariableShort(m_position);
			m_position += bufferRange.sizeofVariableShort(len);
			element = m_range.getBuffer(m_position,len);
			m_position += len;
			}
		else
			{
			element = m_range.getBufferWithLength(m_position);
			int len = element.getVarLenStorageSize();
			m_position += len;
			}
		return element;
		}

	public void releaseResources()
		{
		}

	// debugging
	public String toString()
		{
		String toReturn = "";
		String space = "";
		try
			{
			// This consumes the enumeration, so later calls to hasMoreElements return false.
			while (hasMoreElements())
				{
				bufferRange element = (bufferRange)nextElement();
				toReturn += space + "<" + element.getLength() + ">" +  element;
				space = " ";
				}
			}
		catch (dbexcpException e)
			{
			e.printStackTrace();
			}
		return toReturn;
		}
	}
