package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * The correlation token lives in this class's own field, not in the base correlationName, so
 * getCorrelationName does not return it.
 */
public class TableReference extends TableRefBase {
    private parseToken correlation;

    public TableReference() {
    }

    /**
     * The base constructor stores this token as the base correlation name and leaves the table
     * name empty.
     */
    public TableReference(parseToken tableName) {
        super(tableName);
    }

    /**
     * Return the correlation name of this reference
     */
    public parseToken getSessionManager() {
        return correlation;
    }

    /**
     * Return the table name of this reference
     */
    public parseToken getTableRef() {
        return this.getTableName();
    }

    /**
     * Assigns the table to which this reference is mapped
     */
    public void assignTable(parseToken tname) {
        setTableName(tname);
    }

    /**
     * Sets the correlation name equals to the parserToken tval
     * @param tval The correlation name
     */
    public void setCorrelation(parseToken tval) {
        this.correlation = tval;
    }

    public String toString() {
        return "Table: " + getTableRef() +
               " Correlation Name: " + correlation;
    }
}
