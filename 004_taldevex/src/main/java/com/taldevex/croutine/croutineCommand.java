package com.taldevex.croutine;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDDL;
import com.taldevex.command.commandDDLJDBC;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.dt.dtDateTime;
import com.taldevex.parse.parseConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatConstants;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatParameters;
import com.taldevex.syscat.syscatRoutines;
import com.taldevex.syscat.syscatStatic;

/**
 * DDL command for a routine definition. The parser fills the routine, its body statements and the
 * return type, and execute() then writes the routine and its parameter rows to the system catalog.
 */
public class croutineCommand extends commandDDL {

    private defRoutine 			m_Routine = new defRoutine();
    private collxnVector 		m_RoutineBody = new collxnVector();
    /**
     * Stays -1 unless setReturnType is called. The parser calls it only for routine type
     * PARSE_TYPE_FUNCTION, so other routines are stored with a return type of -1.
     */
    private int                 m_ReturnType = -1;
/**
 * Default constructor for this class
 */
public croutineCommand() throws dbexcpException {
	super();
}
/**
 * An SQL routine keeps its body text, the statements joined as getRoutineBodyText gives them, in
 * place of an external name.
 */
private void addBody(syscatRoutines newRoutine) throws dbexcpException {
	if (m_Routine.getLanguage() == parseConstants.PARSE_TYPE_SQL)
		newRoutine.putExternalName(getRoutineBodyText());
}
private void addCasts(syscatRoutines newRoutine) throws dbexcpException {
	addToSysParameters(newRoutine,m_Routine.getCastsList());
}

private void addParameters(syscatRoutines newRoutine) throws dbexcpException {
	addToSysParameters(newRoutine,m_Routine.getParameterList());
}
private void addReturns(syscatRoutines newRoutine) throws dbexcpException {
	addToSysParameters(newRoutine,m_Routine.getReturnsList());
}
/**
 * Writes one catalog row per definition in the enumeration, in enumeration order. An empty
 * enumeration writes nothing. Each row takes its schema id and routine id from newRoutine, so
 * newRoutine must already hold its final ids.
 */
private void addToSysParameters(syscatRoutines newRoutine,collxnIEnumerator pe) throws dbexcpException {

	while (pe.hasMoreElements()) {
		defParameter defParm = (defParameter) pe.nextElement();
		syscatParameters newParm = new syscatParameters();

		// Set the specific schema id
		newParm.putSchemaId(newRoutine.getSchemaId());

		// Copy the params from the parameter definition
		newParm.putRoutineId(newRoutine.getRoutineId());
		newParm.putParameterName(defParm.getParameterName().getStringValue());
		newParm.putParameterType(defParm.getParameterType());
		newParm.putOrdinalPosition(defParm.getOrdinalPosition());
		newParm.putParameterMode(defParm.getParameterMode());
		newParm.putParameterCode(defParm.getParameterDataType().getType());
		newParm.putParameterLength(defParm.getParameterDataType().getLength());
		newParm.putParameterScale(defParm.getParameterDataType().getScale());

		// insert the parameter information into the system table for parameters
		newParm.insertRow();
	}
}
/**
 * Inserts the routine row first, and then its parameter, return and cast rows. The parameter rows
 * reuse the routine id assigned here, so they cannot be written before the routine row exists.
 */
public void execute() throws dbexcpException {

		// Create the row to be inserted into the system catalog
		syscatRoutines newRoutine = new syscatRoutines();

		// These are the top level attributes of a new routine
		newRoutine.putSchemaId(syscatStatic.getSchemaId(m_Routine.getRoutineSchemaName().getStringValue()));
		newRoutine.putRoutineName(m_Routine.getRoutineName().getStringValue());
		// A new catalog id is drawn every time execute runs, before any insert is tried.
		newRoutine.putRoutineId(syscatHeaderPageStatic.incrementNextSystemCatalogId());
		newRoutine.putRoutineType(m_Routine.getRoutineType());
		newRoutine.putLanguage(m_Routine.getLanguage());
		newRoutine.putSpecificSchemaId(syscatStatic.getSchemaId(m_Routine.getSpecificSchemaName().getStringValue()));
		newRoutine.putSpecificName(m_Routine.getSpecificName().getStringValue());
		newRoutine.putIsDeterministic(m_Routine.isDeterministic() ? (byte) 1 : (byte) 0);
		newRoutine.putDataAccess(m_Routine.getDataAccess());
		newRoutine.putExternalName(m_Routine.getExternalName().getStringValue());
		newRoutine.putParameterStyle(m_Routine.getParameterStyle());
		newRoutine.putReturnType(getReturnType());
		dtDateTime dt = new dtDateTime();
		newRoutine.putRoutineCreation(dt.getCurrentTimestamp());
		// define the body of the routine if there is one
		addBody(newRoutine);


		try {
			// a routine of this name already in the schema is a duplicate
			if (syscatStatic.getRoutineIds(newRoutine.getSchemaId(), newRoutine.getRoutineName()).hasMoreElements())
				throw new dbexcpException(dbexcpException.dbexcpDERowAlreadyExists);
			// insert the routine information into the system table for routines
			newRoutine.insertRow();
		} catch (dbexcpException pe) {
			// Error 25222 from the routine insert is reported as 15026, with the qualified name
			// and the session path as arguments. Any other error is rethrown unchanged.
			if (pe.getErrorCode() == dbexcpException.dbexcpDERowAlreadyExists) {
				String path = new String();
				collxnIEnumerator pc = getSessionManager().getCurrentSession().getCurrentPath().elements();
				// Joins the path entries with ", " and no trailing separator. For example, entries
				// A and B give "A, B", and an empty path gives "".
				while (pc.hasMoreElements()) {
					if (!path.equals(""))
						path = path + ", "; 
					path = path + (String) pc.nextElement();
				}
				Object[] args = new Object[2];
				args[0] = m_Routine.getRoutineSchemaName().getStringValue() + 
					"." + m_Routine.getRoutineName().getStringValue();
				args[1] = path;
				throw new dbexcpException(dbexcpException.dbexcpRoutineAlreadyExists,args);
			}
			else {
				throw pe;
			}
		}

		// define the parameters to the function
		addParameters(newRoutine);
		addReturns(newRoutine);
		addCasts(newRoutine);
}
/**
 * Returns the routine.
 * @return defRoutine
 */
public defRoutine getRoutine() {
	return m_Routine;
}
/**
 * Concatenates the body statements in the order they were parsed, each followed by "; ". For
 * example, statements X and Y give "X; Y; ". An empty body gives "".
 */
public String getRoutineBodyText() throws dbexcpException {

	collxnIEnumerator pc = m_RoutineBody.elements();
	String bodyText = new String();
	
	while (pc.hasMoreElements()) {
		defSQLBodyStatement bc = (defSQLBodyStatement) pc.nextElement();
		bodyText = bodyText + bc.getStatementText() + "; ";
	}
	return bodyText;
}
public int getReturnType() {
	return m_ReturnType;
}
private String getPath() throws dbexcpException {

	collxnIEnumerator pc = 
		getSessionManager().getCurrentSession().getCurrentPath().elements();
	
	String path = new String();
	while (pc.hasMoreElements()) {
		path = path + (String) pc.nextElement() + "; ";
	}
	return path;
}
/**
 * The values are positional strings, so their order must match the placeholders of
 * syscatSysParametersInsert. Reordering them would shift every later column.
 */
private collxnIEnumerator getParameterValues(syscatParameters parms) throws dbexcpException {

	// Add the row to the dynamic SQL
	collxnVector values = new collxnVector();

	// Build each row to be inserted
	values.addElement(Integer.toString(parms.getSchemaId()));
	values.addElement(Integer.toString(parms.getRoutineId()));
	values.addElement(parms.getParameterName());
	values.addElement(Integer.toString(parms.getParameterType()));
	values.addElement(Integer.toString(parms.getOrdinalPosition()));
	values.addElement(Integer.toString(parms.getParameterMode()));
	values.addElement(Integer.toString(parms.getParameterCode()));
	values.addElement(Integer.toString(parms.getParameterLength()));
	values.addElement(Integer.toString(parms.getParameterScale()));

	return values.elements();
}
	/**
	 * Positional values for syscatSysRoutinesInsert, so the order matters as in
	 * getParameterValues. The deterministic flag is written as "FALSE" for 0 and "TRUE" for any
	 * other value.
	 */
	private collxnIEnumerator getValues(syscatRoutines newRoutine) throws dbexcpException {

	// Add the row to the dynamic SQL
	collxnVector values = new collxnVector();

	// Build each row to be inserted
	values.addElement(Integer.toString(newRoutine.getSchemaId()));
	values.addElement(newRoutine.getRoutineName());
	values.addElement(Integer.toString(newRoutine.getRoutineId()));
	values.addElement(Integer.toString(newRoutine.getRoutineType()));
	values.addElement(Integer.toString(newRoutine.getLanguage()));
	values.addElement(Integer.toString(newRoutine.getSpecificSchemaId()));
	values.addElement(newRoutine.getSpecificName());
	values.addElement((newRoutine.getIsDeterministic() == 0) ? "FALSE" : "TRUE");
	values.addElement(Integer.toString(newRoutine.getDataAccess()));
	values.addElement(Integer.toString(newRoutine.getExternalSchemaId()));
	values.addElement(newRoutine.getExternalName());
	values.addElement(Integer.toString(newRoutine.getParameterStyle()));
	values.addElement(Integer.toString(newRoutine.getReturnType()));
	values.addElement(newRoutine.getRoutineCreation().toString());


	return values.elements();
}
private sessionManager getSessionManager() {
	return sessionManager.getSessionManager();
}
public void setReturnType(int i) {
	m_ReturnType = i;
}
/**
 * Appends the statement, so calls must follow body order.
 */
public void setRoutineBody(defSQLBodyStatement rc) {
	m_RoutineBody.addElement(rc);
}
}
