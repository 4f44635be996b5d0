/*
 * Debug tracing to a trace.out file in a temp directory at the file-system root; the file is
 * opened on first use and shared through static fields. Output is gated by a print flag and an
 * optional counter threshold. printLine also echoes each line to standard output, and instances
 * act as a Writer that feeds the same file.
 */
package com.taldevex.trace;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class traceOut extends Writer
{

    public traceOut()
    {
    }

    public static void callTrace()
    {
        try
        {
            Exception e = new Exception();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            PrintWriter printwriter = new PrintWriter(new traceOut());
            exception.printStackTrace(printwriter);
        }
    }

    public static void check()
    {
    }

    public void close()
    {
    }

    public static void exit()
    {
        // Closing flushes buffered trace lines before the JVM stops.
        if(m_Out != null)
            m_Out.close();
        System.exit(0);
    }

    public void flush()
    {
        getOut().flush();
    }

    public static void incrementCounter()
    {
        m_Count++;
    }

    public static void print(boolean flag)
    {
        m_Print = flag;
    }

    public static boolean printing()
    {
        // Threshold 0 turns the counter gate off; e.g. with threshold 5, nothing prints until
        // m_Count reaches 5.
        return m_Print && (m_Threshold == 0 || m_Count >= m_Threshold);
    }

    public static void printLine(String s)
    {
        if(printing())
        {
            getOut().println("" + m_Count + ": " + s);
            System.out.println("" + m_Count + ": " + s);
        }
    }

    public static void setPrintThreshold(int threshold)
    {
        m_Threshold = threshold;
    }

    public void write(char cbuf[], int off, int len)
    {
        // Same gate as printLine, so a PrintWriter over a traceOut writes nothing while printing
        // is off.
        if(printing())
            getOut().write(cbuf, off, len);
    }

    private static PrintWriter getOut()
    {
        try
        {
            if(m_Out == null)
                m_Out = new PrintWriter(new FileWriter(File.separator + "temp" + File.separator + "trace.out"));
            return m_Out;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            // Failing to open the file ends the process with status 1.
            System.exit(1);
        }
        return null;
    }

    public static int m_Count;
    static int m_Threshold;
    static PrintWriter m_Out;
    static boolean m_Print = true;

}
