package com.taldevex.set;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;

/**
 * Per-value test applied to an operand. Subclasses either compare the operand with arg0 or bind it
 * into arg0.
 */
abstract class ValueMatcher
{
    // Decides whether the operand value is accepted for arg0.
    public abstract boolean accepts(BufferPage operand, DataValue arg0)
                               throws dbexcpException;
}
