/*
 * Keeps a control file for one database in its home directory, named after the lowercased database
 * name with a ".ctl" suffix, that records the log directory as key=value lines. The constructor
 * only works out the path. getLogDir and setLogDir open the file lazily through open, which
 * switches to read-only mode when an existing file cannot be written. setLogDir appends an entry
 * and syncs it, and readLogDir rescans the whole file so that the last entry wins. close and
 * delete release the handle the other methods share.
 */
package com.taldevex.ctl;

import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

public class ControlFileManager
{
	private database database;
	private File controlFile;
	private RandomAccessFile fileHandle;
	private boolean closed;
	private String logDir;
	private boolean loaded;
	private boolean readOnly;
	private String versionHeader  = "ctl.version=1\n";

	/**
	 * ControlFileManager construction
	 */

	public ControlFileManager(database database)
	{
		this.database = database;

		String dbHome = database.getDbProps().getStrValue("database.home");
		String dbName = database.getDatabaseName();

		controlFile = buildControlFile(dbHome,dbName);
	}

	/**
	 * Build database control file
	 */

	public static File buildControlFile(String dbHome,String dbName)
	{
		// Only the name is lowercased, not the directory; for example home "/data" and name "MyDb"
		// give "/data/mydb.ctl".
		File ctlFile = new File(dbHome,dbName.toLowerCase() + ".ctl");
		return ctlFile;
	}

	/**
	 * Close
	 */

	public void close()
	{
		// An IOException from closing is swallowed, so closed stays false when the close fails.
		try
		{
			if(fileHandle != null)
			{
				fileHandle.close();
				closed = true;
			}
		}
		catch(IOException ioException)
		{
		}
	}

	/**
	 * Delete
	 */

	public void delete() throws dbexcpException
	{
		// The file is deleted only if this instance has opened it at least once; a control file
		// this instance never opened is left in place.
		if(fileHandle != null)
		{
			try
			{
				close();
		
				FileUtils.delete(controlFile);
			}
			catch(IOException ioException)
			{
				throw new dbexcpException(25000,ioException.getMessage());
			}
		}
	}

	/**
	 * Get the control file path
	 */

	public String getControlFilePath() throws dbexcpException
	{
		try
		{
			// A missing file gives null rather than a path that does not exist yet.
			if(exists())
				return controlFile.getAbsolutePath();
			else
				return null;
		}
		catch(IOException ioException)
		{
			throw new dbexcpException(25000,ioException.getMessage());
		}
	}

	/**
	 * Get the log directory
	 */

	public String getLogDir() throws dbexcpException
	{
		String logdir;
		logdir = database.getDbProps().getStrValue("database.logdir");
		
		try
		{
			// The file is read only while the cached field is still null, so later calls reuse the
			// cached value. The precedence is the database.logdir property, then the value
			// recorded in the control file, then database.home.
			if(logDir==null && exists())
			{	
				open();
				logDir = readLogDir(fileHandle);
			}
		}
		catch(IOException ioException)
		{
			throw new dbexcpException(25000,ioException.getMessage());
		}
		
		if (logdir == null)
		{
			if (logDir!=null)
				logdir = logDir;
			else
				logdir = database.getDbProps().getStrValue("database.home");
		}
		return logdir;
	}

	/**
	 * Set the log directory
	 */

	public synchronized void setLogDir(String logDir) throws dbexcpException
	{
		try
		{
			// Nothing is written when the new directory equals database.home, because getLogDir
			// falls back to the home directory anyway, or when it equals the cached value.
			if (logDir.equals(database.getDbProps().getStrValue("database.home")) == false)
			{
				if (logDir.equals(this.logDir) == false)
				{
					if(fileHandle==null || closed)
						open();

					// In read-only mode the call does nothing: no entry is written and the cached
					// value is not changed.
					if(readOnly==false)
					{
						// seek to the end of the ctl file
						seekToEnd();
	
						// The version header is written only into an empty file, so it always
						// stays the first line.
						if (fileHandle.length() == 0)
							fileHandle.writeBytes(versionHeader);
						
						fileHandle.writeBytes("database.logdir=" + logDir + "\n");
						this.logDir = logDir;
		
						// The sync forces the appended entry to disk before the method returns.
						fileHandle.getFD().sync();
					}
				}
			}
		}
		catch(IOException ioException)
		{
			throw new dbexcpException(25000,ioException.getMessage());
		}
	}

	/**
	 * Read the log directory
	 */

	public static synchronized String readLogDir(RandomAccessFile file) throws IOException
	{
		String lineData = null;
		String logDir = null;
		
		// The scan starts from offset 0 and leaves the file pointer at the end. Lines without '='
		// are skipped, and other keys, such as the version line, are ignored. A later entry
		// overwrites an earlier one, so "database.logdir=/a" followed by "database.logdir=/b"
		// returns "/b".
		file.seek(0);
		while ((lineData = file.readLine()) != null)
		{
			if (lineData.indexOf('=') != -1)
			{
				StringTokenizer tokzier = new StringTokenizer(lineData,"=",false);
				String key = tokzier.nextToken().trim();
				String value = tokzier.nextToken().trim();

				if(key.equalsIgnoreCase("database.logdir"))
					logDir = value;					
			}
		}
		
		return logDir;
	}

	/**
	 * Check to see if control file is writable
	 */

	private boolean isWritable() throws IOException
	{
		return FileUtils.canWrite(controlFile);
	}

	/**
	 * Check to see if control file exists
	 */

	private boolean exists() throws IOException
	{
		return FileUtils.exists(controlFile);
	}
	
	/**
	 * Open control file
	 */

	private synchronized void open() throws IOException
	{
		String mode = "rw";
		
		// Read-only mode is chosen only for a file that exists and is not writable. Once readOnly
		// is set, nothing in this class resets it to false.
		if(exists() && !isWritable())
		{
			mode = "r";
			readOnly = true;
		}
		
		fileHandle = FileUtils.open(controlFile,mode);
		closed = false;
	}


	/**
	 * Seek to the end of the file
	 */

	private void seekToEnd() throws IOException {
		// Moving the pointer to the current length makes the next write an append.
		long data = fileHandle.length();
		fileHandle.seek(data);
	}

}
