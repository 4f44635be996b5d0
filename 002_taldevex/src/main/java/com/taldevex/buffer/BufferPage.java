package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.SortRecord;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Collator;

/**
 * A BufferPage represents a range of bytes from a buffer.
 *
 * A BufferPage holds a region of bytes that can be viewed or altered.
 * The region is defined by a byte array reference and an offset within
 * that byte array and a specified length.
 *
 * Multiple BufferPages can reference the same underlying bytes, but different
 * portions of the underlying bytes.
 *
 * The bytes themselves are encoded within the array as expected, with each
 * primitive data type taking up one or more bytes. These bytes are encoded in
 * network byte order by default, using by explicit shifting of bits and bytes.
 * Methods are provided for direct access to the array, but typically should be
 * used only to pass a region 'down' to other methods or routines or to perform
 * an arbitrary copy.
 *
 */


public class BufferPage implements SortRecord {
    /** The underlying buffer. */
    protected byte[] data;

    /** The start offset of the value within the buffer. */
    protected int offset;

    /** The length of the value within the buffer in bytes. */
    protected int length;



    /** The default factory for creating BufferPages. */
    private static BufferFactory factory;

    /** Bytes of zeros. */
    private static byte zeros[] = new byte[4096];



    /** The collator to use for the range. */
    private Collator collator = null;

    /** True if the range is NULL. */
    private boolean isNull = false;

    /** True if the range is to be ordered as descending. */
    private boolean descending = false;

    /** Additional state flag, copied and serialized with the range. */
    private boolean auxiliaryFlag = false;

    /** True if the range is to be trimmed of trailing spaces. */
    private boolean trimTrailing = false;

    /** Currently unused flag. */
    private boolean reservedFlag = false;



    static {
        // This table must stay all zeros. clear() and clearArray() copy from it, and getZeros()
        // hands out the same array.
        for (int i = 0; i < zeros.length; i++) {
            zeros[i] = 0;
        }
        // copy() with no argument creates pages through this factory.
        factory = new DefaultRangeFactory();
    }



    /**
     * Construct a range from the given data.
     *
     * @param data the byte array
     * @param offset the starting offset
     * @throws dbexcpException 
     */
    public BufferPage(byte[] data, int offset)
        throws dbexcpException
    {
        // The range runs from the offset to the end of the array.
        this(data, offset, data.length - offset);
    }



    /**
     * Construct a range from the given data.
     *
     * @param data the byte array
     * @throws dbexcpException 
     */
    public BufferPage(byte[] data)
        throws dbexcpException
    {
        this(data, 0, data.length);
    }



    /**
     * Construct a range from the given data.
     *
     * @param data the byte array
     * @param offset the starting offset
     * @param length the length of the range
     * @throws dbexcpException 
     */
    public BufferPage(byte[] data, int offset, int length)
        throws dbexcpException
    {
        // The page keeps a reference to the caller's array, not a copy.
        this.setData(data, offset, length);
    }



    /**
     * Construct a range from a string.
     *
     * @param string the string whose bytes will make up the range
     * @throws dbexcpException
     */
    public BufferPage(String string)
        throws dbexcpException
    {
        String encoding = null;
        byte[] data = null;

        try {
            // The encoding is set before the call so the error can name it.
            encoding = "UTF8";
            data = string.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException uee) {
            throw new dbexcpException(75001, new Object [] { encoding });
        }

        this.setData(data, 0, data.length);
    }



    /**
     * Copy the state of the specified BufferPage instance to this object.
     *
     * @param br the BufferPage instance whose state is to be copied
     */
    public BufferPage(BufferPage br)
    {
        // This shares the other page's array. The NULL, descending, collator and other flags are
        // not copied.
        this.setData(br.data, br.offset, br.length);
    }



    /**
     * Simply constructs an empty ranage that can be re-used as a container
     * a data buffer.
     */
    public BufferPage()
    {
        // The result is empty but not NULL. Use nullRange() for a NULL page.
        this.setData(new byte[0], 0, 0);
    }



    /**
     * Compare this range with the specified one to determine precedence.
     *
     * The comparison evaluates each byte in the buffers in sequence to
     * determine the magnitude, and returns 1, -1, or 0 verifying that the
     * provided range is less than, equal to, or greater than this range.
     *
     * If the entire length of both ranges is compared without determining the
     * precedence, the range with the longer length is returned as having
     * higher precedence.
     *
     * @param obj the range to be compared to
     * @return -1, 0, or 1 if this range is less than, equal to, or greater
     *         than the specified range
     * @throws dbexcpException
     */
    public final int compareTo(Object obj)
        throws dbexcpException {

        // An argument that is not a BufferPage throws ClassCastException, and null throws
        // NullPointerException.
        BufferPage range = (BufferPage)obj;

        // If both are NULL, they are equal
        if (isNull && range.isNull) {
            // When either side is descending, a NULL sorts after every non-NULL. Otherwise it
            // sorts before them.
            return 0;
        }

        // Take descending into account
        if (descending || range.isDescending()) {
            // There must be non-NULLs.
            // If we're null, then we're lower precedence
            if (isNull && !range.isNull) {
                return 1 ;
            }
            // If they're null, then they're lower precedence
            if (!isNull && range.isNull) {
                return -1;
            }
        }
        else {      // regular ordering
            // There must be non-NULLs.
            // If we're null, then we're lower precedence
            if (isNull && !range.isNull) {
                return -1 ;
            }
            // If they're null, then they're lower precedence
            if (!isNull && range.isNull) {
                return 1;
            }
        }

        // If collation is present, use it
        if (collator != null) {
            BufferPage range1 = this;
            BufferPage range2 = range;

            // The argument's collator is overwritten with this one, so comparing changes the
            // argument.
            range2.setCollator(collator);

            int multiplier;
            boolean descending;

            // Descending order is obtained by swapping the operands below, so the multiplier is 1
            // in both cases.
            if ((range1.isDescending() || range2.isDescending())) {
                multiplier = 1;
                descending = true;
            }
            else {
                multiplier = 1;
                descending = false;
            }

            String string1, string2;

            // With the operands swapped, "a" against "b" gives a positive result.
            if (descending) {
                string1 = range2.asString();
                string2 = range1.asString();
            }
            else {
                string1 = range1.asString();
                string2 = range2.asString();
            }

            // Pad out with spaces so they compare the same
            int diff =
                string1.length() - string2.length();
            // The shorter string is padded with spaces to the longer one's length. For example,
            // "ab" against "abcd" gives diff -2 and "ab  ". pad uses the absolute value.
            if (diff < 0) {
                string1 = pad(string1, diff);
            }
            else
            if (diff > 0) {
                string2 = pad(string2, diff);
            }

            // With a collator only the decoded strings matter; the byte comparison and
            // trimTrailing are not used.
            int compare = 
                collator.compare(string1, string2) * multiplier;

            return compare;
        }
        else {
            int compare = 0;
            // Bytes are compared unsigned, so 0x80 sorts above 0x7F.
            int minLength = Math.min(length, range.length);

            // The descending flag does not change the result of this loop, only the length
            // tie-break below.
            for (int i = 0; i < minLength; i++) {
                compare = unsignedByte(i) - range.unsignedByte(i);
                if (compare != 0) {
                    break;
                }
            }

            if (compare > 0) {
                compare = 1;
            }
            else
            if (compare < 0) {
                compare = -1;
            }
            else {
                // When the common prefix is equal, the longer range sorts higher, or lower if
                // either side is descending.
                if (length > range.length) {
                    int default_char;
                    // 0xDF is ~0x20, the space byte after the complement applied by resizeCopy.
                    if ((descending || range.isDescending())) {
                        compare = -1;
                        default_char = 0xDF;
                    }
                    else {
                        compare = 1;
                        default_char = 0x20;
                    }

                    // Only this page's trimTrailing flag is consulted. With it set, a tail made
                    // only of the fill byte compares equal, so "ab" equals "ab  ".
                    if (trimTrailing) {
                        int difference = 0;
                        int i = range.length;
                        for (; i < length; i++) {
                            difference = unsignedByte(i) - default_char;
                            if (difference != 0) {
                                break;
                            }
                        }

                        // If any tail byte differs, compare keeps the length-based sign, not the
                        // sign of that byte's difference.
                        if (i == length) {
                            // They're the same. Nothing to do.
                            return 0;
                        }
                    }
                }
                else
                if (length < range.length) {
                    int default_char;
                    if ((descending || range.isDescending())) {
                        compare = 1;
                        default_char = 0xDF;
                    }
                    else {
                        compare = -1;
                        default_char = 0x20;
                    }

                    // This mirrors the branch above with the roles swapped: the argument's tail is
                    // scanned.
                    if (trimTrailing) {
                        int difference = 0;
                        int i = length;
                        for (; i < range.length; i++) {
                            difference = range.unsignedByte(i) - default_char;
                            if (difference != 0) {
                                break;
                            }
                        }

                        if (i == range.length) {
                            // They're the same. Nothing to do.
                            return 0;
                        }
                    }
                }
            }

            return compare;
        }
    }



    /**
     * Encode the range into a UTF8 string.
     *
     * @return a string whose content is encoded in UTF8
     * @throws dbexcpException 
     */
    public final String asString()
        throws dbexcpException
    {
        try {
            // This decodes only length bytes from offset. Malformed UTF-8 sequences are replaced
            // rather than reported.
            return new String(data, offset, length, "UTF8");
        }
        catch (UnsupportedEncodingException uee) {
            throw new dbexcpException(75001, new Object [] { "UTF8" });
        }
    }




    /**
    * Describe the contents as a string.
    * The contents are described in a format that allows debuggers to display
    * and interpret the data accurately.
    *
    * If the data is a recognizable alphanumeric sequence, then it is returned
    * as the internal string value, prefixed with the bracketed length.
    *
    * For example, the string "helloworld" will be returned as:
    *     <10>helloworld
    *
    * Otherwise it is returned as a list of the signed decimal byte values.
    *
    * For example, the data AD F0 1F will be returned as:
    *     <3>[-83|-16|31]
    *
    * @throws dbexcpException
    */
    public final String describe()
    throws dbexcpException
    {
        // An empty range yields "<0>", since the readable test passes with no bytes.
        String result = "<" + length + ">" ;
        int i = 0;

        for (; i < length; i++) {
            short bite = unsigned(data[offset+i]);
            // Only ASCII digits 48-57, upper case letters 65-90 and lower case letters 97-122
            // count as readable. A space sends the range to the byte list.
            if ((48 <= bite && bite <= 57) ||
                (65 <= bite && bite <= 90) ||
                (97 <= bite && bite <= 122))
                continue;
            else
                break;
        }

        if (i == length) {
            result = result + asString();
        }
        else {
            String bracket = "[";
            for (i = 0; i< length; i++) {
                // Bytes are printed as signed decimals, so 0xAD appears as -83.
                result = result + bracket + data[offset+i];
                bracket = "|";
            }
            result = result + "]";
        }
        return result;
    }



    /**
     * Get the collation sequence to use for the search.
     *
     * @return the collation sequencement
     */
    public Collator getCollator()
    {
        return collator;
    }



    /**
     * Set the Collator to be used in String comparisons
     *
     * If the collator is not null, then it is used in comparisons
     * of this BufferPage, which is then used as the first operand
     * in the comparison.
     *
     * @param collator the new Collator
     */
    public void setCollator(Collator collator)
    {
        this.collator = collator;
    }



    public boolean hasOffset()
    {
        return offset == 0 ? false : true;
    }



    /**
     * Compare two ranges for equality.
     *
     * The ranges represent a specified range (offset and length) from
     * within possibly unrelated buffers. The comparison is done with
     * compareTo(); a range equals another if compareTo() returns zero.
     *
     * @param obj a BufferPage object to compare the current BufferPage
     * object to
     * @return "true" if they compare as equal, "false" otherwise
     */
    public final boolean equals(Object obj)
    {
        boolean result = false; ;
        // The argument is cast without a check, so a non-BufferPage throws ClassCastException, and
        // null throws NullPointerException from compareTo.
        result = this.contentEquals((BufferPage)obj);
        return result;
    }


    /**
     * Compare two ranges for equality.
     *
     * The ranges represent a specified range (offset and length) from
     * within possibly unrelated buffers. The ranges are compared with
     * compareTo(), looking for a return value of zero; a failed
     * comparison counts as not equal.
     *
     * @param br the other BufferPage object to compare this BufferPage object
     * to
     * @return "true" if they compare as equal, "false" otherwise
     */
    public final boolean contentEquals(BufferPage br)
    {
        boolean equal = false;
        try {
            // Equality follows compareTo, including the collator, NULL and trimTrailing rules, so
            // two NULL pages are equal.
            equal = (0 == this.compareTo(br));
        }
        catch (dbexcpException dbe) {
            // Eat the exception.
        }

        return equal;
    }



    /**
     * Copy the state of this object into a new BufferPage instance.
     *
     * @return a copy of this BufferPage
     */
    public final BufferPage copy()
        throws dbexcpException
    {
        // With the default factory the copy shares this byte array. Only the flags and collator
        // are held separately.
        return copy(factory);
    }



    /**
     * Copy the state of this object into a new BufferPage instance.
     *
     * @return a copy of this BufferPage
     */
    public final BufferPage copy(BufferFactory factory)
        throws dbexcpException
    {
        BufferPage result =
           factory.createRange(data, offset, length);
        // The factory supplies data, offset and length; the flags and collator are added here.
        copyStateTo(result);
        return result;
    }



    /**
     * Compute the hash code by simply adding the values of each byte in the
     * buffer.
     */
    public final int hashCode()
    {
        int value = 0;
        for (int i = 0; i < length; i++) {
            // Bytes are summed signed. For example, bytes 01 FF hash to 1 + (-1) = 0, and an empty
            // range hashes to 0.
            value += data[offset+i];
        }
        return value;
    }



    /**
     * Skip ahead a specified number of bytes.
     * Just shift the offset of the range, without altering any of the
     * contents.
     *
     * @param bytes the number of bytes to advance
     */
    public void advance(int bytes)
        throws NullPointerException
    {
        // Nothing checks the count against the length. A negative count moves the start back.
        if (bytes == 0) {
            return;
        }
        length -= bytes;
        offset += bytes;
    }



    /**
     * Fetch the length of the range.
     *
     * @return the length of the range, in bytes.
     */
    public final int getLength()
    {
        return length;
    }



    /**
     * Set the length of the range.
     *
     * @param length the new length of the range, in bytes.
     */
    public final void setLength(int length)
        throws NullPointerException
    {
        this.length = length;
    }



    /**
     * Return the effective length. I.e., if trimTrailing is set, the length
     * is the effectiveLength (discounting trailing spaces); otherwise it
     * is the raw length.
     */
    public final int effectiveLength()
        throws dbexcpException
    {
        if (!trimTrailing)
            return length;

        // With a collator, trailing spaces are found on characters and the rest is re-encoded. For
        // example, "é  " gives 2 bytes.
        if (collator != null) {
            // Search backwards for a non-space character
            String s = asString();
            int l = s.length()-1;
            for (; l >= 0; l--) {
                if (s.charAt(l) != ' ')
                    break;
            }
            // l is -1 if all blanks, else the last non-space
            l++;
            try {
                return s.substring(0, l).getBytes("UTF8").length;
            }
            catch (UnsupportedEncodingException uee) {
                throw new dbexcpException(75001, new Object [] { "UTF8" });
            }
        }
        else {
            // Search backwards for a non-space character
            int l = length-1;
            for (; l >= 0; l--) {
                // Only 0x20 counts as blank here. The result is in bytes, and 0 when the range is
                // all blanks.
                if ((short) (data[offset+l] & 0xff) - (short) 0x20 != 0)
                    break;
            }
            // l is -1 if all blanks, else the last non-space
            l++;
            return l;
        }
    }



    /**
     * Synopsis: fill(byte value) throws NullPointerException Method
     * Explication : Set every byte of the range to the specified value.
     *
     * @param value the byte value to store in the buffer
     * @throws NullPointerException
     */
    public final void fill(byte value)
        throws NullPointerException
    {
        for (int i = 0; i < length; i++) {
            setByte(i, value);
        }
    }



    /**
     * Zero the buffer.
     */
    public final void clear()
        throws NullPointerException
    {
        // The range is zeroed in blocks copied from the zeros table. For example, a length of
        // 10000 takes two 4096-byte copies and one of 1808.
        int n = length / zeros.length;
        int r = length % zeros.length;
        for (int i = 0; i < n; i++) {
            System.arraycopy(zeros, 0, data, offset + i * zeros.length, zeros.length);
        }
        if (r > 0) {
            System.arraycopy(zeros, 0, data, offset + n * zeros.length, r);
        }
    }



    /**
     * Zero the buffer.
     */
    public static void clearArray(byte[] longData)
    {
        int length = longData.length;
        // This uses the same block scheme as clear(), over the whole array.
        int n = length / zeros.length;
        int r = length % zeros.length;
        for (int i = 0; i < n; i++) {
            System.arraycopy(zeros, 0, longData, i * zeros.length, zeros.length);
        }
        if (r > 0) {
            System.arraycopy(zeros, 0, longData, n * zeros.length, r);
        }
    }



    /**
     * Return the static zeros array.
     */
    public static byte[] getZeros()
    {
        // This is the shared table itself; writing to it changes what clear() writes.
        return zeros;
    }



    /**
     * Extend the length of the range, moving its offset back by the
     * same number of bytes.
     *
     * @param bytes the number of bytes to extend the buffer with.
     */
    public final void extendStart(int bytes)
    {
        // The start moves back, so the caller must keep offset at or above zero.
        length += bytes;
        offset -= bytes;

    }



    /**
     * Extend the length of the range, moving its offset forward by the
     * same number of bytes.
     *
     * @param bytes the number of bytes to extend the buffer with.
     */
    public final void extendEnd(int bytes)
    {
        length += bytes;
        offset += bytes;
    }



    /**
     * Copies the current buffer so that the new copy (which is
     * returned) has byte array whose length matches the length of
     * the original object, and also has offset of zero.
     *
     * @return the duplicate of the range
     */
    public final BufferPage duplicate()
        throws dbexcpException
    {
        // Unlike copy(), the result owns a fresh array with offset zero, so writes to it never
        // reach this page.
        BufferPage duplicate = new BufferPage(new byte[this.length]);
        duplicate.setRange(0, this);
        this.copyStateTo(duplicate);

        return duplicate;
    }



    /**
     * Copies the current buffer so that the new copy (which is
     * returned) is inverted, with the byte reversed from the
     * current state, unless a collator is in effect. It also contains
     * additional length to be used to boundary range keys.
     *
     * @param mode 0 is no resize, 1 gets larger by one, 2 gets
     * smaller by one
     * @return the inverted range
     */
    public final BufferPage resizeCopy(int mode)
        throws dbexcpException
    {
        int newl = this.length;

        if (mode == 0 || this.collator != null) {
            newl = this.length;
        }

        // Mode 1 appends one byte, mode 2 drops the last byte, and any other mode keeps the
        // length.
        if (mode == 1) {
            newl = this.length + 1;
        }
        else
        if (mode == 2) {
            newl = this.length - 1;
        }

        BufferPage inverted = new BufferPage(new byte[newl]);
        int i = 0;
        for (; i < this.length && i < newl; i++) {
            if (this.collator == null) {
                // Without a collator each byte is complemented, so 0x41 becomes 0xBE and the
                // unsigned byte order reverses.
                inverted.setByte(i, (byte) (~getByte(i)));
            }
            else {
                inverted.setByte(i, getByte(i));
            }
        }
        if (mode == 1 && this.collator == null) {
            // The appended byte is 0xFF. With a collator the extra byte of mode 1 stays zero.
            inverted.setByte(i, (byte) 0xFF);
        }
        // copyStateTo also copies descending, so it must run before the flip below, or the flip
        // would be undone.
        this.copyStateTo(inverted);

        // Invert descending too
        inverted.setDescending(!isDescending());

        return inverted;
    }



    /**
     * Determine whether or not the BufferPage represents a NULL value.
     *
     * @return "true" if the BufferPage is NULL and "false" if it is not.
     */
    public final boolean isNull()
    {
        return isNull;
    }



    /**
     * Set whether or not this BufferPage represents a NULL value.
     *
     * @param isNull if "true", then the BufferPage's value represents a
     * NULL
     */
    public final void setNull(boolean isNull)
    {
        this.isNull = isNull;
    }



    /**
     * Set whether or not to treat this buffer in a descending sense,
     * e.g. to cause sorting it be ordered from high to low instead of
     * low to high.
     *
     * @param descending if "true", then the order is to be descending
     */
    public final void setDescending(boolean descending)
    {
        this.descending = descending;
    }



    /**
     * Fetch whether this is sorted into descending order.
     */
    public final boolean isDescending()
    {
        return descending;
    }



    /**
     * Set the additional state flag.
     */
    public final void setAuxiliaryFlag(boolean auxiliaryFlag)
    {
        this.auxiliaryFlag = auxiliaryFlag;
    }



    /**
     * Fetch the additional state flag.
     */
    public final boolean isAuxiliaryFlag()
    {
        return auxiliaryFlag;
    }



    /**
     * Set whether this is to be trimmed of trailing spaces.
     */
    public final void setTrimTrailing(boolean trimTrailing)
    {
        this.trimTrailing = trimTrailing;
    }



    /**
     * Fetch whether this is to be trimmed of trailing spaces..
     */
    public final boolean isTrimTrailing()
    {
        return trimTrailing;
    }



    /**
     * Synopsis: setByte(int index, byte value) throws NullPointerException
     * Method Explication : Set the value of a byte in the range.
     *
     * @param index the index of the byte to set
     * @param value the value to assign to the byte
     * @throws NullPointerException
     */
    public final void setByte(int index, byte value)
        throws NullPointerException
    {
        // Indexes are relative to offset and are not checked against length.
        data[offset + index] = value;
    }



    /**
     * Set the value of a short in the range.
     * The short is encoded in network byte order ("Big Endian"), with the
     * high byte encoded first.
     *
     * @param index the index of the array to begin the short
     * @param value the value to assign to the short
     * @throws NullPointerException
     */
    public final void setShort(int index, short value)
        throws NullPointerException
    {
        // High byte first, so 0x1234 is stored as 12 34.
        data[offset + index + 0] = (byte) (value >> 8);
        data[offset + index + 1] = (byte) (value >> 0);
    }



    /**
     * Set the value of an int in the range.
     * The int is encoded in network byte order ("Big Endian"), with the
     * high byte encoded first.
     *
     * @param index the index of the array to begin the int
     * @param value the value to assign to the int
     * @throws NullPointerException
     */
    public final void setInt(int index, int value)
    {
        index += offset;
        // The same big-endian layout as setShort, over four bytes.
        data[index + 0] = (byte) (value >> 24);
        data[index + 1] = (byte) (value >> 16);
        data[index + 2] = (byte) (value >> 8);
        data[index + 3] = (byte) (value >> 0);
    }



    /**
     * Set the value of a long in the range.
     * The long is encoded in network byte order ("Big Endian"), with the
     * high byte encoded first.
     *
     * @param index the index of the array to begin the long
     * @param value the value to assign to the long
     * @throws NullPointerException
     */
    public final void setLong(int index, long value)
    {
        index += offset;
        data[index + 0] = (byte) (value >> 56);
        data[index + 1] = (byte) (value >> 48);
        data[index + 2] = (byte) (value >> 40);
        data[index + 3] = (byte) (value >> 32);
        data[index + 4] = (byte) (value >> 24);
        data[index + 5] = (byte) (value >> 16);
        data[index + 6] = (byte) (value >> 8);
        data[index + 7] = (byte) (value >> 0);
    }



    /**
     * Set the value of a double in the range.
     * The double updated to a long in network byte order
     *
     * @param index the index of the array to begin the long
     * @param value the value to assign to the long
     * @throws NullPointerException
     */
    public final void setDouble(int index, double value)
    {
        setLong(index, Double.doubleToLongBits(value));
    }



    /**
     * Set the value of a bit in the range.
     *
     * @param index the index of the byte within the range
     * @param bit the index of the bit to set
     * @param value the value of the bit, "true" or "false"
     * @throws NullPointerException
     */
    public final void setBit(int index, int bit,  boolean value)
        throws NullPointerException
    {
        // Bit numbers outside 0..7 are ignored without any effect.
        if (bit < 0 || bit > 7) {
            return;
        }
        byte b = data[offset+index];
        if (value) {
            // Bit 0 is the least significant bit of the byte.
            b = (byte) (b | (1L << bit));
        }
        else {
            b = (byte) (b & (~(1L << bit)));
        }
        data[offset+index] = b;
    }



    /**
     * Set a range of this BufferPage's data to the specified range
     * of another BufferPage.
     *
     * @param index the index to begin copying the bytes
     * @param range the range that will be used to provide the bytes to copy
     * @throws NullPointerException
     */
    public final void setRange(int index, BufferPage range)
        throws NullPointerException
    {
        // This copies range.length bytes. The target array must have room from offset + index
        // onward.
        System.arraycopy(range.data, range.offset, data,
            offset + index, range.length);
    }



    /**
     * Encode the value into a compact variable-length short.
     *
     * Short values 127 or less take up just a single byte. Larger values take
     * up two bytes, and should encode larger values up to 32767.
     *
     * It is encoded as follows, where * is a bit reserved for signalling:
     * 0xxxxxxx
     * 1xxxxxxx *xxxxxxx
     *
     * Negative values will be decoded incorrectly.
     *
     *
     * @param index the index of the array to begin the short
     * @param value the value to assign to the short
     * @return the length of the encoded value
     * @throws NullPointerException
     */
    public final short writeVarShort(int index, short value)
        throws NullPointerException
    {
        // Values from 128 up set the flag bit in the first byte and store the low byte minus 128.
        // For example, 300 is written as 81 AC and 200 as 80 48. getVarShort reverses this.
        if (value >= 128) {
            setByte(index, (byte) ((value >> 8) | 0x80));
            setByte(index + 1, (byte) ((value & 0XFF) - 128));
            return BufferConstants.SHORT_TWO;
        }
        else {
            // Values 0 to 127 take a single byte with the high bit clear.
            setByte(index, (byte) value);
            return BufferConstants.VALUE_ONE;
        }
    }



    /**
     * Write a compact range, that is a BufferPage with a variable-
     * length length prefix.
     *
     * If the source range is null, we simply write a single NULL byte.
     * Otherwise, we write a short value preceding the range with
     * the length of the range.
     *
     * @param index the index of the array to begin the range
     * @param range the range to write
     * @return the number of bytes written
     * @throws NullPointerException
     */
    public final int writeVarRange(int index, BufferPage range)
        throws NullPointerException
    {
        int length;

        // A NULL range is written as a lone zero prefix with no data bytes.
        if (range.isNull) {
            length = writeVarShort(index, (short) 0);
        }
        else {
            // The prefix is length + 1 so that zero stays free for NULL. An empty range writes 01,
            // and a 127-byte range needs a two-byte prefix because 128 is not below 128.
            short prefix =
                writeVarShort(index, (short) (range.getLength() + 1));
            setRange(index + prefix, range);
            // The return value counts both the prefix and the data bytes.
            length = prefix + range.getLength();
        }
        return length;
    }



    /**
     * Get a byte from the buffer.
     * The data is obtained from the position specified within the
     * underlying byte array. No checks are made.
     *
     * @param index the index of the array from where to begin
     * @return the value of the byte
     */
    public final byte getByte(int index)
    {
        return data[offset+index];
    }



    /**
     * Get a byte from the buffer, and convert it to an unsigned value.
     * The data is obtained from the position specified within the
     * underlying byte array. No range checks are made on the array.
     *
     * @param index the index of the array from where to begin
     * @return the value of the byte
     */
    private final short unsignedByte(int index) {
        // The mask gives 0..255, so comparisons see 0xFF as larger than 0x01.
        return (short) (data[offset + index] & 0xFF);
    }



    /**
     * Get a short from the buffer.
     * The data is obtained from the position specified within the
     * underlying byte array, in network byte order ("Big Endian"), high
     * byte first.
     * No check is made on the array bounds.
     *
     * @param index the index of the array to begin the short
     * @return the value of the short
     */
    public final short getShort(int index)
    {
        short value = 0;

        for (int i = 0; i < 2; i++) {
            // Each byte is masked to unsigned before shifting, so a high bit cannot spread sign
            // bits into the other byte.
            value |= unsigned(data[offset+index+i]) << ((2-i-1) * 8);
        }
        return value;
    }



    /**
     * Get an int from the buffer.
     * The data is obtained from the position specified within the
     * underlying byte array, in network byte order ("Big Endian"), high
     * byte first.
     * No check is made on the array bounds.
     *
     * @param index the index of the array to begin the int
     * @return the value of the int
     */
    public final int getInt(int index)
    {
        int value = 0;

        for (int i = 0; i < 4; i++) {
            value |= unsigned(data[offset+index+i]) << ((4-i-1) * 8);
        }
        return value;
    }



    /**
     * Get a long from the buffer.
     * The data is obtained from the position specified, within the
     * underlying byte array, in network byte order ("Big Endian"), high
     * byte first.
     * No check is made on the array bounds.
     *
     * @param index the index of the array to begin the long
     * @return the value of the long
     */
    public final long getLong(int index)
    {
        long value = 0L;

        for (int i = 0; i < 8; i++) {
            // The cast to long comes before the shift, because an int shift by 32 or more would
            // wrap its count.
            value |= ((long) unsigned(data[offset+index+i])) << ((8-i-1) * 8);
        }
        return value;
    }


    /**
     * Get a Double from the buffer.
     * The data is obtained from the position specified, from the
     * underlying byte array, in network byte order ("Big Endian"), high
     * byte first.
     * The return value is the double-precision floating point, encapsulated in
     * the byte array specified.
     * No checks are made on the array bounds.
     *
     * @param index the index of the array to begin the long
     * @return the value of the double
     */
    public final double getDouble(int index)
    {
        return Double.longBitsToDouble(getLong(index));
    }



    /**
     * Fetch a specific bit from the array.
     *
     * @param index the index of the array from where to begin
     * @param bit the bit to fetch [0,7]
     * @return the value of the byte
     */
    public final boolean getBit(int index, int bit)
    {
        boolean result = false;
        if (bit < 0 || bit > 7) {
            return result;
        }
        // Uses the same bit numbering as setBit; out-of-range bits read as false.
        return (unsigned(data[offset+index]) & (1L << bit)) == 0 ? false : true;
    }



    /**
     * Decode a compact variable-length short from the buffer.
     *
     * Short values 127 or less are encoded as a single byte.
     * Larger values are encoded in two bytes, up to 32767,
     * with the upper bit of the first byte set.
     * See description in writeVarShort().
     *
     * @param index the index within the buffer
     * @return the decode value
     */
    public final short getVarShort(int index)
    {
        // A negative first byte is the flag for the two-byte form.
        short result = (short) getByte(index);

        if (result < 0) {
            // We need the next byte
            short next = (short) getByte(index + 1);

            // Reset the sign bit on both bytes with 0x7F.
            // Shift the prefix byte to the high byte of the
            // short, turning off the flag bit (the upper two
            // bits are set to zero).
            // If the low byte is negative, it needed the flag
            // bit set, so turn it off.
            //
            // If it was positive, then it actually is positive,
            // so turn on the high bit, which got cleared
            // by the shift. Note that ORing with 0x81 won't work
            // because the low order value might have had one of
            // the first seven bits set, but not the last.
            //
            result =
                (short) (((result & 0x7F) << 8) |
                    (next < 0 ? (next & 0x7F) : (next | 0x80 )));
        }
        return result;
    }



    /**
     * Return a portion of the range as a new range.
     * The new range refers to the same underlying bytes; no state
     * information is copied to it.
     *
     * @param ofs the position within the range to begin the new range
     * @param len the length of the new range
     * @return a new range that refers to the specified region of the
     * current range
     * @throws dbexcpException 
     */
    public final BufferPage subRange(int ofs, int len)
        throws dbexcpException
    {
        // Nothing checks the bounds against this page's length. The sub-range shares the array and
        // copies no flags.
        BufferPage brange = new BufferPage(data, offset + ofs, len);
        return brange;
    }



    /**
     * Return a variable sized portion of the range as a new range.
     * The new range refers to the same underlying bytes; a zero length
     * prefix yields a NULL range.
     *
     * @param index the index within the buffer to begin reading
     * @return a new range whose length is specified in the first bytes of the
     * returned range
     */
    public final BufferPage getVarRange(int index)
        throws dbexcpException
    {
        short length = getVarShort(index);

        // A zero prefix denotes NULL. Otherwise the 1 added by writeVarRange is subtracted.
        if (length == 0) {
            return nullRange();
        }
        else {
            // varLength is applied to the stored prefix, length + 1, which matches the bytes
            // writeVarShort used.
            return subRange(index + varLength(length), length - 1);
        }
    }



    /**
    * Return a NULL BufferPage instance.
    * This can be returned when a range is requested, and calling code can
    * simply check the returned range's NULL flag instead of testing for null
    * and then checking the instance's NULL flag.
    *
    * @return a NULL BufferPage instance
    */
    public final static BufferPage nullRange()
    {
        // Each call returns a new instance, so callers may change it freely.
        BufferPage brange = new BufferPage();
        brange.setNull(true);
        return brange;
    }



    /**
     * Compute the length of the byte array if it were encoded as
     * a variable length field with a length prefix.
     */
    public final int encodedLength()
    {
        if (isNull) {
            // A NULL takes the single zero byte.
            return varLength(0);
        }
        else {
            // For example, a 127-byte range needs prefix 128, which takes 2 bytes, for a total of
            // 129.
            int tlength = varLength((short) (length + 1));
            return tlength + length;
        }
    }




    /**
     * Convert a byte value to an unsigned int value. I.e,
     *     00h -> 0
     *     7Fh -> 127
     *     80h -> 128
     *     FFh -> 255
     *
     * @param T the value
     * @return the unsigned int value, as a short
     */
    public final static short unsigned(byte T)
    {
        return (short) (T & 0xFF );
    }



    /**
     * Return  VALUE_ONE  or  SHORT_TWO , depending on how many bytes of a field's
     * data consists of a variable length prefix. This assumes that the
     * prefix is length plus one(+1)
     */
    public final static short varLength(int T)
    {
        // The prefix size depends on the value actually stored, which is length + 1 for compact
        // ranges.
        if (T >= 128) {
            return BufferConstants.SHORT_TWO ;
        }
        else
            return BufferConstants.VALUE_ONE ;
    }



    /**
     * Get a reference to the underlying data array.
     *
     * @return a reference to the array
     */
    public final byte[] getData()
    {
        return data;
    }



    /**
     * Get the starting offset within the byte array of this BufferPage.
     *
     * @return the value for the starting offset
     */
    public int getOffset()
    {
        return offset;
    }



    /**
     * Set the offset, and trust the data is in agreement.
     *
     * @param offset the offset for the BufferPage
     */
    public final void setOffset(int offset)
    {
        this.offset = offset;
    }



    /**
     * Get the starting offset within the base byte array of the BufferPage.
     *
     * @return the value for the starting offset
     */
    public int getBaseOffset()
    {
        return offset;
    }



    /**
     * Change the data, offset and length values of the range.
     *
     * @param data the new byte array
     * @param offset the new offset value
     * @param length the new length value
     */
    public final void setData(byte[] data, int offset, int length)
        throws NullPointerException
    {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }



    /**
     * Point this range at a length-prefixed range within the source buffer.
     * The range refers to the bytes of the source buffer that follow the
     * variable-length prefix at the start position. The current range's
     * flags are reset; a zero prefix makes it a NULL range.
     *
     * @param source the buffer from which the range should be extracted
     * @param start the offset within that buffer from which the range will
     * begin
     * @throws dbexcpException 
     */
    public final void setFromRange(BufferPage source, int start)
        throws dbexcpException
    {
        // Resets the descending, auxiliary and NULL flags but keeps the collator and trimTrailing.
        this.descending = false;
        this.auxiliaryFlag = false;
        this.isNull = false;

        short length = source.getVarShort(start);

        // For a NULL, data is dropped, but offset and length keep their previous values.
        if (length == 0) {
            this.setNull(true);
            this.data = null;
            return;
        }

        // Shares the source's array. The length is the prefix minus one.
        setData(source.data,
                source.offset + start + BufferPage.varLength(length), length - 1);
    }



    /**
     * Describe the contents as a string.
     * The contents are shown in a rudimentary string format of each byte directly.
     * It is used in lieu of describe(), which is slower and obtains more
     * than is needed.
     *
     * @return a string describing the BufferPage
     */
    public String toString()
    {
        String str = "len: " + length + " [";
        for (int i = 0; i < length; i++) {
            str += data[offset+i];
            if (i < length-1)
                str += ", ";
        }
        str += "] " + isNull + ", " + descending;
        return str;
    }



    /**
     * Provide an example of creating new BufferPages.
     * Print the time it takes to build 10,000 BufferPages.
     */
    public static void main(String argv[])
        throws dbexcpException
    {
        long now = System.currentTimeMillis();
        String string = "01234567890123456789012345678901234656789012345678901234567890";
        final int NUMBER = 10000;
        BufferPage[] array = new BufferPage[NUMBER];
        for (int i = 0; i < NUMBER; i++) {
            array[i] = new BufferPage(string);
        }

        long diff = System.currentTimeMillis() - now ;
        // NUMBER / diff is ranges per millisecond, which equals thousands per second.
        System.out.println(
            "" + (NUMBER/1000) + "K bufferRanges (" + array[0].getLength() + " bytes) created in " +
            diff + " ms, " + (NUMBER / diff) + "K bufferRanges/second");

        System.out.println(array[0]);
    }



    /**
     * Write the contents of the range to the specified stream.
     *
     * Writes the offset, the length, the flags and then the whole
     * underlying byte array.
     *
     * @param out the DataOutputStream to write to
     */
    public final void writeTo(DataOutputStream out)
        throws IOException
    {
        // The field order must match readFrom: offset, length, four flags, then bytes. The
        // collator is not written.
        out.writeInt(offset);
        out.writeInt(length);
        out.writeBoolean(isNull);
        out.writeBoolean(descending);
        out.writeBoolean(auxiliaryFlag);
        out.writeBoolean(trimTrailing);
        out.write(data);
    }



    /**
    * Read the contents from the specified stream.
    *
    * @param in the input stream to read the length and contents from
    * @throws IOException
    */
    public final void readFrom(DataInputStream in)
        throws IOException
    {
        offset = in.readInt();
        length = in.readInt();
        isNull = in.readBoolean();
        descending = in.readBoolean();
        auxiliaryFlag = in.readBoolean();
        trimTrailing = in.readBoolean();

        byte[] data = new byte[length];
        // read may return fewer bytes than requested, so the loop continues until length bytes are
        // in.
        for (int reads = length; reads > 0;) {
            reads -= in.read(data, length - reads, reads);
        }
        this.data = data;
    }



    /**
     * Pad a string on the right with spaces
     */
    public static String pad(String s, int length)
    {
        StringBuffer sb = new StringBuffer(s);
        // Uses the absolute value, so the negative diff from compareTo works as a count.
        for ( int i = 0, n = Math.abs(length); i < n; i++ ) {
            sb.append(' ');
        }
        return sb.toString();
    }



    /**
     * Copy non index/non data specific state into target.
     *
     * @param target for copied state.
     */
    private void copyStateTo(BufferPage target)
    {
        // Includes the NULL and auxiliary flags, which copyFlagsTo leaves out.
        target.setNull(isNull);
        target.setDescending(descending);
        target.setCollator(collator);
        target.setAuxiliaryFlag(auxiliaryFlag);
        target.setTrimTrailing(trimTrailing);
    }



    /**
     * Transfer the ordering, collation and trimming settings to the
     * specified BufferPage.
     *
     * @param target BufferPage to copy the settings to.
     */
    public void copyFlagsTo(BufferPage target)
    {
        // The NULL and auxiliary flags are not transferred.
        target.setDescending(descending);
        target.setCollator(collator);
        target.setTrimTrailing(trimTrailing);
    }

}
