/*
 * Counts the bytes written through a wrapped output stream and, at each flush, records the average
 * number of bytes written in the last two intervals between flushes.
 */
package com.taldevex.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class netAuditOutputStream extends FilterOutputStream {

	private int bytesWritten;
	private int writtenSinceFlush;
	private int previousFlushed;
	private double averageWritten;

public netAuditOutputStream(OutputStream out) {
	super(out);
	bytesWritten = 0;
	averageWritten = 0;
	writtenSinceFlush = 0;
	previousFlushed = 0;
}
public void write(int b) throws IOException {
	super.write(b);
	bytesWritten++;
	writtenSinceFlush++;
}
public void write(byte[] b) throws IOException {
	// Writes go straight to the wrapped stream because FilterOutputStream would route array writes
	// through write(int) one byte at a time and count them twice.
	out.write(b);
	bytesWritten += b.length;;
	writtenSinceFlush += b.length;	
}
public void write(byte[] b, int off, int len) throws IOException {
	out.write(b,off,len);
	bytesWritten += len;
	writtenSinceFlush += len;
}
public void flush() throws IOException {
	super.flush();
	if(previousFlushed ==0){
		averageWritten = writtenSinceFlush;
	}
	else{
		// Only the last two flush intervals are averaged: 100 bytes and then 50 gives (50 + 100) /
		// 2 = 75. A first interval, or one that follows an empty flush, gives just its own count.
		averageWritten = (writtenSinceFlush + previousFlushed)/2.0;
	}
	previousFlushed = writtenSinceFlush;
	writtenSinceFlush = 0;
}

public int getBytesWritten() {
	return bytesWritten;
}
public double getAverageWritten() {
	return averageWritten;
}
}
