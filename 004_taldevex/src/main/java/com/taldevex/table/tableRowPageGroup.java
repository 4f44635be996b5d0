package com.taldevex.table;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;
import com.taldevex.latch.latchConstants;

/**
 * Contains all the pages associated with a row.
 */

public class tableRowPageGroup implements cacheConstants {
  /**
   * The control page that manages allocation of free pages in the table.
   */
  private tableControlPage m_ControlPage = null;

  /**
   * Vector of RowPages containing field data
   */
  private tablePageVector m_PageVector = new tablePageVector();

  /**
   * Page id of row header page
   */
  private int m_RowHeaderPageId = 0;

  /**
   * Flag indicating whether to free the entire page
   */
  private boolean m_FreePage = false;

  /**
   * True only while this object holds the control page latch, so getControlPageLatch never latches
   * it twice and releaseControlPageLatch releases it at most once. This lets the finally blocks
   * call the release even when the latch was never taken.
   */
  private boolean m_ControlPageLatched;


  /**
   * Current page being updated
   */
  private int m_Index = 0;

  private boolean m_ReplicationFlag;

  /**
   * When set, insertRow writes no table or control page log records and never creates its
   * tableLog. The flag is also passed on when an extent page is added.
   */
  private boolean m_LogOffFlag = false;


  /**
   * Constructor.
   */
  public tableRowPageGroup(int rowHeaderPageId) {
    // Leaves the control page null. Only insertField(field, startPageIndex, controlPageId) loads
    // it later; deleteRow, insertRow, updateRow and getControlPageId dereference it directly.
    this(null, rowHeaderPageId);
  }

  /**
   * Constructor.
   */
  public tableRowPageGroup(tableControlPage controlPage, int rowHeaderPageId) {
    m_ControlPage = controlPage;
    m_RowHeaderPageId = rowHeaderPageId;
  }

  /**
   * Return the replication flag.
   * 
   * @return boolean - always true.
   */
  public final boolean getReplicationFlag() {
    return (true);
  }

  public final void setReplicationFlag(boolean replicationFlag) {
    m_ReplicationFlag = replicationFlag;
  }


  public final void setLogOffFlag(boolean logOffFlag) {
    m_LogOffFlag = logOffFlag;
  }
  
  /**
   * Returns a temporary string representing this object.
   */
  public String toString() {
    String msg = "";

    collxnIEnumerator elems;

    try {
      // toString cannot throw the checked dbexcpException, so a failure while enumerating is
      // appended to the text instead.
      elems = m_PageVector.elements();

      while (elems.hasMoreElements()) {
        tableRowPage elem = (tableRowPage) elems.nextElement();

        msg += elem.toString();
      }
    }
    catch (dbexcpException dbe) {
      msg += dbe;
    }

    return msg;
  }

  /**
   * Method for adding pages during index scan.
   */
  void addPage(int position, tableRowPage rowPage) {
    // Position 0 is the row header page; later positions are extent pages in chain order.
    m_PageVector.addPage(position, rowPage);
  }


  /**
   * Deletes the row specified by row parameter.
   */
  walLSN deleteRow(tableRow row) throws dbexcpException {
    // Logs and removes every stored field of the row, drops the row from the header page and
    // decrements the table row count. Returns the header page LSN only when the header page
    // reports it may be freed, otherwise null.
    walLSN headerPageLSN = null;

    try {

      transxnBase txn = getCurrentTransaction();
      tableLog tableLog = new tableLog(row, this);
      // Field values are copied before any of their page storage is deleted below.
      collxnIEnumerator fields = row.elements();
      while (fields.hasMoreElements()) {
        tableField field = (tableField) fields.nextElement();
        field.makeValueCopy();
      }

      int rowNumber = row.getRowNumber();

      tableRowHeaderPage headerPage = getRowHeaderPage();

      // Get latch to protect header page while found pages are deleted
      getLatch(0, latchConstants.EXCLUSIVE);

      // The stored field count from the header drives the loop. Extent pages are visited only
      // until that many fields have been removed.
      int fieldsToFind = getNumberOfFieldsStoredInRow(rowNumber);

      for (m_Index = 0; fieldsToFind > 0; m_Index++) {
        tableRowPage page = getRowPage(m_Index, false);
        // Index 0 is the header page, which was latched above.
        if (m_Index > 0)
          getLatch(m_Index, latchConstants.EXCLUSIVE);

        collxnIEnumerator rowFields = page.fieldsInRow(rowNumber);

        while (rowFields.hasMoreElements()) {
          tableField field = (tableField) rowFields.nextElement();
          tableLog.addFieldToPage(m_Index, field);
          page.deleteField(field);
          fieldsToFind--;
        }
      }
      // The delete log is written only after every field has been removed, and before the row
      // leaves the header page.
      tableLog.setControlPageId(m_ControlPage.getPageId());
      tableLog.writeDelTblLog(true, txn);

      getLatch(0, latchConstants.EXCLUSIVE);
      if (headerPage.deleteRow()) {
        // Set flag to indicate page may now be deallocated
        m_FreePage = true;

        headerPageLSN = headerPage.getLSN();
      }

      // The control page is latched last, after all row pages are latched. The row count change of
      // -1 is logged with the same value.
      getControlPageLatch(latchConstants.EXCLUSIVE);

      m_ControlPage.adjustNumberOfRows(-1);

      tableLog controlPageLog = new tableLog();
      controlPageLog.writeCPLog(m_ControlPage, tableLogConstants.TABLE_ROW_COUNT, -1, txn);

    } // try
    finally {
      // Runs on success and on exception. Passing true also releases the header page latch.
      releaseControlPageLatch();
      releasePageLatches(true);
    }

    return headerPageLSN;
  }

  /**
   * Returns a collxnIEnumerator that will return row or rows associated with the row header.
   */
  collxnIEnumerator elements(tableRow row) {
    return new tableRowPageGroupEnum(this, row);
  }

  /**
   * Get the control page for this row group.
   * 
   * @return a control page
   */
  tableControlPage getControlPage() {
    return m_ControlPage;
  }

  /**
   * Get id of the control page for this row group.
   * 
   * @return id of the control page
   */
  int getControlPageId() {
    // Throws NullPointerException if this group was built without a control page and none has been
    // loaded since.
    return m_ControlPage.getPageId();
  }

  /**
   * Return id of next page on row header page.
   */
  int getNextPageId() throws dbexcpException {
    return getRowHeaderPage().getNextPageId();
  }

  /**
   * @return next valid row number.
   */
  int getRowNumberNext(int rowNumber) throws dbexcpException {
    int nextRowNumber;

    tableRowHeaderPage headerPage = getRowHeaderPage();

    // Until the header page index is done, the input number is returned unchanged, so the caller
    // probes each row number in turn.
    if (headerPage.isIndexDone()) {
      nextRowNumber = headerPage.getNextRN(rowNumber);
    }
    else {
      nextRowNumber = rowNumber;
    }

    return nextRowNumber;
  }

  /**
   * @return the size of the row header bitmap.
   */
  int getSizeOfBitmap() throws dbexcpException {
    return getRowHeaderPage().getSizeOfBitmap();
  }

  /**
   * Return id of page containing row header.
   */
  public int getPageId() throws dbexcpException {
    return m_RowHeaderPageId;
  }

  /**
   * @return Id of row header page.
   */
  public int getRowHeaderPageId() {
    return m_RowHeaderPageId;
  }

  /**
   * Loads state from database page into row buffer.
   */
  public boolean getRow(int rowNumber, tableRow rowBuf) throws dbexcpException {
    try {
      int i;
      tableRowPage page;
      tableField field;

      // Loads the header page into slot 0 before latching slot 0.
      getRowHeaderPage();

      // Shared latch on the header page while the row is read
      getLatch(0, latchConstants.SHARE);

      // Zero stored fields means no row at this number. False is returned with rowBuf unchanged,
      // and the finally block still releases the header latch.
      if (getNumberOfFieldsStoredInRow(rowNumber) == 0) {
        return (false);
      }

      rowBuf.setRowNumber(rowNumber);
      rowBuf.setPageId(getPageId());

      collxnIEnumerator fields = rowBuf.elements();
      while (fields.hasMoreElements()) {
        field = (tableField) fields.nextElement();
        // Every field search restarts at page 0. The latch on the previous page is released before
        // the next page in the chain is fetched.
        for (i = 0;; i++) {
          if (i > 0) {
            releasePageLatch(i - 1);
          }

          page = getRowPage(i, false);

          // Null values are never stored (insertRow skips them). A field found on no page is
          // therefore rebuilt as null.
          if (page == null) {
            // Field is not stored in any page: set it to null
            field.setValue(bufferRange.getNullBufferRange());
            field.setRowNumber(rowNumber);
            break;
          }
          getLatch(i, latchConstants.SHARE);
          if (page.getField(rowNumber, field)) {
            break;
          }

        }
      }
    }
    finally {
      releasePageLatches(true);
    }

    return (true);
  }

  /**
   * Inserts a row of data into a table. Returns true if successful.
   */
  boolean insertRow(tableRow row) throws dbexcpException {
    boolean insertSuccessful = false;

    transxnBase txn = getCurrentTransaction();

    try {
      // Lock order here: header page exclusive, then control page, then row lock, then row pages.
      tableRowHeaderPage rowHeaderPage = getRowHeaderPage();

      // Get exclusive header page latch
      getLatch(0, latchConstants.EXCLUSIVE);

      // The control page is latched only around prepareForInsert, then released until the row is
      // committed to the header page.
      getControlPageLatch(latchConstants.EXCLUSIVE);

      boolean spaceAvail = row.prepareForInsert(m_ControlPage, rowHeaderPage);
      releaseControlPageLatch();
      // Besides the row's storage size, a reserve of page size times the reserve percentage
      // divided by 100 must stay free. For example, a 4096-byte page with a 10 percent reserve
      // needs storage size + 409 bytes, because the integer division truncates 409.6. An empty
      // header page skips this check. On refusal, false is returned with no latches held.
      if (!(spaceAvail &&
          (rowHeaderPage.getNumberOfRows() == 0 ||
          rowHeaderPage
              .isSpaceAvailable(row.getStorageSize() + rowHeaderPage.getPageSize() * dbgaProperties.getPropertiesTablePageReserve() / 100)))) {
        releaseAllLatches();
        return (false);
      }

      // The row lock is keyed by header page id and row number under the control page id.
      tableRowPointer rowPtr = new tableRowPointer(getRowHeaderPageId(), row.getRowNumber());

      tableStatic.getRowLock(txn, m_ControlPage.getPageId(), rowPtr.getBuffer(), 
            (byte) 5, true);

      tableLog trl = null;
      int pageIndex = 0;

      if (!m_LogOffFlag) {
        trl = new tableLog(row, this);
      }

      if (rowHeaderPage.getPageId() == 171 && row.getRowNumber() == 93) {
        pageIndex = 0;
      }

      collxnIEnumerator fields = row.elements();
      while (fields.hasMoreElements()) {
        tableField field = (tableField) fields.nextElement();

        // Null fields take no page space and do not count as stored fields.
        if (field.fieldIsNull())
          continue;

        // First fit: the search starts at the header page and walks or creates extent pages. The
        // returned index is the one logged for the field.
        pageIndex = insertField(field);

        if (trl != null)
          trl.addFieldToPage(pageIndex, field);
      }

      // The control page is latched again only after every field is placed. The header row entry
      // and the table row count change together under it.
      getControlPageLatch(latchConstants.EXCLUSIVE);
      rowHeaderPage.addRow(row.getRowNumber());
      m_ControlPage.adjustNumberOfRows(1);
      if (!m_LogOffFlag) {
        // trl is non-null here because it was created under the same flag test.
        trl.setControlPageId(m_ControlPage.getPageId());
        trl.writeInsTblLog(true, txn);
        new tableLog().writeCPLog(m_ControlPage, tableLogConstants.TABLE_ROW_COUNT, 1, txn);
      }

      insertSuccessful = true;
    }
    finally {
      releaseControlPageLatch();
      releasePageLatches(true);
    }

    return insertSuccessful;
  }

  /**
   * @return the last valid row number in this page.
   */
  int getLastRowNumber() throws dbexcpException {
    return getRowHeaderPage().getLastRowNumber();
  }

  /**
   * @return number of rows in this page.
   */
  int getNumberOfRows() throws dbexcpException {
    return getRowHeaderPage().getNumberOfRows();
  }

  /**
   * Inserts a field into the table, starting at the given page index.
   */
  int insertField(tableField field, int startPageIndex, int controlPageId) throws dbexcpException {
    // Unlike the private overload, this one starts at startPageIndex. Once a page rejects the
    // field, it loads the control page by id if none is held, because creating an extent page in
    // getRowPage uses m_ControlPage.
    int pageIndex = startPageIndex;
    for (;; pageIndex++) {
      tableRowPage page = getRowPage(pageIndex, true);
      getLatch(pageIndex, latchConstants.EXCLUSIVE);
      if (page.insertField(field)) {
        break;
      }
      else if (m_ControlPage == null) {
        m_ControlPage = tableStatic.getControlPage(controlPageId);
      }
    }
    return pageIndex;
  }

  /**
   * @return <b>true</b> if header page is empty - has no rows
   */
  boolean isHdrPageEmpty() throws dbexcpException {
    return (getRowHeaderPage().getNumberOfRows() == 0);
  }


  /**
   * Release resources acquired or allocated by this object.
   */
  void releaseResources() throws dbexcpException {
    releaseControlPageLatch();

    m_PageVector.releaseResources();
  }


  /**
   * Deletes existing fields that were updated and inserts the new fields.
   */
  void updateRow(tableRow row) throws dbexcpException {
    try {
      transxnBase txn = getCurrentTransaction();
      tableField field;
      collxnIEnumerator fieldsEnum;

      tableLog tableLog = null;
      // This is always true, so a log of every stored field is written before any field changes.
      if (getReplicationFlag()) {
        tableLog = new tableLog(row, this);
        getAllFields(row, tableLog);
        tableLog.writeRepTblLog(txn);
      }

      int fieldCountChanged = 0;

      tableLog tLog = new tableLog(row, this);

      fieldsEnum = row.elements();


      // -------------------------
      // First delete existing fields that were updated and
      // are not NULL
      while (fieldsEnum.hasMoreElements()) {
        field = (tableField) fieldsEnum.nextElement();
        // Every value is copied, the unchanged ones too: inserting the new values below may
        // reorganize the page and move the bytes they point to.
        field.makeValueCopy();

        // Only updated fields that currently hold stored data are deleted. A null field has
        // nothing to delete.
        if (field.getUpdateValue() != null
            && !field.fieldIsNull()) {
          // Delete field.
          tableRowPage page = field.getRowPage();
          // Returns -1 if the field's page is not yet in the vector.
          m_Index = getRowPageIndex(page.getPageId());
          tLog.addFieldToPage(m_Index, field);

          this.getLatch(m_Index, latchConstants.EXCLUSIVE);
          page.deleteField(field);
          fieldCountChanged--;
        }
      }

      // A delete log is written only if at least one field was removed.
      if (fieldCountChanged < 0) {
        tLog.setControlPageId(m_ControlPage.getPageId());
        tLog.writeDelTblLog(false, txn);
      }

      // ---------------------------
      // Now insert the updated fields.

      int beforeChangeCount = fieldCountChanged;
      tableLog = new tableLog(row, this);

      int pageIndex = 0;

      fieldsEnum = row.elements();
      while (fieldsEnum.hasMoreElements()) {
        field = (tableField) fieldsEnum.nextElement();

        if (field.getUpdateValue() != null) {

          // After the swap, the new value is current and the old value is held as the update
          // value.
          bufferRange temp = field.getValue();
          field.setValue(field.getUpdateValue());
          field.setUpdateValue(temp);

          // A field updated to null is not stored again, so the net count stays lowered. For
          // example, three fields deleted and two re-inserted (one set to null) gives -1.
          if (!field.fieldIsNull()) {
            pageIndex = insertField(field);
            fieldCountChanged++;

            tableLog.addFieldToPage(pageIndex, field);
          }
        } // if
      } // while

      // The header count is changed only on a nonzero net change.
      if (fieldCountChanged != 0) {
        // Update count of fields in row.
        updateNumberOfFieldsStoredInRow(row.getRowNumber(), fieldCountChanged);

        tableLog.writeHdrLog(fieldCountChanged, txn);
      }

      // True exactly when at least one updated field was inserted again.
      if (beforeChangeCount != fieldCountChanged) {
        tableLog.setControlPageId(m_ControlPage.getPageId());
        tableLog.writeInsTblLog(false, txn);
      }
    }
    finally {
      releasePageLatches(true);
    }
  }

  /**
   * Update number of fields stored in row.
   */
  void updateNumberOfFieldsStoredInRow(int rowNumber, int changeInCount) throws dbexcpException {
    tableRowHeaderPage headerPage = getRowHeaderPage();

    // Exclusive latch on the header page while the count is changed
    getLatch(0, latchConstants.EXCLUSIVE);

    headerPage.updateNumberOfFieldsStoredInRow(rowNumber, changeInCount);
  }

  /**
   * Get latch on given page
   * 
   * @param pageIndex an <code>int</code> value
   * @param mode a <code>byte</code> value
   */
  void getLatch(int pageIndex, byte mode) {
    m_PageVector.getLatch(pageIndex, mode);
  } // getLatch

  /**
   * Release all latches held by an update or delete on this row.
   */
  void releaseAllLatches() {
    // Order: control page, then all row pages including the header, then reorganization latches.
    releaseControlPageLatch();
    releasePageLatches(true);
    releaseReorgLatches();
  }


  /**
   * Returns the number of fields stored in the header page for the row.
   */
  private int getNumberOfFieldsStoredInRow(int rowNumber) throws dbexcpException {
    return (getRowHeaderPage().getNumberOfFieldsStoredInRow(rowNumber));
  }


  /**
   * If row header page is not in vector, read it in to field 0 of vector.
   */
  private tableRowHeaderPage getRowHeaderPage() throws dbexcpException {
    // The header page always occupies slot 0 and is read only on first use.
    if (m_PageVector.size() == 0) {
      m_PageVector.addPage(0, tableStatic.getRowHeaderPage(m_RowHeaderPageId));
    }
    return (tableRowHeaderPage) m_PageVector.getPageAt(0);
  }

  /**
   * Returns the page at the given index in the row: Null if it does not exist.
   * 
   * @param pageIndex The index of the page in the row
   * @return The page if it exists. Null if it does not.
   * @param createFlag boolean value for creating a page if it does not exist.
   */
  tableRowPage getRowPage(int pageIndex, boolean createFlag) throws dbexcpException {
    tableRowPage page;

    // Make sure we have the row header page.
    tableRowHeaderPage headerPage = getRowHeaderPage();

    // The vector is extended one page at a time until it reaches pageIndex. Pages before pageIndex
    // are therefore always loaded.
    while (pageIndex >= m_PageVector.size()) {
      page = m_PageVector.getPageAt(m_PageVector.size() - 1);

      // If last extent page, but no more exist, then either
      // create the next extent page or return null.
      // If the last extent page id is 0, then there are no
      // extent pages and we create a new one or return null;
      int lastExtentPageId = headerPage.getLastExtentPageId();
      // A last extent id of 0 means the row has no extent pages yet.
      if (lastExtentPageId == 0 || page.getPageId() == lastExtentPageId) {
        if (createFlag) {
          // Row page latches other than the header are released before the new extent page is
          // added. All extent pages are then latched exclusively again.
          releasePageLatches(false);
          headerPage.addExtentPage(m_ControlPage, m_LogOffFlag);
          getExtentPageLatches();
          page = tableStatic.getRowExtentPage(headerPage.getLastExtentPageId());
          // Here pageIndex equals the vector size, so the page is appended.
          m_PageVector.addPage(pageIndex, page);
        }
        else {
          return null;
        }
        continue;
      }

      int extentPageId;

      // If not last extent, read either the first extent page,
      // when the first extent is requested, or the
      // next extent page in the chain.
      if (pageIndex == 1) {
        // Index 1 is the first extent page. Deeper indexes follow the chain from the last loaded
        // page.
        extentPageId = headerPage.getFirstExtentPageId();
      }
      else {
        extentPageId = page.getNextPageId();
      }

      page = tableStatic.getRowExtentPage(extentPageId);
      m_PageVector.addPage(m_PageVector.size(), page);
    }

    page = m_PageVector.getPageAt(pageIndex);
    return (page);
  }

  /**
   * Find the page in the vector.
   */
  private int getRowPageIndex(int pageId) {
    int i;
    // Stays -1 when no loaded page has this id.
    int rowPageIndex = -1;

    for (i = 0; i < m_PageVector.size(); i++) {
      tableRowPage page = m_PageVector.getPageAt(i);

      if (pageId == page.getPageId()) {
        rowPageIndex = i;
        break;
      }
    }

    return rowPageIndex;
  }

  /**
   * Private method to insert a field into the table
   */
  private int insertField(tableField field) throws dbexcpException {
    int pageIndex = 0;
    for (;; pageIndex++) {
      tableRowPage page = getRowPage(pageIndex, true);
      getLatch(pageIndex, latchConstants.EXCLUSIVE);
      if (page.insertField(field))
        break;
    }
    return pageIndex;
  }

  /**
   * Gets all the fields for the given row and adds them to the log.
   */
  private void getAllFields(tableRow row, tableLog tlog) throws dbexcpException {
    tableField field = null;
    tableRowPage page = null;

    int rowNumber = row.getRowNumber();

    tableRowHeaderPage headerPage = getRowHeaderPage();

    // Exclusive latch on the header page while the fields are read
    getLatch(0, latchConstants.EXCLUSIVE);

    // The loop stops once the header's field count is reached, or at the end of the page chain.
    int fieldsToFind = getNumberOfFieldsStoredInRow(rowNumber);

    for (m_Index = 0; fieldsToFind > 0; m_Index++) {
      page = getRowPage(m_Index, false);
      if (page == null) {
        // No more pages in the row
        break;
      }
      if (m_Index > 0)
        getLatch(m_Index, latchConstants.EXCLUSIVE);
      collxnIEnumerator rowFields = page.fieldsInRow(rowNumber);

      while (rowFields.hasMoreElements()) {
        field = (tableField) rowFields.nextElement();
        tlog.addFieldToPage(m_Index, field);
        fieldsToFind--;
      }
    }

    // m_Index is a shared field that deleteRow and updateRow also use, so it is reset to 0 here.
    m_Index = 0;
  }

  /**
   * Latches the control page held in this row group. If the latch is already held then does not reacquire latch.
   */
  private void getControlPageLatch(byte mode) {
    // A second call while latched is ignored, so the mode of the first call stays in force.
    if (m_ControlPageLatched == false) {
      m_ControlPage.getLatch(mode);
      m_ControlPageLatched = true;
    }
  }

  /**
   * Latches the header page.
   */
  private void getHeaderPageLatch(byte mode) {
    m_PageVector.getLatch(0, mode);
  }

  /**
   * Release latch held on given page
   */
  private void releasePageLatch(int pageIndex) {
    m_PageVector.releasePageLatch(pageIndex);
  } // releasePageLatch

  /**
   * Release reorganization latch held on given page
   */
  private void releaseReorgLatch(int pageIndex) {
    m_PageVector.releaseReorgLatch(pageIndex);
  } // releaseReorgLatch

  /**
   * Release latch held on control page
   */
  void releaseControlPageLatch() {
    if (m_ControlPageLatched == true) {
      m_ControlPage.releaseLatch();
      m_ControlPageLatched = false;
    }

  } // releaseControlPageLatch

  /**
   * Get exclusive latches on all pages but the header page.
   */
  private void getExtentPageLatches() {
    m_PageVector.getExtentPageLatches(latchConstants.EXCLUSIVE);
  }

  /**
   * Release latches held on all pages.
   */
  private void releasePageLatches(boolean headerPage) {
    m_PageVector.releasePageLatches(headerPage);
  } // releasePageLatches

  /**
   * release reorganization latches held by rowpagegroup object.
   */
  private void releaseReorgLatches() {
    m_PageVector.releaseReorgLatches();
  }

  private void setTopAction() {
    transxnManager.getTxnManager().setTopAction();
  }

  private transxnBase getCurrentTransaction() {
    return transxnManager.getTxnManager().getCurrentTransaction();
  }

} // tableRowPageGroup
