/*
 * Defines the per-element step that processSortElements applies; returning false stops its walk
 * over the select list.
 */
package com.taldevex.set;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

abstract class setOrderByEnumElementOperator {
    public abstract boolean doOperation(bufferRange elementRange,
                                         dtInterface dataObj)
        throws dbexcpException;
}
