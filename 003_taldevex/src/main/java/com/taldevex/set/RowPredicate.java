package com.taldevex.set;

import com.taldevex.buffer.ByteStream;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

/**
 * The <code>RowPredicate</code> class implements the <code>visit()</code>
 * method by accepting a row whose value equals the input buffer.
 */

class RowPredicate extends RowVisitor {

    /**
     * Accepts a row whose value matches the buffer.
     *
     * @param row buffer version of the row
     * @param with object version of the row
     * @return <code>true</code> if the row is accepted, <code>false</code> if not
     * @exception dbexcpException a problem has occurred
     */
    public final boolean visit(ByteStream row, ValueSource with) throws dbexcpException {

        // Two NULLs match and a NULL never matches a non-NULL value; compareTo is reached only
        // when both sides are non-NULL.
        return with.getBuffer().isNull() == row.isNull() && (row.isNull() ||
          with.getBuffer().compareTo(row) == 0);
    }
}
