package com.taldevex.net;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A character stream together with its length in characters, as sent over the
 * network connection (a reader of unknown length has length 0 or less). The
 * reader may be null for a null value.
 */
public class netLengthedReader extends FilterReader
{
    private int length;

    public netLengthedReader(Reader reader, int length)
    {
        // FilterReader will not take a null reader, so a null value starts with
        // an empty one and then holds null.
        super(reader == null ? new java.io.StringReader("") : reader);
        if (reader == null)
            in = null;
        this.length = length;
    }

    public int getLength()
    {
        return length;
    }

    public Reader getReader()
    {
        return in;
    }

    public void close() throws IOException
    {
        if (in != null)
            in.close();
    }
}
