package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutIntWrapper
{
	private int value = (int) 0;
	private boolean nullFlag = false;

	// constructor accepts null
	public jdbcInOutIntWrapper(String s) throws dbexcpException
	{
		// Non-integer text such as "1.5", or a value out of int range, becomes dbexcpException
		// 78003.
		try
		{
			if (s == null)
			{
				nullFlag = true;
				// SQL NULL reads back as 0 from get().
				this.value = (int) 0;
			}
			else
			{
				this.value = (Integer.valueOf(s)).intValue();
			}
		}
		catch (NumberFormatException nfe)
		{
			// invalid number
			throw new dbexcpException(78003, s);
		}
	}
	
	public boolean isNull()
	{
		return nullFlag;
	}

	public int get()
	{
		return value;
	}

	/**
	 * The primitive setter clears the null flag.
	 */
	public void set(int x)
	{
		value = x;
		nullFlag = false;
	}

	public void set(Integer x)
	{
		// A null input sets the flag; a non-null input clears it.
		if (x == null)
		{
			nullFlag = true;
			this.value = (int) 0;
		}
		else
		{
			this.value = x.intValue();
			nullFlag = false;
		}
	}

	public String toString()
	{
		if (this.isNull())
			return null; // its a sql null
		else
			return Integer.toString(this.value);
	}
}
