/*
 * Drives a nested walk in which each row of the group's cursor that passes an optional
 * distinct-source check reopens the source, and callers step through the source rows under that
 * cursor row. The cursor enumerator, the current source enumerator and the pending flags are
 * shared by every method, so each open, advance and release must stay paired. When the spec is
 * pre-sorted, the constructor and reset instead run the whole walk at once in collectResults. That
 * method merges source rows into each cursor row's columns and stores the gathered rows back on
 * the spec.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableEnumerator;

/**
GroupEnumerator walks the cursor of a group specification and opens the source
for every cursor row that passes the distinct source check.
*/

public class GroupEnumerator implements collxnIEnumerator {
  private GroupSpec spec;
  private RowSet source;
  private RowSet cursor;
  private RowSet distinctSource;
  private collxnVector branches;
  private boolean preSorted;

  private collxnIEnumerator cursorEnum = null;
  /**
   * Source enumerator for the current cursor row. The old one is released each time a new cursor
   * row qualifies, and then it is replaced.
   */
  private collxnIEnumerator subEnum = null;

  /**
   * hasCurrent is true while a cursor row is positioned. distinctPending records that some cursor
   * row passed the distinct check. subRowPending marks the single fallback pass that
   * hasMoreElements opens.
   */
  private boolean hasCurrent;
  private boolean distinctPending = false;
  private boolean subRowPending = false;

  public GroupEnumerator(GroupSpec aSpec) throws dbexcpException {
    this.spec = aSpec;

    this.cursor = spec.getCursor();
    this.source = spec.getSource();
    this.distinctSource = spec.getDistinctSource();
    this.branches = spec.getBranches();
    this.preSorted = spec.isPreSorted();

    cursorEnum = cursor.open();

    try {
      if (preSorted) {
        collectResults();
      } else {
        hasCurrent = advanceRow();
      }
    } catch (dbexcpException ex) {
      releaseResources();
      throw ex;
    }
  }

  public void reset() throws dbexcpException {
    distinctPending = false;
    subRowPending = false;
    // The old enumerators are released before the cursor is reopened. subEnum is then set to null
    // so that hasMoreElements does not query the released one.
    releaseResources();
    cursorEnum = cursor.open();
    subEnum = null;

    if (preSorted) {
      collectResults();
    } else {
      hasCurrent = advanceRow();
    }
  }

  public boolean hasMoreElements() throws dbexcpException {
    boolean hasNext = false;

    // Keeps advancing the cursor until the current source enumerator has a row or the cursor runs
    // out. Once the fallback pass is under way, an empty source ends the walk and finishes the
    // cursor.
    while (hasCurrent) {
      if (subEnum != null) {
        hasNext = subEnum.hasMoreElements();
      }

      if (hasNext) {
        break;
      } else if (subRowPending) {
        hasCurrent = false;
        ((CursorControl) cursor).finish();
        break;
      }

      if (!advanceRow()) {
        hasCurrent = false;
      }
    }

    // If a distinct source exists but no cursor row has passed its check, the cursor is restarted
    // and the source is opened once more as a fallback pass. That pass yields rows only when the
    // source is non-empty; otherwise the cursor is finished.
    if ((distinctSource != null) && !distinctPending && !subRowPending) {
      ((CursorControl) cursor).restart();

      if (subEnum != null) {
        subEnum.releaseResources();
      }

      subEnum = source.open();

      if (subEnum.hasMoreElements()) {
        hasCurrent = true;
        subRowPending = true;
      } else {
        ((CursorControl) cursor).finish();
      }
    }

    return hasCurrent;
  }

  public Object nextElement() throws dbexcpException {
    // Steps the source, then closes the cursor enumerator or marks it done. Null is returned in
    // every case.
    if (subEnum != null) {
      subEnum.nextElement();
    }

    if (cursorEnum instanceof TableEnumerator) {
      ((TableEnumerator) cursorEnum).close();
    } else if (cursorEnum instanceof ResettableCursor) {
      ((ResettableCursor) cursorEnum).setDone(true);
    }

    return null;
  }

  public void releaseResources() throws dbexcpException {
    cursorEnum.releaseResources();

    if (subEnum != null) {
      subEnum.releaseResources();
    }
  }

  /**
   * Opens the distinct source only to test whether it has a row, and releases it at once. With no
   * distinct source, every cursor row qualifies.
   */
  private boolean advanceDistinct() throws dbexcpException {
    if (distinctSource != null) {
      collxnIEnumerator distinctEnum = distinctSource.open();
      boolean hasDistinct = distinctEnum.hasMoreElements();
      distinctEnum.releaseResources();

      if (hasDistinct) {
        distinctPending = true;
      } else {
        return false;
      }
    }

    return true;
  }

  private boolean advanceRow() throws dbexcpException {
    boolean found = false;

    // Each cursor row is stepped before it is tested, so a row that fails the distinct check is
    // passed over, not retried.
    while (!found && cursorEnum.hasMoreElements()) {
      cursorEnum.nextElement();

      if (advanceDistinct()) {
        found = true;

        if (subEnum != null) {
          subEnum.releaseResources();
        }

        subEnum = source.open();
      }
    }

    return found;
  }

  private void collectResults() throws dbexcpException {
    collxnVector results = null;
    collxnVector rows = null;
    ColumnMap cValues = null;
    boolean isExt = false;

    if (source instanceof ExtendedSource) {
      isExt = true;
    }

    while (advanceRow()) {
      if (spec.keepsRows()) {
        if (results == null) {
          results = new collxnVector();
        }

        results.addElement(((KeyedRow) cursor).getRow());
      }

      // For an ExtendedSource only the kept rows are gathered, and no source rows are merged into
      // the cursor columns.
      if (isExt)
      {
        continue;
      }

      rows = null;
      cValues = ((KeyedRow) cursor).getColumns();

      // append the rows taken from the source until none are left
      while (true) {
        // Example: takeRows returns [a, b] and then null. The column map of a and then that of b
        // are appended to the cursor columns, with the source reopened after each. The loop ends
        // when takeRows gives null and the buffer is empty.
        collxnVector sRows = ((GroupSpec) source).takeRows();

        if ((sRows == null) && ((rows == null) || (rows.size() == 0))) {
          break;
        } else if (rows == null) {
          rows = sRows;
        } else if (sRows != null) {
          rows.addElements(sRows);
        }

        if (rows.size() == 0) {
          break;
        }

        cValues.append((ColumnMap) rows.elementAt(0));
        rows.removeElementAt(0);
        subEnum.releaseResources();
        subEnum = source.open();
      }
    }

    // Each branch is opened and released at once. Whatever rows it then holds are moved into the
    // results and cleared from the branch.
    if (branches != null) {
      for (int i = 0; i < branches.size(); i++) {
        ((RowSet) branches.elementAt(i)).open().releaseResources();

        collxnVector branchRows = ((GroupSpec) branches.elementAt(i)).takeRows();

        if (branchRows != null) {
          if (results == null) {
            results = new collxnVector();
          }

          results.addElements(branchRows);
          ((GroupSpec) branches.elementAt(i)).setRows((collxnVector) null);
        }
      }
    }

    // The spec's rows are replaced only when something was gathered. With no kept or branch rows
    // they stay as they were.
    if (results != null) {
      spec.setRows(results);
    }
  }
}
