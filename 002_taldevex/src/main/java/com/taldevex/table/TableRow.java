/*
 * Holds one table row in memory as a vector of RowColumn entries indexed by slot, where slot =
 * column id + 2, with null at empty slots. columnCount counts occupied slots and is kept by
 * placeColumn and removeColumn. bindToPage stores a RowHeader in column -1 (slot 1), allocates a
 * row id from a data page and stamps it on every entry; getKey then turns the page id and row id
 * into a RowPointer buffer. Each column keeps a current and an original value, which
 * compactColumns swaps.
 */
package com.taldevex.table;

import com.taldevex.buffer.BufferPage;
import com.taldevex.cache.FileConstants;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.lock.LockKey;

public class TableRow implements FileConstants, RowSource {
	private String name = "";
	private int id = 0;
	private collxnVector columns = new collxnVector();
	private int pageId = 0;
	// row delete flag
	private boolean deleted;
	private boolean isNew;
	private int ordinal = 0;
	private boolean modified = false;
	private boolean persistent = true;
	private LockKey lock;

	/**
	 * Number of non-null slots, including the row header slot once bindToPage has run.
	 */
	protected short columnCount = 0;

	public void setColumn(int columnId, BufferPage value)
		throws dbexcpException {
		// Example: column 0 goes to slot 2 and column -1, the row header, to slot 1; ids below -2
		// fail in getColumnEntry.
		columnId += 2;

		RowColumn rcm = getColumnEntry(columnId);
		if (rcm == null) {
			rcm = new RowColumn(columnId);
			placeColumn(columnId, rcm);
		}
		// Reuses an existing entry, so columnCount does not change when a column is set twice.
		rcm.setValue(value);
	}

	public void setColumnFlagged(
		int columnId,
		BufferPage value,
		boolean setFlag)
		throws dbexcpException {
		columnId += 2;

		RowColumn rcm = getColumnEntry(columnId);
		if (rcm == null) {
			rcm = new RowColumn(columnId);
			placeColumn(columnId, rcm);
		}
		rcm.setValue(value);
		rcm.setFlag(setFlag);
	}

	public void clearColumn(int columnId) throws dbexcpException {
		// Keeps the entry with a null value, so the slot stays occupied and counted.
		setColumn(columnId, null);
	}

	public boolean matchesKey(TableRow keyRow) throws dbexcpException {
		// Only slots present and non-null in both rows are compared; columns missing from either
		// side are ignored, so a key sharing no columns matches.
		collxnIEnumerator e = columnEnumerator();
		while (e.hasMoreElements()) {
			RowColumn rcm = (RowColumn) e.nextElement();

			if (rcm == null)
				continue;

			RowColumn keyrcm = keyRow.getColumnEntry(rcm.getColumnId());

			if (keyrcm == null)
				continue;

			// clearColumn can store a null value, so two null values are equal and a null value
			// never equals a stored one.
			if (rcm.getValue() == null || keyrcm.getValue() == null) {
				if (rcm.getValue() != keyrcm.getValue())
					return false;
				continue;
			}
			// BufferPage.compareTo decides equality; any nonzero result is a mismatch.
			if (rcm.getValue().compareTo(keyrcm.getValue()) != 0) {
				return false;
			}
		}

		return true;
	}

	public collxnIEnumerator columnEnumerator() {
		return columns.elements();
	}

	public collxnVector getColumns() {
		return columns;
	}

	public collxnVector getNonNullColumns() throws dbexcpException {
		// Selects entries by original value, not current value.
		collxnVector v = new collxnVector(12);
		collxnIEnumerator e = columnEnumerator();
		while (e.hasMoreElements()) {
			RowColumn rcm = (RowColumn) e.nextElement();
			if (rcm == null)
				continue;
			else
				if (rcm.getOriginalValue() == null)
					continue;
			v.addElement(rcm);
		}
		return v;
	}

	public void compactColumns(boolean processNull) throws dbexcpException {
		collxnIEnumerator e = columnEnumerator();
		while (e.hasMoreElements()) {
			// Swaps each entry's current and original values, skipping entries without an original
			// value; with processNull a compact current value is expanded before it becomes the
			// original.
			RowColumn rcm = (RowColumn) e.nextElement();
			if (rcm == null)
				continue;
			else
				if (rcm.getOriginalValue() == null)
					continue;

			BufferPage colVal = rcm.getValue();
			if (processNull && colVal.isCompact())
				colVal = colVal.expand();
			rcm.setValue(rcm.getOriginalValue());
			rcm.setOriginalValue(colVal);
		}
	}

	public void expandColumns() throws dbexcpException {
		collxnIEnumerator e = columnEnumerator();
		while (e.hasMoreElements()) {
			RowColumn rcm = (RowColumn) e.nextElement();
			if (rcm == null)
				continue;

			// Only compact current values are replaced, by their expanded form; others are left as
			// they are.
			BufferPage colVal = rcm.getValue();
			if (colVal.isCompact()) {
				rcm.setValue(colVal.expand());
			}
		}
	}

	public int getId() {
		return id;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	/**
	 * Column ids -256 and -255 return the "pageId:rowId" pair and the
	 * ordinal of the row; other column ids are shifted by two slots.
	 *
	 * @param columnId integer index of the column to be returned
	 * @return BufferPage with the column value
	 */
	public BufferPage getValueAt(int columnId) throws dbexcpException {
		// Exceptions while building a pseudo-column value are swallowed and give an empty buffer,
		// as does any other negative id, so negative ids never return null. Example: page 17, row
		// 3 gives "17:3".
		BufferPage result;
		if (columnId < 0) {
			result = null;
			switch (columnId) {
				case -256 :
					try {
						result =
							new BufferPage(getPageId() + ":" + getId());
					}
					catch (dbexcpException e) {
					}
					break;
				case -255 :
					try {
						result = new ColumnType(getOrdinal()).toBuffer();
					}
					catch (dbexcpException e) {
					}
					break;
				default :
					break;
			}
			if (result == null)
				result = BufferPage.empty();
			return result;
		}

		// Non-negative ids map to slot columnId + 2 and return null when nothing was set there.
		RowColumn rcm = getColumnEntry(columnId + 2);
		if (rcm == null)
			return null;
		return rcm.getValue();
	}

	public void setValueAt(int columnId, BufferPage value)
		throws dbexcpException {
		// The slot must already hold an entry; unlike setColumn, this method creates none.
		RowColumn rcm = getColumnEntry(columnId + 2);
		rcm.setValue(value);
	}

	public boolean isNullAt(int columnId) throws dbexcpException {
		BufferPage result;
		boolean isnull;

		// Negative pseudo-columns, missing entries and entries whose value is null all count as
		// not null; only BufferPage.isNull on a stored value gives true.
		if (columnId < 0)
			return false;

		RowColumn rcm = getColumnEntry(columnId + 2);
		if (rcm == null)
			return false;
		result = rcm.getValue();
		if (result == null)
			return false;
		isnull = result.isNull();

		return isnull;
	}

	public int getPageId() {
		return pageId;
	}

	public BufferPage getKey() throws dbexcpException {
		// Packs the page id and row id as a RowPointer does, so the key is only meaningful after
		// bindToPage has set both.
		return new RowPointer(pageId, id).getBuffer();
	}

	public boolean isNewRow() {
		return isNew;
	}

	public boolean isPersistent() {
		return persistent;
	}

	/**
	 * Converts an internal column slot back to a column id.
	 */
	public int toColumnIndex(int columnId) {
		return (columnId - 2);
	}

	public void setNew(boolean value) {
		isNew = value;
	}

	public void setPersistent(boolean value) {
		persistent = value;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean value) {
		deleted = value;
	}

	public BufferPage getOriginalValue(int columnId) throws dbexcpException {
		RowColumn rcm = getColumnEntry(columnId + 2);
		if (rcm == null)
			return null;
		return rcm.getOriginalValue();
	}

	/**
	 * The entry is built with and placed at slot columnId + 2, as in setColumn.
	 */
	public void setValueCopy(int columnId, BufferPage value)
		throws dbexcpException {
		RowColumn rcm = getColumnEntry(columnId + 2);
		if (rcm == null) {
			rcm = new RowColumn(columnId + 2);
			placeColumn(columnId + 2, rcm);
		}
		// Sets only the original value, to a copy of value; the current value is unchanged.
		rcm.setOriginalValue(value.copy());
	}

	public TableRow copyRow() throws dbexcpException {
		// Each non-null entry is copied and nulls are kept, so slot positions match; modified,
		// persistent and lock are not copied and start at their defaults.
		TableRow copy = new TableRow();
		copy.name = name;
		copy.id = id;
		copy.pageId = pageId;
		copy.deleted = deleted;
		copy.isNew = isNew;
		copy.ordinal = ordinal;
		copy.columnCount = columnCount;

		for (int i = 0; i < columns.size(); i++) {
			if (columns.elementAt(i) != null)
				copy.columns.addElement(
					((RowColumn) columns.elementAt(i)).copy());
			else
				copy.columns.addElement(null);
		}

		return copy;
	}

	public void assignFrom(TableRow copy) {
		name = copy.name;
		id = copy.id;
		// Shares the other row's column vector instead of copying it, so later column changes show
		// in both rows; modified, persistent and lock are left unchanged.
		columns = copy.columns;
		pageId = copy.pageId;
		deleted = copy.deleted;
		isNew = copy.isNew;
		ordinal = copy.ordinal;
		columnCount = copy.columnCount;
	}

	public void resetColumns() {
		int size = columns.size();
		// Entries stay in place, so columnCount is unchanged.
		for (int i = 0; i < size; i++) {
			RowColumn rcm = (RowColumn) columns.elementAt(i);
			if (rcm != null)
				rcm.reset();
		}
	}

	public void markModified() {
		modified = true;
	}
	public boolean isModified() {
		return modified;
	}

	public void setLock(LockKey rl) {
		lock = rl;
	}

	public LockKey getLock() {
		return lock;
	}

	public void setId(int rowId) {
		id = rowId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public void setName(String tableName) {
		this.name = tableName;
	}

	void placeColumn(int columnId, RowColumn rcm) {
		// Pads with nulls up to the slot. Example: on an empty row, slot 3 grows the vector to 4
		// and raises columnCount to 1; placing slot 3 again replaces the entry without counting it
		// twice.
		while (columnId >= columns.size()) {
			columns.addElement(null);
		}

		if (columns.elementAt(columnId) == null) {
			columnCount++;
		}

		columns.setElementAt(rcm, columnId);
	}

	void placeColumnFlagged(int columnId, RowColumn rcm, boolean tmp) {
		// Behaves the same as placeColumn.
		while (columnId >= columns.size()) {
			columns.addElement(null);
		}

		if (columns.elementAt(columnId) == null) {
			columnCount++;
		}

		columns.setElementAt(rcm, columnId);
	}

	int getColumnCount() {
		return columnCount;
	}

	int getRowSize() throws dbexcpException {
		// Sums getSize of every entry, including the row header once bound.
		int size = 0;
		collxnIEnumerator e = columnEnumerator();
		while (e.hasMoreElements()) {
			RowColumn rcm = (RowColumn) e.nextElement();
			if (rcm == null) {
				continue;
			}

			size += rcm.getSize();
		}

		return size;
	}

	boolean bindToPage(TableDataPage dpage) throws dbexcpException {
		// the row header is kept in column -1
		BufferPage buffer = new BufferPage(new byte[RowHeader.getSize()]);
		RowHeader rhdr = new RowHeader(buffer);
		// Placing the header column before counting includes it in columnCount, so the hidden
		// count is columnCount minus the visible entries.
		setColumn(-1, buffer);
		short visibleColumns = countVisibleColumns();
		rhdr.setHiddenColumnCount((short) (columnCount - visibleColumns));
		rhdr.setStatus(1);

		id = dpage.allocateRowId();
		// Short.MAX_VALUE from allocateRowId means no row id is available; the method returns
		// false with pageId unchanged and the header column already placed.
		if (id == Short.MAX_VALUE)
			return false;

		collxnIEnumerator e = columnEnumerator();
		while (e.hasMoreElements()) {
			RowColumn rcm = (RowColumn) e.nextElement();
			if (rcm == null) {
				continue;
			}

			rcm.setRowId(id);
		}

		pageId = dpage.getPageId();

		return true;
	}

	void removeColumn(int columnId) {
		// Takes a slot index, not a column id, unlike the public setters; the count drops only
		// when the slot was occupied.
		if (columns.elementAt(columnId) != null) {
			columns.setElementAt(null, columnId);
			columnCount--;
		}
	}

	RowColumn getColumnEntry(int columnId) throws dbexcpException {
		// Slot ids here are already shifted; a negative slot raises 15004 and a slot beyond the
		// vector returns null.
		if (columnId < 0)
			throw new dbexcpException(
				15004,
				new Object[] {
					"Column id " + new Integer(columnId).toString(),
			});
		if (columnId >= columns.size())
			return null;
		return (RowColumn) columns.elementAt(columnId);
	}

	private short countVisibleColumns() throws dbexcpException {
		short colCount = 0;
		collxnIEnumerator e = columnEnumerator();
		while (e.hasMoreElements()) {
			RowColumn rcm = (RowColumn) e.nextElement();
			if (rcm == null) {
				continue;
			}
			if (rcm.isVisible())
				colCount++;
		}

		return colCount;
	}

	/**
	 * Returns a string representation of this row.
	 */

	public String toString() {
		// Any exception while building the text yields "ERROR".
		try {
			String s =
				new StringBuffer()
					.append("\n")
					.append(name)
					.append("TABLE ROW:")
					.toString();
			collxnIEnumerator iter = columnEnumerator();
			while (iter.hasMoreElements()) {
				RowColumn rcm = (RowColumn) iter.nextElement();
				if (rcm == null)
					continue;

				s =
					new StringBuffer()
						.append(s)
						.append("\n\t")
						.append(name)
						.append(rcm)
						.toString();
			}
			return s;
		}
		catch (Exception e) {
			return "ERROR";
		}
	}
}
