/*
 * Collects Expression items together with a name and an integer kind. The item list starts as the
 * shared collxnVector null sentinel and is swapped for a real vector only when the first item is
 * added.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;

public class ExpressionHolder {

    private collxnVector items;

    private int kind;
    private String name;

    /**
     * ctor
     */
    public ExpressionHolder() {
        items = collxnVector.m_nullVector;
    }

    /**
     * Returns the shared sentinel until addItem has been called once, and after that the
     * instance's own vector.
     */
    public collxnVector getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    public void addItem(Expression exp) throws dbexcpException {
        // Identity comparison with the sentinel, so the allocation happens only on the first add.
        if (items == collxnVector.m_nullVector) {
            items = new collxnVector();
        }
        items.addElement(exp);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

}
