package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutFloatWrapper
{
	private float value;
	private boolean nullFlag = false;

	// constructor accepts null
	public jdbcInOutFloatWrapper(String s) throws dbexcpException
	{
		// A parse failure becomes dbexcpException 78003 carrying the bad text.
		try {
			if (s == null)
			{
				nullFlag = true;
				// SQL NULL is stored as 0 with the flag set; callers must check isNull.
				this.value = (float) 0.0F;
			}
			else
			{
				this.value = (Float.valueOf(s)).floatValue();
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

	public float get()
	{
		return value;
	}

	/**
	 * The null flag stays as it is.
	 */
	public void set(float x)
	{
		value = x;
	}

	public void set(Float x)
	{
		// The flag only ever turns on; nothing resets it.
		if (x == null)
		{
			nullFlag = true;
			this.value = (float) 0.0f;
		}
		else
		{
			this.value = x.floatValue();
		}
	}

	public String toString()
	{
		if (this.isNull())
			return null; // its a sql null
		else
			return Float.toString(this.value);
	}
}
