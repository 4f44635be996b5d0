package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DateTimeValue;

/**
 * Class to represent current time function implementation
 */
public class CurrentTimeFunction extends FunctionBase implements FunctionSpec {
    /**
     * Constructor
     */
    public CurrentTimeFunction() throws dbexcpException {
        // The prototype only fixes the result type. The value itself comes from
        // DateTimeValue.currentTime on every evaluation.
        setPrototype(new DateTimeValue());
        setParseId(92);
    }

    /**
     * Evaluate the current time function
     * @return current time
     */
    public DataValue getOutput() throws dbexcpException {
        return DateTimeValue.currentTime();
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        // This code differs from those of the date and timestamp functions, which share the same
        // prototype type.
        return 47;
    }
}
