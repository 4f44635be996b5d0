/*
 * Copies one sorted key element into a sort expression's data, so setOrderByEnum can hand out each
 * row in sorted order.
 */
package com.taldevex.set;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

class setOrderByEnumAssignOperator extends setOrderByEnumElementOperator {
    public final boolean doOperation(bufferRange elementRange,
                                      dtInterface dataObj)
        throws dbexcpException {
        dataObj.setBufferRange(elementRange);
        return true;
    }
}
