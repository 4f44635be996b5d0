/*
 * String-to-FLOAT cast evaluated by castStringToNumeric. The SQLFloat type it reports keeps the
 * value as the trimmed, boolean-mapped text, with no scale cut and no range check.
 */
package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

public class castStringToFloat extends castStringToNumeric {

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castStringToFloat();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLFloat;
    }

}
//eof
