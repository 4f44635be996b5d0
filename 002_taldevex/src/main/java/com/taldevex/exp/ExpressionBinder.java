package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.Visitor;

/**
 * Binds value to expression object
 */
public class ExpressionBinder implements Visitor {
    /** Visitor interface */
    public void visit(Object obj) throws dbexcpException {
        // Nodes other than ResultNode are skipped, so this visitor can walk a whole expression
        // tree.
        if (!(obj instanceof ResultNode)) {
            return;
        }

        ResultNode exp = (ResultNode) obj;

        // the node takes the value of its first child
        Expression child = (Expression)exp.getChildren().elementAt(0);
        exp.setValue(child.getDataValue());

        // Only a column child passes on its SQL type; any other child leaves the node's type as it
        // was.
        if (child instanceof ColumnNode) {
            exp.setSqlType(child.getDataValue().getBuffer().getSqlType());
        }
    }
}
