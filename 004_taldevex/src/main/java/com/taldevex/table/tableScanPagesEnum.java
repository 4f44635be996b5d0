package com.taldevex.table;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

//
//
// tableScanPagesEnum - page scan enum for the table located at the heapordinal.
//
//
public class tableScanPagesEnum implements tableIScanEnum {

  //
  // member variables
  //

  private tableControlPage m_ControlPage = null;
  private collxnIEnumerator m_GroupEnum = null;

  // Page id of the row group currently being enumerated. It is kept apart
  // from m_RowGroup and compared with the control page's previous page id
  // to detect the last page of the heap.
  private int m_RowGroupPageId = 0;

  private tableRow m_Row = null;
  private tableRowPageGroup m_RowGroup = null;

  //
  // constructor
  //
  public tableScanPagesEnum(tableRow row, tableControlPage control)
    throws dbexcpException {

    m_ControlPage = control;
    m_Row = row;

    enumerateRowGroup(m_ControlPage.getFirstPageId());
  }

  //
  // Public Methods
  //
  public boolean hasMoreElements() throws dbexcpException
  {
    // m_GroupEnum is null once the resources have been released
    while (m_GroupEnum != null) {

      if (m_GroupEnum.hasMoreElements())
        return true;
      else {

        //
        // end of the table? If yes then release resources and stop
        //
        if (m_RowGroupPageId == m_ControlPage.getPreviousPageId()) {
          // The heap's last page is the one whose id equals the control page's previous page id.
          // Reaching its end releases everything, so later calls return false.
          releaseResources();
          return false;
        }

        //
        // enumerate the next row group
        //
        else
        {
          // The next page id is read from the current group before enumerateRowGroup releases it.
          enumerateRowGroup(m_RowGroup.getNextPageId());
        }
      }

    }

    return false;
  }

  public Object nextElement() throws dbexcpException {

    // The group's element is discarded. m_Row was passed to m_RowGroup.elements, and the same
    // object is returned for every row.
    m_GroupEnum.nextElement();

    return m_Row;
  }

    // Releases all the space reserved/allocated for this enumerator for
    // further usage.
    public void releaseResources() throws dbexcpException
    {
        if (m_GroupEnum != null) {
            m_GroupEnum.releaseResources();
            m_GroupEnum = null;
        }

        if (m_RowGroup != null) {
            m_RowGroup.releaseResources();
            m_RowGroup = null;
        }
    }


 //
 // Set the tableRow state as RowOfInterest to be used for
 // checking saveposition controlled locks.
 //
 public void setRowOfInterest() {

   if (m_Row != null)
     m_Row.setRowOfInterest(true);
 }

 //
 // Returns the tableRowPageGroup that is being curently scanned
 //
 public tableRowPageGroup getRowPageGroup(){
   return m_RowGroup;
 }

  //
  // Private Methods
  //

  //
  // enumerate the table at the pageid
  //
  private void enumerateRowGroup(int pageid) throws dbexcpException {

    // some cleanup
    releaseResources();

    // get the new rowgroup to work on!!!
    m_RowGroupPageId = pageid;
    m_RowGroup = new tableRowPageGroup(m_ControlPage, m_RowGroupPageId);
    m_GroupEnum = m_RowGroup.elements(m_Row);
    return;
  }
}
