/*
 * Latch modes, ordered FREE < SHARE < EXCLUSIVE for tryGetLatch.
 */
package com.taldevex.latch;

public class latchConstants{

    static public final byte FREE = 0;
    static public final byte SHARE = 1;
    static public final byte EXCLUSIVE = 2;

}
