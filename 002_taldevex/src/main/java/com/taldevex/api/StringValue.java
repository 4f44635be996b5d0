/*
 * String-valued ColumnValue built either from a String or from an InputStream or Reader read
 * through the inherited readStream and readReader. A null stream or reader is not read.
 * getTypeCode reports 1 and load does nothing.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;

import java.io.InputStream;
import java.io.Reader;

public class StringValue extends ColumnValue {
	
	public StringValue(int index, int valueType, String value) {
		super(index,valueType,value);
	}
	
	/**
	 * Passes the length, true and the format straight to readStream.
	 */
	public StringValue(int index, int valueType, InputStream stream, int streamLen, String format) throws dbexcpException {
		super(index,valueType,null);
		if (stream != null) {
			readStream(stream, streamLen, true, format);	
		}
	}

	public StringValue(int index, int valueType, Reader reader, int streamLen) throws dbexcpException {
		super(index,valueType,null);
		if (reader != null) {
			readReader(reader, streamLen);	
		}
	}
	
	public String loadStreamFlags() {
		return (String)getValue();
	}
	
	public int getTypeCode() {
		return 1;
	}

	public void load() {
	}
	
	public String toString() {
		return Integer.toString(getIndex()) + ": " + loadStreamFlags();
	}

}
