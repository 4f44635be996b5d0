/*
 * Casts a string to REAL. A null input yields a null number via castStringToNumeric. Otherwise the
 * trimmed, boolean-mapped text is parsed as a double only to validate it and test it against the
 * float magnitude limit. The stored dtNumber is built from that text itself.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

public class castStringToReal extends castStringToNumeric {

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castStringToReal();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLReal;
    }

    public void evaluateOperator() throws dbexcpException {

        expInterface childexpref = getSourceExpression();

        // if argument is null then result is null no further calculation need
        if (childexpref.getData().isNull() == true) {
            super.evaluateOperator();
            return;
        }

        int result_datatype = getResultDataType();
        double retval = 0;
        double tempvalue;

        String tempdata =
	    convertBooleanToNumeric(childexpref.getData().toString());

        // This runs after the trim in convertBooleanToNumeric, so both empty and all-blank input
        // fail here.
        if ( tempdata.length() == 0 ) {
          throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat, tempdata);
        }

        try {
            tempvalue = new Double(tempdata).doubleValue();

        } catch (NumberFormatException ex) {
            // Any text Double cannot parse, such as "12abc", ends here, reported with the trimmed
            // text.
            throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,
                tempdata);
        }

        retval = tempvalue;

        // The result takes the validated text, not the parsed double.
        dtBase result = new dtNumber(tempdata);

        //check for range
        if (retval > Float.MAX_VALUE || retval < -Float.MAX_VALUE) {
            //overflow
            throw new
                dbexcpException(dbexcpException.dbexcpDENumericValueRange,
                                tempdata);

        }

        // Reached only within ±Float.MAX_VALUE. "3.5e38" exceeds it and raised
        // dbexcpDENumericValueRange, while "1e-50" passes because only magnitude above the limit
        // is refused.
        result.setSQLType(result_datatype);
        setData(result);
        return;

    }

}
//eof
