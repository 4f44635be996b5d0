/*
 * Checks a parsed lock-table statement at compile time. After the base compile step, it rejects
 * any table whose definition carries system-table info with error 15066. Its security check
 * demands SELECT for lock mode 3, and for any other mode accepts the first of INSERT, UPDATE or
 * DELETE that passes.
 */
package com.taldevex.lockTabCmd;

import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.StatementCompiler;

public class LockTableDefinition extends StatementCompiler
{
	public LockTableDefinition()
	{}

	public void compile(CompileState cs) throws dbexcpException
	{
		super.compile(cs);

		LockTableStatement lts = (LockTableStatement)cs.getCommand();
		if (lts.getTable().getTableDef().getSystemTableInfo() != null) {
			throw new dbexcpException(15066);
		}
	}

	protected void checkSecurity(CompileState cs) throws dbexcpException
	{
		boolean assured = false;
		LockTableStatement lts = (LockTableStatement)cs.getCommand(); 

		if (lts.getLockMode() == 3) 
			checkPrivileges("SELECT");
		else {
			// any one of INSERT, UPDATE or DELETE privileges is sufficient
			try
			{
				assured = true;
				checkPrivileges("INSERT");
			}
			catch (dbexcpException e)
			{
				// Only error 15001 is caught, and it moves the check on to the next privilege; any
				// other error ends the check at once.
				switch (e.getErrorCode()) {
					case 15001:
						assured = false;
					break;
					default:
						throw e;
				}
			}

			if(!assured)
			{
				try
				{
					assured = true;

					checkPrivileges("UPDATE");
				}
				catch (dbexcpException e)
				{
					switch (e.getErrorCode()) {
						case 15001:
							assured = false;
						break;
						default:
							throw e;
					}
				}
			}

			if(!assured)
			{
				// The last privilege is checked without a catch, so when DELETE also fails its
				// error reaches the caller unchanged.
				checkPrivileges("DELETE"); 
			}
		}
	}
}
