/*
 * Ordering contract for sort keys; a negative result puts this key first.
 */
package com.taldevex.sort;

import com.taldevex.dbexcp.dbexcpException;

public interface sortISortable
{
	public int compareTo(Object other) throws dbexcpException;
}	// sortISortable
