package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;

/**
 * Find the first location of a sub string - LOCATE(pattern_string, search_string, start).
 */
public class LocateFunction
        extends FunctionBase
        implements FunctionSpec {
    /**
     * Evaluate the LOCATE function
     * @return A ColumnType structure that contains an int containing the location of the pattern string
     */
    public DataValue getOutput() throws dbexcpException {
        DataValue col1 = getArgument(0).getDataValue();
        String pattern = col1.toDisplayString(); //1st

        DataValue col2 = getArgument(1).getDataValue();
        String source = col2.toDisplayString(); //2nd

        DataValue startV = getArgument(2).getDataValue();
        // The start argument must be a ColumnType, or this cast fails.
        ColumnType colType = (ColumnType)startV;
        int start = colType.intValue2();  //3rd

        // The start position is 1-based and indexOf is 0-based, hence the -1. For example,
        // LOCATE('b', 'abc', 1) searches from 0, finds 1 and returns 2. indexOf treats a negative
        // start as 0.
        int index = source.indexOf(pattern, start-1);

        // 0 means not found, so every found position is 1 or more.
        if (index == -1)
            return new ColumnType(0);
        else
            return new ColumnType(index+1); /* 1 based */
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 284;
    }
}
