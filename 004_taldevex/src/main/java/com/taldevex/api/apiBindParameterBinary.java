package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;

import java.io.InputStream;

/**
 * @see apiBindParameterString
 */
public class apiBindParameterBinary extends apiBindParameter
{

/**
 * Creates an instance of this object bound to a BINARY.
 *
 * @param pos the positional index in the SQL statement of the
 * parameter marker.
 * @param t the data type
 * @param b associated data
 */
public apiBindParameterBinary(int pos, int t, byte[] b) {
	super(pos, t,  b);
	// The length is the whole array; a null array throws here.
	setLength(b.length);
}

/**
 * Creates an instance of this object bound to a BINARY.
 *
 * @param pos the positional index in the SQL statement of the
 * parameter marker.
 * @param t the data type
 * @param newInputStream an InputStream from which this bind parameter's
 * value can be read
 * @param len the number of bytes to read from newInputStream
 *
 * @exception dbexcpException an I/O exception was encountered
 */
public apiBindParameterBinary(int pos, int t, InputStream newInputStream, 
							  				int len) throws dbexcpException {
	// Data stays null with length 0 when no stream is given.
	super(pos, t,  null);

	if(newInputStream != null) {
		// Reads eagerly, so the stream can be discarded after the constructor returns.
		readInputStream(newInputStream, len, false, null);
	}
}

/**
 * Gets the type of parameter associated with this object.
 *
 * @return 3, the binary parameter type
 */
public int getBindParameterType() {
	return 3;
}

public void releaseResources() {
}
}
