package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

/**
 * jdbcInOutTimeWrapper is used to denote a Time OUT or IN/OUT parameter in
 * a jdbc Callable Statement.
 */
public class jdbcInOutTimeWrapper
{
	private java.sql.Time m_V;	// the Time object

	/**
	 * Get the value as a Time
	 *
	 * @return      value as a Time
	 */
	public java.sql.Time get()
	{
		return m_V;
	}

	/**
	 * Set the value as a Time
	 *
	 * @param v  Time value
	 */
	public void set(java.sql.Time v)
	{
		// Updates the existing Time in place, so a reference already handed out by get() sees the
		// new value. v must be non-null.
		m_V.setTime(v.getTime());
	}

	/**
	 * Get the value as a string
	 *
	 * @return      value as a string
	 */
	public String toString()
	{
		// Formats as hh:mm:ss, so any milliseconds are dropped.
		return m_V.toString();
	}

	/**
	 * Create a new Time out parameter
	 *
	 * @param v milliseconds since the epoch
	 * @exception dbexcpException
	 */
	public jdbcInOutTimeWrapper(long v)
		throws dbexcpException
	{
		m_V = new java.sql.Time(v);
	}
}
