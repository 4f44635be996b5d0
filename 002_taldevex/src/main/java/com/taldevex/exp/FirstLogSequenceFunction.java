package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.session.sessionManager;
import com.taldevex.wal.WalPosition;

/**
 * First log sequence number function implementation
 */
public class FirstLogSequenceFunction extends FunctionBase
        implements FunctionSpec {
    /**
     * Constructor
     */
    public FirstLogSequenceFunction() {
        setPrototype(new StringValue());
        setParseId(12);
    }

    /**
     * Evaluate the first log sequence number function
     * @return first log sequence number of the current database
     */
    public DataValue getOutput() throws dbexcpException {
        // The position comes from the database of the current session, not from any database fixed
        // at construction.
        sessionManager sm = sessionManager.getSessionManager();
        WalPosition wp = sm.getCurrentSession().getDatabase().getFirstLSN();
        StringValue firstLSN;
        // With no first LSN recorded, position (0, 0) is formatted instead. Callers therefore
        // always get a non-null string value.
        if (wp == null) {
            firstLSN = new StringValue(new WalPosition(0, 0).toString());
        } else {
            firstLSN = new StringValue(wp.toString());
        }
        return firstLSN;
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 264;
    }
}
