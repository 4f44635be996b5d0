package com.taldevex.atable;

import com.taldevex.cindex.CreateIndexCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.SqlBatchExecutor;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.ConstraintSpec;
import com.taldevex.def.DefContextManager;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.TableDef;
import com.taldevex.def.TableRefBase;
import com.taldevex.def.TokenHolder;
import com.taldevex.dindex.DropIndexCommand;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.dtable.ConstraintDropper;
import com.taldevex.dtrigger.TriggerInvalidateCommand;
import com.taldevex.dview.DropViewCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnDefinition;
import com.taldevex.syscat.ColumnKeyList;
import com.taldevex.syscat.ColumnMeta;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysColumnEntry;
import com.taldevex.syscat.SysDependency;
import com.taldevex.syscat.SysIndexDef;
import com.taldevex.syscat.SysIndexEntry;
import com.taldevex.syscat.SysTableDef;
import com.taldevex.syscat.SysTableRef;
import com.taldevex.wal.LogPosition;

import java.text.MessageFormat;

/**
 * This command represents an ALTER TABLE command.
 */

public class AlterTableCommand extends com.taldevex.ctable.CreateTableCommand
{

	//-------------------------------------%%File Private Members%%------------------------------
	//Row handle of the table being altered.
	private RowHandle context;
	//It stores the column definitions of an add column definitions of an Alter
	// Table command.
	private collxnVector addedColumns;
	//It stores the names of the modified columns.
	private collxnVector modifiedColumns;
	//It stores the parsetokens of the dropped columns.
	private collxnVector droppedColumns;
	//The cascade flag specifies whether dependent views, table constraints,
	//indexes and triggers should be erased when a column is being modified or
	//dropped
	private boolean cascade;
	// It stores the rename table specification.
	private com.taldevex.def.TableRefBase renameSpec = null;

	/**
	 * Constructor for the AlterTableCommand.
	 */
	public AlterTableCommand() {
		// Cascade defaults to true, so dependent objects are removed unless setCascade(false) is
		// called.
		super();
		addedColumns = new collxnVector();
		modifiedColumns = new collxnVector();
		droppedColumns = new collxnVector();
		cascade = true;
	}

	/**
	 * This method adds a columndef to the list of ColumnDefs being added by
	 * this ALTER TABLE command.  It should be called by the parser when the
	 * ColumnDef is parsed.  For validation purpose, it also adds the column
	 * to the TableDef.
	 * 
	 * @param columnDef the column definition to add.
	 */
	public void addColumn(ColumnDef columnDef) throws dbexcpException
	{
		// The column goes both into addedColumns and into the TableDef, which is used only to
		// validate the column.
		addedColumns.addElement(columnDef);
		//For validation use, add the column to the tabledef here even though
		//we can't run this tabledef as is.
		getTableDef().addColumn(columnDef);
	}

	/**
	 * This method executes an ALTER TABLE statement.
	 * 
	 */
	public void execute() throws dbexcpException {
		// For checking partial updates.
		LogPosition stmtBegLSN = getTransaction().setStmtBeginLSN();
		// Any dbexcpException from the steps below undoes everything logged since stmtBegLSN,
		// catalog and row updates alike, and is then rethrown unchanged.
		try	{
			String tableName = getTableDef().getQualifiedName().getTableName().getStringValue();
			String schemaName = getSchemaName();
			SysTableDef table = PasswordHasher.findTable(schemaName, tableName);
			if (table == null)
				throw new dbexcpException(15009, new Object[] { schemaName, tableName });

			//Lock the table for this command
			this.context.getAccess().lock((byte) 5, getTransaction());
			//The ColumnDefs are parsed but not validated.
			this.context.validateDefinition(false);

			int dataTableScope = table.getScope();

			// Tables of scope 3 are rejected with 15066 before any catalog or row change is made.
			if (dataTableScope == 3)
			{
				throw new dbexcpException(15066);
			}

			// Evicts the cached definition before any change, so lookups made during this
			// statement read the catalog instead of a cached copy.
			DefContextManager.getCurrent().removeById (table.getTableId (),
				table.getPosition ());

			//Handle added columns, if any
			if (addedColumns.size() != 0) {
				// Added columns are processed before constraints, so constraint indexes below can
				// name the new columns.
				fillNewColumnDefaults(schemaName, table, addedColumns.elements());
			}

			//Handle added/modified constraints, if any
			if (getTableDef().getAttributes().hasMoreElements()) {
				// Re-create constraint indexes on new columns
				createConstraintIndexes(getTableDef());
				// Runs after createConstraintIndexes, so the backing indexes already exist when
				// the constraints are recorded.
				addConstraints(getTableDef());
			}

			//Handle modified columns, if any
			if (modifiedColumns.size() != 0) {
				nullifyDroppedColumns(schemaName, table, modifiedColumns, cascade);
			}

			//Handle dropped columns, if any
			if (droppedColumns.size() != 0) {
				dropColumnConstraints (table, droppedColumns, cascade);
			}

			// Handle a RENAME TABLE
			if (renameSpec != null)
			{
				renameTable(table);

			}

			//update table's modTime
			table.setDefaultValue(
				DateTimeValue.currentTimestamp());

			//update the record in the system catalog
			table.update();

			// Evicted again after the catalog update, so the next reader loads the definition with
			// the new columns, name and modification time.
			DefContextManager.getCurrent().removeById (table.getTableId (),
				table.getPosition ());

			getTransaction().setAlterFlag(true);
		}
		catch(dbexcpException e) {
			// Rollback the effect of partial updates
			RecoveryManager.getInstance().undoTo(stmtBegLSN);
			throw e;
		}
	}

	/**
	 * Get the list of columns added in this ALTER TABLE statement.
	 * 
	 * @return collxnVector of ColumnDef objects representing the
	 * columns added.
	 */
	public collxnVector getTableName() {
		return this.addedColumns;
	}

	/**
	 * Get the list of modified columns in this ALTER TABLE statement.
	 * 
	 * @return collxnVector of QualifiedName objects representing the
	 * name of the columns modified.
	 */
	public collxnVector getSession() {
		return this.modifiedColumns;
	}

	/**
	 * Get the list of dropped columns in this ALTER TABLE statement.
	 * 
	 * @return collxnVector of parseToken objects representing the
	 * name of the columns dropped.
	 */
	public collxnVector grantSystemPrivileges() {
		return this.droppedColumns;
	}

	/**
	 * Get the row handle representing the table being altered.
	 *
	 * @return the row handle
	 */
	public RowHandle getContext() {
		return this.context;
	}

	/**
	 * Get the schema name of the table, defaulting to the schema of the
	 * current session.
	 */
	public String getSchemaName() throws dbexcpException {
		String schemaName = getTableDef().getQualifiedName().getSchemaName().getStringValue();
		if (schemaName == null) {
			schemaName = getSession2().getCurrentSession().getSchemaName();
		}
		return schemaName;
	}

	/**
	 * Get the rename Tabledef Specification.
	 */
	TableRefBase getRenameSpec() {
		return renameSpec;
	}

	/**
	 * Set the cascade flag.
	 */
	public void setCascade(boolean cascade) {
		this.cascade = cascade;
	}

	/**
	 * Add a column to be modified.
	 */
	public void addModifiedColumn(QualifiedName col) {
		this.modifiedColumns.addElement(col);
	}

	/**
	 * Add a column to be dropped.
	 */
	public void addDroppedColumn(parseToken col) {
		this.droppedColumns.addElement(col);
	}

	/**
	 * Set the context for this command.
	 */
	public void setContext(RowHandle context) {
		this.context = context;
	}

	/*
	 *	Set the rename TableDef Specification.
	 */
	void setRenameSpec(TableRefBase renameSpec) {
		this.renameSpec = renameSpec;
	}

	/**
	 * Perform additional work necesary to add a column with a default
	 * value to the specified table. In particular, we need
	 * to mark each row with the default value.
	 * This is likely to no-op if the table is empty.
	 *
	 * @param schemaName
	 * @param table
	 * @param columns collxnIEnumerator over the new columns
	 */
	private void fillNewColumnDefaults(String schemaName, SysTableDef table, collxnIEnumerator columns) throws dbexcpException
	{
		// get the number of the last column being added
		collxnVector refKeys = PasswordHasher.getColumns(table.getPosition());
		// New columns are numbered after the last existing column id; if that id is 4, the first
		// added column gets 5 and the next 6.
		int colCount = ((SysIndexDef) refKeys.lastElement()).getColumnId() + 1;

		while (columns.hasMoreElements())
		{
			ColumnDef col = (ColumnDef)columns.nextElement();
			col.setPosition(colCount);
			// if we're dealing with a heap add up the column's size to current rowsize
			// to make sure new rowsize is not greater than pagesize -50.
			if (this.context.getTableInfo().getAccessMethod() == 2)
			{
				// Identity columns cannot be added to access method 2 tables.
				if (col.isIdentity())
				{
					throw new dbexcpException(15107);
				}
				else
				{
					// Row size check for access method 2: storage size + 2 + current row length +
					// 4. A column of size 100 on a row of length 3000 gives 3106.
					long newRowSize = col.getStorageSize() + 2L + this.context.getTableInfo().computeRowLength() + 4L;
					int userpagesize = this.context.getTableInfo().getPageSize();
					int pagesize_use;
					// A positive table page size is in kilobytes (8 gives 8192). Otherwise the
					// database page size is used as is.
					if (userpagesize > 0) pagesize_use = userpagesize * 1024;
					else pagesize_use  = sessionManager.getCurrentDatabase().getDatabaseIniParams().getDatabasePageSize();

					if (newRowSize > pagesize_use - 50)
					{
						Object params[] = new Object[5];
						params[0] = this.context.getTableName().getStringValue();
						params[1] = this.context.getNameToken().getStringValue();
						params[2] = this.context.getNameToken().getStringValue();
						params[3] = new Integer(pagesize_use).toString();
						// Reports how far the row exceeds the limit; with 8192-byte pages the
						// limit is 8142, so a row of 8200 reports 58.
						params[4] = new Long(newRowSize - (pagesize_use - 50)).toString();
						throw new dbexcpException(10059, params);
					}
				}
			}

			// Throw Exception when we have a column whose nullability is false and it does not
			// have a non null default value specified.
			if (!col.isNullable() && col.getDefaultValue().getStringValue().equalsIgnoreCase("null"))
				throw new dbexcpException(25016);

			SysIndexDef sysColumn = buildColumnDef(table.getName(), table.getPosition(), col, colCount);
			if (!sysColumn.isValid())
			{
				Object pars[] = new Object[3];
				pars[0] = schemaName;
				pars[1] = table.getName();
				pars[2] = sysColumn.getName();
				throw new dbexcpException(15019,pars);
			}

			// If column not nullable mark current rows
			if (!col.isNullable() && table.getSeqNo() != 2)
			{
				if (col.isIdentity())
				{
					createSegment(table.getScale(), context);
					// Run the update as the internal administrator and
					// restore the session's user afterwards.
					String tempRole 	= null;
					int	   tempSession 	= 0;
					try
					{
						tempRole 	= this.getSession2().getCurrentSession().getUserName();
						tempSession = this.getSession2().getCurrentSession().getUserLevel();
						// The UPDATE runs as the internal administrator; the finally block
						// restores the saved user name and level only when a non-null user name
						// was saved.
						this.getSession2().getCurrentSession().setUserName("INTERNAL_SYSTEM_ADMINISTRATOR");
						this.getSession2().getCurrentSession().setUserLevel(2);
						StringBuffer sb = new StringBuffer(100);

						String autoGenColumnName = sysColumn.getName();
						// Schema, table and column are double-quoted with embedded double quotes
						// doubled, so names containing quotes stay one identifier.
						sb.append("UPDATE \"");
						sb.append(doubleQuoteChar(schemaName, '"'));
						sb.append("\".\"");
						sb.append(doubleQuoteChar(table.getName(), '"'));
						sb.append("\" SET \"");
						sb.append(doubleQuoteChar(autoGenColumnName, '"'));
						sb.append("\" = ?");
						String sqlStatement = sb.toString();
						SqlBatchExecutor bulkExec = new SqlBatchExecutor();
						collxnVector vtr = new collxnVector();
						bulkExec.bulkInsert(this.getSession2().getCurrentSession(), sqlStatement, vtr.elements());
					}
					finally
					{
						if (tempRole != null)
						{
							this.getSession2().getCurrentSession().setUserName(tempRole);
							this.getSession2().getCurrentSession().setUserLevel(tempSession);

						}
					}
				}
				else
				{
					int dataType = col.getType2();
					// Statement Text...
					String statement ="";
					statement="UPDATE \"" + doubleQuoteChar(schemaName, '"') + "\".\"" + doubleQuoteChar(table.getName(), '"') + "\"" + " SET \"" + doubleQuoteChar(sysColumn.getName(), '"') + "\" = ";
					// For data types 1, 12, 40 and 124 the default is written as a quoted literal
					// with single quotes doubled, e.g. O'Brien becomes 'O''Brien'. Other types
					// insert the default text verbatim.
					if (dataType == 1 || dataType == 12 ||
						dataType == 40 || dataType == 124
						)
					{
						statement = statement + "'" + doubleQuoteChar(col.getDefaultValue().getStringValue(), '\'') + "'";
					}
					else
						statement = statement +col.getDefaultValue().getStringValue();
					SqlBatchExecutor bulkExec = new SqlBatchExecutor();
					collxnVector vtr = new collxnVector();
					bulkExec.bulkInsert(this.getSession2().getCurrentSession(), statement, vtr.elements());
				}
			}
			// increment colCount
			colCount++;
		}
	}  //end fillNewColumnDefaults()

	/**
	 * Nullify values of a column that is being modified.
	 *
	 * @param schema the schema the table lives in
	 * @param table the table containing the modified columns
	 * @param cols the modified columns
	 * @param cascade the cascade flag
	 */
	private void nullifyDroppedColumns (String schema, SysTableDef table,
		collxnVector cols, boolean cascade)
		throws dbexcpException
	{
		ConstraintDropper cu = new ConstraintDropper();

		collxnIEnumerator en = cols.elements();
		// Modifying any column is rejected with 15106 when getSeqNo() is 2; an empty list skips
		// this check.
		if (en.hasMoreElements() && table.getSeqNo () == 2)
			throw new dbexcpException (15106);

		while (en.hasMoreElements())
		{
			String col = null;

			col = ((QualifiedName)en.nextElement()).getName()
				.getStringValue();

			// Look up the column definition.
			SysIndexDef colDef = PasswordHasher.findColumn
				(table.getPosition(), col);

			DropViewCommand.dropDependentViews (table.getTableId (),
				table.getPosition (), colDef.getColumnNumber (), cascade);

			collxnIEnumerator refKeys = null;

			// See if it's being used in db level constraints - PRI,
			// UNI, etc.
			refKeys = PasswordHasher.getColumnConstraints (table.getTableId (),
				table.getPosition (), colDef.getColumnNumber ());

			while (refKeys.hasMoreElements())
			{
				SysColumnEntry colRef = (SysColumnEntry)refKeys.nextElement();

				// Without cascade only check constraints may be dropped.
				if (!colRef.getTypeName().equalsIgnoreCase ("C") &&
					cascade == false)
					throw new dbexcpException (15002, new Object[] { col });

				cu.dropConstraint (table, colRef.getColumnName(),
					colRef.getOrdinal(), colRef.getTypeName(),
					cascade);
			}

			// See if the column is part of an index definition (in
			// which case we drop the index).
			refKeys = PasswordHasher.getColumnIndexes
				(table.getPosition(), colDef.getColumnNumber());
			// Without cascade, any index on the column fails the statement before an index is
			// dropped; with cascade every such index is dropped.
			if (refKeys.hasMoreElements() && cascade == false)
				throw new dbexcpException (15090,
					new Object[] { col });

			while (refKeys.hasMoreElements())
			{
				int indexID = ((Integer)refKeys.nextElement()).
					intValue();
				DropIndexCommand.dropIndex
					(table.getPosition(), indexID);
			}

			// See if there's a trigger on the column.
			refKeys = PasswordHasher.getColumnTriggers
				(table.getPosition(), colDef.getColumnNumber());
			// Triggers on the column are not dropped, only invalidated, and only when cascade is
			// set.
			if (refKeys.hasMoreElements() && cascade == false)
				throw new dbexcpException (15094, new Object[] { col });

			if (refKeys.hasMoreElements())
			{
				TriggerInvalidateCommand trigCmd =
					new TriggerInvalidateCommand();

				// Invalidate corresponding triggers.
				while (refKeys.hasMoreElements())
				{
					ColumnMeta colMeta = (ColumnMeta)
						refKeys.nextElement();

					trigCmd.invalidateById (
						colMeta.getOwnerId(), colMeta.getRefId());
				}
			}

			// Now actually null out the column's data and change
			// some metadata.
			colDef.setNullability ((byte)1);
			colDef.setDefaultValue ("NULL");
			colDef.update ();

			String command = "UPDATE \"" + doubleQuoteChar(schema, '"') + "\".\"" +
				doubleQuoteChar(table.getName(), '"') + "\" SET \"" + doubleQuoteChar(col, '"') + "\" = null";

			SqlBatchExecutor bulkExec = new SqlBatchExecutor();
			collxnVector vtr = new collxnVector();
			bulkExec.bulkInsert(this.getSession2().getCurrentSession(), command, vtr.elements());
			cu.dropColumn (table, col);
		}
	}

	/**
	 * Drop constraints that are on deleted columns.
	 *
	 * @param table the table containing the dropped columns
	 * @param cols the dropped columns
	 * @param cascade the cascase flag
	 */
	private void dropColumnConstraints (SysTableDef table, collxnVector cols,
		boolean cascade)
		throws dbexcpException
	{
		ConstraintDropper cu = new ConstraintDropper();

		collxnIEnumerator en;
		for (en = cols.elements (); en.hasMoreElements(); ) {

			String col = null;

			col = ((parseToken)en.nextElement()).getStringValue();

			SysColumnEntry sysColumnEntry = PasswordHasher.findConstraint
				(table.getTableId (), table.getPosition (), col);

			int position = sysColumnEntry.getOrdinal ();
			String type = sysColumnEntry.getTypeName ();

			// A primary key (type "P") cannot be dropped from an access method 2 table.
			if (type.equalsIgnoreCase ("P") &&
				this.context.getTableInfo().getAccessMethod() == 2)
			{
				throw new dbexcpException (15105);
			}

			cu.dropConstraint (table, col, position, type, cascade);
		}
	}

	/**
	 * Handle an ALTER TABLE ... RENAME.
	 */
	private void renameTable(SysTableDef table) throws dbexcpException
	{
		/*
		 * Ensure a qualification to the Table is consistent.
		 */
       if( renameSpec.getCorrelationName().getStringValue() != null && !this.context.getTableName().getStringValue().equals(renameSpec.getCorrelationName().getStringValue() ))
	    	throw new dbexcpException(15100, renameSpec.getCorrelationName().getStringValue());


		/*
		 * Ensure there is no such table in the context schema.
		 */
		String tableName = renameSpec.getTableName().getStringValue();
		// Does Table Namespace contain this new Table name?
		if (PasswordHasher.findTableInSchema(this.context.getTableInfo().getTableNumber(), tableName) != null){
			throw new dbexcpException(15101, tableName);
		}

		/*
		 * Any dependency entry of level zero on this table
		 * blocks the rename.
		 */
		SysDependency adjDef = new SysDependency ();
		// Every level-0 dependency on this table, matched by id and position, is listed as
		// "schema.table" separated by ", ". The list starts with a space, e.g. " S.V1, S.V2", and
		// is raised as 15099.
		collxnVector lvlDeps = adjDef.getByLevel (0);

		collxnIEnumerator en;
		String message = null;
		for(en = lvlDeps.elements(); en.hasMoreElements(); ) {
			SysDependency adjEntry = (SysDependency)en.nextElement();
			if (adjEntry.getReferencedTableId() == table.getTableId() &&
				adjEntry.getReferencedPosition() == table.getPosition()) {
				message = (message == null) ? " " : message + ", ";
				message += PasswordHasher.getSchemaName (adjEntry.getDependentSchemaId()) +
					"." + PasswordHasher.findTableById (adjEntry.getDependentSchemaId(),
					adjEntry.getDependentObjectId()).getName();
			}
		}
		if (message != null) throw new dbexcpException (15099, message);

		/*
		 * Any trigger on this table also blocks the rename.
		 */
		collxnIEnumerator constraints = PasswordHasher.getTableTriggers
			(table.getPosition());
		message = null;
		// Any trigger on the table blocks the rename; all trigger names go into one 15094 message.
		while (constraints.hasMoreElements())
		{
			message = (message == null) ? " " : message + ", ";
			message += ((ColumnDefinition)constraints.nextElement()).getColumnName();

		}
		if (message != null) throw new dbexcpException (15094, message);

 		/*
 		 * Start renaming.
		 */
		// Change table name (keeping the same ID).
		table.setStatus (-1);
		table.setName(renameSpec.getTableName().getStringValue());
		table.save();

		// Also rename Constraints on this Table.
		en=PasswordHasher.getConstraints(table.getTableId(),table.getPosition()).elements();
		// Constraints owned by this table are renamed after the table, so their system-generated
		// names follow the new table name.
		while (en.hasMoreElements()) renameConstraint(table.getPosition(),
			(SysColumnEntry) en.nextElement());

		// Rename constraints of indexes on this table.
		SysIndexEntry sysIndexEntry = new SysIndexEntry();
		for (sysIndexEntry.open (); sysIndexEntry.next (); )
		{
			if (sysIndexEntry.getKeyCount() == table.getPosition())
			{
				renameConstraint(sysIndexEntry.getTableId(), PasswordHasher.findConstraintById
					(sysIndexEntry.getIndexId(),sysIndexEntry.getTableId(),
					sysIndexEntry.getColumnId()));
			}
		}
    }

    /**
     * Rename a dependent constraint involving this table's name
     */
    private void renameConstraint(int keyCount, SysColumnEntry sysCols) throws dbexcpException
    {
    	// findObjectId returns null for names without "_SYSTEMNAMEDCONSTRAINT_", so user-named
    	// constraints keep their names.
    	String newName = this.findObjectId(sysCols.getColumnName(),
    		context.getNameToken().getStringValue(), renameSpec.getTableName().getStringValue());

		if (newName != null)
		{
			// Also rename the matching catalog entry, if any.
  			SysTableRef sysColName;

			// The catalog entry with the same name under keyCount is renamed first, keeping it
			// matched to the constraint.
			if ((sysColName = PasswordHasher.findTableRef(keyCount, sysCols.getColumnName())) != null)
			{
				sysColName.setStatus( -1);
				sysColName.setName(newName);
				sysColName.save();
			}

			// Rename the constraint itself (keeping the same ID).
 			sysCols.setStatus( -1);
			sysCols.setColumnName(newName);
			sysCols.save();
		}
    }

    /**
     * Find the new system-generated Object ID that may depend on the existing table name
     */
    private String findObjectId(String name, String prevTableName, String newTableName)
    {
    	String result = null;
    	// Renaming ORDERS to SALES: "ORDERS_SYSTEMNAMEDCONSTRAINT_PK" becomes
    	// "SALES_SYSTEMNAMEDCONSTRAINT_PK" by swapping the leading table name. A foreign key name
    	// not starting with "ORDERS_", such as "ITEMS_SYSTEMNAMEDCONSTRAINT_FOREIGNKEY_ORDERS_1",
    	// has its first "_ORDERS_" replaced, giving "..._FOREIGNKEY_SALES_1".
    	if (name.indexOf("_SYSTEMNAMEDCONSTRAINT_") != -1)
    	{
	    	if (name.indexOf("_FOREIGNKEY_") != -1 &&
	    		name.indexOf(prevTableName+"_")!=0)
	    	{
				// This is a FKey that may point to prevTableName
				String pattern = "_" + prevTableName +"_";
				int position = name.indexOf(pattern);
				String prefix = name.substring(0, position);
				String suffix = name.substring(position + pattern.length());
				result = prefix + "_" + newTableName +"_" +  suffix;
	    	}
	    	else
	    	{
				// Table name is a prefix to the constraint name.
	    		result =
					newTableName +
					name.substring(prevTableName.length());
	    	}
    	}
		return result;
    }
    /**
     * This iCommand is for ALTER TABLE SQL statement.
     *
     */
    public int getCommandId() {
		return 5;
    }

	/**
	 * Table id of the altered table, used when looking for an existing index.
	 */
    private int getPageSize() {
		return this.context.getTableInfo().getTableId();
    }

	/**
	 * Double every occurrence of the given quote character so the text
	 * can be placed between two such quote characters in a statement.
	 */
	private static String doubleQuoteChar(String text, char quote) {
		// Null or quote-free text is returned as is; otherwise each quote is doubled, so a"b
		// becomes a""b.
		if (text == null || text.indexOf(quote) == -1)
			return text;
		StringBuffer sb = new StringBuffer(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == quote)
				sb.append(quote);
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Get the sessionManager.
	 * 
	 * @return the session
	 */
    private sessionManager getSession2() {
		return sessionManager.getSessionManager();
    }

    /**
     * Create indexes needed to support constraints defined on the table
     */
    private void createConstraintIndexes(TableDef tableDef)
		throws dbexcpException
    {
		// Get key constraint on this table, if any.
		collxnIEnumerator constraints = tableDef.getAttributes();
		// MessageFormat placeholders: {0} index kind, {1} constraint name, {2} schema, {3} table,
		// {4} column list.
		String sql = "Create {0} Index  from Constraint {1} on {2}.{3} ( {4} ) ";

		// for return
		String strValue = "\"";
		int nom = -1;;
		while (constraints.hasMoreElements())
		{
			String strColumns = "";
			ConstraintSpec conSpec = (ConstraintSpec)constraints.nextElement();
			// Build key columns for index statement if it is a key type constraint
			if ( (conSpec).isKeyType())
			{
				collxnIEnumerator colNames = conSpec.getColumnNames();

				ColumnKeyList columns = new ColumnKeyList ();

				// pos records each column's order within the key, starting at 0.
				short pos = 0;
				while (colNames.hasMoreElements())
				{
					if (pos > 0)
						strColumns += ", ";
					String cn = (String) colNames.nextElement();
					strColumns += strValue+cn+strValue;

					nom = PasswordHasher.getColumnId (tableDef.getCatalogId (), cn);
					columns.addEntry ((short)nom, (byte) 1, pos++);
				}

				// Create a system generated index
				String indexType ="";
				int keyType = -1;
				if (conSpec.getKind() == 1)
				{
					indexType = "unique";
					keyType = 2;
				}
				else if (conSpec.getKind() ==  2)
				{
					// A primary key needs a table whose access method is not 2; 15104 is raised
					// before any index is built.
					if (this.context.getTableInfo().getAccessMethod() == 2)
					{
						// table must be Btree
						throw new dbexcpException(15104);
					} // Create a system generated index
					indexType = "primary";
					keyType = 1;
				}
				else
				{
						keyType = 4;
				}
				String sqlStatement = MessageFormat.format(sql, new String[] {indexType, strValue+conSpec.getNameToken().getStringValue()+strValue, strValue+doubleQuoteChar(getSchemaName(), '"')+strValue, strValue+tableDef.getQualifiedName().getTableName().getStringValue()+strValue, strColumns});

				// Append the index page size, if one was given.
				if (conSpec.getState() > 0)
				{
					sqlStatement += " index pagesize " + conSpec.getState();
				}

				String constraintName;


				// If an index with the same key columns and key type already exists, it is dropped
				// through createIndex before the new index statement runs.
				constraintName = CreateIndexCommand.findExistingIndex(this.context.getTableInfo().getTableNumber(), this.getPageSize(), columns, keyType, true);

				if (constraintName != null)
				{
					// An index already exists for this key.
					this.createIndex (this.context.getTableName(), this.context.getNameToken(), constraintName);
				}

				SqlBatchExecutor.executeAll(new String[] {sqlStatement});
			}
		}  // while constraints
    }  // createConstraintIndexes()

    /**
     * Executes a DropIndexCommand for schema.table.indexName.
     */
    private void createIndex(parseToken schemaName, parseToken tableName, String indexName) throws dbexcpException
    {
		TokenHolder indexSpec = new TokenHolder();
		indexSpec.setSchemaName(schemaName);
		indexSpec.setTableName(tableName);
		indexSpec.setToken(new parseToken (indexName));
		DropIndexCommand dropIndex = new DropIndexCommand();
		dropIndex.setIndexSpec(indexSpec);
		dropIndex.execute();
    }
}
