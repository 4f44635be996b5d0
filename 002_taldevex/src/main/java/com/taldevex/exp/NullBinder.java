package com.taldevex.exp;

import com.taldevex.tcheck.Visitor;

/**
 * Visitor that does nothing
 */
public class NullBinder implements Visitor {
    /** Visitor interface */
    public void visit(Object obj) {
    }
}
