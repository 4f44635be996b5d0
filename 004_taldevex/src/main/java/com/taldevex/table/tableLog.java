/*
 * Builds, writes and replays the write-ahead log records for table rows, row header pages and the
 * table control page. On the write side, callers group a row's changed fields by page offset with
 * addFieldToPage; a write method then serializes each group into this record's buffer and hands it
 * to a fresh tableLog, which writes it through the walLogRecord methods. On recovery, redo
 * reapplies a record and stamps the page LSN, while undo applies the inverse change and writes a
 * compensation (CLR) record instead. Row payloads start with a 4-byte control page id and a
 * length-prefixed row pointer, followed by field entries or a field count; control page and header
 * page payloads have fixed 5- and 9-byte layouts.
 */
package com.taldevex.table;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLogRecord;
import com.taldevex.wal.walManager;
import com.taldevex.latch.latchConstants;

/**
 * This class represents a recovery log associated with a table.
 *
 */
public class tableLog extends walLogRecord implements tableLogConstants, walConstants
{
	/**
	 * Source of the page id and row number when a row pointer is built for writing; it is null in
	 * records created for recovery.
	 */
	tableRow _row;
	/**
	 * Pages of the row being logged; replaying row and header records replaces it through
	 * getLogDataFirstPart, so recovery does not use the group passed to the constructor.
	 */
	tableRowPageGroup m_rowPageGroup;
	/**
	 * Zero means not yet known: getCurrentControlPageId then reads the id from the payload, and
	 * putLogControlPageId asks the row page group instead.
	 */
	int _controlPageId;
	/**
	 * Held and exclusively latched only while updateCP runs; getControlPage sets it and
	 * releaseControlPage clears it.
	 */
	tableControlPage _ControlPage;
	// modified fields, grouped by page offset in the row page group
	collxnVector _fieldToPageVector = new collxnVector();
	/**
	 * Page offset in the row page group that a replayed row record applies to; getLogData sets it
	 * to 0 for the header page or 1 for an extent page.
	 */
	int _index;
	tableRowPointer _rowPointer;
	walManager _wm = walManager.getWalManager();

	/**
	 * Constructor to create table log record prior to writing log
	 *
	 * @param row tableRow
	 * @param rowPageGroup
	 */
	public tableLog(tableRow row, tableRowPageGroup rowPageGroup)
	{
		_row = row;
		m_rowPageGroup = rowPageGroup;
	}
	/**
	 * Creates an empty table log record.
	 */
	public tableLog()
	{
		_row = null;
		m_rowPageGroup = null;
	}
	/**
	 * Creates a table log record as a copy of the given log record
	 *
	 * @param log walLogRecord
	 * @exception dbexcpException
	 */
	public tableLog(walLogRecord log) throws dbexcpException
	{
		this();
		this.duplicate(log);
	}

	/**
	 * Wraps an already serialized payload; the write methods use it to pass this record's buffer
	 * to a fresh record that does the writing.
	 */
	public tableLog(bufferRange buffer)
	{
		this();
		this.setBufferRange(buffer);
	}

	public int getCurrentControlPageId() throws dbexcpException
	{

		// The payload starts with the control page id as an int, so it is read lazily from the
		// first four bytes; a real id of 0 cannot be told from "not read" and is reread on each
		// call.
		if (_controlPageId == 0)
		{
			bufferInputStream ibs = new bufferInputStream(getBufferRange());
			_controlPageId = ibs.getInt();
		}
		return _controlPageId;
	}

	public byte getClassType()
	{
		return TABLE_LOG_CLASS;
	}

	public tableRowPointer getRowPointer()
	{
		return _rowPointer;
	}
	/**
	 * Implement UNDO logic
	 *
	 * @exception dbexcpException
	 */
	public void undo() throws dbexcpException
	{
		// Only whether it is null matters to the helpers: non-null selects the undo path, which
		// writes a CLR, and null selects redo, which stamps the page LSN; initClr copies the
		// control page id and row pointer into it.
		tableLog logClr = new tableLog();

		switch (getRecType())
		{
			// Undoing an insert deletes the logged fields and undoing a delete reinserts them; the
			// header field count and control page counts are applied negated.
			case WAL_LOG_TYPE_ADD:
				deleteFields(logClr);
				break;
			case WAL_LOG_TYPE_DELETE:
				insertFields(logClr);
				break;
			case WAL_LOG_TYPE_ROWHDRMOD:
				updateHdr(logClr);
				break;
			// The header page case reapplies the logged extent page ids unchanged and logs them
			// again as the compensation.
			case WAL_LOG_TYPE_ROWHDRPAGEMOD:
				updateHdrPage(logClr);
				break;
			case WAL_LOG_TYPE_CPMOD:
				updateCP(logClr);
				break;
			// Unknown types are reported on standard output and otherwise ignored; no CLR is
			// written.
			default:
				System.out.println("table undo: unrecognized type" + getRecType());
				break;
		}
	}
	/**
	 * Implement REDO logic
	 *
	 * @exception dbexcpException
	 */
	public void redo() throws dbexcpException
	{
		// A record that names a page is skipped when verifyRedo returns false; records with a page
		// id of 0 or less go straight to the switch.
		if (getPageId() > 0 && verifyRedo() == false)
		{
			return;
		}

		switch (getRecType())
		{
			case WAL_LOG_TYPE_ADD:
				insertFields(null); // no CLR needed;
				break;
			case WAL_LOG_TYPE_DELETE:
				deleteFields(null);
				break;
			case 5:
				if (getBufferRange() == null)
				{
					return;
				}
				break;
			case WAL_LOG_TYPE_ROWHDRMOD:
				updateHdr(null); // no CLR needed;
				break;
			case WAL_LOG_TYPE_ROWHDRPAGEMOD:
				updateHdrPage(null);
				break;
			case WAL_LOG_TYPE_CPMOD:
				updateCP(null);
				break;

			// Page allocation is handled only here; undo sends it to the default branch.
			case WAL_LOG_TYPE_PAGEALLOCATE:
				redoPageAllocate(null);
				break;
			// Other types, including WAL_LOG_TYPE_UPDATE, are not replayed.
			default:
				return;
		}
	}

	/**
	 * Rebuilds one row's field values from the payload into row. It returns false for non-row
	 * record types, for a record of another row, or when a header field arrives after the row
	 * already has fields, and it sets _controlPageId and _rowPointer as it reads.
	 */
	public boolean getRow(tableRow row, boolean idxOnly)
		throws dbexcpException
	{
		boolean nullFlg = false;
		switch (this.getRecType())
		{
			case WAL_LOG_TYPE_ADD:
			case WAL_LOG_TYPE_UPDATE:
				break;
			case WAL_LOG_TYPE_DELETE:
				// For a delete, partial mode reports each field as updated to the null buffer
				// range.
				nullFlg = true;
				break;
			default:
				return false;
		}

		bufferInputStream ibs = new bufferInputStream(getBufferRange());
		_controlPageId = ibs.getInt();

		_rowPointer = new tableRowPointer(ibs.getBufferWithLength());
		// An empty row adopts the record's row pointer, so the following check can only reject a
		// record when the caller passed a row that already has fields.
		if (row.getNumberOfFields() == 0)
		{
			row.setPageId(_rowPointer.getPageId());
			row.setRowNumber(_rowPointer.getRowNumber());
		}
		if (_rowPointer.getPageId() != row.getPageId()
			|| _rowPointer.getRowNumber() != row.getRowNumber())
		{
			return false;
		}
		while (ibs.getRemaining() > 0)
		{
			boolean indrectFlag = false;
			short fieldNum = ibs.getVariableShort();
			// a field number of 0 marks an indirect value; the real number follows
			if (fieldNum == 0)
			{
				fieldNum = ibs.getVariableShort();
				indrectFlag = true;
			}
			bufferRange value = ibs.getBufferWithLength();
			value.setIndirect(indrectFlag);

			// we don't need to reconstruct the entire row
			if (idxOnly && !(idxOnly && this.getRecType() == WAL_LOG_TYPE_UPDATE))
			{
				// Reached when idxOnly is set and the record is not an update, which is what the
				// condition reduces to; the value is stored as an update of the column converted
				// from the field number.
				row.setFieldUpdateValue
					(row.convtFieldNumToColId(fieldNum),
					nullFlg?bufferRange.getNullBufferRange():value);
			}
			else
			{
				// we are reconstructing the entire row; preserve the order
				tableField field = new tableField();
				field.setFieldNumber(fieldNum);
				// The header field may only start a row; if the row already has fields, the
				// rebuild stops with false and keeps the fields added so far.
				if (field.getFieldNumber() == tableConstants.TABLE_ROW_HEADER_FIELD_NUMBER && row.getNumberOfFields() != 0)
				{
					return false;
				}
				field.setValue(value);
				field.setRowNumber(_rowPointer.getRowNumber());

				row.addField(field.getFieldNumber(), field);
			}
		}
		return true;
	}

	/**
	 * It is possible that log record is not for this row;
	 * in that case null is returned.
	 *
	 * @param idxOnly boolean
	 * @return tableRow
	 * @exception dbexcpException
	 */
	public tableRow getRow(boolean idxOnly) throws dbexcpException
	{
		tableRow row = new tableRow();
		// Builds into a fresh row, which adopts the record's row pointer, so null comes back only
		// for non-row types or a header field that follows other fields.
		return (getRow(row, idxOnly)) ? row: null;
	}

	public boolean isTableMatch(tableLog tableLog) throws dbexcpException
	{
		// Two records belong to the same table when their control page ids, read lazily from each
		// payload, are equal.
		return tableLog.getCurrentControlPageId() ==
			this.getCurrentControlPageId();
	}

	public boolean isRowLog()
	{
		// True for add, delete and update records only.
		return getRecType() == WAL_LOG_TYPE_ADD ||
			getRecType() == WAL_LOG_TYPE_DELETE |
			getRecType() == WAL_LOG_TYPE_UPDATE;
	}

	void addFieldToPage(int pageId, tableField field)
	{
		// Grows the outer vector so pageId is a valid slot; for example, pageId 1 on an empty
		// vector gives size 2, and the code treats slot 0 as null until a field is added for it.
		if (_fieldToPageVector.size() <= pageId)
		{
			_fieldToPageVector.setSize(pageId + 1);
		}
		collxnVector v = (collxnVector)_fieldToPageVector.elementAt(pageId);
		if (v == null)
		{
			v = new collxnVector();
			_fieldToPageVector.setElementAt(v, pageId);
		}
		v.addElement(field);
	}

	void setControlPageId(int controlPageId)
	{
		_controlPageId = controlPageId;
	}

	void writeDelTblLog(boolean isVLog, transxnBase currentTxn)
		throws dbexcpException
	{
		// The row pointer must be set first because putLogDataFirstPart serializes it into every
		// payload; one redo/undo delete record is then written per page slot that holds fields.
		setRowPointer();
		for (int i = 0; i < _fieldToPageVector.size(); i++)
		{
			if (_fieldToPageVector.elementAt(i) != null)
			{
				writeLog(i, WAL_REDOUNDO, WAL_LOG_TYPE_DELETE, true, currentTxn);
			}
		}
	}

	void writeInsTblLog(boolean isVLog, transxnBase currentTxn)
		throws dbexcpException
	{
		setRowPointer();
		for (int i = 0; i < _fieldToPageVector.size(); i++)
		{
			if (_fieldToPageVector.elementAt(i) != null)
			{
				writeLog(i, WAL_REDOUNDO, WAL_LOG_TYPE_ADD,
					true, currentTxn);
			}
		}
	}

	/**
	 * Writes one log record with all modified fields of the row
	 *
	 * @exception dbexcpException
	 */
	void writeRepTblLog(transxnBase currentTxn) throws dbexcpException
	{
		// Unlike the per-page writers, a replication update carries the fields of all pages in one
		// payload and is written against the header page at offset 0.
		setRowPointer();
		collxnVector changeList = mergeFieldVector();
		putLogData(changeList, true);
		writeLog(WAL_REPLICATION, WAL_LOG_TYPE_UPDATE,
			m_rowPageGroup.getRowPage(0, false), currentTxn);
	}

	void writeDataLogOffLog(transxnBase currentTxn) throws dbexcpException
	{
		// The payload is only the 4-byte control page id, taken from the row page group when
		// _controlPageId is 0; no page is passed to writeLog.
		putLogControlPageId(getControlPageIdSize());
		writeLog(WAL_REPLICATION,
			WAL_LOG_TYPE_DATALOGOFF,
			null,
			currentTxn);
	}

	void writeCPLog(tableControlPage cp, byte action, int value)
		throws dbexcpException
	{
		// Uses the transaction that the transaction manager reports as current.
		writeCPLog(cp, action, value, getCurrentTransaction());
	}
	void writeCPLog(tableControlPage cp, byte action, int value,
		transxnBase currentTxn) throws dbexcpException
	{
		// The payload is a 1-byte action code from tableLogConstants followed by a 4-byte signed
		// delta or page id.
		putCPLogData(action, value);
		writeRedoUndoLog(cp, WAL_LOG_TYPE_CPMOD, currentTxn);
	}

	void writeHdrLog(int numberOfFields, transxnBase currentTxn)
		throws dbexcpException
	{
		setRowPointer();
		// The payload is the first part plus a 2-byte field count; the count is cast to short, so
		// values outside the short range wrap.
		bufferOutputStream obs = putLogDataFirstPart(computeHdrLogDataSize());
		obs.putShort((short)numberOfFields);
		// A fresh record wraps this buffer and writes it against the header page; this record only
		// builds the payload.
		tableLog logForHdr = new tableLog(getBufferRange());
		logForHdr.writeRedoUndoLog(m_rowPageGroup.getRowPage(0, false),
			WAL_LOG_TYPE_ROWHDRMOD);
	}

	void writeHdrPageLog(tableRowHeaderPage page, byte prevSegment
		, int firstExtentPageId, int lastExtentPageId) throws dbexcpException
	{
		// On replay, a firstExtentPageId or lastExtentPageId of -1 leaves that header value
		// untouched.
		putLogDataForHdrPage(prevSegment, firstExtentPageId, lastExtentPageId);
		writeRedoUndoLog(page, WAL_LOG_TYPE_ROWHDRPAGEMOD);
	}
	/**
	 * Must match what putLogField writes, because putLogData allocates exactly this many bytes.
	 */
	private int computeLogDataStorageSize(collxnVector vField, boolean full) throws dbexcpException
	{
		int size = computeLogDataFirstPartSize();
		collxnIEnumerator eField = vField.elements();
		while(eField.hasMoreElements())
		{
			tableField field = (tableField)eField.nextElement();
			size += (field.getLogStorageSize(full));
		}
		return size;
	}

	void deleteFields(tableLog logClr) throws dbexcpException
	{
		tableRowPage rowPage;
		try
		{
			// getLogData rebuilds the row page group from the payload and picks _index, so every
			// later step works on the replayed row's pages.
			bufferInputStream ibs = getLogData();
			if (logClr != null)
			{
				initClr(logClr);
			}
			rowPage = m_rowPageGroup.getRowPage(_index, false);
			// The page at _index is latched exclusively; the finally block calls releaseResources
			// even when a field operation throws.
			m_rowPageGroup.getLatch(_index, latchConstants.EXCLUSIVE);
			int rowNumber = _rowPointer.getRowNumber();
			if (rowNumber == 93)
			{
				int i = 0;
			}
			while (ibs.getRemaining() > 0)
			{
				short fieldNum = ibs.getVariableShort();
				if (fieldNum == 0)
				{
					fieldNum = ibs.getVariableShort();
				}
				tableField field = new tableField(fieldNum);
				// The field is read from the page before it is deleted so that, on undo, the CLR
				// payload carries the values being removed.
				rowPage.getField(rowNumber, field);
				if (logClr != null)
				{
					addFieldToPage(_index, field);
				}
				// Skips the logged value; the deletion uses the field read from the page.
				ibs.getBufferWithLength();
				rowPage.deleteField(field);
				// Deleting the header field also removes the row from the header page at offset 0.
				if (field.getFieldNumber() == tableConstants.TABLE_ROW_HEADER_FIELD_NUMBER)
				{
					((tableRowHeaderPage)m_rowPageGroup.getRowPage(0, false)).
						deleteRow();
				}
			}
			if (logClr != null)
			{
				writeDelClrLog();
			}
			else
			{
				// On redo only the page at _index receives this record's LSN.
				setNewLSN(_index);
			}
		}
		finally
		{
			m_rowPageGroup.releaseResources();
		}
	}
	private void initClr(tableLog logClr)
	{
		logClr._controlPageId = _controlPageId;
		logClr._rowPointer = _rowPointer;
	}
	/**
	 * Reinserts each logged field with its indirect flag restored and the row number from the row
	 * pointer; a header field also registers the row on the header page.
	 */
	void insertFields(tableLog logClr) throws dbexcpException
	{
		try
		{
			bufferInputStream ibs = getLogData();
			if (logClr != null)
			{
				initClr(logClr);
			}
			while (ibs.getRemaining() > 0)
			{
				tableField field = new tableField();
				short fieldNum = ibs.getVariableShort();
				boolean indrectFlag = (fieldNum == 0);
				if (indrectFlag)
				{
					fieldNum = ibs.getVariableShort();
				}
				field.setFieldNumber(fieldNum);
				field.setValue(ibs.getBufferWithLength());
				field.getValue().setIndirect(indrectFlag);
				field.setRowNumber(_rowPointer.getRowNumber());
				// The returned value is used as the page offset for both addFieldToPage and
				// setNewLSN, so the CLR groups fields by where they landed, which may differ from
				// _index.
				int pageId = m_rowPageGroup.insertField(field, _index, _controlPageId);
				if (field.getFieldNumber() == tableConstants.TABLE_ROW_HEADER_FIELD_NUMBER)
				{
					((tableRowHeaderPage)m_rowPageGroup.getRowPage(0, false)).
						addRow(_rowPointer.getRowNumber());
				}
				// on undo collect the fields for the CLR;
				// on redo set the LSN of the page the field went to
				if (logClr != null)
				{
					addFieldToPage(pageId, field);
				}
				else
				{
					setNewLSN(pageId);
				}
			}

			if (logClr != null)
			{
				writeInsClrLog();
			}
		}
		finally
		{
			m_rowPageGroup.releaseResources();
		}
	}

	/**
	 * Does nothing when the group has no page at that offset.
	 */
	private void setNewLSN(int index) throws dbexcpException
	{
		cacheCorePage page = m_rowPageGroup.getRowPage(index, false);
		if (page != null)
		{
			page.modifyLSN(getLSN());
		}
	}
	private bufferInputStream getLogData() throws dbexcpException
	{
		bufferInputStream ibs = getLogDataFirstPart();
		// Offset 0 is the header page. It switches to 1 only when the record was written against a
		// different page whose type is 11, the type redoPageAllocate builds with
		// tableRowExtentPageFactory; that extent page is then placed at offset 1 of the group.
		_index = 0;
		// the log record belongs to an extent page of the row
		if (getPageId() != _rowPointer.getPageId()
			&& getPageType() == 11)
		{
			_index = 1;
			tableRowExtentPage rowExtentPage =
				tableStatic.getRowExtentPage(getPageId());
			m_rowPageGroup.addPage(1, rowExtentPage);
		}
		return ibs;
	}
	private void putLogData(collxnVector vField, boolean full) throws dbexcpException
	{
		// The new buffer replaces this record's payload, so each write serializes first and then
		// wraps the buffer in a new record.
		bufferOutputStream obs = putLogDataFirstPart(computeLogDataStorageSize(vField, full));
		collxnIEnumerator eField = vField.elements();
		while(eField.hasMoreElements())
		{
			tableField field = (tableField)eField.nextElement();
			field.putLogField(obs, full);
		}
	}

	private void putCPLogData(byte action, int value) throws dbexcpException
	{
		// Exactly 5 bytes: one action byte and a 4-byte int.
		bufferRange buffer = new bufferRange(new byte[5]);
		setBufferRange(buffer);
		bufferOutputStream obs = new bufferOutputStream(buffer);
		obs.putByte(action);
		obs.putInt(value);
	}
	/**
	 * Fetches and latches the control page only once; a second call before releaseControlPage
	 * reuses the held page.
	 */
	private void getControlPage() throws dbexcpException
	{
		// seizing for recovery;
		if (_ControlPage == null)
		{
			_ControlPage = tableStatic.getControlPage(_controlPageId);
			_ControlPage.getLatch(latchConstants.EXCLUSIVE);
		}
	}
	private void releaseControlPage() throws dbexcpException
	{
		if (_ControlPage != null)
		{
			// Clearing the field lets the next updateCP fetch and latch the page again.
			_ControlPage.releaseLatchAndPage();
			_ControlPage = null;
		}
	}
	private void setRowPointer() throws dbexcpException
	{
		_rowPointer = new tableRowPointer(_row.getPageId(), _row.getRowNumber());
	}
	private void setRowPointer(bufferRange buffer) throws dbexcpException
	{
		_rowPointer = new tableRowPointer(buffer);
	}

	private void redoPageAllocate(tableLog newLog) throws dbexcpException
	{
		// The logged page type selects the factory: 8 for control, 10 for row header and 11 for
		// row extent pages; any other type leaves it null.
		cacheIPageFactory pageFactory = null;
		switch (getPageType())
		{
			case 8:
				pageFactory = new tableControlPageFactory();
				break;
			case 10:
				pageFactory = new tableRowHeaderPageFactory();
				break;
			case 11:
				pageFactory = new tableRowExtentPageFactory();
				break;
			default:
				break;
		}
		cacheCorePage cp =
			cacheManager.getCacheManager().getRecycledPage(getPageId(), pageFactory);
		// The recycled page is reinitialized, stamped with this record's LSN and released; no
		// payload is read for an allocation.
		cp.redoInitialize();
		cp.modifyLSN(getLSN());
		cp.releasePage();
	}
	private void updateCP(tableLog logClr) throws dbexcpException
	{
		try
		{
			// The record was written against the control page, so its page id is the control page
			// id.
			_controlPageId = getPageId();
			getControlPage();
			bufferInputStream ibs = new bufferInputStream(this.getBufferRange());
			byte action = ibs.getByte();
			int value = ibs.getInt();
			if (logClr != null)
			{
				// Undo applies the inverse delta: a logged row count change of +1 is undone by
				// adjusting by -1, and the CLR records -1.
				value *= -1;
			}
			switch (action)
			{
			case TABLE_ROW_COUNT:
				_ControlPage.adjustNumberOfRows(value);
				break;
			case TABLE_PAGE_COUNT:
				_ControlPage.adjustNumberOfPages(value);
				break;
			case TABLE_EXT_CHAIN:
				if (logClr == null)
				{
					_ControlPage.putExtentPageChain(value);
				}
				else
				{
					// clear out existing chain for CLR
					value = 0;
					_ControlPage.putExtentPageChain(value);
				}
				break;
			case TABLE_LOB_CHAIN:
				if (logClr == null)
				{
					_ControlPage.putLobPageChain(value);
				}
				else
				{
					// clear out existing chain for CLR
					value = 0;
					_ControlPage.putLobPageChain(value);
				}
				break;
			default:
				break;
			}

			if (logClr != null)
			{
				// The CLR holds the value actually applied: the negated delta for counts, or 0 for
				// either chain. It is written while the control page is still held, before the
				// finally block releases it.
				writeCPClrLog(action, value);
			}
			else
			{
				_ControlPage.modifyLSN(getLSN());
			}
		}
		finally
		{
			releaseControlPage();
		}
	}
	private void updateHdr(tableLog logClr) throws dbexcpException
	{
		try
		{
			// Negation mirrors updateCP: undoing a logged count of 3 passes -3 to
			// updateNumberOfFieldsStoredInRow, and the CLR stores -3.
			int numberOfFields = getLogDataFirstPart().getShort();
			if (logClr != null)
			{
				numberOfFields *= -1;
			}
			m_rowPageGroup.updateNumberOfFieldsStoredInRow(_rowPointer.getRowNumber(),
				numberOfFields);
			if (logClr != null)
			{
				writeHdrClrLog(numberOfFields);
			}
			else
			{
				setNewLSN(0);
			}
		}
		finally
		{
			m_rowPageGroup.releaseResources();
		}
	}
	private void updateHdrPage(tableLog logClr) throws dbexcpException
	{
		// Released in the finally block; localLatch records whether getLatch returned, so if
		// latching fails only releasePage runs.
		tableRowHeaderPage headerPage = null;
		boolean localLatch = false;
		try
		{
			bufferInputStream ibs = new bufferInputStream(this.getBufferRange());
			byte segmentType = ibs.getByte();
			int firstExtentPageId = ibs.getInt();
			int lastExtentPageId = ibs.getInt();

			// the header page is latched here directly, not through m_rowPageGroup
			headerPage = tableStatic.getRowHeaderPage(getPageId());
			headerPage.getLatch(latchConstants.EXCLUSIVE);
			localLatch = true;
			headerPage.prepareForModify();
			// -1 leaves the extent page id unchanged
			if (firstExtentPageId != -1)
			{
				headerPage.m_Header.putFirstExtentPageId(firstExtentPageId);
			}
			if (lastExtentPageId != -1)
			{
				headerPage.m_Header.putLastExtentPageId(lastExtentPageId);
			}
			if (logClr != null)
			{
				writeHdrPageClr(headerPage, segmentType, firstExtentPageId, lastExtentPageId);
			}
			else
			{
				headerPage.modifyLSN(getLSN());
			}
		}
		finally
		{
			if (headerPage != null)
			{
				if (localLatch)
				{
					headerPage.releaseLatch();
				}
				headerPage.releasePage();
			}
		}
	}

	/**
	 * Unlike the other CLR writers, this goes through writeRedoUndoLog on this record rather than
	 * writeClrLog on a fresh one.
	 */
	private void writeHdrPageClr(tableRowHeaderPage page, byte segmentType, int firstExtentPageId,
			int lastExtentPageId) throws dbexcpException
	{
		putLogDataForHdrPage(segmentType, firstExtentPageId, lastExtentPageId);
		writeRedoUndoLog(page, WAL_LOG_TYPE_ROWHDRPAGEMOD);
	}

	private void writeDelClrLog() throws dbexcpException
	{
		// Each non-null page slot gets its own CLR, written through the writeLog overload without
		// a transaction, which passes this record as the one being compensated.
		for (int i = 0; i < _fieldToPageVector.size(); i++)
		{
			if (_fieldToPageVector.elementAt(i) != null)
			{
				writeLog(i, WAL_CLR, WAL_LOG_TYPE_DELETE, true);
			}
		}
	}
	private void writeInsClrLog() throws dbexcpException
	{
		for (int i = 0; i < _fieldToPageVector.size(); i++)
		{
			if (_fieldToPageVector.elementAt(i) != null)
			{
				writeLog(i, WAL_CLR, WAL_LOG_TYPE_ADD, true);
			}
		}
	}
	/**
	 * Rebuilds this record's payload with the applied value, then writes the CLR against the
	 * still-latched control page through a fresh record.
	 */
	private void writeCPClrLog(byte action, int value) throws dbexcpException
	{
		putCPLogData(action, value);
		tableLog cpLog = new tableLog(getBufferRange());
		cpLog.writeClrLog(_ControlPage, WAL_LOG_TYPE_CPMOD);
	}

	private void writeHdrClrLog(int numberOfFields) throws dbexcpException
	{
		putLogDataFirstPart(computeHdrLogDataSize()).putShort((short)numberOfFields);
		tableLog hdrClrLog = new tableLog(getBufferRange());
		hdrClrLog.writeClrLog(m_rowPageGroup.getRowPage(0, false), WAL_LOG_TYPE_ROWHDRMOD);
	}
	private int computeHdrLogDataSize()
	{
		return computeLogDataFirstPartSize() + 2; // short holding the number of fields
	}

	private int computeLogDataFirstPartSize()
	{
		// Example: a row pointer whose storage size is 6 gives 4 + 6 + sizeofVariableShort(7)
		// bytes.
		return getControlPageIdSize() + _rowPointer.getStorageSize() +
			bufferRange.sizeofVariableShort(_rowPointer.getStorageSize() + 1);
	}
	private int getControlPageIdSize()
	{
		return 4;
	}
	private bufferInputStream getLogDataFirstPart() throws dbexcpException
	{
		// Resets the control page id, row pointer and row page group from the payload and loads
		// the header page; the returned stream is positioned at the first field entry or at the
		// header field count.
		bufferInputStream ibs = new bufferInputStream(this.getBufferRange());
		_controlPageId = ibs.getInt();
		_rowPointer = new tableRowPointer(ibs.getBufferWithLength());
		m_rowPageGroup = new tableRowPageGroup(_rowPointer.getPageId());
		m_rowPageGroup.getRowPage(0, false); // load the header page
		return ibs;
	}
	private bufferOutputStream putLogDataFirstPart(int logDataSize) throws dbexcpException
	{
		bufferOutputStream obs = putLogControlPageId(logDataSize);
		obs.putBufferWithLength(_rowPointer.getBuffer());
		return obs;
	}
	private bufferOutputStream putLogControlPageId(int logDataSize) throws dbexcpException
	{
		// The buffer is sized exactly from the caller's computation, and a control page id of 0 is
		// replaced by the row page group's control page id.
		bufferRange buffer = new bufferRange(new byte[logDataSize]);
		this.setBufferRange(buffer);
		bufferOutputStream obs = new bufferOutputStream(buffer);
		obs.putInt(_controlPageId == 0
			? m_rowPageGroup.getControlPage().getPageId(): _controlPageId);
		return obs;
	}
	private void putLogDataForHdrPage(byte segmentType, int firstExtentPageId,
		int lastExtentPageId) throws dbexcpException
	{
		// 9 bytes: one segment type byte and two 4-byte extent page ids.
		bufferRange buffer = new bufferRange(new byte[9]);
		setBufferRange(buffer);
		bufferOutputStream ibs = new bufferOutputStream(buffer);
		ibs.putByte(segmentType);
		ibs.putInt(firstExtentPageId);
		ibs.putInt(lastExtentPageId);
	}

	private collxnVector mergeFieldVector() throws dbexcpException
	{
		collxnVector changeList = new collxnVector();
		// Fields come out in ascending page offset and, within a page, in the order they were
		// added.
		for (int i = 0; i < _fieldToPageVector.size(); i++)
		{
			collxnVector v;
			if((v = (collxnVector)_fieldToPageVector.elementAt(i)) != null)
			{
				collxnIEnumerator vElm = v.elements();
				while (vElm.hasMoreElements())
				{
					changeList.addElement(vElm.nextElement());
				}
			}
		}
		return changeList;
	}
	private void writeLog(int pageOffset
		, byte sourceType, byte whatLogType, boolean full)
		throws dbexcpException
	{
		putLogData((collxnVector)_fieldToPageVector.elementAt(pageOffset), full);
		tableLog tableLog = new tableLog(getBufferRange());
		// A source type other than WAL_REDOUNDO or WAL_CLR builds the payload but writes nothing.
		switch(sourceType)
		{
			case WAL_REDOUNDO:
				tableLog.writeRedoUndoLog(m_rowPageGroup.getRowPage(pageOffset, false)
					,whatLogType);
				break;
			case WAL_CLR:
				tableLog.writeClrLog(m_rowPageGroup.getRowPage(pageOffset, false)
					,whatLogType, this);
				break;
		}
	}
	/**
	 * Same as the overload above, but passes the caller's transaction to the write.
	 */
	private void writeLog(int pageOffset
		, byte sourceType, byte whatLogType, boolean full
		, transxnBase currentTxn)
		throws dbexcpException
	{
		putLogData((collxnVector)_fieldToPageVector.elementAt(pageOffset), full);
		tableLog tableLog = new tableLog(getBufferRange());
		switch(sourceType)
		{
			case WAL_REDOUNDO:
				tableLog.writeRedoUndoLog(m_rowPageGroup.getRowPage(pageOffset, false)
					,whatLogType, currentTxn);
				break;
			case WAL_CLR:
				tableLog.writeClrLog(m_rowPageGroup.getRowPage(pageOffset, false)
					,whatLogType, this, currentTxn);
				break;
		}
	}
	private transxnBase getCurrentTransaction()
	{
		return transxnManager.getTxnManager().getCurrentTransaction();
	}
}
