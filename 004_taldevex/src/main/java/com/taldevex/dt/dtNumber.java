package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.util.utilByteBuffer;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
* The <CODE>dtNumber</CODE> type represents integer, decimal and
* floating point values.
*
* <p>The value is stored in a bufferRange.  The first byte holds the sign
* in its high-order bit (1 for positive, 0 for negative) and the base 100
* exponent plus 64 in the low 7 bits, complemented for negative numbers.
* Each following byte holds one base 100 digit, stored as the digit plus one
* for positive numbers and as 100 minus the digit for negative numbers.
* Negative numbers end with the terminator byte 102.
*/

public class dtNumber extends dtBase implements sqlDataTypeConstants
{
  private int m_CharsConsumed = 0;
  private static boolean bDefaultResetMeta = true;

  /** Radix: the base of the stored digits.  */
  private static final int  RADIX = 100;

  /** Terminator that indicates the end of a negative number.  */
  private static final int  NEGATIVE_TERMINATOR = RADIX + 2;

  /** Character value for to represent a plus sign.  */
  private static final char PLUS_SIGN = '+';

  /** Exponent for zero value number.  */
  private static final int EXPONENT_FOR_ZERO = -64;

  /** Result type matrix to determine the result type for numeric operation:
      the wider type; BIGINT (50) is row and column 9. */
  private static int[][] m_ResultTypeMatrix = {
                             {0, 0, 0, 0, 0, 0, 0, 0},
                             {0, 0, 0, 0, 0, 0, 0, 0},
                             {0, 0, 2, 3, 2, 2, 6, 7, 8, 2},
                             {0, 0, 3, 3, 3, 3, 6, 7, 8, 3},
                             {0, 0, 2, 3, 4, 4, 6, 7, 8, 50},
                             {0, 0, 2, 3, 4, 5, 6, 7, 8, 50},
                             {0, 0, 6, 6, 6, 6, 6, 6, 6, 6},
                             {0, 0, 7, 7, 7, 7, 6, 7, 8, 7},
                             {0, 0, 8, 8, 8, 8, 6, 8, 8, 8},
                             {0, 0, 2, 3, 50, 50, 6, 7, 8, 50}
                             };
  /**
  * Creates a number object.
  * @param iValue  int value
  * @exception dbexcpException when error occurs during instantiation
  */
  public dtNumber(int iValue) throws dbexcpException
  {
    fromInt(iValue,true);
  }

  /**
  * Creates a number object.
  * @param sValue  Value as a string value
  * @exception dbexcpException when error occurs during instantiation
  */
  public dtNumber(String sValue) throws dbexcpException
  {
    fromString(sValue,true);
  }

  /**
  * Creates a number object.
  * Meta data is <b>NOT</b> set implicility.
  */
  public dtNumber()
  {
    setExact(false);
  }

  /**
  * Creates a number object.  No validations to ensure
  * that the scale is less than the precision. Internal use only.
  * Mostly used for the result type determination for arithmetic operations.
  * @param iScale  scale of the number
  * @param iPrecision  precision of the number
  */
  public dtNumber(int iScale, int iPrecision)
  {
    setScale(iScale);
    setPrecision(iPrecision);
  }

  /**
  * Parse a value directly from an array of characters at the given offset.
  * @param chars  array of characters
  * @param offset  offset into the array to start working
  * @return a newly constructed dtNumber
  * @exception dbexcpException when error occurs in parsing
  */
  public static dtNumber parseNumeric(char[] chars,int offset)
                                    throws dbexcpException
  {
    dtNumber numResult = null;
    StringBuffer sbTemp = new StringBuffer();

    /* Treat null as a special case - there are no trailing characters. */
    if ((chars.length-offset) == 4 &&
        new String(chars,offset,4).toUpperCase().compareTo("NULL") == 0)
    {
      numResult = new dtNumber();
      numResult.setNull(true);
      return numResult;
    }

    /* Append digits, decimal point, sign, and exponent.  */
    char ch = chars[offset];
    if (isValidPrefixDigit(ch))
    {
      sbTemp.append(ch);
      for (int i=offset+1; i<chars.length; i++)
      {
        ch = chars[i];

        // A sign is taken inside the number only directly after 'e' or 'E', as in an exponent like
        // 1e-3. The first character that cannot belong to a number ends the scan.
        if (isDigit(ch) ||
            isValidNonDigit(ch) ||
            (i>0 && (chars[i-1] == 'e' || chars[i-1] == 'E') &&
             (ch == '-' || ch == '+')))
        {
          sbTemp.append(ch);
        }
        else
        {
          break;
        }
      }
    }

    /* Construct a number from the resulting string.  */
    try
    {
      if (sbTemp.length() > 0)
      {
        // A lone '.', '+' or '-' is not a number. The exception is swallowed, and the method
        // returns null.
        if (sbTemp.length() == 1 && !isDigit(sbTemp.charAt(0)))
        {
          throw new NumberFormatException();
        }

        String sTemp = sbTemp.toString();
        numResult = new dtNumber(sTemp);
      }

    }
    catch (NumberFormatException excp)
    {
    }

    // This is null when the text does not begin like a number, or when construction raises
    // NumberFormatException.
    return numResult;
  }

  /**
  * Checks if character represents a digit.
  * @param ch  character to check
  * @return true if a digit
  */
  public static boolean isDigit(char ch)
  {
    return (ch >= '0' && ch <= '9') ? true : false;
  }

  /**
  * Checks if character is a valid digit in numeric datatype.
  * @param ch  character to check
  * @return true if a any valid nondigit
  */
  public static boolean isValidNonDigit(char ch)
  {
    return (!(ch >= '0' && ch <= '9') && (ch == '.' || ch == 'e' || ch == 'E'))
      ? true
      : false;
  }

  /**
  * Checks if character is a valid prefix digit in numeric datatype.
  * @param ch  character to check
  * @return true if a any valid prefix digit
  */
  public static boolean isValidPrefixDigit(char ch)
  {
    return (isDigit(ch) || ch == '.' || ch == '+' || ch == '-') ? true : false;
  }

  /**
  * Creates a number object from the given string of digits.
  * @param sString  input string of digits
  * @param bSetMetaData whether to set meta data
  * @exception dbexcpException  if a parser error occurs
  */
  public void fromString(String sString,boolean bSetMetaData)
                                    throws dbexcpException
  {
    String sOriginal = sString;

    try
    {
      int iDecPosition;
      int iNegate = 0;
      int iPrecision = 0;
      int iScale = 0;
      int iStart = 0;
      int iEnd = 0;
      int iPadEnd = 0;
      int iExponent;
      int iTempE;

      /* Handle the null case with no trailing or preceding content.  */
      if (sString == null)
      {
        setNull(true);
        return;
      }

      /* Number of characters consumed.  */
      m_CharsConsumed = sString.length();
      // The count is taken before trimming, so it includes surrounding blanks.
      sString = sString.trim().toLowerCase();

      /* No scientific exponent unless one is given.  */
      iExponent = 0;

      /* Negative number so negate.  */
      if (sString.charAt(0) == '-')
      {
        iNegate = 1;
      }

      /* Skip a leading sign.  */
      int iSignOffset = 0;
      if (sString.charAt(0) == '-' || sString.charAt(0) == '+')
      {
        iSignOffset = 1;
      }

      /* Get the exponent value if it exists (a value other than -1).  */
      iTempE = sString.indexOf('e');
      if (iTempE != -1)
      {
        // With an exponent the mantissa is shifted by BigDecimal, so "1.5e2" becomes "150". From
        // this point on, the rest of the method only sees plain decimal digits. The sign was
        // removed first, so iNegate alone carries it.
        iExponent = parseInt(sString.substring(iTempE + 1));
        /* modify the original string by moving the decimal point */
        sString = new BigDecimal(sString.substring(iSignOffset,
          iTempE)).movePointRight(iExponent).toPlainString();
      }
      else
      {
        sString = sString.substring(iSignOffset);
      }

      /* Get the position of the decimal point.  */
      iDecPosition = sString.indexOf('.');

      /* Handle leading zeros by moving past them unless there is only 1.  */
      iEnd = sString.length() - 1;
      // The loop stops one short of the end so that a string of zeros still keeps a single "0".
      // For "0.05" it stops at the '.', which leaves iStart = 1.
      while (iStart < sString.length() - 1 &&
             sString.charAt(iStart) == '0')
      {
        iStart++;
      }

      /* Handle trailing zeros if the decimal occurs after the start.  */
      if (iDecPosition > 0)
      {
        // Trailing zeros are only trimmed after a decimal point, so integer zeros such as those in
        // "100" are kept.
        while (iEnd > iDecPosition &&
               sString.charAt(iEnd) == '0')
        {
          iEnd--;
        }
      }

      /* Insure that the simplified number is not an empty string.  */
      sString = sString.substring(iStart, iEnd + 1);
      if (sString.length() == 0)
      {
        sString = "0";
      }

      iPrecision = sString.length();

      /* Without a decimal point the whole string is the integer part.  */
      if (iDecPosition == -1)
      {
        iDecPosition = sString.length();
        iScale = 0;
      }
      else
      {
        /* do not count the decimal point in the precision */
        if (iPrecision > 1)
        {
          iPrecision--;
        }

        /* integer length is calculated as total length - scale  */
        iDecPosition -= iStart;
        // Worked example for "12.5": the precision is 3 (4 characters minus the point),
        // iDecPosition is 2, and the scale is 4-2-1 = 1. For "0.05" the simplified string is
        // ".05", iDecPosition becomes 0, and the scale is 2.
        iScale = sString.length() - iDecPosition - 1;
      }

      /* Pad the integer part to an even number of digits.  */
      StringBuffer sbTemp = new StringBuffer(sString.length() + 5);
      sbTemp.append(sString);

      // Both the integer part and the fraction are padded to whole base 100 digits. "12.5" becomes
      // "12.50", and ".05" becomes "00.05". In the second case the fraction already has an odd
      // length counting the point, so no pad is added.
      if (iDecPosition == 0)
      {
        sbTemp.insert(0, "00");
        iDecPosition = 2;
      }
      if ((iDecPosition & 1) == 1)
      {
        sbTemp.insert(0, '0');
        iDecPosition += 1;
      }

      /* Pad the fraction to an even number of digits.  */
      if (iDecPosition != sbTemp.length() &&
         ((sbTemp.length() - iDecPosition) & 1) != 1)
      {
        sbTemp.append('0');
      }

      /* Exponent counted in base 100 digits.  */
      int iByteExponent = iDecPosition / 2;

      /* Drop the decimal point.  */
      if (sbTemp.length() != iDecPosition)
      {
        String sTemp = sbTemp.toString().substring(iDecPosition + 1);
        sbTemp.setLength(iDecPosition);
        sbTemp.append(sTemp);
      }

      /* Generated number.  */
      String sNibbleBuffer = sbTemp.toString();

      /* Construct a byte buffer to hold the value.  */
      utilByteBuffer bbBuffer = new utilByteBuffer();

      /*
      * Allocate a position for the sign value.  Prepend a zero value and then
      * prepend the sign and exponent later.
      */
      bbBuffer.append((byte)0);

      /* Byte value for normalized nibble or string.  */
      byte byteValue;

      /* Compute the base 100 digits of the number.  */
      if (!sNibbleBuffer.toString().equals("00"))
      {
        for (int i = 0; i < sNibbleBuffer.length()/2; i++)
        {
          try
          {
            byteValue =
              (byte)bufferRange.fixByte((byte)
                Integer.parseInt(sNibbleBuffer.substring(2*i, 2*i+2)));

            /* Skip leading zero digits and lower the exponent instead.  */
            if (byteValue == 0x0 && bbBuffer.getLength() == 1)
            {
              iByteExponent--;
            }
            else
            {
              if (iNegate != 0)
              {
                /* Get the mirror image of the number by subtracting it.  */
                bbBuffer.append((byte)(RADIX-byteValue));
              }
              else
              {
                /* Offset the digit by one.  */
                bbBuffer.append((byte)(byteValue+1));
              }
            }
          }
          catch (ArrayIndexOutOfBoundsException ignored)
          {
          }
        }
      }
      else
      {
        bbBuffer.append(0x1);
        iByteExponent = EXPONENT_FOR_ZERO;
        iNegate = 0;
      }

      /* Only zero digits were found: store the value as zero, which has no sign.  */
      if (bbBuffer.getLength() == 1)
      {
        bbBuffer.append(0x1);
        iByteExponent = EXPONENT_FOR_ZERO;
        iNegate = 0;
      }

      /* Store the sign and exponent in the byte buffer.  */
      bbBuffer.setByte(0, makeSignExponent(iNegate==0?1:0,iByteExponent));

      /* Trim off trailing zeros if necessary.  */
      if (iPadEnd > 0)
      {
        bbBuffer.shrinkBuf(iPadEnd);
      }

      /* Indicate the end so that negative numbers can be compared.  */
      if (iNegate != 0)
      {
        // Negative digits are stored as 100 minus the digit, in the range 1..100, so 102 can never
        // be confused with a digit. The terminator keeps byte-wise ordering correct when one
        // negative number is a prefix of another.
        bbBuffer.append((byte)NEGATIVE_TERMINATOR);
        setNegative();
      }

      /* Generate a buffer range with the content.  */
      setBufferRange(new bufferRange(bbBuffer.getBytes()));

      if (bSetMetaData)
      {
        if (iDecPosition == -1)
        {
          setSQLType(SQLInteger);
          setScale(0);
        }
        else
        {
          setSQLType(SQLDecimal);
          setScale(iScale);
        }

        setPrecision(iPrecision);
        // Any scientific exponent in the input, even one that cancels out, marks the value as
        // approximate.
        setExact(iExponent == 0 ? true : false);
      }
    }
    catch (NumberFormatException excp)
    {
      // Parse failures, including a bad exponent or a bad mantissa from BigDecimal, are reported
      // as error 78003 with the trimmed input text.
      throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,
        sOriginal == null ? "NULL" : sOriginal.trim());
    }
  }

  /**
  * Creates a number object from the given integer value.
  * @param iInt  input integer value
  * @param bSetMetaData whether to set metadata
  * @exception dbexcpException  if error occurs in parsing
  */
  public void fromInt(int iInt,boolean bSetMetaData) throws dbexcpException
  {
    try
    {
      utilByteBuffer bbBuffer = new utilByteBuffer();
      int iExponent = 0;
      int iNegate = 0;
      int iUNegate = 0; /* set for Integer.MIN_VALUE */
      int iJandS; /* lowest stored digit */

      /* Handle those numbers that are not zero.  */
      if (iInt != 0)
      {
        /* Handle a negative number.  */
        if (iInt < 0)
        {
          iNegate = 1;
          if (iInt == Integer.MIN_VALUE)
          {
            // The magnitude of Integer.MIN_VALUE does not fit in an int, so the value is raised by
            // one before negating. The lowest digit is fixed afterwards.
            iUNegate = 1;
            iInt++;
          }
          iInt = -iInt;
        }

        int iByteVal;
        int iNewInt = iInt;

        /* Append the content of the byte to a byte buffer.  */
        while (iNewInt > 0)
        {
          // Digits come out lowest first. For 1234 the bytes 35 (34+1) and 13 (12+1) are appended
          // with exponent 2. The sign byte is added next, and the reverse call turns the buffer
          // into 0xC2, 13, 35.
          try
          {
            /* Increment the exponent because it indicates the length.  */
            iExponent++;

            /* Lowest remaining base 100 digit.  */
            iByteVal = iNewInt % RADIX;

            if (iNegate != 0)
            {
              /* Get the mirror image of the number by subtracting it.  */
              bbBuffer.append((byte)(RADIX-iByteVal));
            }
            else
            {
              /* Offset the digit by one.  */
              bbBuffer.append((byte)(iByteVal+1));
            }

            iNewInt = iNewInt / RADIX;
          }
          catch (ArrayIndexOutOfBoundsException ignored)
          {
          }
        }

        /* Adjust for Integer.MIN_VALUE number */
        if (iUNegate != 0)
        {
          // This undoes the earlier increment. The value 2147483647 ends in digit 47, stored
          // negated as 100-47 = 53. Lowering that byte to 52 gives 100-48, which restores
          // 2147483648. Byte 0 is still the lowest digit here because the buffer has not been
          // reversed yet.
          iJandS = bbBuffer.getByte(0);
          bbBuffer.setByte(0, (byte)(iJandS - 1)) ;
        }
      }
      else
      {
        bbBuffer.append(0x1);
        iExponent = EXPONENT_FOR_ZERO;
      }

      /* Append the sign and exponent.  */
      bbBuffer.append(makeSignExponent(iNegate==0?1:0,iExponent));

      /* The bytes should be reversed because they were added in the wrong
         order.  */
      bbBuffer.reverse();

      /* Insert a value to indicate the end of the number.  */
      if (iNegate != 0)
      {
        bbBuffer.append((byte)NEGATIVE_TERMINATOR);
        setNegative();
      }

      /* Generate a buffer range with the content.  */
      setBufferRange(new bufferRange(bbBuffer.getBytes()));

      if (bSetMetaData)
      {
        setSQLType(SQLInteger);
        setScale(0);
        // For negatives this measures the magnitude, not the sign. For Integer.MIN_VALUE the
        // incremented value still has 10 digits.
        setPrecision(Long.toString(iInt).length());
        setExact(true);
      }
    }
    catch (NumberFormatException excp)
    {
      throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,
        Long.toString(iInt));
    }
  }

  /**
  * Returns the display size of int, float and numeric type.
  */
  public int getDisplaySize()
  {
    return(getPrecision() + getScale());
  }

  /**
  * Converts the current dtNumber into a long value.
  * @return a long value
  */
  public long toLong()
  {
    int iIndex;
    int iNumber;
    long lValue = 0;
    bufferRange brTemp;

    // For the integer types the stored digits are combined directly. Other types go through the
    // decimal text, and BigDecimal.longValue drops any fraction.
    if (getSQLType() == SQLInteger ||
        getSQLType() == SQLSmallInt ||
        getSQLType() == SQLBigInt)
    {
      /* Handle the long-integer case.  */
      brTemp = getBufferRange();
      // Both a missing buffer and SQL NULL read as 0.
      if (brTemp == null || isNull())
      {
        return 0;
      }

      byte sNegate = getSign();
      int iExp = getExponent();

      int iEnd = brTemp.getLength() - 1;
      int iStart = 1;
      for (iIndex=iStart;
           iIndex <= iEnd && brTemp.getByte(iIndex) != NEGATIVE_TERMINATOR;
           iIndex++)
      {
        if (sNegate == 0)
        {
          iNumber = RADIX - (int)brTemp.getByte(iIndex);
        }
        else
        {
          // Positive digits are stored plus one, and negative digits as 100 minus the digit, so
          // each is turned back into 0..99 before use.
          iNumber = ((int)brTemp.getByte(iIndex)) - 0x1;
        }

        if (iIndex == iStart)
        {
          /* Just assign the first value.  */
          lValue = (long)iNumber;
        }
        else
        {
          /* Add the next digit.  */
          lValue = (lValue * RADIX) + iNumber;
        }
      }

      if (sNegate == 0)
      {
        lValue = lValue * -1;
      }
    }
    else
    {
      /* Handle the big decimal case that can hold a long as well.  */
      String sValue = toString();
      if (sValue.length() != 0)
      {
        BigDecimal bdDecimal = new BigDecimal(sValue);
        return bdDecimal.longValue();
      }
      else
      {
        lValue = 0;
      }
    }

    return lValue;
  }

  /**
  * Converts this numeric value to a string value.
  * @return String
  */
  public String toString()
  {
    int iStart;
    int iEnd;
    int iIndex;
    byte byteValue;
    int iDecimalPos;
    byte sNegate;
    byte iExp;
    bufferRange brTemp = getBufferRange();

    /* Zero if the stored bytes are null.  */
    if (brTemp == null)
    {
      return "0";
    }

    /* Return null if the value is null.  */
    if (isNull())
    {
      return null;
    }

    /* Compute the raw value of the number.  */
    StringBuffer sbTemp = new StringBuffer(brTemp.getLength() + 5);
    sNegate = getSign();
    iExp = getExponent();

    iIndex = 1;

    iEnd = brTemp.getLength();
    for (iStart = 1; iStart < iEnd; iStart++)
    {
      byteValue = brTemp.getByte(iStart);

      if (byteValue == NEGATIVE_TERMINATOR)
      {
        break;
      }

      if (sNegate != 0)
      {
        byteValue = (byte)((int)byteValue - 0x1);
      }
      else
      {
        byteValue = (byte)(RADIX - (int)byteValue);
      }

      /* Append a leading zero to a single digit.  */
      if (byteValue < 10)
      {
        sbTemp.append('0');
      }

      sbTemp.append(Integer.toString(byteValue));
    }

    // "00" is the text produced by the stored zero digit. Zero skips the exponent placement and
    // becomes "0" below.
    if (!sbTemp.toString().equals("00"))
    {
      /* Add padding to position the decimal based on the exponent.  */
      iDecimalPos = iExp * 2;
      // The exponent counts base 100 digits, so the point goes at twice the exponent. Missing
      // integer digits are filled with "00". A negative exponent instead prefixes "." and two
      // zeros per step.
      if (iExp >= 0)
      {
        while (iDecimalPos > sbTemp.length())
        {
          sbTemp.append("00");
        }

        /* Insert the decimal point based on the exponent.  */
        sbTemp.insert(iDecimalPos, '.');
      }
      else
      {
        int iLen = Math.abs(iDecimalPos);
        StringBuffer temp = new StringBuffer(iLen+sbTemp.length());

        temp.append('.');
        for (int i =0; i < iLen; i++)
        {
          temp.append('0');
        }

        temp.append(sbTemp);

        /* Use this stringbuffer */
        sbTemp = temp;
      }
    }
    else
    {
      /* if the value is zero append the decimal */
      sbTemp.append('.');
    }

    /* Trim off the leading zeros.  */
    int iStartPos = 0;
    for (iIndex = 0; iIndex < sbTemp.length(); iIndex++)
    {
      if (sbTemp.charAt(iIndex) != '0')
      {
        iStartPos = iIndex;
        break;
      }
    }
    if (iStartPos > 0)
    {
      String sTemp = sbTemp.toString().substring(iStartPos, sbTemp.length());
      sbTemp.setLength(0);
      sbTemp.append(sTemp);
    }

    /* Remove a trailing decimal point.  */
    if (sbTemp.charAt(sbTemp.length()-1) == '.')
    {
      sbTemp.setLength(sbTemp.length() - 1);
    }
    // Only one trailing zero is removed. Pair padding adds at most one zero digit after the point.
    if (sbTemp.toString().indexOf('.') != -1 &&
        sbTemp.charAt(sbTemp.length()-1) == '0')
    {
      sbTemp.setLength(sbTemp.length() - 1);
    }

    /* Ensure that the string always holds a value.  */
    if (sbTemp.length() == 0)
    {
      sbTemp.setLength(0);
      sbTemp.append('0');
    }

    int iPrecision = getPrecision();
    int iScale = getScale();

    /* append zero if it starts with . and no more processing of this */
    if (sbTemp.charAt(0) == '.')
    {
      sbTemp.insert(0, '0');
    }

    String sTemp = sbTemp.toString();
    switch (getSQLType())
    {
      case SQLInteger:
      case SQLSmallInt:
      case SQLBigInt:
        break;

      case SQLNumeric:
      case SQLDecimal:
        /* truncate to the scale */
        BigDecimal bd = new BigDecimal(sTemp);

        sTemp =
          bd.setScale(iScale, BigDecimal.ROUND_DOWN).toPlainString();

        /* removes the trailing zero's */
        if (sTemp.indexOf(".") > 0 && sTemp.toLowerCase().indexOf('e') < 0)
        {
          int iLen = sTemp.length();
          int iLoop = 0;
          while (sTemp.charAt(iLen - iLoop - 1) == '0')
          {
            iLoop++;
          }
          if (sTemp.charAt(iLen - iLoop - 1) == '.')
          {
            iLoop++;
          }
          sTemp = sTemp.substring(0, (iLen - iLoop));
        }

        break;

      case SQLFloat:
      case SQLReal:
      case SQLDoublePrecision:
        // For the approximate types, long digit strings are reformatted by Double and may switch
        // to exponent notation.
        if (sTemp.length() > 10)
        {
          sTemp = Double.valueOf(sTemp).toString();
        }
        break;
      default:
          // For any other type the text is a mask of '#' characters sized by precision and scale,
          // not the value.
          StringBuffer sbTemp1 = new StringBuffer();
          for (int i = 0; i<iPrecision; i++)
          {
            sbTemp1.append('#');
          }
          if (iScale > 0)
          {
            sbTemp1.append('.');
            for (int i = 0; i<iScale; i++)
            {
              sbTemp1.append('#');
            }
          }
          sTemp = sbTemp1.toString();
          break;
      }

      /* Append a negative sign if this is a negative number.  */
      if (sNegate == 0)
      {
        return new StringBuffer().append('-').append(sTemp).toString();
      }
      return sTemp;
  }

  /**
  * Adds two numbers together.
  * @param dtAug  first number to add
  * @param dtAdd  second number to add
  * @exception dbexcpException  if error occurs in adding
  */
  public void add(dtNumber dtAug,dtNumber dtAdd) throws dbexcpException
  {
    add(dtAug, dtAdd, bDefaultResetMeta);
  }

  /**
  * Adds two numbers together.
  * @param dtAug  first number to add.
  * @param dtAdd  2nd number to add
  * @param bSetMetaData whether to set the result type to exact or not
  * @exception dbexcpException  if error occurs in adding
  */
  public void add(dtNumber dtAug,dtNumber dtAdd, boolean bSetMetaData)
    throws dbexcpException
  {
    // The result type and exactness come from both operands before any NULL check, so a NULL
    // result still carries the combined type.
    dtBase dtNumType = genAddMeta(dtAug, dtAdd);
    setSQLType(dtNumType.getSQLType());
    setExact(dtNumType.isExact());
    /* If either value is null, then return a null result.  */
    if (dtAug.isNull() || dtAdd.isNull())
    {
      setNull(true);
    }
    else
    {
      // Exact operands are added through BigDecimal so that no digits are lost. Approximate ones
      // go through double.
      if (dtNumType.isExact())
      {
        BigDecimal bdDecimal1 = new BigDecimal(dtAug.toString());
        BigDecimal bdDecimal2 = new BigDecimal(dtAdd.toString());
        fromString(bdDecimal1.add(bdDecimal2).toPlainString(),bSetMetaData);
      }
      else
      {
        double dAug = prepareValue(dtAug, dtNumType.getSQLType());
        double dAdd = prepareValue(dtAdd, dtNumType.getSQLType());

        /* fromString() updates the bufferRange and precision,scale.  */
        fromString(Double.toString(dAug+dAdd),bSetMetaData);
      }
    }
    // fromString sets exactness from its own text. Double.toString can print an exponent such as
    // "1.0E10", so the operation's exactness is set again afterwards.
    setExact(dtNumType.isExact());
  }

  /**
  * Subtracts two numbers.
  * @param dtAug  first number to subtract.
  * @param dtAdd  number to subtract.
  * @exception dbexcpException  if error occurs in negation
  */
  public void subtract(dtNumber dtAug,dtNumber dtAdd) throws dbexcpException
  {
    subtract(dtAug, dtAdd, bDefaultResetMeta);
  }

  /**
  * Subtracts two numbers.
  * @param dtAug  first number to subtract.
  * @param dtAdd  number to subtract.
  * @param bSetMetaData whether to set the result type to exact or not
  * @exception dbexcpException  if error occurs in negation
  */
  public void subtract(dtNumber dtAug,dtNumber dtAdd, boolean bSetMetaData)
    throws dbexcpException
  {
    dtBase dtNumType = genSubMeta(dtAug, dtAdd);
    setSQLType(dtNumType.getSQLType());
    setExact(dtNumType.isExact());
    /* If either value is null, then return a null result.  */
    if (dtAug.isNull() || dtAdd.isNull())
    {
      setNull(true);
    }
    else
    {
      if (dtNumType.isExact())
      {
        BigDecimal bdDecimal1 = new BigDecimal(dtAug.toString());
        BigDecimal bdDecimal2 = new BigDecimal(dtAdd.toString());

        bdDecimal1 = bdDecimal1.subtract(bdDecimal2);
        fromString(bdDecimal1.toPlainString(), bSetMetaData);
      }
      else
      {
        double dAug = prepareValue(dtAug, dtNumType.getSQLType());
        double dAdd = prepareValue(dtAdd, dtNumType.getSQLType());

        /* fromString() updates the bufferRange and precision,scale.  */
        fromString(Double.toString(dAug - dAdd),bSetMetaData);
      }
    }
    setExact(dtNumType.isExact());
  }

  /**
  * Multiplies two numbers.
  * @param dtAug  first number to multiple
  * @param dtAdd  number to multiple
  * @exception dbexcpException  if error occurs in multiplication
  */
  public void multiply(dtNumber dtAug,dtNumber dtAdd) throws dbexcpException
  {
    multiply(dtAug, dtAdd, bDefaultResetMeta);
  }

  /**
  * Multiplies two numbers.
  * @param dtAug  first number to multiple
  * @param dtAdd  number to multiple
  * @param bSetMetaData whether to set the result type to exact or not
  * @exception dbexcpException  if error occurs in multiplication
  */
  public void multiply(dtNumber dtAug,dtNumber dtAdd, boolean bSetMetaData)
    throws dbexcpException
  {
    dtBase dtNumType = genMulMeta(dtAug, dtAdd);
    setSQLType(dtNumType.getSQLType());
    setExact(dtNumType.isExact());
    /* If eitherterm is null, then return a null result.  */
    if (dtAug.isNull() || dtAdd.isNull())
    {
      setNull(true);
    }
    else
    {
      if (isExact())
      {
        BigDecimal bdDecimal1 = new BigDecimal(dtAug.toString());
        BigDecimal bdDecimal2 = new BigDecimal(dtAdd.toString());

        fromString(bdDecimal1.multiply(bdDecimal2).toPlainString(), bSetMetaData);
      }
      else
      {
        double dAug = prepareValue(dtAug, dtNumType.getSQLType());
        double dAdd = prepareValue(dtAdd, dtNumType.getSQLType());

        /* fromString() updates the bufferRange and precision,scale.  */
        fromString(Double.toString(dAug * dAdd),bSetMetaData);
      }
    }
    setExact(dtNumType.isExact());
  }

  /**
  * Divides two numbers.
  * @param dtAug  first number to divide.
  * @param dtAdd  number to divide with.
  * @exception dbexcpException  if error occurs in divide operation
  */
  public void divide(dtNumber dtAug,dtNumber dtAdd) throws dbexcpException
  {
    divide(dtAug, dtAdd,bDefaultResetMeta);
  }

  /**
  * Divides two numbers.
  * @param dtAug  first number to divide.
  * @param dtAdd  number to divide with.
  * @param bSetMetaData whether to set the result type to exact or not
  * @exception dbexcpException  if error occurs in divide operation
  */
  public void divide(dtNumber dtAug,dtNumber dtAdd, boolean bSetMetaData)
    throws dbexcpException
  {
    dtBase dtNumType = genDivMeta(dtAug, dtAdd);
    setSQLType(dtNumType.getSQLType());
    setExact(dtNumType.isExact());
    /* If either value is null, then return a null result.  */
    if (dtAug.isNull() || dtAdd.isNull())
    {
      setNull(true);
    }
    else
    {
      try
      {
        if (dtNumType.isExact())
        {
          BigDecimal bdDecimal1 = new BigDecimal(dtAug.toString());
          BigDecimal bdDecimal2 = new BigDecimal(dtAdd.toString());
          // Division by zero is reported as error 25211 before BigDecimal can throw. Any other
          // ArithmeticException becomes error 25000.
          if (bdDecimal2.equals(new BigDecimal(0d)))
          {
            throw new dbexcpException(dbexcpException.dbexcpDEDivisionByZero,"");
          }
          // The quotient keeps the scale chosen by genDivMeta and rounds half down at that scale.
          fromString(bdDecimal1.divide(bdDecimal2,
            dtNumType.getScale(), BigDecimal.ROUND_HALF_DOWN).toPlainString(), bSetMetaData);
        }
        else
        {
          double dAug = prepareValue(dtAug, dtNumType.getSQLType());
          double dAdd = prepareValue(dtAdd, dtNumType.getSQLType());
          if (dAdd == 0)
          {
            throw new dbexcpException(dbexcpException.dbexcpDEDivisionByZero,"");
          }

          /* fromString() updates the bufferRange and precision,scale.  */
          fromString(Double.toString(dAug / dAdd), bSetMetaData);
        }

        setExact(dtNumType.isExact());
      }
      catch (ArithmeticException e)
      {
        throw new dbexcpException(dbexcpException.dbexcpRuntimeExecution, e.toString());
      }
    }
  }

  /**
  * Takes the absolute value of the number.
  * @param dtNum  number to take the absolute value of.
  * @exception dbexcpException  if error occurs in abs()
  */
  public void abs(dtNumber dtNum) throws dbexcpException
  {
    if (dtNum.getSign() == 0)
    {
      negate(dtNum);
    }
    else
    {
      copy(dtNum);
    }
  }

  /**
  * Negates the number provided to this method.
  * @param dt2Neg  number that needs to be negated.
  * @exception dbexcpException  if error occurs in negation
  */
  public void negate(dtNumber dt2Neg) throws dbexcpException
  {
    utilByteBuffer bbBuffer = new utilByteBuffer();
    byte byteValue;
    byte exponent = dt2Neg.getExponent();
    byte sign = dt2Neg.getSign();
    bufferRange brTemp = dt2Neg.getBufferRange();

    /* A zero has no sign, so it is its own negation.  */
    if (sign == 1 && exponent == EXPONENT_FOR_ZERO)
    {
      fromInt(0, false);
      return;
    }

    /* Copy the value except for the byte that represents the exponent * sign.
       Also leave off the negate terminator if it exists.  */
    for (int i = 1; i < brTemp.getLength(); i++)
    {
      // The terminator is dropped here and appended again only when the result is negative.
      if (brTemp.getByte(i) != NEGATIVE_TERMINATOR)
      {
        bbBuffer.append(brTemp.getByte(i));
      }
    }

    if (sign == 0)
    {
      /* Compute and store the new byte values.  */
      for (int i = 0; i < bbBuffer.getLength(); i++)
      {
        // A single formula works in both directions. A positive stored d+1 becomes 100-d, and a
        // negative stored 100-d becomes 100-(99-d) = d+1.
        byteValue = (byte)(RADIX-(byte)(bbBuffer.getByte(i)-0x1));
        bbBuffer.setByte(i, byteValue);
      }
    }
    else
    {
      /* Compute and store the new byte values.  */
      for (int i = 0; i < bbBuffer.getLength(); i++)
      {
        byteValue = (byte)(RADIX-(byte)(bbBuffer.getByte(i)-0x1));
        bbBuffer.setByte(i, byteValue);
      }

      /* Append a negative terminator.  */
      bbBuffer.append((byte)NEGATIVE_TERMINATOR);
      setNegative();
    }

    /* Prepend the sign and exponent with the sign flipped.  */
    bbBuffer.insert(0,makeSignExponent(1-sign,exponent));

    /* Output the byte buffer to the buffer range.  */
    setBufferRange(new bufferRange(bbBuffer.getBytes()));
  }

  /**
  * Returns the number of characters consumed in the parse.
  * @return number of chars consumed
  */
  public int getCharactersConsumedInParse()
  {
    return m_CharsConsumed;
  }

  /**
  * Converts this object to byte.
  * @return byte value
  */
  public byte byteValue()
  {
    String sValue = toString();
    if (sValue.length() == 0)
    {
      sValue = "0";
    }
    // The BigDecimal is narrowed to int and then to byte, so values outside the byte range wrap
    // around.
    return (byte)(new BigDecimal(sValue)).intValue();
  }

  /**
  * Converts this object to short.
  * @return short value
  * @exception dbexcpException when error occurs during conversion
  */
  public short shortValue() throws dbexcpException
  {
    return (short)toLong();
  }

  /**
  * Converts this object to integer.
  * @return int value
  */
  public int intValue()
  {
    return (int)toLong();
  }

  /**
  * Converts this object to long.
  * @return long value
  */
  public long longValue()
  {
    return toLong();
  }

  /**
  * Converts this object to float.
  * @return float value
  * @exception dbexcpException when error occurs during conversion
  */
  public float floatValue() throws dbexcpException
  {
    Object o = null;
    try
    {
      o = Float.valueOf(toString());
    }
    catch (NumberFormatException excp)
    {
      throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,toString());
    }
    return ((Float)o).floatValue();
  }

  /**
  * Converts this object to double.
  * @return double value
  * @exception dbexcpException when error occurs during conversion
  */
  public double doubleValue() throws dbexcpException
  {
    Object o = null;
    try
    {
      o = Double.valueOf(toString());
    }
    catch (NumberFormatException excp)
    {
      throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,toString());
    }
    return ((Double)o).doubleValue();
  }

  /**
  * Converts this object to BigDecimal.
  * @return BigDecimal value
  * @exception dbexcpException when error occurs during conversion
  */
  public BigDecimal bigDecimalValue() throws dbexcpException
  {
    BigDecimal bd = null;
    try
    {
      bd = new BigDecimal(toString());
    }
    catch (NumberFormatException excp)
    {
      throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,toString());
    }
    return bd;
  }

  /**
  * Converts this object to BigInteger.
  * @return BigInteger value
  * @exception dbexcpException when error occurs during conversion
  */
  public BigInteger bigIntegerValue() throws dbexcpException
  {
    Object o = null;
    try
    {
      o = new BigDecimal(toString());
    }
    catch (NumberFormatException excp)
    {
      throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,toString());
    }
    return ((BigDecimal) o).toBigInteger();
  }

  /**
  * Gets the base type of this number.
  * @return high level type
  */
  public int getBaseType()
  {
    return DT_BASE_NUMERIC;
  }

  /**
  * Makes this number state same as dt, without any loss
  * @param dt  number whose state is to be assigned to this object.
  * @exception dbexcpException  when there is change in the state
  */
  public void copy(dtNumber dt) throws dbexcpException
  {
    // The buffer range object is shared with dt, not copied.
    setBufferRange(dt.getBufferRange());
    setScale(dt.getScale());
    setPrecision(dt.getPrecision());
    m_CharsConsumed = dt.m_CharsConsumed ;
  }

  /**
  * Returns the minimum of two dtNumbers.
  * @param dtNum  number value to compare
  * @return smallest number
  * @exception dbexcpException when error occurs in min operation
  */
  public dtNumber min(dtNumber dtNum) throws dbexcpException
  {
    // On equal values the argument is returned, in both min and max.
    return compareTo(dtNum) < 0 ? this : dtNum;
  }

  /**
  * Returns the maximum of two dtNumbers.
  * @param dtNum  number value to compare
  * @return largest number
  * @exception dbexcpException when error occurs in max operation
  */
  public dtNumber max(dtNumber dtNum) throws dbexcpException
  {
    return compareTo(dtNum) > 0 ? this : dtNum;
  }

// system interal methods

  /**
  * Gets the exponent of the number.
  * @return exponent of the number as a byte.
  */
  byte getExponent()
  {
    byte ret;
    int iBit = 0;

    byte sNegate = getSign();
    byte exponent = getBufferRange().getByte(iBit);

    /* Construct the resulting byte by computing the mask and applying it to
      * the resulting byte.  */
    if (sNegate == 0)
    {
      // Negative numbers hold the complemented exponent bits, so they are inverted back before the
      // bias of 64 is removed.
      ret = (byte)(~exponent & 0x7F);
    }
    else
    {
      ret = (byte)(exponent & 0x7F);
    }

    /* Remove the bias of 64.  */
    return (byte)(ret - 0x40);
  }

  /**
  * Gets the sign of the number.
  * @return sign of the number as byte
  */
  byte getSign()
  {
    // The result is the high-order bit of the first byte: 1 for positive and 0 for negative. Every
    // caller treats 0 as negative.
    return (byte)(bufferRange.fixByte(getBufferRange().getByte(0)) >> 7);
  }

  /**
  * Returns the byte that holds the sign and exponent.  This byte is the first
  * byte in the content of a dtNumber where the high-order bit is the sign and
  * the remaining 7 bits hold the exponent.  A positive value is indicated by
  * a 1 and a negative is 0.  The exponent is stored as the true exponent
  * plus 64; for negative numbers these 7 bits are complemented.
  * @param positive  whether the number is positive or negative
  * @param iExponent number exponent
  * @return sign and exponent as a byte value
  */
  static byte makeSignExponent(int positive, int iExponent)
  {
    // The sign goes in the high-order bit. For a positive number the low 7 bits are the exponent
    // plus 64, so exponent 2 gives 0x80 | 66 = 0xC2. For a negative number the low 7 bits are
    // complemented: exponent 1 gives 128+1+64 = 193 (0xC1), and its complement as a byte is 0x3E.
    // getExponent undoes this: ~0x3E & 0x7F = 65, and 65 - 64 = 1.
    byte byteValue = (byte)(positive << 7);

    return positive == 0 ?
      (byte)(byteValue | (byte)(~(byte)(128+iExponent+64)))
      : (byte)(byteValue | (iExponent+64));
  }

  /**
  * Generates the result type of addition operation.
  */
  public static dtNumber genAddMeta(dtNumber dt1, dtNumber dt2)
  {
    int iScale, iPrecision;
    // The scale is the larger of the two scales, and the integer digits are the larger of the two
    // integer lengths plus one for a carry. For (5,2) and (3,1) that gives scale 2 and precision
    // 3+2+1 = 6, capped at 99.
    iScale = Math.max(dt1.getScale(), dt2.getScale());
    iPrecision = Math.max((dt1.getPrecision() - dt1.getScale()),
      (dt2.getPrecision()- dt2.getScale())) + iScale + 1;
    iPrecision = Math.min(iPrecision, 99);
    dtNumber dtTemp = new dtNumber(iScale, iPrecision);
    calculateResultantType(dtTemp, dt1, dt2);
    return dtTemp;
  }

  /**
  * Generates the result type of subtraction operation.
  */
  public static dtNumber genSubMeta(dtNumber dt1, dtNumber dt2)
  {
    return genAddMeta(dt1, dt2);
  }

  /**
  * Generates the result type of multiplication operation.
  */
  public static dtNumber genMulMeta(dtNumber dt1, dtNumber dt2)
  {
    int iScale, iPrecision;
    // Scales and precisions add under multiplication. For (5,2) times (3,1) the result is
    // precision 8 and scale 3, with the precision capped at 99.
    iScale = dt1.getScale() + dt2.getScale();
    iPrecision = dt1.getPrecision() + dt2.getPrecision();
    iPrecision = Math.min(iPrecision, 99);
    dtNumber dtTemp = new dtNumber(iScale, iPrecision);
    calculateResultantType(dtTemp, dt1, dt2);
    return dtTemp;
  }

  /**
  * Generates the result type of division operation.
  */
  public static dtNumber genDivMeta(dtNumber dt1, dtNumber dt2)
  {
    int iScale, iPrecision;
    iPrecision = 99;
    // The precision is fixed at 99. The scale is whatever remains after the dividend's integer
    // digits, less the divisor's scale. For dividend (5,2) and divisor (3,1) that is 99-5+2-1 =
    // 95.
    iScale = 99
             - dt1.getPrecision()
             + dt1.getScale()
             - dt2.getScale();
    dtNumber dtTemp = new dtNumber(iScale, iPrecision);
    calculateResultantType(dtTemp, dt1, dt2);
    return dtTemp;
  }

  /**
  * Calculates the result type of numeric operation.
  */
  public static void calculateResultantType(dtNumber dtResult,
    dtNumber dt1, dtNumber dt2)
  {
    /* Modify the sql type depending where both terms are exact or any one is
       approximate.  */
    dtResult.setExact(dt1.isExact() && dt2.isExact());
    // Both SQL type codes index the matrix directly, BIGINT (50) as 9.
    dtResult.setSQLType(m_ResultTypeMatrix[dt1.getSQLType() == SQLBigInt ? 9 : dt1.getSQLType()]
                                          [dt2.getSQLType() == SQLBigInt ? 9 : dt2.getSQLType()]);
  }

  /**
  * Prepares value before the numeric operation.
  */
  public double prepareValue(dtNumber dt1, int SQLType) throws dbexcpException
  {
    return dt1.doubleValue();
  }

  public Object getValue() throws dbexcpException
  {
    if (isNull())
    {
      return null;
    }
    switch (m_SQLType)
    {
      case SQLSmallInt:
        return new Short(shortValue());
      case SQLInteger:
        return new Integer(intValue());
      case SQLBigInt:
        return new Long(longValue());
      case SQLNumeric:
      case SQLDecimal:
        BigDecimal bd = this.bigDecimalValue();
        bd = bd.setScale(getScale());
        return bd;
      case SQLFloat:
      case SQLReal:
      case SQLDoublePrecision:
        return Double.valueOf(toString());
    }
    return null;
  }
  /**
   * Parses the given string as an integer, allowing a leading plus sign
   * such as the one in an exponent like 1e+1.
   */
  private static int parseInt(String sString)
  {
    if( (sString != null) &&
        (sString.length() > 0) &&
        (sString.charAt(0) == PLUS_SIGN))
    {
      // A leading plus sign is stripped so that exponents written as "e+1" and "e1" parse the same
      // way.
      sString = sString.substring(1);
      return Integer.parseInt(sString);
    }
    return Integer.parseInt(sString);
  }

   public static dtNumber convertToWholeNumber(dtNumber value,
       int scale, int roundingmode) throws dbexcpException
   {
     // Any fraction left after rounding to the given scale is dropped by longValue, so the result
     // is always a whole number.
     BigDecimal bd = new BigDecimal(value.toString()).setScale(scale,roundingmode);
     return new dtNumber(String.valueOf(bd.longValue()));
   }
}
