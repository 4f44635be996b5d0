/*
 * Saves and later restores a source's current row; the join enumerators pin an unmatched row while
 * returning it.
 */
package com.taldevex.set;

public interface Pinnable {
        public void pin();
    public void unpin();
}
