/*
 * Full table scan for CachedScanPlan that yields the rows passing both filters. hasMoreElements
 * advances the RowScanner until a row qualifies and leaves that row current, and nextElement only
 * clears the match. reset opens a new scanner so the same enumerator can start over.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.TableRef;
import com.taldevex.table.RowScanner;

public class RowScanEnumerator  implements collxnIEnumerator {

    // These don't have to change.
    private CachedScanPlan parent;
    private TableRef table;
    private FilterExpr lower;
    private FilterExpr upper;
    private boolean ordered;

    // These are adjusted as the cursor is used.
    private RowScanner scanner = null;

    private boolean  matched = false;



    public RowScanEnumerator(CachedScanPlan parent)
                throws dbexcpException
    {
            this.parent = parent;
            table = this.parent.getTable();
            lower = this.parent.getLower();
            upper = this.parent.getUpper();
            ordered = this.parent.isOrdered();

            scanner = (RowScanner)table.openRows();
    }


    public void reset()
            throws dbexcpException
    {
        matched = false;
        scanner = (RowScanner) table.openRows();
    }


    public boolean hasMoreElements()
            throws dbexcpException
    {
            // matched caches a found row so repeated calls do not advance past it.
            while (!matched && scanner.hasMoreElements())
            {
                scanner.nextElement();
                matched = ((lower == null) || lower.evaluate())
                                        && ((upper == null) || upper.evaluate());
            }

            return matched;
    }

    public Object nextElement()
                throws dbexcpException
    {
                if (ordered)
                {
                    // For ordered plans the scanner is closed after each row; NestedLoopEnumerator
                    // also calls closeScanner directly under repeatable read.
                    this.closeScanner();
                }

                matched = false;

                return null;
    }


    public void releaseResources()
            throws dbexcpException
    {
        if (scanner != null)
        {
            scanner.releaseResources();
        }
    }
    public void closeScanner()
    {

        if (scanner != null)
        {
            scanner.close();
        }
    }
    public TableRef getTable()
    {
        return table;
    }



}
