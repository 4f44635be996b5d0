package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.parse.parseConstants;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * Represents the Current_Date SQL built-in function.
 * The result datum contains the current date on the machine.
 *
 */
public class expCurrentDate extends expSQLFunction implements expISQLFunction {

    public expCurrentDate() throws dbexcpException 
    {
        super();
        // The result type is set here; the value is produced only when the result is generated.
        setData(new dtDateTime());
        setDataType(sqlDataTypeConstants.SQLDate);
    }

    /**
     * CURRENT_DATE needs have no operands.
     */
    public dtInterface generateResult(collxnVector operands) 
        throws dbexcpException
    {
        // Operands are ignored; the date is read at each evaluation.
        return dtDateTime.getCurrentDate();
    }

    public int getFunctionID()
    {
        return parseConstants.PARSE_TYPE_CURRENTDATE;
    }

}
