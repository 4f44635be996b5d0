/*
 * Implements the SUM aggregate. agg_InitAgg creates a zero accumulator, agg_DoAgg adds each row's
 * number into it, and agg_GenerateResult returns the accumulator, marked NULL when no rows were
 * counted.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.parse.parseConstants;
import com.taldevex.tcheck.tcheckChecker;

public class expSum extends expAggFunction
{
    /**
     * Stays null until agg_InitAgg runs, so calling agg_DoAgg or agg_GenerateResult first would
     * throw NullPointerException.
     */
    protected dtNumber m_totval = null;

	public expSum()
	{
	}

	public tcheckChecker getTypeChecker()
	{
		return new expSumTypeChecker();
	}
	
	protected final void agg_DoAgg(dtInterface intData) throws dbexcpException
	{
		m_totval.add(m_totval , (dtNumber) intData, true) ;
	}

	protected final dtInterface agg_GenerateResult() throws dbexcpException
	{
		if ( m_count == 0 ) 
        {
            // if we didn't aggregate any rows, the result is null
            m_totval.setNull(true);
        }
        
		return m_totval ;
	}

	protected final void agg_InitAgg() throws dbexcpException
	{
        // Built for the operator's result type with its data's precision and scale, so the running
        // total keeps that declared shape.
        m_totval = (dtNumber) dtBase.generateDataForSQLDataType(getResultDataType(),
                                    getData().getPrecision(),
                                    getData().getScale()) ;
        
        // Start the sum at zero
		m_totval.fromString(new String("0.0"), false) ;
        m_totval.setNull(false);
	}

	public int getFunctionID()
	{
		return parseConstants.PARSE_TYPE_SUM ;
	}
}
