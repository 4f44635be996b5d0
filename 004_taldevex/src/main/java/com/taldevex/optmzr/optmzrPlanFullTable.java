package com.taldevex.optmzr;

import com.taldevex.set.setInterface;

/**
 *
 *  Describe's the access plan for scanning a table.
 *
 */


public class optmzrPlanFullTable extends optmzrTablePlan
{

    public optmzrPlanFullTable()
    {
    }

    public String toString()
    {
        return("Full Table Scan: " + getTable().toString());
    }

    protected long computeCost()
    {
        // Each input row scans every page, counted twice. Example: 10 pages and 5 input rows give
        // 2*10*5 = 100.
        return 2 * getRefTable().getNumberOfPages() * getInputRows();
    }

    public setInterface generateSet()
    {
        /* Table is the scan
        */
        return getRefTable();
    }
}
