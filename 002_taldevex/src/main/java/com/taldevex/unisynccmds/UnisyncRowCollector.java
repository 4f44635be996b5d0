/*
 * Gathers query results for a sync row set command, but only when it is in mode 0. It walks the
 * command's query list, points the list at each block in turn, and adds that block's collected
 * rows to the command in block order.
 */
package com.taldevex.unisynccmds;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.QueryList;
import com.taldevex.select.RowCollector;

public class UnisyncRowCollector
	extends RowCollector
{
	private collxnVector rows;

	/** 
	 * Collects the result of each query block of a mode 0 command
	 * into the command.
	 */
	public void collectRows(CompileContext ctx)
		throws dbexcpException
	{
		
		SyncRowSetCommand command = 
			(SyncRowSetCommand) ctx.getCommand();

		if (command.getMode() == 0)
		{
			QueryList query_list = 
					(QueryList) command.getQueryList();
			int index = 0;			
			for (collxnIEnumerator en = query_list.elements(); 
					en.hasMoreElements(); index++)
			{
				// The current block must be set first, because collectQuery receives the whole
				// list rather than a single block.
				query_list.setCurrentBlock(index);
				en.nextElement();
				
				command.addResult(collectQuery(query_list));
			}

		}
	}

}
