package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Represents the NOT IN operator in the Boolean expression tree. This operator returns true if
 * an element is excluded within a list of elements which include NULLS.  The complement of this
 * operator is the <code>bexpIn</code> operation.<P>
 *
 */

public class bexpNotIn extends bexpPredicate {

    /**
     * Method for retrieving the relational operator.
     *
     * @return the current relational operator
     */

    public int getRelationalOperator() {

        return bexpConstants.BEXP_NOT_IN;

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
     * Method for retrieving the complimentary operator.
     *
     * @return the complimentary operator
     */

    public int getComplimentOperator() {

        return bexpConstants.BEXP_IN;

    }

    /**
     * Method for retrieving the boolean results.  This function always returns false.
     *
     * @param res ignored in this operator
     * @return false
     */

    protected boolean getBooleanResults(int res) {

        // The argument is not used, and the value returned is the same for every input.
        return false;

    }

    /**
     * Method for retrieving whether NULLS are permitted in the IN element list.
     *
     * @return a boolean results, true if NULLS are allowed, else false
     */

    protected boolean getNullsAllowed() {

        // Returning true lets NULL elements stay in the list instead of being rejected.
        return true;

    }

    /**
     * Generates the Compliment of this operator, by returning the result of the <code>generateNot()</code>
     * function on this node.  The results of this method is an IN operator node.
     *
     * @return the compliment of this operator
     */

    public bexpInterface not()
        throws dbexcpException {

        // NOT IN negates to IN, built by generateNot from this node's children.
        return generateNot(new bexpIn());

    }

}
