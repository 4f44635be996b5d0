/*
 * Counts the bytes that pass through a wrapped input stream, so the total received can be read
 * with getReceivedByteCount.
 */
package com.taldevex.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class netAuditInputStream extends FilterInputStream {

	private int bytesRead;

public netAuditInputStream(InputStream in) {
	super(in);
	bytesRead = 0;
}
public int read() throws IOException {
	int inInt = super.read();
	if (inInt != -1)
		bytesRead++;
	return inInt;
}
public int read(byte[] b) throws IOException {
	// Calls the wrapped stream directly because FilterInputStream.read(byte[]) forwards to
	// read(byte[],int,int), which would count the same bytes a second time.
	int inNum = in.read(b);
	if (inNum > 0)
		bytesRead += inNum;
	return inNum;	
}
public int read(byte[] b, int off, int len) throws IOException {
	int inNum = super.read(b,off,len);
	if (inNum > 0)
		bytesRead += inNum;
	return inNum;
}
public int getReceivedByteCount() {
	return bytesRead;
}
}
