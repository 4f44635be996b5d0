package com.taldevex.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream received over the network and held in memory, whose whole content
 * can be read again: readReset reads it into a buffer and goes back to its
 * start.
 */
public class netBufferedInputStream extends BufferedInputStream
{
    private int length;

    public netBufferedInputStream(InputStream in, int length)
    {
        super(in, Math.max(length, 1));
        this.length = length;
        mark(Math.max(length, 1));
    }

    /**
     * Reads up to buffer.length bytes from the start of the stream into buffer,
     * then goes back to the start. Returns the number of bytes read (0 at the end).
     */
    public synchronized int readReset(byte[] buffer) throws IOException
    {
        int total = 0;
        while (total < buffer.length) {
            int got = read(buffer, total, buffer.length - total);
            if (got == -1)
                break;
            total += got;
        }
        reset();
        return total;
    }
}
