package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Batch of parameter rows. m_ParamRow collects the row being built, and addParamRow moves it into
 * m_Params.
 */
public class jdbcParamSet implements Serializable
{
	private int m_InputRows = 0;
	private Vector m_Params;
	private Vector m_ParamRow;
	private ResultSetMetaData m_rsmd = null;

	/**
	 * Returns the specific Vector of parameters
	 * corresponding to the input index.
	 *
	 * @return Vector
	 *
	 * @exception dbexcpException
	 */
	public Vector getParamRow(int rowIndex) throws dbexcpException
	{
		// rowIndex is 0-based. An index out of range throws ArrayIndexOutOfBoundsException.
		return (Vector)(m_Params.elementAt(rowIndex));
	}

	/**
	 * Returns the number of rows in a batch.
	 *
	 * @return 	int
	 */
	public int getParamCount()
	{
		return m_InputRows;
	}

	public void addParam(jdbcBindParameter par, int paramIndex)
		throws dbexcpException
	{
		// Shifts later entries up. paramIndex must be between 0 and the current row size.
		m_ParamRow.insertElementAt(par, paramIndex);
	}

	/**
	 * Constructor. Creates a new parameter set and the containing vectors.
	 *
	 */
	public jdbcParamSet() throws dbexcpException, SQLException 
	{
		m_Params = new Vector();
		m_ParamRow = new Vector();
		m_rsmd = new jdbcTmpResultSetMetaData();
	}

	public ResultSetMetaData getMetaData() 
	{
		return m_rsmd;
	}

	public void setMetaData(ResultSetMetaData rsmd) 
	{
		m_rsmd = rsmd;
	}

	/**
	 * Add a parameter row to the param set.
	 *
	 */
	public void addParamRow() throws dbexcpException
	{
		// An empty row is ignored and not counted, so m_InputRows always equals m_Params.size().
		if (m_ParamRow.isEmpty())
			return;
		m_Params.addElement(m_ParamRow);
		m_InputRows++;
		m_ParamRow = null;
		// A fresh vector, so later addParam calls do not alter the row just stored.
		m_ParamRow = new Vector();
	}

	/**
	 * Returns the entire parameter vector.
	 * This is a vector of vectors.
	 *
	 * @return Vector
	 *
	 */
	public Vector getParamSet()
	{
		return m_Params;
	}

}
