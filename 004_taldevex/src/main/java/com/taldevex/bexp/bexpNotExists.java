package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Represents the NOT EXISTS operator in the Boolean expression tree. This operator returns true if the
 * Query Expression specified by the Boolean expression does not return rows.
 * The complement of this operator is the <code>bexpExists</code> operation.<P>
 *
 */

public class bexpNotExists extends bexpPredicate {

    /**
     * Method to retrieve the relational operator.
     *
     * @return the relational operator
     */

    public int getRelationalOperator() {

        return bexpConstants.BEXP_EXISTS;

    }

    /**
     * Method to evaluate the operator.
     *
     * @exception dbexcpException
     */

    protected void evaluateOperator()
        throws dbexcpException {

    }

    /**
     * Method to retrieve the complimentary operator.
     *
     * @return the complimentary operator
     */

    public int getComplimentOperator() {

        return bexpConstants.BEXP_NOT_EXISTS;

    }


    /**
     * Method to retrieve the boolean results.  Always returns 'false'.
     *
     * @param ignore ignored in this operator
     * @return false
     */

    protected boolean getBooleanResults(int ignore) {

        // The argument is not used, and the value returned is the same for every input.
        return false;

    }

    /**
     * Generates the Compliment of this operator, by returning the result of the <code>generateNot()</code>
     * function on this node.  The results of this method is an EXISTS operator node.
     *
     * @return the Compliment of this operator
     */

    public bexpInterface not()
        throws dbexcpException {

        // NOT EXISTS negates to EXISTS over this node's subquery operand, sharing its data.
        bexpExists exists = new bexpExists();
        exists.setData(getData());
        exists.setCorrelationName(getCorrNameToken());
        exists.addOperand(getOperand(0));
        return exists;

    }

}
