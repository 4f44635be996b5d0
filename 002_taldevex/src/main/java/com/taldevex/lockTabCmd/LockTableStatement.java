/*
 * Holds the parsed table reference, lock mode and no-wait flag, and on execute asks the table's
 * storage to acquire that lock for the current transaction.
 */
package com.taldevex.lockTabCmd;

import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.TableRef;
import com.taldevex.table.StorageInfo;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class LockTableStatement extends Command 
{	
	private TableRef table;
	private byte lockMode; // lock mode
	private boolean noWait; // no_wait flag

	public LockTableStatement() throws dbexcpException
	{
		// Mode 0 remains only until the parser sets 3 or 6.
		lockMode = 0;
		noWait = false;
	}

	public void execute() throws dbexcpException
	{
		StorageInfo si = table.getTable();
		int waitTime = 0;
		
		transxnBase currTxn = transxnManager.getTxnManager().getCurrentTransaction();
		
		// Waiting is requested unless no-wait was set, and the table reference is revalidated only
		// when acquireLock returns true.
		if (si.acquireLock(lockMode,currTxn,(noWait == false)))
			table.validateReference(false);
	}

	public TableRef getTable()
	{
		return table;
	}

	public void setTable(TableRef table)
	{
		this.table = table;
	}

	public byte getLockMode()
	{
		return lockMode;
	}

	public void setLockMode(byte lockMode)
	{
		this.lockMode = lockMode;
	}

	public boolean getNoWait()
	{
		return noWait;
	}

	public void setNoWait(boolean noWait)
	{
		this.noWait = noWait;
	}
}
