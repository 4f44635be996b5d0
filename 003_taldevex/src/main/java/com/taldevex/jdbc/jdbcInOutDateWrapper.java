package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.sql.Date;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutDateWrapper
{
	private Date value;
	private boolean nullFlag = false;

	// constructor accepts null
	public jdbcInOutDateWrapper(Date x) throws dbexcpException
	{
		if (x == null) nullFlag = true;
		this.value = x;
	}

	public boolean isNull()
	{
		return nullFlag;
	}

	public Date get()
	{
		return value;
	}

	public void set(Date x)
	{
		if (x == null)
		{
			nullFlag = true;
			value = null;
		}
		else
		{
			// This mutates the shared Date in place, and throws NullPointerException if the held
			// value is null.
			this.value.setTime(x.getTime());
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
