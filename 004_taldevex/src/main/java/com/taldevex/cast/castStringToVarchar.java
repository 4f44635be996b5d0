/*
 * VARCHAR variant of castStringToString. Its evaluation and display size are inherited, passing
 * the source data through; only the reported type, SQLVarChar, and the instance getCastOperator
 * builds differ.
 */
package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

public class castStringToVarchar extends castStringToString {

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castStringToVarchar();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLVarChar;
    }

}
//eof
