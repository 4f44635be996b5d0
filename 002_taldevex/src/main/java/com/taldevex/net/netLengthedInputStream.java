package com.taldevex.net;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A binary stream together with its length, as sent over the network
 * connection (a stream of unknown length has length 0 or less). The stream may
 * be null for a null value.
 */
public class netLengthedInputStream extends FilterInputStream
{
    private int length;

    public netLengthedInputStream(InputStream in, int length)
    {
        super(in);
        this.length = length;
    }

    public int getLength()
    {
        return length;
    }

    public InputStream getInputStream()
    {
        return in;
    }
}
