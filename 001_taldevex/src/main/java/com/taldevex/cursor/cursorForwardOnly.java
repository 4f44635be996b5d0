package com.taldevex.cursor;

import com.taldevex.api.apiBindParameter;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expBase;
import com.taldevex.jdbc.jdbcPreparedStatement;
import com.taldevex.select.selectCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.update.updateCommand;

import java.sql.SQLException;

/**
*
* This object represents the forward only cursor
*
*/
public class cursorForwardOnly extends cursorBase
{
	private int blockSize = 0;				// fetch block size
	private int blockStartRow = 0;			// the first row# of the current block
	private int blockRowCount = 0;

	// cache additional position information for net server.  For
	// embedded, only need to keep one row information for getxxx, updateRow,
	// deleteRow	
	private collxnVector rowInfoCache = null;	// cache m_PageId, m_RowNumber and time stamp

	private boolean netServer = false;
	
	// cache range information for net server.  For
	// embedded, only need to keep one row range for getxxx
	private int expressionCount = 0;
	private collxnVector rangeCache = null;

	/**
	 * cursorForward constructor
	 *
	 * @param com is the select command for this cursor
	 */
	public cursorForwardOnly(selectCommand com, int type) throws dbexcpException
	{
		m_Command = com;
		m_Type = type;
		// check for updateable, this also fix the physical reference table 
		if ( checkUpdateable() == false )
		{
			// convert to read only
			m_Type &= 0xf;
			m_Type |= 0x10;

			// add warning that cursor is now read-only
			Object[] args = new Object[1];
			args[0] = "STMT_CONCUR_READ_ONLY";
			sessionManager.getSessionManager().getCurrentSession().addSQLStatementWarning(new 
				dbexcpException(1025, args));
			return;
		}
		
		// On a net server rows are fetched in blocks, so position and column ranges are cached per
		// row of the current block.
		netServer = (sessionManager.getSessionManager().getCurrentSession().getJDBCConnection()).getIsNetServerConnection();
		
		// get block size
		if (netServer)
		{
			blockSize = sessionManager.getSessionManager().getCurrentSession().getSessionIniProps()
				.getIntValue("fetch.blocksize");
			rowInfoCache = new collxnVector(blockSize);
		}
		
		// if tbl_org is keyseq, no need to cache m_PageId, m_RowNumber and time stamp
		if (m_IsKeySeq)
		{
			if (netServer)
			{
				rangeCache = new collxnVector(blockSize);
				expressionCount = m_Command.getQueryExp().getElementCount();	
			}
			// A keyed table needs only the status flag; a heap also keeps page id, row number and
			// timestamp.
			m_PhysicalRowInfo = new int[1];
		}
		else
		{
			m_PhysicalRowInfo = new int [4];
		}
	}
	
	/**
	 * absolute fetch is not supported by the forward only cursor
	 *
	 * @return always false
	 */	
	public boolean fetchAbsoluteRow( int startRow, int totalRows, int dialect) throws dbexcpException
	{
		return false;
	}

	/**
	 * fetch the next row from the select command and cache its
	 * position information
	 *
	 * @param startRow Skip number of rows (1 >= startRow <= totalrowcount).
	 * @param totalRows Total Rows to fetch (totalRow > 0).
	 * @param dialect client dialect type
	 * @return true if more rows else false
	 * @exception dbexcpException thrown on error 
	 */
	public boolean fetchRelativeRow( int startRow, int totalRows, int dialect) throws dbexcpException
	{ 
		// fetch from database
		m_QueryExpEnum = (collxnVectorEnum) m_Command.fetch(startRow, totalRows);
		// The position advances even when no row comes back, so after the last row m_CurrPos is
		// m_TotalRows + 1.
		++m_CurrPos;

		if (m_QueryExpEnum == null)
		{
			return false;
		}	

		// cache m_PageId, m_RowNumber and time stamp only if table not ks
		++m_TotalRows;
		cacheCurrentRow();
		return true;
	}

	/**
	 * setToRow - set row to a given row number
	 *
	 * @param rowNum number to set to from the cache row info
	 */
	public void setToRow(int rowNum) throws dbexcpException
	{
		// the row set here need not pass the row position checking
		m_IgnoreRowPositionChecking = true;
		// set to current row
		if (rowInfoCache != null)
			m_PhysicalRowInfo = (int[]) rowInfoCache.elementAt(rowNum - blockStartRow);
		if (rangeCache != null)
			restoreRowRanges(rowNum - blockStartRow);
	}

	public void clearTempTable()
	{   
		// forward only using only vector for caching table data
		// just only need to remove all element from the caches
		if (rowInfoCache != null)
			rowInfoCache.removeAllElements();	
		if (rangeCache != null)
			rangeCache.removeAllElements();
	}   

	public void refreshRow() throws dbexcpException
	{
		throw new dbexcpException(25019);
	}
	
	public void releaseResources()
	{
		super.releaseResources();
		rowInfoCache = null;
		rangeCache = null;
	}
	
	// Non Key Sequenced   Cursor Position
	// 	[0]ROW_UPDATED / ROW_DELETED / 0
	// 	[1]m_PageId
	// 	[2]m_RowNumber
	// 	[3]timestamp
	protected void updateStatus(int nFlag) 
		throws dbexcpException
	{
		m_PhysicalRowInfo[0] = nFlag;

		// non keyed update 
		if (!m_IsKeySeq)
		{
			// The heap locator takes the new timestamp so a later update or delete of this row
			// still matches.
			m_PhysicalRowInfo[3] = m_PhysicalRefTable.getRow().getRowTS();
		}
	}

	// update m_PhysicalRow according to statements in input expression list
	protected void updateCursorRow(jdbcPreparedStatement ps, apiBindParameter[] param)
			throws dbexcpException
	{
		updateCommand updateCommand = ((updateCommand)ps.getApiStatement().getCommand());
		collxnVector updateExpVector = updateCommand.getAssignList();
		int i = 0;
		int j = 0;
		expAssign ex;
		bufferRange br; 
		for (j= 0; j < param.length; j++)
		{
			if (param[j] != null)
			{
				// The assign list holds only the non-null parameters, so i counts assignments
				// while j walks the select list.
				ex = (expAssign)updateExpVector.elementAt(i);
				br = ex.getResultBuffer();
				m_PhysicalRow.setFieldValue(ex.getColumnId(), br);
				// Re-evaluating the select expression makes the cursor value show the new field
				// value.
				m_QueryBlock.getExpressionAt(j).evaluate();
				i++;
			}
		}

		// non keyset update
		if (!m_IsKeySeq)
		{
			// take over the row timestamp set by the update command
			m_PhysicalRow.setRowTS(updateCommand.getRow().getRowTS());
		}
	}

	protected void checkRowUpdatedSinceRead() throws dbexcpException, SQLException
	{
		//Check for row being updated since fetched is only done for net server.
		if (netServer)
		{
			super.checkRowUpdatedSinceRead();
		}
	}
	
	private void cacheCurrentRow() throws dbexcpException
	{	
		// set value to indicate the state of the cache m_RowInfo
		// [0] == 0 means nothing has change either by updateRow or deleteRow
		// [0] == ROW_UPDATED means has been change by updateRow
		// [0] == ROW_DELETED means has been change by deleteRow
		if (netServer)
		{
			if (m_IsKeySeq)
			{
				// A fresh array per row keeps earlier block entries from being overwritten.
				m_PhysicalRowInfo = new int[1];
			}
			else
			{
				m_PhysicalRowInfo = new int[4];
			}
		}

		m_PhysicalRowInfo[0] = 0;
		if (!m_IsKeySeq)
		{
			// only keep this information
			m_PhysicalRowInfo[1] = m_PhysicalRow.getPageId();
			m_PhysicalRowInfo[2] = m_PhysicalRow.getRowNumber();
			m_PhysicalRowInfo[3] = m_PhysicalRow.getRowTS();
		}
		
		// do only for netserver, for embedded only keep one row position
		if (netServer)
		{
			// cache m_PageId, m_RowNumber and time stamp also keep the flag bit
			// in order to implement efficient updatable resultset
			// when the block is full, start caching a new block
			if ( blockRowCount == blockSize )
			{
				// reset block row count and caches
				blockRowCount = 0;
				blockStartRow += blockSize;
				rowInfoCache.removeAllElements();
				if (rangeCache != null)
				{
					rangeCache.removeAllElements();
				}
			}
			blockRowCount++;
			rowInfoCache.addElement(m_PhysicalRowInfo);
			if (rangeCache != null)
			{
				cacheRowRanges();
			}
		}
	}

	private void cacheRowRanges() throws dbexcpException
	{
		int counter = 0;
		expBase exp;

		// cache the scroll buffer range
		bufferRange[] currentRange = new bufferRange[expressionCount];
		// Consumes the fetch enumerator, so it must run after everything else that reads
		// m_QueryExpEnum for this row.
		while (m_QueryExpEnum.hasMoreElements())
		{ 
			exp = (expBase) m_QueryExpEnum.nextElement();
			currentRange[counter++] = exp.getData().getBufferRange();
		}
		rangeCache.addElement(currentRange);
	}

	private void restoreRowRanges(int rowNum) throws dbexcpException
	{
		int counter = 0;
		expBase exp = null;

		bufferRange[] currentRange = (bufferRange[]) rangeCache.elementAt(rowNum);
		m_QueryExpEnum = (collxnVectorEnum)m_Command.getQueryExp().expressions();
		while (m_QueryExpEnum.hasMoreElements())
		{ 
			exp = (expBase) m_QueryExpEnum.nextElement();
			exp.setBufferRange(currentRange[counter++]);
		}
	}
}
