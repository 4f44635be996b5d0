/*
 * Gives each kind of SQL statement a distinct int code, from 1 to 35. Commands report their code
 * through getCommandId, and the trigger code compares it against these codes to pick how to run a
 * trigger body's statement.
 */
package com.taldevex.command;

/**
 * The default getCommandId in commandBase returns 0, which matches none of these codes, so such a
 * command falls into the trigger runners' illegal-statement branch.
 */
public class commandConstants
{
    //This class has constants which indicate the command Type of the query

    //Public static Variables to indicate the command Type of the query
    public static int SELECT = 1;
    /**
     * INSERT is the only code lockAndCheckTableExistence lets go on when the transaction holds a
     * log switch for the table.
     */
    public static int INSERT = 2;
    public static int DELETE = 3;
    public static int UPDATE = 4;
    public static int ATABLE = 5;
    public static int CALL = 6;
    public static int CDBASE = 7;
    public static int CINDEX = 8;
    public static int COMMIT = 9;
    public static int CONNECT = 10;
    public static int CROUTINE = 11;
    public static int CSCHEMA = 12;
    public static int CTABLE = 13;
    public static int CTRIGGER = 14;
    public static int CUSER = 15;
    public static int DCONNECT = 16;
    public static int DDBASE = 17;
    public static int DINDEX = 18;
    public static int DROUTINE = 19;
    public static int DSCHEMA = 20;
    public static int DTABLE = 21;
    public static int DTRIGGER = 22;
    public static int DUSER = 23;
    public static int GRANT = 24;
    public static int RETURNF = 25;
    public static int REVOKE = 26;
    public static int SETASSIGN = 27;
    public static int SETCMD = 28;
    public static int SIGNAL = 29;
    public static int SNAPSHOT = 30;
    public static int UNISYNCCMDS = 31;
    public static int VALUES = 32;
    public static int SHUTDOWN = 33;
    public static int CVIEW = 34;
    public static int DVIEW = 35;
}
