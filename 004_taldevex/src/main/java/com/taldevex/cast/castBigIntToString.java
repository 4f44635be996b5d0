/*
 * CAST from BIGINT to CHARACTER; evaluation comes from castNumericToString, and getCastOperator
 * makes a new instance wired to the given operand and target type.
 */
package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This class represents a CAST operator.
 */
public class castBigIntToString extends castNumericToString {

	public expInterface getCastOperator(expInterface operand, defDataType dt) {
		castBase cast = new castBigIntToString();
		cast.setSourceExpression(operand);
		cast.setResultDataType(dt);
		return cast;
	}

	public int getResultDataType() {
		return sqlDataTypeConstants.SQLCharacter;
	}
}
