/*
 * Drops a user authorization id. execute first refuses to drop the session's own user, one of
 * three built-in ids, or the database owner. It then removes what depends on the user, in this
 * order: owned schemas, role privileges, then table, column and routine privileges. Last, it
 * deletes the user's catalog row. dropBehavior (default true, cascade) is passed to every step;
 * when false, any owned schema or dependent privilege row makes that step throw instead of
 * deleting. The drop helpers are public static and take only an id and the flag, so they can also
 * be called without a command instance.
 */
package com.taldevex.duser;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defUser;
import com.taldevex.def.defUserName;
import com.taldevex.drole.droleCommand;
import com.taldevex.dschema.dschemaCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.revoke.revokeCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumnPrivileges;
import com.taldevex.syscat.syscatRoutinePrivileges;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;
import com.taldevex.syscat.syscatUsers;

public class duserCommand extends commandDDL {

	/**
	 * Holds only the name set through setUserName; getUserNameValue reads it back, so setUserName
	 * must be called before execute.
	 */
	private defUser user = new defUser();
	/**
	 * True means cascade: dependent schemas and privileges are removed. False means any of them
	 * raises an error instead.
	 */
	private boolean dropBehavior = true;

	/**
	 * All refusal checks run before any catalog change, so a refused drop leaves schemas,
	 * privileges and the user row untouched.
	 */
	public  void execute() 	throws dbexcpException {

		sessionManager sm = getSessionManagerInstance();
		String currUserName = sm.getCurrentSession().getUserName();
		// A session cannot drop the user it is logged in as; the name is passed twice among the
		// error parameters.
		if (getUserNameValue().equals(currUserName)) {
			Object params[] = { getUserNameValue(), "DROP", getUserNameValue()};
			throw new dbexcpException(15001, params);
		}
		syscatUsers sysUser = syscatStatic.getUser(getUserNameValue());
		int userId = sysUser.getUserId();
		// built-in authorization ids cannot be dropped
		if ((userId == 2) ||
			(userId == 4) || 
			(userId == 3)) {
				throw new dbexcpException(15076);
		}
		// The id of the current session's database owner is also protected from dropping.
		if (userId == 
			sm.getCurrentSession().getDBOwnerId()) {
			throw new dbexcpException(15078);
		}

		// Schemas go first; with cascade off this step throws if the user owns any schema, before
		// any privilege row is touched.
		dropSchemasDependencies(userId, getUserNameValue(), dropBehavior);
		droleCommand.dropDependentRolePrivs(userId, dropBehavior);
		dropDependentTablePrivs(userId, dropBehavior);
		dropDependentColumnPrivs(userId, dropBehavior);
		dropDependentRoutinePrivs(userId, dropBehavior);
		// The user row is deleted only after every dependent step has returned without an
		// exception.
		sysUser.deleteRow();
	}
	public int getCommandId() {
		return 23;
	}
	public void setDropBehavior(boolean behavior) {
		this.dropBehavior = behavior;
	}

	public void setUserName(defUserName aUserName) {
		user.setUserName(aUserName);
	}

	/**
	 * Drops each schema owned by userId through one reused dschemaCommand, giving it a new name
	 * before each execute. With cascade off, owning even one schema raises 15092 with the user
	 * name before any schema is dropped. A user with no schemas passes through with no effect.
	 */
	public static void dropSchemasDependencies(int userId,
											   String userName,
											   boolean dropBehavior)
		throws  dbexcpException {
		collxnIEnumerator cie_schema = syscatStatic.getSchemaNames(userId);
		// owned schemas are only dropped with cascade drop behavior
		if ((cie_schema.hasMoreElements()) && (!dropBehavior))	{
			Object params[] = { userName };
			throw new dbexcpException(15092,
									  params);           
		}

		dschemaCommand schCommand = new dschemaCommand();
		while (cie_schema.hasMoreElements()) {
			parseToken schema_data = new parseToken();
			schema_data.setStringValue((String)cie_schema.nextElement());
			defSchemaName schemaName = new defSchemaName();
			schemaName.setSchemaName(schema_data);
			schCommand.setSchemaName(schemaName);
			schCommand.execute(); 
		}   
	}

	/**
	 * Scans every table privilege row in the catalog, not only the user's. A row where the user is
	 * grantee is deleted. A row the user granted is also deleted, unless it is grantable and
	 * behavior is cascade; then it goes to revokeTable, which is told whether the grantee is a
	 * role. Example with userId 7 and cascade: grantor 7, grantee 9, grantable 1 is revoked, while
	 * the same row with grantable 0 is deleted. With cascade off, the first matching row throws
	 * 15082.
	 */
	public static void dropDependentTablePrivs(int userId, boolean dropBehavior) 
		throws dbexcpException {
		syscatTablePrivileges catTabPriv = new syscatTablePrivileges();
		collxnIEnumerator cie = catTabPriv.selectRowArray(0).elements();
		while (cie.hasMoreElements()) {
			boolean remove = false;
			syscatTablePrivileges tableRow = (syscatTablePrivileges)cie.nextElement();
			if (tableRow.getGranteeId() == userId) {
				remove = true;
			}
			else if (tableRow.getGrantorId() == userId) {
				// With cascade off this only marks the row, so the check below throws.
				if (tableRow.getIsGrantable() != 1 || !dropBehavior) {
					remove = true;
				}
				else {
					revokeCommand revokeCommand = new revokeCommand();
					revokeCommand.setDropBehavior(dropBehavior);
					revokeCommand.revokeTable(tableRow.getSchemaId(), tableRow.getTableId(),
											   tableRow.getPrivilegeType(), tableRow.getGranteeId(),
											   tableRow.getGrantorId(),
											   syscatStatic.isAuthIdRole(tableRow.getGranteeId()),
											   false, false);
				}
			}
			if (remove) {
				if (dropBehavior) {
					tableRow.deleteRow();
				}
				else {
					throw new dbexcpException(15082);
				}
			}     
		}      
	}

	/**
	 * Same scan and rules as dropDependentTablePrivs, applied to column privilege rows and
	 * revokeColumn with the column id; with cascade off a matching row throws 15083.
	 */
	public static void dropDependentColumnPrivs(int userId, boolean dropBehavior) 
		throws dbexcpException {
		syscatColumnPrivileges catColPriv = new syscatColumnPrivileges();
		collxnIEnumerator cie = catColPriv.selectRowArray(0).elements();
		while (cie.hasMoreElements()) {
			boolean remove = false;
			syscatColumnPrivileges colRow = (syscatColumnPrivileges)cie.nextElement();
			if (colRow.getGranteeId() == userId) {
				remove = true;
			}
			else if (colRow.getGrantorId() == userId) {
				if (colRow.getIsGrantable() != 1 || !dropBehavior) {
					remove = true;
				}
				else {
					revokeCommand revokeCommand = new revokeCommand();
					revokeCommand.setDropBehavior(dropBehavior);
					revokeCommand.revokeColumn(colRow.getSchemaId(), colRow.getTableId(),
												colRow.getColumnId(),
												colRow.getPrivilegeType(), colRow.getGranteeId(),
												colRow.getGrantorId(),
												syscatStatic.isAuthIdRole(colRow.getGranteeId()),
												false, false);
				}
			}
			if (remove) {
				if (dropBehavior) {
					colRow.deleteRow();
				}
				else {
					throw new dbexcpException(15083);
				}
			}
		}      
	}

	/**
	 * Same scan and rules applied to routine privilege rows and revokeRoutine; with cascade off a
	 * matching row throws 15084.
	 */
	public static void dropDependentRoutinePrivs(int userId, boolean dropBehavior) 
		throws dbexcpException {
		syscatRoutinePrivileges catRoutinePriv = new syscatRoutinePrivileges();
		collxnIEnumerator cie = catRoutinePriv.selectRowArray(0).elements();
		while (cie.hasMoreElements()) {
			boolean remove = false;
			syscatRoutinePrivileges routineRow = (syscatRoutinePrivileges)cie.nextElement();
			if (routineRow.getGranteeId() == userId) {
				remove = true;
			}
			else if (routineRow.getGrantorId() == userId) {
				if (routineRow.getIsGrantable() != 1 || !dropBehavior) {
					remove = true;
				}
				else {
					revokeCommand revokeCommand = new revokeCommand();
					revokeCommand.setDropBehavior(dropBehavior);
					revokeCommand.revokeRoutine(routineRow.getSchemaId(),
												routineRow.getRoutineId(),
												routineRow.getPrivilegeType(),
												routineRow.getGranteeId(),
												routineRow.getGrantorId(),
												syscatStatic.isAuthIdRole(routineRow.getGranteeId()),
												false, false);
				}
			}
			if (remove) {
				if (dropBehavior) {
					routineRow.deleteRow();
				}
				else {
					throw new dbexcpException(15084);
				}
			}
		}      
	}

	/**
	 * Unwraps defUser down to the name token's string; every name comparison and error parameter
	 * in execute uses it.
	 */
	private String getUserNameValue()	{
		return user.getUserName().getUserName().getStringValue();
	}
	private sessionManager getSessionManagerInstance() {
		sessionManager sm  = sessionManager.getSessionManager();
      	return sm;    
	}
}
