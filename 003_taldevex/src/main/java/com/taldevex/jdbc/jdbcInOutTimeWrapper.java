package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.sql.Time;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutTimeWrapper
{
	private Time value;
	private boolean nullFlag = false;

	// constructor accepts null
	public jdbcInOutTimeWrapper(Time x) throws dbexcpException
	{
		// The Time is held by reference rather than copied.
		if (x == null) nullFlag = true;
		this.value = x;
	}

	public boolean isNull()
	{
		return nullFlag;
	}

	public Time get()
	{
		return value;
	}

	public void set(Time x)
	{
		if (x == null)
		{
			nullFlag = true;
			value = null;
		}
		else
		{
			// This mutates the held Time in place, or creates one if none is held.
			nullFlag = false;
			if (this.value == null) this.value = new Time(x.getTime());
			else this.value.setTime(x.getTime());
		}
	}

	public String toString()
	{
		if (this.isNull())
			return null; // its a sql null
		else
			return this.value.toString();
	}
}
