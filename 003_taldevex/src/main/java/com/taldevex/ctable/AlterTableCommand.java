package com.taldevex.ctable;

import com.taldevex.atable.AlterTableStatement;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.ConstraintSpec;
import com.taldevex.def.CheckConstraint;
import com.taldevex.def.ForeignKeyConstraint;
import com.taldevex.def.IndexDef;
import com.taldevex.def.OneByteType;
import com.taldevex.def.StatementPreparer;
import com.taldevex.def.TableDef;
import com.taldevex.def.TableReference;
import com.taldevex.def.TwoByteType;
import com.taldevex.def.TypeDescriptor;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.CompositeExpression;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.TypeCatalog;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysColumnEntry;

/**
 * postBind checks REFERENCES privileges, and resolveItems validates columns and constraints of a
 * CreateTableStatement.
 */
public class AlterTableCommand extends StatementPreparer
{

	/**
	 * prepare this prepar dstatement
	 * @param ctxt Prepare context
	 * @exception dbexcpException thrown if fails
	 */

    public void prepare(ParseContext ctxt) throws dbexcpException
    {
		super.prepare(ctxt);
    }

	/**
	 * check privileges for referenced tables
	 */

    protected void postBind(ParseContext ctxt) throws dbexcpException
    {
		CreateTableStatement compositeCmd;
		TableDef tableDef;
		RowHandle rowRef;
		IndexDef indexDef;
		boolean checked = false;

		// get the session

		currentSessionManager();
		// Max rows and fetch size are passed as the level and mode arguments of every privilege
		// check below.
		UserSession ses = sessionManager.getCurrentSession();
		int level = ses.getMaxRows();
		int opmode = ses.getFetchSize();

		// get the composite

		compositeCmd = (CreateTableStatement)ctxt.getCommand();
		// The context command must be a CreateTableStatement; otherwise the cast throws
		// ClassCastException.
		tableDef = compositeCmd.getTableDef();

		// check the qualified name

		TableReference qname = tableDef.getQualifiedName();

		// The name check runs before the deferred-mode return, so it happens in every mode.
		PasswordHasher.checkObjectExists(qname.getCorrelationName().getStringValue(),
					qname.getTableRef().getStringValue(), true);

		// In deferred mode, level 2 skips all reference checks. Other levels still check the table
		// type but skip privilege checks.
		if (PasswordHasher.isDeferredMode(level, opmode))
		{
			if (level == 2)
				return;
			else
				checked = true;
		}

		for (collxnIEnumerator enumerate = tableDef.getAttributes(); enumerate.hasMoreElements();)
		{
			ConstraintSpec cons = (ConstraintSpec)enumerate.nextElement();

			// go get the indexDef

			if (cons instanceof ForeignKeyConstraint)
			{
				// Privilege order is name-level, then table "R", then per-column "R". Column
				// checks run only if both earlier checks fail.
				rowRef = ((ForeignKeyConstraint)cons).getReference();

				// get def

				TableDef  ttd = rowRef.getTableDef();
				int     ttype = ttd.getTableType();
				String  tname = ttd.getQualifiedName().getCorrelationName().getStringValue();
				int     tid = ttd.getTableNumber();
				int     cid = ttd.getCatalogId();

				// check table type

				if (ttype == 2)
				{
					// A referenced table of type 2 is rejected, reporting user, "REFERENCES" and
					// schema.table.
					Object [] params = new Object[3];
					params[0] = ses.getUserName();
					params[1] = "REFERENCES";
					params[2] = tname+"."+ttd.getQualifiedName().getTableRef().getStringValue();

					throw new dbexcpException(15001,params);
				}

				// now check perms

				if (!checked && !PasswordHasher.checkPrivilegeByName(tname, level, opmode, false))
					if (!PasswordHasher.hasPrivilegeOn(tid, cid, "R", level, opmode, false, false))
					{
						// check all columns of this key

						if (((ForeignKeyConstraint)cons).getKeyColumnCount() < 1)
						{
							// map indices as defined

							indexDef = ttd.findPrimaryPath();

							// With no referenced columns listed, the columns of the primary path
							// or matching index are checked.
							if (indexDef == null)
								indexDef = findMatchingIndex(rowRef);

							// check columns

							for (int ix = 0; ix < indexDef.getColumnCount(); ix++)
								PasswordHasher.checkColumnPrivilege(tid, cid,
										indexDef.getColumnId(ix), "R", level, opmode, false, true);
						}
						else
						{
							collxnIEnumerator ecols;

							// check perms

							for (ecols = ((ForeignKeyConstraint)cons).getKeyColumnElements(); ecols.hasMoreElements();)
							{
								ColumnExpression colSpec = (ColumnExpression)ecols.nextElement();

								// check field

								PasswordHasher.checkColumnPrivilege(tid,
										cid,
										colSpec.getColumnId(),
										"R",
										 level,
										 opmode,
										 false,
										 true);
							}
						}
					}
			}
		}
    }

	/**
	 * resolve internal items
	 * @param ctxt Prepare context
	 * @exception dbexcpException thrown if fails
	 */

    protected void resolveItems(ParseContext ctxt) throws dbexcpException
    {
		TableDef tableDef;
		CreateTableStatement compositeCmd;

		// get

		compositeCmd = (CreateTableStatement)ctxt.getCommand();
		tableDef = ((TableDef)compositeCmd.getTableDef());

		// check defaults

		checkDefaultValues(tableDef);

		// check

		checkIdentityColumns(ctxt, tableDef.getColumnVector().elements());

		// Column names are confirmed to exist before resolveReferences looks them up by name.
		validateKeyColumns(tableDef);
		checkSinglePrimaryKey(tableDef.getAttributes(),tableDef.getColumns());

		// add reference if we can

		  resolveReferences(tableDef, tableDef.getAttributes(),tableDef.getColumns());
		checkExpressionColumns(tableDef,tableDef.getAttributes());
    }

	/**
	 * check defaults
	 * @param tableDef Entry to evaluate
	 * @throws dbexcpException thrown when error occurs
	 */

	protected void checkDefaultValues(TableDef tableDef) throws dbexcpException
	{
		collxnIEnumerator columns;
		ColumnDef column;

		// Stops at the first column for which hasDefault() is false, reporting its default string
		// and type name.
		columns = tableDef.getColumnVector().elements();

		while (columns.hasMoreElements())
		{
			column = (ColumnDef)(columns.nextElement());

			// check

			if (!column.hasDefault())
			{
				String [] params = new String[2];
				params[0] = column.getDefaultString();
				params[1] = TypeCatalog.getTypeName(column.getType2());

				throw new dbexcpException(78004, params);
			}
		}
	}

	/**
	 * clear flags set from constraint specs
	 * @param list Constraint to seach
	 * @param elements Elements to scan for enumeration
	 * @throws dbexcpException thrown when error occurs
	 */

	private void clearColumnFlags(collxnIEnumerator list, collxnIEnumerator elements)
		throws dbexcpException
	{
		// The columns are collected once, so each name is searched among all columns.
		collxnVector columns = new collxnVector();

		while (elements.hasMoreElements())
			columns.addElement(elements.nextElement());

		while (list.hasMoreElements())
		{
			String constraintName = (String)list.nextElement();
			collxnIEnumerator each = columns.elements();

			while (each.hasMoreElements())
			{
				ColumnDef column = (ColumnDef)each.nextElement();

				if (constraintName.equals(column.getName().getFirst().getStringValue()))
				{
					// a nullable key column must not default to NULL

					if (column.isNullable())
					{
						// A nullable key column with default "NULL" (any case) is rejected.
						// Otherwise it is made NOT NULL and the scan continues.
						if (column.getDefaultString().equalsIgnoreCase("NULL"))
						{
							Object [] params = new Object[1];
							params[0] = column.getName().getFirst().getStringValue();

							throw new dbexcpException(15044, params);
						}
						else
						{
							column.setNullable(false);
							continue;
						}
					}

					break;
				}
			}
		}
	}

	/**
	 * scan definitions for reference defs
	 * @param tableDef Table definition to scan
	 * @param list Scan items from constraint
	 * @param colList List of columns involved with constraint
	 * @throws dbexcpException thrown when error occurs
	 */

	void resolveReferences(TableDef tableDef,  collxnIEnumerator list, collxnIEnumerator colList)
		throws dbexcpException
	{
		boolean maybeReference = false;

		while (list.hasMoreElements())
		{
			ConstraintSpec constraint = (ConstraintSpec)list.nextElement();

			// only foreign keys

			if (constraint instanceof ForeignKeyConstraint)
			{
				maybeReference = true;

				// collect the key columns

				collxnIEnumerator fields = constraint.getColumnNames();
				// Local columns are collected in the order the constraint lists them, to pair with
				// referenced columns.
				collxnVector keyColumns = new collxnVector();

				// map in order

				while (fields.hasMoreElements())
				{
					String name = (String)fields.nextElement();
					ColumnDef column = tableDef.findColumn(name);

					keyColumns.addElement(column);
				}

				// check fields of referenced

				RowHandle rowRef = ((ForeignKeyConstraint)constraint).getReference();

				TypeDescriptor tdef = new TypeDescriptor();
				tdef.findByName(rowRef.getSchemaToken());

				// A missing referenced table raises 15009. The table is stored on the reference
				// before the type checks.
				TableDef refTable = TableDef.openByName(tdef, rowRef.getNameToken());

				if (refTable == null)
				{
					Object [] params = new Object[2];
					params[0] = rowRef.getSchemaToken().getStringValue();
					params[1] = rowRef.getNameToken().getStringValue();

					throw new dbexcpException(15009, params);
				}

				// remember the referenced table

				rowRef.setTableDef(refTable);

				if (refTable.getTableType() == 5)
				{
					Object [] params = new Object[2];
					params[0] = rowRef.getSchemaToken().getStringValue();
					params[1] = rowRef.getNameToken().getStringValue();

					throw new dbexcpException(15102, params);
				}

				if (refTable.getTableType() == 3)
				{
					Object [] params = new Object[2];
					params[0] = rowRef.getSchemaToken().getStringValue();
					params[1] = rowRef.getNameToken().getStringValue();

					throw new dbexcpException(15067, params);
				}

				// referenced columns

				collxnVector refColumns = new collxnVector();

				IndexDef def = null;

				// With no referenced columns listed, the primary path is used, falling back to
				// findMatchingIndex.
				if (((ForeignKeyConstraint)constraint).getKeyColumnCount() < 1)
				{
					def = rowRef.getTableDef().findPrimaryPath();

					if (def == null)
						def = findMatchingIndex(rowRef);

					for (int ix = 0; ix < def.getColumnCount(); ix++)
						refColumns.addElement(rowRef.getTableDef().findColumnById(def.getColumnId(ix)));

					// check if compatible

					checkColumnCompatibility(keyColumns, refColumns, constraint);
				}
				else
				{
					// Each listed column must exist in the referenced table; otherwise 15018 is
					// raised.
					int ix = 0;

					for (collxnIEnumerator elements = ((ForeignKeyConstraint)constraint).getKeyColumnElements();
							elements.hasMoreElements(); ix++)
					{
						ColumnExpression column = (ColumnExpression)elements.nextElement();
						ColumnDef ref = rowRef.getTableDef().findColumn(column.getColumnName().getStringValue());

						if (ref == null)
						{
							Object [] params = new Object[3];
							params[0] = column.getColumnName().getStringValue();
							params[1] = rowRef.getSchemaToken().getStringValue();
							params[2] = rowRef.getNameToken().getStringValue();

							throw new dbexcpException(15018, params);
						}

						refColumns.addElement(ref);
					}

					// check

					checkColumnCompatibility(keyColumns, refColumns, constraint);

					// map

					int [] ilist = new int[refColumns.size()];
					ix = 0;

					for (collxnIEnumerator ecols = refColumns.elements();
						ecols.hasMoreElements(); ix++)
					{
						ColumnDef column = (ColumnDef)ecols.nextElement();
						ilist[ix] = column.getObjectId();
					}

					// find the index on those columns

					def = rowRef.getTableDef().findAccessPath(ilist);
				}

				// In the unlisted branch def is never null here, because findMatchingIndex throws
				// instead. So 15017 comes only from findAccessPath.
				if (def == null)
				{
					Object [] params = new Object[2];

					params[0] = constraint.getNameToken().getStringValue();
					params[1] = rowRef.getNameToken().getStringValue();

					throw new dbexcpException(15017, params);
				}

				((ForeignKeyConstraint)constraint).setIndexSpec(def);
			}
		}
	}

	/**
	 * check key columns
	 * @param tableDef Entry to evaluate
	 * @throws dbexcpException thrown when error occurs
	 */

	private void validateKeyColumns(TableDef tableDef)throws dbexcpException
	{
		// Names are compared case-sensitively against the table's column names. An unknown name
		// raises 15051.
		collxnIEnumerator constraints = tableDef.getAttributes();

		// check columns

		while (constraints.hasMoreElements())
		{
			ConstraintSpec constraint = (ConstraintSpec)constraints.nextElement();

			for (collxnIEnumerator names = constraint.getColumnNames(); names.hasMoreElements();)
			{
				int okay = 0;

				// check def

				String columnName = (String)names.nextElement();
				collxnIEnumerator columns = tableDef.getColumns();

				while (columns.hasMoreElements() && okay == 0)
				{
					ColumnDef column = (ColumnDef)columns.nextElement();

					// check

					if (columnName.equals(column.getName().getFirst().getStringValue()))
						okay = 1;
				}

				// check status

				if (okay == 0)
				{
					Object [] params = new Object[1];
					params[0] = columnName;

					throw new dbexcpException(15051, params);
				}
			}
		}

		// check for duplicate columns

		constraints = tableDef.getAttributes();

		// A name repeated within one constraint, as in (A, A), raises 15052. The same column in
		// two different constraints is allowed.
		while (constraints.hasMoreElements())
		{
			ConstraintSpec constraint = (ConstraintSpec)constraints.nextElement();

			for (collxnIEnumerator names = constraint.getColumnNames(); names.hasMoreElements();)
			{
				// check columnName

				String columnName = (String)names.nextElement();
				collxnIEnumerator legend = tableDef.getAttributes();

				// check if we have more than one

				while (legend.hasMoreElements())
				{
					// Counting restarts for each constraint.
					int used = 0;
					ConstraintSpec cospec = (ConstraintSpec)legend.nextElement();

					// check

					for (collxnIEnumerator fields = cospec.getColumnNames(); fields.hasMoreElements();)
					{
						String item = (String)fields.nextElement();

						// check

						if (item.equals(columnName))
							used++;
					}

					// check usage

					if (used > 1)
					{
						Object [] params = new Object[1];
						params[0] = columnName;

						throw new dbexcpException(15052, params);
					}
				}
			}
		}
	}

    /**
     * check if only one unique item can be found
     * @param list List to check on
     * @param fields Fields to check on
     * @throws dbexcpException thrown if validatio of key columns fail
     */

    private void checkSinglePrimaryKey(collxnIEnumerator list, collxnIEnumerator fields) throws dbexcpException
	{
		// A second TwoByteType constraint raises 15015. Its columns are passed to
		// clearColumnFlags.
		boolean foundPrimary = false;

		while (list.hasMoreElements())
		{
			ConstraintSpec constraint = (ConstraintSpec)list.nextElement();

			// check

			if (constraint instanceof TwoByteType)
			{
				// check for only one

				if (foundPrimary)
					throw new dbexcpException(15015);

				// check

				foundPrimary = true;
				clearColumnFlags(constraint.getColumnNames(), fields);
			}
		}	
	}

    /**
     * scan for unique items
     * @param list List to check on
     * @param fields Fields to check on
     * @throws dbexcpException thrown if validatio of key columns fail
     */

    private void checkUniqueConstraints(collxnIEnumerator list, collxnIEnumerator fields) throws dbexcpException
	{
		boolean foundOne = false;

		while (list.hasMoreElements())
		{
			ConstraintSpec constraint = (ConstraintSpec)list.nextElement();

			// check

			if (constraint instanceof OneByteType)
				foundOne = true;
		}
	}

	/**
	 * check compatibility
	 * @param strings List to check on
	 * @param strings2 Fields to check on
	 * @param constraint constraint to use
	 * @throws dbexcpException thrown if validatio of key columns fail
	 */

	private void checkColumnCompatibility(collxnVector strings, collxnVector strings2, ConstraintSpec constraint)
		throws dbexcpException
	{
		// The counts must match. Two local and three referenced columns report "2" and "3" with
		// 15047.
		if (strings.size() != strings2.size())
		{
			String [] params = new String[3];
			params[0] = constraint.getNameToken().getStringValue();
			params[1] = Integer.toString(strings.size());
			params[2] = Integer.toString(strings2.size());

			throw new dbexcpException(15047, params);
		}

		collxnIEnumerator keys1 = strings.elements();
		collxnIEnumerator keys2 = strings2.elements();

		// Columns are compared pairwise in order. The first type mismatch reports both names.
		while (keys1.hasMoreElements())
		{
			ColumnDef column1 = (ColumnDef)keys1.nextElement();
			ColumnDef column2 = (ColumnDef)keys2.nextElement();

			// check if compatible

			if (!column1.isSameType(column2))
			{
				String [] params = new String[3];
				params[0] = constraint.getNameToken().getStringValue();
				params[1] = column1.getName().getFirst().getStringValue();
				params[2] = column2.getName().getFirst().getStringValue();

				throw new dbexcpException(15048, params);
			}
		}
	}

	/**
	 * find index
	 * @param rowRef event reference
	 * @return IndexDef index
	 * @throws dbexcpException thrown if validatio of key columns fail
	 */

	private IndexDef findMatchingIndex(RowHandle rowRef) throws dbexcpException
	{
		// Never returns null; raises 15058 when no match is found.
		IndexDef at = null;

		// get catalog definition

		collxnIEnumerator esessions = rowRef.getTableDef().getAccessPaths();
		int tableId =  PasswordHasher.lookupTableId(rowRef.getSchemaToken().getStringValue(),
															rowRef.getNameToken().getStringValue());
		collxnIEnumerator ecolumns = PasswordHasher.findColumnEntries(
			PasswordHasher.lookupSchemaId(rowRef.getSchemaToken().getStringValue()), tableId);

		// compare access paths with the catalog entries

		while (esessions.hasMoreElements() && ecolumns.hasMoreElements())
		{
			// Access paths and catalog columns advance together and stop when either runs out. The
			// first path whose index name equals the column name at the same position wins.
			SysColumnEntry column = (SysColumnEntry)ecolumns.nextElement();
			String name = column.getColumnName();
			IndexDef def = (IndexDef)esessions.nextElement();

			// check

			if (def.getIndexDef().getIndexName().equalsIgnoreCase(name))
			{
				at = def;
				break;
			}
		}

		// check if one was found

		if (at == null)
		{
			Object [] params = new Object[2];
			params[0] = rowRef.getSchemaToken().getStringValue();
			params[1] = rowRef.getNameToken().getStringValue();

			throw new dbexcpException(15058, params);
		}

		// return it

		return (at);
	}

	/**
	 * check that only one column is marked as identity, counting
	 * an existing one of an altered table
	 * @param ctxt Prepare context
	 * @param columns columns to check
	 * @throws dbexcpException thrown when more than one is found
	 */

	protected void checkIdentityColumns(ParseContext ctxt, collxnIEnumerator columns)
		throws dbexcpException
	{
		// For an alter statement, an existing identity column counts as found, so any new identity
		// column raises 10052.
		boolean found = false;

		if (ctxt.getCommand() instanceof AlterTableStatement)
			found = ((RowHandle)ctxt.getScope().getTableRefs().firstElement()).getIdentityColumnId() != -1;

		while (columns.hasMoreElements())
		{
			if (((ColumnDef)columns.nextElement()).isIdentity())
			{
				if (found)
					throw new dbexcpException(10052);

				found = true;
			}
		}
	}

	/**
	 * resolve expression columns
	 * @param tableDef Entry to evaluate
	 * @param list List of columns to check
	 * @throws dbexcpException thrown when error occurs
	 */

	void checkExpressionColumns(TableDef tableDef,collxnIEnumerator list)
		throws dbexcpException
	{
		boolean maybeReference = false;

		// Only constraints of kind 5 are examined.
		while (list.hasMoreElements())
		{
			ConstraintSpec constraint = (ConstraintSpec)list.nextElement();

			// only check constraints

			if (constraint.getKind() == 5)
			{
				// make sure all the fields are validated

				collxnIEnumerator fields = ((CheckConstraint)constraint).getExpressions().elements();

				while (fields.hasMoreElements())
				{
					Object obj = fields.nextElement();

					// check

					if (obj instanceof CompositeExpression)
					{
						// check all fields

						CompositeExpression composite = (CompositeExpression)obj;

						// Only ColumnExpression children directly under a top-level
						// CompositeExpression are looked up. Deeper or standalone column
						// expressions are not checked here.
						for (int childCount = 0; childCount < composite.childCount(); childCount++)
						{
							if (composite.childAt(childCount) instanceof ColumnExpression)
							{
								// get column

								ColumnExpression column =
									(ColumnExpression)composite.childAt(childCount);

								// check

								if (tableDef.findColumn(column.getColumnName().getStringValue()) == null)
								{
									Object [] params = new Object[3];
									params[0] = column.getColumnName().getStringValue();
									params[1] = tableDef.getQualifiedName().getCorrelationName().getStringValue();
									params[2] = tableDef.getQualifiedName().getTableRef().getStringValue();

									throw new dbexcpException(15018, params);
								}
							}
						}
					}
				}
			}
		}
	}
}
