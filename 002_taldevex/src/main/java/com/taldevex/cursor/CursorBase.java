package com.taldevex.cursor;

import com.taldevex.api.ColumnValue;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.TableDefinition;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.Operand;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.jdbc.jdbcPreparedStatement;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryExpression;
import com.taldevex.ref.TableRef;
import com.taldevex.select.SelectStatement;
import com.taldevex.session.sessionManager;
import com.taldevex.table.TableRow;

import java.sql.SQLException;

/**
  * Base class for updatable cursors. Concrete cursor classes must
  * override the abstract operations from here.
  */

public abstract class
CursorBase
{
	// current position for scrollable cursor
	protected int position;

	// total found records
	protected int rowCount;

	// has cursor been scrolled forward to get rowCount
	protected boolean populated;

	// updatable or read-only cursor
	protected int concurrency;

	// declared select statement
	protected SelectStatement select;

	// used for positioned updates
	protected TableRef table = null;

	// underlying store for row data
	protected TableRow tableStore = null;

	// local storage of behind the scenes data
	protected int[] rowHeader = null;

	// used by metadata & concurrency methods
	protected CompositeExpression queryNode = null;

	// columns bound by expressions
	protected collxnVectorEnum enumerator = null;

	// whether the table is identified by ordered key columns
	protected boolean keyed = false;

	// indicates loaded row
	protected boolean rowLoaded = false;

	// row header op for updated rows
	protected static int
		UPDATE_OP = 2;

	// row header op for deleted rows
	protected static int
		DELETE_OP = 3;

	// used to access collxn & stmtid for session
	protected jdbcConnection connection;

	// ordinal positions of key columns in the select list
	protected int [] keyColumns = null;

	// prepared statements to execute for ops
	private jdbcPreparedStatement insertStmt;
	private jdbcPreparedStatement updateStmt;
	private jdbcPreparedStatement deleteStmt;
	private jdbcPreparedStatement selectStmt;

	// columns for updatable resultsets
	private String tableName;
	private collxnVector columnNames;
	/**
	 * Null pattern of the values that built updateStmt, used to decide whether the statement can
	 * be reused.
	 */
	private ColumnValue[] lastBindValues = null;

	/**
	  * Constructor
	  */	
	public
	CursorBase()
	{
		sessionManager.getSessionManager();

		// get current connection to begin retrieving resultsets
		connection = sessionManager.getCurrentSession().getConnection();

		position = 0;
		rowCount = 0;
		populated = false;
	}

	/**
	  * Positions to the specified position.
	  * @param mode FETCH_FORWARD, _BACKWARD.
	  * @param pos steps to skip based on mode.
	  * @param size fetch size.
	  * @return True if successful. False if no more records in the fetch direction.
	  */
	public abstract boolean
	seekRange(int mode, int pos, int size)
		throws dbexcpException;

	/**
	  * Returns if cursor is at last position (afterlast).
	  */	
	public boolean
	isAfterLast()
	{
		if (!populated)
			return false;

		// Position rowCount + 1 means after last only once the full count is known. Before that,
		// rowCount counts only the rows read so far.
		return (position == rowCount + 1);
	}

	/**
	  * Returns if cursor is at first position (beforefirst).
	  */	
	public boolean
	isBeforeFirst()
	{
		return (position == 0);
	}

	/**
	  * Returns if cursor is at first row.
	  */	
	public boolean
	isFirst()
	{
		return (position == 1);
	}

	/**
	  * Returns if cursor is at last row.
	  */	
	public boolean
	isLast()
	{
		// row count not yet known
		if (!populated)
			return false;

		return (position == rowCount);
	}

	/**
	  * Returns current position in the cursor.
	  */	
	public int
	getRow()
	{
		return position;
	}

	/**
	  * Positions to the specified position based on mode.
	  * @param mode FETCH_FORWARD, _REVERSE, _UNKNOWN.
	  * @param pos steps to skip based on mode.
	  * @param size fetch size for table scan optimization.
	  * @return True if successful, False if no more records.
	  */
	public abstract boolean
	fetchRange(int mode, int pos, int size)
		throws dbexcpException;

	/**
	  * Insert columns values into DBMS.
	  * @param iv insert values.
	  */	
	public void
	insert(ColumnValue[] iv)
		throws dbexcpException
	{
		try
		{
			// prepared statement for executing insert
			jdbcPreparedStatement pstmt = getInsertStatement();

			// bind insert values
			pstmt.clearParameters();
			for (int i = 0; i < iv.length; i++)
			{
				// Non-null values bind through setBind. A null entry binds SQL NULL at its 1-based
				// position i + 1.
				if (iv[i] != null)
					pstmt.setBind(iv[i]);
				else
					pstmt.setString(i+1, null);
			}

			// execute insert
			int count = pstmt.executeUpdate();
			if (count == 0)
				throw new dbexcpException(
					25107);
		}
		catch (SQLException e)
		{
			Object[] errorParamList =
				{	"Insert",
					e.getErrorCode() + ", " +
					e.getMessage()
				};

			throw new dbexcpException(
				25106,
				errorParamList);
		}
	}

	/**
	  * Update columns values into DBMS.
	  * @param iv update values.
	  */	
	public void
	update(ColumnValue[] iv)
		throws dbexcpException
	{
		// happened in afterlast or beforefirst state?
		if (!isPositioned())
			throw new dbexcpException(
				25108);

		// Records whether autocommit was on, so the finally block restores and commits only in
		// that case.
		boolean restoreAutoCommit = false;

		try
		{
			// get prepared statement if not assembled
			jdbcPreparedStatement pstmt = getUpdateStatement(iv);
			pstmt.clearParameters();

			// bind new values
			int s = 0;
			for (int i = 0; i < iv.length; i++)
			{
				if (iv[i] != null)
				{
					// Zero-based index among the non-null values, which is their order in the SET
					// list.
					iv[i].setIndex(s++);
					pstmt.setBind(iv[i]);
				}
			}

			//
			// assemble behind the scenes info based on
			// implementation of subclasses and the query's keys
			//
			if (!keyed)
			{
				// Non-keyed rows fill the ROWID and ROWTS markers after the SET markers. Header
				// {0, 7, 12, 3} with two SET values binds "7:12" at 3 and 3 at 4.
				pstmt.setString( ++s, rowHeader[1] + ":" + rowHeader[2]);
				pstmt.setInt( ++s, rowHeader[3]);
			}
			else
			{
				// Key parameters continue after the s SET markers.
				bindKeyParams(s, pstmt);
			}
			//
			// need to set the autocommit to false before making the
			// calls to disable the implicit commits.
			//
			if ((restoreAutoCommit = connection.getAutoCommit()))
			{
				// With autocommit off, the concurrency check and the update run in one
				// transaction, which the finally block commits.
				connection.setAutoCommit(false);
			}

			// check concurrency after disabling autocommit.
			if(keyed)
			{
				// Only keyed cursors compare the current column values. Non-keyed ones qualify the
				// row by ROWID and ROWTS instead.
				checkConcurrency();
			}

			// no rows effected by update
			if (pstmt.executeUpdate() <= 0)
				throw new dbexcpException(
					25107);

			// cache new column values back
			recordRow(pstmt, iv);

			// set last updated fields
			setLastOp(UPDATE_OP);
		}
		catch (SQLException e)
		{
			Object[] errorParamList =
				{	"Update",
					e.getErrorCode() + ", " +
					e.getMessage()
				};

			throw new dbexcpException(
				25106,
				errorParamList);
		}
		finally
		{
			//
			// restore autocommit to true
			//
			if(restoreAutoCommit)
			{
				try
				{
					// Runs on success and failure alike, so whatever the transaction holds is
					// committed here.
					connection.setAutoCommit(true);
					connection.commit();
				}
				catch (SQLException e)
				{
					Object[] errorParamList =
						{	"Update",
							e.getErrorCode() + ", " +
							e.getMessage()
					};

					throw new dbexcpException(
						25106,
						errorParamList);
				}
			}
		}
	}

	/**
	  * Delete current record.
	  */	
	public void
	delete()
		throws dbexcpException
	{
		// happened in afterlast or beforefirst state?
		if (!isPositioned())
			throw new dbexcpException(
				25108);

		boolean restoreAutoCommit = false;

		try
		{
			// get prepared statement for delete
			jdbcPreparedStatement pstmt = getDeleteStatement();

			// behind the scenes columns binding
			int s = 0;

			//
			// assemble behind the scenes info based on
			// implementation of subclasses and the query's keys
			//
			if (!keyed)
			{
				// Same layout as update, but starting at parameter 1 because delete has no SET
				// markers.
				pstmt.setString(++s, rowHeader[1] + ":" + rowHeader[2]);
				pstmt.setInt(++s, rowHeader[3]);
			}
			else
			{
				bindKeyParams(s, pstmt);
			}

			//
			// need to set the autocommit to false before making the
			// calls to disable the implicit commits.
			//
			if ((restoreAutoCommit = connection.getAutoCommit()))
			{
				connection.setAutoCommit(false);
			}

			// check concurrency after disabling autocommit.
			if(keyed)
			{
				checkConcurrency();
			}

			// execute delete
			if (pstmt.executeUpdate() <= 0)
				throw new dbexcpException(
					25107);

			// set last updated fields
			setLastOp(DELETE_OP);
		}
		catch (SQLException e)
		{
			Object[] errorParamList =
				{	"Delete",
					e.getErrorCode() + ", " +
					e.getMessage()
				};

			throw new dbexcpException(
				25106,
				errorParamList);
		}
		finally
		{
			//
			// restore autocommit to true
			//
			if(restoreAutoCommit)
			{
				try
				{
					connection.setAutoCommit(true);
					connection.commit();
				}
				catch (SQLException e)
				{
					Object[] errorParamList =
						{	"Delete",
							e.getErrorCode() + ", " +
							e.getMessage()
					};

					throw new dbexcpException(
						25106,
						errorParamList);
				}
			}
		}
	}

	/**
	  * Returns if current row has been updated (visible).
	  */	
	public boolean
	isUpdated()
	{
		// Reads the op stamp in slot 0, so rowHeader must already be set.
		return (rowHeader[0] == UPDATE_OP);
	}

	/**
	  * Returns if current row has been deleted (hidden).
	  */	
	public boolean
	isDeleted()
	{
		return (rowHeader[0] == DELETE_OP);
	}

	/**
	  * Returns the result set concurrency
	  */	
	public int
	getConcurrency()
	{
		return concurrency;
	}

	/**
	  * Breaks references to objects.
	  */	
	public void
	release()
	{
		// kill prepared statements
		if (insertStmt != null)
			insertStmt = null;

		if (updateStmt != null)
			updateStmt = null;

		if (lastBindValues != null)
			lastBindValues = null;			

		if (deleteStmt != null)
			deleteStmt = null;

		if (selectStmt != null)
			selectStmt = null;

		if (enumerator != null)
			enumerator = null;
	}

	/**
	  * Positions to the specified row.
	  * @param count row number.
	  */
	public abstract void
	moveToRow(int count)
		throws dbexcpException;

	/**
	  * Throws an unsupported operation exception.
	  */
	public abstract void
	throwUnsupported()
		throws dbexcpException;

	/**
	  * Clears cache.
	  */
	public abstract void
	clearCache();

	/**
	  * Returns true if the cursor is positioned on a row other
	  * than BOR or EOR.
	  */
	protected boolean
	isPositioned()
	{
		// row loaded explicitly?
		if (rowLoaded)
			return true;

		// on a row in result set?
		if (position > 0 && position <= rowCount)
			return true;

		// A rowLoaded flag set by moveToRow overrides this range check. Position 0 is before first
		// and rowCount + 1 is after last.
		return false;
	}

	/**
	  * Assembles and prepares insert statement.
	  */
	protected jdbcPreparedStatement
	getInsertStatement()
		throws SQLException, dbexcpException
	{
		// prepared only once
		if (insertStmt == null)
			insertStmt = (jdbcPreparedStatement)
				connection.prepareStatement(buildInsertSql());

		return insertStmt;
	}

	/**
	  * Assembles and prepares update statement.
	  * @param updateValues values being set in current row
	  */
	protected jdbcPreparedStatement
	getUpdateStatement(ColumnValue[] updateValues)
		throws SQLException, dbexcpException
	{
		boolean reuseStmt = false;

		// reuse the statement if the same columns are updated again
		if (updateStmt != null)
		{
			// Reuse requires the same entries null and non-null as last time, because the SET list
			// and marker order depend on them. A changed pattern closes the old statement and
			// prepares a new one.
			reuseStmt = true;

			// reusable for even next update?
			for (int i = 0; i < updateValues.length; i++)
			{
				// missing optional null values
				if (	(updateValues[i] != null &&
						lastBindValues[i] == null) || 
						(updateValues[i] == null &&
						lastBindValues[i] != null) )
				{
					reuseStmt = false;
					break;
				}
			}

			if (!reuseStmt)
				updateStmt.close();				
		}

		// order of params has changed for update
		if (!reuseStmt)
		{
			updateStmt = (jdbcPreparedStatement)
				connection.prepareStatement(buildUpdateSql(updateValues));

			// save the lastest values for checking ...
			lastBindValues = updateValues;
		}

		return updateStmt;
	}	

	/**
	  * Assembles and prepares delete statement.
	  */
	protected jdbcPreparedStatement
	getDeleteStatement()
		throws SQLException, dbexcpException
	{
		if (deleteStmt == null)
			deleteStmt = (jdbcPreparedStatement)
				connection.prepareStatement(buildDeleteSql());

		return deleteStmt;
	}

	/**
	  * Assembles and prepares select statement.
	  */
	protected jdbcPreparedStatement
	getSelectStatement()
		throws SQLException, dbexcpException
	{
		// for use in concurrency checks
		if (selectStmt == null)
			selectStmt = (jdbcPreparedStatement)
				connection.prepareStatement(buildSelectSql());

		return selectStmt;
	}

	/**
	  * Assembles insert statement without assuming where clause.
	  */
	protected String
	buildInsertSql()
		throws dbexcpException
	{
		// format INSERT INTO table (cols) VALUES (?,?,...)
		StringBuffer insert = new StringBuffer("INSERT INTO ");

		// retrieve table and columns name
		insert.append(tableName).append(" (");
		loadColumnNames();

		// add column names and markers to sql & insert table
		StringBuffer markers = new StringBuffer("?");
		// The first name is written before the loop so separators fall only between names. Columns
		// A and B of S.T give "INSERT INTO S.T (A, B) VALUES (?, ?)".
		insert.append((String)columnNames.elementAt(0));
		for (int i=1; i < columnNames.size(); i++)
		{
			insert.append(", ")
				.append((String)columnNames.elementAt(i));
			markers.append(", ?");
		}
		insert.append(") VALUES (")
			.append(markers.toString())
			.append(")");

		return insert.toString();
	}

	/**
	  * Assembles update statement.
	  * @param updateValues values being set; null entries are not updated.
	  */
	protected String
	buildUpdateSql(ColumnValue[] updateValues)
		throws dbexcpException
	{
		// retrieve query's column names
		loadColumnNames();

		// format UPDATE table SET col=?
		StringBuffer updateSql = new StringBuffer("UPDATE ");

		// retrieve table and columns name
		updateSql.append(tableName).append(" SET ");

		// add column names and markers to sql & update table
		boolean firstColumnUpdated = true;
		for (int i = 0; i < updateValues.length; i++)
		{
			if (updateValues[i] != null)
			{
				if (firstColumnUpdated)
					firstColumnUpdated = false;
				else
					updateSql.append(",");

				// Index i means the same column in columnNames and updateValues, since both are in
				// select-list order.
				updateSql.append(
					(String)columnNames.elementAt(i)).append("=?");
			}
		}

		// behind the scenes columns where WHERE clause
		if (!keyed)
		{
			// Non-keyed tables are addressed by the internal row id and timestamp columns, in that
			// parameter order.
			updateSql.append(" WHERE \"")
				.append("%PBINTERNAL%ROWID")
				.append("\" = ? AND \"")
				.append("%PBINTERNAL%ROWTS")
				.append("\" = ?");
		}
		else
		{
			updateSql.append(buildWhereClause());
		}

		return updateSql.toString();
	}

	/**
	  * Assembles delete statement.
	  */
	protected String
	buildDeleteSql()
		throws dbexcpException
	{
		// retrieve query's column names
		loadColumnNames();

		// format DELETE FROM table WHERE col=?
		StringBuffer deleteSql = new StringBuffer("DELETE FROM ");

		// retrieve table and columns name
		deleteSql.append(tableName);

		// behind the scenes columns where WHERE clause
		if (!keyed)
		{
			deleteSql.append(" WHERE \"")
				.append("%PBINTERNAL%ROWID")
				.append("\" = ? AND \"")
				.append("%PBINTERNAL%ROWTS")
				.append("\" = ?");
		}
		else
		{
			// qualify by the key columns
			deleteSql.append(buildWhereClause());
		}

		return deleteSql.toString();
	}

	/**
	  * Assembles where clause for keyed queries.
	  * Used by update & delete statements.
	  * Order of user columns must in same order as selected for queries
	  */
	protected String
	buildWhereClause()
		throws dbexcpException
	{
		// retrieve query's column names
		loadColumnNames();

		StringBuffer keyWhereClause = new StringBuffer(" WHERE ");

		// iterate over keys and assemble where column=?
		int length = columnNames.size();
		for (int j = 0, i = 0; i < length; i++)
		{
			// keyColumns is ascending because initKeyInfo fills it in select order, so one pass
			// emits every key. Keys at 0 and 2 of A, B, C give " WHERE A=? AND C=?".
			if (i == keyColumns[j])
				j++;
			else
				continue;

			if (j > 1)
				keyWhereClause.append(" AND ");

			keyWhereClause.append(
				(String)columnNames.elementAt(i)).append("=?");

			// Stops once every key column has been written.
			if (j >= keyColumns.length)
				break;
		}

		return keyWhereClause.toString();
	}

	/**
	  * Assembles query statement selecting all columns by key.
	  */
	protected String
	buildSelectSql()
		throws dbexcpException
	{
		// retrieve query's column names
		loadColumnNames();

		// assemble column names
		StringBuffer selectSql = new StringBuffer(" SELECT ");
		StringBuffer keyWhereClause = new StringBuffer(" WHERE ");

		// Selects every column but qualifies only keys. Columns A, B, C with keys at 0 and 2 in
		// S.T give " SELECT A,B,C FROM S.T WHERE A=? AND C=?".
		for (int j = 0, columnCount = columnNames.size(), i = 0; i < columnCount; i++)
		{
			if (i != 0)
				selectSql.append(",");

			selectSql.append((String)columnNames.elementAt(i));

			// qualify key columns only
			if ( (j < keyColumns.length) && (i == keyColumns[j]) )
			{
				// adjust index beginning past keys
				j++;

				// append conjuct for next iteration
				if (j > 1)
					keyWhereClause.append(" AND ");

				keyWhereClause.append((String)columnNames.elementAt(i)).append("=?");
			}

		}

		// add table and key columns
		selectSql.append(" FROM ")
			.append(tableName)
			.append(keyWhereClause.toString());

		return selectSql.toString();
	}

	/**
	  * Iterates over the select list and binds the key column
	  * values into the prepared statement.
	  * @param index number of parameters already bound.
	  * @param pstmt Prepared statement.
	  */
	protected void
	bindKeyParams(int index, jdbcPreparedStatement pstmt)
		throws dbexcpException, SQLException
	{
		Expression expression;
		int i, j;

		// initialize iteration params
		i = j = 0;

		// first time
		if (enumerator == null)
			enumerator = (collxnVectorEnum)
				select.getQueryExpression().getColumns();
		else
			enumerator.reset();

		// Walks the same select-list order as buildWhereClause and buildSelectSql, so key values
		// bind in marker order. The values come from the current row's column expressions.
		while (enumerator.hasMoreElements())
		{
			expression = (Expression)
				enumerator.nextElement();

			// next key ordinal
			if (i++ == keyColumns[j])
				j++;
			else
				continue;

			// column expression
			DataValue expressionNode = expression.getValue();

			// simple types - native binding => index
			if (expressionNode instanceof ColumnType &&
				(expressionNode.getSqlType() == 9 ||
				expressionNode.getSqlType() == 4 ||
				expressionNode.getSqlType() == 5))
			{
				// The three listed SQL type codes bind natively as long. Every other type,
				// including non-ColumnType values, binds its string form.
				ColumnType col = (ColumnType) expressionNode;
				long value = col.longValue2();
				pstmt.setLong(++index, value);
			}
			else
			{
				// anything else - string binding
				String value = expressionNode.toString();
				pstmt.setString(++index, value);
			}

			// done iterating
			if (j >= keyColumns.length)
				break;
		}
	}

	/**
	  * Parses the expression tree of the query and
	  * loads the column names into the metadata vector
	  */
	protected void
	loadColumnNames()
		throws dbexcpException
	{
		// Built once and then reused. Names are in select-list order, so their positions match the
		// value arrays and keyColumns.
		if (columnNames == null)
		{
			// set enumerator to iterate over query nodes
			ColumnExpression columnExp;
			columnNames = new collxnVector(10);
			collxnIEnumerator enumerator =
				select.getQueryExpression().getColumns();

			while (enumerator.hasMoreElements())
			{
				columnExp = (ColumnExpression)
					enumerator.nextElement();
				columnNames.addElement(columnExp.getName().getStringValue());
			}
		}
	}

	/**
	  * Checks that the query can be updated through this cursor
	  * and records the table and, for keyed tables, the select
	  * list positions of the key columns.
	  * @return False if the query cannot be used for an updatable cursor.
	  */
	protected boolean
	initKeyInfo()
		throws dbexcpException
	{
		// Counts select columns locally. It shadows the cursor position field and never changes
		// it.
		int position = 0;
		QueryExpression expression = (QueryExpression)
			select.getQueryExpression();

		// only a single query block over a single table
		if (expression.blockCount() != 1 ||
			expression.getBlock(0).getTables().size() != 1)
			return false;
		else
			queryNode = expression.getBlock(0);

		// not designed for clauses
		if (queryNode.getConditions().size() != 0)
			return false;

		// access table definition
		table = (TableRef)queryNode.getTables().elementAt(0);
		// Schema-qualified, for example "S.T", and used unquoted in every generated statement.
		tableName =
			table.getSchemaName().getStringValue() + "." +
			table.getTableName().getStringValue();
		tableStore = table.getRowSet();

		// not designed for group by or having
		if (queryNode.getGroupBy() != null ||
			queryNode.getHaving() != null)
			return false;

		// get row definition of table being referenced
		TableDefinition rowDescriptor = table.getDefinition();

		// rowid and timestamp columns unless ordered key
		keyed = (rowDescriptor.getKeyType() == 2);

		IndexDescriptor keyDescriptor = null;
		boolean keyColumnFlags[] = null;

		int i, j;
		i = j = 0;

		if (keyed)
		{
			// number of indexed key columns
			keyDescriptor = rowDescriptor.getKeyIndex();
			// i holds the number of key columns, later compared with j.
			i = keyDescriptor.getColumnCount();

			// allocate array to hold matched query ordinals
			keyColumns = new int[i];

			// flag seen in select query
			keyColumnFlags = new boolean[i];
			for (int flag = 0; flag < i; flag++)
				keyColumnFlags[flag] = false;
		}

		// ordinal of the current select column
		position = 0;

		// set enumerator to iterate over query nodes
		collxnIEnumerator enumerator =
			queryNode.getSelectItems();

		Operand operand;
		while (enumerator.hasMoreElements())
		{
			operand = (Operand)
				enumerator.nextElement();

			// no functions or expressions in select list
			if (!(operand instanceof ColumnExpression))
				return false;

			// keyed table and not all keys found?
			if (keyed)
			{
				// position of this key in index
				int found = keyDescriptor.indexOf(
					((ColumnExpression) operand).getColumn());

				// A key column selected twice is counted once, so j counts distinct keys.
				// keyColumns records the first select position of each.
				if (found != -1 && !keyColumnFlags[found])
				{
					// mark key col seen in index
					keyColumnFlags[found] = true;

					// mark key pos of unique column
					keyColumns[j++] = position;
				}
			}

			position++;
		}

		// all key columns must be selected
		if (keyed && j != i)
			return false;

		// repeatable read concurrency
		if ((concurrency & 0xF0) == 32)
		{
			// Upper mode bits equal to 32 lock the table and turn on repeatable read for the
			// query.
			table.getTableLock().acquire();
			expression.setRepeatableRead(true);
		}
		else
		{
			expression.setRepeatableRead(false);
		}
   
		table.getRowSet().prepare();

		return true;
	}

	/**
	  * Re-reads the row data from table and compares
	  * it with the values of the current row.
	  * Used by updatable concurrency and positioned ops.
	  */
	protected void
	checkConcurrency()
		throws dbexcpException, SQLException
	{
		//
		// read each value to compare with columns
		// use the select statement so that only the
		// key columns are used in the where clause of query.
		//
		jdbcPreparedStatement pstmt = getSelectStatement();

		// bind all key columns
		bindKeyParams( 0, pstmt);

		// execute query and return the resultset
		pstmt.executeQuery();
		// fetch(0, 1) reads at most one row, the database copy found by key. A null result means
		// no row matched, so the check passes and executeUpdate decides.
		SelectStatement apiStatement = (SelectStatement)
			pstmt.getApiStatement().getCompiledStatement();

		// fetch forward one row only for checking
		collxnIEnumerator enumerator2 =
			apiStatement.fetch(
					0, 1);

		// possible deleted by another user
		if (enumerator2 == null)
			return;

		// columns do not match
		boolean mismatched = false;

		// use columns being constructed by user
		if (enumerator == null)
			enumerator = (collxnVectorEnum)
				select.getQueryExpression().getColumns();
		else
			enumerator.reset();

		Expression expression;
		// Stops at the first differing column. If the re-read returns fewer columns, the extra
		// ones are not compared.
		while (enumerator.hasMoreElements() && !mismatched)
		{
			expression = (Expression)
				enumerator.nextElement();

			// compare next original column with fetched values
			BufferPage origCollatorBuffer =
				expression.getValue().getBuffer();

			// compare only while fetched columns remain
			if (enumerator2.hasMoreElements())
			{
				// compare data in both collation buffers
				expression = (Expression)
					enumerator2.nextElement();

				int compareResults = origCollatorBuffer.compareTo(
					expression.getValue().getBuffer());

				// found columns which have changed
				if (compareResults != 0)
					mismatched = true;
			}
		}

		if (mismatched)
		{
			// Changed data is reported with 25107, the same code as an update or delete that
			// changed no rows.
			throw new dbexcpException(
				25107);
		}
	}

	/**
	  * Set bookkeeping row header info for change operations only.
	  * @param changeOp update or delete operation.
	  */
	protected abstract void
	setLastOp(int changeOp)
		throws dbexcpException;

	/**
	  * Record row data into metadata header & physical data.
	  * @param pstmt executed update statement.
	  * @param columnValues bind values for update operation from JDBC.
	  */
	protected abstract void
	recordRow(jdbcPreparedStatement pstmt, ColumnValue[] columnValues)
		throws dbexcpException;
}
