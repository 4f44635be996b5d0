package com.taldevex.set;

/**
 * Implemented by sets that can return a null-instantiated row
 * for an outer join.
 *
 */
public interface setOuterJoinInterface {
    /**
     * Turns on the mode where the set returns a row of null markers.
     */
    public void setNullRow();
    public void unsetNullRow();
}
