/*
 * Makes a scroll cursor whose current row can be re-read: an updatable one always gets per-row
 * fetch state, and notSupported refreshes the saved copy of the row from the base table or a
 * refresh statement, marking it deleted, updated or unchanged. A lock or open refresh query left
 * behind is flagged in lockHeld and released by the next fetch.
 */
package com.taldevex.cursor;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnVectorEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.jdbc.jdbcPreparedStatement;
import com.taldevex.lock.LockManager;
import com.taldevex.lock.LockKey;
import com.taldevex.select.QueryEvaluator;
import com.taldevex.session.sessionManager;
import com.taldevex.table.RowPointer;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

import java.sql.SQLException;

public 
class		ScrollInsensitiveCursor extends ScrollCursor
{
  private boolean lockHeld = false;

public
ScrollInsensitiveCursor(QueryEvaluator select, int mode)
  throws dbexcpException
{
  super(select, mode);

  // Mode 1 means the parent set up no fetch state; the array holds the state code alone with a
  // refresh statement, or also base page id, position and stamp.
  if (getFetchMode() < 2)
  {
    if(isUpdatable()) {
      if (useRefreshStatement) {
        fetchState = new int[1];
        setFetchMode(3);
    } else {
        fetchState = new int[4];
        setFetchMode(2);
      } 
    } else {
       ((CursorBase) this).cursorType &= 0xF0;
       ((CursorBase) this).cursorType |= 2;
 
        // Read-only: the type keeps its high four bits and gets 2 in the low four, and the session
        // receives warning 1025.
        Object args[] = {"STMT_TYPE_SCROLL_INSENSITIVE"};
        sessionManager.getSessionManager();
        sessionManager.getCurrentSession().addWarning(
              new dbexcpException(1025, args));
    }
  }
}

public void
notSupported()
  throws dbexcpException
{
  if (useRefreshStatement) {
    lockHeld = true;
  } else {
    // Locks the base row at fetchState[1] and fetchState[2] unless the isolation level is 3, in
    // which case lockHeld stays false and nothing is released later.
    int isoLevel = transxnManager.getTxnManager().getCurrentTransaction().getIsolationLevel();
    if (isoLevel != 3) {
      LockManager.getInstance().lock(transxnManager.getTxnManager().getCurrentTransaction() ,
                     new LockKey(((CursorBase)this).tableScan.getTable().getTableId(), 
                                 new RowPointer(fetchState[1], fetchState[2])),
        (byte) 3, true);
      lockHeld = true;
    }
  }
  refreshRows(); 
}

public boolean
fetchWithCount(int rowNo, int mode, int rowCount)
  throws dbexcpException
{

  // Release must precede the move: the parent's row loading overwrites fetchState[1] and
  // fetchState[2], from which the lock key is built.
  if (lockHeld){  
    if (useRefreshStatement) {
       try {
          ((QueryEvaluator)getRefreshStatement().getApiStatement().getCommand()).release();
       } catch (SQLException e) {
          Object[] args = {"Fetch", 
            e.getErrorCode()+", "+e.getMessage()};
            throw new dbexcpException(25106, args);
      }
    } else {
    LockManager.getInstance().unlock(transxnManager.getTxnManager().getCurrentTransaction(),
        new LockKey(((CursorBase)this).tableScan.getTable().getTableId(),
        new RowPointer(fetchState[1], fetchState[2])), (byte) 3);
    }
    lockHeld = false;
  }
  return super.fetchWithCount(rowNo, mode, rowCount);

}

public boolean
fetchRelative(int rowNo, int mode, int rowCount)
  throws dbexcpException
{

  // Released here too because the parent returns early, without calling fetchWithCount, for a
  // target before the first row; clearing the flag prevents a second release.
  if (lockHeld){
    if (useRefreshStatement) {
       try {
          ((QueryEvaluator)getRefreshStatement().getApiStatement().getCommand()).release();
       } catch (SQLException e) {
          Object[] args = {"Fetch", 
           e.getErrorCode()+", "+e.getMessage()};
          throw new dbexcpException(25106, args);
       }
    } else { 
    LockManager.getInstance().unlock(transxnManager.getTxnManager().getCurrentTransaction(), 
       new LockKey(((CursorBase)this).tableScan.getTable().getTableId(),
       new RowPointer(fetchState[1], fetchState[2])), (byte) 3);
    }
    lockHeld = false;
  }
  return super.fetchRelative(rowNo,mode,rowCount);
}

private void
refreshRows()
  throws dbexcpException
{
  // Records whether auto-commit was on, so the finally block restores it and commits only then.
  boolean commit = false;

  try {
    collxnVectorEnum list = null;

    // Reloads the saved row so fresh values can be compared with and copied over it.
    rowStore.getTable().read(new RowPointer(rowBuffer.getPageId(), rowBuffer.getPosition()), rowBuffer);

    
    if (!useRefreshStatement) {
       if (((CursorBase)this).tableScan.getTable().fetch(new RowPointer(fetchState[1], fetchState[2]), baseRow))
       {
          ((CursorBase)this).evaluator.getSelectList().evaluate();
          list = (collxnVectorEnum) ((CursorBase)this).evaluator.getSelectList().elements();
       }
    } else {
        jdbcPreparedStatement update = getRefreshStatement();
        bindParameters(0, update);
        commit = connection.getAutoCommit();
        connection.setAutoCommit(false);
        update.executeQuery();

        list =(collxnVectorEnum)((QueryEvaluator)update.getApiStatement().getCommand()).fetch(0, 1);
    }

    if(list == null)
      writeFetchState(CursorBase.ROW_DELETED);
    else
    {
      int index = 0;
      boolean select = false;

      while(list.hasMoreElements())
      {
	ColumnExpression expr = (ColumnExpression)list.nextElement();

	BufferPage page = expr.getValue().getBuffer();	
        // Only the refresh-statement path compares values, so the other path records state 0 for
        // any row still found.
        if(useRefreshStatement && select == false && page.compareTo(rowBuffer.getValueAt(index)) != 0)
          select = true;
        rowBuffer.setValueCopy(index, page);

        if(useRefreshStatement)
        {

	  baseRow.setColumnValue(expr.getColumnNumber(), page);
	  columnStates.get(index).markChanged();
        }
	++index;
      }

      if(select)
        writeFetchState(CursorBase.ROW_UPDATED);
      else
        writeFetchState(0);

      // Writes the updated buffer back to the row store in the current transaction.
      rowBuffer.setNew(true);

      transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();
      rowStore.getTable().update(txn);

      rowBuffer.resetColumns();
    }
  }
  catch (java.sql.SQLException sqle) {
    Object[] args = {"Refresh", 
       sqle.getErrorCode()+", "+sqle.getMessage()};
    throw new dbexcpException(25106, args);
  }
  finally {
    // Runs even after an error; a failure here also becomes error 25106 tagged Refresh.
    if (commit) {
       try {
          connection.setAutoCommit(true);
          connection.commit();
       } catch (SQLException e) {
          Object[] args = {"Refresh", e.getErrorCode()+", "+e.getMessage()};
          throw new dbexcpException(25106, args);
       }
    }
  }
}

}  // End class
