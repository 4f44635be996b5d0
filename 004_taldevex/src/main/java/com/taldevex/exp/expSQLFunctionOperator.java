package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;

/**
 * Abstract level base class for expressions that operate on SQL Functions.
 *
 *
 */
abstract public class expSQLFunctionOperator extends expOperator
{
        /**
         * Constructs an empty expression object.
         *
         */
        public expSQLFunctionOperator()
        {
                // Nothing to set here; subclasses supply generateResultData and getResultDataType,
                // and expSQLFunction builds each result as a data object of that SQL type.
                super();
        }

    /**
     * Generate the resulting data object for the SQL Function
     *
     * @exception dbexcpException -- thrown if Function has bad arguments
     */
    abstract protected dtInterface generateResultData(collxnVector dtOperands)
        throws dbexcpException;

    /**
     * Get result data type of the SQL Function result
     */
    abstract protected int getResultDataType();
}
