package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * equals and hashCode are redeclared so that implementors keep them paired: equal references must
 * give equal hashes.
 */
public interface TableRefContract {
    public boolean equals(Object o);

    /**
     * Returns the name of the table
     */
    public parseToken getTableName();

    /**
     * Gets the reference name
     */
    public parseToken getCorrelationName();

    /**
     * Compute a hash code on this table reference object.
     */
    public int hashCode();

    /**
     * Sets the table name
     */
    public void setTableName(parseToken tName);

    /**
     * Sets the correlation name to the parserToken tname
     * @param tname
     */
    public void setCorrelationName(parseToken tname);
}
