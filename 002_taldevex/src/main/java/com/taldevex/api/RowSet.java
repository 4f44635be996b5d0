/*
 * Ordered list of ColumnInfo entries plus a total-row count and an availability flag, which only
 * package code sets. Callers read entries by zero-based index or by case-insensitive title.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class RowSet {

	private int totalRows = 0;
	private boolean available = false;

	private collxnVector rows;

	public RowSet() throws dbexcpException {
		rows = new collxnVector();
	}
	
	/**
	 * Keeps the given vector itself, so later addRow calls append to the caller's vector.
	 */
	public RowSet(collxnVector rows) throws dbexcpException {
		this.rows = rows;
	}

	public int getTotalRows() throws dbexcpException {
		return totalRows;
	}
	
	public ColumnInfo getRow(int nIndex) throws dbexcpException {

		// With 3 entries, index 3 gives 4 > 3 and throws, reporting the one-based position 4.
		if (nIndex + 1 > rows.size()) {
			throw new dbexcpException(dbexcpException.dbexcpColumnNotExists,Integer.toString(nIndex + 1));
		}


		return (ColumnInfo)rows.elementAt(nIndex);
	}

    /**
     * Returns the zero-based index of the first entry whose title matches ignoring case, or throws
     * when none does.
     */
    public int findColumn(String columnName) throws dbexcpException {
        ColumnInfo column = null;
        for (int i = 0; i < rows.size(); i++) {
            column = (ColumnInfo) rows.elementAt(i);
            if (column.getTitle().equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        throw new dbexcpException(dbexcpException.dbexcpColumnNotExists, columnName);
    }

    public int getRowCount() throws dbexcpException {
		return rows.size();
	}

	public boolean isAvailable() throws dbexcpException {
		return available;
	}


	void setTotalRows(int total) throws dbexcpException {

		totalRows = total;
	}

	void addRow(ColumnInfo row) throws dbexcpException {
		rows.addElement(row);
	}

	void setAvailable(boolean flag) throws dbexcpException  {
		available = flag;
	}

}
