/*
 * A function check that replaces the call's value with ColumnType.add applied to its first
 * argument and itself.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;

/**
 * function that adds its argument to itself
 */
public class SelfAddOperator extends FunctionCallBase implements dbexcpConstants {

    public void visit(Object src) throws dbexcpException {
        FunctionCall call = (FunctionCall)src;
        DataValue op1 = call.getOperand(0).getValue();
        Object op2 = null;
        // Any other value, including a null value, throws 78002. For a ColumnType col, the stored
        // value is ColumnType.add(col, col).
        if (op1 instanceof ColumnType) {
           ColumnType col = ((ColumnType)op1);
           //add to self
           DataValue value = ColumnType.add(col, col);
           call.setValue(value);
        }
        else
           throw new dbexcpException(78002);
    }

}
