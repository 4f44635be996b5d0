/*
 * Declares the single operation of every row set: opening an enumeration of its rows.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public interface setInterface {

    public abstract collxnIEnumerator rows()
            throws dbexcpException;
}
