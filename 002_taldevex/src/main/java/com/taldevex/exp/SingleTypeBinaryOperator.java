package com.taldevex.exp;

import com.taldevex.datatype.TypeConstants;

/**
 * abstract base class for binary operator expressions whose
 * non-parameter operands must be of operand type 1
 */
public abstract class SingleTypeBinaryOperator extends BinaryCollatedOperator implements TypeConstants {

    /**
     * Non-parameter operands whose value has another operand type are rejected with 78002.
     */
    protected int operandType() {
        return 1;
    }

}
