package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

import java.math.BigDecimal;

/**
 * Base for string-to-number casts; "true" and "false" are accepted as 1 and 0.
 */
public abstract class castStringToNumeric extends castBase {

    public void evaluateOperator() throws dbexcpException {

        dtBase source = null;
        expInterface childexpref = getSourceExpression();
        int result_datatype = getResultDataType();

        // if argument is null then result is null no further calculation need
        if (childexpref.getData().isNull() == true) {
            // Create a Number data type with null buf range.

            source = new dtNumber();
            source.setSQLType(result_datatype);
            setData(source);
            getData().setNullBufferRange();
            return;
        }

        // convert boolean to numeric data type
        String curdata = convertBooleanToNumeric(childexpref.getData().toString());

        // Checked after the boolean mapping, which drops the blanks, so an all-blank string is
        // refused here too.
        if ( curdata.length() == 0 ) {
          throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat, curdata);
        }

        source = new dtNumber(curdata);
        // A DECIMAL of given precision keeps its scale, cut as a DECIMAL column shows it.
        if (result_datatype == sqlDataTypeConstants.SQLDecimal && getTargetLength() > 0) {
            source = new dtNumber(((dtNumber) source).bigDecimalValue().setScale(getTargetScale(),
                BigDecimal.ROUND_DOWN).toPlainString());
        }
        source.setSQLType(result_datatype);
        setData(source);

    }

    public int getDisplaySize() {
      return 10;
    }

    /**
     * Leading and trailing blanks, such as those CHAR pads with, are dropped first; then only the
     * exact lowercase words are mapped, and "TRUE" passes through unchanged.
     */
    protected String convertBooleanToNumeric(String curdata) {

      String newdata;
      curdata = curdata.trim();
      newdata = curdata;
      
      if (curdata.equals("true")) {
        newdata = "1";
      } else if (curdata.equals("false")) {
        newdata = "0";
      }

      return newdata;
    }

}
//eof
