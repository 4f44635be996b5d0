package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

/**
 * jdbcInOutDoubleWrapper is used to denote a Double OUT or IN/OUT parameter in
 * a jdbc Callable Statement.
 */
public class jdbcInOutDoubleWrapper
{
	/**
	 * Mutable so that an OUT value can be written back through set() after the call.
	 */
	private double m_V;	// the double value

	/**
	 * Get the value as a double
	 *
	 * @return      value as a double
	 */
	public double get()
	{
		return m_V;
	}

	/**
	 * Set the value as a double
	 *
	 * @param v  double value
	 */
	public void set(double v)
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
		return Double.toString(m_V);
	}

	/**
	 * Create a new Double out parameter
	 *
	 * @param v string to parse as a double
	 * @exception dbexcpException if the string is not a valid number
	 */
	public jdbcInOutDoubleWrapper(String v)
		throws dbexcpException
	{
		try
		{
			// Accepts surrounding whitespace, "NaN" and "Infinity". A null v throws
			// NullPointerException here, not dbexcpException 78003.
			Double d = Double.valueOf(v);
			m_V = d.doubleValue();
		}
		catch (java.lang.NumberFormatException e)
		{
			throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat, v);
		}
	}
}
