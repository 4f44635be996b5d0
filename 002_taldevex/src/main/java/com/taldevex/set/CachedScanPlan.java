/*
 * Table scan plan that keeps one RowScanEnumerator and hands that same object out on every open,
 * reset to a fresh scan of the table.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.TableRef;

public class CachedScanPlan extends QueryNode {

    private collxnVector keys = null;
    private RowScanEnumerator enumerator = null;
    public CachedScanPlan(TableRef table,
                            FilterExpr lower, FilterExpr upper,
                            boolean ordered)
            throws dbexcpException {
        super(table, lower, upper, (ordered));
    }


    // Reuses the enumerator once it has been created.
    public collxnIEnumerator openEnumerator()
            throws dbexcpException {
        if (enumerator != null)
        {
            // Resetting reopens the table scan, so a caller still holding the earlier enumerator
            // sees its position move too.
            enumerator.reset();
        }
        else
        {
            enumerator = new RowScanEnumerator(this);
        }
        return enumerator;
    }

}
