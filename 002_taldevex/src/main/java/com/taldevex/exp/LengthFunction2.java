package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StreamValue;

/**
 * Returns the length of a string
 * LENGTH('string')
 */
public class LengthFunction2 extends FunctionBase implements FunctionSpec {

    /**
     * Evaluate this function: returns the length of a string value
     * in characters, or the length of a stream value
     * @return length of the argument
     */
    public DataValue getOutput() throws dbexcpException {
        DataValue value = getArgument(0).getDataValue();
        DataValue result;

        // A null argument gives a null result before any length is measured.
        if (value.isNull()) {
            result = new ColumnType();
            result.setNull(true);
        }
        else {
            if (!(value instanceof StreamValue)) {
                // This counts the chars of the display text, not encoded bytes. For example, 'abc'
                // gives 3.
                int byte_used = value.toDisplayString().length();
                result = new ColumnType(new Integer(byte_used).toString());
            }
            else {
                // Streams are measured by their LOB length, except when the record stream is
                // empty.
                if (((StreamValue) value).toLob().getRecordStream().isEmpty()) {
                    // an empty stream gives a cleared value
                    result = new ColumnType();
                    result.clearBuffer();
                }
                else {
                    // The length comes from the LOB itself, so a stream is never turned into
                    // display text just to be measured.
                    int byte_used = ((StreamValue) value).toLob().getLength();
                    result = new ColumnType(new Integer(byte_used).toString());
                }
            }
        }
        return result;
    }

    /**
     * Get the function code identifying this function
     * @return function code
     */
    public int getFunctionCode() {
        return 281;
    }
}
