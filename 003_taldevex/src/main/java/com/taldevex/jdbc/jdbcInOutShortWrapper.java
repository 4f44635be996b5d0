package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutShortWrapper
{
	private short value = (short) 0;
	private boolean nullFlag = false;

	// constructor accepts null
	public jdbcInOutShortWrapper(String s) throws dbexcpException
	{
		// Text outside -32768..32767, or not an integer, becomes dbexcpException 78003.
		try {
			if (s == null)
			{
				nullFlag = true;
				// SQL NULL reads back as 0 from get().
				this.value = (short) 0;
			}
			else
			{
				this.value = (Short.valueOf(s)).shortValue();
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

	public short get()
	{
		return value;
	}

	/**
	 * The primitive setter clears the null flag.
	 */
	public void set(short x)
	{
		nullFlag = false;
		value = x;
	}

	public void set(Short x)
	{
		// A null input sets the flag; a non-null input clears it.
		if (x == null)
		{
			nullFlag = true;
			this.value = (short) 0;
		}
		else
		{
			nullFlag = false;
			this.value = x.shortValue();
		}
	}

	public String toString()
	{
		if (this.isNull())
			return null; // its a sql null
		else
			return Short.toString(this.value);
	}
}
