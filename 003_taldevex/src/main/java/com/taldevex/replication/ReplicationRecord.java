package com.taldevex.replication;

import com.taldevex.collxn.collxnVector;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableRecord;
import com.taldevex.wal.LogPosition;

/**
 * Class that wrappers one log entry for replication processing.
 */
public class ReplicationRecord
{
	/**
	 * List of table specifications.
	 */
	private collxnVector specs;
	/**
	 * Table description of this record.
	 */
	private ColumnMap table;
	/**
	 * Table column values.
	 */
	private TableRecord tableRecord;
	/**
	 * Lowest LSN that may point to committed, but un-replicated change.
	 */
	private LogPosition minLsn;
	/**
	 * Next starting LSN.
	 */
	private LogPosition maxLsn;
	/**
	 * LSN of this log record.
	 */
	private LogPosition lsn;
	/**
	 * Type of log entry processed.
	 */
	private byte type;
	/**
	 * Id of the transaction this record belongs to.
	 */
	private int transactionId;

	/**
	 * Construct a ReplicationRecord.
	 */
	ReplicationRecord(collxnVector specs, ColumnMap table, TableRecord record,
                      LogPosition min, LogPosition max, LogPosition lsn,
                      byte type, int transactionId)
	{
		this.specs = specs;
		this.table = table;
		this.tableRecord = record;
		// Filled from the iterator's current LSN, the oldest start of any still-open transaction.
		this.minLsn = min;
		// Filled from the iterator's next LSN. For a control record this is the LSN of the commit.
		this.maxLsn = max;
		this.lsn = lsn;
		// Codes 1, 2 and 3 are insert, delete and update, and 7 marks a control record that
		// retires a transaction.
		this.type = type;
		this.transactionId = transactionId;
	}

	/**
	 * Access the contents of the list of table specs.
	 */
	public collxnVector getSpecs()
	{
		return specs;
	}

	/**
	 * Access the contents of this ReplicationRecord.
	 */
	public ColumnMap getTable()
	{
		return table;
	}

	/**
	 * Access the column values of this ReplicationRecord.
	 */
	public TableRecord getTableRecord()
	{
		return tableRecord;
	}

	/**
	 * Access the lowest LSN that may point to committed,
	 * but un-replicated change.
	 */
	public LogPosition getMinLsn()
	{
		return minLsn;
	}

	/**
	 * Access the next starting LSN.
	 */
	public LogPosition getMaxLsn()
	{
		return maxLsn;
	}

	/**
	 * Access the LSN of this log entry.
	 */
	public LogPosition getLsn()
	{
		return lsn;
	}

	/**
	 * Access the transaction id.
	 */
	public int getTransactionId()
	{
		return transactionId;
	}

	/**
	 * Access the code for the operation represented by the record.
	 */
	public byte getType()
	{
		return type;
	}

	/**
	 * Access the character for the operation represented by the record.
	 */
	public char getTypeChar()
	{
		// 'X' is returned for any code that is not mapped below.
		char result = 'X';
		switch (type)
		{
			case 1: // insert
				result = 'I';
				break;
			case 3: // update
				result = 'U';
				break;
			case 2: // delete
				result = 'D';
				break;
			case 7: // control
				result = 'C';
				break;
		}

		return result;
	}

	/**
	 * Set the Table for this ReplicationRecord.
	 */
	void setTable(ColumnMap t)
	{
		table = t;
	}

	/**
	 * Set the column values for the table for this ReplicationRecord.
	 */
	void setTableRecord(TableRecord record)
	{
		tableRecord = record;
	}

	/**
	 * Set the lowest LSN that may point to committed,
	 * but un-replicated change.
	 */
	void setMinLsn(LogPosition min)
	{
		minLsn = min;
	}

	/**
	 * Set the next starting LSN.
	 */
	void setMaxLsn(LogPosition max)
	{
		maxLsn = max;
	}

	/**
	 * Set the LSN of this log entry.
	 */
	void setLsn(LogPosition l)
	{
		lsn = l;
	}
}
