package com.taldevex.table;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * An enumeration for all the rows in a header page group.
 */

class tableRowPageGroupEnum implements collxnIEnumerator {
  /**
   * Points to the first rowheader page which is also the root of all
   * the rowgroup.
   */
  private tableRowPageGroup m_RowGroup = null;

  /**
   * Points to the tableRow
   */
  private tableRow m_Row = null;

  /**
   * Current row number.
   */
  private int m_FieldNumber = 1;

  /**
   * Row lock granted status.
   */
  private int m_RowLockGrantStatus = -1;
  /**
   * Transaction isolation level is serializable or not.
   */
  private boolean m_SerializableTxn = false;

  /**
   * Constructor.
   * 
   * @param rowGroup
   * @param row
   */
  public tableRowPageGroupEnum(tableRowPageGroup rowGroup, tableRow row) {
    m_RowGroup = rowGroup;
    m_Row = row;
    // The isolation level is read once, when the enumerator is created.
    m_SerializableTxn = getCurrentTransaction().isSerializable();
  }

  public boolean hasMoreElements() throws dbexcpException {
    boolean status = false;

    if (m_Row == null) {
      return status;
    }

    // The previous row's lock and all page latches are dropped before moving to the next row
    // number.
    releaseLockAndLatches();
    while (status == false && m_FieldNumber <= m_RowGroup.getLastRowNumber()) {
      // Gaps are skipped through the header index only when the bitmap is smaller than the last
      // row number. Otherwise every number is tried. A result of -1 ends the scan.
      if (m_RowGroup.getSizeOfBitmap() < m_RowGroup.getLastRowNumber()) {
        int tempFieldNumber = m_RowGroup.getRowNumberNext(m_FieldNumber);

        if (tempFieldNumber == -1)
          break;
        m_FieldNumber = tempFieldNumber;
      }
      // The row lock is taken before the row is read. Its mode depends on whether the row is read
      // for delete or update.
      m_RowLockGrantStatus = tableStatic.getRowLock(m_RowGroup.getControlPageId(), 
          new tableRowPointer(m_RowGroup.getRowHeaderPageId(),
          m_FieldNumber).getBuffer(), (m_Row.getRowDelUpdFlag() ? (byte) 4
          : (byte) 3), true);

      status = m_RowGroup.getRow(m_FieldNumber, m_Row);

      // A lock taken on a row number with no row is released at once.
      if (status == false && m_RowLockGrantStatus >= 0) {
        tableStatic.releaseRowLock(m_RowGroup.getControlPageId(), new tableRowPointer(
            m_RowGroup.getRowHeaderPageId(), m_FieldNumber), m_RowLockGrantStatus);
        m_RowLockGrantStatus = -1;

      }
      m_FieldNumber++;
    }
    // This undoes the loop's last increment, so the field names the row just returned. nextElement
    // then advances past it.
    m_FieldNumber--;

    return (status);
  }

  public Object nextElement() throws dbexcpException {
    m_FieldNumber++;
    return m_Row;
  }

  public void releaseResources() throws dbexcpException {
    releaseLockAndLatches();
  }

  private transxnBase getCurrentTransaction() {
    return transxnManager.getTxnManager().getCurrentTransaction();
  }

  private void releaseLockAndLatches() throws dbexcpException {
    if (m_RowLockGrantStatus >= 0) {
      // Keep the lock on a row of interest that is to be deleted or updated,
      // or when the transaction is serializable.
      if (!m_Row.getRowOfInterest() || (!m_Row.getRowDelUpdFlag() && !m_SerializableTxn)) {
        tableStatic.releaseRowLock(m_RowGroup.getControlPageId(), new tableRowPointer(
            m_RowGroup.getRowHeaderPageId(), m_Row.getRowNumber()), m_RowLockGrantStatus);
      }
    }
    m_RowLockGrantStatus = -1;
    if (m_Row != null) {
      m_Row.setRowOfInterest(false);
    }
    m_RowGroup.releaseAllLatches();
  }

}
