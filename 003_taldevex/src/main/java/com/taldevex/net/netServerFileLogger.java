/*
 * Queues timestamped log lines from server events and writes them to an appended log file on a
 * low-priority writer thread. Callers add lines through logMessage or logUserEvent, which notify
 * the writer. The writer waits on the queue and prints lines in arrival order; after stopLogging
 * it drains what is left, then flushes and closes the file. The constructor opens the file first,
 * falling back to a default file in the database home, and writes a header of system details
 * directly to the file.
 */
package com.taldevex.net;

import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.FileDeleter;
import com.taldevex.i18n.i18nManager;
import com.taldevex.session.sessionManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * class to log events to a file
 *
 */
public class netServerFileLogger extends Thread {

	private netServer server;
	
	private Thread writerThread;

	/**
	 * Queue shared between the callers and the writer thread; it is also the monitor used for wait
	 * and notify.
	 */
	private volatile Vector pendingLines = new Vector(25);

	private PrintWriter writer;

	/**
	 * Static, so the name that openLogFile picks or replaces is shared by every logger instance.
	 */
	private static String logFileName;
	
	private boolean stopped = false;
	
	public netServerFileLogger(netServer svr, String fileName) {
		
		server = svr;

		logFileName = fileName;

		// If neither the given file nor the default file opens, no writer thread starts and queued
		// lines are never written.
		if(!openLogFile())
			return;

		// create the thread which writes to the log file
		writerThread = new Thread(this);
		// The writer runs this object's run method on a separate thread rather than starting this
		// Thread itself.
		writerThread.start();
		writerThread.setPriority(Thread.MIN_PRIORITY);

		writer.println(buildHeader());
	}

	public void run() {
	    	
		// The loop keeps going after stop while lines remain, so lines queued before stopLogging
		// still reach the file.
		while(!stopped || pendingLines.size() > 0) {
			// pause until we get a job
			try {
		 		synchronized (pendingLines) {
		 			// Waiting inside a loop re-checks the condition after every wakeup, including
		 			// spurious ones.
		 			while (!stopped && pendingLines.size() == 0)
				  		pendingLines.wait();
		 		}
			} catch (InterruptedException e) {}
			// get all the pending jobs
	    	while (pendingLines.size() > 0) {
	    		// Lines are taken from the front of the queue, so the file keeps arrival order;
	    		// each Vector call takes its own lock.
	    		String justString = (String)pendingLines.elementAt(0);
	    		writer.println(justString);
	    		pendingLines.removeElementAt(0);
	    	}	
	    }
	    // clean up before quitting
	    writer.flush();
	    writer.close();
	    writer = null;
	}	
	
	public void stopLogging() {
		
		stopped = true;
		// notify needs the queue's monitor, and it wakes the writer so that the writer sees the
		// stop flag.
		synchronized(pendingLines) {
			pendingLines.notify();
		}
	}
	
    public void logMessage(String message) {

		// Characters 11 to 18 of Date.toString hold the HH:mm:ss time of day.
		pendingLines.addElement( (new Date().toString()).substring(11,19) + ": " + message);
		
		synchronized(pendingLines) {
			pendingLines.notify();
		}
	}
	
	public synchronized void logUserEvent(int type, Hashtable details) {

		StringBuffer msg = new StringBuffer();

		msg.append((String)details.get("user"));
		msg.append(", O/S: ");

		msg.append((String)details.get("os.name"));
		msg.append(", Version: ");

		msg.append((String)details.get("os.version"));
		msg.append(", Java Vendor: ");

		msg.append((String)details.get("java.vendor"));
		msg.append(", Version: ");

		msg.append((String)details.get("java.version"));

		// Types other than 1 and 2 build the message but log nothing.
		if (type == 1)
				logMessage("Logon: " + msg.toString());
		else if (type == 2)
				logMessage("Logoff: " + msg.toString());
	}
	
	
	private StringBuffer buildHeader() {
		StringBuffer header = new StringBuffer();

		// If a property lookup fails, the header stops at that point, and the lines already
		// appended are still returned.
		try {
			header.append("\n");
                        header.append("PointBase 4.8RE");
			header.append("\n");

			header.append(new Date(System.currentTimeMillis()));
			header.append("\n");

			header.append("OS Name: " + FileDeleter.getSystemProperty("os.name"));
			header.append("\n");

			header.append("OS Version: " + FileDeleter.getSystemProperty("os.version"));
			header.append("\n");

			header.append("OS Architecture: " + FileDeleter.getSystemProperty("os.arch"));
			header.append("\n");

			header.append("Java Vendor: " + FileDeleter.getSystemProperty("java.vendor"));
			header.append("\n");

			header.append("Java Version: " + FileDeleter.getSystemProperty("java.version"));
			header.append("\n");

			header.append("Class Path: " + FileDeleter.getSystemProperty("java.class.path"));
			header.append("\n");

			header.append("User Name: " + FileDeleter.getSystemProperty("user.name"));
			header.append("\n");

			header.append("Session Details:");
			header.append("\n");

			header.append(sessionManager.getSessionManager());
			header.append("\n");
		} 
		catch (IOException ie) {
		}

		return header;
	}
	
    // open the log for appending to
    private boolean openLogFile() {
    	FileOutputStream logAppendStream=null;
		if (logFileName != null) {
			try {
				logAppendStream = FileDeleter.openOutputStream(logFileName, true);
			}
			catch (IOException ne) {
				// Clearing the name sends control into the default-file branch below.
				logFileName = null;
				System.out.println("WARNING: Invalid Log File Name.");
                                System.err.println(i18nManager.getString("com.taldevex.resource.resourceNetServer", "WRN_InvalidLogFileName"));
			}
		}
		
		if (logFileName == null) {
                        logFileName = new StringBuffer().append(dbgaProperties.getGlobaldbgaProperties().getPropertiesDatabaseHome()).append(System.getProperty("file.separator")).append( "PointBase").append("NetServer").append(".log").toString();
			try {
				// fall back to the default log file in the database home
				logAppendStream = FileDeleter.openOutputStream(logFileName, true);
				
			}
			catch (IOException ne) {
                                System.err.println(i18nManager.getString("com.taldevex.resource.resourceNetServer",
                                        "WRN_CannotLog"));
			}
		}

        if (logAppendStream != null) {
            // Auto-flush makes each println reach the file at once.
            writer = new PrintWriter(logAppendStream, true);
			return true;
		}

    	return false;
    }
		
}
