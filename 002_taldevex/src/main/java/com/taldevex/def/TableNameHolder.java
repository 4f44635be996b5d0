package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * A common interface for table names perhaps with aliases.
 *
 */
public interface TableNameHolder {
    /**
     * Implementations compare both table and correlation names.
     */
    public boolean equals(Object o);

    public parseToken getTableName();

    public parseToken getCorrelationName();

    public int hashCode();

    public void setTableName(parseToken part);

    public void setCorrelationName(parseToken part);
}
