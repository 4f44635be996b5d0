package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Stores the value in one byte: 1 is true, 2 is false, and the zero byte from a fresh buffer also
 * reads as false.
 */
public class dtBoolean
    extends dtBase
    implements parseConstants, dtConstants {

    private int charactersConsumedInParse = 0;

    private static String unknownLabel      = "UNKNOWN";

    public dtBoolean() throws dbexcpException {

        // this will give us false
        setBufferRange(new bufferRange(new byte[1]));

    }

    public dtBoolean(String string) throws dbexcpException {

        // NULL is matched in the English locale, while TRUE and FALSE below use the default
        // locale, so results can differ under locales with special case rules.
        if (string == null ||
                string.toUpperCase(Locale.ENGLISH).compareTo("NULL") == 0)
            setNull(true);
        else {

            // parse the string
            boolean tf = false;
            if (string.toUpperCase().compareTo("TRUE") == 0)
                tf = true;
            else if (string.toUpperCase().compareTo("FALSE") == 0)
                tf = false;
            else
                throw new dbexcpException(25005, string);

            // this will give us false
            setBufferRange(new bufferRange(new byte[1]));
            setBooleanValue(tf);
        }

    }

    public dtBoolean(int initializeState) throws dbexcpException {
        // State 3 gives a null value on the shared null range; 1 gives true and any other value
        // gives false.
        if (initializeState == 3) {

            setBufferRange(bufferRange.getNullBufferRange());
        }
        else {

            // this will give us false
            setBufferRange(new bufferRange(new byte[1]));

            // set the value to TRUE
            if (initializeState == 1)
                setBooleanValue(true);
        }
    }

    public int getBaseType() {
        return 3;
    }

    public boolean getBooleanValue() {
        // true is stored as 1; any other byte value is false.
        return (getBufferRange().getByte(0) == 1);

    } // getBooleanValue()

    public int getCharactersConsumedInParse() {
        return charactersConsumedInParse;
    }

    public int getDisplaySize() {
        // Sized for the longest label, UNKNOWN, 7 characters, which also covers TRUE and FALSE.
        return unknownLabel.length();
    }

    public static dtBoolean parseBoolean(
        char[] array, int offset, boolean endOfString) throws dbexcpException {

        StringBuffer holder = new StringBuffer();
        int charactersIncluded = 0;

        dtBoolean returnValue = null;

        // check to see if term is "NULL"
        if ((array.length - offset) == 4) {

            String testString = new String(array, offset, 4);

            if (testString.toUpperCase().compareTo("NULL") == 0) {

                // NULL value for Boolean is NULL
                dtBoolean bVal = new dtBoolean();

                bVal.setNull(true);

                bVal.charactersConsumedInParse = 4;

                return bVal;

            }

        }

        // scan for valid characters
        int index = offset;
        // Takes the whole run of letters, so TRUEX is rejected rather than read as TRUE followed
        // by X.
        while (index < array.length &&
                isAsciiLetter(array[index])) {
            holder.append(array[index]);
            index++;
            charactersIncluded++;
        	}

        if (holder.length() > 0) {
            String temp = holder.toString().toUpperCase();
            boolean verified = (temp.compareTo("TRUE") == 0) ||
                (temp.compareTo("FALSE") == 0);

            if (verified) {
                // With endOfString set, the word must span the rest of the array after offset.
                if (! endOfString ||
                        (temp.length() == array.length - offset)) {
                    returnValue = new dtBoolean(temp);
                    returnValue.setSQLType(16);
                    returnValue.setPrecision(1);
                    returnValue.charactersConsumedInParse = charactersIncluded;

                }
            }
        }
        return returnValue;
    }

    public void setBooleanValue(boolean bool) {

        // get bufferRange; put byte converting boolean to (byte)1 or (byte)2
        getBufferRange().putByte(0, (byte)(bool ? 1 : 2));

        // valid value
        getBufferRange().setNull(false);

    } // setBooleanValue(boolean)

    public String toString() {

        Object obj = null;
        if (isNull())
            return "NULL";

        // return boolean value as string
        if (getBooleanValue())
            return "TRUE";

        else
            return "FALSE";
    }

    public Object getValue() throws dbexcpException {
        // The this check can never be true; only isNull decides between null and a Boolean.
        return null == this
            ? (Object) null
            :(isNull()
              ? (Object) null
              : new Boolean(getBooleanValue()));
    }

    public InputStream getInputStream() throws dbexcpException {
        Object obj = null;

        String str = toString();
        byte[] b =null;
        try {
          b =str.getBytes("UTF8");
        } catch (UnsupportedEncodingException ex) {
          throw new dbexcpException(75001,
                                    new Object[] {"UTF8"});
        }

        InputStream in = (InputStream) new ByteArrayInputStream(b);

        return in;
    }

    // helper routines

    /** Returns true if the character is an ASCII letter (A-Z or a-z).
     */
    private static boolean isAsciiLetter(char ch) {

        return (('a' <= ch && ch <= 'z') ||
                ('A' <= ch && ch <= 'Z'));
    }
}
