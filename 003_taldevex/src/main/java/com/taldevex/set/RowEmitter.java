package com.taldevex.set;

import com.taldevex.buffer.ByteStream;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

/**
 * The <code>RowEmitter</code> class implements the <code>visit()</code>
 * method by recording the input row (and returning <code>true</code>).
 */

class RowEmitter extends RowVisitor {

    /**
     * Emits the row.
     *
     * @param input buffer version of the row
     * @param output object version of the row
     * @return always <code>true</code>
     * @exception dbexcpException a problem has occurred
     */
    public final boolean visit(ByteStream input, ValueSource output) throws dbexcpException {

        // Hands the row buffer to the output value and accepts every row, so this visitor never
        // filters anything out.
        output.setBuffer(input);

        return true;
    }
}
