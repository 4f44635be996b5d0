package com.taldevex.jdbc;

import java.math.BigDecimal;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutBigDecimalWrapper
{
	/**
	 * The value is null exactly when the wrapper holds SQL NULL.
	 */
	private BigDecimal value;
	private boolean nullFlag = false;

	// constructor accepts null
	public jdbcInOutBigDecimalWrapper(String s)
	{
		if (s == null) nullFlag = true;
		// A non-numeric string throws NumberFormatException, which is not wrapped.
		this.value = (s == null) ? null : new BigDecimal(s);
	}
	
	public boolean isNull()
	{
		return nullFlag;
	}

	public BigDecimal get()
	{
		return value;
	}

	public void set(BigDecimal x)
	{
		// The null flag follows the most recently set value.
		nullFlag = (x == null);
		value = x;
	}

	public String toString()
	{
		if (this.isNull())
			return null; // its a sql null
		else
			return this.value.toString();
	}
}
