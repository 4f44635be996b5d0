/*
 * CAST from BOOLEAN to VARCHAR; it differs from castBooleanToCharacter only in returning the
 * VARCHAR type code.
 */
package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This class casts boolean to Varchar
 */

public class castBooleanToVarchar extends castBooleanToString {

	/**
	 * Makes a fresh instance, so each cast site gets its own source and target type.
	 */
	public expInterface getCastOperator(expInterface operand, defDataType dt) {
		castBase cast = new castBooleanToVarchar();
		cast.setSourceExpression(operand);
		cast.setResultDataType(dt);
		return cast;
	}

	public int getResultDataType() {
		return sqlDataTypeConstants.SQLVarChar;
	}
}
