/*
 * Adds a separate alias token to a TableReferenceBase; getTable and setTable forward to the base
 * table name. The one-argument constructor hands its token to the base, which stores it as the
 * correlation name, not the table name.
 */
package com.taldevex.def;

import com.taldevex.parse.parseToken;

public class TableReference extends TableReferenceBase {
    private parseToken alias; // table alias

    public TableReference() {
    }

    public TableReference(parseToken name) {
        super(name);
    }

    public parseToken getAlias() {
        return alias;
    }

    public parseToken getTable() {
        return getTableName();
    }

    public void setTable(parseToken table) {
        setTableName(table);
    }

    public void setAlias(parseToken alias) {
        this.alias = alias;
    }

    public String toString() {
        return "Table: " + getTable() + " Correlation Name: " + alias;
    }
}
