/*
 * Executes DROP ROUTINE for the routine held in a QueryExpression. execute resolves the routine's
 * owner schema id and catalog id, then runs three steps in order: checkDependents, dropPrivileges
 * and invalidateDependents, which sets status 5 on dependent index rows. Finally it sets the
 * routine's catalog record to status 3. The cascade flag, true by default and replaced by the
 * parser, decides whether dependents and privileges are removed or an error is thrown.
 */
package com.taldevex.droutine;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.Descriptor;
import com.taldevex.dtrigger.TriggerInvalidateCommand;
import com.taldevex.exp.QueryExpression;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnDefinition;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysIndexRow;
import com.taldevex.syscat.SysNamedFlagRow;

/**
 * DROP ROUTINE Command
 *
 */
public class DropRoutineCommand extends TransactionalCommand
{
	private QueryExpression routine;
	private boolean cascade;

	public DropRoutineCommand()
		throws dbexcpException
	{
		routine = new QueryExpression();
		cascade = true;
	}

	/**
	 * Execute the command.
	 */
	public void execute()
		throws dbexcpException
	{
		Descriptor method = routine.getMethodRef().getInputCount();
		int ownerId = PasswordHasher.getSchemaId(method.getNameQualifier().
												getStringValue());
		int methodId = method.getCatalogId();

		// Dependents are checked before privileges are dropped, so a non-cascade drop with
		// dependents fails with 15094 before any privilege rows are deleted.
		checkDependents(ownerId, methodId);
		dropPrivileges(ownerId, methodId, cascade);
		invalidateDependents(ownerId, methodId);

		PasswordHasher.findRoutineRecord(ownerId,
										method.getNameToken().
										getStringValue()).setStatus(3);
	}

	/**
	 * Returns the id of this command.
	 * @return int id for this command
	 */
	public int getCommandId()
	{
		return 19;
	}

	public boolean isCascade()
	{
		return cascade;
	}

	public QueryExpression getRoutine()
	{
		return routine;
	}

	public void setCascade(boolean cascade)
	{
		this.cascade = cascade;
	}

	public void setRoutine(QueryExpression routine)
	{
		this.routine = routine;
	}

	private void invalidateDependents(int ownerId, int routId)
		throws dbexcpException
	{
		collxnIEnumerator e =
			PasswordHasher.findRoutineEntries(ownerId, routId);

		while (e.hasMoreElements())
		{
			SysIndexRow dep = (SysIndexRow) e.nextElement();
			dep.setStatus(5);
		}
	}

	/**
	 * Fail if dependents exist and cascade is off,
	 * otherwise invalidate the dependents.
	 */
	private void checkDependents(int ownerId, int routineId)
		throws dbexcpException
	{
		collxnIEnumerator columns =
			PasswordHasher.getRoutineColumns(routineId);

		// hasMoreElements only peeks, so the enumerator is still at its start for the invalidation
		// loop below. With no dependent columns, that loop does nothing.
		if (columns.hasMoreElements())
		{
			if (!isCascade())
			{
				Object[] detailArgs =
				{
					PasswordHasher.describeRoutine(ownerId, routineId)
				};

				throw new dbexcpException(15094, detailArgs);
			}
		}

		TriggerInvalidateCommand stmt = new TriggerInvalidateCommand();
		while (columns.hasMoreElements())
		{
			ColumnDefinition col = (ColumnDefinition) columns.nextElement();
			stmt.invalidateById(col.getTableId(), col.getOrdinal());

		}
	}

	/**
	 * Drop granted privileges for this function.
	 */
	private void dropPrivileges(int ownerId, int routineId, boolean cascade)
		throws dbexcpException
	{
		SysNamedFlagRow privs = new SysNamedFlagRow();
		privs.setTableId(ownerId);
		privs.setColumnId(routineId);

		// Privilege rows match on the owner id as table id and the routine id as column id. With
		// cascade off, any match raises 15084, and with no match nothing changes.
		if (privs.findRows(2).size() > 0)
		{
			if (cascade)
			{
				privs.deleteRows(2);
			}
			else
			{
				throw new dbexcpException(15084);
			}
		}
	}

	/**
	 * Joins the session's SQL path entries, each followed by "; ", so a path of a and b gives "a;
	 * b; ", and an empty path gives an empty string.
	 */
	private String joinSessionNames()
		throws dbexcpException
	{
		sessionManager session = session();
		collxnIEnumerator e = session.getCurrentSession().getSqlPath().elements();
		String list = new String();

		while (e.hasMoreElements())
		{
			list = list + (String) e.nextElement() + "; ";
		}

		return list;
	}

	private sessionManager session()
	{
		return sessionManager.getSessionManager();
	}
}
