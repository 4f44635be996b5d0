/*
 * Casts a time to TIMESTAMP. It reparses the source's printed text with parseTime and joins its
 * hour, minute, seconds and nanoseconds to the current date's year, month and day. The result is
 * tagged SQLTimestamp.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtDateTime;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

public class castTimeToTimestamp extends castBase {

    public void evaluateOperator() throws dbexcpException {
        expInterface ref = getSourceExpression();
        dtDateTime data = (dtDateTime) ref.getData();
        String inputDateTime = data.toString();
        dtDateTime timePart = dtDateTime.parseTime(inputDateTime.toCharArray(), 0);
        // The date is read when the operator is evaluated, so evaluations on different days give
        // different timestamps for the same time.
        dtDateTime datePart = dtDateTime.getCurrentDate();
        // Each field comes from one of the two parsed parts, so any date the source value carried
        // is not used.
        dtBase dateData = new dtDateTime(datePart.extractYear(), 
                                         datePart.extractMonth(), 
                                         datePart.extractDay(),
                                         timePart.extractHour(),
                                         timePart.extractMinute(),
                                         timePart.extractSeconds(),
                                         timePart.extractNanoSeconds());
        
        dateData.setSQLType(getResultDataType());
        setData(dateData);
        return;
    }

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castTimeToTimestamp();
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
