package com.taldevex.exp;

import com.taldevex.tcheck.Visitor;

/**
 * Visitor for nodes that need no type check; visiting does nothing.
 */
public class EmptyCheck implements Visitor {
    //nothing to type check
    public EmptyCheck() {
    }

    public void visit(Object target) {
    }

}
