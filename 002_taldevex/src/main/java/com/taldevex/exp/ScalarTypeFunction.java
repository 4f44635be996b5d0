package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * function check that rejects some first argument types
 * before evaluating the function
 */
public class ScalarTypeFunction extends FunctionCallBase implements dbexcpConstants {

    /**
     * Rejects some first argument types, then evaluates the function.
     */
    public void visit(Object src) throws dbexcpException {
        checkTypeAndExecute(src);
    }

}
