package com.taldevex.cursor;

import com.taldevex.api.apiBindParameter;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.jdbc.jdbcPreparedStatement;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.select.selectCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableRow;

import java.sql.SQLException;

/**
*
* This object represents the base cursor
*
*/

public abstract class cursorBase
{
	/*
	** Cursor Position Information for keyed table and non key table
	**
	** Key Sequenced Cursor Position
	** [0]ROW_UPDATED / ROW_DELETED / 0
	** 
	** Non Key Sequenced   Cursor Position
	** [0]ROW_UPDATED / ROW_DELETED / 0
	** [1]m_PageId
	** [2]m_RowNumber
	** [3]timestamp
	*/
	protected int[] m_PhysicalRowInfo = null;
	
	protected refTable m_PhysicalRefTable = null;
	protected tableRow m_PhysicalRow = null;
	
	protected qexpQueryBlock m_QueryBlock = null;
	protected collxnVectorEnum m_QueryExpEnum = null;	// Enumerator for query expression
	
	protected int m_CurrPos;					// indicates cursor position
												// 0 indicates before first row
												// 0 < m_CurrPos <= m_TotalRows indicates in row
												// m_CurrPos == m_TotalRows + 1 indicate after last row

	protected boolean m_IsKeySeq = false;		// is this table key sequence?
	protected int m_TotalRows;					// total rows in this cursor
	
	protected boolean m_IgnoreRowPositionChecking = false;	// when set, isValidRow accepts
														// any cursor position
	protected boolean m_ScanDone = false;		// cursor scan all the ways to last
												// row.  Before the end to end scan
												// all we know about is the current
												// row and its neighbour rows
	
	// Cursor Row Status
	protected static int ROW_UPDATED = 2;	// Row is updated via updateRow	
	protected static int ROW_DELETED = 3;	// Row is deleted via deleteRow
	
	protected selectCommand m_Command;	// the select command for this cursor
	protected int m_Type;				// Type of the cursor
	protected jdbcConnection m_Connection = null;	// connection used to prepare the
													// insert, update, delete and
													// refresh select statements
  

		
	// For prepared statement for updateRow and deleteRow API
	// table not key sequence - the position(rowpos, pagenum and rowid)
	// 						    are use to find key 
	// table is key sequence  - all the primary key is use to find key 
	protected int[] m_PrimKeyColPosition = null;

	private jdbcPreparedStatement insertStatement;
	private jdbcPreparedStatement updateStatement;
	private jdbcPreparedStatement deleteStatement;
	private jdbcPreparedStatement refreshSelectStatement;
	private String tableName;
	private collxnVector columnNames;

	private apiBindParameter[] lastUpdateParameters = null; // used for caching update statement

	
	/**
	*
	* Cursor Base Constructor
	* 
	*/
	public cursorBase()
	{
		sessionManager sessMgr = sessionManager.getSessionManager();
        m_Connection =sessMgr.getCurrentSession().getJDBCConnection();
		m_CurrPos = 0;
		m_TotalRows = 0;
		m_ScanDone = false;
	}

	/**
	*
	* Fetches the desired row from the DBMS and
	* places the contents of the row in cursor rowset.
	*
	* @param startRow Start Row to fetch (1 >= startRow <= totalrowcount).
	* @param totalRows Total Rows to fetch (totalRow > 0).
	* @param dialect client dialect type
	* @return true if more rows else false
	* @exception dbexcpException thrown on error
	*
	*/
	abstract public boolean fetchAbsoluteRow( int startRow, int totalRows, int dialect )
													throws dbexcpException;
  
	/**
	 * Indicates whether this cursor is after the last row in the
	 * result set.
	 *
	 */
	public boolean isAfterLast() 
	{
		// if last row not read yet mark not after last (scan up to last row)
		if ( m_ScanDone == false )
			return false;
	  
		if ( m_CurrPos == m_TotalRows + 1 )
			return true;
		else
			return false;
	}

	/**
	 * Indicates whether this cursor is before the first row in the
	 * result set.
	 *
	 */
	public boolean isBeforeFirst()
	{
		if ( m_CurrPos == 0 )
			return true;
		else
			return false;	
	}

	/**
	 * Indicates whether this cursor on the first row in the
	 * result set.
	 *
	 */
	public boolean isFirst()
	{
		if ( m_CurrPos == 1 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Indicates whether this cursor on the last row in the
	 * result set.
	 *
	 */
	public boolean isLast()
	{
		if ( m_ScanDone == false )
			return false;

		if ( m_CurrPos == m_TotalRows )
			return true;
		else
			return false;
	}

	/**
	 * get the current row number
	 *
	 */
	public int getCurrRowNumber()
	{
		return m_CurrPos;
	}
	
	/**
	 * Moves forwards or backwards from the current position by the number of rows
	 * specified in number, skipping the remaining rows (if any).
	 *
	 * @param startRow Skip number of rows (1 >= startRow <= totalrowcount).
	 * @param totalRows Total Rows to fetch (totalRow > 0).
	 * @param dialect client dialect type
	 * @return true if more rows else false
	 * @exception dbexcpException thrown on error
	 *
	 */
	abstract public boolean fetchRelativeRow( int startRow, int totalRows, int dialect )
													throws dbexcpException;
	/**
	 * Inserts the contents of the Parameters into the table
	 * of this cursor.
	 * 
	 * @exception dbexcpException thrown on error
	 *
	 */
	public void insertRow(apiBindParameter[] param) throws dbexcpException
	{
		try
		{
			jdbcPreparedStatement ps = getInsertPs();
			ps.clearParameters();
			for (int j = 0; j < param.length; j++)
			{
				if (param[j] != null)
				{
					ps.setBind(param[j]);
				}
				else
				{
					ps.setString(j+1,null);
				}
			}
			
			// insert row into the table
			int num = ps.executeUpdate();
			// num > 0 means inserted rows
			if ( num == 0 )
			   throw new dbexcpException(25107);
			
		}
		catch (SQLException e)
		{
			// this is insert, so report the failed insert
			Object[] args = new Object[2];
			args[0] = "Insert";
			args[1] = e.getErrorCode() + ", " + e.getMessage();
			
			throw new dbexcpException(25106, args);        
		}      
	}

	/**
	 * Updates the current row of the cursor in the database with
	 * the non null parameters.
	 *
	 * @param param new column values, null for unchanged columns
	 * @exception dbexcpException thrown on error
	 */
	public void updateRow(apiBindParameter[] param ) throws dbexcpException
	{
		// check for invalid row, (no row found for fetch row)
		if (!isValidRow())
			throw new dbexcpException(25108);

		boolean f_autoCommit = false;
		try
		{
			jdbcPreparedStatement ps = getUpdatePs(param);
			ps.clearParameters();
			int i = 0;
			for (int j = 0; j < param.length;j++)
			{
				if (param[j] != null)
				{
					// Positions are renumbered densely over the non-null parameters only, matching
					// the SET list built by generateUpdateString for the same null pattern.
					param[j].setPosition(i++);
					ps.setBind(param[j]);
				}
			}
			// Placeholder numbering continues after the SET values, so the WHERE binds start at
			// the count of non-null parameters plus one.
			if ( !m_IsKeySeq )
			{
				// The heap row is located by the string "pageId:rowNumber" plus the row timestamp,
				// e.g. page 12 row 3 binds "12:3"; a stale timestamp makes the update hit no row.
				ps.setString(++i, Integer.toString(m_PhysicalRowInfo[1]) + ":" + Integer.toString(m_PhysicalRowInfo[2]));
				ps.setInt(++i,m_PhysicalRowInfo[3]);
			}
			else
			{
				// table is key sequence and is same as primary key set
				// position to WHERE string
				setWhereParameters(i,ps);
			}
			// Auto-commit is switched off so the changed-since-read check and the update run in
			// one transaction; the finally block restores it and commits only when it was on at
			// entry.
			f_autoCommit = m_Connection.getAutoCommit();
			if (f_autoCommit)
			{
				m_Connection.setAutoCommit(false);
			}
			// if table has primary key check or not (row is updated after readed)
			if (m_IsKeySeq)
			{
				// Runs after the statement binds and before executeUpdate; a mismatch throws 25107
				// and nothing is written.
				checkRowUpdatedSinceRead();
			}
			// update row
			int num = ps.executeUpdate();
			// num < = 0 means no updated
			if ( num <= 0 )
			  throw new dbexcpException(25107);
			// update cursor row to table row
			updateCursorRow(ps,param);
			// The status flag is set only after the update succeeded and the cursor row was
			// brought in line.
			updateStatus(ROW_UPDATED);
			
		}
		catch (SQLException e)
		{
			// this is update, so report the failed update
			Object[] args = new Object[2];
			args[0] = "Update";
			args[1] = e.getErrorCode() + ", " + e.getMessage();
			
			throw new dbexcpException(25106, args);        
		}      
		finally
		{
			// Restoring auto-commit also happens when the update threw, so a failed update is
			// still committed here; an exception thrown in this block replaces any earlier one.
			if (f_autoCommit)
			{
				try
				{
					m_Connection.setAutoCommit(true);
					m_Connection.commit();
				}
				catch (SQLException e)
				{
					// this is update, so report the failed update
					Object[] args = new Object[2];
					args[0] = "Update";
					args[1] = e.getErrorCode() + ", " + e.getMessage();
					
					throw new dbexcpException(25106, args);        
				}      
			}
		}
	}
	
	/**
	 * delete the current row in the cursor.  check for 
	 * valid position before perform the operation.
	 *
	 * @exception dbexcpException thrown on error
	 */
	public void deleteRow() throws dbexcpException
	{
		// check for invalid row, (no row found for fetch row)
		if ( !isValidRow() )
			throw new dbexcpException(25108);

		boolean f_autoCommit = false;
		try
		{
			jdbcPreparedStatement ps = getDeletePs();
			if ( !m_IsKeySeq )
			{
				// Same heap locator as updateRow, bound at positions 1 and 2 because DELETE has no
				// SET list.
				ps.setString(1, Integer.toString(m_PhysicalRowInfo[1]) + ":" + Integer.toString(m_PhysicalRowInfo[2]));
				ps.setInt(2,m_PhysicalRowInfo[3]);
			}
			else 
			{
				// table is key sequence and is same as primary key set
				// position to WHERE string
				setWhereParameters(0,ps);
			}
			// As in updateRow, the check and the delete share one transaction that the finally
			// block commits.
			f_autoCommit = m_Connection.getAutoCommit();
			if (f_autoCommit)
			{
				m_Connection.setAutoCommit(false);
			}
			// if table has primary key check or not
			if (m_IsKeySeq)
			{
				checkRowUpdatedSinceRead();
			}
			// execute delete row		
			int ret = ps.executeUpdate();
			// ret < = 0 means no row deleted
			if ( ret <= 0 )
			  throw new dbexcpException(25107);
			updateStatus(ROW_DELETED);
		}
		catch (SQLException e)
		{
			// this is delete, so report the failed delete
			Object[] args = new Object[2];
			args[0] = "Delete";
			args[1] = e.getErrorCode() + ", " + e.getMessage();
			
			throw new dbexcpException(25106, args);        
		}      
		finally
		{
			if (f_autoCommit)
			{
				try
				{
					m_Connection.setAutoCommit(true);
					m_Connection.commit();
				}
				catch (SQLException e)
				{
					// this is delete, so report the failed delete
					Object[] args = new Object[2];
					args[0] = "Delete";
					args[1] = e.getErrorCode() + ", " + e.getMessage();
					
					throw new dbexcpException(25106, args);        
				}      
			}
		}
	}

	/**
	 * Returns rowsUpdated
	 *
	 * @return a <code>boolean</code> value
	 */
	public boolean rowUpdated() 
	{   
		// [0] = updated flag
		return m_PhysicalRowInfo[0] == ROW_UPDATED;
	}

	/**
	 * Returns whether a row has been deleted.
	 *
	 * @return <code>true</code> if a row has been deleted 
	 */
	public boolean rowDeleted() 
	{    
		// [0] = deleted flag
		return m_PhysicalRowInfo[0] == ROW_DELETED;
	}    

	/**
	 * Get the type of this cursor
	 * return type
	 */    
	public int getType()
	{
		return m_Type;
	}

	/**
	 * releaseResources releases the resources used by this cursor object
	 */
	public void releaseResources()
	{
		if (insertStatement != null)
		{
			closeStatement(insertStatement);
			insertStatement = null;
		}
		if (updateStatement != null)
		{
			closeStatement(updateStatement);
			updateStatement = null;
		}
		if (lastUpdateParameters != null)
		{
			lastUpdateParameters = null;
		}
		if (deleteStatement != null)
		{
			closeStatement(deleteStatement);
			deleteStatement = null;
		}
		if (refreshSelectStatement != null)
		{
			closeStatement(refreshSelectStatement);
			refreshSelectStatement = null;
		}
		
		if (m_QueryExpEnum != null)
		{
			m_QueryExpEnum = null;
		}
	}
	
	/**
	 * closes a prepared statement, ignoring any error since it is being discarded
	 */
	private static void closeStatement(jdbcPreparedStatement ps)
	{
		try
		{
			ps.close();
		}
		catch (Exception e)
		{
			// the statement is being discarded
		}
	}

	public abstract void setToRow(int row) throws dbexcpException;

	public abstract void refreshRow() throws dbexcpException;
	
	/** 
	 * clear the temp table used by scrollable cursor.
	 * 
	 */ 
	public abstract void clearTempTable(); 

	protected boolean isValidRow()
	{
		// position checking can be switched off (see setToRow)
		if (m_IgnoreRowPositionChecking)
		{
			return true;
		}
	   
		// Positions 0 (before first) and m_TotalRows + 1 (after last) are not rows, so update and
		// delete are refused there.
		if ( m_CurrPos > 0 && m_CurrPos <= m_TotalRows )
			return true; 
		else
			return false;
	}

	protected jdbcPreparedStatement getInsertPs() throws SQLException, dbexcpException
	{
		if (insertStatement == null)
		{
			insertStatement = (jdbcPreparedStatement) m_Connection.prepareStatement(generateInsertString());
		}

		return insertStatement;
	}

	protected jdbcPreparedStatement getUpdatePs(apiBindParameter[] parameters) throws SQLException, dbexcpException
	{
		// The cached update statement is kept only when the null pattern of parameters matches the
		// last call; reprepare here means reuse.
		boolean reprepare = false;
		if (updateStatement != null)
		{
			//check to see if this update has the same parameters as current one
			reprepare = true;
			// Assumes parameters is no longer than lastUpdateParameters, i.e. every call passes
			// one entry per selected column.
			for (int p = 0; p < parameters.length; p++)
			{
				if ((parameters[p] != null) && (lastUpdateParameters[p] == null))
				{
					reprepare = false;
					break;
				}
				else if ((parameters[p] == null) && (lastUpdateParameters[p] != null))
				{
					reprepare = false;
					break;
				}
			}
			if (!reprepare)
			{
				updateStatement.close();
			}
		}

		if (!reprepare)
		{
			updateStatement = (jdbcPreparedStatement) m_Connection.prepareStatement(generateUpdateString(parameters));
			// Only the null pattern of this array is used on later calls; its values are rebound
			// each time.
			lastUpdateParameters = parameters;
		}

		return updateStatement;
	}

	protected jdbcPreparedStatement getDeletePs() throws SQLException, dbexcpException
	{
		if (deleteStatement == null)
		{
			deleteStatement = (jdbcPreparedStatement) m_Connection.prepareStatement(generateDeleteString());
		}

		return deleteStatement;
	}

	protected jdbcPreparedStatement getRefreshSelectPs() throws SQLException, dbexcpException
	{
		if (refreshSelectStatement == null)
		{
			refreshSelectStatement = (jdbcPreparedStatement) m_Connection.prepareStatement(generateRefreshSelectString());
		}

		return refreshSelectStatement;
	}

	protected String generateInsertString() throws dbexcpException
	{
		StringBuffer sqlString = new StringBuffer("INSERT INTO ");
		sqlString.append(tableName);
		sqlString.append(" (");
		
		getColumnNames();
		//Include all the columns being selected.
		sqlString.append((String) columnNames.elementAt(0));

        StringBuffer questionMarks = new StringBuffer("?");
		for (int i = 1; i < columnNames.size(); i++)
		{
			// comma separated list of column names
			sqlString.append(", ");
			sqlString.append((String)columnNames.elementAt(i));

            // question marks for prepare statement
			questionMarks.append(", ?");
		}

		sqlString.append(") VALUES (");
		sqlString.append(questionMarks);
		sqlString.append(")");
		
		return sqlString.toString();
	}

	protected String generateUpdateString(apiBindParameter[] parameters) throws dbexcpException
	{
		getColumnNames();
		StringBuffer sqlString = new StringBuffer("UPDATE ");
		sqlString.append(tableName);
		sqlString.append(" SET ");

		boolean foundFirst = true;
		for (int i = 0; i < parameters.length; i++)
		{
			if (parameters[i] != null)
			{
				if (foundFirst)
					foundFirst = false;
				else 
					sqlString.append(",");
				// Parameter index i maps to the i-th selected column, so param must follow
				// select-list order.
				sqlString.append((String) columnNames.elementAt(i));
				sqlString.append("=?");
			}
		}
		
		if ( !m_IsKeySeq )
		{
			//If this is not key seq table, it must be heap, we add
			//this additional where clause to denote the row to update 
			//later in updateRow function, we can just set parameters.
		    sqlString.append(" WHERE \"");
			// update row string where clause
		    sqlString.append("%PBINTERNAL%ROWID");
		    sqlString.append("\" = ? AND \"");
		    sqlString.append("%PBINTERNAL%ROWTS");
		    sqlString.append("\" = ?");
		}
		else
		{
			// table is key sequence and primary key column must be on the select list
			sqlString.append(generateWhereStringKeySeq());
		}

		return sqlString.toString();
	}

	protected String generateDeleteString() throws dbexcpException
	{
		getColumnNames();
		StringBuffer sqlString = new StringBuffer("DELETE FROM ");
		sqlString.append(tableName);

        if ( !m_IsKeySeq )
        {
			//If this is not key seq table, it must be heap, we add
			//this additional where clause to denote the row to delete 
			//later in deleteRow function, we can just set parameters.
			sqlString.append(" WHERE \"");
			// delete row string where clause
			sqlString.append("%PBINTERNAL%ROWID");
			sqlString.append("\" = ? AND \"");
			sqlString.append("%PBINTERNAL%ROWTS");
			sqlString.append("\" = ?");
        }
		else
		{
		    // table is key sequence and primary key column must be on the select list
			sqlString.append(generateWhereStringKeySeq());
		}

		return sqlString.toString();
	}

	/*
	** build WHERE references to the primary key set
	**
	** returns " WHERE COLUMN1=? AND COLUMN2=?"
	*/

	protected String generateWhereStringKeySeq() throws dbexcpException
	{
		getColumnNames();
		int numcols = columnNames.size();
		int j = 0;

		StringBuffer sqlString = new StringBuffer(" WHERE ");
		for (int i = 0; i < numcols; i++)
		{
			// m_PrimKeyColPosition holds select-list indexes in ascending order, so one pass over
			// the columns meets each key column in turn.
			if ( i == m_PrimKeyColPosition[j] )
			{
				if ( j++ > 0 ) 
   					sqlString.append(" AND ");

				sqlString.append((String) columnNames.elementAt(i));
				sqlString.append("=?");
			}  
			// Stops once every key column is emitted, which also keeps j inside the array on the
			// next compare.
			if (j >= m_PrimKeyColPosition.length)
            {   
				break;
            }
		}
		return sqlString.toString();
	}

	protected String generateRefreshSelectString() throws dbexcpException
	{
		getColumnNames();
		StringBuffer sqlString = new StringBuffer(" SELECT ");
		StringBuffer whereString = new StringBuffer(" WHERE ");
		int numcols = columnNames.size();
		int j = 0;
		for (int i = 0; i < numcols; i++)
		{
			if (i != 0)
			{
				sqlString.append(",");
			}
			sqlString.append((String) columnNames.elementAt(i));

			// Key columns go into both the select list and the WHERE clause; the bounds test keeps
			// j valid after the last key column.
			if (j < m_PrimKeyColPosition.length && (i == m_PrimKeyColPosition[j]))
			{
				if ( j++ > 0 ) 
				{
					whereString.append(" AND ");
				}

				whereString.append((String) columnNames.elementAt(i));
				whereString.append("=?");
			}
		}
		sqlString.append(" FROM ");
		sqlString.append(tableName);
		sqlString.append(whereString.toString());
		return sqlString.toString();
	}

	protected void setWhereParameters(int pos,jdbcPreparedStatement ps)
														throws dbexcpException, SQLException
	{
		int i = 0;
		int j = 0;
		dtInterface data = null;
 
		// Binds the current cursor values of the key columns in select-list order, the same order
		// generateWhereStringKeySeq used for the placeholders.
		m_QueryExpEnum = (collxnVectorEnum)m_Command.getQueryExp().expressions();
		while (m_QueryExpEnum.hasMoreElements())
		{
			expBase exp = (expBase) m_QueryExpEnum.nextElement();
			if ( i++ == m_PrimKeyColPosition[j] )
			{
				j++;
				data = exp.getData();
				// integral number types are bound as long
				if ( data instanceof dtNumber &&
					 (data.getSQLType() == 9 ||
					  data.getSQLType() == 4 ||
					  data.getSQLType() == 5) )
				{
					long num = ((dtNumber) data).longValue();
					// pos is the last placeholder already used, so binding starts at pos + 1.
					++pos;
					ps.setLong(pos,num);
				}
				else // use data toString method to get the value and insert it as string
				{
					String str = data.toString();
					++pos;
					ps.setString(pos,str);
				}
			}
			if (j >= m_PrimKeyColPosition.length) 
   			break;
		}
	}

	protected void getColumnNames() throws dbexcpException
	{
		// Built once and cached; every later statement reuses these names in select-list order.
		if (columnNames == null)
		{
			columnNames = new collxnVector(10);
			collxnIEnumerator e = m_Command.getQueryExp().expressions();
			expColumn exp; 
			while (e.hasMoreElements())
			{
				// Casting to expColumn holds because checkUpdateable returns false for any other
				// expression.
				exp = (expColumn) e.nextElement();
				columnNames.addElement(exp.getColumnName().getStringValue());
			}
		}
	}

	protected boolean checkUpdateable() throws dbexcpException
	{
		qexpQueryTop qt = (qexpQueryTop)m_Command.getQueryExp();
		
		// the query must have one query block referencing exactly one table
		if ( qt.getQueryBlockCount() != 1 || qt.getQueryBlockAt(0).getTableVector().size() != 1 )
			return false;   // fail reference more than one table

		m_QueryBlock = qt.getQueryBlockAt(0); 

		// check for view table collection
		// the view table reference will make cursor read only
		if ( m_QueryBlock.getViewVector().size() != 0 )
		{
			return false;
		}
		
		// retrieve the physical table reference and its row
		m_PhysicalRefTable = (refTable)m_QueryBlock.getTableVector().elementAt(0);
		// Statements use the name as "schema.table".
		tableName = m_PhysicalRefTable.getSchemaName().getStringValue() + "." + m_PhysicalRefTable.getTableName().getStringValue();
		m_PhysicalRow = m_PhysicalRefTable.getRow();

		// check for group by or order by expression,
		// if these exist it will make the cursor read-only
		if ( m_QueryBlock.getGroupBy() != null ||
			 m_QueryBlock.getOrderBy() != null )
		{
			return false;
		}

		// check for key sequence
		int numKeyElement = 0;
		boolean[] bFound = null;
		defIndex ndx = null;
		int numPrimKeyColumns = 0;
		expInterface ex;
		int nCount = 0;

		defTable dt = m_PhysicalRefTable.getTableDef();
		// Organisation type 2 marks a key-sequenced table; any other type is treated as a heap
		// located by row id and timestamp.
		m_IsKeySeq = (dt.getTableOrgType() == 2);

		// if keyseq is true (meaning have primary key then allow to update)
		if ( m_IsKeySeq )
		{
			ndx = dt.getPrimaryIndex();
			// a primary key index must be found
			numKeyElement = ndx.getNumberOfKeyColumns();
			m_PrimKeyColPosition = new int[numKeyElement];
			bFound = new boolean[numKeyElement];			
			for (int i = 0; i< numKeyElement; i++)
			   bFound[i] = false;
		}

		collxnIEnumerator e = m_QueryBlock.expressions();
		int ret;
		while(e.hasMoreElements())
		{
			ex = (expInterface)e.nextElement();
			// if expression not a column then make cursor read-only
			if ( ex instanceof expColumn == false )
			{
				return false;
			}

			if (m_IsKeySeq)
            {
				// if table is key sequence, check whether the columns fetched is belong to the primary key,
			    if ( (ret = ndx.getKeyElementNumber(
					((expColumn)ex).getColumnId())) != -1 &&
				  bFound[ret] == false )
			    {
				    bFound[ret] = true;
				    // Records the select-list index of the key column, so positions come out in
				    // ascending order.
				    m_PrimKeyColPosition[numPrimKeyColumns++] = nCount;
			    }
            }
			nCount++;
		}
		
		// if not all primary key columns are selected the
		// cursor must be downgraded to read only
		if (m_IsKeySeq && numPrimKeyColumns != numKeyElement)
		{
			return false;
		}
		// The high nibble of m_Type is the concurrency; 32 there marks an updatable cursor.
		if ( (m_Type & 0xf0) == 32)
		{
			// prepare the table access for updates through this cursor
			m_PhysicalRefTable.getTableAccess().prepareForUpdate();
			qt.setUpdatableCursor(true);
		}
		else
		{
			qt.setUpdatableCursor(false);
		}

		// mark the physical row for the cursor
		m_PhysicalRefTable.getRow().setUC();
		
		return true;
	}

	/* if table has primary key, check for the row is updated since read
	** and if row is affected then raise error
	*/
	protected void checkRowUpdatedSinceRead() throws dbexcpException, SQLException
	{
		jdbcPreparedStatement ps = getRefreshSelectPs();
		setWhereParameters(0, ps);
		ps.executeQuery();
		selectCommand com = (selectCommand) ps.getApiStatement().getCommand();
		//Find the row selected by its key columns. 
		collxnIEnumerator e = com.fetch(0, 1);
		// No row found by key leaves the check passed; the following update or delete then reports
		// whether it affected a row.
		if (e == null)
		{
			return;
		}

		bufferRange	left, right;
		// compare each column in cursor with database
		boolean changedColumnFound = false;
		m_QueryExpEnum = (collxnVectorEnum) m_Command.getQueryExp().expressions();
		// Columns are paired by position; stops at the first differing column.
		while (m_QueryExpEnum.hasMoreElements() && changedColumnFound == false)
		{
			// compare each field of the cursor row to the master row
			expBase exp = (expBase) m_QueryExpEnum.nextElement();
			left = exp.getData().getBufferRange();
			if (e.hasMoreElements())
			{
				exp = (expBase) e.nextElement();
				right = exp.getData().getBufferRange();
				//Compare current column value. If it is different, the row is updated.
				if (left.compareTo(right) != 0)
				{
					changedColumnFound = true;
				}
			}
		}
		if (changedColumnFound)
		{
			//The row is updated.Raise error
			throw new dbexcpException(25107);
		}
	}

	/* update the status of the table row
	** set it to ROW_UPDATED or ROW_DELETED
	**
	** Non Key Sequenced   Cursor Position
	** [0]ROW_UPDATED / ROW_DELETED / 0
	** [1]m_PageId
	** [2]m_RowNumber
	** [3]timestamp
	*/
	protected abstract void updateStatus(int nFlag) throws dbexcpException;

	/* after an update bring the cursor row in line
	** with the updated table row
	*/
	protected abstract void updateCursorRow(jdbcPreparedStatement ps, apiBindParameter[] param) throws dbexcpException;
}
