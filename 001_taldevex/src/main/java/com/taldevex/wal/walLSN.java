package com.taldevex.wal;

import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.dbexcp.dbexcpException;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class defines the Log Sequence Number for a WAL log record
 * The LSN is essentially the fileNumber and the Offset in bytes
 * at which the WAL record starts in the WAL file.
 */
public class walLSN
{
	int fileNumber;
	int bytesOffset;

	/**
	 * (0,0) is the value isZero() tests for, and (-1,-1) marks an invalid LSN, the same as the
	 * no-argument constructor.
	 */
	public static final walLSN m_ZeroLSN = new walLSN(0, 0);
	public static final walLSN m_InvalidLSN = new walLSN(-1, -1);


	/**
	 * This is the constructor for this class
	 * @param filenum is the integer type
	 * @param bytesOffset is the integer type
	 */	
	public walLSN(int filenum, int bytesOffset)
	{
		this.fileNumber = filenum;
		this.bytesOffset = bytesOffset;
	}

	public walLSN()
	{
		this(-1,-1);
	}

	/**
	 * This method acts like a compareTo function 
	 * @param lsn is a walLSN data type
	 */	
	public int compareTo(walLSN lsn)
	{
		if(this.fileNumber == lsn.fileNumber)
		{
			if(this.bytesOffset == lsn.bytesOffset)
			{
				return 0;
			}
			else if(this.bytesOffset < lsn.bytesOffset)
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}
		else if(this.fileNumber < lsn.fileNumber)
		{
			return -1;
		}
		else
		{
			return 1;
		}
	}

	public static int getLength()
	{
		// Two 4-byte ints, matching writeToDisk and writeToStream.
		return 8;
	}

	public int getFileNumber()
	{
		return fileNumber;
	}

	public int getBytesOffset()
	{
		return bytesOffset;
	}

	public void setFileNumber(int fileNumber)
	{
		this.fileNumber = fileNumber;
	}

	public void setBytesOffset(int bytesOffset)
	{
		this.bytesOffset = bytesOffset;
	}

	/*----------------------------------------------
	 * This writes the data to bufferOutputStream
	 * @param stream is type bufferOutputStream
	 * This throws a dbexcpException
	 *----------------------------------------------
	 */
	public void writeToDisk(bufferOutputStream stream) throws dbexcpException
	{
		// File number first, then offset; readers must use the same order.
		stream.putInt(this.fileNumber);
		stream.putInt(this.bytesOffset);
	}

	/*----------------------------------------------
	 * This writes to a stream
	 * @param stream is type DataOutputStream
	 * This throws an IO Exception
	 *----------------------------------------------
	 */
	public void writeToStream(DataOutputStream stream) throws IOException, dbexcpException
	{

		stream.writeInt(this.fileNumber);
		stream.writeInt(this.bytesOffset);
	}

	/**
	 *----------------------------------------------
 	 * This method should return a true if the LSN is Zero
	 * @return is a boolean
	 *----------------------------------------------
	 */
	public boolean isZero()
	{
		return (fileNumber == 0 && bytesOffset == 0);
	}

	/*----------------------------------------------
	 * Compares the LSN object with the toBeCompared
	 * @param ObjectToBeCompared is the object to compare with
	 * @return is a boolean
	 *----------------------------------------------
	 */

	public boolean equals(Object ObjectToBeCompared)
	{
		if(this == ObjectToBeCompared)
		{
			return true;
		}

		if(ObjectToBeCompared instanceof walLSN)
		{
			walLSN lsn = (walLSN)ObjectToBeCompared;

			return (this.fileNumber == lsn.fileNumber &&
					this.bytesOffset == lsn.bytesOffset);
		}
		else
		{
			return false;
		}
	}
	/*----------------------------------------------
	 * This returns the hashCode 
	 * @return is an integer
	 *----------------------------------------------
	 */
	public int hashCode()
	{
		// Equal LSNs give equal products; any LSN with a zero part hashes to 0, so those collide.
		return this.fileNumber * this.bytesOffset;
	}
	
	/*----------------------------------------------
	 * This is the string representation of the class
	 * @return is a String
	 *----------------------------------------------
	 */
	public String toString()
	{
		return new StringBuffer().append(this.fileNumber).append(":").append(this.bytesOffset).toString();
	}
}
