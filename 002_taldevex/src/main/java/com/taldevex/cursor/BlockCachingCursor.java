package com.taldevex.cursor;

import com.taldevex.api.ColumnValue;
import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnVector;
import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.exp.Expression;
import com.taldevex.exp.ScaledBinaryCall;
import com.taldevex.jdbc.jdbcPreparedStatement;
import com.taldevex.select.SelectStatement;
import com.taldevex.session.sessionManager;
import com.taldevex.update.UpdateExecutionContext;

import java.sql.SQLException;

/**
  * An updatable cursor that allows updates & deletes.
  * Caches row data in blocks when not running embedded.
  */

public class
BlockCachingCursor extends CursorBase
{
	/**
	 * True only when not running embedded. It enables the block caches and the concurrency check
	 * override.
	 */
	private boolean blockFetch;

	// caches metadata for recently used rows
	private int blockSize = 0;
	/**
	 * Row number of the first cached row. moveToRow subtracts it to index into the caches.
	 */
	private int blockStart = 0;
	private int blockCount = 0;
	/**
	 * Holds one int[] header per cached row, at most blockSize entries before the block is
	 * emptied.
	 */
	private collxnVector blockHeaders = null;

	// caches data for recently used rows
	private int columnCount = 0;
	/**
	 * Holds one BufferPage[] per cached row, in select-list order. It is allocated only for keyed
	 * cursors in block mode.
	 */
	private collxnVector blockData = null;

	/**
	  * Constructor
	  * @param cursorName Declared select statement.
	  * @param newConcurrency ResultSet concurrency mode.
	  */
	public BlockCachingCursor(SelectStatement cursorName, int newConcurrency)
		throws dbexcpException
	{
		super.select = cursorName;
		super.concurrency = newConcurrency;

		// set keyed boolean and columns
		if (!initKeyInfo())
		{
			// reset to readonly mode
			super.concurrency &= 0xf;
			// Keeps the low four bits and replaces the upper mode bits with 0x10. initKeyInfo
			// reads those same upper bits through the 0xF0 mask. The cursor is left without block
			// caches.
			super.concurrency |= 0x10;

			// cannot support updatable cursor
			Object[] params = {"STMT_CONCUR_READ_ONLY"};
			sessionManager.getSessionManager().
				getCurrentSession().
				addWarning(
				new dbexcpException(
					1025, params));

			return;
		}

		// distributed or embedded pointbase?
		blockFetch = !sessionManager.getSessionManager().getNewEmbeddedFlag();
		if (blockFetch)
		{
			// block caching
			blockSize = sessionManager.getCurrentSession().
				getProperties().getIntValue(
					"fetch.blocksize");
			blockHeaders = new collxnVector(blockSize);

			// cache data only for keyed (sans internal columns) cursors
			if (keyed)
			{
				blockData = new collxnVector(blockSize);
				columnCount = super.select.getQueryExpression().getColumnCount();
			}
		}

		// initialize rowHeader array
		if (keyed)
			rowHeader = new int[1];
		else
			rowHeader = new int[4];
	}

	/**
	  * This operation is not supported and should never be called.
	  * @param mode FETCH_FORWARD, _REVERSE, _UNKNOWN.
	  * @param pos steps to skip based on mode.
	  * @param size fetch size for table scan optimization.
	  * @return Always False.
	  */
	// needed for extending CursorBase class
	public boolean
	seekRange(int mode, int pos, int size)
		throws dbexcpException
	{
		return false;
	}

	/**
	  * Fetch range of records fixed size buffer for a forward-only cursor.
	  * @param mode FETCH_FORWARD, _BACKWARD, _UNKNOWN.
	  * @param pos steps to skip based on mode.
	  * @param size fetch size for table scan optimization.
	  * @return True if successful, False if no more records.
	  */
	public boolean
	fetchRange(int mode, int pos, int size)
		throws dbexcpException
	{
		// Position advances even when the fetch returns nothing, so after the last row it reaches
		// rowCount + 1. With 3 rows, the fourth call leaves position 4 and rowCount 3.
		enumerator = (collxnVectorEnum)
			super.select.fetch(mode, pos);

		// has next position been seeked?
		super.position++;

		// are there anymore records?
		if (enumerator == null)
			return false;

		// total records read
		super.rowCount++;

		// cache row from table
		cacheRow();

		return true;
	}

	/**
	  * Positions to the specified row.
	  * @param count row number.
	  */
	public void
	moveToRow(int count)
		throws dbexcpException
	{
		// Marks the cursor as positioned for update and delete, even though position is not
		// changed here.
		rowLoaded = true;

		// restore behind the scenes metadata from caches
		if (blockHeaders != null)
			rowHeader = (int[])
				blockHeaders.elementAt(count - blockStart);

		// restore data into columns
		if (blockData != null)
			restoreData(count - blockStart);
	}

	/**
	  * Cleanup block caches of metadata and data.
	  */
	public void
	clearCache()
	{
		if (blockHeaders != null)
			blockHeaders.removeAllElements();

		// remember not to clear the memory allocated 
		// for these objects - should be done only on close
		// of cursor or on statement destroy

		if (blockData != null)
			blockData.removeAllElements();			
	}

	/**
	  * Throws an unsupported operation exception.
	  */
	public void
	throwUnsupported()
		throws dbexcpException
	{
		throw new dbexcpException(25019);
	}

	/**
	  * Breaks references to objects.
	  */	
	public void
	release()
	{
		// base class
		super.release();

		// my class
		blockHeaders = null;
		blockData = null;
	}

	/**
	  * Set bookkeeping row header info for change operations only.
	  * @param changeOp update or delete operation.
	  */
	protected void
	setLastOp(int changeOp)
		throws dbexcpException		
	{
		// stamp operation on row header
		rowHeader[0] = changeOp;

		// internal columns for fast key
		if (!keyed)
			rowHeader[3] = 
				super.table.getRowSet().getOrdinal();
	}

	/**
	  * Record row data into metadata header & physical data.
	  * @param pstmt executed update statement.
	  * @param columnValues bind values for update operation from JDBC.
	  */
	protected void
	recordRow(jdbcPreparedStatement pstmt, ColumnValue[] columnValues)
		throws dbexcpException
	{
		// retrieve vector of expressions
		UpdateExecutionContext updateContext = (UpdateExecutionContext) 
			pstmt.getApiStatement().getCompiledStatement();
		collxnVector attributes = updateContext.getAssignments();

		// update column data cache
		int s = 0;
		for (int i = 0; i < columnValues.length; i++)
		{
			if (columnValues[i] != null)
			{
				// s counts only non-null values, which matches the assignments of the update
				// statement because it sets only non-null columns in select order. i still indexes
				// the select item.
				ScaledBinaryCall binaryCall = (ScaledBinaryCall) attributes.elementAt(s++);
				BufferPage collxn = binaryCall.getCollator();
				int bindLength = binaryCall.getPrecision();

				// update the value of row in table store
				super.tableStore.setValueAt(bindLength, collxn);

				// refresh the binary call/collator in the query node
				this.queryNode.getSelectItem(i).refresh();
			}
		}

		// internal columns for fast key
		if (!keyed)
			super.tableStore.setOrdinal(updateContext.getUpdatedRow().getOrdinal());
	}

	/**
	  * Used to do on the fly data cursor concurrency checking.
	  */	
	protected void
	checkConcurrency()
		throws dbexcpException, SQLException
	{
		// concurrency is checked only when fetching in blocks
		if (blockFetch)
			super.checkConcurrency();
	}

	/**
	  * Cache behind the scenes row info into metadata header.
	  */
	private void
	cacheRow()
		throws dbexcpException
	{
		// empty default header with zero op byte
		if (blockFetch)
		{
			// Block mode needs a fresh array per row because blockHeaders still holds the previous
			// one. Reusing it would overwrite a cached header.
			if (keyed)
				rowHeader = new int[1];
			else
				rowHeader = new int[4];
		}

		// 0 marks an unchanged row. UPDATE_OP and DELETE_OP are written later by setLastOp.
		rowHeader[0] = 0;

		// internal columns for fast key
		if (!keyed)
		{
			// Update and delete bind these as "page:id" and ordinal, the two parameters of the
			// non-keyed WHERE clause.
			rowHeader[1] = super.tableStore.getPageId();
			rowHeader[2] = super.tableStore.getId();
			rowHeader[3] = super.tableStore.getOrdinal();
		}

		if (blockFetch)
		{
			// overflow block starts with new metadata & data
			if (blockCount == blockSize)
			{
				// A full block is dropped as a whole before the next row is added, so the caches
				// never exceed blockSize rows.
				blockHeaders.removeAllElements();
				if (blockData != null)
					blockData.removeAllElements();

				blockStart += blockCount;
				blockCount = 0;
			}

			// add row header to metadata cache
			blockCount++;
			blockHeaders.addElement(rowHeader);

			// cache data into blocks
			if (blockData != null)
				cacheData();
		}
	}

	/**
	  * Cache the current row's column buffers into the block cache.
	  */
	private void
	cacheData()
		throws dbexcpException
	{
		Expression expression;
		int bufferIndex, elementCount;
		BufferPage[] buffers;

		bufferIndex = elementCount = 0;
		buffers = new BufferPage[columnCount];
		// Consumes the enumerator returned by the fetch. Only buffer references are stored, in
		// enumeration order, and restoreData relies on that order.
		while (enumerator.hasMoreElements())
		{
			expression = (Expression)
				enumerator.nextElement();

			DataValue expressionNode = expression.getValue();
			BufferPage buffer = expressionNode.getBuffer();
			buffers[bufferIndex++] = buffer;
		}
		blockData.addElement(buffers);
	}

	/**
	  *  Seek query expression node and restore data from cache.
	  @param rowId index of the row in the block.
	  */
	private void
	restoreData(int rowId)
		throws dbexcpException
	{
		// rowId is the offset within the current block, from 0 to blockCount - 1.
		BufferPage[] buffers = (BufferPage[])
			blockData.elementAt(rowId);

		// first time
		if (enumerator == null)
			enumerator = (collxnVectorEnum)
				super.select.getQueryExpression().getColumns();
		else
			enumerator.reset();

		Expression expression;
		ColumnValue columnValue = null;
		ColumnValue boundParamValue = null;
		int bufferIndex = 0;
		while (enumerator.hasMoreElements())
		{
			expression = (Expression)
				enumerator.nextElement();

			// restore bytes into expression buffer
			expression.setBuffer(buffers[bufferIndex++]);
		}
	}
}
