/*
 * Timestamp-to-character cast whose conversion is inherited from castDateTimeToString. It reports
 * SQLCharacter as its type and DT_TIMESTAMP_DISPLAY_LENGTH as its display size, and
 * getCastOperator builds a configured instance.
 */
package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.dt.dtConstants;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

public class castTimestampToString extends castDateTimeToString {

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castTimestampToString();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLCharacter;
    }

    public int getDisplaySize() {
        return dtConstants.DT_TIMESTAMP_DISPLAY_LENGTH;
    }

}
//eof
