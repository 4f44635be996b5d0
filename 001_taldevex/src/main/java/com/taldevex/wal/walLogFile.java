package com.taldevex.wal;

import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.check.checkCheck;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileNameFilter;
import com.taldevex.file.filePrivilegedAccess;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class represents the disk-level Log File
 * used by the logging manager. It maintains a virtual offset
 * and the file length, buffers data before writing it to the
 * end of the file, and handles low-level I/O to the disk.
 */
public class walLogFile extends RandomAccessFile
{
	private File file;
	/**
	 * virtualOffset may run ahead of fileLength by the bytes still in dataBuffer; callers advance
	 * it as they add data.
	 */
	private long virtualOffset;
	private bufferOutputStream dataBuffer;
	private static int bufferSize;
	private volatile long fileLength;
	private boolean closed = false;

	static {
		bufferSize = 64 * 1024;
	}

	/**
	 * This is the constructor for the class
	 * @param file is type File
	 * @param mode is type String
	 */
	public walLogFile(File file, String mode) throws IOException
	{
		super(file, mode);
		// Starts appending at the current end, so an existing log is extended, not overwritten.
		this.fileLength = this.virtualOffset = length();
		seek(this.virtualOffset);
		this.file = file;
		try
		{
			this.dataBuffer = new bufferOutputStream(new bufferRange(new byte[bufferSize]));
		}
		catch(dbexcpException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * This method computes the WAL File Name based
	 * on the wal dir, filename prefix (typically
	 * same as database name) and the log file number.
	 * @return the WAL file for the walFileNumber
	 * @param walFileNumber is a integer
	 */
	public static File getFileReference(int walFileNumber, String fileprefix, database innodb) throws dbexcpException
	{
		String walDir = getWalDirectory(innodb);

		// Create the WAL directory if it doesn't exist
		try
		{
			if (!filePrivilegedAccess.exists(new File(walDir)))
			{
				filePrivilegedAccess.mkdirs(new File(walDir));
			}
		}
		catch(IOException e)
		{
			throw new dbexcpException(25419, e.getMessage());
		}

		// The name is <prefix>$<n>.wal, lowercased; e.g. prefix DB, number 7 gives db$7.wal.
		StringBuffer name = new StringBuffer().append(fileprefix).append('$').append(Integer.toString(walFileNumber)).append(".wal");
		String filename = name.toString().toLowerCase();
		File file = new File(walDir, filename);

		return file;
	}

	/**
	 * This method returns the Min Max in the wal dir for a given db
	 * @return is a array of ints
	 * @param fileprefix is a String
	 * @param innodb is a database object
	 */
	public static int[] getMinMaxFileNumbers(String fileprefix, database innodb) throws dbexcpException
	{

		String walDir = getWalDirectory(innodb);

		String prefix = new StringBuffer().append(fileprefix).append("$").toString();

		String suffix = ".wal";

		int minMax[] = null;
		File dir;

		try
		{
			dir = new File(walDir);
			if (!filePrivilegedAccess.exists(dir))
			{
				// A freshly created directory holds no logs, so null means no files, as in the
				// empty case below.
				dir.mkdirs();
				return minMax;
			}
		}
		catch (IOException e)
		{
			throw new dbexcpException(25419, e.getMessage());
		}

		minMax = new int[2];
		minMax[0] = Integer.MAX_VALUE;
		// The max starts at 1, so the result never reports a max below 1 even if only lower
		// numbers exist.
		minMax[1] = 1;

		try
		{
			String[] fileList = filePrivilegedAccess.list(dir, new fileNameFilter(prefix, suffix));

			if ((fileList != null) && (fileList.length > 0))
			{
				for (int i = 0; i < fileList.length; i++)
				{

					String temp = fileList[i].substring(prefix.length());
					temp = temp.substring(0, temp.length() - suffix.length());
					// A matching name whose middle part is not a number throws
					// NumberFormatException, which is not caught here.
					int current = Integer.valueOf(temp).intValue();

					if (minMax[0] > current)
					{
						minMax[0] = current;
					}

					if (minMax[1] < current)
					{
						minMax[1] = current;
					}
				}

				return minMax; // found files
			}
			else
			{
				return null; // no file found
			}
		}
		catch (IOException e)
		{
			throw new dbexcpException(25419, e.getMessage());
		}
	}

	/**
	 * This method upgrades the logfile numbering
	 * @return is a void
	 * @param fileprefix is a String
	 * @param innodb is a database object
	 */
	public static void upgradeLogFileNumbering(String fileprefix, database innodb) throws dbexcpException
	{
		// Rename logs named <prefix>.wl<n> to <prefix>$<n>.wal

		try
		{
			String walDir = getWalDirectory(innodb);

			File dir = new File(walDir);

			if (!filePrivilegedAccess.exists(dir))
			{
				filePrivilegedAccess.mkdirs(dir);
				return;
			}

			String prefix = fileprefix + ".wl";

			String[] fileList = filePrivilegedAccess.list(dir, new fileNameFilter(prefix));

			if ((fileList != null) && (fileList.length > 0))
			{
				for (int i = 0; i < fileList.length; i++)
				{
					String from = fileList[i];
					// Everything after ".wl" is kept as the number text, unchanged.
					String fileNumberInitStr = from.substring(prefix.length());
					String to = new StringBuffer().append(fileprefix).append("$").append(fileNumberInitStr).append(".wal").toString();
					filePrivilegedAccess.renameTo(new File(dir, from), new File(dir, to));
				}
			}
		}
		catch (IOException e)
		{
			throw new dbexcpException(25419, e.getMessage());
		}
	}

	/**
	 * This method returns the File name
	 * @return is a File
	 */
	public File getFile()
	{
		return this.file;
	}


	/**
	 * This method does a seek on the file
	 * @return is a void
	 * @param pos is a integer
	 */
	public void positionTo(int pos) throws dbexcpException
	{
		try
		{
			seek(pos);
		}
		catch(Exception e)
		{
			throw new dbexcpException(60000, e.toString());
		}
	}
	

	/**
	 * This method returns the Virtual Offset.
	 */
	public int getVirtualOffset()
	{
		// Truncated to int; offsets at or past 2^31 bytes would wrap.
		return (int)this.virtualOffset;
	}
	
	/**
	 * This method can be used to advance the virtual Offset by 
	 * delta. 
	 */
	public void advanceVirtualOffset(int delta){
		this.virtualOffset += delta;
	}
	
	/*
	 * This method returns the current physical offset (the file length)
	 */
	public long getPhysicalOffset() throws dbexcpException
	{
		try
		{
			return length(); // in RandomAccessFile
		}
		catch(Exception e)
		{
			throw new dbexcpException(60000, e.toString());
		}
	}

	/**
	 * This method forces the buffers to flush
	 */
	public void sync() throws dbexcpException
	{
		try
		{
			// Skips the sync after close, because the file descriptor is no longer valid then.
			if (!closed)
				getFD().sync();
		}
		catch(Exception e)
		{
			throw new dbexcpException(60000, e.toString());
		}
	}

	/**
	 * This method closes the file
	 */
	public void close() throws IOException
	{
		this.closed = true;
		super.close();
		// After close, any flush or buffer use fails, because dataBuffer is null.
		this.dataBuffer = null;
	}

	/**
	 * This method writes the buffer to disk
	 * @return is a void
	 */
	public void flushData() throws dbexcpException
	{
		// Writes only the filled part of the buffer, then rewinds it so the buffer can be reused.
		writeBlock(this.dataBuffer.getBufferRange().getDataBlock(), this.dataBuffer.getPosition());
		this.dataBuffer.rewind();
	}

	/**
	 * This method writes the data of the bufferRange to disk
	 * @return is a void
	 * @param range is of type bufferRange
	 */
	public void writeData(bufferRange range) throws dbexcpException
	{
		writeBlock(range.getDataBlock(), range.getLength());
	}

	/**
	 * This method writes the data to disk
	 * @return is a void
	 * @param b is a byte range
	 * @param length is an integer
	 */
	private void writeBlock(byte[] b, int length) throws dbexcpException
	{
		try
		{
			// Always appends at the tracked fileLength, whatever the current seek position.
			super.seek(this.fileLength);
			// super.write bypasses the overridden write methods below, which do no I/O.
			super.write(b, 0, length);
			this.fileLength += length;
		}
		catch(IOException e)
		{
			throw new dbexcpException(60000, e.toString());
		}
	}

	/**
	 * This method ensures that there is enough space in the bufferRange
	 * @return is a boolean
	 * @param requestedBufferSpace is a integer
	 */
	public boolean ensureBufferSpace(int requestedBufferSpace) throws dbexcpException, IOException
	{
		// Flushes first if the request would overflow; e.g. with 60K used, asking for 8K flushes
		// to disk.
		if ((this.dataBuffer.getPosition() + requestedBufferSpace) > bufferSize)
		{
			flushData();
			// Still false after the flush only when the request is larger than the whole 64K
			// buffer.
			if ((this.dataBuffer.getPosition() + requestedBufferSpace) > bufferSize)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * This method returns the data bufferOutputstream
	 * @return is a bufferOutputStream
	 */
	public bufferOutputStream getDataBufferOutputStream()
	{
		return this.dataBuffer;
	}

	/**
	 * This method returns the file length
	 * @return is a long
	 */
	public long getFileLength()
	{
		return this.fileLength;
	}

	/**
	 * Direct writes are not performed; only the access check runs
	 * @param i is an Integer
	 */
	public void write(int i) throws IOException
	{
		checkAccess();
	}

	/**
	 * Direct writes are not performed; only the access check runs
	 * @param b is an array of bytes
	 */
	public void write(byte[] b) throws IOException
	{
		checkAccess();
	}

	/**
	 * Direct writes are not performed; only the access check runs
	 * @param b is an array of bytes
	 * @param off is an Integer
	 * @param len is an Integer
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		checkAccess();
	}

	/**
	 * This method sets the file length and resets the offsets to it
	 * @return is a void
	 * @param length is a long
	 */
	void truncate(long length) throws IOException
	{
		// Also resets virtualOffset, so any buffered bytes not yet flushed no longer count toward
		// the offset.
		super.setLength(length);
		this.fileLength = length;
		this.virtualOffset = this.fileLength;
	}

	/**
	 * This method return the wal location
	 * @return is a String
	 * @param innoDB is a database object
	 */
	private static String getWalDirectory(database innoDB) throws dbexcpException
	{
		return innoDB.getWalDir();
	}

	/**
	 * This method runs the checkCheck access check
	 * @return is a void
	 */
	private void checkAccess() throws IOException
	{
		checkCheck.check();
	}
}
