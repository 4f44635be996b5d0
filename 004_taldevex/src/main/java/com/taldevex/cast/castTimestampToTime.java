/*
 * Casts a timestamp to TIME by printing the source dtDateTime, dropping a fixed leading part of
 * the text and parsing the rest with parseTime. The result is tagged SQLTime.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtDateTime;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

public class castTimestampToTime extends castBase {

    public void evaluateOperator() throws dbexcpException {
        expInterface ref = getSourceExpression();
        String inputDateTime = ((dtDateTime) ref.getData()).toString();
        // substring(11) needs at least 11 characters, or it throws
        // StringIndexOutOfBoundsException. The remainder is trimmed and parsed from index 0.
        inputDateTime = inputDateTime.substring(11);
        inputDateTime = inputDateTime.trim();
        dtBase dateData = dtDateTime.parseTime(inputDateTime.toCharArray(), 0);
        dateData.setSQLType(getResultDataType());
        setData(dateData);
        return;
    }

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castTimestampToTime();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLTime;
    }

    public int getDisplaySize() {
        return dtConstants.DT_TIME_DISPLAY_LENGTH;
    }

}
//eof
