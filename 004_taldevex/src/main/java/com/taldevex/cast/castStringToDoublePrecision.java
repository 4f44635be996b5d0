/*
 * String-to-DOUBLE PRECISION cast that inherits castStringToNumeric's evaluation. Reporting
 * SQLDoublePrecision gives a dtNumber of the trimmed, boolean-mapped text, with no scale cut and
 * no range check.
 */
package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

public class castStringToDoublePrecision extends castStringToNumeric {

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castStringToDoublePrecision();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLDoublePrecision;
    }

}
//eof
