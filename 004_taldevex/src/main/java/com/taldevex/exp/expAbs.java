package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.parse.parseConstants;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * ABS function; result data is a dtNumber with data type SQLNumeric.
 */
public class expAbs extends expSQLFunction implements expISQLFunction
{

    // Default constructor
    public expAbs()
    {
        setData(new dtNumber());
        setDataType(sqlDataTypeConstants.SQLNumeric);
    }

    // Overriding the methods
    public dtInterface generateResult(collxnVector source) throws dbexcpException
    {
        dtNumber pnum = (dtNumber) source.elementAt(0);
        // The operand is made absolute in place, so the caller's source value changes and is
        // returned as the result.
        pnum.abs(pnum);
        return pnum;
    }

    // get the function id for this SQL function
    public int getFunctionID()
    {
        return parseConstants.PARSE_TYPE_ABS;
    }
}
