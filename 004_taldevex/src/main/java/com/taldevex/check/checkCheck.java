package com.taldevex.check;

/**
 * Trace point for places the engine does not expect to reach in normal work (a key too big for
 * its index, two equal index keys that point to different pages, ...): check() reports the
 * current call stack on standard error and lets the caller go on with its own handling.
 */
public class checkCheck
{
    public static void check()
    {
        new Exception("unexpected state").printStackTrace();
    }
}
