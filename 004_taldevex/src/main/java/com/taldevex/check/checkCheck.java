package com.taldevex.check;

/**
 * Guard for places the engine must never reach (a direct write to the log file, a key too big
 * for its index, ...): check() prints the current call stack and ends the program, as the other
 * versions' ExitHandler and ErrorExit do.
 */
public class checkCheck
{
    public static void check()
    {
        new Exception().printStackTrace();
        System.exit(0);
    }
}
