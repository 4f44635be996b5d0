/*
 * Supplies a row set that yields exactly one row, which carries no value.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;

public class setEnd implements setInterface {

    public setEnd() {
    }

    public collxnIEnumerator rows() {
        return new setEndEnum();
    }

}
