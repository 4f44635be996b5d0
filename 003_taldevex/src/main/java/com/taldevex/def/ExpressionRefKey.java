/*
 * Pairs a column expression with a row handle so the pair can serve as a hash key, equal only when
 * both parts are equal.
 */
package com.taldevex.def;

import com.taldevex.exp.ColumnExpression;
import com.taldevex.ref.RowHandle;

public class ExpressionRefKey {

    private ColumnExpression expression;
    private RowHandle        reference;

    public ExpressionRefKey(ColumnExpression expression, RowHandle reference) {
        this.expression = expression;
        this.reference = reference;
    }

    public boolean equals(Object o) {
        ExpressionRefKey v = (ExpressionRefKey) o;

        return expression.equals(v.getExpression()) &&
            reference.equals(v.getReference());
    }

    public ColumnExpression getExpression() {
        return expression;
    }

    public RowHandle getReference() {
        return reference;
    }

    /**
     * Summing the two part hashes gives equal keys equal hash codes, since equals compares the
     * same two parts.
     */
    public int hashCode() {
        return expression.hashCode() + reference.hashCode();
    }
}
