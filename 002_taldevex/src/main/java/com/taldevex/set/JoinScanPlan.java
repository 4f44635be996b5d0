/*
 * Plan node for a nested-loop join over its inputs. It hands out a NestedLoopEnumerator, reusing
 * and resetting the previous one unless hasDistinct() is true, in which case a new enumerator is
 * built on each open.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;

public class JoinScanPlan extends AbstractSetNode {

    private NestedLoopEnumerator enumerator = null;

    public JoinScanPlan(RowSource outer,
            FilterExpr joinFilter,
            FilterExpr criteria)
            throws dbexcpException {
        super(outer, joinFilter, criteria);
    }

    public collxnIEnumerator openEnumerator()
            throws dbexcpException {
        if ((enumerator != null) && !hasDistinct())
        {
            enumerator.reset();
        }
        else
        {
            enumerator = new NestedLoopEnumerator(this);
        }
        return enumerator;
    }


}
