package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint set through a connection: named, or unnamed with a numeric id. It belongs to the
 * transaction it was set in, and it can be used once, by a release or a rollback to it.
 */
public class jdbcSavepoint implements Savepoint
{
	private int m_Id;
	private String m_Name;
	private int m_TransactionId;
	private boolean m_Valid = true;

	public jdbcSavepoint(int id, int transactionId)
	{
		m_Id = id;
		m_TransactionId = transactionId;
	}

	public jdbcSavepoint(String name, int transactionId)
	{
		m_Name = name;
		m_TransactionId = transactionId;
	}

	public int getSavepointId() throws SQLException
	{
		if (m_Name != null)
			throw (new dbexcpException(86044)).getSQLException();
		return m_Id;
	}

	public String getSavepointName() throws SQLException
	{
		if (m_Name == null)
			throw (new dbexcpException(86045)).getSQLException();
		return m_Name;
	}

	/**
	 * Rejects a savepoint already released or rolled back to, or one of another transaction.
	 */
	public void validate(int transactionId) throws SQLException
	{
		if (!m_Valid || transactionId != m_TransactionId)
			throw (new dbexcpException(dbexcpException.dbexcpSavepointSpecificationExcept,
				m_Name != null ? m_Name : Integer.toString(m_Id))).getSQLException();
	}

	public void invalidate()
	{
		m_Valid = false;
	}
}
