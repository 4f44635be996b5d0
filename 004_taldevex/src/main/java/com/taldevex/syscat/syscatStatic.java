/*
 * Static lookups over the system catalog row classes. Almost every method fills key fields on a
 * fresh row object, then calls selectRow for one row or selectRowArray for a vector of rows. It
 * then returns the row, pulls out one value, filters the rows in memory, or throws
 * dbexcpException. Name-based entry points turn names into ids through getSchemaId and getTableId,
 * which throw when a name is unknown; several id-based lookups instead return null, -1, 0 or an
 * empty string. Nothing is shared between calls, because each call builds its own row objects;
 * getPrivilegesRoutine also asks the session manager for the current database.
 */
package com.taldevex.syscat;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandInterface;
import com.taldevex.crypto.cryptoMD5;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;
import com.taldevex.parse.parseConstants;
import com.taldevex.session.sessionManager;

//----------------------------------------------------------------------------
// syscatStatic
//----------------------------------------------------------------------------
/**
*
* This class provides static definitions & methods. 
*
*/
public class syscatStatic implements syscatConstants
{


/*
 * CHECK COLUMN PRIVILEGES
 */
public static boolean checkColumnPrivileges(int grantorId, int granteeId, String privilege, String schemaName, String tableName, String columnName) throws dbexcpException
{
	// Unknown schema or table names throw here, but an unknown column does not: getColumnId gives
	// -1, so the probe below simply finds no row and the method returns false.
	int schemaId = getSchemaId(schemaName);
	int tableId = getTableId(schemaName,tableName);
	int columnId = getColumnId(tableId,columnName);

	// Six key fields are set on the probe, and the count passed to selectRow below is six. Each
	// privilege check in this class keeps that pairing between the count and the fields filled in.
	syscatColumnPrivileges columnPrivilege = new syscatColumnPrivileges();
	columnPrivilege.putGrantorId(grantorId);
	columnPrivilege.putGranteeId(granteeId);
	columnPrivilege.putPrivilegeType(privilege);
	columnPrivilege.putSchemaId(schemaId);
	columnPrivilege.putTableId(tableId);
	columnPrivilege.putColumnId(columnId);
	// The result depends on an exact match on grantor, grantee, privilege type, schema, table and
	// column. A grant of the same privilege from a different grantor does not count.
	if (columnPrivilege.selectRow(6)) 
		return true;
	else	
		return false;
}

public static boolean checkRoutinePrivileges(int grantorId, int granteeId, String privilege, String schemaName, String routineName) throws dbexcpException
{
	// getRoutineId repeats the schema lookup and throws the routine-not-found error when no
	// routine of that name exists in the schema.
	int schemaId = getSchemaId(schemaName);
	int routineId = getRoutineId(schemaName,routineName);
	syscatRoutinePrivileges routinePrivilege = new syscatRoutinePrivileges();
	routinePrivilege.putGrantorId(grantorId);
	routinePrivilege.putGranteeId(granteeId);
	routinePrivilege.putPrivilegeType(privilege);
	routinePrivilege.putSchemaId(schemaId);
	routinePrivilege.putRoutineId(routineId);
	// Five fields are set, so the count is five; the match includes the grantor, as in
	// checkColumnPrivileges.
	if (routinePrivilege.selectRow(5)) 
		return true;
	else	
		return false;
}

public static boolean checkTablePrivileges(int grantorId, int granteeId, String privilege, String schemaName, String tableName) throws dbexcpException
{
	// Both lookups throw for unknown names, so a false result always means the table exists but
	// holds no matching grant.
	int schemaId = getSchemaId(schemaName);
	int tableId = getTableId(schemaName, tableName);
	syscatTablePrivileges tablePrivilege = new syscatTablePrivileges();
	tablePrivilege.putGrantorId(grantorId);
	tablePrivilege.putGranteeId(granteeId);
	tablePrivilege.putPrivilegeType(privilege);
	tablePrivilege.putSchemaId(schemaId);
	tablePrivilege.putTableId(tableId);
	// The table-level probe matches on grantor, grantee, privilege, schema and table, and has no
	// column component.
	if (tablePrivilege.selectRow(5)) 
		return true;
	else	
		return false;
}

/*
 * COLUMN METHODS
 */
//----------------------------------------------------------------------------
// get column information
//----------------------------------------------------------------------------
public static syscatColumns getColumn(int tableId, String columnName) throws dbexcpException
{
	// The table id and the column name are the two key fields, hence selectRow(2); the name is
	// passed as given, with no case change.
	syscatColumns sysCols = new syscatColumns();
	sysCols.putTableId(tableId);
	sysCols.putColumnName(columnName);
	
	if (sysCols.selectRow(2))
		return sysCols;
	else {
		// The exception arguments are the column name and the literal string "1", in that order,
		// for the message of the column-not-found error.
		Object[] arglist = new Object[]{columnName,new String("1")};
		throw new dbexcpException(dbexcpException.dbexcpColumnNotFoundInTable, arglist);
	}
}

//----------------------------------------------------------------------------
// get columns for table
//----------------------------------------------------------------------------
public static collxnVector getColumns(int tableId) throws dbexcpException
{
	// Filling in only the table id and passing 1 returns every column row of that table, in
	// whatever order selectRowArray yields them; getColumnsByPos reorders them.
	syscatColumns sysCols = new syscatColumns();
	sysCols.putTableId(tableId);
	return sysCols.selectRowArray(1);
}

//----------------------------------------------------------------------------
// get column id
//----------------------------------------------------------------------------
public static int getColumnId(int tableId, String columnName) throws dbexcpException
{
	// Same probe as getColumn, but a missing column gives -1 instead of an exception.
	// checkColumnPrivileges and getTriggerTableId rely on that sentinel rather than a throw.
	syscatColumns sysCols = new syscatColumns();
	sysCols.putTableId(tableId);
	sysCols.putColumnName(columnName);
	
	// A result of -1 is never a valid id here, and callers test for it with a check of the form id
	// >= 0.
	if (sysCols.selectRow(2)) 
		return sysCols.getColumnId();
	else 
		return -1; // column not found
}

//----------------------------------------------------------------------------
// get column ids
//----------------------------------------------------------------------------
public static collxnIEnumerator getColumnIds(String schemaName, String tableName) throws dbexcpException
{
	// An unknown schema or table throws from getTableId before any read. The enumeration yields
	// whole syscatColumns rows, not bare integers.
	syscatColumns sysCols = new syscatColumns();
	sysCols.putTableId(getTableId(schemaName, tableName));
	return sysCols.selectRowArray(1).elements();
}

//----------------------------------------------------------------------------
// get columns by position; actually assigns them to virtual array by position
//----------------------------------------------------------------------------
public static collxnVector getColumnsByPos(int tableId) throws dbexcpException
{
	syscatColumns sysCol;
	// Slots in this vector are indexed by each column's stored position, not by read order.
	collxnVector vectorByPos = new collxnVector(); // return value
	int i;
	collxnVector vectorUnsorted = getColumns(tableId);
	for (i = 0 ; i < vectorUnsorted.size() ; i++) {
		sysCol = (syscatColumns)vectorUnsorted.elementAt(i);
		// insertCol pads the vector with nulls as needed. Any position with no column stays null,
		// and a later column with the same position overwrites an earlier one.
		insertCol(sysCol, vectorByPos);
	}
	return vectorByPos;
}

//----------------------------------------------------------------------------
// get column name
//----------------------------------------------------------------------------
public static String getColumnName(int tableId, int columnId) throws dbexcpException
{
	// Starts as the empty string, so an id that matches no column returns "" rather than null or
	// an exception.
	String colName = new String();
	collxnVector sysCols = getColumns(tableId);	
	collxnIEnumerator e = sysCols.elements();
	
	while (e.hasMoreElements()) {
		syscatColumns sysCol = (syscatColumns)e.nextElement();
		// This is a linear scan over every column of the table; the first row with the id wins and
		// the loop stops there.
		if (columnId == sysCol.getColumnId()) {
			colName = sysCol.getColumnName();
			break;
		}
	}
	return colName;
}

/*
 * CONSTRAINTS METHODS
 */

//----------------------------------------------------------------------------
// get check constraint
//----------------------------------------------------------------------------
public static syscatCheckConstraints getCheckConstraint(int schemaId, int tableId, int constraintId) throws dbexcpException
{
	syscatCheckConstraints checkConstraint = new syscatCheckConstraints();
	checkConstraint.putSchemaId(schemaId);
	checkConstraint.putTableId(tableId);
	checkConstraint.putConstraintId(constraintId);
	
	if (checkConstraint.selectRow(3))
		return checkConstraint;
	else
		return null;
}


//----------------------------------------------------------------------------
// get constraint column dependencies
//----------------------------------------------------------------------------
public static collxnIEnumerator getConstraintColumnDependencies(int schemaId, int tableId, int columnId) throws dbexcpException
{
	// the table's constraints whose key column rows name this column
	collxnVector result = new collxnVector();
	// Each constraint of the table is checked in turn, and its key-column rows are then read with
	// a separate catalog query per constraint.
	collxnIEnumerator e = getTableConstraints(schemaId, tableId).elements();
	while (e.hasMoreElements()) {
		syscatTableConstraints constraint = (syscatTableConstraints)e.nextElement();
		// The key-column rows are read by schema, table and constraint id, which ties each
		// constraint to its own columns.
		collxnIEnumerator k = getConstraintsKeyColumns(schemaId, tableId, constraint.getConstraintId());
		while (k.hasMoreElements()) {
			if (((syscatKeyConstraintColumns)k.nextElement()).getColumnId() == columnId) {
				result.addElement(constraint);
				// The break stops the scan of the inner key columns after the first hit. A
				// constraint that names the column twice is therefore added only once.
				break;
			}
		}
	}
	return result.elements();
}


//----------------------------------------------------------------------------
// get table check constraints
//----------------------------------------------------------------------------
public static collxnIEnumerator getTableCheckConstraints(int schemaId, int tableId) throws dbexcpException
{
	collxnVector constraints = new collxnVector();

	// The method reads all constraints of the table, then keeps only those whose type code is
	// exactly "C". The comparison is case-sensitive, so "c" is not kept.
	collxnIEnumerator e = getTableConstraints(schemaId, tableId).elements();	

	syscatTableConstraints constraint;
	while (e.hasMoreElements()) {
		constraint = (syscatTableConstraints)e.nextElement();
		// The foreign-key and primary-key variants below use the same filter pattern with "F" and
		// "P"; only the literal differs.
		if (constraint.getType().equals("C"))
			constraints.addElement(constraint);
	}



	return constraints.elements();
}


//----------------------------------------------------------------------------
// get table foreign keys constraints
//----------------------------------------------------------------------------
public static collxnIEnumerator getTableFKeysConstraints(int schemaId, int tableId) throws dbexcpException
{
	collxnVector constraints = new collxnVector();

	collxnIEnumerator e = getTableConstraints(schemaId, tableId).elements();	
	syscatTableConstraints constraint;
	while (e.hasMoreElements()) {
		constraint = (syscatTableConstraints)e.nextElement();
		// Results keep the catalog read order, and an empty list yields an enumeration with no
		// elements, never null.
		if (constraint.getType().equals("F"))
			constraints.addElement(constraint);
	}
	return constraints.elements();
}


//----------------------------------------------------------------------------
// get constraints key columns
//----------------------------------------------------------------------------
public static collxnIEnumerator getConstraintsKeyColumns(int schemaId, int tableId, int constraintId) throws dbexcpException
{
	// Three key fields (schema, table, constraint) are paired with selectRowArray(3), so only that
	// constraint's column rows come back.
	syscatKeyConstraintColumns keyConstraints = new syscatKeyConstraintColumns();
	keyConstraints.putSchemaId(schemaId);
	keyConstraints.putTableId(tableId);
	keyConstraints.putConstraintId(constraintId);
	
	return keyConstraints.selectRowArray(3).elements();
}


//----------------------------------------------------------------------------
// get table primary keys constraints
//----------------------------------------------------------------------------
public static collxnIEnumerator getTablePKeysConstraints(int schemaId, int tableId) throws dbexcpException
{
	collxnVector constraints = new collxnVector();

	collxnIEnumerator e = getTableConstraints(schemaId, tableId).elements();
	syscatTableConstraints constraint;
	while (e.hasMoreElements()) {
		constraint = (syscatTableConstraints)e.nextElement();
		// The filter uses the literal "P". A table with no such constraint gives an empty
		// enumeration.
		if (constraint.getType().equals("P"))
			constraints.addElement(constraint);
	}
	return constraints.elements();
}


//----------------------------------------------------------------------------
// get referential constraint
//----------------------------------------------------------------------------
public static syscatReferentialConstraints getReferentialConstraint(int constraintSchemaId, int constraintTableId, int constraintId) throws dbexcpException	
{
	// Schema id, table id and constraint id form a three-field key; a missing row returns null
	// rather than throwing, so callers must check for null.
	syscatReferentialConstraints referentialConstraint = new syscatReferentialConstraints();
	referentialConstraint.putConstraintSchemaId(constraintSchemaId);
	referentialConstraint.putConstraintTableId(constraintTableId);
	referentialConstraint.putConstraintId(constraintId);
	
	if (referentialConstraint.selectRow(3))
		return referentialConstraint;
	else
		return null;
}


//----------------------------------------------------------------------------
// get table constraint
//----------------------------------------------------------------------------
public static syscatTableConstraints getTableConstraint(int schemaId, int tableId, 
			String constraintName) throws dbexcpException	
{
	// The variable doubles as the loop cursor and the result. It is reset to null on every miss,
	// so it ends non-null only if the loop broke on a match.
	syscatTableConstraints tableConstraints = null;
		
	collxnIEnumerator e = getTableConstraints(schemaId, tableId).elements();
	while (e.hasMoreElements()) {
		tableConstraints = (syscatTableConstraints)e.nextElement();
		// Names match regardless of case. For example, "pk_orders" finds a constraint stored as
		// "PK_ORDERS", and the first such constraint in read order is returned.
		if (tableConstraints.getConstraintName().equalsIgnoreCase(constraintName)) 
			break;
		else 
			tableConstraints = null;
	}
	
	return tableConstraints;
}


//----------------------------------------------------------------------------
// get table after triggers constraints
//----------------------------------------------------------------------------
public static collxnIEnumerator getTableAfterTriggersConstraints(int schemaId, int tableId, commandInterface cmd) throws dbexcpException	
{
	collxnVector constraints = new collxnVector();
	
	syscatTriggers triggers;
	// getTableTriggers reads every trigger row in the catalog and filters by the table's schema
	// and id, so triggers stored in other schemas are included.
	collxnIEnumerator e = getTableTriggers(schemaId, tableId).elements();

	while (e.hasMoreElements()) {
		triggers = (syscatTriggers)e.nextElement();
		// The timing code is compared case-sensitively against "A", while the event codes below
		// ignore case.
		if (triggers.getTime().equals("A")) {
			// Only the branch whose event letter matches the command's id adds the trigger. A
			// command id other than DELETE, INSERT or UPDATE collects nothing, so the result is
			// empty.
			if (triggers.getEvent().equalsIgnoreCase("D") && cmd.getCommandId() == commandConstants.DELETE) 
				constraints.addElement(triggers);
			else if (triggers.getEvent().equalsIgnoreCase("I") && cmd.getCommandId() == commandConstants.INSERT) 
				constraints.addElement(triggers);
			else if (triggers.getEvent().equalsIgnoreCase("U") && cmd.getCommandId() == commandConstants.UPDATE) 
				constraints.addElement(triggers);
		}
	}			

	return constraints.elements();
}


//----------------------------------------------------------------------------
// get table before triggers constraints
//----------------------------------------------------------------------------
public static collxnIEnumerator getTableBeforeTriggersConstraints(int schemaId, int tableId, commandInterface cmd) throws dbexcpException	
{
	collxnVector constraints = new collxnVector();
	
	syscatTriggers triggers;
	collxnIEnumerator e = getTableTriggers(schemaId, tableId).elements();

	while (e.hasMoreElements()) {
		triggers = (syscatTriggers)e.nextElement();
		// This is the same selection as the after-trigger method, but it keeps rows whose timing
		// code is exactly "B".
		if (triggers.getTime().equals("B")) {
			if (triggers.getEvent().equalsIgnoreCase("D") && cmd.getCommandId() == commandConstants.DELETE) 
				constraints.addElement(triggers);
			else if (triggers.getEvent().equalsIgnoreCase("I") && cmd.getCommandId() == commandConstants.INSERT) 
				constraints.addElement(triggers);
			else if (triggers.getEvent().equalsIgnoreCase("U") && cmd.getCommandId() == commandConstants.UPDATE) 
				constraints.addElement(triggers);
		}
	}			

	return constraints.elements();
}

//----------------------------------------------------------------------------
// get trigger columns
//----------------------------------------------------------------------------
public static collxnVector getTriggerColumns(int schemaId, int triggerId) throws dbexcpException	
{
	// The trigger's schema id and trigger id are the two key fields, matching selectRowArray(2).
	// getTriggerColumnsDepend runs the same query but returns an enumeration instead of the
	// vector.
	syscatTriggerColumns columns = new syscatTriggerColumns();
	columns.putTriggerSchemaId(schemaId);
	columns.putTriggerId(triggerId);


	return columns.selectRowArray(2);
}


/*
 * DATABASE METHODS
 */
//----------------------------------------------------------------------------
// get database information
//----------------------------------------------------------------------------
public static syscatDatabases getDatabase(String databaseName) 
						throws dbexcpException
{
	syscatDatabases sysDbs = new syscatDatabases();
	// Database names are upper-cased before the probe, so "sales" and "SALES" find the same row.
	// This assumes names are stored upper case.
	sysDbs.putDatabaseName(databaseName.toUpperCase());
	if (sysDbs.selectRow(1)) 
		return sysDbs;
	else {
		Object[] arglist = new Object[]{databaseName};
		// The error carries the name as the caller passed it, not the upper-cased form used in the
		// probe.
		throw new dbexcpException(dbexcpException.dbexcpDatabaseNotFound,arglist);
	}
}

//----------------------------------------------------------------------------
// get databaseid given databaseName
//----------------------------------------------------------------------------
public static int getDatabaseId(String databaseName) throws dbexcpException	
{
	syscatDatabases sysDbs = new syscatDatabases();
	// This is the same probe as getDatabase, returning just the id. It throws rather than
	// returning -1 when the database is missing.
	sysDbs.putDatabaseName(databaseName.toUpperCase());
	if (sysDbs.selectRow(1)) 
		return sysDbs.getDatabaseId();
	else {
		Object[] arglist = new Object[]{databaseName};
		throw new dbexcpException(dbexcpException.dbexcpDatabaseNotFound,arglist);
	}
}

//----------------------------------------------------------------------------
// get index by schema table indexName
//----------------------------------------------------------------------------
public static syscatIndexes getIndex(int tableId, String indexName)	throws dbexcpException	
{
	// The index name is used as given, with no case folding, and a miss returns null.
	syscatIndexes indexes = new syscatIndexes();
	indexes.putTableId(tableId);
	indexes.putIndexName(indexName);
	
	if (indexes.selectRow(2))	
		return indexes;
	else
		return null;
}

//----------------------------------------------------------------------------
// get index by schema table indexid
//----------------------------------------------------------------------------
public static syscatIndexes getIndex(int tableId, int indexId) throws dbexcpException	
{
	syscatIndexes indexes = new syscatIndexes();
	indexes.putTableId(tableId);
	// Lists every index of the table and scans it for the id. The first index with that id is
	// returned, and null means none matched.
	collxnIEnumerator e = indexes.selectRowArray(1).elements();
	syscatIndexes ind;	
	
		
	while (e.hasMoreElements()) {
		ind = (syscatIndexes)e.nextElement();
		if (ind.getIndexId() == indexId ) 
			return ind;
	}
	return null;
}



//----------------------------------------------------------------------------
// generate vector .toString() seperated by comma
//----------------------------------------------------------------------------
public static String genCSVString(collxnVector theList) throws dbexcpException		
{
	// Joins each element's toString with ", ". For example, three elements A, B, C give "A, B, C",
	// and an empty vector gives "".
	StringBuffer str = new StringBuffer();
	boolean first = true;
	
	collxnIEnumerator e = theList.elements();
	
	while (e.hasMoreElements()) {
		// The flag stops a separator from going before the first element, so there is no leading
		// ", ".
		if (first) first = false; else str.append(", ");
		str.append(e.nextElement().toString());
	}
	return str.toString();
}

//----------------------------------------------------------------------------
// re-insert table row with a new creation time
//----------------------------------------------------------------------------
public static void updateTable(syscatTables table) throws dbexcpException
{
	// The row is removed by its table id first, so the insert below does not collide with the
	// existing row.
	table.deleteRow(table.getTableId());
	dtDateTime dt = new dtDateTime();
	// The fresh creation timestamp is set between the delete and the insert, so only the
	// re-inserted row carries it; every other field keeps its value from the passed row object.
	table.putCrtTime(dt.getCurrentTimestamp());
	table.insertRow();
}

//----------------------------------------------------------------------------
//	get parameters for CREATE_FUNCTION; includes RETURN value
/**
 *  This will return default and non-default parameters
 */
public static collxnIEnumerator getParametersAll(int schemaId, int routineId)
									throws dbexcpException
{
	// Schema id and routine id select every parameter row of the routine, of every parameter type.
	// The filters below pick by type.
	syscatParameters parameters = new syscatParameters();
	parameters.putSchemaId(schemaId);
	parameters.putRoutineId(routineId);
	return parameters.selectRowArray(2).elements();
}

//----------------------------------------------------------------------------
//	get parameters for CAST
/**
 *  This will return default and non-default parameters. However, it is possible
 *  that the list will be empty.
 */
public static collxnIEnumerator getParametersCasts(int schemaId, int routineId)
									throws dbexcpException
{
	// This reads all parameter rows and keeps those whose type equals PARSE_TYPE_CAST; the list
	// may be empty.
	collxnIEnumerator parmAll = getParametersAll(schemaId, routineId);
	collxnVector parmList = new collxnVector();
	syscatParameters parms = null;
	while(parmAll.hasMoreElements()) {
		parms = (syscatParameters)parmAll.nextElement();
		// The type is compared as a primitive value with ==. Rows of any other type, such as plain
		// parameters or return values, are dropped.
		if(parms.getParameterType() == parseConstants.PARSE_TYPE_CAST)
			parmList.addElement(parms);
	}
	return parmList.elements();
}

//----------------------------------------------------------------------------
//	get parameters for CREATE_PROCEDURE,DROP_PROCEDURE; does not
//	include RETURN value
/**
 *  This will return default and non-default parameters. However, it is possible
 *  that the list will be empty.
 */
public static collxnVector getParametersOnly(int schemaId, int routineId)
									throws dbexcpException
{
	// Returns the vector itself rather than an enumeration, so callers can take its size or index
	// into it.
	collxnIEnumerator parmAll = getParametersAll(schemaId, routineId);
	collxnVector parmList = new collxnVector();
	syscatParameters parms = null;
	while(parmAll.hasMoreElements()) {
		parms = (syscatParameters)parmAll.nextElement();
		if(parms.getParameterType() == parseConstants.PARSE_TYPE_PARAMETER)
			parmList.addElement(parms);
	}
	// Holds only PARSE_TYPE_PARAMETER rows. Its size always equals what getParameterCount returns
	// for the same routine, because both use the same filter.
	return parmList;
}

//----------------------------------------------------------------------------
//	get parameter count for routine; needed for compilation and 
//	sniffing;
/**
 *  This will return count.
 */
public static int getParameterCount(int schemaId, int routineId)
									throws dbexcpException
{
	// This counts rather than collects, with the same type test as getParametersOnly. A routine
	// with only a return-value row gives 0.
	collxnIEnumerator parmAll = getParametersAll(schemaId, routineId);
	syscatParameters parms = null;
	int parmCount = 0;
	while(parmAll.hasMoreElements()) {
		parms = (syscatParameters)parmAll.nextElement();
		if(parms.getParameterType() == parseConstants.PARSE_TYPE_PARAMETER)
			parmCount++;
	}
	return parmCount;
}

//----------------------------------------------------------------------------
//	get parameters for returning value
/**
 *  This will return default and non-default parameters. However, it is possible
 *  that the list will be empty.
 */
public static collxnIEnumerator getParametersReturns(int schemaId, int routineId)
									throws dbexcpException
{
	// Keeps only PARSE_TYPE_RETURNS rows. The result is empty when the routine has none, for
	// example when it has no return value.
	collxnIEnumerator parmAll = getParametersAll(schemaId, routineId);
	collxnVector parmList = new collxnVector();
	syscatParameters parms = null;
	while(parmAll.hasMoreElements()) {
		parms = (syscatParameters)parmAll.nextElement();
		if(parms.getParameterType() == parseConstants.PARSE_TYPE_RETURNS)
			parmList.addElement(parms);
	}
	return parmList.elements();
}

//----------------------------------------------------------------------------
// get constraint primary keys ids
//----------------------------------------------------------------------------
public static short[] getPrimaryKeyIds(int tableId) throws dbexcpException 
{
	// getPrimaryKey returns the first index of the table whose type is 1, or null when there is
	// none.
	syscatIndexes ps = getPrimaryKey(tableId);

	if (ps != null) { 
		syscatIxColList ndxList = new syscatIxColList();
		// The index's column list is decoded from its stored buffer. Each entry then supplies a
		// column id, in the order the list holds them.
		ndxList.extractData(ps.getColListBuf());
		short[] colIds = new short[ndxList.size()];
		for (int i=0; i < ndxList.size(); i++) { 
			// Ids are copied into a short array sized to the list; with no primary key, the method
			// returns an empty array rather than null.
			colIds[i] = ndxList.getIndexColumn(i).getColId();
		}
		return colIds;
	}
	else 
		return (new short[0]); 

}


//----------------------------------------------------------------------------
// get column privileges link list
//----------------------------------------------------------------------------
public static collxnVector getPrivilegesColumns(int grantorId, int granteeId, 
		String privilege, String schemaName, String tableName) throws dbexcpException
{
	// Schema and table names are resolved first and throw when unknown, so a null result below
	// always means only that no grant matched.
	int schemaId = getSchemaId(schemaName);
	int tableId = getTableId(schemaName,tableName);

	syscatColumnPrivileges columnPrivilege = new syscatColumnPrivileges();
	columnPrivilege.putGrantorId(grantorId);
	columnPrivilege.putGranteeId(granteeId);
	columnPrivilege.putPrivilegeType(privilege);
	columnPrivilege.putSchemaId(schemaId);
	columnPrivilege.putTableId(tableId);
	// Five key fields (grantor, grantee, privilege, schema, table) with no column id return every
	// column-level grant of that kind on the table.
	collxnVector vec = columnPrivilege.selectRowArray(5);
	
	// An empty result is turned into null, so callers must test for null, not for an empty vector.
	if (vec.size() > 0) 
		return vec;	
	else
		return null;
}


//----------------------------------------------------------------------------
// get the routine privilege of one kind on a routine held by a grantee or by
// PUBLIC, whoever granted it; a grantable one if there is one
//----------------------------------------------------------------------------
public static syscatRoutinePrivileges getPrivilegesRoutine(int granteeId, 
	String privilege, String schemaName, String routineName) throws dbexcpException
{

	int schemaId = getSchemaId(schemaName);
	int routineId = getRoutineId(schemaName,routineName);
	// The PUBLIC user is resolved in the current session's database. If no PUBLIC user exists
	// there, getUserId throws and the whole lookup fails.
	int publicId = getUserId("PUBLIC", getSessionManager().getCurrentSession().getDatabaseName());
	syscatRoutinePrivileges held = null;
	// Passing 0 with no key fields set reads every routine privilege row, and the match is then
	// done in memory.
	collxnIEnumerator e = new syscatRoutinePrivileges().selectRowArray(0).elements();
	while (e.hasMoreElements()) {
		syscatRoutinePrivileges routinePrivilege = (syscatRoutinePrivileges)e.nextElement();
		// A later match replaces the one held only if it is grantable. For example, with rows R1
		// (not grantable), R2 (grantable) and R3 (not grantable), R1 is taken, R2 replaces it, R3
		// does not, and R2 is returned. The grantor is not compared.
		if ((routinePrivilege.getGranteeId() == granteeId || routinePrivilege.getGranteeId() == publicId)
				&& routinePrivilege.getPrivilegeType().equals(privilege)
				&& routinePrivilege.getSchemaId() == schemaId && routinePrivilege.getRoutineId() == routineId
				&& (held == null || routinePrivilege.getIsGrantable() != 0))
			held = routinePrivilege;
	}
	// The result is null when neither the grantee nor PUBLIC holds the privilege on this routine.
	return held;
}


//----------------------------------------------------------------------------
// get table privileges link list
//----------------------------------------------------------------------------
public static syscatTablePrivileges getPrivilegesTable(int grantorId, int granteeId, 
		String privilege, String schemaName, String tableName) throws dbexcpException
{
	int schemaId = getSchemaId(schemaName);
	int tableId = getTableId(schemaName, tableName);

	syscatTablePrivileges tablePrivilege = new syscatTablePrivileges();
	tablePrivilege.putGrantorId(grantorId);
	tablePrivilege.putGranteeId(granteeId);
	tablePrivilege.putPrivilegeType(privilege);
	tablePrivilege.putSchemaId(schemaId);
	tablePrivilege.putTableId(tableId);
	
	if (tablePrivilege.selectRow(5)) 
		return tablePrivilege;	
	else
		return null;
}

//----------------------------------------------------------------------------
// get the table privilege of one kind on a table held by a grantee or by PUBLIC,
// whoever granted it; a grantable one if there is one
//----------------------------------------------------------------------------
public static syscatTablePrivileges getPrivilegesTableHeld(int granteeId, int publicId,
		String privilege, String schemaName, String tableName) throws dbexcpException
{
	// Unlike getPrivilegesRoutine, the caller supplies the PUBLIC id here, so no session lookup is
	// made.
	int schemaId = getSchemaId(schemaName);
	int tableId = getTableId(schemaName, tableName);
	syscatTablePrivileges held = null;
	// Every table privilege row is read, because the grantee or PUBLIC match cannot be expressed
	// as a key probe.
	collxnIEnumerator e = new syscatTablePrivileges().selectRowArray(0).elements();
	while (e.hasMoreElements()) {
		syscatTablePrivileges tablePrivilege = (syscatTablePrivileges)e.nextElement();
		// The same grantable preference as in getPrivilegesRoutine applies: the first match is
		// kept until a grantable one appears, and the last grantable match is the one returned.
		if ((tablePrivilege.getGranteeId() == granteeId || tablePrivilege.getGranteeId() == publicId)
				&& tablePrivilege.getPrivilegeType().equals(privilege)
				&& tablePrivilege.getSchemaId() == schemaId && tablePrivilege.getTableId() == tableId
				&& (held == null || tablePrivilege.getIsGrantable() != 0))
			held = tablePrivilege;
	}
	return held;
}

//----------------------------------------------------------------------------
// get the column privileges of one kind on a table held by a grantee or by
// PUBLIC, whoever granted them
//----------------------------------------------------------------------------
public static collxnVector getPrivilegesColumnsHeld(int granteeId, int publicId,
		String privilege, String schemaName, String tableName) throws dbexcpException
{
	int schemaId = getSchemaId(schemaName);
	int tableId = getTableId(schemaName, tableName);
	collxnVector vec = new collxnVector();
	// All column privilege rows are read and filtered. There is no grantable preference, so every
	// matching row from any grantor is collected.
	collxnIEnumerator e = new syscatColumnPrivileges().selectRowArray(0).elements();
	while (e.hasMoreElements()) {
		syscatColumnPrivileges columnPrivilege = (syscatColumnPrivileges)e.nextElement();
		if ((columnPrivilege.getGranteeId() == granteeId || columnPrivilege.getGranteeId() == publicId)
				&& columnPrivilege.getPrivilegeType().equals(privilege)
				&& columnPrivilege.getSchemaId() == schemaId && columnPrivilege.getTableId() == tableId)
			vec.addElement(columnPrivilege);
	}
	// This returns null rather than an empty vector when nothing matched, which is the same
	// convention as getPrivilegesColumns.
	return (vec.size() > 0) ? vec : null;
}


/*
 * ROUTINE METHODS
 */
//----------------------------------------------------------------------------
// get routine id
//----------------------------------------------------------------------------
public static int getRoutineId(String schemaName, String routineName) throws dbexcpException
{
	syscatRoutines sysRoutines = new syscatRoutines();
	// The schema name is resolved inside the probe setup, so an unknown schema throws
	// schema-not-found before the routine lookup is tried.
	sysRoutines.putSchemaId(getSchemaId(schemaName));
	sysRoutines.putRoutineName(routineName);
	if (sysRoutines.selectRow(2))	
		return sysRoutines.getRoutineId();
	else {
		Object[] arglist = new Object[]{schemaName, routineName};
		// The error code differs from the one getRoutine uses, and its arguments are the schema
		// name and routine name in that order.
		throw new dbexcpException(dbexcpException.dbexcpRoutineNotFound2,arglist);
	}
}

//----------------------------------------------------------------------------
// get routine ids
//----------------------------------------------------------------------------
public static collxnIEnumerator getRoutineIds(int schemaId, String routineName) throws dbexcpException
{
	syscatRoutines sysRoutines = new syscatRoutines();
	sysRoutines.putSchemaId(schemaId);
	sysRoutines.putRoutineName(routineName);
	// With schema id and name as keys, all routines sharing that name come back, so this list may
	// hold more than one row.
	return sysRoutines.selectRowArray(2).elements();
}
//----------------------------------------------------------------------------
//
/**
 * retrieve a list of routines (more than 1 possible) for a given schemaid
 * and specificname
 * 
 * @param     schemaId schema Id
 * @param     specificName specific name
 * @return    object containing the list of routines
 * @exception  dbexcpException 
 *
 */
public static  collxnIEnumerator getSpecificRoutineIds(int schemaId, String specificName) throws dbexcpException
{
	collxnVector vtRoutines = new collxnVector();

	syscatRoutines sysRoutines = new syscatRoutines();
	sysRoutines.putSchemaId(schemaId);
	// All routines of the schema are read, because the specific name is not one of the key fields.
	collxnIEnumerator e = sysRoutines.selectRowArray(1).elements();
	syscatRoutines routine;

	while (e.hasMoreElements()) {
		routine = (syscatRoutines)e.nextElement();
		// The comparison ignores case, and every match is kept, in read order.
		if (routine.getSpecificName().equalsIgnoreCase(specificName))	
			vtRoutines.addElement(routine);
	}
	
	return vtRoutines.elements();

}
//----------------------------------------------------------------------------
// get a routine object
//----------------------------------------------------------------------------
public static syscatRoutines getRoutine(int schemaId, String routineName, int routineId) throws dbexcpException
{
	syscatRoutines sysRoutines = new syscatRoutines();
	sysRoutines.putSchemaId(schemaId);
	sysRoutines.putRoutineName(routineName);
	sysRoutines.putRoutineId(routineId);
	if (sysRoutines.selectRow(3))	
		return sysRoutines;
	else {
		// getSchemaName is called while the error is being built. If the schema id is unknown, a
		// schema-not-found exception is thrown instead of the routine one.
		Object[] arglist = new Object[]{getSchemaName(schemaId), routineName, new Integer(routineId).toString()};
		throw new dbexcpException(dbexcpException.dbexcpRoutineNotFound,arglist);
	}
}

//----------------------------------------------------------------------------
// get a routine object
//----------------------------------------------------------------------------
public static syscatRoutines getRoutine(int schemaId, int routineId) throws dbexcpException
{
	syscatRoutines sysRoutines = new syscatRoutines();
	sysRoutines.putSchemaId(schemaId);
	// Reads every routine in the schema and scans it for the id; the cursor is reset to null on
	// each miss, as in getTableConstraint.
	collxnIEnumerator e = sysRoutines.selectRowArray(1).elements();
	syscatRoutines currentRoutine = null;
	while (e.hasMoreElements()) {
		currentRoutine = (syscatRoutines)e.nextElement();
		// The first routine with the id stops the scan; when none matches, the cursor stays null
		// and the exception below is thrown.
		if (currentRoutine.getRoutineId() == routineId)
			break;
		else
			currentRoutine = null;
	}

	if (currentRoutine != null)	
		return currentRoutine;
	else {
		// The name is not known here, so the literal "Unknown" takes its place in the message
		// arguments.
		Object[] arglist = new Object[]{getSchemaName(schemaId), new String("Unknown"), new Integer(routineId).toString()};
		throw new dbexcpException(dbexcpException.dbexcpRoutineNotFound,arglist);
	}
}
//----------------------------------------------------------------------------
// get routine name
//----------------------------------------------------------------------------
public static String getRoutineName(int schemaId, int routineId) throws dbexcpException
{
	// This never returns null: getRoutine throws when the routine is missing, and the same holds
	// for getRoutineType below.
	return getRoutine(schemaId, routineId).getRoutineName();
}
//----------------------------------------------------------------------------
// get routine type
//----------------------------------------------------------------------------
public static int getRoutineType(int schemaId, int routineId) throws dbexcpException
{
	return getRoutine(schemaId, routineId).getRoutineType();
}

/*
 * TABLE METHODS
 */
//----------------------------------------------------------------------------
// get table information
//----------------------------------------------------------------------------
public static syscatTables getTable(String schemaName, String tableName) throws dbexcpException
{
	// An unknown schema name throws, while an unknown table name in a known schema gives null from
	// the overload below.
	return getTable(getSchemaId(schemaName), tableName);
}

//----------------------------------------------------------------------------
// get table information
//----------------------------------------------------------------------------
public static syscatTables getTable(int schemaId, String tableName) 
				throws dbexcpException	
{
	syscatTables sysTables = new syscatTables();
	sysTables.putSchemaId(schemaId);
	sysTables.putTableName(tableName);
	
	// Schema id and table name are the two key fields. A miss returns null, unlike getTableId,
	// which throws.
	if (sysTables.selectRow(2)) 
		return sysTables;
	else
		return null;	
}


//----------------------------------------------------------------------------
// get table information
//----------------------------------------------------------------------------
public static syscatTables getTable(int schemaId, int tableId) 
				throws dbexcpException	
{
	syscatTables sysTables = new syscatTables();
	sysTables.putSchemaId(schemaId);

	// Reads all tables of the schema and scans them for the id, because the table id is not used
	// as a probe key here.
	collxnVector vector = sysTables.selectRowArray(1);

	collxnIEnumerator e = vector.elements();	
	while (e.hasMoreElements()) {
		sysTables = (syscatTables)e.nextElement();
		if (sysTables.getTableId() == tableId) {
			break;
		}
		else
			sysTables = null;
	}

	return sysTables;
}

//----------------------------------------------------------------------------
// get table id
//----------------------------------------------------------------------------
public static int getTableId(String schemaName, String tableName) 
					throws dbexcpException	
{
	
	syscatTables sysTables = new syscatTables();
	sysTables.putSchemaId(getSchemaId(schemaName));
	sysTables.putTableName(tableName);
	
	// This probe matches getTable(int, String), but a miss throws table-not-found with the schema
	// and table names as arguments.
	if (sysTables.selectRow(2)) 
		return sysTables.getTableId();
	else {
		Object[] arglist = new Object[]{schemaName,tableName};
		throw new dbexcpException(dbexcpException.dbexcpTableNotFound,arglist);
	}
}

//----------------------------------------------------------------------------
// get table ids
//----------------------------------------------------------------------------
public static collxnIEnumerator getTableIds(int schemaId) 
			throws dbexcpException
{
	collxnVector tables = new collxnVector();
	syscatTables sysTables = new syscatTables();
	sysTables.putSchemaId(schemaId);
	// Yields whole syscatTables rows for the schema, not integer ids. Callers must cast the
	// elements to syscatTables.
	return sysTables.selectRowArray(1).elements();
}


//----------------------------------------------------------------------------
// get table name
//----------------------------------------------------------------------------
public static String getTableName(int schemaId, int tableId)
			throws dbexcpException
{
	// getTable returns null for an unknown id, so this call expects the table to exist.
	return getTable(schemaId, tableId).getTableName();
}

//----------------------------------------------------------------------------
// get table routine dependencies
//----------------------------------------------------------------------------
public static collxnIEnumerator getTableRoutineDepends(int schemaId, int tableId) throws dbexcpException
{
	// Always yields an empty enumeration; no catalog read is made.
	return (new collxnVector()).elements();
}



//----------------------------------------------------------------------------
// get system table id
//----------------------------------------------------------------------------
public static int getSystemTableId(String tableName) throws dbexcpException
{
	
	// The order of this array sets the returned ids: each name maps to its index plus one.
	String[] sysTableName = {
		"SYSSCHEMATA",
		"SYSTABLES",
		"SYSCOLUMNS",
		"SYSINDEXES",
		"SYSINDEXSTATISTICS",
		"SYSINDEXKEYS",
		"SYSUSERS",
		"SYSTABLEPRIVILEGES",
		"SYSTABLECONSTRAINTS",
		"SYSKEYCONSTRAINTCOLUMNS",
		"SYSREFERENTIALCONSTRAINTS",
		"SYSCHECKCONSTRAINTS",
		"SYSCOLUMNPRIVILEGES",
		"SYSROUTINES",
		"SYSROUTINEPRIVILEGES",
		"SYSPARAMETERS",
		"SYSTRIGGERS",
		"SYSTRIGGERCOLUMNS",
		"SYSSQLDATATYPES",
		"SYSTRIGGERCOLUMNDEPEND",
		"SYSTRIGGERROUTINEDEPEND",
		"SYSCONSTRAINTROUTINEDEPEND",
		"SYSTABLESTATISTICS",
		"SYSDATABASES",
		"SYSSQLSTATEMENTS",
		"SYSPAGESIZEMAP",
		"SYSVIEWS",
		"SYSVIEWTABLES",
		"SYSINTSPACEREL"};


	// The match is exact and case-sensitive. For example, "SYSTABLES" is at index 1 and so returns
	// 2, while "systables" finds nothing and returns -1.
	for(int i=0;i < sysTableName.length;i++) 
		if(tableName.equals(sysTableName[i]))
			return i+1;

	return -1;
}


/*
 * SCHEMA METHODS
 */
//----------------------------------------------------------------------------
// get schema information
//----------------------------------------------------------------------------
public static syscatSchemata getSchema(String schemaName) 
				throws dbexcpException
{
	syscatSchemata sysSchema = new syscatSchemata();
	sysSchema.putSchemaName(schemaName);
	
	// A schema name that is not found throws schema-not-found with the name as given; no case
	// folding is applied.
	if (sysSchema.selectRow(1)) 
		return sysSchema;
	else
		throw new dbexcpException(dbexcpException.dbexcpSchemaNotFound,schemaName);
}

//----------------------------------------------------------------------------
// get schema
//----------------------------------------------------------------------------
public static syscatSchemata getSchema(int schemaId) throws dbexcpException
{
	syscatSchemata sysSchema = new syscatSchemata();
	// Passing 0 reads every schema row, so the id is found by a linear scan rather than a key
	// probe.
	collxnVector vector = sysSchema.selectRowArray(0); 
	collxnIEnumerator e = null;

	e = vector.elements();	
	while (e.hasMoreElements()) {
		sysSchema = (syscatSchemata)e.nextElement();
		// The first schema with the id is returned; if the loop ends without a match, the
		// exception below reports the id as a decimal string.
		if (sysSchema.getSchemaId() == schemaId) {
			return sysSchema;
		}
	}
	// if we didnt find the schema, we return generic exception message
	throw new dbexcpException(dbexcpException.dbexcpSchemaNotFound,Integer.toString(schemaId));
}

//----------------------------------------------------------------------------
// get schema id
//----------------------------------------------------------------------------
public static int getSchemaId(String schemaName) 
					throws dbexcpException
{
	int schemaId = -1;
	syscatSchemata sysSchema = new syscatSchemata();
	// The name is set on the probe before the fixed-name check, but the probe runs only in the
	// else branch.
	sysSchema.putSchemaName(schemaName);
	
	// the system schema has the fixed id 4
	if (schemaName.equals("POINTBASE"))
		schemaId = 4;
	else
		if (sysSchema.selectRow(1)) 
			schemaId = sysSchema.getSchemaId();
		else
			throw new dbexcpException(dbexcpException.dbexcpSchemaNotFound,schemaName);
	return schemaId;
	
}

//----------------------------------------------------------------------------
// get the ids (Integer) of the schemas a user owns
//----------------------------------------------------------------------------
public static collxnIEnumerator getSchemaIds(int ownerId) throws dbexcpException
{
	collxnVector schemas = new collxnVector();
	syscatSchemata sysSchemata = new syscatSchemata();

	// the owner is no key field, so every schema is read
	collxnIEnumerator e = sysSchemata.selectRowArray(0).elements();
	while (e.hasMoreElements()) {
		sysSchemata = (syscatSchemata)e.nextElement();
		// Every schema is visited, and only the ones whose owner id matches are kept. Their ids
		// are wrapped as Integer objects so the vector can hold them.
		if (sysSchemata.getOwnerId() == ownerId)
			schemas.addElement(new Integer(sysSchemata.getSchemaId()));
	}
	return schemas.elements();
}

//----------------------------------------------------------------------------
// get schema name
//----------------------------------------------------------------------------
public static String getSchemaName(int schemaId) throws dbexcpException
{
	// getSchema throws for an unknown id, so this never returns null.
	return getSchema(schemaId).getSchemaName();
}

//----------------------------------------------------------------------------
// get session id for this user; always the fixed session id 1
//----------------------------------------------------------------------------
public static int getSessionId(String userName, String databaseName, String userSessionUniqueKey) {
	return 1;	
}

//----------------------------------------------------------------------------
// lookup table triggers depends
//----------------------------------------------------------------------------
public static collxnIEnumerator getTableColumnTriggerDepends(int schemaId, int 
						tableId, int columnId) throws dbexcpException
{
 
	// Covers every trigger on the table, from any schema, through getTableTriggers.
	collxnIEnumerator e = getTableTriggerDepends(schemaId, tableId);
	collxnVector result = new collxnVector();

	while(e.hasMoreElements()) {
		syscatTriggers trigger = (syscatTriggers)e.nextElement();
		syscatTriggerColumns triggerColumns = new syscatTriggerColumns();
		triggerColumns.putTriggerSchemaId(trigger.getTriggerSchemaId());
		triggerColumns.putTriggerId(trigger.getTriggerId());
		triggerColumns.putTableSchemaId(schemaId);
		triggerColumns.putTableId(tableId);
		triggerColumns.putColumnId(columnId);
		// This is a five-field exact probe per trigger (trigger schema, trigger id, table schema,
		// table, column). A trigger is added at most once, and only if it lists this column.
		if (triggerColumns.selectRow(5)) {
			result.addElement(trigger);
		}
	}
	return result.elements();
}


//----------------------------------------------------------------------------
// lookup table trigger depends
//----------------------------------------------------------------------------
public static collxnIEnumerator getTableTriggerDepends(int schemaId, int tableId) throws dbexcpException
{
	return getTableTriggers(schemaId, tableId).elements();
}

//----------------------------------------------------------------------------
// get trigger 
//----------------------------------------------------------------------------
public static syscatTriggers getTrigger(int schemaId, String triggerName) throws dbexcpException
{
	syscatTriggers syscatTriggers  = new syscatTriggers();
	syscatTriggers.putTriggerSchemaId(schemaId);

	// Reads every trigger in the schema and scans it by name, because the name is not used as a
	// probe key.
	collxnIEnumerator e = syscatTriggers.selectRowArray(1).elements();
	syscatTriggers trigger = null;

	while (e.hasMoreElements()) {
		trigger  = (syscatTriggers)e.nextElement();
		// The name comparison ignores case, and the first match is returned. If no trigger
		// matches, the result is null, and getTriggerId relies on the name existing.
		if (triggerName.equalsIgnoreCase(trigger.getTriggerName())) {
			return trigger;
		} 
	}

	// A null here means no trigger in the schema carries that name.
	return null;
} 

//----------------------------------------------------------------------------
// get triggerId
//----------------------------------------------------------------------------
public static int getTriggerId(int schemaId, String triggerName) throws dbexcpException
{
	// getTrigger returns null for an unknown name, so this call expects the trigger to exist.
	return getTrigger(schemaId, triggerName).getTriggerId();
} 

//----------------------------------------------------------------------------
// get trigger ids
//----------------------------------------------------------------------------
public static collxnIEnumerator getTriggerIds(int schemaId) throws dbexcpException
{
	syscatTriggers syscatTriggers = new syscatTriggers();
	syscatTriggers.putTriggerSchemaId(schemaId);
	// Yields the trigger rows themselves, not integer ids. getTriggerRoutineDepends casts the
	// elements to syscatTriggers.
	return syscatTriggers.selectRowArray(1).elements();
} 

//----------------------------------------------------------------------------
// get trigger columns
//----------------------------------------------------------------------------
public static collxnIEnumerator getTriggerColumnsDepend(int schemaId, int triggerId) throws dbexcpException
{
	syscatTriggerColumns syscatTriggerColumns = new syscatTriggerColumns();
	syscatTriggerColumns.putTriggerSchemaId(schemaId);
	syscatTriggerColumns.putTriggerId(triggerId);
	// This is the same two-field query as getTriggerColumns, wrapped in an enumeration.
	return syscatTriggerColumns.selectRowArray(2).elements();
} 

//----------------------------------------------------------------------------
// get statements
//----------------------------------------------------------------------------
public static collxnIEnumerator getTriggerBodyStatements(int triggerId) throws dbexcpException
{

	syscatSQLStatements statements = new syscatSQLStatements();
	statements.putTrid(triggerId);
	// Statements are selected by trigger id alone, with no schema key, using a one-field probe.
	return statements.selectRowArray(1).elements();


} 


//----------------------------------------------------------------------------
// get routine
//----------------------------------------------------------------------------
public static collxnIEnumerator getTriggerRoutines(int schemaId, int triggerId) throws dbexcpException
{
	syscatTriggerRoutineDepend routines = new syscatTriggerRoutineDepend();
	routines.putTriggerSchemaId(schemaId);
	routines.putTriggerId(triggerId);
	// Trigger schema and trigger id select the routine-dependency rows of one trigger.
	return routines.selectRowArray(2).elements();
} 

//----------------------------------------------------------------------------
// get routine trigger depends
//----------------------------------------------------------------------------
public static collxnIEnumerator getTriggerRoutineDepends(int schemaId, int routineId) throws dbexcpException
{
	collxnVector result = new collxnVector();

	syscatTriggerRoutineDepend routines = new syscatTriggerRoutineDepend();
	routines.putTriggerSchemaId(schemaId);
	// Every dependency row in the trigger schema is read, and the routine id is filtered in
	// memory.
	collxnIEnumerator routineDepends = routines.selectRowArray(1).elements();

	while(routineDepends.hasMoreElements()) {
		syscatTriggerRoutineDepend routineDepend = (syscatTriggerRoutineDepend)routineDepends.nextElement();
		// For each dependency row on this routine, the schema's trigger list is read again. A
		// trigger appears once for each dependency row that names the routine.
		if (routineDepend.getRoutineId() == routineId) {
			collxnIEnumerator ids = getTriggerIds(schemaId);
			while(ids.hasMoreElements()) {
				syscatTriggers trigger = (syscatTriggers)ids.nextElement();
				// Id equality already picks the trigger; the name check compares it with
				// getTriggerName for the same ids, which re-reads the schema's triggers on each
				// candidate.
				if (trigger.getTriggerSchemaId() == routineDepend.getTriggerSchemaId() &&
					trigger.getTriggerId() == routineDepend.getTriggerId() && 
					trigger.getTriggerName().equalsIgnoreCase(getTriggerName(routineDepend.getTriggerSchemaId(), routineDepend.getTriggerId()))) {
					result.addElement(trigger);
				}
			}
		}
	}
	return result.elements();
}

//----------------------------------------------------------------------------
// get trigger name
//----------------------------------------------------------------------------
public static String getTriggerName(int schemaId, int triggerId) throws dbexcpException
{
	syscatTriggers routines = new syscatTriggers();
	// Starts empty, so a trigger id not found in the schema yields "" rather than null.
	String   name = "";

	routines.putTriggerSchemaId(schemaId);
	collxnIEnumerator routinesDepends = routines.selectRowArray(1).elements();

	while(routinesDepends.hasMoreElements()) {
		syscatTriggers routine = (syscatTriggers)routinesDepends.nextElement();
		if (routine.getTriggerId() == triggerId) {
			name = routine.getTriggerName();
			break;
		}
	}

	return name;
}


//----------------------------------------------------------------------------
// get tableID
//----------------------------------------------------------------------------
public static int getTriggerTableId(int schemaId, String correlationName, String columnName) throws dbexcpException
{
	syscatTriggers syscatTriggers = new syscatTriggers();
	syscatTriggers.putTriggerSchemaId(schemaId);
	// All triggers of the schema are scanned; the correlation name is compared with each trigger's
	// four transition names.
	collxnIEnumerator e = syscatTriggers.selectRowArray(1).elements();
	int tableId=0;
	while (e.hasMoreElements()) {
		syscatTriggers trigger = (syscatTriggers)e.nextElement();
		// Each of the four comparisons ignores case; a match on any one of them is enough.
		if (correlationName.equalsIgnoreCase(trigger.getNewRowValue()) || 
			correlationName.equalsIgnoreCase(trigger.getOldRowValue()) || 
			correlationName.equalsIgnoreCase(trigger.getNewTableValue()) || 
			correlationName.equalsIgnoreCase(trigger.getOldTableValue())) {
			tableId = trigger.getTableId();
			// The scan stops only when the matched trigger's table has the column. Otherwise it
			// keeps going, so with no such table the last match's table id is returned, and with
			// no match at all the result is 0.
			if (getColumnId(tableId, columnName) >= 0)
				break;
		} 
	}

		
	// For example, with triggers T1 and T2 both using "NEWROW", where only T2's table has the
	// column, the scan skips past T1 and returns T2's table id.
	return tableId;
}

/*
 * return user information for specified database and user
 */
public static syscatUsers getUser(String databaseName, String userName) throws dbexcpException	
{
	// users are filed under the database's own id (see cuserCommand)
	int dbId = getDatabaseId(databaseName);

	// falls back to the base database id
	if ( dbId == -1 )
		dbId = 1;


	// The database id and the user name are the two key fields, matching selectRow(2).
	syscatUsers sysUsers = new syscatUsers();
	sysUsers.putDatabaseId(dbId);
	// User names are upper-cased before the probe, so any case of the name finds the same user.
	sysUsers.putUserName(userName.toUpperCase());
	
	if (sysUsers.selectRow(2))		
		return sysUsers;
	else {
		Object[] arglist = new Object[]{databaseName, userName};
		throw new dbexcpException(dbexcpException.dbexcpUserNotFound,arglist);
	}
}

/*
 * return user id for specified user and database
 */
public static int getUserId(String userName, String databaseName) throws dbexcpException	
{
	return getUser(databaseName, userName).getUserId();
}

public static void validateUserPassword(String databaseName, String userName, String password) throws dbexcpException
{
	// getUser throws when the database or the user is unknown, so the password check runs only for
	// an existing user.
	syscatUsers syscatUser = getUser(databaseName, userName);
	String pswd = syscatUser.getPassword();
	// The check passes if the stored value equals the given password ignoring case, or equals the
	// hash of the password produced by getHashedPassword.
	if (	!pswd.toUpperCase().equals(password.toUpperCase()) && 
		(!getHashedPassword(password).equals(pswd))) {
		// A failed password raises the same user-not-found error as a missing user, with the same
		// arguments.
		Object[] arglist = new Object[]{databaseName, userName};
		throw new dbexcpException(dbexcpException.dbexcpUserNotFound, arglist);
	}
}

/*
 * return userIds for specified database 
 */
public static collxnIEnumerator getUserIds(int databaseId) throws dbexcpException	
{
	collxnVector userIds = new collxnVector();
	syscatUsers sysUsers = new syscatUsers();
	sysUsers.putDatabaseId(databaseId);
	// Yields syscatUsers rows for the database, not bare ids.
	return sysUsers.selectRowArray(1).elements();
}

//----------------------------------------------------------------------------
// get hashed password string
//----------------------------------------------------------------------------
public static String getHashedPassword(String password) 
{
        cryptoMD5 md5 = new cryptoMD5();
        // The password is turned into bytes twice with the platform default charset; both calls
        // give the same bytes, and the second call provides the length.
        md5.update(password.getBytes(), 0, password.getBytes().length);
        // The digest bytes become a String through the default charset, and validateUserPassword
        // compares that String with the stored password.
        return new String(md5.digest());	
}

/****************************************************************************
 ****************************************************************************
 * Helper METHODS
 ****************************************************************************
 ***************************************************************************/

/**
 * This method returns the Primary Key for the table
 **/
private static syscatIndexes getPrimaryKey(int tableId) throws dbexcpException 
{

	syscatIndexes indexes = new syscatIndexes();
	indexes.putTableId(tableId);
	// Lists every index of the table; the branch below returns null both for an empty list and
	// when no index has type 1.
	collxnVector vec = indexes.selectRowArray(1);
	if (vec.size() > 0) { 
		collxnIEnumerator e = vec.elements();	
		while (e.hasMoreElements()) {
			indexes = (syscatIndexes)e.nextElement();
			// The first index of type 1 in read order is returned, and getPrimaryKeyIds decodes
			// its column list.
			if (indexes.getIndexType() == 1) 
				return indexes;
		}
		return null;
	} 
	else { 
		return null;
	}
}	


//----------------------------------------------------------------
// get table constraints
//----------------------------------------------------------------
public static collxnVector getTableConstraints(int schemaId, int tableId)  throws dbexcpException 
{
	syscatTableConstraints tableConstraints = new syscatTableConstraints();
	tableConstraints.putSchemaId(schemaId);
	tableConstraints.putTableId(tableId);

	// Public, unlike the other helpers here, and it returns the vector itself; several constraint
	// methods above filter this result in memory.
	return tableConstraints.selectRowArray(2);
}


//----------------------------------------------------------------
// get table triggers
//----------------------------------------------------------------
private static collxnVector getTableTriggers(int schemaId, int tableId) throws dbexcpException 
{
	// A trigger may be in another schema than its table, so every trigger row is read.
	collxnVector tableTriggers = new collxnVector();
	// Passing 0 with no keys set reads every trigger in the catalog, so triggers in other schemas
	// are not missed.
	collxnIEnumerator e = new syscatTriggers().selectRowArray(0).elements();
	while (e.hasMoreElements()) {
		syscatTriggers trigger = (syscatTriggers)e.nextElement();
		if (trigger.getTableSchemaId() == schemaId && trigger.getTableId() == tableId)
			tableTriggers.addElement(trigger);
	}
	return tableTriggers;
}


private static void insertCol(syscatColumns sysCol, collxnVector vector) 
{
	// The stored position is used directly as the vector index.
	int ind = sysCol.getPosition();
	int size = vector.size(); 

	// Nulls are appended until the index exists. For example, position 3 in an empty vector adds
	// four nulls (size 4), and the column is then set at index 3.
	while (vector.size() < ind+1) {
		vector.insertElementAt(null, size);
		size++;
	}
	// This overwrites whatever sits at the slot, including a column placed earlier at the same
	// position.
	vector.setElementAt(sysCol, ind);
}

private static sessionManager getSessionManager()
{
	// A thin wrapper over sessionManager.getSessionManager(); getPrivilegesRoutine uses it to
	// reach the current session's database name.
	return sessionManager.getSessionManager();
}

}
