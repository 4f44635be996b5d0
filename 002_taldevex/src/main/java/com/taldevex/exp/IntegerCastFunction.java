package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;

/**
 * An integer cast function.
 */
public class IntegerCastFunction extends FunctionBase implements FunctionSpec {

    /**
     * Constructor
     */
    public IntegerCastFunction() {
        setPrototype(new ColumnType());
        setParseId(2);
    }

    /**
     * Return the value of this function
     *
     * @return a DataValue containing the result
     */
    public DataValue getOutput() throws dbexcpException {
        DataValue value = getArgument(0).getDataValue();
        ColumnType colType = null;

        // A null argument skips conversion and gives a null integer.
        if (value.isNull()) {
            colType = new ColumnType();
            colType.setNull(true);
        } else {
            if (value instanceof ColumnType) {
                // A copy of the argument is used, so the call below leaves the argument's own
                // value as it is.
                colType = new ColumnType();
                colType.assign((ColumnType) value);
                colType.setSqlType(value.getSqlType());
            }
            else {
                String inputStr = value.toDisplayString();
                // Other types are converted through their display text. For example, a string "42"
                // becomes a ColumnType built from "42".
                colType = new ColumnType(inputStr);
            }

            colType.complementIfNegative(colType);
        }

        return colType;
    }

    /**
     * Return the function id of this function.
     *
     * @return a function id
     */
    public int getFunctionCode() {
        return 1;
    }
}
