package com.taldevex.table;

import com.taldevex.collxn.collxnIEnumerator;

/**
* tableIScanEnum interface adds the method getRowPageGroup to the
* collxnIEnumerator interface.
*
*/
public interface tableIScanEnum extends collxnIEnumerator {

  /**
   * Returns the row page group the scan is positioned on.
   */
  tableRowPageGroup getRowPageGroup();

} // End of class tableIScanEnum
