/*
 * Shared base for string-to-datetime casts. Its evaluateOperator yields a null dtDateTime tagged
 * with the subclass's result type, and subclasses call it for null input.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtDateTime;

public abstract class castStringToDateTime extends castBase {

    public void evaluateOperator() throws dbexcpException {
        dtBase retval = new dtDateTime();
        retval.setSQLType(getResultDataType());
        retval.setNullBufferRange();
        setData(retval);
    }
}
//eof
