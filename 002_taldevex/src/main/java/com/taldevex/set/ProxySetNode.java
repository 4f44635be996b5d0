/*
 * Exposes a query specification as a row source: each open creates a new ProxyCursor over it.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.optimizer.PlanVisitor;
import com.taldevex.qexp.QuerySpecification;

public class ProxySetNode
    implements RowSource, PlanVisitable
{

    public ProxySetNode(QuerySpecification querySpec)
    {
        source = querySpec;
    }

    public collxnIEnumerator openCursor()
        throws dbexcpException
    {
        return new ProxyCursor(source);
    }

    /**
     * Visits nothing, so plan visitors do not descend into the proxied query.
     */
    public void pushDown(PlanVisitor visitor)
        throws dbexcpException
    {
    }

    private QuerySpecification source;
}
