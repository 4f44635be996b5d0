package com.taldevex.def;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDML;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.command.commandInterface;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.delete.deleteCommand;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expPseudoColumn;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumnPrivileges;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;
import com.taldevex.tcheck.tcheckContainerCollection;
import com.taldevex.transxn.transxnManager;
import com.taldevex.update.updateCommand;
import com.taldevex.view.viewComposer;

/**
	<h3>defBase</h3>
	<P>
	The defBase class is a generic class for the various 
	queryCommand objects for resolving referencing information 
	for views, subqueries, parity query block, etc.
*/
public class defBase implements defInterface, dbexcpConstants
{

	/**
		The  compileContext object.
	*/
	private compileContext m_CompileContext;

	/**
		defArea to use. 
	*/
	private defArea m_DefArea;

	/**
		The collxnHashtable object.
		key -> column and table; value -> defColumn
	*/		
	protected collxnHashtable m_ColTabToColDef = new collxnHashtable();

	/**
		The table to store defSchema objects.
		key -> SchemaName; value -> defSchema
	*/		
	private collxnHashtable m_SchemaNameToDef = new collxnHashtable();

	/**
		The queryCommand object.
	*/		
	private commandInterface m_CommandType;

	/**
		The refTable object to hold a reference to the target table
		for delete, insert, update within a subquery. 
	*/		
	private refTable m_RefTargetTable = null;

	/**
		Flag to determine if a subquery references an outer query. 
	*/		
	private boolean m_SeenCorrelatedRefFlag = false;

	/**
		viewComposer object to redefine a view from constituent
		objects.
	*/
	private viewComposer m_ViewComposer = null;

	/**
		Flag used to mark the state of the define code when called
		from the view composer.
	*/
	private boolean m_DefiningView = false;

	/** 
		Hold the grant option of the table privileges 
	*/	
	private boolean m_HasGrantOption = false;

	/** Is the view or a component view with no check option or
		with local option. 
	*/	
	private boolean m_CascadedCheckOption = false;

	/**
		Resolves the definitions of the tables, columns and routines
		referenced by the current query block.
		@param compileContext The compile context
		@throws dbexcpException If a definition cannot be resolved
	*/
	public void define(compileContext compileContext)
		throws dbexcpException
	{
		// Reset per call because this object can be reused, so a correlated flag or target table
		// from a previous block must not leak in.
		m_SeenCorrelatedRefFlag = false;
		m_CompileContext = compileContext;
		m_CommandType = getCommand();
		m_RefTargetTable = null;

		qexpQueryBlock queryBlock = compileContext.getCurrentQueryBlock();
		boolean isSubquery = false;
		boolean isInsert = false;
		if (queryBlock == null)
			m_DefArea = compileContext.getDefArea();
		else
		{
			m_DefArea = queryBlock.getDefArea();
			if (queryBlock.getParent() != null)
				isSubquery = true;
			if (m_CommandType.getCommandId() == commandConstants.INSERT)
				isInsert = true;

			// The target table of an insert, or of a delete or update
			// within a subquery, may not be referenced again
			if (m_RefTargetTable == null && (isInsert
				|| isSubquery && (m_CommandType instanceof deleteCommand
					|| m_CommandType instanceof updateCommand)))
				m_RefTargetTable = ((commandDML)m_CommandType).getTable();
		}

		// A transaction is ensured before any catalog lookups below.
		transxnManager.getTxnManager().condStartTransaction();
		defineTables();
		// Join conditions are checked after tables are defined, since they need the resolved table
		// definitions.
		defineJoinConditions(queryBlock);
		// Subqueries expand asterisks in place here; outer blocks leave it to defineAllColumns in
		// subclasses, and defineColumns then resolves the resulting list.
		if (isSubquery)
			expandAsterisks(queryBlock);
		else
			defineAllColumns(compileContext);
		defineColumns(compileContext);

		// Set only after all columns are resolved, since a correlated reference can be found by
		// any of them.
		if (queryBlock != null && m_SeenCorrelatedRefFlag)
			queryBlock.setCorrSubqueryFlag(m_SeenCorrelatedRefFlag);

		// Routines are resolved before the privilege checks, which may read them.
		defineSQLRoutines(compileContext);

		if (dbgaProperties.getPropertiesSecurityEnabled() && !m_DefiningView)
		{
			// Subqueries and inserts only need SELECT on the tables they read; other top-level
			// blocks use the subclass check.
			if (!isSubquery && !isInsert)
				defineCheckPrivileges(compileContext);
			else
				defineDMLDQLCheckPrivileges("SELECT");
		}

		// Done last, once every table definition has been resolved.
		setUpTableAccess();
	}

	/**
		returns the associated ViewComposer.
		@return m_ViewComposer The current view composer.
	*/
	public viewComposer getViewComposer()
	{
		return m_ViewComposer;
	}

	/**
		Sets the specified view composer to constitute
		the view.
		@param tpViewComposer The view composer.
	*/
	public void setViewComposer(viewComposer tpViewComposer)
	{
		m_ViewComposer = tpViewComposer;
	}

	/**
		Specifies that this block is being defined as part
		of a view as this is a composite define from the
		viewComposer.
		@param defView Defines the view defBase as defining
		 a view.
	*/
	public void setDefiningView(boolean defView)
	{
		m_DefiningView = defView;
	}

	/** 
		Hold the grant option of the table privileges.
		@return m_HasGrantOption The grant option.
	*/	
	public boolean getHasGrantOption()
	{
		return m_HasGrantOption;
	}

	/** 
		Is the view or a component view with no check option or
		with local option. 
		@return m_CascadedCheckOption The cascaded check option.
	*/	
	public boolean getCascadedCheckOption()
	{
		return m_CascadedCheckOption;
	}

	/**
		Sets whether the check option is cascaded.
		@param cascaded Whether the option is cascaded
	*/
	public void setCascadedCheckOption(boolean cascaded)
	{
		m_CascadedCheckOption = cascaded;
	}

	/**
		Gets the refTable used as target of an insert,update or 
		delete.
		@return m_RefTargetTable The target refernce table
	*/
	public refTable getRefTargetTable()
	{
		return m_RefTargetTable;
	}

	/**
		Sets the refTable as target of an insert,update or 
		delete.
		@param 	refTargetTable The refernce table to set
	*/
	public void setRefTargetTable(refTable refTargetTable)
	{
		m_RefTargetTable = refTargetTable;
	}

	/** 
		This method must be overridden by subtypes to check the
		table privileges 
		@param context The compile context
		@throws dbexcpException If checking table privileges fails
	*/
	protected void defineCheckPrivileges(compileContext context)
		throws dbexcpException
	{
	}

	/**
		Sets the definition area to use.
		@param defArea reference to defArea
	*/
	public void setDefArea(defArea defArea)
	{
		m_DefArea = defArea;
	}

	/** This method is used to check the table privileges. Calls this function
		from the derived classes 
		@param privilege The privilege to check
		@return Always true
		@throws dbexcpException If checking table privileges fails
	*/
	public boolean defineDMLDQLCheckPrivileges(String privilege)
		throws dbexcpException
	{

		// Set the grant option to true first.
		m_HasGrantOption = true ;

		// Get the database name, user name and user id.
		String databaseName = 
			getSessionManager().getCurrentSession().getDatabaseName() ;

		// The returned schema name is not used.
		getSessionManager().getCurrentSession().getSchemaName() ;

		String currentUserName = 
			getSessionManager().getCurrentSession().getUserName() ;

		int currentUserId = syscatStatic.getUserId(currentUserName, databaseName);

		// Only the first letter of the privilege is used in the catalog lookup, e.g. "SELECT"
		// becomes "S", "UPDATE" becomes "U".
		String privilegeCode = privilege.substring(0,1);

		// For each table reference in the defArea
		// check the current user id with the privileges table.
		collxnIEnumerator ctables = m_DefArea.getTableRefVector().elements() ;
		while (ctables.hasMoreElements()) 
		{
			boolean dontCheck = false ;

			refTable ctable = (refTable)ctables.nextElement() ;

			// Get the table type.
			int tableType = ctable.getTableDef().getTableType() ;

			// Get the owner of the schema. 
			String tableSchemaName = ctable.getSchemaName().getStringValue() ;
			int tableOwnerId = syscatStatic.getSchema( tableSchemaName ).getOwnerId();

			String tableName = ctable.getTableName().getStringValue();  
	
			// If the user is DBA, 
			// there is no need for privileges check.
			if (currentUserId == 2) 
				dontCheck = true;

			else	if (currentUserId == tableOwnerId) 
			{
				// For tables of type 3, the owner's privileges
				// are checked too; otherwise,
				// if the table owner is the current user,
				// then there is no need for the privileges check.
				if (tableType != 3)
					dontCheck = true;
			}

			// Tables of type 2 need no privileges check for select.
			else if ((tableType == 2) 
				  && (privilegeCode.equals("S")))
					dontCheck = true;


			if (!dontCheck)
			{
				// Check the table privileges held by the user or by PUBLIC,
				// whoever granted them.
				int publicId = syscatStatic.getUserId("PUBLIC", databaseName);
				syscatTablePrivileges syscatTablePrivilegesObject = 
					syscatStatic.getPrivilegesTableHeld( 
						currentUserId,
						publicId,
						privilegeCode,
						tableSchemaName, tableName);

				// No table-level row for this user and privilege fails the whole statement with
				// error 15001.
				if (syscatTablePrivilegesObject == null)
				{
					// No privileges. 
					// Throw an exception.
					Object args[] =
					{
						currentUserName.toUpperCase(),
						privilege,
						tableSchemaName + "." + tableName 
					};
					throw new dbexcpException (dbexcpException.dbexcpAccessRuleViolation, args);
				}
				else if (syscatTablePrivilegesObject.getIsGrantable() == 0) 
				{
					m_HasGrantOption = false ;
				}

				// For DELETE, table privileges is enough.
				if (!privilegeCode.equals("D"))
				{
					collxnIEnumerator columns ;

					// For an UPDATE privilege on an update command, only the columns being set are
					// checked, and for an INSERT privilege on an insert command the columns it names;
					// otherwise every column of the table is.
					boolean named = m_CommandType instanceof commandInsertUpdate && privilegeCode.equals(
						commandConstants.UPDATE == m_CommandType.getCommandId() ? "U" : "I");
					if (named)
					{
						// For Update and Insert privileges, get the list of 
						// columns from the statement.
						columns = ((commandInsertUpdate)m_CommandType).getColumnList().elements() ;
					}
					else
					{
						// Get the List of columns	
						columns = ctable.getColumns() ;
					}	

					// Get the column privileges
					collxnVector cprivileges = syscatStatic.getPrivilegesColumnsHeld(
						currentUserId,
						publicId,
						privilegeCode,
						tableSchemaName, tableName);

					// If the column privilege list is null, no column check is made and the table
					// privilege alone is enough.
					if (cprivileges != null)
					{
						// For each column in the privileges table
						// check whether the column has privilege or not.
						while (columns.hasMoreElements())
						{
							refColumn ccolumn;
							defColumn cdefColumn;

							if (named)
							{
								expColumn texpColumn =
									(expColumn)columns.nextElement();
								ccolumn = texpColumn.getColumnRef();
								cdefColumn = ccolumn.getRefDefColumn();
							}
							else 
							{
								ccolumn = (refColumn)columns.nextElement() ;
		
								// Get the reference definition column.
								cdefColumn = ccolumn.getRefDefColumn();
							}	

							// Get the column id.
							int columnId = cdefColumn.getColumnId();

							// Get the column name.
							defColumnName columnName = cdefColumn.getColumnName();

							boolean columnHavePrivilege = false ;
	
							collxnIEnumerator enumPrivileges = cprivileges.elements();
							while (enumPrivileges.hasMoreElements())
							{
								syscatColumnPrivileges tcolumnPrivileges = 
									(syscatColumnPrivileges) enumPrivileges.nextElement() ;	
	
								// A column passes if any entry matches its id; a matching
								// non-grantable entry clears the grant option.
								if (columnId == 
									tcolumnPrivileges.getColumnId() ) 
								{
									columnHavePrivilege = true ;
	
									if (tcolumnPrivileges.getIsGrantable() == 0)
										m_HasGrantOption = false ;
								}		
							}				

							if (!columnHavePrivilege) 
							{
								// The column does not have pivilege.
								// Throw an exception
								Object args[] =
								{
									currentUserName.toUpperCase(),
									privilege,
									tableSchemaName + "." + columnName 
								};
								throw new dbexcpException (dbexcpException.dbexcpAccessRuleViolation, args);
							}
						}
					}
				}	
			}
		}
		
		// Returns true whenever it returns; any failure is reported by throwing.
		return true;
	} 

	/** 
		Constructs a refTable for the table with the given
		schema id and table id.
		@param schemaId The schema id for the table
		@param tableId The table ID for the table
		@return The refTable for the table
		@throws dbexcpException If the schema or the table is not found
	*/
	public static refTable constructRefTable(int schemaId, int tableId)
		 throws dbexcpException
	{
		// Construct schema name based on schema id
		defSchema schema = new defSchema();
		if (!schema.getDefinition(schemaId))
		{
			// Error 15037 carries the unknown schema id; 15038 below carries the schema name and
			// table id.
			throw new dbexcpException(dbexcpException.dbexcpSchemaIdNotFound, Integer.toString(schemaId));
		}
	
		// Construct the target table based on the schema and table id
		defTable table = defTable.getDefTable(schema,tableId);
		if (table == null)
		{
			String [] args = 
			{ 
				schema.getSchemaName().getSchemaName().getStringValue(),
				Integer.toString(tableId) 
			} ;
			throw new dbexcpException(dbexcpException.dbexcpTableIdNotFound,args);
		}
		else 
			return new refTable(table);
	}

	/**
		Access definition information for the SQLRoutines 
		associated with an expression collection. Need to
		separate the handling of SQLRoutine defintion to
		reflect the way routines might reference each other.
		@param expressions The enumeration of expression elements
		@throws dbexcpException See subclasses for more info
	*/
	public void defineSQLRoutinesForExpressions(collxnIEnumerator expressions) 
		throws dbexcpException
	{
		// go through each expression element and SQLRoutine set
		// their reference to their definition object
		while (expressions.hasMoreElements())
		{
			expInterface expression
				= (expInterface)expressions.nextElement();
	
			// Routines are resolved before descending into type-check subelements, which are
			// handled recursively.
			defineSQLRoutine(expression);

			// check if tcheck container - if so then need to 
			// handle references in type check subelements

			if (expression instanceof tcheckContainerCollection)
			{
				collxnIEnumerator myEnum =
				((tcheckContainerCollection)expression).getTypeCheckElements();
		
				defineSQLRoutinesForExpressions(myEnum);
			}

		}
	}

	/** 
		Resolve the definition of all elements of the table
		reference vector and register each refTable in the m_DefArea
		under its correlation name.

		@throws dbexcpException If duplicate table correlation
		name, table name not found, etc.
	*/
	protected void defineTables()
		throws	dbexcpException
	{
		// For each table reference, add it to defArea
		collxnIEnumerator ctables = m_DefArea.getTableRefVector().elements() ;
		while (ctables.hasMoreElements())
		{
			refTable ctable = (refTable)ctables.nextElement() ;

			// Get the table correlation, used as key to the table's refTable
			// Must make sure table correlation is not already there
			// in defArea before adding it.
			parseToken corName = ctable.getCorName();
			refTable tableRef = m_DefArea.getTabRef(corName);
			// A correlation name already registered in this area is reported as error 15005.
			if (tableRef != null)
				error(dbexcpException.dbexcpTableNameTwice, corName);

			m_DefArea.addTabCorToTabRef(corName, ctable);

			defTable defTable = getTableDef(ctable);
			ctable.setTableDef(defTable);

			// If this is being processed within an
			// insert, update or delete aka reference
			// table then this table cannot be part of the 
			// parity query block
			if (m_RefTargetTable != null)
			{
				// Tables are compared by table id, so the target table is rejected under any
				// correlation name.
				if (ctable.getTableDef().getTableId() ==
					m_RefTargetTable.getTableDef().getTableId())
					error(dbexcpException.dbexcpTableNameTwice, 
						m_RefTargetTable.getTableName());
			}
		}
	}

	/** 
		Resolves all the table columns for a query block in the
		fromClause. This must be overridden in subclasses. 
		@param context The compile context
		@throws dbexcpException See subclasses for more info
	*/
	protected void defineAllColumns(compileContext context)
		throws dbexcpException
	{
	}

	/**
		Verify join condition expressions. This must be overriden by 
		subclasses. 
		@param block The queryBlock containing the join conditions
		@throws dbexcpException See subclasses for more info
	*/
	protected void defineJoinConditions(qexpQueryBlock block)
		throws dbexcpException
	{
	}

	/**
		Replaces each asterisk in the select list of the query block
		with the columns of the matching tables, in column order.
		Tables are searched in this block and then in the enclosing
		blocks.
		@param block The query block whose asterisks are expanded
		@throws dbexcpException If the named table is not found
	*/
	protected void expandAsterisks(qexpQueryBlock block)
		throws dbexcpException
	{
		defArea searchArea = block.getDefArea();
		defArea blockArea = searchArea;
		// Tracks the position in the column expression list separately, since the select list and
		// that list hold different elements.
		int colExpIndex = 0;
		collxnVector expressions = block.getExpressionVector();
		collxnVector colExps = searchArea.getColExpVector();
		int exprIndex = 0;
		while (exprIndex < expressions.size())
		{
			expBase expression = (expBase)expressions.elementAt(exprIndex);
			if (expression instanceof expPseudoColumn)
			{
				// Find the matching asterisk among the column expressions
				int size = colExps.size();
				while (colExpIndex < size
					&& !((expBase)colExps.elementAt(colExpIndex) instanceof expPseudoColumn))
					colExpIndex++;

				// The asterisk is removed from both lists at the same position before its columns
				// are inserted there, so the expanded columns take its place in order.
				searchArea.getColExpVector().removeElementAt(colExpIndex);
				block.removeExpressionAt(exprIndex);
				block.removeExpressionString(exprIndex);

				parseToken tableName = ((expColumn)expression).getTableName();
				boolean expanded = false;
				// Searches this block first, then each enclosing block, until a match is found;
				// reaching the top without one raises 15006.
				while (searchArea != null && !expanded)
				{
					collxnIEnumerator ctables = searchArea.getTableRefVector().elements();
					// An unqualified asterisk expands every table in the area; a qualified one
					// stops after its matching table.
					while (ctables.hasMoreElements() && (!expanded || tableName == null))
					{
						refTable ctable = (refTable)ctables.nextElement();
						parseToken corName = ctable.getCorName();
						if (tableName != null && !tableName.equals(corName))
							continue;

						collxnIEnumerator ccolumns =
							syscatStatic.getColumnsByPos(ctable.getTableDef().getTableId()).elements();
						while (ccolumns.hasMoreElements())
						{
							syscatColumns columnInfo = (syscatColumns)ccolumns.nextElement();
							if (columnInfo != null)
							{
								parseToken columnToken = new parseToken();
								String columnName = columnInfo.getColumnName();
								columnToken.setStringValue(columnName);
								expColumn column = new expColumn(new defColumnName(corName, columnToken));
								blockArea.addColumnExpression(column, colExpIndex++);
								block.addExpression(column, exprIndex);
								block.addExpressionString(columnName, exprIndex);
								// exprIndex advances past each inserted column, so after expansion
								// the loop resumes at the next original select item.
								block.addCorrelationName(null, exprIndex++);
							}
						}
						// Marked expanded even if the table yields no columns, so the search does
						// not move on to outer blocks.
						expanded = true;
					}

					// Not found at this level, so try the enclosing block
					if (!expanded)
					{
						searchArea = searchArea.getParentDefArea();
						if (searchArea == null)
							error(dbexcpException.dbexcpInvalidTable, ((expPseudoColumn)expression).getTableName());
					}
				}
				searchArea = blockArea;
				// No increment here: exprIndex already points past the inserted columns.
				continue;
			}
			exprIndex++;
		}
	}

	/**
		Resolve the definition of columns that are actually part 
		of all tables. Go through all elements of the m_ColExpVector
		and resolve table corname, table name, column name, 
		and get the defColumn.  

		@param context The compile context
		@throws dbexcpException If a column cannot be resolved
	*/
	protected void defineColumns(compileContext context)
		throws dbexcpException
	{
		// Resolve the table names and columns for each column
	
		collxnIEnumerator cexpColumns;
		cexpColumns = m_DefArea.getColExpVector().elements();
		while (cexpColumns.hasMoreElements())
		{
			parseToken tableName;
			expColumn texpColumn;
		
			// Resolve each column definition for correlation,
			// table name and column name
			texpColumn = (expColumn)cexpColumns.nextElement();
			tableName = texpColumn.getTableName();
			if (tableName == null)
				defineColumnWithoutTableName(texpColumn, m_DefArea);
			else
				defineColumnWithTableName(texpColumn, tableName, m_DefArea);
		}
	}

	/**
		Verify SQLRoutines associated with the query block.
		Must be overriden by subclasses, which search their
		expressions for expRoutine expressions and resolve the
		reference to the routine definition.

		@param context The compile context
		@throws dbexcpException See subclasses for more info
	*/
	protected void defineSQLRoutines(compileContext context)
		throws dbexcpException
	{
	}

	/**
		Defines a SQLRoutine expression's definition object
		component. 

		Lastly, we will find out whether the user has execute
		privileges to this routine.
		@param expression The expression to resolve
		@throws dbexcpException If routine name doesn't exist in path
	*/
	protected void defineSQLRoutine(expInterface expression)
		throws dbexcpException
	{
		if (expression instanceof expRoutine)
		{
			// cast the SQLRoutine
			expRoutine routine =
				(expRoutine)expression;
			defRoutineDefiner definer = 
				null;
			definer = new defRoutineDefiner();

			defRoutine defRoutine = null; 
			// A routine that is not found reports its name and the session path as error 15025.
			if ((defRoutine = 
				definer.defineRoutine(routine.getSignature())) 
				== null)
			{
				// could not find the SQL routine specified.
				// let's throw an exception
				Object args[] =
				{
					routine.getSignature().getRoutineName(),
					getPath()
				};
	
				throw new dbexcpException(dbexcpException.dbexcpNoRoutineFound, args);
			}
			else
			{
				// Look up the routine id in the system catalog
				defRoutine.setRoutineId(syscatStatic.getRoutineId(
					defRoutine.getRoutineSchemaName().getStringValue(), 
					defRoutine.getRoutineName().getStringValue()));
				
				routine.setRefRoutine(defRoutine);

				//check if the user has execute privileges to the routine.
				String databaseName = 
					getSessionManager().getCurrentSession().getDatabaseName() ;

				String routineSchema = defRoutine.getRoutineSchemaName().getStringValue();  

				String currentUserName = 
					getSessionManager().getCurrentSession().getUserName() ;

				int currentUserId = syscatStatic.getUserId(currentUserName, databaseName);

				int schemaOwnerId = syscatStatic.getSchema(routineSchema).getOwnerId();
			
				// If the user is not DBA and the user is not the owner of the schema
				// then check the privileges table otherwise no need to check.
				if (currentUserId != 2 && 
					currentUserId != schemaOwnerId) 
				{
					String routineName = defRoutine.getRoutineName().getStringValue();

					String routineschemaName = 
						defRoutine.getRoutineSchemaName().getStringValue();

					// Check the routine privileges.
					// if there is no entry for this user, whoever granted it, then
					// there are no execute privileges on this routine for this user.
					if (syscatStatic.getPrivilegesRoutine(
							currentUserId,
							"E",
							routineschemaName, 
							routineName) == null) 
					{
						// No privileges. Throw an exception.
						Object args[] =
						{
							currentUserName.toUpperCase(),
							"EXECUTE",
							routineschemaName + "." + routineName 
						};
						throw new dbexcpException (dbexcpException.dbexcpAccessRuleViolation, args);
					}

				}
			}
		}
	}

	/** 
		Sets up the table access for every table reference
		that is not a temporary table.
	*/
	protected void setUpTableAccess()
		throws dbexcpException
	{
		collxnIEnumerator e = 
			m_DefArea.getTableRefVector().elements();

		while (e.hasMoreElements())
		{
			refTable table = 
				(refTable)e.nextElement();
			if (!table.isTempTable())
				table.setUpTableAccess();
		}
	}

	/**
		Gets the path as list of semicolon-delimited schema names
		of the current session.
		@return The path of schema names
		@throws dbexcpException If the path cannot be read
	*/
	protected String getPath() 
		throws dbexcpException
	{
		// Go through all the schema names in the path add all
		// schema names and return the constructed path
		
		collxnIEnumerator schemaNames = 
			getSessionManager().getCurrentSession().getCurrentPath().elements();

		// Each schema name is followed by "; ", e.g. a path of A and B gives "A; B; ".
		String 	         path  = new String();

		while (schemaNames.hasMoreElements())
			path += (String)schemaNames.nextElement() + "; ";

		return path;
	}

	/**
		Returns the session manager.
		@return The session manager
	*/
	protected sessionManager getSessionManager()
	{
		return sessionManager.getSessionManager();
	}

	/**
		Handle any resolution for views
		@param context The compile context
		@param ctable The table reference
		@param tableDef The table definition
		@throws dbexcpException If the view method fails
	*/
	protected void processView(compileContext context, 
		refTable ctable, 
		defTable tableDef) 
		throws dbexcpException
	{
	}

	/**
		Flags an error with an error code.
		@param errorCode The error code
		@param token The offending expression
		@throws dbexcpException Always
	*/
	protected void error(int errorCode, expInterface token)
		throws dbexcpException
	{
		// The token is not used; only the error code is reported.
		throw new dbexcpException(errorCode);
	}

	/**
		Flags an error which describe a syntactic
		element as the parseToken along with an error code.
		@param errorCode The error code
		@param token The offending token
		@throws dbexcpException Always
	*/
	protected void error(int errorCode, parseToken token)
		throws dbexcpException
	{
		// Reports the token text and its position as the error arguments.
		String[] args = 
		{
			token.getStringValue(), 
			"" + token.getPosition()
		};

		throw new dbexcpException(errorCode,args);
	}

	/**
		Get the command associated with the compile context.
		@return The current command
	*/
	protected commandInterface getCommand()
	{
		return m_CompileContext.getCommand();
	}

	/** 
		Given the expColumn and refTable it
		resolves the defColumn from the defTable's
		list of defColumns and caches the result.
		@param def The expColumn containing the common column ref
		@param tableRef The containing table reference
		@return The corresponding column definition; null if not found
		@throws dbexcpException If the lookup fails
	*/
	protected defColumn getColumnDef( expColumn def, refTable tableRef ) 
		throws dbexcpException
	{
		// Search the tables for the column and return its defColumn
		defColTabKey defKey = new defColTabKey(def,tableRef);
		// Results are cached per column and table key; misses are not cached, so a missing column
		// is looked up again each time.
		defColumn defColumnDef = 
			(defColumn)m_ColTabToColDef.get(defKey);
		if (defColumnDef != null)
			return defColumnDef;
		
		defColumnDef = 
			tableRef.getTableDef().getColDefOf(def.getColumnName().getStringValue());

		if (defColumnDef != null)
			m_ColTabToColDef.put(defKey,defColumnDef);

		return defColumnDef;
	}

	/**
		Get the table definition for the table reference specified.
		@param ctable The table reference whose definition is the 
		returned.
		@return The table definition for given table name.
		@throws dbexcpException If the table is not found.
	*/
	protected defTable getTableDef(refTable ctable) 
		throws dbexcpException
	{
		// Get the schema for this refTable and if it's not there, add it
		parseToken schemaName = ctable.getSchemaName();
		defSchema schemaDef = null;
		// Schema definitions are cached by name, so each schema is read from the catalog at most
		// once per this object.
		schemaDef = 
			(defSchema)m_SchemaNameToDef.get(schemaName);
		if (schemaDef == null)
		{
			schemaDef = new defSchema();
			if (!schemaDef.getDefinition(schemaName))
				error(dbexcpException.dbexcpInvalidSchema, schemaName);
			m_SchemaNameToDef.put(schemaName, schemaDef);
		}

		parseToken tableName = ctable.getTableName();
		defTable tableDef = defTable.getDefTable(schemaDef,tableName);
		if (tableDef == null)
		{
			// walk the schemas in the current session path
			// to see if the table exists under one of them
			collxnIEnumerator path = getSessionManager().getCurrentSession().getCurrentPath().elements();
			boolean	schemaFound = false;
			// A name written without a schema (its schema filled in from the path, not read from
			// the statement) is searched along the session path in order and the first schema
			// holding it wins; a schema written in the statement is searched alone.
			while (!schemaName.getIdentifierFlag() && path.hasMoreElements())
			{
				defSchema pathSchemaDef = new defSchema();
				parseToken schemaNameNew = new parseToken();
				schemaNameNew.setStringValue((String)path.nextElement());
				if (!pathSchemaDef.getDefinition(schemaNameNew))
					error(dbexcpException.dbexcpInvalidSchema, schemaNameNew);

				m_SchemaNameToDef.put(schemaName, schemaDef);
				tableDef = defTable.getDefTable(pathSchemaDef,tableName);

				if (tableDef != null)
				{
					schemaFound = true;

					// schema found, so set the refTableName and refTable info.
					tableDef.getTableName().setSchemaName(schemaNameNew);
					tableDef.getTableName().setObjectName(tableName);
					// Rewrites the reference's schema name in place to the schema where the table
					// was found.
					ctable.getSchemaName().setStringValue(
						schemaNameNew.getStringValue());
					break;
				}
			}

			if (!schemaFound)
				error(dbexcpException.dbexcpInvalidTable, tableName);
		}

		// Let subclasses resolve views
		processView(m_CompileContext, ctable, tableDef);
		return tableDef;
	}

	/** 
		Attempt to resolve the definition of an untypedColumn
		expression defColumn that was from the m_ColExpVector
		but has not correlation name or table name. Must search 
		for this column in all the columns defined in all the tables
		to determine what table this column uniquely applies to. 
		Report error if column not or not uniquely defined.
		@param def The column definition to match
		@param defGroup The current group defArea to search
		@return The matched column; null if none found.
		@throws dbexcpException If the column definition was not 
		found.
	*/
	private defColumn defineColumnWithoutTableName(
			expColumn def, defArea defGroup)
		throws dbexcpException
	{
		// This will hold the column definition.
		defColumn columnDef = null;

		// There's no table name specified so have to search through
		// all tables for the column.
		collxnIEnumerator ctables = defGroup.getTableRefVector().elements();
		// For each table reference, find where the column is...
		while (ctables.hasMoreElements())
		{
			refTable tableRef = (refTable)ctables.nextElement();
			defColumn tableColumnDef = getColumnDef(def, tableRef);
			if (tableColumnDef != null)
			{
				// column found
				if (columnDef != null)
					// the column already found so this
					// must be there more than once 
					error(dbexcpException.dbexcpAmbiguousColumnReference,def);
				else
				{
					columnDef = tableColumnDef;
					def.setDefAndTabRef(tableColumnDef,tableRef);
				}
			}
		}

		// didn't find the column in current query block go to next level up.
		if (columnDef == null)
		{
			defArea defAreaParent = defGroup.getParentDefArea();
			if (defAreaParent != null)
				columnDef = defineColumnWithoutTableName(def,defAreaParent);

			if (columnDef != null)
			{
				// Found in an outer query block, so this is
				// a correlated reference.
				def.setCorrelatedRefFlag(true);
				m_SeenCorrelatedRefFlag  = true;
				refColumn refcol = def.getColumnRef();
				// A correlated column is added to the outer table's row, so its value is there
				// when the subquery reads it. A temp table (a view evaluated as a whole) has no
				// row yet; it builds one from its column references when it is filled.
				if (!refcol.getTableRef().isTempTable())
					refcol.getTableRef().getRow().addField(refcol.getColumnId());
			}
			else 
				if (!def.getOrderByColumnExprFlag())
					error(dbexcpException.dbexcpColumnNotFoundInTable,def);
		}

		return columnDef;
	}

	/**
		Attempt to resolve the definition of an untypedColumn
		expression that was from the m_ColExpVector but has 
		a correlation name or table name. Search through defined 
		tables for this correlation or table name, then
		find this column in the columns of that table.
		@param def The column whose table name to get
		@param tabName The corresponding table name
		@param defGroup The group to search
		@return The refTable for the corresponding columns
		@throws dbexcpException If the column was not found
	*/
	private refTable defineColumnWithTableName(
			expColumn def,
			parseToken tabName, 
			defArea defGroup)
		throws dbexcpException
	{
		// The name was specified.  Try to find its table reference
		refTable tableRef = defGroup.getTabRef(tabName);

		// if not found at this level, then need to search
		// the upper level if the upper level exists
		if (tableRef != null)
		{
			defColumn columnDef = getColumnDef(def,tableRef);
			if (columnDef == null)
				error(dbexcpException.dbexcpColumnNotFoundInTable,def);
			else
				def.setDefAndTabRef(columnDef,tableRef);
		}
		else
		{
			defArea defAreaParent = defGroup.getParentDefArea();
			if (defAreaParent != null)
				tableRef = defineColumnWithTableName(def,
							tabName,defAreaParent);

			// The recursive call has already resolved the column in the outer block, so only the
			// correlated marking is left here.
			if (tableRef == null)
				error(dbexcpException.dbexcpColumnNotFoundInTable, def);
			else
			{
				// Found in an outer query block, so this is
				// a correlated reference.
				def.setCorrelatedRefFlag(true);
				m_SeenCorrelatedRefFlag = true;
				refColumn refCol = def.getColumnRef();
				if (!tableRef.isTempTable())
					tableRef.getRow().addField(refCol.getColumnId());
			}
		}
		return tableRef;
	}

	/**
		Gets the current user id from the session
		@return The user ID
		@throws dbexcpException If the user ID was not found 
	*/
	private int getCurrentUserId() throws dbexcpException
	{
		session currentSession = getSessionManager().getCurrentSession();
		return syscatStatic.getUserId(currentSession.getUserName(), currentSession.getDatabaseName());
	}

	/**
		Flags an error for the name of the given column
		along with an error code.
		@param errorCode The error code
		@param column The offending column
		@throws dbexcpException Always
	*/
	private void error(int errorCode, expColumn column)
		throws dbexcpException
	{
		// Reports the column's name token, which gives its text and position.
		error(errorCode, column.getColumnName());
	}

}
