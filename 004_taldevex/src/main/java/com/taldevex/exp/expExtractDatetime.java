package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.parse.parseConstants;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This class is the handler for the EXTRACT
 * function of the SQL DateTime functions.
 *
 */
public class expExtractDatetime 
extends  expSQLFunction 
implements parseConstants, expISQLFunction
{                                                   

    public expExtractDatetime()
    {
        super();
    }

    /** 
     * This method extracts the requested field (year, month, day,
     * hour, minute or seconds) from the date/time value.
     */
    public dtInterface generateResult(collxnVector arguments)
        throws dbexcpException
    {
        int operation; 
        int operandValue;
        dtBase dateTimeValue;
        dtNumber dateTimeField;
        dtDateTime dateTimeInput;
        
        // Argument 0 selects the field to extract and argument 1 holds the date/time value.
        dateTimeField = (dtNumber) arguments.elementAt(0);
        dateTimeInput = (dtDateTime) arguments.elementAt(1);

        operation = dateTimeField.intValue();
        operandValue = 0;
        switch(operation)
        {
            case PARSE_TYPE_HOUR:
                operandValue = dateTimeInput.extractHour();
                break;

            case PARSE_TYPE_MINUTE:
                operandValue = dateTimeInput.extractMinute();
                break;

            case PARSE_TYPE_SECOND:
                operandValue = dateTimeInput.extractSeconds();
                break;

            case PARSE_TYPE_YEAR:
                operandValue = dateTimeInput.extractYear();
                break;

            case PARSE_TYPE_MONTH:
                operandValue = dateTimeInput.extractMonth();
                break;

            case PARSE_TYPE_DAY:
                operandValue = dateTimeInput.extractDay();
                break;

            // A field code not listed here does not fail; the result is 0.
            default: 
                break;
        }

        // The extracted field is returned as a number with its SQL type then set to SQLInteger.
        dateTimeValue = new dtNumber(String.valueOf(operandValue));
        dateTimeValue.setSQLType(sqlDataTypeConstants.SQLInteger);
 
        return dateTimeValue;
    }

    public int getFunctionID()
    {
        return PARSE_TYPE_EXTRACT;
    }

}
