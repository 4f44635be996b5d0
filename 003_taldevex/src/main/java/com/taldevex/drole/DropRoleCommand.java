package com.taldevex.drole;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ReferencePair;
import com.taldevex.duser.DropUserCommand;
import com.taldevex.revoke.RevokeCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.CatalogRecord;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysFlagRow;
import com.taldevex.syscat.SysNamedTypeRow;

/**
 * DROP ROLE Command
 *
 */
public class DropRoleCommand extends TransactionalCommand
{
	private ReferencePair roleRef;
	private boolean adminOption;
	private int roleId;

	public DropRoleCommand()
	{
		roleRef = new ReferencePair();
		// The default stays true unless the parser sets the option.
		adminOption = true;
	}

	/**
	 * Execute the command.
	 */
	public void execute()
		throws dbexcpException
	{
		// role ids 5 and 6 cannot be dropped
		if (roleId == 5 ||
			roleId == 6)
		{
			// This is checked before any catalog change, so a refused drop leaves everything
			// untouched.
			throw new dbexcpException(15077);
		}

		// The record is found first but marked (status 1) only after every reference is removed.
		// An exception in between leaves its status as it was.
		CatalogRecord roleRec = PasswordHasher.lookupRoleRecord(getName());

		// The order is users, then grants, then table, column and routine privileges, then
		// named-type references.
		DropUserCommand.checkRoleUsers(roleId, getName(), adminOption);
		revokeGrants(roleId, adminOption);
		DropUserCommand.revokeTablePrivileges(roleId, adminOption);
		DropUserCommand.revokeColumnPrivileges(roleId, adminOption);
		DropUserCommand.revokeRoutinePrivileges(roleId, adminOption);
		removeRoleReferences();

		roleRec.setStatus(1);
	}

	/**
	 * Returns the id of this command.
	 * @return int id for this command
	 */
	public int getCommandId()
	{
		return 39;
	}

	public void setAdminOption(boolean adminOptionIn)
	{
		adminOption = adminOptionIn;
	}

	public String getName()
	{
		// The role name is the second part of the reference pair.
		return roleRef.getSecond().getStringValue();
	}

	public void setRoleRef(ReferencePair roleRefIn)
	{
		roleRef = roleRefIn;
	}

	public void setRoleId(int roleIdIn)
	{
		roleId = roleIdIn;
	}

	public static void revokeGrants(int roleId, boolean adminOption)
		throws dbexcpException
	{
		SysFlagRow flagRec = new SysFlagRow();
		// Check for user grants/revokes
		for (collxnIEnumerator e = flagRec.findRows(0).elements();
			 e.hasMoreElements(); )
		{
			SysFlagRow rec = (SysFlagRow) e.nextElement();
			int tableId = rec.getTableId();
			int columnId = rec.getColumnId();
			int flag = rec.getPosition();

			// check both the user id and the role id
			if (tableId == roleId || columnId == roleId ||
				flag == roleId)
			{
				// Without the administrator option only entries with
				// this role as column id and flag 2 may be revoked.
				if (!adminOption &&
					(columnId != roleId ||
					 flag != 2))
				{
					// This is thrown on the first disallowed row. Rows matched earlier in the scan
					// have already been revoked.
					throw new dbexcpException(15085);
				}

				// Each matching row gets its own revoke, carrying the same admin option.
				RevokeCommand cmd = new RevokeCommand();
				cmd.setAdminOption(adminOption);
				// Revoke the privilege
				cmd.revoke(tableId, columnId, flag,
						   PasswordHasher.getGrantorName(tableId),
						   false, false);
			}
		}
	}

	private void removeRoleReferences()
		throws dbexcpException
	{
		SysNamedTypeRow typeRec = new SysNamedTypeRow();
		collxnIEnumerator e = typeRec.findRows(0).elements();

		while (e.hasMoreElements())
		{
			SysNamedTypeRow type = (SysNamedTypeRow) e.nextElement();

			// entries that refer to this role by name
			String nameRef = type.getComment();
			// The call is made on the role name, so a null comment just fails to match.
			if (getName().equals(nameRef))
			{
				if (adminOption)
				{
					// The comment is cleared before the row is removed.
					type.setComment("");
					type.remove();
				}
				else
				{
					Object[] detailArgs = { type.getOwnerName() };
					// Without the admin option, the first reference aborts the drop and reports
					// the owner name.
					throw new dbexcpException(15086, detailArgs);
				}
			}
		}
	}

	private sessionManager session()
	{
		return sessionManager.getSessionManager();
	}
}
