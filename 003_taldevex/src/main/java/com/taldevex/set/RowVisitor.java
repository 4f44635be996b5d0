package com.taldevex.set;

import com.taldevex.buffer.ByteStream;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Base class for visitors that decide whether a row is accepted.
 */

abstract class RowVisitor {

    /**
     * Accepts a valid row from the table.
     *
     * @param row buffer version of the row
     * @param with object version of the row
     * @return <code>true</code> if the row is accepted, <code>false</code> if not
     * @exception dbexcpException a problem has occurred
     */
    public abstract boolean visit(ByteStream row, ValueSource with)
      throws dbexcpException;
}
