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
			// This mutates the shared Date in place, or creates a new Date if the held
			// value is null.
			if (this.value == null)
				this.value = new Date(x.getTime());
			else
				this.value.setTime(x.getTime());
			nullFlag = false;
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
