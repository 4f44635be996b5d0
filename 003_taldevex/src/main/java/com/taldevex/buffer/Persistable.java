package com.taldevex.buffer;

/**
 * capacity is the total number of bytes wanted, not an increment over the current size.
 */
public interface Persistable
{
	/**
	 * ensures there is capacity for the given number of bytes.
	 * 
	 * @param capacity total desired number of bytes
	 */
	void ensureCapacity(int capacity)
	    throws com.taldevex.dbexcp.dbexcpException;

}
