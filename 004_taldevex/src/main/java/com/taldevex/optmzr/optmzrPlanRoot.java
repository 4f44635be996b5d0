package com.taldevex.optmzr;

import com.taldevex.set.setInterface;

/**
* The root of a table join tree plan
*
*/

public class optmzrPlanRoot extends optmzrTablePlan  {

    /**
     * The root of a join tree has zero cost and produces no set of its own.
     */
    public long computeCost() {
        return 0L;
    }

    public setInterface generateSet() {
        return null;
    }
    
    /**
     * The root is never duplicated; this returns null.
     */
    protected optmzrITablePlan constructDuplicate() {
        return null;
    }
    
}
