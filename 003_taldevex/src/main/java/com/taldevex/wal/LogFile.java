package com.taldevex.wal;

import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.check.Check;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.FileDeleter;
import com.taldevex.file.PrefixSuffixFilter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Internal use only.<br>
 * This manages the low-level WAL file access, all
 * files as contigious pages in the file.
 */
public class LogFile extends RandomAccessFile
{
    private File logFile;
    private long logicalLength;
    private BufferWriter buffer;
    private static int BUFFER_SIZE = 65536;
    private long flushedLength;
    private boolean closed = false;

    /**
     * Open a wal file, use the supplied mode.
     */
    public LogFile(File f, String m) throws IOException
    {
        super(f, m);

	// Existing file content counts as both written and flushed, so new records are appended after
	// it.
	flushedLength = logicalLength = length();
	seek(logicalLength);
	logFile = f;
	try
	{
	    // All record bytes pass through this 64 KiB buffer; flushBuffer writes it at
	    // flushedLength.
	    buffer = new BufferWriter(new
	          ByteStream(new byte[BUFFER_SIZE]));
	}
	catch (dbexcpException e)
	{
	    throw new IOException(e.getMessage());
	}
    }

    /**
     * Return the given database's file with the given number.
     */
    public static File getLogFile(int fileNumber, String dbName)
        throws dbexcpException
    {
	String dir = dbgaProperties.getGlobaldbgaProperties().
	    getPropertiesDatabaseHome();
	try
	{
	    if (!FileDeleter.exists(new File(dir)))
	    {
		FileDeleter.mkdirs(new File(dir));
	    }
	}
	catch (IOException e)
	{
	    throw new dbexcpException(25419,
	        e.getMessage());
	}
        // The name is lowercased as a whole, so directory listings must match it without regard to
        // case.
        String s = dbName + '$' + Integer.toString(fileNumber) + ".wal";
    	return new File(dir, s.toLowerCase());
    }

    /**
     * Scan directory for the min and max file number
     */
    public static int[] getLogFileRange(String dbName)
        throws dbexcpException
    {
	int[] bounds = null;
	int number = 0;

	bounds = new int[2];

	String dir = dbgaProperties.getGlobaldbgaProperties().
	    getPropertiesDatabaseHome();
	String prefix = dbName + "$";
	String postfix = ".wal";

	File f = new File(dir);
	String[] logFiles;
	try
	{
	    if (!FileDeleter.exists(f))
	    {
		f.mkdirs();
		// A missing directory means there are no log files; null tells open to start at file 1.
		return null;
	    }

	    bounds[0] = Integer.MAX_VALUE;
	    bounds[1] = 1;
	    logFiles = FileDeleter.list(f,
		  new PrefixSuffixFilter(prefix, postfix));
	}
	catch (IOException e)
	{
	    throw new dbexcpException(25419,
	        e.getMessage());
	}
		
	if (logFiles != null && logFiles.length > 0)
	{
	    for (int i = 0; i < logFiles.length; ++i)
	    {
		String fn = logFiles[i].substring(prefix.length());
		// The text between "$" and ".wal" must be an integer, or a NumberFormatException is
		// thrown.
		number = (Integer.valueOf(fn.substring(0,
		    fn.length() - postfix.length())));
		if (bounds[0] > number) bounds[0] = number;
		if (bounds[1] < number) bounds[1] = number;
	    }
	}
	else return null;

	return bounds;
    }

    /**
     * Convert any old-style database log files with
     * extension .wl to
     * the format: dbname$#.wal.
     */
    public static void renameLegacyLogFiles(String dbName) throws dbexcpException
    {
        try
	{
	    // Go to the directory
	    String dbPath = dbgaProperties.getGlobaldbgaProperties().getPropertiesDatabaseHome();

	    File dir = new File(dbPath);
	    if (!FileDeleter.exists(dir))
	    {
	        FileDeleter.mkdirs(dir);
		// No directory, and hence, no log files
		// to rename :-)
		return;
	    }

	    // Get all legacy files
	    String prefix = dbName + ".wl";
	    String[] legacyFiles = FileDeleter.list(dir, new PrefixSuffixFilter(prefix));
	    if (legacyFiles != null && legacyFiles.length > 0)
	    {
		// Rename each one
		for (int i = 0; i < legacyFiles.length; ++i)
		{
		    String file = legacyFiles[i];
		    String fileNumber = file.substring(prefix.length());
		    // The legacy suffix after ".wl" is used unchanged as the file number.
		    String newFile = dbName + "$" + fileNumber + ".wal";

                            FileDeleter.rename(new File(dir, file),
                                         new File(dir, newFile));
		}
	    }
	}
	catch (IOException e)
	{
	    throw new dbexcpException(25419,
                e.getMessage());
	}
    }

    public File getFile()
    {
	return logFile;
    }

    /**
     * Seek to a position in the file.
     */
    public void seekTo(LogPosition pos) throws dbexcpException
    {
        try
	{
	    seek(pos.getOffset());
	}
	catch (Exception e)
	{
	    throw new dbexcpException(60000, e.toString());
	}
    }

    /**
     * Return the logical length of the file; this may include the contents
     * of the log file buffer.
     */
    public int getLogicalLength()
    {
	// Narrowed to int; positions store offsets as int.
	return (int) logicalLength;
    }

    /**
     * Advance the file length by the given amount.
     */
    public void advanceLength(int lengthDelta)
    {
	logicalLength += lengthDelta;
    }

    /**
     * Sync the byte changes to disk.
     */
    public void sync2() throws dbexcpException
    {
	try
	{
	    // Syncing a closed file does nothing, so the close paths can call it safely.
	    if (!closed)
	    {
	        getFD().sync();
	    }
	}
	catch (Exception e)
	{
	    throw new dbexcpException(60000, e.toString());
	}
    }

    /**
     * Close this file.
     */
    public void close() throws IOException
    {
        closed = true;
        super.close();
        buffer = null;
    }


    /**
     * Write buffered log data to disk.
     */
    public void flushBuffer() throws dbexcpException
    {
	try
	{
	    // Writes always go to flushedLength, whatever the current file pointer is.
	    super.seek(flushedLength);
	    super.write(buffer.getByteStream().getBytes(),
	        0, buffer.getLength());
	    flushedLength += buffer.getLength();
	    buffer.reset();
	}
	catch (IOException e)
	{
	    throw new dbexcpException(60000, e.toString());
	}
    }

    /**
     * Ensure that so many bytes can be written.
     */
    public void ensureCapacity(int bytes) throws dbexcpException,
        IOException
    {
	if (buffer.getLength() + bytes > BUFFER_SIZE)
	{
	    flushBuffer();
            // After a flush the buffer is empty, so this fails only when one record is larger than
            // BUFFER_SIZE.
            if (buffer.getLength() + bytes > BUFFER_SIZE)
	    {
		Check.fail();
		throw new
		    dbexcpException(25033,
                    "log record size " + bytes + " too big");
	    }
	}
    }

    /**
     * Return the byte buffer.
     */
    public BufferWriter getBuffer()
    {
	return buffer;
    }

    /**
     * Direct writes are rejected; log data is written through the buffer.
     */

    public void write(int b) throws IOException
    {
	// Direct writes fail the check and write nothing; only flushBuffer writes, through super.
	ensureIntact();
    }

    public void write(byte[] b) throws IOException
    {
	ensureIntact();
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
	ensureIntact();
    }

    void resetLength(long len) throws IOException
    {
        logicalLength = len;
        flushedLength = len;
    }

    private void ensureIntact() throws IOException
    {
	Check.fail();
    }

    /**
     * Print the log file bounds for a given database.
     */
    public static void printLogFileRange(String[] args) throws Exception
    {
	String dbName = "demo";

	if (args != null && args.length > 0)
	{
	    dbName = args[0];
	}

	renameLegacyLogFiles(dbName);

	int[] range = getLogFileRange(dbName);

	if (range != null)
	{
	    System.out.println("Min file number = " + range[0]);
	    System.out.println("Max file number = " + range[1]);
	}
	else
	{
	    System.out.println("Log files do not exist");
	}
    }
}
