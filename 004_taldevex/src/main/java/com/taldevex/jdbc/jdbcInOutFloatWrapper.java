package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

/**
 * jdbcInOutFloatWrapper is used to denote a Float OUT or IN/OUT parameter in
 * a jdbc Callable Statement.
 */
public class jdbcInOutFloatWrapper
{
	private float m_V;	// the float value

	/**
	 * Get the value as a float
	 *
	 * @return      value as a float
	 */
	public float get()
	{
		return m_V;
	}

	/**
	 * Set the value as a float
	 *
	 * @param v  float value
	 */
	public void set(float v)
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
		// Float.toString keeps float precision, so 0.1f prints as "0.1".
		return Float.toString(m_V);
	}

	/**
	 * Create a new float out parameter
	 *
	 * @param v string to parse as a float
	 * @exception dbexcpException if the string is not a valid number
	 */
	public jdbcInOutFloatWrapper(String v)
		throws dbexcpException
	{
		try
		{
			// Out-of-range input such as "1e39" becomes Infinity rather than failing. A null v
			// throws NullPointerException, not 78003.
			Float f = Float.valueOf(v);
			m_V = f.floatValue();
		}
		catch (java.lang.NumberFormatException e)
		{
			throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat, v);
		}
	}
}
