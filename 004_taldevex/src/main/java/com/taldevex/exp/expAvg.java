package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.parse.parseConstants;
import com.taldevex.tcheck.tcheckChecker;

/**
 * 
 * Average class. For more details on the AVERAGE aggregate function, refer to
 * expAggFunction
 * 
 * 
 */
public class expAvg extends expSum
{

  /**
   * Return a Type Checker
   */
  public tcheckChecker getTypeChecker()
  {
    return new expAvgTypeChecker();
  }

  /**
   * Finalize the agg
   */
  protected final void agg_FinalizeAgg() throws dbexcpException
  {
    // With no counted rows AVG is null instead of dividing by zero.
    if (m_count > 0)
    {
      dtNumber dtnum = new dtNumber(Integer.toString(m_count));
      // Divides the running sum in place by the row count, e.g. sum 10 over 4 rows gives 2.5.
      m_totval.divide(m_totval, dtnum, true);
    }
    else
    {
      m_totval.setNull(true);
    }
  }

  /**
   * Return the function id for this function type
   */
  public int getFunctionID()
  {
    return parseConstants.PARSE_TYPE_AVG;
  }

}
