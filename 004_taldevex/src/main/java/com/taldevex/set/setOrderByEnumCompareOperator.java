/*
 * Tests whether a key element equals the value a sort expression already holds; setOrderByEnum
 * uses this to skip duplicate rows under DISTINCT.
 */
package com.taldevex.set;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

class setOrderByEnumCompareOperator extends setOrderByEnumElementOperator {
    public final boolean doOperation(bufferRange elementRange,
                                      dtInterface dataObj)
        throws dbexcpException {

        // Two nulls count as equal, and a null never matches a non-null.
        if (((dataObj.getBufferRange().isNull() != elementRange.isNull()) ||
             ((elementRange.isNull() == false) &&
              (dataObj.getBufferRange().compareTo(elementRange) != 0)))) {
            return false;
        }
        return true;
    }
}
