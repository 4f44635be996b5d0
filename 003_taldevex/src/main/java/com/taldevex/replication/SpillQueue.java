package com.taldevex.replication;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileDeleter;
import com.taldevex.wal.LogPosition;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Queue of overflow objects for traversal via an enumerator.
 */
public class SpillQueue
{
	private int capacity = 512;
	private collxnVector buffer = null;
	private File file = null;
	private boolean addingStopped = false;
	private collxnIEnumerator iterator = null;
	private RandomAccessFile accessFile = null;
	private long readOffset = -1;
	private long chunkBytes = -1;

	/**
	 * @param size Number of elements before a flush.
	 * @param f File to store the spilled elements in.
	 */
	public SpillQueue(int size, File f)
	{
		capacity = size;
		buffer = new collxnVector(capacity);
		file = f;
		// Any file left from an earlier run is removed, and a failed delete is ignored.
		try { FileDeleter.delete(file); } catch (IOException ie) {}
	}

	/**
	 * Add the segment to the head of the queue.
	 *
	 * Requires dbexcpException
	 */
	public void add(LogPosition segment)
		throws dbexcpException
	{
		// We may have stopped additions to drop the queue out.
		if (addingStopped == false)
		{
			// See if we can hold these segments in memory.
			if (buffer.size() < capacity)
			{
				// Yes, so keep pushing in mem.
				buffer.insertElementAt(segment, 0);
			}
			else
			{
				// Overflow, so write out the current set.
				writeBuffer();

				// Add the rejected element.
				buffer.insertElementAt(segment, 0);
			}
		}
	}

	/**
	 * Indicates that additions have been retired,
	 * so start reading from the beginning.
	 */
	public void startReading()
		throws dbexcpException
	{
		addingStopped = true;
		// Reading starts with the newest elements that are still in memory, then moves through the
		// file chunks from the last written to the first.
		iterator = buffer.elements();
	}

	/**
	 * Return the next segment in the list.
	 */
	public LogPosition next()
		throws dbexcpException
	{
		if (iterator.hasMoreElements())
			return (LogPosition)iterator.nextElement();
		else
		{
			readBuffer();
			if (iterator.hasMoreElements())
				return (LogPosition)iterator.nextElement();
			else
				return null;
		}
	}

	/**
	 * Discard the backing file.
	 */
	public void close()
		throws dbexcpException
	{
		try
		{
			if (accessFile != null)
			{
				accessFile.close();
				accessFile = null;
				// The file exists only after a spill, so without a spill there is nothing to
				// delete.
				try { FileDeleter.delete(file); } catch (IOException ie) {}
				file = null;
			}
		}
		catch (IOException ie)
		{
			throw new dbexcpException(75000, ie.toString());
		}
	}

	/**
	 * Simple test routine.
	 */
	public static void runSelfTest(String[] args) throws Exception
	{
		SpillQueue q = new SpillQueue(5, new File("test.tmp"));
		q.add(new LogPosition(1, 1000));
		q.add(new LogPosition(2, 2000));
		q.add(new LogPosition(3, 3000));
		q.add(new LogPosition(4, 4000));
		q.add(new LogPosition(5, 5000));
		q.add(new LogPosition(6, 6000));
		q.add(new LogPosition(7, 7000));
		q.add(new LogPosition(8, 8000));
		q.add(new LogPosition(9, 9000));
		q.add(new LogPosition(10, 10000));
		q.add(new LogPosition(11, 11000));
		q.add(new LogPosition(12, 12000));
		q.add(new LogPosition(13, 13000));
		System.out.println("Stopping add...");
		q.startReading();

		LogPosition value = null;
		while ((value = q.next()) != null)
			System.out.println("NextLSN = " + value);

	}

	private void writeBuffer()
		throws dbexcpException
	{
		try
		{
			if (accessFile == null)
			{
				accessFile = FileDeleter.open(file, "rw");
				// readOffset tracks the start of the last chunk written, which is the first to be
				// read back.
				readOffset = 0;
			}
			// Only a full buffer is written, and each entry takes 8 bytes, two ints for file
			// number and offset.
			for (int i = 0; i < capacity; i++)
			{
				LogPosition pos = (LogPosition)buffer.elementAt(i);
				accessFile.writeInt(pos.getFileNo());
				accessFile.writeInt(pos.getOffset());
			}
			buffer.removeAllElements();

			// Remember how many bytes in a chunk.
			if (chunkBytes == -1)
				chunkBytes = accessFile.getFilePointer() - readOffset;
			else
				readOffset += chunkBytes;
		}
		catch (IOException ie)
		{
			throw new dbexcpException(75000, ie.toString());
		}
	}

	private void readBuffer()
		throws dbexcpException
	{
		try
		{
			if (accessFile == null)
				return;

			// Backup to next chunk if possible.
			if (readOffset < 0)
				return;

			accessFile.seek(readOffset);
			buffer.removeAllElements();
			// Every chunk holds exactly capacity entries, because only full buffers are written.
			for (int i = 0; i < capacity; i++)
			{
				int fileNo = accessFile.readInt();
				int offset = accessFile.readInt();
				LogPosition pos = new LogPosition(fileNo, offset);
				buffer.addElement(pos);
			}
			readOffset -= chunkBytes;

			// Create an enumerator over the data.
			iterator = buffer.elements();
		}
		catch (IOException ie)
		{
			throw new dbexcpException(75000, ie.toString());
		}
	}
}
