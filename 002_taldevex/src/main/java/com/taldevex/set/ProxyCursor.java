/*
 * Opens an enumerator for every query block of the plan up front, then plays them one after
 * another as a single cursor. The plan is told which block is active through setActiveIndex each
 * time the cursor moves to another branch and when it runs out. nextElement advances the active
 * branch and returns null, and releaseResources closes every branch.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryExpression2;

/**
 * ProxyCursor enumerates the rows of each branch in turn.
 *
 */

public class ProxyCursor implements collxnIEnumerator {

    private QueryExpression2 plan;
    private collxnVector branches = new collxnVector();
    private int branchIndex;
    private collxnIEnumerator current;

    public ProxyCursor(QueryExpression2 plan)
            throws dbexcpException {
        this.plan = plan;
        branchIndex = 0;
        plan.setActiveIndex(branchIndex);

        collxnIEnumerator queries = plan.blockEnumerator();
        while (queries.hasMoreElements()) {
            CompositeExpression query = (CompositeExpression) queries.nextElement();
            branches.addElement(query.openEnumerator());
        }
        // The plan must have at least one block, since the first branch is taken as current.
        current = (collxnIEnumerator) branches.elementAt(0);
    }

    public boolean hasMoreElements()
            throws dbexcpException {

        // An exhausted branch hands off to the next one and the check repeats, so empty branches
        // are skipped by recursion. After the last branch, the active index goes back to 0.
        if (!current.hasMoreElements()) {
            if (branchIndex < branches.size() - 1) {
                ++branchIndex;
                plan.setActiveIndex(branchIndex);
                current = (collxnIEnumerator) branches.elementAt(branchIndex);
                return hasMoreElements();
            } else {
                branchIndex = 0;
                plan.setActiveIndex(branchIndex);
                return false;
            }

        } else
            return true;
    }

    public Object nextElement()
            throws dbexcpException {
        current.nextElement();
        return null;
    }

    public void releaseResources()
            throws dbexcpException {
        for (int i = 0; i < branches.size(); ++i) {
            collxnIEnumerator curr = (collxnIEnumerator)
                    branches.elementAt(i);
            curr.releaseResources();

        }

    }

}
