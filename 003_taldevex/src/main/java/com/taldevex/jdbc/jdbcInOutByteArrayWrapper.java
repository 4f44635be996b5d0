package com.taldevex.jdbc;

// this is used to keep track of null values and serves as an inout parameter
// in the JDBC data accessors
public class jdbcInOutByteArrayWrapper
{
	private byte[] value;
	private boolean nullFlag = false;

	public jdbcInOutByteArrayWrapper(byte[] b)
	{
		if (b == null) nullFlag = true;
		this.value = b;
	}

	// return length
	public int size()
	{
		// Throws NullPointerException when the wrapper holds SQL NULL.
		return this.value.length;
	}

	public boolean isNull()
	{
		return nullFlag;
	}

	public byte[] get()
	{
		return value;
	}

	public void set(byte[] x)
	{
		// The null flag follows the value passed to each set.
		nullFlag = (x == null);
		value = x;
	}

	public String toString()
	{
		if (this.isNull())
			return null; // its a sql null
		else
			return new String(this.value);
	}
}
