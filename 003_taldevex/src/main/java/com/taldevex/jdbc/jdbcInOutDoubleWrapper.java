package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutDoubleWrapper
{
	private double value;
	private boolean nullFlag = false;

	// constructor accepts null
	public jdbcInOutDoubleWrapper(String s) throws dbexcpException
	{
		// A parse failure is reported as dbexcpException 78003, carrying the bad text.
		try {
			if (s == null)
			{
				nullFlag = true;
				// SQL NULL is stored as 0.0 with the flag set, so get() cannot tell the two apart.
				this.value = (double) 0.0;
			}
			else
			{
				this.value = (Double.valueOf(s)).doubleValue();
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

	public double get()
	{
		return value;
	}

	/**
	 * The primitive setter clears the null flag.
	 */
	public void set(double x)
	{
		nullFlag = false;
		value = x;
	}

	public void set(Double x)
	{
		// The flag is cleared when a non-null value is set.
		if (x == null)
		{
			nullFlag = true;
			this.value = (double) 0.0;
		}
		else
		{
			nullFlag = false;
			this.value = x.doubleValue();
		}
	}

	public String toString()
	{
		if (this.isNull())
			return null; // its a sql null
		else
			return Double.toString(this.value);
	}
}
