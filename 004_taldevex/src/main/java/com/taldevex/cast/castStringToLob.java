/*
 * Converts a string value to a LOB. A null string gives a null dtLob, and any other string gives a
 * dtLob built from its input stream and precision. The result is tagged with the type that a
 * concrete subclass supplies through the abstract getResultDataType.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtString;

public abstract class castStringToLob extends castBase {

    public void evaluateOperator() throws dbexcpException {

        // The source data must be a dtString, or this cast throws ClassCastException.
        dtBase data = (dtString) getSourceExpression().getData();

        if (data.isNull() == true) {
            // string is null - create null lob
            data = new dtLob();
            data.setNullBufferRange();
        } else {
            data = new dtLob(data.getInputStream(), 
				data.getPrecision());
        }
        data.setSQLType(getResultDataType());
        setData(data);
    }

    public abstract int getResultDataType();
}
//eof
