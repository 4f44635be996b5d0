/*
 * Pairs one key column expression with its sort order. The operand must be a ColumnExpression, and
 * the order stays 0 (ORDER_DESC) until it is set.
 */
package com.taldevex.cindex;

import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Operand;

public class SortColumn {

    private ColumnExpression expression;
    private int sortOrder;

    public SortColumn(Operand operand) {
        expression = (ColumnExpression) operand;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public ColumnExpression getExpression() {
        return expression;
    }
}
