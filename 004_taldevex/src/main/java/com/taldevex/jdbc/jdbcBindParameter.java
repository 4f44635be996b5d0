/*
 * Plain holder for one bind parameter's position, type code, length, scale and value. It has a
 * getter and a setter per field, and the setters check nothing they are given.
 */
package com.taldevex.jdbc;

import java.io.Serializable;

/**
 * Holds the position, data type, length, scale and value of a bind parameter.
 */
public class jdbcBindParameter implements Serializable
{
	// ----------------------------------------------------------------------
	// PRIVATES
	// ----------------------------------------------------------------------

	private int m_Position	= 0;
	/**
	 * All the ints start at 0 and m_Data starts at null, so a parameter that was never set reads
	 * back as position 0 with a null value.
	 */
	private int m_DataType	= 0;
	private int m_Length	= 0;
	private int m_Scale		= 0;
	/**
	 * Serialization writes m_Data too, so a value that is not Serializable makes serializing the
	 * holder fail with NotSerializableException.
	 */
	private Object m_Data	= null;

	// ----------------------------------------------------------------------
	// METHODS
	// ----------------------------------------------------------------------

	public void setDataType (int type)
	{
		m_DataType = type;
	}

	public int getScale ()
	{
		return m_Scale;
	}

	public void setScale (int scale)
	{
		m_Scale = scale;
	}

	public Object getData ()
	{
		return m_Data;
	}

	public void setData (Object Data)
	{
		m_Data = Data;
	}

	public int getPosition ()
	{
		return m_Position;
	}

	public void setPosition (int position)
	{
		m_Position = position;
	}

	public int getLength ()
	{
		return m_Length;
	}

	public void setLength (int length)
	{
		m_Length = length;
	}
	public int getDataType ()
	{
		return m_DataType;
	}
}
