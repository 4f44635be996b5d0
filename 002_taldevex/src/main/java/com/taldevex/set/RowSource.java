/*
 * Any input that can open an enumerator over its rows, such as QueryNode.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public interface RowSource {
    public abstract collxnIEnumerator openEnumerator()
            throws dbexcpException;
}
