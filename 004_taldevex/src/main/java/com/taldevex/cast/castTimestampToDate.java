/*
 * Casts a timestamp to DATE by printing the source dtDateTime, keeping a leading slice of the text
 * and parsing it with parseDate. The result is tagged SQLDate.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtDateTime;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

public class castTimestampToDate extends castBase {

    public void evaluateOperator() throws dbexcpException {
        expInterface ref = getSourceExpression();
        String inputDateTime = ((dtDateTime) ref.getData()).toString();
        // substring(0,18) needs a printed form of at least 18 characters, or it throws
        // StringIndexOutOfBoundsException. Blanks at the ends of the slice are trimmed before
        // parsing.
        inputDateTime = inputDateTime.substring(0,18);
        inputDateTime = inputDateTime.trim();
        dtBase dateData = dtDateTime.parseDate(inputDateTime.toCharArray(), 0);
        dateData.setSQLType(getResultDataType());
        setData(dateData);
        return;
    }

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castTimestampToDate();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLDate;
    }

    public int getDisplaySize() {
        return dtConstants.DT_DATE_DISPLAY_LENGTH;
    }

}
//eof
