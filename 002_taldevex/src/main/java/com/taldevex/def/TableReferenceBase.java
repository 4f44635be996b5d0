/*
 * Holds a table name and a correlation name; equality and hashing use both. New instances share
 * one static token with an empty string value as their table name until setTableName replaces it.
 */
package com.taldevex.def;

import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

public class TableReferenceBase implements TableNameHolder {
    private int hashCache = 0;
    private parseToken tableName;
    private parseToken correlationName;
    private static parseToken emptyToken;

    static {
        emptyToken = new parseToken();
        emptyToken.setStringValue("");
    }

    public TableReferenceBase() {
        correlationName = new parseToken();
        tableName = emptyToken;
    }

    public TableReferenceBase(parseToken name) {
        correlationName = name;
        tableName = emptyToken;
    }

    public boolean equals(Object o) {
        // Casts without a type check, so the argument must be a TableReferenceBase.
        TableReferenceBase that = (TableReferenceBase) o;
        return this.getTableName().equals(that.getTableName())
                && this.getCorrelationName().equals(that.getCorrelationName());
    }

    public parseToken getTableName() {
        return tableName;
    }

    public parseToken getCorrelationName() {
        return correlationName;
    }

    public int hashCode() { // computed once and cached
        // The hash is computed from both names on first use and kept, so names changed afterwards
        // do not change it; set names before storing instances in hash-based collections.
        if (hashCache == 0)
            hashCache = getCorrelationName().hashCode() + getTableName().hashCode();
        return hashCache;
    }

    public void setTableName(parseToken tableName) {
        this.tableName = tableName;
    }

    public void setCorrelationName(parseToken correlationName) {
        this.correlationName = correlationName;
    }

    private static sessionManager currentSessionManager() {
        return sessionManager.getSessionManager();
    }
}
