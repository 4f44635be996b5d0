package com.taldevex.parse;

/**
 * parseSavePoint
 */
public class parseSavePoint
{
	/**
	 * Set only in the constructor; there is no setter.
	 */
	private int m_TokenNumber;

	/**
	 * getTokenNumber
	 * @return
	 */
	public int getTokenNumber()
	{
		return m_TokenNumber;
	}

	/**
	 * constructor
	 * @param i
	 */
	public parseSavePoint(int i)
	{
		m_TokenNumber = i;
	}
}
