/*
 * Supplies subtraction for BinaryCollatedOperator: both operand values are cast to ColumnType and
 * passed to ColumnType.subtract.
 */
package com.taldevex.exp;

import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;

/**
 * binary operator that subtracts its operands
 */
public class SubtractBinaryOperator extends SingleTypeBinaryOperator {

    protected DataValue applyOperator(DataValue op1, DataValue op2) {
        return ColumnType.subtract((ColumnType)op1, (ColumnType)op2);
    }

}
