package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;

import java.io.InputStream;
import java.io.Reader;

/**
 * The <code>apiBindParameterString</code> class is the bind parameter Java type
 * mapped from a SQL CHAR and SQL VARCHAR type. This class encapsulates a Java String.
 *
 * @see apiBindParameter
 */
public class apiBindParameterString extends apiBindParameter {

    /**
     * <code>apiBindParameterString</code> constructor comment.
     * @param pos int
     * @param t int
     * @param text java.lang.String
     */
    public apiBindParameterString(int pos, int t, String text) {
	    super(pos, t, text);
    }
  
    /**
     * Creates an instance of this object bound to a VARCHAR or CHAR.
     *
     * @param pos the positional index in the SQL statement of the
     * parameter marker.
     * @param inputStream an InputStream from which this bind parameter's
     * value can be read
     * @param len the number of bytes to read from inputStream
     * @param charEncoding if not null, the character encoding to 
     * use when converting inputStream to a String. If null, the default JRE
     * character encoding will be used
     *
     * @exception dbexcpException an I/O exception was encountered
     */
    public apiBindParameterString(int pos, 
						          int t, 
						          InputStream inputStream, 
						          int len, 
						          String charEncoding) throws dbexcpException {
	    super(pos,t,null);

	    if (inputStream != null) {
		    // Decodes the bytes at once; a null encoding uses the platform default charset.
		    readInputStream(inputStream, len, true, charEncoding);
    	}
    }

    /**
     * Creates an instance of this object bound to a VARCHAR or CHAR.
     *
     * @param pos the positional index in the SQL statement of the
     * parameter marker.
     * @param newReader a Reader from which this
     * this bind parameter's value can be read
     * @param len the number of characters to read from newReader
     *
     * @exception dbexcpException an I/O exception was encountered
     */
    public apiBindParameterString(int pos, int t, 
						          Reader newReader, int len) throws dbexcpException {
	    super(pos,t,null);

	    if (newReader != null) {
		    // Reads exactly len chars when the stream check is on, otherwise up to len + 1.
		    readReader(newReader, len);
    	}
    }

    /**
     * Gets the String type bind parameter
     * @return text The string value of this bind parameter.
     */
    public String getStringData() {
	    return (String) getData();
    }

    /**
     * Gets the type of bind parameter associated with this object.
     * @return int 1, the string parameter type
     */
    public int getBindParameterType() {
	    return 1;
    }

    public void releaseResources() {
    }

    /**
     * Returns a string representation of this object
     * The format of the string is as follows:
     * <pre>
     *   position: data
     * <pre>
     * @return text
     */
    public String toString() {
        // Yields e.g. "2: abc"; a null value prints as "null".
        return (new StringBuffer()).append(Integer.toString(getPosition())).append(": ").append(getStringData()).toString();
    }
    
}
