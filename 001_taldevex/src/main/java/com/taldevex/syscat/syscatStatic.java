/*
 * Static helpers that read and update system catalog rows for tables, columns, indexes,
 * constraints, routines, parameters, triggers, schemata, users, roles and privileges. Most lookups
 * create a fresh catalog row object and fill one or more key fields with put calls. They then call
 * selectRow or selectRowArray with the count of key fields just filled; a count of 0 with nothing
 * filled reads every row, which the code then filters in memory. Name-to-id helpers such as
 * getSchemaId and getTableId feed the id-based lookups, and a missing row gives null, an empty
 * string, -1 or a dbexcpException with a numeric code, depending on the method. Privilege checks
 * try the literal grantee id 7, then the user, then the current role and every role reachable from
 * it, and report failure through raisePrivilegeViolation; DBA and create/drop checks read the
 * current session from the static sessionManager.
 */
package com.taldevex.syscat;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.crypto.cryptoMd5;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;

import java.util.Locale;

/**
 * Has no fields and only static methods, so calls share no state beyond the catalog itself and the
 * current session.
 */
public class syscatStatic implements SystemCatalogConstants
{
	/**
	 * Returns true when the column takes part in an index used by a referential constraint, either
	 * as the index of a constraint defined on this table or as the referenced index of any
	 * constraint that points at this table. Example: the column is a key of indexes 3 and 7, and a
	 * constraint on the table uses index 7, so the first scan returns true. The second, wider scan
	 * runs only if one of those indexes has type 1 or 2.
	 */
	public static boolean checkReferentialContraints(int schemaId, int tableId
		,int columnId)
			throws dbexcpException
	{
		// Ends up true only when at least one of the column's indexes has type 1 or 2; this gates
		// the scan of every referential constraint in the catalog.
		boolean flag = false;
		int indexIds[] = null;
		collxnVector collxnvector = getColumnIndexKeys(
			tableId, columnId);
		int i = collxnvector.size();
		// With no index key on the column, neither scan can match, so the method falls through to
		// false.
		if(i > 0)
		{
			// Copies the index ids into a plain array so that containsIndexId can test membership
			// for each constraint.
			indexIds = new int[ i ];
			for(int j = 0; j < i; j++)
			{
				syscatIndexKeys syscatindexkeys = (syscatIndexKeys)collxnvector
					.elementAt(j);
				indexIds[ j ] = syscatindexkeys.getIndexId();
			}
	
			// Constraints are read keyed on constraint schema and table, so this pass sees only
			// constraints declared on this table.
			collxnIEnumerator enumerator = getReferentialConstraintsByTable(
				schemaId, tableId).elements();
			do
			{
				if(!enumerator.hasMoreElements())
					break;
				syscatReferentialConstraints syscatreferentialconstraints = (syscatReferentialConstraints)enumerator
					.nextElement();
				int r = syscatreferentialconstraints.getConstraintIndexId();
				if(containsIndexId(r, indexIds))
					return true;
			}
			while(true);
			enumerator.releaseResources();
			// Stops at the first index of type 1 or 2, so flag keeps true; if none qualifies, flag
			// holds the last test, which is false.
			for(int k = 0; k < indexIds.length; k++)
			{
				syscatIndexes syscatindexes = getIndex(tableId, indexIds[k]);
				flag = syscatindexes.getIndexType() == 1 || syscatindexes
					.getIndexType() == 2;
				if(flag)
					break;
			}

			if(flag)
			{
				// Reads every referential constraint row and keeps only those whose referenced
				// table is this table, then tests their referenced index against the column's
				// index ids.
				enumerator = getReferentialConstraints().elements();
				do
				{
					if(!enumerator.hasMoreElements())
						break;
					syscatReferentialConstraints referencingConstraint = (
						syscatReferentialConstraints)enumerator
						.nextElement();
					if(referencingConstraint.getReferenceTableId() == tableId)
					{
						int i1 = referencingConstraint
							.getReferenceIndexId();
						if(containsIndexId(i1, indexIds))
							return true;
					}
				}
				while(true);
				enumerator.releaseResources();
			}
		}
		return false;
	}

	/**
	 * Finds the column row by table id and name with a two-key select; a missing column throws
	 * 15004 with the name and the literal "1" as arguments.
	 */
	public static syscatColumns getColumn(int tableId, String column)
		throws dbexcpException
	{
		syscatColumns syscatcolumns = new syscatColumns();
		syscatcolumns.putTableId(tableId);
		syscatcolumns.putColumnName(column);
		if(syscatcolumns.selectRow(2))
			return syscatcolumns;
		Object args[] = {
			column, new String("1")
		};
		throw new dbexcpException(15004, args);
	}

	/**
	 * Every column row of the table, selected on the table id alone.
	 */
	public static collxnVector getColumns(int i) throws dbexcpException
	{
		syscatColumns syscatcolumns = new syscatColumns();
		syscatcolumns.putTableId(i);
		return syscatcolumns.selectRowArray(1);
	}

	/**
	 * Same two-key lookup as getColumn, but returns -1 instead of throwing when the column is
	 * absent.
	 */
	public static int getColumnId(int i, String s) throws dbexcpException
	{
		syscatColumns syscatcolumns = new syscatColumns();
		syscatcolumns.putTableId(i);
		syscatcolumns.putColumnName(s);
		if(syscatcolumns.selectRow(2))
			return syscatcolumns.getColumnId();
		else
			return -1;
	}

	/**
	 * Resolves the schema and table names through getTableId, which throws 15009 for an unknown
	 * table, then enumerates that table's columns.
	 */
	public static collxnIEnumerator getColumns(String s, String ts)
		throws dbexcpException
	{
		int tableId = getTableId(s, ts);
		syscatColumns syscatcolumns = new syscatColumns();
		syscatcolumns.putTableId(tableId);
		return syscatcolumns.selectRowArray(1).elements();
	}

	/**
	 * Builds a vector indexed by each column's position, leaving null in any unused slot. Example:
	 * columns at positions 2 and 0 give [col0, null, col2] whatever order the rows arrive in. Two
	 * columns with the same position leave only the later one.
	 */
	public static collxnVector getColumnsByPos(int i) throws dbexcpException
	{
		collxnVector collxnvector = getColumns(i);
		collxnVector byPosition = new collxnVector();
		for(int j = 0; j < collxnvector.size(); j++)
		{
			syscatColumns syscatcolumns = (syscatColumns)collxnvector
				.elementAt(j);
			addColumnAtPosition(syscatcolumns, byPosition);
		}
		return byPosition;
	}

	/**
	 * Linear scan of the table's columns by id; an unknown id gives an empty string rather than an
	 * exception.
	 */
	public static String getColumnName(int i, int j) throws dbexcpException
	{
		String s = new String();
		collxnIEnumerator enumerator = getColumns(i).elements();
		do
		{
			if(!enumerator.hasMoreElements())
				break;
			syscatColumns syscatcolumns = (syscatColumns)enumerator
				.nextElement();
			if(j == syscatcolumns.getColumnId())
			{
				s = syscatcolumns.getColumnName();
				break;
			}
		} while(true);
		return s;
	}

	/**
	 * Three-key lookup on schema, table and constraint id; returns null when no check constraint
	 * row exists.
	 */
	public static syscatCheckConstraints getCheckConstraint(int i, int j, int k)
		throws dbexcpException
	{
		syscatCheckConstraints syscatcheckconstraints = new syscatCheckConstraints();
		syscatcheckconstraints.putSchemaId(i);
		syscatcheckconstraints.putTableId(j);
		syscatcheckconstraints.putConstraintId(k);
		if(syscatcheckconstraints.selectRow(3))
			return syscatcheckconstraints;
		else
			return null;
	}

	/**
	 * Selects all key-constraint column rows of the table, keeps those on column k, and resolves
	 * each to its table constraint. A constraint appears once per matching key-column row, and
	 * getTableConstraint may add null when no constraint has that id.
	 */
	public static collxnIEnumerator getConstraintColumnDependencies(int i, int j,
		int k) throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		syscatKeyConstraintColumns syscatkeyconstraintcolumns = new syscatKeyConstraintColumns();
		syscatkeyconstraintcolumns.putSchemaId(i);
		syscatkeyconstraintcolumns.putTableId(j);
		for(collxnIEnumerator enumerator = syscatkeyconstraintcolumns
			.selectRowArray(2).elements(); enumerator.hasMoreElements();)
		{
			syscatkeyconstraintcolumns = (syscatKeyConstraintColumns)enumerator
				.nextElement();
			if(syscatkeyconstraintcolumns.getColumnId() == k)
			{
				int l = syscatkeyconstraintcolumns.getConstraintId();
				collxnvector.addElement(getTableConstraint(i, j, l));
			}
		}

		return collxnvector.elements();
	}

	/**
	 * Keeps only constraints whose type is exactly "C"; the comparison is case-sensitive.
	 */
	public static collxnIEnumerator getTableCheckConstraints(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		for(collxnIEnumerator enumerator = getTableConstraints(schemaId,
			constrSchemaIdToDelete).elements(); enumerator
			.hasMoreElements();)
		{
			syscatTableConstraints syscattableconstraints = (syscatTableConstraints)enumerator
				.nextElement();
			if(syscattableconstraints.getType().equals("C"))
				collxnvector.addElement(syscattableconstraints);
		}

		return collxnvector.elements();
	}

	/**
	 * Same filter as getTableCheckConstraints, with the type letter "F".
	 */
	public static collxnIEnumerator getTableFKeysConstraints(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		for(collxnIEnumerator enumerator = getTableConstraints(schemaId,
			constrSchemaIdToDelete).elements(); enumerator
			.hasMoreElements();)
		{
			syscatTableConstraints syscattableconstraints = (syscatTableConstraints)enumerator
				.nextElement();
			if(syscattableconstraints.getType().equals("F"))
				collxnvector.addElement(syscattableconstraints);
		}

		return collxnvector.elements();
	}

	/**
	 * Key column rows of one constraint, selected on schema, table and constraint id.
	 */
	public static collxnIEnumerator getConstraintsKeyColumns(int i, int j, int k)
		throws dbexcpException
	{
		syscatKeyConstraintColumns syscatkeyconstraintcolumns = new syscatKeyConstraintColumns();
		syscatkeyconstraintcolumns.putSchemaId(i);
		syscatkeyconstraintcolumns.putTableId(j);
		syscatkeyconstraintcolumns.putConstraintId(k);
		return syscatkeyconstraintcolumns.selectRowArray(3).elements();
	}

	/**
	 * Same filter again, with the type letter "P".
	 */
	public static collxnIEnumerator getTablePKeysConstraints(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		for(collxnIEnumerator enumerator = getTableConstraints(schemaId,
			constrSchemaIdToDelete).elements(); enumerator
			.hasMoreElements();)
		{
			syscatTableConstraints syscattableconstraints = (syscatTableConstraints)enumerator
				.nextElement();
			if(syscattableconstraints.getType().equals("P"))
				collxnvector.addElement(syscattableconstraints);
		}

		return collxnvector.elements();
	}

	/**
	 * Three-key lookup keyed on the constraint's own schema, table and id; returns null when
	 * absent.
	 */
	public static syscatReferentialConstraints getReferentialConstraint(
		int i, int j, int k) throws dbexcpException
	{
		syscatReferentialConstraints syscatreferentialconstraints = new syscatReferentialConstraints();
		syscatreferentialconstraints.putConstraintSchemaId(i);
		syscatreferentialconstraints.putConstraintTableId(j);
		syscatreferentialconstraints.putConstraintId(k);
		if(syscatreferentialconstraints.selectRow(3))
			return syscatreferentialconstraints;
		else
			return null;
	}

	/**
	 * All constraint rows of one table; the single-constraint finders below and the type filters
	 * above are built on this.
	 */
	public static collxnVector getTableConstraints(int i, int j)
		throws dbexcpException
	{
		syscatTableConstraints syscattableconstraints = new syscatTableConstraints();
		syscattableconstraints.putSchemaId(i);
		syscattableconstraints.putTableId(j);
		return syscattableconstraints.selectRowArray(2);
	}

	/**
	 * Finds a constraint by name with a three-key select; returns null rather than throwing when
	 * it is missing.
	 */
	public static syscatTableConstraints getTableConstraint(int schemaId,
		int constrSchemaIdToDelete, String s) throws dbexcpException
	{
		syscatTableConstraints syscattableconstraints = new syscatTableConstraints();
		syscattableconstraints.putSchemaId(schemaId);
		syscattableconstraints.putTableId(constrSchemaIdToDelete);
		syscattableconstraints.putConstraintName(s);
		if(syscattableconstraints.selectRow(3))
			return syscattableconstraints;
		else
			return null;
	}

	/**
	 * Finds a constraint by id by scanning getTableConstraints; returns null when no id matches.
	 */
	public static syscatTableConstraints getTableConstraint(int schemaId,
		int constrSchemaIdToDelete, int j) throws dbexcpException
	{
		syscatTableConstraints syscattableconstraints = null;
		for(collxnIEnumerator enumerator = getTableConstraints(schemaId,
			constrSchemaIdToDelete).elements(); enumerator
			.hasMoreElements();)
		{
			syscattableconstraints = (syscatTableConstraints)enumerator
				.nextElement();
			if(syscattableconstraints.getConstraintId() == j)
				return syscattableconstraints;
		}

		return null;
	}

	/**
	 * Returns the table's triggers whose granularity equals s and whose time equals s2, both exact
	 * matches, and whose event matches the command. Command id 2 keeps event "I", 4 keeps "U" and
	 * 3 keeps "D", with the event compared case-insensitively. Any other command id yields an
	 * empty enumeration. The argument named constrSchemaIdToDelete is the table id handed to
	 * getTableTriggers.
	 */
	public static collxnIEnumerator getTableTriggersConstraints(
		int constrSchemaIdToDelete, String s, String s2,
		commandInterface commandinterface) throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		for(collxnIEnumerator enumerator = getTableTriggers(
			constrSchemaIdToDelete); enumerator
			.hasMoreElements();)
		{
			syscatTriggers syscattriggers = (syscatTriggers)enumerator
				.nextElement();
			if(!syscattriggers.getGranularity().equals(s)
				|| !syscattriggers.getTime().equals(s2))
				continue;
			switch(commandinterface.getCommandId())
			{
				case 2:
					if(syscattriggers.getEvent().equalsIgnoreCase("I"))
						collxnvector.addElement(syscattriggers);
					break;

				case 4:
					if(syscattriggers.getEvent().equalsIgnoreCase("U"))
						collxnvector.addElement(syscattriggers);
					break;

				case 3:
					if(syscattriggers.getEvent().equalsIgnoreCase("D"))
						collxnvector.addElement(syscattriggers);
					break;

				default:
					break;
			}
		}

		return collxnvector.elements();
	}

	/**
	 * Trigger column rows keyed on table id and trigger id.
	 */
	public static collxnVector getTriggerColumns(int i, int j)
		throws dbexcpException
	{
		syscatTriggerColumns syscattriggercolumns = new syscatTriggerColumns();
		syscattriggercolumns.putTableId(i);
		syscattriggercolumns.putTriggerId(j);
		return syscattriggercolumns.selectRowArray(2);
	}

	/**
	 * Reads every database row without a key; when the table is empty it throws 15021 carrying
	 * dbName. Otherwise it returns the last row the enumerator yields, and dbName is not used in
	 * the selection.
	 */
	public static syscatDatabases getDatabase(String dbName)
		throws dbexcpException
	{
		syscatDatabases syscatdatabases = new syscatDatabases();
		collxnVector collxnvector = syscatdatabases.selectRowArray(0);
		if(collxnvector.size() == 0)
		{
			Object args[] =
			{dbName};
			throw new dbexcpException(15021, args);
		}
		for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
			.hasMoreElements();)
			syscatdatabases = (syscatDatabases)enumerator.nextElement();
		return syscatdatabases;
	}

	/**
	 * Inherits getDatabase's 15021 exception when no database row exists.
	 */
	public static int getDatabaseId(String dbName) throws dbexcpException
	{
		syscatDatabases syscatdatabases = getDatabase(dbName);
		return syscatdatabases.getDatabaseId();
	}

	/**
	 * Two-key lookup on table id and index name; returns null when there is no such index.
	 */
	public static syscatIndexes getIndex(int tableId, String indexName)
		throws dbexcpException
	{
		syscatIndexes syscatindexes = new syscatIndexes();
		syscatindexes.putTableId(tableId);
		syscatindexes.putIndexName(indexName);
		if(syscatindexes.selectRow(2))
			return syscatindexes;
		else
			return null;
	}

	/**
	 * Scans the table's indexes for a matching id; returns null when none matches.
	 */
	public static syscatIndexes getIndex(int tableId, int indexId)
		throws dbexcpException
	{
		syscatIndexes syscatindexes = new syscatIndexes();
		syscatindexes.putTableId(tableId);
		for(collxnIEnumerator enumerator = syscatindexes.selectRowArray(1)
			.elements(); enumerator.hasMoreElements();)
		{
			syscatindexes = (syscatIndexes)enumerator.nextElement();
			if(syscatindexes.getIndexId() == indexId)
				return syscatindexes;
		}

		return null;
	}

	/**
	 * Collects, as Integer objects, the ids of indexes that have column j among their keys. An
	 * index is listed once per key row naming that column.
	 */
	public static collxnIEnumerator getIndexIds(int tableId, int j)
		throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		syscatIndexKeys syscatindexkeys = new syscatIndexKeys();
		syscatindexkeys.putTableId(tableId);
		for(collxnIEnumerator enumerator = syscatindexkeys.selectRowArray(1)
			.elements(); enumerator.hasMoreElements();)
		{
			syscatindexkeys = (syscatIndexKeys)enumerator.nextElement();
			if(syscatindexkeys.getColumnId() == j)
				collxnvector.addElement(new Integer(syscatindexkeys
					.getIndexId()));
		}

		return collxnvector.elements();
	}

	/**
	 * Joins each element's toString with ", " between elements; the flag suppresses the separator
	 * before the first. Example: A, B, C become "A, B, C", and an empty vector gives "".
	 */
	public static String genCSVString(collxnVector collxnvector)
		throws dbexcpException
	{
		StringBuffer stringbuffer = new StringBuffer();
		boolean flag = true;
		for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
			.hasMoreElements();)
		{
			if(flag)
				flag = false;
			else
				stringbuffer.append(", ");
			Object obj = enumerator.nextElement();
			String s = obj.toString();
			stringbuffer.append(s);
		}

		return stringbuffer.toString();
	}

	/**
	 * Any null type other than 0 counts as nullable; putNullByteInSysCol writes the matching 1 or
	 * 0.
	 */
	public static boolean isSysColNullable(syscatColumns syscatcolumns)
	{
		boolean flag = true;
		if(syscatcolumns.getNullType() == 0)
			flag = false;
		return flag;
	}

	/**
	 * Rewrites the table row by deleting it and inserting it again with the crt time set to the
	 * current timestamp.
	 */
	public static void updateTable(syscatTables syscattables)
		throws dbexcpException
	{
		syscattables.deleteRow();
		new dtDateTime();
		syscattables.putCrtTime(dtDateTime.getCurrentTimestamp());
		syscattables.insertRow();
	}

	/**
	 * All parameter rows of one routine, keyed on schema and routine id; the type filters below
	 * each run over this full list.
	 */
	public static collxnIEnumerator getParametersAll(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		syscatParameters syscatparameters = new syscatParameters();
		syscatparameters.putSchemaId(schemaId);
		syscatparameters.putRoutineId(constrSchemaIdToDelete);
		return syscatparameters.selectRowArray(2).elements();
	}

	/**
	 * Keeps parameter rows of type 26 only.
	 */
	public static collxnIEnumerator getParametersCasts(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		collxnIEnumerator enumerator = getParametersAll(schemaId,
			constrSchemaIdToDelete);
		collxnVector collxnvector = new collxnVector();
		syscatParameters syscatparameters = null;
		do
		{
			if(!enumerator.hasMoreElements())
				break;
			syscatparameters = (syscatParameters)enumerator.nextElement();
			if(syscatparameters.getParameterType() == 26)
				collxnvector.addElement(syscatparameters);
		} while(true);
		return collxnvector.elements();
	}

	/**
	 * Keeps parameter rows of type 232 and returns the vector itself, not an enumeration.
	 */
	public static collxnVector getParametersOnly(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		collxnIEnumerator enumerator = getParametersAll(schemaId,
			constrSchemaIdToDelete);
		collxnVector collxnvector = new collxnVector();
		syscatParameters syscatparameters = null;
		do
		{
			if(!enumerator.hasMoreElements())
				break;
			syscatparameters = (syscatParameters)enumerator.nextElement();
			if(syscatparameters.getParameterType() == 232)
				collxnvector.addElement(syscatparameters);
		} while(true);
		return collxnvector;
	}

	/**
	 * Counts type 232 rows, so the result equals getParametersOnly(...).size() for the same
	 * routine.
	 */
	public static int getParameterCount(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		collxnIEnumerator enumerator = getParametersAll(schemaId,
			constrSchemaIdToDelete);
		int i = 0;
		syscatParameters syscatparameters = null;
		do
		{
			if(!enumerator.hasMoreElements())
				break;
			syscatparameters = (syscatParameters)enumerator.nextElement();
			if(syscatparameters.getParameterType() == 232)
				i++;
		} while(true);
		return i;
	}

	/**
	 * Keeps parameter rows of type 234 only.
	 */
	public static collxnIEnumerator getParametersReturns(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		collxnIEnumerator enumerator = getParametersAll(schemaId,
			constrSchemaIdToDelete);
		collxnVector collxnvector = new collxnVector();
		syscatParameters syscatparameters = null;
		do
		{
			if(!enumerator.hasMoreElements())
				break;
			syscatparameters = (syscatParameters)enumerator.nextElement();
			if(syscatparameters.getParameterType() == 234)
				collxnvector.addElement(syscatparameters);
		} while(true);
		return collxnvector.elements();
	}

	/**
	 * Decodes the column list buffer of the type 1 index found by getPrimaryKey and returns each
	 * entry's column id in list order. A table without such an index gives an empty array, not
	 * null.
	 */
	public static short[] getPrimaryKeyIds(int tableId) throws dbexcpException
	{
		syscatIndexes syscatindexes = null;
		syscatindexes = getPrimaryKey(tableId);
		if(syscatindexes == null)
			return new short[0];
		syscatIxColList syscatixcollist = new syscatIxColList();
		syscatixcollist.extractData(syscatindexes.getColListBuf());
		short[] keyIds = new short[syscatixcollist.size()];
		for(int j = 0; j < keyIds.length; j++)
			keyIds[ j ] = syscatixcollist.getIndexColumn(j).getColId();

		return keyIds;
	}

	/**
	 * Same decoding as getPrimaryKeyIds, but returns the whole list, or null when the table has no
	 * type 1 index.
	 */
	public static syscatIxColList getPrimaryKeyCols(int tableId)
		throws dbexcpException
	{
		syscatIndexes syscatindexes = null;
		syscatindexes = getPrimaryKey(tableId);
		if(syscatindexes == null)
			return null;
		syscatIxColList syscatixcollist = new syscatIxColList();
		syscatixcollist.extractData(syscatindexes.getColListBuf());
		return syscatixcollist;
	}

	/**
	 * Five-key select on schema, table, column, privilege type and grantee. An empty result
	 * becomes null, which the checkIdFor methods test for.
	 */
	public static collxnVector getPrivilegesColumn(int schemaId,
		int constrSchemaIdToDelete, int j, String s, int encMode)
		throws dbexcpException
	{
		syscatColumnPrivileges syscatcolumnprivileges = new syscatColumnPrivileges();
		syscatcolumnprivileges.putSchemaId(schemaId);
		syscatcolumnprivileges.putTableId(constrSchemaIdToDelete);
		syscatcolumnprivileges.putColumnId(j);
		syscatcolumnprivileges.putPrivilegeType(s);
		syscatcolumnprivileges.putGranteeId(encMode);
		collxnVector collxnvector = syscatcolumnprivileges.selectRowArray(5);
		if(collxnvector.size() > 0)
			return collxnvector;
		else
			return null;
	}

	/**
	 * Four-key select on schema, routine, privilege type and grantee; null instead of an empty
	 * vector.
	 */
	public static collxnVector getPrivilegesRoutine(int schemaId,
		int constrSchemaIdToDelete, String s, int encMode)
		throws dbexcpException
	{
		syscatRoutinePrivileges syscatroutineprivileges = new syscatRoutinePrivileges();
		syscatroutineprivileges.putSchemaId(schemaId);
		syscatroutineprivileges.putRoutineId(constrSchemaIdToDelete);
		syscatroutineprivileges.putPrivilegeType(s);
		syscatroutineprivileges.putGranteeId(encMode);
		collxnVector collxnvector = syscatroutineprivileges.selectRowArray(4);
		if(collxnvector.size() > 0)
			return collxnvector;
		else
			return null;
	}

	/**
	 * Four-key select on schema, table, privilege type and grantee; null instead of an empty
	 * vector.
	 */
	public static collxnVector getPrivilegesTable(int schemaId,
		int constrSchemaIdToDelete, String s, int encMode)
		throws dbexcpException
	{
		syscatTablePrivileges syscattableprivileges = new syscatTablePrivileges();
		syscattableprivileges.putSchemaId(schemaId);
		syscattableprivileges.putTableId(constrSchemaIdToDelete);
		syscattableprivileges.putPrivilegeType(s);
		syscattableprivileges.putGranteeId(encMode);
		collxnVector collxnvector = syscattableprivileges.selectRowArray(4);
		if(collxnvector.size() > 0)
			return collxnvector;
		else
			return null;
	}

	/**
	 * Resolves the schema name first, which can throw for an unknown schema, then does a two-key
	 * select by routine name. A missing routine throws 15046 with both names.
	 */
	public static int getRoutineId(String schemaName, String s)
		throws dbexcpException
	{
		syscatRoutines syscatroutines = new syscatRoutines();
		int i = getSchemaId(schemaName);
		syscatroutines.putSchemaId(i);
		syscatroutines.putRoutineName(s);
		if(syscatroutines.selectRow(2))
			return syscatroutines.getRoutineId();
		Object args[] =
		{
			schemaName, s
		};
		throw new dbexcpException(15046, args);
	}

	/**
	 * All routine rows in one schema.
	 */
	public static collxnIEnumerator getSyscatRoutinesInSchemaEnum(int i)
		throws dbexcpException
	{
		syscatRoutines syscatroutines = new syscatRoutines();
		syscatroutines.putSchemaId(i);
		return syscatroutines.selectRowArray(1).elements();
	}

	/**
	 * Scans the schema's routines comparing specific names case-insensitively; returns the first
	 * match or null.
	 */
	public static syscatRoutines getSyscatSpecificRoutine(int i,
		String specificName) throws dbexcpException
	{
		syscatRoutines syscatroutines = new syscatRoutines();
		syscatroutines.putSchemaId(i);
		collxnIEnumerator enumerator = syscatroutines.selectRowArray(1)
			.elements();
		do
		{
			if(!enumerator.hasMoreElements())
				break;
			syscatRoutines routine = (syscatRoutines)enumerator
				.nextElement();
			if(routine.getSpecificName().equalsIgnoreCase(specificName))
				return routine;
		} while(true);
		return null;
	}

	/**
	 * Two-key select on schema and routine name; more than one row can come back, so an
	 * enumeration is returned.
	 */
	public static collxnIEnumerator getSyscatRoutinesEnum(int i, String s)
		throws dbexcpException
	{
		syscatRoutines syscatroutines = new syscatRoutines();
		syscatroutines.putSchemaId(i);
		syscatroutines.putRoutineName(s);
		return syscatroutines.selectRowArray(2).elements();
	}

	/**
	 * Scans the schema's routines for the id; flag marks a hit. A miss throws 15023 with the
	 * schema name, the literal "Unknown" and the id as text. getSchemaName can throw 15013 before
	 * that if the schema id is unknown too.
	 */
	public static syscatRoutines getSyscatRoutine(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		boolean flag = false;
		syscatRoutines syscatroutines = null;
		syscatRoutines routine = new syscatRoutines();
		routine.putSchemaId(schemaId);
		for(collxnIEnumerator enumerator = routine.selectRowArray(
			1).elements(); enumerator.hasMoreElements();)
		{
			routine = (syscatRoutines)enumerator.nextElement();
			if(routine.getRoutineId() == constrSchemaIdToDelete)
			{
				flag = true;
				syscatroutines = routine;
				break;
			}
		}

		if(flag)
			return syscatroutines;
		else
		{
			String s = getSchemaName(schemaId);
			Object args[] = {
				s, "Unknown", (new Integer(constrSchemaIdToDelete)).toString()
			};
			throw new dbexcpException(15023, args);
		}
	}

	/**
	 * Inherits getSyscatRoutine's 15023 exception for an unknown routine.
	 */
	public static String getRoutineName(int i, int j) throws dbexcpException
	{
		syscatRoutines syscatroutines = getSyscatRoutine(i, j);
		return syscatroutines.getRoutineName();
	}

	/**
	 * Same delegation as getRoutineName, returning the routine type instead.
	 */
	public static int getRoutineType(int i, int j) throws dbexcpException
	{
		syscatRoutines syscatroutines = getSyscatRoutine(i, j);
		return syscatroutines.getRoutineType();
	}

	/**
	 * The schema name goes through getSchemaId, so an unknown schema throws here, while an unknown
	 * table gives null.
	 */
	public static syscatTables getTable(String s, String ts)
		throws dbexcpException
	{
		return getTable(getSchemaId(s), ts);
	}

	/**
	 * Two-key select on schema id and table name; null when absent.
	 */
	public static syscatTables getTable(int schemaId, String s)
		throws dbexcpException
	{
		syscatTables syscattables = new syscatTables();
		syscattables.putSchemaId(schemaId);
		syscattables.putTableName(s);
		if(syscattables.selectRow(2))
			return syscattables;
		else
			return null;
	}

	/**
	 * Scans the schema's tables for the id; a schema with no tables gives null.
	 */
	public static syscatTables getTable(int schemaId, int tableId)
		throws dbexcpException
	{
		syscatTables table = null;
		syscatTables syscattables = new syscatTables();
		syscattables.putSchemaId(schemaId);
		for(collxnIEnumerator enumerator = syscattables.selectRowArray(1)
			.elements(); enumerator.hasMoreElements();)
		{
			table = (syscatTables)enumerator.nextElement();
			if(table.getTableId() == tableId)
				break;
		}

		return table;
	}

	/**
	 * Two-key lookup like getTable, but a missing table throws 15009 with the schema and table
	 * names.
	 */
	public static int getTableId(String schemaName, String s)
		throws dbexcpException
	{
		syscatTables syscattables = new syscatTables();
		syscattables.putSchemaId(getSchemaId(schemaName));
		syscattables.putTableName(s);
		if(syscattables.selectRow(2))
			return syscattables.getTableId();
		else
		{
			Object args[] =
			{
				schemaName, s
			};
			throw new dbexcpException(15009, args);
		}
	}

	/**
	 * All table rows in one schema.
	 */
	public static collxnIEnumerator getTables(int i) throws dbexcpException
	{
		syscatTables syscattables = new syscatTables();
		syscattables.putSchemaId(i);
		return syscattables.selectRowArray(1).elements();
	}

	/**
	 * Returns "" when getTable yields null; raisePrivilegeViolation relies on this empty string to
	 * fall back to routine names.
	 */
	public static String getTableName(int i, int j) throws dbexcpException
	{
		syscatTables syscattables = getTable(i, j);
		String s;
		if(syscattables != null)
			s = syscattables.getTableName();
		else
			s = "";
		return s;
	}

	public static collxnIEnumerator getTableRoutineDepends(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		return collxnvector.elements();
	}

	/**
	 * Returns the 1-based position of s in the fixed list of 33 system table names, or -1 when the
	 * name is absent. The match is exact and case-sensitive; for example "SYSTABLES" gives 2 and
	 * "systables" gives -1. getSystemTableNumKeyCols uses the same numbering.
	 */
	public static int getSystemTableId(String s) throws dbexcpException
	{
		String tableNames[] = {
			"SYSSCHEMATA", "SYSTABLES", "SYSCOLUMNS", "SYSINDEXES", "SYSINDEXSTATISTICS", "SYSINDEXKEYS"
			, "SYSUSERS", "SYSTABLEPRIVILEGES", "SYSTABLECONSTRAINTS", "SYSKEYCONSTRAINTCOLUMNS"
			, "SYSREFERENTIALCONSTRAINTS", "SYSCHECKCONSTRAINTS", "SYSCOLUMNPRIVILEGES", "SYSROUTINES"
			, "SYSROUTINEPRIVILEGES", "SYSPARAMETERS", "SYSTRIGGERS", "SYSTRIGGERCOLUMNS", "SYSSQLDATATYPES"
			, "SYSTRIGGERCOLUMNDEPEND", "SYSTRIGGERROUTINEDEPEND", "SYSCONSTRAINTROUTINEDEPEND", "SYSTABLESTATISTICS"
			, "SYSDATABASES", "SYSSQLSTATEMENTS", "SYSPAGESIZEMAP", "SYSVIEWS", "SYSVIEWTABLES"
			, "SYSINTSPACEREL", "SYSROLES", "SYSROLEPRIVILEGES", "SYSTEMPTABLES", "SYSBACKUP"
		};
		for(int i = 0; i < tableNames.length; i++)
			if(s.equals(tableNames[ i ]))
				return i + 1;

		return -1;
	}

	/**
	 * Expects an id from getSystemTableId in the range 1 to 33 and reads entry i-1. Example:
	 * SYSINDEXKEYS has id 6, giving keyCols[5] = 3; SYSUSERS has id 7, giving 1. An id of -1 or 0
	 * indexes outside the array and throws ArrayIndexOutOfBoundsException.
	 */
	public static int getSystemTableNumKeyCols(int i) throws dbexcpException
	{
		int keyCols[] = {
			2, 2, 2, 2, 2, 3
			, 1, 5, 5, 4, 3
			, 3, 6, 3, 5, 5
			, 5, 5, 2, 2, 4
			, 4, 2, 1, 2, 1
			, 2, 5, 3, 1, 3
			, 1, 1
		};
		return keyCols[ i - 1 ];
	}

	/**
	 * Tries the exact name first. A missing "PUBLIC" is retried as "PBPUBLIC", after the put has
	 * overwritten the key. A missing "PBPUBLIC" returns null. Every other miss, including "PUBLIC"
	 * when both selects fail, throws 15013 with the name.
	 */
	public static syscatSchemata getSchema(String s) throws dbexcpException
	{
		syscatSchemata syscatschemata = new syscatSchemata();
		syscatschemata.putSchemaName(s);
		if(syscatschemata.selectRow(1))
			return syscatschemata;
		if(s.equals("PUBLIC"))
		{
			syscatschemata.putSchemaName("PBPUBLIC");
			if(syscatschemata.selectRow(1))
				return syscatschemata;
		}
		if(s.equals("PBPUBLIC"))
		{
			return null;
		}
		else
		{
			throw new dbexcpException(15013, s);
		}
	}

	/**
	 * Full scan of the schemata by id; a miss throws 15013 with the id as text.
	 */
	public static syscatSchemata getSchema(int i) throws dbexcpException
	{
		syscatSchemata syscatschemata = null;
		syscatSchemata query = new syscatSchemata();
		collxnVector collxnvector = query.selectRowArray(0);
		Object obj = null;
		collxnIEnumerator enumerator = collxnvector.elements();
		do
		{
			if(!enumerator.hasMoreElements())
				break;
			syscatschemata = (syscatSchemata)enumerator.nextElement();
			if(syscatschemata.getSchemaId() != i)
				continue;
			return syscatschemata;
		} while(true);
		throw new dbexcpException(15013, (new Integer(i)).toString());
	}

	/**
	 * Two reserved schema names map straight to ids 4 and 5 without reading the catalog. Because
	 * the one name for which getSchema returns null is answered here first, the getSchema call
	 * below never yields null on this path.
	 */
	public static int getSchemaId(String s) throws dbexcpException
	{
		int l = -1;
		int j;
		if(s.equals("POINTBASE"))
			j = 4;
		else
		if(s.equals("PBPUBLIC"))
			j = 5;
		else
		{
			syscatSchemata syscatschemata = getSchema(s);
			j = syscatschemata.getSchemaId();
		}
		return j;
	}

	/**
	 * Scans every schema and collects the names of those owned by id i; an owner with no schemata
	 * gives an empty enumeration.
	 */
	public static collxnIEnumerator getSchemaNames(int i) throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		syscatSchemata query = new syscatSchemata();
		collxnVector allSchemata = query.selectRowArray(0);
		for(collxnIEnumerator enumerator = allSchemata.elements(); enumerator
			.hasMoreElements();)
		{
			syscatSchemata syscatschemata = (syscatSchemata)enumerator
				.nextElement();
			if(syscatschemata.getOwnerId() == i)
				collxnvector.addElement(syscatschemata.getSchemaName());
		}

		collxnIEnumerator names = collxnvector.elements();
		return names;
	}

	/**
	 * Inherits getSchema's 15013 exception for an unknown id.
	 */
	public static String getSchemaName(int i) throws dbexcpException
	{
		syscatSchemata syscatschemata = getSchema(i);
		return syscatschemata.getSchemaName();
	}

	public static int getSessionId(String s, String s2, String s3)
	{
		return 1;
	}

	/**
	 * For each trigger on the table, runs a three-key select on table, trigger and column j, and
	 * collects the trigger column rows found. This is one catalog query per trigger.
	 */
	public static collxnIEnumerator getTableColumnTriggerDepends(int tableId,
		int j) throws dbexcpException
	{
		collxnIEnumerator enumerator = getTableTriggers(tableId);
		collxnVector collxnvector = new collxnVector();
		do
		{
			if(!enumerator.hasMoreElements())
				break;
			syscatTriggers syscattriggers = (syscatTriggers)enumerator
				.nextElement();
			syscatTriggerColumns syscattriggercolumns = new syscatTriggerColumns();
			syscattriggercolumns.putTableId(tableId);
			syscattriggercolumns.putTriggerId(syscattriggers.getTriggerId());
			syscattriggercolumns.putColumnId(j);
			if(syscattriggercolumns.selectRow(3))
				collxnvector.addElement(syscattriggercolumns);
		} while(true);
		return collxnvector.elements();
	}

	/**
	 * All trigger rows on one table, keyed on table id.
	 */
	public static collxnIEnumerator getTableTriggers(int tableId)
		throws dbexcpException
	{
		syscatTriggers syscattriggers = new syscatTriggers();
		syscattriggers.putTableId(tableId);
		return syscattriggers.selectRowArray(1).elements();
	}

	/**
	 * Scans every trigger and matches on trigger schema id plus a case-insensitive name; returns
	 * the first hit or null.
	 */
	public static syscatTriggers getTrigger(int i, String s)
		throws dbexcpException
	{
		syscatTriggers syscattriggers = new syscatTriggers();
		collxnVector collxnvector = syscattriggers.selectRowArray(0);
		for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
			.hasMoreElements();)
		{
			syscattriggers = (syscatTriggers)enumerator.nextElement();
			if(syscattriggers.getTriggerSchemaId() == i
				&& s.equalsIgnoreCase(syscattriggers.getTriggerName()))
				return syscattriggers;
		}

		return null;
	}

	/**
	 * True when some trigger on the table has event s (case-insensitive), time exactly "A", and a
	 * non-empty old row or old table value. The flag check in the loop condition stops the scan at
	 * the first such trigger.
	 */
	public static boolean checkForOldTrigger(String s, int tableId)
		throws dbexcpException
	{
		syscatTriggers syscattriggers = null;
		boolean flag = false;
		collxnIEnumerator enumerator = getTableTriggers(tableId);
		do
		{
			if(!enumerator.hasMoreElements() || flag)
				break;
			syscattriggers = (syscatTriggers)enumerator.nextElement();
			if(syscattriggers.getEvent().equalsIgnoreCase(s)
				&& syscattriggers.getTime().equals("A")
				&& (!syscattriggers.getOldRowValue().equals("")
				|| !syscattriggers.getOldTableValue().equals("")))
				flag = true;
		} while(true);
		return flag;
	}

	/**
	 * Scans every view and matches both schema id and view id; null when none matches.
	 */
	public static syscatViews getView(int schemaId, int constrSchemaIdToDelete)
		throws dbexcpException
	{
		syscatViews syscatviews = new syscatViews();
		collxnVector collxnvector = syscatviews.selectRowArray(0);
		for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
			.hasMoreElements();)
		{
			syscatviews = (syscatViews)enumerator.nextElement();
			if(syscatviews.getSchemaId() == schemaId
				&& syscatviews.getViewId() == constrSchemaIdToDelete)
				return syscatviews;
		}

		return null;
	}

	/**
	 * True as soon as the trigger table has any row at all; no key is set.
	 */
	public static boolean triggersExist() throws dbexcpException
	{
		syscatTriggers syscattriggers = new syscatTriggers();
		collxnIEnumerator enumerator = syscattriggers.selectRowArray(0)
			.elements();
		if(enumerator.hasMoreElements())
			return true;
		else
			return false;
	}

	/**
	 * Full scan across all triggers by trigger id alone; null when absent.
	 */
	public static syscatTriggers getTrigger(int i) throws dbexcpException
	{
		syscatTriggers syscattriggers = new syscatTriggers();
		collxnVector collxnvector = syscattriggers.selectRowArray(0);
		for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
			.hasMoreElements();)
		{
			syscattriggers = (syscatTriggers)enumerator.nextElement();
			if(syscattriggers.getTriggerId() == i)
				return syscattriggers;
		}

		return null;
	}

	/**
	 * Scans only the given table's triggers for the trigger id; null when absent.
	 */
	public static syscatTriggers getTrigger(int i, int j)
		throws dbexcpException
	{
		syscatTriggers syscattriggers = new syscatTriggers();
		syscattriggers.putTableId(i);
		for(collxnIEnumerator enumerator = syscattriggers
			.selectRowArray(1).elements(); enumerator.hasMoreElements();)
		{
			syscattriggers = (syscatTriggers)enumerator.nextElement();
			if(syscattriggers.getTriggerId() == j)
				return syscattriggers;
		}

		return null;
	}

	/**
	 * Keeps triggers whose own schema or whose table's schema equals schemaId; a trigger matching
	 * both is added once because of the ||.
	 */
	public static collxnIEnumerator getTriggers(int schemaId)
		throws dbexcpException
	{
		syscatTriggers syscattriggers = new syscatTriggers();
		collxnVector collxnvector = syscattriggers.selectRowArray(0);
		collxnVector matching = new collxnVector();
		for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
			.hasMoreElements();)
		{
			syscattriggers = (syscatTriggers)enumerator.nextElement();
			if(syscattriggers.getTriggerSchemaId() == schemaId
				|| syscattriggers.getTableSchemaId() == schemaId)
				matching.addElement(syscattriggers);
		}

		return matching.elements();
	}

	/**
	 * The argument named tableId is stored as the statement key through putTrid, and the matching
	 * statement rows are returned.
	 */
	public static collxnIEnumerator getTriggerBodyStatements(int tableId)
		throws dbexcpException
	{
		syscatSQLStatements syscatsqlstatements = new syscatSQLStatements();
		syscatsqlstatements.putTrid(tableId);
		return syscatsqlstatements.selectRowArray(1).elements();
	}

	/**
	 * Reads every trigger-routine dependency row and keeps those whose trigger id equals the
	 * argument named tableId.
	 */
	public static collxnIEnumerator getTriggerRoutineDepends(int tableId)
		throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		syscatTriggerRoutineDepend query = new syscatTriggerRoutineDepend();
		collxnVector allDepends = query
			.selectRowArray(0);
		for(collxnIEnumerator enumerator = allDepends.elements(); enumerator
			.hasMoreElements();)
		{
			syscatTriggerRoutineDepend syscattriggerroutinedepend = (syscatTriggerRoutineDepend)enumerator
				.nextElement();
			if(syscattriggerroutinedepend.getTriggerId() == tableId)
				collxnvector.addElement(syscattriggerroutinedepend);
		}

		return collxnvector.elements();
	}

	/**
	 * Resolves each dependency on the routine to its trigger through getTrigger(int). The result
	 * holds one entry per dependency row and can contain null when a trigger id has no trigger
	 * row.
	 */
	public static collxnIEnumerator getTriggersByRoutineId(int routineId)
		throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		syscatTriggerRoutineDepend syscattriggerroutinedepend = new syscatTriggerRoutineDepend();
		syscattriggerroutinedepend.putRoutineId(routineId);
		collxnVector depends = syscattriggerroutinedepend
			.selectRowArray(1);
		for(collxnIEnumerator enumerator = depends.elements(); enumerator
			.hasMoreElements();)
		{
			syscatTriggerRoutineDepend depend = (syscatTriggerRoutineDepend)enumerator
				.nextElement();
			int trid = depend.getTriggerId();
			syscatTriggers syscattriggers = getTrigger(trid);
			collxnvector.addElement(syscattriggers);
		}

		return collxnvector.elements();
	}

	/**
	 * The two reserved names are compared after upper-casing with Locale.ENGLISH, so the check is
	 * case-insensitive and free of locale-specific case rules. Those names are never looked up,
	 * and like an unknown user they throw 15022.
	 */
	public static syscatUsers getUser(String userName) throws dbexcpException
	{
		syscatUsers syscatusers = new syscatUsers();
		syscatusers.putUserName(userName);
		boolean flag = false;
		if(!userName.toUpperCase(Locale.ENGLISH).equals("PUBLIC"))
			if(!userName.toUpperCase(Locale.ENGLISH)
				.equals("INTERNAL_SYSTEM_ADMINISTRATOR"))
				flag = syscatusers.selectRow(2);
		if(flag)
		{
			return syscatusers;
		}
		else
		{
			Object args[] =
			{
				userName
			};
			throw new dbexcpException(15022, args);
		}
	}

	/**
	 * Inherits getUser's 15022 exception for unknown or reserved names.
	 */
	public static int getUserId(String userName) throws dbexcpException
	{
		syscatUsers syscatusers = getUser(userName);
		return syscatusers.getUserId();
	}

	/**
	 * Full scan by user id; an unknown id gives "".
	 */
	public static String getUserName(int userId) throws dbexcpException
	{
		syscatUsers syscatusers = new syscatUsers();
		collxnVector collxnvector = syscatusers.selectRowArray(0);
		for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
			.hasMoreElements();)
		{
			syscatusers = (syscatUsers)enumerator.nextElement();
			if(syscatusers.getUserId() == userId)
				return syscatusers.getUserName();
		}

		return "";
	}

	/**
	 * Fetches the user first, so an unknown name throws 15022 before any comparison. The password
	 * is accepted if the upper-cased stored value equals s, or if the stored value equals
	 * getHashedPassword(s) or getHashedPasswordOld(s), tried in that order. Any other input throws
	 * 15095.
	 */
	public static void validateUserPassword(String userName, String s)
		throws dbexcpException
	{
		syscatUsers syscatusers = getUser(userName);
		String storedPassword = syscatusers.getPassword();
		boolean flag = false;
		if(storedPassword.toUpperCase().equals(s))
			flag = true;
		else
		{
			String hashed = getHashedPassword(s);
			if(hashed.equals(storedPassword))
				flag = true;
			else
			{
				hashed = getHashedPasswordOld(s);
				if(hashed.equals(storedPassword))
					flag = true;
			}
		}
		if(!flag)
			throw new dbexcpException(15095);
		else
			return;
	}

	/**
	 * Takes the MD5 digest of the UTF-8 bytes of s; if that encoding fails it falls back to the
	 * default charset. The digest bytes are turned into a String with the platform default
	 * charset.
	 */
	public static String getHashedPassword(String s)
	{
		cryptoMd5 cryptomd5 = new cryptoMd5();
		byte bytes[] = null;
		try
		{
			bytes = s.getBytes("UTF8");
		}
		catch(Exception exception)
		{
			bytes = s.getBytes();
		}
		cryptomd5.update(bytes, 0, bytes.length);
		return new String(cryptomd5.digest());
	}

	/**
	 * Same as getHashedPassword but always hashes the default-charset bytes, so the two differ
	 * only when the default charset encodes s differently from UTF-8.
	 */
	public static String getHashedPasswordOld(String s)
	{
		cryptoMd5 cryptomd5 = new cryptoMd5();
		byte bytes[] = s.getBytes();
		cryptomd5.update(bytes, 0, bytes.length);
		return new String(cryptomd5.digest());
	}

	/**
	 * One-key select by role name; an unknown role throws 15072.
	 */
	public static syscatRoles getRole(String s) throws dbexcpException
	{
		syscatRoles syscatroles = new syscatRoles();
		syscatroles.putRoleName(s);
		if(syscatroles.selectRow(1))
		{
			return syscatroles;
		}
		else
		{
			Object args[] =
			{
				s
			};
			throw new dbexcpException(15072, args);
		}
	}

	/**
	 * Inherits getRole's 15072 exception.
	 */
	public static int getRoleId(String s) throws dbexcpException
	{
		syscatRoles syscatroles = getRole(s);
		return syscatroles.getRoleId();
	}

	/**
	 * Full scan by role id; an unknown id gives "", which isAuthIdRole relies on.
	 */
	public static String getRoleName(int i) throws dbexcpException
	{
		syscatRoles syscatroles = new syscatRoles();
		collxnVector collxnvector = syscatroles.selectRowArray(0);
		for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
			.hasMoreElements();)
		{
			syscatroles = (syscatRoles)enumerator.nextElement();
			if(syscatroles.getRoleId() == i)
				return syscatroles.getRoleName();
		}

		return "";
	}

	/**
	 * Treats an id as a role exactly when getRoleName finds a role row for it.
	 */
	public static boolean isAuthIdRole(int authId) throws dbexcpException
	{
		boolean flag = false;
		String s = getRoleName(authId);
		if(!s.equals(""))
			flag = true;
		return flag;
	}

	public static boolean isColInPrimaryKey(int tableId, int j)
		throws dbexcpException
	{
		getPrimaryKeyCols(tableId);
		// Linear search of the decoded key column ids; an empty array from a table with no type 1
		// index gives false.
		short keyIds[] = getPrimaryKeyIds(tableId);
		boolean flag = false;
		for(int k = 0; k < keyIds.length; k++)
		{
			if(keyIds[ k ] != j)
				continue;
			flag = true;
			break;
		}

		return flag;
	}

	/**
	 * Writes 1 for nullable and 0 otherwise, the inverse of isSysColNullable.
	 */
	public static void putNullByteInSysCol(syscatColumns syscatcolumns,
		boolean flag)
	{
		byte nullType = flag ? (byte)1 : (byte)0;
		syscatcolumns.putNullType(nullType);
	}

	/**
	 * Looks the name up as a user first, then as a role, and reports which through the isRole out
	 * parameter. A name present in both tables resolves to the user. A name in neither throws
	 * 15072, the same code as getRole.
	 */
	public static int getAuthId(String authIdName, dtBoolean isRole)
		throws dbexcpException
	{
		syscatUsers syscatusers = new syscatUsers();
		syscatusers.putUserName(authIdName);
		if(syscatusers.selectRow(1))
		{
			isRole.setBooleanValue(false);
			return syscatusers.getUserId();
		}
		syscatRoles syscatroles = new syscatRoles();
		syscatroles.putRoleName(authIdName);
		if(syscatroles.selectRow(1))
		{
			isRole.setBooleanValue(true);
			return syscatroles.getRoleId();
		}
		else
		{
			Object args[] =
			{
				authIdName
			};
			throw new dbexcpException(15072, args);
		}
	}

	/**
	 * Two-key select on grantee and role; null instead of an empty vector.
	 */
	public static collxnVector getPrivilegesRole(int j, int roleId)
		throws dbexcpException
	{
		syscatRolePrivileges syscatroleprivileges = new syscatRolePrivileges();
		syscatroleprivileges.putGranteeId(j);
		syscatroleprivileges.putRoleId(roleId);
		collxnVector collxnvector = syscatroleprivileges.selectRowArray(2);
		if(collxnvector.size() > 0)
			return collxnvector;
		else
			return null;
	}

	/**
	 * User ids 2 and 4 pass without touching the session. Any other user passes only when it is
	 * the current session's database owner or the role id is 5, so a current session must exist.
	 */
	public static boolean checkForDBA(int userId, int roleId)
		throws dbexcpException
	{
		if((userId == 2) || (userId == 4))
			return true;
		getSessionManager();
		return ((userId == sessionManager
			.getCurrentSession().getDBOwnerId()) || (roleId == 5));
	}

	/**
	 * Unlike checkForDBA, id 5 is accepted here as a plain authorization id, and ids 2 and 4 pass
	 * without a session lookup.
	 */
	public static boolean isAuthIdDBA(int authId) throws dbexcpException
	{
		if((authId == 2) || (authId == 4) || (authId == 5))
			return true;
		getSessionManager();
		return (authId == sessionManager
			.getCurrentSession().getDBOwnerId());
	}

	/**
	 * Resolves the schema owner by name through getSchema, which throws 15013 for most unknown
	 * names, then applies the id-based check.
	 */
	public static boolean checkIfSchemaOwner(String schemaName, int userId,
		int roleId, boolean grantsOnly) throws dbexcpException
	{
		syscatSchemata syscatschemata;
		int i;
		syscatschemata = getSchema(schemaName);
		i = syscatschemata.getOwnerId();
		return checkIfSchemaOwner(i, userId, roleId, grantsOnly);
	}

	/**
	 * True when the user owns the schema, the role owns it, or any role reachable from the role
	 * owns it; a roleId of -1 means no role. Example: role 20 was granted role 30 and schema owner
	 * is 30, so the scan of the reachable roles returns true.
	 */
	public static boolean checkIfSchemaOwner(int ownerId, int userId,
		int roleId, boolean grantsOnly) throws dbexcpException
	{
		if(userId == ownerId)
			return true;
		if(roleId != -1)
		{
			if(roleId == ownerId)
				return true;
			// With grantsOnly, the reachable list holds only roles granted with admin option.
			collxnVector rg_ids = new collxnVector();
			computeRolesGrantedToRole(rg_ids, roleId, grantsOnly);
			for(collxnIEnumerator elems = rg_ids.elements(); elems
				.hasMoreElements();)
			{
				Integer i = (Integer)elems.nextElement();
				if(i.intValue() == ownerId)
					return true;
			}

		}
		return false;
	}

	/**
	 * Depth-first walk over role grants whose grantee is roleId. Each granted role is appended
	 * when grantsOnly is false or the grant has admin option 1, and the walk always recurses into
	 * it. Example: R1 was granted R2 without admin option, and R2 was granted R3 with it;
	 * grantsOnly true gives [R3], false gives [R2, R3]. A role reached along two paths is appended
	 * twice.
	 */
	public static void computeRolesGrantedToRole(collxnVector rg_ids,
		int roleId, boolean grantsOnly) throws dbexcpException
	{
		syscatRolePrivileges syscatroleprivileges = new syscatRolePrivileges();
		syscatroleprivileges.putGranteeId(roleId);
		collxnVector collxnvector = syscatroleprivileges.selectRowArray(1);
		for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
			.hasMoreElements();)
		{
			syscatroleprivileges = (syscatRolePrivileges)enumerator
				.nextElement();
			int i = syscatroleprivileges.getRoleId();
			if(!grantsOnly
				|| syscatroleprivileges.getHasAdminOption() == 1)
				rg_ids.addElement(new Integer(i));
			computeRolesGrantedToRole(rg_ids, i, grantsOnly);
		}

	}

	/**
	 * Walks grants in the other direction: for each grant of roleId whose grantee is itself a
	 * role, it adds that grantee and recurses. User grantees are skipped because isAuthIdRole
	 * finds no role name for them. Every level rereads all role privilege rows.
	 */
	public static void computeRoleGranteesOfRole(collxnVector targets, int roleId)
		throws dbexcpException
	{
		syscatRolePrivileges syscatroleprivileges = new syscatRolePrivileges();
		collxnVector collxnvector = syscatroleprivileges.selectRowArray(0);
		for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
			.hasMoreElements();)
		{
			syscatroleprivileges = (syscatRolePrivileges)enumerator
				.nextElement();
			if(syscatroleprivileges.getRoleId() == roleId)
			{
				int i = syscatroleprivileges.getGranteeId();
				if(isAuthIdRole(i))
				{
					targets.addElement(new Integer(i));
					computeRoleGranteesOfRole(targets, i);
				}
			}
		}

	}

	/**
	 * Never returns normally: it always throws, 15001 when flag is false and 15080 when true. The
	 * arguments are the authorization name, the privilege word and a qualified object name.
	 * Example: s "U" on column C of table T in schema S1 gives "UPDATE" and "S1.T.C". When the
	 * table name is empty, the routine name is used, and getRoutineName throws 15023 if neither
	 * object exists.
	 */
	public static boolean raisePrivilegeViolation(int userId, int roleId,
		String s, int schemaId, int constrSchemaIdToDelete, int j,
		boolean flag) throws dbexcpException
	{
		String privilegeName = "?";
		String authName;
		// A userId of -1 means the check was made for a role, so the role name is reported
		// instead.
		if(userId != -1)
			authName = getUserName(userId);
		else
			authName = getRoleName(roleId);
		String schemaName = getSchemaName(schemaId);
		String objectName = getTableName(schemaId, constrSchemaIdToDelete);
		if(objectName.equals(""))
			objectName = getRoutineName(schemaId, constrSchemaIdToDelete);
		String columnSuffix = "";
		// A column id of -1 means a whole-object privilege, so no ".column" suffix is added.
		if(j != -1)
			columnSuffix = "." + getColumnName(constrSchemaIdToDelete, j);
		privilegeName = "?";
		// Maps the one-letter privilege code to a keyword; any letter not listed keeps "?".
		if(s.equals("S"))
			privilegeName = "SELECT";
		else
		if(s.equals("I"))
			privilegeName = "INSERT";
		else
		if(s.equals("U"))
			privilegeName = "UPDATE";
		else
		if(s.equals("D"))
			privilegeName = "DELETE";
		else
		if(s.equals("R"))
			privilegeName = "REFERENCES";
		else
		if(s.equals("T"))
			privilegeName = "TRIGGER";
		else
		if(s.equals("A"))
			privilegeName = "ANY";
		Object args[] =
		{
			authName, privilegeName, schemaName + "." + objectName + columnSuffix
		};
		if(!flag)
			throw new dbexcpException(15001, args);
		else
			throw new dbexcpException(15080, args);
	}

	/**
	 * Without flag, any matching privilege row suffices. With flag, at least one row must have
	 * is-grantable equal to 1.
	 */
	public static boolean checkIdForTablePriv(int j, int schemaId, String s,
		int encMode, boolean flag) throws dbexcpException
	{
		collxnVector collxnvector = getPrivilegesTable(j, schemaId, s, encMode);
		if(collxnvector != null)
		{
			if(!flag)
				return true;
			for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
				.hasMoreElements();)
			{
				syscatTablePrivileges syscattableprivileges = (syscatTablePrivileges)enumerator
					.nextElement();
				if(syscattableprivileges.getIsGrantable() == 1)
					return true;
			}

		}
		return false;
	}

	/**
	 * Tries grantee id 7 first, then the user, then the role, then each role reachable from it;
	 * the first success returns true. When raiseError is set, a failure throws through
	 * raisePrivilegeViolation; otherwise the method returns false.
	 */
	public static boolean checkForTablePriv(int j, int schemaId, String s,
		int userId, int roleId, boolean flag, boolean raiseError)
		throws dbexcpException
	{
		boolean found = false;
		found = checkIdForTablePriv(j, schemaId, s, 7, flag);
		if(found)
			return true;
		if(userId != -1)
		{
			found = checkIdForTablePriv(j, schemaId, s, userId, flag);
			if(found)
				return true;
		}
		if(roleId != -1)
		{
			// Role id 6 asking for "S" without grant option passes with no catalog lookup; the
			// same shortcut is applied to each reachable role below.
			if(roleId == 6 && s.equals("S") && !flag)
			{
				return true;
			}
			else
			{
				found = checkIdForTablePriv(j, schemaId, s, roleId, flag);
				if(found)
					return true;
				collxnVector collxnvector = new collxnVector();
				// Passing flag as grantsOnly means that, when a grant option is required, only
				// roles granted with admin option are tried.
				computeRolesGrantedToRole(collxnvector, roleId, flag);
				for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
					.hasMoreElements();)
				{
					int i = ((Integer)enumerator.nextElement())
						.intValue();
					if(i == 6 && s.equals("S") && !flag)
						return true;
					found = checkIdForTablePriv(j, schemaId, s, i, flag);
					if(found)
						return true;
				}

			}
		}
		// raisePrivilegeViolation always throws, so the return below is reached only when
		// raiseError is false, and then found is false.
		if(raiseError)
			raisePrivilegeViolation(userId, roleId, s, j, schemaId, -1, flag);
		return found;
	}

	/**
	 * Column counterpart of checkIdForTablePriv, keyed additionally on column id.
	 */
	public static boolean checkIdForColumnPriv(int j, int schemaId,
		int constrSchemaIdToDelete, String s, int encMode, boolean flag)
		throws dbexcpException
	{
		collxnVector collxnvector = getPrivilegesColumn(j, schemaId,
			constrSchemaIdToDelete, s, encMode);
		if(collxnvector != null)
		{
			if(!flag)
				return true;
			for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
				.hasMoreElements();)
			{
				syscatColumnPrivileges syscatcolumnprivileges = (syscatColumnPrivileges)enumerator
					.nextElement();
				if(syscatcolumnprivileges.getIsGrantable() == 1)
					return true;
			}

		}
		return false;
	}

	/**
	 * Same ladder as checkForTablePriv, including the role 6 shortcut for "S", but checks column
	 * privileges. On failure it passes the column id so the message gets a column suffix.
	 */
	public static boolean checkForColumnPriv(int j, int schemaId,
		int constrSchemaIdToDelete, String s, int userId, int roleId,
		boolean flag, boolean raiseError) throws dbexcpException
	{
		boolean found = false;
		found = checkIdForColumnPriv(j, schemaId, constrSchemaIdToDelete, s, 7
			, flag);
		if(found)
			return true;
		if(userId != -1)
		{
			found = checkIdForColumnPriv(j, schemaId, constrSchemaIdToDelete, s
				, userId, flag);
			if(found)
				return true;
		}
		if(roleId != -1)
		{
			if(roleId == 6 && s.equals("S") && !flag)
			{
				return true;
			}
			else
			{
				found = checkIdForColumnPriv(j, schemaId, constrSchemaIdToDelete
					, s, roleId, flag);
				if(found)
					return true;
				collxnVector collxnvector = new collxnVector();
				computeRolesGrantedToRole(collxnvector, roleId, flag);
				for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
					.hasMoreElements();)
				{
					int i = ((Integer)enumerator.nextElement())
						.intValue();
					if(i == 6 && s.equals("S") && !flag)
						return true;
					found = checkIdForColumnPriv(j, schemaId
						, constrSchemaIdToDelete, s, i, flag);
					if(found)
						return true;
				}

			}
		}
		if(raiseError)
			raisePrivilegeViolation(userId, roleId, s, j, schemaId
				, constrSchemaIdToDelete, flag);
		return found;
	}

	/**
	 * Routine counterpart of checkIdForTablePriv, using the grantable flag of routine privilege
	 * rows.
	 */
	public static boolean checkIdForRoutinePriv(int j, int schemaId, String s,
		int encMode, boolean flag) throws dbexcpException
	{
		collxnVector collxnvector = getPrivilegesRoutine(j, schemaId, s, encMode);
		if(collxnvector != null)
		{
			if(!flag)
				return true;
			for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
				.hasMoreElements();)
			{
				syscatRoutinePrivileges syscatroutineprivileges = (syscatRoutinePrivileges)enumerator
					.nextElement();
				if(syscatroutineprivileges.getIsGrantable() == 1)
					return true;
			}

		}
		return false;
	}

	/**
	 * Same ladder as checkForTablePriv, but with no role 6 shortcut; every candidate goes through
	 * the routine privilege table.
	 */
	public static boolean checkForRoutinePriv(int j, int schemaId, String s,
		int userId, int roleId, boolean flag, boolean raiseError)
		throws dbexcpException
	{
		boolean found = false;
		found = checkIdForRoutinePriv(j, schemaId, s, 7, flag);
		if(found)
			return true;
		if(userId != -1)
		{
			found = checkIdForRoutinePriv(j, schemaId, s, userId, flag);
			if(found)
				return true;
		}
		if(roleId != -1)
		{
			found = checkIdForRoutinePriv(j, schemaId, s, roleId, flag);
			if(found)
				return true;
			collxnVector collxnvector = new collxnVector();
			computeRolesGrantedToRole(collxnvector, roleId, flag);
			for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
				.hasMoreElements();)
			{
				int i = ((Integer)enumerator.nextElement()).intValue();
				found = checkIdForRoutinePriv(j, schemaId, s, i, flag);
				if(found)
					return true;
			}

		}
		if(raiseError)
			raisePrivilegeViolation(userId, roleId, s, j, schemaId, -1, flag);
		return found;
	}

	/**
	 * True when grantee j holds role roleId; with flag, one of the grants must carry admin option
	 * 1.
	 */
	public static boolean checkIdForRolePriv(int j, int roleId, boolean flag)
		throws dbexcpException
	{
		collxnVector collxnvector = getPrivilegesRole(j, roleId);
		if(collxnvector != null)
		{
			if(!flag)
				return true;
			for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
				.hasMoreElements();)
			{
				syscatRolePrivileges syscatroleprivileges = (syscatRolePrivileges)enumerator
					.nextElement();
				if(syscatroleprivileges.getHasAdminOption() == 1)
					return true;
			}

		}
		return false;
	}

	/**
	 * Decides whether the user or role may use role j. It passes when grantee 7 holds j, when the
	 * user holds j directly, or when j is among the roles reachable from roleId, filtered by admin
	 * option when flag is set. Failure with raiseError throws 15079, or 15081 with flag, naming
	 * the requester and role j.
	 */
	public static boolean checkForRolePriv(int userId, int roleId, int j,
		boolean flag, boolean raiseError) throws dbexcpException
	{
		boolean found = false;
		found = checkIdForRolePriv(7, j, flag);
		if(found)
			return true;
		if(userId != -1)
		{
			found = checkIdForRolePriv(userId, j, flag);
			if(found)
				return true;
		}
		if(roleId != -1)
		{
			collxnVector collxnvector = new collxnVector();
			computeRolesGrantedToRole(collxnvector, roleId, flag);
			for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
				.hasMoreElements();)
			{
				int i = ((Integer)enumerator.nextElement()).intValue();
				if(i == j)
				{
					return true;
				}
			}

		}
		if(raiseError)
		{
			String s = null;
			if(userId != -1)
				s = getUserName(userId);
			else
				s = getRoleName(roleId);
			Object args[] =
			{
				s, getRoleName(j)
			};
			if(!flag)
				throw new dbexcpException(15079, args);
			else
				throw new dbexcpException(15081, args);
		}
		return found;
	}

	/**
	 * Uses the current session's user and role. The condition groups as (reserved schema and user
	 * not 2) or (not DBA and not schema owner), since && binds tighter than ||. Example: user 2 on
	 * the reserved schema skips the first part and passes checkForDBA. A denial throws 15049 when
	 * flag is set and 15050 otherwise, so the method never returns false.
	 */
	public static boolean checkForCreateOrDropPriv(String s, String s1,
		boolean flag) throws dbexcpException
	{
		getSessionManager();
		session currentSession = sessionManager.getCurrentSession();
		int userId = currentSession.getUserId();
		int roleId = currentSession.getCurrentRoleId();
		if(s.equals("POINTBASE") && userId != 2
			|| !checkForDBA(userId, roleId)
			&& !checkIfSchemaOwner(s, userId, roleId, false))
		{
			String userName = currentSession.getUserName();
			Object args[] =
			{
				userName, s, s1
			};
			if(flag)
				throw new dbexcpException(15049, args);
			else
				throw new dbexcpException(15050, args);
		}
		else
		{
			return true;
		}
	}

	/**
	 * All rows of the temporary table catalog, with no key set.
	 */
	public static collxnIEnumerator getTempTables() throws dbexcpException
	{
		syscatTempTables syscattemptables = new syscatTempTables();
		return syscattemptables.selectRowArray(0).elements();
	}

	/**
	 * Returns the first index of type 1 on the table; null both when the table has no indexes and
	 * when none has that type.
	 */
	public static syscatIndexes getPrimaryKey(int tableId)
		throws dbexcpException
	{
		syscatIndexes query = new syscatIndexes();
		query.putTableId(tableId);
		collxnVector collxnvector = query.selectRowArray(1);
		if(collxnvector.size() > 0)
		{
			for(collxnIEnumerator enumerator = collxnvector.elements(); enumerator
				.hasMoreElements();)
			{
				syscatIndexes syscatindexes = (syscatIndexes)enumerator
					.nextElement();
				if(syscatindexes.getIndexType() == 1)
					return syscatindexes;
			}

			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * True as soon as any table in the catalog has replication status 1.
	 */
	public static boolean checkForPublishedTables() throws dbexcpException
	{
		syscatTables syscattables = new syscatTables();
		collxnIEnumerator enumerator = syscattables.selectRowArray(0)
			.elements();
		do
		{
			if(!enumerator.hasMoreElements())
				break;
			syscatTables table = (syscatTables)enumerator
				.nextElement();
			if(table.getReplicationStatus() == 1)
				return true;
		} while(true);
		return false;
	}

	/**
	 * Returns the index key rows themselves, not ids, for column j of the table;
	 * checkReferentialContraints reads their index ids.
	 */
	private static collxnVector getColumnIndexKeys(int tableId, int j)
		throws dbexcpException
	{
		collxnVector collxnvector = new collxnVector();
		syscatIndexKeys syscatindexkeys = new syscatIndexKeys();
		syscatindexkeys.putTableId(tableId);
		for(collxnIEnumerator enumerator = syscatindexkeys.selectRowArray(1)
			.elements(); enumerator.hasMoreElements();)
		{
			syscatIndexKeys indexKey = (syscatIndexKeys)enumerator
				.nextElement();
			if(indexKey.getColumnId() == j)
				collxnvector.addElement(indexKey);
		}

		return collxnvector;
	}

	/**
	 * Every referential constraint row, unkeyed; used for the scan of constraints that point at a
	 * table.
	 */
	private static collxnVector getReferentialConstraints()
		throws dbexcpException
	{
		syscatReferentialConstraints syscatreferentialconstraints = new syscatReferentialConstraints();
		return syscatreferentialconstraints.selectRowArray(0);
	}

	/**
	 * Constraints declared on one table, keyed on the constraint's own schema and table ids.
	 */
	private static collxnVector getReferentialConstraintsByTable(int schemaId,
		int constrSchemaIdToDelete) throws dbexcpException
	{
		syscatReferentialConstraints syscatreferentialconstraints = new syscatReferentialConstraints();
		syscatreferentialconstraints.putConstraintSchemaId(schemaId);
		syscatreferentialconstraints.putConstraintTableId(constrSchemaIdToDelete);
		return syscatreferentialconstraints.selectRowArray(2);
	}

	/**
	 * Pads the vector with null until it has position+1 slots, then stores the column at its
	 * position. Example: an empty vector and position 2 gets nulls at 0, 1 and 2, then slot 2 is
	 * set; a later position 0 only overwrites slot 0.
	 */
	private static void addColumnAtPosition(syscatColumns syscatcolumns,
		collxnVector collxnvector)
	{
		int i = syscatcolumns.getPosition();
		int j = collxnvector.size();
		// j starts at the current size and grows with it, so each null is appended at the end.
		for(; collxnvector.size() < i + 1; j++)
			collxnvector.insertElementAt(null, j);

		collxnvector.setElementAt(syscatcolumns, i);
	}

	private static sessionManager getSessionManager()
	{
		return sessionManager.getSessionManager();
	}

	/**
	 * Linear membership test; an empty array gives false.
	 */
	private static boolean containsIndexId(int j, int indexIds[])
	{
		boolean flag = false;
		for(int k = 0; k < indexIds.length; k++)
		{
			if(indexIds[ k ] != j)
				continue;
			flag = true;
			break;
		}

		return flag;
	}
}
