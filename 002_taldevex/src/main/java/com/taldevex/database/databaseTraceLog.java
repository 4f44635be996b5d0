/*
 * Writes trace output for one database: a debug log with a size budget that is rotated to a save
 * file when the budget runs out, and an error log that is reopened in append mode for each error.
 * The constructor reads the enable flag, size limit, level and home directory from the database
 * properties. It builds both file paths from the lower-cased database name and opens the debug
 * writer when logging is enabled. Each debug line is prefixed with the thread name, the time and
 * the current session id. printErrorInfo sends each error to both logs.
 */
package com.taldevex.database;

import com.taldevex.dbga.dbgaConstants;
import com.taldevex.dbga.dbgaDatabaseIniProps;
import com.taldevex.dbga.dbgaIniProps;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.FileUtils;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class databaseTraceLog {
    private String dbName;
    private PrintWriter logWriter;
    // Guards logWriter and remainingLogSize while writing, rotating and closing; logWriter itself
    // is replaced by a rotation and nulled by closeDebugLog.
    private final Object logLock = new Object();
    private String debugLogPath;
    private String errorLogPath;

    /**
     * Characters left before the next rotation. Each debug line reduces it by the length of the
     * built string, without its line separator. After an open that checks size, it starts as
     * maxLogSize minus the existing file length.
     */
    private long remainingLogSize;
    /**
     * Budget restored by each rotation. It comes from the debug.logSize property.
     */
    private long maxLogSize;
    private boolean debugLogEnabled;
    /**
     * Messages are written only when their level is at most this value. A failed open sets it to
     * 0.
     */
    private int logLevel = 0;


    public databaseTraceLog(String myName, dbgaIniProps embeddedIniProps, dbgaDatabaseIniProps dbProperties,
                            dbgaIniProps sysIniProps) {

        logWriter = null;

        dbName = myName;

        debugLogEnabled = dbProperties.getBooleanValue(dbgaConstants.debugLogKey);
        maxLogSize = dbProperties.getIntValue(dbgaConstants.debugLogSize);
        logLevel = dbProperties.getIntValue(dbgaConstants.debugLogLevel);
        // Example: database name Sales with home /data gives /data/sales_Debug.log, using the
        // platform separator.
        debugLogPath = dbProperties.getStrValue(dbgaConstants.cacheDatabaseHomeKey) + File.separator + dbName.toLowerCase() + "_Debug.log";
        errorLogPath = dbProperties.getStrValue(dbgaConstants.cacheDatabaseHomeKey) + File.separator + dbName.toLowerCase() + "_Error.log";

        if (debugLogEnabled) {
            openDebugLog();
        }
    }

    /**
     * The first call on an enabled log opens the file and checks its size, so an existing file
     * already over the limit is rotated at once. When a writer already exists, the result is
     * debugLogEnabled rather than a plain true.
     */
    public boolean openDebugLog() {
        if ((logWriter == null) && (debugLogEnabled)) {
            return openDebugWriter(true);
        } else if (logWriter != null)
            return debugLogEnabled;
        else
            return false;
    }

    /**
     * Nulling the writer makes printDebugInfo return without writing until openDebugLog opens a
     * new writer.
     */
    public void closeDebugLog() {
        synchronized (logLock) {
            if (logWriter != null) {
                logWriter.flush();
                logWriter.close();
                logWriter = null;
            }
        }
    }

    /**
     * Lets callers skip building a message. Example: with level 2 configured, requests at levels 1
     * and 2 pass and a request at level 3 does not.
     */
    public boolean isDebugLogOn(int myDebugLevel) {
        return (debugLogEnabled && (logLevel >= myDebugLevel));
    }

    public void printDebugInfo(int dbgLevel, String myString) {
        if (debugLogEnabled && (logLevel >= dbgLevel)) {
            printDebugInfo(myString);
        }
    }

    /**
     * Writes regardless of level. The early null check avoids building the line when no writer
     * exists, and the check is repeated under the lock.
     */
    public void printDebugInfo(String myString) {

        if (logWriter == null)
            return;

        StringBuffer sbuffer = new StringBuffer(myString.length() + 60);

        sbuffer.append(Thread.currentThread().getName() + " ");

        sbuffer.append(new Date(System.currentTimeMillis()));

        sbuffer.append(" SessionId ");

        session sess = sessionManager.getSessionManager().getCurrentSession();
        if (sess != null)
            sbuffer.append(String.valueOf(sess.getSessionId()));
        else
            sbuffer.append("null");

        sbuffer.append(" ");
        sbuffer.append(myString);

        synchronized (logLock) {
            // The writer may have been closed while the message was being built.
            if (logWriter == null)
                return;
            // Checked under the lock, so threads that all saw an exhausted budget rotate only once.
            if (remainingLogSize <= 0)
                rotateDebugLog();
            // The budget is charged before printing, so one line can push it below zero. The next
            // line then sees a non-positive value and rotates first.
            remainingLogSize -= sbuffer.length();
            logWriter.println(sbuffer.toString());
        }
    }

    /**
     * Adds the same prefix as the debug log but with the date first. It writes to the given writer
     * with no level check, budget or locking; printErrorInfo uses it for the error log.
     */
    public void printDebugInfo(PrintWriter logWriter, String myString) {
        StringBuffer sbuffer = new StringBuffer(myString.length() + 80);

        sbuffer.append(new Date(System.currentTimeMillis()));
        sbuffer.append(" " + Thread.currentThread().getName());
        sbuffer.append(" SessionId ");

        session sess = sessionManager.getSessionManager().getCurrentSession();
        if (sess != null)
            sbuffer.append(String.valueOf(sess.getSessionId()));
        else
            sbuffer.append("null");

        sbuffer.append(" ");
        sbuffer.append(myString);

        logWriter.println(sbuffer.toString());
    }

    public void printErrorInfo(String myMessage) {
        printErrorInfo(myMessage, null);
    }

    /**
     * Synchronized on the instance, not on logLock. It echoes the message to the debug log if that
     * is open, writes it to the error file with any exception and stack trace, then closes the
     * file. Any exception on the way is caught and dropped, so the caller never sees one.
     */
    public synchronized void printErrorInfo(String myMessage, Exception myException) {
        try {
            // This local writer shadows the debug-log field within the method.
            PrintWriter logWriter = openErrorLogFile();

            printDebugInfo(myMessage);

            printDebugInfo(logWriter, myMessage);

            if (myException != null) {
                logWriter.println(myException);
                myException.printStackTrace(logWriter);
            }

            logWriter.flush();
            logWriter.close();
        } catch (Exception exc) {

        }

    }


    public void printIniParameters(dbgaIniProps sysDebugIni,
                                   dbgaIniProps sysIniPropsFile,
                                   dbgaIniProps dbProperties) {
        try {

            // openDebugLog is tested last, so a disabled or level-0 log is not opened here. The
            // banner and properties are written straight to logWriter without charging
            // remainingLogSize or taking logLock.
            if ((logLevel > 0) && debugLogEnabled && openDebugLog()) {
                logWriter.println("****************START INI PARAMETERS**************");
                logWriter.println();
                dbgaMain.printProperties(sysDebugIni, logWriter);
                dbgaMain.printProperties(sysIniPropsFile, logWriter);
                dbgaMain.printProperties(dbProperties, logWriter);
                logWriter.println();
                logWriter.println("----------------END INI PARAMETERS-----------------");

                printMiscInfo();
            }
        } catch (Exception exc) {
        }

    }

    public void printMiscInfo() {
        try {
            if (logLevel > 0) {
                String justML = "";
                if (dbgaMain.getLicAutoExp() != null) {
                    String versionNote = " evaluation version ";
                }
                if (dbgaMain.getLicDatabaseSize() > 0) {
                    String versionNote = " size restricted version ";
                }
                logWriter.println("****************START MISC INFO**************");
                logWriter.println();
                logWriter.println("Build\t\t: 5.3 ECF build 307");
                logWriter.println("Java Vendor\t: " + FileUtils.getSystemProperty("java.vendor"));
                logWriter.println("Java Version\t: " + FileUtils.getSystemProperty("java.version"));
                logWriter.println("OS\t\t: " + FileUtils.getSystemProperty("os.name"));
                logWriter.println("OS Version\t: " + FileUtils.getSystemProperty("os.version"));
                logWriter.println();
                logWriter.println("-----------------END MISC INFO----------------");

            }
        } catch (IOException ioe) {
        }

    }

    /**
     * Each call returns a new autoflushing writer that appends to the error log, and the caller
     * must close it.
     */
    public PrintWriter openErrorLogFile() throws Exception
    {
        PrintWriter errLog = new PrintWriter(FileUtils.openNamedOutputStream(errorLogPath, true), true);
        return errLog;
    }

    /**
     * Runs under logLock when called from printDebugInfo. Delete and rename failures are ignored,
     * so if the rename fails the reopened writer appends to the file still at debugLogPath.
     */
    private void rotateDebugLog() {
        logWriter.close();

        // Example: /data/sales_Debug.log maps to /data/sales_Debug_save.log, because lastIndexOf
        // finds the extension dot.
        String saveLog = debugLogPath.substring(0, debugLogPath.lastIndexOf('.')) + "_save.log";
        File old = new File(saveLog);
        try {
            FileUtils.deleteFile(old);
            FileUtils.renameFile(new File(debugLogPath), old);
        } catch (IOException ioe) {
        }
        remainingLogSize = maxLogSize;
        // false skips the size check, since the budget was just reset. This also keeps rotation
        // from calling itself again.
        openDebugWriter(false);
    }

    /**
     * With bySize true, the budget is maxLogSize minus the current file length. Example: a limit
     * of 1000 and a 1200-byte file give -200 and an immediate rotation. Exactly 1000 gives 0, so
     * the rotation waits for the next printed line. An IOException turns logging off and sets the
     * level to 0.
     */
    private boolean openDebugWriter(boolean bySize) {
        try {
            logWriter = new PrintWriter(FileUtils.openNamedOutputStream(debugLogPath, true), true);
            if (bySize) {
                long currLogSize = FileUtils.fileLength(new File(debugLogPath));
                remainingLogSize = maxLogSize - currLogSize;
                if (remainingLogSize < 0)
                    rotateDebugLog();
            }
            return true;
        } catch (IOException ioe) {
            debugLogEnabled = false;
            logLevel = 0;
            return false;
        }
    }
}
