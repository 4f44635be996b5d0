/*
 * Creates plain ValueBuffer views over a caller's array range; ValueBuffer installs one as the
 * default factory behind cloneRange.
 */
package com.taldevex.buffer;

public class DefaultBufferRangeFactory implements com.taldevex.buffer.BufferFactory
{
    public DefaultBufferRangeFactory() {
    }

    public com.taldevex.buffer.ValueBuffer createBuffer(byte[] b,
        int offset, int length) throws com.taldevex.dbexcp.dbexcpException
    {
        return new com.taldevex.buffer.ValueBuffer(b, offset, length);
    }
}
