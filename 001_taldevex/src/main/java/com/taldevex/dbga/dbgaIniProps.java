package com.taldevex.dbga;

import com.taldevex.session.sessionManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Abstracts database properties in PointBase.ini file. 
 * 
 * @product PointBase
 */
public
abstract class dbgaIniProps {

	/**
	 * Missing keys and values of other types read as false; any string other than "true" in any
	 * case also gives false.
	 */
	public boolean getBooleanValue(Hashtable ht, String key) {
		boolean returnVal = false;
		Object value = ht.get(key.toLowerCase(Locale.ENGLISH));
        if (value != null) {
            if (value instanceof String) {
                returnVal = (new Boolean((String)value)).booleanValue();
            }
            else if (value instanceof Boolean) {
                returnVal = ((Boolean)value).booleanValue();
            }
        }
        return returnVal;
	}
    

	/**
	 * Missing keys and values of other types read as 0; a malformed number string throws
	 * NumberFormatException.
	 */
	public int getIntValue(Hashtable ht, String key) {
		Object value = ht.get(key.toLowerCase(Locale.ENGLISH));
		int returnVal = 0;
        if (value != null) {
            if (value instanceof String) {
                returnVal = parseSizeValue((String)value);
            }
            else if (value instanceof Integer) {
                returnVal = ((Integer)value).intValue();
            }
        }
		/* database.pagesize must be a multiple of 1024, so round the
		 * value down to a multiple of 1024.
		 */
        if (key.equalsIgnoreCase("database.pagesize"))
           	returnVal = ((returnVal / 1024) * 1024);
		// For example a page size of 5000 reads back as 4096, and 1000 reads back as 0.
		return returnVal;
	}
    
	public String getStrVal(Hashtable ht, String key) { 
		// Throws ClassCastException if the stored value is not a String.
		return (String)ht.get(key.toLowerCase(Locale.ENGLISH));
	}
    
	public Object getVal(Hashtable ht, String key) {
		return ht.get(key.toLowerCase(Locale.ENGLISH));
	}
    
	public void put(Hashtable ht, String key, Object value) {
		ht.put(key.toLowerCase(Locale.ENGLISH), value);
	}
    
	public abstract Enumeration keys();

    /**
     * Returns the Hash table that contains the properties.
    * Should not modify it.
     * 
     * @return the hash table
     */
    public abstract Hashtable getHashTable();

    /**
     * Parses a size that may use the format <#>k, <#>m or <#>g.
     * Values above Integer.MAX_VALUE are capped to Integer.MAX_VALUE.
     */
    private int parseSizeValue(String sizeToParse) {
        int multiplier = 1;
        sizeToParse = sizeToParse.trim();
        // An empty or blank string throws StringIndexOutOfBoundsException here.
        char lastChar = sizeToParse.charAt(sizeToParse.length() - 1); // get multiplier modifiers k,m, and g
        if ((lastChar == 'K') || (lastChar == 'k')) {
            multiplier = 1024; // by kilobytes
            sizeToParse = sizeToParse.substring(0, sizeToParse.length() - 1);
        } else if ((lastChar == 'M') || (lastChar == 'm')) {
            multiplier = 1024 * 1024; // by megabytes
            sizeToParse = sizeToParse.substring(0, sizeToParse.length() - 1);
        } else if ((lastChar == 'G') || (lastChar == 'g')) {
            // 1024 * 1024 * 1024 = 1073741824 still fits in an int, so the multiplier does not
            // overflow.
            multiplier = 1024 * 1024 * 1024;
            sizeToParse = sizeToParse.substring(0, sizeToParse.length() - 1);
    
        }
        // Multiplied as a long so values like "3g" give 3221225472 without wrapping; the product
        // can still overflow long for huge numbers.
        long size = (Long.valueOf(sizeToParse).longValue()) * multiplier;
        if (size > Integer.MAX_VALUE) {
            // Exactly 2147483648 ("2g") is capped silently, one above Integer.MAX_VALUE, with no
            // error message.
            if (size > 2147483648L) {
                sessionManager.printErrorInfo("INTERNAL ERROR: Attempted to set log file size in excess of 2 GB using " + sizeToParse + lastChar + ". " +
                                              "Size was set to max size of 2GB.");
            }
            // Just truncate this wayward value.
            return Integer.MAX_VALUE;
        }
        else {
            // Values here are at most Integer.MAX_VALUE, so the int conversion keeps them
            // unchanged; negative inputs pass through as negative.
            return new Long(size).intValue();
        }
    }

}
