package com.taldevex.dt;

import java.sql.Types;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**
 * The dtString class is a subclass of dtBase used to define all the
 * SQL string datatype.
 * The string datatype is internally implemented using either collator
 * or non-collator format.
 */
public class dtString extends dtBase
{
    /**
     * Create a dtString object.
     */
    public dtString()
    {
    }
    /**
     * Create a dtString object.
     */
    public dtString(String v) throws dbexcpException
    {
        // A null argument leaves the value marked SQL NULL with no buffer set.
        if (v == null)
        {
            setNull(true);
        } 
        else {
            this.fromString(v);
        }
    }
    /**
     * Init dtString from a string.
     */
    public void fromString(String s)
    {
        try 
        {
            // The buffer holds UTF-8 bytes, so its byte length can exceed the character count
            // stored as precision.
            bufferRange r = new bufferRange(s.getBytes("UTF8"), 0);
            setBufferRange(r);
            setPrecision(s.length());
        }
        catch (Exception e)
        {
            // An encoding failure is only printed, leaving the buffer and precision unchanged.
            e.printStackTrace();
        }
    }
    /**
     * Adjusts the data and precision to those of the given string type.
     * Returns false if the data does not fit into the new precision.
     */
    public boolean adjustDataAndPrecisionTo(dtString l) throws dbexcpException 
    {
        // Delta is computed from the old content before precision is replaced; positive means room
        // to pad, negative means the data is too long.
        int delta = l.getPrecision() - toString().length();
        setPrecision(l.getPrecision());

        // CHAR targets are blank-padded up to the target precision, e.g. "ab" into CHAR(5) gains
        // three spaces.
        if ((l.getSQLType() == Types.CHAR) && (delta > 0))
        {
            // Appending
            String s = bufferRange.padStringWithWhiteSpace(getBufferRange().convertToString(), delta);
            // Building a new buffer range would otherwise lose the null flag, so it is saved and
            // restored around the swap.
            boolean isNull = this.isNull();
            setBufferRange(new bufferRange(s));
            this.setNull(isNull);
        } 
        else if ((l.getSQLType() == Types.VARCHAR) || (delta < 0))
        {
            // Truncating
            // See if we can get rid of trailing blanks
            int lowerLimit = (l.getSQLType() == Types.VARCHAR) ? 0: getPrecision();

            // The lower limit decides how far blanks may be stripped: all of them for VARCHAR,
            // only those beyond the new precision for CHAR.
            StringBuffer sb = new StringBuffer(getBufferRange().convertToString());
            
            int length = sb.length();
            int ctTrailingBlanks = 0;
            while ((length > lowerLimit) && (sb.charAt(length - 1) == ' '))
            {
                length--;
                ctTrailingBlanks++;
            }

            // Once trailing blanks are ignored, any remaining overflow means real data would be
            // lost, so the value does not fit.
            if (length > getPrecision()) 
            {
                return false;
            }

            // Cut off trailing blanks
            if (ctTrailingBlanks > 0) 
            {
                // Only the blank count is cut from the byte length; each blank is one byte in
                // UTF-8.
                getBufferRange().setLength(getBufferRange().getLength() - ctTrailingBlanks);
            }
        }
        return true;
    }
    /**
     * Retrieve the base type of the datatype.
     */
    public int getBaseType()
    {
        return DT_BASE_STRING;
    }
    /**
     * Retrieve the print size of the datatype.
     */
    public int getDisplaySize() 
    {
        return getPrecision();
    }
    /**
     * Compares the data represented by the calling object to another dtString object
     * data.
     */
    public final int compareTo(Object obj) throws dbexcpException 
    {
        // Compare based on collator
        if (getBufferRange().getCollator() == null) 
        {
            // Without a collator, the shorter string is blank-padded before a plain character
            // comparison, so trailing blanks do not affect equality.
            String a = this.toString();
            String b = ((dtString)obj).toString();

            // Compare us
            int delta = a.length() - b.length();

            if (delta < 0) 
            {
                // us smaller than them
                a = bufferRange.padStringWithWhiteSpace(a, delta);
            } 
            else if (delta > 0) 
            {
                // us larger than them
                b = bufferRange.padStringWithWhiteSpace(b, delta);
            }
            return a.compareTo(b);
        } 
        else 
        {
            // use the collator
            return getBufferRange().compareTo(((dtString)obj).getBufferRange());
        }
    }
    public dtDateTime toTimestamp() throws dbexcpException
    {
        // Surrounding blanks, such as CHAR padding, are trimmed before parsing.
        char [] buf = getBufferRange().convertToString().trim().toCharArray();
        return dtDateTime.parseTimestamp(buf, 0);
    }

    public dtDateTime toTime() throws dbexcpException
    {
        char [] buf = getBufferRange().convertToString().trim().toCharArray();
        return dtDateTime.parseTime(buf, 0);
    }

    public dtDateTime toDate() throws dbexcpException
    {
        char [] buf = getBufferRange().convertToString().trim().toCharArray();
        return dtDateTime.parseDate(buf, 0);
    }
    public String toString()
    {
        String s = null;
        try
        {
            // A conversion failure is printed and null is returned.
            s = getBufferRange().convertToString();
        }
        catch (dbexcpException e)
        {
            e.printStackTrace();
        }
        return s;
    }
}
