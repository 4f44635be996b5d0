package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.parse.parseConstants;

/**
 * Represents the COUNT SQL Aggregate function. The result data format is an
 * integer value which contains the count of the number of rows on which the
 * agg function was called.
 *
 */
public class expCount extends expAggFunction 
{

    /**
     * This method sets the all flag for COUNT function.
     */   
    public void setAll()
    {
       // Sets the flag kept by the aggregate base class.
       m_all = true;
    }
   
    /**
     * Initialize the aggregate for COUNT function.
     */
    protected final void agg_InitAgg()
    {
    }

    /**
     * Actual aggregate operation for COUNT function.
     */
    protected final void agg_DoAgg(dtInterface datum)
    {
    }

    /**
     * To be called inorder for final adjustments on the accumulated data
     * for COUNT function.
     */
    protected final void agg_FinalizeAgg()
    {
    }

    /**
     * This method generates the result data in case of COUNT function.
     */
    protected final dtInterface agg_GenerateResult() 
        throws dbexcpException
    {
        // The result is the count as a decimal string in a number, e.g. 3 rows give "3".
        return new dtNumber(Integer.toString(m_count));
    }

    /**
     * Get the function ID.
     */
    public int getFunctionID()
    {
        return parseConstants.PARSE_TYPE_COUNT;
    }

}
