/*
 * A Visitor whose visit accepts any target and does nothing, so it never fails.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.Visitor;

public class NullCheck implements Visitor {
    //nothing to type check
    public NullCheck() {
    }

    public void visit(Object target) throws dbexcpException {
    }
}
