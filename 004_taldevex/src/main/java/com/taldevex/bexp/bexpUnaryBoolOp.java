/*
 * Base for single-operand boolean operators. getTypeChecker hands every instance one static
 * checker, and each subclass must supply not() to build its complemented subtree.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expUnaryOperator;
import com.taldevex.tcheck.tcheckChecker;

public abstract class bexpUnaryBoolOp extends expUnaryOperator 
    implements bexpInterface
{
    static private tcheckChecker m_TypeChecker = new bexpUnaryBoolOpTypeChecker();

    /**
     *  Get the compliment sub-tree of the predicate tree.
     */
    public abstract bexpInterface not() throws dbexcpException;


    public tcheckChecker getTypeChecker() {
        return m_TypeChecker;
    }
}
