package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.parse.parseConstants;

/**
 * DateTimePart function - returns year, month, day, hour, etc.
 */
public class DatePartFunction extends FunctionBase
        implements parseConstants, FunctionSpec {
    /**
     * Evaluate the date part function
     * @return the requested part as an integer value
     */
    public DataValue getOutput() throws dbexcpException {
        DataValue columnT1 = getArgument(0).getDataValue();
        DataValue columnT2 = getArgument(1).getDataValue();
        DataValue date, result;
        ColumnType coltyp;

        // type checking, verify that the types are valid
        if (!(columnT2 instanceof DateTimeValue)) {
            // datepart has invalid datatype for the the 2nd argument.
            throw new dbexcpException(78006, new Object[] {"second"});
        }

        // The second argument is checked first, so when both arguments have the wrong type the
        // error names the second.
        if (!(columnT1 instanceof ColumnType)) {
            // datepart has invalid datatype for the the 1st argument.
            throw new dbexcpException(78006, new Object[] {"first"});
        }

        // subValue starts at 0, so a part code that matches no case gives 0 rather than an error.
        int type = 0;
        int subValue = 0;

        // A null in either argument gives a null integer result. The type checks run before this,
        // so a null of the wrong type still raises 78006.
        if ((columnT1.isNull()) || (columnT2.isNull())) {
            result = new ColumnType();
            result.setNull(true);
        }
        else {
            coltyp = (ColumnType) columnT1;
            type = coltyp.intValue2();
            date = columnT2;
            DateTimeValue dateT = (DateTimeValue)date;

            // the first argument holds the parser code of the requested part
            switch (type) {
                case 52:
                    subValue = dateT.getYear();
                    break;
                case 94:
                    subValue = dateT.getMonth();
                    break;
                case 119:
                    subValue = dateT.getDay();
                    break;
                case 121:
                    subValue = dateT.getHour();
                    break;
                case 172:
                    subValue = dateT.getMinute();
                    break;
                case 219:
                    subValue = dateT.getSecond();
                    break;
            }

            // The part is built from its decimal text and tagged INTEGER. For example, month 7
            // becomes a ColumnType from "7".
            result = new ColumnType(String.valueOf(subValue));
            result.setSqlType(java.sql.Types.INTEGER);
        }

        return result;
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 76;
    }
}
