/*
 * Holds one java.sql.Date that is created from milliseconds and later overwritten in place. A
 * reference taken from get() therefore sees every later set, and passing null to set throws
 * NullPointerException.
 */
package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Mutable wrapper around a java.sql.Date.
 */
public class jdbcInOutDateWrapper
{

	/******************************************************************************
	 * MEMBERS
	 *****************************************************************************/

	private java.sql.Date m_V;

	/******************************************************************************
	 * CTOR
	 *****************************************************************************/

	public jdbcInOutDateWrapper(long d)
		throws dbexcpException
	{
		// d is milliseconds since the epoch, as java.sql.Date(long) takes it.
		m_V = new java.sql.Date(d);
	}

	/******************************************************************************
	 * ACCESSORS
	 *****************************************************************************/

	public java.sql.Date get()
	{
		// Returns the held Date object itself, so changing it through this reference also changes
		// the wrapper.
		return m_V;
	}

	/******************************************************************************
	 * METHODS
	 *****************************************************************************/

	public void set(java.sql.Date V)
	{
		// Update the wrapped date in place
		m_V.setTime(V.getTime());
	}

	/**
	 * Uses java.sql.Date.toString, which gives the yyyy-mm-dd form.
	 */
	public String toString()
	{
		return m_V.toString();
	}
}
