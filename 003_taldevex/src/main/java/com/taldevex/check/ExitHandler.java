package com.taldevex.check;

/**
 * ExitHandler provides a static method that prints the current
 * stack trace and exits the program.
 *
 */

public class ExitHandler
{
    /**
     * Shared error counter.
     *
     */
    public static int errorCount = 0;

    /**
     * Prints the stack trace and exits.
     *
     */
    public static void printStackAndExit()
    {
        // The exception is created only so its stack trace can be printed; it is never thrown.
        new Exception().printStackTrace();

        System.exit(1);
    }
}
