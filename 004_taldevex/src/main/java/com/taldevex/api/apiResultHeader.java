package com.taldevex.api;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * The header of a statement's result: the count of rows it affected, whether it gives result
 * sets, and the apiResultMetaData of each result column in column order.
 */
public class apiResultHeader {

	private int m_ResultHeaderCount;
	private boolean m_ResultSetsExist;
	private collxnVector m_ResultMetaData;

	public apiResultHeader() throws dbexcpException {
		m_ResultMetaData = new collxnVector();
	}

	public int getResultHeaderCount() {
		return m_ResultHeaderCount;
	}

	public void setResultHeaderCount(int count) {
		m_ResultHeaderCount = count;
	}

	public boolean getResultSetsExist() {
		return m_ResultSetsExist;
	}

	public void setResultSetsExist(boolean exist) {
		m_ResultSetsExist = exist;
	}

	/** Appends the description of the next result column. */
	public void setResultMetaData(apiResultMetaData metaData) {
		m_ResultMetaData.addElement(metaData);
	}

	/** The description of the column at the zero-based index. */
	public apiResultMetaData getResultMetaData(int index) throws dbexcpException {
		if (index < 0 || index >= m_ResultMetaData.size()) {
			throw new dbexcpException(dbexcpException.dbexcpColumnNotExists,
				Integer.toString(index + 1));
		}
		return (apiResultMetaData) m_ResultMetaData.elementAt(index);
	}

	/** The zero-based number of the column with the name, ignoring case. */
	public int getResultMetaData(String name) throws dbexcpException {
		for (int i = 0; i < m_ResultMetaData.size(); i++) {
			apiResultMetaData metaData = (apiResultMetaData) m_ResultMetaData.elementAt(i);
			if (name.equalsIgnoreCase(metaData.getColumnName())
				|| name.equalsIgnoreCase(metaData.getColumnLabel())) {
				return i;
			}
		}
		throw new dbexcpException(dbexcpException.dbexcpColumnNotExists, name);
	}

	public int getResultSetMetaDataColumnCount() throws dbexcpException {
		return m_ResultMetaData.size();
	}
}
