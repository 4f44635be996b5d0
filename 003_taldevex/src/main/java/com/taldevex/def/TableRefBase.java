package com.taldevex.def;

import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;

/**
 * Equality and hashing both combine the table name and the correlation name.
 */
public class TableRefBase implements TableRefContract {
    /**
     * The hash code computed for this reference
     */
    private int cachedHash = 0;
    /**
     * The table's name
     */
    private parseToken tableName;
    /**
     * The reference's name
     */
    private parseToken correlationName;

    /**
     * One instance is shared by every reference built without a table name, so changing its value
     * would change all of them.
     */
    private static parseToken emptyToken = new parseToken();

    static {
        emptyToken.setStringValue("");
    }

    /**
     * Create a table reference without the name of the table
     */
    public TableRefBase() {
        // A fresh token is created so that no two references share a correlation name object.
        correlationName = new parseToken();
        tableName = emptyToken;
    }

    /**
     * Create a table reference with the given correlation name and an empty table name
     */
    public TableRefBase(parseToken correlationName) {
        this.correlationName = correlationName;
        this.tableName = emptyToken;
    }

    /**
     * Two references are equal when both their table names and their
     * correlation names are equal.
     */
    public boolean equals(Object o) {
        // Null or an argument of any other type is never equal.
        if (!(o instanceof TableRefBase)) {
            return false;
        }
        TableRefBase other = (TableRefBase) o;

        // Compare all properties
        return
                (
                this.getTableName().equals(other.getTableName()) &&
                this.getCorrelationName().equals(other.getCorrelationName()));
    }

    /**
     * Returns the name of the table
     */
    public parseToken getTableName() {
        return tableName;
    }

    /**
     * Get the correlation name of the reference
     */
    public parseToken getCorrelationName() {
        return correlationName;
    }

    /**
     * Compute a hash code from the correlation and table names.
     */
    public int hashCode() {
        // Do not calculate the hash for the table ref object
        // until someone calls us.
        if (cachedHash == 0) {
            // A hash that sums to 0 is recomputed on every call. The setters do not reset the
            // cache, so names must not change after hashing while the reference is a key in a hash
            // collection.
            cachedHash = getCorrelationName().hashCode() + getTableName().
                         hashCode();
        }
        // Return our cached hash code
        return cachedHash;
    }

    /**
     * Assigns the table name to the reference object. The cached hash code
     * is not recomputed.
     */
    public void setTableName(parseToken tname) {
        this.tableName = tname;
    }

    /**
     * Assigns the correlation name to the reference object. The cached hash code
     * is not recomputed.
     */
    public void setCorrelationName(parseToken tname) {
        this.correlationName = tname;
    }

    private static sessionManager getSessionManager() {
        return sessionManager.getSessionManager();
    }

}
