/*
 * Wraps a byte array as a DataValue, either given directly with its length as the size, or read
 * fully from a stream through readStream with the optional length check.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;

import java.io.InputStream;

public class ByteArrayValue extends DataValue {

    public ByteArrayValue(int ordinal, int tag, byte[] value) {
        super(ordinal, tag, value);
        setSize(value.length);
    }

    public ByteArrayValue(
        int ordinal,
        int tag,
        InputStream inputStream,
        int len)
        throws dbexcpException {

        // A null stream leaves the value null and the size 0.
        super(ordinal, tag, null);
        if (inputStream != null) {
            readStream(inputStream, len, false, null);
        }
    }


    public int getType() {
        return ValueType.TYPE_BYTES;
    }

    public void release() {
        // do nothing - obj is garbage collected
    }
}
