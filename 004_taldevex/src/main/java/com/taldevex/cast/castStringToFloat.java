package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.exp.expInterface;

/**
 * Casts a character value to FLOAT (SQL type 6) using the parent's numeric conversion.
 */
public class castStringToFloat extends castStringToNumeric {

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castStringToFloat();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return 6;
    }

}
//eof
