/*
 * Sort lifecycle: sortOpen with size limits, add keys, sortGo to sort, sortKeysAscending to read
 * the result in order, then sortClose to free resources such as temporary files.
 */
package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public interface sortISpecification
{
	public void sortOpen(int maxSize, int maxMemory) throws dbexcpException;

	public void sortAddKey(sortISortable key) throws dbexcpException;

	public void sortAddKeys(sortISortable[] keys) throws dbexcpException;

	public void sortGo() throws dbexcpException;

	public collxnIEnumerator sortKeysAscending() throws dbexcpException;

	public void sortClose() throws dbexcpException;
}	// sortISpecification
