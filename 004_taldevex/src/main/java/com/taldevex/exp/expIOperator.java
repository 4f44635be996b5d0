package com.taldevex.exp;

/**
 * This interface defines the abstract operations on an operator
 * node of the expression tree.
 * 
 */
public interface expIOperator extends expInterface
{

    /**
     * Adds an operand to this operator.
     */
    void addOperand(expInterface operandExp);

    /**
     * Returns the operand at the given index.
     *
     * @return expInterface operand.
     */
    expInterface getOperand(int i);

    /**
     * Sets the operand at the given index.
     */
    void setOperand(int i, expInterface newOperand);

    /**
     * Gets the number of operands of this operator.
     */
    int getNumberOfOperands();

}
