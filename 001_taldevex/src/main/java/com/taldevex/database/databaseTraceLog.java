package com.taldevex.database;

import com.taldevex.dbga.dbgaDatabaseIniProps;
import com.taldevex.dbga.dbgaIniProps;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class logs debug information produced by the database.
 * The class allows turning on or off of the debug log.  The writing
 * of debug messages to the file occurs in a synchronized block.
 */

public class databaseTraceLog {

    /** Name of the database that is being traced */
    private String  databaseName;

    /** Name of debug log file */
    private String  debugLogPath;

    /** Name of error log file */
    private String  errorLogPath;

    /** PrintWriter object */
    private PrintWriter debugWriter = null;

    /** Guards debugWriter and bytesRemaining while writing, rotating and closing */
    private final Object debugLock = new Object();

    /** Bytes space remaining in log */
    private long bytesRemaining;

    /** Maximum size of the debug log before it is rotated */
    private long logSizeLimit;

    /** Whether the debug log is on */
    private boolean debugLogOn;

    /** set log level */
    private int logLevel = 0;

    public databaseTraceLog(String database, dbgaIniProps generalProps,
                          dbgaDatabaseIniProps databaseProps,
                          dbgaIniProps sessionProps) {

        // save the database name
        databaseName = database;

        //load parameters
        debugLogOn   = databaseProps.getBooleanValue("debug.log");
        // The limit is compared with the character count of logged lines. Line separators are not
        // counted.
        logSizeLimit = (long)databaseProps.getIntValue("debug.logSize");
        logLevel     = databaseProps.getIntValue("debug.logLevel");

        // For example, database "Sample" gives <database.home>/sample_Debug.log.
        debugLogPath = databaseProps.getStrValue("database.home")
                        +File.separator+databaseName.toLowerCase()+"_Debug.log";

        errorLogPath = databaseProps.getStrValue("database.home")
                        +File.separator+databaseName.toLowerCase()+"_Error.log";

        if(debugLogOn)
            openDebugLog();

    }

    public boolean openDebugLog(){
        // The log opens only when logging is on and no writer exists yet. It returns false if
        // logging was switched off by a failed open.
        if(debugWriter==null && debugLogOn)
            return openDebugLogFile(true);

        return debugLogOn;
    }

    public void closeDebugLog() {
        synchronized(debugLock) {
            if(debugWriter!=null) {
                debugWriter.flush();
                debugWriter.close();
                debugWriter=null;
            }
        }
    }

    public boolean isDebugLogOn(int requestedLevel) {
        // A higher configured logLevel admits more messages. At level 0, only requests at level 0
        // or below pass.
        return (debugLogOn && logLevel>=requestedLevel);
    }

    public void printDebugInfo(int requestedLevel, String message) {
        if(debugLogOn && logLevel>=requestedLevel)
            printDebugInfo(message);
    }

    public void printDebugInfo(String message) {

        // Messages are dropped silently while no writer is open.
        if(debugWriter==null)
            return;

        StringBuffer messageBuffer = new StringBuffer(message.length()+60);

        messageBuffer.append(Thread.currentThread().getName()+" ");

        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS z");
        messageBuffer.append(formatter.format(new Date(System.currentTimeMillis())));

        //add the message to the buffer
        messageBuffer.append(" SessionId ");

        session caller = null;
        caller = sessionManager.getCurrentSession ();
        if (caller != null) {
	        messageBuffer.append(Integer.toString (caller.getSessionId()));
        } else {
	        messageBuffer.append("null");
        }
        messageBuffer.append (" ");
        messageBuffer.append(message);

        synchronized(debugLock) {
            // The writer may have been closed while the message was being built.
            if(debugWriter==null)
                return;

            //make sure there is room in the log to write another message
            if(bytesRemaining<=0)
                rotateDebugLog();

            //finally write out the message under the same lock
            // The budget is charged before writing and may go negative. The log can therefore
            // exceed the limit by one message before the next call rotates it.
            bytesRemaining-=messageBuffer.length();
            debugWriter.println(messageBuffer.toString());
        }
    }

    public void printDebugInfo(PrintWriter out, String message){

        StringBuffer messageBuffer = new StringBuffer(message.length()+80);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS z");

        //timeStamp
        messageBuffer.append(formatter.format(new Date(System.currentTimeMillis())));

        //threadName
        messageBuffer.append(" "+Thread.currentThread().getName());

        //add the message to the buffer
        messageBuffer.append(" SessionId ");

        session caller = null;
        caller = sessionManager.getCurrentSession ();
        if (caller != null) {
	        messageBuffer.append(Integer.toString (caller.getSessionId()));
        } else {
	        messageBuffer.append("null");
        }

        messageBuffer.append (" ");

        //actual message
        messageBuffer.append(message);

        //print the message and return
        out.println(messageBuffer.toString());
    }

    public void printErrorInfo (String message) {
        printErrorInfo (message, null);
    }

    /**
     * This is synchronized so concurrent error reports don't interleave in the error file. The
     * file is opened and closed on every call, and any exception while writing is ignored.
     */
    public synchronized void printErrorInfo(String message, Exception ex){
        try {
            PrintWriter error = openErrorLogFile();

            printDebugInfo(message);
            printDebugInfo(error, message);

            if (ex != null) {
                error.println(ex);
                ex.printStackTrace(error);
            }

            error.flush();
            error.close();
        }
        catch (Exception e2) { }
    }

    public void printIniParameters(dbgaIniProps generalProps,
                                   dbgaIniProps databaseProps,
                                   dbgaIniProps sessionProps)  {
        // openDebugLog reopens the writer if it was closed.
        if (logLevel > 0 && debugLogOn && openDebugLog()) {
            debugWriter.println("****************START INI PARAMETERS**************");
            debugWriter.println();
            dbgaMain.printProperties(generalProps.getHashTable(), debugWriter);
            dbgaMain.printProperties(databaseProps.getHashTable(), debugWriter);
            dbgaMain.printProperties(sessionProps.getHashTable(), debugWriter);
            debugWriter.println();
            debugWriter.println("----------------END INI PARAMETERS-----------------");

            printMiscInfo();
        }
    }

    public void printMiscInfo()  {
        try {
            if (logLevel > 0) {
                String platform = "";

                if (dbgaMain.getLicAutoExp() != null)
                    platform += " evaluation version ";

                if (dbgaMain.getLicDatabaseSize() > 0)
                    platform += " size restricted version ";

                debugWriter.println("****************START MISC INFO**************");
                debugWriter.println();
                debugWriter.println("Build        : 5.7 ECF Build 509 EMBEDDED");
                debugWriter.println("Java Vendor  : " + filePrivilegedAccess.getProperty("java.vendor"));
                debugWriter.println("Java Version : " + filePrivilegedAccess.getProperty("java.version"));
                debugWriter.println("OS           : " + filePrivilegedAccess.getProperty("os.name"));
                debugWriter.println("OS Version   : " + filePrivilegedAccess.getProperty("os.version"));
                debugWriter.println();
                debugWriter.println("-----------------END MISC INFO----------------");
            }
        }
        catch (IOException e) {}
    }

    public PrintWriter openErrorLogFile() throws Exception {
        // The PrintWriter is created with autoflush, so each println is flushed.
        return new PrintWriter(filePrivilegedAccess.createOutputStream(errorLogPath, true), true);
    }


    /** Moves the full debug log to a _save file and starts a new one */
    private void rotateDebugLog(){
        debugWriter.close();
        // For example, sample_Debug.log becomes sample_Debug_save.log. Only one earlier log is
        // kept; the old save file is deleted before the rename.
        String saveLogPath = debugLogPath.substring(0, debugLogPath.lastIndexOf('.'))+"_save.log";
        File saveLogFile = new File(saveLogPath);
        try {
            filePrivilegedAccess.delete(saveLogFile);
            filePrivilegedAccess.renameTo(new File(debugLogPath), saveLogFile);
        } catch (IOException e) {}
        // The budget is reset before reopening. checkSize is false so the new file's size is not
        // re-examined, which also stops rotation from recursing.
        bytesRemaining = logSizeLimit;
        openDebugLogFile(false);
    }

    /** Opens the debug log for appending; turns logging off if that fails */
    private boolean openDebugLogFile(boolean checkSize) {
        try {

            debugWriter = new PrintWriter(
                            filePrivilegedAccess.createOutputStream(
                                debugLogPath,
                                true),
                            true);

            if(checkSize) {
                long currentSize = filePrivilegedAccess.length(new File(debugLogPath));

                // An existing file's size counts against the limit. If the file is already over
                // the limit, it is rotated at once.
                bytesRemaining = logSizeLimit - currentSize;

                if(bytesRemaining<0)
                    rotateDebugLog();
            }

            return true;

        }
        catch(java.io.IOException e){
            // When the file cannot be opened, logging is switched off and logLevel is reset, so
            // isDebugLogOn returns false afterwards.
            debugLogOn = false;
            logLevel = 0;
            return false;
        }
    }

}
