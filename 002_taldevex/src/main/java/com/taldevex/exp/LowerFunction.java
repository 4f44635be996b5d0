package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;

/**
 * Lower function implementation - converts a string to lowercase
 */
public class LowerFunction extends FunctionBase implements FunctionSpec {
    /**
     * Evaluate the lower() function
     * @return String containing the original string converted to lowercase
     */
    public DataValue getOutput() throws dbexcpException {
        DataValue col1 = getArgument(0).getDataValue();
        DataValue outValue;

        // A null argument gives a null string rather than the lowercased display text of the null.
        if (col1.isNull()) {
            outValue = new StringValue();
            outValue.setNull(true);
        }
        else {
            String input = col1.toDisplayString();
            // toLowerCase uses the JVM's default locale, so some letters can convert differently
            // depending on where the server runs.
            outValue = new StringValue(input.toLowerCase());
        }

        return outValue;
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 222;
    }
}
