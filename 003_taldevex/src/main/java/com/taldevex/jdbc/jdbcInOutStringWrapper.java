package com.taldevex.jdbc;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutStringWrapper
{
	private String value = null;
	private boolean nullFlag = false;

	/**
	 * An empty string is a real value, not SQL NULL.
	 */
	public jdbcInOutStringWrapper(String s)
	{
		if (s == null) nullFlag = true;
		this.value = s;
	}

	public boolean isNull()
	{
		return nullFlag;
	}

	public String get()
	{
		return value;
	}

	public void set(String x)
	{
		// Unlike the numeric wrappers this setter clears the value too, and a non-null value
		// resets the flag.
		if (x == null)
		{
			nullFlag = true;
			value = null;
		}
		else
		{
			nullFlag = false;
			value = x;
		}
	}

	public String toString()
	{
		if (this.isNull())
			return null; // its a sql null
		else
			return this.value;
	}
}
