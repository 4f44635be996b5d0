/*
 * Casts a string to INTEGER. A null input gives a null number via castStringToNumeric. Otherwise
 * the text has lowercase "true"/"false" mapped to 1/0, is parsed as a BigDecimal, is truncated
 * toward zero and is checked against the int range.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

import java.math.BigDecimal;

public class castStringToInteger extends castStringToNumeric {

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castStringToInteger();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLInteger;
    }

    public void evaluateOperator() throws dbexcpException {

      expInterface childexpref = getSourceExpression();

      //if argument is null then result is null no further calculation needed
      if (childexpref.getData().isNull() == true) {
          super.evaluateOperator();
          return;
      }

      int result_datatype = getResultDataType();
      BigDecimal retval = new BigDecimal(0.0);
      BigDecimal tempvalue;
      String tempdata = childexpref.getData().toString();

      // This tests the raw text, so only a zero-length string fails here. An all-blank string
      // trims to empty in convertBooleanToNumeric and then fails the BigDecimal parse, with the
      // same error code.
      if ( tempdata.length() == 0 ) {
        throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat, tempdata);
      }

        try {
            // convert boolean to numeric data type
            tempdata = convertBooleanToNumeric((childexpref.getData().toString()));

            tempvalue = new BigDecimal(tempdata);
        } catch (NumberFormatException ex) {
            // Parse errors report the source text as given, before trimming.
            throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,
                childexpref.getData().toString());
        }

        // truncate the fraction part
        retval = tempvalue.setScale(0, BigDecimal.ROUND_DOWN);
        // ROUND_DOWN cuts toward zero: "12.9" gives 12 and "-12.9" gives -12.
        tempdata = retval.toString();

        dtBase result = new dtNumber(tempdata);

        //check for range
        if ((retval.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0) ||
            (retval.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) < 0)) {
            //overflow
            throw new
                dbexcpException(dbexcpException.dbexcpDENumericValueRange,
                                childexpref.getData().toString());
        }

        // Reached only if the truncated value fits an int. "2147483647.9" passes as 2147483647,
        // while "2147483648" raised dbexcpDENumericValueRange above.
        result.setSQLType(result_datatype);
        setData(result);
        return;

    }

}
//eof
