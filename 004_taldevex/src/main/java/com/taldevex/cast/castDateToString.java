/*
 * CAST from DATE to CHARACTER using the truncating conversion of castDateTimeToString.
 */
package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.dt.dtConstants;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This class represents a CAST operator.
 */
public class castDateToString extends castDateTimeToString {

	public expInterface getCastOperator(expInterface operand, defDataType dt) {
		castBase cast = new castDateToString();
		cast.setSourceExpression(operand);
		cast.setResultDataType(dt);
		return cast;
	}

	public int getResultDataType() {
		return sqlDataTypeConstants.SQLCharacter;
	}

	/**
	 * Uses the fixed date display length rather than the inherited size read from the source data,
	 * so it needs no evaluated source.
	 */
	public int getDisplaySize() {
		return dtConstants.DT_DATE_DISPLAY_LENGTH;
	}

}
