package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;

/**
 * The <code>ExtendedSource</code> class supplies a
 * <code>OnceEnumerator</code> through collxnIEnumerator operations.
 */

public class ExtendedSource implements RowSet {
    // Attributes
    private OnceEnumerator iterator = null;

    public ExtendedSource() {

    }

    // The iterator is created once and reset on later opens
    public collxnIEnumerator open() {

        if (iterator == null)
            iterator = new OnceEnumerator();
        else iterator.reset();

        // Every open returns the same instance, so earlier callers see the reset as well.
        return iterator;
    }
}
