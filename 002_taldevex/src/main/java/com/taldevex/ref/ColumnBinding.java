package com.taldevex.ref;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;

/**
 * Binds a column to a TableRef, giving access to the column's value
 * in the reference's current row.
 *
 */
public class ColumnBinding {
	// the key of this binding, in the binding table.
	private ColumnDefinition key = null;
	// the table reference this binding reads from.
	private TableRef tableRef;

	/**
	 * The table reference is null until setTableRef is called, and the value methods need it.
	 */
	public ColumnBinding(ColumnDefinition key) {
		this.key = key;
	}

	/**
	 * Retrieve the value of the referenced column in the current row.
	 *
	 */
	public BufferPage getValue() throws dbexcpException {
		// Reads by the key's ordinal; with no current row this gives an empty range, not null.
		BufferPage rowBuf = tableRef.getRowBuffer(key.getOrdinal());
		return rowBuf;
	}

	/**
	 * Checks whether the current row has a value for this column.
	 *
	 */
	public boolean hasRowData() throws dbexcpException {
		return tableRef.hasRow(key.getOrdinal());
	}

	/**
	 * Retrieve the original value of the referenced column.
	 *
	 */
	public BufferPage getRowImage() throws dbexcpException {
		// Requires the table reference to have a current row.
		return tableRef.fetchRow(key.getOrdinal());
	}

	/**
	 * Returns the binding's column.
	 *
	 */
	public int getColumnId() {
		return key.getOrdinal();
	}

	/**
	 * Returns the lookup key of this binding.
	 *
	 */
	public ColumnDefinition getKey() {
		return key;
	}

	/**
	 * Set the table reference of this binding.
	 *
	 */
	public void setTableRef(TableRef tableRef) {
		this.tableRef = tableRef;
	}

	/**
	 * Get the table reference of this binding.
	 *
	 */
	public TableRef getTableRef() {
		return tableRef;
	}

	/**
	 * Hash code for this binding.
	 *
	 */
	public int hashCode() {
		// Hashes by key, but equals is not overridden, so two bindings with the same key are still
		// unequal.
		return key.hashCode();
	}

	/**
	 * return the key name.
	 *
	 */
	public String toString() {
		return key.toString();
	}
}
