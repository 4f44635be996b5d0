package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandWhere;

public class setWhere implements setInterface {
    /**
     * Member variable containing the query expression 
     * that predicates the enumeration
     */
    private commandWhere m_WhereClause;

    /** 
     * Set method to set the where clause of this set.
     * 
     */
    public void setWhereClause(commandWhere where) {
        // Must be set before rows() is called; the enumerator keeps this reference.
        m_WhereClause = where;
    }

    /** 
     * Get the enumeration. 
     * @return the enum of rows.
     */
    public collxnIEnumerator rows() {
        // Each call returns a new enumerator, so the where clause can be evaluated again.
        return new setWhereEnum(m_WhereClause);
    }
}
