package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutLongWrapper
{
	private long value = (long) 0;
	private boolean nullFlag = false;

	// constructor accepts null
	public jdbcInOutLongWrapper(String s) throws dbexcpException
	{
		// Non-integer or out-of-range text becomes dbexcpException 78003.
		try {
			if (s == null)
			{
				nullFlag = true;
				// SQL NULL reads back as 0 from get().
				this.value = (long) 0;
			}
			else
			{
				this.value = (Long.valueOf(s)).longValue();
			}
		}
		catch (NumberFormatException nfe)
		{
			// invalid number
			throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat, s);
		}
	}
	
	public boolean isNull()
	{
		return nullFlag;
	}

	public long get()
	{
		return value;
	}

	/**
	 * The primitive setter clears the null flag.
	 */
	public void set(long x)
	{
		nullFlag = false;
		value = x;
	}

	public void set(Long x)
	{
		// A null input sets the flag; a non-null input clears it.
		if (x == null)
		{
			nullFlag = true;
			this.value = (long) 0;
		}
		else
		{
			nullFlag = false;
			this.value = x.longValue();
		}
	}

	public String toString()
	{
		if (this.isNull())
			return null; // its a sql null
		else
			return Long.toString(this.value);
	}
}
