package com.taldevex.parse;

import com.taldevex.dt.dtInterface;

//##########################################
//## PARSETOKEN CLASS
//##########################################

public class parseToken
{
	private int m_Type;

	private dtInterface m_Data = null;

	private String m_StringValue = null;
	
	/**
	 * Start index in the statement; 0 until setPosition is called.
	 */
	private int m_Position = 0;

	private boolean m_IdentifierFlag = false;
	private boolean m_LiteralFlag = false;
	private boolean m_TermFlag = false;

	/**
	 * toString
	 */
	public String toString()
	{
		String s = "";

		// An unset string value prints as null.
		s += m_StringValue;
		s += " type=" + m_Type;
		s += " literal=" + m_LiteralFlag;
		s += " term=" + m_TermFlag;
		s += " position=" + m_Position;

		return s;
	}

	/**
	 * constructor
	 */
	public parseToken()
	{
	}

	/**
	 * constructor
	 * @param s
	 */
	public parseToken(String s)
	{
		m_StringValue = s;
	}

	/**
	 * hashCode
	 * @return
	 */
	public int hashCode()
	{
		// Hashing and equality use only the string value, ignoring type, flags, data and position.
		// The no-argument constructor leaves it null, so set it before hashing or comparing.
		return getStringValue().hashCode();
	}

	/**
	 * getLiteralFlag
	 * @return
	 */
	public boolean getLiteralFlag()
	{
		return m_LiteralFlag;
	}

	/**
	 * setLiteralFlag
	 * @param flag
	 */
	public void setLiteralFlag(boolean flag)
	{
		m_LiteralFlag = flag;
	}

	/**
	 * getData
	 * @return
	 */
	public dtInterface getData()
	{
		return m_Data;
	}

	/**
	 * getStringValue
	 * @return
	 */
	public String getStringValue()
	{
		return m_StringValue;
	}

	/**
	 * setData
	 * @param data
	 */
	public void setData(dtInterface data)
	{
		m_Data = data;
	}

	/**
	 * setStringValue
	 * @param s
	 */
	public void setStringValue(String s)
	{
		m_StringValue = s;
	}

	/**
	 * equals
	 * @param o
	 * @return
	 */
	public boolean equals(Object o)
	{
		// The argument must be a parseToken; any other type fails the cast.
		return getStringValue().equals(((parseToken) o).getStringValue());
	}

	/**
	 * getIdentifierFlag
	 * @return
	 */
	public boolean getIdentifierFlag()
	{
		return m_IdentifierFlag;
	}

	/**
	 * getTermFlag
	 * @return
	 */
	boolean getTermFlag()
	{
		return m_TermFlag;
	}

	/**
	 * setIdentifierFlag
	 * @param flag
	 */
	void setIdentifierFlag(boolean flag)
	{
		m_IdentifierFlag = flag;
	}

	/**
	 * setTermFlag
	 * @param flag
	 */
	void setTermFlag(boolean flag)
	{
		m_TermFlag = flag;
	}

	/**
	 * getPosition
	 * @return
	 */
	public int getPosition()
	{
		return m_Position;
	}

	/**
	 * getType
	 * @return
	 */
	public int getType()
	{
		return m_Type;
	}

	/**
	 * setType
	 * @param i
	 */
	public void setType(int i)
	{
		m_Type = i;
	}

	/**
	 * setPosition
	 * @param i
	 */
	void setPosition(int i)
	{
		m_Position = i;
	}
}
