package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;

/**
 * function that adds its argument to itself and divides
 * the sum by a new value of type 9
 */
public class SelfAddDivideOperator extends FunctionCallBase implements dbexcpConstants {

    /**
     * Adds the argument to itself, then divides by a new value of type 9, size 19, precision 0 and
     * scale 0. A non-ColumnType argument fails with 78002.
     */
    public void visit(Object src) throws dbexcpException {
        FunctionCall call = (FunctionCall)src;
        DataValue op1 = call.getOperand(0).getValue();
        Object op2 = null;
        if (op1 instanceof ColumnType) {
           ColumnType col = ((ColumnType)op1);
           //add to self, then divide
           DataValue value = ColumnType.divide(ColumnType.add(col, col), (ColumnType)AbstractDataValue.createValue(9, 19, 0, 0));
           call.setValue(value);
        }
        else
           throw new dbexcpException(78002);
    }

}
