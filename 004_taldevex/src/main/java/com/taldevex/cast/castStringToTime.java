/*
 * Casts a string to TIME. A null input yields a null dtDateTime through castStringToDateTime.
 * Otherwise the trimmed text goes to dtDateTime.parseTime and the result is tagged SQLTime.
 * getCastOperator produces the configured instance that the evaluation runs on.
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

import java.util.StringTokenizer;

public class castStringToTime extends castStringToDateTime {

    public void evaluateOperator() throws dbexcpException {

        expInterface ref = getSourceExpression();
        dtString source = (dtString) ref.getData();

        if (source.isNull()) {
            super.evaluateOperator();
            return;
        }
        
        String temp = source.toString().trim();
        // for a "date time" string skip the date part and keep the time part
        StringTokenizer st = new StringTokenizer(temp, " ");
        // With exactly two blank-separated tokens, the first is skipped and the second is parsed,
        // so a date token followed by a time token gives only the time. One token, or three, is
        // parsed whole.
        if (st.countTokens() == 2) {
            st.nextToken();
            temp = st.nextToken();
        }

        dtBase dateData = dtDateTime.parseTime(temp.toCharArray(), 0);

        dateData.setSQLType(getResultDataType());
        setData(dateData);
        return;
    }

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castStringToTime();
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
