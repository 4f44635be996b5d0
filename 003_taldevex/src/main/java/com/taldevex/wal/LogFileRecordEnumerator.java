package com.taldevex.wal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Iterator over log records, following their previous LSNs through the
 * log files.
 *
 */
public class LogFileRecordEnumerator implements collxnIEnumerator
{
	collxnIntToObjHashtable logFiles;
	/**
	 * This is the LSN of the record nextElement() returns next.
	 */
	LogPosition currentLsn;
	WalLogRecord currentRecord;

	/**
	 * Create an enumerator starting at the given LSN within the given
	 * set of log files.
	 *
	 * @param	pLogFiles
	 * @param	pCurrentLsn
	 */
	public LogFileRecordEnumerator(
		collxnIntToObjHashtable pLogFiles, LogPosition pCurrentLsn)
		throws dbexcpException
	{
		this.logFiles = pLogFiles;
		this.currentLsn = pCurrentLsn;
		LogFile p_LogFile = getLogFile(this.currentLsn.getFileNo());
		// The first record is read here, so a bad start position throws from the constructor.
		currentRecord = new WalLogRecord(p_LogFile, this.currentLsn);
	}

	/**
	 * Are there more elements in this enumerator?
	 *
	 * @return	true iff there are more elements
	 */
	public boolean hasMoreElements() throws dbexcpException
	{
		return(currentRecord != null);
	}

	/**
	 * Returns the current element and advances to the record at its
	 * previous LSN.
	 *
	 * @return	the next element in the enumeration
	 */
	public Object nextElement() throws dbexcpException
	{
		WalLogRecord p_Return = currentRecord;
		LogFile p_LogFile = null;

		// A previous LSN with file number 0 ends the enumeration.
		if((currentRecord.getPrevLsn() != null) &&
			(currentRecord.getPrevLsn().getFileNo() != 0))
		{
			// Each predecessor is read from the file its prevLsn names, before the current record
			// is returned. If that read fails, it throws and the current record is not handed out.
			p_LogFile = getLogFile(currentRecord.getPrevLsn().getFileNo());
			currentRecord =
				new WalLogRecord(p_LogFile, currentRecord.getPrevLsn());
			currentLsn = currentRecord.getLsn();
		}
		else
		{
			currentRecord = null;
		}

		return p_Return;
	}

	/**
	 * Release any resources associated with this iterator
	 */
	public void releaseResources() throws dbexcpException
	{
	}

	private LogFile getLogFile(int FileNum)
	{
		return(LogFile)logFiles.get(FileNum);
	}
}
