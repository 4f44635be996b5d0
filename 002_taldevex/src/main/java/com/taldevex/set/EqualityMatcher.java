package com.taldevex.set;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;

class EqualityMatcher extends ValueMatcher
{
    //
    // Checks if the current value of operand is equal to arg0.
    //
    public final boolean accepts(BufferPage operand, DataValue arg0)
                               throws dbexcpException
    {
        // Two nulls match, a null never matches a non-null, and compareTo runs only when both are
        // non-null.
        return (arg0.getBuffer().isNull() == operand.isNull()) &&
                (operand.isNull() ||
                 (arg0.getBuffer().compareTo(operand) == 0));

    }
}
