/*
 * Casts a string to TIMESTAMP. A null input yields a null dtDateTime through castStringToDateTime.
 * Otherwise the trimmed text goes to dtDateTime.parseTimestamp and the result is tagged
 * SQLTimestamp.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

public class castStringToTimestamp extends castStringToDateTime {

    public void evaluateOperator() throws dbexcpException {

        expInterface ref = getSourceExpression();
        dtString source = (dtString) ref.getData();

        if (source.isNull()) {
            super.evaluateOperator();
            return;
        }

        // Unlike the date and time casts, the whole trimmed text goes to parseTimestamp, blanks
        // inside included, with no token split.
        dtBase dateData = dtDateTime.parseTimestamp(source.toString().trim().toCharArray(), 0);

        dateData.setSQLType(getResultDataType());
        setData(dateData);
    }

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castStringToTimestamp();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLTimestamp;
    }

    public int getDisplaySize() {
        return dtConstants.DT_TIMESTAMP_DISPLAY_LENGTH;
    }

}
//eof
