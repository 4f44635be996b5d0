/*
 * Checks a create-routine command during compilation. It reads the croutineCommand held by the
 * compile context, refuses creation unless the session user may create in the routine's schema,
 * and refuses any routine called from the SQL body statements whose signature already resolves to
 * a defined routine. Each refusal is thrown as a dbexcpException with substitution arguments drawn
 * from the session and the command.
 */
package com.taldevex.croutine;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defRoutineDefiner;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.exp.expRoutine;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;

public class croutineDefiner extends defBase {

/**
 * croutineDefiner constructor comment.
 */
public croutineDefiner() {
	super();
}
protected void defineAllColumns(compileContext aCompileContext) throws dbexcpException {
}
/**
 * Throws dbexcpAccessRuleViolationSchemaCreate, with the upper-cased user name, the schema and the
 * routine name, unless the user's id is 2 or equals the schema's owner id.
 */
protected void defineCheckPrivileges(compileContext aCompileContext) throws dbexcpException {

	// Get the current session user and the routine's schema
	String databaseName = getSessionManager().getCurrentSession().getDatabaseName();
	String schemaName = ((croutineCommand) aCompileContext.getCommand()).getRoutine().getRoutineSchemaName().getStringValue();
	String currentUser = getSessionManager().getCurrentSession().getUserName();

	// Get the current user id and the schema owner
	int currentUserId = syscatStatic.getUserId(currentUser,databaseName);
	int schemaOwner = syscatStatic.getSchema(schemaName).getOwnerId();

	// User must be owner of schema in which routine is created
	if ((currentUserId != 2) && 
		(currentUserId != schemaOwner)) {
		// Fill the array of objects for the substituion
		Object[] args = new Object[3]; 
		args[0] = currentUser.toUpperCase();
		args[1] = schemaName;
		args[2] = ((croutineCommand) aCompileContext.getCommand()).getRoutine().getRoutineName().getStringValue();
		throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolationSchemaCreate,args); 
	}
}
protected void defineColumns(compileContext aCompileContext) throws dbexcpException {
}
/**
 * Walks every body statement, then every routine reference inside it. The first reference for
 * which defineRoutine returns non-null stops the walk with dbexcpRoutineAlreadyExists, carrying
 * the referenced name and the session path.
 */
protected void defineSQLRoutines(compileContext pc) throws dbexcpException {

	collxnIEnumerator se = ((croutineCommand)pc.getCommand()).getRoutine().getRoutineBody().elements();
	while (se.hasMoreElements()) {
		collxnIEnumerator ce = ((defSQLBodyStatement)se.nextElement()).getRoutines().elements();
		while (ce.hasMoreElements()) {
			expRoutine re = (expRoutine) ce.nextElement();
			defRoutineDefiner rd = new defRoutineDefiner();
			defRoutine dr = null;
			if ((dr = rd.defineRoutine(re.getSignature())) != null) {
				Object[] args = new Object[2]; 
				args[0] = re.getSignature().getRoutineName();
				args[1] = getPath();
				throw new dbexcpException(dbexcpException.dbexcpRoutineAlreadyExists,args); 
			}
		}
	}
}
public void define(compileContext aCompileContext) throws dbexcpException {
	super.define(aCompileContext);
}
/**
 * Each path entry is followed by "; ", so entries A and B give "A; B; " and an empty path gives an
 * empty string.
 */
protected String getPath() throws dbexcpException {

	collxnIEnumerator pc = 
		getSessionManager().getCurrentSession().getCurrentPath().elements();
	
	String path = new String();
	while (pc.hasMoreElements()) {
		path = path + (String) pc.nextElement() + "; ";
	}
	return path;
}
protected sessionManager getSessionManager() {
	return sessionManager.getSessionManager();
}
}
