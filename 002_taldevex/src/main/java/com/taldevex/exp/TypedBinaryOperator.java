package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.tcheck.Visitor;

/**
 * binary operator without operand type checking; the result
 * is an empty value of the second operand's type
 */
public class TypedBinaryOperator extends BinaryCollatedOperator implements Visitor {

    /**
     * No operand type check is done, so any operand type is accepted.
     */
    protected int operandType() {
        return 0; //- no type checking required/done.
    }


    protected DataValue applyOperator(DataValue op1, DataValue op2) throws dbexcpException {
        // Only the type of the second operand matters; op1 is ignored and the value is returned
        // empty.
        DataValue value = AbstractDataValue.createValue(op2.getSqlType(), op2.getSize(), op2.getPrecision(), op2.getScale());
        value.clearBuffer();
        return value;
    }

}
