package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseConstants;
import com.taldevex.sql.sqlDataTypeConstants;

public class dtBoolean extends dtBase implements parseConstants, dtConstants
{

   /*
	* Stores number of characters consumed in parsing
	*/
   private int m_CharsConsumed = 0;
   private static String m_Unknown = "UNKNOWN";

   /*
	* Constructor
	*/
   public dtBoolean() throws dbexcpException
   {
      setBufferRange(new bufferRange(new byte[DT_BOOLEAN_STORAGE_LENGTH]));
   }

   /*
	* Constructor
	*/
   public dtBoolean(String dtValue) throws dbexcpException
   {
      // Matching is case-insensitive; the literal NULL and a null argument both produce a NULL
      // value.
      if ((dtValue != null) && (dtValue.toUpperCase().compareTo("NULL")!=0))
      {
         if (dtValue.toUpperCase().compareTo(DT_TRUE) == 0)
             dtValue = DT_TRUE;
         else if (dtValue.toUpperCase().compareTo(DT_FALSE) == 0)
             dtValue = DT_FALSE;
         else
            throw new dbexcpException(dbexcpException.dbexcpInvalidBooleanValue,dtValue);

	      boolean curValue = false;

	      // Reference comparison is valid because dtValue was just replaced by the DT_TRUE
	      // constant itself.
	      if (dtValue == DT_TRUE)
	         curValue = true;

         setBufferRange(new bufferRange(new byte[DT_BOOLEAN_STORAGE_LENGTH]));

	      setBooleanValue(curValue);
      }
      else
	      setNull(true);
   }

   /**
	* Constructor based on DT_TYPE
	*/
   public dtBoolean(int type) throws dbexcpException
   {
      if (type == DT_BOOLEAN_NULL)
         setBufferRange(com.taldevex.buffer.bufferRange.getNullBufferRange());
      else
      {
         setBufferRange(new bufferRange(new byte[DT_BOOLEAN_STORAGE_LENGTH]));
         // Any type other than TRUE or NULL leaves the zeroed byte, which getBooleanValue reads as
         // false.
         if (type == DT_BOOLEAN_TRUE)
            setBooleanValue(true);
      }
  }

   /**
	* Get the Base Type for this Database Type
	*/
   public int getBaseType()
   {
      return DT_BASE_BOOLEAN;
   }

  public boolean getBooleanValue()
  {
      // Only byte 1 means true; 2 is written for false, and the initial 0 also reads as false.
      return (getBufferRange().getByte(0) == 1);
  }
  
   /**
	* access the number of characters consumed in this parse
	*/
   public int getCharactersConsumedInParse()
   {
      return m_CharsConsumed;
   }

   /**
	* Get Maximum amount of characters necessary to print a String representation of this Database Type
	*
	* @return number of characters necessary to print this Database Type
	*/
   public int getDisplaySize()
   {
      return DT_BOOLEAN_DISPLAY_LENGTH;
   }

   /**
	* get Boolean value from character array
	*
	* @return boolean Database Type, or null if no boolean literal starts at the offset
	*/
    public static dtBoolean parseBoolean(char[] chars, int bufferPos)
   throws dbexcpException
	{
      StringBuffer sbuff = new StringBuffer();
      char currentChar;
      int available = chars.length;
      int charsConsumed = 0;
      dtBoolean dtValue = null;

     /*
       * check for NULL
      */
	   if ((available - bufferPos == 4)
	      &&(new String(chars,bufferPos,4).toUpperCase()).compareTo("NULL") == 0)
	   {
         dtBoolean dt = new dtBoolean();
	      dt.setNull(true);
	      dt.m_CharsConsumed=4;
	      return dt;
	   }

      /*
       * parse characters while still Alpha
       */
      while ((bufferPos < available) && (isBooleanAlpha(currentChar = chars[bufferPos]) == true))
      {
         //accumulate
         sbuff.append(currentChar);
         //shift to next character
         bufferPos++;
         charsConsumed++;
      }

      //was anything parsed
      if (sbuff.length() > 0)
      {
         String s = sbuff.toString().toUpperCase();
         //are the values TRUE or FALSE
         if ((s.compareTo(DT_TRUE) == 0)||(s.compareTo(DT_FALSE) == 0))
         {
            dtValue = new dtBoolean(s);
            dtValue.setSQLType(sqlDataTypeConstants.SQLBoolean);
            dtValue.setPrecision(1);
            dtValue.m_CharsConsumed = charsConsumed;
         }
      }

      return dtValue;
   }

   /**
	* Set the boolean value of this database Type
	* @param curValue boolean character
	*/
   public void setBooleanValue(boolean curValue)
   {
      byte curByte;

      if (curValue)
          curByte = 1;
      else
          curByte = 2;
      
      // Writing the byte alone does not clear a NULL flag, hence the explicit setNull(false).
      getBufferRange().putByte(0, curByte);
      getBufferRange().setNull(false);
   }

   /**
	* Get String Representation of a Boolean Value
	*/
   public String toString()
   {
      String result = null;

      if (isNull())
         result = "NULL";
      else if (getBooleanValue())
         result = DT_TRUE;
      else
         result = DT_FALSE;

      return result;
   }

   /**
	* Get a generic Java Object
	*
	* @return Boolean Object
	*/
   public Object getValue() throws dbexcpException
   {
      return ((isNull() ? null : new Boolean(getBooleanValue())));
   }

   /**
	* Is the given character an Alpha Character
	*
	* @return TRUE if character is alpa
	*/
   private static boolean isBooleanAlpha(char c)
   {
		return ('a'<=c && c<='z') || ('A'<=c && c<='Z');
   }

}
