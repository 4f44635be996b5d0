package com.taldevex.net;

import com.taldevex.dbga.dbgaProperties;
import com.taldevex.i18n.i18nManager;
import com.taldevex.session.sessionManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/** 
  Server Listener<br>
  Observed events are queued and written to the log file by a separate
  thread, so adding an event does not wait for the file IO.<br>
*/
public class netServerFileLogger extends Thread
{
	// access to the server
	private netServer m_Srv;

	/**
	 * This object is the Runnable of this thread. The netServerFileLogger thread itself is never
	 * started.
	 */
	private Thread m_TextLoggerThread;

	/**
	 * Queue of finished log lines. The writer thread waits on and is notified through this same
	 * object.
	 */
	private volatile Vector m_vecDataToBlit = new Vector(25);

	private PrintWriter m_pw;

	// name of file to log to
	private static String m_LogFileName;

	// flag for shutting down async thread
	private boolean m_bShutdown = false;

	/**
	ctor
	@param srv server instance
	@param sFilename Name of the file to log the observed events into
	*/	
	public netServerFileLogger(netServer srv, String sFilename)
	{
        m_Srv = srv;

		// The field is static, so the last logger built sets the name for all of them.
		m_LogFileName = sFilename;

		// setup the file logging
		if (openFileForLogging() == false)
			return;

		// create our thread
		m_TextLoggerThread = new Thread(this);
		m_TextLoggerThread.start();
		// The priority is lowered after start(), so the thread may briefly run at normal priority.
		m_TextLoggerThread.setPriority(MIN_PRIORITY);

		// write initial text
		m_pw.println(initialLoggingInfo());
    }

	/**
	asynchronous thread for flushing text to the file
	*/	
	public void run()
	{
		while (m_bShutdown == false || m_vecDataToBlit.size() > 0)
		{
			try
			{
				synchronized(m_vecDataToBlit)	
				{
					// Every wake, whether from a notify or an interrupt, drains the whole queue.
					// Lines added while the thread is writing are picked up on the same pass.
					while (m_bShutdown == false && m_vecDataToBlit.size() == 0)
						m_vecDataToBlit.wait();
				}
			}					
			catch (InterruptedException e)
			{
			}

			// loop through the vector and print to file
			while(m_vecDataToBlit.size() > 0)
			{
				// Taking the head first keeps the lines in the order they were queued.
				m_pw.println((String)m_vecDataToBlit.elementAt(0));	
				m_vecDataToBlit.removeElementAt(0);
			}
		}

		// flush data to disk
		m_pw.flush();

		// close the stream
		m_pw.close();
		m_pw = null;
	}

	public void shutdown()
	{
		// The flag is set before the notify, so the woken thread drains the queue once more and
		// then flushes and closes the file.
		m_bShutdown = true;

		// notify
		synchronized(m_vecDataToBlit)	
		{
			m_vecDataToBlit.notify();
		}
	}

	/** 
	Queues a time-stamped event for the logger thread
	*/
	public void ObservedEvent(String sVal)
	{
		// Characters 11 to 18 of Date.toString() are its HH:mm:ss field, so each line starts with
		// the time of day only.
		m_vecDataToBlit.addElement(((new Date()).toString().substring(11, 19)) + ": " + sVal);

		// notify
		synchronized(m_vecDataToBlit)	
		{
			m_vecDataToBlit.notify();
		}
	}

	public synchronized void UserEvent(int event, Hashtable data) 
	{ 
		StringBuffer sCust = new StringBuffer();

		// A missing key is appended as the text "null".
		sCust.append((String)data.get("user"));
		sCust.append(", O/S: ");
		sCust.append((String)data.get("os.name"));
		sCust.append(", Version: ");
		sCust.append((String)data.get("os.version"));
		sCust.append(", Java Vendor: ");
		sCust.append((String)data.get("java.vendor"));
		sCust.append(", Version: ");
		sCust.append((String)data.get("java.version"));

		// connected
		if(event == 1)
		{
			ObservedEvent("Logon: " + sCust.toString());
		}

		// disconnected
		else if(event == 2)
		{
			ObservedEvent("Logoff: " + sCust.toString());
		}
    }

	private StringBuffer initialLoggingInfo()
	{
		StringBuffer SB = new StringBuffer();

		SB.append("\n");
		SB.append("PointBase 4.5 RE build 219");
		SB.append("\n");
		SB.append(new Date(System.currentTimeMillis()));
		SB.append("\n");
		SB.append("OS Name: " +
		   System.getProperty("os.name"));
		SB.append("\n");
		SB.append("OS Version: " +
		   System.getProperty("os.version"));
		SB.append("\n");
		SB.append("OS Architecture: " +
		   System.getProperty("os.arch"));
		SB.append("\n");
		SB.append("Java Vendor: " +
		   System.getProperty("java.vendor"));
		SB.append("\n");
		SB.append("Java Version: " +
		   System.getProperty("java.version"));
		SB.append("\n");
		SB.append("Class Path: " +
		   System.getProperty("java.class.path"));
		SB.append("\n");
		SB.append("User Name: " +
		   System.getProperty("user.name"));
		SB.append("\n");
		SB.append("Session Details:");
		SB.append("\n");
		SB.append(sessionManager.getSessionManager());
		SB.append("\n");

		return SB;
	}

	/**
	Method will create the default file to use for logging, or open the file as specified by end user<br>
	and will create the streams for using this file for logging
	@return boolean true if the log file could be opened
	*/	
	private boolean openFileForLogging()
	{
		FileOutputStream fos = null;

		// if end user set file name do that
		if(m_LogFileName != null)
		{
			// perform log operation
			try
			{
				// Append mode keeps the earlier contents of the log across restarts.
				fos = new FileOutputStream(m_LogFileName,true);
			}
			catch(IOException ioe)
			{
				// Clearing the name makes the code below fall back to the default file.
				m_LogFileName = null;
				System.out.println("WARNING: Invalid Log File Name.");

				System.err.println(i18nManager.getString("com.taldevex.resource.resourceNetServer", "WRN_InvalidLogFileName"));
			}
		}

		// if we still don't have a log file name, create the default one
		if(m_LogFileName == null)
		{
			// The default is <database home><separator>PointBaseNetServer.log.
			m_LogFileName = dbgaProperties.getPropertiesDatabaseHome() + 
				System.getProperty("file.separator") + "PointBase" + "NetServer" + ".log";

			// perform log operation
			try
			{
				fos = new FileOutputStream(m_LogFileName,true);
			}
			catch(IOException ioe)
			{
				System.err.println(i18nManager.getString("com.taldevex.resource.resourceNetServer", "WRN_CannotLog"));
			}
		}

		if(fos != null)
		{
			// create log file writer
			m_pw = new PrintWriter(fos, true);

			// we've setup file logging successfully
			return true;
		}
		else
		{
			// we were unable to setup file logging
			return false;
		}
	}
}
