package com.taldevex.buffer;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Enumerator used for going through the fields of the FieldArea
 * linearly, one bufferField after the other.
 */
class bufferFieldAreaEnum implements collxnIEnumerator 
{
	private bufferFieldArea m_FieldArea = null;
	private int m_Offset = 0;
	/**
	 * nextElement reuses a single field object, so each returned element is overwritten by the
	 * next call.
	 */
	private bufferField m_Field = null;

/**
 * Could add counters for fields, and free fields, to show fragmentation.
 *
 * @param buf the area in which the fields is maintained
 */
public bufferFieldAreaEnum(bufferFieldArea buf)
{
	m_FieldArea = buf;
	m_Offset = 0;
}       /* constructor */

/**
 * hasMoreElements
 *
 * @return	boolean 
 */
public boolean hasMoreElements() 
{
	if (m_Offset < m_FieldArea.getLength() )
		return true;

	// Dropping the field at the end makes the next nextElement create a fresh one.
	m_Field = null;
	return false;
}       /* hasMoreElements */

/**
 * nextElement
 *
 * @return	Object 
 * @throws	dbexcpException If the field cannot be read
 */
public Object nextElement() 
	throws dbexcpException
{
	if (m_Field == null )
		m_Field = m_FieldArea.getField(m_Offset);
	else
		m_FieldArea.getField(m_Field, m_Offset);
	// Step by the whole field length, header included, so the offset lands on the next header.
	m_Offset += m_Field.getLength();

	return m_Field;
}       /* nextElement */

/**
 * set m_offset : used by bufferFieldArea to synchronize with changed following the enumeration
 *
 * @param 	offset 	offset of the changed field
 * @param 	length 	length of the changed field
 */
void adjustPosition(int offset, int length)
{
	// Used when the field at the next offset is merged into the one before it. Skipping it avoids
	// reading from inside the merged field.
	if ( offset == m_Offset )
	    m_Offset += length;
}       /* adjustPosition */

/**
 * synchronize position with the bufferFieldAreaEnum that has been used to update
 *
 * @param 	fromOne 	the enumerator to synchronize with
 */
void adjustPosition(bufferFieldAreaEnum fromOne)
{
	if (fromOne == null )
		return;

	// Only ever moves forward, so fields already scanned are not visited again.
	if ( m_Offset < fromOne.m_Offset )
	    m_Offset = fromOne.m_Offset;
}

public void releaseResources() 
{}

public String toString()
{
	String return_value = "";

	try
	{
		String separator = "";

		// This consumes the enumerator. Output reads like "F(0,12) A(12,8)".
		while(hasMoreElements())
		{
			bufferField nxt = (bufferField)nextElement();

			return_value += separator +
				(nxt.isFree()? "F" : "A" ) +
				"(" + nxt.getOffset() + "," + nxt.getLength() + ")";

			separator = " ";
		}
	}
	catch ( dbexcpException pme )
		{ pme.printStackTrace(); }

	return return_value;
}


}       /* bufferFieldAreaEnum */
