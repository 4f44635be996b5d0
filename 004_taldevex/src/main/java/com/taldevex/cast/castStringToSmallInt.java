/*
 * Casts a string to SMALLINT. A null input yields a null number via castStringToNumeric. Otherwise
 * the trimmed text, with lowercase "true"/"false" mapped to 1/0, is parsed as a BigDecimal,
 * truncated toward zero and checked against the short range.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

import java.math.BigDecimal;

public class castStringToSmallInt extends castStringToNumeric {

    public expInterface getCastOperator(expInterface e, defDataType resultDT) {
        expInterface ref = new castStringToSmallInt();
        ((castBase) ref).setSourceExpression(e);
        ((castBase) ref).setResultDataType(resultDT);
        return ref;
    }

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLSmallInt;
    }

    public void evaluateOperator() throws dbexcpException {

      expInterface childexpref = getSourceExpression();

      //if argument is null then result is null no further calculation need
      if (childexpref.getData().isNull() == true) {
          super.evaluateOperator();
          return;
      }

      int result_datatype = getResultDataType();
      BigDecimal retval = new BigDecimal(0.0);
      BigDecimal tempvalue;
      String tempdata =
          convertBooleanToNumeric(childexpref.getData().toString());

      // This runs after trimming, so an all-blank string is refused here as well as an empty one.
      if ( tempdata.length() == 0 ) {
        throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat, tempdata);
      }

        try {
            tempvalue = new BigDecimal(tempdata);
        } catch (NumberFormatException ex) {
            // Any text BigDecimal cannot parse, such as "12abc", ends here, reported with the
            // trimmed text.
            throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,
                tempdata);
        }

        //truncate the fraction part
        retval = tempvalue.setScale(0, BigDecimal.ROUND_DOWN);

        // Built from the truncated value, since ROUND_DOWN cuts toward zero: "-7.8" becomes -7.
        dtBase result = new dtNumber(retval.toString());

        //check for range
        if ((retval.compareTo(BigDecimal.valueOf(Short.MAX_VALUE)) > 0) ||
            (retval.compareTo(BigDecimal.valueOf(Short.MIN_VALUE)) < 0)) {
            //overflow
            throw new
                dbexcpException(dbexcpException.dbexcpDENumericValueRange,
                                tempdata);
        }

        // The range is tested after truncation. "32767.9" passes as 32767, while "32768" or
        // "-32769" raised dbexcpDENumericValueRange.
        result.setSQLType(result_datatype);
        setData(result);
        return;

    }

}

//eof
