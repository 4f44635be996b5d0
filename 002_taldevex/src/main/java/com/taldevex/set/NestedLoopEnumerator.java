package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * outerRows drives the loop and comes from innerSource. innerRows is reopened from outerSource for
 * each outerRows row.
 */
public class NestedLoopEnumerator implements collxnIEnumerator {

    // These don't have to change.
    private JoinScanPlan parent;
    private RowSource outerSource ;
    private RowSource innerSource;
    private FilterExpr joinCond;
    private FilterExpr filterCond;
    private boolean keepUnmatched;

    private collxnIEnumerator  outerRows = null;
    private boolean repeatable = false;

    // These are adjusted as the cursor is used.
    private boolean matched = false;
    private boolean innerDone = false;
    private boolean outerMatched = false;
    private boolean rowLocked = false;

    /** Inner rows. **/
    private collxnIEnumerator innerRows = null;
    public NestedLoopEnumerator(JoinScanPlan parent)
            throws dbexcpException {
        this.parent = parent;
        this.outerSource = this.parent.getLeft() ;
        this.innerSource = this.parent.getRight() ;
        this.joinCond = this.parent.getLeftKeys();
        this.filterCond = this.parent.getRightKeys();
        // With hasOrder, an outerRows row with no join match is still returned, with outerSource
        // pinned.
        this.keepUnmatched = this.parent.hasOrder();

        // Under repeatable read (but not serializable), the inner scanner is
        // released after each row.
        transxnBase txn = currentTransaction();

        // Only repeatable read below serializable turns on per-row scanner release. reset only
        // ever sets this flag to true.
        if (txn.isRepeatableReadOrHigher() && !txn.isSerializable())
        {
            this.repeatable = true;
        }

        outerRows = this.innerSource.openEnumerator();
    }

    public void reset()
            throws dbexcpException {
        transxnBase txn = currentTransaction();

        if (txn.isRepeatableReadOrHigher() && !txn.isSerializable())
        {
            this.repeatable = true;
        }
        this.outerRows = this.innerSource.openEnumerator();
        this.innerRows = null;
        this.matched = false;
        this.innerDone = false;
        this.outerMatched = false;
        this.rowLocked = false;
    }

    /**
     * matched keeps the current result, so repeated calls do not advance.
     */
    public boolean hasMoreElements()
            throws dbexcpException {
        if (matched)
    	{
    	    return ((true));
    	}
        // rowLocked marks that the last result was an unmatched row with outerSource pinned. It is
        // unpinned before the scan moves on.
        if (rowLocked)
        {
            // Non-joining row already returned.
            ((Pinnable)this.outerSource).unpin();
            rowLocked = false;
        }

        // innerDone true means the current outerRows row still has inner rows to try, so outerRows
        // is not advanced.
        while  (!matched && ((innerDone) || outerRows.hasMoreElements()))
	{
            if (!innerDone)
            {
                // Place next outer row on row source.
                outerRows.nextElement();

                innerDone = true;

                // Reset inner and hunt for matches once per outer row.
                if (innerRows != null)
                {
                    // The previous row's inner enumerator is released before a new one is opened.
                    innerRows.releaseResources();
                }

                innerRows = this.outerSource.openEnumerator();
            }

            // Try to find a match on inner column list.
            while (!matched
                    && ((innerRows.hasMoreElements())))
            {
                innerRows.nextElement();

                // Evaluate join condition per row.
                matched = (joinCond == null) || joinCond.evaluate();
            }

            // The outer row joins with at least one inner row.
            if (matched)
            {
                // Set even when filterCond then rejects the pair, so a row with any join match
                // never also comes back as unmatched.
                outerMatched = true;

                    if (filterCond != null)
                    {
                        matched = filterCond.evaluate();
                    }

                    // Keep scanning inner rows of the same outer row.
                    continue;
            }
            // An outer row joins to no inner rows.
                else if (keepUnmatched && !outerMatched)
                {
                    ((Pinnable)this.outerSource).pin();
                    // The row is pinned before the filter runs. It stays pinned only when it is
                    // returned, and rowLocked records that.
                    if (filterCond != null)
                    {

                        if (!filterCond.evaluate())
                        {
                            ((Pinnable)this.outerSource).unpin();
                        }
                        else
                        {
                            matched = true;
                            rowLocked = true;
                        }
                    }
                    else
                    {
                         matched = true;
                         rowLocked = true;
                    }
                }

            // Get ready for the next outer row.
            innerDone = false;
            outerMatched = false;

        }

        return matched;
    }

    public Object nextElement()
            throws dbexcpException {

        if (repeatable)
        {
            // Only these two enumerator types are released between rows. Any other inner
            // enumerator stays open until the next outer row.
            if (innerRows instanceof RowScanEnumerator)
            {
                ((RowScanEnumerator)innerRows).closeScanner();
            }
            else if (innerRows instanceof LikeScanCursor)
            {
                ((LikeScanCursor)innerRows).releaseCursor();
            }
        }

        matched = false;
        return null;
    }

    public void releaseResources()
            throws dbexcpException {
        // For each row source:
                outerRows.releaseResources();

                if (innerRows != null)
                {
                    innerRows.releaseResources();
                }


                // A pinned unmatched row must be unpinned here, or the saved row set is never
                // restored.
                if (rowLocked)
                {
                    ((Pinnable)outerSource).unpin();
                    rowLocked = false;
                }
    }


    private transxnBase currentTransaction()
    {
        return transxnManager.getTxnManager().getCurrentTransaction();
    }
}
