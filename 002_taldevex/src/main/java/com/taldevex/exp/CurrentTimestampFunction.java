package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DateTimeValue;

/**
 * Class to represent current timestamp function implementation
 */
public class CurrentTimestampFunction extends FunctionBase
        implements FunctionSpec {
    /**
     * Constructor
     */
    public CurrentTimestampFunction() throws dbexcpException {
        // Same date-time prototype as the date and time functions. The timestamp function is told
        // apart only by its parse id and its function code.
        setPrototype(new DateTimeValue());
        setParseId(93);
    }

    /**
     * Evaluate the current timestamp function
     * @return current timestamp
     */
    public DataValue getOutput() throws dbexcpException {
        return DateTimeValue.currentTimestamp();
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        // The codes 45, 47 and 48 separate the three current date-time functions.
        return 48;
    }
}
