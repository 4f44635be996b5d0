/*
 * Holds one statement bind parameter: its marker position, data type code, value and length, with
 * compareTo ordering parameters by position. Subclasses give their own type code and resource
 * release, and fill the value either directly or through the two protected helpers. Those helpers
 * read up to a requested count from a stream or reader. When the stream-check property is on, they
 * reject input whose length differs from that count.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.sort.sortISortable;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public abstract class apiBindParameter implements sortISortable, apiConstants {

	private int m_Position;
	private int m_DataType;
	/**
	 * Depending on subclass and path this holds a String, byte array, File, InputStream or Reader.
	 */
	private Object m_Data;
	private int m_Length;
	/**
	 * Marks that m_Data is a temporary File that releaseResources in a subclass must delete.
	 */
	private boolean m_FileFlag=false;

public apiBindParameter(int pos, int t, Object data) {
	m_Position = pos;
	m_DataType = t;
	m_Data = data;
}

public Object getData() {
	return m_Data;
}

public int getDataType() {
    return m_DataType;
}

public boolean getFileFlag() {
	return m_FileFlag;
}

public int getLength() {
	return m_Length;
}

public int getPosition() {
    return m_Position;
}

public void setData(Object data) {
	m_Data = data;
}

public void setLength(int len) {
	m_Length = len;
}

public void setPosition(int pos) {
	m_Position = pos;
}

public void setDataType(int dataType) {
	m_DataType = dataType;
}

/**
 * Positions 3 and 5 give -2, so lower positions sort first; a non-apiBindParameter argument fails
 * the cast.
 */
public int compareTo(Object o) throws dbexcpException {
	return getPosition() - ((apiBindParameter)o).getPosition();
}

public abstract int getBindParameterType();

public abstract void releaseResources();

protected void setFileFlag(boolean flag) {
	m_FileFlag = flag;
}

protected void readInputStream(InputStream inputStream, int numBytesToRead, 
					boolean convertToString, String charEncoding) 
					throws dbexcpException  {
	int count=0;
	byte[] data=null;

	// with the check on, one extra byte so that a stream longer than expected can be detected
	data = new byte[numBytesToRead + (dbgaProperties.getPropertiesStreamCheckEnabled() ? 1 : 0)];
	try {
		do {
			// A read may return fewer bytes than asked, so reading resumes at offset count until
			// the array is full or the stream ends.
			int nextcount = inputStream.read(data, count, data.length - count);

			if(nextcount == -1) {
				break;
			}
			else {
				count += nextcount;
			}
		} while(count < data.length);

	}
	catch(IOException ex) {
		throw new dbexcpException(dbexcpException.dbexcpLobReadFailure, ex.toString());
	}

	// With numBytesToRead 10 and the check on, the array holds 11: exactly 10 bytes passes, while
	// 9 or 11 read bytes throws.
	if(dbgaProperties.getPropertiesStreamCheckEnabled()
	   && count != numBytesToRead) {
		throw new dbexcpException(dbexcpException.dbexcpDEStringRightTruncation, " != " + numBytesToRead);
	}

	// With the check off, the length is what was read, at most numBytesToRead.
	setLength(count);

	// Only the first count bytes are converted; the raw branch stores the whole array, which with
	// the check on is one byte longer than the recorded length.
	if(convertToString) {
		if(charEncoding == null) {
			setData(new String(data, 0, count));
		}
		else {
			try {
				setData(new String(data, 0, count, charEncoding));
			}
			catch(UnsupportedEncodingException ex) {
				throw new dbexcpException(dbexcpException.dbexcpLobReadFailure, ex.toString());
			}
		}
	}
	else {
		setData(data);
	}
}

/**
 * Follows the same limit and check rules as readInputStream but counts chars and always stores a
 * String.
 */
protected void readReader(Reader reader, int numCharsToRead) 
					throws dbexcpException {

	int count=0;
	char[] chardata=null;

	// with the check on, one extra char so that a reader longer than expected can be detected
	chardata = new char[numCharsToRead + (dbgaProperties.getPropertiesStreamCheckEnabled() ? 1 : 0)];
	try {
		for(;;) {
			int nextcount = reader.read(chardata, count, chardata.length - count);

			if(nextcount == -1) 
			    break;
			else {
			    count += nextcount;
			    // Stops once the array is filled, so at most numCharsToRead chars are consumed,
			    // and one more with the check on.
			    if(count >= chardata.length) 
				break;
			}
		}
	}
	catch(IOException ex) {
		throw new dbexcpException(dbexcpException.dbexcpLobReadFailure, ex.toString());
	}

	// With numCharsToRead 4 and the check on, a reader giving 5 chars fills the 5-slot array and
	// throws here.
	if(dbgaProperties.getPropertiesStreamCheckEnabled()
	   && count != numCharsToRead) {
		throw new dbexcpException(dbexcpException.dbexcpDEStringRightTruncation, " != " + numCharsToRead);
	}

	setLength(count);
	setData(new String(chardata, 0, count));
}
}
