package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DateTimeValue;

/**
 * Class to represent current date function implementation
 */
public class CurrentDateFunction extends FunctionBase implements FunctionSpec {
    /**
     * Constructor
     */
    public CurrentDateFunction() throws dbexcpException {
        // The prototype fixes the result type as date-time. getOutput never returns the prototype;
        // it asks DateTimeValue for the current date on each call.
        setPrototype(new DateTimeValue());
        setParseId(91);
    }

    /**
     * Evaluate the current date function
     * @return current date
     */
    public DataValue getOutput() throws dbexcpException {
        return DateTimeValue.currentDate();
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        // Each function class here returns a different code, so reusing a code would make two
        // functions indistinguishable.
        return 45;
    }
}
