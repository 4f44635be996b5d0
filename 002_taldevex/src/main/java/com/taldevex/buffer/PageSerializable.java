package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Implementors set where on the page the next read or write takes place.
 */
public interface PageSerializable {
    /**
     * Sets the position in the page to perform the next action.
     *
     * @param nPos the position in the page to be operated next
     */
    public void seek(int nPos) throws dbexcpException;
}
