package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.sql.Timestamp;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutTimestampWrapper
{
	private Timestamp value;
	private boolean nullFlag = false;

	// constructor accepts null
	public jdbcInOutTimestampWrapper(Timestamp x) throws dbexcpException
	{
		// The Timestamp is held by reference rather than copied.
		if (x == null) nullFlag = true;
		this.value = x;
	}

	public boolean isNull()
	{
		return nullFlag;
	}

	public Timestamp get()
	{
		return value;
	}

	public void set(Timestamp x)
	{
		if (x == null)
		{
			nullFlag = true;
			value = null;
		}
		else
		{
			// setTime also overwrites the nanos with the millisecond part of the new time.
			if (this.value == null) this.value = new Timestamp(x.getTime());
			else this.value.setTime(x.getTime());
			this.value.setNanos(x.getNanos());
			nullFlag = false;
		}
	}

	// the yyyy-mm-dd hh:mm:ss substring is returned
	public String toString()
	{
		if (this.isNull())
			return null; // its a sql null
		else
			return this.value.toString().substring(0,"yyyy-mm-dd hh:mm:ss".length());
	}
}
