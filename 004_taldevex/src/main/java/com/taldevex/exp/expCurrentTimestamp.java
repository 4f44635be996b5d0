package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.parse.parseConstants;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * Represents the Current_Timestamp SQL built-in function.
 * The result datum contains the current timestamp on the machine.
 *
 */
public class expCurrentTimestamp extends expSQLFunction implements expISQLFunction {

    /**
     * Default constructor.
     */
    public expCurrentTimestamp() throws dbexcpException 
    {
        super();
        // The result type is fixed here; the value comes when the result is generated.
        setData(new dtDateTime());
        setDataType(sqlDataTypeConstants.SQLTimestamp);
    }

    /**
     * Returns the current timestamp; no operands are used.
     */
    public dtInterface generateResult(collxnVector operands) throws dbexcpException
    {
        // Operands are ignored; the timestamp is read at each evaluation.
        return dtDateTime.getCurrentTimestamp();
    }

    public int getFunctionID()
    {
        return parseConstants.PARSE_TYPE_CURRENTTIMESTAMP;
    }

}
