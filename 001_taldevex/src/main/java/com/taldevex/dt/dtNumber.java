/*
 * Holds a SQL numeric value as bytes. The first byte packs a sign bit (1 for positive) with a
 * base-100 exponent biased by 64. Each following byte is one two-digit block, stored as digit+1
 * when positive or 100-digit when negative, and negative values end with byte 102. Text enters
 * through parseNumeric and fromString, and integers through fromInt and fromLong; toString picks
 * longFromBuffer, convertBufferToString or convertBufferToEString by SQL type code to decode it
 * again. The arithmetic methods compute with long, BigDecimal or double, re-encode the result
 * through fromLong or fromString, then restore the type code they started with. Encoding and
 * negation assemble bytes in one static scratch buffer that every instance shares and that is
 * locked while in use.
 */
package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.util.utilByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

public class dtNumber extends dtBase implements sqlDataTypeConstants {
    
    /**
     * Type code 4 with exactness set; no digits are encoded until a from method or an operator
     * runs.
     */
    public dtNumber() {
        m_SQLType = 4;
        setExact(true);
    }
    
    /**
     * Delegates the copy of d to dtBase, passing meta along.
     */
    public dtNumber(dtNumber d, boolean meta)
    throws dbexcpException {
        super(d,meta);
    }
    
    // Parses a numeric literal starting at pos; returns null if there is none
    
    public static dtNumber parseNumeric(char[] s, int pos,boolean end_of_string) throws dbexcpException {
        // Returns null rather than throwing when no number starts at pos; the result's SQL type,
        // scale and precision come from fromString through the String constructor.
        dtNumber ret = null;
        StringBuffer numBuffer = new StringBuffer();

        // Only a remainder of exactly four characters spelling NULL, in any case, matches and
        // gives a null number; longer text such as NULLX falls through to the digit scan.
        if (s.length - pos == 4 && new String(s,pos,4).toUpperCase(Locale.ENGLISH).compareTo("NULL") == 0) {
            dtNumber dtNull = new dtNumber();
            dtNull.setNull(true);
            return dtNull;
        }
        
        // get initial chars
        char ch = s[pos];
        // A first character other than a digit, '.', '+' or '-' leaves numBuffer empty, so the
        // method returns null.
        if(! isValidPrefixDigit(ch)) {
        }
        else {
            numBuffer.append(ch);
            for(int i = pos + 1; i < s.length; i++) {
                ch = s[i];
                // After the first character only digits, '.', 'e' and 'E' are taken, plus a sign
                // directly after an e or E, so "1e-5x" yields "1e-5". The scan stops at the first
                // other character, and nothing limits how many points or exponent letters appear.
                if(isDigit(ch) || isValidNonDigit(ch) ||
                    ((i > 0) && ((s[i-1] == 'e' || s[i-1] == 'E')) && (ch == '-' || ch == '+')))
                {
                    numBuffer.append(ch);
                }
                else {
                    break;
                }
            }
        }
        
        try {
            // Text that is a single non-digit, such as "-" or ".", is not treated as a number and
            // leaves ret null.
            if (numBuffer.length() > 0 && ! (numBuffer.length() == 1 && ! isDigit(numBuffer.charAt(0)))) {
                // With end_of_string the scanned text must match the full array length, so a
                // non-null result needs pos 0 and no trailing characters. The
                // NumberFormatException thrown here is caught below and yields null.
                if (end_of_string && numBuffer.length() != s.length) {
                    throw new NumberFormatException();
                }
                else {
                    String numstr = numBuffer.toString();
                    // Only NumberFormatException is caught; a dbexcpException from fromString,
                    // such as an exponent out of range, reaches the caller.
                    ret = new dtNumber(numstr);
                }
            }  
        }
        catch (NumberFormatException ex) {
        }
        
        return ret;
    }
    
    // Utility methods
    
    public static boolean isDigit(char ch) {
        return (ch >= '0' && ch <= '9');
    }
    
    /**
     * Accepts only '.', 'e' and 'E'; parseNumeric admits a sign separately, and only right after
     * an exponent letter.
     */
    public static boolean isValidNonDigit(char ch) {
        return (!(ch >= '0' && ch <= '9') && ((ch == '.') || (ch == 'e') || (ch == 'E')));
    }
    
    public static boolean isValidPrefixDigit(char ch) {
        // A number may open with a digit, a point or a sign.
        return (isDigit(ch) || (ch == '.')) || (ch == '+') || (ch == '-');
    }
    
    /**
     * Encodes through fromLong, after which fromInt sets type code 4.
     */
    public dtNumber(int i) throws dbexcpException {
        fromInt(i, true);
    }
    
    public dtNumber(long l) throws dbexcpException {
        fromLong(l, true);
    }
    
    /**
     * Encodes s and sets SQL type, scale, precision and exactness from it.
     */
    public dtNumber(String s) throws dbexcpException {
        fromString(s, true);
    }
    
    public dtNumber(int s, int p) {
        // Sets only scale s and precision p and builds no digit buffer; genAddMeta, genMulMeta and
        // genDivMeta use this form.
        setScale(s);
        setPrecision(p);
    }
    
    // Setters
    
    public void fromString(String s, boolean meta) throws dbexcpException {
        // The steps are: strip the sign, expand any exponent into fixed-point text, trim leading
        // and trailing zeros, pad to whole base-100 blocks, then write the header and block bytes
        // into the scratch buffer. Values beyond the exponent or digit limits raise 25203, and
        // malformed text raises 78003.
        StringBuffer buf;
        int pos, lastpos, startpos;
        int digits, intdigits, fracdigits;
        int signpos, sigpos, exppos;
        int typecode, signint;
        String hex;
        int pbexponent;
        int exponent;
        String origString = s;
        
        try {
            // We support ONLY decimal (not binary, octal or hexadecimal)
            
            if(s == null) {
                // Convert to NULL
                setNull(true);
                return;
            }
            // Only the first parse records a length, that of the untrimmed input, so the recursive
            // reparse from truncateExcessPrecision keeps the first count.
            if(charactersConsumed == 0) {
                charactersConsumed = s.length();
            }
            // Upper-casing lets indexOf('E') below also find a lower-case exponent letter.
            s = s.trim().toUpperCase(Locale.ENGLISH);
            
            // Determine the sign: 1 positive, 0 negative
            
            signint = 1;
            signpos = 0;
            // signint 1 means positive and matches the header's sign bit; signpos skips one
            // leading sign character.
            if(s.charAt(0) == '-') {
                signint = 0;
                signpos = 1;
            } else if (s.charAt(0) == '+') {
                signpos = 1;
            }
            
            // Extract the exponent information
            
            exppos = s.indexOf('E');
            
            if(exppos != -1) {
                // The decimal exponent must lie in -130..125 before the mantissa is expanded,
                // which bounds the length of the fixed-point text built next.
                exponent = parseSignedInt(s.substring(exppos + 1));
                if(exponent > 125 || exponent < -130) {
                    throw new dbexcpException(25203, origString);
                }
                
                // Example: "1.5E2" has exppos 3 and exponent 2, so the mantissa "1.5" becomes
                // "150"; any sign was already skipped through signpos.
                if(exponent != 0) {
                    // String-based conversion of the complete string
                    // into a fixed-point string representation
                    s = shiftDecimalPoint(s.substring(signpos, exppos), exponent);
                }
                else {
                    // A zero exponent only drops the exponent part, so "2.50E0" continues as
                    // "2.50".
                    s = s.substring(signpos, exppos);
                }
            }
            else {
                s = s.substring(signpos);
            }
            
            // Remove leading zeroes in the mantissa
            
            fracdigits = intdigits = digits = 0;
            // The scan stops at the last character, so "000" keeps one "0"; for "0.5" it stops at
            // the point, giving startpos 1.
            for(pos = 0; pos < s.length() - 1; pos++) {
                if(s.charAt(pos) != '0') {
                    break;
                }
            }
            
            startpos = pos;
            
            // Remove trailing zeroes to the right of the decimal point
            
            sigpos = s.indexOf('.');
            lastpos = s.length() - 1;
            // Trailing zeros are trimmed only when a point sits after index 0, and never past the
            // point. A string that opens with the point, such as ".50", keeps its zeros here, and
            // only whole zero blocks can be dropped later.
            if(sigpos > 0) {
                for(lastpos = s.length() - 1; lastpos > sigpos; lastpos--) {
                    if(s.charAt(lastpos) != '0') {
                        break;
                    }
                }
            }
            
            // Compute the attributes of the number
            
            s = s.substring(startpos, lastpos + 1);
            
            // Input holding only a sign, such as "-", leaves an empty string and is encoded as a
            // zero digit.
            if(s.length() == 0) {
                s = "0";
            }
            
            // digits counts characters here, the point included; the decimal branch below takes it
            // off.
            digits = s.length();
            
            // Any exponent gives type 8. A plain integer gives 4 up to 9 digits, 9 up to 18 and 3
            // beyond, and a value with a point gives 3. Example: "1234567890" has 10 digits and
            // gets type 9.
            if (sigpos == -1) {
                intdigits = s.length();
                fracdigits = 0;
                
                if (exppos != -1) {
                    typecode = 8;
                }
                else {
                    if (digits > 18) {
                        typecode = 3;
                    }
                    else if (digits > 9) {
                        typecode = 9;
                    }
                    else {
                        typecode = 4;
                    }
                }
            }
            else {
                // The guard keeps a lone "." (left from input such as "0.0") at one digit.
                if (digits > 1) {
                    digits --;
                }
                // sigpos was taken before the leading zeros were cut, so subtracting startpos
                // gives the integer digits left; "0.5" gives 0 here and fracdigits 1.
                intdigits = sigpos - startpos;
                fracdigits = s.length() - intdigits - 1;
                
                if (exppos != -1) {
                    typecode = 8;
                }
                else {
                    typecode = 3;
                }
            }
            
            buf = new StringBuffer(s.length() + 5);
            
            buf.append(s);
            
            // A pure fraction gets "00" in front, so its first block is a whole integer block that
            // the zero-block skip later removes.
            if(intdigits == 0) {
                buf.insert(0, "00");
                intdigits += 2;
            }
            
            // If intdigits is odd, add on 1 to make it even and block
            // number even.
            
            if((intdigits & 1) == 1) {
                // Example: "123.45" becomes "0123.45", so the integer part splits into blocks 01
                // and 23.
                buf.insert(0,'0');
                intdigits++;
            }
            
            // If the number of digits to the right of the decimal point is odd
            // then add on 1 to make it even.
            if(intdigits != buf.length() && ((buf.length() - intdigits) & 1) != 1) {
                // buf.length() - intdigits counts the point plus the fraction digits. When that
                // count is even, the fraction has an odd digit count and gets a zero, so "01.5"
                // becomes "01.50".
                buf.append('0');
            }
            
            // Exponent in base-100 blocks
            pbexponent = intdigits >> 1;
            
            // Drop the decimal point
            if(buf.length() != intdigits) {
                // Removes the point at index intdigits, leaving digits such as "012345" for 123.45
                // with pbexponent 2, one step per integer block.
                String rest = buf.toString().substring(intdigits + 1);
                buf.setLength(intdigits);
                buf.append(rest);
            }
            
            hex = buf.toString();
            
            // scratchBuffer is static, so this lock keeps concurrent encodes and negations from
            // mixing their bytes.
            synchronized(scratchBuffer) {
                utilByteBuffer parseBuf = scratchBuffer;
                // The shared buffer is emptied before each use, and index 0 is then reserved for
                // the header.
                parseBuf.shrinkBuf(0);
                
                // Placeholder for the sign/exponent byte
                parseBuf.append((byte) 0);
                
                // Now write rest of number bytes
                
                if (hex.toString().equals("00")) {
                    // Reached only for an integer zero, stored as the header plus one digit byte 1
                    // with the zero exponent.
                    parseBuf.append(1);
                    pbexponent = zeroExponentByte;
                }
                else {
                    // Each two-character slice becomes one block byte. Leading zero blocks are not
                    // written but lower the exponent: "0050" (from 0.5) skips block 00, drops
                    // pbexponent from 1 to 0 and writes 51.
                    for(int i = 0; i < hex.length() >> 1; i++) {
                        try {
                            int digitPos = i << 1;
                            byte mydigit = (byte) bufferRange.fixByte((byte) Integer.parseInt(hex.substring(digitPos,digitPos+2)));
                            // The length-1 test means that only blocks before the first written
                            // byte are skipped; inner zero blocks are kept as byte 1 or 100.
                            if (mydigit == (byte) 0 && parseBuf.getLength() == 1) {
                                pbexponent--;
                            }
                            else if (signint == 0) {
                                // Negative blocks are stored as 100 minus the digit pair and
                                // positive ones as the pair plus one, so the pair 05 becomes 95 or
                                // 6.
                                parseBuf.append((byte) (base - mydigit));
                            }
                            else {
                                parseBuf.append((byte) (mydigit + 1));
                            }
                        }
                        catch (ArrayIndexOutOfBoundsException ex) {
                        }
                    }
                }
                
                // Keep a digit byte when no digits were written
                if (parseBuf.getLength() == 1) {
                    // If every block was skipped as a leading zero, the value is stored as zero,
                    // as in the branch above.
                    parseBuf.append(1);
                    pbexponent = zeroExponentByte;
                }
                
                // Check exponent doesn't overflow
                if (pbexponent > 63 || pbexponent < -65) {
                    // Block exponents outside -65..63 raise 25203 before the header is packed.
                    throw new dbexcpException(25203, origString);
                }
                
                // Put first byte in after knowing how many bytes/numbers are there
                byte sign = encodeSignExponent(signint,pbexponent);
                
                // Example: positive 123.45 with exponent 2 gets header 0xC2, so the bytes are C2
                // 02 18 2E.
                parseBuf.setByte(0,sign);
                
                // Trailing zero digits are dropped only for media db versions above 2
                if (cacheManager.getCacheManager().getMediaDbVersion() > 2) {
                    
                    // Count trailing zero digits at end of buffer.
                    int cnt = 0;
                    // Trailing zero blocks (byte 1 when positive, 100 when negative) are cut. The
                    // loop stops at index 2 so that one digit byte remains, and the exponent is
                    // left alone, so the value holds. Example: 100 encodes as C2 02 01 and shrinks
                    // to C2 02.
                    byte boundry = (byte) 100;
                    for (int i = parseBuf.getLength() - 1; i > 1; i--) {
                        
                        if (signint == 1) {
                            if (parseBuf.getByte(i) == 1) {
                                cnt++;
                            }
                            else {
                                break;
                            }
                        }
                        else {
                            if (parseBuf.getByte(i) == (byte) boundry) {
                                cnt++;
                            }
                            else {
                                break;
                            }
                        }
                    }
                    
                    if (cnt > 0) {
                        parseBuf.shrinkBuf(parseBuf.getLength() - cnt);
                        // Precision drops by two per cut block only for exponent input, where the
                        // expanded zeros had been counted as digits.
                        if (exppos != -1) {
                            digits -= cnt << 1;
                        }
                    }
                }
                
                // The end marker is added after the trim, so the trim loop never sees it.
                if(signint == 0) {
                    // Mark the end of negative numbers
                    parseBuf.append((byte) endMarker);
                    setNegative();
                }
                
                setBufferRange(new bufferRange(parseBuf.getBytes()));
                
                // Without meta the buffer changes, but type, scale, precision and exactness keep
                // their earlier values.
                if(meta) {
                    setSQLType(typecode);
                    setScale(fracdigits);
                    setPrecision(digits);
                    setExact(exppos == -1);
                }
                
                // More than 64 integer digits raise 25203, after the buffer has already been
                // replaced.
                if ((digits - fracdigits) > 64) {
                    throw new dbexcpException(25203, origString);
                }
                
                // Reparse keeping only the maximum precision digits if there are more

                String truncStr = truncateExcessPrecision(64);
                if (truncStr != null) {
                    fromString(truncStr,false);
                }
            }
            
        }
        catch(NumberFormatException ex) {
            // Parse failures anywhere above, such as "12A" or the empty exponent of "1E", surface
            // as error 78003 carrying the original text.
            throw new dbexcpException(78003, origString);
        }
    }
    
    public void fromInt(int i, boolean meta) throws dbexcpException {
        fromLong((long) i, meta);
        // With meta set, fromLong marks type 9, so the int form overrides it with 4 afterwards.
        if (meta) {
            setSQLType(4);
        }
    }
    
    /**
     * Encodes a long into base-100 blocks without going through text. Blocks are produced from the
     * lowest upward into an array sized from a logarithm estimate, which is corrected if it was
     * off by one. The header is set next, and trailing zero blocks are dropped by shortening the
     * logical length.
     */
    public void fromLong(long l, boolean meta) throws dbexcpException {
        try {
            int len,pos,buflen,precision;
            int exponent = 0;
            long value = l, previous;
            int exptrailing = 0;
            
            byte[] buf2 = null;
            
            boolean negative = false;
            byte[] wbuf;
            
            // Zero gets the same encoding as in fromString: a header with the zero exponent and
            // one digit byte 1.
            if(value == 0L) {
                precision = 1;
                buflen = 2;
                wbuf = new byte[buflen];
                wbuf[1] = 0x01;
                exponent = zeroExponentByte;
            }
            else {
                if(value < 0L) {
                    negative = true;
                    
                    // Long.MIN_VALUE cannot flip sign, so its last digit is fixed afterwards
                    if(value == 0x8000000000000000L) {
                        exptrailing = 1;
                        value++;
                    }
                    
                    value = -value;
                }
                
                // This is the number of base-100 blocks required to represent this number.
                
                len = (int) (java.lang.Math.log((double) value) / 4.605170185988092 + 1.0000000001);
                
                // The floating-point block estimate in len may be one off. buflen reserves index 0
                // for the header and, for negatives, a final slot for the end marker.
                buflen = len + 1 + ((negative == true) ? 1 : 0);
                buf2 = new byte[buflen];
                
                // Convert bytes for a long
                pos = len;
                
                previous = value;
                
                // Each pass writes the lowest remaining block at pos and moves left, and exponent
                // ends as the block count, all blocks being integral. Example: 12345 writes 45, 23
                // and 1 as bytes 46, 24 and 2, with exponent 3.
                while (value > 0) {
                    
                    try {
                        exponent++;
                        byte mydigit = (byte) (value % base);
                        
                        if(negative == false) {
                            // Sign = 1 in first byte
                            buf2[pos--] = (byte) (mydigit + 1);
                        }
                        else {
                            // Sign = 0 in first byte
                            buf2[pos--] = (byte) (base - mydigit);
                        }
                        
                        // previous ends as the most significant block, which the precision
                        // calculation below uses.
                        previous = value;
                        value /= base;
                    }
                    catch (ArrayIndexOutOfBoundsException ex) {
                    }
                }
                
                if (exptrailing == 1) {
                    // The magnitude was one below the true one, so the last block's stored byte
                    // (100 minus digit) is one too high, and decrementing restores it. Index len
                    // is the last block before any shift below.
                    buf2[len]--;
                }
                
                // Adjust when the estimated block count was off by one
                if(pos != 0) {
                    // pos -1 means one more block than estimated was written, the top one landing
                    // in index 0; pos 1 means one fewer, with blocks starting at index 2. In both
                    // cases the blocks are copied into a fresh array from index 1.
                    int src = 0;
                    
                    // There was a carry to an extra byte - shift over one
                    if( pos == -1 ) {
                        len++;
                        src = 0;
                    }
                    else {
                        len--;
                        src = 2;
                    }
                    
                    buflen = len + 1 + ((negative == true) ? 1 : 0);
                    wbuf = new byte[buflen];
                    System.arraycopy(buf2,src,wbuf,1,len);
                }
                else {
                    wbuf = buf2;
                }
                
                // Two digits per block, minus one when the leading block is below 10: 12345 has 3
                // blocks and gets precision 5.
                precision = len << 1;
                if (previous < 10) {
                    precision--;
                }
            }
            
            wbuf[0]     = encodeSignExponent(negative == true ? 0 : 1,exponent);
            
            // Trailing zero blocks are dropped only by lowering buflen. The array keeps its size,
            // and the bufferRange length set below hides the rest. Index 1 is never dropped.
            if (cacheManager.getCacheManager().getMediaDbVersion() > 2) {
                // Drop trailing zero digits from the buffer length
                int start = wbuf.length - 1;
                if (negative == true) {
                    start = wbuf.length - 1 - 1;
                }
                
                for (int i = start; i > 1; i--) {
                    
                    if (negative == false) {
                        if (wbuf[i] != 1) {
                            break;
                        }
                        buflen--;
                    }
                    else {
                        if (wbuf[i] != base) {
                            break;
                        }
                        buflen--;
                    }
                }
            }
            
            if (negative == true) {
                // The end marker goes right after the last kept block, taking the place of a
                // dropped block when the trim shortened the value.
                wbuf[buflen - 1] = endMarker;
                setNegative();
            }
            
            bufferRange vbr = new bufferRange(wbuf);
            // After the trim the logical length can be shorter than the array.
            vbr.setLength(buflen);
            setBufferRange(vbr);
            
            if (meta) {
                // Metadata from fromLong is type 9, scale 0 and exact.
                setSQLType(9);
                setScale(0);
                setPrecision(precision);
                setExact(true);
            }
        }
        catch(NumberFormatException ex) {
            throw new dbexcpException(78003, Long.toString(l));
        }
    }
    
    // Getters
    
    public int getDisplaySize() {
        int size = 0;
        // Exact decimal types 2 and 3 reserve a sign and a point, and integer types 4, 5 and 9
        // only a sign. Approximate types 6 to 8 also reserve room for an exponent suffix. Example:
        // type 3 with precision 5 gives 7.
        switch(getSQLType()) {
            case 2:
            case 3:
                size = getPrecision() + 2;  // 1 for decimal point, 1 for sign
                break;
            case 4:
            case 5:
            case 9:
                size = getPrecision();
                size += 1;                  // 1 for sign
                break;
            case 6:
            case 7:
            case 8:
                size = getPrecision();
                size += 1;                  // 1 for sign
                size += 1;                  // 1 for decimal point
                size += 5;                  // 5 for exponent (E-XXX)
                break;
            default:
                size = getPrecision();
                break;
        }
        
        return size;
    }
    
    public long toLong() {
        long ret = 0;
        // Integer types decode the blocks directly; other types go through the decimal text and
        // BigDecimal.longValue, which drops any fraction.
        if ((getSQLType() == 4) || (getSQLType() == 5) || (getSQLType() == 9)) {
            ret = longFromBuffer();
        }
        else {
            String str = toString();
            if (str.length() != 0) {
                ret = (long) (new BigDecimal(str)).longValue();
            }
        }
        return ret;
    }
    
    /**
     * Decodes the integral blocks into a long. Each block multiplies the total by 100, fraction
     * blocks are ignored, and blocks cut by the trailing-zero trim are restored by further factors
     * of 100. Example: bytes C2 02 (value 100) give 1, then 100.
     */
    private long longFromBuffer() {
        long ret = 0L;
        int i;
        int end;
        bufferRange vbr = getBufferRange();
        
        // A missing buffer or a null value decodes as 0.
        if (vbr == null || isNull()) {
            return 0L;
        }
        
        byte sign = sign();
        byte exponent = exponent();
        
        end = vbr.getLength() - 1;
        
        for(i = 1; i <= end; i++) {
            
            // Stop at the end marker of negative numbers
            if ( vbr.getByte(i) == endMarker) {
                break;
            }
            
            int r = 0;
            // Negative blocks decode as 100 minus the byte, positive ones as the byte minus one.
            if(sign == 0) {
                r = base - vbr.getByte(i);
            }
            else {
                r = (int) vbr.getByte(i) - 1;
            }
            // exponent counts the integral blocks still expected. Once it runs out, the remaining
            // blocks are fraction and end the loop, so 0.5, with exponent 0, decodes to 0 at once.
            if(exponent-- < 1) {
                break;
            }
            ret *= base;
            ret += r;
        }
        
        // Remaining exponent steps stand for zero blocks trimmed from the end.
        while(exponent-- > 0) {
            ret *= base;
        }
        
        // The sign is applied last, so the loop builds only the magnitude.
        if(sign == 0) {
            ret *= -1;
        }
        
        return ret;
    }
    
    
    /**
     * Builds scientific text of the form d.dddE[-]n from the blocks. The decimal exponent starts
     * at twice the block exponent minus one and drops by one when the first block has a single
     * digit. Example: C2 02 18 2E (123.45) gives "1.2345E2", and 0.5 gives "5.0E-1".
     */
    public String convertBufferToEString() {
        
        bufferRange vbr = getBufferRange();
        
        // A missing buffer reads as "0", while a null value gives null.
        if (vbr == null) {
            return "0";
        }
        
        if (isNull()) {
            return null;
        }
        
        int len = vbr.getLength();
        byte sign = sign();
        int i;
        int exponent = (exponent() << 1) - 1;
        int end = 0;
        int expsign = 0;
        
        StringBuffer retbuf = null;
        
        if(exponent < 0) {
            expsign = 1;
        }
        
        if(sign == 0) {
            end = 1;
        }
        retbuf = new StringBuffer(((len - 1) << 1) + 5 + expsign + end);
        
        if(sign == 0) {
            retbuf.append('-');
        }
        
        for(i = 1; i < len; i++) {
            
            byte b = vbr.getByte(i);
            
            // Stop at the end marker of negative numbers
            if(b == endMarker) {
                break;
            }
            
            byte digit = 0;
            if(sign == 0) {
                digit = (byte) (100 - b);
            }
            else {
                digit = (byte) (b - 1);
            }
            
            // A buffer of the header plus one zero block is the encoded zero and prints as "0".
            if(digit == 0 && len == 2) {
                // Check for zero
                return "0";
            }
            
            // Later blocks below 10 get a leading '0'; a one-digit first block gets none and
            // lowers the exponent instead.
            if(digit < 10) {
                if(i != 1) {
                    retbuf.append('0');
                }
                else {
                    exponent--;
                }
            }
            
            String dstr = Byte.toString(digit);
            
            // The point follows the first digit. When only one block exists and it has a single
            // digit, a '0' follows, so the mantissa reads like "5.0".
            if(i == 1) {
                retbuf.append(dstr.charAt(0));
                retbuf.append('.');
                if (dstr.length() == 2) {
                    retbuf.append(dstr.charAt(1));
                }
                else if (len - end == 2) {
                    retbuf.append('0');
                }
            }
            else {
                // Append all digits, dropping a final trailing zero
                retbuf.append(dstr.charAt(0));
                if (dstr.length() == 2) {
                    char next = dstr.charAt(1);
                    // Only the final block's second character is dropped, and only when it is '0',
                    // since a trailing zero adds nothing to the mantissa; earlier zeros are kept.
                    if (i != len - end - 1 || next != '0') {
                        retbuf.append(next);
                    }
                }
            }
        }
        
        // The exponent is written as an optional minus and its absolute value.
        retbuf.append('E');
        if (exponent < 0) {
            retbuf.append('-');
        }
        exponent = Math.abs(exponent);
        
        retbuf.append(Integer.toString(exponent));
        
        return retbuf.toString();
        
    }
    
    
    
    /**
     * Builds plain decimal text. exponent starts as the integer digit count, assuming every block
     * held two digits. Pure fractions get "0." plus zeros before the blocks; otherwise the point
     * is inserted after exponent characters at the end. Example: C2 02 18 2E first gives "12345",
     * then "123.45".
     */
    public String convertBufferToString() {
        
        bufferRange vbr = getBufferRange();
        
        if (vbr == null) {
            return "0";
        }
        
        if (isNull()) {
            return null;
        }
        
        int len = vbr.getLength();
        byte sign = sign();
        int exponent = (exponent() << 1);
        
        int i, end = 0;
        boolean needfract = false;
        StringBuffer retbuf = null;
        
        if(sign == 0) {
            end = 1;
        }
        
        if(exponent <= 0) {
            retbuf = new StringBuffer((len - 1 << 1) + 1 + 1 + java.lang.Math.abs(exponent) + end);
        }
        else {
            retbuf = new StringBuffer(java.lang.Math.max(exponent, len - 1 << 1) + 1 + end);
        }
        
        if(sign == 0) {
            retbuf.append('-');
        }
        
        // A non-positive exponent means no integer part: exponent -1 (one leading zero block)
        // writes "0.00" before the digits.
        if(exponent <= 0) {
            needfract = true;
            retbuf.append('0');
            retbuf.append('.');
            for(i = 0; i < java.lang.Math.abs(exponent); i++) {
                retbuf.append('0');
            }
        }
        
        for(i = 1; i < len; i++) {
            byte digit = 0;
            
            byte b = vbr.getByte(i);
            
            // Stop at the end marker of negative numbers
            if(b == endMarker) {
                break;
            }
            
            if(sign == 0) {
                digit = (byte) (100 - b);
            }
            else {
                digit = (byte) (b - 1);
            }
            
            if(digit == 0 && len == 2) {
                // Check for zero
                return "0";
            }
            
            // Blocks below 10 are padded to two digits, except a first integral block, which
            // lowers the point position instead, so 123.45 starts with "1" and not "01".
            if(digit < 10) {
                if(i == 1 && exponent > 0) {
                    exponent--;
                    if(exponent == 0) {
                        needfract = true;
                        retbuf.append('0');
                        retbuf.append('.');
                    }
                }
                else {
                    retbuf.append('0');
                }
            }
            
            String dstr = Byte.toString(digit);
            
            retbuf.append(dstr);
        }
        
        // c counts the minus sign too. Zeros are appended when trimmed zero blocks left the digits
        // shorter than the integer part, so C2 02 becomes "100", and the point goes in only if
        // fraction digits remain.
        if(exponent > 0) {
            // Position of the decimal point
            int c = exponent + end;
            
            while(c > retbuf.length()) {
                retbuf.append('0');
            }
            
            if(c != retbuf.length()) {
                needfract = true;
                retbuf.insert(c,'.');
            }
            
        }
        
        // A fraction ending in '0' loses that one character, the pad of the last two-digit block:
        // 0.5 is built as "0.50" and returned as "0.5".
        if ((needfract == true) && (retbuf.charAt(retbuf.length() - 1) == '0')) {
            retbuf.setLength(retbuf.length() - 1);
        }
        
        return retbuf.toString(); 
    }
    
    
    public String toString() {
        String ret;
        
        // The SQL type decides the text form: decimal types 2 and 3 plain, types 9, 4 and 5 as
        // integers narrowed by cast, and types 6 to 8 in E form.
        switch(getSQLType()) {
            case 2:
            case 3:
                ret = convertBufferToString();
                break;
            case 9:
                ret = Long.toString(longFromBuffer());
                break;
            case 4:
                ret = Integer.toString((int) longFromBuffer());
                break;
            case 5:
                ret = Short.toString((short) longFromBuffer());
                break;
            case 6:
            case 7:
            case 8:
                ret = convertBufferToEString();
                break;
            default:
                // For other types the text is a '#' pattern: precision minus scale marks, a point,
                // then scale marks. Precision 5 and scale 2 give "###.##", and the converted
                // digits are not used.
                convertBufferToString();
                StringBuffer formatBuf = new StringBuffer();
                int digits = getPrecision();
                int fracdigits = getScale();
                int i = 0;
                for(i = 0; i < digits - fracdigits; i++) {
                    formatBuf.append('#');
                }
                if(fracdigits > 0) {
                    formatBuf.append('.');
                    for(i = 0; i < fracdigits; i++) {
                        formatBuf.append('#');
                    }
                }
                ret = formatBuf.toString();
                break;
        }
        
        return ret;
    }
    
    public InputStream getInputStream()
    throws dbexcpException {
        String str = toString();
        
        byte buffer[] = null;
        try {
            // The text form is returned as UTF8 bytes; if the encoding is unsupported, error 75001
            // is raised.
            buffer = str.getBytes("UTF8");
        }
        catch(UnsupportedEncodingException ex) {
            throw new dbexcpException(75001, new Object[] { "UTF8" });
        }
        return new ByteArrayInputStream(buffer);
    }
    
    // Operators
    
    public void add(dtNumber op1, dtNumber op2)
    throws dbexcpException {
        // defaultCheckFlag is true and is not changed in this class, so the two-argument operators
        // pass meta as true.
        this.add(op1, op2, defaultCheckFlag);
    }
    
    public void add(dtNumber op1, dtNumber op2, boolean meta)
    throws dbexcpException {
        
        // Check for NULLs
        if ( op1.isNull() == true || op2.isNull() == true ) {
            setNull(true);
            return;
        }
        
        // The current type code is saved because fromLong and fromString with meta overwrite it;
        // it is put back at the end, so the result keeps the type it had before the call.
        int typecode = this.m_SQLType;
        if (isExact()) {
            // The long path needs both scales to be zero and either an integer type here or short
            // operands: precisions up to 17 keep the sum below 10^18, inside a long.
            if ((op1.getScale() == 0) && (op2.getScale() == 0) &&
                ((typecode == 9) || (typecode == 4) ||
                (typecode == 5) || (java.lang.Math.max(op1.getPrecision(), op2.getPrecision()) + 1 <= 18)))
            {
                long r = op1.longValue() + op2.longValue();
                this.fromLong(r, meta);
            }
            else {
                // Other exact cases add BigDecimal values built from each operand's text, then
                // reparse the sum.
                BigDecimal b1 = new BigDecimal(op1.toString());
                BigDecimal b2 = new BigDecimal(op2.toString());
                BigDecimal result = b1.add(b2);
                this.fromString(result.toString(),meta);
            }
        }
        else {
            // Inexact arithmetic uses doubles; Double.toString may give E notation such as
            // "1.0E10", which fromString accepts.
            double r = prepareValue(op1,this.m_SQLType) + prepareValue(op2,this.m_SQLType);
            this.fromString(Double.toString(r),meta);
            // fromString marks the value exact whenever no exponent appears, so exactness is
            // cleared again here.
            setExact(false);
        }
        this.m_SQLType = typecode;
    }
    
    public void subtract(dtNumber op1, dtNumber op2)
    throws dbexcpException {
        this.subtract(op1, op2, defaultCheckFlag);
    }
    
    public void subtract(dtNumber op1, dtNumber op2, boolean meta)
    throws dbexcpException {
        
        // Check for NULLs
        if ( op1.isNull() == true || op2.isNull() == true ) {
            setNull(true);
            return;
        }
        
        int typecode = this.m_SQLType;
        if (isExact()) {
            // Chooses between the long, BigDecimal and double paths in the same way as add.
            if ((op1.getScale() == 0) && (op2.getScale() == 0) &&
                ((typecode == 9) || (typecode == 4) ||
                (typecode == 5) || (java.lang.Math.max(op1.getPrecision(), op2.getPrecision()) + 1 <= 18)))
            {
                long r = op1.longValue() - op2.longValue();
                this.fromLong(r, meta);
            }
            else {
                BigDecimal b1 = new BigDecimal(op1.toString());
                BigDecimal b2 = new BigDecimal(op2.toString());
                BigDecimal result = b1.subtract(b2);
                this.fromString(result.toString(),meta);
            }
        }
        else {
            double r = prepareValue(op1, this.m_SQLType) - prepareValue(op2, this.m_SQLType);
            this.fromString(Double.toString(r), meta);
            setExact(false);
        }
        this.m_SQLType = typecode;
    }
    
    public void multiply(dtNumber op1, dtNumber op2)
    throws dbexcpException {
        this.multiply(op1, op2, defaultCheckFlag);
    }
    
    public void multiply(dtNumber op1, dtNumber op2, boolean meta)
    throws dbexcpException {
        // Check for NULLs
        if ( op1.isNull() == true || op2.isNull() == true ) {
            setNull(true);
            return;
        }
        
        int typecode = this.m_SQLType;
        if (isExact()) {
            // Operands with p1 and p2 digits have a product below 10^(p1+p2), so a precision sum
            // of at most 18 keeps the long multiply in range.
            if ((op1.getScale() == 0) && (op2.getScale() == 0) &&
                ((typecode == 9) || (typecode == 4) ||
                (typecode == 5) || op1.getPrecision() + op2.getPrecision() <= 18))
            {
                long r = op1.longValue() * op2.longValue();
                this.fromLong(r, meta);
            }
            else {
                BigDecimal b1 = new BigDecimal(op1.toString());
                BigDecimal b2 = new BigDecimal(op2.toString());
                
                BigDecimal result = b1.multiply(b2);
                this.fromString(result.toString(),meta);
            }
        }
        else {
            double r = prepareValue(op1, this.m_SQLType) * prepareValue(op2, this.m_SQLType);
            this.fromString(Double.toString(r), meta);
            setExact(false);
        }
        this.m_SQLType = typecode;
    }
    
    public void divide(dtNumber op1, dtNumber op2)
    throws dbexcpException {
        this.divide(op1, op2, defaultCheckFlag);
    }
    
    public void divide(dtNumber op1, dtNumber op2, boolean meta)
    throws dbexcpException {
        
        // Check for NULLs
        if ( op1.isNull() == true || op2.isNull() == true ) {
            setNull(true);
            return;
        }
        
        try {
            int typecode = this.m_SQLType;
            if (isExact()) {
                
                // Division stays on longs only when this result also declares scale 0; Java long
                // division truncates toward zero, so 7/2 gives 3.
                if ((getDeclaredScale() == 0) &&
                    (op1.getScale() == 0) &&
                    (op2.getScale() == 0) &&
                    ((typecode == 4) || (typecode == 9) || (typecode == 5) || op1.getPrecision() <= 18))
                {
                    long d = op2.longValue();
                    
                    // Each of the three paths checks for a zero divisor and raises 25211.
                    if(d == 0l) {
                        throw new dbexcpException(25211, "");
                    }
                    else {
                        long r = op1.longValue() / d;
                        this.fromLong(r, meta);
                    }
                }
                else {
                    BigDecimal b1 = new BigDecimal(op1.toString());
                    BigDecimal b2 = new BigDecimal(op2.toString());
                    
                    if (b2.signum() == 0) {
                        throw new dbexcpException(25211, "");
                    }
                    else {
                        // The quotient carries 64 fractional digits, rounded half down, before the
                        // reparse, which then applies the 64-digit precision limit.
                        BigDecimal result = b1.divide(b2,64,BigDecimal.ROUND_HALF_DOWN);
                        this.fromString(result.toString(),meta);
                    }
                }
            }
            else {
                double d1 = prepareValue(op1,this.m_SQLType);
                double d2 = prepareValue(op2,this.m_SQLType);
                if (d2 == 0.0) {
                    throw new dbexcpException(25211, "");
                }
                double r = d1 / d2;
                this.fromString(Double.toString(r), meta);
                setExact(false);
            }
            this.m_SQLType = typecode;
        }
        catch(ArithmeticException ex) {
            // Any ArithmeticException from the BigDecimal work is reported as 25000.
            throw new dbexcpException(25000, ex.toString());
        }
    }
    
    public void abs(dtNumber op)
    throws dbexcpException {
        byte sign = op.isNull() ? 0 : op.sign();
        // This tests op's sign. A negative or NULL op is negated, otherwise op is copied.
        if(sign == 0) {
            negate(op);
        }
        else {
            // copy moves only buffer, scale, precision and parse length, so type, declared scale
            // and exactness are set separately.
            copy(op);
            setSQLType(op.getSQLType());
            setDeclaredScale(op.getDeclaredScale());
            setExact(op.isExact());
        }
    }
    
    public void negate(dtNumber op)
    throws dbexcpException {
        
        // Check for NULLs
        if ( op.isNull() == true ) {
            setNull(true);
            return;
        }
        
        // Negation rebuilds the bytes in the shared scratch buffer under its lock.
        synchronized(scratchBuffer) {
            utilByteBuffer parseBuf = scratchBuffer;
            parseBuf.shrinkBuf(0);
            
            byte           oprsign, oprexp;
            bufferRange    oprbr;
            
            oprexp  = op.exponent();
            oprsign = op.sign();
            oprbr   = op.getBufferRange();
            
            // The end marker is skipped while copying, so only digit bytes are transformed.
            for(int i = 1; i < oprbr.getLength(); i++) {
                if(oprbr.getByte(i) != endMarker) {
                    parseBuf.append(oprbr.getByte(i));
                }
            }
            
            // Each byte b becomes 101 - b, which maps the positive form digit+1 to the negative
            // form 100-digit and back; the pair 05 goes from 6 to 95, and from 95 to 6.
            if( oprsign == 0 ) {
                for(int i = 0; i < parseBuf.getLength(); i++) {
                    byte mydigit = parseBuf.getByte(i);
                    mydigit = (byte) (base - (byte) (mydigit - 1));
                    parseBuf.setByte(i, (byte) mydigit);
                }
            }
            else {
                for(int i = 0; i < parseBuf.getLength(); i++) {
                    byte mydigit = parseBuf.getByte(i);
                    mydigit = (byte) (base - (byte) (mydigit - 1));
                    parseBuf.setByte(i, (byte) mydigit);
                }
                // Only a positive operand that turns negative gets the end marker and the negative
                // flag.
                parseBuf.append((byte) endMarker);
                setNegative();
            }
            
            // The header is rebuilt with the flipped sign and the same exponent, then inserted
            // ahead of the blocks.
            parseBuf.insert(0,encodeSignExponent(1 - oprsign,oprexp));
            setBufferRange(new bufferRange(parseBuf.getBytes()));
            
            setSQLType(op.getSQLType());
            setPrecision(op.getPrecision());
            setScale(op.getScale());
            setDeclaredScale(op.getDeclaredScale());
            setExact(op.isExact());
        }
    }
    
    public int getCharactersConsumedInParse() {
        // Length of the untrimmed string from the first fromString on this object, or the count
        // taken by copy; 0 if neither ran.
        return charactersConsumed;
    }
    
    // Type conversion methods
    
    public byte byteValue() {
        // The text form is parsed as a BigDecimal, narrowed to int, then cast to byte, which keeps
        // the low eight bits.
        String str = toString();
        if (str.length() == 0) {
            str = "0";
        }
        
        return (byte) ((new BigDecimal(str)).intValue());
    }
    
    public short shortValue()
    throws dbexcpException {
        // The long value is cast, so values outside the short range wrap.
        return (short) toLong();
    }
    
    public int intValue() {
        return (int) toLong();
    }
    
    public long longValue() {
        return toLong();
    }
    
    public float floatValue()
    throws dbexcpException {
        try {
            String str = toString();
            // Parsing accepts both the plain and the E text that toString produces; a failure
            // raises 78003.
            Float newfFloat = Float.valueOf(str);
            return newfFloat.floatValue();
        }
        catch(NumberFormatException ex) {
            throw new dbexcpException(78003, toString());
        }
    }
    
    public double doubleValue()
    throws dbexcpException {
        try {
            String str = toString();
            Double newDouble = Double.valueOf(str);
            return (double) newDouble.doubleValue();
        }
        catch(NumberFormatException ex) {
            throw new dbexcpException(78003, toString());
        }
    }
    
    public BigDecimal bigDecimalValue() throws dbexcpException {
        try {
            // The BigDecimal is built from toString, so the SQL type decides which text is parsed.
            return new BigDecimal(toString());
        }
        catch(NumberFormatException ex) {
            throw new dbexcpException(78003, toString());
        }
    }
    
    public BigInteger bigIntegerValue() throws dbexcpException {
        BigDecimal value = null;
        try {
            value = new BigDecimal(toString());
        }
        catch(NumberFormatException ex) {
            throw new dbexcpException(78003, toString());
        }
        // toBigInteger drops any fractional part.
        return value.toBigInteger();
    }
    
    // Gets the superbase of numeric objects
    public int getBaseType() {
        return 1;
    }
    
    // Copies an implementation into this class from another object.
    public void copy(dtNumber d)
    throws dbexcpException {
        // The bufferRange object is handed over as it is, not re-encoded; SQL type and exactness
        // are left unchanged.
        setBufferRange(d.getBufferRange());
        setScale(d.getScale());
        setPrecision(d.getPrecision());
        charactersConsumed = d.charactersConsumed;
    }
    
    // Determines the minimum value of the two objects
    public dtNumber min(dtNumber that)
    throws dbexcpException {
        dtNumber ret = this;
        int result = this.compareTo(that);
        
        // On a tie, min returns that rather than this.
        if(result >= 0) {
            ret = that;
        }
        
        return ret;
    }
    
    // Determines the maximum value of the two objects
    public dtNumber max(dtNumber that)
    throws dbexcpException {
        dtNumber ret = this;
        int result = this.compareTo(that);
        
        // On a tie, max also returns that.
        if(result <= 0) {
            ret = that;
        }
        
        return ret;
    }
    
    /*
     Returns the base-100 exponent.
     The highest bit of the first byte is the sign [1 = positive, 0 = negative].
     The low 7 bits hold the exponent + 64, complemented for negative numbers.
     */
    
    byte exponent() {
        
        // Example: header 0xC2 is positive, and 0xC2 & 0x7F is 66, giving exponent 2. The negative
        // header 0x3E complements to 65, giving exponent 1.
        byte sign = sign();
        byte val = getBufferRange().getByte(0);
        
        /* Mask the sign bit */
        
        if(sign == 0) {
            // Undo the complement of negative numbers
            val = (byte) (~val & 0x7F);
        }
        else {
            val = (byte) (val & 0x7F);
        }
        
        // Remove the bias
        val = (byte) (val - 64);
        return val;
    }
    
    byte sign() {
        
        bufferRange vbr = getBufferRange();
        byte bval = vbr.getByte(0);
        
        // After bufferRange.fixByte, the header's top bit gives 1 for positive and 0 for negative.
        bval = (byte) (bufferRange.fixByte(bval) >> 7);
        return bval;
    }
    
    static byte encodeSignExponent(int sign_bit, int exp) {
        byte ret;
        
        // Positive: the sign bit 0x80 is or-ed with exp + 64, so exponent 2 gives 0xC2. Negative:
        // the low byte of exp + 192 is complemented, so exponent 1 gives 0x3E, which exponent()
        // decodes back to 1.
        ret = (byte) (sign_bit << 7);
        
        if(sign_bit == 0) {
            // Negative numbers store the complement of the biased exponent
            int tmp = exp + 128 + 64;
            
            exp = (byte) ~((byte) tmp);
        }
        else {
            
            // Positive numbers store the biased exponent
            exp = exp + 64;
        }
        
        ret = (byte) (ret | exp);
        return ret;
    }
    
    // Calculation meta factories
    
    public static dtNumber genAddMeta(dtNumber op1, dtNumber op2) {
        
        // Add result scale is max of either operand
        int makeScale = java.lang.Math.max(op1.getScale(), op2.getScale());
        
        // Digits = largest integral digit count + scale + 1 for a carry
        int digits = java.lang.Math.min(java.lang.Math.max(op1.getPrecision() - op1.getScale(), op2.getPrecision() - op2.getScale()) + makeScale + 1,64);
        
        // Create an empty numeric object of required type info
        dtNumber result = new dtNumber(makeScale,digits);
        // Example: NUMERIC(5,2) plus NUMERIC(3,0) gives scale 2 and precision max(3,3) + 2 + 1 =
        // 6, capped at 64; the declared scale is set to match.
        result.setDeclaredScale(makeScale);
        
        calculateResultantType(result,op1,op2);
        
        return result;
    }
    
    public static dtNumber genSubMeta(dtNumber op1, dtNumber op2) {
        
        // Sub is the same as Add
        return genAddMeta(op1,op2);
    }
    
    public static dtNumber genMulMeta(dtNumber op1, dtNumber op2) {
        
        // Mul result scale is sum of additive scales
        int makeScale = java.lang.Math.min(op1.getScale() + op2.getScale(),64);
        
        // Digits = sum of the operand precisions
        int digits;
        // Two type-4 operands get precision 19; other pairs add their precisions, so (5,2) times
        // (3,1) gives precision 8 and scale 3.
        if (op1.getSQLType() == 4 &&
            op2.getSQLType() == 4)
        {
            digits = 19;
        }
        else {
            digits = op1.getPrecision() + op2.getPrecision();
        }
        
        digits = java.lang.Math.min(digits, 64);
        
        // Create an empty numeric object of required type info
        dtNumber result = new dtNumber(makeScale,digits);
        result.setDeclaredScale(makeScale);
        
        calculateResultantType(result,op1,op2);
        
        return result;
    }
    
    public static dtNumber genDivMeta(dtNumber op1, dtNumber op2) {
        
        // Max number of digits is divident + divisor
        int digits = java.lang.Math.min(op1.getPrecision() + op2.getPrecision(),64);
        
        // The scale is directly based on the possible digits of precision
        int makeScale = digits;
        
        // When both operands are exact with scale 0, the result is integral: scale 0, the
        // dividend's precision and the dividend's type. Otherwise the scale equals the capped
        // precision sum, so precisions 5 and 3 give precision 8 and scale 8.
        if (op1.isExact() && op2.isExact() && op1.getScale() == 0 && op2.getScale() == 0) {
            makeScale = 0;
            digits = op1.getPrecision();
        }
        
        // Create an empty numeric object of required type info
        dtNumber result = new dtNumber(makeScale,digits);
        result.setDeclaredScale(makeScale);
        if (makeScale == 0) {
            result.setExact(true);
            result.setSQLType(op1.getSQLType());
        }
        else {
            calculateResultantType(result,op1,op2);
        }
        
        return result;
    }
    
    static public void calculateResultantType(dtNumber result, dtNumber op1, dtNumber op2) {
        
        // The result is exact only when both operands are.
        result.setExact(op1.isExact() && op2.isExact());
        
        // Determine new resultant type based on types of op1 and op2
        int resultSQLType = resultTypeTable[op1.getSQLType()][op2.getSQLType()];
        // The type is looked up with op1's type as row and op2's as column, so two type-4 operands
        // give 9, and type 4 with type 9 gives 2.
        result.setSQLType(resultSQLType);
    }
    
    // Returns the operand's value as a double for inexact arithmetic.
    
    public final double prepareValue(dtNumber op, int sqltype)
    throws dbexcpException {
        // sqltype is not used; the value comes from doubleValue, which parses toString.
        double ret = op.doubleValue();
        return ret;
    }
    
    public Object getValue()
    throws dbexcpException {
        
        if(isNull() == true) {
            return null;
        }
        
        Object retval = null;
        BigDecimal ret;
        
        // Type codes map to Java objects: 2 and 3 to BigDecimal, 5 to Short, 4 to Integer, 9 to
        // Long, 7 to Float, 6 and 8 to Double. Any other type yields null.
        switch(m_SQLType) {
            case 2:
            case 3: {
                ret = bigDecimalValue();
                // The decimal is cut, not rounded, to this object's scale: with scale 1, 2.57
                // becomes 2.5.
                ret = ret.setScale(this.getScale(), BigDecimal.ROUND_DOWN);
                retval = (Object) ret;
                break;
            }
            case 5: {
                retval = new Short(shortValue());
                break;
            }
            case 4: {
                retval = new Integer(intValue());
                break;
            }
            case 9: {
                retval = new Long(longValue());
                break;
            }
            case 7: {
                String str = toString();
                retval = Float.valueOf(str);
                break;
            }
            case 6:
            case 8: {
                String str = toString();
                retval = Double.valueOf(str);
                break;
            }
            default :
                retval = null;
        }
        return retval;
    }
    
    // Returns the number cut to the given precision, or null if it already fits
    public String truncateExcessPrecision(int prec)
    throws dbexcpException {
        String ret = null;
        // len counts digit bytes, leaving out the header and a negative value's end marker.
        int len = getBufferRange().getLength() - 1;
        // If negative shift by one
        if (sign() == 0) {
            len--;
        }
        
        // Only more than prec/2 blocks can exceed prec digits; with prec 64 that means 33 blocks
        // or more.
        if ((len << 1) > prec) {
            String convertstr = convertBufferToEString();
            int start = 0;
            if (convertstr.charAt(0) == '-') {
                start = 0 + 1;
            }
            // Keeps an optional '-', the first digit, the point and prec-1 further digits, then
            // reattaches the exponent, dropping the rest without rounding. If nothing was cut,
            // null is returned.
            ret = new StringBuffer().append(convertstr.substring(0,start + prec + 1)).append(convertstr.substring(convertstr.indexOf('E'),convertstr.length())).toString();
            if (ret.length() != convertstr.length()) {
            }
            else {
                ret = null;
            }
        }
        return ret;
    }
    
    // Prepare a NUMERIC(x,y) for storage into the database based on the declared scale
    public dtNumber truncateExcessScaleAndEnforcePrecision(int type, int digits, int scale, boolean isPK)
    throws dbexcpException {
        
        dtNumber ret = this;
        String numstr = null;
        // vlen counts digit bytes, and numlen allows two digits per byte, an upper bound on the
        // digit count.
        int vlen = getBufferRange().getLength();
        int leadsign = 0;
        int numlen = 0;
        
        /* Get current size of buffer */
        if (sign() == 0) {
            vlen -= 2;
            numlen = vlen << 1;
            leadsign = 1;
        }
        else {
            vlen -= 1;
            numlen = vlen << 1;
        }
        
        // The text is built only when the value might have too many digits or more scale than
        // declared; otherwise this object is returned unchanged.
        if (numlen >= digits || getScale() > scale) {
            numstr = convertBufferToString();
        }
        
        if (numstr != null) {
            int intdigit = numstr.length();
            
            int fraclen = 0;
            boolean didtrunc = false;
            
            // Truncate the fractional part to the declared scale
            int startfrac = numstr.indexOf('.');
            if (startfrac != -1) {
                // If declared scale is 0 then drop any fractional part
                if (scale == 0) {
                    numstr = numstr.substring(0,startfrac);
                    intdigit = numstr.length();
                    fraclen = 0;
                    didtrunc = true;
                }
                else {
                    fraclen = numstr.length() - 1 - startfrac;
                    if (fraclen > scale) {
                        // Extra fraction digits are dropped without rounding: 1.239 with scale 2
                        // becomes "1.23".
                        numstr = numstr.substring(0,startfrac + scale + 1);
                        fraclen = scale;
                        didtrunc = true;
                    }
                    intdigit = numstr.length() - 1;
                }
            }
            
            // Now adjust for digits if needed
            intdigit -= leadsign;
            
            if (didtrunc) {
                // Reset number using string
                ret = new dtNumber(numstr);
            }
            
            // mintegrals is the integer digit count, including the "0" of values like 0.5;
            // maxintegrals is what NUMERIC(digits,scale) allows.
            int mintegrals = intdigit - fraclen;
            
            // 0.99999999 value for numeric(1,0) is not valid and
            // is fine for any other numeric(x,y)
            int maxintegrals = (digits - scale);
            // Primary-key values skip these checks, and so does a zero integer part when no
            // integer digits are declared.
            if ((maxintegrals == 0 && mintegrals == 1 && ret.intValue() == 0) == false && isPK == false) {
                if (mintegrals > maxintegrals) {
                    throw new dbexcpException(25203, ret.toString());
                }
                else if (mintegrals == maxintegrals) {
                    // Do these specific checks dependant on type we're putting this into
                    switch(type) {
                        // With exactly the maximum integer digits, the value is also checked
                        // against the column's binary type: 5 against the short range, 4 the int
                        // range, 9 the long range via BigDecimal.
                        case 5:
                            double valueDouble = ret.doubleValue();
                            if (valueDouble > (double) Short.MAX_VALUE || valueDouble < (double) Short.MIN_VALUE) {
                                throw new dbexcpException(25203, ret.toString());
                            }
                            break;
                        case 4:
                            double valueDouble2 = ret.doubleValue();
                            if (valueDouble2 > (double) Integer.MAX_VALUE || valueDouble2 < (double) Integer.MIN_VALUE) {
                                throw new dbexcpException(25203, ret.toString());
                            }
                            break;
                        case 9:
                            // numstr is the possibly truncated text, so the long bounds are
                            // compared exactly rather than through a double.
                            BigDecimal valueBigDecimal = new BigDecimal(numstr);
                            BigDecimal maxValue = new BigDecimal(new Long(Long.MAX_VALUE).toString());
                            BigDecimal minValue = new BigDecimal(new Long(Long.MIN_VALUE).toString());
                            // Value must lie within the long range
                            if ((valueBigDecimal.compareTo(maxValue) <= 0) && (valueBigDecimal.compareTo(minValue) >= 0)) {
                                break;
                            }
                            else {
                                throw new dbexcpException(25203, numstr);
                            }
                    }
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Passed as meta by the two-argument operators.
     */
    static private boolean     defaultCheckFlag = true;
    // Buffer used to handle parsed number
    static private utilByteBuffer scratchBuffer = new utilByteBuffer();
    // Length of the string first parsed into this number
    private int                   charactersConsumed = 0;
    // Base of the digit encoding
    static private final int              base = 100;
    // End marker after the digits of negative numbers
    static private final int              endMarker = 102;
    // Plus sign
    static private final char             plusSign = '+';
    /**
     * Exponent used for zero; with the +64 bias a positive zero's header becomes 0x80.
     */
    static private final int              zeroExponentByte = -64;
    
    // Result SQL type, indexed by the SQL types of the two operands
    static int resultTypeTable [][] =
    {
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 0, 0, 2, 3, 2, 2, 6, 7, 8, 2 },
        { 0, 0, 3, 3, 3, 3, 6, 7, 8, 2 },
        { 0, 0, 2, 3, 9, 9, 6, 7, 8, 2 },
        { 0, 0, 2, 3, 9, 4, 6, 7, 8, 2 },
        { 0, 0, 6, 6, 6, 6, 6, 8, 8, 6 },
        { 0, 0, 7, 7, 7, 7, 8, 7, 8, 7 },
        { 0, 0, 8, 8, 8, 8, 8, 8, 8, 8 },
        { 0, 0, 2, 3, 2, 2, 6, 7, 8, 2 },
    };
    
    
    // Parses an exponent, allowing a leading plus sign
    private static int parseSignedInt(String numstr) {
        
        // A leading '+' is removed before Integer.parseInt. Null or empty text makes parseInt
        // throw NumberFormatException, which fromString reports as 78003.
        if((numstr != null) && (numstr.length() > 0) && (numstr.charAt(0) == '+')) {
            return Integer.parseInt(numstr.substring(1));
        }
        
        return Integer.parseInt(numstr);
    }
    
    // Moves the decimal point of a mantissa by the given exponent
    private String shiftDecimalPoint(String fnprnstr, int exponent) {
        
        // Works on text only: the mantissa's digits are kept, and either zeros are appended, the
        // point moves among the digits, or "0." plus zeros is prefixed.
        StringBuffer buf = new StringBuffer();
        int decpoint, leadpos;
        
        decpoint = fnprnstr.indexOf('.');
        if(decpoint == -1) {
            // Without a point, "12" with exponent 3 gives "12000", "12345" with -2 gives "123.45",
            // and "5" with -3 gives "0.005".
            if(exponent >= 0) {
                buf.append(fnprnstr);
                for(int i = 0; i < exponent; i++) {
                    buf.append("0");
                }
            }
            else {
                exponent = exponent * -1;
                if(fnprnstr.length() > exponent) {
                    buf.append(fnprnstr);
                    buf.insert(fnprnstr.length() - exponent,".");
                }
                else {
                    buf.append("0.");
                    for(int i = 0; i < exponent - fnprnstr.length(); i++) {
                        buf.append("0");
                    }
                    buf.append(fnprnstr);
                }
            }
        }
        else {
            
            if(exponent == 0) {
                return fnprnstr;
            }
            
            // Determine position of decimal
            
            leadpos = (decpoint - fnprnstr.length() + 1) + exponent;
            
            // leadpos is the exponent minus the fraction length. A negative value means the point
            // lands inside or before the digits; otherwise zeros are appended. Example: "1.234"
            // with exponent 1 gives leadpos -2, so "1234" gets a point two places from the end:
            // "12.34".
            if(leadpos < 0) {
                // Move to the left
                
                leadpos = leadpos * -1;
                
                // When the shift reaches past the first digit, the result is "0." plus zeros:
                // "12.3" with -3 gives leadpos 4 and "0.0123".
                if(leadpos < fnprnstr.length() - 1) {
                    buf.append(fnprnstr.substring(0,decpoint));
                    buf.append(fnprnstr.substring(decpoint + 1,fnprnstr.length()));
                    buf.insert(buf.length() - leadpos,".");
                }
                else {
                    // Introduce more zeroes to the right of the decimal point.
                    buf.append("0.");
                    for(int i = 0; i < leadpos - (fnprnstr.length() - 1); i++) {
                        buf.append("0");
                    }
                    buf.append(fnprnstr.substring(0,decpoint));
                    buf.append(fnprnstr.substring(decpoint + 1,fnprnstr.length()));
                }
            }
            else {
                // Move to the right, padding with zeroes
                int i;
                // Example: "1.5" with exponent 2 has leadpos 1, so "15" plus one zero gives "150".
                buf.append(fnprnstr.substring(0,decpoint));
                buf.append(fnprnstr.substring(decpoint + 1,fnprnstr.length()));
                for(i = 0; i < leadpos; i++) {
                    buf.append("0");
                }
            }
        }
        
        return buf.toString();
    }
    
}
