/*
 * Walks log records forward from a given LSN through the manager. The first hasMoreElements call
 * fetches the record at the start LSN, and each later call asks the manager for the record after
 * the current one. nextElement returns whatever the last hasMoreElements call fetched, so
 * hasMoreElements must be called exactly once before each nextElement, or records are skipped.
 */
package com.taldevex.wal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/*------------------------------------------------------------*/
public class walForwardEnumeratorFrom implements collxnIEnumerator
/*------------------------------------------------------------*/
{
	walManager	manager;
	walLogRecord	 current;
	walLSN startLsn;

	/*------------------------------------------------------------*/
	walForwardEnumeratorFrom(walManager manager, walLSN startLsn) throws dbexcpException
	/*------------------------------------------------------------*/
	{
		this.manager = manager;
		this.startLsn = startLsn;
	}

	/*------------------------------------------------------------*/
	public boolean hasMoreElements() throws dbexcpException
	/*------------------------------------------------------------*/
	{
		if (startLsn != null) {
			current = manager.getLogRec(startLsn);
			// Clearing startLsn marks the first fetch as done; later calls advance from current
			// instead.
			startLsn = null;
		} else {
			
			// Once the manager returns null, current stays null, so the enumeration remains
			// finished.
			if (current != null) {
				current = manager.getNextLogRec(current);
			}
		}
		return (current != null);
	}

	/*------------------------------------------------------------*/
	public Object nextElement() throws dbexcpException
	/*------------------------------------------------------------*/
	{
		return current;
	}

	/**
	 * allows enumerations to clean up after themselves
	 * when not completely traversed
	 */
	/*------------------------------------------------------------*/
	public void releaseResources() throws dbexcpException
	/*------------------------------------------------------------*/
	{}
}
