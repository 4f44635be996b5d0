package com.taldevex.command;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public abstract class RowSourceBase extends AbstractCommand {


    /**
     * RowSourceBase cannot fetch rows.
     *
     * @param numRows the number of rows to fetch.
     */
    public collxnIEnumerator fetchRows(int numRows) {
        return null;
    }
    /**
     * RowSourceBase cannot fetch rows.
     *
     * @param start the row in the table at which to start the fetch.
     * @param end the row in the table at which to stop the fetch.
     */
    public collxnIEnumerator fetchRange(int start, int end) {
        return null;
    }
    /**
     * RowSourceBase does not have a update count.
     * 
     * @return 0
     */
    public int getUpdateCount() throws dbexcpException {
        return 0;
    }
    
    /**
     * Holds no resources to release.
     */
    public void finish() {
    }
}
