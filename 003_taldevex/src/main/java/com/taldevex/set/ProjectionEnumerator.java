/*
 * Produces projected rows one at a time; nextElement returns null, and hasMoreElements reads each
 * row. Input is either BtreeKeys from a Sorter, or rows of a RowSet from which a key is built for
 * each row (the snapshot mode). With a filter, each new row is checked against the previous output
 * row and a matching one is skipped, so only the first of a run of equal rows comes out. Outside
 * snapshot mode, each row's column bytes are passed with the row source's expression values to a
 * RowEmitter.
 */
package com.taldevex.set;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.qexp.ProjectionSpec;
import com.taldevex.qexp.RowSource;
import com.taldevex.sort.Sorter;

/**
ProjectionEnumerator produces the projected rows of the ProjectionSpec.
<p>When the spec has a filter, a row that matches the previous row is skipped.
*/

public class ProjectionEnumerator implements collxnIEnumerator {
  private collxnIEnumerator inputEnum = null;
  private ProjectionSpec spec = null;
  private Sorter sorter = null;

  private BtreeKey currentKey = null;
  private BtreeKey prevKey = null;
  private boolean exhausted = false;
  private boolean firstRow = true;
  private boolean useSnapshot = false;
  private boolean hasFilter = false;
  private collxnVector columns = null;
  private collxnVector extraValues = null;
  /**
   * Number of columns read from the key itself; columns at or past it come from extraValues. It is
   * the full column count with a filter or in snapshot mode, and otherwise the base column count.
   */
  private int baseCount;
  private RowSource rowSource = null;

  public ProjectionEnumerator(ProjectionSpec plan, Sorter sorter)
    throws dbexcpException {
    this.spec = plan;
    this.rowSource = spec.getRowSource();
    this.columns = this.spec.getColumns();
    this.hasFilter = this.spec.hasFilter();
    this.sorter = sorter;
    this.inputEnum = sorter.getResults();
    useSnapshot = false;

    int columnCount = columns.size();

    if (this.spec.hasFilter()) {
      baseCount = columnCount;
    } else {
      baseCount = this.spec.getBaseColumns().size();
    }

    // Example: 5 columns with 3 base columns leaves room for 2 extra values, which visitRow reads
    // for positions 3 and 4.
    if (columnCount > baseCount) {
      extraValues = new collxnVector(columnCount - baseCount);
      extraValues.setSize(columnCount - baseCount); // expand size of vector 
    }
  }

  public ProjectionEnumerator(ProjectionSpec plan, RowSet input)
    throws dbexcpException {
    this.spec = plan;
    this.rowSource = spec.getRowSource();
    this.columns = this.spec.getColumns();
    this.hasFilter = this.spec.hasFilter();
    this.sorter = null;
    this.inputEnum = input.open();
    useSnapshot = true;
    baseCount = columns.size();
  }

  public final boolean hasMoreElements() throws dbexcpException {
    boolean found = fetchNextRow();
    return found;
  }

  public final Object nextElement() throws dbexcpException {
    return null;
  }

  public final void releaseResources() throws dbexcpException {
    if (inputEnum != null) {
      inputEnum.releaseResources();
      inputEnum = null;
    }

    if (sorter != null) {
      sorter.cleanup();
      sorter = null;
    }
  }

  /**
   * A column counts as its own when it lies at or past baseCount or its entry in columns is 1.
   * Other columns are decoded in visitRow.
   */
  private final boolean isOwnColumn(int index, int baseCount,
    collxnVector columns) {
    return ((index >= baseCount) ||
    (((Integer) columns.elementAt(index)).intValue() == 1));
  }

  /**
   * Reads keys until one is not a duplicate. In snapshot mode that key is kept as prevKey for the
   * next comparison; otherwise its values are emitted. Returns false once the input is exhausted.
   */
  private final boolean fetchNextRow() throws dbexcpException {
    boolean hasDupKey = false;

    loadKey();

    while (!exhausted) {
      hasDupKey = needsCheck();

      if (!hasDupKey) {
        if (useSnapshot) {
          prevKey = currentKey;
          prevKey.fixate();
        } else {
          emitRow();
        }

        return true;
      }

      loadKey();
    }

    return false;
  }

  private boolean needsCheck() throws dbexcpException {
    // The first row, and every row when there is no filter, is never a duplicate. In snapshot
    // mode, equal keys mean a duplicate; otherwise a row is a duplicate when the RowPredicate
    // accepts every column.
    if (hasFilter && !firstRow) {
      if (useSnapshot) {
        boolean equal = keysEqual();
        return equal;
      } else // no snapshot 
       {
        RowPredicate pred = new RowPredicate();
        boolean valid = visitRow(pred);
        return valid;
      }
    } else {
      firstRow = false;
      return false;
    }
  }

  private void emitRow() throws dbexcpException {
    RowEmitter emitter = new RowEmitter();
    visitRow(emitter);
  }

  private final void loadKey() throws dbexcpException {
    if (!inputEnum.hasMoreElements()) {
      exhausted = true;
      return;
    }

    if (useSnapshot) {
      inputEnum.nextElement();
      BtreeKey key = new BtreeKey();
      collxnIEnumerator colEnum = columns.elements();

      while (colEnum.hasMoreElements()) {
        Expression col = spec.getExpression(colEnum.nextElement());
        // clearValue recomputes the column for the new input row while it is locked, as
        // JoinEnumerator computes its keys while its expressions are locked; the lock is then released.
        col.setLocked(true);
        col.clearValue();
        col.setLocked(false);

        ByteStream keyBytes = col.getValue().getBytes();

        // A null column value is stored as an empty stream so that the key keeps one entry per
        // column.
        if (keyBytes == null) {
          keyBytes = ByteStream.empty();
        }

        key.add(keyBytes);
      }

      currentKey = key;
    } else {
      currentKey = null;
      currentKey = (BtreeKey) inputEnum.nextElement();
    }
  }

  /**
   * The key is extended with the extra values first. Each row-source expression is paired by
   * position with a key column or an extra-value column. The first column the visitor rejects
   * stops the walk, which then returns false.
   */
  private final boolean visitRow(RowVisitor visitor) throws dbexcpException {
    if (extraValues != null) {
      currentKey.extend(extraValues);
    }

    collxnIEnumerator positions = spec.getPositions().elements();

    collxnVector ownColumns = spec.getOwnColumns();
    // isOwnColumn uses this local baseCount, taken from the base columns. The field of the same
    // name decides whether a value comes from the key or from extraValues.
    int baseCount = spec.getBaseColumns().size();

    collxnIEnumerator exprEnum = rowSource.getExpressions();

    int index = 0;
    Expression col = null;
    ByteStream bValue = null;

    while (exprEnum.hasMoreElements()) {
      col = (Expression) exprEnum.nextElement();
      index = ((Integer) positions.nextElement()).intValue();

      if (index < this.baseCount) {
        bValue = currentKey.getByte(index);
      } else {
        bValue = (ByteStream) extraValues.elementAt(index - this.baseCount);
      }

      if (!useSnapshot) {
        if (!isOwnColumn(index, baseCount, ownColumns)) {
          if (bValue.getNull() == null)
           {
            bValue = bValue.convert(0);
          } else
           {
            bValue.setEncoded(false);
          }
        }
      }

      if (!visitor.visit(bValue, col.getValue())) {
        return false;
      }
    }

    return true;
  }

  /**
   * Compares the keys column by column over prevKey's length. Two nulls are equal, a null and a
   * non-null differ, and other values go through compareTo.
   */
  private boolean keysEqual() throws dbexcpException {
    collxnIEnumerator prevEnum = prevKey.elements();
    collxnIEnumerator currEnum = currentKey.elements();

    while (prevEnum.hasMoreElements()) {
      ByteStream prevBytes = (ByteStream) prevEnum.nextElement();
      ByteStream currBytes = (ByteStream) currEnum.nextElement();

      if ((prevBytes.isNullValue() != currBytes.isNullValue()) ||
          (!currBytes.isNullValue() && (prevBytes.compareTo(currBytes) != 0))) {
        return false;
      }
    }

    return true;
  }
}
