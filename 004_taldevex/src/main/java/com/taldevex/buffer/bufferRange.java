package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.sortIExternalSortable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Collator;

/**
 * This is the wrapper class for Database Byte Arrays.
 */  
public class bufferRange
    implements sortIExternalSortable {

    // Byte Array which stores the data
    protected byte[] m_buffer;

	// The offset into the buffer.
    protected int m_offset;

    // The current length of the data being referenced.
    protected int m_length;  


    private Collator m_Collator = null;

    // NULL Flag - true indicates that a catalog literal
    // is NULL.
    private boolean m_NullFlag = false;

    // Complimented Flag - All bytes in the buffer have been
    // bitwise inverted.
    private boolean m_ComplimentedFlag = false; 

    // Indirect Flag - A value which is referred to an indirect
    // In the Database, an indirect can be used in place of an
    // LOB (eg text - Unstructured Data column). The Indirect
    // Flag indicates that the buffer is actually a reference
    // to where the actual value resides.
    private boolean m_IndirectFlag = false;

    /***************************************************    
     * Constructor - bufferRange.
     * @param buffer byte[] The byte[] to wrap.
     * @param offset int The offset within the byte array.
     * @param length int The length of the byte array to reference.
     */
    public bufferRange(byte[] buffer, int offset, int length)
        throws dbexcpException {
        setBuffer(buffer, offset, length);
    }

	/***************************************************    
     * Constructor - bufferRange.
     * @param buffer byte[] The byte[] to wrap.
     * @param offset int The offset within the byte array, referencing
     * the rest of the array from there.
     */
    public bufferRange(byte[] buffer, int offset)
        throws dbexcpException {
        this(buffer, offset, buffer.length - offset);
    }

	/***************************************************    
     * Constructor - bufferRange.
     * @param buffer byte[] The byte[] to wrap using 0
     * as the offset and buffer.length for the length.
     */
    public bufferRange(byte[] buffer)
        throws dbexcpException {
        this(buffer, 0, buffer.length);
    }

    /***************************************************    
     * Constructor - bufferRange Wrapper for a String.
     */
    public bufferRange(String str)
        throws dbexcpException {
        byte[] buffer = null;
        try {
            buffer = str.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException e) {
            throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
                                      new Object[] { "UTF8" });
        }
        setBuffer(buffer, 0, buffer.length);
    }
	
	/***************************************************    
     * Constructor - bufferRange - constructs a bufferRange
     * which goes around the same byte[], offset and length.
     */
    public bufferRange(bufferRange buffer) {
        setBuffer(buffer.m_buffer, buffer.m_offset, buffer.m_length);
    }

    /***************************************************    
     * Constructor - bufferRange - default constructor takes
     * no arguments and wraps an empty byte array. 
     */
    public bufferRange() {
        setBuffer(new byte[0], 0, 0);
    }

	/**
	 * This is the Compare Method called to compare two bufferRange objects - internal
	 * data is compared. m_buffer, m_offset and m_length.
	 * 
	 * @param obj Object to be compared 
	 */
    public final int compareTo(Object obj)
        throws dbexcpException {
        bufferRange cmp = (bufferRange)obj;
        // Two NULLs compare equal regardless of the complimented flag; only this range's
        // complimented flag decides where a single NULL sorts.
        if (m_NullFlag && cmp.m_NullFlag) {
            return 0;
        }
        else if (m_ComplimentedFlag) {
            // nulls always sort at the end so...
            if (m_NullFlag && !cmp.m_NullFlag) {
                // The static block below swaps the two constants, so at run time a NULL here
                // returns 1 and sorts after non-NULLs in an inverted key.
                return NULLSORTSLOW;
            }
            else if (!m_NullFlag && cmp.m_NullFlag) {
                return NULLSORTSHIGH;
            }
        }
        else {
            // otherwise nulls always sort first
            if (m_NullFlag && !cmp.m_NullFlag) {
                // After the static block this returns -1, so in a plain key a NULL sorts before
                // every non-NULL value.
                return NULLSORTSHIGH;
            }
            else if (!m_NullFlag && cmp.m_NullFlag) {
                return NULLSORTSLOW;
            }
        }

        // A collator set on this range alone decides the path; the other range's collator is
        // ignored and then overwritten by this one.
        if (m_Collator != null) {

            // use collation, otherwise byte for byte comparison
            bufferRange bufThis = this;
            bufferRange bufCmp = cmp;

            // pass this collator on to the other range
            bufCmp.setCollator(m_Collator);

            // determine if a swap is necessary or any of the
            // fields have been compliment
            boolean swap = false;
            // If either side is complimented the operands are swapped, reversing the order, since
            // complimented data is stored uninverted when a collator is present.
            if (bufThis.isComplimented() ||
                bufCmp.isComplimented()) {
                // complimented but not null, so swap
                swap = true;
            }
            String result1 = null;
            String result2 = null;
            if (swap) {
                // SWAP
                result1 = bufCmp.convertToString();
                result2 = bufThis.convertToString();
            }
            else {
                // DON'T SWAP
                result1 = bufThis.convertToString();
                result2 = bufCmp.convertToString();
            }

            // pad the shorter string with spaces so both have the same length
            int diff = result1.length() - result2.length();
            // diff is negative here, and padStringWithWhiteSpace uses its absolute value; for
            // example lengths 3 and 5 give diff -2 and result1 gains two spaces.
            if (diff < 0) {
                result1 = padStringWithWhiteSpace(result1, diff);
            }
            else if (diff > 0) {
                result2 = padStringWithWhiteSpace(result2, diff);
            }
            // Comparison uses this range's collator, which was also just set on cmp.
            return m_Collator.compare(result1, result2);

        }
        else {
            
            // Default byte for byte comparison is
            // treated as unsigned (0 - 255) for sorting

            int result = 0;
            // The shorter range is treated as padded with zero bytes, so "AB" and "AB\0" compare
            // equal; with 0xFF bytes when either is complimented (keys read back from an index page
            // are not marked), so a descending sort puts a value after the longer values that
            // begin with it.
            int max = Math.max(m_length, cmp.m_length); 
            short data1, data2;
            short pad = (short)(m_ComplimentedFlag || cmp.m_ComplimentedFlag ? 255 : 0);

            for (int i = 0; i < max; i++) {
                // fixByte maps bytes to 0..255, so 0x80 sorts above 0x7F rather than below it.
                data1 = (i < m_length ? fixByte(getByte(i)) : pad);
                data2 = (i < cmp.m_length ? fixByte(cmp.getByte(i)) : pad);
                result = data1 - data2;
                if (result != 0) {
                    break;
                }
            }
            
            // Results are clamped to -1, 0 or 1 so callers see only the sign.
            if (result > 0) {
                result = 1;
            }
            else if (result < 0) {
                result = -1;
            }
            return result;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // All these methods can be used for constructing data types which can be created in 
    // and out of the buffer range.

    public final String convertToString()
        throws dbexcpException {
        bufferRange buf = this;
        String str = null;
        try {
            int offset = buf.getOffset();
            int length = buf.getLength();
            byte newArray[] = new byte[length];
            // Only the referenced slice is decoded; the rest of the backing array is ignored.
            System.arraycopy(buf.getDataBlock(), offset, newArray, 0, length);
            str = new String(newArray, "UTF8");
        }
        catch (UnsupportedEncodingException e) {
            throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
                                      new Object[] { "UTF8" });
        }
        return str;
    }

    /********************************************************
     * Returns the length followed by the data, as text if every
     * byte is alphanumeric, otherwise as a list of byte values.
     */
    public final String convertToStringWithLength()
        throws dbexcpException {
        int i;
        short t;
        String str = "<" + m_length + ">";
        // Check if all alphanumeric.
        for (i = 0; i < m_length; i++) {
            // Bytes are tested as unsigned values so that negative bytes never pass the character
            // range checks.
            t = fixByte(m_buffer[m_offset + i]);
            if (t < '0' || t > '9') {
                if (t < 'A' || t > 'Z') {
                    if (t < 'a' || t > 'z') {
                        break;
                    }
                }
            }
        }
        // The loop finished without a break, so every byte is an ASCII letter or digit and the
        // data is shown as text.
        if (i == m_length) {
            return str + convertToString();
        }
        String cm = "[";
        for (i = 0; i < m_length; i++) {
            // Bytes are printed as signed Java values, so 0xFF appears as -1.
            str += cm + m_buffer[m_offset + i];
            cm = "|";
        }
        str += "]";
        return str;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public Collator getCollator() {
        return m_Collator;
    }

    public void setCollator(Collator c) {
        m_Collator = c;
    }

	/**
     * Tests to see if two bufferRange objects are equal - byte for byte comparison.
     * Any exceptions result in a return of false (not equal).
     * @param inBuffer bufferRange The bufferRange to compare too.
     */
    public final boolean equals(bufferRange inBuffer) {
        boolean rc = false;
        try {
            // Goes through compareTo, so two NULLs are equal and, with a collator, equality
            // follows collation plus space padding rather than exact bytes.
            rc = ( 0 == this.compareTo(inBuffer) );
        }
        catch (dbexcpException e) {
        }
        return rc;
    }
    
	/**
     * This method returns a duplicate (constructed using the default factory)
     * of this bufferRange.
     */
    public final bufferRange duplicate()
        throws dbexcpException {
        return duplicate(m_defaultFactory);
    }

	/**
     * This method returns a Duplicate of this bufferRange using a bufferIRangeFactory.
     * @param factory bufferIRangeFactory The factory to use to construct this.
     */
    public final bufferRange duplicate(bufferIRangeFactory factory)
        throws dbexcpException {
        bufferRange retValue = null;
        // The new range wraps the same array; changes through either range are seen by both.
        retValue = factory.makeRange(m_buffer, m_offset, m_length);
        copyFlags(retValue);
        return retValue;
    }
    
	/**
     * This method returns the hashCode value calculated from the contained bytes.
     */
    public final int hashCode() {
        int hash = 0;
        // Ranges that compareTo treats as equal hash alike: all NULLs give 0, with a collator the
        // collation key of the value without trailing spaces is hashed, and otherwise the signed
        // bytes are summed leaving out trailing 0xFF pad bytes (0x00 pad bytes add nothing).
        if (m_NullFlag) {
            return 0;
        }
        if (m_Collator != null) {
            try {
                String str = convertToString();
                int end = str.length();
                while (end > 0 && str.charAt(end - 1) == ' ') {
                    end--;
                }
                return m_Collator.getCollationKey(str.substring(0, end)).hashCode();
            }
            catch (dbexcpException e) {
            }
        }
        int len = m_length;
        while (len > 0 && m_buffer[m_offset + len - 1] == (byte) 0xFF) {
            len--;
        }
        for (int i = 0; i < len; i++) {
            hash += m_buffer[m_offset + i];
        }
        return hash;
    }

	/**
     * Seek to a new offset relative to the current one - offset-relative. The length of the bufferRange
     * will be decreased also.
     * @param offset int The number of bytes to move the offset by.
     */
    public void seekRelative(int offset)
        throws NullPointerException {
        if (offset == 0) {
            return;
        }
        // Moving the start right by n shortens the range by n so its end stays fixed; a negative
        // offset moves the start left and lengthens it.
        m_length -= offset;
        m_offset += offset;
        setLength(m_length);
    }

	/**
     * This method returns the current length in bytes of the bufferRange.
     */
    public final int getLength() {
        return m_length;
    }

	/**
     * This method sets the current length in bytes of the bufferRange.
     */
    public final void setLength(int length)
        throws NullPointerException {
        m_length = length;
    }
    
	/**
     * This method fills a this local byte[] area with the byte specified.
     */
    public final void fill(byte b)
        throws NullPointerException {
        for (int i = 0; i < m_length; i++) {
            putByte(i, b);
        }
    }

	/**
     * Initializes the referenced range to be x0
     * bytes.
     */
    public final void zeroRange()
        throws NullPointerException {
        // Zeroing copies whole 4096-byte blocks then the remainder; for a length of 10000 that is
        // 2 blocks and 1808 bytes.
        int count = m_length / m_zeroBlock.length;
        int remain = m_length % m_zeroBlock.length;
        // Locks on the shared array so concurrent putBuffer calls on ranges over it do not
        // interleave with the zeroing.
        synchronized (m_buffer) {
            for (int i = 0; i < count; i++) {
                System.arraycopy(m_zeroBlock, 0,
                                 m_buffer, m_offset + i * m_zeroBlock.length,
                                 m_zeroBlock.length);
            }
            if (remain > 0) {
                System.arraycopy(m_zeroBlock, 0,
                                 m_buffer, m_offset + (count * m_zeroBlock.length),
                                 remain);
            }
        }
    }

	/**
     * This method returns the zero block which is a statically initialized byte[4096]
     * containing 0x0.
     */
    public static byte[] getZeroBlock() {
        // The shared array itself is returned; writing into it would break zeroRange for every
        // range.
        return m_zeroBlock;
    }
    
	/**
     * Extend the range on the left - expanding in length by the specified
     * number of bytes.
     */
    public final void extendRangeLeft(int offset) {
        // Adds offset bytes before the current start; the caller must ensure m_offset stays
        // non-negative.
        m_length += offset;
        m_offset -= offset;
    }

	/**
     * Extend the range on the right - expanding in length by the specified
     * number of bytes.
     */
    public final void extendRangeRight(int offset) {
        // Only the length grows, so the start stays put and the end moves right by offset.
        m_length += offset;
    }
   
	/**
     * This method makes a copy of the internal data array and wraps it in a new bufferRange object.
     */
    public final bufferRange makeCopy()
        throws dbexcpException {
        byte data[] = null;
        bufferRange retValue = null;
        
        // A fresh array of exactly m_length bytes, so the copy no longer shares storage with this
        // range.
        data = new byte[m_length];
        retValue = new bufferRange(data);
        retValue.putBuffer(0, this);
		copyFlags(retValue);
        return retValue;
    }

	/**
     * This method makes a copy of this bufferRange complimenting (inverting byte for byte) each
     * byte and wrapping it in a new bufferRange.
     */
    public final bufferRange makeCopyAndCompliment()
        throws dbexcpException {
        byte data[] = null;
        bufferRange retValue = null;
        data = new byte[m_length];
        retValue = new bufferRange(data);
        for (int i = 0; i < m_length; i++) {
            // With a collator the bytes are copied uninverted, because collation needs valid UTF-8
            // text; compareTo handles the inversion by swapping operands.
            if (m_Collator == null) {
               retValue.putByte(i, (byte)~this.getByte(i));
            }
            else {
               retValue.putByte(i, (this.getByte(i)));
            }
        }
        copyFlags(retValue);
        // The flag is set after copyFlags so it overrides the copied value.
        retValue.setComlimented(true);
        return retValue;
    }

	/**
     * This method returns if this object is a catalog NULL object.
     *
     * @return boolean true if this is a NULL.
     */
    public final boolean isNull() {
        return m_NullFlag;
    }
    public final void setNull(boolean nullFlag) {
        m_NullFlag = nullFlag;
    }

	/**
     * This method sets if this bufferRange contains all complimented (inverted - byte
     * for byte) data.
     *
     * @param complimented boolean if the byte[] has been inverted.
     */
    public final void setComlimented(boolean complimented) {
        m_ComplimentedFlag = complimented;
    }

	/**
     * This method returns if this bufferRange contains all complimented (inverted - byte
     * for byte) data.
     */
    public final boolean isComplimented() {
        return m_ComplimentedFlag;
    }

	/**
     * This method sets if this bufferRange represents is an Indirect, where the actual data
     * is externally stored. 
     *
     * @param indirect boolean The indirect flag.
     */
    public final void setIndirect(boolean indirect) {
        m_IndirectFlag = indirect;
    }

	/**
     * This method returns if this bufferRange represents an Indirect, where the actual data
     * is externally stored. 
     */
    public final boolean isIndirect() {
        return m_IndirectFlag;
    }

	//
    // PUT METHODS
	// Put methods are used for constructing the buffer and changing data.
    // 

	/**
     * This PUT method stores a byte at the specified offset within the buffer.
     */
    public final void putByte(int offset, byte b)
        throws NullPointerException {
        m_buffer[m_offset + offset + 0] = b;
	}

	/**
     * This PUT method stores a short at the specified offset within the buffer.
     */
    public final void putShort(int offset, short s)
        throws NullPointerException {
        byte bt;
        for (int i = 0; i < 2; i++) {
            // Writes big-endian: the high byte goes first, so byte order matches unsigned
            // comparison in compareTo.
            bt = (byte)(s >> (8 * (2 - i - 1)));
            bt = (byte)fixByte(bt);
            m_buffer[m_offset + offset + i] = bt;
        }
    }

	/**
     * This PUT method stores an Int at the specified offset within the buffer.
     */
    public final void putInt(int offset, int v) {
        byte bt;
        for (int i = 0; i < 4; i++) {
            bt = (byte)(v >> (8 * (4 - i - 1)));
            bt = (byte)fixByte(bt);
            m_buffer[m_offset + offset + i] = bt;
        }
    }

	/**
     * This PUT method stores an Long at the specified offset within the buffer.
     */
    public final void putLong(int offset, long v) {
        byte bt;
        for (int i = 0; i < 8; i++) {
            bt = (byte)(v >> (8 * (8 - i - 1)));
            bt = (byte)fixByte(bt);
            m_buffer[m_offset + offset + i] = bt;
        }
    }

    /***************************************************    
     * putDouble.
     */
    public final void putDouble(int offset, double v) {
        putLong(offset, Double.doubleToLongBits(v));
    }

    /***************************************************    
     * putBit.
     */
    public final void putBit(int offset, int bitNumber, boolean v)
        throws NullPointerException {
        if (bitNumber >= 0 && bitNumber <= 7) {
            byte bt;
            bt = m_buffer[m_offset + offset];
            bt = (byte)((v ? (bt | (1 << bitNumber)) :
                       (bt & ~ (1 << bitNumber))));
            m_buffer[m_offset + offset] = bt;
        }
    }

    /***************************************************    
     * putBuffer.
     */
    public final void putBuffer(int offset, bufferRange buffer)
        throws NullPointerException {
		synchronized(m_buffer) {
	        // Copies buffer's full length; the target must have room from offset onward or
	        // arraycopy throws.
	        System.arraycopy(buffer.m_buffer, buffer.m_offset, 
	                         m_buffer, m_offset + offset, buffer.m_length);
		}
    }

    /***************************************************    
     * putVariableShort.
     */
    public final short putVariableShort(int offset, short v)
        throws NullPointerException {
        if (v >= 128) {
            // Two-byte form is used for 128 and up; the first byte is negative, marking the long
            // form. For 300, bytes are -127 and -84.
            putByte(offset, (byte)(v / 256 - 128));
            putByte(offset + 1, (byte)(v % 256 - 128));
            return 2;
        }
        else {
            putByte(offset, (byte)v);
            return 1;
        }
    }

    /***************************************************    
     * putBufferWithLength.
     */
    public final int putBufferWithLength(int offset, bufferRange buffer)
        throws NullPointerException {
        int size;
        if (buffer.m_NullFlag) {
            // A length of 0 marks NULL, which is why non-NULL ranges store their length plus one.
            size = putVariableShort(offset, (short)0);
        }
        else {
            // The stored value is length+1, so an empty non-NULL range stores 1 and stays distinct
            // from NULL.
            short vs = putVariableShort(offset, (short)(buffer.getLength() + 1));
            putBuffer(offset + vs, buffer);
            size = vs + buffer.getLength();
        }
        return size;
    }

    //
    // GET METHODS
    // 

	/**
     * This GET method retrieves a byte at the specified offset within the buffer.
     */
    public final byte getByte(int offset) {
        return m_buffer[m_offset + offset];
    }

	/**
     * This GET method retrieves a short at the specified offset within the buffer.
     */
    public final short getShort(int offset) {
        short retValue = 0;
        short data = 0;
        for (int i = 0; i < 2; i++) {
            data = getByte(offset + i);
            data = fixByte((byte)data);
            // Each byte is made unsigned before shifting so sign bits do not spill into higher
            // bytes.
            data <<= (8 * (2 - i - 1));
            retValue |= data;
        }
        return retValue;
    }

	/**
     * This GET method retrieves an Int at the specified offset within the buffer.
     */
    public final int getInt(int offset) {
        int retValue = 0;
        int data = 0;
        for (int i = 0; i < 4; i++) {
            data = getByte(offset + i);
            data = fixByte((byte) data);
            data <<= (8 * (4 - i - 1));
            retValue |= data;
        }
        return retValue;
    }

	/**
     * This GET method retrieves a Long at the specified offset within the buffer.
     */
    public final long getLong(int offset) {
        long retValue = 0L;
        long data = 0L;
        for (int i = 0; i < 8; i++) {
            data = getByte(offset + i);
            data = (long)fixByte((byte) data);
            data <<= (8 * (8 - i - 1));
            retValue |= data;
        }
        return retValue;
    }

    /***************************************************    
     * getDouble.
     */
    final public double getDouble(int offset) {
        return Double.longBitsToDouble(getLong(offset));
    }

    /***************************************************    
     * getBit.
     */
    public final boolean getBit(int offset, int bitNumber) {
        boolean retVal = false;
        if (bitNumber >= 0 && bitNumber <= 7) {
            retVal = ((fixByte(m_buffer[m_offset + offset]) & (1 << bitNumber)) != 0);
        }
        return retVal;
    }

    /***************************************************    
     * getVariableShort.
     */
    public final short getVariableShort(int offset) {
        short b = getByte(offset);
        if (b < 0) {
            // Reverses putVariableShort: for bytes -127 and -84, (1*256)+(-84)+128 gives 300.
            return (short)((b + 128) * 256 + getByte(offset + 1) + 128);
        }
        return b;
    }

    /***************************************************    
     * getBuffer.
     */
    public final bufferRange getBuffer(int offset, int length)
        throws dbexcpException {
        return new bufferRange(m_buffer, m_offset + offset, length);
    }

    /***************************************************    
     * getBufferWithLength.
     */
    public final bufferRange getBufferWithLength(int offset)
        throws dbexcpException {
        short l, size;
        size = getVariableShort(offset);
        if (size == 0) {
            return getNullBufferRange();
        }
        // Removes the +1 that keeps empty values distinct from NULL.
        l = (short)(size - 1);
        return getBuffer(offset + sizeofVariableShort(size), l);
    }

	/**
     * Static method which returns a NULLed bufferRange offset at 0 and length of 0 -
     * and with the null flag set to true.
     */
    public static final bufferRange getNullBufferRange() {
        bufferRange retValue = new bufferRange();
        retValue.setNull(true);
        return retValue;
    }
    
    /***************************************************    
     * getVarLenStorageSize for buffer with length.
     */
    public final int getVarLenStorageSize() {
        int nSize = m_length;
        if (m_NullFlag) {
            nSize = sizeofVariableShort(0);
        }
        else {
            // Matches putBufferWithLength: header for length+1 followed by the data; 200 data
            // bytes need 202 in total.
            nSize = sizeofVariableShort((short)(nSize + 1)) + nSize;
        }
        return nSize;
    }

    // MISC METHODS FOR LOWER LEVEL

    public static final short fixByte(byte v) {
        if (v < 0) {
            // Converts a signed byte to 0..255, so -1 becomes 255.
            return (short)(v + 256);
        }
        return v;
    }

    public static final short sizeofVariableShort(int len) {
        // Must agree with the 128 threshold in putVariableShort and getVariableShort.
        if (len >= 128) {
            return 2;
        }
        else {
            return 1;
        }
    }

    // INTERNALS
	
	/***************************************************    
     * getDataBlock - returns the backing array itself, not a copy.
     */
    public final byte[] getDataBlock() {
        return m_buffer;
    }

    public int getOffset() {
        return m_offset;
    }

    public int getAbsOffset() {
        return m_offset;
    }

    public String toString() {
        String str = "len: " + m_length + " [";
        for (int i = 0; i < m_length; i++) {
            str += m_buffer[m_offset + i];
            if (i < (m_length - 1)) {
                str += ", ";
            }
        }
        str += "] ";
        str += m_NullFlag;
        str += ", ";
        str += m_ComplimentedFlag;
        return str;
    }
    
    // Sets the wrapped array, offset and length; used by the constructors.
    final void setBuffer(byte[] data, int offset, int length)
        throws NullPointerException {
        m_buffer = data;
        m_offset = offset;
        m_length = length;
    }

    //////////////////////////////////////////////////
    // Testing
    public static void main(String[] prms)
        throws dbexcpException {
        long beginTs = System.currentTimeMillis();
        String test = "01234567890123456789012345678901234656789012345678901234567890";
        int max = 10000;
        bufferRange[] buffers = new bufferRange[max];
        for (int i = 0; i < max; i++) {
            buffers[i] = new bufferRange(test);
        }
        long endTs = System.currentTimeMillis();
        System.out.println((max / 1000) + "K bufferRanges (" +
                           buffers[0].getLength() + " bytes) created in " + (endTs - beginTs) + " ms, " +
                           ((max) / Math.max(1L, endTs - beginTs)) + "K bufferRanges/second");
        System.out.println(buffers[0]);
    }

    public final void writeSortable(DataOutputStream stream)
        throws IOException {
        stream.writeInt(m_offset);
        stream.writeInt(m_length);
        stream.writeBoolean(m_NullFlag);
        stream.writeBoolean(m_ComplimentedFlag);
        stream.writeBoolean(m_IndirectFlag);
        // Only the referenced bytes are written after the header, not the whole backing array.
        stream.write(m_buffer, m_offset, m_length);
    }

    public final void readSortable(DataInputStream stream)
        throws IOException {
        m_offset = stream.readInt();
        m_length = stream.readInt();
        m_NullFlag = stream.readBoolean();
        m_ComplimentedFlag = stream.readBoolean();
        m_IndirectFlag = stream.readBoolean();
        byte[] buf = new byte[m_length];
        int bytesWanted = m_length;
        // Read till entire m_buffer is filled with data
        while (bytesWanted > 0) {
            // read may return fewer bytes than asked, so this repeats until the slice is full; a
            // premature end returns -1 and the loop then never ends.
            bytesWanted -= stream.read(buf, m_length - bytesWanted, bytesWanted);
        }
        m_buffer = buf;
        // the data read back starts at the beginning of the new array
        m_offset = 0;
    }


    public static String padStringWithWhiteSpace(String key, int colWidth)
    {
        
        StringBuffer buf = new StringBuffer(key);

        // The sign is ignored, so callers can pass a negative length difference directly.
        int spacesToPad = java.lang.Math.abs(colWidth);

        for(int i = 0; i < spacesToPad; i++)
        {
            buf.append(' ');
        }      

        return buf.toString();
    
    }
    
	/**
	 * Result returned by compareTo for a NULL sorting low; its final value is
	 * set in the static block below.
	 */
    private static int NULLSORTSLOW = -1;
	/**
	 * Result returned by compareTo for a NULL sorting high; its final value is
	 * set in the static block below.
	 */
    private static int NULLSORTSHIGH = 1;

	private static byte[] m_zeroBlock = new byte[4096];
    static {
        for (int i = 0; i < m_zeroBlock.length; i++) {
            m_zeroBlock[i] = 0x0;
        }
    }
    
    private static bufferIRangeFactory m_defaultFactory = new bufferRangeFactory();

    static {
        // Overrides the initial values above, since static initialisers run in text order; NULLs
        // sort high in a plain key and low in a complimented one.
        NULLSORTSLOW = 1;
        NULLSORTSHIGH = -1;
    }

    private void copyFlags(bufferRange buffer) {
		// The collator reference is shared, not copied.
		buffer.setNull(m_NullFlag);
		buffer.setComlimented(m_ComplimentedFlag);
		buffer.setCollator(m_Collator);
		buffer.setIndirect(m_IndirectFlag);
	}

}
