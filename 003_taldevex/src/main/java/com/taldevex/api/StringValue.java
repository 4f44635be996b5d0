/*
 * String DataValue built from a String, from a byte stream decoded with an optional encoding, or
 * from a character reader. The stream and reader forms read everything at once through DataValue's
 * helpers, which also set the size.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;

import java.io.InputStream;
import java.io.Reader;

public class StringValue extends DataValue {

    /**
     * The size stays 0 with this constructor; only the stream and reader forms record one.
     */
    public StringValue(int ordinal, int tag, String value) {
        super(ordinal, tag, value);
    }

    public StringValue(
        int ordinal,
        int tag,
        InputStream inputStream,
        int len,
        String encoding)
        throws dbexcpException {

        super(ordinal, tag, null);
        if (inputStream != null) {
            readStream(inputStream, len, true, encoding);
        }
    }



    public StringValue(int ordinal, int tag, Reader reader, int len)
        throws dbexcpException {

        super(ordinal, tag, null);

        if (reader != null) {
            readReader(reader, len);
        }
    }

    public String getString() {
        return (String) getValue();
    }

    public int getType() {
        return ValueType.TYPE_STRING;
    }

    public String toString() {
        return new StringBuffer()
            .append(Integer.toString(getOrdinal()))
            .append(": ")
            .append(getString())
            .toString();
    }

    public void release() {
        // do nothing - string is garbage collected
    }
}
