package com.taldevex.exp;

import com.taldevex.def.defColumnName;
import com.taldevex.ref.refColumn;

/**
 * This expression node represents a column reference which is correlated.
 * A correlated reference is a reference to the value of a column inside an
 * outer query.
 * 
 */
public class expCorrelation extends expColumn {

    // Construct a correlated ref. for the given expColumn
    public expCorrelation(expColumn col) {
        super();
        // Name and column reference are rebuilt, not shared, so this node does not point at the
        // outer query's refColumn.
        m_ColumnName = new defColumnName(col.getTableName(), col.getColumnName());
        m_ColumnRef = new refColumn(col.getColumnRef().getRefDefColumn());
    }

    // Correlated references are not evaluated by this node
    public void evaluateExpression(){
    }

}
