/*
 * CAST from BOOLEAN to CHARACTER: text conversion and display size come from castBooleanToString,
 * so this class only sets the CHARACTER type code and builds new instances for getCastOperator.
 */
package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This class casts boolean to Character
 */

public class castBooleanToCharacter extends castBooleanToString {

        public expInterface getCastOperator(expInterface operand, defDataType dt) {
                castBase cast = new castBooleanToCharacter();
                cast.setSourceExpression(operand);
                cast.setResultDataType(dt);
                return cast;
        }

        public int getResultDataType() {
                return sqlDataTypeConstants.SQLCharacter;
        }
}
