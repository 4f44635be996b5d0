package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.parse.parseConstants;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * Represents the Current_Time SQL built-in function.
 * The result datum contains the current time on the machine.
 *
 */
public class expCurrentTime extends expSQLFunction implements expISQLFunction {

    public expCurrentTime() throws dbexcpException 
    {
        super();
        // The result type is fixed here; the value comes when the result is generated.
        setData(new dtDateTime());
        setDataType(sqlDataTypeConstants.SQLTime);
    }

    /**
     * Returns the current time; no operands are used.
     */
    public dtInterface generateResult(collxnVector operands)
        throws dbexcpException
    {
        // Operands are ignored; the time is read at each evaluation.
        return dtDateTime.getCurrentTime();
    }

    public int getFunctionID()
    {
        return parseConstants.PARSE_TYPE_CURRENTTIME;
    }

}
