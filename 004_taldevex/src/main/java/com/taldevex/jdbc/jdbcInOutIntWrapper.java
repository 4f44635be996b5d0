package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

/**
 * jdbcInOutIntWrapper is used to denote a Integer OUT or IN/OUT parameter in
 * a jdbc Callable Statement.
 */
public class jdbcInOutIntWrapper
{
	private int m_V;	// the int value

	/**
	 * Get the value as a int
	 *
	 * @return      value as a int
	 */
	public int get()
	{
		return m_V;
	}

	/**
	 * Set the value as a int
	 *
	 * @param v  int value
	 */
	public void set(int v)
	{
		m_V = v;
	}

	/**
	 * Get the value as a string
	 *
	 * @return      value as a string
	 */
	public String toString()
	{
		return Integer.toString(m_V);
	}

	/**
	 * Create a new int out parameter
	 *
	 * @param v (int)
	 */
	public jdbcInOutIntWrapper(int v)
	{
		// Nothing is parsed, so this constructor cannot fail.
		m_V = v;
	}

	/**
	 * Create a new int out parameter
	 *
	 * @param v string to parse as an int
	 * @exception dbexcpException if the string is not a valid number
	 */
	public jdbcInOutIntWrapper(String v)
		throws dbexcpException
	{
		try
		{
			// Decimals, whitespace, null and values outside the int range are all reported as
			// 78003. For example, "2147483648" fails.
			m_V = Integer.parseInt(v);
		}
		catch (java.lang.NumberFormatException e)
		{
			throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat, v);
		}
	}
}
