/*
 * Root page that starts in state 0; initializeStorage prepares the page and resets its
 * write-operation counter.
 */
package com.taldevex.table;

import com.taldevex.dbexcp.dbexcpException;

class TableFileRoot extends IndexEntryPage
{
	public TableFileRoot(int pageId) throws dbexcpException
	{
		super(pageId);

		setState(0);
	}

	public void initializeStorage() throws dbexcpException
	{
		initializePage();

		resetWriteOpCounter();
	}
}
