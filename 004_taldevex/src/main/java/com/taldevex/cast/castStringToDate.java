package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtDateTime;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

import java.util.StringTokenizer;

/**
 * Casts a string to DATE. A null input yields a null dtDateTime through castStringToDateTime.
 * Otherwise the trimmed text goes to dtDateTime.parseDate and is tagged with the result type.
 * getCastOperator builds the configured instance that runs the evaluation, and getDisplaySize
 * reports DT_DATE_DISPLAY_LENGTH.
 */
public class castStringToDate extends castStringToDateTime {

    public void evaluateOperator() throws dbexcpException {

        expInterface childexpref = getSourceExpression();
        int result_datatype = getResultDataType();

        // if argument is null then result is null.
        if (childexpref.getData().isNull() == true) {
            super.evaluateOperator();
            return;
        }

        String temp = childexpref.getData().toString().trim();

        // for a "date time" string keep only the date part
        StringTokenizer st = new StringTokenizer(temp, " ");
        // The split happens only for exactly two blank-separated tokens, and it keeps the first,
        // so a date followed by a time parses as that date. One token, or three, goes to parseDate
        // whole.
        if (st.countTokens() == 2) {
           temp = st.nextToken();
        }

        dtBase retval = dtDateTime.parseDate(temp.toCharArray(), 0);
        retval.setSQLType(result_datatype);
        setData(retval);
    }

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castStringToDate();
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
