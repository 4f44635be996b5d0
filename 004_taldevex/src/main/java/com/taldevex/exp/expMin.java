package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.parse.parseConstants;
import com.taldevex.tcheck.tcheckChecker;

/**
 * The "MIN" expression operator. This is an aggregate function that computes the 
 * minimum value of all values in the set pertaining to the aggregate (group).<BR><BR>
 * Types allowed: <BR>
 * DATE <BR>
 * TIME <BR>
 * TIMESTAMP  <BR>
 * CHARACTER  <BR>
 * VARCHAR  <BR>
 * LONGVARCHAR  <BR>
 * SHORT  <BR>
 * INT <BR>
 * LONG <BR>
 * BOOLEAN <BR>
 * FLOAT <BR>
 * DOUBLE <BR>
 * NUMBER <BR>
 * DECIMAL <BR><BR>
 * Result type: Same as the argument type.
 */
public class expMin extends expAggFunction {

	private dtInterface m_CurrVal = null;

	/** @return The type checker. */
	public tcheckChecker getTypeChecker() { return new expMinTypeChecker(); }

	protected final void agg_DoAgg(dtInterface data) throws dbexcpException {
		// The first row always sets the minimum. After that, only a strictly smaller value
		// replaces it.
		if (m_count == 0 || m_CurrVal.compareTo(this.getData()) > 0) {			
			// The value is copied, because the buffer of the current data is reused for the next
			// row.
			m_CurrVal.setBufferRange(this.getData().getBufferRange().makeCopy());
		}
	}

	protected final void agg_FinalizeAgg() throws dbexcpException {
	}

	protected final dtInterface agg_GenerateResult() throws dbexcpException {
		return m_CurrVal;
	}

	protected final void agg_InitAgg() throws dbexcpException {
		// A holder with the same precision and scale as the argument is built once per
		// aggregation.
		m_CurrVal = dtBase.generateDataForSQLDataType(this.getResultDataType(),this.getData().getPrecision(),this.getData().getScale());
	}
	
    public int getFunctionID() {
        return parseConstants.PARSE_TYPE_MIN;
    }
	
}
