package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.sortIExternalSortable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.Collator;

/**
 * A <i>bufferRange</i> is nothing more than a structured byte array that
 * provides methods to access the underlying byte array.  It provides mechanisms
 * for all data representation types contained in a byte array, as well as methods
 * by which to alter the values contained in the byte array.<P>
 *
 */
public class bufferRange implements sortIExternalSortable {

  protected byte[] m_buffer;
  protected int m_offset;
  protected int m_length;
  private Collator collator = null;


  // all flags related to this range (null, compliments, etc.)
  private boolean nullFlag = false; // flag to support null buffer
  private boolean complimented = false; // flag to support byte compliment
  private boolean indirect = false;     // flag to support indirection
  private boolean charBuf = false;      // flag to whether range represents UTF8 unicode data

  private static bufferIRangeFactory defaultFactory;

  private static byte[] zeroBlock = new byte[4096];
  static {
      for (int i = 0 ; i < zeroBlock.length ; i++)
            zeroBlock[i] = 0;

      defaultFactory = new bufferRangeFactory();
  }

  // even though this field is declared, it is never used.
  private boolean reserved = false;

 /**
  * Create a bufferRange from a byte array
  *
  * @param buffer	byte[] backing this bufferRange
  *
  */
  public bufferRange(byte[] buffer) throws dbexcpException {
    this(buffer, 0, buffer.length);
  }

  /**
   * Create bufferRange from an existing Java <i>String</i>.
   *
   * @param sValue  Java <i>String</i>
   */
  public bufferRange(String sValue) throws dbexcpException {
    byte[] buffer = null;
    try {
      buffer = sValue.getBytes("UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new dbexcpException(75001, new Object[] {"UTF8"});
    }
    setBuffer(buffer, 0, buffer.length);
  }

 /**
  * Create a bufferRange from a subsegment of a byte array
  *
  * @param buffer	byte[] backing this bufferRange
  * @param offset	from which to start backing
  * @param length	how long the backing is
  *
  */
  public bufferRange(byte[] buffer, int offset, int length) throws dbexcpException {
    setBuffer(buffer, offset, length);
  }

 /**
  * Create a bufferRange from another bufferRange, mirroring their interpretation
  *
  * @param br		bufferRange to mirror
  *
  */
  public bufferRange(bufferRange br) {
    setBuffer(br.m_buffer, br.m_offset, br.m_length);
  }

 /**
  * Create a 0 length bufferRange pointing to nothing
  */
  public bufferRange() {
    setBuffer(new byte[0], 0, 0);
  }

  /**
   * Compare this bufferRange with another bufferRange
   *
   * @param obj        another bufferRange
   * @return int       0:    if they are equal
   * @return int       > 0:  if this buffer is greater than param
   * @return int       < 0:  if this buffer is less    than param
   */
  public final int compareTo(Object obj) throws dbexcpException {

    bufferRange range2 = (bufferRange) obj;

    // Two nulls are equal whatever else they hold; otherwise null sorts lowest in normal order and
    // highest when either side is complimented.
    if (nullFlag && range2.nullFlag)
      return 0;

    if (!complimented && !range2.isComplimented()) {
      if (nullFlag && !range2.nullFlag)
        return -1;
      else if (!nullFlag && range2.nullFlag)
        return 1;
    } else {
      if (nullFlag && !range2.nullFlag)
        return 1;
      else if (!nullFlag && range2.nullFlag)
        return -1;
    }

    int result = 0;//neutral!
    if (collator != null) {
      bufferRange range1 = this;
      // The collator is pushed onto the other range so both sides decode and compare under the
      // same rules.
      range2.setCollator(collator); // set collator so that its consistent between this and obj range.
      boolean reverse = false;
      if (range1.isComplimented()  || range2.isComplimented())
        reverse = true;

      String str1 = null;
      String str2 = null;
      // When either side is complimented the two strings are swapped, which reverses the collator
      // order to match byte-complimented keys.
      if (reverse) {
        str1 = range2.convertToString();
        str2 = range1.convertToString();
      } else {
        str1 = range1.convertToString();
        str2 = range2.convertToString();
      }


      // perform equivalent to char comparison, only need to append SP character if one
      // buffer is shorter than other.
      int diffLength = str1.length() - str2.length();
      // The shorter string is padded with spaces to the longer length, so "ab" and "ab  " compare
      // equal as fixed char values do.
      if (diffLength < 0) {
        str1 = padStringWithWhiteSpace(str1, diffLength);
      }
      else if (diffLength > 0) {
        str2 = padStringWithWhiteSpace(str2, diffLength);
      }

      result = collator.compare(str1, str2);
      return result;

    } else { // do not use collator rather use byte wise comparison.

      // compare the bytes that are common in each range
      int shorterRange = Math.min( m_length, range2.m_length );
      for (int i = 0; i < shorterRange; i++) {

        // Bytes are compared as unsigned 0..255, so 0x80 sorts above 0x7F.
        result = byteAsShort(i) - range2.byteAsShort(i);

        if (result != 0)
          break;

      }

      if (result > 0)
        result = 1;
      else if (result < 0)
        result = -1;
      else {
        // Trailing bytes of the longer range are checked against a space; for complimented ranges
        // the space byte is ~0x20, which is 0xDF.
        int spaceBuffer = 0x20;

        // the ranges are the same as subranges, one is longer than the other
        if (m_length > range2.m_length) {
          if (!complimented && !range2.isComplimented()) {
            result = 1;
          } else {
            result = -1;
            spaceBuffer = 0xDF;
          }
          // compare range1bytes with spaces
          if (charBuf) {
            // Only char data ignores trailing spaces; other data keeps the length-based result.
            int i = 0;

            for (i = range2.m_length;  i < m_length;  i++) {
              if ((byteAsShort(i) - spaceBuffer) != 0) {
                break;
              }
            }
            // The extra tail was all spaces, so the values count as equal as char data.
            if (i == m_length) {
                return 0;
            }
          }
        } else if (m_length < range2.m_length) {
          if (!complimented && !range2.isComplimented()) {
            result = -1;
          } else {
            result = 1;
            spaceBuffer = 0xDF;
          }

          // compare range2bytes with spaces
          if (charBuf) {
            int i = 0;
            for (i = m_length;  i < range2.m_length;  i++) {
              if ((range2.byteAsShort(i) - spaceBuffer) != 0) {
                break;
              }
            }
            if (i == range2.m_length)
                return 0;
          }
        }

      }
    }//(collator != null)
    return result;
  }

  public final String convertToString() throws dbexcpException {
    try {
      return new String(m_buffer, m_offset, m_length, "UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new dbexcpException(75001, new Object[] {"UTF8"});
    }
  }

  public final String convertToStringWithLength() throws dbexcpException {
    String str = "<" + m_length + ">";
    int i = 0;
    for (i = 0 ;  i < m_length ;  i++) {
      short ch = fixByte(m_buffer[m_offset + i]);
      if (('0' <= ch && ch <= '9') ||
          ('A' <= ch && ch <= 'Z') ||
          ('a' <= ch && ch <= 'z')) {
      }
      else
        break;
    }
    if (i == m_length)
        return  str + convertToString();
    else {
      String prefix = "[";
      for (i = 0; i < m_length; i++) {
        str += prefix + m_buffer[m_offset + i];
        prefix = "|";
      }
      str += "]";
      return str;
    }
  }
  public Collator getCollator() {
    return collator;
  }
  public void setCollator(Collator c) {
    collator = c;
  }
  /**
   * Simple check to see if this bufferRange points to just a chunk of the main bufferRange
   *
   * @return bool
   */
  public boolean isPagePointer() {
    // Any nonzero offset counts as a pointer into a larger buffer; a slice at offset 0 reports
    // false.
    return !(m_offset == 0);
  }

  public final boolean equals(Object obj) {
    return equals((bufferRange) obj);
  }
 /**
  * Define equality between bufferRanges:  if the bytewise data the bufferRange tracks are equal
  *
  * @param pointee	other bufferRange in comparison
  *
  * @return boolean	is this an exact bytewise copy
  *
  */
  public final boolean equals(bufferRange pointee) {

   // A compare failure is swallowed and reported as not equal.
   boolean equal = false;

   try {
   	equal = (0 == compareTo(pointee));
   } catch (dbexcpException e) {}

   return equal;
  }

 /**
  * Duplicate this bufferRange using the default range factory
  *
  * @return bufferRange	duplicate
  *
  */
  public final bufferRange duplicate() throws dbexcpException {
    return duplicate(bufferRange.defaultFactory);
  }

  public final bufferRange duplicate(bufferIRangeFactory factory) throws dbexcpException {
    // The factory gets the same array, offset and length, and the flags and collator are copied
    // after it.
    bufferRange range = factory.makeRange(m_buffer, m_offset, m_length);
    // copy null flag
    // copy complimented flag
    // copy indirect flag
    copyFlagsTo(range);
    return range;
  }

  /**
   * Hash code for bufferRange.  This value is different from Object hashcode in that
   * it is deterministic.
   *
   * @return hashcode
   */
  public final int hashCode() {

    int codeval = 0;
    // Sums signed bytes, leaving out trailing spaces, so char ranges that compareTo treats as equal
    // hash alike; with a collator the collation key is hashed, and all nulls hash to 0.
    if (nullFlag)
      return 0;
    if (collator != null) {
      try {
        String str = convertToString();
        int end = str.length();
        while (end > 0 && str.charAt(end - 1) == ' ')
          end--;
        return collator.getCollationKey(str.substring(0, end)).hashCode();
      } catch (dbexcpException e) {}
    }
    int len = getLength();
    while (len > 0 && (getByte(len - 1) == (byte) 0x20 || getByte(len - 1) == (byte) 0xDF))
      len--;
    for (int i=0; i<len; i++)
      codeval += getByte(i);

    return codeval;
  }

 /**
  * Pushes the range up by <b>slide</b> bytes and decreases the length accordingly.
  * Equivalent to incrementing an array pointer
  *
  * @param slide		Number of bytes to slide pointer
  *
  */
  public void seekRelative(int slide) throws NullPointerException {
    if (slide == 0)
      return;

    // Offset and length move in opposite directions, so the range end stays fixed; slide 3 on
    // offset 10 length 20 gives offset 13 length 17.
    m_length -= slide;
    m_offset += slide;

    return;
  }

 /**
  * Getter for the length of the bufferRange
  *
  * @return int		length of bufferRange
  *
  * @see #m_length
  *
  */
  public final int getLength() {
    return m_length;
  }

 /**
  * Set the new length for the bufferRange.  This is neccessary for updating the
  * length of a bufferRange after dropping a subsegment
  *
  * @param length	new length
  *
  * @see #m_length
  *
  */
  public final void setLength(int length) throws NullPointerException {
    m_length = length;
  }

  /**
   * Length of the range ignoring trailing spaces when it holds char data;
   * otherwise the plain length.
   */
  public final int getLengthIgnoreTrailingSpaces() throws dbexcpException {
    if (!charBuf)
      return m_length;

    if (collator != null) {
      // With a collator the trim works on decoded characters and re-encodes to UTF8 so the result
      // is still a byte count.
      String str = convertToString();
      int i = str.length() - 1;
      for (; i >= 0; i--) {
        if (str.charAt(i) != ' ')
          break;
      }
      try {
        i = i + 1;
        str = str.substring(0, i);
        byte[] buffer = str.getBytes("UTF8");
        return buffer.length;
      } catch (UnsupportedEncodingException e) {
        throw new dbexcpException(75001, new Object[] {"UTF8"});
      }
    } else { // fall through if collator is not defined. Charbuf is the flag now.
      // Without a collator trailing 0x20 bytes are trimmed directly on the raw bytes; the result
      // is a byte count.
      int i = this.m_length - 1;
      for (; i >= 0; i--) {
        if (((short) (m_buffer[m_offset + i] & 0xFF)  - (byte)0x20) != 0)
          break;
      }
      return i+1;
    }
  }

 /**
  * Fill the range with identical byte values
  *
  * @param fillbyte	byte value to fill bufferRange
  *
  */
  public final void fill(byte fillbyte) throws NullPointerException {
    for (int i = 0; i < m_length; i++) {
      putByte(i, fillbyte);
    }
  }

 /**
  * Fill the range with '0' values for bytes
  *
  */
  public final void zeroRange() throws NullPointerException {
    // Zeros are copied in blocks of the shared 4096-byte array; length 9000 gives two full blocks
    // and a 808-byte remainder.
    int numBlocks = m_length / zeroBlock.length;
    int remainder = m_length % zeroBlock.length;

    for (int i=0; i<numBlocks; i++)
      System.arraycopy(zeroBlock, 0, m_buffer, m_offset + i*zeroBlock.length, zeroBlock.length);
    if (remainder > 0)
      System.arraycopy(zeroBlock, 0, m_buffer, m_offset + numBlocks*zeroBlock.length, remainder);
  }

 /**
  * Simple Buffer cleaner: fill a buffer with 0's
  *
  */
  public static void cleanBuffer(byte[] buffer) {
    int numBlocks = buffer.length / zeroBlock.length;
    int remainder = buffer.length % zeroBlock.length;

    for (int i=0; i<numBlocks; i++)
      System.arraycopy(zeroBlock, 0, buffer, i*zeroBlock.length, zeroBlock.length);
    if (remainder > 0)
      System.arraycopy(zeroBlock, 0, buffer, numBlocks*zeroBlock.length, remainder);
    return;
  }
  /**
  * Returns the shared block of zero bytes
  *
  */
  public static byte[] getZeroBlock() {
    // The shared zero block is returned itself, so a caller writing into it changes what every
    // later zeroing call copies.
    return zeroBlock;
  }


/**
  * Expand the interpretation of the buffer backing this bufferRange to the left by <b>amount</b>
  * bytes
  *
  * @param amount	Number of bytes to expand to the left
  *
  * @see #m_offset, #m_length
  *
  */
  public final void extendRangeLeft(int amount) {
    // Moving left grows the length by the same amount, so the right end stays put.
    m_length += amount;
    m_offset -= amount;
    return;
  }

/**
  * Expand the interpretation of the buffer backing this bufferRange to the right by <b>amount</b>
  * bytes
  *
  * @param amount	Number of byts to expand to the right
  *
  * @see #m_offset, #m_length
  *
  */
  public final void extendRangeRight(int amount) {
    // NOTE: this doesn't check for buffer overrun
    m_length += amount;
    // Only the length grows, so the start stays put and the end moves right by amount.
  return;
  }

  public final bufferRange makeCopy() throws dbexcpException {
   // Unlike duplicate, the copy gets its own array, so later writes do not reach the source.
   bufferRange newRange = new bufferRange(new byte[m_length]);
   newRange.putBuffer(0, this);

    // copy null flag
    // copy complimented flag
    // copy indirect flag
    copyFlagsTo(newRange);
   return newRange;
  }

  public final bufferRange makeCopyAndCompliment(int indicator) throws dbexcpException {

    int newlen = m_length;

    // With indicator 1 the copy is one byte longer and ends in 0xFF; with 2 it drops the last
    // byte; otherwise length is unchanged.
    if (indicator == 0 || collator != null)
        newlen = m_length;
    if (indicator == 1)
        newlen = m_length + 1; // 1 is going to be the greatest
    else if (indicator == 2)
        newlen = m_length - 1; // 2 is going to be the least


    bufferRange newRange = new bufferRange(new byte[newlen]);

    int i = 0;
    for (i=0; i<m_length && i<newlen; i++) {
        // Without a collator every byte is inverted so that byte order reverses; with a collator
        // bytes are kept and the complimented flag alone makes compareTo reverse.
        if (collator == null) {
          byte byte1 = getByte(i);
          byte byte2 = (byte)~byte1;
          newRange.putByte(i, byte2);
        } else {
          newRange.putByte(i, getByte(i));
        }
    }
    if (indicator == 1 && collator == null)
        newRange.putByte(i, (byte)0xFF);

    // copy null flag
    // copy complimented flag
    // copy indirect flag
    copyFlagsTo(newRange);

    // flip complimented flag
    newRange.setComplimented(!isComplimented());

    return newRange;
  }

  public final boolean isNull() {
    return nullFlag;
  }
  public final void setNull(boolean f) {
    nullFlag = f;
  }
  public final void setComplimented(boolean flag) {
    complimented = flag;
  }
  public final boolean isComplimented() {
    return complimented;
  }
  public final void setIndirect(boolean flag) {
    indirect = flag;
  }
  public final boolean isIndirect() {
    return indirect;
  }

  // mark range as UTF8 representation
  public final void setCharBufFlag(boolean flag) {charBuf = flag;}
  public final boolean isCharBuf() { return charBuf; }

 /**
  * Insert the low 8 bits of <b>newbyte</b> at <b>pos</b>
  *
  * @param pos		position to insert value
  * @param newbyte	value to insert at <b>pos</b>
  *
  * @see #m_buffer
  */
  public final void putByte(int pos, byte newbyte) throws NullPointerException {
    m_buffer[m_offset + pos] = newbyte;
  }

 /**
  * Insert the low 16 bits of <b>newshort</b> at <b>pos</b> and <b>pos</b>+1
  *
  * @param pos		position to insert value
  * @param newshort	value to insert
  *
  * @see #m_buffer
  */
  public final void putShort(int pos, short newshort) throws NullPointerException {
    m_buffer[m_offset + pos] = (byte) ((newshort>>8 ) & 0xFF);
    m_buffer[m_offset + pos+1] = (byte) ((newshort >>0) & 0xFF);
  }

 /**
  * Insert 32 bits (an integer value) at <b>pos</b> and <b>pos+1</b>, <b>pos+2</b>, <b>pos+3</b>
  *
  * @param pos		position to insert value
  * @param newint	value to insert
  *
  * @see #m_buffer
  */
  public final void putInt(int pos, int newint) {
    int bp = m_offset + pos;

    m_buffer[bp+0] = (byte) ((newint>>24 ) & 0xFF);
    m_buffer[bp+1] = (byte) ((newint >>16) & 0xFF);
    m_buffer[bp+2] = (byte) ((newint >>8) & 0xFF);
    m_buffer[bp+3] = (byte) ((newint>>0) & 0xFF);
  }

 /**
  * Store a 64 bit field (a <i>long</i>) at <b>pos</b>-<b>pos</b>+7
  *
  * @param pos		position to insert value
  * @param newlong	value to insert
  *
  * @see #m_buffer
  */
  public final void putLong(int pos, long newlong) {
    int bp = m_offset + pos;
    m_buffer[bp+0] = (byte) ((newlong>>56 ) & 0xFF);
    m_buffer[bp+1] = (byte) ((newlong >>48) & 0xFF);
    m_buffer[bp+2] = (byte) ((newlong >>40) & 0xFF);
    m_buffer[bp+3] = (byte) ((newlong >>32) & 0xFF);

    m_buffer[bp+4] = (byte) ((newlong>>24 ) & 0xFF);
    m_buffer[bp+5] = (byte) ((newlong >>16) & 0xFF);
    m_buffer[bp+6] = (byte) ((newlong >>8) & 0xFF);
    m_buffer[bp+7] = (byte) ((newlong>>0) & 0xFF);
  }

 /**
  * Insert the 64 bits of a <i>double</i> at <b>pos</b>
  *
  * @param pos		position to insert value
  * @param newdouble	value to insert
  *
  * @see #m_buffer
  */
  public final void putDouble(int pos, double newdouble) {
    long bits = Double.doubleToLongBits(newdouble);
    putLong(pos, bits);
  }

 /**
  * Set/Clear <i>bit</i> at <b>pos</b>
  *
  * @param pos		position of byte to modify
  * @param bit		the index of the bit to modify, 0..7, least significant first
  * @param b		<i>true</i> to set, <i>false</i> to clear
  *
  * @see #m_buffer
  */
  public final void putBit(int pos, int bit, boolean b) throws NullPointerException {
    if (bit < 0 || bit > 7)
      return;

    byte oldbyte = m_buffer[m_offset + pos];
    byte newbyte;

    if (b)
      newbyte = (byte) (oldbyte | (1 << bit));
    else
      newbyte = (byte) (oldbyte & (~(1 << bit)));

    m_buffer[m_offset + pos] = newbyte;
  }

 /**
  * Copy the bytes of <b>range</b> to <b>pos</b>
  *
  * @param pos		position to insert buffer
  * @param range	bufferRange of new data
  *
  * @see #m_buffer
  */
  public final void putBuffer(int pos, bufferRange range) throws NullPointerException {
    System.arraycopy(range.m_buffer, range.m_offset, m_buffer, m_offset + pos, range.m_length);
  }

  public final short putVariableShort(int pos, short newshort) throws NullPointerException {
    // Values 0..127 take one byte; 128 and up take two with the top bit of the first byte set.
    // Here 0x80 is stored as bytes 0x80,0x00.
    if (newshort >= 0x0080) {
      putByte(pos, (byte) ((newshort>>8) | 0x80));
      // The low byte is stored minus 0x80; getVariableShort adds that back by toggling bit 7 of
      // the second byte.
      putByte(pos+1, (byte) ((newshort & 0xFF) - 0x0080));
      return 2;
    } else {
      putByte(pos, (byte) newshort);
      return 1;
    }
  }

 /**
  * Insert a bufferRange with a variable length representation
  *
  * @param pos          position to insert buffer
  * @param br           bufferRange to insert
  *
  * @return short       bytes written
  *
  * @see #m_buffer
  */
  public final int putBufferWithLength(int pos, bufferRange br) throws NullPointerException {

    int bytesWritten = 0;

    // null range
    if (br.isNull()) {
      // A null range is written as length 0; real lengths are stored plus one so an empty non-null
      // range (stored as 1) stays distinct from null.
      bytesWritten += putVariableShort(pos, (short) 0);
    } else {
      bytesWritten += putVariableShort(pos, (short) (br.getLength() + 1));
      putBuffer(pos + bytesWritten, br);
      bytesWritten += br.getLength();
    }

    return bytesWritten;
  }

 /**
  * Extract and return the byte at <b>pos</b>
  *
  * @param pos          position to extract value
  */
  public final byte getByte(int pos) {
    return m_buffer[m_offset + pos];
  }

  private final short byteAsShort(int pos) {
    return (short) (m_buffer[m_offset + pos] & 0xFF);
  }

 /**
  * Extract and return the 16 bit field beginning at <b>pos</b>
  *
  * @param pos          position to extract value
  */
  public final short getShort(int pos) {
    short newbyte = 0;
    for (int i = 0; i < 2; i++) {
      // fixByte makes each byte unsigned before shifting, so sign bits from one byte cannot spill
      // into higher ones.
      newbyte |= (fixByte(m_buffer[m_offset + pos + i]) << (8 * ((2 - i) - 1)));
    }
    return newbyte;
  }

 /**
  * Extract and return the 32 bit field beginning at <b>pos</b>
  *
  * @param pos          position to extract value
  */
  public final int getInt(int pos) {
    int newbyte = 0;
    for (int i = 0; i < 4; i++) {
      newbyte |= (fixByte(m_buffer[m_offset + pos + i]) << (8 * ((4 - i) - 1)));
    }
    return newbyte;
  }

 /**
  * Extract and return the 64 bit field beginning at <b>pos</b>
  *
  * @param pos          position to extract value
  */
  public final long getLong(int pos) {
    long newbyte = 0;
    for (int i = 0; i < 8; i++) {
      // The cast to long comes before the shift; an int shift of 56 would wrap.
      newbyte |= ((long)fixByte(m_buffer[m_offset + pos + i]) << (8 * ((8 - i) - 1)));
    }
    return newbyte;
  }

 /**
  * Extract and return the 64 bit double field beginning at <b>pos</b>
  *
  * @param pos          position to extract value
  */
  public final double getDouble(int pos) {
    long bits = getLong(pos);
    return Double.longBitsToDouble(bits);
  }

 /**
  * Get the <i>bit</i>'th bit in the byte at <b>pos</b>
  *
  * @param pos          position to extract value
  * @param bit          position of bit to extract, from 0..7, least significant first
  *
  * @return bool        whether bit value is <i>true</i> or <i>false</i>
  */
  public final boolean getBit(int pos, int bit) {
    if (bit < 0 || bit > 7)
      return false;

    return (fixByte(m_buffer[m_offset + pos]) & (1 << bit)) != 0;
  }

  public final short getVariableShort(int pos) {
    short newByte = (short) getByte(pos);
    if (newByte < 0) {
      newByte &= 0x7F;
      short nextByte = (short) getByte(pos + 1);
      // Undoes the minus 0x80 on the second byte: a stored 0x00 becomes 0x80, giving 128 back.
      nextByte = (short) (nextByte < 0 ? nextByte & 0x7F : nextByte | 0x80);
      newByte = (short) (newByte << 8 | nextByte);
    }
    return newByte;
  }

 /**
  * Extract a subbuffer from a bufferRange, begiinning at <b>pos</b>
  * for <b>len</b> bytes
  *
  * @param pos          position to extract buffer
  * @param len          length of buffer to extract
  */
  public final bufferRange getBuffer(int pos, int len) throws dbexcpException {
    return new bufferRange(m_buffer, m_offset + pos, len);
  }

 /**
  * Extract a buffer at location <b>pos</b> with variable
  * length, and return it as a subbufferRange
  *
  * @param pos          position to extract buffer
  */
  public final bufferRange getBufferWithLength(int pos) throws dbexcpException {

    short len = getVariableShort(pos);

    if (len == 0)
      return getNullBufferRange();  // was null buffer

    // Removes the plus-one bias; sizeofVariableShort then uses the stored value, so the skip
    // matches what was written.
    len -= 1;

    pos += sizeofVariableShort(len + 1);

    return getBuffer(pos, len);
  }

  public final static bufferRange getNullBufferRange() {
   bufferRange br = new bufferRange();
    br.setNull(true);
    return br;
  }

  public final int getVarLenStorageSize() {

    if (nullFlag)
      return sizeofVariableShort(0);
    else
      return (sizeofVariableShort((short) (m_length + 1)) + m_length);
  }

  public final static short fixByte(byte b) {
    return (short) (b & 0xFF);
  }
  public final static short sizeofVariableShort(int len) {
    // Matches putVariableShort: a stored value under 0x80 took one byte, else two.
    return (len >= 0x0080) ? (short) 2 : (short) 1;
  }

 /**
  * Get the byte array backing this bufferRange
  *
  * @return byte[]	byte array backing this bufferRange
  */
  public final byte[] getDataBlock() {
    return m_buffer;
  }

 /**
  * Getter for offset member variable
  *
  * @return int		Where this bufferRange starts in the array backing the buffer
  *
  */
  public int getOffset() {
    return m_offset;
  }

 /**
  * Set the offset member variable
  *
  * @param offset	Where this bufferRange starts in the array backing the buffer
  *
  */
  public final void setOffset(int offset) {
    m_offset = offset;
  }

 /**
  * Getter for the absolute offset member variable
  *
  * @return int		Where this bufferRange starts in the array backing the buffer
  *
  */
  public int getAbsOffset() {
    return m_offset;
  }

 /**
  * Set the buffer that is being modified, and it's offset, length
  *
  * @param newbuffer	new data block
  * @param offset	absolute offset in data
  * @param newlen	length of bufferRange interpretation of data
  *
  */
  public final void setBuffer(byte[] newbuffer, int offset, int newlen) throws NullPointerException{

    m_buffer = newbuffer;
    m_offset = offset;
    m_length = newlen;

    return;
  }

 /**
  * Set buffer by extracting a buffer from a buffer at <b>pos</b>, length
  * autodetected to a new format
  *
  * @param range	bufferRange backing data
  * @param pos		position to extract buffer from
  *
  *
  */
  public final void setBufferWithLength(bufferRange range, int pos) throws dbexcpException {

      // Flags are reset first since the decoded form carries no complimented or indirect
      // information.
      complimented = false;
      indirect = false;
      nullFlag = false;

    short len = range.getVariableShort(pos);
    if (len == 0) {
      setNull(true);
      // A null range drops its backing array for an empty one, so getters on it would fail instead
      // of reading stale data.
      setBuffer(new byte[0], 0, 0);
    } else {
      len -= 1;
      pos += sizeofVariableShort(len + 1);
      setBuffer(range.m_buffer, range.m_offset+pos, len);
    }
    return;
  }

  public String toString() {
    String str = "len: " + m_length + " [";
    for (int i = 0 ; i<m_length ; i++) {
      str += m_buffer[m_offset + i];
      if (i < m_length - 1) str += ", ";
    }
    str += "] ";
    str += nullFlag;
    str += ", ";
    str += complimented;
    return str;
  }

  // test code
  public static void main(String[] argv) throws dbexcpException {

    long t1 = System.currentTimeMillis();

    String teststring = "01234567890123456789012345678901234656789012345678901234567890";

    final int count = 10000;
    bufferRange[] buffarray = new bufferRange[count];

    for (int i=0; i<count; i++)
      buffarray[i] = new bufferRange(teststring);

    long t2 = System.currentTimeMillis();

    // Divides by the elapsed milliseconds, so a run faster than 1 ms throws ArithmeticException.
    System.out.println((count/1000) +
    "K bufferRanges (" + buffarray[0].getLength() +
    " bytes) created in " +  (t2 - t1) + " ms, " +
    (count/(t2 - t1)) + "K bufferRanges/second");

    System.out.println(buffarray[0]);

    return;
  }

  public final void writeSortable(DataOutputStream dos) throws IOException {

    // Offset is always written as 0 because only the range's own bytes are written; readSortable
    // reads it back as the new offset.
    dos.writeInt( 0 );
    dos.writeInt( m_length );
    dos.writeBoolean( nullFlag );
    dos.writeBoolean( complimented );
    dos.writeBoolean( indirect );
    dos.writeBoolean( charBuf );
    dos.write( m_buffer, m_offset, m_length );
    return;
  }

  public final void readSortable(DataInputStream dis) throws IOException {

    m_offset = dis.readInt();/* off should be 0 */
    m_length = dis.readInt();
    nullFlag = dis.readBoolean();
    complimented = dis.readBoolean();
    indirect = dis.readBoolean();
    charBuf = dis.readBoolean();
    byte[] buffer = new byte[m_length];
    int remaining = m_length;
    while (remaining > 0 ) {
      // read may return fewer bytes than asked, so the loop continues until the whole length is
      // filled.
      int n = dis.read(buffer, m_length - remaining, remaining);
      if (n < 0)
        throw new EOFException();
      remaining -= n;
    }
    m_buffer = buffer;
  }
  public static String padStringWithWhiteSpace(String s, int lenDifference) {
     StringBuffer buf = new StringBuffer(s);
     // Takes the absolute value so callers can pass the signed difference of either sign.
     int length =  Math.abs(lenDifference);
     for (int i=0; i< length; i++) {
       buf.append(' '); // adding white spaces
     }
     return buf.toString();
  }
  // This function copies following info with new range
  // 1. null flag
  // 2. complimented flag
  // 3. collator 
  // 4. indirect flag
  // 5. is char buffer flag
  private void copyFlagsTo(bufferRange range) {
    range.setNull(nullFlag); // copy null flag
    range.setComplimented(complimented); // copy compilemented flag
    range.setCollator(collator); // set same collator
    range.setIndirect(indirect);
    range.setCharBufFlag(charBuf);

  }
  
  /**
   * Copies the complimented flag, collator and char buffer flag to the given range
   * @param cursorRange
   */
  public void copyComplimentedFlags(bufferRange cursorRange) {
    // Unlike copyFlagsTo, the null and indirect flags are left alone.
    cursorRange.setComplimented(complimented);
    cursorRange.setCollator(collator);
    cursorRange.setCharBufFlag(charBuf);
  }
}
