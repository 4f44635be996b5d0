/*
 * Supplies division for BinaryCollatedOperator: both operand values are cast to ColumnType and
 * passed to ColumnType.divide.
 */
package com.taldevex.exp;

import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;

/**
 * binary operator that divides its operands
 */
public class DivideBinaryOperator extends SingleTypeBinaryOperator {

    protected DataValue applyOperator(DataValue op1, DataValue op2) {
        return ColumnType.divide((ColumnType)op1, (ColumnType)op2);
    }

}
