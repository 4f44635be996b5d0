package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;

/**
 * The engine's own enumeration: like java.util.Enumeration, but its steps may fail with the
 * engine's exception, and an enumerator over pages or rows gives back what it holds when done.
 */
public interface collxnIEnumerator {

	boolean hasMoreElements() throws dbexcpException;

	Object nextElement() throws dbexcpException;

	void releaseResources() throws dbexcpException;
}
