package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

/**
 * jdbcInOutTimestampWrapper is used to denote a Timestamp OUT or IN/OUT parameter in
 * a jdbc Callable Statement.
 */
public class jdbcInOutTimestampWrapper
{
	private java.sql.Timestamp m_V;	// the Timestamp object

	/**
	 * Get the value as a Timestamp
	 *
	 * @return      value as a Timestamp
	 */
	public java.sql.Timestamp get()
	{
		return m_V;
	}

	/**
	 * Set the value as a Timestamp
	 *
	 * @param v  Timestamp value
	 */
	public void set(java.sql.Timestamp v)
	{
		// Copies only getTime() into the existing object, so nanoseconds below the millisecond are
		// lost. v must be non-null.
		m_V.setTime(v.getTime());
	}

	/**
	 * Get the value as a string, without fractional seconds
	 *
	 * @return      value as a string
	 */
	public String toString()
	{
		// Keeps the first 19 characters, the length of "yyyy-mm-dd hh:mm:ss". This drops the
		// fractional seconds that Timestamp.toString always appends, at least ".0".
		String strValue = m_V.toString().substring(0, "yyyy-mm-dd hh:mm:ss".length());
		return strValue;
	}

	/**
	 * Create a new Timestamp out parameter
	 *
	 * @param v milliseconds since the epoch
	 * @exception dbexcpException
	 */
	public jdbcInOutTimestampWrapper(long v)
		throws dbexcpException
	{
		m_V = new java.sql.Timestamp(v);
	}
}
