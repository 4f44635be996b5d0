/*
 * Holds a binary value as a byte range and converts it to and from SQL hex literals of the form
 * X'..'. Each constructor marks the value null for a null argument and otherwise uses the byte
 * count as the precision. parseBinary decodes a literal from a char array and records how many
 * characters it used. toString decodes the same bytes as UTF-8.
 */
package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.util.utilByteBuffer;

import java.io.UnsupportedEncodingException;

public class dtBinary extends dtBase {

    /**
     * Stays 0 unless parseBinary sets it.
     */
    private int charactersConsumedInParse;

    public dtBinary() {
        charactersConsumedInParse = 0;
    }

    public dtBinary(byte[] b) throws dbexcpException {
        charactersConsumedInParse = 0;
        if (b == null)
            setNull(true);
        else {
            setBufferRange(new bufferRange(b));
            setPrecision(b.length);
        }
    }

    public dtBinary(byte[] b, int length) throws dbexcpException {
        charactersConsumedInParse = 0;
        if (b == null)
            setNull(true);
        else {
            // Only the first length bytes of b form the value, and the precision is set to that
            // length.
            setBufferRange(new bufferRange(b, 0, length));
            setPrecision(length);
        }
    }

    public dtBinary(bufferRange bRange) throws dbexcpException {
        charactersConsumedInParse = 0;
        if (bRange == null) {
            setNull(true);
        } else {
            setBufferRange(bRange);
            setPrecision(bRange.getLength());
        }
    }

    /**
     * For bytes {0x0a, 0xff} this returns X'0aff', since Integer.toHexString gives lowercase
     * digits.
     */
    public static String convertToHexString(byte b[], int offset, int length) {
        StringBuffer strbuf = new StringBuffer();
        int i1;
        strbuf.append('X');
        strbuf.append('\'');
        for (int i = offset; i < offset + length; i++) {
            i1 = b[i] & 0xff;
            // Pads values below 0x10 with a leading zero so every byte gives exactly two hex
            // digits.
            if (i1 < 0x10)
                strbuf.append('0');
            strbuf.append(Integer.toHexString(i1));
        }

        strbuf.append('\'');
        return new String(strbuf.toString());
    }

    public int getBaseType() {
        return 5;
    }

    public int getCharactersConsumedInParse() {
        return charactersConsumedInParse;
    }

    public int getDisplaySize() {
        long long1 = getPrecision();
        // The long precision is cast to int, so the display size is the byte count.
        int i = (int)long1;
        return i;
    }

    public static dtBinary parseBinary(char ac[], int i, boolean flag)
        throws dbexcpException {
        dtBinary dtbinary = null;
        StringBuffer stringbuffer = new StringBuffer();

        // Needs an X or x followed by a quote and at least one more character; otherwise the
        // method returns null.
        if (i + 2 < ac.length &&
            (ac[i] == 'X' || ac[i] == 'x') && ac[i + 1] == '\'') {
            i += 2;
            // k starts at 3 to count the X and both quotes; each decoded pair adds 2, so X'0aff'
            // gives 7.
            int k = 3;
            utilByteBuffer utlByteBufOut = new utilByteBuffer();
            int i1 = 0;
            try {
                i1 = ac.length;
                // Stops at the closing quote, or earlier when either char of the next pair is a
                // quote; with X'0ab' it stops at b, so the closing-quote check throws.
                while (i + 1 < i1 && ac[i] != '\'' && ac[i + 1] != '\'') {
                    stringbuffer.append(ac[i]);
                    stringbuffer.append(ac[i + 1]);
                    int j1 = Integer.parseInt(stringbuffer.toString(), 16);
                    utlByteBufOut.append(j1);
                    stringbuffer.setLength(0);
                    i += 2;
                    k += 2;
                }
            }
            catch (NumberFormatException numberformatexception) {
                // The error message carries the hex pair that could not be parsed.
                throw new dbexcpException(10014, stringbuffer.toString());
            }
            // the literal must end with a closing quote
            if (i >= i1 || ac[i] != '\'')
                throw new dbexcpException(10014, stringbuffer.toString());
            dtbinary =
                new dtBinary(utlByteBufOut.getBytes());
            dtbinary.setSQLType(121);
            dtbinary.charactersConsumedInParse = k;
            // With flag set, the closing quote must be the array's last char; trailing text makes
            // the result null.
            if (flag && i + 1 != i1)
                dtbinary = null;
        }
        return dtbinary;
    }

    public String toHexString() {
        return convertToHexString(
            getBufferRange().getDataBlock(), getBufferRange().getOffset(),
            getBufferRange().getLength());
    }

    public String toString() {
        return convertToString(
            getBufferRange().getDataBlock(), getBufferRange().getOffset(),
            getBufferRange().getLength());
    }

    public static String convertToString(byte b[], int offset, int length) {
        String str = null;
           try {
            // Returns null if the UTF8 charset is not available.
            str = new String(b, offset, length, "UTF8");
        }
        catch (UnsupportedEncodingException e) {
        }
        return str;
    }

}
