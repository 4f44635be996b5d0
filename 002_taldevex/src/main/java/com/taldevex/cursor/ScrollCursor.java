package com.taldevex.cursor;

import com.taldevex.api.ColumnValue;
import com.taldevex.btree.BTree;
import com.taldevex.btree.BTreeTuple;
import com.taldevex.btree.BTreeEnumerator;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.exp.ScaledBinaryCall;
import com.taldevex.file.FileIdMapManager;
import com.taldevex.jdbc.jdbcPreparedStatement;
import com.taldevex.select.QueryEvaluator;
import com.taldevex.session.sessionManager;
import com.taldevex.table.TableRow;
import com.taldevex.table.RowPointer;
import com.taldevex.table.TableEnumerator;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.update.UpdateCommand;

/**
 * Caches every row pulled from the evaluator in a temporary table (rowStore) and indexes it by row
 * number in a B+tree, so rows already passed can be revisited in any order.
 */
public
class		ScrollCursor extends CursorBase
{

  // fields
  protected TableEnumerator			rowStore;
  protected TableRow			        rowBuffer;

  private BTree				        btree = null;
  private BTreeEnumerator 	    	        btreeFactory;

  /**
   * 1 stores only the cached row pointer; 3 adds a fetch state int (fetchState of length 1); 2
   * adds fetch state plus base row page id, position and stamp (fetchState of length 4).
   */
  private int					fetchMode = 1;
  /**
   * -1 means no row was set by fetchAt; every positioning fetch resets it so writeFetchState falls
   * back to currentRow.
   */
  private int					targetRow = -1;

/**
 * ScrollCursor constructor.
 * 
 * @param eq			Query evaluator to use.
 * @param type			Scroll type.
 * @exception com.taldevex.dbexcp.dbexcpException.
 */
public
ScrollCursor(QueryEvaluator eq, int type)
  throws dbexcpException
{
  super.evaluator = eq;
  super.cursorType = type;

  this.rowStore = null;

  this.btreeFactory = new BTreeEnumerator();
  this.btree = btreeFactory.createBTree();

  this.rowStore = new TableEnumerator(FileIdMapManager.getCurrent().getHighestId(), 0);

  // Only a cursor type whose high nibble is 0x20 gets fetch state; if the query is not updatable
  // the high nibble becomes 0x10, the low nibble is kept, a warning is added and fetchMode stays
  // 1.
  if ((super.cursorType & 0xF0) == 32)
  {
    if(!isUpdatable()) {
        super.cursorType &= 0x0F;
        super.cursorType |= 0x10;

        Object args[] = {"STMT_CONCUR_READ_ONLY"};
	sessionManager.getSessionManager();
	sessionManager.getCurrentSession().addWarning(new dbexcpException(1025, args));
    } else {
        if (useRefreshStatement) {
            super.fetchState = new int[1];
            fetchMode = 3;
        } else {
        super.fetchState = new int[4];
            fetchMode = 2;
        } 
    }
  }
}


/**
 * Positions the cursor on the given absolute row, fetching further rows
 * from the evaluator when needed.
 * 
 * @param rowNo			Passed on to the evaluator.
 * @param mode			Fetch mode passed on to the evaluator.
 * @param rowCount		Absolute target row. If negative, it counts backwards
 *					from the last row. If zero, the cursor is placed before the first row.
 * @return				<code>boolean</code> with <code>true</code> if
 *					the cursor is positioned on a row,
 *					and <code>false</code> otherwise.
 * @exception			dbexcpException Thrown when a database error happens.
 */
public boolean
fetchWithCount(int rowNo, int mode, int rowCount)
  throws dbexcpException
{
  // Any earlier fetchAt target is dropped so later state writes use the row this call lands on.
  this.targetRow = -1;

  // Integer.MIN_VALUE + 1 reads every remaining row and leaves the cursor after the last one,
  // always returning false.
  if (rowCount == -2147483647)
  {
    skipToEnd(rowNo);

    if (super.currentRow <= super.lastRow)
      super.currentRow = super.lastRow + 1;

    return false;
  }

  if (rowCount == Integer.MAX_VALUE)
  {
    skipToEnd(rowNo);
    rowCount = super.lastRow;
  }

  // Negative values count back from the end: with lastRow 10, -1 gives 10 and -3 gives 8.
  if (rowCount < 0)
  {
    skipToEnd(rowNo);
    rowCount += super.lastRow + 1;
  }

  // Zero, or a negative count reaching past the first row, places the cursor before the first row.
  if(rowCount <= 0) {
    super.currentRow = 0;
    return false;
  } else if(rowCount <= super.lastRow) {
    fetchRow(rowCount);
    super.currentRow = rowCount;
  } else {
    if(super.endReached) {
      super.currentRow = super.lastRow + 1;
      return false;
    } else {
      // Each evaluator fetch yields one row; it is cached under the next row number until the
      // target is reached or the evaluator returns null.
      while(super.lastRow < rowCount) {
        rowEnum = (collxnVectorEnum)super.evaluator.fetch(rowNo, mode);
  
        if(rowEnum == null) {
          super.endReached = true;
          super.currentRow = super.lastRow + 1;
          return false;
        }

        ++super.lastRow;

        if (rowStore != null)
	  saveRow(super.lastRow);

        super.currentRow = super.lastRow;
      }
    }
  }
  
  return true;
}


/**
 * Positions the cursor relative to the current row.
 * 
 * @param rowNo				Passed on to the evaluator.
 * @param mode				Fetch mode passed on to the evaluator.
 * @param rowCount			Offset from the current row.
 * @return					<code>boolean</code> with <code>true</code> if
 *						the cursor is positioned on a row,
 *						and <code>false</code> otherwise.
 * @exception				dbexcpException Thrown when a database error happens.
 */
public boolean
fetchRelative(int rowNo, int mode, int rowCount)
  throws dbexcpException
{
  // Example: currentRow 5 and offset -7 give -2, which places the cursor before the first row; a
  // result of 0 does the same inside fetchWithCount.
  rowCount += super.currentRow;
  if(rowCount<0) {
    this.targetRow = -1;
    super.currentRow = 0;
    return false; 
  }

  return fetchWithCount(rowNo, mode, rowCount);
}

/**
 * ScrollCursor close
 */
public void
close()
{
  // Fields are nulled so a second close does not close them again.
  if (btreeFactory != null)
  {
    btreeFactory.close();
    btreeFactory = null;
  }

  if (rowStore != null)
  {
    rowStore.close();
    rowStore = null;
  }

  super.close();
}

/**
 * Fetch at the given row.
 * 
 * @param rowNo			Row number.
 * @exception			dbexcpException Thrown when a database error happens.
 */
public void
fetchAt(int rowNo)
  throws dbexcpException
{
  positioned = true;

  // With a refresh statement the cached values are pushed into the select list; otherwise only the
  // row pointer and fetch state are loaded.
  if (useRefreshStatement)
    fetchRow(rowNo);
  else
    loadRow(rowNo);
  // Set after loading so writeFetchState records state for this row rather than currentRow.
  this.targetRow = rowNo;
}

/**
 * Does nothing for this cursor.
 */
public void
prepare() {}

public void
notSupported()
  throws dbexcpException
{
  // Always throws; subclasses that support refreshing override this.
  throw new dbexcpException(25019);
}

/**
 * Write fetch state information into B+tree for the current target row in the cursor.
 * 
 * @param state		Fetch state code.
 * @exception		dbexcpException 
 */
protected void
writeFetchState(int state)
  throws dbexcpException
{
  super.fetchState[0] = state;
  
  if (fetchMode == 2)
    super.fetchState[3] = (super.tableScan.getRowInfo()).getStamp();

  BTreeTuple tuple = new BTreeTuple(1);
  tuple.setKey(targetRow==-1?super.currentRow:targetRow);

  BufferPage buffer = btree.get(tuple);
  BufferWriter writer = new BufferWriter(buffer);

  // Skips the cached row page id and position so only the state and, in mode 2, the stamp are
  // overwritten in place.
  writer.skipInt();
  writer.skipInt();
  writer.writeInt(super.fetchState[0]);

  if (fetchMode == 2)
  {
    writer.skipInt();		// Skip page id
    writer.skipInt();		// Skip position
    writer.writeInt(super.fetchState[3]);
  }

  // The record is removed and put back so the B+tree holds the rewritten buffer under the same
  // key.
  btree.remove(tuple, false);
  tuple.setValue(buffer);
  btree.put(tuple, false);
}

/**
 * Reads the saved row, applies the values of the update statement
 * and writes the row back.
 * 
 * @param pup
 * @param orderbuf
 * @exception			dbexcpException Thrown when a database error happens.
 */
protected void
copyResults(jdbcPreparedStatement pup, ColumnValue[] orderbuf)
  throws dbexcpException
{
  rowStore.getTable().read(new RowPointer(rowBuffer.getPageId(), rowBuffer.getPosition()), rowBuffer);

  UpdateCommand update = (UpdateCommand)pup.getApiStatement().getCommand();
  collxnVector v = update.getAssignments();
  BufferPage page;

  int index = 0;

  for (int i = 0; i < orderbuf.length; ++i)
  {
    if (orderbuf[i] != null)
    {
      ScaledBinaryCall expr = (ScaledBinaryCall)v.elementAt(index++);
      page = expr.getBuffer();
      rowBuffer.setValueCopy(i, page);

      baseRow.setColumnValue(expr.getColumnIndex(), page);
      columnStates.get(i).markChanged();
    }
  }

  if(!useRefreshStatement)
    baseRow.assign(update.getTarget().getRowData());

  // The row is marked new before the table update and its column flags are cleared afterwards.
  rowBuffer.setNew(true);

  transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
  rowStore.getTable().update(txn);

  rowBuffer.resetColumns();
}

/**
 * Returns the fetch mode for this scroll cursor.
 * 
 * @return	Fetch mode.
 */
protected int
getFetchMode()
{
  return fetchMode;
}


/**
 * Saves the fetch mode.
 * 
 * @param mode	Fetch mode.
 */
protected void
setFetchMode(int mode)
{
  fetchMode = mode;
}


/**
 * Consumes rowEnum fully, storing columns in select-list order, then records the cached row
 * pointer under rowNo.
 */
private void
saveRow(int rowNo)
  throws dbexcpException
{
  if(rowBuffer == null)
    rowBuffer = new TableRow();

  Object element;
  BufferPage page;
  int index = 0;

  while (rowEnum.hasMoreElements())
  {
    element = rowEnum.nextElement();
    page = ((Expression)element).getValue().getBuffer();
    rowBuffer.setColumn(index++, page);
  }

  transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
  rowStore.getTable().insert(rowBuffer, txn);

  // Record size: 8 bytes for the pointer, 12 in mode 3, 24 in mode 2 (pointer, state, base page
  // id, position, stamp).
  int len = 8;

  if (fetchMode == 2)
    len += 16;
  else if (fetchMode == 3)
    len += 4;

  byte[] pageBuffer = new byte[len];
  BufferPage buffer = new BufferPage(pageBuffer);

  BufferWriter writer = new BufferWriter(buffer);
  writer.writeInt(rowBuffer.getPageId());
  writer.writeInt(rowBuffer.getPosition());

  if (fetchMode >= 2)
  {
    // A newly cached row always starts with fetch state 0.
    writer.writeInt(0);
    fetchState[0] = 0;
  }

  if (fetchMode == 2)
  {
    writer.writeInt(baseRow.getPageId());
    writer.writeInt(baseRow.getPosition());
    writer.writeInt(baseRow.getStamp());

    fetchState[1] = baseRow.getPageId();
    fetchState[2] = baseRow.getPosition();
    fetchState[3] = baseRow.getStamp();
  }

  writeRow(rowNo, writer.getBuffer());
}


private void
writeRow(int rowNo, BufferPage buffer)
  throws dbexcpException
{
  BTreeTuple tuple = new BTreeTuple();

  tuple.setKey(rowNo);
  tuple.setValue(buffer);
  btree.add(tuple);
}


/**
 * Reads fields in exactly the order saveRow writes them; both must change together.
 */
private void
loadRow(int rowNo)
  throws dbexcpException
{
  BTreeTuple tuple = new BTreeTuple();
  tuple.setKey(rowNo);

  BufferPage buffer = btree.get(tuple);
  BufferReader reader = new BufferReader(buffer);

  if(rowBuffer == null)
    rowBuffer = new TableRow();

  rowBuffer.setPageId(reader.readInt());
  rowBuffer.setPosition(reader.readInt());

  if (fetchMode >= 2)
  fetchState[0] = reader.readInt();

  if (fetchMode == 2)
  {
    fetchState[1] = reader.readInt();		 // Page id
    fetchState[2] = reader.readInt();		 // Position
    fetchState[3] = reader.readInt();		 // Stamp
  }
}


private void
fetchRow(int rowNo)
  throws dbexcpException
{
  loadRow(rowNo);
  rowStore.getTable().read(new RowPointer(rowBuffer.getPageId(), rowBuffer.getPosition()), rowBuffer);

  if(rowEnum == null)
    rowEnum = (collxnVectorEnum)super.evaluator.getSelectList().elements();
  else
    rowEnum.reset();

  int index = 0;
  Object element = null;
  BufferPage page = null;

  while (rowEnum.hasMoreElements())
  {
    element = rowEnum.nextElement();

    // fetchState[0] does not change inside the loop, so for a deleted row every select expression
    // is set to null.
    if ((super.fetchState == null) || (super.fetchState[0] != CursorBase.ROW_DELETED))
      page = rowBuffer.getValueAt(index++);

    ((Expression)element).setValue(page);
  }
}


/**
 * Drains the evaluator with mode 1 whatever mode the caller used; endReached makes repeat calls
 * return at once.
 */
private void
skipToEnd(int rowNo)
  throws dbexcpException
{
  if(super.endReached) return;

  while((rowEnum = (collxnVectorEnum)super.evaluator.fetch(rowNo, 1)) != null)
  {
    ++super.lastRow;

    if (rowStore != null)
      saveRow(super.lastRow);
  }

  super.endReached = true;
  super.currentRow = super.lastRow + 1;
}

}  // End class
