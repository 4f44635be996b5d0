/*
 * CAST from DATE to TIMESTAMP that renders the date as text and parses that text back from offset
 * 0 with dtDateTime.parseDate. The parsed value is then tagged with the TIMESTAMP type code.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtDateTime;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This class represents a CAST operator.
 */
public class castDateToTimestamp extends castBase {

	public void evaluateOperator() throws dbexcpException {
		dtDateTime d1 = (dtDateTime)getSourceExpression().getData();
		
		dtBase outd = dtDateTime.parseDate(d1.toString().toCharArray(), 0);
		outd.setSQLType(getResultDataType());
		setData(outd);
	}

	public expInterface getCastOperator(expInterface operand, defDataType dt) {
		castBase cast = new castDateToTimestamp();
		cast.setSourceExpression(operand);
		cast.setResultDataType(dt);
		return cast;
	}

	public int getResultDataType() {
		return sqlDataTypeConstants.SQLTimestamp;
	}

	/**
	 * Display size is the fixed timestamp length, not the date's.
	 */
	public int getDisplaySize() {
		return dtConstants.DT_TIMESTAMP_DISPLAY_LENGTH;
	}

}
