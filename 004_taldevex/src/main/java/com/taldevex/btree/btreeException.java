package com.taldevex.btree;

/**
 * Signals that a btree traversal has to restart from the root.
 */
public class btreeException
    extends Exception {
    /**
     * Carries no message. Callers catch it only to restart from the root.
     */
    public btreeException() {
        super();
    }

}
