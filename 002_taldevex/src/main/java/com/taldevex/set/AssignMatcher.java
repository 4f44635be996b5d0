package com.taldevex.set;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;

/**
 * Binds rather than tests: every operand is accepted, null included.
 */
class AssignMatcher extends ValueMatcher
{
    //
    // Assigns current operand value to arg0. Overwrites any prior values.
    //
    public final boolean accepts(BufferPage operand, DataValue arg0)
                               throws dbexcpException
    {
        // Make the DataValue point to the same buffer.
        arg0.setBuffer(operand);

        // Always matches.
        return true;
    }
}
