package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;

/**
 * Upper function implementation - converts a string to uppercase
 */
public class UpperFunction extends FunctionBase implements FunctionSpec {
    /**
     * Evaluate the upper() function
     * @return String containing the original string converted to uppercase
     */
    public DataValue getOutput() throws dbexcpException {
        DataValue col1 = getArgument(0).getDataValue();
        DataValue outValue;

        // A null argument gives a null string, so the display text of a null is never uppercased.
        if (col1.isNull()) {
            outValue = new StringValue();
            outValue.setNull(true);
        }
        else {
            String input = col1.toDisplayString();
            // toUpperCase uses the default locale, so the result can depend on the JVM's locale
            // and can change the string's length.
            outValue = new StringValue(input.toUpperCase());
        }

        return outValue;
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 221;
    }
}
