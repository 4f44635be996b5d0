package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

/**
 * This is a interface class for the different
 * SQL functions. This interface, each of the
 * SQL functions have to implement this.
 * 
 */
public interface expISQLFunction
{
    /**
     * This method generates the resulting datum for the
     * operation implemented by this SQL function on the
     * given operands vectors.
     */
    dtInterface generateResult(collxnVector operands) 
        throws dbexcpException;

    /**
     * Get the ID for this built-in function
     */
    int getFunctionID();
}
