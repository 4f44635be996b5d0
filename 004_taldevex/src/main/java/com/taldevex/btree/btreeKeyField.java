/*
 * Holds one stored btree key inside a page buffer. prepareForOutput must run before
 * putElementBuffer or putElementInt, because both write through the stream it creates, which is
 * null until then. elements reads the stored values back through btreeKeyFieldEnum.
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferField;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaIDefaults;

/**
* @see dbgaIDefaults 
*/
class btreeKeyField extends bufferField implements dbgaIDefaults
	{

	private bufferOutputStream m_Output = null;

	public btreeKeyField(byte[] buf, int offset, int len) throws dbexcpException
		{
		super(buf,offset,len);
		}

	// used to get an enumerator on the elements stored in this field
	public collxnIEnumerator elements() throws dbexcpException
		{
		return (new btreeKeyFieldEnum(this));
		}

	void prepareForOutput() throws dbexcpException
		{
		m_Output = new bufferOutputStream(this);
		// Writes getFieldLength() as a variable short ahead of the elements; btreeKeyFieldEnum
		// reads this prefix first to find the element area.
		m_Output.putVariableShort(getFieldLength());
		}

	void putElementBuffer(bufferRange buf)
		{
		m_Output.putBtreeBufferWithLength(buf);
		}

	void putElementInt(int i)
		{
		m_Output.putVariableShort( (short) 5);
		m_Output.putInt(i);
		}
	}
