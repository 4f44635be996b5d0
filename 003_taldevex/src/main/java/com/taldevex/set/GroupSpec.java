/*
 * Holds a group's input, alternate and fallback row sets, its child row sets, done and closed
 * flags, and a cache, and hands itself to a GroupEnumerator on open(), which either builds a new
 * enumerator or resets the existing one.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.RowHandle;

/**
 * Holds the input, alternate, fallback and child row sets of a
 * group and iterates them through a <code>GroupEnumerator</code>.
 */

public class GroupSpec implements RowSet {

    // Attributes
    private RowSet input;
    private RowSet alternate;
    private RowSet fallback;
    private collxnVector children;
    private boolean done;
    private boolean closed;
    private collxnVector cache;

    private GroupEnumerator iterator = null;
    /**
     * Only setInput changes this flag; while it is true, each open() builds a new GroupEnumerator
     * instead of resetting the old one.
     */
    private boolean reusable = false;

    public GroupSpec() { }

    public collxnIEnumerator open() throws dbexcpException {

        // Destroy the cache, if any
        cache = null;

        // Reset the existing iterator unless a new one is required
        if (iterator == null || reusable)
            iterator = new GroupEnumerator(this);
        else iterator.reset();

        return iterator;
    }

    public RowSet getAlternate() {

        return alternate;
    }

    /**
     * Returns null until addChild has been called at least once, because the vector is created
     * lazily.
     */
    public collxnVector getResults() {

        return children;
    }

    // Attribute accessor operations
    public RowSet getInput() {
        return input;
    }

    public void setInput(RowSet input) {
        // A non-RowHandle input leaves the reusable flag at its earlier value rather than clearing
        // it.
        this.input = input;

        if (this.input instanceof RowHandle)
            reusable = ((RowHandle) this.input).isAvailable();
    }

    public void setAlternate(RowSet alternate) {
        this.alternate = alternate;
    }

    public void addChild(RowSet child) {
        if (children == null)
            children = new collxnVector();

        children.addElement(child);
    }

    public void setFallback(RowSet fallback) {
        this.fallback = fallback;
    }

    public RowSet getFallback() {
        return fallback;
    }

    /**
     * This class never clears the done or closed flags, and open() does not reset them.
     */
    public void markDone() {
        this.done = true;
    }

    public boolean isDone() {
        return done;
    }

    public void markClosed() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setCache(collxnVector cache) {
        this.cache = cache;
    }

    public collxnVector getCache() {
        return cache;
    }
}
