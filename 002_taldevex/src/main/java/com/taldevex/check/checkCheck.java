package com.taldevex.check;

public class checkCheck {

    public static int exitCode = 0;

    /**
     * Prints the current call stack, then ends the JVM with status 1.
     */
    public static void check() {
        (new Exception()).printStackTrace();
        System.exit(1);
    }
}
