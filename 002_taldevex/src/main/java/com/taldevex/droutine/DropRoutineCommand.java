/*
 * Removes a SQL-invoked routine from the system catalog. execute resolves the owner's user id from
 * the schema name and takes the object id from the routine's reference. It then checks dependent
 * table entries, handles privileges that depend on the routine, deletes the routine's column
 * definition entries and finally deletes the routine's own entry. The restrict flag set by the
 * parser picks the behavior: when false, existing dependents raise an error; when true, dependent
 * privileges are deleted. DropSchemaCommand also builds and runs this command for each routine in
 * a schema it drops.
 */
package com.taldevex.droutine;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.SubqueryReference;
import com.taldevex.dtrigger.DependencyRecorder;
import com.taldevex.exp.FunctionNode;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnDefEntry;
import com.taldevex.syscat.ColumnPrivilegeEntry;
import com.taldevex.syscat.SysTableEntry;
import com.taldevex.syscat.SystemCatalog;

/**
 * This class is a Command for dropping SQL-invoked routines.
 *
 */
public class DropRoutineCommand extends Command {
	private FunctionNode routineDefinition = new FunctionNode();
	private boolean restrict = true;

	/**
	 * Constructor for DropRoutineCommand
	 */
	public DropRoutineCommand()
		throws dbexcpException {
		super();
	}

	/** Execute this command.
	 *
	 *  @exception dbexcpException Thrown on error
	 */
	public void execute()
		throws dbexcpException {
		SubqueryReference rtab = routineDefinition.getTarget().getReference();
		int usid = SystemCatalog.getUserIdByName(rtab.getSchemaToken().getStringValue());
		int oid = rtab.getObjectId();
		// Both checks run before any column definition or routine entry is deleted.
		checkNoDependents(usid, oid);
		checkDependencies(usid, oid, restrict);
		dropDependentRoutines(usid, oid);
		// Drop OP from system catalog
		SystemCatalog.findOpOrNull(usid, rtab.getNameToken().getStringValue()).delete();
	}

	public int getCommandId() {
		return 19;
	}

	public boolean isRestrict() {
		return restrict;
	}

	public FunctionNode getRoutineDefinition() {
		return routineDefinition;
	}

	public void setRestrict(boolean value) {
		restrict = value;
	}

	public void setRoutineDefinition(FunctionNode value) {
		routineDefinition = value;
	}

	private void dropDependentRoutines(int oui, int oid)
		throws dbexcpException {
		collxnIEnumerator rips = SystemCatalog.getColumnDefEntries(oui, oid);
		while (rips.hasMoreElements()) {
			ColumnDefEntry oe = (ColumnDefEntry) rips.nextElement();
			oe.delete();
		}
	}

	private void checkNoDependents(int oui, int oid)
		throws dbexcpException {
		collxnIEnumerator entries = SystemCatalog.getSysTableEntriesForObject(oid);
		// When restrict is false, any dependent entry fails the drop with error 15094, naming the
		// routine. Otherwise the object id and ordinal of each entry are recorded in a
		// DependencyRecorder.
		if (entries.hasMoreElements() && !restrict) {
			Object argv [] = new Object[1];
			argv[0] = SystemCatalog.getOpName(oui, oid);
			throw new dbexcpException(15094, argv);
		}
		// handle dependent triggers
		DependencyRecorder udv = new DependencyRecorder();
		while (entries.hasMoreElements()) {
			SysTableEntry ts = (SysTableEntry) entries.nextElement();
			udv.record(ts.getObjectId(), ts.getOrdinal());
		}
	}

	private void checkDependencies(int oui, int oid, boolean restrict)
		throws dbexcpException {
		// check for privileges dependent on this op
		ColumnPrivilegeEntry cpe = new ColumnPrivilegeEntry();
		cpe.setUserId(oui);
		cpe.setObjectId(oid);
		// Privileges of kind 2 for this user and object: when restrict is false their presence
		// raises error 15084, and otherwise they are deleted.
		if (cpe.getPrivileges(2).size() > 0) {
			if (!restrict) {
				throw new dbexcpException(15084);
			} else {
				cpe.deletePrivileges(2); // remove privileges dependent on this op
			}
		}
	}

	private String getSessionList()
		throws dbexcpException {
		sessionManager sm = getSessionManagerInstance();
		Session s = sm.getCurrentSession();
		collxnIEnumerator entries = s.getSqlPath().elements();
		String names = new String();
		while (entries.hasMoreElements()) {
			// Each schema name in the session's SQL path is followed by "; ", so a path of A then
			// B gives "A; B; ", with a trailing separator.
			names = names + ((String) entries.nextElement()) + "; ";
		}
		return names;
	}

	private sessionManager getSessionManagerInstance() {
		return sessionManager.getSessionManager();
	}
}
