/*
 * Groups input rows by their leading key columns and finishes the plan's aggregate functions once
 * per group; nextElement always returns null. Input comes either as BtreeKeys from a Sorter, or as
 * rows of a RowSet whose column values are read into new keys (the snapshot mode). hasMoreElements
 * does all the work. It reopens the aggregates and feeds them every row whose key equals the
 * group's key. On the first differing key or at the end of input it finishes them, copies the
 * stored key into the plan's expressions and applies the plan's where clause. With no key columns,
 * the whole input forms one group, which is yielded once.
 */
package com.taldevex.set;

import com.taldevex.btree.BtreeKey;
import com.taldevex.btree.BtreePageFactory;
import com.taldevex.btree.BtreePageUpdate;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.datatype.DataValue2;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.AggregateFunction;
import com.taldevex.exp.Expression;
import com.taldevex.qexp.JoinSpec;
import com.taldevex.ref.RowHandle;
import com.taldevex.sort.Sorter;
import com.taldevex.table.TableAccessor;
import com.taldevex.table.TableStorage;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
JoinEnumerator groups the input rows by key and evaluates the aggregate
functions for each group.
*/

public class JoinEnumerator implements collxnIEnumerator {
  private collxnIEnumerator inputEnum = null;
  private JoinSpec plan = null;
  private Sorter sorter = null;
  /**
   * In keyed mode, isNewGroup clears firstPass on the first key. In the no-key mode, it allows a
   * single result.
   */
  private boolean firstPass = true;
  /**
   * exhausted is set once the input has no rows. pendingKey holds a key already read but not yet
   * consumed, and a null pendingKey after exhaustion ends the enumeration.
   */
  private boolean exhausted = false;
  private BtreeKey pendingKey = null;
  private collxnVector columns = null;
  private boolean useSnapshot = false;
  /**
   * Number of key flags. It bounds which columns the flag checks in isNewGroup and copyKeyValues
   * may consult, and the snapshot constructor leaves it at zero.
   */
  private int keyCount = 0;
  /**
   * Key of the current group, compared against each new key and copied into the key-vector
   * expressions when the group closes.
   */
  private BtreeKey lastKey = null;

  public JoinEnumerator(JoinSpec plan, Sorter sorter) throws dbexcpException {
    this.plan = plan;
    this.columns = this.plan.getColumns();
    this.inputEnum = sorter.getResults();
    this.sorter = sorter;

    if (this.plan.getKeyFlags() != null) {
      keyCount = this.plan.getKeyFlags().size();
    }
  }

  public JoinEnumerator(JoinSpec plan, RowSet input) throws dbexcpException {
    this.plan = plan;
    this.columns = this.plan.getColumns();
    this.sorter = null;
    this.inputEnum = input.open();
    // In snapshot mode, keys are built from column values in fetchKey and pinned with fixate, and
    // the plan's expressions are locked while a group is read.
    useSnapshot = true;
  }

  public boolean hasMoreElements() throws dbexcpException {
    boolean found = fetchNext();
    return found;
  }

  public Object nextElement() throws dbexcpException {
    return null;
  }

  public void releaseResources() throws dbexcpException {
    if (inputEnum != null) {
      inputEnum.releaseResources();
      inputEnum = null;
    }

    if (sorter != null) {
      sorter.cleanup();
      sorter = null;
    }
  }

  private final boolean fetchNext() throws dbexcpException {
    collxnIEnumerator expEnum = null;

    resetRowState();
    collxnVector keyCols = plan.getKeyVector();

    // With no key columns, the whole input is a single group, produced on the first call and never
    // again.
    if ((keyCols == null) || (keyCols.size() == 0)) {
      if (firstPass) {
        boolean isDistinct = plan.isDistinct();
        AggregateFunction agg = (AggregateFunction) plan.getAggregates()
                                                        .elementAt(0);
        boolean found = false;
        boolean getStartRow = plan.isOrdered();
        RowHandle hnext = plan.getRowHandle();

        int startRow = -1;

        // With a row handle, a start row found by getStartRow is given to the first aggregate as
        // its row count and no input row is scanned. A result of -1 falls back to scanning.
        if (hnext != null) {
          startRow = getStartRow();

          if (startRow != -1) {
            agg.setRowCount(startRow);
            found = true;
          }
        }

        while (!found && inputEnum.hasMoreElements()) {
          inputEnum.nextElement();
          advanceRowState();

          // The scan stops early only for a distinct, unordered plan whose first aggregate reports
          // done. Otherwise every input row is fed in.
          if (!isDistinct || getStartRow || !agg.getValue().isDone()) {
            continue;
          }

          break;
        }

        firstPass = false;
        prepareRows();

        return true;
      } else {
        return false;
      }
    }

    BtreeKey currKey = null;
    WhereClause sCmd = plan.getWhere();

    // The expressions stay locked while rows of the group are read, and they are unlocked before
    // this method returns.
    if (useSnapshot) {
      expEnum = plan.getExpressions().elements();

      while (expEnum.hasMoreElements()) {
        Expression col = (Expression) expEnum.nextElement();
        col.setLocked(true);
      }
    }

    while (true) {
      currKey = currentKey();

      if (exhausted && (pendingKey == null)) // no more keys
       {
        if (useSnapshot) {
          expEnum = plan.getExpressions().elements();

          while (expEnum.hasMoreElements()) {
            Expression col = (Expression) expEnum.nextElement();
            col.setLocked(false);
          }
        }

        return false;
      }

      // A true result means the row belongs to the current group. Its key columns after the
      // grouping columns are copied into the key expressions, the aggregates take the row, and the
      // next key is read.
      if (isNewGroup(currKey)) {
        if (!useSnapshot) {
          copyKeyValues(currKey, plan.getKeyExpressions(),
            plan.getKeyVector().size());
        }

        advanceRowState();
        advanceKey();
        continue;
      }

      // The key differs or the input is done, so the group closes. currKey becomes lastKey but
      // stays pending, so the next call counts it as the first row of the following group.
      prepareRows();

      rotateKey(currKey);

      if (useSnapshot) {
        expEnum = plan.getExpressions().elements();

        while (expEnum.hasMoreElements()) {
          Expression col = (Expression) expEnum.nextElement();
          col.setLocked(false);
        }
      }

      // A group rejected by the where clause has its aggregates reopened and its expressions
      // relocked, and the loop goes on to the next group.
      if ((sCmd == null) || sCmd.allValid()) {
        return true;
      } else // this row is rejected by the condition
       {
        if (useSnapshot) {
          expEnum = plan.getExpressions().elements();

          while (expEnum.hasMoreElements()) {
            Expression col = (Expression) expEnum.nextElement();
            col.setLocked(true);
          }
        }

        resetRowState();
        continue;
      }
    }
  }

  /**
   * Copies the closed group's key into the key-vector expressions from column 0 and the source
   * columns into the output expressions. It then makes firstKey the group key. At end of input,
   * pendingKey is cleared so that the next call returns false.
   */
  private void rotateKey(BtreeKey firstKey) throws dbexcpException {
    copyKeyValues(lastKey, plan.getKeyVector(), 0);
    copyValues(plan.getSourceColumns(), plan.getExpressions());
    lastKey = firstKey;

    if (useSnapshot) {
      lastKey.fixate();
    }

    if (exhausted) {
      pendingKey = null;
    }
  }

  /**
   * Returns true on the first key or when currKey equals lastKey on every compared column. Returns
   * false when they differ or the input is exhausted. Two nulls compare equal, and a null and a
   * non-null differ. Comparison stops after keyCols.size() columns or at the end of lastKey,
   * whichever comes first.
   */
  private boolean isNewGroup(BtreeKey currKey) throws dbexcpException {
    ByteStream kValue = null;
    ByteStream tValue = null;
    int i = 0;
    collxnIEnumerator keyEnum = null;
    collxnIEnumerator tKeyEnum = null;
    Object next = null;

    if (exhausted) {
      return false;
    }

    if (firstPass) {
      lastKey = currKey;

      if (useSnapshot) {
        lastKey.fixate();
      }

      firstPass = false;
      return true;
    }

    collxnVector keyCols = plan.getKeyVector();
    int keyCount = keyCols.size();
    keyEnum = currKey.elements();
    tKeyEnum = lastKey.elements();

    for (; (i < keyCount) && tKeyEnum.hasMoreElements(); i++) {
      tValue = (ByteStream) tKeyEnum.nextElement();
      kValue = (ByteStream) keyEnum.nextElement();

      // Outside snapshot mode, a column whose key flag is 0 is converted on both sides when
      // getNull is null, and otherwise has its encoded flag cleared on both sides, before the
      // comparison.
      if (!useSnapshot && (i < this.keyCount) &&
          (((Integer) plan.getKeyFlags().elementAt(i)).intValue() == 0)) {
        if (kValue.getNull() == null)
         {
          Expression tExp = (Expression) columns.elementAt(i);
          kValue = kValue.convert(0);

          tValue = tValue.convert(0);
        } else {
          kValue.setEncoded(false);
          tValue.setEncoded(false);
        }
      }

      if ((tValue.isNullValue() != kValue.isNullValue()) ||
          (!kValue.isNullValue() && (tValue.compareTo(kValue) != 0))) {
        return false;
      }
    }

    return true;
  }

  private void copyKeyValues(BtreeKey key, collxnVector keyExpressions,
    int num) throws dbexcpException {
    int icol = num;
    collxnIEnumerator expEnum = keyExpressions.elements();

    while (expEnum.hasMoreElements()) {
      DataValue2 dv = ((Expression) expEnum.nextElement()).getValue();
      ByteStream kBytes = key.getByte(icol);

      // Only a call starting at column 0 applies the flag-0 conversion, using convert(2) for a
      // column type of 12 and convert(0) otherwise. The call from fetchNext starts after the
      // grouping columns and copies the bytes as stored.
      if ((num == 0) && (icol < keyCount) &&
          (((Integer) plan.getKeyFlags().elementAt(icol)).intValue() == 0) &&
          (kBytes.getNull() == null)) {
        int tExpType = ((Expression) columns.elementAt(icol)).getValue()
                                                             .getType();

        if (tExpType == 12) {
          kBytes = kBytes.convert(2);
        } else {
          kBytes = kBytes.convert(0);
        }
      }

      dv.setBytes(kBytes);
      icol++;
    }
  }

  /**
   * Pairs the two lists by position. dst drives the loop, so src needs at least as many elements.
   */
  private void copyValues(collxnVector src, collxnVector dst)
    throws dbexcpException {
    collxnIEnumerator srcEnum = src.elements();
    collxnIEnumerator resEnum = dst.elements();

    while (resEnum.hasMoreElements()) {
      DataValue2 res = ((Expression) resEnum.nextElement()).getValue();
      Expression srcExp = (Expression) srcEnum.nextElement();
      res.setBytes(srcExp.getValue().getBytes());
    }
  }

  private void resetRowState() throws dbexcpException {
    collxnIEnumerator aggEnum = plan.getAggregates().elements();

    while (aggEnum.hasMoreElements()) {
      AggregateFunction agg = (AggregateFunction) aggEnum.nextElement();
      agg.reopen();
    }
  }

  private void advanceRowState() throws dbexcpException {
    collxnIEnumerator aggEnum = plan.getAggregates().elements();

    while (aggEnum.hasMoreElements()) {
      Expression exp = (Expression) aggEnum.nextElement();
      exp.clearValue();
    }
  }

  private void prepareRows() throws dbexcpException {
    collxnIEnumerator aggEnum = plan.getAggregates().elements();

    while (aggEnum.hasMoreElements()) {
      AggregateFunction agg = (AggregateFunction) aggEnum.nextElement();
      agg.finish();
    }
  }

  private BtreeKey currentKey() throws dbexcpException {
    return ((pendingKey == null) ? fetchKey() : pendingKey);
  }

  /**
   * At end of input the current pendingKey is returned unchanged, so the last row's key can still
   * close the final group. Example: after the last row is taken, advanceKey keeps that key.
   * isNewGroup then returns false because exhausted is set, the group is emitted, and rotateKey
   * clears pendingKey.
   */
  private BtreeKey fetchKey() throws dbexcpException {
    if (!inputEnum.hasMoreElements()) {
      exhausted = true;
      return pendingKey;
    }

    if (useSnapshot) {
      inputEnum.nextElement();
      BtreeKey key = new BtreeKey();
      collxnIEnumerator colEnum = columns.elements();

      while (colEnum.hasMoreElements()) {
        Expression col = (Expression) colEnum.nextElement();
        col.clearValue();
        key.add(col.getValue().getBytes());
      }

      pendingKey = key;
    } else {
      pendingKey = (BtreeKey) inputEnum.nextElement();
    }

    return pendingKey;
  }

  private void advanceKey() throws dbexcpException {
    pendingKey = fetchKey();
  }

  /**
   * Returns a row number for the plan's row handle, or -1 when a table lock call returns 5. A read
   * below repeatable read may take a table lock, which the finally block releases. For a table
   * organization of 2 the last slot of the B-tree page is used; otherwise the accessor's row
   * number is used.
   */
  private int getStartRow() throws dbexcpException {
    RowHandle hnext = plan.getRowHandle();
    TableAccessor acc = hnext.getAccessor();
    int tableId = acc.getTableId();
    int lockedRow = -1;
    int rowId;
    transxnBase txn = transxnManager.getTxnManager()
                                   .getCurrentTransaction();
    int lockRelease = 3;
    byte lockType = 3;
    boolean locked = false;

    try {
      if (!txn.isDirtyRead() && !hnext.isFixed()) {
        // Repeatable read or higher
        if (txn.isRepeatableReadOrHigher()) {
          int slockReturn = TableStorage.tryLockWithTransaction(tableId, null,
              lockType, false, txn);

          if (slockReturn == 5) {
            return -1;
          }
        } else // Below repeatable read
         {
          byte tableLockType = TableStorage.getLockMode(txn, tableId);

          if (tableLockType == 2) {
            lockRelease = 5;
          }

          if (tableLockType <= 2) {
            int slockReturn = TableStorage.lockWithTransaction(tableId, null,
                lockType, false, txn);

            if (slockReturn == 5) {
              return -1;
            }

            locked = true;
          }
        }
      }

      if (hnext.getTableInfo().getOrganization() == 2) {
        BtreePageUpdate page = BtreePageFactory.getPage(tableId);
        page.setLockMode((byte) 1);

        int[] pageSlots = page.getSlots();
        page.release();
        rowId = pageSlots[pageSlots.length - 1];
      } else
       {
        rowId = acc.getRowNumber();
      }
    } finally {
      if (locked) {
        // release the table lock taken above
        TableStorage.releaseLockForPage(tableId, (byte) lockRelease);
      }
    }

    return rowId;
  }
}
