package com.taldevex.table;

import com.taldevex.btree.BTree;
import com.taldevex.btree.BTreePage;
import com.taldevex.btree.BTreePageManager;
import com.taldevex.btree.BTreeScanner;
import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.datatype.ColumnType;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.DefaultValueVisitor;

import java.text.Collator;

/**
 * The table cursor is used to navigate a specific index of a table.
 * The table cursor also updates the table row's columns from every index tuple.
 */

public class TableCursor implements TableScanner
{
	//=========================================================================
	//						Members
	//=========================================================================
	private boolean sortedRowsFlag = false;
	/**
	 * Zero means no index cursor is open; openIndex and closeIndex rely on this, so a real page
	 * number is assumed to be nonzero.
	 */
	private int indexId = 0;
	private BTreeScanner scanner = null;
	private TableRow tableInfo = null;
	private StorageInfo tableContext = null;
    private IndexCursor indexCursor = null;
	private IndexDescriptor queryDef = null;
	/**
	 * A value of zero or more is a column position in the index tuple; a negative value -(p+1)
	 * points at stored column p+1, counting from one, in rowBuffer.
	 */
	private int[] columnMap = null;				//Used to map destination tuple's index column positions to another tuple's column positions
	private boolean firstPass = true;
	private boolean keySequenced = false;
	private short keyLength = 1;
	TableCursor alternateScan = null;
	BTreeTuple keyRow = null;
	collxnVector rowBuffer = null;  // to store the non-key column values
	ColumnType tempRecord = null;
    BufferReader rowReader = null;

	//=========================================================================
	//						Construction
	//=========================================================================
	/**
	 * Constructor for the TableCursor class.
	 */
	public TableCursor(StorageInfo context,
				int rowCount, int cat1, BTreeTuple sTuple, boolean sortedRows, 
						IndexDescriptor queryDef,
						boolean ascendingColumn, boolean includeFirstValue, boolean includeLastValue,
						boolean includeDeleted, boolean scanIntermediate)
		throws dbexcpException
	{
		//Initialize this instance
		initialize(context, rowCount, cat1, sTuple, sortedRows, 
					queryDef, ascendingColumn, includeFirstValue, includeLastValue,
						includeDeleted, scanIntermediate);
	}

	//=========================================================================
	//						Operations
	//=========================================================================

	/**
	 * Initialize the scanner for a range of records.
	 */
	private void initialize(StorageInfo context,
					int iRowCount, int cat1, BTreeTuple sTuple, boolean sortedRows,
						IndexDescriptor queryDef,
						boolean ascendingColumn, boolean includeFirstValue, boolean includeLastValue,
						boolean includeDeleted, boolean scanIntermediate)
		throws dbexcpException
	{
		//Save parameters
		tableContext = context;

		//Get the table associated with this index
		tableInfo = tableContext.getTable();

		//Save members
		sortedRowsFlag = sortedRows;
		this.queryDef = queryDef;

		//Allocate the column map
		columnMap = new int[tableInfo.getColumnCount()];

		//The record quantity is only passed for intermediate scans
		int q = 0;	//No record quantity specified
		// The row count reaches the BTree only for intermediate scans; every other scan passes
		// zero.
		if (scanIntermediate)
		{
			q = iRowCount;
		}
		// The descriptor's key length is copied to the tree here and is also kept in keyLength,
		// where nextElement uses it to rebuild the primary key from the trailing columns.
		BTree index = new BTree(cat1, q, this.queryDef.getRowCount(), this.queryDef.getDepth(), tableContext);
		index.setDataIndex(this.queryDef.isDataIndex());
		index.setMode(this.queryDef.getMode());
		index.setHasNonKeyColumns(this.queryDef.hasNonKeyColumns());
		keyLength = this.queryDef.getTotalColumnCount();
		index.setKeyLength(keyLength);
		if (!this.queryDef.hasLocaleColumn())
		{
			index.setUseLocale(false);
		}
		if (!this.queryDef.hasAscendingColumn())
		{
			index.setAscending(false);
		}

		//Get the cursor based on the sequencing of the index
		scanner = index.openScanner(sTuple, ascendingColumn, includeFirstValue, includeLastValue, includeDeleted);

		//Also record the fact that if this index scanner is for the primary
		//key index of a key sequenced table
		keySequenced = (this.queryDef.getOwner().getOrganization() == 2);

	}	//end of initialize(...)


	/**
	 * Positions the scanner at the given search tuple.
	 */
	public void positionAt(BTreeTuple sTuple)
		throws dbexcpException
	{

		// Start and end keys are filled in only when the scanner asks for them, under a lock on
		// the descriptor's root page; the page is unlocked before the scanner is repositioned.
		if ((sTuple != null) && ((scanner.needsStartKey()) || (scanner.needsEndKey())))
		{
			//Obtain a locked copy of the cat1 page
			BTreePage page = BTreePageManager.getLockedPage(queryDef.getPageNumber());

			//Update the search key
			if (scanner.needsStartKey())
			{
				sTuple.setStartKey(page);
			}
			if (scanner.needsEndKey())
			{
				sTuple.setEndKey(page);
			}

			//Unlock the page
			page.unlock();
		}

		//Forward to current scanner
		scanner.positionAt(sTuple);

	}	//end of positionAt(...)


	/**
	 * Returns whether or not there are more elements in this scan.
	 */
	public boolean hasMoreElements()
		throws dbexcpException
	{
		return scanner.hasMoreElements();
	}

	/**
	 * Moves to the next row in the scan and loads it into the table row.
	 */
	public Object nextElement()
		throws dbexcpException
	{

		//Get the index tuple for the current row
		BTreeTuple row = (BTreeTuple)scanner.nextElement();

		//Check if we have to update the buffer
		int storedCount = 0;
		sessionManager.getSessionManager();
		// This session attribute may be missing; a null value is treated as false in the update
		// test below.
		Boolean check = (Boolean)sessionManager.getCurrentSession().getAttribute(6);
		if (queryDef.isDataIndex())
		{
			//Allocate a buffer to store the rest of the columns
			//for non-key columns
			storedCount = queryDef.getStoredColumnCount();

			//Load the data columns from the non-key buffer into the column buffer.
			if (storedCount > 0)
			{
				// The buffer is allocated once and then cleared for each row, so the elements of
				// earlier rows are not kept.
				if (rowBuffer == null)
				{
					//Allocate and fill the column value buffer
					rowBuffer = new collxnVector(storedCount);
				}
				else
				{
					//Just truncate the rowbuffer so it can be in a ready state
					//for the collectRows() call below
					rowBuffer.setSize(0);
				}
				collectRows(row);
				// storedCount becomes the number of values actually decoded, and that count limits
				// which negative map entries can be read from the buffer.
				storedCount = rowBuffer.size();
			}
		}

		//Determine if we should update the table's row
		if (((tableInfo.isModified() == false) && 
			(tableInfo.isNewRow() == false) && 
					(sortedRowsFlag == true) &&
						(check != null && check)) ||
		
			//Always update the table's row if the table is key sequenced
			((queryDef.isDataIndex()) && (queryDef.isPrimary() == true)))
		{
			//Iterate through the row and update all buffers with the correct value.
			int j = 0;
			// The loop counter j advances only for non-null columns, so null entries do not take a
			// slot in columnMap.
			for (collxnIEnumerator e = tableInfo.columnEnumerator(); e.hasMoreElements();)
			{
				TableColumn tableColumn = (TableColumn)e.nextElement();

				if (tableColumn == null)
				{
					continue;
				}

				//Determine position of the column in the buffer
				int key = 0;

				//Determine the position of the column within the static array
				if (firstPass == true)
				{
					// The map is built only on the first pass; later rows reuse it, so the set and
					// order of columns must stay the same for the life of the cursor.
					int index = tableColumn.getColumnNumber();

					//Columns not held in the index are taken from the stored columns
					if ((queryDef.isDataIndex()) && 
							(queryDef.containsColumn(index) == false))
					{
						// Example: user column position 0 is stored as -1 and position 2 as -3;
						// the negative sign keeps these apart from index positions.
						columnMap[j] = -(queryDef.getUserColumnPosition(index)+1);
					}
					else
					{
						columnMap[j] = queryDef.findColumnPosition(index);
					}
				}
				key = columnMap[j];

				BufferPage buffer = null;

				if (key >= 0)
				{
					//Set value in table row
					buffer = row.getColumn(key);
					// In a key sequenced table, the integer, short and long values are copied into
					// tempRecord, and each column takes its own duplicate of that buffer.
					if (keySequenced == true)
					{
						//Key sequenced values must be compressed to be
						//the appropriate size of their data type...
						if (queryDef.getColumnType(key) == 4)
						{
							int value = buffer.getInt(0);
							if (tempRecord == null)
							{
								tempRecord = new ColumnType();
							}
							tempRecord.setInt(value, true);
							buffer = tempRecord.getBuffer().duplicate();
						}
						else if (queryDef.getColumnType(key) == 5)
						{
							short value = buffer.getShort(0);
							if (tempRecord == null)
							{
								tempRecord = new ColumnType();
							}
							tempRecord.setShort(value, true);
							buffer = tempRecord.getBuffer().duplicate();
						}
						//BIGINT values are stored as their string form
						else if (queryDef.getColumnType(key) == 9)
						{
							long value = buffer.getLong(0);
							if (tempRecord == null)
							{
								tempRecord = new ColumnType();
							}
							tempRecord.setString(Long.toString(value), true);
							buffer = tempRecord.getBuffer().duplicate();
						}
					}
					else
					{
						// A buffer that starts at offset zero is marked direct, unless the cache
						// reports new media.
						if (buffer.getOffset() == 0 && !getCache().isNewMedia())
						{
							buffer.setDirect(true);
						}

						if (queryDef.isAscendingColumn(key) == true)
						{
							// Ascending key buffers that hold no data are copied. The copy offset
							// is 2 only for the one page size and column type pair shown; every
							// other case uses 0.
							if (buffer.getData() == null)
							{
								if (queryDef.getPageSize() == 43 &&
										queryDef.getColumnType(key) == 12)
								{
									buffer = buffer.copy(2);
								}
								else
								{
									buffer = buffer.copy(0);
								}
							}
							else
							{
								buffer.setReadOnly(false);
							}
						}
					}
					tableColumn.setBuffer(buffer);
				}
				else
				{
					//Take the value from the stored columns, or use
					//the column's default value
					int index = -(key);
					// Example: key -3 gives index 3, which is read from rowBuffer element 2 only
					// when at least three values were stored; otherwise the column default is
					// used.
					if (index <= storedCount)
					{
						tableColumn.setBuffer((BufferPage)rowBuffer.elementAt(index - 1));
					}
					else
					{
						index = tableColumn.getColumnNumber();
						tableColumn.setBuffer(DefaultValueVisitor.defaultFor(queryDef.getOwner().getColumn(index)).getValue().getBuffer());
					}
				}

				j++;
			}
			firstPass = false;
		}

		//Otherwise, lookup the data row in the base table
		else if (queryDef.isDataIndex())
		{
			// For secondary indexes and for indexes with non-key columns, the primary key is the
			// last keyLength columns of the index tuple.
			if ((queryDef.isSecondaryIndex()) || 
					(queryDef.hasNonKeyColumns()))
			{
				//Search against the reconstructed row
				if (keyRow == null)
				{
					keyRow = new BTreeTuple(keyLength);
				}
				else
				{
					keyRow.clear();
				}

				//Obtain the primary key from the
				//trailing columns of the row
				for (int j = row.getColumnCount()-keyLength; j < row.getColumnCount(); j++)
				{
					keyRow.addColumn(row.getColumn(j));
				}
			}
			else
			{
				//This is a primary index.
				//Use the stored column values as the key.
				if (keyRow == null)
				{
					keyRow = new BTreeTuple(1);
				}
				// For a primary data index, the decoded stored values form the lookup key, so
				// rowBuffer must have been filled earlier in this call.
				keyRow.setColumns(rowBuffer);
			}

			//Look the row up through the primary index
			if (alternateScan == null)
			{
				IndexDescriptor primaryIndex = queryDef.getOwner().getPrimaryIndex();
				// The nested cursor is built once, on the primary index, and repositioned for each
				// later row. Its resources are released after every fetch.
				alternateScan = new TableCursor(tableContext, 
													primaryIndex.getPageNumber(), primaryIndex.getPageNumber(), 
														keyRow,
														true, primaryIndex,
														true, true, false, false, false);
			}
			else
			{
				alternateScan.positionAt(keyRow);
			}

			//The primary key must be found in the base table
			if (alternateScan.hasMoreElements() == false)
			{
				Object[] errCont = new Object[1];
				errCont[0] = "Alternate index scan of a key sequenced table failed to find a primary key value in the base table";
				// A row without a base table match is treated as corruption and ends the scan with
				// an error.
				throw new dbexcpException(25033, errCont);
			}
			
			//Load the base table row.
			alternateScan.nextElement();

			//Unlock the current node.
			alternateScan.releaseResources();
		}
		else	//This must be a secondary index
		{
			//The last column in the row holds the data row's location
			BufferPage buffer = row.getColumn(row.getColumnCount()-1);

			//Get the page/index from the buffer
			int page = buffer.getInt(0);
			// The row locator is a page number held as an int at offset 0, followed by a slot at
			// offset 4.
			short index = buffer.getSlot(4);

			//Load the actual row into the table's columns
			openIndex(page).fetchRow(index, tableInfo);
		}

		//The row values are delivered through the table's columns
		return null;

	}	//end of nextElement()

	/**
	 * Releases the open index and the scanner's resources.
	 */
	public void releaseResources()
		throws dbexcpException
	{
		// The index cursor is closed before the scanner releases its locks.
		closeIndex();

		//Release any locks on the index.
		if (scanner != null)
		{
			scanner.releaseResources();
		}
	}

	/**
	 * Returns the currently open index cursor.
	 */
	public IndexCursor getIndexCursor()
	{
		return indexCursor;
	}

	/**
	 * Marks the table row as deleted.
	 */
	public void markDirty()
	{
		tableInfo.setDeleted(true);
	}


	/**
	 * Marks the table row as deleted; the flag is not used.
	 */
	public void setDirty(boolean notifyIndexChanges)
	{
		tableInfo.setDeleted(true);
	}


	/**
	 * Returns whether the table row is marked as deleted.
	 */
	public boolean isExhausted()
	{
		return tableInfo.isDeleted();
	}

	/**
	 * Opens the index cursor for the given page, reusing the open one if it matches.
	 */
	IndexCursor openIndex(int page)
		throws dbexcpException
	{
		//Make sure we don't close/re-open the same index
		if (indexId != page)
		{
			// Switching pages closes the previous index cursor first, so at most one cursor is
			// open at any time.
			closeIndex();
	
			//Open the new index
			indexCursor = new IndexCursor(page, tableContext);
			indexId = page;
		}

		return indexCursor;
	}

	/**
	 * Closes the open index cursor, if any.
	 */
	private void closeIndex()
		throws dbexcpException
	{
		if (indexId != 0)
		{
			// The id is reset before close is called, so an exception thrown from close does not
			// leave this cursor marked as open.
			indexId = 0;
			indexCursor.close();
		}
	}

	/**
	 * Retrieves cacheMgr.
	 *
	 * @return cacheManager
	 */
	private cacheManager getCache()
	{
		return cacheManager.getCacheManager();
	}
	
	/**
	 *	Collects the non-key column values of an index tuple into the row buffer.
	 */
	public void collectRows(BTreeTuple header)
		throws dbexcpException
	{
		BufferPage buffer = header.getDataBuffer();

		// We can reuse the rowReader
		if (rowReader == null)
		{
			rowReader = new BufferReader(buffer);
		}
		else
		{
			rowReader.reset(buffer); // reset it to the new buffer
		}

		short nonKeyCount = 0;
		// The values are decoded in key-type order until the buffer is used up. A type of -1 marks
		// a variable-length value, which is copied for key sequenced tables and shared for all
		// others.
		while (rowReader.remaining() > 0)
		{
				//Get next attribute from buffer
				int nType = queryDef.getKeyType(nonKeyCount++);
				if (nType == -1)
				{
					if (keySequenced)
					{
						rowBuffer.addElement(rowReader.readVarBufferCopy());
					}
					else
					{
						rowBuffer.addElement(rowReader.readVarBuffer());
					}
					continue;
				}
				else if (nType == 4)
				{
					int value = rowReader.readInt();
					if (tempRecord == null)
					{
						tempRecord = new ColumnType();
					}
					tempRecord.setInt(value, true);
					// tempRecord is reused, so every integer, short or long entry added to this
					// row's buffer is a duplicate of its buffer.
					rowBuffer.addElement(tempRecord.getBuffer().duplicate());
					continue;
				}
				else if (nType == 2)
				{
					short value = rowReader.readShort();
					if (tempRecord == null)
					{
						tempRecord = new ColumnType();
					}
					tempRecord.setShort(value, true);
					rowBuffer.addElement(tempRecord.getBuffer().duplicate());
					continue;
				}
				else if (nType == 8)
				{
					long value = rowReader.readLong();
					if (tempRecord == null)
					{
						tempRecord = new ColumnType();
					}
					tempRecord.setString(Long.toString(value), true);
					rowBuffer.addElement(tempRecord.getBuffer().duplicate());
					continue;
				}
				//Handle standard case
				Object next = rowReader.readValue(1);

				//Add Buffer to row
				rowBuffer.addElement(next);
 				
			}
	}


	 /**
	  * Method to apply the collation instance to one of the buffers
	  */
	private void applyCollation(BufferPage buffer, int offset)
		throws dbexcpException
	{
		//Check if we need to update the buffer with the collating instance
		if (queryDef.getLocale() != null)
		{
			//Obtain the collation instance
			Collator appliedCollator = Collator.getInstance(queryDef.getLocale());
			if (appliedCollator != null)
			{
				// columnMap[offset] must hold a negative entry here; undoing the encoding gives
				// the zero-based stored column.
				switch(queryDef.getStoredColumnType(-columnMap[offset] - 1))
				{
					case 1:
					case 12:
					case 40:
						buffer.setCollator(appliedCollator);
						break;
					default:
						//We don't apply the collator inst if the target is not
						//a string column type
						break;

				}
			}
		}
	}

}
