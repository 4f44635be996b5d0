package com.taldevex.trace;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * TraceWriter, used for writing trace outputs. Will begin writing
 * trace when the sequence number of the trace reaches the limit;
 * setting sequence to 0, limit to 0 and boolean "enabled" to true
 * will begin writing traces from the start
 */

public class TraceWriter extends Writer
{
    /**
     * All state is static, shared by every TraceWriter instance and by the static trace methods.
     */
    public static int      sequence = 0;
	static int           limit = 0; //Begin writing in trace
	static PrintWriter traceOut = null;
    static boolean enabled = true;

	//debug convenience method
	public static void dumpStack() {
		Exception e = new Exception();
		e.printStackTrace();
		// The same stack trace goes to standard error and, through this writer, to the trace file
		// while tracing is active.
		e.printStackTrace(new PrintWriter( new TraceWriter()));
	}
	public static void reset() 
	{
	}

	/**
      * Close method
      */
    public void close() 
	{

	}


	public static void closeAndExit()
	{
		if (traceOut!=null)
			traceOut.close();
	    System.exit(0);


	}
	/**
      * Flush method
      */
    public void flush() 
	{

		// Precondition: traceOut must already have been opened by trace.
		traceOut.flush();
	}

	public static void incrementSequence(){
			sequence++;
	}

	public static void setEnabled(boolean newValue){
			enabled = newValue;
	}

	public static boolean isTracing() {
		// Traces when enabled and either no limit is set (0) or the sequence has reached it. With
		// limit 100, sequences 0 to 99 stay silent.
		return enabled && (limit == 0 || sequence >= limit);
	}

	public static void trace(String message) throws dbexcpException {
		if (isTracing()) { 
			// Each message goes to both the trace file and standard output, prefixed with the
			// current sequence number.
			openTraceOut().println(""+sequence +": "+message); 
			System.out.println(""+sequence +": "+message);
		}	
	}
	//set the sequence number to start writing traces to the file
	public static void setLimit(int newLimit){
			limit = newLimit;
	}


    /**
      * Write method
      *
      * @param cbuf An array of characters
      * @param off Offset from which to start writing characters
      * @param len Number of characters to write
      */
    public void write(char cbuf[], int off, int len) 
	{
		if (isTracing() && traceOut != null) {
			// This writes to traceOut without opening it, so output is skipped until trace has
			// opened the file.
			traceOut.write(cbuf,off,len);
		}
	}

    /**
      * Open file for writing
      *
      * @return the file which we open for writing trace information
      */
	private static PrintWriter openTraceOut() throws dbexcpException
	{

        try {

            // Opened lazily on first use under the temp directory at the file system root, then
            // reused.
            if (traceOut == null) {
				traceOut  = new PrintWriter
                    (new FileWriter(File.separator + 
                                    "temp" + 
                                    File.separator + 
                                    "trace.out")); 
            
			}
            return traceOut;

        } catch (IOException e) {
            String msg = "traceOut.getOut() IOException " + e.getMessage();
			System.out.println(msg);
            sessionManager.getSessionManager().printErrorInfo( msg );
            // Open failures are printed and logged by the session manager, then raised as a
            // database exception.
            throw new dbexcpException(25033, msg);
        }
    }
}
