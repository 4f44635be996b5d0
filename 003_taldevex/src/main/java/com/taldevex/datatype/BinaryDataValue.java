/*
 * Holds a binary value in a ByteStream and converts between raw bytes and hex literal text of the
 * form X'..'. The constructors wrap a byte array, or a null range when the array is null, and set
 * the length to the byte count. toString renders the buffer's window through toHexLiteral.
 * parseHexLiteral goes the other way: it reads digit pairs into a byte buffer and returns a value
 * with type code 121, recording how many characters it consumed in hexLength.
 */
package com.taldevex.datatype;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.util.utilByteBuffer;

/**
 * Binary data value.
 */
public class BinaryDataValue extends DataValue
{
    /**
     * Number of characters parseHexLiteral consumed, counting X and both quotes (X'EC5D' gives 7);
     * it stays 0 for values built by a constructor.
     */
    private int hexLength = 0;

    /**
     * Leaves the buffer null, so isNull reports true until setBuffer or setBufferNull installs
     * one; createByTypeCode builds binary values this way.
     */
    public BinaryDataValue()
    {
        // do nothing
    }

    public BinaryDataValue(byte[] s) throws dbexcpException
    {
        ByteStream bb = null;
        // A null array becomes ByteStream.nullRange(), the same null marker clearValue installs,
        // and the length is whatever that range reports.
        bb = (s == null) ? ByteStream.nullRange() : new ByteStream(s);
        setBuffer(bb);
        setLength(bb.getLength());
    }

    public BinaryDataValue(byte[] buffer, int length) throws dbexcpException
    {
        // The length is taken as given, and only bytes from index 0 up to it are wrapped, so
        // trailing bytes of a larger array are ignored.
        setBuffer(new ByteStream(buffer, 0, length));
        setLength(length);
    }

// HELPER ------------------------------------------------------------------
    /**
     * Convert a hex byte string into hex literal format.
     *  Put 'X'[EFGH..'] around it.
     *  Equates to string returned from toString()
     */
    public static String toHexLiteral(byte [] bytes, int offset, int length)
    {
        StringBuffer hex = new StringBuffer();
        hex.append('X');
        hex.append('\'');
        // Masking with 0xff turns a signed byte into 0..255, so byte -20 becomes 236 and prints as
        // "ec" in lower case.
        int b = 0xff;

        // offset+length must lie within bytes, and a zero length yields X''.
        for (int i = offset; i < offset + length; i++)
        {
            int v = bytes[i] & b;
            // Values below 16 get a leading zero so every byte takes exactly two digits: 10 prints
            // as "0a", not "a".
            if (v < 0x10)
            {
                hex.append('0');
            }
            hex.append(Integer.toHexString(v));
        }

        hex.append('\'');
        return new String(hex.toString());
    }

// GETS --------------------------------------------------------------------

    public int getTypeId()
    {
        return 5;
    }

    public int getHexLength()
    {
        return hexLength;
    }

    public int getPrecision()
    {
        return getLength();
    }

    /**
     * Parse hex literal text such as X'EC5D' starting at offset.
     * Returns null if no literal starts there, or if markEnd is set
     * and the literal does not end the input.
     */
    public static BinaryDataValue parseHexLiteral(char chars[], int offset,
        boolean markEnd) throws dbexcpException
    {
        BinaryDataValue item = null;
        int literalLength = 0;

        // At least three characters must remain from offset (X, the quote and one more), otherwise
        // the result is null without an error.
        if (offset + 2 < chars.length)
        {
            if (chars[offset] == 'X' || chars[offset] == 'x')
            {
                if (chars[offset + 1] == '\'')
                {
                    offset += 2;    // update offset to point after open '
                    // Starts at 3 to count X, the opening quote and the closing quote; each byte
                    // read adds 2.
                    literalLength = 3;
                    
                    utilByteBuffer buffer = new utilByteBuffer();
                    StringBuffer str = new StringBuffer();
                    int len = 0, i=0;
                    
                    try
                    {
                        // The loop consumes two characters per byte and stops at a quote in either
                        // position. So X'ABC' stops at C with an empty str, and the closing-quote
                        // check below throws.
                        i = offset;
                        len = chars.length;
                        // each pair of hex digits gives one byte
                        while ((i + 1) < len && chars[i] != '\''
                            && chars[i + 1] != '\'')
                        {
                            str.append (chars[i]);
                            str.append (chars[i + 1]);
                            
                            // Radix 16 accepts upper- and lower-case digits, and a pair such as
                            // "G1" raises NumberFormatException, reported as 10014 with that pair.
                            buffer.append (Integer.parseInt(
                                str.toString(), 16));
                            str.setLength(0);
                            
                            i++;
                            literalLength+=2;
                            i++;
                            
                        } 
                    }
                    catch (NumberFormatException ex)
                    {
                        throw new dbexcpException(
                            10014,
                            str.toString()
                        );
                    }

                    // Success needs the loop to have stopped exactly on the closing quote; X''
                    // gives an empty byte array with hexLength 3.
                    if (i < len && chars[i] == '\'')
                    {
                        byte[] bytes = buffer.getBytes();
                        item = new BinaryDataValue(bytes);
                        item.setTypeCode(121);
                        item.hexLength = literalLength;
                        // With markEnd the closing quote must be the last character of the whole
                        // array, so "X'0A' " yields null rather than an error.
                        if (markEnd && (i + 1) != len)
                        {
                            item = null;
                        }
                    }
                    else
                    {
                        // Input that ends before a closing quote, such as "X'0A", is an error
                        // rather than a null result.
                        throw new dbexcpException(
                            10014,
                            str.toString()
                        );
                    }
                }
            }
        }
        return item;
    }

    /**
     * @return string formatted as hex literal
     */
    public String toString()
    {
        // Only the buffer's offset and length window is printed, giving the same X'..' form that
        // parseHexLiteral reads back.
        return toHexLiteral(getBuffer().getBytes(), getBuffer().getOffset(),
            getBuffer().getLength());
    }
}
