/*
 * Keeps a process-wide trace facility in static state shared by every instance: a sequence
 * counter, a threshold, an enabled flag and one lazily opened PrintWriter on a trace.out file
 * under a temp directory. isTracing() gates all output, so trace() prints numbered lines to both
 * the file and standard output only while tracing is on. Instance methods let a TraceWriter serve
 * as an ordinary Writer, such as a stack-trace target, forwarding to the same shared PrintWriter.
 */
package com.taldevex.trace;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class TraceWriter extends Writer {

   public static int sequence      = 0;
   static int        threshold     = 0;
   static PrintWriter traceWriter   = null;
   static boolean    enabled       = true;

   /**
    * Prints the current stack trace to standard error and to the trace output.
    */
   public static void dumpStack() {
      Exception e = new Exception();
      e.printStackTrace();
      // This copy passes through write(), so it is kept only while tracing is on and the shared
      // file is already open.
      e.printStackTrace(new PrintWriter(new TraceWriter()));
   }

   /*
    * Does nothing.
    */
   public static void noOp(){
      return;
   }

   public void close() {
   }

   public static void shutdown(){
      if (traceWriter != null) {
         traceWriter.close();
      }
      // Closes the shared writer and then ends the whole JVM; the instance close() does nothing,
      // so the shared file stays open for other instances until this runs.
      System.exit(0);
   }

   public void flush() {
      traceWriter.flush();
   }


   public static void incrementSequence() {
      sequence++;
   }

   public static void setEnabled(boolean value) {
      enabled = value;
   }

   public static boolean isTracing() {
      // A threshold of 0 traces every sequence; with threshold 5, sequence 3 gives false and
      // sequence 5 gives true, provided enabled is set.
      return enabled && (threshold == 0 ||
         sequence >= threshold);
   }

   /*
    * Writes a trace statement to the trace.out file and to standard output
    */
   public static void trace(String aString) throws dbexcpException {
      if (isTracing()) {
         // The file is opened on first use here, and a failed open throws before the
         // standard-output copy is printed.
         getTraceWriter().println("" + sequence + ": " + aString);
         System.out.println("" + sequence + ": " + aString);
      }
   }

   public static void setThreshold(int value) {
      threshold = value;
   }

   //-------------------------------------------------------------------------
   // I/O
   //-------------------------------------------------------------------------

   //functions used for Writer class

   public void write(char[] cbuf, int off, int len) {
      // write() never opens the file itself, so text is dropped until trace() has created the
      // shared writer.
      if (isTracing() && traceWriter != null) {
         traceWriter.write(cbuf, off, len);
      }
   }

   /*
    * routine for setting up the trace.out file under the temp directory
    */
   private static PrintWriter getTraceWriter() throws dbexcpException {
      try {
         if (traceWriter == null) {
            traceWriter = new PrintWriter(
               new FileWriter(
               File.separator + "temp" + File.separator + "trace.out"));
         }

         return traceWriter;
      }
      catch (IOException ioex) {
         String aString = "traceOut.getOut() IOException " + ioex.getMessage();
         System.out.println(aString);
         sessionManager.getSessionManager();
         sessionManager.printErrorInfo(aString);
         throw new dbexcpException(25033, aString);
      }
   }

}
